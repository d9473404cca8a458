/*
 * Stand-in for the cluster manager library: oracle.cluster.database.InstanceException.
 */
package oracle.cluster.database;

public class InstanceException extends Exception
{
  public InstanceException(String msg)
  {
    super(msg);
  }
}
