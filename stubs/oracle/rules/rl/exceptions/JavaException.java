/*
 * Stand-in for the rules engine: oracle.rules.rl.exceptions.JavaException, which carries an
 * exception thrown by Java code that the rules called.
 */
package oracle.rules.rl.exceptions;

public class JavaException extends RLException {
    public JavaException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
