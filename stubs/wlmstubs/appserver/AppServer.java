/*
 * Stand-in for the application server that hosts the workload manager. It does the host's part:
 * it serves JMX on loopback at the port of the setting wlm.stubs.jmx.port (default 7099), starts
 * the program through WLMController over its MBean server, and when the admin console
 * (com.evermind.client.orion.Oc4jAdminConsole) asks for -shutdown with the admin user and the
 * wallet's admin secret (APPQOSADMIN//oc4jadmin), it stops the program and exits.
 */
package wlmstubs.appserver;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wlm.container.framework.WLMController;

/**
 * Runs the program inside one process: main blocks on the latch until stop() has run, then exits.
 * Unlike a full application server, it deploys nothing else, and its only admin command is
 * -shutdown, which is checked against the wallet secret on every call. The reply to the shutdown
 * goes back before stop() runs on a new thread, and stop() closes the connector and the registry
 * even when stopping the program fails.
 */
public class AppServer
{
  private static final String s_AdminUser = "oc4jadmin";

  /**
   * The admin console's entry: user, password and command.
   */
  public interface AdminMBean
  {
    void execute(String user, String password, String command) throws Exception;
  }

  private final MBeanServer m_MBeanServer = MBeanServerFactory.newMBeanServer();
  private final WLMController m_WLMController = new WLMController();
  private final CountDownLatch m_Stopped = new CountDownLatch(1);
  private Registry m_Registry;
  private JMXConnectorServer m_ConnectorServer;

  public static void main(String[] args) throws Exception
  {
    AppServer server = new AppServer();
    JMXServiceURL url = server.start(Integer.getInteger("wlm.stubs.jmx.port", 7099));
    System.out.println("JMX service URL: " + url);
    server.awaitStop(Long.MAX_VALUE);
    System.exit(0);
  }

  /**
   * Opens the JMX connector server on loopback and starts the program. Returns the URL clients
   * connect to.
   */
  public synchronized JMXServiceURL start(int port) throws Exception
  {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    // The stubs the clients receive name this address.
    System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());
    RMIServerSocketFactory sockets = p -> new ServerSocket(p, 0, loopback);
    m_Registry = LocateRegistry.createRegistry(port, null, sockets);
    Map<String, Object> env = new HashMap<String, Object>();
    env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
    JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://"
                                          + loopback.getHostAddress() + ":" + port + "/jmxrmi");
    m_ConnectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, env, m_MBeanServer);
    AdminMBean admin = this::execute;
    m_MBeanServer.registerMBean(new StandardMBean(admin, AdminMBean.class),
                                new ObjectName("appserver:type=Admin"));
    m_ConnectorServer.start();
    m_WLMController.start(m_MBeanServer);
    return url;
  }

  /**
   * Stops the program and closes the JMX connector server.
   */
  public synchronized void stop() throws Exception
  {
    try
    {
      m_WLMController.stop();
    }
    finally
    {
      m_ConnectorServer.stop();
      UnicastRemoteObject.unexportObject(m_Registry, true);
      m_Stopped.countDown();
    }
  }

  public boolean awaitStop(long millis) throws InterruptedException
  {
    return m_Stopped.await(millis, TimeUnit.MILLISECONDS);
  }

  private void execute(String user, String password, String command) throws Exception
  {
    CLSW clsw = CLSW.getInstance();
    clsw.initializeCLSW();
    String secret;
    try
    {
      secret = clsw.getSecret("APPQOSADMIN", "", s_AdminUser);
    }
    finally
    {
      clsw.terminateCLSW();
    }
    if (!s_AdminUser.equals(user) || !secret.equals(password))
      throw new SecurityException("invalid admin user or password");
    if (!"-shutdown".equals(command))
      throw new IllegalArgumentException("unknown command " + command);
    m_WLMController.stop();
    // The connector closes after this call has answered.
    new Thread(() -> {
      try
      {
        stop();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }).start();
  }
}
