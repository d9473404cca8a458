/*
 * Keeps a cached snapshot of the cluster's database topology and applies workload decisions to it:
 * moving servers between server pools, setting pool sizes and importances, and starting or
 * stopping database services on a server. A snapshot is a TopologySnapshot built from server pools
 * (minus the one named Generic), the online instances in them, JDBC connection strings per
 * instance, and two per-pool sensors of service state. Builds are bracketed by reads of the CRS
 * sequence number and repeated until the number does not change during a build, so a snapshot
 * reflects a single cluster state. getTopologySnapshot rebuilds only when the sequence number has
 * advanced, and keeps serving the cached copy through failures until a hold window runs out.
 * Mutating calls retry up to three times with a fixed sleep between attempts.
 */
package oracle.cluster.wlm.dbwlm.servicemgmt;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cluster.common.Cluster;
import oracle.cluster.common.ClusterException;
import oracle.cluster.common.CommonFactory;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSFactory;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceArgs;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.scan.ScanFactory;
import oracle.cluster.scan.ScanListenerException;
import oracle.cluster.scan.ScanVIP;
import oracle.cluster.scan.ScanVIPException;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.server.ServerPool;
import oracle.cluster.server.ServerPoolArgs;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.wlm.container.common.WLMServerPoolNew;
import oracle.cluster.wlm.container.framework.WLMInfrastructureProblemException;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMUncheckedIncorrectStateException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInfrastructureProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInstallProblemException;
import oracle.cluster.wlm.container.framework.WLMUncheckedInternalErrorException;
import oracle.cluster.wlm.container.log.WLMLogger;
import oracle.cluster.wlm.container.log.WLMLogger.WLMLogLevel;
import oracle.cluster.wlm.util.TestHookLocation;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.database.ConfigurationException;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.wlm.rulefacts.DbInstConf;
import oracle.wlm.rulefacts.NewConnectionsKnobSensor;
import oracle.wlm.rulefacts.ServerPoolFound;
import oracle.wlm.rulefacts.SpType;
import oracle.wlm.rulefacts.StopWorkKnobSensor;
import oracle.wlm.rulefacts.TopologySnapshot;

public class DBWLMServiceMgr
{
  private final WLMLogger                   m_logger;
  private final String                      m_systemID;
  private final CRSFactory                  m_CRSFactory;
  private final ServerFactory               m_ServerFactory;
  private final ScanFactory                 m_ScanFactory;
  private final DatabaseFactory             m_DatabaseFactory;
  private final String                      m_clusterName;
  /**
   * Set from the use_scan_IP system property in the constructor; when true each SCAN VIP
   * contributes its IP address to connection strings, otherwise only the first VIP's SCAN name is
   * used.
   */
  private boolean                           m_useScanIP      = false;;

  /**
   * Returned by getTopologySnapshot whenever a rebuild is not needed, fails, or yields a topology
   * equal to this one apart from its version number.
   */
  private TopologySnapshot                  m_cachedTopologySnapshot;
  /**
   * Zero means no failure window is open; otherwise an epoch time in milliseconds after which a
   * further snapshot failure is thrown instead of being absorbed by returning the cached snapshot.
   */
  private long                              m_snapshotWaitUntil = 0;
  /**
   * Milliseconds added to the current time when the first snapshot failure opens the window, so
   * 244000 gives 244 seconds.
   */
  final int                                 SNAPSHOT_HOLD_TIME	  = 244000;
  final int                                 JMX_CLIENT_RETRY_WAIT   = 20 * 1000;	// 20 seconds
  /**
   * The retry loops run while retryCount <= MAX_JMX_RETRIES, so a value of 2 gives three attempts
   * (counts 0, 1, 2), each failed one followed by a 20 second sleep.
   */
  final int                                 MAX_JMX_RETRIES         = 2;
  /**
   * Pools whose user-assigned name equals this value are left out of every snapshot by
   * getAllServerPools.
   */
  private final String                      GENERIC_SRV_GRP_TO_FILTER = "Generic";
  /**
   * setServerPools gives the pool with this name only a new importance and never changes its
   * sizes.
   */
  final String                              CRS_FREE_POOL_NAME      = "Free";
  /**
   * Shared option arrays passed on every service start and stop in startStopDBServices.
   */
  private final StartOptions []             m_serviceStartOpts = {StartOptions.OPEN};
  private final StopOptions []              m_serviceStopOpts = {StopOptions.NORMAL};
  
  
  /**
   * Last CRS sequence number seen at the end of a snapshot build; getTopologySnapshot compares the
   * live number against it to decide whether to rebuild.
   */
  private long                      m_curSeqNumber;
  private WLMInstanceContext m_WLMInstanceContext;

  public DBWLMServiceMgr(WLMInstanceContext ctx)
  {
    m_systemID = ctx.getSystemID();
    m_logger = ctx.getLogger();
    m_WLMInstanceContext = ctx;
    try
    {
      // The version check runs before any factory is obtained, so an install problem surfaces as
      // WLMUncheckedInstallProblemException rather than as a later infrastructure error.
      assertSRVMVersionOK();
      m_CRSFactory         = CRSFactory.getInstance();
      m_ServerFactory      = ServerFactory.getInstance();
      m_ScanFactory        = ScanFactory.getInstance();
      m_DatabaseFactory    = DatabaseFactory.getInstance();
      m_clusterName        = getClusterName();
      // Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
      // case; unset or any other value leaves SCAN names in use.
      m_useScanIP          = Boolean.getBoolean("use_scan_IP");
      m_curSeqNumber       = wlmGetCRSSeqNumber();
      // The initial snapshot gets version 1; later rebuilds in getTopologySnapshot number
      // themselves from the cached snapshot's version plus one.
      m_cachedTopologySnapshot = buildTopologySnapshot(1); 
    } catch (WLMInfrastructureProblemException wlme)
    {
      // Every checked failure during setup is rethrown unchecked with the same message code, so a
      // manager object is never created half-initialised.
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",wlme);
    } catch (CRSException crsfe)
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",crsfe);
    } catch (ServerException se)
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",se);
    } catch (SoftwareModuleException sme)
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",sme);
    } 
  }

  static private void assertSRVMVersionOK() 
  {
    try
    {
      // Only the ConfigurationException matters here; the returned version is discarded, and a
      // failure becomes an unchecked install problem.
      Version.getVersion("11.2.0.2.0");
    }
    catch (ConfigurationException ce)
    {
      throw new WLMUncheckedInstallProblemException("Wlmd-2014", ce);
    }
  }
  
  /**
   * Returns the names of the servers currently in the named pool; a pool with no servers reports
   * NotExistsException, which is logged and turned into an empty set rather than an error.
   */
  private Set<String> getServerNodeNamesForSP (String targetSP) throws WLMInfrastructureProblemException
  {
    Set<String>       serverNodeNames = new HashSet<String>();
    
    try
    {
      List<Server> servers;
      
      ServerPool sp = m_ServerFactory.getServerPool(targetSP);
      servers = sp.servers();
      
      for (Server s : servers)
      {
        serverNodeNames.add(s.getName());
      }
    }
    catch (ServerGroupException  sge)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sge);
    }
    catch (NotExistsException ne )
    {
      // valid for server pool to exist with no entries
      m_logger.log(WLMLogLevel.CONFIG, "no servers for server pool <"
              + targetSP + "> with system id " + m_systemID);
    }
    
    return serverNodeNames;
  }
  
  /**
   * Static so it can be called without a manager; it either returns the cluster's name or throws
   * unchecked, so callers never see the empty default string.
   */
  static public String getClusterName()
  {
    assertSRVMVersionOK();
    String clusterName = new String();
    try
    {
      CommonFactory commonFactory = CommonFactory.getInstance();
      
      Cluster curCluster  = commonFactory.getCluster();
      clusterName = curCluster.getName();
    }
    catch (ClusterException ce)
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",ce);
    }
    catch (ManageableEntityException mee)
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",mee);
    }
    return clusterName;
  }

  /**
   * Relocates the named nodes' servers into the target pool. ServerGroupException, NodeException
   * and CompositeOperationException lead to a sleep and another attempt when the retry predicate
   * allows; a missing target pool is never retried and is reported as an incorrect state so the
   * caller can skip to its next decision cycle.
   */
  public void moveServersToSP (List<String>  serverNodeNameList, String targetSP)
  {
    m_logger.log(WLMLogLevel.FINEST, "moveServersToSP()", "system id " + m_systemID
            + " for server pool " + targetSP + " with server list <" + serverNodeNameList.toString() + ">");
    
    boolean done = false;
    
    outerloop:
    for (int retryCount = 0; retryCount <= MAX_JMX_RETRIES; retryCount++)
    {
      try
      {
        List<Server> servers = new ArrayList<Server>();

	// Test hook placed before the node and pool handles are looked up, so tests can change the
	// cluster between attempts.
	m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrMoveServersBeforeSpRefGotten,this);

        // Node names are resolved to servers afresh on every attempt, so a retry sees the cluster
        // as it is then rather than stale handles.
        for (String nodeName : serverNodeNameList)
        {
          servers.add(m_ServerFactory.getNode(nodeName).server());
        }

        ServerPool sp = m_ServerFactory.getServerPool(targetSP);
	m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrMoveServersAfterSpRefGotten,this);

        // The returned messages are only logged; success is judged by relocateServers not
        // throwing.
        String[] results = sp.relocateServers(true, servers);
	    m_logger.log(WLMLogLevel.CONFIG, "return CRS messages from relocateServers() for servers: " 
			    + serverNodeNameList.toString() + " is " + Arrays.toString(results));

        done = true;
        break outerloop;
      }
      catch (ServerGroupException sge)
      {
        // When the predicate refuses a retry the loop ends at once with an unchecked exception;
        // otherwise control falls through to the sleep below.
        if (!retryOperation(sge))
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",sge);
      }
      catch (NotExistsException ne)
      {
        // still throw not exists
        // this means we are trying to move servers into a SP that no longer exists
        // throw an exception and skip to the next decision cycle. 
        throw new WLMUncheckedIncorrectStateException("Wlmd-2019", ne);
      }
      catch (NodeException ne)
      {
        if (!retryOperation(ne))
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",ne);
      }
      catch (CompositeOperationException coe)
      {
        if (!retryOperation(coe))
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",coe);
      }
      // Reached only after a caught failure, because a successful attempt leaves through the
      // labelled break.
      doClientSleep();
      m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrClientRetryAfterSleep,this);
    } 

    if (!done)  // this indicates we exited the loop by exhaustion rather than success
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014");
    m_logger.exiting("moveServersToSP()", "system id " + m_systemID + " for server pool " + targetSP);
  }

  /**
   * Builds a thin JDBC URL for one instance from the SCAN VIPs. For example with m_useScanIP
   * false, database db1, domain dom, instance db11 and a VIP listening on 1521, the result is
   * jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=tcp)(HOST=<scan
   * name>)(PORT=1521)))(CONNECT_DATA=(SERVICE_NAME=db1.dom)(INSTANCE_NAME=db11))).
   */
  private String getConnectionString(String instName, String dbName, String dbDomain, List<ScanVIP> scanVIPList)
    throws WLMInfrastructureProblemException
  {
    try
    {
      StringBuilder addrListBuf = new StringBuilder();
      for (ScanVIP sv: scanVIPList)
      {
        // With IPs in use, the first character of the address's string form is dropped before it
        // becomes the host; otherwise the SCAN name is used.
        String host = m_useScanIP ? sv.address().toString().substring(1) : sv.getScanName();
        // The # pattern prints the port without grouping separators, so 1521 appears as 1521
        // rather than 1,521.
        addrListBuf.append(MessageFormat.format("(ADDRESS=(PROTOCOL=tcp)(HOST={0})(PORT={1, number, #}))", 
                host, sv.listener().getPort()));
        // With SCAN names only one ADDRESS entry is written, since every VIP of the same SCAN
        // would give the same name; with IPs one entry per VIP is written.
        if (!m_useScanIP)
          break;
      }
      StringBuilder servNameBuf = new StringBuilder();
      servNameBuf.append(dbName);
      // A null or empty domain leaves SERVICE_NAME as the bare database name; otherwise the name
      // and domain are joined with a dot.
      if (dbDomain != null && dbDomain.length() != 0)
        servNameBuf.append(".").append(dbDomain);
      return MessageFormat.format("jdbc:oracle:thin:@"
        + "(DESCRIPTION=(ADDRESS_LIST={0})(CONNECT_DATA=(SERVICE_NAME={1})(INSTANCE_NAME={2})))", 
        addrListBuf.toString(), servNameBuf.toString(), instName);
    }
    catch (ScanVIPException sve)
    {
      throw new WLMInfrastructureProblemException(sve);
    } catch (ScanListenerException sle)
    {
      throw new WLMInfrastructureProblemException(sle);
    } catch (NotExistsException ne)
    {
      throw new WLMInfrastructureProblemException(ne);
    }
  }

  
  /**
   * Gets the sequence number of CRS, which is changed if there are changes in 
   * services or server pools.
   * @return the sequence number
   */
  
  long wlmGetCRSSeqNumber () throws CRSException
  {
    return m_CRSFactory.getSeqNumber();
  }
  
  /**
   * Turns one online instance into a DbInstConf holding its name, node, database, owning pool and
   * connection string; SRVM instance and node failures are rethrown as
   * WLMInfrastructureProblemException.
   */
  private DbInstConf buildInstData(DatabaseInstance inst, String dbName, String dbDomain, 
    List<ScanVIP> scanVIPList, Map<DatabaseInstance, ServerPool> instSPMap) 
    throws WLMInfrastructureProblemException
  {
    try
    {
      String          instName  = inst.getUserAssignedName();

      m_logger.log(WLMLogLevel.FINEST, "buildInstData() called for instance "+ instName);
      
      // The pool lookup cannot return null here because buildInstDataSet passes only instances
      // taken from this map's own key set.
      return new DbInstConf(instName, inst.node().getName(), dbName,
                                             instSPMap.get(inst).getUserAssignedName(), getConnectionString(instName, dbName, dbDomain, scanVIPList));
    } catch (InstanceException ie)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",ie);
    } catch (NodeException ne)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",ne);
    }
  }
  
  
  /**
   * Summarises a pool for the snapshot: sizes, importance, a map of its services to whether each
   * is non-singleton, and the new-connections and stop-work sensors. A service with COUNTED
   * cardinality makes the whole build fail unchecked.
   */
  private ServerPoolFound buildServerPoolFound(ServerPool sp) throws WLMInfrastructureProblemException
  {
    try
    {
      List<Service> services = sp.services();      
      Map<String,Boolean>  sMap =  new HashMap<String,Boolean>();
      for (Service s : services)
      {
        ServiceArgs args = DatabaseFactory.getInstance().getArgs(s);
        // COUNTED services are not represented in the snapshot model, so their presence is treated
        // as a failure rather than being mapped.
        if (args.getServiceCardinality() == ServiceCardinality.COUNTED)
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014");

        // Keys take the form database:service, built from the database's string form and the
        // service's user-assigned name; the value is false for singleton services and true for all
        // others.
        sMap.put(s.database() + ":" + s.getUserAssignedName(),
          (args.getServiceCardinality() != ServiceCardinality.SINGLETON));
      }
      // Every pool is recorded with SpType.Rac, and the service map is wrapped unmodifiable before
      // it is handed to the snapshot.
      return new ServerPoolFound(sp.getUserAssignedName(), SpType.Rac, sp.getMaxSize(), sp.getMinSize(),
        sp.getCurrentSize(), sp.getImportance(), Collections.unmodifiableMap(sMap), getSPNewConnectionsSensor(sp), getSPStopWorkSensor(sp));
    }
    catch (ServiceException se)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014", se);
    } 
    catch (ServerGroupException sge)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sge);
    } 
    catch (SoftwareModuleException sme)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sme);
    }
  }
  
  /**
   * Maps each non-Generic pool handle to its summary; the key set is later used to find instances
   * and the values become the snapshot's pool set.
   */
  private Map<ServerPool,ServerPoolFound> buildSPFoundMap() throws WLMInfrastructureProblemException 
  {
    Map<ServerPool,ServerPoolFound> spMap = new HashMap<ServerPool,ServerPoolFound>();
    Set<ServerPool> serverPoolSet = getAllServerPools();

    for (ServerPool sp : serverPoolSet)
    {
      spMap.put(sp, buildServerPoolFound(sp));
    }
    return spMap;
  }

  /**
   * Produces one DbInstConf per online instance in the given pools; an instance that is in no pool
   * is not included.
   */
  private Set<DbInstConf> buildInstDataSet(Set<ServerPool> spSet) throws WLMInfrastructureProblemException
  {
    // figure out which instances are running in each server pool.
    Map<DatabaseInstance, ServerPool> instSPMap = buildInstSPMap(spSet);
    try
    {
      Set<DbInstConf> instDataSet = new HashSet<DbInstConf>();
      // SCAN VIPs are fetched once and shared by every instance's connection string in this build.
      List<ScanVIP> scanVIPList = ScanFactory.getInstance().getScanVIPs();
      for (DatabaseInstance dbInst : instSPMap.keySet())
      {
        Database db       = dbInst.database();
        String   dbName   = db.getUserAssignedName();
        String   dbDomain = db.getDomain();

        m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrBuildInstDataSet_1,this);
        instDataSet.add(buildInstData(dbInst, dbName, dbDomain, scanVIPList, instSPMap));
      }
      // Returned unmodifiable because the set is stored inside the snapshot that callers receive.
      return Collections.unmodifiableSet(instDataSet);
    } catch (DatabaseException de)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",de);
    } catch (ScanVIPException sve)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sve);
    } catch (ScanListenerException sle)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sle);
    } catch (SoftwareModuleException sme)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sme);
    } catch (NotExistsException nee)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",nee);
    }
  }

  /**
   * Builds a snapshot, reading the CRS sequence number before and after. If the two match, nothing
   * changed during the build and it is returned; if the number grew, the build is repeated. An
   * infrastructure failure is retried when the sequence number moved meanwhile, and otherwise
   * rethrown, so the loop ends only by a consistent build or an exception.
   */
  private TopologySnapshot buildTopologySnapshot(long version) throws CRSException, WLMInfrastructureProblemException
  {
    TopologySnapshot topoSnapshot = null;

    long beginningSeqNum = m_curSeqNumber;
    
    while (true)
    {
      try
      {
        // Reread on every pass so each attempt is compared against the state at its own start, not
        // against an earlier attempt's.
        beginningSeqNum = wlmGetCRSSeqNumber();

        m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSnapshotAtBuildStart,this);

        // build structure to hold server pools
        Map<ServerPool,ServerPoolFound> spFoundMap = buildSPFoundMap();

        // build DB instance pointers for all instances 
        Set<DbInstConf> instDataSet = buildInstDataSet(spFoundMap.keySet());

        // unmodifiable copy of the ServerPoolFound values
        Set<ServerPoolFound> spFoundSet = Collections.unmodifiableSet(new HashSet<ServerPoolFound>(spFoundMap.values()));

        // build map of server pool names to the nodes making up the server pool.
        topoSnapshot = new TopologySnapshot(version, m_clusterName, spFoundSet, 
          instDataSet, buildSPToNodesMap(spFoundSet));
        // This also moves the field forward, so getTopologySnapshot treats the state just captured
        // as already seen.
        m_curSeqNumber = wlmGetCRSSeqNumber();

        if (beginningSeqNum == m_curSeqNumber)
        {
          // yes, we break out here!
          return topoSnapshot;
        }
        else if (beginningSeqNum > m_curSeqNumber)
        {
           // this should never happen
           throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }

        // if I fell out here, then the sequence number has been incremented.
        // this means the system is still changing underneath me, so simply repeat the loop and build a new 
        // TopologySnapshot a.k.a. repopulate the topoSnapshot variable

        // logging message describing retry due to sequence number
        m_logger.log(WLMLogLevel.FINEST, "buildTopologySnapshot() retrying after sequence number increment");
      } catch (WLMInfrastructureProblemException ipe)
      {
	m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrBuildTopoSnapLoop_1,this);

        // If we detect the sequence number has been incremented, then just retry (restart the loop) to build the 
        // new snapshot.  If the sequence number has not been incremented, then rethrow the exception.
        if (beginningSeqNum < wlmGetCRSSeqNumber())
        {
          // log that we are retrying because we got an exception with the sequence number incremented.
          m_logger.log(WLMLogLevel.FINEST, 
                      "buildTopologySnapshot() got WLMInfrastructureProblemException when sequence number changed: "
                      + ipe.getMessage() + ", retrying build");
          if (retryOperation(ipe))
          {
          }
	}
        else
        {
	  // we are rethrowing an exception since we believe we can do nothing to fix it.
	  // throw and exit the while(true) loop.
          throw new WLMInfrastructureProblemException("Wlmd-2014", ipe);
        }
      }
    }
  }

  /**
   * Synchronized so that the rebuild, the sequence number and the cached snapshot are updated
   * together by one caller at a time. Failures to reach CRS or to build are absorbed by
   * handleSnapshotException, which keeps returning the cached snapshot until its hold window
   * expires and then throws.
   */
  public synchronized TopologySnapshot getTopologySnapshot()
  {
    try
    {
      // A successful read means CRS is reachable again, which is why any open failure window is
      // closed just below.
      long curSeqNum = wlmGetCRSSeqNumber();

      if (m_snapshotWaitUntil != 0)
      {
        m_logger.log(WLMLogLevel.INFO, "Got CRS sequence number after lapse of communication with CRSD, with wait set to "
                        + (new Date(m_snapshotWaitUntil)) + ", resetting wait to 0");
        m_snapshotWaitUntil = 0;
      }

      // m_curSeqNumber is advanced only after a successful rebuild, so a rebuild that fails is
      // tried again by the next call.
      if (m_curSeqNumber < curSeqNum)
      {
        // we have a new CRS sequence number.
        // we need to rebuild the topology and compare it with the existing snapshot
        // we are holding the lock, so we won't have race conditions.

        TopologySnapshot newSnap = buildTopologySnapshot(m_cachedTopologySnapshot.getVersionNumber() + 1);
        // we only update the sequence number for CRS changes
        m_curSeqNumber = curSeqNum;
        // Versions change only with real topology changes: if the cached snapshot is version 5 and
        // the sequence number advances, the rebuild is numbered 6, but when it equals version 5
        // apart from that number the cached copy, still version 5, is kept.
        if (!newSnap.equalsOmittingVersion(m_cachedTopologySnapshot))
        {
          // the topology changed, so replace the cached snapshot;
          // otherwise the old snapshot keeps its version number
          m_cachedTopologySnapshot = newSnap;
        }
      }
    } catch (CRSException crse)
    {
      m_logger.log(WLMLogLevel.FINE,   "Got CRS exception while trying to communicate with CRSD:  " + crse.getCause());
      // May throw unchecked when the hold window has already expired; otherwise the cached
      // snapshot is returned below.
      handleSnapshotException(crse);
    } catch (WLMInfrastructureProblemException wlme)
    {
      // other exceptions which might have happened
      m_logger.log(WLMLogLevel.FINE,   "Got exception while trying to build topology snapshot:  " + wlme.getCause());
      handleSnapshotException(wlme);
    }
    // After a failure this is the previous snapshot, so callers may receive data older than the
    // live cluster.
    return m_cachedTopologySnapshot;
  }

  /**
   * Builds, for each server in the pool, a map of database:service keys to whether that service is
   * running on that server. For example with servers n1 and n2 and service db:svc running only
   * through an instance on n1, the result is n1 {db:svc=true} and n2 {db:svc=false}.
   */
  private NewConnectionsKnobSensor getSPNewConnectionsSensor(ServerPool sp)
                 throws WLMInfrastructureProblemException
  {
    Map<String, Map<String, Boolean>> spSvcSvrMap = new HashMap<String, Map<String, Boolean>>();
    List<Server>  servers;
    try
    {
      servers = sp.servers();

      for (Server server : servers)
      {
        // Every server gets an empty entry first, so a running service found on a server outside
        // the pool can be detected below.
        spSvcSvrMap.put(server.getName(), new HashMap<String, Boolean>());
      }

      for (Service svc : sp.services())
      {
        Set<Server>    svcServerUp = new HashSet<Server>();

        for (DatabaseInstance inst : svc.getProviderInstances())
        {
          // A provider instance counts only when the service reports running on that instance's
          // node.
          if (svc.isRunning(inst.node()))
          {
            Server server = inst.node().server();

            // A running instance on a server not in this pool's list means the pool and service
            // views disagree, so the build fails and buildTopologySnapshot decides whether to
            // retry.
            if (spSvcSvrMap.get(server.getName()) == null)
              throw new WLMInfrastructureProblemException("Wlmd-2014");

            spSvcSvrMap.get(server.getName()).put(svc.database() 
              + ":" + svc.getUserAssignedName(), true);
            svcServerUp.add(server);
          }
        }

        // Second pass marks the service false on every pool server where no running provider was
        // found, so each server's map holds an entry for every service in the pool.
        for (Server server : servers)
        {
          if (!svcServerUp.contains(server))
            spSvcSvrMap.get(server.getName()).put(svc.database() 
              + ":" + svc.getUserAssignedName(), false);
        }
      }

      // Log the map
      if (m_logger.isLoggable(WLMLogLevel.FINEST))
      {
        // The summary string is assembled only when FINEST is loggable, so the loop costs nothing
        // at normal log levels.
        StringBuilder sb = new StringBuilder();
        sb.append("Server to Service map for SP : ");
        sb.append(sp.getName());

        for (String svr : spSvcSvrMap.keySet())
        {
          sb.append("\nServer ").append(svr).append("\n");
          StringBuilder sbUp = new StringBuilder("  Services up :");
          StringBuilder sbDown = new StringBuilder("  Service down :");
          Map<String, Boolean> svrMap = spSvcSvrMap.get(svr);
          for (String svc : svrMap.keySet())
          {
            if (svrMap.get(svc))
            {
              sbUp.append(svc);
              sbUp.append(" ");
            }
            else
            {
              sbDown.append(svc);
              sbDown.append(" ");
            }
          }
          sb.append(sbUp);
          sb.append("\n");
          sb.append(sbDown);
        }
        m_logger.log(WLMLogLevel.FINEST, sb.toString());
      }
    } catch (ServerGroupException sge)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sge);
    } catch (ServiceException se)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",se);
    } catch (InstanceException ie)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",ie);
    } catch (NodeException ne)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",ne);
    } catch (SoftwareModuleException sme)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sme);
    }

    return new NewConnectionsKnobSensor(spSvcSvrMap);
  }

  /**
   * Records, per database:service key in the pool, whether the service is enabled; pools with no
   * services yield an empty map.
   */
  private StopWorkKnobSensor getSPStopWorkSensor(ServerPool sp)
                 throws WLMInfrastructureProblemException
  {
    Map<String, Boolean> spSvcEnabledMap = new HashMap<String, Boolean>();

    try
    {
      for (Service svc : sp.services())
      {
	if (svc.isEnabled())
	  spSvcEnabledMap.put(svc.database() + ":" 
            + svc.getUserAssignedName(), true);
	else
	  spSvcEnabledMap.put(svc.database() + ":" 
            + svc.getUserAssignedName(), false);
      }

	  // Log the map
      if (m_logger.isLoggable(WLMLogLevel.FINEST))
      {
        StringBuilder sb = new StringBuilder();
        sb.append("Service enabled map for SP : ").append(sp.getName());
        sb.append("\n");

        for (String svc : spSvcEnabledMap.keySet())
        {
          sb.append("Service ").append(svc);
          sb.append(" is ");
          sb.append((spSvcEnabledMap.get(svc)) ? "enabled" : "disabled");
          sb.append("\n");
        }
        m_logger.log(WLMLogLevel.FINEST, sb.toString());
      }
    } catch (ServerGroupException sge)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sge);
    } catch (SoftwareModuleException sme)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",sme);
    }

    return new StopWorkKnobSensor(spSvcEnabledMap);
  }

  /**
   * Public entry point for starting, on one server, the services that the current snapshot shows
   * as down there.
   */
  public void startDBServicesOnServer(String serverName)
  {
    if (m_logger.isLoggable(WLMLogLevel.CONFIG))
    {
      m_logger.log(WLMLogLevel.CONFIG, 
        "Attempting to start services for server " + serverName);
    }
    startStopDBServices(serverName, true);
  }

  /**
   * Public entry point for stopping, on one server, the services that the current snapshot shows
   * as running there.
   */
  public void stopDBServicesOnServer(String serverName)
  {
    if (m_logger.isLoggable(WLMLogLevel.CONFIG))
    {
      m_logger.log(WLMLogLevel.CONFIG, 
        "Attempting to stop services for server " + serverName);
    }
    startStopDBServices(serverName, false);
  }

  /**
   * Drives service starts or stops for one server using the snapshot's view. Errors that affect
   * the whole server are logged and end the call; errors on a single service are logged and the
   * loop moves on, so this method never throws the checked SRVM exceptions it catches.
   */
  private void startStopDBServices(String serverName, boolean start)
  {
    try
    {
      Node node = m_ServerFactory.getNode(serverName);
      // The snapshot may be the cached one after a CRS failure, so the service states used below
      // are those of the last successful build.
      TopologySnapshot ts = getTopologySnapshot();
      String spName = ts.getSpNameForNode(serverName);
      if (spName == null)
      {
        if (m_logger.isLoggable(WLMLogLevel.CONFIG))
        {
          m_logger.log(WLMLogLevel.CONFIG,
            new StringBuilder().append("Server ").append(serverName)
              .append(" is not in current").append(" snapshot. No action taken.").toString()
          );
        }
        return;
      }

      // From the new connection sensor get the current state of the services on this server.
      NewConnectionsKnobSensor ncks = ts.getNewConnectionsKnobSensor(spName);
      ServerPool sp = m_ServerFactory.getServerPool(spName);
      List<Service>  svcList = sp.services();
      ServerPoolFound spf = ts.getSPFoundForSPName(spName);
      Map<String, Boolean> serviceType = spf.getServices();

      // Keys here come from the new-connections sensor, so only services of the server's own pool
      // are considered, each with its running flag.
      Map<String, Boolean> svcState = ncks.getSvcSvrMap().get(serverName);

      for (String DbSvcName : svcState.keySet())
      {
        // Skip singleton services unless the server pool holds at most one server.
        if (!(serviceType.get(DbSvcName)) && 
          ((spf.getMaxSize() == -1) || (spf.getMaxSize() > 1)))
          continue;


        // Keys are database:service, so db1:svc1 gives dbName db1 and svcName svc1.
        String dbName = DbSvcName.split(":")[0];
        String svcName = DbSvcName.split(":")[1];

        for (Service svc : svcList)
        {
	  // This try sits inside the per-service loop so a failure on one service is logged and the
	  // remaining services are still processed.
	  try
  	  {
            // Services are matched by user-assigned name only, within the pool's service list.
            if (svc.getUserAssignedName().equals(svcName))
            {
              if (m_logger.isLoggable(WLMLogLevel.FINEST))
              {
                m_logger.log(WLMLogLevel.FINEST,
                        "Service : Name : " + svc.getName() 
                        + "\n        UAName : " + svc.getUserAssignedName()
                        + "\n        svcNam : " + svcName
                        + "\n        enabled: " + svc.isEnabled()
                        + "\n enabled(" + node.getName() + "): " + svc.isEnabled(node)
                        + "\n        state  : " + svcState.get(DbSvcName));
              }
             
              // The snapshot, not the live cluster, decides which instance of the database runs on
              // this server.
              String instName = ts.getInstanceOnServer(dbName, serverName);
              // There may be no instance on this server.
              if (instName != null)
              {
                for (DatabaseInstance inst : m_DatabaseFactory.getDatabase(dbName).instances())
                {
                  if (inst.getUserAssignedName().equals(instName))
                  {
                 
                    List<DatabaseInstance> instList = new ArrayList<DatabaseInstance>();

	            // A start is issued only when the service is enabled both overall and on this node
	            // and the sensor shows it down on this server, so an enabled service already
	            // running is not started again.
	            if (start && svc.isEnabled() && svc.isEnabled(node) && !svcState.get(DbSvcName))
	            {
                      if (m_logger.isLoggable(WLMLogLevel.CONFIG))
	              {
                          m_logger.log(WLMLogLevel.CONFIG, 
			      "Starting service " + DbSvcName 
                              + " on server " + serverName + " on instance "
		              + inst.getUserAssignedName());
                      }
		      instList.add(inst);
                      svc.start(instList, m_serviceStartOpts);
	            }
	            else if (!start && svcState.get(DbSvcName))
                    {
                      if (m_logger.isLoggable(WLMLogLevel.CONFIG))
	              {
                          m_logger.log(WLMLogLevel.CONFIG, 
			    "Stopping service " + DbSvcName 
                            + " on server " + serverName + " on instance "
		            + inst.getUserAssignedName());
                      }
	              // A stop is issued whenever the sensor shows the service running on this server,
	              // without checking whether it is enabled.
	              instList.add(inst);
                      svc.stop(instList, m_serviceStopOpts, false);
                    }
                  }
                }
              }
            }
          } catch (DatabaseException de)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on service " + svcName + " :", de);
          } catch (ServiceException se)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on service " + svcName + " :", se);
          } catch (SoftwareModuleException sme)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on service " + svcName + " :", sme);
          } catch (AlreadyRunningException e)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Service " + svc.getName() + " is already running.");
          } catch (AlreadyStoppedException e)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Service " + svc.getName() + " is already stopped.");
          } catch (CompositeOperationException coe)
          {
            if (m_logger.isLoggable(WLMLogLevel.CONFIG))
              m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on service " + svcName + " :", coe);
          }
        }
      }
    } catch (ServerException se)
    {
      // Failures looking up the node, the pool or its services abandon the whole server and are
      // only logged.
      if (m_logger.isLoggable(WLMLogLevel.CONFIG))
        m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on services on server" + serverName, se);
    } catch (NodeException ne)
    {
      if (m_logger.isLoggable(WLMLogLevel.CONFIG))
        m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on services on server" + serverName, ne);
    } catch (NotExistsException nee)
    {
      if (m_logger.isLoggable(WLMLogLevel.CONFIG))
        m_logger.log(WLMLogLevel.CONFIG, "Got exception operating on services on server" + serverName, nee);
    }
  }

  /**
   * Applies the given size and importance settings to CRS server pools. Every listed pool is first
   * set to importance -1 and then given its target values; pools that have vanished are skipped.
   * CRS and server group failures lead to a sleep and another attempt, up to three attempts, after
   * which an unchecked exception is thrown.
   */
  public void setServerPools(Map<String, WLMServerPoolNew> serverPoolMap)
  {
    boolean done = false;
 
    outerloop:
    for (int retryCount = 0; retryCount <= MAX_JMX_RETRIES; retryCount++)
    {
      // Reset on each attempt; -1 stands until the first read succeeds, which is the value the
      // ServerGroupException handler compares against.
      long beginningSeqNum = -1;
      m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSetSPBeforeSeqNumGet,this);

      try
      {
        // Read before any change so that a later ServerGroupException can be judged against the
        // state at the start of this attempt.
        beginningSeqNum = wlmGetCRSSeqNumber();
        
        // iterate over serverPoolMap and set all to importance of -1.
        for (String spName : serverPoolMap.keySet())
        {
          try
          {
            ServerPool sp = m_ServerFactory.getServerPool(spName);
            // All listed pools go to importance -1 before any receives its target values in the
            // second loop.
            sp.setImportance(-1);
            m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSetSPAfter1MorseCode,this);
          }
          catch (NotExistsException ne)
          {
            // the server pool may have disappeared; log it and skip to the next server pool.
            m_logger.log(WLMLogLevel.CONFIG, "setServerPools got a not exists exception for server pool " 
                  + spName + ", ignoring");
          }
        }

        for (String spName : serverPoolMap.keySet())
        {
          WLMServerPoolNew srvp = serverPoolMap.get(spName);
          
          try
          {
            ServerPool sp = m_ServerFactory.getServerPool(spName);

            // The Free pool only gets an importance; the continue skips the snapshot check and
            // size changes that the other pools receive.
            if(spName.equals(CRS_FREE_POOL_NAME))
            {
              sp.setImportance(srvp.getSPImportance());
              continue;
            }
          
            // first check that the server pool that we are looking at right now has not been 
            // deleted and created between when we construct the snapshot and getting the handle
            // to the server pool.
            if (getTopologySnapshot().getAllServerPoolNames().contains(spName))
            {

              // all server pools except Free (handled above)
              ServerPoolArgs args = new ServerPoolArgs();
              // Min size, max size and importance are sent together in one modify call per pool.
              args.setMinSize(srvp.getSPMinSize());
              args.setMaxSize(srvp.getSPMaxSize());
              args.setImportance(srvp.getSPImportance());
              
              m_logger.log(WLMLogLevel.CONFIG,   "setting values for server pool " + spName + ":  importance is " 
                                             + args.getImportance() + ", max size is "
                                             + args.getMaxSize() + ", min size is " + args.getMinSize());
              m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSetSPBeforeModify,this,sp);
              // A throw from modify on one pool abandons the remaining pools for this attempt; the
              // next attempt starts again from the importance reset.
              sp.modify(true, args);
            }
          }
          catch (NotExistsException ne)
          {
            // the server pool may have disappeared; log it and skip to the next server pool.
            m_logger.log(WLMLogLevel.INFO, "setServerPools got a not exists exception for server pool " 
                  + spName + ", ignoring");
          }
        }
        done = true;
        break outerloop;
      }
      catch (CRSException e)
      {
        // A sequence number read failure is retried unless the predicate refuses, in which case it
        // is rethrown unchecked.
        if (!retryOperation(e))
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",e);
      }
      catch (ServerGroupException sge)
      {
          m_logger.log(WLMLogLevel.FINEST, "setServerPools got a ServerGroupException , checking whether cluster has changed.");
          try
          {
            // Only an unchanged sequence number goes through the retry predicate; if the cluster
            // changed in the meantime the attempt is simply repeated after the sleep.
            if (beginningSeqNum == wlmGetCRSSeqNumber())
            {
                if (!retryOperation(sge))
                 throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",sge);
            }
          }
          catch (CRSException crse)
          {
              if (!retryOperation(crse))
                throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",crse);
          }
      }
      // Reached only after a caught failure, because success leaves through the labelled break.
      doClientSleep();
      m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrClientRetryAfterSleep,this);
    }
    if (!done) 	// this indicates we exited the loop by exhaustion rather than success
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014");
  }

  /**
   * Fetches every pool in the cluster and drops the one whose user-assigned name is Generic; the
   * result is a set, so its iteration order is not defined.
   */
  private Set<ServerPool> getAllServerPools() throws WLMInfrastructureProblemException
  {
    List<ServerPool>  crsServerPoolList = new ArrayList<ServerPool>();
    Set<ServerPool> returnSet = new HashSet<ServerPool>();
    try
    {
      CommonFactory commonFactory = CommonFactory.getInstance();

      Cluster curCluster  = commonFactory.getCluster();
      crsServerPoolList   = curCluster.fetchServerPools();
      
      for (ServerPool s : crsServerPoolList)
      {
        if (!(s.getUserAssignedName().equals(GENERIC_SRV_GRP_TO_FILTER)))
          returnSet.add(s);
      }
    }
    catch (ServerGroupException spe)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014",spe);
    }
    catch (ClusterException ce)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014", ce);
    }
    catch (ManageableEntityException mee)
    {
      throw new WLMInfrastructureProblemException("Wlmd-2014", mee);
    }
    return returnSet;
  }
  
  /**
   * Maps each online instance of each given pool to that pool; if the same instance is reported by
   * two pools, the one visited later in the set's iteration replaces the earlier.
   */
  private Map<DatabaseInstance, ServerPool> buildInstSPMap(Set<ServerPool> spSet) throws WLMInfrastructureProblemException {
    Map<DatabaseInstance, ServerPool> instSPMap = new HashMap<DatabaseInstance, ServerPool>();
    
    m_logger.log(WLMLogLevel.FINEST, " buildInstSPMap(): server pool set size is " + spSet.size());

    try
    {
      for(ServerPool sp : spSet)
      {
        Map<Database, List<DatabaseInstance>> dbToInstMap = sp.getOnlineDatabaseInstances();
        
        for(Database db:dbToInstMap.keySet())
        {
          List<DatabaseInstance> instList = dbToInstMap.get(db);
          for(DatabaseInstance inst :instList)
          {
            m_logger.log(WLMLogLevel.FINER, "buildInstSPMap adding instance " 
                    + inst.getUserAssignedName() + " for server pool " + sp.getUserAssignedName());
              // Only instances listed as online by the pool are added, so stopped instances never
              // reach the snapshot.
              instSPMap.put(inst, sp);
          }
        }
      }
    }
    catch(ServerGroupException sge)
    {
    	throw new WLMInfrastructureProblemException("Wlmd-2014",sge);
    }
    return instSPMap;
  }

  /**
   * Maps each pool name in the snapshot to the names of its servers; a pool with no servers maps
   * to an empty set because getServerNodeNamesForSP returns one.
   */
  private Map<String, Set<String>> buildSPToNodesMap(Set<ServerPoolFound> serverPoolInfo)
    throws WLMInfrastructureProblemException
  {
    Map<String, Set<String>> retMap = new HashMap<String, Set<String>>();
  
    for(ServerPoolFound spFound : serverPoolInfo)
    {
      String spName = spFound.getSpName();

      // Both the inner sets and the outer map are wrapped unmodifiable since they are stored
      // inside the snapshot.
      retMap.put(spName, Collections.unmodifiableSet(
        new HashSet<String>(getServerNodeNamesForSP(spName))));
    }
    return Collections.unmodifiableMap(retMap);
  }

  /**
   * Single point that decides whether a failure is treated as transient; each retry loop and
   * handleSnapshotException consult it before retrying or rethrowing.
   */
  private boolean retryOperation(Exception e)
  {
    // every exception is currently treated as transient and retried
    return true;
  }

  /**
   * Handles a failed snapshot refresh. The first failure opens a window of SNAPSHOT_HOLD_TIME,
   * later failures inside it are only logged, and a failure after it ends closes the window and
   * throws. For example a failure at time 1,000,000 ms sets the deadline to 1,244,000; a failure
   * at 1,100,000 keeps the cached snapshot; one at 1,250,000 throws.
   */
  private void handleSnapshotException(Exception e)
  {
    if (retryOperation(e))
    {
      long newTime = (new java.util.Date()).getTime();

      m_logger.log(WLMLogLevel.FINEST,
        "handleSnapshotException: new time is " + newTime + ", wait until time is " + m_snapshotWaitUntil);

      if (m_snapshotWaitUntil != 0)
      {
        // The deadline is cleared before throwing so that, if CRS recovers, a later failure opens
        // a fresh window instead of throwing at once.
        if (newTime >= m_snapshotWaitUntil)
        {
          long waitUntil = m_snapshotWaitUntil;
          m_snapshotWaitUntil = 0;

          m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSnapshotTimeoutExceeded,this);

          m_logger.log(WLMLogLevel.SEVERE,
            "Caught exception in buildTopologySnapshot() after 'wait until' (timeout) had been reached.  Timeout was set at "
              + new Date(waitUntil) + ", current time is " + new Date());
          throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",e);
        }
        else
          m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSnapshotTimeoutNotExceeded,this);
        m_logger.log(WLMLogLevel.FINEST,
          "Caught exception in buildTopologySnapshot(): 'wait until' (timeout) has not been reached");
      }
      else
      {
        // first failure: start the timeout window, keep returning the cached snapshot until it expires
        m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.ServiceMgrSnapshotStartTimeoutNeeded,this);
        // The window only opens here; a successful sequence number read in getTopologySnapshot
        // resets it to zero.
        m_snapshotWaitUntil = newTime + SNAPSHOT_HOLD_TIME;
        m_logger.log(WLMLogLevel.FINEST, "Caught exception in buildTopologySnapshot(): setting 'wait until' "
                        + "(timeout) to SNAPSHOT_HOLD_TIME from now");
      }
    }
    else  // if we get an exception and should not retry, rethrow one with a good description.
    {
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014",e);
    }
  }

  /**
   * Fixed pause between retry attempts in moveServersToSP and setServerPools.
   */
  private void doClientSleep()
  {
    try
    {
      Thread.sleep(JMX_CLIENT_RETRY_WAIT);
    }
    catch (InterruptedException ie)
    {
      // The interrupt flag is restored so callers can still see it; the sleep ends early and the
      // retry loop goes on to its next attempt.
      Thread.currentThread().interrupt();
    }
  }
}
