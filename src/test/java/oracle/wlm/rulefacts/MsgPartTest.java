/*
 * Checks how a MsgPart fills its text with its parameters, and that the part survives LogHelper's
 * representation.
 */
package oracle.wlm.rulefacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import oracle.cluster.wlm.container.log.LogHelper;

import org.junit.Test;

public class MsgPartTest
{
    @Test
    public void rendersTextWithParameters()
    {
        MsgPart cause = new MsgPart("DB_Wide_Problem");
        // Parameters fill the text in the order they were added: 1017 first, then sales.
        cause.addParam(1017);
        cause.addParam("sales");
        assertEquals("Error 1017 occurred in database sales.", cause.toString());

        MsgPart noError = new MsgPart("DB_NotEnabled");
        noError.addParam("sales");
        assertEquals("The database is not enabled for workload management: sales", noError.toString());
    }

    @SuppressWarnings("serial")
    @Test
    public void serializableFromAnonymousList()
    {
        // The double-brace list is an anonymous ArrayList subclass, and the last check shows
        // toRepr still serializes the part without an error marker.
        MsgPart eval = new MsgPart("Eval_NetVal", new ArrayList<Object>() {{ add(12.345679); }});
        assertEquals("Projected net improvement over all performance classes: 12.345679%",
                     eval.toString());
        assertFalse(LogHelper.toRepr(eval).contains("Serialization Error"));
    }
}
