/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSParseException.
 */
package oracle.evc.client;

public class IPDOSParseException extends Exception
{
  public IPDOSParseException(String msg)
  {
    super(msg);
  }
}
