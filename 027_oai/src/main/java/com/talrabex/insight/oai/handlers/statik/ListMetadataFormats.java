/*
 * Answers the ListMetadataFormats verb by copying the ListMetadataFormats section of the
 * repository document into the response. Each child of that section becomes one metadataFormat
 * element, with each of its fields renamed without the oai: prefix.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.oai.handlers.BaseVerbHandler;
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

/*
* Returns the list of metadata formats provided by the repository document
*/
public class ListMetadataFormats extends BaseVerbHandler {

    protected IRegistry urlRegistry;
    
    public ListMetadataFormats(IRegistry registry) {
        super("ListMetadataFormats");
        
        Assert.notNull(registry);
        this.urlRegistry = registry;
    }    
   
    protected boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        return checkValidParameters(requestParams, IOAIConstants.LISTMETADATFORMATS_REQUIRED_ARGS, IOAIConstants.LISTMETADATFORMATS_OPTIONAL_ARGS, requestErrors);
    }
    
    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        Document document = getDocument(uiProperties, urlRegistry, null);
        out.println ("<ListMetadataFormats>");
        out.println(getMetadataFormats(document));
        out.println("</ListMetadataFormats>");
        return true;
    }
    
    private static String getMetadataFormats(Document document) {
    	StringBuffer sb = new StringBuffer();
    	// With no document, the verb's wrapper element is still written, but it stays empty.
    	if (document == null) {
    		return "";
    	}
    	Node node = document.getDocumentElement().getElementsByTagName("ListMetadataFormats").item(0);
    	NodeList kids = node.getChildNodes();
    	// Every child node opens a metadataFormat wrapper. A child that has no children of its
    	// own, such as a text node, produces an empty wrapper.
    	for(int i = 0; i < kids.getLength(); i++) {
    		NodeList k = kids.item(i).getChildNodes();
    		sb.append("<metadataFormat>");
    		for (int j = 0; j < k.getLength(); j++) {
    			String set = k.item(j).getNodeName();
    			
    			// A name containing oai: has its first four characters removed. For example,
    			// oai:metadataPrefix becomes metadataPrefix, while any other name is kept as it
    			// is.
    			if(set.indexOf("oai:") != -1) {
    				set = set.substring("oai:".length());
    			}
    			sb.append("<" + set + ">");
    				// Only the first child's value is copied, and it is inserted without encoding.
    				sb.append(k.item(j).getChildNodes().item(0).getNodeValue());
    			sb.append("</" + set + ">");
    		}
    		sb.append("</metadataFormat>");
		}
		// The buffer is empty only when the section has no children, so an empty string is
		// returned.
		if(sb.length() == 0) {
			return "";
		}
    	return sb.toString();
    }
}
