/*
 * Static helper that turns any task failure into an unchecked throw.
 */
package oracle.cluster.wlm.util;

import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;

/**
 * Rethrows the failure of a task.
 */
public final class ExceptionHelper
{
  private ExceptionHelper()
  {
  }

  /**
   * Never returns: a RuntimeException or an Error is rethrown as it is, anything else is wrapped
   * in an internal error (Wlmf-3016).
   */
  public static RuntimeException launderThrowable(Throwable t)
  {
    // The RuntimeException return type lets callers write throw launderThrowable(t), so the
    // compiler sees the path end there; a null t fails both tests and becomes the wrapped cause.
    if (t instanceof RuntimeException)
      throw (RuntimeException) t;
    if (t instanceof Error)
      throw (Error) t;
    throw new WLMUncheckedInternalErrorException("Wlmf-3016", t);
  }
}
