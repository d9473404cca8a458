/*
 * Stand-in for the cluster wallet library: oracle.cluster.wallet.CLSWException.
 */
package oracle.cluster.wallet;

public class CLSWException extends Exception
{
  public CLSWException(String msg)
  {
    super(msg);
  }
}
