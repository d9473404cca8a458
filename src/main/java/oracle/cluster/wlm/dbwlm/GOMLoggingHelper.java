/*
 * Writes each operator message to the logger pair that init stores in static fields: the operator
 * logger always, and the trace logger too when it is a different object. Before init, log does
 * nothing.
 */
package oracle.cluster.wlm.dbwlm;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.cluster.wlm.container.log.WLMLogger;

/**
 * Writes the operator messages (Wlmg keys of the WlmgMsg bundle) to the operator ("GOM") logger,
 * and a copy to the trace logger.
 */
public class GOMLoggingHelper
{
  private static volatile WLMLogger s_DBWLMLogger;
  private static volatile WLMLogger s_GOMLogger;

  public static void init(WLMLogger dbwlmLogger, WLMLogger gomLogger)
  {
    s_DBWLMLogger = dbwlmLogger;
    s_GOMLogger = gomLogger;
  }

  public static boolean isLoggable(Level level)
  {
    return s_GOMLogger != null && s_GOMLogger.isLoggable(level);
  }

  public static void log(Level level, String msgId, Object... args)
  {
    if (s_GOMLogger == null)
    {
      return;
    }
    // An unknown msgId makes getObject throw MissingResourceException; only the first array
    // element, the message text, is formatted with the arguments.
    String[] msg = (String[]) ResourceBundle.getBundle(
        "oracle.cluster.wlm.dbwlm.resources.WlmgMsg").getObject(msgId);
    String text = msgId + ": " + MessageFormat.format(msg[0], args);
    s_GOMLogger.log(level, text);
    if (s_DBWLMLogger != null && s_DBWLMLogger != s_GOMLogger)
    {
      s_DBWLMLogger.log(level, text);
    }
  }
}
