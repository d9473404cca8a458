/*
 * Runs the database workload manager's reaction cycle as one scheduled task on its own executor.
 * Each run takes every queued event and returns at once if any is STOP. Otherwise it applies the
 * analysis's automatic proposals when the startup flag allows, executes the first recommended
 * action if the policy authorizes it, then compares server pool status with the alert state saved
 * by the previous run, so that only new or cleared conditions are logged and posted. The lifecycle
 * order is init, crossRegister, activateTasks, deactivateTasks, unRegister, destroy; runTask and
 * setFreeRunning let a test drive the executor one step at a time.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.cluster.wlm.container.framework.WLMUncheckedIncorrectStateException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.dbwlm.DBWLMServiceCommonImpl;
import oracle.cluster.wlm.dbwlm.GOMLoggingHelper;
import oracle.cluster.wlm.event.EventHelper;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.cluster.wlm.util.WLMScheduledThreadPoolExecutor;
import oracle.wlm.event.WLMEventSubscriber;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.CachedAction;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.ProposedConfig;
import oracle.wlm.rulefacts.Risk;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.ServerPoolViolation;
import oracle.wlm.rulefacts.ServerRisk;
import oracle.wlm.rulefacts.Targets;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.schemas.wlmcommon.ObjectFactory;
import oracle.wlm.util.RoundingHelper;

/**
 * Component that, on each ACTION event, performs the automatic actions of the current analysis,
 * executes the first recommended action if the policy authorizes it, and raises or clears
 * alerts for server pool violations and red-risk server pools and servers.
 * <p>
 * The task runs on a <code>WLMScheduledThreadPoolExecutor</code> so that it can be single stepped.
 */
public class AutoActions extends WLMComponent implements WLMSingleStep {

    // Interval units in seconds

    private final int SCHEDULER_AWAIT_TERMINATION_TIME = 600;

    /**
     * Created in init and registered in crossRegister; deactivateTasks also uses it to queue the
     * STOP event that ends the task.
     */
    private WLMEventSubscriber m_ActionEventSub;

    /**
     * Null before activateTasks and after a completed deactivateTasks; the null check in
     * deactivateTasks relies on this.
     */
    private WLMScheduledThreadPoolExecutor m_AutoActionsScheduler;
    /**
     * Handle of the periodic task; assertStillOK inspects it to surface a failure from the task
     * thread.
     */
    private Future m_AutoActionsResult;

    private WLMLogger m_WLMLogger;
    private final TestHookDispatcher<TestHookLocation> m_testHookDispatcher;
    /**
     * Read once at construction; it gates only the automatic proposal set, not the authorized
     * recommended action or the alert pass.
     */
    private boolean m_automaticActionsEnabled;
    /**
     * Servers found red in the previous run; a red server is logged and posted only when it is
     * missing from this set.
     */
    private Set<String> m_alertedRedServers = null;
    /**
     * Server name to its server pool name from the previous run, kept so the GREEN event for a
     * cleared server can still name its pool after the server drops out of the status.
     */
    private Map<String, String> m_alertedRedServersSPs = null;
    /**
     * Server pools found red in the previous run, used the same way as the red server set.
     */
    private Set<String> m_alertedRedServerPools = null;
    /**
     * Server pool name to the violations seen in the previous run; entries are matched with
     * isSameViolation, not equals.
     */
    private Map<String, List<ServerPoolViolation>> m_alertedViolations = null;
    /**
     * Must be set through setWLMServiceCommon before the task executes an authorized action,
     * because the task calls it without a null check.
     */
    private DBWLMServiceCommonImpl m_DBWLMServiceCommonImpl = null;

    public AutoActions(WLMMediator mediator, WLMInstanceContext ctxt) {
        super(mediator, ctxt);
        m_WLMMediator = mediator;

        // The logger is fetched before initializeProperties runs, because that method logs through
        // it.
        m_WLMLogger = m_WLMInstanceContext.getLogger();

        m_testHookDispatcher = m_WLMInstanceContext.getTestHookDispatcher();

        initializeProperties(ctxt);
    }

    public void setWLMServiceCommon(DBWLMServiceCommonImpl impl) {
        m_DBWLMServiceCommonImpl = impl;
    }

    private void initializeProperties(WLMInstanceContext ctx) {
        // Boolean.valueOf(String) gives true only for "true" in any letter case; a missing key
        // yields null and therefore false.
        m_automaticActionsEnabled = Boolean.valueOf(ctx.getInitialConfig()
                .get("oracle.cluster.wlm.dbwlm.rulesengine.automatic_actions_enabled"));
        m_WLMLogger.log(WLMLogLevel.FINEST, "Parameters : automaticActionsEnabled=" + m_automaticActionsEnabled);
    }

    @Override
    protected void init() {
        m_ActionEventSub = new WLMEventSubscriber(WLMEventSubscriber.WLMEventSubType.UNSYNCHRONIZED,
                ((DBWLMMediator) m_WLMMediator).getAutoActionEventRegistrator(), m_WLMLogger);

        m_WLMLogger.log(WLMLogLevel.FINEST, "Initialized AutoActions module successfully");
    }

    @Override
    protected void crossRegister() {
        m_ActionEventSub.register();

        m_WLMLogger.log(WLMLogLevel.FINEST, "Cross registered AutoActions module successfully");
    }

    @Override
    protected void activateTasks() {
        // Fresh empty alert state on every activation, so the first run logs every pool and server
        // that is currently red or in violation.
        m_alertedRedServers = new HashSet<String>();
        m_alertedRedServersSPs = new HashMap<String, String>();
        m_alertedRedServerPools = new HashSet<String>();
        m_alertedViolations = new HashMap<String, List<ServerPoolViolation>>();
        m_AutoActionsScheduler = new WLMScheduledThreadPoolExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                // The thread name carries the creation time in milliseconds.
                return new Thread(r, "AutoActions Task Thread " + (new Date().getTime()));
            }
        }, m_WLMInstanceContext, true, "AutoActions");
        // Zero initial delay starts the task at once, and a 1-nanosecond fixed delay reschedules
        // it right after each run ends; with fixed-delay scheduling two runs never overlap, so the
        // alert fields need no locking.
        m_AutoActionsResult = m_AutoActionsScheduler.scheduleWithFixedDelay(m_AutoActionsTask, 0, 1,
                TimeUnit.NANOSECONDS);
        if (m_WLMInstanceContext.singleStepEnabled())
            m_WLMLogger.log(WLMLogLevel.FINEST, "SingleStep enabled in AutoActions Task");

        m_WLMLogger.log(WLMLogLevel.FINEST, "Activated AutoActions module successfully");
    }

    @Override
    protected void deactivateTasks() {
        try {
            m_WLMLogger.log(WLMLogLevel.FINEST, "Attempting to deactivate AutoActions task now");
            assert m_AutoActionsResult != null : "Attempting to deactivate AutoActions task when its not activated.";

            if (m_AutoActionsScheduler != null) {
                // Shutdown comes first so nothing new is scheduled, and the STOP event makes the
                // current or next run return, letting the executor finish within the 600-second
                // wait; if it does not, Wlmd-2018 is thrown.
                m_AutoActionsScheduler.shutdown();
                m_ActionEventSub.putLocalEvent(new AutoActionEvent(AutoActionEvent.EventType.STOP));
                m_WLMLogger.log(WLMLogLevel.FINEST, "Put a STOP event to end the AutoAction component thread");
                if (m_AutoActionsScheduler.awaitTermination(SCHEDULER_AWAIT_TERMINATION_TIME, TimeUnit.SECONDS) != true)
                    throw new WLMUncheckedInternalErrorException("Wlmd-2018", "AutoActions Task", null);

                // State is dropped here and rebuilt by the next activateTasks; the null scheduler
                // also makes a second deactivate skip this block.
                m_AutoActionsScheduler = null;
                m_alertedRedServers = null;
                m_alertedRedServersSPs = null;
                m_alertedRedServerPools = null;
                m_alertedViolations = null;
                m_WLMLogger.log(WLMLogLevel.FINER, "The AutoActions Task has been terminated");
            }
        } catch (InterruptedException ie) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
        m_WLMLogger.log(WLMLogLevel.FINEST, "Deactivated AutoActions module successfully");
    }

    @Override
    protected void unRegister() {
        // Unregister now.
        m_ActionEventSub.deregister();

        m_WLMLogger.log(WLMLogLevel.FINEST, "Unregistered AutoActions module successfully");
    }

    @Override
    protected void destroy() {
        // At this point nothing todo

        m_WLMLogger.log(WLMLogLevel.FINEST, "Destroyed AutoActions module successfully");
    }

    @Override
    public void assertStillOK() {
        // A periodic task's future reports done only after the task threw or was cancelled; get
        // then throws, and an ExecutionException's cause is rethrown through launderThrowable,
        // while a cancellation falls to the generic handler as Wlmf-3016.
        if (m_Status == ComponentStatus.ACTIVATED) {
            try {
                assert m_AutoActionsResult != null : "AutoActions Task not started";
                if (m_AutoActionsResult.isDone())
                    m_AutoActionsResult.get();
            } catch (ExecutionException ee) {
                ExceptionHelper.launderThrowable(ee.getCause());
            } catch (Exception e) {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
            }
        }
    }

    public void runTask() {
        // Valid only in single-step mode; it delegates one execution to the executor.
        assert m_WLMInstanceContext.singleStepEnabled();
        m_WLMLogger.log(WLMLogLevel.FINEST, "Running AutoActions task");
        m_AutoActionsScheduler.runTask();
    }

    public void setFreeRunning() {
        assert m_WLMInstanceContext.singleStepEnabled();
        m_AutoActionsScheduler.setFreeRunning();
        m_WLMLogger.log(WLMLogLevel.FINEST, "Switched to free-running mode - AutoActions task scheduled.");
    }

    /*
     * Drains the queued events and ends on a STOP event. Otherwise runs the automatic actions,
     * the first authorized recommended action, and raises or clears the server pool and server alerts.
     */
    private final Runnable m_AutoActionsTask = new Runnable() {
        public void run() {
            List<AutoActionEvent> eventList;
            m_WLMLogger.log(WLMLogLevel.FINER, "AutoActions Task is going to run...");
            try {
                // Takes the whole queue in one call, so several ACTION events queued between runs
                // lead to a single pass.
                eventList = m_ActionEventSub.getAllQueuedEvents();
            } catch (InterruptedException ie) {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
            }
            AutoActionEvent curEvent = null;
            // The whole batch is scanned for STOP; for example [ACTION, ACTION, STOP] returns here
            // without acting and without touching the alert state.
            for (AutoActionEvent e : eventList) {
                curEvent = e;
                if (curEvent.getEventType() == AutoActionEvent.EventType.STOP) {
                    m_WLMLogger.log(WLMLogLevel.FINER, "AutoActions module received a STOP event");
                    return;
                }
            }
            assert (curEvent.getEventType() == AutoActionEvent.EventType.ACTION);
            m_WLMLogger.log(WLMLogLevel.FINER, "AutoActions module received an ACTION event");


            if (m_automaticActionsEnabled) {

                Analysis a = m_WLMMediator.getAnalysis();

                Set<ProposalCommon> autoProps = a.getAutomaticPropSet();

                if (m_WLMLogger.isLoggable(WLMLogLevel.FINEST)) {
                    m_WLMLogger.log(WLMLogLevel.FINEST,
                            autoProps.size() == 0 ? "No automatic actions" : autoProps.size() + " automatic actions");
                }

                // An exception from any makeItSo escapes run, which stops the periodic task;
                // assertStillOK later rethrows it.
                for (ProposalCommon prop : autoProps) {
                    prop.makeItSo(m_WLMMediator);
                }
            }
            // check, if recomended actions contain an action
            Analysis a = m_WLMMediator.getAnalysis();
            // Only the first recommended action is considered per run; the rest stay for later
            // runs if the analysis still recommends them.
            if (!a.getRcmdActions().isEmpty()) {
                // take the first recommended action
                // check Policy whether this action is authorized
                PolicyInfo pi = m_WLMMediator.getPolicyInfo();
                final ProposalCommon prop = a.getRcmdActions().get(0);
                // An unauthorized action is neither logged nor executed.
                if (pi.isAuthorized(prop)) {
                    final ProposedConfig pcfg = prop.getBestPropConf();
                    final MsgPart mp = pcfg.getActionInProgress();
                    String ts = a.getTimeStampStr();
                    final Targets tgts = a.getTgt();
                    String tpc = tgts.getTPC().getPcName();
                    Calendar tpcSince = tgts.getTPC().getSince();
                    String tres = tgts.getTargetRes().getResourceName();
                    Calendar tresSince = tgts.getTargetRes().getSince();

                    @SuppressWarnings("serial")
                    final MsgPart evalRcvr = new MsgPart("Eval_RcvrVal", new ArrayList<Object>() {{
                            // Values are scaled by 100 to read as percentages, so 0.25 becomes
                            // 25.0 before rounding.
                            add(RoundingHelper.roundTo6(100.0 * pcfg.getP().getRcvrValue()));
                        }});

                    @SuppressWarnings("serial")
                    final MsgPart evalNet = new MsgPart("Eval_NetVal", new ArrayList<Object>() {{
                            add(RoundingHelper.roundTo6(100.0 * pcfg.getP().getNetValue()));
                        }});

                    // log the Wlmg-1007 message once, if existing and authorized
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    // The literal 'Z' in the pattern is correct only with UTC. SSS prints
                    // milliseconds with three digits, so 5 ms prints as "005".
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    // The message key joins the analysis timestamp with AUTHORIZED; the body lists
                    // the action in progress, the targets with their UTC start times, and the two
                    // evaluation values.
                    GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1007", ts + "#" + "AUTHORIZED", mp.toString() + "\n"
                            + tpc + " since : " + sdf.format(tpcSince.getTime()) + "\n" + tres + " since : "
                            + sdf.format(tresSince.getTime()) + "\n" + evalRcvr.toString() + "\n" + evalNet.toString());


                    // A new empty ActionType from the schema factory is handed with the proposal
                    // to the analysis to build the cached action.
                    ActionType rac = (new ObjectFactory()).createActionType();
                    CachedAction action = a.createCachedAction(prop, rac);
                    try {

                        // Only WLMUncheckedIncorrectStateException is caught and logged at CONFIG,
                        // so the alert pass still runs; any other exception ends the run and the
                        // periodic task.
                        m_DBWLMServiceCommonImpl.makeItSo(action, "AUTHORIZED");
                    } catch (WLMUncheckedIncorrectStateException wlmuise) {
                        m_WLMLogger.log(WLMLogLevel.CONFIG, "Got exception during authorized makeItSo", wlmuise);
                    }
                }
            }


            // This run's alert state is built here and swapped into the fields only at the end of
            // the run.
            Set<String> alertedServers = new HashSet<String>();
            Map<String, String> alertedServersSPs = new HashMap<String, String>();
            Set<String> alertedServerPools = new HashSet<String>();
            HashMap<String, List<ServerPoolViolation>> alertedViolations = new HashMap<String, List<ServerPoolViolation>>();

            ServerPoolStatus sps = m_WLMMediator.getServerPoolStatus();

            for (ServerPoolFound spf : sps.getSystemPools()) {
                // At most one non-compliance event is posted per pool per run, while Wlmg-1013 is
                // logged once for each new violation.
                boolean spViolationEvtSent = false;
                for (ServerPoolViolation spv : spf.getViolations()) {
                    boolean v_found = true;
                    // A violation is new when no violation saved for this pool last run matches
                    // it; for example, last run A and now A and B gives one Wlmg-1013 for B and
                    // one event.
                    if ((m_alertedViolations.get(spf.getSpName()) == null)) {
                        v_found = false;
                    } else {
                        List<ServerPoolViolation> l_spv = m_alertedViolations.get(spf.getSpName());
                        v_found = false;
                        for (ServerPoolViolation kspv : l_spv) {
                            if (spv.isSameViolation(kspv)) {
                                v_found = true;
                                break;
                            }
                        }
                    }
                    if (!v_found) {
                        GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1013", spf.getSpName(), spv.getCause(),
                                spv.getAction());
                        if (!spViolationEvtSent) {
                            m_WLMMediator.postAlertEvent(EventHelper.newComplianceEvent(spf.getSpName(), false));
                            spViolationEvtSent = true;
                        }
                    }
                    // Every current violation, new or not, is saved so the next run can tell which
                    // ones cleared.
                    if (alertedViolations.get(spf.getSpName()) == null) {
                        alertedViolations.put(spf.getSpName(), new ArrayList<ServerPoolViolation>());
                    }
                    alertedViolations.get(spf.getSpName()).add(spv);
                }

                // A red pool logs Wlmg-1014 only the first time it turns red, and no event is
                // posted for pools, unlike servers.
                if (spf.getRisk().equals(Risk.RED)) {
                    if (!m_alertedRedServerPools.contains(spf.getSpName())) {
                        GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1014", spf.getSpName(), spf.getRisk());
                    }
                    alertedServerPools.add(spf.getSpName());
                }

                for (ServerRisk sr : spf.getServerRisks()) {
                    // A red server is logged and gets an MPA event only when it was not red last
                    // run; it is recorded every run, and the map keeps the last pool seen for that
                    // server name.
                    if (sr.getRisk().equals(Risk.RED)) {
                        if (!m_alertedRedServers.contains(sr.getServerName())) {
                            GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1015", sr.getServerName(), sr.getRisk());
                            m_WLMMediator.postAlertEvent(EventHelper.newMPAEvent(spf.getSpName(), sr.getServerName(),
                                    sr.getRisk()));
                            m_testHookDispatcher.invoke(TestHookLocation.AutoActions_MPARisk, this);
                        }
                        alertedServers.add(sr.getServerName());
                        alertedServersSPs.put(sr.getServerName(), sr.getSpName());
                    }
                }
            }

            // Clearing pass over last run's violations: if the pool still has violations, each old
            // one with no match now logs Wlmg-1018 without an event; if the pool has none, one
            // compliant event is posted and every old violation logs Wlmg-1018.
            for (String spName : m_alertedViolations.keySet()) {
                boolean clearEventSent = false;
                for (ServerPoolViolation kspv : m_alertedViolations.get(spName)) {
                    boolean cleared = true;
                    // Example: last run A and B, now only B, logs A as cleared with no event; now
                    // none logs A and B and posts one compliant event.
                    if (alertedViolations.get(spName) != null) {
                        for (ServerPoolViolation spv : alertedViolations.get(spName)) {
                            if (spv.isSameViolation(kspv)) {
                                cleared = false;
                                break;
                            }
                        }
                    } else if (!clearEventSent) {
                        m_WLMMediator.postAlertEvent(EventHelper.newComplianceEvent(spName, true));
                        clearEventSent = true;
                    }
                    if (cleared) {
                        GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1018", spName, kspv.getCause());
                    }
                }
            }

            // Pools red last run but not this run log Wlmg-1016; no event is posted for pools.
            Set<String> clearedServerPools = new HashSet<String>(m_alertedRedServerPools);
            clearedServerPools.removeAll(alertedServerPools);
            for (String sp : clearedServerPools) {
                GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1016", sp);
            }

            // Servers red last run but not now log Wlmg-1017 and get a GREEN MPA event naming the
            // pool remembered from last run.
            Set<String> clearedServers = new HashSet<String>(m_alertedRedServers);
            clearedServers.removeAll(alertedServers);
            for (String svr : clearedServers) {
                GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1017", svr);
                m_WLMMediator.postAlertEvent(EventHelper.newMPAEvent(m_alertedRedServersSPs.get(svr), svr, Risk.GREEN));
                m_testHookDispatcher.invoke(TestHookLocation.AutoActions_MPARiskCleared, this);
            }
            // The swap happens only after a run reaches this point, so a run that throws earlier
            // leaves the previous run's state in place.
            m_alertedRedServers = alertedServers;
            m_alertedRedServersSPs = alertedServersSPs;
            m_alertedRedServerPools = alertedServerPools;
            m_alertedViolations = alertedViolations;
            // The test hook fires only after a complete ACTION cycle, never after a STOP.
            m_testHookDispatcher.invoke(TestHookLocation.AutoActions_CycleComplete, this);
        }
    };
}
