package oracle.cluster.wlm.dbwlm.resources;

/**
 * Marks the bundles that hold the Wlmg message keys.
 */
public interface WlmgMsgID
{
}
