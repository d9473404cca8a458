/*
 * Context handed to the factory: the base context plus the one persistence manager that every
 * instance of the factory is given.
 */
package oracle.cluster.wlm.container.framework;

import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;

/**
 * Base context plus the persistence manager that factories and instances share.
 */
public interface WLMFactoryContext extends WLMBaseContext
{
  WLMPersistenceMgr getPersistenceMgr();
}
