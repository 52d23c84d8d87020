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

/**
 * <p>Title: DataRequestHandler</p>
 * <p>Description: This is a utility class that is only used to organize methods that
 * handle data requests.
 * </p>
 */
public class DataRequestHandler implements GatewayConstants{

	//*********************************************************************
	// Constructors
	//*********************************************************************
		private DataRequestHandler(){}

	//*********************************************************************
	// Methods
	//*********************************************************************


	/**
	 * This is the data request handler that will be called to handle and respond
	 * to a data request (get).
	 * @param parser - the current instance of the InsightRequestHandler that called this
	 */
	static void handleRequest(InsightRequestHandler parser)
	{
		InsightSmartClient isc = null;
		try
		{
			//create and configure the data request
			String collectionID = parser.dataRequestAttributes.collectionID;
			// Each failed check below writes a bad-query block, marks the response failed and
			// returns before any collectionResultSet element is opened.
			TrinityCollectionInfo tci = (TrinityCollectionInfo)parser.collectionMap.get(collectionID);

			//is the collection even valid?
			if(tci == null)
			{
				parser.appendBadQueryBlock(collectionID, 4, RESULT_MESSAGE[4] + collectionID, tci);
				parser.setResponseStatus(false);
				return;
			}

			//lets build the list of standards we are returning in each record (useful for all resultSets)
			List returnStandards = new ArrayList();
			Iterator returnIt = parser.returnResultInAttributes.iterator();
			while(returnIt.hasNext())
			{
				InsightRequestHandler.ReturnResultInAttributes rria = (InsightRequestHandler.ReturnResultInAttributes)returnIt.next();
				FieldStandard returnStandard = parser.getFieldStandard(collectionID, rria.mappingType, rria.mappingName);
				// Any unknown return mapping rejects the whole request with code 9 and the mapping
				// name.
				if(returnStandard == null)
				{
					parser.appendBadQueryBlock(collectionID, 9, RESULT_MESSAGE[9] + rria.mappingName, tci);
					parser.setResponseStatus(false);
					return;
				}
				returnStandards.add(returnStandard);
			}

			//build the FieldCriterion's
			List criteria = new ArrayList();
			Iterator queryIt = parser.objectAttributes.iterator();
			while(queryIt.hasNext())
			{
				InsightRequestHandler.ObjectAttributes objectAttrib = (InsightRequestHandler.ObjectAttributes)queryIt.next();
				// There is one criterion per requested object/image pair. Every criterion uses
				// boolean operator 0 and relationship 1.
				FieldCriterion criterion = new ObjectIndicatorFieldCriterion(objectAttrib.objectID,objectAttrib.imageID);
				criterion.setBooleanOperator(FieldCriterion.OR);
				criterion.setRelationship(FieldCriterion.EQUALTO);
				criteria.add(criterion);
			}

			isc = new InsightSmartClient(tci);
			if(!isc.areConnectionsGood())
			{
				parser.appendBadQueryBlock(collectionID, 3, RESULT_MESSAGE[3], tci);
				parser.setResponseStatus(false);
				return;
			}
			//use the native standard for the query
			FieldStandard queryStandard = parser.getFieldStandard(collectionID, "native", null);
			tci = isc.getConfigurationInfo(tci, queryStandard.getStandardName());
			// the collection's created timestamp, handed on to the collection the handler keeps (OAI datestamps)
			((TrinityCollectionInfo)parser.collectionMap.get(collectionID)).setCreatedTimestamp(tci.getCreatedTimestamp());
			GroupInformation groupInfo = isc.getGroupInfo(tci.getInitialGroupOpen(), tci);
			groupInfo.setTci(tci);
			
			//submit the query
			//make sure to include all of the records returned
			Vector resultsListenerVector = new Vector();
			GatewayResultsProgressListener rpl = new GatewayResultsProgressListener(groupInfo);
			resultsListenerVector.add(rpl);

			InsightSmartClientResults[] results = null;
			//get the results
			results = isc.getThumbnails(0,criteria.size(),parser.username,queryStandard.thumbnailFieldMappings,
				queryStandard.sortFieldMappings,criteria,true, 0, resultsListenerVector);
			// A null result array counts as an error, but an empty array is a success with zero
			// objects.
			if(results == null)
			{
				parser.appendBadQueryBlock(collectionID, 12, RESULT_MESSAGE[12], tci);
				parser.setResponseStatus(false);
				return; //this is an error - no results and no errors
			}

			//write the collection block
			int collectionRecordCount =  parser.getPrimaryGroupRecordCount(collectionID, tci, isc);
			// The attributes are id, returned count, total hits, requested count, the literal "1",
			// collection size ("unknown" when -1), and two true flags.
			parser.appendElement("collectionResultSet", ATTLIST_COLLECTION_RESULT_SET,
			new String[]{
				collectionID,
				Integer.toString(results.length),
				Integer.toString(rpl.getTotalHitCount()),
				Integer.toString(parser.objectAttributes.size()),
				"1",
				collectionRecordCount == -1 ? "unknown" : Integer.toString(collectionRecordCount),
				Boolean.TRUE.toString(),
				Boolean.TRUE.toString()},
			null, false);
			parser.appendCollectionIDBlock(tci);

			//This block of variables needs to be declared here so that its accessible inside the next block
			String insightRemoteLaunchBaseUrl = null;
			boolean gotInsightRemoteLaunchBaseUrl = false;
			String browserInsightRemoteLaunchBaseUrl = null;
			boolean gotBrowserInsightRemoteLaunchBaseUrl = false;

			//save the insight remote launch base url
			String baseUrl = tci.getRemoteLaunchBaseUrl();
			if(baseUrl != null && !baseUrl.equals(""))
			{
				insightRemoteLaunchBaseUrl = baseUrl; //save a copy of this so that it can me used below.
				gotInsightRemoteLaunchBaseUrl = true;
			}

			//save the web components remote launch base url
			baseUrl = tci.getBrowserRtlUrl();
			if(baseUrl != null && !baseUrl.equals(""))
			{
				browserInsightRemoteLaunchBaseUrl = baseUrl;
				gotBrowserInsightRemoteLaunchBaseUrl = true;
			}

			//Here we set initial values for the imageLaunchParams and groupLaunchParams objects.  These enable most
			//of the launch params to be set one time only, and then customized as needed later.
			InsightLaunchParams imageLaunchParams = null;
			InsightLaunchParams groupLaunchParams = null;
			//if (insight requested OR web components requested)
			if (gotInsightRemoteLaunchBaseUrl || gotBrowserInsightRemoteLaunchBaseUrl){
				//gen the image workspace LP
				imageLaunchParams = new InsightLaunchParams();
				imageLaunchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
				imageLaunchParams.setCollectionKey(tci);
				imageLaunchParams.setInitialActivity(InsightLaunchParams.OPEN_MEDIA_WORKSPACE);
				imageLaunchParams.setUserServerAddress(parser.userServerAddress);
				//gen the grp workspace LP
				groupLaunchParams = new InsightLaunchParams();
				// Group workspace launches use gw activity 3 together with the initial group name.
				// Image launches use gw activity 0 with initial activity 1.
				groupLaunchParams.setInitialGwActivity(InsightLaunchParams.CUSTOM_SEARCH);
				// set the initial groupID (from a groupInfo)
				groupLaunchParams.setInitialGroup(groupInfo.getGroupName());
				groupLaunchParams.setCollectionKey(tci);
				groupLaunchParams.setInitialActivity(InsightLaunchParams.OPEN_GROUP_WORKSPACE);
				groupLaunchParams.setUserServerAddress(parser.userServerAddress);
			}


			//if (insight requested OR web components requested)
			if (gotInsightRemoteLaunchBaseUrl || gotBrowserInsightRemoteLaunchBaseUrl){
				// This set-level launch carries every result. Inside the loop below each object
				// gets its own launch list with a single entry.
				List mediaToLaunch = new Vector(0);
				//build a list of all characIDs to launch.
				for(int i=0; i < results.length; i++)
				{
					InsightSmartClientResults result = results[i];
					//add each result to the list
					mediaToLaunch.add(result);
				}

				//Image workspace RRL
				//if insight requested
				if(gotInsightRemoteLaunchBaseUrl)
				{
					//add the current list of characIDs to the original image workspace RL.
					imageLaunchParams.setMediaToLaunch(mediaToLaunch);
					//the original RRL was saved in the insightRemoteLaunchBaseUrl variable and can be directly reused.
					imageLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
					String pcData = InsightLaunchParams.generateLaunchUrl(imageLaunchParams, 2);

					//write out the remoteLaunch element, write out the pcData
					parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] { "imageWorkspace", "insight"}, pcData );

					//Group workspace RRL
					//add the current mediaToLaunch list to the original group workspace RRL.
					groupLaunchParams.setMediaToLaunch(mediaToLaunch);
					groupLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
					pcData =  InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 2);

					//write out the remoteLaunch element, write out the pcData
					parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
					 new String[] {"groupWorkspace", "insight"}, pcData );
				}

				//if web components requested
				if(gotBrowserInsightRemoteLaunchBaseUrl)
				{
					//Image workspace RRL
					//add the current list of characIDs to the original image workspace RL.
					imageLaunchParams.setMediaToLaunch(mediaToLaunch);
					//set the new base url
					imageLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
					//generate LP string
					String pcData = InsightLaunchParams.generateLaunchUrl(imageLaunchParams, 2);

					//write out the remoteLaunch element, write out the pcData
					parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
					 new String[] {"imageWorkspace", "browserinsight"}, pcData );

					//Group workspace RRL
					//add the current mediaToLaunch list to the original group workspace RRL.
					groupLaunchParams.setMediaToLaunch(mediaToLaunch);
					groupLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
					//generate LP string
					pcData =  InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 2);

					//write out the remoteLaunch element, write out the pcData
					parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
					 new String[] {"groupWorkspace", "browserinsight"}, pcData );
				}
			}

			//output collection copyright statement.
			String copyright = tci.getCopyrightStatement();
			if(copyright != null && copyright.equals("")){
				copyright = null;
			}

			// At most one ticket is requested per response, and only when the first secured URL
			// needs one. A failed request is not retried, so all later secured media get empty
			// URLs.
			boolean mediaTicketRequested = false;
			String mediaTicket = null;

			//Now to write out the InsightSMartClientResults.
			//generate results here
			for(int i=0; i < results.length; i++)
			{
				InsightSmartClientResults result = results[i];
				//write out the openObject tag
				parser.appendElement("object", ATTLIST_OBJECT,
				 new String[] {
				 	collectionID,
					Long.toString(result.getObjectID()),
					Long.toString(result.getImageID()),
					parser.getObjectTypeString(result) },
				 null, false);

				parser.appendCollectionIDBlock(tci);

				//output the copyright statement
				if(copyright != null) 	{
					parser.appendAndCloseElement("collectionCopyrightStatement", null, null, copyright);
					parser.flush();
				}
				if (gotInsightRemoteLaunchBaseUrl || gotBrowserInsightRemoteLaunchBaseUrl){
					List mediaToLaunch = new Vector(0);
					mediaToLaunch.add(result); //save in case someone wants a REMOTE_LAUNCH for this characID

					//Image workspace RRL
					//if insight requested
					if(gotInsightRemoteLaunchBaseUrl){
						//add the current list of characIDs to the original image workspace RL.
						imageLaunchParams.setMediaToLaunch(mediaToLaunch);
						//add the saved base url back to the launch params
						imageLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
						//generate LP string
						String pcData = InsightLaunchParams.generateLaunchUrl(imageLaunchParams, 2);

						//write out the remoteLaunch element, write out the pcData
						parser.appendAndCloseElement("remoteLaunch",ATTLIST_REMOTE_LAUNCH,
						 new String[] {"imageWorkspace", "insight"}, pcData );

						//add the current mediaToLaunch list to the original group workspace RRL.
						groupLaunchParams.setMediaToLaunch(mediaToLaunch);
						groupLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
						//generate LP string
						pcData =  InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 2);

						//write out the remoteLaunch element, write out the pcData
						parser.appendAndCloseElement("remoteLaunch",
						ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight" }, pcData );
					}
					//if web components requested
					if (gotBrowserInsightRemoteLaunchBaseUrl){
						//Image workspace RRL
						//add the current list of characIDs to the original image workspace RL.
						imageLaunchParams.setMediaToLaunch(mediaToLaunch);
						//set the new base url
						imageLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
						//generate LP string
						String pcData =  InsightLaunchParams.generateLaunchUrl(imageLaunchParams,
						 2);
						//write out the remoteLaunch element, write out the pcData
						parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
						 new String[] {"imageWorkspace", "browserinsight"}, pcData);

						//Group workspace RRL
						//add the current mediaToLaunch list to the original group workspace RRL.
						groupLaunchParams.setMediaToLaunch(mediaToLaunch);
						groupLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
						//generate LP string
						pcData =  InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 2);
						//write out the remoteLaunch element, write out the pcData
						parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
						 new String[] {"groupWorkspace", "browserinsight"}, pcData);
					}
				}

				//write out the thumbnail element
				String thumbnailURL = result.getThumbnailUrl();
				if(thumbnailURL == null) thumbnailURL = "";

				// add the ticket to the URL if needed

				//if media ticketing enabled in this collection and we are not in ticketless mode
				if (!thumbnailURL.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode()){
					//get a media toke if we haven't yet, we can reuse it for any other media in this collection
					if (!mediaTicketRequested){
						InsightRequestHandler.debugOut("Requesting media ticket.");
						mediaTicket = isc.getMediaTicket(tci);
						mediaTicketRequested = true;
						if(InsightUtilities.isEmpty(mediaTicket)){
							InsightRequestHandler.debugOut("could't create ticket.", 1);
						}
					}
					//if we have a good ticket, add it to the URL
					if((InsightUtilities.isEmpty(mediaTicket))){
						thumbnailURL = "";
					}else{
						try{
							thumbnailURL = (
								MediaSecurityUtilities.appendTicketToUrl(new URL(thumbnailURL), mediaTicket)).toString();
						}catch(MalformedURLException exc){
							InsightRequestHandler.debugOut("malformed URL exception", 1);
							thumbnailURL = "";
						}
					}
				}

				parser.appendElement("thumbnail", ATTLIST_THUMBNAIL,
				 new String[] {thumbnailURL, parser.getStandardTypeString(queryStandard.getType()), queryStandard.getStandardName()}, null, false);
				// fieldData is indexed in step with thumbnailFieldMappings. Label positions are
				// numbered from 1.
				for(int j= 0; j <queryStandard.thumbnailFieldMappings.length; j++){
					String value = result.fieldData[j];
					if(value == null)
						value = "";
					parser.appendAndCloseElement("label", ATTLIST_LABEL, new String[]{queryStandard.thumbnailFieldMappings[j].getDisplayName(), Integer.toString(j+1)},value);
				}
				//close the opened thumbnail element
				parser.closeElements(1);

				//check to see if any images are required in the xml
				if(parser.dataRequestAttributes.maxImageSize > -1)
					{  //add the requested images to the xml response, at this point we have the results from the series: SMART_CLIENT_THUMBNAIL_SERIES

					String mediaType = parser.getMediaTypeString(result.getMediaType());

					//write out the thumbnail as an image too
					parser.appendElement("image", ATTLIST_IMAGE, new String[]{ thumbnailURL, mediaType, Integer.toString(new Double(result.thumbDimension.getHeight()).intValue()),Integer.toString(new Double(result.thumbDimension.getWidth()).intValue()),Integer.toString(0)},null,false);

						//only gets a mediaData for the image if the mediaData has been specified in the request

					parser.includeMediaData(
									result.getImageID(),
									0,
									tci,
									isc);

							parser.closeElements(1);

						// add each desired image in the xml response
						for(int j = 1; j<=parser.dataRequestAttributes.maxImageSize && j<=2;j++)
						{
							//get the other sizes of images
							ImageFile imageFile = isc.getImageFile(result.getImageID(), tci, j);
							// Sizes the client cannot provide are skipped without writing
							// anything.
							if(imageFile != null)
							{
								//check the url of this image for media security
								String url = imageFile.getUrl();
								if(url == null)
								{
									url = "";
								}

								// check whether to do media security
								if (!url.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
								{
									// get a media ticket if we haven't yet
									if (!mediaTicketRequested)
									{
										InsightRequestHandler.debugOut("Requesting media ticket.");
										mediaTicket = isc.getMediaTicket(tci);
										mediaTicketRequested = true;
										if(InsightUtilities.isEmpty(mediaTicket))
										{
											InsightRequestHandler.debugOut("could't create ticket.", 1);
										}
									}
									// append the ticket if we obtained a good one
									if(!InsightUtilities.isEmpty(mediaTicket))
									{
										try
										{
											url = (MediaSecurityUtilities.appendTicketToUrl(new URL(url), mediaTicket)).toString();
										}
										catch(MalformedURLException exc)
										{
											url = "";
										}
									}
									else
									{
										url = "";
									}
								}

								// write the image data and values to the xml response
								parser.appendElement("image", ATTLIST_IMAGE,
										new String[]{
												url,
												parser.getMediaTypeString(imageFile.getMediaType()),
												Integer.toString(new Double(imageFile.getImageSize().getHeight()).intValue()),
												Integer.toString(new Double(imageFile.getImageSize().getWidth()).intValue()),
												Integer.toString(imageFile.getResolution()) }, null, false);

								//write the mediaData if it is required (i.e. depending on the mediaData attribute for it)
								parser.includeMediaData(
									result.getImageID(),
									j,
									tci,
									isc);

								//close the opened image element
								parser.closeElements(1);
							}
						}
					}

				//write out the metadata for this object
				parser.includeFullData(result.getObjectID(),returnStandards,tci, isc);

			//close the opened object element
				parser.closeElements(1);
				//flush the buffer and move onto the next object
				parser.flush();
			}
			//write the SUCCESS status
			parser.appendAndCloseElement("status", ATTLIST_STATUS,
			 new String[]{Integer.toString(0)}, RESULT_MESSAGE[0]);
			// On success the client is closed and set to null, so the finally block does not close
			// it again. On an early return or an exception, the finally block closes it instead.
			parser.setResponseStatus(true);
			//finish writing data out
			//close the collectionResultSet element
			parser.closeElements(1);
			parser.flush();
			isc.closeConnections();
			isc = null;
		}
		finally
		{
			if(isc != null)
				isc.closeConnections();

			//flush the buffer one last time to remove anything left
			parser.flush();
		}
	}

}
