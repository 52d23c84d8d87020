/*
 * Lists one collection's field standards and their data fields as a collectionFieldList XML
 * element. A personal collection produces no output at all unless listingPublicCollections is set.
 * An unknown collection or an unreachable server writes the element with a "false" flag plus a
 * status with code 4 or 3. The finally block closes collectionFieldList by name and closes the
 * client on every path inside the try.
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *  Purpose: Handles a field request by performing the following actions:
 *
 *              1- Check for errors (and stop if any are found)
 *              2- Run through the Smart Client set of operations in order
 *                 to build the output XML
 */
public class FieldRequestHandler implements GatewayConstants
{
	//++++++++++++++++++++++++++++++
	// Constructor
	//++++++++++++++++++++++++++++++

	private FieldRequestHandler()
	{
		// Don't instantiate me...
	}


	//++++++++++++++++++++++++++++++
	// Methods
	//++++++++++++++++++++++++++++++

	static void handleRequest(String colId, InsightRequestHandler handler, boolean listingPublicCollections)
	{
		InsightSmartClient insightClient = null;
		// The personal-collection check runs before the try, so returning here writes nothing and
		// leaves the finally block unrun.
		TrinityCollectionInfo tci = (TrinityCollectionInfo)handler.collectionMap.get(colId);

		if (( tci != null) && (!listingPublicCollections) && (tci.isPersonalCollection()))
		{
			return;
		}

		try
		{
			// see if this collection is bogus

			if (tci == null)
			{
				//doesn't exist right now
				handler.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST, new String[]{colId, "false"}, null, false);
				// Result code 4 with the collection ID appended to the message; the open
				// collectionFieldList is closed by the finally block.
				handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[]{Integer.toString(4)}, RESULT_MESSAGE[4] + colId);
				handler.setResponseStatus(false);
				return;
			}

			// handler get fieldList

			if (tci != null)
				if ((!listingPublicCollections) && (tci.isPersonalCollection()))
					return;


			insightClient = new InsightSmartClient(tci);

			// Result code 3 when the connection check fails.
			if (!insightClient.areConnectionsGood())
			{
				// couldn't contact server
				handler.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST, new String[]{colId, "false"}, null, false);
				handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[]{Integer.toString(3)}, RESULT_MESSAGE[3]);
				handler.setResponseStatus(false);
				return;
			}


			// Gates the collection flag and both per-standard flags: when false, every thumbnail
			// and sort flag is written as "false" whatever the standard supports.
			boolean printingOK = handler.collectionAllowsSort(colId, tci, insightClient);

			// Build the XML
			// collectionFieldList element
			handler.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST,
								  new String[]{colId, printingOK ? "true" : "false"},
								  null, false);

			// collectionIDBlock element
			handler.appendCollectionIDBlock(tci);

			// fieldLists
			List standards = handler.getFieldStandards(colId);

			for (Iterator it = standards.iterator(); it.hasNext(); )
			{
				FieldStandard standardEntry = (FieldStandard)it.next();
				String fListType = handler.getStandardTypeString(standardEntry.getType());
				// "true" only when printing is allowed and supportsThumbnails returns a non-null
				// value; the sort flag below follows the same rule with supportsSort.
				String fListThumb = printingOK && handler.supportsThumbnails(colId, standardEntry) != null ? "true" : "false";


				String fListSort = printingOK && handler.supportsSort(colId, standardEntry) != null ? "true" : "false";

				// fieldList element
				handler.appendElement("fieldList", ATTLIST_FIELD_LIST, new String[]{
																				 fListType,
																				 standardEntry.getStandardName(),
																				 fListThumb,
																				 fListSort}, null, false);

				Vector fieldMappings = standardEntry.getFieldMappings();

				// dataField elements
				for (Iterator it0 = fieldMappings.iterator(); it0.hasNext(); )
				{
					FieldMapping mappingEntry = (FieldMapping)it0.next();
					String dataFieldType = handler.getMappingTypeString(mappingEntry.getFieldType());


					// Only searchable mappings whose type maps to a known string are listed; all
					// others are left out silently.
					if ((mappingEntry.isDataFieldSearchable()) && (dataFieldType != null))
						if (fListType.equals("standard"))
						{
							// For "standard" lists the dataField is written already closed. Other
							// lists open it and close it at once. Both forms end up as a closed
							// element with the same seven attributes.
							handler.appendAndCloseElement("dataField", ATTLIST_DATA_FIELD, new String[]{
																	mappingEntry.getDisplayName(),
																	dataFieldType,
																	(new Boolean (mappingEntry.isDataFieldSearchable())).toString(),
																	(new Boolean (mappingEntry.isDisplayedInThumbnail())).toString(),
																	(new Boolean (mappingEntry.isSortable())).toString(),
																	(new Boolean (handler.isValidDefaultThumbField(mappingEntry, standardEntry))).toString(),
																	(new Boolean (handler.isValidDefaultSortField(mappingEntry, standardEntry))).toString()}, null);
						}
						else
						{
							String fieldID = mappingEntry.getFieldID();
							handler.appendElement("dataField", ATTLIST_DATA_FIELD, new String[]{
																	mappingEntry.getDisplayName(),
																	dataFieldType,
																	(new Boolean (mappingEntry.isDataFieldSearchable())).toString(),
																	(new Boolean (mappingEntry.isDisplayedInThumbnail())).toString(),
																	(new Boolean (mappingEntry.isSortable())).toString(),
																	(new Boolean (handler.isValidDefaultThumbField(mappingEntry, standardEntry))).toString(),
																	(new Boolean (handler.isValidDefaultSortField(mappingEntry, standardEntry))).toString()}, null, false);
							// close dataField
							handler.closeElements(1);

						}

				}

				// close field List
				handler.closeElements(1);
				// Each fieldList is closed and flushed before the next standard, so output streams
				// per standard.
				handler.flush();

			}

			// all done
			handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[]{Integer.toString(0)}, RESULT_MESSAGE[0]);
			// Success is set only after every standard has been written.
			handler.setResponseStatus(true);


		}




		finally
		{
			if (insightClient != null)
				insightClient.closeConnections();
			// close collection field list
			handler.closeElements("collectionFieldList", true);
			handler.flush();

		}
	}

}
