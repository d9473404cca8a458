package oracle.cluster.wlm.mpa;

/**
 * A sample whose values, numbered from 0, can be smoothed.
 */
public interface Smoothable<T>
{
   double getSmoothableValue(int index);

   /**
    * A copy of this sample with the given values in place of its smoothable ones.
    */
   T withSmoothedValues(double[] values);
}
