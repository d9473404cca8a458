/*
 * Stand-in for the database driver's SQL object value: an ordered list of attributes.
 */
package oracle.sql;

/**
 * Returns the attributes exactly as given, unlike the driver's STRUCT, which needs a descriptor
 * and converts its attributes to Java types.
 */
public class STRUCT extends Datum {
    private final Object[] m_attributes;

    public STRUCT(Object[] attributes) {
        m_attributes = attributes;
    }

    public Object[] getAttributes() {
        return m_attributes.clone();
    }
}
