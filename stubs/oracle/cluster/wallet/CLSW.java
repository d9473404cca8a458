/*
 * Stand-in for the cluster wallet library: oracle.cluster.wallet.CLSW. Secrets are read from the
 * Java properties file named by wlm.stubs.wallet (default stubs/data/wallet.properties), one line
 * "<wallet type>/<wallet name>/<alias>=<secret>" each. The file is read on every getSecret; a
 * missing file is an empty store, an unreadable one denies access.
 */
package oracle.cluster.wallet;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class CLSW
{
  private boolean m_initialized = false;

  public static CLSW getInstance() throws CLSWException
  {
    return new CLSW();
  }

  public void initializeCLSW() throws CLSWException
  {
    m_initialized = true;
  }

  public void terminateCLSW() throws CLSWException
  {
    if (!m_initialized)
      throw new CLSWException("wallet library not initialized");
    m_initialized = false;
  }

  public String getSecret(String walletType, String walletName, String alias) throws CLSWException
  {
    if (!m_initialized)
      throw new CLSWException("wallet library not initialized");
    Path file = Paths.get(System.getProperty("wlm.stubs.wallet", "stubs/data/wallet.properties"));
    Properties p = new Properties();
    if (Files.exists(file))
    {
      if (!Files.isReadable(file))
        throw new CLSWAccessDeniedException("access to wallet store " + file + " denied");
      try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8))
      {
        p.load(r);
      }
      catch (IOException ioe)
      {
        throw new CLSWException("cannot read wallet store " + file + ": " + ioe.getMessage());
      }
    }
    String wallet = walletType + "/" + walletName + "/";
    String secret = p.getProperty(wallet + alias);
    if (secret != null)
      return secret;
    for (String key : p.stringPropertyNames())
      if (key.startsWith(wallet))
        throw new CLSWAliasNotExistException("alias " + alias + " not in wallet " + wallet);
    throw new CLSWNotExistException("wallet " + wallet + " does not exist");
  }
}
