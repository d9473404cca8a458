/*
 * Stand-in for the cluster manager library: oracle.cluster.common.CommonFactory (see ClusterModel).
 */
package oracle.cluster.common;

public class CommonFactory
{
  private static final CommonFactory s_instance = new CommonFactory();

  public static CommonFactory getInstance()
  {
    return s_instance;
  }

  public Cluster getCluster() throws ClusterException, ManageableEntityException
  {
    return ClusterModel.cluster();
  }
}
