package oracle.cluster.wlm.container.framework;

/**
 * The top of the program, called by the hosting server to start and stop the factory and the
 * service instance of the cluster.
 */
public class WLMController
{
}
