package com.talrabex.insight.server;

import java.io.Serializable;

public class InsightVersion
	implements Serializable
{
	public static final int MAJOR_VERSION = 6;
	public static final int MINOR_VERSION = 20;
	public static final int MICRO_VERSION = 2;

	/** The last version which required an update to the zip files. */
	public static final int LAST_MAJOR_VERSION_ZIP_UPDATE = 3;
	public static final int LAST_MINOR_VERSION_ZIP_UPDATE = 10;
	public static final int LAST_MICRO_VERSION_ZIP_UPDATE = 7;

	/**
	 * These codes are only tested for equality, so the values just need to stay distinct.
	 */
	public static final int EQUALTO = 1;
	public static final int GREATER_THAN_EQUALTO = 7;
	public static final int LESS_THAN_EQUALTO = 8;

	public static final String BUILD_DATE = "20Nov2009";

	/**
	 * Keep this fixed so serialized instances from other builds still deserialize.
	 */
	static final long serialVersionUID = 1755502720524099668L;

	/**
	* The major version of this release.
	*/
	protected int majorVersion = MAJOR_VERSION;

	/**
	* The minor version of this release.
	*/
	protected int minorVersion = MINOR_VERSION;

	/**
	* The micro version of this release.
	*/
	protected int microVersion = MICRO_VERSION;

	/**
	* The build date of this release
	*/
	protected String buildDate = "";

	/**
	* Ctor
	*/
	public InsightVersion()
	{
		// Only this path sets the build date. The version numbers come from the field
		// initializers.
		this(BUILD_DATE);
	}

	/**
	* Ctor
	*/
	public InsightVersion( String buildDate )
	{
		this.buildDate = buildDate;
	}

	/**
	* Ctor
	*/
	public InsightVersion( int majorVer, int minorVer, int microVer )
	{
		// This constructor leaves buildDate as the empty string.
		majorVersion = majorVer;
		minorVersion = minorVer;
		microVersion = microVer;
	}

	/**
	* Returns the major version.
	*/
	public int getMajorVersion()
	{
		return( majorVersion );
	}

	/**
	* Returns the minor version.
	*/
	public int getMinorVersion()
	{
		return( minorVersion );
	}

	/**
	* Returns the micro version.
	*/
	public int getMicroVersion()
	{
		return( microVersion );
	}

	/**
	* Returns the Build Date.
	*/
	public String getBuildDate()
	{
		return( buildDate );
	}

	/**
	* Returns this versions release name.
	*/
	public static String releaseName()
	{
		StringBuffer buf = new StringBuffer();
		buf.append( 'v' );
		buf.append( version( MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION ) );
		buf.append( ' ' );
		buf.append( BUILD_DATE );

		// Interning makes repeated calls return the same String instance.
		return( buf.toString().intern() );
	}

	/**
	* @return Returns the version
	*          ie. "2.40(05)"
	*/
	public static String version()
	{
		return( version( MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION ) );
	}

	public static String version( int majorVersion, int minorVersion, int microVersion )
	{
		StringBuffer buf = new StringBuffer( 10 );
		// Minor and micro values below 10 get a leading zero. For example, version(6, 5, 2) gives
		// "6.05(02)" and version(6, 20, 2) gives "6.20(02)".
		if ( minorVersion < 10 )
		{
			buf.append( majorVersion );
			buf.append( ".0" );
			buf.append( minorVersion );
		}
		else
		{
			buf.append( majorVersion );
			buf.append( '.' );
			buf.append( minorVersion );
		}

		if ( microVersion < 10 )
		{
			buf.append( "(0" );
			buf.append( microVersion );
			buf.append( ')' );
		}
		else
		{
			buf.append( '(' );
			buf.append( microVersion );
			buf.append( ')' );
		}

		return( buf.toString() );
	}

	/**
	 * Returns whether the given version is older than the last version which required a zip update.
	 */
	public static boolean requiresZipUpdate( int majorVersion, int minorVersion, int microVersion )
	{
		// True only for versions strictly older than 3.10(07). Version 3.10(07) itself and
		// anything newer return false.
		if ( majorVersion < LAST_MAJOR_VERSION_ZIP_UPDATE )
		{
			return( true );
		}
		else if (( majorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE ) &&
					( minorVersion < LAST_MINOR_VERSION_ZIP_UPDATE ))
		{
			return( true );
		}
		else if (( majorVersion == LAST_MAJOR_VERSION_ZIP_UPDATE ) &&
				( minorVersion == LAST_MINOR_VERSION_ZIP_UPDATE ) &&
				( microVersion < LAST_MICRO_VERSION_ZIP_UPDATE ))
		{
			return( true );
		}

		return( false );
	}


	/**
	 * Returns whether or not the specified version is between two other versions (inclusive).
	 */
	public static boolean isBetweenVersions( InsightVersion version, InsightVersion low, InsightVersion high )
	{
		// Any null argument makes compareVersions return false, so the result is then false.
		boolean greaterThan = compareVersions( version, low, GREATER_THAN_EQUALTO );
		boolean lessThan = compareVersions( version, high, LESS_THAN_EQUALTO );

		return( (greaterThan && lessThan) );
	}

	/**
	 * Compares the specified version to the current version using the specified comparison.
	 *
	 * @param compareTo The version to compare to.
	 * @param comparison This parameter is assumed to be a value passed in either as
	 * GREATER_THAN_EQUALTO or LESS_THAN_EQUALTO.
	 */
	public static boolean compareVersion( InsightVersion compareTo, int comparison )
	{
		boolean isTrue = false;

		// A null argument returns false for every comparison, never throws.
		if ( compareTo != null )
		{
			// The given version is the left operand and the running build's constants are the
			// right. So GREATER_THAN_EQUALTO asks whether the given version is at least this
			// build.
			isTrue = compareVersions( compareTo.getMajorVersion(), compareTo.getMinorVersion(),
					compareTo.getMicroVersion(), MAJOR_VERSION, MINOR_VERSION, MICRO_VERSION, comparison );
		}

		return( isTrue );
	}

	/**
	 * Compares version1 against version2 using the specified comparison.
	 *
	 * @param comparison This parameter is assumed to be a value passed in either as
	 * GREATER_THAN_EQUALTO or LESS_THAN_EQUALTO or EQUALTO.
	 */
	public static boolean compareVersions( InsightVersion version1, InsightVersion version2, int comparison )
	{
		boolean isTrue = false;

		if ( (version1 != null) && (version2 != null) )
		{
			isTrue = compareVersions(
					version1.getMajorVersion(), version1.getMinorVersion(), version1.getMicroVersion(),
					version2.getMajorVersion(), version2.getMinorVersion(), version2.getMicroVersion(), comparison );
		}

		return( isTrue );
	}

	/**
	 * Compares version1 against version2 using the specified comparison.
	 *
	 * @param comparison This parameter is assumed to be a value passed in either as
	 * GREATER_THAN_EQUALTO or LESS_THAN_EQUALTO or EQUALTO.
	 */
	public static boolean compareVersions( int majorVersion1, int minorVersion1, int microVersion1,
		int majorVersion2, int minorVersion2, int microVersion2, int comparison )
	{
		// Fields are compared in order: major, then minor, then micro. The first field that
		// differs decides the result. For example, 6.20(02) >= 6.09(15) is true because 20 > 9,
		// whatever the micro values.
		int[] version1 = new int[]{majorVersion1, minorVersion1, microVersion1};
		int[] version2 = new int[]{majorVersion2, minorVersion2, microVersion2};
		boolean isTrue = false;

		if ( comparison == GREATER_THAN_EQUALTO )
		{
			// Equal versions run the whole loop without a break and stay true, which makes the
			// check inclusive.
			isTrue = true; // assume true.
			for ( int i = 0; i < version1.length; i ++ )
			{
				if ( version1[i] < version2[i] )
				{
					isTrue = false;
					break;
				}
				else if ( version1[i] > version2[i] )
				{
					break;
				}
			}
		}
		else if ( comparison == LESS_THAN_EQUALTO )
		{
			isTrue = true; // assume true.
			for ( int i = 0; i < version1.length; i ++ )
			{
				if ( version1[i] > version2[i] )
				{
					isTrue = false;
					break;
				}
				else if ( version1[i] < version2[i] )
				{
					break;
				}
			}
		}
		else if ( comparison == EQUALTO )
		{
			isTrue = true; // assume true.
			for ( int i = 0; i < version1.length; i ++ )
			{
				if ( version1[i] != version2[i] )
				{
					isTrue = false;
					break;
				}
			}
		}

		// A comparison code other than the three constants leaves this false.
		return( isTrue );
	}

	/**
	 * Returns the version of this instance as a String.
	 */
	public String toString()
	{
		// This uses the instance fields, which may differ from the running build's constants.
		return( version( getMajorVersion(), getMinorVersion(), getMicroVersion() ) );
	}

	public static void main( String[] args )
	{
		System.out.println( releaseName() );
	}
}
