package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.exiv2.Exiv2Exec;

import java.util.Properties;

/**
 * The class used to retrieve MetadataTools used to read and write
 * metadata from media.
 *
 * Use the getMetadataTool method to get the MetadataTool appropriate to
 * a set of parameters.
 *
 **/
public class MetadataToolFactory {

	//*******************************************************************
	// Constants
	//*******************************************************************

	/**
	 * The string key used to specify the type of MetadataTool to build
	 * in Properties passed to getMetaDataTool.
	 */
	public static final String METADATA_TOOL = "MetadataTool";

	/**
	 * The string key used to specify the directory where the metadata
	 * command line utility is installed to a Properties object passed to getMetaDataTool.
	 */
	public static final String METADATA_COMMAND_INSTALLATION_DIR =
		"MetadataCommandInstallationDir";

	//*******************************************************************
	// Class variables
	//*******************************************************************
	/**
	 * The DebugLevel for MetadataToolFactory
	 */
	protected static int debugLevel = 3;
	protected static final int DEFAULT_DEBUG_LEVEL = 3;
	/**
	 * The Properties set by the external client line through the setProperties method.
	 */
	protected static Properties properties = null;

	//*******************************************************************
	// Methods
	//*******************************************************************

	/**
	 * Use the Java Properties object to get the information needed to retrieve
	 * the correct MetadataTool.
	 * @param p the container of the information needed to configure a
	 *    MetadataTool
	 */
	public static MetadataTool getMetadataTool(Properties p) throws Exception {

		// Whatever properties are passed in become the shared class-level properties, so a later
		// call to getMetadataTool() with no arguments reuses them.
		MetadataTool tool = null;

		String metadataCommandInstallationDir = null;

		String metadataToolStr = null;

		if (p != null) {

			// This overwrites whatever setProperties stored earlier, and the update is not
			// synchronized across threads.
			properties = p;

			metadataToolStr = p.getProperty(METADATA_TOOL);
			debugOut("getMetadataTool(Properties):  metadataToolStr: " + metadataToolStr);

			metadataCommandInstallationDir = p.getProperty(METADATA_COMMAND_INSTALLATION_DIR);
			debugOut("getMetadataTool(Properties): metadataCommandInstallationDir: " + metadataCommandInstallationDir);

			// A DebugLevel value that is not numeric is reported and skipped. debugLevel and the
			// global Debug level then keep their previous values.
			try {
				// Override any debug level read by the logger.
				debugLevel = Integer.parseInt(p.getProperty("DebugLevel", DEFAULT_DEBUG_LEVEL+""));
				Debug.setDebugLevel(debugLevel);
			}
			catch (NumberFormatException e) {
				debugOut("getMetadataTool(Properties): " + e.getMessage());
				e.printStackTrace();
			}

		}
		else {
			debugOut("getMetadataTool(Properties):  no properties file is set.");
		}

		// With no MetadataTool key the executable name defaults to "exiv2". With no install
		// directory it defaults to ".", the process working directory.
		if (metadataToolStr == null) {
			metadataToolStr = "exiv2";
			debugOut("getMetadataTool(Properties): Defulat exiv2 is set for metadataToolStr");
		}

		if (metadataCommandInstallationDir == null) {
			metadataCommandInstallationDir = ".";
			debugOut("getMetadataTool(Properties): Default . is set for metadataCommandInstallationDir: ");
		}

		// The path is built as dir + separator + name, for example "." + "/" + "exiv2" gives
		// "./exiv2" on Unix. Whatever tool name is given, an Exiv2Exec is always built.
		String fileSeparator = System.getProperty("file.separator");

		// The exec based exiv2 tool is always used.
		tool = new Exiv2Exec(metadataCommandInstallationDir + fileSeparator + metadataToolStr);

		return tool;

	}

	/**
	 * Build a Properties object from the given installation directory and
	 * tool name and use it to retrieve the correct MetadataTool.
	 * @param metadataCommandInstallationDir the directory of the metadata command line utility
	 * @param metadataTool the name of the metadata tool
	 */
	public static MetadataTool getMetadataTool(String metadataCommandInstallationDir, String metadataTool) throws Exception {

		// Properties.setProperty goes through Hashtable.put, so a null dir or tool name throws
		// NullPointerException here instead of falling back to the defaults.
		Properties p = new Properties();
		p.setProperty(METADATA_COMMAND_INSTALLATION_DIR, metadataCommandInstallationDir);
		p.setProperty(METADATA_TOOL, metadataTool);
		return getMetadataTool(p);
	}

	/**
	 * This uses the last properties stored by setProperties or by an earlier
	 * getMetadataTool(Properties). If none were stored, the defaults are used.
	 */
	public static MetadataTool getMetadataTool() throws Exception {
		return getMetadataTool(properties);
	}

	/**
	 * Allow a calling client to specify the content of the Properties to be
	 * used to specify the type of MetadataTool to be provided.
	 */
	public static void setProperties(Properties p) {
		properties = p;
	}

	/**
	 * Get the Properties currently used to configure the provided
	 * MetadataTool.
	 */
	public static Properties getProperties() {
		return properties;
	}


	//*******************************************************************
	// Utility Methods
	//*******************************************************************

	/**
	 * Handles debugging output with respect to the info debug level.
	 *
	 * @param msg  The debug message.
	 */
	protected static void debugOut(String msg) {
		Debug.debugOut("MetadataToolFactory: " + msg);
	}

}
