/*
 * Unchecked state error, thrown by gateOperation with Wlmf-3018; handleException turns it into a
 * WLMException with the same key without disabling the service.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The service is not in a state that allows the request.
 */
public class WLMUncheckedIncorrectStateException extends WLMRuntimeException
{
  public WLMUncheckedIncorrectStateException(String key)
  {
    super(key, null, null);
  }

  public WLMUncheckedIncorrectStateException(String key, Object[] args)
  {
    super(key, args, null);
  }

  public WLMUncheckedIncorrectStateException(String key, Throwable cause)
  {
    super(key, null, cause);
  }
}
