/*
 * Immutable value holding the minimum size, maximum size and importance of one server pool; every
 * field is final and set once by the constructor, and instances can be serialized.
 */
package oracle.cluster.wlm.container.common;

import java.io.Serializable;

/**
 * The size and importance that the active policy sets for one server pool. A maximum of -1 means
 * unbounded.
 */
public class WLMServerPoolNew implements Serializable
{
  private final int m_MinSize;
  private final int m_MaxSize;
  private final int m_Importance;

  public WLMServerPoolNew(int minSize, int maxSize, int importance)
  {
    m_MinSize = minSize;
    m_MaxSize = maxSize;
    m_Importance = importance;
  }

  public int getSPMinSize()
  {
    return m_MinSize;
  }

  public int getSPMaxSize()
  {
    return m_MaxSize;
  }

  public int getSPImportance()
  {
    return m_Importance;
  }

  public String toString()
  {
    // For example, min 1, max -1 and importance 5 give "min=1 max=-1 importance=5".
    return "min=" + m_MinSize + " max=" + m_MaxSize + " importance=" + m_Importance;
  }
}
