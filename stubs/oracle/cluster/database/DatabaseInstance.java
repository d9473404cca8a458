/*
 * Stand-in for the cluster manager library: oracle.cluster.database.DatabaseInstance.
 */
package oracle.cluster.database;

import oracle.cluster.server.Node;
import oracle.ops.mgmt.nodeapps.NodeException;

public interface DatabaseInstance
{
  String getUserAssignedName();

  Node node() throws InstanceException, NodeException;

  Database database();
}
