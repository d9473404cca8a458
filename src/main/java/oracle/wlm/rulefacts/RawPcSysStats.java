/*
 * Immutable per-step record of one class's two request rates, response time and active time in one
 * pool slice, tagged with its step for Jts.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A performance class's request rates and times in one slice (database) of one server pool at
 * one step.
 */
public class RawPcSysStats implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_pcName;
    private final String m_spName;
    private final String m_sliceName;
    private final double m_reqRateSucc;
    private final double m_respTime;
    private final double m_activeTime;
    /**
     * The step reported to Jts through getTime.
     */
    private final int m_time;
    private final double m_reqRateOther;

    /**
     * Time comes seventh, before reqRateOther, so callers must pass the int step between
     * activeTime and reqRateOther.
     */
    public RawPcSysStats(String pcName, String spName, String sliceName, double reqRateSucc,
                         double respTime, double activeTime, int time, double reqRateOther)
    {
        m_pcName = pcName;
        m_spName = spName;
        m_sliceName = sliceName;
        m_reqRateSucc = reqRateSucc;
        m_respTime = respTime;
        m_activeTime = activeTime;
        m_time = time;
        m_reqRateOther = reqRateOther;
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

    public double getReqRateSucc()
    {
        return m_reqRateSucc;
    }

    public double getRespTime()
    {
        return m_respTime;
    }

    public double getActiveTime()
    {
        return m_activeTime;
    }

    public int getTime()
    {
        return m_time;
    }

    public double getReqRateOther()
    {
        return m_reqRateOther;
    }

    public String toString()
    {
        // Prints other before t, unlike the constructor order, e.g. RawPcSysStats(pc1, sp1:db1,
        // rate=10.0, resp=0.2, active=0.1, other=1.0, t=4).
        return "RawPcSysStats(" + m_pcName + ", " + m_spName + ":" + m_sliceName + ", rate="
               + m_reqRateSucc + ", resp=" + m_respTime + ", active=" + m_activeTime
               + ", other=" + m_reqRateOther + ", t=" + m_time + ")";
    }
}
