/*
 * Stand-in for the cluster manager library: oracle.cluster.server.Node. A node and its server
 * have the same name.
 */
package oracle.cluster.server;

import oracle.ops.mgmt.nodeapps.NodeException;

public interface Node
{
  String getName();

  Server server() throws NodeException;
}
