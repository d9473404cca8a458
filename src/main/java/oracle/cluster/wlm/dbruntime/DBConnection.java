package oracle.cluster.wlm.dbruntime;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.cluster.wlm.container.framework.WLMRuntimeException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.ConfigFileNotFoundException;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMNoWalletException;
import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgrException;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.pool.OracleDataSource;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.wlm.rulefacts.DbInstData;
import oracle.wlm.rulefacts.DbProblem;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.PolicyInfo;

/*
 * This object is responsible for retrieving metrics from a target
 * database/instance pair, uploading WLM classifiers and consumer group
 * mappings to the target database and managing the database connection.
 */

public class DBConnection {
    // fetches the password for the target database
    private final PasswdFetcher m_passwdFetcher;

    // target database ID and instance ID
    private final String m_DBID;
    private final String m_DBInstanceID;
    // SQL URL for talking directly to an RDBMS
    private final String m_SQLConnectionURL;
    private final String m_UserName;

    // the interface to the target database in RDBMS form
    private Connection m_SQLConnection;

    //Last exception logged for this database instance
    private Exception m_instException;
    //Number of consecutive times the exception occurred
    private int m_instExcepCnt = 0;

    // generalized logging
    private final WLMLogger m_DBWLMLogger;
    private final int EXCEPTION_LOG_RATE = 100;

    // default connection timeout in millisec. Default is 4 seconds.
    private final int DEFAULT_CONN_TIMEOUT = 4000;

    // connection property value standing for infinite timeout
    private final int NO_CONN_TIMEOUT = -1000;

    /* Flag to avoid further attempting to use the object. */
    private boolean m_DBConnIsTerminated = false;

    /*
     * SQL statement enumerations and references:
     * created once, shared forever.
     */
    private enum DBOperationSQLStatement {
        DELETE_EXISTING_DATA("DELETE FROM WLM_METRICS_STREAM"),
        INSERT_NEW_DATA("INSERT INTO WLM_METRICS_STREAM VALUES (?, ?, ?)"),
        QUERY_DB_VERSION(
                "call dbms_utility.db_version(?, ?)"),
        QUERY_DB_CAPABILITY(
                "begin ? := dbms_wlm.get_capabilities(?); end;"),
        /**
         * The column order must match the indexes 1 to 10 read in retrieveRawMetrics. VIEW1 and
         * VIEW3 differ only in column names.
         */
        SELECT_CPU_METRICS_VIEW1("SELECT PC_NAME,"
                                 + "CALLSPERSEC, ERRCALLSPERSEC, "
                                 + "RESPONSETIMEPERCALL, "
                                 + "CPUPERCALL, CPUWAITPERCALL, "
                                 + "IOPERCALL, IOWAITPERCALL, "
                                 + "GCPERCALL, GCWAITPERCALL "
                                 + "FROM v$wlm_pcmetric"),
        SELECT_CPU_METRICS_VIEW3("SELECT PC_NAME, "
                                 + "REQUESTSPERSEC, ERRREQUESTSPERSEC, "
                                 + "RESPONSETIMEPERREQUEST, "
                                 + "CPUPERREQUEST, CPUWAITPERREQUEST, "
                                 + "IOPERREQUEST, IOWAITPERREQUEST, "
                                 + "GCPERREQUEST, GCWAITPERREQUEST "
                                 + "FROM v$wlm_pcmetric"),
        SELECT_WLM_CLASSIFIER(
                "SELECT count(*) FROM wlm_classifier_plan"),
        CREATE_WLMPLAN(
                "{call dbms_wlm.create_wlmplan(?)}"),
        SUBMIT_WLMPCS(
                "{call dbms_wlm.submit_wlmpcs(?,?)}"),
        ADD_WLMCLASSIFIERS(
                "{call dbms_wlm.add_wlmclassifiers(?, ?, ?)}"),
        SUBMIT_WLMPLAN(
                "{call dbms_wlm.submit_wlmplan()}"),
        DELETE_WLMPLAN(
                "{call dbms_wlm.delete_wlmplan()}"),
        ABORT_WLMPLAN(
                "{call dbms_wlm.abort_wlmplan()}"),
        SELECT_PHYSICAL_CPU("SELECT VALUE FROM v$osstat"
                            + " WHERE stat_name='NUM_CPUS'"),
        SELECT_AVAILABLE_CPU(
                "SELECT cpu_count_current FROM v$license"),
        QUERY_INST_CPU("{call dbms_wlm.get_cpu_count(?, ?)}"),
        SET_INST_CPU("{call dbms_wlm.set_cpu_count(?, ?, ?)}"),
        QUERY_RMPLAN_CHECKSUM("{call ? := dbms_wlm.check_rm_plan(?)}"),
        /**
         * Mappings with a STATUS and the ':Sys' mapping are excluded, so QueryDBCurRscSettings
         * never reports them.
         */
        SELECT_CG_MAPPINGS("SELECT VALUE, CONSUMER_GROUP "
                           + "FROM DBA_RSRC_GROUP_MAPPINGS "
                           + "WHERE ATTRIBUTE = 'PERFORMANCE_CLASS' "
                           + "AND STATUS is null "
                           + "AND VALUE <> ':Sys'"),
        DELETE_CG_MAPPINGS("begin "
                           + "dbms_rmin.rm$_up_consumer_group_mappings("
                           + "dbms_rmin.upcgm_table_type("
                           + "dbms_resource_manager.performance_class),"
                           + "dbms_rmin.upcgm_table_type(NULL),"
                           + "dbms_rmin.upcgm_table_type(NULL)"
                           + "); end;"), // call dbms_rmin itself
        SELECT_ALL_CGS("SELECT CONSUMER_GROUP FROM "
                       + "DBA_RSRC_CONSUMER_GROUPS WHERE "
                       + "CONSUMER_GROUP like '"),

        GET_SERVER_SIDE_CONN_INFO("select vs.sid, vs.process, vs.logon_time, "
                                  + "vp.pid, vp.spid from v$session vs, "
                                  + "v$process vp where vs.paddr = vp.addr and "
                                  + "audsid = sys_context('userenv','sessionid')");
        /*
         * The SQL text of each element.
         */
        private final String m_SQLStatement;

        /*
         * Constructs an element in the DBOperationSQLStatement
         */
        DBOperationSQLStatement(String sql) {
            m_SQLStatement = sql;
        }

        /*
         * Returns this element in SQL string form.
         */
        String sql() {
            return (m_SQLStatement);
        }
    }

    // the RM plan checksums this product accepts.
    private static final long APPQOS_RMPLAN_CHECKSUM_11R201 = 1122895314L;
    /**
     * A checksum matching neither constant fails every ensureOpenConnection that runs the check.
     */
    private static final long APPQOS_RMPLAN_CHECKSUM_11R202 = 2279419690L;

    // number of collection cycles in which an empty metrics result
    // is tolerated
    private int m_tolerateNoRowsCnt = 0;
    /**
     * With a value of 2, the first two calls after a reset may see an empty metrics view without
     * error.
     */
    private static final int NOROWS_CNT = 2;

    // tell DBwlm controller to check RM plan once for every 60 calls
    private AtomicInteger m_checkRMplanCnt;

    // whether SELECT count(*) FROM wlm_classifier_plan found classifiers
    private AtomicBoolean m_classifiersLoaded = new AtomicBoolean(false);

    // if the duration of a SQL call is over threshold, we log it as long.
    private static final int LONG_CALL_THRESHOLD = 4000;

    // consumer group prefix to be removed from CG name
    private static final String CG_PREFIX = "ORA$APPQOS_";

    /* 
     * Server side session details.
     */
    private long    m_ServerSID;
    private long    m_ServerClientPID;
    private Date    m_ServerLogonTime;
    private long    m_ServerFGOraclePID;
    private long    m_ServerFGPID;	

    /*
     * This is DBConnetion's constructor. It initializes its local fields.
     */
    DBConnection(PasswdFetcher passwdFetcher, String DBId,
                 String dbInstanceId, String dbConnectionURL,
                 WLMLogger logger) {

        // These checks run only when assertions are enabled.
        assert (passwdFetcher != null);
        assert (DBId != null);
        assert (dbInstanceId != null);
        assert (dbConnectionURL != null);
        assert (logger != null);

        m_passwdFetcher = passwdFetcher;
        m_DBInstanceID = dbInstanceId;
        m_SQLConnectionURL = dbConnectionURL;
        m_DBID = DBId;
        // The schema user is fixed; only the password comes from m_passwdFetcher, keyed by m_DBID.
        m_UserName = "APPQOSSYS";
        m_checkRMplanCnt = new AtomicInteger(0);
        m_DBWLMLogger = logger;
    }

    /*
     * This returns underlying database instance ID.
     */
    String getDBInstanceID() {

        return (m_DBInstanceID);
    }

    /*
     * This returns connection timeout in milliseconds.
     * The value is read from the DB runtime properties; the default
     * is used when it cannot be read.
     */
    private int getTimeout() {
        int connTimeout = DEFAULT_CONN_TIMEOUT;
        try {
            // The property is read in seconds: 5 gives 5000 ms, and -1 gives -1000, which equals
            // NO_CONN_TIMEOUT and disables both timeouts. The default stays only when the read
            // throws.
            connTimeout = 1000 * DBRuntimeProperties.getInstance()
                    .getIntProperty("dbruntime.dbconnection_timeout");
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.CONFIG, "Using SQL timeout"
                    + " overridden. Using "
                    + (connTimeout == NO_CONN_TIMEOUT ? "infinity." :
                            (connTimeout + " ms.")));
        } catch (NumberFormatException nfe) {
            // on invalid configuration fallback to default timeout
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "Using default connection timeout of "
                            + connTimeout + " ms.");
        } catch (ConfigFileNotFoundException cfnfe) {
            // missing configuration file: use the default timeout
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "Using default connection timeout of "
                            + connTimeout + " ms.", cfnfe);
        } catch (IOException ioe) {
            // unreadable configuration file: use the default timeout
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "Using default connection timeout of "
                            + connTimeout + " ms.", ioe);
        }
        return connTimeout;
    }

    /*
     * This checks the connection to the target instance and
     * try to re-open it if necessary. It allocates the new
     * SQL connection that it requires in this case. If this
     * method returns normally then m_SQLConnection is a non-null
     * reference to a valid open connection to the database instance.
     */
    private void ensureOpenConnection()
            throws DBWLMPersistenceMgrException, SQLException,
                   NotOpenException, DatabaseException {

        // refuse to reconnect once the connection was terminated
        if (m_DBConnIsTerminated) {
            // Once terminated, this object can never reconnect, and every operation fails with
            // NotOpenException.
            throw new NotOpenException();
        }

        // (re)open the connection if needed
        if (m_SQLConnection == null || m_SQLConnection.isClosed()) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    "Trying to connect to database: " + m_SQLConnectionURL);
            // The closed handle is dropped first. If fetching the password or connecting fails,
            // the field is left null and the next call starts over.
            m_SQLConnection = null;
            // A new connection resets the counter, so the RM plan checksum is always verified on
            // that connection before its first use.
            m_checkRMplanCnt.set(0);
            String passwd = m_passwdFetcher.getPasswd(m_DBID);
            OracleDataSource ods = new OracleDataSource();
            // creates object with default settings for our usage
            ods.setUser(m_UserName);
            ods.setPassword(passwd);
            ods.setURL(m_SQLConnectionURL);
            int connTimeout = getTimeout();
            /*
             * If the timeout is disabled (NO_CONN_TIMEOUT) no timeout
             * is set at all.
             */
            if (connTimeout != NO_CONN_TIMEOUT) {
                // the login timeout is in seconds, the read timeout in milliseconds
                ods.setLoginTimeout(connTimeout / 1000);
                // also bound the socket read time
                Properties prop = new Properties();
                prop.put("oracle.jdbc.ReadTimeout",String.valueOf(connTimeout));
                ods.setConnectionProperties(prop);
            }
            m_SQLConnection = ods.getConnection();
            // opened DB connection representing desired DB
            m_SQLConnection.setAutoCommit(false);
            // disable automatic commit

            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    "Connected to database: "
                    + m_SQLConnectionURL);

            /* The new connection needs as well querying its properties. */
            queryWLMClassifiers();
        }
        /*
         * queryRMplanCheckSum only runs while the counter is 0, i.e. on
         * a new connection and once every 60 metric collections. At this
         * time, set the counter to 1.
         */
        queryRMplanCheckSum();
        // The collection that runs the check leaves the counter at 2, because retrieveRawMetrics
        // increments it right after. The 58th collection after that one reaches 60 and resets it
        // to 0, so the 59th collection runs the checksum query again.
        m_checkRMplanCnt.compareAndSet(0, 1);

    }

    /*
     * This terminates the connection supervised by the DBConnection instance.
     */
    synchronized void terminateConnection() {

        /* Nothing to do in this case. */
        if (m_DBConnIsTerminated) {
            return;
        }

        // This method is synchronized like the operations, so it waits for a running call to
        // finish before closing.
        try {
            if (m_SQLConnection != null) {
                m_SQLConnection.close();
            }
        } catch (SQLException sqle) {
            logException(sqle);
        } finally {
            // This runs even if close fails, so the object ends up terminated either way.
            m_SQLConnection = null;
            m_DBConnIsTerminated = true;
        }
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE, "Connection to database "
                + m_DBID + " instance "
                + m_DBInstanceID + " is closed");
    }

    /*
     * This queries underlying database's version and compatibility.
     */
    synchronized Map<String,String> queryDBVersion()
    throws DatabaseException, InstanceException, NotOpenException {
        /* Use a new Connection object if necessary. */
        CallableStatement csDBVer = null;
        Map<String,String> dbVerMap = new HashMap<String,String>();

        try {
            // reopen connection if needed and query the version data
            ensureOpenConnection();
            // database and instance opened
            csDBVer = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.QUERY_DB_VERSION.sql());
            // SQL statement from enumeration
            csDBVer.registerOutParameter(1, java.sql.Types.VARCHAR);
            csDBVer.registerOutParameter(2, java.sql.Types.VARCHAR);
            // prepare calling with output registered
            csDBVer.executeUpdate();
            // filled up requested data fields by procedure
            dbVerMap.put("DB_VERSION", csDBVer.getString(1));
            dbVerMap.put("DB_COMPATIBILITY", csDBVer.getString(2));

        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(csDBVer);
        }

        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                "Queried the DB version data " + dbVerMap
                + " for the DBID " + m_DBID + " through the instance "
                + m_DBInstanceID);

        return (dbVerMap);
    }

    /*
     * This queries underlying database's capability version and capabilities.
     */
    synchronized DBCapability queryDBCapability()
    throws DatabaseException, InstanceException, NotOpenException {
        /* Use a new Connection object if necessary. */
        CallableStatement csDBCap = null;
        Map<String,String> dbCapMap = new HashMap<String,String>();

        try {
            // reopen connection if needed and query the capability data
            ensureOpenConnection();
            // database and instance opened
            try {
                csDBCap = m_SQLConnection.prepareCall(
                        DBOperationSQLStatement.QUERY_DB_CAPABILITY.sql());
                // SQL statement from enumeration
                csDBCap.registerOutParameter(1, oracle.jdbc.OracleTypes.ARRAY,
                        "WLM_CAPABILITY_ARRAY");
                // registering this ensures we can get this out from ARRAY type
                csDBCap.registerOutParameter(2, java.sql.Types.INTEGER);
                // prepare calling with output registered
                csDBCap.executeUpdate();
                // filled up requested data fields by procedure
            } catch (SQLException sqle) {
                // Error 17074 from the capability call is answered with a DBCapability built from
                // version data only. Any other SQLException goes to the outer catch.
                if (sqle.getErrorCode() == 17074) {
                    if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINER)) {
                        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                                "The query for the DB capability data " +
                                "got a SQLException returned.\n"
                                + "getMessage returns: " + sqle.getMessage()
                                + "\ngetErrorCode returns: "
                                + sqle.getErrorCode()
                                + "\ngetSQLState returns: "
                                + sqle.getSQLState());
                        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                                "Trying to query the DB version.");
                    }
                    // The nested call re-enters this object's monitor, which Java allows for the
                    // thread already holding it. It uses its own statement, and the finally below
                    // still closes csDBCap.
                    Map<String,String> dbVerMap = this.queryDBVersion();
                    return new DBCapability(m_DBID,
                            dbVerMap.get("DB_VERSION"),
                            dbVerMap.get("DB_COMPATIBILITY"));
                } else {
                    throw sqle;
                }
            }
            int capDataVer = csDBCap.getInt(2);
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                    "The version of the DB Capability Data is: "
                    + capDataVer + " for the DBID " + m_DBID
                    + " through the instance " + m_DBInstanceID);
            // we should know how to parse the data version
            // otherwise we should throw exception
            if (capDataVer != 1) {
                MsgPart cause = new MsgPart("Version_NotSupported");
                cause.addParam(capDataVer);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
                throw new DatabaseException
                (new DbProblem(cause, action));
            }
            ARRAY array =
                    ((OracleCallableStatement) csDBCap).getARRAY(1);
            // extract ARRAY type here
            Datum[] arrayElements = array.getOracleArray();
            // datum is the base type of ARRAY elements
            for (int i = 0; i < arrayElements.length; i++) {
                STRUCT s = (STRUCT) arrayElements[i];
                Object[] o = s.getAttributes();
                // STRUCT has the attributes list
                dbCapMap.put((String) o[0], (String) o[1]);
                // fill dbCapArray elements with names and values
            }

            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER,
                    "Queried the DB capability data " + dbCapMap
                    + " for the DBID " + m_DBID + " through the instance "
                    + m_DBInstanceID);
        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(csDBCap);
        }

        // An empty capability array yields a DBCapability with an empty map.
        return (new DBCapability(m_DBID, dbCapMap));
    }

    /*
     * This queries underlying database's physical and configered CPU count.
     */
    synchronized DbInstData queryInstCPU(boolean instanceCagingAvail)
    throws DatabaseException, NotOpenException, InstanceException {
        /* Use a new Connection object if necessary. */
        PreparedStatement psInstCpu = null;
        CallableStatement csInstCpu = null;
        ResultSet rs = null;
        int physicalCPUs = 0;
        int availCPUs = 0;

        try {
            // gets the number of CPUs configured for the instance
            ensureOpenConnection();
            // Without instance caging the counts come from v$osstat and v$license; with it they
            // come from dbms_wlm.get_cpu_count.
            if (instanceCagingAvail == false) {
                /* without instance caging,
                 * get values from v$ views instead
                 */
                // get the number of physical CPUs
                psInstCpu = m_SQLConnection.prepareStatement(
                        DBOperationSQLStatement.SELECT_PHYSICAL_CPU.sql());
                rs = psInstCpu.executeQuery();
                rs.next(); // cursor to the first -and only- row
                physicalCPUs = rs.getInt("value"); // get db value

                // treat closing exception the same way as others
                psInstCpu.close();
                rs.close();

                // get the number of available CPUs
                psInstCpu = m_SQLConnection.prepareStatement(
                        DBOperationSQLStatement.SELECT_AVAILABLE_CPU.sql());
                rs = psInstCpu.executeQuery();
                rs.next(); // cursor to the first -and only- row
                availCPUs = rs.getInt("cpu_count_current");
            } else {
                // Get the values through instance caging
                csInstCpu = m_SQLConnection.prepareCall(
                        DBOperationSQLStatement.QUERY_INST_CPU.sql());
                // SQL statement from enumeration
                csInstCpu.registerOutParameter(1, java.sql.Types.NUMERIC);
                csInstCpu.registerOutParameter(2, java.sql.Types.NUMERIC);
                // prepare calling with output registered
                csInstCpu.execute();
                // filled up requested data fields by procedure
                physicalCPUs = csInstCpu.getInt(1);
                // get db value of physcal CPU
                availCPUs = csInstCpu.getInt(2);
                // get db value of available CPU
            }
            // check the count if they are valid
            checkCpuCnt("physical CPU", physicalCPUs);
            checkCpuCnt("configured CPU", availCPUs);
        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(psInstCpu);
            close(csInstCpu);
            close(rs);
        }

        DbInstData instData =
                new DbInstData(m_DBInstanceID, true, physicalCPUs,
                        availCPUs);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                "Queried the configured CPU "
                + instData + " through "
                + m_DBInstanceID + " for the slice " + m_DBID);

        return (instData);

    }

    /*
     * This updates underlying database instance's CPU configuration.
     */
    synchronized DbInstData setInstCpu (int configCPUCnt)
    throws DatabaseException, NotOpenException, InstanceException {
        CallableStatement csInstCpu = null;
        int physicalCPUs = 0;
        int availCPUs = 0;

        // argument check can be done in the beginning
        checkCpuCnt("configured CPU", configCPUCnt);

        try {
            ensureOpenConnection();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "Updating the configured CPU to be "
                    + configCPUCnt + " through the instance "
                    + m_DBInstanceID);
            csInstCpu = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.SET_INST_CPU.sql());
            // SQL statement from enumeration
            csInstCpu.registerOutParameter(1, java.sql.Types.NUMERIC);
            csInstCpu.registerOutParameter(2, java.sql.Types.NUMERIC);
            csInstCpu.setInt(3, configCPUCnt);
            // set the expected configured CPU count
            // prepare calling with out registered and in set
            csInstCpu.execute();
            // filled up requested data fields by procedure
            physicalCPUs = csInstCpu.getInt(1);
            availCPUs = csInstCpu.getInt(2);
            //  check if the count is valid
            checkCpuCnt("physical CPU", physicalCPUs);
            checkCpuCnt("configured CPU", availCPUs);

            // The DB setting cannot meet AppQoS caging requirement
            if (configCPUCnt != availCPUs) {
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                        "The current configured CPU count is " + availCPUs
                        + ", but it is not what the instance caging knob"
                        + " expects to set as " + configCPUCnt);
                MsgPart cause = new MsgPart("Invalid_CPUs");
                cause.addParam(m_DBInstanceID);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
                throw new DatabaseException(new DbProblem(cause, action));
            }
        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(csInstCpu);
        }
        DbInstData instData =
                new DbInstData(m_DBInstanceID, true, physicalCPUs, availCPUs);
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                "Updated the configured CPU "
                + instData + " through "
                + m_DBInstanceID + " for the slice " + m_DBID);

        return (instData);

    }

    /*
     * This queries whether the WLM classifier plan table holds any
     * classifiers. It is invoked whenever a new connection is opened.
     */
    private void queryWLMClassifiers() throws SQLException {

        PreparedStatement psRetData = null;
        ResultSet rs = null;

        try {
            // get the WLM plan classifiers count
            psRetData = m_SQLConnection.prepareStatement(
                    DBOperationSQLStatement.SELECT_WLM_CLASSIFIER.sql());
            rs = psRetData.executeQuery();
            rs.next();
            m_classifiersLoaded.set(rs.getInt(1) > 0);
        } catch (SQLException sqle) {
            m_classifiersLoaded.set(false);
            throw sqle;
        } finally {
            close(psRetData);
            close(rs);
        }

    }

    /**
     * The flag can be read without the object lock because it is an AtomicBoolean.
     */
    boolean getClassifiersLoaded() {
        return m_classifiersLoaded.get();
    }

    void setClassifiersLoaded(boolean loaded) {
        m_classifiersLoaded.set(loaded);
    }

    /*
     * Checks that the RM plan checksum of the database is one of the
     * expected values and throws a DatabaseException otherwise.
     * It requires an open connection.
     */
    private void queryRMplanCheckSum() throws DatabaseException, SQLException {
        /* 
         * For protecting database session, the check only runs while the
         * counter is 0, which happens once every 60 calls
         */
        if (m_checkRMplanCnt.get() != 0) {
            return;
        }
        CallableStatement csRMplan = null;
        long checkSum = 0;
        try {
            csRMplan = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.QUERY_RMPLAN_CHECKSUM.sql());
            // SQL statement from enumeration
            csRMplan.registerOutParameter(1, java.sql.Types.NUMERIC);
            csRMplan.setString(2, m_DBInstanceID);
            csRMplan.execute();
            // filled up requested data fields by procedure
            checkSum = csRMplan.getLong(1);
        } finally {
            close(csRMplan);
        }
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                "The current RM plan checksum is "
                + checkSum + " for " + m_DBInstanceID);
        if (checkSum != APPQOS_RMPLAN_CHECKSUM_11R201
            && checkSum != APPQOS_RMPLAN_CHECKSUM_11R202) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                    "The RM plan checksum " + checkSum
                    + " is not as expected ( "
                    + APPQOS_RMPLAN_CHECKSUM_11R201 + " or "
                    + APPQOS_RMPLAN_CHECKSUM_11R202 + " )");
            MsgPart cause = new MsgPart("Incorrect_RMplan");
            cause.addParam(m_DBID);
            MsgPart action = new MsgPart("Call_Support");
            throw new DatabaseException(new DbProblem(cause, action));
        }
    }

    /*
     * Retrieves raw metrics obtained from the instance
     * connected to through this object.
     */

    public synchronized WLMPartialMetrics retrieveRawMetrics(
            String dbMetricsTaskName,
            String spName, String sliceName,
            int availCPUs,
            Set<String> pcNames,
            int version)
            throws DatabaseException, NotOpenException, InstanceException {
        /*
        * Initialize local variables.
        */
        PreparedStatement psRetData = null;
        ResultSet rs = null;
        List<PCMetrics> pcMetricsList = new ArrayList<PCMetrics>();

        /* For identifying whole server pool resource overload.*/
        double utilCPU = 0.0;
        double utilGC = 0.0;

        try {
            // to collect metrics as long as the DB connection is up
            ensureOpenConnection();
            // count calls to schedule the periodic RM plan check
            m_checkRMplanCnt.getAndIncrement();
            // Each increment is followed by this reset, so the counter never goes past 60.
            m_checkRMplanCnt.compareAndSet(60, 0);
            // Without classifiers the view is not queried at all, and every PC of the policy is
            // reported as missing.
            if (m_classifiersLoaded.get() == false) {
                // if there are no classifiers, return missing metrics
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER, dbMetricsTaskName
                        + "The current WLM classifiers plan table is empty");
                WLMPartialMetrics wlmMetrics = getMissingMetrics(spName,
                        sliceName, pcNames);
                if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINE)) {
                    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                            dbMetricsTaskName +
                                    " Generated the metrics data for "
                            + "server pool = "
                            + spName + " slice = " + sliceName
                            + " instance = " + m_DBInstanceID + "\n"
                            + LogHelper.logObj(wlmMetrics));
                }
                return wlmMetrics;
            }
            // Versions 1 and 3 select ten columns in the same positions, so the loop below reads
            // both by index. Any other version throws an internal error; the catch below rolls
            // back and rethrows it through exceptionClassify.
            if (version == 1) {
                psRetData = m_SQLConnection.prepareStatement(
                       DBOperationSQLStatement.SELECT_CPU_METRICS_VIEW1.sql());
            } else if (version == 3) {
                psRetData = m_SQLConnection.prepareStatement(
                       DBOperationSQLStatement.SELECT_CPU_METRICS_VIEW3.sql());
            } else {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016");
                //Internal WLM problem. Call support
            }
            rs = psRetData.executeQuery();
            
            // JDBC isBeforeFirst returns false when the result has no rows, so this detects an
            // empty result without moving the cursor. An empty result is tolerated only while
            // fewer than NOROWS_CNT calls have passed since newClassifiersLoaded. After that, an
            // empty result reaches the PC count check below and fails with Invalid_Metrics unless
            // pcNames is empty.
            if ((m_tolerateNoRowsCnt < NOROWS_CNT) && !rs.isBeforeFirst()) {
                // if there is no result, return missing metrics
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINER, dbMetricsTaskName
                        + "In this first metrics collection cycle, "
                        + "it returns no_rows result.");
                WLMPartialMetrics wlmMetrics = getMissingMetrics(spName,
                        sliceName, pcNames);
                if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINE)) {
                    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                            dbMetricsTaskName +
                                    " Generated the metrics data for "
                            + "server pool = "
                            + spName + " slice = " + sliceName
                            + " instance = " + m_DBInstanceID + "\n"
                            + LogHelper.logObj(wlmMetrics));
                }
                return wlmMetrics;
            }
            // extract the metrics data obtained from the query above
            while (rs.next()) {

                // read the metrics of one performance class
                String pcName = rs.getString(1);
                double reqsPersec = rs.getDouble(2);
                double errreqsPersec = rs.getDouble(3);
                double responsetimePerreq = rs.getDouble(4);
                double cpuPerreq = rs.getDouble(5);
                double cpuwaitPerreq = rs.getDouble(6);
                double ioPerreq = rs.getDouble(7);
                double iowaitPerreq = rs.getDouble(8);
                double gcPerreq = rs.getDouble(9);
                double gcwaitPerreq = rs.getDouble(10);

                if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINE)) {
                    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                        formatMetrics(dbMetricsTaskName
                                    + " collected data", pcName,
                                    reqsPersec, errreqsPersec,
                                    responsetimePerreq,
                                    cpuPerreq, cpuwaitPerreq,
                                    ioPerreq, iowaitPerreq,
                                    gcPerreq, gcwaitPerreq).toString());
                }

                // check the performance class
                if (pcName.equals(":Unknown")) {
                    continue;
                }

                // A PC outside the current policy fails the whole collection with
                // DatabaseException; it is not skipped.
                if (!pcNames.contains(pcName)) {
                    m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                            dbMetricsTaskName
                            + "In this metrics collection cycle, "
                            + "there were metrics from PC "
                            + pcName + ", which is not in the"
                            + " current policy");
                    MsgPart cause = new MsgPart("Invalid_Metrics");
                    cause.addParam(m_DBInstanceID);
                    cause.addParam(m_DBID);
                    MsgPart action = new MsgPart("Call_Support");
                    throw new DatabaseException(new DbProblem(cause, action));

                } else { //pcName is one of pcNames
                    //Check all values for validity
                    if (Double.isNaN(reqsPersec)
                            || Double.isNaN(errreqsPersec)) {
                        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                                formatMetrics(dbMetricsTaskName
                         + " collected invalid data", pcName,
                          reqsPersec, errreqsPersec, responsetimePerreq,
                          cpuPerreq, cpuwaitPerreq,
                          ioPerreq, iowaitPerreq,
                          gcPerreq, gcwaitPerreq).toString());
                        // can't compute
                        throw new InstanceException();

                    } else if (reqsPersec < 0.0 || errreqsPersec < 0.0
                            || responsetimePerreq < 0.0
                            || cpuPerreq < 0.0 || cpuwaitPerreq < 0.0
                            || ioPerreq < 0.0 || iowaitPerreq < 0.0
                            || gcPerreq < 0.0 || gcwaitPerreq < 0.0) {
                        // don't trust negative data
                        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                                formatMetrics(dbMetricsTaskName
                                + " collected negative metrics", pcName,
                                reqsPersec, errreqsPersec, responsetimePerreq,
                                cpuPerreq, cpuwaitPerreq,
                                ioPerreq,  iowaitPerreq,
                                gcPerreq, gcwaitPerreq).toString());
                        throw new InstanceException();
                    }
                    //Check whether the total of pc time spent in resources
                    //is greater than responsetimePerreq
                    double nonactiveTime = responsetimePerreq
                                           - (
                   (Double.isNaN(cpuPerreq) ? 0.0 : cpuPerreq)
                   + (Double.isNaN(cpuwaitPerreq) ? 0.0: cpuwaitPerreq)
                   + (Double.isNaN(ioPerreq) ? 0.0 : ioPerreq)
                   + (Double.isNaN(iowaitPerreq) ? 0.0 : iowaitPerreq)
                   + (Double.isNaN(gcPerreq) ? 0.0 : gcPerreq)
                   + (Double.isNaN(gcwaitPerreq) ? 0.0 : gcwaitPerreq)
                     );
                    // Example: a response time of 1000 with cpu 600 and io wait 500 gives -100,
                    // and the row is rejected. Any negative difference fails however tiny, which
                    // is why the value is printed with 20 decimal places.
                    if (nonactiveTime < 0) {
                        Formatter f = formatMetrics(dbMetricsTaskName
                            + " layer active time is less than "
                            + "the resource usage times",
                              pcName, reqsPersec, errreqsPersec,
                              responsetimePerreq, cpuPerreq,
                              cpuwaitPerreq, ioPerreq, iowaitPerreq,
                              gcPerreq, gcwaitPerreq);
                        f.format("\nlayer active time minus "
                                + "resource usage times=%.20e",
                                nonactiveTime);
                        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                                f.toString());
                        throw new InstanceException();
                    }

                    // A NaN CPU time is left out of the utilization sum, matching the 0 it gets in
                    // nonactiveTime.
                    if (!Double.isNaN(cpuPerreq)) {
                        // microseconds per request to utilization of all CPUs
                        utilCPU += reqsPersec * cpuPerreq
                                   / (availCPUs * 1E06);
                    }

                    if (!Double.isNaN(gcPerreq)) {
                        // Global cache utilization is not divided by the CPU count: 100 requests/s
                        // at 2000 per request adds 0.2.
                        utilGC += reqsPersec * gcPerreq
                                  / 1E06;
                    }

                    // create a set of PCMetrics objects
                    RsrcMetrics rsrcCpuMetrics =
                            new RsrcMetrics("cpu",
                                    cpuPerreq, cpuwaitPerreq);
                    RsrcMetrics rsrcIoMetrics =
                            new RsrcMetrics("io", ioPerreq,
                                    iowaitPerreq);
                    RsrcMetrics rsrcGcMetrics =
                            new RsrcMetrics("gc", gcPerreq,
                                    gcwaitPerreq);

                    SPSliceMetrics instMetrics =
                            new SPSliceMetrics(spName, sliceName,
                                    rsrcCpuMetrics, rsrcIoMetrics,
                                    rsrcGcMetrics);
                    instMetrics.setNumPCObservers(1);
                    instMetrics.setReqRateSuccess(reqsPersec);
                    instMetrics.setReqRateOther(errreqsPersec);
                    instMetrics.setRespTime(responsetimePerreq);
                    // the response time is also reported as active time
                    instMetrics.setActiveTime(responsetimePerreq);
                    PCMetrics pcMetrics =
                            new PCMetrics(pcName,
                                    instMetrics);
                    // put the pcMetrics in the full set
                    pcMetricsList.add(pcMetrics);
                }
            } // end of scanning all pc query results

            // The sums cover all performance classes of this instance. Above 1.0 the whole
            // collection is rejected, not only one class.
            if (utilCPU > 1.0) {
                //This ACC considers database instance cpu overloaded
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, dbMetricsTaskName
                        + " Resource cpu"
                        + " is overloaded with total reported "
                        + "utilization of " + utilCPU
                        + " for " + m_DBInstanceID);
                throw new InstanceException();
            }

            if (utilGC > 1.0) {
                //This ACC considers database instance global cache overloaded
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, dbMetricsTaskName
                        + " Resource global cache"
                        + " is overloaded with total reported "
                        + "utilization of " + utilGC
                        + " for " + m_DBInstanceID);
                throw new InstanceException();
            }

            // Only counts are compared, so every PC of the policy must have produced a row. With
            // an empty pcNames this never fires.
            if (pcMetricsList.size() < pcNames.size()) {
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, dbMetricsTaskName
                        + "In this metrics collection cycle, "
                        + "there were metrics from only a subset of "
                        + "all PCs of the current policy");
                MsgPart cause = new MsgPart("Invalid_Metrics");
                cause.addParam(m_DBInstanceID);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
                throw new DatabaseException(new DbProblem(cause, action));
            }
        } catch (Exception e) {
            handleWLMDatabaseException(e);

        } finally {
            // Every call that entered the try counts here, including early returns with missing
            // metrics and failed calls. The count stops at NOROWS_CNT until newClassifiersLoaded
            // clears it.
            if (m_tolerateNoRowsCnt < NOROWS_CNT) {
                m_tolerateNoRowsCnt++;
            }
            close(psRetData);
            close(rs);
        }
        // return the set of PCMetrics objects
        WLMPartialMetrics wlmMetrics =
                new WLMPartialMetrics(pcMetricsList);
        if (m_DBWLMLogger.isLoggable(WLMLogger.WLMLogLevel.FINE)) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                dbMetricsTaskName + " collected metrics for server pool = "
                + spName + " slice = " + sliceName
                + " instance = " + m_DBInstanceID
                + "\n" + LogHelper.logObj(wlmMetrics));
        }

        // return metrics
        return wlmMetrics;

    }

    void newClassifiersLoaded() {
        // This gives the metrics query NOROWS_CNT more calls in which an empty result yields
        // missing metrics instead of an error.
        m_tolerateNoRowsCnt = 0;
    }

    private WLMPartialMetrics getMissingMetrics(
            String spName, String sliceName, Set<String> pcNames) {

        Map<String, Boolean> pcZeroARMap =
                new HashMap<String, Boolean>();
        // Every PC of the policy is flagged true. An empty set gives an empty map.
        for (String perfClassName : pcNames) {
            pcZeroARMap.put(perfClassName, true);
        }
        return WLMPartialMetrics.genMissingMetrics(spName,
                sliceName, pcZeroARMap);
    }

    /*
     * Assign consumer group for performance classes on the database.
     */
    synchronized void updateDBResourceSettings(
        ResourceSettings diffSettings
    ) throws DatabaseException, NotOpenException, InstanceException {

        // get the performance class names and consumer group names
        List<String> perfClasses = diffSettings.getPerformanceClasses();
        List<String> cGroups = diffSettings.getConsumerGroups();

        StringBuilder upcgm_str =
            new StringBuilder("begin " +
              "dbms_rmin.rm$_up_consumer_group_mappings(" +
              "dbms_rmin.upcgm_table_type("
              + "dbms_resource_manager.performance_class),");
        PreparedStatement psUpdate = null;

        // Empty lists return before any connection is made. The statement builder below needs at
        // least one entry in each list.
        if (perfClasses.size() == 0
                || cGroups.size() == 0) {
            return;
        }

        try {
            // Forcing the counter to 0 makes ensureOpenConnection verify the RM plan checksum
            // before any mapping is written. A mismatch throws DatabaseException and nothing is
            // updated.
            m_checkRMplanCnt.set(0);
            // always query checksum when updating rm settings
            ensureOpenConnection();
            // make sure we are on a valid connection
            m_checkRMplanCnt.set(1);

            // build SQL statement to call; names are passed as bind values
            List<String> bindValues = new ArrayList<String>();
            upcgm_str.append("dbms_rmin.upcgm_table_type(");
            for (String pc : perfClasses) {
                upcgm_str.append("?");
                bindValues.add(pc);
                upcgm_str.append(",");
            }
            // The trailing comma becomes the closing parenthesis: two classes turn
            // "upcgm_table_type(?,?," into "upcgm_table_type(?,?)". This needs at least one
            // element, which the empty-list return above guarantees.
            upcgm_str.setCharAt(upcgm_str.lastIndexOf(","), ')');

            upcgm_str.append(",dbms_rmin.upcgm_table_type(");
            for (String cg : cGroups) {
                // A "NULL" consumer group is written into the SQL as a literal NULL and takes no
                // bind value. The bind list therefore stays aligned with the '?' markers: PCs
                // first, then the non-NULL groups in order.
                if (cg.equals("NULL")) {
                    upcgm_str.append("NULL");
                } else {
                    upcgm_str.append("?");
                    // add prefix for consumer group
                    bindValues.add(CG_PREFIX + cg);
                }
                upcgm_str.append(",");
            }
            upcgm_str.setCharAt(upcgm_str.lastIndexOf(","), ')');
            upcgm_str.append("); end;");

            // run the mapping update
            psUpdate = m_SQLConnection.prepareStatement(upcgm_str.toString());
            for (int i = 0; i < bindValues.size(); i++) {
                // JDBC parameter indexes start at 1.
                psUpdate.setString(i + 1, bindValues.get(i));
            }

            psUpdate.execute();

        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(psUpdate);
        }

        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
          "Updated the consumer group settings " + diffSettings
          + " to database " + m_DBID + " through instance " + m_DBInstanceID);

    }

    /*
     * Upload classifiers to the target database in the following sequence:
     * 1. create a plan
     * 2. add classifiers to the plan
     * 3. submit the PCs
     * 4. submit the plan
     * On a SQL failure the partially uploaded plan is deleted.
     */
    synchronized void uploadClassifier(PolicyInfo policyInfo)
    throws DatabaseException, NotOpenException, InstanceException {

        CallableStatement csCreate = null;
        CallableStatement csAdd = null;
        CallableStatement csSubmitWlmPcs = null;
        CallableStatement csSubmit = null;

        // variables indicating SQL call times
        long tsS = 0;
        long tsE = 0;


        // create and submit the plan
        try {
            ensureOpenConnection();

            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
              "CREATE_WLMPLAN : prepare call - start" + " numclassifiers = "
              + policyInfo.getNumClassifiers());
            tsS = System.currentTimeMillis();
            csCreate =
                    m_SQLConnection.prepareCall(
                            DBOperationSQLStatement.CREATE_WLMPLAN.sql());
            tsE = System.currentTimeMillis();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "CREATE_WLMPLAN : prepare call - end");
            logCallDuration(tsS, tsE);

            csCreate.setInt(1, policyInfo.getNumClassifiers());
            // numclassifiers

            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "CREATE_WLMPLAN : execute update - start");
            tsS = System.currentTimeMillis();
            csCreate.executeUpdate();
            tsE = System.currentTimeMillis();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "CREATE_WLMPLAN : execute update - end");
            logCallDuration(tsS, tsE);


            // add classifiers and build a new wlm plan
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "ADD_WLMCLASSIFIERS : prepare call - start");
            tsS = System.currentTimeMillis();
            csAdd =
                    m_SQLConnection.prepareCall(
                            DBOperationSQLStatement.ADD_WLMCLASSIFIERS.sql());
            tsE = System.currentTimeMillis();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "ADD_WLMCLASSIFIERS : prepare call - end");
            logCallDuration(tsS, tsE);
            Map<String, Integer> allClassifiers =
                    policyInfo.getClassifiers();
            // every classifier is added to the plan
            for (String classifierString : allClassifiers.keySet()) {
                csAdd.setInt(1, 1);
                csAdd.setString(2, classifierString);
                csAdd.setInt(3, allClassifiers.get(classifierString));
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "ADD_WLMCLASSIFIERS : execute update - start"
                    + "Classifier string = <" + classifierString + ">");
                tsS = System.currentTimeMillis();
                csAdd.executeUpdate();
                tsE = System.currentTimeMillis();
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "ADD_WLMCLASSIFIERS : execute update - end");
                logCallDuration(tsS, tsE);
            }

            // submit the WLM pcs
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPCS : prepare call - start");
            csSubmitWlmPcs = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.SUBMIT_WLMPCS.sql());
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPCS : prepare call - end");
            for (String wlmPcWrcs : policyInfo.getPcWRCs()) {
                // Each WRC string is sent together with the total number of performance classes.
                csSubmitWlmPcs.setInt(1, policyInfo.getNumPerfClasses());
                csSubmitWlmPcs.setString(2, wlmPcWrcs);
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "SUBMIT_WLMPCS : execute update - start WRC="
                        + wlmPcWrcs);
                tsS = System.currentTimeMillis();
                csSubmitWlmPcs.executeUpdate();
                tsE = System.currentTimeMillis();
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "SUBMIT_WLMPCS : execute update - end");
                logCallDuration(tsS, tsE);
            } // for wlm pc

            // submit the plan including the classifiers
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPLAN : prepare call - start");
            tsS = System.currentTimeMillis();
            csSubmit =
                    m_SQLConnection.prepareCall(
                            DBOperationSQLStatement.SUBMIT_WLMPLAN.sql());
            tsE = System.currentTimeMillis();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPLAN : prepare call - end");
            logCallDuration(tsS, tsE);
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPLAN : execute update - start");
            tsS = System.currentTimeMillis();
            csSubmit.executeUpdate();
            tsE = System.currentTimeMillis();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "SUBMIT_WLMPLAN : execute update - end");
            logCallDuration(tsS, tsE);
            // This is set only after all four steps have succeeded.
            m_classifiersLoaded.set(true);

        } catch (Exception e) {
            // This is cleared on any failure, so collection reports missing metrics until a later
            // upload or a new connection finds classifiers.
            m_classifiersLoaded.set(false);
            // The partial plan is deleted before handleWLMDatabaseException, because that method
            // may roll back and close the connection. If the delete fails, its exception is
            // chained to the original one, so logException prints both.
            if (e instanceof SQLException && m_SQLConnection != null) {
                SQLException sqle = (SQLException) e;
                try {
                    abortWlmPlan();
                } catch (SQLException newSQLException) {
                    sqle.setNextException(newSQLException);
                }
            }
            handleWLMDatabaseException(e);
        } finally {
            close(csCreate);
            close(csAdd);
            close(csSubmitWlmPcs);
            close(csSubmit);
        }
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
          "Classifiers successfully uploaded for the database "
          + m_DBID + " through the instance " + m_DBInstanceID);

    }

    /*
     * Retrieve the current resource settings from the target
     * database in the form of mappings between performance classes
     * and dynamic consumer groups.
     */
    synchronized ResourceSettings QueryDBCurRscSettings()
    throws DatabaseException, NotOpenException, InstanceException {
        // Use a new Connection object if necessary.

        PreparedStatement psCurCG = null;
        String pcString = null;
        String cgString = null;
        ResultSet rs = null;
        ResourceSettings curSettings = new ResourceSettings();


        try {
            // open DB connection if needed, then query
            ensureOpenConnection();

            psCurCG = m_SQLConnection.prepareStatement(
                    DBOperationSQLStatement.SELECT_CG_MAPPINGS.sql());
            rs = psCurCG.executeQuery();

            while (rs.next()) {
                // get current mappings
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                        "QueryDBCurRscSettings CG : " + rs.getString("CONSUMER_GROUP") +
                        " Val : " + rs.getString("VALUE"));
                pcString = rs.getString("VALUE");
                // The prefix is removed by length, not matched, so "ORA$APPQOS_GOLD" becomes
                // "GOLD". A shorter name throws StringIndexOutOfBoundsException, which goes
                // through handleWLMDatabaseException.
                cgString =
                        rs.getString("CONSUMER_GROUP")
                                .substring(CG_PREFIX.length());
                // remove prefix
                curSettings.addMapping(pcString, cgString);
            }
        } catch (Exception e) {
            handleWLMDatabaseException(e);
        } finally {
            close(rs);
            close(psCurCG);
        }

        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
           "Got the current CG mapping " + curSettings
           + "for the database " + m_DBID
           + " through the instance " + m_DBInstanceID);

        return curSettings;
    }

    /*
     * Deletes the WLM plan in the target database and returns
     * whether this succeeded.
     */
    synchronized boolean deleteWlmPlan() {
        CallableStatement csDelete = null;
        try {
            // This never throws the checked exceptions. SQL errors are logged and return false;
            // connection and persistence errors return false without logging. No rollback is done.
            try {
                ensureOpenConnection();

                long tsS = 0;
                long tsE = 0;
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "DELETE_WLMPLAN : prepare call - start");
                csDelete = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.DELETE_WLMPLAN.sql());
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "DELETE_WLMPLAN : prepare call - end");
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                    "DELETE_WLMPLAN : execute update - start");
                tsS = System.currentTimeMillis();
                csDelete.executeUpdate();
                tsE = System.currentTimeMillis();
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    "Deleted DBWLM plan for connection to database "
                    + m_DBID + " through instance "
                    + m_DBInstanceID);
                logCallDuration(tsS, tsE);
                // no exception was thrown
                return true;
            } catch (SQLException sqle) {
                logException(sqle);
                return false;
            } catch (NotOpenException noe) {
                // connection no longer open.
            } catch (DBWLMPersistenceMgrException pme) {
            } catch (DatabaseException de) {
            }
            return false;
        } finally {
            close(csDelete);
        }
    }

    /*
     * Deletes the partially uploaded WLM plan after a failed upload.
     * Requires an open connection.
     */
    private void abortWlmPlan() throws SQLException {
        CallableStatement csAbort = null;
        try {
            // The caller ensures the connection is non-null. This runs the same delete call as
            // deleteWlmPlan.
            csAbort = m_SQLConnection.prepareCall(
                    DBOperationSQLStatement.DELETE_WLMPLAN.sql());
            // SQL statement from enumeration
            csAbort.executeUpdate();


            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    "Aborted DBWLM plan for connection to database "
                    + m_DBID + " through instance "
                    + m_DBInstanceID);

        } finally {
            close(csAbort);
        }
    }

    /*
     * Push the PC Negative PSM Interval to the WLM_METRICS_STREAM table.
     */
    synchronized void pushWLMAlertMetrics(PCNegativePSMInterval negPSMIntls)
    throws DatabaseException, NotOpenException, InstanceException {
        // Use a new Connection object if necessary.

        PreparedStatement pStmt = null;
        Map<String, Long> negPSMIntlMap = negPSMIntls.getNegativePSMs();
        // A null map returns without connecting. An empty map still deletes the existing rows and
        // commits an empty batch.
        if (negPSMIntlMap == null) {
            return;
        }
        try {
            // open DB connection if needed
            ensureOpenConnection();

            String resultStr;
            int[] resultArray;
            boolean result;

            // remove the existing data from database
            pStmt = m_SQLConnection.prepareStatement(
                  DBOperationSQLStatement.DELETE_EXISTING_DATA.sql());
            result = pStmt.execute();
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                  "EMAM: delete result is " + result);

            // This statement is closed before pStmt is reused, because the finally block closes
            // only the last one.
            close(pStmt);

            // create PC Negative PSM Interval data statements
            Timestamp psmTS =
                new Timestamp(negPSMIntls.getTimestamp().getTime());

            //create a statement
            pStmt = m_SQLConnection.prepareStatement(
                  DBOperationSQLStatement.INSERT_NEW_DATA.sql());

            for (String pc : negPSMIntlMap.keySet()) {
                // All rows share the one timestamp of the interval object.
                pStmt.setTimestamp(1, psmTS);
                pStmt.setString(2, pc);
                pStmt.setLong(3,
                            negPSMIntlMap.get(pc));
                pStmt.addBatch();
                m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                       "EMAM: psmData PC=" + pc
                       + " neg PSM interval ="
                       + negPSMIntlMap.get(pc));
            }

            // sumit all statements
            resultArray = pStmt.executeBatch();
            resultStr = "[";
            for (int rslt : resultArray) {
                // Each count is followed by ", ", so two counts a and b print as "[a, b, ]".
                resultStr = resultStr.concat(rslt + ", ");
            }
            resultStr = resultStr.concat("]");
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                          "EMAM: insert result is "
                          + resultStr);

            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST,
                  "Pushed the PC, PSM data to database "
                  + m_DBID + " through instance " + m_DBInstanceID);
            // commit the delete and the inserts
            m_SQLConnection.commit();
        } catch (Exception e) {
            handleWLMDatabaseException(e);
            // exception classification to throw expected by caller
            return;
        } finally {
            close(pStmt);
        }
    } //publish psm data

    /*
     * Any exception while talking to a specific DB is handled:
     * the connection will be rolled back and the connection to the
     * database will be closed if it cannot be rolled back.
     */
    private void handleWLMDatabaseException(
        Exception e
        ) throws DatabaseException, InstanceException, NotOpenException {

        // The original failure is logged before the rollback, so it is recorded even when the
        // rollback also fails and the connection is closed.
        logException(e);
        if (m_SQLConnection != null) {
            try {
                m_SQLConnection.rollback();
            } catch (SQLException newSQLException) {
                logException(newSQLException);
                close(m_SQLConnection);
                // A null handle makes the next ensureOpenConnection open a fresh connection. Only
                // a failed rollback drops the connection; after a successful rollback the same
                // connection is kept.
                m_SQLConnection = null;
            }
        }
        // exceptionClassify throws on every path, so this method never returns normally. In every
        // caller, code after the try/catch runs only when the try block succeeded.
        exceptionClassify(e);

    }

    /*
     * Closes a SQL Connection; failures are only logged.
     */
    private void close(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException sqle) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    sqle.getMessage(), sqle);
        }
    }

    /*
     * Closes a SQL Statement; failures are only logged.
     */
    private void close(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException sqle) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    sqle.getMessage(), sqle);
        }
    }

    /*
     * Closes a SQL ResultSet; failures are only logged.
     */
    private void close(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException sqle) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINE,
                    sqle.getMessage(), sqle);
        }
    }

    /*
     * Returns the DBID of the database contacted by
     * the present instance of DBConnection.
     */
    String getDBID() {
        return (m_DBID);
    }

    /*
     * Returns a formatter holding the metric values of a performance class.
     */
    private Formatter formatMetrics(
        String prefix, String pcName, double reqsPersec,
        double errreqsPersec, double responsetimePerreq,
        double cpuPerreq, double cpuwaitPerreq, double ioPerreq,
        double iowaitPerreq, double gcPerreq, double gcwaitPerreq
    ) {
        Formatter f = new Formatter();
        // %.20e prints 21 significant digits, so a value like -1e-15 stays visible.
        f.format("%s for pcName=%s",prefix, pcName);
        f.format("\nreqsPersec=%.20e", reqsPersec);
        f.format("\terrreqsPersec=%.20e", errreqsPersec);
        f.format("\tresponsetimePerreq=%.20e", responsetimePerreq);
        f.format("\tcpuPerreq=%.20e", cpuPerreq);
        f.format("\tcpuwaitPerreq=%.20e", cpuwaitPerreq);
        f.format("\tioPerreq=%.20e", ioPerreq);
        f.format("\tiowaitPerreq=%.20e", iowaitPerreq);
        f.format("\tgcPerreq=%.20e", gcPerreq);
        f.format("\tgcwaitPerreq=%.20e", gcwaitPerreq);
        return f;
    }

    /*
     * Logs exceptions as warnings; a repeated identical exception is
     * only logged once every EXCEPTION_LOG_RATE occurrences.
     */
    private void logException (Exception cause) {

        StringBuilder logMesg = new StringBuilder();
        // This call also advances the repeat counter, so it must run exactly once per exception.
        if (logThisOccurence(cause)) {
            logMesg.append(
                    "There is an error while accessing database "
                    + m_DBID + " through instance " + m_DBInstanceID);
            if (cause instanceof SQLException) {
                SQLException sqle = (SQLException)cause;
                logMesg.append("\ngetMessage returns: "
                              + sqle.getMessage()
                              + "\ngetErrorCode returns: "
                              + sqle.getErrorCode()
                              + "\ngetSQLState returns: "
                              + sqle.getSQLState());
                if (sqle.getNextException() != null) {
                    SQLException nsqle = sqle.getNextException();
                    logMesg.append("\nIt has a chained SQLException [\n"
                                   + "getMessage returns: "
                                   + nsqle.getMessage()
                                   + "\ngetErrorCode returns: "
                                   + nsqle.getErrorCode()
                                   + "\ngetSQLState returns: "
                                   + nsqle.getSQLState()
                                   + " ]"
                                  );
                }
            }
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING,
                    logMesg.toString(), cause);
        }
    }

    /*
     * Determines whether this exception should be logged immediately or not.
     */
    private boolean logThisOccurence (Exception excep) {

        //Whether this exception is an instance of the previous one
        boolean sameExcep = false;
        if (excep instanceof SQLException &&
            m_instException instanceof SQLException) {
            int instError = ((SQLException)m_instException).getErrorCode();
            int causeError = ((SQLException)excep).getErrorCode();
            // Two SQLExceptions count as the same when their error codes match, whatever their
            // messages say.
            sameExcep = (instError == causeError);
        } else if (excep instanceof DBWLMPersistenceMgrException &&
                m_instException instanceof DBWLMPersistenceMgrException) {
            // Persistence exceptions count as the same only when their messages are equal.
            sameExcep = excep.getMessage().equals(m_instException.getMessage());

        } // else, generic exceptions are always logged

        /*
         * if it happens to log the first one,
         * keeps count of the group of similar exceptions
         */
        if (sameExcep) {
            // Example: the first occurrence is logged and sets the count to 1. Repeats 2 to 99 are
            // silent, the 100th wraps to 0 and is logged, and then every 100th after it.
            m_instExcepCnt = (m_instExcepCnt + 1) % EXCEPTION_LOG_RATE;
            return (m_instExcepCnt == 0);
        } else {
            // new exceptions get to be logged
            m_instException = excep;
            // Any other type, or a different error code, resets the count, so alternating failures
            // are all logged.
            m_instExcepCnt = 1;
            return true;
        }
    }

    /*
     * Dummy method to check the connection is reliable.
     */
    synchronized void testConnection()
    throws DatabaseException, NotOpenException, InstanceException {
        // Use a new Connection object if necessary.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            ensureOpenConnection();
            stmt = m_SQLConnection.prepareStatement(
                    "SELECT USERNAME FROM ALL_USERS WHERE ROWNUM <= 1");
            rs = stmt.executeQuery();
            assert (rs.next() == true);
            //obtain at least one user: sanity check
        } catch (Exception e) {
            // bad connection
            handleWLMDatabaseException(e);
        } finally {
            close(rs);
            close(stmt);
        }

    }

    /*
     * exceptionClassify makes sure to classify an exception as close
     * as reasonable to those that other modules expect.
     */

    void exceptionClassify(Exception excep)
    throws DatabaseException, InstanceException, NotOpenException {

        // Order of classification: this class's own exception types pass through unchanged, then
        // the not-open error codes, then codes with a mapped DatabaseException. Any remaining
        // SQLException becomes InstanceException, a WLMRuntimeException is rethrown, and
        // everything else is wrapped as an internal error.
        if (excep instanceof DatabaseException) {
            throw (DatabaseException) excep;
        } else if (excep instanceof InstanceException) {
            throw (InstanceException) excep;

        } else if (excep instanceof NotOpenException) {
            throw (NotOpenException) excep;

        } else if (isNotOpenException(excep)) {
            // This test comes before createDatabaseException, so these codes always end as
            // NotOpenException.
            throw new NotOpenException(excep);

        } else {
            DatabaseException dbe = createDatabaseException(excep);
            if (dbe != null) {
                throw dbe;
            } else if (excep instanceof SQLException) {
                throw new InstanceException(excep);
                // It is an exception that needs investigation
            } else if (excep instanceof WLMRuntimeException) {
                throw (WLMRuntimeException) excep;
            }else {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", excep);
            }
        }
    }

    /*
     * Creates appropriate DatabaseException given the exception occurred.
     */
    private DatabaseException createDatabaseException(Exception excep) {
        if (excep instanceof SQLException) {

            SQLException sqle = (SQLException)excep;
            int errorNum  = sqle.getErrorCode();
            if (errorNum == 904 || errorNum == 942 || errorNum == 980
                || errorNum == 1578 || errorNum == 17006 || errorNum == 17011
               ) {
                MsgPart cause = new MsgPart("DB_Wide_Problem");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
                return (new DatabaseException(new DbProblem(cause, action)));
            } else if (errorNum == 1017  || errorNum == 28000
                       || errorNum == 28001
                      ) {
                MsgPart cause = new MsgPart("DB_NotEnabled");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("DisableEnable_DB");
                return (new DatabaseException(new DbProblem(cause, action)));
            } else if (errorNum == 6550 || errorNum == 44822) {
                MsgPart cause = new MsgPart("DB_Wide_Problem");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Run_Scripts");
                return (new DatabaseException(new DbProblem(cause, action)));
            } else if (errorNum == 44818) {
              /*
               * No DatabaseException is created for this error.
               */
                MsgPart cause = new MsgPart("DB_Wide_Problem");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
            }  else if (errorNum == 44823) {
                MsgPart cause = new MsgPart("DB_Wide_Problem");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Activate_RMPlan");
                return (new DatabaseException(new DbProblem(cause, action)));
            }  else if (errorNum == 44824) {
               //the resource manager is not on
                MsgPart cause = new MsgPart("RM_NotOn");
                cause.addParam(errorNum);
                cause.addParam(m_DBID);
                MsgPart action = new MsgPart("Call_Support");
                return (new DatabaseException(new DbProblem(cause, action)));
            }
        } else if (excep instanceof DBWLMNoWalletException) {
            MsgPart cause = new MsgPart("DB_NotEnabled");
            cause.addParam(m_DBID);
            MsgPart action = new MsgPart("Enable_DB");
            return (new DatabaseException(new DbProblem(cause, action)));
        } else if (excep instanceof DBWLMPersistenceMgrException) {
            MsgPart cause = new MsgPart("DB_NotEnabled");
            cause.addParam(m_DBID);
            MsgPart action = new MsgPart("DisableEnable_DB");
            return (new DatabaseException(new DbProblem(cause, action)));
        }
        // Null means no mapping. SQL codes not listed above end here and become InstanceException
        // in exceptionClassify.
        return null;

    }

    /*
     * Returns whether the exception corresponds to the database being closed.
     */
    private boolean isNotOpenException(Exception excep) {
        //exception related to the fact that DB is actually not open
        if (excep instanceof SQLException) {
            SQLException sqle = (SQLException)excep;
            int errorNum  = sqle.getErrorCode();
            if (errorNum == 1033 || errorNum == 1034 || errorNum == 1089 || errorNum == 1090) {
                return true;
            }
        }
        return false;

    }

    /*
     * Log the duration of a SQL call, marking it when it is over the
     * threshold.
     */
    private void logCallDuration(long startTime, long endTime) {
        StringBuilder buf = new StringBuilder("Call duration ");
        // Example: a start of 1000 and an end of 5001 is marked long; an end of 5000 is not.
        if (endTime > startTime + LONG_CALL_THRESHOLD) {
            buf.append("(LONG CALL) ");
        }
        buf.append(": " + (endTime - startTime) + " ms.");
        m_DBWLMLogger.log(WLMLogger.WLMLogLevel.FINEST, buf.toString());
    }

    /*
     * This checks the CPU count variable that is valid.
     */
    private void checkCpuCnt(String cpuType, int cpuCnt)
    throws DatabaseException {
        // Zero and negative counts are rejected.
        if (cpuCnt < 1) {
            m_DBWLMLogger.log(WLMLogger.WLMLogLevel.WARNING, "The current "
                    + cpuType + " count is less than 1. "
                    + "Its value is " + cpuCnt);
            MsgPart cause = new MsgPart("Invalid_CPUs");
            cause.addParam(m_DBInstanceID);
            cause.addParam(m_DBID);
            MsgPart action = new MsgPart("Call_Support");
            throw new DatabaseException(new DbProblem(cause, action));
        }
    }

}
