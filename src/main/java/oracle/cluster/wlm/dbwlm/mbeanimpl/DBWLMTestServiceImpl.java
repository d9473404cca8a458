package oracle.cluster.wlm.dbwlm.mbeanimpl;

import java.util.Locale;

import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMLoggingHelper;
import oracle.cluster.wlm.dbwlm.DBWLMTestServiceCommonImpl;
import oracle.j2ee.admin.jmx.JMXStateFactory;

/**
 * Public wrapper around the test service. Every call logs its entry and exit at CONFIG level. Any
 * WLMException is replaced by a plain Exception that carries a message localized for the caller.
 */
public class DBWLMTestServiceImpl {

  // The DBWLMTestServiceCommonImpl
  private DBWLMTestServiceCommonImpl m_DBWLMTestService;

  // Logger
  private final WLMLogger m_logger;

  /**
   * Constructor
   *
   * @param testService DBWLMTestServiceCommonImpl impl
   * @param logger WLM logger instance
   */
  public DBWLMTestServiceImpl(DBWLMTestServiceCommonImpl testService,
                              WLMLogger logger) {
    m_DBWLMTestService = testService;
    m_logger = logger;
  }

  /** 
   * This method is for making DB metrics collection entry point public
   *
   * @throws Exception
   */
  public void collectDbMetrics() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "collectDbMetrics", new String[] {}, new Object[] {}));
      m_DBWLMTestService.collectDbMetrics();
      // The return entry is logged only when the call completes normally. After a WLMException,
      // only the call entry appears in the log.
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, 
	      DBWLMLoggingHelper.logJMXReturn("collectDbMetrics", true, null));
    } catch (WLMException e) {
      // The new Exception carries only the localized text. The WLMException is not attached as its
      // cause, so the caller sees just the message.
      throw new Exception(getExceptionMessage(e));
    }
  }

  /** 
   * This method is for making run recommend entry point public
   * 
   * @throws Exception
   */
  public void runRecommend() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "runRecommend", new String[] {}, new Object[] {}));
      m_DBWLMTestService.runRecommend();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, 
	      DBWLMLoggingHelper.logJMXReturn("runRecommend", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /** 
   * This method is for making run implement actions entry point public
   *
   * @throws Exception
   */
  public void runAutoActions() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "runAutoActions", new String[] {}, new Object[] {}));
      m_DBWLMTestService.runAutoActions();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, 
	      DBWLMLoggingHelper.logJMXReturn("runAutoActions", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /** 
   * This method is for setting workload management state to FREE_RUNNING
   *
   * @throws Exception
   */    
  public void setFreeRunning() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "setFreeRunning", new String[] {}, new Object[] {}));
      m_DBWLMTestService.setFreeRunning();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, 
	      DBWLMLoggingHelper.logJMXReturn("setFreeRunning", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * This method is for logging a test message.
   *
   * @param message The message to be logged.
   */
  public void logMessage(String message) 
  {
    // Log entry message
    m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
      "logMessage", new String[] { "message" }, new Object[] { message }));

    // Log exit message
    m_logger.log(WLMLogger.WLMLogLevel.CONFIG, 
	    DBWLMLoggingHelper.logJMXReturn("logMessage", true, null));
  }


  // Get the localized exception message
  private String getExceptionMessage(WLMException exception) {
    // The locale comes from the JMX state of the current call. This puts the message in the
    // requesting client's language rather than the server's default.
    Locale localeForCall = JMXStateFactory.getJMXState().getLocale();
    return DBWLMExceptionMsgLocalization.getLocalizedExceptionMessage(
      exception, localeForCall);
  }

}
