/*
 * Stand-in for the cluster manager library: oracle.cluster.common.ClusterException.
 */
package oracle.cluster.common;

public class ClusterException extends Exception
{
}
