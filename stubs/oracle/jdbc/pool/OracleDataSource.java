/*
 * Stand-in for the database driver's data source. getConnection() opens a session on the
 * in-process database stand-in (wlmstubs.db.StubDatabase) named by the URL's SERVICE_NAME and
 * INSTANCE_NAME; no socket is opened, so the timeouts are only kept.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import wlmstubs.db.StubDatabase;

public class OracleDataSource {
    private String m_user;
    private String m_password;
    private String m_url;

    public void setUser(String user) {
        m_user = user;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    public void setURL(String url) {
        m_url = url;
    }

    /**
     * Both setters below drop their argument; the real data source applies them to new
     * connections.
     */
    public void setLoginTimeout(int timeout) {
    }

    public void setConnectionProperties(Properties props) {
    }

    public Connection getConnection() throws SQLException {
        return StubDatabase.connect(m_url, m_user, m_password);
    }
}
