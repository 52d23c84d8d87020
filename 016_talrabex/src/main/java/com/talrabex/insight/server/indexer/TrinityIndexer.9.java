package com.talrabex.insight.server.indexer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.SqlTable;
import com.talrabex.insight.server.hierarchy.ThesaurusRelationType;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.ucb.FuzzyDateJulianRange;
import com.talrabex.insight.server.ucb.UcbFuzzyDateMachine;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// ===================================
/**
 *	Indexer class for TRINITY databases.  Handles hierarchies, fuzzy dates,
 *	multipage documents and live cache updates.
 */
public class TrinityIndexer
    implements InsightTableNames
{
	protected Integer uniqueCollectionID = null;

	protected boolean updateLiveCaches = false;

    protected long startTime;
    protected TrinityIndexerField fields[];

    protected String serverAddress = DEFAULT_SERVER_ADDRESS;
    protected int serverPort = DEFAULT_SERVER_PORT;

    protected TrinityIndexerProgressListener progressListener = null;

    protected boolean indexCancelled = false;

    // ---------------------------------------------------------------------------------------------

    /**
     * Fetches the hierarchy terms and relationships and inserts the hierarchy node info to the database.
     * @param info - The hierarchy for which to insert info.
     */
    protected void processHierarchy(TrinityHierarchy info)
    {
		// Clear our stay messages before starting a new attribute
		clearDebugOutStay();

		if(info != null)
		{
			debugOut("");
			debugOut("  Processing hierarchy: " + info.getHierarchyName() );
			debugOut("");

			if(info.getTermsTable() == null)
			{
				debugOut("Terms table is not defined -> terms table ID: " +
						info.getTermsTableID() );
				return;
			}
			if(info.getRelationsTable() == null)
			{
				debugOut("Term relationships table is not defined -> " +
						"term relations table ID: " + info.getRelationsTableID() );
				return;
			}

			// Get database connector.
			DatabaseConnector dbc = getDatabaseConnector();

			try
			{
				// Fetch nodes if haven't already done so
				if(info.getHierarchyNodes() == null || info.getHierarchyNodes().size() == 0)
				{
					clearDebugOutStay();
					debugOut("  Fetching lexicon.");

					SqlQueryGenerator sqlQueryGen = getQueryGenerator();
					sqlQueryGen.addTable(
						info.getTermsTable().getTableName(),
						new String []
						{
							info.getTermIDColumnName(),
							info.getTermColumnName()
						}
						);

					// Without a hierarchy ID column the whole terms table is read as one
					// hierarchy.
					if(info.getHierarchyIDColumnName() != null &&
                            info.getHierarchyIDColumnName().length() > 0)
					{
						sqlQueryGen.appendToWhere(info.getHierarchyIDColumnName() +
								" = " + info.getHierarchyID() );
					}

					String query = sqlQueryGen.getQuery();

					int progressCt = 0;
					// The count comes from a separate run of the same query and only sizes the
					// progress display. It can differ from the rows actually read.
					int progressMax = getRecordCount(dbc, query);

					dbc.setQuery(query);

					debugOut("Get hierarchy terms query:\n" + dbc.getQuery());

					dbc.runQuerySafe();

					// When cancelled, the loop stops early but the nodes read so far stay attached
					// to the hierarchy.
					while(!indexCancelled && dbc.more() )
					{
						TrinityHierarchyNode tfn = new TrinityHierarchyNode();
						tfn.hierarchyID = info.getHierarchyID();
						tfn.termID = dbc.getIntegerField(info.getTermIDColumnName() );

						tfn.term = dbc.getStringField(info.getTermColumnName() );

						// A null term is stored as an empty string and others are trimmed, so
						// ValueText never holds null or padding.
						if(tfn.term == null)
						{
							tfn.term = "";
						}
						else
						{
							tfn.term = tfn.term.trim();
						}
						info.addHierarchyNode(tfn);

						// Output our progress and finish processing the current hierarchy
						// if it has been cancelled.
						progressCt++;

						updateProgress(
								(System.currentTimeMillis() - startTime),
								progressCt,
								progressMax,
								"  Reading hierarchy term (" + progressCt + " / " +
										progressMax + ") ",
								"");

						dbc.next();
					}
					dbc.close();
				}

				// Clear our stay messages before starting a new step.
				clearDebugOutStay();

				// Fetch relations if haven't already done so
				if(info.getHierarchyNodes() != null &&
                        info.getHierarchyNodes().size() > 0)
				{
					clearDebugOutStay();
					debugOut("  Fetching lexicon relationships.");

					SqlQueryGenerator sqlQueryGen = getQueryGenerator();
					sqlQueryGen.addTable(
						info.getRelationsTable().getTableName(),
						new String []
						{
							info.getRelTermID1ColumnName(),
							info.getRelTermID2ColumnName()
						}
						);
					// The relation type column is selected only for ANSI-compliant tables,
					// matching the per-row read in the loop below.
					if(info.isAnsiCompliant() )
					{
						SqlTable tmpT = sqlQueryGen.getTableByTableName(
							info.getRelationsTable().getTableName() );

						if(tmpT != null)
						{
							tmpT.addColumnSelection(info.getRelationTypeColumnName() );
						}
					}

					if(info.getHierarchyIDColumnName() != null &&
                            info.getHierarchyIDColumnName().length() > 0)
					{
						sqlQueryGen.appendToWhere(info.getHierarchyIDColumnName() +
								" = " + info.getHierarchyID() );
					}

					String query = sqlQueryGen.getQuery();

					int progressCt = 0;
					int progressMax = getRecordCount(dbc, query);

					dbc.setQuery(query);

                    debugOut("Get term relationships query:\n" + dbc.getQuery());

					dbc.runQuerySafe();

					// Default relation type code used when the table has no relation type column.
					ThesaurusRelationType relType = getThesaurusRelationType(4);
                    // The inverse type carries over from the previous row when relType is null, so
                    // a null lookup reuses the last inverse found.
                    ThesaurusRelationType inverseType = null;
					while(!indexCancelled && dbc.more() )
					{
						// ANSI-compliant relation tables carry a type column that overrides the
						// default per row. Other tables use the single default type for every
						// relationship.
						if(info.isAnsiCompliant()) {
                            relType = getThesaurusRelationType(dbc.getStringField(info.getRelationTypeColumnName()));
                        }
						if(relType != null) {
                            inverseType = getThesaurusRelationType(ThesaurusRelationType.getInverseTypeCode(relType.getTypeCode() ) );
                        }

						info.addNodeRelationship(
							dbc.getIntegerField(info.getRelTermID1ColumnName() ),
							dbc.getIntegerField(info.getRelTermID2ColumnName() ),
							relType,
                            inverseType);

						// Output our progress and finish processing the current hierarchy
						// if it has been cancelled.
						progressCt++;

						updateProgress(
								(System.currentTimeMillis() - startTime),
								progressCt,
								progressMax,
								"  Reading term relationship (" + progressCt + " / " +
										progressMax + ") ",
								"");

						dbc.next();
					}
					dbc.close();
				}

				//double check that our nodes exist
				List tmpNodes = info.getHierarchyNodes();
				if(tmpNodes != null)
				{
					// Clear our stay messages before starting a new step.
					clearDebugOutStay();
					debugOut("  Assembling parent/child relationships.");

                    // Sorting happens before index assignment, so hierarchy indices follow the
                    // nodes' natural order; changing compareTo changes every stored
                    // HierarchyIndex.
                    Collections.sort(tmpNodes);

					// Determine parent/child relationships
                    TrinityHierarchyNode node;
					int setCtr = 0;
					// Only nodes with no parent start a walk. setHierarchyNodesIndices numbers
					// each root and its descendants and returns the next free counter, so indices
					// stay unique across all roots. For example, a root with 3 descendants
					// starting at 0 returns 4 for the next root.
					for(int i = 0; !indexCancelled && i < tmpNodes.size(); i++)
					{
                        node = (TrinityHierarchyNode)tmpNodes.get(i);
						if(node.getParent() == null) {
                            setCtr = node.setHierarchyNodesIndices(setCtr, 0);
                        }
					}

					debugOut("  Writing hierarchy nodes.");

					SqlQueryGenerator sqlQueryUtil = getQueryGeneratorUtil();

					// Nodes are written only after every index and child range has been assigned,
					// because each row stores the parent's index and its children's start and end
					// indices.
					for(int i = 0; !indexCancelled && tmpNodes != null &&
							i < tmpNodes.size(); i++)
					{
						node = (TrinityHierarchyNode)tmpNodes.get(i);

						updateProgress(
								(System.currentTimeMillis() - startTime),
								i + 1,
								tmpNodes.size(),
								"  Inserting node (" + (i + 1) + " / " + tmpNodes.size() + ")",
								"");

						StringBuffer nodeColumns = new StringBuffer();
						StringBuffer nodeValues = new StringBuffer();

						// Column type codes: 2 for numbers, 1 for text.
						sqlQueryUtil.appendFieldAndValue(nodeColumns, "HierarchyID",
								2, nodeValues, node.hierarchyID);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "HierarchyIndex",
								2, nodeValues, node.hierarchyIndex);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "ValueID",
								2, nodeValues, node.termID);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "ValueText",
								1, nodeValues, node.term);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "Parent",
								2, nodeValues, node.parentIndex);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "StartOfChildren",
								2, nodeValues, node.start);

						sqlQueryUtil.appendFieldAndValue(nodeColumns, "EndOfChildren",
								2, nodeValues, node.end);

						dbc.setQuery("INSERT INTO ITHIERARCHYNODES" +
								" (" + nodeColumns.toString() + ")" +
								" VALUES (" + nodeValues.toString() + ")");

						dbc.runUpdateQuerySafe();

						dbc.close();

						// Each relative is written by its hierarchy index, so rows here are only
						// valid once the numbering pass above has run over every node.
						Iterator allRelationTypes = node.getRelationTypes();
						List typeRelatives = null;
						ThesaurusRelationType type = null;
						TrinityHierarchyNode relative;
						int relCtr = 0;

						while(allRelationTypes.hasNext())
						{
                            type = (ThesaurusRelationType)allRelationTypes.next();

                            typeRelatives = node.getRelatives(type);

                            for(int j = 0; typeRelatives != null && j < typeRelatives.size(); j++)
                            {
                                relative = (TrinityHierarchyNode)typeRelatives.get(j);

                                relCtr++;

                                StringBuffer relColumns = new StringBuffer();
                                StringBuffer relValues = new StringBuffer();

                                sqlQueryUtil.appendFieldAndValue(relColumns, "HierarchyID",
                                        2, relValues, node.hierarchyID);

                                sqlQueryUtil.appendFieldAndValue(relColumns, "HierarchyIndex",
                                        2, relValues, node.hierarchyIndex);

                                sqlQueryUtil.appendFieldAndValue(relColumns, "RelHierarchyIndex",
                                        2, relValues, relative.hierarchyIndex);

                                sqlQueryUtil.appendFieldAndValue(relColumns, "RelationTypeID",
                                        2, relValues, type.getRelationTypeID());

                                dbc.setQuery("INSERT INTO ITHIERARCHYNODERELATIONS" +
                                        " (" + relColumns.toString() + ")" +
                                        " VALUES (" + relValues.toString() + ")");

                                dbc.runUpdateQuerySafe();

                                dbc.close();

                            }
                        }
					}
				}
			}
			catch(Exception e)
			{
				debugOut("Exception in processHierarchy():\n" +
                        InsightUtilities.getStackTrace(e) );
			}
			catch(Error e)
			{
				debugOut("Error in processHierarchy():\n" +
                        InsightUtilities.getStackTrace(e) );
			}

			// Clear our stay messages before starting.  Also make sure to finish cleaning up on hierarchy
			// cancel.
			clearDebugOutStay();
			// The connector is closed again here because an exception can skip the close calls
			// inside the try block.
			dbc.close();
		}
    }


    /**
     * For each hierarchy, creates the mapping of objects to hierarchies.
     *
     * @param uniqueCollectionID The unique colection id to use on this run.
     * @param info The hierarchy for which to insert info.
     * @param isITField Whether to use the IT value tables instead of the DT value tables.
     */
    protected void createHierarchyMappings(Integer uniqueCollectionID,
        TrinityHierarchy info,
        boolean isITField)
    {
        clearDebugOutStay();

		if(info != null)
        {
	        debugOut("  Map hierarchy " + info.getHierarchyName() + " to objects.");

			// Get database connector.
			DatabaseConnector dbc = getDatabaseConnector();

			try
			{
				// Determine the correct table names.
				String valuesTable = (isITField ? "ITVALUES" : "DTVALUES");
				String valueToObjectTable = (isITField ? "ITVALUETOOBJECT" : "DTVALUETOOBJECT");

				Vector tfNames = new Vector();
				Vector fieldIDs = new Vector(0);
				List fields = new Vector(0);

				debugOut("  Finding associated fields.");

				// Find out the fields associated with this hierarchy
				for (int k = 0; k < this.fields.length; k++)
				{
					// A field belongs to this hierarchy when its hierarchy ID equals the
					// hierarchy's ID. When no fields match, nothing is inserted.
					if (this.fields[k].getHierarchyID() == info.getHierarchyID())
					{
						fields.add(this.fields[k]);
						fieldIDs.add(new Integer(this.fields[k].getFieldID()));
					}
				}

				if(fieldIDs.size() == 0)
				{
					debugOut("  No fields associated to hierarchy " + info.getHierarchyName() );
				}
				else
				{
					//Build SQL queyr to do the insert
		            SqlQueryGenerator sqlQueryGen = getQueryGenerator();

					sqlQueryGen.addTable(
							valueToObjectTable,
							null,
							new String []
							{
								"ObjectID AS ObjectID"
							}
							);

                    sqlQueryGen.addTable(
							"ITHIERARCHYNODES",
							null,
							new String []
							{
								"HierarchyID AS HierarchyID",
                                "HierarchyIndex AS HierarchyIndex"
							}
							);

					sqlQueryGen.addJoin(valueToObjectTable, valuesTable, "ValueID",
							0);

					sqlQueryGen.addJoin(valuesTable, "IRFIELDS",
							new String []
							{
								"FieldID"
							},
							0);

					sqlQueryGen.addJoin("IRFIELDS", new String []
					{
						"FieldType"
					},
					"IRTYPES", new String []
					{
						"TypeID"
					},
					0);

                    // Values are matched to hierarchy nodes by text, so a value maps to every node
                    // whose ValueText equals it exactly, including duplicates.
                    sqlQueryGen.addJoin(
							valuesTable,
							"ITHIERARCHYNODES",
							"ValueText",
							0
							);

					sqlQueryGen.appendToWhere(valuesTable + ".FieldID IN (" +
							InsightUtilities.getListString(fieldIDs) + ")");

					String query = sqlQueryGen.getQuery();

					// The generated SELECT must produce columns in the order ObjectID,
					// HierarchyID, HierarchyIndex to fit this INSERT column list.
					dbc.setQuery("INSERT INTO ITHIERARCHYTOOBJECT (ObjectID, HierarchyID, HierarchyIndex) " + query);

					debugOut("Insert hierarchy-to-object mappings command:\n" + dbc.getQuery());

					dbc.runUpdateQuerySafe();
	   				dbc.close();
	   			}
			}
			catch(Exception e)
			{
				debugOut("Exception in createHierarchyMappings():\n" +
                        InsightUtilities.getStackTrace(e));
			}
			catch(Error e)
			{
				debugOut("Error in createHierarchyMappings():\n" +
                        InsightUtilities.getStackTrace(e));
			}

			dbc.close();
		}

		clearDebugOutStay();
    }

    // -----

    /**
     * Makes a request to the server to update the live caches for the collection.
     */
	protected void updateLiveCaches()
	{
		// Initialize the top progress bar.
        if(progressListener != null)
        {
			progressListener.setBorderTitle("Update Thumbnail Cache Indexing");
			progressListener.setUpdateStatusText("Started");
			// The bar has five steps and is set straight to 5 on any reply from the server,
			// whether or not the request succeeded.
			progressListener.setUtcPb1Maximum(5);
		}

		if(!indexCancelled)
		{
			// Clear the browser fields cache before asking the server to update its caches.
			clearBrowserFieldsCache();

			// Get the db connection info.
			TrinityCollectionInfo collInfo = new TrinityCollectionInfo(serverAddress, serverPort);
			collInfo.setUniqueCollectionID(uniqueCollectionID);

			// Make a smart client to make the server calls.
			InsightSmartClient insightClient = new InsightSmartClient(collInfo);
			if(insightClient.areConnectionsGood())
			{
				if(!indexCancelled)
				{
					// Make sure the server version supports updating caches.
					InsightVersion serverVersion = insightClient.getServerVersion();
					// Live caches are rebuilt only on servers at or above version 3.10.12 under
					// this comparison. Older servers get a status message and the progress bar is
					// reset to 0.
					if(!indexCancelled && InsightVersion.compareVersions(serverVersion,
							new InsightVersion(3, 10, 12), 7))
					{
						// Make the request to update live caches on the server.
						boolean requestSuccessful = insightClient.rebuildFsmAndThumbCache(false, null);

                        if(progressListener != null)
                        {
							// Check our result.
							if(requestSuccessful)
							{
								progressListener.setUpdateStatusText("Completed - Server rebuilding live caches.");
								progressListener.setUtcPb1Value(5);
							}
							else
							{
								progressListener.setUpdateStatusText("Server busy rebuilding live caches from earlier request.");
								progressListener.setUtcPb1Value(5);
							}
						}
					}
                    else
                    {
	                    if(!indexCancelled && progressListener != null)
	                    {
		                    progressListener.setUpdateStatusText("Server version is " + serverVersion +
					                    " and not compatible with update live caches.");
							progressListener.setUtcPb1Value(0);
	                    }
                    }
				}

			}
            else
            {
	            if(progressListener != null)
	            {
		            progressListener.setUpdateStatusText("Could not contact collection server.");
					progressListener.setUtcPb1Value(0);
		        }
			}

			// Connections are closed whether or not they tested good.
			insightClient.closeConnections();
		}
	}


	// -----
	/**
	 * Performs the fuzzy date indexing process.
	 *
	 * @param uniqueCollectionID The unique collection ID to use on this run.
	 */
	protected void doFuzzyDateIndexing(Integer uniqueCollectionID)
	{
		if(!indexCancelled)
		{
			String datestr;

			DatabaseConnector dbc = getDatabaseConnector();

			//Make sure table setup is right!
			boolean columsExist = SqlQueryGenerator.doesColumnExist(
				dbc,
				new String[] {"ValueDate_Start", "ValueDate_End"},
				"DTVALUES");

			debugOut("columnsExist value: " + columsExist);
			dbc.close();

			//Only process if yes
			if (columsExist)
			{
				dbc = getDatabaseConnector();
				dbc.setQuery("SELECT COUNT( DTVALUES.ValueID ) AS RecordCount FROM DTVALUES, " +
					"IRTYPES, IRFIELDS" +
					" WHERE " +
					"DTVALUES.FieldID = IRFIELDS.FieldID AND IRFIELDS.FieldType = " +
					"IRTYPES.TypeID AND IRFIELDS.IsDate = 1 AND DTVALUES.UniqueCollectionID = " +
					uniqueCollectionID);

				dbc.runQuery();
				int fdUpdateRate = 0;
				int totalRecords=0;
				int counter=1;

				try
				{
					totalRecords = dbc.getIntegerFieldByName("RecordCount");
				}
				catch (Exception ex)
				{
					// A failed count read leaves the total at 0, so the progress maximum is 0
					// while rows may still be processed.
					totalRecords = 0; //ignore it
				}

				dbc.close();

				// Initialize the progress listener.
				if(progressListener != null)
				{
					progressListener.setBorderTitle("Fuzzy Date Indexing");
					progressListener.setFdPb1Maximum(totalRecords);
					progressListener.setFdIndexingStatusText("Started");
				}

				//set up the Sql to grab each fuzzy date from dtvalues
				DatabaseConnector valuesQuery = getDatabaseConnector();

				String valueIDfield = "";
				String valueTextField = "";
				String valueNumberField = "";
				String typeCodeField = "";
				String valuesLookup = "SELECT DTVALUES.ValueID, DTVALUES.ValueText, DTVALUES.ValueNumber, " +
					"IRTYPES.TypeCode FROM DTVALUES, IRTYPES, IRFIELDS" +
					" WHERE DTVALUES.FieldID = IRFIELDS.FieldID AND " +
					"IRFIELDS.FieldType = IRTYPES.TypeID AND IRFIELDS.IsDate = 1 AND DTVALUES" +
					".UniqueCollectionID = " + uniqueCollectionID;

				debugOut(valuesLookup);

				valuesQuery.setQuery(valuesLookup);
				valuesQuery.runQuery();

				debugOut("valuesQuery.more() is: " + valuesQuery.more());

				//Make sure we have data to update!
				if (valuesQuery.more())
				{
					// Parse errors go to this file only while the loop runs. The name is reset to
					// null afterwards so later parsing is not logged there.
					UcbFuzzyDateMachine.setFZDebugFilename("FuzzydateErrors.txt");

					DatabaseConnector updateQuery = getDatabaseConnector();
					FuzzyDateJulianRange tempJR;

					while (valuesQuery.more() && (!indexCancelled))
					{
						if(!indexCancelled)
						{
							// Output our progress to the console
							Debug.debugOutStay("Processing fuzzy date #" + counter++ +
									" of " + totalRecords +
									".\r", 3);

							// Retrieve values from query
							try
							{
								valueIDfield = valuesQuery.getFieldByName("ValueID");
								valueTextField = valuesQuery.getFieldByName("ValueText");
								valueNumberField = valuesQuery.getFieldByName("ValueNumber");
								typeCodeField = valuesQuery.getFieldByName("TypeCode");
							}
							catch (Exception ex)
							{
								debugOut("Exception while retrieving values from the values query:\n" +
										InsightUtilities.convertStackTraceToString(ex));

								// Blank values after a failed read fail both type tests, so the
								// row is skipped rather than updated with a bad ValueID.
								valueIDfield = "";
								valueTextField = "";
								valueNumberField = "";
								typeCodeField = "";
							}

							//Be sure to set not null variables to empty strings before is entered into database
							if (valueTextField == null)
								valueTextField = "";
							if (valueNumberField == null)
								valueNumberField = "";
							if (typeCodeField == null)
								typeCodeField = "";

							tempJR = null;

							// Text-typed fields parse ValueText and number-typed fields parse
							// ValueNumber. Other type codes, and empty values, are never parsed
							// and keep their stored range.
							if (typeCodeField.equals("T") && (!valueTextField.equals("")))
							{
								// Parse the text value as a fuzzy date.
								tempJR = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueTextField);
							}
							else if (typeCodeField.equals("N") && (!valueNumberField.equals("")))
							{
								// Parse the number value as a fuzzy date.
								tempJR = UcbFuzzyDateMachine.getFuzzyDateJulianRange(valueNumberField);
							}

							//If not null process them as normal
							if (tempJR != null)
							{
								// Store the julian date range.
								datestr = "UPDATE DTVALUES SET ValueDate_Start = " +
										tempJR.getStartJulian() + ", ValueDate_End = " +
										tempJR.getEndJulian() + " WHERE ValueID = " +
										valueIDfield + ";";

								//Execute it
								updateQuery.setQuery(datestr);
								updateQuery.runUpdateQuery();
							}

							// Update our listener's record count.
							if(progressListener != null)
							{
								// The counter has already been advanced past this row, so the bar
								// runs one ahead. For example, after the first row it shows 2.
								progressListener.setFdPb1Value(counter);
							}

							valuesQuery.next();
						}
					}

					// "Completed" is set only when every row was read. A cancelled run leaves the
					// old text, which the check below then turns into "Cancelled".
					if(progressListener != null && !valuesQuery.more())
					{
						progressListener.setFdIndexingStatusText("Completed");
					}

					clearDebugOutStay();

					updateQuery.close();
					UcbFuzzyDateMachine.setFZDebugFilename(null);
				}
                else if(progressListener != null)
                {
	                progressListener.setFdIndexingStatusText("Completed");
                }

				valuesQuery.close();
			}
			else
			{
				debugOut("The database is not properly set up in DTValues to run this function.");
				debugOut(
						"Add the ValueDate_Start and ValueDate_End columns to the DTValues table, then rerun the program.");
			}

			// Finish up our progress bar if not started.
			if(progressListener != null && !progressListener.getFdIndexingStatusText().equals("Completed"))
			{
				progressListener.setFdIndexingStatusText("Cancelled");
			}
		}
	}

	// -----

	/**
	 * Walks through each multipage document to generate and generates it.  After that,
	 * the multiapage document is written to the database, and the mapping of that
	 * multipage document to its target records is written.
	 *
	 * @param uniqueCollectionID The unique collection id to use on this run.
	 */
	protected void doMultipageDocumentsGeneration(Integer uniqueCollectionID)
	{
		if(!indexCancelled)
		{
            DatabaseConnector dbc = getDatabaseConnector();

			debugOut("");
			debugOut("\t\tMULTIPAGE DOCUMENT GENERATION");
			debugOut("");

			try
			{
				debugOut("Retrieving the multipage documents to generate.");
				// All documents share one connector, which is closed once at the end, even after
				// an exception.
				Vector<MultipageDocumentSeries> mpdsToGen = getMultipageDocumentsToGenerate(dbc);

				debugOut("");
				debugOut(mpdsToGen.size() + " document(s) to generate.");

				// Initialize our progress listener.
				if(progressListener != null)
				{
					progressListener.setBorderTitle("Multipage Document Indexing");
					progressListener.setMpdPb1Maximum(mpdsToGen.size());
				}

				// Generate each document.
				for(int i = 0; i < mpdsToGen.size() && !indexCancelled; i++)
				{
					if(!indexCancelled)
					{
						MultipageDocumentSeries currMpds = (MultipageDocumentSeries)mpdsToGen.elementAt(i);

						if(progressListener != null)
						{
							progressListener.setMpdIndexingFieldText(currMpds.getDocumentName());
						}

						debugOut("");
						debugOut("");

						// Cancellation is checked between generation, page writing and target
						// mapping, so a cancelled document can be left with only some of these
						// steps done.
						if(indexCancelled)
						{
							break;
						}

						doMultipageDocumentGeneration(uniqueCollectionID, currMpds, dbc);

						if(indexCancelled)
						{
							break;
						}

						writeMultipageDocumentPages(currMpds, dbc);

						if(indexCancelled)
						{
							break;
						}

						mapMpdToTargetGroup(currMpds, dbc);
					}

					// Update our progress bar.
					if(progressListener != null)
					{
						// The bar advances even for a document skipped by cancellation, because
						// this update sits outside the inner check.
						progressListener.setMpdPb1Value(i + 1);
					}
				}
			}
            catch(Exception e)
            {
	            debugOut("Exception in doMultipageDocumentsGeneration():\n" +
						InsightUtilities.convertStackTraceToString(e));
            }

            if(!indexCancelled)
            {
	            // After a run that was not cancelled, the whole documents table is queried through
	            // the shared connector before it is closed.
	            dbc.setQuery("SELECT * FROM ISDOCUMENTS");
	    		dbc.runQuery();
	        }

	        dbc.close();

			if(progressListener != null)
			{
				progressListener.setMpdIndexingFieldText("Completed");
			}
		}
	}


}
