/*
 * Stand-in for the cluster manager library: oracle.cluster.database.Service (see
 * oracle.cluster.common.ClusterModel).
 */
package oracle.cluster.database;

import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;

/**
 * Declares only a small subset of the library's Service interface.
 */
public interface Service
{
  String getName();

  String getUserAssignedName();

  Database database() throws SoftwareModuleException;

  List<DatabaseInstance> getProviderInstances() throws ServiceException;

  boolean isRunning(Node node) throws ServiceException;

  boolean isEnabled() throws SoftwareModuleException;

  boolean isEnabled(Node node) throws SoftwareModuleException;

  void start(List<DatabaseInstance> insts, StartOptions[] opts)
    throws ServiceException, AlreadyRunningException, CompositeOperationException;

  void stop(List<DatabaseInstance> insts, StopOptions[] opts, boolean force)
    throws ServiceException, AlreadyStoppedException, CompositeOperationException;
}
