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
 *  A class to handle Insight XML Gateway requests.
 */
public class InsightRequestHandler implements GatewayConstants, ContentHandler, ErrorHandler {

    /** Maximum number of clients to keep connected to each collection within the Image Server.*/
    protected static int maxClientProxies = 10;

    /** Data structure for caching FieldStandards. */
    protected static final Map fieldStandardsMap = Collections.synchronizedMap(new HashMap()); // cid -> List of FieldStandards

    /** Data structure for caching ThumbnailFields by FieldStandard. */
    protected static final Map thumbnailStandardsMap = Collections.synchronizedMap(new HashMap()); // cid -> Map (FieldStandard -> List of ThumbnailFields)

    /** Data structure for caching SortFields by FieldStandard. */
    protected static final Map sortStandardsMap = Collections.synchronizedMap(new HashMap()); // cid -> Map (FieldStandard -> List of SortFields)

    /** Data structure for caching primary group record counts. */
    final static Map primaryGroupRecordCountMap = new HashMap(); // cid -> Integer

    /** Data structure for caching collection sort limits. */
    final static Map allowCollectionSortMaxMap = Collections.synchronizedMap(new HashMap()); // cid -> Integer

    //
    // Variables for XML processing
    //

    protected XMLReader reader = null;
    protected InputSource request = null;
    protected PrintWriter response = null;
    protected String username = null;
    protected String responseSystemID = null;
    protected String userServerAddress = null;
    protected StringBuffer responseBuffer = null;
    protected int indentLevel = 0;
    protected List openElementStack = new ArrayList();
    protected Map collectionMap = new HashMap(); // cid -> TrinityCollectionInfo
    protected Locator locator = null;
    protected boolean parsingRequest = false;
    protected boolean haveDataCriterion = false;
    protected boolean haveKeywordCriterion = false;
    protected boolean listAllCollectionFields = true;
    protected int responseStatus = CODE_NO_RESULTS;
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

    static {
        Debug.debugOut("InsightRequestHandler: Default maxClientProxies: "+maxClientProxies, 1);
    }

    public static void debugOut(String s) {
        debugOut(s, 2);
    }

    public static void debugOut(String s, int debugLevel) {
        Debug.debugOut("InsightRequestHandler: "+s, debugLevel);
    }

    private InsightRequestHandler() { }

    /**
     * Creates a handler that validates requests against a DTD.
     *
     * @param collections a List of TrinityCollectionInfo objects
     * @param parserClass the SAX Parser class
     * @param dtdPath the path to search for the DTD
     * @param username the name of the user currently logged in.
     * @param addr the IP address of the user's client.
     */
    public InsightRequestHandler(List collections, String parserClass, String dtdPath,
                                 String username, String addr) throws SAXException {

        this(collections, parserClass, dtdPath, username, addr, false);
    }

    /**
     * Creates a handler for the given collections.
     *
     * @param collections a List of TrinityCollectionInfo objects
     * @param parserClass the SAX Parser class
     * @param dtdPath the path to search for the DTD
     * @param username the name of the user currently logged in.
     * @param addr the IP address of the user's client.
     * @param useXSD true if the XML should be based on an XSD, false for a DTD
     */
    public InsightRequestHandler(List collections, String parserClass, String dtdPath,
                                 String username, String addr, boolean useXSD) throws SAXException {

        reader = XMLReaderFactory.createXMLReader(parserClass);

        // Schema validation also needs the general validation feature. In DTD mode only the latter
        // is set.
        if (useXSD) {

            // validate against the XML schema
            reader.setFeature("http://apache.org/xml/features/validation/schema", true);
            reader.setFeature("http://xml.org/sax/features/validation", true);
        }
        else {

            // validate against the DTD
            reader.setFeature("http://xml.org/sax/features/validation", true);
        }

        // don't resolve external general or parameter entities in requests
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        reader.setContentHandler(this);
        reader.setErrorHandler(this);

        debugOut("Instantiated handler.  " + collections.size() + " collections.");

        for (Iterator tciIter = collections.iterator(); tciIter.hasNext(); ) {

            TrinityCollectionInfo tci = (TrinityCollectionInfo) tciIter.next();
            String cid = getUniqueCollectionKey(tci);

            // A virtual collection that flattens to more than one collection is left out. Requests
            // for its cid then find no collection in collectionMap.
            if ( ( (tci instanceof VirtualCollectionInfo) &&
                   (VirtualCollectionInfo.flattenSingleInfo( (VirtualCollectionInfo) tci)).size() > 1)) {

                debugOut("\tIgnoring multi-collection virtual collection cid = " + cid, 1);
                continue; // for all collections
            }
            collectionMap.put(cid, tci);
            debugOut("\tcid = " + cid);
        }

        this.username = username;
        this.responseSystemID = dtdPath;
        this.userServerAddress = addr;
        this.useXSD = useXSD;
    }

    /**
     * Generates a unique key for a TrinityCollectionInfo object.
     *
     * @param tci the TrinityCollectionInfo object.
     *
     * @return a unique key.
     */
    public String getUniqueCollectionKey(TrinityCollectionInfo tci) {

        // The key joins collection ID, institution ID and VC ID with "::", for example "12::3::0".
        // A null part appears as the text "null".
        return tci.getCollectionID()
            + "::"
            + tci.getInstitutionID()
            + "::"
            + tci.getVCID();
    }

    /**
     * Get the record count of a collection.
     *
     * @param cid the collection ID of the given collection to get the record count for, with vcID appended
     * @param tci the collection to get the record count for
     * @param userClient a Image Server client object that is connected to the given collection
     *
     * @return the record count
     */
    public int getRecordCount(String cid, TrinityCollectionInfo tci, InsightSmartClient userClient) {
        return updatePrimaryGroupRecordCount(cid, tci, userClient);
    }

    /**
     * Set the maximum number of client proxies to keep connected to each collection in the Image Server.
     *
     * @param newMaxClientProxies the new maximum number of client proxies.
     */
    public static void setMaxClientProxies(int newMaxClientProxies) {
        debugOut("Setting maximum number of client proxies to: " + newMaxClientProxies, 1);
        maxClientProxies = newMaxClientProxies;
    }

    /**
     * Process an XML request given as a String.
     *
     * @param request the String containing the XML request
     * @return a String containing the XML results file
     **/
    public String processRequest( String request)
        throws java.io.IOException,
               org.xml.sax.SAXException {

        ByteArrayOutputStream response = new ByteArrayOutputStream( 4096);
        // The request is read as characters, so no charset conversion is involved.
        InputSource requestIS = new InputSource( new StringReader( request));

        PrintWriter responsePW = new PrintWriter( new OutputStreamWriter( response, "UTF-8"));
        this.processRequest( requestIS, null, responsePW);   // no request echo
        responsePW.flush();

        // The bytes are decoded as UTF-8, which matches the writer's encoding and the encoding
        // declared in the header.
        StringBuffer retval = new StringBuffer( response.toString( "UTF-8"));
        responsePW.close();

        // don't reuse handler
        responseBuffer = null;
        this.response = null;

        return retval.toString();
    }

    /**
     * Process an XML request and return the response as a StringBuffer.
     *
     * @param request the InputSource containing the XML request
     * @param requestData request text to echo into the response, starting at its insightRequest element
     * @return a StringBuffer containing the XML result
     **/
    public StringBuffer processRequest(InputSource request, String requestData) throws java.io.IOException, org.xml.sax.SAXException {
        // A null writer keeps the whole response in responseBuffer, because flush() writes only
        // when a writer is set.
        processRequest(request, requestData, (PrintWriter)null);  // null means that we build up an internal StringBuffer
        StringBuffer retval = responseBuffer;
        responseBuffer = null; // don't reuse handler
        return retval;
    }

    /**
     * Method for processing a request and writing out a response.
     *
     * @param request the request
     * @param requestData request text to echo into the response, starting at its insightRequest element
     * @param respWriter the writer where the result is written.
     */
    public void processRequest(InputSource request, String requestData, PrintWriter respWriter) throws java.io.IOException, org.xml.sax.SAXException {
        long beginTime = System.currentTimeMillis();
        debugOut("processing request");
        this.request = request;
        boolean errorHappened = false;
        this.response = respWriter;     // null means that we build up an internal StringBuffer
        responseBuffer = new StringBuffer();

        if ( appendHeader()) {
            appendElement("insightResponse");
        }

        // first off, echo the request into the response
        if (requestData != null) {

            // The echo starts at the first insightRequest tag, with the namespace prefix added
            // when one is set. This skips any XML declaration or DOCTYPE in front of it. If no
            // such tag is found, nothing is echoed.
            int iwrStart = requestData.indexOf("<"+(nameSpace != null && nameSpace.length() > 0 ? nameSpace + ":" : "")+"insightRequest");
            if (iwrStart >= 0) {

                String dataRequest = requestData.substring(iwrStart);
                responseBuffer.append( dataRequest);
            }
        }

        // The header and the echo are written out before parsing, so a streaming writer receives
        // them even if parsing fails.
        flush();

        try {
            reader.parse(request);
        }

        // SAXParseExceptions will be caught by error() and warning(), which provide more detailed
        // information than the SAXException, which is probably a better error to report to the client.
        catch (SAXParseException e) {
            errorHappened = true;
            // The response is unwound back to insightResponse, which is left open. The error
            // status is then written directly under it, not inside a half-written request
            // response.
            closeElements("insightResponse", false);
            appendAndCloseElement("status",
                                  ATTLIST_STATUS,
                                  new String[] { Integer.toString(1) },
                                  RESULT_MESSAGE[1] + e.getMessage());
        }

        // If any other exception happens, translate it into an error message for the client.
        catch (Exception rex) {
            errorHappened = true;
            rex.printStackTrace();
            debugOut("Exception in InsightRequestHandler:", 1);
            Debug.debugOut(rex, 1);
            closeElements("insightResponse", false);
            appendAndCloseElement("status",
                                  ATTLIST_STATUS,
                                  new String[] { Integer.toString(2) },
                                  RESULT_MESSAGE[2] + rex.toString());
        }

        finally {

            // as long as nothing bad has happened...
            if ( errorHappened == false) {
                closeElements("insightResponse", false);
                appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(responseStatus) }, RESULT_MESSAGE[responseStatus]);
            }

            // Every element that is still open is closed, including insightResponse, so the
            // document is well formed.
            closeElements( -1); // close everything
            flush();

            // reset internal state to allow processRequest() to be called again
            locator = null;
            this.request = null;
            this.response = null;
            indentLevel = 0;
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

            searchCollectionAttributes =  new ArrayList();
            returnResultInAttributes   =  new ArrayList();
            criteriaList = new ArrayList();
            searchSortFields = new ArrayList();
            objectAttributes = new ArrayList();

            responseStatus = CODE_NO_RESULTS;

            debugOut("Time in processRequest: " + ( ( (double) (System.currentTimeMillis() - beginTime)) / 1000) + "seconds.");
        }
    }

    /**
     * Method for processing a request and writing out an error response.
     *
     * @param request the request
     * @param requestData request text to echo into the response, starting at its insightRequest element
     * @param respWriter the writer where the result is written.
	 * @param errorMessage the error message
     */
    public void processErrorRequest(InputSource request, String requestData, PrintWriter respWriter, String errorMessage) throws java.io.IOException, org.xml.sax.SAXException {
        long beginTime = System.currentTimeMillis();
        debugOut("processing request");
        this.request = request;
        boolean errorHappened = false;
        this.response = respWriter;     // null means that we build up an internal StringBuffer
        responseBuffer = new StringBuffer();

        if ( appendHeader()) {
            appendElement("insightResponse");
        }

        // first off, echo the request into the response
        if (requestData != null) {

            // Unlike processRequest(), this method looks for the tag without a namespace prefix.
            int iwrStart = requestData.indexOf("<insightRequest");
            if (iwrStart >= 0) {

                String dataRequest = requestData.substring(iwrStart);
                responseBuffer.append( dataRequest);
            }
        }

        flush();

        // No parsing happens here. The request is only echoed and the given message is reported
        // with status 2.
        errorHappened = true;
        closeElements("insightResponse", false);
		appendAndCloseElement("status",
									  ATTLIST_STATUS,
									  new String[] { Integer.toString(2) },
									  RESULT_MESSAGE[2] + errorMessage);

        closeElements( -1); // close everything
        flush();

        debugOut("Time in processRequest: " + ( ( (double) (System.currentTimeMillis() - beginTime)) / 1000) + "seconds.");
    }

    /**
     * Methods to handle invalid XML characters in emitted CDATA fields of a results file
     *
     * @see com.talrabex.insight.server.InsightUtilities
     */
    public void setInvalidXMLReplacement(String newString) {
        InsightUtilities.setInvalidXMLReplacement(newString);
    }

    /**
     * Methods to handle invalid XML characters in emitted CDATA fields of a results file
     *
     * @see com.talrabex.insight.server.InsightUtilities
     */
    public String getInvalidXMLReplacement() {
        return InsightUtilities.getInvalidXMLReplacement();
    }

    /**
     * Part of the ContentHandler implementation.
     * Stores the element text as the value of the most recent criterion.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        String contents = new String(ch, start, length);

        // Text is stored only when at least one criterion exists. Text outside criteria, or before
        // the first criterion, is ignored.
        int lastCriteriaIndex = criteriaList.size() - 1;
        if ( lastCriteriaIndex >= 0) {

            ( (Criterion)criteriaList.get( lastCriteriaIndex)).setValue( contents);
        }
    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void endDocument() throws SAXException {

    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void endElement(String namespaceURI,
                           String sName, // simple name
                           String qName // qualified name
                           ) throws SAXException {

        debugOut("Ending element: (" + namespaceURI + ", " + sName + ", " + qName + ")", 3);

        // Each request element closes with its own status element, using the status collected
        // while its handler ran.
        if ( (sName.equals("collectionRequest")) || (sName.equals("fieldRequest")) ||
            (sName.equals("searchRequest")) || (sName.equals("dataRequest"))) {

            if (sName.equals("searchRequest")) {
                searchRequest();
            }
            else if (sName.equals("dataRequest")) {
                dataRequest();
            }
            else if ( (listAllCollectionFields) && (sName.equals("fieldRequest"))) {

                Iterator cidItr = collectionMap.keySet().iterator();
                while (cidItr.hasNext()) {
                    String cid = (String) cidItr.next();
                    fieldRequest(cid, fieldRequestAttributes.includePC);
                }
            }

            appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(responseStatus) }, RESULT_MESSAGE[responseStatus]);
        }
        else if (sName.equals("listCollections")) {
            collectionRequest();
        }
        else if (sName.equals("fieldCollection")) {
            // Attribute index 0 is taken to be the collection id. This depends on the attribute
            // order given by the DTD or schema.
            fieldRequest(fieldCollectionAttributes.getValue(0), true);
            listAllCollectionFields = false; // only for cases where a fieldRequest is given
        }
    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void endPrefixMapping(String prefix) throws SAXException {

    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {

    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void processingInstruction(String target, String data) throws SAXException {

    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void skippedEntity(String name) throws SAXException {

    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void startDocument() throws SAXException {
        debugOut("Starting document.", 3);
    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void startElement(String namespaceURI,
                             String sName, // simple name
                             String qName, // qualified name
                             Attributes attrs) throws SAXException {

        try {
            debugOut("Starting element: (" + namespaceURI + ", " + sName + ", " + qName + ")", 3);

            // The root element opens no response of its own. The insightResponse element was
            // already written by processRequest().
            if ( !sName.equals("insightRequest")) {
                if (sName.equals("listCollections")) {
                    listCollectionAttributes = new ListCollectionAttributes(attrs);
                }
                else if (sName.equals("collectionRequest")) {
                    appendElement("collectionResponse");
                    // While parsingRequest is true, fatalError() writes a status element into the
                    // open response before it rethrows.
                    parsingRequest = true;
                }
                else if (sName.equals("fieldRequest")) {
                    fieldRequestAttributes = new FieldRequestAttributes(attrs);
                    appendElement("fieldResponse");
                    parsingRequest = true;
                }
                else if (sName.equals("dataRequest")) {
                    dataRequestAttributes = new DataRequestAttributes(attrs);
                    appendElement("dataResponse");
                    parsingRequest = true;
                }
                else if (sName.equals("searchRequest")) {
                    // The response element is opened before the attributes are parsed. A number
                    // format error thrown by the constructor is then reported inside
                    // searchResponse.
                    appendElement("searchResponse"); // do this now so that the response element opens before any error status
                    parsingRequest = true;
                    searchRequestAttributes = new SearchRequestAttributes(attrs);
                }
                else if (sName.equals("fieldCollection")) {
                    this.fieldCollectionAttributes = attrs;
                }
                else if (sName.equals("searchCollection")) {
                    searchCollectionAttributes.add(attrs.getValue(0));
                }
                else if (sName.equals("sortField")) {

                    // Four sort fields are already stored here, so a fifth is rejected.
                    // fatalError() always throws, so the add below is not reached for it.
                    if (searchSortFields.size() == 4) {
                        fatalError(new SAXParseException("Maximum four sort fields", locator));
                    }

                    searchSortFields.add(attrs.getValue(0));
                }
                else if (sName.equals("returnResultIn")) {
                    returnResultInAttributes.add(new ReturnResultInAttributes(attrs));
                }
                else if (sName.equals("thumbnailField")) {

                    if ( returnResultInAttributes.size() > 0) {

                        ReturnResultInAttributes rria =
                            (ReturnResultInAttributes) returnResultInAttributes.get(returnResultInAttributes.size() - 1);
                        rria.addThumbnailField(attrs.getValue(0));
                    }
                }
                else if (sName.equals("objectCriteria")) {
                    objectAttributes.add(new ObjectAttributes(attrs));
                }
                else if (sName.equals("criteria")) {

                    Criterion criterion = new Criterion(attrs);

                    if (criterion.fieldtype.equals("keyword")) {

                        // Keyword and data criteria cannot be mixed in one request. Each branch
                        // checks the flag set by the other type.
                        if (haveDataCriterion) {
                            fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
                        }

                        // booleanOperator 0 means no AND was given
                        if ( (criterion.booleanOperator == 0) &&
                            (criteriaList.size() > 0)) {
                            fatalError(new SAXParseException("Keyword searches only support AND.", locator));
                        }

                        haveKeywordCriterion = true;
                    }
                    else if (criterion.fieldtype.equals("data")) {

                        if (haveKeywordCriterion) {
                            fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
                        }

                        haveDataCriterion = true;
                    }

                    criteriaList.add(criterion);
                }
                else {
                    // Any element that is not listed above ends parsing with a fatal error.
                    fatalError(new SAXParseException("Doctype must be insightRequest", locator));
                }
            }

            flush();
        }
        catch (SAXParseException e) {
            fatalError(e);
        }
    }

    /**
     * Part of the ContentHandler implementation.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {

    }

    /**
     * Part of the ErrorHandler implementation.
     */
    public void error(SAXParseException e) throws SAXException {
        // Validation errors are treated as fatal, so an invalid request is never processed
        // further.
        fatalError(e);
    }

    /**
     * Part of the ErrorHandler implementation.
     */
    public void fatalError(SAXParseException e) throws SAXException {

        // after a SAXParseException is thrown, don't try to continue parsing
        if (parsingRequest) {
            parsingRequest = false;
            appendAndCloseElement("status", ATTLIST_STATUS, new String[] { Integer.toString(1) }, RESULT_MESSAGE[1] + e.getMessage());
        }

        flush();

        throw e;
    }

    /**
     * Part of the ErrorHandler implementation.
     */
    public void warning(SAXParseException err) throws SAXException {
        debugOut("Warning:  " + err);
    }

    /**
     * Flush the text buffer to the response writer, if given.
     */
    void flush() {
        // Without a writer nothing happens and the text keeps building up in responseBuffer for
        // the caller.
        if (response != null) {
            response.print(responseBuffer.toString());
            response.flush();
            responseBuffer = new StringBuffer();
        }
    }

    /**
     * Indent by two spaces for each indention level.
     * @param level int representing the number of indention levels
     */
    private void indent(int level) {

        for (int i = 0; i < level; i++) {
            responseBuffer.append("  ");
        }
    }

    /**
     * Appends an element to the end of the text buffer.
     * @param name String representing the name of the element
     * @param attNames String[] representing the names of the attributes
     * @param attVals  String[] representing the values of the attributes
     * @param cdata    String representing the value of the element
     * @param close    true to close the element right away, false to leave it open
     */
    void appendElement(String name, String[] attNames, String[] attVals, String cdata, boolean close) {
        debugOut("Append element:  " + name, 3);

        indent(indentLevel++);

        responseBuffer.append('<').append(name);

        if (attNames != null) {
            responseBuffer.append(' ');

            // attVals must have at least as many entries as attNames. Values are attribute-encoded
            // and names are written as given.
            for (int i = 0; i < attNames.length; i++) {

                responseBuffer
                    .append(attNames[i]).append("=\"")
                    .append(InsightUtilities.attValueEncode(attVals[i])).append("\"")
                    .append(" ");
            }
        }

        // MUST have <b/> and not <b></b>
        if ( (cdata == null) && (close)) {
            responseBuffer.append("/>\n");
            --indentLevel;
        }
        else {
            responseBuffer.append('>');

            if (cdata != null) {
                responseBuffer.append(InsightUtilities.pcDataEncode(cdata));
            }

            if (!close) {
                responseBuffer.append('\n');

                // add open element to stack
                openElementStack.add(0, name);
            }
            else {
                --indentLevel;
                responseBuffer.append(end(name));
            }
        }
    }

    /**
     * @see #appendElement(String, String[], String[], String, boolean)
     */
    void appendElement(String name) {
        appendElement(name, null, null, null, false);
    }

    /**
     * @see #appendElement(String, String[], String[], String, boolean)
     */
    void appendElement(String name, boolean close) {
        appendElement(name, null, null, null, close);
    }

    /**
     * @see #appendElement(String, String[], String[], String, boolean)
     */
    void appendAndCloseElement(String name) {
        appendElement(name, true);
    }

    /**
     * @see #appendElement(String, String[], String[], String, boolean)
     */
    void appendAndCloseElement(String name, String[] attNames, String[] attVals, String cdata) {
        appendElement(name, attNames, attVals, cdata, true);
    }

    /**
     * Append the standard header for each response.
     * @return boolean indicating if the insightResponse tag needs be added
     */
    private boolean appendHeader() {

        if(useXSD)
        {
            appendXSDHeader();
            return false;
        }

        responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        responseBuffer.append("<!DOCTYPE insightResponse SYSTEM \"" + responseSystemID + "\">\n\n");
        return true;
    }

    /** Append the standard header for each response.  This xsd version appends on the insightResponse element. */
    private void appendXSDHeader() {

        responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");

        String[] attNames = { "xmlns", "xmlns:xsi", "xsi:schemaLocation" };
        String[] attVals = {
            "http://www.vendor.example/support/xsd/oai/1.0/",
            "http://www.w3.org/2001/XMLSchema-instance",
            "http://www.vendor.example/support/xsd/oai/1.0/ http://www.vendor.example/support/xsd/oai/1.0/insight_xmlgateway.xsd"
        };

        appendElement( "insightResponse", attNames, attVals, null, false);
    }

    /**
     * Closes all of the open tags until the specified tag name is found and closed.
     * @param elementName String representing the element name to not close
     * @param closeSpecifiedTag boolean, if true close tag with specified name; otherwise, leave open
     */
    void closeElements(String elementName, boolean closeSpecifiedTag) {

        // If elementName is not open, this closes every open element.
        if ( (openElementStack != null) && (openElementStack.size() > 0)) {

            while (openElementStack.size() > 0) {

                if ( !( (String) openElementStack.get(0)).equals(elementName)) {
                    closeElements(1);
                }
                else {

                    if (closeSpecifiedTag) {
                        closeElements(1);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Closes the most recently opened element(s).
     * <p> A value of -1 closes them all.
     *
     * @param number the number to close
     */
    void closeElements(int number) {

        int tagCount = openElementStack.size();

        // -1 or a count larger than the stack closes everything. For example, closeElements(5)
        // with 3 open elements closes 3.
        if ( (number == -1) || (number > tagCount)) {
            number = tagCount;
        }

        for (int i = 0; i < number; i++) {
            indent(--indentLevel);
            String name = (String) openElementStack.remove(0);
            responseBuffer.append(end(name));
        }
    }

    private StringBuffer end(String name) {
        return new StringBuffer("</").append(name).append(">\n");
    }

    /**
     * Set (set/unset) the response status.
     * The first call determines the initial status.  Later calls move the status
     * to SOME_FAIL when good and bad results are mixed.  The possible states are:
     * 7 INITIALIZED_STATUS
     * 6 ALL_FAIL
     * 5 SOME_FAIL
     * 0 SUCCESS
     */
    void setResponseStatus(boolean isGood) {

        if (isGood) {

            if (responseStatus == 7) {
                responseStatus = CODE_SUCCESS;
            }
            else if (responseStatus == 6) {
                responseStatus = CODE_PARTIAL_FAILURE;
            }
        }
        else {

            if (responseStatus == 7) {
                responseStatus = CODE_COMPLETE_FAILURE;
            }
            else if (responseStatus == 0) {
                responseStatus = CODE_PARTIAL_FAILURE;
            }
        }
    }

    /**
     * Get standards type.
     */
    String getStandardTypeString(int type) {

        // Types 2 and 3 both map to "standard". Any other type gives null, and getFieldStandards()
        // drops standards with a null type string.
        if (type == 1) {
            return "native";
        }
        else if ( (type == 2) || (type == 3)) {
            return "standard";
        }
        else {
            return null;
        }
    }

    /**
     * Get mapping type.
     */
    String getMappingTypeString(int type) {

        // Types 1 and 3 both map to "text".
        if (type == 2) {
            return "numeric";
        }
        else if ( (type == 1) || (type == 3)) {
            return "text";
        }
        else {
            return null;
        }
    }

    /** Get object type, as string. */
    String getObjectTypeString(InsightSmartClientResults data) {

        if (data.hasMpdSeries) {
            return "multi-page-document";
        }
        else if (data.hasMviSeries) {
            return "multi-view-document";
        }
        else {
            return "media";
        }
    }

    /**
     * Gets the string representation of the specified media type.
     * @param mediaType int representing the media type
     * @return the string representation of the media type
     */
    String getMediaTypeString(int mediaType) {

        String mediaTypeString = "unknown";

        if (mediaType == 2) {

            mediaTypeString = "audio";
        }
        else if (mediaType == 1) {

            mediaTypeString = "image";
        }
        else if (mediaType == 4) {

            mediaTypeString = "qtvr";
        }
        else if (mediaType == 3) {

            mediaTypeString = "video";
        }
        else if (mediaType == 5) {

            mediaTypeString = "misc";
        }

        return mediaTypeString;
    }

    /**
     * Check to see if the given field mapping works for the given collection.
     * Params must exactly match the attributes of a FieldRequest.
     * @param globalCid the collection ID of the collection to check
     * @param mappingType the desired mappingType
     * @param mappingDisplayName the desired mappingDisplay name
     * @return the FieldStandard or null if it doesn't exist
     */
    FieldStandard getFieldStandard(String globalCid, String mappingType, String mappingDisplayName) {

        FieldStandard stdObj = null;

        List availableFieldStandards = getFieldStandards(globalCid);

        if (availableFieldStandards != null) {

            for (Iterator asiter = availableFieldStandards.iterator(); asiter.hasNext(); ) {

                FieldStandard asobj = (FieldStandard) asiter.next();

                // A "native" request ignores the display name and takes the first native standard.
                // Other mapping types are matched only by standard name.
                if ( mappingType.equals("native")) {
                    String asType = getStandardTypeString(asobj.getType());
                    if ( (asType != null) && asType.equals("native")) {
                        stdObj = asobj;
                        break;
                    }
                }
                else if (asobj.getStandardName().equals(mappingDisplayName)) {
                    stdObj = asobj;
                    break;
                }
            }
        }

        return stdObj;
    }

    /**
     * Get the default FieldStandard for the given collection.
     * @param globalCid the collection ID of the collection to check
     * @return the default FieldStandard or null if none is found.
     */
    FieldStandard getPreferredFieldStandard(String globalCid) {

        FieldStandard ret_val = null;

        List availableFieldStandards = getFieldStandards(globalCid);

        // The first cached standard is the preferred one, following the server's preference order.
        if ( (availableFieldStandards != null) && (availableFieldStandards.size() > 0)) {
            ret_val = (FieldStandard) availableFieldStandards.get(0);
        }

        return ret_val;
    }

    /**
     * Get the FieldStandards for a specific collection, caching them along with their thumbnail and sort fields.
     * @param cid the collection ID of the Collection you'd like a list of mappings for
     *
     * @return the FieldStandards for the specific collection or <code>null</code> if the collection is unknown
     *   or connections to the Image Server could not be established.
     */
    List getFieldStandards(String cid) {

        // Locks on the interned key so that concurrent handlers loading the same collection wait
        // for each other and fill the shared static caches only once, while different collections
        // load in parallel. Interning is required because equal key strings built separately are
        // distinct objects and would not share a lock.
        synchronized ( cid.intern()) {    // synchronize on cid

            List retVal = null;

            retVal = (List) fieldStandardsMap.get(cid); // check to see if it's in the cache

            // A cached list is returned as is. Only initializeFieldStandards(String) clears the
            // three caches for a key so that this method reloads them.
            if (retVal != null) { // kick out the cached value after checking

                return retVal;
            }

            debugOut("Getting field standards for " + cid);

            //outerCollection is either the collection or, if it's a virtual collection, the virtual collection.
            TrinityCollectionInfo outerCollection = (TrinityCollectionInfo) collectionMap.get(cid);

            // A cid that this handler does not know gives null and caches nothing, so a later call
            // tries again.
            if (outerCollection == null) {
                return null;
            }

            InsightSmartClient client = new InsightSmartClient(outerCollection);

            // If the Image Server cannot be reached, null is returned and nothing is cached, so
            // the next call retries the connection.
            if (client.areConnectionsGood() == false) {
                return null;
            }

            InsightSmartClient.enableProxyServerMode(maxClientProxies);

            Map serverProps = client.getServerProps();

            // The sort limit is cached only when the server reports one. When it is absent,
            // collectionAllowsSort() sees no entry and allows sorting.
            Integer allowSortMax = (Integer)serverProps.get( "AllowCollectionSortMax");
            if (allowSortMax != null) {

                allowCollectionSortMaxMap.put( cid, allowSortMax);
            }

            retVal = new ArrayList();
            Map fieldStandardThumbnails = new HashMap();
            Map fieldStandardSortFields = new HashMap();

            Vector prefVec = client.getStandardPreferences(outerCollection);
            Iterator it = prefVec.iterator();

            while (it.hasNext()) {
                String standardName = (String) it.next();

                FieldStandard fs = client.getFieldStandard(standardName);

                // A standard the server cannot resolve is logged and skipped rather than stored as
                // a null entry.
                if (fs == null) {
                    debugOut("Got null FieldStandard for " + standardName + ", collectionID " + cid, 1);
                }
                else if (getStandardTypeString(fs.getType()) != null) {
                    retVal.add(fs);

                    List fieldStandardThumbs = getThumbnailFields(fs);

                    // A standard with no usable thumbnail fields gets no entry in the thumbnail
                    // map. supportsThumbnails() and getResultStandardThumbnailFields() read that
                    // missing entry as "no thumbnail support".
                    if (fieldStandardThumbs.size() > 0) {
                        fieldStandardThumbnails.put(fs, fieldStandardThumbs);
                    }
                    else {
                        debugOut("FieldStandard " + standardName + ", collectionID " + cid + " doesn't support thumbnails.", 1);
                    }

                    List fieldStandardSortFieldsList = getSortFields(fs);

                    if (fieldStandardSortFieldsList.size() > 0) {
                        fieldStandardSortFields.put(fs, fieldStandardSortFieldsList);
                    }
                    else {
                        debugOut("FieldStandard " + standardName + ", collectionID " + cid + " doesn't support sorting.", 1);
                    }
                }
            }

            debugOut("Initialized FieldStandard cache for collectionID " + cid);

            // All three caches are written together under the same lock, so a cid found in
            // fieldStandardsMap also has entries in the thumbnail and sort maps.
            fieldStandardsMap.put(cid, retVal);
            thumbnailStandardsMap.put(cid, fieldStandardThumbnails);
            sortStandardsMap.put(cid, fieldStandardSortFields);
            client.closeConnections();

            return retVal;
        }
    }

    /**
     * Initialize the FieldStandards cache for all collections (and other caches).
     */
    public void initializeFieldStandards() {

        Iterator cidItr = collectionMap.keySet().iterator();

        while (cidItr.hasNext()) {

                String cid = (String) cidItr.next();

                initializeFieldStandards(cid);
        }
    }

    /**
     * Initialize the FieldStandards cache for the given collection ID.
     *
     * @param globalCid the collectionID to initialize, with vcID appended
     */
    public void initializeFieldStandards(String globalCid) {

        // The three entries are removed before the reload so that getFieldStandards() misses the
        // cache and fetches fresh data from the server.
        fieldStandardsMap.remove(globalCid);
        thumbnailStandardsMap.remove(globalCid);
        sortStandardsMap.remove(globalCid);

        getFieldStandards(globalCid);
    }

    /**
     * Get the ThumbnailFields for the given FieldStandard.
     */
    List getThumbnailFields(FieldStandard fs) {

        List retval = new ArrayList();

        // Fields that the standard reports as mismatched are left out, so only fields that map to
        // the collection are offered as thumbnail fields.
        Set fieldMatchSet = new HashSet(fs.getMismatches().getMismatchedFields());

        FieldMapping[] fmArray = fs.thumbnailFieldMappings;

        for (int i = 0; i < fmArray.length; i++) {
            FieldMapping fm = fmArray[i];

            if ( !fieldMatchSet.contains(fm.getFieldName())) {
                retval.add(fm);
            }
        }

        return retval;
    }

    /**
     * Get the SortFields for the given FieldStandard.
     */
    List getSortFields(FieldStandard fs) {

        List retval = new ArrayList();

        // Mismatched fields are excluded here for the same reason as in getThumbnailFields().
        Set fieldMatchSet = new HashSet(fs.getMismatches().getMismatchedFields());

        FieldMapping[] fmArray = fs.sortFieldMappings;

        for (int i = 0; i < fmArray.length; i++) {
            FieldMapping fm = fmArray[i];

            if ( !fieldMatchSet.contains(fm.getFieldName())) {
                retval.add(fm);
            }
        }

        return retval;
    }

    /**
     * Check if the given FieldStandard for the given collection supports thumbnails.
     * If it does, and the param contains thumbs, get thumb fields, otherwise return null
     */
    List getResultStandardThumbnailFields(String cid, FieldStandard fs, ReturnResultInAttributes thbRequest) {
        // This assumes getFieldStandards(cid) has already filled the thumbnail cache for this cid.
        // Otherwise the outer get returns null.
        if ((((Map) thumbnailStandardsMap.get(cid)).get(fs)) == null) {
            return null;
        }

        List retval = new ArrayList();

        // first, check to see if there were thumbnailField

        for (Iterator thbIter = thbRequest.getThumbnailFields().iterator(); thbIter.hasNext(); ) {

            String thbDispName = (String)thbIter.next();
            FieldMapping fm = fs.getFieldMappingByDisplayName(thbDispName);

            // A single requested field that is unknown or not valid rejects the whole thumbnail
            // request with null. The request is not cut down to its valid fields.
            if ( (fm != null) && (isValidThumbnailField(fm, fs) == true)) {  // make sure thumbfield falls on the specified resultStandard
                retval.add(fm);
            }
            else {
                return null; // means that a user requested a non-valid field for a resultStandard, so kill thb def request
            }
        }

        // The cached defaults are used only when the request named no thumbnail fields.
        if (retval.size() > 0)
            return retval;

        retval = (List) ((Map) thumbnailStandardsMap.get(cid)).get(fs); // defaults

        return retval;
    }

    /**
     * Get the default thumbnail fields of the given FieldStandard for the given collection, or null if it doesn't support thumbnails.
     */
    List supportsThumbnails(String cid, FieldStandard fs) {

        List retval = (List) ((Map) thumbnailStandardsMap.get(cid)).get(fs);

        return retval;
    }

    /**
     * Get the default sort fields of the given FieldStandard for the given collection, or null if it doesn't support sorting.
     */
    List supportsSort(String cid, FieldStandard fs) {

        List retval = (List) ((Map) sortStandardsMap.get(cid)).get(fs);

        return retval;
    }

    /**
     * Check to see if the given FieldMapping is a valid DefaultThumbnailField for the given FieldStandard
     */
    boolean isValidDefaultThumbField(FieldMapping fm, FieldStandard fs) {

        if (isValidThumbnailField(fm, fs) == false)
            return false;

        FieldMapping[] thumbs = fs.thumbnailFieldMappings;

        for (int ii = 0; ii < thumbs.length; ii++) {
            // Fields are compared by field ID, not by object identity, so a mapping looked up
            // separately still matches its default entry.
            if (fm.getFieldID() == thumbs[ii].getFieldID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check to see if the given FieldMapping is a valid DefaultSortField for the given FieldStandard
     */
    boolean isValidDefaultSortField(FieldMapping fm, FieldStandard fs) {

        if (isValidSortField(fm, fs) == false)
            return false;

        FieldMapping[] sorts = fs.sortFieldMappings;

        for (int ii = 0; ii < sorts.length; ii++) {
            if (fm.getFieldID() == sorts[ii].getFieldID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check to see if the given FieldMapping is a valid SortField for the given FieldStandard
     */
    boolean isValidSortField(FieldMapping fm, FieldStandard fs) {

        if (fm.isSortable() == false)
            return false;

        // then, see if it was mismatched
        Set fieldMatchSet = new HashSet(fs.getMismatches().getMismatchedFields());

        if ( !fieldMatchSet.contains(fm.getFieldName())) {
            return true;
        }


        return false;
    }

    /**
     * Check to see if the given FieldMapping is a valid ThumbnailField for the given FieldStandard
     */
    boolean isValidThumbnailField(FieldMapping fm, FieldStandard fs) {
        // first check to see if the FieldMapping displays on the thumbnail
        if (fm.isDisplayedInThumbnail() == false)
            return false;

        // then, see if it was mismatched
        Set fieldMatchSet = new HashSet(fs.getMismatches().getMismatchedFields());

        if ( !fieldMatchSet.contains(fm.getFieldName())) {
            return true;
        }

        return false;
    }

    /**
     * Does this collection allow sorting?
     */
    boolean collectionAllowsSort(String cid, TrinityCollectionInfo outerCollection, InsightSmartClient client) {
        int recordCount = getPrimaryGroupRecordCount(cid, outerCollection, client);

        Integer allowSortMax = (Integer)allowCollectionSortMaxMap.get( cid);

        // When a positive limit is set but the record count could not be found (-1), sorting is
        // refused rather than allowed.
        if ( ( recordCount == -1) && ( allowSortMax != null) && ( allowSortMax.intValue() > 0)) {

            return false;  // record count unknown while a limit is set
        }

        if ( allowSortMax == null) { // no limit configured
            return true;
        }
        else if (allowSortMax.intValue() == 0) {  // a limit of zero means no limit
            return true;
        }
        else if (recordCount > allowSortMax.intValue()) {
            return false;
        }

        return true;
    }

    /**
     * Get the number of primary group records in the given collection.
     * If the count is not cached and a collection and client are given, it is fetched through
     * updatePrimaryGroupRecordCount(), which may
     *   <b style="color:red">SLOW DOWN PERFORMANCE DRAMATICALLY</b>.
     */
    int getPrimaryGroupRecordCount(String cid, TrinityCollectionInfo outerCollection, InsightSmartClient client) {
        // The lock is held across updatePrimaryGroupRecordCount(), so a count that is not yet
        // cached is fetched by only one thread at a time. Other callers wait through that slow
        // query.
        synchronized ( primaryGroupRecordCountMap) {

            Integer initPgrc = (Integer)primaryGroupRecordCountMap.get( cid);

            if (initPgrc == null) {

                // Without a collection and a client, a missing count cannot be fetched and is
                // reported as -1.
                if ((outerCollection != null) && (client != null)) {
                    return updatePrimaryGroupRecordCount( cid, outerCollection, client);
                }
                else {
                    return -1;
                }
            }
            else {
                return initPgrc.intValue();
            }
        }
    }

    /**
     * Update the number of primary group records in a collection
     * <b style="color:red">SLOW DOWN PERFORMANCE DRAMATICALLY</b>.
     */
    int updatePrimaryGroupRecordCount(String cid, TrinityCollectionInfo outerCollection, InsightSmartClient client) {
        int collectionRecordCount = -1;

        // get the global cid for tci search
        String globalCid = cid;

        // get mappings to use when searching the collection
        FieldStandard defaultStandard = getPreferredFieldStandard(globalCid);

        // With no preferred standard, no query runs and -1 is returned. Nothing is cached, so a
        // later call tries again.
        if (defaultStandard != null) {

            TrinityCollectionInfo tci = outerCollection;
            // Incomplete collection info is replaced by the server's configuration for the
            // preferred standard. The caller's object is not modified.
            if ( !outerCollection.isInfoComplete()) {
                tci = client.getConfigurationInfo(outerCollection, defaultStandard.getStandardName());
            }

            // A profile is needed to run the query. If none can be added, -1 is returned and
            // nothing is cached.
            if ( (tci.getProfileID() == -1) && (addProfileToTCI(client, tci) == false)) {
                return -1;
            }

            // tell client to select the first open group in the profile
            int startingGroupID = tci.getInitialGroupOpen();
            GroupInformation gi = client.getGroupInfo(startingGroupID, tci);
            gi.setTci(tci);

            Vector progelVec = new Vector();
            GatewayResultsProgressListener gatewayProgListener = new GatewayResultsProgressListener(gi);
            progelVec.add(gatewayProgListener);

            ArrayList sessions = new ArrayList();
            boolean includeFullWhereCriteria = true;

            // do the "show all" query; the listener collects the total hit count
            debugOut("Updating collection record count via SHOW ALL");
            // This is a one-record "show all" query. Only the total hit count collected by the
            // progress listener is used, not the thumbnails.
            if (client.getThumbnails(0,
                1, username, defaultStandard.thumbnailFieldMappings, defaultStandard.sortFieldMappings, sessions,
                                                                  includeFullWhereCriteria, 0,
                                                                  progelVec) == null) {
                debugOut("Failed ShowAll query while getting collectionRecordCount.", 1);
                return collectionRecordCount;
            }

            synchronized ( primaryGroupRecordCountMap) {

                // A failed query returns before this point, so only a successful count is cached.
                primaryGroupRecordCountMap.put(cid, new Integer(gatewayProgListener.getTotalHitCount()));
            }

            collectionRecordCount = gatewayProgListener.getTotalHitCount();
        }

        return collectionRecordCount;
    }

    /**
     * Append the collection name and ID elements of the given collection.
     *
     * @param tci the TrinityCollectionInfo object describing the collection
     */
    void appendCollectionIDBlock(TrinityCollectionInfo tci) {

        String val_collectionName = tci.getCollectionName();

        appendAndCloseElement("collectionName",
                              null,
                              null,
                              (val_collectionName != null) ? val_collectionName : "");

        String val_cid = tci.getCollectionID();

        appendAndCloseElement("collectionID",
                              null,
                              null,
                              (val_cid != null) ? val_cid : "");

        String val_instid = tci.getInstitutionID();

        appendAndCloseElement("institutionID",
                              null,
                              null,
                              (val_instid != null) ? val_instid : "");

        String val_vcid = tci.getVCID();

        appendAndCloseElement("vcID",
                              null,
                              null,
                              (val_vcid != null) ? val_vcid : "");
    }

    /**
     * Append an empty collection result set carrying the given status, for a collection
     * whose query could not be completed.
     */
    void appendBadQueryBlock(String recordCount, int statusCode, String statusMsg, TrinityCollectionInfo tci) {

        // A bad query is reported as a result set with zero counts and false flags. Only the
        // record count and the status change.
        appendElement("collectionResultSet",
                      ATTLIST_COLLECTION_RESULT_SET,
                      new String[] { recordCount, "0",
        "0", "0", "0", "0", "false", "false" },
                      null,
                      false);

        if (tci != null) {
            appendCollectionIDBlock( tci);
        }

        appendAndCloseElement("status",
                              ATTLIST_STATUS,
                              new String[] { Integer.toString(statusCode) },
                              statusMsg);

        closeElements(1); // close collection result set
    }

    /**
     * Append the non-empty media metadata fields of the given image.
     * @param objectID the object ID we want extra Media data for
     * @param imageID the image ID we want extra Media data for
     * @param tci the TrinityCollectionInfo object describing the collection
     * @param client the InsightSmartClient
     */
    void includeMediaData(long objectID, int imageID, TrinityCollectionInfo tci, InsightSmartClient client) {

        MediaMetaData mmd = client.getFullMediaData(objectID, tci, imageID);

        if (mmd != null) {

            Vector mediaFields = mmd.getMediaFields();

            if ( (mediaFields != null) && (mediaFields.size() > 0)) {

                appendElement("mediaInfo");

                int fieldNum = 0;

                // for each field in this object
                for (Iterator mfit = mediaFields.iterator(); mfit.hasNext(); ) {

                    MediaField mediaField = (MediaField) mfit.next();

                    String value = mediaField.getValue();
                    // Empty or null media values are skipped, so field numbers count only the
                    // fields actually written.
                    if ( (value == null) || (value.equals(""))) {
                        continue;
                    }

                    appendElement("field",
                                  ATTLIST_FIELD,
                                  new String[] {mediaField.getName(), Integer.toString(++fieldNum) },
                                  null,
                                  false);

                    // fieldValueIndex = should always be 1
                    appendAndCloseElement("value",
                                          ATTLIST_VALUE,
                                          new String[] { "1" },
                                          value);

                    closeElements(1); // close field
                }

                closeElements(1); // close media info
            }
        }
    }

    /**
     * Append the full data record of the object for each of the given FieldStandards.
     * @param objectID the object ID we want extra data for
     * @param fsList the FieldStandards we want to get extra data for
     * @param tci the TrinityCollectionInfo object describing the collection
     * @param client the InsightSmartClient
     */
    void includeFullData(long objectID, List fsList, TrinityCollectionInfo tci, InsightSmartClient client) {

        boolean fullDataElemOpen = false;

        // for each FieldStandard in the list
        for (Iterator fsit = fsList.iterator(); fsit.hasNext(); ) {

            FieldStandard fullDataFS = (FieldStandard) fsit.next();
            Vector fullDataFieldValues = client.getFullInformation(objectID, tci, fullDataFS.getStandardName());

            // A standard with no full data is skipped. The fullData element opens only when the
            // first standard that has data appears, so no empty fullData element is written.
            if (fullDataFieldValues == null) {
                continue;
            }

            if ( !fullDataElemOpen) {
                appendElement("fullData");
                fullDataElemOpen = true;
            }

            // start the tag
            appendElement("objectInfo",
                          ATTLIST_OBJECT_INFO,
                          new String[] {
                          getStandardTypeString(fullDataFS.getType()),
                          fullDataFS.getStandardName() },
                          null,
                          false);

            boolean fieldGroupOpen = false;
            int fieldNum = 0;
            int fieldNumInGroup = 0;

            // for each FieldValue
            for (int fvit = 0; fvit < fullDataFieldValues.size(); fvit++) {

                FieldValue fieldValue = (FieldValue) fullDataFieldValues.get(fvit);

                String fieldDisplayName = fieldValue.getField().getFieldDisplayName();

                // Fields without a display name are dropped without numbering.
                if ( ( (fieldDisplayName == null) || fieldDisplayName.equals(""))) {
                    flush();
                    continue;
                }

                // A group header or group name closes the currently open group. Only a header
                // opens a new group, so fields after a group name are numbered at the objectInfo
                // level.
                if ( (fieldValue.isFieldGroupHeader) || (fieldValue.isFieldGroupName)) {

                    if (fieldGroupOpen) {
                        closeElements(1); // close fieldGroup
                        fieldGroupOpen = false;
                    }

                    if (fieldValue.isFieldGroupHeader) {

                        appendElement("fieldGroup",
                                      ATTLIST_FIELD_GROUP,
                                      new String[] { fieldDisplayName, Integer.toString(++fieldNum) },
                                      null,
                                      false);
                        fieldNumInGroup = 0;
                        fieldGroupOpen = true;
                    }
                }

                if ( !fieldValue.isFieldGroupHeader) {

                    appendElement("field",
                                  ATTLIST_FIELD,
                                  new String[] {
                                  fieldDisplayName, Integer.toString( (fieldGroupOpen) ? ++fieldNumInGroup : ++fieldNum)
                                  },
                                  null,
                                  false);

                    int valueCount = 0;
                    List fieldValueStrings = fieldValue.getValues();

                    for (int fvalsit = 0; (fieldValueStrings != null) && (fvalsit < fieldValueStrings.size()); fvalsit++) {

                        appendAndCloseElement("value",
                                              ATTLIST_VALUE,
                                              new String[] { Integer.toString(++valueCount) },
                                              (String) fieldValueStrings.get(fvalsit));
                    }

                    closeElements(1); // close field
                }

                flush();
            }

            if (fieldGroupOpen) {
                closeElements(1); // close fieldGroup
            }

            closeElements(1); // close objectInfo
        }

        if (fullDataElemOpen) {
            closeElements(1); // close fullData
        }
    }

    /**
     * Add a profile to the TrinityCollectionInfo object
     *
     * @param client the <code>InsightSmartClient</code> object
     * @param tci the <code>TrinityCollectionInfo</code> object
     * @return boolean true if it worked, false otherwise
     */
    boolean addProfileToTCI(InsightSmartClient client, TrinityCollectionInfo tci) {

        List workingSessions = client.startSessions();

        // Only the first session's profile is used. On any failure the session is ended and false
        // is returned.
        if ( (workingSessions != null) && (workingSessions.size() > 0)) {
            TrinityCollectionInfo workingTci = (TrinityCollectionInfo) workingSessions.get(0);
            int profileID = workingTci.getProfileID();

            if (profileID != -1) {
                tci.setProfileID(profileID);
                return true;
            }
            else {
                debugOut("Failed to start session for collection " + tci.getCollectionName(), 1);
            }
        }

        client.endSession();
        return false;
    }

    //
    // Request handling methods
    //

    private void collectionRequest() {
        CollectionRequestHandler.handleRequest(this);
    }

    private void fieldRequest(String cid, boolean includePC) {
        FieldRequestHandler.handleRequest(cid, this, includePC);
    }

    private void searchRequest() {
        SearchRequestHandler.handleRequest(this);
    }

    private void dataRequest() {
        DataRequestHandler.handleRequest(this);
    }

    //
    // Attribute wrapper classes
    //

    /**
     * Listcollections flags
     */
    class ListCollectionAttributes implements GatewayConstants {
        /** Flag to control whether personal collections should be listed or not.*/
        boolean includePC = true;

        private ListCollectionAttributes() { }

        private ListCollectionAttributes(Attributes attrs) {

            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                if (attr.equals("includePersonalCollections")) {
                    // Any value other than "true", ignoring case, gives false. A missing attribute
                    // keeps the default of true.
                    includePC = (new Boolean(val)).booleanValue();
                }
            }
        }
    }

    class FieldRequestAttributes extends ListCollectionAttributes {

        private FieldRequestAttributes(Attributes attrs) {
            super(attrs);
        }
    }

    class DataRequestAttributes implements GatewayConstants {

        String collectionID;
        int maxImageSize;

        private DataRequestAttributes() {
            maxImageSize = -1;
        }

        private DataRequestAttributes(Attributes attrs) {
            maxImageSize = -1;

            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                if (attr.equals("cid")) {
                    collectionID = val;
                }
                else if (attr.equals("maxImageSize")) {

                    // A maxImageSize that is not numeric is ignored and stays -1, unlike in
                    // SearchRequestAttributes, where it is an error.
                    try {
                        maxImageSize = Integer.parseInt(val);
                    }
                    catch (NumberFormatException nfe) {
                    }
                }
            }
        }
    }

    class SearchRequestAttributes implements GatewayConstants {

        String mappingType = "native",
            mappingName = null;

        int recordCount = 0,
            firstRecordIndex = 0,
            maxImageSize = -1;

        boolean includeGWLaunchURL = true,
            includeThumbLabels = true,
            includeFullDataRecord = true,
            includeThumbnailUrl = true,
            includeIWLaunchURL = true,
            includeFullDetail = true;

        private SearchRequestAttributes() {
        }

        private SearchRequestAttributes(Attributes attrs) throws SAXParseException {

            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                try {

                    if (attr.equals("mappingType")) {
                        mappingType = val;
                    }
                    else if (attr.equals("mappingName")) {
                        mappingName = val;
                    }
                    else if (attr.equals("recordCount")) {
                        recordCount = Integer.parseInt(val);

                        // we limit the recordCount to 500,000
                        if (recordCount > 500000) {
                            recordCount = 500000;
                        }
                    }
                    else if (attr.equals("firstRecordIndex")) {
                        // internal index starts at 0
                        firstRecordIndex = Integer.parseInt(val) - 1;

                        if (firstRecordIndex < 0) {
                            firstRecordIndex = 0;
                        }
                    }
                    else if (attr.equals("maxImageSize")) {
                        maxImageSize = Integer.parseInt(val);
                    }
                    else if (attr.equals("includeGroupWorkspaceLaunchURL")) {
                        // Only the exact text "true" turns these flags on. Any other value turns
                        // them off.
                        includeGWLaunchURL = val.equals("true") ? true : false;
                    }
                    else if (attr.equals("includeThumbnailLabels")) {
                        includeThumbLabels = val.equals("true") ? true : false;
                    }
                    else if (attr.equals("includeFullDataRecord")) {
                        includeFullDataRecord = val.equals("true") ? true : false;
                    }
                    else if (attr.equals("includeThumbnailUrl")) {
                        includeThumbnailUrl = val.equals("true") ? true : false;
                    }
                    else if (attr.equals("includeImageWorkspaceLaunchURL")) {
                        includeIWLaunchURL = val.equals("true") ? true : false;
                    }
                    else if (attr.equals("includeFullDetail")) {
                        includeFullDetail = val.equals("true") ? true : false;
                    }
                }
                catch (NumberFormatException nfe) {
                    throw new SAXParseException("searchRequest attribute number format error", locator);
                }
            }
        }
    }

    class ReturnResultInAttributes implements GatewayConstants {

        String mappingType = "native",
            mappingName = null;

        private List thumbnailFields = new ArrayList();

        private ReturnResultInAttributes() {
        }

        private ReturnResultInAttributes(Attributes attrs) {

            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                if (attr.equals("mappingType")) {
                    mappingType = val;
                }
                else if (attr.equals("mappingName")) {
                    mappingName = val;
                }
            }
        }

        void addThumbnailField(String field) throws SAXException {

            // Four thumbnail fields are already stored, so a fifth is rejected. fatalError()
            // always throws.
            if (thumbnailFields.size() == 4) {
                fatalError(new SAXParseException("Maximum four thumbnail fields", locator));
            }

            thumbnailFields.add(field);
        }

        boolean hasThumbnailFields() {
            return (thumbnailFields.size() > 0);
        }

        List getThumbnailFields() {
            return this.thumbnailFields;
        }
    }

    class ObjectAttributes implements GatewayConstants {
        long objectID = -1,
            imageID = -1;

        private ObjectAttributes() {
        }

        private ObjectAttributes(Attributes attrs) throws SAXParseException {
            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                try {

                    if (attr.equals("objectID")) {
                        objectID = Long.parseLong(val);
                    }
                    else if (attr.equals("imageID")) {
                        imageID = Long.parseLong(val);
                    }
                }
                catch (NumberFormatException nfe) {
                    throw new SAXParseException("Attribute must be numeric: " + val, locator);
                }
            }
        }
    }

    class Criterion implements GatewayConstants {
        String condition = "CONTAINS";
        String type = "text";
        String fieldname = null;
        String fieldtype = "keyword";
        int relationship = 2; // CONTAINS
        int booleanOperator = 0;

        CriterionValue criterionValue = new StringCriterionValue("");

        private Criterion() {
        }

        private Criterion(Attributes attrs) throws SAXParseException {

            for (int ii = 0; ii < attrs.getLength(); ii++) {

                String attr = attrs.getLocalName(ii);
                String val = attrs.getValue(ii);

                if (attr.equals("condition")) {
                    condition = val;
                }
                else if (attr.equals("type")) {
                    type = val;
                }
                else if (attr.equals("fieldname")) {
                    fieldname = val;
                }
                else if (attr.equals("fieldtype")) {
                    fieldtype = val;
                }
                else if (attr.equals("booleanOperator")) {

                    // Any value other than "AND" leaves booleanOperator at 0.
                    if (val.equals("AND")) {
                        booleanOperator = 1;
                    }
                }
            }

            // relationship codes: 1 EQUALS, 2 CONTAINS, 3 BEGINS_WITH, 4 ENDS_WITH,
            // 5 GREATER_THAN, 6 LESS_THAN, 9 DOES_NOT_CONTAIN
            if (condition.equals("BEGINS_WITH")) {
                relationship = 3;
            }
            else if (condition.equals("ENDS_WITH")) {
                relationship = 4;
            }
            else if (condition.equals("DOES_NOT_CONTAIN")) {
                relationship = 9;
            }
            else if (condition.equals("LESS_THAN")) {
                relationship = 6;
            }
            else if (condition.equals("GREATER_THAN")) {
                relationship = 5;
            }
            else if (condition.equals("EQUALS")) {
                relationship = 1;
            }

            // Unknown conditions keep relationship 2 (CONTAINS). A keyword criterion therefore
            // needs an explicit "EQUALS".
            if (fieldtype.equals("keyword")) {

                if (relationship != 1) {
                    throw new SAXParseException("Keywords only support condition 'EQUALS'.", locator);
                }

                if ( !type.equals("text")) {
                    throw new SAXParseException("Keywords must be of type 'text'.", locator);
                }
            }

            if (fieldtype.equals("data")) {

                // Other types for a data field are not checked here.
                if (type.equals("numeric")) {

                    if ( (relationship != 6)
                        && (relationship != 5)
                        && (relationship != 1)) {
                        throw new SAXParseException("Numeric data field can't use condition '" + condition + "'.", locator);
                    }
                }
                else if (type.equals("text")) {

                    if ( (relationship != 3)
                        && (relationship != 4)
                        && (relationship != 9)
                        && (relationship != 2)
                        && (relationship != 1)) {
                        throw new SAXParseException("Text data field can't use condition '" + condition + "'.", locator);
                    }
                }
            }
        }

        private void setValue(String val) {
            criterionValue = new StringCriterionValue(val);
        }
    }
}
