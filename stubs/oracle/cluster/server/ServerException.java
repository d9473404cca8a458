/*
 * Stand-in for the cluster manager library: oracle.cluster.server.ServerException.
 */
package oracle.cluster.server;

public class ServerException extends Exception
{
  public ServerException(String msg)
  {
    super(msg);
  }
}
