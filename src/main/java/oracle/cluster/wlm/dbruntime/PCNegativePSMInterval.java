/*
 * A timestamp paired with each class's seconds of negative PSM. It is built by EMAlertTask and
 * handed to the databases and to event subscribers.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Date;
import java.util.Map;

/**
 * For each performance class, how many seconds its PSM has been below zero (0 when it is not),
 * as of the timestamp.
 */
public class PCNegativePSMInterval
{
    private final Date              m_Timestamp;
    private final Map<String, Long> m_NegativePSMs;

    public PCNegativePSMInterval( Date timestamp, Map<String, Long> negativePSMs )
    {
        m_Timestamp    = timestamp;
        // The map is kept as given, not copied, so any change the builder makes to it afterwards
        // shows here.
        m_NegativePSMs = negativePSMs;
    }

    public Date getTimestamp()
    {
        return m_Timestamp;
    }

    public Map<String, Long> getNegativePSMs()
    {
        return m_NegativePSMs;
    }

    @Override
    public String toString()
    {
        return "[" + m_Timestamp + ": " + m_NegativePSMs + "]";
    }
}
