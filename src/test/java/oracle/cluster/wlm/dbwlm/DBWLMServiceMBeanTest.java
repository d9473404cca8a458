package oracle.cluster.wlm.dbwlm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.wlm.dbruntime.ResourcePlan;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.util.MBeanHelper;
import oracle.ops.mgmt.cluster.Version;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import wlmstubs.appserver.AppServer;
import wlmstubs.db.StubDatabase;

/**
 * The operations of the service and test MBeans, called over JMX on the MBeans that the start
 * registers, in the order a client uses them, on the sample cluster and workload.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DBWLMServiceMBeanTest
{
  /**
   * t27 replaces the server, connector and connection when it restarts the server, so these three
   * fields are reassigned there; the two MBean names stay valid.
   */
  private static AppServer s_server;
  private static JMXConnector s_connector;
  private static MBeanServerConnection s_mbs;
  private static ObjectName s_service;
  private static ObjectName s_testService;
  /**
   * Set by t18 and read by t19. If t18 failed it stays null, and invoke then throws
   * NullPointerException while building the signature.
   */
  private static String s_whatIfAction;

  @BeforeClass
  public static void start() throws Exception
  {
    // Points the stubs' stored state at a fresh temporary directory so nothing from earlier runs
    // is read. t27 relies on this same directory outliving the server restart.
    System.setProperty("wlm.stubs.state", Files.createTempDirectory("wlm-state").toString());
    ClusterModel.load(null);
    StubDatabase.reset();
    s_server = new AppServer();
    // start returns the address that the connector factory connects to on the chosen port.
    s_connector = JMXConnectorFactory.connect(s_server.start(freePort()));
    s_mbs = s_connector.getMBeanServerConnection();
    String version = new Version().toString();
    // Both names are built from cluster wlmclu, the running version and DefaultDomain. They must
    // match what the server registered, or every invoke fails.
    s_service = MBeanHelper.createWLMServiceMBeanName("wlmclu", version, "DefaultDomain");
    s_testService = MBeanHelper.createWLMTestServiceMBeanName("wlmclu", version, "DefaultDomain");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    // A test that failed may have left stepped tasks, which the stop would wait for.
    invoke(s_testService, "setFreeRunning");
    s_connector.close();
    s_server.stop();
    // makeItSo moved a server: the tests after these start from the sample cluster again.
    ClusterModel.load(null);
  }

  /**
   * Binding port 0 on loopback lets the OS choose an unused port. The socket is closed before the
   * number is returned, so the server can bind it.
   */
  static int freePort() throws Exception
  {
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
    {
      return socket.getLocalPort();
    }
  }

  private static Object invoke(ObjectName name, String op, Object... args) throws Exception
  {
    String[] sig = new String[args.length];
    for (int i = 0; i < args.length; i++)
    {
      // MBean invoke needs the parameter types as names. Boxed Integer and Long arguments are
      // named as the primitives int and long, anything else by its class name: (1, 1) gives
      // {"int", "int"}, and a String[] gives "[Ljava.lang.String;".
      sig[i] = args[i] instanceof Integer ? "int" : args[i] instanceof Long ? "long"
               : args[i].getClass().getName();
    }
    return s_mbs.invoke(name, op, args, sig);
  }

  /**
   * Only for service operations that return a String; any other return type fails the cast.
   */
  private static String call(String op, Object... args) throws Exception
  {
    return (String) invoke(s_service, op, args);
  }

  private static void assertFails(String key, ObjectName name, String op, Object... args)
    throws Exception
  {
    try
    {
      invoke(name, op, args);
      fail(op + " should fail with " + key);
    }
    catch (MBeanException e)
    {
      // The server-side exception arrives wrapped in MBeanException, and its message must start
      // with the key and a colon, as in "Wlmf-3008: ...". Any other exception type escapes and
      // fails the test.
      assertTrue(e.getTargetException().getMessage(),
                 e.getTargetException().getMessage().startsWith(key + ":"));
    }
  }

  private static List<String> timestamps(String histData)
  {
    List<String> ts = new ArrayList<String>();
    // Collects the TS attribute of each MD element in document order. Duplicates are kept, so
    // callers that need distinct values count them themselves.
    Matcher m = Pattern.compile("<MD TS=\"([^\"]+)\"").matcher(histData);
    while (m.find())
    {
      ts.add(m.group(1));
    }
    return ts;
  }

  @Test
  public void t01OperationBeforeVersionExchange() throws Exception
  {
    // Runs first in name order, so no version exchange has yet been made on this connection.
    assertFails("Wlmf-3004", s_service, "fetchStatus");
  }

  @Test
  public void t02ExchangeAPIVersionInfo() throws Exception
  {
    assertEquals(1, invoke(s_service, "exchangeAPIVersionInfo", 1, 1));
  }

  @Test
  public void t03GenerateDefaultPolicySet() throws Exception
  {
    String policySet = call("generateDefaultPolicySet");
    assertTrue(policySet, policySet.contains("<SvrPool Name=\"sp_online\"/>"));
    assertTrue(policySet, policySet.contains("<ParamValue>hr:hr_svc</ParamValue>"));
  }

  @Test
  public void t04EnablePolicySet() throws Exception
  {
    // The example policy set is read relative to the working directory, so the tests must run from
    // the project root.
    call("enablePolicySet", new String(Files.readAllBytes(Paths.get("example-policyset.xml")),
                                       "UTF-8"), "DayTime");
    assertTrue(call("fetchStatus").contains("ActivePolicy=\"DayTime\""));
  }

  @Test
  public void t05EnableUnknownDeployment() throws Exception
  {
    // "both" is refused as a deployment, while "local" in t06 is accepted.
    assertFails("Wlmf-3008", s_service, "enable", "both");
  }

  @Test
  public void t06Enable() throws Exception
  {
    call("enable", "local");
    assertTrue(call("fetchStatus").contains("Enabled=\"true\" Deployment=\"LOCAL\""));
  }

  @Test
  public void t07FetchPolicySet() throws Exception
  {
    String policySet = call("fetchPolicySet");
    assertTrue(policySet, policySet.contains("name=\"ExamplePolicySet\""));
    assertTrue(policySet, policySet.contains("<PerfPolicy Name=\"NightTime\">"));
  }

  @Test
  public void t08ActivatePolicy() throws Exception
  {
    call("activatePolicy", "NightTime");
    assertTrue(call("fetchStatus").contains("ActivePolicy=\"NightTime\""));
  }

  @Test
  public void t09FetchMetrics() throws Exception
  {
    String metrics = call("fetchMetrics");
    assertTrue(metrics, metrics.contains("CurPolicy=\"NightTime\""));
    assertTrue(metrics, metrics.contains("<PCMetrics Name=\"sales_pc\">"));
  }

  @Test
  public void t10EnablePCMetricsCollection() throws Exception
  {
    // The cast to Object passes the String[] as one argument instead of spreading it as the
    // varargs array.
    invoke(s_service, "enablePCMetricsCollection", (Object) new String[] {"sales_pc"});
  }

  @Test
  public void t11GetEnabledPCNames() throws Exception
  {
    // Nothing records enabled classes: enablePCMetricsCollection only gates the operation.
    assertNull(invoke(s_service, "getEnabledPCNames"));
  }

  @Test
  public void t12CollectDbMetrics() throws Exception
  {
    invoke(s_testService, "collectDbMetrics");
    invoke(s_testService, "collectDbMetrics");
    assertTrue(call("fetchMetrics").contains("<SPMetric Name=\"sp_online\""));
  }

  @Test
  public void t13FetchHistoricalDataAt5Seconds() throws Exception
  {
    // 600000 ms is a ten-minute window ending now. At 5-second resolution there must be at least
    // two distinct timestamps, and at least one must fall off a whole minute, that is, not end in
    // ":00Z".
    long now = System.currentTimeMillis();
    List<String> ts = timestamps(call("fetchHistoricalData", now - 600000L, now, 5));
    assertTrue(ts.toString(), ts.stream().distinct().count() >= 2);
    assertTrue(ts.toString(), ts.stream().anyMatch(t -> !t.endsWith(":00Z")));
  }

  @Test
  public void t14FetchHistoricalDataAt60Seconds() throws Exception
  {
    long now = System.currentTimeMillis();
    List<String> ts = timestamps(call("fetchHistoricalData", now - 600000L, now, 60));
    // The isEmpty check is needed because allMatch alone is true on an empty stream.
    assertTrue(ts.toString(), !ts.isEmpty() && ts.stream().allMatch(t -> t.endsWith(":00Z")));
  }

  @Test
  public void t15FetchRecommendations() throws Exception
  {
    assertTrue(call("fetchRecommendations").contains("<ns2:PCPerf Name=\"Default_pc\""));
  }

  @Test
  public void t16RunRecommend() throws Exception
  {
    invoke(s_testService, "runRecommend");
    assertTrue(call("fetchRecommendations").contains("<ns2:SysMsg Key=\"GoalsMet\"/>"));
  }

  @Test
  public void t17FetchResourceAllocationSettings() throws Exception
  {
    // The expected text holds a newline and eight spaces, so the check depends on the exact
    // indented layout of the XML.
    assertTrue(call("fetchResourceAllocationSettings").contains(
        "AppliesTo=\"sp_online\" MinLimit=\"1\" MaxLimit=\"3\">\n"
        + "        <Allocation Setting=\"3.0\""));
    // a plan of two classes is one mapping element with an allocation each
    ResourceSettings plan = new ResourceSettings();
    plan.addMapping("sales_pc", "1");
    plan.addMapping("Default_pc", "2");
    ResourcePlan registry = new ResourcePlan();
    registry.updateOcrResourceSettings(plan);
    String settings = call("fetchResourceAllocationSettings");
    // Both mappings are reset to NULL before the asserts run, so a failing assertion cannot leave
    // this plan in the registry for later tests.
    plan.addMapping("sales_pc", "NULL");
    plan.addMapping("Default_pc", "NULL");
    registry.updateOcrResourceSettings(plan);
    // Splitting on the tag gives one more piece than there are occurrences: a single mapping
    // yields two pieces, hence the count of 1.
    assertEquals(settings, 1, settings.split("<ns2:CGMapping ").length - 1);
    assertTrue(settings, settings.contains("<Allocation Name=\"Default_pc\" Setting=\"2.0\"/>"));
  }

  @Test
  public void t18PerformWhatIf() throws Exception
  {
    // The what-if input must carry the TimeStamp of the current recommendations.
    // DBWLMRulesEngineTest shows that a different one is refused with Wlmf-3014.
    Matcher m = Pattern.compile("TimeStamp=\"([^\"]+)\"").matcher(call("fetchRecommendations"));
    assertTrue(m.find());
    String whatIf = call("performWhatIf",
        "<WhatIfInput xmlns=\"urn:wlm:whatifinput\" xmlns:c=\"urn:wlm:wlmcommon\" TimeStamp=\""
        + m.group(1) + "\"><SvrPoolSize AppliesTo=\"sp_online\" MinLimit=\"1\" MaxLimit=\"4\">"
        + "<c:Allocation Setting=\"4\" MinSetting=\"1\" MaxSetting=\"4\"/></SvrPoolSize>"
        + "<SvrPoolSize AppliesTo=\"sp_batch\" MinLimit=\"1\" MaxLimit=\"2\">"
        + "<c:Allocation Setting=\"1\" MinSetting=\"1\" MaxSetting=\"2\"/></SvrPoolSize>"
        + "</WhatIfInput>");
    m = Pattern.compile("<Action ID=\"([^\"]+)\"").matcher(whatIf);
    assertTrue(whatIf, m.find() && whatIf.contains("Key=\"Act_MoveServer\""));
    s_whatIfAction = m.group(1);
  }

  @Test
  public void t19MakeItSo() throws Exception
  {
    // After the what-if's move is carried out, sp_batch is reported at the setting of 1 that the
    // what-if input asked for.
    call("makeItSo", s_whatIfAction);
    assertTrue(call("fetchResourceAllocationSettings").contains(
        "AppliesTo=\"sp_batch\" MinLimit=\"1\" MaxLimit=\"2\">\n"
        + "        <Allocation Setting=\"1.0\""));
  }

  @Test
  public void t20MakeItSoUnknownAction() throws Exception
  {
    assertFails("Wlmf-3013", s_service, "makeItSo", "no-such-action");
  }

  @Test
  public void t21RunAutoActions() throws Exception
  {
    invoke(s_testService, "runAutoActions");
  }

  @Test
  public void t22SetFreeRunning() throws Exception
  {
    // Counts the records of the last ten minutes, then switches to free running. The loop polls up
    // to 40 times at 250 ms, ten seconds in all, until more records appear.
    long start = System.currentTimeMillis() - 600000L;
    int records = timestamps(call("fetchHistoricalData", start, System.currentTimeMillis(), 5)).size();
    invoke(s_testService, "setFreeRunning");
    // The collection rounds now follow one another by themselves.
    for (int i = 0; i < 40 && timestamps(call("fetchHistoricalData", start,
                                              System.currentTimeMillis(), 5)).size() <= records; i++)
    {
      Thread.sleep(250);
    }
    assertTrue(timestamps(call("fetchHistoricalData", start, System.currentTimeMillis(), 5)).size()
               > records);
  }

  @Test
  public void t23ClientErrorKeepsTheServiceEnabled() throws Exception
  {
    // Version 0 draws a client error key, and the service must stay enabled, unlike after the
    // internal error in t24.
    assertFails("Wlmf-3008", s_service, "exchangeAPIVersionInfo", 0, 1);
    assertTrue(call("fetchStatus").contains("Enabled=\"true\""));
  }

  @Test
  public void t24InternalErrorDisablesTheServiceUntilEnabledAgain() throws Exception
  {
    String policySet = call("fetchPolicySet");
    // While the cluster is unreachable the enable fails inside the service. The finally block
    // restores reachability even if the assert fails, so later tests and the stop see a reachable
    // cluster.
    ClusterModel.setReachable(false);
    try
    {
      assertFails("Wlmd-2014", s_service, "enablePolicySet", policySet, "DayTime");
    }
    finally
    {
      ClusterModel.setReachable(true);
    }
    assertTrue(call("fetchStatus").contains("Enabled=\"false\""));
    // While the service is disabled even reads are refused, until enable is called again.
    assertFails("Wlmf-3018", s_service, "fetchPolicySet");
    call("enable", "local");
    assertTrue(call("fetchPolicySet").contains("name=\"ExamplePolicySet\""));
    invoke(s_testService, "setFreeRunning");
  }

  @Test
  public void t25InvalidObjectiveIsAClientError() throws Exception
  {
    String policySet = call("fetchPolicySet");
    assertFails("Wlmf-3008", s_service, "enablePolicySet",
                policySet.replace("Rank=\"High\"", "Rank=\"Top\""), "NightTime");
    assertFails("Wlmf-3008", s_service, "enablePolicySet",
                policySet.replace("MeasureOnly=\"true\"", "MeasureOnly=\"false\""), "DayTime");
    String status = call("fetchStatus");
    assertTrue(status, status.contains("Enabled=\"true\"") && status.contains("ActivePolicy=\"DayTime\""));
  }

  @Test
  public void t26Disable() throws Exception
  {
    call("disable");
    assertTrue(call("fetchStatus").contains("Enabled=\"false\" Deployment=\"NONE\""));
  }

  @Test
  public void t27RestartKeepsTheStoredDeployment() throws Exception
  {
    // Stores a policy set and LOCAL deployment, then replaces the server and connection on a new
    // port while keeping the state directory from start. The new server must report LOCAL from the
    // stored state once versions are exchanged again on the new connection.
    String policySet = new String(Files.readAllBytes(Paths.get("example-policyset.xml")), "UTF-8");
    call("enablePolicySet", policySet, "DayTime");
    call("enable", "local");
    invoke(s_testService, "setFreeRunning");
    s_connector.close();
    s_server.stop();
    s_server = new AppServer();
    s_connector = JMXConnectorFactory.connect(s_server.start(freePort()));
    s_mbs = s_connector.getMBeanServerConnection();
    invoke(s_service, "exchangeAPIVersionInfo", 1, 1);
    assertTrue(call("fetchStatus").contains("Enabled=\"true\" Deployment=\"LOCAL\""));
    call("enable", "local");
    invoke(s_testService, "setFreeRunning");
    call("enablePolicySet", policySet, "NightTime");
    String status = call("fetchStatus");
    assertTrue(status.contains("Enabled=\"true\" Deployment=\"LOCAL\""));
    assertTrue(status.contains("ActivePolicy=\"NightTime\""));
  }
}
