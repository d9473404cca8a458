/*
 * Stand-in for the rules engine: oracle.rules.rl.RLObject, an instance of a class declared in
 * the loaded rules.
 */
package oracle.rules.rl;

public interface RLObject {
    RLClass getRLClass();

    Object getPropertyValue(String name);
}
