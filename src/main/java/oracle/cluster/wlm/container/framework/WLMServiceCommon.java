package oracle.cluster.wlm.container.framework;

/**
 * WLMServiceCommon.java
 *
 * This interface specifies the basic wlm service API 
 */

public interface WLMServiceCommon {

  /**
   * Supported metric sampling steps, in seconds.
   */
  public enum WLMMetricInterval {
    FIVESEC (5),
    SIXTYSECS (60);

    private final int value;

    WLMMetricInterval(int val) {
      value = val;
    }

    public final int value() {
      return value;
    }

    /**
     * Checks a requested step. Only 5 and 60 are accepted, and the same number is returned. Any
     * other value throws Wlmf-3008 with the offending step. 0 works as the "not found" marker
     * because no constant has that value.
     */
    public static int getInterval(int intervalStep) {
      int interval = 0;
      for (WLMMetricInterval i : values()) {
        if (i.value() == intervalStep) {
          interval = i.value();
        }
      }
      if (interval == 0) {
        throw new WLMUncheckedClientErrorException("Wlmf-3008",
            new Object[] {"intervalStep", intervalStep});
      }
      return interval;
    }
  }

  /**
   * Deployment modes, each with the lowercase string used for it in text.
   */
  public enum WLMDeployment {
    NONE  ("none"),
    LOCAL ("local"),
    GLOBAL("global");

    private final String deploy;

    WLMDeployment(String newDep) {
      deploy = newDep;
    }

    public final String deploy() {
      return deploy;
    }

    /**
     * Exact, case-sensitive match: "local" gives LOCAL, but "LOCAL" throws
     * IllegalArgumentException with no message. A null depStr throws NullPointerException.
     */
    public static WLMDeployment getDeployment(String depStr) {
      WLMDeployment deployment = null;
      for (WLMDeployment i : values()) {
        if (depStr.equals(i.deploy())) {
          deployment = i;
        }
      }
      if (deployment == null) {
        throw new IllegalArgumentException();
      }
      return deployment;
    }
  };

  /**
   * Check compatibility between the client and server by
   * comparing their respective API version.
   * 
   * @param minVersion
   *            lowest API version supported by the client
   * @param maxVersion
   *            highest API version supported by the client
   * @return API version supported by the server
   */
  public int exchangeAPIVersionInfo(int minVersion, int maxVersion)
      throws WLMException;


  public void enable(String deploymentStr) throws WLMException;


  public void disable() throws WLMException;


  /**
   * Fetches a policy set (XML string) from the server
   *
   * @return policy set string representation in XML format
   */
  public String fetchPolicySet() throws WLMException;


  /**
   * Enables a policy set and makes the named policy active.
   */
  public void enablePolicySet(String policySet, String policy)
      throws WLMException;


  public void activatePolicy(String policy) throws WLMException;

  /**
   * Generates a default policy set (XML string).
   *
   */
  public String generateDefaultPolicySet() throws WLMException;


  public void enablePCMetricsCollection(String[] entityNames)
      throws WLMException;
  
  /**
   * Fetches the resource allocation settings from the server
   */
  public String fetchResourceAllocationSettings() throws WLMException;



  public String fetchRecommendations() throws WLMException;

  /**
   * Performs a "what-if" analysis on the system
   *
   * @param whatIfDataXML
   *            whatIfInput string representation in XML format
   * @return whatIfOutput string representation in XML format
   */
  public String performWhatIf(String whatIfDataXML) throws WLMException;


  /**
   * @param actionID
   *          ID of an action from fetchRecommendations or performWhatIf
   */
  public void makeItSo(String actionID) throws WLMException;


  public String fetchStatus() throws WLMException;
  
  /**
   * Get enabled pc names from the WLM instance
   * @return full path to enabled pc
   */ 
  public String[] getEnabledPCNames() throws WLMException;

  /**
   * Fetch historical data from internal list
   * @param startTime start of the time range
   * @param endTime end of the time range
   * @param interval metric interval
   */
  public String fetchHistoricalData(long startTime, long endTime, int interval) throws WLMException;

  /**
   * 
   * Fetch all metrics that are in the internal metric list
   * 
   * @return String representation of all the metrics currently collected
   * @throws WLMException
   */
  public String fetchMetrics()  throws WLMException;



}
