/*
 * Runs one DBWLM instance for a managed system and exposes it through JMX. startService loads the
 * persisted instance state and policy set, creates any runtime, rules-engine, MPA and auto-action
 * components not yet set, initializes the mediator, then registers the service MBean and, when the
 * context enables it, a test MBean. stopService stops the mediator and discards only when asked
 * to, while destroyService discards only when the mediator is not running. Discarding unregisters
 * the MBeans, shuts down the mediator and clears the ready flag, which lets startService run
 * again. The public start, stop and destroy methods are synchronized, so they do not interleave on
 * one instance.
 */
package oracle.cluster.wlm.dbwlm;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;
import javax.xml.bind.JAXBException;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMRuntimeException;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.framework.WLMUncheckedStableStoreException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbruntime.DBRuntime;
import oracle.cluster.wlm.dbwlm.mbeanimpl.DBWLMServiceImpl;
import oracle.cluster.wlm.dbwlm.mbeanimpl.DBWLMTestServiceImpl;
import oracle.cluster.wlm.dbwlm.rulesengine.AutoActions;
import oracle.cluster.wlm.dbwlm.rulesengine.DBWLMRulesEngine;
import oracle.cluster.wlm.mpa.MPALoader;
import oracle.cluster.wlm.mpa.MPAModule;
import oracle.cluster.wlm.util.MBeanHelper;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.util.WLMSchemaHelper;

public class DBWLM extends WLMCommonInstance {
  
  /**
   * Guards against a second start: set by startService and cleared only by discardDBWLMService.
   */
  private boolean m_Ready = false;
  private WLMServiceCommon m_WLMServiceCommon = null;
  private DBWLMTestServiceCommonImpl m_DBWLMTestServiceCommon = null;
  private DBWLMServiceImpl m_DBWLMServiceImpl = null;
  private DBWLMRulesEngine m_DBWLMRulesEngine = null;
  private MPAModule m_MPAModule = null;
  private DBRuntime m_DBWLMDBRuntime = null;
  private AutoActions m_AutoActions = null;
  /**
   * Server on which the service and test MBeans are registered and later looked up for
   * unregistration.
   */
  private final MBeanServer m_MBeanServer;
  /**
   * Name of the registered service MBean; null before startService registers it and after discard
   * unregisters it.
   */
  private ObjectName m_DBWLMMBean = null;
  /**
   * Name of the test MBean, set only when the context enables the test MBean.
   */
  private ObjectName m_DBWLMTestMBean = null;
  
  public DBWLM( WLMMediator mediator, WLMInstanceContext ctxt, MBeanServer server )
  {
    super( mediator, ctxt );
    
    m_MBeanServer = server;
  }
  
  // Allows the MPA module to be supplied instead of being loaded at startup.
  public DBWLM( WLMMediator mediator, WLMInstanceContext ctxt, MBeanServer server, MPAModule mpaModule )
  {
    super( mediator, ctxt );
    
    m_MBeanServer = server;
    // A non-null module here makes startService skip loading one through MPALoader.
    m_MPAModule = mpaModule;
  }

  @Override
  public synchronized void startService() throws WLMException
  {
    String systemID = m_WLMInstanceContext.getSystemID();
    WLMPersistenceMgr wlmPersistenceMgr = m_WLMInstanceContext.getPersistenceMgr();
    
    // A second start without a discard in between is rejected with an internal error.
    if( m_Ready )
    {
      throw new WLMUncheckedInternalErrorException( "Wlmf-3016" );
    }
    
    m_Ready = true;
    
    // Get the saved configuration state completely, as the first step.
    try
    {
      wlmPersistenceMgr.loadInstanceInfo(systemID);
        
      WLMPolicySet ps = wlmPersistenceMgr.getPolicySetObj(systemID);
      // A missing policy set is only logged, and startup goes on to create the components below.
      if (ps == null)
      {
        getLogger().log(WLMLogLevel.INFO, "No policyset in persistent storage at startup");
      }
      else
      {
        getLogger().log(WLMLogLevel.INFO, "Policyset in persistent storage at startup:\n" +
          WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.POLICYSET, ps));
      }
    }
    catch( WLMUncheckedStableStoreException wusse )
    {
      try
      {
        handleException( wusse );
      }
      catch (WLMException wlme)
      {
      }
    }
    catch( JAXBException jaxbe )
    {
      try
      {
        handleException( jaxbe );
      }
      catch (WLMException wlme)
      {
      }
    }
    
    // Create the components that have not been supplied yet.
    if( m_DBWLMDBRuntime == null )
    {
      // Each component is built only when absent, so an injected MPA module is kept and, because
      // discard never clears these fields, a restarted instance reuses the same runtime, rules
      // engine, module and auto actions.
      m_DBWLMDBRuntime = new DBRuntime( m_WLMMediator, m_WLMInstanceContext );
    }
    
    if( m_DBWLMRulesEngine == null )
    {
      m_DBWLMRulesEngine = new DBWLMRulesEngine( m_WLMMediator, m_WLMInstanceContext );
    }

    if( m_MPAModule == null )
    {
      m_MPAModule = new MPALoader( m_WLMMediator, m_WLMInstanceContext ).getMPAModule();
    }
    
    if( m_AutoActions == null )
    {
      m_AutoActions = new AutoActions( m_WLMMediator, m_WLMInstanceContext );
    }
    
    try
    {
      // The mediator is initialized after all components exist and before the service objects that
      // wrap it are created.
      m_WLMMediator.init();
    }
    catch( WLMRuntimeException wlmre )
    {
      try
      {
        handleException( wlmre );
      }
      catch (WLMException wlme)
      {
      }
    }

    // Publish WLM service for the system.
    m_WLMServiceCommon = new DBWLMServiceCommonImpl((DBWLMMediator)m_WLMMediator, 
                                                     m_WLMInstanceContext, this );
    // The cast on the mediator above requires a DBWLMMediator, which the factory supplies; auto
    // actions receive the service common object before the MBean exposes it.
    m_AutoActions.setWLMServiceCommon((DBWLMServiceCommonImpl) m_WLMServiceCommon);
    m_DBWLMServiceImpl = new DBWLMServiceImpl(m_WLMServiceCommon, getLogger());
    
    String description = "DBWLM Service MBean for version <" + m_WLMInstanceContext.getVersion().toString() + ">";

    // The MBean metadata is built from the DBWLMServiceImpl object, with a description that embeds
    // the context version.
    ModelMBeanInfo mbeanInfo = MBeanHelper.createModelMBeanInfo(description, m_DBWLMServiceImpl);
    
    getLogger().log(WLMLogLevel.FINER, "Successfully created the ModelMBeanInfo for the WLM service object.");
    
    // The name is derived from the system ID, the version and the server's default domain.
    ObjectName on = MBeanHelper.createWLMServiceMBeanName(
            systemID, 
            m_WLMInstanceContext.getVersion().toString(), 
            m_MBeanServer.getDefaultDomain());

    MBeanHelper.createAndRegisterModelMBean(m_MBeanServer, mbeanInfo, m_DBWLMServiceImpl, on);
    
    getLogger().log(WLMLogLevel.FINER, "Created the modelmbean for the WLM service.");
    
    //Store MBeanObjectName in a member variable for future use
    m_DBWLMMBean = on;

    m_WLMInstanceContext.getLogger().log(
            WLMLogLevel.FINE, "Registered the DBWLM MBean for the system <" + systemID + "> of the version <" + m_WLMInstanceContext.getVersion().toString() + ">.", on);

    getLogger().log(WLMLogLevel.FINER, "Started the DBWLM service for the system <" + systemID + ">.");

    // The test MBean follows the same build-and-register steps, keeping its common object for
    // getDBWLMTestServiceCommonImpl; when the flag is off both test fields stay null.
    if (m_WLMInstanceContext.testMBeanEnabled())
    {
      m_DBWLMTestServiceCommon = new DBWLMTestServiceCommonImpl((DBWLMMediator)m_WLMMediator, 
              m_WLMInstanceContext, this);

      DBWLMTestServiceImpl testService =
              new DBWLMTestServiceImpl(m_DBWLMTestServiceCommon, getLogger());

      description = "DBWLM Test Service MBean for version <" + m_WLMInstanceContext.getVersion().toString() + ">";

      mbeanInfo = MBeanHelper.createModelMBeanInfo(description,
              testService);

      getLogger().log(WLMLogLevel.FINER, "Successfully created the ModelMBeanInfo for the WLM Test service object.");

      on = MBeanHelper.createWLMTestServiceMBeanName(
              systemID,
              m_WLMInstanceContext.getVersion().toString(),
              m_MBeanServer.getDefaultDomain());

      MBeanHelper.createAndRegisterModelMBean(m_MBeanServer, mbeanInfo,
              testService, on);

      m_DBWLMTestMBean = on;

      getLogger().log(WLMLogLevel.FINER, "Created the modelmbean for the WLM Test service.");
    }
  }
  
  public WLMLogger getLogger()
  {  
    return m_WLMInstanceContext.getLogger();
  }
  
  public DBWLMServiceCommonImpl getDBWLMServiceCommonImpl()
  {
    // Returns null before the first startService; the cast holds because startService only assigns
    // a DBWLMServiceCommonImpl.
    return (DBWLMServiceCommonImpl)m_WLMServiceCommon;
  }

  public DBWLMTestServiceCommonImpl getDBWLMTestServiceCommonImpl()
  {
    // Null unless the context enabled the test MBean and startService has run.
    return m_DBWLMTestServiceCommon;
  }

  @Override
  public synchronized void destroyService() throws WLMException
  {
    String systemID = m_WLMInstanceContext.getSystemID();
    
    // Destroying requires a prior stop; a running mediator causes a warning and a Wlmd-2011 error,
    // leaving the MBeans registered.
    if (m_WLMMediator.isRunning()) {
      getLogger().log(WLMLogger.WLMLogLevel.WARNING,
          "The enabled DBWLM instance for the system <" + systemID + "> cannot be discarded.");
      throw new WLMException("Wlmd-2011", systemID);
    }
      
    discardDBWLMService();

    getLogger().log(WLMLogLevel.FINER, "Successfully discarded the WLM service for the system <" + systemID + ">.");
  }

  /**
   * Stops the DBWLM instance for the System either as part of a   
   * Life Cycle or as part of DBWLM Disable
   * @param discard whether the service is also discarded
   */
  @Override
  public synchronized void stopService(boolean discard) throws WLMException
  {    
    // The mediator is stopped before any discard, so the discard's shutdown follows a stop on this
    // path.
    m_WLMMediator.stop();
    // If DBWLM is being disabled, then discard the service
    if( discard )
    {
      discardDBWLMService();
    }
    
    getLogger().log(WLMLogLevel.FINER, "Successfully stopped the WLM service for the system <" + m_WLMInstanceContext.getSystemID() + ">.");
  }
  
  @Override
  public void disableService()
  {
    // Persists the disabled state with deployment NONE first, then stops the mediator; the MBeans
    // stay registered because no discard happens here.
    String systemID = m_WLMInstanceContext.getSystemID();
    WLMPersistenceMgr persistenceMgr = m_WLMInstanceContext.getPersistenceMgr();
    
    WLMInstanceStatusInfo statusInfo = persistenceMgr.loadManagedSystemInfo(systemID);
    statusInfo.setEnabled(false);
    statusInfo.setWLMDeployment(WLMServiceCommon.WLMDeployment.NONE);
    
    persistenceMgr.storeManagedSystemInfo(statusInfo);
    getLogger().log(WLMLogLevel.FINE, "Stored the enabled flag <" + m_WLMMediator.isEnabled() + "> and " +
            "deployment <" + m_WLMMediator.getWLMDeployment() + "> for this system <" 
            + systemID + "> in persistent storage.");
    
    m_WLMMediator.stop();
  }
  
  /**
   * Unregisters the MBeans of the DBWLM service and shuts down the mediator.
   */
  private void discardDBWLMService() throws WLMException
  {
    getLogger().entering(getClass().getName(), "shutdownDBWLMService");
    
    String systemID = m_WLMInstanceContext.getSystemID();
    
    // queryMBeans with a name and a null query returns the matching registered MBeans, so an empty
    // set means the MBean is already gone and unregistration is skipped.
    if( m_DBWLMMBean != null && !m_MBeanServer.queryMBeans(m_DBWLMMBean, null).isEmpty() )
    {
      MBeanHelper.unregisterWLMMBean(m_MBeanServer, m_DBWLMMBean);
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST, "Unregistered MBean", m_DBWLMMBean);
      m_DBWLMMBean = null;
    }
    else
    {
      getLogger().log(WLMLogLevel.FINER, "MBean " + m_DBWLMMBean + " has already been unregistered. Ignoring.");
    }
   

    // The test MBean is checked the same way and is passed over without a log when null or absent.
    if (m_DBWLMTestMBean != null && !m_MBeanServer.queryMBeans(m_DBWLMTestMBean, null).isEmpty())
    {
      MBeanHelper.unregisterWLMMBean(m_MBeanServer, m_DBWLMTestMBean);
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST, "Unregistered Test MBean", m_DBWLMTestMBean);
      m_DBWLMTestMBean = null;
    }
    
    getLogger().log(WLMLogLevel.FINER, "Unregistered the MBeans that belong to the DBWLM service of the system <" + systemID + ">");

    //Shutdown all instances of the DBWLM container.
    m_WLMMediator.shutdown();
    
    //Reset the ready flag to false
    m_Ready = false;
  }

  private void setEnabledFalse(String systemID, WLMPersistenceMgr wlmPersistenceMgr)
  {
    // Hand the disabled status to the mediator if it is still enabled.
    WLMInstanceStatusInfo statusInfo = wlmPersistenceMgr.loadManagedSystemInfo(systemID);

    if (statusInfo.isEnabled())
    {
      statusInfo.setEnabled(false);
      m_WLMMediator.setWLMInstanceStatusInfo(statusInfo);
    }
  }
  
  ObjectName getMBeanServiceName()
  {
    // Null until startService registers the service MBean, and null again after discard.
    return m_DBWLMMBean;
  }
}
