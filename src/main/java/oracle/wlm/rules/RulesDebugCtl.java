/*
 * Resolves the two settings once at construction, accepting a null map, and exposes them
 * read-only.
 */
package oracle.wlm.rules;

import java.util.Map;

/**
 * The rules file and the trace switch of the rule program, read from the initial configuration:
 * oracle.wlm.rules.file (a file path or a class-path resource, by default the rules shipped in
 * this package) and oracle.wlm.rules.trace ("true" logs each candidate action the rules weigh).
 */
public class RulesDebugCtl {
    static final String s_RulesFileKey = "oracle.wlm.rules.file";
    static final String s_TraceKey = "oracle.wlm.rules.trace";
    static final String s_DefaultRulesFile = "oracle/wlm/rules/wlm.rules";

    private final String m_rulesFileName;
    private final boolean m_trace;

    public RulesDebugCtl(Map<String, String> initialConfig) {
        String file = initialConfig == null ? null : initialConfig.get(s_RulesFileKey);
        // An empty value also falls back to the default resource.
        m_rulesFileName = file == null || file.isEmpty() ? s_DefaultRulesFile : file;
        // parseBoolean accepts "true" in any letter case and gives false for null or any other
        // text, so tracing stays off unless it is set.
        m_trace = initialConfig != null && Boolean.parseBoolean(initialConfig.get(s_TraceKey));
    }

    public String getRulesFileName() {
        return m_rulesFileName;
    }

    public boolean isTrace() {
        return m_trace;
    }
}
