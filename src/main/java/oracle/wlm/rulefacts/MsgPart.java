/*
 * Stores a bundle key with its parameters and formats them with MessageFormat only when printed;
 * equality and hashing use both key and parameters.
 */
package oracle.wlm.rulefacts;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A message: a key of the bundle oracle.wlm.rules.WLMMessages and the values of its {n}
 * placeholders. The text is looked up when the message is shown, in the default locale.
 */
public class MsgPart implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final String BUNDLE = "oracle.wlm.rules.WLMMessages";

    private final String m_key;
    private final ArrayList<Object> m_params;

    public MsgPart(String key)
    {
        m_key = key;
        m_params = new ArrayList<Object>();
    }

    public MsgPart(String key, List<Object> params)
    {
        m_key = key;
        // A plain copy: callers may pass an anonymous list that cannot be serialized.
        m_params = new ArrayList<Object>(params);
    }

    public void addParam(Object param)
    {
        m_params.add(param);
    }

    public String getKey()
    {
        return m_key;
    }

    public List<Object> getParams()
    {
        return m_params;
    }

    /**
     * The text with the parameters in place, each as String.valueOf gives it (so 1017 stays
     * "1017"). Placeholders beyond the parameters given are left empty.
     */
    public String toString()
    {
        MessageFormat mf = new MessageFormat(ResourceBundle.getBundle(BUNDLE).getString(m_key));
        // getFormatsByArgumentIndex has one slot per index up to the highest placeholder, so the
        // array covers every placeholder and every parameter; parameters past the placeholders are
        // ignored by format.
        Object[] args = new Object[Math.max(m_params.size(), mf.getFormatsByArgumentIndex().length)];
        for (int i = 0; i < args.length; i++)
            args[i] = i < m_params.size() ? String.valueOf(m_params.get(i)) : "";
        // With the pattern "Move {0} to {1}" and the single parameter sp1, the text is "Move sp1
        // to ", and trim removes the space left by the empty placeholder.
        return mf.format(args).trim();
    }

    public boolean equals(Object o)
    {
        // The same key with other parameter values is a different message; a null key makes this
        // throw.
        return o instanceof MsgPart && m_key.equals(((MsgPart) o).m_key)
               && m_params.equals(((MsgPart) o).m_params);
    }

    public int hashCode()
    {
        return m_key.hashCode() * 31 + m_params.hashCode();
    }
}
