/*
 * Stand-in for the cluster manager library: oracle.cluster.util.AlreadyStoppedException.
 */
package oracle.cluster.util;

public class AlreadyStoppedException extends Exception
{
  public AlreadyStoppedException(String msg)
  {
    super(msg);
  }
}
