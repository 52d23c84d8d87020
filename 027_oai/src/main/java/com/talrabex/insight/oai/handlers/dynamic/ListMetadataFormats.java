package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

/**
 * <p>This class serves a request for the VERB = ListMetadataFormats (case sensitive) request.</p>
 */
public class ListMetadataFormats
        extends BaseVerbHandler {

    /**
     * Ctor to create an instance of this service handler
     */
    public ListMetadataFormats() {
        super("ListMetadataFormats");
    }

    /**
     * Checks the request parameters to detirmine if they are legal request args.
     *
     * @param rh An IRequestHandler object instance
     * @param errList a List of syntacical errors that were caught
     * @param args The parmeters of the request
     *
     * @return A boolean representing the legality/integrity of the reqest args
     */
    protected boolean isValidRequest(IRequestHandler rh, List errList, Map args, IPropertySource props) {
        // Valid only when the arguments fit the ListMetadataFormats required and optional sets.
        return checkValidParameters(args,
                IOAIConstants.LISTMETADATFORMATS_REQUIRED_ARGS,
                IOAIConstants.LISTMETADATFORMATS_OPTIONAL_ARGS,
                errList);
    }

    /**
     * Creates the response to the ListMetadataFormats request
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
        // print out the supported metadata formats
        pw.println("<ListMetadataFormats>");
        // rh and args are never consulted, so every request gets the same two formats, oai_dc and
        // insight, in this order.
        pw.println("<metadataFormat>\n" +
                "<metadataPrefix>oai_dc</metadataPrefix>\n" +
                "<schema>http://www.openarchives.org/OAI/2.0/oai_dc.xsd</schema>\n" +
                "<metadataNamespace>http://purl.org/dc/elements/1.1/</metadataNamespace>" +
                "\n</metadataFormat>");
        // Each entry gives prefix, then schema, then namespace, the child order the OAI-PMH
        // metadataFormat element uses.
        pw.println("<metadataFormat>\n" +
                "<metadataPrefix>insight</metadataPrefix>\n" +
                "<schema>http://www.selmevia.com/support/xsd/oai/1.0/insight_xmlgateway.xsd</schema>\n" +
                "<metadataNamespace>http://www.selmevia.com/support/xsd/oai/1.0/</metadataNamespace>" +
                "\n</metadataFormat>");
        pw.println("</ListMetadataFormats>");
        return true;
    }

}
