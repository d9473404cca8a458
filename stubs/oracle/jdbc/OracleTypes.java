/*
 * Stand-in for the database driver's type-code constants; only the code the capability call
 * registers its array OUT parameter with.
 */
package oracle.jdbc;

public class OracleTypes {
    public static final int ARRAY = java.sql.Types.ARRAY;
}
