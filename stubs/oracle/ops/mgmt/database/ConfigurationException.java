/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.database.ConfigurationException.
 */
package oracle.ops.mgmt.database;

public class ConfigurationException extends Exception
{
  public ConfigurationException(String msg)
  {
    super(msg);
  }
}
