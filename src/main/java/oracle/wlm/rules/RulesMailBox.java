/*
 * Passes the debug control from the code that builds or resets the session to the rule program. It
 * uses one shared static slot that is filled before the program's constructor runs and emptied
 * afterwards.
 */
package oracle.wlm.rules;

/**
 * Hands the debug control to the rule program while the session is built or reset; the rule
 * program reads it from its constructor.
 */
public final class RulesMailBox {
    private static volatile RulesDebugCtl s_ctl = null;

    private RulesMailBox() {
    }

    public static void set(RulesDebugCtl ctl) {
        s_ctl = ctl;
    }

    public static void empty() {
        s_ctl = null;
    }

    /**
     * The debug control handed over, or a default one when the mailbox is empty.
     */
    public static RulesDebugCtl get() {
        RulesDebugCtl ctl = s_ctl;
        // When the mailbox is empty, each call creates a new default control, so a program built
        // then never shares a control object with anyone.
        return ctl != null ? ctl : new RulesDebugCtl(null);
    }
}
