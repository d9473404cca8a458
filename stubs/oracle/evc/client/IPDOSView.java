/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSView, one sample.
 */
package oracle.evc.client;

import java.util.Set;

public class IPDOSView
{
  public enum ViewKind
  {
    MemoryMetrics
  }

  private final long           m_time;
  private final ViewKind       m_kind;
  private final String         m_name;
  private final Set<IPDOSTable> m_tables;

  public IPDOSView(long time, ViewKind kind, String name, Set<IPDOSTable> tables, Set<?> attributes)
  {
    m_time = time;
    m_kind = kind;
    m_name = name;
    m_tables = tables;
  }

  public Set<IPDOSTable> getTables()
  {
    return m_tables;
  }

  public String toString()
  {
    return m_name + " (" + m_kind + ", " + m_time + "): " + m_tables;
  }
}
