/*
 * Records a consumer-group move as a proposal with one proposed configuration, and applies it by
 * sending the mediator a resource-plan diff with a single mapping.
 */
package oracle.wlm.rules;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.ProposedConfig;

/**
 * Maps a performance class to another consumer group; the databases get the plan at their next
 * metrics round.
 */
final class CgChangeProposal extends ProposalCommon {
    private static final long serialVersionUID = 1L;
    static final String s_Kind = "ChangeConsumerGroup";
    private static final long s_Duration = 120000L;

    private final String m_pc;
    /**
     * Only the destination group is kept; fromCg appears only among the message parameters.
     */
    private final int m_cg;

    CgChangeProposal(String pc, int fromCg, int toCg, double rcvrValue, double netValue) {
        m_pc = pc;
        m_cg = toCg;
        MsgPart mp = new MsgPart("Act_ChangeCG");
        mp.addParam(pc);
        mp.addParam(fromCg);
        mp.addParam(toCg);
        // The message takes the class, old group and new group as parameters, in that order, with
        // the given values and the fixed duration.
        addPropConf(new ProposedConfig(mp, rcvrValue, netValue, s_Duration));
    }

    public String getActionKind() {
        return s_Kind;
    }

    public void makeItSo(WLMMediator mediator) {
        ResourceSettings diff = new ResourceSettings();
        // The group number is sent as its decimal string, e.g. 3 becomes "3".
        diff.addMapping(m_pc, String.valueOf(m_cg));
        mediator.updateResourcePlan(diff);
    }
}
