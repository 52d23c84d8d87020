package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.core.util.MutableBoolean;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.SimpleDate;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;
import java.util.List;
import java.util.Vector;

public class MedeConnector extends TrinityConnector
{
	/**
	 * Convenience method for ConstructEntityChangeLists Query
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery)
	{
		// Passing null makes the full overload create a fresh builder.
		return buildEntityChangeLists(entityChangeListQuery, null);

	} // end buildEntityChangeLists(ConstructEntityChangeLists Query)

	/**
	 * buildEntityChangeLists uses results from the given query to build up
	 * a list of Vectors. Each Vector contains EntityChangeObjects representing
	 * the properties of the entity identified by the Vectors key, and the
	 * changes made to the entity's fields, media mappings, and entityToEntity mappings.
	 * @param 	entityChangeListQuery	ConstructEntityChangeLists Query
	 * @param	builder		the builder in which to add changes to, or null
	 *						(create a new one)
	 * @return	the builder passed in, with entity change added to it (well, if a
	 *			builder was passed in, will be the same object as the input; if
	 *			not, then will be a new list builder, with lists for each entity
	 * 			in the given query result
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
													   		 EntityChangeListBuilder builder)
	{
		debugOut("in buildEntityChangeLists().");

		// A null builder is replaced with a new one, so callers always get a non-null builder
		// back, even when the query is null or fails.
		if ( builder == null )
			builder = new EntityChangeListBuilder();

		try
		{
			if (entityChangeListQuery != null)
			{
				// Get an instance of the Base Connector.
				DatabaseConnector connector = getDatabaseConnector();
				connector.setQuery(entityChangeListQuery);

				debugOut("Build entity change lists query:\n" +
						 connector.getQuery());

				// loop through all of the entity changes by Entity
				connector.runQuery();
				while (connector.more())
				{
					// The builder receives whatever getEntityChange returns, including null for an
					// unknown ChangeCategory.
					builder.addEntityChange(getEntityChange(connector));

					connector.next();
				}

				// This close is skipped if an exception is thrown, because it is not in a finally
				// block.
				connector.close();

			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in buildEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		return builder;

	} // end buildEntityChangeLists(*)

	/**
	 * buildEntityChangeLists uses results from the given query to build up
	 * a list of Vectors. Each Vector contains EntityChangeObjects representing
	 * the properties of the entity identified by the Vectors key, and the
	 * changes made to the entity's fields, media mappings, and entityToEntity mappings.
	 * @param 	entityChangeListQuery	ConstructEntityChangeLists Query
	 * @param	builder		the builder in which to add changes to, or null
	 *						(create a new one)
	 * @return	the builder passed in, with entity change added to it (well, if a
	 *			builder was passed in, will be the same object as the input; if
	 *			not, then will be a new list builder, with lists for each entity
	 * 			in the given query result
	 */
	protected EntityChangeListBuilder buildEntityChangeLists(String entityChangeListQuery,
													   		 EntityChangeListBuilder builder,
													   		 MutableBoolean haveMore,
													   		 int batchSize)
	{
		debugOut("in buildEntityChangeLists() with BatchSize=" + batchSize);

		if ( builder == null )
			builder = new EntityChangeListBuilder();

		try
		{
			if (entityChangeListQuery != null)
			{
				// Get an instance of the Base Connector.
				DatabaseConnector connector = getDatabaseConnector();
				connector.setQuery(entityChangeListQuery);

				debugOut("Build entity change lists query:\n" +
						 connector.getQuery());

				// loop through all of the entity changes by Entity
				connector.runQuery();
				// This stays false unless the batch loop stops early, so a complete read reports
				// no more work.
				boolean moreToProcess = false;

				// A batchSize of zero or less turns batching off: every row is added and haveMore
				// ends up false.
				if (batchSize <= 0)
				{
					while (connector.more())
					{
						// No batching: every change is taken in.
						builder.addEntityChange(getEntityChange(connector), true, true);

					    connector.next();
					}
				}
				else
				{
					EntityChangeList prevList = null;
					EntityChangeList list;
					int batchCount = 0; // count of EntityChangeLists brought in/out of the given changeList buildup

					// Batch mode counts distinct EntityChangeLists, not rows. The second argument
					// lets the builder open a new list only while batchCount < batchSize; after
					// that, rows for lists already in the batch are still taken in.
					while (connector.more())
					{
						// no add new batch if your full
						list = builder.addEntityChange(getEntityChange(connector), batchCount < batchSize, true);

						// null means the EntityChange was not part of the batch
						if (list == null)
						{
							// A null result with the batch already full means this row belongs to
							// an entity outside the batch. The loop stops without calling next(),
							// and haveMore tells the caller to run the query again for the rest.
							if (batchCount >= batchSize)
							{
								debugOut("Processed a batch of EntityChangeList");
								moreToProcess = true;
								break;
							}
							// A null result below the limit still uses up one batch slot, so the
							// loop cannot run on indefinitely over rows the builder turns down.
							batchCount++;
						}
						else if (list != prevList)
						{
							// allow next one (that is in list) to be processed before checking batch size again
							batchCount++;
							prevList = list;
						}

						connector.next();
					}
				}

				// if more to process, indicate so; otherwise, we are done
				haveMore.setValue(moreToProcess);

				connector.close();
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in buildEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
			// On failure haveMore is forced to false, so a caller looping on it stops instead of
			// retrying the same query over and over.
			haveMore.setValue(false);
		}

		return builder;

	} // end buildEntityChangeLists(*)


	/**
	 * Returns the entities mapped from the given key whose related entity type is flagged
	 * IsDependent = 1. Any failure is logged and yields the list gathered so far, possibly empty.
	 */
	protected List getDependentEntities(EntityKey key)
	{
		List dependentEntities = new Vector();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			// establish the get dependent entities query
			StringBuffer dependentEntitiesQuery =
				new StringBuffer("SELECT M.* FROM DTENTITYTOENTITYMAP M, ISENTITYTYPES T WHERE (" +
								 "M.EntityTypeID = " + key.getEntityTypeID() +
								 " AND M.EntityID = " + key.getEntityID() +
								 " AND M.RelEntityTypeID = T.EntityTypeID" +
								 " AND T.IsDependent = 1)");
			connector = getDatabaseConnector();
			connector.setQuery(dependentEntitiesQuery.toString());
			debugOut("Get dependent entities query:\n" + connector.getQuery());

			// run query
			connector.runQuerySafe();

			while (connector.more())
			{
				int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");
				long depEntityID = connector.getLongField("RelEntityID");

				// The type and id come from the Rel* columns, so the list holds the mapped
				// dependents, not the parent key.
				dependentEntities.add(new Entity(depEntityTypeID, depEntityID));

				connector.next();
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getDependentEntities():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

		return dependentEntities;

	} // end getDependentEntities(*)

	/**
	 * Returns the dependent entity type ids as decimal strings, not Integers; callers that compare
	 * must use strings. An error yields an empty or partial list.
	 */
	protected List getDependentEntityTypeIDs(int parentEntityTypeID)
	{
		List dependentEntityTypes = new Vector();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			// establish the get dependent entities query
			StringBuffer dependentEntitiesQuery =
				new StringBuffer("SELECT R.RelEntityTypeID FROM ISENTITYTYPES T, ISENTITYRELATIONSHIPS R " +
								 "WHERE ((T.EntityTypeID = R.RelEntityTypeID) AND  R.EntityTypeID = "+parentEntityTypeID+" AND T.IsDependent = 1)");
			connector = getDatabaseConnector();
			connector.setQuery(dependentEntitiesQuery.toString());
			debugOut("Get dependent entity types query:\n" + connector.getQuery());

			// run query
			connector.runQuerySafe();

			while (connector.more())
			{
				int depEntityTypeID = connector.getIntegerField("RelEntityTypeID");

				// Adding "" turns the int into its string form, so the list holds strings such as
				// "12" rather than Integers.
				dependentEntityTypes.add(depEntityTypeID+"");
				connector.next();
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getDependentEntityTypeIDs():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

		return dependentEntityTypes;

	} // end getDependentEntityTypeIDs(int parentEntityTypeID)



	/**
	 * Builds a query listing the changes of the given dependent entities
	 * with the given uniqueCollectionID and by the given change category(ies)
	 * by the given user
	 * @param	uniqueCollectionID
	 * @param 	dependentEntities	list of EntityKey objects of the dependent entities
	 * @param	userID	 			id of the user who published the changes
	 * @param	changeCategories 	a list of strings indicating the type of changes to view
	 * @param	approvalLevel 		approval level to compare against
	 * @param	approvalLevelMode	1 for below approvalLevel, 2 for equal to it, otherwise ignored
	 * @return 	the query string, or null if there are no dependent entities or on error
	 */
	protected String constructDependentChangesQuery(Integer uniqueCollectionID,
			 										List dependentEntities,
													int userID,
													int changeStatus,
													List changeCategories,
													int lastEditorUserID,
													int approvalLevel,
													int approvalLevelMode)
	{
		// This stays null when there are no dependents or building fails; callers must check for
		// null before running the query.
		String dependentChangesQuery = null;

		if (dependentEntities != null && dependentEntities.size() != 0) {
			try
			{
				// construct the sub-clause
				StringBuffer subclause = new StringBuffer("(");
				// The entity pairs are OR-ed together and wrapped in one pair of parentheses, so
				// the AND filters below apply to every pair. For two keys this gives
				// ((EntityTypeID=3 AND EntityID=7) OR (EntityTypeID=3 AND EntityID=8)).
				for (int i = 0; i < dependentEntities.size(); i ++) {
					EntityKey eKey = (EntityKey) dependentEntities.get(i);
					if (i > 0) {
						subclause.append(" OR ");
					}
					subclause.append("(EntityTypeID=" + eKey.getEntityTypeID() +
									 " AND EntityID=" + eKey.getEntityID() + ")");
				}

				subclause.append(")");

				subclause.append(" AND ChangeStatus = " + changeStatus);
				subclause.append(" AND UserID = " + userID);

				// A lastEditorUserID of zero or less means no editor filter.
				if (lastEditorUserID > 0)
				{
					subclause.append(" AND LastEditorUserID = " + lastEditorUserID);
				}
				if (approvalLevelMode == 1) {
					subclause.append(" AND ApprovalLevel < " + approvalLevel);
				}
				else if (approvalLevelMode == 2) {
					subclause.append(" AND ApprovalLevel = " + approvalLevel);
				}
				// getNumericListString throws if a category is not a whole number; the catch below
				// then returns null.
				if (changeCategories != null && changeCategories.size() > 0) {
					subclause.append(" AND ChangeCategory IN (" +
									getNumericListString(changeCategories) + ")");
				}

				// Construct Query
				SqlQueryGenerator query = getQueryGenerator();
				query.addTable("IRENTITYCHANGES", null, "*");
				query.appendToWhere(subclause.toString());
				query.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
				query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

				dependentChangesQuery = query.getQuery();

			}
			catch (Exception exc)
			{
				debugOut("Exception in constructDependentChangesQuery():\n" +
						  InsightUtilities.getStackTrace(exc));
				dependentChangesQuery = null;
			}
		}

		return dependentChangesQuery;

	} // end constructDependentChangesQuery(*)





	/**
	 * Makes sure each entity returned by the query has a list in the builder, even with no
	 * changes. The columns read are EntityTypeID and EntityID.
	 */
	protected void addUnchangedEntityChangeLists(String unchangedEntitiesQuery,
												 EntityChangeListBuilder builder)
	{
		debugOut("in addUnchangedEntityChangeLists().");

		// A new builder made here is never returned, so passing null only runs the query for
		// nothing.
		if ( builder == null )
			builder = new EntityChangeListBuilder();

		// Get an instance of the BaseConnector
		DatabaseConnector connector = null;

		try
		{
			if (unchangedEntitiesQuery != null)
			{
				connector = getDatabaseConnector();
				connector.setQuery(unchangedEntitiesQuery);

				debugOut("Unchanged entities query:\n" +
						 connector.getQuery());

				connector.runQuerySafe();
				while (connector.more())
				{
					int entityTypeID = connector.getIntegerField("EntityTypeID");
					long entityID = connector.getLongField("EntityID");
					// The true argument asks the builder to create the list when it is missing;
					// rows that repeat an entity add nothing further.
					builder.getEntityChangeList(new EntityKeyWrapper(entityTypeID, entityID), true);

					connector.next();
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in addUnchangedEntityChangeLists():\n" +
					  InsightUtilities.getStackTrace(exc));
		}
		finally
		{
			// close the Base Connector.
			if (connector != null)
			{
				connector.close();
			}
		}

	} // end addUnchangedEntityChangeLists(*)

	/**
	 * Gets the number of changes in the IRENTITYCHANGES Table for the given entity.
	 * @param	entityTypeID
	 * @param	entityID
	 * @param	changeStatus ignore ChangeStatus if changeStatus <= -1
	 * @return 	the number of changes
	 */
	public int getEntityChangesCount(int entityTypeID, long entityID, int changeStatus, DatabaseConnector connector)
	{
		int count = 0;
		// A connector passed in is still closed at the end, so the caller cannot reuse it
		// afterwards.
		if (connector == null)
			connector = getDatabaseConnector();

		try
		{
			// set query
			connector.setQuery("SELECT COUNT(*) AS ChangesCount FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
							   " AND EntityID = " + entityID +
							   ((changeStatus > -1) ? " AND ChangeStatus = " + changeStatus : ""));

			debugOut("Get entity changes count query:\n" +
					  connector.getQuery());

			// run query
			connector.runQuery();

			if ( connector.more() )
			{
				// With no result row the count stays 0; an error also gives 0.
				count = connector.getIntegerField("ChangesCount");
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChangesCount():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		connector.close();

		return count;

	}  // end getEntityChangesCount


	/**
	 * Gets a list of EntityChange objects from the IRENTITYCHANGES Table for the
	 * given entity.
	 * @param	entityTypeID
	 * @param	entityID
	 * @param	changeStatus ignore ChangeStatus if changeStatus <= -1
	 * @return 	a List of EntityChange objects or an empty List if none were found
	 */
	public List getEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus)
	{
		//intelligently construct query
		SqlQueryGenerator query = getQueryGenerator();
		query.addTable("IRENTITYCHANGES", "*");
		query.appendToWhere("EntityTypeID = " + entityTypeID +
							" AND EntityID = " + entityID +
							((changeStatus > -1) ? " AND ChangeStatus = " + changeStatus : "") +
							" AND UniqueCollectionID = " + uniqueCollectionID );
		query.addOrderBy("IRENTITYCHANGES", "ChangeTimeStamp");

		return getEntityChanges(query.getQuery());

	}  // end getEntityChanges


	/**
	 * Gets a list of EntityChange objects from the IRENTITYCHANGES Table for the
	 * given entity.
	 * @param	query 	query to execute
	 * @return 	a List of EntityChange objects or an empty List if none were found
	 */
	public List getEntityChanges(String query)
	{
		// Never returns null. A null query or a failed read gives an empty or partial list.
		List entityChanges = new Vector(0); // don't anticipate lots of returned values as a rule

		if (query != null)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				// set query
				connector.setQuery(query);

				debugOut("Get entity changes query:\n" + connector.getQuery());

				// run query
				connector.runQuery();
				while ( connector.more())
				{
					EntityChange change = getEntityChange(connector);
					// Rows with an unknown ChangeCategory become null and are dropped here.
					if (change != null)
						entityChanges.add(change);

					connector.next();
				}

			}
			catch (Exception exc)
			{
				debugOut("Exception in getEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
			}

			// close the Base Connector.
			connector.close();

		}

		return entityChanges;

	}  // end getEntityChanges


	/**
	 * Gets an EntityChange object from the current row in the given connector, and
	 * translates it to an appropriate type of EntityChangeObject.
	 * @param	connector 	connector positioned on the row to read
	 * @return 	the EntityChange for the current row, or null if none could be read
	 */
	public EntityChange getEntityChange(DatabaseConnector connector)
	{
		EntityChange change  = null;

		try
		{
			// Reads only the current row and does not advance; the caller moves the cursor.
			if (connector != null)
			{
				if (connector.more())
				{
				  	// finds change category information about this change
					// set the change
					int category = connector.getIntegerField("ChangeCategory");

					// Categories 1 to 5 map to field, entity map, media map, plain and add
					// changes. Any other value returns null.
					if (category == 1)
					{
						// CommittedToInvertedData is read as an int and counts as true when it is
						// greater than zero, while CommittedToSourceData is read as a boolean.
						change = new EntityFieldChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
 								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getIntegerField("FieldID"),
								   connector.getField("ValueChange")
								);

						// Bad or missing MetaData is ignored on purpose, so the field change is
						// still returned without metadata.
						try {
							String metaData = connector.getStringField("MetaData");
							if (InsightUtilities.isNonEmpty(metaData)) {
								((EntityFieldChange)change).setMetaData(InsightUtilities.loadPropertiesFromString(metaData));
							}
						}
						catch (Exception exc) {}
					}
					// Entity to Entity Change
					else if (category == 2)
					{
						change = new EntityMapChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
 								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getIntegerField("RelEntityTypeID"),
								   connector.getLongField("RelEntityID")
								);
					}

					// Entity to Media Change
					else if (category == 3)
					{
						change = new EntityMediaMapChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
					   			   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp")),
								   connector.getLongField("MediaID")
								);
					}

					else if (category == 4)
					{
					// The category is passed in explicitly because the plain EntityChange
					// constructor has no subclass to fix it.
					change = new EntityChange(connector.getLongField("ChangeID"),
									4,
									connector.getIntegerField("ChangeType"),
									connector.getIntegerField("ChangeStatus"),
									connector.getIntegerField("ApprovalLevel"),
									connector.getIntegerField("CommittedToInvertedData") > 0,
									connector.getBooleanField("CommittedToSourceData"),
								    connector.getIntegerField("EntityTypeID"),
									connector.getLongField("EntityID"),
									connector.getIntegerField("UserID"),
									new SimpleDate(connector.getField("ChangeTimeStamp"))
								);
					}

					// Entity Add Change
					else if (category == 5)
					{
						change = new EntityAddChange(connector.getLongField("ChangeID"),
								   connector.getIntegerField("ChangeType"),
								   connector.getIntegerField("ChangeStatus"),
								   connector.getIntegerField("ApprovalLevel"),
								   connector.getIntegerField("CommittedToInvertedData") > 0,
								   connector.getBooleanField("CommittedToSourceData"),
								   connector.getIntegerField("EntityTypeID"),
								   connector.getLongField("EntityID"),
								   connector.getIntegerField("UserID"),
								   new SimpleDate(connector.getField("ChangeTimeStamp"))
								);
					}
				}
			}

		}
		catch (Exception exc)
		{
			debugOut("Exception in getEntityChange():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		return change;

	}  // end getEntityChange


	protected void removePendingEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
											  DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		// Status 1 is treated as pending throughout this class; see the WHERE clauses in approve
		// and cancel.
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 1, connector, sqlBatchController);

	} // end removePendingEntityChanges(*)

	protected void removeRejectedEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID,
											   DatabaseConnector connector)
	{
		// Status 2 is the value a rejection sets in approveEntityChanges.
		removeEntityChanges(uniqueCollectionID, entityTypeID, entityID, 2, connector, null);

	} // end removeRejectedEntityChanges(*)

	protected void removeEntityChanges(Integer uniqueCollectionID, int entityTypeID, long entityID, int changeStatus,
									   DatabaseConnector connector, SqlBatchController sqlBatchController)
	{
		// When a batch controller is given, the DELETE is only built and logged, then the method
		// returns; nothing in this branch runs it or closes the connector.
		if (sqlBatchController != null) {
			String sqlCommand = "DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
					" AND EntityID = " + entityID + " AND ChangeStatus = " + changeStatus +
					" AND UniqueCollectionID = " + uniqueCollectionID;
			debugOut("[Batched] Remove entity changes cmd:\n" + sqlCommand);

			return;
		}

		if (connector == null)
		{
			// Get an instance of the BaseConnector
			connector = getDatabaseConnector();
		}

		try
		{
			connector.setQuery("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = " + entityTypeID +
									 " AND EntityID = " + entityID +
									 " AND ChangeStatus = " + changeStatus +
									 " AND UniqueCollectionID = " + uniqueCollectionID);

			debugOut("Remove entity changes cmd:\n" + connector.getQuery());

			// run query
			connector.runUpdateQuery();

		}
		catch (Exception exc)
		{
			debugOut("Exception in removeEntityChanges():\n" +
					  InsightUtilities.getStackTrace(exc));
		}

		// close the Base Connector.
		connector.close();

	} // end removeEntityChanges(*)



	/**
	 * Returns false when the profile has no approval level above zero, when no filter branch
	 * matches, or when the update fails. Approving raises ApprovalLevel to the caller's level;
	 * rejecting sets ChangeStatus to 2.
	 */
	public boolean approveEntityChanges(Integer uniqueCollectionID,
										boolean approve,
										int profileID,
										int userCollection,
										int entityTypeID,
										long entityID,
										int userID,
										List changeCategories,
										List changeIDs,
										int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		if (approvalLevel > 0)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;

				StringBuffer updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");

				if (approve)
				{
					updateCmd.append(" SET ApprovalLevel = " + approvalLevel);
				}
				else
				{
					updateCmd.append(" SET ChangeStatus = 2");
				}

				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = " + prepStringForQuery(
						((new SimpleDate()).get())));

				// Only pending changes below the caller's level are touched, so a user cannot act
				// again on changes already approved at or above their own level.
				updateCmd.append(" WHERE ChangeStatus = 1 AND ApprovalLevel < " + approvalLevel);

				// Explicit changeIDs take precedence: the entity, user, category and collection
				// filters are then ignored.
				if (changeIDs != null && changeIDs.size() > 0)
				{
					updateCmd.append(" AND ChangeID IN (" + getNumericListString(changeIDs) + ")");
					cmdComplete = true;
				}
				else
				{
					// The filters are tried from narrowest to widest. A userID of -1 or less with
					// no changeIDs leaves the command incomplete, so nothing is updated across the
					// whole table.
					if (entityTypeID > -1 && entityID > -1 && userID > -1)
					{
						updateCmd.append(" AND EntityTypeID = " + entityTypeID +
											" AND EntityID = " + entityID +
											" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
					else if (entityTypeID > -1 && userID > -1)
					{
						updateCmd.append(" AND EntityTypeID = " + entityTypeID +
											" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
					else if (userID > -1)
					{
						updateCmd.append(" AND UserID = " + userID);

						if (changeCategories != null && changeCategories.size() > 0)
						{
							updateCmd.append(" AND ChangeCategory IN (" + getNumericListString(changeCategories) + ")");
						}

						updateCmd.append(" AND UniqueCollectionID = " + uniqueCollectionID);
						cmdComplete = true;
					}
				}

				if (cmdComplete)
				{
					connector.setQuery(updateCmd.toString());

					debugOut("Approve/reject entity changes cmd:\n" + connector.getQuery());

					// run query
					connector.runUpdateQuerySafe();
					succeeded = true;

				}
				else
				{
					debugOut("Approve/reject entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in approveEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in approveEntityChanges():\n" +
						  InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			// close the Base Connector.
			connector.close();

		}

		return succeeded;

	} // end approveEntityChanges(*)

	/**
	 * Sets pending changes to status 4. Only changes listed in changeIDs are affected; without
	 * them nothing runs and the result is false.
	 */
	public boolean cancelEntityChanges(Integer uniqueCollectionID,
									   int profileID,
									   int userCollection,
									   int entityTypeID,
									   long entityID,
									   List changeIDs,
									   int editorUserID)
	{
		boolean succeeded = false;

		int approvalLevel = getApprovalLevel(profileID, userCollection);

		if (approvalLevel > 0)
		{
			// Get an instance of the BaseConnector
			DatabaseConnector connector = getDatabaseConnector();

			try
			{
				boolean cmdComplete = false;

				StringBuffer updateCmd = new StringBuffer();

				updateCmd.append("UPDATE IRENTITYCHANGES");

				updateCmd.append(" SET ChangeStatus = 4");

				updateCmd.append(", LastEditorUserID = " + editorUserID);
				updateCmd.append(", LastEditorTimeStamp = " + prepStringForQuery(
						((new SimpleDate()).get())));

				updateCmd.append(" WHERE ChangeStatus = 1");
				// A change can be cancelled either by a user with a higher approval level or by
				// its own author, matched through editorUserID.
				updateCmd.append(" AND (ApprovalLevel < " + approvalLevel
						+ " OR UserID = " + editorUserID + ")");

				if (changeIDs != null && changeIDs.size() > 0)
				{
					updateCmd.append(" AND ChangeID IN (" + getNumericListString(changeIDs) + ")");
					cmdComplete = true;
				}

				if (cmdComplete)
				{
					connector.setQuery(updateCmd.toString());

					debugOut("Cancel entity changes cmd:\n" + connector.getQuery());

					// run query
					connector.runUpdateQuerySafe();
					succeeded = true;

				}
				else
				{
					debugOut("Cancel entity cmd INCOMPLETE:\n" + updateCmd.toString());
					succeeded = false;
				}
			}
			catch (Exception exc)
			{
				debugOut("Exception in cancelEntityChanges():\n" +
						  InsightUtilities.getStackTrace(exc));
				succeeded = false;
			}
			catch (Error err)
			{
				debugOut("Error in cancelEntityChanges():\n" +
						  InsightUtilities.getStackTrace(err));
				succeeded = false;
			}

			// close the Base Connector.
			connector.close();

		}

		return succeeded;

	} // end cancelEntityChanges(*)

	/**
	 * Builds a comma-separated list of the given numeric values for use in an IN clause.
	 * @param	values	list of numbers or their string forms
	 * @return	the list string
	 * @throws	NumberFormatException if a value is not a whole number
	 */
	private static String getNumericListString(List values)
	{
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < values.size(); i++)
		{
			if (i > 0)
				list.append(", ");
			// Each value goes through Long.parseLong, so only whole numbers ever reach the SQL
			// text; anything else throws NumberFormatException. For example, ["3", 4] becomes "3,
			// 4". An empty list gives an empty string, but every caller checks the size first.
			list.append(Long.parseLong(String.valueOf(values.get(i)).trim()));
		}
		return list.toString();
	}
}
