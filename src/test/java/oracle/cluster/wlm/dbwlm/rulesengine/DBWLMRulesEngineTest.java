/*
 * Loads sales_pc into sp_online and Default_pc into sp_batch. Each test brings the cluster up,
 * runs recommend and parses the XML results back through WLMSchemaHelper. whatIf asks for
 * sp_online at 3 servers against the given recommendation time stamp, and psm picks one class's
 * PSM out of a list of performance entries.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import oracle.cluster.wlm.container.framework.WLMException;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.ServerPoolViolation;
import oracle.wlm.schemas.recommendations.WLMRecommendations;
import oracle.wlm.schemas.whatifoutput.WhatIfOutput;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.schemas.wlmcommon.PCPerfType;
import oracle.wlm.util.WLMSchemaHelper;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaType;

/**
 * One recommendation cycle of the rules engine over the cluster of TestCluster, through the
 * service operations. sales_pc (High, 500 ms) runs in sp_online at 0.8 s, so its PSM is -0.6.
 */
public class DBWLMRulesEngineTest {
    private TestCluster m_cluster;

    @Before
    public void setUp() throws Exception {
        m_cluster = new TestCluster(TestCluster.examplePolicySet());
        m_cluster.load("sales_pc", "sp_online", "sales", 100, 0.05, 0.5, 0.05, 0.2);
        m_cluster.load("Default_pc", "sp_batch", "hr", 50, 0.1, 0.1, 0.1, 0.1);
    }

    @After
    public void tearDown() {
        m_cluster.down();
    }

    private WLMRecommendations recommend() throws Exception {
        m_cluster.up();
        m_cluster.runRecommend();
        return (WLMRecommendations) WLMSchemaHelper.toObj(WLMSchemaType.RECOMMENDATIONS,
                m_cluster.m_service.fetchRecommendations());
    }

    /** A what-if of sp_online with 3 servers. */
    private WhatIfOutput whatIf(Calendar timeStamp) throws Exception {
        // The %s placeholder receives the time stamp in xsd:dateTime form.
        String input = "<WhatIfInput xmlns='urn:wlm:whatifinput' xmlns:c='urn:wlm:wlmcommon' TimeStamp='%s'>"
                + "<SvrPoolSize AppliesTo='sp_online' MinLimit='1' MaxLimit='3'><c:Allocation Setting='3'/>"
                + "</SvrPoolSize></WhatIfInput>";
        return (WhatIfOutput) WLMSchemaHelper.toObj(WLMSchemaType.WHATIF_OUTPUT, m_cluster.m_service
                .performWhatIf(String.format(input, DatatypeConverter.printDateTime(timeStamp))));
    }

    private static double psm(List<PCPerfType> perfs, String pc) {
        for (PCPerfType p : perfs) {
            if (p.getName().equals(pc)) {
                return p.getPSM();
            }
        }
        // A missing class fails the test with the class's name instead of returning a default.
        throw new AssertionError(pc);
    }

    @Test
    public void recommendationsBeforeTheFirstCycleSayDataIsBeingCollected() throws Exception {
        m_cluster.up();
        WLMRecommendations rec = (WLMRecommendations) WLMSchemaHelper.toObj(WLMSchemaType.RECOMMENDATIONS,
                m_cluster.m_service.fetchRecommendations());
        assertEquals("CollectingData", rec.getSysMsg().get(0).getKey());
        assertTrue(rec.getAction().isEmpty());
        // Before any cycle there is no data, so the what-if projects NaN as the PSM of sales_pc.
        assertTrue(Double.isNaN(psm(whatIf(rec.getTimeStamp()).getPCPerf(), "sales_pc")));
    }

    @Test
    public void sharedDatabaseGetsAConsumerGroupThatThePlanTakes() throws Exception {
        // Both classes now run in the one database sales within sp_online on node1 to node3. After
        // makeItSo, the plan maps sales_pc to the last action parameter, group 1.
        m_cluster.pool("sp_online", 1, 3, 10, "node1", "node2", "node3");
        m_cluster.m_metrics.clear();
        m_cluster.load("sales_pc", "sp_online", "sales", 100, 0.05, 0.5, 0.05, 0.2);
        m_cluster.load("Default_pc", "sp_online", "sales", 100, 0.05, 0.2, 0.05, 0.2);
        WLMRecommendations rec = recommend();
        // Weights 2 and 2 become 4 and 2: sales_pc's CPU wait scales by (8/3) / 2 * 2 / 4.
        ActionType best = rec.getAction().get(0);
        assertEquals(Arrays.asList("sales_pc", "2", "1"), best.getDesc().getParam());
        // Traced: the wait shrinks to 2/3, so a third of 0.5 s is recovered, 1000 * 0.5 / 3 ≈
        // 166.7 ms. Divided by the 500 ms objective, that gives 1/3.
        assertEquals(1000 * 0.5 / 3 / 500, best.getRcvrValue(), 1e-9);

        m_cluster.m_service.makeItSo(best.getID());
        assertEquals("1", m_cluster.getCurrentResourcePlan().getMappingConsumerGroup("sales_pc"));
    }

    @Test
    public void whatIfOnTheRecommendationReturnsItsProjection() throws Exception {
        WLMRecommendations rec = recommend();
        // The Free pool, least important, gives node6: sales_pc's waits of 0.7 s shrink to 2/3,
        // which adds 1000 * 0.7 / 3 / 500 to its PSM of -0.6.
        assertEquals(Arrays.asList("node6", "Free", "sp_online"), rec.getAction().get(0).getDesc().getParam());
        // 0.7 / 3 * 2 ≈ 0.4667, the same as 1000 * 0.7 / 3 / 500. The what-if must therefore
        // report -0.6 + 0.4667 ≈ -0.1333 for sales_pc and propose the same move first.
        assertEquals(0.7 / 3 * 2, rec.getAction().get(0).getRcvrValue(), 1e-9);
        WhatIfOutput out = whatIf(rec.getTimeStamp());
        assertEquals(psm(rec.getPCPerf(), "sales_pc") + rec.getAction().get(0).getRcvrValue(),
                psm(out.getPCPerf(), "sales_pc"), 1e-9);
        assertEquals(rec.getAction().get(0).getDesc().getParam(), out.getAction().get(0).getDesc().getParam());

        // A time stamp one second off the recommendations' is refused with Wlmf-3014.
        Calendar other = (Calendar) rec.getTimeStamp().clone();
        other.add(Calendar.SECOND, 1);
        try {
            whatIf(other);
            fail();
        } catch (WLMException e) {
            assertEquals("Wlmf-3014", e.getKey());
        }
    }

    @Test
    public void poolBelowItsPolicyMinimumShowsAViolation() throws Exception {
        m_cluster.pool("sp_batch", 1, 2, 5);
        m_cluster.up();
        m_cluster.runRecommend();
        for (ServerPoolFound spf : m_cluster.getServerPoolStatus().getSystemPools()) {
            List<ServerPoolViolation> v = spf.getViolations();
            // Only sp_batch, given no nodes and a first bound of 1, has a violation. Its cause
            // parameters are the pool name, 0 and 1.
            assertEquals(spf.getSpName(), spf.getSpName().equals("sp_batch") ? 1 : 0, v.size());
            if (!v.isEmpty()) {
                assertEquals(Arrays.asList("sp_batch", 0, 1), v.get(0).getCause().getParams());
            }
        }
    }
}
