/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.has.UtilException.
 */
package oracle.ops.mgmt.has;

public class UtilException extends Exception
{
}
