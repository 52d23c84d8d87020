/*
 * Answers the Identify verb, returning repository details partly read from a static repository
 * document and partly fixed in code. getDocument loads the document from the registry.
 * getValueFromDocument then looks up the repository name, admin email and earliest datestamp under
 * its Identify element. The base URL comes from the request URL property, while the protocol
 * version, deletedRecord and granularity are constants. insertFriendList may then append a friends
 * description fetched from a configured URL. renderResponse returns true whenever it completes.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Identify extends BaseVerbHandler {
        
    protected IRegistry urlRegistry;
    
    public Identify(IRegistry registry) {
        super("Identify");
        
        Assert.notNull(registry);
        this.urlRegistry = registry;
    }    
   
    protected boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        return checkValidParameters(requestParams, IOAIConstants.IDENTIFY_REQUIRED_ARGS, IOAIConstants.IDENTIFY_OPTIONAL_ARGS, requestErrors);
    } 
    
    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        String repositoryName, adminEmail;
        Document document = getDocument(uiProperties, urlRegistry, null);
        out.println ("<Identify>");
        	// getValueFromDocument returns null when the document or the element is absent, and
        	// concatenation then prints null inside the element.
        	repositoryName = getValueFromDocument(document, "oai:repositoryName");
        	out.println("<repositoryName>" + repositoryName + "</repositoryName>");
        	out.println("<baseURL>" + uiProperties.getProperty("$$requesturl$$") + "</baseURL>");
           	out.println("<protocolVersion>2.0</protocolVersion>");
        	adminEmail = getValueFromDocument(document, "oai:adminEmail");
        	out.println("<adminEmail>" + adminEmail + "</adminEmail>");
        	String earliestDatestamp = getValueFromDocument(document, "oai:earliestDatestamp");
        	// earliestDatestamp is written only when a non-empty value was found; the other fields
        	// are written unconditionally.
        	if(earliestDatestamp != null && !earliestDatestamp.equals(""))
        		out.println("<earliestDatestamp>" + earliestDatestamp + "</earliestDatestamp>");
        	out.println("<deletedRecord>no</deletedRecord>");
        	out.println("<granularity>YYYY-MM-DDThh:mm:ssZ</granularity>");
        insertFriendList(uiProperties, out);
        out.println("</Identify>");
        return true;
    }
    
    /**
     * Searches only the direct children of the first Identify element, matching names
     * case-insensitively, and returns the first child's value from the first match. For example,
     * params "oai:adminEmail" returns the text under the oai:adminEmail child. The method returns
     * null when no child matches.
     */
    private static String getValueFromDocument(Document document, String params) {
    	if (document == null) {
    		return null;
    	}
    	Node node = document.getDocumentElement().getElementsByTagName("Identify").item(0);
    	NodeList kids = node.getChildNodes();
    	
    	for(int i = 0; i < kids.getLength(); i++) {
    		NodeList k = kids.item(i).getChildNodes();
    		if(kids.item(i).getNodeName().equalsIgnoreCase(params)) {
    		    return k.item(0).getNodeValue();
    		}
		}
		return null;
	}  
	
    /**
     * Does nothing when the oai.identify.friend_list property is missing or set to none, in any
     * letter case. Otherwise it treats the property as a URL and reads one friend base URL per
     * line.
     */
    protected void insertFriendList(IPropertySource uiProperties, PrintWriter out) {
        String fl = uiProperties.getProperty("oai.identify.friend_list", "none");
        
        if (!fl.equalsIgnoreCase("none")) {
            BufferedReader buff = null;
            try {
                // The property is read a second time here, so the URL opened is the same value
                // that was just compared with none.
                URL url = new URL(uiProperties.getProperty("oai.identify.friend_list", "none"));
                buff = new BufferedReader(new InputStreamReader(url.openStream()));
                String str;
                
                // The description and friends opening tags are written only after the stream has
                // opened. A failed connection therefore adds no output at all.
                out.println("<description>");
                out.println("<friends          xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/friends/      " +
                         "   http://www.openarchives.org/OAI/2.0/friends.xsd\">");
                // Each line is trimmed, and blank lines are skipped, so a line such as "  x  "
                // becomes one baseURL element containing x.
                while ((str = buff.readLine()) != null) {
                    if (!str.trim().equals("")) {
                        out.println("<baseURL>" + str.trim() + "</baseURL>");
                    }
                }
                out.println("</friends>");
                out.println("</description>");
            } catch (Exception e) {
                // the friend list is optional; failures are ignored
            } finally {
                // The reader is closed on both success and failure, and any exception thrown while
                // closing is ignored.
                if (buff != null) {
                    try {
                        buff.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
