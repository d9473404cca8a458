/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.has.Util. The home folder of the
 * cluster software is the folder the program runs in.
 */
package oracle.ops.mgmt.has;

public class Util
{
  public String getCRSHome() throws UtilException
  {
    return System.getProperty("user.dir");
  }
}
