package oracle.cluster.wlm.mpa;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.LogHelper;
import oracle.cluster.wlm.container.log.LogTags;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.dbwlm.GOMLoggingHelper;
import oracle.cluster.wlm.util.ExceptionHelper;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.cluster.wlm.util.WLMScheduledThreadPoolExecutor;
import oracle.evc.client.IPDOSConnection;
import oracle.evc.client.IPDOSException;
import oracle.evc.client.IPDOSFactory;
import oracle.evc.client.IPDOSFactoryImpl;
import oracle.evc.client.IPDOSParseException;
import oracle.evc.client.IPDOSRow;
import oracle.evc.client.IPDOSTable;
import oracle.evc.client.IPDOSTimeoutException;
import oracle.evc.client.IPDOSView;
import oracle.wlm.rulefacts.MemoryMetrics;
import oracle.wlm.rulefacts.NodeMemoryMetrics;

public class MPAModuleImpl
      extends WLMComponent
      implements MPAModule, WLMSingleStep
{

   /**
    * The time for which the MPA Shutdown is supposed to wait for the scheduler
    * to terminate. In case the scheduler doesn't terminate in this time,
    * MPA will throw an error.
    *
    * Units : Seconds
    */
   private final int SCHEDULER_AWAIT_TERMINATION_TIME = 60;

   /**
    * The delay between every 2 runs of the MPA task
    *
    * Units : Milliseconds
    */
   private final int MPA_TASK_DELAY = 5 * 1000;

   /** Milliseconds in an hour */
   private final long MS_IN_AN_HOUR = 60 * 60 * 1000;

   /** Timeout that is passed to IPDOS while getting a connection */
   private final int IPD_TIMEOUT = 4000;// 4 seconds


   /**
    * This holds raw, unsmoothed samples covering at most the last hour.
    */
   private List<MemoryMetrics> m_RawMetricsHistory;

   /**
    * This holds smoothed samples, trimmed to one hour like the raw history.
    */
   private List<MemoryMetrics> m_SmoothedMetricsHistory;
   
   /**
    * This map is keyed by server name and is read and changed only by the MPA task.
    */
   private Map<String, DoubleExponentialSmoother<NodeMemoryMetrics>> m_smoothers = new HashMap<String, DoubleExponentialSmoother<NodeMemoryMetrics>>();

   private double m_alpha;

   private double m_gamma;
   
   /**
    * getSample() may be called from other threads, so the task publishes each smoothed sample
    * through this reference.
    */
   private AtomicReference<MemoryMetrics> m_sample = new AtomicReference<MemoryMetrics>();

   /**
    * The connection to the underlying IPD/OS datastore
    */
   private IPDOSConnection m_IPDOSConnection;

   /**
    * Whether alert data is unavailable. Initially false, set to true when
    * the data source becomes unavailable, and back to false when it is
    * available again.
    */
   private boolean m_alertDataUnavailable = false;

   /**
    * This is cleared on each cross-registration, so availability is reported again after
    * re-registration.
    */
   private boolean m_initialStateLogged = false;

   /**
    * The WLM Logger associated with this component
    */
   private final WLMLogger m_WLMLogger;

   private final IPDOSFactory m_ipdosFactory;

   /**
    * The scheduler service, which will schedule task executions for this
    * component.
    */
   private ScheduledExecutorService m_MPAScheduler;

   /**
    * The result object corresponding to the MPA Task
    */
   private ScheduledFuture m_MPAResult;

   /**
    * The actual runnable that the MPA will periodically run. The run() method
    * will be executed by the repeated executions of the MPA thread
    */
   private final Runnable m_MPATask = new Runnable()
   {
      public void run()
      {
         IPDOSView sample = null;

         try
         {
            /* If the connection has been disconnected */
            if (m_IPDOSConnection == null)
            {
               // Need to get a connection
               m_IPDOSConnection = m_ipdosFactory.getConnection(IPD_TIMEOUT);
            }

            sample = m_IPDOSConnection.getSampleTimeout();

            // Wlmg-1011 is logged on the first successful fetch after registration and on each
            // recovery from unavailability, never on every run.
            if (m_alertDataUnavailable || ! m_initialStateLogged)
            {
               /*
                * If the data was previously unavailable or the initial state
                * has not been logged yet, log that data is available.
                */
               GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1011");
               m_alertDataUnavailable = false;
               m_initialStateLogged = true;

               m_WLMInstanceContext.getTestHookDispatcher().
                     invoke(TestHookLocation.MPADataSourceAvailable, this);
            }
         }
         catch (IPDOSException ipdose)
         {
            if (m_WLMLogger.isLoggable(WLMLogLevel.CONFIG))
               m_WLMLogger.log(WLMLogLevel.CONFIG,
                    "Got exception while fetching sample : " +
                    ipdose.getMessage());

            // Fall back to an empty sample and disconnect the connection
            sample = getEmptySample();

            if (m_IPDOSConnection != null)
            {
               m_IPDOSConnection.disconnect();
               m_IPDOSConnection = null;
            }
         }
         catch (IPDOSParseException ipdospe)
         {
            if (m_WLMLogger.isLoggable(WLMLogLevel.CONFIG))
               m_WLMLogger.log(WLMLogLevel.CONFIG,
                    "Got exception while fetching sample : " +
                    ipdospe.getMessage());

            // Fall back to an empty sample and disconnect the connection
            sample = getEmptySample();

            if (m_IPDOSConnection != null)
            {
               m_IPDOSConnection.disconnect();
               m_IPDOSConnection = null;
            }
         }
         catch (IPDOSTimeoutException ipdoste)
         {
            if (m_WLMLogger.isLoggable(WLMLogLevel.CONFIG))
               m_WLMLogger.log(WLMLogLevel.CONFIG,
                    "Got timeout while fetching IPDOS sample");

            // Fall back to an empty sample and disconnect the connection
            sample = getEmptySample();

            // Disconnect, since the state of the connection is unknown
            // after an exception
            if (m_IPDOSConnection != null)
            {
               m_IPDOSConnection.disconnect();
               m_IPDOSConnection = null;
            }
         }

         // The sample is never null here, because each caught failure substitutes an empty view.
         // Any other exception ends this run and, under scheduleWithFixedDelay, all later runs
         // too. assertStillOK() then reports it.
         if (m_WLMLogger.isLoggable(WLMLogLevel.FINEST))
            m_WLMLogger.log(WLMLogLevel.FINEST, sample.toString());

         m_WLMInstanceContext.getTestHookDispatcher().
               invoke(TestHookLocation.MPAModuleTask_1, this);

         MemoryMetrics metrics = getMemoryMetrics(sample);
         
         m_RawMetricsHistory.add(metrics);

         // Smooth the raw sample
         Set<NodeMemoryMetrics> smoothedNmm = new HashSet<NodeMemoryMetrics>();
         Set<String> nodesSeen = new HashSet<String>();
         for (NodeMemoryMetrics nmm : metrics.getNodeMetrics())
         {
           String node = nmm.getServerName();
           
           // A smoother is created on the first sample from a node and reused while that node
           // keeps appearing.
           if (m_smoothers.get(node) == null)
             m_smoothers.put(node, new DoubleExponentialSmoother<NodeMemoryMetrics>(m_alpha, m_gamma, nmm.getNumberOfSmoothableValues()));
           
           smoothedNmm.add(m_smoothers.get(node).smooth(nmm));
           
           nodesSeen.add(node);
         }
         // The smoothed sample is built from the raw sample together with the set of smoothed node
         // metrics.
         MemoryMetrics smoothedMM = new MemoryMetrics(metrics, smoothedNmm);
         
         if (m_WLMLogger.isLoggable(WLMLogLevel.FINEST))
         {
           StringBuilder sb = new StringBuilder();
           sb.append(LogTags.getTag("LogTags.BeginMemoryMetrics"))
           .append(smoothedMM.toString())
           .append(LogTags.getTag("LogTags.ReprDelim"))
           .append(LogHelper.toRepr(smoothedMM))
           .append(LogTags.getTag("LogTags.EndMemoryMetrics"));
           
           m_WLMLogger.log(WLMLogLevel.FINEST, sb.toString());
         }
         
         // remove nodes not seen
         Iterator<String> sIter = m_smoothers.keySet().iterator();
         // Dropping the smoothers of nodes missing from this sample means a node that returns
         // later starts with fresh smoothing state. A failed fetch yields no nodes, so it clears
         // every smoother.
         while (sIter.hasNext())
         {
           String nodeName = sIter.next();
           if (! nodesSeen.contains(nodeName))
             sIter.remove();
         }
         
         // add the smoothed sample to the list
         m_SmoothedMetricsHistory.add(smoothedMM);

         // Set the new sample
         m_sample.set(smoothedMM);

         m_WLMLogger.log(WLMLogLevel.FINEST,
               "Expiring raw metrics samples older than one hour");
         // Neither history is ever empty here, because init() seeds both and this run has just
         // appended one entry. The newest entry always survives, since its gap to itself is 0. At
         // one run every 5 s, about 720 entries span the hour.
         expireOldSamples(m_RawMetricsHistory);
         expireOldSamples(m_SmoothedMetricsHistory);


         // The connection is still null here only if this run failed to connect or fetch. The
         // Wlmg-1010 message is logged once, on the change to unavailable, and not again on each
         // failed run.
         if (m_IPDOSConnection == null && ! m_alertDataUnavailable)
         {
            GOMLoggingHelper.log(WLMLogLevel.INFO, "Wlmg-1010");
            m_alertDataUnavailable = true;
            m_initialStateLogged = true;

            m_WLMInstanceContext.getTestHookDispatcher().
                  invoke(TestHookLocation.MPADataSourceUnavailable, this);
         }
      }
   };

   public MPAModuleImpl(WLMMediator mediator, WLMInstanceContext ctxt)
   { 
      // The real factory is given the context logger.
      this(mediator, ctxt, new IPDOSFactoryImpl(ctxt.getLogger()));
   }

   /**
    * Test Constructor, which takes the mediator, the instance context
    * and ipdosFactory
    *
    * @param mediator the mediator object
    * @param ctxt the instance context
    * @param ipdosFactory the IPDOSFactory implementation
    */
   public MPAModuleImpl(
           WLMMediator mediator, WLMInstanceContext ctxt,
           IPDOSFactory ipdosFactory)
   {
      super(mediator, ctxt);
      
      // The logger must be assigned before initializeProperties(), which logs warnings.
      m_WLMLogger = m_WLMInstanceContext.getLogger();
      m_ipdosFactory = ipdosFactory;
      m_RawMetricsHistory = new ArrayList<MemoryMetrics>();
      m_SmoothedMetricsHistory = new ArrayList<MemoryMetrics>();
      
      initializeProperties(ctxt);
   }
   
   /**
    * Both constants default to 1.0. If either key is missing or unparsable, both fall back to 1.0.
    * A parsed value outside [0, 1] is replaced on its own. For example, alpha 0.5 with gamma 2
    * gives alpha 0.5 and gamma 1.0.
    */
   private void initializeProperties(WLMInstanceContext ctx) 
   {
     final double DEFAULT_SMOOTH_CONST = 1.0;
     double alpha = DEFAULT_SMOOTH_CONST;
     double gamma = DEFAULT_SMOOTH_CONST;
     
     try
     {
       alpha = Double.parseDouble(
              ctx.getInitialConfig().get("oracle.cluster.wlm.mpa.alpha"));
       gamma = Double.parseDouble(
              ctx.getInitialConfig().get("oracle.cluster.wlm.mpa.gamma"));
       
       if (alpha < 0.0 || alpha > 1.0)
       {
         m_WLMLogger.log(WLMLogLevel.WARNING, "Using default alpha as value " +
           alpha + " is invalid.");
         alpha = DEFAULT_SMOOTH_CONST;
       }
       
       if (gamma < 0.0 || gamma > 1.0)
       {
         m_WLMLogger.log(WLMLogLevel.WARNING, "Using default gamma as value " + 
           gamma + " is invalid.");
         gamma = DEFAULT_SMOOTH_CONST;
       }
     }
     catch (NumberFormatException nfe)
     {
       m_WLMLogger.log(WLMLogLevel.WARNING, 
               "Using default alpha and gamma values as at least one of those "
               + "specified is invalid.");
       alpha = DEFAULT_SMOOTH_CONST;
       gamma = DEFAULT_SMOOTH_CONST;
     }
     catch (NullPointerException npe)
     {
       m_WLMLogger.log(WLMLogLevel.WARNING, 
               "Using default alpha and gamma values as at least one is not "
               + "specified.");
       alpha = DEFAULT_SMOOTH_CONST;
       gamma = DEFAULT_SMOOTH_CONST;
     }
     
     m_alpha = alpha;
     m_gamma = gamma;
     
     m_WLMLogger.log(WLMLogLevel.FINEST, "Parameters : alpha=" + m_alpha + 
       ", gamma=" + m_gamma);
   }

   // Service methods

   public MemoryMetrics getSample()
   {
      return m_sample.get();
   }

   public boolean isMPAEnabled()
   {
     return true;
   }
   
   public boolean isMPADataAvailable()
   {
     return ! m_alertDataUnavailable;
   }

   /** Helping methods */

   /**
    * Expires old samples in the passed history list
    *
    * @param history
    *          the history, in which we have to expire old samples
    */
   private final void expireOldSamples(List<MemoryMetrics> history)
   {
      // Remove all items that are older than the last hour
      while (history.get(history.size() - 1).getTimestamp().getTime() -
               history.get(0).getTimestamp().getTime() > MS_IN_AN_HOUR)
         history.remove(0);
   }

   // Single-step methods

   public void runTask()
   {
      // This is valid only in single-step mode, and only after activateTasks() has created the
      // scheduler.
      assert m_WLMInstanceContext.singleStepEnabled();
      m_WLMLogger.log(WLMLogLevel.FINEST, "Running task");

      ((WLMScheduledThreadPoolExecutor)m_MPAScheduler).runTask();
   }

   public void setFreeRunning()
   {
      assert m_WLMInstanceContext.singleStepEnabled();
      m_WLMLogger.log(WLMLogLevel.FINEST, "Switching to free-running mode");

      ((WLMScheduledThreadPoolExecutor)m_MPAScheduler).setFreeRunning();
   }

   /**
    * Returns a MemoryMetrics object from the IPDOSView
    *
    * @param sample the sample we obtained from IPDOS
    * @return the MemoryMetrics object corresponding to the sample
    */
   private MemoryMetrics getMemoryMetrics(IPDOSView sample)
   {
      // Expiry uses this local creation time, not the COLLECTION_TIMESTAMP column.
      Date timestamp = new Date();
      Set<IPDOSTable> tables = sample.getTables();
      Set<NodeMemoryMetrics> nodeMetrics = new HashSet<NodeMemoryMetrics>();
      Iterator<IPDOSTable> it = tables.iterator();
      while (it.hasNext())
      {
         IPDOSTable tbl = it.next();
         Set<IPDOSRow> rows = tbl.getRows();
         Iterator<IPDOSRow> rowIter = rows.iterator();
         while (rowIter.hasNext())
         {
            IPDOSRow row = rowIter.next();
            // Memory columns must arrive as Integer and are widened to double. The quality flag
            // stays an Integer.
            NodeMemoryMetrics nmm = new NodeMemoryMetrics(
                  (String) row.getValue("NODE_NAME"),
                  ((Integer)(row.getValue("PHYSICAL_MEMORY"))).doubleValue(),
                  ((Integer)(row.getValue("FREE_MEMORY"))).doubleValue(),
                  ((Integer)(row.getValue("SWAP_TOTAL"))).doubleValue(),
                  ((Integer)(row.getValue("SWAP_IN_USE"))).doubleValue(),
                  (Integer)(row.getValue("DATA_QUALITY_FLAG")),
                  (String) row.getValue("COLLECTION_TIMESTAMP"));
            nodeMetrics.add(nmm);
         }
      }
      return new MemoryMetrics(timestamp, nodeMetrics);
   }

   /**
    * Get the initial sample that we must set, before the first sample is
    * retrieved from IPDOS
    *
    * @return the initial sample
    */
   private MemoryMetrics getInitialSample()
   {
      // Initial sample is always empty
      return MemoryMetrics.getEmptySample();
   }

   /**
    * Get the empty sample, in which there are no tables and no rows.
    *
    * @return the empty IPDOSView object
    */
   private IPDOSView getEmptySample()
   {
      // The empty view follows the same path as real data and produces metrics with no nodes.
      return new IPDOSView(
         0, IPDOSView.ViewKind.MemoryMetrics, "Node Memory Metrics",
         new HashSet<>(), new HashSet<>());
   }

   // Life-cycle methods


   @Override
   protected void init()
   {
      // Seeding an empty sample means getSample() never returns null before the first run, and
      // expireOldSamples() always has an entry to compare against.
      MemoryMetrics mm = getInitialSample();
      m_sample.set(mm);
      m_RawMetricsHistory.add(mm);
      m_SmoothedMetricsHistory.add(mm);
      
      m_WLMLogger.log(WLMLogLevel.FINEST, "Initialized MPAModule successfully");
   }

   @Override
   protected void crossRegister()
   {
      // Set to false
      m_initialStateLogged = false;

      m_WLMLogger.log(WLMLogLevel.FINEST,
              "Cross registered MPAModule successfully");
   }

   @Override
   protected void activateTasks()
   {
      // Start the MPA scheduler
      m_MPAScheduler =
         new WLMScheduledThreadPoolExecutor(new ThreadFactory()
         {
            public Thread newThread(Runnable r)
            {
               // The millisecond suffix distinguishes the threads created by successive
               // activations.
               return new Thread
                  (r, "MPA Task Thread " + (new Date()).getTime());
            }
         }, m_WLMInstanceContext, true, "MPA");

      // The first run starts at once. Each later run starts 5000 ms after the previous one ends,
      // so runs never overlap.
      m_MPAResult = m_MPAScheduler.scheduleWithFixedDelay
         (m_MPATask, 0, MPA_TASK_DELAY, TimeUnit.MILLISECONDS);

      // Debug
      m_WLMLogger.log(WLMLogLevel.FINEST, "The MPA Task has been started");
   }

   @Override
   protected void deactivateTasks()
   {
      try
      {
         m_WLMLogger.log(WLMLogLevel.FINEST,
               "Attempting to deactivate MPA task now");

         assert (m_MPAResult != null) :
               "Attempting to deactivate MPA task when its not activated.";

         // Shutdown the scheduler, and awaitTermination for some time
         if (m_MPAScheduler != null)
         {
            m_MPAScheduler.shutdown();
            // The running task gets up to 60 seconds to finish. If it takes longer, an error is
            // thrown and the scheduler reference is kept.
            if (! m_MPAScheduler.awaitTermination
               (SCHEDULER_AWAIT_TERMINATION_TIME, TimeUnit.SECONDS))
            {
               throw new WLMUncheckedInternalErrorException("Wlmd-2018",
                  "MPA Task", null);
            }
            // The reference is cleared only after a clean termination.
            m_MPAScheduler = null;
            m_WLMLogger.log(WLMLogLevel.FINEST,
                  "The MPA Task has been terminated");
         }
      }
      catch (InterruptedException ie)
      {
         throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
      }
   }

   @Override
   protected void unRegister()
   {
      if (m_IPDOSConnection != null)
         m_IPDOSConnection.disconnect();
      m_WLMLogger.log(WLMLogLevel.FINEST,
              "Unregistered MPAModule successfully");
   }

   @Override
   protected void destroy()
   {
      m_WLMLogger.log(WLMLogLevel.FINEST, "Destroyed MPAModule successfully");
   }

   @Override
   public void assertStillOK()
   {
      if (m_Status==ComponentStatus.ACTIVATED)
      {
         try
         {
            assert m_MPAResult != null : "MPA Task not started";

            // The future completes only when the repeating task has stopped, by throwing or by
            // cancellation. get() then rethrows the cause, which is passed on unchecked.
            if (m_MPAResult.isDone())
            {
               m_MPAResult.get();
            }
         }
         catch (ExecutionException ee)
         {
            ExceptionHelper.launderThrowable
                    (ee.getCause());
         }
         catch (Exception e)
         {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
         }
      }
   }
}
