package oracle.cluster.wlm.dbruntime;

import java.util.Map;

import oracle.wlm.rulefacts.DbProblem;
import oracle.wlm.rulefacts.MsgPart;

/**
 * Contains capabilities of the database.
 *
 */

public class DBCapability {

    String          m_DBVersion;
    String          m_DBCompatibility;
    int             m_MetricsViewVersion;
    boolean         m_InstanceCagingKnob;

    /**
     * Keys are checked in the order DB_VERSION, DB_COMPATIBILITY, METRIC_VIEW_VERSION,
     * INSTANCE_CAGING_KNOB, and construction stops at the first failure, so the exception names
     * only that key together with dbID. The two string values are copied as they are, with no
     * check on their content.
     */
    public DBCapability(String dbID, Map<String, String> dbCap)
        throws DatabaseException
    {
        //
        // Get db version
        //
        if (dbCap.containsKey("DB_VERSION")) {
            m_DBVersion = dbCap.get("DB_VERSION");
        } else {

            throwDBException (dbID, "DB_VERSION");
        }

        //
        // Get DB Compatibility
        //
        if (dbCap.containsKey("DB_COMPATIBILITY")) {
            m_DBCompatibility = dbCap.get("DB_COMPATIBILITY");
        } else {
            throwDBException (dbID, "DB_COMPATIBILITY");
        }

        //
        // Get METRIC_VIEW_VERSION
        //
        if (dbCap.containsKey("METRIC_VIEW_VERSION")) {
            // Only the exact strings "1", "2" and "3" are accepted: "3" stores 3, while values
            // such as "4", "03" or " 3" reach the else branch and throw.
            if (dbCap.get("METRIC_VIEW_VERSION").equals("1") || dbCap.get("METRIC_VIEW_VERSION").equals("2")) {
                m_MetricsViewVersion = 1;       // versions 1 and 2 are both treated as version 1
            } else if (dbCap.get("METRIC_VIEW_VERSION").equals("3")) {
                m_MetricsViewVersion = 3;
            } else {
                throwDBException (dbID, "METRIC_VIEW_VERSION");
            }
        } else {
            throwDBException (dbID, "METRIC_VIEW_VERSION");
        }

        //
        // Get INSTANCE_CAGING_KNOB
        //
        if (dbCap.containsKey("INSTANCE_CAGING_KNOB")) {
            // Only "1" and "0" are accepted, giving true and false. "true" or "yes" throws instead
            // of being read as a flag.
            if (dbCap.get("INSTANCE_CAGING_KNOB").equals("1") || dbCap.get("INSTANCE_CAGING_KNOB").equals("0")) {
                m_InstanceCagingKnob = dbCap.get("INSTANCE_CAGING_KNOB").equals("1");
            } else {
                throwDBException (dbID, "INSTANCE_CAGING_KNOB");
            }
        } else {
            throwDBException (dbID, "INSTANCE_CAGING_KNOB");
        }
    }

    /**
     * Populate a DBCapability from a DB version and compatibility.
     *
     * @param dbID
     *            The DB ID.
     * @param dbVer
     *            DB Version; only 11.2.0.2 versions are accepted
     * @param dbCompatibility
     *            DB Compatibility
     * @throws DatabaseException if the DB version is not supported
     */
    public DBCapability(String dbID, String dbVer, String dbCompatibility) throws DatabaseException {
        if (dbVer.startsWith("11.2.0.2")) {
            m_DBVersion = dbVer;
            m_MetricsViewVersion = 1;
            m_DBCompatibility = dbCompatibility;
            m_InstanceCagingKnob = false;
        } else {
            // The cause is Missing_Package with dbID, not the Bad_Value cause that
            // throwDBException builds, so a rejected version reports a different message.
            MsgPart cause = new MsgPart("Missing_Package");
            cause.addParam(dbID);
            MsgPart action = new MsgPart("Call_Support");
            throw new DatabaseException(new DbProblem(cause, action));
        }
    }

    public String getDBVersion() {
        return(m_DBVersion);
    }

    public String getDBCompatibility() {
        return(m_DBCompatibility);
    }

    public int getMetricViewVersion() {
        return(m_MetricsViewVersion);
    }

    public boolean getInstCagingKnob() {
        return(m_InstanceCagingKnob);
    }

    @Override
    public String toString() {
        StringBuilder   dbCapStr = new StringBuilder();

        dbCapStr.append("DBCapability data (");
        dbCapStr.append(" DB_VERSION: " + getDBVersion());
        dbCapStr.append(" DB_COMPATIBILITY: " + getDBCompatibility());
        dbCapStr.append(" METRIC_VIEW_VERSION: " + getMetricViewVersion());
        dbCapStr.append(" INSTANCE_CAGING_KNOB: " + getInstCagingKnob());
        dbCapStr.append(" )");
        return (dbCapStr.toString());
    }

    /**
     * The method always throws. Callers therefore set no field after calling it. The cause
     * parameters go in the order value name, then dbID.
     */
    private void throwDBException(String dbID, String valName) throws DatabaseException{
        MsgPart cause =  new MsgPart("Bad_Value");
        cause.addParam(valName);
        cause.addParam(dbID);
        MsgPart action =  new MsgPart("Call_Support");
        throw new DatabaseException(new DbProblem(cause, action));
    }
}
