package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

/**
 * Reads and writes rows of SLSTANDARDFIELDS for one field standard; each row is keyed by
 * StandardID and StandardFieldID.
 */
public class CsFieldStandardFieldRecordHandler extends DatabaseRecordHandler
{
	/**
	 * Used by the no-argument getRecords and getNextValidIDQuery; it stays null when built with
	 * the single-argument constructor, so those calls then fail.
	 */
	protected CsFieldStandard fieldStandard;

	public CsFieldStandardFieldRecordHandler(AdministeredServerConnector servCon)
	{
		// Leaves fieldStandard null, so only the overloads that take a standard are usable.
		this(servCon, null);
	}

	public CsFieldStandardFieldRecordHandler(AdministeredServerConnector servCon,  CsFieldStandard standard)
	{
		super(servCon);
		COMPONENT_CODE = "CsFieldStandardFieldRecordHandler";
		fieldStandard = standard;
	}

	/**
	 * Inserts a Collection Server Field Standard field record into the database.
	 *
	 * @param record     The Field Standard field
	 *
	 */
    public void doInsert(DatabaseRecord record)
    {
        debugOut("in doInsert()");
        try
        {
			CsFieldStandardField field = (CsFieldStandardField) record;
			StringBuffer fields = new StringBuffer();
			StringBuffer values = new StringBuffer();
			SqlQueryGenerator sql = getQueryGeneratorUtil();
			// value type: 2 = numeric, 1 = string
			sql.appendFieldAndValue(fields, "StandardID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.getStandardID() + "");
			sql.appendFieldAndValue(fields, "StandardName", SqlQueryGenerator.VALUE_TYPE_STRING, values, field.getStandardName());
			sql.appendFieldAndValue(fields, "StandardFieldID", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.getFieldID() + "");
			sql.appendFieldAndValue(fields, "StandardFieldDisplayOrder", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.getDisplayOrder() + "");
			sql.appendFieldAndValue(fields, "StandardFieldName", SqlQueryGenerator.VALUE_TYPE_STRING, values, field.getFieldName());
			sql.appendFieldAndValue(fields, "StandardFieldDisplayName", SqlQueryGenerator.VALUE_TYPE_STRING, values, field.getFieldDisplayName());
			sql.appendFieldAndValue(fields, "StandardFieldType", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.getFieldType() + "");
			// Booleans are stored as the numbers 1 and 0, and reads treat only 1 as true.
			sql.appendFieldAndValue(fields, "StandardPickedField", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.isPicked() ? "1" : "0");
			sql.appendFieldAndValue(fields, "IsDate", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.isDate() ? "1" : "0");
			sql.appendFieldAndValue(fields, "LongString", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.getStringType() + "");
			sql.appendFieldAndValue(fields, "FieldDescriptionURL", SqlQueryGenerator.VALUE_TYPE_STRING, values,  field.getDescriptionUrl());
			sql.appendFieldAndValue(fields, "DataFieldSearchable", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.isDataFieldSearchable() ? "1" : "0");
			sql.appendFieldAndValue(fields, "DisplayedInThumbnail", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.isDisplayedInThumbnail() ? "1" : "0");
			sql.appendFieldAndValue(fields, "Sortable", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.isSortable() ? "1" : "0");
			// selectListSetting is passed as it stands, with no + "" conversion like the other
			// numeric columns.
			sql.appendFieldAndValue(fields, "SelectListBehavior", SqlQueryGenerator.VALUE_TYPE_NUMBER, values, field.selectListSetting);

			DatabaseConnector db = getDatabaseConnector();

			db.setQuery("INSERT INTO SLSTANDARDFIELDS (" + fields.toString() +
					") VALUES (" + values.toString() + ")");

			debugOut("Insert standard field query:\n" + db.getQuery(), 3);
			db.runUpdateQuery();

			// Not reached when the update throws, so the connection is then left open.
			db.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doInsert(): " + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Removes a Collection Server field standard field record from the database.
     *
	 * @param record     The Field Standard field
     */
    public void doDelete(DatabaseRecord record)
    {
        debugOut("in doDelete()");
        try
        {
        	CsFieldStandardField field = (CsFieldStandardField) record;
            DatabaseConnector db = getDatabaseConnector();

            // The key uses originalFieldID, not the current field ID, so a row whose
            // StandardFieldID was edited in memory is still matched by the value it was loaded
            // with.
            db.setQuery("DELETE FROM SLSTANDARDFIELDS " +
            		"WHERE StandardID = " + field.getStandardID() + " AND " +
            		"StandardFieldID = " +  field.originalFieldID);

            debugOut("Delete standard field query: \n" + db.getQuery(), 3);
            db.runUpdateQuery();

            db.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in doDelete(): " + InsightUtilities.getStackTrace(e));
        }
    }

    /**
     * Returns all the StandardField information from the SLStandardFields table.
     *
     * @return A list of all the data fields.
     */
    public Vector getRecords()
    {
        return getRecords(fieldStandard);
    }

    /**
     * Returns all the FieldStandard fields for a particular standard information
     * from the SLStandardFields table.
     *
     * @param standard A Field Standard
     * @return A list of all the standard's fields.
     */
    public Vector getRecords(CsFieldStandard standard)
    {
        debugOut("in getRecords()");
        Vector standardFields = new Vector();
        try
        {
        	SqlQueryGenerator sql = getQueryGenerator();
        	sql.addTable("SLSTANDARDFIELDS", null, "*");
        	// type 4 standards use the fields of their parent standard
        	if (standard.getType() == 4)
        		sql.appendToWhere("SLSTANDARDFIELDS.StandardID = " + standard.parentStandardID);
        	else
        		sql.appendToWhere("SLSTANDARDFIELDS.StandardID = " + standard.getIndex());
        	sql.addOrderBy("SLSTANDARDFIELDS", "StandardFieldDisplayOrder");

            DatabaseConnector db = getDatabaseConnector();
			db.setQuery(sql.getQuery());
            debugOut("Standard fields query: \n" + db.getQuery(), 3);
            db.runQuery();

            while (db.more())
            {
            	// columns that may be missing fall back to defaults
            	boolean isDate;
            	// A missing or unreadable IsDate column reads as false; the catches below fall
            	// back to 0, an empty string, or true for searchable, thumbnail and sortable.
            	try
            	{
            		isDate = db.getIntegerFieldByName("IsDate") == 1;
            	}
            	catch (Exception e)
            	{
            		isDate = false;
            	}
            	int stringType;
            	try
            	{
            		stringType = db.getIntegerFieldByName("LongString");
            	}
            	catch (Exception e)
            	{
            		stringType = 0;
            	}
            	String descriptionUrl;
            	try
            	{
            		descriptionUrl = db.getFieldByName("FieldDescriptionURL");
            	}
            	catch (Exception e)
            	{
            		descriptionUrl = "";
            	}
            	boolean searchable;
            	try
            	{
            		searchable = db.getIntegerFieldByName("DataFieldSearchable") == 1;
            	}
            	catch (Exception e)
            	{
            		searchable = true;
            	}
            	boolean displayedInThumbnail;
            	try
            	{
            		displayedInThumbnail = db.getIntegerFieldByName("DisplayedInThumbnail") == 1;
            	}
            	catch (Exception e)
            	{
            		displayedInThumbnail = true;
            	}
            	boolean sortable;
            	try
            	{
            		sortable = db.getIntegerFieldByName("Sortable") == 1;
            	}
            	catch (Exception e)
            	{
            		sortable = true;
            	}
            	// Unlike the columns above, SelectListBehavior has no fallback, so a row without
            	// it throws, ends the loop, and returns only the fields read so far.
            	int selectListSetting = db.getIntegerFieldByName("SelectListBehavior");

           		CsFieldStandardField field = new CsFieldStandardField(
           			(CollectionServer) serverConnector.getAdministeredServer(),
    				standard,
       				db.getIntegerField("StandardFieldID"),
       				db.getIntegerField("StandardFieldDisplayOrder"),
       				db.getFieldByName("StandardFieldName"),
       				db.getFieldByName("StandardFieldDisplayName"),
       				db.getIntegerField("StandardFieldType"),
       				db.getIntegerField("StandardPickedField") == 1,
       				isDate,
       				stringType,
       				descriptionUrl,
       				searchable,
       				displayedInThumbnail,
       				sortable);
           		field.setSelectListSettings(selectListSetting);
           		standardFields.addElement(field);
                // Advance only after the field is added, so each row is read once.
                db.next();
            }
            db.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecords(): " + InsightUtilities.getStackTrace(e));
        }

        return standardFields;
    }

    /**
     * Retrieves record's data from the database.
     * The given record acts as a template for the record wanted from the
     * database.
     *
     * @param record A Field Standard
     * @return The full field entry.
     */
    public DatabaseRecord getRecord(DatabaseRecord record)
    {
        debugOut("in getRecord()");
    	// Looks the row up by originalFieldID, the ID it was loaded with, so an in-memory ID
    	// change does not hide the stored row.
    	return getTheRecord(((CsFieldStandardField) record).originalFieldID, record);
    }

    /**
     * Retrieves record's data from the database.
     * The given record acts as a template for the record wanted from the
     * database.
     *
     * @param record A Field Standard
     * @return The full field entry.
     */
    public DatabaseRecord getUpdatedRecord(DatabaseRecord record)
    {
        debugOut("in getUpdatedRecord()");
    	// Looks the row up by the current fieldID, so after an ID change the row is found under
    	// its new key.
    	return getTheRecord(((CsFieldStandardField) record).fieldID, record);
    }

    /**
     * Retrieves record's data from the database.
     * The given record acts as a template for the record wanted from the
     * database.
     *
     * @param record A Field Standard
     * @return The full field entry.
     */
    public DatabaseRecord getTheRecord(int fieldID, DatabaseRecord record)
    {
        debugOut("in getRecord()");

		CsFieldStandardField requestedField = null;

        try
        {
            CsFieldStandardField field = (CsFieldStandardField) record;

			String standardName = field.getStandardName();
			// escape quotes in the literal
			if (standardName != null)
				standardName = standardName.replace("'", "''");

			SqlQueryGenerator sql = getQueryGenerator();
			sql.addTable("SLSTANDARDFIELDS", null, "*");
			// Matches on StandardID, StandardName and StandardFieldID together; with no matching
			// row the method returns null.
			sql.appendToWhere("StandardID = " + field.getStandardID() + " AND " +
				"StandardName = '" + standardName + "'" + " AND " +
				"StandardFieldID = " + fieldID);

            DatabaseConnector db = getDatabaseConnector();
			db.setQuery(sql.getQuery());

            debugOut("Find standard field query: \n" + db.getQuery(), 3);
            db.runQuery();

       		// Only the first matching row is used.
       		if (db.more())
			{
            	// columns that may be missing fall back to defaults
            	boolean isDate;
            	try
            	{
            		isDate = db.getIntegerFieldByName("IsDate") == 1;
            	}
            	catch (Exception e)
            	{
            		isDate = false;
            	}
            	int stringType;
            	try
            	{
            		stringType = db.getIntegerFieldByName("LongString");
            	}
            	catch (Exception e)
            	{
            		stringType = 0;
            	}
            	String descriptionUrl;
            	try
            	{
            		descriptionUrl = db.getFieldByName("FieldDescriptionURL");
            	}
            	catch (Exception e)
            	{
            		descriptionUrl = "";
            	}
            	boolean searchable;
            	try
            	{
            		searchable = db.getIntegerFieldByName("DataFieldSearchable") == 1;
            	}
            	catch (Exception e)
            	{
            		searchable = true;
            	}
            	boolean displayedInThumbnail;
            	try
            	{
            		displayedInThumbnail = db.getIntegerFieldByName("DisplayedInThumbnail") == 1;
            	}
            	catch (Exception e)
            	{
            		displayedInThumbnail = true;
            	}
            	boolean sortable;
            	try
            	{
            		sortable = db.getIntegerFieldByName("Sortable") == 1;
            	}
            	catch (Exception e)
            	{
            		sortable = true;
            	}
            	// Unlike the columns above, SelectListBehavior has no fallback, so a failure here
            	// leaves requestedField null.
            	int selectListSetting = db.getIntegerFieldByName("SelectListBehavior");

				requestedField = new CsFieldStandardField(
           				(CollectionServer) serverConnector.getAdministeredServer(),
    					field.getFieldStandard(),
    					db.getIntegerField("StandardFieldID"),
                        db.getIntegerField("StandardFieldDisplayOrder"),
                        db.getFieldByName("StandardFieldName"),
      					db.getFieldByName("StandardFieldDisplayName"),
   						db.getIntegerField("StandardFieldType"),
   						db.getIntegerField("StandardPickedField") == 1,
       					isDate,
       					stringType,
       					descriptionUrl,
       					searchable,
       					displayedInThumbnail,
       					sortable);
           		requestedField.setSelectListSettings(selectListSetting);
			}

            db.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getRecord(): " + InsightUtilities.getStackTrace(e));
        }
        return requestedField;
    }

    /**
     * Get the SQL query that will retrieve a list of valid IDs for a record.
     *
     * @return The query used to fetch the valid IDs.
     */
    public String getNextValidIDQuery()
    {
        return getNextValidIDQuery(fieldStandard);
    }

    /**
     * Get the SQL query that will retrieve a list of valid IDs for a record.
     *
     * @return The query used to fetch the valid IDs.
     */
    public String getNextValidIDQuery(CsFieldStandard standard)
    {
		return "SELECT StandardFieldID AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM " + "SLSTANDARDFIELDS" +
			" WHERE StandardID = " + standard.getStandardID() +
			" ORDER BY StandardFieldID";
    }

	/**
	* No specific implementation.
	*/
	public void updateMaxIDValue(long id)
	{
	}
}
