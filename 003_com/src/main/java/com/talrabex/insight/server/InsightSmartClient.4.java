package com.talrabex.insight.server;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class InsightSmartClient implements InsightServicerCommands {

	/** Connections to Collection(s). */
	protected Vector collectionConnections = new Vector(1);

	/**
	 * Get some server properties from the server
	 */
	public Hashtable getServerProps() {
		debugOut("Retrieving server properties.");
		Hashtable finalHash = null;
		boolean firstTry = true;

		try {
			InsightRequest request;
			Enumeration e = collectionConnections.elements();
			while (e.hasMoreElements()) {
				CollectionConnection cc = (CollectionConnection) e.nextElement();
				Hashtable hash = null;
				request = InsightRequest.newRequest(20, cc.tci, getLocalAddress());
				cc.oos.writeObject(request);
				cc.oos.flush();


				// If the server is available...
				if (waitForInput(cc) > 0) {
					// Get the server properties.
					hash = (Hashtable)cc.ois.readObject();
	
					// Retrieve this collection's tci locale from getServerProps
					cc.tci.setLocaleCollectionServer( (Locale)hash.get("Language") );
	
					Locale loc = cc.tci.getLocaleCollectionServer();
	
					debugOut("The tci locale for this collections is: " + loc, 3);
				}

				// A server that did not answer in time leaves hash null and takes no part in the
				// merge.
				if (hash == null) {
					continue;
				}

				// The first server that returns a table becomes the base, and later servers are
				// merged into that same table object. A server that returns nothing skips the rest
				// of the loop, so firstTry stays true until some server answers.
				if (firstTry) {
					finalHash = hash;
				}
				else {
					// Implementation and Version mismatches are only logged and never change the
					// merged table.
					if (!propertiesEqual(hash, finalHash, "Implementation")) {
						debugOut("Non-matching implementations", 2);
					}

					if (!propertiesEqual(hash, finalHash, "Version")) {
						debugOut("Non-matching versions", 2);
					}
					// Capability flags are merged so that the result is true only if every
					// answering server reports true. A missing or FALSE value from any later
					// server forces FALSE.
					if (!propertiesEqual(hash, finalHash, "LexiconTree")) {
						debugOut("Non-matching LexiconTree", 2);
						if ((hash.get("LexiconTree") == null) || (hash.get("LexiconTree").equals(Boolean.FALSE))) {
							finalHash.put("LexiconTree", Boolean.FALSE);
						}
					}
					// FuzzyDate is merged the other way: one server reporting TRUE is enough to
					// turn it on for all.
					if (!propertiesEqual(hash, finalHash, "FuzzyDate")) {
						debugOut("Non-matching FuzzyDate", 2);
						// if any dbs are fuzzy, then let them create/edit fuzzy stuff.
						if ((hash.get("FuzzyDate") != null) && (hash.get("FuzzyDate").equals(Boolean.TRUE))) {
							finalHash.put("FuzzyDate", Boolean.TRUE);
						}
						// Only one help text can be shown, so when servers disagree it is blanked.
						// This check runs only when the FuzzyDate values differ; if the flags
						// match and the texts differ, the base server's text is kept.
						if ((  finalHash.get("FuzzyDateHelpText") == null ) || (! (finalHash.get("FuzzyDateHelpText").equals(hash.get("FuzzyDateHelpText"))) )) {
							finalHash.put("FuzzyDateHelpText", "");
						}
					}
					if (!propertiesEqual(hash, finalHash, "JTIP")) {
						debugOut("Non-matching JTIP", 2);
						if ((hash.get("JTIP") == null) || (hash.get("JTIP").equals(Boolean.FALSE))) {
							finalHash.put("JTIP", Boolean.FALSE);
						}
					}
					if (!propertiesEqual(hash, finalHash, "UCB_DB")) {
						debugOut("Non-matching UCB_DB", 2);
						if ((hash.get("UCB_DB") == null) || (hash.get("UCB_DB").equals(Boolean.FALSE))) {
							finalHash.put("UCB_DB", Boolean.FALSE);
						}
					}
					if (!propertiesEqual(hash, finalHash, "ObjectsEditable")) {
						debugOut("Non-matching ObjectsEditable", 2);
						if ((hash.get("ObjectsEditable") == null) || (hash.get("ObjectsEditable").equals(Boolean.FALSE))) {
							finalHash.put("ObjectsEditable", Boolean.FALSE);
						}
					}
					if (!propertiesEqual(hash, finalHash, "CollectionConfiguration")) {
						debugOut("Non-matching versions", 2);
						if ((hash.get("CollectionConfiguration") == null) || (hash.get("CollectionConfiguration").equals(Boolean.FALSE))) {
							finalHash.put("CollectionConfiguration", Boolean.FALSE);
						}
					}
					// The result is the smallest positive limit seen. For example, limits of 500
					// and then 200 give 200, while 500 and then 0 keep 500. A value that is not an
					// Integer is ignored.
					if (!propertiesEqual(hash, finalHash, "AllowCollectionSortMax"))
					{
						debugOut("Non-matching AllowCollectionSortMax", 2);
						if (hash.get("AllowCollectionSortMax") instanceof Integer)
						{
							Integer sortMax = (Integer) hash.get("AllowCollectionSortMax");
							if (finalHash.get("AllowCollectionSortMax") == null)
							{
								finalHash.put("AllowCollectionSortMax", sortMax);
							}
							else
							{
								if (((Integer) finalHash.get("AllowCollectionSortMax")).intValue() > sortMax.intValue() && sortMax.intValue() > 0)
								{
									finalHash.put("AllowCollectionSortMax", sortMax);
								}
							}
						}
					}
				}

				firstTry = false;
			}
		}
		catch (Exception exc) {
			// An exception stops the merge at that server. Whatever was merged so far is returned,
			// or null if no server had answered yet.
			debugOut("Exception in getServerProps(): " + exc + "\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}

		return finalHash;
	}

	/**
	 * Determines if the value of a specific property is the same in two different Hashtables.  Assures no null pointers are thrown and
	 * accounts for null or different values in the Hashtables.
	 *
	 * @param hash1 The first Hashtable to check.
	 * @param hash2 The second Hashtable to check.
	 * @param property The name of the property to compare.
	 */
	public boolean propertiesEqual(Hashtable hash1, Hashtable hash2, String property) {
		boolean equal = false;

		// A null table or a null property name always gives false, even when both tables are null.
		// A property missing from both tables counts as equal.
		if ((hash1 != null) && (hash2 != null) && (property != null)) {
			if ((hash1.get(property) == null) && (hash2.get(property) == null)) {
				equal = true;
			}
			else if ((hash1.get(property) != null) && (hash2.get(property) != null)) {
				equal = hash1.get(property).equals(hash2.get(property));
			}
			else {
				equal = false;
			}
		}

		return equal;
	}

	/**
	 * remove a vocabulary term from a given field on a given table for the given collection
	 */
	public void removeVocabulary(String tableName, String fieldName, String value, CollectionKey key) {
		debugOut("Removing vocabulary \"" + value + "\" from " + tableName + "." + fieldName);

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			// Nothing is read back, so the caller gets no result. A null connection makes the
			// dereference throw, and that is only logged.
			request = InsightRequest.newRequest(28, cc.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", tableName);
			request.addObjectParam("FIELD_NAME", fieldName);
			request.addObjectParam("VALUE", value);
			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc) {
			debugOut("Exception in removeVocabulary(): " + exc, 2);
		}
	}

	/**
	 * add a vocabulary to a given field on a given table for the given collection
	 */
	public void addVocabulary(String tableName, String fieldName, String value, CollectionKey key) {
		debugOut("Adding vocabulary \"" + value + "\" to " + tableName + "." + fieldName);

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			// Nothing is read back, so the caller gets no result. A null connection makes the
			// dereference throw, and that is only logged.
			request = InsightRequest.newRequest(27, cc.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME", tableName);
			request.addObjectParam("FIELD_NAME", fieldName);
			request.addObjectParam("VALUE", value);
			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc) {
			debugOut("Exception in addVocabulary(): " + exc, 2);
		}
	}

	/** get the vocabulary for a given field on a given table in a given collection */
	public Vector getVocabulary(String tableName, String fieldName, CollectionKey key) {
		debugOut("Getting vocabulary for " + tableName + "." + fieldName);
		// An empty vector is returned when the server does not answer or the call fails.
		Vector results = new Vector();

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			// Send the request to the Collection Server.
			request = InsightRequest.newRequest(26, cc.tci, getLocalAddress());
			request.addObjectParam("TABLE_NAME",tableName);
			request.addObjectParam("FIELD_NAME",fieldName);
			cc.oos.writeObject(request);
			cc.oos.flush();

			// If the server was available get the response synchronously
			if (waitForInput(cc) > 0) {
				results = (Vector)cc.ois.readObject();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getVocabulary(): " + exc, 2);
		}

		return results;
	}

	/** get all the data from an object in a given collection */
	public Object[] getObjectData(ObjectKey key) {
		// This line is outside the try block, so a null key throws to the caller instead of being
		// logged.
		debugOut("Getting full object data for " + key.getObjectID(), 3);
		// An empty array is returned when the server does not answer or the call fails, so callers
		// cannot tell those cases from an object with no data.
		Object[] results = new Object[0];

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			request = InsightRequest.newRequest(23, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", key.getObjectID());
			cc.oos.writeObject(request);
			cc.oos.flush();

			// If the server was available get the response synchronously
			if (waitForInput(cc) > 0) {
				results = (Object[])cc.ois.readObject();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in getObjectData(): " + exc, 2);
		}

		return results;
	}

	/**
	 * add a new object with the given fields and values
	 * Note that editing is syncronous - we wait for a return to be received before
	 * returning
	 */
	public boolean addObject (Field[] fields, String[] values, CollectionKey key) {
		debugOut("Add Object.");
		boolean result = false;

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			request = InsightRequest.newRequest(25, cc.tci, getLocalAddress());
			request.addStringParam("COLLECTION_NAME", cc.tci.getInitialGroupOpen());
			request.addStringParam("VCID", cc.tci.getVCID());
			request.addObjectParam("FIELDS", InsightUtilities.toVector(fields));
			request.addObjectParam("VALUES", InsightUtilities.toVector(values));
			cc.oos.writeObject(request);
			cc.oos.flush();

			// if the server was available get the response synchronously
			if (waitForInput(cc) > 0) {
				// The reply must be read the same way the server writes it: a boolean here, an
				// object in the lookup methods. A read of the wrong type leaves the stream out of
				// step.
				result = cc.ois.readBoolean();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in addObject(): " + exc, 2);
		}

		return result;
	}

		/**
	 * Edit an object with the given fields and values
	 * Note that editing is syncronous - we wait for a return to be received before
	 * returning
	 */
	public boolean editObject (Field[] fields, String[] values, ObjectKey key) {
		debugOut("Edit Object.");
		boolean result = false;

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			request = InsightRequest.newRequest(24, cc.tci, getLocalAddress());
			request.addLongParam("OBJECT_ID", key.getObjectID());
			request.addObjectParam("FIELDS", InsightUtilities.toVector(fields));
			request.addObjectParam("VALUES", InsightUtilities.toVector(values));
			cc.oos.writeObject(request);
			cc.oos.flush();

			// if the server was available get the response synchronously
			if (waitForInput(cc) > 0) {
				result = cc.ois.readBoolean();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in editObject(): " + exc, 2);
		}

		return result;
	}

	/**
	 * add the image with the given id to the group with the given id
	 * If it works, return success
	 */
	public boolean addImage (int groupID, long imageID, boolean hasMultiview, boolean hasMultipage, int absoluteOrder, CollectionKey key) {
		debugOut("Add Image: group = " + groupID + ", image = " + imageID + ", hasMultiview = " + hasMultiview);
		boolean success = false;

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			request = InsightRequest.newRequest(5, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", imageID);
			request.addBooleanParam("HAS_MVI", hasMultiview);
			request.addBooleanParam("HAS_MULTI_PAGE", hasMultipage);
			request.addIntegerParam("ABSOLUTE_ORDER", absoluteOrder);
			cc.oos.writeObject(request);
			cc.oos.flush();

			// If the server was available get the response synchronously
			if (waitForInput(cc) > 0) {
				success = cc.ois.readBoolean();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in addImage(): " + exc, 2);
		}

		return success;
	}

	/**
	 * Add the given images to various collections
	 *
	 * @param imagesToAdd - 	a vector that contains a series of vector, in which the inner vector
	 * 						has a series of ImageToProcess
	 * @return images		each vector of images sent to a collection server, followed by
	 * 						the server's answer when one was received
	 */
	public Vector addImages(Vector imagesToAdd) {
		debugOut("in addImages()");
		Vector toReturn = new Vector();

		try {
			if (imagesToAdd != null) {
				for(int i=0;i<imagesToAdd.size();i++){
					Vector images = (Vector) imagesToAdd.get(i);
					// Every image in one inner vector goes to the connection found for its first
					// image. Null or empty inner vectors are skipped.
					if(images != null && images.size() > 0) {
						ImageToProcess itp = (ImageToProcess) images.get(0);
						CollectionConnection cc = getCollectionConnection(itp);
						if(cc != null) {
							InsightRequest request = InsightRequest.newRequest(79, cc.tci, getLocalAddress());
							request.addObjectParam("IMAGES", images);
							cc.oos.writeObject(request);
							cc.oos.flush();
							// The sent vector is added before the reply is awaited, so a server
							// that does not answer leaves no reply after it. Callers cannot assume
							// sent and reply vectors always come in pairs.
							toReturn.add(images);

							if (waitForInput(cc) > 0) {
								Vector addedImages = (Vector)cc.ois.readObject();
								toReturn.add(addedImages);
							}
						}
					}
				}
			}
		} catch (Exception exc) {
			debugOut("Exception in addImages(): " + exc, 2);
		}

		return toReturn;
	}

	/**
	 * Remove the image with the given id from the group with the given id
	 *
	 */
	public void removeImage (int groupID, long imageID, CollectionKey key) {
		debugOut("Remove Image: group = " + groupID + ", image = " + imageID);

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			// Send the request to the Collection Server.
			request = InsightRequest.newRequest(6, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", imageID);
			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc) {
			debugOut("Exception in removeImage(): " + exc, 2);
		}
	}

	/** removes all images with the given ids from the group with the given id */
	public void removeImages (int groupID, Vector imageIDs, CollectionKey key) {
		debugOut("Removing images from group "+groupID);

		try {
			// This loop only logs the ids. An element that is not a Long throws here, before any
			// request is sent, and only the log records it.
			for (int i=0; i<imageIDs.size(); i++) {
				long tempImageID = ((Long)imageIDs.get(i)).longValue();
				debugOut("Removing image "+tempImageID);
			}

			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			// Send the request to the Collection Server.
			request = InsightRequest.newRequest(78, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addObjectParam("MEDIA_IDS", imageIDs);
			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc) {
			debugOut("Exception in removeImages(): " + exc, 2);
		}
	}

	/**
	 * Create a new image group
	 *
	 * Note that newGroup() is synchronous - we wait for a return to be received before returning.
	 */
	public Vector newGroup() {
		Vector toReturn = new Vector();
		ImageGroupFile igf = new ImageGroupFile();
		// Element 0 is always a new ImageGroupFile, even when no server answers. It is followed by
		// one GroupInformation for each server that returned a group id.
		toReturn.add(igf);

		debugOut("New group.", 3);

		try {
			InsightRequest request;
			Enumeration e = collectionConnections.elements();
			while (e.hasMoreElements()) {
				GroupInformation gi = null;
				CollectionConnection cc = (CollectionConnection) e.nextElement();

				// Send the request to the Collection Server.
				request = InsightRequest.newRequest(7, cc.tci, getLocalAddress());
				request.addStringParam("VCID", cc.tci.getVCID());

				cc.oos.writeObject(request);
				cc.oos.flush();
				debugOut("Waiting for data.", 3);

				// Now we wait (synchronously) for a response from the collection server
				if (waitForInput(cc) > 0) {
					gi = new GroupInformation();
					gi.setGroupID( cc.ois.readInt() );
					gi.setTci(cc.tci);
					toReturn.add(gi);
				}
			}
		}
		catch (Exception exc) {
			debugOut("Exception in newGroup(): " + exc, 2);
		}

		return toReturn;
	}

	/**
	 * save the given group file as the group with the given id
	 * Note that saving is synchronous - we wait for a return to be received before
	 * returning.
	 */
	public boolean saveGroup(ImageGroupFile igf, int groupID, CollectionKey key) {
		boolean saved = false;

		if (igf != null) {
			try {
				InsightRequest request;
				CollectionConnection cc = getCollectionConnection(key);

				// Send the request to the Collection Server.
				request = InsightRequest.newRequest(77, cc.tci, getLocalAddress());
				request.addObjectParam("IMAGE_GROUP_FILE", igf);
				request.addIntegerParam("GROUP_ID", groupID);
				request.addStringParam("VCID", key.getVCID());
				request.addBooleanParam("WAIT_FOR_SERVER", true);

				// the collection server uses keepAlive signals to determine of the module is "hung" on this operation.  But, older servers
				// used a different method, so we have to check... and then concoct a different way of determining if the server
				// is hung in that case.
					boolean serverUsesKeepAlive =
						InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 50, 5), 7);

				cc.oos.writeObject(request);
				cc.oos.flush();
				debugOut("Waiting for data.");

				// At this point we'd like to handle an possible delay in the collection server.  Newer servers
				// send a 'keep-alive' signal to tell us the server is still working on the request.

				if (serverUsesKeepAlive) {
					// server sends keep-alive signals
					if (waitWhileKeepAlive(1, cc) > 0) {
						saved = cc.ois.readBoolean();
					}
				}
				else {
					// do it the old way for older servers
					if (waitForInput(cc) > 0) {
						saved = cc.ois.readBoolean();
					}
				}
			}
			catch (Exception exc) {
				debugOut("Exception in saveGroup(): " + exc, 2);
			}
		}

		return saved;
	}

	/**
	 * Virtual groups are a special case where a single group file needs to be saved across several
	 * collections that contribute to this virtual group.  GroupInfos arguments contains information
	 * about all of the collections involved.
	 */
	public boolean saveVirtualGroup (ImageGroupFile igf, Vector groupInfos, CollectionKey key) {
		boolean saved = false;

		if (igf != null) {
			try {
				CollectionKeyDistributor mviDistributor = new CollectionKeyDistributor();
				Vector serieses = igf.getMviSerieses();
				MultiviewImageSeries series;
				ImageSeries presSeries;
				for (int i = 0; i < serieses.size(); i++) {
					series = (MultiviewImageSeries)serieses.get(i);
					mviDistributor.addCollectionKey(series);
				}
				CollectionKeyDistributor presDistributor = new CollectionKeyDistributor();
				serieses = igf.getImageSerieses();
				for (int i = 0; i < serieses.size(); i++) {
					presSeries = (ImageSeries)serieses.get(i);
					presDistributor.addCollectionKey(presSeries);
				}

				// OK, now we have the serieses partitioned out among the various tcis contained
				// by the image group file.
				// Now send a saveGroup message to the appropriate collections.
				for (int i = 0; i < groupInfos.size(); i++) {
					// only save to collections of the given key's virtual collection
					GroupInformation gi = (GroupInformation)groupInfos.get(i);
					// Only collections of the caller's virtual collection are saved, and a VCID of
					// "NA" is never saved, even when the key's own VCID is "NA".
					if ( ! gi.getTci().getVCID().equals("NA") && gi.getTci().getVCID().equals(key.getVCID())) {
						CollectionConnection cc = getCollectionConnection(gi.getTci());
						if (cc != null) {
							// Each collection gets a fresh group file holding only the series that
							// belong to it. A series list is set only when the partition for this
							// collection is not null.
							ImageGroupFile anIGF = new ImageGroupFile(igf.getGroupName());
							serieses = presDistributor.getPartition(gi.getTci());
							if (serieses != null) {
								anIGF.setImageSerieses(serieses);
							}
							serieses = mviDistributor.getPartition(gi.getTci());
							if (serieses != null) {
								anIGF.setMviSerieses(serieses);
							}
							InsightRequest request = InsightRequest.newRequest(77, cc.tci, getLocalAddress());
							request.addObjectParam("IMAGE_GROUP_FILE", anIGF);
							request.addIntegerParam("GROUP_ID", gi.getGroupID());
							request.addStringParam("VCID", gi.getTci().getVCID());

							cc.oos.writeObject(request);
							cc.oos.flush();
							debugOut("Waiting for data.");

							// Unlike saveGroup, this uses the plain wait and sends no
							// WAIT_FOR_SERVER flag, whatever the server version.
							if (waitForInput(cc) > 0) {
								saved = cc.ois.readBoolean();
							}

							// The loop stops at the first collection that refuses or does not
							// answer. Collections saved before it keep their copy. If no group
							// information matches the key, the method returns false.
							if ( ! saved) {
								debugOut("Unable to save group '" + anIGF.getGroupName() + "' to server [InstID: " + gi.getTci().getInstitutionID()+ ", CollID: " + gi.getTci().getCollectionID() + " , VCID: " + gi.getTci().getVCID() + "]", 2);
								return saved;
							}
						}
					}
				}
			}
			catch (Exception exc) {
				debugOut("Exception in saveVirtualGroup(): " + exc, 2);
			}
		}

		return saved;
	}


	/**
	 * save the group with the given id under the given name
	 * Note that saving is synchronous - we wait for a return to be received before
	 * returning.
	 */
	public boolean saveAs (int groupID, String groupName, CollectionKey key) {
		debugOut("Save as: group = " + groupID + ", name = " + groupName);
		boolean good = false;

		try {
			InsightRequest request;
			CollectionConnection cc = getCollectionConnection(key);

			request = InsightRequest.newRequest(8, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addStringParam("GROUP_NAME", groupName);
			request.addStringParam("VCID", key.getVCID());
			request.addBooleanParam("WAIT_FOR_SERVER", true);

			// the collection server uses keepAlive signals to determine of the module is "hung" on this operation.  But, older servers
			// used a different method, so we have to check... and then concoct a different way of determining if the server
			// is hung in that case.
				boolean serverUsesKeepAlive =
					InsightVersion.compareVersions(cc.tci.getServerVersion(), new InsightVersion(5, 50, 5), 7);

			cc.oos.writeObject(request);
			cc.oos.flush();
			debugOut("Waiting for data.");

			// At this point we'd like to handle an possible delay in the collection server.  Newer servers
			// send a 'keep-alive' signal to tell us the server is still working on the request.
			if (serverUsesKeepAlive) {
				// server sends keep-alive signals
				if (waitWhileKeepAlive(1, cc) > 0) {
					good = cc.ois.readBoolean();
				}
			}
			else {
				// do it the old way for older servers
				if (waitForInput(cc) > 0) {
					good = cc.ois.readBoolean();
				}
			}
		}
		catch (Exception exc) {
			debugOut("Exception in saveAs(): " + exc, 2);
		}

		return good;
	}

	/** delete the groups described by the given GroupInformations */
	public void deleteGroup (Vector groupInfos) {
		try {
			// An exception for one group stops the loop, so the remaining groups are not deleted.
			// No reply is read, so the caller is not told whether a delete worked.
			for (int i = 0; i < groupInfos.size(); i++) {
				GroupInformation gi = (GroupInformation)groupInfos.get(i);
				debugOut("Delete group: " + gi.getGroupID());

				InsightRequest request;
				CollectionConnection cc = getCollectionConnection(gi.getTci());

				// Send the request to the Collection Server.
				request = InsightRequest.newRequest(40, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				cc.oos.writeObject(request);
				cc.oos.flush();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in deleteGroup(): " + exc, 2);
		}
	}

	/** close the groups described by the given GroupInformations */
	public void closeGroup (Vector groupInfos) {
		try {
			Enumeration e = groupInfos.elements();
			GroupInformation gi;
			// As in deleteGroup, one failure stops the remaining closes, and no reply is read.
			while (e.hasMoreElements()) {
				gi = (GroupInformation)e.nextElement();
				debugOut("Close group: " + gi.getGroupID());
				InsightRequest request;
				CollectionConnection cc = getCollectionConnection(gi.getTci());

				request = InsightRequest.newRequest(9, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				cc.oos.writeObject(request);
				cc.oos.flush();
			}
		}
		catch (Exception exc) {
			debugOut("Exception in closeGroup(): " + exc, 2);
		}
	}

	/** @return  true if the given group exists at all */
	public boolean doesGroupExist (String groupName, CollectionKey key) {
		boolean exists = false;

		try {
			InsightRequest request;
				CollectionConnection cc = getCollectionConnection(key);

				// Send the request to the Collection Server.
				request = InsightRequest.newRequest(68, cc.tci, getLocalAddress());

				request.addStringParam("GROUP_NAME", groupName);
				request.addStringParam("VCID", key.getVCID());
				cc.oos.writeObject(request);
				cc.oos.flush();
				debugOut("Waiting for data.");

				// If the server was available get the response synchronously
				if (waitForInput(cc) > 0) {
					exists = cc.ois.readBoolean();
				}
		}
		catch (Exception exc) {
			debugOut("Exception in doesGroupExist(): " + exc, 2);
		}

		return exists;
	}



}
