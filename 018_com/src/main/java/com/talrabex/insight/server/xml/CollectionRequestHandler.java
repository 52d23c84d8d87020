package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Title: CollectionRequestHandler</p>
 * <p>Description: This is a utility class that is only used to organize methods that
 * handle collection requests.
 * </p>
 */

public class CollectionRequestHandler implements GatewayConstants{


//*********************************************************************
// Constructors
//*********************************************************************
	private CollectionRequestHandler(){}


//*********************************************************************
// Methods
//*********************************************************************
	/**
	 * This is the collection request handler that will be called to handle and respond
	 * to a collection request.
	 * @param parser - the current instance of the InsightRequestHandler that called this
	 */
	static void handleRequest(InsightRequestHandler parser)
	{
		InsightSmartClient isc = null;
		try
		{
			//go thru each collection in the collection map and print
			//out the collection information
			//will throw exceptions to outer try/catch blocks of xml
			Iterator it = parser.collectionMap.keySet().iterator();
			// Each collection gets its own collectionInformation element. A failure in one
			// collection is written as an error status for that collection and the loop goes on to
			// the next.
			while (it.hasNext()) //for each collection
			{
				//get the collectionID and TCI
				String cid = (String)it.next();
				TrinityCollectionInfo tci =
				 (TrinityCollectionInfo)parser.collectionMap.get(cid);

				//is this a pc?
				if(!tci.isPersonalCollection() || parser.listCollectionAttributes.includePC)
				{
					// This flag records whether the collectionInformation element has been opened,
					// so that it is closed exactly once after the branches below.
					boolean openedCollectionInformation = false;
					//try to open a connection to the collection
					isc = new InsightSmartClient(tci);
					if(isc.areConnectionsGood())
					{
						//connected, print out the information
						try
						{
							List standards = isc.getStandardPreferences(tci);
							// The first entry in the standard preferences is used to load the
							// configuration, so an empty list throws here and goes to the error
							// branch.
							tci = isc.getConfigurationInfo(tci, (String)standards.get(0));
							// A count of -1 is written as "unknown".
							int collectionRecordCount = parser.updatePrimaryGroupRecordCount(cid, tci, isc);

							//write the RecordCount to the XML Attributes
							parser.appendElement("collectionInformation",ATTLIST_COLLECTION_INFORMATION,
							 new String[] { cid, collectionRecordCount == -1 ?
							 "unknown" : Integer.toString(collectionRecordCount) }, null, false);
							// Anything that fails after this point still leaves the element open.
							// The catch block must not open it a second time.
							openedCollectionInformation = true;

							//write the collection id block out
							parser.appendCollectionIDBlock(tci);

							//write the description
							String description = (String)isc.getDescriptionData(tci).elementAt(0);
							parser.appendAndCloseElement("description",null,null,description);
							parser.flush();

							//write the copyright statement
							String copyright = tci.getCopyrightStatement();
							if(copyright != null && !copyright.equals(""))
							{
								parser.appendAndCloseElement("copyright",null,null,copyright);
								parser.flush();
							}

							//write the remoteLaunch element
							String baseUrl = tci.getRemoteLaunchBaseUrl();
							if(baseUrl != null && !baseUrl.equals(""))
							{
								//gen the LP
								InsightLaunchParams launchParams = new InsightLaunchParams();
								launchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
								launchParams.setCollectionKey(tci);
								// Initial activity 0 means the launch parameters carry no launch
								// type. Both remoteLaunch elements use format 2 of
								// generateLaunchUrl.
								launchParams.setInitialActivity(0); // Empty LP's don't need a launch type
								launchParams.setUserServerAddress(parser.userServerAddress);

								//gen the url param and write it out
								String pcData =  InsightLaunchParams.generateLaunchUrl(launchParams, 2);

								parser.appendAndCloseElement("remoteLaunch",ATTLIST_REMOTE_LAUNCH,
								 new String[] {"groupWorkspace", "insight"}, pcData);
							}

							//write the RRL for the web components
							baseUrl = tci.getBrowserRtlUrl();
							if(baseUrl != null && !baseUrl.equals(""))
							{
								//gen the LP
								InsightLaunchParams launchParams = new InsightLaunchParams();
								launchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
								launchParams.setCollectionKey(tci);
								launchParams.setInitialActivity(0); // Empty LP's don't need a launch type
								launchParams.setUserServerAddress(parser.userServerAddress);
								launchParams.setRemoteLaunchBaseUrl(baseUrl);

								//gen the url param and write it out
								String pcData =  InsightLaunchParams.generateLaunchUrl(launchParams, 2);

								parser.appendAndCloseElement("remoteLaunch",ATTLIST_REMOTE_LAUNCH,
								 new String[] {"groupWorkspace", "browserinsight"}, pcData);
							}

							//write the mappings
							Iterator stdIt = parser.getFieldStandards(cid).iterator();
							while(stdIt.hasNext())
							{
								FieldStandard standard = (FieldStandard)stdIt.next();
								String attType = parser.getStandardTypeString(standard.getType());
								// Standards whose type has no string form are left out of the
								// output.
								if(attType != null)
									parser.appendAndCloseElement("mapping",ATTLIST_MAPPING,
									 new String[] { attType, standard.getStandardName() }, null);
							}

							//write the SUCCESS status
							parser.appendAndCloseElement("status",ATTLIST_STATUS,
							 new String[] { Integer.toString(0) },
							 RESULT_MESSAGE[0]);
							parser.setResponseStatus(true);
						}
						catch(Exception ex)
						{
							//problem getting collection information, write the error out
							if(!openedCollectionInformation)
							{
								parser.appendElement("collectionInformation", ATTLIST_COLLECTION_INFORMATION,
								new String[]{cid, "unknown"}, null, false);
								parser.appendCollectionIDBlock(tci);
								openedCollectionInformation = true;
							}
							parser.appendAndCloseElement("status", ATTLIST_STATUS,
							new String[]{Integer.toString(2)}, RESULT_MESSAGE[2] + ex.toString());
							// Each collection sets the response status, so after the loop it
							// reflects only the last collection processed.
							parser.setResponseStatus(false);
						}
					}
					else // unable to establish a connection
					{
						//write the collectionInformation Element
						parser.appendElement("collectionInformation",ATTLIST_COLLECTION_INFORMATION,
						 new String[] {cid, "unknown"}, null, false);
						openedCollectionInformation = true;

						//write the collectionID block
						parser.appendCollectionIDBlock(tci);

						//write out the no connectivity status
						parser.appendAndCloseElement("status", ATTLIST_STATUS,
						 new String[]{ Integer.toString(3)}, RESULT_MESSAGE[3]);
						parser.setResponseStatus(false);
					}

				 	//close the connection when we are done with it
				 	isc.closeConnections();

					//close the collection information element
					if(openedCollectionInformation)
						parser.closeElements(1);
					//flush the buffer and move onto the next collection
					parser.flush();
				}
			}
		}
		finally
		{
			// This closes the client left over if an exception escaped the loop. A client that was
			// already closed inside the loop gets closeConnections called again.
			if(isc != null)
				isc.closeConnections();
		}
	}

}
