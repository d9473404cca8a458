/*
 * Stand-in for the cluster manager library: oracle.cluster.scan.ScanVIPException.
 */
package oracle.cluster.scan;

public class ScanVIPException extends Exception
{
  public ScanVIPException(String msg)
  {
    super(msg);
  }
}
