/*
 * Holds the version, the two loggers, the test-hook dispatcher and the startup configuration given
 * at construction, and hands each back unchanged. Building an instance also passes both loggers to
 * GOMLoggingHelper.init.
 */
package oracle.cluster.wlm.container.framework;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.GOMLoggingHelper;
import oracle.cluster.wlm.dbwlm.config.ConfigHelper;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.cluster.wlm.util.TestHookDispatcherImpl;
import oracle.ops.mgmt.cluster.Version;

public class WLMBaseContextImpl implements WLMBaseContext {
  private final Version                  m_Version;
  private final TestHookDispatcher       m_testHookDispatcher;
  private final WLMLogger                m_DBWLMLogger;
  private final WLMLogger                m_GOMLogger;
  private final Map<String, String>      m_initialConfig;

  public WLMBaseContextImpl(Version version, WLMLogger dbwlmlogger,WLMLogger gomLogger)
  {
    // Public callers get a new TestHookDispatcherImpl and the map from
    // ConfigHelper.getInitialConfigMap(). The package-private constructor lets same-package code
    // inject both instead.
    this(version, dbwlmlogger, gomLogger, new TestHookDispatcherImpl(), ConfigHelper.getInitialConfigMap());    
  }

  WLMBaseContextImpl(Version version, WLMLogger dbwlmlogger,WLMLogger gomLogger,
                   TestHookDispatcher testHookDispatcher,
                   Map<String, String> initialConfig)
  {
    m_Version = version;
    m_DBWLMLogger = dbwlmlogger;
    m_GOMLogger = gomLogger;
    m_testHookDispatcher = testHookDispatcher;
    // Runs on every construction, so each new context passes its own loggers to GOMLoggingHelper.
    GOMLoggingHelper.init(m_DBWLMLogger, m_GOMLogger);
    // The map is copied and then wrapped as unmodifiable. Later changes to the caller's map do not
    // show here, and callers cannot modify it. A null initialConfig throws NullPointerException
    // from the HashMap copy.
    m_initialConfig =
      Collections.unmodifiableMap( new HashMap<String, String>(initialConfig) );
  }

  public WLMLogger getLogger()
  {
    return m_DBWLMLogger;
  }

  public WLMLogger getGOMLogger()
  {
    return m_GOMLogger;
  }

  public Version getVersion()
  {
    return m_Version;
  }

  public TestHookDispatcher getTestHookDispatcher()
  {
    return m_testHookDispatcher;
  }

  public Map<String, String> getInitialConfig()
  {
    return m_initialConfig;
  }
}
