/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSFactory.
 */
package oracle.evc.client;

public interface IPDOSFactory
{
  IPDOSConnection getConnection(int timeoutMs) throws IPDOSException, IPDOSTimeoutException;
}
