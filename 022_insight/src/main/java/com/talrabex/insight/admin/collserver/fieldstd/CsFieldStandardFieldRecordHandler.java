/*
 * Reads and writes the SLStandardFields rows that describe the fields of one field standard,
 * converting between those rows and CsFieldStandardField records. doInsert and doDelete each build
 * and run a single INSERT or DELETE statement. getRecords loads every field of a standard in
 * display order, while getRecord and getUpdatedRecord both go through getTheRecord to reload one
 * field by its earlier or current ID. Each database method opens its own DatabaseConnector and
 * closes it after the query; any exception is caught and logged through debugOut, not passed to
 * the caller. The field standard given at construction is the default for getRecords and
 * getNextValidIDQuery.
 */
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
 * A record(dataset) handler for a field standard field object encapsulated in a field standard
 * field database record object. The module that performs record operations on columns belonging
 * to the field table.
 */
public class CsFieldStandardFieldRecordHandler
    extends DatabaseRecordHandler
{
    /**
     * The class constructor.
     * @param sc AdministeredServerConnector to the server to be administered
     */
    public CsFieldStandardFieldRecordHandler(AdministeredServerConnector sc)
    {
	// Leaves fieldStandard null, so the no-argument getRecords and getNextValidIDQuery have no
	// standard to use; with this constructor the overloads that take a CsFieldStandard supply it.
	this(sc, null);
    }

    /**
     * The class constructor.
     * @param sc AdministeredServerConnector to the server to be administered
     * @param setFieldStandard The CsFieldStandard object for which this module will perform
     * operations.
     */
    public CsFieldStandardFieldRecordHandler(AdministeredServerConnector sc,
					   CsFieldStandard setFieldStandard) {
	super(sc);
	COMPONENT_CODE = "CsFieldStandardFieldRecordHandler";
	fieldStandard = setFieldStandard;
    }

    public void doInsert(DatabaseRecord databaseRecord) {
	debugOut("in doInsert()");

	try {

	    // The cast assumes a CsFieldStandardField; any other record type throws
	    // ClassCastException, which the catch below only logs.
	    CsFieldStandardField csField = (CsFieldStandardField)databaseRecord;

	    // fields and data are filled in step, so each column name lines up with its value in the
	    // VALUES list.
	    StringBuffer fields = new StringBuffer();
	    StringBuffer data = new StringBuffer();

	    // Type code 1 is passed with text values and 2 with numeric ones; booleans are written as
	    // 1 or 0, which getRecords and getTheRecord read back by comparing with 1.
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardID",
			    2, data,
			   ""+csField.getStandardID() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardName",
			    1, data, csField.getStandardName() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardFieldID",
			    2, data,
			   ""+csField.getFieldID() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardFieldDisplayOrder",
			    2, data,
			   ""+csField.getDisplayOrder() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardFieldName",
			    1, data, csField.getFieldName());
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardFieldDisplayName",
			    1, data, csField.getFieldDisplayName());
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardFieldType",
			    2, data,
			   ""+csField.getFieldType() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "StandardPickedField",
			    2, data,
			   csField.isPicked() ? "1" : "0" );
	    SqlQueryGenerator.appendFieldAndValue( fields, "IsDate",
			    2, data,
			   csField.isDate() ? "1" : "0" );
	    SqlQueryGenerator.appendFieldAndValue( fields, "LongString",
			    2, data,
			   ""+csField.getStringType() );
	    SqlQueryGenerator.appendFieldAndValue( fields, "FieldDescriptionURL",
			    1, data, csField.getDescriptionUrl());
	    SqlQueryGenerator.appendFieldAndValue( fields, "DataFieldSearchable",
			    2, data,
			   csField.isDataFieldSearchable() ? "1" : "0" );
	    SqlQueryGenerator.appendFieldAndValue( fields, "DisplayedInThumbnail",
			    2, data,
			   csField.isDisplayedInThumbnail() ? "1" : "0" );
	    SqlQueryGenerator.appendFieldAndValue( fields, "Sortable",
			    2, data,
			   csField.isSortable() ? "1" : "0" );
	    SqlQueryGenerator.appendFieldAndValue( fields, "SelectListBehavior",
			    2, data, csField.selectListSetting);

	    DatabaseConnector dc = getDatabaseConnector();
	    dc.setQuery("INSERT INTO SLStandardFields ("+
			fields.toString()+")"+" VALUES ("+data.toString()+")");

	    debugOut("Insert standard field query:\n"+dc.getQuery(),3);

	    dc.runQuery();
	    dc.close();
	}
	catch (Exception ex) {
	    // A failed insert is only logged and the method returns normally, so the caller cannot
	    // tell that no row was written.
	    debugOut("Exception in doInsert(): "+InsightUtilities.getStackTrace(ex));
	}
    }

    public void doDelete(DatabaseRecord databaseRecord) {
	debugOut("in doDelete()");

	try {

	    CsFieldStandardField csField = (CsFieldStandardField)databaseRecord;

	    DatabaseConnector dc = getDatabaseConnector();

	    // Rows are matched by StandardID plus originalFieldID rather than fieldID, so a change to
	    // the record's field ID does not change which row is removed.
	    dc.setQuery("DELETE FROM SLStandardFields"+
			" WHERE StandardID = "+csField.getStandardID() +
			" AND StandardFieldID = "+csField.originalFieldID);

	    debugOut("Delete standard field query: \n"+dc.getQuery(),3);

	    dc.runQuery();
	    dc.close();
	}
	catch (Exception ex) {
	    debugOut("Exception in doDelete(): "+InsightUtilities.getStackTrace(ex));
	}
    }


    public Vector getRecords() {
	// With the one-argument constructor fieldStandard is null; the overload then fails inside its
	// try, logs the exception and returns an empty Vector.
	return getRecords(fieldStandard);
    }

    /**
     * Solicits from the connected administered server module a list of DatabaseRecord objects.
     * @param setFieldStandard The field standard for which fields will be retrieved.
     * @return The list of records (DatabaseRecord objects).
     */
    public Vector getRecords(CsFieldStandard setFieldStandard) {
	debugOut("in getRecords()");
	Vector records = new Vector();

	try {

	    SqlQueryGenerator sqg = getQueryGenerator();

	    sqg.addTable("SLStandardFields",null,"*");
	    sqg.appendToWhere("SLStandardFields.StandardID = "+
				setFieldStandard.getIndex());
	    sqg.addOrderBy("SLStandardFields","StandardFieldDisplayOrder");

	    DatabaseConnector dc = getDatabaseConnector();
	    dc.setQuery(sqg.getQuery());

	    debugOut("Standard fields query: \n"+dc.getQuery(),3);

	    dc.runQuery();

	    // Each optional column below is read in its own try and its catch assigns the default, so
	    // every row sets all six values afresh and nothing carries over from the previous row; the
	    // defaults are isDate false, stringType 0, an empty description and the three flags true.
	    boolean isDate = false;
	    int stringType = 0;
	    String desc = "";
	    boolean dataSearch = true;
	    boolean dispThumb = true;
	    boolean sortable = true;
	    int selectListBehavior = 0;

	    CsFieldStandardField csField = null;

	    while (dc.more()) {

		try {
		    isDate = (dc.getIntegerFieldByName("IsDate")==1);
		}
		catch (Exception ex) {
		    isDate=false;
		}

		try {
		    stringType = dc.getIntegerFieldByName("LongString");
		}
		catch (Exception ex) {
		    stringType=0;
		}

		try {
		    desc = dc.getFieldByName("FieldDescriptionURL");
		}
		catch (Exception ex) {
		    desc = "";
		}

		try {
		    dataSearch = (dc.getIntegerFieldByName("DataFieldSearchable")==1);
		}
		catch (Exception ex) {
		    dataSearch = true;
		}

		try {
		    dispThumb = (dc.getIntegerFieldByName("DisplayedInThumbnail")==1);
		}
		catch (Exception ex) {
		    dispThumb = true;
		}

		try {
		    sortable = (dc.getIntegerFieldByName("Sortable")==1);
		}
		catch (Exception ex) {
		    sortable = true;
		}

		// SelectListBehavior has no fallback: if it cannot be read, the exception leaves the loop
		// and the outer catch returns only the records built before that row.
		selectListBehavior = dc.getIntegerFieldByName("SelectListBehavior");

		csField = new CsFieldStandardField(
		    (CollectionServer)serverConnector.getAdministeredServer(),
		    setFieldStandard,
		    dc.getIntegerField("StandardFieldID"),
		    dc.getIntegerField("StandardFieldDisplayOrder"),
		    dc.getFieldByName("StandardFieldName"),
		    dc.getFieldByName("StandardFieldDisplayName"),
		    dc.getIntegerField("StandardFieldType"),
		    (dc.getIntegerField("StandardPickedField")==1),
		    isDate,
		    stringType,
		    desc,
		    dataSearch,
		    dispThumb,
		    sortable);

		csField.setSelectListSettings(selectListBehavior);

		records.addElement(csField);

		dc.next();
	    }

	    dc.close();
	}
	catch (Exception ex) {
	    debugOut("Exception in getRecords(): "+InsightUtilities.getStackTrace(ex));
	}

	return records;
    }

    public DatabaseRecord getRecord(DatabaseRecord rec) {
	debugOut("in getRecord()");
	// Looks the row up by originalFieldID, the ID the record had before any edit, so it finds the
	// row the record was loaded from.
	return getTheRecord(((CsFieldStandardField)rec).originalFieldID, rec);
    }

    public DatabaseRecord getUpdatedRecord(DatabaseRecord rec) {
	debugOut("in getUpdatedRecord()");
	// Looks the row up by the current fieldID, so after an update that changed the ID it returns
	// the row stored under the new ID.
	return getTheRecord(((CsFieldStandardField)rec).fieldID, rec);
    }

    /**
     * Solicits from the connected administered server module a DatabaseRecord object encapsulating
     * the specified field standard field selected by the index.
     * @param setIndex The index identifying the field for which the database
     * row (dataset) information will be retrieved
     * @param rec The record supplying the field standard of the field.
     * @return A DatabaseRecord object encapsulating the selected field, or null if none is found.
     */
    public DatabaseRecord getTheRecord(int setIndex, DatabaseRecord rec) {
	debugOut("in getRecord()");
	CsFieldStandardField csField = null;

	try {

	    // rec supplies the standard ID, standard name and field standard; only the field ID comes
	    // from setIndex.
	    CsFieldStandardField csFieldStd = (CsFieldStandardField)rec;
	    SqlQueryGenerator sqg = getQueryGenerator();
	    sqg.addTable("SLStandardFields",null,"*");

	    // Double single quotes so the name stays inside its SQL string literal.
	    String standardName = csFieldStd.getStandardName();
	    // A null name skips the escaping and is concatenated into the condition as the text null.
	    if (standardName != null) {
		standardName = standardName.replace("'", "''");
	    }

	    // For standard ID 3, name A'B and index 7 the condition reads StandardID = 3 AND
	    // StandardName = 'A''B' AND StandardFieldID = 7.
	    sqg.appendToWhere("StandardID = "+csFieldStd.getStandardID()+
		" AND StandardName = '"+standardName+
		"' AND StandardFieldID = "+setIndex);

	    DatabaseConnector dc = getDatabaseConnector();
	    dc.setQuery(sqg.getQuery());

	    debugOut("Find standard field query: \n"+dc.getQuery(),3);

	    dc.runQuery();

	    boolean isDate = false;
	    int stringType = 0;
	    String desc = "";
	    boolean dataSearch = true;
	    boolean dispThumb = true;
	    boolean sortable = true;
	    int selectListBehavior = 0;

	    // Only the first matching row is used; if none matches, csField stays null and null is
	    // returned.
	    if (dc.more()) {

		try {
		    isDate = (dc.getIntegerFieldByName("IsDate")==1);
		}
		catch (Exception ex) {
		    isDate=false;
		}

		try {
		    stringType = dc.getIntegerFieldByName("LongString");
		}
		catch (Exception ex) {
		    stringType=0;
		}

		try {
		    desc = dc.getFieldByName("FieldDescriptionURL");
		}
		catch (Exception ex) {
		    desc = "";
		}

		try {
		    dataSearch = (dc.getIntegerFieldByName("DataFieldSearchable")==1);
		}
		catch (Exception ex) {
		    dataSearch = true;
		}

		try {
		    dispThumb = (dc.getIntegerFieldByName("DisplayedInThumbnail")==1);
		}
		catch (Exception ex) {
		    dispThumb = true;
		}

		try {
		    sortable = (dc.getIntegerFieldByName("Sortable")==1);
		}
		catch (Exception ex) {
		    sortable = true;
		}

		selectListBehavior = dc.getIntegerFieldByName("SelectListBehavior");


		csField = new CsFieldStandardField(
		    (CollectionServer)serverConnector.getAdministeredServer(),
		    csFieldStd.getFieldStandard(),
		    dc.getIntegerField("StandardFieldID"),
		    dc.getIntegerField("StandardFieldDisplayOrder"),
		    dc.getFieldByName("StandardFieldName"),
		    dc.getFieldByName("StandardFieldDisplayName"),
		    dc.getIntegerField("StandardFieldType"),
		    (dc.getIntegerField("StandardPickedField")==1),
		    isDate,
		    stringType,
		    desc,
		    dataSearch,
		    dispThumb,
		    sortable);

		csField.setSelectListSettings(selectListBehavior);
	    }

	    dc.close();
	}
	catch (Exception ex) {
	    debugOut("Exception in getRecord(): "+InsightUtilities.getStackTrace(ex));
	}

	// Null is also returned when any exception is caught, including a failed cast of rec.
	return csField;

    }

    public String getNextValidIDQuery() {

	return getNextValidIDQuery(fieldStandard);
    }

    public String getNextValidIDQuery(CsFieldStandard setFieldStandard) {

	// Selects every StandardFieldID already used by the standard, ascending, under the alias
	// CANDIDATE_INDEX_NAME; for fields with IDs 5, 1 and 2 the rows come back as 1, 2, 5.
	return "SELECT StandardFieldID AS "+
	    AdministeredServerConnector.CANDIDATE_INDEX_NAME+" FROM "+
	    "SLStandardFields"+
	    " WHERE StandardID = "+setFieldStandard.getStandardID()+
	    " ORDER BY StandardFieldID";
    }

    /** The field standard of which this modules manages its associated fields */
    protected CsFieldStandard fieldStandard;
}
