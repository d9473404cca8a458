/*
 * Bundles one interval's per-class metrics with the system name and the interval bounds, and
 * computes each class's PSM from its objectives. The PSM is written into the PCMetrics objects
 * held here, so calculatePSMsForPCs affects every holder of those objects. The copy constructor
 * gives a separate set that can be changed on its own.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.wlm.rulefacts.PerfObj;

/**
 * The metrics of all performance classes of the system over one interval.
 */
public class WLMInternalMetrics implements Serializable
{
    private static final long   serialVersionUID = 1L;
    private static final double MS_IN_A_SEC      = 1000.0;

    private final String          m_SystemName;
    private final Date            m_StartTimestamp;
    private final Date            m_EndTimestamp;
    private final List<PCMetrics> m_PCMetrics;

    public WLMInternalMetrics( String systemName, Date start, Date end,
                               WLMPartialMetrics metrics )
    {
        m_SystemName     = systemName;
        m_StartTimestamp = start;
        m_EndTimestamp   = end;
        // The list returned by WLMPartialMetrics is kept as is, without copying.
        m_PCMetrics      = metrics.getPCMetrics();
    }

    /**
     * Deep copy: the classes, slices and resources can be changed without touching the original.
     */
    public WLMInternalMetrics( WLMInternalMetrics other )
    {
        m_SystemName     = other.m_SystemName;
        m_StartTimestamp = other.m_StartTimestamp;
        m_EndTimestamp   = other.m_EndTimestamp;
        m_PCMetrics      = new ArrayList<PCMetrics>();
        for ( PCMetrics pc : other.m_PCMetrics )
        {
            // Each class is copied through the PCMetrics copy constructor, which also copies its
            // slices and resources. The Date bounds and the system name are shared with the
            // original.
            m_PCMetrics.add( new PCMetrics( pc ) );
        }
    }

    public String getSystemName()
    {
        return m_SystemName;
    }

    public Date getStartTimestamp()
    {
        return m_StartTimestamp;
    }

    public Date getEndTimestamp()
    {
        return m_EndTimestamp;
    }

    public List<PCMetrics> getPCMetrics()
    {
        return m_PCMetrics;
    }

    /**
     * Sets each class's PSM from its average response time objective (in milliseconds):
     * PSM = (objective - response time) / objective. It is below 0 when the objective is missed
     * and NaN for a class without objective, with a measure-only objective or without requests.
     */
    public void calculatePSMsForPCs( Map<String, PerfObj> perfObjectives )
    {
        for ( PCMetrics pc : m_PCMetrics )
        {
            // Looked up by exact class name. A class missing from the map is treated as having no
            // objective.
            PerfObj objective = perfObjectives.get( pc.getPCName() );
            if ( objective == null || objective.getPoType().getMeasureOnly() )
            {
                pc.setPSM( Double.NaN );
                continue;
            }
            double target = objective.getValue();
            // the response time is in seconds
            pc.setPSM( ( target - MS_IN_A_SEC * pc.getAllSpAvgValue() ) / target );
        }
    }

    @Override
    public String toString()
    {
        return "[" + m_SystemName + " " + m_StartTimestamp + " - " + m_EndTimestamp + " "
               + m_PCMetrics + "]";
    }
}
