/*
 * A mutable record of one class's numbers in one slice. Setters fill it during collection, and
 * SPMetrics reads it later. The constructors add three resource entries in the order cpu, io, gc.
 * The copy constructor and copyZeroArrivals return independent objects, so a copy can be changed
 * without touching the slice it came from.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Metrics of one performance class in one slice (a database) of a server pool: request rates
 * per second, response and active time per request, and the use of cpu, io and gc. As collected
 * the times are in microseconds; once aggregated they are in seconds.
 */
public class SPSliceMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String            m_SPName;
    private final String            m_SPSliceName;
    /**
     * Fields not set by a constructor start at Java's zero defaults, so a new slice reports 0
     * rates, 0 times and 0 counts until they are set.
     */
    private double                  m_ReqRateSuccess;
    private double                  m_ReqRateOther;
    private double                  m_RespTime;
    private double                  m_ActiveTime;
    private int                     m_NumPCObservers;
    private int                     m_NumMissing;
    private final List<RsrcMetrics> m_RsrcMetrics = new ArrayList<RsrcMetrics>();

    /**
     * An empty accumulator: zero rates and times, and zero use of cpu, io and gc.
     */
    public SPSliceMetrics( String spName, String sliceName )
    {
        // Each slice gets its own three RsrcMetrics objects, so accumulating into one slice never
        // affects another.
        this( spName, sliceName, new RsrcMetrics( "cpu", 0, 0 ),
              new RsrcMetrics( "io", 0, 0 ), new RsrcMetrics( "gc", 0, 0 ) );
    }

    public SPSliceMetrics( String spName, String sliceName, RsrcMetrics cpu,
                           RsrcMetrics io, RsrcMetrics gc )
    {
        m_SPName      = spName;
        m_SPSliceName = sliceName;
        // The resources are stored as passed, not copied. A caller that keeps these objects sees
        // changes made later through this slice.
        m_RsrcMetrics.add( cpu );
        m_RsrcMetrics.add( io );
        m_RsrcMetrics.add( gc );
    }

    /**
     * Deep copy.
     */
    SPSliceMetrics( SPSliceMetrics other )
    {
        m_SPName         = other.m_SPName;
        m_SPSliceName    = other.m_SPSliceName;
        m_ReqRateSuccess = other.m_ReqRateSuccess;
        m_ReqRateOther   = other.m_ReqRateOther;
        m_RespTime       = other.m_RespTime;
        m_ActiveTime     = other.m_ActiveTime;
        m_NumPCObservers = other.m_NumPCObservers;
        m_NumMissing     = other.m_NumMissing;
        // Resources are copied one by one so the copy shares no mutable RsrcMetrics with the
        // original.
        for ( RsrcMetrics rsrc : other.m_RsrcMetrics )
        {
            m_RsrcMetrics.add( new RsrcMetrics( rsrc ) );
        }
    }

    /**
     * A copy reporting no arrivals: both rates 0, and the times and resource use unknown (NaN),
     * as the aggregation reports a slice without requests.
     */
    public SPSliceMetrics copyZeroArrivals()
    {
        // Starts from a deep copy, so the names, counts and the three-entry resource list are
        // kept. Blanking the copy's resources leaves this slice unchanged.
        SPSliceMetrics copy = new SPSliceMetrics( this );
        // A zero success rate makes SPMetrics leave this slice out of its weighted times while
        // still adding 0 to its rate sums.
        copy.m_ReqRateSuccess = 0;
        copy.m_ReqRateOther   = 0;
        copy.m_RespTime       = Double.NaN;
        copy.m_ActiveTime     = Double.NaN;
        for ( RsrcMetrics rsrc : copy.m_RsrcMetrics )
        {
            rsrc.setUsage( Double.NaN );
            rsrc.setWait( Double.NaN );
        }
        return copy;
    }

    /**
     * "spName:sliceName"
     */
    public String getSliceId()
    {
        // For example, pool "sp1" and slice "db1" give "sp1:db1".
        return m_SPName + ":" + m_SPSliceName;
    }

    public String getSPName()
    {
        return m_SPName;
    }

    public String getSPSliceName()
    {
        return m_SPSliceName;
    }

    public double getReqRateSuccess()
    {
        return m_ReqRateSuccess;
    }

    public void setReqRateSuccess( double rate )
    {
        m_ReqRateSuccess = rate;
    }

    public double getReqRateOther()
    {
        return m_ReqRateOther;
    }

    public void setReqRateOther( double rate )
    {
        m_ReqRateOther = rate;
    }

    public double getRespTime()
    {
        return m_RespTime;
    }

    public void setRespTime( double respTime )
    {
        m_RespTime = respTime;
    }

    public double getActiveTime()
    {
        return m_ActiveTime;
    }

    public void setActiveTime( double activeTime )
    {
        m_ActiveTime = activeTime;
    }

    public int getNumPCObservers()
    {
        return m_NumPCObservers;
    }

    public void setNumPCObservers( int num )
    {
        m_NumPCObservers = num;
    }

    public int getNumMissing()
    {
        return m_NumMissing;
    }

    public void setNumMissing( int num )
    {
        m_NumMissing = num;
    }

    public List<RsrcMetrics> getRsrcMetrics()
    {
        // Returns the live list, which copyZeroArrivals and SPMetrics read entry by entry.
        return m_RsrcMetrics;
    }

    @Override
    public String toString()
    {
        return getSliceId() + "[success=" + m_ReqRateSuccess + " other=" + m_ReqRateOther
               + " resp=" + m_RespTime + " active=" + m_ActiveTime
               + " observers=" + m_NumPCObservers + " missing=" + m_NumMissing
               + " " + m_RsrcMetrics + "]";
    }
}
