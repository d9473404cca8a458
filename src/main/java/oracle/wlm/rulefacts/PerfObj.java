/*
 * Builds a class's objective from plain strings into nested holders: mode and measure-only flag in
 * PoType, the mode name in PoMode, the rank in PoRank, with the target kept as a double.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The performance objective of one class under the policy: its mode (e.g. "AvgResp", an average
 * response time), whether it is only measured, its rank and its target value (NaN when measure
 * only).
 */
public class PerfObj implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final PoType m_poType;
    private final PoRank m_poRank;
    private final double m_value;

    public PerfObj(String mode, boolean measureOnly, String rank, double value)
    {
        m_poType = new PoType(new PoMode(mode), measureOnly);
        m_poRank = new PoRank(rank);
        // Stored even when measureOnly is set; only toString hides it then.
        m_value = value;
    }

    public PoType getPoType()
    {
        return m_poType;
    }

    public PoRank getPoRank()
    {
        return m_poRank;
    }

    public double getValue()
    {
        return m_value;
    }

    public String toString()
    {
        // Prints e.g. "AvgResp 0.5, rank High", or "AvgResp measure only, rank High" when only
        // measured.
        return m_poType.m_mode.m_mode + (m_poType.m_measureOnly ? " measure only" : " " + m_value)
               + ", rank " + m_poRank.m_rank;
    }

    public static class PoType implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final PoMode m_mode;
        private final boolean m_measureOnly;

        /**
         * Package-private, so only code in this package, such as the PerfObj constructor, creates
         * these holders.
         */
        PoType(PoMode mode, boolean measureOnly)
        {
            m_mode = mode;
            m_measureOnly = measureOnly;
        }

        public PoMode getPoMode()
        {
            return m_mode;
        }

        public boolean getMeasureOnly()
        {
            return m_measureOnly;
        }
    }

    public static class PoMode implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private final String m_mode;

        PoMode(String mode)
        {
            m_mode = mode;
        }

        public String getPoMode()
        {
            return m_mode;
        }
    }

    /**
     * A rank name and its level on the priority range 1 (Lowest) to 5 (Highest).
     */
    public static class PoRank implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Position in this list plus one is the level; PolicyInfo also prints the list when it
         * rejects a rank.
         */
        static final List<String> RANKS = Arrays.asList("Lowest", "Low", "Medium", "High", "Highest");
        private final String m_rank;

        PoRank(String rank)
        {
            m_rank = rank;
        }

        public String getRank()
        {
            return m_rank;
        }

        /**
         * 0 for a name that is not a rank.
         */
        public int getLevel()
        {
            // indexOf matches exactly and by case: Medium gives 2 + 1 = 3, while medium or a null
            // rank gives -1 + 1 = 0.
            return RANKS.indexOf(m_rank) + 1;
        }
    }
}
