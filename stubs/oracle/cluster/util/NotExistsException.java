/*
 * Stand-in for the cluster manager library: oracle.cluster.util.NotExistsException.
 */
package oracle.cluster.util;

public class NotExistsException extends Exception
{
  public NotExistsException(String msg)
  {
    super(msg);
  }
}
