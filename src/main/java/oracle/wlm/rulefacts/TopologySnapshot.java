/*
 * Freezes one reading of the cluster: pools, database instances and the map from pool to servers,
 * tagged with a version. Every lookup scans these collections linearly and returns the first
 * match, null, or a newly built set, so unknown names never throw. equalsOmittingVersion compares
 * through ServerPoolFound.equals and so ignores pool status. The collections are stored by
 * reference, not copied.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The cluster's server pools, their servers and the running database instances, as read at one
 * cluster sequence number. The version grows only when the content changes.
 */
public class TopologySnapshot implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final long m_version;
    private final String m_clusterName;
    private final Set<ServerPoolFound> m_pools;
    private final Set<DbInstConf> m_instances;
    private final Map<String, Set<String>> m_spToNodeNames;

    public TopologySnapshot(long version, String clusterName, Set<ServerPoolFound> pools,
                            Set<DbInstConf> instances, Map<String, Set<String>> spToNodeNames)
    {
        m_version = version;
        m_clusterName = clusterName;
        m_pools = pools;
        m_instances = instances;
        m_spToNodeNames = spToNodeNames;
    }

    public long getVersionNumber()
    {
        return m_version;
    }

    public String getClusterName()
    {
        return m_clusterName;
    }

    public boolean equalsOmittingVersion(TopologySnapshot other)
    {
        // clusterName must be non-null; pools compare through their fixed fields only, so a status
        // change alone leaves two snapshots equal.
        return m_clusterName.equals(other.m_clusterName) && m_pools.equals(other.m_pools)
               && m_instances.equals(other.m_instances)
               && m_spToNodeNames.equals(other.m_spToNodeNames);
    }

    public Set<ServerPoolFound> getServerPoolInfo()
    {
        return m_pools;
    }

    /**
     * Null if there is no such pool.
     */
    public ServerPoolFound getSPFoundForSPName(String spName)
    {
        for (ServerPoolFound spf : m_pools)
        {
            // If two pools share a name, whichever the set yields first is returned.
            if (spf.getSpName().equals(spName))
                return spf;
        }
        return null;
    }

    public Set<String> getAllServerPoolNames()
    {
        Set<String> names = new HashSet<String>();
        for (ServerPoolFound spf : m_pools)
            names.add(spf.getSpName());
        return names;
    }

    /**
     * Every service of every pool, as "database:service".
     */
    public Set<String> getAllServiceNames()
    {
        Set<String> names = new HashSet<String>();
        for (ServerPoolFound spf : m_pools)
            names.addAll(spf.getServices().keySet());
        return names;
    }

    /**
     * The services ("database:service") of the instance's database that run on the instance's
     * server; empty for an unknown instance.
     */
    public Set<String> getAllServiceNames(String instName)
    {
        Set<String> names = new HashSet<String>();
        DbInstConf inst = getDbInstConfFromInst(instName);
        // An unknown instance, and an instance whose pool is absent, both give the empty set.
        ServerPoolFound spf = inst == null ? null : getSPFoundForSPName(inst.getSpName());
        if (spf == null)
            return names;
        // The sensor's map goes from server name to "database:service" to running; only the
        // instance's own server is looked at.
        Map<String, Boolean> running = spf.getNewConnectionsKnobSensor().getSvcSvrMap()
                                          .get(inst.getNodeName());
        if (running != null)
        {
            for (Map.Entry<String, Boolean> e : running.entrySet())
            {
                // Only running services count, and the colon in the prefix keeps db1 from matching
                // db10 keys; for instance, db1 on server n1 with {db1:svcA=true, db1:svcB=false,
                // db10:svcA=true} gives {db1:svcA}.
                if (e.getValue() && e.getKey().startsWith(inst.getDbName() + ":"))
                    names.add(e.getKey());
            }
        }
        return names;
    }

    /**
     * The servers of a pool; empty for an unknown pool.
     */
    public Set<String> getNodeNamesForSP(String spName)
    {
        Set<String> nodes = m_spToNodeNames.get(spName);
        // A known pool's own set is returned, so changes to it change the snapshot; an unknown
        // pool gets a new empty set.
        return nodes == null ? new HashSet<String>() : nodes;
    }

    /**
     * Null if the server is in no pool.
     */
    public String getSpNameForNode(String server)
    {
        // If a server appears under two pools, the pool the map iterates first is returned.
        for (Map.Entry<String, Set<String>> e : m_spToNodeNames.entrySet())
        {
            if (e.getValue().contains(server))
                return e.getKey();
        }
        return null;
    }

    /**
     * Null if there is no such pool.
     */
    public NewConnectionsKnobSensor getNewConnectionsKnobSensor(String spName)
    {
        ServerPoolFound spf = getSPFoundForSPName(spName);
        return spf == null ? null : spf.getNewConnectionsKnobSensor();
    }

    /**
     * The database's instance on that server, null if none.
     */
    public String getInstanceOnServer(String dbName, String server)
    {
        for (DbInstConf inst : m_instances)
        {
            // Matches on database and server together and returns the name of the first such
            // instance.
            if (inst.getDbName().equals(dbName) && inst.getNodeName().equals(server))
                return inst.getInstName();
        }
        return null;
    }

    /**
     * The names of the instances that run in the given pools.
     */
    public Set<String> getDbInstSetForSPs(Set<String> spNames)
    {
        Set<String> names = new HashSet<String>();
        for (DbInstConf inst : m_instances)
        {
            // Instances whose pool is not named are skipped; an empty spNames gives an empty set.
            if (spNames.contains(inst.getSpName()))
                names.add(inst.getInstName());
        }
        return names;
    }

    /**
     * Null for an unknown instance.
     */
    public DbInstConf getDbInstConfFromInst(String instName)
    {
        for (DbInstConf inst : m_instances)
        {
            if (inst.getInstName().equals(instName))
                return inst;
        }
        return null;
    }

    public String toString()
    {
        return "TopologySnapshot(version " + m_version + ", cluster " + m_clusterName + "\n pools "
               + m_pools + "\n instances " + m_instances + "\n servers " + m_spToNodeNames + ")";
    }
}
