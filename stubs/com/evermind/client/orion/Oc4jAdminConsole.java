/*
 * Stand-in for the application server's admin console client:
 * com.evermind.client.orion.Oc4jAdminConsole. executeCommand({url, user, password, command})
 * connects over JMX to the host and port of the URL (<scheme>://<host>:<port>) and hands the
 * user, the password and the command to the admin MBean of the server stand-in
 * (wlmstubs.appserver.AppServer), which knows only -shutdown.
 */
package com.evermind.client.orion;

import java.io.IOException;
import java.net.URI;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class Oc4jAdminConsole
{
  public static void executeCommand(String[] args) throws AdminCommandException
  {
    try
    {
      URI uri = new URI(args[0]);
      JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + uri.getHost() + ":"
                                            + uri.getPort() + "/jmxrmi");
      JMXConnector connector = JMXConnectorFactory.connect(url);
      try
      {
        MBeanServerConnection server = connector.getMBeanServerConnection();
        server.invoke(new ObjectName("appserver:type=Admin"), "execute",
                      new Object[] {args[1], args[2], args[3]},
                      new String[] {String.class.getName(), String.class.getName(),
                                    String.class.getName()});
      }
      finally
      {
        try
        {
          connector.close();
        }
        catch (IOException e)
        {
          // A server that has shut down may have closed the connection already.
        }
      }
    }
    catch (Exception e)
    {
      throw new AdminCommandException("admin command failed: " + e, e);
    }
  }
}
