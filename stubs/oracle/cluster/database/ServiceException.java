/*
 * Stand-in for the cluster manager library: oracle.cluster.database.ServiceException.
 */
package oracle.cluster.database;

public class ServiceException extends Exception
{
  public ServiceException(String msg)
  {
    super(msg);
  }
}
