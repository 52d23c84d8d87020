package com.talrabex.insight.server.backend;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds SELECT queries from tables, joins, where clauses and sort columns, and
 * writes the values of INSERT / UPDATE queries.
 * <p>
 * Tables are added with the columns selected from them; joins name two tables and
 * the columns they match on (join type 0 = inner, 1 = left outer: all rows of the
 * first table, 2 = right outer: all rows of the second table).  The where clauses
 * given to <code>appendToWhere</code> are joined with AND.
 * <p>
 * The query mode is the level of SQL 92 the database implements
 * (0 = ENTRY_LEVEL_SQL_92, 1 = INTERMEDIATE_LEVEL_SQL_92); both are written with
 * JOIN ... ON, which entry level databases accept for inner joins too.  The global
 * escape delimiter is the quote written around string values (default
 * <code>'</code>), the unicode field prefix is put before a string value that holds
 * characters outside ASCII (e.g. <code>N</code>).
 */
public class SqlQueryGenerator implements SqlReservedWords
{
	public static final int ENTRY_LEVEL_SQL_92 = 0;
	public static final int INTERMEDIATE_LEVEL_SQL_92 = 1;

	/**
	 * Join types as a Join stores them. getFromClause swaps LEFT and RIGHT when it writes the
	 * join's tables in the other order, so the same rows are kept.
	 */
	public static final int JOIN_INNER = 0;
	public static final int JOIN_LEFT_OUTER = 1;
	public static final int JOIN_RIGHT_OUTER = 2;

	/** appendFieldAndValue type of a value written as a quoted string. */
	public static final int VALUE_TYPE_STRING = 1;
	/** appendFieldAndValue type of a value written as it is (numbers). */
	public static final int VALUE_TYPE_NUMBER = 2;

	protected static final String DEFAULT_ESCAPE_DELIMITER = "'";

	protected int queryMode = ENTRY_LEVEL_SQL_92;
	protected String escapeDelimiter = DEFAULT_ESCAPE_DELIMITER;
	protected String unicodeFieldPrefix = null;

	protected String distinctKeyword = null;
	protected Vector tables = new Vector();
	protected Vector isolatedSelections = new Vector();
	protected Vector joins = new Vector();
	/** Where clauses; a removed clause leaves a null so the indexes handed out stay valid. */
	protected Vector whereClauses = new Vector();
	protected Vector orderBys = new Vector();
	protected String orderBy = null;

	/**
	 * One join: the columns of table1 match the columns of table2 pairwise.
	 */
	protected static class Join
	{
		String table1;
		String[] columns1;
		String table2;
		String[] columns2;
		int type;

		Join(String table1, String[] columns1, String table2, String[] columns2, int type)
		{
			this.table1 = table1;
			this.columns1 = columns1;
			this.table2 = table2;
			this.columns2 = columns2;
			this.type = type;
		}

		/**
		 * columns2 must have at least as many entries as columns1. Pairs are matched by index and
		 * any extra columns2 entries are ignored. Example: columns {A, B} and {X, Y} with refs T1
		 * and T2 give "T1.A = T2.X AND T1.B = T2.Y".
		 */
		String getCondition(String ref1, String ref2)
		{
			StringBuffer condition = new StringBuffer();
			for (int i = 0; i < columns1.length; i++)
			{
				if (i > 0) condition.append(" " + SQL_AND + " ");
				condition.append(ref1 + "." + columns1[i] + " = " + ref2 + "." + columns2[i]);
			}
			return condition.toString();
		}
	}

	public SqlQueryGenerator()
	{
		this(ENTRY_LEVEL_SQL_92, null, null);
	}

	public SqlQueryGenerator(int queryMode, String globalEscapeDelimiter, String unicodeFieldPrefix)
	{
		this.queryMode = queryMode;
		// A null or empty delimiter keeps the single quote, so prepStringForQuery always has a
		// quote to wrap values in.
		if (globalEscapeDelimiter != null && globalEscapeDelimiter.length() > 0)
		{
			this.escapeDelimiter = globalEscapeDelimiter;
		}
		this.unicodeFieldPrefix = unicodeFieldPrefix;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Building the query
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Empties the query: tables, selections, joins, where clauses and sort order.
	 */
	public void clear()
	{
		distinctKeyword = null;
		tables.removeAllElements();
		isolatedSelections.removeAllElements();
		joins.removeAllElements();
		whereClauses.removeAllElements();
		clearOrderBys();
	}

	/**
	 * Sets the keyword written after SELECT, e.g. "DISTINCT"; null for none.
	 */
	public void setDistinctKeyword(String distinctKeyword)
	{
		this.distinctKeyword = distinctKeyword;
	}

	/**
	 * A table that is already in the query (the name matched without regard to case) keeps its own
	 * alias. Only the new table's column selections are carried over to it.
	 */
	public void addTable(SqlTable table)
	{
		SqlTable existing = getTableByTableName(table.getTableName());
		if (existing == null)
		{
			tables.addElement(table);
		}
		else
		{
			for (int i = 0; i < table.getColumnSelections().size(); i++)
			{
				existing.addColumnSelection((SqlColumnSelection)table.getColumnSelections().elementAt(i));
			}
		}
	}

	public void addTable(String tableName, String column)
	{
		addTable(tableName, null, column);
	}

	public void addTable(String tableName, String[] columns)
	{
		addTable(tableName, null, columns);
	}

	public void addTable(String tableName, String alias, String column)
	{
		addTable(tableName, alias, new Object[] { column });
	}

	public void addTable(String tableName, String alias, String[] columns)
	{
		addTable(tableName, alias, (Object[])columns);
	}

	/**
	 * Adds a table with the columns selected from it: <code>String</code> column names
	 * (written with the table name before them) or <code>SqlColumnSelection</code>s.
	 * Adding a table already in the query adds the columns to it.
	 */
	public void addTable(String tableName, String alias, Object[] columns)
	{
		SqlTable table = getTableByTableName(tableName);
		if (table == null)
		{
			table = new SqlTable(tableName, alias);
			tables.addElement(table);
		}
		// Null entries are skipped. A null or empty array only registers the table, which is how
		// addJoin puts a table into FROM without selecting from it.
		for (int i = 0; (columns != null) && (i < columns.length); i++)
		{
			if (columns[i] instanceof SqlColumnSelection)
			{
				table.addColumnSelection((SqlColumnSelection)columns[i]);
			}
			else if (columns[i] != null)
			{
				table.addColumnSelection(columns[i].toString());
			}
		}
	}

	/**
	 * Returns the table of that name in this query, or null.
	 */
	public SqlTable getTableByTableName(String tableName)
	{
		for (int i = 0; i < tables.size(); i++)
		{
			SqlTable table = (SqlTable)tables.elementAt(i);
			// Names match without regard to case. getFromClause keeps the same rule by
			// upper-casing the names it has placed.
			if (table.getTableName().equalsIgnoreCase(tableName))
			{
				return table;
			}
		}
		return null;
	}

	/**
	 * Selects a column of a table; the table is added when it is not in the query yet.
	 */
	public void addColumnSelection(String tableName, String column)
	{
		addTable(tableName, null, column);
	}

	/**
	 * Drops the columns selected from a table; the table stays in the query.
	 */
	public void clearColumnSelections(String tableName)
	{
		SqlTable table = getTableByTableName(tableName);
		if (table != null)
		{
			table.clearColumnSelections();
		}
	}

	/**
	 * Selects an expression that belongs to no one table, e.g.
	 * <code>IRFIELDS.FieldID AS ofid</code>.
	 */
	public void addIsolatedSelection(String selection)
	{
		isolatedSelections.addElement(selection);
	}

	public void addJoin(String table1, String table2, String column, int joinType)
	{
		addJoin(table1, new String[] { column }, table2, new String[] { column }, joinType);
	}

	public void addJoin(String table1, String table2, String[] columns, int joinType)
	{
		addJoin(table1, columns, table2, columns, joinType);
	}

	public void addJoin(String table1, String column1, String table2, String column2, int joinType)
	{
		addJoin(table1, new String[] { column1 }, table2, new String[] { column2 }, joinType);
	}

	public void addJoin(String table1, String[] columns1, String table2, String[] columns2, int joinType)
	{
		// Both tables must be in the table list so getFromClause can write their FROM names and
		// aliases. A table added here selects no columns.
		if (getTableByTableName(table1) == null) addTable(table1, null, new String[0]);
		if (getTableByTableName(table2) == null) addTable(table2, null, new String[0]);
		joins.addElement(new Join(table1, columns1, table2, columns2, joinType));
	}

	/**
	 * Adds a where clause; all clauses are joined with AND.
	 *
	 * @return the index of the clause, for <code>removeWhereAppendage</code>.
	 */
	public int appendToWhere(String clause)
	{
		whereClauses.addElement(clause);
		return whereClauses.size() - 1;
	}

	/**
	 * Removes a clause added by <code>appendToWhere</code>.
	 *
	 * @return the clause removed, or null.
	 */
	public String removeWhereAppendage(int index)
	{
		if (index < 0 || index >= whereClauses.size())
		{
			return null;
		}
		String removed = (String)whereClauses.elementAt(index);
		// The element is nulled rather than removed so that the indexes appendToWhere handed out
		// for later clauses stay valid. Example: with clauses 0, 1 and 2, removing 1 leaves clause
		// 2 at index 2. getQuery skips nulls.
		whereClauses.setElementAt(null, index);
		return removed;
	}

	/**
	 * Sorts by a column of a table, after the sort columns added before.
	 */
	public void addOrderBy(String tableName, String column)
	{
		// With no table name the column is written as given, e.g. an alias or an expression.
		orderBys.addElement((tableName == null || tableName.length() == 0) ? column : (tableName + "." + column));
	}

	/**
	 * Sets the whole sort order as it stands after ORDER BY; it comes before the
	 * columns given to <code>addOrderBy</code>.
	 */
	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}

	public void clearOrderBys()
	{
		orderBys.removeAllElements();
		orderBy = null;
	}

	//------------------------------------------------------------------------------------------------------------------
	// Writing the query
	//------------------------------------------------------------------------------------------------------------------

	public String getQuery()
	{
		return getQuery(true);
	}

	/**
	 * Writes the SELECT query from the present tables, joins, clauses and sort order.
	 *
	 * @param rebuild the query is written anew on every call, so the where clauses
	 *                added or removed since the last call always count.
	 */
	public String getQuery(boolean rebuild)
	{
		StringBuffer query = new StringBuffer(SQL_SELECT + " ");

		if (distinctKeyword != null && distinctKeyword.length() > 0)
		{
			query.append(distinctKeyword + " ");
		}

		// the tables' columns first, then the isolated selections (INSERT ... SELECT and UNION callers rely on that order)
		Vector selections = new Vector();
		for (int i = 0; i < tables.size(); i++)
		{
			selections.addAll(((SqlTable)tables.elementAt(i)).getSelectList());
		}
		selections.addAll(isolatedSelections);
		query.append(selections.isEmpty() ? "*" : join(selections, ", "));

		// getFromClause fills this with the conditions of joins whose two tables were already
		// placed. Those conditions come before the caller's clauses.
		Vector where = new Vector();
		query.append(" " + SQL_FROM + " " + getFromClause(where));

		for (int i = 0; i < whereClauses.size(); i++)
		{
			// Removed and blank clauses are left out. Each kept clause is parenthesised so that an
			// OR inside it cannot bind across the AND.
			if (whereClauses.elementAt(i) != null && ((String)whereClauses.elementAt(i)).trim().length() > 0)
			{
				where.addElement("(" + whereClauses.elementAt(i) + ")");
			}
		}
		if (!where.isEmpty())
		{
			query.append(" " + SQL_WHERE + " " + join(where, " " + SQL_AND + " "));
		}

		Vector order = new Vector();
		// The whole sort string set by setOrderBy goes first, and the addOrderBy columns follow it
		// as tie-breakers.
		if (orderBy != null && orderBy.trim().length() > 0) order.addElement(orderBy);
		order.addAll(orderBys);
		if (!order.isEmpty())
		{
			query.append(" " + SQL_ORDER_BY + " " + join(order, ", "));
		}

		return query.toString();
	}

	/**
	 * Writes the FROM clause: the first table, then each joined table with its join,
	 * then the tables no join names.  The condition of a join between two tables that
	 * already stand in the clause goes into <code>where</code>.
	 */
	protected String getFromClause(Vector where)
	{
		if (tables.isEmpty())
		{
			return "";
		}

		// placed holds the upper-cased names of the tables already written, matching the
		// case-insensitive rule of getTableByTableName.
		Vector placed = new Vector();
		Vector pending = new Vector(joins);
		SqlTable first = (SqlTable)tables.elementAt(0);
		StringBuffer from = new StringBuffer(first.getFromName());
		placed.addElement(first.getTableName().toUpperCase());

		// Each pass writes every pending join that touches a placed table. When a pass writes
		// none, the fallback below places a new table, so every pass removes a join or adds a
		// table and the loop ends.
		while (!pending.isEmpty())
		{
			boolean progress = false;
			for (Iterator it = pending.iterator(); it.hasNext();)
			{
				Join join = (Join)it.next();
				boolean has1 = placed.contains(join.table1.toUpperCase());
				boolean has2 = placed.contains(join.table2.toUpperCase());
				if (!has1 && !has2)
				{
					continue;
				}
				// Both tables are already in the clause, so the condition goes to WHERE. An outer
				// join between two placed tables is therefore applied as a plain match.
				if (has1 && has2)
				{
					where.addElement("(" + getJoinCondition(join) + ")");
				}
				else
				{
					String newTable = has1 ? join.table2 : join.table1;
					int type = join.type;
					// the new table comes second in the clause, so the kept side flips
					if (!has1 && type != JOIN_INNER)
					{
						// Example: a join (A, B, LEFT) reached when only B is placed is written "B
						// RIGHT JOIN A", which still keeps every row of A.
						type = (type == JOIN_LEFT_OUTER) ? JOIN_RIGHT_OUTER : JOIN_LEFT_OUTER;
					}
					String keyword = (type == JOIN_LEFT_OUTER) ? SQL_LEFT_JOIN :
						(type == JOIN_RIGHT_OUTER) ? SQL_RIGHT_JOIN : SQL_INNER_JOIN;
					SqlTable table = getTableByTableName(newTable);
					from.append(" " + keyword + " " + (table != null ? table.getFromName() : newTable)
						+ " " + SQL_ON + " " + getJoinCondition(join));
					placed.addElement(newTable.toUpperCase());
				}
				it.remove();
				progress = true;
			}
			if (!progress)
			{
				// no pending join touches a placed table: bring in the next one
				Join join = (Join)pending.elementAt(0);
				// table1 of the first pending join is brought in by CROSS JOIN with no condition.
				// On the next pass that join finds table1 placed and is written normally.
				SqlTable table = getTableByTableName(join.table1);
				from.append(" " + SQL_CROSS_JOIN + " " + (table != null ? table.getFromName() : join.table1));
				placed.addElement(join.table1.toUpperCase());
			}
		}

		// Tables named by no join are added by CROSS JOIN in the order they were added. Index 0 is
		// skipped because the first table is already written.
		for (int i = 1; i < tables.size(); i++)
		{
			SqlTable table = (SqlTable)tables.elementAt(i);
			if (!placed.contains(table.getTableName().toUpperCase()))
			{
				from.append(" " + SQL_CROSS_JOIN + " " + table.getFromName());
				placed.addElement(table.getTableName().toUpperCase());
			}
		}

		return from.toString();
	}

	private String getJoinCondition(Join join)
	{
		SqlTable t1 = getTableByTableName(join.table1);
		SqlTable t2 = getTableByTableName(join.table2);
		// A condition uses the reference name (alias) of a table in the query, else the bare table
		// name.
		return join.getCondition((t1 != null) ? t1.getReferenceName() : join.table1,
			(t2 != null) ? t2.getReferenceName() : join.table2);
	}

	protected static String join(Collection parts, String separator)
	{
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = parts.iterator(); it.hasNext();)
		{
			buffer.append(it.next());
			if (it.hasNext()) buffer.append(separator);
		}
		return buffer.toString();
	}

	/**
	 * Returns a query that counts the rows of the given query, in the column
	 * <code>countName</code>.
	 */
	public static String getCountQuery(String query, String countName)
	{
		// SQL 92 requires a name for a derived table in FROM, hence CountedRows. The inner query
		// is used as given, so it must be valid as a subquery.
		return SQL_SELECT + " " + SQL_COUNT_ALL + " " + SQL_AS + " " + countName
			+ " " + SQL_FROM + " (" + query + ") " + SQL_AS + " CountedRows";
	}

	/**
	 * Returns a query that counts the rows of the given query.  The rows are counted as
	 * the query returns them, so a DISTINCT query and a query over joined tables are
	 * counted the same way.
	 */
	public static String getCountQuery(String query, String countName, boolean distinct, boolean joinedTables)
	{
		return getCountQuery(query, countName);
	}

	//------------------------------------------------------------------------------------------------------------------
	// Values
	//------------------------------------------------------------------------------------------------------------------

	/**
	 * Doubles the quote (and the backslash, an escape in some databases) in a string value.
	 */
	public String escapeQuotes(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuffer escaped = new StringBuffer(s.length() + 8);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// A backslash is doubled before the delimiter test, so it is doubled even when the
			// delimiter holds one. Example with delimiter ': O'Neil\x becomes O''Neil\\x.
			if (c == '\\')
			{
				escaped.append("\\\\");
			}
			else if (escapeDelimiter.indexOf(c) >= 0)
			{
				// Every character of the delimiter string is doubled where it occurs.
				escaped.append(c).append(c);
			}
			else
			{
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Returns the string as a quoted SQL string value.
	 */
	public String prepStringForQuery(String s)
	{
		return prepStringForQuery(s, true);
	}

	/**
	 * Returns the string as a quoted SQL string value; a null string is SQL NULL.
	 *
	 * @param escapeAnyQuotes whether the quotes within the string are escaped.
	 */
	public String prepStringForQuery(String s, boolean escapeAnyQuotes)
	{
		if (s == null)
		{
			return "NULL";
		}
		String prefix = "";
		if (unicodeFieldPrefix != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				// One character above 127 adds the prefix for the whole value, and an all-ASCII
				// value gets none. Example with prefix N: café becomes N'café'.
				if (s.charAt(i) > 127)
				{
					prefix = unicodeFieldPrefix;
					break;
				}
			}
		}
		// With escapeAnyQuotes false the caller must already have escaped the value, because it is
		// written between the delimiters as given.
		return prefix + escapeDelimiter + (escapeAnyQuotes ? escapeQuotes(s) : s) + escapeDelimiter;
	}

	/**
	 * Adds a column to the column list and its value to the value list of an INSERT
	 * query, with a comma before each but the first.
	 *
	 * @param type VALUE_TYPE_STRING (quoted) or VALUE_TYPE_NUMBER (as it is; an empty
	 *             value is NULL).
	 */
	public void appendFieldAndValue(StringBuffer fields, String fieldName, int type, StringBuffer values, String value)
	{
		if (fields.length() > 0) fields.append(", ");
		fields.append(fieldName);
		if (values.length() > 0) values.append(", ");
		// Any type other than VALUE_TYPE_STRING is written unquoted.
		if (type == VALUE_TYPE_STRING)
		{
			values.append(prepStringForQuery(value));
		}
		else
		{
			// A null or blank number becomes NULL. Otherwise the trimmed text is written as it is,
			// so it must already be valid SQL for the column.
			values.append((value == null || value.trim().length() == 0) ? "NULL" : value.trim());
		}
	}

	public void appendFieldAndValue(StringBuffer fields, String fieldName, int type, StringBuffer values, int value)
	{
		appendFieldAndValue(fields, fieldName, type, values, String.valueOf(value));
	}

	public void appendFieldAndValue(StringBuffer fields, String fieldName, int type, StringBuffer values, long value)
	{
		appendFieldAndValue(fields, fieldName, type, values, String.valueOf(value));
	}

	/**
	 * A boolean is written as 1 or 0.
	 */
	public void appendFieldAndValue(StringBuffer fields, String fieldName, int type, StringBuffer values, boolean value)
	{
		// With VALUE_TYPE_STRING the boolean is written quoted, as '1' or '0'.
		appendFieldAndValue(fields, fieldName, type, values, value ? "1" : "0");
	}

	//------------------------------------------------------------------------------------------------------------------
	// Looking at the database
	//------------------------------------------------------------------------------------------------------------------

	public static boolean doesColumnExist(DatabaseConnector connector, String columnName, String tableName)
	{
		return doesColumnExist(connector, new String[] { columnName }, tableName, true);
	}

	/**
	 * @param ignoreCase whether the column names are compared without regard to case.
	 */
	public static boolean doesColumnExist(DatabaseConnector connector, String columnName, String tableName, boolean ignoreCase)
	{
		return doesColumnExist(connector, new String[] { columnName }, tableName, ignoreCase);
	}

	public static boolean doesColumnExist(DatabaseConnector connector, Vector columnNames, String tableName)
	{
		return doesColumnExist(connector, (String[])columnNames.toArray(new String[columnNames.size()]), tableName, true);
	}

	public static boolean doesColumnExist(DatabaseConnector connector, String[] columnNames, String tableName)
	{
		return doesColumnExist(connector, columnNames, tableName, true);
	}

	/**
	 * Returns true when the table has all the named columns.
	 */
	public static boolean doesColumnExist(DatabaseConnector connector, String[] columnNames, String tableName, boolean ignoreCase)
	{
		// An empty list of names returns true. The result getColumnNames leaves open on the
		// connector is not closed here.
		String[] existing = getColumnNames(connector, tableName);
		for (int i = 0; i < columnNames.length; i++)
		{
			boolean found = false;
			for (int j = 0; j < existing.length && !found; j++)
			{
				found = ignoreCase ? existing[j].equalsIgnoreCase(columnNames[i]) : existing[j].equals(columnNames[i]);
			}
			if (!found)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the width of a column (its display size), or -1 when the table or the
	 * column is not there.
	 */
	public static int getDataColumnLength(String tableName, String columnName, DatabaseConnector connector)
	{
		String[] names = getColumnNames(connector, tableName);
		// The sizes come from the result still open after getColumnNames and are matched to the
		// names by position. The connector is closed before the search, so it is closed even when
		// no column matches.
		int[] sizes = connector.getColumnSizes();
		connector.close();
		for (int i = 0; i < names.length && i < sizes.length; i++)
		{
			if (names[i].equalsIgnoreCase(columnName))
			{
				return sizes[i];
			}
		}
		return -1;
	}

	/**
	 * Reads the column names of a table from an empty query over it; the connector's
	 * result stays open for the column sizes.
	 */
	protected static String[] getColumnNames(DatabaseConnector connector, String tableName)
	{
		// 1 = 0 returns no rows, but the result still carries the table's column names and sizes.
		// The table name is written into the SQL as given.
		connector.setQuery(SQL_SELECT + " * " + SQL_FROM + " " + tableName + " " + SQL_WHERE + " 1 = 0");
		connector.runQuery();
		return connector.getFieldNames();
	}
}
