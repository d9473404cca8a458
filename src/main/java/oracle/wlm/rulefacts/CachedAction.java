/*
 * Pairs a proposal with its XML action and the versions it was computed against. Before execution,
 * verifyActionStillValid compares those versions with the mediator's current state, and makeItSo
 * hands the work back to the proposal. The static fill and toMessage build the XML pieces that
 * Analysis also uses.
 */
package oracle.wlm.rulefacts;

import java.util.Map;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.schemas.wlmcommon.MessageType;

/**
 * An action offered to clients under an ID: the proposal, the configuration it brings about, its
 * XML form and the state it was computed against. It is still valid while the topology version,
 * the policy version and the class to consumer-group mapping are those of that state.
 */
public class CachedAction
{
    private final ProposalCommon m_proposal;
    private final ProposedConfig m_propConf;
    private final ActionType m_action;
    private final long m_topologyVersion;
    private final long m_policyVersion;
    private final Map<String, String> m_resourcePlan;

    CachedAction(ProposalCommon proposal, ActionType action, long topologyVersion,
                 long policyVersion, Map<String, String> resourcePlan)
    {
        m_proposal = proposal;
        // The best configuration is read once, at construction; getProposedConfig returns that
        // reference even if the proposal's best changes later.
        m_propConf = proposal.getBestPropConf();
        m_action = action;
        m_topologyVersion = topologyVersion;
        m_policyVersion = policyVersion;
        m_resourcePlan = resourcePlan;
    }

    public ProposedConfig getProposedConfig()
    {
        return m_propConf;
    }

    public ActionType getActionInProgress()
    {
        return m_action;
    }

    public boolean verifyActionStillValid(WLMMediator mediator)
    {
        PolicyInfo pi = mediator.getPolicyInfo();
        // All three must match: a missing policy, a new policy version, a topology change or any
        // difference in the class to consumer-group mapping makes the action stale. Map.equals
        // ignores entry order.
        return pi != null && pi.getVersion() == m_policyVersion
               && mediator.getTopologySnapshot().getVersionNumber() == m_topologyVersion
               && mediator.getCurrentResourcePlan().equals(m_resourcePlan);
    }

    public void makeItSo(WLMMediator mediator)
    {
        // Validity is not checked here; verifyActionStillValid is the separate check.
        m_proposal.makeItSo(mediator);
    }

    /**
     * Fills act with the ID, the description and the projected values of conf.
     */
    static ActionType fill(ActionType act, String id, ProposedConfig conf)
    {
        act.setID(id);
        act.setDesc(toMessage(conf.getActionInProgress()));
        act.setRcvrValue(conf.getP().getRcvrValue());
        act.setNetValue(conf.getP().getNetValue());
        return act;
    }

    static MessageType toMessage(MsgPart part)
    {
        MessageType m = new oracle.wlm.schemas.wlmcommon.ObjectFactory().createMessageType();
        m.setKey(part.getKey());
        // Every parameter becomes its string form; a null parameter becomes the text null via
        // String.valueOf.
        for (Object p : part.getParams())
            m.getParam().add(String.valueOf(p));
        return m;
    }

    public String toString()
    {
        return "CachedAction(" + m_action.getID() + ", " + m_propConf + ", topology "
               + m_topologyVersion + ", policy " + m_policyVersion + ", plan " + m_resourcePlan
               + ")";
    }
}
