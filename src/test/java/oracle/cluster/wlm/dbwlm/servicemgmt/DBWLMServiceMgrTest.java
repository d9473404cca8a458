/*
 * Drives the service manager on the sample cluster. Moves and pool settings go in through the
 * manager, and each test checks the next topology snapshot it builds, including one whose rebuild
 * fails partway.
 */
package oracle.cluster.wlm.dbwlm.servicemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.ops.mgmt.cluster.Version;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.TopologySnapshot;

import org.junit.After;
import org.junit.Test;

/**
 * The service manager on the sample cluster (stubs/data/cluster.properties).
 */
public class DBWLMServiceMgrTest
{
  private final DBWLMInstanceContextImpl m_ctx;
  private final DBWLMServiceMgr m_mgr;

  public DBWLMServiceMgrTest()
  {
    // Loading with null restores the sample model, so each test starts from the same pools.
    ClusterModel.load(null);
    WLMLogger log = WLMLogger.getWLMLogger("servicemgmt.test");
    m_ctx = new DBWLMInstanceContextImpl("wlmclu", new Version(), null, log, log, false, false);
    m_mgr = new DBWLMServiceMgr(m_ctx);
  }

  @After
  public void reloadSampleCluster()
  {
    // Reloading after each test drops any moves, pool settings and reachability changes the test
    // left behind.
    ClusterModel.load(null);
  }

  @Test
  public void movedServerShowsInTheNextSnapshot()
  {
    m_mgr.moveServersToSP(Arrays.asList("node6"), "sp_batch");
    TopologySnapshot ts = m_mgr.getTopologySnapshot();
    assertEquals("sp_batch", ts.getSpNameForNode("node6"));
    // Three is the two nodes sp_batch has in the sample plus node6.
    assertEquals(3, ts.getSPFoundForSPName("sp_batch").getCurrSize());
    // The hr instance on node6 and its hr:hr_svc service are found, so services follow the moved
    // node.
    assertTrue(ts.getAllServiceNames(ts.getInstanceOnServer("hr", "node6")).contains("hr:hr_svc"));
  }

  @Test
  public void aRebuildThatFailedIsDoneAgainByTheNextCall()
  {
    m_mgr.moveServersToSP(Arrays.asList("node6"), "sp_batch");
    // the cluster manager is lost during the rebuild, and back with the same sequence number
    m_ctx.getTestHookDispatcher().setHook(TestHookLocation.ServiceMgrSnapshotAtBuildStart,
                                          args -> ClusterModel.setReachable(false));
    try
    {
      // The hook makes the cluster unreachable as the build starts, so this snapshot still shows
      // node6 in Free, as it was before the move.
      assertEquals("Free", m_mgr.getTopologySnapshot().getSpNameForNode("node6"));
    }
    finally
    {
      // The hook is cleared before reachability is restored, so the next call builds without it.
      m_ctx.getTestHookDispatcher().setHook(TestHookLocation.ServiceMgrSnapshotAtBuildStart, null);
      ClusterModel.setReachable(true);
    }
    // With the hook gone, the manager builds again instead of reusing the failed result, and the
    // move shows.
    assertEquals("sp_batch", m_mgr.getTopologySnapshot().getSpNameForNode("node6"));
  }

  @Test
  public void setServerPoolsAppliesThePolicysSizesAndImportance()
  {
    Map<String, WLMServerPoolNew> pools = new HashMap<String, WLMServerPoolNew>();
    // WLMServerPoolNew takes min, max and importance in that order, which is the order the
    // assertions read them back.
    pools.put("sp_online", new WLMServerPoolNew(2, 2, 7));
    pools.put("sp_batch", new WLMServerPoolNew(1, 3, 12));
    m_mgr.setServerPools(pools);
    TopologySnapshot ts = m_mgr.getTopologySnapshot();
    ServerPoolFound online = ts.getSPFoundForSPName("sp_online");
    // Current size 2: sp_online has three nodes in the sample, and its new max of 2 brings it down
    // to 2.
    assertEquals(Arrays.asList(2, 2, 7, 2), Arrays.asList(online.getMinSize(),
                 online.getMaxSize(), online.getImportance(), online.getCurrSize()));
    ServerPoolFound batch = ts.getSPFoundForSPName("sp_batch");
    assertEquals(Arrays.asList(1, 3, 12), Arrays.asList(batch.getMinSize(), batch.getMaxSize(),
                 batch.getImportance()));
  }
}
