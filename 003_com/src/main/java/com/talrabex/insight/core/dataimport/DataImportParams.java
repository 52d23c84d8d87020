package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.EnhancedProperties;

import java.io.File;
import java.util.Properties;

/**
 * Holds the settings for one data import: column separator, size limit, JDBC connection, source
 * query, escape strings and file encoding. Setters that write to props also record the value under
 * the same key the EnhancedProperties constructor reads, so props can rebuild an equal instance.
 */
public class DataImportParams implements DataImportConstants
{
	// Separator denotes the seperator character in a linear data file
	// that separates data columns.
	private char separator = '\t';

	/**
	*  The Defalt Maximum File Size, in bytes - 1.5 Gigs
	**/
	private long maxFileSize  = 1500000000;

	private String jdbcDriverName = "sun.jdbc.odbc.JdbcOdbcDriver";
	private String jdbcDriverPrefix = "jdbc:odbc:";
	private String jdbcUrl = "";
	private String username = "";
	private String password = "";
	private String sqlStatement = "SELECT * FROM ";
	private String lineBreakEscape = "~LF~";
	private String carriageReturnEscape = "~CR~";
	private String doubleQuoteExcape = "\"\"";
	private String fileExtension = ".csv";
	private String fileEncoding = DEFAULT_FILE_ENCODING;
	private String xmlFileName;
	// Properties recorded by the setters
	private Properties props = new Properties();

	public DataImportParams()
	{
	}

	/**
	 * A null eprops leaves every field at its declared default. Each key's fallback repeats the
	 * field initializer, so both constructors agree on defaults.
	 */
	public DataImportParams(EnhancedProperties eprops)
	{
		if (eprops != null)
		{
			separator = eprops.getCharProperty("separator", '\t');
			maxFileSize = eprops.getLongProperty("maxFileSize", 1500000000);

			jdbcDriverName = eprops.getProperty("JDBCDriverName", "sun.jdbc.odbc.JdbcOdbcDriver");
			jdbcDriverPrefix = eprops.getProperty("JDBCUrlPrefix", "jdbc:odbc:");
			jdbcUrl = eprops.getProperty("databaseConnect", "");
			username = eprops.getProperty("username", "");
			password = eprops.getProperty("password", "");
			sqlStatement = eprops.getProperty("sqlStatement", "SELECT * FROM ");
			lineBreakEscape = eprops.getProperty("lineBreakEscape", "~LF~");
			carriageReturnEscape = eprops.getProperty("carriageReturnEscape", "~CR~");
			// The key is spelled "doubleQouteEscape" here and in setDoubleQuoteExcape; both must
			// change together or saved values will not be read back.
			doubleQuoteExcape = eprops.getProperty("doubleQouteEscape", "\"\"");
			fileExtension = eprops.getProperty("fileExtension", ".csv");
			fileEncoding = eprops.getProperty("charset", DEFAULT_FILE_ENCODING);
		}
	}

	public String getCarriageReturnEscape()
	{
		return carriageReturnEscape;
	}

	public String getDoubleQuoteExcape()
	{
		return doubleQuoteExcape;
	}

	public String getFileExtension()
	{
		return fileExtension;
	}

	public String getJdbcDriverName()
	{
		return jdbcDriverName;
	}

	public String getJdbcDriverPrefix()
	{
		return jdbcDriverPrefix;
	}

	public String getJdbcUrl()
	{
		return jdbcUrl;
	}

	public String getLineBreakEscape()
	{
		return lineBreakEscape;
	}

	public long getMaxFileSize()
	{
		return maxFileSize;
	}

	public String getPassword()
	{
		return password;
	}

	public char getSeparator()
	{
		return separator;
	}

	public String getSqlStatement()
	{
		return sqlStatement;
	}

	public String getUsername()
	{
		return username;
	}
	/**
	 * Gets the xmlFileName attribute of the DataImportParams object
	 *
	 * @return   The xmlFileName value
	 */
	public String getXmlFileName()
	{
		return xmlFileName;
	}
	/**
	 * Holds only values set through recording setters. Driver name, prefix, URL, SQL statement and
	 * max file size are never put here.
	 */
	public Properties getProps()
	{
		return props;
	}

	public void setCarriageRetureEscape(String carriageReturnEscape)
	{
		this.carriageReturnEscape = carriageReturnEscape;
		props.put("carriageReturnEscape", carriageReturnEscape);
	}

	/** Returns the media import file encoding which can be used to open the text based
	 *  file used in a media or data import.  File encoding overrides can be placed in the
	 *  importer properties.
	 *
	 * @return  the default (or overriden) file encoding
	 */
	public String getFileEncoding()
	{
		return(fileEncoding);
	}


	/** Overrides the default media import file encoding which is used to open
	 *  the text based file used in a media or data import.
	 *
	 * @param  fileEncoding the new default media import file encoding
	 */
	public void setFileEncoding(String fileEncoding)
	{
		this.fileEncoding = fileEncoding;

		// Properties rejects null values, so a null encoding removes the key instead of storing
		// it.
		if (fileEncoding == null)
		{
			props.remove("charset");
		}
		else
		{
			props.put("charset", fileEncoding);
		}
	}

	/**
	 * Picks a driver prefix and class from databaseType. Comparison is case-sensitive, and null or
	 * any unknown name falls through to the JDBC-ODBC bridge.
	 */
	public void setDBDriverProfile(String databaseType, String databaseConnect, String username, String password)
	{
		String driverPrefix;
		String driverName;

		if ("mssql".equals(databaseType))
		{
			driverPrefix = "jdbc:inetdae7:";
			driverName = "com.inet.tds.TdsDriver";
		}
		else if ("oracle".equals(databaseType))
		{
			driverPrefix = "jdbc:oracle:thin:";
			driverName = "oracle.jdbc.driver.OracleDriver";
		}
		else if ("db2".equals(databaseType))
		{
			driverPrefix = "jdbc:db2:";
			driverName = "com.ibm.db2.jcc.DB2Driver";
		}
		else
		{
			driverPrefix = "jdbc:odbc:";
			driverName = "sun.jdbc.odbc.JdbcOdbcDriver";
		}

		setDBDriverProfile(driverPrefix, driverName, databaseConnect, username, password);
	}

	public void setDBDriverProfile(String driverPrefix, String driverName, String databaseConnect, String username, String password)
	{
		// Set the JDBC Driver Prefix
		setJdbcDriverPrefix(driverPrefix);
		// Set the JDBC Driver Name
		setJdbcDriverName(driverName);
		// Set the DataBase Connection
		setJdbcUrl(getJdbcDriverPrefix() + databaseConnect);
		// Set the Database Username
		setUsername(username);
		// Set the Database Password
		setPassword(password);
	}

	public void setDoubleQuoteExcape(String doubleQuoteExcape)
	{
		this.doubleQuoteExcape = doubleQuoteExcape;
		props.put("doubleQouteEscape", doubleQuoteExcape);
	}

	/**
	 * Points the CSV JDBC driver at the file's directory and queries the file by base name.
	 * Example: C:\data\items.csv gives URL "jdbc:relique:csv:C:\data", xmlFileName
	 * "C:\data\items.xml" and SQL "Select * from items". A file with no parent directory makes
	 * getParentFile() return null.
	 */
	public void setFileDriverProfile(File file, String separator)
	{
		setJdbcDriverPrefix("jdbc:relique:csv:");
		setJdbcDriverName("org.relique.jdbc.csv.CsvDriver");
		// Prefix must be set before setJdbcUrl below, which reads it back.
		setSeparator(separator);
		// Capture the file name without extension
		String tableName = CoreUtilities.getFileFirstName(file.getName());
		// Store the parent directory
		String sourcePath = file.getParentFile().toString();
		// Set the XML File Name
		xmlFileName = sourcePath + "\\" + tableName + ".xml";
		// The CSV driver treats the directory as the database
		setJdbcUrl(getJdbcDriverPrefix() + sourcePath);

		String ext = CoreUtilities.getFileExtension(file);

		setFileExtension(ext);
		// The file name is the table name
		setSqlStatement("Select * from " + tableName);
	}

	public void setFileExtension(String fileExtension)
	{
		this.fileExtension = fileExtension;
		props.put("fileExtension", fileExtension);
	}

	public void setJdbcDriverName(String jdbcDriverName)
	{
		this.jdbcDriverName = jdbcDriverName;
	}

	public void setJdbcDriverPrefix(String jdbcDriverPrefix)
	{
		this.jdbcDriverPrefix = jdbcDriverPrefix;
	}

	public void setJdbcUrl(String jdbcUrl)
	{
		this.jdbcUrl = jdbcUrl;
	}

	public void setLineBreakEscape(String lineBreakEscape)
	{
		this.lineBreakEscape = lineBreakEscape;
		props.put("lineBreakEscape", lineBreakEscape);
	}

	public void setMaxFileSize(long maxFileSize)
	{
		this.maxFileSize = maxFileSize;
	}

	public void setPassword(String password)
	{
		this.password = password;
		props.put("password", password);
	}

	/**
	 * Only the first character is used as the separator, while the whole string is recorded in
	 * props. An empty string throws StringIndexOutOfBoundsException.
	 */
	public void setSeparator(String propseparator)
	{
		separator = propseparator.charAt(0);
		props.put("separator", propseparator);
	}

	public void setSqlStatement(String sqlStatement)
	{
		this.sqlStatement = sqlStatement;
	}

	public void setUsername(String username)
	{
		this.username = username;
		props.put("username", username);
	}

}
