/*
 * Stand-in for the cluster manager library: oracle.cluster.crs.CRSFactory (see
 * oracle.cluster.common.ClusterModel).
 */
package oracle.cluster.crs;

import oracle.cluster.common.ClusterModel;

public class CRSFactory
{
  private static final CRSFactory s_instance = new CRSFactory();

  public static CRSFactory getInstance() throws CRSException
  {
    return s_instance;
  }

  /** Grows with every change of the cluster model; reads leave it alone. */
  public long getSeqNumber() throws CRSException
  {
    return ClusterModel.seqNumber();
  }
}
