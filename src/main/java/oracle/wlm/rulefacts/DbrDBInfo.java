/*
 * Immutable per-database record that DbRuntimeData collects into a set. Every value is stored as
 * passed and returned unchanged. Equality is that of Object, since equals is not overridden.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.Set;

import oracle.cluster.wlm.dbruntime.DBConnectionPool;

/**
 * The state of one database after a collection round: its phase (classifiers being loaded or
 * metrics being collected), its problem if any, the version of its class to consumer-group
 * mapping and the CPUs of its instances.
 */
public class DbrDBInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private final String m_dbId;
    private final DBConnectionPool.DBPoolPhase m_phase;
    private final DbProblem m_problem;
    /**
     * Version of the class to consumer-group mapping; toString labels it cgVersion.
     */
    private final int m_rscSettingsVersion;
    private final Set<DbInstData> m_instances;

    public DbrDBInfo(String dbId, DBConnectionPool.DBPoolPhase phase, DbProblem problem,
                     int rscSettingsVersion, Set<DbInstData> instances)
    {
        m_dbId = dbId;
        m_phase = phase;
        m_problem = problem;
        m_rscSettingsVersion = rscSettingsVersion;
        // The instance set is kept by reference, so later changes its creator makes to it show
        // here.
        m_instances = instances;
    }

    public String getDbId()
    {
        return m_dbId;
    }

    public DBConnectionPool.DBPoolPhase getPhase()
    {
        return m_phase;
    }

    /**
     * Null when the database has no problem.
     */
    public DbProblem getProblem()
    {
        return m_problem;
    }

    public int getRscSettingsVersion()
    {
        return m_rscSettingsVersion;
    }

    public Set<DbInstData> getInstances()
    {
        return m_instances;
    }

    public String toString()
    {
        return "DbrDBInfo(" + m_dbId + ", " + m_phase + ", problem=" + m_problem + ", cgVersion="
               + m_rscSettingsVersion + ", " + m_instances + ")";
    }
}
