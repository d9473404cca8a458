/*
 * Round-trips strings of 0 to 39 characters through LogHelper.toRepr and fromRepr, so any length
 * at which toRepr splits its literal over lines is covered.
 */
package oracle.cluster.wlm.container.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogHelperTest
{
    /** The call string reads back, its literals joined as the compiler joins them, at any length. */
    @Test
    public void reprReadsBackAtEveryLength()
    {
        for (int n = 0; n < 40; n++)
        {
            String text = "x".repeat(n);
            String call = LogHelper.toRepr(text);
            String literals = call.substring(call.indexOf("(\"") + 2, call.lastIndexOf("\")"));
            assertEquals(call, text, LogHelper.fromRepr(literals.replace("\" +\n    \"", "")));
        }
    }
}
