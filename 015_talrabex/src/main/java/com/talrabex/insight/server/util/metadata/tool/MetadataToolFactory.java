/*
 * Builds the metadata tool used by the server from optional settings. A tool name and an
 * installation directory are read from Properties, filled with defaults when absent, and joined
 * with the platform file separator into a command path. The instance returned is always an
 * Exiv2Exec given that path, whatever name is configured, since the name only becomes the last
 * segment of the path. Properties passed in are kept in a static field, so the no-argument
 * getMetadataTool and getProperties reuse the last set given.
 */
package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.exiv2.Exiv2Exec;

import java.util.Properties;

/**
 * MetadataToolFactory creates a Tool implements MetadataTool
 * 
 */
public class MetadataToolFactory {
	public static final String  METADATA_TOOL = "MetadataTool";
	public static final String  METADATA_COMMAND_INSTALLATION_DIR = "MetadataCommandInstallationDir";
	
	protected static int debugLevel = 3;
	protected static final int DEFAULT_DEBUG_LEVEL =  3;
	/**
	 * Shared by every caller, and replaced whenever getMetadataTool(Properties) gets a non-null
	 * argument or setProperties is called.
	 */
	protected static Properties properties = null;

    /**
     * Creates the MetadataTool whose command path is built from the
     * installation directory and the tool name found in the properties.
     * @param proper Properties to read the settings from
     * @return MetadataTool
     * @throws Exception
     */
    public static MetadataTool getMetadataTool(Properties proper) throws Exception  {
    	Exiv2Exec exiv2 = null;
    	String metadataToolStr = null;
    	String metadataCommandInstallationDir = null;
    	
    	
        if (proper != null) {
        	properties = proper;
        	metadataToolStr = properties.getProperty(METADATA_TOOL);
        	debugOut("getMetadataTool(Properties):  metadataToolStr: " + metadataToolStr);
        	
        	metadataCommandInstallationDir = properties.getProperty(METADATA_COMMAND_INSTALLATION_DIR);
        	debugOut("getMetadataTool(Properties): metadataCommandInstallationDir: " + metadataCommandInstallationDir);

        	try {
        		// A DebugLevel value that is not a number leaves debugLevel and the Debug level as
        		// they were and only logs the error.
        		String debugLevelStr = properties.getProperty("DebugLevel", "" + DEFAULT_DEBUG_LEVEL);
        		debugLevel = Integer.parseInt(debugLevelStr);
        		Debug.setDebugLevel(debugLevel);
        	} catch (NumberFormatException e) {
        		debugOut("getMetadataTool(Properties): " + e.getMessage());
        		e.printStackTrace();
        	}
        } else  {
        	debugOut("getMetadataTool(Properties):  no properties file is set.");
        }
        
        if (metadataToolStr == null) {
            metadataToolStr = "exiv2";
        	debugOut("getMetadataTool(Properties): Defulat exiv2 is set for metadataToolStr");
        	
        }

        if (metadataCommandInstallationDir == null) {
        	metadataCommandInstallationDir = ".";
        	debugOut("getMetadataTool(Properties): Default . is set for metadataCommandInstallationDir: ");
        }
        
        String separator = System.getProperty("file.separator");
        
        // For example, with no properties and a "/" separator the path is "./exiv2", and with
        // installation directory "bin" and tool "exiv2" it is "bin/exiv2".
        String  commandPath= metadataCommandInstallationDir + separator + metadataToolStr;
        	
        exiv2 = new Exiv2Exec(commandPath);
   	    return exiv2;
      	         
    }
    
    

    
    /**
     * Uses the stored properties, and if none were ever set the defaults above apply.
     */
    public static  MetadataTool  getMetadataTool() throws Exception {
    	return  getMetadataTool(properties);
    }
    
    
    public static void setProperties(Properties prop) {
    	properties = prop;
    }
    
    public static Properties getProperties() {
    	return properties;
    }
    
    protected static void debugOut(String s) {
        Debug.debugOut("MetadataToolFactory: " + s);
    }
}
