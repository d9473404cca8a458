package oracle.cluster.wlm.container.framework;

import java.util.Map;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.util.TestHookDispatcher;
import oracle.ops.mgmt.cluster.Version;

/**
 * Services shared by WLM container parts: two loggers, version, test hooks and the startup
 * configuration.
 */
public interface WLMBaseContext {

  WLMLogger getLogger();

  WLMLogger getGOMLogger();

  Version getVersion();

  TestHookDispatcher getTestHookDispatcher();

  Map<String, String> getInitialConfig();
}
