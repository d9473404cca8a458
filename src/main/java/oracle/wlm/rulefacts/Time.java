/*
 * Carries one fixed step number as a fact; like the other Jts types here, it exposes the step
 * through getTime.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * Tells the rules which step is the current one.
 */
public class Time implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final int m_time;

    public Time(int time)
    {
        m_time = time;
    }

    public int getTime()
    {
        return m_time;
    }

    public String toString()
    {
        return "Time(" + m_time + ")";
    }
}
