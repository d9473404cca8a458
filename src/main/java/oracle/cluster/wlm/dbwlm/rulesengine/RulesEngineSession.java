/*
 * Wraps a rules-language RuleSession: the constructor creates it and loads rules from a file, and
 * the other methods forward function calls, fact assertions and ruleset execution to it. Each
 * forwarding call translates engine errors the same way, passing the cause of a JavaException to
 * ExceptionHelper.launderThrowable and turning any other RLException into an unchecked internal
 * error with code Wlmf-3016. logInputFacts writes the session's current facts to the log at FINE,
 * filtering time-stamped facts by step.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedInstallProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.LogTags;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.rules.rl.RLClass;
import oracle.rules.rl.RLObject;
import oracle.rules.rl.RLProperty;
import oracle.rules.rl.RuleSession;
import oracle.rules.rl.exceptions.JavaException;
import oracle.rules.rl.exceptions.RLException;
import oracle.rules.rl.exceptions.RLIllegalArgumentException;
import oracle.rules.rl.exceptions.UndefinedException;
import oracle.wlm.rulefacts.Jts;
import oracle.wlm.rules.RulesLoader;

public final class RulesEngineSession {
    private RuleSession     m_RuleSession;
    private WLMLogger            m_WLMLogger;
    
    /*
     * Responsibilities:
     * loads rules from the file
     * keeps a handle to the current rules engine session
     */
    public RulesEngineSession(WLMInstanceContext ctxt, String fileName) {
        try {
            m_RuleSession = new RuleSession();
            
            RulesLoader ldr = new RulesLoader(m_RuleSession);
            ldr.load(fileName);
        } catch (JavaException je) {
            ExceptionHelper.launderThrowable(je.getCause());
        } catch (RLException re) {
            // Reported as an internal error.
            throw new WLMUncheckedInternalErrorException ("Wlmf-3016", re);
        }

        m_WLMLogger = ctxt.getLogger();
        m_WLMLogger.log (WLMLogger.WLMLogLevel.FINEST, "Loaded rules sets for file " + fileName +
                         " in the RulesEngineSession constructor.");
    }

    /**
     * Calls a function defined in the loaded rules by name, with no arguments.
     */
    void callFunctionWrapper(String funcName) {
        try {
            m_WLMLogger.log (WLMLogger.WLMLogLevel.FINEST, "Rules engine session calling function "
                             + funcName);
            m_RuleSession.callFunction(funcName);
        } catch (JavaException je) {
            ExceptionHelper.launderThrowable(je.getCause());
        } catch (RLException re) {
            // Reported as an internal error.
            throw new WLMUncheckedInternalErrorException ("Wlmf-3016", re);
        }
    }

    /**
     * Log all facts of interest to currTimeStep (along with current timestamp in the log).
     * Rts and Jts facts are logged only if their time is currTimeStep; all other
     * facts are always logged.
     * @param currTimeStep
     * @param ts
     */
    public void logInputFacts(int currTimeStep, Calendar ts) {
        // The whole fact dump, including the class lookup, runs only when FINE is enabled, so at
        // coarser levels this method does nothing and cannot throw.
        if (m_WLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINE)) {
            try {
                SimpleDateFormat      sdf = 
                                       new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); 
                // Without the UTC zone the literal 'Z' in the pattern would be wrong; a new
                // formatter is made per call rather than shared.
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                StringBuilder   logMsg = 
                    new StringBuilder("Logged for timestamp : " +
                                      sdf.format(ts.getTime()));

                logMsg.append(LogTags.getTag("LogTags.BeginFactBlock"))
                    .append("\n");
                String bf = LogTags.getTag("LogTags.BeginFact");
                String rd = LogTags.getTag("LogTags.ReprDelim");
                String ef = LogTags.getTag("LogTags.EndFact");
                
                // A missing main.Rts class or a missing time property makes this lookup throw,
                // which is reported as an install problem rather than skipping the log.
                RLClass rtsClass = 
                    RLClass.forName("main.Rts",  m_RuleSession);
                RLProperty rtsTime = rtsClass.getProperty("time");
                Iterator<?> iter = m_RuleSession.getFactObjects();
                // With currTimeStep 5, an Rts fact with time 4 is skipped, a Jts with time 5 is
                // logged, and every other rules-language object or Java fact is logged regardless
                // of its time.
                while (iter.hasNext()) {
                    Object fact = iter.next();
                    boolean logFact = false;
                    if ((fact instanceof RLObject) && 
                         rtsClass.isInstance((RLObject)fact)) {
                        if (rtsTime.getInt((RLObject)fact) == currTimeStep) {
                            logFact = true;
                        }
                    } else if (fact instanceof RLObject) {
                        // Log any non Rts facts
                        logFact = true;
                    } else if (fact instanceof Jts) {
                        if (((Jts)fact).getTime() == currTimeStep) {
                            logFact = true;
                        }
                    } else {
                        logFact = true;
                    }
                    if (logFact) {
                        // Each entry is wrapped in begin and end tags, with the toString form and
                        // the repr form separated by the delimiter tag.
                        logMsg.append(bf). // beginFact 
                            append (fact.toString()).
                            append(rd). // reprDelim 
                            // represent fact as a string, leaving out quotes around
                            // each attribute value among other properties.
                            append (LogHelper.toRepr(fact)). 
                            append(ef). // endFact 
                            append("\n");
                    }
                }
                logMsg.append(LogTags.getTag("LogTags.EndFactBlock"));
                m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, logMsg.toString());
            } catch (UndefinedException ue) {
                // class main.Rts must be defined
                throw new WLMUncheckedInstallProblemException(
                        "Wlmf-3005", ue);
            } catch (RLIllegalArgumentException iae) {
                // main.Rts time property not defined
                throw new WLMUncheckedInstallProblemException(
                        "Wlmf-3005", iae);
            }
        }
    }

    private void callFunctionWrapperWithArgument(String funcName, Object arg) {
        try {
            m_WLMLogger.log (WLMLogger.WLMLogLevel.FINEST, "Rules engine session " +
                             "calling function " + 
                             " with argument " + funcName);
            // Passes the object to the rules-language function named funcName; assertFact and
            // reset both go through these wrappers.
            m_RuleSession.callFunctionWithArgument(funcName, arg);
        } catch (JavaException je) {
            ExceptionHelper.launderThrowable(je.getCause());
        } catch (RLException re) {
            // Reported as an internal error.
            throw new WLMUncheckedInternalErrorException ("Wlmf-3016", re);
        }
    }

    void reset() {
        callFunctionWrapper("reset");
    }

    /**
     * Callers that use the raw session directly bypass the exception translation done by the
     * wrappers here.
     */
    RuleSession getRuleSession() {
        return m_RuleSession;
    }

    void assertFact(Object fact) {
        // Asserting through the rules function "assert" means every fact class's assertions pass
        // through the same error translation.
        callFunctionWrapperWithArgument("assert", fact);
    }

    /**
     * Execute the given rule set.
     * @param ruleset
     */
    void executeRuleset(String ruleset) {
        try {
            // Runs the named ruleset against whatever facts have been asserted so far, so facts
            // for a cycle must be asserted before this call.
            m_RuleSession.executeRuleset(ruleset);
        } catch (JavaException je) {
            ExceptionHelper.launderThrowable(je.getCause());
        } catch (RLException re) {
            // Reported as an internal error.
            throw new WLMUncheckedInternalErrorException ("Wlmf-3016", re);
        }
    }

}
