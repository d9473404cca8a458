/*
 * Immutable per-step record of one class's wait for and use of one resource, located by pool,
 * slice and resource name, and tagged with its step for Jts.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A performance class's wait for and use of one resource in one slice of one server pool at one
 * step.
 */
public class RawPcResStats implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_pcName;
    private final String m_spName;
    private final String m_sliceName;
    private final String m_rsrcName;
    private final double m_wait;
    private final double m_usage;
    /**
     * The step that getTime reports to Jts.
     */
    private final int m_time;

    /**
     * Values are stored as given, with no range or null checks; the step comes last.
     */
    public RawPcResStats(String pcName, String spName, String sliceName, String rsrcName,
                         double wait, double usage, int time)
    {
        m_pcName = pcName;
        m_spName = spName;
        m_sliceName = sliceName;
        m_rsrcName = rsrcName;
        m_wait = wait;
        m_usage = usage;
        m_time = time;
    }

    public String getPcName()
    {
        return m_pcName;
    }

    public String getSpName()
    {
        return m_spName;
    }

    public String getSliceName()
    {
        return m_sliceName;
    }

    public String getRsrcName()
    {
        return m_rsrcName;
    }

    public double getWait()
    {
        return m_wait;
    }

    public double getUsage()
    {
        return m_usage;
    }

    public int getTime()
    {
        return m_time;
    }

    public String toString()
    {
        // Pool and slice print joined by a colon, e.g. RawPcResStats(pc1, sp1:db1, r1, wait=0.5,
        // usage=2.0, t=4).
        return "RawPcResStats(" + m_pcName + ", " + m_spName + ":" + m_sliceName + ", "
               + m_rsrcName + ", wait=" + m_wait + ", usage=" + m_usage + ", t=" + m_time + ")";
    }
}
