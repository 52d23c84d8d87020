/*
 * Checks license key files in one directory, one method per server kind, and records what each
 * registered license grants. Each check builds the key file path from licenseFilePath and passes
 * it to a new InsightLicenseService. It copies the version back into this object's fields, along
 * with session counts, user mode and media limits for some kinds, then rejects versions below
 * licenseVersionMajor. Any failure is logged through displayServerNotLicensed. Session counts set
 * by the checks feed initializeLicenseNamedUserList, so that method is meant to run after the
 * relevant checks.
 */
package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;

/**
 *	Insight License Manager, performs license checks against the Insight license key files
 *
 */
public class InsightLicenseManager implements InsightLicenseConstants {

	/**
	 * The collection manager, user manager, gateway and browser checks, and the personal check's
	 * fallback, all resolve to this same file name.
	 */
	private String icmLicenseFile = "insightCollectionManager.key";
	/**
	 * Tried first by checkPersonalCollectionManagerLicense; only if it is absent is pcmLicenseFile
	 * used, together with the older registration call.
	 */
	private String pcmLicenseFile_v5_0 = "insightPersonalManager.key";
	private String pcmLicenseFile = "insightCollectionManager.key";
	private String iumLicenseFile = "insightCollectionManager.key";
	private String gatewayLicenseFile = "insightCollectionManager.key";
	private String browserLicenseFile = "insightCollectionManager.key";

	// sizes
	private int inscribeLicensedSessions = 0;
	/**
	 * Filled only by checkPersonalCollectionManagerLicense, while inscribeLicensedSessions is
	 * filled only by checkCollectionManagerLicense; each stays 0 until its check runs.
	 */
	private int pcLicensedSessions = 0;

	// valid license version
	private int licenseVersionMajor = 5;

	// registered license versions, -1 if unknown
	private int icmLicenseVersion = -1;
	/**
	 * Each version stays -1 until its check runs, and a -1 returned by the service is exempt from
	 * the expiry test.
	 */
	private int pcmLicenseVersion = -1;
	private int iumLicenseVersion = -1;
	private int gatewayLicenseVersion = -1;
	private int browserLicenseVersion = -1;

	/**
	 * Relative default, so File resolves it against the process working directory.
	 */
	private String licenseFilePath = "License-Files"; // default

    // license users
    private InsightLicenseNamedUsers namedUsers;

    // licensed user specific
    private boolean licensedUserMode = false;
    /**
     * Written by both the collection manager and personal checks, so whichever of them runs last
     * decides these values and licensedUserMode.
     */
    private int maxMediaSoft = 0;
    private int maxMediaHard = 0;


	/**
	 *	Constructs an InsightLicenseManager
	 *  @param licenseFilePath directory holding the license key files, or null for the default
	 */
	public InsightLicenseManager( String licenseFilePath )
	{
		// defensive, don't allow ends with File.separator
		if( licenseFilePath != null )
		{

			// Only one trailing separator is dropped: "keys/" becomes "keys", so the later join
			// with File.separator does not double it, while "keys//" would still end in one
			// separator.
			this.licenseFilePath = (licenseFilePath.endsWith( File.separator ) ?
									licenseFilePath.substring( 0, (licenseFilePath.length() - 1) ) :
									licenseFilePath);

		}
	}

	/**
	 *	Attempts to read and register the Collection Manager license key file
	 * 	@return true if the Collection Manager license was successfully registered, false otherwise
	 */
	public boolean checkCollectionManagerLicense()
	{
		boolean licensed = false;
		File licenseFile = null;
		String licenseFileName = licenseFilePath + File.separator + icmLicenseFile;
		licenseFile = new File( licenseFileName );

    	// Stays null when the file exists, which makes displayServerNotLicensed report an invalid
    	// license instead of a missing path.
    	String badLicensePath = null;

		if( licenseFile.exists() )
		{
			try
			{
				CoreUtilities.logInfo( "Checking Collection Manager License" );
    			InsightLicenseService insightLicenseService = new InsightLicenseService();
				licensed = insightLicenseService.registerInsightServerLicense( licenseFile.getPath() );
				// Version and limits are stored right after registration, before the expiry test,
				// so they are kept even when the license ends up rejected.
				icmLicenseVersion = insightLicenseService.getLicenseVersion();
				inscribeLicensedSessions = insightLicenseService.getInscribeSessions();
				licensedUserMode = insightLicenseService.isLicensedUserMode();
				maxMediaSoft = insightLicenseService.getMaxMediaSoft();
				maxMediaHard = insightLicenseService.getMaxMediaHard();

				// With licenseVersionMajor 5, version 4 is reported as expired and rejected,
				// versions 5 or 6 pass, and -1 leaves the registration result unchanged.
				if( icmLicenseVersion < licenseVersionMajor && icmLicenseVersion != -1 )
				{
					CoreUtilities.logAlways( "\n ATTENTION: Expired Insight Collection Manager License" );
					licensed = false;
				}
			}
			catch( InsightLicenseException insightLicenseException )
			{
				CoreUtilities.logAlways( "\n ATTENTION: Insight Collection Manager License is invalid." );
				CoreUtilities.logAlways( "InsightLicenseException: " + insightLicenseException.getInsightMessage()+ "\n");

				licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways( "\n ATTENTION: Unable to locate Insight Collection Manager License\n" +
							  " Please refer to the Installation & Configuration Documentation for details. \n");
			badLicensePath = licenseFileName;
			// getCanonicalPath can throw IOException; if it does, the uncanonicalised name built
			// above is kept for the message.
			try { badLicensePath = licenseFile.getCanonicalPath(); } catch( Exception e) { }

		}

		// Reached for a missing file, a thrown InsightLicenseException, a false registration
		// result or an expired version.
		if( !licensed )
			displayServerNotLicensed( "Collection Manager", badLicensePath );

		return licensed;
	}

	/**
	 *	Attempts to read and register the Personal Collection Manager license key file
	 * 	@return true if the Personal Collection Manager license was successfully registered, false otherwise
	 */
	public boolean checkPersonalCollectionManagerLicense()
	{
		boolean licensed = false;
		File licenseFile = null;
		// Records which key file was found, which chooses between the v5_0 and the older
		// registration call below.
		boolean v5_0Update = true;

		String licenseFileName = licenseFilePath + File.separator + pcmLicenseFile_v5_0;
		licenseFile = new File( licenseFileName );
		// With both files absent, licenseFile ends up pointing at pcmLicenseFile, and the
		// missing-file branch reports that path.
		if( !licenseFile.exists() )
		{
			// assume previous license file
			licenseFileName = licenseFilePath + File.separator + pcmLicenseFile;
			licenseFile = new File( licenseFileName );
			v5_0Update = false;
		}

    	String badLicensePath = null;

		if( licenseFile.exists() )
		{
			try
			{
				CoreUtilities.logInfo( "Checking Personal Collection Manager License" );

				InsightLicenseService insightLicenseService = new InsightLicenseService();

				if( v5_0Update )
					licensed = insightLicenseService.registerPersonalInsightServerLicense_v5_0( licenseFile.getPath() );
				else
					licensed = insightLicenseService.registerPersonalInsightServerLicense( licenseFile.getPath() );

				// pcLicensedSessions is set here, and the shared user-mode and media fields
				// overwrite any values left by checkCollectionManagerLicense.
				pcmLicenseVersion = insightLicenseService.getLicenseVersion();
				pcLicensedSessions = insightLicenseService.getPcSessions();
				licensedUserMode = insightLicenseService.isLicensedUserMode();
				maxMediaSoft = insightLicenseService.getMaxMediaSoft();
				maxMediaHard = insightLicenseService.getMaxMediaHard();
				if( pcmLicenseVersion < licenseVersionMajor && pcmLicenseVersion != -1 )
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired Personal Collection Manager License" );
					licensed = false;
				}
			}
			catch( InsightLicenseException ile )
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight Personal Collection Manager License is invalid");
				CoreUtilities.logAlways("InsightLicenseException: " + ile.getInsightMessage() + "\n");

				licensed = false;
			}

		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight Personal Collection Manager License\n" +
							 " Please refer to the Installation & Configuration Documentation for details. \n");

			badLicensePath = licenseFileName;
			try { badLicensePath = licenseFile.getCanonicalPath(); } catch( Exception e) { }
		}

		if( !licensed )
			displayServerNotLicensed( "Personal Collection Manager", badLicensePath );

		return licensed;
	}

	/**
	 *	Attempts to read and register the User Manager license key file
	 * 	@return true if the User Manager license was successfully registered, false otherwise
	 */
	public boolean checkUserManagerLicense()
	{
		boolean licensed = false;
		File licenseFile = null;
		String licenseFileName = licenseFilePath + File.separator + iumLicenseFile;
		licenseFile = new File( licenseFileName );

    	String badLicensePath = null;

		if( licenseFile.exists() )
		{
			try
			{
				CoreUtilities.logInfo( "Checking User Manager License" );

				InsightLicenseService insightLicenseService = new InsightLicenseService();
				licensed = insightLicenseService.registerInsightUserServerLicense( licenseFile.getPath() );
				// Unlike the collection manager and personal checks, only the version is copied
				// back; session counts, user mode and media limits are left as they were.
				iumLicenseVersion = insightLicenseService.getLicenseVersion();

				if( iumLicenseVersion < licenseVersionMajor && iumLicenseVersion != -1 )
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired User Manager License" );
					licensed = false;
				}
			}
			catch( InsightLicenseException ile )
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight User Manager License is invalid." );
				CoreUtilities.logAlways("InsightLicenseException: " + ile.getInsightMessage() + "\n");

				licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight User Manager License\n" +
							" Please refer to the Installation & Configuration Documentation for details. \n");

			badLicensePath = licenseFileName;
			try { badLicensePath = licenseFile.getCanonicalPath(); } catch( Exception e) { }

		}

		if( !licensed )
			displayServerNotLicensed( "User Manager", badLicensePath );

		return licensed;
	}

	/**
	 *	Attempts to read and register the Insight XML Gateway license key file
	 * 	@return true if the Gateway license was successfully registered, false otherwise
	 */
	public boolean checkXMLGatewayLicense()
	{

		File licenseFile = null;
		boolean licensed = false;
		String licenseFileName = licenseFilePath + File.separator + gatewayLicenseFile;
		licenseFile = new File( licenseFileName );

    	String badLicensePath = null;

		if( licenseFile.exists() )
		{

			try
			{
				CoreUtilities.logInfo( "Checking XML Gateway License" );

				InsightLicenseService insightLicenseService = new InsightLicenseService();
				licensed = insightLicenseService.registerXmlGatewayLicense( licenseFile.getPath() );
				// As in the user manager check, only the version is taken from this service
				// instance.
				gatewayLicenseVersion = insightLicenseService.getLicenseVersion();

				if( gatewayLicenseVersion < licenseVersionMajor && gatewayLicenseVersion != -1 )
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired XML Gateway License" );
					licensed = false;
				}

			}
			catch( InsightLicenseException ile )
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight XML Gateway License is invalid." );
				CoreUtilities.logAlways("InsightLicenseException: " + ile.getInsightMessage() + "\n");

				licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight XML Gateway License\n" +
							 " Please refer to the Installation & Configuration Documentation for details. \n");

			badLicensePath = licenseFileName;
			try { badLicensePath = licenseFile.getCanonicalPath(); } catch( Exception e) { }
		}

		if( !licensed )
			displayServerNotLicensed( "Insight XML Gateway", badLicensePath );

		return licensed;
	}

	/**
	 *	Attempts to read and register the Browser Insight license key file
	 * 	@return true if the Browser Insight license was successfully registered, false otherwise
	 */
	public boolean checkBrowserInsightLicense()
	{

		File licenseFile = null;
		boolean licensed = false;
		String licenseFileName = licenseFilePath + File.separator + browserLicenseFile;
		licenseFile = new File( licenseFileName );

    	String badLicensePath = null;

		if( licenseFile.exists() )
		{

			try
			{
				CoreUtilities.logInfo( "Checking Browser Insight License" );

				InsightLicenseService insightLicenseService = new InsightLicenseService();
				licensed = insightLicenseService.registerBrowserInsightLicense( licenseFile.getPath() );
				// Only the version is kept; no session, mode or media field changes here.
				browserLicenseVersion = insightLicenseService.getLicenseVersion();

				if( browserLicenseVersion < licenseVersionMajor && browserLicenseVersion != -1 )
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired Browser Insight License" );
					licensed = false;
				}

			}
			catch( InsightLicenseException insightLicenseException )
			{
				CoreUtilities.logAlways( "\n ATTENTION: Browser Insight License is invalid." );
				CoreUtilities.logAlways( "InsightLicenseException: " + insightLicenseException.getInsightMessage()+ "\n");

				licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Browser Insight License\n" +
							 " Please refer to the Installation & Configuration Documentation for details. \n");

			badLicensePath = licenseFileName;
			try { badLicensePath = licenseFile.getCanonicalPath(); } catch( Exception e) { }
		}

		if( !licensed )
			displayServerNotLicensed( "Browser Insight", badLicensePath );

		return licensed;
	}

	/**
	 * Uses the session counts held at call time, so calling it before the session-setting checks
	 * passes 0 for both and registers nobody. Each call replaces the previous list, dropping any
	 * users added through its setters.
	 */
	public void initializeLicenseNamedUserList()
	{
	    namedUsers = new InsightLicenseNamedUsers( pcLicensedSessions, inscribeLicensedSessions );
	}

	/**
	 * Returns null until initializeLicenseNamedUserList has run.
	 */
	public InsightLicenseNamedUsers getLicenseNamedUserList()
	{
	    return namedUsers;
	}

	/**
	 *  Gets the inscribeLicensedSessions attribute of the InsightLicenseManager object
	 *  @return The inscribeLicensedSessions value
	 */
	public int getInscribeLicensedSessions()
	{
		return inscribeLicensedSessions;
	}

	/**
	 *  Gets the pcLicensedSessions attribute of the InsightLicenseManager object
	 *  @return The pcLicensedSessions value
	 */
	public int getPcLicensedSessions()
	{
		return pcLicensedSessions;
	}


    // licensed user specific
    public int getMaxMediaSoft() {
        return maxMediaSoft;
    }

    public int getMaxMediaHard() {
        return maxMediaHard;
    }

    public boolean isLicensedUserMode() {
        return licensedUserMode;
    }

	/**
	 * Overrides the mode taken from the last collection manager or personal check; a later one of
	 * those checks overwrites it again.
	 */
	public void setLicensedUserMode(boolean licensedUserMode) {
		this.licensedUserMode = licensedUserMode;
	}

	// helper method
     private void displayServerNotLicensed( String serverName, String invalidFilePath )
    {
		CoreUtilities.logAlways( "\n\nEXAMPLE VENDOR CORP. LICENSE INFORMATION\n" );

		// A path is passed only for a missing file; null means the file was found but registration
		// failed, threw, or was rejected as expired.
		if( invalidFilePath != null )
		{
			CoreUtilities.logAlways( "* The " + serverName +	" license file cannot be found " +
									 "in the following location:\n" );
			CoreUtilities.logAlways( "\t" + invalidFilePath + "\n" );
		}
		else
		{
			CoreUtilities.logAlways( "* The " + serverName +	" license file is invalid.\n" );
		}

		CoreUtilities.logAlways( "* If you need a license key, please complete the following " +
								 "form:\n" );
		CoreUtilities.logAlways( "\thttp://www.examplevendor.example/support/register/50.html\n" );
		CoreUtilities.logAlways( "* If you have any questions, or problems with your license " +
								 "key\n" +
								 "please contact licensing@examplevendor.example or call (800) 555-0100\n" );

		CoreUtilities.logAlways( "MACHINE HOSTNAME IS : " + InsightLicenseUtilities.getHostName() + "\n\n" );
	}


}
