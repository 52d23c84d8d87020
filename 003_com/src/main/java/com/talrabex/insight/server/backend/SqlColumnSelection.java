/*
 * Holds one column name for a SQL selection, together with a flag saying whether the table name
 * should prefix it. The name is trimmed on construction, and two selections are equal when their
 * names match ignoring case, whatever their prefix flags.
 */
package com.talrabex.insight.server.backend;

public class SqlColumnSelection implements SqlReservedWords
{
	protected String columnName = null;
	protected boolean includeTableNamePrefix = true;

	//------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//------------------------------------------------------------------------------------------------------------------
	public SqlColumnSelection(String columnName, boolean includeTableNamePrefix)
	{
		// A null name becomes an empty string, so getColumnName and equals never see null.
		this.columnName = (columnName == null) ? "" : columnName.trim();
		this.includeTableNamePrefix = includeTableNamePrefix;
	}

	//------------------------------------------------------------------------------------------------------------------
	// METHOD
	//------------------------------------------------------------------------------------------------------------------
	public String getColumnName()
	{
		return columnName;
	}

	//------------------------------------------------------------------------------------------------------------------
	// METHOD
	//------------------------------------------------------------------------------------------------------------------
	public boolean includeTableName()
	{
		return includeTableNamePrefix;
	}

	//------------------------------------------------------------------------------------------------------------------
	// METHOD
	//------------------------------------------------------------------------------------------------------------------
	public boolean equals(Object obj)
	{
		// Only names are compared: " Price " and "PRICE" are equal even with different prefix
		// flags, since both trim to names that match ignoring case.
		return (getColumnName().equalsIgnoreCase(((SqlColumnSelection)obj).getColumnName()));
	}
}
