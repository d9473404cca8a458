/*
 * Stand-in for the cluster manager library: oracle.cluster.util.AlreadyRunningException.
 */
package oracle.cluster.util;

public class AlreadyRunningException extends Exception
{
  public AlreadyRunningException(String msg)
  {
    super(msg);
  }
}
