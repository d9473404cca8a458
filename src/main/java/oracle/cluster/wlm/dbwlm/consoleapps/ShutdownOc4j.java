/*
 * Stops a running OC4J container from the command line. main checks that it got exactly one URL,
 * readPasswordFromWallet fetches the admin secret from the wallet, and shutdownOC4J passes the
 * URL, user and secret to the admin console with the shutdown flag. Any failure prints usage and
 * rethrows.
 */
package oracle.cluster.wlm.dbwlm.consoleapps;

import com.evermind.client.orion.AdminCommandException;
import com.evermind.client.orion.Oc4jAdminConsole;

import oracle.cluster.wallet.CLSW;
import oracle.cluster.wallet.CLSWException;

class ShutdownOc4j {
  private final String walletType = "APPQOSADMIN";
  private final String username = "oc4jadmin";

  public static void main(String[] args) throws Exception {
    ShutdownOc4j s = new ShutdownOc4j();

    // A null array, any count other than one, or a help flag prints usage and returns normally
    // without touching the wallet.
    if ((args == null) || (args.length != 1)
      || (args[0].equalsIgnoreCase("-help"))
      || (args[0].equalsIgnoreCase("-h"))) {
      s.printUsageInformation();

      return;
    }

    String url = args[0];

    try {
      String secret = s.readPasswordFromWallet();
      s.shutdownOC4J(secret, url);
      System.out.println("OC4J was shutdown correctly");
    }
    catch (Exception e) {
      s.printUsageInformation();
      throw e;
    }
  }

  // Retrieve stored secret from Oracle Wallet.
  private String readPasswordFromWallet() throws CLSWException {
    String password = null;
    CLSW clsw = null;

    try {
      clsw = CLSW.getInstance();
      clsw.initializeCLSW();
      password = clsw.getSecret(walletType, "", username);
    }
    catch (CLSWException e) {
      e.printStackTrace();
      throw e;
    }
    finally {
      // This runs whenever getInstance returned, so the wallet is terminated even after a failed
      // initialize or lookup.
      if (clsw != null) {
        clsw.terminateCLSW();
      }
    }

    return password;
  }

  // Shutdown OC4J
  private void shutdownOC4J(String password, String url) throws AdminCommandException {
    // The array is positional: URL, user, secret, then the command flag.
    String[] args = {url, username, password,
                         "-shutdown"};
    Oc4jAdminConsole.executeCommand(args);
  }

  // Print usage information
  private void printUsageInformation() {
    System.out.println(
        "Usage:\n" +
        "\tShutdownOc4j <url>\n" +
        "Parameters:\n" +
        "\t<url>\t\t\t-- The specific URL of the OC4J container.\n" +
        "\t\t\t\t   ormi[s]://<host>:<port>\n" +
        "Other options:\n" +
        "\t-h, -help\t\t-- Prints the ShutdownOc4j usage information\n");
  }
}
