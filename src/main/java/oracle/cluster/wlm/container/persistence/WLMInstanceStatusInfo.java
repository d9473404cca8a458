/*
 * Serializable record of one managed system's stored state that the persistence manager reads and
 * writes; the factory builds one with deployment NONE and disabled for a system the store lacks.
 * Every field has a getter and a setter, and the no-argument constructor leaves all fields null,
 * that is, unloaded.
 */
package oracle.cluster.wlm.container.persistence;

import java.io.Serializable;

import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.ops.mgmt.cluster.Version;

/**
 * The stored state of one managed system. A null deployment, enabled flag or release version means
 * that the value has not been loaded yet.
 */
public class WLMInstanceStatusInfo implements Serializable
{
  private String m_SystemID;
  private WLMDeployment m_Deployment;
  private Boolean m_Enabled;
  private Version m_ReleaseVersion;
  private String[] m_EnabledPCNames;
  private String m_CurrentPolicy;

  public WLMInstanceStatusInfo()
  {
  }

  public WLMInstanceStatusInfo(String systemID, WLMDeployment deployment, boolean enabled,
                               Version releaseVersion, String[] enabledPCNames,
                               String currentPolicy)
  {
    m_SystemID = systemID;
    m_Deployment = deployment;
    // Goes through setEnabled so the flag is always one of the two canonical Boolean objects.
    setEnabled(enabled);
    m_ReleaseVersion = releaseVersion;
    m_EnabledPCNames = enabledPCNames;
    m_CurrentPolicy = currentPolicy;
  }

  public String getSystemID()
  {
    return m_SystemID;
  }

  public void setSystemID(String systemID)
  {
    m_SystemID = systemID;
  }

  public WLMDeployment getWLMDeployment()
  {
    return m_Deployment;
  }

  public void setWLMDeployment(WLMDeployment deployment)
  {
    m_Deployment = deployment;
  }

  /**
   * The canonical Boolean objects, so that two flags of the same value are the same object.
   */
  public Boolean isEnabled()
  {
    return m_Enabled;
  }

  public void setEnabled(Boolean enabled)
  {
    // A null stays null, meaning not loaded; any other value is replaced by Boolean.TRUE or
    // Boolean.FALSE.
    m_Enabled = enabled == null ? null : Boolean.valueOf(enabled.booleanValue());
  }

  public Version getWLMReleaseVersion()
  {
    return m_ReleaseVersion;
  }

  public void setWLMReleaseVersion(Version releaseVersion)
  {
    m_ReleaseVersion = releaseVersion;
  }

  public String[] getEnabledPCNames()
  {
    // The stored array itself is returned, and the setter keeps the array it is given, so a change
    // to that array changes this record.
    return m_EnabledPCNames;
  }

  public void setEnabledPCNames(String[] enabledPCNames)
  {
    m_EnabledPCNames = enabledPCNames;
  }

  public String getCurrentPolicy()
  {
    return m_CurrentPolicy;
  }

  public void setCurrentPolicy(String currentPolicy)
  {
    m_CurrentPolicy = currentPolicy;
  }
}
