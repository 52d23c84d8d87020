package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;

/**
* <br><br><b>Description:</b><br>
* Utility methods to verify server licenses and initialize InsightLicenseNamedUsers object.
* <br><br><b>Class Attributes:</b><br>
* @see InsightLicenseNamedUsers
*/

public class InsightLicenseManager implements InsightLicenseConstants
{
	        /**
        * Default name for the expected insight collection manager license file.
        */
    	private String icmLicenseFile	 = "insightCollectionManager.key";

        /**
        * Default name for the expected v5.0 personal collection manager license file.
        */
    	private String pcmLicenseFile_v5_0	 = "insightPersonalManager.key";

        /**
        * Default name for the expected "old" style personal collection manager license file.
        */
    	private String pcmLicenseFile	 = "insightCollectionManager.key";

        /**
        * Default name for the expected insight user manager license file.
        */
    	private String iumLicenseFile	 = "insightCollectionManager.key";

        /**
        * Default name for the expected insight xml gateway license file.
        */
	private String gatewayLicenseFile	 = "insightCollectionManager.key";

        /**
        * Default name for the expected browser insight license file.
        */
	private String browserLicenseFile	 = "insightCollectionManager.key";

	/**
	 * Default number of Inscribe named users licensed, otherwise set to the number
	 * in check<Component(s)>Licenses
	 */
	private int inscribeLicensedSessions = 0;

	/**
	 * Default number of Personal Collection Manager named users licensed, otherwise
	 * set to the number in check<Component(s)>Licenses
	 */
	private int pcLicensedSessions = 0;

	/**
	 * Major Version identifier; older license versions are treated as expired.
	 */
	private int licenseVersionMajor = 5;
	/**
	 * Version identifier from the Insight Collection Manager
	 */
	private int icmLicenseVersion = -1;

	/**
	 * Version identifier from the Personal Collection Manager
	 */
	private int pcmLicenseVersion = -1;

	/**
	 * Version identifier from the Insight User Manager
	 */
	private int iumLicenseVersion = -1;

	/**
	 * Version identifier from the XML Gateway
	 */
	private int gatewayLicenseVersion = -1;

	/**
	 * Version identifier from Browser Insight
	 */
	private int browserLicenseVersion = -1;

	/**
	 * Set to the default relative "License-Files" directory, but can be overridden
	 * using the constructor.
	 */
	private String licenseFilePath = "License-Files";

	/**
	 * Flag to determine if the license is unlocked per user or per image at the
	 * database level.
	 */
	private boolean licensedUserMode = false;	// per image

	/**
	 * Instance of InsightLicenseNamedUsers
	 * @see InsightLicenseNamedUsers
	 */
	private InsightLicenseNamedUsers namedUsers;

    /**
    * Maximum number of soft managed media allowed.
    */
	private int maxMediaSoft = 0;

    /**
    * Maximum number of hard managed media allowed.
    */
	private int maxMediaHard = 0;

        /**
        * Constructs an instance of this class with a custom file path.
        *
        * @param filePath The directory containing the license files.
        *
        */
	public InsightLicenseManager(String filePath)
	{
		// A null path keeps the relative "License-Files" default. One trailing separator is
		// dropped because every check appends File.separator plus the key name. For example,
		// "keys/" becomes "keys", which gives "keys/insightCollectionManager.key".
		if (filePath != null)
		{
			//we remove the trailing File.separator because the
			//licenseFilePath variable is appended with
			// "File.separator + <component>.key" filename.
			licenseFilePath = filePath.endsWith(File.separator) ?
				filePath.substring(0,(filePath.length() - 1)) : filePath;
		}
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Verifies the insightCollectionManager.key file and loads licensed user counts.
	 * @return boolean
	 * returns true if the ICM license is present and valid.
	 */
	public boolean checkCollectionManagerLicense()
	{
		// The icm, iium, gateway and browser file fields all hold the same key name, so these
		// checks read the same file and differ only in the register method they call.
		String licenseFile = licenseFilePath + File.separator + icmLicenseFile;
		File license = new File(licenseFile);
		boolean licensed = false;
		int licenseVersion = 0;
		String absoluteLicensePath = null;

		if (license.exists())
		{
			try
			{
				CoreUtilities.logInfo("Checking Collection Manager License");

				InsightLicenseService licenseService = new InsightLicenseService();

				// The registration result is the starting verdict. The version test afterwards can
				// only turn it to false, never to true.
				licensed = licenseService.registerInsightServerLicense(license.getPath());
				// A version of -1 is exempt from the expiry test below. Any other value under
				// licenseVersionMajor forces the result to false, so with a major version of 5, a
				// license version of 4 is rejected and 5 or above is kept.
				icmLicenseVersion = licenseService.getLicenseVersion();
				inscribeLicensedSessions = licenseService.getInscribeSessions(); 

                // These three fields are shared with the Personal Collection Manager check, so
                // whichever check runs last decides the values the getters return.
                licensedUserMode = licenseService.isLicensedUserMode();
                maxMediaSoft = licenseService.getMaxMediaSoft();
                maxMediaHard = licenseService.getMaxMediaHard();

				// license version of the ICM is less than the ICM version running.
				if (icmLicenseVersion < licenseVersionMajor && icmLicenseVersion != -1)
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired Insight Collection Manager License");
					licensed = false;
				}
			}
			catch (InsightLicenseException e)
			{
				// A key that fails to parse ends the same way as an expired one. Version and
				// counts stay at whatever earlier calls left.
				CoreUtilities.logAlways("\n ATTENTION: Insight Collection Manager License is invalid.");
                CoreUtilities.logAlways("InsightLicenseException: " + e.getInsightMessage() + "\n");
                licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight Collection Manager License\n Please refer to the Installation & Configuration Documentation for details. \n");
			// This keeps the plain path in case canonicalisation throws. A non-null path is what
			// makes displayServerNotLicensed report a missing file rather than an invalid one.
			absoluteLicensePath = licenseFile;
			try {
				absoluteLicensePath = license.getCanonicalPath();
			} catch (Exception exc) {
			} //dont need to catch this if it fails
		}

		// The path stays null whenever the file existed, so an expired or rejected key is reported
		// as invalid rather than missing.
		if (!licensed)
		{
			displayServerNotLicensed("Collection Manager", absoluteLicensePath);
		}

		return licensed;
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Verifies the insightPersonalManager.key file (or, if absent, the
	 * insightCollectionManager.key file) and loads the licensed user counts.
	 * @return boolean
	 * returns true if the PCM license is present and valid.
	 */
	public boolean checkPersonalCollectionManagerLicense()
	{
		// The v5.0 key name is tried first. Only if that file is absent does the check fall back
		// to the older key name, and isV5_0 records which one was taken.
		String licenseFile = licenseFilePath + File.separator + pcmLicenseFile_v5_0;
        boolean isV5_0 = true;
		File license = new File(licenseFile);

        // If the v5.0 license file is not found, check for the
        //  "old" style license file
        if (!license.exists())
        {
            isV5_0 = false;
            licenseFile = licenseFilePath + File.separator + pcmLicenseFile;
		    license = new File(licenseFile);
        }

		boolean licensed = false;
		int licenseVersion = 0;
		String absoluteLicensePath = null;

		if (license.exists())
		{
			try
			{
				CoreUtilities.logInfo("Checking Personal Collection Manager License");

				InsightLicenseService licenseService = new InsightLicenseService();

                // Check for the v5.0 Personal Manager license file
                if (isV5_0)
                {
				    // The register method has to match the file found above. A v5.0 key read with
				    // the older method, or the reverse, is not expected to validate.
				    licensed = licenseService.registerPersonalInsightServerLicense_v5_0(license.getPath());
                }
                // Check for the "old" style Personal Manager license file
                else
                {
				    licensed = licenseService.registerPersonalInsightServerLicense(license.getPath());
                }
				pcmLicenseVersion = licenseService.getLicenseVersion();
				// This sets the Personal Collection Manager session count that
				// initializeLicenseNamedUserList later passes on. If this check never runs, the
				// count stays 0.
				pcLicensedSessions = licenseService.getPcSessions();

                licensedUserMode = licenseService.isLicensedUserMode();
                maxMediaSoft = licenseService.getMaxMediaSoft();
                maxMediaHard = licenseService.getMaxMediaHard();

				// license version of the PCM is less than the PCM version running.
				if (pcmLicenseVersion < licenseVersionMajor && pcmLicenseVersion != -1)
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired Personal Collection Manager License");
					licensed = false;
				}
			}
			catch (InsightLicenseException e)
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight Personal Collection Manager License is invalid");
                CoreUtilities.logAlways("InsightLicenseException: " + e.getInsightMessage() + "\n");
                licensed = false;
			}
		}
		else
		{
			// This branch is reached only when neither the v5.0 key nor the older key exists. The
			// path reported is that of the older key.
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight Personal Collection Manager License\n Please refer to the Installation & Configuration Documentation for details. \n");
			absoluteLicensePath = licenseFile;
			try {
				absoluteLicensePath = license.getCanonicalPath();
			} catch (Exception exc) {
			} //dont need to catch this if it fails
		}

		if (!licensed)
		{
			displayServerNotLicensed("Personal Collection Manager", absoluteLicensePath);
		}

		return licensed;
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Verifies the insightCollectionManager.key file for the User Manager.
	 * @return boolean
	 * returns true if the IUM license is present and valid.
	 */
	public boolean checkUserManagerLicense()
	{
		String licenseFile = licenseFilePath + File.separator + iumLicenseFile;
		File license = new File(licenseFile);
		boolean licensed = false;
		int licenseVersion = 0;
		String absoluteLicensePath = null;

		if (license.exists())
		{
			try
			{
				CoreUtilities.logInfo("Checking User Manager License");

				InsightLicenseService licenseService = new InsightLicenseService();

				// The User Manager check records only its version. It leaves session counts, user
				// mode and media limits untouched.
				licensed = licenseService.registerInsightUserServerLicense(license.getPath());
				iumLicenseVersion = licenseService.getLicenseVersion();

				// license version of the IUM is less than the IUM version running.
				if (iumLicenseVersion < licenseVersionMajor && iumLicenseVersion != -1)
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired User Manager License");
					licensed = false;
				}
			}
			catch (InsightLicenseException e)
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight User Manager License is invalid.");
                CoreUtilities.logAlways("InsightLicenseException: " + e.getInsightMessage() + "\n");
                licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight User Manager License\n Please refer to the Installation & Configuration Documentation for details. \n");
			absoluteLicensePath = licenseFile;
			try {
				absoluteLicensePath = license.getCanonicalPath();
			} catch (Exception exc) {
			} //dont need to catch this if it fails
		}

		if (!licensed)
		{
			displayServerNotLicensed("User Manager", absoluteLicensePath);
		}

		return licensed;
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Verifies the insightCollectionManager.key file for the XML Gateway.
	 * @return boolean
	 * returns true if the XML Gateway license is present and valid.
	 */
	public boolean checkXMLGatewayLicense()
	{
		String licenseFile = licenseFilePath + File.separator + gatewayLicenseFile;
		File license = new File(licenseFile);
		boolean licensed = false;
		String absoluteLicensePath = null;

		// Only worry about checking for the license if it exists
		if (license.exists())
		{
			try
			{
				CoreUtilities.logInfo("Checking XML Gateway License");

				InsightLicenseService licenseService = new InsightLicenseService();

				// The gateway check records only its version, so it cannot change the limits set
				// by the collection manager checks.
				licensed = licenseService.registerXmlGatewayLicense(license.getPath());
				gatewayLicenseVersion = licenseService.getLicenseVersion();

				// License version is less than running version.
				if (gatewayLicenseVersion < licenseVersionMajor && gatewayLicenseVersion != -1)
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired XML Gateway License");
				    licensed = false;
				}
			}
			catch (InsightLicenseException e)
			{
				CoreUtilities.logAlways("\n ATTENTION: Insight XML Gateway License is invalid.");
                CoreUtilities.logAlways("InsightLicenseException: " + e.getInsightMessage() + "\n");
                licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight XML Gateway License\n Please refer to the Installation & Configuration Documentation for details. \n");
			absoluteLicensePath = licenseFile;
			try {
				absoluteLicensePath = license.getCanonicalPath();
			} catch (Exception exc) {
			} //dont need to catch this if it fails
		}

		if (!licensed)
		{
			displayServerNotLicensed("Insight XML Gateway", absoluteLicensePath);
		}

		return licensed;
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Verifies the insightCollectionManager.key file for Browser Insight.
	 * @return boolean
	 * returns true if the Browser Insight license is present and valid.
	 */
	public boolean checkBrowserInsightLicense()
	{
		String licenseFile = licenseFilePath + File.separator + browserLicenseFile;
		File license = new File(licenseFile);
		boolean licensed = false;
		String absoluteLicensePath = null;

		// Only worry about checking for the license if it exists
		if (license.exists())
		{
			try
			{
				CoreUtilities.logInfo("Checking Browser Insight License");

				InsightLicenseService licenseService = new InsightLicenseService();

				// Like the gateway check, this one records only its version and changes no shared
				// limits.
				licensed = licenseService.registerBrowserInsightLicense(license.getPath());
				browserLicenseVersion = licenseService.getLicenseVersion();

				// License version is less than running version.
				if (browserLicenseVersion < licenseVersionMajor && browserLicenseVersion != -1)
				{
					CoreUtilities.logAlways("\n ATTENTION: Expired Browser Insight License");
				    licensed = false;
				}
			}
			catch (InsightLicenseException e)
			{
				CoreUtilities.logAlways("\n ATTENTION: Browser Insight License is invalid.");
                CoreUtilities.logAlways("InsightLicenseException: " + e.getInsightMessage() + "\n");
                licensed = false;
			}
		}
		else
		{
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Browser Insight License\n Please refer to the Installation & Configuration Documentation for details. \n");
			absoluteLicensePath = licenseFile;
			try {
				absoluteLicensePath = license.getCanonicalPath();
			} catch (Exception exc) {
			} //dont need to catch this if it fails
		}

		if (!licensed)
		{
			displayServerNotLicensed("Browser Insight", absoluteLicensePath);
		}

		return licensed;
	}

	/**
	 * <br><br><b>Description:</b><br>
	 * Creates an instance of InsightLicenseNamedUsers.
	 * @see InsightLicenseNamedUsers
	 */
	public void initializeLicenseNamedUserList()
	{
		// This reads the session counts as they are at the time of the call. Calling it before the
		// collection manager checks passes zeros, which leaves both named user sets empty. Each
		// call replaces the previous instance.
		namedUsers = new InsightLicenseNamedUsers(pcLicensedSessions, inscribeLicensedSessions);
	}

        /**
        * Returns the InsightLicenseNamedUsers instance, or null if it has not been initialized.
        *
        * @return InsightLicenseNamedUsers
        */
	public InsightLicenseNamedUsers getLicenseNamedUserList()
	{
		// This stays null until initializeLicenseNamedUserList has been called.
		return namedUsers;
	}

	   /**
        * Retrieves the number of Inscribe named user sessions available
        *
        * @return The number of available Inscribe sessions
        */
	public int getInscribeLicensedSessions()
	{
		return inscribeLicensedSessions;
	}

	   /**
        * Retrieves the number of Personal Collection Manager named user sessions available
        *
        * @return The number of available PCM sessions
        */
	public int getPcLicensedSessions()
	{
		return pcLicensedSessions;
	}

        /**
        * Retrieves the maximum number of soft managed media allowed.
        *
        * @return The maximum number of soft managed media.
        */
	public int getMaxMediaSoft()
	{
		return maxMediaSoft;
	}

        /**
        * Retrieves the maximum number of hard managed media allowed.
        *
        * @return The maximum number of hard managed media.
        */
	public int getMaxMediaHard()
	{
		return maxMediaHard;
	}

    /**
    * Returns the flag to determine if the license is unlocked per user or per image at the database level.
    *
    * @return boolean True = user mode / False = image mode
    */
    public boolean isLicensedUserMode()
    {
        return licensedUserMode;
    }

    /**
    * Sets the flag to determine if the license is unlocked per user or per image at the database level.
    *
    * @param licensedUserMode Are we in user mode or image mode.
    */
    public void setLicensedUserMode(boolean licensedUserMode)
    {
        // This value is overwritten by the next collection manager or personal collection manager
        // check that gets past registration.
        this.licensedUserMode = licensedUserMode;
    }

	private void displayServerNotLicensed(String appName, String licenseFileLocation)
	{
		CoreUtilities.logAlways("\n\nEXAMPLE SOFTWARE CORP. LICENSE INFORMATION\n");

		// A null location means the file was found but rejected. A non-null location means it was
		// not found at the path shown.
		if (licenseFileLocation != null)
		{
			CoreUtilities.logAlways("* The "+appName+" license file cannot be found in the following location:\n");
			CoreUtilities.logAlways("\t" + licenseFileLocation + "\n");
		}
		else
		{
			CoreUtilities.logAlways("* The "+ appName +" license file is invalid.\n");
		}

		CoreUtilities.logAlways("* If you need a license key, please complete the following form:\n");
		CoreUtilities.logAlways("\thttp://www.vendor.example/support/register/50.html\n");
		CoreUtilities.logAlways("* If you have any questions, or problems with your license key\n"+
						  "please contact licensing@vendor.example or call (555) 010-0100\n");

		// The host name is printed because a key may be tied to a machine, which makes a mismatch
		// visible in the log.
		CoreUtilities.logAlways("MACHINE HOSTNAME IS : "+ InsightLicenseUtilities.getHostName() +"\n\n");
	}
}
