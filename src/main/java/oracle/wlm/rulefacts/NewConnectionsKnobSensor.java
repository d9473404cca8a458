/*
 * Wraps a snapshot of which services run where, compared by content so two snapshots with equal
 * maps are equal.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Map;

/**
 * Which services of a pool run, and so accept new connections, on each of its servers: server
 * name to ("database:service" to running there).
 */
public class NewConnectionsKnobSensor implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Held as passed; equals and hashCode read it live, so changing the map after the sensor is
     * used as a hash key loses the entry.
     */
    private final Map<String, Map<String, Boolean>> m_svcSvrMap;

    public NewConnectionsKnobSensor(Map<String, Map<String, Boolean>> svcSvrMap)
    {
        m_svcSvrMap = svcSvrMap;
    }

    public Map<String, Map<String, Boolean>> getSvcSvrMap()
    {
        return m_svcSvrMap;
    }

    public boolean equals(Object o)
    {
        return o instanceof NewConnectionsKnobSensor
               && m_svcSvrMap.equals(((NewConnectionsKnobSensor) o).m_svcSvrMap);
    }

    public int hashCode()
    {
        return m_svcSvrMap.hashCode();
    }

    public String toString()
    {
        return "running " + m_svcSvrMap;
    }
}
