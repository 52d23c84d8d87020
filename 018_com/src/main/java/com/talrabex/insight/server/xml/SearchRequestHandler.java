package com.talrabex.insight.server.xml;

import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.FieldStandard;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightLaunchParams;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightSmartClientResults;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.security.MediaSecurityUtilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SearchRequestHandler implements GatewayConstants
{
	private SearchRequestHandler()
	{
	}

	/**
	 * Handle an searchRequest request.  For each collection in the search request, generate a result set block containing
	 * metadata about the results, thumbnail data for each result in the result set, and optionally, details for each
	 * result in the result set.
	 * 
	 * @param parser the request handler holding the parsed request and the output
	 */
	static void handleRequest(InsightRequestHandler parser)
	{
		long time = System.currentTimeMillis();
		InsightSmartClient isc = null;

		try
		{		
			// loop through the collections first
			Iterator it = parser.searchCollectionAttributes.iterator();
			while (it.hasNext())
			{
				// be sure to clean up any existing isc
				if (isc != null)
				{
					isc.closeConnections();
					isc = null;
				}
				
				boolean goToNextCollection = false;
				
				// find the collection's tci
				String collectionID = (String)it.next();
				TrinityCollectionInfo tci = (TrinityCollectionInfo)parser.collectionMap.get(collectionID);
				GroupInformation groupInfo = null;
				
				if (tci == null)
				{
					parser.appendBadQueryBlock(collectionID, 4, 
						RESULT_MESSAGE[4] + collectionID, tci);
						parser.setResponseStatus(false);
					continue;
				}
		
				// verify that the primary query standard is valid
				FieldStandard queryStandard = parser.getFieldStandard(collectionID, 
						parser.searchRequestAttributes.mappingType,
						parser.searchRequestAttributes.mappingName);
				if (queryStandard == null)
				{
					parser.appendBadQueryBlock(collectionID, 8, 
						RESULT_MESSAGE[8] + parser.searchRequestAttributes.mappingName, tci);
						parser.setResponseStatus(false);
					continue;
				}

				// This compares references, so the result is true only if both lookups return the
				// very same FieldStandard instance.
				boolean isQueryPreferred = (queryStandard == parser.getPreferredFieldStandard(collectionID));

				// get the returned standards referenced in the request and place them in a structure to avoid duplication
				// get the thumbnail fields to be queried for these standards
				// if thumbnail fields are not valid for the return standard, produce an error for that block
				// n.b. - the returnStandards list is used later to drive the generation of detail field
				// data for the collection.  The standardsWithThumbnails and standardsThumbnailFields maps
				// drive the thumbnail queries, one per standard.
				List returnStandards = new ArrayList();
				Map standardsWithThumbnails = new HashMap();
				Map standardsThumbnailFields = new HashMap();
				boolean substitutedPreferredStandard = false;
				Iterator rit = parser.returnResultInAttributes.iterator();
				while (rit.hasNext())
				{
					InsightRequestHandler.ReturnResultInAttributes rria = 
						(InsightRequestHandler.ReturnResultInAttributes)rit.next();
		
					// verify that the requested return standards are valid
					FieldStandard returnStandard = parser.getFieldStandard(collectionID, rria.mappingType, 
						rria.mappingName);
					if (returnStandard == null)
					{
						parser.appendBadQueryBlock(collectionID, 9, 
							RESULT_MESSAGE[9] + rria.mappingName, tci);
							parser.setResponseStatus(false);
						goToNextCollection = true;
						break;
					}

					// collect the thumbnail fields for the return standard
					returnStandards.add(returnStandard);
					List thumbnailFields = parser.getResultStandardThumbnailFields(collectionID, returnStandard, rria);
					if (thumbnailFields != null)
					{
						// check if thumbnail return was requested on a search-only collection
						if (rria.getThumbnailFields().size() > 0)
						{
							// When this runs, isc has always been reset to null at the top of the
							// loop, so the sort check is made without an open client.
							if (!parser.collectionAllowsSort(collectionID, tci, isc))
							{
								parser.appendBadQueryBlock(collectionID, 16,
										RESULT_MESSAGE[16], tci);
								parser.setResponseStatus(false);
								goToNextCollection = true;
								// The loop continues instead of breaking, so later blocks are
								// still checked; the collection is skipped afterwards through
								// goToNextCollection. A later bad block may therefore append
								// further error blocks for the same collection.
								continue;
							}
						}
						
						// this field standard is valid for query with thumbnails.  Add to the maps
						String key = returnStandard.getStandardName();
						standardsWithThumbnails.put(key, returnStandard);
						standardsThumbnailFields.put(key, thumbnailFields.toArray(new FieldMapping[0]));
					}
					else
					{
						if (rria.getThumbnailFields().size() > 0)
						{
							// the import standard does not have thumbnails available, but labels were requested
							// verify that the labels are valid for the return standard
							Iterator tfit = rria.getThumbnailFields().iterator();
							while (tfit.hasNext())
							{
								String fieldName = (String)tfit.next();
								FieldMapping field = returnStandard.getFieldMappingByDisplayName(fieldName);
								if ((field == null) || !parser.isValidThumbnailField(field, returnStandard))
								{
									parser.appendBadQueryBlock(collectionID, 14,
												RESULT_MESSAGE[14] + fieldName, tci);
									parser.setResponseStatus(false);
									goToNextCollection = true;
									break;
								}
							}
						}
						else if (!substitutedPreferredStandard)
						{
							// The import standard has no thumbnails and no labels were requested on this block,
							// so query the thumbnails of the preferred standard instead (once only).
							substitutedPreferredStandard = true;
							FieldStandard preferredStandard = parser.getPreferredFieldStandard(collectionID);
							String key = preferredStandard.getStandardName();
							standardsWithThumbnails.put(key, preferredStandard);
							standardsThumbnailFields.put(key, preferredStandard.thumbnailFieldMappings);
						}
					}
				}
				
				// for valid blocks, add the search criteria, determine the sort fields for the collection
				// if sort fields are found, also extract the thumbnail return standards.
				if (!goToNextCollection)
				{
					// extract criteria for this collection
					List fieldCriteria = new ArrayList();
					Iterator cit = parser.criteriaList.iterator();
					while (cit.hasNext())
					{
						InsightRequestHandler.Criterion crit = (InsightRequestHandler.Criterion)cit.next();
						// Without data criteria, each criterion passes only its raw search value;
						// the field lookup and type checks apply only to data criteria.
						if (!parser.haveDataCriterion)
						{
							fieldCriteria.add(crit.criterionValue.getSearchValue());
						}
						else
						{
							FieldMapping field = queryStandard.getFieldMappingByDisplayName(crit.fieldname);
							if (field == null)
							{
								parser.appendBadQueryBlock(collectionID, 10,
									RESULT_MESSAGE[10] + crit.fieldname, tci);
								parser.setResponseStatus(false);
								goToNextCollection = true;
								break;
							}
							// The criterion's type string must match the mapping type of the field
							// exactly, or the collection is rejected.
							if (!parser.getMappingTypeString(field.getFieldType()).equals(crit.type))
							{
								parser.appendBadQueryBlock(collectionID, 11,
									RESULT_MESSAGE[11] + crit.fieldname, tci);
								parser.setResponseStatus(false);
								goToNextCollection = true;
								break;
							}

							FieldCriterion fc = new FieldCriterion();
							fc.setFieldMapping(field);
							fc.setRelationship(crit.relationship);
							fc.setEquivalence(crit.criterionValue);
							fc.setBooleanOperator(crit.booleanOperator);
							fieldCriteria.add(fc);
						}
					}
					
					// work out the sort fields
					FieldMapping[] sortFields = null;
					// With no sort requested, the query standard's sort is used first, then the
					// preferred standard's. Otherwise the search fails, because a search-only
					// collection has nothing to default to.
					if (parser.searchSortFields.size() == 0)
					{
						// default to the sort of the query standard, then of the preferred standard
						if (parser.supportsSort(collectionID, queryStandard) != null)
						{
							sortFields = (FieldMapping[])parser.supportsSort(collectionID, queryStandard).toArray(
									new FieldMapping[0]);
						}
						else if (!isQueryPreferred && parser.supportsSort(collectionID, 
								parser.getPreferredFieldStandard(collectionID)) != null)
						{
							sortFields = (FieldMapping[])parser.supportsSort(collectionID, 
								parser.getPreferredFieldStandard(collectionID)).toArray(new FieldMapping[0]);
						}
						else
						{
							// search-able only collections are legal to select, but if no sort is specified, 
							// fail since there is no sort to default to
							InsightRequestHandler.debugOut("Not able to determine any default sort for cid " + collectionID, 1);
							parser.appendBadQueryBlock(collectionID, 12,
								RESULT_MESSAGE[12], tci);
							parser.setResponseStatus(false);
							goToNextCollection = true;
						}
					}
					else
					{
						// check for the sort flag.  Here we know that the query standard exists
						if (parser.collectionAllowsSort(collectionID, tci, isc))
						{
							// check each sort field to be sure it's valid, add it in order
							sortFields = new FieldMapping[parser.searchSortFields.size()];
							for (int i=0; i<parser.searchSortFields.size(); i++)
							{
								String fieldName = (String)parser.searchSortFields.get(i);
								FieldMapping field = queryStandard.getFieldMappingByDisplayName(fieldName);
								// Every requested sort field must exist in the query standard, and
								// that standard must support sorting at all. The first failure
								// stops the loop, leaving later array slots null, but the
								// collection is skipped.
								if ((field == null) || (parser.supportsSort(collectionID, queryStandard) == null)
									|| !parser.isValidSortField(field, queryStandard))
								{
									parser.appendBadQueryBlock(collectionID, 13,
										RESULT_MESSAGE[13] + fieldName, tci);
									parser.setResponseStatus(false);
									goToNextCollection = true;
									break;
								}
								sortFields[i] = field;
							}
						}
						else
						{
							parser.appendBadQueryBlock(collectionID, 16,
									RESULT_MESSAGE[16], tci);
							parser.setResponseStatus(false);
							goToNextCollection = true;
						}
					}
					if (goToNextCollection)
					{
						continue;
					}
						
					// at this point, we've validated the requested blocks to the point where we can launch the
					// thumbnail queries.
					
					// handle data requests via thumbnail result data
					int maxResults = parser.searchRequestAttributes.recordCount;
					Map thumbnailResults = new HashMap();
					GatewayResultsProgressListener rpl = null;
					List resultOrderList = new ArrayList();
					int totalHitCount = 0;
						
					// we know this tci is sound, so open the smart client and execute the query
					isc = new InsightSmartClient(tci);
					if (!isc.areConnectionsGood())
					{
						parser.appendBadQueryBlock(collectionID, 3, 
							RESULT_MESSAGE[3], tci);
						parser.setResponseStatus(false);
						continue;
					}

					// Get a result set for each standard in the collection.
					for (Iterator iter = standardsWithThumbnails.keySet().iterator(); iter.hasNext(); )
					{
						FieldStandard rs = (FieldStandard)standardsWithThumbnails.get(iter.next());
						String standardName = rs.getStandardName();
						FieldMapping[] thumbnailFields = (FieldMapping[])standardsThumbnailFields.get(standardName);
							
						// add the profile to the tci if it has none yet
						if (tci.getProfileID() == -1)
						{
							if (!parser.addProfileToTCI(isc, tci))
							{
								parser.appendBadQueryBlock(collectionID, 3,
														   RESULT_MESSAGE[3], tci);
								parser.setResponseStatus(false);
								goToNextCollection = true;
								break;
							}
						}
							
						// The collection info is replaced by the per-standard configuration, so
						// later output in this collection uses whatever the last standard loaded.
						tci = isc.getConfigurationInfo(tci, standardName);
						// the collection's created timestamp, handed on to the collection the handler keeps (OAI datestamps)
						((TrinityCollectionInfo)parser.collectionMap.get(collectionID)).setCreatedTimestamp(tci.getCreatedTimestamp());
						
						groupInfo = isc.getGroupInfo(tci.getInitialGroupOpen(), tci);
						groupInfo.setTci(tci);
						Vector resultsListenerVector = new Vector();
						rpl = new GatewayResultsProgressListener(groupInfo);
						resultsListenerVector.add(rpl);
						InsightSmartClientResults[] results = null;

						results = isc.getThumbnails(parser.searchRequestAttributes.firstRecordIndex, 
								maxResults,
							parser.username, 
							thumbnailFields,
							sortFields,
							fieldCriteria, 
							parser.haveDataCriterion,
							0, 
							resultsListenerVector);
							
						if (results == null)
						{
							parser.appendBadQueryBlock(collectionID, 12,
								RESULT_MESSAGE[12], tci);
							parser.setResponseStatus(false);
							goToNextCollection = true;
							break;
						}

						// The total hit count is taken from the first standard query that reports
						// a non-zero count; later standards never overwrite it, and if every query
						// reports zero the total stays zero.
						if ((rpl.getTotalHitCount() != 0) && (totalHitCount == 0))
					    {
							totalHitCount = rpl.getTotalHitCount();
					    }
					    
						// Compile the results to a list and keep track of them. Each
						// result is then contained in a map that also (potentially) contains the
						// thumbnail data associated with other field standards for the result.
						for (int i=0; i<results.length; i++)
						{
							InsightSmartClientResults result = results[i];
							// Results from different standards are merged under one key per object
							// and image pair, so each output object can carry the thumbnail data
							// of every standard that returned it.
							ThumbnailResultKey key = new ThumbnailResultKey(result.getObjectID(), result.getImageID());
							// A key is appended to the order list only when its pair is first
							// seen, so a pair returned by several standards is written once.
							Map thumbnailResultValueMap = (Map)thumbnailResults.get(key);
							if (thumbnailResultValueMap == null)
							{
								thumbnailResultValueMap = new HashMap();
								thumbnailResults.put(key, thumbnailResultValueMap);
								resultOrderList.add(key);
							}
							thumbnailResultValueMap.put(standardName, result);
						}
						
					}
								

					if (goToNextCollection)
					{
						continue;
					}
						
					//	If we executed the full block of queries without an error occurring, 
					//	set the response status as a good response.

					parser.setResponseStatus(true);
		
					try
					{
						// an unfiltered search gives the record count of the collection's primary group
						if (parser.criteriaList.size() == 0)
						{							
							// The map is shared across requests, so the put is done under its
							// lock. Only an unfiltered search stores the count, since only then
							// does the hit total equal the primary group size.
							synchronized (InsightRequestHandler.primaryGroupRecordCountMap)
							{
								InsightRequestHandler.primaryGroupRecordCountMap.put(collectionID, new Integer(totalHitCount));
							}
						}
						
						int resultStartIndex = parser.searchRequestAttributes.firstRecordIndex + 1;
						// This counts distinct object and image pairs, one per object block
						// written below.
						int resultSetSize = thumbnailResults.keySet().size();
						int collectionRecordCount = parser.getPrimaryGroupRecordCount(collectionID, tci, isc);
						parser.appendElement("collectionResultSet", ATTLIST_COLLECTION_RESULT_SET,
							new String[] {
							collectionID,
							Integer.toString(resultSetSize),
							Integer.toString(totalHitCount),
							Integer.toString(parser.searchRequestAttributes.recordCount),
							Integer.toString(resultStartIndex),
							collectionRecordCount == -1 ? "unknown" : Integer.toString(collectionRecordCount),
							resultStartIndex > 1 ? Boolean.FALSE.toString() : Boolean.TRUE.toString(),
							resultStartIndex + ((resultSetSize == 0) ? 0 : (resultSetSize)) <= totalHitCount ? 
								Boolean.FALSE.toString() : Boolean.TRUE.toString() },
							null, false);
		
						// list collection ID (if necessary)
						if (parser.searchRequestAttributes.includeFullDetail)
						{
							parser.appendCollectionIDBlock(tci);
						}
			
						// include group launch params if requested.  These are collection-level params, so they appear 
						// in the collection block
						if (isQueryPreferred && parser.searchRequestAttributes.includeGWLaunchURL)
						{
							String baseUrl = tci.getRemoteLaunchBaseUrl();
							if (baseUrl != null && !baseUrl.equals(""))
							{
								InsightLaunchParams launchParams = new InsightLaunchParams();
								launchParams.setInitialGwActivity(InsightLaunchParams.CUSTOM_SEARCH);
								if (groupInfo != null)
								{
									launchParams.setInitialGroup(groupInfo.getGroupName());
								}
								launchParams.setCollectionKey(tci);
								launchParams.setInitialActivity(InsightLaunchParams.OPEN_GROUP_WORKSPACE);
								// The group launch links are written at collection level only when
								// the query standard is the preferred standard, so a request made
								// in another standard gets none here.
								launchParams.setUserServerAddress(parser.userServerAddress);
								launchParams.setSearchCriteria(fieldCriteria);
								String pcData = InsightLaunchParams.generateLaunchUrl(launchParams, 
										2);
								parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
										new String[]{ "groupWorkspace", "insight"}, pcData);
							}

							baseUrl = tci.getBrowserRtlUrl();
							if (baseUrl != null && !baseUrl.equals(""))
							{
								InsightLaunchParams launchParams = new InsightLaunchParams();
								launchParams.setInitialGwActivity(InsightLaunchParams.CUSTOM_SEARCH);
								if (groupInfo != null)
								{
									launchParams.setInitialGroup(groupInfo.getGroupName());
								}
								launchParams.setCollectionKey(tci);
								launchParams.setInitialActivity(InsightLaunchParams.OPEN_GROUP_WORKSPACE);
								launchParams.setUserServerAddress(parser.userServerAddress);
								launchParams.setRemoteLaunchBaseUrl(baseUrl);
								launchParams.setSearchCriteria(fieldCriteria);
								String pcData = InsightLaunchParams.generateLaunchUrl(launchParams, 
										2);
								parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
										new String[]{ "groupWorkspace", "browserinsight"}, pcData);
							}
						}

						// get copyright statement
						String copyright = tci.getCopyrightStatement();
						if ((copyright != null) && (copyright.equals("")))
						{
							copyright = null;
						}
							
						
						// pre-generate launch traces.  This can be done up front since only the image ID changes
						// with different result items.  Certain launch info is not 
						// provided unless the full detail flag is specified
						String insightRemoteLaunchBaseUrl = null;
						boolean gotInsightRemoteLaunchBaseUrl = false;
						String browserInsightRemoteLaunchBaseUrl = null;
						boolean gotBrowserInsightRemoteLaunchBaseUrl = false;
						
						// get launch info
						String baseUrl = tci.getRemoteLaunchBaseUrl();
						if (baseUrl != null && !baseUrl.equals(""))
						{
							insightRemoteLaunchBaseUrl = baseUrl;
							gotInsightRemoteLaunchBaseUrl = true;
						}
						
						baseUrl = tci.getBrowserRtlUrl();
						if (baseUrl != null && !baseUrl.equals(""))
						{
							browserInsightRemoteLaunchBaseUrl = baseUrl;
							gotBrowserInsightRemoteLaunchBaseUrl = true;
						}

						// finally, construct launch params as applicable.
						InsightLaunchParams imageLaunchParams = null;
						InsightLaunchParams groupLaunchParams = null;
						if (gotInsightRemoteLaunchBaseUrl || gotBrowserInsightRemoteLaunchBaseUrl)
						{
							if (parser.searchRequestAttributes.includeIWLaunchURL)
							{
								imageLaunchParams = new InsightLaunchParams();
								imageLaunchParams.setInitialGwActivity(InsightLaunchParams.DO_NOTHING);
								imageLaunchParams.setCollectionKey(tci);
								imageLaunchParams.setInitialActivity(InsightLaunchParams.OPEN_MEDIA_WORKSPACE);
								imageLaunchParams.setUserServerAddress(parser.userServerAddress);
							}
							if (parser.searchRequestAttributes.includeGWLaunchURL)
							{
								groupLaunchParams = new InsightLaunchParams();
								groupLaunchParams.setInitialGwActivity(
										InsightLaunchParams.CUSTOM_SEARCH);
								if (groupInfo != null)
								{
									groupLaunchParams.setInitialGroup(groupInfo.getGroupName());
								}
								groupLaunchParams.setCollectionKey(tci);
								groupLaunchParams.setInitialActivity(InsightLaunchParams.OPEN_GROUP_WORKSPACE);
								groupLaunchParams.setUserServerAddress(parser.userServerAddress);
							}
						}

						// create a media ticket when we start output (once only)
						String mediaTicket = null;
						boolean mediaTicketRequested = false;
						
						// iterate over the results in query order, writing an object block for each result.
						for (Iterator resultIterator = resultOrderList.iterator(); resultIterator.hasNext(); )
						{
							ThumbnailResultKey key = (ThumbnailResultKey)resultIterator.next();
							Long objectID = key.getObjectID();
							Map resultMap = (Map)thumbnailResults.get(key);
							
							// the thumbnail URL is taken from the first standard's result
							InsightSmartClientResults firstResult = 
								(InsightSmartClientResults)resultMap.get(resultMap.keySet().iterator().next());
							String thumbnailURL = firstResult.getThumbnailUrl();
							if (thumbnailURL == null)
							{
								thumbnailURL = "";
							}
							
							// put ticket into result if media security is enabled for the collection and the ticketless 
							//mode for the collection is false.
							if (!thumbnailURL.equals("") && (tci.getMediaSecurityEnabled() && 
									!tci.getMediaSecurityTicketlessMode()))
							{
								// The media ticket is requested at most once per collection, on
								// the first result that has a URL. A failed request is not
								// retried, so every later URL for this collection is blanked too.
								if (!mediaTicketRequested)
								{
									InsightRequestHandler.debugOut("Requesting media ticket."); 
									mediaTicket = isc.getMediaTicket(tci);
									mediaTicketRequested = true;
									if (InsightUtilities.isEmpty(mediaTicket))
									{
										InsightRequestHandler.debugOut("could't create ticket.", 1);
									}
								}
								if (InsightUtilities.isEmpty(mediaTicket))
								{
									// the ticket was requested, but failed.  Null out the URL.
									thumbnailURL = "";
								}
								else
								{
									try
									{
										thumbnailURL = MediaSecurityUtilities.appendTicketToUrl(new URL(thumbnailURL), 
												mediaTicket).toString();
									}
									catch (MalformedURLException exc)
									{
										InsightRequestHandler.debugOut("malformed URL exception", 1);
										thumbnailURL = "";
									}
								}
							}
							
							String imageID = Long.toString(firstResult.getImageID());
							parser.appendElement("object", ATTLIST_OBJECT, new String[] {
								collectionID,
								objectID.toString(), 
								imageID,
								parser.getObjectTypeString(firstResult)},
								null, false);
								
							// list collection details if full detail is requested
							if (parser.searchRequestAttributes.includeFullDetail)
							{
								parser.appendCollectionIDBlock(tci);
								if (copyright != null)
								{
									parser.appendAndCloseElement("collectionCopyrightStatement", null, null, copyright);
								}
							}

							if (parser.searchRequestAttributes.includeIWLaunchURL || 
								parser.searchRequestAttributes.includeGWLaunchURL)
							{
								List mediaToLaunch = new Vector(0);
								mediaToLaunch.add(firstResult);
								if (gotInsightRemoteLaunchBaseUrl)
								{
									if (parser.searchRequestAttributes.includeIWLaunchURL)				
									{
										// The same launch params object is reused for every
										// result, so the media list and base URL are set again
										// each time before the URL is generated.
										imageLaunchParams.setMediaToLaunch(mediaToLaunch);
										imageLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
										String pcData = InsightLaunchParams.generateLaunchUrl(imageLaunchParams, 
												2);
										parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
											new String[]{"imageWorkspace", "insight"}, pcData);
									}
									if (parser.searchRequestAttributes.includeGWLaunchURL)
									{
										groupLaunchParams.setMediaToLaunch(mediaToLaunch);
										groupLaunchParams.setRemoteLaunchBaseUrl(insightRemoteLaunchBaseUrl);
										String pcData = InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 
												2);
										parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, 
											new String[]{"groupWorkspace", "insight"}, pcData);
									}
								}								
								// Browser launch links are written per object only when full
								// detail is requested, while the standard launch links do not need
								// it.
								if (gotBrowserInsightRemoteLaunchBaseUrl && parser.searchRequestAttributes.includeFullDetail)
								{
									// Browser Insight launch info is only generated if full detail is specified
									if (parser.searchRequestAttributes.includeIWLaunchURL)									
									{
										imageLaunchParams.setMediaToLaunch(mediaToLaunch);
										imageLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
										String pcData = InsightLaunchParams.generateLaunchUrl(imageLaunchParams, 
												2);
										parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH,
											new String[]{"imageWorkspace", "browserinsight"}, pcData);
									}
									if (parser.searchRequestAttributes.includeGWLaunchURL)
									{
										groupLaunchParams.setMediaToLaunch(mediaToLaunch);
										groupLaunchParams.setRemoteLaunchBaseUrl(browserInsightRemoteLaunchBaseUrl);
										String pcData = InsightLaunchParams.generateLaunchUrl(groupLaunchParams, 
												2);
										parser.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, 
											new String[]{"groupWorkspace", "browserinsight"}, pcData);
									}
								}
							}

							if (parser.searchRequestAttributes.includeFullDetail)
							{
								// iterate over the result map, emitting a thumbnail tag for each standard block
								// in the result.  Fields are in positional order, preserve it in the output.
								for (Iterator standardIterator = resultMap.keySet().iterator(); standardIterator.hasNext(); )
								{
									String standardName = (String)standardIterator.next();
									FieldStandard std = (FieldStandard)standardsWithThumbnails.get(standardName);
									FieldMapping[] labelFields = (FieldMapping[])standardsThumbnailFields.get(standardName);
									InsightSmartClientResults standardResult = (InsightSmartClientResults)resultMap.get(standardName);

									// write the thumbnail element and its labels
									parser.appendElement("thumbnail", ATTLIST_THUMBNAIL, new String[] {
											thumbnailURL,
											parser.getStandardTypeString(std.getType()),
											std.getStandardName()
										},
										null, false);
									for (int i=0; i<labelFields.length; i++)
									{
										// Label values are read by position, so the fieldData
										// entries for this result must line up with the thumbnail
										// fields in the order they were passed to the query.
										String value = standardResult.fieldData[i];
										if (value == null)
										{
											// no value for this label
											value = "";
										}
										parser.appendAndCloseElement("label", ATTLIST_LABEL, new String[] {
											labelFields[i].getDisplayName(),
											Integer.toString(i+1)},
											value);
									}
									parser.closeElements(1);
									parser.flush(); // write the fields out now
								}							
							
								if (parser.searchRequestAttributes.maxImageSize > -1)
								{
									String mediaType = parser.getMediaTypeString(firstResult.getMediaType());
									
									parser.appendElement("image", ATTLIST_IMAGE,
										new String [] {
											thumbnailURL, 
											mediaType,
											Integer.toString(new Double(firstResult.thumbDimension.getHeight()).intValue()),
											Integer.toString(new Double(firstResult.thumbDimension.getWidth()).intValue()),
											"0"}, 
										null, false);
									if (parser.searchRequestAttributes.includeFullDataRecord)
									{
										parser.includeMediaData(firstResult.getImageID(), 0, tci, isc);
									}
									parser.closeElements(1);
									
									// write the larger resolution copies; the thumbnail was written above,
									// so start at 1
									for (int i=1; (i<=parser.searchRequestAttributes.maxImageSize) && (i <= 2); i++)
									{
										ImageFile imageFile = isc.getImageFile(firstResult.getImageID(), tci, i);
										if (imageFile != null)
										{
											String url = imageFile.getUrl();
											if (url == null)
											{
												url = "";
											}
											if (!url.equals("") && (tci.getMediaSecurityEnabled() 
												&& !tci.getMediaSecurityTicketlessMode()))
											{
												// This reuses the ticket fetched for the thumbnails,
												// or requests it if no thumbnail URL has yet.
												if (!mediaTicketRequested)
												{
													InsightRequestHandler.debugOut("Requesting media ticket.");
													mediaTicket = isc.getMediaTicket(tci);
													mediaTicketRequested = true;
													if (InsightUtilities.isEmpty(mediaTicket))
													{
														InsightRequestHandler.debugOut("could't create ticket.", 1);
													}
												}
												if (!InsightUtilities.isEmpty(mediaTicket))
												{
													try
													{
														url = MediaSecurityUtilities.appendTicketToUrl(new URL(url), 
																mediaTicket).toString();
													}
													catch (MalformedURLException exc)
													{
														url = "";
													}
												}
												else
												{
													url = "";
												}
											}
											parser.appendElement("image", ATTLIST_IMAGE, new String[] {
													url,
													parser.getMediaTypeString(imageFile.getMediaType()),
													Integer.toString(new Double(imageFile.getImageSize().getHeight()).intValue()),
													Integer.toString(new Double(imageFile.getImageSize().getWidth()).intValue()),
													Integer.toString(imageFile.getResolution())},
												null, false);
											if (parser.searchRequestAttributes.includeFullDataRecord)
											{
												parser.includeMediaData(firstResult.getImageID(), i, tci, isc);
											}
											parser.closeElements(1);
										}
									}
								}
							}
							
							// detail blocks appear after thumbnail blocks
							if (parser.searchRequestAttributes.includeFullDataRecord)
							{
								parser.includeFullData(objectID, returnStandards, tci, isc);
							}
		
							parser.closeElements(1);
							parser.flush();
						}
		
						parser.appendAndCloseElement("status", ATTLIST_STATUS, new String[]{Integer.toString(0)}, 
							RESULT_MESSAGE[0]);
					}
					catch(Exception ex)
					{
						// This closes the element left open when the failure happened before the
						// status is written. The collectionResultSet itself is closed after the
						// catch.
						parser.closeElements(1);
						parser.appendAndCloseElement("status", ATTLIST_STATUS, new String[] {Integer.toString(
								2)},
								RESULT_MESSAGE[2] + ex.toString());
						parser.setResponseStatus(false);
					}catch(Error err)
					{
						parser.closeElements(1);
						parser.appendAndCloseElement("status", ATTLIST_STATUS, new String[] {Integer.toString(
								2)},
								RESULT_MESSAGE[2] + err.toString() + "\n" +
									 InsightUtilities.getStackTrace(err));
						parser.setResponseStatus(false);	
					}
					// close the collectionResultSet
					parser.closeElements(1);
					parser.flush();

					// close the isc before the next collection
					isc.closeConnections();
					isc = null;
				}
			}

			InsightRequestHandler.debugOut("Time in searchRequest: " + ((double)(System.currentTimeMillis() - time)/1000.0) + "seconds.");
		}
		finally
		{
			// The client is closed here as well, to cover an exception that escapes the loop while
			// a client is still open.
			if (isc != null)
			{
				isc.closeConnections();
			}
			parser.flush();		
		}
	}
}
