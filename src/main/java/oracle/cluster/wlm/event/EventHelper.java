/*
 * Builds alert events from fixed text patterns and posts them as INFO lines on the context's
 * operator logger, each prefixed with the system ID.
 */
package oracle.cluster.wlm.event;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.wlm.rulefacts.Risk;

/**
 * Builds the alert events and posts them for the instance's system; posting writes them to the
 * operator log.
 */
public class EventHelper
{
  public static enum WLMState
  {
    RESET, ENABLED, USER_DISABLED
  }

  private final WLMInstanceContext m_WLMInstanceContext;

  public EventHelper(WLMInstanceContext ctxt)
  {
    m_WLMInstanceContext = ctxt;
  }

  public void post(AlertEvent event)
  {
    // For example, a state event for ENABLED posts "System <id>: state ENABLED", where id is the
    // context's system ID.
    m_WLMInstanceContext.getGOMLogger().log(WLMLogger.WLMLogLevel.INFO,
        "System <" + m_WLMInstanceContext.getSystemID() + ">: " + event);
  }

  public static AlertEvent newStateEvent(WLMState state)
  {
    return new AlertEvent("state " + state);
  }

  public static AlertEvent newComplianceEvent(String serverPool, boolean compliant)
  {
    // For example, pool p1 with compliant false gives "server pool p1 violates the policy".
    return new AlertEvent("server pool " + serverPool
                          + (compliant ? " complies with" : " violates") + " the policy");
  }

  public static AlertEvent newMPAEvent(String serverPool, String server, Risk risk)
  {
    // The risk appears in the text through its toString.
    return new AlertEvent("memory risk " + risk + " on server " + server + " of server pool "
                          + serverPool);
  }
}
