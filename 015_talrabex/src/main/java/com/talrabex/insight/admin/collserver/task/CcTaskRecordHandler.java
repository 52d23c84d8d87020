package com.talrabex.insight.admin.collserver.task;

import com.talrabex.insight.admin.AdminAccount;
import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class gets and sets the data in the admin db for task data
 */
public class CcTaskRecordHandler extends DatabaseRecordHandler {

    private CcTaskItemRecordHandler taskItemHandler;
    private Object taskLockObj = new Object();
    
    
    /**
     * Constructor for CcTaskRecordHandler
     */
    public CcTaskRecordHandler(AdministeredServerConnector serverConn) {
        super(serverConn);
        
        COMPONENT_CODE = "CcTaskRecordHandler";
        taskItemHandler = new CcTaskItemRecordHandler(serverConn);
    }

    /**
     * Inserts the database with the fields from the record passed in
     */
    @Override
    public void doInsert(DatabaseRecord record) {
        debugOut("in doInsert()");
        boolean taskInserted = false;
                        
        try {
            // Every step runs inside one try block; on a failure, rows already written for this
            // task are removed, so commitRecord's read-back finds no task and reports the failure.
            CcTaskRecord taskRec = (CcTaskRecord)record;
            DatabaseConnector dbConn = getDatabaseConnector();
            
            StringBuffer fields = new StringBuffer();
            StringBuffer values = new StringBuffer();
            SqlQueryGenerator sqlUtil = getQueryGeneratorUtil();
            
            // The task keeps the index already set on the record; this method never assigns a
            // TaskID itself, so the caller must set a unique index before inserting.
            sqlUtil.appendFieldAndValue(fields, "TaskID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                        values, taskRec.getIndex() + "");
            sqlUtil.appendFieldAndValue(fields, "TaskName", SqlQueryGenerator.VALUE_TYPE_STRING, 
                                        values, taskRec.getTaskName());              
            sqlUtil.appendFieldAndValue(fields, "Description", SqlQueryGenerator.VALUE_TYPE_STRING, 
                                        values, taskRec.getDescription());
            sqlUtil.appendFieldAndValue(fields, "StartTime", SqlQueryGenerator.VALUE_TYPE_STRING, 
                                        values, taskRec.getStartTime() + "");
            sqlUtil.appendFieldAndValue(fields, "EndTime", SqlQueryGenerator.VALUE_TYPE_STRING, 
                                        values, taskRec.getCompleteTime() + "");
            // The lock owner is written as given, so a record inserted while locked is stored as
            // locked; 0 is the value unlockTask writes for "not locked".
            sqlUtil.appendFieldAndValue(fields, "LockOwnerAccountID", SqlQueryGenerator.VALUE_TYPE_NUMBER,
                                        values, taskRec.getTaskLockerID() + "");
        
            String insertTaskQuery = "INSERT INTO CCTASKS (" 
                                        + fields.toString() + ")" + " VALUES ("
                                        + values.toString() + ")";
        
            dbConn.setQuery(insertTaskQuery);
            debugOut("Insert task record:\n" + dbConn.getQuery(), 3);
            dbConn.runUpdateQuery();
            dbConn.close();
            taskInserted = true;

            String insertAccountMappingsQuery = "";
            List accounts = taskRec.getAssignedAccounts();
            AdminAccount account;
            // One INSERT is sent per assigned account, so a task with three accounts produces
            // three mapping rows, each keyed by this task's TaskID.
            for (Iterator it = accounts.iterator(); it.hasNext(); ) {
                account = (AdminAccount)it.next();

                insertAccountMappingsQuery = "INSERT INTO CCTASKACCOUNTMAP (TaskID, AccountID) VALUES "
                                                + "(" + taskRec.getIndex() + ", "
                                                + account.getIndex() + ")";
                
                dbConn.setQuery(insertAccountMappingsQuery);
                debugOut("insertAccountMappingsQuery query: \n" + dbConn.getQuery(), 3);
                dbConn.runUpdateQuery();
                dbConn.close();
            }   // end account for
            
            List items = taskRec.getTaskItems();
            CcTaskItem item;
            for (Iterator it = items.iterator(); it.hasNext(); ) {
                item = (CcTaskItem)it.next();
                // Each item gets a fresh ID from the item handler just before its own insert, so
                // items already carrying an ID have it replaced.
                item.setTaskItemID(taskItemHandler.getNextValidID());
                taskItemHandler.doInsert(item, taskRec.getIndex());
            }
        }   // end try
        catch (Exception e) {
            debugOut("Exception in doInsert(): " + e);
            if (taskInserted) {
                doDelete(record);
            }
        }
    }  // end doInsert()
    

    /**
     * Removes the task record from the admin database.
     */
    @Override
    public void doDelete(DatabaseRecord record) {
        debugOut("in doDelete()");

        try {
            // The task row, its account mappings and its items are removed in three separate
            // statements; if one fails, the later ones are skipped and orphan rows can remain.
            DatabaseConnector dbConn = getDatabaseConnector();
            StringBuffer query = new StringBuffer();
            
            // delete the task
            query.append("DELETE FROM CCTASKS WHERE TaskID = ");
            query.append(record.getIndex());
            dbConn.setQuery(query.toString());
            debugOut("deleteTaskQuery query: \n" + dbConn.getQuery(), 3);
            dbConn.runUpdateQuery();
            dbConn.close();
            
            // delete the task/account mapping
            query.setLength(0);
            query.append("DELETE FROM CCTASKACCOUNTMAP WHERE TaskID = ");
            query.append(record.getIndex());
            dbConn.setQuery(query.toString());
            debugOut("deleteAccountMappingsQuery query: \n" + dbConn.getQuery(), 3);
            dbConn.runUpdateQuery();
            dbConn.close();
            
            // delete the task items
            taskItemHandler.clearItemsForTask(record.getIndex());
        }
        catch (Exception e) {
            debugOut("Exception in doDelete(): " + e);
        }
    }  // end doDelete(DatabaseRecord record)
    
    
    /**
     * Private helper that makes looking up accounts easy
     */
    private Hashtable getAccountsHashtable() {
        Hashtable accountsTable = new Hashtable();
        Vector allAccounts = serverConnector.getAdminAccountRecords();
        AdminAccount account;
        // Accounts are keyed by their Integer index so mapping rows and lock owners can be turned
        // back into account objects; an ID with no matching account looks up as null.
        for (int i=0; i < allAccounts.size(); i++) {
            account = (AdminAccount)allAccounts.elementAt(i);
            accountsTable.put(new Integer(account.getIndex()), account);
        }
        return accountsTable;
    }

    
    /**
     * Gets all the tasks that have already been created for this collection
     * @return task records, or empty vector if none exist
     */
    @Override
    public Vector getRecords() {
        debugOut("in getRecords()");
        Vector objRecords = new Vector();

        try {
            // stick the accounts objects in a hashtable for lookups
            Hashtable accountsTable = getAccountsHashtable();

            // make a lookup table so we can quickly lookup task objects with mapping objects
            Hashtable taskLookupTable = new Hashtable();

            // get the task records
            DatabaseConnector dbConn = getDatabaseConnector();
            SqlQueryGenerator sqlUtil = getQueryGenerator();
            sqlUtil.addTable("CCTASKS", null, "*");
            sqlUtil.addOrderBy("CCTASKS", "TaskID");
            dbConn.setQuery(sqlUtil.getQuery());
            debugOut("Task records query: \n" + dbConn.getQuery(), 3);
            dbConn.runQuery();
            
            // The outer check only guards the loop; an empty CCTASKS table leaves the lookup table
            // empty and returns an empty vector.
            if (dbConn.more()) {            
                CcTaskRecord objRecord = null;
                while(dbConn.more()) {
                    objRecord = new CcTaskRecord((CollectionServer)serverConnector.getAdministeredServer(),
                                dbConn.getIntegerFieldByName("TaskID"), 
                                dbConn.getFieldByName("TaskName"), 
                                dbConn.getFieldByName("Description"),
                                dbConn.getLongField("StartTime"),
                                dbConn.getLongField("EndTime"),
                                (AdminAccount)accountsTable.get(new Integer(dbConn.getIntegerFieldByName("LockOwnerAccountID"))));

                    // get the task items for this task
                    Vector items = taskItemHandler.getRecords(objRecord, accountsTable);
                    for (int i = 0; i < items.size(); i++) {
                        objRecord.addTaskItem((CcTaskItem)items.elementAt(i));
                    }
                    
                    // fill the task lookup table
                    taskLookupTable.put(new Integer(objRecord.getIndex()), objRecord);
                        
                    dbConn.next();                
                }
            }
            dbConn.close();
            
            // get the task-account mappings
            sqlUtil = getQueryGenerator();
            sqlUtil.addTable("CCTASKACCOUNTMAP", null, "*");
            sqlUtil.addOrderBy("CCTASKACCOUNTMAP", "TaskID");
            sqlUtil.addOrderBy("CCTASKACCOUNTMAP", "AccountID");
            dbConn.setQuery(sqlUtil.getQuery());
            debugOut("Task-account mapping query: \n" + dbConn.getQuery(), 3);
            dbConn.runQuery();

            if (dbConn.more()) {            
                CcTaskRecord taskRecord = null;
                int accountID;
                int taskID;
                while (dbConn.more()) {
                    taskID = dbConn.getIntegerFieldByName("TaskID");
                    accountID = dbConn.getIntegerFieldByName("AccountID");
                    // get the task to which this mapping belongs
                    taskRecord = (CcTaskRecord)taskLookupTable.get(new Integer(taskID));
                    // Mapping rows whose TaskID has no task row are skipped with a debug message
                    // instead of failing the whole load.
                    if (taskRecord != null) {
                        // An AccountID unknown to the accounts table passes null to assignAccount.
                        taskRecord.assignAccount((AdminAccount)accountsTable.get(new Integer(accountID)));
                    }
                    else {
                        debugOut("Could not find task with TaskID: " + taskID);
                    }
                    dbConn.next();
                }
            }
            else {
                debugOut("Could not find any task-account mappings.");
            }
            
            // now take all the recs in the hash table pass back as a vector
            Enumeration ele = taskLookupTable.elements();
            while (ele.hasMoreElements()) {
                objRecords.addElement(ele.nextElement());
            }
            
        } catch (Exception e) {
            debugOut("Exception in getRecords(): " + e);
        }
        
        return objRecords;
    }  // end getRecords()
    

 
    /**
     * Gets the data for the record passed in
     * @return record full of data corresponding to the selected task
     */
    @Override
    public DatabaseRecord getRecord(DatabaseRecord record) {
        debugOut("in getRecord()");

        CcTaskRecord taskRecord = null;
        int taskID = record.getIndex();
        
        try {
            // Push all accounts into a hashtable to facilitate lookups
            Hashtable accountsTable = getAccountsHashtable();

            // get the task record
            DatabaseConnector dbConn = getDatabaseConnector();
            SqlQueryGenerator sqlUtil = getQueryGenerator();
            sqlUtil.addTable("CCTASKS", null, "*");
            sqlUtil.appendToWhere("TaskID = " + taskID);
            dbConn.setQuery(sqlUtil.getQuery());
            debugOut("Task record query: \n" + dbConn.getQuery(), 3);
            dbConn.runQuery();
            
            // When no row matches, taskRecord stays null, and the mapping loop below would throw
            // on the first mapping row; the exception is logged and null is returned.
            if (dbConn.more()) {
                taskRecord = new CcTaskRecord((CollectionServer)serverConnector.getAdministeredServer(),
                            dbConn.getIntegerFieldByName("TaskID"), 
                            dbConn.getFieldByName("TaskName"), 
                            dbConn.getFieldByName("Description"),
                            dbConn.getLongField("StartTime"),
                            dbConn.getLongField("EndTime"),
                            (AdminAccount)accountsTable.get(new Integer(dbConn.getIntegerFieldByName("LockOwnerAccountID"))));
                            
                // get the task items for this task
                Vector items = taskItemHandler.getRecords(taskRecord, accountsTable);
                for (int i = 0; i < items.size(); i++) {
                    taskRecord.addTaskItem((CcTaskItem)items.elementAt(i));
                }
                                
                // Advancing here is harmless since at most one row is read; TaskID identifies a
                // single task.
                dbConn.next();                
            }
            dbConn.close();
            

            // get the appropriate mappings
            sqlUtil = getQueryGenerator();
            sqlUtil.addTable("CCTASKACCOUNTMAP", null, "*");
            sqlUtil.appendToWhere("TaskID = " + taskID);
            sqlUtil.addOrderBy("CCTASKACCOUNTMAP", "AccountID");
            dbConn.setQuery(sqlUtil.getQuery());
            debugOut("Task-account mapping query: \n" + dbConn.getQuery(), 3);
            dbConn.runQuery();

            if (dbConn.more()) {            
                int accountID;
                while (dbConn.more()) {
                    accountID = dbConn.getIntegerFieldByName("AccountID");
                    taskRecord.assignAccount((AdminAccount)accountsTable.get(new Integer(accountID)));
                    dbConn.next();
                }
            }
            else {
                debugOut("Could not find any task-account mappings.");
            }
            
        } catch (Exception e) {
            debugOut("Exception in getRecords(): " + e);
        }
        
        return (DatabaseRecord)taskRecord;
    }  // end getRecord()
    
    
    /**
     * Does nothing for tasks.
     */
    @Override
    public void updateMaxIDValue(long newValue) {
    }  
   

    /**
     * Returns a query string that the AdministeredServerConnector
     * will use to generate the next candidate index value, when
     * creating a new TaskRecord.
     */
    @Override
    public String getNextValidIDQuery() {
        // The candidate IDs are every existing TaskID in ascending order; the connector derives
        // the next free index from this list.
        return "SELECT TaskID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
                " FROM " + "CCTASKS" +
                " ORDER BY TaskID";
    }
    
    
    /**
     * Locks the task for the admin account.  That way no one else 
     * can change it while the other admin account is editing it.
     * Sets taskIsLocked and the account that has locked it for the
     * task record.
     * @param task the task to lock
     * @param account the user locking the task
     * @throws CcTaskLockFailedException if the task is already locked by another user,
     *         could not be found, or locking failed
     */
    public void lockTask(CcTaskRecord task, AdminAccount account) 
                    throws CcTaskLockFailedException {
                    
        DatabaseConnector dbConn = null;
        int accountID = 0;
        String lockedMessage = "";        
        
        //synchronized so that tasks can only be locked one at a time
        // need to lock around the check because we don't want someone else
        // slipping in after we check and get they right
        try {
            // The lock check and the UPDATE run under one monitor so two callers in this handler
            // cannot both see the task unlocked and both claim it; it does not guard against other
            // processes writing CCTASKS.
            synchronized (taskLockObj) {
                // check if it is locked first
                dbConn = getDatabaseConnector();
                SqlQueryGenerator sqlUtil = getQueryGenerator();
                sqlUtil.addTable("CCTASKS", null, "LockOwnerAccountID");
                sqlUtil.appendToWhere("TaskID = " + task.getIndex());
                dbConn.setQuery(sqlUtil.getQuery());
                debugOut("Task record query: \n" + dbConn.getQuery(), 3);
                dbConn.runQuery();
                
                if (dbConn.more()) {    
                    accountID = dbConn.getIntegerField("LockOwnerAccountID");
                    AdminAccount lockOwnerAccount = null;
                    // A lock held by the same account counts as unlocked, so an account can
                    // re-lock its own task; 0 or a negative owner means nobody holds it.
                    if (accountID > 0 && accountID != account.getIndex()) {
                        lockOwnerAccount = serverConnector.getAdministeredServer().getAdminAccount(accountID);
                        lockedMessage = "Task \"" + task + "\" " 
                                        + "is currently locked by user "
                                        + (lockOwnerAccount == null ? "[Unknown]" : lockOwnerAccount.getName())
                                        + ".";
                        // On conflict the passed record is updated to show the current holder
                        // before the exception is thrown, so callers can display who holds it.
                        task.setTaskIsLocked(true);
                        task.setTaskLocker(lockOwnerAccount);
                    }
                }
                else {
                    lockedMessage = "Task \"" + task + "\" could not be found.";
                }
                dbConn.close();
            
                // if it isn't locked, lock it
                if (lockedMessage == null || lockedMessage.length() == 0) {
                    dbConn.setQuery("UPDATE CCTASKS SET LockOwnerAccountID = " + account.getIndex() + " WHERE TaskID = " + task.getIndex());
                    debugOut("Lock task query: \n" + dbConn.getQuery(), 3);
                    dbConn.runUpdateQuery();
                    dbConn.close();
                    task.setTaskIsLocked(true);
                    task.setTaskLocker(account);        
                }
            }
        }   
        catch (Exception e) {
            debugOut("Exception in lockTask(): " + e);
            // Database errors are reported as a lock failure, so callers handle them through the
            // same exception as a conflict.
            lockedMessage = "Exception " + e + " encounterd while locking task \"" + task + "\".";
        }
        
        // if there was a problem locking throw the exception with a message....
        if (lockedMessage != null && lockedMessage.length() > 0) {
			throw new CcTaskLockFailedException(lockedMessage);	
        }     
    }
    
    
    /**
     * Clears out their lock on a task so that other admin accounts 
     * can work on the task.
     * @param task the task to unlock
     */
    public void unlockTask(CcTaskRecord task) {
    
        DatabaseConnector dbConn = null;
        
        // synchronized so that tasks can only be locked one at a time
        try {
            // The same monitor as lockTask is used so an unlock cannot interleave with another
            // caller's check-then-set; no ownership check is made, so any caller can clear any
            // lock.
            synchronized (taskLockObj) {
                dbConn = getDatabaseConnector();
                dbConn.setQuery("UPDATE CCTASKS SET LockOwnerAccountID = " 
                            + "0"
                            + " WHERE TaskID = " + task.getIndex());
                debugOut("Unlock task query: \n" + dbConn.getQuery(), 3);
                dbConn.runUpdateQuery();
                dbConn.close();
                task.setTaskIsLocked(false);
                task.setTaskLocker(null);
            }
        }
        catch (Exception e) {
            debugOut("Exception in unlockTask(): " + e);
        }
    }
    
    
    /**
     * Writes only the start time from the record to the stored row; errors are logged and not
     * rethrown.
     */
    public void updateTaskStartTime(CcTaskRecord task) {
        debugOut("in updateTaskStartTime()");
                        
        try {
            
            DatabaseConnector dbConn = getDatabaseConnector();
            dbConn.setQuery("UPDATE CCTASKS "
                + "SET StartTime = " + prepForInsertQuery(task.getStartTime() + "")
                + " WHERE TaskID = " + task.getIndex());

            debugOut("Update task start time query: \n" + dbConn.getQuery(), 3);
            dbConn.runUpdateQuery();
            dbConn.close();
        } catch (Exception e)
        {
            debugOut("Exception in updateTaskStartTime(): " + e);
        }
    }  // end updateTaskStartTime()
    
    
    /**
     * Writes only the completion time to the EndTime column; errors are logged and not rethrown.
     */
    public void updateTaskCompletionTime(CcTaskRecord task) {
        debugOut("in updateTaskCompletionTime()");
                        
        try {
            
            DatabaseConnector dbConn = getDatabaseConnector();
            dbConn.setQuery("UPDATE CCTASKS "
                + "SET EndTime = " + prepForInsertQuery(task.getCompleteTime() + "")
                + " WHERE TaskID = " + task.getIndex());

            debugOut("Update task completion time query: \n" + dbConn.getQuery(), 3);
            dbConn.runUpdateQuery();
            dbConn.close();
        } catch (Exception e)
        {
            debugOut("Exception in updateTaskCompletionTime(): " + e);
        }
    }  // end updateTaskCompletionTime()
    
}  // end CcTaskRecordHandler
