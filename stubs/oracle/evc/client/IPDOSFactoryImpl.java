/*
 * Stand-in for the OS monitor client library: oracle.evc.client.IPDOSFactoryImpl. Samples hold one
 * memory row for each server of the cluster model that has a line in the file named by
 * wlm.stubs.memory (default stubs/data/memory.properties):
 *   <node>=<physical memory>,<free memory>,<swap total>,<swap in use>,<data quality flag>
 * The file is read on every sample, so a run may change it; while it is missing the monitor is
 * unreachable (IPDOSException), and a line that is not five integers fails to parse.
 */
package oracle.evc.client;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import oracle.cluster.common.ClusterModel;

public class IPDOSFactoryImpl implements IPDOSFactory
{
  private static final DateTimeFormatter s_stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

  private static final String[] s_columns = {"PHYSICAL_MEMORY", "FREE_MEMORY", "SWAP_TOTAL",
                                             "SWAP_IN_USE", "DATA_QUALITY_FLAG"};

  public IPDOSFactoryImpl(Logger logger)
  {
  }

  public IPDOSConnection getConnection(int timeoutMs) throws IPDOSException, IPDOSTimeoutException
  {
    reachable();
    return new Connection();
  }

  private static Path reachable() throws IPDOSException
  {
    Path file = Paths.get(System.getProperty("wlm.stubs.memory", "stubs/data/memory.properties"));
    if (!Files.exists(file))
      throw new IPDOSException("OS monitor not reachable: no data at " + file);
    return file;
  }

  private static class Connection implements IPDOSConnection
  {
    private boolean m_connected = true;

    public IPDOSView getSampleTimeout() throws IPDOSException, IPDOSParseException, IPDOSTimeoutException
    {
      if (!m_connected)
        throw new IPDOSException("connection closed");
      Path file = reachable();
      Properties p = new Properties();
      try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8))
      {
        p.load(r);
      }
      catch (IOException ioe)
      {
        throw new IPDOSException("OS monitor not reachable: " + ioe.getMessage());
      }
      String stamp = LocalDateTime.now().format(s_stamp);
      Set<IPDOSRow> rows = new HashSet<IPDOSRow>();
      for (String node : ClusterModel.servers())
      {
        String line = p.getProperty(node);
        if (line == null)
          continue;
        String[] v = line.split(",");
        if (v.length != s_columns.length)
          throw new IPDOSParseException("bad memory row for " + node + ": " + line);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("NODE_NAME", node);
        row.put("COLLECTION_TIMESTAMP", stamp);
        try
        {
          for (int i = 0; i < v.length; i++)
            row.put(s_columns[i], Integer.valueOf(v[i].trim()));
        }
        catch (NumberFormatException nfe)
        {
          throw new IPDOSParseException("bad memory row for " + node + ": " + line);
        }
        rows.add(new IPDOSRow(row));
      }
      Set<IPDOSTable> tables = new HashSet<IPDOSTable>();
      tables.add(new IPDOSTable(rows));
      return new IPDOSView(System.currentTimeMillis(), IPDOSView.ViewKind.MemoryMetrics,
                           "Node Memory Metrics", tables, new HashSet<Object>());
    }

    public void disconnect()
    {
      m_connected = false;
    }
  }
}
