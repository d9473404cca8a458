/*
 * Stand-in for the cluster manager library: oracle.cluster.database.Database. toString() gives
 * the user-assigned name.
 */
package oracle.cluster.database;

import java.util.List;

public interface Database
{
  String getUserAssignedName();

  /** Null when the database has no domain. */
  String getDomain() throws DatabaseException;

  List<DatabaseInstance> instances() throws DatabaseException;
}
