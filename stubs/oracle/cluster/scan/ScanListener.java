/*
 * Stand-in for the cluster manager library: oracle.cluster.scan.ScanListener.
 */
package oracle.cluster.scan;

public interface ScanListener
{
  int getPort() throws ScanListenerException;
}
