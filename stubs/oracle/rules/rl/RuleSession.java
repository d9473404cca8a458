/*
 * Stand-in for the rules engine: oracle.rules.rl.RuleSession. It is not a rule language: it holds
 * a working memory of Java objects and runs the functions that the loaded text binds to methods
 * of a Java rule program. The text given to executeRuleset has one declaration per line ('#'
 * starts a comment):
 *   program <java class>             the rule program, built anew at load and at each reset
 *   class <name> <property>...       a rules class, such as main.Rts with its int time
 *   function <name>                  the public method <name>(RuleSession) of the program
 * Built-in functions: reset (empties the working memory and rebuilds the program), and with one
 * argument assert and retract. What a program method throws comes out wrapped in JavaException.
 */
package oracle.rules.rl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.rules.rl.exceptions.JavaException;
import oracle.rules.rl.exceptions.RLException;
import oracle.rules.rl.exceptions.UndefinedException;

public class RuleSession {
    private final List<Object> m_facts = new ArrayList<Object>();
    private final Set<Object> m_present = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Map<String, RLClass> m_classes = new HashMap<String, RLClass>();
    private final Map<String, Method> m_functions = new HashMap<String, Method>();
    private Class<?> m_programClass;
    private Object m_program;

    public void executeRuleset(String ruleset) throws RLException {
        for (String line : ruleset.split("\n")) {
            String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
            if (w[0].isEmpty()) {
                continue;
            }
            if (w[0].equals("program") && w.length == 2) {
                try {
                    m_programClass = Class.forName(w[1], true, Thread.currentThread().getContextClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new UndefinedException("program " + w[1] + " is not found");
                }
                newProgram();
            } else if (w[0].equals("class") && w.length >= 2) {
                m_classes.put(w[1], new RLClass(w[1], Arrays.asList(w).subList(2, w.length)));
            } else if (w[0].equals("function") && w.length == 2 && m_programClass != null) {
                try {
                    m_functions.put(w[1], m_programClass.getMethod(w[1], RuleSession.class));
                } catch (NoSuchMethodException e) {
                    throw new UndefinedException("function " + w[1] + " is not in " + m_programClass.getName());
                }
            } else {
                throw new RLException("cannot read the rules line: " + line);
            }
        }
    }

    public Object callFunction(String name) throws RLException {
        if (name.equals("reset")) {
            synchronized (this) {
                m_facts.clear();
                m_present.clear();
            }
            newProgram();
            return null;
        }
        Method m = m_functions.get(name);
        if (m == null) {
            throw new UndefinedException("function " + name + " is not defined");
        }
        try {
            return m.invoke(m_program, this);
        } catch (InvocationTargetException e) {
            throw new JavaException("function " + name + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            throw new RLException("function " + name + " cannot be called", e);
        }
    }

    public synchronized Object callFunctionWithArgument(String name, Object arg) throws RLException {
        if (name.equals("assert")) {
            // A repeated assert of the same object changes nothing here, whereas the real engine
            // treats it as an update of that fact.
            if (m_present.add(arg)) {
                m_facts.add(arg);
            }
        } else if (name.equals("retract")) {
            if (m_present.remove(arg)) {
                m_facts.removeIf(f -> f == arg);
            }
        } else {
            throw new UndefinedException("function " + name + " with an argument is not defined");
        }
        return null;
    }

    /**
     * A copy, in the order of assertion, so the rules may retract while they iterate.
     */
    public synchronized Iterator<?> getFactObjects() {
        return new ArrayList<Object>(m_facts).iterator();
    }

    RLClass getRLClass(String name) {
        return m_classes.get(name);
    }

    private void newProgram() throws RLException {
        if (m_programClass == null) {
            return;
        }
        try {
            m_program = m_programClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new JavaException("program " + m_programClass.getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new UndefinedException("program " + m_programClass.getName() + " cannot be built");
        }
    }
}
