/*
 * Base for proposals: subclasses add candidate configurations, then the best one by net value is
 * picked and carried out; the action kind comes from Authorizable.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.cluster.wlm.container.framework.WLMMediator;

/**
 * One kind of action (its subclass) with the configurations it could bring about; carrying it
 * out brings about the best one, the one with the highest net value.
 */
public abstract class ProposalCommon implements Authorizable, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Candidates in the order added; duplicates are kept.
     */
    private final List<ProposedConfig> m_propConfs = new ArrayList<ProposedConfig>();

    public void addPropConf(ProposedConfig propConf)
    {
        m_propConfs.add(propConf);
    }

    /**
     * Null while the proposal has no configuration.
     */
    public ProposedConfig getBestPropConf()
    {
        ProposedConfig best = null;
        for (ProposedConfig c : m_propConfs)
        {
            // Strict >, so among equal net values the first one added stays best; e.g. nets 0.05,
            // 0.12, 0.12 pick the first 0.12.
            if (best == null || c.getP().getNetValue() > best.getP().getNetValue())
                best = c;
        }
        return best;
    }

    /**
     * Brings about the best configuration.
     */
    public abstract void makeItSo(WLMMediator mediator);

    public String toString()
    {
        return getClass().getSimpleName() + "(" + getActionKind() + ", " + m_propConfs + ")";
    }
}
