/*
 * Scheduled executor fixed at a single core thread, made by the given factory, on which delayed,
 * periodic and immediately submitted tasks run in turn.
 */
package oracle.cluster.wlm.util;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;

/**
 * One worker thread that runs both periodic and on-demand tasks, one after the other, so that
 * state touched only by its tasks needs no locking.
 */
public class WLMMixedThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
  public WLMMixedThreadPoolExecutor(ThreadFactory threadFactory, WLMInstanceContext ctxt)
  {
    super(1, threadFactory);
  }
}
