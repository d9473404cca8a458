/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSException.
 */
package oracle.evc.client;

public class IPDOSException extends Exception
{
  public IPDOSException(String msg)
  {
    super(msg);
  }
}
