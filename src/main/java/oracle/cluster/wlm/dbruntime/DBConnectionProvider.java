/*
 * Factory contract the pool uses to open each instance's connection.
 */
package oracle.cluster.wlm.dbruntime;

import oracle.wlm.rulefacts.DbInstConf;

public interface DBConnectionProvider {
  public DBConnection createDBConnection(PasswdFetcher passwdProvider, DbInstConf instConf);
}
