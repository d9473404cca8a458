/*
 * Snapshot of when each class's PSM went negative, tied to the start of the metrics interval it
 * came from. EMAlertTask reads it and turns it into elapsed seconds.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * For each performance class, the time its PSM went below zero (null while it is not), as of the
 * metrics interval that started at the given time. Immutable.
 */
public class PCNegativePSMTimestamp
{
    private final Date              m_MetricsStart;
    private final Map<String, Date> m_NegativePSMs;

    public PCNegativePSMTimestamp( Date metricsStart, Map<String, Date> negativePSMs )
    {
        m_MetricsStart = metricsStart;
        // Copying before wrapping detaches the snapshot from the caller's map. The unmodifiable
        // wrapper makes any put or remove by a reader throw UnsupportedOperationException. HashMap
        // allows the null values that mark classes that are not negative.
        m_NegativePSMs = Collections.unmodifiableMap( new HashMap<String, Date>( negativePSMs ) );
    }

    public Map<String, Date> getNegativePSMs()
    {
        return m_NegativePSMs;
    }

    @Override
    public String toString()
    {
        return "[metrics of " + m_MetricsStart + ": " + m_NegativePSMs + "]";
    }
}
