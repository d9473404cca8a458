/*
 * Keeps at most one hook per location in a concurrent map, so tests may set hooks while program
 * threads invoke them.
 */
package oracle.cluster.wlm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The default dispatcher: runs the hook registered for a location, if any.
 */
public class TestHookDispatcherImpl<T extends Enum<T>> implements TestHookDispatcher<T>
{
  private final Map<T, TestHook> m_Hooks = new ConcurrentHashMap<T, TestHook>();

  public void invoke(T location, Object... args)
  {
    TestHook hook = m_Hooks.get(location);
    if (hook != null)
    {
      hook.run(args);
    }
  }

  public void setHook(T location, TestHook hook)
  {
    // A null hook clears the location, since ConcurrentHashMap accepts no null values; locations
    // must be non-null for the same reason.
    if (hook == null)
      m_Hooks.remove(location);
    else
      m_Hooks.put(location, hook);
  }
}
