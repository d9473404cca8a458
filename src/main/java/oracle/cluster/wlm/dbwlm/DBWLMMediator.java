package oracle.cluster.wlm.dbwlm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMMediatorTest;
import oracle.cluster.wlm.container.framework.WLMRuntimeException;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbruntime.DBRuntime;
import oracle.cluster.wlm.dbruntime.EMAlertEvent;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgrException;
import oracle.cluster.wlm.dbwlm.rulesengine.AutoActionEvent;
import oracle.cluster.wlm.dbwlm.rulesengine.AutoActions;
import oracle.cluster.wlm.dbwlm.rulesengine.DBWLMRulesEngine;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.cluster.wlm.diagnostics.StackDump;
import oracle.cluster.wlm.event.AlertEvent;
import oracle.cluster.wlm.event.EventHelper;
import oracle.cluster.wlm.mpa.MPAModule;
import oracle.wlm.event.WLMEventRegistrator;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.MemoryMetrics;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.util.WLMValidationException;

/**
 * This intermediate facade class controls the DB WLM services.
 * The mediator abstracts the components of DB WLM implementation
 * from the WLM common framework. This provides the corresponding DB
 * specific implementation for the WLM common service calls.
 */
public class DBWLMMediator implements WLMMediator, WLMMediatorTest
{
   /**
    * Identifies the typed components that getWLMComponent can return. The label is what
    * componentType() reports.
    */
   public static enum DBWLMComponentType
   {
      RULESENGINE("DBWLM Rulesengine"),
      DBRUNTIME("DBWLM DBRuntime"),
      MPAMODULE("DBWLM MPAModule"),
      AUTOACTIONS("DBWLM AutoActions");

      private final String m_ComponentType;
      DBWLMComponentType(String type)
      {
         m_ComponentType = type;
      }
      public final String componentType()
      {
         return m_ComponentType;
      }
   }

   private DBWLMRulesEngine         m_DBWLMRulesEngine = null;
   private DBRuntime                m_DBWLMDBRuntime = null;
   private DBWLMServiceMgr          m_DBWLMServiceMgr = null;
   private AutoActions              m_AutoActionsOper = null;
   private WLMComponent             m_AutoActionsCtrl = null;
   private MPAModule                m_MPAModuleOper = null;
   private WLMComponent             m_MPAModuleCtrl = null;

   /**
    * Class name passed to the logger's entering() calls.
    */
   static final String CLASS_NAME = DBWLMMediator.class.getName();

   private WLMInstanceContext m_WLMInstanceContext = null;
   private WLMPersistenceMgr  m_DBWLMPersistenceMgr = null;

   private String   m_SystemID = null;
   private boolean  m_Initialized = false;
   private Calendar m_UpSince = null;

   /**
    * Copy-on-write set: loops in init, start, stop and shutdown walk a snapshot, so a component
    * registered or unregistered mid-loop is not visited by that loop. Iteration follows
    * registration order.
    */
   private CopyOnWriteArraySet<WLMComponent> m_DBWLMComponents =
      new CopyOnWriteArraySet<WLMComponent>();
   /**
    * Holds only the registered components that also implement WLMSingleStep.
    */
   private CopyOnWriteArraySet<WLMSingleStep> m_SingleSteppers =
      new CopyOnWriteArraySet<WLMSingleStep>();

   private EventHelper m_eventHelper;

   public DBWLMMediator(
      WLMInstanceContext ctxt, 
      DBWLMServiceMgr serviceMgr,
      EventHelper eventHelper)
   {
      m_WLMInstanceContext = ctxt;
      m_SystemID = m_WLMInstanceContext.getSystemID();
      // Cleared so no field, ERA included, is set. isRunning and getUpSince treat a set ERA as
      // "running", so the service counts as stopped until startComponents stamps the time.
      m_UpSince = Calendar.getInstance();
      m_UpSince.clear();
      m_DBWLMPersistenceMgr = m_WLMInstanceContext.getPersistenceMgr();
      m_DBWLMServiceMgr = serviceMgr;
      m_eventHelper = eventHelper;
   }


   /**
    * Gets the policy set object from the persistence manager.
    *
    * @return policy set object
    */
   public WLMPolicySet getPolicySetObj()
   {
      WLMPolicySet policyset = m_DBWLMPersistenceMgr.getPolicySetObj(m_SystemID);

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
             "Retrieved the policy set object for this system <"+ m_SystemID +
             "> from the persistent storage.");

      return policyset;
   }

   /**
    * Method getPolicyInfo
    *
    * @return Returns the information about the names of
    *         the server pools, policy set and all policies, and the current
    *         policy and the default policy.
    *
    */
   public PolicyInfo getPolicyInfo()
   {
      return m_DBWLMPersistenceMgr.getPolicyInfo(m_SystemID);
   }

   /**
    * Method buildPolicyInfo
    *
    * @param policy the DBWLM policy
    *
    * @throws WLMValidationException when validation fails
    *
    */
   public void buildPolicyInfo(String policy)  throws WLMValidationException
   {
      m_DBWLMPersistenceMgr.buildPolicyInfo(policy);
   }

   /**
    * Stores the policy set and the current policy in the persistent
    * storage.
    *
    * @param policySet a string representation of the policy set
    * @param policyName the name of the current policy
    */
   public synchronized void storePolicySetAndPolicy(String policySet,
                                                    String policyName)
   {
      // Each of the three writes here is a separate load-or-store. The method is synchronized so
      // that another synchronized update cannot interleave between reading the status info and
      // storing it back.
      m_DBWLMPersistenceMgr.storePolicySetAndPolicy(m_SystemID,
                                                    policySet, policyName);

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
             "Stored the policy set and policy for this system <"+ m_SystemID +
             "> in the persistent storage.");


      // Update the current policy in WLMInstanceStatusInfo and set the whole object.
      WLMInstanceStatusInfo statusInfo =
         m_DBWLMPersistenceMgr.loadManagedSystemInfo(m_SystemID);
      statusInfo.setCurrentPolicy(policyName);
      setWLMInstanceStatusInfo(statusInfo);
   }

   /**
    * Move servers to server pool.
    * @param serverNodeNameList a list of server node names
    * @param targetSP server pool name to move server to
    */
   public void moveServersToSP(List<String> serverNodeNameList,
                               String targetSP)
   {
      m_WLMInstanceContext.getLogger().entering(CLASS_NAME, "moveServersToSP()",
                  "entering moveServersToSP()  for server pool " + targetSP +
                  " with server list <" + serverNodeNameList.toString() + ">");

      // call to DBWLMServiceMgr
      m_DBWLMServiceMgr.moveServersToSP(serverNodeNameList, targetSP);
   }

   /**
    * Start DB services on server.
    * @param serverName a server name
    */
   public void startDBServicesOnServer(String serverName)
   {
      // call to DBWLMServiceMgr
      m_DBWLMServiceMgr.startDBServicesOnServer(serverName);
   }

   /**
    * Stop DB services on server.
    * @param serverName a server name
    */
   public void stopDBServicesOnServer(String serverName)
   {
      // call to DBWLMServiceMgr
      m_DBWLMServiceMgr.stopDBServicesOnServer(serverName);
   }

   /**
    * Set server pool to DB.
    * @param map a map of server pool name to server pool
    */
   public synchronized void setServerPools(Map<String, WLMServerPoolNew> map)
   {
      m_WLMInstanceContext.getLogger().entering(CLASS_NAME, "setServerPools()",
                  "system ID " + m_SystemID);

      // call to DBWLMServiceMgr
      m_DBWLMServiceMgr.setServerPools(map);
   }

   /**
    * Returns the current topology.
    * @return TopologySnapShot
    */
   public TopologySnapshot getTopologySnapshot()
   {
      m_WLMInstanceContext.getLogger().entering(CLASS_NAME, "getTopologySnapshot()",
                  "system ID " + m_SystemID);

      // call to DBWLMServiceMgr
      return m_DBWLMServiceMgr.getTopologySnapshot();
   }

   /**
    * Initialize DBWLM service.
    */
   public synchronized void init()
   {
      // Repeated init is a no-op with a warning, so components are never initialized twice.
      if (m_Initialized)
      {
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.WARNING,
                "DBWLM service for the system <" + m_SystemID +
                "> is already initialized.");

         return;
      }

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                "Initializing DBWLM service for the system <" + m_SystemID +
                ">.");

      // Init components
      for (WLMComponent component: m_DBWLMComponents)
      {
         component.initComponent();
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Initialized WLM Component", component);
      }

      // Cross register and activate the components
      if (isEnabled())
      {
         startComponents();
      }

      // Set only after every component initialized. If initComponent throws, the flag stays false
      // and a later init reruns all components.
      m_Initialized = true;
   }

   /**
    * Enable/Start DBWLM service.
    */
   public synchronized void start(WLMDeployment deployment)
   {
      // Fails unless init ran since construction or the last shutdown.
      assertInit();

      if (deployment.equals(WLMDeployment.NONE))
      {
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.SEVERE,
            "DBWLM service for the system < " + m_SystemID +
            "> cannot be enabled because" +
            " of the wrong deployment <" + deployment.deploy() + ">");
         throw new WLMUncheckedInternalErrorException("Wlmf-3016");
      }

      // Set enabled flag and storage deployment on disk
      WLMInstanceStatusInfo statusInfo =
         m_DBWLMPersistenceMgr.loadManagedSystemInfo(m_SystemID);
      statusInfo.setEnabled(true);
      statusInfo.setWLMDeployment(deployment);
      setWLMInstanceStatusInfo(statusInfo);

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
             "Stored the enabled flag <" + isEnabled() +
             "> and deployment <" + getWLMDeployment() +
             "> for this system <" + m_SystemID + "> in persistent storage.");

      // Cross register and activate
      startComponents();

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                "Enabled/started WLM service for the system <" + m_SystemID +
                ">.");
   }

   /**
    * All components are cross-registered before any activates tasks, so no component's tasks run
    * while a peer is still unregistered.
    */
   private void startComponents()
   {
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
             "Starting components of the DBWLM service for the system <" +
             m_SystemID + ">.");
      for (WLMComponent component: m_DBWLMComponents)
         component.crossRegisterComponent();
      for (WLMComponent component: m_DBWLMComponents)
         component.activateComponentTasks();

      // setTime fills every calendar field, ERA included, which is what makes isRunning return
      // true. The time is stamped only after every component activated.
      TimeZone utc = TimeZone.getTimeZone("UTC");
      m_UpSince.setTimeZone(utc);
      m_UpSince.setTime(new Date()); //UTC
   }

   /**
    * Stop DBWLM service.
    */
   public synchronized void stop()
   {
      // stopComponents can throw. Then the clear() below is skipped, and the service still reports
      // running with its old start time.
      if (isRunning())
      {
         stopComponents();                                  // throws
         m_UpSince.clear();
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                "Stopped WLM service for the system <" + m_SystemID + ">.");
      }
      else
      {
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                "WLM service for the system <" + m_SystemID +
                "> is already stopped.");
      }
   }

   //Throws exceptions
   private void stopComponents()
   {
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
             "Stopping components of the DBWLM service for the system <" +
             m_SystemID + ">.");
      // Only the first exception of each kind is kept. A WLMUncheckedInternalErrorException is
      // thrown in preference to any other WLMRuntimeException.
      WLMRuntimeException disableException = null;
      WLMRuntimeException fatalException = null;

      // First pass deactivates all components of this controller,
      // second pass unregisters them
      for (int i = 0; i < 2; i++)
      {
         // Within a pass, a failing component does not stop the others from being processed. An
         // exception that is not a WLMRuntimeException escapes at once.
         for (WLMComponent component: m_DBWLMComponents)
         {
            try
            {
               if (i == 0)
                  component.deactivateComponentTasks();
               else
                  if (i == 1)
                     component.unRegisterComponent();
            }
            catch (WLMRuntimeException wlmre)
            {
               m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
                                      "Stopping component " + component.getName()
                                      + " got an exception.", wlmre);
               if (wlmre instanceof WLMUncheckedInternalErrorException)
               {
                  // Every internal error dumps all thread stacks, not just the first one recorded.
                  StackDump.dumpAllThreadStacks(
                     m_WLMInstanceContext.getLogger());
                  if (fatalException == null)
                  {
                     fatalException = wlmre; // record
                  }
               }
               else
               {
                  if (disableException == null)
                  {
                     disableException = wlmre; // record
                  }
               }
            }
         } // for (WLMComponent component: m_DBWLMComponents)
         // The check runs after each pass. Any failure in the deactivation pass throws before the
         // unregister pass, so components stay registered.
         if (fatalException != null)
            //Something is severely broken
            throw fatalException;
         else if (disableException != null)
         {
            throw disableException;
         }
      }
   }

   /**
    * Propagates whatever the first failing component's assertStillOK throws. Later components are
    * not checked.
    */
   public void assertComponentsStillOK()
   {
      for (WLMComponent component : m_DBWLMComponents)
      {
         component.assertStillOK();
      }
   }

   /**
    * Shutdown DBWLM service.
    */
   public synchronized void shutdown()
   {
      // Shutdown is only allowed after stop. The same error code is used when the service is not
      // initialized.
      if (isRunning())
         throw new WLMUncheckedInternalErrorException("Wlmf-3016");

      // Destroy all components
      for (WLMComponent component: m_DBWLMComponents)
         component.destroyComponent();
      // After this the mediator holds no components. A later init succeeds but initializes nothing
      // until components are registered again.
      m_DBWLMComponents.clear();
      m_SingleSteppers.clear();

      m_DBWLMRulesEngine = null;
      m_DBWLMDBRuntime = null;
      m_DBWLMServiceMgr = null;
      m_MPAModuleOper = null;
      m_MPAModuleCtrl = null;
      m_AutoActionsOper = null;
      m_AutoActionsCtrl = null;

      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
             "Shutdown the DBWLM service for the system <" + m_SystemID + ">.");

      // Clear init flag
      m_Initialized = false;
   }

   private void assertInit()
   {
      if (! m_Initialized)
         throw new WLMUncheckedInternalErrorException("Wlmf-3016");
   }

   /**
    * Get the component of the given type registered with the DBWLM service.
    * Example returned component is the rules engine component.
    * @param type of a WLM component
    * @return {@link WLMComponent}
    */
   public WLMComponent getWLMComponent(DBWLMComponentType type)
   {
      switch (type)
      {
         // Returns null for a type whose component is not registered, or after shutdown.
         case RULESENGINE: return m_DBWLMRulesEngine;
         case DBRUNTIME: return m_DBWLMDBRuntime;
         case MPAMODULE: return m_MPAModuleCtrl;
         case AUTOACTIONS: return m_AutoActionsCtrl;
         default: return null;
      }
   }

   /**
    * Get the components registered with the DBWLM service.
    * @return a collection of WLM component
    */
   public CopyOnWriteArraySet<WLMComponent> getWLMComponents()
   {
      return m_DBWLMComponents;
   }

   /**
    * Returns the set's add result: false for a component already present. The typed field below is
    * still (re)assigned in that case.
    */
   public boolean registerWLMComponent(WLMComponent component)
   {
      boolean ret = m_DBWLMComponents.add(component);

      // Branches are exclusive. A component that is an instance of several of these types fills
      // only the first matching slot. The single-step check below applies independently.
      if (component instanceof DBRuntime)
      {
         m_DBWLMDBRuntime = (DBRuntime)component;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator registered runtime component for system <"  + m_SystemID + "> .");
      }
      else if (component instanceof DBWLMRulesEngine)
      {
         m_DBWLMRulesEngine = (DBWLMRulesEngine)component;
            m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator registered rules engine component for system <"  + m_SystemID + "> .");
      }                
      else if (component instanceof MPAModule)
      {
         m_MPAModuleOper = (MPAModule)component;
         m_MPAModuleCtrl = component;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator registered MPA component for system <"  + m_SystemID + "> .");
      }
      else if (component instanceof AutoActions)
      {
         m_AutoActionsOper = (AutoActions)component;
         m_AutoActionsCtrl = component;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator registered AutoActions component for system <"  + m_SystemID + "> .");
      }

      if (component instanceof WLMSingleStep)
      {
         m_SingleSteppers.add((WLMSingleStep) component);
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
               "Added component " + component.getName() + " to single step list.");
      }

      return ret;
   }

   /**
    * Clears the typed slot by type, not identity. Unregistering any DBRuntime, even one never
    * registered, nulls the current runtime reference.
    */
   public boolean unregisterWLMComponent(WLMComponent component)
   {
      boolean ret = m_DBWLMComponents.remove(component);

      if (component instanceof DBRuntime)
      {
         m_DBWLMDBRuntime = null;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator unregistered dbruntime component for system <"  + m_SystemID + "> .");
      }
      else if (component instanceof DBWLMRulesEngine)
      {
         m_DBWLMRulesEngine = null;
            m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator unregistered rules engine component for system <"  + m_SystemID + "> .");
      }
      else if (component instanceof MPAModule)
      {
         m_MPAModuleOper = null;
         m_MPAModuleCtrl = null;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator unregistered MPA component for system <"  + m_SystemID + "> .");
      }
      else if (component instanceof AutoActions)
      {
         m_AutoActionsCtrl = null;
         m_AutoActionsOper = null;
         m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                  "Mediator unregistered AutoActions component for system <"  + m_SystemID + "> .");
      }

      if (component instanceof WLMSingleStep)
         m_SingleSteppers.remove(component);
      return ret;
   }

 /**
  * Gets the WLMInstanceStatusInfo object from persistent storage.
  * @return WLMInstanceStatusInfo
  */
  public WLMInstanceStatusInfo getWLMInstanceStatusInfo()
  {
     WLMInstanceStatusInfo statusInfo = null;

     // Get the status info from the disk
     statusInfo = m_DBWLMPersistenceMgr.loadManagedSystemInfo(m_SystemID);

     m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
            "Retrieved the WLMInstanceStatusInfo object for this system <" + m_SystemID +
            "> from the persistent storage.");

     return statusInfo;
   }

 /**
  * Store the WLMInstanceStatusInfo on disk; null is ignored.
  * @param statusInfo a reference to WLMInstanceStatusInfo
  */
   public synchronized void setWLMInstanceStatusInfo(WLMInstanceStatusInfo statusInfo)
   {
      if (statusInfo != null)
         m_DBWLMPersistenceMgr.storeManagedSystemInfo(statusInfo);
   }

 /**
  * Gets the WLM deployment mode.
  * @return {@link WLMDeployment}
  */
  public WLMDeployment getWLMDeployment()
  {
      // Get values from the disk
      return m_DBWLMPersistenceMgr.getWLMDeployment();
  }

  public String getSystemIdentifier()
  {
      // Reads from the persistence manager rather than returning the ID captured at construction.
      return m_DBWLMPersistenceMgr.getSystemIdentifier();
  }

 /**
  * Gets the enabled status of the DBWLM service.
  * @return boolean true if DBWLM service is enabled, false otherwise.
  */
  public boolean isEnabled()
  {
      // Get values from the disk
      return m_DBWLMPersistenceMgr.getEnabledStatus();
  }

  public String[] getEnabledPCNames()
   {
      return m_DBWLMPersistenceMgr.getEnabledPCNames();
   }

 /**
  * Gets the current policy name enforced in the system.
  * @return Name of the current policy.
  */
  public String getCurrentPolicy()
  {
     // Get values from the disk
     return m_DBWLMPersistenceMgr.getCurrentPolicy();
  }


 /**
  * Sets the current policy name to the specified name.
  * @param policyName the name of the new current policy
  */
  public synchronized void setCurrentPolicy(String policyName)
  {
     // Get the WLMInstanceStatusInfo object, update the required values and store it back.
     WLMInstanceStatusInfo statusInfo =
        m_DBWLMPersistenceMgr.loadManagedSystemInfo(m_SystemID);
     statusInfo.setCurrentPolicy(policyName);
     setWLMInstanceStatusInfo(statusInfo);

     m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
            "Stored the current policy name for this system <" + m_SystemID + "> in persistent storage.");
  }

 /**
  * Get the status of the DBWLM service.
  * @return true if the DBWLM service is running, false otherwise
  */
  public boolean isRunning()
  {
     // True from startComponents until stop clears the calendar. It does not reflect the persisted
     // enabled flag.
     return m_UpSince.isSet(Calendar.ERA);
  }

 /**
  * Gets the time since the DBWLM service is started.
  * @return the time the DBWLM service is started.
  */
  public Calendar getUpSince()
  {
     if (m_UpSince.isSet(Calendar.ERA))
     {
        // Returns a copy, so callers cannot change the running state. The copy uses the default
        // time zone; the instant matches, but its fields read in local time, not UTC.
        Calendar upSince = new GregorianCalendar();
        upSince.setTimeInMillis(m_UpSince.getTimeInMillis());
        return upSince;
     }
     return null;
  }

  /**
   * Returns historical metrics between startTime and endTime.
   * @param startTime start time for metrics
   * @param endTime end time for metrics
   * @return a list of {@link WLMInternalMetrics}
   */
  public List<WLMInternalMetrics> getMetrics(Date startTime, Date endTime)
  {
     // The component delegates below dereference the typed field directly. They throw
     // NullPointerException if that component is unregistered or the service was shut down.
     return m_DBWLMDBRuntime.getMetrics(startTime, endTime);
  }

  public WLMInternalMetrics getCurrentMetrics()
  {
     return m_DBWLMDBRuntime.getCurrentMetrics();
  }

  public MemoryMetrics getCurrentMemoryMetrics()
  {
     return m_MPAModuleOper.getSample();
  }

   /**
    * Whether MPA module is enabled.
    *
    * @return {@code true} if MPA is enabled, {@code false} otherwise
    */
  public boolean isMPAEnabled()
  {
     return m_MPAModuleOper.isMPAEnabled();
  }

   /**
    * Whether MPA data are available.
    *
    * @return {@code true} if MPA data are available, {@code false} otherwise.
    */
  public boolean isMPADataAvailable()
  {
     return m_MPAModuleOper.isMPADataAvailable();
  }

  public DbRuntimeData getDbRuntimeData()
  {
     return m_DBWLMDBRuntime.getDbRuntimeData();
  }

  public void updateResourcePlan(ResourceSettings diffSettings)
  {
     m_DBWLMDBRuntime.updateResourcePlan(diffSettings);
  }

  public ResourceSettings getCurrentResourcePlan()
  {
     return m_DBWLMDBRuntime.getCurrentResourcePlan();
  }

  public int[] getMinMaxCG()
  {
     return m_DBWLMDBRuntime.getMinMaxCG();
  }

  /**
   * Synchronized, unlike getAnalysis, so it is serialized with init, start, stop and the status
   * updates.
   */
  public synchronized Analysis getAnalysisAndCacheTime()
  {
     return m_DBWLMRulesEngine.getAnalysisAndCacheTime();
  }

  public Analysis getAnalysis()
  {
     return m_DBWLMRulesEngine.getAnalysis();
  }

  public WhatIfOutAnalysis getWhatIfAnalysis(WhatIfInput whatifObj)
  {
     return m_DBWLMRulesEngine.getWhatIfAnalysis(whatifObj);
  }

  public ServerPoolStatus getServerPoolStatus()
  {
     return m_DBWLMRulesEngine.getServerPoolStatus();
  }

  /**
   * Notify all components that the policyset or policy are changed
   * from the previous settings
   */
  public void updatePolicySetOrPolicy()
  {
     for (WLMComponent component: m_DBWLMComponents)
     {
        component.updatePolicySetOrPolicy();
     }
  }

  /**
   * Adds the observer to be registered with DB metrics.
   * Observer gets notification when DB metrics are updated.
   *
   * @param obj
   *           observer object
   */
  public void addMetricsObserver(Observer obj)
  {
     m_DBWLMDBRuntime.addMetricsObserver(obj);
  }

  public WLMEventRegistrator<EMAlertEvent> getEMAlertEventRegistrator()
  {
     return m_DBWLMDBRuntime.getEMAlertEventRegistrator();
  }

  public WLMEventRegistrator<AutoActionEvent> getAutoActionEventRegistrator()
  {
     return m_DBWLMRulesEngine.getAutoActionEventRegistrator();
  }

  public String getDBWalletPasswd(String DBName)
     throws DBWLMPersistenceMgrException
  {
     // Checked only when assertions are enabled. The cast throws ClassCastException if the
     // context's persistence manager is not a DBWLMPersistenceMgr.
     assert(DBName != null);
     return ((DBWLMPersistenceMgr)m_DBWLMPersistenceMgr).getDBWalletPasswd(DBName);
  }

  public WLMInstanceContext getContext()
  {
    return m_WLMInstanceContext;
  }

  /**
   * The WLMMediatorTest operations drive one component task each directly.
   */
  public void collectDbMetrics()
  {
    m_DBWLMDBRuntime.runTask();
  }

  public void runRecommend()
  {
    m_DBWLMRulesEngine.runTask();
  }

  public void runAutoActions()
  {
    m_AutoActionsOper.runTask();
  }

  /**
   * Applies to every registered WLMSingleStep component, in registration order.
   */
  public void setFreeRunning()
  {
    for (WLMSingleStep wlmss : m_SingleSteppers)
    {
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
                  "Setting comp "+ wlmss.getClass().getName() +" to free running mode");
      wlmss.setFreeRunning();
    }
  }

  public void postAlertEvent(AlertEvent event)
  {
     m_eventHelper.post(event);
  }

}
