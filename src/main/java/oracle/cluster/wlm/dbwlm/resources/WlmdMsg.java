/*
 * Supplies, for each Wlmd key, a String array with three elements whose first is the message text.
 * Placeholders such as {0} and {1} are filled by argument position; for Wlmd-2005 they take the
 * classifier, then the performance class.
 */
package oracle.cluster.wlm.dbwlm.resources;

import java.util.ListResourceBundle;

/**
 * Base bundle for the Wlmd keys, in English. The locale bundles beside it fall back here for
 * any key they lack. Each value is the message text, a "*Cause:" line and an "*Action:" line.
 */
public class WlmdMsg extends ListResourceBundle implements WlmdMsgID
{
  /**
   * ListResourceBundle calls this when it loads the bundle and builds its key lookup from the
   * pairs; the array returned is the shared static one, so it must not be changed.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Keys must be unique strings. The values are arrays, not strings, so they are read with
   * getObject and a cast, since getString would throw ClassCastException. The text of Wlmd-2020 is
   * used as the label before each cause when an exception is rendered, so changing it changes
   * every rendered cause line.
   */
  private static final Object[][] contents =
  {
    {"Wlmd-2005",
     new String[] {
       "Classifier {0} of performance class {1} is too long.",
       "*Cause: The classifier of the given performance class was too long.",
       "*Action: Shorten the classifier in the policy set."
     }
    },

    {"Wlmd-2006",
     new String[] {
       "The total classifier size of performance class {0} is too large.",
       "*Cause: Taken together, the classifiers of this performance class were too long.",
       "*Action: Remove or shorten classifiers in the policy set."
     }
    },

    {"Wlmd-2011",
     new String[] {
       "The service for system {0} cannot be discarded because it is still enabled.",
       "*Cause: The service was being discarded while it was enabled.",
       "*Action: Disable the service, then discard it."
     }
    },

    {"Wlmd-2014",
     new String[] {
       "The clusterware reported a failure.",
       "*Cause: A problem occurred in the clusterware.",
       "*Action: Check the exception and, if needed, the clusterware logs, and correct the problem reported there. Then enable the workload manager and retry the operation."
     }
    },

    {"Wlmd-2015",
     new String[] {
       "Configuration key {0} could not be read.",
       "*Cause: The key did not exist in the persistent store of the workload manager.",
       "*Action: Contact your support representative."
     }
    },

    {"Wlmd-2017",
     new String[] {
       "The credentials of database {0} could not be read.",
       "*Cause: Opening the database's wallet and reading its credentials failed.",
       "*Action: Enable the database for the workload manager again."
     }
    },

    {"Wlmd-2018",
     new String[] {
       "Task {0} failed to complete.",
       "*Cause: This is an internal error.",
       "*Action: Give the logs to your support representative. The workload manager is restarted automatically."
     }
    },

    {"Wlmd-2019",
     new String[] {
       "A change of the cluster state {0} was detected. The requested action may no longer be appropriate or possible.",
       "*Cause: The state of the clusterware changed since the action was recommended.",
       "*Action: Consider implementing the actions of the current recommendation."
     }
    },

    {"Wlmd-2020",
     new String[] {
       "Caused by",
       "*Cause:",
       "*Action:"
     }
    },

    {"99999",
     new String[] {
       "Dummy message",
       "*Cause:",
       "*Action:"
     }
    }
  };
}
