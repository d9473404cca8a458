/*
 * Holds one server's memory reading, with the four numbers kept in one array so a smoother can
 * read them by index and build a new reading from smoothed values while the name, quality flag and
 * collection time carry over.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * The memory of one server in one sample: physical and free memory, swap space and swap in use.
 * These four values are the smoothable ones, in that order.
 */
public class NodeMemoryMetrics implements Smoothable<NodeMemoryMetrics>, Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_serverName;
    /**
     * Index 0 physical, 1 free, 2 swap total, 3 swap in use; the getters read these fixed
     * positions.
     */
    private final double[] m_values;
    private final Integer m_qualityFlag;
    private final String m_collectionTs;

    public NodeMemoryMetrics(String serverName, double physMem, double freeMem, double swapTotal,
                             double swapInUse, Integer qualityFlag, String collectionTs)
    {
        this(serverName, new double[] {physMem, freeMem, swapTotal, swapInUse}, qualityFlag,
             collectionTs);
    }

    /**
     * Takes the array without copying; the public constructor always passes a fresh one and
     * withSmoothedValues a clone.
     */
    private NodeMemoryMetrics(String serverName, double[] values, Integer qualityFlag,
                              String collectionTs)
    {
        m_serverName = serverName;
        m_values = values;
        m_qualityFlag = qualityFlag;
        m_collectionTs = collectionTs;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public double getPhysMem()
    {
        return m_values[0];
    }

    public double getFreeMem()
    {
        return m_values[1];
    }

    public double getSwapTotal()
    {
        return m_values[2];
    }

    public double getSwapInUse()
    {
        return m_values[3];
    }

    public Integer getQualityFlag()
    {
        return m_qualityFlag;
    }

    public String getCollectionTs()
    {
        return m_collectionTs;
    }

    public int getNumberOfSmoothableValues()
    {
        return m_values.length;
    }

    public double getSmoothableValue(int i)
    {
        return m_values[i];
    }

    public NodeMemoryMetrics withSmoothedValues(double[] values)
    {
        // The clone keeps the caller's later writes to values out of this reading; values needs at
        // least four entries or the getters throw ArrayIndexOutOfBoundsException.
        return new NodeMemoryMetrics(m_serverName, values.clone(), m_qualityFlag, m_collectionTs);
    }

    public String toString()
    {
        return "NodeMemoryMetrics(" + m_serverName + ", physical=" + m_values[0] + ", free="
               + m_values[1] + ", swap=" + m_values[2] + ", swapInUse=" + m_values[3]
               + ", quality=" + m_qualityFlag + ", at " + m_collectionTs + ")";
    }
}
