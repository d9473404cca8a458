package oracle.cluster.wlm.container.log;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Map;

/**
 * Object input stream that resolves stream classes through the
 * supplied maps: a class whose name and serialVersionUID are
 * registered is loaded from its mapped package, otherwise a class
 * under a registered package prefix is loaded from the replacement
 * package.
 */
class WLMObjectInputStream extends ObjectInputStream
{
    private final Map<String, String> m_pkgNameMap;
    private final Map<String, Long> m_classUIDMap;
    private final Map<String, String> m_classNameMap;
    
    WLMObjectInputStream(final InputStream in,
                         final Map<String, String> pkgMap,
                         final Map<String, Long> uids,
                         final Map<String, String> cls2pkg) throws IOException
    {
        super(in);
        m_pkgNameMap = pkgMap;
        m_classUIDMap = uids;
        m_classNameMap = cls2pkg;
    }

    /**
     * Lookup order: an exact class name with a matching serialVersionUID comes first, then the
     * first matching package prefix, then default resolution.
     */
    @Override
    protected Class<?> resolveClass(final ObjectStreamClass desc)
             throws ClassNotFoundException, IOException
    {
        String streamClsName = desc.getName();
        long streamSVUID = desc.getSerialVersionUID();

        if (m_classUIDMap.containsKey(streamClsName))
        {
            // Name and UID must both match. With a different UID, the class falls through to the
            // package-prefix rules.
            if (m_classUIDMap.get(streamClsName) == streamSVUID)                    
            {
                String newPkgName = m_classNameMap.get(streamClsName);
                int start = streamClsName.lastIndexOf('.');
                int end = streamClsName.length();
                // The substring keeps the leading '.', so the mapped package is joined straight to
                // ".ClassName".
                String clsName = streamClsName.substring(start, end);

                return Class.forName(newPkgName + clsName);
            }
        }

        // HashMap order is not fixed, so when prefixes overlap, which one applies is not fixed
        // either.
        for (String pkg : m_pkgNameMap.keySet())
        {
            if (streamClsName.startsWith(pkg))
            {
                // Only the first occurrence of the prefix is replaced with the mapped package.
                String clsName = streamClsName.replaceFirst(pkg, m_pkgNameMap.get(pkg));
                return Class.forName(clsName);
            }
        }

        // No mapping applies: fall back to default resolution.
        return super.resolveClass(desc);
    }
}
