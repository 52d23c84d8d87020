/*
 * Holds the SQL keywords as string constants, so classes that build query text, such as SqlTable,
 * which implements this interface, can use them by their bare names.
 */
package com.talrabex.insight.server.backend;

/**
 * The SQL words the query generator writes.
 */
public interface SqlReservedWords
{
	public static final String SQL_SELECT = "SELECT";
	public static final String SQL_FROM = "FROM";
	public static final String SQL_WHERE = "WHERE";
	public static final String SQL_AND = "AND";
	public static final String SQL_ON = "ON";
	public static final String SQL_AS = "AS";
	public static final String SQL_ORDER_BY = "ORDER BY";
	public static final String SQL_INNER_JOIN = "INNER JOIN";
	public static final String SQL_LEFT_JOIN = "LEFT OUTER JOIN";
	public static final String SQL_RIGHT_JOIN = "RIGHT OUTER JOIN";
	public static final String SQL_CROSS_JOIN = "CROSS JOIN";
	/**
	 * A whole select term rather than a keyword; it counts every row, NULLs included.
	 */
	public static final String SQL_COUNT_ALL = "COUNT(*)";
}
