/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSConnection.
 */
package oracle.evc.client;

public interface IPDOSConnection
{
  IPDOSView getSampleTimeout() throws IPDOSException, IPDOSParseException, IPDOSTimeoutException;

  void disconnect();
}
