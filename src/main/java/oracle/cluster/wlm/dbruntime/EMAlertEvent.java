/*
 * Immutable event wrapping the negative PSM intervals that one EM alert run pushed, so subscribers
 * see the same values the databases received.
 */
package oracle.cluster.wlm.dbruntime;

/**
 * Published by the EM alert task each time it has pushed the negative PSM intervals.
 */
public class EMAlertEvent
{
    private final PCNegativePSMInterval m_NegPSMIntervals;

    EMAlertEvent( PCNegativePSMInterval negPSMIntervals )
    {
        m_NegPSMIntervals = negPSMIntervals;
    }

    public PCNegativePSMInterval getNegativePSMIntervals()
    {
        return m_NegPSMIntervals;
    }

    @Override
    public String toString()
    {
        return "EMAlertEvent" + m_NegPSMIntervals;
    }
}
