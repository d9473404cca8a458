/*
 * Stand-in for the cluster manager library: oracle.cluster.common.SoftwareModuleException.
 */
package oracle.cluster.common;

public class SoftwareModuleException extends Exception
{
}
