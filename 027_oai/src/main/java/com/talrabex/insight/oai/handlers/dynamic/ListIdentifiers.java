package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.handlers.EditingResumableVerb;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IOAISkeletonManager;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.iface.IResumptionToken;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Description: This class serves a request for the VERB = ListIdentifiers request.</p>
 */
public class ListIdentifiers
        extends EditingResumableVerb {

    /**
     * Ctor to create an instance of this physical service
     */
    public ListIdentifiers(IOAISkeletonManager smgr) {
        super("ListIdentifiers", smgr);
    }

    /**
     * Arguments must fit either the required set or the resumption set, never both. With a good
     * resumption token the set and prefix checks are skipped; otherwise both must pass.
     */
    public boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        boolean legalArgs = checkMutallyExclusiveParameters(args,
                IOAIConstants.LISTIDENTIFIERS_REQUIRED_ARGS,
                IOAIConstants.LISTIDENTIFIERS_RESUMPTION_ARGS,
                IOAIConstants.LISTIDENTIFIERS_OPTIONAL_ARGS,
                errList);
        boolean resumptionGood = checkResumptionToken((IOAIRequestHandler) rh, args, errList);
        // Set name and metadata prefix are checked only without a good resumption token, so their
        // errors never reach errList while resuming.
        boolean setNameGood = (!resumptionGood) ?
                validateSetName((IOAIRequestHandler) rh, args, errList) :
                true;
        boolean metadataGood = (!resumptionGood) ?
                validateMetadataPrefix((IOAIRequestHandler) rh, args, errList) :
                true;

        return (legalArgs && resumptionGood) ||
                (legalArgs && setNameGood && metadataGood);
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
        // offset as the request's one-based firstRecordIndex.
        Object[] argList = new Object[4];

        // get the cid out of this set spec...
        String cid = rh.translateSetSpecToCID(((OAIResumptionToken) resToken).getSetSpec());
        String mapping = rh.translateCIDToMapping(cid, resToken.getMetadataPrefix());
        argList[0] = mapping; // metadataPrefix mapping
        argList[1] = cid; // collection cid
        // Limit and offset go out as strings, e.g. a limit of 50 becomes "50".
        argList[2] = "" + resToken.getResumptionLimit(); // limit
        argList[3] = "" + (resToken.getResumptionOffset() + 1); // offset

        return argList;
    }

    /**
     * Prints a header for each object in the results
     *
     * @param results The document holding the result objects
     * @param resToken The resumption token of this request
     * @param rh An IOAIRequestHandler instance
     * @param args The parmeters of the request
     * @param out The stream to print the headers to
     */
    protected void insertResults(Document results, IResumptionToken resToken, IOAIRequestHandler rh, Map args, PrintWriter out) {
        // Every object element needs cid, imageID and objectID attributes; a missing one gives
        // null and getNodeValue then throws.
        NodeList objects = results.getDocumentElement().getElementsByTagName("object");
        for (int i = 0; i < objects.getLength(); i++) {
            NamedNodeMap atts = objects.item(i).getAttributes();
            Node cid = atts.getNamedItem("cid");
            Node imageId = atts.getNamedItem("imageID");
            Node objectId = atts.getNamedItem("objectID");
            out.println("<header>");
            // objectID comes before imageID: cid "12", objectID "34", imageID "56" gives
            // oai:12:34:56.
            out.println("<identifier>oai:" + cid.getNodeValue() + ":" + objectId.getNodeValue() + ":" + imageId.getNodeValue() + "</identifier>");
            out.println("<datestamp>" + rh.getObjectDate(cid.getNodeValue(), objectId.getNodeValue(), imageId.getNodeValue()) + "</datestamp>");
            // The setSpec comes from the token, not the object, so every header in one page shows
            // the same set.
            out.println("<setSpec>collection:" + ((OAIResumptionToken) resToken).getSetSpec() + "</setSpec>");
            out.println("</header>");
        }
    }
}
