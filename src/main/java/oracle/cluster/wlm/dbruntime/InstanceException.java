/*
 * Checked exception marking one instance's data or SQL call as unusable, optionally wrapping the
 * cause.
 */
package oracle.cluster.wlm.dbruntime;

/**
 * The data or a SQL call of one database instance is bad; the instance gets generated metrics.
 */
public class InstanceException extends Exception
{
    public InstanceException()
    {
        super();
    }

    public InstanceException( Exception cause )
    {
        super( cause );
    }
}
