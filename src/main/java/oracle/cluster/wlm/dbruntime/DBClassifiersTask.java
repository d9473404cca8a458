/*
 * Runs as a Callable against a single database connection. When asked, it first queries the
 * database capabilities, then uploads the policy's classifiers. It then returns a WLMDbInstInfo
 * built from placeholder instance data and generated metrics for every performance class in the
 * policy. An exception from the query or the upload leaves call() before the result is built, so
 * no partial result is returned.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.DbInstData;
import oracle.wlm.rulefacts.PolicyInfo;

public class DBClassifiersTask implements Callable<WLMDbInstInfo> {

    private final DBConnection    m_DBConnection;

    private final String          m_spName;

    private final String          m_sliceName;

    private final WLMLogger         m_DBWLMLogger;

    private final PolicyInfo      m_policyInfo;

    /**
     * Decides whether call() queries capabilities. When false, the returned info carries a null
     * capability, so readers of it must handle null.
     */
    private final boolean m_queryDBCap;

    DBClassifiersTask (DBConnection dbConn, String spName, String sliceName,
                       WLMInstanceContext ctxt, PolicyInfo policyInfo,
                       boolean queryDBCap)
    {
        m_DBConnection = dbConn;
        m_spName = spName;
        m_sliceName = sliceName;
        // Only the logger is kept from the context.
        m_DBWLMLogger = ctxt.getLogger();
        m_policyInfo = policyInfo;
        m_queryDBCap = queryDBCap;
    }

    @Override
    public WLMDbInstInfo call() throws DatabaseException, NotOpenException, InstanceException {
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER, "Attempting to execute classifiers task by "
                + m_DBConnection.getDBInstanceID());

        // Query the DB capabilities if requested
        final DBCapability dbCap;
        {
            if (m_queryDBCap) {
                dbCap = m_DBConnection.queryDBCapability();
            } else {
                dbCap = null;
            }
        }

        // Upload the classifiers
        m_DBConnection.uploadClassifier(m_policyInfo);

        // Fake info for DbInstData
        final int dummyCount = 0;
        // The instance ID comes from the connection, while the flag and both counts are fixed
        // placeholders, not values read from the database.
        final DbInstData instData = new DbInstData(m_DBConnection.getDBInstanceID(), false,
                dummyCount, dummyCount);

        // Generate a zeroed-out set of metrics for every performance class
        final Map<String, Boolean> pcZeroARMap = new HashMap<String, Boolean>();
        // Each performance class name is mapped to true. Repeated names fold into one entry, so
        // the generated metrics have one set per distinct name.
        for (String pcName : m_policyInfo.getPCNames()) {
            pcZeroARMap.put(pcName, true);
        }
        final WLMPartialMetrics wlmMetrics = WLMPartialMetrics
                .genMissingMetrics(m_spName, m_sliceName, pcZeroARMap);
        return new WLMDbInstInfo(instData, wlmMetrics, dbCap);
    }

}
