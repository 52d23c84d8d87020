/*
 * Builds validating DOM DocumentBuilder instances with namespaces on and comments dropped. Each
 * thread keeps one configured DocumentBuilderFactory in a ThreadLocal. getDocumentBuilder sets or
 * clears the schema source on that factory, creates a builder, and attaches an error handler and
 * an entity resolver, using the defaults when none is given. The static initializer registers a
 * schema mapping with InsightWizardUtils when the class loads, before any builder exists; the
 * default resolver delegates to that class. main parses a file and prints its field elements.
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

public class XMLDomBuilderFactory implements XMLDomConstants
{
	/**
	 * A ThreadLocal is used because a JAXP DocumentBuilderFactory is not guaranteed to be
	 * thread-safe. Each thread configures its own factory on its first get().
	 */
	private static ThreadLocal domBuilderFactory = new ThreadLocal() { 
			protected Object initialValue() {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setIgnoringComments(true);
				factory.setNamespaceAware(true);
				factory.setValidating(true);
				factory.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
				factory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
				factory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);
				// An unsupported feature is tolerated here, and the factory is still returned.
				try {
					// Don't expand external general entities.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				} catch(ParserConfigurationException x) {
					// Parser does not support the feature; keep going.
				}
				try {
					// Unlike the feature above, failure here is fatal. The unchecked
					// FactoryConfigurationError propagates out of domBuilderFactory.get().
					factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema.dtd");
				} catch(IllegalArgumentException x) {
					throw new FactoryConfigurationError(x);
				}
				return factory;
			}
		};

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
	 * The schema is looked up as a resource by name. A lookup failure surfaces as CoreException
	 * before any builder is built.
	 */
	public static DocumentBuilder getDocumentBuilder(String schema) throws CoreException {
		return getDocumentBuilder(null, CoreUtilities.getResourceAsStream(schema), null);
	}
	
	/**
	 * Errors and fatal errors are rethrown, so any validation failure aborts parse() with a
	 * SAXParseException. Warnings are silently dropped.
	 */
	private static final ErrorHandler DEFAULT_ERROR_HANDLER = new ErrorHandler() {
			public void error(SAXParseException exception)  throws SAXException { throw exception; }
			public void fatalError(SAXParseException exception) throws SAXException { throw exception;}
			public void warning(SAXParseException exception) throws SAXException { }
		};
		
	/* insight wizard resolver */
    static { 
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/catalog-template-1.0.xsd", "xml/catalog-template-1.0.xsd");
	}
	
	public static DocumentBuilder getDocumentBuilder(ErrorHandler handler, InputStream schema, EntityResolver resolver)
	{
		try
		{
			DocumentBuilderFactory factory = (DocumentBuilderFactory)domBuilderFactory.get();
			// The factory is reused for every call on the same thread, so the schema source must
			// be reset each time. Otherwise a schema passed in an earlier call would still apply
			// to this builder.
			if(schema != null) {
				factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schema);
			} else {
				factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", null);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			if(handler == null) handler = DEFAULT_ERROR_HANDLER;
			builder.setErrorHandler(handler);
			// Without a caller-supplied resolver, entities are resolved through
			// InsightWizardUtils, using mappings such as the one registered in the static block.
			if(resolver == null) resolver = new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
					{
						return InsightWizardUtils.resolveEntity(publicId, systemId);
					}
				};
			builder.setEntityResolver(resolver);
			return builder;
		} 
		catch(ParserConfigurationException e) {
			// The checked configuration failure is converted to an unchecked error, so callers
			// need no throws clause.
			throw new FactoryConfigurationError(e);
		}
	}
    
	public static void main(String[] args) {
		try {
			long start = System.currentTimeMillis();
			DocumentBuilder builder = XMLDomBuilderFactory.getDocumentBuilder(null, null, null);
			Document doc = builder.parse(new File(args[0]));
 			NodeList elements = doc.getElementsByTagName("field"); 
 			for(int ix = 0; ix < elements.getLength(); ix++) {
 				Node field = elements.item(ix);
 				System.out.println();
 				System.out.println("=================================================================");
 				NodeList fieldAttributes = field.getChildNodes();
 				for(int iy = 0; iy < fieldAttributes.getLength(); iy++) 
 				{
 					Node attribute = fieldAttributes.item(iy);
 					
 					// A child with content prints its name and its first child's value, for
 					// example <name>x</name> prints "name: x". Empty children other than
 					// whitespace text nodes print their attributes instead.
 					if(attribute.hasChildNodes()) {
 						NodeList kids = attribute.getChildNodes();
 						Node value = kids.item(0);
 						System.out.println(attribute.getNodeName() + ": " + value.getNodeValue() +"");
 					}
 					else if(!attribute.getNodeName().equals("#text"))
 					{
 						NamedNodeMap attribMap = attribute.getAttributes();
 						System.out.print(attribute.getNodeName() + ":");
 						for(int iz = 0; iz < attribMap.getLength(); iz++) {
 							Node attrib = attribMap.item(iz);
 							System.out.print((iz > 0? ", ": " ") + attrib.getNodeName() + " = " + attrib.getNodeValue());
 						}
 						System.out.println();
 					}
 				}
 			}
 			System.out.println("execution elapsed time: " + (System.currentTimeMillis() - start) +" ms.");
 		}
 		catch(Exception ex) {
 			ex.printStackTrace();
 		}
 	}
}
