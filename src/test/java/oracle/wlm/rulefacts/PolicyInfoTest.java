/*
 * Builds PolicyInfo from the example policy set through PolicySetHelper and checks what it derives
 * for one policy: version, classes in classifier order, ranks, objectives, pool values,
 * classifiers and the services of each class. An unknown policy or rank must fail validation.
 */
package oracle.wlm.rulefacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.schemas.helpers.PolicySetHelper;
import oracle.wlm.util.WLMValidationException;

import org.junit.Test;

public class PolicyInfoTest
{
    private static PolicyInfo build(String xml, String policy) throws Exception
    {
        // The version passed here, 7, comes back from getVersion; the last argument is the cluster
        // name.
        return new PolicySetHelper(xml, WLMLogger.getWLMLogger("rulefacts.test"), null)
            .buildPolicyInfo(7, policy, "wlmclu");
    }

    private static String example() throws Exception
    {
        return new String(Files.readAllBytes(Paths.get("example-policyset.xml")), "UTF-8");
    }

    @Test
    public void exampleDayTime() throws Exception
    {
        PolicyInfo pi = build(example(), "DayTime");
        assertEquals(7, pi.getVersion());
        // Class names keep classifier order, with sales_pc's classifier first.
        assertEquals(Arrays.asList("sales_pc", "Default_pc"), new ArrayList<String>(pi.getPCNames()));
        Map<String, Integer> ranks = new HashMap<String, Integer>();
        ranks.put("sales_pc", 4);
        ranks.put("Default_pc", 2);
        assertEquals(ranks, pi.getPcRankMap());
        PerfObj sales = pi.getPerfObjectives().get("sales_pc");
        assertEquals("AvgResp", sales.getPoType().getPoMode().getPoMode());
        assertEquals(false, sales.getPoType().getMeasureOnly());
        // The DayTime objective for sales_pc is 500.0.
        assertEquals(500.0, sales.getValue(), 0.0);
        WLMServerPoolNew online = pi.getServerPoolValues().get("sp_online");
        assertEquals(Arrays.asList(1, 3, 10), Arrays.asList(online.getSPMinSize(),
                     online.getSPMaxSize(), online.getSPImportance()));
        // The database pool names are exactly the pools of the policy.
        assertEquals(pi.getServerPoolValues().keySet(), pi.getDbSpNames());
        assertEquals(2, pi.getNumClassifiers());
        // Each classifier key is the class name, a bar, then the expression; each value is that
        // classifier's order.
        assertEquals(Arrays.asList("sales_pc|SERVICE_NAME INSET sales:sales_oltp",
                                   "Default_pc|SERVICE_NAME NOTINSET SYS$BACKGROUND"),
                     new ArrayList<String>(pi.getClassifiers().keySet()));
        // Each class maps to a work class of the same name, written as class:class.
        assertEquals(Arrays.asList("sales_pc:sales_pc", "Default_pc:Default_pc"), pi.getPcWRCs());
        assertEquals(Collections.singleton("sales:sales_oltp"), pi.getPcServiceMap().get("sales_pc"));
        // Default_pc names no service, so its set is empty rather than missing.
        assertTrue(pi.getPcServiceMap().get("Default_pc").isEmpty());
        // In NightTime, sales_pc has no objective value, and it reads as NaN.
        assertTrue(Double.isNaN(build(example(), "NightTime").getPerfObjectives().get("sales_pc")
                                .getValue()));
    }

    @Test
    public void classesFollowClassifierOrder() throws Exception
    {
        // The swap goes through the placeholder x, because replacing 1 by 2 directly would give
        // both classifiers Order 2 before the second replace ran.
        String swapped = example().replace("Order=\"1\"", "Order=\"x\"")
                                  .replace("Order=\"2\"", "Order=\"1\"")
                                  .replace("Order=\"x\"", "Order=\"2\"");
        PolicyInfo pi = build(swapped, "DayTime");
        assertEquals(Arrays.asList("Default_pc", "sales_pc"), new ArrayList<String>(pi.getPCNames()));
        // The values are the orders in ascending order, matching the new class order.
        assertEquals(Arrays.asList(1, 2), new ArrayList<Integer>(pi.getClassifiers().values()));
    }

    @Test(expected = WLMValidationException.class)
    public void policyNotInSetRefused() throws Exception
    {
        // Weekend is not a policy of the example set.
        build(example(), "Weekend");
    }

    @Test(expected = WLMValidationException.class)
    public void unknownRankRefused() throws Exception
    {
        // Urgent is not a rank the helper knows, so the build is refused.
        build(example().replace("Rank=\"High\"", "Rank=\"Urgent\""), "DayTime");
    }
}
