/*
 * Stand-in for the database driver's SQL collection value.
 */
package oracle.sql;

/**
 * Built from bare elements, unlike the driver's ARRAY, which needs a descriptor and a connection.
 */
public class ARRAY {
    private final Datum[] m_elements;

    public ARRAY(Datum[] elements) {
        m_elements = elements;
    }

    public Datum[] getOracleArray() {
        return m_elements.clone();
    }
}
