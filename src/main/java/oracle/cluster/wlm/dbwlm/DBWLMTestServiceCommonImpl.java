/*
 * Forwards four single-step test operations (metric collection, recommendation, auto actions and
 * free-running mode) to a WLMMediatorTest, and passes any exception the mediator raises to
 * WLMCommonInstance.handleException. The try blocks catch every Exception, so a WLMException
 * thrown by these methods can only come from handleException.
 */
package oracle.cluster.wlm.dbwlm;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediatorTest;
import oracle.cluster.wlm.container.log.WLMLogger;

public class DBWLMTestServiceCommonImpl
{
   private final WLMMediatorTest m_WLMMediatorTest;
   private final WLMLogger m_logger;
   private final WLMCommonInstance m_WLMCommonInstance;

   public DBWLMTestServiceCommonImpl(
      WLMMediatorTest mediator, 
      WLMInstanceContext ctx, 
      WLMCommonInstance wlmci)
   {
      m_WLMMediatorTest = mediator;
      m_logger = ctx.getLogger();
      m_WLMCommonInstance = wlmci;
   }

   public void collectDbMetrics() throws WLMException
   {
      try
      {
         m_WLMMediatorTest.collectDbMetrics();
      }
      catch (Exception e)
      {
         // Catching Exception rather than a narrower type sends runtime failures from the
         // mediator's components through handleException too. An Error is not caught and
         // propagates unchanged.
         m_WLMCommonInstance.handleException(e);
      }
   }

   public void runRecommend() throws WLMException
   {
      try
      {
         m_WLMMediatorTest.runRecommend();
      }
      catch (Exception e)
      {
         m_WLMCommonInstance.handleException(e);
      }
   }

   public void runAutoActions() throws WLMException
   {
      try
      {
         m_WLMMediatorTest.runAutoActions();
      }
      catch (Exception e)
      {
         m_WLMCommonInstance.handleException(e);
      }
   }

   public void setFreeRunning() throws WLMException
   {
      try
      {
         m_WLMMediatorTest.setFreeRunning();
      }
      catch (Exception e)
      {
         m_WLMCommonInstance.handleException(e);
      }
   }
}
