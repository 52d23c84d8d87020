package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Holds the build's version constants and comparison helpers. An instance carries its own version
 * triple and build date.
 */
public class InsightVersion implements Serializable
{
    /**
     * Kept fixed so serialized instances stay readable across builds.
     */
    static final long serialVersionUID = 1755502720524099668L;

    public static final int MAJOR_VERSION = 4;
    public static final int MINOR_VERSION = 10;
    public static final int MICRO_VERSION = 29;
    public static final String BUILD_DATE = "05March2004";


    /**
     * Clients older than 3.10(07) need a zip update.
     */
    public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
    public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
    public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

    /**
     * Relation codes for compareVersions. Any other value makes the comparison false.
     */
    public static final int EQUALTO                 = 1;
    public static final int GREATER_THAN_EQUALTO    = 7;
    public static final int LESS_THAN_EQUALTO       = 8;

    /**
     * Returns a build name of the form "v" + version() + " " + BUILD_DATE,
     * telling the major, minor and micro version and the build date of this
     * release of Insight.
     */
    public static String releaseName()
        { return ("v" + version() + " " + BUILD_DATE).intern(); }

    /**
     * Static helper method to be used when only the version number is
     * needed and not the version date.  Basically, it will return
     * the constants MAJOR_VERSION, MINOR_VERSION and MICRO_VERSION
     * as a String.
     *
     * @return  String MAJOR_VERSION.MINOR_VERSION(MICRO_VERSION)
     */
    public static String version()
        {  return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION); }

    /**
     * A static helper method to be used when the caller only wants the formatted
     * version String based on the Insight version numbers that are passed in,
     * this method will format the String in the form of:
     *<pre>
     *  major.minor(micro)
     *</pre>
     * Make sure to provide the insight version numbers in the example order.
     *
     * @param major_version     The major version number of the Insight product.
     * @param minor_version     The minor version number of the Insight product.
     * @param micro_version     The micro version number of the Insight product.
     *
     * @return String A formatted string of the major version.minor version(micro version).
     */
    public static String version(int major_version, int minor_version, int micro_version)
    {
        // Minor and micro are zero-padded to two digits. For example, (4, 10, 29) gives "4.10(29)"
        // and (3, 5, 7) gives "3.05(07)".
        StringBuffer buffer = new StringBuffer(10);

        /* 0. to pad single-digit minor versions */
        if(minor_version < 10) {
            buffer.append(major_version).append(".0").append(minor_version);
        } else {
            buffer.append(major_version).append('.').append(minor_version);
        }

        /* (0 to pad single-digit micro versions) */
        if(micro_version < 10) {
            buffer.append("(0").append(micro_version).append(')');
        } else {
            buffer.append('(').append(micro_version).append(')');
        }

        return buffer.toString();
    }

    /**
     * Will determine if the Insight version numbers that are passed in will require
     * an application to perform a Zip update. This will occur if the version numbers
     * passed in are less the contants referring to the last Zip update.
     *
     * @param major_version     The major version number of the Insight product.
     * @param minor_version     The minor version number of the Insight product.
     * @param micro_version     The micro version number of the Insight product.
     *
     * @return  boolean     True if based on the version numbers a Zip update is required, false otherwise.
     */
    public static boolean requiresZipUpdate(int major_version, int minor_version, int micro_version)
    {
        boolean result = false;

        // Strictly older than 3.10(07) means an update is required. For example, 3.09(50) gives
        // true and 3.10(07) gives false.
        if (major_version < LAST_MAJOR_VERSION_ZIP_UPDATE ||
            (major_version == LAST_MAJOR_VERSION_ZIP_UPDATE && minor_version < LAST_MINOR_VERSION_ZIP_UPDATE) ||
            (major_version == LAST_MAJOR_VERSION_ZIP_UPDATE && minor_version == LAST_MINOR_VERSION_ZIP_UPDATE &&
                micro_version < LAST_MICRO_VERSION_ZIP_UPDATE))
        {
            result = true;
        }

        return result;
    }

    public static boolean isBetweenVersions(InsightVersion targetVersion, InsightVersion lowVersion, InsightVersion highVersion)
    {
        // Both bounds are inclusive.
        return (compareVersions(targetVersion, lowVersion, GREATER_THAN_EQUALTO) && compareVersions(targetVersion, highVersion, LESS_THAN_EQUALTO));
    }

    /**
     * The given version is the first operand and this build's constants are the second. So
     * GREATER_THAN_EQUALTO asks whether it is at least 4.10(29). A null version gives false.
     */
    public static boolean compareVersion(InsightVersion version, int theRelation)
    {
        boolean result = false;

        if (version != null)
            result = compareVersions(version.getMajorVersion(), version.getMinorVersion(), version.getMicroVersion(),
                MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, theRelation);

        return result;
    }

    public static boolean compareVersions(InsightVersion firstVersion, InsightVersion secondVersion, int theRelation)
    {
        boolean result = false;

        if (firstVersion != null && secondVersion != null)
            result = compareVersions(firstVersion.getMajorVersion(), firstVersion.getMinorVersion(), firstVersion.getMicroVersion(),
                secondVersion.getMajorVersion(), secondVersion.getMinorVersion(), secondVersion.getMicroVersion(), theRelation);

        return result;
    }

    /**
     * Does a comparison of two Insight versions.  This method will compare the versions based on
     * the type of comparison specified. The EQUALTO relation will require that both the versions
     * are equal to each other.  The GREATER_THAN_EQUALTO relation will check if the first
     * version passed in is greater than or equal to the second version. Similarlly, the
     * LESS_THAN_EQUALTO relation will check the first verion is less than or equal to the second.
     * Any other relation yields false.
     *
     * @param theRelation   The type of comparison to make.
     * @return boolean True if requiremetns for the relation are met, false otherwise.
     */
    public static boolean compareVersions(int major_version_1, int minor_version_1, int micro_version_1,
            int major_version_2, int minor_version_2, int micro_version_2, int theRelation)
    {
        // Components are compared from major to micro, and the first difference decides. For
        // example, 4.09(50) versus 4.10(00) under GREATER_THAN_EQUALTO returns false at the minor.
        int[] version_1 = { major_version_1, minor_version_1, micro_version_1 };
        int[] version_2 = { major_version_2, minor_version_2, micro_version_2 };

        if (theRelation == GREATER_THAN_EQUALTO)
        {
            for (int i = 0; i < version_1.length; i++)
            {
                if (version_1[i] < version_2[i])
                    return false;
                else if (version_1[i] > version_2[i])
                    return true;
            }
        }
        else if (theRelation == LESS_THAN_EQUALTO)
        {
            for (int i = 0; i < version_1.length; i++)
            {
                if (version_1[i] > version_2[i])
                    return false;
                else if (version_1[i] < version_2[i])
                    return true;
            }
        }
        else if (theRelation == EQUALTO)
        {
            for (int i = 0; i < version_1.length; i++)
                if (version_1[i] != version_2[i])
                    return false;
        }
        else
            return false;

        // Reached only when all three components are equal, which satisfies every supported
        // relation.
        return true;
    }

    /**
     * Instance numbers default to this build's constants. The String constructor keeps them, while
     * the int constructor leaves buildDate as "".
     */
    protected String buildDate = "";
    protected int majorVersion = MAJOR_VERSION;
    protected int minorVersion = MINOR_VERSION;
    protected int microVersion = MICRO_VERSION;

    /**
     * Default constructor, it sets instance variables to default values.
     */
    public InsightVersion()
        { this(BUILD_DATE); }

    /**
     * Sets the build date; the version numbers keep their default values.
     */
    public InsightVersion(String newBuildDate)
        { buildDate = newBuildDate; }

    /**
     * Sets instance variables to the parameter values passed in.
     */
    public InsightVersion(int newMajorVersion, int newMinorVersion, int newMicroVersion)
    {
        majorVersion = newMajorVersion;
        minorVersion = newMinorVersion;
        microVersion = newMicroVersion;
    }

    public int getMajorVersion()
        { return majorVersion; }

    public int getMinorVersion()
        { return minorVersion; }

    public int getMicroVersion()
        { return microVersion; }

    public String getBuildDate()
        { return buildDate; }

    /**
     * Gives only the number, without the build date.
     */
    public String toString()
        { return version(getMajorVersion(), getMinorVersion(), getMicroVersion()); }
}
