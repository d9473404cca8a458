/*
 * Runs the database side of the workload manager as a lifecycle component. init builds the
 * connection manager, metrics collection module, EM alert task and resource plan, and
 * crossRegister then pulls the policy from the mediator. activateTasks starts two daemon
 * schedulers: one reruns the collection module back to back, the other runs the EM alert task
 * every 30 seconds. deactivateTasks stops both schedulers, unRegister clears resource settings and
 * connections, and assertStillOK rethrows any exception that ended either scheduled task. Between
 * these phases the class is the facade used to read metrics, query or update the OCR resource
 * plan, and change per-slice CPU counts after checking instance-caging support.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgrException;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.cluster.wlm.util.WLMScheduledThreadPoolExecutor;
import oracle.wlm.event.WLMEventRegistrator;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.TopologySnapshot;

/**
 * DB Runtime manager
 *
 * DB Runtime contains the following
 *      1) DB connection manager
 *      2) Metrics collection module
 *    
 */
public class DBRuntime extends WLMComponent implements WLMSingleStep, PasswdFetcher
{

    //-- max delay for EM alert task in milisecs. Current value:30secs
    private final int         EM_ALERT_TASK_DELAY         = 30000;
    //-- max scheduler await time before termination, Current value:1minute
    private final int         SCHEDULER_AWAIT_TERMINATION_TIME = 60;

    
    // EM alert task scheduler
    private ScheduledExecutorService  m_EMAlertScheduler;
    /**
     * Stays null until activateTasks runs. activateTasks logs its previous value, assertStillOK
     * checks it for failure, and an assertion in deactivateTasks requires it to be set.
     */
    private ScheduledFuture<?>        m_EMAlertTaskFuture = null;

    // DB connection manager
    private DBConnectionMgr           m_DBConnMgr;

        
    // metrics collection module container
    private MetricsCollectionModule   m_CollectionModule;
    
    // Metrics collection module scheduler
    private ScheduledExecutorService  m_CollectionModuleScheduler;
    
    /**
     * The collection task repeats, so this future is done only when a run throws or the task is
     * cancelled. assertStillOK relies on that to detect failure.
     */
    private ScheduledFuture<?>        m_CollectionModuleResult;
        
    // EM alert task
    private EMAlertTask               m_EMAlertTask;
    
    // local resource plan
    private ResourcePlan              m_RscPlan;

    /**
     * Read from the inherited instance context when the object is built. The first constructor
     * also hands it to the default connection provider.
     */
    private final WLMLogger           m_WLMLogger = m_WLMInstanceContext.getLogger();
    
    /**
     * Copied from the mediator in crossRegister and refreshed by updatePolicySetOrPolicy.
     * updateResourcePlan and getCurrentResourcePlan read its PC names, so they need crossRegister
     * to have run first.
     */
    private PolicyInfo                m_PolicyInfo;
    
    /**
     * Set once in a constructor: the two-argument form builds a DBConnectionProviderImpl, while
     * the three-argument form takes the caller's provider as given.
     */
    private DBConnectionProvider      m_DBConnProvider;

    public DBRuntime( WLMMediator wlmMediator, WLMInstanceContext wlmInstanceContext ) 
    {
        super( wlmMediator, wlmInstanceContext );   
        m_WLMMediator       = wlmMediator;
        m_DBConnProvider = new DBConnectionProviderImpl(m_WLMLogger);
    }

    /*
     * Constructor with a given DB connection provider
     */
    public DBRuntime ( WLMMediator wlmMediator, WLMInstanceContext wlmInstanceContext,
                       DBConnectionProvider dbConnProvider )
    {
        super(wlmMediator, wlmInstanceContext);
        m_WLMMediator    = wlmMediator;
        m_DBConnProvider = dbConnProvider;       
    }
    
    @Override
    protected void init()
    {
        // Each part is given this DBRuntime as its back-reference. init must run before
        // crossRegister and activateTasks, because both use m_CollectionModule.
        m_DBConnMgr = new DBConnectionMgr( this );
        m_CollectionModule = new MetricsCollectionModule( this, m_WLMInstanceContext );
        m_EMAlertTask = new EMAlertTask( this, m_WLMInstanceContext );
        m_RscPlan = new ResourcePlan();
        m_WLMLogger.log   (WLMLogLevel.FINEST, "Initialized dbruntime successfully" );
    }

    @Override
    protected void crossRegister() 
    {
        m_PolicyInfo    = m_WLMMediator.getPolicyInfo();
        // The policy is fetched first, so it is already in place when sample metrics are
        // generated.
        m_CollectionModule.genSampleMetrics();
        m_WLMLogger.log   (WLMLogLevel.FINEST, "crossRegistered dbruntime successfully" );        
    }

    @Override
    protected void activateTasks()
    {
        // Called before the scheduler is created, since the first collection run starts with no
        // initial delay.
        m_CollectionModule.initMonitorTaskVars();
        m_CollectionModuleScheduler 
               = new WLMScheduledThreadPoolExecutor(
                              new ThreadFactory() 
                              {
                                @Override
                                public Thread newThread(final Runnable r) 
                                {
                                    // Each thread name carries its creation time in milliseconds.
                                    return new Thread(r, "Monitor Thread " + 
                                                   new Date().getTime());
                                }
                              }, m_WLMInstanceContext,
                              true /*daemon threads*/,
                              "DBRuntime Monitor");                
        // The initial delay is 0 and the fixed delay is 1 ns, so the module starts again almost as
        // soon as each run ends. Any pacing between runs has to come from the module itself.
        m_CollectionModuleResult 
               = m_CollectionModuleScheduler.scheduleWithFixedDelay( 
                              m_CollectionModule, 
                              0, 1, TimeUnit.NANOSECONDS);
        m_WLMLogger.log   (WLMLogLevel.FINER, "The Monitor Task has been started" );

        // On the first activation the future is still null, so this logs "nil".
        m_WLMLogger.log   (WLMLogLevel.FINER, 
                              "m_EMAlertTaskFuture=" + m_EMAlertTaskFuture
                                 + " isDone()=" + (m_EMAlertTaskFuture != null 
                                                 ? m_EMAlertTaskFuture.isDone() 
                                                 : "nil") );   
        m_EMAlertScheduler 
               = new WLMScheduledThreadPoolExecutor( 
                              new ThreadFactory() 
                              {
                                @Override
                                public Thread newThread(final Runnable r) 
                                {
                                    return new Thread(r, "EM Alert Thread " 
                                                   + new Date().getTime());
                                }
                              }, m_WLMInstanceContext, 
                              true /*daemon threads*/,
                              "DBRuntime EM Alert");                
        // The task starts at once, then waits 30000 ms after each run ends before the next starts.
        // A slow run therefore delays later runs instead of overlapping them.
        m_EMAlertTaskFuture 
               = m_EMAlertScheduler.scheduleWithFixedDelay( 
                              m_EMAlertTask, 
                              0, EM_ALERT_TASK_DELAY, TimeUnit.MILLISECONDS);
        m_WLMLogger.log   (WLMLogLevel.FINER, 
                              "EM Alert Task has been started" );
    }

    @Override
    protected void deactivateTasks()
    {
        try
        {
            // Each scheduler gets up to 60 s to terminate, so this can block for up to 2 minutes
            // in total. The EM alert scheduler is shut down first, so it stops even if the
            // collection scheduler times out; both scheduler fields then stay set.
            if ( m_EMAlertScheduler!=null )
            {
                 m_EMAlertScheduler.shutdown();
            }
            m_WLMLogger.log   (WLMLogLevel.FINEST, 
                                "Attempting to deactivate Monitor task now" );
            // Assertions are checked only when enabled, so without them a missing activation goes
            // unnoticed here.
            assert m_CollectionModuleResult != null : 
                              "Attempting to deactivate Monitor task when its not activated.";
            if ( m_CollectionModuleScheduler!=null) 
            {
                //-- Metrics collection module scheduler shutdown and await termination
                 m_CollectionModuleScheduler.shutdown();
                 // shutdown stops new runs but lets the current run finish, so this waits for that
                 // run, up to 60 seconds.
                 if(!m_CollectionModuleScheduler.awaitTermination(
                                SCHEDULER_AWAIT_TERMINATION_TIME, TimeUnit.SECONDS))
                 {
                     throw new WLMUncheckedInternalErrorException("Wlmd-2018", "Collection Task", null);
                 }
                 // Cleared only after termination succeeds, so calling this method again skips the
                 // block.
                 m_CollectionModuleScheduler = null;
                 m_CollectionModule.destroyDBMetricsTaskScheduler();
                 m_WLMLogger.log   (WLMLogLevel.FINER, "The Monitor Task has been terminated" );
            }

            //-- EM Alert task scheduler (shut down above) await termination
            assert m_EMAlertTaskFuture != null : 
                               "Attempting to deactivate EM Alert task when its not activated.";
            if ( m_EMAlertScheduler!=null )
            {
                 if(!m_EMAlertScheduler.awaitTermination(
                                SCHEDULER_AWAIT_TERMINATION_TIME, TimeUnit.SECONDS))
                 {
                     throw new WLMUncheckedInternalErrorException("Wlmd-2018", "EM Alert Task", null);
                 }
                 m_EMAlertScheduler = null;
                 m_WLMLogger.log   (WLMLogLevel.FINER, "EM Alert Task has been terminated" );
            }                              
        }
        catch( InterruptedException ie )
        {
            // An interrupt during either wait is wrapped and rethrown, and a scheduler still
            // waiting keeps its field set.
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
    }

    @Override
    protected void unRegister()
    {
        // Runs after deactivation. It deletes the local resource settings first, then drops every
        // DB connection.
        m_RscPlan.deleteResourceSettings();
        m_DBConnMgr.removeAllDBConnections();
        m_WLMLogger.log   (WLMLogLevel.INFO, "Unregistered dbruntime successfully" );
    }

    @Override
    protected void destroy()
    {       
        m_WLMLogger.log   (WLMLogLevel.INFO, "Destroyed dbruntime successfully" );
    }

    @Override
    public void assertStillOK() 
    {
        // The futures exist only after activateTasks, so the check is made only in the ACTIVATED
        // state.
        if( WLMComponent.ComponentStatus.ACTIVATED  == m_Status )
        {
            try
            {
                assert m_CollectionModuleResult != null : "Metrics Collection Task not started";
                // A fixed-delay future is done only after a failure or a cancel. For a failure,
                // get throws ExecutionException carrying the task's exception.
                if (m_CollectionModuleResult.isDone())
                {
                    // trigger an exception
                    m_CollectionModuleResult.get();
                }

                assert m_EMAlertTaskFuture != null : "EM Alert Task not started";
                if (m_EMAlertTaskFuture.isDone())
                {
                    // trigger an exception
                    m_EMAlertTaskFuture.get();                 
                }
            }
            catch( ExecutionException ee )
            {
                // The original cause is rethrown through the helper, not the wrapper. A
                // CancellationException instead falls to the general catch below.
                ExceptionHelper.launderThrowable( ee.getCause());
            }
            catch( Exception e )
            {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
            }
        }
    }

    @Override
    public void runTask() 
    {
        // Steps only the collection scheduler, not the EM alert scheduler. The cast requires
        // activateTasks to have created it.
        assert m_WLMInstanceContext.singleStepEnabled();
        m_WLMLogger.log(WLMLogLevel.FINEST, "Running collection task");
        ((WLMScheduledThreadPoolExecutor)m_CollectionModuleScheduler).runTask();
    }

    @Override
    public void setFreeRunning() 
    {
        assert m_WLMInstanceContext.singleStepEnabled();
        // Both schedulers leave single-step mode, so both must exist, meaning activateTasks must
        // have run.
        m_WLMLogger.log(WLMLogLevel.FINEST, "Switching to free-running mode");
        ((WLMScheduledThreadPoolExecutor)m_CollectionModuleScheduler).setFreeRunning();
        ((WLMScheduledThreadPoolExecutor)m_EMAlertScheduler).setFreeRunning();
    }
   
    PolicyInfo getPolicyInfo()
   {
        return m_PolicyInfo;
    }

    /**
       Update OCR resource plan with given settings
    */
    public void     updateResourcePlan( ResourceSettings diffSettings )
    {
        // Only the given difference is applied, and the resulting mappings are logged afterward.
        m_RscPlan.updateOcrResourceSettings( diffSettings );
            
        m_WLMLogger.log(WLMLogLevel.FINEST, 
            "DBWLM finished updating the CG mappings successfully");       
        m_WLMLogger.log(WLMLogLevel.FINEST, 
            "CG mappings in OCR are " + 
                m_RscPlan.getOcrResourceSettings( m_PolicyInfo.getPCNames()) );
    }
    
    /**
       Get current OCR resource plan
     */
    public ResourceSettings getCurrentResourcePlan()
    {
        ResourceSettings rsrc = null;
   
        m_WLMLogger.log(WLMLogLevel.FINEST,
                "DBWLM started to query the current CG mappings");

        // The OCR mappings are read for the PC names of the current policy, so a policy change
        // changes which mappings are returned.
        rsrc = m_RscPlan.getOcrResourceSettings(
                      m_PolicyInfo.getPCNames() );
        m_WLMLogger.log(WLMLogLevel.FINEST, 
                "CG mappings in OCR are " + rsrc );        

        return rsrc;  
    }
    
    /**
     * Gets the PC to CG version for resource plan
     *
     * @return the PC to CG version
     */
    int getOCRPcToCgVersion() 
    {
       return m_RscPlan.getPcToCgVersion();
    }
    
        /**
        * Overrides SliceCpus
        * @param spName server pool name
        * @param sliceCpus New SliceCpus Map, key is slice name, value is CPU count
        */
    public void     updateSpSliceCpus( String spName, Map<String, Integer> sliceCpus )
    {
        m_WLMLogger.log(WLMLogLevel.FINEST, 
            "Trying to update the SliceCpus to be " + sliceCpus + " for Server Pool " + spName);
        
        // make sure each slice CPU count is positive
        for( String sliceName : sliceCpus.keySet() )
        {
            // Each count must be at least 1. For example, {"db1": 0} is rejected with
            // IllegalArgumentException before anything is changed.
            int cpuCnt = sliceCpus.get(sliceName);
            if( cpuCnt < 1 )
            {
                throw new IllegalArgumentException();
            }
        }
        
        // make sure no known slice of the server pool lacks the instance caging knob
        Map<String, Boolean> cagingSlices = instCagingKnobAvail( spName );
        // Only slices that instCagingKnobAvail reports and marks false are rejected. Slice names
        // it does not report pass this check.
        for( String sliceName : sliceCpus.keySet() )
        {
            if( cagingSlices.containsKey( sliceName ) &&
                cagingSlices.get( sliceName ).booleanValue() != true )
            {
                throw new IllegalArgumentException();
            }
        }
        
        // Reached only after both checks pass, so the collection module never receives a rejected
        // map.
        m_CollectionModule.updateSpSliceCpus( spName, sliceCpus );
        
    }
    
    /**
     * Checks for each slice inside the server pool whether it supports the caging API.
     * Returns a map from slice name to its caging support
     * 
     * @param spName server pool name
     */
    public Map<String, Boolean> instCagingKnobAvail( final String spName )
    {
        Map<String, Boolean> results = new HashMap<String, Boolean>();
        // Slice names are database names from the topology, matched below against each connection
        // pool's DBID.
        Set<String> sliceNames = getSlicesForSP( spName );
        for( DBConnectionPool dbPool : m_DBConnMgr.getAllDBConnectionPools() )
        {
            if ( sliceNames.contains( dbPool.getDBID() ) == false )
            {
              continue;
            }
            else
            {
                // A pool with no known capability counts as lacking the caging knob.
                boolean knobAvailable =
                    ( dbPool.getDBCap() != null &&
                     dbPool.getDBCap().getInstCagingKnob() );
                results.put( dbPool.getDBID(), knobAvailable );            
            }
        }
        // The guard avoids building the map's string form when FINEST logging is off.
        if( m_WLMLogger.isLoggable(WLMLogLevel.FINEST) )
        {
            m_WLMLogger.log(WLMLogLevel.FINEST, "Server Pool " + spName + " instCagingKnobAvail: " +  results);
        }
        return results;
    }
        
    private Set<String> getSlicesForSP(String spName)
    {
        Set<String> spNames = new HashSet<String>();
        spNames.add(spName);
        TopologySnapshot curTop = m_WLMMediator.getTopologySnapshot();
        Set<String> sliceNames
             = new HashSet<String>();
        // Several instances of one database give the same name, and the set keeps that name once.
        for( String instName : curTop.getDbInstSetForSPs(spNames)) 
        {
            sliceNames.add( curTop.getDbInstConfFromInst(instName).getDbName() );
        }
        return sliceNames;
    }


    /*
     * Get the stored DbRuntimeData
     *
     * @return DbRuntimeData held by the metrics collection module
     */
    public DbRuntimeData getDbRuntimeData() 
    {
        return (m_CollectionModule.getDbRuntimeData());
    }
    
  /*
     * Get the Min/Max CG mappings
     *
     * @return Min/Max CG mappings of the local resource plan
     */
    public int[] getMinMaxCG()
    {
        m_WLMLogger.log(WLMLogLevel.INFO,
               "DBWLM started to query the Min/Max CG mappings" );
        return m_RscPlan.getMinMaxCG();
    }

    DBConnectionMgr getDBConnectionMgr()
    {
        return m_DBConnMgr;
    }

    WLMMediator   getWLMMediator()
    {
        return m_WLMMediator;
    }
    
    MetricsCollectionModule getMetricsCollectMod()
    {
        return m_CollectionModule;
    }

    public List<WLMInternalMetrics> getMetrics( Date startTime, Date endTime )
    {
        return m_CollectionModule.getMetrics(startTime, endTime );
    }


    public WLMInternalMetrics getCurrentMetrics( )
    {
        return m_CollectionModule.getCurrentMetrics();
    }

    public void addMetricsObserver( Observer obj )
    {
       m_CollectionModule.addMetricsObserver( obj );  
    }

    @Override
    public synchronized void updatePolicySetOrPolicy()
    {
        // Ignored unless ACTIVATED, so policy changes before activation or after deactivation
        // leave the stored policy and plan as they are.
        if(m_Status != WLMComponent.ComponentStatus.ACTIVATED)
        {
            return;
        }
        m_PolicyInfo    = m_WLMMediator.getPolicyInfo();
        // Settings stored under the old policy are dropped whenever a new policy is taken.
        m_RscPlan.deleteResourceSettings();
    }

    public WLMEventRegistrator<EMAlertEvent>    getEMAlertEventRegistrator()
    {
        // The EM alert task is itself the registrator, so observers subscribe directly on it.
        return m_EMAlertTask;
    }

    WLMInstanceContext getContext()
    {
        return m_WLMInstanceContext;
    }
    
    PCNegativePSMTimestamp getNegPsmTimestamps()
    {
        return m_CollectionModule.getNegPsmTimestamps();
    }  

    public String getPasswd( String dbID )
        throws DBWLMPersistenceMgrException    
    {
        // The cast holds only when the component was built with a DBWLMMediator; any other
        // mediator type throws ClassCastException.
        return ((DBWLMMediator)m_WLMMediator).getDBWalletPasswd( dbID );
    }
    
    public DBConnectionProvider getDBConnProvider()
    {
        return m_DBConnProvider;
    }
}
