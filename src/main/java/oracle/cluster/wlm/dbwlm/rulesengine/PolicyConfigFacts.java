/*
 * A fact source whose reset step asserts the active policy and then the topology snapshot, and
 * whose generate step asserts only a fresh topology snapshot.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.wlm.rulefacts.PolicyInfo;

/**
 * Asserts the active policy once per session (a policy change resets the session) and the
 * cluster's topology snapshot at the reset and in each cycle, so that a status or what-if asked
 * before the first cycle has one.
 */
public class PolicyConfigFacts extends WLMFacts {

    PolicyConfigFacts(DBWLMMediator mediator, WLMInstanceContext ctxt, RulesEngineSession ruleSession) {
        super(mediator, ctxt, ruleSession);
    }

    @Override
    void assertStaticFacts() {
        PolicyInfo policyInfo = m_DBWLMMediator.getPolicyInfo();
        // With no active policy, the reset skips the policy fact but still asserts the topology.
        if (policyInfo != null) {
            m_RulesEngineSession.assertFact(policyInfo);
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Asserted the policy " + policyInfo.getPolicyName());
        }
        // Asserting the topology at reset as well gives a session one before any generate step
        // runs.
        generateAssertFacts();
    }

    @Override
    void generateAssertFacts() {
        m_RulesEngineSession.assertFact(m_DBWLMMediator.getTopologySnapshot());
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Asserted the topology snapshot for time " + s_TimeStamp);
    }
}
