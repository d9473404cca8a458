/*
 * Converts the XML documents between text, JAXB object trees and DOM, each conversion keyed by a
 * WLMSchemaType that lazily builds and caches one JAXBContext for its generated package. A second
 * enum lists the class-path schema files that WLMValidator compiles. Parsing here never validates,
 * so callers needing schema checks run WLMValidator separately. A marshaller or unmarshaller is
 * made fresh on each call because, unlike a context, it is not thread-safe.
 */
package oracle.wlm.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Turns the documents' JAXB objects into XML text or DOM and back.
 */
public class WLMSchemaHelper
{
    /**
     * One constant per document, with the package of its generated classes.
     */
    public enum WLMSchemaType
    {
        POLICYSET("oracle.wlm.schemas.policyset"),
        RESALLOCATION_SET("oracle.wlm.schemas.resallocationset"),
        RECOMMENDATIONS("oracle.wlm.schemas.recommendations"),
        WHATIF_INPUT("oracle.wlm.schemas.whatifinput"),
        WHATIF_OUTPUT("oracle.wlm.schemas.whatifoutput"),
        HISTDATA("oracle.wlm.schemas.histdata"),
        METRICS("oracle.wlm.schemas.metrics"),
        STATUS("oracle.wlm.schemas.status");

        /**
         * Context path for JAXBContext.newInstance; the package must hold the generated classes
         * with their ObjectFactory or a jaxb.index.
         */
        private final String m_contextPath;
        // Contexts are thread-safe and costly to build, so each is built once.
        private JAXBContext  m_context = null;

        WLMSchemaType(String contextPath)
        {
            m_contextPath = contextPath;
        }

        /**
         * synchronized so two threads cannot both build the context on first use; later calls only
         * return the cached one. Passing this class's loader makes newInstance search it rather
         * than the thread's context loader.
         */
        synchronized JAXBContext getContext() throws JAXBException
        {
            if (m_context == null)
                m_context = JAXBContext.newInstance(m_contextPath,
                                                    WLMSchemaHelper.class.getClassLoader());
            return m_context;
        }
    }

    /**
     * The class-path resource of each document's schema, as WLMValidator takes it.
     */
    public enum WLMSchemaLocation
    {
        /**
         * Two names differ from WLMSchemaType's (POLICYSET_KEY, HISTDATA_KEY), so mapping one enum
         * to the other by name() fails for those.
         */
        POLICYSET_KEY("schemas/policyset.xsd"),
        RESALLOCATION_SET("schemas/resallocationset.xsd"),
        RECOMMENDATIONS("schemas/recommendations.xsd"),
        WHATIF_INPUT("schemas/whatifinput.xsd"),
        WHATIF_OUTPUT("schemas/whatifoutput.xsd"),
        HISTDATA_KEY("schemas/histdata.xsd"),
        METRICS("schemas/metrics.xsd"),
        STATUS("schemas/status.xsd");

        private final String m_location;

        WLMSchemaLocation(String location)
        {
            m_location = location;
        }

        public String value()
        {
            return m_location;
        }
    }

    /**
     * The document as indented XML text.
     */
    public static String toString(WLMSchemaType type, Object jaxbRoot) throws JAXBException
    {
        // Always indented; toStringWithFormatOption gives compact text.
        return toString(type, jaxbRoot, true);
    }

    /**
     * Parses the document and writes it again, indented or without any formatting whitespace.
     */
    public static String toStringWithFormatOption(WLMSchemaType type, String xml,
                                                  boolean formatted) throws JAXBException
    {
        // A round trip through the object tree, so text that does not unmarshal throws
        // JAXBException before anything is written.
        return toString(type, toObj(type, xml), formatted);
    }

    /**
     * Parses the document into its root object, without checking it against the schema.
     */
    public static Object toObj(WLMSchemaType type, String xml) throws JAXBException
    {
        Object obj = type.getContext().createUnmarshaller().unmarshal(
                                            new StreamSource(new StringReader(xml)));
        // unmarshal returns a JAXBElement for roots without an XmlRootElement class; getValue
        // unwraps it and passes other objects unchanged.
        return JAXBIntrospector.getValue(obj);
    }

    /**
     * The document as a namespace-aware DOM Document, for WLMValidator.
     */
    public static Node getXMLNode(WLMSchemaType type, Object jaxbRoot) throws JAXBException
    {
        // An empty DOMResult lets the marshaller create the Document, which getNode then returns.
        DOMResult result = new DOMResult();
        type.getContext().createMarshaller().marshal(jaxbRoot, result);
        return result.getNode();
    }

    private static String toString(WLMSchemaType type, Object jaxbRoot, boolean formatted)
        throws JAXBException
    {
        Marshaller m = type.getContext().createMarshaller();
        // true indents with line breaks; false writes no whitespace between elements.
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
        StringWriter sw = new StringWriter();
        m.marshal(jaxbRoot, sw);
        return sw.toString();
    }
}
