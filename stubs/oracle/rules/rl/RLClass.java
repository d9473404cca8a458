/*
 * Stand-in for the rules engine: oracle.rules.rl.RLClass, a class declared by a "class" line of
 * the loaded rules, with its property names.
 */
package oracle.rules.rl;

import java.util.List;

import oracle.rules.rl.exceptions.RLIllegalArgumentException;
import oracle.rules.rl.exceptions.UndefinedException;

public class RLClass {
    private final String m_name;
    private final List<String> m_properties;

    RLClass(String name, List<String> properties) {
        m_name = name;
        m_properties = properties;
    }

    public static RLClass forName(String name, RuleSession s) throws UndefinedException {
        RLClass c = s.getRLClass(name);
        if (c == null) {
            throw new UndefinedException("class " + name + " is not defined");
        }
        return c;
    }

    public RLProperty getProperty(String prop) throws RLIllegalArgumentException {
        if (!m_properties.contains(prop)) {
            throw new RLIllegalArgumentException(m_name + " has no property " + prop);
        }
        return new RLProperty(this, prop);
    }

    public boolean isInstance(RLObject o) {
        return o.getRLClass() == this;
    }

    String getName() {
        return m_name;
    }
}
