/*
 * Checks the component lifecycle guard on the MPA module built through MPALoader. Activating it at
 * once throws WLMUncheckedInternalErrorException with key Wlmf-3012, whose arguments are the
 * implementation class name and the states REGISTERED, ACTIVATED and CREATED in that order. Init
 * and destroy must still work afterwards.
 */
package oracle.cluster.wlm.container.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.dbwlm.DBWLMInstanceContextImpl;
import oracle.cluster.wlm.dbwlm.DBWLMMediator;
import oracle.cluster.wlm.mpa.MPALoader;
import oracle.cluster.wlm.util.TestHookDispatcherImpl;

import org.junit.Test;

public class WLMComponentTest
{
  @Test
  public void aComponentMovedOutOfOrderGetsWlmf3012AndKeepsItsState()
  {
    WLMLogger log = WLMLogger.getWLMLogger("test.component");
    DBWLMInstanceContextImpl ctx = new DBWLMInstanceContextImpl("wlmclu", null, null, log, log,
        false, false, new TestHookDispatcherImpl());
    DBWLMMediator mediator = new DBWLMMediator(ctx, null, null);
    WLMComponent mpa = (WLMComponent) new MPALoader(mediator, ctx).getMPAModule();
    // The loader alone leaves exactly one component in the mediator.
    assertEquals(1, mediator.getWLMComponents().size());
    try
    {
      mpa.activateComponentTasks();
      // Reached only if activation did not throw.
      fail();
    }
    catch (WLMUncheckedInternalErrorException e)
    {
      assertEquals("Wlmf-3012", e.getKey());
      assertArrayEquals(new Object[] {"MPAModuleImpl", WLMComponent.ComponentStatus.REGISTERED,
                                      WLMComponent.ComponentStatus.ACTIVATED,
                                      WLMComponent.ComponentStatus.CREATED}, e.getArgs());
    }
    // The failed activation must not block init and destroy; m_Status is read directly, from the
    // same package.
    mpa.initComponent();
    mpa.destroyComponent();
    assertEquals(WLMComponent.ComponentStatus.DESTROYED, mpa.m_Status);
  }
}
