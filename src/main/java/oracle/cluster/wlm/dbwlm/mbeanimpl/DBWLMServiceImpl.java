/*
 * Fronts the WLM service for JMX clients: each public method logs the call with its arguments at
 * CONFIG, delegates to the service method of the same name, and logs the result as completed. A
 * WLMException from the service is rethrown as a plain Exception that holds only the localized
 * text of it and its causes. Any other exception passes through unchanged, and no return line is
 * logged then.
 */
package oracle.cluster.wlm.dbwlm.mbeanimpl;

import java.util.Arrays;
import java.util.Locale;

import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMLoggingHelper;
import oracle.j2ee.admin.jmx.JMXStateFactory;

/**
 * Public wrapper around the WLM service, the target of the service MBean. Every call logs its
 * entry and exit at CONFIG level. Any WLMException is replaced by a plain Exception that carries a
 * message localized for the caller.
 */
public class DBWLMServiceImpl {

  // The WLM service
  private final WLMServiceCommon m_WLMService;

  // Logger
  private final WLMLogger m_logger;

  /**
   * Constructor
   *
   * @param service WLM service
   * @param logger WLM logger instance
   */
  public DBWLMServiceImpl(WLMServiceCommon service, WLMLogger logger) {
    // Both fields are final, so every call for the life of the wrapper uses this same service and
    // logger.
    m_WLMService = service;
    m_logger = logger;
  }

  /**
   * Exchanges the API versions of client and server
   *
   * @throws Exception
   */
  public int exchangeAPIVersionInfo(int minVersion, int maxVersion) throws Exception {
    // The int bounds are boxed for the call line, e.g. bounds 1 and 3 log "JMX call
    // exchangeAPIVersionInfo(minVersion=1, maxVersion=3)".
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "exchangeAPIVersionInfo", new String[] {"minVersion", "maxVersion"},
          new Object[] {minVersion, maxVersion}));
      // The version the service picks is logged, e.g. "JMX return exchangeAPIVersionInfo
      // completed: 2", and then returned.
      int result = m_WLMService.exchangeAPIVersionInfo(minVersion, maxVersion);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("exchangeAPIVersionInfo", true, result));
      return result;
    } catch (WLMException e) {
      // Only the message survives: the new Exception gets no cause, so the client sees neither the
      // original type nor its stack.
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Enables workload management with the given deployment
   *
   * @throws Exception
   */
  public void enable(String deploymentStr) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "enable", new String[] {"deploymentStr"},
          new Object[] {deploymentStr}));
      // The completed line is logged only after enable returns normally; a thrown WLMException
      // skips it, so the log then shows a call line with no return line.
      m_WLMService.enable(deploymentStr);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("enable", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Disables workload management
   *
   * @throws Exception
   */
  public void disable() throws Exception {
    try {
      // Empty name and value arrays give the call line "JMX call disable()".
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "disable", new String[] {}, new Object[] {}));
      m_WLMService.disable();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("disable", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the policy set (XML)
   *
   * @throws Exception
   */
  public String fetchPolicySet() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchPolicySet", new String[] {}, new Object[] {}));
      // The whole policy set XML that is returned also goes into the return log line.
      String result = m_WLMService.fetchPolicySet();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchPolicySet", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Enables a policy set (XML) and makes the named policy active
   *
   * @throws Exception
   */
  public void enablePolicySet(String policySet, String policy) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "enablePolicySet", new String[] {"policySet", "policy"},
          new Object[] {policySet, policy}));
      // The full policy set text goes into the call line, so a large set makes a long CONFIG line.
      m_WLMService.enablePolicySet(policySet, policy);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("enablePolicySet", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Makes the named policy of the policy set active
   *
   * @throws Exception
   */
  public void activatePolicy(String policyName) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "activatePolicy", new String[] {"policyName"},
          new Object[] {policyName}));
      // A WLMException from activation reaches the client only as its localized message text.
      m_WLMService.activatePolicy(policyName);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("activatePolicy", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Generates a default policy set (XML)
   *
   * @throws Exception
   */
  public String generateDefaultPolicySet() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "generateDefaultPolicySet", new String[] {}, new Object[] {}));
      // The generated XML is logged in full and returned unchanged.
      String result = m_WLMService.generateDefaultPolicySet();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("generateDefaultPolicySet", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Enables the metrics collection of the named performance classes
   *
   * @throws Exception
   */
  public void enablePCMetricsCollection(String[] pcNames) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "enablePCMetricsCollection", new String[] {"pcNames"},
          new Object[] {Arrays.toString(pcNames)}));
      m_WLMService.enablePCMetricsCollection(pcNames);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("enablePCMetricsCollection", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the resource allocation settings (XML)
   *
   * @throws Exception
   */
  public String fetchResourceAllocationSettings() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchResourceAllocationSettings", new String[] {}, new Object[] {}));
      // The fetched settings XML is logged in full before it is returned.
      String result = m_WLMService.fetchResourceAllocationSettings();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchResourceAllocationSettings", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the recommendations (XML)
   *
   * @throws Exception
   */
  public String fetchRecommendations() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchRecommendations", new String[] {}, new Object[] {}));
      // The recommendations text is returned exactly as the service produced it, after being
      // logged in full.
      String result = m_WLMService.fetchRecommendations();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchRecommendations", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Performs a what-if analysis (XML in, XML out)
   *
   * @throws Exception
   */
  public String performWhatIf(String resourceAllocationSettings) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "performWhatIf", new String[] {"resourceAllocationSettings"},
          new Object[] {resourceAllocationSettings}));
      // Both sides are logged in full: the input settings in the call line and the analysis result
      // in the return line.
      String result = m_WLMService.performWhatIf(resourceAllocationSettings);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("performWhatIf", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Carries out a recommended action (XML)
   *
   * @throws Exception
   */
  public void makeItSo(String actionID) throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "makeItSo", new String[] {"actionID"},
          new Object[] {actionID}));
      // This wrapper does not check the action ID; it is logged and passed to the service as
      // given.
      m_WLMService.makeItSo(actionID);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("makeItSo", true, null));
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the status (XML)
   *
   * @throws Exception
   */
  public String fetchStatus() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchStatus", new String[] {}, new Object[] {}));
      // The status XML is logged and returned unchanged.
      String result = m_WLMService.fetchStatus();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchStatus", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Gets the names of the enabled performance classes
   *
   * @throws Exception
   */
  public String[] getEnabledPCNames() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "getEnabledPCNames", new String[] {}, new Object[] {}));
      String[] result = m_WLMService.getEnabledPCNames();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("getEnabledPCNames", true, Arrays.toString(result)));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the metrics between two times at the given interval (XML)
   *
   * @throws Exception
   */
  public String fetchHistoricalData(long startInterval, long stopInterval, int intervalStep)
      throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchHistoricalData", new String[] {"startInterval", "stopInterval", "intervalStep"},
          new Object[] {startInterval, stopInterval, intervalStep}));
      // The two times and the step are passed through without any check of their order or sign.
      String result = m_WLMService.fetchHistoricalData(startInterval, stopInterval, intervalStep);
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchHistoricalData", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  /**
   * Fetches the metrics collected now (XML)
   *
   * @throws Exception
   */
  public String fetchMetrics() throws Exception {
    try {
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG, DBWLMLoggingHelper.logJMXCall(
          "fetchMetrics", new String[] {}, new Object[] {}));
      // The current metrics XML is logged and returned unchanged.
      String result = m_WLMService.fetchMetrics();
      m_logger.log(WLMLogger.WLMLogLevel.CONFIG,
          DBWLMLoggingHelper.logJMXReturn("fetchMetrics", true, result));
      return result;
    } catch (WLMException e) {
      throw new Exception(getExceptionMessage(e));
    }
  }

  // Get the localized exception message
  private String getExceptionMessage(WLMException exception) {
    // The locale is the one JMXStateFactory's JMX state reports at this moment, not the server's
    // default locale.
    Locale localeForCall = JMXStateFactory.getJMXState().getLocale();
    return DBWLMExceptionMsgLocalization.getLocalizedExceptionMessage(
      exception, localeForCall);
  }

}
