/*
 * Unchecked client error; WLMCommonInstance.handleException turns it into a WLMException with the
 * same key and arguments and leaves the service enabled.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The client asked for something the service cannot accept.
 */
public class WLMUncheckedClientErrorException extends WLMRuntimeException
{
  public WLMUncheckedClientErrorException(String key)
  {
    super(key, null, null);
  }

  public WLMUncheckedClientErrorException(String key, Object[] args)
  {
    super(key, args, null);
  }

  public WLMUncheckedClientErrorException(String key, Object[] args, Throwable cause)
  {
    super(key, args, cause);
  }
}
