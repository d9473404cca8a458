/*
 * Static helper that builds log markers; the private constructor keeps it from being instantiated.
 */
package oracle.cluster.wlm.container.log;

/**
 * Markers that bracket the objects written to the log, so that a reader can find and restore
 * them.
 */
public final class LogTags
{
  private LogTags()
  {
  }

  /**
   * The marker for a key such as "LogTags.BeginFact": the key's last part between "<<#" and "#>>".
   */
  public static String getTag(String key)
  {
    // A key with no dot is used whole, since lastIndexOf gives -1 and the substring starts at 0.
    return "<<#" + key.substring(key.lastIndexOf('.') + 1) + "#>>";
  }
}
