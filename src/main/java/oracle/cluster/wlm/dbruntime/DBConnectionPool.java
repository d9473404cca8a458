package oracle.cluster.wlm.dbruntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.dbwlm.DBWLMServiceCommonImpl;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.wlm.rulefacts.DbInstConf;
import oracle.wlm.rulefacts.DbInstData;
import oracle.wlm.rulefacts.DbProblem;
import oracle.wlm.rulefacts.DbrDBInfo;
import oracle.wlm.rulefacts.TopologySnapshot;

/**
 * DBConnectionPool is a wrapper class for the Database connections for
 * a database.
 */
public class DBConnectionPool {

  private final String m_DBID;
  private final String m_DBDefServiceName;
  private final DBRuntime m_DBRuntime;
  private final Map<String, DBConnection> m_DBConnections;
  /** The resource Settings in the database based on the conn used. */
  private ResourceSettings m_DBRscSettings;
  /** The resource Settings version in the database based on the conn used. */
  private int m_DBRscSettingsVer = 0;
  /** The cached value of the current Pool phase (INITIAL_SETUP or COLLECT_METRICS)
   * of WLMDBTask.
   */
  private AtomicReference<DBPoolPhase> m_PoolCurPhase;
  /** Used to spawn WLMDBTasks. */
  private ExecutorService m_DBTaskScheduler;
  /** Task objects managed by this pool. Indexed by the  DBConnection pointer.
   */
  private Map<DBConnection, Future<WLMDbInstInfo>> m_WlmInstResult;
  /** The DBDB Info from the last loop that is passed to other
   * classes through the containers.
   */
  private AtomicReference<DbrDBInfo> m_DBInfo;
  /** If DatabaseException is raised during getDBTaskResult, it is set to
   * non-null value.
   */
  private DatabaseException m_DatabaseException;
  /**
   * Timeout in seconds for requesting DB thread termination.
   */
  private static final int SCHEDULER_AWAIT_TERMINATION_TIME = 20;
  /**
   * Holds the DBCapability struct retrieved by the tasks on this pool.
   */
  private AtomicReference<DBCapability> m_DBCapability;
  /** Map SPname,numCPUs for managing CPUs among the services.
   */
  private Map<String,Integer> m_SliceCpus;
  /** The Connection number used for pulling relevant metrics. */
  private int m_ConnUsed = -1;
  /** logger to be used */
  private final WLMLogger m_DBWLMLogger;
  /**
   * Phases among which DBPoolPhase transitions.
   */
  public enum DBPoolPhase {
    /**
     * Initial setup phase when we need to upload the classifiers and
     * CG parameters
     */
    INITIAL_SETUP,
    /**
     * Metrics collection phase when all the classifiers are uploaded
     * and we are gathering the metrics.
     */
    COLLECT_METRICS
  }

  /**
   * Creates the task scheduler immediately, so a new pool can run tasks at once. dbRuntime must be
   * non-null because the logger is taken from its context.
   */
  DBConnectionPool(DBRuntime dbRuntime, String dbId, String defDBServiceName) {
    // Populate the fields from the given arguments.
    m_DBRuntime = dbRuntime;
    m_DBID = dbId;
    m_DBDefServiceName = defDBServiceName;
    // Other initializations to default values.
    m_DBConnections = new HashMap<String, DBConnection>();
    m_DBRscSettings = new ResourceSettings();
    m_DBInfo = new AtomicReference<DbrDBInfo>();
    // Initial phase is INITIAL_SETUP
    m_PoolCurPhase = new AtomicReference<DBPoolPhase>(DBPoolPhase.INITIAL_SETUP);
    m_WlmInstResult = new HashMap<DBConnection, Future<WLMDbInstInfo>>();
    m_DBCapability = new  AtomicReference<DBCapability>();
    m_SliceCpus = new HashMap<String, Integer>();
    m_DBWLMLogger = m_DBRuntime.getContext().getLogger();
    // Now create the Task scheduler to run the tasks.
    createDBPoolTaskScheduler();
  }

  String getDBID() {
    return m_DBID;
  }

  /**
   * It is the caller responsibility to ensure that at same time
   * only one thread is reading or updating the database connections.
   * @return all the database connections under this database pool.
   */
  synchronized List<DBConnection> getAllDBConnections() {
    // Returns a copy so callers can iterate without holding the pool lock.
    return new ArrayList<DBConnection>(m_DBConnections.values());
  }

  /** It is the caller responsibility to ensure that at same time
   * only one thread is reading or updating the database connections.
   */
  synchronized void removeAllDBConnections() {
    boolean planDeleted = false;

    // Every connection is terminated, but the plan is deleted only through connections tried until
    // one reports success.
    for (String name : m_DBConnections.keySet()) {
      DBConnection dbConn = m_DBConnections.get(name);
      
      if(planDeleted == false) {
          planDeleted = dbConn.deleteWlmPlan();
      }

      dbConn.terminateConnection();
    }
    m_DBConnections.clear();
    m_DBWLMLogger.log(WLMLogLevel.FINER,
                   "All DB connections  removed from DB connection pool with DB ID " + m_DBID);
  }

  /**
   * Get DBConnection for the given DB inst id. It is the caller
   * responsibility to check whether it is legal to read the database
   * connection at this point.
   * @param dbInstanceID
   * @return DBConnection matching the instance ID.
   */
  synchronized DBConnection getDBConnection(String dbInstanceID) {
    return m_DBConnections.get(dbInstanceID);
  }

  /**
   * Push WLM alert metrics to database through the same
   * WLM that is performing the metrics collection and PC assignment.
   * This ensures the metrics is based on the same data used for
   * PC assignment.
   * @return true if the metrics were pushed, false otherwise.
   */
  boolean pushWLMAlertMetrics(PCNegativePSMInterval negPSMIntls) {
    int numDbConns = 0;
    List<DBConnection> dbConns = getAllDBConnections();

    numDbConns = dbConns.size();
    if (numDbConns == 0) {
        return false;
    }

    // Same rotation as the classifier task. The early return above keeps the modulo from dividing
    // by zero, and a shrunken pool still yields an index below the new size.
    m_ConnUsed = (m_ConnUsed + 1) % numDbConns;
    DBConnection conn = dbConns.get(m_ConnUsed);
    // Any of the three checked failures reports false instead of trying another connection.
    try {
        conn.pushWLMAlertMetrics(negPSMIntls);
    } catch(DatabaseException dbe) {
        return false;
    } catch (NotOpenException noe) {
        return false;
    } catch (InstanceException ie) {
        return false;
    }

    return true;
  }

  /**
   * Compare DB Resource settings with OCR resource settings and then upload
   * if needed.
   * @param dbConn
   * @throws DatabaseException
   * @throws NotOpenException
   * @throws InstanceException
   */
  synchronized void compareAndUploadCG(DBConnection dbConn)
    throws DatabaseException, NotOpenException, InstanceException {
    // The cache stays empty until an upload happens, so the database is queried on every call
    // while it already matches OCR.
    ResourceSettings dbSettings = m_DBRscSettings;
    if(dbSettings.size() == 0) {
        dbSettings = dbConn.QueryDBCurRscSettings();
    }
    ResourceSettings ocrSettings = m_DBRuntime.getCurrentResourcePlan();
    if (! (dbSettings.equals(ocrSettings))) {
      m_DBWLMLogger.log(WLMLogLevel.FINER, "Going to update the CG mappings for " + m_DBID +
        "\nCG mappings in " + m_DBID + " is " + dbSettings + "\nCG mappings" +
        " in OCR is " + ocrSettings);
      // Add non-overlaping CGs and map them to NULL
      List<String> dbCG =
        dbSettings.getPerformanceClasses();
      List<String> ocrCG =
        ocrSettings.getPerformanceClasses();
      // What is left are classes present in the database but absent from OCR. Example: DB {PC1,
      // PC2, PC3}, OCR {PC1, PC2} leaves [PC3].
      dbCG.removeAll(ocrCG);
      // Now we have the difference. Set them to NULL
      // in the ocrSettings and also in the DB directly.
      /* This is for reclaiming the CGs that user has removed */
      if (dbCG.size()>0) {
        for (String cg : dbCG) {
          // Mapping the removed classes to "NULL" in the upload is what frees them in the
          // database.
          ocrSettings.addMapping(cg, "NULL");
        }
      }

      // Do the same in DB. This will clean the old CGs that
      // have been removed and mark them as NULL in DB.
      dbConn.updateDBResourceSettings(ocrSettings);
      // Now that DB is taken care of, remove them
      // from ocrSettings. This will be stored in DB
      // next time. This is for the case when user adds
      // new CGs later.
      for (String cg : dbCG) {
        // After the upload the extra classes are dropped again, so the cache equals the OCR plan
        // and the next comparison does not upload again.
        ocrSettings.remove(cg);
      }
      // It is caller responsibility to ensure that at same time
      // only one thread is reading or updating the m_DBRscSettings.
      m_DBRscSettings.clear();
      m_DBRscSettings.putAll(ocrSettings);
      m_DBWLMLogger.log(WLMLogLevel.CONFIG, "The current CG mappings for the" +
                     " database " + m_DBID + " is updated as " +
                      ocrSettings);
    }

    // The version is tracked even when the mappings did not change. It is what DbrDBInfo reports.
    int ocrVer = m_DBRuntime.getOCRPcToCgVersion();
    if (m_DBRscSettingsVer != ocrVer) {
      m_DBRscSettingsVer = ocrVer;
      m_DBWLMLogger.log(WLMLogLevel.FINE, "The version of the CG mappings for the" +
                     " database " + m_DBID + " is updated as " + ocrVer);
    }
  }

  /**
   * Execute the Database task for the given database.
   * @param topSnapshot
   * @param ctxt
   * @param sliceCpuKnobSP
   * @param sliceCpuKnobCnts
   */
  void execDBTask(TopologySnapshot topSnapshot, WLMInstanceContext ctxt, String sliceCpuKnobSP, Map<String, Integer> sliceCpuKnobCnts) {
    // Clears last round's futures so getDBTaskResult only waits on the tasks scheduled in this
    // call.
    m_WlmInstResult.clear();
    List<DBConnection> dbConns = getAllDBConnections();
    if (m_PoolCurPhase.get() == DBPoolPhase.INITIAL_SETUP) {
      execLoadClassifiers(dbConns, topSnapshot, ctxt);
    } else if (m_PoolCurPhase.get() == DBPoolPhase.COLLECT_METRICS) {
      execCollectMetrics(dbConns, topSnapshot, ctxt, sliceCpuKnobSP, sliceCpuKnobCnts);
    }
  }

  private void execLoadClassifiers(List<DBConnection> dbConns, TopologySnapshot topSnapshot, WLMInstanceContext ctxt) {
    // For INITIAL_SETUP phase, one DBConnection is chosen for this task,
    // rotating through the connections. With none there is nothing to schedule.
    if (dbConns.isEmpty()) {
      return;
    }
    m_ConnUsed = (m_ConnUsed + 1) % dbConns.size();
    DBConnection conn = dbConns.get(m_ConnUsed);
    String instID = conn.getDBInstanceID();
    DbInstConf instConf = topSnapshot.getDbInstConfFromInst(instID);
    Future<WLMDbInstInfo> result =
      m_DBTaskScheduler.submit(new DBClassifiersTask(conn, instConf.getSpName(),
                     instConf.getSliceName(), ctxt, m_DBRuntime.getPolicyInfo(),
                     m_DBCapability.get() == null));
    m_WlmInstResult.put(conn, result);
    m_DBWLMLogger.log(WLMLogLevel.FINEST, "Scheduled the classifier uploading " +
                                          "task for database " + m_DBID +
                                           "server pool " + instConf.getSpName() + " instance " +
                                           instID);
  }

  private void execCollectMetrics(List<DBConnection> dbConns, TopologySnapshot topSnapshot,
                                  WLMInstanceContext ctxt, String sliceCpuKnobSP, Map<String, Integer> sliceCpuKnobCnts) {
    // Since we have to collect metrics from all the instances, there is no need
    // to choose one connection. First connection will also compare and update
    // the resource settings if needed.
    boolean compare = true;
    for (DBConnection conn : dbConns) {
      String instID           = conn.getDBInstanceID();
      DbInstConf instConf = topSnapshot.getDbInstConfFromInst(instID);
      String spName           = instConf.getSpName();
      String sliceName        = instConf.getSliceName();
      Future<WLMDbInstInfo> result;
      /*
       * Store the CPU count given for this server pool and slice in the pool structure.
       */
      if (spName.equals(sliceCpuKnobSP) && (sliceCpuKnobCnts.get(sliceName) != null)) {
        m_SliceCpus.put(spName, sliceCpuKnobCnts.get(sliceName));
      }
      /* Potentially use the last stored value. */
      Integer sliceCpu = m_SliceCpus.get(spName);
      // With no stored count the task only reads the instance CPU count. With a count the task
      // sets it, which needs the instance caging capability.
      if (sliceCpu == null) {
        result = m_DBTaskScheduler.submit(new DBMetricsTask(this, conn, spName,
                                   sliceName, compare, ctxt, m_DBRuntime.getPolicyInfo().getPCNames(), getDBCap()));
      } else {
        result = m_DBTaskScheduler.submit(new DBMetricsTask(this, conn, spName,
                sliceName, compare, ctxt, m_DBRuntime.getPolicyInfo().getPCNames(), getDBCap(), sliceCpu.intValue()));
      }
      m_WlmInstResult.put(conn, result);
      // We need to check compare/CG upload only once per DB.
      compare = false;
      m_DBWLMLogger.log(WLMLogLevel.FINEST, "Scheduled the metrics collection " +
                     "task for database " + m_DBID +
                     "server pool " + instConf.getSpName() + " instance " +
                     conn.getDBInstanceID());
    }
  }

  DBPoolPhase getDBPoolPhase() {
    return m_PoolCurPhase.get();
  }

  DBCapability getDBCap() {
    return m_DBCapability.get();
  }

  /**
   * Actually check the result of completion of the submitted tasks, and
   * retrieve all the metrics collected by those tasks.
   * @param topSnapshot
   * @return the metrics collected by the tasks.
   */
  List<WLMPartialMetrics> getDBTaskResult(TopologySnapshot topSnapshot) {
    List<WLMPartialMetrics> metricsList = new ArrayList<WLMPartialMetrics>();
    Set<DbInstData> instCPUSet = new HashSet<DbInstData>();
    // A single connection meeting the phase condition is enough to switch the whole pool's phase.
    boolean okToTransition = false;
    DatabaseException dbException = null;
    String problemInst = null;
    for (DBConnection conn : m_WlmInstResult.keySet()) {
      String instID           = conn.getDBInstanceID();
      DbInstConf instConf = topSnapshot.getDbInstConfFromInst(instID);
      // If all went well, then the result object will have the metrics gathered
      // and the data needed for the DbrDBInfo for all the instances.
      // Otherwise, prepare the DbrDBInfo reflecting the error from the exception.
      try {
        Future<WLMDbInstInfo> out = m_WlmInstResult.get(conn);
        // Blocks with no timeout until the task for this connection ends.
        WLMDbInstInfo wlmInfo = out.get();
        // Now, let's set or update the Capability Matrix as needed.
        if (wlmInfo.getDBCap() != null)  {
          m_DBCapability.set(wlmInfo.getDBCap());
        }
        // For now, one task per instance. So we are not bothered if some
        // same instance appears multiple times in the list.
        metricsList.add(wlmInfo.getWlmInstMetrics());
        DbInstData instData = new DbInstData(wlmInfo.getDbInstData(), instConf);
        instCPUSet.add(instData);
        if (m_PoolCurPhase.get() == DBPoolPhase.INITIAL_SETUP
              && conn.getClassifiersLoaded()) {
          // The classifiers have been loaded, so the INITIAL_SETUP
          // phase can be left.
          okToTransition = true;
        } else if (m_PoolCurPhase.get() == DBPoolPhase.COLLECT_METRICS
                      && !conn.getClassifiersLoaded()) {
          // The classifiers are no longer loaded, so the classifiers
          // have to be uploaded again.
          okToTransition = true;
        }
      } catch (InterruptedException ie) {
        // An interrupted wait is turned into an unchecked internal error.
        throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
      } catch (ExecutionException ee) {
        Throwable cause = ee.getCause();
        if(cause instanceof DatabaseException) {
          // If there are multiple instances that have thrown
          // DatabaseException, choose the one with lexicographically
          // smallest inst id. By doing this way we can be sure
          // that a problem in DB will always be returned the same instance
          // name.
          if(problemInst == null || problemInst.compareTo(instID) > 0) {
            dbException = (DatabaseException)cause;
            problemInst = instID;
          }
        }
        // A failed task still adds generated metrics and a zero-CPU instance entry, so each
        // scheduled instance appears in the result.
        WLMDbInstInfo wlmInfo = handleException(cause, instConf.getSpName(), instConf.getSliceName(), instID,
                topSnapshot.getAllServiceNames(instID));
        metricsList.add(wlmInfo.getWlmInstMetrics());
        DbInstData instData = new DbInstData(wlmInfo.getDbInstData(), instConf);
        instCPUSet.add(instData);
      }
      m_DBWLMLogger.log(WLMLogLevel.FINER, "Finished the issued task for database "
                     + m_DBID + " instance "
                     + instID + " in the phase " +
                     m_PoolCurPhase.get());
    }

    // The round's problem is that of the lexicographically smallest failed instance, or none.
    m_DatabaseException = dbException;
    DbProblem dbProblem = null;
    if(m_DatabaseException != null) {
      dbProblem = m_DatabaseException.getDbProblem();
    }
    // Finally marshall the DbrDBInfo for this DB object.
    DbrDBInfo dbInfo = new DbrDBInfo(m_DBID, m_PoolCurPhase.get(),
                                     dbProblem, m_DBRscSettingsVer, instCPUSet);
    m_DBInfo.set(dbInfo);
    if (okToTransition) {
      // Transform phase and log
      m_PoolCurPhase.set(transformPhase(m_PoolCurPhase.get()));
      m_DBWLMLogger.log(WLMLogLevel.FINE, "The current execution phase for " +
                     "the database " + m_DBID + " is transformed to "
                     + m_PoolCurPhase.get());
    }

    return metricsList;
  }

  /**
   * Swith the Pool phase to next phase and return it.
   * This is called when the processing requested by the current phase are done.
   * @param curPhase
   * @return the next phase.
   */
  private DBPoolPhase transformPhase(DBPoolPhase curPhase) {
    DBPoolPhase newPhase = curPhase;
    if (curPhase == DBPoolPhase.INITIAL_SETUP) {
      // Mark the classifiers as loaded on all the connections.
      for (DBConnection conn : getAllDBConnections())
      {
        // All connections in the pool are marked loaded, not only the one the classifier task ran
        // on.
        conn.setClassifiersLoaded(true);
        conn.newClassifiersLoaded();
      }
      newPhase = DBPoolPhase.COLLECT_METRICS;
    } else if (curPhase == DBPoolPhase.COLLECT_METRICS) {
      // Reached when a connection reports its classifiers are no longer loaded. The next round
      // uploads them again.
      newPhase = DBPoolPhase.INITIAL_SETUP;
    }

    return newPhase;
  }

  /**
   * Get the DbrDBInfo stored by the last call of getDBTaskResult.
   * @return the last DbrDBInfo, or null if none was stored yet.
   */
  DbrDBInfo getDbrDBInfo() {
    return m_DBInfo.get();
  }

  /**
   * The DatabaseException that would have occured for this DB during
   * execution  of metrics task in the current loop (if any).
   * @return DatabaseException if exception occured, otherwise null.
   */
  DatabaseException getDbPoolException() {
    return m_DatabaseException;
  }

  /**
   * The given exception happened during metrics collection, here we consider the exceptions
   * that DB Task is expected to throw when something is wrong.
   * Missing metrics are generated for the instance.
   * @param cause
   * @param spName
   * @param sliceName
   * @param instID
   * @param instServices All services including default services running on this instance.
   * @return the instance data with 0 CPUs and the generated metrics.
   */
  private WLMDbInstInfo handleException(Throwable cause, String spName, String sliceName, String instID,
          Set<String> instServices) {
    boolean dbNotOpen = true;
    if(cause instanceof DatabaseException) {
      m_DatabaseException = (DatabaseException)cause;
      dbNotOpen = false;
    } else if (cause instanceof NotOpenException) {
      // The DB is not open, so the arrival rate is set to 0 for all
      // performance classes.
      dbNotOpen = true;
    } else if (cause instanceof InstanceException) {
      dbNotOpen = false;
    } else {
      // Rethrow any other throwable.
      ExceptionHelper.launderThrowable(cause);
    }

    // Returning empty WLMPartialMetrics and a DbInstData which has 0 as CPU count.
    Map<String, Set<String>> policyPcServiceMap =
      m_DBRuntime.getPolicyInfo().getPcServiceMap();
    Map<String, Boolean> pcZeroARMap = null;
    // Only NotOpenException leaves dbNotOpen true. That forces a zero arrival rate for every
    // class.
    pcZeroARMap = checkArrivalRate(sliceName, dbNotOpen,
                                   m_DBDefServiceName, instServices,
                                   policyPcServiceMap);

    WLMPartialMetrics wlmMetrics =
      WLMPartialMetrics.genMissingMetrics(spName,
                                          sliceName,
                                          pcZeroARMap);
    if (m_DBWLMLogger.isLoggable(WLMLogLevel.FINE)) {
      m_DBWLMLogger.log(WLMLogLevel.FINE,
                     "Generated the metrics data for server pool = " + spName +
                     " slice = " + sliceName + " instance = " + instID
                        + "\n" + LogHelper.logObj(wlmMetrics));
    }

    // The instance is reported with 0 CPUs whichever exception occurred.
    return new WLMDbInstInfo(new DbInstData(instID, false, 0, 0), wlmMetrics);
  }

  Map<String, Boolean> checkArrivalRate(String sliceName, boolean dbNotOpen, String dbDefService,
          Set<String> instServices, Map<String, Set<String>> policyPcServiceMap) {
    Map<String, Boolean> pcZeroARMap = new HashMap<String, Boolean>();
    // A application service is defined per slice. The service format is 
    // sliceName(default):service.
    String dbDefServiceName = sliceName+":"+dbDefService;
    // Always set arrival rate as 0 if DB is not open.
    // If this is not the case but there is no metrics generated for
    // a given service in current snapshot of running instances, it is
    // because the service is not currently running. Then we should set
    // the CPU and PR as 0 for that PC, unless this PC is
    // EPS_DEFAULT_PCNAME. In the latter case we just need to leave it
    // as -1 as at the least default service is always running if there
    // are any instances running in in the database.
    for (String pcName : policyPcServiceMap.keySet()) {
      // Example: slice "s1", default service "db", so the default name is "s1:db". A class with
      // services {"svcA", "s2:svcB"} becomes {"s1:svcA", "s2:svcB"}. It gets false if that set
      // holds "s1:db" or shares any entry with instServices. Otherwise it gets true.
      boolean zeroAR = dbNotOpen;
      if (!zeroAR) {
        // The default class is never zeroed unless the database is not open.
        if (pcName.equals(DBWLMServiceCommonImpl.policySetConst.EPS_DEFAULT_PCNAME.value())) {
          zeroAR = false;
        } else {
          Set<String> policyServiceSet = new HashSet<String>();
          for (String policyService : policyPcServiceMap.get(pcName)) {
            // A service without a slice prefix belongs to the given slice.
            if (policyService.contains(":")) {
                policyServiceSet.add(policyService);
            } else {
                policyServiceSet.add(sliceName+":"+policyService);
            }
          }
          // We do set to 0 if either the default service is not in a PC,
          // or there is not overlap between current running PC's
          // service set and default service. For both cases, if there is
          // really no metrics taken from the default service, set it
          // to 0, otherwise we rely on runner currently running for this
          // PC to figure out its service name, CPU and PR.
          zeroAR = !policyServiceSet.contains(dbDefServiceName);
          // removeAll returns true only when at least one running service matched.
          zeroAR = zeroAR && !policyServiceSet.removeAll(instServices);
        }
      }
      pcZeroARMap.put(pcName, zeroAR);
    }
    return pcZeroARMap;
  }

  /** Create a task scheduler which will get destroyed when
   * {@link #destroyDBPoolTaskScheduler()} is called. */
  void createDBPoolTaskScheduler() {
    // A cached thread pool is used, so the number of threads is not capped.
    m_DBTaskScheduler = Executors.newCachedThreadPool();
    m_DBWLMLogger.log(WLMLogLevel.FINER, "Created the task scheduler for " +
                     " the database with DB ID " + m_DBID);
  }

  /**
   * Shuts down the task scheduler and waits for the running tasks to finish.
   * This should not be called while DBMetricsTasks are inflight.
   */
  void destroyDBPoolTaskScheduler(){
    // Perform no-blocking shutdown.
    m_DBTaskScheduler.shutdown();
    try {
      // Waits up to 20 seconds after shutdown. A task still running after that is treated as
      // fatal.
      if(!m_DBTaskScheduler.awaitTermination(SCHEDULER_AWAIT_TERMINATION_TIME,
                                             TimeUnit.SECONDS)) {
        // Even after waiting for the prescribed time, the DB
        // Thread is still not stopped, so terminate the WLM Container.
        throw new WLMUncheckedInternalErrorException("Wlmd-2018", "DB Task", null);
      }
    } catch (InterruptedException ie) {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
    }

    // After this, createDBPoolTaskScheduler must run again before execDBTask can submit tasks.
    m_DBTaskScheduler = null;
    m_DBWLMLogger.log(WLMLogLevel.FINER, "Destroyed the task scheduler for " +
                     " the database with DB ID " + m_DBID);
  }

  synchronized void handleInstanceDown(DbInstConf inst) {
    String instanceName = inst.getInstName();
    // The connection for the down instance may not exist in the pool.
    DBConnection dbConn = m_DBConnections.get(instanceName);
    if (null != dbConn)
    {
      dbConn.terminateConnection();
      m_DBConnections.remove(instanceName);
      m_DBWLMLogger.log(WLMLogLevel.FINEST, "DB Instance ID " + 
              instanceName + " removed from DB connection pool with DB ID " +
              m_DBID);
    }
    else
    {
      // A down notice for an instance not in the pool is treated as an internal error.
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");//"Instance in pool not found for the given DB instance."
    }
  }

  synchronized void handleInstanceUp(DbInstConf inst) {
    String databaseName = inst.getDbName();
    String instanceName = inst.getInstName();

    DBConnection dbConnection = m_DBConnections.get(instanceName);

    if (null == dbConnection)
    {
      // The connection is keyed by instance name. dbRuntime is passed as the PasswdFetcher.
      dbConnection = m_DBRuntime.getDBConnProvider().createDBConnection(m_DBRuntime, inst);
      m_DBConnections.put(instanceName, dbConnection);

      m_DBWLMLogger.log(WLMLogLevel.FINEST, "DB Instance ID " + 
              instanceName +
                        " added to DB connection pool with DB ID " + databaseName);
    }
    else
    {
      // A second UP notice for an instance already in the pool is treated as an internal error.
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");//"Instance is in pool but was notified UP."
    }
  }

  Map<String,Integer> getDbSliceCpus() {
    // Returns the live map, so changes by the caller affect later rounds.
    return m_SliceCpus;
  }
}
