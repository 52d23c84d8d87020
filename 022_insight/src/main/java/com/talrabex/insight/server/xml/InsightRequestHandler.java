/*
 * Parses an XML request with a SAX reader that uses this object as both its content handler and
 * its error handler, and builds the XML response text as elements open and close. startElement
 * collects request attributes, criteria, sort fields and thumbnail fields into per-request fields.
 * endElement hands that state to the collection, field, search or data request handler classes,
 * which call back into the append, close and lookup helpers here. Field standards, thumbnail and
 * sort field lists, sort limits and record counts are cached per collection key in static maps
 * shared by every instance. processRequest is the entry point: it writes the header, runs the
 * parse, writes the final status and resets all per-request state.
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.MediaField;
import com.talrabex.insight.server.MediaMetaData;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.io.IOException;
import java.io.PrintWriter;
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
 * Per-request state lives in instance fields and is cleared at the end of each processRequest
 * call, while the SAX reader built in the constructor is kept and reused for later requests on the
 * same instance.
 */
public class InsightRequestHandler implements GatewayConstants, ContentHandler,
                                              ErrorHandler {
    /**
     * Defaults to 10 and is passed to InsightSmartClient.enableProxyServerMode each time
     * getFieldStandards fills the cache for a collection; setMaxClientProxies changes it for all
     * instances at once.
     */
    private static int maxClientProxies = 10;
    /**
     * Maps a collection key of the form "collectionID::institutionID::VCID" to its List of
     * FieldStandard, filled once per key by getFieldStandards and read by every later request in
     * any instance.
     */
    private static final Map fieldStandardsMap = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a collection key to a Map from FieldStandard to its thumbnail FieldMappings that are
     * not mismatched; a standard has an entry only when at least one such mapping remains.
     */
    private static final Map thumbnailStandardsMap = Collections.synchronizedMap(new HashMap());
    /**
     * Same shape as the thumbnail map, but holds each standard's usable sort FieldMappings;
     * standards with none have no entry.
     */
    private static final Map sortStandardsMap = Collections.synchronizedMap(new HashMap());
    /**
     * Collection key to Integer record count; this map is not a synchronized wrapper, so every
     * access goes through a synchronized block on the map itself.
     */
    static final Map primaryGroupRecordCountMap = new HashMap();
    /**
     * Collection key to the AllowCollectionSortMax server property, stored only when the server's
     * properties contain it; collectionAllowsSort treats an absent entry as no limit.
     */
    static final Map allowCollectionSortMaxMap = Collections.synchronizedMap(new HashMap());

    /**
     * Each character here is replaced by the string at the same index in the replacement array, so
     * the two arrays must stay aligned in length and order.
     */
    private static final char[] badPCDataChars = {'<', '>', '&', '\'', '\"'};
    private static final String[] pCDataReplacements = {"&lt;", "&gt;", "&amp;", "&apos;", "&quot;"};

    /**
     * Attribute values are escaped like character data except for '>', which XML allows unescaped
     * inside an attribute value; values are always written between double quotes.
     */
    private static final char[] badAttValueChars = {'<', '&', '\'', '\"'};
    private static final String[] attValueReplacements = {"&lt;", "&amp;", "&apos;", "&quot;"};

    /**
     * Tab, line feed and carriage return are the only control characters the XML 1.0 Char
     * production permits, so encode accepts them alongside the two ranges.
     */
    private static final char[] uTFXMLChars = {0x09, 0x0A, 0x0D};
    /**
     * Two inclusive [start, end] ranges filled in the static block; encode loops over exactly two
     * ranges, so adding a range also means changing that loop bound.
     */
    private static final char[][] uTFXMLRanges = new char[2][2];

    /**
     * Replaces any character outside the allowed XML set; setting it to null turns that check off,
     * and such characters are then copied unchanged.
     */
    private String invalidXMLReplacement = "?";

    static {
        // Together with the three control characters, these ranges give the XML 1.0 allowed set
        // below 0x10000. 0x20 to 0xD7FF stops before the surrogate block, and 0xE000 to 0xFFFD
        // leaves out 0xFFFE and 0xFFFF. Because Java chars are UTF-16 units, each half of a
        // supplementary character falls outside both ranges and is replaced.
        uTFXMLRanges[0][0] = 0x20;
        uTFXMLRanges[0][1] = 0xD7ff;
        uTFXMLRanges[1][0] = 0xE000;
        uTFXMLRanges[1][1] = 0xFFFD;

        debugOut("Default maxClientProxies: " + maxClientProxies, 1);
    }

    /**
     * The one-argument form logs at level 2, and both forms prefix the class name.
     */
    public static void debugOut(String text) {
        debugOut(text, 2);
    }

    public static void debugOut(String text, int debugLevel) {
        Debug.debugOut("InsightRequestHandler: " + text, debugLevel);
    }

    private InsightRequestHandler() {

    }

    /**
     * Builds a validating SAX reader of the named parser class with external entity loading turned
     * off, and registers this object for content and error callbacks. Each collection is indexed
     * by collection ID, institution ID and VCID joined with "::"; for example "A", "I" and "V"
     * give "A::I::V". A later collection with the same key replaces an earlier one.
     */
    public InsightRequestHandler(List collections, String parserClass, String
                                 responseSystemID, String username, String userServerAddress) throws SAXException {
        reader = XMLReaderFactory.createXMLReader(parserClass);
        // With validation on, DTD violations reach error(), which passes them to fatalError, so
        // they end the parse instead of only being reported.
        reader.setFeature("http://xml.org/sax/features/validation", true);
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setContentHandler(this);
        reader.setErrorHandler(this);

        debugOut("Instantiated handler.  " + collections.size() + " collections.");
        for (Iterator it = collections.iterator(); it.hasNext();) {
            TrinityCollectionInfo curTCI = (TrinityCollectionInfo)it.next();
            String mapKey = curTCI.getCollectionID() + "::" +
                            curTCI.getInstitutionID() + "::" + curTCI.getVCID();

            // A virtual collection that flattens to more than one single collection is left out of
            // collectionMap, so no request can reach it by key; one that flattens to exactly one
            // collection is kept.
            if (curTCI instanceof VirtualCollectionInfo &&
                VirtualCollectionInfo.flattenSingleInfo(curTCI).size() > 1) {
                debugOut("\tIgnoring multi-collection virtual collection cid = " + mapKey, 1);
            } else {
                collectionMap.put(mapKey, curTCI);
                debugOut("\tcid = " + mapKey);
            }
        }

        // username is passed to the SHOW ALL query in updatePrimaryGroupRecordCount, and
        // responseSystemID becomes the DTD system identifier in appendHeader.
        this.username = username;
        this.responseSystemID = responseSystemID;
        this.userServerAddress = userServerAddress;
    }

    /**
     * Affects only cache fills that happen afterwards; standards already cached by
     * getFieldStandards are not rebuilt.
     */
    public static void setMaxClientProxies(int maxProxies) {
        debugOut("Setting maximum number of client proxies to: " + maxProxies, 1);
        maxClientProxies = maxProxies;
    }

    private XMLReader reader = null;
    private InputSource request = null;
    private PrintWriter response = null;
    String username = null;
    private String responseSystemID = null;
    String userServerAddress = null;
    /**
     * Pending response text. When a PrintWriter is attached, flush() writes it out and starts a
     * new buffer; otherwise it accumulates the whole response for the one-argument processRequest
     * to return.
     */
    private StringBuffer responseBuffer = null;
    /**
     * Current nesting depth used for indentation; appendElement raises it for each opened element,
     * and each close lowers it again.
     */
    private int indentLevel = 0;
    /**
     * Names of open response elements, innermost at index 0, so closeElements pops from the front.
     */
    private List openElementStack = new ArrayList();
    /**
     * Filled only by the constructor; the request handlers and getFieldStandards look collections
     * up here by their "::"-joined key.
     */
    Map collectionMap = new HashMap();
    Locator locator = null;
    /**
     * True from the start of a request element until fatalError writes its status; clearing it
     * keeps a repeated fatalError call from writing a second status for the same request.
     */
    boolean parsingRequest = false;
    /**
     * Set by criteria elements so one request can't hold both keyword and data criteria; both
     * flags are reset after every request.
     */
    boolean haveDataCriterion = false;
    boolean haveKeywordCriterion = false;
    /**
     * Cleared once a fieldCollection element has named a collection, so the closing fieldRequest
     * lists fields for every collection only when none was named.
     */
    boolean listAllCollectionFields = true;

    /**
     * Starts at 7 and is changed only by setResponseStatus as handlers report results; the finally
     * block in processRequest resets it to CODE_NO_RESULTS for the next request.
     */
    int responseStatus = 7;

    Attributes fieldCollectionAttributes = null;
    SearchRequestAttributes searchRequestAttributes = null;
    DataRequestAttributes dataRequestAttributes = null;
    List searchCollectionAttributes = new ArrayList();
    List returnResultInAttributes = new ArrayList();
    List searchSortFields = new ArrayList();
    List criteriaList = new ArrayList();
    List objectAttributes = new ArrayList();

    /**
     * With no writer, flush() writes nothing, so the whole response stays in responseBuffer; it is
     * handed back and the field cleared so the handler keeps no reference to the text.
     */
    public StringBuffer processRequest(InputSource request, String publicID) throws IOException, SAXException {
        processRequest(request, publicID, null);
        StringBuffer retVal = responseBuffer;
        responseBuffer = null;
        return retVal;
    }

    /**
     * Writes the XML header and an open insightResponse element, copies the request's doctype
     * tail, then parses. The parse callbacks append the nested responses, and a status element is
     * added at the end whether the parse succeeds or fails.
     */
    public void processRequest(InputSource request, String publicID, PrintWriter response) throws IOException, SAXException {
        long t = System.currentTimeMillis();
        debugOut("processing request");
        this.request = request;
        this.response = response;
        boolean exceptionThrown = false;

        responseBuffer = new StringBuffer();
        appendHeader();
        appendElement("insightResponse");

        // Everything from the first "<insightRequest" in publicID onward is copied into the
        // response unescaped, right after the opening element; when the marker is absent or
        // publicID is null, nothing is copied.
        if (publicID != null) {
            int doctypeIndex = publicID.indexOf("<insightRequest");
            if (doctypeIndex >= 0) {
                responseBuffer.append(publicID.substring(doctypeIndex));
            }
        }
        flush();

        try {
            // Parsing drives startElement and endElement, which append the response elements and
            // run the request handlers as each request element closes.
            reader.parse(request);

        } catch (SAXParseException spe) {
            closeElements("insightResponse", false);
            appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
                new String[] {Integer.toString(1)},
                GatewayConstants.RESULT_MESSAGE[1] + spe.getMessage());

            exceptionThrown = true;

        } catch (Exception e) {
            debugOut("Exception in InsightRequestHandler:", 1);
            Debug.debugOut(e, 1);

            closeElements("insightResponse", false);
            appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
                new String[] {Integer.toString(2)},
                GatewayConstants.RESULT_MESSAGE[2] + e.toString());

            exceptionThrown = true;
        } finally {
            // Only a parse that threw nothing reports the accumulated responseStatus with its
            // standard message.
            if (!exceptionThrown) {
                closeElements("insightResponse", false);
                appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
                    new String[] {Integer.toString(responseStatus)},
                    GatewayConstants.RESULT_MESSAGE[responseStatus]);
            }

            // -1 closes every remaining open element, which here includes insightResponse itself,
            // and the final flush sends the tail to the writer if there is one.
            closeElements(-1);
            flush();

            // Every per-request field goes back to its starting value so the reused reader and
            // handler can take the next request; the lists are replaced rather than emptied.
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
            searchCollectionAttributes = new ArrayList();
            returnResultInAttributes = new ArrayList();
            criteriaList = new ArrayList();
            searchSortFields = new ArrayList();
            objectAttributes = new ArrayList();
            responseStatus = CODE_NO_RESULTS;

            t = System.currentTimeMillis() - t;
            debugOut("Time in processRequest: " + (t / 1000.0) + "seconds.");
        }
    }

    /**
     * Passing null turns off the replacement of characters outside the XML range; escaping of
     * markup characters still happens.
     */
    public void setInvalidXMLReplacement(String replacement) {
        invalidXMLReplacement = replacement;
    }

    public String getInvalidXMLReplacement() {
        return invalidXMLReplacement;
    }

    /**
     * Character data is stored as the value of the most recently started criteria element. Each
     * chunk is added to the text already received for that element.
     */
    public void characters(char[] text, int start, int length) throws SAXException {
        // A parser may split one text node across several calls. setValue appends each chunk to
        // the text held so far, so "abc" delivered as "ab" and then "c" ends as the value "abc" on
        // the last criterion in criteriaList.
        String val = new String(text, start, length);
        Criterion curCrit = (Criterion)criteriaList.get(criteriaList.size() - 1);
        curCrit.setValue(val);
    }

    public void endDocument() throws SAXException {
    }

    /**
     * Closing one of the four request elements runs its handler and then writes a status element
     * after whatever the handler appended. Closing listCollections runs collectionRequest, and
     * closing fieldCollection runs fieldRequest for the collection key given as its first
     * attribute.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        debugOut("Ending element: (" + uri + ", " + localName + ", " + qName + ")", 3);

        if (localName.equals("collectionRequest") ||
            localName.equals("fieldRequest") ||
            localName.equals("searchRequest") ||
            localName.equals("dataRequest")) {

            if (localName.equals("searchRequest")) {
                searchRequest();

            } else if (localName.equals("dataRequest")) {
                dataRequest();

            } else if (listAllCollectionFields && localName.equals("fieldRequest")) {
                //iterate over the collectionMap doing fieldRequest() on each of them...
                for (Iterator it = collectionMap.keySet().iterator(); it.hasNext();) {
                    fieldRequest((String)it.next());
                }
            }

            appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
                new String[] {Integer.toString(responseStatus)},
                GatewayConstants.RESULT_MESSAGE[responseStatus]);

        } else if (localName.equals("listCollections")) {
            collectionRequest();

        } else if (localName.equals("fieldCollection")) {
            // Uses the first attribute's value as the collection key, so it has to match a key in
            // collectionMap such as "A::I::V".
            fieldRequest(fieldCollectionAttributes.getValue(0));
            listAllCollectionFields = false;
        }
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }

    public void skippedEntity(String name) throws SAXException {
    }

    public void startDocument() throws SAXException {
        debugOut("Starting document.", 3);
    }

    /**
     * Request elements open the matching response element and set parsingRequest, child elements
     * store their attributes for endElement, and any other element name ends the parse.
     * SAXParseExceptions from the attribute classes are routed through fatalError so a status gets
     * written.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            debugOut("Starting element: (" + uri + ", " + localName + ", " + qName + ")", 3);

            if (localName.equals("insightRequest") ||
                localName.equals("listCollections")) {
                //do nothing

            } else if (localName.equals("collectionRequest")) {
                appendElement("collectionResponse");
                parsingRequest = true;

            } else if (localName.equals("fieldRequest")) {
                appendElement("fieldResponse");
                parsingRequest = true;

            } else if (localName.equals("dataRequest")) {
                dataRequestAttributes = new DataRequestAttributes(attributes);
                appendElement("dataResponse");
                parsingRequest = true;

            } else if (localName.equals("searchRequest")) {
                appendElement("searchResponse");
                parsingRequest = true;

                searchRequestAttributes = new SearchRequestAttributes(attributes);

            } else if (localName.equals("fieldCollection")) {
                fieldCollectionAttributes = attributes;

            } else if (localName.equals("searchCollection")) {
                // Only the first attribute's value is kept, taken as a collection key.
                searchCollectionAttributes.add(attributes.getValue(0));

            } else if (localName.equals("sortField")) {
                // The size check comes before add, so at most four sort fields are accepted; a
                // fifth throws out of fatalError before it can be added.
                if (searchSortFields.size() == 4) fatalError(new SAXParseException("Maximum four sort fields", locator));
                searchSortFields.add(attributes.getValue(0));

            } else if (localName.equals("returnResultIn")) {
                returnResultInAttributes.add(new ReturnResultInAttributes(attributes));

            } else if (localName.equals("thumbnailField")) {
                // A thumbnailField belongs to the most recent returnResultIn; one that appears
                // before any returnResultIn is ignored.
                if (returnResultInAttributes.size() > 0) {
                    ((ReturnResultInAttributes)returnResultInAttributes.get(returnResultInAttributes.size() - 1)).addThumbnailField(attributes.getValue(0));
                }

            } else if (localName.equals("objectCriteria")) {
                objectAttributes.add(new ObjectAttributes(attributes));

            } else if (localName.equals("criteria")) {
                Criterion curCriterion = new Criterion(attributes);

                // The Criterion constructor already checks each criterion on its own; these checks
                // cover rules that span several criteria in one request.
                if (curCriterion.fieldtype.equals("keyword")) {
                    if (haveDataCriterion) {
                        fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
                    }

                    // booleanOperator stays 0 unless the attribute is exactly "AND", so every
                    // keyword criterion after the first must say AND; a second keyword criterion
                    // without it ends the parse.
                    if (curCriterion.booleanOperator == 0 && criteriaList.size() > 0) {
                        fatalError(new SAXParseException("Keyword searches only support AND.", locator));
                    }

                    haveKeywordCriterion = true;

                } else if (curCriterion.fieldtype.equals("data")) {
                    if (haveKeywordCriterion) {
                        fatalError(new SAXParseException("Can't mix keyword and data criteria", locator));
                    }
                    haveDataCriterion = true;
                }
                criteriaList.add(curCriterion);

            } else {
                // This also rejects child elements the DTD may allow but this handler does not
                // know.
                fatalError(new SAXParseException("Doctype must be insightRequest", locator));
            }

            // With a writer attached, output appears as each element starts instead of only at the
            // end.
            flush();

        } catch (SAXParseException spe) {
            fatalError(spe);
        }
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    /**
     * Recoverable errors, validation errors among them, are treated as fatal.
     */
    public void error(SAXParseException spe) throws SAXException {
        fatalError(spe);
    }

    /**
     * Writes a status with code 1 only when inside a request element, then rethrows to stop the
     * parse. processRequest's catch then closes the inner elements and adds its own status, so the
     * response carries one status inside the request's element and another at the insightResponse
     * level.
     */
    public void fatalError(SAXParseException spe) throws SAXException {
        if (parsingRequest) {
            parsingRequest = false;

            appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
                new String[] {Integer.toString(1)},
                GatewayConstants.RESULT_MESSAGE[1] + spe.getMessage());
        }
        flush();
        throw spe;
    }

    /**
     * Warnings are only logged and do not affect the response.
     */
    public void warning(SAXParseException spe) throws SAXException {
        debugOut("Warning:  " + spe);
    }

    /**
     * Without a writer, nothing is written and the buffer keeps growing until processRequest
     * returns it.
     */
    void flush() {
        if (response != null) {
            response.print(responseBuffer.toString());
            response.flush();
            responseBuffer = new StringBuffer();
        }
    }

    /**
     * Two spaces per nesting level.
     */
    private void indent(int curIndent) {
        for (int i = 0; i < curIndent; i++) {
            responseBuffer.append("  ");
        }
    }

    /**
     * Attribute values are paired with names by index, so attVals must be at least as long as
     * attNames; a null value is written as the text "null". With no value and close set, the
     * result is an empty tag. With a value and close set, the element is written on one line:
     * ("value", {"n"}, {"1"}, "a<b", true) gives <value n="1" >a&lt;b</value>. Without close, only
     * the start tag is written and the name is pushed as the innermost open element.
     */
    void appendElement(String elementName, String[] attNames, String[] attVals,
                       String elementVal, boolean close) {
        debugOut("Append element:  " + elementName, 3);

        // Post-increment: this tag is indented at the current depth, and the depth rises for its
        // children; the close paths below lower it again.
        indent(indentLevel++);
        responseBuffer.append('<').append(elementName);

        if (attNames != null) {
            responseBuffer.append(' ');
            for (int i = 0; i < attNames.length; i++) {
                responseBuffer.append(attNames[i]).append("=\"").
                    append(attValueEncode(attVals[i])).append("\"").
                    append(" ");
            }
        }

        if (elementVal == null && close) {
            responseBuffer.append("/>\n");
            indentLevel--;
        } else {
            responseBuffer.append('>');
            if (elementVal != null) responseBuffer.append(pcDataEncode(elementVal));
            if (!close) {
                responseBuffer.append('\n');
                // Inserted at the front so index 0 is always the innermost open element, matching
                // how closeElements pops.
                openElementStack.add(0, elementName);

            } else {
                indentLevel--;
                responseBuffer.append(end(elementName));
            }
        }
    }

    void appendElement(String elementName) {
        appendElement(elementName, null, null, null, false);
    }

    void appendElement(String elementName, boolean close) {
        appendElement(elementName, null, null, null, close);
    }

    void appendAndCloseElement(String elementName) {
        appendElement(elementName, true);
    }

    void appendAndCloseElement(String elementName, String[] attNames,
                               String[] attVals, String elementVal) {
        appendElement(elementName, attNames, attVals, elementVal, true);
    }

    /**
     * responseSystemID is written into the doctype unescaped.
     */
    private void appendHeader() {
        responseBuffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n");
        responseBuffer.append("<!DOCTYPE insightResponse SYSTEM " +
                              "\"" + responseSystemID + "\">\n\n");
    }

    /**
     * Pops innermost elements until elementName is on top, and with closeMatch pops that element
     * too. If the name is not open at all, every element is closed, since only an empty stack ends
     * the loop. For example, with the stack [field, objectInfo, fullData, insightResponse],
     * closing to "insightResponse" without closeMatch writes three end tags.
     */
    void closeElements(String elementName, boolean closeMatch) {
        if (openElementStack == null || openElementStack.size() <= 0) return;
        while (true) {
            if (openElementStack.size() <= 0) return;
            String closeName = (String)openElementStack.get(0);
            if (closeName.equals(elementName)) break;
            closeElements(1);
        }

        if (closeMatch) {
            closeElements(1);
        }
    }

    /**
     * -1, or any count larger than the stack, closes every open element; 0 closes none.
     */
    void closeElements(int loopCount) {
        int stackSize = openElementStack.size();
        if (loopCount == -1 || loopCount > stackSize) {
            loopCount = stackSize;
        }

        for (int i = 0; i < loopCount; i++) {
            // Pre-decrement so the end tag lines up with its start tag, which was indented before
            // the depth was raised.
            indent(--indentLevel);
            String elementName = (String)openElementStack.remove(0);
            responseBuffer.append(end(elementName));
        }
    }

    private StringBuffer end(String elementName) {
        return new StringBuffer("</").append(elementName).append(">\n");
    }

    private StringBuffer encode(String sourceText, char[] badChars, String[] replacements) {
        if (sourceText == null) return null;

        char[] textChars = sourceText.toCharArray();
        StringBuffer retVal = new StringBuffer();

        for (int i = 0; i < textChars.length; i++) {
            boolean badChar = false;
            char curChar = textChars[i];

            for (int ii = 0; ii < badChars.length; ii++) {
                if (curChar == badChars[ii]) {
                    badChar = true;
                    retVal.append(replacements[ii]);
                    break;
                }
            }

            //make sure the char is allowed according to the XML spec for UTF-8...
            if (!badChar && invalidXMLReplacement != null) {
                boolean inRange = false;

                for (int rangeNum = 0; rangeNum < 2; rangeNum++) {
                    char beginRangeChar = uTFXMLRanges[rangeNum][0];
                    char endRangeChar = uTFXMLRanges[rangeNum][1];

                    if (curChar >= beginRangeChar && curChar <= endRangeChar) {
                        inRange = true;
                        break;
                    }
                }

                // Characters below 0x20 fail both ranges, so only the three listed control
                // characters get past this test.
                if ((!inRange) &&
                    (curChar != uTFXMLChars[0] && curChar != uTFXMLChars[1] && curChar != uTFXMLChars[2])) {
                    badChar = true;
                    retVal.append(invalidXMLReplacement);
                }
            }

            if (!badChar) {
                retVal.append(curChar);
            }
        }

        return retVal;
    }

    /**
     * Used for every attribute value written by appendElement.
     */
    private StringBuffer attValueEncode(String sourceText) {
        return encode(sourceText, badAttValueChars, attValueReplacements);
    }

    /**
     * Used only for element content, when appendElement is given a non-null value.
     */
    private StringBuffer pcDataEncode(String sourceText) {
        return encode(sourceText, badPCDataChars, pCDataReplacements);
    }


    /**
     * Combines per-collection outcomes into one request status. From 7, a failure gives
     * CODE_COMPLETE_FAILURE and a success gives CODE_SUCCESS. From 0, a failure gives
     * CODE_PARTIAL_FAILURE, and from 6, a success gives CODE_PARTIAL_FAILURE. Any other
     * combination leaves the status unchanged.
     */
    void setResponseStatus(boolean resultFound) {
        if (!resultFound) {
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

    /**
     * Types 2 and 3 both report as "standard" and type 1 as "native"; any other type gives null,
     * which getFieldStandards uses to leave that standard out of the cache.
     */
    String getStandardTypeString(int fieldStandardType) {
        switch(fieldStandardType) {
            case 2:
            case 3:
                return "standard";

            case 1:
                return "native";

            default: return null;
        }
    }

    /**
     * Types 1 and 3 both report as "text" and type 2 as "numeric"; anything else gives null.
     */
    String getMappingTypeString(int fieldStandardMappingType) {
        switch(fieldStandardMappingType) {
            case 1:
            case 3:
                return "text";

            case 2:
                return "numeric";

            default: return null;
        }
    }

    /**
     * The multi-page flag is checked first, so results that have both series flags report as
     * multi-page.
     */
    String getObjectTypeString(InsightSmartClientResults results) {
        if (results.hasMpdSeries) {
            return "multi-page-document";

        } else if (results.hasMviSeries) {
            return "multi-view-document";

        } else {
            return "media";
        }
    }

    String getMediaTypeString(int mediaType) {
        switch (mediaType) {
            case 2 : return "audio";
            case 1 : return "image";
            case 4 : return "qtvr";
            case 3 : return "video";
            default: return "unknown";
        }
    }

    /**
     * For mappingType "native", returns the first cached standard whose type reads as "native" and
     * ignores mappingName. Otherwise it returns the first standard whose name equals mappingName.
     * It returns null when nothing matches or the cache can't be filled, and mappingType must not
     * be null.
     */
    FieldStandard getFieldStandard(String cid, String mappingType, String mappingName) {
        List fieldStandards = getFieldStandards(cid);
        FieldStandard retVal = null;

        if (fieldStandards != null) {
            for (int i = 0; i < fieldStandards.size(); i++) {
                FieldStandard loopValue = (FieldStandard)fieldStandards.get(i);

                if (mappingType.equals("native")) {
                    String curStandardType = getStandardTypeString(loopValue.getType());

                    if (curStandardType != null && curStandardType.equals("native")) {
                        retVal = loopValue;
                        break;
                    }

                } else if (loopValue.getStandardName().equals(mappingName)) {
                    retVal = loopValue;
                    break;
                }
            }
        }

        return retVal;
    }

    /**
     * Standards keep the order of the server's preference list, so index 0 is the most preferred
     * standard that was kept.
     */
    FieldStandard getPreferredFieldStandard(String cid) {
        List standards = getFieldStandards(cid);
        FieldStandard retVal = null;

        if (standards != null && standards.size() > 0) {
            retVal = (FieldStandard)standards.get(0);
        }

        return retVal;
    }

    /**
     * Locks on the interned key string, so concurrent callers for one collection fill the cache
     * once while other collections proceed. It returns null for an unknown key or a failed
     * connection, and since nothing is cached then, the next call tries again.
     */
    List getFieldStandards(String cid) {
        synchronized(cid.intern()) {
            List retStandards = (List)fieldStandardsMap.get(cid);

            if (retStandards == null) {
                TrinityCollectionInfo tci = (TrinityCollectionInfo)collectionMap.get(cid);
                if (tci == null) {
                    retStandards = null;

                } else {
                    // A fresh client is opened for each cache fill and closed once all three
                    // caches for the key are written.
                    InsightSmartClient connection = new InsightSmartClient(tci);

                    if (!connection.areConnectionsGood()) {
                        retStandards = null;

                    } else {
                        InsightSmartClient.enableProxyServerMode(maxClientProxies);
                        //populate the various cached fields and fieldMappings...
                        Map propsMap = connection.getServerProps();
                        // The property value is cast to Integer, so the server must supply it as
                        // one; a missing property leaves the sort-limit map without an entry for
                        // this key.
                        Integer allowCollectionSortMax = (Integer)propsMap.get("AllowCollectionSortMax");

                        if (allowCollectionSortMax != null) {
                            allowCollectionSortMaxMap.put(cid, allowCollectionSortMax);
                        }

                        List fieldStandardList = new ArrayList();
                        Map thumbMap = new HashMap();
                        Map sortMap = new HashMap();
                        Vector standardStrings = connection.getStandardPreferences(tci);

                        for (int i = 0; i < standardStrings.size(); i++) {
                            String standardName = (String)standardStrings.get(i);
                            FieldStandard fs = connection.getFieldStandard(standardName);

                            if (fs != null) {
                                // Only standards whose type reads as "standard" or "native" are
                                // kept, and each kept one gets its usable thumbnail and sort
                                // fields computed here.
                                if (getStandardTypeString(fs.getType()) != null) {
                                    //valid FieldStandards (STANDARD_TYPE & NATIVE_TYPE)...
                                    fieldStandardList.add(fs);

                                    List thumbList = getThumbnailFields(fs);
                                    if (thumbList.size() > 0) {
                                        thumbMap.put(fs, thumbList);
                                    } else {
                                        debugOut("FieldStandard " + standardName + ", collectionID " + cid +
                                            " doesn't support thumbnails.", 1);
                                    }

                                    List sortList = getSortFields(fs);
                                    if (sortList.size() > 0) {
                                        sortMap.put(fs, sortList);
                                    } else {
                                        debugOut("FieldStandard " + standardName + ", collectionID " + cid +
                                            " doesn't support sorting.", 1);
                                    }
                                }
                            } else {
                                debugOut("Got null FieldStandard for " + standardName + ", collectionID " + cid, 1);
                            }
                        }

                        retStandards = fieldStandardList;

                        debugOut("Initialized FieldStandard cache for collectionID " + cid);
                        // All three maps get their entry for the key together. supportsThumbnails
                        // and supportsSort read the per-key map without a null check, so
                        // getFieldStandards must have succeeded for that key before they are
                        // called.
                        fieldStandardsMap.put(cid, retStandards);
                        thumbnailStandardsMap.put(cid, thumbMap);
                        sortStandardsMap.put(cid, sortMap);

                        connection.closeConnections();
                    }
                }
            }

            return retStandards;
        }
    }

    /**
     * Keeps the thumbnail mappings whose field name is not in the standard's mismatched set, in
     * array order; for mappings A, B and C with B mismatched, the result is [A, C].
     */
    List getThumbnailFields(FieldStandard standard) {
        Set removeSet = new HashSet(standard.getMismatches().getMismatchedFields());
        List retValList = new ArrayList();

        for (int i = 0; i < standard.thumbnailFieldMappings.length; i++) {
            FieldMapping thumbField = standard.thumbnailFieldMappings[i];

            if (!removeSet.contains(thumbField.getFieldName())) {
                retValList.add(thumbField);
            }
        }

        return retValList;
    }

    /**
     * Same filtering as the thumbnail case, applied to the sort mappings.
     */
    List getSortFields(FieldStandard standard) {
        Set removeSet = new HashSet(standard.getMismatches().getMismatchedFields());
        List retValList = new ArrayList();

        for (int i = 0; i < standard.sortFieldMappings.length; i++) {
            FieldMapping sortField = standard.sortFieldMappings[i];

            if (!removeSet.contains(sortField.getFieldName())) {
                retValList.add(sortField);
            }
        }

        return retValList;
    }

    /**
     * Returns null when the standard has no usable thumbnail fields, or when any requested display
     * name is unknown or not shown in thumbnails, so one bad name rejects the whole list. For
     * example, ["Title", "Date"] with Date not shown in thumbnails gives null. With no names
     * requested, it returns the cached default list.
     */
    List getResultStandardThumbnailFields(String cid, FieldStandard standard, ReturnResultInAttributes returnResultAtts) {
        List thumbList = supportsThumbnails(cid, standard);
        if (thumbList != null) {
            List thumbFields = returnResultAtts.getThumbnailFields();
            List curThumbFields = new ArrayList();

            for (int i = 0; i < thumbFields.size(); i++) {
                String displayName = (String)thumbFields.get(i);
                FieldMapping toAdd = standard.getFieldMappingByDisplayName(displayName);

                if (toAdd != null && isValidThumbnailField(toAdd, standard)) {
                    curThumbFields.add(toAdd);

                } else {
                    return null;
                }
            }

            //if any thumbnail fields were successfully specified then return them, otherwise use the preferred thumb fields...
            return (curThumbFields.size() > 0 ? curThumbFields : supportsThumbnails(cid, standard));

        } else {
            return null;
        }
    }

    /**
     * Returns null when the standard had no usable thumbnail fields at cache time.
     */
    List supportsThumbnails(String cid, FieldStandard standard) {
        Map standardMap = (Map)thumbnailStandardsMap.get(cid);
        return (List)standardMap.get(standard);
    }

    /**
     * Returns null when the standard had no usable sort fields at cache time.
     */
    List supportsSort(String cid, FieldStandard standard) {
        Map standardMap = (Map)sortStandardsMap.get(cid);
        return (List)standardMap.get(standard);
    }

    /**
     * A default thumbnail field has to pass the thumbnail checks and also appear among the
     * standard's own thumbnail mappings, matched by field ID rather than by object identity.
     */
    boolean isValidDefaultThumbField(FieldMapping fm, FieldStandard fs) {
        if (!isValidThumbnailField(fm, fs)) return false;

        for (int i = 0; i < fs.thumbnailFieldMappings.length; i++) {
            if (fm.getFieldID() == fs.thumbnailFieldMappings[i].getFieldID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same as the thumbnail case, but against the standard's sort mappings and the sort checks.
     */
    boolean isValidDefaultSortField(FieldMapping fm, FieldStandard fs) {
        if (!isValidSortField(fm, fs)) return false;

        for (int i = 0; i < fs.sortFieldMappings.length; i++) {
            if (fm.getFieldID() == fs.sortFieldMappings[i].getFieldID()) {
                return true;
            }
        }

        return false;
    }

    /**
     * A fresh mismatch set is built on every call; the field must be marked sortable and not be
     * mismatched.
     */
    boolean isValidSortField(FieldMapping fm, FieldStandard fs) {
        if (!fm.isSortable()) return false;
        Set removeSet = new HashSet(fs.getMismatches().getMismatchedFields());
        return (!removeSet.contains(fm.getFieldName()));
    }

    boolean isValidThumbnailField(FieldMapping fm, FieldStandard fs) {
        if (!fm.isDisplayedInThumbnail()) return false;
        Set removeSet = new HashSet(fs.getMismatches().getMismatchedFields());
        return (!removeSet.contains(fm.getFieldName()));
    }

    /**
     * The count is read first because fetching it may fill the field standard cache, and with it
     * the sort limit for this key. With no limit, sorting is allowed. With a positive limit and an
     * unknown count (-1), it is refused. A limit of 0 allows sorting; otherwise the count must not
     * exceed the limit, so a limit of 1000 allows 800 records and refuses 1200.
     */
    boolean collectionAllowsSort(String cid, TrinityCollectionInfo tci, InsightSmartClient connection) {
        int curRecordCount = getPrimaryGroupRecordCount(cid, tci, connection);
        Integer allowCollectionSortMax = (Integer)allowCollectionSortMaxMap.get(cid);

        if (curRecordCount == -1 && allowCollectionSortMax != null && allowCollectionSortMax.intValue() > 0) {
            return false;

        } else if (allowCollectionSortMax == null) {
            return true;

        } else {
            return (allowCollectionSortMax.intValue() == 0 ||
                    curRecordCount <= allowCollectionSortMax.intValue());
        }
    }

    /**
     * The map's lock is held for the whole lookup, including any SHOW ALL query, so count lookups
     * for all collections wait while one query runs. With no cached count and no client to query,
     * it returns -1 without caching anything.
     */
    int getPrimaryGroupRecordCount(String cid, TrinityCollectionInfo tci, InsightSmartClient connection) {
        synchronized(primaryGroupRecordCountMap) {
            Integer primaryGroupRecordCount = (Integer)primaryGroupRecordCountMap.get(cid);

            if (primaryGroupRecordCount == null) {
                if (tci == null || connection == null) {
                    return -1;

                } else {
                    return updatePrimaryGroupRecordCount(cid, tci, connection);
                }
            } else {
                return primaryGroupRecordCount.intValue();
            }
        }
    }

    /**
     * Returns -1, and caches nothing, when there is no preferred standard, no profile can be
     * obtained, or the query returns null; only a successful count is stored. Filling the
     * configuration replaces tci only inside this method.
     */
    int updatePrimaryGroupRecordCount(String cid, TrinityCollectionInfo tci, InsightSmartClient connection) {
        FieldStandard fieldStandard = getPreferredFieldStandard(cid);
        int totalHits = -1;

        if (fieldStandard != null) {
            if (!tci.isInfoComplete()) {
                tci = connection.getConfigurationInfo(tci, fieldStandard.getStandardName());
            }

            // A profile ID of -1 means no session yet. addProfileToTCI then starts one and stores
            // the new ID on tci before the group is opened.
            if (tci.getProfileID() != -1 || (tci.getProfileID() == -1 && addProfileToTCI(connection, tci))) {
                GroupInformation gInfo = connection.getGroupInfo(tci.getInitialGroupOpen(), tci);
                gInfo.setTci(tci);

                Vector progListeners = new Vector();

                // The listener collects the total hit count while the query runs; it is the only
                // source of the count used below.
                GatewayResultsProgressListener zipListener = new GatewayResultsProgressListener(gInfo);
                progListeners.add(zipListener);

                //do a "SHOW ALL" to set the gInfo's hitCount value that represents the total number of hits...
                InsightSmartClientResults results = null;

                debugOut("Updating collection record count via SHOW ALL");

                // Only the listener's total hit count is kept; the thumbnail results are checked
                // for null and then discarded.
                results = connection.getThumbnails(0, 1, username,
                    fieldStandard.thumbnailFieldMappings, fieldStandard.sortFieldMappings,
                    new ArrayList(), true, 0, progListeners);

                if (results != null) { //good results...
                    totalHits = zipListener.getTotalHitCount();

                    synchronized(primaryGroupRecordCountMap) {
                        // Java locks are reentrant, so this nested block is fine when the call
                        // comes from getPrimaryGroupRecordCount, which already holds the lock.
                        primaryGroupRecordCountMap.put(cid, new Integer(zipListener.getTotalHitCount()));
                    }

                } else {
                    debugOut("Failed ShowAll query while getting collectionRecordCount.", 1);
                }
            }
        }

        return totalHits;
    }

    /**
     * A null value is written as an empty string, which produces <name></name> rather than an
     * empty tag because the element value is non-null.
     */
    void appendCollectionIDBlock(TrinityCollectionInfo tci) {
        String temp = tci.getCollectionName();
        appendAndCloseElement("collectionName", null, null,
            (temp != null ? temp : ""));

        temp = tci.getCollectionID();
        appendAndCloseElement("collectionID", null, null,
            (temp != null ? temp : ""));

        temp = tci.getInstitutionID();
        appendAndCloseElement("institutionID", null, null,
            (temp != null ? temp : ""));

        temp = tci.getVCID();
        appendAndCloseElement("vcID", null, null,
            (temp != null ? temp : ""));

    }

    /**
     * Writes a result set for a failed collection: the cid plus fixed zero and false attributes,
     * the optional ID block, and a status, then closes the result set. appendElement loops over
     * the attribute names, so ATTLIST_COLLECTION_RESULT_SET may list at most these eight values.
     */
    void appendBadQueryBlock(String cid, int statusCode, String statusVal,
            TrinityCollectionInfo tci) {
        appendElement("collectionResultSet", GatewayConstants.ATTLIST_COLLECTION_RESULT_SET,
            new String[] {cid, "0", "0", "0", "0", "0", "false", "false"}, null, false);

        if (tci != null) {
            appendCollectionIDBlock(tci);
        }

        appendAndCloseElement("status", GatewayConstants.ATTLIST_STATUS,
            new String[] {Integer.toString(statusCode)}, statusVal);

        closeElements(1);
    }

    /**
     * mediaInfo is opened whenever there are media fields, even if every value turns out empty.
     * Fields with null or empty values are skipped without using up a number, so values "x", ""
     * and "y" are numbered 1 and 2.
     */
    void includeMediaData(long oid, int iid, TrinityCollectionInfo tci,
            InsightSmartClient connection) {
        MediaMetaData values = connection.getFullMediaData(oid, tci, iid);

        if (values != null) {
            Vector mediaFields = values.getMediaFields();
            if (mediaFields != null && mediaFields.size() > 0) {
                appendElement("mediaInfo");
                int fieldNumber = 0;

                for (Iterator it = mediaFields.iterator(); it.hasNext();) {
                    MediaField curField = (MediaField)it.next();
                    String val = curField.getValue();

                    if (val != null && !val.equals("")) {
                        appendElement("field", GatewayConstants.ATTLIST_FIELD,
                            new String[] {curField.getName(), Integer.toString(++fieldNumber)},
                            null, false);

                        appendAndCloseElement("value", GatewayConstants.ATTLIST_VALUE,
                            new String[] {"1"}, val);

                        closeElements(1); //close the field element we opened...
                    }
                }

                closeElements(1); //close the mediaInfo element we opened...
            }
        }
    }

    /**
     * Each standard is queried in list order. The fullData element opens only on the first
     * non-null result, so nothing is written when no standard returns data.
     */
    void includeFullData(long oid, List fieldStandardList, TrinityCollectionInfo tci,
            InsightSmartClient connection) {
        boolean fullDataElementOpened = false;

        for (Iterator it = fieldStandardList.iterator(); it.hasNext();) {
            FieldStandard loopStandard = (FieldStandard)it.next();

            Vector fullVals = connection.getFullInformation(oid, tci, loopStandard.getStandardName());
            if (fullVals != null) {
                if (!fullDataElementOpened) {
                    appendElement("fullData", null, null, null, false);
                    fullDataElementOpened = true;
                }

                appendElement("objectInfo", GatewayConstants.ATTLIST_OBJECT_INFO,
                    new String[] {getStandardTypeString(loopStandard.getType()),
                        loopStandard.getStandardName()}, null, false);

                boolean inGroup = false;
                // Groups and top-level fields share curGroupNumber, while fields inside a group
                // count from 1 with groupFieldNumber. Example: F1, header G, F2, F3, group-name
                // entry N, then F4 gives field 1, fieldGroup 2 holding fields 1 and 2, then N
                // closes the group and is written as field 3, and F4 becomes field 4.
                int curGroupNumber = 0, groupFieldNumber = 0;

                for (int i = 0; i < fullVals.size(); i++) {
                    FieldValue fv = (FieldValue)fullVals.get(i);
                    String fVName = fv.getField().getFieldDisplayName();

                    // Entries without a display name write nothing, but still flush output written
                    // so far.
                    if (fVName == null || fVName.equals("")) {
                        flush();
                        continue;
                    }

                    // Both a group header and a group-name entry end the current group; only a
                    // header opens a new one.
                    if (fv.isFieldGroupHeader || fv.isFieldGroupName) {
                        //close the fieldGroup element if its open...
                        if (inGroup) {
                            closeElements(1);
                            inGroup = false;
                        }

                        //open the fieldGroup element if this is a FieldValue that indicates the beginning of a group...
                        if (fv.isFieldGroupHeader) {
                            appendElement("fieldGroup", GatewayConstants.ATTLIST_FIELD_GROUP,
                                new String[] {fVName, Integer.toString(++curGroupNumber)},
                                null, false);

                            groupFieldNumber = 0;
                            inGroup = true;
                        }
                    }

                    //if this FieldValue is not a group header, then append the field info...
                    if (!fv.isFieldGroupHeader) {
                        appendElement("field", GatewayConstants.ATTLIST_FIELD,
                            new String[] {fVName, Integer.toString(inGroup ? ++groupFieldNumber :
                                ++curGroupNumber)}, null, false);

                        List values = fv.getValues();
                        int valueNumber = 0;
                        // A null value list gives a field element with no value children.
                        for (int ii = 0; (values != null && ii < values.size()); ii++) {
                            appendAndCloseElement("value", GatewayConstants.ATTLIST_VALUE,
                                new String[] {Integer.toString(++valueNumber)},
                                (String)values.get(ii));
                        }

                        closeElements(1); //close the field element
                    }

                    // Flushing after every entry lets an attached writer receive long records bit
                    // by bit.
                    flush();
                }

                if (inGroup) { //close the fieldGroup element in case it didn't close yet...
                    closeElements(1);
                    inGroup = false;
                }

                closeElements(1); //pop the "objectInfo" element we are in...
            }
        }

        if (fullDataElementOpened) {
            closeElements(1); //pop the "fullData" element we are in
        }
    }

    /**
     * Takes the profile ID of the first started session. On success it stores the ID on tci and
     * leaves the session open for the caller; an empty result or an ID of -1 ends the session and
     * returns false.
     */
    boolean addProfileToTCI(InsightSmartClient connection, TrinityCollectionInfo tci) {
        List sessionValues = connection.startSessions();

        //put the starting profileID... this allows us to perform subsequent insight actions on the
        //  TCI...
        if (sessionValues != null && sessionValues.size() > 0) {
            int profileID = ((TrinityCollectionInfo)sessionValues.get(0)).getProfileID();

            if (profileID != -1) {
                tci.setProfileID(profileID);
                return true;

            } else {
                debugOut("Failed to start session for collection " + tci.getCollectionName(), 1);
            }
        }

        connection.endSession();
        return false;
    }

    /**
     * Each request kind is handled by a separate class that receives this handler and works
     * through its state fields and append helpers.
     */
    private void collectionRequest() {
        CollectionRequestHandler.handleRequest(this);
    }

    private void fieldRequest(String cid) {
        FieldRequestHandler.handleRequest(cid, this);
    }

    private void searchRequest() {
        SearchRequestHandler.handleRequest(this);
    }

    private void dataRequest() {
        DataRequestHandler.handleRequest(this);
    }

    /**
     * Reads cid and maxImageSize; a non-numeric maxImageSize is silently ignored and stays -1, and
     * other attributes are ignored.
     */
    class DataRequestAttributes implements GatewayConstants {
        String collectionID;
        int maxImageSize = -1;

        private DataRequestAttributes() {

        }

        private DataRequestAttributes(Attributes atts) {
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                String curValue = atts.getValue(i);

                if (localName.equals("cid")) {
                    collectionID = curValue;

                } else if (localName.equals("maxImageSize")) {
                    try {
                        maxImageSize = Integer.parseInt(curValue);
                    } catch (NumberFormatException nfe) {

                    }
                }
            }
        }
    }

    /**
     * Defaults apply for any attribute left out. Numbers that fail to parse become a
     * SAXParseException carrying the outer handler's locator. Boolean options are true only for
     * the exact text "true", so "TRUE" turns an option off.
     */
    class SearchRequestAttributes implements GatewayConstants {
        String mappingType = "native";
        String mappingName = null;
        int recordCount = 0, firstRecordIndex = 0;
        int maxImageSize = -1;
        boolean includeGWLaunchURL = true;
        boolean includeThumbLabels = true;
        boolean includeFullDataRecord = true;
        boolean includeThumbnailUrl = true;
        boolean includeIWLaunchURL = true;

        private SearchRequestAttributes() {

        }

        private SearchRequestAttributes(Attributes atts) throws SAXParseException {
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                String curValue = atts.getValue(i);

                try {
                    if (localName.equals("mappingType")) {
                        mappingType = curValue;

                    } else if (localName.equals("mappingName")) {
                        mappingName = curValue;

                    } else if (localName.equals("recordCount")) {
                        recordCount = Integer.parseInt(curValue);

                        //cap the number of records returned
                        if (recordCount > 500000) {
                            // Larger requests are capped, so "900000" is stored as 500000.
                            recordCount = 500000;
                        }

                    } else if (localName.equals("firstRecordIndex")) {
                        // The attribute counts from 1 and the stored index from 0: "1" becomes 0,
                        // and "0" or "-3" are clamped to 0.
                        firstRecordIndex = Integer.parseInt(curValue) - 1;
                        if (firstRecordIndex < 0) { //don't allow negative numbers
                            firstRecordIndex = 0;
                        }

                    } else if (localName.equals("maxImageSize")) {
                        maxImageSize = Integer.parseInt(curValue);

                    } else if (localName.equals("includeGroupWorkspaceLaunchURL")) {
                        includeGWLaunchURL = curValue.equals("true");

                    } else if (localName.equals("includeThumbnailLabels")) {
                        includeThumbLabels = curValue.equals("true");

                    } else if (localName.equals("includeFullDataRecord")) {
                        includeFullDataRecord = curValue.equals("true");

                    } else if (localName.equals("includeThumbnailUrl")) {
                        includeThumbnailUrl = curValue.equals("true");

                    } else if (localName.equals("includeImageWorkspaceLaunchURL")) {
                        includeIWLaunchURL = curValue.equals("true");
                    }

                } catch (NumberFormatException nfe) {
                    throw new SAXParseException("searchRequest attribute number format error", locator);
                }
            }
        }
    }

    /**
     * Holds mapping settings and up to four thumbnail display names for one returnResultIn; its
     * defaults match the search request's.
     */
    class ReturnResultInAttributes implements GatewayConstants {
        String mappingType = "native";
        String mappingName = null;
        private List thumbnailFields = new ArrayList();

        private ReturnResultInAttributes() {

        }

        private ReturnResultInAttributes(Attributes atts) {
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                String curValue = atts.getValue(i);

                if (localName.equals("mappingType")) {
                    mappingType = curValue;

                } else if (localName.equals("mappingName")) {
                    mappingName = curValue;
                }
            }
        }

        /**
         * Goes through the outer fatalError, so a fifth field writes the error status and stops
         * the parse before it is added.
         */
        void addThumbnailField(String fieldName) throws SAXException {
            if (thumbnailFields.size() == 4) {
                fatalError(new SAXParseException("Maximum four thumbnail fields", locator));
            }
            thumbnailFields.add(fieldName);
        }

        boolean hasThumbnailFields() {
            return (thumbnailFields.size() > 0);
        }

        List getThumbnailFields() {
            return thumbnailFields;
        }
    }

    /**
     * Both IDs stay -1 when their attribute is absent; a non-numeric value ends the parse and
     * names the bad value.
     */
    class ObjectAttributes implements GatewayConstants {
        long objectID = -1, imageID = -1;

        private ObjectAttributes() {

        }

        private ObjectAttributes(Attributes atts) throws SAXParseException {
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                String curValue = atts.getValue(i);

                try {
                    if (localName.equals("objectID")) {
                        objectID = Long.parseLong(curValue);

                    } else if (localName.equals("imageID")) {
                        imageID = Long.parseLong(curValue);
                    }

                } catch(NumberFormatException nfe) {
                    throw new SAXParseException("Attribute must be numeric: " + curValue, locator);
                }
            }
        }
    }

    /**
     * Each condition maps to a relationship code: BEGINS_WITH 3, ENDS_WITH 4, DOES_NOT_CONTAIN 9,
     * LESS_THAN 6, GREATER_THAN 5, EQUALS 1. Any other text, CONTAINS included, keeps the default
     * 2.
     */
    class Criterion implements GatewayConstants {
        String condition = "CONTAINS";
        String type = "text";
        String fieldname = null;
        String fieldtype = "keyword";
        int relationship = 2;
        int booleanOperator = 0;
        CriterionValue criterionValue = new StringCriterionValue("");
        private StringBuffer valueText = new StringBuffer();

        private Criterion() {

        }

        private Criterion(Attributes atts) throws SAXParseException {
            for (int i = 0; i < atts.getLength(); i++) {
                String localName = atts.getLocalName(i);
                String curValue = atts.getValue(i);

                if (localName.equals("condition")) {
                    condition = curValue;

                } else if (localName.equals("type")) {
                    type = curValue;

                } else if (localName.equals("fieldname")) {
                    fieldname = curValue;

                } else if (localName.equals("fieldtype")) {
                    fieldtype = curValue;

                } else if (localName.equals("booleanOperator")) {
                    // Only the exact text "AND" sets 1; any other value, or no attribute, leaves
                    // 0.
                    if (curValue.equals("AND")) {
                        booleanOperator = 1;
                    }
                }
            }

            //set the relationship variable...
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

            //enforce rules of use...
            boolean conditionOK = true;

            // The default condition is CONTAINS, so a keyword criterion must state
            // condition="EQUALS" explicitly; the type may be left at its default "text".
            if (fieldtype.equals("keyword")) {
                if (relationship != 1) {
                    throw new SAXParseException("Keywords only support condition 'EQUALS'.", locator);
                } else if (!type.equals("text")) {
                    throw new SAXParseException("Keywords must be of type 'text'.", locator);
                }
            }

            // Numeric data allows GREATER_THAN, LESS_THAN and EQUALS, and text data allows
            // BEGINS_WITH, ENDS_WITH, DOES_NOT_CONTAIN, the default 2 and EQUALS. Other types, or
            // field types other than keyword and data, are not checked here.
            if (fieldtype.equals("data")) {
                if (type.equals("numeric")) {
                    conditionOK = (relationship == 5 ||
                                   relationship == 6 ||
                                   relationship == 1);

                    if (!conditionOK) {
                        throw new SAXParseException("Numeric data field can't use " +
                            "condition '" + condition + "'.", locator);
                    }

                } else if (type.equals("text")) {
                    conditionOK = (relationship == 3 ||
                                   relationship == 4 ||
                                   relationship == 9 ||
                                   relationship == 2 ||
                                   relationship == 1);

                    if (!conditionOK) {
                        throw new SAXParseException("Text data field can't use " +
                            "condition '" + condition + "'.", locator);
                    }
                }
            }
        }

        /**
         * Builds a new StringCriterionValue from all text received so far on each call, so the
         * value reflects every chunk appended.
         */
        private void setValue(String text) {
            valueText.append(text);
            criterionValue = new StringCriterionValue(valueText.toString());
        }
    }
}
