package oracle.wlm.rulefacts;

/**
 * The kind of a server pool: Rac pools hold database instances.
 */
public enum SpType
{
    Rac
}
