/*
 * Stand-in for the rules engine: oracle.rules.rl.exceptions.UndefinedException, raised for a
 * class or function that the loaded rules do not define.
 */
package oracle.rules.rl.exceptions;

public class UndefinedException extends RLException {
    public UndefinedException(String msg) {
        super(msg);
    }
}
