/*
 * Store interface for each managed system's status and policy set; the factory loads a system with
 * loadManagedSystemInfo, then tests getManagedSystems and writes a new system with
 * storeManagedSystemInfo.
 */
package oracle.cluster.wlm.container.persistence;

import java.util.Set;

import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.util.WLMValidationException;

/**
 * The store for the state of each managed system and its policy set.
 */
public interface WLMPersistenceMgr
{
  WLMPolicySet getPolicySetObj(String systemID);

  PolicyInfo getPolicyInfo(String systemID);

  void buildPolicyInfo(String policyName) throws WLMValidationException;

  void storePolicySetAndPolicy(String systemID, String policySet, String policyName);

  /**
   * startWLMInstance expects a WLMUncheckedStableStoreException here when the store has no record
   * of the system yet.
   */
  WLMInstanceStatusInfo loadManagedSystemInfo(String systemID);

  void storeManagedSystemInfo(WLMInstanceStatusInfo statusInfo);

  WLMServiceCommon.WLMDeployment getWLMDeployment();

  String getSystemIdentifier();

  boolean getEnabledStatus();

  String[] getEnabledPCNames();

  String getCurrentPolicy();

  void loadInstanceInfo(String systemID);

  void destroyAllManagedSystemInfo(String systemID);

  Set<String> getManagedSystems();
}
