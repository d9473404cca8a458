/*
 * Stand-in for the cluster manager library: oracle.cluster.database.DatabaseFactory (see
 * oracle.cluster.common.ClusterModel).
 */
package oracle.cluster.database;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.common.SoftwareModuleException;

public class DatabaseFactory
{
  private static final DatabaseFactory s_instance = new DatabaseFactory();

  public static DatabaseFactory getInstance() throws SoftwareModuleException
  {
    return s_instance;
  }

  public ServiceArgs getArgs(Service svc) throws ServiceException
  {
    // Only cardinality is set, unlike the library's fuller service arguments.
    return new ServiceArgs(ClusterModel.cardinality(svc));
  }

  public Database getDatabase(String name) throws DatabaseException
  {
    return ClusterModel.database(name);
  }
}
