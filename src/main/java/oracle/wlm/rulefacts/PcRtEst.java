/*
 * Immutable per-step record of one class's response time and successful request rate, tagged with
 * its step through Jts.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A performance class's average response time and successful request rate over all pools at one
 * step.
 */
public class PcRtEst implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_pcName;
    private final double m_avgResp;
    private final double m_reqRateSucc;
    /**
     * The step index that getTime reports, so this record is logged with the other facts of the
     * same step.
     */
    private final int m_time;

    public PcRtEst(String pcName, double avgResp, double reqRateSucc, int time)
    {
        m_pcName = pcName;
        m_avgResp = avgResp;
        m_reqRateSucc = reqRateSucc;
        m_time = time;
    }

    public String getPcName()
    {
        return m_pcName;
    }

    public double getAvgResp()
    {
        return m_avgResp;
    }

    public double getReqRateSucc()
    {
        return m_reqRateSucc;
    }

    public int getTime()
    {
        return m_time;
    }

    public String toString()
    {
        // Prints name, response, rate and step, e.g. PcRtEst(pc1, resp=0.2, rate=50.0, t=3).
        return "PcRtEst(" + m_pcName + ", resp=" + m_avgResp + ", rate=" + m_reqRateSucc
               + ", t=" + m_time + ")";
    }
}
