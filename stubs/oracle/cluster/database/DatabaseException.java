/*
 * Stand-in for the cluster manager library: oracle.cluster.database.DatabaseException.
 */
package oracle.cluster.database;

public class DatabaseException extends Exception
{
  public DatabaseException(String msg)
  {
    super(msg);
  }
}
