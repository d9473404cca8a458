/*
 * Stand-in for the rules engine: oracle.rules.rl.exceptions.RLIllegalArgumentException, raised
 * for an unknown property or a value of the wrong kind.
 */
package oracle.rules.rl.exceptions;

public class RLIllegalArgumentException extends RLException {
    public RLIllegalArgumentException(String msg) {
        super(msg);
    }
}
