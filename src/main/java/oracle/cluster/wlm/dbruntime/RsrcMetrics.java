/*
 * A named pair of usage and wait for one resource. It is mutable so that SPMetrics can use an
 * instance as a running sum and copyZeroArrivals can blank it.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.Serializable;

/**
 * Use of one resource ("cpu", "io" or "gc") by the requests of a performance class: the time
 * spent using it and the time spent waiting for it, per request.
 */
public class RsrcMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_RsrcName;
    private double       m_Usage;
    private double       m_Wait;

    public RsrcMetrics( String name, double usage, double wait )
    {
        m_RsrcName = name;
        m_Usage    = usage;
        m_Wait     = wait;
    }

    /**
     * Copies the name and both values. The slice copy constructor uses this so that copies share
     * no RsrcMetrics object.
     */
    RsrcMetrics( RsrcMetrics other )
    {
        this( other.m_RsrcName, other.m_Usage, other.m_Wait );
    }

    public String getRsrcName()
    {
        return m_RsrcName;
    }

    public double getUsage()
    {
        return m_Usage;
    }

    public void setUsage( double usage )
    {
        m_Usage = usage;
    }

    public double getWait()
    {
        return m_Wait;
    }

    public void setWait( double wait )
    {
        m_Wait = wait;
    }

    @Override
    public String toString()
    {
        return m_RsrcName + "[usage=" + m_Usage + " wait=" + m_Wait + "]";
    }
}
