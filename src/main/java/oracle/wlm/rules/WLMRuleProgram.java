/*
 * runRecommend, runStatus and runWhatIf each take a snapshot of working memory and answer the fact
 * left incomplete for them. Recommendation first retracts stale facts, then fills the step's pool
 * status, derives automatic service actions by comparing that status with the previous step's, and
 * last ranks the candidate recommendations. Recommendations and what-if requests both build a
 * PerfModel from the facts of a single step and project each change through it separately. The
 * helpers all, at and last keep working-memory order, so the newest fact of a kind is taken to be
 * the last one in that order.
 */
package oracle.wlm.rules;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.framework.WLMUncheckedIncorrectStateException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.rules.rl.RuleSession;
import oracle.rules.rl.exceptions.RLException;
import oracle.wlm.rulefacts.Analysis;
import oracle.wlm.rulefacts.CgRange;
import oracle.wlm.rulefacts.DbInstData;
import oracle.wlm.rulefacts.DbRuntimeData;
import oracle.wlm.rulefacts.DbrDBInfo;
import oracle.wlm.rulefacts.Jts;
import oracle.wlm.rulefacts.KnobChgCommon;
import oracle.wlm.rulefacts.MemoryMetrics;
import oracle.wlm.rulefacts.Msg;
import oracle.wlm.rulefacts.MsgPart;
import oracle.wlm.rulefacts.NodeMemoryMetrics;
import oracle.wlm.rulefacts.PcRtEst;
import oracle.wlm.rulefacts.PcToCgMapping;
import oracle.wlm.rulefacts.PerfInfo;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.rulefacts.ProposalCommon;
import oracle.wlm.rulefacts.RawPcResStats;
import oracle.wlm.rulefacts.RawPcSysStats;
import oracle.wlm.rulefacts.Risk;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.ServerPoolViolation;
import oracle.wlm.rulefacts.ServerRisk;
import oracle.wlm.rulefacts.SliceManager;
import oracle.wlm.rulefacts.SliceManagerFactory;
import oracle.wlm.rulefacts.SpResource;
import oracle.wlm.rulefacts.Targets;
import oracle.wlm.rulefacts.Time;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.rulefacts.WhatIfObj;
import oracle.wlm.rulefacts.WhatIfOutAnalysis;

/**
 * The workload manager's rule program, bound to the rule session by wlm.rules and built anew at
 * each reset. Its functions read the facts of a time step from working memory and fill the
 * Analysis, ServerPoolStatus or WhatIfObj asserted for them.
 * <p>
 * The target class is the one of highest rank, then lowest PSM, among those missing their
 * objective; its bottleneck is the resource with the largest rate-weighted wait. The candidate
 * actions (a consumer group one step up for the target class; a server from any pool above its
 * minimum into a pool of the target class below its maximum; a CPU from another database of the
 * pool into one of the target class's) are projected with PerfModel and kept when both the
 * target's gain and the net gain are positive, best net gain first (then best target gain, then
 * in that order, donor pools least important first).
 */
public class WLMRuleProgram {

    /** The steps whose facts stay in working memory, as many as the what-if index keeps. */
    static final int s_KeptSteps = 20;
    /** A server is at risk below this share of free memory or above this share of swap in use. */
    static final double s_MinFreeMem = 0.10;
    /**
     * For example, with 16 GB of swap, more than 4 GB in use marks the server RED even when free
     * memory is ample; either test alone is enough.
     */
    static final double s_MaxSwapInUse = 0.25;

    private static final WLMLogger s_logger = WLMLogger.getWLMLogger("oracle.wlm.rules");

    /**
     * This is read once, when the program is built, so a new trace setting in the mailbox takes
     * effect only when the session is built or reset again.
     */
    private final boolean m_trace;

    public WLMRuleProgram() {
        m_trace = RulesMailBox.get().isTrace();
    }

    /**
     * Expects one pending Analysis and, for the same step, one pending ServerPoolStatus. The order
     * matters: the status must be filled before the automatic actions read its risks, and the
     * Analysis is marked complete only after all its parts are set.
     */
    public void runRecommend(RuleSession s) throws RLException {
        // This is a copy of working memory taken at the moment of the call. Later retractions do
        // not change it, which is why forget returns the list that survives.
        List<Object> facts = facts(s);
        Analysis a = null;
        for (Object f : facts) {
            // The exact-class test excludes subclasses of Analysis. If several incomplete ones
            // exist, the last one in fact order is used.
            if (f.getClass() == Analysis.class && !((Analysis) f).getComplete()) {
                a = (Analysis) f;
            }
        }
        int t = a.getTime();
        // Forgetting runs first so that every later lookup sees only the kept steps and the newest
        // topology and policy.
        facts = forget(s, facts, t);
        TopologySnapshot topo = last(facts, TopologySnapshot.class);
        ServerPoolStatus sps = null;
        ServerPoolStatus prev = null;
        // prev is the completed status of the step before. It is null on the first step or after a
        // gap, and then no server counts as having been RED.
        for (ServerPoolStatus st : all(facts, ServerPoolStatus.class)) {
            if (st.getTime() == t && !st.getComplete()) {
                sps = st;
            } else if (st.getTime() == t - 1 && st.getComplete()) {
                prev = st;
            }
        }
        // The policy comes from the Analysis, not from the newest PolicyInfo fact.
        fillStatus(s, facts, sps, topo, a.getPolicyInfo());
        automaticActions(a, sps, prev, topo);
        recommend(a, facts, topo, t);
        a.setComplete(true);
    }

    /**
     * Fills every pending status with the newest topology and policy. Unlike runRecommend, it
     * retracts no old steps.
     */
    public void runStatus(RuleSession s) throws RLException {
        List<Object> facts = facts(s);
        for (ServerPoolStatus sps : all(facts, ServerPoolStatus.class)) {
            if (!sps.getComplete()) {
                fillStatus(s, facts, sps, last(facts, TopologySnapshot.class), last(facts, PolicyInfo.class));
            }
        }
    }

    public void runWhatIf(RuleSession s) throws RLException {
        List<Object> facts = facts(s);
        for (WhatIfObj w : all(facts, WhatIfObj.class)) {
            if (!w.getOutWhatIf().getComplete()) {
                // The request is retracted before it is answered; the object stays in the local
                // snapshot and is still filled in there.
                s.callFunctionWithArgument("retract", w);
                whatIf(facts, w, last(facts, TopologySnapshot.class));
            }
        }
    }

    /**
     * Drops the facts of steps older than the kept ones, and all but the newest topology and
     * policy.
     */
    private List<Object> forget(RuleSession s, List<Object> facts, int t) throws RLException {
        Object topo = last(facts, TopologySnapshot.class);
        Object policy = last(facts, PolicyInfo.class);
        List<Object> kept = new ArrayList<Object>();
        for (Object f : facts) {
            // For example, at t = 25 every timed fact of step 5 or earlier goes, so steps 6 to 25
            // remain, which is 20 steps. Facts that are not Jts are kept unless they are an older
            // topology or policy.
            if ((f instanceof Jts && ((Jts) f).getTime() <= t - s_KeptSteps)
                    || (f instanceof TopologySnapshot && f != topo) || (f instanceof PolicyInfo && f != policy)) {
                s.callFunctionWithArgument("retract", f);
            } else {
                kept.add(f);
            }
        }
        return kept;
    }

    /**
     * Each pool of the topology with whether the policy manages it, its violations (size outside
     * the policy's bounds, problems of its databases) and the memory risk of its servers; the
     * memory sample is used up.
     */
    private void fillStatus(RuleSession s, List<Object> facts, ServerPoolStatus sps, TopologySnapshot topo,
                            PolicyInfo policy) throws RLException {
        // This takes the newest DbRuntimeData whatever its step, while recommend takes only the
        // one of the current step.
        DbRuntimeData dbr = last(facts, DbRuntimeData.class);
        Map<String, NodeMemoryMetrics> memory = new HashMap<String, NodeMemoryMetrics>();
        for (MemoryMetrics mm : all(facts, MemoryMetrics.class)) {
            for (NodeMemoryMetrics nm : mm.getNodeMetrics()) {
                // If two samples cover the same server, the later one in fact order wins.
                memory.put(nm.getServerName(), nm);
            }
            s.callFunctionWithArgument("retract", mm);
        }
        Set<ServerPoolFound> pools = new HashSet<ServerPoolFound>();
        // Without a topology no pools are reported, but the status is still marked complete.
        for (ServerPoolFound spf : topo == null ? Collections.<ServerPoolFound>emptySet() : topo.getServerPoolInfo()) {
            String sp = spf.getSpName();
            // A fresh ServerPoolFound receives the violations and risks, so the topology's own
            // entries are not added to.
            ServerPoolFound st = new ServerPoolFound(sp, spf.getSpType(), spf.getMaxSize(), spf.getMinSize(),
                    spf.getCurrSize(), spf.getImportance(), spf.getServices(), spf.getNewConnectionsKnobSensor(),
                    spf.getStopWorkKnobSensor());
            st.setManaged(policy != null && policy.getDbSpNames().contains(sp));
            if (st.isManaged()) {
                // The policy is expected to hold values for every pool it lists as managed.
                WLMServerPoolNew d = policy.getServerPoolValues().get(sp);
                if (spf.getCurrSize() < d.getSPMinSize()) {
                    st.addViolation(new ServerPoolViolation(msg("SP_BelowMin", sp, spf.getCurrSize(), d.getSPMinSize()),
                            msg("Add_Servers", sp)));
                }
                // A maximum of -1 means the pool has no upper bound, so it never gets an
                // above-maximum violation.
                if (d.getSPMaxSize() != -1 && spf.getCurrSize() > d.getSPMaxSize()) {
                    st.addViolation(new ServerPoolViolation(msg("SP_AboveMax", sp, spf.getCurrSize(), d.getSPMaxSize()),
                            msg("Remove_Servers", sp)));
                }
            }
            // A problem is reported in each pool where the database has an instance, so a database
            // spanning two pools appears in both.
            for (DbrDBInfo db : dbr == null ? Collections.<DbrDBInfo>emptySet() : dbr.getDbInfos()) {
                if (db.getProblem() != null && inPool(db, sp)) {
                    st.addViolation(new ServerPoolViolation(db.getProblem().getCause(), db.getProblem().getAction()));
                }
            }
            // Sorting by name keeps the server risks in a stable order from one step to the next.
            for (String server : new TreeSet<String>(topo.getNodeNamesForSP(sp))) {
                NodeMemoryMetrics nm = memory.get(server);
                if (nm != null) {
                    // For example, 6 GB free out of 64 GB physical is below 6.4 GB, so the server
                    // is RED.
                    Risk r = nm.getFreeMem() < s_MinFreeMem * nm.getPhysMem()
                            || nm.getSwapInUse() > s_MaxSwapInUse * nm.getSwapTotal() ? Risk.RED : Risk.GREEN;
                    st.addServerRisk(new ServerRisk(server, sp, r));
                    if (r == Risk.RED) {
                        // The pool risk is only ever raised here; one RED server makes the whole
                        // pool RED.
                        st.setRisk(Risk.RED);
                    }
                }
            }
            st.setComplete(true);
            pools.add(st);
        }
        sps.setSystemPools(pools);
        sps.setComplete(true);
    }

    /**
     * A server at risk that runs services stops them; one no longer at risk starts them again.
     */
    private void automaticActions(Analysis a, ServerPoolStatus sps, ServerPoolStatus prev, TopologySnapshot topo) {
        // Collects the servers that were RED in the previous step; only these can get a start
        // proposal.
        Set<String> wasRed = new HashSet<String>();
        for (ServerPoolFound spf : prev == null ? Collections.<ServerPoolFound>emptySet() : prev.getSystemPools()) {
            for (ServerRisk sr : spf.getServerRisks()) {
                if (sr.getRisk() == Risk.RED) {
                    wasRed.add(sr.getServerName());
                }
            }
        }
        for (ServerPoolFound spf : sps.getSystemPools()) {
            for (ServerRisk sr : spf.getServerRisks()) {
                if (sr.getRisk() == Risk.RED) {
                    // The sensor maps each server to its services and whether each one is running.
                    Map<String, Boolean> running = spf.getNewConnectionsKnobSensor().getSvcSvrMap().get(sr.getServerName());
                    // A stop is proposed only while at least one service still runs, so a server
                    // that stays RED after its services stopped gets no repeated proposal.
                    if (running != null && running.containsValue(Boolean.TRUE)) {
                        a.getAutomaticPropSet().add(new ServicesProposal(sr.getServerName(), true));
                    }
                } else if (wasRed.contains(sr.getServerName())) {
                    a.getAutomaticPropSet().add(new ServicesProposal(sr.getServerName(), false));
                }
            }
        }
    }

    private void recommend(Analysis a, List<Object> facts, TopologySnapshot topo, int t) {
        PolicyInfo policy = a.getPolicyInfo();
        // Only the database data of this exact step counts; older data makes the step look as if
        // it were still collecting.
        DbRuntimeData dbr = at(facts, DbRuntimeData.class, t).stream().findFirst().orElse(null);
        Map<String, Integer> physCpus = new HashMap<String, Integer>();
        // physCpus is empty here and is filled by model as a side effect.
        PerfModel m = model(facts, t, policy, topo, dbr, physCpus);
        // The performance info, the topology version and the plan are set even when the result
        // will be CollectingData.
        a.setPi(perfInfo(m.m_psm, policy));
        a.setTopologyVersion(topo.getVersionNumber());
        a.setResourcePlan(plan(m));
        Targets tgt = new Targets();
        a.setTgt(tgt);
        Msg msg = new Msg();
        a.setSystemMsg(msg);
        a.setSysMsgDone(true);
        // Data is judged missing when there is no runtime data for the step, its topology version
        // is -1, it lists no databases, or every class's PSM is NaN.
        if (dbr == null || dbr.getTopologyVersion() == -1 || dbr.getDbInfos().isEmpty()
                || !m.m_psm.values().stream().anyMatch(p -> !p.isNaN())) {
            msg.addMsgPart("CollectingData");
            return;
        }
        String tpc = null;
        for (Map.Entry<String, Double> e : m.m_psm.entrySet()) {
            // Negative PSM means a missed objective, and NaN never qualifies. For example, A of
            // rank 2 at -0.1, B of rank 2 at -0.3 and C of rank 3 at -0.05 give C; without C, B
            // wins on the lower PSM.
            if (e.getValue() < 0 && (tpc == null || rank(policy, e.getKey()) > rank(policy, tpc)
                    || (rank(policy, e.getKey()) == rank(policy, tpc) && e.getValue() < m.m_psm.get(tpc)))) {
                tpc = e.getKey();
            }
        }
        if (tpc == null) {
            msg.addMsgPart("GoalsMet");
            return;
        }
        String res = bottleneck(facts, t, tpc);
        Targets prevTgt = null;
        // The previous step's completed plain Analysis supplies the earlier target; a step with
        // none restarts both since times.
        for (Analysis p : at(facts, Analysis.class, t - 1)) {
            if (p.getClass() == Analysis.class && p.getComplete()) {
                prevTgt = p.getTgt();
            }
        }
        boolean sameTpc = prevTgt != null && prevTgt.getTPC() != null && prevTgt.getTPC().getPcName().equals(tpc);
        Calendar tpcSince = sameTpc ? prevTgt.getTPC().getSince() : a.getTimeStamp();
        // The resource keeps its earlier since time only when the target class and the resource
        // both match the previous step.
        Calendar resSince = sameTpc && prevTgt.getTargetRes().getResourceName().equals(res)
                ? prevTgt.getTargetRes().getSince() : a.getTimeStamp();
        tgt.setTPC(new Targets.TargetPC(tpc, tpcSince));
        tgt.setTargetRes(new Targets.TargetRes(res, resSince));
        msg.getMsgParts().add(msg("Tgt_PC", tpc, policy.getPerfObjectives().get(tpc).getPoRank().getRank(), res));

        List<ProposalCommon> props = candidates(m, tpc, topo, policy, last(facts, CgRange.class),
                last(facts, SliceManagerFactory.class), physCpus);
        // Net gain descending, then target gain descending. The sort is stable, so exact ties keep
        // the order of candidates: consumer group, then server moves, then CPU moves.
        props.sort(Comparator.comparingDouble((ProposalCommon p) -> -p.getBestPropConf().getP().getNetValue())
                .thenComparingDouble(p -> -p.getBestPropConf().getP().getRcvrValue()));
        a.getRcmdActions().addAll(props);
        if (props.isEmpty()) {
            msg.getMsgParts().add(msg("NoAction", tpc));
        }
    }

    private List<ProposalCommon> candidates(PerfModel m, String tpc, TopologySnapshot topo, PolicyInfo policy,
                                            CgRange cgRange, SliceManagerFactory smf, Map<String, Integer> physCpus) {
        Map<String, Integer> none = Collections.emptyMap();
        List<ProposalCommon> props = new ArrayList<ProposalCommon>();
        // An unmapped class weighs as much as one in the last group.
        int cg = m.m_cg.getOrDefault(tpc, cgRange.getMax());
        // For example, with the class in group 3 and a minimum of 1, group 2 is tried. A class
        // already at the minimum gets no group candidate.
        if (cg > cgRange.getMin()) {
            double[] v = evaluate(m, tpc, none, none, Collections.singletonMap(tpc, cg - 1), "consumer group " + (cg - 1));
            if (v != null) {
                props.add(new CgChangeProposal(tpc, cg, cg - 1, v[0], v[1]));
            }
        }
        Set<String> tpcPools = new TreeSet<String>();
        Set<String> tpcSlices = new TreeSet<String>();
        // Only pools and slices where the target class has measured load are considered as
        // receivers.
        for (PerfModel.SliceLoad l : m.m_loads) {
            if (l.m_pc.equals(tpc)) {
                tpcPools.add(l.m_sp);
                tpcSlices.add(l.m_sliceId);
            }
        }
        for (String to : tpcPools) {
            ServerPoolFound r = topo.getSPFoundForSPName(to);
            WLMServerPoolNew rd = policy.getServerPoolValues().get(to);
            // A receiver is skipped when it is missing from the topology or the policy, or when it
            // is already at its maximum, where -1 means no maximum.
            if (r == null || rd == null || (rd.getSPMaxSize() != -1 && r.getCurrSize() >= rd.getSPMaxSize())) {
                continue;
            }
            List<ServerPoolFound> donors = new ArrayList<ServerPoolFound>(topo.getServerPoolInfo());
            donors.sort(Comparator.comparingInt(ServerPoolFound::getImportance).thenComparing(ServerPoolFound::getSpName));
            for (ServerPoolFound d : donors) {
                String from = d.getSpName();
                WLMServerPoolNew dd = policy.getServerPoolValues().get(from);
                TreeSet<String> nodes = new TreeSet<String>(topo.getNodeNamesForSP(from));
                if (from.equals(to) || nodes.isEmpty()
                        || d.getCurrSize() <= (dd == null ? d.getMinSize() : dd.getSPMinSize())) {
                    continue;
                }
                Map<String, Integer> sizes = new HashMap<String, Integer>();
                // For example, moving from a pool of 5 into one of 3 projects sizes 4 and 4; every
                // other pool keeps its current size.
                sizes.put(to, r.getCurrSize() + 1);
                sizes.put(from, d.getCurrSize() - 1);
                double[] v = evaluate(m, tpc, sizes, none, none, nodes.first() + " " + from + "->" + to);
                if (v != null) {
                    // The server that moves is the first node of the donor by name.
                    props.add(new ServerMoveProposal(nodes.first(), from, to, v[0], v[1]));
                }
            }
        }
        for (String to : tpcSlices) {
            // Slice ids are "pool:slice", so the pool is everything before the first colon.
            String sp = to.substring(0, to.indexOf(':'));
            Integer cTo = m.m_sliceCpus.get(to);
            SliceManager sm = smf == null ? null : smf.getSliceManager(to);
            // The receiver may not go past the physical CPUs of its slice. For example, 4
            // configured out of 4 physical is skipped. model fills physCpus and sliceCpus
            // together, so the lookup has an entry whenever cTo does.
            if (cTo == null || sm == null || cTo + 1 > physCpus.get(to)) {
                continue;
            }
            Map<String, Integer> poolCpus = new HashMap<String, Integer>();
            for (Map.Entry<String, Integer> e : m.m_sliceCpus.entrySet()) {
                if (e.getKey().startsWith(sp + ":")) {
                    poolCpus.put(e.getKey(), e.getValue());
                }
            }
            for (Map.Entry<String, Integer> from : poolCpus.entrySet()) {
                // A donor needs at least 2 CPUs so that it keeps at least one after giving one
                // away.
                if (from.getKey().equals(to) || from.getValue() < 2) {
                    continue;
                }
                String fromSlice = from.getKey().substring(sp.length() + 1);
                String toSlice = to.substring(sp.length() + 1);
                // The slice manager gets the bare slice names and the pool's full CPU split. When
                // it returns no knob, the move is not evaluated.
                KnobChgCommon knob = sm.getSliceCpuKnobImpl(1, fromSlice, toSlice, poolCpus);
                Map<String, Integer> cpus = new HashMap<String, Integer>();
                cpus.put(to, cTo + 1);
                cpus.put(from.getKey(), from.getValue() - 1);
                double[] v = knob == null ? null : evaluate(m, tpc, none, cpus, none, "1 CPU " + from.getKey() + "->" + to);
                if (v != null) {
                    props.add(new SliceCpuProposal(knob, 1, sp, fromSlice, toSlice, v[0], v[1]));
                }
            }
        }
        return props;
    }

    /**
     * The target's gain and the net gain of a change, or null unless both are positive.
     */
    private double[] evaluate(PerfModel m, String tpc, Map<String, Integer> sizes, Map<String, Integer> cpus,
                              Map<String, Integer> cgs, String what) {
        // Projects the change on top of the current state; gains are measured from the current PSM
        // to the projected one.
        Map<String, Double> after = m.project(sizes, cpus, cgs);
        double rcvr = PerfModel.rcvrValue(tpc, m.m_psm, after);
        double net = m.netValue(m.m_psm, after);
        if (m_trace) {
            s_logger.log(WLMLogger.WLMLogLevel.INFO, "Candidate " + what + " for " + tpc + ": PSM " + after
                    + ", receiver " + rcvr + ", net " + net);
        }
        return rcvr > 0 && net > 0 ? new double[] {rcvr, net} : null;
    }

    /**
     * The projection of the requested allocation at the step of the recommendation it names, and
     * the actions that reach it: the consumer-group changes, and server moves from the pools the
     * request shrinks, then from pools outside the policy above their minimum, least important
     * first. A step whose facts are gone is expired (Wlmf-3014).
     */
    private void whatIf(List<Object> facts, WhatIfObj w, TopologySnapshot topo) {
        // Answers a what-if request against the facts of the step the request names, not against
        // the newest step.
        WhatIfOutAnalysis out = w.getOutWhatIf();
        int t = out.getTime();
        if (at(facts, Time.class, t).isEmpty()) {
            throw new WLMUncheckedIncorrectStateException("Wlmf-3014");
        }
        PolicyInfo policy = out.getPolicyInfo();
        WhatIfRequest req = (WhatIfRequest) w.getModWhatIf();
        PerfModel m = model(facts, t, policy, topo, at(facts, DbRuntimeData.class, t).stream().findFirst().orElse(null),
                new HashMap<String, Integer>());
        Map<String, Integer> none = Collections.emptyMap();
        // Unlike recommend, the performance info here is the projected outcome of the whole
        // request, with CPUs unchanged.
        out.setPi(perfInfo(m.project(req.getPoolSizes(), none, req.getPcCgs()), policy));
        out.setTopologyVersion(topo.getVersionNumber());
        out.setResourcePlan(plan(m));
        String tpc = null;
        // The target class is taken from the Analysis of that step; if there is none, tpc stays
        // null and is passed on as null.
        for (Analysis a : at(facts, Analysis.class, t)) {
            if (a.getClass() == Analysis.class && a.getTgt() != null && a.getTgt().getTPC() != null) {
                tpc = a.getTgt().getTPC().getPcName();
            }
        }
        int cgMax = last(facts, CgRange.class).getMax();
        for (Map.Entry<String, Integer> e : req.getPcCgs().entrySet()) {
            // Only classes whose requested group differs from their current one produce an action.
            // Each change is projected alone, not together with the others.
            if (!e.getValue().equals(m.m_cg.get(e.getKey()))) {
                Map<String, Double> after = m.project(none, none, Collections.singletonMap(e.getKey(), e.getValue()));
                out.getRcmdActions().add(new CgChangeProposal(e.getKey(), m.m_cg.getOrDefault(e.getKey(), cgMax), e.getValue(),
                        PerfModel.rcvrValue(tpc, m.m_psm, after), m.netValue(m.m_psm, after)));
            }
        }
        List<ServerPoolFound> pools = new ArrayList<ServerPoolFound>(topo.getServerPoolInfo());
        // Pools named in the request sort first, because false orders before true; then least
        // important, then by name.
        pools.sort(Comparator.comparing((ServerPoolFound p) -> !req.getPoolSizes().containsKey(p.getSpName()))
                .thenComparingInt(ServerPoolFound::getImportance).thenComparing(ServerPoolFound::getSpName));
        List<String[]> donors = new ArrayList<String[]>();
        for (ServerPoolFound p : pools) {
            Integer size = req.getPoolSizes().get(p.getSpName());
            // Requested pools give up current minus requested servers, and a negative result gives
            // none. Unrequested managed pools give none, and unmanaged pools give what they hold
            // above their minimum. For example, a pool of 4 requested at 2 donates its first two
            // nodes by name.
            int spare = size != null ? p.getCurrSize() - size
                    : policy.getDbSpNames().contains(p.getSpName()) ? 0 : p.getCurrSize() - p.getMinSize();
            Iterator<String> nodes = new TreeSet<String>(topo.getNodeNamesForSP(p.getSpName())).iterator();
            for (int i = 0; i < spare && nodes.hasNext(); i++) {
                donors.add(new String[] {nodes.next(), p.getSpName()});
            }
        }
        // One donor list is shared by all receivers, so earlier pools in the sort order take
        // donors first; when donors run out, fewer moves are proposed.
        Iterator<String[]> donor = donors.iterator();
        for (ServerPoolFound p : pools) {
            Integer size = req.getPoolSizes().get(p.getSpName());
            // A pool requested at its current size or smaller receives nothing.
            for (int i = p.getCurrSize(); size != null && i < size && donor.hasNext(); i++) {
                String[] d = donor.next();
                Map<String, Integer> sizes = new HashMap<String, Integer>();
                // Each move is projected alone from the current sizes, so the values of a second
                // move into the same pool do not include the first.
                sizes.put(p.getSpName(), p.getCurrSize() + 1);
                sizes.put(d[1], topo.getSPFoundForSPName(d[1]).getCurrSize() - 1);
                Map<String, Double> after = m.project(sizes, none, none);
                out.getRcmdActions().add(new ServerMoveProposal(d[0], d[1], p.getSpName(),
                        PerfModel.rcvrValue(tpc, m.m_psm, after), m.netValue(m.m_psm, after)));
            }
        }
        out.setComplete(true);
    }

    /**
     * The model of step t: response times, consumer groups, pool sizes, CPUs per instance of each
     * slice ("pool:slice"; their physical CPUs go to physCpus) and each class's load per slice.
     */
    private PerfModel model(List<Object> facts, int t, PolicyInfo policy, TopologySnapshot topo, DbRuntimeData dbr,
                            Map<String, Integer> physCpus) {
        // For classes that appear more than once at the step, the last fact wins in each map.
        Map<String, Double> resp = new HashMap<String, Double>();
        for (PcRtEst e : at(facts, PcRtEst.class, t)) {
            resp.put(e.getPcName(), e.getAvgResp());
        }
        Map<String, Integer> cg = new HashMap<String, Integer>();
        for (PcToCgMapping e : at(facts, PcToCgMapping.class, t)) {
            cg.put(e.getPcName(), e.getCg());
        }
        Map<String, Integer> poolSize = new HashMap<String, Integer>();
        for (ServerPoolFound spf : topo.getServerPoolInfo()) {
            poolSize.put(spf.getSpName(), spf.getCurrSize());
        }
        Map<String, Integer> sliceCpus = new HashMap<String, Integer>();
        for (DbrDBInfo db : dbr == null ? Collections.<DbrDBInfo>emptySet() : dbr.getDbInfos()) {
            for (DbInstData inst : db.getInstances()) {
                String id = inst.getSpName() + ":" + inst.getSliceName();
                if (inst.isMeasured() && inst.getConfigCpus() > 0 && inst.getSpName() != null) {
                    // Each slice takes the smallest configured and physical CPU count among its
                    // measured instances. For example, instances with 4 and 6 CPUs give 4.
                    sliceCpus.merge(id, inst.getConfigCpus(), Math::min);
                    physCpus.merge(id, inst.getPhysicalCpus(), Math::min);
                }
            }
        }
        Map<String, PerfModel.SliceLoad> loads = new LinkedHashMap<String, PerfModel.SliceLoad>();
        for (RawPcSysStats st : at(facts, RawPcSysStats.class, t)) {
            // Only classes with successful requests and a known response time get a load, so idle
            // or unmeasured classes never become candidate receivers.
            if (st.getReqRateSucc() > 0 && !Double.isNaN(st.getRespTime())) {
                PerfModel.SliceLoad l = new PerfModel.SliceLoad(st.getPcName(), st.getSpName(), st.getSliceName(),
                        st.getReqRateSucc());
                loads.put(l.m_pc + "|" + l.m_sliceId, l);
            }
        }
        for (RawPcResStats st : at(facts, RawPcResStats.class, t)) {
            // Resource stats attach only to loads that exist. A CPU entry also sets the usage;
            // other resources only record their wait.
            PerfModel.SliceLoad l = loads.get(st.getPcName() + "|" + st.getSpName() + ":" + st.getSliceName());
            if (l != null && !Double.isNaN(st.getWait())) {
                l.m_waits.put(st.getRsrcName(), st.getWait());
                if (st.getRsrcName().equals(PerfModel.CPU)) {
                    l.m_cpuUsage = st.getUsage();
                }
            }
        }
        return new PerfModel(policy, resp, cg, poolSize, sliceCpus, new ArrayList<PerfModel.SliceLoad>(loads.values()),
                last(facts, CgRange.class).getMax());
    }

    /**
     * The resource of the pool type with the largest rate-weighted wait of the class.
     */
    private static String bottleneck(List<Object> facts, int t, String tpc) {
        Map<String, Double> rate = new HashMap<String, Double>();
        for (RawPcSysStats st : at(facts, RawPcSysStats.class, t)) {
            rate.put(st.getPcName() + "|" + st.getSpName() + ":" + st.getSliceName(), st.getReqRateSucc());
        }
        Map<String, Double> waits = new LinkedHashMap<String, Double>();
        for (SpResource r : all(facts, SpResource.class)) {
            // Seeding with the pool's resources at zero limits the result to known resources and
            // lets a resource with no waits still be chosen.
            waits.put(r.getResName(), 0.0);
        }
        for (RawPcResStats st : at(facts, RawPcResStats.class, t)) {
            Double r = rate.get(st.getPcName() + "|" + st.getSpName() + ":" + st.getSliceName());
            if (st.getPcName().equals(tpc) && waits.containsKey(st.getRsrcName()) && r != null && r > 0
                    && !Double.isNaN(st.getWait())) {
                // The weight is rate times wait, summed over the slices. For example, CPU with a
                // wait of 0.02 at 100 requests gives 2, I/O with 0.05 at 30 gives 1.5, so CPU
                // wins.
                waits.put(st.getRsrcName(), waits.get(st.getRsrcName()) + r * st.getWait());
            }
        }
        String res = null;
        for (Map.Entry<String, Double> e : waits.entrySet()) {
            // The comparison is strict, so on a tie the resource listed first wins.
            if (res == null || e.getValue() > waits.get(res)) {
                res = e.getKey();
            }
        }
        // The result is null only when there are no SpResource facts.
        return res;
    }

    private static PerfInfo perfInfo(Map<String, Double> psm, PolicyInfo policy) {
        PerfInfo pi = new PerfInfo();
        pi.setPoSMMap(psm);
        pi.setRankMap(policy.getPcRankMap());
        return pi;
    }

    private static Map<String, String> plan(PerfModel m) {
        Map<String, String> plan = new HashMap<String, String>();
        for (Map.Entry<String, Integer> e : m.m_cg.entrySet()) {
            // Group numbers are written as strings, one entry for each mapped class.
            plan.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return plan;
    }

    private static int rank(PolicyInfo policy, String pc) {
        Integer r = policy.getPcRankMap().get(pc);
        // An unranked class counts as rank 0 and so loses to any class with a positive rank.
        return r == null ? 0 : r;
    }

    private static boolean inPool(DbrDBInfo db, String sp) {
        for (DbInstData inst : db.getInstances()) {
            // One instance in the pool is enough.
            if (sp.equals(inst.getSpName())) {
                return true;
            }
        }
        return false;
    }

    private static MsgPart msg(String key, Object... params) {
        MsgPart mp = new MsgPart(key);
        for (Object p : params) {
            // Parameters go in call order, which fixes their {n} position in the message text.
            mp.addParam(p);
        }
        return mp;
    }

    private static List<Object> facts(RuleSession s) {
        List<Object> facts = new ArrayList<Object>();
        for (Iterator<?> it = s.getFactObjects(); it.hasNext();) {
            facts.add(it.next());
        }
        return facts;
    }

    private static <T> List<T> all(List<Object> facts, Class<T> c) {
        List<T> found = new ArrayList<T>();
        for (Object f : facts) {
            if (c.isInstance(f)) {
                // Subclasses match too, and working-memory order is kept.
                found.add(c.cast(f));
            }
        }
        return found;
    }

    private static <T extends Jts> List<T> at(List<Object> facts, Class<T> c, int t) {
        List<T> found = all(facts, c);
        // Keeps only the facts stamped with step t.
        found.removeIf(f -> f.getTime() != t);
        return found;
    }

    /** The newest of its kind, or null. */
    private static <T> T last(List<Object> facts, Class<T> c) {
        List<T> found = all(facts, c);
        // Newest means last in working-memory order; nothing here compares times.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
