/*
 * Builds one SEVERE log entry that holds the name, state and stack frames of every live thread,
 * from a single call to Thread.getAllStackTraces.
 */
package oracle.cluster.wlm.diagnostics;

import java.util.Map;

import oracle.cluster.wlm.container.log.WLMLogger;

/**
 * Writes the stacks of all threads to the log.
 */
public final class StackDump
{
  private StackDump()
  {
  }

  public static void dumpAllThreadStacks(WLMLogger logger)
  {
    StringBuilder dump = new StringBuilder("Stacks of all threads:");
    // Threads come in the map's order, which is unspecified; each thread's frames run from the
    // innermost call outward.
    for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet())
    {
      dump.append("\n\"").append(entry.getKey().getName()).append("\" ")
          .append(entry.getKey().getState());
      for (StackTraceElement element : entry.getValue())
      {
        dump.append("\n    at ").append(element);
      }
    }
    logger.log(WLMLogger.WLMLogLevel.SEVERE, dump.toString());
  }
}
