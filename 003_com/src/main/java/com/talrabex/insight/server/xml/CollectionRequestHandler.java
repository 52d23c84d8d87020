package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Iterator;
import java.util.List;

/**
 *  This class handles collection information requests.
 */
public class CollectionRequestHandler implements GatewayConstants {

	/**
	*  CollectionRequestHandler is static and only has a handleRequest() method.
	*/
	private CollectionRequestHandler() {}


	// PUBLIC METHODS

	/**
	*  Uses the InsightSmartClient to get the information requested by the user
	*  for each collection and writes it to the response.
	*
	*  @param parser  - reference to calling InsightRequestHandler for access to output writers.
	*/
	static void handleRequest(InsightRequestHandler parser)
	{
		// Declared outside the loop so the finally block can close the client from the iteration
		// that threw; clients from earlier iterations were already closed inside the loop.
		InsightSmartClient isc = null;

		try
		{
			String cid;
			Iterator it = parser.collectionMap.keySet().iterator();

			while (it.hasNext())
			{
				cid = (String)it.next();
				TrinityCollectionInfo tci = (TrinityCollectionInfo)parser.collectionMap.get(cid);
				
				// Personal collections are skipped unless the request asked for them, and no
				// element at all is written for them.
				if (tci.isPersonalCollection() && !parser.listCollectionAttributes.includePC)
					continue;

				// Records whether a collectionInformation element is open, so the catch block
				// never opens a second one and the element is closed exactly once at the end of
				// the iteration.
				boolean openedCollectionInformation = false;
				isc = new InsightSmartClient(tci);

				if (isc.areConnectionsGood())
				{
					try
					{
						// get the configuration info and the description strings and other info
						List standards = isc.getStandardPreferences(tci);
						// Only the first standard preference is used; an empty list throws here
						// and takes the failure path with status 2.
						tci = isc.getConfigurationInfo(tci, (String)standards.get(0));

						// successfully got info at this point
						// append the collection information element
						int collectionRecordCount = parser.updatePrimaryGroupRecordCount(cid, tci, isc);

						// A count of -1 means the record count is not known and is written as
						// "unknown"; for example, 250 is written as "250".
						String attList[] = {cid, (collectionRecordCount == -1) ? "unknown" : Integer.toString(collectionRecordCount)};
						parser.appendElement("collectionInformation", ATTLIST_COLLECTION_INFORMATION, attList, null, false);
						openedCollectionInformation = true;

						// append the ID block
						parser.appendCollectionIDBlock(tci);

						// append the collection description element
						String description = (String)isc.getDescriptionData(tci).elementAt(0);
						parser.appendAndCloseElement("description", null, null, description);
						// Flushing per element streams each collection's output as it is built
						// instead of holding the whole response.
						parser.flush();

						// append the copyright element if it exists
						String copyright = tci.getCopyrightStatement();

						if (copyright != null && !copyright.equals(""))
						{
							parser.appendAndCloseElement("copyright", null, null, copyright);
							parser.flush();
						}

	                    // append the remoteLaunch element for Insight if it exists
	                    String baseUrl = tci.getRemoteLaunchBaseUrl();

	                    if (baseUrl != null && !baseUrl.equals(""))
	                    {
	                        // generate a launch url using this collection's remoteLaunchBaseUrl
	                        InsightLaunchParams launchParams = new InsightLaunchParams();
	                        // Both launch links use activity 0 and link type 2; the browser link
	                        // also sets its own base URL, while the Insight link leaves it as
	                        // generateLaunchUrl sets it.
	                        launchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
	                        launchParams.setCollectionKey(tci);
	                        launchParams.setInitialActivity(0);
	                        launchParams.setUserServerAddress(parser.userServerAddress);

	                        String pcData = InsightLaunchParams.generateLaunchUrl(launchParams, 2);
	                        String attListTmp[] = {"groupWorkspace", "insight"};

	                        parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, attListTmp, pcData);
	                    }

	                    // append the remoteLaunch element for browser Insight if it exists
	                    baseUrl = tci.getBrowserRtlUrl();

	                    if (baseUrl != null && !baseUrl.equals(""))
	                    {
	                        // generate a launch url using this collection's browserRtl base url
	                        InsightLaunchParams launchParams = new InsightLaunchParams();
	                        launchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
	                        launchParams.setCollectionKey(tci);
	                        launchParams.setInitialActivity(0);
	                        launchParams.setUserServerAddress(parser.userServerAddress);
	                        launchParams.setRemoteLaunchBaseUrl(baseUrl);

	                        String pcData = InsightLaunchParams.generateLaunchUrl(launchParams, 2);
	                        String attListTmp[] = {"groupWorkspace", "browserinsight"};

	                        parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, attListTmp, pcData);
	                    }

	                    // loop the retrieved standards and print out the mappings
						Iterator stdIt = parser.getFieldStandards(cid).iterator();

						while (stdIt.hasNext())
						{
							FieldStandard standard = (FieldStandard)stdIt.next();
							String attType = parser.getStandardTypeString(standard.getType());

							// Standards whose type has no string form are left out instead of
							// producing a mapping with a null attribute.
							if (attType == null)
								continue; 

							attList = new String[] {attType, standard.getStandardName()};
							parser.appendAndCloseElement("mapping", ATTLIST_MAPPING, attList, null);
						}

						// append the success status element
						String statusAtts[] = {Integer.toString(0)};
						parser.appendAndCloseElement("status", ATTLIST_STATUS, statusAtts, RESULT_MESSAGE[0]);
						// The response status is set again for every collection, so the last
						// collection handled decides the overall status.
						parser.setResponseStatus(true);
					} catch (Exception ex) 
					{
						// open the collectionInformation element if not yet done
						if (!openedCollectionInformation)
						{
							// A failure before the element was opened still writes the element,
							// with count "unknown", so every collection gets one element holding
							// an ID block and a status.
							String attList[] = {cid, "unknown"};
							parser.appendElement("collectionInformation", ATTLIST_COLLECTION_INFORMATION, attList, null, false);
							parser.appendCollectionIDBlock(tci);
							openedCollectionInformation = true;
						}
	
						// put out the failure status
						String statusAtts[] = {Integer.toString(2)};
						// Status 2 is a failure while fetching information; the exception text is
						// added to the message.
						parser.appendAndCloseElement("status", ATTLIST_STATUS, statusAtts, RESULT_MESSAGE[2]+ex.toString());
						parser.setResponseStatus(false);
					}
				} else // communications problem - send outage message
				{
                    // open the collectionInformation element
                    String attList[] = {cid, "unknown"};
                    parser.appendElement("collectionInformation", ATTLIST_COLLECTION_INFORMATION, attList, null, false);
                    openedCollectionInformation = true;

                    // append the ID block
                    parser.appendCollectionIDBlock(tci);

                    // put out the failure status
                    String statusAtts[] = {Integer.toString(3)};
                    // Status 3 is used when the connections to the collection are not good; no
                    // configuration data is fetched.
                    parser.appendAndCloseElement("status", ATTLIST_STATUS, statusAtts, RESULT_MESSAGE[3]);
                    parser.setResponseStatus(false);
				}

				// close out isc and this collection element

				isc.closeConnections();

				// Only closes an element that this iteration opened, so the nesting of the
				// response stays balanced.
				if (openedCollectionInformation)
				{
					// close out this collection element
					parser.closeElements(1);
				}

				// write out the response for this collection
				parser.flush();
			}
		} finally
        {
            if (isc != null)
                isc.closeConnections();
        }
	}
}
