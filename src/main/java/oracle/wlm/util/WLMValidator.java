/*
 * Checks XML text or a DOM node against a class-path XSD, compiling each schema once and keeping
 * it in a static concurrent map keyed by location. Both public entry points wrap their input as a
 * Source and share one private path. That path turns any parse, schema-load or validation error
 * into a logged WLMValidationException. A fresh Validator is made per call because validators,
 * unlike schemas, are not thread-safe.
 */
package oracle.wlm.util;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Checks a document against the schema a WLMSchemaLocation names.
 */
public class WLMValidator
{
    // Compiled schemas by location; a Schema is thread-safe.
    private static final Map<String, Schema> s_schemas = new ConcurrentHashMap<String, Schema>();

    public static void validate(String xml, String schemaLocation,
                                WLMSchemaHelper.WLMSchemaType type, Logger log)
        throws WLMValidationException
    {
        validate(new StreamSource(new StringReader(xml)), schemaLocation, type, log);
    }

    public static void validate(Node doc, String schemaLocation,
                                WLMSchemaHelper.WLMSchemaType type, Logger log)
        throws WLMValidationException
    {
        validate(new DOMSource(doc), schemaLocation, type, log);
    }

    private static void validate(Source src, String schemaLocation,
                                 WLMSchemaHelper.WLMSchemaType type, Logger log)
        throws WLMValidationException
    {
        try
        {
            // A missing schema resource also lands in the catch, as IOException, reported just
            // like an invalid document.
            getSchema(schemaLocation).newValidator().validate(src);
        }
        catch (SAXException | IOException e)
        {
            log.log(Level.INFO, "Document " + type + " does not validate against "
                                + schemaLocation + ": " + e.getMessage());
            // The message starts with the schema type, then the parser's text; the original
            // exception is kept as the cause.
            throw new WLMValidationException(type + ": " + e.getMessage(), e);
        }
    }

    private static Schema getSchema(String schemaLocation) throws SAXException, IOException
    {
        // Check-then-put without a lock: two threads may both compile the same schema on first
        // use, and the later put wins.
        Schema schema = s_schemas.get(schemaLocation);
        if (schema == null)
        {
            // Loaded by URL so that the schema's relative import of wlmcommon.xsd resolves.
            URL url = WLMValidator.class.getClassLoader().getResource(schemaLocation);
            if (url == null)
                throw new IOException("schema " + schemaLocation + " not found");
            // A failed compile throws before the put, so nothing is cached and the next call tries
            // again.
            schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(url);
            s_schemas.put(schemaLocation, schema);
        }
        return schema;
    }
}
