package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * This class handles all the versioning for Insight.  Use this class to
 * get the current Insight version or compare versions.
 */
public class InsightVersion implements Serializable
{
	/** The serial version UID for this class. */
	static final long serialVersionUID = 1755502720524099668L;

	/** The major version number of this release. */
	public static final int MAJOR_VERSION = 5;
	/** The minor version number of this release. */
	public static final int MINOR_VERSION = 60;
	/** The micro version number of this release. */
	public static final int MICRO_VERSION = 2;
	/** The build date of this release. */
	public static final String BUILD_DATE = "17November2006";

	/** used to determine if zip updates for this version require a special zip fetch for it. */
	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	/** used to determine if zip updates for this version require a special zip fetch for it. */
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	/** used to determine if zip updates for this version require a special zip fetch for it. */
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

	/** The number versions should be equal. */
	public static final int EQUALTO = 1;
	/** The left version number should be >= than the right. */
	public static final int GREATER_THAN_EQUALTO = 7;
	/** The left version number should be <= than the right. */
	public static final int LESS_THAN_EQUALTO = 8;

	/**
	 * Gets the Release name (Prepared for Launch text) for this insight
	 * version from the information available in this class.
	 * @return the release name.
	 */
	public static String releaseName()
	{
		// The result is interned, so every call returns the same String instance for the same
		// text.
		return ("v"+version()+" "+BUILD_DATE).intern();
	}

	/**
	 * Gets the formatted version for this insight from the information
	 * available in this class.
	 * @return the formatted version.
	 */
	public static String version()
	{
		return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);
	}

	/**
	 * Gets the formatted version for the major/minor/micro version numbers
	 * specified.
	 * @param majorVersion	the major version number.
	 * @param minorVersion	the minor version number.
	 * @param microVersion  the micro version number.
	 * @return the formatted version.
	 */
	public static String version(int majorVersion, int minorVersion, int microVersion)
	{
		// Output is major, a dot, the minor padded to at least two digits, then the micro in
		// parentheses padded to two digits; for example 5, 60, 2 gives "5.60(02)" and 3, 1, 12
		// gives "3.01(12)".
		StringBuffer insightVersion = new StringBuffer(10);
		// Padding assumes a non-negative minor; a negative value such as -1 still takes this
		// branch and gives "5.0-1".
		if (minorVersion < 10) // if < 10 then force zero leader
		{
			insightVersion.append(majorVersion);
			insightVersion.append(".0");
			insightVersion.append(minorVersion);
		}
		else
		{
			insightVersion.append(majorVersion);
			insightVersion.append('.');
			insightVersion.append(minorVersion);
		}

		// The same two-digit padding applies to micro, so 2 becomes "(02)" while 123 stays
		// "(123)".
		if (microVersion < 10) // if < 10 then force zero leader
		{
			insightVersion.append("(0");
			insightVersion.append(microVersion);
			insightVersion.append(')');
		}
		else
		{
			insightVersion.append('(');
			insightVersion.append(microVersion);
			insightVersion.append(')');
		}

		return insightVersion.toString();
	}


	/**
	 * Tests whether or not a zip component set requires a special update
	 * zip file fetch.
	 * @param majorVersion	zip set major version.
	 * @param minorVersion	zip set minor version.
	 * @param microVersion	zip set micro version.
	 * @return true if a special update zip fetch is required for this zip
	 *         component version set.
	 */
	public static boolean requiresZipUpdate(int majorVersion, int minorVersion, int microVersion)
	{
		// True only when the given version is strictly below 3.10.7 in major, then minor, then
		// micro order; 3.10.7 itself and 3.9.99 behave differently, giving false and true.
		return ((majorVersion < LAST_MAJOR_VERSION_ZIP_UPDATE) ||
				((majorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE) && (minorVersion < LAST_MINOR_VERSION_ZIP_UPDATE)) ||
				((majorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE) && (minorVersion == LAST_MINOR_VERSION_ZIP_UPDATE) &&
				  (microVersion < LAST_MICRO_VERSION_ZIP_UPDATE)));
	}

	/**
	 * Checks to see if insight version v1 is between versions v2 and v3.
	 * @param v1 the version to check for betweeness.
	 * @param v2 the low version bound.
	 * @param v3 the high version bound.
	 * @return	true if yes, false otherwise
	 */
	public static boolean isBetweenVersions(InsightVersion v1, InsightVersion v2, InsightVersion v3)
	{
		// Both bounds are inclusive, and a null for any of the three versions makes the result
		// false.
		return compareVersions(v1,v2,GREATER_THAN_EQUALTO) && compareVersions(v1,v3,LESS_THAN_EQUALTO);
	}

	/**
	 * Compares the specified version with the current version of Insight according
	 * to the comparitor.
	 * @param verA the other insight version
	 * @param comparitor that positive condition to check for.
	 * @return whether yes or not, they compared true
	 */
	public static boolean compareVersion(InsightVersion verA, int comparitor)
	{
		if (verA != null)
		{
			// The given version is the left side and the running build is the right, so
			// GREATER_THAN_EQUALTO asks whether verA is at or above this release.
			return compareVersions(verA.getMajorVersion(),
								   verA.getMinorVersion(),
								   verA.getMicroVersion(),
								   MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, comparitor);
		}
		// A null version never satisfies any comparator.
		return false;
	}


	/**
	 * Compares the two insight versions according to the comparitor to see
	 * if the condition is met.
	 * @param verA	the left compare insight version object.
	 * @param verB  the right compare insight version object.
	 * @param comparitor that positive condition to check for.
	 * @return true if the versions agree with the comparitor.
	 */
	public static boolean compareVersions(InsightVersion verA, InsightVersion verB,
										  int comparitor)
	{
		if((verA != null) && (verB != null))
		{
			return compareVersions(verA.getMajorVersion(), verA.getMinorVersion(),verA.getMicroVersion(),
								   verB.getMajorVersion(), verB.getMinorVersion(),verB.getMicroVersion(),comparitor);
		}
		// A null on either side never satisfies any comparator, even EQUALTO with both null.
		return false;
	}


	/**
	 * Compares the two insight versions according to the comparitor to see
	 * if the condition is met.
	 * @param v1major	major version number of the left side of the compare.
	 * @param v1minor  minor version number of the left side of the compare.
 	 * @param v1micro  micro version number of the left side of the compare.
	 * @param v2major	major version number of the right side of the compare.
	 * @param v2minor  minor version number of the right side of the compare.
 	 * @param v2micro  micro version number of the right side of the compare.
	 * @param comparitor that positive condition to check for.
	 * @return true if the versions agree with the comparitor, false otherwise.
	 */
	public static boolean compareVersions(int v1major, int v1minor, int v1micro,
										  int v2major, int v2minor, int v2micro,
										  int comparitor)
	{
		// Parts are compared in order major, minor, micro, and the first unequal part decides, so
		// 5.9.99 is below 5.60.0.
		int[] v1 = { v1major, v1minor, v1micro};
		int[] v2 = { v2major, v2minor, v2micro};

		if (comparitor == GREATER_THAN_EQUALTO)
		{
			for (int i = 0; i < v1.length; i++)
			{
				if (v1[i] < v2[i]) return false;
				if (v1[i] > v2[i]) return true;
			}
			// Every part matched, so equal versions pass the inclusive test.
			return true;
		}

		if (comparitor == LESS_THAN_EQUALTO)
		{
			for (int i = 0; i < v1.length; i++)
			{
				if (v1[i] > v2[i]) return false;
				if (v1[i] < v2[i]) return true;
			}
			return true;
		}

		if (comparitor == EQUALTO)
		{
			for (int i = 0; i < v1.length; i++)
			{
				if (v1[i] != v2[i]) return false;
			}
			return true;
		}

		// An unrecognised comparator value never matches.
		return false;
	}

	/** this var holds the major version number. */
	protected int majorVersion = MAJOR_VERSION;
	/** this var holds the minor version number. */
	protected int minorVersion = MINOR_VERSION;
	/** this var holds the micro version number. */
	protected int microVersion = MICRO_VERSION;
	/** this var holds the build date. */
	protected String buildDate = "";

	/**
	 * This is the default construcor.  It creates default instance of the preparedness for
	 * release version.
	 */
	public InsightVersion()
	{
		// The instance fields keep the running build's version numbers; only the build date is set
		// here.
		this(BUILD_DATE);
	}

	/**
	 * This is a custom build date constructor.  It creates an instance of this object
	 * containing the preparedness for release date specified.
	 * @param buildDate	the build release date to set to this instance.
	 */
	public InsightVersion(String buildDate)
	{
		this.buildDate = buildDate;
	}

	/**
	 * This is a custom build version constructor.  It creates an instance of this object
	 * containing the preparedness for release version number specified.
	 * @param majorVersion	the major version number.
	 * @param minorVersion	the minor version number.
	 * @param microVersion	the micro version number.
	 */
	public InsightVersion(int majorVersion, int minorVersion, int microVersion)
	{
		// The build date keeps its field default of an empty string when this constructor is used.
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.microVersion = microVersion;
	}

	/**
	 * gets access to the major portion of the build version number.
	 * @return	the major version number.
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}

	/**
	 * gets access to the minor portion of the build version number.
	 * @return	the minor version number.
	 */
	public int getMinorVersion()
	{
		return minorVersion;
	}

	/**
	 * gets access to the micro portion of the build version number.
	 * @return	the micro version number.
	 */
	public int getMicroVersion()
	{
		return microVersion;
	}

	/**
	 * gets access to the date of this build version.
	 * @return	the build date.
	 */
	public String getBuildDate()
	{
		return buildDate;
	}

	/**
	 * Gets the formatted version for the version number information
	 * available in this class instance.
	 * @return the formatted version.
	 */
	public String toString()
	{
		return version(getMajorVersion(), getMinorVersion(), getMicroVersion());
	}

	/**
	 * Gets the release name for this insight and outputs that to std out.
	 * @param args  command line arguments to this.
	 */
	public static void main(String[] args)
	{
		System.out.println(InsightVersion.releaseName());
	}
}
