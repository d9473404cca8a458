/*
 * Checked WLMException for clusterware failures; built from a cause alone, it takes the key
 * Wlmd-2014.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The clusterware reported a failure.
 */
public class WLMInfrastructureProblemException extends WLMException
{
  public WLMInfrastructureProblemException(String key)
  {
    super(key);
  }

  public WLMInfrastructureProblemException(String key, Throwable cause)
  {
    super(key, cause);
  }

  public WLMInfrastructureProblemException(Throwable cause)
  {
    super("Wlmd-2014", cause);
  }
}
