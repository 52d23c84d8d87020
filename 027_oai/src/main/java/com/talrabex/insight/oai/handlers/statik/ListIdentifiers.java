/*
 * Answers the ListIdentifiers verb by writing only record headers, one page at a time, from a
 * static repository document. The handler gets a resumption token from checkResumptionToken and
 * passes it to getDocument. It takes the token's offset and limit as a window over the ListRecords
 * children. For each record it emits the identifier and datestamp values with an empty setSpec.
 * After the page, the handler builds the next token from the advanced offset, the same limit, the
 * set size and the metadata prefix. It emits that token only while more records remain.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.BasicResumptionToken;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListIdentifiers extends ListRecords {

    protected IRegistry urlRegistry;
    /**
     * Together these give the token the form resume::offset::limit::setSize::metadataPrefix, with
     * the fields joined by the double colon.
     */
    protected static final String TOKEN_PREFIX = "resume";
    protected static final String TOKEN_SEPARATOR = "::";
    
    public ListIdentifiers(IRegistry registry) {
        super("ListIdentifiers");
        
        Assert.notNull(registry);
        this.urlRegistry = registry;
    }    
   
    public boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        boolean validArgCheck = checkMutallyExclusiveParameters(requestParams, IOAIConstants.LISTIDENTIFIERS_REQUIRED_ARGS, IOAIConstants.LISTIDENTIFIERS_RESUMPTION_ARGS, IOAIConstants.LISTIDENTIFIERS_OPTIONAL_ARGS, requestErrors),
                valdMetaFmt;
        
        // The three-argument checkResumptionToken runs before the $$resumptionTokenKey$$ lookup,
        // so that key is read only after the call. When the key is present, a failed metadata
        // prefix check is overridden to true.
        checkResumptionToken(requestHandler, requestParams, requestErrors); 
        valdMetaFmt = validateMetadataPrefix(requestHandler, requestParams, requestErrors);
        
        if (requestHandler.getRequestObject("$$resumptionTokenKey$$") != null) {
            valdMetaFmt = true;
        }
        
        return validArgCheck && valdMetaFmt;
    }
    
    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        String resumptionToken = (String)requestParams.get("resumptionToken");
        BasicResumptionToken newRt = checkResumptionToken(requestHandler, requestParams, uiProperties);
        boolean hasMoreTokens = true;
        out.println ("<ListIdentifiers>");
        
        Document document = getDocument(uiProperties, urlRegistry, newRt);
        if(document != null) {
	    	Node records = document.getDocumentElement().getElementsByTagName("ListRecords").item(0);
	    	NodeList recordList = records.getChildNodes();
	    	// The page covers children from the offset up to, but not including, offset plus
	    	// limit. For example, offset 100 with limit 50 over 120 children clamps recordEnd to
	    	// 120 and clears hasMoreTokens. If recordEnd does not exceed the child count, the
	    	// window stays unchanged and a token is emitted.
	    	int recordPos = (int)newRt.getResumptionOffset();
        	int recordEnd = recordPos + newRt.getResumptionLimit();
        	//if there are no more records set to end
      	 	if (recordEnd > recordList.getLength()) {
      	 		recordEnd = recordList.getLength();
      	 		hasMoreTokens = false;
      	 	}
        	
        	for(int j = recordPos; j < recordEnd; j++) {
		       	Node recordNode = recordList.item(j);
		       	NodeList fields = recordNode.getChildNodes();
	    		// Nodes without children, such as whitespace text between records, are skipped and
	    		// produce no header, but they still count toward the window.
	    		if(fields.getLength() > 0) {
    				out.println("<header>");
	    			NodeList header = recordNode.getChildNodes();
	  				for(int k = 0; k < header.getLength(); k++) {
	  					if(header.item(k).getChildNodes().getLength() > 0) {
		  					NodeList hChild = header.item(k).getChildNodes();
								for(int h = 0; h < hChild.getLength(); h++) {
									if(hChild.item(h).getNodeName().equalsIgnoreCase("oai:identifier")) {
										NodeList idList = hChild.item(h).getChildNodes();
										for(int i = 0; i < idList.getLength(); i++) {
											out.println("<identifier>" + CoreUtilities.attValueEncode(idList.item(i).getNodeValue()) + "</identifier>");					
										}
									}
									if(hChild.item(h).getNodeName().equalsIgnoreCase("oai:datestamp")) {
										NodeList dateList = hChild.item(h).getChildNodes();
										for(int i = 0; i < dateList.getLength(); i++) {
											out.println("<datestamp>" + CoreUtilities.attValueEncode(dateList.item(i).getNodeValue()) + "</datestamp>");					
										}
									}
								}
							}
	    				}
    					out.println("<setSpec>" + "" + "</setSpec>");
    					out.println("</header>");
    				}
	    		}
    	}else {
    		System.out.println("document does not exist");
    		hasMoreTokens = false;
    	}
        
        // The next offset is the current offset plus the limit, computed whether or not the window
        // was clamped. For example, offset 0 with limit 50 gives resume::50::50::setSize::prefix.
        // The cursor attribute reports the current offset, not the next one.
        int nextRecord = newRt.getResumptionLimit() + (int)newRt.getResumptionOffset();
        String putACookieOnThatToken = TOKEN_PREFIX + TOKEN_SEPARATOR +
                                       nextRecord + TOKEN_SEPARATOR +
                                       newRt.getResumptionLimit() + TOKEN_SEPARATOR +
                                       newRt.getSetSize() + TOKEN_SEPARATOR +
                                       newRt.getMetadataPrefix();
        // hasMoreTokens is cleared when the window reaches past the last child or the document is
        // missing, and in those cases the list ends without a token.
        if (hasMoreTokens) {
            out.println("<resumptionToken completeListSize=\""+newRt.getSetSize() + "\" cursor=\""  + newRt.getResumptionOffset() + "\">" +
                        putACookieOnThatToken+"</resumptionToken>");       
        }        
        out.println("</ListIdentifiers>");
        return true;
    }
}
