/*
 * Stand-in for the cluster manager library: oracle.cluster.server.ServerFactory (see
 * oracle.cluster.common.ClusterModel).
 */
package oracle.cluster.server;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.nodeapps.NodeException;

public class ServerFactory
{
  private static final ServerFactory s_instance = new ServerFactory();

  public static ServerFactory getInstance() throws ServerException
  {
    return s_instance;
  }

  public ServerPool getServerPool(String name) throws ServerGroupException, NotExistsException
  {
    return ClusterModel.serverPool(name);
  }

  public Node getNode(String name) throws NodeException, NotExistsException
  {
    return ClusterModel.node(name);
  }
}
