package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * InsightVersion represents an Insight version number.
 * An Insight version contains the major number, the minor number, and the micro version number,
 * all integers.
 *
 * A simple program that received the version would organize the numbers as follows.
 *
 * <pre>
 *
 *  if (version.getMajorVersion() == 2 && version.getMinorVersion() == 5 && version.getMicroVersion() == 2) {
 *    // This is version 2.5(2).
 *  }
 *
 * </pre>
 */

public class InsightVersion implements Serializable
{
	//######################################
	//### Statics ##########################
	//######################################
	static final long serialVersionUID = 1755502720524099668L;
	public final static int MAJOR_VERSION = 6;
	public final static int MINOR_VERSION = 32;
	

	public final static int MICRO_VERSION = 0;

	public final static String BUILD_DATE = "09Dec2010";
	



	/**
	 * Example: 6.32(0) with the build date gives "v6.32(00) " followed by that date.
	 */
	public static String releaseName (){ return ("v" + version() + " " + BUILD_DATE).intern(); }

	public static String version () { return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION); }

	/**
	 * Formats an Insight version string from the version parameters passed to it.
	 */
	public static String version (int major, int minor, int micro)
	{
		// Minor and micro are zero-padded to two digits; example: version(2, 5, 2) gives
		// "2.05(02)", and version(6, 32, 0) gives "6.32(00)".
		StringBuffer aBuf = new StringBuffer(10);

		if (minor < 10)
		{ aBuf.append(major).append(".0").append(minor); }
		else
		{ aBuf.append(major).append('.').append(minor); }

		if (micro < 10)
		{ aBuf.append("(0").append(micro).append(')'); }
		else
		{ aBuf.append('(').append(micro).append(')'); }

		return aBuf.toString();
	}

	/**
	 * Returns if a client of the given version requires that the user update
	 * their index zip file.
	 */
	public static boolean requiresZipUpdate (int clientMajorVersion, int clientMinorVersion, int clientMicroVersion)
	{
		// Lexicographic test against 3.10(7): true for 3.10(6) or 2.x, false for 3.10(7) and
		// later.
		if ((clientMajorVersion < LAST_MAJOR_VERSION_ZIP_UPDATE) ||
		    (clientMajorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE && clientMinorVersion < LAST_MINOR_VERSION_ZIP_UPDATE) ||
		    (clientMajorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE && clientMinorVersion == LAST_MINOR_VERSION_ZIP_UPDATE &&
		     clientMicroVersion < LAST_MICRO_VERSION_ZIP_UPDATE))
		{ return true; }
		else
		{ return false; }
	}


	//######################################
	//### Version Update ###################
	//######################################

	/**
	 * The last major, minor and micro version that required the user to update
	 * their index zip file.
	 */
	public final static int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	/**
	 * Compared as whole numbers, so 10 counts as later than 9.
	 */
	public final static int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	public final static int LAST_MICRO_VERSION_ZIP_UPDATE = 7;



	//######################################
	//### Compare versions helper statics. #
	//######################################

	/**
	 * Operators for comparing versions.  The first version is compared to the second
	 * using the given operator.
	 *
	 *   @see #compareVersions(InsightVersion, InsightVersion, int)
	 */
	public static final int EQUALTO = 1;
	/**
	 * Only these three operator codes are handled; any other value makes compareVersions return
	 * false.
	 */
	public static final int GREATER_THAN_EQUALTO = 7;
	public static final int LESS_THAN_EQUALTO = 8;



	//######################################
	//### Version Information Accessors   ##
	//######################################

	/**
	 * Returns TRUE if the version lies between the floor and ceiling versions, inclusive.
	 *
	 *   @see #compareVersions(InsightVersion, InsightVersion, int)
	 */
	public static boolean isBetweenVersions(InsightVersion version, InsightVersion versionFloor, InsightVersion versionCieling)
	{ return compareVersions(version, versionFloor, GREATER_THAN_EQUALTO) && compareVersions(version, versionCieling, LESS_THAN_EQUALTO); }

	/**
	 * Compares the given version (A) to this build's constants (B); null is false for every
	 * operator.
	 */
	public static boolean compareVersion(InsightVersion compareVersion, int operator)
	{
		if (compareVersion != null)
		{ return compareVersions(compareVersion.getMajorVersion(), compareVersion.getMinorVersion(), compareVersion.getMicroVersion(), MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, operator); }
		else
		{ return false; }
	}

	public static boolean compareVersions(InsightVersion versionA, InsightVersion versionB, int operator)
	{
		if (versionA != null && versionB != null)
		{
			return compareVersions(versionA.getMajorVersion(), versionA.getMinorVersion(), versionA.getMicroVersion(),
			                       versionB.getMajorVersion(), versionB.getMinorVersion(), versionB.getMicroVersion(),
			                       operator);
		}
		else
		{ return false; }
	}

	/**
	 * Order is major, minor, micro; the first part that differs decides the result, and equal
	 * versions pass both the >= and <= tests.
	 */
	public static boolean compareVersions (int majorA, int minorA, int microA, int majorB, int minorB, int microB, int operator)
	{
		int versionHoldA[] = new int[] { majorA, minorA, microA };
		int versionHoldB[] = new int[] { majorB, minorB, microB };

		//### If our greater than or equalTo is selected.
		if (operator == GREATER_THAN_EQUALTO)
		{
			// Example: 3.10(7) >= 3.9(99) is true at the minor step, without looking at micro.
			for (int i = 0;  i < versionHoldA.length;  i++)
			{
				//### If the specific point in the version being tested is less than the one we are comparing to we know therre is no way
				//### for the entire version to fit in the bounding box so we can bail.
				if (versionHoldA[i] < versionHoldB[i])  { return false; }
				//### If the specific point in the version being tested is greater than the one we are comparing to we know therre theentire
				//### version fits perfectly into the boundingbox and we can bail.
				else if (versionHoldA[i] > versionHoldB[i])  { return true; }
			}

			//### If we get here it means the version is inside the bounding box.
			return true;
		}

		//### or if our less than or equal to is selected
		if (operator == LESS_THAN_EQUALTO)
		{
			for (int i = 0;  i < versionHoldA.length;  i++)
			{
				//### If the specific point in the version being tested is greater than the one we are comparing to we know therre is no
				//### way for the entire version to fit in the boundingbox so we can bail.
				if (versionHoldA[i] > versionHoldB[i])  { return false; }
				//### If the specific point in the version being tested is less than the one we are comparing to we know therre theentire
				//### version fits perfectly into the boundingbox and we can bail.
				else if (versionHoldA[i] < versionHoldB[i])  { return true; }
			}

			//### If we get here it means the version is inside the bounding box.
			return true;
		}

		//### or if equalto is selected.
		else if (operator == EQUALTO)
		{
			for (int i = 0;  i < versionHoldA.length;  i++)
			{
				//### If the specific point in the version being tested is not equal to the one we are comparing we can return now.
				if (versionHoldA[i] != versionHoldB[i])  { return false; }
			}

			return true;
		}

		//### otherwise we just return false.
		else
		{ return false; }
	}



	//######################################
	//### Members ##########################
	//######################################

	protected int majorVersion = MAJOR_VERSION;
	protected int minorVersion = MINOR_VERSION;
	protected int microVersion = MICRO_VERSION;

	protected String buildDate = "";

	//######################################
	//### Constructors  ####################
	//######################################

	public InsightVersion () { this(BUILD_DATE); }

	/**
	 * Constructs a new version object and sets its version numbers to the current versions numbers.
	 */
	public InsightVersion (String buildDate) { this.buildDate = buildDate; }

	/**
	 * Leaves buildDate at "", unlike the other constructors.
	 */
	public InsightVersion (int major, int minor, int micro)
	{
		majorVersion = major;
		minorVersion = minor;
		microVersion = micro;
	}



	//######################################
	//### Accessors  #######################
	//######################################

	/**
	 * Returns the major version number.
	 */
	public int getMajorVersion () { return majorVersion; }

	/**
	 * Returns the minor version number.
	 */
	public int getMinorVersion () { return minorVersion; }

	/**
	 * Returns the micro version number.
	 */
	public int getMicroVersion () { return microVersion; }


	/**
	 * Returns the build date of this version.
	 */
	public String getBuildDate () { return buildDate; }

	public String toString () { return InsightVersion.version(getMajorVersion(), getMinorVersion(), getMicroVersion()); }






	public static void main (String args[]) { System.out.println(InsightVersion.releaseName()); }
}
