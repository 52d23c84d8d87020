package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Iterator;

/**
 *    Encapsulates all the behavior required to handle
 *    the processing of a collection request by an
 *    InsightRequestHandler object.
 */

public class CollectionRequestHandler implements GatewayConstants
{
    /**
     *    You can not create an instance of this class.
     */
    private CollectionRequestHandler(){}

    /**
     *    Handles the processing of a load collection request.
     */
    static void handleRequest(InsightRequestHandler requestHandler)
    {
        // Declared outside the loop so the finally block can close the last client if an exception
        // escapes mid-iteration.
        InsightSmartClient sc = null;
        boolean isCollectionInfoOpen;
        TrinityCollectionInfo tci;
        String cKey;
        int approximateGroupRecordCount;

        try {
            //get information about each collection in the catalog
            for(Iterator itr = requestHandler.collectionMap.keySet().iterator(); itr.hasNext(); ) {

                // Tracks whether a collectionInformation element has been opened for this key, so
                // exactly one close is issued per collection.
                isCollectionInfoOpen = false;
                cKey = ((String) itr.next());
                tci = (TrinityCollectionInfo) requestHandler.collectionMap.get(cKey);

                //skip personal collections if the includePC parameter is false.
                if(tci.isPersonalCollection() && !requestHandler.listCollectionAttributes.includePC) continue;

                // One client per collection; connections are closed at the end of each iteration
                // and again in finally for the last one.
                sc = new InsightSmartClient(tci);

                // Both the good and failed branches emit collectionInformation, the ID block and a
                // status, so every listed collection appears in the output.
                if(sc.areConnectionsGood()) {
                    try {
                        //get the collection configuration information.
                        tci = sc.getConfigurationInfo(tci, (String) sc.getStandardPreferences(tci).get(0));
                        //...get the approximate number of assets in the collection
                        //...and update the collection's group record count.
                        approximateGroupRecordCount = requestHandler.updatePrimaryGroupRecordCount(cKey, tci, sc);
                        //...get the collection's description, copyright, launch url's and file standard
                        requestHandler.appendElement("collectionInformation", ATTLIST_COLLECTION_INFORMATION,
                                                            new String[]{cKey,
                                                                         approximateGroupRecordCount == -1
                                                                           ? "unknown"
                                                                           : Integer.toString(approximateGroupRecordCount)},
                                                            null, false);
                        // Set only after the opening element is written, so an exception before
                        // this point makes the catch block write the opening itself.
                        isCollectionInfoOpen = true;
                                                                         //append the collection ID block.
                        requestHandler.appendCollectionIDBlock(tci);
                        // Only the first element of the description data is sent.
                        requestHandler.appendAndCloseElement("description", null, null,
                                                                                   ((String) sc.getDescriptionData(tci).elementAt(0)));
                                                                         //flush output stream.
                        requestHandler.flush();

                        //copyright output
                        String copyr = tci.getCopyrightStatement();
                        if(copyr != null && !copyr.equals("")) {
                            //append copyright.
                            requestHandler.appendAndCloseElement("copyright", null, null, copyr);
                                                                             //flush output stream.
                            requestHandler.flush();
                        }

                        String remoteLaunch = tci.getRemoteLaunchBaseUrl();
                        if(remoteLaunch != null && !remoteLaunch.equals("")) {
                            InsightLaunchParams ilp = new InsightLaunchParams();
                            // Both launch URLs start at initial activity 0; the browser variant
                            // differs only by its own base URL.
                            ilp.setInitialGwActivity(0);
                            ilp.setCollectionKey(tci);
                            ilp.setInitialActivity(0);
                            ilp.setUserServerAddress(requestHandler.userServerAddress);
                            String rtlUrl = InsightLaunchParams.generateLaunchUrl(ilp, 2);

                            //append the remote launch block.
                            requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
                                                            new String[]{"groupWorkspace", "insight"},
                                                            rtlUrl);
                        }

                        //browser remote launch url.
                        String browserRemoteLaunch = tci.getBrowserRtlUrl();
                        if(browserRemoteLaunch != null && !browserRemoteLaunch.equals("")) {
                            InsightLaunchParams ilp        = new InsightLaunchParams();
                            ilp.setInitialGwActivity(0);
                            ilp.setCollectionKey(tci);
                            ilp.setInitialActivity(0);
                            ilp.setUserServerAddress(requestHandler.userServerAddress);
                            ilp.setRemoteLaunchBaseUrl(browserRemoteLaunch);
                            // Reuses the variable, so from here on it holds the generated URL
                            // rather than the base URL.
                            browserRemoteLaunch = InsightLaunchParams.generateLaunchUrl(ilp, 2);

                            //append the browser remote launch block.
                            requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
                                                            new String[]{"groupWorkspace", "browserinsight"},
                                                            browserRemoteLaunch);
                        }

                        //append the file standards/mapping information.
                        String standardTypeString;
                                                                         //...for all the primary group field standards assigned to this collection key
                        for(Iterator i = requestHandler.getFieldStandards(cKey).iterator(); i.hasNext(); ) {
                            FieldStandard fieldStandard    = (FieldStandard) i.next();
                            standardTypeString             = requestHandler.getStandardTypeString(fieldStandard.getType());
                                                                         //...skip standard types the gateway doesn't know about.
                            if(standardTypeString == null)
                                continue;

                            //append a mapping block.
                            requestHandler.appendAndCloseElement("mapping", ATTLIST_MAPPING,
                                                                    new String[]{standardTypeString, fieldStandard.getStandardName()},
                                                                    null);
                        }

                        //append the status block.
                        requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
                                                                new String[]{Integer.toString(0)},
                                                                RESULT_MESSAGE[0]);

                        //set the successful request result.
                        requestHandler.setResponseStatus(true);

                    } catch(Exception e) {
                        //append the front part of the collectionInformation block if necessary.
                        if(!isCollectionInfoOpen) {
                            // Opens the element only when the failure came before it was written;
                            // otherwise the status below closes the one already open.
                            requestHandler.appendElement("collectionInformation",
                                                            ATTLIST_COLLECTION_INFORMATION,
                                                            new String[]{cKey, "unknown"},
                                                            null, false);
                            //append the collection ID block.
                            requestHandler.appendCollectionIDBlock(tci);
                            isCollectionInfoOpen = true;
                        }
                        //close collectionInformation and append status after error.
                        requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
                                                            new String[]{Integer.toString(2)},
                                                            RESULT_MESSAGE[2]+e.toString());
                                                                         //set the failed request result.
                        requestHandler.setResponseStatus(false);
                    }
                } else {

                    //append the front part of the collectionInformation block if necessary.  (no datasource).
                    requestHandler.appendElement("collectionInformation",
                                                            ATTLIST_COLLECTION_INFORMATION,
                                                            new String[]{cKey, "unknown"},
                                                            null, false);
                    // Status 3 marks a collection whose connections were not good, as distinct
                    // from status 2 for an exception during the query.
                    isCollectionInfoOpen = true;
                    //append the collection ID block.
                    requestHandler.appendCollectionIDBlock(tci);
                    //close collectionInformation and append status after error.
                    requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
                                                    new String[]{Integer.toString(3)},
                                                    RESULT_MESSAGE[3]);
                                                                     //set the failed request result.
                    requestHandler.setResponseStatus(false);
                }

                //close the connection to the current collection.
                sc.closeConnections();

                //close collectionInformation if necessary.
                if(isCollectionInfoOpen)
                    requestHandler.closeElements(1);

                //flush output stream.
                requestHandler.flush();
            }
        } finally {
            // Closes the last client even if closeConnections already ran in the loop, so a
            // repeated close must be harmless.
            if(sc != null) sc.closeConnections();
        }
    }
}
