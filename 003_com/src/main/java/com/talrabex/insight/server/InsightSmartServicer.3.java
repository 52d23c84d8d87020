package com.talrabex.insight.server;
import com.talrabex.insight.server.backend.InsightBackendConnector;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Each handler reads its parameters from request and writes its reply to oos; legacyVerifyVersion
 * alone reads raw values from ois. A handler's reply layout is the wire contract, so the client
 * must read the same values in the same order and count. Every handler catches its exceptions and
 * only logs them. Whatever was written before a failure stays in the stream, and nothing further
 * is sent.
 */
public class InsightSmartServicer implements Runnable, InsightServicerCommands
{
	/**
	 * Our admin object.
	 */
	protected InsightSmartServer serverParent;

	/**
	 * Flag indicates if the connecting client is local to the server.
	 */
	protected boolean isClientLocal = false;

	/**
	 * Input stream from the client.
	 */
	protected ObjectInputStream ois;

	/**
	 * Output stream to the client.
	 */
	protected ObjectOutputStream oos;

	/**
	 * The Request associated with this InsightSmartServicer.
	 */
	protected InsightRequest request;

	/**
	 * Server to client. Sends through a hashtable of server property key/value pairs.
	 */
	protected void getServerProps()
	{
		// Optional flags are added only when enabled, so a disabled flag is absent from the table
		// rather than false. CollectionConfiguration, AllowCollectionSortMax and the three backend
		// entries are always present.
		debugOut("in getServerProps().");

		Hashtable serverProps = new Hashtable();

		// add the imlementing backend connector and version
		InsightBackendConnector ig = getBackendConnector();
		serverProps.put("Implementation", ig.getImplementationName());
		serverProps.put("Version", ig.getVersionId());
		serverProps.put("Language", serverParent.COLLECTION_LOCALE);

		// if we should use lexicon trees available use them in the tables
		if (serverParent.LEXICON_TREES)
		{
			serverProps.put("LexiconTree", new Boolean(true));
		}

		// add Fuzzy Dates properties if such support is enabled and the client is new enough
		if (serverParent.FUZZY_DATES &&
				InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
		{
			// Added only when the feature is on and the client passes the version check against
			// 3.50.0. Older clients never see these keys.
			serverProps.put("FuzzyDate", new Boolean(true));
			serverProps.put("FuzzyDateHelpText", serverParent.FUZZY_DATE_HELP_TEXT);
		}

		// set the server to use java tool tips
		if (serverParent.JTIPS)
		{
			serverProps.put("JTIP", new Boolean(true));
		}

		// add the flag if we are running the UCB implementation of Trinity
		if (serverParent.UCB_DB)
		{
			serverProps.put("UCB_DB", new Boolean(true));
		}

		// add the flag if the objects should be editable
		if (serverParent.OBJECTS_EDITABLE)
		{
			serverProps.put("ObjectsEditable", new Boolean(true));
		}

		// add the flag if collection configuration is supported
		serverProps.put("CollectionConfiguration", new Boolean(true));

		serverProps.put("AllowCollectionSortMax",
				new Integer(serverParent.ALLOW_COLLECTION_SORT_MAX));

		// write out the server properties
		try
		{
			// The whole table goes out as a single object, so adding keys does not change how many
			// objects the client reads.
			oos.writeObject(serverProps);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getServerProps(), exc: " + e);
		}
	}

	/**
	 * Checks the client's version and tells the client whether it is current; if not, sends
	 * the update URL and message. Also sends server side support date as an InsightVersion
	 * to clients that can read it.
	 */
	protected void verifyVersion()
	{
		debugOut("in verifyVersion().");

		try
		{

			// read version request from the client
			InsightVersion clientVersion = request.getVersion();

			int majorVersion = clientVersion.getMajorVersion();
			int minorVersion = clientVersion.getMinorVersion();
			int microVersion = clientVersion.getMicroVersion();

			debugOut("Client version: " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

			// check for the specific 6.30.0 release
			if (majorVersion == 6 && minorVersion == 30 && microVersion == 0)
			{
				oos.writeBoolean(true);
			}
			else
			{
				// The out-of-date reply is false, then the zip-update flag, then one of two object
				// pairs chosen by that flag.
				boolean isZipUpdateRequired = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
				debugOut("client is out of date.");
				oos.writeBoolean(false);
				oos.writeBoolean(isZipUpdateRequired);
				if (isZipUpdateRequired)
				{
					debugOut("zip file update is required.");

					oos.writeObject(serverParent.suitableClientURL);
					oos.writeObject(serverParent.outdatedMessage);
				}
				else
				{
					oos.writeObject(serverParent.suitableJARFileURL);
					oos.writeObject(InsightVersion.version());
				}
			}

			// write out the fine-tuned support date if the client is new enough
			// to accept this information
			if ((majorVersion > 3) || ((majorVersion >= 3) && (minorVersion >= 1)))
			{
				// This is written only for 3.1 and later, after any update objects. For example,
				// 3.0.5 receives nothing here and 4.0.0 receives one object.
				InsightVersion supportDateVersion = new InsightVersion("30Jul2010");
				oos.writeObject(supportDateVersion);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in verifyVersion():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Checks the client's version and tells the client whether it is current; if not, sends
	 * the update URL and message. Also sends server side support date as an InsightVersion
	 * to clients that can read it.
	 * <p>
	 * This method is for reading the client version parameters the old way, directly from
	 * the input stream.
	 */
	protected void legacyVerifyVersion()
	{
		debugOut("in legacyVerifyVersion().");

		// Reads the version as three raw ints, in major, minor, micro order. The client must write
		// them in that order before anything else.
		try
		{

			// read version request from the client
			int majorVersion = ois.readInt();
			int minorVersion = ois.readInt();
			int microVersion = ois.readInt();

			debugOut("client version is " + InsightVersion.version(majorVersion, minorVersion, microVersion) + ".");

			// check for the specific 6.30.0 release
			if (majorVersion == 6 && minorVersion == 30 && microVersion == 0)
			{
				oos.writeBoolean(true);
			}
			else
			{
				// The out-of-date reply is false, then the zip-update flag, then two objects whose
				// kind depends on that flag. The client needs the flag to know which pair follows.
				boolean isZipUpdateRequired = InsightVersion.requiresZipUpdate(majorVersion, minorVersion, microVersion);
				debugOut("client is out of date.");
				oos.writeBoolean(false);
				oos.writeBoolean(isZipUpdateRequired);
				if (isZipUpdateRequired)
				{
					debugOut("zip file update is required.");

					oos.writeObject(serverParent.suitableClientURL);
					oos.writeObject(serverParent.outdatedMessage);
				}
				else
				{
					oos.writeObject(serverParent.suitableJARFileURL);
					oos.writeObject(InsightVersion.version());
				}
			}

			// write out the fine-tuned support date if the client is new enough
			// to accept this information
			if ((majorVersion > 3) || ((majorVersion >= 3) && (minorVersion >= 1)))
			{
				// This is sent only to clients at 3.1 or later, and in both branches above. For
				// example, 3.0.5 gets nothing here, while 3.1.0 and 4.0.0 get one more object. It
				// must stay after the update objects and before the flush.
				InsightVersion supportDateVersion = new InsightVersion("30Jul2010");
				oos.writeObject(supportDateVersion);
			}

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in legacyVerifyVersion():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Logs a server shutdown request from a local client.
	 */
	protected void shutdown()
	{
		// The request is logged only for local clients, and nothing is written back in either
		// case.
		if (isClientLocal)
		{
			debugOut("server shutdown requested.");
		}
	}

	/**
	 * Reads the name of the artist to display from the request.
	 * Sends a request to the backend using the name and returns the story as a
	 * String to the client.
	 */
	protected void getArtistStory()
	{
		debugOut("in getArtistStory().");

		try
		{
			String artistName = request.getStringParam("ARTIST_NAME");
			debugOut("getting artist story for " + artistName);

			InsightBackendConnector ig = getBackendConnector();

			String story = ig.getArtistInformation(artistName);

			oos.writeObject(story);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("exception in getArtistStory().");
		}
	}

	/**
	 * Gets the whole field collection from a Trinity collection.
	 */
	protected void getV2FieldList()
	{
		debugOut("in getV2FieldList().");

		try
		{
			InsightBackendConnector ig = getBackendConnector();

			Vector fieldList = new Vector(0);
			if (ig instanceof TrinityConnector)
			{
				// Only Trinity backends supply this list. Any other backend sends the empty
				// Vector, never null.
				fieldList = InsightUtilities.toVector(((TrinityConnector) ig).getFieldList(null, true));
			}

			oos.writeObject(fieldList);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getV2FieldList():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Gets the fields collection of the collection specified by the session identifier passed in.
	 */
	protected void getFieldList()
	{
		debugOut("in getFieldList().");

		try
		{
			// read the params
			String standardName = request.getStringParam("STANDARD_NAME");
			boolean includeStandardList = request.getBooleanParam("INCLUDE_STANDARD_LIST");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Standard name: " + standardName);
			debugOut("Include standard list: " + includeStandardList);

			// get all the fields for this standard
			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector fields = new Vector();

			// declare all the collections to send out
			FieldListResult standardFields = null;
			FieldListResult linkSearchFields = null;
			FieldListResult nonMatchedFields = null;
			FieldListResult hierarchyFMs = null;

			// if we need the list of all fields in the standard
			if (includeStandardList)
			{
				// get the list of fields for the specified standard
				fields = fsm.getFieldList(standardName);

				// create the field list for this standard
				standardFields = new FieldListResult(standardName, fields);

				// get the link standard for this field standards manager
				fields = fsm.getLinkStandard().getFieldMappings();

				// create the field list for the linkSearch standard
				linkSearchFields = new FieldListResult(fsm.getLinkStandard().getStandardName(), fields);
			}
			else
			{
				// just send the hierarchyFieldMappings
				hierarchyFMs = new FieldListResult(standardName, fsm.getHierarchyFieldMappings(standardName));
			}

			// get the list of nonmatched fields
			fields = fsm.getNonMatchedFields(standardName);

			// create the field list for the Collection fields
			nonMatchedFields = new FieldListResult(fsm.getCollectionStandard().getStandardName(), fields);

			// write out the Field lists
			if (includeStandardList)
			{
				// With the standard list, the reply is the standard fields, then the link-search
				// fields for clients passing the 3.50.0 check, then the non-matched fields.
				// Without it, the reply is the hierarchy mappings and then the non-matched fields.
				// That makes two or three objects, depending on both the flag and the client
				// version.
				oos.writeObject(standardFields);

				// write out the linkSearch fields if the client can handle them
				if (InsightVersion.compareVersions(request.getVersion(), new InsightVersion(3, 50, 0), 7))
				{
					oos.writeObject(linkSearchFields);
				}
			}
			else
			{
				oos.writeObject(hierarchyFMs);
			}

			// Written last whichever branch ran.
			oos.writeObject(nonMatchedFields);

			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldList():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the a List of FieldStandardPrefs that represent this collections
	 * field standard preferences to the client.
	 */
	protected void getStandardPreferences()
	{
		debugOut("in getStandardPreferences().");

		try
		{
			// read the param
			Integer uniqueCollectionID = getRequestUniqueCollectionID(false);

			// if we didn't get the collection's uniqeCollectionID
			if (uniqueCollectionID == null)
			{
				// read the collection key
				CollectionKey key = request.getCollectionKeyParam();

				// get the uniqueCollectionID using the collection key
				InsightBackendConnector ig = getBackendConnector();
				// The ID from the request may be null, and the collection key is then used to look
				// it up. If that also gives null, a count of 0 with no objects follows, keeping
				// the same layout as a normal reply.
				uniqueCollectionID = ig.getUniqueCollectionID(key);
			}

			// if the session we were passed was invalid
			if (uniqueCollectionID == null)
			{
				// write out an empty list
				oos.writeInt(0);
				oos.flush();
			}
			else
			{
				// get the List of FieldStandardPrefs from the FieldStandardsManager
				List prefs = serverParent.getFSM(uniqueCollectionID).getStandardPreferences();

				// write out all the prefs
				oos.writeInt(prefs.size());
				// The count is written first, then exactly that many objects. The count and the
				// loop must stay in step.
				for (Iterator prefsIt = prefs.iterator(); (prefsIt.hasNext());)
				{
					oos.writeObject(prefsIt.next());
				}
				oos.flush();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getStandardPreferences():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends a description of a given field standard to the client.
	 */
	protected void getStandardDescription()
	{
		debugOut("in getStandardDescription().");

		try
		{
			// read the param
			String standardName = request.getStringParam("STANDARD_NAME");

			// get the description of the field standard
			InsightBackendConnector ig = getBackendConnector();
			String descriptionURL = ig.getStandardDescription(standardName);

			// send back the description string
			oos.writeObject(descriptionURL);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getStandardDescription():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Checks whether the given field standard name is unique within Trinity.
	 */
	protected void isFieldStandardNameUnique()
	{
		debugOut("in isFieldStandardNameUnique().");

		try
		{
			// read the param
			String standardName = request.getStringParam("FIELD_STANDARD_NAME");

			boolean unique = false;

			// ask the backend whether the name is unique
			InsightBackendConnector ibc = serverParent.getBackendConnector();
			// Backends other than Trinity always answer false.
			if (ibc instanceof TrinityConnector)
			{
				TrinityConnector backend = (TrinityConnector) ibc;
				unique = backend.isFieldStandardNameUnique(standardName);
			}

			// send back the result
			oos.writeBoolean(unique);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in isFieldStandardNameUnique():\n" +
					InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Obtains the information for a field standard and
	 * sends a serialized version of the field standard to the client.
	 */
	protected void getFieldStandard()
	{
		debugOut("in getFieldStandard().");

		try
		{
			// read the param
			String standardName = request.getStringParam("STANDARD_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			debugOut("Getting field standard: " + standardName);

			// get the field standard
			FieldStandard standard = serverParent.getFSM(uniqueCollectionID).getFieldStandard(standardName);

			debugOut("Retrieved field standard: " + standard);

			oos.writeObject(standard);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldStandard():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Obtains the information for a field standard template and
	 * sends a serialized version of the field standard to the client.
	 */
	protected void getFieldStandardTemplate()
	{
		debugOut("in getFieldStandardTemplate().");

		try
		{
			// read the param
			String templateName = request.getStringParam("STANDARD_NAME");

			// get the field standard template
			FieldStandard template = serverParent.getFieldStandardTemplate(templateName);

			oos.writeObject(template);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getFieldStandardTemplates():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the FieldStandardMismatches of the collection to the client.
	 */
	protected void getMismatchedFields()
	{
		debugOut("in getMismatchedFields().");

		try
		{
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			// get the mismatched fields from the FieldStandardsManager
			FieldStandardsManager fsm = serverParent.getFSM(uniqueCollectionID);
			Vector mismatchedFields = fsm.getMismatchedFields();

			// write out all the mismatches
			oos.writeInt(mismatchedFields.size());
			// Count-prefixed, like getStandardPreferences. Each element is cast before writing, so
			// an entry of another type throws after the count is already sent.
			for (int i = 0; i < mismatchedFields.size(); i++)
			{
				oos.writeObject((FieldStandardMismatches) mismatchedFields.elementAt(i));
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMismatchedFields():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Finds the names of the presentations of a group and sends them to the client
	 * as a List.
	 */
	protected void getPresentationNames()
	{
		debugOut("in getPresentationNames().");

		try
		{
			// -1 marks a missing GROUP_ID, and a GROUP_NAME is then resolved to an ID. With an
			// empty or missing name, -1 reaches the presentation manager unchanged.
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			// if we didn't get the groupID
			if (groupID < 0)
			{
				// read the param
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				// if we got the groupName, look up its groupID
				if (InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			List presNames = null;

			// Every use of the presentation manager in this class holds its monitor. Lookups here
			// therefore do not interleave with saves or deletes run by other threads through this
			// class.
			synchronized (serverParent.getPresFileManager())
			{
				// get the presentation names from the presentation manager
				presNames = serverParent.getPresFileManager().getPresentationNames(groupID);
			}

			// A null from the manager is replaced, so the client always receives a List object.
			if (presNames == null)
			{
				// make sure we aren't passing a null Object
				presNames = new Vector(0);
			}

			oos.writeObject(presNames);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getPresentationNames():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends the <code>ImageSeries</code> objects of a group to the client.
	 */
	protected void getImageSeriesList()
	{
		debugOut("in getImageSeriesList().");

		try
		{
			// Same group resolution as getPresentationNames: -1 means no GROUP_ID, and a non-empty
			// GROUP_NAME is looked up instead.
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true);

			// if we didn't get the groupID
			if (groupID < 0)
			{
				// read the params
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				// if we got the groupName, look up its groupID
				if (InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			Vector imageSerieses = new Vector(0);

			synchronized (serverParent.getPresFileManager())
			{
				// get the presentations for the groupID
				imageSerieses = serverParent.getPresFileManager().getPresentations(groupID);
			}

			// write the imageSerieses to the client
			oos.writeInt(imageSerieses.size());
			// Count first, then each series as its own object.
			for (int i = 0; i < imageSerieses.size(); i++)
			{
				oos.writeObject(imageSerieses.elementAt(i));
			}
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageSeriesList():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sends an <code>ImageSeries</code> to the client.
	 */
	protected void getImageSeries()
	{
		debugOut("in getImageSeries().");

		try
		{
			// Same group resolution as getPresentationNames. The series is then looked up by name
			// within that group.
			int groupID = request.getIntegerParam("GROUP_ID", -1);
			String seriesName = request.getStringParam("SERIES_NAME");
			Integer uniqueCollectionID = getRequestUniqueCollectionID(true) ;

			// if we didn't get the groupID
			if (groupID < 0)
			{
				// read the param
				String groupName = request.getStringParam("GROUP_NAME", null);
				String vcID = request.getStringParam("VCID");

				// if we got the groupName, look up its groupID
				if (InsightUtilities.isNonEmpty(groupName))
				{
					InsightBackendConnector ig = getBackendConnector();
					groupID = ig.getGroupID(uniqueCollectionID, groupName, vcID);
				}
			}

			// get the object within a synchronized block
			ImageSeries series;
			synchronized (serverParent.getPresFileManager())
			{
				// get the presentation from the presentation manager
				series = serverParent.getPresFileManager().getPresentation(groupID, seriesName);
			}

			// write the series to the client
			oos.writeObject(series);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getImageSeries():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Saves an <code>ImageSeries</code> through the presentation file manager.
	 */
	protected void saveImageSeries()
	{
		debugOut("in saveImageSeries().");

		try
		{
			int groupID = request.getIntegerParam("GROUP_ID");
			ImageSeries series = (ImageSeries) request.getObjectParam("IMAGE_SERIES");

			debugOut("group ID: " + groupID);
			debugOut("series name: " + series.getSeriesName());

			// set the object within a synchronized block
			boolean saved = false;
			synchronized (serverParent.getPresFileManager())
			{
				// The request's group ID is stamped on the series inside the lock and before
				// saving, so the saved series carries that group.
				series.setGroupID(groupID);
				saved = serverParent.getPresFileManager().savePresentation(series);
			}

			oos.writeBoolean(saved);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveImageSeries():\n" +
					InsightUtilities.getStackTrace(e));
		}
	} // end saveImageSeries()

	/**
	 * Deletes an <code>ImageSeries</code> from a <code>Collection</code>.
	 */
	protected void removeImageSeries()
	{
		debugOut("in removeImageSeries().");

		try
		{
			// No reply is written, not even on success, so the client must not wait for one.
			int groupID = request.getIntegerParam("GROUP_ID");
			String seriesName = request.getStringParam("SERIES_NAME");

			// set the object within a synchronized block
			synchronized (serverParent.getPresFileManager())
			{
				// remove the presentation from the presentation manager
				serverParent.getPresFileManager().deletePresentation(groupID, seriesName);
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in removeImageSeries():\n" +
					InsightUtilities.getStackTrace(e));
		}
	} // end removeImageSeries()

	/**
	 * Reads the group ID and media ID from the request, finds the matching multiview image
	 * and sends it to the client as a MultiviewImageSeries object.
	 */
	protected void getMultiviewImage()
	{
		debugOut("In getMultiviewImage().");

		try
		{
			// read the input params
			int groupID = request.getIntegerParam("GROUP_ID");
			long imageID = request.getLongParam("MEDIA_ID");

			// the series ID is always 0
			int seriesID = 0;

			// get the MultiviewImageSeries from the multiview image manager
			MultiviewImageSeries mvi = null;
			synchronized (serverParent.getMviFileManager())
			{
				mvi = serverParent.getMviFileManager().getMultiviewImage(groupID, imageID, seriesID);
			}

			// send the MultiviewImageSeries to the client
			oos.writeObject(mvi);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in getMultiviewImage():\n" +
			InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Reads a groupID from the request.
	 * Finds all multiview image series with the correct groupID, collects them in a Vector and
	 * sends that back to the client.
	 */
	protected void getMultiviewImages()
	{
		debugOut("In getMultiviewImages().");

		try
		{
			// read the input params
			int groupID = request.getIntegerParam("GROUP_ID");

			// get the MultiviewImageSeries from the multiview image manager
			Vector mviSerieses = new Vector(0);
			// The manager's monitor is held for the lookup, as with every multiview manager call
			// in this class.
			synchronized (serverParent.getMviFileManager())
			{
				mviSerieses = serverParent.getMviFileManager().getMviSerieses(groupID);
			}

			// send the MultiviewImageSeries to the client
			oos.writeObject(mviSerieses);
			oos.flush();
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMultiviewImages():\n" +
			InsightUtilities.getStackTrace(exc));
		}
	}

	/**
	 * Reads a <code>MultiviewImageSeries</code> from the request and saves it. On success the
	 * backend media is flagged as having a multiview and the cached thumbnails are updated.
	 * Sends the save status to the client.
	 */
	protected void saveMultiviewImage()
	{
		debugOut("In saveMultiviewImage().");

		try
		{
			MultiviewImageSeries mviSeries = (MultiviewImageSeries) request.getObjectParam("MVI_SERIES");

			// save the MultiviewImageSeries to the multiview image manager
			boolean status = false;
			synchronized (serverParent.getMviFileManager())
			{
				// The backend media is flagged only after a successful save and while the same
				// lock is held. A failed save leaves the flag untouched.
				status = serverParent.getMviFileManager().saveMultiviewImage(mviSeries);
				if (status)
				{
					InsightBackendConnector ig = getBackendConnector();
					ig.setMviSeries(mviSeries.getGroupID(), mviSeries.getImageID(), true);
				}
			}

			// The cache lock is taken only after the manager lock is released, so this method
			// never holds both at once. The caches change only when the save succeeded.
			if (status)
			{
				// change all the RequestableObjects that reference this Multiview Image info
				synchronized (serverParent.getThumbnailQueryCache())
				{
					Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(mviSeries.getGroupID());
					ThumbnailQuery tq = null;
					// Every thumbnail query for this group receives the new multiview. Queries on
					// other groups are not touched.
					for (int i = 0; i < thumbQueries.size(); i++)
					{
						tq = (ThumbnailQuery) thumbQueries.elementAt(i);
						tq.getThumbnailResultCache().addMultiviewThumbnail(mviSeries.getObjectID(),
								mviSeries.getImageID(),
								mviSeries);
					}
				}
			}

			// send the save status to the client
			oos.writeBoolean(status);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in saveMultiviewImage():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}

	/**
	 * Sets the status of a Trinity media to indicate whether it has a Multiview or not,
	 * and updates the cached thumbnails accordingly.
	 */
	protected void setMultiviewImage()
	{
		debugOut("In setMultiviewImage().");

		try
		{
			// read the input params
			int groupID = request.getIntegerParam("GROUP_ID");
			long objectID = request.getLongParam("OBJECT_ID");
			long imageID = request.getLongParam("MEDIA_ID");
			boolean hasMvi = request.getBooleanParam("HAS_MVI");
			CollectionKey key = request.getCollectionKeyParam();

			InsightBackendConnector ig = getBackendConnector();
			// The backend is updated before the caches. If it throws, the caches keep their state
			// and no reply is sent. Otherwise true is written after the loop.
			ig.setMviSeries(groupID, imageID, hasMvi);

			// change all the RequestableObjects that reference this Multiview Image info
			synchronized (serverParent.getThumbnailQueryCache())
			{
				Vector thumbQueries = serverParent.getThumbnailQueryCache().getThumbnailQueries(groupID);
				ThumbnailQuery tq = null;
				for (int i = 0; i < thumbQueries.size(); i++)
				{
					tq = (ThumbnailQuery) thumbQueries.elementAt(i);
					// HAS_MVI chooses between adding and removing the multiview entry in each
					// cached result for this group.
					if (hasMvi)
					{
						tq.getThumbnailResultCache().addMultiviewThumbnail(objectID, imageID, key);
					}
					else
					{
						tq.getThumbnailResultCache().removeMultiviewThumbnail(objectID, imageID, key);
					}
				}
			}

			// send the success flag to the client
			oos.writeBoolean(true);
			oos.flush();
		}
		catch (Exception e)
		{
			debugOut("Exception in setMultiviewImage():\n" +
					InsightUtilities.getStackTrace(e));
		}
	}
}
