package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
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
 *	The main class to process an insightRequest XML Gateway command.
 *
 */
public class InsightRequestHandler implements GatewayConstants, ContentHandler, ErrorHandler
{
	// constants and static data
	/** maximum number of simultaneous Insight Class server proxies to create */
	protected static int maxClientProxies = 10;

	/** Map of field standards for collections. collectionID -> List [FieldStandard] */
	protected static final Map fieldStandardsMap = Collections.synchronizedMap(new HashMap());

	/** Map of thumbnail field mappings for collections. collectionID -> Map [FieldStandard -> List [FieldMappings]] */
	protected static final Map thumbnailStandardsMap = Collections.synchronizedMap(new HashMap());

	/** Map of sort field mappings for collections. collectionID -> Map [FieldStandard -> List [FieldMappings]] */
	protected static final Map sortStandardsMap = Collections.synchronizedMap(new HashMap());

	/** Map of collectionIDs to total counts record count for the primary group. */
	static final Map primaryGroupRecordCountMap = new HashMap();

	/** Map of collectionIDs to maximum record count to allow collection wide sorting. */
	static final Map allowCollectionSortMaxMap = Collections.synchronizedMap(new HashMap());

	//debugging
	static
	{
		debugOut("Default maxClientProxies: " + maxClientProxies, 1);
	}

	/**
	 *	Debug output.
	 */
	public static void debugOut(String message) { debugOut(message, 2); }

	/**
	 *	Debug output.
	 */
	public static void debugOut(String message, int level) { Debug.debugOut("InsightRequestHandler: " + message, level); }

	// instance members
	/** the parser */
	protected XMLReader reader = null;

	/** the source of the request */
	protected InputSource request = null;

	/** response stream to write into */
	protected PrintWriter response = null;

	/** the users authenticated username */
	protected String username = null;

	/** SystemID of the response DTD, for indentifying it in responses */
	protected String responseSystemID = null;

	/** user's server address */
	protected String userServerAddress = null;

	/** buffer that the response is being prepared in */
	protected StringBuffer responseBuffer = null;

	/** amount of indent for current appending on responseBuffer */
	protected int indentLevel = 0;

	/** stack of open elements in responseBuffer */
	protected List openElementStack = new ArrayList();

	/** Map of TrinityCollectionInfo objects for collections in the request. */
	protected Map collectionMap = new HashMap();

	/** SAX Locator object. */
	protected Locator locator = null;

	/** In the process of extracting a request. */
	protected boolean parsingRequest = false;

	/** saw a data type criterion. */
	protected boolean haveDataCriterion = false;

	/** saw a keyword type criterion. */
	protected boolean haveKeywordCriterion = false;

	/** no fieldCollection was seen, so just list all fields from all collections. */
	protected boolean listAllCollectionFields = true;

	/** most serious status for the request so far */
	protected int responseStatus = CODE_NO_RESULTS;

	/** cached attributes for the current fieldCollection being extracted */
	protected Attributes fieldCollectionAttributes = null;

	/** cached attributes for the current searchRequest that was extracted */
	protected SearchRequestAttributes searchRequestAttributes = null;

	/** cached attributes for the current dataRequest that was extracted */
	protected DataRequestAttributes dataRequestAttributes = null;

	/** cached attributes for the current listCollections that was extracted */
	protected ListCollectionAttributes listCollectionAttributes = null;

	/** cached attributes for the current fieldRequest that was extracted */
	protected FieldRequestAttributes fieldRequestAttributes = null;

	/** cached searchCollection attributes in the current request */
	protected List searchCollectionAttributes = new ArrayList();

	/** cached returnResultIn attributes in the current request */
	protected List returnResultInAttributes = new ArrayList();

	/** cached searchField attributes in the current request */
	protected List searchSortFields = new ArrayList();

	/** cached searchCriteria attributes in the current request */
	protected List criteriaList = new ArrayList();

	/** cached objectAttribute attributes in the current request */
	protected List objectAttributes = new ArrayList();

	/** use XSD instead of DTD */
	protected boolean useXSD = false;

	/** Namepsace used for parsing requests and generating responses. */
	protected String nameSpace = "";

	/**
	 *   Private constructor; not used.
	 */
	private InsightRequestHandler()
	{
	}

	// public api
	/**
	 *	Creates the parser from the given XMLReader class name, using a DTD response.
	 *
	 * @throws	SAXException If the parser cannot be created or configured.
	 */
	public InsightRequestHandler(List tcis, String cfgID, String respID, String username,
	 	String userServerAddress)
	 		throws SAXException
	{
		this(tcis, cfgID, respID, username, userServerAddress, false);
	}

	/**
	 *	Creates the parser from the given XMLReader class name.
	 *
	 * @throws	SAXException If the parser cannot be created or configured.
	 */
	public InsightRequestHandler(List tcis, String cfgID, String respID, String username,
	 	String userServerAddress, boolean useXSD)
	 		throws SAXException
	{
		// Validation is always enabled; with XSD, schema validation is also enabled. Errors reach
		// error(), which turns them fatal.
		reader = XMLReaderFactory.createXMLReader(cfgID);

		if (useXSD)
		{
			reader.setFeature("http://apache.org/xml/features/validation/schema", true);
			reader.setFeature("http://xml.org/sax/features/validation", true);
		}
		else
		{
			reader.setFeature("http://xml.org/sax/features/validation", true);
		}

		// do not resolve external general or parameter entities in requests
		try
		{
			// Each feature is tried separately and failure is only logged, because parsers may
			// reject feature names they do not support.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}
		catch (SAXException e)
		{
			debugOut("Parser does not support disabling external general entities.", 1);
		}

		try
		{
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			debugOut("Parser does not support disabling external parameter entities.", 1);
		}

		reader.setContentHandler(this);
		reader.setErrorHandler(this);

		debugOut("Instantiated handler.  " + tcis.size() + " collections.");

		TrinityCollectionInfo tci;
		for (Iterator itr = tcis.iterator(); itr.hasNext();)
		{
			tci = (TrinityCollectionInfo) itr.next();
			String cid = getUniqueCollectionKey(tci);

			// Virtual collections that flatten to more than one collection are left out of
			// collectionMap, so no request can address them.
			if ((tci instanceof VirtualCollectionInfo) &&
				(VirtualCollectionInfo.flattenSingleInfo(tci).size() > 1))
			{
				//leave out multi-collection virtual collections
				debugOut("\tIgnoring multi-collection virtual collection cid = " + cid, 1);
			}
			else
			{
				collectionMap.put(cid, tci);
				debugOut("\tcid = " + cid);
			}
		}

		this.username = username;
		this.responseSystemID = respID;
		this.userServerAddress = userServerAddress;
		this.useXSD = useXSD;
	}

	/**
	 *  Get the handler unique key for a TCI.
	 */
	public String getUniqueCollectionKey(TrinityCollectionInfo info)
	{
		// Key format is collectionID::institutionID::vcID; collectionMap and the static caches are
		// keyed by this string.
		return info.getCollectionID() + "::" + info.getInstitutionID() + "::" + info.getVCID();
	}

	/**
	 *  Get the total count of records found in the collection.
	 */
	public int getRecordCount(String collectionID, TrinityCollectionInfo info, InsightSmartClient client)
	{
		return updatePrimaryGroupRecordCount(collectionID, info, client);
	}

	/**
	 *	Sets the static maximum number of simultaneous proxies this request handler is willing to create.
	 */
	public static void setMaxClientProxies(int max)
	{
		debugOut("Setting maximum number of client proxies to: " + max, 1);
		maxClientProxies = max;
	}


	// public multiple use api
	/**
	 *	Processes a request and returns the response
	 *
	 * @param	reqStr The request XML.
	 *
	 * @return	The response.
	 */
	public String processRequest(String reqStr)
		throws IOException, SAXException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(4096);

		// The request string is read as characters, so no byte encoding is involved.
		InputSource in = new InputSource(new StringReader(reqStr));
		PrintWriter res = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));

		processRequest(in, null, res);
		res.flush();

		String result = out.toString("UTF-8");

		res.close();
		// Drops the references to this call's writer and buffer once the result string is taken.
		response = null;
		responseBuffer = null;

		return result.toString();
	}

	/**
	 *	Process a test request and returns the response.
	 *
	 * @param	in The request source.
	 * @param	previousResponse Request text to echo in the response (may be null).
	 *
	 * @return	The response.
	 */
	public StringBuffer processRequest(InputSource in, String previousResponse)
		throws IOException, SAXException
	{
		processRequest(in, previousResponse, null);

		// With no writer, flush never empties responseBuffer, so it holds the whole response; it
		// is handed back and the field cleared.
		StringBuffer temp = responseBuffer;
		responseBuffer = null;

		return temp;
	}

	/**
	 *	Processes a request.
	 *
	 * @param	previousResponse  Request text to echo in the response (may be null).
	 * @param	res  Where cumulative output goes.  If this is null, it keeps the response in a buffer.
	 *
	 * @throws	IOException If there is a parsing error.
	 * @throws	SAXException If there is a parsing error.
	 */
	public void processRequest(InputSource req,
		String previousResponse, PrintWriter res)
		throws IOException, SAXException
	{
		long startTime = System.currentTimeMillis();

		debugOut("processing request");

		request = req;
		response = res;

		boolean errorOccurred = false; // stopped from parsing
		responseBuffer = new StringBuffer();

		// the response starts with the XML header
		if (appendHeader())
		{
			// root element
			appendElement("insightResponse");
		}

		if (previousResponse != null)
		{
			// Echoes the request text starting at its root element so the XML declaration and
			// DOCTYPE of the request are not copied into the response.
			int responseStart = previousResponse.indexOf(
				"<" + ((nameSpace != null) && (nameSpace.length() > 0) ? (nameSpace + ":") : "") + "insightRequest");

			if (responseStart >= 0)
			{
				responseBuffer.append(previousResponse.substring(responseStart));
			}
		}

		flush();
		try
		{
			reader.parse(request); //	parse the element
		}
		catch(SAXParseException spe)
		{
			closeElements("insightResponse", false);
			appendAndCloseElement("status", ATTLIST_STATUS,
				new String[]
	        	{
	        		Integer.toString(1)
	        	},
	        RESULT_MESSAGE[1] +
	        	spe.getMessage());
			errorOccurred = true;
			return;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			debugOut("Exception in InsightRequestHandler:", 1);
			Debug.debugOut(e, 1);

			closeElements("insightResponse", false);
			appendAndCloseElement("status", ATTLIST_STATUS,
				new String[]
				{
					Integer.toString(2)
				},
				RESULT_MESSAGE[2] + e.toString());
			errorOccurred = true;
			return;
		}
		finally
		{
			// The catch blocks already wrote an error status and set errorOccurred; this writes
			// the final status only when parsing finished normally.
			if (!errorOccurred) // append the final status when parsing succeeded
			{
				closeElements("insightResponse", false);
				appendAndCloseElement("status", ATTLIST_STATUS,
					new String[]
				    {
				    	Integer.toString(responseStatus)
				    },
				RESULT_MESSAGE[responseStatus]);
			}

			// Closes every element still open, including the root, so the response is well-formed
			// even after an error.
			closeElements(-1);

			flush();

			//reset
			locator = null;

			request = null;
			response = null;

			indentLevel = 0;
			// All per-request state is reset here so one handler instance can serve the next
			// request; new fields holding request state must also be reset here.
			openElementStack = new ArrayList();

			parsingRequest = false;

			haveDataCriterion = false;
			haveKeywordCriterion = false;

			listAllCollectionFields = true;

			fieldCollectionAttributes = null;
			searchRequestAttributes = null;
			dataRequestAttributes = null;
			fieldRequestAttributes = null;
			listCollectionAttributes = null;

			searchCollectionAttributes = new ArrayList();
			returnResultInAttributes = new ArrayList();

			criteriaList = new ArrayList();
			searchSortFields = new ArrayList();
			objectAttributes = new ArrayList();

			// 7 is the initial "no result yet" status that setResponseStatus builds on.
			responseStatus = CODE_NO_RESULTS;
			debugOut("Time in processRequest: " + (System.currentTimeMillis() - startTime) / 1000d + "seconds.");
		}
	}

	/**
	 * 	Processes a bad request and returns an error response.
	 *
	 * @param req  <code>InputSource</code> with the bad request
	 * @param previousResponse  Request text to echo in the response (may be null).
	 *  @param	res  Where cumulative output goes.  If this is null, it keeps the response in a buffer.
	 * @param exceptionString  String containing the exception message
	 *
	 * @throws	IOException, SAXException If there is a parsing error.
	 */
	public void processErrorRequest(InputSource req,
		String previousResponse, PrintWriter res, String exceptionString)
			throws IOException, SAXException
	{
		long startTime = System.currentTimeMillis();
		debugOut("processing request");

		request = req;
		response = res;

		boolean errorOccurred = false; // already did something else
		responseBuffer = new StringBuffer();

		// the response starts with the XML header
		 if (appendHeader())
		 {
			// root element
			appendElement("insightResponse");
		}

		if (previousResponse != null)
		{
			// Matches only an unprefixed root element, unlike processRequest, which also honours
			// nameSpace.
			int responseStart = previousResponse.indexOf("<insightRequest");

			if (responseStart >= 0)
			{
				responseBuffer.append(previousResponse.substring(responseStart));
			}
		}

		flush();

		closeElements("insightResponse", false);
	    appendAndCloseElement("status", ATTLIST_STATUS,
	    	new String[]
        	{
        		Integer.toString(2)
        	},
        RESULT_MESSAGE[2] + exceptionString);

		errorOccurred = true;

		closeElements(-1);
		flush();

		debugOut("Time in processRequest: " + (System.currentTimeMillis() - startTime) / 1000d + "seconds.");
	}


	/**
	 * 	Sets the invalid XML replacement string. (for testing unusual Latin characters)
	 *
	 */
	public void setInvalidXMLReplacement(String s)
	{
		InsightUtilities.setInvalidXMLReplacement(s);
	}

	/**
	 * 	Gets the string that invalid XML characters get replaced by.  May be null;
	 *
	 */
	public String getInvalidXMLReplacement()
	{
		return (InsightUtilities.getInvalidXMLReplacement());
	}



	// ContentHandler methods
	/**
	 * 	Values of PCData.
	 */
	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		String blob = new String(ch, start, length);

		// Character data attaches only to the most recent criteria element; text elsewhere is
		// dropped. SAX may deliver one text run in several calls, hence addText.
		if (criteriaList.size() > 0)
		{
			((Criterion)criteriaList.get(criteriaList.size()-1)).addText(blob);
		}
	}

	/**
	 * 	End of document stub.
	 */
	public void endDocument()
		throws SAXException
	{
	}

    /**
     * 	The action to take for the end of an element.
     */
    public void endElement (String uri, String name, String qName)
		throws SAXException
    {
    	debugOut("Ending element: (" + uri + ", " + name + ", " + qName + ")", 3);

		if (name.equals("collectionRequest")
		|| name.equals("fieldRequest")
		|| name.equals("searchRequest")
		|| name.equals("dataRequest"))
		{
			if (name.equals("searchRequest"))
			{
				searchRequest();
			}
			else if (name.equals("dataRequest"))
			{
				dataRequest();
			}
			else if (listAllCollectionFields && name.equals("fieldRequest"))
			{
				for (Iterator itr = collectionMap.keySet().iterator(); itr.hasNext();)
				{
					String cid = (String) itr.next();
					fieldRequest(cid, fieldRequestAttributes.includePC);
				}
			}
			appendAndCloseElement("status", ATTLIST_STATUS,
		        new String[]
		        {
		        	Integer.toString(responseStatus)
		        },
		        RESULT_MESSAGE[responseStatus]);
		}
		else if (name.equals("listCollections"))
		{
			collectionRequest();
		}
		else if (name.equals("fieldCollection"))
		{
			// Takes the first attribute of the cached fieldCollection element as the collection
			// key.
			fieldRequest(fieldCollectionAttributes.getValue(0), true);
			listAllCollectionFields = false;
		}
    }

    /**
     * 	uri mapping stub.
     */
    public void endPrefixMapping(String prefix) throws SAXException
    {
    }

    /**
     * 	Space stub, ignored.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
    }

    /**
     * 	Processing Instruction stub.
     */
    public void processingInstruction(String target, String data) throws SAXException
    {
    }

    /**
     * 	Stores the SAX Locator.
     */
    public void setDocumentLocator(Locator locator)
    {
    	this.locator = locator;
    }

    /**
     * 	Skipped entity stub.
     */
    public void skippedEntity(String name) throws SAXException
    {
    }

	/**
	 * 	Beginning of the xml file.
	 */
    public void startDocument() throws SAXException
    {
    	debugOut("Starting document.", 3);
	}

	/**
	 * 	The action to take for the beginning of an element.
	 */
   	public void startElement (String uri, String name,
		String qName, Attributes atts)
			throws SAXException
	{
		try
		{
			debugOut("Starting element: (" + uri + ", " + name + ", " + qName + ")", 3);

			if (name.equals("insightRequest"))
			{
				//do nothing
			}
			else if (name.equals("listCollections"))
			{
				listCollectionAttributes = new ListCollectionAttributes(this, atts);
			}
			else if (name.equals("collectionRequest"))
			{
				appendElement("collectionResponse");
				parsingRequest = true;
			}
			else if (name.equals("fieldRequest"))
			{
				fieldRequestAttributes = new FieldRequestAttributes(this, atts);
				appendElement("fieldResponse");
				parsingRequest = true;
			}
			else if (name.equals("dataRequest"))
			{
				dataRequestAttributes = new DataRequestAttributes(this, atts);
				appendElement("dataResponse");
				parsingRequest = true;
			}
			else if (name.equals("searchRequest"))
			{
				appendElement("searchResponse");
				parsingRequest = true;

				searchRequestAttributes = new SearchRequestAttributes(this, atts);
			}
			else if (name.equals("fieldCollection"))
			{
				fieldCollectionAttributes = atts;
			}
			else if (name.equals("searchCollection"))
			{
				searchCollectionAttributes.add(atts.getValue(0));
			}
			else if (name.equals("sortField"))
			{
				// A fifth sortField is rejected; fatalError always throws, so the add below is not
				// reached.
				if (searchSortFields.size() == 4)
				{
					fatalError(new SAXParseException("Maximum four sort fields", locator));
				}

				searchSortFields.add(atts.getValue(0));
			}
			else if (name.equals("returnResultIn"))
			{
				returnResultInAttributes.add(new ReturnResultInAttributes(this, atts));
			}
			else if (name.equals("thumbnailField"))
			{
				//remember that this is a fieldname, not an index!
				if (returnResultInAttributes.size() > 0)
				{
					((ReturnResultInAttributes) returnResultInAttributes.get(
						returnResultInAttributes.size() - 1)).addThumbnailField(atts.getValue(0));
				}
			}
			else if (name.equals("objectCriteria"))
			{
				objectAttributes.add(new ObjectAttributes(this, atts));
			}
			else if (name.equals("criteria"))
			{
				Criterion c = (new Criterion(this, atts));

				if (c.fieldtype.equals("keyword"))
				{
					if (haveDataCriterion)
					{
						fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
					}

					// Once a keyword criterion exists, a later keyword criterion with operator 0
					// is rejected; the first criterion's operator is not checked.
					if ((c.booleanOperator == 0) && (criteriaList.size() > 0))
					{
						fatalError(new SAXParseException("Keyword searches only support AND.", locator));
					}

					haveKeywordCriterion = true;
				}
				else if (c.fieldtype.equals("data"))
				{
					if (haveKeywordCriterion)
					{
						fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
					}

					haveDataCriterion = true;
				}

				criteriaList.add(c);
			}
			else
			{
				// Any element not listed above aborts the parse.
				fatalError(new SAXParseException("Doctype must be insightRequest", locator));
			}
			flush();
		}
		catch(SAXParseException spe)
		{
			fatalError(spe);
		}
	}

	/**
	 * 	uri mapping stub.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
	}



	// ErrorHandler methods
	/**
	 * 	Recoverable error stub, escalates to fatalError().
	 *
	 * @see fatalError()
	 */
	public void error(SAXParseException spe)
		throws SAXException
	{
		fatalError(spe);
	}

	/**
	 * 	Appends an error status if a request is being parsed, then rethrows the exception.
	 *
	 * @see error()
	 */
	public void fatalError(SAXParseException spe)  throws SAXException
	{
		// Writes the error status only once per request; parsingRequest is cleared so a second
		// fatalError adds no second status.
		if (parsingRequest)
		{
			parsingRequest = false;
			appendAndCloseElement("status", ATTLIST_STATUS,
				new String[] {Integer.toString(1)},
				RESULT_MESSAGE[1] +
					spe.getMessage());
		}

		flush();
		// Rethrowing stops the parser; processRequest catches it and writes the top-level status.
		throw(spe);
	}

	/**
	 * 	Log a message for the warning case.
	 */
	public void warning(SAXParseException spe)
		throws SAXException
	{
		debugOut("Warning:  " + spe);
	}



	// small methods
	/**
	 * 	Buffered response.
	 */
	void flush()
	{
		// With no writer, output just accumulates in responseBuffer.
		if (response != null)
		{
			response.print(responseBuffer.toString());
			response.flush();
			responseBuffer = new StringBuffer();
		}
	}

	private void indent(int amt)
	{
		for(int i = 0; i < amt; i++)
		{
			responseBuffer.append("  ");
		}
	}

	/**
	 * 	A single element for output on the response stream.
	 */
	void appendElement(String name, String[] attNames, String[]	attVals, String pcData,
		boolean immediateClose)
	{
		debugOut("Append element:  " + name, 3);

		// Post-increment indents at the current level, then raises it for children; self-closing
		// paths lower it again.
		indent(indentLevel++);
		responseBuffer.append('<').append(name);

		if (attNames != null)
		{
			responseBuffer.append(' ');
			for(int i = 0; i < attNames.length; i++)
			{
				responseBuffer.append(attNames[i]).append("=\"").
					append(InsightUtilities.attValueEncode(attVals[i])).append("\"").append(" ");
			}
		}

		if ((pcData == null) && immediateClose)
		{
			responseBuffer.append("/>\n");
			indentLevel--;
		}
		else
		{
			responseBuffer.append('>');

			if (pcData != null)
			{
				responseBuffer.append(InsightUtilities.pcDataEncode(pcData));
			}

			if (!immediateClose)
			{
				responseBuffer.append('\n');
				// Newest element sits at index 0, so closeElements pops from the front.
				openElementStack.add(0, name);
			}
			else
			{
				indentLevel--;
				responseBuffer.append(end(name));
			}
		}
	}

	void appendElement(String name)
	{
		appendElement(name, null, null, null, false);
	}

	void appendElement(String name, boolean immediateClose)
	{
		appendElement(name, null, null, null, immediateClose);
	}

	void appendAndCloseElement(String name)
	{
		appendElement(name, true);
	}

	void appendAndCloseElement(String name, String[] attNames, String[]	attVals, String pcData)
	{
		appendElement(name, attNames, attVals, pcData, true);
	}


	private boolean appendHeader()
	{
		if (useXSD)
		{
			appendXSDHeader();
			// Returns false because the XSD header already opened insightResponse; the caller must
			// not open it again.
			return (false);
		}
		else
		{
			responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");

			// DTD reference
			responseBuffer.append("<!DOCTYPE insightResponse SYSTEM \"" + responseSystemID + "\">\n\n");
			return (true);
		}
	}

	private void appendXSDHeader()
	{
		//header
		responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");

		// root element
		appendElement("insightResponse", new String[] { "xmlns", "xmlns:xsi",
			"xsi:schemaLocation" }, new String[] { "http://schemas.example/support/xsd/oai/1.0/",
			"http://www.w3.org/2001/XMLSchema-instance",
			"http://schemas.example/support/xsd/oai/1.0/ http://schemas.example/support/xsd/oai/1.0/insight_xmlgateway.xsd" },
			null, false);
	}


	/**
	 * 	Closes the various required elements.
	 *
	 * @param	upThru  Closes up to this element, possibly including the one passed in.
	 * @param	includeTop Whether to close upThru also.
	 */
	void closeElements(String upThru, boolean includeTop)
	{
		if ((openElementStack != null) && (openElementStack.size() > 0))
		{
			while(openElementStack.size() > 0)
			{
				// Closes elements until upThru is on top; if upThru was never opened, this closes
				// everything.
				if (!((String) openElementStack.get(0)).equals(upThru))
				{
					closeElements(1);
				}
				else
				{
					if (includeTop)
					{
						closeElements(1);
					}
					break;
				}
			}
		}
	}

	/**
	 * 	Closes a number of elements.
	 *
	 * @param	howMany  Closes this many, or the number open, whichever is smaller.
	 */
	void closeElements(int howMany)
	{
		int available = openElementStack.size();

		// -1 means close every open element.
		if ((howMany == -1) || (howMany > available))
		{
			howMany = available;
		}

		for(int i = 0; i < howMany; i++)
		{
			indent(--indentLevel);
			String closer = (String) openElementStack.remove(0);
			responseBuffer.append(end(closer));
		}
	}

	private StringBuffer end(String end)
	{
		return ((new StringBuffer()).append("</").append(end).append(">\n"));
	}


	/**
	 * Status codes form a small state machine starting at 7 (nothing yet): the first failure gives
	 * 6, the first success gives 0, and a mix of both gives 5 whichever comes first. 5 stays once
	 * reached.
	 */
	void setResponseStatus(boolean status)
	{
		if (!status)
		{
			if (responseStatus == 7)
			{
				responseStatus = CODE_COMPLETE_FAILURE;
			}
			else if (responseStatus == 0)
			{
				responseStatus = CODE_PARTIAL_FAILURE;
			}
		}
		else
		{
			if (responseStatus == 7)
			{
				responseStatus = CODE_SUCCESS;
			}
			else if (responseStatus == 6)
			{
				responseStatus = CODE_PARTIAL_FAILURE;
			}
		}
	}

	/**
	 *	Maps a field standard type to "native" or "standard"; null for other types.
	 */
	String getStandardTypeString(int n)
	{
		String type = null;

		switch (n)
		{
			case 1:
            {
				type = "native";
				break;
			}

			case 2:
			case 3:
			{
				type = "standard";
				break;
			}

			default:
			{
				break;
			}
		}

		return (type);
	}

	/**
	 *	Maps a field mapping content type to "text" or "numeric"; null for other types.
	 */
	String getMappingTypeString(int n)
	{
		String type = null;

		switch (n)
		{
			case 1:
            {
				type = "text";
				break;
			}

			case 2:
			{
				type = "numeric";
				break;
			}

			case 3:
			{
				type = "text";
				break;
			}

			default:
			{
				break;
			}
		}

		return (type);
	}

	/**
	 *	Returns the object type name for the results.
	 */
	String getObjectTypeString(InsightSmartClientResults isc)
	{
		String type;

		if (isc.hasMpdSeries)
        {
			type = "multi-page-document";
		}
		else if (isc.hasMviSeries)
        {
			type = "multi-view-document";
		}
		else
        {
			type = "media";
		}

		return (type);
	}

	/**
	 *	Returns the media type name for a media type code.
	 */
	String getMediaTypeString(int mediaType)
	{
		String type;

		switch (mediaType)
		{
			case 2:
			{
				type = "audio";
				break;
			}
			case 1:
			{
				type = "image";
				break;
			}
			case 4:
			{
				type = "qtvr";
				break;
			}
			case 3:
			{
				type = "video";
				break;
			}
			case 5:
			{
				type = "misc";
				break;
			}
			default:
			{
				type = "unknown";
				break;
			}
		}

		return (type);
	}

	/**
	 * 	Returns this collection's specified FieldStandard.
	 * @param collectionID ID of the collection
	 * @param standardType Type of standard the user specified
	 * @param standardName Name of standard the user specified (if any, if it requested a predefined standard)
	 * @return FieldStandard associated with the collection
	 */
	FieldStandard getFieldStandard(String collectionID, String standardType, String standardName)
	{
		List fieldStandards = getFieldStandards(collectionID);

		if (fieldStandards != null)
		{
			FieldStandard standard;

			for (Iterator itr = fieldStandards.iterator(); itr.hasNext();)
			{
				standard = (FieldStandard) itr.next();

				if (standardType.equals("native"))
				{
					String currentStandardType = getStandardTypeString(standard.getType());

					if ((currentStandardType != null) && currentStandardType.equals("native"))
					{
						return standard;
					}
				}
				else
				{
					if (standard.getStandardName().equals(standardName))
					{
						return standard;
					}
				}
			}
		}

		return null;
	}

	/**
	 * 	Returns the preferred field standard.
	 * @param collectionID
	 * @return The first field standard of the collection, or null.
	 */
	FieldStandard getPreferredFieldStandard(String collectionID)
	{
		List fieldStandards = getFieldStandards(collectionID);

		if ((fieldStandards != null) && (fieldStandards.size() > 0))
		{
			return (FieldStandard) fieldStandards.get(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * 	Gets a specific collection's list of FieldStandards
	 * and their corresponding thumbnailstandards and sortstandards
	 * (Client api)
	 */
	List getFieldStandards(String collectionID)
	{
		// Locks on the interned ID so every caller asking for the same collection ID shares one
		// monitor; a map lookup then a remote fetch then a put must not interleave for one
		// collection, while different collections can load at the same time.
		String internedCollectionID = collectionID.intern();
		synchronized (internedCollectionID) // lock per collection ID
		{
			// Cache hit returns the shared list itself, so callers must not modify it.
			List fieldStandards = (List) fieldStandardsMap.get(collectionID);

			if (fieldStandards != null)
			{
				return fieldStandards;
			}
            else
            {
				debugOut("Getting field standards for " + collectionID);
			}

			TrinityCollectionInfo tci = (TrinityCollectionInfo) collectionMap.get(collectionID);

			if (tci == null)
			{
				// A null return is not cached, so the next call for this ID tries again.
				return null;
			}

			InsightSmartClient client = new InsightSmartClient(tci);
			if (!client.areConnectionsGood())
			{
				// Unreachable servers leave no cache entry, so a later request retries the fetch.
				return null;
			}

			InsightSmartClient.enableProxyServerMode(maxClientProxies);

			// Save sort collection max for the collection.
			Integer allowSortMax = (Integer) client.getServerProps().get("AllowCollectionSortMax");
			// The sort limit is only stored when the server reports one; collectionAllowsSort
			// treats an absent entry as "no limit".
			if (allowSortMax != null)
			{
				allowCollectionSortMaxMap.put(collectionID, allowSortMax);
			}

			//needs to be ordered!!!
			List newFieldStandards = new ArrayList();

			Map newThumbStandards = new HashMap();
			Map newSortStandards = new HashMap();
			FieldStandard fieldStandard;

			for (Iterator itr = client.getStandardPreferences(tci).iterator(); itr.hasNext();)
			{
				String key = (String) itr.next();

				fieldStandard = client.getFieldStandard(key);

				// Skipped standards never enter any of the three maps, so lookups by them later
				// find nothing.
				if (fieldStandard == null)
				{
					debugOut("Got null FieldStandard for " + key + ", collectionID " + collectionID, 1);
					continue;
				}

				String type = getStandardTypeString(fieldStandard.getType());

				// Only types 1, 2 and 3 are kept; any other type code maps to null and is dropped.
				if (type == null)
				{
					continue;
				}

				// Order of the server's standard preferences is kept, because
				// getPreferredFieldStandard takes element 0 as the default.
				newFieldStandards.add(fieldStandard);

				List thumbs = getThumbnailFields(fieldStandard);

				// A standard with no usable thumbnail fields gets no entry, so supportsThumbnails
				// returns null for it.
				if (thumbs.size() > 0)
				{
					newThumbStandards.put(fieldStandard, thumbs);
				}
				else
				{
					debugOut("FieldStandard " + key + ", collectionID " + collectionID + " doesn't support thumbnails.", 1);
				}

				List sort = getSortFields(fieldStandard);

				// Likewise a standard with no usable sort fields gets no entry, so supportsSort
				// returns null for it.
				if (sort.size() > 0)
				{
					newSortStandards.put(fieldStandard, sort);
				}
				else
				{
					debugOut("FieldStandard " + key + ", collectionID " + collectionID + " doesn't support sorting.", 1);
				}
			}

			debugOut("Initialized FieldStandard cache for collectionID " + collectionID);
			// All three maps are filled together so supportsThumbnails and supportsSort find an
			// entry for any collection that has field standards.
			fieldStandardsMap.put(collectionID, newFieldStandards);
			thumbnailStandardsMap.put(collectionID, newThumbStandards);
			sortStandardsMap.put(collectionID, newSortStandards);

			client.closeConnections();

			return newFieldStandards;
			}
	}

	public void initializeFieldStandards()
	{
		for (Iterator itr = collectionMap.keySet().iterator(); itr.hasNext();)
		{
        	String collectionID = (String) itr.next();
            initializeFieldStandards(collectionID);
        }
    }
    
	/**
	 * Drops the cached standards, then reloads them, holding the collection's lock throughout.
	 */
	public void initializeFieldStandards(String collectionID)
	{
		synchronized (collectionID.intern())
		{
 		// clear cached standards for the collection
        fieldStandardsMap.remove(collectionID);
        thumbnailStandardsMap.remove(collectionID);
        sortStandardsMap.remove(collectionID);

		// re-get standards for collection
		getFieldStandards(collectionID);
		}
	}

	/**
	 * 	Remove forbidden thumbnail fields from the thumbnail list.
	 * @param standard A FieldStandard to extract thumbs from.
	 */
	List getThumbnailFields(FieldStandard standard)
	{
		Set mismatched = new HashSet(standard.getMismatches().getMismatchedFields());
		List thumbFields = new ArrayList();
		FieldMapping currentThumb;

		for(int i = 0; i < standard.thumbnailFieldMappings.length; i++)
		{
			currentThumb = standard.thumbnailFieldMappings[i];
			if (!mismatched.contains(currentThumb.getFieldName()))
			{
				thumbFields.add(currentThumb);
			}
		}

		return thumbFields;
	}

	/**
	 * 	Remove forbidden sort fields from the sort list.
	 * @param standard A FieldStandard to extract sort fields from.
	 */
	List getSortFields(FieldStandard standard)
	{
		Set mismatched = new HashSet(standard.getMismatches().getMismatchedFields());
		List sortFields = new ArrayList();
		FieldMapping currentSort;

		for(int i = 0; i < standard.sortFieldMappings.length; i++)
		{
			currentSort = standard.sortFieldMappings[i];
			if (!mismatched.contains(currentSort.getFieldName()))
			{
				sortFields.add(currentSort);
			}
		}

		return sortFields;
	}

	/**
	 * 	Tests the FieldStandard for thumbnail capability.
	 * @return List of FieldMapping objects used in creating the
	 * thumbnail XSL of ResultStandard
	 */
	List getResultStandardThumbnailFields(String collectionID,
		FieldStandard standard, ReturnResultInAttributes resultInAtts)
	{
		List supportedThumbs = supportsThumbnails(collectionID, standard);

		if (supportedThumbs == null)
		{
			return null;
		}

		List validFields = new ArrayList();

		for (Iterator itr = resultInAtts.getThumbnailFields().iterator(); itr.hasNext();)
		{
			String thumb = (String) itr.next();
			FieldMapping fieldMapping = standard.getFieldMappingByDisplayName(thumb);

			// One unknown or unusable thumbnail name makes the whole request list invalid and
			// returns null, not a partial list.
			if ((fieldMapping == null) || !isValidThumbnailField(fieldMapping, standard))
			{
				return null;
			}

			validFields.add(fieldMapping);
		}

		// No requested thumbnail fields falls back to the standard's supported list.
		if (validFields.size() > 0)
		{
			return validFields;
		}
		else
		{
			return supportedThumbs;
		}
	}

	/**
	 *	Get the thumbnail fields for a field standard associated with a collection which
	 *	are supported by all media in the collection.
	 *
	 * @param collectionID The collection ID to look up thumbnail fields for.
	 * @param standard The field standard to retrieve thumbnail fields for.
	 */
	List supportsThumbnails(String collectionID, FieldStandard standard)
	{
		// Assumes getFieldStandards already ran for this collection; with no cached map this
		// throws NullPointerException.
		synchronized (collectionID.intern())
		{
		Map collectionThumbnails = (Map) thumbnailStandardsMap.get(collectionID);

		return (List) collectionThumbnails.get(standard);
		}
	}

	/**
	 *	Get the sortable fields for a field standard associated with a collection which
	 *	are supported by all media in the collection.
	 *
	 * @param collectionID The collection ID to look up sort fields for.
	 * @param standard The field standard to retrieve sort fields for.
	 */
	List supportsSort(String collectionID, FieldStandard standard)
	{
		// Same precondition as supportsThumbnails: the sort map for the collection must already be
		// cached.
		synchronized (collectionID.intern())
		{
		Map collectionSorts = (Map) sortStandardsMap.get(collectionID);

		return (List) collectionSorts.get(standard);
		}
	}

	/**
	 * 	Validate the thumbnail field against the standard's default thumbnail fields.
	 * @param fieldMapping Thumbnail field to test against field standard.
	 * @param fieldStandard A FieldStandard to test against.
	 * @return Validity of the field mapping; true == OK.
	 */
	boolean isValidDefaultThumbField(FieldMapping fieldMapping, FieldStandard fieldStandard)
	{
		if (!isValidThumbnailField(fieldMapping, fieldStandard))
		{
			return false;
		}

		for(int i = 0; i < fieldStandard.thumbnailFieldMappings.length; i++)
		{
			FieldMapping currentThumb = fieldStandard.thumbnailFieldMappings[i];
			// Compares field IDs, not display names, against the standard's defaults.
			if (fieldMapping.getFieldID() == currentThumb.getFieldID())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 	Validate the sort field against the standard's default sort fields.
	 * @param fieldMapping Sort field to test against field standard.
	 * @param fieldStandard A FieldStandard to test against.
	 * @return Validity of the field mapping; true == OK.
	 */
	boolean isValidDefaultSortField(FieldMapping fieldMapping, FieldStandard fieldStandard)
	{
		if (!isValidSortField(fieldMapping, fieldStandard))
		{
			return false;
		}

		for(int i = 0; i < fieldStandard.sortFieldMappings.length; i++)
		{
			FieldMapping currentThumb = fieldStandard.sortFieldMappings[i];
			if (fieldMapping.getFieldID() == currentThumb.getFieldID())
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * 	Validate the sort field against the standard.
	 * @param fieldMapping Sort field to test against field standard.
	 * @param fieldStandard A FieldStandard to test against.
	 * @return Validity of the field mapping; true == OK.
	 */
	boolean isValidSortField(FieldMapping fieldMapping, FieldStandard fieldStandard)
	{
		if (!fieldMapping.isSortable())
		{
			return false;
		}

		Set mismatched = new HashSet(fieldStandard.getMismatches().getMismatchedFields());

		return (!mismatched.contains(fieldMapping.getFieldName()));
	}

	/**
	 * 	Validate the thumbnail field against the standard.
	 * @param fieldMapping Thumbnail field to test against field standard.
	 * @param fieldStandard A FieldStandard to test against.
	 * @return Validity of the field mapping; true == OK.
	 */
	boolean isValidThumbnailField(FieldMapping fieldMapping, FieldStandard fieldStandard)
	{
		if (!fieldMapping.isDisplayedInThumbnail())
		{
			return false;
		}

		Set mismatched = new HashSet(fieldStandard.getMismatches().getMismatchedFields());

		return(!mismatched.contains(fieldMapping.getFieldName()));
	}

	/**
	 * <p> Check if specified collection allows sort based on total record count and
	 * the repository AllowCollectionSortMax setting. </p>
	 *
	 * @param collectionID The collectionID to check.
	 * @return True = sorting is allowed, false = not allowed.
	 */
	boolean collectionAllowsSort(String collectionID, TrinityCollectionInfo tci, InsightSmartClient client)
	{
		int recordCount = getPrimaryGroupRecordCount(collectionID, tci, client);
		Integer allowSortMax = (Integer) allowCollectionSortMaxMap.get(collectionID);

		// If we don't have the total record count, assume sorting is allowed only if
		// AllowCollectionSortMax is NOT defined or is set to "0".
		if ((recordCount == -1) && (allowSortMax != null) && (allowSortMax.intValue() > 0))
		{
			return false;
		}

		// If AllowCollectionSortMax is not defined, sorting is always allowed.
		if (allowSortMax == null)
		{
			return true;
		}

		// If AllowCollectionSortMax is set to "0", sorting is always allowed.
		if (allowSortMax.intValue() == 0)
		{
			return true;
		}

		// If the primary group record count is higher than AllowCollectionSortMax, sorting is NOT allowed.
		if (recordCount > allowSortMax.intValue())
		{
			return false;
		}

		return true;
	}

	/**
	 * <p> Gets the total entry count for a collection. </p>
	 *
	 * @param collectionID The collectionID to get the record count for.
	 * @return The number of media items in the primary group. -1 = unknown.
	 */
	int getPrimaryGroupRecordCount(String collectionID, TrinityCollectionInfo tci, InsightSmartClient client)
	{
		// Holds the map lock across updatePrimaryGroupRecordCount, so a count fetch for one
		// collection blocks count lookups for every other collection.
		synchronized (primaryGroupRecordCountMap)
		{
			// If we don't have a count, check if we have the TCI and client to initialize it.
			Integer recordCount = (Integer) primaryGroupRecordCountMap.get(collectionID);
			if (recordCount == null)
			{
				if ((tci != null) && (client != null))
				{
					return (updatePrimaryGroupRecordCount(collectionID, tci, client));
				}
				return (-1);
			}

			return recordCount.intValue();
		}
	}

	/**
	 * <p> Updates the total entry count for a collection. </p>
	 *
	 * @param collectionID The collectionID to get the record count for.
	 * @return The number of media items in the primary group. -1 = unknown.
	 */
	int updatePrimaryGroupRecordCount(String collectionID, TrinityCollectionInfo tci, InsightSmartClient client)
	{
		// Get the collection default field standard.
		FieldStandard fieldStandard = getPreferredFieldStandard(collectionID);

		// Do a showall query to get the collection record count.
		if (fieldStandard != null)
		{
			// Completes the TCI from the server using the preferred standard when it is missing
			// configuration data.
			tci = tci.isInfoComplete() ? tci : client.getConfigurationInfo(tci, fieldStandard.getStandardName());
			if ((tci.getProfileID() == -1) && !addProfileToTCI(client, tci)) return (-1);
			GroupInformation gi = client.getGroupInfo(tci.getInitialGroupOpen(), tci);
			gi.setTci(tci);
			Vector mediaMetaDatas = null;
			String sortField = null;
			Vector listeners = new Vector();
			GatewayResultsProgressListener gatewayResultsProgressListener = new GatewayResultsProgressListener(gi);
			listeners.add(gatewayResultsProgressListener);
			debugOut("Updating collection record count via SHOW ALL");
			// Asks for a single thumbnail only; the total hit count is captured by the progress
			// listener, which is all this query is for.
			mediaMetaDatas = client.getThumbnails(0, 1, username,
					fieldStandard.thumbnailFieldMappings, fieldStandard.sortFieldMappings, new ArrayList(), true, 0, listeners);

			// If unsuccessful SHOW ALL query, return.
			if (mediaMetaDatas == null)
			{
				debugOut("Failed ShowAll query while getting collectionRecordCount.", 1);
				return (-1);
			}

			// Store the total count for future use.
			synchronized (primaryGroupRecordCountMap)
			{
				// The count is cached and not refreshed by this class; only a direct call to
				// updatePrimaryGroupRecordCount replaces it.
				primaryGroupRecordCountMap.put(collectionID, new Integer(gatewayResultsProgressListener.getTotalHitCount()));
			}
			return (gatewayResultsProgressListener.getTotalHitCount());
		}
		return (-1);
	}

	/**
	 * <p> Generates TrinityCollectionInfo data for different responses. </p>
	 *
	 */
	void appendCollectionIDBlock(TrinityCollectionInfo tci)
	{
		// Get values from tci.
		String value = tci.getCollectionName();
		appendAndCloseElement("collectionName", null, null, (value == null) ? "" : value);
		value = tci.getCollectionID();
		appendAndCloseElement("collectionID", null, null, (value == null) ? "" : value);
		value = tci.getInstitutionID();
		appendAndCloseElement("institutionID", null, null, (value == null) ? "" : value);
		value = tci.getVCID();
		appendAndCloseElement("vcID", null, null, (value == null) ? "" : value);
 	}

	/**
	 * <p> Generates a collection block for that was unable to be queried. </p>
	 */
	void appendBadQueryBlock(String collectionID, int messageCode, String message,
		TrinityCollectionInfo tci)
	{
		// Make the elements.
		appendElement("collectionResultSet", ATTLIST_COLLECTION_RESULT_SET,
			new String[] {collectionID, "0", "0", "0", "0", "0", "false", "false"}, null, false);
		if (tci != null) appendCollectionIDBlock(tci);
		appendAndCloseElement("status", ATTLIST_STATUS,
			new String[] {Integer.toString(messageCode)}, message);
		closeElements(1);
	}

	/**
	 * <p> Appends additional technical media information to a dataResponse. </p>
	 */
	void includeMediaData(long objectID, int pageNumber, TrinityCollectionInfo tci, InsightSmartClient client)
	{
		// Get the media data for the object ID.
		MediaMetaData mediaData = client.getFullMediaData(objectID, tci, pageNumber);
		if (mediaData == null) return;
		Vector mediaFields = mediaData.getMediaFields();
		if ((mediaFields == null) || (mediaFields.size() <= 0)) return;

		// Append necessary elements.
		appendElement("mediaInfo");
		Iterator iterator = mediaFields.iterator();
		String value;
		MediaField mediaField;
		// i counts only fields actually written, so positions stay 1, 2, 3 with empty values
		// skipped.
		for(int i = 0; iterator.hasNext();)
		{
			mediaField = (MediaField) iterator.next();
			value = mediaField.getValue();
			if ((value != null) && !value.equals(""))
			{
				appendElement("field", ATTLIST_FIELD, new String[] { mediaField.getName(),
					Integer.toString(++i) }, null, false);
				appendAndCloseElement("value", ATTLIST_VALUE, new String[] { "1" }, value);
				closeElements(1);
			}
		}
		closeElements(1);
	}

	/**
	 * <p> Appends additional metadata to dataResponse. </p>
	 *
	 */
	void includeFullData(long objectID, List fieldStandards, TrinityCollectionInfo tci,
			InsightSmartClient client)
	{
		boolean infoOpen = false;
		String fieldDisplayName;
		FieldStandard fieldStandard;
		int fieldGrpIndex;
		int fieldIndex;
		boolean groupOpen;
		for (Iterator itr1 = fieldStandards.iterator(); itr1.hasNext();)
		{
			fieldStandard = (FieldStandard) itr1.next();

			Vector fullInfo = client.getFullInformation(objectID, tci, fieldStandard.getStandardName());
			if (fullInfo != null)
			{
				if (!infoOpen)
				{
					// Open the fullData element.
					appendElement("fullData");
					infoOpen = true;
				}
				appendElement("objectInfo", ATTLIST_OBJECT_INFO, new String[]
				 {
					getStandardTypeString(fieldStandard.getType()),
					fieldStandard.getStandardName()
				 }, null, false);

				// Iterate through the fields in the field standard.
				groupOpen = false;
				fieldGrpIndex = 0;
				fieldIndex = 0;
				for (int i = 0; i < fullInfo.size(); ++i)
				{
					FieldValue fv = (FieldValue) fullInfo.get(i);
					fieldDisplayName = fv.getField().getFieldDisplayName();
					if ((fieldDisplayName != null) && !fieldDisplayName.equals(""))
					{
						// A group header opens a fieldGroup; a group name entry only closes the
						// open group and is then written as a normal field.
						if (fv.isFieldGroupHeader || fv.isFieldGroupName)
						{
							// If this is a group header, close the last group and open this one (if necessary).
							if (groupOpen)
							{
								closeElements(1);
								groupOpen = false;
							}

							// Open a new group element.
							if (fv.isFieldGroupHeader)
							{
								appendElement("fieldGroup", ATTLIST_FIELD_GROUP,
									new String[] { fieldDisplayName,
										Integer.toString(++fieldGrpIndex) }, null, false);
								groupOpen = true;
								fieldIndex = 0;
							}
						}

						// Don't print the header that signifies the start of the group.
						if (!fv.isFieldGroupHeader)
						{
							// Add the field and its values.
							appendElement("field", ATTLIST_FIELD, new String[]
									{
										fieldDisplayName, Integer.toString(
											groupOpen ? ++fieldIndex : ++fieldGrpIndex)
									},
								null, false);

							List values = fv.getValues();

							int si = 0;
							for (int j = 0; (values != null) && (j < values.size()); ++j)
							{
								appendAndCloseElement("value",
									ATTLIST_VALUE,	new String[] { Integer.toString( ++si ) },
									(String) values.get(j));
							}
							closeElements(1);
						}
					}
					flush();
				}
				// If this ended on a group, close it.
				if (groupOpen) closeElements(1);

				closeElements(1); // objectInfo
			}
		}
		if (infoOpen) closeElements(1); // = fullData
	}

	/**
	 *	Initializes the profile var in the TrinityCollectionInfo object.
	 *   1) Starts the session
	 *	 2) Returns profileID in TCI object
	 *	 3) Returns false if profile couldn't be obtained.
	 */
	boolean addProfileToTCI(InsightSmartClient client, TrinityCollectionInfo tci)
	{
		List sessions = client.startSessions();
		if ((sessions != null) && (sessions.size() > 0))
		{
			// Only the first session's profile ID is used.
			int n = ((TrinityCollectionInfo) sessions.get(0)).getProfileID();
			if(n != -1)
			{
	            tci.setProfileID(n);
				return(true);
			}
			else
			{
				debugOut("Failed to start session for collection " + tci.getCollectionName(), 1);
			}
		}

		// Ends the session on every failure path, including an empty session list.
		client.endSession();
		return(false);
	}

	private void collectionRequest()
	{
		CollectionRequestHandler.handleRequest(this);
	}

	private void fieldRequest(String collectionID, boolean needCollInfo)
	{
		FieldRequestHandler.handleRequest(collectionID, this, needCollInfo);
	}

	private void searchRequest()
	{
		SearchRequestHandler.handleRequest(this);
	}

	private void dataRequest()
	{
		DataRequestHandler.handleRequest(this);
	}
}
