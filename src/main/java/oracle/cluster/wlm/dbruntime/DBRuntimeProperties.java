/*
 * Loads the runtime settings once from a properties resource beside the class and returns that
 * same instance to every caller. The getters then read from the loaded Properties with no further
 * I/O.
 */
package oracle.cluster.wlm.dbruntime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.cluster.wlm.dbwlm.ConfigFileNotFoundException;

/**
 * The settings of the DB runtime, read once from dbruntime.properties, which ships beside this
 * class.
 */
public class DBRuntimeProperties
{
    private static final String        PROPERTIES_FILE = "dbruntime.properties";
    /**
     * Set lazily by getInstance while holding the class lock. It stays null if loading fails, so
     * the next call tries again.
     */
    private static DBRuntimeProperties s_Instance      = null;

    private final Properties m_Properties;

    private DBRuntimeProperties( Properties properties )
    {
        m_Properties = properties;
    }

    public static synchronized DBRuntimeProperties getInstance()
        throws ConfigFileNotFoundException, IOException
    {
        if ( s_Instance == null )
        {
            // Class.getResourceAsStream resolves a relative name against this class's package, so
            // the file must sit in the same package directory as the class.
            InputStream in = DBRuntimeProperties.class.getResourceAsStream( PROPERTIES_FILE );
            if ( in == null )
            {
                throw new ConfigFileNotFoundException( PROPERTIES_FILE );
            }
            Properties properties = new Properties();
            try
            {
                properties.load( in );
            }
            finally
            {
                // The stream is closed even when load throws. The IOException then reaches the
                // caller, and s_Instance is left unset.
                in.close();
            }
            s_Instance = new DBRuntimeProperties( properties );
        }
        return s_Instance;
    }

    /**
     * null when the key is not set.
     */
    public String getProperty( String key )
    {
        return m_Properties.getProperty( key );
    }

    public String getProperty( String key, String defaultValue )
    {
        return m_Properties.getProperty( key, defaultValue );
    }

    /**
     * Throws NumberFormatException when the key is not set or not an integer.
     */
    public int getIntProperty( String key )
    {
        return Integer.parseInt( m_Properties.getProperty( key ) );
    }
}
