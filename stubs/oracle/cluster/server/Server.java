/*
 * Stand-in for the cluster manager library: oracle.cluster.server.Server. Servers are equal when
 * their names are.
 */
package oracle.cluster.server;

public interface Server
{
  String getName();
}
