package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.OAIResumptionToken;
import com.talrabex.insight.oai.handlers.BaseResumableVerb;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IOAIRequestHandler;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.InvalidTokenException;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <b>Purpose:</b>
 * Validates the ListSets request arguments and renders every collection
 * as an OAI set.
 */
public class ListSets
        extends BaseResumableVerb {

    /**
     * Ctor to create an instance of this physical service
     */
    public ListSets() {
        super("ListSets");
    }

    /**
     * The request is valid only while errList is empty, which counts errors added before this call
     * as well as those added here.
     */
    public boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {

        boolean isValid = checkValidParameters(args,
                IOAIConstants.LISTSETS_REQUIRED_ARGS,
                IOAIConstants.LISTSETS_OPTIONAL_ARGS,
                errList);
        // The resumption token is checked only when the plain parameter check has failed.
        isValid = (!isValid ?
                checkResumptionToken((IOAIRequestHandler) rh, args, errList) :
                true);

        return isValid && errList.size() == 0;
    }

    /**
     * Tokens for this verb are parsed as OAIResumptionToken; a malformed token raises
     * InvalidTokenException.
     */
    protected BasicResumptionToken createResumptionToken(IRequestHandler rh, String resToken) throws InvalidTokenException {
        return new OAIResumptionToken((IOAIRequestHandler) rh, resToken);
    }

    /**
     * Creates the response to the ListSets request
     *
     * @param rh An IRequestHandler object instance
     * @param errList A List of any syntactical errors that were caught if any
     * @param args The arguments of this request
     * @param props The configuration properties
     * @param pw The stream to print the response to
     *
     * @return Always true
     */
    protected boolean renderResponse(IRequestHandler rh, List errList, Map args, IPropertySource props, PrintWriter pw) {
        pw.println("<ListSets>");
        TrinityCollectionInfo parent;
        // Every collection from the handler becomes one set, in list order; an empty list gives an
        // empty ListSets element.
        List cols = ((IOAIRequestHandler) rh).getCollectionList();
        for (Iterator itr = cols.iterator(); itr.hasNext();) {
            parent = (TrinityCollectionInfo) itr.next();
            pw.println("<set>");
            // Every "::" in the collection key collapses to ":", so a key "a::b" gives the setSpec
            // collection:a:b.
            pw.println("<setSpec>"
                    + "collection:" + ((IOAIRequestHandler) rh).getUniqueCollectionKey(parent).replaceAll("::", ":")
                    + // replace :: by :
                    "</setSpec>");
            // Collection names are free text, so they are PCDATA-encoded; the same encoded name is
            // reused for dc:title below.
            pw.println("<setName>" + CoreUtilities.pcDataEncode(parent.getCollectionName()) + "</setName>");
            pw.println("<setDescription>");
            // The set description is an oai_dc record: the title is always written, and each other
            // field appears only when it is non-null and, apart from the date, non-blank.
            pw.println("<oai_dc:dc\n" +
                    "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
                    "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
                    "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
            // dc title (required field)
            pw.println("<dc:title>" + CoreUtilities.pcDataEncode(parent.getCollectionName()) + "</dc:title>");
            // include fields only when they are non-null
            // dc date
            if (parent.getCreatedTimestamp() != null)
                pw.println("<dc:date>" + parent.getCreatedTimestamp().substring(0, 8) + "</dc:date>");
            // dc description
            if (parent.getShortDescription() != null &&
                    !parent.getShortDescription().trim().equals(""))
                pw.println("<dc:description>" +
                        CoreUtilities.pcDataEncode(parent.getShortDescription()) +
                        "</dc:description>");
            // dc publisher
            if (parent.getLongDescriptionURL() != null &&
                    !parent.getLongDescriptionURL().trim().equals(""))
                pw.println("<dc:publisher>" +
                        CoreUtilities.pcDataEncode(parent.getLongDescriptionURL()) +
                        "</dc:publisher>");
            // rights
            if (parent.getCopyrightStatement() != null &&
                    !parent.getCopyrightStatement().trim().equals(""))
                pw.println("<dc:rights>" +
                        CoreUtilities.pcDataEncode(parent.getCopyrightStatement()) +
                        "</dc:rights>");
            pw.println("</oai_dc:dc>");
            pw.println("</setDescription>");
            pw.println("</set>");
        }
        pw.println("</ListSets>");

        return true;
    }
}
