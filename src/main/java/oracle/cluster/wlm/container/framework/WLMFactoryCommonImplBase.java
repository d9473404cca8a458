/*
 * Shared part of the factory: startWLMInstance makes sure the store knows the system, asks the
 * subclass's createWLMInstance for the instance and starts it, and stopWLMInstances stops them
 * all. Both are synchronized on the factory, which guards the map of instances.
 */
package oracle.cluster.wlm.container.framework;

import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;

import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.GOMLoggingHelper;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the service instances, one per system, and keeps them until they are destroyed.
 */
public abstract class WLMFactoryCommonImplBase
{
  protected final WLMFactoryContext m_WLMFactoryContext;
  protected final MBeanServer m_MBeanServer;
  protected final WLMController m_WLMController;
  /**
   * Keyed by system ID; starting the same system again replaces the entry, and the earlier
   * instance is then no longer reached by stopWLMInstances.
   */
  private final Map<String, WLMCommonInstance> m_Instances =
    new HashMap<String, WLMCommonInstance>();

  protected WLMFactoryCommonImplBase(WLMFactoryContext factoryCtx, MBeanServer mbeanServer,
                                     WLMController controller)
  {
    m_WLMFactoryContext = factoryCtx;
    m_MBeanServer = mbeanServer;
    m_WLMController = controller;
    GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1000");
  }

  public abstract WLMCommonInstance createWLMInstance(String systemID, Version version,
                                                      WLMPersistenceMgr persistenceMgr)
    throws WLMException;

  /**
   * Creates and starts the instance for a system. A system that the store does not know yet is
   * recorded first, disabled and with no deployment.
   */
  public synchronized WLMCommonInstance startWLMInstance(String systemID) throws WLMException
  {
    WLMPersistenceMgr persistenceMgr = m_WLMFactoryContext.getPersistenceMgr();
    Version version = m_WLMFactoryContext.getVersion();
    try
    {
      // The managed systems are those the store has loaded, so a stored system is loaded first.
      persistenceMgr.loadManagedSystemInfo(systemID);
    }
    catch (WLMUncheckedStableStoreException e)
    {
      // A new store has no system yet.
    }
    // Reached also when the load threw, so a new system is written with deployment NONE, disabled,
    // the current version and no enabled names or policy.
    if (!persistenceMgr.getManagedSystems().contains(systemID))
    {
      persistenceMgr.storeManagedSystemInfo(new WLMInstanceStatusInfo(systemID,
          WLMServiceCommon.WLMDeployment.NONE, false, version, null, null));
    }
    WLMCommonInstance instance = createWLMInstance(systemID, version, persistenceMgr);
    // Registered before startService, so an instance whose start throws is still in the map and is
    // stopped by stopWLMInstances.
    m_Instances.put(systemID, instance);
    GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1001", systemID);
    instance.startService();
    return instance;
  }

  /**
   * Stops every instance, unregisters its MBeans and forgets it.
   */
  public synchronized void stopWLMInstances() throws WLMException
  {
    for (Map.Entry<String, WLMCommonInstance> entry : m_Instances.entrySet())
    {
      // Each instance is stopped with discard true; if one throws, the loop ends and the remaining
      // instances and the map are left as they are.
      entry.getValue().stopService(true);
      GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1003", entry.getKey());
      GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1004", entry.getKey());
    }
    m_Instances.clear();
    GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1002");
  }
}
