package com.talrabex.insight.server.backend;

import java.util.Vector;

/**
 * A table of a query built by <code>SqlQueryGenerator</code>, with the columns
 * selected from it (<code>String</code> or <code>SqlColumnSelection</code>).
 */
public class SqlTable implements SqlReservedWords
{
	protected String tableName = null;
	protected String alias = null;
	/**
	 * Only SqlColumnSelection objects are added by the methods here, and getSelectList casts every
	 * element to that type.
	 */
	protected Vector columnSelections = new Vector();

	public SqlTable(String tableName)
	{
		this(tableName, null);
	}

	public SqlTable(String tableName, String alias)
	{
		this.tableName = tableName;
		this.alias = alias;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getAlias()
	{
		return alias;
	}

	/**
	 * The name the query refers to this table by: its alias when it has one.
	 */
	public String getReferenceName()
	{
		// An empty alias counts as no alias, the same rule getFromName uses, so the prefixes match
		// the FROM clause.
		return (alias != null && alias.length() > 0) ? alias : tableName;
	}

	/**
	 * Selects a column of this table; a name already selected is not added twice.
	 */
	public void addColumnSelection(String columnName)
	{
		addColumnSelection(new SqlColumnSelection(columnName, true));
	}

	public void addColumnSelection(SqlColumnSelection selection)
	{
		// An empty column name is dropped. A repeat is found by contains, which compares with
		// SqlColumnSelection.equals.
		if (selection.getColumnName().length() > 0 && !columnSelections.contains(selection))
		{
			columnSelections.addElement(selection);
		}
	}

	public void clearColumnSelections()
	{
		columnSelections.removeAllElements();
	}

	public Vector getColumnSelections()
	{
		// Returns the table's own vector rather than a copy, so changes made by the caller change
		// this table's selection.
		return columnSelections;
	}

	/**
	 * Returns the selected columns as they stand in the select list, e.g.
	 * <code>IRIMAGEFILES.Width AS ThumbWidth</code>.  A column that is an expression
	 * (it holds a parenthesis or a dot) is taken as it is.
	 */
	public Vector getSelectList()
	{
		Vector list = new Vector();
		for (int i = 0; i < columnSelections.size(); i++)
		{
			SqlColumnSelection selection = (SqlColumnSelection)columnSelections.elementAt(i);
			String column = selection.getColumnName();
			// Only the first word is checked. In "Width AS ThumbWidth" the alias after AS does not
			// count, while "COUNT(*) AS n" and "T.Width" are written as they stand.
			String head = column.split("\\s")[0];
			if (selection.includeTableName() && head.indexOf('(') < 0 && head.indexOf('.') < 0)
			{
				list.addElement(getReferenceName() + "." + column);
			}
			else
			{
				list.addElement(column);
			}
		}
		return list;
	}

	/**
	 * The table as it stands in the FROM clause.
	 */
	public String getFromName()
	{
		// A table IRIMAGEFILES with alias f gives "IRIMAGEFILES f", which matches the "f."
		// prefixes getSelectList writes.
		return (alias != null && alias.length() > 0) ? (tableName + " " + alias) : tableName;
	}
}
