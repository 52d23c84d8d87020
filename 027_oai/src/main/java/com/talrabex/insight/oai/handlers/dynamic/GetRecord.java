package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * Handler for the GetRecord verb; the verb name is passed to the base class on construction.
 */
public class GetRecord
        extends BaseVerbHandler {

    public GetRecord() {
        super("GetRecord");
    }

    /**
     * Valid only when the arguments fit the GetRecord required and optional sets; any problems are
     * appended to errList.
     */
    protected boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        return checkValidParameters(args, IOAIConstants.GETRECORD_REQUIRED_ARGS, IOAIConstants.GETRECORD_OPTIONAL_ARGS, errList);
    }

    protected boolean renderResponse(IRequestHandler rh, List errList, Map args, IPropertySource props, PrintWriter pw) {
        return true;
    }

}
