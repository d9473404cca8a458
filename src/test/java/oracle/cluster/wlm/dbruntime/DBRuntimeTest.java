/*
 * Drives DBRuntime with the real mediator against StubDatabase. Each test calls start, which
 * stores a system and the example policy set with DayTime active, then runs the runtime one
 * collection round per runTask call. Each test then checks what StubDatabase recorded or what the
 * runtime reports. Registry state lives in its own directory under target through the
 * wlm.stubs.state property, which setUp sets and tearDown restores. StubDatabase is reset around
 * each test, so injected failures and recorded calls do not carry over.
 */
package oracle.cluster.wlm.dbruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import oracle.cluster.wlm.container.framework.WLMBaseContextImpl;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.cluster.wlm.event.EventHelper;
import oracle.ops.mgmt.cluster.Version;
import oracle.wlm.event.WLMEventSubscriber;
import oracle.wlm.rulefacts.DbProblem;
import oracle.wlm.rulefacts.DbrDBInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import wlmstubs.db.StubDatabase;

/**
 * The DB runtime with the real mediator, the example policy set and the in-process database
 * stand-in, stepped one collection round at a time.
 */
public class DBRuntimeTest
{
    private static final String SYSTEM_ID = "wlmclu";
    private final WLMLogger m_log = WLMLogger.getWLMLogger("dbruntime.test");
    private String m_savedState;
    private DBRuntime m_rt;

    @Before
    public void setUp() throws Exception
    {
        m_savedState = System.getProperty("wlm.stubs.state");
        // a registry of this test's own
        Files.deleteIfExists(Paths.get("target", "dbruntime-state", "ocr.properties"));
        // Set before start builds the persistence manager.
        System.setProperty("wlm.stubs.state", "target/dbruntime-state");
        StubDatabase.reset();
    }

    @After
    public void tearDown()
    {
        // Relies on start having set m_rt, so every test must call start. Free-running comes first
        // so no task is left waiting for a step when the component is deactivated and
        // unregistered.
        m_rt.setFreeRunning();
        m_rt.deactivateComponentTasks();
        m_rt.unRegisterComponent();
        StubDatabase.reset();
        // Restores the property exactly, clearing it when it was unset before.
        if (m_savedState == null)
            System.clearProperty("wlm.stubs.state");
        else
            System.setProperty("wlm.stubs.state", m_savedState);
    }

    /** Starts the runtime under policy DayTime, with sales_pc's objective in milliseconds. */
    private void start(String salesObjective) throws Exception
    {
        // System info and the policy set are stored before the runtime is built and started.
        Version v = new Version();
        DBWLMPersistenceMgr pm = new DBWLMPersistenceMgr(new WLMBaseContextImpl(v, m_log, m_log));
        WLMInstanceContext ctx = new DBWLMInstanceContextImpl(SYSTEM_ID, v, pm, m_log, m_log, true, false);
        pm.storeManagedSystemInfo(new WLMInstanceStatusInfo(SYSTEM_ID, WLMDeployment.NONE, false, v, null, null));
        String ps = new String(Files.readAllBytes(Paths.get("example-policyset.xml")), StandardCharsets.UTF_8);
        // Each literal Value="500" becomes the given objective, so start("500") keeps the file as
        // it is.
        pm.storePolicySetAndPolicy(SYSTEM_ID, ps.replace("Value=\"500\"", "Value=\"" + salesObjective + "\""),
                                   "DayTime");
        m_rt = new DBRuntime(new DBWLMMediator(ctx, new DBWLMServiceMgr(ctx), new EventHelper(ctx)), ctx);
        // Lifecycle order is init, cross-register, then activate; WLMComponentTest shows an
        // activation from CREATED failing with Wlmf-3012.
        m_rt.initComponent();
        m_rt.crossRegisterComponent();
        m_rt.activateComponentTasks();
    }

    /**
     * Finds a class in the latest metrics; an unknown name fails the test with the name as
     * message.
     */
    private PCMetrics pc(String name)
    {
        for (PCMetrics pc : m_rt.getDbRuntimeData().getWLMMetrics().getPCMetrics())
            if (pc.getPCName().equals(name))
                return pc;
        throw new AssertionError(name);
    }

    @Test
    public void classifiersFirstThenPSMPerClass() throws Exception
    {
        start("1");
        m_rt.runTask();
        assertTrue(StubDatabase.classifierCount("sales") > 0);
        // The first round sets up classifiers and yields no PSM yet (NaN); the second round below
        // gives one per class.
        assertTrue(Double.isNaN(pc("sales_pc").getPSM()));
        m_rt.runTask();
        // sales_pc's requests take longer than 1 ms, Default_pc's less than 2000 ms
        assertTrue(pc("sales_pc").getPSM() < 0);
        assertTrue(pc("Default_pc").getPSM() > 0);
        // The second round also reports successful requests for sales_pc across all pools.
        assertTrue(pc("sales_pc").getAllSpReqRateSucc() > 0);
    }

    @Test
    public void sliceCpuCountReachesInstances() throws Exception
    {
        start("500");
        m_rt.runTask();
        // Asks for 2 CPUs for database sales in pool sp_online; the instances change only in the
        // next round.
        m_rt.updateSpSliceCpus("sp_online", Collections.singletonMap("sales", 2));
        m_rt.runTask();
        assertEquals(2, StubDatabase.configuredCpus("sales", "sales1"));
        assertEquals(2, StubDatabase.configuredCpus("sales", "sales3"));
        // hr1 stays at 4, so only the named slice changes.
        assertEquals(4, StubDatabase.configuredCpus("hr", "hr1"));
    }

    @Test
    public void changedConsumerGroupPlanIsPushed() throws Exception
    {
        start("500");
        m_rt.runTask();
        m_rt.runTask();
        ResourceSettings plan = new ResourceSettings();
        // Class sales_pc to consumer group 1.
        plan.addMapping("sales_pc", "1");
        m_rt.updateResourcePlan(plan);
        m_rt.runTask();
        // Group 1 reaches the database as ORA$APPQOS_1 and is kept as the runtime's current plan.
        assertEquals("ORA$APPQOS_1", StubDatabase.groupMappings("sales").get("sales_pc"));
        assertEquals("1", m_rt.getCurrentResourcePlan().getMappingConsumerGroup("sales_pc"));
        // "NULL" takes the class's consumer group away again
        plan.addMapping("sales_pc", "NULL");
        m_rt.updateResourcePlan(plan);
        m_rt.runTask();
        // Both the database mappings and the runtime's current plan end up empty.
        assertTrue(StubDatabase.groupMappings("sales").isEmpty());
        assertTrue(m_rt.getCurrentResourcePlan().isEmpty());
    }

    @Test
    public void wrongPasswordIsReportedAsDatabaseNotEnabled() throws Exception
    {
        start("500");
        // Both hr instances fail their next CONNECT with code 1017.
        StubDatabase.failNext("hr1", "CONNECT", 1017);
        StubDatabase.failNext("hr2", "CONNECT", 1017);
        m_rt.runTask();
        DbProblem problem = null;
        for (DbrDBInfo db : m_rt.getDbRuntimeData().getDbInfos())
            if (db.getDbId().equals("hr"))
                problem = db.getProblem();
        // Reported with cause DB_NotEnabled and action DisableEnable_DB, not as a generic failure.
        assertEquals("DB_NotEnabled", problem.getCause().getKey());
        assertEquals("DisableEnable_DB", problem.getAction().getKey());
    }

    @Test
    public void aFailedInstanceIsReportedBesideInstancesThatWork() throws Exception
    {
        start("500");
        // One clean round first, so every sales instance has been read before any failure.
        m_rt.runTask();
        // each instance in turn, so one of them is read before another that works
        for (String inst : new String[] {"sales1", "sales2", "sales3"})
        {
            // Code 942 on the pc-metric query of this one instance only; the other instances still
            // answer.
            StubDatabase.failNext(inst, "v$wlm_pcmetric", 942);
            m_rt.runTask();
            DbProblem problem = null;
            for (DbrDBInfo db : m_rt.getDbRuntimeData().getDbInfos())
                if (db.getDbId().equals("sales"))
                    problem = db.getProblem();
            assertNotNull(inst, problem);
            // Whatever position the failing instance has in the round, sales gets a
            // DB_Wide_Problem.
            assertEquals(inst, "DB_Wide_Problem", problem.getCause().getKey());
        }
    }

    @Test
    public void alertTaskWritesNegativeIntervals() throws Exception
    {
        // Objective 1 ms again, so sales_pc misses it.
        start("1");
        m_rt.runTask();
        m_rt.runTask();
        WLMEventSubscriber<EMAlertEvent> sub = new WLMEventSubscriber<EMAlertEvent>(
            WLMEventSubscriber.WLMEventSubType.UNSYNCHRONIZED, m_rt.getEMAlertEventRegistrator(), m_log);
        sub.register();
        // the alert task waits for single-stepping to end
        m_rt.setFreeRunning();
        // Takes the first queued alert straight after setFreeRunning returns, without waiting.
        EMAlertEvent event = sub.getAllQueuedEvents().get(0);
        // sales_pc must have an entry, and it must not be negative.
        assertTrue(event.getNegativePSMIntervals().getNegativePSMs().get("sales_pc") >= 0);
        List<Object[]> rows = StubDatabase.metricsStream("sales");
        assertEquals(2, rows.size());
        for (Object[] row : rows)
            assertTrue(row[1].equals("sales_pc") || ((Long) row[2]) == 0L);
    }
}
