/*
 * Checks how instance metrics for one class are merged and how PSM is derived. Per-instance times
 * go in as microseconds, the merged response time is weighted by arrival rate and reported in
 * seconds, and PSM compares it with an objective given in milliseconds.
 */
package oracle.cluster.wlm.dbruntime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import oracle.wlm.rulefacts.PerfObj;
import org.junit.Test;

public class PSMTest
{
    /** One instance's metrics of class "pc" in slice sp:db, times in microseconds. */
    private static WLMPartialMetrics instance(double rate, double respTime)
    {
        // The cpu usage is half the response time, so the merged usage is (2·5 + 3·10)/5 = 8 ms.
        SPSliceMetrics slice = new SPSliceMetrics("sp", "db", new RsrcMetrics("cpu", respTime / 2, 0),
                                                  new RsrcMetrics("io", 0, 0), new RsrcMetrics("gc", 0, 0));
        slice.setReqRateSuccess(rate);
        slice.setRespTime(respTime);
        slice.setActiveTime(respTime);
        return new WLMPartialMetrics(Arrays.asList(new PCMetrics("pc", slice)));
    }

    @Test
    public void psmComparesRateWeightedResponseTimeWithObjectiveInMilliseconds()
    {
        // 2/s at 10 ms and 3/s at 20 ms give 16 ms; a slice without arrivals does not count
        WLMPartialMetrics agg = new MetricsCollectionModule().aggregateIntermediateMetrics(Arrays.asList(
            instance(2, 10000), instance(3, 20000),
            WLMPartialMetrics.genMissingMetrics("sp", "db2", Collections.singletonMap("pc", true))));
        WLMInternalMetrics metrics = new WLMInternalMetrics("", new Date(), new Date(), agg);
        PCMetrics pc = metrics.getPCMetrics().get(0);
        // 0.016 is in seconds: (2·10 + 3·20)/5 = 16 ms.
        assertEquals(0.016, pc.getAllSpAvgValue(), 1e-12);
        assertEquals(0.008, pc.getAllSpMetrics().get(0).getRsrcMetrics().get(0).getUsage(), 1e-12);

        metrics.calculatePSMsForPCs(Collections.singletonMap("pc", new PerfObj("AvgResp", false, "High", 20)));
        // (20 − 16)/20 = 0.2, positive because the class is faster than its objective.
        assertEquals(0.2, pc.getPSM(), 1e-9);
        // With the PerfObj's boolean set to true, PSM is NaN instead.
        metrics.calculatePSMsForPCs(Collections.singletonMap("pc", new PerfObj("AvgResp", true, "High", 20)));
        assertTrue(Double.isNaN(pc.getPSM()));
    }
}
