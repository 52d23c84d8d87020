/*
 * Builds a tree of ParserTreeElement nodes from an XML document by acting as every SAX handler of
 * a schema-validating XMLReader. parse feeds a source to the reader. startElement and endElement
 * then keep a stack of per-depth sibling lists, link each new child list to its parent, and close
 * each element by having it adopt its children and passing it to the validator. Element creation
 * and checking are pluggable: the allocator and validator default to the parser itself, which
 * creates plain ParserTreeElements and delegates checks to a base validator. Recoverable and fatal
 * SAX errors abort the parse with an exception. parse is synchronized because a run's state lives
 * in instance fields.
 */
package com.talrabex.insight.core.insightwizard.parser;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.iface.InsightWizardConsts;
import com.talrabex.insight.core.insightwizard.parser.iface.InsightWizardParser;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementAllocator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator;
import com.talrabex.insight.core.insightwizard.parser.iface.ParserStatus;
import com.talrabex.insight.core.insightwizard.parser.iface.SAXParserConsts;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class BasicParser implements
	ContentHandler, ErrorHandler, DTDHandler, EntityResolver, ParserElementAllocator, ParserElementValidator, ParserStatus, SAXParserConsts, InsightWizardParser, InsightWizardConsts
{
	public static Hashtable listenerClassTable = new Hashtable();

	final static BasicValidator BASIC_VALIDATOR = new BasicValidator();

	/**
	 * Fallback validator shared by all parsers: it rejects only null elements, prints reported
	 * exceptions, and refuses to be chained onto another validator.
	 */
	private static class BasicValidator extends Object implements ParserElementValidator
	{
		/* (non-Javadoc)
		 * @see com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator#validateParserElement(com.talrabex.insight.core.insightwizard.parser.ParserTreeElement)
		 */
		public void validateParserElement(ParserTreeElement element) throws InsightWizardException
		{
			if (element == null)
				throw new InsightWizardException("Invalid (null) parser node");
		}

		/* (non-Javadoc)
		 * @see com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator#signalException(java.lang.Throwable)
		 */
		public void signalException(Throwable error)
		{
			error.printStackTrace();
		}

		/* (non-Javadoc)
		 * @see com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator#setBaseValidator(com.talrabex.insight.core.insightwizard.parser.iface.ParserElementValidator)
		 */
		public void setBaseValidator(ParserElementValidator base) throws InsightWizardException
		{
			throw new InsightWizardException("invalid operation");
		}
	}

	/**
	 * Prints unconditionally, while the other string loggers print only when the parserdebug
	 * system property is true.
	 */
	static void logAlways(String msg)
	{
		System.out.println("info: " + msg);
	}

	static void logInfo(String msg)
	{
		if (force)
			System.out.println("info: " + msg);
	}

	static void logWarning(String msg)
	{
		if (force)
			System.out.println("warning: " + msg);
	}

	static void logError(String msg)
	{
		if (force)
			System.out.println("error: " + msg);
	}

	/**
	 * Unlike the string overloads, prints the stack trace whatever the parserdebug flag says.
	 */
	static void logError(Throwable e)
	{
		e.printStackTrace();
	}

	private XMLReader reader = null;
	private String sourceURN = null;
	private InputSource source = null;
	/**
	 * One Vector per tree depth, holding the siblings seen so far at that depth; index
	 * stackPointer is the frame of the element being processed.
	 */
	private Stack elementStack = new Stack();
	private ParserTreeElement rootEntry = null;
	private Throwable parsingError = null;
	/**
	 * Depth of the open element, -1 outside the root. elementStack holds one extra frame while the
	 * open element already has closed children, and endElement pops that frame.
	 */
	private int stackPointer = -1;
	private int reuseCount = 0;
	private long elapsedTime = 0;
	private boolean verbose = false;
	/**
	 * Kept after a parse ends, so the next parse passes the previous document's system id when
	 * translating its URN.
	 */
	private Locator locator = null;
	private ParserElementAllocator allocator = null;
	private ParserElementValidator validator = null;
	/**
	 * Target of the parser's own validateParserElement and signalException; replaceable through
	 * setBaseValidator.
	 */
	private ParserElementValidator baseValidator = BasicParser.BASIC_VALIDATOR;
	private String encoding = "UTF-8";

	/**
	 * Registers two schema locations against local paths under panels/ and reads the parserdebug
	 * flag once per class load.
	 */
	static
	{
		InsightWizardUtils.registerInputSourceMapping(
			"http://www.selmevia.com/xsd/lunawizard-1.1.xsd",
			"panels/lunawizard-1.1.xsd");

		InsightWizardUtils.registerInputSourceMapping(
			"http://www.selmevia.com/xsd/lunawizard.xsd",
			"panels/lunawizard.xsd");

		force = (new Boolean(System.getProperty("parserdebug", "false"))).booleanValue();
	}

	/**
	 * Declared after the static block that assigns it; with no initializer here, the value set by
	 * the block is kept.
	 */
	private static boolean force;

	public BasicParser() throws InsightWizardException
	{
		// Uses the Xerces SAX parser class name, with the parser itself as allocator and
		// validator.
		this("org.apache.xerces.parsers.SAXParser", null, null);
	}

	public BasicParser(ParserElementAllocator allocator, ParserElementValidator validator) throws InsightWizardException
	{
		this("org.apache.xerces.parsers.SAXParser", allocator, validator);
	}

	public BasicParser(String parserClass) throws InsightWizardException
	{
		this(parserClass, null, null);
	}

	public BasicParser(String parserClass, ParserElementAllocator allocator, ParserElementValidator validator) throws InsightWizardException
	{
		super();

		if (parserClass == null)
			throw new InsightWizardException("parserClass argument cannot be null");

		try
		{
			// Schema and DTD validation are both switched on, so validation problems reach error()
			// and abort the parse.
			reader = XMLReaderFactory.createXMLReader(parserClass);
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
			reader.setFeature("http://xml.org/sax/features/validation", true);

			// The parser registers itself for every handler type the reader accepts.
			reader.setDTDHandler(this);
			reader.setContentHandler(this);
			reader.setEntityResolver(this);
			reader.setDTDHandler(this);
			reader.setErrorHandler(this);

			setElementAllocator(allocator);
			setElementValidator(validator);
		}
		catch (InsightWizardException e)
		{
			// Rethrows the checked exception from setElementValidator with its trace refilled. Any
			// other failure, such as an unknown parser class or an unrecognized feature, is logged
			// and wrapped.
			throw (InsightWizardException)e.fillInStackTrace();
		}
		catch (Throwable e)
		{
			logError(e);
			throw new InsightWizardException(e);
		}
	}

	public XMLReader getReader()
	{
		return reader;
	}

	public void setElementAllocator(ParserElementAllocator allocator)
	{
		// null restores the default, the parser itself, which allocates plain ParserTreeElements.
		this.allocator = (allocator != null) ? allocator : this;
	}

	public ParserElementAllocator getElementAllocator()
	{
		return allocator;
	}

	public void setElementValidator(ParserElementValidator validator) throws InsightWizardException
	{
		// A custom validator gets the parser as its base so it can chain to the default checks.
		// The parser is never made its own base, since validateParserElement would then call
		// itself endlessly.
		this.validator = (validator != null) ? validator : this;
		if (this.validator != this)
			this.validator.setBaseValidator(this);
	}

	public ParserElementValidator getElementValidator()
	{
		return validator;
	}

	public synchronized boolean parse(String urn) throws InsightWizardException
	{
		// Per-run results are reset first, so a reused parser reports only this run.
		reuseCount++;
		rootEntry = null;
		parsingError = null;
		long start = System.currentTimeMillis();
		try
		{
			sourceURN = urn;
			// The locator still holds the previous run's document, if any, and its system id is
			// passed along for translating the URN.
			source =
				InsightWizardUtils.translateInputSource(
					urn, ((locator != null) ? locator.getSystemId() : null));
			reader.parse(source);
			// Removes the root's frame; the finally block empties the stack anyway, also after
			// failures.
			elementStack.pop();
		}
		catch (Throwable e)
		{
			// A failure is recorded for getParsingError, reported to the validator, and rethrown
			// with only its message, so the original cause remains only in parsingError.
			parsingError = e;
			validator.signalException(e);
			throw new InsightWizardException(e.getMessage());
		}
		finally
		{
			stackPointer = -1;
			elementStack.removeAllElements();
			elapsedTime = System.currentTimeMillis() - start;
		}
		// Reached only when reader.parse completed, so parsingError is still null here.
		return hadParsingError();
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}

	public boolean isVerbose()
	{
		return this.verbose;
	}

	public boolean hadParsingError()
	{
		return parsingError != null;
	}

	public Throwable getParsingError()
	{
		return parsingError;
	}

	public long getElapsedTime()
	{
		return elapsedTime;
	}

	public ParserTreeElement getRootElement()
	{
		return rootEntry;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int offset, int length) throws SAXException
	{
		// Text is appended to the innermost open element. SAX may split one text run over several
		// calls, and these append in order.
		ParserTreeElement element = getCurrentElement();
		element.append(ch, offset, length);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() throws SAXException
	{
		logInfo("endDocument ( )");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// Drops the child frame of the closing element, if it has one, so that element's next
		// sibling starts a fresh child list. Example: in <a><b><c/></b></a>, ending b with
		// stackPointer 1 and three frames pops c's frame.
		if (elementStack.size() > (stackPointer + 1))
			elementStack.pop();

		Vector stackFrame = (Vector)elementStack.elementAt(stackPointer);
		// The closing element is the last entry of its depth's frame, because siblings are
		// appended in document order.
		ParserTreeElement element = (ParserTreeElement)stackFrame.elementAt(stackFrame.size() - 1);
		element.adoptChildren();

		stackPointer--;

		try
		{
			// A validator rejection becomes a SAXException, which aborts reader.parse and comes
			// out of parse as an InsightWizardException.
			validator.validateParserElement(element);
		}
		catch (InsightWizardException e)
		{
			throw new SAXException(e);
		}

		logInfo("endElement ( " + uri + ", " + localName + ", " + qName + " )");
	}

	/**
	 * The innermost open element is the last entry in the frame at stackPointer; this holds only
	 * between the root's start and end.
	 */
	private ParserTreeElement getCurrentElement()
	{
		Vector stackFrame = (Vector)elementStack.elementAt(stackPointer);
		return (ParserTreeElement)stackFrame.elementAt(stackFrame.size() - 1);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) throws SAXException
	{
		logInfo("endPrefixMapping ( " + prefix + " )");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException
	{
		logInfo("processingInstruction ( " + target + ", " + data + " )");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator)
	{
		logInfo("setDocumentLocator ( " + locator + " )");
		this.locator = locator;
	}

	public Locator getDocumentLocator()
	{
		return locator;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) throws SAXException
	{
		logInfo("skippedEntity ( " + name + " )");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() throws SAXException
	{
		logInfo("startDocument ( )");
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		ParserTreeElement theElement = null;
		try
		{
			// Allocated before the depth changes, so an allocator failure aborts the parse without
			// touching the stack.
			theElement = allocator.allocateParserElement(uri, localName, qName, convertAttrsToVect(atts));
		}
		catch (InsightWizardException e1)
		{
			throw new SAXException(e1);
		}

		Vector stackFrame;
		stackPointer++;

		try
		{
			// An existing frame at this depth means an earlier sibling. A missing one makes
			// elementAt throw, which starts a new child list.
			stackFrame = (Vector)elementStack.elementAt(stackPointer);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			stackFrame = new Vector();
			elementStack.push(stackFrame);

			// Depth 0 holds the root. Deeper frames are linked to their parent, the last element
			// one level up, before any child is added, so later siblings land in the same list.
			if (stackPointer == 0)
				rootEntry = theElement;
			else
			{
				ParserTreeElement parentEntry = (ParserTreeElement)(((Vector)elementStack.elementAt(stackPointer - 1)).lastElement());
				parentEntry.setChildren(stackFrame);
			}
		}

		String theName = theElement.getElementId();
		// Element ids other than anon, compared ignoring case, must be unique among siblings; a
		// repeat goes through error(), which always throws. Example: two children with id x under
		// one parent stop the parse at the second.
		if (!theName.equalsIgnoreCase("anon"))
			for (int ix = 0; ix < stackFrame.size(); ix++)
			{
				ParserTreeElement sibling = (ParserTreeElement)stackFrame.elementAt(ix);
				if (sibling.getElementId().equals(theName))
					this.error(
						new SAXParseException(
							"Element name already exists in this node of the hierarchy: " + theName,
							locator));
			}

		stackFrame.add(theElement);
		logInfo("startElement ( " + uri + ", " + localName + ", " + qName + ", " + atts + " )");
	}

	/**
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param atts
	 * @return ParserTreeElement
	 */
	public ParserTreeElement allocateParserElement(String uri, String localName, String qName, Vector atts) throws InsightWizardException
	{
		// Default allocation, used when no custom allocator is set.
		return new ParserTreeElement(uri, localName, qName, atts);
	}

	/**
	 * @param element
	 */
	public void validateParserElement(ParserTreeElement element) throws InsightWizardException
	{
		// Delegates to the base validator, which by default is the shared fallback that rejects
		// only null.
		baseValidator.validateParserElement(element);
	}

	/**
	 * @param error
	 */
	public void signalException(Throwable error)
	{
		baseValidator.signalException(error);
	}

	/**
	 * @param base
	 */
	public void setBaseValidator(ParserElementValidator base) throws InsightWizardException
	{
		// null resets to the shared fallback instead of leaving no base.
		baseValidator = (base != null) ? base : BasicParser.BASIC_VALIDATOR;
	}

	private Vector convertAttrsToVect(Attributes atts)
	{
		// Copies each attribute's local name, qualified name, URI, type and value into an
		// AttributeEntry in attribute order, because SAX guarantees the Attributes object only
		// during the startElement call.
		Vector v = new Vector(atts.getLength());
		for (int ix = 0; ix < atts.getLength(); ix++)
			v.add(
				new AttributeEntry(
					atts.getLocalName(ix),
					atts.getQName(ix),
					atts.getURI(ix),
					atts.getType(ix),
					atts.getValue(ix)));
		return v;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		logInfo("startPrefixMapping - arg0: " + prefix + " arg1: " + uri);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		// Recoverable errors, including validation failures and duplicate sibling ids, are made
		// fatal by throwing; the message names the source URN and the locator's current position.
		logError(
			"error("
				+ exception.getLineNumber()
				+ ":"
				+ exception.getColumnNumber()
				+ ") - "
				+ exception);
		throw new SAXException(
			"error: "
				+ sourceURN
				+ "@"
				+ locator.getLineNumber()
				+ ":"
				+ locator.getColumnNumber()
				+ " - "
				+ exception);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException exception) throws SAXException
	{
		// The message uses the locator's public id rather than the source URN.
		logError(
			"fatalerror("
				+ exception.getLineNumber()
				+ ":"
				+ exception.getColumnNumber()
				+ ") - "
				+ exception);
		throw new SAXException(
			"fatal: "
				+ locator.getPublicId()
				+ "@"
				+ locator.getLineNumber()
				+ ":"
				+ locator.getColumnNumber()
				+ " - "
				+ exception);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException exception) throws SAXException
	{
		// Warnings are only logged, and only with parserdebug on; parsing continues.
		logWarning(
			"warning("
				+ exception.getLineNumber()
				+ ":"
				+ exception.getColumnNumber()
				+ ") - "
				+ exception);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.DTDHandler#notationDecl(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void notationDecl(String name, String publicId, String systemId) throws SAXException
	{
		logInfo(
			"notationDecl - name: " + name + " pid: " + publicId + " sid: " + systemId);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.DTDHandler#unparsedEntityDecl(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void unparsedEntityDecl(
		String name,
		String publicId,
		String systemId,
		String notationName)
		throws SAXException
	{
		logInfo(
			"unparsedEntityDecl - name: " + name + " pid: " + publicId + " sid: " + systemId);

	}

	/* (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException
	{
		// External entities are resolved by the utility class, given the requested ids and the
		// current document position.
		return InsightWizardUtils.resolveEntity(
			publicId, systemId, locator.getPublicId(), locator.getLineNumber(), locator.getColumnNumber());
	}

}
