package oracle.cluster.wlm.container.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers that describe serializable objects as Strings so that they
 * can be deserialized later, and that hold the package, class and
 * serialVersionUID maps used to instantiate objects whose classes
 * have moved.
 */
public class LogHelper
{

    /**
     * Package name mapping applied when deserializing.
     */
    private static Map <String, String> s_pkgNameMap = new HashMap<>();
    public static void setPkgNameMap(final Map <String, String> pMap)
    {
        s_pkgNameMap = pMap;
    }

    private static Map <String, Long> s_classUIDMap = new HashMap<>();
    private static Map <String, String> s_classNameMap = new HashMap<>();
    /**
     * Both maps are keyed by the full stream class name. Each class given a UID must also be given
     * a target package, but that is only checked when assertions are on. The maps are stored as
     * given, not copied.
     */
    public static void setClassMaps(final Map <String, Long> uidMap, Map <String, String> pkgMap)
    {
        assert uidMap.keySet().equals(pkgMap.keySet());
        s_classUIDMap = uidMap;
        s_classNameMap = pkgMap;
    }

    /**
     * This resets all of the maps.
     */
    public static void setResetMaps()
    {
        s_pkgNameMap = new HashMap<>();
        s_classUIDMap = new HashMap<>();
        s_classNameMap = new HashMap<>();
    }

    /**
     * This simply dumps the current maps.
     */
     public static String dumpMaps()
     {
         return "[PkgNameMap = " + s_pkgNameMap +
              "\nClassUIDMap = " + s_classUIDMap +
              "\nClassNameMap = " + s_classNameMap + "]";
     }

    /**************************************************************
     * Objects are serialized to lists of bytes represented as
     * comma-separated strings in Base 10.
     **************************************************************/

    /**
     * This will create a serialized representation of a serializable
     * object as a String, wrapped in a cast and a call to fromRepr().
     * It's an exact bytewise replica of the object.
     */
    public static String toRepr(Object obj)
    {
        String clName = obj.getClass().getSimpleName();

        String repr;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.close();

            String LINE_BREAK = "\" +\n    \"";
            StringBuilder rb = new StringBuilder();
            int lastnewline = 0;
            for (byte b : baos.toByteArray()) { // b is byte
                rb.append(Byte.toString(b)).append(",");

                // Starts a new literal once the current chunk passes 72 characters.
                if ( (rb.length() - lastnewline) > 72)
                {
                    rb.append(LINE_BREAK);
                    lastnewline = rb.length();
                }
            }

            if (lastnewline == rb.length()) // Ended right after a line break
            {
                rb.delete(lastnewline - LINE_BREAK.length(), lastnewline);
            }
            // Normally the last character is the comma after the final byte.
            rb.deleteCharAt(rb.length() - 1); // Drop the trailing character
            baos.close();
            repr = rb.toString();
        }
        catch (IOException ioe) {
            // A serialization failure is returned as text inside the call string, not thrown.
            repr = "Serialization Error: " + ioe.toString();
        }
        return "(" + clName + ")LogHelper.fromRepr(\"" + repr + "\")";
    }

    /**
     * This will do the actual work for deserializing objects.
     */
    public static Object fromRepr(final String repr)
    {
        // Whitespace is removed first, so line breaks and indents left by makeMultiLine do not
        // matter. Each item must parse as a signed byte (-128..127), or NumberFormatException is
        // thrown.
        String[] items = repr.replaceAll("\\s*", "").split(",");
        byte[] byteRep = new byte[items.length];
        for (int i = 0; i < items.length; i++)
        {
            byteRep[i] = Byte.valueOf(items[i]);
        }
        Object r = null;

        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;

        try
        {
            bais = new ByteArrayInputStream(byteRep);
            // Resolves classes through the static maps, so objects whose classes moved can still
            // be read.
            ois = new WLMObjectInputStream(bais, s_pkgNameMap, s_classUIDMap, s_classNameMap);
            r = ois.readObject();
            ois.close();
            bais.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        catch(ClassNotFoundException cnfe)
        {
            cnfe.printStackTrace();
        }
        // Returns null when reading fails. The stack trace is printed, not thrown.
        return r;
    }
    
    /**
     * This composes a string which starts with a begin tag and the
     * class of the object, followed by the object's toString(), a
     * delimiter tag and the serialized representation.
     */
    public static String logObj(Object obj)
    {
        String clName = obj.getClass().getSimpleName();
        String objf = LogTags.getTag("LogTags.BeginObj");
        String reprf = LogTags.getTag("LogTags.ReprDelim");

        String toRepr = toRepr(obj);

        StringBuilder objMesg = new StringBuilder();
        objMesg.append(objf).
                    append(clName).append("<").append(obj.toString()).append(reprf).
                    append(toRepr).append(">");
        return objMesg.toString();
    }

    /**
     * This takes a string compatible with the result of a call to
     * toRepr and turns it into a form that has breaks suitable for
     * pasting into a string-doc.
     */
    public static String makeMultiLine(final String hugeStr)
    {
        String LINE_BREAK = "\" +\n        \"";
        int LINE_LENGTH = 64;

        String[] items = hugeStr.replaceAll("\\s*", "").split(",");
        StringBuilder rv = new StringBuilder("\""); // c-style quote at beginning

        int lastnewline = 0;
        for (String item : items) 
        { // byte+ string
            rv.append(item).append(",");

            if ( (rv.length() - lastnewline) > LINE_LENGTH)
            {
                rv.append(LINE_BREAK);
                lastnewline = rv.length();
            }
        }

        if (lastnewline == rv.length()) // Ended right after a line break
        {
            // Removes the whole trailing break so the output does not end in an empty literal.
            rv.delete(lastnewline - LINE_BREAK.length(), lastnewline);
        }
        // Removes the comma after the last item before the closing quote.
        rv.deleteCharAt(rv.length() - 1);
        rv.append("\""); // c-style quote at end
        return rv.toString();
    }
}
