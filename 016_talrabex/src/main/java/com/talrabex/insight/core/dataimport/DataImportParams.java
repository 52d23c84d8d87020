package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.EnhancedProperties;

import java.io.File;
import java.util.Properties;

/**
 * Holds connection, query and file-format settings for an import; setters of file-format values
 * and credentials also copy them into props, the others change only the field.
 */
public class DataImportParams
    implements DataImportConstants
{
    /**
     * @return the carriageReturnEscape
     */
    public String getCarriageReturnEscape() {
        return carriageReturnEscape;
    }

    /**
     * @return the doubleQuoteExcape
     */
    public String getDoubleQuoteExcape() {
        return doubleQuoteExcape;
    }

    /**
     * @return the fileExtension
     */
    public String getFileExtension() {
        return fileExtension;
    }

    /**
     * @return the jdbcDriverName
     */
    public String getJdbcDriverName() {
        return jdbcDriverName;
    }

    /**
     * @return the jdbcDriverPrefix
     */
    public String getJdbcDriverPrefix() {
        return jdbcDriverPrefix;
    }

    /**
     * @return the jdbcUrl
     */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * @return the lineBreakEscape
     */
    public String getLineBreakEscape() {
        return lineBreakEscape;
    }

    /**
     * @return the maxFileSize
     */
    public long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return the separator
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * @return the sqlStatement
     */
    public String getSqlStatement() {
        return sqlStatement;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the xmlFileName
     */
    public String getXmlFileName() {
        return xmlFileName;
    }

    /**
     * @return the props
     */
    public Properties getProps() {
        return props;
    }

    //Carriage Return String Representation
    private String carriageReturnEscape = "~CR~";

    //Encoding of the data file
    private String fileEncoding = DataImportParams.DEFAULT_FILE_ENCODING;

    /**
     * Filled only by setters, never by the EnhancedProperties constructor, so it holds just the
     * values changed after construction.
     */
    private Properties props = new Properties();

    //String Representation of a double quote
    private String doubleQuoteExcape = "\"\"";

    //extension of the file where exported data will be placed
    private String fileExtension = ".csv";

    //Driver used for DB connection
    private String jdbcDriverName = "sun.jdbc.odbc.JdbcOdbcDriver";

    //Prefix (eg DB2, Oracle) used for DB connection
    private String jdbcDriverPrefix = "jdbc:odbc:";

    //DB connection string. e.g. FOR ODBC "jdbc:odbc:yourdatabasedsnname"
    private String jdbcUrl = "";

    //User ID required to access database.
    private String username = "";

    //Password required to access database.
    private String password = "";

    //sql select statement
    private String sqlStatement = "SELECT * FROM ";

    //Line Break String Representation
    private String lineBreakEscape = "~LF~";

    //name of the xml file to save the data to
    private String xmlFileName;

    //Field separator
    private char separator = '\t';

    //Max file size.
    private long maxFileSize = 1500000000L;

    public DataImportParams(){}

    //Reads the parameters from the given properties, falling back to the defaults
    public DataImportParams(EnhancedProperties eprops)
    {
        // With null, every field keeps its declared default, as with the no-argument constructor.
        if (eprops != null)
        {
            separator           = eprops.getCharProperty("separator", '\t');
            maxFileSize         = eprops.getLongProperty("maxFileSize", 1500000000L);
            jdbcDriverName      = eprops.getProperty("JDBCDriverName", "sun.jdbc.odbc.JdbcOdbcDriver");
            jdbcDriverPrefix    = eprops.getProperty("JDBCUrlPrefix", "jdbc:odbc:");
            jdbcUrl             = eprops.getProperty("databaseConnect", "");
            username            = eprops.getProperty("username", "");
            password            = eprops.getProperty("password", "");
            sqlStatement        = eprops.getProperty("sqlStatement", "SELECT * FROM ");
            lineBreakEscape     = eprops.getProperty("lineBreakEscape", "~LF~");
            carriageReturnEscape= eprops.getProperty("carriageReturnEscape", "~CR~");
            // The key is spelled "doubleQouteEscape" here and in setDoubleQuoteExcape; both must
            // stay in step or the value stops round-tripping.
            doubleQuoteExcape   = eprops.getProperty("doubleQouteEscape", "\"\"");
            fileExtension       = eprops.getProperty("fileExtension", ".csv");
            // The key "charset" matches the one setFileEncoding writes to props.
            fileEncoding        = eprops.getProperty("charset", DEFAULT_FILE_ENCODING);

        }
    }


    /**
     * Writes props key "carriageReturnEscape", the same key the constructor reads.
     */
    public void setCarriageRetureEscape(String carriageReturnEscape)
    {
        this.carriageReturnEscape = carriageReturnEscape;
        props.put("carriageReturnEscape", carriageReturnEscape);
    }

    public String getFileEncoding(){
        return(fileEncoding);
    }

    /**
     * @param fileEncoding
     *      Sets the encoding of the data file. If fileEncoding
     *      is null, then the property reference will be removed from the props
     *      instance member.
     */
    public void setFileEncoding(String fileEncoding){    
        this.fileEncoding = fileEncoding;
        // Removing rather than storing null matters because Properties rejects null values.
        if (fileEncoding == null) {
            props.remove("charset");
        }
        else {
            props.put("charset", fileEncoding);
        }
    }

    // method to set the db driver params for a built in profile (mssql, oracle, db2, otherwise odbc)
    public void setDBDriverProfile(String databaseType, String databaseConnect, String username, String password)
    {
        String driverType;
        String jdbcDriverPrefix;


        // Comparison is case sensitive; "MSSQL" or null falls through to the ODBC profile.
        if ("mssql".equals(databaseType))
        {
            jdbcDriverPrefix = "jdbc:inetdae7:";
            driverType = "com.inet.tds.TdsDriver";
        }
        else if ("oracle".equals(databaseType))
        {
            jdbcDriverPrefix = "jdbc:oracle:thin:";
            driverType = "oracle.jdbc.driver.OracleDriver";
        }
        else if ("db2".equals(databaseType))
        {
            jdbcDriverPrefix = "jdbc:db2:";
            driverType = "com.ibm.db2.jcc.DB2Driver";
        }
        else
        {
            jdbcDriverPrefix = "jdbc:odbc:";
            driverType = "sun.jdbc.odbc.JdbcOdbcDriver";
        }

        setDBDriverProfile(jdbcDriverPrefix, driverType, databaseConnect, username, password);
    }

    // method to set some of the db driver params for custom user specified servers
     public void setDBDriverProfile(String jdbcDriverPrefix, String driverType, String databaseConnect, String username, String password)
     {

            setJdbcDriverPrefix(jdbcDriverPrefix);
            setJdbcDriverName(driverType);
            // Reads the prefix back after setting it, so the URL is prefix plus connect string,
            // e.g. "jdbc:oracle:thin:" + "@host:1521:db".
            setJdbcUrl((getJdbcDriverPrefix()) + databaseConnect);
            // Username and password also go into props, while driver name, prefix and URL do not.
            setUsername(username);
            setPassword(password);
     }

    public void setDoubleQuoteExcape(String doubleQuoteExcape)
    {
        this.doubleQuoteExcape = doubleQuoteExcape;
        // Uses the same misspelled key the constructor reads.
        props.put("doubleQouteEscape", doubleQuoteExcape);
    }

    //method to set some db driver params for a file
    public void  setFileDriverProfile(File inputFile, String sep)
    {

            //relique csv driver, configured by a metadata xml file next to the input file
            setJdbcDriverPrefix("jdbc:relique:csv:");
            setJdbcDriverName("org.relique.jdbc.csv.CsvDriver");
            // Only the first character of sep becomes the separator; an empty sep throws
            // StringIndexOutOfBoundsException.
            setSeparator(sep);

            String tableName = CoreUtilities.getFileFirstName(inputFile.getName());
            // A file given without a parent directory makes getParentFile return null and this
            // line throw.
            String parentDirectory = inputFile.getParentFile().toString();
            //NOTE: table name and config file name must be the same except for extension

            xmlFileName = "" + parentDirectory + "\\" + tableName + ".xml";
            // The URL names the directory, not the file; the table is the file's first name, e.g.
            // "C:\data\items.txt" gives table "items" and "C:\data\items.xml".
            setJdbcUrl((getJdbcDriverPrefix()) + parentDirectory);

            String ext = CoreUtilities.getFileExtension(inputFile);
            setFileExtension(ext);

            // Relies on the table name matching the file's first name, as the note above requires.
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
        // Not copied to props, unlike the constructor's "maxFileSize" key.
        this.maxFileSize = maxFileSize;
    }

    public void setPassword(String password)
    {
        this.password = password;
        props.put("password", password);
    }

    public void setSeparator(String separatorValue)
    {
        // Keeps only the first character, while props keeps the whole string given.
        separator = separatorValue.charAt(0);
        props.put("separator", separatorValue);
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
