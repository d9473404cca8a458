/*
 * Wraps a one-step CPU move between two slices of a pool as a proposal. It holds a knob that the
 * slice manager prepared when the candidate was built, and makeItSo only applies that knob.
 */
package oracle.wlm.rules;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.rulefacts.KnobChgCommon;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.ProposedConfig;

/**
 * Moves CPUs from one database of a pool to another (instance caging); the change takes effect at
 * the next metrics round.
 */
final class SliceCpuProposal extends ProposalCommon {
    private static final long serialVersionUID = 1L;
    static final String s_Kind = "MoveCPU";
    private static final long s_Duration = 120000L;

    private final KnobChgCommon m_knob;

    SliceCpuProposal(KnobChgCommon knob, int cpus, String sp, String fromSlice, String toSlice,
                     double rcvrValue, double netValue) {
        m_knob = knob;
        MsgPart mp = new MsgPart("Act_MoveCPU");
        // The order is count, source slice, target slice, pool, matching {0} to {3} of
        // Act_MoveCPU.
        mp.addParam(cpus);
        mp.addParam(fromSlice);
        mp.addParam(toSlice);
        mp.addParam(sp);
        addPropConf(new ProposedConfig(mp, rcvrValue, netValue, s_Duration));
    }

    public String getActionKind() {
        return s_Kind;
    }

    public void makeItSo(WLMMediator mediator) {
        // The mediator is not used: the knob already knows the slices and the pool's CPU split it
        // was built from.
        m_knob.apply();
    }
}
