/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSTimeoutException.
 */
package oracle.evc.client;

public class IPDOSTimeoutException extends Exception
{
}
