/*
 * Checked exception for a database or instance that is not open or whose connection has ended,
 * optionally wrapping the cause.
 */
package oracle.cluster.wlm.dbruntime;

/**
 * The database or instance is not open, or the connection to it has been terminated.
 */
public class NotOpenException extends Exception
{
    public NotOpenException()
    {
        super();
    }

    public NotOpenException( Exception cause )
    {
        super( cause );
    }
}
