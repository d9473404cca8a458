/*
 * Builds one snapshot of the sample cluster through the service manager and checks its lookups by
 * pool, node, database instance and service, including null answers for unknown names.
 */
package oracle.wlm.rulefacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.ops.mgmt.cluster.Version;

import org.junit.Test;

/**
 * The snapshot the service manager builds of the sample cluster (stubs/data/cluster.properties).
 */
public class TopologySnapshotTest
{
    private static Set<String> set(String... s)
    {
        return new HashSet<String>(Arrays.asList(s));
    }

    @Test
    public void answersPoolAndServiceQueries()
    {
        WLMLogger log = WLMLogger.getWLMLogger("rulefacts.test");
        TopologySnapshot ts = new DBWLMServiceMgr(new DBWLMInstanceContextImpl(
            "wlmclu", new Version(), null, log, log, false, false)).getTopologySnapshot();

        assertEquals("wlmclu", ts.getClusterName());
        assertTrue(ts.getAllServerPoolNames().containsAll(set("sp_online", "sp_batch", "Free")));
        ServerPoolFound online = ts.getSPFoundForSPName("sp_online");
        // In the sample, sp_online has min 1, max 3, three current nodes and importance 10.
        assertEquals(Arrays.asList(1, 3, 3, 10), Arrays.asList(online.getMinSize(),
                     online.getMaxSize(), online.getCurrSize(), online.getImportance()));
        // Unknown pool and node names give null, not an exception.
        assertNull(ts.getSPFoundForSPName("sp_none"));
        assertEquals("sp_batch", ts.getSpNameForNode("node5"));
        assertNull(ts.getSpNameForNode("node9"));

        assertEquals(set("sales:sales_oltp", "sales:sales_rpt", "hr:hr_svc"), ts.getAllServiceNames());
        // Services are listed per instance: sales1 runs both sales services, sales2 only
        // sales_oltp.
        assertEquals(set("sales:sales_oltp", "sales:sales_rpt"), ts.getAllServiceNames("sales1"));
        assertEquals(set("sales:sales_oltp"), ts.getAllServiceNames("sales2"));
        assertEquals("hr2", ts.getInstanceOnServer("hr", "node5"));
        // No hr instance runs on node1, so the lookup gives null.
        assertNull(ts.getInstanceOnServer("hr", "node1"));
        // The two hr instances are the ones on sp_batch's nodes.
        assertEquals(set("hr1", "hr2"), ts.getDbInstSetForSPs(set("sp_batch")));
        DbInstConf sales3 = ts.getDbInstConfFromInst("sales3");
        // The instance configuration gives the pool, slice and node, here sp_online, sales and
        // node3.
        assertEquals("sp_online:sales:node3", sales3.getSpName() + ":" + sales3.getSliceName() + ":"
                     + sales3.getNodeName());

        // Status set on a pool of the snapshot does not change its place in the snapshot's set.
        online.setManaged(true);
        // contains can only find the pool if the managed flag takes no part in the pool's equality
        // and hash code.
        assertTrue(ts.getServerPoolInfo().contains(online));
    }
}
