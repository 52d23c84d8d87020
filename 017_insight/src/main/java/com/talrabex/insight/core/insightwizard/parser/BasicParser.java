/*
 * Builds a tree of ParserTreeElement nodes from a validating SAX parse. The parser registers
 * itself as the reader's content, error, DTD and entity handler, so parse() drives the callbacks.
 * startElement gets a node from the allocator and files it in a stack of per-depth sibling lists,
 * characters appends text to the open node, and endElement has the node adopt its children and
 * passes it to the validator. A validation or duplicate-name error becomes a SAXException that
 * aborts the parse, and parse() records it and rethrows it as InsightWizardException. Allocation
 * and validation default to the parser itself.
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

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class BasicParser
	implements	org.xml.sax.ContentHandler,
				org.xml.sax.ErrorHandler,
				org.xml.sax.DTDHandler,
				org.xml.sax.EntityResolver,
				ParserElementAllocator,
				ParserElementValidator,
				ParserStatus,
				SAXParserConsts,
				InsightWizardParser,
				InsightWizardConsts
{

	public static Hashtable listenerClassTable = new Hashtable();


	// a singleton base element validator (this does nothing besides ensure the element is non-null)
	static final BasicValidator BASIC_VALIDATOR = new BasicValidator();
	/**
	 * End of every base-validator chain: it rejects only null nodes, prints exceptions, and
	 * refuses to take a base of its own.
	 */
	private static class BasicValidator implements ParserElementValidator
	{
		public void	validateParserElement(ParserTreeElement p) throws InsightWizardException
			{ if (p == null) throw new InsightWizardException("Invalid (null) parser node"); }
		public void	signalException(Throwable t) { t.printStackTrace(); }
		public void	setBaseValidator(ParserElementValidator e) throws InsightWizardException
			{ throw new InsightWizardException("invalid operation"); }
	}

	// logging
	private static boolean force;
	/**
	 * logAlways and logError(Throwable) print every time; the other three print only when the
	 * parserdebug system property was true when the class loaded.
	 */
	static void logAlways(String msg) 						{ System.out.println("info: " + msg); }
	static void logInfo(String msg) 						{ if (force) System.out.println("info: " + msg); }
	static void logWarning(String msg) 						{ if (force) System.out.println("warning: " +msg); }
	static void logError(String msg) 						{ if (force) System.out.println("error: " + msg); }
	static void logError(Throwable t) 						{ t.printStackTrace(); }

	// parser members of note
	private XMLReader 				reader 			= null;
	private String					sourceURN		= null;
	private org.xml.sax.InputSource	source			= null;
	/**
	 * Holds one Vector of sibling nodes per open depth, with index 0 holding the root's list. A
	 * deeper list is popped when its parent element ends, so a list left at a depth is reused for
	 * later siblings at that depth.
	 */
	private Stack 					elementStack 	= new Stack();
	private ParserTreeElement		rootEntry		= null;
	private Throwable				parsingError	= null;
	/**
	 * Depth of the innermost open element; -1 means no element is open, which is the state parse()
	 * restores before returning.
	 */
	private int						stackPointer	= -1;
	/**
	 * Incremented once per call to parse(), whether or not it succeeds.
	 */
	private int						reuseCount		= 0;
	/**
	 * Milliseconds taken by the latest parse, measured even when it fails.
	 */
	private long					elapsedTime		= 0L;
	private boolean					verbose			= false;

	// misc parser members
	private org.xml.sax.Locator 		locator		= null;
	private ParserElementAllocator		allocator 	= null;
	private ParserElementValidator 		validator 	= null;
	/**
	 * Receives the parser's own validation and exception signalling; reset to BASIC_VALIDATOR when
	 * given null.
	 */
	private ParserElementValidator 		baseValidator 	= BASIC_VALIDATOR;

	// contracted members
	private String			encoding			= "UTF-8";


	static
	{
		// Registers local resource paths for two schema locations in InsightWizardUtils once,
		// before any parser is built.
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/lunawizard-1.1.xsd", "panels/lunawizard-1.1.xsd");
		InsightWizardUtils.registerInputSourceMapping("http://www.selmevia.com/xsd/lunawizard.xsd",   "panels/lunawizard.xsd");
		// Any value other than a case-insensitive "true" leaves the debug logging off.
		force = new Boolean(System.getProperty("parserdebug", "false")).booleanValue();
	}


	/**
	 * Uses the Xerces SAX parser class, and null makes this parser its own allocator and
	 * validator.
	 */
	public BasicParser() throws InsightWizardException
		{ this("org.apache.xerces.parsers.SAXParser", null, null); }

	public BasicParser(ParserElementAllocator alloc, ParserElementValidator valid) throws InsightWizardException
		{ this("org.apache.xerces.parsers.SAXParser", alloc, valid); }

	public BasicParser(String parserClassName) throws InsightWizardException
		{ this(parserClassName, null, null); }

	public BasicParser(String parserClassName, ParserElementAllocator alloc, ParserElementValidator valid)
		throws InsightWizardException
	{
		if (parserClassName == null)
			throw new InsightWizardException("parserClass argument cannot be null");

		// construct the reader and all...
		try
		{
			// The factory loads the named class; a missing or incompatible class is caught below,
			// logged and wrapped in InsightWizardException.
			reader = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(parserClassName);

			// set up xerces schema validation
			reader.setFeature(	"http://apache.org/xml/features/validation/schema", true );
			// Both features are required: a reader that doesn't recognise or support either one
			// throws here and construction fails.
			reader.setFeature(	"http://xml.org/sax/features/validation", true );

			// Every callback comes back to this object, so the tree-building state below belongs
			// to this one reader.
			reader.setDTDHandler(this);
			reader.setContentHandler(this);
			reader.setEntityResolver(this);
			reader.setDTDHandler(this);
			reader.setErrorHandler(this);

			// set up the base and allocator element handlers
			setElementAllocator(alloc);
			// Can throw if a supplied validator refuses setBaseValidator, as BasicValidator does.
			setElementValidator(valid);
		}
		catch (InsightWizardException e) { throw (InsightWizardException)e.fillInStackTrace(); }
			catch (Throwable e) { logError(e); throw new InsightWizardException(e); }
	}



	// ------------------------------------------------------------------------------------------------
	// basic accessors
	// ------------------------------------------------------------------------------------------------
	public XMLReader getReader() { return reader; }

	/**
	 * A null allocator selects this parser, which creates plain ParserTreeElement nodes.
	 */
	public void setElementAllocator(ParserElementAllocator alloc)
		{ allocator = (alloc == null) ? this : alloc; }

	public ParserElementAllocator getElementAllocator()
		{ return allocator; }

	public void setElementValidator(ParserElementValidator valid) throws InsightWizardException
	{
		// Passing null makes the parser validate by itself, which forwards to baseValidator.
		validator = (valid == null) ? this : valid;
		// A custom validator is given this parser as its base so it can call back into it.
		// Example: after setElementValidator(v), v receives each node, and if it delegates, this
		// parser forwards to BASIC_VALIDATOR.
		if (validator != this)
			{ validator.setBaseValidator(this); }
	}

	public ParserElementValidator getElementValidator()
		{ return validator; }


	// ------------------------------------------------------------------------------------------------
	// parsing routines
	// ------------------------------------------------------------------------------------------------
	public synchronized boolean parse(String sURN) throws InsightWizardException
	{
		// Root and error are reset first so a result never carries over from an earlier parse.
		reuseCount++;
		rootEntry = null;
		parsingError = null;

		long start = System.currentTimeMillis();
		try
		{
			sourceURN = sURN;
			// The locator kept from the previous parse, if any, supplies the system id passed
			// along with the URN; on the first parse it is null.
			source = InsightWizardUtils.translateInputSource(sURN, (locator != null) ? locator.getSystemId() : null);
			reader.parse(source);
			// After a complete document endElement has popped every deeper list, so this removes
			// the root's list.
			elementStack.pop();
		}
		catch (Throwable t)
		{
			// Any failure, including the SAXExceptions thrown by the handlers below, is stored,
			// reported through the validator chain and rethrown carrying only its message.
			parsingError = t;
			validator.signalException(t);
			throw new InsightWizardException(t.getMessage());
		}
		finally
		{
			// set up for reuse if necessary...
			stackPointer = -1;
			// Cleared in finally so a failed parse leaves no half-built lists for the next call.
			elementStack.removeAllElements();
			elapsedTime = System.currentTimeMillis() - start;
		}

		// Reached only when nothing was thrown, so parsingError is still null here.
		return hadParsingError();
	}

	public void setVerbose(boolean v) 
		{ verbose = v; }

	public boolean isVerbose()
		{ return verbose; }

	public boolean hadParsingError()
		{ return (parsingError != null); }

	public Throwable getParsingError()
		{ return parsingError; }

	public long getElapsedTime()
		{ return elapsedTime; }

	public ParserTreeElement getRootElement()
		{ return rootEntry; }


	// ------------------------------------------------------------------------------------------------
	// SAX callback implementations
	// ------------------------------------------------------------------------------------------------
	/** @see org.xml.sax.ContentHandler#characters (char[], int, int) **/
	public void characters(char buf[], int offset, int len) throws SAXException
		{ getCurrentElement().append(buf, offset, len); }

	/** @see org.xml.sax.ContentHandler#endDocument() **/
	public void endDocument() throws SAXException
		{ logInfo("endDocument ( )"); }

	/** @see org.xml.sax.ContentHandler#endElement(String, String, String) **/
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// If the element had children, their list is still on the stack one level deeper; it is
		// popped here because the element already references it through setChildren.
		if (elementStack.size() > stackPointer + 1)
			elementStack.pop();

		Vector children = (Vector)elementStack.elementAt(stackPointer);
		// The closing element is the last one added at its depth, because its later siblings only
		// arrive after it ends.
		ParserTreeElement thisElement = (ParserTreeElement)children.elementAt(children.size() - 1);
		thisElement.adoptChildren();
		// Moves back to the parent's depth so the next characters or endElement call works on the
		// parent.
		stackPointer--;

		// validate syntax of this node
		try { validator.validateParserElement( thisElement ); }
			catch (InsightWizardException e) { throw new SAXException(e); }

		logInfo("endElement ( " + uri + ", " + localName + ", " + qName + " )");
	}

	/**
	 * Text that appears after a child element closes is appended to the parent, since stackPointer
	 * has dropped back to it.
	 */
	private ParserTreeElement getCurrentElement()
	{
		Vector children = (Vector)elementStack.elementAt(stackPointer);
		return (ParserTreeElement)children.elementAt(children.size() - 1);
	}


	/** @see org.xml.sax.ContentHandler#endPrefixMapping(String) **/
	public void endPrefixMapping(String prefix) throws SAXException
		{ logInfo("endPrefixMapping ( " + prefix + " )"); }

	/** @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int) **/
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
		{ }

	/** @see org.xml.sax.ContentHandler#processingInstruction(String, String) **/
	public void processingInstruction(String target, String data) throws SAXException
		{ logInfo("processingInstruction ( " + target + ", " + data + " )"); }

	/** @see org.xml.sax.ContentHandler#setDocumentLocator(Locator) **/
	public void setDocumentLocator(org.xml.sax.Locator locator)
	{
		logInfo("setDocumentLocator ( " + locator + " )");
		// Kept after the parse ends; the next parse() reads its system id.
		this.locator = locator;
	}

	public org.xml.sax.Locator getDocumentLocator() { return locator; }

	/** @see org.xml.sax.ContentHandler#skippedEntity(String) **/
	public void skippedEntity(String name) throws SAXException
		{ logInfo("skippedEntity ( " + name + " )"); }

	/** @see org.xml.sax.ContentHandler#startDocument() **/
	public void startDocument() throws SAXException
		{ logInfo("startDocument ( )"); }

	/** @see org.xml.sax.ContentHandler#startElement(String, String, String, Attributes) **/
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		// instantiate the node and place on the stack if one does not exist.
		ParserTreeElement thisElement =  null;
		// The allocator receives the attributes copied into AttributeEntry objects; an allocation
		// failure aborts the parse as a SAXException.
		try
		{ thisElement = allocator.allocateParserElement(uri, localName, qName, convertAttrsToVect(atts)); }
			catch (InsightWizardException e) { throw new SAXException(e); }

		Vector children;
		stackPointer++;
		// A list at this depth means an earlier sibling created it; Stack.elementAt throwing
		// ArrayIndexOutOfBoundsException is how a new depth is detected. Example for
		// <a><b/><c/></a>: a pushes list 0 and becomes the root, b pushes list 1 and links it to
		// a, and c finds list 1 and joins b there.
		try
		{ children = (Vector)elementStack.elementAt(stackPointer); }
		catch(java.lang.ArrayIndexOutOfBoundsException e)
		{
			// pushing a new element onto the stack...
			children = new Vector();
			elementStack.push(children);
			if (stackPointer == 0)
				{ rootEntry = thisElement;	}
			else 
 				{
					// add to parent list..
					Vector parentChildren = (Vector)elementStack.elementAt(stackPointer - 1);
					ParserTreeElement parentElement = (ParserTreeElement)parentChildren.lastElement();
					// The parent gets the live list, so siblings added later show up among its
					// children without another call.
					parentElement.setChildren(children);
				}
		}

		// make sure we're not duplicating element names at the same level
		String thisElementName = thisElement.getElementId();
		// Elements whose id is anon in any case skip the check; other ids must be unique among
		// siblings, compared case-sensitively.
		if (!thisElementName.equalsIgnoreCase("anon"))
		{
			for (int i = 0; i < children.size(); i++)
			{
				if (((ParserTreeElement)children.elementAt(i)).getElementId().equals(thisElementName))
				{
					// error() always throws, so the first duplicate ends the parse before the node
					// is added.
					error(new SAXParseException("Element name already exists in this node of the hierarchy: " + thisElementName, locator));
				}
			}
		}

		// add the child...
		children.add(thisElement);
		logInfo("startElement ( " + uri + ", " + localName + ", " + qName + ", " + atts + " )");
	}


	// ------------------------------------------------------------------------------------------------
	// ParserElementAllocator routines
	// ------------------------------------------------------------------------------------------------
	/** @see ParserElementAllocator#allocateParserElement(String, String, String, Vector) **/
	public ParserTreeElement allocateParserElement(String uri, String localName, String qName, Vector attrs)
		throws InsightWizardException
	{
		return new ParserTreeElement(uri, localName, qName, attrs);
	}


	// ------------------------------------------------------------------------------------------------
	// ParserElementValidator routines
	// ------------------------------------------------------------------------------------------------
	/** @see ParserElementValidator#validateParserElement(ParserTreeElement) **/
	public void validateParserElement(ParserTreeElement pt) throws InsightWizardException
		{ baseValidator.validateParserElement(pt); }

	/** @see ParserElementValidator#signalException(Throwable) **/
	public void signalException(Throwable t)
		{ baseValidator.signalException(t); }

	/** @see ParserElementValidator#setBaseValidator(ParserElementValidator) **/
	public void setBaseValidator(ParserElementValidator validator) throws InsightWizardException
		{ baseValidator = (validator != null) ? validator : BASIC_VALIDATOR; }


	/**
	 * Copies each SAX attribute into an AttributeEntry in document order, because a SAX Attributes
	 * object is only valid during the callback; with no attributes the Vector is empty.
	 */
	private Vector convertAttrsToVect(Attributes attrs)
	{
		Vector attributes = new Vector(attrs.getLength());
		for (int i = 0; i < attrs.getLength(); i++)
		{
			AttributeEntry a = new AttributeEntry(
				attrs.getLocalName(i),
				attrs.getQName(i),
				attrs.getURI(i),
				attrs.getType(i),
				attrs.getValue(i));
			attributes.add(a);
		}
		return attributes;
	}



	// ------------------------------------------------------------------------------------------------
	// SAX callback implementations
	// ------------------------------------------------------------------------------------------------
	/** @see org.xml.sax.ContentHandler#startPrefixMapping(String, String) **/
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		logInfo("startPrefixMapping - arg0: " + prefix + " arg1: " + uri);
	}

	/** @see org.xml.sax.ErrorHandler#error(SAXParseException) **/
	public void error(org.xml.sax.SAXParseException e) throws SAXException
	{
		// Errors are fatal here: the throw aborts the parse, and its message gives the source URN
		// and the reader's current position. The log line shows only with parserdebug.
		logError("error(" +e.getLineNumber()+ ":" +e.getColumnNumber()+ ") - " + e);
		throw new SAXException("error: " + sourceURN + "@" + locator.getLineNumber() + ":" + locator.getColumnNumber() + " - " + e);
	}

	/** @see org.xml.sax.ErrorHandler#fatalError(SAXParseException) **/
	public void fatalError(org.xml.sax.SAXParseException e) throws SAXException
	{
		logError("fatalerror(" +e.getLineNumber()+ ":" +e.getColumnNumber()+ ") - " + e);
		// Unlike error(), the message names the locator's public id instead of the source URN.
		throw new SAXException("fatal: " + locator.getPublicId() + "@" + locator.getLineNumber() + ":" + locator.getColumnNumber() + " - " + e);
	}

	/** @see org.xml.sax.ErrorHandler#warning(SAXParseException) **/
	public void warning(org.xml.sax.SAXParseException e) throws SAXException
		{ logWarning("warning(" +e.getLineNumber()+ ":" +e.getColumnNumber()+ ") - " + e); }


	/** @see org.xml.sax.DTDHandler#notationDecl(String, String, String) **/
	public void notationDecl(String name, String publicId, String systemId) throws SAXException
	{
		logInfo("notationDecl - name: " + name + " pid: " + publicId + " sid: " + systemId);
	}

	/** @see org.xml.sax.DTDHandler#unparsedEntityDecl(String, String, String, String) **/
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException
	{
		logInfo("unparsedEntityDecl - name: " + name + " pid: " + publicId + " sid: " + systemId);
	}

	/** @see org.xml.sax.EntityResolver#resolveEntity(String, String) **/
	public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
		throws SAXException, java.io.IOException
	{
		// Entity lookup goes to InsightWizardUtils, along with the current document's public id
		// and position for its reports.
		return InsightWizardUtils.resolveEntity(
			publicId, systemId, locator.getPublicId(), locator.getLineNumber(), locator.getColumnNumber());
	}

}
