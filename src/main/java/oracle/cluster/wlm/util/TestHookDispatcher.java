/*
 * Contract keyed by enum constants: program code calls invoke at a location with its arguments,
 * and tests install a hook for that location with setHook.
 */
package oracle.cluster.wlm.util;

/**
 * Lets tests run code at named points of the program. In production nothing is registered and
 * invoke does nothing.
 */
public interface TestHookDispatcher<T extends Enum<T>>
{
  /**
   * A piece of test code run at a location with the arguments the program passes there.
   */
  interface TestHook
  {
    void run(Object... args);
  }

  void invoke(T location, Object... args);

  void setHook(T location, TestHook hook);
}
