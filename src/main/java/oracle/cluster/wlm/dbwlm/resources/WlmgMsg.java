/*
 * Holds the English texts for the Wlmg message keys. These cover QoS factory and service lifecycle
 * events, policy activation, memory data source availability, and server pool violations and
 * memory pressure. The table is a ListResourceBundle: getContents returns the static contents
 * array, and the ResourceBundle lookup turns it into a key-to-value map. Every value in that map
 * is a three-element String array of message, cause line and action line. This class carries no
 * locale suffix, so it is the base bundle of its family, and locale variants such as WlmgMsg_de
 * fall back to it for any key they lack.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * As the base bundle, this is what ResourceBundle returns when no bundle matches the requested or
 * default locale. Every key that callers look up therefore needs an entry here, or the lookup
 * throws MissingResourceException even when translations exist.
 */
public class WlmgMsg extends ListResourceBundle
                        implements WlmgMsgID 
{
  /**
   * ListResourceBundle calls this once when it loads the bundle, to build its lookup. A null key
   * or value in any row makes that load throw NullPointerException.
   */
  public Object[][] getContents()
  {
    // Hands back the static array itself rather than a copy, so all instances share one table.
    return contents;
  }

  /**
   * Each row pairs a key of the form Wlmg-NNNN with its String array, in a fixed order of message,
   * then the *Cause: line, then the *Action: line. The German variant uses the same keys and the
   * same slot order. Placeholders are numbered by argument position, so the caller must supply as
   * many arguments as the highest number plus one. Wlmg-1013, for example, refers to {0}, {1} and
   * {2}, so it needs three arguments. Wlmg-1007, 1014, 1015 and 1018 need two, and the others need
   * at most one.
   */
  private static final Object[][] contents =
  {
    {"Wlmg-1000",
      new String[] {
                     "QoS factory started",
                     "*Cause: The Quality of Service (QoS) service factory was started.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1001",
      new String[] {
                     "Successfully instantiated a QoS service for system {0}",
                     "*Cause: The Quality of Service (QoS) service was successfully started for the given system.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1002",
      new String[] {
                     "QoS factory stopped",
                     "*Cause: The Quality of Service (QoS) service factory was stopped.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1003",
      new String[] {
                     "Successfully stopped the QoS service for system {0}",
                     "*Cause: The Quality of Service (QoS) service for the given system was stopped.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1004",
      new String[] {
                     "Successfully destroyed the QoS service for system {0}",
                     "*Cause: The Quality of Service (QoS) service for the given system was destroyed.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1005",
      new String[] {
                     "Successfully enabled the QoS service for system {0}",
                     "*Cause: The Quality of Service (QoS) service for the given system was enabled.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1006",
      new String[] {
                     "Successfully disabled the QoS service for system {0}",
                     "*Cause: The Quality of Service (QoS) service for the given system was disabled.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1007",
      new String[] {
                     "Implement operation for Action ID [{0}], Action: {1}",
                     "*Cause: An implement operation was performed for the given Action ID.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1008",
      new String[] {
                     "A new Policy Set has been enabled with policy {0} activated.",
                     "*Cause: A new Policy Set was submitted and specified policy activated.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1009",
      new String[] {
                     "Policy {0} was activated.",
                     "*Cause: The specified policy has been activated.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1010",
      new String[] {
                     "MPA data source is not available. No MPA advice is available.",
                     "*Cause: CHM is not available.",
                     "*Action: Restart CHM."
                   }
    },
    {"Wlmg-1011",
      new String[] {
                     "MPA data source is now online.",
                     "*Cause: The data source for memory data has been restored.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1012",
      new String[] {
                     "Service for system {0} has been disabled due to an exception.",
                     "*Cause: The service has been disabled because it encountered an exception.",
                     "*Action: See trace log for details, address the failure and re-enable."
                   }
    },
    {"Wlmg-1013",
      new String[] {
                     "Server Pool {0} has violation: {1}, {2}.",
                     "*Cause: The specified violation was detected in the server pool.",
                     "*Action: Address the violation reported in the message following the specified action."
                   }
    },
    {"Wlmg-1014",
      new String[] {
                     "Server Pool {0} has violation risk level {1}.",
                     "*Cause: Servers in the specified pool are under elevated memory pressure.",
                     "*Action: Check server memory pressure and address memory use of that server(s)."
                   }
    },
    {"Wlmg-1015",
      new String[] {
                     "Server {0} has violation risk level {1}. New connection requests will no longer be accepted.",
                     "*Cause: The specified server is under elevated memory pressure.",
                     "*Action: Reduce memory use on the server."
                   }
    },
    {"Wlmg-1016",
      new String[] {
                     "Memory pressure in Server Pool {0} has returned to normal.",
                     "*Cause: Memory use in the servers in the specified pool is normal.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1017",
      new String[] {
                     "Memory pressure in server {0} has returned to normal. New connection requests are now accepted.",
                     "*Cause: Memory use on the specified server is normal.",
                     "*Action: None."
                   }
    },
    {"Wlmg-1018",
      new String[] {
                     "The following violation in Server Pool {0} has been cleared: /n {1}.",
                     "*Cause: The specified violation was corrected in the server pool.",
                     "*Action: None."
                   }
    },
    { "99999",
      new String[] { "Dummy message", "Cause",  "Action"}
    }
  };
}
