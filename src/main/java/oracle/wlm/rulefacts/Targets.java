/*
 * Holds the current target class and bottleneck resource as two references that are set
 * independently. Each is an immutable record of a name and the Calendar it started at. The rules
 * replace a target by setting a new record rather than changing one. Printing an unset target
 * shows null, while a record's own toString needs a non-null Calendar.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Calendar;

/**
 * What a recommendation tries to help: the target performance class and its bottleneck resource,
 * each with the time since which it has been the target. Both are null when nothing is targeted.
 */
public class Targets implements Serializable
{
    private static final long serialVersionUID = 1L;
    private TargetPC m_tpc;
    private TargetRes m_targetRes;

    public TargetPC getTPC()
    {
        return m_tpc;
    }

    public void setTPC(TargetPC tpc)
    {
        m_tpc = tpc;
    }

    public TargetRes getTargetRes()
    {
        return m_targetRes;
    }

    public void setTargetRes(TargetRes targetRes)
    {
        m_targetRes = targetRes;
    }

    public String toString()
    {
        return "Targets(" + m_tpc + ", " + m_targetRes + ")";
    }

    /**
     * Name and start time of the targeted class; the Calendar is kept as given, not copied.
     */
    public static class TargetPC implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String m_pcName;
        private final Calendar m_since;

        public TargetPC(String pcName, Calendar since)
        {
            m_pcName = pcName;
            m_since = since;
        }

        public String getPcName()
        {
            return m_pcName;
        }

        public Calendar getSince()
        {
            return m_since;
        }

        public String toString()
        {
            // getTime turns the Calendar into a Date for readable output, e.g. "PC1 since "
            // followed by the Date's text.
            return m_pcName + " since " + m_since.getTime();
        }
    }

    /**
     * Same shape as TargetPC, but for the bottleneck resource name.
     */
    public static class TargetRes implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String m_resourceName;
        private final Calendar m_since;

        public TargetRes(String resourceName, Calendar since)
        {
            m_resourceName = resourceName;
            m_since = since;
        }

        public String getResourceName()
        {
            return m_resourceName;
        }

        public Calendar getSince()
        {
            return m_since;
        }

        public String toString()
        {
            return m_resourceName + " since " + m_since.getTime();
        }
    }
}
