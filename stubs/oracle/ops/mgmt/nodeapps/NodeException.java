/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.nodeapps.NodeException.
 */
package oracle.ops.mgmt.nodeapps;

public class NodeException extends Exception
{
}
