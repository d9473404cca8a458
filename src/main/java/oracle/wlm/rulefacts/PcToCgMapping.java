/*
 * Immutable per-step record pairing a class name with the number of its consumer group.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * The consumer group a performance class is mapped to at one step.
 */
public class PcToCgMapping implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_pcName;
    /**
     * The group as a number, not a name.
     */
    private final int m_cg;
    private final int m_time;

    public PcToCgMapping(String pcName, int cg, int time)
    {
        m_pcName = pcName;
        m_cg = cg;
        m_time = time;
    }

    public String getPcName()
    {
        return m_pcName;
    }

    public int getCg()
    {
        return m_cg;
    }

    public int getTime()
    {
        return m_time;
    }

    public String toString()
    {
        // Class pc1 on group 2 at step 7 prints as PcToCgMapping(pc1 -> 2, t=7).
        return "PcToCgMapping(" + m_pcName + " -> " + m_cg + ", t=" + m_time + ")";
    }
}
