/*
 * Stand-in for the cluster manager library: oracle.cluster.server.ServerGroupException.
 */
package oracle.cluster.server;

public class ServerGroupException extends ServerException
{
  public ServerGroupException(String msg)
  {
    super(msg);
  }
}
