/*
 * Builds a MetadataTool from a Properties set. It reads the tool name and install directory,
 * applies any debug level, and falls back to "exiv2" and "." when values are missing. It always
 * returns an Exiv2Exec built from directory + separator + tool name. The properties passed in are
 * kept in a static field that the no-argument overload and getProperties later reuse.
 */
package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.util.metadata.exiv2.Exiv2Exec;

import java.util.Properties;

public class MetadataToolFactory
{

    public static final String METADATA_TOOL = "MetadataTool";

    // the name of the directory where metadata command exe is installed
    public static final String METADATA_COMMAND_INSTALLATION_DIR =
        "MetadataCommandInstallationDir";

    /**
     * Overwritten on each call whose properties hold a parsable DebugLevel, and pushed to Debug at
     * the same time.
     */
    protected static int debugLevel = 3;

    protected static final int DEFAULT_DEBUG_LEVEL = 3;

    /**
     * Shared by every caller in the JVM. It stays null until setProperties or a call with non-null
     * properties sets it.
     */
    protected static Properties properties = null;

    public static MetadataTool getMetadataTool(Properties props)
        throws Exception
    {
        MetadataTool metadataTool = null;
        String metadataToolStr = null;
        String metadataCommandInstallationDir = null;

        // When props is null, the stored properties are left untouched and both values fall
        // through to the defaults below.
        if (props != null) {
            properties = props;
            metadataToolStr = props.getProperty(METADATA_TOOL);
            debugOut("getMetadataTool(Properties): " +
                    " metadataToolStr: " + metadataToolStr);

            metadataCommandInstallationDir =
                    props.getProperty(METADATA_COMMAND_INSTALLATION_DIR);
            debugOut("getMetadataTool(Properties): " +
                "metadataCommandInstallationDir: " +
                metadataCommandInstallationDir);

            try {

                // A missing DebugLevel yields "3". A non-integer value throws
                // NumberFormatException, which is caught below; the old level is kept and
                // construction goes on.
                String debugStr =
                    props.getProperty(
                            "DebugLevel",
                            String.valueOf(DEFAULT_DEBUG_LEVEL));
                debugLevel = Integer.parseInt(debugStr);
                Debug.setDebugLevel(debugLevel);
            }
            catch (NumberFormatException nfe) {
                debugOut("getMetadataTool(Properties): " + nfe.getMessage());
                nfe.printStackTrace();
            }
        }
        else {
            debugOut("getMetadataTool(Properties): " +
                " no properties file is set.");
        }

        if (metadataToolStr == null) {
            metadataToolStr = "exiv2";
            debugOut("getMetadataTool(Properties): Defulat " +
                "exiv2" +
                " is set for metadataToolStr");
        }

        if (metadataCommandInstallationDir == null) {
            metadataCommandInstallationDir = ".";
            debugOut("getMetadataTool(Properties): Default . is set " +
                "for metadataCommandInstallationDir: ");
        }

        // get the fileSeparator for the Operating System
        String fileSeparator = System.getProperty("file.separator");

        // get the default MetadataTool, exiv2
        metadataTool = new Exiv2Exec(metadataCommandInstallationDir +
            fileSeparator + metadataToolStr);
        // With directory /opt/tools, tool exiv2 and separator "/", the path is /opt/tools/exiv2.
        // The tool name only shapes the path, since an Exiv2Exec is built whatever it names.
        return metadataTool;
    }

    public static MetadataTool getMetadataTool(
            String metadataCommandInstallationDir, String metadataToolStr)
        throws Exception
    {
        // Properties.setProperty stores through Hashtable, which rejects null values, so both
        // arguments here must be non-null.
        Properties defaultProperties = new Properties();

        defaultProperties.setProperty(
                METADATA_COMMAND_INSTALLATION_DIR,
                metadataCommandInstallationDir);
        defaultProperties.setProperty(METADATA_TOOL, metadataToolStr);

        return getMetadataTool(defaultProperties);
    }

    // static methods to be used when properties file is used
    public static MetadataTool getMetadataTool()
        throws Exception
    {
        // Uses whatever properties were last stored. If none were, the defaults give ./exiv2 with
        // the platform separator.
        return getMetadataTool(properties);
    }

    public static void setProperties(Properties props)
    {
        properties = props;
    }

    public static Properties getProperties()
    {
        return properties;
    }

    protected static void debugOut(String str)
    {
        Debug.debugOut("MetadataToolFactory: " + str);
    }

}
