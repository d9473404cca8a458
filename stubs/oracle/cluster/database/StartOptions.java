/*
 * Stand-in for the cluster manager library: oracle.cluster.database.StartOptions.
 */
package oracle.cluster.database;

public enum StartOptions
{
  OPEN
}
