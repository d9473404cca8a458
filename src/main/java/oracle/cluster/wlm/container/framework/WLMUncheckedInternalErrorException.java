/*
 * Unchecked internal error, thrown for example by a bad component move (Wlmf-3012) or an
 * instance-down event for an unknown database (Wlmf-3016); handleException disables the service
 * for it and rethrows its key.
 */
package oracle.cluster.wlm.container.framework;

/**
 * An internal error; the service is disabled and restarted.
 */
public class WLMUncheckedInternalErrorException extends WLMRuntimeException
{
  public WLMUncheckedInternalErrorException(String key)
  {
    super(key, null, null);
  }

  public WLMUncheckedInternalErrorException(String key, Object[] args)
  {
    super(key, args, null);
  }

  public WLMUncheckedInternalErrorException(String key, Throwable cause)
  {
    super(key, null, cause);
  }

  public WLMUncheckedInternalErrorException(String key, Object arg, Throwable cause)
  {
    super(key, new Object[] {arg}, cause);
  }
}
