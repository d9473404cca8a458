/*
 * Couples the requested allocation, held only as a Serializable, with the analysis object the
 * rules fill in, and takes its step from that analysis.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A what-if request as the rules see it: the requested allocation and the outcome they fill in.
 */
public class WhatIfObj implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final Serializable m_modWhatIf;
    private final WhatIfOutAnalysis m_outWhatIf;

    public WhatIfObj(Serializable modWhatIf, WhatIfOutAnalysis outWhatIf)
    {
        m_modWhatIf = modWhatIf;
        m_outWhatIf = outWhatIf;
    }

    public int getTime()
    {
        // The step is not stored here, so outWhatIf must be non-null.
        return m_outWhatIf.getTime();
    }

    public Serializable getModWhatIf()
    {
        return m_modWhatIf;
    }

    public WhatIfOutAnalysis getOutWhatIf()
    {
        return m_outWhatIf;
    }

    public String toString()
    {
        return "WhatIfObj(" + m_modWhatIf + ", " + m_outWhatIf + ")";
    }
}
