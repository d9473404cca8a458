package oracle.wlm.schemas.helpers;

import oracle.wlm.schemas.policyset.PerfPolicyType;
import oracle.wlm.schemas.policyset.WLMPolicySet;

/**
 * Reads a policy set.
 */
public class PolicySetHelper
{
    /**
     * Whether the set has a policy of that name; false for a null name or set.
     */
    public static boolean verifyPolicyInPolicySet(String policyName, WLMPolicySet ps)
    {
        if (policyName == null || ps == null)
            return false;
        for (PerfPolicyType policy : ps.getPerfPolicy())
        {
            if (policyName.equals(policy.getName()))
                return true;
        }
        return false;
    }
}
