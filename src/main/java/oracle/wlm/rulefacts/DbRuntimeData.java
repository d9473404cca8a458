/*
 * Immutable snapshot passed from metrics collection to the rules. The collector builds it without
 * a step. The second constructor stamps a step onto a copy that shares the same metrics and set of
 * database states by reference.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Set;

import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;

/**
 * The latest smoothed metrics (with each class's PSM), the version of the topology they were
 * collected under (-1 before the first round) and the state of each database. The copy asserted
 * for the rules carries the step; the published one has step -1.
 */
public class DbRuntimeData implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final int m_time;
    private final WLMInternalMetrics m_metrics;
    private final long m_topologyVersion;
    private final Set<DbrDBInfo> m_dbInfos;

    public DbRuntimeData(WLMInternalMetrics metrics, long topologyVersion, Set<DbrDBInfo> dbInfos)
    {
        // -1 marks the copy that has not been tied to a step.
        m_time = -1;
        m_metrics = metrics;
        m_topologyVersion = topologyVersion;
        m_dbInfos = dbInfos;
    }

    public DbRuntimeData(int time, DbRuntimeData data)
    {
        m_time = time;
        // Only references are copied, so both objects see the same metrics and the same set of
        // database states.
        m_metrics = data.m_metrics;
        m_topologyVersion = data.m_topologyVersion;
        m_dbInfos = data.m_dbInfos;
    }

    public int getTime()
    {
        return m_time;
    }

    public WLMInternalMetrics getWLMMetrics()
    {
        return m_metrics;
    }

    public long getTopologyVersion()
    {
        return m_topologyVersion;
    }

    public Set<DbrDBInfo> getDbInfos()
    {
        return m_dbInfos;
    }

    public String toString()
    {
        return "DbRuntimeData(t=" + m_time + ", topology " + m_topologyVersion + ", " + m_dbInfos
               + ", " + m_metrics + ")";
    }
}
