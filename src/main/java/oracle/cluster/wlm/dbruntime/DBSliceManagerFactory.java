/*
 * Hands out one DBSliceManager per RAC server pool, keyed by the pool-name part of a slice id.
 * Managers are held through weak references, so an unused one can be collected and is rebuilt on
 * the next request. Unknown or non-RAC pools get null, and any cached entry for them is dropped.
 * The method is synchronized because the cache map is shared.
 */
package oracle.cluster.wlm.dbruntime;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.SliceManager;
import oracle.wlm.rulefacts.SliceManagerFactory;
import oracle.wlm.rulefacts.SpType;
import oracle.wlm.rulefacts.TopologySnapshot;

public class DBSliceManagerFactory implements SliceManagerFactory
{
    private final DBWLMMediator m_DBWLMMediator;

    /**
     * Maps server pool name to its manager. Entries whose referent was collected stay in the map
     * until that pool is requested again.
     */
    private final Map<String, WeakReference<SliceManager> > m_sliceManagerMap;

    public DBSliceManagerFactory( final DBWLMMediator mediator )
    {
        m_DBWLMMediator = mediator;
        m_sliceManagerMap = new HashMap<String, WeakReference<SliceManager> >();
    }

    /*
     * Gets the slice manager for given sliceId.
     * 
     * @param sliceId A sliceId in the following format: "<ServerPoolName>:<DBSliceName>"
     * @return Returns null if there is no corresponding SliceManager, or the DBSliceManager
     */
    @Override
    public synchronized SliceManager getSliceManager( final String sliceId )
    {
        // Takes the text before the first colon: "pool1:db1" gives "pool1", and an id with no
        // colon is used whole as the pool name.
        final String spName = sliceId.split(":", 2)[0];

        final TopologySnapshot ts = m_DBWLMMediator.getTopologySnapshot();
        final ServerPoolFound spf = ts.getSPFoundForSPName( spName );
        // Pool type is read from a fresh topology snapshot on every call, so a pool that stops
        // being RAC loses its cached manager.
        if( spf != null && spf.getSpType() == SpType.Rac )
        {
            WeakReference<SliceManager> spSliceMgrRef = m_sliceManagerMap.get( spName );
            SliceManager spSliceMgr = null;
            if( spSliceMgrRef != null )
            {
                spSliceMgr = spSliceMgrRef.get();
            }

            // A null here means either no entry yet or a referent already collected; both cases
            // build and cache a new manager.
            if( spSliceMgr == null )
            {
                final DBRuntime dbrt = (DBRuntime) m_DBWLMMediator.getWLMComponent( DBWLMMediator.DBWLMComponentType.DBRUNTIME );
                spSliceMgr = new DBSliceManager(dbrt, spName);
                m_sliceManagerMap.put( spName, new WeakReference<SliceManager>( spSliceMgr ) );
            }

            return spSliceMgr;
        }
        else
        {
            m_sliceManagerMap.remove( spName );            
            return null; //-- For non-RAC server pools
        }
    }
}
