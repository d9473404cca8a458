/*
 * Adds a persistence manager, returned by getPersistenceMgr, to the base context. The other state,
 * and the GOMLoggingHelper initialization, come from WLMBaseContextImpl.
 */
package oracle.cluster.wlm.container.framework;

import java.util.Map;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.ops.mgmt.cluster.Version;

public class WLMFactoryContextImpl extends WLMBaseContextImpl
                                    implements WLMFactoryContext
{
  private final WLMPersistenceMgr        m_WLMPersistenceMgr;

  public WLMFactoryContextImpl(
           Version version,
           WLMPersistenceMgr persistence,
           WLMLogger dbwlmlogger,
           WLMLogger gomLogger)
  {
    // Takes the base defaults: a new TestHookDispatcherImpl and ConfigHelper's initial config map.
    super(version, dbwlmlogger, gomLogger);
      m_WLMPersistenceMgr = persistence;
    }

  public WLMFactoryContextImpl(
           Version version,
               WLMPersistenceMgr wlmPersistenceMgr,
               WLMLogger dbwlmlogger,
               WLMLogger gomLogger,
               TestHookDispatcher testHookDispatcher,
               Map<String, String> initialConfig)
  {
    // Callers inject the test-hook dispatcher and the initial config here. The base copies the
    // config into an unmodifiable map.
    super(version, dbwlmlogger, gomLogger, testHookDispatcher, initialConfig);
    m_WLMPersistenceMgr = wlmPersistenceMgr;
  }

  public WLMPersistenceMgr getPersistenceMgr()
  {
    return m_WLMPersistenceMgr;
  }
}
