/*
 * Immutable candidate configuration pairing a message describing the action with its projected
 * gains and a hold-off time; ProposalCommon ranks candidates by the net gain of the projection.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * One configuration a proposal could bring about: what the action does, its projected effect and
 * how long (ms) no other action may start once it is carried out.
 */
public class ProposedConfig implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final MsgPart m_actionInProgress;
    private final Projection m_p;
    private final long m_duration;

    /**
     * @param rcvrValue projected PSM gain of the target class, as a fraction
     * @param netValue  projected rank-weighted PSM gain over all classes, as a fraction
     */
    public ProposedConfig(MsgPart actionInProgress, double rcvrValue, double netValue,
                          long duration)
    {
        m_actionInProgress = actionInProgress;
        // Both gains are wrapped in a Projection whose constructor is package-private, so only
        // code in this package builds one.
        m_p = new Projection(rcvrValue, netValue);
        m_duration = duration;
    }

    public MsgPart getActionInProgress()
    {
        return m_actionInProgress;
    }

    public Projection getP()
    {
        return m_p;
    }

    public long getDuration()
    {
        return m_duration;
    }

    public String toString()
    {
        // A net gain of 0.12 prints as "net 0.12"; the action text comes from MsgPart.toString and
        // so needs the message bundle.
        return m_actionInProgress + " (receiver " + m_p.m_rcvrValue + ", net " + m_p.m_netValue
               + ", " + m_duration + " ms)";
    }

    public static class Projection implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final double m_rcvrValue;
        /**
         * The value ProposalCommon.getBestPropConf compares across candidates; a fraction, so 0.12
         * means a projected 12 percent gain.
         */
        private final double m_netValue;

        Projection(double rcvrValue, double netValue)
        {
            m_rcvrValue = rcvrValue;
            m_netValue = netValue;
        }

        public double getRcvrValue()
        {
            return m_rcvrValue;
        }

        public double getNetValue()
        {
            return m_netValue;
        }
    }
}
