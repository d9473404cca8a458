/*
 * Carries the start time of a stored metrics interval, plus a per-server-pool count map that is
 * attached after construction.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Date;
import java.util.Map;

/**
 * What metrics observers are told when new smoothed metrics are stored: the start of their
 * interval and, per server pool, the number of instances that reported the metrics.
 */
public class MetricsEventData
{
    private final Date           m_StartTimestamp;
    /**
     * Not final, and null until setSvrPoolConn is called. The map is stored as given, so changes
     * the caller makes later are visible here.
     */
    private Map<String, Integer> m_SvrPoolConn;

    public MetricsEventData( Date startTimestamp )
    {
        m_StartTimestamp = startTimestamp;
    }

    public Date getStartTimestamp()
    {
        return m_StartTimestamp;
    }

    public Map<String, Integer> getSvrPoolConn()
    {
        return m_SvrPoolConn;
    }

    public void setSvrPoolConn( Map<String, Integer> spToObserverCount )
    {
        m_SvrPoolConn = spToObserverCount;
    }

    @Override
    public String toString()
    {
        return "[metrics of " + m_StartTimestamp + ", server pool observers " + m_SvrPoolConn + "]";
    }
}
