/*
 * Holds the mediator and instance context that subclasses use, and one field, m_DisableException,
 * through which handleException and gateOperation share the disabled state: handleException sets
 * it, gateOperation reads it, and resetDisableException clears it.
 */
package oracle.cluster.wlm.container.framework;

import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.dbwlm.GOMLoggingHelper;

/**
 * One running service instance. Its operations pass every failure to handleException: client and
 * state errors go back to the client as WLMExceptions and the service keeps running; any other
 * failure disables the service first.
 */
public abstract class WLMCommonInstance
{
  protected final WLMMediator m_WLMMediator;
  protected final WLMInstanceContext m_WLMInstanceContext;

  // The failure that disabled the service, until enable or enablePolicySet succeeds.
  private volatile Exception m_DisableException = null;

  protected WLMCommonInstance(WLMMediator mediator, WLMInstanceContext ctxt)
  {
    m_WLMMediator = mediator;
    m_WLMInstanceContext = ctxt;
  }

  public abstract void startService() throws WLMException;

  public abstract void stopService(boolean discard) throws WLMException;

  public abstract void destroyService() throws WLMException;

  public abstract void disableService();

  /**
   * Lets an operation pass. One that is not allowed while the service is disabled by a failure
   * (allowedWhileDisabled false) is refused then with Wlmf-3018. A failed background task
   * surfaces here.
   */
  public void gateOperation(boolean allowedWhileDisabled)
  {
    // A null field means no recorded failure, so every operation passes this check; an operation
    // allowed while disabled skips it but still reaches the mediator's check below.
    if (!allowedWhileDisabled && m_DisableException != null)
    {
      throw new WLMUncheckedIncorrectStateException("Wlmf-3018");
    }
    m_WLMMediator.assertComponentsStillOK();
  }

  public void resetDisableException()
  {
    m_DisableException = null;
  }

  /**
   * Always throws a WLMException for the client. Client and state errors leave the service as it
   * is; any other failure is recorded and disables the service (Wlmg-1012).
   */
  public void handleException(Exception e) throws WLMException
  {
    // A checked WLMException, including WLMClientErrorException, passes through as is and leaves
    // the service running.
    if (e instanceof WLMException)
    {
      throw (WLMException) e;
    }
    // Client and state errors become a WLMException with the same key, arguments and cause,
    // without disabling anything.
    if (e instanceof WLMUncheckedClientErrorException
        || e instanceof WLMUncheckedIncorrectStateException)
    {
      WLMRuntimeException re = (WLMRuntimeException) e;
      throw new WLMException(re.getKey(), re.getArgs(), re.getCause());
    }

    String systemID = m_WLMInstanceContext.getSystemID();
    m_WLMInstanceContext.getLogger().log(WLMLogLevel.SEVERE,
        "Disabling the service for the system <" + systemID + "> after a failure", e);
    // Recorded before disableService runs, so gateOperation already refuses disallowed operations
    // while the disabling is in progress.
    m_DisableException = e;
    // A failure while disabling is only logged; the original exception is still the one thrown
    // below.
    try
    {
      disableService();
    }
    catch (Exception de)
    {
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.SEVERE,
          "Failed to disable the service for the system <" + systemID + ">", de);
    }
    GOMLoggingHelper.log(WLMLogLevel.SEVERE, "Wlmg-1012", systemID);

    // An unchecked engine error keeps its own key, for example Wlmf-3012 from a bad component
    // move; any other exception, such as a NullPointerException, becomes Wlmf-3016 with it as the
    // cause.
    if (e instanceof WLMRuntimeException)
    {
      WLMRuntimeException re = (WLMRuntimeException) e;
      throw new WLMException(re.getKey(), re.getArgs(), re.getCause());
    }
    throw new WLMException("Wlmf-3016", e);
  }
}
