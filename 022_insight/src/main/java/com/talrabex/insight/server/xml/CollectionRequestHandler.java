/*
 * Builds the gateway's XML response that describes each collection in the request handler's
 * collection map. For each collection a new client is opened and its connections are checked; the
 * response then gets one collectionInformation element holding either the collection's details and
 * status 0, or status 2 (failure after a good connection) or status 3 (connections not good). The
 * element is opened without being closed so later children nest inside it, and it is closed once
 * per collection after the branch. Output is flushed at several points while it is being written.
 */
package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class handles collection information requests made to the gateway.
 *
 */
public class CollectionRequestHandler
	implements GatewayConstants
{
	/**
	 * Private constructor because you shouldn't instantiate this class
	 */
	private CollectionRequestHandler()
	{
	}

	/**
	 * Do the actual work of creating the XML response for this class.
	 * @param requestHandler   The requestHandler servicing this request
	 */
	static void handleRequest(InsightRequestHandler requestHandler)
	{
		// Declared outside the try so the finally block can still reach the client of the
		// iteration in progress if an exception leaves the loop.
		InsightSmartClient msc = null;
		try
		{
			// Each key yields exactly one collectionInformation element, whichever branch runs.
			for(String collectionName : (Set<String>) requestHandler.collectionMap.keySet())
			{
				TrinityCollectionInfo collection = (TrinityCollectionInfo) requestHandler.collectionMap.get(collectionName);
				msc = new InsightSmartClient(collection);
                // check to make sure we can connect to the collection
				if (msc.areConnectionsGood())
				{
					boolean infoOpened = false;
					try
					{
						List firstID = msc.getStandardPreferences(collection);
						// The first entry of the standard preferences is used as the configuration
						// ID; an empty list makes get(0) throw, which is reported as status 2.
						TrinityCollectionInfo firstColl = msc.getConfigurationInfo(collection, (String) firstID.get(0));

						int numberOfRecords = requestHandler.updatePrimaryGroupRecordCount(collectionName, firstColl, msc);
						// A count of -1 is written as "unknown", while 1500 is written as "1500".
						requestHandler.appendElement("collectionInformation",
							ATTLIST_COLLECTION_INFORMATION,
							new String[] {collectionName,
							numberOfRecords == -1 ? "unknown" : "" +
								numberOfRecords }, null,
							false);
						infoOpened = true;
						requestHandler.appendCollectionIDBlock(firstColl);
						Vector descriptions = msc.getDescriptionData(firstColl);
						// Only the first description entry is written.
						requestHandler.appendAndCloseElement("description", null, null, (String) descriptions.elementAt(0));
						requestHandler.flush();
						// Add the copyright information if any:
						String copyright = firstColl.getCopyrightStatement();
						if (copyright != null && !copyright.equals(""))
						{
							requestHandler.appendAndCloseElement("copyright", null, null, copyright);
							requestHandler.flush();
						}

						String remoteLaunchUrl = firstColl.getRemoteLaunchBaseUrl();
						if (remoteLaunchUrl != null && !remoteLaunchUrl.equals(""))
						{
							InsightLaunchParams newParams = new InsightLaunchParams();
							newParams.setInitialGwActivity(0);
							newParams.setCollectionKey(firstColl);
							newParams.setInitialActivity(0);
							newParams.setUserServerAddress(requestHandler.userServerAddress);

							String fullUrl = InsightLaunchParams.generateLaunchUrl(newParams, 2);
							requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
								new String[] {"groupWorkspace", "insight"}, fullUrl);
						}

						String browserRtlBaseUrl = firstColl.getBrowserRtlUrl();
						if (browserRtlBaseUrl != null && !browserRtlBaseUrl.equals(""))
						{
							InsightLaunchParams newParams = new InsightLaunchParams();
							newParams.setInitialGwActivity(0);
							newParams.setCollectionKey(firstColl);
							newParams.setInitialActivity(0);
							newParams.setUserServerAddress(requestHandler.userServerAddress);
							// The only difference from the block above is this override of the
							// base URL, so the generated URL uses the browser base; the
							// "browserinsight" attribute tells the two elements apart.
							newParams.setRemoteLaunchBaseUrl(browserRtlBaseUrl);
							String fullUrl = InsightLaunchParams.generateLaunchUrl(newParams, 2);
							requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
								new String[] {"groupWorkspace", "browserinsight"}, fullUrl);
						}
						List<FieldStandard> fieldVector = requestHandler.getFieldStandards(
							collectionName);
						for(FieldStandard field : fieldVector)
						{
							String fieldType = requestHandler.getStandardTypeString(field.getType());
							// Field types that have no string form produce no mapping element.
							if (fieldType == null)
								continue;
							requestHandler.appendAndCloseElement("mapping", ATTLIST_MAPPING,
								new String[] {fieldType, field.getStandardName()}, null);
						}
						// Status 0 is written last, so it appears only when every earlier step
						// succeeded.
						requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
							new String[] {Integer.toString(0)}, RESULT_MESSAGE[0]);
						requestHandler.setResponseStatus(true);
					}
					catch (Exception e)
					{
						// Any failure after the connection check is reported as status 2, with the
						// exception text added to the message. If collectionInformation was not
						// opened yet, it is opened here; it is closed below.
						if (!infoOpened)
						{
							requestHandler.appendElement("collectionInformation",
								ATTLIST_COLLECTION_INFORMATION, new String[] {collectionName,
									"unknown"}, null, false);
						}
						requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
							new String[] {Integer.toString(2)},
							RESULT_MESSAGE[2] + e.toString());
						requestHandler.setResponseStatus(false);
					}
				}
				else{
					// When the connection check fails, the ID block comes from the map's
					// collection entry, because no configuration could be read.
					requestHandler.appendElement("collectionInformation",
						ATTLIST_COLLECTION_INFORMATION, new String[] {collectionName,
							"unknown"}, null, false);
					requestHandler.appendCollectionIDBlock(collection);
					requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
						new String[] {Integer.toString(3)}, RESULT_MESSAGE[3]);
					requestHandler.setResponseStatus(false);
				}
				// Closed on every iteration before the next client is created, so each
				// collection's connections are released in turn.
				msc.closeConnections();
				// close the collectionInformation element
				requestHandler.closeElements(1);
				requestHandler.flush();
			}
		}
		finally {
			// Runs when an exception leaves the loop or when the loop ends; only the most recently
			// created client is closed here.
			if (msc != null)
			{
				msc.closeConnections();
			}
		}
	}
}
