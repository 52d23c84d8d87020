/*
 * Builds an Exiv2Exec for a metadata command whose path comes from a Properties object, filling in
 * defaults for missing entries. The Properties-taking method does all the work. The string-pair
 * overload wraps its arguments into Properties first. The no-argument overload reuses the
 * Properties last stored in the shared static field, either by an earlier call or by
 * setProperties. The same call also sets the global Debug level from an optional DebugLevel entry.
 */
package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.exiv2.Exiv2Exec;

import java.util.Properties;

/**
 * This class decides which MetadataTool to return.
 */

public class MetadataToolFactory{


    public final static String METADATA_TOOL = "MetadataTool";
    public final static String METADATA_COMMAND_INSTALLATION_DIR = "MetadataCommandInstallationDir";


    /**
     * Holds the level last parsed from DebugLevel; a bad value leaves the previous level in place.
     */
    protected static int debugLevel = 3;
    protected static final int DEFAULT_DEBUG_LEVEL = 3;

    /**
     * Shared by all callers; every non-null getMetadataTool(Properties) call overwrites it.
     */
    protected static Properties properties = null;

    /**
     * This method returns the appropriate MetadataTool.
     * Properties are expected to hold "MetadataTool" and "MetadataCommandInstallationDir".
     * Missing values are replaced by defaults.
     */
    static public MetadataTool getMetadataTool(Properties p) throws Exception{

        MetadataTool tool = null;
        String metadataCommandInstallationDir = null;
        String metadataToolStr = null;

        if (p != null) {
            properties = p;

            metadataToolStr = p.getProperty(METADATA_TOOL);
            debugOut("getMetadataTool(Properties):  metadataToolStr: "+metadataToolStr);

            metadataCommandInstallationDir = p.getProperty(METADATA_COMMAND_INSTALLATION_DIR);
            debugOut("getMetadataTool(Properties): metadataCommandInstallationDir: "+metadataCommandInstallationDir);

            try {

                // When DebugLevel is absent, the default 3 is parsed and pushed to Debug.
                debugLevel = Integer.parseInt( p.getProperty("DebugLevel",""+DEFAULT_DEBUG_LEVEL) );
                Debug.setDebugLevel(debugLevel);

            } catch (NumberFormatException e) {

                debugOut("getMetadataTool(Properties): "+e.getMessage());
                e.printStackTrace();
            }

        } else {

            debugOut("getMetadataTool(Properties):  no properties file is set.");
        }


        // A null here means either no Properties at all or no MetadataTool entry; both fall back
        // to exiv2.
        if (metadataToolStr == null){

            //use default
            metadataToolStr = "exiv2";
            debugOut("getMetadataTool(Properties): Defulat exiv2 is set for metadataToolStr");
        }

        if (metadataCommandInstallationDir == null){

            //use default
            metadataCommandInstallationDir = ".";
            debugOut("getMetadataTool(Properties): Default . is set for metadataCommandInstallationDir: ");
        }

        String fileSeparator = System.getProperty("file.separator");
        // The tool name only forms part of the path; an Exiv2Exec is built for any name. For
        // example, dir "/opt/bin" and tool "exiv2" on Unix give "/opt/bin/exiv2", and the defaults
        // give "./exiv2".
        tool = new Exiv2Exec(metadataCommandInstallationDir +fileSeparator+ metadataToolStr);

        return tool;

    }


    /**
     * Builds the properties from the given values and returns the matching MetadataTool.
     */
    public static MetadataTool getMetadataTool(String metadataCommandInstallationDir, String metadataTool) throws Exception{

        Properties p = new Properties();
        // Properties rejects null values, so a null argument here throws NullPointerException
        // rather than reaching the defaults.
        p.setProperty(METADATA_COMMAND_INSTALLATION_DIR, metadataCommandInstallationDir);
        p.setProperty(METADATA_TOOL, metadataTool);

        return getMetadataTool(p);
    }

    /**
     * use this method only when MetadataToolFactory has set Properties object.
     */
    public static MetadataTool getMetadataTool() throws Exception{

        // If nothing was stored yet, properties is null and both defaults apply, giving "./exiv2".
        return getMetadataTool(properties);
    }

    public static void setProperties(Properties p){
        properties = p;
    }

    public static Properties getProperties(){
        return properties;
    }


    /**
     * Output debug message.
     */
    protected static void debugOut(String s){

        Debug.debugOut("MetadataToolFactory: "+s);
    }



}
