/*
 * Keeps workload-management state in the cluster registry (OCR) as leaf keys under SYSTEM.WLM, and
 * mirrors it in two in-memory caches: a status object and a parsed policy set. Store methods write
 * a field to OCR only when it differs from the cache, then update the cache, so the cache keeps
 * matching what was last written. Load methods fill the cache from OCR only for fields still unset
 * and then serve reads from memory. Whenever a policy set and current policy are both known, a
 * PolicyInfo with a rising version number is rebuilt and published through an AtomicReference.
 * Storing a policy set must come before setting a non-NONE deployment or enabling, because
 * storeData rejects those writes while no policy set is cached. A separate synchronized method
 * reads a database wallet secret.
 */
package oracle.cluster.wlm.dbwlm.persistence;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWAccessDeniedException;
import oracle.cluster.wallet.CLSWAliasNotExistException;
import oracle.cluster.wallet.CLSWException;
import oracle.cluster.wallet.CLSWNotExistException;
import oracle.cluster.wlm.container.framework.WLMBaseContext;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.framework.WLMUncheckedInfrastructureProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInstallProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.framework.WLMUncheckedStableStoreException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.servicemgmt.DBWLMServiceMgr;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.rawdevice.OCR;
import oracle.ops.mgmt.rawdevice.OCRException;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.schemas.helpers.PolicySetHelper;
import oracle.wlm.schemas.policyset.PerfPolicyType;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.util.WLMSchemaHelper;
import oracle.wlm.util.WLMValidationException;
import oracle.wlm.util.WLMValidator;

public class DBWLMPersistenceMgr implements WLMPersistenceMgr
{
  static final String  CLASS_NAME = DBWLMPersistenceMgr.class.getName();

  /**
   * Root registry key; every leaf is stored at the path "SYSTEM.WLM.<leaf name>".
   */
  static final String KEY_WLM_ROOT = "SYSTEM.WLM";
  /**
   * Appended after every name, including the last, when an array is flattened into one string.
   */
  static final String PC_NAMES_DELIM = "|||";
  private String              m_crsHome                     = null;
  private Util                m_util                        = null;
  protected static WLMPersistenceMgr m_PersistMgr           = null;
  /**
   * Replaced as a whole on each rebuild, so readers of getPolicyInfo see either the previous
   * object or the new one.
   */
  private AtomicReference<PolicyInfo> m_immutablePolicyInfo = null;
  private OCR                 m_ocr                         = null;
  private WLMLogger           m_logger                      = null;
  private Version             m_version                     = null;
  private WLMBaseContext      m_ctx                         = null;


  /**
   * Leaf key names under the root; createAllWlmKeys and destroyAllWlmKeys walk all of them in
   * declaration order.
   */
  private enum ocrLeafKey
  {
    KEY_DEPLOYMENT_TYPE       ("DEPLOYMENT_TYPE"),
    KEY_ENABLED_BOOL          ("ENABLED_BOOL"),
    KEY_SYSTEM_ID             ("SYSTEM_ID"),
    KEY_RELEASE_VERSION       ("RELEASE_VERSION"),
    KEY_ENABLED_PC_NAMES      ("ENABLED_PC_NAMES"),
    KEY_CURRENT_POLICY        ("CURRENT_POLICY"),
    KEY_POLICYSET             ("POLICYSET");


    private ocrLeafKey(String value) 
    {
      m_ocrLeafKey = value;
    }
    private String m_ocrLeafKey;
    private String keyValue() {return m_ocrLeafKey;}     
  }
  
  /*
   * The following m data objects represent cached info, and should only be modified
   * in sync with actual store to OCR
   */
  private WLMInstanceStatusInfo m_cachedStatusInfo = null;
  /**
   * Null means no policy set is cached; storeData refuses to enable or set a non-NONE deployment
   * while it is null.
   */
  private WLMPolicySet m_cachedPolicySetObj = null;
  
  /**
   * Leaves every field null; only the context constructor sets the logger, caches, OCR handle and
   * CRS home.
   */
  protected DBWLMPersistenceMgr ()
  {
  }
  
  /**
   * Seeds the status cache and opens the OCR handle. It also resolves the CRS home that createKey
   * and setKeyValue receive for every write. Each of the three checked setup failures is rethrown
   * unchecked with the same message code.
   */
  public DBWLMPersistenceMgr (WLMBaseContext ctx) 
  {
    m_logger = ctx.getLogger();
    m_version = ctx.getVersion();
    m_ctx = ctx;
    m_logger.entering(CLASS_NAME, "Constructor");
    m_cachedStatusInfo = new WLMInstanceStatusInfo (null, null,  false, m_version, null, null);   
    m_immutablePolicyInfo = new AtomicReference<PolicyInfo>();    
    try
    {
      m_ocr     = OCR.init (7, Version.getVersion("11.2.0.2.0")); 
      m_util    = new Util();
      m_crsHome = m_util.getCRSHome();      
    }
    catch (ConfigurationException ce)
    {
        throw new WLMUncheckedInstallProblemException ("Wlmd-2014", ce);
    }
    catch (OCRException ocre)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ocre);
    }    
    catch (UtilException ue)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ue);
    }
    m_logger.exiting(CLASS_NAME, "Constructor");
  }

  /**
   * The root key must already exist and is never created here; a missing root is an install
   * problem. Leaves that already exist are left alone, so this can run before every store.
   */
  private void createAllWlmKeys()
  {
    try 
    {
      if (!m_ocr.keyExists(KEY_WLM_ROOT))
      {
        throw new WLMUncheckedInstallProblemException ("Wlmd-2015", new Object[]{KEY_WLM_ROOT});
      }
      // create all leaf keys, attach them to root key
      for (ocrLeafKey key : ocrLeafKey.values())
      {
        createWlmOCRKey (key);
      }
    }
    catch (OCRException ocre)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ocre);
    }    
  }
  
  /**
   * Deletes each leaf recursively but keeps the root. An OCR failure stops the loop, so leaves
   * later in declaration order stay in place.
   */
  private void destroyAllWlmKeys() 
  {    
    for (ocrLeafKey key : ocrLeafKey.values())
    {
      destroyWlmOCRKey(key); 
    }   
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "DBWLMPersistenceMgr destroyed all WLM keys");
  }

  private void destroyWlmOCRKey(ocrLeafKey key) 
  {
   try
   {
     m_ocr.deleteKey(KEY_WLM_ROOT +"."+key.keyValue(),/*is_recursive=*/true);
   }
   catch (OCRException ocre)
   {
     throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ocre);
   }
  }

  /**
   * Flattens the names with a trailing delimiter after each, e.g. {"a","b"} becomes "a|||b|||". An
   * empty array becomes "" and null stays null.
   */
  private String toTokenizedString(String[] pcNameArray)
  {
    if (pcNameArray == null) return null;
    String ocrString = new String();
    for(String elem: pcNameArray)
    {
      ocrString = ocrString.concat(elem + PC_NAMES_DELIM);
    }
    return ocrString;
  }
  
  /**
   * Reverses toTokenizedString: split drops trailing empty strings, so "a|||b|||" gives {"a","b"}.
   * An empty stored value gives a one-element array holding "" rather than null.
   */
  private String [] fromTokenizedString(String ocrString)
  {
    String [] pcNameArray = null;
    if (ocrString != null)
    {
      // the delimiter is literal text, not a regular expression
      pcNameArray = ocrString.split(Pattern.quote(PC_NAMES_DELIM));
    }
    return pcNameArray;
  }

  
  /**
   * Creates one leaf only when it is missing, so repeated calls are harmless.
   */
  private void createWlmOCRKey(ocrLeafKey key)
  {
    String keyName = key.keyValue();
    try 
    {
      
      if (m_ocr.keyExists (KEY_WLM_ROOT+"."+keyName))
      {
        m_logger.log(WLMLogger.WLMLogLevel.FINE, "DBWLMPersistenceMgr: key " +keyName +" exists.");
        return; // exit method
      }
      m_ocr.createKey (KEY_WLM_ROOT+"."+keyName, 3, KEY_WLM_ROOT, m_crsHome);
    }
    catch (OCRException ocre)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ocre);
    }
  }

  /**
   * These getters read only the cache; they reflect OCR only after loadManagedSystemInfo or a
   * store has filled it.
   */
  public WLMServiceCommon.WLMDeployment getWLMDeployment()
  {
    return m_cachedStatusInfo.getWLMDeployment();
  }
  
  public String getSystemIdentifier()
  {
    return m_cachedStatusInfo.getSystemID();
  }
  
  public boolean getEnabledStatus()
  {
    return m_cachedStatusInfo.isEnabled();
  }

  public String[] getEnabledPCNames()
  {
    return m_cachedStatusInfo.getEnabledPCNames();
  }
  
  public String getCurrentPolicy()
  {
    return m_cachedStatusInfo.getCurrentPolicy();
  }
  
  /**
   * Each field is compared with the cache and written only when it changed. The cache is updated
   * right after its own write, so a failing write leaves that field's cache value unchanged.
   */
  public void storeManagedSystemInfo(WLMInstanceStatusInfo paramStatusInfo)
  {
    // Store info about the cluster being managed.
    createAllWlmKeys();
    boolean cachedNull;
    boolean paramNull;
    boolean bothNull;
    boolean oneNull;
    
    // Null-aware comparison repeated for each field: write when exactly one side is null, or when
    // both are set and unequal. Nothing is written when both are null.
    cachedNull = m_cachedStatusInfo.getSystemID() == null;
    paramNull = paramStatusInfo.getSystemID() == null;
    bothNull = (cachedNull && paramNull);
    oneNull = (cachedNull && !paramNull) || (paramNull && !cachedNull);
    
    if (oneNull || (!bothNull && (!m_cachedStatusInfo.getSystemID().equals(paramStatusInfo.getSystemID()))))
    {
      storeData(ocrLeafKey.KEY_SYSTEM_ID.keyValue(), paramStatusInfo.getSystemID(), 3);   
      m_cachedStatusInfo.setSystemID(paramStatusInfo.getSystemID());
    }
      
    if (m_cachedStatusInfo.getWLMDeployment() != paramStatusInfo.getWLMDeployment())
    {
      storeData(ocrLeafKey.KEY_DEPLOYMENT_TYPE.keyValue(), paramStatusInfo.getWLMDeployment().toString(), 3);
      m_cachedStatusInfo.setWLMDeployment(paramStatusInfo.getWLMDeployment());      
    }
    if (m_cachedStatusInfo.isEnabled() != paramStatusInfo.isEnabled())
    {
      storeData(ocrLeafKey.KEY_ENABLED_BOOL.keyValue(), paramStatusInfo.isEnabled().toString(), 1);
      m_cachedStatusInfo.setEnabled (paramStatusInfo.isEnabled());
    }
    cachedNull = m_cachedStatusInfo.getWLMReleaseVersion() == null;
    paramNull = paramStatusInfo.getWLMReleaseVersion() == null;
    bothNull = (cachedNull && paramNull);
    oneNull = (cachedNull && !paramNull) || (paramNull && !cachedNull);
    
    if (oneNull || (!bothNull && (!m_cachedStatusInfo.getWLMReleaseVersion().equals(paramStatusInfo.getWLMReleaseVersion()))))
    {
      // A null version is passed as null, and storeData writes it as an empty string.
      storeData(ocrLeafKey.KEY_RELEASE_VERSION.keyValue(), paramNull ? null : paramStatusInfo.getWLMReleaseVersion().toString(), 3);
      m_cachedStatusInfo.setWLMReleaseVersion (paramStatusInfo.getWLMReleaseVersion());
    }

    cachedNull = m_cachedStatusInfo.getEnabledPCNames() == null;
    paramNull = paramStatusInfo.getEnabledPCNames() == null;
    bothNull = (cachedNull && paramNull);
    oneNull = (cachedNull && !paramNull) || (paramNull && !cachedNull);
    
    // Arrays.equals compares element by element, so an equal array in a new instance causes no
    // write.
    if (oneNull || (!bothNull && (!Arrays.equals(m_cachedStatusInfo.getEnabledPCNames(), paramStatusInfo.getEnabledPCNames()))))
    {
      storeData(ocrLeafKey.KEY_ENABLED_PC_NAMES.keyValue(), 
          toTokenizedString(paramStatusInfo.getEnabledPCNames()), 3);
      m_cachedStatusInfo.setEnabledPCNames(paramStatusInfo.getEnabledPCNames());
    }
    
    cachedNull = m_cachedStatusInfo.getCurrentPolicy() == null;
    paramNull = paramStatusInfo.getCurrentPolicy() == null;
    bothNull = (cachedNull && paramNull);
    oneNull = (cachedNull && !paramNull) || (paramNull && !cachedNull);
    
    if (oneNull || (!bothNull && (!m_cachedStatusInfo.getCurrentPolicy().equals(paramStatusInfo.getCurrentPolicy()))) )
    {
      storeData(ocrLeafKey.KEY_CURRENT_POLICY.keyValue(), paramStatusInfo.getCurrentPolicy(), 3);
      m_cachedStatusInfo.setCurrentPolicy(paramStatusInfo.getCurrentPolicy());
      // A new non-null policy rebuilds PolicyInfo only when a policy set is already cached.
      // Otherwise only the name is stored, and PolicyInfo is left as it was.
      if (paramStatusInfo.getCurrentPolicy() != null)
      { // build immutable objects
        if (m_cachedPolicySetObj != null) // ensure some PS is stored before PolicyInfo is built
        {
          try
          {
            buildPolicyInfo(paramStatusInfo.getCurrentPolicy());
          }
          catch (WLMValidationException wlmve)
          {
            throw new WLMUncheckedInternalErrorException ("Wlmf-3016",wlmve);
          }
        }
      }
    }  
    m_logger.exiting(CLASS_NAME, "storeManagedSystemInfo");
  } // storeManagedSystemInfo
  
  /**
   * Fills each cache field from OCR only while it is still unset, then copies the cached values
   * into a new object for the caller. The systemID argument is not used.
   */
  public WLMInstanceStatusInfo loadManagedSystemInfo (String systemID)
  {
    // Load info about a managed system. The systemID argument is ignored.
    WLMInstanceStatusInfo outStatusInfo = new WLMInstanceStatusInfo();
    
    if (m_cachedStatusInfo.getSystemID() == null)
      m_cachedStatusInfo.setSystemID(loadData(ocrLeafKey.KEY_SYSTEM_ID.keyValue()));
    outStatusInfo.setSystemID(m_cachedStatusInfo.getSystemID());
    
    if (m_cachedStatusInfo.getWLMDeployment() == null)
    {
      String deploymentStr = loadData(ocrLeafKey.KEY_DEPLOYMENT_TYPE.keyValue());
      try
      {
        // A null or empty stored value maps to NONE. Any other text must be an exact enum constant
        // name, or valueOf fails and the key is reported as a stable-store error.
        m_cachedStatusInfo.setWLMDeployment ((deploymentStr == null || deploymentStr.equals(""))? 
                                             WLMServiceCommon.WLMDeployment.NONE : WLMServiceCommon.WLMDeployment.valueOf(deploymentStr));
      }
      catch (IllegalArgumentException iae)
      {
        throw new WLMUncheckedStableStoreException ("Wlmf-3021", new Object[]{ocrLeafKey.KEY_DEPLOYMENT_TYPE.keyValue()});
      }
    }
    outStatusInfo.setWLMDeployment(m_cachedStatusInfo.getWLMDeployment());
    // While the cache says disabled, the stored text is reread. Boolean parsing yields true only
    // for "true" in any letter case; anything else, "" included, gives false.
    if (!m_cachedStatusInfo.isEnabled())
      m_cachedStatusInfo.setEnabled(new Boolean(loadData(ocrLeafKey.KEY_ENABLED_BOOL.keyValue())));
    outStatusInfo.setEnabled(m_cachedStatusInfo.isEnabled());
    
    if (m_cachedStatusInfo.getEnabledPCNames() == null)
    {
      String outTokStr = loadData(ocrLeafKey.KEY_ENABLED_PC_NAMES.keyValue());
      // See fromTokenizedString: a stored "" yields {""}, which is not null, so the key is not
      // read again.
      m_cachedStatusInfo.setEnabledPCNames(fromTokenizedString (outTokStr));
    }
    outStatusInfo.setEnabledPCNames(m_cachedStatusInfo.getEnabledPCNames());
    
    if (m_cachedStatusInfo.getWLMReleaseVersion() == null)
    {
      String versStr = loadData(ocrLeafKey.KEY_RELEASE_VERSION.keyValue());
      try
      {
        // A version text that cannot be parsed is reported as an internal error.
        m_cachedStatusInfo.setWLMReleaseVersion(Version.getVersion(versStr));
      }
      catch (ConfigurationException ce)
      {
        throw new WLMUncheckedInternalErrorException ("Wlmf-3016",ce);
      }
    }
    outStatusInfo.setWLMReleaseVersion(m_cachedStatusInfo.getWLMReleaseVersion());
    
    if (m_cachedStatusInfo.getCurrentPolicy() == null)
      m_cachedStatusInfo.setCurrentPolicy( loadData(ocrLeafKey.KEY_CURRENT_POLICY.keyValue()) );
    
    outStatusInfo.setCurrentPolicy(m_cachedStatusInfo.getCurrentPolicy());        
    m_logger.exiting(CLASS_NAME, "loadManagedSystemInfo");
    return outStatusInfo;
  }

  /**
   * Null values are written as empty strings, so a cleared field reads back as "" rather than
   * null. The dtype is passed straight to OCR.
   */
  private void storeData(String keyName, String valueStr, int dtype)
  {
    if (valueStr == null) valueStr = "";

    // a non-NONE deployment or enabling requires a cached PS
    if ((keyName.equals(ocrLeafKey.KEY_DEPLOYMENT_TYPE.keyValue()) && !valueStr.equalsIgnoreCase("NONE")) || 
        ((keyName.equals(ocrLeafKey.KEY_ENABLED_BOOL.keyValue()) &&  valueStr.equalsIgnoreCase("true")))
         )
    {
      // The guard compares case-insensitively: storing ENABLED_BOOL "TRUE" with no cached policy
      // set throws, while "false" or deployment "NONE" always pass.
      if (m_cachedPolicySetObj == null)
        throw new WLMUncheckedInternalErrorException ("Wlmf-3010");
    }
    try
    {
      m_ocr.setKeyValue (KEY_WLM_ROOT + "."+keyName, valueStr, dtype, 3, KEY_WLM_ROOT, m_crsHome);
    }
    catch (OCRException ocre)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014",ocre);
    }
    m_logger.exiting(CLASS_NAME, "storeData","Key: "+ keyName);
  } // storeData

  /*
   * @param keyName
   * Loads (from OCR) and returns key value for a specific key
   */
  private String loadData(String keyName)
  {
    String outData;
    boolean exists;
    try
    {
      // A missing leaf throws instead of returning null, so loading before createAllWlmKeys has
      // run on a fresh registry fails.
      exists = m_ocr.keyExists(KEY_WLM_ROOT + "."+keyName);
      if (!exists) // should not typically fail.
      {
        m_logger.log(WLMLogger.WLMLogLevel.FINEST, "DBWLMPersistenceMgr unable to get key value of key " +keyName +
            " in OCR:"+"  key doesn't exist.");
        throw new WLMUncheckedStableStoreException ("Wlmd-2015", new Object[]{keyName});
      }
      outData = m_ocr.getKeyValue(KEY_WLM_ROOT + "."+keyName);
    }
    catch (OCRException ocre)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014",ocre);
    }
    m_logger.exiting(CLASS_NAME, "loadData","Key: "+ keyName);
    return outData;
    
  }

  /**
   * Steps run in order: schema-validate the stored text, parse it, confirm the cached current
   * policy is in it, then cache it and build PolicyInfo. Only a null value skips all of this; an
   * empty string still goes through validation.
   */
  public void loadAndValidatePolicySet(String systemID)
  {
    // Load and validate policyset
    String policysetStr;
    policysetStr = loadData(ocrLeafKey.KEY_POLICYSET.keyValue());
    if (policysetStr != null)
    {
      try
      {
        WLMValidator.validate(policysetStr, WLMSchemaHelper.WLMSchemaLocation.POLICYSET_KEY.value(),
             WLMSchemaHelper.WLMSchemaType.POLICYSET, m_logger);  
        
        // once PS is validated, we also want to validate currentPolicy from the cache
        assert (m_cachedStatusInfo != null && m_cachedStatusInfo.getCurrentPolicy() != null && m_cachedStatusInfo.getCurrentPolicy().length() != 0 );
        WLMPolicySet psObj = (WLMPolicySet) WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.POLICYSET, policysetStr);
        // Relies on loadManagedSystemInfo having already cached the current policy name.
        if  (!(PolicySetHelper.verifyPolicyInPolicySet(m_cachedStatusInfo.getCurrentPolicy(), psObj)) )
        {
          throw new WLMUncheckedStableStoreException ("Wlmf-3009");
        }
        // The set is cached only after the policy check passes, so a rejected set leaves any
        // earlier cache in place.
        m_cachedPolicySetObj = psObj;
        try
        {
          buildPolicyInfo (m_cachedStatusInfo.getCurrentPolicy());
          if (m_logger.isLoggable(WLMLogger.WLMLogLevel.FINEST))
          {
            String formattedPolicySet = WLMSchemaHelper.toStringWithFormatOption
                               (WLMSchemaHelper.WLMSchemaType.POLICYSET, policysetStr, true);
            m_logger.log(WLMLogger.WLMLogLevel.FINEST, "DBWLMPersistenceMgr loadAndValidatePolicySet(), succeeded in validating stored policy set " + formattedPolicySet);
          }
        }
        catch (WLMValidationException wlmve)
        {
          throw new WLMUncheckedInternalErrorException ("Wlmf-3016",wlmve);
        }
      }
      catch (WLMValidationException wlmve)
      {
        throw new WLMUncheckedStableStoreException ("Wlmf-3009",wlmve);
      }
      catch (JAXBException je)
      {
        throw new WLMUncheckedInternalErrorException ("Wlmf-3016",je);
      }
    }
    else
    {
      m_logger.log(WLMLogger.WLMLogLevel.FINEST, "DBWLMPersistenceMgr loadAndValidatePolicySet() found null policyset in OCR.");
    } 
    m_logger.exiting(CLASS_NAME, "loadAndValidatePolicySet");
  } // loadAndValidatePolicySet

  /**
   * Loads status before the policy set, because validating the set needs the cached current
   * policy. It then checks that the stored data agree with each other, with this code's release
   * version and with the cluster name.
   */
  public void loadInstanceInfo(String systemID)
  {

    loadManagedSystemInfo(systemID);
    loadAndValidatePolicySet(systemID);
    // ensure that loaded policy name is a member of loaded policy set 
    String curPolicy = getCurrentPolicy();
    WLMPolicySet wlmPolicySet = getPolicySetObj(systemID);
    
    // Both present: the policy name must match a policy in the set. Exactly one present: error.
    // Neither present: accepted. All three failures use the same message code.
    if (wlmPolicySet != null && curPolicy != null)
    {
      List<PerfPolicyType> policyList = wlmPolicySet.getPerfPolicy();
      boolean policyInPS = false;
      for (PerfPolicyType policy : policyList)
      {
        if (policy.getName().equals(curPolicy))
        {
          policyInPS = true;
          break;
        }
      }
      if (!policyInPS)
      {
        throw new WLMUncheckedStableStoreException("Wlmf-3022", new Object[0]);
      }
    }
    else if ((wlmPolicySet == null) && (curPolicy != null))
    {
      // you can't have a policy but no policy set ever
      throw new WLMUncheckedStableStoreException("Wlmf-3022", new Object[0]);
    }
    else if ((wlmPolicySet != null) && (curPolicy == null))
    {
      // you can't have a policy set but no policy ever
      throw new WLMUncheckedStableStoreException("Wlmf-3022", new Object[0]);
    }
   
    // A no-argument Version is compared with the stored release version; any difference is
    // reported against the RELEASE_VERSION key.
    Version codeV = new Version();
    if (!m_cachedStatusInfo.getWLMReleaseVersion().equals (codeV))
    {
      throw new WLMUncheckedStableStoreException ("Wlmf-3021", new Object[]{ocrLeafKey.KEY_RELEASE_VERSION.keyValue()});
    }
    String clusterName = DBWLMServiceMgr.getClusterName();
    // The stored system ID must equal the current cluster name; otherwise the SYSTEM_ID key is
    // reported.
    if (!m_cachedStatusInfo.getSystemID().equals(clusterName))
    {      
      throw new WLMUncheckedStableStoreException ("Wlmf-3021", new Object[]{ocrLeafKey.KEY_SYSTEM_ID.keyValue()});
    }
  }

  /**
   * Returns the cached parsed set, or null when none is cached; the systemID argument is not used.
   */
  public WLMPolicySet getPolicySetObj(String systemID)
  {
    return m_cachedPolicySetObj;
  }
  
   /**
   *  gets PolicyInfo structure.
   */
  public PolicyInfo getPolicyInfo(String systemID)
  {
    return m_immutablePolicyInfo.get();
  }

  
  /**
   * Writes both keys to OCR before parsing, so a parse or build failure leaves OCR already updated
   * while the cache is not. A null or empty policy name clears both the cached set and PolicyInfo
   * instead of parsing.
   */
  public void storePolicySetAndPolicy(String systemID, String policySet, String policyName)
  {
    // Store PolicySet in OCR.
    // side effect: initialization of m_cachedPS obj

    createAllWlmKeys(); // can't store a policy set without doing this
    storeData(ocrLeafKey.KEY_POLICYSET.keyValue(), policySet, 3);
    storeData(ocrLeafKey.KEY_CURRENT_POLICY.keyValue(), policyName, 3);
    assert (m_cachedStatusInfo != null);
    m_cachedStatusInfo.setCurrentPolicy(policyName);
        
    if (policyName != null && policyName.length() > 0 )
    {
      try
      {
        // The set must be cached before buildPolicyInfo, which serializes m_cachedPolicySetObj
        // rather than using the policySet argument.
        m_cachedPolicySetObj = (WLMPolicySet)WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.POLICYSET, policySet);
        buildPolicyInfo (policyName);
      }
      catch (JAXBException je)
      {
        throw new WLMUncheckedInternalErrorException ("Wlmf-3016", je);
      }
      catch (WLMValidationException wlmve)
      {
        throw new WLMUncheckedInternalErrorException ("Wlmf-3016", wlmve);
      }
    }
    else
    {
      m_cachedPolicySetObj = null;
      m_immutablePolicyInfo.set(null);
    }
      
    m_logger.exiting(CLASS_NAME, "storePolicySetAndPolicy", "Cache: " +
                     m_cachedPolicySetObj+ ", Immutable policy info obj is " +
                     (m_immutablePolicyInfo.get()== null? null : m_immutablePolicyInfo.toString()))
                     ;

  } // storePolicySetAndPolicy
  
  /**
   * Serializes the cached set back to XML for the helper, so a set must be cached first. The
   * version is the previous PolicyInfo's version plus one, or 1 when none exists. For example,
   * three builds give 1, 2 and 3, and a build after clearing starts again at 1.
   */
  public void buildPolicyInfo(String policyName) throws WLMValidationException
  {
    PolicySetHelper psh = null;
    try
    {
      psh = new PolicySetHelper(WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.POLICYSET, m_cachedPolicySetObj), m_logger, m_ctx);
      // build policy info object, incrementing the version
      long curVersion = m_immutablePolicyInfo.get() == null ? 0 : m_immutablePolicyInfo.get().getVersion();
      assert (m_cachedStatusInfo.getSystemID() != null && m_cachedStatusInfo.getSystemID().length() > 0 );
      curVersion++;
      m_immutablePolicyInfo.set(psh.buildPolicyInfo(curVersion, 
          policyName, m_cachedStatusInfo.getSystemID()));
      
      assert (m_immutablePolicyInfo.get() != null);
    }
    catch (JAXBException je)
    {
      throw new WLMUncheckedInternalErrorException ("Wlmf-3016", je);
    }
  }
  
  /**
   * Resets every leaf to a neutral value and clears the caches before deleting the leaves. Keys
   * are created first because storeData writes to existing paths. Deployment "NONE" and enabled
   * "false" pass storeData's guard even with no cached set.
   */
  public void destroyAllManagedSystemInfo(String systemID)
  {
    // Destroy all data maintained by this class in OCR.
    
    createAllWlmKeys();
    
    storeData(ocrLeafKey.KEY_SYSTEM_ID.keyValue(), null, 3);
    m_cachedStatusInfo.setSystemID(null);
    
    storeData(ocrLeafKey.KEY_DEPLOYMENT_TYPE.keyValue(), "NONE", 3);
    m_cachedStatusInfo.setWLMDeployment(WLMServiceCommon.WLMDeployment.NONE);
    
    storeData(ocrLeafKey.KEY_ENABLED_BOOL.keyValue(), new Boolean(false).toString(), 1);
    m_cachedStatusInfo.setEnabled (false);
    
    storeData(ocrLeafKey.KEY_RELEASE_VERSION.keyValue(),"", 3);
    m_cachedStatusInfo.setWLMReleaseVersion(null);
    
    storeData(ocrLeafKey.KEY_CURRENT_POLICY.keyValue(),"", 3);
    m_cachedStatusInfo.setCurrentPolicy (null);
    
    // Writes empty policy-set and policy values and, since the name is null, clears the cached set
    // and PolicyInfo.
    storePolicySetAndPolicy(null, null, null);
    m_cachedPolicySetObj = null;
    m_immutablePolicyInfo.set(null);
    
    destroyAllWlmKeys();    
    m_logger.exiting(CLASS_NAME, "destroyAllManagedSystemInfo");
  }

  /**
   * Always returns exactly one element, the cached system ID. HashSet accepts null, so an unset ID
   * gives a set holding null.
   */
  public Set<String> getManagedSystems()
  {
    // Returns the set of the managed systems names.
    Set<String> managedSystems = new HashSet<String>();
    
    // the system ID is returned as the single element in this set.
    managedSystems.add (m_cachedStatusInfo.getSystemID());
    m_logger.exiting(CLASS_NAME, "getManagedSystems");
    return managedSystems;
  }

  /**
   * Synchronized so that only one thread at a time initializes, reads and terminates the wallet
   * layer. The wallet type and alias are fixed; the wallet name is the database name. A missing
   * wallet or alias, or denied access, is a checked exception. Any other wallet error is
   * unchecked.
   */
  public synchronized String getDBWalletPasswd(String DBName) throws DBWLMPersistenceMgrException
  {
    // Get the password of the DB wallet
    String secret = null;
    CLSW clsw = null;
    
    if (DBName == null)
    {
      throw new WLMUncheckedInternalErrorException ("Wlmf-3016");
    }
    
    String walletType = "APPQOSDB";
    String walletName = DBName;
    
    try
    {
      // If initialization fails the method throws before the finally block below is entered, so
      // terminateCLSW is not called.
      clsw = CLSW.getInstance();
      clsw.initializeCLSW();
    }
    catch (CLSWException ce)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", ce);
    }
    
    try
    {
     String alias = "APPQOSSYS";
     
     secret = clsw.getSecret(walletType, walletName, alias);
     
    }
    catch (CLSWNotExistException cne)
    {
      throw new DBWLMNoWalletException ("Wlmd-2017", DBName, cne);
    }
    catch (CLSWAliasNotExistException cae)
    {
      throw new DBWLMPersistenceMgrException ("Wlmd-2017", DBName, cae);
    }
    catch (CLSWAccessDeniedException cde)
    {
      throw new DBWLMPersistenceMgrException ("Wlmd-2017", DBName, cde);
    }    
    catch (CLSWException ce)
    {
      throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2017", DBName, ce);
    }
    finally
    {
      // Terminates the wallet layer after every lookup attempt. An exception thrown here replaces
      // any exception already thrown by the lookup.
      try
      {
        clsw.terminateCLSW();
      }
      catch (CLSWException te)
      {
        throw new WLMUncheckedInfrastructureProblemException ("Wlmd-2014", te);
      }
    }

    m_logger.exiting(CLASS_NAME, "getDBWalletPasswd");
    return secret;
  }
}
