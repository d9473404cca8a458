/*
 * Contract for a component's periodic task that tests can step by hand.
 */
package oracle.cluster.wlm.container.framework;

/**
 * A component whose periodic task can run one step at a time.
 */
public interface WLMSingleStep
{
  void runTask();

  void setFreeRunning();
}
