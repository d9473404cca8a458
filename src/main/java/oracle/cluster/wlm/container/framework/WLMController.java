/*
 * Entry point that wires the program together: start builds the two loggers, one Version shared by
 * both contexts, the database persistence manager and the factory, then starts the cluster's
 * instance, and stop tears them down. Both methods are synchronized on the controller, so a start
 * and a stop never overlap.
 */
package oracle.cluster.wlm.container.framework;

import javax.management.MBeanServer;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.DBWLMFactoryCommonImpl;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.ops.mgmt.cluster.Version;

/**
 * The top of the program, called by the hosting server to start and stop the factory and the
 * service instance of the cluster.
 */
public class WLMController
{
  private static final String s_DBWLMLoggerName = "oracle.cluster.wlm.dbwlm";
  private static final String s_GOMLoggerName = "oracle.cluster.wlm.gom";

  private WLMFactoryCommonImplBase m_WLMFactory = null;

  /**
   * Builds the contexts, the persistence manager and the factory over the server's MBean server,
   * then creates and starts the instance for the cluster, which registers the service MBean.
   */
  public synchronized void start(MBeanServer mbeanServer) throws WLMException
  {
    WLMLogger logger = WLMLogger.getWLMLogger(s_DBWLMLoggerName);
    WLMLogger gomLogger = WLMLogger.getWLMLogger(s_GOMLoggerName);
    Version version = new Version();
    WLMBaseContext baseCtx = new WLMBaseContextImpl(version, logger, gomLogger);
    // The persistence manager is built from the base context and then placed into the factory
    // context, so the factory and its instances read the same store.
    WLMPersistenceMgr persistenceMgr = new DBWLMPersistenceMgr(baseCtx);
    WLMFactoryContext factoryCtx =
      new WLMFactoryContextImpl(version, persistenceMgr, logger, gomLogger);
    m_WLMFactory = new DBWLMFactoryCommonImpl(factoryCtx, mbeanServer, this);
    m_WLMFactory.startWLMInstance(DBWLMServiceMgr.getClusterName());
  }

  /**
   * Stops and destroys the instances and unregisters their MBeans.
   */
  public synchronized void stop() throws WLMException
  {
    // The null check makes stop harmless before start or when called twice; the field is cleared
    // only after every instance has stopped without an exception.
    if (m_WLMFactory != null)
    {
      m_WLMFactory.stopWLMInstances();
      m_WLMFactory = null;
    }
  }
}
