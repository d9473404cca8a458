/*
 * Checks that DBWLMPersistenceMgr keeps its data outside the instance. One manager stores status
 * and a policy set under a temporary state directory, and a second manager on the same directory
 * reads them back. A second test reads database passwords from a properties wallet named by a
 * system property and checks both failure cases. Both system properties are cleared after each
 * test.
 */
package oracle.cluster.wlm.dbwlm.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.cluster.wlm.container.framework.WLMBaseContextImpl;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.ops.mgmt.cluster.Version;

import org.junit.After;
import org.junit.Test;

public class DBWLMPersistenceMgrTest
{
  private final WLMLogger m_log = WLMLogger.getWLMLogger("persistence.test");

  private DBWLMPersistenceMgr newMgr()
  {
    // Each call builds a new manager on its own context, so managers share nothing except the
    // stored state.
    return new DBWLMPersistenceMgr(new WLMBaseContextImpl(new Version(), m_log, m_log));
  }

  @After
  public void clearSettings()
  {
    System.clearProperty("wlm.stubs.state");
    System.clearProperty("wlm.stubs.wallet");
  }

  @Test
  public void policySetAndStatusStoredByOneManagerAreReadByTheNext() throws Exception
  {
    System.setProperty("wlm.stubs.state", Files.createTempDirectory("wlm-state").toString());
    String policySet = new String(Files.readAllBytes(Paths.get("example-policyset.xml")), "UTF-8");
    DBWLMPersistenceMgr first = newMgr();
    first.storeManagedSystemInfo(new WLMInstanceStatusInfo("wlmclu", WLMDeployment.NONE, false,
                                                           new Version(), null, null));
    // a status without a release version clears the stored one, and a later one stores it again
    first.storeManagedSystemInfo(new WLMInstanceStatusInfo("wlmclu", WLMDeployment.NONE, false,
                                                           null, null, null));
    first.storeManagedSystemInfo(new WLMInstanceStatusInfo("wlmclu", WLMDeployment.NONE, false,
                                                           new Version(), null, null));
    // Stores the policy set with NightTime as its policy. The status is then reloaded, marked
    // enabled with LOCAL deployment and stored again, replacing the disabled NONE one.
    first.storePolicySetAndPolicy("wlmclu", policySet, "NightTime");
    WLMInstanceStatusInfo status = first.loadManagedSystemInfo("wlmclu");
    status.setEnabled(true);
    status.setWLMDeployment(WLMDeployment.LOCAL);
    first.storeManagedSystemInfo(status);

    DBWLMPersistenceMgr next = newMgr();
    // The second manager only loads before its getters are read, so every value checked below
    // comes from the stored state.
    next.loadInstanceInfo("wlmclu");
    assertTrue(next.getEnabledStatus());
    assertEquals(WLMDeployment.LOCAL, next.getWLMDeployment());
    assertEquals("NightTime", next.getCurrentPolicy());
    assertEquals("ExamplePolicySet", next.getPolicySetObj("wlmclu").getName());
    assertEquals("NightTime", next.getPolicyInfo("wlmclu").getPolicyName());
  }

  @Test
  public void databasePasswordsComeFromTheWallet() throws Exception
  {
    Path wallet = Files.createTempFile("wallet", ".properties");
    // Keys take the form APPQOSDB/database/user. sales has an APPQOSSYS entry, hr has an entry
    // only for another user, and crm has none.
    Files.write(wallet, "APPQOSDB/sales/APPQOSSYS=s3cret\nAPPQOSDB/hr/OTHER=x\n".getBytes("UTF-8"));
    System.setProperty("wlm.stubs.wallet", wallet.toString());
    DBWLMPersistenceMgr mgr = newMgr();
    assertEquals("s3cret", mgr.getDBWalletPasswd("sales"));
    try
    {
      mgr.getDBWalletPasswd("crm");
      fail();
    }
    catch (DBWLMNoWalletException e)
    {
      assertEquals("Wlmd-2017", e.getKey());
    }
    try
    {
      mgr.getDBWalletPasswd("hr");
      fail();
    }
    catch (DBWLMPersistenceMgrException e)
    {
      // The exact class DBWLMPersistenceMgrException is required, not a subclass, and its first
      // argument is the database name.
      assertEquals(DBWLMPersistenceMgrException.class, e.getClass());
      assertEquals("hr", e.getArgs()[0]);
    }
  }
}
