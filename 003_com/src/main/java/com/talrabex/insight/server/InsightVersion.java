package com.talrabex.insight.server;

import java.io.Serializable;

/**
* This is the master definition of the Insight version. It contains constants and utility methods for
* the release version number, the minimum version numbers that require a zip update, and comparison and
* presentation of versions.
*/
public class InsightVersion implements Serializable
{

	/**
	 * Fixed so that serialized InsightVersion objects remain readable between builds with
	 * compatible fields.
	 */
	static final long serialVersionUID = 1755502720524099668L;


	/**
	* The major version number.
	*/
	public static final int MAJOR_VERSION = 6;

	/**
	* The minor version number.
	*/
	public static final int MINOR_VERSION = 30;

	/**
	* The micro version number.
	*/
	public static final int MICRO_VERSION = 0;

	/**
	* The build datestamp string.
	*/
	public static final String BUILD_DATE = "30Jul2010";

	/**
	* The major version number that mandates zip update requirements.
	*/
	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;

	/**
	* The minor version number that mandates zip update requirements.
	*/
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;

	/**
	* The micro version number that mandates zip update requirements.
	*/
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

	/**
	* Version comparison constant.
	*/
	public static final int EQUALTO = 1;

	/**
	* Version comparison constant.
	*/
	public static final int GREATER_THAN_EQUALTO = 7;

	/**
	* Version comparison constant.
	*/
	public static final int LESS_THAN_EQUALTO = 8;

	/**
	* Returns the release name for the current version, comprised of "v", the version and the build datestamp.
	* @return the release name for the current version and build datestamp
	* @see #version
	* @see #BUILD_DATE
	*/
	public static String releaseName()
	{
		// Produces "v", the version, a space and BUILD_DATE, for example "v6.30(00) " followed by
		// the date. The result is interned, so equal release names share one instance.
		return (new StringBuffer("v")).append(version()).append(' ').append(BUILD_DATE).toString().intern();
	}

	/**
	* Returns a String representation of the version defined in this class.
	* @return the version string representation
	* @see #MAJOR_VERSION
	* @see #MINOR_VERSION
	* @see #MICRO_VERSION
	*/
	public static String version()
	{
		return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);
	}

	/**
	* Returns a String representation of the version passed in as arguments. Uses the format MAJOR.MINOR(MICRO) -
	* IE: 1.06(03).
	* @return the version string representation of the passed in version
	*/
	public static String version(int major, int minor, int micro)
	{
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

		return (version.toString());
	}

	/**
	* Determine if the passed in version numbers require an update of the zip file.
	* @param majorVersion the major version number
	* @param minorVersion the minor version number
	* @param microVersion the micro version number
	* @return true only if the version requires zip update, else false
	*/
	public static boolean requiresZipUpdate(int majorVersion, int minorVersion, int microVersion)
	{
		// The literals mirror LAST_MAJOR_VERSION_ZIP_UPDATE, LAST_MINOR_VERSION_ZIP_UPDATE and
		// LAST_MICRO_VERSION_ZIP_UPDATE (3, 10, 7), and must be changed together with them.
		// Anything strictly below 3.10(07) needs the update: 3.10(06) gives true, while 3.10(07)
		// and 3.11(00) give false.
		if( ( (majorVersion < 3) ||
			  (majorVersion == 3 && minorVersion < 10) ||
			  (majorVersion == 3 && minorVersion == 10 && microVersion < 7) ) )
		{
			return true;
		}

		return false;
	}

	/**
	* Determine if an InsightVersion is between two other InsightVersions, inclusive.
	* @param version the InsightVersion comparing
	* @param lowerVersion the lower InsightVersion to compare
	* @param higherVersion the higher InsightVersion to compare
	* @return true if a given InsightVersion is between two other InsightVersions
	*/
	public static boolean isBetweenVersions(InsightVersion version,
											InsightVersion lowerVersion,
											InsightVersion higherVersion)
	{
		// Inclusive at both ends. If any argument is null, compareVersions returns false, so the
		// result is false too.
		return  (compareVersions(version, lowerVersion, GREATER_THAN_EQUALTO) &&
            		compareVersions(version, higherVersion, LESS_THAN_EQUALTO));
	}

	/**
	* Compare an InsightVersion to the version constants in this file and return the result
	* for the type of comparison desired
	* @param version the InsightVersion to compare
	* @param compare the int constant for what type of comparison should be done
	* @return the results for the type of comparison desired
	*/
	public static boolean compareVersion(InsightVersion version, int compare)
	{
		// Compares version against the constants compiled into this class, with version as the
		// left operand. GREATER_THAN_EQUALTO therefore asks whether version is at least this
		// build's version.
		if (version != null)
		{
			return compareVersions(version.getMajorVersion(),
									version.getMinorVersion(),
									version.getMicroVersion(),
									MAJOR_VERSION,
									MINOR_VERSION,
									MICRO_VERSION, compare);
		}

		return false;
	}

	/**
	* Compare two InsightVersions and return the result for the type of comparison desired
	* @param version1 the first comparison InsightVersion
	* @param version2 the second comparison InsightVersion
	* @param compare the int constant for what type of comparison should be done
	* @return the results for the type of comparison desired
	*/
	public static boolean compareVersions(InsightVersion version1,
											InsightVersion version2,
											int compare)
	{
		if (version1 != null && version2 != null)
		{
			return compareVersions(version1.getMajorVersion(),
									version1.getMinorVersion(),
									version1.getMicroVersion(),
									version2.getMajorVersion(),
									version2.getMinorVersion(),
									version2.getMicroVersion(), compare);
		}

		return false;
	}

	/**
	* Compare two sets of InsightVersion data and return the result for the type of comparison desired
	* @param majorVersion1 the major version for the first comparison
	* @param minorVersion1 the minor version for the first comparison
	* @param microVersion1 the micro version for the first comparison
	* @param majorVersion2 the major version for the second comparison
	* @param minorVersion2 the minor version for the second comparison
	* @param microVersion2 the micro version for the second comparison
	* @param compare the int constant for what type of comparison should be done
	* @return the results for the type of comparison desired
	*/
	public static boolean compareVersions(int majorVersion1, int minorVersion1, int microVersion1,
											int majorVersion2, int minorVersion2, int microVersion2, int compare)
	{
		// Compares major, then minor, then micro. The first differing element decides, so 6.30(00)
		// is at least 6.29(99) because 30 > 29, whatever the micro values are.
		int[] version1 = {majorVersion1, minorVersion1, microVersion1};
		int[] version2 = {majorVersion2, minorVersion2, microVersion2};

		if (compare == GREATER_THAN_EQUALTO)
		{
			for (int i = 0; i < version1.length; i++)
			{
				// if version1 value small result is false
				if (version1[i] < version2[i])
					return false;

				// if version1 value bigger result is true
				if (version1[i] > version2[i])
					return true;
			}

			// All three parts are equal, so both inclusive comparisons hold.
			return true;
		}
		else if (compare == LESS_THAN_EQUALTO)
		{
			for (int i = 0; i < version1.length; i++)
			{

				// if version1 value big result is false
				if (version1[i] > version2[i])
					return false;

				// if version1 value smaller result is true
				if (version1[i] < version2[i])
					return true;
			}

			return true;
		}
		else if (compare == EQUALTO)
		{
			for (int i = 0; i < version1.length; i++)
			{
				if (version1[i] != version2[i])
					return false;
			}

			return true;
		}

		// Unknown comparison type
		return false;
	}

	/**
	* The major version number.
	*/
	protected int majorVersion = 6;

	/**
	* The minor version number.
	*/
	protected int minorVersion = 30;

	/**
	* The micro version number.
	*/
	protected int microVersion = 0;

	/**
	* The build datestamp string.
	*/
	protected String buildDate = "";

	/**
	* Constructor.
	*/
	public InsightVersion()
	{
		this(BUILD_DATE);
	}

	/**
	* Constructor.
	* @param buildDate the buildDate for this version of Insight
	*/
	public InsightVersion(String buildDate)
	{
		// Version fields keep their defaults of 6, 30 and 0 here.
		this.buildDate = buildDate;
	}

	/**
	* Constructor.
	* @param majorVersion the major version number
	* @param minorVersion the minor version number
	* @param microVersion the micro version number
	*/
	public InsightVersion(int majorVersion, int minorVersion, int microVersion)
	{
		// buildDate stays "" for objects made this way.
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.microVersion = microVersion;
	}

	/**
	* Returns the major version number.
	* @return the major version number
	*/
	public int getMajorVersion()
	{
		return majorVersion;
	}

	/**
	* Returns the minor version number.
	* @return the minor version number
	*/
	public int getMinorVersion()
	{
		return minorVersion;
	}

	/**
	* Returns the micro version number.
	* @return the micro version number
	*/
	public int getMicroVersion()
	{
		return microVersion;
	}

	/**
	* Returns the build date string.
	* @return the build date string
	*/
	public String getBuildDate()
	{
		return buildDate;
	}

	/**
	* Returns a String representation of the version defined in this object instance.
	* @return the version string representation
	* @see #getMajorVersion
	* @see #getMinorVersion
	* @see #getMicroVersion
	*/
	public String toString()
	{
		// Uses the instance fields, not the static constants, so the result can differ from
		// version().
		return version(getMajorVersion(), getMinorVersion(), getMicroVersion());
	}

	/**
	* Prints the release name.
	*/
	public static void main(String[] args)
	{
		System.out.println(releaseName());
	}

}
