/*
 * Stand-in for the database driver's callable statement: reads an ARRAY OUT parameter.
 * The in-process database (wlmstubs.db) hands out statements implementing it.
 */
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.ARRAY;

public interface OracleCallableStatement extends CallableStatement {
    ARRAY getARRAY(int parameterIndex) throws SQLException;
}
