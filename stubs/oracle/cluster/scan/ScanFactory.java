/*
 * Stand-in for the cluster manager library: oracle.cluster.scan.ScanFactory (see
 * oracle.cluster.common.ClusterModel).
 */
package oracle.cluster.scan;

import java.util.List;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.util.NotExistsException;

public class ScanFactory
{
  private static final ScanFactory s_instance = new ScanFactory();

  public static ScanFactory getInstance() throws SoftwareModuleException
  {
    return s_instance;
  }

  public List<ScanVIP> getScanVIPs() throws ScanVIPException, ScanListenerException, NotExistsException
  {
    return ClusterModel.scanVIPs();
  }
}
