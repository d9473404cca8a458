/*
 * Runs the whole program on the stub cluster, database and wallet. start assembles persistence,
 * instance context, mediator and DBWLM by hand on an empty registry file, starts the service,
 * exchanges versions, enables the policy set with LOCAL deployment, and steps two metric
 * collections and one recommendation. Each test edits the example policy set or the stub data so
 * that sales_pc misses its objective, carries out an action through makeItSo and checks its
 * effect. tearDown releases stepped tasks, stops the service and resets stubs and cluster for
 * later tests.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.wlm.container.framework.WLMBaseContextImpl;
import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.dbwlm.DBWLM;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.dbwlm.DBWLMServiceCommonImpl;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.cluster.wlm.event.EventHelper;
import oracle.ops.mgmt.cluster.Version;
import oracle.wlm.schemas.recommendations.WLMRecommendations;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.util.WLMSchemaHelper;
import wlmstubs.db.StubDatabase;

/**
 * The whole program on the cluster, database and OS monitor stand-ins, stepped one task at a
 * time, on the example policy with a missed objective for sales_pc.
 */
public class ProgramTest {
    private DBWLM m_dbwlm;
    private DBWLMMediator m_mediator;

    @After
    public void tearDown() throws Exception {
        // Free running has to come first, or the stop would wait for tasks still held for
        // stepping.
        m_dbwlm.getDBWLMTestServiceCommonImpl().setFreeRunning();
        m_dbwlm.stopService(true);
        StubDatabase.reset();
        System.clearProperty("wlm.stubs.state");
        System.clearProperty("wlm.stubs.wallet");
        ClusterModel.load(null);
    }

    /** Starts the program on a new registry, enables this policy set and steps a cycle. */
    private DBWLMServiceCommonImpl start(String policySet) throws Exception {
        // Deleting the registry file makes each start begin with no stored state, so the status
        // stored below is the only one.
        Files.deleteIfExists(Paths.get("target", "program-state", "ocr.properties"));
        System.setProperty("wlm.stubs.state", "target/program-state");
        WLMLogger log = WLMLogger.getWLMLogger("program.test");
        Version v = new Version();
        DBWLMPersistenceMgr pm = new DBWLMPersistenceMgr(new WLMBaseContextImpl(v, log, log));
        WLMInstanceContext ctx = new DBWLMInstanceContextImpl("wlmclu", v, pm, log, log, true, true);
        // The instance is recorded as disabled with no deployment before the mediator and DBWLM
        // are built on this context.
        pm.storeManagedSystemInfo(new WLMInstanceStatusInfo("wlmclu", WLMDeployment.NONE, false, v, null, null));
        m_mediator = new DBWLMMediator(ctx, new DBWLMServiceMgr(ctx), new EventHelper(ctx));
        m_dbwlm = new DBWLM(m_mediator, ctx, ManagementFactory.getPlatformMBeanServer());
        m_dbwlm.startService();
        DBWLMServiceCommonImpl service = m_dbwlm.getDBWLMServiceCommonImpl();
        // The version exchange comes before every other operation, because the service refuses
        // them until it has happened.
        service.exchangeAPIVersionInfo(1, 1);
        service.enablePolicySet(policySet, "DayTime");
        service.enable("local");
        m_dbwlm.getDBWLMTestServiceCommonImpl().collectDbMetrics();
        m_dbwlm.getDBWLMTestServiceCommonImpl().collectDbMetrics();
        m_dbwlm.getDBWLMTestServiceCommonImpl().runRecommend();
        return service;
    }

    /** A 1 ms objective for sales_pc and room for a fourth server in sp_online. */
    @Test
    public void missedObjectiveGetsAServerThatIsMovedWhenMadeSoAndBlocksAnotherAction() throws Exception {
        StubDatabase.reset();
        DBWLMServiceCommonImpl service = start(TestCluster.examplePolicySet().replace("Value=\"500\"", "Value=\"1\"")
                .replace("MinSize=\"1\" MaxSize=\"3\"", "MinSize=\"1\" MaxSize=\"4\""));

        WLMRecommendations rec = (WLMRecommendations) WLMSchemaHelper.toObj(
                WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS, service.fetchRecommendations());
        assertEquals("sales_pc", rec.getTargetPC().getName());
        ActionType best = rec.getAction().get(0);
        assertEquals(Arrays.asList("node6", "Free", "sp_online"), best.getDesc().getParam());
        assertTrue(best.getRcvrValue() > 0);
        service.makeItSo(best.getID());
        assertTrue(m_mediator.getTopologySnapshot().getNodeNamesForSP("sp_online").contains("node6"));
        try {
            // Once the first action has been carried out, the second one from the same cycle is
            // refused with Wlmf-3015.
            service.makeItSo(rec.getAction().get(1).getID());
            fail();
        } catch (WLMException e) {
            assertEquals("Wlmf-3015", e.getKey());
        }
    }

    @Test
    public void missedObjectiveGetsACpuFromAnotherDatabaseOfThePoolWhenMadeSo() throws Exception {
        // crm beside sales in sp_online, both caged at 2 of their 4 CPUs
        Path cluster = Paths.get("target", "program-cluster.properties");
        // Adds crm, with instances on node1 to node3 and a running uniform service, to a copy of
        // the stub cluster file, and adds its password to a copy of the wallet. Both copies are
        // written under target, so the stub data files stay unchanged.
        Files.writeString(cluster, Files.readString(Paths.get("stubs/data/cluster.properties"))
                + "\ndb.crm=sp_online\ndb.crm.instances=node1:crm1,node2:crm2,node3:crm3\n"
                + "svc.crm.crm_svc=UNIFORM,true\nsvc.crm.crm_svc.running=node1,node2,node3\n");
        Path wallet = Paths.get("target", "program-wallet.properties");
        Files.writeString(wallet, Files.readString(Paths.get("stubs/data/wallet.properties"))
                + "\nAPPQOSDB/crm/APPQOSSYS=crm_pw1\n");
        ClusterModel.load(cluster.toString());
        System.setProperty("wlm.stubs.wallet", wallet.toString());
        StubDatabase.reset();
        StubDatabase.set("crm.load.crm_svc", "100,2000,1000,100");
        StubDatabase.set("sales.cpu_count", "2");
        StubDatabase.set("crm.cpu_count", "2");
        // A 10 ms objective for sales_pc is then missed.
        DBWLMServiceCommonImpl service = start(TestCluster.examplePolicySet().replace("Value=\"500\"", "Value=\"10\""));

        WLMRecommendations rec = (WLMRecommendations) WLMSchemaHelper.toObj(
                WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS, service.fetchRecommendations());
        // The CPU move is found by its message key, not by its position in the action list.
        ActionType move = rec.getAction().stream().filter(a -> a.getDesc().getKey().equals("Act_MoveCPU"))
                .findFirst().get();
        // The parameters are one CPU, from crm to sales, within sp_online.
        assertEquals(Arrays.asList("1", "crm", "sales", "sp_online"), move.getDesc().getParam());
        service.makeItSo(move.getID());
        m_dbwlm.getDBWLMTestServiceCommonImpl().collectDbMetrics();
        for (String node : Arrays.asList("1", "2", "3")) {
            // On each of the three nodes sales goes from 2 to 3 CPUs and crm from 2 to 1. Instance
            // names are the database name plus the node number.
            assertEquals(3, StubDatabase.configuredCpus("sales", "sales" + node));
            assertEquals(1, StubDatabase.configuredCpus("crm", "crm" + node));
        }
    }
}
