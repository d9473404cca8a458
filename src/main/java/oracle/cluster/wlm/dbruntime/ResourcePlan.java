/*
 * Reads and writes the class-to-consumer-group mappings stored as child keys of one OCR parent
 * key. It counts changes in a version number that callers can compare with the version a database
 * reports. Reads and writes are synchronized on the instance, so an update's key writes and its
 * version bump never interleave with another update or read. OCR failures surface as unchecked
 * infrastructure exceptions.
 */
package oracle.cluster.wlm.dbruntime;

import java.util.Set;

import oracle.cluster.wlm.container.framework.WLMUncheckedInfrastructureProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInstallProblemException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;

/**
 * The consumer group plan of the performance classes, kept in OCR: one key
 * SYSTEM.WLM.PC_TO_CG.&lt;class&gt; per mapped class, holding its consumer group number. The
 * version counts the changes made since the start; the databases report the version they hold.
 */
public class ResourcePlan
{
    private static final String KEY_WLM_ROOT  = "SYSTEM.WLM";
    private static final String KEY_PC_TO_CG  = KEY_WLM_ROOT + ".PC_TO_CG";
    private static final String NO_CG         = "NULL";
    private static final int    MIN_CG        = 0;
    private static final int    MAX_CG        = 3;

    private final OCR    m_ocr;
    private final String m_crsHome;
    /**
     * Starts at 0 for each instance and is not stored in OCR, so it restarts whenever a new
     * ResourcePlan is created.
     */
    private int          m_PcToCgVersion = 0;

    public ResourcePlan()
    {
        try
        {
            // Any failure here makes the constructor throw an unchecked exception, so a
            // ResourcePlan never exists without an OCR handle and a CRS home.
            m_ocr     = OCR.init( 7, Version.getVersion( "11.2.0.2.0" ) );
            m_crsHome = new Util().getCRSHome();
        }
        catch ( ConfigurationException ce )
        {
            throw new WLMUncheckedInstallProblemException( "Wlmd-2014", ce );
        }
        catch ( OCRException ocre )
        {
            throw new WLMUncheckedInfrastructureProblemException( "Wlmd-2014", ocre );
        }
        catch ( UtilException ue )
        {
            throw new WLMUncheckedInfrastructureProblemException( "Wlmd-2014", ue );
        }
    }

    /**
     * Applies the given mappings; a class mapped to "NULL" loses its consumer group.
     */
    public synchronized void updateOcrResourceSettings( ResourceSettings diffSettings )
    {
        try
        {
            // The parent key is created on demand because the class keys are set beneath it. It
            // may be missing on first use or after deleteResourceSettings.
            if ( !m_ocr.keyExists( KEY_PC_TO_CG ) )
            {
                m_ocr.createKey( KEY_PC_TO_CG, 3, KEY_WLM_ROOT, m_crsHome );
            }
            for ( String pcName : diffSettings.getPerformanceClasses() )
            {
                String key = KEY_PC_TO_CG + "." + pcName;
                String cg  = diffSettings.getMappingConsumerGroup( pcName );
                // "NULL" removes a class key only if it exists, so unmapping a class that is
                // already unmapped changes nothing in OCR.
                if ( NO_CG.equals( cg ) )
                {
                    if ( m_ocr.keyExists( key ) )
                    {
                        m_ocr.deleteKey( key, false );
                    }
                }
                else
                {
                    m_ocr.setKeyValue( key, cg, 3, 3, KEY_PC_TO_CG, m_crsHome );
                }
            }
        }
        catch ( OCRException ocre )
        {
            throw new WLMUncheckedInfrastructureProblemException( "Wlmd-2014", ocre );
        }
        // Reached only when every key operation succeeded, since an OCR exception skips it. The
        // version is bumped even when diffSettings holds no classes.
        m_PcToCgVersion++;
    }

    /**
     * A new ResourceSettings with the mappings of the given classes that have a consumer group.
     */
    public synchronized ResourceSettings getOcrResourceSettings( Set<String> pcNames )
    {
        ResourceSettings settings = new ResourceSettings();
        try
        {
            for ( String pcName : pcNames )
            {
                String key = KEY_PC_TO_CG + "." + pcName;
                // Classes without a key are left out, so an empty result means none of the given
                // classes is mapped.
                if ( m_ocr.keyExists( key ) )
                {
                    settings.addMapping( pcName, m_ocr.getKeyValue( key ) );
                }
            }
        }
        catch ( OCRException ocre )
        {
            throw new WLMUncheckedInfrastructureProblemException( "Wlmd-2014", ocre );
        }
        return settings;
    }

    /**
     * Removes every mapping.
     */
    public synchronized void deleteResourceSettings()
    {
        try
        {
            if ( m_ocr.keyExists( KEY_PC_TO_CG ) )
            {
                m_ocr.deleteKey( KEY_PC_TO_CG, true );
                // Bumped only when the parent key existed, so deleting an already empty plan
                // leaves the version unchanged.
                m_PcToCgVersion++;
            }
        }
        catch ( OCRException ocre )
        {
            throw new WLMUncheckedInfrastructureProblemException( "Wlmd-2014", ocre );
        }
    }

    public synchronized int getPcToCgVersion()
    {
        return m_PcToCgVersion;
    }

    /**
     * The lowest and highest consumer group numbers.
     */
    public int[] getMinMaxCG()
    {
        // A new array is returned on each call: index 0 holds the lowest group and index 1 the
        // highest.
        return new int[] { MIN_CG, MAX_CG };
    }
}
