package com.talrabex.insight.admin.lunaserver.applicationconfiguration;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the LunaServerApplicationConfigurationRecordHandler and
 * takes care of handling anything associated with ApplicationConfigurations
 * in the database.
 */
public class LunaServerApplicationConfigurationRecordHandler extends DatabaseRecordHandler {

	/**
	 * Creates a new LunaServerApplicationConfigurationRecordHandler for the given server connector.
	 *
	 * @param serverConnector the AdminiseredServerConnector used by this instance.
	 */
	public LunaServerApplicationConfigurationRecordHandler(AdministeredServerConnector serverConnector) {
		super(serverConnector);
		// Sets the code the base handler uses to name this component.
		COMPONENT_CODE = "LunaServerApplicationConfigurationRecordHandler";
	}

	/**
	 * Performs the SQL query to insert an LunaServerApplicationConfiguration into the database.
	 *
	 * @param record The LunaServerApplicationConfiguration to insert into the database.
	 */
	public void doInsert(DatabaseRecord record) {
		debugOut("in doInsert()");
		DatabaseConnector databaseConnector = null;

		try {
			LunaServerApplicationConfiguration lunaServerApplicationConfiguration = (LunaServerApplicationConfiguration)record;

			databaseConnector = getDatabaseConnector();

			StringBuffer keys = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator queryGen = getQueryGeneratorUtil();

			// The argument 1 is passed to the query generator for both fields.
			queryGen.appendFieldAndValue(keys, "Attribute", SqlQueryGenerator.VALUE_TYPE_STRING, values,
					lunaServerApplicationConfiguration.attribute);
			queryGen.appendFieldAndValue(keys, "AttributeValue", SqlQueryGenerator.VALUE_TYPE_STRING, values,
					lunaServerApplicationConfiguration.attributeValue);

			// Field names and values are appended in matching order, so the column list and VALUES
			// list line up.
			String insertApplicationConfigurationQuery = "INSERT INTO APPLICATIONCONFIGURATION (" +
					keys + ") VALUES (" + values + ")";

			databaseConnector.setQuery(insertApplicationConfigurationQuery);
			debugOut("insertApplicationConfigurationQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runUpdateQuery();
			// Closed here and again in finally; the second close runs on both success and failure
			// paths, so close must tolerate being called twice.
			databaseConnector.close();
		}
		catch (Exception e) {
			// Errors are only logged; the caller gets no sign that the insert failed.
			debugOut("Exception in commitApplicationConfigurationRecord(): " + e);
		}
		finally {
			if (databaseConnector != null) {
				databaseConnector.close();
			}
		}
	}

	/**
	 * Performs the SQL query to delete an LunaServerApplicationConfiguration from
	 * the database.
	 *
	 * @param record The LunaServerApplicationConfiguration to delete from the database.
	 */
	public void doDelete(DatabaseRecord record) {
		debugOut("in doDelete()");
		DatabaseConnector databaseConnector = null;
		LunaServerApplicationConfiguration lunaServerApplicationConfiguration = (LunaServerApplicationConfiguration)record;

		try {
			databaseConnector = getDatabaseConnector();

			// Single quotes in the attribute are doubled for the SQL string literal.
			String deleteApplicationConfigurationQuery =
			"DELETE FROM APPLICATIONCONFIGURATION WHERE ATTRIBUTE = " + "'" + lunaServerApplicationConfiguration.getName().replace("'", "''") +"'";

			databaseConnector.setQuery(deleteApplicationConfigurationQuery);
			debugOut("deleteApplicationConfigurationQuery query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runUpdateQuery();
			databaseConnector.close();
		}
		catch (Exception e) {
			// Failures are only logged, so a missing or failed delete looks the same as a
			// successful one to the caller.
			debugOut("Exception in deleteApplicationConfigurationRecord(): " + e);
		}
		finally {
			if (databaseConnector != null) {
				databaseConnector.close();
			}
		}
	}

	/**
	 * Gets all the LunaServerApplicationConfigurations from the database.
	 *
	 * @return the list of all the LunaServerApplicationConfigurations found in the database.
	 */
	public Vector getRecords() {
		debugOut("in getRecords()");
		Vector configurationList = new Vector();
		DatabaseConnector databaseConnector = null;

		try {
			// Keying by attribute keeps one configuration per name; a later row with a duplicate
			// attribute replaces the earlier one.
			Hashtable configurations = new Hashtable();
			databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			queryGen.addTable("APPLICATIONCONFIGURATION", null, "*");
			queryGen.addOrderBy("APPLICATIONCONFIGURATION", "ATTRIBUTE");

			databaseConnector.setQuery(queryGen.getQuery());
			debugOut("Luna Application Configurations query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();

			// The outer check is redundant with the loop condition; an empty result simply yields
			// an empty list.
			if (databaseConnector.more()) {
				while (databaseConnector.more()) {
					LunaServerApplicationConfiguration lunaServerApplicationConfiguration =  new LunaServerApplicationConfiguration(
							(LunaServer)serverConnector.getAdministeredServer(),
							databaseConnector.getFieldByName("Attribute"),
							databaseConnector.getFieldByName("AttributeValue"));

					configurations.put(lunaServerApplicationConfiguration.attribute,
									   lunaServerApplicationConfiguration);

					databaseConnector.next();
				}
			}

			databaseConnector.close();

			// Copy the elements from from our hashtable of attributes into our vector.
			Enumeration e = configurations.elements();
			while (e.hasMoreElements()) {
				configurationList.addElement(e.nextElement());
			}

			return configurationList;
		}
		catch (Exception e) {
			debugOut("Exception in getApplicationConfigurationRecords(): " + e);
			// On error the caller gets whatever was collected so far, usually an empty list, never
			// null.
			return configurationList;
		}
		finally {
			if (databaseConnector != null) {
				databaseConnector.close();
			}
		}
	}

	/**
	 * Gets the given LunaServerApplicationConfiguration from the database based
	 * on its attribute name.
	 *
	 * @param record The DatabaseRecord of the LunaServerApplicationConfiguration we are looking for.
	 * @return A DatabaseRecord fetched from the database that represents the
	 * 		LunaServerApplicationConfiguration.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record) {
		debugOut("in getRecord(DatabaseRecord)");
		LunaServerApplicationConfiguration lunaServerApplicationConfiguration = null;
		String attribute = ((LunaServerApplicationConfiguration)record).getName();
		DatabaseConnector databaseConnector = null;

		try {
			databaseConnector = getDatabaseConnector();
			SqlQueryGenerator queryGen = getQueryGenerator();

			queryGen.addTable("APPLICATIONCONFIGURATION", null, "*");
			// Single quotes are doubled for the SQL string literal, so an attribute such as
			// O'Brien is matched as written.
			queryGen.appendToWhere("ATTRIBUTE = '" + attribute.replace("'", "''") + "'");

			databaseConnector.setQuery(queryGen.getQuery());
			debugOut("Luna Application Configuration query: \n" + databaseConnector.getQuery(), 3);
			databaseConnector.runQuery();

			// Only the first matching row is read; any further rows with the same attribute are
			// ignored.
			if (databaseConnector.more()) {
				lunaServerApplicationConfiguration =  new LunaServerApplicationConfiguration(
						(LunaServer)serverConnector.getAdministeredServer(),
						databaseConnector.getFieldByName("Attribute"),
						databaseConnector.getFieldByName("AttributeValue"));

				databaseConnector.next();
			}

			databaseConnector.close();

			// Returns null when no row matches the attribute, and also when an exception occurs
			// before a row is read.
			return lunaServerApplicationConfiguration;
		}
		catch (Exception e) {
			debugOut("Exception in getRecord(): " + e);
			return lunaServerApplicationConfiguration;
		}
		finally {
			if (databaseConnector != null) {
				databaseConnector.close();
			}
		}
	}

	/* Intentionally empty. */
	public void updateMaxIDValue(long nextED) {
	}

	/**
	  *GetNextValidIDQuery abstract method.  Used for supplying candidate ID's
	  * to the server
	  */
	public String getNextValidIDQuery() {
			// Returns candidate IDs from the ID column, ordered by attribute rather than by ID.
			return "SELECT ID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
				   " FROM " + "APPLICATIONCONFIGURATION" +
				   " ORDER BY " + "ATTRIBUTE";
	}

}
