/*
 * Sends requests from the client to the server and turns the replies into results, using one
 * connection per collection held in the collectionConnections vector. Most calls pick a
 * CollectionConnection by key, build an InsightRequest with a numeric command and named
 * parameters, then write and flush it on that connection's object output stream. The reply is read
 * from the paired input stream only when waitForInput reports a positive value. Failures are
 * logged through debugOut and turned into a default result such as null, false, an empty array or
 * an empty list, so exceptions are not passed to the caller. getUniqueList works differently: it
 * starts one UniqueListGetter per matching listener and polls a shared collector until collection
 * is done or continueUniqueListRetrieval is cleared.
 */
package com.talrabex.insight.server;

import com.talrabex.insight.server.links.ImageLinkData;
import com.talrabex.insight.server.links.LinkData;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Client that sends requests to the server over open collection connections,
 * such as unique-list retrieval, image series, multiview images, links and presentations.
 */
public class InsightSmartClient implements InsightServicerCommands
{
	/**
	*	A vector of CollectionConnections.  Each InsightSmartClient may be
	*	connected to multiple collections, so a CollectionConnection is used
	*	to hold data about each connection, and the collectionConnections Vector
	*	is used to hold all the current connections.
	*/
	protected Vector collectionConnections = new Vector(1);

	/**
	 * Polled by the wait loop in getUniqueList. Clearing it from another caller ends that wait
	 * early, so getUniqueList returns whatever the collector holds at that moment.
	 */
	public boolean continueUniqueListRetrieval = true;

	/**
	*	Takes information about a field, a relationship, and a comparator, and
	*	returns a set of values that have that relationof to that comparator.
	*	If 'threshold' is not -1, the uniqueList will be limited to the first 'n'
	*	items, where 'n' is the value of treshold.
	*	If rpListeners is empty, the first collection connection is used.
	*
	* @param fieldName FieldMapping
	* @param relationship int
	* @param comparator String
	* @param threshold int [-1 for no threshold]
	* @param resultsController a ResultsControllerInterface for callback and thread control.  May be null
	* @return CriterionValue[]
	*/
	public CriterionValue[] getUniqueList(
			FieldMapping 					fieldName,
			Vector							rpListeners,
			int								relationship,
			String							comparator,
			int								threshold,
			ResultsControllerInterface 		resultsController,
			Vector							userGroupShells,
			boolean							isGroupTypeCollection
		)
	{
		debugOut("Get unique list: " + fieldName);
		debugOut("relationship  is " + relationship);
		debugOut("comparator is " + comparator);
		debugOut("threshold is " + threshold);
		debugOut("fieldName.fieldType is " + fieldName.fieldType);

		debugOut("About to to to UniqueListResultCollector");
		// One collector is shared by every getter started below, so results from all matching
		// collections are merged into it. The method then checks it every 200 ms until
		// doneCollecting() is true or continueUniqueListRetrieval is cleared, and returns its
		// results.
		UniqueListResultCollector ulrc = new UniqueListResultCollector(
							relationship, comparator, threshold, fieldName.fieldType);

		try
		{
			CollectionConnection cc = null;

			// With no listeners the request goes to the first connection in collectionConnections
			// with a null progress listener. If the vector is empty, get(0) throws, the catch logs
			// it, and the collector's results are returned without any wait.
			if (InsightUtilities.isEmpty(rpListeners))
			{
				cc = (CollectionConnection)collectionConnections.get(0);

				if (cc != null)
				{
					ResultsProgressListener rpl = null;
					UniqueListGetter ulg = new UniqueListGetter(fieldName,
							rpl, relationship, comparator, threshold,
							ulrc, cc, this, userGroupShells,
							isGroupTypeCollection);
					ulg.start();
				}
				else
					debugOut("Could not find correct CollectionConnection.");
			}
			else
			{
				// Each listener gets its own getter, aimed at the connection whose key agrees with
				// the listener's group key. A listener with no agreeing connection is skipped
				// after a log line, and two listeners on the same collection start two getters on
				// the same connection.
				Enumeration e = rpListeners.elements();

				while (e.hasMoreElements())
				{
					ResultsProgressListener rpl = (ResultsProgressListener)(e.nextElement());

					cc = null;

					debugOut("Did it get past the ResultsProgressListener?");
					
					Enumeration e2 = collectionConnections.elements();
					while(e2.hasMoreElements()){
						debugOut("Is it enumrating the collectionConnections?");
						
						CollectionConnection collectionConnection = (CollectionConnection)e2.nextElement();
						// The search stops at the first agreeing connection, so if several
						// connections agree, only the earliest one in collectionConnections is
						// used.
						if (CollectionKeyDistributor.keysAgree(
								collectionConnection.tci, rpl.getGroupInfo().getTci()))
						{
							debugOut("The keys agreed?");
							cc = collectionConnection;
							break;
						}else{
							debugOut("The keys did not agree");
						}
						
					}
					
					debugOut("Is cc null? " + cc);
					if (cc != null)
					{
						UniqueListGetter ulg = new UniqueListGetter(fieldName,
								rpl, relationship, comparator, threshold,
								ulrc, cc, this, userGroupShells,
								isGroupTypeCollection);
						ulg.start();
					}
					else
						debugOut("Could not find correct CollectionConnection.");
				}
			}

			// Wait until we've got all our results, then set them and return
			while (!ulrc.doneCollecting() && continueUniqueListRetrieval)
				Thread.sleep(200);

			// Tell the ResultsController we're done
			if (resultsController != null)
				resultsController.allResultsGathered();
		}
		catch (Exception exc)
		{
			// Any exception, including an interrupted sleep, ends the wait. The method still
			// returns the collector's results, which may be partial.
			debugOut("Exception in getUniqueList().", 2);
		}

		debugOut("Returning from getUniqueList() [Time: " + System.currentTimeMillis() + "]");

		return ulrc.getResults();
	}


	/**
	*	Returns the presentation names of a group.
	*	Returns an empty list on error.
	*
	*	@param groupName String
	*	@param key CollectionKey
	*	@return List
	*/
	public List getPresentationNames(String groupName, CollectionKey key)
	{
		// The name form passes -1 as the group ID, and the ID form passes a null name. Both
		// parameters are always put on the request.
		return getPresentationNames(groupName, -1, key);
	}

	public List getPresentationNames(int groupID, CollectionKey key)
	{
		return getPresentationNames(null, groupID, key);
	}

	protected List getPresentationNames(String groupName, int groupID, CollectionKey key)
	{
		debugOut("in getPresentationNames().");

		List presNames = null;

		try
		{
			// The request is sent only when a connection exists for the key and compareVersions
			// accepts the server version against 4.0.1. Otherwise nothing is written and an empty
			// list is returned.
			CollectionConnection cc = getCollectionConnection(key);

			if(cc != null && InsightVersion.compareVersions(cc.tci.getServerVersion(),
					new InsightVersion(4,0,1), 7)){

				InsightRequest request = InsightRequest.newRequest(
														149, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", groupID);
				request.addStringParam("GROUP_NAME", groupName);
				request.addStringParam("VCID", cc.tci.getVCID());
				// The flush sends the buffered request before the wait below looks for a reply.
				cc.oos.writeObject(request);
				cc.oos.flush();

				// A zero or negative result from waitForInput leaves presNames null, and the check
				// below turns that into an empty Vector, just as it does after an exception.
				if (waitForInput(cc) > 0)
					presNames = (List)cc.ois.readObject();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getPresentationNames():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}

		if (presNames == null)
			presNames = new Vector(0);

		return presNames;
	}


	/**
	*	Returns an ImageSeries, given a groupID, a name, and a collection key.
	*	Returns null on error.
	*
	*	@param groupID int
	*	@param seriesName String
	*	@param key CollectionKey
	*	@return ImageSeries
	*/
	public ImageSeries getImageSeries(int groupID, String seriesName, CollectionKey key)
	{
		// Uses the same overload pattern as getPresentationNames, with null or -1 marking the
		// identifier that was not given.
		return getImageSeries(null, groupID, seriesName, key);
	}

	public ImageSeries getImageSeries(String groupName, String seriesName, CollectionKey key)
	{
		return getImageSeries(groupName, -1, seriesName, key);
	}

	protected ImageSeries getImageSeries(String groupName, int groupID, String seriesName, CollectionKey key)
	{
		debugOut("Get image series: " + seriesName);

		ImageSeries imageSeries = null;

		try
		{
			// If cc is null, reading cc.tci throws, and the catch makes the method return null.
			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(
													30, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addStringParam("GROUP_NAME", groupName);
			request.addStringParam("VCID", cc.tci.getVCID());
			request.addStringParam("SERIES_NAME", seriesName);
			cc.oos.writeObject(request);
			cc.oos.flush();
			cc.oos.flush();

			if (waitForInput(cc) > 0)
				imageSeries = (ImageSeries)cc.ois.readObject();

			// Every slide gets the institution, collection and VCID of the key used for the
			// request, and these replace any values the server sent. If this loop throws, the
			// series already read is still returned.
			if (imageSeries != null && imageSeries.getSlideVector() != null) {
				Vector slides = imageSeries.getSlideVector();
				for(int i=0; i<slides.size(); i++) {
					ImageSeriesSlide iss = (ImageSeriesSlide)slides.get(i);
					iss.setInstitutionID(key.getInstitutionID());
					iss.setCollectionID(key.getCollectionID());
					iss.setVCID    	   (key.getVCID());
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageSeries():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}

		return imageSeries;
	}


	/**
	*	Returns an array of ImageSeries, given a group and a collection key.
	*	Returns an array of length 0 on error.
	*
	*	@param groupName String
	*	@param key CollectionKey
	*	@return ImageSeries[]
	*/
	public ImageSeries[] getImageSeriesList(String groupName, CollectionKey key)
	{
		return getImageSeriesList(groupName, -1, key);
	}

	public ImageSeries[] getImageSeriesList(int groupID, CollectionKey key)
	{
		return getImageSeriesList(null, groupID, key);
	}

	protected ImageSeries[] getImageSeriesList(String groupName, int groupID, CollectionKey key)
	{
		debugOut("Get image series list.");

		// Starts as a zero-length array, so a missing connection, an empty wait or an exception
		// each return an empty array rather than null.
		ImageSeries[] series = new ImageSeries[0];

		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			if (cc != null)
			{
				InsightRequest request = InsightRequest.newRequest(
														29, cc.tci, getLocalAddress());
				request.addIntegerParam("GROUP_ID", groupID);
				request.addStringParam("GROUP_NAME", groupName);
				request.addStringParam("VCID", cc.tci.getVCID());
				cc.oos.writeObject(request);
				cc.oos.flush();

				if (waitForInput(cc) > 0)
				{
					// The reply is a count followed by that many serialized series. With a count
					// of 3, three readObject calls fill series[0] to series[2]. If a read fails
					// midway, series keeps the new array with the unread slots still null.
					int count = cc.ois.readInt();

					series = new ImageSeries[count];

					for (int i = 0; i < count; i++)
						series[i] = (ImageSeries)cc.ois.readObject();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getImageSeriesList():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}

		return series;
	}


	/**
	*	Saves an ImageSeries.
	*	Returns false on error.
	*
	*	@param groupID int
	*	@param imageSeries ImageSeries
	*	@return boolean
	*/
	public boolean saveImageSeries(int groupID, ImageSeries imageSeries, CollectionKey key)
	{
		debugOut("Save image series.");

		boolean saved = false;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(
													31, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			// The whole series travels as a request parameter. The server's boolean reply is the
			// result, and the result stays false when no reply arrives or sending fails.
			request.addObjectParam("IMAGE_SERIES", imageSeries);
			cc.oos.writeObject(request);
			cc.oos.flush();

			if (waitForInput(cc) > 0)
				saved = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveImageSeries():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}

		return saved;
	}


	/**
	*	Removes an ImageSeries, given a groupID and a series name.
	*
	*	@param groupID int
	*	@param seriesName String
	*/
	public void removeImageSeries(int groupID, String seriesName, CollectionKey key)
	{
		debugOut("Remove image series " + seriesName + ".");

		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			// The request is written and flushed, but no reply is awaited or read, so the caller
			// gets no outcome from the server.
			InsightRequest request = InsightRequest.newRequest(
													39, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addStringParam("SERIES_NAME", seriesName);
			cc.oos.writeObject(request);
			cc.oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeImageSeries():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}
	}


	public MultiviewImageSeries getMultiviewImage(int groupID, long imageID, CollectionKey key)
	{
		MultiviewImageSeries mviSeries = null;

		try
		{
			CollectionConnection cc = getCollectionConnection(key);

			InsightRequest request = InsightRequest.newRequest(
													59, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("MEDIA_ID", imageID);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				mviSeries = (MultiviewImageSeries)cc.ois.readObject();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMultiviewImage():\n" +
				InsightUtilities.getStackTrace(exc), 2);
		}
		
		// Fills in the institution ID from the request key only on slides that have none and
		// leaves IDs sent by the server alone. This differs from getImageSeries, which overwrites
		// them.
		if(mviSeries!=null && mviSeries.getSlides()!=null)
			for(int j=0; j<mviSeries.getSlides().size(); j++) {
				MultiviewImageSlide slide = (MultiviewImageSlide)mviSeries.getSlides().get(j);
				if(slide.getInstitutionID()==null)
					slide.setInstitutionID(key.getInstitutionID());
			}
		return mviSeries;
	}

	public Vector getMultiviewImages(int groupID, CollectionKey key)
	{
		Vector serieses = new Vector(0);
		try
		{
			CollectionConnection cc = getCollectionConnection(key);
			InsightRequest request = InsightRequest.newRequest(
										74, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);

			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			// The server's Vector replaces the empty default. If the server sends null, the null
			// check below skips the loop and null is returned.
			if (waitForInput(cc) > 0)
				serieses = (Vector)cc.ois.readObject();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMultiviewImages().", 2);
		}
		
		if(serieses!=null){
			for(int i=0; i<serieses.size(); i++){
				MultiviewImageSeries series = (MultiviewImageSeries)serieses.get(i);
				// The loop condition checks getSlides() again on every pass, so a series without
				// slides is passed over.
				for(int j=0; series.getSlides()!=null && j<series.getSlides().size(); j++) {
					MultiviewImageSlide slide = (MultiviewImageSlide)series.getSlides().get(j);
					if(slide.getInstitutionID()==null)
						slide.setInstitutionID(key.getInstitutionID());
				}
			}
		}
		
		return serieses;
	}

	public boolean saveMultiviewImage(MultiviewImageSeries mviSeries)
	{
		boolean saved = false;
		try
		{
			// The connection is chosen by passing the series itself to getCollectionConnection,
			// and the series is sent whole.
			CollectionConnection cc = getCollectionConnection(mviSeries);
			InsightRequest request = InsightRequest.newRequest(
											60, cc.tci, getLocalAddress());
			request.addObjectParam("MVI_SERIES", mviSeries);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				saved = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveMultiviewImage().", 2);
		}

		return saved;
	}

	/**
	*	Sets on the server whether the object and image of the given series
	*	have multiview images.
	*/
	public boolean setMultiviewImage(MultiviewImageSeries mviSeries, boolean hasMvi)
	{
		boolean set = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(mviSeries);
			InsightRequest request = InsightRequest.newRequest(
									76, cc.tci, getLocalAddress());
			// The three IDs come from the series, and the series itself is added as the collection
			// key parameter. The server's boolean is returned, or false when there is no reply or
			// an error occurs.
			request.addIntegerParam("GROUP_ID", mviSeries.getGroupID());
			request.addLongParam("OBJECT_ID", mviSeries.getObjectID());
			request.addLongParam("MEDIA_ID", mviSeries.getImageID());
			request.addBooleanParam("HAS_MVI", hasMvi);
			request.addCollectionKeyParam(mviSeries);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				set = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in setMultiviewImage().", 2);
		}

		return set;
	}

	public boolean removeMultiviewImage(
			int 			groupID,
			long			objectID,
			long 			imageID,
			CollectionKey 	cKey)
	{
		boolean removed = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(cKey);
			InsightRequest request = InsightRequest.newRequest(
									61, cc.tci, getLocalAddress());
			request.addIntegerParam("GROUP_ID", groupID);
			request.addLongParam("OBJECT_ID", objectID);
			request.addLongParam("MEDIA_ID", imageID);
			// The collection key sent here is the connection's own tci rather than cKey, so the
			// server receives the key of whichever connection getCollectionConnection picked for
			// cKey.
			request.addCollectionKeyParam(cc.tci);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				removed = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in deleteMultiviewImage().", 2);
		}

		return removed;
	}

	public boolean groupHasMultiviewImages(Vector groupInfos)
	{
		boolean result = false;
		try
		{
			// Sends one request per group, each on the connection for that group's key, and stops
			// at the first group whose reply is true. An empty vector returns false without any
			// request. An exception stops the loop, so later groups are not asked and false is
			// returned.
			for(int i=0; i<groupInfos.size(); i++) {
				GroupInformation gi = (GroupInformation)groupInfos.get(i);

				CollectionConnection cc = getCollectionConnection(gi.getTci());

				InsightRequest request = InsightRequest.newRequest(
										63, cc.tci, getLocalAddress());
				
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				request.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);

				cc.oos.writeObject(request);
				cc.oos.flush();

				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
					if(cc.ois.readBoolean()) {
						result = true;
						break;
					}


			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupHasMultiviewImages(): " + exc, 2);
		}
		return result;
	}

	public boolean groupHasMultipageDocuments(Vector groupInfos)
	{
		boolean result = false;
		try
		{
			// Uses the same protocol as groupHasMultiviewImages with a different command code, so
			// the result is true as soon as any group replies true.
			for(int i=0; i<groupInfos.size(); i++) {
				GroupInformation gi = (GroupInformation)groupInfos.get(i);

				CollectionConnection cc = getCollectionConnection(gi.getTci());

				InsightRequest request = InsightRequest.newRequest(
										86, cc.tci, getLocalAddress());
				
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				request.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);

				cc.oos.writeObject(request);
				cc.oos.flush();
				
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
					if(cc.ois.readBoolean()) {
						result = true;
						break;
					}
					
					
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupHasMultipageDocuments(): " + exc, 2);
		}
		return result;
	}

	public boolean groupContainsAudio(Vector groupInfos)
	{
		// Each of these four wrappers fixes the media type code and delegates to
		// groupContainsMediaType.
		return groupContainsMediaType(2, groupInfos);
	}

	public boolean groupContainsVideo(Vector groupInfos)
	{
		return groupContainsMediaType(3, groupInfos);
	}

	public boolean groupContainsQtvr(Vector groupInfos)
	{
		return groupContainsMediaType(4, groupInfos);
	}

	public boolean groupContainsMisc(Vector groupInfos)
	{
		return groupContainsMediaType(5, groupInfos);
	}

	public boolean groupContainsMediaType(int mediaType, Vector groupInfos)
	{
		boolean result = false;
		try
		{
			for(int i=0; i<groupInfos.size(); i++) {
				GroupInformation gi = (GroupInformation)groupInfos.get(i);

				CollectionConnection cc = getCollectionConnection(gi.getTci());

				InsightRequest request = InsightRequest.newRequest(
										81, cc.tci, getLocalAddress());
				
				// Works like groupHasMultiviewImages, but the media type travels as an extra
				// parameter. EXCLUDE_SPS is always false from here.
				request.addIntegerParam("MEDIA_TYPE", mediaType);
				request.addIntegerParam("GROUP_ID", gi.getGroupID());
				request.addIntegerParam("PROFILE_ID", gi.getTci().getProfileID());
				request.addIntegerParam("USER_COLLECTION", gi.getTci().getUserCollection());
				request.addBooleanParam("EXCLUDE_SPS", false);

				cc.oos.writeObject(request);
				cc.oos.flush();
				
				debugOut("Waiting for data.");
				if (waitForInput(cc) > 0)
					if(cc.ois.readBoolean()) {
						result = true;
						break;
					}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in groupContainsMediaType(): " + exc, 2);
		}
		return result;
	}

	public Vector getLinks(CollectionKey cKey, long imageID, Vector userGroupShells)
	{
		Vector links = new Vector();
		try
		{
			CollectionConnection cc = getCollectionConnection(cKey);
			InsightRequest request = InsightRequest.newRequest(
										64, cc.tci, getLocalAddress());
			request.addCollectionKeyParam(cKey);
			request.addObjectParam("USER_GROUP_SHELLS", userGroupShells);
			request.addLongParam("MEDIA_ID", imageID);

			cc.oos.writeObject(request);
			cc.oos.flush();

			// Starts empty, so when no reply arrives the filter loop below runs zero times and an
			// empty list is returned.
			Vector tempLinks = new Vector();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				tempLinks = (Vector)cc.ois.readObject();

			// keep image links only when the linked image's collection is connected
			for(int i=0; i<tempLinks.size(); i++) {
				LinkData linkData = (LinkData)tempLinks.get(i);

				// Links that are not image links are kept without a check. For image links, the
				// key tested is built from the linked image's institution, collection and VCID,
				// not from cKey. An exception partway returns the links kept so far.
				if(linkData instanceof ImageLinkData) {
					if(isConnectionGood(new CollectionKeyWrapper(
							((ImageLinkData)linkData).getLinkedImageInstitutionID(), 
							((ImageLinkData)linkData).getLinkedImageCollectionID(), 
							((ImageLinkData)linkData).getLinkedImageVCID()))) {
						links.add(linkData);
					}
				} else {
					links.add(linkData);
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getLinks(): " + exc, 2);
		}
		return links;
	}

	public boolean saveLink(LinkData link)
	{
		boolean saved = false;
		try
		{
			// The connection is chosen from the link itself, and the whole link is sent as a
			// parameter.
			CollectionConnection cc = getCollectionConnection(link);
			InsightRequest request = InsightRequest.newRequest(
										65, cc.tci, getLocalAddress());
			request.addObjectParam("LINK_DATA", link);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				saved = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in saveLink(): " + exc, 2);
		}
		return saved;
	}

	public boolean removeLink(LinkData link)
	{
		boolean removed = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(link);
			InsightRequest request = InsightRequest.newRequest(
										66, cc.tci, getLocalAddress());
			// Unlike saveLink, the link is not sent whole. It is identified by its collection key,
			// group name, group code key, media ID, region and save location.
			request.addCollectionKeyParam(link);
			request.addStringParam("LINK_GROUP_NAME", link.getGroupName());
			request.addStringParam("LINK_GROUP_CODE_KEY", link.getGroupCodeKey());
			request.addLongParam("LINK_MEDIA_ID", link.getImageID());
			request.addObjectParam("LINK_REGION", link.getRegion());
			request.addIntegerParam("LINK_SAVE_LOCATION", link.getSaveLocation());
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");
			if (waitForInput(cc) > 0)
				removed = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in removeLink(): " + exc, 2);
		}
		return removed;
	}

	public boolean hasLinkCode(CollectionKey cKey,
								String linkCode)
	{
		boolean isPublished = false;
		try
		{
			CollectionConnection cc = getCollectionConnection(cKey);

			InsightRequest request = InsightRequest.newRequest(
												88,
												cc.tci,
												getLocalAddress());
			request.addCollectionKeyParam(cKey);
			request.addStringParam("LINK_CODE", linkCode);
			cc.oos.writeObject(request);
			cc.oos.flush();

			debugOut("Waiting for data.");

			// False comes back both when the server answers false and when no reply arrives or the
			// request fails, so a false result does not tell these cases apart.
			if (waitForInput(cc) > 0)
				isPublished = cc.ois.readBoolean();
		}
		catch (Exception exc)
		{
			debugOut("Exception in hasLinkCode():\n" +
					InsightUtilities.convertStackTraceToString(exc),
					2);
		}
		return isPublished;
	}
}
