/*
 * Checked exception whose message text is resolved once, at construction, from its key in the
 * JVM's default locale; getText is public so a caller can render the same key in another locale.
 */
package oracle.cluster.wlm.container.framework;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Checked exception handed to the clients of the service API. It carries a message key (Wlmf-,
 * Wlmd- or Wlmg-) and its arguments; the text is looked up in the bundle that the key's prefix
 * names.
 */
public class WLMException extends Exception
{
  private final String m_Key;
  private final Object[] m_Args;

  public WLMException(String key)
  {
    this(key, new Object[0], null);
  }

  public WLMException(String key, Object arg)
  {
    this(key, new Object[] {arg}, null);
  }

  public WLMException(String key, Object[] args)
  {
    this(key, args, null);
  }

  public WLMException(String key, Throwable cause)
  {
    this(key, new Object[0], cause);
  }

  public WLMException(String key, Object arg, Throwable cause)
  {
    this(key, new Object[] {arg}, cause);
  }

  public WLMException(String key, Object[] args, Throwable cause)
  {
    super(getText(key, args, Locale.getDefault()), cause);
    m_Key = key;
    // Stored as passed, so the short constructors hold an empty array while the array constructors
    // may hold null.
    m_Args = args;
  }

  public String getKey()
  {
    return m_Key;
  }

  public Object[] getArgs()
  {
    return m_Args;
  }

  /**
   * The text of a message key in a locale: "key: message" with the arguments filled in, or the key
   * alone when no bundle holds it.
   */
  public static String getText(String key, Object[] args, Locale locale)
  {
    String bundle;
    // Any key not starting with Wlmf or Wlmd, such as a Wlmg- key, goes to the Wlmg bundle.
    if (key.startsWith("Wlmf"))
      bundle = "oracle.cluster.wlm.container.resources.WlmfMsg";
    else if (key.startsWith("Wlmd"))
      bundle = "oracle.cluster.wlm.dbwlm.resources.WlmdMsg";
    else
      bundle = "oracle.cluster.wlm.dbwlm.resources.WlmgMsg";
    try
    {
      String[] msg = (String[]) ResourceBundle.getBundle(bundle, locale).getObject(key);
      // Only the first string, the message text, is used; for example Wlmf-3008 with the arguments
      // x and 5 gives "Wlmf-3008: Invalid argument. Argument x was supplied with the value 5."
      return key + ": " + new MessageFormat(msg[0], locale).format(args == null ? new Object[0] : args);
    }
    catch (MissingResourceException mre)
    {
      return key;
    }
  }
}
