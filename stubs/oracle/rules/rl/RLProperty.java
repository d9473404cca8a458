/*
 * Stand-in for the rules engine: oracle.rules.rl.RLProperty, one declared property of a rules
 * class.
 */
package oracle.rules.rl;

import oracle.rules.rl.exceptions.RLIllegalArgumentException;

public class RLProperty {
    private final RLClass m_class;
    private final String m_name;

    RLProperty(RLClass cls, String name) {
        m_class = cls;
        m_name = name;
    }

    public int getInt(RLObject o) throws RLIllegalArgumentException {
        Object v = m_class.isInstance(o) ? o.getPropertyValue(m_name) : null;
        if (!(v instanceof Integer)) {
            throw new RLIllegalArgumentException(m_class.getName() + "." + m_name + " is not an int of " + o);
        }
        return (Integer) v;
    }
}
