/*
 * Starts the stub application server on a free loopback port, runs ShutdownOc4j against it through
 * an ormi URL, and expects the server to stop within 30 seconds.
 */
package oracle.cluster.wlm.dbwlm.consoleapps;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

import wlmstubs.appserver.AppServer;

public class ShutdownOc4jTest
{
  @Test
  public void stopsTheRunningServer() throws Exception
  {
    System.setProperty("wlm.stubs.state", Files.createTempDirectory("wlm-state").toString());
    int port;
    try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
    {
      port = socket.getLocalPort();
    }
    AppServer server = new AppServer();
    server.start(port);
    ShutdownOc4j.main(new String[] {"ormi://localhost:" + port});
    assertTrue(server.awaitStop(30000));
  }
}
