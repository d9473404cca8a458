/*
 * A Properties map from performance class name to consumer group string. Its name-sorted views let
 * the class list and the group list line up index by index.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Consumer group mappings: performance class name to consumer group number (a decimal string,
 * without the database's prefix); "NULL" stands for no consumer group.
 */
public class ResourceSettings extends Properties
{
    private static final long serialVersionUID = 1L;

    public void addMapping( String pcName, String cgName )
    {
        setProperty( pcName, cgName );
    }

    public String getMappingConsumerGroup( String pcName )
    {
        return getProperty( pcName );
    }

    /**
     * A new list of the mapped classes, sorted by name.
     */
    public List<String> getPerformanceClasses()
    {
        // stringPropertyNames keeps only entries whose key and value are both Strings, which
        // addMapping ensures. Sorting gives the same order on every call.
        List<String> pcNames = new ArrayList<String>( stringPropertyNames() );
        Collections.sort( pcNames );
        return pcNames;
    }

    /**
     * The consumer groups in the order of getPerformanceClasses.
     */
    public List<String> getConsumerGroups()
    {
        List<String> cgNames = new ArrayList<String>();
        for ( String pcName : getPerformanceClasses() )
        {
            // Uses the same sorted order as getPerformanceClasses, so the i-th group belongs to
            // the i-th class.
            cgNames.add( getProperty( pcName ) );
        }
        return cgNames;
    }
}
