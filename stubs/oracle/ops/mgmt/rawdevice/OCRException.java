/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.rawdevice.OCRException.
 */
package oracle.ops.mgmt.rawdevice;

public class OCRException extends Exception
{
  public OCRException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
