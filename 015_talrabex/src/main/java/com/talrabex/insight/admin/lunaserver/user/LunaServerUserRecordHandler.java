/*
 * Loads and saves Luna user rows in the USERS table, turning each row into a LunaServerUser and
 * each LunaServerUser back into SQL text. The read methods share one column mapping in which an
 * integer flag of 1 becomes true. The write methods catch and log their own exceptions, so
 * updateRecord judges success only by reading the row back and comparing it with what it meant to
 * write. getRecord leaves lastFetchFailed set for updateRecord to read straight after the call,
 * which lets updateRecord tell a missing row from a failed query.
 */
package com.talrabex.insight.admin.lunaserver.user;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.RecordCommitFailedException;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LunaServerUserRecordHandler extends DatabaseRecordHandler
{
	// Set when the last getRecord() call ended in a database error.
	private boolean lastFetchFailed = false;

	public LunaServerUserRecordHandler(AdministeredServerConnector serverConnector) 
	{
		super(serverConnector);
		// Set after super() so that it is applied once the base constructor has run.
		COMPONENT_CODE = "LunaServerUserRecordHandler";
	}
	
	public Vector getRecords()
	{
		debugOut("in getRecords()");

		Vector userList = new Vector();
		DatabaseConnector dbConn = null;
		
		try {			
			Hashtable lunaUsers = new Hashtable();
			dbConn = getDatabaseConnector();
			
			SqlQueryGenerator qryGen = getQueryGenerator();
			// Selects every column of every user, in ascending ID order.
			qryGen.addTable("USERS", null, "*");
			qryGen.addOrderBy("USERS", "ID");		
			dbConn.setQuery(qryGen.getQuery());
			debugOut("Luna Users query: \n" + dbConn.getQuery(), 3);

			dbConn.runQuery();
			
			if (dbConn.more()) {
				while(dbConn.more()) {
					LunaServerUser u = new LunaServerUser((LunaServer)serverConnector.getAdministeredServer(),
											dbConn.getIntegerFieldByName("ID"),
											dbConn.getIntegerFieldByName("credentialsId"),
											dbConn.getFieldByName("UserName"),
											dbConn.getFieldByName("Password"),
											dbConn.getFieldByName("FirstName"),
											dbConn.getFieldByName("LastName"),
											dbConn.getFieldByName("Email"),
											dbConn.getIntegerFieldByName("DefaultPageSize"),
											dbConn.getIntegerFieldByName("DefaultThumbnailSize"),
											dbConn.getIntegerFieldByName("DefaultGroupId"),
											dbConn.getIntegerFieldByName("DefaultPresentationId"),
											(dbConn.getIntegerFieldByName("MinimalClientSide")==1),
											(dbConn.getIntegerFieldByName("Enabled")==1),
											(dbConn.getIntegerFieldByName("DomainAuthenticationRequired")==1),
											dbConn.getFieldByName("DisplayHelpfulTips"),
											dbConn.getFieldByName("AuthenticatorType"));
					
					// Users are keyed by id, so if two rows share an id the later row replaces the
					// earlier one.
					lunaUsers.put(new Integer(u.id), u);
					dbConn.next();
				}
			}
			
			dbConn.close();
			
			// The returned Vector follows the Hashtable's enumeration order. If an exception
			// occurs inside the loop, the Vector comes back empty, because rows are copied into it
			// only after the loop ends.
			Enumeration e = lunaUsers.elements();
			while(e.hasMoreElements()) {
				userList.addElement(e.nextElement());
			}
			
			 return userList;
		}
		catch (Exception ex) {
			debugOut("Exception in getUserRecords(): "+ ex);
		}
		finally {
			if(dbConn != null) {
				dbConn.close();
			}			
		}
		return userList;
	}

	public DatabaseRecord getRecord(DatabaseRecord dr)
	{
		debugOut("in getRecord(DatabaseRecord)");

		LunaServerUser u = null;
		int uId = dr.getIndex();
		// Cleared first so that the flag reflects only this call.
		lastFetchFailed = false;
		DatabaseConnector dbConn = null;
		
		try {
			dbConn = getDatabaseConnector();
			
			SqlQueryGenerator qryGen = getQueryGenerator();
			qryGen.addTable("USERS", null, "*");
			qryGen.appendToWhere("ID = " + uId);		
			dbConn.setQuery(qryGen.getQuery());
			debugOut("Luna User query: \n" + dbConn.getQuery(), 3);

			dbConn.runQuery();
		
			// Returns null both when no row has this id and when the query throws. lastFetchFailed
			// is true only in the second case.
			if (dbConn.more()) {
				u = new LunaServerUser((LunaServer)serverConnector.getAdministeredServer(),
											dbConn.getIntegerFieldByName("ID"),
											dbConn.getIntegerFieldByName("credentialsId"),
											dbConn.getFieldByName("UserName"),
											dbConn.getFieldByName("Password"),
											dbConn.getFieldByName("FirstName"),
											dbConn.getFieldByName("LastName"),
											dbConn.getFieldByName("Email"),
											dbConn.getIntegerFieldByName("DefaultPageSize"),
											dbConn.getIntegerFieldByName("DefaultThumbnailSize"),
											dbConn.getIntegerFieldByName("DefaultGroupId"),
											dbConn.getIntegerFieldByName("DefaultPresentationId"),
											(dbConn.getIntegerFieldByName("MinimalClientSide")==1),
											(dbConn.getIntegerFieldByName("Enabled")==1),
											(dbConn.getIntegerFieldByName("DomainAuthenticationRequired")==1),
											dbConn.getFieldByName("DisplayHelpfulTips"),
											dbConn.getFieldByName("AuthenticatorType"));
					
				dbConn.next();
			}
			
			dbConn.close();			
		}
		catch (Exception ex) {
			debugOut("Exception in getRecord(): "+ ex);
			lastFetchFailed = true;
		}
		finally {
			if(dbConn != null) {
				dbConn.close();
			}			
		}
		return u;
	}	
	
	public String getNextValidIDQuery()
	{
		// Lists every existing ID under the alias named by the connector's CANDIDATE_INDEX_NAME
		// constant, in ascending order.
		return ("SELECT ID AS " 
					+ AdministeredServerConnector.CANDIDATE_INDEX_NAME + 
				" FROM USERS" +
				" ORDER BY ID");
	}
	
	public void doInsert(DatabaseRecord dr)
	{
		debugOut("in doInsert()");

		DatabaseConnector dbConn = null;
		
		try {		
			LunaServerUser u = (LunaServerUser) dr;
			dbConn = getDatabaseConnector();
			
			StringBuffer keys = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator quryGen = getQueryGeneratorUtil();
			
			// keys and values grow in step, so the n-th column name pairs with the n-th value in
			// the INSERT.
			quryGen.appendFieldAndValue(keys, "CredentialsID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.credentialId);
			quryGen.appendFieldAndValue(keys, "UserName", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.username);
			quryGen.appendFieldAndValue(keys, "Password", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.password);
			quryGen.appendFieldAndValue(keys, "FirstName", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.firstName);
			quryGen.appendFieldAndValue(keys, "LastName", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.lastName);
			quryGen.appendFieldAndValue(keys, "Email", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.email);
			quryGen.appendFieldAndValue(keys, "DefaultPageSize", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.defaultPageSize);
			quryGen.appendFieldAndValue(keys, "DefaultThumbnailSize", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.defaultThumbnailSize);
			quryGen.appendFieldAndValue(keys, "DefaultGroupID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.defaultGroupId);
			quryGen.appendFieldAndValue(keys, "DefaultPresentationID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.defaultPresentationId);
			quryGen.appendFieldAndValue(keys, "MinimalClientSide", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.minimalClientSide);
			quryGen.appendFieldAndValue(keys, "Enabled", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.enabled);
			quryGen.appendFieldAndValue(keys, "DomainAuthenticationRequired", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, u.domainAuthenticationRequired);
			quryGen.appendFieldAndValue(keys, "DisplayHelpfulTips", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.displayHelpfulTips);
			quryGen.appendFieldAndValue(keys, "AuthenticatorType", SqlQueryGenerator.VALUE_TYPE_STRING, values, u.authenticatorType);
		
			String insertUserQuery = "INSERT INTO USERS (" + keys + ") VALUES (" + values + ")";
			dbConn.setQuery(insertUserQuery);
			// The password is hidden before the query reaches the debug log.
			debugOut("insertUserQuery query: \n" + maskPassword(dbConn.getQuery(), u.password), 3);

			dbConn.runUpdateQuery();
			dbConn.close();
			
		} catch (Exception ex) {
			// Failures are only logged and never rethrown. A caller learns of a failed insert only
			// by reading the row back.
			debugOut("Exception in commitUserRecord(): "+ ex);
		}
		finally {
			if(dbConn != null) {
				dbConn.close();
			}
		}
	}
	
	public void doDelete(DatabaseRecord dr)
	{
		debugOut("in doDelete()");

		DatabaseConnector dbConn = null;
		
		try {
			dbConn = getDatabaseConnector();
			
			// Deletes by the record's index alone, and no other field is checked.
			String deleteUserQuery = "DELETE FROM USERS WHERE ID = " + dr.getIndex();
			dbConn.setQuery(deleteUserQuery);			
			debugOut("deleteUserQuery query: \n" + dbConn.getQuery(), 3);

			dbConn.runUpdateQuery();
			dbConn.close();
		}
		catch (Exception ex) {
			debugOut("Exception in deleteUserRecord(): "+ ex);
		}
		finally {
			if(dbConn != null) {
				dbConn.close();
			}
		}		
	}
	
	public void doUpdate(DatabaseRecord dr)
	{
		debugOut("in doUpdate()");

		DatabaseConnector dbConn = null;
		
		try {
			LunaServerUser u = (LunaServerUser) dr;		
			dbConn = getDatabaseConnector();

			StringBuffer keys = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator quryGen = getQueryGeneratorUtil();
			
			String updateUserQuery = "UPDATE USERS" + 
										" SET CredentialsID = " 
										+ u.credentialId +
										", UserName = '" 
										+ escapeQuotes(u.username) + "'" +
										", Password = '" 
										+ escapeQuotes(u.password) + "'" +
										", FirstName = '" 
										+ escapeQuotes(u.firstName) + "'" +
										", LastName = '" 
										+ escapeQuotes(u.lastName) + "'" +
										", Email = '" 
										+ escapeQuotes(u.email) + "'" +
										", DefaultPageSize = " 
										+ u.defaultPageSize +
										", DefaultThumbnailSize = " 
										+ u.defaultThumbnailSize +	
										", DefaultGroupID = "
										+ u.defaultGroupId +
										", DefaultPresentationID = " 
										+ u.defaultPresentationId +
										", MinimalClientSide = " 
										+ (u.minimalClientSide?"1":"0") +
										", Enabled = " 
										+ (u.enabled?"1":"0") +
										", DomainAuthenticationRequired = "
										+ (u.domainAuthenticationRequired?"1":"0") +
										", DisplayHelpfulTips = '" 
										+ escapeQuotes(u.displayHelpfulTips) + "'" +
										", AuthenticatorType = '" 
										+ escapeQuotes(u.authenticatorType) + "'" +
									" WHERE ID = " + u.id;
			
			dbConn.setQuery(updateUserQuery);
			// The query holds the escaped password, so the escaped form is what gets masked. For
			// example, the password O'k appears as O''k in the query, and masking the raw O'k
			// would not match it.
			debugOut("updateUserQuery query: \n" + maskPassword(dbConn.getQuery(), escapeQuotes(u.password)), 3);
			dbConn.runUpdateQuery();
			dbConn.close();
		}
		catch (Exception ex) {
			// As with insert and delete, errors are logged and swallowed.
			debugOut("Exception in doUpdate(): "+ ex);
		}
		finally {
			if(dbConn != null) {
				dbConn.close();
			}
		}

	}
	
	// Doubles single quotes so the value can be placed inside a quoted SQL literal.
	private static String escapeQuotes(String value)
	{
		// For example, it's becomes it''s. A null value stays null.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	// Hides the password in a query before it is written to the debug log.
	private static String maskPassword(String query, String password)
	{
		// An empty password is skipped because replacing the empty string would insert ****
		// between every character of the query.
		if (query == null || password == null || password.length() == 0)
			return query;
		// Every occurrence of the password is replaced, wherever it appears in the text.
		return query.replace(password, "****");
	}
	
	public void updateMaxIDValue(long id) {}
	
	public void updateRecord(DatabaseRecord record)	throws RecordCommitFailedException
	{
		debugOut("in commitRecord().");

		DatabaseRecord backup;

		debugOut("Getting backup record.");
		// The current stored row serves as the backup to restore if the commit does not take.
		backup = getRecord(record);
		// A null backup with the flag set means the lookup failed, so nothing is written.
		if(backup == null && lastFetchFailed)
			throw new RecordCommitFailedException(record, backup);

		// For example, if user 7 exists, its row is updated in place. If user 7 is not found, the
		// DELETE WHERE ID = 7 runs first and then the insert.
		if(backup != null) {
			debugOut("Updating new record.");
			doUpdate(record);
		}	
		else
		{
			debugOut("Deleting current record.");
			doDelete(record);
			debugOut("Inserting new record.");			
			doInsert(record);
		}

		debugOut("Retrieving updated record.");
		DatabaseRecord updated = getUpdatedRecord(record);

		// LunaServerUser.equalsRecord compares the id and every field except credentialId.
		if(updated != null && updated.equalsRecord(record)) {
			return;
		}
		else {
			if(updated == null)
				debugOut("Updated record: " + updated);
			else
				debugOut("updatedRecord.equalsRecord(record): " + updated.equalsRecord(record));

			// The backup is written back only if a row existed before. A record that was meant to
			// be new is left as it is, and a message is logged.
			if(backup != null)
			{
				debugOut("Commit failed, restoring backup record.");				
				doUpdate(backup);
			}
			else
				debugOut("Record could not be created.");
		}

		// Any mismatch ends in this exception, even after the backup has been restored.
		throw new RecordCommitFailedException(record, backup);
	}	
}
