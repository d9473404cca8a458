/*
 * Single-method callback that returns the WLM user's password for a database ID, or fails with a
 * persistence exception.
 */
package oracle.cluster.wlm.dbruntime;

import oracle.cluster.wlm.dbwlm.persistence.DBWLMPersistenceMgrException;

/**
 * Gives the password of the WLM user of a database.
 */
public interface PasswdFetcher
{
    String getPasswd( String dbID ) throws DBWLMPersistenceMgrException;
}
