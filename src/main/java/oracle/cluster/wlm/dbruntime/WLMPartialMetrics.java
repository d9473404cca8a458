/*
 * Holds one list of per performance class metrics, built empty, with one bare entry per given
 * name, or around a list the caller supplies. genMissingMetrics fills the metrics of a round that
 * could not be measured, one slice per class, so that unknown values (NaN) differ from the values
 * of a class without arrivals.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The per performance class metrics of one round from one instance, or their aggregate.
 */
public class WLMPartialMetrics implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The only state. getPCMetrics hands out this same list, so a caller that adds to it or
     * changes it changes this object.
     */
    private final List<PCMetrics> m_PCMetrics;

    public WLMPartialMetrics()
    {
        m_PCMetrics = new ArrayList<PCMetrics>();
    }

    /**
     * One performance class without slices per name.
     */
    public WLMPartialMetrics( Set<String> pcNames )
    {
        this();
        for ( String pcName : pcNames )
        {
            m_PCMetrics.add( new PCMetrics( pcName ) );
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through here.
     */
    public WLMPartialMetrics( List<PCMetrics> pcMetrics )
    {
        m_PCMetrics = pcMetrics;
    }

    /**
     * Generates the metrics of a slice that could not be measured. A class mapped to true had
     * no arrivals (zero rates); one mapped to false is missing: its values are unknown (NaN)
     * and it counts one missing observation.
     */
    public static WLMPartialMetrics genMissingMetrics( String spName, String sliceName,
                                                       Map<String, Boolean> pcZeroAR )
    {
        // One class entry is added per map entry, in the map's iteration order; an empty map
        // yields empty metrics.
        WLMPartialMetrics metrics = new WLMPartialMetrics();
        for ( Map.Entry<String, Boolean> pc : pcZeroAR.entrySet() )
        {
            // Each class gets its own slice object, so the NaN values of a missing class never
            // reach a class without arrivals.
            SPSliceMetrics slice = new SPSliceMetrics( spName, sliceName );
            // A null map value throws NullPointerException on unboxing, so every class must map to
            // true or false.
            if ( !pc.getValue().booleanValue() )
            {
                slice.setReqRateSuccess( Double.NaN );
                slice.setReqRateOther( Double.NaN );
                slice.setRespTime( Double.NaN );
                slice.setActiveTime( Double.NaN );
                // The usage and wait of every resource entry of the new slice are marked unknown
                // as well.
                for ( RsrcMetrics rsrc : slice.getRsrcMetrics() )
                {
                    rsrc.setUsage( Double.NaN );
                    rsrc.setWait( Double.NaN );
                }
                slice.setNumMissing( 1 );
            }
            // For example, A mapped to true and B to false give A a slice as constructed, and B
            // NaN values with one missing count.
            metrics.m_PCMetrics.add( new PCMetrics( pc.getKey(), slice ) );
        }
        return metrics;
    }

    public List<PCMetrics> getPCMetrics()
    {
        return m_PCMetrics;
    }

    @Override
    public String toString()
    {
        return m_PCMetrics.toString();
    }
}
