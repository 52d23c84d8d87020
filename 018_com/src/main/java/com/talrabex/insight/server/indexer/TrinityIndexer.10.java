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
 * Runs the fuzzy date and multipage document indexing steps for one collection. Work stops between
 * units once indexCancelled is set, and progress is reported only when progressListener is
 * non-null.
 */
public class TrinityIndexer implements InsightTableNames {

	protected TrinityIndexerProgressListener progressListener = null;
	protected boolean indexCancelled = false;

//=======================================================================================
	protected void doFuzzyDateIndexing(Integer uniqueCollectionID) {
		// Fills the Julian start and end columns of every date-flagged value in the collection.
		// The count query only sizes the progress bar.
		if(!indexCancelled) {
			DatabaseConnector testQuery = getDatabaseConnector();
			String[] columnNames = {"ValueDate_Start", "ValueDate_End"};
			// The Julian range is stored in ValueDate_Start and ValueDate_End, so indexing runs
			// only when DTVALUES has both columns.
			boolean columnsExist = SqlQueryGenerator.doesColumnExist(testQuery, columnNames, "DTVALUES");
			debugOut("columnsExist value: " + columnsExist);
			testQuery.close();

			if (columnsExist) {
				DatabaseConnector countQuery = getDatabaseConnector();
				String countTool = "SELECT COUNT( DTVALUES.ValueID ) AS RecordCount FROM DTVALUES, IRTYPES, IRFIELDS"
					+ " WHERE DTVALUES.FieldID = IRFIELDS.FieldID"
					+ " AND IRFIELDS.FieldType = IRTYPES.TypeID"
					+ " AND IRFIELDS.IsDate = 1 AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;
					
				countQuery.setQuery(countTool);
				countQuery.runQuery();
				int recordCount = 0;

				try {
					// If the count cannot be read, the progress maximum is 0. The rows are still
					// processed.
					recordCount = countQuery.getIntegerFieldByName("RecordCount");
				}
				catch (Exception e) {
					recordCount = 0;
				}

				int monitor = 1;

				countQuery.close();

				if (progressListener != null) {
					progressListener.setBorderTitle("Fuzzy Date Indexing");
					progressListener.setFdPb1Maximum(recordCount);	
					progressListener.setFdIndexingStatusText("Started");
				}
				DatabaseConnector valuesQuery = getDatabaseConnector();
				String valueID = "";
				String valueText = "";
				String valueNumber = "";
				String typeCode = "";

				String queryTool = "SELECT " +
					"DTVALUES.ValueID, " +
					"DTVALUES.ValueText, " +
					"DTVALUES.ValueNumber, " +
					"IRTYPES.TypeCode" +
				" FROM DTVALUES, IRTYPES, IRFIELDS" +
					" WHERE " +
					"DTVALUES.FieldID = IRFIELDS.FieldID" +
					" AND IRFIELDS.FieldType = IRTYPES.TypeID" +
					" AND IRFIELDS.IsDate = 1" +
					" AND DTVALUES.UniqueCollectionID = " + uniqueCollectionID;
					
				debugOut(queryTool);
				valuesQuery.setQuery(queryTool); 
				valuesQuery.runQuery();

				debugOut("valuesQuery.more() is: " + valuesQuery.more());

				if (valuesQuery.more()) {
					// The fuzzy date machine's debug file name is set only while rows are
					// processed and is reset to null after the loop.
					UcbFuzzyDateMachine.setFZDebugFilename("FuzzydateErrors.txt");
					DatabaseConnector updateTool = getDatabaseConnector();
				
					while (valuesQuery.more() && !indexCancelled) {

						if (!indexCancelled) {
							Debug.debugOutStay("Processing fuzzy date #" + (monitor++) 
								+ " of " + recordCount + ".\r", 3);

							try {
								valueID = valuesQuery.getFieldByName("ValueID");
								valueText = valuesQuery.getFieldByName("ValueText");
								valueNumber = valuesQuery.getFieldByName("ValueNumber");
								typeCode = valuesQuery.getFieldByName("TypeCode");
							}
							catch (Exception exc) {
								debugOut("Exception while retrieving values from the values query:\n" +
									InsightUtilities.convertStackTraceToString(exc));
								valueID = "";
								valueText = "";
								valueNumber = "";
								typeCode = "";
							}

							if (valueText == null)
								valueText = "";

							if (valueNumber == null)
								valueNumber = "";

							if (typeCode == null)
								typeCode = "";

							FuzzyDateJulianRange fuzzyDateJulianRange = null;

							// Type code "T" takes the date from the text column and "N" from the
							// number column. Any other code, or an empty value, leaves the row's
							// Julian columns unchanged.
							if (typeCode.equals("T") && !valueText.equals(""))
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueText);

							else if (typeCode.equals("N") && !valueNumber.equals(""))
								fuzzyDateJulianRange = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueNumber);

							if (fuzzyDateJulianRange != null) {
								String insertJulianDates = "UPDATE DTVALUES SET " +
									"ValueDate_Start = " + fuzzyDateJulianRange.getStartJulian() + ", " + 
									"ValueDate_End = " + fuzzyDateJulianRange.getEndJulian() + 
									" WHERE ValueID = " + valueID + ";";
								updateTool.setQuery(insertJulianDates);
								updateTool.runUpdateQuery();
							}

							if (progressListener != null)
								progressListener.setFdPb1Value(monitor);

							valuesQuery.next();
						}
					}
					// "Completed" is set only when every row was read. Stopping on indexCancelled
					// leaves rows unread.
					if ((progressListener != null) && !valuesQuery.more())
						progressListener.setFdIndexingStatusText("Completed");

					clearDebugOutStay();
					updateTool.close();
					UcbFuzzyDateMachine.setFZDebugFilename(null);
				}
				else if (progressListener != null)
					progressListener.setFdIndexingStatusText("Completed");

				valuesQuery.close();
			} //end: if(columnsExist)
			else { //one or both of the date columns does not exist
				debugOut("The database is not properly set up in DTValues"
					+ " to run this function.");
				debugOut("Add the ValueDate_Start and ValueDate_End"
					+ " columns to the DTValues table, then rerun the program.");
			}

			// Any status other than "Completed" is reported as "Cancelled", for example after the
			// loop stopped on indexCancelled.
			if(progressListener != null) {
				String compare = progressListener.getFdIndexingStatusText();
				if(!compare.equals("Completed"))
					progressListener.setFdIndexingStatusText("Cancelled");
			}
		}
	}//end doFuzzyDateIndexing


//=======================================================================================
	protected void doMultipageDocumentsGeneration(Integer uniqueCollectionID) {
		// One connector is passed to every per-document step and is closed after all documents are
		// done.
		if (!indexCancelled) {
			DatabaseConnector connector = getDatabaseConnector();

			debugOut("");
			debugOut("\t\tMULTIPAGE DOCUMENT GENERATION");
			debugOut("");

			try {

				debugOut("Retrieving the multipage documents to generate.");
				Vector documents = getMultipageDocumentsToGenerate(connector);
				debugOut("");
				debugOut(documents.size() + " document(s) to generate.");

				if (progressListener != null) {
					progressListener.setBorderTitle("Multipage Document Indexing");
					progressListener.setMpdPb1Maximum(documents.size());
				}

				// For each document, pages are built in memory, then the stored pages are
				// replaced, then the target group is remapped. indexCancelled is checked between
				// these steps, so a cancel can leave new pages written while the group mapping is
				// not yet updated.
				for (int i=0;i<documents.size() && !indexCancelled;i++) {

					if (!indexCancelled) {
						MultipageDocumentSeries document = (MultipageDocumentSeries)documents.elementAt(i);

						if (progressListener != null)
							progressListener.setMpdIndexingFieldText( document.getDocumentName() );

						debugOut("");
						debugOut("");

						if (indexCancelled)
							break;

						doMultipageDocumentGeneration(uniqueCollectionID, document, connector);

						if (indexCancelled)
							break;

						writeMultipageDocumentPages(document, connector);

						if (indexCancelled)
							break;

						mapMpdToTargetGroup(document, connector);
					}

					if (progressListener != null)
						progressListener.setMpdPb1Value(i+1);
				}
			}
			catch (Exception exc) {
				debugOut("Exception in doMultipageDocumentsGeneration():\n" +
					InsightUtilities.convertStackTraceToString(exc));
			}

			if(!indexCancelled) {
				connector.setQuery("SELECT * FROM ISDOCUMENTS");
				connector.runQuery();
			}

			connector.close();

			if (progressListener != null)
				progressListener.setMpdIndexingFieldText("Completed");
		} //end: !indexCancelled
	}//end doMultipageDocumentsGeneration



	protected Vector getMultipageDocumentsToGenerate() {
		return getMultipageDocumentsToGenerate(null);
	}

//=======================================================================================
	protected Vector getMultipageDocumentsToGenerate(DatabaseConnector connector) {
		// Returns null when indexing was already cancelled. If reading fails partway, it returns
		// the documents read so far. The connector passed in, or the one opened here, is closed
		// before returning.
		if (!indexCancelled) {
			Vector documents = new Vector();

			try {

				if (connector == null)
					connector = getDatabaseConnector();
					
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("ISDOCUMENTS", null, "*");
				query.appendToWhere("ISDOCUMENTS.GenerateDocument = 1");
				connector.setQuery(query.getQuery());
				debugOut("Get documents query:\n" + connector.getQuery());
				connector.runQuery();
				while (connector.more() && !indexCancelled) {
					debugOut("");
					MultipageDocumentSeries aDoc = new MultipageDocumentSeries(
						connector.getFieldByName("DocumentID"), connector.getFieldByName("DocumentName"));
					aDoc.setTargetGroupID(connector.getIntegerField("TargetGroupID"));

					// A missing or unreadable identity field is stored as 0, which
					// doMultipageDocumentGeneration treats as no identity filter.
					try {
						aDoc.setIdentityFieldID(connector.getIntegerField("IdentityFieldID"));
					}
					catch (Exception exc) {
						aDoc.setIdentityFieldID(0);
					}

					if (aDoc.getIdentityFieldID() <=0)
						debugOut("Document '" + aDoc.getDocumentName() + "' has not defined" +
							" an identity field.");

					else
						debugOut("Document '" + aDoc.getDocumentName() + "' identity field ID: " +
							aDoc.getIdentityFieldID());

					try {
						aDoc.setIdentityValue(connector.getFieldByName("IdentityValue"));
					}
					catch (Exception exc) {
						aDoc.setIdentityValue(null);
					}

					if (aDoc.getIdentityValue() == null || aDoc.getIdentityValue().length() == 0)
						debugOut("Document '" + aDoc.getDocumentName() + "' has not defined" +
					 		" an identity value.");

					else
						debugOut("Document '" + aDoc.getDocumentName() + "' identity value: " +
							aDoc.getIdentityValue());

					// Levels are read from the numbered columns LevelName1/LevelFieldID1 up to
					// MaxLevelCount. A level with no name, or with a field ID of zero or less, is
					// skipped, so level numbers can have gaps, e.g. 1 and 3.
					int levelCount = connector.getIntegerField("MaxLevelCount");
					String levelName = "";
					for (int level=1;level<=levelCount;level++) {
						levelName = connector.getFieldByName("LevelName" + level);
						int levelFieldID = connector.getIntegerField("LevelFieldID" + level);

						if (levelName != null && levelFieldID >0)
							aDoc.addLevel(levelName, level, levelFieldID);
					}

					documents.addElement(aDoc);
					connector.next();
				}

			}
			catch (Exception exc) {
				debugOut("Exception in getMultipageDocumentsToIndex():\n" +
					InsightUtilities.convertStackTraceToString(exc));
			}

			if (connector != null)
				connector.close();

			return documents;
		} //end: !indexCancelled
		return null;
	}

	
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document) {
		doMultipageDocumentGeneration(uniqueCollectionID, document, null);
	}

//=======================================================================================
	protected void doMultipageDocumentGeneration(Integer uniqueCollectionID, MultipageDocumentSeries document, DatabaseConnector connector) {

		// Builds the document's pages in memory from the level fields of the collection's objects.
		// Nothing is written here. The connector is closed at the end, including one supplied by
		// the caller.
		try {
			if (document != null) {

				if (connector == null)
					connector = getDatabaseConnector();

				debugOut("Generating document: [" + document.getDocumentID()+ ", " + document.getDocumentName() + "].");

				//build the query to get the object IDs that match the identity value
				SqlQueryGenerator query = getQueryGenerator();
				String identitySubQuery = "";
				// The identity filter applies only when the identity field ID is above zero and
				// the identity value is non-empty. A value that parses as a long, such as "42",
				// matches ValueText '42' or ValueNumber 42. A value such as "A1" matches ValueText
				// only.
				if (document.getIdentityFieldID()>0 && document.getIdentityValue()!=null && document.getIdentityValue().length()>0) {

					boolean identityValueIsLong = false;
					long identityValueAsLong = 0;
					try {
						identityValueAsLong = Long.parseLong(document.getIdentityValue());
						identityValueIsLong = true;
					}
					catch (Exception exc) {
						identityValueIsLong = false;
					}

					query.addTable("DTVALUETOOBJECT", null, "ObjectID");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);
					query.appendToWhere(
						"DTVALUES.FieldID = " + document.getIdentityFieldID()
						+ " AND " + 
						"DTVALUES.UniqueCollectionID = " + uniqueCollectionID
						+ " AND (" + 
						"DTVALUES.ValueText = " + prepStringForQuery(document.getIdentityValue())
						+ (identityValueIsLong ? " OR DTVALUES.ValueNumber = " + identityValueAsLong : "") 
						+ ")"
					);

					identitySubQuery = query.getQuery();

					query.clear();
				}

				Vector levels = document.getLevels();
				boolean createPage = false;
				int counter = 0;
				MultipageDocumentPageLookup pageLookup = new MultipageDocumentPageLookup();
				// Every page starts with a link count of 0 and an empty collection key.
				CollectionKey emptyKey = new CollectionKeyWrapper("", "", "");
				for (int i=0;i<levels.size() && !indexCancelled;i++) {

					MultipageDocumentLevel aLevel = (MultipageDocumentLevel)levels.elementAt(i);
					debugOut("Processing document level " +
						"[" + aLevel.getLevelNumber() + "] using field [" + aLevel.getFieldID() + "].");
					// pages are only created on the first level; later levels extend their paths
					createPage = i==0;

					query.clear();
					query.addTable("IROBJECTIMAGEMAP",null,"*");
					query.addTable("DTVALUES", null, "*");
					query.addJoin("DTVALUES", "DTVALUETOOBJECT", new String[]{"ValueID"}, 0);
					query.addJoin("DTVALUETOOBJECT", "IROBJECTIMAGEMAP", new String[]{"ObjectID"}, 0);
					query.addJoin("IROBJECTIMAGEMAP", "IRIMAGEFILES", new String[]{"ImageID"}, 0);
					query.appendToWhere("DTVALUES.FieldID = " + aLevel.getFieldID());
					query.appendToWhere("DTVALUES.ValueText <> '0'" + " OR " + "DTVALUES.ValueNumber > 0");
					query.appendToWhere("IRIMAGEFILES.ResolutionSize = 0");
					query.appendToWhere("DTVALUES.UniqueCollectionID = " + uniqueCollectionID);
					if (identitySubQuery!=null && identitySubQuery.length() > 0) {
						query.appendToWhere("DTVALUETOOBJECT.ObjectID IN (" + identitySubQuery + ")");
					}
					connector.setQuery(query.getQuery());
					connector.runQuery();
					counter = 0;
					while (connector.more() && !indexCancelled) {

						// The node value is read from ValueText as an integer and falls back to
						// ValueNumber when that is zero or less. Rows where both are zero or less
						// add nothing to any page.
						int nodeValue = connector.getIntegerField("ValueText");
						if (nodeValue <=0)
							nodeValue = connector.getIntegerField("ValueNumber");

						if (nodeValue >0) {

							long objectID = connector.getLongField("ObjectID");
							long imageID = connector.getLongField("ImageID");
							MultipageDocumentPage aPage = pageLookup.getPage(objectID, imageID);

							// Only the first level creates pages. Later levels only extend pages
							// already found by object ID and image ID, so an object and image pair
							// that is absent from level one never becomes a page.
							if (aPage == null && createPage) {
								aPage = new MultipageDocumentPage(document, objectID, imageID, 0, emptyKey);
								document.addPage(aPage);
								pageLookup.addPage(aPage);
							}

							if (aPage != null)
								aPage.addToPath(aLevel.getLevelNumber(), nodeValue);
						}

						connector.next();
						counter++;
						debugOutStay("Processed " + counter + " node values.  Generated " + document.getPages().size() + " document page(s).        ");
					}
					clearDebugOutStay();
				}

				// Pages are ordered only after every level has added to their paths.
				document.orderPages();
				pageLookup.clear();
				debugOut("Generated " + document.getPages().size()
					+ " page(s) for document: [" + document.getDocumentID() + ", " + document.getDocumentName() + "].");
			} //end: if(document != null)
		}
		catch (Exception exc) {
			debugOut("Exception in doMultipageDocumentGeneration():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}


	protected void writeMultipageDocumentPages(MultipageDocumentSeries document) {
		writeMultipageDocumentPages(document, null);
	}

//=======================================================================================
	protected void writeMultipageDocumentPages(MultipageDocumentSeries document, DatabaseConnector connector) {
		try {

			if (document != null) {

				if (connector == null)
					connector = getDatabaseConnector();

				String documentID = document.getDocumentID();
				String documentName = document.getDocumentName();
				debugOut("Writing pages for document: [" + documentID + ", " + documentName + "].");
				debugOut("Removing previous pages for document: [" + documentID + ", " + documentName + "].");
				// Earlier pages for the document are deleted first so that a rerun replaces them
				// rather than adding to them.
				connector.setQuery("DELETE FROM ISDOCUMENTPAGES WHERE DocumentID = " + document.getDocumentID());
				debugOut("Delete previous pages:\n" + connector.getQuery());
				connector.runUpdateQuery();
	
				connector.close();

				Vector pages = document.getPages();
				debugOut("Document: [" + documentID + ", " + documentName + "] contains " + pages.size() + " page(s).");

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				for (int i=0;i<pages.size() && !indexCancelled;i++) {
					MultipageDocumentPage page = (MultipageDocumentPage)pages.elementAt(i);
					Vector path = page.getPath();

					StringBuffer fieldList = new StringBuffer();
					StringBuffer valueList = new StringBuffer();

					sqlGenUtil.appendFieldAndValue(fieldList, "DocumentID", 2, valueList, documentID);
					// DisplayOrder is the 1-based position of the page in the order left by
					// orderPages.
					sqlGenUtil.appendFieldAndValue(fieldList, "DisplayOrder", 2, valueList, (i+1) + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, page.getObjectID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "ImageID", 2, valueList, page.getImageID() + "");
					sqlGenUtil.appendFieldAndValue(fieldList, "LinkCount", 2, valueList, page.getLinkCount() + "");

					path = page.getPath();
					for (int j=0;path!=null&&j<path.size() && !indexCancelled;j++) {
						MultipageDocumentPathEntry entry = (MultipageDocumentPathEntry)path.elementAt(j);
						// Each path entry becomes a column named after its level number, e.g.
						// level 3 writes Level3. Entries with a level number below zero are left
						// out.
						if (entry.getLevelNumber() >-1)
							sqlGenUtil.appendFieldAndValue(fieldList, "Level" + entry.getLevelNumber(), 2, valueList, entry.getNodeValue() + "");
					}

					connector.setQuery("INSERT INTO ISDOCUMENTPAGES (" + fieldList.toString() + ")"
						+ " VALUES (" + valueList.toString() + ")");

					debugOutStay("Writing page " + (i+1) + " of " + pages.size() + ".        ");
					connector.runUpdateQuery();
				}
				clearDebugOutStay();
			} //end if(document != null)
		}
		catch (Exception exc) {
			debugOut("Exception in writeMultipageDocumentPages():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}


	protected void mapMpdToTargetGroup(MultipageDocumentSeries document) {
		mapMpdToTargetGroup(document, null);
	}


//=======================================================================================
	protected void mapMpdToTargetGroup(MultipageDocumentSeries document, DatabaseConnector connector) {
		try {

			// Nothing is mapped unless a target group above zero is set and at least one page was
			// generated.
			if (document.getTargetGroupID() >0 && document.getPages().size()>0) {
				if(connector == null)
					connector = getDatabaseConnector();
	
				// The first page's image stands for the whole document in both the document map
				// and the group map.
				long imageID = ((MultipageDocumentPage)document.getPages().firstElement()).getImageID();
				debugOut("Mapping DocumentID [" + document.getDocumentID() + "] to GroupID " +
					"[" + document.getTargetGroupID() + "] using ImageID [" + imageID + "]");
	
				connector.setQuery("SELECT ImageID FROM IRIMAGETODOCUMENTMAP" +
					" WHERE DocumentID = " + document.getDocumentID());
				connector.runQuery();
			
				Vector imageIDs = new Vector();
				Long anImageID = null;
			
				// Images previously mapped to this document, other than the new one, are collected
				// so their MpdSeries group entries can be removed below.
				while (connector.more() && !indexCancelled) {
					anImageID = new Long(connector.getLongField("ImageID"));
					if (anImageID.longValue() != imageID)
						imageIDs.addElement(anImageID);
					connector.next();
				}
			
				connector.close();
				for (int i=0;i<imageIDs.size() && !indexCancelled;i++) {
					connector.setQuery("DELETE FROM IRGROUPIMAGEMAP WHERE (ImageID = " +
						((Long)imageIDs.elementAt(i)).longValue() + " AND MpdSeries = 1)");
					connector.runUpdateQuery();
					connector.close();
				}
			
				// Existing rows for this image or this document are removed, so after the insert
				// below exactly one row links them.
				connector.setQuery("DELETE FROM IRIMAGETODOCUMENTMAP WHERE ImageID = " +
					imageID + " OR DocumentID = " + document.getDocumentID());
				connector.runUpdateQuery();
			
				connector.setQuery("INSERT INTO IRIMAGETODOCUMENTMAP(ImageID, " +
					"DocumentID) VALUES (" + imageID + ", " + document.getDocumentID() + ")");
				connector.runUpdateQuery();

				connector.setQuery("INSERT INTO IRGROUPIMAGEMAP(GroupID, ImageID, " +
					"MviSeries, MpdSeries, " +
					"ObjectID) VALUES(" + document.getTargetGroupID() + ", " + imageID + ", 0, 1, 0)");
				connector.runUpdateQuery();
			} // end: document.getTargetGroupID() > 0 ...
		}
		catch (Exception exc) {
			debugOut("Exception in mapMpdToTargetGroup():\n" +
				InsightUtilities.convertStackTraceToString(exc));
		}

		if (connector != null)
			connector.close();
	}

} //end TrinityIndexer
