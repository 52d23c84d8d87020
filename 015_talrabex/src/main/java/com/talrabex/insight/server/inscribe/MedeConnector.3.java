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

//##############################################
/**
 *  Connects to the database to read and update MEDE entity changes
 *  stored in the IRENTITYCHANGES table.
 */
//##############################################
public class MedeConnector
	extends TrinityConnector
{

	//**********************************************
	//	buildEntityChangeLists()
	//**********************************************
	/**
	 *  Converts the result of the specified query into a list of
	 *  entity change lists contained in the specified list building object.
	 *
	 *  @param query  The SQL query with result records that are changes documents.
	 *  @param changeListBuilder  Builds an entity change list out of a list of
	 *      entity change documents.
	 *
	 *  @return  The changeListBuilder object passed in or a new changeListBuilder object
	 */
	//----------------------------------------------
	protected EntityChangeListBuilder buildEntityChangeLists(String query, EntityChangeListBuilder changeListBuilder)
	{
		debugOut("in buildEntityChangeLists().");

		// A null builder is replaced and the new one returned, so callers should use the return
		// value.
		if(changeListBuilder == null)
			changeListBuilder = new EntityChangeListBuilder();

		try {

			if(query != null) {

				DatabaseConnector dbcon = getDatabaseConnector();

				dbcon.setQuery(query);
				debugOut("Build entity change lists query:\n" + dbcon.getQuery());
				dbcon.runQuery();

				while(dbcon.more()) {

					changeListBuilder.addEntityChange(getEntityChange(dbcon));

					dbcon.next();
				}

				dbcon.close();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in buildEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
		}

		return changeListBuilder;
	}

	//**********************************************
	//	buildEntityChangeLists()
	//**********************************************
	/**
	*  Converts the result of the specified query into a list of
	*  entity change lists contained in the specified list building object.
	*
	*  @param query  The SQL query with result records that are changes documents.
	*  @param changeListBuilder  Builds an entity change list out of a list of
	*      entity change documents.
	*	@param batchFinishedIndicator  MutableBoolean which returns the status of the returned entityChangeLists. <br>
	*			if a full batch was processed and rows remain, this is set to true
	*	@param batchSize  the number of change lists that should be built during this iteration
	*			pass in <= 0 to ignore this parameter and build all available change lists
	*
	*	@return the change list builder passed in, or a new one, that contains the entity change lists
	*/
	//----------------------------------------------
	protected EntityChangeListBuilder buildEntityChangeLists(String query, EntityChangeListBuilder changeListBuilder,
															 MutableBoolean batchFinishedIndicator, int batchSize)
	{
		debugOut("in buildEntityChangeLists() with BatchSize=" + batchSize);
		// A null builder is replaced and the new one returned, so callers should use the return
		// value.
		if(changeListBuilder == null)
			changeListBuilder = new EntityChangeListBuilder();

		try {
			if(query != null) {
				DatabaseConnector dbcon = getDatabaseConnector();
				dbcon.setQuery(query);
				debugOut("Build entity change lists query:\n" + dbcon.getQuery());
				dbcon.runQuery();

				boolean finishedBatch = false;
				// A batchSize of zero or less reads the whole result set in one call.
				if(batchSize <= 0) {
					while(dbcon.more()) {
						changeListBuilder.addEntityChange(getEntityChange(dbcon), true, true);
						dbcon.next();
					}
				}
				else {
					//keep track of the last change list added and the number of
					//change lists built so far
					EntityChangeList lastChangeListAdded = null,
						currentChangeList = null;
					// This counts change lists, not rows, so a batch can span many more rows than
					// batchSize.
					int processedBatches = 0;
					while(dbcon.more()) {
						//construct an entity change from the current dbcon row
						EntityChange ec = getEntityChange(dbcon);
						// The second argument stays true only while fewer than batchSize change
						// lists have been counted. From the row that reaches the limit on, it is
						// false, and a null return at that point ends the batch.
						currentChangeList = changeListBuilder.addEntityChange(ec,processedBatches < batchSize, true);
						if(currentChangeList == null) {
							//once batchSize change lists are built, this EntityChange
							//belongs to the next batch
							if(processedBatches >= batchSize) {
								debugOut("Processed a batch of EntityChangeList");
								finishedBatch = true;
								// The loop leaves without calling next(), so the row that would
								// start a new list is not consumed in this call, and
								// batchFinishedIndicator reports that rows remain.
								break;
							}
							else {
								processedBatches++;
							}
						}
						else if(currentChangeList != lastChangeListAdded) {
							//a change list was built by the addEntityChange()
							processedBatches++;
							// Lists are compared by reference, so a list returned again for a
							// later row is not counted a second time. For example, if rows for A,
							// A, B return list A, list A, list B, processedBatches goes 1, 1, 2.
							lastChangeListAdded = currentChangeList;
						}
						dbcon.next();
					}
				}

				// This is false whenever every row was read, including the unbatched path, so true
				// always means a full batch stopped with a row left. batchFinishedIndicator must
				// not be null once a query is given, since this line and the catch below use it.
				// With a null query it is left as the caller set it.
				batchFinishedIndicator.setValue(finishedBatch);
				dbcon.close();
			}
		} catch (Exception e) {
			debugOut("Exception in buildEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
			// On any failure the caller is told no rows remain, even if the builder already holds
			// part of a batch.
			batchFinishedIndicator.setValue(false);
		}
		return changeListBuilder;
	}

	//**********************************************
	//	getDependentEntities()
	//**********************************************
	/**
	 *  Returns a list of the entities that are related to the specified
	 *  entity and have a dependent relationship.
	 *
	 *  @param entityKey  The entity to get the dependent entities of.
	 *
	 *  @return  A list of entities that are related to the specified entity
	 *      and have a dependent relationship.
	 */
	//----------------------------------------------
	protected List getDependentEntities(EntityKey entityKey)
	{
		// The list is empty, not null, when nothing matches or the query fails.
		List rtn = new Vector();

		DatabaseConnector dbcon = null;

		try {

			StringBuffer goodCmd = new StringBuffer();
			goodCmd.append(
				"SELECT M.* FROM DTENTITYTOENTITYMAP M, "
				+ "ISENTITYTYPES T "
				+	"WHERE (M.EntityTypeID = "	+ entityKey.getEntityTypeID()
				+	" AND M.EntityID = "	+ entityKey.getEntityID()
				+	" AND M.RelEntityTypeID = T.EntityTypeID"
				+	" AND T.IsDependent = 1)"
			);

			dbcon = getDatabaseConnector();

			dbcon.setQuery(goodCmd.toString());
			debugOut("Get dependent entities query:\n" + dbcon.getQuery());

			dbcon.runQuerySafe();

			while(dbcon.more())
			{
				// The related entity comes from the RelEntityTypeID and RelEntityID columns of the
				// map row, not from its own EntityTypeID and EntityID.
				int relEntityTypeID = dbcon.getIntegerField("RelEntityTypeID");
				long relEntityID = dbcon.getLongField("RelEntityID");

				rtn.add(new Entity(relEntityTypeID, relEntityID));
				dbcon.next();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getDependentEntities():\n" + InsightUtilities.getStackTrace(e));
		}
		finally {
			// The connector is closed even when the query or a field read throws.
			if(dbcon != null)
				dbcon.close();
		}

		return rtn;
	}

	//**********************************************
	//	getDependentEntityTypeIDs()
	//**********************************************
	/**
	 *  Returns a list of the entity type IDs that are related to the specified
	 *  entity type and have a dependent relationship.
	 *
	 *  @param entityTypeID  The entity type to get related entity types for.
	 *
	 *  @return  A list of entity type IDs that are related to the specified
	 *      entity type and have a dependent relationship.
	 */
	//----------------------------------------------
	protected List getDependentEntityTypeIDs(int entityTypeID)
	{
		// The list is empty, not null, when nothing matches or the query fails.
		List rtn = new Vector();

		DatabaseConnector dbcon = null;

		try {

			StringBuffer goodCmd = new StringBuffer();
			goodCmd.append(
				"SELECT R.RelEntityTypeID FROM ISENTITYTYPES T, "
				+ "ISENTITYRELATIONSHIPS R "
				+	"WHERE ((T.EntityTypeID = R."
				+	"RelEntityTypeID)"			// join type and relationship types tables on EntityTypeID
				+	" AND "
				+	" R.EntityTypeID = "		+ entityTypeID
				+	" AND T.IsDependent = 1)"		// limit query to only those rel types dependent
			);

			dbcon = getDatabaseConnector();

			dbcon.setQuery(goodCmd.toString());
			debugOut("Get dependent entity types query:\n" + dbcon.getQuery());

			dbcon.runQuerySafe();

			while(dbcon.more())
			{
				int relEntityTypeID	= dbcon.getIntegerField("RelEntityTypeID");

				// Type IDs are added as strings, such as "12", not as Integer objects, so callers
				// must compare them as strings.
				rtn.add(relEntityTypeID + "");
				dbcon.next();
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getDependentEntityTypeIDs():\n" + InsightUtilities.getStackTrace(e));
		}
		finally {
			if(dbcon != null)
				dbcon.close();
		}

		return rtn;
	}

	//**********************************************
	//	constructDependentChangesQuery()
	//**********************************************
	/**
	 *  Constructs a query that can be used to get a list of change document
	 *  records related to the list of source entities
	 *  and match the criteria specified in the arguments.
	 *
	 *  @param uniqueCollectionID  The collection the changes belong to.
	 *  @param entityKeys  Specifies which source entities to get the changes for.
	 *  @param userID  The unique user ID of the user who entered the changes.
	 *  @param changeStatus  Indicates the status that the changes are in.
	 *  @param changeCategories  Indicates the categories that the changes belong to.
	 *  @param lastEditorUserID  The unique user ID of the user who last edited
	 *      the changes; only used if greater than 0.
	 *  @param approvalLevel  The approval level to use in the SQL query.
	 *  @param approvalMode  Indicates whether to get only those changes that have
	 *      an approval level less than approvalLevel (1) or only those that are exactly
	 *      equal (2).
	 *
	 *  @return  The query to be used to get the changes list, or null.
	 */
	//----------------------------------------------
	protected String constructDependentChangesQuery(
		Integer uniqueCollectionID,
		List	entityKeys,
		int		userID,
		int		changeStatus,
		List	changeCategories,
		int		lastEditorUserID,
		int		approvalLevel,
		int		approvalMode)
	{
		// A null return makes either buildEntityChangeLists skip the database and return the
		// builder as given, so no keys means no changes rather than all changes.
		if(entityKeys == null || entityKeys.size() == 0)
			return null;

		try {

			// The OR of key pairs is wrapped in one pair of parentheses so the AND filters that
			// follow apply to every key. Two keys give "((EntityTypeID=3 AND EntityID=10) OR
			// (EntityTypeID=3 AND EntityID=11)) AND ChangeStatus = 1 AND UserID = 5".
			StringBuffer sbTypeIDToEntityID = new StringBuffer("(");

			for(int i=0; i < entityKeys.size(); i++)
			{
				EntityKey ekey	= (EntityKey)entityKeys.get(i);

				if(i > 0)
					sbTypeIDToEntityID.append(" OR ");

				sbTypeIDToEntityID
					.append(
						"(EntityTypeID="	+ ekey.getEntityTypeID()
					+	" AND EntityID="	+ ekey.getEntityID()
					+	")");
			}

			sbTypeIDToEntityID
				.append(
					") AND ChangeStatus = "
					+ changeStatus
					+" AND UserID = "
					+ userID);

			// Zero or a negative value leaves changes by any last editor in.
			if(lastEditorUserID > 0)
			{
				sbTypeIDToEntityID.append(" AND LastEditorUserID = " + lastEditorUserID);
			}

			// Any approvalMode other than 1 or 2 adds no ApprovalLevel filter at all.
			if(approvalMode == 1)
				sbTypeIDToEntityID.append(" AND ApprovalLevel < "	+ approvalLevel);
			else
			if(approvalMode == 2)
				sbTypeIDToEntityID.append(" AND ApprovalLevel = " + approvalLevel);

			// A null or empty category list leaves every category in.
			if(changeCategories != null && changeCategories.size() > 0) {
				sbTypeIDToEntityID.append(" AND ChangeCategory IN ("
					+	InsightUtilities.getListString(changeCategories)
					+	")");
			}

			SqlQueryGenerator qgen	= getQueryGenerator();

			qgen.addTable("IRENTITYCHANGES",null,"*");
			qgen.appendToWhere(sbTypeIDToEntityID.toString());
			qgen.appendToWhere("UniqueCollectionID = " + uniqueCollectionID);
			// Ordering by ChangeTimeStamp hands the changes to the builder in the order they were
			// made.
			qgen.addOrderBy("IRENTITYCHANGES","ChangeTimeStamp");

			return qgen.getQuery();

		}
		catch (Exception e)
		{
			debugOut("Exception in constructDependentChangesQuery():\n" + InsightUtilities.getStackTrace(e));
		}

		return null;
	}

	//*********************************************************
	//	addUnchangedEntityChangeLists()
	//*********************************************************
	/**
	 *  Runs the specified query and adds entity change lists to the entity
	 *  change builder for those entities returned in the result set.
	 *
	 *  @param query  To SQL query to run that will get the IDS of the entities whose
	 * 		change documents should be included as 'unchanged' change list objects.
	 *  @param changeListBuilder  Builds entity change lists from lists of related
	 *      entity change documents.
	 *
	 */
	//----------------------------------------------
	protected void addUnchangedEntityChangeLists(String query, EntityChangeListBuilder changeListBuilder)
	{
		debugOut("in addUnchangedEntityChangeLists().");

		if(changeListBuilder == null)
			changeListBuilder = new EntityChangeListBuilder();

		DatabaseConnector dbcon	= null;

		try {

			if(query != null) {

				dbcon	= getDatabaseConnector();
				dbcon.setQuery(query);
				debugOut("Unchanged entities query:\n" + dbcon.getQuery());
				dbcon.runQuerySafe();

				while(dbcon.more()) {
					// The query must return EntityTypeID and EntityID columns; no other column is
					// read.
					int entityTypeID	= dbcon.getIntegerField("EntityTypeID");
					long entityID		= dbcon.getLongField("EntityID");

					changeListBuilder
						.getEntityChangeList(
							new EntityKeyWrapper(entityTypeID, entityID)
						,	true);

					dbcon.next();
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in addUnchangedEntityChangeLists():\n" + InsightUtilities.getStackTrace(e));
		}
		finally {
			if(dbcon != null)
				dbcon.close();
		}
	}

	//*********************************************************
	//	getEntityChangesCount()
	//*********************************************************
	/**
	 *  Gets the total number of change documents for a specified entity.
	 *
	 *  @param entityTypeID  Specifies the entity to the get the changes of by entity type.
	 *  @param entityID  Specifies the entity to the get the changes of by unique entity ID.
	 *  @param changeStatus  Indicates the status that the changes are in.
	 *  @param connector  The DatabaseConnector to use, or null for a new one. It is closed afterwards.
	 *
	 *  @return  The total number of change documents for the specified entity.
	 */
	//-----------------------------------------------------
	public int getEntityChangesCount(int entityTypeID, long entityID,int changeStatus, DatabaseConnector connector)
	{
		int rtn						= 0;

		if(connector == null)
		{
			connector = getDatabaseConnector();
		}

		try {

			StringBuffer getEntityChangesCountCmd = new StringBuffer();

			getEntityChangesCountCmd.append(
				"SELECT COUNT(*) AS ChangesCount FROM IRENTITYCHANGES WHERE"
				+ " EntityTypeID = "		+ entityTypeID
				+	" AND EntityID = "		+ entityID
				+ (changeStatus > -1
					?	(" AND ChangeStatus = "	+ changeStatus)
					:	"")
			);

			connector.setQuery(getEntityChangesCountCmd.toString());
			debugOut("Get entity changes count query:\n" + connector.getQuery());

			connector.runQuery();

			if(connector.more()) {

				// rtn stays 0 when the query fails or returns no row.
				rtn = connector.getIntegerField("ChangesCount");
			}
		}
		catch (Exception e) {
			debugOut("Exception in getEntityChangesCount():\n" + InsightUtilities.getStackTrace(e));
		}

		connector.close();

		return rtn;
	}

	//**********************************************
	//	getEntityChanges()
	//**********************************************
	/**
	 *  Gets a list of all changes for the specified entity. The changes
	 *  are sorted by change time stamp, from earliest to latest.
	 *
	 *  @param entityTypeID  Specifies the entity to the get the changes of by entity type.
	 *  @param entityID  Specifies the entity to the get the changes of by unique entity ID.
	 *  @param changeStatus  Indicates the status that the changes are in.
	 *
	 *  @return  A list of IRENTITYCHANGES entity change objects for the specified entity.
	 */
	//----------------------------------------------
	public List getEntityChanges(
		Integer uniqueCollectionID,
		int entityTypeID,
		long entityID,
		int changeStatus)
	{
		SqlQueryGenerator qgen	= getQueryGenerator();

		qgen.addTable("IRENTITYCHANGES", "*");
		// A negative changeStatus drops the status filter, but the collection filter always
		// applies.
		qgen.appendToWhere(
			"EntityTypeID = "	+ entityTypeID
		+	" AND EntityID = "	+ entityID
		+ (changeStatus > -1
			?	(" AND ChangeStatus = "	+ changeStatus)
			:	"")
		+	" AND UniqueCollectionID = "
		+ uniqueCollectionID
		);
		qgen.addOrderBy("IRENTITYCHANGES","ChangeTimeStamp");

		return getEntityChanges(qgen.getQuery());
	}

	//**********************************************
	//	getEntityChanges()
	//**********************************************
	/**
	 *  Gets a list of changes which is returned from the specified query.
	 *
	 *  @param	query  The query to use to get the list of changes.
	 *
	 *  @return  A list of IRENTITYCHANGES entity change objects returned
	 *      from the specified query.
	 */
	//----------------------------------------------
	public List getEntityChanges(String query)
	{
		List rtn		= new Vector(0);

		if(query != null) {

			DatabaseConnector dbcon = getDatabaseConnector();

			try {
				dbcon.setQuery(query);
				debugOut("Get entity changes query:\n" + dbcon.getQuery());
				dbcon.runQuery();

				while(dbcon.more()) {
					EntityChange ec	= getEntityChange(dbcon);

					// Null entries from unknown categories or failed reads are dropped rather than
					// added.
					if(ec != null)
						rtn.add(ec);

					dbcon.next();
				}
			}
			catch (Exception e) {
				debugOut("Exception in getEntityChanges():\n" + InsightUtilities.getStackTrace(e));
			}

			dbcon.close();
		}

		return rtn;
	}

	//**********************************************
	//	getEntityChange()
	//**********************************************
	/**
	 *  Creates an EntityChange (or descendent) object based upon the
	 *  current state of the provided DatabaseConnector. Distinguishes
	 *  between the various types of changes using the ChangeCategory.
	 *
	 *  @param	dbcon  The DatabaseConnector that contains an IRENTITYCHANGES
	 *      record that will be used to create the EntityChange (or descendent) object.
	 *
	 *  @return  An EntityChange object based upon the current IRENTITYCHANGES record
	 *      in the DatabaseConnector
	 */
	//----------------------------------------------
	public EntityChange getEntityChange(DatabaseConnector dbcon)
	{
		EntityChange rtn	= null;

		try {
			// Checking more() lets a connector past its last row yield null without reading any
			// field.
			if(dbcon != null && dbcon.more()) {
				int changeCategory	= dbcon.getIntegerField("ChangeCategory");

				// Categories 1 to 5 map to field, map, media map, plain and add changes. Any other
				// value, or a failed read, returns null.
				if(changeCategory == 1) {

					// CommittedToInvertedData is read as a number and any positive value counts as
					// committed, while CommittedToSourceData is read as a boolean.
					rtn = new EntityFieldChange(
						dbcon.getLongField("ChangeID"),
						dbcon.getIntegerField("ChangeType"),
						dbcon.getIntegerField("ChangeStatus"),
						dbcon.getIntegerField("ApprovalLevel"),
						(dbcon.getIntegerField("CommittedToInvertedData") > 0),
						dbcon.getBooleanField("CommittedToSourceData"),
						dbcon.getIntegerField("EntityTypeID"),
						dbcon.getLongField("EntityID"),
						dbcon.getIntegerField("UserID"),
						new SimpleDate(dbcon.getField("ChangeTimeStamp")),
						dbcon.getIntegerField("FieldID"),
						dbcon.getField("ValueChange"));

					try {	// failures while extracting meta data are ignored

						// setMetaData is only called for a non-empty string, and a metadata
						// failure still returns the field change built above.
						String metaData	= dbcon.getStringField("MetaData");

						if(InsightUtilities.isNonEmpty(metaData)) {
							((EntityFieldChange)rtn).setMetaData(InsightUtilities.loadPropertiesFromString(metaData));
						}
					}
					catch (Exception e) {}
				}
				else
				if(changeCategory == 2) {

					rtn = new EntityMapChange(
						dbcon.getLongField("ChangeID"),
						dbcon.getIntegerField("ChangeType"),
						dbcon.getIntegerField("ChangeStatus"),
						dbcon.getIntegerField("ApprovalLevel"),
						(dbcon.getIntegerField("CommittedToInvertedData") > 0),
						dbcon.getBooleanField("CommittedToSourceData"),
						dbcon.getIntegerField("EntityTypeID"),
						dbcon.getLongField("EntityID"),
						dbcon.getIntegerField("UserID"),
						new SimpleDate(dbcon.getField("ChangeTimeStamp")),
						dbcon.getIntegerField("RelEntityTypeID"),
						dbcon.getLongField("RelEntityID"));
				}
				else
				if(changeCategory == 3) {
					rtn = new EntityMediaMapChange(
						dbcon.getLongField("ChangeID"),
						dbcon.getIntegerField("ChangeType"),
						dbcon.getIntegerField("ChangeStatus"),
						dbcon.getIntegerField("ApprovalLevel"),
						(dbcon.getIntegerField("CommittedToInvertedData") > 0),
						dbcon.getBooleanField("CommittedToSourceData"),
						dbcon.getIntegerField("EntityTypeID"),
						dbcon.getLongField("EntityID"),
						dbcon.getIntegerField("UserID"),
						new SimpleDate(dbcon.getField("ChangeTimeStamp")),
						dbcon.getLongField("MediaID"));
				}
				else
				if(changeCategory == 4)
				{
					// Category 4 has no subclass here, so it is the only branch that passes the
					// category to the constructor.
					rtn = new EntityChange(
							dbcon.getLongField("ChangeID"),
							4,
							dbcon.getIntegerField("ChangeType"),
							dbcon.getIntegerField("ChangeStatus"),
							dbcon.getIntegerField("ApprovalLevel"),
							(dbcon.getIntegerField("CommittedToInvertedData") > 0),
							dbcon.getBooleanField("CommittedToSourceData"),
							dbcon.getIntegerField("EntityTypeID"),
							dbcon.getLongField("EntityID"),
							dbcon.getIntegerField("UserID"),
							new SimpleDate(dbcon.getField("ChangeTimeStamp"))
						);
				}
				else
				if(changeCategory == 5) {

					rtn = new EntityAddChange(
						dbcon.getLongField("ChangeID"),
						dbcon.getIntegerField("ChangeType"),
						dbcon.getIntegerField("ChangeStatus"),
						dbcon.getIntegerField("ApprovalLevel"),
						(dbcon.getIntegerField("CommittedToInvertedData") > 0),
						dbcon.getBooleanField("CommittedToSourceData"),
						dbcon.getIntegerField("EntityTypeID"),
						dbcon.getLongField("EntityID"),
						dbcon.getIntegerField("UserID"),
						new SimpleDate(dbcon.getField("ChangeTimeStamp")));
				}
			}
		}
		catch (Exception e)
		{
			debugOut("Exception in getEntityChange():\n" + InsightUtilities.getStackTrace(e));
		}

		return rtn;
	}

	//**********************************************
	//	removePendingEntityChanges()
	//**********************************************
	/**
	 *  Removes all change records for a particular entity from
	 *  the IRENTITYCHANGES table. Removes only changes in the
	 *  pending status (ChangeStatus = 1).
	 *
	 *  @param entityTypeID  Specifies the entity to the remove the changes from, by entity type.
	 *  @param entityID  Specifies the entity to the remove the changes from, by unique entity ID.
	 *  @param dbcon  The DatabaseConnector to use to delete the changes from IRENTITYCHANGES.
	 */
	//----------------------------------------------
	protected void removePendingEntityChanges(
		Integer uniqueCollectionID,
		int entityTypeID,
		long entityID,
		DatabaseConnector dbcon,
		SqlBatchController batchController)
	{
		removeEntityChanges(uniqueCollectionID,
			entityTypeID,
			entityID,
			1,
			dbcon,
			batchController);
	}

	protected void removeRejectedEntityChanges(
		Integer uniqueCollectionID,
		int entityTypeID,
		long entityID,
		DatabaseConnector dbcon)
	{
		// Status 2 is the value approveEntityChanges writes when rejecting. A null batch
		// controller means this delete always runs.
		removeEntityChanges(uniqueCollectionID,
			entityTypeID,
			entityID,
			2,
			dbcon,
			null);
	}

	//**********************************************
	//	removeEntityChanges()
	//**********************************************
	/**
	 *  Removes all change records for a particular entity from
	 *  the IRENTITYCHANGES table whose status matches the
	 *  specified change status.
	 *
	 *  @param entityTypeID  Specifies the entity to the remove the changes from, by entity type.
	 *  @param entityID  Specifies the entity to the remove the changes from, by unique entity ID.
	 *  @param changeStatus  Indicates the status of the change documents to be removed.
	 *  @param dbcon  The DatabaseConnector to use to delete the changes from IRENTITYCHANGES.
	 */
	//----------------------------------------------
	protected void removeEntityChanges(
		Integer uniqueCollectionID,
		int entityTypeID,
		long entityID,
		int changeStatus,
		DatabaseConnector dbcon,
		SqlBatchController batchController)
	{
		//with a batch controller the command is posted to the batch
		if(batchController != null) {
			StringBuffer cmd = new StringBuffer();
			cmd.append("DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = "
				+	entityTypeID
				+	" AND EntityID = "
				+	entityID
				+	" AND ChangeStatus = "
				+	changeStatus
				+	" AND UniqueCollectionID = "
				+	uniqueCollectionID);
			debugOut("[Batched] Remove entity changes cmd:\n" + cmd.toString());
			batchController.postSqlCommand(cmd.toString());
			return;
		}

		// Whether passed in or created here, the connector is closed at the end, so a caller's
		// connector cannot be reused after this call.
		if(dbcon == null) {
			dbcon = getDatabaseConnector();
		}

		try {

			StringBuffer removeEntityChangesCmd = new StringBuffer();

			removeEntityChangesCmd.append(
				"DELETE FROM IRENTITYCHANGES WHERE EntityTypeID = "
				+	entityTypeID
				+	" AND EntityID = "
				+	entityID
				+	" AND ChangeStatus = "
				+	changeStatus
				+	" AND UniqueCollectionID = "
				+	uniqueCollectionID
			);

			dbcon.setQuery(removeEntityChangesCmd.toString());
			debugOut("Remove entity changes cmd:\n" + dbcon.getQuery());
			dbcon.runUpdateQuery();
		}
		catch (Exception e)
		{
			debugOut("Exception in removeEntityChanges():\n" + InsightUtilities.getStackTrace(e));
		}

		dbcon.close();
	}

	//**********************************************
	//	approveEntityChanges()
	//**********************************************
	/**
	 *  Approves or rejects pending changes that match the filters.
	 *
	 *  @param setApprovalLevel  Indicates whether to set the approval levels of the change rows to the
	 *      approval level of the entity mode, or just set the ChangeStatus to rejected without
	 *      affecting approval level.
	 *  @param changeCategory  Used with changeType to look up the approval level.
	 *  @param changeType  Used with changeCategory to look up the approval level.
	 *  @param entityTypeID  Changes must be this entity type to be approved.
	 *  @param entityID  Changes must be from this entity ID to be approved.
	 *  @param userID  Changes must be by this user to be approved.
	 *  @param changeCategories  List of change categories. Changes must be in one of the listed
	 *      categories to be approved.
	 *  @param changeIDs  List of IRENTITYCHANGE ChangeIDs. Changes wil only be approved if their ChangeID is in this list.
	 *  @param lastEditorUserID the current user ID that the change were last edited with,
	 *  	(stored in the irentitychanges table)
	 *
	 *  @return  Whether the changes were successfully approved.
	 */
	//----------------------------------------------
	public boolean approveEntityChanges(
		Integer uniqueCollectionID,
		boolean setApprovalLevel,
		int  changeCategory,
		int  changeType,
		int  entityTypeID,
		long entityID,
		int  userID,
		List changeCategories,
		List changeIDs,
		int lastEditorUserID)
	{
		boolean rtn	= false;

		// A level of zero or less makes the method return false without touching the database.
		int approvalLevel	= getApprovalLevel(changeCategory, changeType);

		if(approvalLevel > 0) {

			DatabaseConnector dbcon = getDatabaseConnector();

			try{

				boolean doQuery = false;
				StringBuffer sbQuery = new StringBuffer();

	 			sbQuery.append("UPDATE IRENTITYCHANGES");
				// Without setApprovalLevel the rows are marked rejected (status 2) and keep their
				// approval level.
				if(setApprovalLevel)
					sbQuery.append(" SET ApprovalLevel = " + approvalLevel);
				else
					sbQuery.append(" SET ChangeStatus = 2");
				sbQuery.append(", LastEditorUserID = " + lastEditorUserID);
				sbQuery.append(", LastEditorTimeStamp = " + prepStringForQuery(new SimpleDate().get()));
				// Only pending rows below the target level are touched, so a change already at or
				// above that level is neither lowered nor rejected here.
				sbQuery.append(" WHERE ChangeStatus = 1 AND ApprovalLevel < " + approvalLevel);

				// ChangeIDs take precedence. When given, the entity, user, category and collection
				// filters are not added.
				if(changeIDs != null && changeIDs.size() > 0) {

					sbQuery.append(" AND ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
					doQuery = true;
				}
				else if(entityTypeID > -1 && entityID > -1 && userID > -1) {

					sbQuery.append(" AND EntityTypeID = "	+	entityTypeID
						+	" AND EntityID = "				+	entityID
						+	" AND UserID = "				+	userID);

					if(changeCategories != null && changeCategories.size() > 0)
						sbQuery.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					sbQuery.append(" AND UniqueCollectionID = " + uniqueCollectionID);

					doQuery	= true;
				}
				else if(entityTypeID > -1 && userID > -1) {

					sbQuery.append(" AND EntityTypeID = "	+	entityTypeID
						+	" AND UserID = "				+	userID);

					if(changeCategories != null && changeCategories.size() > 0)
						sbQuery.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					sbQuery.append(" AND UniqueCollectionID = " + uniqueCollectionID);

					doQuery	= true;
				}
				else if(userID > -1) {

					sbQuery.append(" AND UserID = " + userID);

					if(changeCategories != null && changeCategories.size() > 0)
						sbQuery.append(" AND ChangeCategory IN (" + InsightUtilities.getListString(changeCategories) + ")");
					sbQuery.append(" AND UniqueCollectionID = " + uniqueCollectionID);

					doQuery = true;
				}

				// Without an ID list or a user no statement is run, so this method never updates
				// every pending row at once.
				if(doQuery) {
					dbcon.setQuery(sbQuery.toString());
					debugOut("Approve/reject entity changes cmd:\n" + dbcon.getQuery());
					dbcon.runUpdateQuerySafe();

					// true means the statement was issued. No affected-row count is checked, so
					// matching nothing still returns true.
					rtn = true;
				}
				else {
					debugOut("Approve/reject entity cmd INCOMPLETE:\n" + sbQuery.toString());
					rtn = false;
				}
			}
	    	catch (Exception e) {
	    		debugOut("Exception in approveEntityChanges():\n" + InsightUtilities.getStackTrace(e));
				rtn = false;
	    	}
			catch (Error err) {
				debugOut("Error in approveEntityChanges():\n" + InsightUtilities.getStackTrace(err));
				rtn = false;
			}

			dbcon.close();
		}

		return rtn;
	}


	//**********************************************
	//	cancelEntityChanges()
	//**********************************************
	/**
	 *  cancels pending changes that match the filters.
	 *
	 *  @param changeCategory  Used with changeType to look up the approval level.
	 *  @param changeType  Used with changeCategory to look up the approval level.
	 *  @param entityTypeID  Not used in the query.
	 *  @param entityID  Not used in the query.
	 *  @param changeIDs  List of IRENTITYCHANGE ChangeIDs. Changes wil only be canceled if their ChangeID is in this list.
	 *  @param lastEditorUserID the current user ID that the change were last edited with,
	 *  	(stored in the irentitychanges table).  This user's own changes may be canceled
	 *  	regardless of approval level.
	 *
	 *  @return  Whether the changes were successfully canceled.
	 */
	//----------------------------------------------
	public boolean cancelEntityChanges(
		Integer uniqueCollectionID,
		int  changeCategory,
		int  changeType,
		int  entityTypeID,
		long entityID,
		List changeIDs,
		int lastEditorUserID)
	{
		boolean rtn	= false;

		int approvalLevel	= getApprovalLevel(changeCategory, changeType);

		// The lookup must give a level above zero even when only the editor's own changes would be
		// canceled.
		if(approvalLevel > 0)
		{

			DatabaseConnector dbcon = getDatabaseConnector();

			try
			{
				boolean doQuery = false;
				StringBuffer sbQuery = new StringBuffer();

	 			sbQuery.append("UPDATE IRENTITYCHANGES");
				sbQuery.append(" SET ChangeStatus = 4");
				sbQuery.append(", LastEditorUserID = " + lastEditorUserID);
				sbQuery.append(", LastEditorTimeStamp = " + prepStringForQuery(new SimpleDate().get()));
				sbQuery.append(" WHERE ChangeStatus = 1");
				// The parentheses keep the OR inside the pending-status filter. With approvalLevel
				// 3 and lastEditorUserID 7, a pending row at level 5 is canceled if its UserID is
				// 7 and left alone otherwise.
				sbQuery.append(" AND (ApprovalLevel < " + approvalLevel + " OR UserID = " + lastEditorUserID + ")");

				// Only the ChangeID list selects rows. entityTypeID, entityID and the collection
				// are not used, and without IDs nothing is run.
				if(changeIDs != null && changeIDs.size() > 0)
				{
					sbQuery.append(" AND ChangeID IN (" + InsightUtilities.getListString(changeIDs) + ")");
					doQuery = true;
				}

				if(doQuery)
				{
					dbcon.setQuery(sbQuery.toString());
					debugOut("Cancel entity changes cmd:\n" + dbcon.getQuery());
					dbcon.runUpdateQuerySafe();

					rtn = true;
				}
				else
				{
					debugOut("Cancel entity cmd INCOMPLETE:\n" + sbQuery.toString());
					rtn = false;
				}
			}
	    	catch (Exception e)
			{
	    		debugOut("Exception in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(e));
				rtn = false;
	    	}
			catch (Error err)
			{
				debugOut("Error in cancelEntityChanges():\n" + InsightUtilities.getStackTrace(err));
				rtn = false;
			}

			dbcon.close();
		}

		return rtn;
	}


}
