/*
 * Stand-in for the target database server as the workload manager's runtime reaches it over
 * JDBC (login, the dbms_wlm / dbms_rmin / dbms_utility calls, the v$ views and tables it reads
 * and writes). State is process-global, per database and per instance, so every connection to an
 * instance, and a test, sees the same state. Settings and load come from the workload file
 * (system property wlm.stubs.workload, default stubs/data/workload.properties), passwords from
 * the wallet file (wlm.stubs.wallet, default stubs/data/wallet.properties), open instances and
 * where services run from the cluster model. The v$wlm_pcmetric rows are computed on each read.
 */
package wlmstubs.db;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.cluster.common.ClusterModel;
import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;

/**
 * Unlike a real server, it keeps all state in static memory, which is lost at reset() or at exit,
 * and it accepts only the APPQOSSYS login. It also models the v$wlm_pcmetric figures rather than
 * measuring them. Each service's rate is split evenly over the instances running it and counted to
 * the PC of the first matching classifier by order, else to :Unknown. CPU demand over
 * min(cpu_count, cpus) gives the utilization u, and above 0.99 the excess rate becomes error
 * requests. Each wait is its time times u/(1-u), capped at 50, so with one group and u = 0.5 the
 * CPU part of the response time doubles; CPU wait also divides by the group weight.
 */
public final class StubDatabase {
    // vendor codes raised here; DBConnection maps them
    static final int NOT_AVAILABLE = 1034;
    private static final int BAD_LOGIN = 1017;
    static final int WLM_ERROR = 44818;

    private static final String UNKNOWN_PC = ":Unknown";

    // the CPU share above which an instance serves no more load, and the cap of the queue factor
    private static final double MAX_UTIL = 0.99;
    private static final double MAX_QUEUE = 50.0;

    private static final Map<String, StubDatabase> s_databases =
            new HashMap<String, StubDatabase>();
    private static final Map<String, String> s_overrides = new HashMap<String, String>();
    private static final List<Object[]> s_faults = new ArrayList<Object[]>();
    private static Properties s_workload;

    private final String m_name;
    // committed classifier plan (sorted by order) and PC -> WRCs; null without a plan
    private List<Classifier> m_plan;
    private Map<String, List<String>> m_pcWrcs;
    // performance class -> consumer group
    private final Map<String, String> m_cgMappings = new LinkedHashMap<String, String>();
    // committed WLM_METRICS_STREAM rows {Timestamp, String, Long}
    private final List<Object[]> m_metricsStream = new ArrayList<Object[]>();
    // instance -> CPU count set by dbms_wlm.set_cpu_count; before that, the cpu_count setting
    private final Map<String, Integer> m_cpuCount = new HashMap<String, Integer>();

    private StubDatabase(String name) {
        m_name = name;
    }

    /** One classifier: WRC name, order and expressions {PARAM, OPERATOR, VALUE...} (upper case). */
    static final class Classifier {
        final String m_wrc;
        final int m_order;
        final List<String[]> m_exprs = new ArrayList<String[]>();

        /** Parses {@code <wrc>|<param> <op> <v1>,<v2>[;<param> <op> <v>...]}. */
        Classifier(String text, int order) throws SQLException {
            int bar = text.indexOf('|');
            if (bar < 1) {
                throw error(WLM_ERROR, "bad classifier " + text);
            }
            m_wrc = text.substring(0, bar).trim();
            m_order = order;
            for (String expr : text.substring(bar + 1).split(";")) {
                String[] p = expr.trim().toUpperCase().split("\\s+", 3);
                if (p.length < 3 || !(p[1].equals("INSET") || p[1].equals("NOTINSET"))) {
                    throw error(WLM_ERROR, "bad classifier expression " + expr);
                }
                List<String> e = new ArrayList<String>(List.of(p[0], p[1]));
                for (String v : p[2].split(",")) {
                    e.add(v.trim());
                }
                m_exprs.add(e.toArray(new String[0]));
            }
        }

        /** A session of the service matches when every expression holds (INSET: value listed). */
        boolean matches(String db, String service) {
            for (String[] e : m_exprs) {
                boolean listed = false;
                for (int i = 2; i < e.length && e[0].equals("SERVICE_NAME"); i++) {
                    // the policy may name a service as <db>:<service>
                    listed |= e[i].equals(service.toUpperCase())
                              || e[i].equals((db + ":" + service).toUpperCase());
                }
                if (listed == e[1].equals("NOTINSET")) {
                    return false;
                }
            }
            return true;
        }
    }

    static SQLException error(int code, String text) {
        return new SQLException("error " + code + ": " + text, "72000", code);
    }

    /** Opens a session for the database and instance named in the URL's CONNECT_DATA. */
    public static Connection connect(String url, String user, String password)
            throws SQLException {
        String db = urlPart(url, "SERVICE_NAME");
        String inst = urlPart(url, "INSTANCE_NAME");
        if (db == null || inst == null) {
            throw error(12514, "no service or instance in " + url);
        }
        // SERVICE_NAME is <db>[.<domain>]
        db = db.split("\\.")[0];
        checkFault(inst, "CONNECT");
        if (!openInstances(db).contains(inst)) {
            throw error(NOT_AVAILABLE, "instance " + inst + " not available");
        }
        String secret = walletSecret(db);
        if (!"APPQOSSYS".equalsIgnoreCase(user) || secret == null || !secret.equals(password)) {
            throw error(BAD_LOGIN, "invalid username/password");
        }
        String account = setting(db, inst, "account");
        if ("locked".equals(account)) {
            throw error(28000, "account is locked");
        } else if ("expired".equals(account)) {
            throw error(28001, "password has expired");
        }
        return new StubSession(get(db), inst).connection();
    }

    private static String urlPart(String url, String name) {
        Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)\\s]+)\\s*\\)",
                                    Pattern.CASE_INSENSITIVE).matcher(url);
        return m.find() ? m.group(1) : null;
    }

    private static String walletSecret(String db) {
        try {
            CLSW wallet = CLSW.getInstance();
            wallet.initializeCLSW();
            try {
                return wallet.getSecret("APPQOSDB", db, "APPQOSSYS");
            } finally {
                wallet.terminateCLSW();
            }
        } catch (CLSWException ce) {
            return null;
        }
    }

    /** The open instances of the database, from the cluster model. */
    static Collection<String> openInstances(String db) {
        return ClusterModel.onlineInstances(db).keySet();
    }

    /**
     * The open instances where the service runs; the database's default service (named like the
     * database) and SYS$ services run on all of them.
     */
    private static Collection<String> serviceInstances(String db, String service) {
        Collection<String> open = openInstances(db);
        if (service.equalsIgnoreCase(db) || service.toUpperCase().startsWith("SYS$")) {
            return open;
        }
        List<String> on = new ArrayList<String>();
        for (String inst : open) {
            if (ClusterModel.runningServices(db, inst).contains(service)) {
                on.add(inst);
            }
        }
        return on;
    }

    static synchronized StubDatabase get(String db) {
        return s_databases.computeIfAbsent(db, StubDatabase::new);
    }

    /** A workload-file value: key {@code <db>.<inst>.<key>}, else {@code <db>.<key>}, else key. */
    static synchronized String setting(String db, String inst, String key) {
        for (String k : new String[] {db + "." + inst + "." + key, db + "." + key, key}) {
            String v = s_overrides.containsKey(k) ? s_overrides.get(k) : workload().getProperty(k);
            if (v != null) {
                // an empty value leaves the key unset
                return v.trim().isEmpty() ? null : v.trim();
            }
        }
        return null;
    }

    private static synchronized Properties workload() {
        if (s_workload == null) {
            s_workload = new Properties();
            try (InputStream in = new FileInputStream(
                    System.getProperty("wlm.stubs.workload", "stubs/data/workload.properties"))) {
                s_workload.load(in);
            } catch (IOException ioe) {
                throw new UncheckedIOException(ioe);
            }
        }
        return s_workload;
    }

    /** Service -> load line of this database ({@code <db>.load.<service>}). */
    private static synchronized Map<String, String> loads(String db) {
        Map<String, String> loads = new TreeMap<String, String>();
        String prefix = db + ".load.";
        for (String k : workload().stringPropertyNames()) {
            if (k.startsWith(prefix)) {
                loads.put(k.substring(prefix.length()), s_workload.getProperty(k));
            }
        }
        for (Map.Entry<String, String> o : s_overrides.entrySet()) {
            if (o.getKey().startsWith(prefix)) {
                loads.put(o.getKey().substring(prefix.length()), o.getValue());
            }
        }
        loads.values().removeIf(String::isEmpty);
        return loads;
    }

    /** Throws the fault queued for the instance and this statement, if any. */
    static synchronized void checkFault(String inst, String sql) throws SQLException {
        for (Iterator<Object[]> it = s_faults.iterator(); it.hasNext();) {
            Object[] f = it.next();
            if (f[0].equals(inst) && sql.toUpperCase().contains((String) f[1])) {
                it.remove();
                throw error((Integer) f[2], "injected for " + inst);
            }
        }
    }

    String name() {
        return m_name;
    }

    int physicalCpus(String inst) {
        return Integer.parseInt(setting(m_name, inst, "cpus"));
    }

    synchronized int configuredCpus(String inst) {
        Integer set = m_cpuCount.get(inst);
        String start = setting(m_name, inst, "cpu_count");
        return set != null ? set : start != null ? Integer.parseInt(start) : physicalCpus(inst);
    }

    synchronized void setCpuCount(String inst, int cpus) {
        m_cpuCount.put(inst, cpus);
    }

    synchronized void setPlan(List<Classifier> plan, Map<String, List<String>> pcWrcs) {
        plan.sort((a, b) -> Integer.compare(a.m_order, b.m_order));
        m_plan = plan;
        m_pcWrcs = pcWrcs;
    }

    synchronized void deletePlan() {
        m_plan = null;
        m_pcWrcs = null;
    }

    synchronized int classifierCount() {
        return m_plan == null ? 0 : m_plan.size();
    }

    /** Maps each PC to its group, or removes the mapping where the group is null. */
    synchronized void mapGroups(List<String> pcs, List<String> groups) throws SQLException {
        for (String cg : groups) {
            if (cg != null && setting(m_name, null, "cgweight." + cg) == null) {
                throw error(29368, "consumer group " + cg + " does not exist");
            }
        }
        for (int i = 0; i < pcs.size(); i++) {
            if (groups.get(i) == null) {
                m_cgMappings.remove(pcs.get(i));
            } else {
                m_cgMappings.put(pcs.get(i), groups.get(i));
            }
        }
    }

    synchronized Map<String, String> cgMappings() {
        return new LinkedHashMap<String, String>(m_cgMappings);
    }

    synchronized void commitStream(boolean deleted, List<Object[]> inserts) {
        if (deleted) {
            m_metricsStream.clear();
        }
        m_metricsStream.addAll(inserts);
    }

    synchronized List<Object[]> metricsStream() {
        return new ArrayList<Object[]>(m_metricsStream);
    }

    /** The PC of the WRC whose classifier matches the service's sessions first. */
    private String pcOf(String service) {
        for (Classifier c : m_plan) {
            if (c.matches(m_name, service)) {
                for (Map.Entry<String, List<String>> pc : m_pcWrcs.entrySet()) {
                    if (pc.getValue().contains(c.m_wrc)) {
                        return pc.getKey();
                    }
                }
                break;
            }
        }
        return UNKNOWN_PC;
    }

    /** Queue factor of a resource busy the share u of the time. */
    private static double queue(double u) {
        return u >= 1 ? MAX_QUEUE : Math.min(MAX_QUEUE, u / (1 - u));
    }

    /**
     * The v$wlm_pcmetric rows of an instance: {PC, requests/s, error requests/s, then per request
     * in microseconds: response time, CPU, CPU wait, I/O, I/O wait, cluster, cluster wait}. One
     * row per PC of the plan, plus :Unknown for unclassified load; none without a plan.
     */
    synchronized List<Object[]> pcMetrics(String inst) {
        List<Object[]> rows = new ArrayList<Object[]>();
        if (m_plan == null) {
            return rows;
        }
        Collection<String> open = openInstances(m_name);
        // PC -> {requests/s, and rate-weighted sums of CPU, I/O, cluster time}
        Map<String, double[]> load = new LinkedHashMap<String, double[]>();
        for (String pc : m_pcWrcs.keySet()) {
            load.put(pc, new double[4]);
        }
        double demand = 0;
        for (Map.Entry<String, String> svc : loads(m_name).entrySet()) {
            Collection<String> on = serviceInstances(m_name, svc.getKey());
            if (!on.contains(inst)) {
                continue;
            }
            String[] l = svc.getValue().split(",");
            double rate = Double.parseDouble(l[0].trim()) / on.size();
            double[] sums = load.computeIfAbsent(pcOf(svc.getKey()), k -> new double[4]);
            sums[0] += rate;
            sums[1] += rate * Double.parseDouble(l[1].trim());
            sums[2] += rate * Double.parseDouble(l[2].trim());
            // cluster time grows with the number of open instances
            sums[3] += rate * Double.parseDouble(l[3].trim()) * (open.size() - 1) / open.size();
            demand += rate * Double.parseDouble(l[1].trim()) / 1e6;
        }
        double util = demand / Math.min(configuredCpus(inst), physicalCpus(inst));
        double served = util > MAX_UTIL ? MAX_UTIL / util : 1;
        // consumer groups share the CPU wait inversely to their weight; h keeps its total
        double cpuSum = 0;
        double weighted = 0;
        double ioUtil = 0;
        double gcUtil = 0;
        for (Map.Entry<String, double[]> pc : load.entrySet()) {
            cpuSum += pc.getValue()[1];
            weighted += pc.getValue()[1] / weight(inst, pc.getKey());
            ioUtil += pc.getValue()[2] * served / 1e6;
            gcUtil += pc.getValue()[3] * served / 1e6;
        }
        double h = weighted > 0 ? cpuSum / weighted : 1;
        for (Map.Entry<String, double[]> pc : load.entrySet()) {
            double[] s = pc.getValue();
            double n = s[0] > 0 ? s[0] : 1;
            double cpu = s[1] / n;
            double cpuWait = cpu * queue(util) * h / weight(inst, pc.getKey());
            double io = s[2] / n;
            double ioWait = io * queue(ioUtil);
            double gc = s[3] / n;
            double gcWait = gc * queue(gcUtil);
            double resp = cpu + cpuWait + io + ioWait + gc + gcWait;
            rows.add(new Object[] {pc.getKey(), s[0] * served, s[0] * (1 - served), resp,
                                   cpu, cpuWait, io, ioWait, gc, gcWait});
        }
        return rows;
    }

    private double weight(String inst, String pc) {
        String cg = m_cgMappings.get(pc);
        String w = setting(m_name, inst, "cgweight." + (cg == null ? "OTHER_GROUPS" : cg));
        return w == null ? 1 : Double.parseDouble(w);
    }

    // ---- for tests ----

    /** Forgets all state and rereads the files on next use. */
    public static synchronized void reset() {
        s_databases.clear();
        s_overrides.clear();
        s_faults.clear();
        s_workload = null;
    }

    /**
     * Overrides a workload-file key (e.g. {@code sales.sales1.cpus}); "" unsets it at this level,
     * null drops the override.
     */
    public static synchronized void set(String key, String value) {
        if (value == null) {
            s_overrides.remove(key);
        } else {
            s_overrides.put(key, value);
        }
    }

    /**
     * Makes the next statement on the instance whose text contains sqlPart (any case; the login
     * counts as "CONNECT") fail with the vendor code.
     */
    public static synchronized void failNext(String inst, String sqlPart, int code) {
        s_faults.add(new Object[] {inst, sqlPart.toUpperCase(), code});
    }

    public static int physicalCpus(String db, String inst) {
        return get(db).physicalCpus(inst);
    }

    public static int configuredCpus(String db, String inst) {
        return get(db).configuredCpus(inst);
    }

    /** Rows of the committed classifier plan (0 without a plan). */
    public static int classifierCount(String db) {
        return get(db).classifierCount();
    }

    /** PC -> consumer group (full name, ORA$APPQOS_...). */
    public static Map<String, String> groupMappings(String db) {
        return get(db).cgMappings();
    }

    /** Committed WLM_METRICS_STREAM rows {Timestamp, String, Long}. */
    public static List<Object[]> metricsStream(String db) {
        return get(db).metricsStream();
    }

    /** What v$wlm_pcmetric shows on the instance now (see pcMetrics(String)). */
    public static List<Object[]> pcMetrics(String db, String inst) {
        return get(db).pcMetrics(inst);
    }
}
