/*
 * Writes an XML description of one collection's searchable fields into the output stream held by
 * the given InsightRequestHandler. The collection ID is looked up in the parser's collectionMap,
 * and personal collections are skipped unless includePCs is set. For a reachable collection it
 * opens a collectionFieldList carrying a sort flag and the collection ID block, then one fieldList
 * per field standard with nested dataField elements, and ends with status 0. An unknown ID gives
 * status 4 and failed connections give status 3, and the finally block releases the client, closes
 * the open list and flushes.
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Iterator;
import java.util.List;

public class FieldRequestHandler
    implements GatewayConstants
{
    /**
     * The private constructor leaves handleRequest, a static method, as the only entry point.
     */
    private FieldRequestHandler()
    {
    }

    /**
     * Business logic method called by the server request handler to handle a field request.
     *
     * @param parser An initialized InsightRequestHandler, ready to format a field data stream in an
     * XML (UTF8) output stream.
     */
    static void handleRequest(String cid, InsightRequestHandler parser, boolean includePCs)
    {
        // Stays null until the collection is known, so the finally block closes connections only
        // if a client was actually created.
        InsightSmartClient cdc = null;
        // Set right after each collectionFieldList is opened, so the finally block closes that
        // element only when it was written.
        boolean listOpened = false;
        TrinityCollectionInfo tci = (TrinityCollectionInfo) parser.collectionMap.get(cid);

        if (tci != null)
        {
            // This return comes before the try, so a skipped personal collection produces no
            // output at all, not even a flush.
            if (!includePCs && tci.isPersonalCollection())
                return;
        }

        try
        {
            //On the off chance the requester is asking for an invalid CID.
            if (tci == null)
            {
                // An unknown ID still gets a collectionFieldList with a "false" sort flag, so the
                // status element has a parent element.
                parser.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST,
                        new String[] { cid, "false"}, null, false);
                listOpened = true;
                parser.appendAndCloseElement("status", ATTLIST_STATUS,
                        new String[] { Integer.toString(4)},
                        GatewayConstants.RESULT_MESSAGE[4] + cid);
                        parser.setResponseStatus(false);
                // Returning inside the try still runs the finally block, which closes the list and
                // flushes; no connection cleanup runs because cdc is still null.
                return;
            }

            //Personal collections are skipped unless requested.
            if (tci != null)
                if (!includePCs && tci.isPersonalCollection())
                    return;

            // Created only after the ID has resolved to a TrinityCollectionInfo.
            cdc = new InsightSmartClient(tci);

            if (cdc.areConnectionsGood())
            {
                //Spit out some basic info about the collection.
                boolean collectionAllowsSort = parser.collectionAllowsSort(cid, tci, cdc);
                parser.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST,
                        new String[]{cid, (collectionAllowsSort ? "true" : "false")}, null, false);
                listOpened = true;

                parser.appendCollectionIDBlock(tci);

                //Now comes the hard part - Field standards mapping.
                List fieldStandards = parser.getFieldStandards(cid);
                Iterator standardsIter = fieldStandards.iterator();
                while (standardsIter.hasNext())
                {
                    FieldStandard thisStandard = (FieldStandard) standardsIter.next();
                    String standardType = parser.getStandardTypeString(thisStandard.getType());
                    // Because && short-circuits, the support lookups run only when the collection
                    // allows sorting. For example, a non-sortable collection yields "false" for
                    // both flags on every standard, whatever the lookups would return.
                    String allowsThumbs = (collectionAllowsSort&&parser.supportsThumbnails(cid, thisStandard)!=null ? "true" : "false");
                    String allowsSort = (collectionAllowsSort&&parser.supportsSort(cid, thisStandard)!=null ? "true" : "false");
                    parser.appendElement("fieldList", ATTLIST_FIELD_LIST, new String[] {
                            standardType, thisStandard.getStandardName(), allowsThumbs, allowsSort
                    }, null, false);
                    //Spit out all the field mappings for the above field standard.
                    List fieldMappings = thisStandard.getFieldMappings();
                    Iterator mappingsIter = fieldMappings.iterator();
                    while (mappingsIter.hasNext())
                    {
                        FieldMapping thisMapping = (FieldMapping) mappingsIter.next();
                        String fieldType = parser.getMappingTypeString(thisMapping.getFieldType());

                        // A mapping is left out when it is not searchable or its type has no
                        // string form. As a result, the searchable attribute written below is
                        // always "true".
                        if (thisMapping.isDataFieldSearchable() && fieldType != null)
                        {
                            // Both branches write the same seven attributes. "standard" mappings
                            // use appendAndCloseElement, while the others open the element and
                            // then close it with closeElements(1).
                            if (standardType.equals("standard"))
                            {
                                parser.appendAndCloseElement("dataField", ATTLIST_DATA_FIELD, new String[] {
                                        thisMapping.getDisplayName(), fieldType,
                                        new Boolean(thisMapping.isDataFieldSearchable()).toString(),
                                        new Boolean(thisMapping.isDisplayedInThumbnail()).toString(),
                                        new Boolean(thisMapping.isSortable()).toString(),
                                        new Boolean(parser.isValidDefaultThumbField(thisMapping, thisStandard)).toString(),
                                        new Boolean(parser.isValidDefaultSortField(thisMapping, thisStandard)).toString()
                                }, null);
                            }
                            else
                            {
                                thisMapping.getFieldID();
                                parser.appendElement("dataField", ATTLIST_DATA_FIELD, new String[] {
                                        thisMapping.getDisplayName(), fieldType,
                                        new Boolean(thisMapping.isDataFieldSearchable()).toString(),
                                        new Boolean(thisMapping.isDisplayedInThumbnail()).toString(),
                                        new Boolean(thisMapping.isSortable()).toString(),
                                        new Boolean(parser.isValidDefaultThumbField(thisMapping, thisStandard)).toString(),
                                        new Boolean(parser.isValidDefaultSortField(thisMapping, thisStandard)).toString()
                                }, null, false);

                                parser.closeElements(1);
                            }
                        }
                    }
                    // Closes the fieldList opened for this standard. Flushing after each standard
                    // sends output one standard at a time instead of all at the end.
                    parser.closeElements(1);
                    parser.flush();
                }

                // Written only after every standard is processed, inside the still-open
                // collectionFieldList.
                parser.appendAndCloseElement("status", ATTLIST_STATUS,
                    new String[] {Integer.toString(0)},
                    RESULT_MESSAGE[0]);

                parser.setResponseStatus(true);
            }
            else
            {
                // Connections failed, so status 3 is written inside a collectionFieldList, which
                // the finally block closes, and no field lists are produced.
                parser.appendElement("collectionFieldList", ATTLIST_COLLECTION_FIELD_LIST,
                        new String[] { cid, "false"}, null, false);
                listOpened = true;
                parser.appendAndCloseElement("status", ATTLIST_STATUS,
                        new String[] { Integer.toString(3)},
                        GatewayConstants.RESULT_MESSAGE[3]);
                        parser.setResponseStatus(false);
            }
        }
        finally
        {
            // Runs in finally so the client's connections are released even if writing to the
            // parser throws.
            if (cdc != null)
                cdc.closeConnections();
            // Runs on every path after the early-return checks, so the collectionFieldList, once
            // opened, is always closed.
            if (listOpened)
                parser.closeElements("collectionFieldList", true);
            // Flushes on every path that entered the try, including the unknown-ID and
            // failed-connection cases.
            parser.flush();
        }
    }
}
