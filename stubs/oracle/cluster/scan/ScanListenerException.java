/*
 * Stand-in for the cluster manager library: oracle.cluster.scan.ScanListenerException.
 */
package oracle.cluster.scan;

public class ScanListenerException extends Exception
{
}
