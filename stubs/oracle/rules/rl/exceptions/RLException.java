/*
 * Stand-in for the rules engine: oracle.rules.rl.exceptions.RLException, the base of the
 * engine's checked exceptions.
 */
package oracle.rules.rl.exceptions;

public class RLException extends Exception {
    public RLException(String msg) {
        super(msg);
    }

    public RLException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
