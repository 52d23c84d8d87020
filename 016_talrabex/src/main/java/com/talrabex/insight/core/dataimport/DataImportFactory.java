/*
 * Loads one shared set of import properties from a file and hands out import modules and parameter
 * objects. configure() must run before getDataImportParams(), because the static properties field
 * stays null until then. getImportModule does not read the properties.
 */
package com.talrabex.insight.core.dataimport;

import com.talrabex.insight.core.catalog.iface.BaseTemplate;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.EnhancedProperties;

import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * <code>DataImportFactory</code> methods to return new
 * instances of <code>DataImportModule<code>
 */
public class DataImportFactory
{
	// The data import properties
	private static EnhancedProperties properties = null;

	/**
	 * Configures the system to function. Must be called prior to utilizing any
	 * functionality of the package.
	 *
	 */
	public static void configure()
	{
		configure("InsightDataImport.dat");
	}

	public static void configure(String propsFilename)
	{
		properties = loadProperties(propsFilename);
	}

	protected static EnhancedProperties loadProperties(String propsFilename)
	{
		EnhancedProperties toReturn = new EnhancedProperties();

		try
		{
			CoreUtilities.logInfo("propsfile: " + propsFilename);

			// A missing or unreadable file ends in the IOException handler, so configure still
			// returns normally and stores an empty property set.
			FileInputStream fis = new FileInputStream(propsFilename);
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc)
		{
			CoreUtilities.logInfo("Cannot read configuration file: "
			    + propsFilename + " Using defaults");
		}

		return toReturn;
	}

	/**
	 * The module gets no params, so the caller must call setParams and initialize before
	 * importing.
	 */
	public static DataImportModule getImportModule(BaseTemplate catalogTemplate)
	    throws ParserConfigurationException
	{
		return new DataImportModule(catalogTemplate);
	}

	public static DataImportParams getDataImportParams()
	{
		return new DataImportParams(properties);
	}
}
