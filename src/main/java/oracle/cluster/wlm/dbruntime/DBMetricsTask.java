/*
 * Runs one metrics round for a single database instance as a Callable on the pool's executor. When
 * flagged, it first has the pool reconcile the consumer-group settings. It then either reads the
 * instance CPU count or sets it to a given slice count, pulls raw metrics for its server pool and
 * slice, and returns both together. Any failure reaches the pool through the Future.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Set;
import java.util.concurrent.Callable;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.wlm.rulefacts.DbInstData;

public class DBMetricsTask implements Callable<WLMDbInstInfo> {

  private final DBConnectionPool m_DBPool;
  private final DBConnection m_DBConnection;
  private final String m_spName;
  private final String m_sliceName;
  private final boolean m_CGcompare;
  /** Used for detecting whether some test hook is active. */
  private final WLMInstanceContext m_DBWLMInstanceContext;
  private final WLMLogger m_DBWLMLogger;
  private final Set<String> m_pcNames;
  /** Copy of the Capability Matrix polled by the container/DBConnectionPool. */
  private final DBCapability m_DBCap;
  private final int m_sliceCpu;
  /**
   * Sentinel meaning no CPU count was given. The shorter constructor passes it, and call() then
   * only queries the CPU count instead of setting it.
   */
  private static final int NOT_SET_CPU = -1;

  /** Constructor with the CPU count to set on the instance. */
  DBMetricsTask(DBConnectionPool dbPool, DBConnection dbConnection, String spName, String sliceName, boolean compare,
          WLMInstanceContext ctx, Set<String> pcNames, DBCapability dbCap, int sliceCpu) {
    m_DBPool = dbPool;
    m_DBConnection = dbConnection;
    m_spName = spName;
    m_sliceName = sliceName;
    m_CGcompare = compare;
    m_DBWLMInstanceContext = ctx;
    m_DBWLMLogger = ctx.getLogger();
    m_pcNames = pcNames;
    m_sliceCpu = sliceCpu;
    m_DBCap = dbCap;
  }

  DBMetricsTask(DBConnectionPool dbPool, DBConnection dbConnection, String spName, String sliceName, boolean compare,
          WLMInstanceContext ctx, Set<String> pcNames, DBCapability dbCap) {
    this(dbPool, dbConnection, spName, sliceName, compare, ctx, pcNames, dbCap, NOT_SET_CPU);
  }

  @Override
  public WLMDbInstInfo call() throws DatabaseException, NotOpenException, InstanceException {
    m_DBWLMLogger.log(WLMLogLevel.FINER, "Attempting to execute metrics task by " + m_DBConnection.getDBInstanceID());

    // The pool passes true only to the first task it schedules in a round, so the settings check
    // runs once per database. The pool method is synchronized.
    if (m_CGcompare) {
      m_DBPool.compareAndUploadCG(m_DBConnection);
    }

    DbInstData instData = null;
    if (m_sliceCpu == NOT_SET_CPU) {
      instData = m_DBConnection.queryInstCPU(false);
    } else {
      // A requested count on a database whose capability lacks instance caging is raised as an
      // internal error. It is not one of the three declared exceptions that the pool's
      // handleException turns into missing metrics.
      if (!m_DBCap.getInstCagingKnob()) {
        throw new WLMUncheckedInternalErrorException("Wlmf-3016");
      } else {
        instData = m_DBConnection.setInstCpu(m_sliceCpu);
      }
    }

    // The configured CPU count from the query or set step is passed along with the metric view
    // version from the capability snapshot captured when the task was built.
    WLMPartialMetrics instMetrics = m_DBConnection.retrieveRawMetrics(getDBMetricsTaskName(), m_spName, m_sliceName,
            instData.getConfigCpus(), m_pcNames, m_DBCap.getMetricViewVersion());

    WLMDbInstInfo wlmInstInfo = new WLMDbInstInfo(instData, instMetrics);
    // Call a TestHook after the DB calls of this task, so that test cases
    // can change the environment before the next DB call.
    m_DBWLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.DBTask_1, this);

    return wlmInstInfo;
  }

  // convenience function to generate appropriate string for the task
  private String getDBMetricsTaskName() {
    // hashCode tells apart separate task objects for the same instance, for example across rounds.
    return "[DBMetricsTask-" + m_DBConnection.getDBID() + "." + m_DBConnection.getDBInstanceID() + ", " + hashCode()
            + "]";
  }

  public String getDBMetricsTaskInstance() {
    return (m_DBConnection.getDBInstanceID());
  }

}
