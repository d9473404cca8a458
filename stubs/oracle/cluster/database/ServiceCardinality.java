/*
 * Stand-in for the cluster manager library: oracle.cluster.database.ServiceCardinality.
 */
package oracle.cluster.database;

public enum ServiceCardinality
{
  UNIFORM, SINGLETON, COUNTED
}
