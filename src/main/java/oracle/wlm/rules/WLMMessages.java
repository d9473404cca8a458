/*
 * Supplies the English text for every message key the rule program and its facts emit, as a
 * list-based resource bundle. A MsgPart carries only a key and its parameters, and the text is
 * looked up here when the message is shown. Each row pairs a key with its pattern, and the keys
 * fall into groups: analysis status, actions, pool size violations, and database problem causes
 * and actions. A key that has no row here cannot be resolved, so a new message key needs a row
 * added in the same change.
 */
package oracle.wlm.rules;

import java.util.ListResourceBundle;

/**
 * Texts of the MsgPart keys: the messages of recommendations, database problems and violations.
 * Recommendation documents name this bundle as their Resource. Placeholders {n} take the
 * parameters in the order the code adds them; apostrophes must be doubled.
 */
public class WLMMessages extends ListResourceBundle
{
    /**
     * The same static array is returned on every call, so all lookups share one table that is
     * built once per class load.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * The patterns do not always use their placeholders in numeric order. Act_ChangeCG names {2}
     * before {1}, so the third parameter is the new group and the second the old one. Bad_Value
     * names {1}, the database, before {0}, the item with the bad value. The parameter count must
     * match the placeholders: a missing parameter leaves its placeholder unfilled in the text.
     */
    private static final Object[][] contents =
    {
        // Analysis
        {"CollectingData", "Collecting performance data; no recommendation is available yet."},
        {"Eval_RcvrVal", "Projected improvement of the target performance class: {0}%"},
        {"Eval_NetVal", "Projected net improvement over all performance classes: {0}%"},
        {"GoalsMet", "Every performance class with an objective meets it."},
        {"Tgt_PC", "Performance class {0} of rank {1} misses its objective; its bottleneck resource is {2}."},
        {"NoAction", "No action within the policy is projected to improve performance class {0}."},

        // Actions
        {"Act_MoveServer", "Move server {0} from server pool {1} to server pool {2}."},
        {"Act_ChangeCG", "Map performance class {0} to consumer group {2} instead of {1}."},
        {"Act_MoveCPU", "Move {0} CPU from database {1} to database {2} in server pool {3}."},
        {"Act_StopServices", "Stop the services on server {0} so that it accepts no new connections."},
        {"Act_StartServices", "Start the services on server {0} again."},

        // Server pool violations
        {"SP_BelowMin", "Server pool {0} has {1} servers, fewer than the minimum {2} of the policy."},
        {"SP_AboveMax", "Server pool {0} has {1} servers, more than the maximum {2} of the policy."},
        {"Add_Servers", "Add servers to the cluster or lower the minimum size of server pool {0}."},
        {"Remove_Servers", "Move servers out of server pool {0} or raise its maximum size."},

        // Database problems: causes
        {"Version_NotSupported", "Version {0} of the capability data of database {1} is not supported."},
        {"Invalid_CPUs", "Instance {0} of database {1} reported an invalid CPU count."},
        {"Incorrect_RMplan", "The resource manager plan of database {0} is not correct."},
        {"Invalid_Metrics", "Instance {0} of database {1} returned invalid metrics."},
        {"DB_Wide_Problem", "Error {0} occurred in database {1}."},
        // Given either (error, database) or (database) alone.
        {"DB_NotEnabled", "The database is not enabled for workload management: {0} {1}"},
        {"RM_NotOn", "The resource manager is not on (error {0}) in database {1}."},
        {"Missing_Package", "Database {0} lacks the workload management package or runs a version that is not supported."},
        {"Bad_Value", "The capability data of database {1} has a bad value for {0}."},

        // Database problems: actions
        {"Call_Support", "Contact your support representative."},
        {"DisableEnable_DB", "Disable the database for workload management and enable it again."},
        {"Run_Scripts", "Run the workload management setup scripts in the database."},
        {"Activate_RMPlan", "Activate the resource manager plan in the database."},
        {"Enable_DB", "Enable the database for workload management."}
    };
}
