/*
 * Stand-in for the cluster manager library: oracle.cluster.database.StopOptions.
 */
package oracle.cluster.database;

public enum StopOptions
{
  NORMAL
}
