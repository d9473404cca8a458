/*
 * Groups the status of all pools for one step number, with a flag the rules set once the set is
 * complete.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * The status of every server pool at one step.
 */
public class ServerPoolStatus implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private int m_time;
    /**
     * The HashSet relies on ServerPoolFound hashing only its fixed fields, so pools can be updated
     * in place while inside it.
     */
    private Set<ServerPoolFound> m_systemPools = new HashSet<ServerPoolFound>();
    private boolean m_complete = false;

    public int getTime()
    {
        return m_time;
    }

    public void setTime(int time)
    {
        m_time = time;
    }

    public Set<ServerPoolFound> getSystemPools()
    {
        return m_systemPools;
    }

    public void setSystemPools(Set<ServerPoolFound> systemPools)
    {
        // Replaces the set reference itself; nothing from the previous set is merged in.
        m_systemPools = systemPools;
    }

    public boolean getComplete()
    {
        return m_complete;
    }

    public void setComplete(boolean complete)
    {
        m_complete = complete;
    }

    public String toString()
    {
        return "ServerPoolStatus(t=" + m_time + (m_complete ? ", complete, " : ", ")
               + m_systemPools + ")";
    }
}
