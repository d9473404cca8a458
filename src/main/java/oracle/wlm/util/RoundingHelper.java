/*
 * Rounds doubles to six decimals through BigDecimal; one shared helper takes half-up, floor or
 * ceiling as its mode.
 */
package oracle.wlm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds metric values to 6 decimals for the XML documents. NaN and the infinities pass through.
 */
public class RoundingHelper
{
    private static final int DECIMALS = 6;

    /** To the nearest 6th decimal, halves away from zero: 12.3456785 gives 12.345679. */
    public static double roundTo6(double value)
    {
        return round(value, RoundingMode.HALF_UP);
    }

    /** To the 6th decimal below, never up. */
    public static double roundDownTo6(double value)
    {
        // FLOOR goes toward minus infinity: -1.0000001 gives -1.000001.
        return round(value, RoundingMode.FLOOR);
    }

    /** To the 6th decimal above, never down. */
    public static double roundUpTo6(double value)
    {
        // CEILING goes toward plus infinity: 1.0000001 gives 1.000001, and -1.0000009 gives -1.0.
        return round(value, RoundingMode.CEILING);
    }

    private static double round(double value, RoundingMode mode)
    {
        // BigDecimal has no NaN or infinity and its constructor would throw on their text, so they
        // must leave here.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // The shortest decimal text of the double, so 0.1234565 is seen as written, not as the
        // binary value just below it.
        return new BigDecimal(Double.toString(value)).setScale(DECIMALS, mode).doubleValue();
    }
}
