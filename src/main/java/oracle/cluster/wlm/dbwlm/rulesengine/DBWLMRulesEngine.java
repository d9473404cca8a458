/*
 * Runs a rules engine session as a WLM component. On a worker executor it periodically turns
 * gathered facts into an Analysis and a ServerPoolStatus, caches both for callers, and publishes
 * an ACTION event after each complete cycle. init builds the session and four fact providers.
 * activateTasks creates the executor and runs a reset that installs a placeholder startup
 * analysis, then either schedules the cycle every 60 seconds or, in single-step mode, waits for
 * runTask or setFreeRunning. Callers read cached results through atomic references, while what-if
 * requests, and status requests made before the first cycle, are submitted to the same executor
 * and awaited. getAnalysisAndCacheTime records which analysis timestamps a later what-if request
 * may name, in a map of at most 20 entries that every reset empties.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.cluster.wlm.container.framework.WLMUncheckedIncorrectStateException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.LogTags;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.cluster.wlm.util.WLMMixedThreadPoolExecutor;
import oracle.rules.rl.RuleSession;
import oracle.wlm.event.WLMEventPublisher;
import oracle.wlm.event.WLMEventRegistrator;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.Msg;
import oracle.wlm.rulefacts.PerfInfo;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.SpType;
import oracle.wlm.rulefacts.Targets;
import oracle.wlm.rulefacts.WhatIfObj;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.rules.RulesDebugCtl;
import oracle.wlm.rules.RulesMailBox;
import oracle.wlm.schemas.whatifinput.WhatIfInput;

public class DBWLMRulesEngine extends WLMComponent implements WLMSingleStep {

	private RulesEngineSession m_RulesEngineSession = null;
	/**
	 * Latest complete analysis; written by the reset and by each complete cycle on an executor
	 * thread, and read by caller threads without locking.
	 */
	private AtomicReference<Analysis> m_currAnalysis;

	/**
	 * Latest complete server pool status; null until the first complete cycle, so
	 * getServerPoolStatus computes one on demand until then, and unRegister empties it again.
	 */
	private AtomicReference<ServerPoolStatus> m_currSPStatus;

	private WLMLogger m_WLMLogger;

	/**
	 * Fact providers added by init in a fixed order; index 1 is MetricsFacts, whose timestamp
	 * serves as the cycle counter read through get(1) throughout this class.
	 */
	private List<WLMFacts> m_WLMFacts;

	/*
	 * The scheduling related items are used to get this component to wake up and
	 * generate its recommendations at a predetermined interval.
	 */

	private final long REC_GENERATOR_INTERVAL = 60L; // 60 seconds

	private final long REC_GENERATOR_DELAY_START = 0L; // 0seconds

	private final int REC_GENERATOR_AWAIT_TERMINATION_TIME = 600; // 10 minutes

	/**
	 * Handle of the periodic cycle; assigned only when the cycle is scheduled, and inspected by
	 * assertStillOK.
	 */
	private ScheduledFuture<?> m_RulesEngineTaskResult;

	private WLMMixedThreadPoolExecutor m_RulesEngineTaskScheduler;

	/*
	 * set once the component has been switched from single-step to free-running
	 */
	private boolean m_setFreeRunningCalled = false;

	/**
	 * Cap on cached what-if timestamps: inserting a 21st distinct timestamp evicts the oldest one.
	 */
	private final static int VALID_ACTIONS_SIZE = 20;

	/**
	 * Maps an analysis timestamp in milliseconds to its rules time index, so a what-if request can
	 * refer to an analysis a caller was given.
	 */
	private Map<Long, Integer> m_whatifIndex = null;

	private final TestHookDispatcher<TestHookLocation> m_testHookDispatcher;

	private final WLMInstanceContext m_ctxt;

	/**
	 * One recommendation cycle, run either by the periodic schedule or once per runTask call.
	 */
	private Runnable m_recGenerator = null;

	/**
	 * Publishes an ACTION AutoActionEvent after each cycle whose analysis and status are both
	 * complete; listeners register through getAutoActionEventRegistrator.
	 */
	private final WLMEventPublisher<AutoActionEvent> m_ActionEventPub;
	private final RulesDebugCtl m_rulesDebugCtl;

	public RulesDebugCtl getRulesDebugCtl() {
		return m_rulesDebugCtl;
	}

	/**
	 * Surfaces a failure of the periodic cycle: a fixed-delay task's future is done only once the
	 * task has stopped, so get() then yields what stopped it. The check is skipped unless the
	 * component is activated and free-running, the only states in which m_RulesEngineTaskResult
	 * has been assigned.
	 */
	@Override
	public void assertStillOK() {
		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"entering assertStillOK");
		if (m_Status == ComponentStatus.ACTIVATED) {
			if (m_WLMInstanceContext.singleStepEnabled() == false
					|| m_setFreeRunningCalled == true) {

				assert m_RulesEngineTaskResult != null : m_RulesEngineTaskResult;

				if (m_RulesEngineTaskResult.isDone()) {
					try {
						// An ExecutionException carries the exception the cycle threw; the
						// session's facts are dumped before that cause is passed to
						// launderThrowable.
						m_RulesEngineTaskResult.get();

					} catch (ExecutionException ee) {
						logAllFacts();
						ExceptionHelper.launderThrowable(ee.getCause());

					} catch (Exception e) {
						// Any other failure of get(), such as cancellation or interruption, is
						// wrapped as internal error Wlmf-3016 after the fact dump.
						logAllFacts();
						throw new WLMUncheckedInternalErrorException(
								"Wlmf-3016", e);
					}
				}
			}
		}
		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"exiting assertStillOK");
	}

	/**
	 * Runs the reset on the executor and blocks until it finishes, so the session is reset before
	 * the caller schedules or accepts work. An interrupt restores the thread's flag and returns
	 * without waiting further.
	 */
	private void submitResetTask() {
		try {
			m_RulesEngineTaskScheduler.submit(
					new ResetAtStartOrConfigChange()).get();

		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();

		} catch (ExecutionException ee) {
			logAllFacts();
			ExceptionHelper.launderThrowable(ee.getCause());
		}
	}

	/**
	 * Throws Wlmf-3014 when the timestamp was never cached, was evicted by newer ones, or was
	 * cleared by a reset. Example: once 21 distinct analysis timestamps have been cached, a
	 * request quoting the first of them fails.
	 */
	protected Integer getRulesTime(Long timeStampInMillis) {
		Integer rulesBaseTime = m_whatifIndex.get(timeStampInMillis);
		m_WLMLogger
				.log(WLMLogger.WLMLogLevel.FINEST,
						"WLMService performing whatIf request for the time = "
								+ timeStampInMillis
								+ " the recommendation index = "
								+ rulesBaseTime);

		if (rulesBaseTime == null) {
			m_WLMLogger
					.log(WLMLogger.WLMLogLevel.INFO,
							"WLMService unable to perform whatIf request because its timestamp is invalid or expired.");

			throw new WLMUncheckedIncorrectStateException("Wlmf-3014");
		}
		return rulesBaseTime;
	}

	/**
	 * The rules time is resolved on the calling thread while the task is built, so an unknown
	 * timestamp fails before anything is submitted; GenWhatIfTask then runs on the executor and
	 * this thread waits for its result.
	 */
	private WhatIfObj getWhatIfObj(WhatIfInput whatifInputObj) {

		Long baseMillisTime = whatifInputObj.getTimeStamp().getTimeInMillis();
		WhatIfObj whatIfObj = null;

		try {
			whatIfObj = m_RulesEngineTaskScheduler.submit(
					new GenWhatIfTask(m_WLMLogger, this.m_RulesEngineSession,
							whatifInputObj, m_WLMMediator.getPolicyInfo(),
							getRulesTime(baseMillisTime))).get();

		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);

		} catch (ExecutionException ee) {
			logAllFacts();
			ExceptionHelper.launderThrowable(ee.getCause());

		} catch (Throwable t) {
			// Any other Throwable from get() is logged, reported to the test hook and passed on
			// after a fact dump.
			m_WLMLogger.log(WLMLogger.WLMLogLevel.SEVERE,
					"Unexpected Throwable from Future.get()", t);

			m_testHookDispatcher.invoke(
					TestHookLocation.DBWLMRulesEngineException_1, this);

			logAllFacts();
			ExceptionHelper.launderThrowable(t);
		}
		return whatIfObj;
	}

	/**
	 * Only a complete what-if output is returned; an incomplete one causes a fact dump and
	 * Wlmf-3016.
	 */
	public WhatIfOutAnalysis getWhatIfAnalysis(WhatIfInput whatifInputObj) {

		WhatIfObj whatIfObj = getWhatIfObj(whatifInputObj);

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINE, "The whatIf request obj "
				+ whatIfObj.getModWhatIf() + " was processed "
				+ "and the whatIf output obj is "
				+ whatIfObj.getOutWhatIf());

		WhatIfOutAnalysis outWhatIf = whatIfObj.getOutWhatIf();

		if (outWhatIf.getComplete() == true) {
			m_WLMLogger
					.log(WLMLogger.WLMLogLevel.FINEST,
							"whatIfOutAnalysis is complete");
			return outWhatIf;
		}
		logAllFacts();
		throw new WLMUncheckedInternalErrorException("Wlmf-3016");
	}

	public ServerPoolStatus getServerPoolStatus() {
		// Return the cached status if one exists; otherwise have the rules
		// engine thread generate one
		ServerPoolStatus sps = m_currSPStatus.get();
		if (sps != null) {
			return sps;
		}
		else {
			try {
				// With no cached status yet, one is computed on the executor from the current
				// facts and returned without being stored in m_currSPStatus.
				sps = m_RulesEngineTaskScheduler.submit(
						new GenStatusTask(m_RulesEngineSession, m_WLMFacts)).get();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
			} catch (ExecutionException ee) {
				logAllFacts();
				ExceptionHelper.launderThrowable(ee.getCause());
			} catch (Throwable t) {
				m_WLMLogger
						.log(WLMLogger.WLMLogLevel.SEVERE,
								"Unexpected Throwable from Future.get()", t);
				m_testHookDispatcher.invoke(
						TestHookLocation.DBWLMRulesEngineException_2, this);

				logAllFacts();
				ExceptionHelper.launderThrowable(t);
			}
			return sps;
		}
	}

	/**
	 * Recording the timestamp is what lets a later what-if request quote it. Re-putting an
	 * existing key keeps its original place in insertion order, so repeated reads of one analysis
	 * do not protect it from eviction.
	 */
	public Analysis getAnalysisAndCacheTime() {
		// Cache the timestamp in millis and the recommendation index in the map
		Analysis currAnalysis = m_currAnalysis.get();

		// Until the first complete cycle this is the startup analysis set by the reset.
		long baseMillisTime = currAnalysis.getTimeStamp().getTimeInMillis();
		Integer baseTime = currAnalysis.getTime();
		m_whatifIndex.put(baseMillisTime, baseTime);

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINER,
				"WLMService caching whatIf index for the time = "
						+ baseMillisTime + " the recommendation index = "
						+ baseTime);

		// return the recommendation(Rules Analysis)
		return currAnalysis;
	}

	/**
	 * Unlike getAnalysisAndCacheTime, this does not make the analysis timestamp usable by what-if
	 * requests.
	 */
	public Analysis getAnalysis() {
		return m_currAnalysis.get();
	}

	/**
	 * Creates the shared state only; the session and fact providers come from init and the
	 * executor from activateTasks.
	 */
	public DBWLMRulesEngine(WLMMediator mediator, WLMInstanceContext ctxt) {
		super(mediator, ctxt);

		this.m_currAnalysis = new AtomicReference<Analysis>();
		this.m_currSPStatus = new AtomicReference<ServerPoolStatus>();
		this.m_WLMFacts = new ArrayList<WLMFacts>();

		// Callers' threads put and read, the rules engine thread clears at a reset.
		this.m_whatifIndex = Collections.synchronizedMap(new LinkedHashMap<Long, Integer>() {

			// Evicts the oldest insertion once size exceeds 20, so only the last 20 timestamps
			// stay valid.
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<Long, Integer> eldest) {
				return size() > VALID_ACTIONS_SIZE;
			}
		});

		m_WLMLogger = ctxt.getLogger();
		m_testHookDispatcher = ctxt.getTestHookDispatcher();
		m_ctxt = ctxt;

		m_ActionEventPub = new WLMEventPublisher<AutoActionEvent>(m_WLMLogger);
		m_rulesDebugCtl = new RulesDebugCtl(ctxt.getInitialConfig()); 
		// Runs on an executor thread; in free-running mode an exception thrown here lands in the
		// scheduled future, where assertStillOK finds it.
		this.m_recGenerator = new Runnable() {

			public void run() {
				m_WLMLogger.log(WLMLogger.WLMLogLevel.FINER,
						"recommendation cycle starting");

				// Increase the timestamp as this is a new recommendation
				// generating cycle
				// and clear the current facts
				m_WLMFacts.get(1).increaseTimeStamp();
				// Writes the increased counter back through setTimeStamp, which logs the new
				// value.
				setTimeStamp(m_WLMFacts.get(1).getTimeStamp());
				// Clearing before generating makes each cycle start from freshly generated dynamic
				// facts.
				clearCurrentFacts();

				generateDynamicFacts();

				// The analysis time defaults to now in UTC and is replaced by the metrics
				// timestamp of the first MetricsFacts in the list.
				Calendar time = Calendar
						.getInstance(TimeZone.getTimeZone("UTC"));

				for (WLMFacts wlmf : m_WLMFacts) {
					if (wlmf instanceof MetricsFacts) {
						time = ((MetricsFacts) wlmf).getMetricsTimestamp();
						break;
					}
				}

				m_testHookDispatcher.invoke(
						TestHookLocation.DBWLMRulesEngineRecTask_2, this, time);
				// Drops milliseconds; the following get makes the Calendar recompute its fields
				// after the set, and its value is unused.
				time.set(Calendar.MILLISECOND, 0);
				time.get(Calendar.DAY_OF_WEEK);
				// Tagged with the cycle counter and the metrics time, and asserted before
				// runRecommend so the rules can fill it in.
				final Analysis currAnalysis = new Analysis(m_WLMFacts.get(1)
						.getTimeStamp(), time, m_WLMLogger, m_WLMMediator
						.getPolicyInfo());

				m_RulesEngineSession.assertFact(currAnalysis);

				// require the Rules reasoner to call the
				// Java API to get spStatus
				ServerPoolStatus currSPS = new ServerPoolStatus();
				currSPS.setTime(m_WLMFacts.get(1).getTimeStamp());
				m_RulesEngineSession.assertFact(currSPS);

				m_RulesEngineSession.logInputFacts(m_WLMFacts.get(1).getTimeStamp(),time);

				// Completeness of both asserted objects is checked once the rules function
				// runRecommend returns.
				m_RulesEngineSession.callFunctionWrapper("runRecommend");

				// The analysis is cached before the status is checked, so an incomplete status
				// leaves the new analysis alongside the previous status while the facts are dumped
				// and Wlmf-3016 is thrown.
				if (currAnalysis.getComplete()) {
					m_currAnalysis.set(currAnalysis);

					m_WLMLogger.log(
							WLMLogger.WLMLogLevel.FINEST,
							"New recommendations at Time <"
									+ m_WLMFacts.get(1).getTimeStamp()
									+ "> have been generated.");

					if (currSPS.getComplete()) {
						m_currSPStatus.set(currSPS);

						m_WLMLogger
								.log(WLMLogger.WLMLogLevel.FINEST,
										"New status at Time <"
												+ m_WLMFacts.get(1)
														.getTimeStamp()
												+ "> has been generated.");

						try {
							m_ActionEventPub.publish(new AutoActionEvent(
									AutoActionEvent.EventType.ACTION));
							m_WLMLogger
									.log(WLMLogger.WLMLogLevel.FINEST,
											"Sent an ACTION event from RulesEngine component");
						} catch (InterruptedException ie) {
							// An interrupted publish is reported as internal error Wlmf-3016.
							throw new WLMUncheckedInternalErrorException(
									"Wlmf-3016");
						}

						// At this point, everything is populated.
						m_testHookDispatcher.invoke(
								TestHookLocation.DBWLMRulesEngineRecTask_1,
								this);
					} else {
						logAllFacts();
						throw new WLMUncheckedInternalErrorException(
								"Wlmf-3016");
					}
				} else {
					logAllFacts();
					throw new WLMUncheckedInternalErrorException("Wlmf-3016");
				}

				m_WLMLogger.log(WLMLogger.WLMLogLevel.FINER,
						"recommendation cycle finished");
			}

		};
	}

	/**
	 * Dumps every fact in the rule session at SEVERE as one message, each fact as its toString and
	 * its LogHelper representation between LogTags markers; callers run it before passing on a
	 * failure so the session state is recorded.
	 */
	private void logAllFacts() {
		m_testHookDispatcher.invoke(
				TestHookLocation.DBWLMRulesEngineLogging_1, this);

		m_WLMLogger.log(WLMLogger.WLMLogLevel.SEVERE,
				"Entering logAllFacts()");

		StringBuilder logMsg = new StringBuilder(LogTags
				.getTag("LogTags.BeginFactDump"));
		logMsg.append("\n");

		String bf = LogTags.getTag("LogTags.BeginFact");
		String rd = LogTags.getTag("LogTags.ReprDelim");
		String ef = LogTags.getTag("LogTags.EndFact");

		RuleSession rl = m_RulesEngineSession.getRuleSession();
		Iterator<?> iter = rl.getFactObjects();
		while (iter.hasNext()) {
			Object fact = iter.next();
			logMsg.append(bf).append(fact.toString()).append(rd).append(
					LogHelper.toRepr(fact)).append(ef).append("\n");
		}

		logMsg.append(LogTags.getTag("LogTags.EndFactDump"));
		m_WLMLogger.log(WLMLogger.WLMLogLevel.SEVERE, logMsg
				.toString());
	}

	/**
	 * Writes the counter onto MetricsFacts at index 1, the entry the cycle reads its counter from.
	 */
	private void setTimeStamp(int timeStamp) {

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"Enter setTimeStamp with the timeStamp " + timeStamp);

		this.m_WLMFacts.get(1).setTimeStamp(timeStamp);

		m_WLMLogger.log(WLMLogger.WLMLogLevel.INFO,
				"Updated the timestamp to <" + timeStamp + ">");
	}

	/**
	 * Before activateTasks there is no executor, and activateTasks performs its own reset, so a
	 * change seen earlier needs no reset here.
	 */
	@Override
	public void updatePolicySetOrPolicy() {

		m_WLMLogger.log(WLMLogger.WLMLogLevel.INFO,
				"PolicySet or Policy change is seen by the RulesEngine");

		if (m_RulesEngineTaskScheduler != null) {
			submitResetTask();
		}
	}

	/**
	 * Asserts each provider's static facts into the session; the reset calls it right after
	 * clearing.
	 */
	private void assertStaticFacts() {
		for (int i = 0; i < this.m_WLMFacts.size(); i++) {
			this.m_WLMFacts.get(i).assertStaticFacts();
		}
	}

	/**
	 * Clears every provider in list order; the reset and each cycle call it before asserting new
	 * facts.
	 */
	void clearCurrentFacts() {
		for (int i = 0; i < this.m_WLMFacts.size(); i++) {
			this.m_WLMFacts.get(i).clear();
		}
	}

	/**
	 * Has each provider generate and assert its dynamic facts, in list order.
	 */
	private void generateDynamicFacts() {
		for (int i = 0; i < this.m_WLMFacts.size(); i++) {
			this.m_WLMFacts.get(i).generateAssertFacts();
		}

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"Exiting generateDynamicFacts()");
	}

	/**
	 * Builds the placeholder analysis served until the first complete cycle: rules time 0, the
	 * current time, a NaN performance value for every policy class, the policy's rank map, empty
	 * targets and a CollectingData system message. It is marked complete like a finished cycle's
	 * analysis.
	 */
	private Analysis buildStartUpAnalysis(PolicyInfo policyInfo) {
		Analysis startupAnalysis = new Analysis(0, Calendar.getInstance(),
				m_WLMLogger, policyInfo);

		Map<String, Double> poSMMap = new HashMap<String, Double>();
		for (String pc : policyInfo.getPCNames()) {
			poSMMap.put(pc, Double.NaN);
		}

		PerfInfo pi = new PerfInfo();
		pi.setPoSMMap(poSMMap);

		pi.setRankMap(policyInfo.getPcRankMap());
		startupAnalysis.setPi(pi);

		Targets emptyTarget = new Targets();
		startupAnalysis.setTgt(emptyTarget);

		Msg msg = new Msg();
		msg.addMsgPart("CollectingData");
		startupAnalysis.setSystemMsg(msg);
		startupAnalysis.setSysMsgDone(true);
		startupAnalysis.setComplete(true);

		return startupAnalysis;
	}

	/**
	 * Constructs the rules session and the four fact providers with the context class loader
	 * switched to the loader of SpType, restoring the caller's loader at the end. RulesMailBox
	 * holds the debug control only while the session is constructed. The add order fixes index 1
	 * as MetricsFacts, which the cycle relies on.
	 */
	@Override
	public void init() {
		ClassLoader cl = null;
		cl = Thread.currentThread().getContextClassLoader();
		if (cl != null) {
			m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
					"Context classloader is : " + cl.getClass()
							+ "\nParent is : " + cl.getParent());
		}
		Thread.currentThread().setContextClassLoader(
				SpType.class.getClassLoader());
		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"Substituted context classloader is : "
						+ Thread.currentThread().getContextClassLoader()
						+ "\nParent is : "
						+ Thread.currentThread().getContextClassLoader()
								.getParent());

		RulesMailBox.set(m_rulesDebugCtl);
		m_RulesEngineSession = new RulesEngineSession(m_WLMInstanceContext,
				m_rulesDebugCtl.getRulesFileName());
		RulesMailBox.empty();

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"Constructed new rules engine session in the DBWLM RulesEngine initialization.");

		this.m_WLMFacts.add(new MiscellaneousFacts(
				(DBWLMMediator) this.m_WLMMediator, m_WLMInstanceContext,
				this.m_RulesEngineSession));

		this.m_WLMFacts.add(new MetricsFacts(
				(DBWLMMediator) this.m_WLMMediator, m_WLMInstanceContext,
				this.m_RulesEngineSession));

		this.m_WLMFacts.add(new PolicyConfigFacts(
				(DBWLMMediator) this.m_WLMMediator, m_WLMInstanceContext,
				this.m_RulesEngineSession));

		this.m_WLMFacts.add(new MPAFacts((DBWLMMediator) this.m_WLMMediator,
				m_WLMInstanceContext, this.m_RulesEngineSession));

		Thread.currentThread().setContextClassLoader(cl);

		m_WLMLogger
				.log(WLMLogger.WLMLogLevel.FINEST,
						"Successfully initialized the DBWLM RulesEngine.");
	}

	@Override
	public void crossRegister() {
	}

	/**
	 * Unless single-step mode is on and setFreeRunning has not been called, the cycle is scheduled
	 * with no initial delay and 60 seconds between the end of one run and the start of the next.
	 */
	@Override
	public void activateTasks() {

		this.m_RulesEngineTaskScheduler = new WLMMixedThreadPoolExecutor(
				new ThreadFactory() {

					// A new Thread inherits the context class loader of the thread creating it, so
					// setting it on the creating thread first gives each worker the loader of
					// SpType; the name carries the creation time in milliseconds.
					public Thread newThread(Runnable r) {
						Thread.currentThread()
								.setContextClassLoader(
										SpType.class
												.getClassLoader());

						return new Thread(r, "Rules Engine Task Thread"
								+ new Date().getTime());
					}
				}, m_ctxt);

		/*
		 * Now kick off the calling the required pre-processing stuff
		 * and starting up the recommendation generator task.
		 */

		submitResetTask();

		if (this.m_WLMInstanceContext.singleStepEnabled()
				&& m_setFreeRunningCalled == false) {
			// Single step mode.
			m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
					"Rules Engine in single-step mode");
		} else {
			this.m_RulesEngineTaskResult = this.m_RulesEngineTaskScheduler
					.scheduleWithFixedDelay(m_recGenerator,
							REC_GENERATOR_DELAY_START, REC_GENERATOR_INTERVAL,
							TimeUnit.SECONDS);
		}

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
				"Rules Engine  exiting activateTasks()");
	}

	/**
	 * Stops the executor and waits up to 600 seconds (10 minutes) for running tasks; a timeout
	 * throws Wlmd-2018, while an interrupt is logged as a warning with the flag restored.
	 */
	@Override
	public void deactivateTasks() {

		this.m_RulesEngineTaskScheduler.shutdown();

		// Wait for the thread pool to die
		try {
			if (!this.m_RulesEngineTaskScheduler.awaitTermination(
					REC_GENERATOR_AWAIT_TERMINATION_TIME, TimeUnit.SECONDS)) {
				throw new WLMUncheckedInternalErrorException(
						"Wlmd-2018", "Rules Engine Task Scheduler", null);
			}

		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
			m_WLMLogger
					.log(WLMLogger.WLMLogLevel.WARNING,
							"Caught InterruptedException while waiting for the rules engine thread to die",
							ie);
		}
	}

	public WLMEventRegistrator<AutoActionEvent> getAutoActionEventRegistrator() {
		return this.m_ActionEventPub;
	}

	/**
	 * The executor must already be shut down by deactivateTasks, as it cannot be reached once this
	 * field is cleared.
	 */
	@Override
	public void unRegister() {
		this.m_RulesEngineTaskScheduler = null;
		this.m_currSPStatus.set(null);
	}

	/**
	 * Releases the session, facts and caches; methods that read them fail afterwards, so this
	 * comes last in the lifecycle.
	 */
	@Override
	public void destroy() {
		this.m_currAnalysis = null;
		this.m_whatifIndex = null;
		this.m_WLMFacts = null;
		m_RulesEngineSession = null;
		m_WLMLogger
				.log(WLMLogger.WLMLogLevel.FINEST,
						"The DBWLM RulesEngine has been destroyed.");

	}

	/**
	 * Single-step mode: runs one cycle on the executor and waits for it, passing its failure to
	 * the caller through launderThrowable; an interrupt only restores the flag.
	 */
	public void runTask() {
		assert m_WLMInstanceContext.singleStepEnabled() == true;

		m_WLMLogger.log(WLMLogger.WLMLogLevel.FINEST, "Running task");

		try {
			this.m_RulesEngineTaskScheduler.submit(m_recGenerator).get();

		} catch (InterruptedException ie) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException ee) {
			ExceptionHelper.launderThrowable(ee.getCause());
		}
	}

	/**
	 * Leaves single-step mode: resets the session so the counter restarts at 0, then schedules the
	 * periodic cycle. The flag is set only after the future is assigned, which keeps assertStillOK
	 * from entering its check without a future.
	 */
	public void setFreeRunning() {
		assert m_WLMInstanceContext.singleStepEnabled() == true;

		submitResetTask();

		this.m_RulesEngineTaskResult = this.m_RulesEngineTaskScheduler
				.scheduleWithFixedDelay(m_recGenerator,
						REC_GENERATOR_DELAY_START, REC_GENERATOR_INTERVAL,
						TimeUnit.SECONDS);

		this.m_setFreeRunningCalled = true;

		m_WLMLogger
				.log(WLMLogger.WLMLogLevel.FINEST,
						"Switched to free-running mode - RE task scheduled.");
	}

	/******************** Inner classes ********************/

	class ResetAtStartOrConfigChange implements Callable<Object> {

		/**
		 * Runs on the executor: resets the session, forgets all what-if timestamps, installs the
		 * startup analysis, clears and re-asserts static facts, and sets the counter back to 0.
		 * Timestamps handed out before a reset therefore fail with Wlmf-3014 afterwards.
		 */
		public Object call() {
			RulesMailBox.set(m_rulesDebugCtl);
			m_RulesEngineSession.reset();

			m_whatifIndex.clear();
			m_currAnalysis.set(buildStartUpAnalysis(m_WLMMediator.getPolicyInfo()));
			clearCurrentFacts();

			assertStaticFacts();

			// Reset the time whenever there is a policy set or policy change
			setTimeStamp(0);
			m_WLMLogger
					.log(WLMLogger.WLMLogLevel.FINEST,
							"Reset the timestamp to "
									+ " <0> after policy set or policy change");
			return null;
		}
	}

}
