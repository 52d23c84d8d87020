package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.List;

/**
 * Used to hold objects in a flat structure in memory.  This object's main
 * purpose is allowing Collections.sort to be used to sort all objects given
 * the sort criteria. During export of the sorted objects this object may also
 * be used to generate the insert sql statement to add this object to the backend.
 *
 */
public class TrinityFlatObjectRecord implements Comparable
{

	/** The unique id within Trinity which represents this object */
	protected long objectID;
	/** The thumbnail fields to be added to the backend. */
	protected List thumbFields;
	/** The sort fields whose data should be concatenated and stored in the database to be sorted. */
	protected List sortFields;
	/** The thumbnail data for this object.  Will correspond to the thumbFields ordering. */
	protected String[] thumbData;
	/** The sort data for this object.  Will correspond to the sortFields ordering. */
	protected String[] sortData;
	/** The integer sort order of this object after they have all been sorted. */
	protected int sortOrder = 0;
	/** The string concatenated string of this object which is based on the underlying DB length of the sort fields.  This will probably only be > 30 characters for uniqueness when dealing with virtually identical long text fields. */
	protected String sortString = null;
	/** The length of the sort fields as last passed to addFieldValue. */
	protected int maxChars = -1;

	/**
	 * Creates a new object.
	 *
	 * @param objectID The unique id within Trinity which represents this object
	 * @param thumbFields A List of thumbnail fields to be added to the backend.
	 * @param sortFields A List of sort fields whose data should be concatenated and stored in the database to be sorted.
	 */
	public TrinityFlatObjectRecord(long objectID, List thumbFields, List sortFields)
	{
		this.objectID = objectID;
		this.thumbFields = thumbFields;
		this.sortFields = sortFields;
	}

	public void setSortOrder(int order)
	{
		sortOrder = order;
	}

	/**
	 * Allows an individual field value to be added to this object.
	 *
	 * @param fieldID The id of the field being added
	 * @param fieldVal The value of this field's data (will be truncated if > maxChars)
	 * @param maxChars The maximum size of this field. Values > 0 indicate a truncated
	 *				   char/varchar field, values <= 0 indicate non-truncated values
	 *				   such as text, memo or java object fields.
	 */
	public void addFieldValue(int fieldID, String fieldVal, int maxChars)
	{
		// Only the last maxChars passed is kept, and getSortString uses it for every sort field.
		this.maxChars = maxChars;

		// Truncate the value if it's too big //
		String truncVal = fieldVal;
		// A maxChars of 0 or less keeps the whole value; a null value is stored as null.
		if((maxChars > 0) && (truncVal != null) && (truncVal.length() > maxChars))
			truncVal = truncVal.substring(0, maxChars);

		// Check thumb fields and add this field's value //
		for(int i = 0; i < thumbFields.size(); i++)
			if(((TrinityFieldProfile)thumbFields.get(i)).fieldID == fieldID) {
				// thumbData is created only once some thumb field matches, so it stays null when
				// none do; sortData is created on the first call whenever there are sort fields.
				if(thumbData == null)
					thumbData = new String[thumbFields.size()];
				thumbData[i] = truncVal;
			}

		if((sortData == null) && (sortFields.size() > 0))
			sortData = new String[sortFields.size()];

		// Check sort fields and add this field's value //
		for(int i = 0; i < sortFields.size(); i++)
			if(((TrinityFieldProfile)sortFields.get(i)).fieldID == fieldID)
				sortData[i] = truncVal;
	}

	/**
	 * Generates the SQL insert statement which will add this object to the specified table in the backend DB
	 *
	 * @param uniqueCollectionID The unique collection id for the collection this object is a part of
	 * @param tableName the table name in the backend DB which will hold this objects data
	 * @param sqlGenUtil The SqlQueryGenerator object to help us generate the insert call.
	 * @return The insert statement.
	 */
	public String getInsertStatement(Integer uniqueCollectionID, String tableName, SqlQueryGenerator sqlGenUtil)
	{
		StringBuffer fieldList = new StringBuffer();
		StringBuffer valueList = new StringBuffer();

		sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, uniqueCollectionID.toString());
		sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", SqlQueryGenerator.VALUE_TYPE_NUMBER, valueList, objectID+"");
		// getSortString caches its result, so the stored SortDataVal matches the order used during
		// sorting.
		sqlGenUtil.appendFieldAndValue(fieldList, "SortDataVal", SqlQueryGenerator.VALUE_TYPE_STRING, valueList, getSortString());

		for(int i = 0; (thumbData != null) && (i < thumbData.length); i++) {
			// Null slots are skipped, but column numbers follow the slot position, so slot 2
			// always goes to ThumbData3 whatever was skipped before it.
			if(thumbData[i] != null)
				sqlGenUtil.appendFieldAndValue(fieldList, "ThumbData"+(i+1), SqlQueryGenerator.VALUE_TYPE_STRING, valueList, thumbData[i]);
		}

		for(int i = 0; (sortData != null) && (i < sortData.length); i++) {
			if(sortData[i] != null)
				sqlGenUtil.appendFieldAndValue(fieldList, "SortData"+(i+1), SqlQueryGenerator.VALUE_TYPE_STRING, valueList, sortData[i]);
		}

		return "INSERT INTO "+tableName+" ("+fieldList.toString()+") VALUES ("+valueList.toString()+")";
	}

	/**
	 * Sets up the default sort string value for this object.  If this method has already been called, but
	 * if the sortString value is null| length 0, this will update the original value for the sortString
	 * again.
	 */
	public String getSortString()
	{
		// Only an empty cache is rebuilt; sort values added after the first call are not picked
		// up.
		if((sortString == null) || (sortString.length() == 0)) {
			if(sortString == null)
				sortString = "";

			for(int i = 0; (sortData != null) && (i < sortData.length); i++) {
				// A missing value is replaced with "ZZZZZ" so it sorts after real values in that
				// position.
				if(sortData[i] == null) //null vals are bad, we need to push them to the bottom
					sortString += TrinityConnector.convertSortValue("ZZZZZ", maxChars > -1 ? maxChars : 30);
				else
					sortString += TrinityConnector.convertSortValue(sortData[i], maxChars > -1 ? maxChars : 30);
			}
		}

		//make sure stuff that doesn't have a sort value is ordered last.
		if((sortString == null) || (sortString.length() == 0))
			sortString = "ZZZZZ";

		return sortString;
	}

	// comparable interface implementation
	/**
	 * Compares this object with the specified object for order.  Returns a negative
	 * integer, zero, or a positive integer as this object is less than, equal to,
	 * or greater than the specified object.
	 */
	public int compareTo(Object anotherFlatObject)
	{
		String thisSortString = this.getSortString();
		String otherSortString = ((TrinityFlatObjectRecord)anotherFlatObject).getSortString();

		if(thisSortString.equals("")) {
			if(otherSortString.equals(""))
				return 0;
			else
				return 1;
		} else {
			if(otherSortString.equals(""))
				return -1;
			else
				return thisSortString.compareToIgnoreCase(otherSortString);
		}
	}
}
