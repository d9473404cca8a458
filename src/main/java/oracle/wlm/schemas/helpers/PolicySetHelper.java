/*
 * Parses a policy set's XML into its JAXB root once, in the constructor, without schema checks,
 * then builds from that one tree the engine's PolicyInfo for any named policy and logs each result
 * at FINE. A static check tells whether a set holds a policy of a given name.
 */
package oracle.wlm.schemas.helpers;

import javax.xml.bind.JAXBException;

import oracle.cluster.wlm.container.framework.WLMBaseContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.PolicyInfo;
import oracle.wlm.schemas.policyset.PerfPolicyType;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.util.WLMSchemaHelper;
import oracle.wlm.util.WLMValidationException;

/**
 * Reads a policy set.
 */
public class PolicySetHelper
{
    private final WLMPolicySet m_policySet;
    private final WLMLogger m_logger;

    /**
     * Reads the text of a policy set that has been validated already.
     */
    public PolicySetHelper(String policySetXml, WLMLogger logger, WLMBaseContext ctx)
        throws JAXBException
    {
        // A text that does not unmarshal fails the constructor with JAXBException; toObj unwraps
        // any JAXBElement, so the cast is to the root class itself.
        m_policySet = (WLMPolicySet) WLMSchemaHelper.toObj(WLMSchemaHelper.WLMSchemaType.POLICYSET,
                                                           policySetXml);
        m_logger = logger;
    }

    /**
     * The named policy of the set as the engine uses it (see PolicyInfo).
     *
     * @param version grows with each new policy set or policy
     * @throws WLMValidationException if the set lacks the policy or its content does not hold
     */
    public PolicyInfo buildPolicyInfo(long version, String policyName, String systemID)
        throws WLMValidationException
    {
        // Any WLMValidationException comes from the PolicyInfo constructor; the same parsed set
        // serves every call, and the logger must be non-null.
        PolicyInfo pi = new PolicyInfo(version, policyName, m_policySet);
        m_logger.log(WLMLogger.WLMLogLevel.FINE, "Built for system " + systemID + ": " + pi);
        return pi;
    }

    /**
     * Whether the set has a policy of that name; false for a null name or set.
     */
    public static boolean verifyPolicyInPolicySet(String policyName, WLMPolicySet ps)
    {
        if (policyName == null || ps == null)
            return false;
        for (PerfPolicyType policy : ps.getPerfPolicy())
        {
            // Case-sensitive match; a policy with a null name never matches, and the first match
            // returns.
            if (policyName.equals(policy.getName()))
                return true;
        }
        return false;
    }
}
