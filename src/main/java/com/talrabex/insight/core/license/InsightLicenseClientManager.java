package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;

/**
 *	Performs the licence checks of the Insight client programs (JPEG 2000 encoder, Inscribe,
 *	Studio) against their licence key files.
 */
public class InsightLicenseClientManager implements InsightLicenseConstants {

	private String jp2kEncoderLicenseFile = "insightJPEG2000Encoder.key";
	private String inscribeLicenseFile = "insightInscribe.key";
	private String studioLicenseFile = "insightStudio.key";

	private String licenseFilePath = "License-Files"; // default

	/**
	 *	Constructs an InsightLicenseClientManager
	 *  @param licenseFilePath directory holding the license key files, or null for the default
	 */
	public InsightLicenseClientManager( String licenseFilePath )
	{
		// One trailing separator is cut, since checkLicense adds its own; with "/" as separator,
		// "keys/" becomes "keys".
		if( licenseFilePath != null )
			this.licenseFilePath = (licenseFilePath.endsWith( File.separator ) ?
									licenseFilePath.substring( 0, (licenseFilePath.length() - 1) ) :
									licenseFilePath);
	}

	/**
	 *	@param checkExpire whether an expired key is reported
	 * 	@return true if the JPEG 2000 encoder license was successfully registered, false otherwise
	 */
	public boolean checkInsightJp2kEncoderLicense( boolean checkExpire )
	{
		boolean licensed = checkLicense( jp2kEncoderLicenseFile, "Jpeg2000 Encoder" );
		// Without checkExpire a failure is returned quietly, apart from what checkLicense logs.
		if( !licensed && checkExpire )
			CoreUtilities.logAlways( "\n ATTENTION: No valid Jpeg2000 Encoder License\n" );
		return licensed;
	}

	/**
	 * 	@return true if the Inscribe license was successfully registered, false otherwise
	 */
	public boolean checkInscribeClientLicense()
	{
		return checkLicense( inscribeLicenseFile, "Inscribe" );
	}

	/**
	 * 	@return true if the Insight Studio license was successfully registered, false otherwise
	 */
	public boolean checkInsightStudioClientLicense()
	{
		return checkLicense( studioLicenseFile, "Insight Studio" );
	}

	/**
	 * Every path returns false unless the service registers the key.
	 */
	private boolean checkLicense( String keyFile, String product )
	{
		File licenseFile = new File( licenseFilePath + File.separator + keyFile );
		// A missing file is reported and refused without calling the licence service.
		if( !licenseFile.exists() )
		{
			CoreUtilities.logAlways( "\n ATTENTION: Unable to locate " + product + " License: " + licenseFile.getPath() + "\n" );
			return false;
		}
		try
		{
			CoreUtilities.logInfo( "Checking " + product + " License" );
			// A new service is made for each check; registration failures arrive as
			// InsightLicenseException.
			return new InsightLicenseService().registerClientLicense( licenseFile.getPath(), product );
		}
		catch( InsightLicenseException ile )
		{
			CoreUtilities.logAlways( "\n ATTENTION: " + product + " License is invalid." );
			CoreUtilities.logAlways( "InsightLicenseException: " + ile.getInsightMessage() + "\n" );
			return false;
		}
	}
}
