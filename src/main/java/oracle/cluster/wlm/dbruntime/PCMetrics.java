/*
 * Holds the slices of one performance class together with its PSM and trend fields. Totals are
 * derived on demand by handing the slices to SPMetrics. Nothing is cached: each aggregate getter
 * builds a fresh SPMetrics over the current slice list, so changes to the slices show up in the
 * next call. The PSM itself is written by WLMInternalMetrics.calculatePSMsForPCs.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Metrics of one performance class: one entry per slice, the performance satisfaction (PSM)
 * against the class's objective and the PSM trend.
 */
public class PCMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String               m_PCName;
    private final List<SPSliceMetrics> m_SPSlices = new ArrayList<SPSliceMetrics>();
    /**
     * NaN until setPSM is called, so a class that is never given a PSM reads as having no
     * objective or no data.
     */
    private double                     m_PSM = Double.NaN;
    private int                        m_PSMPeriod;
    private String                     m_PSMValues;

    public PCMetrics( String pcName )
    {
        m_PCName = pcName;
    }

    public PCMetrics( String pcName, SPSliceMetrics slice )
    {
        this( pcName );
        m_SPSlices.add( slice );
    }

    /**
     * Deep copy.
     */
    PCMetrics( PCMetrics other )
    {
        // Each slice is copied through its own copy constructor, so editing the copy's slices or
        // resources leaves the original untouched. The PSM fields are primitives or an immutable
        // String.
        this( other.m_PCName );
        for ( SPSliceMetrics slice : other.m_SPSlices )
        {
            m_SPSlices.add( new SPSliceMetrics( slice ) );
        }
        m_PSM       = other.m_PSM;
        m_PSMPeriod = other.m_PSMPeriod;
        m_PSMValues = other.m_PSMValues;
    }

    public String getPCName()
    {
        return m_PCName;
    }

    public List<SPSliceMetrics> getSPSlices()
    {
        // Returns the live list, not a copy: adding to it changes what the aggregate getters
        // return.
        return m_SPSlices;
    }

    /**
     * (objective - response time) / objective: below 0 when the objective is missed, NaN when
     * there is no objective or no data.
     */
    public double getPSM()
    {
        return m_PSM;
    }

    void setPSM( double psm )
    {
        m_PSM = psm;
    }

    public int getPSMPeriod()
    {
        return m_PSMPeriod;
    }

    public void setPSMPeriod( int period )
    {
        m_PSMPeriod = period;
    }

    public String getPSMValues()
    {
        return m_PSMValues;
    }

    public void setPSMValues( String hexValues )
    {
        m_PSMValues = hexValues;
    }

    public double getAllSpReqRateSucc()
    {
        // The pool name is null because the result covers all pools. The success rate is the sum
        // over all slices, with NaN rates counted as 0.
        return new SPMetrics( null, m_SPSlices ).getReqRateSuccess();
    }

    public double getAllSpReqRateOther()
    {
        return new SPMetrics( null, m_SPSlices ).getReqRateOther();
    }

    /**
     * The response time per request over all slices, in seconds.
     */
    public double getAllSpAvgValue()
    {
        // Weighted by success rate. For example, slices with rates 2 and 1 and times 0.1 s and 0.4
        // s give (0.2 + 0.4) / 3 = 0.2 s. The result is NaN when no slice had requests with known
        // times.
        return new SPMetrics( null, m_SPSlices ).getRespTime();
    }

    /**
     * The metrics per server pool, in the order the pools first appear among the slices.
     */
    public List<SPMetrics> getAllSpMetrics()
    {
        // A LinkedHashMap keeps pools in the order of their first slice. Slices of pools A, B, A
        // therefore yield A then B, with A's two slices grouped together.
        Map<String, List<SPSliceMetrics>> spSlices =
            new LinkedHashMap<String, List<SPSliceMetrics>>();
        for ( SPSliceMetrics slice : m_SPSlices )
        {
            List<SPSliceMetrics> slices = spSlices.get( slice.getSPName() );
            if ( slices == null )
            {
                slices = new ArrayList<SPSliceMetrics>();
                spSlices.put( slice.getSPName(), slices );
            }
            slices.add( slice );
        }
        List<SPMetrics> spMetrics = new ArrayList<SPMetrics>();
        for ( Map.Entry<String, List<SPSliceMetrics>> sp : spSlices.entrySet() )
        {
            spMetrics.add( new SPMetrics( sp.getKey(), sp.getValue() ) );
        }
        return spMetrics;
    }

    @Override
    public String toString()
    {
        return m_PCName + "[PSM=" + m_PSM + " period=" + m_PSMPeriod + " values=" + m_PSMValues
               + " " + m_SPSlices + "]";
    }
}
