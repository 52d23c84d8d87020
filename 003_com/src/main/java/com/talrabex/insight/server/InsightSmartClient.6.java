package com.talrabex.insight.server;
import com.talrabex.insight.server.links.LinkFieldMapping;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Client that sends numbered InsightRequest objects over each CollectionConnection's object
 * streams and reads the replies. The order of collectionConnections matters, because several
 * methods talk only to element 0.
 */
public class InsightSmartClient implements InsightServicerCommands {

    /**
     * The amount of time (in milliseconds) that this client waits when blocking on a socket to see if data is available.
     */
    protected static long WAIT_LIMIT = 30000;

    //a user of InsightSmartClient should set this to true if the field standards on all the
    //collections being accessed are known to be identical.
    public static boolean ASSUME_SYNCHRONIZED_FIELD_STANDARDS = false;
    
    /**
     * The collection connections that this client is connected to.
     */
    protected Vector collectionConnections = new Vector(1);

    /**
     * Starts one downloader thread per connection and waits for them. Element 0 of the result is
     * always the ImageGroupFile, followed by one GroupInformation per server that answered with a
     * non-null group. With no connections, only the ImageGroupFile is returned.
     */
    public Vector openInitialGroups() {
        final Vector toReturn = new Vector();
        final ImageGroupFile igf = new ImageGroupFile();
        toReturn.add(igf);
        
        final MutableObject exception = new MutableObject();
        MutableObject nonFinishedThreads = new MutableObject(Collections.synchronizedSet(new HashSet()));
        Vector mviSerieses = new Vector();
        //for each of the connected collection servers...
        Enumeration e = collectionConnections.elements();
        while(e.hasMoreElements()) {
            // Each downloader writes into the shared toReturn Vector, whose methods are
            // synchronized, so concurrent adds do not corrupt it.
            class InitialGroupDownloader extends Thread {
		MutableObject exception;
		MutableObject nonFinishedThreads;
		CollectionConnection cc;
		
		public InitialGroupDownloader(MutableObject exception, MutableObject nonFinishedThreads, CollectionConnection cc) {
		    this.exception = exception;
		    this.nonFinishedThreads = nonFinishedThreads;
		    this.cc = cc;
		    ((Set)nonFinishedThreads.getValue()).add(this);
		}
		
		public void run() {
                    try {
                        String groupName = cc.tci.getInitialGroupOpen();
                        // Every downloader sets the group name, so with several connections the
                        // value left on igf is from whichever thread set it last.
                        igf.setGroupName(groupName);
                        GroupInformation currentGroup = null;

                        //get the requested group from the server(s)
                        InsightRequest request = InsightRequest.newRequest(38, cc.tci, getLocalAddress());
                        request.addStringParam("GROUP_NAME", groupName);
                        request.addStringParam("VCID", cc.tci.getVCID());
                        request.addIntegerParam("PROFILE_ID", cc.tci.getProfileID());
                        request.addIntegerParam("USER_COLLECTION", cc.tci.getUserCollection());
                        request.addBooleanParam("EXCLUDE_SPS", false);
                        cc.oos.writeObject(request);
                        cc.oos.flush();
                    
                        debugOut("Waiting for data.");
                        int status = waitForInput(cc);

                        // If waitForInput returns zero or less, nothing is read and no exception
                        // is recorded. That connection just adds no group.
                        if (status > 0) {
                            currentGroup = (GroupInformation)cc.ois.readObject();
                            if (currentGroup != null) {
                                // Ties the group to the connection it came from, so later requests
                                // about it can be routed to that server.
                                currentGroup.setTci(cc.tci);
                                toReturn.add(currentGroup);
                                debugOut("Received: " + toReturn);
                            }
                            else {
                                debugOut("Error opening group on server side.");
                            }
                        }		    
                    } catch(Exception exc) {
                            // Locks on the shared holder so that only the first exception from any
                            // downloader is kept; later ones are dropped.
                            synchronized(this.exception) {
                                if(this.exception.getValue() == null) {
                                    this.exception.setValue(exc);
                                }
                            }
                    } finally {
                        ((Set)nonFinishedThreads.getValue()).remove(this);
                    }
                }
            }
            
            // nextElement() is called here on the calling thread, so the Enumeration is never
            // touched by the downloaders.
            InitialGroupDownloader currentDownloader = new InitialGroupDownloader(exception,
                                                                                  nonFinishedThreads,
                                                                                  (CollectionConnection)e.nextElement());
            currentDownloader.start();
        }

        // Polls every 50 ms. It stops at the first recorded exception without joining the
        // downloaders that are still running, and interrupts are ignored.
        while(exception.getValue() == null && ((Set)nonFinishedThreads.getValue()).size() > 0) {
            try{Thread.sleep(50);}catch(InterruptedException exc){}
        }

        Exception exc = (Exception)exception.getValue();

        if(exc != null) {
            // A failure is only logged. The caller still gets whatever groups were added.
            debugOut("Exception in openInitialGroups():\n" + InsightUtilities.getStackTrace(exc), 2);
        }

        igf.setMviSerieses(mviSerieses);
        return toReturn;
    }
    
    /**
     * Returns a vector of FieldStandardMismatches objects
     * describing the differences between the local field
     * mappings on key's and the standard field mappings of the
     * connected server(s).
     */
    public Vector getMismatchedFields(CollectionKey key) {
        // An unknown key, a timeout or any exception gives an empty or partly filled Vector, never
        // null.
        Vector toReturn = new Vector();
        try {
            CollectionConnection cc = getCollectionConnection(key);
            if(cc != null) {
                InsightRequest request = InsightRequest.newRequest(71, cc.tci, getLocalAddress());
                cc.oos.writeObject(request);
                cc.oos.flush();

                // Get the info from the server.
                if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {
                    // The reply is a count followed by that many objects; a count of zero gives an
                    // empty Vector.
                    int n = cc.ois.readInt();
                    for(int i = 0;i < n;i++) {
                        toReturn.add((FieldStandardMismatches)cc.ois.readObject());
                    }
                }
            }
        } catch(Exception exc) {
            debugOut("Exception in getMismatchedFields(), exc: " + exc, 2);
        }
        
        return toReturn;
    }

    /**
     * Returns a Vector of String's containing the standard
     * preferences (listed in the order of preference) of the
     * collection server identified by key.
     */
    public Vector getStandardPreferences(CollectionKey key) {
        Vector toReturn = new Vector(0);
        try {
            // If the key has no connection, cc is null and the NullPointerException below is
            // caught, so an empty Vector is returned.
            CollectionConnection cc = getCollectionConnection(key);

            // Request a list of field standards from the server.
            InsightRequest request = InsightRequest.newRequest(70, cc.tci, getLocalAddress());
            request.addCollectionKeyParam(cc.tci);
            cc.oos.writeObject(request);
            cc.oos.flush();

            // Get the info from the server.
            if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {
                int arraySize = cc.ois.readInt();

                // The capacity comes from the server. A negative count throws before the
                // assignment, leaving the empty Vector(0) to be returned.
                toReturn = new Vector(arraySize);

                debugOut("Standard list (in order of preference) for: " + cc.tci.collectionName,
		3);
                for(int j = 0;j < arraySize;j++) {
                    String standardName = (String)cc.ois.readObject();
                    debugOut("Standard " + j + ": " + standardName, 3);
                    toReturn.add(standardName);
                }
            }
        } catch(Exception exc) {
            debugOut("Exception in getStandardPreferences(), exc: " + exc, 2);
        }

        return toReturn;
    }

    /**
     * Tests whether or not the given name is unique among all field standard names in the connected collection(s).
     */
    public boolean isFieldStandardNameUnique(String standardName) {
		// Returns false on a timeout or an exception as well, so callers cannot tell a taken name
		// from a failed request.
		boolean unique = false;
		try {
			debugOut("in isFieldStandardNameUnique().");

	        // Only the first connection is asked, even when several collections are connected.
	        CollectionConnection cc = getFirstCollectionConnection();

			// Ask the server whether the standard name is unique
			InsightRequest request = InsightRequest.newRequest(147, cc.tci, getLocalAddress());
			request.addStringParam("FIELD_STANDARD_NAME", standardName);
			cc.oos.writeObject(request);
			cc.oos.flush();

			// Get the info from the server.
			debugOut("Waiting for data.");
			int status = waitForInput(cc);
			if(status > 0) {
				debugOut("Receiving data.");
				unique = cc.ois.readBoolean();
			}
		} catch(Exception exc) {
			debugOut("Exception in isFieldStandardNameUnique():\n" + InsightUtilities.getStackTrace(exc));
		}
		return unique;
	}

    /**
     * Gets the field standard information for the standard with the given name.
     */
    public FieldStandard getFieldStandard(String standardName) {
        debugOut("in getFieldStandard(" + standardName + ").");
        FieldStandard standard = null;
        try {                
            // Uses only the first connection. With no connections, get(0) throws, the exception is
            // caught and null is returned.
            CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

            // Send field standard request
            InsightRequest request = InsightRequest.newRequest(135, cc.tci, getLocalAddress());
            request.addStringParam("STANDARD_NAME", standardName);
            cc.oos.writeObject(request);
            cc.oos.flush();

            //get the info from the server.
            if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {
                standard = (FieldStandard)cc.ois.readObject();
                debugOut("Received standard: " + standard);
            }

        } catch(Exception exc) {
            debugOut("Exception in getFieldStandard():\n" + InsightUtilities.getStackTrace(exc), 2);
        }
        return standard;
    }

	/**
	 * Gets a template of the field standard with the given name.
	 */
	public FieldStandard getFieldStandardTemplate(String standardName) {
		debugOut("in getFieldStandardTemplate(" + standardName + ").");
		FieldStandard standard = null;
		try {
			// Like getFieldStandard, this asks only the first connection and returns null on a
			// timeout or an error.
			CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

			// Send request
			InsightRequest request = InsightRequest.newRequest(155, cc.tci, getLocalAddress());
			request.addStringParam("STANDARD_NAME", standardName);
			cc.oos.writeObject(request);
			cc.oos.flush();

			// Get the info from the server.
			if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {
				standard = (FieldStandard)cc.ois.readObject();
				debugOut("Received standard: " + standard);
			}
		} catch(Exception exc) {
			debugOut("Exception in getFieldStandardTemplate():\n" + InsightUtilities.getStackTrace(exc),
            2);
		}
		return standard;
	}

    /** Gets the description url for a standard */
    public String getStandardDescription(String standardName) {

        // Stays an empty string on a timeout or an exception.
        String descriptionURL = new String();

        try {

            CollectionConnection cc = (CollectionConnection)collectionConnections.get(0);

            // Send standard description request
            InsightRequest request = InsightRequest.newRequest(82, cc.tci, getLocalAddress());
            request.addStringParam("STANDARD_NAME", standardName);
            cc.oos.writeObject(request);
            cc.oos.flush();

            //get the info from the server.
            if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {
                descriptionURL = (String)cc.ois.readObject();
            }

        } catch(Exception exc) {
            debugOut("Exception in getStandardDescription(), exc: " + exc , 2);
        }

	debugOut("getStandardDescription url: " + descriptionURL, 2);
        return descriptionURL;

    }

    /**
     * Attempts to find the common standard among a set of collection servers.
     */
    public String getCommonStandard() {
        // Returns "" with no connections and null when some server shares no standard with the
        // ones before it. Otherwise it returns the shared standard with the highest summed rank.
        debugOut("in getCommonStandard().");

        //the default values
        Hashtable standardsHash = new Hashtable();
        Hashtable previousHash = null;
        // A standard at position i on a server's list scores maxScore - i. For example, lists [X,
        // Y] then [Y, X] give X = 100 + 99 = 199 and Y = 99 + 100 = 199. Y is reached first and
        // wins the tie. Positions 100 and beyond score zero or less and can never become best on
        // the first server.
        int maxScore = 100;
        String commonStandard = "";
        try {                
            //true while the first server is being handled
            boolean firstTimeThrough = true;

            //an Integer representing the highest score so far
            Integer bestRank = new Integer(0);

            //saves the standard currently being analyzed
            String thisStandard = "";
            
            // Get the field standard preferences of the system and accumulate them
            // one by one into a common preference list, compiling scores on the way.
            // When any preference on a list does not agree withthe standards that are
            // left out of a previous iteration, its value is set to null and the loop
            // is aborted.

            //for each collection server....
            Enumeration e = collectionConnections.elements();
            while(e.hasMoreElements()) {
                CollectionConnection cc = (CollectionConnection)e.nextElement();

                //get the standard preferences from this server
                Vector standardPrefs = getStandardPreferences(cc.tci);

                //set when this server shares a standard with the previous ones
                boolean standardAgreementFound = false;

                //save previous hash scores
                previousHash = standardsHash;
                //Hashtable standardsHash stores the newly analyzed standard and ranking
                standardsHash = new Hashtable();

                //for each standard that the server has...
                for(int i = 0; i < standardPrefs.size(); i++) {
                    //get the name of the standard in question
                    thisStandard = (String) standardPrefs.get(i);

                    //if the standards match...
                    if(previousHash.containsKey(thisStandard) || firstTimeThrough) {
                        standardAgreementFound = true;

                        //first time calculates score from scratch
                        if(firstTimeThrough) {
                            int newRank = (maxScore - i);
                            standardsHash.put(thisStandard, new Integer(newRank));
                            if(newRank > bestRank.intValue()) {
                                bestRank = new Integer(newRank);
                                commonStandard = thisStandard;
                            }
                        }
                        else { //otherwise use the previous data
                            Integer rank = ((Integer)previousHash.get(thisStandard));
                            // Scores add up across servers. For example, a standard at index 0 on
                            // two servers reaches 200.
                            int newRank = rank.intValue() + (maxScore - i);//save as int before converting to Integer
                                standardsHash.put(thisStandard, new Integer(newRank));

                                //standard lists may have the same elements, but not the same rankings;
                                //if the currently loaded standard name is no longer in the list also, pick new default
                                if(newRank > bestRank.intValue() || (!standardPrefs.contains(commonStandard))) {
                                    bestRank = new Integer(newRank);
                                    commonStandard = thisStandard;
                                }
                            }
                        }
                    }

                    //this is not first time anymore
                    firstTimeThrough = false;

                    //if no standard on this server matched, there is no SP agreement
                    if(!standardAgreementFound) {
                        debugOut("Can not reach a standard preferences agreement for server " + cc.tci.getCollectionName() + " " + cc.tci.toKeyString() + ". Returning common standard null.");
                        commonStandard = null;
                        // Leaves the server loop, so the remaining servers are not queried.
                        break;
                    }
                }
            
        } catch(Exception exc) {
            debugOut("Exception in getCommonStandard():\n" + InsightUtilities.getStackTrace(exc), 2);
	   }
    
        return commonStandard;
    }

    /**
     * Gets the list of fields in the standard with name
     * standardName on all the connected servers. Collapses them
     * into a Vector of FieldListResult's.
     */
    public Vector getFieldList(String standardName) {
        // Returns FLRs in the order they were first added. Standard and link-search FLRs with the
        // same non-null standard name are merged into one, with reference counts. Non-matched FLRs
        // are always appended separately.
        debugOut("Getting field list.");
        debugOut("Standard selected for cross-collection use: " + standardName, 2);
        Vector fieldListResults = new Vector();

        boolean firstTime = true;

        try {
            Enumeration e = collectionConnections.elements();

            //for each collection server in our list...
            while(e.hasMoreElements()) {
                CollectionConnection cc = (CollectionConnection)e.nextElement();

                // Send field list request
                InsightRequest request = InsightRequest.newRequest(15, cc.tci, getLocalAddress());
                request.addStringParam("STANDARD_NAME", standardName);
                // This flag decides what the server sends back. The reads below must follow that
                // layout exactly, or the stream is read out of step.
                request.addBooleanParam("INCLUDE_STANDARD_LIST", firstTime);
                cc.oos.writeObject(request);
                cc.oos.flush();

                //get the info from the server.
                debugOut("Waiting for data.");
                if(waitForInput(1, WAIT_LIMIT * 5, cc) > 0) {

                    FieldListResult standardFLR = null;
                    FieldListResult hierarchyFLR = null;
                    FieldListResult linkSearchFLR = null;
                    FieldListResult nonMatchedFLR = null;

                    // If first time, get standard and then link search FLR's.
                    if(firstTime) {                       
                        standardFLR = (FieldListResult)cc.ois.readObject();
                        // Only servers that pass this version check send a link-search FLR. For
                        // older servers an empty one is built locally.
                        if(InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(3, 50, 0), 7)) {
                            linkSearchFLR = (FieldListResult)cc.ois.readObject();
                        } else {
                            // This empty FLR has the same name as standardFLR, so the lookup below
                            // finds that entry and adds nothing new.
                            linkSearchFLR = new FieldListResult(standardFLR.getStandardName(),
                            new Vector());
                        }
                    } 
                    else {
                        // If not the first time then get just the hierarchy FLR
                        hierarchyFLR = (FieldListResult)cc.ois.readObject();
                    }

                    nonMatchedFLR = (FieldListResult)cc.ois.readObject();

                    // Ok here's the deal: we only want to merge standard and link searches FLRs together if they have the same standard name.
                    // Therefore if a FLR has the same standard name as a previous FLR, then 
                    // merge (and ref count) any common field mappings, otherwise just save the non-matching one.  We won't merge hierarchy FLRs.
                    if(firstTime) {

                        // Check if the 1st standard flr is is already stored
                        FieldListResult existingFLR = null;
                        for(int i = 0; i < fieldListResults.size(); i++) {
                            debugOut("Checking to see if fieldListResults contains FLR.");
                            FieldListResult flrTemp = (FieldListResult) fieldListResults.get(i);
                            // A null name never matches, so FLRs without a name are always
                            // appended as new entries.
                            if(flrTemp.standardName != null && standardFLR.standardName != null && flrTemp.standardName.equals(standardFLR.standardName)) {
                                existingFLR = flrTemp;
                                break;
                            }
                        }

                        // If a duplicate was found:
                        if(existingFLR != null) {

                            // Loop thru this new standard FLRs
                            for(int j = 0; j < standardFLR.fieldMappings.size(); j++) {
                                FieldMapping fm = (FieldMapping)standardFLR.fieldMappings.get(j);

                                // Try to find a match for this field mapping in the existing standard FLR
                                int fmIndex = existingFLR.fieldMappings.indexOf(fm);

                                // If matching mapping was found:
                                if(fmIndex > -1) {
                                    FieldMapping existingFM = (FieldMapping)existingFLR.fieldMappings.get(fmIndex);

                                    // Increment it's ref count unless it currently has none and this collection has none.
                                    if(fm.finalFieldCount > 0) {
                                        existingFM.referenceCount++;
                                    }

                                    // Next check for hierrachy conflicts:
                                    // If this collection has a hierarchy...
                                    if(existingFM.hierarchyMode > Field.HIERARCHY_MODE_NONE) {
                                        // and this collection's hierarchy is different, then clear the hierarchy
                                        if((fm.hierarchyMode < Field.HIERARCHY_MODE_CURRENT_ONLY) ||  (!fm.hierarchyName.equals(existingFM.hierarchyName))) {
                                            existingFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
                                            existingFM.hierarchyName = "";
                                        }
                                    }
                                }

                                else {
                                    debugOut("WARNING: The existing FLR " + existingFLR.standardName + " " + 
                                    "does not contain field mapping: " + fm.display() + ". " +
                                    "This means that the list of standard fields returned by the first collection " +
                                    "did not include this field mapping."
                                    , 3);
                                }
                            }
                        }
                        // If no duplicate, add current standard FMs to returned list, incr their ref counts not added yet 
                        else {
                            for(int j = 0; j < standardFLR.fieldMappings.size(); j++) {
                                FieldMapping fm = (FieldMapping)standardFLR.fieldMappings.get(j);
                                // increment reference count unless this collection has none.
                                if(fm.finalFieldCount > 0) {
                                    fm.referenceCount++;
                                }
                            }
                            fieldListResults.add(standardFLR);
                        }

                        // Check if the 1st link search flr is is already stored 
                        existingFLR = null;
                        for(int i = 0; i < fieldListResults.size(); i++) {
                            FieldListResult flrTemp = (FieldListResult) fieldListResults.get(i);
                            if(flrTemp.standardName != null && linkSearchFLR.standardName != null && flrTemp.standardName.equals(linkSearchFLR.standardName)) {
                                existingFLR = flrTemp;
                                break;
                            }
                        }

                        // If a duplicate was found:
                        if(existingFLR != null) {

                            // Loop thru this link search FMs
                            for(int j = 0; j < linkSearchFLR.fieldMappings.size(); j++) {
                                FieldMapping fm = (FieldMapping)linkSearchFLR.fieldMappings.get(j);

                                // Try to find a match for this field mapping in the existing standard FLR
                                int fmIndex = existingFLR.getFieldMappings().indexOf(fm);

                                // If matching mapping was found
                                if(fmIndex > -1) {
                                    FieldMapping existingFM = (FieldMapping)existingFLR.fieldMappings.get(fmIndex);

                                    // Increment it's ref count
                                    if((fm instanceof LinkFieldMapping)||(fm.finalFieldCount > 0)) {
                                        existingFM.referenceCount++;
                                    }               
                                }
                                else {
                                    debugOut("WARNING: The existing FLR " + existingFLR.standardName + " " + 
                                    "does not contain field mapping: " + fm.display() + ". " +
                                    "This means that the list of standard fields returned by the first collection " +
                                    "did not include this field mapping."
                                    , 3);
                                }
                            }
                        }
                        // If no duplicate, add current link search FMs to returned list, incr their ref counts.
                        else {
                            for(int j = 0; j < linkSearchFLR.fieldMappings.size(); j++) {
                                FieldMapping fm = (FieldMapping)linkSearchFLR.fieldMappings.get(j);
                                if((fm instanceof LinkFieldMapping)||(fm.finalFieldCount > 0)) {
                                    fm.referenceCount++;
                                }
                            }
                            fieldListResults.add(linkSearchFLR);
                        }

                    }
                    // Otherwise check hierarchy, disabling if needed.
                    else {
                        // make sure there is a hierarchy FLR for this push
                        if(hierarchyFLR != null && hierarchyFLR.fieldMappings != null && hierarchyFLR.fieldMappings.size() > 0 && hierarchyFLR.standardName != null) {

                            // Element 0 is taken to be the standard FLR added from the first
                            // server's reply.
                            Vector standardFMs = ((FieldListResult)fieldListResults.get(0)).fieldMappings;
                            Vector hierarchyFMs = hierarchyFLR.fieldMappings;

                            // only check this hierarchy if it is part of the current standard
                            if(hierarchyFLR.standardName.equals(((FieldListResult)fieldListResults.get(0)).standardName)) {

                                // check each field mapping from the standard to see if it is still a part of this standard
                                // if not, then set the hierarchy to none
                                for(int i = 0; i < standardFMs.size(); i++) {
                                    FieldMapping sFM = (FieldMapping)standardFMs.get(i);
                                    // Standard mappings with a hierarchy that this server's
                                    // hierarchy list lacks lose their hierarchy, so the kept
                                    // hierarchy is the one shared by all servers.
                                    if(sFM.hierarchyMode > Field.HIERARCHY_MODE_NONE && (!hierarchyFMs.contains(sFM))) {
                                        sFM.hierarchyMode = Field.HIERARCHY_MODE_NONE;
                                        sFM.hierarchyName = "";
                                    }
                                }
                            }
                        }
                    }

                    // Add the non-match FLR as a seperate one.
                    if(nonMatchedFLR != null && nonMatchedFLR.fieldMappings != null && !nonMatchedFLR.fieldMappings.isEmpty()) {
                        for(int j = 0; j < nonMatchedFLR.fieldMappings.size(); j++) {
                            FieldMapping fm = (FieldMapping)nonMatchedFLR.fieldMappings.get(j);
                            if(fm.finalFieldCount > 0) {
                                fm.referenceCount++;
                            }
                        }
                        // One non-matched FLR can be added per server, so the result may hold
                        // several of them.
                        fieldListResults.add(nonMatchedFLR);
                    }
                }
                else {
                    debugOut("Did not receive field list from server.", 2);
                }

                //with synchronized standards, only the first server sends the standard lists
                if(ASSUME_SYNCHRONIZED_FIELD_STANDARDS) {
                    firstTime = false;
                }
            }

        } catch(Exception exc) {
            // An exception stops the remaining servers, and the partial list built so far is
            // returned.
            debugOut("Exception in getFieldList():\n" + InsightUtilities.getStackTrace(exc), 2);
        }

        return fieldListResults;
    }

    public String getArtistStory(String artistName) {
        debugOut("In getArtistStory.");
        // Returned unchanged if no server answers.
        String story = "Error retreiving artist information.";
		try {
			Enumeration e = collectionConnections.elements();

			//for each connected collection server, get artist information.
			while(e.hasMoreElements()) {
				CollectionConnection cc = (CollectionConnection)e.nextElement();

                // Send request
                InsightRequest request = InsightRequest.newRequest(16, cc.tci, getLocalAddress());
                request.addStringParam("ARTIST_NAME", artistName);
                cc.oos.writeObject(request);
                cc.oos.flush();

                //get the info from the server.
                debugOut("Waiting for data.");
                // Every server that answers overwrites story, so the last one to answer wins.
                if(waitForInput(cc) > 0) {
                    story = (String)cc.ois.readObject();
                    debugOut("Done receiving data.");
                }
			}
		} catch(Exception exc) {
            debugOut("Exception in getArtistStory().", 2);
		}
		return story;
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector resultsProgressListeners, ResultsControllerInterface resultsController) {
		// Defaults are relationship 0, no comparator and threshold -1.
		return getUniqueList(fieldName, resultsProgressListeners, 0, null, -1, resultsController);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector resultsProgressListeners, int threshold, ResultsControllerInterface resultsController) {
		// Defaults are relationship 0, no comparator and no user group shells.
		return getUniqueList(fieldName, resultsProgressListeners, 0, null, threshold, resultsController, null);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector resultsProgressListeners, int threshold, ResultsControllerInterface resultsController, Vector userGroupShells) {
		// Defaults isGroupTypeCollection to false.
		return getUniqueList(fieldName, resultsProgressListeners, threshold, resultsController, userGroupShells, false);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector resultsProgressListeners, int threshold, ResultsControllerInterface resultsController, Vector userGroupShells, boolean isGroupTypeCollection) {
		// Defaults are relationship 0 and no comparator.
		return getUniqueList(fieldName,  resultsProgressListeners, 0, null, threshold, resultsController, userGroupShells, isGroupTypeCollection);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector resultsProgressListeners, int relationship, String comparator, int threshold, ResultsControllerInterface resultsController) {
		// Defaults to no user group shells.
		return getUniqueList(fieldName, resultsProgressListeners, relationship, comparator, threshold, resultsController, null);
	}

	public CriterionValue[] getUniqueList(FieldMapping fieldName, Vector rpListeners, int relationship, String comparator, int threshold, ResultsControllerInterface resultsController, Vector userGroupShells) {
		// Defaults isGroupTypeCollection to false.
		return getUniqueList(fieldName,  rpListeners, relationship, comparator, threshold, resultsController, userGroupShells, false);
	}
}
