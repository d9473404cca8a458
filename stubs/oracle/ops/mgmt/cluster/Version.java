/*
 * Stand-in for the cluster manager library: oracle.ops.mgmt.cluster.Version, a dotted release
 * number of five parts. new Version() is the release of the installed cluster software.
 */
package oracle.ops.mgmt.cluster;

import java.util.Arrays;

import oracle.ops.mgmt.database.ConfigurationException;

public class Version
{
  private static final int[] s_installed = {11, 2, 0, 2, 0};

  private final int[] m_parts;

  public Version()
  {
    m_parts = s_installed.clone();
  }

  private Version(int[] parts)
  {
    m_parts = parts;
  }

  public static Version getVersion(String version) throws ConfigurationException
  {
    String[] p = version == null ? new String[0] : version.split("\\.");
    if (p.length != s_installed.length)
      throw new ConfigurationException("bad version \"" + version + "\"");
    int[] parts = new int[p.length];
    try
    {
      for (int i = 0; i < p.length; i++)
        parts[i] = Integer.parseInt(p[i]);
    }
    catch (NumberFormatException nfe)
    {
      throw new ConfigurationException("bad version \"" + version + "\"");
    }
    return new Version(parts);
  }

  public boolean equals(Object o)
  {
    return o instanceof Version && Arrays.equals(((Version) o).m_parts, m_parts);
  }

  public int hashCode()
  {
    return Arrays.hashCode(m_parts);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int part : m_parts)
      sb.append(sb.length() == 0 ? "" : ".").append(part);
    return sb.toString();
  }
}
