package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Insight version information.
 */
public class InsightVersion implements Serializable {

    static final long serialVersionUID = 1755502720524099668L;

    /**
     * Current version numbers and build date.
     */
    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 10;
    public static final int MICRO_VERSION = 18;
    public static final String BUILD_DATE = "19May2005";
    /**
     * Version of the last zip update.
     * See {@link InsightVersion#requiresZipUpdate}
     */
    public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
    public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
    public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;
    /**
     * Comparison modes used by the compareVersion set of methods.
     */
    public static final int EQUALTO = 1;
    public static final int GREATER_THAN_EQUALTO = 7;
    public static final int LESS_THAN_EQUALTO = 8;


    /** Release name as "v" + version + " " + build date. */
    public static String releaseName() {
	// The result is interned, so repeated calls return the same String instance and can be
	// compared with ==.
	return ("v" + version() + " " + BUILD_DATE).intern();
    }

    /**
     * @return version string from current version numbers
     */
    public static String version() {
        return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);
    }

    /**
     * Formats a version as major.minor(micro), padding single digit minor
     * and micro numbers with a leading zero.
     */
    public static String version(int major, int minor, int micro) {

        // The capacity of 10 only presizes the buffer; longer numbers make it grow.
        StringBuffer s = new StringBuffer(10);

        // Only values below 10 are padded, so minor 5 prints as "05" and 10 as "10". A negative
        // value is also below 10 and gets the "0" in front of its sign, so -1 prints as "0-1".
        if (minor < 10) {
            s.append(major);
            s.append(".0");
            s.append(minor);
        }
        else {
            s.append(major);
            s.append('.');
            s.append(minor);
        }

        if (micro < 10) {
            s.append("(0");
            s.append(micro);
            s.append(')');
        }
        else {
            s.append('(');
            s.append(micro);
            s.append(')');
        }

        return s.toString();
    }
    
    /**
     * Returns true if the given version is older than the last zip update.
     */
    public static boolean requiresZipUpdate(int major, int minor, int micro) {
        // The test is strictly older: exactly 3.10(07) returns false, 3.10(06) and 3.09(99) return
        // true, and any major above 3 returns false at once.
        if(major < LAST_MAJOR_VERSION_ZIP_UPDATE) {
            return true;
        }
        else if(major == LAST_MAJOR_VERSION_ZIP_UPDATE) {
            if(minor < LAST_MINOR_VERSION_ZIP_UPDATE) {
                return true;
            }
            else if(minor == LAST_MINOR_VERSION_ZIP_UPDATE) {
                if(micro < LAST_MICRO_VERSION_ZIP_UPDATE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the specified version is between the start and end versions specified.
     * Microversion checks:
     * If version is < start then false, else if version > end then false, else true.
     */
    public static boolean isBetweenVersions(InsightVersion version, InsightVersion start, InsightVersion end) {

        // Both bounds are inclusive, because each half counts equality as true. A null version,
        // start or end makes the result false.
        return
            compareVersions(version, start, GREATER_THAN_EQUALTO) && compareVersions(version, end, LESS_THAN_EQUALTO);
    }

    /**
     * Compares a given InsightVersion with the current major, minor, and micro versions set in
     * this class according to the comparison mode. Returns false if compared is null.
     */
    public static boolean compareVersion(InsightVersion compared, int comparison) {

        // A null argument yields false in every mode, so false cannot tell "not matching" from
        // "nothing to compare".
        if (compared != null) {

            return
                compareVersions(
                    compared.getMajorVersion(),
                    compared.getMinorVersion(),
                    compared.getMicroVersion(),
                    MAJOR_VERSION,
                    MINOR_VERSION,
                    MICRO_VERSION,
                    comparison);
        }
        return false; 
    }

    /**
     * Compares two InsightVersions according to the comparison mode.
     * Returns false if either is null.
     */
    public static boolean compareVersions(InsightVersion version, InsightVersion compared, int comparison) {

        // Argument order matters: with GREATER_THAN_EQUALTO the result is true when version >=
        // compared, not the reverse.
        if (version != null && compared != null) {

            return
                compareVersions(
                    version.getMajorVersion(),
                    version.getMinorVersion(),
                    version.getMicroVersion(),
                    compared.getMajorVersion(),
                    compared.getMinorVersion(),
                    compared.getMicroVersion(),
                    comparison);
        }
        return false;
    }

    /**
     * Compares two versions number by number according to the comparison mode.
     * Returns false for an unknown comparison mode.
     */
    public static boolean compareVersions(
        int majorVersion,
        int minorVersion,
        int microVersion,
        int comparedMajorVersion,
        int comparedMinorVersion,
        int comparedMicroVersion,
        int comparison) {

        // Packing both triples into arrays lets each mode walk major, minor, micro in that order,
        // so an earlier number always outranks every later one: 5.10(18) >= 3.10(7) is decided at
        // major alone.
        int versions[] = new int[3];
        versions[0] = majorVersion;
        versions[1] = minorVersion;
        versions[2] = microVersion;
        int comparedVersions[] = new int[3];
        comparedVersions[0] = comparedMajorVersion;
        comparedVersions[1] = comparedMinorVersion;
        comparedVersions[2] = comparedMicroVersion;

        if (comparison == GREATER_THAN_EQUALTO) {

            for (int v = 0; v < versions.length; v++) {

                //first encountered number is less, it's less forever: not greater than or equalto
                if (versions[v] < comparedVersions[v]) {
                    return false;
                }
                //first encountered number is greater, it's greater forever: IS greater than or equalto
                else if (versions[v] > comparedVersions[v]) {
                    return true;
                }
                //else check next number
            }

            //equalto evaluates to true in a >= situation
            return true;
        }
        else if (comparison == LESS_THAN_EQUALTO) {

            for (int v = 0; v < versions.length; v++) {

                //first encountered number is greater, it's greater forever: not less than or equalto
                if (versions[v] > comparedVersions[v]) {
                    return false;
                }
                //first encountered number is less, it's less forever: IS less than or equalto
                else if (versions[v] < comparedVersions[v]) {
                    return true;
                }
                //else check next number
            }

            //equalto evaluates to true in a <= situation
            return true;
        }
        else if (comparison == EQUALTO) {

            for (int v = 0; v < versions.length; v++) {

                //first encountered number is different
                if (versions[v] != comparedVersions[v]) {
                    return false;
                }
            }

            //all numbers were the same
            return true;
        }

        // An unrecognized mode returns false, so any value other than 1, 7 or 8 makes every
        // comparison fail rather than throw.
        return false;
    }

    // main attributes
    protected int majorVersion = MAJOR_VERSION;
    protected int minorVersion = MINOR_VERSION;
    protected int microVersion = MICRO_VERSION;
    protected String buildDate = "";

    /** Simple default construction. */
    public InsightVersion() {
        // This keeps the current version numbers from the field initializers and sets the build
        // date from the constant.
        this(BUILD_DATE);
    }

    /** Construction with build date. */
    public InsightVersion(String aBuildDate) {
        // A null date is stored as given and returned unchanged by getBuildDate.
        buildDate = aBuildDate;
    }

    /** Construction with specific versions. */
    public InsightVersion(int aMajor, int aMinor, int aMicro) {

        // Only this constructor leaves buildDate at the empty string from its initializer.
        majorVersion = aMajor;
        minorVersion = aMinor;
        microVersion = aMicro;
    }

    /** @return major version number */
    public int getMajorVersion() {
        return majorVersion;
    }

    /** @return minor version number */
    public int getMinorVersion() {
        return minorVersion;
    }

    /** @return micro rev version number */
    public int getMicroVersion() {
        return microVersion;
    }

    /** @return build date */
    public String getBuildDate() {
        return buildDate;
    }

    /** @return version as major.minor(micro) */
    public String toString() {
        // The build date is left out, so two instances with different dates print the same.
        return version(getMajorVersion(), getMinorVersion(), getMicroVersion());
    }

    /** Prints the release name. */
    public static void main(String[] args) {
	System.out.println(InsightVersion.releaseName());
    }


}	// end class InsightVersion
