/*
 * Reads the whole rules text as UTF-8 and executes it in one call, in the session held since
 * construction.
 */
package oracle.wlm.rules;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.rules.rl.RuleSession;
import oracle.rules.rl.exceptions.RLException;

/**
 * Loads a rules file into a rule session. The name is a file path, or else a resource of the
 * class path.
 */
public class RulesLoader {
    private final RuleSession m_session;

    public RulesLoader(RuleSession session) {
        m_session = session;
    }

    public void load(String fileName) throws RLException {
        String text;
        try {
            Path path = Paths.get(fileName);
            // The file system is checked first, so a regular file shadows a class-path resource
            // with the same name.
            if (Files.isRegularFile(path)) {
                text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            } else {
                // Class-loader resource names take no leading slash; the stream is closed on every
                // way out of this block.
                try (InputStream in = RulesLoader.class.getClassLoader().getResourceAsStream(fileName)) {
                    if (in == null) {
                        throw new RLException("rules file " + fileName + " is not found");
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException ioe) {
            // Read failures from either source become an RLException that keeps the cause; the
            // not-found RLException passes through unchanged.
            throw new RLException("rules file " + fileName + " cannot be read", ioe);
        }
        m_session.executeRuleset(text);
    }
}
