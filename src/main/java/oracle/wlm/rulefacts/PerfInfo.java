/*
 * Mutable holder filled through its setters with two maps keyed by class name.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Map;

/**
 * Each policy class's satisfaction (PSM; NaN while it has no measurement or no objective) and
 * rank level.
 */
public class PerfInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Both maps stay null until set and are stored as passed; toString then prints null for an
     * unset map.
     */
    private Map<String, Double> m_poSMMap;
    private Map<String, Integer> m_rankMap;

    public void setPoSMMap(Map<String, Double> poSMMap)
    {
        m_poSMMap = poSMMap;
    }

    public Map<String, Double> getPoSMMap()
    {
        return m_poSMMap;
    }

    public void setRankMap(Map<String, Integer> rankMap)
    {
        m_rankMap = rankMap;
    }

    public Map<String, Integer> getRankMap()
    {
        return m_rankMap;
    }

    public String toString()
    {
        return "PerfInfo(PSM " + m_poSMMap + ", ranks " + m_rankMap + ")";
    }
}
