/*
 * Unchecked store error; startWLMInstance catches it when loading a system the store lacks, and
 * anywhere else it reaches handleException the service is disabled.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The persistent store holds a missing or invalid value.
 */
public class WLMUncheckedStableStoreException extends WLMRuntimeException
{
  public WLMUncheckedStableStoreException(String key)
  {
    super(key, null, null);
  }

  public WLMUncheckedStableStoreException(String key, Object[] args)
  {
    super(key, args, null);
  }

  public WLMUncheckedStableStoreException(String key, Throwable cause)
  {
    super(key, null, cause);
  }
}
