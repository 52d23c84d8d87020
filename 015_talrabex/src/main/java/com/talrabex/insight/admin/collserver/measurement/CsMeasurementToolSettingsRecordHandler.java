package com.talrabex.insight.admin.collserver.measurement;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/** This handler performs insert, delete, getRecords and getRecord operations on a Measurement Tool
 *  settings table.
 *
 */
public class CsMeasurementToolSettingsRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Constructor for a CsMeasurementToolSettingsRecordHandler
	 *
	 * @param serverConnector An AdministeredServerConnector object wrapping the application's connection with the Collection Server
	 */
	public CsMeasurementToolSettingsRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		COMPONENT_CODE = "CsMeasurementToolSettingsRecordHandler";
	}

	/**
	 * Insert a new Measurement Tool Settings record into the database.
	 *
	 * @param record A Measurement Tool Settings record to be inserted into the database
	 */
	public void doInsert(DatabaseRecord record)
	{
		debugOut("in doInsert()");
		try
		{
			CsMeasurementToolSettings csSettings = (CsMeasurementToolSettings)record;
			DatabaseConnector dbc = getDatabaseConnector();

			// Null text fields are stored as empty strings, so a settings object with no qualifier
			// or name map still inserts without error.
			String widthQualifierValue = csSettings.widthQualifierValue != null ? csSettings.widthQualifierValue : "";
			String heightQualifierValue = csSettings.heightQualifierValue != null ? csSettings.heightQualifierValue : "";
			String metricNameMap = csSettings.metricNameMap != null ? csSettings.metricNameMap : "";

			// Numeric IDs are concatenated as-is, while the three text values pass through
			// prepForInsertQuery before being placed in the statement.
			dbc.setQuery(
				"INSERT INTO IROBJECTDIMENSION ("
				+ "UniqueCollectionID, "
				+ "WidthFieldID, "
				+ "WidthQualifierFieldID, "
				+ "WidthQualifierValue, "
				+ "WidthMetricFieldID, "
				+ "HeightFieldID, "
				+ "HeightQualifierFieldID, "
				+ "HeightQualifierValue, "
				+ "HeightMetricFieldID, "
				+ "Metric, "
				+ "MetricNameMap) VALUES ("
				+ csSettings.getUniqueCollectionID() + ", "
				+ csSettings.widthFieldID + ", "
				+ csSettings.widthQualifierFieldID + ", "
				+ prepForInsertQuery(widthQualifierValue) + ", "
				+ csSettings.widthMetricFieldID + ", "
				+ csSettings.heightFieldID + ", "
				+ csSettings.heightQualifierFieldID + ", "
				+ prepForInsertQuery(heightQualifierValue) + ", "
				+ csSettings.heightMetricFieldID + ", "
				+ csSettings.metric + ", "
				+ prepForInsertQuery(metricNameMap) + ")"
				);

			debugOut("insertSettingsQuery query: \n" + dbc.getQuery(), 3);

			// The connector is closed only when the update succeeds; on an exception the catch
			// below just logs it, and the caller never learns that the insert failed.
			dbc.runUpdateQuery();
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doInsert(): " + e);
		}
	}

	/**
	 * Delete a Measurement Tool Settings record from the database.
	 *
	 * @param record A Measurement Tool Settings record to be deleted from the database
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
		try
		{
			Integer uniqueCollectionID = ((CsMeasurementToolSettings)record).getUniqueCollectionID();
			DatabaseConnector dbc = getDatabaseConnector();

			// Every row for the collection is deleted, not one specific row, because
			// UniqueCollectionID is the only key used here.
			dbc.setQuery(
				"DELETE FROM IROBJECTDIMENSION"
				+ " WHERE UniqueCollectionID"
				+ " = " + uniqueCollectionID);

			debugOut("deleteSettingsQuery query: \n" + dbc.getQuery(), 3);

			dbc.runUpdateQuery();
			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in doDelete(): " + e);
		}
	}

	/**
	 * Retrieving all records is not supported by this handler.
	 *
	 * @return always null
	 */
	public Vector getRecords()
	{
		// Callers must pass a collection ID to getRecords; this overload returns null rather than
		// an empty list.
		return null;
	}

	/**
	 * Retrieve a list of all Measurement Tool Settings records associated with a 
	 * specified uniqueCollectionID.
	 * 
	 * @param uniqueCollectionID The uniqueCollectionID identifying collections for which we want associated Measurement Tool records.
	 * @return A Vector of Measurement Tool records linked to the specified uniqueCollectionID.
	 */
	public Vector getRecords(Integer uniqueCollectionID)
	{
		debugOut("in getRecords()");

		// An empty Vector is returned on failure or when no row matches, so callers get an empty
		// list rather than null.
		Vector settingsList = new Vector();
		try
		{
			DatabaseConnector dbc = getDatabaseConnector();
			SqlQueryGenerator sqg = getQueryGenerator();

			sqg.addTable("IROBJECTDIMENSION", null, "*");
			sqg.appendToWhere(
				"UniqueCollectionID"
				+ " = " + uniqueCollectionID);

			dbc.setQuery(sqg.getQuery());
			debugOut("Settings query: \n" + dbc.getQuery(), 3);

			dbc.runQuery();

			// At most one row is read, so a collection yields zero or one settings record even if
			// the table holds more rows for it.
			if (dbc.more())
				settingsList.addElement(
					new CsMeasurementToolSettings(
						uniqueCollectionID,
						((CollectionServer)serverConnector.getAdministeredServer()).getServerNode().getCollectionNode(uniqueCollectionID).getCollection(),
						dbc.getIntegerFieldByName("WidthFieldID"),
						dbc.getIntegerFieldByName("WidthQualifierFieldID"),
						dbc.getFieldByName("WidthQualifierValue"),
						dbc.getIntegerFieldByName("WidthMetricFieldID"),
						dbc.getIntegerFieldByName("HeightFieldID"),
						dbc.getIntegerFieldByName("HeightQualifierFieldID"),
						dbc.getFieldByName("HeightQualifierValue"),
						dbc.getIntegerFieldByName("HeightMetricFieldID"),
						dbc.getIntegerFieldByName("Metric"),
						dbc.getFieldByName("MetricNameMap")));

			dbc.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}
		return settingsList;
	}

	/**
	 * Retrieve a single Measurement Tool Settings record matching the specified Measurement Tool object.
	 *
	 * @param record A Measurement Tool Settings record identifying a specific record from the database
	 * @return A Measurement Tool Settings record matching the specified search criteria
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");
		int widthFieldID = ((CsMeasurementToolSettings)record).widthFieldID;
		int heightFieldID = ((CsMeasurementToolSettings)record).heightFieldID;
		int metric = ((CsMeasurementToolSettings)record).metric;
		return getTheRecord(((CsMeasurementToolSettings)record).getUniqueCollectionID(), widthFieldID, heightFieldID, metric);
	}

	/**
	 * <b>ACCESS:</b>
	 * <br> &nbsp; &nbsp; &nbsp; Package (default) and Protected.
	 * <br> &nbsp; &nbsp; &nbsp; Used specifically in getRecord() above.
	 * 
	 * Retrieve a single Measurement Tool Settings record matching the specified uniqueCollectionID and fieldIDs.
	 * 
	 * @param uniqueCollectionID The uniqueCollectionID identifying the collection associated with the desired Measurement Tool settings.
	 * @param widthFieldID The widthFieldID identifying a specific image field.
	 * @param heightFieldID The heightFieldID identifying a specific image field.
	 * @param metric The metric to be used in the measurement.
	 * @return A Measurement Tool Settings record matching the specified search criteria, or null
	 */
	protected DatabaseRecord getTheRecord(Integer uniqueCollectionID, int widthFieldID, int heightFieldID, int metric)
	{
		debugOut("in getTheRecord()");
		try
		{
			Vector settings = getRecords(uniqueCollectionID);
			CsMeasurementToolSettings csSettings = null;

			if (settings != null && settings.size() > 0)
				csSettings = (CsMeasurementToolSettings)settings.get(0);

			// The stored row counts as a match only if its width field, height field and metric
			// all equal the requested values; a row for the same collection with any other value
			// gives null.
			if (csSettings == null
				|| csSettings.widthFieldID		!= widthFieldID
				|| csSettings.heightFieldID		!= heightFieldID
				|| csSettings.metric			!= metric)
				return null;

			return csSettings;
		}
		catch (Exception e)
		{
			debugOut("Exception in getTheRecord(): " + e);
		}
		return null;
	}

	/**
	 * This handler does not allocate IDs, because rows are keyed by the collection's ID.
	 */
	public void updateMaxIDValue(long minIDValue) {}
	public String getNextValidIDQuery() { return ""; }
}
