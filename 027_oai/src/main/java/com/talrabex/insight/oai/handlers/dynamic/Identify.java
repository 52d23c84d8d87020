package com.talrabex.insight.oai.handlers.dynamic;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRequestHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * <p>This class serves a request for the VERB = IDENTIFY (case sensitive) request.</p>
 */
public class Identify
        extends BaseVerbHandler {

    public Identify() {
        super("Identify");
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
        return checkValidParameters(args, IOAIConstants.IDENTIFY_REQUIRED_ARGS,
                IOAIConstants.IDENTIFY_OPTIONAL_ARGS,
                errList);
    }

    /**
     * Creates the response to the IDENTIFY request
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

        // print out the info (from the config file) for
        // the identify request...
        pw.println("<Identify>");
        // Repository name and admin email come from the configuration; the base URL is read under
        // the "$$requesturl$$" key instead of a fixed config entry.
        pw.println("<repositoryName>" + props.getProperty("oai.identify.repository_name") + "</repositoryName>");
        pw.println("<baseURL>" + props.getProperty("$$requesturl$$") + "</baseURL>");
        pw.println("<protocolVersion>2.0</protocolVersion>");
        pw.println("<adminEmail>" + props.getProperty("oai.identify.admin_email") + "</adminEmail>");
        // getEarliestDatestamp must not return null; an empty string means the earliestDatestamp
        // element is left out.
        String earliestDate = rh.getEarliestDatestamp();
        if (!earliestDate.equals("")) {
            pw.println("<earliestDatestamp>" + earliestDate + "</earliestDatestamp>");
        }
        pw.println("<deletedRecord>no</deletedRecord>");
        pw.println("<granularity>YYYY-MM-DDThh:mm:ssZ</granularity>");
        // Description elements come last inside Identify, after granularity, so the friend list is
        // inserted just before the closing tag.
        insertFriendList(props, pw);
        pw.println("</Identify>");
        return true;
    }

    /**
     * Writes a friends description from the URL in oai.identify.friend_list; a missing property or
     * the value "none", in any case, writes nothing.
     */
    protected void insertFriendList(IPropertySource props, PrintWriter pw) {
        // look to see if user has specified a list of friends
        String friendList =
                props.getProperty("oai.identify.friend_list", "none");
        if (!friendList.equalsIgnoreCase("none")) {
            BufferedReader in = null;
            try {
                URL url = new URL(props.getProperty("oai.identify.friend_list", "none"));
                in =
                        new BufferedReader(new InputStreamReader(url.openStream()));
                // The opening tags print only after the stream has opened, so an unreachable URL
                // leaves no description block.
                pw.println("<description>");
                pw.println("<friends          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/         http://www.openarchives.org/OAI/2.0/friends.xsd\">");

                String line;
                // Each non-blank line of the fetched file becomes one trimmed baseURL entry; blank
                // lines are skipped.
                while ((line = in.readLine()) != null) {
                    if (!line.trim().equals(""))
                        pw.println("<baseURL>" + line.trim() + "</baseURL>");
                }
                pw.println("</friends>");
                pw.println("</description>");
            }
            catch (Exception e) {
            }
            finally {
                if (in != null) {
                    try {
                        in.close();
                    }
                    catch (Exception e) {
                    }
                }
            }
        }
    }
}
