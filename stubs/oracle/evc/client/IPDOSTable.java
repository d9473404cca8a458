/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSTable.
 */
package oracle.evc.client;

import java.util.Set;

public class IPDOSTable
{
  private final Set<IPDOSRow> m_rows;

  public IPDOSTable(Set<IPDOSRow> rows)
  {
    m_rows = rows;
  }

  public Set<IPDOSRow> getRows()
  {
    return m_rows;
  }

  public String toString()
  {
    return m_rows.toString();
  }
}
