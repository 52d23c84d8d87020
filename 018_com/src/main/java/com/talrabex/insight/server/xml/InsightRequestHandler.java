package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Processes XML gateway requests using the names and messages in GatewayConstants.
 * Relies on the parser's DTD or XSD validation for the structure of the document.
 */
public class InsightRequestHandler
	implements GatewayConstants, ContentHandler, ErrorHandler
{

	// Keep this many client proxies (used to identify users to Insight
	// and to maintain a connection to the associated Insight server).
	protected static int maxClientProxies = 10;

	// Mapping from collectionID to list of available FieldStandards.
	// *** Look into better locking strategies.  Don't lock the whole map
	// just for one value.
	protected static final Map fieldStandardsMap = Collections.synchronizedMap(new HashMap());

	protected static final Map thumbnailStandardsMap = Collections.synchronizedMap(new HashMap());

	protected static final Map sortStandardsMap = Collections.synchronizedMap(new HashMap());

	// Mapping from collectionID to primary group record count, so that a trip to the
	// server to determine it can be avoided.
	// *** Look into better locking strategies.  Don't lock the whole map
	// just for one value.
	static final Map primaryGroupRecordCountMap = new HashMap();

	// Mapping from collectionID to the AllowCollectionSortMax value returned from the server
	static final Map allowCollectionSortMaxMap = Collections.synchronizedMap(new HashMap());

	static
	{
		debugOut("Default maxClientProxies: " + maxClientProxies, Debug.LOW);
	}

	/**
	 * Writes a debug message.
	 */
	public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("InsightRequestHandler: " + s, level);
	}

	/**
	 * Hides the no-argument constructor.
	 */
	private InsightRequestHandler() {}

	/**
	 * Constructor that accepts a list full of TrinityCollectionInfo objects.  This 
	 * information is used to generate the lists required to respond to 
	 * collectionRequests and searchRequests.
	 * @param collections - List of TrinityCollectionInfo objects
	 * @param parserClassName - Name of the SAX parser that you would like to use e.g.
	 *	'com.ibm.xml.parser.SAXDriver'
	 * @param responseSystemID - System ID that the client will use to validate the response.
	 * @param username - Username of user making the request.
	 * @param userServerAddress - Network domain from which the request originated.
	 * @exception SAXException - Parser problem.
	 */
	public InsightRequestHandler(List collections, String parserClassName, 
		String responseSystemID, String username, String userServerAddress) throws SAXException
	{
		this(collections, parserClassName, responseSystemID, username, userServerAddress, false);
	}

	/**
	 * Constructor that accepts a list full of TrinityCollectionInfo objects.  This 
	 * information is used to generate the lists required to respond to 
	 * collectionRequests and searchRequests.
	 * @param collections - List of TrinityCollectionInfo objects
	 * @param parserClassName - Name of the SAX parser that you would like to use e.g.
	 *	'com.ibm.xml.parser.SAXDriver'
	 * @param responseSystemID - System ID that the client will use to validate the response.
	 * @param username - Username of user making the request.
	 * @param userServerAddress - Network domain from which the request originated.
	 * @param useXSD - Validate against an XML schema instead of a DTD.
	 * @exception SAXException - Parser problem.
	 */
	public InsightRequestHandler(List collections, String parserClassName, 
		String responseSystemID, String username, String userServerAddress, boolean useXSD) throws SAXException
	{
		// Create and configure SAX parser
		reader = XMLReaderFactory.createXMLReader(parserClassName);
		// XSD
		if(useXSD)
		{
			reader.setFeature("http://apache.org/xml/features/validation/schema",  true);
			reader.setFeature("http://xml.org/sax/features/validation",  true);
		}
		// DTD
		else
		{
			reader.setFeature("http://xml.org/sax/features/validation", true);
		}
		// Don't resolve external general or parameter entities in requests.
		try
		{
			// Each feature is disabled in its own try block, so a parser that lacks one of these
			// features still gets the other set and still gets built.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch(SAXException exc)
		{
			debugOut("Parser can't disable external general entities: " + exc, Debug.LOW);
		}
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch(SAXException exc)
		{
			debugOut("Parser can't disable external parameter entities: " + exc, Debug.LOW);
		}
		reader.setContentHandler(this);
		reader.setErrorHandler(this);
		debugOut("Instantiated handler.  " + collections.size() + " collections.");

		// Map list of collections for use in handling requests
		Iterator it = collections.iterator();
		while(it.hasNext())
		{
			TrinityCollectionInfo tci = (TrinityCollectionInfo)it.next();
			// Collections are keyed by collection, institution and VC IDs together. Example:
			// collection A, institution B and VC C gives "A::B::C".
			String cid = getUniqueCollectionKey(tci);
			// Virtual collections that flatten to more than one collection are not mapped, so
			// requests cannot reach them.
			if((tci instanceof VirtualCollectionInfo) &&
				(VirtualCollectionInfo.flattenSingleInfo(tci).size() > 1))
			{
				debugOut("\tIgnoring multi-collection virtual collection cid = " + cid, Debug.LOW);
			}
			else
			{
				collectionMap.put(cid, tci);
				debugOut("\tcid = " + cid);
			}
		}

		// Set default values for handler
		this.username = username;
		this.responseSystemID = responseSystemID;
		this.userServerAddress = userServerAddress;
		this.useXSD = useXSD;
	}
	
	/**
	 * Returns a key that uniquely identifies a collection that is part
	 * of more than one server. The collection ID alone is not enough.
	 */
	public String getUniqueCollectionKey(TrinityCollectionInfo tci)
	{
		return tci.getCollectionID() + "::" +
			tci.getInstitutionID() + "::" + tci.getVCID();
	}
	/**
	 * Passing a TCI to this method becomes a leaky abstraction since it
	 * indicates some implementation detail of how the records count is
	 * gotten from the server.
	 * Returns the record count for the cid, always querying the server
	 * through updatePrimaryGroupRecordCount().
	 */
	public int getRecordCount(String cid, TrinityCollectionInfo tci,
		InsightSmartClient isc)
	{
		return updatePrimaryGroupRecordCount(cid, tci, isc);
	}

	/**
	 * Sets maximum number of client proxies used by this process.
	 * @param maxClientProxies - Number of client proxies to support.
	 */
	public static void setMaxClientProxies(int maxClientProxies)
	{
		debugOut("Setting maximum number of client proxies to: " + maxClientProxies, Debug.LOW);
		InsightRequestHandler.maxClientProxies = maxClientProxies;
	}

	/**
	 * Processes a request given as a string and returns the response as a string.
	 */
	public String processRequest(String stringRequest)
		throws IOException, SAXException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		// The request is read as characters, so no byte charset is involved.
		InputSource source = new InputSource(new StringReader(stringRequest));
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"));
		processRequest(source, null, writer);
		// The writer is flushed before reading the stream, so all UTF-8 bytes are present in baos.
		writer.flush();
		String baosResponse = baos.toString("UTF-8");
		writer.close();
		// Release references to the response.
		response = null;
		responseBuffer = null;
		return baosResponse.toString();
	}

	/**
	 * Processes a request from an InputSource and returns the buffered response.
	 */
	public StringBuffer processRequest(InputSource request, 
		String stringRequest)
		throws IOException, SAXException
	{
		PrintWriter dummy = null;
		processRequest(request, stringRequest, dummy);
		StringBuffer rc = responseBuffer;
		// Drops the handler's reference so the returned buffer is not shared with the next
		// request.
		responseBuffer = null; // very important
		return rc;
	}

	/**
	 * Processes a request from the request InputSource.  If a response PrintWriter
	 * is given, the response is written to it; otherwise it stays in the response buffer.
	 * @param request - InputSource wrapping the request.
	 * @param stringRequest - Request text to echo into the response, or null.
	 * @param response - PrintWriter to which the output of the parser is directed.
	 * @exception IOException - Problem Writing to PrintWriter.
	 */
	public void processRequest(InputSource request, String stringRequest, PrintWriter response)
		throws IOException, SAXException
	{
		long time = System.currentTimeMillis();
		boolean exceptionOccurred;

		debugOut("processing request");

		// Set request InputSource.
		this.request = request;

		// Set response PrintWriter that may not exist yet.
		this.response = response;

		exceptionOccurred = false;

		// Make sure response buffer exists.
		responseBuffer = new StringBuffer();

		// Append response header if it is required.
		if(appendHeader())
			appendElement("insightResponse");
	
		// The request text is echoed from its root element onward, dropping any prolog before it;
		// the prefix is added only when nameSpace is set.
		if (stringRequest != null) {
			// more or less replicate the command in lazy fashion.
			int index = stringRequest.indexOf("<" + (nameSpace != null && nameSpace.length() > 0 ? (nameSpace + ":") : "") + "insightRequest");
			if(index >= 0) {
				responseBuffer.append(stringRequest.substring(index));
			}
		}
		
		// force output now in case of parse exception
		flush();
		
		// Begin parsing request.
		try
		{
			// Parse errors, including the ones raised by fatalError from the handler callbacks,
			// land in the catch blocks below; each writes its own status after closing back to
			// insightResponse, so the finally block only writes the normal status when no
			// exception was caught.
			reader.parse(request);
		}
		catch(SAXParseException exc)
		{
			// Closes back to insightResponse without closing it, so the status element is written
			// inside it.
			closeElements("insightResponse", false);
			appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(1) }, RESULT_MESSAGE[1] + exc.getMessage());
			exceptionOccurred = true;
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			debugOut("Exception in InsightRequestHandler:", Debug.LOW);
			Debug.debugOut(exc, Debug.LOW);
			closeElements("insightResponse", false);
			appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(2) }, 
				RESULT_MESSAGE[2] + exc.toString());
			exceptionOccurred = true;
		}
		finally
		{
			if(!exceptionOccurred)
			{
				closeElements("insightResponse", false);
				appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(responseStatus) }, 
					RESULT_MESSAGE[responseStatus]);
			}
			// Closes every element still open, including insightResponse itself, so the response
			// is well formed even when parsing stopped midway.
			closeElements(-1);
			flush();

			// Reset the handler state for the next request.
			locator = null;
			this.request = null;
			this.response = null;
			indentLevel = 0;
			openElementStack = new ArrayList(); // List
			parsingRequest = false;
			haveDataCriterion = false;
			haveKeywordCriterion = false;
			listAllCollectionFields = true;
			fieldCollectionAttributes = null;
			searchRequestAttributes = null;
			dataRequestAttributes = null;
			fieldRequestAttributes = null;
			listCollectionAttributes = null;
			searchCollectionAttributes = new ArrayList(); // List
			returnResultInAttributes = new ArrayList(); // List
			criteriaList = new ArrayList(); // List
			searchSortFields = new ArrayList(); // List
			objectAttributes = new ArrayList(); // List
			// 7 is the starting state of the setResponseStatus state machine; it must match the
			// field initializer.
			responseStatus = CODE_NO_RESULTS;

			debugOut("Time in processRequest: " +
				((double)(System.currentTimeMillis() - time)/1000) + "seconds.");
		}
	}

	/**
	 * Writes an error response for a request without parsing it.
	 * @param request - InputSource wrapping the request.
	 * @param stringRequest - Request text to echo into the response, or null.
	 * @param response - PrintWriter to which the output is directed.
	 * @param error - Error message appended to the status.
	 * @exception IOException - Problem Writing to PrintWriter.
	 */
	public void processErrorRequest(InputSource request, String stringRequest, PrintWriter response, String error)
		throws IOException, SAXException
	{
		long time = System.currentTimeMillis();
		boolean exceptionOccurred;

		debugOut("processing request");

		// Set request InputSource.
		this.request = request;

		// Set response PrintWriter that may not exist yet.
		this.response = response;

		exceptionOccurred = false;

		// Make sure response buffer exists.
		responseBuffer = new StringBuffer();

		// Append response header if it is required.
		if(appendHeader())
			appendElement("insightResponse");
	
		if (stringRequest != null) {
			// more or less replicate the command in lazy fashion.
			int index = stringRequest.indexOf("<insightRequest");
			if(index >= 0) {
				responseBuffer.append(stringRequest.substring(index));
			}
		}

		// force output now
		flush();

		closeElements("insightResponse", false);
		appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(2) }, RESULT_MESSAGE[2] + error);
		exceptionOccurred = true;
		closeElements(-1);
		flush();

		debugOut("Time in processRequest: " +
			((double)(System.currentTimeMillis() - time)/1000) + "seconds.");
	}

	public void setInvalidXMLReplacement(String replace)
	{
		InsightUtilities.setInvalidXMLReplacement(replace);
	}

	public String getInvalidXMLReplacement()
	{
		return InsightUtilities.getInvalidXMLReplacement();
	}

	/**
	 * Handles character data.
	 */
	public void characters(char[] chars, int start, int length) throws SAXException
	{
		// The text is assigned to the most recently opened criterion, and each call appends to
		// the value, so a text node the parser delivers in several chunks is kept whole.
		String data = new String(chars, start, length);
		// If a Criterion has been opened, assign the text as its value.
		if(criteriaList.size() > 0)
		{
			Criterion criterion = (Criterion)criteriaList.get(criteriaList.size() - 1);
			criterion.setValue(data);
		}
	}

	public void endDocument() throws SAXException {}

	/**
	 * Takes appropriate action for ending element.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		debugOut("Ending element: (" + namespaceURI + ", " + localName + ", " + qName + ")", Debug.HIGH);

		// These four request elements each write a status element right after their own handling;
		// collectionRequest itself is answered by the listCollections element.
		if(localName.equals("collectionRequest") || localName.equals("fieldRequest") ||
			localName.equals("searchRequest") || localName.equals("dataRequest"))
		{
			// Handle request.
			if(localName.equals("searchRequest"))
				searchRequest();
			else if(localName.equals("dataRequest"))
				dataRequest();
			else if(listAllCollectionFields)
			{
				if(localName.equals("fieldRequest"))
				{
					// Collection ID not given - all IDs should be returned.
					Iterator it = collectionMap.keySet().iterator();
					while(it.hasNext())
					{
						String cid = (String)it.next();
						fieldRequest(cid, fieldRequestAttributes.includePC);
					}
				}
			}

			appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(responseStatus) }, 
				RESULT_MESSAGE[responseStatus]);
		}
		else if(localName.equals("listCollections"))
			collectionRequest();
		else if(localName.equals("fieldCollection"))
		{
			// The first attribute of fieldCollection is taken as the collection key.
			fieldRequest(fieldCollectionAttributes.getValue(0), true);
			listAllCollectionFields = false;
		}
	}

	public void endPrefixMapping(String prefix) throws SAXException {}

	public void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {}

	public void processingInstruction(String target, String data) throws SAXException {}

	public void setDocumentLocator(Locator locator) { this.locator = locator; }

	public void skippedEntity(String name) throws SAXException {}

	public void startDocument() throws SAXException
	{
		debugOut("Starting document.", Debug.HIGH);
	}

	/**
	 * Takes appropriate action for opening element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException
	{
		try
		{
			debugOut("Starting element: (" + namespaceURI + ", " + localName + ", " + qName + ")", Debug.HIGH);

			if(localName.equals("insightRequest"))
			{}
			else if(localName.equals("listCollections"))
				listCollectionAttributes = new ListCollectionAttributes(attributes);
			else if(localName.equals("collectionRequest"))
			{
				appendElement("collectionResponse");
				parsingRequest = true;
			}
			else if(localName.equals("fieldRequest"))
			{
				fieldRequestAttributes = new FieldRequestAttributes(attributes);
				appendElement("fieldResponse");
				parsingRequest = true;
			}
			else if(localName.equals("dataRequest"))
			{
				dataRequestAttributes = new DataRequestAttributes(attributes);
				appendElement("dataResponse");
				parsingRequest = true;
			}
			else if(localName.equals("searchRequest"))
			{
				appendElement("searchResponse");
				parsingRequest = true;
				searchRequestAttributes = new SearchRequestAttributes(attributes);
			}
			else if(localName.equals("fieldCollection"))
				fieldCollectionAttributes = attributes;
			else if(localName.equals("searchCollection"))
				searchCollectionAttributes.add(attributes.getValue(0));
			else if(localName.equals("sortField"))
			{
				// Raises a fatal error once four sort fields are already held, so a fifth is never
				// added.
				if(searchSortFields.size() == 4)
					fatalError(new SAXParseException("Maximum four sort fields", locator));

				searchSortFields.add(attributes.getValue(0));
			}
			else if(localName.equals("returnResultIn"))
				returnResultInAttributes.add(new ReturnResultInAttributes(attributes));
			else if(localName.equals("thumbnailField"))
			{
				if(returnResultInAttributes.size() > 0)
				{
					ReturnResultInAttributes currentRRI = 
						(ReturnResultInAttributes)returnResultInAttributes.get(returnResultInAttributes.size() - 1);
					currentRRI.addThumbnailField(attributes.getValue(0));
				}
			}
			else if(localName.equals("objectCriteria"))
				objectAttributes.add(new ObjectAttributes(attributes));
			else if(localName.equals("criteria"))
			{
				Criterion criterion = new Criterion(attributes);
				if(criterion.fieldtype.equals("keyword"))
				{
					if(haveDataCriterion)
						fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));

					// Only the first keyword criterion may omit AND.
					if((criterion.booleanOperator == FieldCriterion.AND) ||
						(criteriaList.size() == 0))
						haveKeywordCriterion = true;
					else
						fatalError(new SAXParseException("Keyword searches only support AND.", locator));
				}
				else if(criterion.fieldtype.equals("data"))
				{
					if(haveKeywordCriterion)
						fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));

					haveDataCriterion = true;
				}
	
				criteriaList.add(criterion);
			}
			else
				fatalError(new SAXParseException("Doctype must be insightRequest", locator));

			// Make sure request is flushed if necessary.
			flush();
		}
		catch(SAXParseException exc)
		{
			fatalError(exc);
		}
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {}

	/**
	 * Treats recoverable errors as fatal.
	 */
	public void error(SAXParseException exception) throws SAXException
	{
		fatalError(exception);
	}

	public void fatalError(SAXParseException exception) throws SAXException
	{
		// The status is written only once per request; clearing the flag stops a second fatal
		// error from writing another.
		if(parsingRequest)
		{
			parsingRequest = false;
			appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(1) }, RESULT_MESSAGE[1] + exception.getMessage());
		}

		flush();
		throw exception;
	}

	public void warning(SAXParseException exception) throws SAXException
	{
		debugOut("Warning:  " + exception);
	}

	/**
	 * Flushes response to appropriate PrintWriter - this does not have to complete
	 * the response, just make the request as complete as possible.
	 */
	void flush()
	{
		// Don't flush if finished processing.
		if(response != null)
		{
			response.print(responseBuffer.toString());
			response.flush();
			responseBuffer = new StringBuffer();
		}
	}

	/**
	 * Adds appropriate indentation to response buffer.
	 * (FOR CURSORY PRETTINESS ONLY)
	 */
	private void indent(int level)
	{
		for(int i = 0; i < level; i++)
			responseBuffer.append("  ");
	}

	/**
	 * Appends element to response.
	 * @param element - String containing element name.
	 * @param attNames - Array of String objects containing attribute names.
	 * @param attValues - Array of String objects containing attribute values.
	 * @param pcData - String containing #PCDATA.  Pass 'null' if none.
	 * @param close - If false, the new element will be left open and pushed on the
	 *	internal stack.  If true, a closing tag will be written immediately, and the
	 *	element stack will not be modified.
	 */
	void appendElement(String element, String[] attNames, String[] attValues, String pcData, boolean close)
	{
		debugOut("Append element:  " + element, Debug.HIGH);

		// Indent for pretty entity.
		indent(indentLevel++);
		responseBuffer.append('<').append(element);

		// Append attributes.
		if(attNames != null)
		{
			responseBuffer.append(' ');
			for(int i = 0; i < attNames.length; i++)
				responseBuffer.append(attNames[i]).append("=\"").
					append(InsightUtilities.attValueEncode(attValues[i])).
					append("\"").append(" ");
		}

		// If there is no body, and close is specified, then close this element immediately.
		if((pcData == null) && close)
		{
			responseBuffer.append("/>\n");
			indentLevel--;
			return;
		}

		responseBuffer.append('>');

		// Append pcData if it is present.
		if(pcData != null)
			responseBuffer.append(InsightUtilities.pcDataEncode(pcData));

		// Close entity or push element on stack depending on whether close was passed.
		if(!close)
		{
			responseBuffer.append('\n');
			// The stack holds the innermost open element at index 0.
			openElementStack.add(0, element);
		}
		else
		{
			indentLevel--;
			responseBuffer.append(end(element));
		}
	}

	void appendElement(String element)
	{
		appendElement(element, null, null, null, false);
	}

	void appendElement(String element, boolean close)
	{
		appendElement(element, null, null, null, close);
	}

	void appendAndCloseElement(String element)
	{
		appendElement(element, true);
	}

	void appendAndCloseElement(String element, String[] attNames, String[] attValues, String pcData)
	{
		appendElement(element, attNames, attValues, pcData, true);
	}

	/**
	 * Appends XML header to response buffer.
	 * @return - false if an XSD header was appended (which already opens insightResponse),
	 *	true if a DTD header was appended.
	 */
	private boolean appendHeader()
	{
		if(useXSD)
		{
			appendXSDHeader();
			return false;
		}

		responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
			responseBuffer.append("<!DOCTYPE insightResponse SYSTEM \"" +
				responseSystemID + "\">\n\n");
		return true;
	}

	/**
	 * Appends XSD header to response buffer
	 */
	private void appendXSDHeader()
	{
		responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
		appendElement("insightResponse",
			new String[]{ "xmlns", "xmlns:xsi", "xsi:schemaLocation"},
			new String[]{ "http://www.selmevia.com/support/xsd/oai/1.0/",
				"http://www.w3.org/2001/XMLSchema-instance",
				"http://www.selmevia.com/support/xsd/oai/1.0/ http://www.selmevia.com/support/xsd/oai/1.0/insight_xmlgateway.xsd"
			},
			null, false);
	}

	/**
	 * Closes opened elements until an element with given name is reached.
	 * That element is closed too if includeElement is true.
	 */
	void closeElements(String elementName, boolean includeElement)
	{
		if(openElementStack == null)
			return;

		if(openElementStack.size() > 0)
		{
			// Elements above the named one are closed one at a time; if the name is never found,
			// every open element gets closed.
			while(openElementStack.size() > 0)
			{
				String stackElement = (String)openElementStack.get(0);
				if(!stackElement.equals(elementName))
					closeElements(1);
				else
				{
					if(includeElement)
						closeElements(1);

					break;
				}
			}
		}
	}

	/**
	 * Closes open elements.
	 * @param nElements - Number of elements to close.  Pass -1 for 'all'.
	 */
	void closeElements(int nElements)
	{
		int stackSize = openElementStack.size();
		// -1 or any count past the stack size closes everything.
		if((nElements == -1) || (nElements > stackSize))
			nElements = stackSize;

		for(int i = 0; i < nElements; i++)
		{
			indent(--indentLevel);
			String element = (String)openElementStack.remove(0);
			responseBuffer.append(end(element));
		}
	}

	/**
	 * Returns buffer containing ending element.
	 */
	private StringBuffer end(String element)
	{
		return new StringBuffer("</").append(element).append(">\n");
	}

	/**
	 * Sets the response status according to the state machine.
	 */
	void setResponseStatus(boolean success)
	{
		if(!success)
		{
			if(responseStatus == CODE_NO_RESULTS)
				responseStatus = CODE_COMPLETE_FAILURE;
			else if(responseStatus == CODE_SUCCESS)
				responseStatus = CODE_PARTIAL_FAILURE;
		}
		else
		{
			if(responseStatus == CODE_NO_RESULTS)
				responseStatus = CODE_SUCCESS;
			else if(responseStatus == CODE_COMPLETE_FAILURE)
				responseStatus = CODE_PARTIAL_FAILURE;
		}
	}

	/**
	 * Returns standard type string for type.
	 */
	String getStandardTypeString(int type)
	{
		if(type == 1)
			return "native";
		if((type == 2) ||
			(type == 3))
			return "standard";

		return null;
	}

	/**
	 * Returns mapping type string for type.
	 */
	String getMappingTypeString(int type)
	{
		if(type == 2)
			return "numeric";
		if((type == 1) ||
			(type == 3))
			return "text";

		return null;
	}

	String getObjectTypeString(InsightSmartClientResults result)
	{
		if(result.hasMpdSeries)
			return "multi-page-document";
		if(result.hasMviSeries)
			return "multi-view-document";
		return "media";
	}

	String getMediaTypeString(int type)
	{
		if(type == 2)
			return "audio";
		if(type == 1)
			return "image";
		if(type == 4)
			return "qtvr";
		if(type == 3)
			return "video";
		if(type == 5)
			return "misc";

		return "unknown";
	}


	/**
	 * Given a type (String) either "native" or the standard name.
	 * If type is "native", then get the native standard, otherwise
	 * attempt to get the standard using the name specified. If the
	 * name specified is not a valid standard, then this method will
	 * return null.
	 */
	FieldStandard getFieldStandard(String collectionID,
		String type, String name)
	{
		List standards = getFieldStandards(collectionID);
		if(standards != null)
		{
			Iterator it = standards.iterator();
			while(it.hasNext())
			{
				FieldStandard fs = (FieldStandard)it.next();
				if(type.equals("native"))
				{
					String standardType = getStandardTypeString(fs.getType());
					if((standardType != null) &&
						standardType.equals("native")) return fs;
				}
				else
				{
					if(fs.getStandardName().equals(name)) return fs;
				}
			}
		}
		return null;
	}


	/**
	 * Returns preferred field standard for the given collection.
	 */
	FieldStandard getPreferredFieldStandard(String collectionID)
	{
		List standards = getFieldStandards(collectionID);
		if((standards != null) && (standards.size() > 0))
			return (FieldStandard)standards.get(0);

		return null;
	}

	/**
	 * Returns available standards for the given collection.
	 */
	List getFieldStandards(String collectionID)
	{
		// Locks on the interned key so that concurrent callers for the same collection build the
		// cache once while callers for other collections proceed; the maps themselves are shared
		// across all instances because they are static.
		synchronized(collectionID.intern())
		{
			// See if the field names are already cached.
			List fieldStandards = (List)fieldStandardsMap.get(collectionID);
			// A cached list is returned directly, so later changes to the server's standards are
			// only seen after initializeFieldStandards removes the entry.
			if(fieldStandards != null)
				return fieldStandards;


			debugOut("Getting field standards for " + collectionID);

			// Fields aren't cached.
			TrinityCollectionInfo tci = (TrinityCollectionInfo)collectionMap.get(collectionID);
			if(tci == null) return null;

			// Create client compatible with collection ID.
			InsightSmartClient isc = new InsightSmartClient(tci);
			// Nothing is cached on a failed connection, so the next call retries the server.
			if(!isc.areConnectionsGood())
				return null;

			// Make sure that proxy server mode is enabled.
			InsightSmartClient.enableProxyServerMode(maxClientProxies);

			// Cache the AllowCollectionSortMax value
			Map serverProps = isc.getServerProps();
			Integer maxAllowed = (Integer)serverProps.get("AllowCollectionSortMax");
			if(maxAllowed != null)
			{
				allowCollectionSortMaxMap.put(collectionID, maxAllowed);
			}

			// Determine which mappings to cache.
			fieldStandards = new ArrayList();
			Map standardsThumbnailFields = new HashMap();
			Map standardsSortFields = new HashMap();
			Iterator it = isc.getStandardPreferences(tci).iterator();
			while(it.hasNext()) // For each available standard...
			{
				// Add fields for useful standards.
				String standardName = (String)it.next();
				FieldStandard fs = isc.getFieldStandard(standardName);
				if(fs == null)
				{
					debugOut("Got null FieldStandard for " +
						standardName + ", collectionID " + collectionID, Debug.LOW);
					continue;
				}

				// Standards whose type has no type string are skipped, so every cached standard is
				// either native or standard.
				if(getStandardTypeString(fs.getType()) == null)
				{
					continue;
				}

				fieldStandards.add(fs);

				List checkFields = getThumbnailFields(fs);
				if(checkFields.size() > 0)
					standardsThumbnailFields.put(fs, checkFields);
				else
					debugOut("FieldStandard " + standardName + ", collectionID " +
						collectionID + " doesn't support thumbnails.", Debug.LOW);

				checkFields = getSortFields(fs);
				if(checkFields.size() > 0)
					standardsSortFields.put(fs, checkFields);
				else
					debugOut("FieldStandard " + standardName + ", collectionID " +
						collectionID + " doesn't support sorting.", Debug.LOW);
			}

			debugOut("Initialized FieldStandard cache for collectionID " + collectionID);
			// The three maps are filled together under the same lock; supportsThumbnails and
			// supportsSort assume an entry exists in the thumbnail and sort maps for any
			// collection that has a field standards entry.
			fieldStandardsMap.put(collectionID, fieldStandards);
			thumbnailStandardsMap.put(collectionID, standardsThumbnailFields);
			sortStandardsMap.put(collectionID, standardsSortFields);
			isc.closeConnections();
			return fieldStandards;
		}
	}


	public void initializeFieldStandards()
	{
		String cid;
		Iterator it = collectionMap.keySet().iterator();
		while(it.hasNext())
		{
			cid = (String)it.next();
			initializeFieldStandards(cid);
		}
	}


	public void initializeFieldStandards(String collectionID)
	{
		// Removing the entries before refetching forces getFieldStandards to query the server
		// again instead of returning the cached list; the collection's lock is held throughout.
		synchronized(collectionID.intern())
		{
		fieldStandardsMap.remove(collectionID);
		thumbnailStandardsMap.remove(collectionID);
		sortStandardsMap.remove(collectionID);
		getFieldStandards(collectionID); // This will reinitialize the standards map.
		}
	}


	/**
	 * Return list of valid thumbnail fields for a FieldStandard.
	 */
	List getThumbnailFields(FieldStandard standard)
	{
		Set mismatches = new HashSet(standard.getMismatches().getMismatchedFields());
		List thumbnailFields = new ArrayList();
		for(int i = 0; i < standard.thumbnailFieldMappings.length; i++)
		{
			FieldMapping mapping = standard.thumbnailFieldMappings[i];
			if(!mismatches.contains(mapping.getFieldName()))
				thumbnailFields.add(mapping);
		}

		return thumbnailFields;
	}

	/**
	 * Return list of valid sort fields for a FieldStandard.
	 */
	List getSortFields(FieldStandard standard)
	{
		Set mismatches = new HashSet(standard.getMismatches().getMismatchedFields());
		List sortFields = new ArrayList();
		for(int i = 0; i < standard.sortFieldMappings.length; i++)
		{
			FieldMapping mapping = standard.sortFieldMappings[i];
			if(!mismatches.contains(mapping.getFieldName()))
				sortFields.add(mapping);
		}

		return sortFields;
	}

	/**
	 * Returns list of FieldMapping objects containing the thumbnail
	 * field mappings for the given result standard.  If the user has supplied
	 * custom thumbnail fields, they will be returned.  Otherwise, the thumbnail
	 * fields for the given result standard will be returned.  If any of the
	 * user's supplied thumbnail fields are invalid for the given standard, then
	 * this function will return null.
	 */
	List getResultStandardThumbnailFields(String collectionID, FieldStandard standard, ReturnResultInAttributes rria)
	{
		// Check for default mapping.
		if(supportsThumbnails(collectionID, standard) == null)
			return null;

		// Make sure custom thumbnails are supported.
		List customThumbs = new ArrayList();
		Iterator it = rria.getThumbnailFields().iterator();
		while(it.hasNext())
		{
			FieldMapping field = standard.getFieldMappingByDisplayName((String)it.next());
			if((field == null) || !isValidThumbnailField(field, standard))
				return null;

			customThumbs.add(field);
		}

		// If no custom thumbnails are given, then return standard defaults.
		// Otherwise, return the custom ones.
		return (customThumbs.size() > 0) ? customThumbs : supportsThumbnails(collectionID, standard);
	}

	/**
	 * Determines whether the given FieldStandard supports thumbnails.  If so, this
	 * method returns a list of FieldMapping objects representing the default fields.
	 */
	List supportsThumbnails(String collectionID, FieldStandard standard) { synchronized(collectionID.intern()) { return (List)((Map)thumbnailStandardsMap.get(collectionID)).get(standard); } }

	/**
	 * Determines whether the given FieldStandard supports sort.  If so, this
	 * method returns a list of FieldMapping objects representing the default fields.
	 */
	List supportsSort(String collectionID, FieldStandard standard) { synchronized(collectionID.intern()) { return (List)((Map)sortStandardsMap.get(collectionID)).get(standard); } }

	/**
	 * Return whether the field can be used as a thumbnail and is
	 * a default thumbnail field.
	 */
	boolean isValidDefaultThumbField(FieldMapping field, FieldStandard standard)
	{
		if(!isValidThumbnailField(field, standard)) return false;

		for(int i = 0; i < standard.thumbnailFieldMappings.length; i++)
			if(field.getFieldID() == standard.thumbnailFieldMappings[i].getFieldID()) return true;

		return false;
	}

	/**
	 * Return whether the field can be used as a sort field and is
	 * a default sort field.
	 */
	boolean isValidDefaultSortField(FieldMapping field, FieldStandard standard)
	{
		if(!isValidSortField(field, standard)) return false;

		for(int i = 0; i < standard.sortFieldMappings.length; i++)
			if(field.getFieldID() == standard.sortFieldMappings[i].getFieldID()) return true;

		return false;
	}

	/**
	 * Return whether the given field is a valid sort field
	 * for the given FieldStandard.
	 */
	boolean isValidSortField(FieldMapping field, FieldStandard standard)
	{
		if(!field.isSortable()) return false;

		Set mismatches = new HashSet(standard.getMismatches().getMismatchedFields());
		return !mismatches.contains(field.getFieldName());
	}

	/**
	 * Return whether the given field is a valid thumbnail field
	 * for the given FieldStandard.
	 */
	boolean isValidThumbnailField(FieldMapping field, FieldStandard standard)
	{
		if(!field.isDisplayedInThumbnail()) return false;

		Set mismatches = new HashSet(standard.getMismatches().getMismatchedFields());
		return !mismatches.contains(field.getFieldName());
	}

	/**
	 * Returns whether the collection may be sorted: true if no AllowCollectionSortMax
	 * value is known, if it is 0, or if the primary group record count does not exceed it.
	 */
	boolean collectionAllowsSort(String collectionID, TrinityCollectionInfo tci,
		InsightSmartClient isc)
	{
		int collectionCount = getPrimaryGroupRecordCount(collectionID, tci, isc);
		Integer maxAllowedCount = (Integer)allowCollectionSortMaxMap.get(collectionID);

		// A count of -1 means the record count could not be obtained; with a positive limit the
		// sort is refused because the size cannot be checked against it.
		if((collectionCount == -1) && 
			(maxAllowedCount != null) && (maxAllowedCount.intValue() > 0))
		{
			return false;
		}

		// No known limit, or a limit of 0, means sorting is unrestricted. Example: limit 1000 and
		// count 1000 allows sorting, count 1001 does not.
		if(maxAllowedCount == null) return true;
		return (maxAllowedCount.intValue() == 0) ||
			(collectionCount <= maxAllowedCount.intValue());
	}

	/**
	 * Returns the cached primary group record count for the collection.  If it
	 * is not cached and both tci and isc are given, it is fetched with
	 * updatePrimaryGroupRecordCount(); otherwise -1 is returned.
	 */
	int getPrimaryGroupRecordCount(String collectionID,
		TrinityCollectionInfo tci,	InsightSmartClient isc)
	{
		// Look up collection size.  Perform SHOW ALL query if collection
		// size is unknown.
		synchronized(primaryGroupRecordCountMap) // Lock on the data structure.
		{
			Integer rc = (Integer)primaryGroupRecordCountMap.get(collectionID);
			if(rc == null)
			{
				// No way to query the server.
				if((tci == null) || (isc == null))
				{
					return -1;
				}
				// following code block synchronizes on its own.
				return updatePrimaryGroupRecordCount(collectionID,
					tci, isc);
			}	

			return rc.intValue();
		}
	}

	/**
	 * Perform a SHOW_ALL query for the cid and set the map
	 * count for the cid. Return the count.
	 */
	int updatePrimaryGroupRecordCount(String collectionID,
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		// Get the a FieldStandard to use in order to retrieve the record count.
		FieldStandard queryStandard = getPreferredFieldStandard(collectionID);
		if(queryStandard == null)
		{
			return -1;
		}

		// Get updated TCI info for the given display group.
		// Only do this if client's TCI is not complete.
		if(!tci.isInfoComplete())
			tci = isc.getConfigurationInfo(tci, queryStandard.getStandardName());

		// Add profile information if it is missing.  If a profile
		// cannot be obtained, fail.
		if(tci.getProfileID() == -1)
		{
			if(!addProfileToTCI(isc, tci))
			{
				return -1;
			}
		}

		GroupInformation groupInfo = isc.getGroupInfo(tci.getInitialGroupOpen(), tci);
		groupInfo.setTci(tci);
		Vector resultsListenerVector = new Vector();
		GatewayResultsProgressListener rpl = new GatewayResultsProgressListener(groupInfo);
		resultsListenerVector.add(rpl);

		InsightSmartClientResults[] results = null;

		debugOut("Updating collection record count via SHOW ALL");
		// Get the results of a SHOW ALL query for the collection.
		results = isc.getThumbnails(
			0, //recs
			1, //thumbs
			username,
			queryStandard.thumbnailFieldMappings,
			queryStandard.sortFieldMappings,
			new ArrayList(), // search group
			true, // include thumbnails - irrelevant
			0, // scorethreshold
			resultsListenerVector);

		// If the results are null, no collection record count can be obtained.
		if(results == null)
		{
			debugOut("Failed ShowAll query while getting collectionRecordCount.", Debug.LOW);
			return -1;
		}

		// Otherwise, set the record count mapping.
		synchronized(primaryGroupRecordCountMap) // Lock on the data structure.
		{
			// The count is cached only after a successful query, so a failed query is retried on
			// the next call.
			primaryGroupRecordCountMap.put(collectionID, new Integer(rpl.getTotalHitCount()));
		}
		return rpl.getTotalHitCount();
	}

	void appendCollectionIDBlock(TrinityCollectionInfo tci)
	{
		String value = tci.getCollectionName();
		appendAndCloseElement("collectionName", null, null, value == null ? "" : value);
		value = tci.getCollectionID();
		appendAndCloseElement("collectionID", null, null, value == null ? "" : value);
		value = tci.getInstitutionID();
		appendAndCloseElement("institutionID", null, null, value == null ? "" : value);
		value = tci.getVCID();
		appendAndCloseElement("vcID", null, null, value == null ? "" : value);
	}

	void appendBadQueryBlock(String collectionID, int errorCode, String errorMessage, TrinityCollectionInfo tci)
	{
		appendElement("collectionResultSet", ATTLIST_COLLECTION_RESULT_SET, new String[] {collectionID, "0", "0", "0", "0", "0", "false", "false" }, null, false);
		if(tci != null)
			appendCollectionIDBlock(tci);
		appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(errorCode) }, errorMessage);
		closeElements(1);
	}

	void includeMediaData(long imageID, int size, TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		MediaMetaData mediaMetaData = isc.getFullMediaData(imageID, tci, size);
		if(mediaMetaData != null)
		{
			Vector mediaData = mediaMetaData.getMediaFields();
			if((mediaData != null) && (mediaData.size() > 0))
			{
				appendElement("mediaInfo");
				int i = 0;
				Iterator it = mediaData.iterator();
				while(it.hasNext())
				{
					MediaField field = (MediaField)it.next();
					String value = field.getValue();
					if((value != null) && !value.equals(""))
					{
						appendElement("field", ATTLIST_FIELD, new String[] { field.getName(), Integer.toString(++i) }, null, false);
						appendAndCloseElement("value", ATTLIST_VALUE, new String[] { "1" }, value);
						closeElements(1);
					}
				}

				closeElements(1);
			}
		}
	}

	// Appends the full data of the object in each of the given standards.
	void includeFullData(long objectID, List returnStandards, 
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		boolean startedDataElement = false;

		Iterator standardsIt = returnStandards.iterator();
		while(standardsIt.hasNext())
		{
			// Get full information vector if it is available.
			FieldStandard standard = (FieldStandard)standardsIt.next();
			Vector dataVector = isc.getFullInformation(objectID, tci, standard.getStandardName());
			if(dataVector != null)
			{
				// If this is the first data element, then mark the fact that
				// it exists.
				if(!startedDataElement)
				{
					appendElement("fullData", null, null, null, false);
					startedDataElement = true;
				}

				// Append the name of this data type.
				appendElement("objectInfo", ATTLIST_OBJECT_INFO, new String[] { getStandardTypeString(standard.getType()), standard.getStandardName() }, null, false);

				// Append field information.
				boolean inGroup = false;
				int groupOrder = 0, topOrder = 0;
				for(int i = 0; i < dataVector.size(); i++)
				{
					// Get the field object.
					FieldValue field = (FieldValue)dataVector.get(i);
					// Fields with no display name are not written, but flush still runs for each
					// entry.
					String name = field.getField().getFieldDisplayName();

					if((name != null) && !name.equals(""))
					{
						// Add field group information.
						if(field.isFieldGroupHeader || field.isFieldGroupName)
						{
							if(inGroup)
							{
								closeElements(1);
								inGroup = false;
							}

							if(field.isFieldGroupHeader)
							{
								// Start a new field group.
								appendElement("fieldGroup", ATTLIST_FIELD_GROUP, new String[] { name, Integer.toString(++topOrder) }, null, false);
								groupOrder = 0;
								inGroup = true;
							}
						}

						// Append field element and values if this is not a 
						// field group header.
						if(!field.isFieldGroupHeader)
						{
							appendElement("field", ATTLIST_FIELD, 
								new String[] { name, Integer.toString((inGroup) ? ++groupOrder : ++topOrder) }, null, false);

							//  Get values vector and append.
							List values = field.getValues();
							for(int j = 0, valueOrder = 0; (values != null) && (j < values.size()); j++)
								appendAndCloseElement("value", ATTLIST_VALUE, new String[] { Integer.toString(++valueOrder) }, (String)values.get(j));

							// Close field element.
							closeElements(1);
						}
					}

					// Make sure response is updated.
					flush();
				}

				// If a field group is open, then close it.
				if(inGroup)
					closeElements(1);

				// Close object element.
				closeElements(1);
			}
		}

		// If there was a fullData element, then close it.
		if(startedDataElement)
			closeElements(1);
	}

	/**
	 * Adds profile information to the TCI.  If the operation is successful, 
	 * then this method returns true.
	 */
	boolean addProfileToTCI(InsightSmartClient isc, TrinityCollectionInfo tci)
	{
		// The profile is taken from the first session's TCI; a session that gave no usable profile
		// is ended before returning false.
		List tciList = isc.startSessions();
		if((tciList != null) && (tciList.size() > 0))
		{
			TrinityCollectionInfo tmp = (TrinityCollectionInfo)tciList.get(0);
			int profileID = tmp.getProfileID();
			if(profileID != -1)
			{
				tci.setProfileID(profileID);
				return true;
			}
			else
				debugOut("Failed to start session for collection " + tci.getCollectionName(), Debug.LOW);
		}

		isc.endSession();
		return false;
	}

	/**
	 * Handle a collectionRequest.
	 */
	private void collectionRequest()
	{
		CollectionRequestHandler.handleRequest(this);
	}

	/**
	 * Handle a fieldRequest.
	 */
	private void fieldRequest(String cid, boolean includePCs)
	{
		FieldRequestHandler.handleRequest(cid, this, includePCs);
	}

	/**
	 * Handle a search request.
	 */
	private void searchRequest()
	{
		SearchRequestHandler.handleRequest(this);
	}

	/**
	 * Handle a data request.
	 */
	private void dataRequest()
	{
		DataRequestHandler.handleRequest(this);
	}

	class ListCollectionAttributes
		implements GatewayConstants
	{
		boolean includePC = true;

		private ListCollectionAttributes() {}

		private ListCollectionAttributes(Attributes attributes)
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				// Any value other than true, ignoring case, gives false.
				if(attName.equals("includePersonalCollections"))
					includePC = (new Boolean(attValue)).booleanValue();
			}
		}
	}

	class FieldRequestAttributes
		extends ListCollectionAttributes
	{

		private FieldRequestAttributes(Attributes attributes)
		{
			super(attributes);
		}
	};

	class DataRequestAttributes
		implements GatewayConstants
	{
		String collectionID;
		int maxImageSize = -1;

		private DataRequestAttributes() {}

		private DataRequestAttributes(Attributes attributes)
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if(attName.equals("cid"))
					collectionID = attValue;
				else if(attName.equals("maxImageSize"))
				{
					try
					{
						maxImageSize = Integer.parseInt(attValue);
					}
					catch(NumberFormatException exc) {}
				}
			}
		}
	};

	class SearchRequestAttributes
		implements GatewayConstants
	{
		String mappingType = "native";
		String mappingName = null;
		int recordCount = 0, firstRecordIndex = 0, maxImageSize = -1;
		boolean includeGWLaunchURL = true, includeThumbLabels = true,
			includeFullDataRecord = true, includeThumbnailUrl = true,
			includeIWLaunchURL = true, includeFullDetail = true;

		private SearchRequestAttributes() {}

		private SearchRequestAttributes(Attributes attributes) throws SAXParseException
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				try
				{
					if(attName.equals("mappingType")) mappingType = attValue;
					else if(attName.equals("mappingName")) mappingName = attValue;
					else if(attName.equals("recordCount"))
					{
						recordCount = Integer.parseInt(attValue);
						// Record counts above 500000 are capped at 500000.
						if(recordCount > 500000) recordCount = 500000;
					}
					else if(attName.equals("firstRecordIndex"))
					{
						// firstRecordIndex is one-based in requests and zero-based here; values
						// below 1 become 0. Example: 1 becomes 0, 10 becomes 9.
						firstRecordIndex = Integer.parseInt(attValue) - 1;
						if(firstRecordIndex < 0) firstRecordIndex = 0;
					}
					else if(attName.equals("maxImageSize"))
						maxImageSize = Integer.parseInt(attValue);
					else if(attName.equals("includeGroupWorkspaceLaunchURL"))
						includeGWLaunchURL = attValue.equals("true");
					else if(attName.equals("includeThumbnailLabels"))
						includeThumbLabels = attValue.equals("true");
					else if(attName.equals("includeFullDataRecord"))
						includeFullDataRecord = attValue.equals("true");
					else if(attName.equals("includeThumbnailUrl"))
						includeThumbnailUrl = attValue.equals("true");
					else if(attName.equals("includeImageWorkspaceLaunchURL"))
						includeIWLaunchURL = attValue.equals("true");
					else if(attName.equals("includeFullDetail"))
						includeFullDetail = attValue.equals("true");
				}
				catch(NumberFormatException exc)
				{
					throw new SAXParseException("searchRequest attribute number format error", locator);
				}
			}
		}
	};

	class ReturnResultInAttributes
		implements GatewayConstants
	{
		String mappingType = "native";
		String mappingName = null;

		private List thumbnailFields = new ArrayList(); // List

		private ReturnResultInAttributes() {}

		private ReturnResultInAttributes(Attributes attributes)
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				if(attName.equals("mappingType"))
					mappingType = attValue;
				else if(attName.equals("mappingName"))
					mappingName = attValue;
			}
		}

		void addThumbnailField(String fieldName) throws SAXException
		{
			// Raises a fatal error at four fields, so at most four are ever stored.
			if(thumbnailFields.size() == 4)
				fatalError(new SAXParseException("Maximum four thumbnail fields", locator));

			thumbnailFields.add(fieldName);
		}

		boolean hasThumbnailFields()
		{
			return thumbnailFields.size() > 0;
		}

		List getThumbnailFields()
		{
			return thumbnailFields;
		}
	};

	class ObjectAttributes
		implements GatewayConstants
	{
		/**
		 * -1 marks an ID that was not given.
		 */
		long objectID = -1, imageID = -1;

		private ObjectAttributes() {}

		private ObjectAttributes(Attributes attributes) throws SAXParseException
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				try
				{
					if(attName.equals("objectID"))
						objectID = Long.parseLong(attValue);
					else if(attName.equals("imageID"))
						imageID = Long.parseLong(attValue);
				}
				catch(NumberFormatException exc)
				{
					throw new SAXParseException("Attribute must be numeric: " + attValue, locator);
				}
			}
		}
	}

	class Criterion
		implements GatewayConstants
	{
		String condition = "CONTAINS", type = "text",
			fieldname = null, fieldtype = "keyword";
		/**
		 * Default relationship 2 is CONTAINS; an unknown condition keeps it, and booleanOperator
		 * becomes 1 only for AND.
		 */
		int relationship = FieldCriterion.CONTAINS, booleanOperator = FieldCriterion.OR;

		// Will hold a StringCriterionValue.
		CriterionValue criterionValue = new StringCriterionValue("");
		private StringBuffer valueText = new StringBuffer();

		private Criterion() {}

		private Criterion(Attributes attributes) throws SAXParseException
		{
			for(int i = 0; i < attributes.getLength(); i++)
			{
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);
				if(attName.equals("condition"))
					condition = attValue;
				else if(attName.equals("type"))
				{
					type = attValue;
				}
				else if(attName.equals("fieldname"))
					fieldname = attValue;
				else if(attName.equals("fieldtype"))
					fieldtype = attValue;
				else if(attName.equals("booleanOperator") &&
					attValue.equals("AND"))
				{
					booleanOperator = FieldCriterion.AND;
				}
			}

			// Map the condition name to its relationship code.
			if(condition.equals("BEGINS_WITH"))
				relationship = FieldCriterion.BEGINS_WITH;
			else if(condition.equals("ENDS_WITH"))
				relationship = FieldCriterion.ENDS_WITH;
			else if(condition.equals("DOES_NOT_CONTAIN"))
				relationship = FieldCriterion.DOES_NOT_CONTAIN;
			else if(condition.equals("LESS_THAN"))
				relationship = FieldCriterion.LESS_THAN;
			else if(condition.equals("GREATER_THAN"))
				relationship = FieldCriterion.GREATER_THAN;
			else if(condition.equals("EQUALS"))
				relationship = FieldCriterion.EQUALS;

			if(fieldtype.equals("keyword"))
			{
				// Keyword criteria must be EQUALS on text.
				if(relationship != FieldCriterion.EQUALS)
					throw new SAXParseException("Keywords only support condition 'EQUALS'.", locator);

				if(!type.equals("text"))
					throw new SAXParseException("Keywords must be of type 'text'.", locator);
			}

			if(fieldtype.equals("data"))
			{
				// Numeric data allows only LESS_THAN, GREATER_THAN and EQUALS; text data allows
				// everything except those two comparisons.
				if(type.equals("numeric") && 
					(relationship != FieldCriterion.LESS_THAN) &&
					(relationship != FieldCriterion.GREATER_THAN) &&
					(relationship != FieldCriterion.EQUALS))
				{
					throw new SAXParseException("Numeric data field can't use condition '" + condition + "'.", locator);
				}

				if(type.equals("text") &&
					(relationship != FieldCriterion.BEGINS_WITH) &&
					(relationship != FieldCriterion.ENDS_WITH) &&
					(relationship != FieldCriterion.DOES_NOT_CONTAIN) &&
					(relationship != FieldCriterion.CONTAINS) &&
					(relationship != FieldCriterion.EQUALS))
				{
					throw new SAXParseException("Text data field can't use condition '" + condition + "'.", locator);
				}
			}
		}

		private void setValue(String value)
		{
			valueText.append(value);
			criterionValue = new StringCriterionValue(valueText.toString());
		}
	};

	protected XMLReader reader = null;
	protected InputSource request = null;
	protected PrintWriter response = null;
	protected String username = null, responseSystemID = null, userServerAddress = null;
	protected StringBuffer responseBuffer = null;
	protected int indentLevel = 0;
	protected List openElementStack = new ArrayList(); // List
	protected Map collectionMap = new HashMap(); // Map
	protected Locator locator = null;

	protected boolean parsingRequest = false, haveDataCriterion = false,
		haveKeywordCriterion = false, listAllCollectionFields = true;

	protected int responseStatus = CODE_NO_RESULTS;

	protected Attributes fieldCollectionAttributes = null;
	protected SearchRequestAttributes searchRequestAttributes = null;
	protected DataRequestAttributes dataRequestAttributes = null;
	protected ListCollectionAttributes listCollectionAttributes = null;
	protected FieldRequestAttributes fieldRequestAttributes = null;
	protected List searchCollectionAttributes = new ArrayList(); // List
	protected List returnResultInAttributes = new ArrayList(); // List
	protected List searchSortFields = new ArrayList(); // List
	protected List criteriaList = new ArrayList(); // List
	protected List objectAttributes = new ArrayList(); // List
	
	protected boolean useXSD = false;

	/**
	 * An empty string here still counts as set, so the echo search looks for a leading colon
	 * before insightRequest.
	 */
	protected String nameSpace = "";
 }
