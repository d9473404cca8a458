/*
 * Aggregates a list of slice metrics into one set of totals, all computed in the constructor.
 * PCMetrics builds one instance per server pool, and one over all slices with a null pool name.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metrics of one performance class over a set of slices, normally the slices of one server
 * pool. Rates are summed; the times and the resource use are averaged weighted by the success
 * rate, over the slices that had requests and known times (NaN when there is none).
 */
public class SPMetrics
{
    private final String            m_SPName;
    private double                  m_ReqRateSuccess = 0;
    private double                  m_ReqRateOther   = 0;
    private final double            m_RespTime;
    private final double            m_ActiveTime;
    private final List<RsrcMetrics> m_RsrcMetrics = new ArrayList<RsrcMetrics>();

    SPMetrics( String spName, List<SPSliceMetrics> slices )
    {
        m_SPName = spName;
        double weight = 0;
        double respSum = 0;
        double activeSum = 0;
        // Sums are keyed by resource name in first-seen order, so slices built as cpu, io, gc
        // yield that order. A resource appears only if some weighted slice reported it.
        Map<String, RsrcMetrics> rsrcSums = new LinkedHashMap<String, RsrcMetrics>();
        for ( SPSliceMetrics slice : slices )
        {
            double rate = slice.getReqRateSuccess();
            // missing (NaN) rates count as no requests
            if ( !Double.isNaN( rate ) )
            {
                m_ReqRateSuccess += rate;
            }
            if ( !Double.isNaN( slice.getReqRateOther() ) )
            {
                m_ReqRateOther += slice.getReqRateOther();
            }
            // A slice with no successful requests, a NaN rate or an unknown time still adds to the
            // rate sums above but is kept out of the weights. Copies from copyZeroArrivals fall
            // into this case.
            if ( !( rate > 0 ) || Double.isNaN( slice.getRespTime() )
                 || Double.isNaN( slice.getActiveTime() ) )
            {
                continue;
            }
            // Each value is weighted by its slice's success rate. For example, rates 3 and 1 with
            // waits 0.2 and 0.6 give (0.6 + 0.6) / 4 = 0.3.
            weight    += rate;
            respSum   += rate * slice.getRespTime();
            activeSum += rate * slice.getActiveTime();
            for ( RsrcMetrics rsrc : slice.getRsrcMetrics() )
            {
                RsrcMetrics sum = rsrcSums.get( rsrc.getRsrcName() );
                if ( sum == null )
                {
                    sum = new RsrcMetrics( rsrc.getRsrcName(), 0, 0 );
                    rsrcSums.put( rsrc.getRsrcName(), sum );
                }
                sum.setUsage( sum.getUsage() + rate * rsrc.getUsage() );
                sum.setWait( sum.getWait() + rate * rsrc.getWait() );
            }
        }
        // 0/0 gives NaN when no slice had requests
        m_RespTime   = respSum / weight;
        m_ActiveTime = activeSum / weight;
        // Dividing each resource sum by the same total weight turns it into a rate-weighted
        // average per request.
        for ( RsrcMetrics sum : rsrcSums.values() )
        {
            sum.setUsage( sum.getUsage() / weight );
            sum.setWait( sum.getWait() / weight );
            m_RsrcMetrics.add( sum );
        }
    }

    public String getSPName()
    {
        return m_SPName;
    }

    public double getReqRateSuccess()
    {
        return m_ReqRateSuccess;
    }

    public double getReqRateOther()
    {
        return m_ReqRateOther;
    }

    public double getRespTime()
    {
        return m_RespTime;
    }

    public double getActiveTime()
    {
        return m_ActiveTime;
    }

    public List<RsrcMetrics> getRsrcMetrics()
    {
        return m_RsrcMetrics;
    }
}
