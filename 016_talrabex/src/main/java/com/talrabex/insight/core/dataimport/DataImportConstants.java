/*
 * Holds the key names read from import and destination profiles, the default value for each key,
 * and fixed integer codes for source types and CSV delimiter choices.
 */
package com.talrabex.insight.core.dataimport;

public interface DataImportConstants
{
	// Destination profile parameter names
	public static final String FILE_EXTENSION = "fileExtension";
	public static final String SEPARATOR = "separator";
	public static final String MAXFILESIZE = "maxFileSize";
	public static final String CREATE = "create";
	public static final String SUPPRESS_HEADERS = "suppressHeaders";
	public static final String CHARSET = "charset";
	public static final String DEFAULT_IMPORT_PROP_FILENAME =
		"InsightDataImport.dat";
	public static final String LINE_BREAK_ESCAPE = "lineBreakEscape";
	public static final String DOUBLE_QUOTE_ESCAPE = "doubleQouteEscape";
	public static final String CARRIAGE_RETURN_ESCAPE = "carriageReturnEscape";

	// Database and Import constants
	public static final String JDBC_DRIVER_NAME = "JDBCDriverName";
	public static final String JDBC_URL_PREFIX = "JDBCUrlPrefix";
	public static final String DATABASE_CONNECT = "databaseConnect";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String SQL_STATEMENT = "sqlStatement";

	public static final String DEFAULT_EXTENSION = ".csv";
	public static final char DEFAULT_SEPARATOR = '\t';
	public static final boolean DEFAULT_SUPPRESS = false;
	public static final boolean DEFAULT_CREATE = false;
	/**
	 * Default size limit of 1500000000, declared long; the matching key is maxFileSize.
	 */
	public static final long DEFAULT_FILE_MAXSIZE = 1500000000;
	public static final String DEFAULT_LINE_BREAK_ESCAPE = "~LF~";
	/**
	 * Two double-quote characters, the usual CSV way of writing a quote that appears inside a
	 * field.
	 */
	public static final String DEFAULT_DOUBLE_QUOTE_ESCAPE = "\"\"";
	public static final String DEFAULT_CARRIAGE_RETURN_ESCAPE = "~CR~";
	public static final String DEFAULT_FILE_ENCODING = "UTF-8";
	public static final String DEFAULT_DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
	/**
	 * JDBC-ODBC bridge URLs take the form jdbc:odbc: followed by a data source name.
	 */
	public static final String DEFAULT_JDBC_PREFIX = "jdbc:odbc:";
	public static final String DEFAULT_DATABASE_CONNECT = "";
	public static final String DEFAULT_USERNAME = "";
	public static final String DEFAULT_PASSWORD = "";
	/**
	 * Ends with a space and names no table, so a table name must follow before it works as a
	 * query.
	 */
	public static final String DEFAULT_SQL_STATEMENT = "SELECT * FROM ";

	public static final int SOURCE_TYPE_CSV = 0;
	public static final int SOURCE_TYPE_XML = 1;
	/**
	 * Delimiter codes run from 0 to 4 and overlap the source type codes, so a code only has
	 * meaning next to the setting it belongs to.
	 */
	public static final int CSV_DELIMITER_COMMA = 0;
	public static final int CSV_DELIMITER_SPACE = 1;
	public static final int CSV_DELIMITER_TAB = 2;
	public static final int CSV_DELIMITER_SEMICOLON = 3;
	public static final int CSV_DELIMITER_OTHER = 4;

}
