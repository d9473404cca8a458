/*
 * Builds a DBConnection from an instance's database name, instance name and connect string,
 * sharing the single logger given at construction.
 */
package oracle.cluster.wlm.dbruntime;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.DbInstConf;

public class DBConnectionProviderImpl implements DBConnectionProvider {

  WLMLogger m_logger;

  public DBConnectionProviderImpl(WLMLogger logger) {
    m_logger = logger;
  }

  @Override
  public DBConnection createDBConnection(PasswdFetcher passwdProvider, DbInstConf instConf) {
    // The password source is handed through unchanged.
    return new DBConnection(passwdProvider, instConf.getDbName(), instConf.getInstName(),
                            instConf.getConnectString(), m_logger);
  }
}
