/*
 * One object per rules step. The rules fill in performance, targets, message and actions, and
 * record the topology version and resource plan. getCurrValidAction then freezes the recommended
 * actions, once, into ID-keyed CachedActions carrying that state, and genRecommendation writes the
 * same data as a schema-validated XML string. Transient fields are not serialized, so a
 * deserialised copy rebuilds its action map on first use.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import oracle.wlm.schemas.recommendations.TargetType;
import oracle.wlm.schemas.recommendations.WLMRecommendations;
import oracle.wlm.schemas.wlmcommon.ActionType;
import oracle.wlm.schemas.wlmcommon.ObjectFactory;
import oracle.wlm.schemas.wlmcommon.PCPerfType;
import oracle.wlm.util.WLMSchemaHelper;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaLocation;
import oracle.wlm.util.WLMSchemaHelper.WLMSchemaType;
import oracle.wlm.util.WLMValidationException;
import oracle.wlm.util.WLMValidator;

/**
 * The recommendation of one step: each class's satisfaction, the target, a system message, the
 * recommended actions (best first) and the actions to carry out by themselves. The rules fill it
 * and set it complete last. The topology version and class to consumer-group mapping the rules
 * worked from are what its actions stay valid against.
 * <p>
 * Action IDs are {@code <timeStamp>#<step>.<n>}, n the 1-based place among the recommended
 * actions (0 for any other).
 */
public class Analysis implements Jts, Serializable
{
    private static final long serialVersionUID = 1L;
    private final int m_time;
    private final Calendar m_timeStamp;
    private final transient Logger m_logger;
    private final PolicyInfo m_policyInfo;
    private PerfInfo m_pi;
    private Targets m_tgt;
    private Msg m_systemMsg;
    private boolean m_sysMsgDone = false;
    /**
     * A list, so each action's position gives both its ID number and its place in the
     * recommendations.
     */
    private final List<ProposalCommon> m_rcmdActions = new ArrayList<ProposalCommon>();
    /**
     * A set by equals and hash, so a proposal added twice counts once; it plays no part in IDs or
     * the XML.
     */
    private final Set<ProposalCommon> m_automaticPropSet = new HashSet<ProposalCommon>();
    /**
     * Stays -1 until setTopologyVersion is called; the value is copied into every CachedAction, so
     * it must be set before the action map is first built.
     */
    private long m_topologyVersion = -1;
    private Map<String, String> m_resourcePlan;
    private boolean m_complete = false;
    /**
     * Built lazily by getCurrValidAction and not serialized; once built it is not refreshed, so
     * later changes to the recommended list do not show in it.
     */
    private transient Map<String, CachedAction> m_currValidAction;

    /**
     * @param time      the step
     * @param timeStamp start of the metrics interval the step works on
     */
    public Analysis(int time, Calendar timeStamp, Logger logger, PolicyInfo policyInfo)
    {
        m_time = time;
        m_timeStamp = timeStamp;
        m_logger = logger;
        m_policyInfo = policyInfo;
    }

    public int getTime()
    {
        return m_time;
    }

    public Calendar getTimeStamp()
    {
        return m_timeStamp;
    }

    public String getTimeStampStr()
    {
        // SimpleDateFormat is not thread-safe, so one is made per call; setting UTC makes the
        // literal Z in the pattern true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(m_timeStamp.getTime());
    }

    public PolicyInfo getPolicyInfo()
    {
        return m_policyInfo;
    }

    public PerfInfo getPi()
    {
        return m_pi;
    }

    public void setPi(PerfInfo pi)
    {
        m_pi = pi;
    }

    public Targets getTgt()
    {
        return m_tgt;
    }

    public void setTgt(Targets tgt)
    {
        m_tgt = tgt;
    }

    public Msg getSystemMsg()
    {
        return m_systemMsg;
    }

    public void setSystemMsg(Msg systemMsg)
    {
        m_systemMsg = systemMsg;
    }

    public boolean getSysMsgDone()
    {
        return m_sysMsgDone;
    }

    public void setSysMsgDone(boolean sysMsgDone)
    {
        m_sysMsgDone = sysMsgDone;
    }

    /**
     * Recommended actions, best first.
     */
    public List<ProposalCommon> getRcmdActions()
    {
        return m_rcmdActions;
    }

    public Set<ProposalCommon> getAutomaticPropSet()
    {
        return m_automaticPropSet;
    }

    public void setTopologyVersion(long topologyVersion)
    {
        m_topologyVersion = topologyVersion;
    }

    /**
     * @param resourcePlan class name to consumer-group number, as the resource plan holds it
     */
    public void setResourcePlan(Map<String, String> resourcePlan)
    {
        m_resourcePlan = resourcePlan;
    }

    public boolean getComplete()
    {
        return m_complete;
    }

    public void setComplete(boolean complete)
    {
        m_complete = complete;
    }

    /**
     * Fills act as the XML form of the proposal and freezes it with this step's state.
     */
    public CachedAction createCachedAction(ProposalCommon prop, ActionType act)
    {
        // indexOf uses equals, so a proposal not in the list gets .0, and one equal to an earlier
        // entry gets that entry's number; e.g. step 7, third recommended action gives
        // timeStamp#7.3. Whatever idPrefix returns sits between # and the step.
        String id = getTimeStampStr() + "#" + idPrefix() + m_time + "."
                    + (m_rcmdActions.indexOf(prop) + 1);
        CachedAction.fill(act, id, prop.getBestPropConf());
        // The policy version is read now, while the topology version and plan are those set on
        // this object, so the action is later checked against exactly this state.
        return new CachedAction(prop, act, m_topologyVersion, m_policyInfo.getVersion(),
                                m_resourcePlan);
    }

    /**
     * The recommended actions by ID, in order.
     */
    public synchronized Map<String, CachedAction> getCurrValidAction()
    {
        // Synchronized and built once, so concurrent callers share one map and the same action
        // objects; a duplicate ID replaces the value while keeping its first position.
        if (m_currValidAction == null)
        {
            m_currValidAction = new LinkedHashMap<String, CachedAction>();
            for (ProposalCommon prop : m_rcmdActions)
            {
                // Each entry gets its own new ActionType, which CachedAction keeps and exposes as
                // the action in progress.
                CachedAction ca = createCachedAction(prop, new ObjectFactory().createActionType());
                m_currValidAction.put(ca.getActionInProgress().getID(), ca);
            }
        }
        return m_currValidAction;
    }

    /**
     * The recommendations document: satisfaction per class, targets, system message and the
     * actions of getCurrValidAction.
     */
    public String genRecommendation() throws JAXBException, WLMValidationException
    {
        WLMRecommendations rec =
            new oracle.wlm.schemas.recommendations.ObjectFactory().createWLMRecommendations();
        rec.setTimeStamp(m_timeStamp);
        rec.setResource(MsgPart.BUNDLE);
        // The system message is optional; each of its parts becomes one message entry with its key
        // and its parameters as strings.
        if (m_systemMsg != null)
        {
            for (MsgPart part : m_systemMsg.getMsgParts())
                rec.getSysMsg().add(CachedAction.toMessage(part));
        }
        rec.getPCPerf().addAll(genPCPerfs());
        // Each target is written only when present, and the two checks are separate, so either may
        // appear alone.
        if (m_tgt != null && m_tgt.getTPC() != null)
            rec.setTargetPC(target(m_tgt.getTPC().getPcName(), m_tgt.getTPC().getSince()));
        if (m_tgt != null && m_tgt.getTargetRes() != null)
            rec.setTargetRes(target(m_tgt.getTargetRes().getResourceName(),
                                    m_tgt.getTargetRes().getSince()));
        rec.getAction().addAll(genActions());
        // Validation runs before the string is produced, so a document failing the schema raises
        // WLMValidationException and nothing is returned.
        return toXml(WLMSchemaType.RECOMMENDATIONS, WLMSchemaLocation.RECOMMENDATIONS, rec);
    }

    /**
     * Package-private hook; whatever it returns is placed in each action ID just before the step
     * number.
     */
    String idPrefix()
    {
        return "";
    }

    List<PCPerfType> genPCPerfs()
    {
        List<PCPerfType> perfs = new ArrayList<PCPerfType>();
        // With no performance data yet, the list is empty rather than null.
        if (m_pi == null)
            return perfs;
        // Order follows the policy's class names; a class without a PSM value is left out, and one
        // without a performance objective is written without a rank.
        for (String pc : m_policyInfo.getPCNames())
        {
            Double psm = m_pi.getPoSMMap().get(pc);
            if (psm == null)
                continue;
            PCPerfType perf = new ObjectFactory().createPCPerfType();
            perf.setName(pc);
            perf.setPSM(psm);
            PerfObj obj = m_policyInfo.getPerfObjectives().get(pc);
            if (obj != null)
                perf.setRank(obj.getPoRank().getRank());
            perfs.add(perf);
        }
        return perfs;
    }

    /**
     * New ActionType objects, so that marking a cached one in progress does not show here.
     */
    List<ActionType> genActions()
    {
        List<ActionType> actions = new ArrayList<ActionType>();
        // Uses the same IDs and proposed configurations as the cached actions, so a client can
        // refer to an action by the ID shown here.
        for (Map.Entry<String, CachedAction> e : getCurrValidAction().entrySet())
            actions.add(CachedAction.fill(new ObjectFactory().createActionType(), e.getKey(),
                                          e.getValue().getProposedConfig()));
        return actions;
    }

    String toXml(WLMSchemaType type, WLMSchemaLocation location, Object doc)
        throws JAXBException, WLMValidationException
    {
        WLMValidator.validate(WLMSchemaHelper.getXMLNode(type, doc), location.value(), type,
                              m_logger);
        return WLMSchemaHelper.toString(type, doc);
    }

    private static TargetType target(String name, Calendar since)
    {
        TargetType t = new oracle.wlm.schemas.recommendations.ObjectFactory().createTargetType();
        t.setName(name);
        t.setSince(since);
        return t;
    }

    public String toString()
    {
        return "Analysis(t=" + m_time + " at " + getTimeStampStr()
               + (m_complete ? ", complete, " : ", ") + m_pi + ", " + m_tgt + ", message "
               + m_systemMsg + ", recommended " + m_rcmdActions + ", automatic "
               + m_automaticPropSet + ", topology " + m_topologyVersion + ", plan "
               + m_resourcePlan + ")";
    }
}
