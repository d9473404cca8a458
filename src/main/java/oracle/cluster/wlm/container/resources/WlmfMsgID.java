package oracle.cluster.wlm.container.resources;

/**
 * Marks the bundles that hold the Wlmf message keys.
 */
public interface WlmfMsgID
{
}
