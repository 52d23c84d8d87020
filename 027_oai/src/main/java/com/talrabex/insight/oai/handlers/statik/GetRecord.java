/*
 * Answers the GetRecord verb from a static repository document that the registry supplies through
 * getDocument. The requested identifier is pulled from the parameters, and findRecord returns the
 * matching child's position under the ListRecords element. getRecord then walks to that same
 * position again and rebuilds the record as OAI XML, with a header and oai_dc metadata. When no
 * record matches, an idDoesNotExist error element is written instead. When there is no document at
 * all, nothing is written and renderResponse returns false.
 */
package com.talrabex.insight.oai.handlers.statik;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.oai.handlers.BaseVerbHandler;
import com.talrabex.insight.oai.iface.IOAIConstants;
import com.talrabex.insight.oai.iface.IPropertySource;
import com.talrabex.insight.oai.iface.IRegistry;
import com.talrabex.insight.oai.iface.IRequestHandler;
import com.talrabex.insight.oai.util.Assert;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetRecord extends BaseVerbHandler {
    
    protected IRegistry urlRegistry;
    
    public GetRecord(IRegistry registry) {
        super("GetRecord");
                
        Assert.notNull(registry);
        this.urlRegistry = registry;
    }    
   
    protected boolean isValidRequest(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties) {
        return checkValidParameters(requestParams, IOAIConstants.GETRECORD_REQUIRED_ARGS, IOAIConstants.GETRECORD_OPTIONAL_ARGS, requestErrors);
    }   
    
    protected boolean renderResponse(IRequestHandler requestHandler, List requestErrors, Map requestParams, IPropertySource uiProperties, PrintWriter out) throws IOException {
        int recordPos = 0;
        String metadataPrefix = "";
        // Yields an empty string when the request has no identifier parameter. An empty string
        // matches only a record whose encoded identifier is also empty.
        String identifier = getIdentifierValue(requestParams);
        
        Document document = getDocument(uiProperties, urlRegistry, null);
        if(document != null) {
        	recordPos = findRecord(identifier, document);
        	// -1 is the not-found sentinel from findRecord; any other value is an index into the
        	// ListRecords child list.
        	if(recordPos != -1) {
            	out.println(getRecord(recordPos, document));
         	}else {
         		out.println("<error code=\"idDoesNotExist\">No matching identifier in this repository</error>");
         	}
            return true;
        }else {
        	System.out.println("document does not exist");
        	return false;
        }
    }
    
    /**
     * Matches the key case-insensitively and keeps scanning to the end of the map, so if several
     * keys differ only in case, the last one visited wins.
     */
    private static String getIdentifierValue(Map requestParams) {
    	String identifier = "";
    	for (Iterator ki = requestParams.keySet().iterator(); ki.hasNext();) {
            String k = (String)ki.next(), 
                   v = (String)requestParams.get(k);
            if(k.equalsIgnoreCase("identifier")) {
            	identifier = v;
            }
        }  
    	return identifier;
    }
    
    private static int findRecord(String identifier, Document document) {
    	Node records = document.getDocumentElement().getElementsByTagName("ListRecords").item(0);
    	NodeList recordList = records.getChildNodes();
    		
    	for(int j = 0; j < recordList.getLength(); j++) {
	       	Node recordNode = recordList.item(j);
	       	NodeList fields = recordNode.getChildNodes();
    		if(fields.getLength() > 0) {
	       			    		
	       		// Takes the identifier from the first child of the first child of the record's
	       		// first child, which is three levels down. It encodes that value with
	       		// attValueEncode before comparing, so the requested identifier must equal the
	       		// encoded form. For example, if ListRecords has children [record0, record1] and
	       		// record1 matches, the method returns 1, and getRecord later calls item(1) on the
	       		// same list. Children with no child nodes of their own, such as text nodes, are
	       		// skipped.
	       		String currentId = CoreUtilities.attValueEncode(recordNode.getChildNodes().item(0).getChildNodes().item(0).getChildNodes().item(0).getNodeValue()).toString();
		    	if(currentId.equals(identifier)) {
		    		return j;
		    	}
    		}
    	}
		System.out.println("did not find identifier");
		return -1;
	
    }
    
    /**
     * Re-locates the record by position rather than receiving the node itself, so pos must come
     * from findRecord on the same document. The method scans each child of the record and then
     * each grandchild. It emits identifier and datestamp elements, then the oai_dc metadata,
     * building everything into a string.
     */
    private static String getRecord(int pos, Document document) {
    	StringBuffer sb = new StringBuffer();
        sb.append("<record>");
        sb.append("<header>");
                      	
    	Node records = document.getDocumentElement().getElementsByTagName("ListRecords").item(0);
    	Node record = records.getChildNodes().item(pos); 
	    	
	    NodeList fields = record.getChildNodes();
    		if(fields.getLength() > 0) {
    			NodeList header = record.getChildNodes();
  				for(int k = 0; k < header.getLength(); k++) {
  					if(header.item(k).getChildNodes().getLength() > 0) {
  						NodeList hChild = header.item(k).getChildNodes();
						for(int h = 0; h < hChild.getLength(); h++) {
					
							// Names are compared case-insensitively against their prefixed form.
							// Each child node of the identifier becomes its own identifier
							// element.
							if(hChild.item(h).getNodeName().equalsIgnoreCase("oai:identifier")) {
								NodeList idList = hChild.item(h).getChildNodes();
								for(int i = 0; i < idList.getLength(); i++) {
									sb.append("<identifier>" + CoreUtilities.attValueEncode(idList.item(i).getNodeValue()) + "</identifier>");					
								}
							}
							if(hChild.item(h).getNodeName().equalsIgnoreCase("oai:datestamp")) {
								NodeList dateList = hChild.item(h).getChildNodes();
								for(int i = 0; i < dateList.getLength(); i++) {
									sb.append("<datestamp>" + CoreUtilities.attValueEncode(dateList.item(i).getNodeValue()) + "</datestamp>");					
								}
							}
							// The header is closed and metadata opened only here. Identifier and
							// datestamp must therefore appear before oai_dc:dc in the scan order
							// to land inside the header. The setSpec element is always written
							// empty.
							if(hChild.item(h).getNodeName().equalsIgnoreCase("oai_dc:dc")) {
								sb.append("<setSpec>" + "" + "</setSpec>");
								sb.append("</header>");
								sb.append("<metadata>");
								sb.append("<oai_dc:dc\n" +
									      "    xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"\n" +
									      "    xmlns:dc=\"http://purl.org/dc/elements/1.1/\"\n" +
									      "    xsi:schemaLocation=\"http://www.openarchives.org/OAI/2.0/oai_dc/ http://www.openarchives.org/OAI/2.0/oai_dc.xsd\">");
								NodeList metadataList = hChild.item(h).getChildNodes();
								for(int i = 0; i < metadataList.getLength(); i++) {
									// Each Dublin Core child is copied under its original node
									// name. Its child node values are encoded and concatenated
									// between the tags.
									sb.append("<" + metadataList.item(i).getNodeName() + ">");
									NodeList metadataDC = metadataList.item(i).getChildNodes();
									for(int f = 0; f < metadataDC.getLength(); f++) {
										sb.append(CoreUtilities.attValueEncode(metadataDC.item(f).getNodeValue()));
									}
									sb.append("</" + metadataList.item(i).getNodeName() + ">");
								}
								sb.append("</oai_dc:dc>");
								sb.append("</metadata>");
								
							}
						}
					}		
    			}
    		}
    	sb.append("</record>");
    	return sb.toString();
    }   
    
}
