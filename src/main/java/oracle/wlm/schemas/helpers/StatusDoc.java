/*
 * Builds the whole status tree eagerly in the constructor from service-wide values and a
 * ServerPoolStatus, copying each pool with its violations and per-server risks. toString only
 * marshals that finished tree, so the object holds nothing else but the logger used when writing
 * fails. Risk, cause and action values are stored as their String.valueOf text.
 */
package oracle.wlm.schemas.helpers;

import java.util.Arrays;
import java.util.Calendar;

import javax.xml.bind.JAXBException;

import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.ServerPoolStatus;
import oracle.wlm.rulefacts.ServerPoolViolation;
import oracle.wlm.rulefacts.ServerRisk;
import oracle.wlm.schemas.status.ObjectFactory;
import oracle.wlm.schemas.status.SPStatusType;
import oracle.wlm.schemas.status.ServerRiskType;
import oracle.wlm.schemas.status.ViolationType;
import oracle.wlm.schemas.status.WLMStatus;
import oracle.wlm.util.WLMSchemaHelper;

/**
 * The status document: whether the service runs, under which policy, and the state of each
 * server pool.
 */
public class StatusDoc
{
    private final WLMStatus m_status;
    private final WLMLogger m_logger;

    /**
     * @param policyName     the active policy, null if none
     * @param enabledPCNames null if none
     * @param upSince        null while the service does not run
     */
    public StatusDoc(String clusterName, boolean enabled, String deployment, int apiVersion,
                     int snapVersion, String policyName, String[] enabledPCNames,
                     Calendar upSince, ServerPoolStatus sps, WLMLogger logger)
    {
        m_logger = logger;
        // One factory creates every element below.
        ObjectFactory of = new ObjectFactory();
        m_status = of.createWLMStatus();
        m_status.setClusterName(clusterName);
        m_status.setEnabled(enabled);
        m_status.setDeployment(deployment);
        m_status.setAPIVersion(apiVersion);
        m_status.setSnapVersion(snapVersion);
        m_status.setActivePolicy(policyName);
        m_status.setUpSince(upSince);
        // sps must be non-null: it is read here and again for the pools.
        m_status.setComplete(sps.getComplete());
        // Null adds nothing, and an empty array likewise leaves the list empty.
        if (enabledPCNames != null)
            m_status.getEnabledPC().addAll(Arrays.asList(enabledPCNames));

        // One SPStatusType per pool, in the order getSystemPools yields them; an empty list gives
        // a document with no pools.
        for (ServerPoolFound spf : sps.getSystemPools())
        {
            SPStatusType sp = of.createSPStatusType();
            sp.setName(spf.getSpName());
            sp.setManaged(spf.isManaged());
            sp.setComplete(spf.isComplete());
            sp.setImportance(spf.getImportance());
            sp.setMinSize(spf.getMinSize());
            sp.setMaxSize(spf.getMaxSize());
            sp.setCurrSize(spf.getCurrSize());
            // Whatever its type in ServerPoolFound, the risk becomes text here.
            sp.setRisk(String.valueOf(spf.getRisk()));
            // Each violation keeps its cause and action as text, in list order.
            for (ServerPoolViolation v : spf.getViolations())
            {
                ViolationType vt = of.createViolationType();
                vt.setCause(String.valueOf(v.getCause()));
                vt.setAction(String.valueOf(v.getAction()));
                sp.getViolation().add(vt);
            }
            // Per-server risks are copied the same way, as server name plus risk text.
            for (ServerRisk r : spf.getServerRisks())
            {
                ServerRiskType rt = of.createServerRiskType();
                rt.setServer(r.getServerName());
                rt.setRisk(String.valueOf(r.getRisk()));
                sp.getServerRisk().add(rt);
            }
            m_status.getSvrPool().add(sp);
        }
    }

    /**
     * The status document as XML text; null, after logging, if it cannot be written.
     */
    public String toString()
    {
        try
        {
            // Marshalled afresh with indentation on every call; the tree is not changed.
            return WLMSchemaHelper.toString(WLMSchemaHelper.WLMSchemaType.STATUS, m_status);
        }
        catch (JAXBException e)
        {
            // A marshalling failure is logged at SEVERE and yields null, so callers must handle a
            // null string.
            m_logger.log(WLMLogger.WLMLogLevel.SEVERE, "StatusDoc cannot be written", e);
            return null;
        }
    }
}
