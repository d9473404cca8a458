/*
 * Adds a system ID and two feature flags to the factory context.
 */
package oracle.cluster.wlm.container.framework;

public interface WLMInstanceContext extends WLMFactoryContext {

  String getSystemID();

  boolean singleStepEnabled();

  boolean testMBeanEnabled();

}
