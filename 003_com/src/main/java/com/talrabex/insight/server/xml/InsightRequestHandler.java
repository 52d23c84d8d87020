package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.CriterionValue;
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
 * Takes a request InputStream, an error handler (to load the request doctype),
 * and an output writer, and then processes the request.
 */
public class InsightRequestHandler
	implements GatewayConstants, ContentHandler, ErrorHandler
{
	/**
	 * Max number of client proxies to set up to talk to the Trinity servers.
	 * Each thread in a multi-threaded application (like a servlet server) will
	 * share a client proxy.  The default is 10.
	 */
	protected static int maxClientProxies = 10;

	/**
	 * Map field standards to collection IDs
	 */
	protected static final Map fieldStandardsMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Map thumbnail field standards to collection IDs
	 */
	protected static final Map thumbnailStandardsMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Map sort field standards to collection IDs
	 */
	protected static final Map sortStandardsMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Hash mapping collection IDs to their primary group's record count.
	 */
	final static Map primaryGroupRecordCountMap = new HashMap();

	/**
	 * Hash mapping collection IDs to their server's max allowed collection sort
	 * count.
	 */
	final static Map allowCollectionSortMaxMap = Collections.synchronizedMap(new HashMap());


	static{ debugOut("Default maxClientProxies: "+maxClientProxies, 1); }


	// Debugging code

	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}

	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("InsightRequestHandler: " + msg, level);
	}

	protected XMLReader reader = null;
	protected InputSource request = null;
	protected PrintWriter response = null;
	protected String username = null;			// from the user context
	protected String responseSystemID = null;	// a filename or URL
	protected String userServerAddress = null;

	protected StringBuffer responseBuffer = null;
	protected int indentLevel = 0;
	protected List openElementStack = new ArrayList();
	protected Map collectionMap = new HashMap();
	protected Locator locator = null;			// location of parser

	// Parsing and processing states

	protected boolean parsingRequest = false;
	protected boolean haveDataCriterion = false;
	protected boolean haveKeywordCriterion = false;
	protected boolean listAllCollectionFields = true;

	protected int responseStatus = 7;	// see GatewayConstants for results

	// Saved request elements

	protected Attributes fieldCollectionAttributes = null;
	protected SearchRequestAttributes searchRequestAttributes = null;
	protected DataRequestAttributes dataRequestAttributes = null;
	protected ListCollectionAttributes listCollectionAttributes = null;
	protected FieldRequestAttributes fieldRequestAttributes = null;
	protected List searchCollectionAttributes = new ArrayList();
	protected List returnResultInAttributes = new ArrayList();
	protected List searchSortFields = new ArrayList();
	protected List criteriaList = new ArrayList();
	protected List objectAttributes = new ArrayList();

	protected boolean useXSD = false;
	protected String nameSpace = "";


	/*========================================================================
	 * Nested parsing helper classes
	 *========================================================================*/

	/**
	 * listCollections attributes
	 */
	class ListCollectionAttributes
		implements GatewayConstants
	{
		boolean includePC;

		private ListCollectionAttributes()
		{
			includePC = true;
		}

		private ListCollectionAttributes(Attributes attributes)
		{
			this.includePC = true;

			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equals("includePersonalCollections")) {
					// Boolean parsing is case-insensitive "true". Any other value, including an
					// empty one, turns personal collections off.
					includePC = (new Boolean(attValue)).booleanValue();
				}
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
	}

	/**
	 * dataRequest attributes
	 */
	class DataRequestAttributes
		implements GatewayConstants
	{
		String collectionID = null;
		int maxImageSize = -1;

		private DataRequestAttributes() { }

		private DataRequestAttributes(Attributes attributes)
		{
			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equals("cid")) {
					collectionID = attValue;
				} else if (attName.equals("maxImageSize")) {
					// A malformed maxImageSize is ignored and leaves -1, unlike searchRequest,
					// which rejects it.
					try {
						maxImageSize = Integer.parseInt(attValue);
					} catch (NumberFormatException exc) { }
				}
			}
		}
	}

	/**
	 * searchRequest attributes
	 */
	class SearchRequestAttributes
		implements GatewayConstants
	{
		String mappingType = "native";
		String mappingName = null;
		int recordCount = 0;
		int firstRecordIndex = 0;
		int maxImageSize = -1;

		boolean includeGWLaunchURL = true;
		boolean includeThumbLabels = true;
		boolean includeFullDataRecord = true;
		boolean includeThumbnailUrl = true;
		boolean includeIWLaunchURL = true;
		boolean includeFullDetail = true;

		private SearchRequestAttributes() { }

		/**
		 * @throws SAXParseException for illegal attribute values
		 */
		private SearchRequestAttributes(Attributes attributes)
			throws SAXParseException
		{
			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				try {
					if (attName.equals("mappingType")) {
						mappingType = attValue;
					} else if (attName.equals("mappingName")) {
						mappingName = attValue;
					} else if (attName.equals("recordCount")) {
						recordCount = Integer.parseInt(attValue);
						// Caps the requested record count at 500000. Negative counts pass through
						// unchanged.
						if (recordCount > 500000) {
							recordCount = 500000;
						}
					} else if (attName.equals("firstRecordIndex")) {
						// The request's index is 1-based; stored 0-based and clamped at 0. For
						// example, firstRecordIndex="1" becomes 0, and "0" or "-5" also become 0.
						firstRecordIndex = Integer.parseInt(attValue) - 1;
						if (firstRecordIndex < 0) {
							firstRecordIndex = 0;
						}
					} else if (attName.equals("maxImageSize")) {
						maxImageSize = Integer.parseInt(attValue);
					} else if (attName.equals("includeGroupWorkspaceLaunchURL")) {
						// Only the exact lowercase string "true" enables these options; "TRUE" or
						// "1" disables them.
						includeGWLaunchURL = attValue.equals("true");
					} else if (attName.equals("includeThumbnailLabels")) {
						includeThumbLabels = attValue.equals("true");
					} else if (attName.equals("includeFullDataRecord")) {
						includeFullDataRecord = attValue.equals("true");
					} else if (attName.equals("includeThumbnailUrl")) {
						includeThumbnailUrl = attValue.equals("true");
					} else if (attName.equals("includeImageWorkspaceLaunchURL")) {
						includeIWLaunchURL = attValue.equals("true");
					} else if (attName.equals("includeFullDetail")) {
						includeFullDetail = attValue.equals("true");
					}

				} catch (NumberFormatException exc) {
					throw new SAXParseException(
						"searchRequest attribute number format error", locator);
				}
			}
		}
	}

	class ReturnResultInAttributes
		implements GatewayConstants
	{
		String mappingType = "native";
		String mappingName = null;

		private List thumbnailFields = new ArrayList();

		private ReturnResultInAttributes() { }

		private ReturnResultInAttributes(Attributes attributes)
		{
			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equals("mappingType")) {
					mappingType = attValue;
				} else if (attName.equals("mappingName")) {
					mappingName = attValue;
				}
			}
		}

		void addThumbnailField(String fieldName)
			throws SAXException
		{
			// The fifth field is rejected. fatalError() always throws, so the list never grows
			// past four.
			if (thumbnailFields.size() == 4) {
				fatalError(new SAXParseException(
					"Maximum four thumbnail fields", locator));
			}

			thumbnailFields.add(fieldName);
		}

		boolean hasThumbnailFields() { return thumbnailFields.size() > 0; }

		List getThumbnailFields() { return thumbnailFields; }
	}

	class ObjectAttributes
		implements GatewayConstants
	{
		long objectID = -1;
		long imageID = -1;

		private ObjectAttributes() { }

		private ObjectAttributes(Attributes attributes)
			throws SAXParseException
		{
			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				try {
					if (attName.equals("objectID")) {
						objectID = Long.parseLong(attValue);
					} else if (attName.equals("imageID")) {
						imageID = Long.parseLong(attValue);
					}
				} catch (NumberFormatException exc) {
					throw new SAXParseException(
						"Attribute must be numeric: " + attValue, locator);
				}
			}
		}
	}

	class Criterion
		implements GatewayConstants
	{
		String condition = "CONTAINS";
		String type = "text";
		String fieldname = null;
		String fieldtype = "keyword";
		int relationship = 2;
		int booleanOperator = 0;
		CriterionValue criterionValue = new StringCriterionValue("");
		private StringBuffer valueText = new StringBuffer();

		private Criterion() { }

		private Criterion(Attributes attributes)
			throws SAXParseException
		{
			for (int i=0; i < attributes.getLength(); i++) {
				String attName = attributes.getLocalName(i);
				String attValue = attributes.getValue(i);

				if (attName.equals("condition")) {
					condition = attValue;
				} else if (attName.equals("type")) {
					type = attValue;
				} else if (attName.equals("fieldname")) {
					fieldname = attValue;
				} else if (attName.equals("fieldtype")) {
					fieldtype = attValue;
				} else if (attName.equals("booleanOperator")) {
					// Any value other than "AND" leaves the default operator 0.
					if (attValue.equals("AND")) {
						booleanOperator = 1;
					}
				}
			}

			// Setup relationship

			if (condition.equals("BEGINS_WITH")) {
				relationship = 3;
			} else if (condition.equals("ENDS_WITH")) {
				relationship = 4;
			} else if (condition.equals("DOES_NOT_CONTAIN")) {
				relationship = 9;
			} else if (condition.equals("LESS_THAN")) {
				relationship = 6;
			} else if (condition.equals("GREATER_THAN")) {
				relationship = 5;
			} else if (condition.equals("EQUALS")) {
				relationship = 1;
			}

			// Validate entries

			if (fieldtype.equals("keyword")) {
				// Relationship 1 is set only by EQUALS. The default CONTAINS condition leaves
				// relationship 2, so a keyword criterion must state condition="EQUALS" explicitly.
				if (relationship != 1) {
					throw new SAXParseException(
						"Keywords only support condition 'EQUALS'.", locator);
				} else if (! type.equals("text")) {
					throw new SAXParseException(
						"Keywords must be of type 'text'.", locator);
				}
			} if (fieldtype.equals("data")) {
				if (type.equals("numeric")) {
					if ((relationship != 6) &&
						(relationship != 5) &&
						(relationship != 1))
					{
						throw new SAXParseException(
							"Numeric data field can't use condition '"
								+condition+"'.", locator);
					}
				} else if (type.equals("text")) {
					if ((relationship != 3) &&
						(relationship != 4) &&
						(relationship != 9) &&
						(relationship != 2) &&
						(relationship != 1))
					{

						throw new SAXParseException(
							"Text data field can't use condition '"
								+condition+"'.", locator);
					}
				}
			}
		}

		private void setValue(String value)
		{
			valueText.append(value);
			criterionValue = new StringCriterionValue(valueText.toString());
		}
	}


	/*========================================================================
	 * Constructors
	 *========================================================================*/

	private InsightRequestHandler()
	{
	}

	public InsightRequestHandler(List collections, String parserClassName,
		String responseSystemID, String username, String userServerAddress)
			throws SAXException
	{ this(collections, parserClassName, responseSystemID, username,
		userServerAddress, false); }

	public InsightRequestHandler(List collections, String parserClassName,
		String responseSystemID, String username, String userServerAddress,
		boolean useXSD)
			throws	SAXException
	{
		reader = XMLReaderFactory.createXMLReader(parserClassName);

		// Validation is on in both modes, and error() escalates every validation error into a
		// fatal one. A request that does not match its DTD or schema is therefore refused before
		// its content is acted on.
		if (useXSD)
		{
			reader.setFeature( "http://apache.org/xml/features/validation/schema", true);
			reader.setFeature( "http://xml.org/sax/features/validation", true);
		}
		else
		{
			reader.setFeature( "http://xml.org/sax/features/validation", true);
		}

		// requests don't need external general or parameter entities
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		reader.setContentHandler(this);
		reader.setErrorHandler(this);


		debugOut("Instantiated handler.  " + collections.size() + " collections.");

		for (Iterator it = collections.iterator(); it.hasNext();) {
			TrinityCollectionInfo tci = (TrinityCollectionInfo)it.next();
			String cid = getUniqueCollectionKey(tci);

			// ignore multi-collection virtual collections
			if (tci instanceof VirtualCollectionInfo &&
				VirtualCollectionInfo.flattenSingleInfo(tci).size() > 1)
			{
				debugOut("\tIgnoring multi-collection virtual collection cid = "
					+ cid, 1);
			} else {
				collectionMap.put(cid, tci);
				debugOut("\tcid = " + cid);
			}
		}

		this.username = username;
		this.responseSystemID = responseSystemID;
		this.userServerAddress = userServerAddress;
		this.useXSD = useXSD;
	}

	/**
	 * Builds the collection map key from the collection, institution and VC IDs.
	 */
	public String getUniqueCollectionKey(TrinityCollectionInfo tci)
	{
		// Example: collection "7", institution "A" and VC "0" give the key "7::A::0". The same key
		// is used by the static caches, so it must stay stable across handler instances.
		String cid = tci.getCollectionID()
						+ "::" + tci.getInstitutionID()
						+ "::" + tci.getVCID();
		return cid;
	}


	/**
	 * Queries the server for the collection's record count and caches it.
	 */
	public int getRecordCount(String cid, TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		return updatePrimaryGroupRecordCount(cid, tci, isc);
	}

	/**
	 * Sets the maximum number of client proxies to set up to talk to Trinity
	 * servers. Each thread in a multi-threaded application (like a Servlet
	 * server) will share a client proxy.
	 */
	public static void setMaxClientProxies(int maxClientProxies)
	{
		debugOut("Setting maximum number of client proxies to: " +
			maxClientProxies, 1);
		InsightRequestHandler.maxClientProxies = maxClientProxies;
	}

	/**
	 * The processRequest() wrapper for Strings.
	 */
	public String processRequest(String stringRequest)
		throws IOException,	SAXException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
		// The request is read as characters, so no byte charset is involved, while the output is
		// UTF-8.
		InputSource source = new InputSource(new StringReader(stringRequest));
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(baos,"UTF-8"));

		processRequest(source, null, writer);

		writer.flush();
		// Decoded after the flush, so everything the PrintWriter buffered is included.
		String baosResponse = baos.toString("UTF-8");
		writer.close();

		response = null;
		responseBuffer = null;

		return baosResponse.toString();
	}

	/**
	 * Calls processRequest() and then returns the responseBuffer.
	 */
  	public StringBuffer processRequest(InputSource request,
		String stringRequest)
		throws	IOException,
				SAXException
	{
		// With a null writer, flush() never drains responseBuffer, so the whole response
		// accumulates there and is handed back.
		processRequest(request, stringRequest, null);
		StringBuffer rc = responseBuffer;
		responseBuffer = null;

		return rc;
	}


	/**
	 * Takes a request InputStream, and an output writer, and then processes the
	 * request.  If the string request is provided, it will be copied in to the
	 * response (provides access to request attributes while processing the
	 * request).
	 *
	 * @param request the request as a stream
	 * @param stringRequest if non-null, a copy of the request in string form
	 * @param response the writer (or if null, no write occurs,
	 * 		just idle mangling with the request)
	 */
  	public void processRequest(InputSource request, String stringRequest,
		PrintWriter response)
		throws	IOException,
				SAXException
	{
		long time = System.currentTimeMillis();
		debugOut("processing request");

		this.request = request;
		this.response = response;
		boolean exceptionOccurred = false;
		responseBuffer = new StringBuffer();

		// In DTD mode appendHeader() writes only the prolog, so the root element is opened here.
		// In XSD mode appendXSDHeader() has already opened it with its namespace attributes, so
		// opening it again would nest two roots.
		if (appendHeader()) { appendElement("insightResponse"); }

		// If a copy of the request string is given, include the request in
		// the output for platform information and such.

		if (stringRequest != null) {
			// Copies everything from the request's root start tag onward into the response,
			// skipping the prolog and doctype, which would be illegal inside the response element.
			// With a nameSpace of "", the search looks for "<:insightRequest", which is unlikely
			// to be found.
			int index = stringRequest.indexOf("<"
				+ ((nameSpace != null)?nameSpace+":":"")
				+ "insightRequest");

			if (index >= 0) { responseBuffer.append(stringRequest.substring(index)); }
		}

		// The header and the echoed request are pushed out before parsing, so a streaming client
		// receives them even if parsing later fails.
		flush();

		try {
			reader.parse(request);

		} catch (SAXParseException exc) {
			// On a parse error, elements opened by a partly handled request are closed down to the
			// root, so the status element becomes a direct child of insightResponse.
			closeElements("insightResponse", false);

			appendAndCloseElement(
				"status",
				ATTLIST_STATUS,
				new String[] {	Integer.toString(1)	},
				RESULT_MESSAGE[1] + exc.getMessage());

			exceptionOccurred = true;

		} catch (Exception exc) {
			exc.printStackTrace();
			debugOut("Exception in InsightRequestHandler:", 1);
			Debug.debugOut(exc, 1);

			closeElements("insightResponse", false);

			appendAndCloseElement(
				"status",
				ATTLIST_STATUS,
				new String[] {	Integer.toString(2)	},
				RESULT_MESSAGE[2] + exc.toString());

			exceptionOccurred = true;

		} finally {
			// The final status is written only when no error status was already appended by a
			// catch block. Otherwise the response would carry two root-level statuses.
			if (! exceptionOccurred) {
				closeElements("insightResponse", false);
				appendAndCloseElement(
					"status",
					ATTLIST_STATUS,
					new String[] {	Integer.toString(responseStatus)	},
					RESULT_MESSAGE[responseStatus]);
			}

			// Closes the root and anything still left open, so the output is well formed on every
			// path.
			closeElements(-1);
			flush();

			// clean up after parser

			locator = null;
			this.request = null;
			this.response = null;
			this.indentLevel = 0;
			this.openElementStack = new ArrayList();
			this.parsingRequest = false;
			this.haveDataCriterion = false;
			this.haveKeywordCriterion = false;
			this.listAllCollectionFields = true;

			this.fieldCollectionAttributes = null;
			this.searchRequestAttributes = null;
			this.dataRequestAttributes = null;
			this.fieldRequestAttributes = null;
			this.listCollectionAttributes =  null;
			this.searchCollectionAttributes = new ArrayList();
			this.returnResultInAttributes = new ArrayList();
			this.criteriaList = new ArrayList();
			this.searchSortFields = new ArrayList();
			this.objectAttributes = new ArrayList();

			// Status 7 is the "nothing reported yet" starting point that setResponseStatus() moves
			// away from.
			this.responseStatus = 7;
			debugOut("Time in processRequest: " + ((System.currentTimeMillis() - time)/1000.0) + "seconds.");
		}
	}


	/**
	 * This is used when a request has been sent that doesn't parse as an XML
	 * file. It creates an appropriate error response.
	 */
	public void processErrorRequest(InputSource request, String stringRequest,
		PrintWriter response, String error)
		throws	IOException,
				SAXException
	{
		long time = System.currentTimeMillis();
		debugOut("processing request");

		this.request = request;
		this.response = response;
		boolean exceptionOccurred = false;
		responseBuffer = new StringBuffer();

		if (appendHeader()) { appendElement("insightResponse"); }

		// If a copy of the request string is given, include the request in
		// the output for platform information and such.

		if (stringRequest != null) {
			// Unlike processRequest(), this search ignores nameSpace and matches only the
			// unprefixed root tag.
			int index = stringRequest.indexOf("<insightRequest");

			if (index >= 0) { responseBuffer.append(stringRequest.substring(index)); }
		}

		flush();

		closeElements("insightResponse", false);

		appendAndCloseElement(
			"status",
			ATTLIST_STATUS,
			new String[] {	Integer.toString(2)	},
			RESULT_MESSAGE[2] + error);

		exceptionOccurred = true;

		closeElements(-1);
		flush();

		debugOut("Time in processRequest: " + ((System.currentTimeMillis() - time)/1000.0) + "seconds.");
	}



	/**
	 * Set the replacement string for characters that are invalid in XML.
	 */
	public void setInvalidXMLReplacement(String replace)
	{ InsightUtilities.setInvalidXMLReplacement(replace); }

	/**
	 * @return the XML replacement string
	 */
	public String getInvalidXMLReplacement()
	{ return InsightUtilities.getInvalidXMLReplacement(); }


	/*========================================================================
	 * ContentHandler things
	 *========================================================================*/

	public void characters(char[] ch, int start, int length)
		throws SAXException
	{
		String data = new String(ch, start, length);

		// Character data is assigned only to the most recently started criterion. setValue()
		// appends to the value, so text the parser splits into several chunks is kept whole.
		// Text outside any criterion is ignored once a criterion exists.
		if (criteriaList.size() > 0) {
			Criterion criterion = (Criterion)criteriaList.get(
				criteriaList.size() - 1);

			criterion.setValue(data);
		}
	}

	public void endDocument() throws SAXException { }

	public void endElement(String namespaceURI, String localName, String qName)
		throws SAXException
	{
		debugOut("Ending element: (" + namespaceURI + ", " + localName + ", " + qName + ")", 3);

		// The status for these requests is written at the element's end, after the handler has run
		// and moved responseStatus. The matching response element opened in startElement() is left
		// open here and closed later by closeElements().
		if (localName.equals("collectionRequest") ||
			localName.equals("fieldRequest") ||
			localName.equals("searchRequest") ||
			localName.equals("dataRequest")){
			if (localName.equals("searchRequest")) {
				searchRequest();
			} else if (localName.equals("dataRequest")) {
				dataRequest();
			} else if (listAllCollectionFields &&
				localName.equals("fieldRequest"))
			{
				for(Iterator it = collectionMap.keySet().iterator(); it.hasNext();) {
					fieldRequest((String)it.next(), fieldRequestAttributes.includePC);
				}
			}

			appendAndCloseElement(
				"status",
				ATTLIST_STATUS,
				new String[] {	Integer.toString(responseStatus)	},
				RESULT_MESSAGE[responseStatus]);

		} else if (localName.equals("listCollections")) {
			collectionRequest();
		} else if (localName.equals("fieldCollection")) {
			// Takes the first attribute as the collection key without checking its name. It relies
			// on the doctype validation to make the cid attribute the only or first one.
			fieldRequest(fieldCollectionAttributes.getValue(0), true);
			// This flag is never reset between fieldRequests within one document, only in
			// processRequest()'s cleanup.
			listAllCollectionFields = false;
		}
	}

	public void endPrefixMapping(String prefix)
		throws SAXException
	{
	}

	public void ignorableWhitespace(char[] cha, int start, int length)
		throws SAXException
	{
	}

	public void processingInstruction(String target, String data)
		throws SAXException
	{
	}

	public void setDocumentLocator(Locator locator)
	{
		this.locator = locator;
	}

	public void skippedEntity(String name)
		throws SAXException
	{
	}

	public void startDocument()
		throws SAXException
	{
		debugOut("Starting document.", 3);
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
		throws SAXException
	{
		try {
			debugOut("Starting element: (" + namespaceURI + ", " + localName + ", " + qName + ")", 3);

			if (localName.equals("insightRequest")) {
				// nothing special
			} else if (localName.equals("listCollections")) {
				listCollectionAttributes = new ListCollectionAttributes(attributes);
			} else if (localName.equals("collectionRequest")) {
				appendElement("collectionResponse");
				parsingRequest = true;

			} else if (localName.equals("fieldRequest")) {
				fieldRequestAttributes =
					new FieldRequestAttributes(attributes);
				appendElement("fieldResponse");
				parsingRequest = true;

			} else if (localName.equals("dataRequest")) {
				dataRequestAttributes = new DataRequestAttributes(attributes);
				appendElement("dataResponse");
				parsingRequest = true;

			} else if (localName.equals("searchRequest")) {
				appendElement("searchResponse");
				parsingRequest = true;
				// The response element is opened and parsingRequest is set before the attributes
				// are parsed. That way, a number-format SAXParseException from the constructor
				// reaches fatalError() with a request in progress and gets a status inside
				// searchResponse.
				searchRequestAttributes = new SearchRequestAttributes(attributes);

			} else if (localName.equals("fieldCollection")) {
				fieldCollectionAttributes = attributes;

			} else if (localName.equals("searchCollection")) {
				searchCollectionAttributes.add(attributes.getValue(0));

			} else if (localName.equals("sortField")) {
				// The fifth sortField is rejected. fatalError() always throws, so the add below is
				// never reached once four fields are held.
				if (searchSortFields.size() == 4) {
					fatalError(new SAXParseException(
						"Maximum four sort fields", locator));
				}

				searchSortFields.add(attributes.getValue(0));
			} else if (localName.equals("returnResultIn")) {
				returnResultInAttributes.add(new ReturnResultInAttributes(attributes));
			} else if (localName.equals("thumbnailField")) {
				// A thumbnailField before any returnResultIn is silently ignored. Otherwise it
				// attaches to the most recent returnResultIn.
				if (returnResultInAttributes.size() > 0) {
					ReturnResultInAttributes currentRRI =
						(ReturnResultInAttributes)returnResultInAttributes.get(
							returnResultInAttributes.size() - 1);

					currentRRI.addThumbnailField(attributes.getValue(0));
				}
			} else if (localName.equals("objectCriteria")) {
				objectAttributes.add(new ObjectAttributes(attributes));
			} else if (localName.equals("criteria")) {
				Criterion criterion = new Criterion(attributes);

				// Criteria cannot be mixed: the first keyword or data criterion fixes the kind for
				// the whole document. A keyword criterion after the first must carry
				// booleanOperator AND (value 1).
				if (criterion.fieldtype.equals("keyword")) {
					if (haveDataCriterion) {
						fatalError(new SAXParseException(
							"Can't mix keyword and data criteria", locator));
					}
					if ((criterion.booleanOperator == 0)
						&& (criteriaList.size() > 0))
					{
						fatalError(new SAXParseException(
							"Keyword searches only support AND.", locator));
					}

					haveKeywordCriterion = true;
				} else if (criterion.fieldtype.equals("data")) {
					if (haveKeywordCriterion) {
						fatalError(new SAXParseException(
							"Can't mix keyword and data criteria", locator));
					}

					haveDataCriterion = true;
				}

				criteriaList.add(criterion);
			} else {
				// Any element not listed above, including misspelled ones, ends the parse with a
				// fatal error.
				fatalError(new SAXParseException(
					"Doctype must be insightRequest", locator));
			}

			flush();
		} catch (SAXParseException exc) {
			fatalError(exc);
		}
	}

	public void startPrefixMapping(String prefix, String uri)
		throws SAXException
	{
	}

	/*========================================================================
	 * ErrorHandler things
	 *========================================================================*/

	public void error(SAXParseException exception)
		throws SAXException
	{
		fatalError(exception);
	}

	public void fatalError(SAXParseException exception)
		throws SAXException
	{
		// A status is written only once per request. parsingRequest is cleared first, so the
		// second pass, when startElement()'s catch calls fatalError() again with the same
		// exception, just flushes and rethrows.
		if (parsingRequest) {
			parsingRequest = false;

			appendAndCloseElement(
				"status",
				ATTLIST_STATUS,
				new String[] {	Integer.toString(1)	},
				RESULT_MESSAGE[1] + exception.getMessage());
		}

		flush();
		// Always rethrows. Validation errors and warnings passed to error() therefore abort the
		// parse just like fatal errors, and the SAXParseException reaches processRequest()'s first
		// catch.
		throw exception;
	}

	public void warning(SAXParseException exception)
		throws SAXException
	{
		debugOut("Warning:  " + exception);
	}

	/*========================================================================
	 * Re-implemented classes and methods for indenting XML output
	 *========================================================================*/

	/**
	 * Indent and append the element with the given attributes and PCDATA.
	 * If close is true, the element ends on the same line (written as an
	 * empty element if pcData is null); otherwise the element is left open
	 * on the element stack.
	 *
	 * @param element element tag
	 * @param attNames null or list of attribute names
	 * @param attValues the attribute values per attNames
	 * @param pcData null or PCDATA
	 * @param close close the element this line?
	 */
	void appendElement(String element, String[] attNames, String[] attValues,
		String pcData, boolean close)
	{
		debugOut("Append element:  " + element, 3);

		// The indent level is raised for every element, even one closed on the same line. The two
		// closing branches below lower it again, so only open elements keep the deeper level.
		indent(indentLevel++);
		responseBuffer.append('<').append(element);

		if (attNames != null)
		{
			responseBuffer.append(' ');

			for (int i=0; i < attNames.length; i++) {
				responseBuffer
					.append(attNames[i])
					.append("=\"")
					.append(InsightUtilities.attValueEncode(attValues[i]))
					.append("\"")
					.append(" ");
			}
		}

		if ((pcData == null) && close) {
			responseBuffer.append("/>\n");
			indentLevel--;
			return;
		}

		responseBuffer.append('>');

		if (pcData != null) {
			responseBuffer.append(InsightUtilities.pcDataEncode(pcData));
		}

		if (! close) {
			responseBuffer.append('\n');
			// The stack is newest-first (index 0), which is the order closeElements() pops from.
			openElementStack.add(0, element);
		} else {
			indentLevel--;
			responseBuffer.append(end(element));
		}
	}

	/** The same as appendElement(element, null, null, null, false) */
	void appendElement(String element) {
		appendElement(element, null, null, null, false); }

	/** The same as appendElement(element, null, null, null, close) */
	void appendElement(String element, boolean close) {
		appendElement(element, null, null, null, close); }

	/** The same as appendElement(element, null, null, null, true) */
	void appendAndCloseElement(String element) {
		appendElement(element, true); }

	/** The same as appendElement(element, attNames, attValues, pcData, true) */
	void appendAndCloseElement(String element, String[] attNames,
		String[] attValues, String pcData) {
		appendElement(element, attNames, attValues, pcData, true); }


	/**
	 * Append an XML header with the DTD doctype (and return true), or, if
	 * 'useXSD' is set, an XSD header with the opened root element (and
	 * return false).
	 */
	private boolean appendHeader()
	{
		if (useXSD)
		{
			appendXSDHeader();
			return false;
		}
		else
		{
			//append the header
			responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
			responseBuffer.append("<!DOCTYPE insightResponse"
				+ " SYSTEM \"" + responseSystemID + "\">\n\n");
			return true;
		}
	}

	/**
		Append header for XSD validation.
		Uses StartElement technique.
	 */
	private void appendXSDHeader()
	{
		//append the header
		responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");

		appendElement("insightResponse",
						new String[] {"xmlns", "xmlns:xsi", "xsi:schemaLocation"},
						new String[] {"http://schemas.example/support/xsd/oai/1.0/",
							"http://www.w3.org/2001/XMLSchema-instance",
							"http://schemas.example/support/xsd/oai/1.0/ http://schemas.example/support/xsd/oai/1.0/insight_xmlgateway.xsd"},
						null, false);
	}


	/**
	 * Close elements from the element stack until one named elementName is
	 * reached; this element is then closed if includeElement is true.
	 */
	void closeElements(String elementName, boolean includeElement)
	{
		if ((openElementStack != null) && (openElementStack.size() > 0)) {
			while (openElementStack.size() > 0) {
				String stackElement = (String)openElementStack.get(0);

				if (stackElement.equals(elementName)) {
					if (includeElement) {
						// Elements above the named one are popped one by one. If the name is never
						// found, the whole stack is closed.
						closeElements(1);
					}
					return;
				}

				closeElements(1);
			}
		}
	}


	/**
	 * Close the last n elements appended.  If nElements is -1 or greater
	 * than the content of the openElementStack, closes all elements.
	 */
	void closeElements(int nElements)
	{
		int stackSize = openElementStack.size();
		// Any count larger than the stack, or -1, closes everything, so over-closing never throws.
		if ((nElements == -1) || (nElements > stackSize)) {
			nElements = stackSize;
		}

		for (int i=0; i < nElements; i++) {
			// Decrements before indenting, so the end tag lines up with its start tag.
			indent(--indentLevel);
			String element = (String)openElementStack.remove(0);
			responseBuffer.append(end(element));
		}
	}

	/**
	 * Flush the output writer: package output to response.
	 */
	void flush()
	{
		if (response != null) {
			response.print(responseBuffer.toString());
			response.flush();
			// The buffer is replaced only when a writer exists; without one, output keeps
			// accumulating for the buffer-returning processRequest().
			responseBuffer = new StringBuffer();
		}
	}

	/**
	 * Indent with 2 spaces per level.
	 */
	private void indent(int level)
	{
		for (int i=0; i < level; i++) {
			responseBuffer.append("  ");
		}
	}

	/**
	 * Return StringBuffer of form lt;/element>\n.
	 */
	private StringBuffer end(String element)
	{
		return new StringBuffer("</").append(element).append(">\n");
	}


	/**
	 * If response is false, set responseStatus to an error level; otherwise
	 * "improve" status.
	 *
	 */
	void setResponseStatus(boolean success)
	{
		// Status moves as follows. 7 (nothing yet) goes to 6 on the first failure or to 0 on the
		// first success. A mix of results in either order ends at 5. Once at 5, further results
		// leave it there.
		if (! success) {
			if (responseStatus == 7) {
				responseStatus = CODE_COMPLETE_FAILURE;
			} else if (responseStatus == 0) {
				responseStatus = CODE_PARTIAL_FAILURE;
			}
		} else {
			if (responseStatus == 7) {
				responseStatus = CODE_SUCCESS;
			} else if (responseStatus == 6) {
				responseStatus = CODE_PARTIAL_FAILURE;
			}
		}
	}


	/*========================================================================
	 * Convenience methods
	 *========================================================================*/

	String getStandardTypeString(int type)
	{
		if (type == 1) {
			return "native";
		} else if ((type == 2) ||
			(type == 3))
		{
			return "standard";
		}

		return null;
	}

	String getMappingTypeString(int type)
	{
		if (type == 2) {
			return "numeric";
		} else if ((type == 1) ||
			(type == 3))
		{
			return "text";
		}

		return null;
	}

	String getObjectTypeString(InsightSmartClientResults result)
	{
		if (result.hasMpdSeries) {
			// A document with both series is reported as multi-page.
			return "multi-page-document";	// this takes precedence over MVI
		} else if (result.hasMviSeries) {
			return "multi-view-document";
		} else {
			return "media";
		}
	}

	/**
	 * Return a media type string.
	 */
	String getMediaTypeString(int type)
	{
		if (type == 2) {
			return "audio";
		} else if (type == 1) {
			return "image";
		} else if (type == 4) {
			return "qtvr";
		} else if (type == 3) {
			return "video";
		} else if (type == 5) {
			return "misc";
		}

		return "unknown";
	}


	/**
	 * Look up the native field standard or a standard named name associated
	 * with the given collection ID (or prefconfig ID).
	 *
	 * @param collectionID the prefconfig ID
	 * @param type if "native", returns native or null
	 * @param name name of the standard to return if type isn't native
	 * @return native or named standard, or null if no such standard is found
	 */
	FieldStandard getFieldStandard(String collectionID, String type,
		String name)
	{
		List standards = getFieldStandards(collectionID);

		if (standards != null) {
			for (Iterator it = standards.iterator(); it.hasNext();) {
				FieldStandard fs = (FieldStandard)it.next();

				// With type "native" the name argument is ignored and the first standard of type 1
				// is returned.
				if (type.equals("native")) {
					String standardType =
						getStandardTypeString(fs.getType());

					if ((standardType != null) &&
						standardType.equals("native"))
					{
						return fs;
					}
				} else if (fs.getStandardName().equals(name)) {
					return fs;
				}
			}
		}

		return null;
	}

	/**
	 * Find the first field standard that the UI would provide.  This obeys the
	 * lead native field standard's primacy of UI precedence.
	 *
	 * @return a field standard, or null if none is available
	 */
	FieldStandard getPreferredFieldStandard(String collectionID)
	{
		List standards = getFieldStandards(collectionID);

		if ((standards != null) && (standards.size() > 0)) {
			// The first standard is the UI's top preference, because getFieldStandards() keeps the
			// server's preference order.
			return (FieldStandard)standards.get(0);
		} else {
			return null;
		}
	}


	/**
	 * Get all the field standards put out by the UI.  If they aren't cached
	 * yet, they are fetched from the collection's server and cached along
	 * with their thumbnail and sort fields.
	 */
	List getFieldStandards(String collectionID)
	{
		// Locks on the interned collection ID, so concurrent requests for the same collection
		// fetch and cache its standards once, while different collections proceed in parallel. The
		// lock is shared with any other code in the JVM that synchronizes on the same interned
		// string.
		synchronized (collectionID.intern()) {
			List fieldStandards = (List)fieldStandardsMap.get(collectionID);

			if (fieldStandards != null) { return fieldStandards; }

			debugOut("Getting field standards for " + collectionID);

			TrinityCollectionInfo tci =
				(TrinityCollectionInfo)collectionMap.get(collectionID);

			// Collections unknown to this handler, such as the multi-collection virtual
			// collections skipped in the constructor, yield null and are not cached, so a later
			// call retries.
			if (tci == null) { return null; }

			InsightSmartClient isc = new InsightSmartClient(tci);

			// A failed connection returns null without caching anything, so the next request tries
			// the server again.
			if (! isc.areConnectionsGood()) { return null; }

			InsightSmartClient.enableProxyServerMode(maxClientProxies);

			Map serverProps = isc.getServerProps();
			Integer maxAllowed =
				(Integer)serverProps.get("AllowCollectionSortMax");

			if (maxAllowed != null) {
				allowCollectionSortMaxMap.put(collectionID, maxAllowed);
			}

			fieldStandards = new ArrayList();
			Map standardsThumbnailFields = new HashMap();
			Map standardsSortFields = new HashMap();

			for (Iterator it=isc.getStandardPreferences(tci).iterator();
				it.hasNext();)
			{
				String standardName = (String)it.next();
				FieldStandard fs = isc.getFieldStandard(standardName);

				if ( fs == null ) {
					debugOut("Got null FieldStandard for " + standardName +
						", collectionID " + collectionID, 1);
					continue;
				} else if ( getStandardTypeString(fs.getType()) == null ) {
					continue;
				}

				fieldStandards.add(fs);

				// while we're here, we save the sort and thumbnail fields

				List checkFields = getThumbnailFields(fs);
				if (checkFields.size() > 0) {
					standardsThumbnailFields.put(fs, checkFields);
				} else {
					debugOut("FieldStandard "+standardName+", collectionID "+collectionID+" doesn't support thumbnails.", 1);
				}

				checkFields = getSortFields(fs);
				if (checkFields.size() > 0) {
					standardsSortFields.put(fs, checkFields);
				} else {
					debugOut("FieldStandard "+standardName+", collectionID "
						+ collectionID + " doesn't support sorting.", 1);
				}
			}
			debugOut("Initialized FieldStandard cache for collectionID "+collectionID);
			// The three caches are filled together under the lock, so supportsThumbnails() and
			// supportsSort() can dereference the per-collection map once getFieldStandards() has
			// returned non-null for that ID. If the standards were never cached, those maps are
			// absent and the lookup throws a NullPointerException.
			fieldStandardsMap.put(collectionID, fieldStandards);
			thumbnailStandardsMap.put(collectionID, standardsThumbnailFields);
			sortStandardsMap.put(collectionID, standardsSortFields);

			isc.closeConnections();
			return fieldStandards;
		}
	}

	/**
	 * Gets and caches field standards for all current collections.
	 */
	public void initializeFieldStandards()
	{
		for (Iterator it = collectionMap.keySet().iterator(); it.hasNext();) {
			initializeFieldStandards((String)it.next());
		}
	}

	/**
	 * Gets and caches field standards for the given collection.  This will
	 * replace any previously stored standards.
	 */
	public void initializeFieldStandards(String collectionID)
	{
		// All three entries are removed before the refetch. If only the standards entry were
		// removed, getFieldStandards() would still refetch, but during the refetch a reader could
		// see stale thumbnail or sort maps.
		fieldStandardsMap.remove(collectionID);
		thumbnailStandardsMap.remove(collectionID);
		sortStandardsMap.remove(collectionID);
		getFieldStandards(collectionID);
	}



	/**
	 * For the given field standard, returns all the fields that correspond to
	 * ones found in the FieldStandardMapping.  (Depending on the current user,
	 * some of these fields may have non-matching group precedence names
	 * and therefore aren't displayed.)
	 */
	List getThumbnailFields(FieldStandard standard)
	{
		Set mismatches =
			new HashSet(standard.getMismatches().getMismatchedFields());

		List thumbnailFields = new ArrayList();
		for (int i=0; i < standard.thumbnailFieldMappings.length; i++) {
			FieldMapping mapping = standard.thumbnailFieldMappings[i];

			if (! mismatches.contains(mapping.getFieldName())) {
				thumbnailFields.add(mapping);
			}
		}

		return thumbnailFields;
	}

	/**
	 * For the given field standard, returns all the usable sort fields that
	 * correspond to the standard fields found in the FieldStandardMapping.
	 * (Depending on the current user, some of these fields may have
	 * non-matching group precedence names and therefore aren't displayed.)
	 *
	 */
	List getSortFields(FieldStandard standard)
	{
		Set mismatches =
			new HashSet(standard.getMismatches().getMismatchedFields());

		List sortFields = new ArrayList();
		for (int i=0; i < standard.sortFieldMappings.length; i++) {
			FieldMapping mapping = standard.sortFieldMappings[i];

			if (! mismatches.contains(mapping.getFieldName())) {
				sortFields.add(mapping);
			}
		}

		return sortFields;
	}

	/**
	 * For the collection ID and standard, returns the list of associated
	 * thumbnail fields.  This is either the list provided by the thumbnail
	 * fields themselves or a list of custom thumbnail fields.
	 *
	 * @return a list of FieldMapping fields associated with the standard
	 * 	or null if the user supplied an invalid field
	 */
	List getResultStandardThumbnailFields(String collectionID,
		FieldStandard standard, ReturnResultInAttributes rria)
	{
		if (supportsThumbnails(collectionID, standard) == null) {
			return null;
		}

		List customThumbs = new ArrayList();

		for (Iterator it=rria.getThumbnailFields().iterator(); it.hasNext();) {
			FieldMapping field = standard.getFieldMappingByDisplayName(
				(String)it.next());

			if ((field != null) && isValidThumbnailField(field, standard)) {
				customThumbs.add(field);
			} else {
				return null;
			}
		}

		// Any single unusable custom field makes the whole result null, rather than dropping just
		// that field. With no custom fields, the cached default thumbnail list is used.
		return (customThumbs.size() > 0) ? customThumbs
			: supportsThumbnails(collectionID, standard);
	}

	/**
	 * @return the list of thumbnail fields associated with the standard or
	 * 	null if none
	 */
	List supportsThumbnails(String collectionID, FieldStandard standard)
	{
		return (List)((Map)thumbnailStandardsMap.get(collectionID))
			.get(standard);
	}

	/**
	 * @return the list of sort fields associated with the standard or
	 * 	null if none
	 */
	List supportsSort(String collectionID, FieldStandard standard)
	{
		return (List)((Map)sortStandardsMap.get(collectionID))
			.get(standard);
	}

	/**
	 * Returns true if the given FieldMapping is displayed by default
	 * in the thumbnail block of the given FieldStandard.
	 */
	boolean isValidDefaultThumbField( FieldMapping field, FieldStandard standard){

		if ( !isValidThumbnailField( field, standard ) ) { return false; }

		for( int i=0; i<standard.thumbnailFieldMappings.length; i++){
			if( field.getFieldID() == standard.thumbnailFieldMappings[i].getFieldID() ) { return true; }
		}
		return false;
	}


	/**
	 * Returns true if the given FieldMapping is one of
	 * ones received in this FieldStandardMapping that are sortable by default
	 * in the given FieldStandard.
	 */
	boolean isValidDefaultSortField(FieldMapping field,
		FieldStandard standard){

		if ( !isValidSortField( field, standard ) ) { return false; }

		for( int i=0; i<standard.sortFieldMappings.length; i++){
			if( field.getFieldID() == standard.sortFieldMappings[i].getFieldID() ) { return true; }
		}
		return false;
	}

	/**
	 * Returns true if the given FieldMapping is sortable and not one of the
	 * standard's mismatched fields.
	 */
	boolean isValidSortField(FieldMapping field, FieldStandard standard){

		if( !field.isSortable() ) { return false; }

		Set mismatches =
			new HashSet(standard.getMismatches().getMismatchedFields());

		return ! mismatches.contains(field.getFieldName());
	}

	boolean isValidThumbnailField( FieldMapping field, FieldStandard standard){

		if ( !field.isDisplayedInThumbnail() ) { return false; }

		Set mismatches =
			new HashSet(standard.getMismatches().getMismatchedFields());


		return ! mismatches.contains( field.getFieldName() );
	}

	/**
	 * Returns true if a ShowAll response for the given collection contains
	 * no more records than the maximum allowed collection sort count (if one
	 * has been specified) for the collection's server.
	 *
	 */
	boolean collectionAllowsSort(String collectionID,
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		int collectionCount = getPrimaryGroupRecordCount(
				collectionID, tci, isc);

		Integer maxAllowedCount =
			(Integer)allowCollectionSortMaxMap.get(collectionID);

		// A missing count (-1) under a positive limit is treated as too many records.
		if ((collectionCount == -1) && (maxAllowedCount != null) &&
			(maxAllowedCount.intValue() > 0))
		{
			return false;
		}

		if (maxAllowedCount == null) {
			return true;
		} else {
			// A limit of 0 means unlimited.
			return (maxAllowedCount.intValue() == 0) ||
				(collectionCount <= maxAllowedCount.intValue());
		}
	}

	/**
	 * Gets the number of records in the ShowAll query for the given
	 * collection.  Calls updatePrimaryGroupRecordCount() if there is no count
	 * for the given collection.
	 *
	 * @param tci the fully completed TrinityCollectionInfo
	 * @return the count or -1 if the count can't be determined or if the
	 * 	tci isn't filled out enough to get the count
	 */
	int getPrimaryGroupRecordCount(String collectionID,
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		synchronized (primaryGroupRecordCountMap) {
			Integer rc = (Integer)primaryGroupRecordCountMap.get(collectionID);
			if (rc == null) {
				// Without a tci and client, no server query can be made, so an uncached count
				// reports -1.
				if ((tci != null) && (isc != null)) {
					// The server query runs while holding the map lock, so all count lookups wait
					// for it.
					return updatePrimaryGroupRecordCount(
							collectionID, tci, isc);
				} else {
					return -1;
				}
			} else {
				return rc.intValue();
			}
	    }
	}

	/**
	 * Gets the number of records in the ShowAll query for the given
	 * collection.  Goes out to the server to get this value (so it should be
	 * used sparingly, as in dataLoads).
	 *
	 * @param tci the fully completed TrinityCollectionInfo
	 * @return the count or -1 if the primary group name can't be gotten or the
	 * 	count can't be determined
	 */
	int updatePrimaryGroupRecordCount(String collectionID,
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		FieldStandard queryStandard = getPreferredFieldStandard(collectionID);
		if (queryStandard == null) {
			return -1;
		}

		// An incomplete tci is replaced by the server's configuration. The caller's tci is not
		// updated by this assignment.
		if (! tci.isInfoComplete()) {
			tci = isc.getConfigurationInfo(tci, queryStandard.getStandardName());
		}

		if ((tci.getProfileID() == -1) && (! addProfileToTCI(isc, tci))) {
			return -1;
		}

		GroupInformation groupInfo =
			isc.getGroupInfo(tci.getInitialGroupOpen(), tci);

		groupInfo.setTci(tci);
		Vector resultsListenerVector = new Vector();
		GatewayResultsProgressListener rpl =
			new GatewayResultsProgressListener(groupInfo);

		resultsListenerVector.add(rpl); //Item 0 is rpl

		InsightSmartClientResults[] results = null;

		debugOut("Updating collection record count via SHOW ALL");
		// Fetches a single thumbnail (start 0, count 1) only to learn the total hit count from the
		// listener.
		results = isc.getThumbnails(0, 1, username,
							queryStandard.thumbnailFieldMappings,
							queryStandard.sortFieldMappings,
							new ArrayList(),	//sortBy
							true,	//haveDashes
							0,		//maxImage
							resultsListenerVector);	// listenerVector

		if (results == null) {
			debugOut("Failed ShowAll query while getting collectionRecordCount.", 1);
			return -1;
		} else {
			synchronized (primaryGroupRecordCountMap) {
				primaryGroupRecordCountMap.put(collectionID, new Integer(rpl.getTotalHitCount()));
			}
			return rpl.getTotalHitCount();
		}
	}

	/*========================================================================
	 * Request/response utilities
	 *========================================================================*/

	void appendCollectionIDBlock(TrinityCollectionInfo tci)
	{
		String value = null;
		value = tci.getCollectionName();
		appendAndCloseElement("collectionName", null, null, value == null ? "" : value);
		value = tci.getCollectionID();
		appendAndCloseElement("collectionID", null, null, value == null ? "" : value);
		value = tci.getInstitutionID();
		appendAndCloseElement("institutionID", null, null, value == null ? "" : value);
		value = tci.getVCID();
		appendAndCloseElement("vcID", null, null, value == null ? "" : value);
	}

	/**
	 * Used when a bad query attempt occurs.
	 *
	 * @param errorCode the status code to report
	 * @param errorMessage appropriate message
	 * @param tci if non-null, appends collection ID stuff
	 */
	void appendBadQueryBlock(String collectionID, int errorCode,
		String errorMessage, TrinityCollectionInfo tci)
	{
		appendElement("collectionResultSet",
			ATTLIST_COLLECTION_RESULT_SET,
			new String[] {
				collectionID,
				"0",
				"0",
				"0",
				"0",
				"0",
				"false",
				"false" },
			null,
			false);

		if (tci != null) {
			appendCollectionIDBlock(tci);
		}

		appendAndCloseElement(
			"status",
			ATTLIST_STATUS,
			new String[] {	Integer.toString(errorCode)	},
			errorMessage);

		closeElements(1);
	}


	/**
	 * Outputs and closes the mediaInfo block representing the metadata for the
	 * ID stuff.
	 */
	void includeMediaData(long imageID, int size, TrinityCollectionInfo tci,
		InsightSmartClient isc)
	{
		MediaMetaData mediaMetaData =
			isc.getFullMediaData(imageID, tci, size);

		if (mediaMetaData != null) {
			Vector mediaData = mediaMetaData.getMediaFields();

			if ((mediaData != null) && (mediaData.size() > 0)) {
				appendElement("mediaInfo");

				int i=0;
				for (Iterator it=mediaData.iterator(); it.hasNext();) {
					MediaField field = (MediaField)it.next();
					String value = field.getValue();

					// Empty values are skipped without using an order number, so order attributes
					// stay consecutive from 1.
					if ((value != null) && (! value.equals(""))) {
						appendElement(
							"field",
							ATTLIST_FIELD,
							new String[] {	field.getName(), Integer.toString(++i)	},
							null,
							false);

						appendAndCloseElement(
							"value", ATTLIST_VALUE, new String[] {"1"},
							value);

						closeElements(1);
					}
				}

				closeElements(1);
			}
		}
	}


	/**
	 * Outputs the fullData block with an objectInfo block per standard.
	 */
	void includeFullData(long objectID, List returnStandards,
		TrinityCollectionInfo tci, InsightSmartClient isc)
	{
		boolean startedDataElement = false;

		for (Iterator standardsIt = returnStandards.iterator();
			standardsIt.hasNext();)
		{
			FieldStandard standard = (FieldStandard)standardsIt.next();

			Vector dataVector = isc.getFullInformation(
				objectID, tci, standard.getStandardName());

			if (dataVector != null) {
				if (! startedDataElement) {
					appendElement("fullData", null, null, null, false);
					startedDataElement = true;
				}

				appendElement(
					"objectInfo",
					ATTLIST_OBJECT_INFO,
					new String[] {
						getStandardTypeString( standard.getType()),
						standard.getStandardName() },
					null,
					false );

				boolean inGroup = false;
				int topOrder = 0, groupOrder = 0;

				for (int i = 0; i < dataVector.size(); i++) {
					FieldValue field = (FieldValue)dataVector.get(i);
					String name = field.getField().getFieldDisplayName();

					// Fields without a display name are skipped, but output is still flushed so
					// streaming continues.
					if ((name == null) || (name.equals(""))) { flush(); continue; }

					// A group header or group name ends the current group. Only a header opens a
					// new one, so fields after a bare group name count at the top level.
					if (field.isFieldGroupHeader || field.isFieldGroupName) {
						if (inGroup) {
							closeElements(1);
							// A group counts as one top-level position; fields inside it are
							// numbered from 1 within the group.
							inGroup = false;
						}

						if (field.isFieldGroupHeader) {
							appendElement(
								"fieldGroup", ATTLIST_FIELD_GROUP,
								new String[] { name, Integer.toString(++topOrder) },
								null,
								false );
							inGroup = true;
							groupOrder = 0;
						}
					}

					if (! field.isFieldGroupHeader ) {
						int i1;

						if (inGroup) {
							groupOrder++;
							i1 = groupOrder;
						} else {
							topOrder++;
							i1 = topOrder;
						}

						appendElement(
							"field",
							ATTLIST_FIELD,
							new String[] {	name, Integer.toString(i1)	},
							null,
							false );

						List values = field.getValues();

						int valueOrder = 0;
						for (int j = 0; (values != null) && (j < values.size()); j++) {
							appendAndCloseElement(
								"value", ATTLIST_VALUE,
								new String[] {	Integer.toString(++valueOrder)	},
								(String)values.get(j));
						}

						closeElements(1);
					}

					flush();
				}

				if (inGroup) {
					closeElements(1);
				}

				closeElements(1);
			}
		}

		if (startedDataElement) {
			closeElements(1);
		}
	}


	/**
	 * Add an active profileID to tci.  This is needed for many
	 * client-server interaction methods to work.
	 *
	 * @return true if tci got an active profileID, false if unsuccessful
	 */
	boolean addProfileToTCI(InsightSmartClient isc, TrinityCollectionInfo tci)
	{
		List tciList = isc.startSessions();

		if ((tciList != null) && (tciList.size() > 0)) {
			TrinityCollectionInfo tmp = (TrinityCollectionInfo)tciList.get(0);
			int profileID = tmp.getProfileID();

			// A profile ID of -1 means the session did not start.
			if (profileID != -1) {
				tci.setProfileID(profileID);
				return true;
			} else {
				debugOut("Failed to start session for collection " +
					tci.getCollectionName(), 1);
			}
		}

		// Sessions are ended only on failure; on success they stay open for the caller's use of
		// isc.
		isc.endSession();
		return false;
	}

	/*========================================================================
	 * Request handlers
	 *========================================================================*/

	private void collectionRequest()
	{
		CollectionRequestHandler.handleRequest(this);
	}

	private void fieldRequest(String cid, boolean includePCs)
	{
		FieldRequestHandler.handleRequest(cid, this, includePCs);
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
