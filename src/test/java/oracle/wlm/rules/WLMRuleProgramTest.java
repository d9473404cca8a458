/*
 * Loads the rules file into a session and, for each of 25 steps, asserts one Time, Analysis and
 * ServerPoolStatus and then runs the recommendation. It then checks that only
 * WLMRuleProgram.s_KeptSteps Time facts remain, and that a what-if for an early step is refused.
 */
package oracle.wlm.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Test;

import oracle.cluster.wlm.container.framework.WLMRuntimeException;
import oracle.rules.rl.RuleSession;
import oracle.rules.rl.exceptions.JavaException;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.CgRange;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.Time;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.rulefacts.WhatIfObj;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.util.WLMSchemaHelper;

/**
 * The rules file loaded into a session, run over 25 steps.
 */
public class WLMRuleProgramTest {

    @Test
    public void stepsOlderThanTheWhatIfWindowAreForgottenAndExpire() throws Exception {
        RuleSession s = new RuleSession();
        // The rules file is the one RulesDebugCtl names when given null.
        new RulesLoader(s).load(new RulesDebugCtl(null).getRulesFileName());
        PolicyInfo policy = new PolicyInfo(1, "DayTime", (WLMPolicySet) WLMSchemaHelper.toObj(
                WLMSchemaHelper.WLMSchemaType.POLICYSET,
                new String(Files.readAllBytes(Paths.get("example-policyset.xml")), "UTF-8")));
        // The range and the empty topology are asserted once, before the steps, and stay in the
        // session for all of them.
        s.callFunctionWithArgument("assert", new CgRange(0, 3));
        s.callFunctionWithArgument("assert", new TopologySnapshot(1, "wlmclu", Collections.emptySet(),
                Collections.emptySet(), Collections.emptyMap()));
        for (int t = 1; t <= 25; t++) {
            // All three facts of a step carry the same t.
            s.callFunctionWithArgument("assert", new Time(t));
            s.callFunctionWithArgument("assert", new Analysis(t, Calendar.getInstance(), null, policy));
            ServerPoolStatus sps = new ServerPoolStatus();
            sps.setTime(t);
            s.callFunctionWithArgument("assert", sps);
            s.callFunction("runRecommend");
        }
        // Counts the Time facts left in the session after all 25 steps.
        int times = 0;
        for (Iterator<?> it = s.getFactObjects(); it.hasNext();) {
            times += it.next() instanceof Time ? 1 : 0;
        }
        assertEquals(WLMRuleProgram.s_KeptSteps, times);

        // The what-if asks about step 5, which the test expects to be gone by now.
        s.callFunctionWithArgument("assert", new WhatIfObj(new WhatIfRequest(new WhatIfInput()),
                new WhatIfOutAnalysis(5, Calendar.getInstance(), null, policy)));
        try {
            s.callFunction("runWhatIf");
            fail();
        } catch (JavaException e) {
            // The rule's failure arrives wrapped in JavaException, with the WLMRuntimeException
            // and its key as the cause.
            assertEquals("Wlmf-3014", ((WLMRuntimeException) e.getCause()).getKey());
        }
    }
}
