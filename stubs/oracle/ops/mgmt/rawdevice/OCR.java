/*
 * Stand-in for the cluster registry (OCR) client: oracle.ops.mgmt.rawdevice.OCR. Keys and values
 * are kept in <wlm.stubs.state>/ocr.properties (default folder target/wlm-state), so they survive
 * a restart. A key written with a value is stored as "<data type>:<value>", a key created without
 * one as "". A new store holds the root key SYSTEM.WLM, as an install leaves it.
 */
package oracle.ops.mgmt.rawdevice;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import oracle.ops.mgmt.cluster.Version;

public class OCR
{
  private static final String ROOT_KEY = "SYSTEM.WLM";

  public static OCR init(int context, Version version) throws OCRException
  {
    return new OCR();
  }

  public boolean keyExists(String key) throws OCRException
  {
    synchronized (OCR.class)
    {
      return load().containsKey(key);
    }
  }

  public void createKey(String key, int permission, String parentKey, String crsHome) throws OCRException
  {
    synchronized (OCR.class)
    {
      Properties p = load();
      if (p.containsKey(key) || !p.containsKey(parentKey))
        throw new OCRException("cannot create key " + key + " under " + parentKey, null);
      p.setProperty(key, "");
      save(p);
    }
  }

  public void deleteKey(String key, boolean recursive) throws OCRException
  {
    synchronized (OCR.class)
    {
      Properties p = load();
      if (!p.containsKey(key))
        throw new OCRException("key " + key + " does not exist", null);
      for (String k : p.stringPropertyNames())
      {
        if (k.startsWith(key + "."))
        {
          if (!recursive)
            throw new OCRException("key " + key + " has subkeys", null);
          p.remove(k);
        }
      }
      p.remove(key);
      save(p);
    }
  }

  public void setKeyValue(String key, String value, int dataType, int permission, String parentKey,
                          String crsHome) throws OCRException
  {
    synchronized (OCR.class)
    {
      Properties p = load();
      if (!p.containsKey(key) && !p.containsKey(parentKey))
        throw new OCRException("cannot set key " + key + " under " + parentKey, null);
      p.setProperty(key, dataType + ":" + value);
      save(p);
    }
  }

  /** Null for a key that was created but never written. */
  public String getKeyValue(String key) throws OCRException
  {
    synchronized (OCR.class)
    {
      String v = load().getProperty(key);
      if (v == null)
        throw new OCRException("key " + key + " does not exist", null);
      return v.isEmpty() ? null : v.substring(v.indexOf(':') + 1);
    }
  }

  private static Path file()
  {
    return Paths.get(System.getProperty("wlm.stubs.state", "target/wlm-state"), "ocr.properties");
  }

  private static Properties load() throws OCRException
  {
    Properties p = new Properties();
    if (!Files.exists(file()))
    {
      p.setProperty(ROOT_KEY, "");
      return p;
    }
    try (Reader r = Files.newBufferedReader(file(), StandardCharsets.UTF_8))
    {
      p.load(r);
    }
    catch (IOException ioe)
    {
      throw new OCRException("cannot read " + file(), ioe);
    }
    return p;
  }

  private static void save(Properties p) throws OCRException
  {
    Path f = file();
    Path tmp = f.resolveSibling(f.getFileName() + ".tmp");
    try
    {
      Files.createDirectories(f.toAbsolutePath().getParent());
      try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8))
      {
        p.store(w, "cluster registry stand-in");
      }
      Files.move(tmp, f, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
    catch (IOException ioe)
    {
      throw new OCRException("cannot write " + f, ioe);
    }
  }
}
