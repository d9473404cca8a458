/*
 * Wraps one server move as a ranked proposal. The constructor records the message, the projected
 * target and net gains and the settling time; makeItSo later carries out the move through the
 * mediator.
 */
package oracle.wlm.rules;

import java.util.Collections;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.ProposedConfig;

/**
 * Moves one server from one pool to another.
 */
final class ServerMoveProposal extends ProposalCommon {
    private static final long serialVersionUID = 1L;
    static final String s_Kind = "MoveServer";
    /** Relocation and the settling of the metrics take minutes. */
    private static final long s_Duration = 300000L;

    private final String m_server;
    private final String m_toSp;

    ServerMoveProposal(String server, String fromSp, String toSp, double rcvrValue, double netValue) {
        m_server = server;
        m_toSp = toSp;
        // Parameters are added in the order server, source pool, target pool, matching {0}, {1}
        // and {2} of Act_MoveServer.
        MsgPart mp = new MsgPart("Act_MoveServer");
        mp.addParam(server);
        mp.addParam(fromSp);
        mp.addParam(toSp);
        addPropConf(new ProposedConfig(mp, rcvrValue, netValue, s_Duration));
    }

    public String getActionKind() {
        return s_Kind;
    }

    public void makeItSo(WLMMediator mediator) {
        // Only the target pool goes to the mediator; the source pool is kept in the message alone.
        mediator.moveServersToSP(Collections.singletonList(m_server), m_toSp);
    }
}
