/*
 * Base of the rules fact sources: each holds the mediator, context, session and the context's
 * logger. Subclasses must override the generate step and may override the reset and clear steps,
 * which do nothing here.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;

/**
 * A source of facts for the rules session. The rules time step is shared by all sources: each
 * cycle advances it once and every source stamps its facts with it.
 */
public abstract class WLMFacts {

    /**
     * Static, so all sources share one counter; setTimeStamp or increaseTimeStamp on any source
     * moves it for all of them.
     */
    static int s_TimeStamp = 0;

    protected final DBWLMMediator m_DBWLMMediator;
    protected final WLMInstanceContext m_WLMInstanceContext;
    protected final RulesEngineSession m_RulesEngineSession;
    protected final WLMLogger m_WLMLogger;

    WLMFacts(DBWLMMediator mediator, WLMInstanceContext ctxt, RulesEngineSession ruleSession) {
        m_DBWLMMediator = mediator;
        m_WLMInstanceContext = ctxt;
        m_RulesEngineSession = ruleSession;
        m_WLMLogger = ctxt.getLogger();
    }

    /**
     * Builds and asserts this source's facts for the current time step.
     */
    abstract void generateAssertFacts();

    /**
     * Asserts the facts that hold for the whole session, after each reset.
     */
    void assertStaticFacts() {
    }

    /**
     * Empties the buffers of the previous cycle.
     */
    void clear() {
    }

    void increaseTimeStamp() {
        // Each call advances the shared step by one, e.g. from 4 to 5, for every source.
        s_TimeStamp++;
    }

    int getTimeStamp() {
        return s_TimeStamp;
    }

    void setTimeStamp(int timeStamp) {
        s_TimeStamp = timeStamp;
    }
}
