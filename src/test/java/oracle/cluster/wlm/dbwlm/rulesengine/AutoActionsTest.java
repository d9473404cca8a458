/*
 * Runs one recommendation cycle and one auto-action cycle on a TestCluster whose policy authorises
 * MoveServer, with automatic actions switched on by a system property. It then checks that node1
 * is stopped and that node6 joins sp_online.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * AutoActions after a cycle: the automatic actions when enabled, and the first recommended
 * action when the policy authorises its kind.
 */
public class AutoActionsTest {
    private static final String ENABLED = "oracle.cluster.wlm.dbwlm.rulesengine.automatic_actions_enabled";
    private TestCluster m_cluster;

    @After
    public void tearDown() {
        // tearDown runs even when the test fails, so the cluster goes down and the property cannot
        // leak into other tests.
        m_cluster.down();
        System.clearProperty(ENABLED);
    }

    @Test
    public void authorisedMoveAndStopOfAServerAtMemoryRiskAreCarriedOut() throws Exception {
        System.setProperty(ENABLED, "true");
        // replaceFirst adds the authorisation to the first PerfPolicy only.
        m_cluster = new TestCluster(TestCluster.examplePolicySet().replaceFirst("</PerfPolicy>",
                "<AuthorizedAction>MoveServer</AuthorizedAction></PerfPolicy>"));
        new AutoActions(m_cluster, m_cluster.m_ctx).setWLMServiceCommon(m_cluster.m_service);
        m_cluster.load("sales_pc", "sp_online", "sales", 100, 0.05, 0.5, 0.05, 0.2);
        // node1 gets far less free memory than node2, 1000 against 9000.
        m_cluster.m_freeMem.put("node1", 1000.0);
        m_cluster.m_freeMem.put("node2", 9000.0);
        m_cluster.up();
        m_cluster.runRecommend();
        m_cluster.runAutoActions();

        assertEquals(Arrays.asList("node1"), m_cluster.m_stopped);
        assertTrue(m_cluster.getTopologySnapshot().getNodeNamesForSP("sp_online").contains("node6"));
    }
}
