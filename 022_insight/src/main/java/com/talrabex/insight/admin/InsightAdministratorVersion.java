package com.talrabex.insight.admin;

/**
 * Holds the version constants and formats them into a version string.
 */
public class InsightAdministratorVersion
{
    public static final int MAJOR_VERSION = 4;
    public static final int MINOR_VERSION = 0;
    public static final int MICRO_VERSION = 3;
    public static final String PRODUCT_NAME = "Insight Administrator Tools";
    /**
     * Built from version() while the class initializes, which gives "v4.00(03)" followed by the
     * release tag.
     */
    public static final String RELEASE_NAME = ("v" + InsightAdministratorVersion.version() + " 01May2003");
    public static final String RELEASE_DATE = "May 01, 2003";


    /**
     * Generates a version string using the current Insight Administrator's
     * version information.
     * <br>
     * the format returned is major.MM(mm), with minor and micro padded to
     * two digits
     *
     * @return the version string.
     */
    public static String version()
    {
        return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);

    }

    /**
     * Generates a version string using the input version information.
     * <br>
     * the format returned is major.MM(mm), with minor and micro padded to
     * two digits
     *
     * @return the version string.
     */
    public static String version(int major, int minor, int micro)
    {
        // Pads minor and micro to at least two digits and appends larger values in full. For
        // example, (4, 0, 3) gives "4.00(03)" and (4, 12, 15) gives "4.12(15)".
        StringBuffer version = new StringBuffer(10);

        if (minor < 10)
        {
            version.append(major);
            version.append(".0");
            version.append(minor);
        }
        else
        {
            version.append(major);
            version.append('.');
            version.append(minor);
        }

        if (micro < 10)
        {
            version.append("(0");
            version.append(micro);
            version.append(')');
        }
        else
        {
            version.append('(');
            version.append(micro);
            version.append(')');
        }

        return version.toString();
    }

}
