/*
 * Stand-in for the cluster manager library: oracle.cluster.server.ServerPoolArgs.
 */
package oracle.cluster.server;

public class ServerPoolArgs
{
  private int m_minSize;
  private int m_maxSize;
  private int m_importance;

  public void setMinSize(int minSize)
  {
    m_minSize = minSize;
  }

  public void setMaxSize(int maxSize)
  {
    m_maxSize = maxSize;
  }

  public void setImportance(int importance)
  {
    m_importance = importance;
  }

  public int getMinSize()
  {
    return m_minSize;
  }

  public int getMaxSize()
  {
    return m_maxSize;
  }

  public int getImportance()
  {
    return m_importance;
  }
}
