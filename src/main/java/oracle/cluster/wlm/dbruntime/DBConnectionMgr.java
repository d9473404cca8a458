/*
 * Tracks database instance up and down events and keeps one DBConnectionPool per database name,
 * creating it on the first instance and, once its last connection is gone, stopping its task
 * scheduler and dropping it. Every method is synchronized on the manager, so pool creation and
 * removal never interleave. For example, two instances of one database coming up share one pool;
 * the first going down keeps it, and the second removes it.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.wlm.rulefacts.DbInstConf;

/**
 * Keeps one connection pool per database of the managed server pools, with one connection per
 * running instance. A pool is created with its database's first instance and dropped with its
 * last one.
 */
class DBConnectionMgr
{
    private final DBRuntime                     m_DBRuntime;
    private final Map<String, DBConnectionPool> m_DBPools = new HashMap<String, DBConnectionPool>();
    private final WLMLogger                     m_DBWLMLogger;

    DBConnectionMgr( DBRuntime dbRuntime )
    {
        m_DBRuntime   = dbRuntime;
        m_DBWLMLogger = dbRuntime.getContext().getLogger();
    }

    /**
     * A snapshot of the pools.
     */
    synchronized Set<DBConnectionPool> getAllDBConnectionPools()
    {
        // A copy, so callers can iterate it without the manager's lock while instances come and
        // go.
        return new HashSet<DBConnectionPool>( m_DBPools.values() );
    }

    synchronized void handleInstanceUp( DbInstConf inst )
    {
        String dbName = inst.getDbName();
        DBConnectionPool pool = m_DBPools.get( dbName );
        if ( pool == null )
        {
            // the default service of a database carries the database's name
            pool = new DBConnectionPool( m_DBRuntime, dbName, dbName );
            m_DBPools.put( dbName, pool );
            m_DBWLMLogger.log( WLMLogLevel.FINER, "Created the DB connection pool for " + dbName );
        }
        pool.handleInstanceUp( inst );
    }

    synchronized void handleInstanceDown( DbInstConf inst )
    {
        String dbName = inst.getDbName();
        DBConnectionPool pool = m_DBPools.get( dbName );
        if ( pool == null )
        {
            // A down event for a database with no pool is treated as an internal error, which
            // disables the service when it reaches handleException.
            throw new WLMUncheckedInternalErrorException( "Wlmf-3016" );
        }
        pool.handleInstanceDown( inst );
        if ( pool.getAllDBConnections().isEmpty() )
        {
            // The scheduler is stopped before the pool is forgotten, since no later call could
            // reach it.
            pool.destroyDBPoolTaskScheduler();
            m_DBPools.remove( dbName );
            m_DBWLMLogger.log( WLMLogLevel.FINER, "Removed the DB connection pool for " + dbName );
        }
    }

    /**
     * Deletes the WLM plan in every database, closes all connections and forgets the pools.
     */
    synchronized void removeAllDBConnections()
    {
        for ( DBConnectionPool pool : m_DBPools.values() )
        {
            pool.removeAllDBConnections();
        }
        m_DBPools.clear();
    }
}
