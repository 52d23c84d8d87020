/*
 * Runs a search request against each requested collection and writes one XML result block per
 * collection through the shared InsightRequestHandler, which holds both the parsed request and the
 * output. For each collection ID it checks, in order, the search mapping, the result standards and
 * their thumbnail fields, the criteria and the sort fields. The first problem appends an error
 * block, sets a failed status and moves on to the next collection. A valid collection gets a smart
 * client connection and one thumbnail query per distinct result standard, and the results are
 * merged by object and image ID. It then writes a collectionResultSet element with optional launch
 * URLs, one object element per merged result, and a status element. The client is closed before
 * the next collection and again in the finally block.
 */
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

/**
 * Class to handle search requests, converts the data into SmartClient form and
 * processes them.
 *
 */
public class SearchRequestHandler implements GatewayConstants
{
    /**
     * Private, so the class is used only through its static handleRequest method.
     */
    private SearchRequestHandler()
    {

    }

    /**
     * Drives the whole search described by requestHandler's parsed lists (collections, return
     * standards, criteria, sort fields) and writes every result through its append, close and
     * flush methods. Collections are handled independently: a failure on one sets the response
     * status to false but later collections are still processed. Nothing is returned; the outcome
     * is the handler's output and status.
     */
    static void handleRequest(InsightRequestHandler requestHandler)
    {
    	// Used only for the elapsed-seconds debug message written after all collections are done.
    	long startTime = System.currentTimeMillis();

		// Declared outside the try so the finally block can close a connection that is still open
		// when an exception escapes mid-collection.
		InsightSmartClient sc = null;

        try
        {
        	// Each element is a collection ID string, used as the key into collectionMap below.
        	Iterator it = requestHandler.searchCollectionAttributes.iterator();

			while (it.hasNext())
			{
				// cleanup from last loop through if applicable
				if (sc != null)
				{
					// Releases a client from the previous collection that left the loop by
					// continue after its connection was created, for example after a bad
					// connection check.
					sc.closeConnections();
					sc = null;
				}

				// Inner loops can only break out of themselves, so they set this flag and the
				// checks after each phase skip the rest of this collection.
				boolean continueOut = false;
				String currentCidString = (String)it.next();

				TrinityCollectionInfo tci =
						(TrinityCollectionInfo)requestHandler.collectionMap.get(currentCidString);

				GroupInformation gi = null;

				// Unknown collection ID gives result code 4; there is no collection info to
				// attach, so null is passed.
				if (tci == null)
				{
					requestHandler.appendBadQueryBlock(
							currentCidString,
							4,
							RESULT_MESSAGE[4]
									+ currentCidString, null);
					requestHandler.setResponseStatus(false);
					continue;
				}

				// The search standard, chosen by the request's mapping type and name; criteria
				// fields and sort fields are resolved against it.
				FieldStandard fs =
						requestHandler.getFieldStandard(
								currentCidString,
								requestHandler.searchRequestAttributes.mappingType,
								requestHandler.searchRequestAttributes.mappingName);

				// Mapping name is invalid
				if (fs == null)
				{
					requestHandler.appendBadQueryBlock(
							currentCidString,
							8,
							RESULT_MESSAGE[8]
									+ requestHandler.searchRequestAttributes.mappingName, tci);
					requestHandler.setResponseStatus(false);
					continue;
				}

				// Check to see if we are using the preferred standard
				boolean preferred_selected =
						(fs == requestHandler.getPreferredFieldStandard(currentCidString));

				// Process return results in here
				List standardsList = new ArrayList();
				// standardThumbnailMapping maps a standard name to its FieldStandard, and
				// standardsMappings maps the same name to the FieldMapping array whose order
				// matches each result's fieldData. Keying by name means a standard listed twice is
				// queried only once.
				Map standardThumbnailMapping = new HashMap();
				Map standardsMappings = new HashMap();
				FieldStandard currentStandard;
				// Makes the preferred-standard fallback below happen at most once, however many
				// return standards request no thumbnail fields.
				boolean addedPreferred = false;

                InsightRequestHandler.ReturnResultInAttributes attrs;
                // One pass per requested return standard: it contributes its thumbnail fields,
                // reports a bad field, or triggers the preferred-standard fallback.
                for (Iterator attrs_iter = requestHandler.returnResultInAttributes.iterator(); attrs_iter.hasNext(); )
                {
                    attrs = (InsightRequestHandler.ReturnResultInAttributes)attrs_iter.next();

					// An unknown return standard gives result code 9 and ends the loop for this
					// collection.
					currentStandard =
							requestHandler.getFieldStandard(
									currentCidString,
									attrs.mappingType,
									attrs.mappingName);

					// It's an unkown standard so send status back
					if (currentStandard == null)
					{
						requestHandler.appendBadQueryBlock(
								currentCidString,
								9,
								RESULT_MESSAGE[9]
										+ attrs.mappingName, tci);
						requestHandler.setResponseStatus(false);
						continueOut = true;
						break;
					}

					// Every resolved standard is kept here in request order, duplicates included;
					// the list is later passed to includeFullData.
					standardsList.add(currentStandard);

					// A non-null list means the requested thumbnail fields resolved for this
					// standard. Null sends control to the per-field check below, which finds the
					// field to name in the error.
					List thumbnailFields =
							requestHandler.getResultStandardThumbnailFields(currentCidString,
					                												currentStandard,
					                												attrs);

					// All fields are of proper type
					if (thumbnailFields != null)
					{
						// Do sort security check
						if (attrs.getThumbnailFields().size() > 0
								&& !requestHandler.collectionAllowsSort(
										currentCidString, tci, sc))
						{
							// Requesting thumbnail fields needs a collection that allows sorting;
							// otherwise result code 16.
							requestHandler.appendBadQueryBlock(
									currentCidString,
									16,
									RESULT_MESSAGE[16], tci);
							requestHandler.setResponseStatus(false);
							continueOut = true;
							// Moves to the next standard rather than breaking, so later standards
							// are still checked and may append their own error blocks; continueOut
							// still skips the collection after the loop.
							continue;
						}

						// A repeated standard name overwrites its earlier entries with the same
						// values.
						String standardName = currentStandard.getStandardName();
						standardThumbnailMapping.put(standardName,currentStandard);
						standardsMappings.put(standardName,
											  thumbnailFields.toArray(new FieldMapping[0]));
						continue;
				    }

					// Reached when thumbnailFields was null. The first requested field that is
					// missing from the standard or fails isValidThumbnailField is reported with
					// result code 14.
					if (attrs.getThumbnailFields().size() > 0)
					{
						Iterator iter = attrs.getThumbnailFields().iterator();

						while (iter.hasNext())
						{
							String curThumbnail = (String)iter.next();
							FieldMapping fm = currentStandard.getFieldMappingByDisplayName(curThumbnail);

							// A missing field or a field of an invalid type is reported
							if (fm == null
									|| !requestHandler.isValidThumbnailField(fm, currentStandard))
							{
								requestHandler.appendBadQueryBlock(
										currentCidString,
										14,
										RESULT_MESSAGE[14]
												+ curThumbnail, tci);
								requestHandler.setResponseStatus(false);
								continueOut = true;
								break;
							}
						}

						// Goes to the next standard. If no field failed the check, this standard
						// gets no entry in the query maps.
						continue;
					}

					// No thumbnail fields were requested, so fall back to the
					// preferred standard (added only once).
					if (!addedPreferred)
					{
						// The fallback uses the preferred standard's own thumbnailFieldMappings as
						// its field list.
						addedPreferred = true;
						FieldStandard preferFS =
								requestHandler.getPreferredFieldStandard(currentCidString);
						String standardName = preferFS.getStandardName();
						standardThumbnailMapping.put(standardName,preferFS);
						standardsMappings.put(standardName,preferFS.thumbnailFieldMappings);
					}
				}

				// Any error found while handling the return standards skips the rest of this
				// collection.
				if (continueOut)
					continue;

				// Process all of the criterion here, looking for the searchValue
				List criterionValues = new ArrayList();

				// criterionValues holds raw search values when there are no data criteria, or
				// FieldCriterion objects otherwise; the same haveDataCriterion flag is passed to
				// getThumbnails so the client can tell which.
				FieldCriterion fc;
				FieldMapping fm;

                InsightRequestHandler.Criterion criterion;
                for (Iterator criteria_iter = requestHandler.criteriaList.iterator(); criteria_iter.hasNext(); )
                {
                    criterion = (InsightRequestHandler.Criterion)criteria_iter.next();

					// Without data criteria each criterion contributes only its search value, with
					// no field lookup or type check.
					if (!requestHandler.haveDataCriterion)
					{
						criterionValues.add(criterion.criterionValue.getSearchValue());
					}
					else
					{
						// Criterion fields are resolved against the search standard fs, not the
						// return standards.
						fm = fs.getFieldMappingByDisplayName(criterion.fieldname);

						if (fm == null)
						{
							// A criterion naming a field absent from fs gives result code 10.
							requestHandler.appendBadQueryBlock(
									currentCidString,
									10,
									RESULT_MESSAGE[10]
											+ criterion.fieldname, tci);
							requestHandler.setResponseStatus(false);
							continueOut = true;
							break;
						}

						// Compare the type
						if (!(requestHandler.getMappingTypeString(fm.getFieldType()))
								.equals(criterion.type))
						{
							// Result code 11 when the type string that getMappingTypeString gives
							// for the field differs from the criterion's declared type.
							requestHandler.appendBadQueryBlock(
									currentCidString,
									11,
									RESULT_MESSAGE[11]
											+ criterion.fieldname, tci);
							requestHandler.setResponseStatus(false);
							continueOut = true;
							break;
						}

						// Otherwise we are good and can behave like normal
						fc = new FieldCriterion();

						// The criterion carries the field, relationship, value and boolean
						// operator to the query.
						fc.setFieldMapping(fm);
						fc.setRelationship(criterion.relationship);
						fc.setEquivalence(criterion.criterionValue);
						fc.setBooleanOperator(criterion.booleanOperator);
						criterionValues.add(fc);
					}
				}

				// Every path below either fills this array or sets the skip for this collection,
				// so the query never runs without it being set.
				FieldMapping[] sortMappings = null;

				// With no sort fields requested, the default sort of the search standard is used,
				// then the preferred standard's, and if neither has one the collection fails with
				// result code 12.
				if (requestHandler.searchSortFields.size() == 0)
				{
					if (requestHandler.supportsSort(currentCidString, fs) != null)
					{
						sortMappings =
								(FieldMapping[])requestHandler.supportsSort(
										currentCidString, fs).toArray(new FieldMapping[0]);
					}
					else if ((!preferred_selected)
							&& requestHandler.supportsSort(
									currentCidString,
									requestHandler.getPreferredFieldStandard(currentCidString)) != null)
					{
						// Tried only when the search standard is not the preferred one, since that
						// case was already covered by the check above.
						sortMappings =
								(FieldMapping[])requestHandler.supportsSort(
										currentCidString,
										requestHandler.getPreferredFieldStandard(currentCidString)).toArray(
										new FieldMapping[0]);
					}
					else
					{
						// Written at debug level 1 before the error block for this collection.
						InsightRequestHandler.debugOut("Not able to determine any default sort for cid "
										+ currentCidString, 1);
						requestHandler.appendBadQueryBlock(
								currentCidString,
								12,
								RESULT_MESSAGE[12], tci);
						requestHandler.setResponseStatus(false);
						continueOut = true;
						continue;
					}
				}
				else
				{
					// Explicit sort fields need a collection that allows sorting; otherwise result
					// code 16.
					if (requestHandler.collectionAllowsSort(currentCidString, tci, sc))
					{
						// One slot per requested sort field, in the order they were requested.
						sortMappings = new FieldMapping[requestHandler.searchSortFields.size()];
						String field;

						for (int f = 0; f < requestHandler.searchSortFields.size(); f++)
						{
							field = (String)requestHandler.searchSortFields.get(f);
							fm = fs.getFieldMappingByDisplayName(field);

							// Each field must exist in fs, fs must report a default sort, and the
							// field must pass isValidSortField; the first failure gives result
							// code 13 and stops the loop.
							if (fm != null
									&& (requestHandler.supportsSort(currentCidString, fs) != null)
									&& requestHandler.isValidSortField(fm, fs))
							{
								sortMappings[f] = fm;
							}
							else
							{
								requestHandler.appendBadQueryBlock(
										currentCidString,
										13,
										RESULT_MESSAGE[13]
												+ field, tci);
								requestHandler.setResponseStatus(false);
								continueOut = true;
								break;
							}
						}
					}
					else
					{
						requestHandler.appendBadQueryBlock(
								currentCidString,
								16,
								RESULT_MESSAGE[16], tci);
						requestHandler.setResponseStatus(false);
						continueOut = true;
						continue;
					}
				}

				if (continueOut)
					continue;

				// The same record count and zero-based first index are used for every standard's
				// query.
				int numRecords = requestHandler.searchRequestAttributes.recordCount;

				// This map has map of standardname to it's issResults for a particular
				// object ID we want all ISSRs that have the same objectID and imageID
				// in the final list.
				Map standardResultsMap = new HashMap();
				ThumbnailResultKey trk = null;
				List thumbNailResultKeys = new ArrayList();
				// Total hits from the first query that reports a nonzero count; it is used in the
				// collectionResultSet element and the record-count map.
				int primaryGroupRecordCount = 0;

				/* ====================================================
				 * CODE CORE: SEARCH THE COLLECTION, GET THE RESULTSET
				 * ==================================================== */

				// Create the connection to the server and set it's properties
				sc = new InsightSmartClient(tci);

				// A failed connection gives result code 3. The client stays assigned and is closed
				// by the cleanup at the top of the next iteration or in the finally block.
				if (!sc.areConnectionsGood())
				{
					requestHandler.appendBadQueryBlock(
							currentCidString, 3,
							RESULT_MESSAGE[3], tci);
					requestHandler.setResponseStatus(false);
					continue;
				}

				// One query per distinct standard name. HashMap order is not fixed, so which
				// standard's hit count sets primaryGroupRecordCount is not fixed either.
				Iterator mappingsList = standardThumbnailMapping.keySet().iterator();
				String standardName;

				// Iterate over the mappings for the collection and fetch the thumbnails.
				while (mappingsList.hasNext())
				{
					// Looks up the FieldStandard for each key and reads its name, which is then
					// used to fetch the matching field mappings.
					standardName = ((FieldStandard)standardThumbnailMapping.get(mappingsList.next())).getStandardName();
					FieldMapping[] mappings = (FieldMapping[])standardsMappings.get(standardName);

					// A profile ID of -1 means the collection info has no profile yet. One is
					// created through the open client, and if that fails the collection gets
					// result code 3.
					if (tci.getProfileID() == -1)
					{
						// Now that we have a smart client we see if they have an old TCI without
						// a profileID, if so we need to create the ID now and add it to the TCI.
						if (!requestHandler.addProfileToTCI(sc, tci))
						{
							requestHandler.appendBadQueryBlock(currentCidString,
									3,
									RESULT_MESSAGE[3], tci);
							requestHandler.setResponseStatus(false);
							continueOut = true;
							break;
						}
					}

					// Otherwise this looks like a valid commection so let's set
					// the mappings and launch the query!
					tci = sc.getConfigurationInfo(tci, standardName);

					// Fetch the group info for the collection
					gi = sc.getGroupInfo(tci.getInitialGroupOpen(), tci);
					// gi keeps the group of the last standard queried, and that group is used
					// later for the launch URLs.
					gi.setTci(tci);

					// Listener collecting the total hit count
					Vector progressListeners = new Vector();

					// The listener tracks the query's progress and exposes its total hit count
					// once the query is done.
					GatewayResultsProgressListener progListener = new GatewayResultsProgressListener(gi);
					progressListeners.add(progListener);

					// Arguments are the zero-based first index, record count, user, this
					// standard's fields, the sort fields, the criteria and the criteria kind flag;
					// the listeners are passed last.
					InsightSmartClientResults[] issr = sc.getThumbnails(
								requestHandler.searchRequestAttributes.firstRecordIndex,
								numRecords, requestHandler.username, mappings, sortMappings,
								criterionValues, requestHandler.haveDataCriterion, 0,
						progressListeners);

					// It could be that the query simply failed
					if (issr == null)
					{
						// A null result array means the query failed, giving result code 12 for
						// the collection.
						requestHandler.appendBadQueryBlock(
								currentCidString, 12,
								RESULT_MESSAGE[12], tci);
						requestHandler.setResponseStatus(false);
						continueOut = true;
						break;
					}

					// For operationlog: use the first groups hit count since that is the total hits
					if (progListener.getTotalHitCount() != 0 && primaryGroupRecordCount == 0)
					{
						// Example: if the first query reports 0 hits and the second 250, the count
						// becomes 250 and later queries do not change it.
						primaryGroupRecordCount = progListener.getTotalHitCount();
					}

					// Start looping through the results and setup our maps
					for (int c = 0; c < issr.length; c++)
					{
						// Results are merged by object and image ID, so one entry can hold results
						// from several standards.
						InsightSmartClientResults result = issr[c];
						trk = new ThumbnailResultKey(result.getObjectID(), result.getImageID());
						// A key is added only when its object and image pair is first seen, so
						// a pair returned by several standards is written once in the output loop.
						Map currentMatchingMap = (Map)standardResultsMap.get(trk);

						if (currentMatchingMap == null)
						{
							currentMatchingMap = new HashMap();
							standardResultsMap.put(trk,currentMatchingMap);
							thumbNailResultKeys.add(trk);
						}

						// Each standard name is queried once, so it adds at most one result per
						// object and image pair.
						currentMatchingMap.put(standardName,result);
					}
				}

				if (continueOut)
					continue;

				// ===============================================================
				// All XML output is done in this section below
				// ===============================================================
				requestHandler.setResponseStatus(true);

				// Errors while writing output are caught below and reported as status code 2 for
				// this collection instead of ending the whole request.
				try
				{
					// Save the primary group hitcount for operation log: USE only for when there is NO query string
					// just in case we match a saved query first time is NOT necessarilly total number of records
					// in the collection!!!
					if (requestHandler.criteriaList.size() == 0)
					{
						// The map is static and shared by all requests, so writes are synchronized
						// on it. The value is stored only when there are no criteria.
						synchronized (InsightRequestHandler.primaryGroupRecordCountMap)
						{
							InsightRequestHandler.primaryGroupRecordCountMap
									.put(currentCidString, new Integer(primaryGroupRecordCount));
						}
					}

					// Write view number and collection ID
					int firstRecordNumber = requestHandler.searchRequestAttributes.firstRecordIndex+1;
					// Counts distinct object and image pairs. Example: standard A returns pairs
					// (1,10) and (2,20), and B returns (1,10) and (3,30), giving 3.
					int numReturnedRecords = standardResultsMap.keySet().size();
					// A value of -1 is written as "unknown" in the element below.
					int thePrimaryCRC = requestHandler.getPrimaryGroupRecordCount(currentCidString, tci, sc);

					// Values must follow the order of ATTLIST_COLLECTION_RESULT_SET. The first
					// flag is true only on the first page. Example for the last flag: first index
					// 0 gives record number 1, and with 10 returned and 25 hits, 11 < 25 writes
					// "false".
					requestHandler.appendElement("collectionResultSet",
							ATTLIST_COLLECTION_RESULT_SET, new String[] {
			                currentCidString,
			                Integer.toString(numReturnedRecords),
			                Integer.toString(primaryGroupRecordCount),
			                Integer.toString(requestHandler.searchRequestAttributes.recordCount),
			                Integer.toString(firstRecordNumber),
							thePrimaryCRC == -1 ? "unknown" : Integer.toString(thePrimaryCRC),
			                firstRecordNumber>1 ? Boolean.FALSE.toString() : Boolean.TRUE.toString(),
			                (firstRecordNumber+numReturnedRecords)<primaryGroupRecordCount
			                		? Boolean.FALSE.toString() : Boolean.TRUE.toString()},
			                null, false);

					requestHandler.appendCollectionIDBlock(tci);

					// There is a remoted launch URL for the database
					if (preferred_selected && requestHandler.searchRequestAttributes.includeGWLaunchURL)
					{
						// Written only when the search standard is the preferred one and group
						// launch URLs were requested; one link is made per configured launch base
						// URL.
						String remoteLaunch = tci.getRemoteLaunchBaseUrl();
						if ( !(remoteLaunch == null || remoteLaunch.equals("")) )
						{
							InsightLaunchParams webInfo = new InsightLaunchParams();
							webInfo.setInitialGwActivity(3);
							if (gi != null)
								webInfo.setInitialGroup(gi.getGroupName());
							webInfo.setCollectionKey(tci);
							webInfo.setInitialActivity(0);
							webInfo.setUserServerAddress(requestHandler.userServerAddress);
							webInfo.setSearchCriteria(criterionValues);

							// Builds the launch URL with mode 2 from the group, collection, user
							// address and search criteria set above.
							String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfo, 2);
							requestHandler.appendAndCloseElement("remoteLaunch",
									ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, fullUrl);
						}

						// The second link uses the browser launch URL as its base instead of the
						// collection's remote launch base URL.
						remoteLaunch = tci.getBrowserRtlUrl();
						if ( !(remoteLaunch == null || remoteLaunch.equals("")) )
				        {
					        InsightLaunchParams webInfo = new InsightLaunchParams();
							webInfo.setInitialGwActivity(3);
							if (gi != null)
								webInfo.setInitialGroup(gi.getGroupName());
							webInfo.setCollectionKey(tci);
							webInfo.setInitialActivity(0);
							webInfo.setUserServerAddress(requestHandler.userServerAddress);
							webInfo.setRemoteLaunchBaseUrl(remoteLaunch);
							webInfo.setSearchCriteria(criterionValues);

							String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfo, 2);
							requestHandler.appendAndCloseElement("remoteLaunch",
									ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, fullUrl);
				        }
					}

					// Check once for a copyright link in the TCI for this collection
			        boolean hasCopyright = true;
			        // Read once per collection and repeated in every object element; an empty
			        // statement counts as absent.
			        String copyrightInfo = tci.getCopyrightStatement();

			        if ((copyrightInfo == null) || (copyrightInfo.equals("")))
			        {
			            hasCopyright = false;
						copyrightInfo = null;
			        }

					// Launch availability is worked out once per collection and reused for each
					// object below.
					boolean hasRemoteLaunch = true;
					boolean hasBrowserLaunch = true;
					InsightLaunchParams webInfo = null;
					InsightLaunchParams webInfoGroup = null;

					String remoteLaunch = tci.getRemoteLaunchBaseUrl();
					String remoteLaunchUrl = null;

					if ( (remoteLaunch == null || remoteLaunch.equals("")) )
					{
						hasRemoteLaunch = false;
					}
					else
					{
						remoteLaunchUrl = remoteLaunch;
					}

					String browserRTLlaunch = tci.getBrowserRtlUrl();
					String browserLaunchUrl = null;

					if ( (browserRTLlaunch == null || browserRTLlaunch.equals("")) )
					{
						hasBrowserLaunch = false;
					}
					else
					{
						browserLaunchUrl = browserRTLlaunch;
					}

					if (hasBrowserLaunch || hasRemoteLaunch)
					{
						if (requestHandler.searchRequestAttributes.includeIWLaunchURL)
						{
							// Built once per collection; for each object the loop below only
							// replaces the media list and the base URL before generating a link.
							webInfo = new InsightLaunchParams();
							webInfo.setInitialGwActivity(0);
							webInfo.setCollectionKey(tci);

							webInfo.setInitialActivity(1);
							webInfo.setUserServerAddress(requestHandler.userServerAddress);
						}

						if (requestHandler.searchRequestAttributes.includeGWLaunchURL)
						{
							webInfoGroup = new InsightLaunchParams();
							webInfoGroup.setInitialGwActivity(3);
							if (gi != null)
								webInfoGroup.setInitialGroup(gi.getGroupName());
							webInfoGroup.setCollectionKey(tci);
							webInfoGroup.setInitialActivity(0);
							webInfoGroup.setUserServerAddress(requestHandler.userServerAddress);
						}
					}

					// Walks the keys in the order each object and image pair was first seen.
					Iterator iter = thumbNailResultKeys.iterator();

			        String thumbnailURL, imageType;
			        Double widthTemp, heightTemp;
					InsightSmartClientResults thumbnail;
					Long objectID;
					String theImageId;
					// The ticket is fetched lazily, at most once per collection, and then reused
					// for thumbnail and image URLs.
					String mediaTicket = null;
					boolean securedCollection = tci.getMediaSecurityEnabled();
					boolean gotMediaTicket = false;
					List imagesToLaunch = null;

					// Setup the iterator to start walking over the map
			        while (iter.hasNext())
			        {
						trk = (ThumbnailResultKey)iter.next();
						objectID = trk.getObjectID();

						// Holds one result per standard name for this pair; any of them gives the
						// shared thumbnail URL, image ID and media data.
						Map currentMap = (Map)standardResultsMap.get(trk);

						// Doesn't matter which one, just want the first one from here.
						thumbnail = (InsightSmartClientResults)currentMap.get(currentMap.keySet().iterator().next());

						// Get the thumbnail value and make it a blank string if it
						// doesn't have one.  Let's write the value in the right format
						// now for the media type
			            thumbnailURL = thumbnail.getThumbnailUrl();

						// A null URL becomes empty, so the equals checks below work and an empty
						// attribute is written.
						if (thumbnailURL == null)
						{
							thumbnailURL = "";
						}

						// If the collection contains SG media and we have a valid media url
						if (!thumbnailURL.equals("") && securedCollection)
						{
							// The flag is set even when ticket creation fails, so a failed request
							// is not retried for each object.
							if (!gotMediaTicket)
							{
								// Getting media ticket only once per collection, not mapping, not object, not group
								InsightRequestHandler.debugOut("Requesting media ticket.");
								mediaTicket = sc.getMediaTicket(tci);
								gotMediaTicket = true;
								if (InsightUtilities.isEmpty(mediaTicket))
								{
									InsightRequestHandler.debugOut("could't create ticket.", 1);
								}
							}

							// In a secured collection, a missing ticket blanks the URL rather than
							// writing it without one.
							if (InsightUtilities.isEmpty(mediaTicket))
							{
								thumbnailURL = "";
							}
							else // got a valid media ticket
							{
								try
								{
									// A URL that cannot be parsed is also blanked after a level 1
									// debug message.
									thumbnailURL = MediaSecurityUtilities.appendTicketToUrl(
													new URL(thumbnailURL), mediaTicket).toString();
								}
								catch (MalformedURLException e)
								{
									InsightRequestHandler.debugOut("malformed URL exception", 1);
									thumbnailURL = "";
								}
							}
						}

						theImageId = Long.toString(thumbnail.getImageID());

						// Opens the object element, which stays open until closeElements near the
						// end of this loop.
						requestHandler.appendElement(
								"object", ATTLIST_OBJECT,
								new String[] { currentCidString,
											   objectID.toString(),
											   theImageId,
											   requestHandler.getObjectTypeString(thumbnail) },
											   null, false);

						requestHandler.appendCollectionIDBlock(tci);

						if (hasCopyright)
						{
							requestHandler.appendAndCloseElement("collectionCopyrightStatement",
														 null, null, copyrightInfo);
						}

						if (requestHandler.searchRequestAttributes.includeIWLaunchURL
								|| requestHandler.searchRequestAttributes.includeGWLaunchURL)
						{
							// Each launch link targets just this one result.
							imagesToLaunch = new Vector(0);
							imagesToLaunch.add(thumbnail);

                            if (hasRemoteLaunch)
				            {
								if (requestHandler.searchRequestAttributes.includeIWLaunchURL)
								{
									webInfo.setMediaToLaunch(imagesToLaunch);
									webInfo.setRemoteLaunchBaseUrl(remoteLaunchUrl);
									String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfo, 2);
									requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "insight"}, fullUrl);
								}
								if (requestHandler.searchRequestAttributes.includeGWLaunchURL)
								{
									webInfoGroup.setMediaToLaunch(imagesToLaunch);
									webInfoGroup.setRemoteLaunchBaseUrl(remoteLaunchUrl);
									String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfoGroup, 2);
									requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "insight"}, fullUrl);
								}
				            }
							if (hasBrowserLaunch)
				            {
								if (requestHandler.searchRequestAttributes.includeIWLaunchURL)
								{
									webInfo.setMediaToLaunch(imagesToLaunch);
									webInfo.setRemoteLaunchBaseUrl(browserLaunchUrl);
									String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfo, 2);
									requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"imageWorkspace", "browserinsight"}, fullUrl);
								}

								if (requestHandler.searchRequestAttributes.includeGWLaunchURL)
								{
									webInfoGroup.setMediaToLaunch(imagesToLaunch);
									webInfoGroup.setRemoteLaunchBaseUrl(browserLaunchUrl);
									String fullUrl = InsightLaunchParams.generateLaunchUrl(webInfoGroup, 2);
									requestHandler.appendAndCloseElement("remoteLaunch", ATTLIST_REMOTE_LAUNCH, new String[] {"groupWorkspace", "browserinsight"}, fullUrl);
								}
				            }
						}

						// Get all of the standards in the map and iterate
						Iterator standardsKeys = currentMap.keySet().iterator();
						String standardKeysName;

						while (standardsKeys.hasNext())
						{
							standardKeysName = (String)standardsKeys.next();
							// Field mappings and the result's fieldData share indexes, so label n
							// shows fieldData[n-1] under mapping n-1's display name.
							FieldMapping[] mappings = (FieldMapping[])standardsMappings.get(standardKeysName);
							InsightSmartClientResults standardResult = (InsightSmartClientResults)currentMap.get(standardKeysName);
							FieldStandard standard = (FieldStandard)standardThumbnailMapping.get(standardKeysName);

							// Write out thumbnails, labels and metatadata elements
							requestHandler.appendElement("thumbnail", ATTLIST_THUMBNAIL,
									new String[] { thumbnailURL,
											       requestHandler.getStandardTypeString(standard.getType()),
									               standard.getStandardName() }, null, false);

							for (int fIndex = 0; fIndex < mappings.length; fIndex++)
							{
								// Null field values are written as empty labels.
								String currentValue = standardResult.fieldData[fIndex];
								if (currentValue == null)
									currentValue = "";

								requestHandler.appendAndCloseElement(
										"label", ATTLIST_LABEL, new String[]
         		                       			 { mappings[fIndex].getDisplayName(),
                                					 Integer.toString(fIndex+1) },
                                					 currentValue);
							}

							// Closes the thumbnail element opened for this standard and flushes it
							// before the next one.
							requestHandler.closeElements(1);
							requestHandler.flush();
						}

						// Write out image data
						if (requestHandler.searchRequestAttributes.maxImageSize > -1)
						{
							// Write out first image tag
							imageType = requestHandler.getMediaTypeString(thumbnail.getMediaType());
							// Width and height are cut to int by intValue, for example 99.7
							// becomes 99, and the thumbnail's resolution is written as "0".
							widthTemp = new Double (thumbnail.thumbDimension.getWidth());

							heightTemp = new Double (thumbnail.thumbDimension.getHeight());

							requestHandler.appendElement("image", ATTLIST_IMAGE, new String[] {
									thumbnailURL,
									imageType,
									Integer.toString(heightTemp.intValue()),
									Integer.toString(widthTemp.intValue()), "0" }, null, false);

						    // Include the DF_ElementList with each image
							if (requestHandler.searchRequestAttributes.includeFullDataRecord)
							{
								requestHandler.includeMediaData(
										thumbnail.getImageID(),
										0, tci, sc);
							}

							// Closes the thumbnail image element. Sizes 1 up to the smaller of
							// maxImageSize and 2 follow: maxImageSize 0 writes none, 5 writes
							// sizes 1 and 2.
							requestHandler.closeElements(1);

							// Write out img data to XML (max size is 2)
							for (int imgs = 1;
									(imgs <= requestHandler.searchRequestAttributes.maxImageSize)
									&& (imgs <= 2);
									imgs++)
							{
								// Get the iamges from the SmartClient connection
								ImageFile theImage = sc.getImageFile(thumbnail.getImageID(), tci, imgs);

								// Sizes the client does not return are skipped without output.
								if (theImage == null)
									continue;

								String theURL = theImage.getUrl();

								if (theURL == null)
								{
									theURL = "";
								}

								// Secured collection output:
								if ((!theURL.equals("")) && securedCollection)
								{
									// Reuses the ticket requested during thumbnail handling; no
									// new ticket is fetched here.
									if (!InsightUtilities.isEmpty(mediaTicket))
									{
										try
										{
											theURL = MediaSecurityUtilities.appendTicketToUrl(
															new URL(theURL), mediaTicket).toString();
										}
										catch (MalformedURLException e)
										{
											theURL = "";
										}
									}
									else
									{
										theURL = "";
									}
								}

								requestHandler.appendElement("image", ATTLIST_IMAGE, new String[] {
							            theURL,
							            requestHandler.getMediaTypeString(theImage.getMediaType()),
							            Integer.toString(new Double (theImage.getImageSize().getHeight()).intValue()),
							            Integer.toString(new Double (theImage.getImageSize().getWidth()).intValue()),
							            Integer.toString(theImage.getResolution()) }, null, false);

                                // Include the DF_ElementList with each image
					            if (requestHandler.searchRequestAttributes.includeFullDataRecord)
					            {
                                    requestHandler.includeMediaData(
                                    				thumbnail.getImageID(),
                                    				imgs, tci, sc);
					            }

								requestHandler.closeElements(1);
							}
						}

						if (requestHandler.searchRequestAttributes.includeFullDataRecord)
						{
							// The full record is gathered across every resolved return standard,
							// duplicates included.
							requestHandler.includeFullData(objectID, standardsList, tci, sc);
						}

						// Closes the object element opened at the start of this pass.
						requestHandler.closeElements(1);
						requestHandler.flush();
					} // end while (iter.hasNext())

					// Let the user know everything is cool
					requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
														 new String[] { Integer.toString(0) },
														 RESULT_MESSAGE[0]);
				}
				catch (Exception e)
				{
					// Closes one open element and then writes status code 2 with the exception
					// text; the response is marked as failed.
					requestHandler.closeElements(1);
					requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
														 new String[] { Integer.toString(2) },
														 RESULT_MESSAGE[2] + e.toString());
					requestHandler.setResponseStatus(false);
				}
				catch (Error e)
				{
					// Errors are reported like exceptions, with the stack trace added to the
					// status message.
					requestHandler.closeElements(1);
					requestHandler.appendAndCloseElement("status", ATTLIST_STATUS,
														 new String[] { Integer.toString(2) },
														 RESULT_MESSAGE[2] + e.toString() + "\n" +
														 InsightUtilities.getStackTrace(e));
					requestHandler.setResponseStatus(false);
				}

				// Closes the collectionResultSet element on both the success and error paths.
				requestHandler.closeElements(1);
				requestHandler.flush();

				// Nulled so the next iteration and the finally block do not close it again.
				sc.closeConnections();
				sc = null;
			}

			// Let this entire section wrapped up and return it's status
			InsightRequestHandler.debugOut("Time in searchRequest: "
					 + ((System.currentTimeMillis() - startTime)/1000.0) + "seconds.");
        }
        finally
        {
			// Reached only when an exception left a client open; the normal path has already set
			// sc to null.
			if (sc != null)
			{
				sc.closeConnections();
			}

			// Flushes any output still buffered, whether or not the loop finished.
			requestHandler.flush();
        }
    }
}
