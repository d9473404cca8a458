/*
 * Holds one timestamped memory sample as a set of per-server readings, created directly, empty, or
 * by carrying a raw sample's timestamp over to a set of smoothed readings.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * One memory sample of the cluster: a NodeMemoryMetrics per server.
 */
public class MemoryMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final Date m_timestamp;
    /**
     * Kept as passed, not copied, so later changes to the caller's set show in this sample.
     */
    private final Set<NodeMemoryMetrics> m_nodeMetrics;

    public MemoryMetrics(Date timestamp, Set<NodeMemoryMetrics> nodeMetrics)
    {
        m_timestamp = timestamp;
        m_nodeMetrics = nodeMetrics;
    }

    /**
     * The sample taken with raw, carrying other (smoothed) node values.
     */
    public MemoryMetrics(MemoryMetrics raw, Set<NodeMemoryMetrics> nodeMetrics)
    {
        // Only the timestamp is taken from raw; its node set is dropped.
        this(raw.m_timestamp, nodeMetrics);
    }

    /**
     * A sample of no servers, taken now.
     */
    public static MemoryMetrics getEmptySample()
    {
        return new MemoryMetrics(new Date(), new HashSet<NodeMemoryMetrics>());
    }

    public Date getTimestamp()
    {
        return m_timestamp;
    }

    public Set<NodeMemoryMetrics> getNodeMetrics()
    {
        return m_nodeMetrics;
    }

    public String toString()
    {
        return "MemoryMetrics(" + m_timestamp + ", " + m_nodeMetrics + ")";
    }
}
