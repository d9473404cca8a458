/*
 * Stand-in for the cluster manager library: oracle.cluster.server.ServerPool (see
 * oracle.cluster.common.ClusterModel). A maximum size of -1 means unbounded.
 */
package oracle.cluster.server;

import java.util.List;
import java.util.Map;

import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.Service;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

public interface ServerPool
{
  String getName();

  String getUserAssignedName();

  List<Server> servers() throws ServerGroupException;

  List<Service> services() throws ServerGroupException;

  String[] relocateServers(boolean force, List<Server> servers)
    throws ServerGroupException, CompositeOperationException;

  int getMaxSize();

  int getMinSize();

  int getCurrentSize();

  int getImportance();

  Map<Database, List<DatabaseInstance>> getOnlineDatabaseInstances() throws ServerGroupException;

  void setImportance(int importance) throws ServerGroupException, NotExistsException;

  void modify(boolean force, ServerPoolArgs args) throws ServerGroupException, NotExistsException;
}
