/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSRow, column name -> value.
 */
package oracle.evc.client;

import java.util.Map;

public class IPDOSRow
{
  private final Map<String, Object> m_values;

  public IPDOSRow(Map<String, Object> values)
  {
    m_values = values;
  }

  public Object getValue(String column)
  {
    return m_values.get(column);
  }

  public String toString()
  {
    return m_values.toString();
  }
}
