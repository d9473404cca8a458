/*
 * Base of the mediator-driven components that enforces one lifecycle, CREATED, INITIALIZED,
 * REGISTERED, ACTIVATED, DEACTIVATED, UNREGISTERED, DESTROYED, where UNREGISTERED may go back to
 * REGISTERED or on to DESTROYED. The public wrappers are final and synchronized on the component,
 * so the order and the status checks cannot be bypassed and two moves never overlap.
 */
package oracle.cluster.wlm.container.framework;

/**
 * A part of a WLM instance driven by the mediator. The constructor registers the component with
 * the mediator. Each lifecycle wrapper checks the current status, runs the subclass hook and moves
 * to the new status only when the hook returns normally; a call in any other status is an internal
 * error (Wlmf-3012).
 */
public abstract class WLMComponent
{
  public static enum ComponentStatus
  {
    CREATED, INITIALIZED, REGISTERED, ACTIVATED, DEACTIVATED, UNREGISTERED, DESTROYED
  }

  protected WLMMediator m_WLMMediator;
  protected final WLMInstanceContext m_WLMInstanceContext;
  /**
   * Volatile so toString and other readers see the current status without taking the component's
   * lock; it is never null, so a null orFrom in move never matches.
   */
  protected volatile ComponentStatus m_Status = ComponentStatus.CREATED;

  protected WLMComponent(WLMMediator mediator, WLMInstanceContext ctxt)
  {
    m_WLMMediator = mediator;
    m_WLMInstanceContext = ctxt;
    // The mediator receives the component before any subclass constructor body has run.
    mediator.registerWLMComponent(this);
  }

  public String getName()
  {
    return getClass().getSimpleName();
  }

  public String toString()
  {
    return getName() + "[" + m_Status + "]";
  }

  public final synchronized void initComponent()
  {
    move(ComponentStatus.INITIALIZED, ComponentStatus.CREATED, null);
    // If the hook throws, the status stays as it was, so the same wrapper can be called again.
    init();
    m_Status = ComponentStatus.INITIALIZED;
  }

  public final synchronized void crossRegisterComponent()
  {
    move(ComponentStatus.REGISTERED, ComponentStatus.INITIALIZED, ComponentStatus.UNREGISTERED);
    crossRegister();
    m_Status = ComponentStatus.REGISTERED;
  }

  public final synchronized void activateComponentTasks()
  {
    move(ComponentStatus.ACTIVATED, ComponentStatus.REGISTERED, null);
    activateTasks();
    m_Status = ComponentStatus.ACTIVATED;
  }

  public final synchronized void deactivateComponentTasks()
  {
    move(ComponentStatus.DEACTIVATED, ComponentStatus.ACTIVATED, null);
    deactivateTasks();
    m_Status = ComponentStatus.DEACTIVATED;
  }

  public final synchronized void unRegisterComponent()
  {
    move(ComponentStatus.UNREGISTERED, ComponentStatus.DEACTIVATED, null);
    unRegister();
    m_Status = ComponentStatus.UNREGISTERED;
  }

  public final synchronized void destroyComponent()
  {
    // A component never initialized is destroyed from CREATED without a check; otherwise only
    // INITIALIZED or UNREGISTERED pass, so a second destroy call fails with Wlmf-3012.
    if (m_Status != ComponentStatus.CREATED)
      move(ComponentStatus.DESTROYED, ComponentStatus.INITIALIZED, ComponentStatus.UNREGISTERED);
    destroy();
    m_Status = ComponentStatus.DESTROYED;
  }

  // Refuses the move to 'to' unless the status is one of the given ones.
  private void move(ComponentStatus to, ComponentStatus from, ComponentStatus orFrom)
  {
    // For example, activateComponentTasks on an INITIALIZED component throws Wlmf-3012 with the
    // arguments name, REGISTERED, ACTIVATED, INITIALIZED.
    if (m_Status != from && m_Status != orFrom)
    {
      throw new WLMUncheckedInternalErrorException("Wlmf-3012",
                  new Object[] {getName(), from, to, m_Status});
    }
  }

  /**
   * Called directly by the mediator when the policy set or the active policy changes.
   */
  public void updatePolicySetOrPolicy()
  {
  }

  /**
   * Throws when a background task of the component has failed.
   */
  public abstract void assertStillOK();

  protected abstract void init();

  protected abstract void crossRegister();

  protected abstract void activateTasks();

  protected abstract void deactivateTasks();

  protected abstract void unRegister();

  protected abstract void destroy();
}
