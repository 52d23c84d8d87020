package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.List;

@SuppressWarnings("rawtypes")
public class TrinityFlatObjectRecord implements Comparable
{
	/**
	 * The record keeps per-field values in the order of the thumbnail and sort field lists, which
	 * is the column order used by getInsertStatement.
	 */
	protected long objectID;

	protected List thumbFields;
	protected List sortFields;

	protected String[] thumbData;
	protected String[] sortData;
	protected int sortOrder = 0;

	protected String sortString = null;

	protected int maxChars = -1;

	public TrinityFlatObjectRecord(long objectID, List thumbFields, List sortFields)
	{
		this.objectID = objectID;
		this.thumbFields = thumbFields;
		this.sortFields = sortFields;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public void addFieldValue(int fieldID, String value, int maxChars)
	{
		// The last call decides maxChars, which getSortString then uses for padding the sort
		// values.
		this.maxChars = maxChars;

		String tempVal = value;
		// truncate the value to maxChars
      	if (maxChars > 0 &&
          tempVal != null && tempVal.length() > maxChars) {
	      // Both thumbnail and sort copies of the value are truncated to the same length.
	      tempVal = tempVal.substring(0, maxChars);
      	}

		int i;
		for (i = 0; i < thumbFields.size(); i++) {
			if (((TrinityFieldProfile)thumbFields.get(i)).fieldID == fieldID) {
				if (thumbData == null) {
					thumbData = new String[thumbFields.size()];
				}
				// If fieldID appears in several positions, every matching slot receives the value.
				thumbData[i] = tempVal;
			}
		}

		// sortData is created even when no field matches, so sort slots that are never set stay
		// null and sort as "ZZZZZ".
		if (sortData == null && sortFields.size() > 0) {
			sortData = new String[sortFields.size()];
		}

		for (i = 0; i < sortFields.size(); i++) {
			if (((TrinityFieldProfile)sortFields.get(i)).fieldID == fieldID) {
				// sortFields must not be null here, since its size is read just above.
				sortData[i] = tempVal;
			}
		}
	}

	/**
	 * 	Returns an insert statement for a value record based on the various
	 *	fields that have been added.
	 */
	public String getInsertStatement(Integer uniqueCollectionID, String tableName, SqlQueryGenerator generator)
	{
		// Create two string buffers -- one to hold the fields and one to hold the values
		StringBuffer valueFields = new StringBuffer();
		StringBuffer valueVals = new StringBuffer();

		// 1. Add the unique list ID (2 = numeric value)
		generator.appendFieldAndValue(valueFields, "UniqueCollectionID", 2, valueVals, uniqueCollectionID.toString());

		// 2. Add the object ID
		generator.appendFieldAndValue(valueFields, "ObjectID", 2, valueVals, objectID+"");

		// 3. Add the sort data val (1 = string value)
		generator.appendFieldAndValue(valueFields, "SortDataVal", 1, valueVals, getSortString());

		int i;

		// 4. Add the thumb data values (if there are any)
		for (i = 0; thumbData != null && i < thumbData.length; i++) {

			// If the particular field is listed, add it to the list
			if (thumbData[i] != null)
			{
				// Append the column name for the current thumbnail field
				generator.appendFieldAndValue(valueFields, "ThumbData" + (i + 1), 1, valueVals, thumbData[i]);
			}
		}

		// 5. Add the sort data values (if there are any)
		for (i = 0; sortData != null && i < sortData.length; i++) {

			// If the particular field is listed, add it to the list
			if (sortData[i] != null)
			{
				// Append the column name for the current sort field
				generator.appendFieldAndValue(valueFields, "SortData" + (i + 1), 1, valueVals, sortData[i]);
			}
		}

		// Concat the insert statement, and return it
		String insert = "INSERT INTO " + tableName + " ("
							+ valueFields.toString() + ")"
							+ " VALUES ("
							+ valueVals.toString() + ")";

		return insert;
	}

	/**
	 * Returns the combined sort value for this object's dataset.
	 */
	public String getSortString()
	{
		// The sort string is cached after the first non-empty build, so values added afterwards
		// are not reflected in it.
		if (sortString ==  null || sortString.length() == 0) {

			if (sortString == null) {
				sortString = "";
			}

			for (int i = 0; sortData != null && i < sortData.length; i++) {

	      		if (sortData[i] == null) {
		        	// A missing sort value is replaced by "ZZZZZ", which pushes records with unset
		        	// fields toward the end of an ascending sort.
		        	sortString += TrinityConnector.convertSortValue("ZZZZZ", (maxChars > -1 ? maxChars : 30));
	      		}
	      		else {
		        	// Without a maxChars setting, each sort value is converted at a width of 30.
		        	sortString += TrinityConnector.convertSortValue(sortData[i], (maxChars > -1 ? maxChars : 30));
	      		}
			}
		}

    	if (sortString == null || sortString.length() == 0) {
			// A record with no sort fields still gets "ZZZZZ", so getSortString never returns
			// empty.
			sortString = "ZZZZZ";
    	}

		return sortString;
	}

	/**
	 * Compares this TrinityFlatObjectRecord to another one it is being sorted with.
	 */
	@SuppressWarnings("unchecked")
	public int compareTo(Object o)
	{
		String one = getSortString();
		String two = ((TrinityFlatObjectRecord)o).getSortString();

		// Because getSortString never returns an empty string, these empty-string branches are not
		// reached in practice.
		if (one.equals("")) {
			if (two.equals("")) {
				return 0;
			}
			else {
				return 1;
			}
		}
		else if (two.equals("")) {
			return -1;
		}

		// The comparison ignores case, so records whose sort strings differ only in case compare
		// as equal.
		return one.compareToIgnoreCase(two);
	}
}
