/*
 * Stand-in for the cluster manager library: oracle.cluster.common.Cluster (see ClusterModel).
 */
package oracle.cluster.common;

import java.util.List;

import oracle.cluster.server.ServerGroupException;
import oracle.cluster.server.ServerPool;

public interface Cluster
{
  String getName();

  List<ServerPool> fetchServerPools() throws ServerGroupException;
}
