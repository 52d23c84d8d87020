package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.backend.TrinityConnector;

import java.util.List;

/**
 * stores the information needed to create a row in an object table
 */
public class TrinityFlatObjectRecord implements Comparable
{
	/**
	 * Holds one object's thumbnail and sort column values for building a single insert.
	 */
	protected long objectID;
	protected List thumbFields;
	protected List sortFields;
	protected String[] thumbData;
	protected String[] sortData;
	protected int sortOrder = 0;
	protected String sortString = null;
	/**
	 * The limit from the most recent addFieldValue; getSortString uses it, or 30 when it is still
	 * -1.
	 */
	protected int maxChars = -1;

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
	 * assumes only one data value for each fieldID; a later value replaces an earlier one
	 */
	public void addFieldValue(int fieldID, String value, int maxChars)
	{
		this.maxChars = maxChars;
		String truncValue = value;
		if ((maxChars > 0)
			&& (truncValue != null)
			&& (truncValue.length() > maxChars))
		{
			// With maxChars 5, "Abcdefg" is stored as "Abcde"; 0 or below means no truncation.
			truncValue = truncValue.substring(0, maxChars);
		}

		for (int i = 0; i < thumbFields.size(); i++)
		{
			if (((TrinityFieldProfile)thumbFields.get(i)).fieldID == fieldID)
			{
				// The array is only created when a value matches a thumb field, so thumbData can
				// stay null.
				if (thumbData == null)
				{
					thumbData = new String[thumbFields.size()];
				}
				thumbData[i] = truncValue;
			}
		}

		// This is created on the first call even if no sort field matches, so sortData entries can
		// stay null.
		if (sortData == null && sortFields.size() > 0)
		{
			sortData = new String[sortFields.size()];
		}
		for (int i = 0; i < sortFields.size(); i++)
		{
			if (((TrinityFieldProfile)sortFields.get(i)).fieldID == fieldID)
			{
				sortData[i] = truncValue;
			}
		}
	}

	/**
	 * generates the insert statement that could be used to put each record in the database
	 */
	public String getInsertStatement(Integer uniqueCollectionID, String tableName, SqlQueryGenerator sqlGenUtil)
	{
		StringBuffer fieldList = new StringBuffer();
		StringBuffer valueList = new StringBuffer();

		// Numeric columns use code 2 and text columns use code 1.
		sqlGenUtil.appendFieldAndValue(fieldList, "UniqueCollectionID", 2, valueList, uniqueCollectionID.toString());
		sqlGenUtil.appendFieldAndValue(fieldList, "ObjectID", 2, valueList, objectID+"");
		sqlGenUtil.appendFieldAndValue(fieldList, "SortDataVal", 1, valueList, getSortString());
		for (int i = 0; (thumbData != null)&&(i < thumbData.length); i++)
		{
			if (thumbData[i] != null)
			{
				sqlGenUtil.appendFieldAndValue(fieldList, "ThumbData"+(i+1), 1, valueList, thumbData[i]);
			}
		}

		for (int i = 0; (sortData != null)&&(i < sortData.length); i++)
		{
			if (sortData[i] != null)
			{
				sqlGenUtil.appendFieldAndValue(fieldList, "SortData"+(i+1), 1, valueList, sortData[i]);
			}
		}

		// Only non-null thumb and sort slots become columns, so column names keep their 1-based
		// slot number, such as ThumbData3 with no ThumbData2.
		return "INSERT INTO "+tableName+" ("+fieldList.toString()+
			")"+
			" VALUES ("+valueList.toString()+")";
	}

	/**
	 * The result is cached on the first non-empty build, so values added later do not change it.
	 */
	public String getSortString()
	{
		if (sortString == null || sortString.length() == 0)
		{
			if (sortString == null)  sortString = "";
			for (int i = 0; (sortData != null)&&(i < sortData.length); i++)
			{
				if (sortData[i] == null)
				{
					// A missing sort value is padded with "ZZZZZ" in its place, so records lacking
					// it sort after those that have it.
					sortString += TrinityConnector.convertSortValue("ZZZZZ", ((maxChars > -1) ? maxChars : 30));
				}
				else
				{
					sortString += TrinityConnector.convertSortValue(sortData[i], ((maxChars > -1) ? maxChars : 30));
				}
			}
		}
		if (sortString == null || sortString.length() == 0)
		{
			// With no sort fields the string is "ZZZZZ", so this method never returns "" and the
			// empty branches in compareTo are not reached through it.
			sortString = "ZZZZZ";
		}
		return sortString;
	}

	public int compareTo(Object o)
	{
		String thisSortString = getSortString();
		// The cast throws for a non-record argument.
		String otherSortString = ((TrinityFlatObjectRecord)o).getSortString();

		// Case Insensitive
		if (thisSortString.equals("")) // this is empty, so it goes in back
		{
			if (otherSortString.equals("")) // other is empty too so this is equal
			{
				return 0;
			}
			else // other isn't empty so this needs to go in back
			{
				return 1;
			}
		}
		else // this isn't empty
		{
			if (otherSortString.equals("")) // other empty but this isn't so this goes in front
			{
				return -1;
			}
			else // neither this nor other are empty so compare them
			{
				return thisSortString.compareToIgnoreCase(otherSortString);
			}
		}
	}
}
