package com.talrabex.insight.server;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *	Client-side requests to the collection servers for field standards, field lists,
 *	unique values, artist stories, and presentation and image series data.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/** How long to wait for input before returning */
	protected static long WAIT_LIMIT = 30000;

	/** Stores a connection for each collection who is sharing data */
	protected Vector collectionConnections = new Vector<>(1);

	/** This flag lets the unique list retrieval continue
	*   waiting for more unique lists;
	*   defaults to true
	*/

	public boolean continueUniqueListRetrieval = true;

	/** Assume that all servers associated to this client have the same field standards? */
	public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;

	//-----------------------------------------------------------------------
	//	Field Standard and Metadata
	//-----------------------------------------------------------------------

	/**
	 *	Returns a FieldStandard with the contents of the given standard.
	 */
	public FieldStandard getFieldStandard(String standardName) {
		debugOut("in getFieldStandard(" + standardName + ").");
		CollectionConnection cc = null;
		FieldStandard fs = null;
		try {
		//uses the first CollectionConnection
			cc = (CollectionConnection)collectionConnections.get(0);
			
			InsightRequest r = InsightRequest.newRequest(
				135, cc.tci, getLocalAddress());
			
			r.addStringParam("STANDARD_NAME", standardName);
			cc.oos.writeObject(r);
			cc.oos.flush();
			// WAIT_LIMIT*5 is 150000 with the default of 30000.
			if(waitForInput(1, WAIT_LIMIT*5, cc)>0) {
				fs = (FieldStandard) (cc.ois.readObject());
				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e) {
			debugOut("Exception in getFieldStandard():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		return fs;
	}
	

	/**
	 *	Returns a FieldStandard template for the given standard,
	 *	as sent by the server.
	 */
	public FieldStandard getFieldStandardTemplate(String standardName) {
		// Same request flow as getFieldStandard with request code 155; null on no reply or
		// failure.
		debugOut("in getFieldStandardTemplate(" + standardName + ").");
		CollectionConnection cc = null;
		FieldStandard fs = null;
		try {
		//uses the first CollectionConnection
			cc = (CollectionConnection)collectionConnections.get(0);
			
			InsightRequest r = InsightRequest.newRequest(
				155, cc.tci, getLocalAddress());
			
			r.addStringParam("STANDARD_NAME", standardName);
			cc.oos.writeObject(r);
			cc.oos.flush();
			if(waitForInput(1, WAIT_LIMIT*5, cc)>0) {
				fs = (FieldStandard) (cc.ois.readObject());
				debugOut("Received standard: " + fs);
			}
		}
		catch(Exception e) {
			debugOut("Exception in getFieldStandardTemplate():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		return fs;
	}	

	/**
	 *	Retrieves the standard's description
	 */
	public String getStandardDescription(String standardName) {
		// On timeout or failure the empty string is returned.
		String description = new String(); //not null
		try {
		//uses the first CollectionConnection
			CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
			
			InsightRequest r = InsightRequest.newRequest(82, cc.tci, getLocalAddress());
			r.addStringParam("STANDARD_NAME", standardName);
			cc.oos.writeObject(r);
			cc.oos.flush();
			if(waitForInput(1,WAIT_LIMIT*5, cc)>0) {
				description = (String) (cc.ois.readObject());
			}
		}
		catch(Exception exc) {
			debugOut("Exception in getStandardDescription(), exc: " + exc, 2);
		}
		debugOut("getStandardDescription url: " + description, 2);
		return description;
	}
	
	/**
	 *	Driver for retrieving standard preferences.
	 *	@return the most preferred standard that is compatible with every collection.
	 */
	public String getCommonStandard() {
		debugOut("in getCommonStandard().");
		int weight = 100; 
		String name = "";
		String bestStandard=""; 
		Hashtable standards = new Hashtable();
		Vector prefs;
		int i;
		CollectionConnection cc;
		try {
			boolean first=true;
			Integer u,w;
			u = new Integer(0); w=new Integer(0);
			Enumeration e = collectionConnections.elements();
			while(e.hasMoreElements()) {
				cc = (CollectionConnection)e.nextElement();
				prefs = getStandardPreferences(cc.tci);
				boolean isListEmpty = true;
				Hashtable oldstandards = standards;
				standards = new Hashtable();
				for(i=0; i<prefs.size(); i++) {
					name = (String)prefs.get(i);
					// Only names present in the previous round are copied into the new table, so
					// after each connection it holds the intersection of all lists so far. On the
					// first round every name is taken.
					if(oldstandards.containsKey(name) || first) {
						isListEmpty = false;
						if(first) {
							// Weight falls with list position: the first name scores 100, the
							// second 99, and so on.
							w = new Integer(weight-i);
							standards.put(name,w);
							if(w.intValue() > u.intValue())
							{ 
								u=w;
								bestStandard = name;
							}
						}
						else {
							//intersection and rating of old and new standards
							w = (Integer)oldstandards.get(name);
							// Scores add across connections. For lists [X, Y] then [Y, X], the
							// first round gives X 100 and Y 99, and the second gives Y 199 and X
							// 199. Y wins because the tie for X does not beat u.
							w = new Integer(w.intValue()+
								(weight-i));
							standards.put(name,w);
							// The best standard is also replaced whenever the current best is
							// missing from this connection's list, so it is taken again from names
							// this connection shares.
							if(w.intValue() > u.intValue() || !prefs.contains(bestStandard))
							{
                                u=w;
                                bestStandard = name;
                            }
						}
					}
				}
				first=false;
				// A connection that sends an empty list or shares no name with the running
				// intersection ends the search with null. With no connections the result stays the
				// empty string.
				if(isListEmpty) {
					debugOut("Can not reach a standard preferences agreement for server " +
					cc.tci.getCollectionName() + " " + cc.tci.toKeyString() + "." + " Returning common standard null.");	
					bestStandard = null;
					break;
				}
			}
		}
		catch(Exception e) {
			// On an exception the best standard found up to that point is returned, not null.
			debugOut("Exception in getCommonStandard():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		return bestStandard;
	}

	/**
	 *	Gets a list of all filterable fields of all active collections.
	 *	@param selectedStandard is the global standard name
	 *  This method also handles global filters as well
	 */
	public Vector getFieldList(String selectedStandard) {
		debugOut("Getting field list.");
		debugOut("Standard selected for cross-collection use: " + selectedStandard, 2);
		InsightVersion beta1 = new InsightVersion(3,50,0);
		Vector fieldListResults = new Vector();
		boolean firstPass = true;
		try {
			Enumeration e = collectionConnections.elements();
			CollectionConnection cc;
			while(e.hasMoreElements()) {
				cc = (CollectionConnection)e.nextElement();
				InsightRequest r = InsightRequest.newRequest(15, cc.tci, getLocalAddress());
				r.addStringParam("STANDARD_NAME", selectedStandard);
				// The server uses this flag to decide which lists it sends. The reads below must
				// follow the same order, or the stream falls out of step.
				r.addBooleanParam("INCLUDE_STANDARD_LIST", firstPass);
				cc.oos.writeObject(r);
				cc.oos.flush();
				debugOut("Waiting for data.");
				int i = waitForInput(1,WAIT_LIMIT*5,cc);
				if(i>0) {
					FieldListResult flr = null;
					FieldListResult calculatedStandardFlr = null;
					FieldListResult standardFlr = null;
					
					if (firstPass) {
						//get both the standard list and the calculated standard list;
						//older servers send no calculated standard list
						flr = (FieldListResult) cc.ois.readObject();
						// The calculated standard list is read only from servers that pass this
						// version check against 3.50.0. For other servers an empty list under the
						// same standard name is used, so the merge below still runs.
						if (InsightVersion.compareVersions(cc.tci.getServerVersion(), beta1, 7)) {
							calculatedStandardFlr = (FieldListResult) cc.ois.readObject();
						}
						else {
							calculatedStandardFlr = new FieldListResult(flr.getStandardName(), new Vector());
						}
					}
					else {
						//otherwise get only the standard list
						standardFlr = (FieldListResult) cc.ois.readObject();
					}
					//get the global filter for additional filtering
					FieldListResult globalFilterFieldListResult = (FieldListResult) cc.ois.readObject();					
					
					if (firstPass) {
						FieldListResult fieldMappingResult = null;
						
						//look for an existing field list result with the same standard
						for (int m = 0; m < fieldListResults.size(); m++) {
							FieldListResult fieldListResultsItem = (FieldListResult)fieldListResults.get(m);
							if ((fieldListResultsItem.standardName != null) &&
								(flr.standardName != null) && fieldListResultsItem.standardName.equals(flr.standardName)) {
								//the field list already contains an field list result
								//for the returned FLR
								fieldMappingResult = fieldListResultsItem;
								break;
							}
						}
						
						if (fieldMappingResult != null) {
							//there is already an field list result for this standard
							//we are merging the result with the FLR we just got:
							//a hierarchy mode is kept only if the new mapping also has one
							//with the same hierarchy name, otherwise it is reset to HIERARCHY_MODE_NONE
							for (int m = 0; m < flr.fieldMappings.size(); m++) {
								FieldMapping existingFieldMapping = (FieldMapping)flr.fieldMappings.get(m);
								
								// indexOf matches by FieldMapping equality, not identity. The
								// matched entry, which came from an earlier collection, is changed
								// in place.
								int reusableFieldMappingIndex = 
								fieldMappingResult.fieldMappings.indexOf(existingFieldMapping);
								
								if (reusableFieldMappingIndex > -1) {
									FieldMapping reusableFieldMapping =
										(FieldMapping)fieldMappingResult.fieldMappings.get(reusableFieldMappingIndex);
										
									// referenceCount counts only collections whose mapping has a
									// final field count above zero.
									if (existingFieldMapping.finalFieldCount > 0) {
										reusableFieldMapping.referenceCount++;
									}
									
									if (reusableFieldMapping.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
										if (existingFieldMapping.hierarchyMode >= Field.HIERARCHY_MODE_CURRENT_ONLY) {
											if (!existingFieldMapping.hierarchyName.equals(
												reusableFieldMapping.hierarchyName)) {
												reusableFieldMapping.hierarchyMode = Field.HIERARCHY_MODE_NONE;
												reusableFieldMapping.hierarchyName = "";
											}
										}
										else {
											reusableFieldMapping.hierarchyMode = Field.HIERARCHY_MODE_NONE;
											reusableFieldMapping.hierarchyName = "";
										}
									}
								}
								else {
									debugOut("WARNING: The existing FLR " + fieldMappingResult.standardName +
										" does not contain field mapping: " + existingFieldMapping.display() +
										". This means that the list of standard fields returned by the first " +
										"collection did not include this field mapping.", 3);
								}
							}
						}
						else {
							//if this the first returned field list result
							//just use it
							for (int m = 0; m < flr.fieldMappings.size(); m++) {
								FieldMapping existingFieldMapping = (FieldMapping)flr.fieldMappings.get(m);
								if (existingFieldMapping.finalFieldCount > 0) {
									existingFieldMapping.referenceCount++;
								}
							}
							
							// The server's own result object becomes the shared entry that later
							// collections merge into.
							fieldListResults.add(flr);
						}
						
						//now we do the same thing for the calculated standard list
						fieldMappingResult = null;
						//see if there is already an field list result that matches the one we
						//just got back from the server
						for (int m = 0; m < fieldListResults.size(); m++) {
							FieldListResult fieldListResultsItem = (FieldListResult)fieldListResults.get(m);
							if ((fieldListResultsItem.standardName != null) &&
								(calculatedStandardFlr.standardName != null) &&
								fieldListResultsItem.standardName.equals(calculatedStandardFlr.standardName)) {
								//the field list already contains an field list result
								//for the returned FLR
								fieldMappingResult = fieldListResultsItem;
								break;
							}
						}
						
						if (fieldMappingResult != null) {
							//there is already an field list result for this standard
							//we are merging the reference counts with the FLR we just got
							for (int m = 0; m < calculatedStandardFlr.fieldMappings.size(); m++) {
								FieldMapping existingFieldMapping = (FieldMapping)
									calculatedStandardFlr.fieldMappings.get(m);
								
								int reusableFieldMappingIndex = 
									fieldMappingResult.getFieldMappings().indexOf(existingFieldMapping);
								
								if (reusableFieldMappingIndex > -1) {
									FieldMapping reusableFieldMapping =
										(FieldMapping)fieldMappingResult.fieldMappings.get(reusableFieldMappingIndex);
									
									// Link mappings are counted even without a final field.
									if (existingFieldMapping instanceof LinkFieldMapping) {
										reusableFieldMapping.referenceCount++;
									}
									else if (existingFieldMapping.finalFieldCount > 0) {
										reusableFieldMapping.referenceCount++;
									}
								}
								else {
									debugOut("WARNING: The existing FLR " + fieldMappingResult.standardName +
										" does not contain field mapping: " + existingFieldMapping.display() +
										". This means that the list of standard fields returned by the first " +
										"collection did not include this field mapping.", 3);
								}
							}
						}
						else {
							//if this the first returned field list result
							//just use it
							for (int m = 0; m < calculatedStandardFlr.fieldMappings.size(); m++) {
								FieldMapping existingFieldMapping = (FieldMapping)calculatedStandardFlr.fieldMappings.get(m);
								
								if (existingFieldMapping instanceof LinkFieldMapping) {
									existingFieldMapping.referenceCount++;
								}
								else if (existingFieldMapping.finalFieldCount > 0) {
									existingFieldMapping.referenceCount++;
								}
							}
							
							fieldListResults.add(calculatedStandardFlr);
						}
					}
					else {
						//for the following collections only the hierarchy mode
						//of the first field list result is enforced
						
						if ((standardFlr != null) && (standardFlr.fieldMappings != null) && 
							(standardFlr.fieldMappings.size() > 0) && (standardFlr.standardName != null)) {
							// Entry 0 is the first standard list added on the first pass.
							Vector existingFieldMappings = ((FieldListResult)fieldListResults.get(0)).fieldMappings;
							Vector calculatedStandardFieldMappings = standardFlr.fieldMappings;
							
							// Later collections add no reference counts. They can only clear the
							// hierarchy of mappings they do not also contain, and only when the
							// standard names match.
							if (standardFlr.standardName.equals(((FieldListResult)fieldListResults.get(0)).standardName)) {
								for (int m = 0; m < existingFieldMappings.size(); m++) {
									FieldMapping existingFieldMapping = (FieldMapping)existingFieldMappings.get(m);
									if (existingFieldMapping.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
										if (!calculatedStandardFieldMappings.contains(existingFieldMapping)) {
											existingFieldMapping.hierarchyMode = Field.HIERARCHY_MODE_NONE;
											existingFieldMapping.hierarchyName = "";
										}
									}
								}
							}
						}
					}
															
					if ((globalFilterFieldListResult != null) && 
						(globalFilterFieldListResult.fieldMappings != null) && 
						!globalFilterFieldListResult.fieldMappings.isEmpty()) {
						
						for (int m = 0; m < globalFilterFieldListResult.fieldMappings.size(); m++) {
							FieldMapping fieldMapping =
								(FieldMapping)globalFilterFieldListResult.fieldMappings.get(m);
							if (fieldMapping.finalFieldCount > 0) {
								fieldMapping.referenceCount++;
							}
						}
						
						// A nonempty global filter list is appended for every collection that
						// sends one, with no merging by name.
						fieldListResults.add(globalFilterFieldListResult);
					}
					
				}
				else {
					debugOut("Did not receive field list from server.", 2);
				}
				
				// Unless standards are assumed synchronized, every collection is handled as a
				// first pass and its full lists are merged.
				if (InsightSmartClient.ASSUME_SYNCHRONIZED_FIELD_STANDARDS) {
					firstPass = false;
				}
			}
		}
		catch(Exception e) {
			debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		// On a first pass the order is standard list, calculated list, then global filter, each
		// appended only when it was not merged into an earlier entry.
		return fieldListResults;
	}

	//-----------------------------------------------------------------------
	//	Artist and Record Story-Related Methods
	//-----------------------------------------------------------------------

	public String getArtistStory(String artistName) {
		debugOut("In getArtistStory.");
		// Returned unchanged when no connection replies.
		String ret = "Error retreiving artist information.";
		try {
			Enumeration e;
			CollectionConnection cc;
			e = collectionConnections.elements();
			while(e.hasMoreElements()) {
				cc = (CollectionConnection)e.nextElement();
				InsightRequest r = InsightRequest.newRequest(16, cc.tci, getLocalAddress());
				r.addStringParam("ARTIST_NAME", artistName);
				cc.oos.writeObject(r);
				cc.oos.flush();
				debugOut("Waiting for data.");
				int i = waitForInput(cc);
				if (i > 0) {
					// Every connection is asked, and a later reply overwrites an earlier one, so
					// the last connection that replies wins.
					ret = (String)(cc.ois.readObject());
					debugOut("Done receiving data.");
				}
			}
		}
		catch (Exception e) {
			// An exception stops the loop. The story read so far, or the default message, is
			// returned.
			debugOut("Exception in getArtistStory().", 2);
		}
		return ret;
	}

	//-------------------------------------------------------------------------
	//	Unique List
	//-------------------------------------------------------------------------

	/**
	 *	Returns a list of unique values for the unique prompt.
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, ResultsControllerInterface requestsController) {
		// Passes maxValueCount -1, search type 0 and no search string.
		return getUniqueList(fieldName, criteria, 0, null,  -1, requestsController);
	}

	/**
	 *	Returns a list of unique values for the unique prompt.
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int maxRecords, ResultsControllerInterface requestsController) {
		// maxRecords is passed on as maxValueCount, with search type 0 and no search string.
		return getUniqueList(fieldName, criteria, 0, null, maxRecords, requestsController, null);
	}



	/**
	 *	Returns a list of unique values for the unique prompt.
	 *   @param maxRecords the maximum number of records to search for the unique list
	 *   @param  criteria the Vector of ResultsProgressListener that define the criteria 
	 *   for which values are to be shown.
	 *   @param fieldName the field name to retrieve the unique list for
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int maxRecords, ResultsControllerInterface requestsController, Vector standards)
	{
		return getUniqueList(fieldName, criteria, maxRecords, requestsController, standards, false);
	}


	/**
	 *	Returns a list of unique values for the unique prompt.
	 *   @param maxRecords the maximum number of records to search for the unique list
	 *   @param  criteria the Vector of ResultsProgressListener that define the criteria 
	 *   for which values are to be shown.
	 *   @param fieldName the field name to retrieve the unique list for
	 *   @param flagIsCalculatedStandard passed on to the UniqueListGetter
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int maxRecords, ResultsControllerInterface requestsController, Vector standards, boolean flagIsCalculatedStandard) {
		return getUniqueList(fieldName, criteria, 0, null, maxRecords, requestsController, standards, flagIsCalculatedStandard);
	}

	/**
	 *	Returns a list of unique values for the unique prompt.
	 *   @param criteria the Vector of ResultsProgressListener that define the criteria 
	 *   for which values are to be shown.
	 *   @param fieldName the field name to retrieve the unique list for
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int nSearchType, String szSearchString, int maxValueCount, ResultsControllerInterface requestsController) {
		return getUniqueList(fieldName, criteria, nSearchType, szSearchString, maxValueCount, requestsController, null);
	}

	/**
	 *	Returns a list of unique values for the unique prompt.
	 *   @param  criteria the Vector of ResultsProgressListener that define the criteria 
	 *   for which values are to be shown.
	 *   @param fieldName the field name to retrieve the unique list for
	 *   @param nSearchType the searchType integer used by the search engine for substring search types
	 *   @param szSearchString the string to apply as a search against the list of value items
	 *       any items in the list must contain this szSearchString
	 *  @param requestsController is notified when all results are gathered
	 */
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int nSearchType, String szSearchString, int maxValueCount, ResultsControllerInterface requestsController, Vector theStandards) {

		return getUniqueList(fieldName, criteria, nSearchType, szSearchString, maxValueCount, requestsController, theStandards, false);
		
	}

	/**
	 *	Returns a list of unique values for the unique prompt.
	 *   @param  criteria the Vector of ResultsProgressListener that define the criteria 
	 *   for which values are to be shown.
	 *   @param fieldName the field name to retrieve the unique list for
	 *   @param nSearchType the searchType integer used by the search engine for substring search types
	 *   @param szSearchString the string to apply as a search against the list of value items
	 *       any items in the list must contain this szSearchString
	 *  @param requestsController is notified when all results are gathered
	 */ 
	
	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector criteria, int nSearchType, String szSearchString, int maxValueCount, ResultsControllerInterface requestsController, Vector theStandards, boolean flagIsCalculatedStandard) {

		debugOut("Get unique list: " + fieldName);
		debugOut("relationship  is "+nSearchType);
		debugOut("comparator is "+szSearchString);
		debugOut("threshold is "+maxValueCount);
		debugOut("fieldName.fieldType is " + fieldName.fieldType);

		debugOut("About to to to UniqueListResultCollector");
		
 		UniqueListResultCollector ulrc = new UniqueListResultCollector(
 				nSearchType, szSearchString, maxValueCount, fieldName.fieldType);
		
		try {

			// With no criteria only the first connection is queried, and its getter gets no
			// listener.
			if (InsightUtilities.isEmpty(criteria)) {
				// An empty connection list makes get(0) throw. The catch then returns whatever the
				// collector holds, without waiting.
				CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);
				if (cc != null)
				{
					new UniqueListGetter(fieldName, null, nSearchType, szSearchString, maxValueCount,ulrc, cc, this, theStandards, flagIsCalculatedStandard).start();
				}
				else
				{
					debugOut("Could not find correct CollectionConnection.");
				}
			}
			else {
				CollectionConnection cc = null;
				Enumeration e;
				ResultsProgressListener rpl;
				Enumeration e2;
				e = criteria.elements();
				while(e.hasMoreElements()){
					rpl = (ResultsProgressListener)e.nextElement();
					cc = null;
					debugOut("Did it get past the ResultsProgressListener?");
					e2 = collectionConnections.elements();
					// A criterion goes to the first connection whose key agrees with the key of
					// its group. A criterion with no match starts no getter.
					while(e2.hasMoreElements()){
						debugOut("Is it enumrating the collectionConnections?");
						CollectionConnection ccTemp = (CollectionConnection)e2.nextElement();
						if(CollectionKeyDistributor.keysAgree(ccTemp.tci, rpl.getGroupInfo().getTci())){
							debugOut("The keys agreed?");
							cc = ccTemp;
							break;
						}
						else{
							debugOut("The keys did not agree");
						}

					}
					debugOut("Is cc null? "+cc);
					if(cc!=null) {
						// Getters run on their own threads and feed the shared collector.
						new UniqueListGetter(fieldName, rpl, nSearchType, szSearchString, maxValueCount, ulrc, cc, this, theStandards, flagIsCalculatedStandard).start();
					}
					else
					{
						debugOut("Could not find correct CollectionConnection.");
					}
				}
			}

			// wait until the getters are done or the retrieval is stopped
	        while(!ulrc.doneCollecting() && this.continueUniqueListRetrieval) {
	        	Thread.sleep(200);
	        }
	
	        if (requestsController != null)
	        {
		        // Called even when the wait was cut short.
		        requestsController.allResultsGathered();
	        }

		}
		catch (Exception e) {
			debugOut("Exception in getUniqueList().", 2);
		}
		
		debugOut("Returning from getUniqueList() [Time: " + System.currentTimeMillis() + "]");
		return ulrc.getResults();
	}

	public List getPresentationNames(String groupName, CollectionKey key) {
		// A groupId of -1 marks a lookup by name; the id-based overload passes a null name.
		return getPresentationNames(groupName, -1, key);
	}

	public List getPresentationNames(int groupId, CollectionKey key) {
		return getPresentationNames(null, groupId, key);
	}

	protected List getPresentationNames(
		String groupName,
		int groupId, CollectionKey key)
	{
		debugOut("in getPresentationNames().");
		List list = null;
		try {
			CollectionConnection cc = getCollectionConnection(key);
			if(cc != null) {
				InsightVersion version4 = new InsightVersion(4,0,1);				
				// Servers that fail the version check against 4.0.1 get no request, and the caller
				// receives an empty list.
				if(InsightVersion.compareVersions(cc.tci.getServerVersion(), version4, 7)) {
					InsightRequest r = InsightRequest.newRequest(149,
						cc.tci, getLocalAddress());

					r.addIntegerParam("GROUP_ID", groupId);
					r.addStringParam("GROUP_NAME", groupName);
					r.addStringParam("VCID", cc.tci.getVCID());
					cc.oos.writeObject(r);
					cc.oos.flush();
					if(waitForInput(cc)>0) {
						list = (List) cc.ois.readObject();
					}
				}
			}
		}
		catch(Exception e) {
			debugOut("Exception in getPresentationNames():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		// Never returns null: no connection, an older server, no reply or an exception all give an
		// empty Vector.
		if(list==null)
			list = new Vector(0);
		return list;
	}

	public ImageSeries getImageSeries(int groupId, String seriesName, CollectionKey key) {
		// groupName is null for a lookup by id, and groupId is -1 for a lookup by name.
		return getImageSeries(null, groupId, seriesName, key);
	}

	public ImageSeries getImageSeries(String groupName, String seriesName, CollectionKey key) {
		return getImageSeries(groupName, -1, seriesName, key);
	}

	protected ImageSeries getImageSeries(
		String groupName,
		int groupId,
		String seriesName, CollectionKey key) {
		debugOut("Get image series: " + seriesName);
		ImageSeries ret = null;
		try {
			// With no connection for the key, cc.tci throws and the method returns null.
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest r = InsightRequest.newRequest(30,
				cc.tci, getLocalAddress());

			r.addIntegerParam("GROUP_ID", groupId);
			r.addStringParam("GROUP_NAME", groupName);
			r.addStringParam("VCID", cc.tci.getVCID());
			r.addStringParam("SERIES_NAME", seriesName);
			cc.oos.writeObject(r);
			cc.oos.flush();
			cc.oos.flush();
			int i = waitForInput(cc);
			if(i > 0) {
				ret = (ImageSeries) (cc.ois.readObject());
			}
			if(ret!=null && ret.getSlideVector()!=null) {
				Vector slideVec = ret.getSlideVector();
				for(int s=0;s<slideVec.size();s++) {
					ImageSeriesSlide iss = (ImageSeriesSlide)slideVec.get(s);
					// Slides take their ids from the caller's key, overwriting any ids sent by the
					// server.
					iss.setInstitutionID(key.getInstitutionID());
					iss.setCollectionID(key.getCollectionID());
					iss.setVCID(key.getVCID());
				}
			}
		}
		catch (Exception e) {
			debugOut("Exception in getImageSeries():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}
		return ret;
	}

	public ImageSeries[] getImageSeriesList(String groupName, CollectionKey key) {
		return getImageSeriesList(groupName, -1, key);
	}

	public ImageSeries[] getImageSeriesList(int groupId, CollectionKey key) {
		return getImageSeriesList(null, groupId, key);
	}

	protected ImageSeries[] getImageSeriesList(
		String groupName, int groupId, CollectionKey key)
	{
		debugOut("Get image series list.");
		ImageSeries[] ret = new ImageSeries[0];
		try {
			CollectionConnection cc = getCollectionConnection(key);
			if (cc != null) {
				InsightRequest r = InsightRequest.newRequest(29,
					cc.tci, getLocalAddress());

				r.addIntegerParam("GROUP_ID", groupId);
				r.addStringParam("GROUP_NAME", groupName);
				r.addStringParam("VCID", cc.tci.getVCID());

				cc.oos.writeObject(r);
				cc.oos.flush();
				int i = waitForInput(cc);
				if (i > 0) {
					// The reply is a count followed by that many ImageSeries objects. If a read
					// fails midway, the array is returned with null entries after the last object
					// read. A negative count leaves the empty array.
					int num = cc.ois.readInt();
					ret = new ImageSeries[num];
					for (int x = 0; x < num; x++) {
						ret[x] = (ImageSeries) (cc.ois.readObject());
					}
				}
			}
		}
		catch (Exception e) {
			debugOut("Exception in getImageSeriesList():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}
		return ret;
	}

	//save the image series in this group
	public boolean saveImageSeries(int groupID, ImageSeries is, CollectionKey key) {
		debugOut("Save image series.");
		boolean ret = false;
		try {
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest r = InsightRequest.newRequest(31,
				cc.tci, getLocalAddress());
			r.addIntegerParam("GROUP_ID", groupID);

			r.addObjectParam("IMAGE_SERIES", is);
			cc.oos.writeObject(r);
			cc.oos.flush();
			int i = waitForInput(cc);
			if (i > 0) {
				// False on no reply or failure; otherwise the server's answer.
				ret = cc.ois.readBoolean();
			}
		}
		catch (Exception e) {
			debugOut("Exception in saveImageSeries():\n" +
				 InsightUtilities.getStackTrace(e), 2);
		}
		return ret;
	}

	public void removeImageSeries(
		int groupId, String seriesName, CollectionKey key)
	{
		debugOut("Remove image series " + seriesName + ".");
		try {
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest r = InsightRequest.newRequest(
				39, cc.tci, getLocalAddress());
			r.addIntegerParam("GROUP_ID", groupId);
			r.addStringParam("SERIES_NAME", seriesName);
			cc.oos.writeObject(r);
			// No reply is awaited, so the caller is not told whether the removal succeeded.
			cc.oos.flush();
		}
		catch (Exception e) {
			debugOut("Exception in removeImageSeries():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}
	}

	//-----------------------------------------------------------------------
	//	Multiview Images
	//-----------------------------------------------------------------------

	/**
	 *	Retrieves the MVI corresponding to the given globalRecID.
	 */
	public MultiviewImageSeries getMultiviewImage(
		int groupID, long globalRecID, CollectionKey key)
	{
		MultiviewImageSeries mis = null;
		try {
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest r = InsightRequest.newRequest(
				59, cc.tci, getLocalAddress());
			r.addIntegerParam("GROUP_ID", groupID);
			r.addLongParam("MEDIA_ID", globalRecID);
			cc.oos.writeObject(r);
			cc.oos.flush();
			debugOut("Waiting for data.");
			if(waitForInput(cc)>0) {
				mis = (MultiviewImageSeries)(cc.ois.readObject());
			}
		}
		catch(Exception e) {
			debugOut("Exception in getMultiviewImage():\n" +
				InsightUtilities.getStackTrace(e), 2);
		}
		// Runs outside the try, so an exception here reaches the caller. Only slides without an
		// institution ID get the one from the key, while getImageSeries overwrites all ids.
		if(mis!=null && mis.getSlides()!=null) {
			for(int s=0;s<mis.getSlides().size();s++) {
				MultiviewImageSlide mvs = (MultiviewImageSlide)mis.getSlides().get(s);
				if(mvs.getInstitutionID()==null) {
					mvs.setInstitutionID(key.getInstitutionID());
				}
			}
		}
		return mis;
	}
}
