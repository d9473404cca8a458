/*
 * Declares a coordinator contract with a registry of WLMComponent objects and a lifecycle of init,
 * start with a WLMDeployment mode, stop and shutdown. It also declares queries and actions over
 * instance status, policies, resource plans, topology, analysis, metrics and server pools.
 */
package oracle.cluster.wlm.container.framework;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;
import oracle.cluster.wlm.event.AlertEvent;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.MemoryMetrics;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.whatifinput.WhatIfInput;
import oracle.wlm.util.WLMValidationException;

public interface WLMMediator {
    /**
     * As an interface field this constant is implicitly public, static and final.
     */
    public static final String s_ComponentName = "WLMMediator";

    /**
     * The CopyOnWriteArraySet type lets callers iterate while components register or unregister
     * without ConcurrentModificationException, and it holds no duplicate elements.
     */
    public CopyOnWriteArraySet<WLMComponent> getWLMComponents();

    void init();

    /**
     * depMode is one of WLMServiceCommon.WLMDeployment NONE, LOCAL or GLOBAL.
     */
    void start(WLMServiceCommon.WLMDeployment depMode);

    void stop();

    void shutdown();

    void assertComponentsStillOK();

    boolean registerWLMComponent(WLMComponent component);

    boolean unregisterWLMComponent(WLMComponent component);

    public boolean isEnabled();

    /*
     * Methods to handle WLM instance state
     */
    WLMInstanceStatusInfo getWLMInstanceStatusInfo();

    /**
     * Pairs with getWLMInstanceStatusInfo as the setter for the instance status record.
     */
    void setWLMInstanceStatusInfo(WLMInstanceStatusInfo newStatus);

    /**
     * Takes the policy set and the policy name together, whereas updatePolicySetOrPolicy takes no
     * arguments.
     */
    void storePolicySetAndPolicy(String policySet, String policyName);

    void updatePolicySetOrPolicy();

    /**
    *
    * @return deployment mode for the current wlm deployment
    */
    public WLMServiceCommon.WLMDeployment getWLMDeployment();

    /**
    *
    * @return the name of the currently active Policy
    */
    public String getCurrentPolicy();

    String getSystemIdentifier();

    boolean isRunning();

    Calendar getUpSince();

    /**
    *
    * @return a root TopologySnapshot of the current cluster resource usage
    */
    TopologySnapshot getTopologySnapshot();

    Analysis getAnalysisAndCacheTime();

    ServerPoolStatus getServerPoolStatus();

    int[] getMinMaxCG();

    ResourceSettings getCurrentResourcePlan();

    void setCurrentPolicy(String newPolicyName);

    void updateResourcePlan(ResourceSettings resPlan);

    PolicyInfo getPolicyInfo();

    void setServerPools(Map<String, WLMServerPoolNew> serverPoolMap);

    /**
     * Throws WLMValidationException when the policy set fails validation for the named policy.
     */
    void buildPolicyInfo(String policyName) throws WLMValidationException;

    /**
     * targetSP is the name of the server pool the servers move to.
     */
    void moveServersToSP(List<String> serversToMove, String targetSP);

    public Analysis getAnalysis();

    public void startDBServicesOnServer(String serverName);

    public void stopDBServicesOnServer(String serverName);

    void postAlertEvent(AlertEvent event);

    /**
     * Takes a parsed WhatIfInput object, while WLMServiceCommon.performWhatIf works on the XML
     * string form.
     */
    public WhatIfOutAnalysis getWhatIfAnalysis(WhatIfInput whatIfInput);

    public WLMInternalMetrics getCurrentMetrics();

    public WLMPolicySet getPolicySetObj();

    /**
     * Receives the time range as Date values, while WLMServiceCommon.fetchHistoricalData takes it
     * as long values plus a metric interval.
     */
    public List<WLMInternalMetrics> getMetrics(Date startTime, Date endTime);

    MemoryMetrics getCurrentMemoryMetrics();

    /**
     * WLMServiceCommon also declares this method with a throws WLMException clause, but this
     * version declares no checked exception.
     */
    String[] getEnabledPCNames();
}
