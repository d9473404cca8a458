package oracle.cluster.wlm.dbwlm.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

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
 * time: the example policy with a 1 ms objective for sales_pc and room for a fourth server in
 * sp_online.
 */
public class ProgramTest {
    private DBWLM m_dbwlm;
    private DBWLMMediator m_mediator;

    @After
    public void tearDown() throws Exception {
        m_dbwlm.getDBWLMTestServiceCommonImpl().setFreeRunning();
        m_dbwlm.stopService(true);
        StubDatabase.reset();
        System.clearProperty("wlm.stubs.state");
    }

    @Test
    public void missedObjectiveGetsAServerThatIsMovedWhenMadeSoAndBlocksAnotherAction() throws Exception {
        Files.deleteIfExists(Paths.get("target", "program-state", "ocr.properties"));
        System.setProperty("wlm.stubs.state", "target/program-state");
        StubDatabase.reset();
        WLMLogger log = WLMLogger.getWLMLogger("program.test");
        Version v = new Version();
        DBWLMPersistenceMgr pm = new DBWLMPersistenceMgr(new WLMBaseContextImpl(v, log, log));
        WLMInstanceContext ctx = new DBWLMInstanceContextImpl("wlmclu", v, pm, log, log, true, true);
        pm.storeManagedSystemInfo(new WLMInstanceStatusInfo("wlmclu", WLMDeployment.NONE, false, v, null, null));
        m_mediator = new DBWLMMediator(ctx, new DBWLMServiceMgr(ctx), new EventHelper(ctx));
        m_dbwlm = new DBWLM(m_mediator, ctx, ManagementFactory.getPlatformMBeanServer());
        m_dbwlm.startService();
        DBWLMServiceCommonImpl service = m_dbwlm.getDBWLMServiceCommonImpl();
        service.exchangeAPIVersionInfo(1, 1);
        service.enablePolicySet(TestCluster.examplePolicySet().replace("Value=\"500\"", "Value=\"1\"")
                .replace("MinSize=\"1\" MaxSize=\"3\"", "MinSize=\"1\" MaxSize=\"4\""), "DayTime");
        service.enable("local");
        m_dbwlm.getDBWLMTestServiceCommonImpl().collectDbMetrics();
        m_dbwlm.getDBWLMTestServiceCommonImpl().collectDbMetrics();
        m_dbwlm.getDBWLMTestServiceCommonImpl().runRecommend();

        WLMRecommendations rec = (WLMRecommendations) WLMSchemaHelper.toObj(
                WLMSchemaHelper.WLMSchemaType.RECOMMENDATIONS, service.fetchRecommendations());
        assertEquals("sales_pc", rec.getTargetPC().getName());
        ActionType best = rec.getAction().get(0);
        assertEquals(Arrays.asList("node6", "Free", "sp_online"), best.getDesc().getParam());
        assertTrue(best.getRcvrValue() > 0);
        service.makeItSo(best.getID());
        assertTrue(m_mediator.getTopologySnapshot().getNodeNamesForSP("sp_online").contains("node6"));
        try {
            service.makeItSo(rec.getAction().get(1).getID());
            fail();
        } catch (WLMException e) {
            assertEquals("Wlmf-3015", e.getKey());
        }
    }
}
