/*
 * Runs scheduled tasks on one worker thread and can hold each task until a client lets it run.
 * Single-step mode is chosen once, in the constructor. In that mode, beforeExecute blocks the
 * worker on a permit queue. runTask posts a permit, then waits until afterExecute hands back an
 * acknowledgement, so each runTask call runs one task to completion. setFreeRunning sets an exit
 * flag and posts one last permit, and the worker then turns single-step off for good.
 */
package oracle.cluster.wlm.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedClientErrorException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;

public class WLMScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
{
    private final boolean m_singleStepSupported;
    /**
     * Volatile because the worker thread clears it in beforeExecute while client threads read it
     * in runTask.
     */
    private volatile boolean m_singleStepEnabled;
    /**
     * Written by a client in setFreeRunning and read by the worker after it takes a permit.
     */
    private volatile boolean m_exitSingleStep;

    /**
     * Unbounded, so putting a permit never blocks. A permit posted while no task is waiting stays
     * queued for the next beforeExecute.
     */
    private final LinkedBlockingQueue<Object>  m_permissionToProceed;
    /**
     * A put blocks the worker in afterExecute until runTask takes the object, so the worker and
     * the client meet at the end of each task.
     */
    private final SynchronousQueue<Object>  m_acknowledgeCompletion;
    private final WLMInstanceContext m_WLMInstanceContext;
    private final WLMLogger          m_logger;
    private final String             m_name;

    public WLMScheduledThreadPoolExecutor (ThreadFactory                                   threadFactory,
                                           final WLMInstanceContext wlmInstanceContext,
                                           final boolean            singleStepSupported,
                                           final String             name) 
    {
        // A core size of 1 gives a single worker, so tasks run one after another and each permit
        // releases one task.
        super(1,threadFactory);
        m_WLMInstanceContext = wlmInstanceContext;
        m_logger             = m_WLMInstanceContext.getLogger();
        m_singleStepSupported= singleStepSupported;
        m_name               = name;

        // Single-step needs both the caller's flag and the context's setting; the queues exist
        // only when both are true.
        if (m_singleStepSupported)
        {
            m_singleStepEnabled = m_WLMInstanceContext.singleStepEnabled();
        }
        else
        {
            m_singleStepEnabled = false;
        }

        if (m_singleStepEnabled)
        {
            m_logger.log(WLMLogger.WLMLogLevel.FINEST,"Single-step support enabled.");
            m_permissionToProceed = new LinkedBlockingQueue<Object> ();
            m_acknowledgeCompletion = new SynchronousQueue<Object> ();
        }
        else
        {
            m_logger.log(WLMLogger.WLMLogLevel.FINEST,"Single-step support disabled.");
            m_permissionToProceed = null;
            m_acknowledgeCompletion = null;
        }

        m_exitSingleStep = false;
    }

    // In single-step mode each task waits for a permit granted by runTask() or setFreeRunning().
    @Override
    protected void   beforeExecute(Thread t, Runnable r)
    {
        if (m_singleStepEnabled)
        {
            m_logger.log(WLMLogger.WLMLogLevel.FINEST,"Acquiring single-step SynchronousQueue in task " +
                         t.getName()+". Scheduler name : "+m_name);
            try
            {
                m_permissionToProceed.take();
                // The permit came from setFreeRunning, so this task and all later ones run without
                // permits, and afterExecute skips the handshake.
                if (m_exitSingleStep)
                {
                    m_singleStepEnabled = false;
                    m_logger.log(WLMLogger.WLMLogLevel.FINEST,"Switched to free-running mode in task " +
                                 t.getName()+". Scheduler name : "+m_name);
                }
            }
            catch (InterruptedException ie)
            {
                // beforeExecute cannot throw a checked exception, so the interrupt is wrapped as
                // the unchecked Wlmf-3016.
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
            }
        }
        super.beforeExecute(t,r);
    }

    @Override
    protected void   afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r,t);
        // The hook runs before the acknowledgement, so runTask returns only after the hook has
        // finished.
        m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.WLMScheduledTP_1, r, t);

        if (m_singleStepEnabled)
        {
            m_logger.log(WLMLogger.WLMLogLevel.FINEST,
                         "Posting single-step SynchronousQueue for client acknowledgement "+
                         r.getClass().getName()+". Scheduler name : "+m_name);
            try
            {
                // For example, runTask puts a permit, the worker's take returns, the task runs,
                // and this put meets runTask's take, which lets runTask return.
                m_acknowledgeCompletion.put(new Object());
            }
            catch (InterruptedException ie)
            {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
            }
        }
    }

    /**
     * Synchronized so only one client at a time waits for an acknowledgement; fails with Wlmf-3018
     * outside single-step mode, which ends with setFreeRunning.
     */
    public synchronized void runTask ()
    {
        // Also refuses once setFreeRunning has set the flag, even before the worker has taken the
        // final permit.
        if (!m_singleStepEnabled || m_exitSingleStep)
        {
            throw new WLMUncheckedClientErrorException("Wlmf-3018");
        }
        m_logger.log(WLMLogger.WLMLogLevel.FINEST,
                     "Granting permission to run in scheduler "+m_name);
        try
        {
            m_permissionToProceed.put(new Object());
        }
        catch (InterruptedException ie)
        {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }

        try
        {
            m_logger.log(WLMLogger.WLMLogLevel.FINEST,
                         "Awaiting acknowledgement in scheduler "+m_name);
            m_acknowledgeCompletion.take();
        }
        catch (InterruptedException ie)
        {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
    }

    public synchronized void setFreeRunning ()
    {
        // Set before the permit is posted, so the worker that takes this permit sees the flag.
        m_exitSingleStep = true;
        try
        {
            m_permissionToProceed.put(new Object());
        }
        catch (InterruptedException ie)
        {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
    }
}
