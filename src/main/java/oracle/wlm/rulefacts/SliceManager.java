/*
 * Contract through which the rules ask one pool's slice manager for a change that moves CPUs;
 * SliceManagerFactory locates the manager by slice id.
 */
package oracle.wlm.rulefacts;

import java.util.Map;

/**
 * Moves CPUs between the slices (databases) of one server pool.
 */
public interface SliceManager
{
    /**
     * Names the pool whose slices this manager moves CPUs between.
     */
    String getSpName();

    /**
     * The change that moves cpus CPUs from one slice to another.
     *
     * @param currCpuMap "serverPool:slice" to the slice's CPU count now
     * @return null if a slice cannot have its CPUs set
     * @throws IllegalArgumentException if a slice is unknown or has fewer CPUs than asked
     */
    KnobChgCommon getSliceCpuKnobImpl(int cpus, String fromSlice, String toSlice,
                                      Map<String, Integer> currCpuMap)
        throws IllegalArgumentException;
}
