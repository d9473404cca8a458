/*
 * Stand-in for the cluster manager library: oracle.cluster.common.ManageableEntityException.
 */
package oracle.cluster.common;

public class ManageableEntityException extends Exception
{
}
