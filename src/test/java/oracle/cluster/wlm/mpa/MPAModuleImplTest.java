/*
 * Runs the MPA module through its real lifecycle against a temporary memory file and steps it by
 * hand with runTask. Each run reads the file, smooths each server's free memory and publishes the
 * result to the mediator, where the tests read it back. Records logged on the second logger are
 * captured by message id, so the tests can count data-source messages.
 */
package oracle.cluster.wlm.mpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import oracle.cluster.wlm.container.framework.WLMUncheckedClientErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.util.TestHookDispatcherImpl;
import oracle.wlm.rulefacts.NodeMemoryMetrics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The module as DBWLM creates it, in single-step mode, reading node memory through the OS monitor
 * stand-in from a file that the test changes between runs (one run each 5 seconds).
 */
public class MPAModuleImplTest
{
   /**
    * Message ids of the records logged on m_gom, in logging order.
    */
   private final List<String> m_gomIds = new ArrayList<String>();
   private final WLMLogger m_gom = WLMLogger.getWLMLogger("wlm.test.mpa.gom");
   private final Handler m_handler = new Handler()
   {
      public void publish(LogRecord r)
      {
         // Keeps the text before the first colon, so a message starting "Wlmg-1010:" is recorded
         // as Wlmg-1010.
         m_gomIds.add(r.getMessage().split(":")[0]);
      }
      public void flush()
      {
      }
      public void close()
      {
      }
   };
   private Path m_file;
   private DBWLMMediator m_mediator;
   private MPAModuleImpl m_mpa;

   @Before
   public void setUp() throws Exception
   {
      // The file path and both smoothing factors are set before the context and loader exist, so
      // they are in place when the module is created.
      m_file = Files.createTempFile("memory", ".properties");
      System.setProperty("wlm.stubs.memory", m_file.toString());
      System.setProperty("oracle.cluster.wlm.mpa.alpha", "0.5");
      System.setProperty("oracle.cluster.wlm.mpa.gamma", "0.5");
      // The handler is attached before the module starts, so no message is missed.
      m_gom.addHandler(m_handler);
      DBWLMInstanceContextImpl ctx = new DBWLMInstanceContextImpl("wlmclu", null, null,
         WLMLogger.getWLMLogger("wlm.test.mpa"), m_gom, true, false, new TestHookDispatcherImpl());
      m_mediator = new DBWLMMediator(ctx, null, null);
      // The cast gives the tests access to setFreeRunning and runTask.
      m_mpa = (MPAModuleImpl) new MPALoader(m_mediator, ctx).getMPAModule();
      m_mpa.initComponent();
      m_mpa.crossRegisterComponent();
      m_mpa.activateComponentTasks();
   }

   @After
   public void tearDown() throws Exception
   {
      // Free running is set before deactivation, so a task that is waiting for a step can stop.
      m_mpa.setFreeRunning();
      m_mpa.deactivateComponentTasks();
      m_gom.removeHandler(m_handler);
      // The properties are cleared so that other tests do not pick up this file or these factors.
      Files.deleteIfExists(m_file);
      System.clearProperty("wlm.stubs.memory");
      System.clearProperty("oracle.cluster.wlm.mpa.alpha");
      System.clearProperty("oracle.cluster.wlm.mpa.gamma");
   }

   private void run(String memory) throws Exception
   {
      // The file is rewritten in full before each step, so a run sees only these lines.
      Files.write(m_file, memory.getBytes("UTF-8"));
      m_mpa.runTask();
   }

   @Test
   public void publishesTheSmoothedSampleOfEachServer() throws Exception
   {
      // Each line is a server name, an equals sign and five numbers; node1's free memory goes
      // 1000, 2000, 3000 across the three runs.
      run("node1=16384,1000,8192,0,0\nnode2=8192,4000,4096,0,0\n");
      run("node1=16384,2000,8192,0,0\nnode2=8192,4000,4096,0,0\n");
      // Third level: 0.5*3000 + 0.5*(1500 + 250) = 2375.
      run("node1=16384,3000,8192,0,0\n");
      // free memory of node1 smoothed: 1000, 1500 (trend 250), 2375; node2 has left
      Set<NodeMemoryMetrics> nodes = m_mediator.getCurrentMemoryMetrics().getNodeMetrics();
      // node2 is missing from the third file, so its sample is dropped rather than carried over.
      assertEquals(1, nodes.size());
      NodeMemoryMetrics node1 = nodes.iterator().next();
      assertEquals("node1", node1.getServerName());
      assertEquals(2375, node1.getFreeMem(), 1e-9);
      assertEquals(16384, node1.getPhysMem(), 1e-9);
   }

   /**
    * The timeout fails the test instead of letting it hang if runTask waits for a step.
    */
   @Test(timeout = 30000)
   public void noStepAfterSetFreeRunning() throws Exception
   {
      run("node1=16384,1000,8192,0,0\n");
      // the next run is due in 5 seconds, and it runs without a step
      m_mpa.setFreeRunning();
      try
      {
         // A step requested after free running is refused with key Wlmf-3018.
         m_mpa.runTask();
         fail();
      }
      catch (WLMUncheckedClientErrorException e)
      {
         assertEquals("Wlmf-3018", e.getKey());
      }
   }

   @Test
   public void logsDataSourceLostAndBackOnceEach() throws Exception
   {
      Files.delete(m_file);
      // With the file gone, the run finds no data and nothing is published.
      m_mpa.runTask();
      assertFalse(m_mediator.isMPADataAvailable());
      assertTrue(m_mediator.getCurrentMemoryMetrics().getNodeMetrics().isEmpty());
      // A second run without data logs nothing more.
      m_mpa.runTask();
      run("node1=16384,1000,8192,0,0\n");
      assertTrue(m_mediator.isMPADataAvailable());
      // A second good run logs nothing either, so each change of state is logged exactly once,
      // with the loss first.
      m_mpa.runTask();
      assertEquals(Arrays.asList("Wlmg-1010", "Wlmg-1011"), m_gomIds);
   }
}
