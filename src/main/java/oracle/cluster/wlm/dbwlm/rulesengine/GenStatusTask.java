/*
 * A Callable run where the rules session lives: it refreshes only the policy and memory sources,
 * asserts a new status fact, runs the status function and returns the fact the rules filled.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.util.List;
import java.util.concurrent.Callable;

import oracle.wlm.rulefacts.ServerPoolStatus;

/**
 * Builds a server pool status on the rules thread when no cycle has published one: the policy
 * and memory facts are asserted afresh for the current time step, then the rules fill the status.
 */
class GenStatusTask implements Callable<ServerPoolStatus> {

    private final RulesEngineSession m_RulesEngineSession;
    private final List<WLMFacts> m_WLMFacts;

    GenStatusTask(RulesEngineSession ruleSession, List<WLMFacts> facts) {
        m_RulesEngineSession = ruleSession;
        m_WLMFacts = facts;
    }

    public ServerPoolStatus call() {
        for (WLMFacts facts : m_WLMFacts) {
            if (facts instanceof PolicyConfigFacts || facts instanceof MPAFacts) {
                facts.generateAssertFacts();
            }
        }
        ServerPoolStatus sps = new ServerPoolStatus();
        // The time is read through the second source, but it is the shared static time step, so
        // any source gives the same value; the list needs at least two entries.
        sps.setTime(m_WLMFacts.get(1).getTimeStamp());
        m_RulesEngineSession.assertFact(sps);
        m_RulesEngineSession.callFunctionWrapper("runStatus");
        return sps;
    }
}
