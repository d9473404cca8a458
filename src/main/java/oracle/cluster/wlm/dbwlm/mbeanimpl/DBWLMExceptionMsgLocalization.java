/*
 * Builds one text from an exception and its cause chain: the top exception's localized message,
 * then one line per cause, each led by the localized label of key Wlmd-2020.
 */
package oracle.cluster.wlm.dbwlm.mbeanimpl;

import java.util.Locale;

import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMRuntimeException;

/**
 * Renders an exception for a client in the client's locale, followed by the exceptions that
 * caused it, each after the "Caused by" label (Wlmd-2020).
 */
public class DBWLMExceptionMsgLocalization
{
  public static String getLocalizedExceptionMessage(WLMException e, Locale locale)
  {
    StringBuilder text = new StringBuilder(WLMException.getText(e.getKey(), e.getArgs(), locale));
    // Walks getCause until null; WLM exceptions of either kind are rendered from their key and
    // arguments, and any other throwable by its toString.
    for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
    {
      String causeText;
      if (cause instanceof WLMException)
      {
        WLMException we = (WLMException) cause;
        causeText = WLMException.getText(we.getKey(), we.getArgs(), locale);
      }
      else if (cause instanceof WLMRuntimeException)
      {
        WLMRuntimeException re = (WLMRuntimeException) cause;
        causeText = WLMException.getText(re.getKey(), re.getArgs(), locale);
      }
      else
      {
        causeText = cause.toString();
      }
      text.append("\n").append(getLabel(locale)).append(" ").append(causeText);
    }
    return text.toString();
  }

  private static String getLabel(Locale locale)
  {
    String label = WLMException.getText("Wlmd-2020", null, locale);
    // Keeps only the text after the first ": " of the rendered label, so a rendered "X: Caused by"
    // becomes "Caused by".
    return label.substring(label.indexOf(": ") + 2);
  }
}
