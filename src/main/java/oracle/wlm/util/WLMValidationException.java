/*
 * A checked exception, so callers must declare or catch it; both constructors pass straight to
 * Exception.
 */
package oracle.wlm.util;

/**
 * A document that does not parse or does not match its schema, or a policy set whose content
 * does not hold together.
 */
public class WLMValidationException extends Exception
{
    public WLMValidationException(String msg)
    {
        super(msg);
    }

    public WLMValidationException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
