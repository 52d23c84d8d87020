/*
 * Declares what an OAI request handler adds to IRequestHandler: listing and checking collection
 * IDs, converting between set specs and collection IDs, looking up object dates, and turning an
 * XML request string into a String result.
 */
package com.talrabex.insight.oai.iface;

import com.talrabex.insight.server.TrinityCollectionInfo;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public interface IOAIRequestHandler extends IRequestHandler
{

	public List getCollectionList();

	public boolean isValidCollectionID(String collectionID);

	public String translateSetSpecToCID(String setSpec);

	public String generateSetSpec(TrinityCollectionInfo collectionInfo);

	public String translateCIDToMapping(String collectionID, String mappingName);

	public String getUniqueCollectionKey(TrinityCollectionInfo collectionInfo);

	public String getObjectDate (String objectID, String collectionID, String dateMapping);

	public String processRequest(String xmlRequest)
		throws IOException, SAXException;

}
