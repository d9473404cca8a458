/*
 * A checked WLMException with a key and arguments; WLMCommonInstance.handleException rethrows it
 * unchanged, so it never disables the service.
 */
package oracle.cluster.wlm.container.framework;

/**
 * The client passed an argument or asked for something the service cannot accept.
 */
public class WLMClientErrorException extends WLMException
{
  public WLMClientErrorException(String key, Object[] args)
  {
    super(key, args);
  }
}
