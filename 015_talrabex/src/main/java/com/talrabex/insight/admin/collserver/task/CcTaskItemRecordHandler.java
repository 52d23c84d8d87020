package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlBatchController;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>CcTaskItemRecordHandler</code> stores and loads task items and
 * their task mappings.
 *
 */
public class CcTaskItemRecordHandler extends DatabaseRecordHandler {

    /**
     * Constructs a <code>CcTaskItemRecordHandler</code> with the specifed object.
     * @param serverConnector  the server connector
     */
    public CcTaskItemRecordHandler(AdministeredServerConnector serverConnector)
    {
        super(serverConnector);
        COMPONENT_CODE = "CcTaskItemRecordHandler";
    }


	/**
	 * Inserts the specified task item in the database
	 * @param newRecord  the item to be inserted
	 */
	public void doInsert(DatabaseRecord newRecord)
	{
		// Delegates with a task ID of -1, so the map row written by the two-argument form pairs
		// the item with -1 rather than with a real task.
		doInsert(newRecord, -1);
	}

	/**
	 * Inserts the specified task item in the database
	 * and maps it to the specified task.
	 * @param newRecord  the item to be inserted
	 * @param taskID  the id of the task.
	 */
	public void doInsert(DatabaseRecord newRecord, int taskID)
	{
		debugOut("in doInsert()");

                try {
	            CcTaskItem newItem = (CcTaskItem)newRecord;
	            DatabaseConnector dc = getDatabaseConnector();

	            StringBuffer fieldsLine = new StringBuffer();
	            StringBuffer valuesLine = new StringBuffer();

				SqlQueryGenerator sqg = getQueryGeneratorUtil();

				// append the task item table values
				sqg.appendFieldAndValue(fieldsLine, "TaskItemID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
										valuesLine, newItem.getIndex() + "");

				// Type code 1 is passed for text and time columns and 2 for numeric ones. The same
				// codes are used for every field below.
				sqg.appendFieldAndValue(fieldsLine, "ItemName", SqlQueryGenerator.VALUE_TYPE_STRING,
											valuesLine, newItem.getTaskItemName());

				sqg.appendFieldAndValue(fieldsLine, "ItemType", SqlQueryGenerator.VALUE_TYPE_NUMBER,
										valuesLine, newItem.getTaskItemType() + "");

				sqg.appendFieldAndValue(fieldsLine, "StartTime", SqlQueryGenerator.VALUE_TYPE_STRING,
										valuesLine, newItem.getTaskItemStartTime() + "");

				sqg.appendFieldAndValue(fieldsLine, "EndTime", SqlQueryGenerator.VALUE_TYPE_STRING,
										valuesLine, newItem.getTaskItemCompleteTime() + "");

				// A null completing account is stored as 0, so a read-back looks up account 0 in
				// the accounts table.
				int completedByAccountID = 0;
				AdminAccount completedByAccount = newItem.getCompletedByAccount();
				if(completedByAccount != null) {
					completedByAccountID = completedByAccount.getIndex();
				}
				sqg.appendFieldAndValue(fieldsLine, "CompletedByAccountID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
										valuesLine, completedByAccountID + "");



                // insert the task item
                dc.setQuery("INSERT INTO CCTASKITEMS (" +fieldsLine.toString() +
					")" +
					" VALUES (" + valuesLine.toString() + ")");

                debugOut("Insert table:\n" + dc.getQuery(), 3);
                dc.runUpdateQuery();
				// Each statement is closed before the connector is reused for the next one. The
				// two inserts are separate updates with no transaction around them, so a failure
				// in the second leaves an item row with no mapping.
				dc.close();

				// map the task item to its task
				dc.setQuery(
					"INSERT INTO CCTASKITEMMAP (TaskID, TaskItemID) VALUES" +
					" (" + taskID + ", " + newRecord.getIndex() + ")");


				debugOut("insertTaskItemMappingsQuery query: \n" + dc.getQuery(), 3);
				dc.runUpdateQuery();
				dc.close();

	        } catch(Exception e) {
	            // Every exception is logged and swallowed, so callers cannot tell whether either
	            // row was written.
	            debugOut("Exception in doInsert(): " + e);
	        }
	}

	/**
	 * Deletes the specified task item from the database
	 * @param oldRecord  the item to be deleted
	 */
	public void doDelete(DatabaseRecord oldRecord)
	{
		debugOut("in doDelete()");

                try {
	            DatabaseConnector dc = getDatabaseConnector();

	            // Delete the task item
	            dc.setQuery("DELETE FROM CCTASKITEMS WHERE TaskItemID = "
			    + oldRecord.getIndex());

				// The item row is removed before its mapping. If the second delete fails, a
				// mapping row remains that points at a missing item.
				debugOut("deleteTaskItemQuery query: \n" + dc.getQuery(), 3);
				dc.runUpdateQuery();
				dc.close();


				dc.setQuery("DELETE FROM CCTASKITEMMAP" +
							" WHERE TaskItemID = " + oldRecord.getIndex());

				debugOut("deleteTaskItemMappingsQuery query: \n" + dc.getQuery(), 3);
				dc.runUpdateQuery();
				dc.close();

	        } catch(Exception e) {
	            debugOut("Exception in doDelete(): " + e);
	        }
	}


	/**
	 * Removes all of the task items for the specified task.
	 * @param taskID  the id of the task.
	 */
	public void clearItemsForTask(int taskID)
	{
		// Delete all of the items
		try {
			// The item IDs are collected before the mappings are deleted, because the mapping
			// table is the only link from a task to its items.
			Vector taskItemIDs = new Vector();

			// first, must get a list of all the task items for this task...
			String getItemIDsQuery = "SELECT * FROM CCTASKITEMMAP" +
										" WHERE TaskID = " + taskID;

			DatabaseConnector dc = getDatabaseConnector();
            dc.setQuery(getItemIDsQuery);
            dc.runQuery();

			// get the itemIndexs and add them to the vector
            if(dc.more()) {
                while(dc.more()) {
					taskItemIDs.addElement(new Integer(dc.getIntegerFieldByName("TaskItemID")));
					dc.next();
                }
            }
            dc.close();

			// now delete all the mappings for the task
            dc.setQuery("DELETE FROM CCTASKITEMMAP WHERE TaskID = " + taskID);
			dc.runUpdateQuery();
			dc.close();

			// now we must delete the actual task items
			SqlBatchController sbc = new SqlBatchController(dc, 100);

            for(Enumeration e = taskItemIDs.elements(); e.hasMoreElements(); ) {
                int index = ((Integer)e.nextElement()).intValue();

				String deleteTaskItemsQuery = "DELETE FROM CCTASKITEMS WHERE TaskItemID = " + index;
				sbc.postSqlCommand(deleteTaskItemsQuery);
			}

			// Without this call, commands left in a partial batch would never run.
			sbc.executeRemainingCommands();

        } catch(Exception e) {
            debugOut("Exception in clearItemsForTask(): " + e);
        }
	}


	/**
	 * Returns a vector of all <code>CcTaskItem</code> objects in the
	 * database.
	 * @return  a Vector of objects.
	 */
	public Vector getRecords(){
		// A null parent selects every item in every task, and null accounts leave every
		// completedBy account as null.
		return getRecords(null, null);
	}


	/**
	 * Returns a vector of all <code>CcTaskItem</code> objects in the
	 * database.
	 * @param assignedAccountsTable  the table of <br><code>Integer</code> :
	 * <code>AdminAccount</code> mappings that identifies all accounts.
	 * @return a <code>Vector</code> of <code>CcTaskItem</code> objects.
	 */
	 public Vector getRecords(Hashtable assignedAccountsTable)
	 {
	 	return getRecords(null, assignedAccountsTable);
	 }



            /**
	     * Returns a <code>Vector</code> of <code>CcTaskItem</code> objects
	     * found in the DB that correspond to the passed in
	     * <code>CcTaskRecord</code>.  If no record is passed in,
	     * <b>all</b> of the available <code>CcTaskItem</code>
	     * objects are returned.
	     * @param parentTaskRecord  the <code>CcTaskRecord</code> for which to
	     * find <code>CcTaskItem</code> objects.
	     * @param assignedAccountsTable  the table of <br><code>Integer</code> :
	     * <code>AdminAccount</code> mappings that identifies all accounts.
	     * @return a <code>Vector</code> of <code>CcTaskItem</code> objects.
	     */
	    public Vector getRecords(CcTaskRecord parentTaskRecord, Hashtable assignedAccountsTable)
	    {
	            Vector taskItems = new Vector();

			try {
                            AdminAccount assignedAccount = null;

                            // -1 means "no parent given", and in that case no TaskID filter is
                            // added.
                            int parentTaskID = -1;
                            if(parentTaskRecord != null) {
					parentTaskID = parentTaskRecord.getIndex();
                            }

                            Hashtable taskItemMappings = new Hashtable();

                            DatabaseConnector dc = getDatabaseConnector();
	                    SqlQueryGenerator qg = getQueryGenerator();

			    qg.addTable("CCTASKITEMS", null, "*");
			    qg.addTable("CCTASKITEMMAP", null, "*");
			    // The two tables are joined on TaskItemID, so an item with no map row is not
			    // returned. An item mapped to several tasks comes back once per mapping when no
			    // parent is given.
			    qg.addJoin("CCTASKITEMS", "CCTASKITEMMAP", "TaskItemID",
							0);

						if(parentTaskID != -1) {
							qg.appendToWhere("TaskID = " + parentTaskID);
						}
					    // Ordering by TaskItemID keeps the returned items in ID order.
					    // CcTaskRecord relies on list order to decide which items are
					    // prerequisites.
					    qg.addOrderBy("CCTASKITEMS", "TaskItemID");

					// run the query and build a task item from each row
					dc.setQuery(qg.getQuery());
                    dc.runQuery();

                    if(dc.more()) {
                        while(dc.more()) {
				assignedAccount = null;

				int completedByAccountID = dc.getIntegerFieldByName("CompletedByAccountID");

				if(assignedAccountsTable != null) {
					// An account ID missing from the table, including the 0 written for "nobody",
					// yields a null account.
					assignedAccount = (AdminAccount)assignedAccountsTable.get(new Integer(completedByAccountID));
				}

				CcTaskItem item = CcTaskItemFactory.getTaskItem(((CollectionServer)serverConnector.getAdministeredServer()),
										parentTaskRecord,
				                    dc.getIntegerFieldByName("TaskItemID"),
				                    dc.getFieldByName("ItemName"),
				                    dc.getIntegerFieldByName("ItemType"),
				                    dc.getLongField("StartTime"),
				                    dc.getLongField("EndTime"),
								    assignedAccount);

				// The factory may return null, for example for an unknown type, and such rows are
				// skipped.
				if(item != null) {
					taskItems.addElement(item);
				}

				dc.next();
			}
		}
                    dc.close();

                } catch(Exception e) {
                    debugOut("Exception in getRecords(): " + e);
                }

		// If the query fails, the items collected so far are returned rather than an error.
		return taskItems;
	}



	/**
	 * Not implemented for task items.
	 * @return always <code>null</code>.
	 */
	public DatabaseRecord getRecord(DatabaseRecord recordKey)
	{
		// NOT IMPLEMENTED
		return null;
	}


	/**
	 * <i>NOT IMPLEMENTED</i>
	 * @param maxIDValue - value to set as the default max value
	 */
	public void updateMaxIDValue(long maxIDValue)
	{
		// ** NOT IMPLEMENTED.. !!
	}



	/**
	 * Selects the Next Available TaskItemID
	 *  i.e.: <SQL> SELECT TaskItemID AS CANDIDATE_INDEX FROM CCTASKITEMS ORDER BY TaskItemID
	 * @return String query to find the next available ID
	 */
	public String getNextValidIDQuery()
	{
		// The query lists every existing ID in ascending order under the candidate-index column
		// name, so the connector can pick the next free ID.
		return "SELECT TaskItemID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
				" FROM " + "CCTASKITEMS" + " ORDER BY TaskItemID" ;
	}




	/**
	 * Updates the task item start time in the database.
	 * @param item  the CcTaskItem object to be updated.
	 */
	public void updateTaskItemStartTime(CcTaskItem item) {
		debugOut("in updateTaskItemStartTime()");
                try {
	            DatabaseConnector dc = getDatabaseConnector();

					// A long time value is turned into a string, and prepForInsertQuery formats it
					// the same way as the other value inserts.
					dc.setQuery("UPDATE CCTASKITEMS SET StartTime = " +
							prepForInsertQuery(item.getTaskItemStartTime() + "") +
							" WHERE TaskItemID = " + item.getIndex());
	                debugOut("Update task item start time query: \n" + dc.getQuery(), 3);

	                dc.runUpdateQuery();
					dc.close();

	        } catch(Exception e) {
	            debugOut("Exception in updateTaskItemStartTime(): " + e);
	        }
	}



	/**
	 * Updates the task item completion time in the database.
	 * @param item  the CcTaskItem object to be updated.
	 */
	public void updateTaskItemCompletionTime(CcTaskItem item) {
		debugOut("in updateTaskItemCompletionTime()");
                try {
	            DatabaseConnector dc = getDatabaseConnector();

					// This mirrors the start-time update but writes the EndTime column.
					dc.setQuery("UPDATE CCTASKITEMS SET EndTime = " +
							prepForInsertQuery(item.getTaskItemCompleteTime() + "") +
							" WHERE TaskItemID = " + item.getIndex());
	                debugOut("Update task item completion time query: \n" + dc.getQuery(), 3);

	                dc.runUpdateQuery();
					dc.close();

	        } catch(Exception e) {
	            debugOut("Exception in updateTaskItemCompletionTime(): " + e);
	        }
	}

}
