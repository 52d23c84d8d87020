/*
 * Supplies DOM DocumentBuilders set to ignore comments, be namespace aware, validate against W3C
 * XML Schema and refuse external entities and XInclude. One configured factory is built lazily for
 * each thread and reused there. Each getDocumentBuilder call sets or clears the schema source on
 * that factory, then makes a fresh builder and gives it an error handler and an entity resolver.
 * When none are passed, the defaults rethrow errors and resolve entities through
 * InsightWizardUtils. Every overload funnels into the three-argument method, and main parses a
 * file and prints its field elements as a quick check.
 */
package com.talrabex.insight.core.util;

import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * DocumentBuilderFactory is not Thread-safe, so one factory is kept per thread.
 */
public class XMLDomBuilderFactory implements XMLDomConstants {

    /**
     * initialValue runs once per thread, on that thread's first get, so every thread configures
     * and then keeps its own factory instance.
     */
    private static ThreadLocal domBuilderFactory = new ThreadLocal() {

        protected Object initialValue() {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // JAXP properties
            factory.setIgnoringComments(true);
            factory.setNamespaceAware(true);
            // Validation is switched on here and through the SAX and Apache schema attributes
            // below; together with schemaLanguage this makes builders validate against XML Schema.
            factory.setValidating(true);
            // TODO - refactor this mess - XML-setup!!!
            factory.setAttribute(
                "http://xml.org/sax/features/validation",
                Boolean.TRUE);
            factory.setAttribute(
                "http://apache.org/xml/features/validation/schema",
                Boolean.TRUE);
            // non - JAXP properties/features
            factory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);
            // External general and parameter entities and XInclude are turned off. A parser that
            // rejects any of these settings stops factory creation with a
            // FactoryConfigurationError, which is unchecked.
            try {
                factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
                factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
                factory.setXIncludeAware(false);
            } catch (ParserConfigurationException x) {
                throw new FactoryConfigurationError(x);
            }//try
            try {
                factory.setAttribute(
                    "http://java.sun.com/xml/jaxp/properties/schemaLanguage",
                    "http://www.w3.org/2001/XMLSchema");
            } catch (IllegalArgumentException x) { 
                // Happens if the parser does not support JAXP 1.2
                throw new FactoryConfigurationError(x);
            }//try
            return factory;
        }//initialValue
    };

    /**
     * Defaults the handler, schema and resolver, so a builder from here uses only the schema the
     * document itself points to.
     */
    public static DocumentBuilder getDocumentBuilder() {
        return getDocumentBuilder(null, null, null);
    }

    public static DocumentBuilder getDocumentBuilder(EntityResolver resolver) {
        return getDocumentBuilder(null, null, resolver);
    }
    public static DocumentBuilder getDocumentBuilder(InputStream schema) {
        return getDocumentBuilder(null, schema, null);
    }

    /**
     * The schema name is opened as a resource stream by CoreUtilities before delegating, and a
     * failure there surfaces as CoreException.
     */
    public static DocumentBuilder getDocumentBuilder(String schema)
    throws CoreException {
        return getDocumentBuilder(null, CoreUtilities.getResourceAsStream(schema), null);
    }

    /**
     * Rethrowing from error and fatalError makes parse stop at the first validation or
     * well-formedness error, while warnings are dropped silently.
     */
    private static final ErrorHandler DEFAULT_ERROR_HANDLER = new ErrorHandler() {
        public void error(SAXParseException e) throws SAXException {
            throw e;
        }

        public void fatalError(SAXParseException e) throws SAXException {
            throw e;
        }

        public void warning(SAXParseException ignoredException) throws SAXException {
        }
    };//anonymous ErrorHandler

    static {
        // map this schema's systemId to a local resource
        InsightWizardUtils.registerInputSourceMapping(
            "http://www.selmevia.com/xsd/catalog-template-1.0.xsd",
            "xml/catalog-template-1.0.xsd");
    }

    /**
     * Takes optional overrides; any null argument falls back to a default, so all three may be
     * null.
     */
    public static DocumentBuilder getDocumentBuilder(
        ErrorHandler handler,
        InputStream schema,
        EntityResolver resolver) {
            DocumentBuilderFactory factory = (DocumentBuilderFactory) domBuilderFactory.get();
        try {
            // The schemaSource attribute is set or cleared on the per-thread factory on each call,
            // so later builders made on the same thread without a schema do not reuse an old one.
            if (schema != null) {// must be valid xsd
                factory.setAttribute(
                    "http://java.sun.com/xml/jaxp/properties/schemaSource",
                    schema);
            } else {
                factory.setAttribute(
                    "http://java.sun.com/xml/jaxp/properties/schemaSource",
                    null);
            }
            // A new builder is made on every call, so it captures the schema setting that was just
            // applied. Builders are not shared between calls.
            DocumentBuilder builder = factory.newDocumentBuilder();
            if (handler == null) {
                handler = DEFAULT_ERROR_HANDLER;
            }
            builder.setErrorHandler(handler);
            if (resolver == null) {
                // The default resolver hands every lookup to InsightWizardUtils.resolveEntity, the
                // same utility that the static block gives a systemId-to-resource mapping.
                resolver = new EntityResolver() {
                    public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {
                        return InsightWizardUtils.resolveEntity(publicId, systemId);
                    }
                };
            }
            builder.setEntityResolver(resolver);
            return builder;
        } catch (ParserConfigurationException e) {
            throw new FactoryConfigurationError(e);
        }//try
    }

    /**
     * Expects a file path in args[0]; parses it with a default builder and prints each field
     * element's contents.
     */
    public static void main(String[] args) {
        try {
            long start = System.currentTimeMillis();
            //get the document builder object:
            DocumentBuilder builder = getDocumentBuilder(null, null, null);
            //parse the XML file:
            Document doc = builder.parse(new File(args[0]));

            NodeList elements = doc.getElementsByTagName("field");
            for (int i = 0; i < elements.getLength(); i++) {
                Node field = elements.item(i);
                System.out.println();
                System.out.println(
                    "=================================================================");
                // Child nodes include whitespace text between elements as well as the elements
                // themselves.
                NodeList fieldAttributes = field.getChildNodes();
                for (int j = 0; j < fieldAttributes.getLength(); j++) {
                    Node attribute = fieldAttributes.item(j);
                    if (attribute.hasChildNodes()) {
                        NodeList kids = attribute.getChildNodes();
                        // Only the first child's value is printed, so <name>abc</name> prints
                        // "name: abc".
                        Node value = kids.item(0);
                        System.out.println(
                            "" + attribute.getNodeName() + ": " + value.getNodeValue() + "");
                    } else if (!attribute.getNodeName().equals("#text")) {
                        NamedNodeMap attribMap = attribute.getAttributes();
                        System.out.print("" + attribute.getNodeName() + ":");
                        for (int k = 0; k < attribMap.getLength(); k++) {
                            Node attrib = attribMap.item(k);
                            System.out.print(
                                ((k > 0) ? ", " : " ")
                                    + attrib.getNodeName()
                                    + " = "
                                    + attrib.getNodeValue());
                        }//for k
                        System.out.println();
                    }//if
                }//j
            }//for i:
            System.out.println("execution elapsed time: " + (System.currentTimeMillis() - start) + " ms.");
        } catch (Exception ex) {
            // Any failure, including a missing argument or a parse error rethrown by the default
            // handler, is printed here instead of being propagated.
            ex.printStackTrace();
        }
    }//main:

}//class XMLDomBuilderFactory
