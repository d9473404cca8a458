/*
 * Immutable record naming a server, its pool and that server's risk level; ServerPoolFound
 * collects these per pool.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;

/**
 * The memory-pressure risk of one server of a pool.
 */
public class ServerRisk implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_serverName;
    private final String m_spName;
    private final Risk m_risk;

    public ServerRisk(String serverName, String spName, Risk risk)
    {
        m_serverName = serverName;
        m_spName = spName;
        m_risk = risk;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public String getSpName()
    {
        return m_spName;
    }

    public Risk getRisk()
    {
        return m_risk;
    }

    public String toString()
    {
        // Prints server@pool:risk, e.g. n1@prod:RED for server n1 in pool prod.
        return m_serverName + "@" + m_spName + ":" + m_risk;
    }
}
