/*
 * Stand-in for the cluster manager library: oracle.cluster.scan.ScanVIP. The address is the
 * loopback address.
 */
package oracle.cluster.scan;

import java.net.InetAddress;

import oracle.cluster.util.NotExistsException;

public interface ScanVIP
{
  InetAddress address() throws ScanVIPException;

  String getScanName() throws ScanVIPException;

  ScanListener listener() throws ScanVIPException, NotExistsException;
}
