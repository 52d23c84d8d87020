package com.talrabex.insight.server;

import java.io.Serializable;

/**
  * This class contains the version and release date information of the current verion of Luna Insight.
  * In addition to this information, it also contains static hueristic methods to compare any current
  * version against the server version, or any other version.
  */

public class InsightVersion implements Serializable
{
	static final long serialVersionUID = 1755502720524099668L;

	/** The major version number. */
	public static final int MAJOR_VERSION = 6;
	/** The minor version number. */
	public static final int MINOR_VERSION = 20;
	/** The micro version number. */
	public static final int  MICRO_VERSION = 1;

	/** The date this version was built. */
	public static final String BUILD_DATE = "04Sep2009";

	/** Versions below this one require the Luna Installer zip file update. */
	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	/** Versions below this one require the Luna Installer zip file update. */
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	/** Versions below this one require the Luna Installer zip file update. */
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

	/** Passed to compareVersions to check if a version is equal to another. */
	public static final int EQUALTO = 1;
	/** Passed to compareVersions to check if a version is greater than or equalto another. */
	public static final int GREATER_THAN_EQUALTO = 7;
	/** Passed to compareVersions to check if a version is less than or equalto another. */
	public static final int LESS_THAN_EQUALTO = 8;

	/**
	  * Returns the release information:
	  * vXX.XX(XX) BuildDate
	  */
	public static String releaseName()
	{
		// The result looks like "v6.20(01) " followed by BUILD_DATE. intern() returns the pooled
		// instance of that string.
		return ("v"+version()+" "+BUILD_DATE).intern();
	}

	
	/**
	  * Returns a String version of this version.
	  */
	public static String version()
	{
		return version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION);
	}


	/**
	  *	Returns the specified version in the form: XX.XX(XX).
	  *
	  * @param majorVersion Major Version to display.
	  * @param minorVersion Minor Version to display.
	  * @param microVersion Micro Version to display.
	 */
	public static String version(int majorVersion, int minorVersion, int microVersion)
	{
		// Minor and micro versions are zero-padded to two digits, but the major version is not.
		// For example, version(6, 5, 1) gives "6.05(01)" and version(6, 20, 1) gives "6.20(01)".
		StringBuffer version = new StringBuffer(10);

		if(minorVersion < 10)
		{
			version.append(majorVersion);
			version.append(".0");
			version.append(minorVersion);
		}
		else
		{
			version.append(majorVersion);
			version.append('.');
			version.append(minorVersion);
		}

		if(microVersion < 10)
		{
			version.append("(0");
			version.append(microVersion);
			version.append(')');
		}
		else
		{
			version.append('(');
			version.append(microVersion);
			version.append(')');
		}

		return version.toString();
	}


	/**
	 * Returns true if the passed version is older than the last version that changed the Luna Installer zip file.
	 */
	public static boolean requiresZipUpdate(int majorVersion, int minorVersion, int microVersion)
	{
		// Versions are compared component by component, and the first component that differs
		// decides. For example, 3.10(6) and 2.99(99) return true, while 3.10(7) and 4.00(00)
		// return false.
		return (
			(majorVersion < LAST_MAJOR_VERSION_ZIP_UPDATE)
			||
			(
				(majorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE)
				&&
				(
					(minorVersion < LAST_MINOR_VERSION_ZIP_UPDATE)
					||
					(
						(minorVersion == LAST_MINOR_VERSION_ZIP_UPDATE)
						&&
						(microVersion < LAST_MICRO_VERSION_ZIP_UPDATE)

					)
				)
			)
		);
	}

	
	/**
	  * Returns true if the InsightVersion is the "between" the lower version and the higher version.
	  * @param lowerVersion The InsightVersion that has a version less than the passed verison.
	  * @param higherVersion The InsightVersion that has a version higher than the passed version.
	  */
	public static boolean isBetweenVersions (InsightVersion version, InsightVersion lowerVersion, InsightVersion higherVersion)
	{
		// Both bounds are inclusive. A null argument makes the matching comparison, and therefore
		// the result, false.
		return (compareVersions(version, lowerVersion, GREATER_THAN_EQUALTO) && compareVersions(version, higherVersion, LESS_THAN_EQUALTO));
	}



	/**
	  * Compares the InsightVersion against the version this server is running.
	  * Note: the version the server is running is determined by the MAJOR_VERSION, MINOR_VERSION, and MICRO_VERSION of this class.
	  */
	public static boolean compareVersion (InsightVersion version, int compareToUse)
	{
		if(version != null)
		{
			// The given version is the first operand and the server constants the second.
			// GREATER_THAN_EQUALTO therefore means the given version is at least the server's
			// version.
			return compareVersions(version.getMajorVersion(), version.getMinorVersion(), version.getMicroVersion(), MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, compareToUse);
		}

		return false;
	}

	/**
	  *	Compares the two passed InsightVersions.
	  *
	  * @param version1 InsightVersion to be checked.
	  * @param version2 InsightVersion to be checked.
	  * @param compareToUse Which comparison to use:	EQUALTO, GREATER_THAN_EQUALTO, LESS_THAN_EQUALTO.
	  */
	public static boolean compareVersions (InsightVersion version1, InsightVersion version2, int compareToUse)
	{
		if( (version1 != null) && (version2 != null) )
		{
			return compareVersions(version1.getMajorVersion(), version1.getMinorVersion(), version1.getMicroVersion(),
									version2.getMajorVersion(), version2.getMinorVersion(), version2.getMicroVersion(),
									compareToUse);
		}

		return false;
	}

	
	/**
	  * Compares the first version against the second version.
	  * @param majorVersion1 Major version to be checked.
	  * @param minorVersion1 Minor version to be checked.
	  * @param microVersion1 Micro version to be checked.
	  * @param majorVersion2 Major version to be checked.
	  * @param minorVersion2 Minor version to be checked.
	  * @param microVersion2 Micro version to be checked.
	  * @param compareToUse Which comparison to use:	EQUALTO, GREATER_THAN_EQUALTO, LESS_THAN_EQUALTO.
	  * @return true if the comparison holds, false otherwise or for an unknown comparison.
	  */
	public static boolean compareVersions(int majorVersion1, int minorVersion1, int microVersion1,
											int majorVersion2, int minorVersion2, int microVersion2,
											int compareToUse)
	{
		// Components are compared from major to micro, and the first one that differs decides the
		// result. When all three are equal, both inclusive comparisons return true.
		int []version1 = {majorVersion1, minorVersion1, microVersion1};
		int []version2 = {majorVersion2, minorVersion2, microVersion2};

		if(compareToUse == GREATER_THAN_EQUALTO) {
			for(int i = 0; i < version1.length; i++)
			{
				if(version1[i] < version2[i])
				{
					return false;
				}
				else if (version1[i] > version2[i])
				{
					return true;
				}
			}

			return true;
		} else if(compareToUse == LESS_THAN_EQUALTO) {
			for(int i = 0; i < version1.length; i++)
			{
				if(version1[i] > version2[i])
				{
					return false;
				}
				else if (version1[i] < version2[i])
				{
					return true;
				}
			}

			return true;
		} else if (compareToUse == EQUALTO) {
			for(int i = 0; i < version1.length; i++)
			{
				if(version1[i] != version2[i])
				{
					return false;
				}
			}
			return true;
		}

		// Any compareToUse other than the three constants returns false. The constants are matched
		// only by ==.
		return false;
	}


	/**
	 * Instances start with the class constants as their version. The buildDate constructor keeps
	 * them, while the numeric constructor replaces them and leaves buildDate as "".
	 */
	protected int majorVersion = MAJOR_VERSION;
	protected int minorVersion = MINOR_VERSION;
	protected int microVersion = MICRO_VERSION;
	protected String buildDate = "";


	public InsightVersion()
	{
		// An instance made with the no-argument constructor describes the running version and
		// carries the class build date.
		this(InsightVersion.BUILD_DATE);
	}


	public InsightVersion(String buildDate)
	{
		super();

		this.buildDate = buildDate;
	}


	public InsightVersion(int majorVersion, int minorVersion, int microVersion)
	{
		super();

		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.microVersion = microVersion;
	}
	

	/**
	 * Gets the InsightVesion's defined major version number.
	 */
	public int getMajorVersion()
	{
		return majorVersion;
	}


	/**
	 * Gets the InsightVesion's defined minor version number.
	 */
	public int getMinorVersion()
	{
		return minorVersion;
	}

	
	/**
	 * Gets the InsightVesion's defined micro version number.
	 */
	public int getMicroVersion()
	{
		return microVersion;
	}

	
	/**
	 * Gets the InsightVesion's defined class build date.
	 */
	public String getBuildDate()
	{
		return buildDate;
	}


	/**
	 *	Returns this object as a string, in the form: XX.XX(XX).
	 */
	public String toString()
	{
		return version(getMajorVersion(), getMinorVersion(), getMicroVersion());
	}


	
	/* * * * * * * * * * * * * *
	 * Used for testing purposes
	 * * * * * * * * * * * * * */
	static public void main(String []args) {

		System.out.println(releaseName());

	}
}
