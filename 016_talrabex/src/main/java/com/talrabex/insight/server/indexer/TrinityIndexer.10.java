/*
 * Reads the multipage document definitions flagged for generation, builds each document's pages by
 * scanning image and field-value rows level by level, writes those pages back, and links the
 * document to its target group through the image of its first page. It also fills DTFLATOBJECTDATA
 * with thumbnail and sort field values for every object in a collection. Each one-argument
 * overload passes a null connector, and the worker then opens its own connector and closes it at
 * the end. Pages must be generated before they are written or mapped, because mapMpdToTargetGroup
 * does nothing for a document with no pages. The shared indexCancelled flag is checked at method
 * entry and in loop conditions, so a cancel stops work after the current row and leaves partial
 * results.
 */
package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.InsightDataAnchor;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.MutableLong;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import com.talrabex.insight.server.mpd.MultipageDocumentLevel;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPageLookup;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class TrinityIndexer implements InsightTableNames
{
	/**
	 * Receives the INSERT statements for flat object records; doFlatObjectDataPopulation posts to
	 * it without a null check, so it must be set before that method runs.
	 */
	protected SqlBatchController sqlBatchController = null;
	/**
	 * Optional receiver of browser progress and status text; every use below is guarded by a null
	 * check.
	 */
	protected TrinityIndexerProgressListener progressListener = null;
	/**
	 * Once true, the loops below stop after the current row, and getMultipageDocumentsToGenerate
	 * returns null if it is already true on entry.
	 */
	protected boolean indexCancelled = false;

	/**
	 * Reads the multipage documents flagged for generation, together
	 * with their identity settings and levels.
	 * @return The documents, or null if indexing was cancelled.
	 */
	protected Vector getMultipageDocumentsToGenerate()
	{
		return getMultipageDocumentsToGenerate(null);
	}

	/**
	 * The connector passed in, or a new one when null, is closed before returning. A cancel during
	 * the loop returns the documents read so far, not null.
	 */
	protected Vector getMultipageDocumentsToGenerate(DatabaseConnector dbConn)
	{
		if (indexCancelled)
			return null;

		Vector docsToIndex = new Vector();

		try 
		{
			if (dbConn == null)
				dbConn = getDatabaseConnector();
			
			// step 1 - get the documents we are going to generate
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("ISDOCUMENTS", null, "*");
			sqlGen.appendToWhere("ISDOCUMENTS.GenerateDocument = 1");

			dbConn.setQuery(sqlGen.getQuery());
			debugOut("Get documents query:\n" + dbConn.getQuery());
			dbConn.runQuery();

			while (dbConn.more() && !indexCancelled)
			{
				debugOut("");

				// Each ISDOCUMENTS row becomes one document series holding its identity settings
				// and levels.
				MultipageDocumentSeries thisDoc = new MultipageDocumentSeries(dbConn.getFieldByName("DocumentID"), dbConn.getFieldByName("DocumentName"));
				thisDoc.setTargetGroupID(dbConn.getIntegerField("TargetGroupID"));
				// get the identity field ID, if it exists...
				try {thisDoc.setIdentityFieldID(dbConn.getIntegerField("IdentityFieldID"));} catch (Exception e) {thisDoc.setIdentityFieldID(0);}
				if (thisDoc.getIdentityFieldID() <= 0)
					debugOut("Document '" + thisDoc.getDocumentName() + "' has not defined an identity field.");
				else
					debugOut("Document '" + thisDoc.getDocumentName() + "' identity field ID: " + thisDoc.getIdentityFieldID());

				// get the identity value, if it exists...
				try {thisDoc.setIdentityValue(dbConn.getFieldByName("IdentityValue"));}
				catch (Exception e) {thisDoc.setIdentityValue(null);}
				// A null or empty identity value means generation does not filter objects by
				// identity.
				if ((thisDoc.getIdentityValue() == null) || (thisDoc.getIdentityValue().length() == 0))
					debugOut("Document '" + thisDoc.getDocumentName() + "' has not defined an identity value.");
				else
					debugOut("Document '" + thisDoc.getDocumentName() + "' identity value: " + thisDoc.getIdentityValue());

				// get and setup the levels...
				int maxLevelCount = dbConn.getIntegerField("MaxLevelCount");
				String levelNumberField = "";
				String levelNameField = "";
				int levelNum = 0;

				// Level columns are numbered from 1. For example, MaxLevelCount 3 reads LevelName1
				// to LevelName3 and LevelFieldID1 to LevelFieldID3. A level whose name is null or
				// whose field ID is 0 or less is skipped, so the kept level numbers can have gaps,
				// such as 1 and 3.
				for (int i = 0; i < maxLevelCount; i++)
				{
					levelNumberField = "LevelFieldID" + (i + 1);
					levelNameField = "LevelName" + (i + 1);
					levelNum = i + 1;
					String levelName = dbConn.getFieldByName(levelNameField);
					int levelFieldID = dbConn.getIntegerField(levelNumberField);
					if ((levelName != null) && (levelFieldID > 0))
						thisDoc.addLevel(levelName, levelNum, levelFieldID);
				}
				docsToIndex.addElement(thisDoc);
				dbConn.next();
			}

		}
		catch (Exception e)
		{
			// The exception is only logged, and the documents added before the failure are still
			// returned.
			debugOut("Exception in getMultipageDocumentsToIndex():\n" + InsightUtilities.convertStackTraceToString(e));
		}

		if (dbConn != null)
			dbConn.close();

		return docsToIndex;
	}

	/**
	 * Will process a single multipage document: go through all the images,
	 * figure out if they require a page and where in the document path to
	 * place them, then order the resulting pages.
	 * @param collectionID The unique collection ID
	 * @param doc The document
	 */
	protected void doMultipageDocumentGeneration(Integer collectionID, MultipageDocumentSeries doc)
	{
		doMultipageDocumentGeneration(collectionID, doc, null);
	}

	protected void doMultipageDocumentGeneration(Integer collectionID, MultipageDocumentSeries doc, DatabaseConnector dbConn)
	{
		try
		{
			if (doc != null)
			{
				if (dbConn == null)
					dbConn = getDatabaseConnector();

				debugOut("Generating document: [" + doc.getDocumentID() + ", " + doc.getDocumentName() + "].");

				// step 1 - build the identity value subquery, if the document defines one
				SqlQueryGenerator sqlGen = getQueryGenerator();
				String identityValueClause = "";
				// The identity subquery is built only when the field ID is positive and the value
				// is non-empty. Otherwise every object in the collection can contribute pages.
				if ((doc.getIdentityFieldID() > 0) && (doc.getIdentityValue() != null) && doc.getIdentityValue().length() > 0)
				{
					long value = 0;
					boolean foundNumber = false;
					
					try 
					{ 
						// A numeric identity value also matches ValueNumber. For example, "42"
						// gives ValueText = '42' OR ValueNumber = 42, while "A7" fails to parse
						// and matches on text only.
						value = Long.parseLong(doc.getIdentityValue());
						foundNumber = true;
					} 
					catch (Exception e) 
					{ 
						foundNumber = false; 
					}

					sqlGen.addTable("DTVALUETOOBJECT", null, "ObjectID");
					sqlGen.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);

					sqlGen.appendToWhere(
						"DTVALUES.FieldID = " + doc.getIdentityFieldID() + 
						" AND DTVALUES.UniqueCollectionID = " + collectionID + 
						" AND (DTVALUES.ValueText = " + prepStringForQuery(doc.getIdentityValue()) + 
						(foundNumber ? " OR DTVALUES.ValueNumber = " + value : "") + ")");
					// The generated SELECT of ObjectIDs is kept as text and later used inside an
					// IN clause of each level query. The generator is then cleared for reuse.
					identityValueClause = sqlGen.getQuery();
					sqlGen.clear();
				}


				Vector levels = doc.getLevels();
				int sortOrder = 0;
				int thisLevel = 0;
				MultipageDocumentLevel useMe = null;
				MultipageDocumentPageLookup pageMap = new MultipageDocumentPageLookup();
				MultipageDocumentPage thePage = null;
				CollectionKeyWrapper cKey = new CollectionKeyWrapper("", "", "");

				// Levels are processed in the order the document holds them, and only the first of
				// them may create pages.
				for (int i = 0; (i < levels.size()) && (!indexCancelled); i++)
				{
					useMe =	(MultipageDocumentLevel) levels.elementAt(i);
					debugOut("Processing document level [" + useMe.getLevelNumber() + "] using field [" + useMe.getFieldID() + "].");

					// only the first level creates pages; later levels extend their paths
					boolean generateNewPages = (i == 0);
					sqlGen.clear();

					sqlGen.addTable("IROBJECTIMAGEMAP", null, "*");
					sqlGen.addTable("DTVALUES", null, "*");

					sqlGen.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);
					sqlGen.addJoin("DTVALUETOOBJECT", "IROBJECTIMAGEMAP", new String[]{"ObjectID"}, 0);
					sqlGen.addJoin("IROBJECTIMAGEMAP", "IRIMAGEFILES", new String[]{"ImageID"}, 0);

					sqlGen.appendToWhere("DTVALUES.FieldID = " + useMe.getFieldID());
					sqlGen.appendToWhere("DTVALUES.ValueText <> '0' OR DTVALUES.ValueNumber > 0");
					// Only image file rows with ResolutionSize 0 are joined, and the values are
					// limited to the current level's field and collection.
					sqlGen.appendToWhere("IRIMAGEFILES.ResolutionSize = 0");
					sqlGen.appendToWhere("DTVALUES.UniqueCollectionID = " + collectionID);

					// if we have an identity value clause, append it...
					if ((identityValueClause != null) && (identityValueClause.length() > 0))
						sqlGen.appendToWhere("DTVALUETOOBJECT.ObjectID IN (" + identityValueClause + ")");

					dbConn.setQuery(sqlGen.getQuery());
					dbConn.runQuery();

					int thisValue = 0;
					int allNodesCount = 0;

					while (dbConn.more() && !indexCancelled)
					{
						// The value is read from ValueText first. If that gives 0 or less,
						// ValueNumber is used, and rows still not positive are skipped.
						thisValue = dbConn.getIntegerField("ValueText");
						if (thisValue <= 0)
							thisValue = dbConn.getIntegerField("ValueNumber");

						if (thisValue > 0)
						{
							long objectID = dbConn.getLongField("ObjectID");
							long imageID = dbConn.getLongField("ImageID");
							// Pages are looked up by object and image. A page is created only on
							// the first level, so an image with no first-level value never gets a
							// page, even if later levels have values for it.
							thePage = pageMap.getPage(objectID, imageID);
							if ((thePage == null) && generateNewPages)
							{
								thePage = new MultipageDocumentPage(doc, objectID, imageID, 0, cKey);
								doc.addPage(thePage);
								pageMap.addPage(thePage);
							}

							if (thePage != null)
								thePage.addToPath(useMe.getLevelNumber(), thisValue);
						}

						dbConn.next();
						allNodesCount++;
						// Progress is overwritten in place on one line and cleared once the
						// level's rows are exhausted.
						debugOutStay("Processed " + allNodesCount + " node values.  Generated " + doc.getPages().size() + " document page(s).        ");
					}
					clearDebugOutStay();
				}

				// order the pages into their correct place and we are finished
				doc.orderPages();
				pageMap.clear();
				debugOut("Generated " + doc.getPages().size() + " page(s) for document: [" + doc.getDocumentID() + ", " + doc.getDocumentName() + "].");
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in doMultipageDocumentGeneration():\n" + InsightUtilities.convertStackTraceToString(e));
		}

		// The connector is closed even when it was supplied by the caller.
		if (dbConn != null)
			dbConn.close();
	}

	/**
	 * Will write the pages of the document to the database, removing
	 * the document's previous pages first.
	 * @param doc The document
	 */
	protected void writeMultipageDocumentPages(MultipageDocumentSeries doc)
	{
		writeMultipageDocumentPages(doc, null);
	}

	/**
	 * Replaces the document's rows in ISDOCUMENTPAGES. The old rows are deleted first, then one
	 * INSERT is run per page in the current page order.
	 */
	protected void writeMultipageDocumentPages(MultipageDocumentSeries doc, DatabaseConnector dbConn)
	{
		try
		{
			if (doc != null)
			{
				if (dbConn == null)
					dbConn = getDatabaseConnector();

				String docID = doc.getDocumentID();
				String docName = doc.getDocumentName();

				debugOut("Writing pages for document: [" + docID + ", " + docName + "].");
				
				// Do the drop first...
				debugOut("Removing previous pages for document: [" + docID + ", " + docName + "].");
				
				// The delete runs before any insert, so a cancel or failure partway through leaves
				// the document with only the pages written up to that point.
				dbConn.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + doc.getDocumentID());
				debugOut("Delete previous pages:\n" + dbConn.getQuery());
				dbConn.runUpdateQuery();
				dbConn.close();

				Vector pages = doc.getPages();
				debugOut("Document: [" + docID + ", " + docName + "] contains " + pages.size() + " page(s).");

				MultipageDocumentPage thisPage = null;
				Vector path = null;
				MultipageDocumentPathEntry pathEntry = null;
				SqlQueryGenerator sqlGen = getQueryGeneratorUtil();
				// now go through and write all the pages from scratch
				for (int i=0; i < pages.size() && !indexCancelled; i++)
				{
					thisPage = (MultipageDocumentPage) pages.elementAt(i);
					path = thisPage.getPath();

					StringBuffer sql = new StringBuffer();
					StringBuffer vals = new StringBuffer();	
					sqlGen.appendFieldAndValue(sql, "DocumentID", 2, vals, docID);
					// DisplayOrder is the 1-based position in the vector after orderPages. For
					// example, the third page is written with DisplayOrder 3.
					sqlGen.appendFieldAndValue(sql, "DisplayOrder", 2, vals, (int) i + 1 + "");
					sqlGen.appendFieldAndValue(sql, "ObjectID", 2, vals, thisPage.getObjectID() + "");
					sqlGen.appendFieldAndValue(sql, "ImageID", 2, vals, thisPage.getImageID() + "");
					sqlGen.appendFieldAndValue(sql, "LinkCount", 2, vals, thisPage.getLinkCount() + "");

					// Path entries with a level number below 0 are skipped. Each other entry
					// becomes a column named Level plus its number, so level 2 value 7 sets Level2
					// = 7.
					for (int j = 0; (path != null) && (j < path.size()) && !indexCancelled; j++)
					{
						pathEntry = (MultipageDocumentPathEntry) path.elementAt(j);
						if (pathEntry.getLevelNumber() > -1)
							sqlGen.appendFieldAndValue(sql, "Level" + pathEntry.getLevelNumber(), 2, vals, pathEntry.getNodeValue() + "");
					}
					dbConn.setQuery("INSERT INTO ISDOCUMENTPAGES (" + sql.toString() + ")" + " VALUES (" + vals.toString() + ")");
					
					debugOutStay("Writing page " + (i+1) + " of " + pages.size() + ".        ");
					dbConn.runUpdateQuery();
				}
				clearDebugOutStay();
			}
		}
		catch(Exception e)
		{
			debugOut("Exception in writeMultipageDocumentPages():\n" + InsightUtilities.convertStackTraceToString(e));
		}

		if (dbConn != null)
			dbConn.close();
	}

	protected void mapMpdToTargetGroup(MultipageDocumentSeries doc)
	{
		mapMpdToTargetGroup(doc, null);
	}

	/**
	 * Runs only when the document has a positive target group and at least one page. The first
	 * page's image stands for the whole document in the group mapping tables.
	 */
	protected void mapMpdToTargetGroup(MultipageDocumentSeries doc, DatabaseConnector dbConn)
	{
		try
		{
			if ((doc.getTargetGroupID() > 0) && (doc.getPages().size() > 0))
			{
				if (dbConn == null)
					dbConn = getDatabaseConnector();

				// map the document to the target group using   
				// the image ID of the first page...
				long useImageID = ((MultipageDocumentPage) doc.getPages().firstElement()).getImageID();

				debugOut("Mapping DocumentID [" + doc.getDocumentID() + "] to GroupID [" + doc.getTargetGroupID() + "] using ImageID [" + useImageID + "]");
			
				// First, we need to get any images that we were mapped to.
				dbConn.setQuery("SELECT ImageID FROM IRIMAGETODOCUMENTMAP WHERE DocumentID = " + doc.getDocumentID());
				dbConn.runQuery();
				Vector oldImages = new Vector();
				Long oldImage = null;
				boolean alreadyMapped = false;

				// Collects every image previously mapped to this document other than the
				// first-page image. If the first-page image is already among them, alreadyMapped
				// is set so its group row is kept and not inserted again.
				while (dbConn.more() && !indexCancelled)
				{
					oldImage = new Long(dbConn.getLongField("ImageID"));
					if (oldImage.longValue() != useImageID)
						oldImages.addElement(oldImage);
					else
						alreadyMapped = true;

					dbConn.next();
				}
				dbConn.close();

				// Now remove any old mappings
				for (int i = 0; (i < oldImages.size()) && !indexCancelled; i++)
				{
					// For each replaced image, only the group rows flagged MpdSeries = 1 are
					// removed.
					dbConn.setQuery(
						"DELETE FROM IRGROUPIMAGEMAP" + 
						" WHERE (ImageID = " + ((Long) oldImages.elementAt(i)).longValue() + 
						" AND MpdSeries = 1)");
					dbConn.runUpdateQuery();
					dbConn.close();
				}

				// Now remove any old image-to-doc mappings
				dbConn.setQuery(
					"DELETE FROM IRIMAGETODOCUMENTMAP" + 
					" WHERE ImageID = " + useImageID + " OR DocumentID = " + doc.getDocumentID());
				// Deleting by image or by document leaves the first-page image linked to this
				// document alone before the new link is written.
				dbConn.runUpdateQuery();

				// OK, finally, write the new mappings.
				dbConn.setQuery("INSERT INTO IRIMAGETODOCUMENTMAP(ImageID, DocumentID) VALUES (" + useImageID + ", " + doc.getDocumentID() + ")");
				dbConn.runUpdateQuery();

				// For example, if the old mapping already used this image, the earlier
				// IRGROUPIMAGEMAP row stays in place. Otherwise a new row is added with MpdSeries
				// 1 and MviSeries 0.
				if (!alreadyMapped)
				{
					dbConn.setQuery("INSERT INTO IRGROUPIMAGEMAP(GroupID, ImageID, MviSeries, MpdSeries, ObjectID) VALUES(" + doc.getTargetGroupID() + ", " + useImageID + ", 0, 1, 0)");
					dbConn.runUpdateQuery();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in mapMpdToTargetGroup():\n" + InsightUtilities.convertStackTraceToString(e));
		}

		if (dbConn != null)
			dbConn.close();
	}

	/**
	 * Loads the collection's four thumbnail fields and four default sort fields, then delegates
	 * the table fill to doFlatObjectDataPopulation.
	 */
	protected void doBrowserFlatObjectDataPopulation(Integer ucID, int charLimit)
	{
		if (indexCancelled)
			return;

		clearDebugOutStay();
		debugOut("Populating DTFLATOBJECTDATA with browser thumb and sort fields.");
		debugOut("");

		// The limit is capped at 100, and 0 or less is shown as unlimited. For example, 250
		// becomes 100 and 0 stays unlimited.
		if (charLimit > 100)
			charLimit = 100;
		
		if (progressListener != null)
		{
			progressListener.setBorderTitle("Browser Indexing (max chars: " + (charLimit > 0 ? "" + charLimit : "unlimited") + ")");
			progressListener.setBrowserStatusText("Started");
		}

		try
		{
			// build the query for the sort fields and thumb data fields
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("IRCOLLECTIONCONFIGURATIONINFO", null, "*");
			sqlGen.appendToWhere("UniqueCollectionID = " + ucID);
			sqlGen.appendToWhere("VCID = " + prepStringForQuery("NA"));

			DatabaseConnector dbc = getDatabaseConnector();
			// A second connector resolves field profiles while the first still holds the open
			// configuration row.
			DatabaseConnector dbc2 = getDatabaseConnector();
			
			List tdfps = new Vector(4);
			List sdfps = new Vector(4);
			dbc.setQuery(sqlGen.getQuery());
			debugOut("Get browser thumb and sort fields query:\n" + dbc.getQuery());
			debugOut("");
			dbc.runQuery();
			// Only the first matching configuration row is used. With no row, both lists stay
			// empty and population still runs.
			if (dbc.more() && !indexCancelled)
			{
				tdfps.add(getFieldProfile(dbc.getIntegerField("ThumbnailDataField1"), dbc2));
				tdfps.add(getFieldProfile(dbc.getIntegerField("ThumbnailDataField2"), dbc2));
				tdfps.add(getFieldProfile(dbc.getIntegerField("ThumbnailDataField3"), dbc2));
				tdfps.add(getFieldProfile(dbc.getIntegerField("ThumbnailDataField4"), dbc2));
				sdfps.add(getFieldProfile(dbc.getIntegerField("DefaultSortField1"), dbc2));
				sdfps.add(getFieldProfile(dbc.getIntegerField("DefaultSortField2"), dbc2));
				sdfps.add(getFieldProfile(dbc.getIntegerField("DefaultSortField3"), dbc2));
				sdfps.add(getFieldProfile(dbc.getIntegerField("DefaultSortField4"), dbc2));
			}
			dbc.close();
			dbc2.close();

			doFlatObjectDataPopulation(ucID, tdfps, sdfps, charLimit);
		}
		catch(Exception e)
		{
			debugOut("Exception in doBrowserFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(e));
		}

		if ((progressListener != null) && (!indexCancelled))
			progressListener.setBrowserStatusText("Completed");

		// Any status other than Completed ends as Cancelled, which includes a run where the cancel
		// flag was set partway through.
		if ((progressListener != null) && (!progressListener.getBrowserStatusText().equals("Completed")))
			progressListener.setBrowserStatusText("Cancelled");
	}
		
		 
	/**
	 * This takes field profiles for both sort fields and thumbnail fields
	 * and makes the thumb/sort data records in the DTFLATOBJECTDATA table.
	 * @param ucID UniqueCollection ID
	 * @param tdfps Thumbnail field profiles
	 * @param sdfps Sort field profiles
	 * @param charLimit Character limit for field values, 0 or less for unlimited
	 */
	protected void doFlatObjectDataPopulation(Integer ucID, List tdfps, List sdfps, int charLimit)
	{
		// Builds one flat record per object, fills it from the values of the profiled fields,
		// clears the collection's old rows, and posts an insert for each record through the batch
		// controller.
		if (indexCancelled)
			return;

		DatabaseConnector dbc = getDatabaseConnector();
		try
		{
			// first, get the objectIDs so we can make the "parent"
			// records for the DTFLATOBJECTDATA table
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable("DTVALUETOOBJECT", null, "ObjectID");
			sqlGen.appendToWhere("UniqueCollectionID = " + ucID);
			sqlGen.setDistinctKeyword("DISTINCT");
			String objsQuery = sqlGen.getQuery();
			debugOut("Objects query:\n" + objsQuery);
			dbc.setQuery(objsQuery);
			dbc.runQuery();

			// the tree map keeps the records ordered by objectID
			Map sortedFlatRecords = new TreeMap();
						
			// The first pass calls getFlatObjectRecord once for each distinct object ID in the
			// collection, before any field value is read.
			while(dbc.more() && !indexCancelled)
			{
				long id = dbc.getLongField("ObjectID");
				getFlatObjectRecord(sortedFlatRecords, id, tdfps, sdfps);
				dbc.next();
			}
			dbc.close();

			// OK, now go and get the values
			SqlQueryGenerator dataQuery = getQueryGenerator();
			
			dataQuery.addTable("DTVALUETOOBJECT", null, "ObjectID");
			dataQuery.addTable("DTVALUES", null, new String[] {"FieldID", "ValueText", "ValueNumber"});
			dataQuery.addTable("IRTYPES", null, "TypeCode");
			dataQuery.addJoin("DTVALUETOOBJECT", "DTVALUES", "ValueID", 0);
			dataQuery.addJoin("DTVALUES", "IRFIELDS", "FieldID", 0);
			dataQuery.addJoin("IRFIELDS", "FieldType", "IRTYPES", "TypeID", 0);
			// The field ID clause is built from both profile lists together, so one values query
			// serves thumbnail and sort fields alike.
			String fieldIDClause = TrinityConnector.createFieldIDClause((Vector) tdfps, (Vector) sdfps, "DTVALUES");
			// Only preferred value links and enabled values in this collection are read.
			dataQuery.appendToWhere(
				"(" + fieldIDClause + " AND " +
				"(DTVALUES.UniqueCollectionID = " + ucID + ")" +
				" AND (DTVALUETOOBJECT.Preferred = 1)" +
				" AND (DTVALUES.Enabled = 1))");
			String valuesQuery = dataQuery.getQuery();
			dbc = getDatabaseConnector();
  
			clearDebugOutStay();
			debugOut("Reading the object values.");
			debugOut("");
			debugOut("Sort field character limit: " + (charLimit > 0 ? "" + charLimit : "unlimited"));
			debugOut("");
			debugOut("Counting records.");
			debugOut("");
			MutableLong cntr = new MutableLong();
			long resultCount = 0;

			// A separate count query sizes the progress bar, and the count is narrowed to int when
			// passed to the listener.
			if (!indexCancelled)
				resultCount = getRecordCount(dbc, valuesQuery);

			// progress bar counter
			int num = 0;
			
			if (progressListener != null)
			{
				progressListener.setBrowserPb1Maximum((int) resultCount);
				progressListener.setBrowserPb1Value(0);
			}

			if (!indexCancelled)
			{
				dbc.setQuery(valuesQuery);
				debugOut("Values query:\n" + valuesQuery);
				debugOut("");
				dbc.runQuery();
			}

			while(!indexCancelled && dbc.more())
			{
				TrinityFlatObjectRecord forThisObject = getFlatObjectRecord(sortedFlatRecords, dbc.getLongField("ObjectID"), tdfps, sdfps);
				// The value is converted to plain text and stored on the object's record by field
				// ID, applying charLimit.
				forThisObject.addFieldValue(dbc.getIntegerField("FieldID"), InsightDataAnchor.getPlainText(TrinityConnector.getFieldValue(dbc)), charLimit);
				updateFlatObjectReadProgress(cntr.addToValue(1), resultCount);
				dbc.next();
				if (progressListener != null)
				{
					progressListener.setBrowserPb1Maximum((int) resultCount);
					progressListener.setBrowserPb1Value(++num);
				}
			}
			dbc.close();

			debugOut("");
			
			// The old rows are cleared only after every value has been read, and not at all on
			// cancel, so a cancelled read leaves the earlier table contents in place.
			if (!indexCancelled)
				clearTable(ucID, "DTFLATOBJECTDATA");
			debugOut("");
			clearDebugOutStay();
			debugOut("Writing the flat object records.");
			debugOut("");

			// reset the counter
			cntr.setValue(0);
			long objectCount = sortedFlatRecords.size();

			TrinityFlatObjectRecord tfor = null;
			num = 0;

			if (progressListener != null)
			{
				progressListener.setBrowserPb3Maximum((int) objectCount);
				progressListener.setBrowserPb3Value(0);
			}
			
			SqlQueryGenerator sqlGen2 = getQueryGeneratorUtil();
			// The tree map yields records in ascending object ID order, so the inserts are posted
			// in that order.
			for(Iterator it = sortedFlatRecords.values().iterator(); it.hasNext() && !indexCancelled;)
			{
				tfor = (TrinityFlatObjectRecord) it.next();
				sqlBatchController.postSqlCommand(tfor.getInsertStatement(ucID, "DTFLATOBJECTDATA", sqlGen2));
				updateFlatObjectWriteProgress(cntr.addToValue(1), objectCount);
				if (progressListener != null)
					progressListener.setBrowserPb3Value(++num);
			}

			// get any remaining commands out of the queue
			if (!indexCancelled)
				sqlBatchController.executeRemainingCommands();
			clearDebugOutStay();
		}
		catch(Exception e)
		{
			debugOut("Exception in doFlatObjectDataPopulation():\n" + InsightUtilities.getStackTrace(e));
		}

		// This closes the values connector, or the first connector if an exception came before the
		// second was opened.
		dbc.close();
	}
		
	
} //END class TrinityIndexer
