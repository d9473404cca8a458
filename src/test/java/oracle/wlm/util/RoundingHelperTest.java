/*
 * Pins the three six-decimal roundings on halfway, negative and non-finite inputs.
 */
package oracle.wlm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundingHelperTest
{
    @Test
    public void halfwayValue()
    {
        // A halfway seventh digit rounds up with roundTo6 and is cut off by roundDownTo6, while a
        // seventh digit of just 1 already lifts roundUpTo6.
        assertEquals(12.345679, RoundingHelper.roundTo6(12.3456785), 0);
        assertEquals(12.345678, RoundingHelper.roundDownTo6(12.3456785), 0);
        assertEquals(12.345679, RoundingHelper.roundUpTo6(12.3456781), 0);
        // A value with no more than six decimals stays as it is under roundUpTo6, even though 0.1
        // is not exact in binary.
        assertEquals(0.1, RoundingHelper.roundUpTo6(0.1), 0);
    }

    @Test
    public void negativeValue()
    {
        // On negatives, roundTo6 takes the halfway case away from zero, roundDownTo6 goes toward
        // negative infinity and roundUpTo6 toward positive infinity.
        assertEquals(-1.000001, RoundingHelper.roundTo6(-1.0000005), 0);
        assertEquals(-1.000001, RoundingHelper.roundDownTo6(-1.0000001), 0);
        assertEquals(-1.0, RoundingHelper.roundUpTo6(-1.0000009), 0);
    }

    @Test
    public void nanAndInfinityPassThrough()
    {
        // JUnit's double assertEquals treats NaN as equal to NaN, so these checks pass only if NaN
        // comes back.
        assertEquals(Double.NaN, RoundingHelper.roundTo6(Double.NaN), 0);
        assertEquals(Double.NaN, RoundingHelper.roundDownTo6(Double.NaN), 0);
        assertEquals(Double.NaN, RoundingHelper.roundUpTo6(Double.NaN), 0);
        assertEquals(Double.POSITIVE_INFINITY, RoundingHelper.roundDownTo6(Double.POSITIVE_INFINITY), 0);
        assertEquals(Double.NEGATIVE_INFINITY, RoundingHelper.roundUpTo6(Double.NEGATIVE_INFINITY), 0);
    }
}
