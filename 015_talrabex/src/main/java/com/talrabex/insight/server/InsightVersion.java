package com.talrabex.insight.server;

import java.io.Serializable;

/**
 * Class that provides a means of tracking the product version number.
 * Version is in the format major.minor.micro.
 */

public class InsightVersion implements Serializable {

	// the informal build date
	public static final String BUILD_DATE = "30September2008";

	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

	public static final int MAJOR_VERSION = 6;
	public static final int MINOR_VERSION = 1;
	public static final int MICRO_VERSION = 0;

	public static final int EQUALTO = 1;
	/**
	 * Mode values 1, 7 and 8 are what compareVersions tests; any other mode makes it return false.
	 */
	public static final int GREATER_THAN_EQUALTO = 7;
	public static final int LESS_THAN_EQUALTO = 8;

	public InsightVersion() {

		this(BUILD_DATE);
	}

	/**
	 * Only the build date is set here; the version fields keep the current constants from their
	 * initializers.
	 */
	public InsightVersion(String buildDate) {

		this.buildDate = buildDate;
	}

	/**
	 * The build date stays "" with this constructor.
	 */
	public InsightVersion(int majorVersion, int minorVersion, int microVersion) {

		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.microVersion = microVersion;
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public int getMajorVersion() {

		return(majorVersion);
	}

	public int getMinorVersion() {

		return(minorVersion);
	}

	public int getMicroVersion() {

		return(microVersion);
	}

	/**
	 * Method to return the informal build date.
	 *
	 * @return The informal build date.
	 */
	public String getBuildDate() {

		return(buildDate);
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	public String toString() {

		return(version(getMajorVersion(), getMinorVersion(), getMicroVersion()) );
	}

	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the informal release name in the following format:
	 *
	 * v6.01(00) 30September2008
	 *
	 * The version number is formatted in the manner described in version(int, int, int).
	 *
	 * @return The informal release name: "v", the version number, a space and the build date.
	 */
	public static String releaseName()
	{
		// With 6, 1, 0 this gives "v6.01(00) " followed by the build date.
		return("v" + version() + " " + BUILD_DATE).intern();
	}

	/**
	 * Returns the product version number in the following format:
	 *
	 * 5.11(10)
	 *
	 * The version number is formatted in the manner described in version(int, int, int).
	 *
	 * @return The product version number.
	 */
	public static String version() {

		return(version(MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION));
	}

	/**
	 * Method to return a formatted string from the three passed in ints.  The following examples
	 * show how the version number will be constructed:
	 *
	 * 5.11(10)
	 * 5.09(05)
	 * 5.10(00)
	 * 5.00(00)
	 *
	 * @param iVersion The major version number.
	 * @param iDot1 The minor version number.
	 * @param iDot2 The micro version number.
	 * @return The version strings.
	 */
	public static String version(int iVersion, int iDot1, int iDot2) {

		// Minor and micro are zero-padded to two digits: version(6, 1, 0) gives "6.01(00)" and
		// version(5, 11, 10) gives "5.11(10)". Values of 100 or more print in full.
		StringBuffer sb = (new StringBuffer(10));

		if (iDot1 < 10) {
			sb.append(iVersion);
			sb.append(".0");
			sb.append(iDot1);
		}
		else {
			sb.append(iVersion);
			sb.append('.');
			sb.append(iDot1);
		}
		if (iDot2 < 10) {
			sb.append("(0");
			sb.append(iDot2);
			sb.append(')');
		}
		else {
			sb.append('(');
			sb.append(iDot2);
			sb.append(')');
		}
		return(sb.toString());
	}

	/**
	 * Given three integers that represent the major, minor and micro version, this method will
	 * return whether or not the given version would require a zip update to upgrade to the current
	 * version.
	 *
	 * @param iMajor Major version number.
	 * @param iMinor Minor version number.
	 * @param iMicro Micro version number.
	 * @return Whether the given version requires a zip update to be upgraded to the current version.
	 */
	public static boolean requiresZipUpdate(int iMajor, int iMinor, int iMicro)
	{
		// True for any version strictly below 3.10.7, compared part by part; 3.10.7 itself and
		// later return false.
		if (iMajor < LAST_MAJOR_VERSION_ZIP_UPDATE)
		{
			return(true);
		}
		else if (iMajor == LAST_MAJOR_VERSION_ZIP_UPDATE && iMinor < LAST_MINOR_VERSION_ZIP_UPDATE)
		{
			return(true);
		}
		else if (iMajor == LAST_MAJOR_VERSION_ZIP_UPDATE
				&& iMinor == LAST_MINOR_VERSION_ZIP_UPDATE
				&& iMicro < LAST_MICRO_VERSION_ZIP_UPDATE)
		{
			return(true);
		}
		else
		{
			return(false);
		}
	}

	//
	//////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Determines whether the <code>toCheck</code> version resides between the <code>from</code>
	 * and <code>to</code> versions, inclusive. <code>from</code> must always be <b>less than or
	 * equal to</b> <code>to</code>.
	 *
	 *
	 * @param toCheck The version to compare.
	 * @param from The lower bound version.
	 * @param to The upper bound version.
	 * @return Whether <code>toCheck</code> version resides between <code>from</code> and
	 * <code>to</code> versions.
	 */
	public static boolean isBetweenVersions(InsightVersion toCheck,
											InsightVersion from,
											InsightVersion to)
	{
		// Inclusive on both ends; if from is above to, the result is always false.
		return (compareVersions(toCheck,
								from,
								InsightVersion.GREATER_THAN_EQUALTO) &&
				compareVersions(toCheck,
								to,
								InsightVersion.LESS_THAN_EQUALTO));
	}

	public static boolean compareVersion(InsightVersion compVer_, int compMode_) {

		if (compVer_ != null) {
			// The given version is the left side, so GREATER_THAN_EQUALTO asks whether it is at or
			// above the current constants.
			return(compareVersions(compVer_.getMajorVersion(), compVer_.getMinorVersion(),
					compVer_.getMicroVersion(), MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION,
					compMode_));
		}
		else {
			return(false);
		}
	}

	/**
	 * Compare the two InsightVersion objects with the mode indicated.
	 * Returns false if one or both of the versions are null
	 *
	 * @param compVer_ Version that will be compared with <code>curVer</code>.
	 * @param curVer Version to compare against.
	 * @param compMode_ 1 for equalTo, 7 for greater than equal to, 8 for less than equal to
	 * @return whether both versions match with the mode indicated.
	 */
	public static boolean compareVersions(InsightVersion compVer_, InsightVersion curVer, int compMode_) {

		if (compVer_ != null && curVer != null) {
			return(compareVersions(compVer_.getMajorVersion(), compVer_.getMinorVersion(),
					compVer_.getMicroVersion(), curVer.getMajorVersion(), curVer.getMinorVersion(),
					curVer.getMicroVersion(), compMode_));
		}
		else {
			return(false);
		}
	}

	/**
	 * Compares two version numbers, each given as major / minor / micro parts, with the mode
	 * indicated. Returns false for an unknown mode.
	 */
	public static boolean compareVersions(int compMajorVer_, int compMinorVer_, int compMicroVer_,
			int curMajorVer_, int curMinorVer_, int curMicroVer_, int compMode_) {

		int compVersions[] = {compMajorVer_, compMinorVer_, compMicroVer_};
		int currentVersions[] = {curMajorVer_, curMinorVer_, curMicroVer_};

		// The first differing part decides the result, major before minor before micro; equal
		// versions satisfy both inclusive modes.
		if (compMode_ == GREATER_THAN_EQUALTO) {
			for (int x = 0; x < compVersions.length; x++) {
				if (compVersions[x] < currentVersions[x]) {
					return(false);
				}
				else if (compVersions[x] > currentVersions[x]) {
					return(true);
				}
			}
			return(true);
		}
		else if (compMode_ == LESS_THAN_EQUALTO) {
			for (int x = 0; x < compVersions.length; x++) {
				if (compVersions[x] > currentVersions[x]) {
					return(false);
				}
				else if (compVersions[x] < currentVersions[x]) {
					return(true);
				}
			}
			return(true);
		}
		else if (compMode_ == EQUALTO) {
			for (int x = 0; x < compVersions.length; x++) {
				if (compVersions[x] != currentVersions[x]) {
					return(false);
				}
			}
			return(true);
		}
		else {
			return(false);
		}
	}

	protected int majorVersion = MAJOR_VERSION;
	protected int minorVersion = MINOR_VERSION;
	protected int microVersion = MICRO_VERSION;
	protected String buildDate = "";

	static final long serialVersionUID = 1755502720524099668L;

	public static void main(String args[]) {

		System.out.println(releaseName());
	}

}
