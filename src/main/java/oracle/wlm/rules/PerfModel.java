/*
 * Turns one step's per-class, per-slice load into baseline PSM values. It projects other
 * allocations by scaling waits, then converts each class's rate-weighted change in response time
 * back into PSM. project groups loads by slice, derives server, CPU and consumer-group factors for
 * each slice and accumulates the change per class. rcvrValue and netValue then score a projection
 * against the baseline.
 */
package oracle.wlm.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.wlm.rulefacts.PerfObj;
import oracle.wlm.rulefacts.PolicyInfo;

/**
 * What the rules know of the performance at one time step, and the projection of another
 * allocation of servers, CPUs and consumer groups onto it.
 * <p>
 * A class's PSM is (objective - 1000 x response time) / objective, the objective in ms and the
 * response time in s, as dbruntime computes it. A projection changes only the waits of each class
 * in each slice (database of a pool) it runs in; its service times stay:
 * <ul>
 * <li>n to n' servers in the pool scale every wait by n / n';</li>
 * <li>c to c' CPUs per instance of the slice scale the CPU wait by c / c';</li>
 * <li>consumer groups share the CPU wait inversely to their weight 2^(max - cg): a class's CPU wait
 * scales by (H' / H) (w / w'), H the CPU-demand weighted harmonic mean of the weights in the
 * slice. An unmapped class has weight 1.</li>
 * </ul>
 * The class's response time changes by the request-rate weighted mean of its slices' changes.
 */
final class PerfModel {

    static final String CPU = "cpu";

    /** One class's load in one slice: request rate, response time, CPU use and waits. */
    static final class SliceLoad {
        final String m_pc;
        final String m_sp;
        final String m_sliceId;
        final double m_rate;
        final Map<String, Double> m_waits = new HashMap<String, Double>();
        /**
         * Filled after construction; it weights the class's CPU demand in harmonicWeight, so a
         * value of 0 leaves the class out of the consumer-group mean.
         */
        double m_cpuUsage = 0;

        SliceLoad(String pc, String sp, String slice, double rate) {
            m_pc = pc;
            m_sp = sp;
            m_sliceId = sp + ":" + slice;
            m_rate = rate;
        }
    }

    final PolicyInfo m_policy;
    final Map<String, Double> m_psm;
    final Map<String, Integer> m_cg;
    final Map<String, Integer> m_poolSize;
    final Map<String, Integer> m_sliceCpus;
    final List<SliceLoad> m_loads;
    private final int m_cgMax;

    /**
     * @param respTimes class to its average response time (s) over all pools
     */
    PerfModel(PolicyInfo policy, Map<String, Double> respTimes, Map<String, Integer> cg,
              Map<String, Integer> poolSize, Map<String, Integer> sliceCpus, List<SliceLoad> loads,
              int cgMax) {
        m_policy = policy;
        m_cg = cg;
        m_poolSize = poolSize;
        m_sliceCpus = sliceCpus;
        m_loads = loads;
        m_cgMax = cgMax;
        m_psm = new LinkedHashMap<String, Double>();
        for (String pc : policy.getPCNames()) {
            Double resp = respTimes.get(pc);
            // A baseline is a change from PSM 1: an objective of 500 ms and a 0.2 s response time
            // give 1 - 1000 x 0.2 / 500 = 0.6; a class without a response time, or without an
            // objective to meet, gets NaN.
            m_psm.put(pc, resp == null ? Double.NaN : psmChange(pc, resp, 1));
        }
    }

    /**
     * The PSM the policy's classes would have under the given pool sizes, CPUs per slice
     * ("pool:slice") and consumer groups; what a map leaves out stays as it is.
     */
    Map<String, Double> project(Map<String, Integer> poolSize, Map<String, Integer> sliceCpus,
                                Map<String, Integer> cg) {
        Map<String, List<SliceLoad>> bySlice = new LinkedHashMap<String, List<SliceLoad>>();
        for (SliceLoad l : m_loads) {
            // The LinkedHashMap keeps slices in first-seen order; all loads of a slice share its
            // pool and slice id, so the first load stands for them all.
            bySlice.computeIfAbsent(l.m_sliceId, k -> new ArrayList<SliceLoad>()).add(l);
        }
        // class -> {rate, rate-weighted change of response time}
        Map<String, double[]> change = new HashMap<String, double[]>();
        for (List<SliceLoad> slice : bySlice.values()) {
            SliceLoad first = slice.get(0);
            // ratio returns current over projected, so growing a pool from 2 to 4 servers gives
            // 0.5; an entry missing from either map gives 1.
            double srv = ratio(m_poolSize.get(first.m_sp), poolSize.get(first.m_sp));
            double cpu = ratio(m_sliceCpus.get(first.m_sliceId), sliceCpus.get(first.m_sliceId));
            double h = harmonicWeight(slice, Collections.<String, Integer>emptyMap());
            double hNew = harmonicWeight(slice, cg);
            for (SliceLoad l : slice) {
                // With cgMax 3, classes A (group 3, weight 1) and B (group 2, weight 2) of equal
                // CPU demand have H 1.33; moving A to group 2 gives H' 2, so A's share is 2 / 1.33
                // x 1 / 2 = 0.75 and B's is 1.5.
                double share = hNew / h * weight(l.m_pc, Collections.<String, Integer>emptyMap()) / weight(l.m_pc, cg);
                double d = 0;
                for (Map.Entry<String, Double> w : l.m_waits.entrySet()) {
                    double f = w.getKey().equals(CPU) ? srv * cpu * share : srv;
                    // Non-CPU waits get only the server factor; d is the class's change in
                    // response time in seconds, e.g. a 0.1 s CPU wait with factor 0.5 adds -0.05.
                    d += w.getValue() * (f - 1);
                }
                double[] c = change.computeIfAbsent(l.m_pc, k -> new double[2]);
                c[0] += l.m_rate;
                c[1] += l.m_rate * d;
            }
        }
        Map<String, Double> psm = new LinkedHashMap<String, Double>();
        for (Map.Entry<String, Double> e : m_psm.entrySet()) {
            double[] c = change.get(e.getKey());
            // Classes with no load keep their baseline; with a 500 ms objective, PSM 0.6 and a
            // mean change of -0.05 s, the result is 0.6 + 1000 x 0.05 / 500 = 0.8. If all of a
            // class's rates are 0, the mean is 0/0 and the PSM becomes NaN.
            psm.put(e.getKey(), c == null ? e.getValue() : psmChange(e.getKey(), c[1] / c[0], e.getValue()));
        }
        return psm;
    }

    /**
     * The projected PSM gain of the target class (0 without one).
     */
    static double rcvrValue(String tpc, Map<String, Double> before, Map<String, Double> after) {
        // When there is a target, both maps must hold it, because the values are unboxed.
        return tpc == null ? 0 : after.get(tpc) - before.get(tpc);
    }

    /**
     * The rank-weighted mean gain over the measured classes, counting only shortfalls: a PSM
     * above 0 counts as 0.
     */
    double netValue(Map<String, Double> before, Map<String, Double> after) {
        double sum = 0;
        double weights = 0;
        for (Map.Entry<String, Integer> rank : m_policy.getPcRankMap().entrySet()) {
            Double b = before.get(rank.getKey());
            if (b != null && !b.isNaN()) {
                // Rank 2 with before -0.4 and after 0.1 adds 2 x (0 - (-0.4)) = 0.8 and weight 2,
                // a mean of 0.4; after must hold every class that before measures.
                sum += rank.getValue() * (Math.min(after.get(rank.getKey()), 0) - Math.min(b, 0));
                weights += rank.getValue();
            }
        }
        return weights == 0 ? 0 : sum / weights;
    }

    /**
     * The PSM of a class whose response time changes by deltaResp (s) from the one giving psm;
     * NaN without an objective to meet.
     */
    private double psmChange(String pc, double deltaResp, double psm) {
        PerfObj obj = m_policy.getPerfObjectives().get(pc);
        if (obj == null || obj.getPoType().getMeasureOnly()) {
            return Double.NaN;
        }
        return psm - 1000 * deltaResp / obj.getValue();
    }

    private static double ratio(Integer now, Integer then) {
        if (now == null || then == null) {
            return 1;
        }
        // A projected count of 0 or less gives infinity, which makes any nonzero wait it scales
        // infinite.
        return then > 0 ? (double) now / then : Double.POSITIVE_INFINITY;
    }

    private double weight(String pc, Map<String, Integer> cg) {
        // An entry in cg, even a null one, overrides the current group, and null means unmapped;
        // with cgMax 3, group 1 weighs 2^2 = 4.
        Integer g = cg.containsKey(pc) ? cg.get(pc) : m_cg.get(pc);
        return g == null ? 1 : Math.pow(2, m_cgMax - g);
    }

    private double harmonicWeight(List<SliceLoad> slice, Map<String, Integer> cg) {
        double demand = 0;
        double weighted = 0;
        for (SliceLoad l : slice) {
            demand += l.m_rate * l.m_cpuUsage;
            weighted += l.m_rate * l.m_cpuUsage / weight(l.m_pc, cg);
        }
        // Without CPU demand in the slice both means are 1, so the share reduces to w / w'.
        return weighted > 0 ? demand / weighted : 1;
    }
}
