/*
 * Hands out DOM DocumentBuilders that validate against XML Schema, each created from a factory
 * held per thread in a ThreadLocal, so each thread configures its own factory. Every overload
 * funnels into the three-argument getDocumentBuilder. That method sets or clears the schema source
 * on the calling thread's factory, creates a builder, and attaches an error handler and an entity
 * resolver. The defaults are a handler that fails on errors and a resolver that delegates to
 * InsightWizardUtils. A static block registers a schema location with InsightWizardUtils when the
 * class initializes.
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

public class XMLDomBuilderFactory implements XMLDomConstants {

	/**
	 * Created on first use in each thread: validating, namespace-aware and ignoring comments, with
	 * XML Schema as the schema language; if the parser rejects that language setting, the
	 * IllegalArgumentException becomes a FactoryConfigurationError.
	 */
	private static ThreadLocal domBuilderFactory = new ThreadLocal() {
		protected Object initialValue() {
			DocumentBuilderFactory domBuilderFactory = DocumentBuilderFactory.newInstance();
			domBuilderFactory.setIgnoringComments(true);
			domBuilderFactory.setNamespaceAware(true);
			domBuilderFactory.setValidating(true);
			domBuilderFactory.setAttribute("http://xml.org/sax/features/validation", Boolean.TRUE);
			domBuilderFactory.setAttribute("http://apache.org/xml/features/validation/schema", Boolean.TRUE);
			domBuilderFactory.setAttribute("http://xml.org/sax/features/namespaces", Boolean.TRUE);

			try {
				domBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
				return domBuilderFactory;
			} catch (IllegalArgumentException illegalArgumentException) {
				throw new FactoryConfigurationError(illegalArgumentException);
			}
		}
	};

	public static DocumentBuilder getDocumentBuilder() {
		return getDocumentBuilder(null, null, null);
	}

	public static DocumentBuilder getDocumentBuilder(EntityResolver resolver) {
		return getDocumentBuilder(null, null, resolver);
	}
	
	public static DocumentBuilder getDocumentBuilder(InputStream schemaSource) {
		return getDocumentBuilder(null, schemaSource, null);
	}
	
	/**
	 * Opens the schema as a resource by name through CoreUtilities and passes the stream on as the
	 * schema source.
	 */
	public static DocumentBuilder getDocumentBuilder(String resourceName) throws CoreException {
		return getDocumentBuilder(null, CoreUtilities.getResourceAsStream(resourceName), null);
	}

	/**
	 * Rethrows errors and fatal errors, validation errors included, so they abort the parse;
	 * warnings are dropped.
	 */
	private static final ErrorHandler DEFAULT_ERROR_HANDLER = new ErrorHandler() {
		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void warning(SAXParseException exception) throws SAXException {
			// ignore warnings...
		}
	};

	static {
		// Runs once at class initialization, mapping the catalog template schema location to a
		// local resource path in InsightWizardUtils.
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/catalog-template-1.0.xsd", "xml/catalog-template-1.0.xsd");
	}

	/**
	 * Null arguments select the defaults, DEFAULT_ERROR_HANDLER and a resolver delegating to
	 * InsightWizardUtils.resolveEntity. A ParserConfigurationException is rethrown unchecked as
	 * FactoryConfigurationError, so callers handle no checked exception.
	 */
	public static DocumentBuilder getDocumentBuilder(ErrorHandler errHandler, InputStream schemaSource, EntityResolver resolver) {
		try {
			DocumentBuilderFactory aDomBuilderFactory = (DocumentBuilderFactory) domBuilderFactory.get();

			// The schema source is set on the thread's shared factory, and cleared when none is
			// given, so a later builder on this thread does not reuse a consumed stream.
			if (schemaSource != null) {
				aDomBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", schemaSource);
			} else {
				aDomBuilderFactory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", null);
			}

			// The builder takes the factory's settings at this moment, including the schema source
			// set just above.
			DocumentBuilder builder = aDomBuilderFactory.newDocumentBuilder();
			builder.setErrorHandler(errHandler != null ? errHandler : DEFAULT_ERROR_HANDLER);

			builder.setEntityResolver(resolver != null ? resolver : new EntityResolver() {
								public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
									return InsightWizardUtils.resolveEntity(publicId, systemId);
								}
							});

			return builder;
		} 
		catch (ParserConfigurationException pce) {
			throw new FactoryConfigurationError(pce);
		}
	}

	/**
	 * Parses the file named by the first argument and, for each field element, prints the name and
	 * first child's value of each child that has children, and the attributes of other non-text
	 * children, then the elapsed time; any exception is printed.
	 */
	public static void main(String args[]) {
		try {
			long time = System.currentTimeMillis();

			Document doc = XMLDomBuilderFactory.getDocumentBuilder().parse(new File(args[0]));
			NodeList nodeList = doc.getElementsByTagName("field");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				System.out.println();
				System.out.println("=================================================================");
				NodeList children = node.getChildNodes();

				for (int j = 0; j < children.getLength(); j++) {
					Node child = children.item(j);

					if (child.hasChildNodes()) {
						NodeList children2 = child.getChildNodes();
						Node text = children2.item(0);
						System.out.println(child.getNodeName() + ": " + text.getNodeValue() + "");
					} 
					else if (!child.getNodeName().equals("#text")) {
						NamedNodeMap map = child.getAttributes();
						System.out.print(child.getNodeName() + ":");
						
						for (int k = 0; k < map.getLength(); k++) {
							Node attr = map.item(k);
							System.out.print((k > 0 ? ", " : " ") + attr.getNodeName() + " = " + attr.getNodeValue());
						}
						
						System.out.println();
					}
				}
			}

			long elapsed = System.currentTimeMillis() - time;
			System.out.println("execution elapsed time: " + elapsed + " ms.");
		} 
		catch (Exception sax) {
			sax.printStackTrace();
		}
	}

}
