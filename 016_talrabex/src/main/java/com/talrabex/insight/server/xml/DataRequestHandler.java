package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectIndicatorFieldCriterion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DataRequestHandler implements GatewayConstants
{
	//++++++++++++++++++++++++++++++
	// Constructor
	//++++++++++++++++++++++++++++++

	private DataRequestHandler()
	{
		// Don't instantiate me...
	}


	//++++++++++++++++++++++++++++++
	// Methods
	//++++++++++++++++++++++++++++++

	static void handleRequest(InsightRequestHandler handler)
	{
		// Declared outside the try so the finally block can close it on early returns and
		// exceptions.
		InsightSmartClient insightClient = null;
		try
		{
			// get collection info
			String colId = handler.dataRequestAttributes.collectionID;
			TrinityCollectionInfo tci = (TrinityCollectionInfo)handler.collectionMap.get(colId);

			// An unknown collection ID gives result code 4, with the ID appended to the message;
			// tci is passed as null here.
			if (tci == null)
			{
				handler.appendBadQueryBlock(colId, 4,
											RESULT_MESSAGE[4] + colId, tci);
				handler.setResponseStatus(false);
				return;
			}

			// put the returnResultIn elements in a list of FieldStandards
			List returnList = new ArrayList();
			// Each requested return field must map to a FieldStandard. The first one that does not
			// aborts the whole request with code 9, before any server connection is made, and no
			// FieldStandards collected so far are used.
			for (Iterator listIt = handler.returnResultInAttributes.iterator(); listIt.hasNext();)
			{
				InsightRequestHandler.ReturnResultInAttributes rria = (InsightRequestHandler.ReturnResultInAttributes)listIt.next();

				FieldStandard fs = handler.getFieldStandard(colId, rria.mappingType, rria.mappingName);
				if (fs == null)
				{
					handler.appendBadQueryBlock(colId, 9,
												RESULT_MESSAGE[9] + rria.mappingName, tci);
					handler.setResponseStatus(false);
					return;
				}
				else
					returnList.add(fs);
			}

			// turn the object attrs into fieldCriterion objects
			List fcList = new ArrayList();

			// One criterion per requested object, each with boolean operator 0 and relationship 1.
			// fcList.size() later serves as the fetch count, so three requested objects ask for
			// three thumbnails starting at index 0.
			for (Iterator it = handler.objectAttributes.iterator(); it.hasNext(); )
			{
				InsightRequestHandler.ObjectAttributes oa = (InsightRequestHandler.ObjectAttributes)it.next();
				FieldCriterion fc = new ObjectIndicatorFieldCriterion(oa.objectID, oa.imageID);
				fc.setBooleanOperator(0);
				fc.setRelationship(1);
				fcList.add(fc);
			}


			// connect to the sever
			insightClient = new InsightSmartClient(tci);

			// see if we can talk to the server
			if (!insightClient.areConnectionsGood())
			{
				// Result code 3 when the server cannot be reached; the finally block still closes
				// the client.
				handler.appendBadQueryBlock(colId, 3,
											RESULT_MESSAGE[3], tci);
				handler.setResponseStatus(false);
				return;
			}


			// get thumbnail results
			FieldStandard nativeStandard = handler.getFieldStandard(colId, "native", null);


			// tci is replaced by the configuration the server returns for the native standard's
			// name, and every later step uses this refreshed value. The native standard's
			// thumbnail and sort mappings drive the fetch and the thumbnail labels.
			tci = insightClient.getConfigurationInfo(tci, nativeStandard.getStandardName());
			// The initial group's information is attached to the refreshed tci and handed to the
			// listener; getThumbnails reports counts to that listener.
			GroupInformation groupInfo = insightClient.getGroupInfo(tci.getInitialGroupOpen(), tci);
			groupInfo.setTci(tci);
			Vector progressListeners = new Vector();
			GatewayResultsProgressListener rpl = new GatewayResultsProgressListener(groupInfo);
			progressListeners.add(rpl);

            String sessionId = null;
			// get thumbnails
			InsightSmartClientResults[] resultsArray = insightClient.getThumbnails(0, fcList.size(),
																						  handler.username,
																						  nativeStandard.thumbnailFieldMappings,
                                                                                          nativeStandard.sortFieldMappings,
																						  fcList,
																						  true,
																						  0,
																						  progressListeners);


			// A null array gives result code 12. An empty array is not an error: it yields a
			// result set with zero objects and a success status.
			if (resultsArray == null)
			{
				handler.appendBadQueryBlock(colId, 12,
											RESULT_MESSAGE[12], tci);
				handler.setResponseStatus(false);
				return;
			}


			// record count of the primary group; -1 means it is unknown
			int queryCount = handler.getPrimaryGroupRecordCount(colId, tci, insightClient);

			// resultSet
			String[] resultSetElements = {colId,
										  Integer.toString(resultsArray.length),
										  Integer.toString(rpl.getTotalHitCount()),
										  Integer.toString(handler.objectAttributes.size()),
										  "1",
										  queryCount == -1 ? "unknown" : Integer.toString(queryCount),
										  Boolean.TRUE.toString(), // all thumbs returned
										  Boolean.TRUE.toString()	// no errors
										  };

			// Attributes in order: collection ID, results returned, total hits from the listener,
			// objects requested, "1", the primary group count or "unknown" for -1, and two "true"
			// flags. For example, 3 requested and 2 returned gives "2" and "3". The element stays
			// open until after the final status.
			handler.appendElement("collectionResultSet", ATTLIST_COLLECTION_RESULT_SET, resultSetElements, null, false);

			// collection ID Block
			handler.appendCollectionIDBlock(tci);

			// check for remote launch elements needing to be built
			// see if we're supposed to include remote launch info

			String remoteLaunchURLBase = null;
			// Each launch target is enabled only when its base URL from tci is non-null and
			// non-empty.
			boolean sendInsightInfo = false;
			String browserRtlBase = null;
			boolean sendBrowserRtlInfo = false;

			String insightLaunchBase = tci.getRemoteLaunchBaseUrl();

			if (insightLaunchBase != null && !insightLaunchBase.equals(""))
			{
				sendInsightInfo = true;
				remoteLaunchURLBase = insightLaunchBase;
			}
			String bRtlBase = tci.getBrowserRtlUrl();
			if ((bRtlBase != null) && (!bRtlBase.equals("")))
			{
				sendBrowserRtlInfo = true;
				browserRtlBase = bRtlBase;
			}

			// insight launch params
			InsightLaunchParams insightParams = null;
			InsightLaunchParams groupParams = null;

			// Two parameter objects are built once and reused for both targets and for every
			// object. Only the media list and base URL are changed before each generateLaunchUrl
			// call, so each URL reflects the setters called just before it. The image-workspace
			// params use gateway activity 0 and activity 1; the group params use 3 and 0 plus the
			// group name.
			if (sendInsightInfo || sendBrowserRtlInfo)
			{
				insightParams = new InsightLaunchParams();
				insightParams.setInitialGwActivity(0);
				insightParams.setCollectionKey(tci);
				insightParams.setInitialActivity(1);
				insightParams.setUserServerAddress(handler.userServerAddress);

				groupParams = new InsightLaunchParams();
				groupParams.setInitialGwActivity(3);
				groupParams.setInitialGroup(groupInfo.getGroupName());
				groupParams.setCollectionKey(tci);
				groupParams.setInitialActivity(0);
				groupParams.setUserServerAddress(handler.userServerAddress);
			}

			// These collection-level launch links carry every returned result; the per-object
			// links further down carry only that one result.
			if (sendInsightInfo || sendBrowserRtlInfo)
			{
				List mediaList = new Vector(0);
				for (int i = 0; i < resultsArray.length; i++)
					mediaList.add(resultsArray[i]);

				if (sendInsightInfo)
				{
					insightParams.setMediaToLaunch(mediaList);
					insightParams.setRemoteLaunchBaseUrl(remoteLaunchURLBase);
					String rlU = InsightLaunchParams.generateLaunchUrl(insightParams, 2);
					handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "insight"}, rlU);

					groupParams.setMediaToLaunch(mediaList);
					groupParams.setRemoteLaunchBaseUrl(remoteLaunchURLBase);
					rlU = InsightLaunchParams.generateLaunchUrl(groupParams, 2);
					handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, rlU);
				}

				if (sendBrowserRtlInfo)
				{
					insightParams.setMediaToLaunch(mediaList);
					insightParams.setRemoteLaunchBaseUrl(browserRtlBase);
					String rlU = InsightLaunchParams.generateLaunchUrl(insightParams, 2);
					handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "browserinsight"}, rlU);

					groupParams.setMediaToLaunch(mediaList);
					groupParams.setRemoteLaunchBaseUrl(browserRtlBase);
					rlU = InsightLaunchParams.generateLaunchUrl(groupParams, 2);
					handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, rlU);
				}


			}

			// check for copyright statement
			String copyright = tci.getCopyrightStatement();

			if (copyright != null)
			{
				if (copyright.equals(""))
					copyright = null;
			}

			// Cycle through the results creating the various blocks
			boolean gotMediaTicket = false;
			// The media ticket is requested lazily, at most once per request, when the first
			// non-empty thumbnail URL needs it. gotMediaTicket is set even if the ticket comes
			// back empty, so there is no retry and every later secured URL is blanked.
			String theTicket = null;

			for (int i = 0; i < resultsArray.length; i++)
			{
				InsightSmartClientResults resultEntry = resultsArray[i];
				String[] objectAttrs = new String[] {colId,
													 Long.toString(resultEntry.getObjectID()),
													 Long.toString(resultEntry.getImageID()),
													 handler.getObjectTypeString(resultEntry)
													 };

				// The object element stays open for the child blocks below and is closed at the
				// end of the loop body.
				handler.appendElement("object", ATTLIST_OBJECT, objectAttrs, null, false);


				// collection ID Block
				handler.appendCollectionIDBlock(tci);

				// copyright statement
				if (copyright != null)
				{
					handler.appendAndCloseElement("collectionCopyrightStatement", null, null, copyright);
					handler.flush();
				}

				// remote launch elements for this object alone
				if (sendInsightInfo || sendBrowserRtlInfo)
				{
					List mediaList = new Vector(0);
					mediaList.add(resultEntry);

					if (sendInsightInfo)
					{
						insightParams.setMediaToLaunch(mediaList);
						insightParams.setRemoteLaunchBaseUrl(remoteLaunchURLBase);
						String rlU = InsightLaunchParams.generateLaunchUrl(insightParams, 2);
						handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "insight"}, rlU);

						groupParams.setMediaToLaunch(mediaList);
						groupParams.setRemoteLaunchBaseUrl(remoteLaunchURLBase);
						rlU = InsightLaunchParams.generateLaunchUrl(groupParams, 2);
						handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, rlU);
					}

					if (sendBrowserRtlInfo)
					{
						insightParams.setMediaToLaunch(mediaList);
						insightParams.setRemoteLaunchBaseUrl(browserRtlBase);
						String rlU = InsightLaunchParams.generateLaunchUrl(insightParams, 2);
						handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "browserinsight"}, rlU);

						groupParams.setMediaToLaunch(mediaList);
						groupParams.setRemoteLaunchBaseUrl(browserRtlBase);
						rlU = InsightLaunchParams.generateLaunchUrl(groupParams, 2);
						handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, rlU);
					}
				}

				// thumbnail block

				String thumbUrl = resultEntry.getThumbnailUrl();

				// A null thumbnail URL becomes empty, which also skips the media security step.
				if (thumbUrl == null)
					thumbUrl = "";

				// check for media security
				if (!thumbUrl.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
				{
					// get the ticket
					if (!gotMediaTicket)
					{
						handler.debugOut("Requesting media ticket.");
						theTicket = insightClient.getMediaTicket(tci);

						gotMediaTicket = true;

						if (InsightUtilities.isEmpty(theTicket))
							handler.debugOut("could't create ticket.", 1);
					}

					// When security requires a ticket and none was obtained, the URL is blanked
					// rather than written without a ticket.
					if (InsightUtilities.isEmpty(theTicket))
						thumbUrl = "";
					else
						try
						{
							// A URL that cannot be parsed is also blanked and logged.
							thumbUrl = MediaSecurityUtilities.appendTicketToUrl(new URL(thumbUrl), theTicket).toString();
						}
						catch (MalformedURLException mue)
						{
							handler.debugOut("malformed URL exception", 1);
							thumbUrl = "";
						}
				}

				// Left open so the label elements nest inside it; closed after the label loop.
				handler.appendElement("thumbnail", ATTLIST_THUMBNAIL, new String[] {
												thumbUrl,
												handler.getStandardTypeString(nativeStandard.getType()),
												nativeStandard.getStandardName()}, null, false);

				// cycle through the labels
				for (int j = 0; j < nativeStandard.thumbnailFieldMappings.length; j++)
				{
					// fieldData is read in parallel with thumbnailFieldMappings by index. Labels
					// are numbered from 1, so the first mapping gets "1", and a null value becomes
					// empty text.
					String fieldValue = resultEntry.fieldData[j];
					if (fieldValue == null)
						fieldValue = "";

					handler.appendAndCloseElement("label", ATTLIST_LABEL,
													 new String[] {
														nativeStandard.thumbnailFieldMappings[j].getDisplayName(), Integer.toString(j + 1)},
													 fieldValue);
				}

				handler.closeElements(1);      // +++close thumbnail

				// image block
				// get image data if needed
				if (handler.dataRequestAttributes.maxImageSize > -1 )
				{
					String mType = handler.getMediaTypeString(resultEntry.getMediaType());
					// Resolution 0 reuses the thumbnail URL, already ticketed above, and its
					// dimensions, truncated from double to int.
					handler.appendElement("image", ATTLIST_IMAGE, new String[] {
													thumbUrl,
													mType,
													Integer.toString(new Double(resultEntry.thumbDimension.getHeight()).intValue()),
													Integer.toString(new Double(resultEntry.thumbDimension.getWidth()).intValue()),
													"0"}, null, false);
					handler.includeMediaData(resultEntry.getImageID(), 0, tci, insightClient);
					handler.closeElements(1);      //++++close image
					// run through the resolutions up to the requested size (at most 2), getting image urls
					for (int j = 1; (j <= handler.dataRequestAttributes.maxImageSize && j <= 2 ) ; j++)
					{
						// A null ImageFile for a resolution is skipped without writing an element.
						ImageFile imageFile = insightClient.getImageFile(resultEntry.getImageID(), tci, j);

						if (imageFile != null)
						{
							String imageUrl = imageFile.getUrl();

							if (imageUrl == null)
								imageUrl = "";

							// check for media security
							if (!imageUrl.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
							{
								// No ticket is requested here; only the one obtained during the
								// thumbnail step is used, and without it the URL is blanked.
								if (!InsightUtilities.isEmpty(theTicket))
								{
									try
									{
										imageUrl = MediaSecurityUtilities.appendTicketToUrl(new URL(imageUrl), theTicket).toString();
									}
									catch (MalformedURLException mue)
									{
										imageUrl = "";
									}
								}
								else
									imageUrl = "";
							}

							// create this image block
							handler.appendElement("image", ATTLIST_IMAGE, new String[] {
													imageUrl,
													handler.getMediaTypeString(imageFile.getMediaType()),
													Integer.toString(new Double(imageFile.getImageSize().getHeight()).intValue()),
													Integer.toString(new Double(imageFile.getImageSize().getWidth()).intValue()),
													Integer.toString(imageFile.getResolution())}, null, false);
							handler.includeMediaData(resultEntry.getImageID(), j, tci, insightClient);
							handler.closeElements(1);      //++++close image
						}
					}
				}


				// full data block
				handler.includeFullData(resultEntry.getObjectID(), returnList, tci, insightClient);

				// Closes the object and flushes, so each result is streamed as soon as it is
				// complete.
				handler.closeElements(1);      // +++close object
				handler.flush();
			}



			// all done
			handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[]{Integer.toString(0)}, RESULT_MESSAGE[0]);
			// Success is set only after every object has been written. The status element goes
			// inside collectionResultSet, before that element is closed.
			handler.setResponseStatus(true);
			//close collectionResultSet
			handler.closeElements(1);
			//flush the whole thing
			handler.flush();
			// The client is closed here and nulled so the finally block does not close it a second
			// time.
			insightClient.closeConnections();
			insightClient = null;

		}
		finally
		{

			// Covers early returns and exceptions, while the flush runs on every path.
			if (insightClient != null)
				insightClient.closeConnections();

			handler.flush();

		}

	}

}
