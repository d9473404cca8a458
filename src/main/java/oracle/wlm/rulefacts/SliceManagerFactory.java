package oracle.wlm.rulefacts;

/**
 * Gives the rules the slice manager of a server pool.
 */
public interface SliceManagerFactory
{
    /**
     * @param sliceId "serverPool:slice"
     * @return null if the pool has no slice manager
     */
    SliceManager getSliceManager(String sliceId);
}
