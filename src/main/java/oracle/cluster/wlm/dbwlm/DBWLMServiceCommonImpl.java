package oracle.cluster.wlm.dbwlm;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.Vector;

import javax.security.auth.Subject;
import javax.xml.bind.JAXBException;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.framework.WLMUncheckedClientErrorException;
import oracle.cluster.wlm.container.framework.WLMUncheckedIncorrectStateException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbruntime.PCMetrics;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.dbruntime.RsrcMetrics;
import oracle.cluster.wlm.dbruntime.SPMetrics;
import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;
import oracle.cluster.wlm.event.EventHelper;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.CachedAction;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.PerfObj;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.schemas.helpers.PolicySetHelper;
import oracle.wlm.schemas.helpers.StatusDoc;
import oracle.wlm.schemas.histdata.MetricsDataType;
import oracle.wlm.schemas.histdata.PCRefType;
import oracle.wlm.schemas.histdata.WLMHistData;
import oracle.wlm.schemas.metrics.PCMetricsType;
import oracle.wlm.schemas.metrics.PSMTrendType;
import oracle.wlm.schemas.metrics.PerfDetailType;
import oracle.wlm.schemas.metrics.SPMetricType;
import oracle.wlm.schemas.metrics.WLMMetrics;
import oracle.wlm.schemas.policyset.CRSClusterType;
import oracle.wlm.schemas.policyset.DBClassifierType;
import oracle.wlm.schemas.policyset.EntryPtSetType;
import oracle.wlm.schemas.policyset.GeneratedType;
import oracle.wlm.schemas.policyset.ObjectFactory;
import oracle.wlm.schemas.policyset.PerfClassType;
import oracle.wlm.schemas.policyset.PerfPolicyType;
import oracle.wlm.schemas.policyset.SPDirectiveType;
import oracle.wlm.schemas.policyset.SvrPoolType;
import oracle.wlm.schemas.policyset.SysStructureType;
import oracle.wlm.schemas.policyset.TierType;
import oracle.wlm.schemas.policyset.UpdatedType;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.policyset.WorkReqClassType;
import oracle.wlm.schemas.recommendations.WLMRecommendationsType;
import oracle.wlm.schemas.resallocationset.RescAllocSet;
import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.schemas.wlmcommon.AllocationType;
import oracle.wlm.schemas.wlmcommon.CGMappingType;
import oracle.wlm.schemas.wlmcommon.PerfObjectiveType;
import oracle.wlm.schemas.wlmcommon.RsrcMetricType;
import oracle.wlm.schemas.wlmcommon.SvrPoolSizeType;
import oracle.wlm.schemas.wlmcommon.SysMetricsType;
import oracle.wlm.util.RoundingHelper;
import oracle.wlm.util.WLMSchemaHelper;
import oracle.wlm.util.WLMValidationException;
import oracle.wlm.util.WLMValidator;

public class DBWLMServiceCommonImpl implements WLMServiceCommon
{
  // mediator rules engine instance
  private WLMMediator m_WLMMediator       = null;

  // reference to the logger
  private WLMLogger   m_logger            = null;

  // system ID where the rules engine runs
  private String      m_SystemID          = null;

  // Time zone information
  // regardless of the where the middle tier is deployed, all the timestamps
  // used in the Recommendation and What-If Analysis schema files should be
  // UTC time zones. This timezone object is used to set the time zone for
  // timestamps
  private TimeZone m_utc              = null;

  private TestHookDispatcher<TestHookLocation> m_testHookDispatcher = null;

  // Store information for all MBean classes that have exchanged API version
  // to indicate if any version info has been exchanged by any MBeans prior
  // to it.
  private static volatile Vector<Subject> s_MBeanExchangeVersion      = new Vector<Subject>();

  // Common instance that gates operations and handles exceptions
  private WLMCommonInstance               m_WLMCommonInstance ;

  // Has the API version been exchanged?
  private boolean                         m_versionExchanged          = false;

  // The version supported by this API implementation.
  private final int API_VERSION = 1;

  /**
   * typedef is not available for java so use a subclass to reduce writing (file readability)
   */
  private class InprogressAct
  {
      private String m_actID = null;
      /**
       * -1 marks that no action is in progress. fetchRecommendations and
       * checkIfActionInProgressOrClearAction test for exactly this value.
       */
      private long   m_actEndTime = -1;
      private ActionType m_progAct = null;

      void setActID(String actID) { m_actID = actID ;}
      void setEndTime(long timeLong) { m_actEndTime = timeLong ;}
      void setProgAct(ActionType progAct) { m_progAct = progAct ;}
      String getActID() { return m_actID ;}
      long getEndTime() { return m_actEndTime ;}
      ActionType getProgAct() { return m_progAct ;}
      void clearInprogAct()
      {
          m_actID = null;
          m_actEndTime = -1;
          m_progAct = null;
      }
      boolean isClear()
      {
          // The record counts as clear only when all three fields are reset, as clearInprogAct
          // does.
          return(m_actID == null && m_actEndTime == -1 && m_progAct == null);
      }
  }

  /**
   * The actual elements here are an InProgress Action. This is cleared when the time expires
   */
  private InprogressAct  m_inProgAct;

  /**
   * This enhance readability of the generate policy set code and maintenance
   */
  public enum policySetConst
  {
      PS_VERSION("1.0"),
      PS_NAME("PolicySet"),
      PP_NAME("DefaultPolicy"),
      PP_DESC("This is the Default Policy"),
      PO_MODE("AvgResp"),
      PO_RANK("Medium"),
      EPS_PNAME("SERVICE_NAME"),
      EPS_OPERATOR("INSET"),
      EPS_OPERATOR_DEFPC("NOTINSET"),
      EPS_DEFAULT_PCVAL("SYS$BACKGROUND"),
      /**
       * "Default_pc" is reserved for the catch-all class; genUniquePcName never assigns it to a
       * service.
       */
      EPS_DEFAULT_PCNAME("Default_pc");

      private String m_policySetConst;
      
      policySetConst(String constString)
      {
          m_policySetConst = constString;
      }
      public String value()
      {
          return this.m_policySetConst;
      }
  }

  /**
   * Hashmap with a LRU implementation to store up to VALID_ACTIONS_SIZE entries.
   * It maps the Action ID and the CachedAction object
   */
  private Map<String, CachedAction>       m_validActions = null;

  private static final int VALID_ACTIONS_SIZE = 20;

  /**
   * Make It So Lock
   */
  private Object m_makeItSoLock = new Object();

  /**
   * Create an instance of the API;
   * @param mediator  container for an instance of the rules engine
   * @param ctx       context in which the WLM container runs
   * @param wlmci     common instance that gates operations and handles exceptions
   */
  public DBWLMServiceCommonImpl( WLMMediator mediator, WLMInstanceContext ctx,
                                 WLMCommonInstance wlmci)
  {
    m_WLMMediator = mediator;
    m_logger      = ctx.getLogger();
    m_SystemID    = ctx.getSystemID();
    m_inProgAct   = new InprogressAct();
    m_utc         = TimeZone.getTimeZone( "UTC" );
    m_WLMCommonInstance = wlmci;
    m_testHookDispatcher = ctx.getTestHookDispatcher();

    // The map uses insertion order, so a repeated put of an existing action ID does not move it
    // forward. The eviction rule below removes the oldest inserted entry.
    m_validActions = new LinkedHashMap<String, CachedAction>()
    {
        //First in first out Policy
        protected boolean removeEldestEntry(Map.Entry <String,CachedAction> eldest)
        {
            // Once a 21st action is cached, the oldest one is dropped. A later makeItSo on that ID
            // then fails with Wlmf-3013 as if it had never been offered.
            return size() > VALID_ACTIONS_SIZE;
        }
    };
  }

  /**
   * {@inheritDoc}
   */
  public synchronized int exchangeAPIVersionInfo( int minVersion, int maxVersion )
                                                                   throws WLMException
  {
    int highestCommonVersion = 0;

    try
    {
      m_WLMCommonInstance.gateOperation( true );

      // check the parameters
      if (minVersion <= 0)
        throw new WLMUncheckedClientErrorException(
                                "Wlmf-3008",
                                new Object[]{"minVersion", minVersion});

      // A single-version range such as [2,2] is accepted; only an inverted range is rejected.
      if (maxVersion < minVersion)
        throw new WLMUncheckedClientErrorException(
                                "Wlmf-3008",
                                new Object[]{"maxVersion", maxVersion});

      // now compare the parameters with the versions supported by
      // this implementation
      // we check only the upper bounds
      // we expect only a static non-empty version range for the implementation
      // so we don't need a mutex here, because it won't happen that
      // API_MIN_VERSION > API_MAX_VERSION
      final int API_MIN_VERSION = 1;
      // Worked example: the implementation range is [1,1]. A client range of [1,3] overlaps it and
      // yields min(1,3) = 1, while [2,5] has no overlap and is rejected with Wlmf-3006.
      final int API_MAX_VERSION = API_VERSION;
      if (API_MIN_VERSION > API_MAX_VERSION)
      {
        // the implementation internal error - this must not happen
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016" );
      }

      // verify that one of the values [API_MIN_VERSION ; API_MAX_VERSION]
      // is also an element of  [minVersion ; maxVersion]

      if (API_MAX_VERSION < minVersion || API_MIN_VERSION > maxVersion)
      {
        // we don't have a match
        throw new WLMUncheckedClientErrorException(
                            "Wlmf-3006",
                            new Object[]{API_MIN_VERSION, API_MAX_VERSION});
      }

      // now determine which version is the max. common version
      highestCommonVersion = Math.min( API_MAX_VERSION, maxVersion );

      // store the info that we exchanged the API version info
      // for this MBean instance
      m_versionExchanged = true;
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }

    // If handleException returns instead of throwing, the caller gets 0 and the version flag stays
    // unset.
    return highestCommonVersion;
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void enable( String deploymentStr )
                                                         throws WLMException
  {
    try
    {
      m_WLMCommonInstance.gateOperation( true );
      verifyExchangeVersion();

      boolean enabled = m_WLMMediator.isEnabled();

      // The deployment string is validated before the already-enabled early return. An enable
      // request that names a different deployment than the running one is therefore rejected
      // rather than silently ignored.
      WLMDeployment deployment = validateDeploymentTypeForEnable(deploymentStr,enabled);

      if (enabled) return;

      /*
       * Ensure we have a policyset.
       */
      WLMPolicySet policyset = m_WLMMediator.getPolicySetObj();

      // Enabling requires a stored policy set, and its current policy must be one of that set's
      // policies.
      if (policyset == null)
      {
        //there is nothing stored for the container under the policyset key.
        throw new WLMUncheckedIncorrectStateException( "Wlmf-3007" );
      }

      //only check if the current policy found from database is in the policyset.
      //the caller of this method should have ensure the policyset has the name.
      if ( !PolicySetHelper.verifyPolicyInPolicySet( m_WLMMediator.getCurrentPolicy(), policyset ) )
          throw new WLMUncheckedClientErrorException(
                                       "Wlmf-3007");

      // The server pools must be set before start so that metrics collection covers the active
      // policy's pools.
      m_WLMMediator.setServerPools( m_WLMMediator.getPolicyInfo().getServerPoolValues() );
      m_WLMMediator.start( deployment );
      m_logger.log( WLMLogger.WLMLogLevel.FINE,
                    "WLMService successfully enabled WLM with deployment " + deployment);

      m_WLMCommonInstance.resetDisableException();
      // Actions cached before this enable are discarded, so makeItSo cannot run an action computed
      // under the previous state.
      m_validActions.clear();

      // We have completed enabling the service. Log this to the GOM
      GOMLoggingHelper.log(WLMLogger.WLMLogLevel.INFO,
              "Wlmg-1005",
              new Object[] {m_SystemID});

      //Event WLM reseted and enabled triggered
      m_WLMMediator.postAlertEvent(
              EventHelper.newStateEvent(EventHelper.WLMState.RESET)
              );
      // RESET is posted before ENABLED.
      m_WLMMediator.postAlertEvent(
              EventHelper.newStateEvent(EventHelper.WLMState.ENABLED)
              );      
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void disable() throws WLMException
  {
    try
    {
      m_WLMCommonInstance.gateOperation( true );
      verifyExchangeVersion();

      // Disabling an already disabled service neither logs nor posts an event.
      if (!m_WLMMediator.isEnabled())
      {
        //should not disable again
        return;
      }

      // Disable the WLM Service
      m_WLMCommonInstance.disableService();

      // log this to the GOM
      GOMLoggingHelper.log(WLMLogger.WLMLogLevel.INFO,
              "Wlmg-1006",
              new Object[] {m_SystemID});

      //Event user disabled is triggered()
      m_WLMMediator.postAlertEvent(
              EventHelper.newStateEvent(EventHelper.WLMState.USER_DISABLED)
              );
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized String fetchPolicySet( ) throws WLMException
  {
    String policySet = null;

    try
    {
      m_WLMCommonInstance.gateOperation( false );
      verifyExchangeVersion();

      policySet = getCachedPolicySetAsStr();
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }

    return(policySet);
  }

  public synchronized void enablePolicySet(String policySet,
          String policyName) throws WLMException
  {
    try
    {
      m_WLMCommonInstance.gateOperation( true );
      verifyExchangeVersion();

      // Both arguments must be non-empty, and the document must pass schema validation, before the
      // mediator is touched.
      validateStringParam(policySet,"policySet");
      validateStringParam(policyName,"policyName");
      if ( !verifyPolicyInPolicySetAndValidate(policyName,policySet) )
              throw new WLMUncheckedClientErrorException(
                                         "Wlmf-3008",
                                         new Object[]{"policyName",policyName});

      if ( m_logger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
          m_logger.log( WLMLogger.WLMLogLevel.FINEST,
                        "policy set param size: \n"+policySet.length() );

      //strip the formatting whitespace from the policy set
      String unformattedPolicySet =
          WLMSchemaHelper.toStringWithFormatOption(WLMSchemaHelper.WLMSchemaType.POLICYSET,
                                                   policySet, false);
      if ( m_logger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
          m_logger.log( WLMLogger.WLMLogLevel.FINEST,
                        "unformatted policy set size: \n"+unformattedPolicySet.length() );

      m_testHookDispatcher.invoke(TestHookLocation.DBWLMServiceAfterPSWhitespaceRemoved, this, policySet, unformattedPolicySet);
      
      if ( m_WLMMediator.isEnabled() )
      {
          WLMDeployment deploy = m_WLMMediator.getWLMDeployment();

          // The running engine is stopped before the new set is stored and restarted with the same
          // deployment, so it never runs against a half-replaced policy set.
          m_WLMMediator.stop();
          // The stored copy is the whitespace-stripped form, not the caller's formatted text.
          m_WLMMediator.storePolicySetAndPolicy(unformattedPolicySet, policyName);

          //we can start server pool metrics collection right after enablePolicySet and start
          m_WLMMediator.setServerPools( m_WLMMediator.getPolicyInfo().getServerPoolValues() );

          m_WLMMediator.start(deploy);
          m_logger.log( WLMLogger.WLMLogLevel.FINE,
                        "WLMService successfully restarted WLM with deployment " + deploy);
      }
      else
      {
          m_WLMMediator.storePolicySetAndPolicy(unformattedPolicySet, policyName);
      }

      m_WLMCommonInstance.resetDisableException();

      WLMPolicySet ps = m_WLMMediator.getPolicySetObj();
      m_logger.log( WLMLogger.WLMLogLevel.INFO, "New policyset from user:\n"
                    +WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.POLICYSET, ps));

      // We have completed updating the policyset. Log this to the GOM
      GOMLoggingHelper.log(WLMLogger.WLMLogLevel.INFO,
                           "Wlmg-1008",
                           new Object[] {policyName});      
    }
    catch ( Exception e )
    {
        m_WLMCommonInstance.handleException(e);
    }
  }

  public synchronized void activatePolicy(String policyName)
                                         throws WLMException
  {
    try
    {
      m_WLMCommonInstance.gateOperation( false );

      verifyExchangeVersion();

      validateStringParam(policyName,"policyName");

      // Without policy info there is no stored policy set to activate from.
      if ( m_WLMMediator.getPolicyInfo() == null )
          throw new WLMUncheckedClientErrorException(
                  "Wlmf-3007" );
      if ( !PolicySetHelper.verifyPolicyInPolicySet(
          policyName, m_WLMMediator.getPolicySetObj()) )
          throw new WLMUncheckedClientErrorException(
              "Wlmf-3008", new String[]{"policyName", policyName} );

      m_WLMMediator.setCurrentPolicy(policyName);

      //we can start server pool metrics collection right after activatePolicy
      if (m_WLMMediator.isEnabled())
      {
          // The pool list is refreshed only while enabled; enable and enablePolicySet set it when
          // the service starts.
          m_WLMMediator.setServerPools( m_WLMMediator.getPolicyInfo().getServerPoolValues() );
      }

      m_logger.log(WLMLogger.WLMLogLevel.FINE,
                   "Successfully activated the policy <" + policyName + ">");

      // The change is persisted after the in-memory policy switch.
      m_WLMMediator.updatePolicySetOrPolicy();
      GOMLoggingHelper.log(WLMLogger.WLMLogLevel.INFO,
                           "Wlmg-1009",
                           new Object[] {policyName});      
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);
    }
  }

  /**
  * Generates a default policy set from the current topology
  */
  public synchronized String generateDefaultPolicySet() throws WLMException
  {
    String  pstString = null;

    try
    {
      m_WLMCommonInstance.gateOperation( true );
      verifyExchangeVersion();

      // 1. Get the MBean Topology Snapshot which contains all Service Name
      // and Cluster Name information.
      TopologySnapshot topoSnap = m_WLMMediator.getTopologySnapshot();
      m_logger.log( WLMLogger.WLMLogLevel.FINEST, "Retrieved the Topology Map " +
                                                  "object: \n" + topoSnap.toString());

      Set<String> serviceSet = topoSnap.getAllServiceNames();
      // An empty service set only logs a warning. The generated set then contains just the
      // catch-all "Default_pc" class.
      if( serviceSet.isEmpty() )
      {
            m_logger.log( WLMLogger.WLMLogLevel.WARNING, "Service names list for " +
                                                        "this system <" + m_SystemID +
                                                        "> is empty in " +
                                                        "generateDefaultPolicySet.");
      }

      // 2. Construct WLM PolicySet element to hold WLM policy and schedule

      // get the user name and time as last used for generation
      String userid = System.getProperty("user.name");
      Calendar now  = Calendar.getInstance();

      String clusterName = topoSnap.getClusterName();
      m_logger.log(WLMLogger.WLMLogLevel.FINE,
              "Retrieved the cluster name <"+clusterName+"> from the service manager.");

      // Any failure while building or validating the document, including schema validation, is
      // reported as internal error Wlmf-3016.
      try
      {
        // create a new top-level element for creating DOM for PolicySet
        ObjectFactory objFactory = new ObjectFactory();
        WLMPolicySet pst  = objFactory.createWLMPolicySet();
        // set minimum set of attributes
        pst.setVersion( policySetConst.PS_VERSION.value() );
        pst.setName( policySetConst.PS_NAME.value() );

        GeneratedType gt  = objFactory.createGeneratedType();
        gt.setTimeStamp( now );
        gt.setByUser( userid );
        pst.setGeneratedType( gt );

        UpdatedType ut    = objFactory.createUpdatedType();
        // Generated and updated stamps share the same Calendar instance, in the default time zone
        // rather than UTC.
        ut.setTimeStamp( now );
        ut.setByUser( userid );
        pst.setUpdatedType( ut );

        // create a PerfPolicy and initialize its mandadtory fields
        List<PerfPolicyType>  perfPolicyList = pst.getPerfPolicy();
        List<PerfClassType>   perfClassList = pst.getPerfClass();

        // create a generic list for sysStructure

        SysStructureType sst = objFactory.createSysStructureType();
        sst.setName(clusterName);

        // create a list for holding all different cluster name, The assumption
        // is the same cluster name across the different service instances in
        // the Topology Snapshot
        CRSClusterType cct = objFactory.createCRSClusterType();
        cct.setName(clusterName);
        // create a list to hold multiple Svrpools.
        List<SvrPoolType> svrPoolList = cct.getSvrPool();

        // create a generic DBTier
        List<TierType>  tierList = pst.getDBTier();
        TierType        dbTier = objFactory.createTierType();
        dbTier.setName(clusterName);

        // Get all server pool names
        Set<ServerPoolFound> serverPoolFoundSet = topoSnap.getServerPoolInfo();

        // declare a list of SPDirective.
        List<SPDirectiveType> spDirList = dbTier.getSPDirective();

        for( ServerPoolFound spFound : serverPoolFoundSet )
        {
            String spName = spFound.getSpName();
            SvrPoolType spt = objFactory.createSvrPoolType();
            spt.setName(spName);
            svrPoolList.add(spt);
            // create a new SPDirective
            SPDirectiveType spdt = objFactory.createSPDirectiveType();
            spdt.setSpRef(spName);
            // Make the importance attribute of Free Server Pool to be
            // 1000; the others keep their found importance.
            if ( spName.equals( "Free" ))
                spdt.setImportance(BigInteger.valueOf(1000));
            else
                spdt.setImportance(BigInteger.valueOf(spFound.getImportance()));
            spdt.setMaxSize(BigInteger.valueOf(spFound.getMaxSize()));
            spdt.setMinSize(BigInteger.valueOf(spFound.getMinSize()));
            spDirList.add(spdt);
        }
        // Add to the dbtier object
        tierList.add(dbTier);

        PerfPolicyType ppt = objFactory.createPerfPolicyType();
        ppt.setName( policySetConst.PP_NAME.value() );
        ppt.setDescription( policySetConst.PP_DESC.value() );
        perfPolicyList.add( ppt );

        //LinkedHashMap to keep the ordering
        LinkedHashMap<String,String> pcToServiceMap = genPcToServiceMap(serviceSet);

        // The position counter becomes the classifier order in populateWRCElemForPolicySet.
        int i=0;
        for ( String elem : pcToServiceMap.keySet() )
        {
            PerfObjectiveType pot = populatePerfObjElemForPolicySet(elem);
            List<PerfObjectiveType> perfObjectiveList = ppt.getPerfObjective();
            perfObjectiveList.add( pot );

            PerfClassType pct = objFactory.createPerfClassType();
            pct.setName(elem);
            // create a generic work request class and add to the perfinfo object
            List<WorkReqClassType> workReqList = pct.getWorkReqClass();
            perfClassList.add( pct );

            WorkReqClassType wrc = populateWRCElemForPolicySet(elem, pcToServiceMap.get(elem), i, objFactory);
            workReqList.add(wrc);

            i++;
        }  //end of serviceNames

        List<CRSClusterType> crsClusterList = sst.getCRSCluster();
        crsClusterList.add(cct);

        // now add everything to the new policy set object.
        pst.setSysStructure(sst);

        m_logger.log( WLMLogger.WLMLogLevel.FINER, "generateDefaultPolicySet(): " +
                                                    " before validation," +
                                                    "doc is \n" +
                                                    WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.POLICYSET,
                                                                                pst ) );
        // Validate the policy set doc against policy set schema
        WLMValidator.validate( WLMSchemaHelper.getXMLNode(WLMSchemaHelper.WLMSchemaType.POLICYSET, pst),
                                WLMSchemaHelper.WLMSchemaLocation.POLICYSET_KEY.value(),
                                WLMSchemaHelper.WLMSchemaType.POLICYSET,
                                m_logger );

        // Turn the policy set object into a XML doc
        pstString = WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.POLICYSET, pst );
      }
      catch (JAXBException jbe)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jbe );
      }
      catch(Exception e)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", e );
      }
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }

    return(pstString);
  }

  public synchronized void enablePCMetricsCollection( String[] pcNames )
                                                      throws WLMException
  {
    try
    {
      // Placeholder: only gates the operation.
      m_WLMCommonInstance.gateOperation( false );
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }
  }

  /**
  * Fetch the resource allocation dtb
  */
  public synchronized String fetchResourceAllocationSettings() throws WLMException
  {
    String rsrcAllocStr = null;

    try
    {
      m_WLMCommonInstance.gateOperation( false );

      // 1. Check the m_versionExchanged, if not, throw an exception.
      verifyExchangeVersion();

      checkEnabled();

      RescAllocSet    wlmSrc = null;
      ResourceSettings srcPlan =  null;
      try
      {

        // 2. fill up the RescAllocSet dtb using the JAXB interface
        oracle.wlm.schemas.resallocationset.ObjectFactory objFactory =
          new oracle.wlm.schemas.resallocationset.ObjectFactory();

        oracle.wlm.schemas.wlmcommon.ObjectFactory commonFactory =
          new oracle.wlm.schemas.wlmcommon.ObjectFactory();

        // get the doc node
        wlmSrc = objFactory.createRescAllocSet();
        // get the timestamp for now
        Calendar time = Calendar.getInstance();
        time.setTimeZone( m_utc );

        wlmSrc.setTimeStamp(time);

        // Optimization may be needed on this call or the initial member declaration
        List<SvrPoolSizeType> svrPoolList = wlmSrc.getSvrPoolSize();
        TopologySnapshot topoSnap = m_WLMMediator.getTopologySnapshot();
        Set<String> commonSPs = getCommonSPNames(topoSnap);
        for( String spName : commonSPs )
        {
            // Every name in commonSPs comes from the snapshot's own pool names, so a pool entry is
            // expected for each.
            ServerPoolFound spFound = topoSnap.getSPFoundForSPName(spName);
            SvrPoolSizeType     svrPool = commonFactory.createSvrPoolSizeType();
            svrPool.setAppliesTo(spName);

            // Say that the limits is same as min/max setting
            svrPool.setMinLimit(new BigInteger(new Integer(spFound.getMinSize()).toString()));
            svrPool.setMaxLimit(new BigInteger(new Integer(spFound.getMaxSize()).toString()));

            AllocationType allocationType =  commonFactory.createAllocationType();
            allocationType.setMinSetting(new Double(Integer.toString(spFound.getMinSize())));
            allocationType.setMaxSetting(new Double(Integer.toString(spFound.getMaxSize())));
            allocationType.setSetting(new Double(Integer.toString(spFound.getCurrSize())));
            svrPool.setAllocation( allocationType );
            svrPoolList.add( svrPool );
        }

        /*
         * Only return the min / max values calculated by the algorithm
         * Assume single group for now.
         */

        List<CGMappingType> cgList = wlmSrc.getCGMapping();
        srcPlan = m_WLMMediator.getCurrentResourcePlan();
        CGMappingType      cg  = commonFactory.createCGMappingType();
        // limit[0] is written as the minimum and limit[1] as the maximum.
        int limit[] = m_WLMMediator.getMinMaxCG();

        cg.setMinLimit(BigInteger.valueOf(limit[0]));
        cg.setMaxLimit(BigInteger.valueOf(limit[1]));
        List<AllocationType> allocList  = cg.getAllocation();
        Set<Map.Entry<Object, Object>> set = srcPlan.entrySet();
        // With an empty resource plan no CGMapping element is added to the document.
        for (Iterator i = set.iterator(); i.hasNext();)
        {
            AllocationType allocCG = commonFactory.createAllocationType();
            Map.Entry pcCG = (Map.Entry)i.next();
            // Plan values are strings parsed as doubles. A value that cannot be parsed throws
            // NumberFormatException, which is not one of the caught types and reaches
            // handleException directly.
            allocCG.setSetting( new Double((String)pcCG.getValue()) );
            allocCG.setName( (String)pcCG.getKey() );
            allocList.add(allocCG);
        }
        if (!allocList.isEmpty())
        {
            cgList.add(cg);
        }

        m_logger.log( WLMLogger.WLMLogLevel.FINE,
                      "fetchResourceAllocationSettings(): " +
                      " before validation," +
                      " doc is \n" +
                      WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.RESALLOCATION_SET,
                                                  wlmSrc ) );

        // Validate the result document against resource allocation set schema
        WLMValidator.validate( WLMSchemaHelper.getXMLNode(WLMSchemaHelper.WLMSchemaType.RESALLOCATION_SET,
                                                          wlmSrc),
                                WLMSchemaHelper.WLMSchemaLocation.RESALLOCATION_SET.value(),
                                WLMSchemaHelper.WLMSchemaType.RESALLOCATION_SET,
                                m_logger );
        // Turn the doc into string
        rsrcAllocStr = WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.RESALLOCATION_SET, wlmSrc );

      }
      catch (JAXBException jaxbe)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jaxbe );
      }
      catch (WLMValidationException ve)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", ve );
      }
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);  // if e is not my exception, then service stops
    }

    return(rsrcAllocStr);
  }

  public synchronized String fetchRecommendations() throws WLMException
  {
    String recString = null;

    try
    {
      m_WLMCommonInstance.gateOperation( false );
      
      verifyExchangeVersion();

      checkEnabled();

      // Verify if we have an action in progress
      try
      {
        long start = new Date().getTime();
        long inProgEnd = m_inProgAct.getEndTime();

        if ( inProgEnd != -1  )
        {
          // While the current time is before the recorded end time, only the in-progress action is
          // returned. No new analysis runs and no new actions are cached, so nothing new can be
          // offered until the action completes.
          if( start < inProgEnd )
          {
              // Return the action in progress.
              oracle.wlm.schemas.recommendations.ObjectFactory objFactory =
              new oracle.wlm.schemas.recommendations.ObjectFactory();

              WLMRecommendationsType recom = objFactory.createWLMRecommendations();

              // get the timestamp for now
              Calendar time = Calendar.getInstance();
              time.setTimeZone( m_utc );

              recom.setTimeStamp(time);
              recom.setResource("oracle.wlm.rules.WLMMessages");

              recom.setInProgAction( m_inProgAct.getProgAct() );

              m_logger.log( WLMLogger.WLMLogLevel.FINEST,
                        "fetchRecommendations(): " +
                        " before validation," +
                        " doc is \n" +
                        WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS,
                                                    recom ) );

              // Validate the result document against recommendations schema
              WLMValidator.validate( WLMSchemaHelper.getXMLNode(WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS, recom),
                                  WLMSchemaHelper.WLMSchemaLocation.RECOMMENDATIONS.value(),
                                  WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS,
                                  m_logger );
              // Turn the doc into string
              return( WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS, recom ) );
          }
          else  // Timer expired
          {
            //Clear the action that is in progress.
            m_inProgAct.clearInprogAct();
          }
        }
        // This is reached when no action is recorded or the recorded one has expired and was
        // cleared just above.
        Analysis a = m_WLMMediator.getAnalysisAndCacheTime();
        recString = a.genRecommendation();
        // New actions are added to the bounded cache so that makeItSo can find them by ID. Earlier
        // entries stay valid until evicted or until enable clears the cache.
        m_validActions.putAll( a.getCurrValidAction() );
      }
      catch (JAXBException jbe)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jbe );
      }
      catch (WLMValidationException wlmve)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", wlmve );
      }
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);
    }
    return(recString);
  }

  public synchronized String performWhatIf( String resourceAllocationSettings )
                                                       throws WLMException
  {
    WhatIfOutAnalysis whatIfOut = null;
    WhatIfInput whatifObj = null;
    String whatIfString = null;

    try
    {
      m_WLMCommonInstance.gateOperation( false );
      verifyExchangeVersion();
      checkEnabled();

      try
      {
        // This parses and logs the raw input before schema validation. Input that cannot be parsed
        // therefore fails here with Wlmf-3016 rather than the client error below.
        performWhatIfPrintDebug(resourceAllocationSettings);

        // First need to validate the incoming resource allocation param
        WLMValidator.validate(resourceAllocationSettings,
                              WLMSchemaHelper.WLMSchemaLocation.WHATIF_INPUT.value(),
                              WLMSchemaHelper.WLMSchemaType.WHATIF_INPUT,
                              m_logger);

        // now that it is validated, turn it into xml dtb
        whatifObj = (WhatIfInput)WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.WHATIF_INPUT,
                                                 resourceAllocationSettings);
      }
      catch (JAXBException jaxbe)
      {
        throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jaxbe );
      }
      catch (WLMValidationException wlmve)
      {
        // throw an invalid input exception
        throw new WLMUncheckedClientErrorException( "Wlmf-3008",
                                      new Object[]{"resourceAllocationSettings", resourceAllocationSettings},
                                      wlmve );
      }

      whatIfOut = m_WLMMediator.getWhatIfAnalysis(whatifObj);
      whatIfString = whatIfOut.genWhatIfOutput();
      // What-if actions share the same cache as recommendations, so they can also be executed
      // through makeItSo.
      m_validActions.putAll( whatIfOut.getCurrValidAction() );
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);
    }

    return(whatIfString);
  }

  /**
  * {@inheritDoc}
  */
  public synchronized void makeItSo( String actionID ) throws WLMException
  {
      try
      {
          m_WLMCommonInstance.gateOperation( false ); //reader and others are ok to be exe at the same time

          verifyExchangeVersion();
        
          checkEnabled();

          validateStringParam(actionID,"actionID");
          
          // A missing entry means the ID was never offered, or has been pushed out by newer
          // actions, or was dropped when enable cleared the cache.
          CachedAction action = m_validActions.get(actionID);
          
          if (action == null)
          {
              throw new WLMUncheckedIncorrectStateException
                      ("Wlmf-3013", new Object[]{actionID});
          }
          
          // The check avoids building the message text when INFO logging is off.
          if ( GOMLoggingHelper.isLoggable( WLMLogger.WLMLogLevel.INFO ) )
          {
              MsgPart mp = action.getProposedConfig().getActionInProgress();
              GOMLoggingHelper.log(WLMLogger.WLMLogLevel.INFO,
                                   "Wlmg-1007",
                                   new Object[] {actionID, mp.toString()});      
          }
          
          makeItSo( action, actionID );
      }
      catch( Exception e )
      {
          m_WLMCommonInstance.handleException(e);
      }
  }
  
  /**
   * Method that executes the action passed that user wants the container to make happen
   * @param action  CachedAction object that has all the information to make it happen
   * @param actionID  Id associated with the action object
   */
  public void makeItSo( CachedAction action, String actionID )
  {
      // This method, *by its very nature*, is unsuitable for reentrant execution
      // Whoever is executing the method must own the m_makeItSoLock lock in order to execute
      // the code in this method.
      synchronized (m_makeItSoLock)
      {
          // A null action is reported as an internal error rather than a client error.
          if( action == null )
          {
              // Do not use the passed in action, throw an exception with an object array param
              throw new WLMUncheckedInternalErrorException
                      ( "Wlmf-3016", new Object[0] );
          }
          // An action still in progress blocks any new one, even if the new action is valid. An
          // expired record is cleared here, which setInProgressAction relies on.
          checkIfActionInProgressOrClearAction();
          // The cached action may have been computed against an older topology, so it is checked
          // again against the mediator before anything is changed.
          if ( !action.verifyActionStillValid(m_WLMMediator) )
          {
              /*
               * The data above may be old.  Therefore we cannot execute actionID no longer valid.
               */
              throw new WLMUncheckedIncorrectStateException
                      ("Wlmf-3020");
          }
          
          /*
           * Call WLM mediator to commit changes to cluster.
           */
          action.makeItSo( m_WLMMediator );
          
          // The in-progress record is written only after action.makeItSo returns. If execution
          // throws, no in-progress record is left behind.
          setInProgressAction(actionID, action);
      }
  }
  
  public synchronized String fetchStatus() throws WLMException
  {
      StatusDoc statusDoc = null;
      try
      {
          m_WLMCommonInstance.gateOperation( true );

          verifyExchangeVersion();
          ServerPoolStatus sps;
          TopologySnapshot topoSnap = m_WLMMediator.getTopologySnapshot();

          // When disabled, the status is built from the topology instead. A pool counts as managed
          // only if it is also named by the current policy.
          if ( m_WLMMediator.isEnabled() )
          {
              /*
               * This mediator method returns all the serverPoolFound objects
               * It is possible that not all the Pool managed by the current policy is being measured
               */
              sps = m_WLMMediator.getServerPoolStatus();
          }
          else
          {
              sps = new ServerPoolStatus();
              Set<ServerPoolFound> systemPools = new HashSet<ServerPoolFound>();
              Set<ServerPoolFound> knownSPs    = topoSnap.getServerPoolInfo();
              /*
               * The policy may not be supported
               */

              Set<String> commonSPs = getCommonSPNames(topoSnap);
              for ( ServerPoolFound spFound : knownSPs )
              {
                  // Every pool is marked complete because the topology snapshot is taken as final.
                  spFound.setManaged( commonSPs.contains( spFound.getSpName() ) );
                  spFound.setComplete(true);
                  systemPools.add( spFound );
              }
              sps.setSystemPools( systemPools );
              sps.setComplete(true);
          }
          statusDoc = new StatusDoc( topoSnap.getClusterName(),
                                     m_WLMMediator.isEnabled(),
                                     m_WLMMediator.getWLMDeployment().name(),
                                     1,
                                     1,
                                     m_WLMMediator.getPolicyInfo() == null ? null :
                                     m_WLMMediator.getPolicyInfo().getPolicyName(),
                                     m_WLMMediator.getEnabledPCNames(),
                                     m_WLMMediator.getUpSince(),
                                     sps,
                                     m_logger);

      }
      catch( Exception e )
      {
          m_WLMCommonInstance.handleException( e );
      }
      return( statusDoc.toString() );
  }

  public synchronized String[] getEnabledPCNames() throws WLMException
  {
    String[] enabledPCNames = null;

    try
    {
      m_WLMCommonInstance.gateOperation( false );

      // check version has been negotiated first
      verifyExchangeVersion();

      enabledPCNames = m_WLMMediator.getEnabledPCNames();
      // A null result is only logged and returned to the caller as null.
      if (enabledPCNames == null)
      {
           m_logger.log ( WLMLogger.WLMLogLevel.SEVERE,
                         "WLMService does not have any enabled PC names");
      }
    }
    catch (Exception ex)
    {
      m_WLMCommonInstance.handleException(ex);
    }

    return( enabledPCNames );
  }

  public synchronized String fetchHistoricalData( long startInterval,
                                                 long stopInterval,
                                                 int  intervalStep )
                                                         throws WLMException
  {
      String histDataString = null;

      try
      {
          m_WLMCommonInstance.gateOperation( false );

          verifyExchangeVersion();
          checkEnabled();

          // The range must be strictly increasing, so equal start and stop values are rejected as
          // well.
          if ( startInterval >= stopInterval )
          {
              throw new WLMUncheckedClientErrorException(
                                        "Wlmf-3008",
                                        new Object[]{"startInterval", startInterval});
          }

          // The interval decides both the trimming of the query bounds below and the per-record
          // handling inside the loop. Only the values 5 and 60 are tested.
          int interval = WLMServiceCommon.WLMMetricInterval.getInterval( intervalStep );
          long timeRecord = 0;
          // A per-pool reference is keyed by a one-entry map from class name to pool name. Each
          // (class, pool) pair therefore produces one PCKey element across all records, and later
          // records reuse its key.
          Map<Map<String,String>,String> spKeyMap = new HashMap<Map<String,String>,String>();
          Set<String> sysKeySet = new HashSet<String>();
          Calendar startCal = Calendar.getInstance();
          startCal.setTime( new Date(startInterval) );
          Calendar stopCal = Calendar.getInstance();
          stopCal.setTime( new Date(stopInterval) );
          if ( interval == WLMMetricInterval.SIXTYSECS.value() )
          {
              startCal.set(Calendar.SECOND, 0);
              startCal.set(Calendar.MILLISECOND, 0);

              stopCal.set(Calendar.SECOND, 0);
              stopCal.set(Calendar.MILLISECOND, 0);
          }
          try
          {
              oracle.wlm.schemas.histdata.ObjectFactory objFactory = new oracle.wlm.schemas.histdata.ObjectFactory();
              WLMHistData wlmHistData = objFactory.createWLMHistData();

              // get the historical data
              for (WLMInternalMetrics wlmMetrics :
                   m_WLMMediator.getMetrics( startCal.getTime(),
                                             stopCal.getTime() ) )
              {

                  // timestamp of the end of this metrics interval
                  Calendar time = Calendar.getInstance();
                  time.setTimeZone( m_utc );
                  time.setTime( wlmMetrics.getEndTimestamp() );

                  // With the 5-second interval every metrics record is kept. Only the end time of
                  // the first record becomes the document start time; timeRecord is used here only
                  // as a first-record flag.
                  if ( interval == WLMMetricInterval.FIVESEC.value() )
                  {
                      if (timeRecord == 0)
                      {
                          timeRecord = 1;
                          wlmHistData.setStartTime(time);
                      }
                  }
                  else
                  {
                      // This branch rounds an end timestamp up to the next whole minute in UTC.
                      // For example, 12:00:30.500 plus 60000 ms is 12:01:30.500, and zeroing
                      // seconds and milliseconds gives 12:01:00. A timestamp already on a minute
                      // boundary is kept as is.
                      if ( ( time.getTime().getTime()%60000 ) != 0 )
                      {
                          time.setTimeInMillis(time.getTime().getTime() + 60000);
                          time.set(Calendar.SECOND,0);
                          time.set(Calendar.MILLISECOND,0);
                      }
                      long timeCnt = time.getTime().getTime();
                      if ( timeRecord == 0 )
                      {
                          wlmHistData.setStartTime(time);
                      }
                      else
                      {
                          // After rounding, a record whose minute is not later than the previous
                          // one is dropped. This keeps at most one record per minute.
                          if ( timeCnt <= timeRecord )
                              continue;
                      }
                      timeRecord = timeCnt;
                  }

                  List<PCRefType> pcrefList = wlmHistData.getPCKey();
                  List<MetricsDataType> mdList = wlmHistData.getMD();
                  for ( PCMetrics pc : wlmMetrics.getPCMetrics() )
                  {
                      // The system-wide reference for a class uses the bare class name as its key.
                      // sysKeySet makes sure each such key is emitted only once for the whole
                      // document.
                      String pcName = pc.getPCName();
                      // This is the successful request rate summed over all pools of the class.
                      // Each pool's share of it weights that pool's resource and active-time
                      // figures.
                      double spAllReqSucc = pc.getAllSpReqRateSucc();

                      /*
                       * First handle the system per PC metrics
                       */

                      String sysPCRefKey = pcName;
                      //System per pc elements
                      if ( !sysKeySet.contains( sysPCRefKey ) )
                      {
                          sysKeySet.add( sysPCRefKey );
                          PCRefType sysPCRefType = objFactory.createPCRefType();
                          sysPCRefType.setKey(sysPCRefKey);
                          sysPCRefType.setPCN(pcName);
                          sysPCRefType.setEdge(true);
                          pcrefList.add(sysPCRefType);
                      }

                      // Add system metrics elements of the cluster/system
                      MetricsDataType perPcMd = objFactory.createMetricsDataType();
                      perPcMd.setTS(time);
                      perPcMd.setKeyRef(sysPCRefKey);
                      perPcMd.setSM(populatePerPcSysMetricsElem(pc));
                      mdList.add(perPcMd);

                      for ( SPMetrics spMetrics : pc.getAllSpMetrics() )
                      {
                          String spName = spMetrics.getSPName();
                          Map<String,String> pcTosvr = new HashMap<String,String>();
                          pcTosvr.put(pcName,spName);
                          String key;


                          // Setup the hierarchical dtb refs
                          if ( spKeyMap.containsKey( pcTosvr ) )
                              key = spKeyMap.get(pcTosvr);
                          else
                          {
                              // Per-pool keys take the form "#" + class + "#" + pool, for example
                              // "#sales_pc#Gold". They cannot clash with the bare class-name keys,
                              // which have no leading "#".
                              key = "#"+pcName+"#"+spName;
                              spKeyMap.put(pcTosvr,key);
                              PCRefType perSpPcRefType = objFactory.createPCRefType();
                              perSpPcRefType.setKey(key);
                              perSpPcRefType.setSPT("DB");

                              perSpPcRefType.setSPN(spName);
                              perSpPcRefType.setPCN(pcName);

                              perSpPcRefType.setEdge(true);
                              pcrefList.add(perSpPcRefType);
                          }

                          // Setup the sys metrics elements
                          MetricsDataType perSpMd = objFactory.createMetricsDataType();
                          perSpMd.setTS(time);
                          perSpMd.setKeyRef(key);

                          // Pools with no successful requests in a record get no metrics entry at
                          // all. The per-class entry above is still always added.
                          if ( spMetrics.getReqRateSuccess() == 0 )
                          {
                              //means no value
                          }
                          else
                          {
                              perSpMd.setSM(populatePerSpSysMetricsElem( spMetrics, spAllReqSucc ));
                              populateRsrcMetricList( perSpMd.getRM(), spMetrics, spAllReqSucc );

                              mdList.add(perSpMd);
                          }
                      }
                  }
              }

              m_logger.log( WLMLogger.WLMLogLevel.FINEST, "fetchHistoricalData(): " +
                            " before validation," +
                            " doc is \n" +
                            WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.HISTDATA,
                                                      wlmHistData ) );

              // Validate the wlmHistData doc against wlmHistData schema
              WLMValidator.validate( WLMSchemaHelper.getXMLNode(WLMSchemaHelper.WLMSchemaType.HISTDATA,
                                                                wlmHistData),
                                     WLMSchemaHelper.WLMSchemaLocation.HISTDATA_KEY.value(),
                                     WLMSchemaHelper.WLMSchemaType.HISTDATA,
                                     m_logger
                                    );
              // Turn the doc into string
              histDataString =
                  WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.HISTDATA,
                                            wlmHistData
                                          );
          }
          catch (JAXBException jaxbe)
          {
              throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jaxbe );
          }
          catch (WLMValidationException ve)
          {
              throw new WLMUncheckedInternalErrorException( "Wlmf-3016", ve );
          }
      }
      catch (Exception e)
      {
          m_WLMCommonInstance.handleException(e);
      }
      return( histDataString );
  }

  public synchronized String fetchMetrics() throws WLMException
  {
    String metricsString = null;

    try
    {
        m_WLMCommonInstance.gateOperation( false );
        verifyExchangeVersion();
        checkEnabled();

      /*
       * STEP 1. Call the Rules Engine Mediator to get the metrics
       *         object for the current WLMcontainer interval.
       */
      try
      {
          WLMInternalMetrics metrics = m_WLMMediator.getCurrentMetrics();
          // populate the corresponding xml dtb
          oracle.wlm.schemas.metrics.ObjectFactory objFactory =
                                                       new oracle.wlm.schemas.metrics.ObjectFactory();

          WLMMetrics wlmMetrics  = objFactory.createWLMMetrics();

          Calendar start = Calendar.getInstance();
          start.setTimeZone( m_utc );
          start.setTime( metrics.getStartTimestamp() );

          Calendar end = Calendar.getInstance();
          end.setTimeZone( m_utc );
          end.setTime( metrics.getEndTimestamp() );

          wlmMetrics.setInvlStart(start);
          wlmMetrics.setInvlStop(end);
          // This relies on checkEnabled above, with policy info present whenever the service is
          // enabled.
          wlmMetrics.setCurPolicy(m_WLMMediator.getPolicyInfo().getPolicyName());
          List<PCMetricsType> pcList  = wlmMetrics.getPCMetrics();

          for ( PCMetrics pcm : metrics.getPCMetrics() )
          {

              PCMetricsType pcMetricsElem = objFactory.createPCMetricsType();

              String pcName = pcm.getPCName();
              pcMetricsElem.setName(pcName);
              m_logger.log(WLMLogger.WLMLogLevel.FINE, "fetchMetrics():  pcName is " +
                                                       pcName);

              // populate the per PC element
              PSMTrendType psmTrend = objFactory.createPSMTrendType();

              // populate psmTrendValues[] and psmTrendPeriod
              psmTrend.setPSMValues(pcm.getPSMValues());
              psmTrend.setPSMPeriod(BigInteger.valueOf(pcm.getPSMPeriod()));
              pcMetricsElem.setPSMTrend(psmTrend);

              // This call is not expected to return null because we are looping
              // through the end result not input params
              pcMetricsElem.setPerfObjective(populatePerfObjElem( m_WLMMediator.getPolicyInfo().getPerfObjectives().get(pcName) ) );

              // populate the PerfDetail
              PerfDetailType perfDetail = objFactory.createPerfDetailType();
              perfDetail.setName(pcName);
              // populate the PC-level systems metrics
              perfDetail.setSM( populatePerPcSysMetricsElem( pcm ));

              // Get the All Server Pool Share Weight
              double spAllReqSucc = pcm.getAllSpReqRateSucc();

              List<SPMetricType> spMetricTypeList = perfDetail.getSPMetric();
              for ( SPMetrics spMetrics : pcm.getAllSpMetrics() )
              {
                  String spName = spMetrics.getSPName();

                  // Pools without successful requests are omitted, which also keeps their zero
                  // weight out of the output.
                  if ( spMetrics.getReqRateSuccess() == 0 )
                    continue;

                  SPMetricType spMetric = objFactory.createSPMetricType();
                  spMetric.setName( spName );

                  spMetric.setSM( populatePerSpSysMetricsElem( spMetrics, spAllReqSucc ) );
                  spMetric.setEdge( true );
                  populateRsrcMetricList( spMetric.getRM(), spMetrics, spAllReqSucc );

                  spMetricTypeList.add(spMetric);
              }
              pcMetricsElem.setPerfDetail(perfDetail);
              pcList.add(pcMetricsElem);
          }

          m_logger.log(WLMLogger.WLMLogLevel.INFO,
                       "fetchMetrics():  doc is \n" +
                       WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.METRICS, wlmMetrics));

          // Validate the metrics doc against Metrics schema
          WLMValidator.validate( WLMSchemaHelper.getXMLNode( WLMSchemaHelper.WLMSchemaType.METRICS, wlmMetrics ),
                                 WLMSchemaHelper.WLMSchemaLocation.METRICS.value(),
                                 WLMSchemaHelper.WLMSchemaType.METRICS,
                                 m_logger );

          // Turn the doc into string
          metricsString = WLMSchemaHelper.toString( WLMSchemaHelper.WLMSchemaType.METRICS, wlmMetrics );
      }
      catch (JAXBException jaxbe)
      {
          throw new WLMUncheckedInternalErrorException( "Wlmf-3016", jaxbe );
      }
      catch (WLMValidationException ve)
      {
          throw new WLMUncheckedInternalErrorException( "Wlmf-3016", ve );
      }
    }
    catch (Exception e)
    {
      m_WLMCommonInstance.handleException(e);
    }

    return(metricsString);
  }

  /**
  * Internal methods
  **/

  /**
  * verifyExchangeVersion: check if SW version is exchanged
  **/
  private void verifyExchangeVersion()
  {
      // The flag is set per instance, only by a successful exchangeAPIVersionInfo, and never reset
      // here.
      if ( !m_versionExchanged )
          throw new WLMUncheckedClientErrorException( "Wlmf-3004" );
  }

  private void checkEnabled()
  {
      if ( !m_WLMMediator.isEnabled() )
          throw new WLMUncheckedIncorrectStateException(
                  "Wlmf-3011" );
  }

  /**
   * An invalid document is a client error that carries the whole text. A valid set that lacks the
   * policy returns false, and the caller maps that to Wlmf-3008.
   */
  private boolean verifyPolicyInPolicySetAndValidate( String currPolicy,
                                                      String policyset )
  {
        try
        {
            WLMValidator.validate(policyset, WLMSchemaHelper.WLMSchemaLocation.POLICYSET_KEY.value(),
                                               WLMSchemaHelper.WLMSchemaType.POLICYSET,
                                               m_logger);
            WLMPolicySet policySetObj =
                    (WLMPolicySet)WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.POLICYSET, policyset);
            // What the engine (PolicyInfo) refuses in any policy of the set is refused here, before
            // the store.
            for (PerfPolicyType policy : policySetObj.getPerfPolicy())
                new PolicyInfo(0, policy.getName(), policySetObj);
            return (PolicySetHelper.verifyPolicyInPolicySet( currPolicy, policySetObj ) );
        }
        catch (WLMValidationException wlmve)
        {
            throw new WLMUncheckedClientErrorException( "Wlmf-3008",
                                          new String[]{"policyset",policyset} );
        }
        catch(JAXBException jbe)
        {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", jbe);
        }
  }

  /**
   * A missing policy set is an incorrect-state error (Wlmf-3007); a serialization failure is
   * internal (Wlmf-3016).
   */
  private String getCachedPolicySetAsStr()
  {
      String policySetStr = null;
      WLMPolicySet policySetObj = null;
      try
      {
          policySetObj = m_WLMMediator.getPolicySetObj();
          /*
           * Ensure we have a policyset.
           */
          if ( policySetObj == null )
          {
              //there is nothing stored for the container under the policyset key.
              throw new WLMUncheckedIncorrectStateException(
                      "Wlmf-3007" );
          }

          // turn it into a string and return it
          policySetStr =
              WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.POLICYSET, policySetObj);

          // log how big it is
          m_logger.log(WLMLogger.WLMLogLevel.FINEST,
                      "Retrieved the policy set, length " + policySetStr.length() +
                      "bytes, for this system <" + m_SystemID + ">.");
      }
      catch (JAXBException jbe)
      {
          // throw an internal exception
          throw new WLMUncheckedInternalErrorException("Wlmf-3016",
                                                      jbe);
      }

      return policySetStr;
  }

  /*
   * Helper methods to populate certain XMLElement objects such as
   * <PerfObjective and <SysMetrics>
   */
  private void populateRsrcMetricList(List<RsrcMetricType> spRsrcList, SPMetrics spMetrics,
                                      double spAllReqSucc)
  {
      oracle.wlm.schemas.wlmcommon.ObjectFactory commonFactory = new oracle.wlm.schemas.wlmcommon.ObjectFactory();
      for( RsrcMetrics rsrc : spMetrics.getRsrcMetrics() )
      {
          RsrcMetricType spRsrcMetric = commonFactory.createRsrcMetricType();
          spRsrcMetric.setRN(rsrc.getRsrcName());
          // The weight is this pool's share of the class's successful requests. For example, 30/s
          // out of 120/s gives 0.25, so a usage of 0.8 is reported as RU 0.2. Callers skip pools
          // whose own rate is zero.
          double weight = spMetrics.getReqRateSuccess() / spAllReqSucc;
          // Usage and wait are rounded down to 6 decimals, never up.
          spRsrcMetric.setRU(RoundingHelper.roundDownTo6(weight*rsrc.getUsage()));
          spRsrcMetric.setRW(RoundingHelper.roundDownTo6(weight*rsrc.getWait()));

          spRsrcList.add( spRsrcMetric );
      }
  }

  /**
   *  Method to return the perf elem from the input args
   *  @param   storedPerfObj PerfObj Object used to populate PerfObjectiveType
   */
  private PerfObjectiveType populatePerfObjElem( PerfObj storedPerfObj )
  {
      // create a new instance of the PerfObjectiveType
      oracle.wlm.schemas.wlmcommon.ObjectFactory objFactory =
          new oracle.wlm.schemas.wlmcommon.ObjectFactory();
      PerfObjectiveType perfObj = objFactory.createPerfObjectiveType();
      m_logger.log(WLMLogger.WLMLogLevel.FINEST,
              "In populatePerfObjElem:  stored elem contents are:  mode " +
              storedPerfObj.getPoType().getPoMode().getPoMode() +
              ", rank + " + storedPerfObj.getPoRank().getRank());

      // get all the attributes
      perfObj.setMode(storedPerfObj.getPoType().getPoMode().getPoMode());
      perfObj.setRank(storedPerfObj.getPoRank().getRank());
      perfObj.setMeasureOnly(storedPerfObj.getPoType().getMeasureOnly());
      // A measure-only objective carries no target value, so the value is copied only otherwise.
      if (!perfObj.isMeasureOnly())
      {
          m_logger.log(WLMLogger.WLMLogLevel.FINEST,
                  "In populatePerfObjElem:  stored value is " +
                  storedPerfObj.getValue());
          perfObj.setValue( storedPerfObj.getValue() );
      }
      return( perfObj );
  }

  /**
   * Create a new instance of the PerfObjectiveType and set it with default.
   * This is used for the default policy set generation from topology
   */
  private PerfObjectiveType populatePerfObjElemForPolicySet( String elem )
  {
            PerfObjectiveType pot = new oracle.wlm.schemas.wlmcommon.ObjectFactory().
                                    createPerfObjectiveType();
            pot.setPcRef(elem);
            pot.setMode(policySetConst.PO_MODE.value());
            // Default objectives are measure only
            pot.setMeasureOnly(true);
            pot.setRank(policySetConst.PO_RANK.value());
            return( pot );
  }

  /**
   *  helper method to populate the work request class
   */
  private WorkReqClassType populateWRCElemForPolicySet( String wrcName, String serviceName, int i,
                                                       ObjectFactory objFactory )
  {
      WorkReqClassType wrc = objFactory.createWorkReqClassType();
      wrc.setName(wrcName);
    // create a generic DB classifier and add to the perfinfo object
    List<DBClassifierType>  dbClassifierList = wrc.getDBClassifier();
    DBClassifierType        dbct = objFactory.createDBClassifierType();
    // Classifier order is 1-based, following the position in the generated map. With services "a"
    // and "b", "a_pc" gets 1, "b_pc" gets 2 and "Default_pc" gets 3.
    dbct.setOrder(BigInteger.valueOf(i+1));

    // Fill the DBClassifierType with the EntryPtSetType dtb
    EntryPtSetType      epst = objFactory.createEntryPtSetType();
    m_logger.log( WLMLogger.WLMLogLevel.FINE,
                  "WLMService generate default policyset setting " +
                  "entry point set type param name to " +
                  policySetConst.EPS_PNAME.value() );
    epst.setParamName( policySetConst.EPS_PNAME.value() );
    // Service classes match their own SERVICE_NAME with INSET. The catch-all "Default_pc" uses
    // NOTINSET on SYS$BACKGROUND, so it matches only sessions outside that value.
    if (!wrcName.equals(policySetConst.EPS_DEFAULT_PCNAME.value()))
    {
        epst.setOperator( policySetConst.EPS_OPERATOR.value() );
    }
    else
    {
        epst.setOperator( policySetConst.EPS_OPERATOR_DEFPC.value() );
    }
    List<String>        setList = epst.getParamValue();
    if (!wrcName.equals(policySetConst.EPS_DEFAULT_PCNAME.value()))
    {
            setList.add(serviceName);
    }
    else
    {
            setList.add(policySetConst.EPS_DEFAULT_PCVAL.value());
    }

    List<EntryPtSetType> dbeList = dbct.getDBExpression();
    dbeList.add(epst);

    dbClassifierList.add(dbct);
       return( wrc );
  }

  /*
   * Helper routine to populate a SysMetrics element given a SPMetrics
   */
  private SysMetricsType populatePerSpSysMetricsElem( SPMetrics spMetrics, double spAllReqSucc )
  {
      SysMetricsType sysMetrics = new oracle.wlm.schemas.wlmcommon.ObjectFactory().createSysMetricsType();
      // Request rates are rounded to the nearest 6th decimal and response time is rounded up.
      sysMetrics.setRCS(RoundingHelper.roundTo6(spMetrics.getReqRateSuccess()));
      sysMetrics.setRCO(RoundingHelper.roundTo6(spMetrics.getReqRateOther()));
      sysMetrics.setAV(RoundingHelper.roundUpTo6(spMetrics.getRespTime()));
      // The same share weight scales the active time. For example, an active time of 2.0 with
      // weight 0.25 gives LAT 0.5, rounded up to 6 decimals.
      double weight = spMetrics.getReqRateSuccess() / spAllReqSucc;
      sysMetrics.setLAT(RoundingHelper.roundUpTo6(spMetrics.getActiveTime()*weight));
      return( sysMetrics );
  }

  /** Helper routine to populate a SysMetrics element given a PCMetrics
   *  In this call, one need to look into all the server pool to obtain
   *  the value.
   */
  private SysMetricsType populatePerPcSysMetricsElem( PCMetrics pcMetrics )
  {
      SysMetricsType pcMetricElem = new oracle.wlm.schemas.wlmcommon.ObjectFactory().
                                        createSysMetricsType();
      pcMetricElem.setRCS( RoundingHelper.roundTo6(pcMetrics.getAllSpReqRateSucc()) );
      pcMetricElem.setAV( RoundingHelper.roundUpTo6(pcMetrics.getAllSpAvgValue()) );
      pcMetricElem.setRCO( RoundingHelper.roundTo6(pcMetrics.getAllSpReqRateOther()) );
      pcMetricElem.setPSM( RoundingHelper.roundTo6(pcMetrics.getPSM()) );

      return( pcMetricElem );
  }

  private void performWhatIfPrintDebug(String whatifInput) throws JAXBException
  {
      WhatIfInput debugObj =
          (WhatIfInput)WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.WHATIF_INPUT,
                                             whatifInput);
      String debugString = WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.WHATIF_INPUT,
                                                   debugObj);
      m_logger.log(WLMLogger.WLMLogLevel.FINE,
                   "WLMService performWhatIf input parameter is <" + debugString);
  }

  /**
  * Assumes that the system clock is correct
  */
  private void checkIfActionInProgressOrClearAction()
  {
      assert Thread.holdsLock(m_makeItSoLock); //if debug modes off on container then assert is ignored
      long start = new Date().getTime();
      long inProgEnd = m_inProgAct.getEndTime();
      if ( inProgEnd != -1  )
      {
          // An end time of -1 means no action is recorded. A recorded action whose end time has
          // passed is cleared rather than reported.
          if ( start < inProgEnd )
          {
              // We can not make a new action
              DateFormat df = DateFormat.getDateInstance();
              // A date instance formats only the calendar date, so the message carries no time of
              // day.
              String date = df.format(new Date(inProgEnd));
              String cur  = df.format(new Date());
              throw new WLMUncheckedIncorrectStateException( "Wlmf-3015",
                                                            new Object[]{m_inProgAct.getActID(),date,cur} );
          }
          else
          {
              // Clear the action in progress.
              m_inProgAct.clearInprogAct();
          }
      }
  }

  private void setInProgressAction ( String actionID, CachedAction action )
  {
      assert Thread.holdsLock(m_makeItSoLock); //if debug modes off on container then assert is ignored
      // This holds because checkIfActionInProgressOrClearAction has either cleared the record or
      // thrown before this point.
      assert(m_inProgAct.isClear());
      long start = new Date().getTime();

      // The end time is the current wall clock in ms plus the proposed duration. For example, a
      // duration of 300000 ends the block 5 minutes from now.
      long endTime = start + action.getProposedConfig().getDuration();
      //Write to Local cache on successful exection.
      m_inProgAct.setActID( actionID );
      m_inProgAct.setEndTime( endTime );
      //Convert the endTime to UTC and write it to the actInProgress XML Elem.
      Calendar time = Calendar.getInstance();
      // The completion time is stamped in UTC, like all timestamps in the recommendation
      // documents.
      time.setTimeZone( m_utc );
      time.setTimeInMillis( m_inProgAct.getEndTime() );
      ActionType act = action.getActionInProgress();
      act.setCompTime(time);
      m_inProgAct.setProgAct( act );
  }

  private void validateStringParam(String parameter, String name)
  {
      // Null and empty strings are both rejected with the parameter name in the message.
      if ( parameter == null || parameter.length() == 0)
      {
          throw new WLMUncheckedClientErrorException(
                  "Wlmf-3008", new Object[]{name,parameter});
      }
  }

  /**
   * This returns a pc name that does not exist in the existingPCs supplied
   */
  private String genUniquePcName( Set<String> existingPCs, String proposedPcName )
  {

      // The truncation and the retry loop rely on the proposal ending in "_pc"; genPcToServiceMap
      // always builds it that way.
      assert proposedPcName.endsWith("_pc");
      String newPcName = chkTruncPcNameSize(proposedPcName);
      int index = 1;
      // "Default_pc" is always rejected because genPcToServiceMap adds it afterwards for the
      // catch-all class. Retries append 1, 2, 3 and so on: if "sales_pc" is taken, the first free
      // one of "sales_pc1", "sales_pc2" and so on is returned, each truncated to fit 31
      // characters.
      while (newPcName.equals(policySetConst.EPS_DEFAULT_PCNAME.value())
                  || existingPCs.contains(newPcName))
      {
          // append an index until the name is unique within the policy
          newPcName = chkTruncPcNameSize(proposedPcName + Integer.toString(index));
          index++;
      }
      return newPcName;
  }

  private String chkTruncPcNameSize( String proposedPcName )
  {
      String retName = proposedPcName;
      final int MAX_PCNAME_LENGTH = 31;

      // Names up to 31 characters pass through unchanged. Only longer names are cut, and the cut
      // always lands between the base name and the last "_pc", so the result is never longer than
      // 31.
      if ( retName.length() > MAX_PCNAME_LENGTH )
      {
          // cut the base name so that the "_pc" suffix still fits
          StringBuilder newName = new StringBuilder(retName);
          // Worked example: a 35-character proposal "abcdefghijklmnopqrstuvwxyzabcde_pc" has its
          // suffix at index 31. That gives suffixLength 3 and indexToKeep 28, so characters 28..30
          // of the base are deleted and the name becomes exactly 31 characters, still ending in
          // "_pc". A numbered retry such as "..._pc12" counts "_pc12" as the suffix, so the number
          // survives the cut and only the base name is shortened.
          final int indexOfSuffix = proposedPcName.lastIndexOf("_pc");
          int suffixLength = newName.length() - indexOfSuffix;
          int indexToKeep = MAX_PCNAME_LENGTH-suffixLength;
          retName = newName.delete(indexToKeep, indexOfSuffix).toString();
      }


      return retName;
  }

  private LinkedHashMap<String,String> genPcToServiceMap(Set<String> serviceNames)
  {
      SortedMap<String, String> pcToServiceMap = new TreeMap<String,String>();
      for ( String service : serviceNames )
      {
          // Each service name is split on ":" and only the part after the colon names the class.
          // For example, "db1:sales" becomes "sales_pc". A name without a colon gives a
          // one-element array, and the index 1 access then throws.
          String[] serviceArray = service.split(":");
          assert serviceArray.length==2;
          String serviceBaseName = serviceArray[1];
          String proposedPcName = serviceBaseName+"_pc";
          // The key set passed in holds only the names placed so far. When two services share a
          // base name, which of them gets the numbered suffix depends on the iteration order of
          // serviceNames.
          String pcName = genUniquePcName(pcToServiceMap.keySet(),proposedPcName);
          pcToServiceMap.put(pcName, service);
      }
      // The TreeMap sorts the generated class names alphabetically. The LinkedHashMap copy keeps
      // that order and lets "Default_pc" be appended last, so it gets the highest classifier
      // order.
      LinkedHashMap<String, String> retMap = new LinkedHashMap<String,String>(pcToServiceMap);
      // The catch-all class maps to null. populateWRCElemForPolicySet ignores the service argument
      // for this name and classifies by exclusion instead.
      retMap.put(policySetConst.EPS_DEFAULT_PCNAME.value(), null);
      return retMap;
  }

  /**
  * Get intersection of policy set and system service set
  **/

  private Set<String> getCommonSPNames(TopologySnapshot topoSnap)
  {
    Set<String> commonSet = new HashSet<String>();
    PolicyInfo policyInfo = m_WLMMediator.getPolicyInfo();
    // Without policy info the result is empty. Then no pool is managed in fetchStatus and no pool
    // size appears in the resource allocation document.
    if ( policyInfo != null )
    {
        Set<String> policySetSPs = policyInfo.getDbSpNames();
        Set<String> allSPs       = topoSnap.getAllServerPoolNames();
        // The snapshot's set is copied so that retainAll leaves the snapshot unchanged.
        Set<String> modifiableAllSps = new HashSet<String>();
        modifiableAllSps.addAll(allSPs);

        // retainAll  = intersection
        modifiableAllSps.retainAll( policySetSPs );
        commonSet = modifiableAllSps;
    }
    return commonSet;
  }
  private WLMDeployment validateDeploymentTypeForEnable( String deploymentStr,boolean enabled )
  {
          boolean illegalArg = false;
          WLMDeployment deployment = null;
          try
          {
              deployment = WLMDeployment.getDeployment(deploymentStr);
          }
          catch  (IllegalArgumentException iae)
          {
              illegalArg = true;
          }
          // The deployment is rejected if the name is unknown, if it is NONE, or, while enabled,
          // if it differs from the running deployment.
          if ( illegalArg || deployment == WLMDeployment.NONE ||
                  (enabled && deployment != m_WLMMediator.getWLMDeployment()))
          {
              throw new WLMUncheckedClientErrorException(
                                        "Wlmf-3008",
                                        new Object[]{"deployment", deploymentStr});
          }
          return deployment;
  }
}
