/*
 * Immutable, serializable pair of bounds, stored exactly as given, that the rules read through
 * getMin and getMax.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * The consumer-group numbers that a performance class may be mapped to.
 */
public class CgRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final int m_min;
    private final int m_max;

    public CgRange(int min, int max)
    {
        m_min = min;
        m_max = max;
    }

    public int getMin()
    {
        return m_min;
    }

    public int getMax()
    {
        return m_max;
    }

    public String toString()
    {
        return "CgRange(" + m_min + ".." + m_max + ")";
    }
}
