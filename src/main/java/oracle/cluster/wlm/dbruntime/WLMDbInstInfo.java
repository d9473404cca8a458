/*
 * Holds, without changing them, one database instance's data, its partial WLM metrics and an
 * optional capability record.
 */
package oracle.cluster.wlm.dbruntime;

import oracle.wlm.rulefacts.DbInstData;

public class WLMDbInstInfo
{
    private final DbInstData           m_instData;
    private final WLMPartialMetrics    m_wlmMetrics;
    private final DBCapability         m_dbCap;
    
    public WLMDbInstInfo( DbInstData data, WLMPartialMetrics metrics )
    {
        m_instData      = data;
        m_wlmMetrics   = metrics;
        // The two-argument form leaves the capability null, so getDBCap callers must handle null.
        m_dbCap         = null;
    }
    
    public WLMDbInstInfo( DbInstData data, WLMPartialMetrics metrics, 
                          DBCapability dbCap )
    {
        m_instData      = data;
        m_wlmMetrics   = metrics;
        m_dbCap         = dbCap;
    }    
    
    public WLMPartialMetrics getWlmInstMetrics()
    {
        return m_wlmMetrics;
    }
    
    public DbInstData getDbInstData()
    {
        return m_instData;
    }
    
     public DBCapability getDBCap()
    {
        return m_dbCap;
 }
}
