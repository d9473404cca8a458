/*
 * Stand-in for the cluster wallet library: oracle.cluster.wallet.CLSWAliasNotExistException.
 */
package oracle.cluster.wallet;

public class CLSWAliasNotExistException extends CLSWException
{
  public CLSWAliasNotExistException(String msg)
  {
    super(msg);
  }
}
