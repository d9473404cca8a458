/*
 * Stand-in for the cluster manager library: oracle.cluster.util.CompositeOperationException.
 */
package oracle.cluster.util;

public class CompositeOperationException extends Exception
{
  public CompositeOperationException(String msg)
  {
    super(msg);
  }
}
