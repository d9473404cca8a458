/*
 * Keeps the smoothed level and trend of each value index between calls, and turns each sample into
 * a copy that holds smoothed values.
 */
package oracle.cluster.wlm.mpa;

import oracle.wlm.rulefacts.Smoothable;

/**
 * Double exponential (Holt) smoothing of a series of samples, each value on its own. The level
 * follows the samples with factor alpha, the trend follows the change of the level with factor
 * gamma:
 * <pre>
 *   level = alpha * x + (1 - alpha) * (level' + trend')
 *   trend = gamma * (level - level') + (1 - gamma) * trend'
 * </pre>
 * The first sample sets the level, with no trend. With alpha 1 the samples pass unchanged.
 */
public class DoubleExponentialSmoother<T extends Smoothable<T>>
{
   private final double m_alpha;

   private final double m_gamma;

   /** The levels after the last sample, null before the first one */
   private double[] m_level;

   /**
    * Sized once from numValues and starting at zero; every sample must offer at least that many
    * values.
    */
   private final double[] m_trend;

   public DoubleExponentialSmoother(double alpha, double gamma, int numValues)
   {
      m_alpha = alpha;
      m_gamma = gamma;
      m_trend = new double[numValues];
   }

   /**
    * Adds a sample to the series and returns a copy of it holding the smoothed values.
    */
   public T smooth(T sample)
   {
      double[] level = new double[m_trend.length];
      for (int i = 0; i < level.length; i++)
      {
         double x = sample.getSmoothableValue(i);
         if (m_level == null)
         {
            level[i] = x;
         }
         else
         {
            // With alpha and gamma 0.5 and samples 10, 20, 20: the level is 10, then 15 with trend
            // 2.5, then 0.5*20 + 0.5*17.5 = 18.75 with trend 3.125.
            level[i] = m_alpha * x + (1 - m_alpha) * (m_level[i] + m_trend[i]);
            m_trend[i] = m_gamma * (level[i] - m_level[i]) +
                         (1 - m_gamma) * m_trend[i];
         }
      }
      // The old levels are replaced only after the loop, because each trend update still needs the
      // previous level.
      m_level = level;
      return sample.withSmoothedValues(level);
   }
}
