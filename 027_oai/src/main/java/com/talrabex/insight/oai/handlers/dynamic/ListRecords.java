package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.handlers.EditingResumableVerb;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>Description: ListRecords request servicer component<p>
 */
public class ListRecords
        extends EditingResumableVerb {

    /**
     * Ctor to create an instance of this physical service
     */
    public ListRecords(IOAISkeletonManager smgr) {
        super("ListRecords", smgr);
    }

    /**
     * Arguments must fit either the required set or the resumption set; a good resumption token
     * stands for the set and metadataPrefix checks.
     */
    protected boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        boolean legalArgs = checkMutallyExclusiveParameters(args,
                IOAIConstants.LISTRECORDS_REQUIRED_ARGS,
                IOAIConstants.LISTRECORDS_RESUMPTION_ARGS,
                IOAIConstants.LISTRECORDS_OPTIONAL_ARGS,
                errList);
        boolean resumptionGood = checkResumptionToken((IOAIRequestHandler) rh, args, errList);
        // resumption tokens bypass any metadata, or setname parsing.
        // if the request carries a resumption token,
        // then don't check these values
        boolean setNameGood = resumptionGood || validateSetName((IOAIRequestHandler) rh, args, errList);
        boolean metadataGood = resumptionGood || validateMetadataPrefix((IOAIRequestHandler) rh, args, errList);

        return legalArgs && setNameGood && metadataGood;
    }

    /**
     * Gets the argument list need to extract data from the data source
     *
     * @param resToken The resumption token object needed to populate the argument list
     * @param rh An IOAIRequestHandler instance
     * @param args The parmeters of the request
     *
     * @return An Object[] containing the argument list
     */
    protected Object[] getArgumentList(IResumptionToken resToken, IOAIRequestHandler rh, Map args) {
        // Slots are positional: 0 the metadata mapping, 1 the collection cid, 2 the limit, 3 the
        // one-based index of the first record, 4 the mapping type of the metadata.
        String cid = rh.translateSetSpecToCID(((OAIResumptionToken) resToken).getSetSpec());
        return new Object[]{
                rh.translateCIDToMapping(cid, resToken.getMetadataPrefix()),
                cid,
                "" + resToken.getResumptionLimit(),
                "" + (resToken.getResumptionOffset() + 1),
                getMappingType(resToken.getMetadataPrefix())};
    }

    /**
     * The insight format is the collection's own (native) fields; the others are mapped
     * standards.
     */
    static String getMappingType(String metadataPrefix) {
        return IOAIConstants.OAI_TOKEN_LUNA_PREFIX.equals(metadataPrefix) ? "native" : "standard";
    }

    /**
     * Prints a record for each object in the results
     *
     * @param result The document holding the results
     * @param resToken The resumption token of this request
     * @param rh An IOAIRequestHandler instance
     * @param args The parmeters of the request
     * @param out The stream to print the results to
     */
    protected void insertResults(Document result, IResumptionToken resToken, IOAIRequestHandler rh, Map args, PrintWriter out) {
        NodeList objects = result.getDocumentElement().getElementsByTagName("object");
        for (int i = 0; i < objects.getLength(); i++) {
            insertRecord((Element) objects.item(i), "collection:" + ((OAIResumptionToken) resToken).getSetSpec(),
                    resToken.getMetadataPrefix(), rh, out);
        }
    }

    /** The elements of unqualified Dublin Core. */
    static final List DC_ELEMENTS = Arrays.asList(new String[]{"title", "creator", "subject", "description", "publisher",
            "contributor", "date", "type", "format", "identifier", "source", "language", "relation", "coverage", "rights"});

    /**
     * Prints the record of one object element of a gateway response: a header as ListIdentifiers
     * writes it, and the object's full data as oai_dc (a dc element for each field of the mapped
     * standard that is named after one) or, for the insight format, the object element itself.
     */
    static void insertRecord(Element object, String setSpec, String metadataPrefix, IOAIRequestHandler rh, PrintWriter out) {
        String cid = object.getAttribute("cid");
        String objectId = object.getAttribute("objectID");
        String imageId = object.getAttribute("imageID");
        out.println("<record>");
        out.println("<header>");
        out.println("<identifier>oai:" + cid + ":" + objectId + ":" + imageId + "</identifier>");
        out.println("<datestamp>" + rh.getObjectDate(cid, objectId, imageId) + "</datestamp>");
        out.println("<setSpec>" + setSpec + "</setSpec>");
        out.println("</header>");
        out.println("<metadata>");
        if (IOAIConstants.OAI_TOKEN_LUNA_PREFIX.equals(metadataPrefix)) {
            object.setAttribute("xmlns", "http://www.selmevia.com/support/xsd/oai/1.0/");
            try {
                Transformer copy = TransformerFactory.newInstance().newTransformer();
                copy.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                StringWriter text = new StringWriter();
                copy.transform(new DOMSource(object), new StreamResult(text));
                out.println(text);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            out.println("<oai_dc:dc\n" +
                    "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
                    "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
                    "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
            NodeList fields = object.getElementsByTagName("field");
            for (int i = 0; i < fields.getLength(); i++) {
                Element field = (Element) fields.item(i);
                String element = "dc:" + field.getAttribute("name").toLowerCase();
                NodeList values = field.getElementsByTagName("value");
                for (int j = 0; DC_ELEMENTS.contains(element.substring(3)) && j < values.getLength(); j++) {
                    out.println("<" + element + ">" + CoreUtilities.pcDataEncode(values.item(j).getTextContent()) + "</" + element + ">");
                }
            }
            out.println("</oai_dc:dc>");
        }
        out.println("</metadata>");
        out.println("</record>");
    }

}
