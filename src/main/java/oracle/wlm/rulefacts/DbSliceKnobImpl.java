/*
 * A configuration change the rules can make: it holds a pool name and a slice-to-CPU map, and
 * apply hands both unchanged to DBRuntime.updateSpSliceCpus.
 */
package oracle.wlm.rulefacts;

import java.util.Map;

import oracle.cluster.wlm.dbruntime.DBRuntime;

/**
 * New CPU counts for the slices of a server pool (instance caging). They take effect at the next
 * metrics round.
 */
public class DbSliceKnobImpl extends KnobChgCommon
{
    private static final long serialVersionUID = 1L;
    /**
     * Transient, so a deserialised copy keeps the pool and counts for display but has no runtime
     * to apply them with.
     */
    private final transient DBRuntime m_DBRuntime;
    private final String m_spName;
    private final Map<String, Integer> m_sliceCpus;

    /**
     * @param sliceCpus slice name to its new CPU count
     */
    public DbSliceKnobImpl(DBRuntime dbRuntime, String spName, Map<String, Integer> sliceCpus)
    {
        m_DBRuntime = dbRuntime;
        m_spName = spName;
        // The map is kept as given, not copied.
        m_sliceCpus = sliceCpus;
    }

    public String getSpName()
    {
        return m_spName;
    }

    public Map<String, Integer> getSliceCpus()
    {
        return m_sliceCpus;
    }

    /**
     * @throws IllegalArgumentException if a count is below 1 or a slice cannot be caged
     */
    public void apply()
    {
        m_DBRuntime.updateSpSliceCpus(m_spName, m_sliceCpus);
    }

    public String toString()
    {
        return "DbSliceKnobImpl(" + m_spName + ", " + m_sliceCpus + ")";
    }
}
