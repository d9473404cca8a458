/*
 * A Callable that wraps the what-if input into a request plus an analysis object, asserts both as
 * one fact in the rules session, runs the what-if function, and returns that same fact with the
 * analysis the rules wrote.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.util.concurrent.Callable;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.WhatIfObj;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.rules.WhatIfRequest;
import oracle.wlm.schemas.whatifinput.WhatIfInput;

/**
 * Runs a what-if request on the rules thread: the requested allocation is asserted with an empty
 * outcome for the time step of the recommendation it names, and the rules fill the outcome.
 */
class GenWhatIfTask implements Callable<WhatIfObj> {

    private final WLMLogger m_WLMLogger;
    private final RulesEngineSession m_RulesEngineSession;
    private final WhatIfInput m_WhatIfInput;
    private final PolicyInfo m_PolicyInfo;
    private final int m_RulesTime;

    GenWhatIfTask(WLMLogger logger, RulesEngineSession ruleSession, WhatIfInput whatIfInput,
                  PolicyInfo policyInfo, Integer rulesTime) {
        m_WLMLogger = logger;
        m_RulesEngineSession = ruleSession;
        m_WhatIfInput = whatIfInput;
        m_PolicyInfo = policyInfo;
        // Unboxing throws NullPointerException here, at construction, if rulesTime is null.
        m_RulesTime = rulesTime;
    }

    public WhatIfObj call() {
        // The analysis gets two times, the rules time step given to the task and the input's own
        // time stamp, along with the logger and the policy passed in.
        WhatIfObj whatIf = new WhatIfObj(new WhatIfRequest(m_WhatIfInput),
                new WhatIfOutAnalysis(m_RulesTime, m_WhatIfInput.getTimeStamp(), m_WLMLogger, m_PolicyInfo));
        m_RulesEngineSession.assertFact(whatIf);
        m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Asserted the whatIf request " + whatIf.getModWhatIf()
                + " for time " + m_RulesTime);
        m_RulesEngineSession.callFunctionWrapper("runWhatIf");
        return whatIf;
    }
}
