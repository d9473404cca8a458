/*
 * Collects message parts in order and renders them as one line of text.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message made of parts, shown one after the other.
 */
public class Msg implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final List<MsgPart> m_parts = new ArrayList<MsgPart>();

    public void addMsgPart(String key)
    {
        m_parts.add(new MsgPart(key));
    }

    public List<MsgPart> getMsgParts()
    {
        return m_parts;
    }

    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Joins the parts' texts with one space; no parts gives an empty string, and each part
        // looks up its bundle text at this point.
        for (MsgPart p : m_parts)
            sb.append(sb.length() == 0 ? "" : " ").append(p);
        return sb.toString();
    }
}
