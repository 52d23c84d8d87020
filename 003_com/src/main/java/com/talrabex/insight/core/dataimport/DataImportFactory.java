package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.EnhancedProperties;

import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * <p>Title: DataImportFactory.java</p>
 * <p>Description: This class is the entry point for the DataImport packages functionality</p>
 * <pre>
 * To use this class, call (the Factory Pattern):
 *      - configure()          <-- Optional
 *      - getDataImportParams()
 *      - getImportModule()
 * </pre>
 * <pre>
 * To use the import module to perform a data import,
 * The DataImportModule must be configured as well.
 * in the Factory class, use getDataImportParams()
 * to access the DataImportParams class and configure
 * that as necessary.  The Data Import Parameters
 * dictate what type of SQL driver is used to access
 * the incoming data source.
 * Check out the DataImportParams.java for details.
 * </pre>
 * @see DataImportParams
  */

public class DataImportFactory {

	/**
	 * Stays null until configure() runs; getDataImportParams then passes null to DataImportParams.
	 */
	private static EnhancedProperties properties = null;

	/**
	 *  Configuration method. This will use the default relative path of
	 *  "InsightDataImport.dat" to try to load a configuration file.
	 *  If it fails, it defaults to internal defaults.
	 */
	public static void configure() {
		// The relative path is resolved against the working directory of the process.
		configure("InsightDataImport.dat");
	}

	/**
	 *  Configuration method. This will attempt to load the given
	 *  properties file with the given rel path name.
	 *  If the file properties can't be loaded, a message is logged.
	 *  Internal defaults will be used if the properties file cannot be found.
	 *
	 *@param  propsFilename  The name of the Properties file (relative path)
	 */
	public static void configure(String propsFilename) {
		// Replaces any earlier configuration; params built before this call keep the properties
		// they were given.
		properties = DataImportFactory.loadProperties(propsFilename);
	}

	/**
	 *  load the properties (configuration paremeters)
	 *
	 *@return    The properties value
	 */
	protected static EnhancedProperties loadProperties(String propsFilename) {
		// If the file cannot be read, this empty property set is returned and the import falls
		// back to its internal defaults.
		EnhancedProperties toReturn = new EnhancedProperties();

		try {
            CoreUtilities.logInfo("propsfile: " + propsFilename);
			FileInputStream fis = new FileInputStream(propsFilename);
			toReturn.load(fis);
			// Not reached when load throws, so the stream stays open on a read error.
			fis.close();
		} catch(IOException ioexc) {
			// Log the configuration exception here
			CoreUtilities.logInfo("Cannot read configuration file: "+propsFilename + " Using defaults");
		}

		return toReturn;
	}


	/** This method instantiates a DataImportModule
	*
	@param catalogTemplate is a BaseTemplate object used by the DataImportModule
	@return DataImportModule
	*/
	public static DataImportModule getImportModule(BaseTemplate catalogTemplate) throws ParserConfigurationException
	{
	    return new DataImportModule(catalogTemplate);
	}

	/**
	 * Method to return a DataImportParams object for configuring
	 * the DataImportModule
	 * @return DataImportParams
	 */
	public static DataImportParams getDataImportParams() 
	{
		// Each call builds a new params object over the shared properties, so changes made to one
		// params object do not show up in another.
		return new DataImportParams(properties);
	}
}
