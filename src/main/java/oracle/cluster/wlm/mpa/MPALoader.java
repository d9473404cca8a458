/*
 * Builds the instance's memory pressure analysis module once, at construction, from the mediator
 * and instance context, and returns that same object on every later call.
 */
package oracle.cluster.wlm.mpa;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;

/**
 * Creates the MPA module of a WLM instance. The module registers itself with the mediator when it
 * is built.
 */
public class MPALoader
{
   private final MPAModule m_MPAModule;

   public MPALoader(WLMMediator mediator, WLMInstanceContext ctxt)
   {
      m_MPAModule = new MPAModuleImpl(mediator, ctxt);
   }

   public MPAModule getMPAModule()
   {
      return m_MPAModule;
   }
}
