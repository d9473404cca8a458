/*
 * Read-by-index contract: a smoother reads values 0 to count minus one, then passes back an array
 * of that length.
 */
package oracle.wlm.rulefacts;

/**
 * A sample whose values a smoother may smooth one by one: it gives its i-th value and builds a
 * copy of itself with smoothed values.
 */
public interface Smoothable<T>
{
    int getNumberOfSmoothableValues();

    double getSmoothableValue(int i);

    /**
     * A copy with the given values in place of the smoothable ones, in the same order.
     */
    T withSmoothedValues(double[] values);
}
