/*
 * A WLMException subtype for persistence manager failures, carrying a message key, one argument
 * and the causing exception.
 */
package oracle.cluster.wlm.dbwlm.persistence;

import oracle.cluster.wlm.container.framework.WLMException;

/**
 * The persistence manager could not read what a database needs, such as its credentials.
 */
public class DBWLMPersistenceMgrException extends WLMException
{
  public DBWLMPersistenceMgrException(String key, Object arg, Exception cause)
  {
    super(key, arg, cause);
  }
}
