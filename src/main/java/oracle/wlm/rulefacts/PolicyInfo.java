/*
 * Reads one named policy out of a parsed policy set and derives, once in the constructor,
 * everything the engine asks of it: ordered class names, per-class objectives and rank levels,
 * selected services, the plain-text classifier and class-to-request-class strings, pool directives
 * and the allowed action kinds. The constructor first finds the policy, then walks every
 * performance class of the set (not only those with objectives) to build classifiers and services,
 * then sorts, then reads objectives and pool directives. Every collection is wrapped unmodifiable
 * before being stored, so callers can read but not change them.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.wlm.schemas.policyset.DBClassifierType;
import oracle.wlm.schemas.policyset.EntryPtSetType;
import oracle.wlm.schemas.policyset.PerfClassType;
import oracle.wlm.schemas.policyset.PerfPolicyType;
import oracle.wlm.schemas.policyset.SPDirectiveType;
import oracle.wlm.schemas.policyset.TierType;
import oracle.wlm.schemas.policyset.WLMPolicySet;
import oracle.wlm.schemas.policyset.WorkReqClassType;
import oracle.wlm.schemas.wlmcommon.PerfObjectiveType;
import oracle.wlm.util.WLMValidationException;

/**
 * One policy of the stored policy set as the engine uses it; it does not change once built.
 * <p>
 * The databases receive the classification in plain text:
 * <ul>
 * <li>{@link #getClassifiers()}: one entry per DBClassifier of every work request class of every
 * performance class. The key is {@code <wrcName>|<expr>[;<expr>...]}, one {@code <expr>} per
 * DBExpression of the classifier in document order, each {@code <paramName> <operator>
 * <value1>,<value2>,...}, e.g. {@code sales_pc|SERVICE_NAME INSET db1:sales}. The value is the
 * classifier's Order (1-based; lower matches first). The map iterates in Order.</li>
 * <li>{@link #getPcWRCs()}: one string per performance class, {@code <pcName>:<wrc1>,<wrc2>,...},
 * with the work request classes in document order.</li>
 * </ul>
 * Performance classes come in classifier order: by the lowest Order among their classifiers,
 * classes without one last, in document order.
 */
public class PolicyInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final String SERVICE_PARAM = "SERVICE_NAME";
    private static final String INSET = "INSET";

    private final long m_version;
    private final String m_policyName;
    private final Set<String> m_pcNames;
    private final Map<String, PerfObj> m_perfObjectives;
    private final Map<String, Integer> m_pcRankMap;
    private final Map<String, Set<String>> m_pcServiceMap;
    private final Map<String, Integer> m_classifiers;
    private final List<String> m_pcWRCs;
    private final Map<String, WLMServerPoolNew> m_serverPoolValues;
    private final Set<String> m_authorizedActions;

    /**
     * @param version grows with each new policy set or policy
     * @throws WLMValidationException if the set has no such policy, or an objective has a rank
     *         that is not one of PerfObj.PoRank's, or no value while not measure only
     */
    public PolicyInfo(long version, String policyName, WLMPolicySet ps)
        throws WLMValidationException
    {
        m_version = version;
        m_policyName = policyName;

        PerfPolicyType policy = null;
        // No break: if two policies share the name, the last one in the set is used.
        for (PerfPolicyType pp : ps.getPerfPolicy())
        {
            if (pp.getName().equals(policyName))
                policy = pp;
        }
        if (policy == null)
            throw new WLMValidationException("Policy " + policyName + " is not in the policy set");

        // Lowest classifier Order seen per class; classes without classifiers get no entry and
        // sort last through the MAX_VALUE default.
        final Map<String, Integer> firstOrder = new HashMap<String, Integer>();
        List<String> pcs = new ArrayList<String>();
        Map<String, Set<String>> pcServices = new HashMap<String, Set<String>>();
        Map<String, String> pcWRCs = new HashMap<String, String>();
        // Keyed by the classifier text; two classifiers with identical request class and
        // expressions collapse to one entry holding the later Order.
        final Map<String, Integer> classifiers = new HashMap<String, Integer>();
        for (PerfClassType pc : ps.getPerfClass())
        {
            String pcName = pc.getName();
            pcs.add(pcName);
            Set<String> services = new HashSet<String>();
            List<String> wrcs = new ArrayList<String>();
            for (WorkReqClassType wrc : pc.getWorkReqClass())
            {
                wrcs.add(wrc.getName());
                for (DBClassifierType cl : wrc.getDBClassifier())
                {
                    List<String> exprs = new ArrayList<String>();
                    for (EntryPtSetType e : cl.getDBExpression())
                    {
                        // A DBExpression with parameter SERVICE_NAME, operator INSET and values
                        // db1:sales and db2:sales becomes "SERVICE_NAME INSET
                        // db1:sales,db2:sales".
                        exprs.add(e.getParamName() + " " + e.getOperator() + " "
                                  + String.join(",", e.getParamValue()));
                        // Only SERVICE_NAME INSET expressions feed the service map; values are
                        // added as written, without splitting off a database.
                        if (SERVICE_PARAM.equals(e.getParamName()) && INSET.equals(e.getOperator()))
                            services.addAll(e.getParamValue());
                    }
                    int order = cl.getOrder().intValue();
                    // Expressions are joined with ';' after the request class name and '|'; their
                    // document order is kept because exprs is a list.
                    classifiers.put(wrc.getName() + "|" + String.join(";", exprs), order);
                    if (!firstOrder.containsKey(pcName) || firstOrder.get(pcName) > order)
                        firstOrder.put(pcName, order);
                }
            }
            // Every class gets an entry here, an empty set when none of its classifiers selects a
            // service.
            pcServices.put(pcName, Collections.unmodifiableSet(services));
            // A class pc1 with request classes w1 and w2 gives "pc1:w1,w2"; with none it gives
            // "pc1:".
            pcWRCs.put(pcName, pcName + ":" + String.join(",", wrcs));
        }
        // A stable sort keeps document order among classes without classifiers.
        pcs.sort((a, b) -> Integer.compare(firstOrder.getOrDefault(a, Integer.MAX_VALUE),
                                           firstOrder.getOrDefault(b, Integer.MAX_VALUE)));
        // With classes A (Orders 3 and 5), B (no classifier) and C (Order 1), the sort yields C,
        // A, B, and the request class strings follow that order.
        List<String> wrcStrings = new ArrayList<String>();
        for (String pc : pcs)
            wrcStrings.add(pcWRCs.get(pc));
        List<String> keys = new ArrayList<String>(classifiers.keySet());
        // Sorting the keys by Order and copying into a LinkedHashMap fixes the iteration order;
        // keys with equal Order keep the HashMap's order among themselves.
        keys.sort((a, b) -> Integer.compare(classifiers.get(a), classifiers.get(b)));
        Map<String, Integer> orderedClassifiers = new LinkedHashMap<String, Integer>();
        for (String k : keys)
            orderedClassifiers.put(k, classifiers.get(k));

        Map<String, PerfObj> objectives = new LinkedHashMap<String, PerfObj>();
        Map<String, Integer> ranks = new LinkedHashMap<String, Integer>();
        // Objectives come only from the chosen policy and are keyed by the class they reference,
        // so a class may lack an objective and a second objective for the same class replaces the
        // first.
        for (PerfObjectiveType po : policy.getPerfObjective())
        {
            PerfObj obj = new PerfObj(po.getMode(), po.isMeasureOnly(), po.getRank(),
                                      po.getValue() == null ? Double.NaN : po.getValue());
            // The rank is checked before the value, so an objective with both faults reports its
            // rank.
            if (obj.getPoRank().getLevel() == 0)
                throw new WLMValidationException("Rank " + po.getRank() + " of class "
                                                 + po.getPcRef() + " is not one of "
                                                 + PerfObj.PoRank.RANKS);
            // A measure-only objective may have no value and then holds NaN; any other must carry
            // a value.
            if (!po.isMeasureOnly() && po.getValue() == null)
                throw new WLMValidationException("Objective of class " + po.getPcRef()
                                                 + " has no value");
            objectives.put(po.getPcRef(), obj);
            ranks.put(po.getPcRef(), obj.getPoRank().getLevel());
        }

        // Pools of all database tiers share one map keyed by pool reference; a pool directed twice
        // keeps the last directive, at the position of its first.
        Map<String, WLMServerPoolNew> pools = new LinkedHashMap<String, WLMServerPoolNew>();
        for (TierType tier : ps.getDBTier())
        {
            // Minimum size, maximum size and importance are passed to WLMServerPoolNew in that
            // order.
            for (SPDirectiveType d : tier.getSPDirective())
                pools.put(d.getSpRef(), new WLMServerPoolNew(d.getMinSize().intValue(),
                                                             d.getMaxSize().intValue(),
                                                             d.getImportance().intValue()));
        }

        // The LinkedHashSet keeps the sorted order, so getPCNames iterates in classifier order.
        m_pcNames = Collections.unmodifiableSet(new LinkedHashSet<String>(pcs));
        m_pcWRCs = Collections.unmodifiableList(wrcStrings);
        m_classifiers = Collections.unmodifiableMap(orderedClassifiers);
        // pcServices is a HashMap, so this map, unlike the others, has no defined iteration order;
        // the inner sets were already made unmodifiable.
        m_pcServiceMap = Collections.unmodifiableMap(pcServices);
        m_perfObjectives = Collections.unmodifiableMap(objectives);
        m_pcRankMap = Collections.unmodifiableMap(ranks);
        m_serverPoolValues = Collections.unmodifiableMap(pools);
        // Copied into a set, so checking an action kind is a membership test and repeated kinds in
        // the policy count once.
        m_authorizedActions = Collections.unmodifiableSet(new HashSet<String>(policy.getAuthorizedAction()));
    }

    public long getVersion()
    {
        return m_version;
    }

    public String getPolicyName()
    {
        return m_policyName;
    }

    /**
     * Every performance class of the set, in classifier order.
     */
    public Set<String> getPCNames()
    {
        return m_pcNames;
    }

    public int getNumPerfClasses()
    {
        return m_pcNames.size();
    }

    /**
     * The objective of each class that the policy gives one.
     */
    public Map<String, PerfObj> getPerfObjectives()
    {
        return m_perfObjectives;
    }

    /**
     * The rank level (1 to 5, 5 highest) of each class that has an objective.
     */
    public Map<String, Integer> getPcRankMap()
    {
        return m_pcRankMap;
    }

    /**
     * The services each class's classifiers select (SERVICE_NAME INSET values), as written in the
     * set: "service" or "database:service". Every class has an entry.
     */
    public Map<String, Set<String>> getPcServiceMap()
    {
        return m_pcServiceMap;
    }

    public Map<String, Integer> getClassifiers()
    {
        return m_classifiers;
    }

    public int getNumClassifiers()
    {
        return m_classifiers.size();
    }

    public Iterable<String> getPcWRCs()
    {
        return m_pcWRCs;
    }

    /**
     * Importance, minimum and maximum size of each pool that the database tier directs.
     */
    public Map<String, WLMServerPoolNew> getServerPoolValues()
    {
        return m_serverPoolValues;
    }

    public Set<String> getDbSpNames()
    {
        // A live view of the pool map's keys, in directive order and unmodifiable through the
        // wrapper.
        return m_serverPoolValues.keySet();
    }

    /**
     * Whether the policy lets the engine carry out actions of this kind by itself.
     */
    public boolean isAuthorized(Authorizable action)
    {
        // Compares the action's kind with the policy's authorized actions by exact string
        // equality.
        return m_authorizedActions.contains(action.getActionKind());
    }

    public String toString()
    {
        return "PolicyInfo(version " + m_version + ", policy " + m_policyName + ", classes "
               + m_pcNames + ", objectives " + m_perfObjectives + ", pools " + m_serverPoolValues
               + ", classifiers " + m_classifiers + ", authorized " + m_authorizedActions + ")";
    }
}
