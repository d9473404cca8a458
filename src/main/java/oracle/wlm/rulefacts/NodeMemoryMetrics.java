package oracle.wlm.rulefacts;

import java.io.Serializable;

import oracle.cluster.wlm.mpa.Smoothable;

/**
 * The memory metrics of one server, as read from the OS monitor: physical and free memory, total
 * and used swap. These four values can be smoothed, in that order; the data quality flag and the
 * collection time of the monitor are kept as they are.
 */
public class NodeMemoryMetrics implements Serializable, Smoothable<NodeMemoryMetrics>
{
    private static final long serialVersionUID = 1L;

    private final String m_serverName;

    /** Physical memory, free memory, swap total, swap in use */
    private final double[] m_values;

    private final Integer m_dataQualityFlag;

    private final String m_collectionTimestamp;

    public NodeMemoryMetrics(String serverName, double physicalMemory, double freeMemory,
                             double swapTotal, double swapInUse, Integer dataQualityFlag,
                             String collectionTimestamp)
    {
        this(serverName,
             new double[] {physicalMemory, freeMemory, swapTotal, swapInUse},
             dataQualityFlag, collectionTimestamp);
    }

    private NodeMemoryMetrics(String serverName, double[] values, Integer dataQualityFlag,
                              String collectionTimestamp)
    {
        m_serverName = serverName;
        m_values = values;
        m_dataQualityFlag = dataQualityFlag;
        m_collectionTimestamp = collectionTimestamp;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public int getNumberOfSmoothableValues()
    {
        return m_values.length;
    }

    public double getSmoothableValue(int index)
    {
        return m_values[index];
    }

    public NodeMemoryMetrics withSmoothedValues(double[] values)
    {
        return new NodeMemoryMetrics(m_serverName, values, m_dataQualityFlag,
                                     m_collectionTimestamp);
    }

    public String toString()
    {
        return m_serverName + "[physical=" + m_values[0] + " free=" + m_values[1] +
               " swapTotal=" + m_values[2] + " swapInUse=" + m_values[3] +
               " quality=" + m_dataQualityFlag + " collected=" + m_collectionTimestamp + "]";
    }
}
