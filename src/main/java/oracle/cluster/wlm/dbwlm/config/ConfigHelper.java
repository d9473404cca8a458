/*
 * Copies the system properties that have string keys and values into a new map at call time; later
 * property changes never reach a map already returned.
 */
package oracle.cluster.wlm.dbwlm.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The initial configuration of the program: the system properties it was started with, for
 * example -Doracle.cluster.wlm.mpa.alpha=0.5.
 */
public class ConfigHelper
{
  public static Map<String, String> getInitialConfigMap()
  {
    Map<String, String> config = new HashMap<String, String>();
    for (String name : System.getProperties().stringPropertyNames())
    {
      config.put(name, System.getProperty(name));
    }
    return config;
  }
}
