/*
 * Wraps the automatic stop or start of one server's database services as a proposal. The boolean
 * chosen at construction selects the message key, the action kind and the mediator call that
 * makeItSo makes.
 */
package oracle.wlm.rules;

import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.ProposedConfig;

/**
 * Stops the services of a server under memory pressure so that it takes no new connections, or
 * starts them again once the pressure is gone.
 */
final class ServicesProposal extends ProposalCommon {
    private static final long serialVersionUID = 1L;

    private final String m_server;
    private final boolean m_stop;

    ServicesProposal(String server, boolean stop) {
        m_server = server;
        m_stop = stop;
        MsgPart mp = new MsgPart(stop ? "Act_StopServices" : "Act_StartServices");
        mp.addParam(server);
        // The values and the duration are all zero; these proposals go to the automatic set, which
        // the rule program never sorts by value.
        addPropConf(new ProposedConfig(mp, 0, 0, 0));
    }

    public String getActionKind() {
        // The kind strings differ from the message keys, which carry the Act_ prefix.
        return m_stop ? "StopServices" : "StartServices";
    }

    public void makeItSo(WLMMediator mediator) {
        if (m_stop) {
            mediator.stopDBServicesOnServer(m_server);
        } else {
            mediator.startDBServicesOnServer(m_server);
        }
    }
}
