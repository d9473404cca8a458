/*
 * Stand-in for a database session (part of the in-process database stand-in, see
 * StubDatabase): the JDBC Connection, statements and result sets the runtime uses, as dynamic
 * proxies. It runs the runtime's statements against the database's state. The dbms_* calls
 * take effect at once; WLM_METRICS_STREAM changes wait for commit() and rollback() drops them.
 */
package wlmstubs.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.Datum;
import oracle.sql.STRUCT;

/**
 * Unlike a real session, it does not parse SQL: it picks the action from the text's leading words
 * or its first DBMS_ call, ignores WHERE clauses, answers only a plain column list or COUNT(*),
 * and throws SQLFeatureNotSupportedException for any other JDBC method. Statements lock the
 * session, and with auto-commit on, each statement commits its metrics-stream change at once. A
 * plan grows inside the session through create_wlmplan, add_wlmclassifiers and submit_wlmpcs. It
 * reaches the database only when submit_wlmplan finds that the counts match, so other sessions
 * never see an unsubmitted plan.
 */
final class StubSession implements InvocationHandler {
    private static final Pattern CALL = Pattern.compile("DBMS_\\w+\\.[\\w$]+");
    private static final String[] VIEW1 = {"PC_NAME", "CALLSPERSEC", "ERRCALLSPERSEC",
        "RESPONSETIMEPERCALL", "CPUPERCALL", "CPUWAITPERCALL", "IOPERCALL", "IOWAITPERCALL",
        "GCPERCALL", "GCWAITPERCALL"};
    private static final String[] VIEW3 = {"PC_NAME", "REQUESTSPERSEC", "ERRREQUESTSPERSEC",
        "RESPONSETIMEPERREQUEST", "CPUPERREQUEST", "CPUWAITPERREQUEST", "IOPERREQUEST",
        "IOWAITPERREQUEST", "GCPERREQUEST", "GCWAITPERREQUEST"};

    private final StubDatabase m_db;
    private final String m_instance;
    private boolean m_closed;
    private boolean m_autoCommit = true;
    // the plan built by create_wlmplan, add_wlmclassifiers and submit_wlmpcs; size -1 = none
    private int m_planSize = -1;
    private int m_numPcs;
    private final List<StubDatabase.Classifier> m_classifiers =
            new ArrayList<StubDatabase.Classifier>();
    private final Map<String, List<String>> m_pcWrcs = new LinkedHashMap<String, List<String>>();
    // uncommitted WLM_METRICS_STREAM changes
    private boolean m_streamDeleted;
    private final List<Object[]> m_streamInserts = new ArrayList<Object[]>();

    StubSession(StubDatabase db, String instance) {
        m_db = db;
        m_instance = instance;
    }

    Connection connection() {
        return (Connection) proxy(Connection.class, this);
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(StubSession.class.getClassLoader(),
                                      new Class<?>[] {type}, handler);
    }

    /** Answers Object's methods for a proxy; null for any other method. */
    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        switch (m.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return m.getDeclaringClass().getSimpleName() + "@" + System.identityHashCode(proxy);
            default:
                return null;
        }
    }

    private void checkOpen() throws SQLException {
        if (m_closed) {
            throw StubDatabase.error(17008, "closed connection");
        }
        if (!StubDatabase.openInstances(m_db.name()).contains(m_instance)) {
            throw StubDatabase.error(StubDatabase.NOT_AVAILABLE,
                                     "instance " + m_instance + " not available");
        }
    }

    @Override
    public synchronized Object invoke(Object proxy, Method m, Object[] args) throws SQLException {
        Object o = objectMethod(proxy, m, args);
        if (o != null) {
            return o;
        }
        switch (m.getName()) {
            case "isClosed":
                return m_closed;
            case "close":
                m_closed = true;
                return null;
            case "setAutoCommit":
                checkOpen();
                m_autoCommit = (Boolean) args[0];
                return null;
            case "commit":
            case "rollback":
                checkOpen();
                endTransaction(m.getName().equals("commit"));
                return null;
            case "prepareStatement":
            case "prepareCall":
                checkOpen();
                Class<?> type = m.getName().equals("prepareCall")
                        ? OracleCallableStatement.class : m.getReturnType();
                return proxy(type, new Statement((String) args[0]));
            default:
                throw new SQLFeatureNotSupportedException(m.getName());
        }
    }

    private void endTransaction(boolean commit) {
        if (commit) {
            m_db.commitStream(m_streamDeleted, m_streamInserts);
        }
        m_streamDeleted = false;
        m_streamInserts.clear();
    }

    /** A value read through a getXxx method of the given return type. */
    private static Object value(Object v, Class<?> type) {
        if (type == String.class) {
            return v == null ? null : v.toString();
        } else if (type == int.class) {
            return v == null ? 0 : ((Number) v).intValue();
        } else if (type == long.class) {
            return v == null ? 0L : ((Number) v).longValue();
        } else if (type == double.class) {
            return v == null ? 0.0 : ((Number) v).doubleValue();
        }
        return v;
    }

    /** A prepared or callable statement; OUT values are kept by parameter index. */
    private final class Statement implements InvocationHandler {
        private final String m_sql;
        private final String m_text;
        private final Map<Integer, Object> m_binds = new HashMap<Integer, Object>();
        private final Map<Integer, Object> m_outs = new HashMap<Integer, Object>();
        private final List<Map<Integer, Object>> m_batch = new ArrayList<Map<Integer, Object>>();
        private boolean m_stmtClosed;

        Statement(String sql) {
            m_sql = sql;
            m_text = sql.replaceAll("\\s+", " ").trim().toUpperCase();
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws SQLException {
            Object o = objectMethod(proxy, m, args);
            if (o != null) {
                return o;
            }
            synchronized (StubSession.this) {
                return call(m, args == null ? new Object[0] : args);
            }
        }

        private Object call(Method m, Object[] args) throws SQLException {
            String name = m.getName();
            if (name.equals("close")) {
                m_stmtClosed = true;
                return null;
            } else if (name.equals("isClosed")) {
                return m_stmtClosed;
            } else if (m_stmtClosed) {
                throw StubDatabase.error(17009, "closed statement");
            } else if (name.startsWith("set") && args.length == 2) {
                m_binds.put((Integer) args[0], args[1]);
                return null;
            } else if (name.equals("registerOutParameter")) {
                if (args.length == 3 && "WLM_CAPABILITY_ARRAY".equalsIgnoreCase((String) args[2])
                        && setting("capabilities") == null) {
                    throw StubDatabase.error(17074, "invalid name pattern " + args[2]);
                }
                return null;
            } else if (name.equals("addBatch")) {
                m_batch.add(new HashMap<Integer, Object>(m_binds));
                return null;
            } else if (name.equals("executeBatch")) {
                int[] counts = new int[m_batch.size()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = (Integer) run(m_batch.get(i));
                }
                m_batch.clear();
                return counts;
            } else if (name.startsWith("execute")) {
                Object result = run(m_binds);
                if (name.equals("executeQuery")) {
                    if (!(result instanceof ResultSet)) {
                        throw StubDatabase.error(900, "not a query: " + m_sql);
                    }
                    return result;
                }
                return name.equals("execute") ? result instanceof ResultSet
                        : result instanceof Integer ? result : 0;
            } else if (name.startsWith("get") && args.length == 1 && args[0] instanceof Integer) {
                return value(m_outs.get(args[0]), m.getReturnType());
            }
            throw new SQLFeatureNotSupportedException(name);
        }

        private String setting(String key) {
            return StubDatabase.setting(m_db.name(), m_instance, key);
        }

        /** Runs the statement; returns a ResultSet or an update count. */
        private Object run(Map<Integer, Object> binds) throws SQLException {
            checkOpen();
            StubDatabase.checkFault(m_instance, m_text);
            Matcher call = CALL.matcher(m_text);
            Object result = 0;
            if (m_text.startsWith("SELECT ")) {
                result = select();
            } else if (m_text.startsWith("DELETE FROM WLM_METRICS_STREAM")) {
                result = m_db.metricsStream().size();
                m_streamDeleted = true;
                m_streamInserts.clear();
            } else if (m_text.startsWith("INSERT INTO WLM_METRICS_STREAM VALUES")) {
                m_streamInserts.add(new Object[] {binds.get(1), binds.get(2), binds.get(3)});
                result = 1;
            } else if (call.find()) {
                runCall(call.group(), binds);
            } else {
                throw StubDatabase.error(900, "invalid SQL statement " + m_sql);
            }
            if (m_autoCommit) {
                endTransaction(true);
            }
            return result;
        }

        private void runCall(String call, Map<Integer, Object> binds) throws SQLException {
            switch (call) {
                case "DBMS_UTILITY.DB_VERSION":
                    m_outs.put(1, setting("version"));
                    m_outs.put(2, setting("compatibility"));
                    break;
                case "DBMS_WLM.GET_CAPABILITIES":
                    String[][] caps = {{"DB_VERSION", setting("version")},
                        {"DB_COMPATIBILITY", setting("compatibility")},
                        {"METRIC_VIEW_VERSION", setting("metric_view_version")},
                        {"INSTANCE_CAGING_KNOB", setting("instance_caging")}};
                    Datum[] elems = new Datum[caps.length];
                    for (int i = 0; i < caps.length; i++) {
                        elems[i] = new STRUCT(caps[i]);
                    }
                    m_outs.put(1, new ARRAY(elems));
                    m_outs.put(2, Integer.valueOf(setting("capabilities")));
                    break;
                case "DBMS_WLM.SET_CPU_COUNT":
                    m_db.setCpuCount(m_instance, (Integer) binds.get(3));
                    // fall through: report the counts
                case "DBMS_WLM.GET_CPU_COUNT":
                    m_outs.put(1, m_db.physicalCpus(m_instance));
                    m_outs.put(2, m_db.configuredCpus(m_instance));
                    break;
                case "DBMS_WLM.CHECK_RM_PLAN":
                    m_outs.put(1, Long.valueOf(StubDatabase.setting(m_db.name(),
                            (String) binds.get(2), "rmplan_checksum")));
                    break;
                case "DBMS_WLM.CREATE_WLMPLAN":
                    m_planSize = (Integer) binds.get(1);
                    m_numPcs = 0;
                    m_classifiers.clear();
                    m_pcWrcs.clear();
                    break;
                case "DBMS_WLM.ADD_WLMCLASSIFIERS":
                    planStarted();
                    m_classifiers.add(new StubDatabase.Classifier(
                            (String) binds.get(2), (Integer) binds.get(3)));
                    break;
                case "DBMS_WLM.SUBMIT_WLMPCS":
                    planStarted();
                    String pcWrcs = (String) binds.get(2);
                    int colon = pcWrcs.indexOf(':');
                    if (colon < 1) {
                        throw StubDatabase.error(StubDatabase.WLM_ERROR, "bad PC " + pcWrcs);
                    }
                    m_numPcs = (Integer) binds.get(1);
                    m_pcWrcs.put(pcWrcs.substring(0, colon),
                                 Arrays.asList(pcWrcs.substring(colon + 1).split(",")));
                    break;
                case "DBMS_WLM.SUBMIT_WLMPLAN":
                    planStarted();
                    if (m_classifiers.size() != m_planSize || m_pcWrcs.size() != m_numPcs) {
                        throw StubDatabase.error(StubDatabase.WLM_ERROR, m_classifiers.size()
                                + " classifiers, " + m_pcWrcs.size() + " PCs do not match "
                                + m_planSize + ", " + m_numPcs);
                    }
                    m_db.setPlan(new ArrayList<StubDatabase.Classifier>(m_classifiers),
                                 new LinkedHashMap<String, List<String>>(m_pcWrcs));
                    m_planSize = -1;
                    break;
                case "DBMS_WLM.DELETE_WLMPLAN":
                    m_planSize = -1;
                    m_db.deletePlan();
                    break;
                case "DBMS_RMIN.RM$_UP_CONSUMER_GROUP_MAPPINGS":
                    mapGroups(binds);
                    break;
                default:
                    throw StubDatabase.error(6550, call + " must be declared");
            }
        }

        private void planStarted() throws SQLException {
            if (m_planSize < 0) {
                throw StubDatabase.error(StubDatabase.WLM_ERROR, "no plan created");
            }
        }

        /** The three upcgm_table_type lists: attribute, PCs, groups ('?' binds or NULL). */
        private void mapGroups(Map<Integer, Object> binds) throws SQLException {
            String[] tables = m_text.split("UPCGM_TABLE_TYPE\\(");
            if (tables.length != 4 || !tables[1].startsWith(
                    "DBMS_RESOURCE_MANAGER.PERFORMANCE_CLASS)")) {
                throw StubDatabase.error(6550, "bad mapping call " + m_sql);
            }
            List<List<String>> lists = new ArrayList<List<String>>();
            int bind = 1;
            for (int t = 2; t < 4; t++) {
                List<String> list = new ArrayList<String>();
                for (String e : tables[t].substring(0, tables[t].indexOf(')')).split(",")) {
                    list.add(e.trim().equals("?") ? (String) binds.get(bind++) : null);
                }
                lists.add(list);
            }
            if (lists.get(0).size() != lists.get(1).size() || lists.get(0).contains(null)) {
                throw StubDatabase.error(6550, "bad mapping lists " + m_sql);
            }
            m_db.mapGroups(lists.get(0), lists.get(1));
        }

        /** SELECT <columns> FROM <table> ...; the tables hold only the rows the WHERE keeps. */
        private ResultSet select() throws SQLException {
            String[] parts = m_text.substring(7).split(" FROM ", 2);
            String table = parts[1].split(" ")[0];
            String[] cols;
            List<Object[]> rows = new ArrayList<Object[]>();
            switch (table) {
                case "V$OSSTAT":
                    cols = new String[] {"STAT_NAME", "VALUE"};
                    rows.add(new Object[] {"NUM_CPUS", m_db.physicalCpus(m_instance)});
                    break;
                case "V$LICENSE":
                    cols = new String[] {"CPU_COUNT_CURRENT"};
                    rows.add(new Object[] {m_db.configuredCpus(m_instance)});
                    break;
                case "WLM_CLASSIFIER_PLAN":
                    cols = new String[] {"WRC"};
                    for (int i = 0; i < m_db.classifierCount(); i++) {
                        rows.add(new Object[] {null});
                    }
                    break;
                case "V$WLM_PCMETRIC":
                    // a database without get_capabilities has view version 1
                    cols = setting("capabilities") != null
                           && "3".equals(setting("metric_view_version")) ? VIEW3 : VIEW1;
                    rows.addAll(m_db.pcMetrics(m_instance));
                    break;
                case "DBA_RSRC_GROUP_MAPPINGS":
                    cols = new String[] {"VALUE", "CONSUMER_GROUP"};
                    for (Map.Entry<String, String> e : m_db.cgMappings().entrySet()) {
                        rows.add(new Object[] {e.getKey(), e.getValue()});
                    }
                    break;
                case "ALL_USERS":
                    cols = new String[] {"USERNAME"};
                    rows.add(new Object[] {"APPQOSSYS"});
                    break;
                default:
                    throw StubDatabase.error(942, "table or view " + table + " does not exist");
            }
            String[] items = parts[0].split(",");
            String[] labels = new String[items.length];
            List<Object[]> result = new ArrayList<Object[]>();
            if (items.length == 1 && items[0].trim().equals("COUNT(*)")) {
                labels[0] = "COUNT(*)";
                result.add(new Object[] {rows.size()});
            } else {
                int[] index = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    labels[i] = items[i].trim();
                    index[i] = Arrays.asList(cols).indexOf(labels[i]);
                    if (index[i] < 0) {
                        throw StubDatabase.error(904, labels[i] + ": invalid identifier");
                    }
                }
                for (Object[] row : rows) {
                    Object[] r = new Object[index.length];
                    for (int i = 0; i < index.length; i++) {
                        r[i] = row[index[i]];
                    }
                    result.add(r);
                }
            }
            return (ResultSet) proxy(ResultSet.class, new Rows(labels, result));
        }
    }

    /** A result set over rows read by column index (from 1) or label (any case). */
    private static final class Rows implements InvocationHandler {
        private final List<String> m_labels;
        private final List<Object[]> m_rows;
        private int m_pos = -1;
        private boolean m_rsClosed;

        Rows(String[] labels, List<Object[]> rows) {
            m_labels = Arrays.asList(labels);
            m_rows = rows;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) throws SQLException {
            Object o = objectMethod(proxy, m, args);
            if (o != null) {
                return o;
            }
            String name = m.getName();
            if (name.equals("close")) {
                m_rsClosed = true;
                return null;
            } else if (name.equals("isClosed")) {
                return m_rsClosed;
            } else if (m_rsClosed) {
                throw StubDatabase.error(17010, "closed result set");
            } else if (name.equals("next")) {
                m_pos = Math.min(m_pos + 1, m_rows.size());
                return m_pos < m_rows.size();
            } else if (name.equals("isBeforeFirst")) {
                return m_pos < 0 && !m_rows.isEmpty();
            } else if (name.startsWith("get") && args != null && args.length == 1) {
                if (m_pos < 0 || m_pos >= m_rows.size()) {
                    throw StubDatabase.error(17289, "no current row");
                }
                int col = args[0] instanceof Integer ? (Integer) args[0] - 1
                        : m_labels.indexOf(((String) args[0]).toUpperCase());
                if (col < 0 || col >= m_labels.size()) {
                    throw StubDatabase.error(17006, "invalid column " + args[0]);
                }
                return value(m_rows.get(m_pos)[col], m.getReturnType());
            }
            throw new SQLFeatureNotSupportedException(name);
        }
    }
}
