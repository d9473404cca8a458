/*
 * Immutable pair of message parts, a cause and a recommended action, both kept as given; toString
 * joins them with a space.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A problem of a database that keeps it from being managed: what is wrong and what to do.
 */
public class DbProblem implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final MsgPart m_cause;
    private final MsgPart m_action;

    /**
     * Either part may be null; toString then prints null for it.
     */
    public DbProblem(MsgPart cause, MsgPart action)
    {
        m_cause = cause;
        m_action = action;
    }

    public MsgPart getCause()
    {
        return m_cause;
    }

    public MsgPart getAction()
    {
        return m_action;
    }

    public String toString()
    {
        return m_cause + " " + m_action;
    }
}
