/*
 * Unchecked exception base whose text is resolved from its key in the default locale when it is
 * built; only subclasses can construct it.
 */
package oracle.cluster.wlm.container.framework;

/**
 * Parent of the unchecked exceptions raised inside the engine. Like WLMException it carries a
 * message key and its arguments; WLMCommonInstance.handleException turns it into a WLMException
 * for the client.
 */
public class WLMRuntimeException extends RuntimeException
{
  private final String m_Key;
  private final Object[] m_Args;

  protected WLMRuntimeException(String key, Object[] args, Throwable cause)
  {
    super(WLMException.getText(key, args, java.util.Locale.getDefault()), cause);
    m_Key = key;
    // A null argument list becomes an empty array, so getArgs never returns null.
    m_Args = args == null ? new Object[0] : args;
  }

  public String getKey()
  {
    return m_Key;
  }

  public Object[] getArgs()
  {
    return m_Args;
  }
}
