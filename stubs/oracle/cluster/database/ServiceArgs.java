/*
 * Stand-in for the cluster manager library: oracle.cluster.database.ServiceArgs.
 */
package oracle.cluster.database;

public class ServiceArgs
{
  private final ServiceCardinality m_cardinality;

  public ServiceArgs(ServiceCardinality cardinality)
  {
    m_cardinality = cardinality;
  }

  public ServiceCardinality getServiceCardinality()
  {
    return m_cardinality;
  }
}
