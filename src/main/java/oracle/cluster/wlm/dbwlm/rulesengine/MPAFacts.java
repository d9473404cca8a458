/*
 * A fact source that adds the mediator's current memory metrics to the rules session in each
 * generate step; it asserts nothing at a session reset.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;

/**
 * Asserts the latest smoothed memory sample of the servers when memory pressure analysis is
 * enabled and has data.
 */
public class MPAFacts extends WLMFacts {

    MPAFacts(DBWLMMediator mediator, WLMInstanceContext ctxt, RulesEngineSession ruleSession) {
        super(mediator, ctxt, ruleSession);
    }

    @Override
    void generateAssertFacts() {
        // Both checks must pass; otherwise this step asserts nothing, and the rules see no memory
        // facts for that time step.
        if (m_DBWLMMediator.isMPAEnabled() && m_DBWLMMediator.isMPADataAvailable()) {
            m_RulesEngineSession.assertFact(m_DBWLMMediator.getCurrentMemoryMetrics());
            m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Asserted the memory metrics for time " + s_TimeStamp);
        }
    }
}
