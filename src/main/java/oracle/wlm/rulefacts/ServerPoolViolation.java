/*
 * Pairs an immutable cause message and action message; equals is not overridden, so
 * isSameViolation supplies the value comparison.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A way in which a server pool does not comply with the policy: the cause and what to do.
 */
public class ServerPoolViolation implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final MsgPart m_cause;
    private final MsgPart m_action;

    public ServerPoolViolation(MsgPart cause, MsgPart action)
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

    /**
     * Each cycle builds new violations; one is the same as another when cause and action are.
     */
    public boolean isSameViolation(ServerPoolViolation other)
    {
        // Both messages must be non-null on this object; each comparison relies on MsgPart.equals.
        return m_cause.equals(other.m_cause) && m_action.equals(other.m_action);
    }

    public String toString()
    {
        // Prints the cause, then the action, separated by one space.
        return m_cause + " " + m_action;
    }
}
