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
	private SearchRequestHandler() {}

	static void handleRequest(InsightRequestHandler handler)
	{
		long timeAtAction = System.currentTimeMillis();

		InsightSmartClient client = null;

		try
		{

			for(Iterator it = handler.searchCollectionAttributes.iterator(); it.hasNext();)
			{
				// Connections from the previous collection are closed here because several paths
				// below leave the iteration with continue and never reach the close at the end of
				// the loop body.
				if(client != null) // close connections if they were opened
				{
					client.closeConnections();
					client = null;
				}
				boolean done = false; // set this to true when we are going to go on to the next iteration
				String cid = (String)it.next();

				TrinityCollectionInfo tci = (TrinityCollectionInfo)handler.collectionMap.get(cid);
				GroupInformation groupInfo = null;
				if(tci == null)
				{
					handler.appendBadQueryBlock(cid, 4, RESULT_MESSAGE[4] + cid, null);
					handler.setResponseStatus(false);
					continue;
				}

				FieldStandard primaryFieldStandard = handler.getFieldStandard(cid,
																			handler.searchRequestAttributes.mappingType,
																			handler.searchRequestAttributes.mappingName);
				if(primaryFieldStandard == null)
				{
					handler.appendBadQueryBlock(cid,
												8,
												RESULT_MESSAGE[8]
											   + handler.searchRequestAttributes.mappingName,
											   tci);

					handler.setResponseStatus(false);
					continue;
				}
				// This compares references, so it is true only when the lookup returns the very
				// same preferred standard object.
				boolean resultStandardIsDefault = (primaryFieldStandard == handler.getPreferredFieldStandard(cid));
				// set up the ordered list of field standards, the mapping to map the thumbnail fields to
				// the proper field standard, and the mapping of standard name to the standard object
				List standards = new ArrayList();
				Map returnStandardByIdMap = new HashMap();
				Map thumbnailMap = new HashMap();
				boolean defaultResultStandardUsed = false;  // used to determine if we should resort to default result standard
				for(Iterator returnStandardsIt = handler.returnResultInAttributes.iterator(); returnStandardsIt.hasNext();)
				{
					InsightRequestHandler.ReturnResultInAttributes returnResultInAttributes = (InsightRequestHandler.ReturnResultInAttributes)returnStandardsIt.next();

					FieldStandard fs = handler.getFieldStandard(cid,
													   returnResultInAttributes.mappingType,
													   returnResultInAttributes.mappingName);
					if(fs == null)
					{
						handler.appendBadQueryBlock(cid,
													9,
													RESULT_MESSAGE[9]
												   + returnResultInAttributes.mappingName,
												   tci);

						handler.setResponseStatus(false);
						done = true;
						break; // no need to process any more
					}
					standards.add(fs); // the list of standards to use to ask the server for the full detail of the images
					List thumbnailFields = handler.getResultStandardThumbnailFields(cid, fs, returnResultInAttributes);
					if(thumbnailFields != null) // validate the given fields
					{
						// When thumbnail fields are given explicitly, the collection must support
						// sorting, or error 16 is reported.
						if((returnResultInAttributes.getThumbnailFields().size() > 0) // thumbnail fields were given, the collection must allow sort
									&& !handler.collectionAllowsSort(cid, tci, client))
						{
							handler.appendBadQueryBlock(cid, 16, RESULT_MESSAGE[16], tci);
							handler.setResponseStatus(false);
							done = true;
							// continue, rather than break, keeps checking the remaining standards
							// so that every bad standard is reported in one response.
							continue; // keep checking the remaining standards
						}

						String name = fs.getStandardName();
						returnStandardByIdMap.put(name, fs);
						thumbnailMap.put(fs.getStandardName(), (FieldMapping[])thumbnailFields.toArray(new FieldMapping[0]));
					}
					else
					{
						if(returnResultInAttributes.getThumbnailFields().size() > 0)
						{
							// see if the fields exist and are valid.
							for(Iterator thumbFieldsIt = returnResultInAttributes.getThumbnailFields().iterator(); thumbFieldsIt.hasNext();)
							{
								String tf = (String)thumbFieldsIt.next();
								FieldMapping fm = fs.getFieldMappingByDisplayName(tf);
								if(fm == null || !handler.isValidThumbnailField(fm, fs)) // unknown or invalid thumbnail field
								{
									handler.appendBadQueryBlock(cid, 14, RESULT_MESSAGE[14] + tf, tci);
									handler.setResponseStatus(false);
									done = true;
									break; // out of for loop
								}
							}
						}
						else // no thumbnail fields requested, use default
						{
							// The preferred standard is added only once, however many return
							// standards leave out thumbnail fields.
							if(!defaultResultStandardUsed)
							{
								defaultResultStandardUsed = true;
								FieldStandard defaultFS = handler.getPreferredFieldStandard(cid);
								String name = defaultFS.getStandardName();
								returnStandardByIdMap.put(name, defaultFS);
								thumbnailMap.put(name, defaultFS.thumbnailFieldMappings);
							}
						}
					}
				}
				// One failed return standard skips the whole collection; nothing is searched for
				// it.
				if(done) // errors were reported
				{
					continue;  // go on to next cid
				}
				/**    STEP 1: Assemble and validate criteria.    */
				List searchCriteria = new ArrayList();
				for(Iterator it1 = handler.criteriaList.iterator(); it1.hasNext();)
				{
					InsightRequestHandler.Criterion crit = (InsightRequestHandler.Criterion)it1.next();
					// with data criteria, build field criteria;
					// otherwise use the plain search values
					if(!handler.haveDataCriterion)
					{
						// Without data criteria the plain search values are passed through as they
						// are, and null entries are kept.
						searchCriteria.add(crit.criterionValue.getSearchValue()); // could be null
					}
					else // new style
					{
																// field validation
						FieldMapping mapping = primaryFieldStandard.getFieldMappingByDisplayName(crit.fieldname);
						if(mapping == null)
						{
							handler.appendBadQueryBlock(cid, 10, RESULT_MESSAGE[10] + crit.fieldname, tci);
							handler.setResponseStatus(false);
							done = true;
							break;   // out of for loop
						}

						// fieldType validation
						if(!handler.getMappingTypeString(mapping.getFieldType()).equals(crit.type))
						{
							handler.appendBadQueryBlock(cid, 11, RESULT_MESSAGE[11] + crit.fieldname, tci);
							handler.setResponseStatus(false);
							done = true;
							break;   // out of for loop
						}

						FieldCriterion fc = new FieldCriterion();
						fc.setFieldMapping(mapping);
						fc.setRelationship(crit.relationship);
						fc.setEquivalence(crit.criterionValue);
						fc.setBooleanOperator(crit.booleanOperator);
						searchCriteria.add(fc);
					}
				}

				/**    STEP 2:  Get sort fields  */
				FieldMapping[] sortFields = null;
				// With no requested sort, the primary standard's default sort is tried first, then
				// the preferred standard's; if neither has one, error 12 is reported.
				if(handler.searchSortFields.size() == 0) // no sort fields requested, ask for default
				{
					if(handler.supportsSort(cid, primaryFieldStandard) != null)
					{
						sortFields = (FieldMapping[])handler.supportsSort(cid, primaryFieldStandard).toArray(new FieldMapping[0]); // use primary's sort
					}
					else if(!resultStandardIsDefault && (handler.supportsSort(cid, handler.getPreferredFieldStandard(cid)) != null)) // if there was no primary sort, try default
					{
						sortFields = (FieldMapping[])handler.supportsSort(cid, handler.getPreferredFieldStandard(cid)).toArray(new FieldMapping[0]);
					}
					else
					{
						// no sort requested, collection doesn't support default sort
						InsightRequestHandler.debugOut("Not able to determine any default sort for cid " + cid, 1);
						handler.appendBadQueryBlock(cid, 12, RESULT_MESSAGE[12], tci);
						handler.setResponseStatus(false);
						done = true;
					}
				}
				else
				{
					if(handler.collectionAllowsSort(cid, tci, client))
					{
						sortFields = new FieldMapping[handler.searchSortFields.size()];
						// validate the requested sort fields
						for(int i = 0; i < handler.searchSortFields.size(); i++)
						{
							String sortField = (String)handler.searchSortFields.get(i);
							FieldMapping fm = primaryFieldStandard.getFieldMappingByDisplayName(sortField);
							// Each requested field must exist in the primary standard, that
							// standard must support sorting, and the field itself must be
							// sortable.
							if(fm == null
							   || (handler.supportsSort(cid, primaryFieldStandard) == null)
							 // primary standard may not allow sort on a particular field
							   || !handler.isValidSortField(fm, primaryFieldStandard))
							{
								handler.appendBadQueryBlock(cid, 13, RESULT_MESSAGE[13] + sortField, tci);
								handler.setResponseStatus(false);
								done = true;
								break; // out of for loop
							}
							else
							{
								sortFields[i] = fm;
							}
						}
					}
					else
					{
						// report not supporting sort
						handler.appendBadQueryBlock(cid, 16, RESULT_MESSAGE[16], tci);
						handler.setResponseStatus(false);
						done = true;
					}
				}

				// Criteria and sort checks share the done flag, so a failure in either skips the
				// search for this collection.
				if(done) // criteria or sort validation failed
				{
					continue; // go on to next request
				}

				/**    STEP 3:  Get thumbnails and results from collection   */
				int recordsRequested = handler.searchRequestAttributes.recordCount;

				Map thumbnails = new HashMap();
				InsightSmartClientResults[] results = null;
				InsightSmartClientResults result = null;
				List thumbnailKeys = new ArrayList(); // hash map isn't guarenteed to remember order, keep an array around
				GatewayResultsProgressListener listener = null; // to get total hit count
				ThumbnailResultKey key = null; // defined outside of for loop for use later
				int totalHitCount = 0;

				// get the thumbnails for every requested field standard
				client = new InsightSmartClient(tci);

				// A client that cannot connect is left assigned so that the next iteration or the
				// finally block closes it.
				if(!client.areConnectionsGood())
				{
					handler.appendBadQueryBlock(cid, 3, RESULT_MESSAGE[3], tci);
					handler.setResponseStatus(false);
					continue;
				}

				for(Iterator it1 = returnStandardByIdMap.keySet().iterator(); it1.hasNext();)
				{
					FieldStandard fs = (FieldStandard)returnStandardByIdMap.get(it1.next());
					String standardName = fs.getStandardName();
					FieldMapping[] mappings = (FieldMapping[])thumbnailMap.get(standardName);

					// if profiles are being used, there is no guarentee that every
					// collection in the map has been initialized
					if(tci.getProfileID() == -1) // no profile loaded yet, just make sure this one has initialized
					{
						if(!handler.addProfileToTCI(client, tci)) // some error
						{
							handler.appendBadQueryBlock(cid, 3, RESULT_MESSAGE[3], tci);
							handler.setResponseStatus(false);
							done = true;
							break;
						}
					}

					// set the field standard on the trinity collection info
					tci = client.getConfigurationInfo(tci, standardName); // tci should now have the fields in it

					// groupInfo keeps the value from the last standard in the loop, and that value
					// supplies the initial group for the group workspace launch parameters further
					// down.
					groupInfo = client.getGroupInfo(tci.getInitialGroupOpen(), tci);
					groupInfo.setTci(tci); // group information needs the tci for this cid
					listener = new GatewayResultsProgressListener(groupInfo);   // listener reports the total hit count
					Vector listenerList = new Vector();
					listenerList.add(listener);

					// call getThumbnails
					results = client.getThumbnails(handler.searchRequestAttributes.firstRecordIndex, recordsRequested, handler.username, mappings, sortFields,
												   searchCriteria, handler.haveDataCriterion, 0, listenerList);


					if(results == null) // some unexpected error
					{
						handler.appendBadQueryBlock(cid, 12, RESULT_MESSAGE[12], tci);
						handler.setResponseStatus(false);
						done = true;
						break;
					}
					else
					{
						/**    keep the first non-zero total hit count reported by the listener.    */
						if((listener.getTotalHitCount() != 0) && (totalHitCount == 0)) // should only do this the first time through
						{
							totalHitCount = listener.getTotalHitCount();
						}
						// Results from every standard are merged by object and image pair, with
						// one entry per standard name under each key.
						for(int i = 0; i < results.length; i++)  // wind up with union of all images across standards
						{
							result = results[i];
							key = new ThumbnailResultKey(result.getObjectID(), result.getImageID());

							// this one will hold a list of our thumbnail results suitable for later lookup by standard name
							Map tempResultMap;
							// the order of the result set is sorted here by the primary standard, but
							// the keys may be in a different order by the time the outer for loop returns result for
							// multiple field standards.


							tempResultMap = (Map)(thumbnails.get(key)); // first see if we already have any results for this key (multiple
							// field standards asked for
							// object id/image id combo in one search

							// now create the map if there isn't one already
							if(tempResultMap == null)
							{
								tempResultMap = new HashMap();
								thumbnails.put(key, tempResultMap);
								thumbnailKeys.add(key);
							}
							// standard name
							tempResultMap.put(standardName, result);
						}
					}
				}
				if(done) // there was some error
				{
					continue; // jump right to outer for loop
				}

				// Success is set before any output is written; the catch blocks below reset it if
				// writing fails.
				handler.setResponseStatus(true);

				try
				{
					//If this is the first search for the cid, we need to set the primary
					//group record count
					if(handler.criteriaList.size() == 0)
					{
						// The map is a static shared by all handlers, so updates are synchronized
						// on it.
						synchronized(InsightRequestHandler.primaryGroupRecordCountMap)
						{
							InsightRequestHandler.primaryGroupRecordCountMap.put(cid, new Integer(totalHitCount));
						}
					}

					// firstRecordIndex is zero based and the output is one based; an index of 0 is
					// shown as 1.
					int firstRecord = handler.searchRequestAttributes.firstRecordIndex + 1;
					// recordCount counts distinct object and image pairs, not the number of rows
					// returned for each standard.
					int recordCount = thumbnails.keySet().size();
					int groupCount = handler.getPrimaryGroupRecordCount(cid, tci, client);

					handler.appendElement("collectionResultSet",
										 ATTLIST_COLLECTION_RESULT_SET,
										 new String[] {cid,
														Integer.toString(recordCount), // hit count
														Integer.toString(totalHitCount),  // actual count
														Integer.toString(handler.searchRequestAttributes.recordCount),
														Integer.toString(firstRecord),
														((groupCount == -1) ? "unknown" : Integer.toString(groupCount)),
														((firstRecord > 1) ? Boolean.FALSE.toString() : Boolean.TRUE.toString()),
														(((firstRecord + recordCount) <= totalHitCount) ? Boolean.FALSE.toString() : Boolean.TRUE.toString())},
										null, // no injected content
										false); // doTrim is off


					if(handler.searchRequestAttributes.includeFullDetail) //  include the collection id block
					{
						handler.appendCollectionIDBlock(tci);
					}

					// Group workspace launch URLs for the whole result set are written only when
					// the primary standard is the preferred one.
					if(resultStandardIsDefault)
					{
						if(handler.searchRequestAttributes.includeGWLaunchURL) // group workspace launch URLs for the result set
						{
							String rtlBaseUrl = tci.getRemoteLaunchBaseUrl();
							if((rtlBaseUrl != null) && !rtlBaseUrl.equals(""))
							{
								InsightLaunchParams lp = new InsightLaunchParams();
								lp.setInitialGwActivity(3);
								if(groupInfo != null)
								{
									lp.setInitialGroup(groupInfo.getGroupName());
								}

								lp.setCollectionKey(tci);
								lp.setInitialActivity(0);


								lp.setUserServerAddress(handler.userServerAddress);
								lp.setSearchCriteria(searchCriteria);  // save the search criteria for re-searching

								String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(lp, 2);
								handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, IWLaunchURL);
							}

							rtlBaseUrl = tci.getBrowserRtlUrl();
							if((rtlBaseUrl != null) && !rtlBaseUrl.equals(""))
							{
								InsightLaunchParams lp = new InsightLaunchParams();
								lp.setInitialGwActivity(3);
								if(groupInfo != null)
								{
									lp.setInitialGroup(groupInfo.getGroupName());
								}

								lp.setCollectionKey(tci);
								lp.setInitialActivity(0);


								lp.setUserServerAddress(handler.userServerAddress);
								lp.setRemoteLaunchBaseUrl(rtlBaseUrl);
								lp.setSearchCriteria(searchCriteria);  // save the search criteria for re-searching

								String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(lp, 2);
								handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, IWLaunchURL);
							}
						}
					}


					// read once, outside the object loop below
					String copyrightText = tci.getCopyrightStatement();

					if((copyrightText == null) || copyrightText.equals("")) // treat an empty statement as absent
					{
						copyrightText = null;
					}

					// same for remote launch
					String remoteLaunchBaseUrl = null;
					boolean remoteLaunch = false;
					String browserRTL = null;
					boolean browserRTLDefined = false;
					InsightLaunchParams iwlp = null, gwlp = null;
					String tempRtlUrl = tci.getRemoteLaunchBaseUrl();

					// The remote and browser launch URLs are read once here, outside the object
					// loop, and reused for every object.
					if((tempRtlUrl != null) && !tempRtlUrl.equals("")) // there is a perfectly valid translator URL
					{
						remoteLaunchBaseUrl = tempRtlUrl;
						remoteLaunch = true;
					}

					// see if they have browser remote launch defined
					tempRtlUrl = tci.getBrowserRtlUrl();
					if((tempRtlUrl != null) && !tempRtlUrl.equals("")) // it's defined
					{
						browserRTL = tempRtlUrl;
						browserRTLDefined = true;
					}

					// create launch params now if we will need to include a remote launch url
					if(remoteLaunch || browserRTLDefined)
					{
						// Launch parameters are built once and reused; only the media to launch
						// and the base URL change per object.
						if(handler.searchRequestAttributes.includeIWLaunchURL)
						{
							iwlp = new InsightLaunchParams();
							iwlp.setInitialGwActivity(0);
							iwlp.setCollectionKey(tci);
							iwlp.setInitialActivity(1);
							iwlp.setUserServerAddress(handler.userServerAddress);
						}

						if(handler.searchRequestAttributes.includeGWLaunchURL)
						{
							gwlp = new InsightLaunchParams();
							gwlp.setInitialGwActivity(3);
							if(groupInfo != null)
							{
								gwlp.setInitialGroup(groupInfo.getGroupName());
							}
							gwlp.setCollectionKey(tci);
							gwlp.setInitialActivity(0);
							gwlp.setUserServerAddress(handler.userServerAddress);
						}
					}

					// variables to use to create the thumbnail url
					String mt;          // for media type
					String thumbURL;    // for the thumbnail as a media ticket URL if need be

					URL url;
					Long key1;
					Map m;
					InsightSmartClientResults r;
					String imageId;
					String mtTicket = null;
					// The media ticket is fetched at most once per collection, on the first
					// thumbnail that needs it; if that request fails it is not retried, and every
					// secured URL in this collection is blanked.
					boolean ticketWasAccessed = false; // request the ticket only once, when needed
					/*** a record is a unique image-object combination, and
					 *   it gets thumbnail and maybe full data for any number
					 *   of different standards for the same image */

					for(Iterator it1 = thumbnailKeys.iterator(); it1.hasNext();) // One iteration for each object, image combo
					{
						key = (ThumbnailResultKey)it1.next();
						key1 = key.getObjectID();

						// get the thumbnail result map for the current key
						m = (Map)(thumbnails.get(key)); // "m" is the map of thumbnail results (per standard) for this key

						// get one of the results that the thumbnail came from (for mediatype, image_id, and thumbnail URL)
						r = (InsightSmartClientResults)(m.get(m.keySet().iterator().next())); // "r" is the single accompanying object result

						thumbURL = r.getThumbnailUrl();

						if(thumbURL == null)
						{
							thumbURL = "";
						}

						// A ticket is attached only for a non-empty URL when media security is on
						// and ticketless mode is off.
						if(!thumbURL.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
						{
							// the URL is valid, and we need to attach a ticket to it
							if(!ticketWasAccessed)
							{
								ticketWasAccessed = true;
								InsightRequestHandler.debugOut("Requesting media ticket.");
								mtTicket = client.getMediaTicket(tci);
								if(InsightUtilities.isEmpty(mtTicket))
								{
									InsightRequestHandler.debugOut("could't create ticket.", 1);
								}
							}

							if(!InsightUtilities.isEmpty(mtTicket))
							{
								try
								{
									url = new URL(thumbURL);
									thumbURL = MediaSecurityUtilities.appendTicketToUrl(url, mtTicket).toString();
								}
								catch(MalformedURLException e)
								{
									// there was a problem making a URL out of the thumbnail value
									InsightRequestHandler.debugOut("malformed URL exception", 1);
									// A URL that cannot carry a ticket is sent as empty rather
									// than passed out without one.
									thumbURL = "";
								}
							}
							else // there was a problem getting a ticket.
							{
								thumbURL = "";
							}
						}

						imageId = Long.toString(r.getImageID());
						handler.appendElement("object",
											 ATTLIST_OBJECT,
											 new String[] {cid, key1.toString(), imageId, handler.getObjectTypeString(r)},
											 null, // no injected content
											 false); // doTrim is off

						if(handler.searchRequestAttributes.includeFullDetail)
						{
							//insert the collection block
							handler.appendCollectionIDBlock(tci);
							if(copyrightText != null)
							{
								//insert the copyright
								handler.appendAndCloseElement("collectionCopyrightStatement", null, null, copyrightText); // no attribute list
							}
						}

						// Each launch URL carries the current result as its single item to launch.
						if(handler.searchRequestAttributes.includeIWLaunchURL || handler.searchRequestAttributes.includeGWLaunchURL)
						{
							List mediaToLaunch = new Vector(0);
							mediaToLaunch.add(r);
							// append launch url if we have iw launch url defined
							if(remoteLaunch)
							{
								if(handler.searchRequestAttributes.includeIWLaunchURL)
								{
									iwlp.setMediaToLaunch(mediaToLaunch);
									iwlp.setRemoteLaunchBaseUrl(remoteLaunchBaseUrl);
									String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(iwlp, 2);
									handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "insight"}, IWLaunchURL);
								}

								if(handler.searchRequestAttributes.includeGWLaunchURL)
								{
									gwlp.setMediaToLaunch(mediaToLaunch);
									gwlp.setRemoteLaunchBaseUrl(remoteLaunchBaseUrl);
									String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(gwlp, 2);
									handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, IWLaunchURL);
								}
							}
							// Browser launch URLs are written only when full detail is requested,
							// unlike the standard remote launch URLs.
							if(browserRTLDefined && handler.searchRequestAttributes.includeFullDetail)
							{
								if(handler.searchRequestAttributes.includeIWLaunchURL)
								{
									iwlp.setMediaToLaunch(mediaToLaunch);
									iwlp.setRemoteLaunchBaseUrl(browserRTL);
									String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(iwlp, 2);
									handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "browserinsight"}, IWLaunchURL);
								}

								if(handler.searchRequestAttributes.includeGWLaunchURL)
								{
									gwlp.setMediaToLaunch(mediaToLaunch);
									gwlp.setRemoteLaunchBaseUrl(browserRTL);
									String IWLaunchURL = InsightLaunchParams.generateLaunchUrl(gwlp, 2);
									handler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, IWLaunchURL);
								}
							}
						}


						if(handler.searchRequestAttributes.includeFullDetail)
						{
							// One thumbnail element is written for each standard that returned
							// this pair, all sharing the same ticketed URL.
							for(Iterator thumbnailResultsByStandardIt = m.keySet().iterator(); thumbnailResultsByStandardIt.hasNext();) // One iteration per standard
							{
								String standardName = (String)thumbnailResultsByStandardIt.next();
								FieldStandard fs = (FieldStandard)returnStandardByIdMap.get(standardName);
								FieldMapping[] mappings = (FieldMapping[])thumbnailMap.get(standardName);
								InsightSmartClientResults standardResult = (InsightSmartClientResults)m.get(standardName);
								handler.appendElement("thumbnail",
													 ATTLIST_THUMBNAIL,
													 new String[] {thumbURL, handler.getStandardTypeString(fs.getType()), fs.getStandardName()},
													 null, // no injected content
													 false); // doTrim is off

								for(int i = 0; i < mappings.length; i++)
								{
									// fieldData is read by position, so its entries must line up
									// with the order of the thumbnail mappings sent for this
									// standard.
									String label = standardResult.fieldData[i]; // yes, the fieldData array is zero based
									if(label == null)
									{
										label = "";
									}

									// need the field name (display name) and type
									handler.appendAndCloseElement("label",
																 ATTLIST_LABEL,
																 new String[] {mappings[i].getDisplayName(), Integer.toString(i + 1)}, // one based field number
																 label); // displayVal
								}

								// This closes the thumbnail element, which stays open for its
								// label children.
								handler.closeElements(1);
								handler.flush();

							}

							// get the image sizes
							if(handler.searchRequestAttributes.maxImageSize > -1)
							{
								mt = handler.getMediaTypeString(r.getMediaType());
								handler.appendElement("image",
													 ATTLIST_IMAGE,
													 new String[] {thumbURL, mt,
																	Integer.toString(new Double(r.thumbDimension.getHeight()).intValue()),
																	Integer.toString(new Double(r.thumbDimension.getWidth()).intValue()), "0"},
													null, // no injected content
													false); // doTrim is off

								// do binary data
								if(handler.searchRequestAttributes.includeFullDataRecord)
								{
									handler.includeMediaData(r.getImageID(), 0, tci, client);
								}
								handler.closeElements(1); // close the image


								// then one image per level, up to level 2

								ImageFile imageFile = null;
								for(int i = 1; i <= handler.searchRequestAttributes.maxImageSize; i++)
								{
									// Image levels stop at 2 whatever maxImageSize asks for;
									// maxImageSize 5 still yields levels 1 and 2.
									if(i > 2) // we'll just stop
									{
										break; // just do 1 and 2 now
									}
									imageFile = client.getImageFile(r.getImageID(), tci, i);
									if(imageFile != null)
									{
										String urlStr = imageFile.getUrl();
										if(urlStr == null)
										{
											urlStr = "";
										}

										if(!urlStr.equals("") && tci.getMediaSecurityEnabled() && !tci.getMediaSecurityTicketlessMode())
										{
											// the URL is valid, and we need to attach a ticket to it
											if(!InsightUtilities.isEmpty(mtTicket))
											{
												try
												{
													urlStr = MediaSecurityUtilities.appendTicketToUrl(new URL(urlStr), mtTicket).toString();
												}
												catch(MalformedURLException e)
												{
													// there was a problem making a URL out of the image value
													urlStr = "";
												}
											}
											else
											{
												// With no ticket, the image URL is withheld, just as
												// the thumbnail URL is.
												urlStr = ""; // didn't make ticket, do not pass out URL
											}
										}
										handler.appendElement("image",
															ATTLIST_IMAGE,
															new String[] {urlStr,
																		  handler.getMediaTypeString(imageFile.getMediaType()),
																		  Integer.toString(new Double(imageFile.getImageSize().getHeight()).intValue()),
																		  Integer.toString(new Double(imageFile.getImageSize().getWidth()).intValue()),
																		  Integer.toString(imageFile.getResolution())},
															null, // no injected content
															false); // doTrim is off
										// do binary data
										if(handler.searchRequestAttributes.includeFullDataRecord)
										{
											handler.includeMediaData(r.getImageID(), i, tci, client);
										}
										handler.closeElements(1); // close the image
									}
								}
							}
						}
						if(handler.searchRequestAttributes.includeFullDataRecord) // full data record
						{
							// full data for every requested field standard
							handler.includeFullData(key1, standards, tci, client);
						}

						handler.closeElements(1); // close the object
						handler.flush();
					} // END: for all of the thumbnailKeys

					handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[] {Integer.toString(0)}, RESULT_MESSAGE[0]);
				}
				catch(Exception e)
				{
					// This closes one open element, the object being written when the failure
					// happened, so that the status element lands inside the result set.
					handler.closeElements(1); // close any dangling object
					handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[] {Integer.toString(2)}, (RESULT_MESSAGE[2] + e.toString()));
					handler.setResponseStatus(false);
				}
				catch(Error e)
				{
					handler.closeElements(1); // close any dangling object
					// For an Error, the stack trace is added to the status text as well as the
					// message.
					handler.appendAndCloseElement("status", ATTLIST_STATUS, new String[] {Integer.toString(2)}, (RESULT_MESSAGE[2] + e.toString() + "\n" + InsightUtilities.getStackTrace(e)));
					handler.setResponseStatus(false);
				}

				// This closes the collectionResultSet element on both the success path and the
				// failure path.
				handler.closeElements(1);  /**  Closes the collectionResultSet element  */
				handler.flush();

				client.closeConnections();
				client = null; // release the client

			} // END: for all search collections requested
			InsightRequestHandler.debugOut("Time in searchRequest: " + ((System.currentTimeMillis() - timeAtAction) / 1000.0) + "seconds.");
		}
		finally
		{
			// This closes the client when an exception escapes the loop before the per-collection
			// close is reached.
			if(client != null)
			{
				client.closeConnections();
            }
			handler.flush();
		}
	}
}
