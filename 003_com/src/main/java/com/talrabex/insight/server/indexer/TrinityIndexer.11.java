/*
 * Fills Julian start and end dates on date-field values, then builds multipage documents from
 * their level fields and stores their pages. doFuzzyDateIndexing counts the date values, reads
 * each one, converts it with UcbFuzzyDateMachine and updates its row.
 * doMultipageDocumentsGeneration loads the documents marked for generation, then for each one
 * calls doMultipageDocumentGeneration, writeMultipageDocumentPages and mapMpdToTargetGroup, in
 * that order. The indexCancelled flag is checked before and inside the loops, so a cancel stops
 * work between rows, pages or documents. The optional progressListener is updated only when it is
 * set.
 */
package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.mpd.MultipageDocumentLevel;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPageLookup;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.util.Vector;

/**
 * Indexer for Insight collections.
 */
public class TrinityIndexer implements InsightTableNames
{
	/**
	 * Optional receiver of progress bars and status text; every use below is guarded by a null
	 * check, so indexing runs without one.
	 */
	protected TrinityIndexerProgressListener progressListener = null;

	/** Holds whether or not we want to cancel the current indexing operation. */
	protected boolean indexCancelled = false;

    /**
	 * Does the date value indexing via the UcbFuzzyDateMachine.
	 */
	protected void doFuzzyDateIndexing(Integer uniqueCollectionID)
	{
		// A cancel requested before the call skips the whole pass and leaves the listener status
		// untouched.
		if (!indexCancelled)
		{
			int recordCount = 0;
			String queryTool = "";
			DatabaseConnector testQuery = getDatabaseConnector();
			String[] columnNames = new String[] {"ValueDate_Start", "ValueDate_End"};
			// Both Julian columns must exist in DTVALUES before any UPDATE is attempted; if not,
			// the method only logs setup instructions.
			boolean columnsExist = SqlQueryGenerator.doesColumnExist(testQuery, columnNames, "DTVALUES");
			debugOut("columnsExist value: " + columnsExist);
			// Each query gets its own connector, so the UPDATEs run on updateTool rather than on
			// the connector whose result set is being walked.
			testQuery.close();
			if (columnsExist)
			{
				DatabaseConnector countQuery = getDatabaseConnector();

				// The count uses the same joins and filters as the later SELECT, so the progress
				// maximum matches the number of rows iterated.
				queryTool = "SELECT COUNT( DTVALUES.ValueID ) AS RecordCount "
						+   "FROM DTVALUES, IRTYPES, IRFIELDS "
						+   "WHERE DTVALUES.FieldID = IRFIELDS.FieldID "
						+   "AND IRFIELDS.FieldType = IRTYPES.TypeID "
						+   "AND IRFIELDS.IsDate = 1 "
						+   "AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;

				countQuery.setQuery(queryTool);
				countQuery.runQuery();
				// A failed count read gives 0; the bar maximum is then 0, but the rows are still
				// processed.
				try
				{
					recordCount = countQuery.getIntegerFieldByName("RecordCount");
				}
				catch (Exception e)
				{
					recordCount = 0;
				}

				// monitor is post-incremented in the debug message, so the value sent to the bar
				// is one ahead of the rows done. With 5 records, the fifth row sends 6.
				int monitor = 1;
				countQuery.close();

				if (progressListener != null)
				{
					progressListener.setBorderTitle("Fuzzy Date Indexing");
					progressListener.setFdPb1Maximum(recordCount);
					progressListener.setFdIndexingStatusText("Started");
				}

				DatabaseConnector valuesQuery = getDatabaseConnector();
				String valueID = "";
				String valueText = "";
				String valueNumber = "";
				String typeCode = "";

				queryTool = "SELECT DTVALUES.ValueID, DTVALUES.ValueText,"
						  + " DTVALUES.ValueNumber, IRTYPES.TypeCode"
						  + " FROM DTVALUES, IRTYPES, IRFIELDS"
						  + " WHERE DTVALUES.FieldID = IRFIELDS.FieldID"
						  + " AND IRFIELDS.FieldType = IRTYPES.TypeID"
						  + " AND IRFIELDS.IsDate = 1"
						  + " AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;
				debugOut(queryTool);
				valuesQuery.setQuery(queryTool);
				valuesQuery.runQuery();
				debugOut("valuesQuery.more() is: " + valuesQuery.more());

				// An empty result skips creating updateTool and the fuzzy-date debug file and
				// marks the pass Completed.
				if (valuesQuery.more() == true)
				{
					// The debug filename is set only for this run and reset to null after the
					// loop.
					UcbFuzzyDateMachine.setFZDebugFilename("FuzzydateErrors.txt");
					DatabaseConnector updateTool = getDatabaseConnector();
					String insertJulianDates = "";

					while (valuesQuery.more() && !indexCancelled)
					{
						if (!indexCancelled)
						{
							Debug.debugOutStay("Processing fuzzy date #" + monitor++ + " of " + recordCount + "." + "\r", 3);

							// A failed read blanks all four values, so the empty typeCode matches
							// neither branch below and that row is skipped without an update.
							try
							{
								valueID = valuesQuery.getFieldByName("ValueID");
								valueText = valuesQuery.getFieldByName("ValueText");
								valueNumber = valuesQuery.getFieldByName("ValueNumber");
								typeCode = valuesQuery.getFieldByName("TypeCode");
							}
							catch (Exception exc)
							{
								debugOut("Exception while retrieving values from the values query:\n"
									+ InsightUtilities.convertStackTraceToString(exc));
								valueID = "";
								valueText = "";
								valueNumber = "";
								typeCode = "";
							}

							// Nulls are turned into empty strings so the equals checks below
							// cannot throw.
							valueText = (valueText == null) ? "" : valueText;
							valueNumber = (valueNumber == null) ? "" : valueNumber;
							typeCode = (typeCode == null) ? "" : typeCode;

							FuzzyDateJulianRange fuzzyDateJulianRange = null;

							// Type code "T" parses the text value and "N" parses the number
							// value's string. Any other code, or an empty value, leaves the range
							// null and the row unchanged.
							if (typeCode.equals("T") && !valueText.equals(""))
							{
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueText);
							}
							else if (typeCode.equals("N") && !valueNumber.equals(""))
							{
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueNumber);
							}

							if (fuzzyDateJulianRange != null)
							{
								// The range's Julian start and end are written into the row with
								// the ValueID that was read. The ID is concatenated straight into
								// the SQL.
								insertJulianDates = "UPDATE DTVALUES"
									+ " SET ValueDate_Start = " + fuzzyDateJulianRange.getStartJulian()
									+ ", ValueDate_End = " + fuzzyDateJulianRange.getEndJulian()
									+ " WHERE ValueID = " + valueID
									+ ";";
								updateTool.setQuery(insertJulianDates);
								updateTool.runUpdateQuery();
							}

							if (progressListener != null)
								progressListener.setFdPb1Value(monitor);

							// The cursor must advance on every pass, or the loop would reprocess
							// the same row.
							valuesQuery.next();
						}
					}

					// Completed is set only when the cursor is exhausted. After a cancel the
					// status stays "Started" and is turned into Cancelled below.
					if (progressListener != null && !valuesQuery.more())
						progressListener.setFdIndexingStatusText("Completed");

					clearDebugOutStay();

					updateTool.close();
					UcbFuzzyDateMachine.setFZDebugFilename(null);
				}
				else
				{
					if (progressListener != null)
						progressListener.setFdIndexingStatusText("Completed");
				}

				valuesQuery.close();
			}
			else
			{
				debugOut("The database is not properly set up in DTValues to run this function.");
				debugOut("Add the ValueDate_Start and ValueDate_End columns to the DTValues table, then rerun the program.");
			}

			if (progressListener != null)
			{
				// Any status other than Completed becomes Cancelled. This includes the
				// cancelled-loop case and the missing-columns case, where this call never set a
				// status.
				String compare = progressListener.getFdIndexingStatusText();

				if (!compare.equals("Completed"))
					progressListener.setFdIndexingStatusText("Cancelled");
			}
		}
	}

	/**
	 * Manages the generation of multipage documents.
	 */
	protected void doMultipageDocumentsGeneration(Integer uniqueCollectionID)
	{
		if (!indexCancelled)
		{
			// One connector is handed to each step for every document, and the steps close it
			// before returning.
			DatabaseConnector connector = getDatabaseConnector();

			debugOut("");
			debugOut("\t\tMULTIPAGE DOCUMENT GENERATION");
			debugOut("");

			try
			{
				debugOut("Retrieving the multipage documents to generate.");
				Vector documents = getMultipageDocumentsToGenerate(connector);
				debugOut("");
				debugOut(documents.size() + " document(s) to generate.");

				if (progressListener != null)
				{
					progressListener.setBorderTitle("Multipage Document Indexing");
					progressListener.setMpdPb1Maximum(documents.size());
				}

				// Each document runs three steps in order: build pages in memory, write them, then
				// map the document to its target group. A cancel between steps breaks out before
				// the bar is advanced for that document.
				for (int i=0; (i < documents.size() && !indexCancelled); i++)
				{
					if (!indexCancelled)
					{
						MultipageDocumentSeries document = (MultipageDocumentSeries)documents.elementAt(i);

						if (progressListener != null)
							progressListener.setMpdIndexingFieldText(document.getDocumentName());

						debugOut("");
						debugOut("");

						if (!indexCancelled)
							doMultipageDocumentGeneration(uniqueCollectionID, document, connector);
						else
							break;

						if (!indexCancelled)
							writeMultipageDocumentPages(document, connector);
						else
							break;

						if (!indexCancelled)
							mapMpdToTargetGroup(document, connector);
						else
							break;
					}

					// The bar value is the count of documents handled so far; after the third
					// document it is 3.
					if (progressListener != null)
						progressListener.setMpdPb1Value(i + 1);
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in doMultipageDocumentsGeneration():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
			}

			if (!indexCancelled)
			{
				connector.setQuery("SELECT * FROM ISDOCUMENTS");
				connector.runQuery();
			}

			connector.close();

			// The field text is set to Completed even after a cancel or a caught exception.
			if (progressListener != null)
				progressListener.setMpdIndexingFieldText("Completed");
		}
	}

	/**
	 * Gets a Vector of MultipageDocumentSeries objects that have been marked for generation.
	 */
	protected Vector getMultipageDocumentsToGenerate()
	{
		// Passing null makes the overload open its own connector.
		return getMultipageDocumentsToGenerate(null);
	}

	/**
	 * Gets a Vector of MultipageDocumentSeries objects that have been marked for generation.
	 */
	protected Vector getMultipageDocumentsToGenerate(DatabaseConnector connector)
	{
		// Returns null when cancelled. Otherwise it returns a Vector, which keeps any documents
		// read before an exception, since the exception is only logged.
		if (!indexCancelled)
		{
			Vector documents = new Vector();
			SqlQueryGenerator query = null;
			MultipageDocumentSeries aDoc;

			try
			{
				if (connector == null)
					connector = getDatabaseConnector();

				query = getQueryGenerator();
				query.addTable("ISDOCUMENTS", null, "*");
				// Only ISDOCUMENTS rows flagged GenerateDocument = 1 are selected, with all their
				// columns.
				query.appendToWhere("ISDOCUMENTS.GenerateDocument = 1");

				connector.setQuery(query.getQuery());

				debugOut("Get documents query:\n" + connector.getQuery());
				connector.runQuery();

				while (connector.more() && !indexCancelled)
				{
					debugOut("");
					aDoc = new MultipageDocumentSeries(connector.getFieldByName("DocumentID"), connector.getFieldByName("DocumentName"));
					aDoc.setTargetGroupID(connector.getIntegerField("TargetGroupID"));

					// An unreadable identity field becomes 0, which is treated below as having no
					// identity field.
					try
					{
						aDoc.setIdentityFieldID(connector.getIntegerField("IdentityFieldID"));
					}
					catch (Exception exc)
					{
						aDoc.setIdentityFieldID(0);
					}

					if (aDoc.getIdentityFieldID() <= 0)
					{
						debugOut("Document '" + aDoc.getDocumentName() +
							"' has not defined an identity field.");
					}
					else
					{
						debugOut("Document '" + aDoc.getDocumentName() +
							"' identity field ID: " + aDoc.getIdentityFieldID());
					}

					// An unreadable identity value becomes null, which is treated like an empty
					// value.
					try
					{
						aDoc.setIdentityValue(connector.getFieldByName("IdentityValue"));
					}
					catch (Exception exc)
					{
						aDoc.setIdentityValue(null);
					}

					if (aDoc.getIdentityValue() == null || aDoc.getIdentityValue().length() == 0)
					{
						debugOut("Document '" + aDoc.getDocumentName() +
							"' has not defined an identity value.");
					}
					else
					{
						debugOut("Document '" + aDoc.getDocumentName() +
							"' identity value: " + aDoc.getIdentityValue());
					}

					// MaxLevelCount says how many LevelNameN/LevelFieldIDN pairs to read, starting
					// at 1. With 3, it reads LevelName1 to LevelName3. A pair with a null name or
					// a field ID of 0 or less is skipped, so level numbers can have gaps.
					int levelCount = connector.getIntegerField("MaxLevelCount");
					String levelName = "";

					for (int level=1; level <= levelCount; level++)
					{
						levelName = connector.getFieldByName("LevelName" + level);
						int levelFieldID = connector.getIntegerField("LevelFieldID" + level);

						if (levelName != null && levelFieldID > 0)
							aDoc.addLevel(levelName, level, levelFieldID);
					}

					documents.addElement(aDoc);

					connector.next();
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in getMultipageDocumentsToIndex():\n"
					+ InsightUtilities.convertStackTraceToString(exc));
			}

			// The connector is closed here even when the caller supplied it.
			if (connector != null)
				connector.close();

			return documents;
		}

		return null;
	}

	/**
	 * Generates pages for a multipage document.
	 */
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document)
	{
		// Passing null makes the overload open and close its own connector.
		doMultipageDocumentGeneration(uniqueCollectionID, document, null);
	}

	/**
	 * Generates pages for a multipage document.
	 */
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document, DatabaseConnector connector)
	{
		try
		{
			if (document != null)
			{
				if (connector == null)
					connector = getDatabaseConnector();

				debugOut("Generating document: [" + document.getDocumentID() + ", " + document.getDocumentName() + "].");
				SqlQueryGenerator query = getQueryGenerator();
				String identitySubQuery = "";

				// The identity filter applies only when the field ID is above 0 and the value is
				// non-empty. It builds a subquery of ObjectIDs whose identity-field value matches.
				// For "42" it matches the quoted text or ValueNumber = 42; for "A-7" the parse
				// fails and only the text is compared.
				if (document.getIdentityFieldID() > 0 && document.getIdentityValue() != null && document.getIdentityValue().length() > 0)
				{
					boolean identityValueIsLong = false;
					long identityValueAsLong = 0;

					try
					{
						identityValueAsLong = Long.parseLong(document.getIdentityValue());
						identityValueIsLong = true;
					}
					catch (Exception exc)
					{
						identityValueIsLong = false;
					}

					query.addTable("DTVALUETOOBJECT", null, "ObjectID");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[] {"ValueID"}, 0);
					query.appendToWhere("DTVALUES.FieldID = " + document.getIdentityFieldID()
						+ " AND " + "DTVALUES" + ".UniqueCollectionID = " + uniqueCollectionID
						+ " AND (" + "DTVALUES" + ".ValueText = " + prepStringForQuery(document.getIdentityValue())
						+ ((identityValueIsLong) ? " OR DTVALUES.ValueNumber = " + identityValueAsLong : "") + ")");
					// The subquery text is captured before clear so the same generator can build
					// the level queries.
					identitySubQuery = query.getQuery();
					query.clear();
				}

				Vector levels = document.getLevels();
				boolean createPage = false;
				int counter = 0;
				// Pages are looked up by object and image ID, so each object/image pair gets at
				// most one page across all levels.
				MultipageDocumentPageLookup pageLookup = new MultipageDocumentPageLookup();
				CollectionKey emptyKey = new CollectionKeyWrapper("", "", "");

				// for each level in the document...
				for (int i=0; i < levels.size() && !indexCancelled; i++)
				{
					// get the level...
					MultipageDocumentLevel aLevel = (MultipageDocumentLevel)levels.elementAt(i);
					debugOut("Processing document level [" + aLevel.getLevelNumber() + "] using field [" + aLevel.getFieldID() + "].");

					// level 1, then create pages, else just add to pages at level 1
					createPage = (i == 0);

					// retrieve the node values for this level...
					query.clear();
					// The join chain runs from DTVALUES through DTVALUETOOBJECT and
					// IROBJECTIMAGEMAP to IRIMAGEFILES. Only images with ResolutionSize 0 are
					// kept, and the level's field is restricted to this collection.
					query.addTable("IROBJECTIMAGEMAP", null, "*");
					query.addTable("DTVALUES", null, "*");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[] {"ValueID"}, 0);
					query.addJoin("DTVALUETOOBJECT", "IROBJECTIMAGEMAP", new String[] {"ObjectID"}, 0);
					query.addJoin("IROBJECTIMAGEMAP", "IRIMAGEFILES", new String[] {"ImageID"}, 0);

					query.appendToWhere("DTVALUES.FieldID = " + aLevel.getFieldID());
					query.appendToWhere("DTVALUES.ValueText <> '0' OR DTVALUES.ValueNumber > 0");
					query.appendToWhere("IRIMAGEFILES.ResolutionSize = 0");
					query.appendToWhere("DTVALUES.UniqueCollectionID = " + uniqueCollectionID);

					// When an identity filter exists, only objects returned by the subquery
					// contribute node values.
					if (identitySubQuery != null && identitySubQuery.length() > 0)
						query.appendToWhere("DTVALUETOOBJECT.ObjectID IN (" + identitySubQuery + ")");

					connector.setQuery(query.getQuery());
					connector.runQuery();
					counter = 0;

					// for each node value...
					while (connector.more() && !indexCancelled)
					{
						// get the node value
						int nodeValue = connector.getIntegerField("ValueText");

						// ValueText is tried first as an integer; if that gives 0 or less,
						// ValueNumber is used instead. A value still at 0 or less adds nothing.
						if (nodeValue <= 0)
							nodeValue = connector.getIntegerField("ValueNumber");

						if (nodeValue > 0)
						{
							// get the object and image IDs
							long objectID = connector.getLongField("ObjectID");
							long imageID = connector.getLongField("ImageID");

							// get the page to which we will add the path
							MultipageDocumentPage aPage = pageLookup.getPage(objectID, imageID);

							// if the page doesn't exist and createPage is true, then create it.
							if (aPage == null && createPage)
							{
								// Only level 1 creates pages. Later levels just add to existing
								// pages, so if level 1 gave pages for (10,100) and (11,101), a
								// level 2 row for (12,102) is dropped.
								aPage = new MultipageDocumentPage(document, objectID, imageID, 0, emptyKey);
								document.addPage(aPage);
								pageLookup.addPage(aPage);
							}

							// The node value is recorded in the page's path under this level
							// number.
							if (aPage != null)
								aPage.addToPath(aLevel.getLevelNumber(), nodeValue);
						}

						connector.next();
						counter++;
						debugOutStay("Processed " + counter + " node values.  Generated "
							+	document.getPages().size() + " document page(s).        ");
					}

					clearDebugOutStay();
				}

				// Ordering here fixes DisplayOrder, because the writer numbers pages by their
				// position.
				document.orderPages();
				pageLookup.clear();
				debugOut("Generated " + document.getPages().size() + " page(s) for document: [" + document.getDocumentID() + ", " + document.getDocumentName() + "].");
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in doMultipageDocumentGeneration():\n"
				+ InsightUtilities.convertStackTraceToString(exc));
		}

		// The connector is closed here even when the caller supplied it.
		if (connector != null)
			connector.close();
    }

	/**
	 * Writes pages for a multipage document.
	 */
	protected void writeMultipageDocumentPages(MultipageDocumentSeries document)
	{
		// Passing null makes the overload open its own connector.
		writeMultipageDocumentPages(document, null);
	}

	/**
	 * Writes pages for a multipage document.
	 */
	protected void writeMultipageDocumentPages(MultipageDocumentSeries document, DatabaseConnector connector)
	{
		try
		{
			if (document != null)
			{
				if (connector == null)
					connector = getDatabaseConnector();

				String documentID = document.getDocumentID();
				String documentName = document.getDocumentName();
				debugOut("Writing pages for document: [" + documentID + ", " + documentName + "].");
				debugOut("Removing previous pages for document: [" + documentID + ", " + documentName + "].");
				// All existing rows for the document are deleted first, so the inserts replace the
				// earlier pages.
				connector.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + document.getDocumentID());
				debugOut("Delete previous pages:\n" + connector.getQuery());
				connector.runUpdateQuery();
				connector.close();

				Vector pages = document.getPages();
				MultipageDocumentPage page;
				Vector path;
				StringBuffer fieldList, valueList;
				debugOut("Document: [" + documentID + ", " + documentName + "] contains " + pages.size() + " page(s).");
				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				// A cancel stops after the current page, leaving only the pages written so far for
				// this document.
				for (int i=0; i < pages.size() && !indexCancelled; i++)
				{
					page = (MultipageDocumentPage)pages.elementAt(i);
					path = page.getPath();
					fieldList = new StringBuffer();
					valueList = new StringBuffer();

					// append the constant fields...
					sqlGenUtil.appendFieldAndValue(fieldList, "DocumentID", 2, valueList, documentID);
					// DisplayOrder is the 1-based position after orderPages; the third page gets
					// 3.
					sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, (i + 1) + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, page.getObjectID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, page.getImageID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "LinkCount", 2, valueList, page.getLinkCount() + "");

					// append the level fields that have entries...
					path = page.getPath();

					// Only path entries with a level number above -1 add a LevelN column. Entries
					// for levels 1 and 2 with node values 5 and 9 add Level1 = 5 and Level2 = 9.
					for (int j=0; (path != null && j < path.size() && !indexCancelled); j++)
					{
						MultipageDocumentPathEntry entry = (MultipageDocumentPathEntry)path.elementAt(j);

						if (entry.getLevelNumber() > -1)
							sqlGenUtil.appendFieldAndValue(fieldList, "Level" + entry.getLevelNumber(), 2, valueList, entry.getNodeValue() + "");
					}

					// One INSERT is issued per page. The field and value lists are built in the
					// same order, so the columns and values line up.
					connector.setQuery("INSERT INTO ISDOCUMENTPAGES (" + fieldList.toString() + ")" +
						" VALUES (" + valueList.toString() + ")");
					debugOutStay("Writing page " + (i + 1) + " of " + pages.size() + ".        ");
					connector.runUpdateQuery();
				}

				clearDebugOutStay();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in writeMultipageDocumentPages():\n"
				+ InsightUtilities.convertStackTraceToString(exc));
		}

		// The connector is closed here even when the caller supplied it.
		if (connector != null)
			connector.close();
	}

}
