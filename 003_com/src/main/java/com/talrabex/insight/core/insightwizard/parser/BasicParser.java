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

/**
* <p> Title: BasicParser </p>
* <p> Description: Provides basic SAX based XML parsing </p>
*/
public class BasicParser implements   ContentHandler,
									ErrorHandler,
									DTDHandler,
									EntityResolver,
									ParserElementAllocator,
									ParserElementValidator,
									ParserStatus,
									SAXParserConsts,
									InsightWizardParser,
									InsightWizardConsts
{
	//********************************************************************
	// static members
	//********************************************************************

	/**
	* Static collection listener class names.
	*/
	public static Hashtable listenerClassTable = new Hashtable();

	/**
	* Shared fallback validator.
	*/
	static final BasicValidator BASIC_VALIDATOR = new BasicValidator();

	/**
	* Basic validator.
	*/
	private static class BasicValidator implements ParserElementValidator
	{
		public void validateParserElement (ParserTreeElement element) throws InsightWizardException
		{
			// This is the only check at the end of the chain. Any non-null element passes.
			if (element == null) throw new InsightWizardException ("Invalid (null) parser node");
		}

		public void signalException (Throwable error)
		{
			// Errors are only printed here. The caller of signalException still throws its own
			// exception afterward.
			error.printStackTrace ();
		}

		public void setBaseValidator (ParserElementValidator base) throws InsightWizardException
		{
			// BASIC_VALIDATOR is one shared instance at the end of every validator chain, so
			// giving it a base is refused.
			throw new InsightWizardException ("invalid operation");
		}
	}

	/**
	 * Maps the published schema locations to local paths at class load time, so schema references
	 * can be resolved before any parser instance runs.
	 */
	static
	{
		//get the default schemas
		InsightWizardUtils.registerInputSourceMapping (
			"http://www.selmevia.com/xsd/lunawizard-1.1.xsd",
			"panels/lunawizard-1.1.xsd");
		InsightWizardUtils.registerInputSourceMapping (
			"http://www.selmevia.com/xsd/lunawizard.xsd",
			"panels/lunawizard.xsd");

	}

	//****************************************************************
	// parser oriented logging methods
	//****************************************************************

	/**
	* Logs an informational message to stdout regardless of the debug flag.
	* @param msg message
	*/
	static void logAlways (String msg)
	{
		// Prints whether or not parserdebug is set.
		System.out.println ("info: " + msg);
	}


	/**
	* Logs an informational message to stdout for debug purposes.
	* @param msg message
	*/
	static void logInfo (String msg)
	{
		// Printed only when the parserdebug system property is true. The verbose field has no
		// effect here.
		if (force) System.out.println ("info: " + msg);
	}


	/**
	* Logs a warning message to stdout for debug purposes.
	* @param msg message
	*/
	static void logWarning (String msg)
	{
		if (force) System.out.println ("warning: " + msg);
	}


	/**
	* Logs an error to stdout for debugging purposes.
	* @param msg error message
	*/
	static void logError (String msg)
	{
		if (force) System.out.println ("error: " + msg);
	}

	/**
	* Logs an error to stdout for debugging purposes.
	* @param e error
	*/
	static void logError (Throwable e)
	{
		// Unlike the string overload, this prints whether or not parserdebug is set.
		e.printStackTrace ();
	}

	/**
	 * Global parser debug override.
	 */
	private static boolean force;

	static
	{
		// Boolean(String) is true only for "true" in any case. Any other value of the parserdebug
		// system property, or no value, leaves debug logging off. The flag is read once, when the
		// class loads.
		force = new Boolean (System.getProperty ("parserdebug", "false")).booleanValue ();
	}

	//****************************************************************
	// instance fields
	//****************************************************************

	/**
	 * The reader.
	 */
	private XMLReader reader = null;

	/**
	 * The source urn.
	 */
	private String sourceURN = null;

	/**
	 * The root source.
	 */
	private InputSource source = null;

	/**
	 * Element stack
	 */
	private Stack elementStack = new Stack ();

	/**
	 * Root entry of the parsed tree
	 */
	private ParserTreeElement rootEntry = null;

	/**
	 * Parsing error.
	 */
	private Throwable parsingError = null;

	/**
	 * The stack pointer.
	 */
	private int stackPointer = -1;

	/**
	 * Reuse count.
	 */
	private int reuseCount = 0;

	/**
	 * The elapsed time.
	 */
	private long elapsedTime = 0;

	/**
	 * Verbose flag.
	 */
	private boolean verbose = false;

	/**
	 * The parser locator instance.
	 */
	private Locator locator = null;

	/**
	 * The element allocator.
	 */
	private ParserElementAllocator allocator = null;

	/**
	 * The element validator.
	 */
	private ParserElementValidator validator = null;

	/**
	 * The base validator.
	 */
	private ParserElementValidator baseValidator = BASIC_VALIDATOR;

	/**
	 * The default parser encoding.
	 */
	private String encoding = "UTF-8";

	//****************************************************************
	// constructor(s)
	//****************************************************************

	/**
	* Default constructor.
	*/
	public BasicParser () throws InsightWizardException
	{
		//delegate
		this ("org.apache.xerces.parsers.SAXParser", null, null);
	}

	/**
	* Creates a new <code>BasicParser</code> instance with the default parser class.
	* @param allocator an <code>ParserElementAllocator</code> value
	* @param validator an <code>ParserElementValidator</code> value
	*/
	public BasicParser (ParserElementAllocator allocator, ParserElementValidator validator) throws InsightWizardException
	{
		//delegate
		this ("org.apache.xerces.parsers.SAXParser", allocator, validator);
	}

	/**
	* Creates a new <code>BasicParser</code> instance.
	* @param parserClass a <code>String</code> value
	*/
	public BasicParser (String parserClass) throws InsightWizardException
	{
		//delegate
		this (parserClass, null, null);
	}

	/**
	* Creates a new <code>BasicParser</code> instance.
	* @param parserClass a <code>String</code> value
	* @param allocator an <code>ParserElementAllocator</code> value
	* @param validator an <code>ParserElementValidator</code> value
	*/
	public BasicParser (String parserClass, ParserElementAllocator allocator, ParserElementValidator validator) throws InsightWizardException
	{
		// Fails early with a clear message instead of a failure inside XMLReaderFactory.
		if (parserClass == null) throw new InsightWizardException ("parserClass argument cannot be null");

		//try the constructions
		try
		{
			//set the reader
			this.reader = XMLReaderFactory.createXMLReader (parserClass);

			//check for real xsd parse
			this.reader.setFeature ("http://apache.org/xml/features/validation/schema", true);
			// Both features are needed for schema checks. Plain validation alone does not apply
			// XSD rules. Any validity problem reaches error(), which throws, so invalid documents
			// never yield a tree.
			this.reader.setFeature ("http://xml.org/sax/features/validation", true);

			//set up reader settings
			this.reader.setDTDHandler (this);
			// The parser serves as its own content, DTD, entity and error handler. All callbacks
			// therefore share this instance's stack, locator and error state, which makes one
			// instance unsuitable for overlapping parses. parse is synchronized for this reason.
			this.reader.setContentHandler (this);
			this.reader.setEntityResolver (this);
			this.reader.setDTDHandler (this);
			this.reader.setErrorHandler (this);

			//set the allocator
			setElementAllocator (allocator);

			//set the validator
			setElementValidator (validator);
		}
		//handle any problems
		catch (InsightWizardException x)
		{
			// fillInStackTrace resets the trace to this constructor and returns the same exception
			// object, so the original message is kept.
			throw (InsightWizardException) x.fillInStackTrace ();
		}
		//handle any problems
		catch (Throwable e)
		{
			logError (e);
			// Every other failure, such as an unknown parser class or an unsupported feature, is
			// logged with its stack trace and wrapped. The constructor therefore only ever throws
			// InsightWizardException.
			throw new InsightWizardException (e);
		}
	}

	//****************************************************************
	// accessor(s)
	//****************************************************************

	/**
	 * Returns <code>XMLReader</code> instance.
	 */
	public XMLReader getReader ()
	{
		// The reader is shared. Replacing its handlers from outside would bypass this parser's
		// tree building.
		return this.reader;
	}

	//****************************************************************
	// implementing ParserElementAllocator interface
	//****************************************************************

	/**
		* Sets the <code>ParserElementAllocator</code> implementor.
		* @param allocator an <code>ParserElementAllocator</code> value
		*/
	public void setElementAllocator (ParserElementAllocator allocator)
	{
		// With null, the parser allocates plain ParserTreeElement instances itself.
		this.allocator = allocator == null ? this : allocator;
	}

	/**
	* Gets the <code>ParserElementAllocator</code> implementor.
	* @return an <code>ParserElementAllocator</code> value
	*/
	public ParserElementAllocator getElementAllocator ()
	{
		return (this.allocator);
	}

	//****************************************************************
	// implementing ParserElementValidator interface
	//****************************************************************

	/**
	* Sets the <code>ParserElementValidator</code> implementor.
	* @param validator an <code>ParserElementValidator</code> value
	*/
	public void setElementValidator (ParserElementValidator validator) throws InsightWizardException
	{
		// With null, the parser validates through its own base validator, which starts as
		// BASIC_VALIDATOR.
		this.validator = validator == null ? this : validator;
		// A custom validator gets this parser as its base, so its chain runs through this parser
		// and ends at BASIC_VALIDATOR. The check for this matters: linking the parser to itself
		// would make validateParserElement and signalException call themselves forever.
		if (this.validator != this) this.validator.setBaseValidator (this);
	}

	/**
	* Gets the <code>ParserElementValidator</code> implementor.
	* @return an <code>ParserElementValidator</code> value
	*/
	public ParserElementValidator getElementValidator ()
	{
		return (this.validator);
	}

	//****************************************************************
	// parsing
	//****************************************************************

	/**
	 * Parses the file with the given systemID
	 * @param systemID the source urn
	 */
	public synchronized boolean parse (String systemID) throws InsightWizardException
	{

		//up the reuse count
		this.reuseCount++;
		// The previous run's tree is dropped before parsing starts. After a failed run, this holds
		// whatever partial tree was built before the failure. parse only returns normally when
		// parsingError is still null; every error path throws instead.
		this.rootEntry = null;

		//reset for next run
		this.parsingError = null;

		//get time in millis
		long millis = System.currentTimeMillis ();

		//everything in try block
		try
		{
			//set the source urn
			this.sourceURN = systemID;

			//translate the urn into a physical source
			this.source = InsightWizardUtils.translateInputSource (sourceURN, this.locator != null? this.locator.getSystemId () : null);

			//parse the thing
			this.reader.parse (this.source);

			//pop last frame
			this.elementStack.pop ();
		}
		//handle any problems
		catch (Throwable e)
		{
			//remember the error
			this.parsingError = e;

			//signal error
			this.validator.signalException (e);

			//bail
			throw new InsightWizardException (e.getMessage ());
		}
		//clean up regardless
		finally
		{
			//reset the stack pointer
			this.stackPointer = -1;

			//dump the element stack
			this.elementStack.removeAllElements ();

			//get elapsed time
			this.elapsedTime = System.currentTimeMillis () - millis;
		}
		//return
		return hadParsingError ();
	}

	/**
	 * Sets verbose flag.
	 * @param state verbose setting
	 */
 	public void setVerbose (boolean state)
 	{
 		this.verbose = state;
 	}

	/**
	 * Returns verbose flag.
	 * @return verbose boolean
	 */
 	public boolean isVerbose ()
 	{
 		return this.verbose;
 	}

 	/**
	 * Returns whether a parsing error occurred.
	 */
	public boolean hadParsingError ()
	{
		// Reflects only the last parse, because parse clears the error at the start of each run.
		return this.parsingError != null;
	}

	/**
	 * Returns the parsingError.
	 */
	public Throwable getParsingError ()
	{
		return this.parsingError;
	}

	/**
	 * Returns the parsing elapsed time in milliseconds.
	 */
	public long getElapsedTime ()
	{
		// Measured in the finally block, so it covers failed parses too.
		return this.elapsedTime;
	}

	/**
	 * Returns the root element built.
	 */
	public ParserTreeElement getRootElement ()
	{
		// Null before any parse and after a parse that found no element.
		return this.rootEntry;
	}

	//****************************************************************
	// implementing contenthandler interface
	//****************************************************************

	/**
	 * Support reporting of element text.
	 */
	public void characters (char[] ch, int offset, int length) throws SAXException
	{
		//get the current element
		ParserTreeElement element = getCurrentElement ();

		//append the character stream so element
		element.append (ch, offset, length);
	}

	/**
	 * Support the end document reporting.
 	 */
	public void endDocument () throws SAXException
	{
		//logging
		logInfo ( "endDocument ( )" );
	}

	/**
	 * Support reporting of end element.
	 */
	public void endElement (String uri, String localName, String qName) throws SAXException
	{
		//if there isan intervening element
		if (this.elementStack.size () > this.stackPointer+1)
		{
			//pop the element
			this.elementStack.pop ();
		}

		//get the current stack frame
		Vector stackFrame = (Vector)this.elementStack.elementAt (this.stackPointer);

		//get the element from above
		ParserTreeElement element = (ParserTreeElement)stackFrame.elementAt (stackFrame.size ()-1);

		//give the adopted kids their trees
		element.adoptChildren ();

		//decrement the stack pointer
		this.stackPointer--;

		//try to get it
		try
		{
			//validate
			this.validator.validateParserElement (element);
		}
		//let it up
		catch (InsightWizardException x)
		{
			// Validation runs after adoptChildren and after the stack pointer drops, so children
			// are checked before their parent, bottom up. The checked exception is wrapped because
			// ContentHandler may only throw SAXException. The reader then aborts, and parse
			// rethrows it as an InsightWizardException.
			throw new SAXException (x);
		}

		//logging
		logInfo ( "endElement ( " + uri + ", " + localName + ", " + qName + " )" );
	}

	//util
	private ParserTreeElement getCurrentElement ()
	{
		//get the current stack frame
		Vector stackFrame = (Vector)this.elementStack.elementAt (this.stackPointer);

		//get the element from above
		return (ParserTreeElement)stackFrame.elementAt (stackFrame.size ()-1);
	}


	/**
	 * Support the end prefix mapping reporting.
	 */
	public void endPrefixMapping (String prefix) throws SAXException
	{
		//logging
		logInfo ( "endPrefixMapping ( " + prefix + " )" );
	}

	/**
	 * Support scan for ignorable white spaces.
	 */
	public void ignorableWhitespace (char[] ch, int start, int length) throws SAXException
	{
	}

	/**
	 * Support for document processing instructions.
	 */
	public void processingInstruction (String target, String data) throws SAXException
	{
		//logging
		logInfo ( "processingInstruction ( " + target + ", " + data + " )" );
	}

	/**
	 * Support document locator events during parsing.
	 */
	public void setDocumentLocator (Locator locator)
	{
		//logging
		logInfo ( "setDocumentLocator ( " + locator + " )" );

		//worth knowing all along
		this.locator = locator;
	}

	/**
	 * Returns the parser locator to be used by components needing to resolve URIs against the active parser context.
	 */
	public Locator getDocumentLocator ()
	{
		// The locator stays set after a parse ends. parse uses its system id as the base for
		// resolving the next relative URN.
		return this.locator;
	}

	/**
	* Resolves entity references through <code>InsightWizardUtils</code>, passing the
	* current locator position along.
	*/
	public InputSource resolveEntity (String publicId, String systemId) throws SAXException, IOException
	{
		// The position of the current locator is passed along so entity resolution can report
		// where the reference occurred. This relies on setDocumentLocator having been called
		// before any entity is resolved.
		return InsightWizardUtils.resolveEntity (publicId, systemId, locator.getPublicId (), locator.getLineNumber (), locator.getColumnNumber ());
	}

	/**
	 * Support skipped entity reporting.
	 */
	public void skippedEntity (String name) throws SAXException
	{
		//logging
		logInfo ( "skippedEntity ( " + name + " )" );
	}

	/**
	 * Support begin document reporting.
 	 */
	public void startDocument () throws SAXException
	{
		//logging
		logInfo ( "startDocument ( )" );
	}

	/**
	 * Support begin element reporting.
	 */
	public void startElement (String uri, String localName, String qName, Attributes atts) throws SAXException
	{
		//does this context think...
		ParserTreeElement theElement = null;
		try
		{
			// Attributes are copied into a Vector of AttributeEntry first, because the reader may
			// reuse its Attributes object after this callback returns. An allocator failure aborts
			// the parse before the stack pointer moves, so the stack stays consistent for the
			// cleanup in parse.
			theElement = this.allocator.allocateParserElement (uri, localName, qName, convertAttrsToVect (atts));
		}
		//let up
		catch (InsightWizardException x)
		{
			// Wrapped for the same reason as in endElement. ContentHandler callbacks can only
			// throw SAXException.
			throw new SAXException (x);
		}

		//bump it
		this.stackPointer++;

		//modify the stack for the next level
		Vector stackFrame = null;

		//try to get it
		try
		{
			// A missing frame at this depth shows up as ArrayIndexOutOfBoundsException, and that
			// is how a new nesting level is opened. The first child under a parent creates the
			// frame and hands it to that parent as its children list. Later siblings find the
			// frame already there and are just appended. When the parent closes, endElement pops
			// this deeper frame, so the next parent at the same level gets a fresh one.
			stackFrame = (Vector)this.elementStack.elementAt (this.stackPointer);
		}
		//for the first time in
		catch (ArrayIndexOutOfBoundsException x)
		{
			//create a subframe
			stackFrame = new Vector ();

			//push it
			this.elementStack.push (stackFrame);

			//if its the root
			if (this.stackPointer == 0)
			{
				//set the root ptr
				this.rootEntry = theElement;
			}
			//otherwise get the last element from the parent and set children
			else
			{
				//get parent
				ParserTreeElement parentEntry = (ParserTreeElement)((Vector)this.elementStack.elementAt (this.stackPointer-1)).lastElement ();

				//set the children
				parentEntry.setChildren (stackFrame);
			}
		}

		//get element name
		String theName = theElement.getElementId ();

		//make sure its not a duplicated name in the context.
		if (! theName.equalsIgnoreCase ("anon")) // anonymous elements may be duplicated
		{
			// Each frame holds only the children of one parent, so duplicate names are caught
			// among siblings and not across the whole tree. The match is case sensitive, while the
			// "anon" exemption ignores case. A duplicate goes through error(), which always
			// throws, so parsing stops at the first clash.
			for (int ix = 0; ix < stackFrame.size (); ix++)
			{

				//look up a doppleganger
				ParserTreeElement sibling = (ParserTreeElement)stackFrame.elementAt (ix);

				//if there is a duplicate
				if (sibling.getElementId ().equals (theName))
				{
					//signal the problem
					error (new SAXParseException ("Element name already exists in this node of the hierarchy: " + theName, this.locator));
				}
			}
		}

		//append the element to the list
		stackFrame.add (theElement);

		//logging
		logInfo ( "startElement ( " + uri + ", " + localName + ", " + qName + ", " + atts + " )" );
	}

	//****************************************************************
	// implementing ParserElementAllocator interface
	//****************************************************************

	/**
	* An impl method.
	* @param uri an <code>String</code> value
	* @param localName an <code>String</code> value
	* @param qName an <code>String</code> value
	* @param atts a <code>Vector</code> value
	* @return a <code>ParserTreeElement</code> value
	* @exception InsightWizardException exception
	*/
	public ParserTreeElement allocateParserElement (String uri, String localName, String qName, Vector atts) throws InsightWizardException
	{
		//get this one
		return new ParserTreeElement (uri, localName, qName, atts);
	}

	//****************************************************************
	// implementing ParserElementValidator interface
	//****************************************************************

	/**
	* An impl method.
	* @param element a <code>ParserTreeElement</code> value
	* @exception InsightWizardException exception
	*/
	public void validateParserElement (ParserTreeElement element) throws InsightWizardException
	{
		//do the base validation first
		this.baseValidator.validateParserElement (element);
	}

	/**
	* An impl method.
	* @param error a <code>Throwable</code> value
	*/
	public void signalException (Throwable error)
	{
		//delegate to the base validator
		this.baseValidator.signalException (error);
	}

	/**
	* An impl method.
	* @param base an <code>ParserElementValidator</code> value
	* @exception InsightWizardException exception
	*/
	public void setBaseValidator (ParserElementValidator base) throws InsightWizardException
	{
		//remember the base
		this.baseValidator = base != null ? base : BASIC_VALIDATOR;
	}

	//****************************************************************
	// utility(s)
	//****************************************************************

	/**
	 * Generates a Vector of AttributeEntry instances from the specified Attributes instance.
	 */
	private Vector convertAttrsToVect (Attributes atts)
	{
		//create the vector
		Vector v = new Vector (atts.getLength ());

		//loop the attrs and create entries
		for (int ix = 0; ix < atts.getLength (); ix++)
		{
			//add the entry
			v.add (new AttributeEntry (atts.getLocalName (ix), atts.getQName (ix), atts.getURI (ix), atts.getType (ix), atts.getValue (ix)));
		}
		//return
		return v;
	}

	/**
	 * Support the start prefix mapping reporting.
	 * @param prefix prefix
	 * @param uri namespace URI
	 */
	public void startPrefixMapping (String prefix, String uri) throws SAXException
	{
		//logging
		logInfo ( "startPrefixMapping - arg0: " + prefix + " arg1: " + uri );
	}

	//****************************************************************
	// implementing error handler interface
	//****************************************************************

	/**
	 * Support error reporting during parsing.
	 */
	public void error (SAXParseException exception) throws SAXException
	{
		//logging
		logError ( "error(" + exception.getLineNumber () + ":" + exception.getColumnNumber () + ") - " + exception );

		//throw a SAX exception
		throw new SAXException ("error: " + this.sourceURN + "@" + this.locator.getLineNumber () + ":" + this.locator.getColumnNumber () + " - " + exception);
	}

	/**
	 * Support the fatal error reporting during parsing.
	 */
	public void fatalError (SAXParseException exception) throws SAXException
	{
		//logging
		logError ( "fatalerror(" + exception.getLineNumber () + ":" + exception.getColumnNumber () + ") - " + exception );

		//throw a SAX exception
		throw new SAXException ("fatal: " + this.locator.getPublicId () + "@" + this.locator.getLineNumber () + ":" + this.locator.getColumnNumber () + " - " + exception);
	}

	/**
	 * Support the warning reporting during parsing.
	 */
	public void warning (SAXParseException exception) throws SAXException
	{
		//logging
		logWarning ( "warning(" + exception.getLineNumber () + ":" + exception.getColumnNumber () + ") - " + exception );
	}

	//****************************************************************
	// implementing DTD Handler
	//****************************************************************

	/**
	 * Support the DTD Notation declarations reporting.
	 * @param name notation name
	 * @param publicId public identifier of the notation
	 * @param systemId system identifier of the notation
	 */
	public void notationDecl (String name, String publicId, String systemId) throws SAXException
	{
		//logging
		logInfo ( "notationDecl - name: " + name + " pid: " + publicId + " sid: " + systemId );
	}

	/**
	 * Support the DTD unparsed entity reporting.
	 */
	public void unparsedEntityDecl (String name, String publicId, String systemId, String notationName) throws SAXException
	{
		//logging
		logInfo ( "unparsedEntityDecl - name: " + name + " pid: " + publicId + " sid: " + systemId );
	}

}
