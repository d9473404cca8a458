/*
 * Stand-in for the cluster wallet library: oracle.cluster.wallet.CLSWNotExistException.
 */
package oracle.cluster.wallet;

public class CLSWNotExistException extends CLSWException
{
  public CLSWNotExistException(String msg)
  {
    super(msg);
  }
}
