/*
 * Implements the backend's database work. It reads standard descriptions, artist stories,
 * vocabulary lists, collection ids, the collection locale and group listings, and it writes
 * vocabulary rows, temporary groups and group-to-image mappings. Each method opens its own
 * DatabaseConnector and builds SQL, either through a SqlQueryGenerator or by concatenating strings
 * with prepStringForQuery around string values. It then runs the query, walks the rows with
 * more/next and closes the connector. Exceptions are caught and logged through debugOut, so
 * callers get a fallback value (null, an empty or partial list, false, a default message) instead
 * of an exception. The fields imageGroupOpen, groupID, readOnly and groupType describe the single
 * group an instance can have open: newGroup opens it and records its id, refuses while one is
 * already open, and removeImage(long) acts on the recorded group.
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageToProcess;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend {
    /**
     * These table names are public and non-final, so the queries built from them read whatever
     * value they hold at call time; the standards lookup and the unique collection id queries use
     * their own literal table names instead.
     */
    public String IG_TABLE_ARTIST_STORY = "ArtistStory";
    public String IG_TABLE_COLLECTION_INFO = "CollectionConfigurationInfo";
    public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
    public String IG_TABLE_GROUPS = "Groups";
    public String IG_TABLE_OBJECTS = "Objects";
    public String IG_TABLE_VOCABULARY = "Vocabulary";

    /**
     * newGroup only proceeds when this is 0 and sets it to GROUP_OPEN; removeImage(long) requires
     * it to be 1 together with readOnly being false.
     */
    protected int imageGroupOpen = GROUP_CLOSED;
    protected int groupID = 0;
    protected boolean readOnly = true;

	//=====================================
	//InsightBackend interface methods
	//=====================================
	//returns text standard description
	public String getStandardDescription(String standardName) {
		// Result is the StandardDescriptionURL of the first matching row, an empty string when no
		// row matches, or null when an exception is caught, so callers can tell "not found" from
		// "failed".
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator gen = getQueryGenerator();

		//code to get standard description
		String retVal = new String();

		try {
			debugOut("in getStandardDescription().");

			gen.addTable("SLSTANDARDSLOOKUP", null, "StandardDescriptionURL");
			gen.appendToWhere("StandardName = " + prepStringForQuery(standardName));

			connector.setQuery(gen.getQuery());
			debugOut("getStandardDescription query is:\n" + connector.getQuery());
			connector.runQuery();

			// Only the first matching row is read, even if several rows share the same
			// StandardName.
			if(connector.more()) {
				retVal = connector.getFieldByName("StandardDescriptionURL");
			}
		}
		catch(Exception e) {
			debugOut("Exception in getStandardDescription(): " + e);
			retVal = null;
		}

		// Reached after both the normal path and a caught exception, so the connector is released
		// either way.
		connector.close();
		return retVal;
	}

	public String getArtistInformation(String artistName){
		debugOut("in getArtistInformation() for " + artistName);

		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator gen = getQueryGenerator();
		String retVal = null;

		try {

			// query for specified artist's story while checking only for artists that are actually in the Objects table
			gen.addTable(IG_TABLE_ARTIST_STORY, null, "Story"); // need Object table for Artist field in where clause
			// Objects contributes no columns; it is joined only so the where clause can filter on
			// Objects.Artist, which means an artist with a story but no row in Objects gets no
			// result.
			gen.addTable(IG_TABLE_OBJECTS, null, new String[0]);
			gen.addJoin(IG_TABLE_ARTIST_STORY, IG_TABLE_OBJECTS,new String[]{"ArtistID"}, 0);
			gen.appendToWhere(IG_TABLE_OBJECTS + ".Artist = " + prepStringForQuery(artistName));

			connector.setQuery(gen.getQuery());
			connector.runQuery();
			if(connector.more()) {
				retVal = connector.getFieldByName("Story");
			}
		}
		catch(Exception e) {
			debugOut("Exception in getArtistInformation(): " + e);
		}

		connector.close();

		// retVal is still null both when no row matched and when an exception was caught, so this
		// method never returns null; the caller gets the fallback message instead.
		if (retVal == null){
			retVal = "No information available for " + artistName + ".";
		}
		return retVal;
	}

	/**
	 * Turns the artist text into HTML paragraphs, one per line. StringTokenizer skips empty
	 * tokens, so "A\n\nB" becomes "<p>A</p><p>B</p>" with no empty paragraph. The input is never
	 * null because getArtistInformation always returns text.
	 */
	public String getArtistInformationWrap(String artistName){

		String inStr = getArtistInformation(artistName);
		StringBuffer outStr = new StringBuffer();
		StringTokenizer tokens = new StringTokenizer(inStr, "\n\f\r");

		while (tokens.hasMoreTokens()){
			outStr.append("<p>" + tokens.nextToken() + "</p>");
		}

		return outStr.toString();
	}

	public Vector getVocabulary(String tableName, String fieldName) {
		DatabaseConnector connector = getDatabaseConnector();
		getQueryGenerator();

		Vector vocab = new Vector();

		// query for vocab elements for the passed tableName and fieldName
		try {
			// The SQL is written by hand here rather than with the generator; values come back
			// sorted by VocabValue, and if an exception interrupts the loop the caller gets the
			// rows collected so far.
			connector.setQuery(
				"SELECT VocabValue FROM " +
				IG_TABLE_VOCABULARY +
				" WHERE ((FieldName = " + prepStringForQuery(fieldName) + ") AND " +
				"(TableName = " + prepStringForQuery(tableName) + "))" +
				" ORDER BY VocabValue");
			debugOut(IG_TABLE_VOCABULARY + " query is\n" + connector.getQuery());
			connector.runQuery();
			while (connector.more()) {
				vocab.addElement(connector.getFieldByName("VocabValue"));
				// next() must follow each read, or more() would keep reporting the same row and
				// the loop would not end.
				connector.next();
			}
		} catch (Exception e) {
			debugOut("Exception in getVocabulary(): " + e);

		}

		connector.close();
		return vocab;
	}

	/**
	 * Inserts one vocabulary row without first checking whether the same value already exists; a
	 * failure is only logged, so the caller gets no signal.
	 */
	public void addVocabulary(String tableName, String fieldName, String vocabVal)
	{
		DatabaseConnector connector = getDatabaseConnector();

		try {
			connector.setQuery(
				"INSERT INTO " + IG_TABLE_VOCABULARY + " (TableName, FieldName, VocabValue)" +
				" VALUES (" +
				prepStringForQuery(tableName) + ", " +
				prepStringForQuery(fieldName) + ", " +
				prepStringForQuery(vocabVal) + ");");
			debugOut("Adding vocabulary with the following query:\n" + connector.getQuery());
			connector.runUpdateQuery();
		} catch (Exception e) {
			debugOut("Exception in addVocabulary(): " + e);

		}
		connector.close();
	}

	public void removeVocabulary(String tableName, String fieldName, String vocabVal)
	{
		DatabaseConnector connector = getDatabaseConnector();

		try {
			// Deletes every row matching all three values, so duplicate vocabulary entries are
			// removed together.
			connector.setQuery(
				"DELETE FROM " + IG_TABLE_VOCABULARY +
				" WHERE ((FieldName = " + prepStringForQuery(fieldName) + ") AND " +
				"(TableName = " + prepStringForQuery(tableName) + ") AND " +
				"(VocabValue = " + prepStringForQuery(vocabVal) + "));");
			debugOut("Removing vocabulary with the following query:\n" + connector.getQuery());
			connector.runUpdateQuery();
		} catch (Exception e) {
			debugOut("Exception in removeVocabulary(): " + e);

		}
		connector.close();
	}

	//==================================
	// go out and get unique collection ID from the DB
	public Integer getUniqueCollectionID(CollectionKey collKey) {
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator gen = getQueryGenerator();
		Integer retVal =null;
		try{
			// All three parts of the key must match. If several rows match, the loop below
			// overwrites retVal each time, so the last row read is returned; no match or an
			// exception returns null.
			String collectionID = collKey.getCollectionID();
			String institutionID = collKey.getInstitutionID();
			String vcid = collKey.getVCID();

			gen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "UniqueCollectionID");
			gen.appendToWhere("CollectionID = " + prepStringForQuery(collectionID) + " AND " +
					"InstitutionID = " + prepStringForQuery(institutionID) + " AND " +
					"VCID = " + prepStringForQuery(vcid));
			connector.setQuery(gen.getQuery());
			connector.runQuery();

			while (connector.more()){
				retVal = new Integer(connector.getIntegerFieldByName("UniqueCollectionID"));
				connector.next();
			}
		}
		catch (Exception e) {
			debugOut("Exception in getUniqueCollectionID():\n" + InsightUtilities.getStackTrace(e));
		}
		finally{
			if (connector != null){
				connector.close();
			}
		}
		return retVal;
	}
	//==============================
	// get collection local or default to user.language
	protected Locale collectionLocale = InsightBackendConnector.DEFAULT_LOCALE;
	public Locale getCollectionLanguage()
	{
		DatabaseConnector connector = getDatabaseConnector();
		SqlQueryGenerator gen = getQueryGenerator();

		Locale lang = null;

		try {
			debugOut("in getCollectionLanguage().");

			// No where clause is added, so the locale comes from the first row of the collection
			// configuration table. For example, LanguageCode "fr" and CountryCode "CA" give fr_CA.
			gen.addTable(IG_TABLE_COLLECTION_INFO, null, new String[] {"LanguageCode", "CountryCode"});
			connector.setQuery(gen.getQuery());
			debugOut("Get collection language query:\n" + connector.getQuery());
			connector.runQuery();

			if(connector.more()) {
				lang = new Locale(connector.getFieldByName("LanguageCode"), connector.getFieldByName("CountryCode"));
				collectionLocale = lang;
			}
			else {
				// there is no language in the db, use default locale
				String country = System.getProperty("user.region") != null ?
				                   System.getProperty("user.region") : System.getProperty("user.country", "US");
				lang = new Locale(System.getProperty("user.language", "en"), country);

				collectionLocale = lang;
			}
		}
		catch(Exception e) {
			debugOut("Exception in getCollectionLanguage(): " + e);

			// in case of error, use default locale
			String country = System.getProperty("user.region") != null ?
			                   System.getProperty("user.region") : System.getProperty("user.country", "US");
			lang = new Locale(System.getProperty("user.language", "en"), country);

			collectionLocale = lang;
		}

		debugOut("Collection Server Locale is:  " + lang);
		connector.close();
		return lang;
	}

	//======================================
	// returns list of GroupInformation
	// if uniqueCollectionID is null return all available groups
	public List getVirtualCollectionList(Integer uniqueCollectionID)
	{
		List vcList = new Vector(0);

		//Table: Groups
		//Columns: GroupID, Name, GroupType, VCID

		DatabaseConnector connector = getDatabaseConnector();

		try {
			SqlQueryGenerator generator = getQueryGenerator();

			generator.addTable(IG_TABLE_GROUPS, null, new String[] {"GroupID","Name","VCID"});
			generator.appendToWhere("GroupType = 1");
			if (uniqueCollectionID!=null){
				generator.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			}
			generator.addOrderBy(IG_TABLE_GROUPS, "Name");

			connector.setQuery(generator.getQuery());
			connector.runQuery();

			if(connector.more()) {
				while(connector.more()) {
					String entry = connector.getStringField("Name");
					String vcid = connector.getStringField("VCID");
					// Rows with a null Name, or whose VCID is "NA", are skipped; the others become
					// GroupInformation entries carrying name, id and VCID.
					if (entry != null && (!vcid.equals("NA"))) {
						GroupInformation groupInfo = new GroupInformation();
						groupInfo.setGroupName(entry);
						groupInfo.setGroupID(connector.getIntegerField("GroupID"));
						groupInfo.setVcID(vcid);
						vcList.add(groupInfo);
					}
					connector.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getAbstractGroupList():\n" + InsightUtilities.getStackTrace(e));

		}
		connector.close();
		return vcList;
	}


	//=================================================
	// if uniqueCollectionID is null get all avaliable groups
	public List getGroupList(Integer uniqueCollectionID, String VCID) {

		// Groups are GroupType 2, filtered by VCID and, when the id is non-null, by collection.
		return getAbstractGroupList(2, VCID, uniqueCollectionID);
	}

	public List getCollectionList() {

		// Collections are GroupType 1 rows with VCID "NA", across all unique collection ids.
		return getAbstractGroupList(1, "NA", null);
	}

	// groups of the given type, ordered by name
	protected List getAbstractGroupList(int type, String VCID, Integer uniqueCollectionID) {

		List pvLevelList = new Vector(0);

		DatabaseConnector connector = getDatabaseConnector();

		try {
			SqlQueryGenerator gen = getQueryGenerator();

			gen.addTable(IG_TABLE_GROUPS, null, new String[] {"GroupID","Name"});
			gen.appendToWhere("GroupType = " + type);
			gen.appendToWhere("VCID = " + prepStringForQuery(VCID));
			if (uniqueCollectionID!=null){
				gen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			}
			gen.addOrderBy(IG_TABLE_GROUPS, "Name");

			connector.setQuery(gen.getQuery());
			connector.runQuery();

			if(connector.more()) {
				while(connector.more()) {
					String pvLevel = connector.getStringField("Name");

					if(pvLevel != null) {
						GroupInformation groupInfo = new GroupInformation();
						groupInfo.setGroupName(pvLevel);
						groupInfo.setGroupID(connector.getIntegerField("GroupID"));

						pvLevelList.add(groupInfo);
					}
					connector.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getAbstractGroupList():\n" + InsightUtilities.getStackTrace(e));

		}
		connector.close();

		return pvLevelList;
	}


	/**
	 * baseGroupID is written by the three-argument newGroup; groupType switches to TEMPORARY_GROUP
	 * whenever a group is opened.
	 */
	protected int baseGroupID = 0;
	protected int groupType = COLLECTION;

	/**
	 * Opens a temporary group only if none is open. It takes the next id from getNextGroupId,
	 * inserts a Groups row of GroupType 3 and records the id in this.groupID. It returns -1 on
	 * success, -4 when no positive id was obtained and -6 when a group is already open.
	 */
	public int newGroup(Integer uniqueCollectionID, String VCID) {
		debugOut("creating new group");
		int retVal = 0;

		if(imageGroupOpen == 0) {
			int groupID = getNextGroupId();
			debugOut("new group ID = " + groupID);

			if(groupID > 0) {
				// add group to database
				SimpleDate date = new SimpleDate();
				String nowUTC = date.get();

				// Both timestamps get the same SimpleDate string. The placeholder name embeds the
				// id, so id 42 yields 'temp3599 new temporary 42'. uniqueCollectionID is
				// concatenated unquoted, so a null id becomes the SQL keyword null.
				quickUpdate("INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, " +
								"VCID, UniqueCollectionID, " +
								"CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
								groupID + ", " + "'temp3599 new temporary " + groupID + "', " +
								3 + ", " + prepStringForQuery(VCID) + ", " +
								uniqueCollectionID + ", " +
								"'" + nowUTC + "', " +
								"'" + nowUTC + "')");
				readOnly = false;
				groupType = TEMPORARY_GROUP;

				imageGroupOpen = GROUP_OPEN;
				// The local groupID shadows the field, so this. is needed for the open group's id
				// to be remembered.
				this.groupID = groupID;
				retVal = -1;
			}
			else {
				// could not retrieve group ID, so have no way to open group
				retVal = -4;
			}
		}
		else {
			// a group is already open
			retVal = -6;
		}

		return retVal;
	}

	/**
	 * Same flow as newGroup, but the new row also stores baseGrp in the Base column as a quoted
	 * string. baseGroupID is assigned before the open-group check, so even a call refused with -6
	 * overwrites it.
	 */
	protected int newGroup(Integer uniqueCollectionID, int baseGrp, String VCID) {
		debugOut("creating new group from existing group " + baseGrp + ", VCID: " + VCID);
		int retVal = 0;
		baseGroupID = baseGrp;
		if(imageGroupOpen == 0) {
			int groupID = getNextGroupId();
			debugOut("new group ID = " + groupID);

			if(groupID > 0) {
				// add group to database
				SimpleDate date = new SimpleDate();
				String nowUTC = date.get();

				quickUpdate("INSERT INTO " + IG_TABLE_GROUPS + " (GroupID, Name, GroupType, " +
								"Base, VCID, UniqueCollectionID, " +
								"CreatedTimestamp, LastModifiedTimestamp) VALUES (" +
								groupID + ", " +
								"'temp3599 open temporary " + groupID + "', " +
								3 + ", " +
								prepStringForQuery(baseGroupID + "") + ", " +
								prepStringForQuery(VCID) + ", " +
								uniqueCollectionID + ", " +
								"'" + nowUTC + "', " +
								"'" + nowUTC + "')");
				readOnly = false;
				groupType = TEMPORARY_GROUP;

				imageGroupOpen = GROUP_OPEN;
				this.groupID = groupID;
				retVal = -1;
			}
			else {
				// could not retrieve group ID, so have no way to open group
				retVal = -4;
			}
		}
		else {
			// a group is already open
			retVal = -6;
		}

		return retVal;
	}


	// adds the image unless it is already in the group
	public boolean addImage(int groupID, long imageID) {
		return addImage(groupID, imageID, false, false, 0);
	}

	/**
	 * Looks up a mapping row matching the group, the image and both series flags. It returns false
	 * if one already exists or an exception occurs, and true after inserting a new row with
	 * ObjectID 0. The insert goes through quickUpdate rather than dbConn.
	 */
	public boolean addImage(int groupID, long imageID, boolean hasMultiview, boolean hasMultiPageDoc, int objectID) {
		debugOut("Add image to specific group: " + imageID + " to group " + groupID + ", hasMultiview: " + hasMultiview);

		DatabaseConnector dbConn = getDatabaseConnector();
		boolean retVal = false;

		try {
			String query = "SELECT ImageID FROM " + IG_TABLE_GROUP_IMAGE_MAP +
								" WHERE ((GroupID = " + groupID +
								") AND (ImageID = " + imageID +
								") AND (MviSeries = " + (hasMultiview ? 1 : 0) +
								") AND (MpdSeries = " + (hasMultiPageDoc ? 1 : 0) + "))";
			dbConn.setQuery(query);
			dbConn.runQuery();

			if(dbConn.more()) {
				// already exists
				retVal = false;
			}
			else {
				// add image
				quickUpdate("INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP +
								" (GroupID, ImageID, MviSeries, MpdSeries, ObjectID) VALUES (" + groupID +
								", " + imageID +
								", " + (hasMultiview ? 1 : 0) +
								", " + (hasMultiPageDoc ? 1 : 0) + ", 0)");
				retVal = true;
			}
		}
		catch(Exception e) {
			debugOut("Exception in addImage(): " + e);
			retVal = false;
		}

		dbConn.close();
		return retVal;
	}

	//===============================================
	public boolean reorderImagesInGroup(int groupID, boolean absoluteOrder, Vector newOrder) {
		// newOrder must be non-null even when absoluteOrder is false, because its size is read
		// here for the log.
		debugOut("reordering images in group: " + groupID +
		         " absoluteOrdering: " + absoluteOrder +
		         " images: " + newOrder.size());
		boolean retVal = false;
		DatabaseConnector dbConn = getDatabaseConnector();

		try {
			if(absoluteOrder) {
				Vector batchVec = new Vector(newOrder.size());

				for(int p = 0; p < newOrder.size(); p++) {
					// Each element must be a Long[] of {imageID, order}; any other element type
					// throws, and the method then returns false. For example, {7, 3} produces "SET
					// AbsoluteOrder = 3 WHERE ((GroupID = g) AND (ImageID = 7))".
					Long[] vals = (Long[])newOrder.elementAt(p);
					Long imageID = vals[0];
					Long aOrder = vals[1];

					batchVec.add("UPDATE " + IG_TABLE_GROUP_IMAGE_MAP +
									" SET AbsoluteOrder = " + aOrder +
									" WHERE ((GroupID = " + groupID +
									") AND (ImageID = " + imageID + "))");
				}

				// All updates go to the database as one batch, so a single call covers the whole
				// new ordering.
				dbConn.executeBatch(batchVec, true);
			}
			else {
				// Without absolute ordering, every image in the group is reset to AbsoluteOrder 0
				// and the contents of newOrder are ignored.
				quickUpdate("UPDATE " + IG_TABLE_GROUP_IMAGE_MAP +
								" SET AbsoluteOrder = 0 WHERE GroupID = " + groupID);
			}

			retVal = true;
		}
		catch(Exception e) {
			debugOut("Exception in reorderImagesInGroup(): " + e);
			retVal = false;
		}

		dbConn.close();
		return retVal;
	}

	//=========================================================
	// skips images already in their group, inserts the rest in one batch
	public void addBatchImages(Vector groupImageDesc) {
		debugOut("in addBatchImages().");

		if (groupImageDesc!=null && groupImageDesc.size()>=1){
			DatabaseConnector dbConn = getDatabaseConnector();

			try {
				debugOut(groupImageDesc.size() + " images to add.");

				long currTime = System.currentTimeMillis();

				Vector batchVec = new Vector();

				Vector groupImages = groupImagesToProcess(groupImageDesc);

				ImageToProcess image;
				Vector reducedGroup;
				StringBuffer fields, vals;
				String groupMapQuery;
				boolean hasMultiView;

				for(int p = 0; (groupImages != null) && (p < groupImages.size()); p++) {
					image = null;
					reducedGroup = (Vector)groupImages.elementAt(p);

					if(reducedGroup != null && reducedGroup.size() > 0) {

						// The group id for the lookup is taken from the first element, so each
						// vector is treated as holding images of a single group.
						image = (ImageToProcess)reducedGroup.firstElement();
						groupMapQuery = "SELECT * FROM " + IG_TABLE_GROUP_IMAGE_MAP + " WHERE " +
								"(GroupID = " + image.groupID + ")";
						debugOut("Select current group contents query:\n" + groupMapQuery);
						dbConn.setQuery(groupMapQuery);
						dbConn.runQuery();
						int indx;
						long id;
						// The scan stops early once every candidate has been removed, avoiding
						// reads of the rest of the group.
						while(dbConn.more() && (reducedGroup.size() > 0)) {
							id = dbConn.getLongField("ImageID");
							hasMultiView = dbConn.getBooleanField("MviSeries");

							// indx advances only when nothing was removed, because removeElementAt
							// shifts the following elements down into the current index.
							for(indx = 0; indx < reducedGroup.size(); ) {
								image = (ImageToProcess)reducedGroup.elementAt(indx);

								// drop empty entries and images already in the group
								if((image == null) || ((image.imageID == id) && (image.hasMultiview == hasMultiView))) {
									reducedGroup.removeElementAt(indx);
									if(image != null) {
										image.success = false;
									}
								}
								else {
									indx++;
								}
							}

							dbConn.next();
						}

						dbConn.close();
						//Now we have a vector of items not already in the group.

						for (int i=0; reducedGroup!=null && i<reducedGroup.size(); i++) {
							image = (ImageToProcess)reducedGroup.elementAt(i);

							fields = new StringBuffer();
							vals = new StringBuffer();
							SqlQueryGenerator util = getQueryGeneratorUtil();
							util.appendFieldAndValue(fields, "GroupID", 2, vals, image.groupID);
							util.appendFieldAndValue(fields, "ImageID", 2, vals, image.imageID);
							util.appendFieldAndValue(fields, "MviSeries", 2, vals, image.hasMultiview ? 1 : 0);
							util.appendFieldAndValue(fields, "MpdSeries", 2, vals, image.hasMultipage ? 1 : 0);
							util.appendFieldAndValue(fields, "AbsoluteOrder", 2, vals, image.absoluteOrder);

							//set object ID to zero
							util.appendFieldAndValue(fields, "ObjectID", 2, vals, 0);

							String sql = "INSERT INTO " + IG_TABLE_GROUP_IMAGE_MAP + " (" +
									fields.toString() + ")"+
									" VALUES (" + vals.toString() + ")";

							// Identical descriptors produce identical SQL text, so only one insert
							// is queued, yet each of them is still marked successful.
							if (!batchVec.contains(sql)) {
								batchVec.addElement(sql);
							}

							image.success = true;
						}
					}
				}

				debugOut("Time to assemble batch: " + (System.currentTimeMillis() - currTime));
				debugOut("Batch size: " + (batchVec != null ? batchVec.size() : 0));

				currTime = System.currentTimeMillis();

				if((batchVec != null) && (batchVec.size() > 0)) {
					dbConn.executeBatch(batchVec, true);
				}
				else {
					debugOut("No images to insert.");
				}

				debugOut("Time to execute batch: " + (System.currentTimeMillis() - currTime));
			}
			catch(Exception e) {
				debugOut("Exception in addBatchImages():\n" + InsightUtilities.getStackTrace(e));
				// Failure overrides any success flags already set in the loop, since the batch may
				// not have been applied.
				markBatchFailed(groupImageDesc);
			}
			catch(Error e) {
				debugOut("Error in addBatchImages():\n" + InsightUtilities.getStackTrace(e));
				markBatchFailed(groupImageDesc);
			}

			dbConn.close();
		} else {
			debugOut("No images to insert.");
		}
	}

	//====================================================
	private void markBatchFailed(Vector groupImageDesc) {
		for (int i = 0; i < groupImageDesc.size(); i++) {
			Object o = groupImageDesc.elementAt(i);
			if (o instanceof ImageToProcess) {
				((ImageToProcess)o).success = false;
			}
		}
	}

	/**
	 * Acts on the group opened by newGroup. It returns -2 unless that group is open and writable;
	 * otherwise it delegates to removeImage(groupID, imageID) and returns -1 whatever that call
	 * does.
	 */
	public int removeImage(long imageID) {
		debugOut("remove image " + imageID);

		int retVal = 0;

		if(imageGroupOpen == 1 && !readOnly) {
			removeImage(groupID, imageID);
			retVal = -1;
		}
		else {
			// no open writable group
			retVal = -2;
		}

		return retVal;
	}
}
