/*
 * Provides the shared database side of an administered server: logging in an admin, checking the
 * schema of a collection server, and passing admin-account records to a handler. Callers get a
 * connector for connectString from dbConnectorGenerator, run queries built by a fresh
 * SqlQueryGenerator, then close the connector. login first checks the version of a
 * CollectionServerConnector's database and probes optional tables, setting feature flags on
 * server. It then matches the username and password against the account table. Messages go either
 * to Debug under COMPONENT_CODE or, for levels 2 and below, to a text file.
 */
package com.talrabex.insight.admin;

import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.measurement.CsMeasurementToolSettings;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.JdbcConnectorError;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Subclasses must set dbConnectorGenerator before any database call and may set server; both start
 * as null here.
 */
public abstract class AdministeredServerConnector {

	public static final String JDBC_CONNECTOR = "JDBC";

	public static final String RDO_CONNECTOR = "RDO";

	public static final String ADO_CONNECTOR = "ADO";
		/** Default debugging level for messages passed to debugFile. */
	public static final int DEBUG_LEVEL = 3;

	/**
		The name of the file to use for debugging.
	*/
	public static final String DEBUG_FILENAME = "Insight-Backend.txt";
	public String VERSION_ID = "2.02 (09July2001)";
	public String COMPONENT_CODE = "AdministeredServerConnector";

	public static final int DEFAULT_QUERY_MODE = 0;

	public static final boolean DEFAULT_USE_DISTINCT_KEYWORD = true;

	/**
	 * Because DEBUG_LEVEL is 3 and only levels 2 and below are written, this overload writes
	 * nothing to the file.
	 */
	public static void debugFile(String message) {

		debugFile(message, DEBUG_LEVEL);

  }

	/**
	 * The file is opened in append mode and closed on every call, so each message adds one line of
	 * the form date, colon, message. A failure to write is ignored.
	 */
	public static void debugFile(String message, int level) {

		// Only messages of level 2 or lower are written to the file
		if(level <= 2 && DEBUG_FILENAME != null) {
			try {
				FileWriter fw = new FileWriter(DEBUG_FILENAME, true);
				fw.write(new Date() + ": " + message + "\r\n");
				fw.flush();
				fw.close();
			} catch(IOException ie) { }
		}
	}


	public static String TABLE_ADMIN_ACCOUNTS = "IAAdministrationAccounts";

	public static String CANDIDATE_INDEX_NAME = "CandidateIndex";



	protected String connectString = "";

	protected boolean msAccessMode = false;

	/**
	 * Passed to each new SqlQueryGenerator, so all queries this connector builds share one mode.
	 */
	protected int queryMode = DEFAULT_QUERY_MODE;

	protected boolean useDistinctKeyword = DEFAULT_USE_DISTINCT_KEYWORD;

	protected String distinctKeyword = "DISTINCT";

	protected DatabaseConnectorGenerator dbConnectorGenerator = null;

	protected AdministeredServer server = null;

	protected AdminAccountRecordHandler adminAccountHandler = null;


	/**
	 * The handler is built with this connector, and every admin-account method below passes its
	 * work to it.
	 */
	public AdministeredServerConnector() {

		adminAccountHandler = new AdminAccountRecordHandler(this);
	}

	/**
	 * A null argument is logged and ignored, so the previous connect string stays in use.
	 */
	public void setConnectString(String str) {

		if(str != null) {
			connectString = str;
		}
		else {
			debugFile("setConnectString received null.");
		}
	}

	public AdministeredServer getAdministeredServer() {

		return(server);
	}

	/**
	 * Returns the matching account or throws LoginFailedException. Any other exception is logged
	 * and the method returns null, and the connector is closed on every path through the finally
	 * block.
	 */
	public AdminAccount login(String username, String password)
		throws LoginFailedException {

		AdminAccount admAccount = null;
		DatabaseConnector dbConnector = null;
		try {

			dbConnector = getDatabaseConnector();
			SqlQueryGenerator query = getQueryGenerator();

			// Only collection server connectors check the database version and probe the optional
			// tables; other connectors go straight to the account lookup.
			if(this instanceof CollectionServerConnector) {

				query.addTable("IRVersion", null, "*");
				dbConnector.setQuery(query.getQuery());
				debugOut("Database version query: "+dbConnector.getQuery());
				dbConnector.runQuery();
				float iaVer = 0;
				boolean isInscribeCompliant = false;
				// If parsing fails, iaVer stays 0, so the version check below rejects the login. A
				// non-numeric compliance field only leaves the flag false.
				if(dbConnector.more()) {
					String ver = dbConnector.getFieldByName("Version");
					try {
						iaVer = Float.parseFloat(ver);
					} catch(Exception e) {
						debugOut("Exception parsing DB version: not a float: "+e);
					}
					try {
						isInscribeCompliant = (1 == dbConnector.getIntegerFieldByName("IsInscribeCompliant"));
					} catch(Exception e) {
						debugOut("Exception parsing DB IsInscribeCompliant: "+e);
					}
				} else {
					throw new LoginFailedException("Unable to connect to database, verify the database connection properties.");
				}
			  // For example, a stored version of "3.5" gives 3.5 and fails here, while "4.1"
			  // passes.
			  if (iaVer < 4.0) {
							throw new LoginFailedException("Can only administer collection managers of version 4.0 and higher.  Version is "+iaVer);
				}

				// If we got Version, then we'll continue, assuming InScribe is enabled
				if (server instanceof CollectionServer) {
					((CollectionServer)server).setCollectionServerVersion(iaVer);
					((CollectionServer)server).setCollectionServerInscribeCompliant(isInscribeCompliant);
				}

				// Set the Inscribe feature enabled flag.
				if (server instanceof CollectionServer) {
					((CollectionServer)server).setMedeEnabled(true);
					debugOut("Collection Server InScribe-enabled: "+((CollectionServer)server).isMedeEnabled());
				}

				// Test for existence of a record in the IRObjectDimension table.
				// If it doesn't exist, try to insert defaults; if that fails,
				// turn off Measurement Tool Settings.
				if (server instanceof CollectionServer) {
					// A new generator is taken because the earlier one already holds the IRVersion
					// table.
					query = getQueryGenerator();
					query.addTable("IRObjectDimension", null, "WidthFieldID");
					dbConnector.setQuery(query.getQuery());
					debugOut("Measurement Tool Settings support query: "+dbConnector.getQuery());
					((CollectionServer)server).setMeasurementToolSettingEnabled(true);
					try {
						dbConnector.runQuery();
						dbConnector.getFieldByName("WidthFieldID");
					} catch(Exception mtse) {
						// Does not exist, so try to create a record with defaults
						try {
							CsMeasurementToolSettings mtSettings =
								new CsMeasurementToolSettings((CollectionServer)server);

							// Null settings become empty strings before prepForInsertQuery, so the
							// insert never quotes a null.
							String widthQualifier = "";
							String heightQualifier = "";
							String metricMap = "";

							if(mtSettings.getWidthQualifierValue() != null) {
								widthQualifier = mtSettings.getWidthQualifierValue();
							}
							if(mtSettings.getHeightQualifierValue() != null) {
								heightQualifier = mtSettings.getHeightQualifierValue();
							}
							if(mtSettings.getMetricNameMap() != null) {
								metricMap = mtSettings.getMetricNameMap();
							}

							dbConnector.setQuery("INSERT INTO IRObjectDimension (" +
								"WidthFieldID, " +
								"WidthQualifierFieldID, " +
								"WidthQualifierValue, " +
								"WidthMetricFieldID, " +
								"HeightFieldID, " +
								"HeightQualifierFieldID, " +
								"HeightQualifierValue, " +
								"HeightMetricFieldID, " +
								"Metric, " +
								"MetricNameMap) " +
							"VALUES (" +
								mtSettings.getWidthFieldID() + ", " +
								mtSettings.getWidthQualifierFieldID() + ", " +
								DatabaseRecordHandler.prepForInsertQuery(widthQualifier) + ", " +
								mtSettings.getWidthMetricFieldID() + ", " +
								mtSettings.getHeightFieldID() + ", " +
								mtSettings.getHeightQualifierFieldID() + ", " +
								DatabaseRecordHandler.prepForInsertQuery(heightQualifier) + ", " +
								mtSettings.getHeightMetricFieldID() + ", " +
								mtSettings.getMetric() + ", " +
								DatabaseRecordHandler.prepForInsertQuery(metricMap) +
							")");
							debugOut("Measurement Tool Settings insert default values query: "+dbConnector.getQuery());
							// If the insert succeeds, the flag stays true and the table now has a
							// default record.
							dbConnector.runQuerySafe();
						} catch(Exception e) {
							debugOut("Caught exception running Measurement Tool support check query. Setting Measurement Tool-enabled FALSE.");
							((CollectionServer)server).setMeasurementToolSettingEnabled(false);
						} catch(JdbcConnectorError err) {
							debugOut("Caught JdbcConnectorError running Measurement Tool support check query. Setting Measurement Tool-enabled FALSE.");
							((CollectionServer)server).setMeasurementToolSettingEnabled(false);
						} catch(Error e) {
							debugOut("Caught error running Measurement Tool support check query. Setting Measurement Tool-enabled FALSE.");
							((CollectionServer)server).setMeasurementToolSettingEnabled(false);
						}
					}
					debugOut("Collection Server Measurement Tool-enabled: "+((CollectionServer)server).isMeasurementToolSettingEnabled());

					// Same probe, insert and fallback sequence as for IRObjectDimension, applied
					// to the max-ID counters, which are seeded with zeros.
					query = getQueryGenerator();
					query.addTable("IRMaxIDs", null, "MaxGroupID");
					dbConnector.setQuery(query.getQuery());
					debugOut("Max IDs support query: "+dbConnector.getQuery());
					((CollectionServer)server).setMaxIDsEnabled(true);
					try {
						dbConnector.runQuery();
						dbConnector.getFieldByName("MaxGroupID");
					} catch(Exception mtse) {
						// Does not exist, so try to create a record with defaults
						try {
							dbConnector.setQuery("INSERT INTO IRMaxIDs (" +
								"MaxGroupID, " +
								"MaxBatchID, " +
								"MaxMediaID, " +
								"MaxUserID, " +
								"MaxChangeID, " +
								"MaxSearchQueryID" +
							") VALUES (0, 0, 0, 0, 0, 0)");
							debugOut("Max IDs insert default values query: "+dbConnector.getQuery());
							dbConnector.runQuerySafe();
						} catch(Exception e) {
							debugOut("Caught exception running Max ID support check query. Setting Max ID-enabled FALSE.");
							((CollectionServer)server).setMaxIDsEnabled(false);
						} catch(JdbcConnectorError err) {
							debugOut("Caught JdbcConnectorError running Max ID support check query. Setting Max ID-enabled FALSE.");
							((CollectionServer)server).setMaxIDsEnabled(false);
						} catch(Error e) {
							debugOut("Caught error running Max ID support check query. Setting Max ID-enabled FALSE.");
							((CollectionServer)server).setMaxIDsEnabled(false);
						}
					}
					debugOut("Collection Server Max ID-enabled: "+((CollectionServer)server).isMaxIDsEnabled());
				}
			}

			// The account lookup runs for every connector type, after any collection server checks
			// have passed.
			query = getQueryGenerator();
			query.addTable(TABLE_ADMIN_ACCOUNTS, null, "*");
			// Quotes in the inputs are escaped before being put into the literal. A row matches
			// only if both Username and Password are equal to the given values.
			query.appendToWhere("Username = '"
				+ SqlQueryGenerator.escapeQuotes(username) + "' AND Password = '"
				+ SqlQueryGenerator.escapeQuotes(password) + "'");

			dbConnector.setQuery(query.getQuery());
			debugOut("Login query for username: "+username);
			dbConnector.runQuery();

			// Only the first matching row is used to build the account, and it is tied to this
			// connector's server.
			if(dbConnector.more()) {
				admAccount = new AdminAccount(server, dbConnector.getIntegerFieldByName("AdminID"),
					dbConnector.getFieldByName("Username"), dbConnector.getFieldByName("Password"),
					dbConnector.getIntegerFieldByName("ServerAdminPermissions"),
					dbConnector.getIntegerFieldByName("AccountAdminPermissions"));
			}
			else {
				throw new LoginFailedException("That is not a valid username and password combination.");
			}
		}
		catch(Exception e) {
			// LoginFailedException is rethrown as it is, so callers see the failure messages set
			// above.
			if(e instanceof LoginFailedException)
				throw (LoginFailedException)e;

			debugOut("Exception in login(): " + InsightUtilities.getStackTrace(e));
		}
		finally {
			if(dbConnector != null) {
				dbConnector.close();
			}
		}
		return(admAccount);
	}

	public Vector getAdminAccountRecords() {

		return(adminAccountHandler.getRecords());
	}

	/**
	 * Only AdminAccount records are committed. Null or other record types are silently skipped.
	 */
	public void commitRecord(DatabaseRecord record) throws RecordCommitFailedException {

		if(record != null && record instanceof AdminAccount) {
			adminAccountHandler.commitRecord(record);
		}
	}

	/**
	 * Same filter as commitRecord: only AdminAccount records reach the handler.
	 */
	public void deleteRecord(DatabaseRecord record) throws RecordDeleteFailedException {

		if(record != null && record instanceof AdminAccount) {
			adminAccountHandler.deleteRecord(record);
		}
	}

	public AdminAccount getAdminAccount(int id) {

		return((AdminAccount)adminAccountHandler.getAdminAccount(id));
	}

	public int getNextValidAdminAccountID() {

		return(adminAccountHandler.getNextValidID());
	}

	/**
	 * Returns the smallest positive integer the vector does not hold, or -1 on null input or an
	 * exception. For {1, 2, 4}, index goes to 1 and 2 (both found), then 3 is not found, so 3 is
	 * returned. An empty vector gives 1.
	 */
	public int findFirstAvailableIndex(Vector recs) {

		try {
			if(recs == null)
				return(-1);

			int high = 0;
			int index = 0;
			// Smallest positive integer not contained in the vector
			while(recs.contains(new Integer(++index)));
			return(index);
		}
		catch(Exception e) {
			debugOut("Exception in findFirstAvailableIndex(): " + e);
		}
		return(-1);
	}

	/**
	 * Throws NullPointerException if no generator has been set yet. Each call asks the generator
	 * for a connector, which the caller must close.
	 */
	public DatabaseConnector getDatabaseConnector() {

		return(dbConnectorGenerator.getConnector(connectString));
	}

	public DatabaseConnectorGenerator getDatabaseConnectorGenerator() {

		return(dbConnectorGenerator);
	}

	/**
	 * A new generator is returned on each call, so tables and conditions from one query never
	 * carry into the next.
	 */
	public SqlQueryGenerator getQueryGenerator() {

		return(new SqlQueryGenerator(queryMode));
	}

	/**
	 * The query's result is discarded, and failures are only logged. The connector is closed after
	 * the catch, so it is released whether the query succeeds or throws an Exception.
	 */
	public void quickQuery(String queryStr) {

		debugOut("Quick-query: " + queryStr);
		DatabaseConnector dbConnector = getDatabaseConnector();
		try {
			dbConnector.setQuery(queryStr);
			dbConnector.runQuery();
		}
		catch(Exception e) {
			debugOut("Exception in quickQuery: " + e);
		}
		dbConnector.close();

		return;
	}

	protected void debugOut(String message, int debugLevel) {

		Debug.debugOut(COMPONENT_CODE + ": " + message, debugLevel);
	}

	/**
	 * Uses level 3, the same default as DEBUG_LEVEL.
	 */
	protected void debugOut(String message) {

		Debug.debugOut(COMPONENT_CODE + ": " + message, 3);
	}
}
