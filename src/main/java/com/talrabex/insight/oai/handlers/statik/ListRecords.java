/*
 * Serves ListRecords pages from a static repository document, which getDocument loads through the
 * URL registry and the request's resumption token. isValidRequest checks the arguments.
 * renderResponse then takes the token kept in the request, or makes one at offset 0, and writes
 * the child nodes of the document's ListRecords element in the range [offset, offset + limit)
 * through insertRecord. It adds a new token when that range does not run past the list's end.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.handlers.BaseResumableVerb;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;
import com.talrabex.insight.oai.util.InvalidTokenException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers ListRecords from the ListRecords section of the repository document, one page of
 * records (fetch.pagesize) per request, with a resumption token while more records follow.
 * ListIdentifiers reuses its token handling and writes only the headers.
 */
public class ListRecords extends BaseResumableVerb {

    /**
     * Handed to getDocument for every page; the protected constructor leaves it null unless a
     * subclass sets it.
     */
    protected IRegistry urlRegistry;
    /**
     * Written tokens read like resume::10::10::25::oai_dc, that is the prefix, next offset, page
     * size, set size and metadataPrefix joined by the separator.
     */
    protected static final String TOKEN_PREFIX = "resume";
    protected static final String TOKEN_SEPARATOR = "::";

    public ListRecords(IRegistry registry) {
        super("ListRecords");

        Assert.notNull(registry);
        this.urlRegistry = registry;
    }

    /**
     * For subclasses such as ListIdentifiers; skips the registry check.
     */
    protected ListRecords(String verbName) {
        super(verbName);
    }

    public boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        boolean validArgCheck = checkMutallyExclusiveParameters(requestParams, IOAIConstants.LISTRECORDS_REQUIRED_ARGS, IOAIConstants.LISTRECORDS_RESUMPTION_ARGS, IOAIConstants.LISTRECORDS_OPTIONAL_ARGS, requestErrors),
                valdMetaFmt;

        // This call passes the error list, so it resolves to an inherited overload, not the one
        // declared below.
        checkResumptionToken(requestHandler, requestParams, requestErrors);
        valdMetaFmt = validateMetadataPrefix(requestHandler, requestParams, requestErrors);

        // a resumption token carries the metadataPrefix, so the request need not
        if (requestHandler.getRequestObject(OAI_REQUEST_RESUMPTION_KEY) != null) {
            valdMetaFmt = true;
        }

        return validArgCheck && valdMetaFmt;
    }

    /**
     * Rebuilds a token from the key a harvester sent back; an unreadable key ends in
     * InvalidTokenException.
     */
    protected BasicResumptionToken createResumptionToken(IRequestHandler request, String tokenKey) throws InvalidTokenException {
        return new BasicResumptionToken(request, tokenKey);
    }

    /**
     * Returns the token read from the request, or a new one at offset 0 for the requested
     * metadataPrefix with a page size of fetch.pagesize.
     */
    protected BasicResumptionToken checkResumptionToken(IRequestHandler requestHandler, Map requestParams, IPropertySource uiProperties) {
        BasicResumptionToken token = (BasicResumptionToken)requestHandler.getRequestObject(OAI_REQUEST_RESUMPTION_KEY);

        if (token == null) {
            // Integer.parseInt throws NumberFormatException when fetch.pagesize is missing or not
            // a number.
            token = new BasicResumptionToken(Integer.parseInt(uiProperties.getProperty("fetch.pagesize")),
                                             (String)requestParams.get(OAI_REQUEST_METADATA_PREFIX));
            // Kept in the request so that later lookups under the key in this request return this
            // same token.
            requestHandler.setRequestObject(OAI_REQUEST_RESUMPTION_KEY, token);
        }
        return token;
    }

    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        BasicResumptionToken newRt = checkResumptionToken(requestHandler, requestParams, uiProperties);
        boolean hasMoreTokens = true;
        out.println("<ListRecords>");

        Document document = getDocument(uiProperties, urlRegistry, newRt);
        if (document != null) {
            // The child list holds every DOM child, whitespace text nodes included, so offsets
            // count those nodes too.
            NodeList recordList = document.getDocumentElement().getElementsByTagName("ListRecords").item(0).getChildNodes();
            // the page covers the child indexes [offset, offset + limit)
            int recordPos = (int)newRt.getResumptionOffset();
            int recordEnd = recordPos + newRt.getResumptionLimit();
            // Example: offset 20, limit 10 and 25 children give an end of 30, which is cut to 25,
            // and no token follows. At offset 0 the end stays 10, so a token for offset 10 is
            // written. An end that equals the length exactly still leaves a token; the next
            // request then gets an empty page.
            if (recordEnd > recordList.getLength()) {
                recordEnd = recordList.getLength();
                hasMoreTokens = false;
            }

            for (int j = recordPos; j < recordEnd; j++) {
                // Skips children without child nodes, such as whitespace text between records.
                if (recordList.item(j).getChildNodes().getLength() > 0) {
                    insertRecord(recordList.item(j), out);
                }
            }
        } else {
            hasMoreTokens = false;
        }

        if (hasMoreTokens) {
            int nextRecord = newRt.getResumptionLimit() + (int)newRt.getResumptionOffset();
            // cursor is the offset of the page just written, not of the next one.
            out.println("<resumptionToken completeListSize=\"" + newRt.getSetSize() + "\" cursor=\"" + newRt.getResumptionOffset() + "\">" +
                        TOKEN_PREFIX + TOKEN_SEPARATOR + nextRecord + TOKEN_SEPARATOR + newRt.getResumptionLimit() + TOKEN_SEPARATOR +
                        newRt.getSetSize() + TOKEN_SEPARATOR + newRt.getMetadataPrefix() + "</resumptionToken>");
        }
        out.println("</ListRecords>");
        // Returns true on every path, with or without a document.
        return true;
    }

    /**
     * Writes one oai:record of the document as an OAI record: the identifier and datestamp of its
     * header, and its oai_dc:dc metadata.
     */
    protected void insertRecord(Node recordNode, PrintWriter out) {
        // Metadata is buffered because it must follow the closed header, while it is found in the
        // same walk.
        StringBuffer metadata = new StringBuffer();
        out.println("<record>");
        out.println("<header>");
        NodeList parts = recordNode.getChildNodes();
        // Walks two levels: each part of the record, then each element of that part.
        for (int k = 0; k < parts.getLength(); k++) {
            NodeList hChild = parts.item(k).getChildNodes();
            for (int h = 0; h < hChild.getLength(); h++) {
                String name = hChild.item(h).getNodeName();
                NodeList values = hChild.item(h).getChildNodes();
                if (name.equalsIgnoreCase("oai:identifier") || name.equalsIgnoreCase("oai:datestamp")) {
                    // The tag keeps the name's own case: OAI:Identifier matches and is written as
                    // Identifier.
                    String tag = name.substring("oai:".length());
                    for (int i = 0; i < values.getLength(); i++) {
                        out.println("<" + tag + ">" + CoreUtilities.attValueEncode(values.item(i).getNodeValue()) + "</" + tag + ">");
                    }
                }
                if (name.equalsIgnoreCase("oai_dc:dc")) {
                    for (int i = 0; i < values.getLength(); i++) {
                        // Each child of oai_dc:dc is copied with its name unchanged, but only the
                        // text of its direct children is kept.
                        metadata.append("<" + values.item(i).getNodeName() + ">");
                        NodeList metadataDC = values.item(i).getChildNodes();
                        for (int f = 0; f < metadataDC.getLength(); f++) {
                            metadata.append(CoreUtilities.attValueEncode(metadataDC.item(f).getNodeValue()));
                        }
                        metadata.append("</" + values.item(i).getNodeName() + ">");
                    }
                }
            }
        }
        out.println("</header>");
        out.println("<metadata>");
        out.println("<oai_dc:dc\n" +
                    "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
                    "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
                    "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
        // The buffered dc elements go inside the wrapper that declares the namespaces.
        out.println(metadata);
        out.println("</oai_dc:dc>");
        out.println("</metadata>");
        out.println("</record>");
    }
}
