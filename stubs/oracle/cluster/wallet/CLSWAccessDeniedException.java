/*
 * Stand-in for the cluster wallet library: oracle.cluster.wallet.CLSWAccessDeniedException.
 */
package oracle.cluster.wallet;

public class CLSWAccessDeniedException extends CLSWException
{
  public CLSWAccessDeniedException(String msg)
  {
    super(msg);
  }
}
