/*
 * Serves the rules engine and the service from in-memory state. pool() and load() fill the node,
 * bounds and metrics maps, and the mediator overrides answer the engine's queries from those maps
 * on each call. Actions the engine takes come back through moveServersToSP, updateResourcePlan and
 * stopDBServicesOnServer, which change that state so the next snapshot or plan read shows them.
 * The constructor must finish the pools and plan before it creates the engine and the service.
 * up() must run before the engine steps, and down() stops the component tasks.
 */
package oracle.cluster.wlm.dbwlm.rulesengine;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbruntime.DBConnectionPool;
import oracle.cluster.wlm.dbruntime.PCMetrics;
import oracle.cluster.wlm.dbruntime.ResourceSettings;
import oracle.cluster.wlm.dbruntime.RsrcMetrics;
import oracle.cluster.wlm.dbruntime.SPSliceMetrics;
import oracle.cluster.wlm.dbruntime.WLMInternalMetrics;
import oracle.cluster.wlm.dbruntime.WLMPartialMetrics;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.dbwlm.DBWLMServiceCommonImpl;
import oracle.cluster.wlm.event.EventHelper;
import oracle.ops.mgmt.cluster.Version;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.DbrDBInfo;
import oracle.wlm.rulefacts.MemoryMetrics;
import oracle.wlm.rulefacts.NewConnectionsKnobSensor;
import oracle.wlm.rulefacts.NodeMemoryMetrics;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.SpType;
import oracle.wlm.rulefacts.StopWorkKnobSensor;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.util.WLMSchemaHelper;

/**
 * The mediator the rules engine works for, over an in-memory cluster: pools of the example
 * policy set plus Free, metrics set by the test, a resource plan and memory samples. Server
 * moves and plan updates change it. Single-step mode; the service runs on it.
 */
class TestCluster extends DBWLMMediator {
    final DBWLMInstanceContextImpl m_ctx;
    /**
     * Built from the policy set XML given to the constructor, with version 1 and the DayTime
     * policy; getPolicyInfo always returns this same object.
     */
    final PolicyInfo m_policy;
    /**
     * Maps each pool name to its nodes; as a TreeMap it lists pools in name order in every
     * snapshot, and each node set is a TreeSet.
     */
    final Map<String, Set<String>> m_nodes = new TreeMap<String, Set<String>>();
    /**
     * Maps each pool name to {min, max, importance} as given to pool(); getTopologySnapshot reads
     * b[0] as min, b[1] as max and b[2] as importance.
     */
    final Map<String, int[]> m_bounds = new HashMap<String, int[]>();
    final ResourceSettings m_plan = new ResourceSettings();
    /**
     * Grows by one entry per load() call and is never cleared, so every load appears in each later
     * getDbRuntimeData result.
     */
    final List<PCMetrics> m_metrics = new ArrayList<PCMetrics>();
    /**
     * Maps each node name to its free memory; while the map is empty, isMPADataAvailable is false.
     */
    final Map<String, Double> m_freeMem = new HashMap<String, Double>();
    /**
     * Nodes passed to stopDBServicesOnServer; a node listed here reports its service as not
     * running in every later snapshot.
     */
    final List<String> m_stopped = new ArrayList<String>();
    /**
     * Version of both the topology snapshot and the runtime data; it starts at 1 and goes up by
     * one on each moveServersToSP.
     */
    long m_version = 1;
    final DBWLMRulesEngine m_engine;
    final DBWLMServiceCommonImpl m_service;

    TestCluster(String policyXml) throws Exception {
        this(new DBWLMInstanceContextImpl("wlmclu", new Version(), null, WLMLogger.getWLMLogger("wlm.test"),
                WLMLogger.getWLMLogger("wlm.test"), true, false), policyXml);
    }

    private TestCluster(DBWLMInstanceContextImpl ctx, String policyXml) throws Exception {
        // super runs before any field is set, so the superclass constructor sees none of the
        // pools, plan or policy; the EventHelper shares the same context.
        super(ctx, null, new EventHelper(ctx));
        m_ctx = ctx;
        m_policy = new PolicyInfo(1, "DayTime", (WLMPolicySet) WLMSchemaHelper.toObj(
                WLMSchemaHelper.WLMSchemaType.POLICYSET, policyXml));
        // sp_online starts with two nodes against min 1 and max 3, sp_batch with two against min 1
        // and max 2, and Free holds node6 with its bounds stored as given.
        pool("sp_online", 1, 3, 10, "node1", "node2");
        pool("sp_batch", 1, 2, 5, "node4", "node5");
        pool("Free", 0, -1, 0, "node6");
        // Both performance classes are mapped to "2" before the engine is built, so the engine's
        // first plan read already sees both.
        m_plan.addMapping("sales_pc", "2");
        m_plan.addMapping("Default_pc", "2");
        // The engine and the service are created last and each gets this mediator, so they find
        // the pools, plan and policy already in place.
        m_engine = new DBWLMRulesEngine(this, ctx);
        // Every lifecycle callback of this instance is empty, so the service's start, stop,
        // destroy and disable calls on it change nothing.
        m_service = new DBWLMServiceCommonImpl(this, ctx, new WLMCommonInstance(this, ctx) {
            public void startService() {
            }

            public void stopService(boolean discard) {
            }

            public void destroyService() {
            }

            public void disableService() {
            }
        });
    }

    static String examplePolicySet() throws Exception {
        // The path is relative, so the example file must be in the working directory.
        return new String(Files.readAllBytes(Paths.get("example-policyset.xml")), "UTF-8");
    }

    /**
     * Replaces any earlier entry for the pool but does not take the nodes out of other pools, so
     * each node must be listed only once across all pools.
     */
    void pool(String name, int min, int max, int importance, String... nodes) {
        m_nodes.put(name, new TreeSet<String>(Arrays.asList(nodes)));
        m_bounds.put(name, new int[] {min, max, importance});
    }

    /** One class's requests in one database: rate (1/s), CPU and I/O use and wait (s). */
    void load(String pc, String sp, String db, double rate, double cpu, double cpuWait, double io, double ioWait) {
        // The gc use and wait are always 0, so only CPU and I/O feed the slice.
        SPSliceMetrics s = new SPSliceMetrics(sp, db, new RsrcMetrics("cpu", cpu, cpuWait),
                new RsrcMetrics("io", io, ioWait), new RsrcMetrics("gc", 0, 0));
        s.setReqRateSuccess(rate);
        // Response time is the sum of the four times; for example, cpu 0.1, cpuWait 0.05, io 0.2
        // and ioWait 0.15 give 0.5 s.
        s.setRespTime(cpu + cpuWait + io + ioWait);
        // Each call adds a separate PCMetrics, even for a class and pool that were already loaded.
        m_metrics.add(new PCMetrics(pc, s));
    }

    /**
     * Every component is initialised before any of them is cross-registered, so cross-registration
     * always meets initialised peers; activation follows cross-registration in the second pass.
     */
    void up() throws Exception {
        for (WLMComponent c : getWLMComponents()) {
            c.initComponent();
        }
        for (WLMComponent c : getWLMComponents()) {
            c.crossRegisterComponent();
            c.activateComponentTasks();
        }
        m_service.exchangeAPIVersionInfo(1, 1);
    }

    /** A single-stepped AutoActions task waits for a step before it can see its STOP event. */
    void down() {
        for (WLMComponent c : getWLMComponents()) {
            if (c instanceof AutoActions) {
                ((AutoActions) c).setFreeRunning();
            }
            c.deactivateComponentTasks();
        }
    }

    @Override
    public PolicyInfo getPolicyInfo() {
        return m_policy;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Synchronized with moveServersToSP, so a snapshot never sees a node removed from one pool but
     * not yet added to the target.
     */
    @Override
    public synchronized TopologySnapshot getTopologySnapshot() {
        Set<ServerPoolFound> pools = new HashSet<ServerPoolFound>();
        for (Map.Entry<String, Set<String>> p : m_nodes.entrySet()) {
            int[] b = m_bounds.get(p.getKey());
            Map<String, Map<String, Boolean>> running = new HashMap<String, Map<String, Boolean>>();
            for (String node : p.getValue()) {
                // Each node reports the single service sales:sales_oltp as running unless the node
                // is in m_stopped.
                running.put(node, Collections.singletonMap("sales:sales_oltp", !m_stopped.contains(node)));
            }
            // For sp_online as built this gives max 3, min 1, current size 2 and importance 10;
            // the current size is the live node count, so it follows moves.
            pools.add(new ServerPoolFound(p.getKey(), SpType.Rac, b[1], b[0], p.getValue().size(), b[2],
                    Collections.<String, Boolean>emptyMap(), new NewConnectionsKnobSensor(running),
                    new StopWorkKnobSensor(Collections.<String, Boolean>emptyMap())));
        }
        // The pool-to-node map is copied into a new TreeMap, and m_version tags the snapshot, so
        // snapshots taken before and after a move differ.
        return new TopologySnapshot(m_version, "wlmclu", pools, Collections.emptySet(), new TreeMap<>(m_nodes));
    }

    @Override
    public synchronized void moveServersToSP(List<String> servers, String targetSP) {
        // Servers are first removed from every pool, the target included, so each server ends up
        // only in the target pool whichever pool it came from.
        for (Set<String> nodes : m_nodes.values()) {
            nodes.removeAll(servers);
        }
        m_nodes.get(targetSP).addAll(servers);
        // The version changes only here, so snapshots before and after a move differ even when the
        // pool sizes end up equal.
        m_version++;
    }

    @Override
    public ResourceSettings getCurrentResourcePlan() {
        // Returns a fresh copy, so the caller's changes reach m_plan only through
        // updateResourcePlan.
        ResourceSettings copy = new ResourceSettings();
        copy.putAll(m_plan);
        return copy;
    }

    @Override
    public void updateResourcePlan(ResourceSettings diff) {
        // Entries in diff overwrite entries with the same key and all other mappings stay, so a
        // diff holding only sales_pc leaves Default_pc unchanged.
        m_plan.putAll(diff);
    }

    @Override
    public DbRuntimeData getDbRuntimeData() {
        // The interval is fixed at 60000 ms, and the partial metrics wrap every PCMetrics loaded
        // so far.
        WLMInternalMetrics m = new WLMInternalMetrics("wlmclu", new Date(1700000000000L), new Date(1700000060000L),
                new WLMPartialMetrics(m_metrics));
        // The one database is sales, in the first DBPoolPhase constant, and the data carries the
        // same m_version as the snapshot.
        return new DbRuntimeData(m, m_version, Collections.singleton(
                new DbrDBInfo("sales", DBConnectionPool.DBPoolPhase.values()[0], null, 1, Collections.emptySet())));
    }

    @Override
    public boolean isMPAEnabled() {
        return true;
    }

    @Override
    public boolean isMPADataAvailable() {
        return !m_freeMem.isEmpty();
    }

    @Override
    public MemoryMetrics getCurrentMemoryMetrics() {
        Set<NodeMemoryMetrics> nodes = new HashSet<NodeMemoryMetrics>();
        for (Map.Entry<String, Double> e : m_freeMem.entrySet()) {
            // Each sample reports 16384 physical memory and the mapped free memory, with the other
            // values fixed; the MemoryMetrics time stamp is a new Date on each call.
            nodes.add(new NodeMemoryMetrics(e.getKey(), 16384, e.getValue(), 8192, 0, 0, "now"));
        }
        return new MemoryMetrics(new Date(), nodes);
    }

    @Override
    public void stopDBServicesOnServer(String server) {
        // This is a list, so stopping a node twice records it twice; the next snapshot marks its
        // service false either way.
        m_stopped.add(server);
    }
}
