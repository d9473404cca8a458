/*
 * Stand-in for the cluster manager library: oracle.cluster.crs.CRSException.
 */
package oracle.cluster.crs;

public class CRSException extends Exception
{
  public CRSException(String msg)
  {
    super(msg);
  }
}
