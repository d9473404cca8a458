/*
 * Test hooks on the mediator that drive metric collection, recommendation and automatic actions by
 * hand.
 */
package oracle.cluster.wlm.container.framework;

/**
 * Test entry points that run one cycle of each background task in single-step mode.
 */
public interface WLMMediatorTest
{
  void collectDbMetrics();

  void runRecommend();

  void runAutoActions();

  void setFreeRunning();
}
