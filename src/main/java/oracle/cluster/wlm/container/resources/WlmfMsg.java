/*
 * English message table for the Wlmf keys, found by WLMException.getText through the key's prefix.
 * getText formats only the first string of each array with java.text.MessageFormat, filling {0},
 * {1} and {2} from the exception's arguments in order, and leaves the cause and action lines
 * unused. A text that needs an apostrophe must write it twice, since MessageFormat treats a single
 * quote as the start of quoted text. A key missing here makes getText return the bare key.
 * WlmfMsgID marks the class as one of the Wlmf bundles.
 */
package oracle.cluster.wlm.container.resources;

import java.util.ListResourceBundle;

/**
 * Base bundle for the Wlmf keys, in English. The locale bundles beside it fall back here for
 * any key they lack. Each value is the message text, a "*Cause:" line and an "*Action:" line.
 */
public class WlmfMsg extends ListResourceBundle implements WlmfMsgID
{
  /**
   * Called by ListResourceBundle when the bundle is first used to fill its lookup; it hands back
   * the shared table itself.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * Keys raised by the code here: Wlmf-3012 from WLMComponent.move, where a component named X with
   * the arguments X, REGISTERED, ACTIVATED, INITIALIZED gives "Component X tried to move from
   * state REGISTERED to ACTIVATED, but its current state is INITIALIZED."; Wlmf-3016 from
   * handleException for a general failure and from DBConnectionMgr for an unknown database;
   * Wlmf-3018 from gateOperation while the service is disabled. A message needs as many arguments
   * as its placeholders, two for Wlmf-3008 and three for Wlmf-3015; a missing one is printed as
   * the literal {n}.
   */
  private static final Object[][] contents =
  {
    {"Wlmf-3002",
     new String[] {
       "User {0} is not authorized to perform the operation {1}.",
       "*Cause: The user does not have the permissions this operation requires.",
       "*Action: Check the security policy and grant the user the permission if the user should have it. Otherwise this is the expected behavior."
     }
    },

    {"Wlmf-3003",
     new String[] {
       "The service user is not authorized to obtain the security subject of the current access control context {0}.",
       "*Cause: The service user does not have the permission to obtain the security subject within the current access control context.",
       "*Action: Check the security policy and grant this user the appropriate permission."
     }
    },

    {"Wlmf-3004",
     new String[] {
       "The version check failed or was not performed. The operation could not be performed.",
       "*Cause: The operation that exchanges the supported version numbers between server and client was not called or did not succeed.",
       "*Action: This is an internal error. Contact your support representative."
     }
    },

    {"Wlmf-3005",
     new String[] {
       "The application archive is corrupt.",
       "*Cause: The archive of the workload manager application is corrupt.",
       "*Action: Contact your support representative."
     }
    },

    {"Wlmf-3006",
     new String[] {
       "Unsupported version. The client supports versions {0} to {1}.",
       "*Cause: The version numbers the client supports are not supported by this service.",
       "*Action: Contact your support representative."
     }
    },

    {"Wlmf-3007",
     new String[] {
       "The required policy set does not exist.",
       "*Cause: No policy set exists in the persistent store.",
       "*Action: Create a new policy set."
     }
    },

    {"Wlmf-3008",
     new String[] {
       "Invalid argument. Argument {0} was supplied with the value {1}.",
       "*Cause: The value supplied for the argument is not valid.",
       "*Action: Contact your support representative."
     }
    },

    {"Wlmf-3009",
     new String[] {
       "The policy set is corrupt.",
       "*Cause: The policy set read from the persistent store is corrupt.",
       "*Action: Create a new policy set and enable the workload manager."
     }
    },

    {"Wlmf-3010",
     new String[] {
       "No policy set exists in the persistent store.",
       "*Cause: The policy set was not found in the persistent store of the workload manager.",
       "*Action: Create a new policy set and enable the workload manager."
     }
    },

    {"Wlmf-3011",
     new String[] {
       "The workload manager is not enabled.",
       "*Cause: The workload manager was not enabled for this operation.",
       "*Action: Enable the workload manager and retry the operation."
     }
    },

    {"Wlmf-3012",
     new String[] {
       "Component {0} tried to move from state {1} to {2}, but its current state is {3}. This is not valid.",
       "*Cause: This is an internal error.",
       "*Action: Contact your support representative with the trace information. The workload manager is restarted automatically."
     }
    },

    {"Wlmf-3013",
     new String[] {
       "Action ID {0} has expired.",
       "*Cause: The ID of the action to implement has expired.",
       "*Action: Implement a current recommendation."
     }
    },

    {"Wlmf-3014",
     new String[] {
       "The what-if analysis could not be performed.",
       "*Cause: The what-if analysis cannot be performed because the timestamp is invalid or has expired.",
       "*Action: Perform another what-if analysis."
     }
    },

    {"Wlmf-3015",
     new String[] {
       "Action {0} is in progress and will complete at {1}. The current time is {2}.",
       "*Cause: The action cannot be performed because a previous action has not completed.",
       "*Action: Wait until the current action has completed."
     }
    },

    {"Wlmf-3016",
     new String[] {
       "An internal error occurred.",
       "*Cause: This is an internal error.",
       "*Action: Contact your support representative with the log information. The workload manager has been restarted automatically."
     }
    },

    {"Wlmf-3017",
     new String[] {
       "The operating system reported a failure.",
       "*Cause: A problem occurred in the operating system.",
       "*Action: Check the exception and the related error messages for details and correct the problem. Then enable the workload manager."
     }
    },

    {"Wlmf-3018",
     new String[] {
       "The service is not in the expected state.",
       "*Cause: The workload manager is not in the right state to perform the requested operation.",
       "*Action: Retry the operation shortly."
     }
    },

    {"Wlmf-3019",
     new String[] {
       "A required library could not be loaded.",
       "*Cause: A library that the workload manager depends on could not be loaded.",
       "*Action: Contact your support representative."
     }
    },

    {"Wlmf-3020",
     new String[] {
       "The requested action was not implemented.",
       "*Cause: The workload manager detected a change in the system state that invalidates the performance projections.",
       "*Action: Implement a current recommendation."
     }
    },

    {"Wlmf-3021",
     new String[] {
       "Persistent key {0} had an invalid value.",
       "*Cause: The service found a corrupt key value.",
       "*Action: Restore the cluster registry and restart the service."
     }
    },

    {"Wlmf-3022",
     new String[] {
       "The policy set or policy is corrupt.",
       "*Cause: The service found the policy set or policy keys corrupt.",
       "*Action: Submit a new policy set and enable the service again."
     }
    },

    {"Wlmf-3023",
     new String[] {
       "The persistent store was not found.",
       "*Cause: The persistent store cannot be found.",
       "*Action: Initialize the persistent store again and restart the service."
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
