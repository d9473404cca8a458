/*
 * Wraps one map of service enablement; the map's equality and hash become the sensor's, and
 * ServerPoolFound's equality and hash depend on them.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Map;

/**
 * Which services of a pool are enabled: "database:service" to enabled.
 */
public class StopWorkKnobSensor implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final Map<String, Boolean> m_svcEnabled;

    public StopWorkKnobSensor(Map<String, Boolean> svcEnabled)
    {
        // Held as given; the map must be non-null because equals and hashCode dereference it.
        m_svcEnabled = svcEnabled;
    }

    public Map<String, Boolean> getSvcEnabledMap()
    {
        return m_svcEnabled;
    }

    public boolean equals(Object o)
    {
        // Two distinct sensor objects with equal maps count as equal.
        return o instanceof StopWorkKnobSensor
               && m_svcEnabled.equals(((StopWorkKnobSensor) o).m_svcEnabled);
    }

    public int hashCode()
    {
        return m_svcEnabled.hashCode();
    }

    public String toString()
    {
        return "enabled " + m_svcEnabled;
    }
}
