/*
 * Carries the lowest and highest rank level as two ints, stored as given without checks.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * The levels of the performance class ranks, lowest to highest (see PerfObj.PoRank).
 */
public class PriRange implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final int m_min;
    private final int m_max;

    public PriRange(int min, int max)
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
        // PriRange(1, 5) prints as PriRange(1..5), matching the rank levels of PerfObj.PoRank.
        return "PriRange(" + m_min + ".." + m_max + ")";
    }
}
