/*
 * Serves the GetRecord verb. Arguments are first checked against the required and optional sets.
 * The metadata prefix is then checked, and the identifier is split into collection, object and
 * image IDs. Those IDs are sent as an XML dataRequest through the OAI request handler, the
 * response is parsed, and its first object element is printed through ListRecords.insertRecord.
 * Every failure after the prefix check is reported as idDoesNotExist.
 */
package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GetRecord
        extends BaseVerbHandler {

    public GetRecord() {
        super("GetRecord");
    }

    protected boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        return checkValidParameters(args, IOAIConstants.GETRECORD_REQUIRED_ARGS, IOAIConstants.GETRECORD_OPTIONAL_ARGS, errList);
    }

    /**
     * Fetches the object named by an identifier of the form ListIdentifiers writes,
     * oai:cid:objectID:imageID, with a gateway dataRequest and writes its record.
     */
    protected boolean renderResponse(IRequestHandler rh, List errList, Map args, IPropertySource props, PrintWriter pw) {
        IOAIRequestHandler oaiHandler = (IOAIRequestHandler) rh;
        String identifier = (String) args.get("identifier");
        String mdPrefix = (String) args.get("metadataPrefix");

        // A bad prefix is reported as cannotDisseminateFormat before the identifier is parsed or
        // any request is sent.
        if (!rh.isValidMetadataPrefix(mdPrefix)) {
            errList.add(new OAIError("cannotDisseminateFormat",
                    logger.getMessageSource().getMessage("oai.badmdp", new Object[]{mdPrefix})));
            return false;
        }

        Element object = null;
        // The split uses the last two colons, so the cid itself may contain colons. For
        // "oai:abc:12:34", imageIdx is 10 and objectIdx is 7, giving cid "abc", objectId "12" and
        // imageId "34".
        int imageIdx = identifier.lastIndexOf(':');
        int objectIdx = (imageIdx > 0 ? identifier.lastIndexOf(':', imageIdx - 1) : -1);
        // Requiring objectIdx past 4 keeps the cid non-empty; "oai::12:34" gives objectIdx 4 and
        // is rejected.
        if (identifier.startsWith("oai:") && objectIdx > 4) {
            String cid = identifier.substring(4, objectIdx);
            String objectId = identifier.substring(objectIdx + 1, imageIdx);
            String imageId = identifier.substring(imageIdx + 1);
            // The cid is checked with "::" collapsed to ":", the same form ListSets writes into
            // its setSpecs.
            if (oaiHandler.isValidCollectionID(cid.replaceAll("::", ":"))
                    && objectId.matches("[0-9]+") && imageId.matches("[0-9]+")) {
                // The mapping type and mapping name come from the prefix, as for ListRecords, so
                // both verbs return the same fields.
                String request = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<insightRequest xmlns=\"http://www.selmevia.com/support/xsd/oai/1.0/\"" +
                        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
                        " xsi:schemaLocation=\"http://www.selmevia.com/support/xsd/oai/1.0/ http://www.selmevia.com/support/xsd/oai/1.0/insight_xmlgateway.xsd\">\n" +
                        "<dataRequest cid=\"" + cid + "\">\n" +
                        "<objectCriteria objectID=\"" + objectId + "\" imageID=\"" + imageId + "\"/>\n" +
                        "<returnResultIn mappingType=\"" + ListRecords.getMappingType(mdPrefix) + "\" mappingName=\"" +
                        oaiHandler.translateCIDToMapping(cid, mdPrefix) + "\"/>\n" +
                        "</dataRequest>\n</insightRequest>";
                try {
                    String response = oaiHandler.processRequest(request);
                    NodeList objects = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new ByteArrayInputStream(response.getBytes("UTF-8")))
                            .getDocumentElement().getElementsByTagName("object");
                    // If the response has no object element, item(0) yields null and the request
                    // ends as idDoesNotExist.
                    object = (Element) objects.item(0);
                } catch (Exception e) {
                    // Processing or parse errors are only logged, so they also surface to the
                    // client as idDoesNotExist.
                    logger.writeError("oai.process.result.exception", e);
                }
            }
        }

        if (object == null) {
            errList.add(new OAIError("idDoesNotExist",
                    logger.getMessageSource().getMessage("oai.badid", new Object[]{identifier}, identifier, Locale.getDefault())));
            return false;
        }

        pw.println("<GetRecord>");
        // The setSpec is rebuilt from the returned object's cid attribute rather than from the
        // identifier.
        ListRecords.insertRecord(object, "collection:" + object.getAttribute("cid").replaceAll("::", ":"), mdPrefix, oaiHandler, pw);
        pw.println("</GetRecord>");
        return true;
    }

}
