package com.talrabex.insight.server;

import java.io.Serializable;

public class InsightVersion
	implements Serializable
{
	/**
	 * Serialized instances sent between peers depend on this value. Changing it makes older
	 * streams fail to deserialize.
	 */
	static final long serialVersionUID = 1755502720524099668L;
	// public consts that are the system version.
	public static final int MAJOR_VERSION = 5;
	public static final int MINOR_VERSION = 60;
	public static final int MICRO_VERSION = 3;

	// time stamp of latest build.
	public static final String BUILD_DATE = "14June2007";
	
	// public consts that store the last version that required a zip update
	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;
	
	//used by compareVersion methods
	public static final int EQUALTO = 1;
	public static final int GREATER_THAN_EQUALTO = 7;
	public static final int LESS_THAN_EQUALTO = 8;

	/**
	 * Returns the current release name of this version of the server.
	 * Format is:  version + timestamp.
	 *
	 * @return A String representing the name of the current release of the server.
	 */
	public static String releaseName()
	{
		// Builds "v" + version() + " " + BUILD_DATE, e.g. "v5.60(03) 14June2007", and returns the
		// interned copy so equal release names share one instance.
		return ((new StringBuffer("v")).append(version()).append(" ").append(BUILD_DATE)).toString().intern();
	}

	/**
	 * Returns the current version number of this version of the server.
	 *
	 * @return A String representing the version of the current release of the server.
	 */
	public static String version()
	{
		return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);
	}

	/**
	 * Returns a string representing the major, minor and micro version.
	 *
	 * @return A String representing the version.
	 */
	public static String version(int major, int minor, int micro)
	{
		StringBuffer ver = new StringBuffer(10);

		// Minor and micro below 10 are zero-padded to two digits, so 5, 60, 3 gives "5.60(03)" and
		// 3, 7, 7 gives "3.07(07)". Values of 100 or more print in full, and negatives are not
		// padded correctly.
		if (minor < 10) {
			ver.append(major);
			ver.append(".0");
			ver.append(minor);

		} else {
			ver.append(major);
			ver.append('.');
			ver.append(minor);
		}

		if (micro < 10) {
			ver.append("(0");
			ver.append(micro);
			ver.append(')');
		}
		else {
			ver.append('(');
			ver.append(micro);
			ver.append(')');
		}
		return ver.toString();
	}

	/**
	 * Shows if passed in version is earlier than the last version that required
	 * a zip update
	 *
	 * @return boolean <code>true</code> if earlier,  <code>false</code> if same or later version.
	 */
	public static boolean requiresZipUpdate(int major, int minor, int micro)
	{
		// True only for versions strictly below 3.10(07). That exact version and anything later
		// return false.
		return (major < LAST_MAJOR_VERSION_ZIP_UPDATE
				|| (major == LAST_MAJOR_VERSION_ZIP_UPDATE && minor < LAST_MINOR_VERSION_ZIP_UPDATE)
				|| (major == LAST_MAJOR_VERSION_ZIP_UPDATE
					&& minor == LAST_MINOR_VERSION_ZIP_UPDATE
					&& micro < LAST_MICRO_VERSION_ZIP_UPDATE));
	}
	
	public static boolean isBetweenVersions(InsightVersion version, InsightVersion floor, InsightVersion ceiling) {
		// Both bounds are inclusive. A null version or bound makes the whole test false.
		return compareVersions(version, floor, GREATER_THAN_EQUALTO) && compareVersions(version, ceiling, LESS_THAN_EQUALTO);
	}

	/**
	 * v2 is compared as the first operand against this build's constants. GREATER_THAN_EQUALTO
	 * therefore asks whether v2 is at least the running version. A null v2 always gives false.
	 */
	public static boolean compareVersion(InsightVersion v2, int compareMode)
	{
		boolean retVal = false;
		if (v2 != null) {
			retVal = compareVersions(v2.getMajorVersion(), v2.getMinorVersion(), v2.getMicroVersion(),
									 MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, compareMode);
		}

		return retVal;
	}

	public static boolean compareVersions(InsightVersion v1, InsightVersion v2, int compareMode)
	{
		boolean retVal = false;
		if ((v1 != null) && (v2 != null)) {
			retVal = compareVersions(v1.getMajorVersion(), v1.getMinorVersion(), v1.getMicroVersion(),
									 v2.getMajorVersion(), v2.getMinorVersion(), v2.getMicroVersion(), compareMode);
		}

		return retVal;
	}


	/**
	 * Compares the values passed in for version 1 with version 2.
	 * The compareMode input determines how the values are compared.
	 */
	public static boolean compareVersions(int major, int minor, int micro,
										  int major2, int minor2, int micro2,
										  int compareMode)
	{
		int[] v1 = new int[] {major, minor, micro};
		int[] v2 = new int[] {major2, minor2, micro2};
		boolean retVal = false;

		// The fields are compared in order major, minor, micro, and the first field that differs
		// decides the result. If all three are equal, both the greater and the less modes return
		// true.
		if (compareMode == GREATER_THAN_EQUALTO) {
			//returns 'true' greater-than-equalTo
			retVal = true;
			for (int i=0; i < v1.length; i++) {
				if (v1[i] < v2[i]) {
					retVal = false;
					break;
				} else if (v1[i] > v2[i]) {
					break;
				}
			}

		} else if (compareMode == LESS_THAN_EQUALTO) {
			//returns 'true' if less-than-equalTo
			retVal = true;
			for (int i=0; i < v1.length; i++) {
				if (v1[i] > v2[i]) {
					retVal = false;
					break;
				} else if (v1[i] < v2[i]) {
					break;
				}
			}

		} else if (compareMode == EQUALTO) {
			//return 'true' if equal
			retVal = true;
			for (int i=0; i < v1.length; i++) {
				if (v1[i] != v2[i]) {
					retVal = false;
					break;
				}
			}
		}

		// An unknown compareMode matches none of the branches and returns false.
		return retVal;
	}



	/**
	 * The fields start at the build constants, so the String constructors keep the running
	 * version. The int constructor leaves buildDate empty.
	 */
	protected int majorVersion = MAJOR_VERSION;
	protected int minorVersion = MINOR_VERSION;
	protected int microVersion = MICRO_VERSION;
	protected String buildDate = "";

	/**
	 * Default constructor
	 */
	public InsightVersion()
	{
		this(BUILD_DATE);
	}

	/**
	 * Constructor for custom build date.
	 */
	public InsightVersion(String buildDate)
	{
		this.buildDate = buildDate;
	}

	/**
	 * Constructor for custom major, minor and micro versions.
	 */
	public InsightVersion(int majorVersion, int minorVersion, int microVersion)
	{
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.microVersion = microVersion;
	}

	/**
	 * Returns the major version of this version object
	 */
	public int getMajorVersion() {return majorVersion;}
	public int getMinorVersion() {return minorVersion;}
	public int getMicroVersion() {return microVersion;}
	public String getBuildDate() {return buildDate;}

	public String toString()
	{
		return version(getMajorVersion(), getMinorVersion(), getMicroVersion());
	}

	public static void main(String[] args)
	{
		System.out.println(releaseName());
	}
}
