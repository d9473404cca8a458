/*
 * Builds CPU-move knobs for the database slices of one server pool. Given a CPU count and a source
 * and target slice, it checks the current CPU map and the instance-caging support reported by
 * DBRuntime. If both pass, it returns a DbSliceKnobImpl holding the new per-slice CPU counts.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.HashMap;
import java.util.Map;

import oracle.wlm.rulefacts.DbSliceKnobImpl;
import oracle.wlm.rulefacts.KnobChgCommon;
import oracle.wlm.rulefacts.SliceManager;

public class DBSliceManager implements SliceManager
{
    private final String m_spName;
    private final DBRuntime m_DBRuntime;

    DBSliceManager( final DBRuntime dbrt, final String spName)
    {
        m_DBRuntime = dbrt;
        m_spName = spName;
    }

    @Override
    public String getSpName()
    {
        return m_spName;
    }

    private String createSliceId(final String sliceName)
    {
        // Keys in the current CPU map take this "pool:slice" form, while caging results use bare
        // slice names, so lookups switch between the two.
        return m_spName + ":" + sliceName;
    }

    @Override
    public KnobChgCommon getSliceCpuKnobImpl(final int cpus,
                                             final String fromSlice,
                                             final String toSlice,
                                             final Map<String, Integer> currCpuMap)
        throws IllegalArgumentException
    {
        final String fromId = createSliceId( fromSlice );
        final String toId = createSliceId( toSlice );

        // Missing entries or too few CPUs on the source are caller errors and throw. For example,
        // moving 3 CPUs from a slice holding 2 fails.
        if( currCpuMap == null ||
            currCpuMap.containsKey(fromId) == false ||
            currCpuMap.containsKey(toId) == false  ||
            currCpuMap.get(fromId) < cpus )
        {
            throw new IllegalArgumentException();
        }
        
        // make sure both slices support the inst caging API
        Map<String, Boolean> cagingSlices = m_DBRuntime.instCagingKnobAvail( m_spName );
        // A slice lacking caging support yields null rather than an exception, so callers must
        // handle a null knob.
        if ( cagingSlices.containsKey( fromSlice ) == false ||
             cagingSlices.containsKey( toSlice ) == false   ||
             cagingSlices.get( fromSlice ).booleanValue() != true ||
             cagingSlices.get( toSlice ).booleanValue() != true )
        {
            return null;
        }       

        Map<String, Integer> dbSliceCpus = new HashMap<String, Integer>();
        // Only caging-capable slices with a current count go into the knob. In pool "p" with
        // {"p:a": 4, "p:b": 3}, moving 2 CPUs from a to b gives {a: 2, b: 5}, and equal source and
        // target leave the count unchanged.
        for( String sliceName : cagingSlices.keySet() )
        {
            if( cagingSlices.get( sliceName ).booleanValue() == true &&
                currCpuMap.containsKey( createSliceId( sliceName ) ) == true)
            {
               int cpuCount = currCpuMap.get( createSliceId( sliceName ) );
               if (sliceName.equals( fromSlice ))
               {
                   cpuCount -= cpus;
               }
               if (sliceName.equals( toSlice ))
               {
                   cpuCount += cpus;
               }
               dbSliceCpus.put(sliceName, cpuCount);
            }
        }         
        
        return new DbSliceKnobImpl( m_DBRuntime, m_spName, dbSliceCpus );
    }
}
