/*
 * Immutable pairing of a pool type with a resource name; equals is not overridden, so two
 * instances with the same fields stay distinct in sets and maps.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * A resource that the pools of one type have and that classes wait for ("cpu", "io", "gc"); the
 * name is the one the RawPcResStats facts carry.
 */
public class SpResource implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final SpType m_spType;
    private final String m_resName;

    public SpResource(SpType spType, String resName)
    {
        m_spType = spType;
        m_resName = resName;
    }

    public SpType getSpType()
    {
        return m_spType;
    }

    public String getResName()
    {
        return m_resName;
    }

    public String toString()
    {
        // Prints as SpResource(Rac, cpu) for the cpu resource of Rac pools.
        return "SpResource(" + m_spType + ", " + m_resName + ")";
    }
}
