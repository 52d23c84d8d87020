package com.talrabex.insight.admin;

import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/***
 * Account record handler.
***/
public class AdminAccountRecordHandler extends DatabaseRecordHandler {


	public AdminAccountRecordHandler(AdministeredServerConnector serverConnector) {

		super(serverConnector);
		// Assigned after super() so it replaces any value the base constructor set.
		COMPONENT_CODE = "AdminAccountRecordHandler";
	}


	/**
	 * Insert an Admin Account record into the database.
	 * @param newAdminAccountRecord the new admin account record.
	 **/
	public void doInsert(DatabaseRecord newAdminAccountRecord) {

		debugOut("in doInsert()");
		// A null record or one that is not an AdminAccount fails the instanceof test, so nothing
		// is inserted and nothing is logged.
		try {

			// Cast the record as an Admin Account
			if (newAdminAccountRecord != null && newAdminAccountRecord instanceof AdminAccount) {

				AdminAccount account = (AdminAccount)newAdminAccountRecord;
				// adminID and both permission values are ints written into the SQL unquoted.
				// Username, password and timestamp pass through prepForInsertQuery.
				DatabaseConnector dbConnector = getDatabaseConnector();

				//~~~~~~~~~~~~~~~~~~~~
				// INSERT QUERY
				//~~~~~~~~~~~~~~~~~~~~
				dbConnector.setQuery("INSERT INTO "+ AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS +" " +
										 "(AdminID, Username, Password, ServerAdminPermissions, " +
										 "AccountAdminPermissions, CreatedTimestamp) " +
										 "VALUES (" + account.adminID + ", " +
										 prepForInsertQuery(account.username) + ", " +
										 prepForInsertQuery(account.password) + ", " +
										 account.serverAdminPermissions + ", " +
										 account.accountAdminPermissions + ", " +
										 prepForInsertQuery(account.createdTimestamp) + ")");

				debugOut("insertAdminAccountQuery query: \n"+ dbConnector.getQuery(), 3);
				// Run the query and close the database connections
				dbConnector.runUpdateQuery();
				dbConnector.close();
			}
		}
		catch (Exception e) {
			// The exception is only logged, not rethrown. Callers get no signal that the insert
			// failed.
			debugOut("Exception in doInsert(): "+ e);
		}
	}


	/**
	 * Deletes the database entry for the given Admin Account record.
	 * @param adminAccountRecord the admin account record.
	 **/
	public void doDelete(DatabaseRecord adminAccountRecord) {

		debugOut("in doDelete()");
		try {

			// Only getIndex() of the record is used, matched against AdminID. A null record throws
			// inside the try and is only logged.
			DatabaseConnector dbConnector = getDatabaseConnector();

			//~~~~~~~~~~~~~~~~~~~~
			// DELETE STATEMENT
			//~~~~~~~~~~~~~~~~~~~~
			dbConnector.setQuery("DELETE FROM "+ AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS +
									 " WHERE AdminID = "+ adminAccountRecord.getIndex());
			debugOut("deleteAdminAccountQuery query: \n"+ dbConnector.getQuery(), 3);
			// Run the query and close the database connections.
			dbConnector.runUpdateQuery();
			dbConnector.close();
		}
		catch (Exception e) {
			debugOut("Exception in doDelete(): "+ e);
		}
	}


	/**
	 * Retrieves all Admin Account records from the database.
	 * Retuns Vector of <code>AdminAccount</code> objects.
	 * @return the admin account records that exist in the database.
	 **/
	public Vector getRecords() {

		// Returns an empty Vector both when the table has no rows and when the query fails.
		debugOut("in getRecords()");
		Vector records = new Vector();

		try {

			// Run the given query
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryBuilder = getQueryGenerator();

			//~~~~~~~~~~~~~~~~~~~~
			// ACCOUNT SELECT
			//~~~~~~~~~~~~~~~~~~~~
			// Add the table and orderby statements
			queryBuilder.addTable(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, null, "*");
			// The ordering by AdminID gives callers records in ascending ID order.
			queryBuilder.addOrderBy(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, "AdminID");

			dbConnector.setQuery(queryBuilder.getQuery());
			debugOut("Admin Accounts query: \n"+ dbConnector.getQuery(), 3);
			dbConnector.runQuery();

			//~~~~~~~~~~~~~~~~~~~~
			// ACCOUNT RESULTS
			//~~~~~~~~~~~~~~~~~~~~
			if (dbConnector.more()) {
				// more() reports whether a current row exists and next() advances. Each pass reads
				// one row, then moves on.
				while (dbConnector.more()) {
					records.addElement(new AdminAccount(serverConnector.getAdministeredServer(),
														dbConnector.getIntegerFieldByName("AdminID"),
														dbConnector.getFieldByName("Username"),
														dbConnector.getFieldByName("Password"),
														dbConnector.getIntegerFieldByName("ServerAdminPermissions"),
														dbConnector.getIntegerFieldByName("AccountAdminPermissions"),
														dbConnector.getFieldByName("CreatedTimestamp")));
					dbConnector.next();
				}
			}
			// CLOSE: releases all remote connections used for the query
			dbConnector.close();
		}
		catch (Exception e) {
			debugOut("Exception in getRecords(): "+ e);
		}

		return records;
	}


	/**
	 * Retrives the desired admin account for the given record.
	 * @param record the admin account record to find.
	 **/
	public DatabaseRecord getRecord(DatabaseRecord record) {

		// Only the index of the passed record is used; its other fields are ignored.
		return getAdminAccount( record.getIndex() );
	}


	/**
	 * Retrives the desired admin account for the given admin account index.
	 * @param adminAccountIndex the global admin account index to find.
	 **/
	public DatabaseRecord getAdminAccount(int adminAccountIndex) {

		// The result stays null when no row matches or the query throws.
		debugOut("in getRecord()");
		AdminAccount accountResult = null;

		try {

			// Run the given query
			DatabaseConnector dbConnector = getDatabaseConnector();
			SqlQueryGenerator queryBuilder = getQueryGenerator();

			//~~~~~~~~~~~~~~~~~~~~
			// ACCOUNT SELECT
			//~~~~~~~~~~~~~~~~~~~~
			// Add the table and orderby statement
			queryBuilder.addTable(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, null, "*");
			queryBuilder.addOrderBy(AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS, "AdminID");

			// Only get the record with the given ID
			queryBuilder.appendToWhere("AdminID = "+ adminAccountIndex);
			// Get the SQL query and run it
			dbConnector.setQuery(queryBuilder.getQuery());
			debugOut("Admin Account query: \n"+ dbConnector.getQuery(), 3);
			dbConnector.runQuery();

			//~~~~~~~~~~~~~~~~~~~~
			// ACCOUNT RESULTS
			//~~~~~~~~~~~~~~~~~~~~
			if (dbConnector.more()) {
				// Only the first matching row is read. The WHERE on AdminID limits the result to
				// that ID.
				accountResult = new AdminAccount(serverConnector.getAdministeredServer(),
												 dbConnector.getIntegerFieldByName("AdminID"),
												 dbConnector.getFieldByName("Username"),
												 dbConnector.getFieldByName("Password"),
												 dbConnector.getIntegerFieldByName("ServerAdminPermissions"),
												 dbConnector.getIntegerFieldByName("AccountAdminPermissions"),
												 dbConnector.getFieldByName("CreatedTimestamp"));
			}
			// CLOSE: releases all remote connections used for the query
			dbConnector.close();
		}
		catch (Exception e) {
			debugOut("Exception in getRecord(): "+ e);
		}

		return accountResult;
	}





	/**
	 * Lists every existing AdminID in ascending order under the alias CANDIDATE_INDEX_NAME.
	 */
	public String getNextValidIDQuery() {

		return ("SELECT AdminID AS "+ AdministeredServerConnector.CANDIDATE_INDEX_NAME + " " +
				"FROM " + AdministeredServerConnector.TABLE_ADMIN_ACCOUNTS + " " +
				"ORDER BY AdminID");
	}

	public void updateMaxIDValue(long maxID) {}


}// end class AdminAccountRecordHandler
