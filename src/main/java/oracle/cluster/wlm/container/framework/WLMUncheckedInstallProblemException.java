/*
 * Unchecked install failure; like other general failures, it disables the service when it reaches
 * handleException, which rethrows its key.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The installation is incomplete or damaged.
 */
public class WLMUncheckedInstallProblemException extends WLMRuntimeException
{
  public WLMUncheckedInstallProblemException(String key, Object[] args)
  {
    super(key, args, null);
  }

  public WLMUncheckedInstallProblemException(String key, Throwable cause)
  {
    super(key, null, cause);
  }
}
