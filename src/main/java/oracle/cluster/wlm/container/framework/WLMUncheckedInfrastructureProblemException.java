/*
 * Unchecked counterpart of WLMInfrastructureProblemException; handleException treats it as a
 * general failure, disabling the service and rethrowing its key as a WLMException.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The clusterware reported a failure.
 */
public class WLMUncheckedInfrastructureProblemException extends WLMRuntimeException
{
  public WLMUncheckedInfrastructureProblemException(String key)
  {
    super(key, null, null);
  }

  public WLMUncheckedInfrastructureProblemException(String key, Throwable cause)
  {
    super(key, null, cause);
  }

  public WLMUncheckedInfrastructureProblemException(String key, Object arg, Throwable cause)
  {
    super(key, new Object[] {arg}, cause);
  }
}
