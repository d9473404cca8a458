/*
 * Builds DBWLM instances for the container framework. createWLMInstance first checks that the
 * requested system ID is the cluster name. It then builds an instance context whose single-step
 * and test-MBean flags come from DBRuntimeProperties, wires a DBWLMMediator with a service manager
 * and event helper over that context, and returns a DBWLM that has not been started.
 */
package oracle.cluster.wlm.dbwlm;

import java.io.IOException;

import javax.management.MBeanServer;

import oracle.cluster.wlm.container.framework.WLMClientErrorException;
import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMController;
import oracle.cluster.wlm.container.framework.WLMException;
import oracle.cluster.wlm.container.framework.WLMFactoryCommonImplBase;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbruntime.DBRuntimeProperties;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.cluster.wlm.event.EventHelper;
import oracle.cluster.wlm.util.TestHookDispatcherImpl;
import oracle.ops.mgmt.cluster.Version;

// A DBWLM specific implementation.
public class DBWLMFactoryCommonImpl extends WLMFactoryCommonImplBase
{

  public DBWLMFactoryCommonImpl(WLMFactoryContext factoryCtx, MBeanServer mbeanServer,
                                 WLMController controller)
  {
    super(factoryCtx, mbeanServer, controller);
  }
  
  /**
   * Method that will create an instance of the WLM for the specified system.
   *
   * @param systemID
   * @param version
   * @param persistenceMgr
   * @return the new DBWLM instance
   * @throws WLMException
   */
  @Override
  public WLMCommonInstance createWLMInstance( String systemID, Version version,
                                              WLMPersistenceMgr persistenceMgr
                                             ) throws WLMException
  {
    // Rejects any system other than this cluster before any context or mediator is created.
    validateSystemID(systemID);
    
    WLMInstanceContext wlmInstanceContext = new DBWLMInstanceContextImpl
                                                           (
                                                            systemID,
                                                            version,
                                                            persistenceMgr,
                                                            m_WLMFactoryContext.getLogger(),
                                                            m_WLMFactoryContext.getGOMLogger(),
                                                            getProperty("dbwlm.singlestep.enabled"),
                                                            getProperty("dbwlm.testmbean.enabled")
                                                            );

    // When assertions are enabled, the context must carry a TestHookDispatcherImpl.
    assert wlmInstanceContext.getTestHookDispatcher() instanceof TestHookDispatcherImpl;
    DBWLMMediator dbwlmMediator = new DBWLMMediator(
                                                    wlmInstanceContext, 
                                                    new DBWLMServiceMgr(wlmInstanceContext),
                                                    new EventHelper(wlmInstanceContext)
                                                    );
    
    // The returned instance is not started; startService must be called before its MBeans exist.
    return new DBWLM( dbwlmMediator, wlmInstanceContext, m_MBeanServer );
  }

  private boolean getProperty(String property)
  {
    boolean propValue = false;
    try
    {
      // Boolean.valueOf is true only for the text true in any letter case, so a missing key
      // (defaulted to false) or a value like yes gives false, while dbwlm.testmbean.enabled=TRUE
      // yields true.
      propValue = Boolean.valueOf(DBRuntimeProperties.getInstance().getProperty(property, "false"));
    }
    catch (ConfigFileNotFoundException cfnfe)
    {
      // A missing config file or a read failure also yields false instead of propagating.
      propValue = false;
    }
    catch (IOException ioe)
    {
      propValue = false;
    }
    return propValue;
  }

  public void validateSystemID( String systemID ) throws WLMClientErrorException
  {
    // The comparison is exact and case-sensitive, and a null systemID throws NullPointerException
    // here; with cluster name c1 and systemID C1, Wlmf-3008 is thrown carrying the field name and
    // the given value.
    if ( !systemID.equals( DBWLMServiceMgr.getClusterName() ) )
    {
      throw new WLMClientErrorException( "Wlmf-3008", new Object[]{"systemID", systemID} );
    }
  }

}
