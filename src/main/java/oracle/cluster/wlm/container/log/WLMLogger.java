/*
 * Factory for named loggers that reuses the logger the LogManager already holds under a name when
 * it is a WLMLogger, and otherwise makes and registers a new one.
 */
package oracle.cluster.wlm.container.log;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The program's loggers: the trace logger and the operator-facing ("GOM") logger. They are plain
 * java.util.logging loggers registered with the LogManager, so the usual logging configuration
 * applies to them.
 */
public class WLMLogger extends Logger
{
  /**
   * The levels the program logs at; they are java.util.logging's.
   */
  public static class WLMLogLevel extends Level
  {
    private WLMLogLevel(String name, int value)
    {
      super(name, value);
    }
  }

  private WLMLogger(String name)
  {
    // No resource bundle, so messages are logged as given.
    super(name, null);
  }

  /**
   * Returns the logger of that name, creating and registering it the first time.
   */
  public static synchronized WLMLogger getWLMLogger(String name)
  {
    // Synchronized so two threads asking for the same new name do not both create and register a
    // logger.
    LogManager manager = LogManager.getLogManager();
    Logger logger = manager.getLogger(name);
    if (logger instanceof WLMLogger)
    {
      return (WLMLogger) logger;
    }
    WLMLogger wlmLogger = new WLMLogger(name);
    manager.addLogger(wlmLogger);
    return wlmLogger;
  }
}
