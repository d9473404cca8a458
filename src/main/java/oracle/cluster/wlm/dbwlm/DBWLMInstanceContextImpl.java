/*
 * Instance context for one DBWLM system: it extends the factory context with the system ID and two
 * flags that DBWLM reads, such as testMBeanEnabled, which decides whether startService registers
 * the test MBean. The constructors differ only in what they pass to the base: nothing extra, an
 * explicit test property map with a hook dispatcher, or a dispatcher with ConfigHelper's initial
 * config map.
 */
package oracle.cluster.wlm.dbwlm;

import java.util.Map;

import oracle.cluster.wlm.container.framework.WLMFactoryContextImpl;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.config.ConfigHelper;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.ops.mgmt.cluster.Version;

public class DBWLMInstanceContextImpl extends WLMFactoryContextImpl implements
    WLMInstanceContext
{
  /**
   * Fixed for the life of the context; DBWLM uses it for persistence lookups, MBean names and log
   * text.
   */
  private final String m_SystemID;
  private boolean m_singleStepEnabled;
  private boolean m_testMBeanEnabled;
  
  public DBWLMInstanceContextImpl
    (
    String systemID,
    Version version,
    WLMPersistenceMgr persistenceMgr,
    WLMLogger dbwlmlogger,
    WLMLogger gomlogger,
    boolean singleStepEnabled,
    boolean testMBeanEnabled
    )
  {
    // This form, used by the factory, passes no test hook dispatcher or property map to the base.
    super( version, persistenceMgr, dbwlmlogger, gomlogger );
    
    m_SystemID = systemID;
    m_singleStepEnabled = singleStepEnabled;
    m_testMBeanEnabled = testMBeanEnabled;
  }

  @Deprecated // replaced by next constructor
  public DBWLMInstanceContextImpl
    (
    String systemID,
    Version version,
    WLMPersistenceMgr persistenceMgr,
    WLMLogger dbwlmlogger,
    WLMLogger gomlogger,
    Map<String, String> testProps,
    boolean singleStepEnabled,
    boolean testMBeanEnabled,
    TestHookDispatcher testHookDispatcher
    )
  {
    super( version, persistenceMgr, dbwlmlogger, gomlogger, testHookDispatcher, testProps );
    m_SystemID = systemID;
    m_singleStepEnabled = singleStepEnabled;
    m_testMBeanEnabled = testMBeanEnabled;
  }

  public DBWLMInstanceContextImpl
    (
    String systemID,
    Version version,
    WLMPersistenceMgr persistenceMgr,
    WLMLogger dbwlmlogger,
    WLMLogger gomlogger,
    boolean singleStepEnabled,
    boolean testMBeanEnabled,
    TestHookDispatcher testHookDispatcher
    )
  {
    // The base receives the initial configuration map from ConfigHelper in place of
    // caller-supplied test properties.
    super( version, persistenceMgr, dbwlmlogger, gomlogger, testHookDispatcher, ConfigHelper.getInitialConfigMap() );
    m_SystemID = systemID;
    m_singleStepEnabled = singleStepEnabled;
    m_testMBeanEnabled = testMBeanEnabled;
  }

  @Override
  public String getSystemID()
  {
    return m_SystemID;
  }
  
  @Override
  public boolean singleStepEnabled()
  {
    return m_singleStepEnabled;
  }

  @Override
  public boolean testMBeanEnabled()
  {
    return m_testMBeanEnabled;
  }

}
