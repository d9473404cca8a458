/*
 * Immutable value object describing where one instance runs. Its equality covers all five fields,
 * so two entries for the same instance that differ in node, pool or connect string count as
 * different. getSliceName reads the database name, which is how DbInstData's placement constructor
 * names slices.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Objects;

/**
 * A running database instance as the topology shows it: its node, its database and the server
 * pool it runs in. A slice is a database within a pool, so the slice name is the database name.
 */
public class DbInstConf implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_instName;
    private final String m_nodeName;
    private final String m_dbName;
    private final String m_spName;
    private final String m_connectString;

    public DbInstConf(String instName, String nodeName, String dbName, String spName,
                      String connectString)
    {
        m_instName = instName;
        m_nodeName = nodeName;
        m_dbName = dbName;
        m_spName = spName;
        m_connectString = connectString;
    }

    public String getInstName()
    {
        return m_instName;
    }

    public String getNodeName()
    {
        return m_nodeName;
    }

    public String getDbName()
    {
        return m_dbName;
    }

    public String getSpName()
    {
        return m_spName;
    }

    /**
     * Returns the database name, so instances of one database in the same pool report the same
     * slice.
     */
    public String getSliceName()
    {
        return m_dbName;
    }

    public String getConnectString()
    {
        return m_connectString;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DbInstConf))
            return false;
        DbInstConf c = (DbInstConf) o;
        // Objects.equals makes every field null-safe, with two nulls counting as equal; hashCode
        // hashes the same five fields, so equal objects hash alike.
        return Objects.equals(m_instName, c.m_instName) && Objects.equals(m_nodeName, c.m_nodeName)
               && Objects.equals(m_dbName, c.m_dbName) && Objects.equals(m_spName, c.m_spName)
               && Objects.equals(m_connectString, c.m_connectString);
    }

    public int hashCode()
    {
        return Objects.hash(m_instName, m_nodeName, m_dbName, m_spName, m_connectString);
    }

    public String toString()
    {
        return "DbInstConf(" + m_instName + " of " + m_dbName + " on " + m_nodeName + " in "
               + m_spName + ", " + m_connectString + ")";
    }
}
