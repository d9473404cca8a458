/*
 * Stand-in for the cluster manager (clusterware): the process-global in-process model behind the
 * stand-in factories and handles of oracle.cluster.{common,crs,server,database,scan}. It is loaded
 * from the cluster description named by the system property wlm.stubs.cluster (default
 * stubs/data/cluster.properties; that file describes the format). Every change bumps the sequence
 * number; reads never do.
 */
package oracle.cluster.common;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.cluster.crs.CRSException;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.InstanceException;
import oracle.cluster.database.Service;
import oracle.cluster.database.ServiceCardinality;
import oracle.cluster.database.ServiceException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.scan.ScanListener;
import oracle.cluster.scan.ScanVIP;
import oracle.cluster.scan.ScanVIPException;
import oracle.cluster.server.Node;
import oracle.cluster.server.Server;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.server.ServerPool;
import oracle.cluster.server.ServerPoolArgs;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;

public final class ClusterModel
{
  private static final String FREE = "Free";

  private static String            s_clusterName;
  private static String            s_scanName;
  private static int               s_scanPort;
  private static long              s_seq       = 0;
  private static boolean           s_reachable = true;
  private static Map<String, Pool> s_pools;
  private static Map<String, Db>   s_dbs;
  private static Map<String, Svc>  s_svcs;

  private static class Pool
  {
    int m_min;
    int m_max;
    int m_imp;
    final List<String> m_servers = new ArrayList<String>();
  }

  private static class Db
  {
    String m_pool;
    String m_domain;
    /** node name -> instance name */
    final Map<String, String> m_insts = new LinkedHashMap<String, String>();
  }

  private static class Svc
  {
    String             m_db;
    String             m_name;
    ServiceCardinality m_card;
    boolean            m_enabled;
    final Set<String>  m_disabledOn = new TreeSet<String>();
    final Set<String>  m_runningOn  = new TreeSet<String>();
  }

  private ClusterModel()
  {
  }

  /**
   * Replaces the model with the description in the given file (null: the file named by
   * wlm.stubs.cluster). The sequence number keeps growing across loads.
   */
  public static synchronized void load(String file)
  {
    if (file == null)
      file = System.getProperty("wlm.stubs.cluster", "stubs/data/cluster.properties");
    Properties p = new Properties();
    try (Reader r = Files.newBufferedReader(Paths.get(file)))
    {
      p.load(r);
    }
    catch (IOException ioe)
    {
      throw new UncheckedIOException(ioe);
    }
    Map<String, Pool> pools = new TreeMap<String, Pool>();
    Map<String, Db> dbs = new TreeMap<String, Db>();
    Map<String, Svc> svcs = new LinkedHashMap<String, Svc>();
    for (String key : new TreeSet<String>(p.stringPropertyNames()))
    {
      String[] k = key.split("\\.");
      String[] v = p.getProperty(key).split(",");
      if (k[0].equals("pool") && k.length == 2)
      {
        Pool sp = new Pool();
        sp.m_min = Integer.parseInt(v[0].trim());
        sp.m_max = Integer.parseInt(v[1].trim());
        sp.m_imp = Integer.parseInt(v[2].trim());
        sp.m_servers.addAll(list(p.getProperty(key + ".servers")));
        pools.put(k[1], sp);
      }
      else if (k[0].equals("db") && k.length == 2)
      {
        Db db = new Db();
        db.m_pool = v[0].trim();
        db.m_domain = (v.length > 1 && v[1].trim().length() > 0) ? v[1].trim() : null;
        for (String ni : list(p.getProperty(key + ".instances")))
          db.m_insts.put(ni.split(":")[0].trim(), ni.split(":")[1].trim());
        dbs.put(k[1], db);
      }
      else if (k[0].equals("svc") && k.length == 3)
      {
        Svc svc = new Svc();
        svc.m_db = k[1];
        svc.m_name = k[2];
        svc.m_card = ServiceCardinality.valueOf(v[0].trim());
        svc.m_enabled = Boolean.parseBoolean(v[1].trim());
        svc.m_disabledOn.addAll(list(p.getProperty(key + ".disabled")));
        svc.m_runningOn.addAll(list(p.getProperty(key + ".running")));
        svcs.put(k[1] + ":" + k[2], svc);
      }
    }
    s_clusterName = p.getProperty("cluster.name");
    s_scanName = p.getProperty("scan.name");
    s_scanPort = Integer.parseInt(p.getProperty("scan.port").trim());
    s_pools = pools;
    s_dbs = dbs;
    s_svcs = svcs;
    for (Map.Entry<String, Db> e : dbs.entrySet())
      for (String node : pools.get(e.getValue().m_pool).m_servers)
        ensureInstance(e.getKey(), node);
    s_seq++;
  }

  /** Makes getSeqNumber fail with a CRSException (false) or work again (true). */
  public static synchronized void setReachable(boolean reachable)
  {
    s_reachable = reachable;
  }

  /** The running instances of a database: instance name -> node name. */
  public static synchronized Map<String, String> onlineInstances(String db)
  {
    Map<String, String> ret = new LinkedHashMap<String, String>();
    Db d = dbs().get(db);
    if (d != null)
      for (Map.Entry<String, String> e : d.m_insts.entrySet())
        if (online(d, e.getKey()))
          ret.put(e.getValue(), e.getKey());
    return ret;
  }

  /** Names of the services of a database that run on the given instance now. */
  public static synchronized Set<String> runningServices(String db, String instance)
  {
    Set<String> ret = new TreeSet<String>();
    String node = nodeOf(db, instance);
    for (Svc svc : s_svcs.values())
      if (svc.m_db.equals(db) && node != null && online(s_dbs.get(db), node) && svc.m_runningOn.contains(node))
        ret.add(svc.m_name);
    return ret;
  }

  /** All server (= node) names, pool by pool. */
  public static synchronized List<String> servers()
  {
    List<String> ret = new ArrayList<String>();
    for (Pool sp : pools().values())
      ret.addAll(sp.m_servers);
    return ret;
  }

  /**
   * Reachability here is a switch set by setReachable, not a check against a cluster daemon as in
   * the library; only this call honors it, so other model calls keep working while it is off.
   */
  public static synchronized long seqNumber() throws CRSException
  {
    pools();
    if (!s_reachable)
      throw new CRSException("cluster manager daemon not reachable");
    return s_seq;
  }

  public static Cluster cluster()
  {
    return new ClusterH();
  }

  public static synchronized ServerPool serverPool(String name) throws NotExistsException
  {
    if (!pools().containsKey(name))
      throw new NotExistsException("server pool " + name + " does not exist");
    return new PoolH(name);
  }

  public static synchronized Node node(String name) throws NotExistsException
  {
    if (poolOf(name) == null)
      throw new NotExistsException("node " + name + " does not exist");
    return new NodeH(name);
  }

  public static synchronized Database database(String name) throws DatabaseException
  {
    if (!dbs().containsKey(name))
      throw new DatabaseException("database " + name + " does not exist");
    return new DbH(name);
  }

  public static synchronized ServiceCardinality cardinality(Service svc) throws ServiceException
  {
    return svc((SvcH) svc).m_card;
  }

  /**
   * Always yields a single SCAN VIP built from the loaded scan name and port, whereas a real
   * cluster commonly has several SCAN VIPs, so callers elsewhere may see a longer list.
   */
  public static synchronized List<ScanVIP> scanVIPs()
  {
    pools();
    return Collections.<ScanVIP>singletonList(new VipH(s_scanName, s_scanPort));
  }

  private static Map<String, Pool> pools()
  {
    if (s_pools == null)
      load(null);
    return s_pools;
  }

  private static Map<String, Db> dbs()
  {
    pools();
    return s_dbs;
  }

  private static List<String> list(String s)
  {
    List<String> ret = new ArrayList<String>();
    if (s != null)
      for (String e : s.split(","))
        if (e.trim().length() > 0)
          ret.add(e.trim());
    return ret;
  }

  private static String poolOf(String server)
  {
    for (Map.Entry<String, Pool> e : pools().entrySet())
      if (e.getValue().m_servers.contains(server))
        return e.getKey();
    return null;
  }

  private static boolean online(Db db, String node)
  {
    Pool sp = s_pools.get(db.m_pool);
    return sp != null && sp.m_servers.contains(node);
  }

  private static String nodeOf(String db, String instance)
  {
    Db d = dbs().get(db);
    if (d != null)
      for (Map.Entry<String, String> e : d.m_insts.entrySet())
        if (e.getValue().equals(instance))
          return e.getKey();
    return null;
  }

  private static void ensureInstance(String dbName, String node)
  {
    Db db = s_dbs.get(dbName);
    int n = 1;
    while (db.m_insts.containsValue(dbName + n))
      n++;
    if (!db.m_insts.containsKey(node))
      db.m_insts.put(node, dbName + n);
  }

  /**
   * Moves one server into another pool. The databases of the new pool get an instance there and
   * their uniform services start on it; services of the old pool stop there, and a singleton
   * service that ran there fails over to another server of its pool.
   */
  private static void move(String server, String to)
  {
    s_pools.get(poolOf(server)).m_servers.remove(server);
    s_pools.get(to).m_servers.add(server);
    for (Map.Entry<String, Db> e : s_dbs.entrySet())
      if (e.getValue().m_pool.equals(to))
        ensureInstance(e.getKey(), server);
    for (Svc svc : s_svcs.values())
    {
      Db db = s_dbs.get(svc.m_db);
      if (db.m_pool.equals(to))
      {
        if (svc.m_card == ServiceCardinality.UNIFORM && svc.m_enabled && !svc.m_disabledOn.contains(server))
          svc.m_runningOn.add(server);
      }
      else if (svc.m_runningOn.remove(server) && svc.m_card == ServiceCardinality.SINGLETON && svc.m_enabled)
      {
        for (String n : s_pools.get(db.m_pool).m_servers)
        {
          if (!svc.m_disabledOn.contains(n))
          {
            svc.m_runningOn.add(n);
            break;
          }
        }
      }
    }
  }

  private static Svc svc(SvcH h) throws ServiceException
  {
    Svc svc = s_svcs.get(h.m_key);
    if (svc == null)
      throw new ServiceException("service " + h.m_key + " does not exist");
    return svc;
  }

  private abstract static class Handle
  {
    final String m_key;

    Handle(String key)
    {
      m_key = key;
    }

    public boolean equals(Object o)
    {
      return o != null && o.getClass() == getClass() && ((Handle) o).m_key.equals(m_key);
    }

    public int hashCode()
    {
      return m_key.hashCode();
    }

    public String toString()
    {
      return m_key;
    }
  }

  private static class ClusterH implements Cluster
  {
    public String getName()
    {
      synchronized (ClusterModel.class)
      {
        pools();
        return s_clusterName;
      }
    }

    public List<ServerPool> fetchServerPools() throws ServerGroupException
    {
      synchronized (ClusterModel.class)
      {
        List<ServerPool> ret = new ArrayList<ServerPool>();
        for (String name : pools().keySet())
          ret.add(new PoolH(name));
        return ret;
      }
    }
  }

  private static class PoolH extends Handle implements ServerPool
  {
    PoolH(String name)
    {
      super(name);
    }

    private Pool pool()
    {
      Pool sp = pools().get(m_key);
      if (sp == null)
        throw new IllegalStateException("server pool " + m_key + " no longer exists");
      return sp;
    }

    private Pool group() throws ServerGroupException
    {
      Pool sp = pools().get(m_key);
      if (sp == null)
        throw new ServerGroupException("server pool " + m_key + " no longer exists");
      return sp;
    }

    private Pool existing() throws NotExistsException
    {
      Pool sp = pools().get(m_key);
      if (sp == null)
        throw new NotExistsException("server pool " + m_key + " does not exist");
      return sp;
    }

    public String getName()
    {
      return m_key;
    }

    public String getUserAssignedName()
    {
      return m_key;
    }

    public List<Server> servers() throws ServerGroupException
    {
      synchronized (ClusterModel.class)
      {
        List<Server> ret = new ArrayList<Server>();
        for (String s : group().m_servers)
          ret.add(new ServerH(s));
        return ret;
      }
    }

    public List<Service> services() throws ServerGroupException
    {
      synchronized (ClusterModel.class)
      {
        group();
        List<Service> ret = new ArrayList<Service>();
        for (Map.Entry<String, Svc> e : s_svcs.entrySet())
          if (s_dbs.get(e.getValue().m_db).m_pool.equals(m_key))
            ret.add(new SvcH(e.getKey()));
        return ret;
      }
    }

    /**
     * The force flag is ignored here, and every move takes effect at once in memory, with no
     * resources stopped or started on the server as the library does on a live cluster.
     */
    public String[] relocateServers(boolean force, List<Server> servers)
      throws ServerGroupException, CompositeOperationException
    {
      synchronized (ClusterModel.class)
      {
        group();
        List<String> msgs = new ArrayList<String>();
        long seq = s_seq;
        for (Server s : servers)
        {
          String from = poolOf(s.getName());
          if (from == null)
            throw new CompositeOperationException("server " + s.getName() + " does not exist");
          if (from.equals(m_key))
          {
            msgs.add("server " + s.getName() + " is already in server pool " + m_key);
            continue;
          }
          move(s.getName(), m_key);
          // one step of the sequence number per call that moved anything
          s_seq = seq + 1;
          msgs.add("server " + s.getName() + " relocated from server pool " + from + " to " + m_key);
        }
        return msgs.toArray(new String[0]);
      }
    }

    public int getMaxSize()
    {
      synchronized (ClusterModel.class)
      {
        return pool().m_max;
      }
    }

    public int getMinSize()
    {
      synchronized (ClusterModel.class)
      {
        return pool().m_min;
      }
    }

    public int getCurrentSize()
    {
      synchronized (ClusterModel.class)
      {
        return pool().m_servers.size();
      }
    }

    public int getImportance()
    {
      synchronized (ClusterModel.class)
      {
        return pool().m_imp;
      }
    }

    public Map<Database, List<DatabaseInstance>> getOnlineDatabaseInstances() throws ServerGroupException
    {
      synchronized (ClusterModel.class)
      {
        Pool sp = group();
        Map<Database, List<DatabaseInstance>> ret = new HashMap<Database, List<DatabaseInstance>>();
        for (Map.Entry<String, Db> e : s_dbs.entrySet())
        {
          if (!e.getValue().m_pool.equals(m_key))
            continue;
          List<DatabaseInstance> insts = new ArrayList<DatabaseInstance>();
          for (Map.Entry<String, String> ni : e.getValue().m_insts.entrySet())
            if (sp.m_servers.contains(ni.getKey()))
              insts.add(new InstH(e.getKey(), ni.getValue()));
          if (!insts.isEmpty())
            ret.put(new DbH(e.getKey()), insts);
        }
        return ret;
      }
    }

    public void setImportance(int importance) throws ServerGroupException, NotExistsException
    {
      synchronized (ClusterModel.class)
      {
        Pool sp = existing();
        if (sp.m_imp != importance)
        {
          sp.m_imp = importance;
          s_seq++;
        }
      }
    }

    /**
     * Sets the sizes and importance. Servers above the new maximum go to Free; a pool below its
     * new minimum takes servers from Free while Free has any.
     */
    public void modify(boolean force, ServerPoolArgs args) throws ServerGroupException, NotExistsException
    {
      // The force flag has no effect in this stub; resizing only exchanges servers with the Free
      // pool and completes instantly in memory.
      synchronized (ClusterModel.class)
      {
        Pool sp = existing();
        boolean changed = sp.m_min != args.getMinSize() || sp.m_max != args.getMaxSize()
          || sp.m_imp != args.getImportance();
        sp.m_min = args.getMinSize();
        sp.m_max = args.getMaxSize();
        sp.m_imp = args.getImportance();
        Pool free = s_pools.get(FREE);
        if (!m_key.equals(FREE) && free != null)
        {
          for (; sp.m_max >= 0 && sp.m_servers.size() > sp.m_max; changed = true)
            move(sp.m_servers.get(sp.m_servers.size() - 1), FREE);
          for (; sp.m_servers.size() < sp.m_min && !free.m_servers.isEmpty(); changed = true)
            move(free.m_servers.get(0), m_key);
        }
        if (changed)
          s_seq++;
      }
    }
  }

  private static class ServerH extends Handle implements Server
  {
    ServerH(String name)
    {
      super(name);
    }

    public String getName()
    {
      return m_key;
    }
  }

  private static class NodeH extends Handle implements Node
  {
    NodeH(String name)
    {
      super(name);
    }

    public String getName()
    {
      return m_key;
    }

    public Server server()
    {
      return new ServerH(m_key);
    }
  }

  private static class DbH extends Handle implements Database
  {
    DbH(String name)
    {
      super(name);
    }

    private Db db() throws DatabaseException
    {
      Db db = dbs().get(m_key);
      if (db == null)
        throw new DatabaseException("database " + m_key + " does not exist");
      return db;
    }

    public String getUserAssignedName()
    {
      return m_key;
    }

    public String getDomain() throws DatabaseException
    {
      synchronized (ClusterModel.class)
      {
        return db().m_domain;
      }
    }

    public List<DatabaseInstance> instances() throws DatabaseException
    {
      synchronized (ClusterModel.class)
      {
        List<DatabaseInstance> ret = new ArrayList<DatabaseInstance>();
        for (String inst : db().m_insts.values())
          ret.add(new InstH(m_key, inst));
        return ret;
      }
    }
  }

  private static class InstH extends Handle implements DatabaseInstance
  {
    final String m_db;
    final String m_name;

    InstH(String db, String name)
    {
      super(db + ":" + name);
      m_db = db;
      m_name = name;
    }

    public String getUserAssignedName()
    {
      return m_name;
    }

    public Node node() throws InstanceException
    {
      synchronized (ClusterModel.class)
      {
        String node = nodeOf(m_db, m_name);
        if (node == null)
          throw new InstanceException("instance " + m_name + " no longer exists");
        return new NodeH(node);
      }
    }

    public Database database()
    {
      return new DbH(m_db);
    }
  }

  private static class SvcH extends Handle implements Service
  {
    SvcH(String key)
    {
      super(key);
    }

    public String getName()
    {
      return m_key.replace(':', '.');
    }

    public String getUserAssignedName()
    {
      return m_key.substring(m_key.indexOf(':') + 1);
    }

    public Database database()
    {
      return new DbH(m_key.substring(0, m_key.indexOf(':')));
    }

    public List<DatabaseInstance> getProviderInstances() throws ServiceException
    {
      synchronized (ClusterModel.class)
      {
        String db = svc(this).m_db;
        List<DatabaseInstance> ret = new ArrayList<DatabaseInstance>();
        for (String inst : onlineInstances(db).keySet())
          ret.add(new InstH(db, inst));
        return ret;
      }
    }

    public boolean isRunning(Node node) throws ServiceException
    {
      synchronized (ClusterModel.class)
      {
        return svc(this).m_runningOn.contains(node.getName());
      }
    }

    public boolean isEnabled() throws SoftwareModuleException
    {
      synchronized (ClusterModel.class)
      {
        Svc svc = s_svcs.get(m_key);
        return svc != null && svc.m_enabled;
      }
    }

    public boolean isEnabled(Node node) throws SoftwareModuleException
    {
      synchronized (ClusterModel.class)
      {
        Svc svc = s_svcs.get(m_key);
        return svc != null && !svc.m_disabledOn.contains(node.getName());
      }
    }

    public void start(List<DatabaseInstance> insts, StartOptions[] opts)
      throws ServiceException, AlreadyRunningException, CompositeOperationException
    {
      // The start options are ignored; a start only marks the node as running the service, with
      // nothing launched as the library would.
      synchronized (ClusterModel.class)
      {
        Svc svc = svc(this);
        for (DatabaseInstance inst : insts)
        {
          String node = nodeOf(svc.m_db, inst.getUserAssignedName());
          if (node == null || !online(s_dbs.get(svc.m_db), node))
            throw new ServiceException("instance " + inst.getUserAssignedName() + " is not running");
          if (!svc.m_runningOn.add(node))
            throw new AlreadyRunningException("service " + getName() + " is already running on " + node);
          s_seq++;
        }
      }
    }

    public void stop(List<DatabaseInstance> insts, StopOptions[] opts, boolean force)
      throws ServiceException, AlreadyStoppedException, CompositeOperationException
    {
      // The stop options and the force flag are ignored; stopping only clears the node from the
      // running set.
      synchronized (ClusterModel.class)
      {
        Svc svc = svc(this);
        for (DatabaseInstance inst : insts)
        {
          String node = nodeOf(svc.m_db, inst.getUserAssignedName());
          if (node == null)
            throw new ServiceException("instance " + inst.getUserAssignedName() + " does not exist");
          if (!svc.m_runningOn.remove(node))
            throw new AlreadyStoppedException("service " + getName() + " is not running on "
              + inst.getUserAssignedName());
          s_seq++;
        }
      }
    }
  }

  private static class VipH implements ScanVIP, ScanListener
  {
    private final String m_scanName;
    private final int    m_port;

    VipH(String scanName, int port)
    {
      m_scanName = scanName;
      m_port = port;
    }

    /** The loopback address, without a host name. */
    public InetAddress address() throws ScanVIPException
    {
      try
      {
        // Every VIP here resolves to the local loopback address with no host name attached,
        // whereas the library gives the address the SCAN VIP holds on the network.
        return InetAddress.getByAddress(InetAddress.getLoopbackAddress().getAddress());
      }
      catch (UnknownHostException uhe)
      {
        throw new ScanVIPException(uhe.getMessage());
      }
    }

    public String getScanName()
    {
      return m_scanName;
    }

    public ScanListener listener()
    {
      return this;
    }

    public int getPort()
    {
      return m_port;
    }
  }
}
