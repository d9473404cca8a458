/*
 * Holds one pool's fixed topology values and sensors, set once in the constructor, next to mutable
 * status that the rules fill in later: managed and complete flags, a risk level, and growing lists
 * of violations and per-server risks. Only the constructor-set fields feed equals and hashCode. So
 * ServerPoolStatus and TopologySnapshot can keep pools in hash sets, and compare snapshots, while
 * the status changes. The maps and sensors are stored as given, so a caller that changes them
 * after construction also changes this pool's equality and hash.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One server pool of the topology, and its status: whether the policy manages it, its
 * violations and its memory-pressure risk. Equality and hash code use the topology part only,
 * which does not change, so the status may be filled in while the pool sits in a set.
 */
public class ServerPoolFound implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_spName;
    private final SpType m_spType;
    private final int m_maxSize;
    private final int m_minSize;
    private final int m_currSize;
    private final int m_importance;
    private final Map<String, Boolean> m_services;
    private final NewConnectionsKnobSensor m_newConnSensor;
    private final StopWorkKnobSensor m_stopWorkSensor;

    /**
     * Status starts unmanaged, incomplete and GREEN, with empty lists, until the rules set it.
     */
    private boolean m_managed = false;
    private boolean m_complete = false;
    private final List<ServerPoolViolation> m_violations = new ArrayList<ServerPoolViolation>();
    private Risk m_risk = Risk.GREEN;
    private final List<ServerRisk> m_serverRisks = new ArrayList<ServerRisk>();

    /**
     * @param maxSize  -1 for unlimited
     * @param services "database:service" to whether the service may run on several servers
     *                 (false for a singleton)
     */
    public ServerPoolFound(String spName, SpType spType, int maxSize, int minSize, int currSize,
                           int importance, Map<String, Boolean> services,
                           NewConnectionsKnobSensor newConnSensor, StopWorkKnobSensor stopWorkSensor)
    {
        m_spName = spName;
        m_spType = spType;
        m_maxSize = maxSize;
        // Bounds print as [min,max], so an unlimited pool shows -1 as its max.
        m_minSize = minSize;
        m_currSize = currSize;
        m_importance = importance;
        m_services = services;
        m_newConnSensor = newConnSensor;
        m_stopWorkSensor = stopWorkSensor;
    }

    public String getSpName()
    {
        return m_spName;
    }

    public SpType getSpType()
    {
        return m_spType;
    }

    public int getMaxSize()
    {
        return m_maxSize;
    }

    public int getMinSize()
    {
        return m_minSize;
    }

    public int getCurrSize()
    {
        return m_currSize;
    }

    public int getImportance()
    {
        return m_importance;
    }

    public Map<String, Boolean> getServices()
    {
        return m_services;
    }

    public NewConnectionsKnobSensor getNewConnectionsKnobSensor()
    {
        return m_newConnSensor;
    }

    public StopWorkKnobSensor getStopWorkKnobSensor()
    {
        return m_stopWorkSensor;
    }

    public boolean isManaged()
    {
        return m_managed;
    }

    public void setManaged(boolean managed)
    {
        m_managed = managed;
    }

    public boolean isComplete()
    {
        return m_complete;
    }

    public void setComplete(boolean complete)
    {
        m_complete = complete;
    }

    /**
     * Returns the live list, so a caller adding to it has the same effect as addViolation.
     */
    public List<ServerPoolViolation> getViolations()
    {
        return m_violations;
    }

    public void addViolation(ServerPoolViolation violation)
    {
        // Appends without checking for an equal violation; ServerPoolViolation.isSameViolation is
        // the comparison for that.
        m_violations.add(violation);
    }

    public Risk getRisk()
    {
        return m_risk;
    }

    public void setRisk(Risk risk)
    {
        m_risk = risk;
    }

    public List<ServerRisk> getServerRisks()
    {
        return m_serverRisks;
    }

    public void addServerRisk(ServerRisk serverRisk)
    {
        m_serverRisks.add(serverRisk);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ServerPoolFound))
            return false;
        ServerPoolFound f = (ServerPoolFound) o;
        // spName must be non-null because it is dereferenced here; the enum is compared by
        // identity and the nullable references with Objects.equals.
        return m_spName.equals(f.m_spName) && m_spType == f.m_spType && m_maxSize == f.m_maxSize
               && m_minSize == f.m_minSize && m_currSize == f.m_currSize
               && m_importance == f.m_importance && Objects.equals(m_services, f.m_services)
               && Objects.equals(m_newConnSensor, f.m_newConnSensor)
               && Objects.equals(m_stopWorkSensor, f.m_stopWorkSensor);
    }

    public int hashCode()
    {
        // Hashes exactly the nine fields that equals compares, which keeps the two consistent.
        return Objects.hash(m_spName, m_spType, m_maxSize, m_minSize, m_currSize, m_importance,
                            m_services, m_newConnSensor, m_stopWorkSensor);
    }

    public String toString()
    {
        // Flags print only when true, e.g. ", managed" alone for a managed but incomplete pool.
        return "ServerPoolFound(" + m_spName + " " + m_spType + ", size " + m_currSize + " in ["
               + m_minSize + "," + m_maxSize + "], importance " + m_importance + ", services "
               + m_services + ", " + m_newConnSensor + ", " + m_stopWorkSensor
               + (m_managed ? ", managed" : "") + (m_complete ? ", complete" : "")
               + ", violations " + m_violations + ", risk " + m_risk + " " + m_serverRisks + ")";
    }
}
