/*
 * Names the points at which code can call the test hook dispatcher. The scheduled executor below
 * passes WLMScheduledTP_1, together with the finished task and its Throwable.
 */
package oracle.cluster.wlm.util;

public enum TestHookLocation
{
    DBWLMRulesEngineRecTask_1,
    EMAlertTask_1,
    CollectionTask_1,
    CollectionTaskEnd_1,
    DBTask_1,

    DBWLMServiceAfterPSWhitespaceRemoved,
    ServiceMgrSnapshotTimeoutExceeded,
    ServiceMgrSnapshotTimeoutNotExceeded,
    ServiceMgrSnapshotStartTimeoutNeeded,
    ServiceMgrSnapshotAtBuildStart,
    ServiceMgrBuildInstDataSet_1,
    ServiceMgrBuildTopoSnapLoop_1,
    ServiceMgrSetSPBeforeModify,
    ServiceMgrSetSPAfter1MorseCode,
    ServiceMgrSetSPBeforeSeqNumGet,
    ServiceMgrMoveServersBeforeSpRefGotten,
    ServiceMgrMoveServersAfterSpRefGotten,
    ServiceMgrClientRetryAfterSleep,
    /**
     * Invoked from WLMScheduledThreadPoolExecutor.afterExecute after every task run, before any
     * single-step acknowledgement is posted.
     */
    WLMScheduledTP_1,

    DBWLMRulesEngineRecTask_2,
    MPAModuleTask_1,
    DBWLMRulesEngineLogging_1,
    DBWLMRulesEngineException_1,
    DBWLMRulesEngineException_2,
    MPADataSourceUnavailable,
    MPADataSourceAvailable,

    AutoActions_CycleComplete,
    AutoActions_MPARisk,
    AutoActions_MPARiskCleared
}
