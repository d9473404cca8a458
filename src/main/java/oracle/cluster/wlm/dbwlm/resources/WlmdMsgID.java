package oracle.cluster.wlm.dbwlm.resources;

/**
 * Marks the bundles that hold the Wlmd message keys.
 */
public interface WlmdMsgID
{
}
