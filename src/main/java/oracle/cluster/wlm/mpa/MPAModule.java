/*
 * Read-only view that the rules query each run: whether analysis is switched on, whether data came
 * in, and the latest sample.
 */
package oracle.cluster.wlm.mpa;

import oracle.wlm.rulefacts.MemoryMetrics;

/**
 * The memory pressure analysis (MPA) service that the mediator hands on to the rules: the latest
 * smoothed memory sample of the cluster's servers.
 */
public interface MPAModule
{
   MemoryMetrics getSample();

   boolean isMPAEnabled();

   /**
    * Whether the memory data source could be read on the last run.
    */
   boolean isMPADataAvailable();
}
