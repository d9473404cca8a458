/*
 * Checks that the smoother changes only the free-memory value of each sample, by level and trend,
 * and keeps the other values and the server name.
 */
package oracle.cluster.wlm.mpa;

import static org.junit.Assert.assertEquals;

import oracle.wlm.rulefacts.NodeMemoryMetrics;
import org.junit.Test;

public class DoubleExponentialSmootherTest
{
   @Test
   public void smoothsEachValueByLevelAndTrend()
   {
      DoubleExponentialSmoother<NodeMemoryMetrics> smoother =
         new DoubleExponentialSmoother<NodeMemoryMetrics>(0.5, 0.5, 4);
      double[] free = {10, 20, 30, 40};
      // level 10, 15, 23.75, 34.6875 with trend 0, 2.5, 5.625
      double[] expected = {10, 15, 23.75, 34.6875};
      // With both factors 0.5, level = 0.5*x + 0.5*(previous level + trend) and trend = 0.5*(level
      // - previous level) + 0.5*previous trend; for t=2 this gives 0.5*30 + 0.5*(15 + 2.5) =
      // 23.75.
      for (int t = 0; t < free.length; t++)
      {
         NodeMemoryMetrics s = smoother.smooth(
            new NodeMemoryMetrics("n1", 1000, free[t], 8, 2, 0, "t" + t));
         // Values 0 and 3 come back as given, so only value 1, the free memory, is smoothed.
         assertEquals(1000, s.getSmoothableValue(0), 0);
         assertEquals(expected[t], s.getSmoothableValue(1), 1e-9);
         assertEquals(2, s.getSmoothableValue(3), 0);
         assertEquals("n1", s.getServerName());
      }
   }
}
