package com.talrabex.insight.oai.handlers.dynamic;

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
     * Arguments must fit either the required set or the resumption set; all four results are
     * combined with AND.
     */
    protected boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        boolean legalArgs = checkMutallyExclusiveParameters(args,
                IOAIConstants.LISTRECORDS_REQUIRED_ARGS,
                IOAIConstants.LISTRECORDS_RESUMPTION_ARGS,
                IOAIConstants.LISTRECORDS_OPTIONAL_ARGS,
                errList);
        // All three checks always run, so each one adds its errors to errList even when its result
        // is overridden below.
        boolean resumptionGood = checkResumptionToken((IOAIRequestHandler) rh, args, errList);
        boolean setNameGood = validateSetName((IOAIRequestHandler) rh, args, errList);
        boolean metadataGood = validateMetadataPrefix((IOAIRequestHandler) rh, args, errList);
        // resumption tokens bypass any metadata, or setname parsing.
        // if the request carries a resumption token,
        // then don't check these values
        if (rh.getRequestObject("$$resumptionTokenKey$$") != null) {
            setNameGood = metadataGood = true;
        }

        return legalArgs && resumptionGood && setNameGood && metadataGood;
    }

    /**
     * Gets the argument list need to extract data from the data source
     *
     * @param resToken The resumption token object needed to populate the argument list
     * @param rh An IOAIRequestHandler instance
     * @param args The parmeters of the request
     *
     * @return An empty Object[]
     */
    protected Object[] getArgumentList(IResumptionToken resToken, IOAIRequestHandler rh, Map args) {
        return new Object[]{};
    }

    /**
     * Prints nothing for the results.
     *
     * @param result The document holding the results
     * @param resToken The resumption token of this request
     * @param rh An IOAIRequestHandler instance
     * @param args The parmeters of the request
     * @param out The stream to print the results to
     */
    protected void insertResults(Document result, IResumptionToken resToken, IOAIRequestHandler rh, Map args, PrintWriter out) {
    }

}
