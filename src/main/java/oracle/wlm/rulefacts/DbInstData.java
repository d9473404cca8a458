/*
 * Immutable CPU record for one instance, built in two stages. The metrics side creates it with the
 * counts only, and the placement constructor copies those counts and adds pool, slice and node
 * from a DbInstConf. Equality and hash cover all seven fields, so the placed and unplaced forms of
 * one instance are different values.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Objects;

/**
 * The CPU counts of one database instance: physical and configured (the instance cage). Once the
 * instance is placed with a DbInstConf, it also names its pool, slice and node. Unmeasured
 * instances report zero CPUs.
 */
public class DbInstData implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_instId;
    private final boolean m_measured;
    private final int m_physicalCpus;
    private final int m_configCpus;
    private final String m_spName;
    private final String m_sliceName;
    private final String m_nodeName;

    public DbInstData(String instId, boolean measured, int physicalCpus, int configCpus)
    {
        // Placement fields start null; toString treats a null pool name as an unplaced record.
        this(instId, measured, physicalCpus, configCpus, null, null, null);
    }

    public DbInstData(DbInstData data, DbInstConf conf)
    {
        // The slice name comes from conf.getSliceName, which is the database name; conf must be
        // non-null, since it is dereferenced here.
        this(data.m_instId, data.m_measured, data.m_physicalCpus, data.m_configCpus,
             conf.getSpName(), conf.getSliceName(), conf.getNodeName());
    }

    private DbInstData(String instId, boolean measured, int physicalCpus, int configCpus,
                       String spName, String sliceName, String nodeName)
    {
        m_instId = instId;
        m_measured = measured;
        m_physicalCpus = physicalCpus;
        m_configCpus = configCpus;
        m_spName = spName;
        m_sliceName = sliceName;
        m_nodeName = nodeName;
    }

    public String getInstId()
    {
        return m_instId;
    }

    public boolean isMeasured()
    {
        return m_measured;
    }

    public int getPhysicalCpus()
    {
        return m_physicalCpus;
    }

    public int getConfigCpus()
    {
        return m_configCpus;
    }

    public String getSpName()
    {
        return m_spName;
    }

    public String getSliceName()
    {
        return m_sliceName;
    }

    public String getNodeName()
    {
        return m_nodeName;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DbInstData))
            return false;
        DbInstData d = (DbInstData) o;
        // Strings are compared null-safely, so two unplaced records with equal counts are equal.
        return Objects.equals(m_instId, d.m_instId) && m_measured == d.m_measured
               && m_physicalCpus == d.m_physicalCpus && m_configCpus == d.m_configCpus
               && Objects.equals(m_spName, d.m_spName) && Objects.equals(m_sliceName, d.m_sliceName)
               && Objects.equals(m_nodeName, d.m_nodeName);
    }

    public int hashCode()
    {
        return Objects.hash(m_instId, m_measured, m_physicalCpus, m_configCpus, m_spName,
                            m_sliceName, m_nodeName);
    }

    public String toString()
    {
        // E.g. an unmeasured, unplaced instance i1 prints DbInstData(i1 unmeasured, physical=0,
        // configured=0).
        return "DbInstData(" + m_instId + (m_measured ? "" : " unmeasured") + ", physical="
               + m_physicalCpus + ", configured=" + m_configCpus
               + (m_spName == null ? "" : ", " + m_spName + ":" + m_sliceName + " on " + m_nodeName)
               + ")";
    }
}
