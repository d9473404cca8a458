/*
 * Formats, but never writes, the log lines for a JMX call with its arguments and for its outcome.
 */
package oracle.cluster.wlm.dbwlm;

/**
 * Formats the log lines written for each call of a JMX operation and for its return.
 */
public class DBWLMLoggingHelper
{
  public static String logJMXCall(String operation, String[] paramNames, Object[] paramValues)
  {
    StringBuilder line = new StringBuilder("JMX call ").append(operation).append("(");
    // Names and values pair by index, so paramValues needs at least the length of paramNames; no
    // names give e.g. "JMX call disable()".
    for (int i = 0; i < paramNames.length; i++)
    {
      line.append(i == 0 ? "" : ", ").append(paramNames[i]).append("=").append(paramValues[i]);
    }
    return line.append(")").toString();
  }

  public static String logJMXReturn(String operation, boolean completed, Object returnValue)
  {
    return "JMX return " + operation + (completed ? " completed" : " failed")
           + (returnValue == null ? "" : ": " + returnValue);
  }
}
