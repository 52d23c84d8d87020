package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.File;

/** This is the Insight License Manager that allows to check for all of the following Insight licenses:<br><br>
  * Insight Collection Manager (ICM), Insight Personal Collection Manager (PCM), Insight User Manager (IUM),<br>
  * Insight XML Gateway, and Insight Browser.
  */
public class InsightLicenseManager
	implements InsightLicenseConstants {

	//license file names
	private String icmLicenseFile;
	private String pcmLicenseFile_v5_0;
	private String pcmLicenseFile;
	private String iumLicenseFile;
	private String gatewayLicenseFile;
	private String browserLicenseFile;

	//server concurrent session counts
	private int inscribeLicensedSessions;
	private int pcLicensedSessions;

	//used for checking for expired Insight licenses
	private int licenseVersionMajor;

	//variables for holding the different license values for the different Insight products
	private int icmLicenseVersion;
	private int pcmLicenseVersion;
	private int iumLicenseVersion;
	private int gatewayLicenseVersion;
	private int browserLicenseVersion;

	/** Holds a list of the Insight Licensed Named Users. These can be used by Insight Personal Collection Manager
	  * or Insight Inscribe.
	  */
	private InsightLicenseNamedUsers namedUsers;

	//path to where the Insight licenses are to be located
	private String licenseFilePath;

	// is server in licensed user mode, default is false
	private boolean licensedUserMode;
	// maximum media objects (soft limit)
	private int maxMediaSoft;
	// maximum media objects (hard limit)
	private int maxMediaHard;

	/** Constructs the license manager for checking and retrieving license data from the licenses.
	  *
	  * @param The <b>filePath</b> of where the Insight licenses are to be located.
	  *
	  */
	public InsightLicenseManager(String filePath){
		// Every product except the 5.0 personal license reads the same key file name, so the
		// products differ only by the register call made on the service.
		this.icmLicenseFile					= "insightCollectionManager.key";
		// The first PCM license file indicates a version 5.0 PCM license
		this.pcmLicenseFile_v5_0			= "insightPersonalManager.key";
		// This is the fallback if the version 5.0 pcm is not available
		this.pcmLicenseFile					= "insightCollectionManager.key";
		this.iumLicenseFile					= "insightCollectionManager.key";
		this.gatewayLicenseFile				= "insightCollectionManager.key";
		this.browserLicenseFile				= "insightCollectionManager.key";
		// Session counts and media limits stay 0 until a check method reads them from a license.
		this.inscribeLicensedSessions		= 0;
		this.pcLicensedSessions				= 0;
		// Licenses whose version is below this major number are treated as expired by every check
		// method.
		this.licenseVersionMajor			= 5;
		// -1 marks a product whose license has not been read yet. The expiry checks also skip a
		// version of -1.
		this.icmLicenseVersion				= -1;
		this.pcmLicenseVersion				= -1;
		this.iumLicenseVersion				= -1;
		this.gatewayLicenseVersion			= -1;
		this.browserLicenseVersion			= -1;
		// This default directory is relative, so it resolves against the process working
		// directory; it is used only when the constructor gets a null path.
		this.licenseFilePath				= "License-Files";
		this.licensedUserMode				= false;
		this.maxMediaSoft					= 0;
		this.maxMediaHard					= 0;

		// a null filepath keeps the default license directory; a trailing separator is stripped
		if (filePath != null) {
			// Only one trailing separator is removed. For example, "keys/" becomes "keys", so
			// "keys" + separator + file name has no doubled separator.
			this.licenseFilePath = (filePath.endsWith(File.separator)) ?
					filePath.substring(0, filePath.length()-1) :
					filePath;
		}

	}//end (InsightLicenseManager(String filePath))

	/** Method call for Insight Serve to check for a valid Insight Collection Manager license file.
	  * If the license file is found, it will be validated, the code in this method checks the
	  * following items of the license :
	  *  - valid license
	  *  - valid version
	  * <br><br>
	  * If both checks pass, the license is valid. If any of these checks fail, a message will be
	  * displayed as to why the license has failed: An invalid or missing license file, or an old
	  * version that is not compatible with the current version of Insight.
	  */
	public boolean checkCollectionManagerLicense() {
		// get the name of the license file
		String licenseFile = licenseFilePath + File.separator + icmLicenseFile;
		// open the license file
		File license = new File(licenseFile);
		// licensed is used to determine if the license is a valid license
		boolean licensed = false;
		// licenseVersion is used to determine if the license is a valid version
		int licenseVersion = 0;
		// declare and set licensePath to null
		String absoluteLicensePath = null;

		// lookup the license file
		if(license.exists() == true){

			// Only InsightLicenseException is caught. Any other runtime exception from the service
			// escapes to the caller, and the not-licensed message is not shown.
			try{
				CoreUtilities.logInfo("Checking Collection Manager License");

				// A new service is created for each check, so no registration state is shared
				// between products; only the fields copied below carry results out.
				InsightLicenseService licenseService = new InsightLicenseService();

				// validate the license
				licensed = licenseService.registerInsightServerLicense(license.getPath());

				// store the server's current license version
				icmLicenseVersion = licenseService.getLicenseVersion();

				// store the license session count for Insight Inscribe
				inscribeLicensedSessions = licenseService.getInscribeSessions();

				// store the licensedUserMode value
				licensedUserMode = licenseService.isLicensedUserMode();

				// store soft media licensed users, defaults to 0
				maxMediaSoft = licenseService.getMaxMediaSoft();

				// store hard media licensed users, defaults to 0
				maxMediaHard = licenseService.getMaxMediaHard();

				// check to see if the license version is valid
				if((icmLicenseVersion < licenseVersionMajor) && (icmLicenseVersion != -1)){
					CoreUtilities.logAlways("\n ATTENTION: Expired Insight Collection Manager License");
					// make sure server is not licensed
					licensed = false;
				}

			}catch(InsightLicenseException ilexc){
				CoreUtilities.logAlways("\n ATTENTION: Insight Collection Manager License is invalid.");
				CoreUtilities.logAlways("InsightLicenseException: " + ilexc.getInsightMessage() + "\n");
				// make sure server is not licensed
				licensed = false;
			}

		}else{
			// Inform the admin user that the license file is missing
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight Collection Manager License\n" +
				" Please refer to the Installation & Configuration Documentation for details. \n");

			// determine absolute file path for error message
			absoluteLicensePath = licenseFile;

			// getCanonicalPath can throw, so the relative name built above is kept as the fallback
			// for the message.
			try{
				absoluteLicensePath = license.getCanonicalPath();

			}catch(Exception exc){
				// keep the original file name if the canonical path cannot be determined
			}

		}//end (if(license.exists() == true))

		// Every failure path ends here: a missing file passes its resolved path, while an invalid
		// or expired license leaves absoluteLicensePath null, so the message says "invalid"
		// instead of "cannot be found".
		if(licensed == false){
			// inform the admin user that the server is not licensed
			displayServerNotLicensed("Collection Manager", absoluteLicensePath);

		}//end (if(licensed == false))

		return licensed;

	}//end (checkCollectionManagerLicense())

	/** Method call for Insight Serve to check for a valid Insight Personal Collection Manager license file.
	  * If the license file is found, it will be validated, the code in this method checks the following items
	  * of the license :
	  *  - valid license
	  *  - valid version
	  * <br><br>
	  * If both checks pass, the license is valid. If any of these checks fail, a message will be displayed
	  * as to why the license has failed: An invalid or missing license file, or an old version that is not
	  * compatible with the current version of Insight.
	  */
	public boolean checkPersonalCollectionManagerLicense(){
		// get the name of the license file
		String licenseFile = licenseFilePath + File.separator + pcmLicenseFile_v5_0;
		// set flag to indicate whether license is 5.0 or not
		boolean isV5_0 = true;
		// open the license file
		File license = new File(licenseFile);

		// See if version 5.0 license exists
		if( !license.exists() ) {
			// Fall back to the older license file
			isV5_0 = false;
			// The older file name is tried only when the 5.0 file is absent. isV5_0 then picks the
			// matching register call below, so the file name and the parser stay paired.
			licenseFile = licenseFilePath + File.separator + pcmLicenseFile;
			license = new File(licenseFile);
		}

		// licensed is used to determine if the license is a valid license
		boolean licensed = false;
		// licenseVersion is used to determine if the license is a valid version
		int licenseVersion = 0;
		// declare and set licensePath to null
		String absoluteLicensePath = null;

		// lookup the license file
		if(license.exists() == true){
			try{
				CoreUtilities.logInfo("Checking Personal Collection Manager License");

				InsightLicenseService licenseService = new InsightLicenseService();

				// validate the license
				if( isV5_0 ) {
					// The 5.0 file goes to its own register method; a 5.0 file given to the older
					// method, or the reverse, is not expected to validate.
					licensed = licenseService.registerPersonalInsightServerLicense_v5_0(
							license.getPath());

				} else {
					licensed = licenseService.registerPersonalInsightServerLicense(
							license.getPath());
				}

				// store the server's current license version
				pcmLicenseVersion = licenseService.getLicenseVersion();

				// store the license session count for Personal Collection Manager
				pcLicensedSessions = licenseService.getPcSessions();

				// store the licensedUserMode value
				licensedUserMode = licenseService.isLicensedUserMode();

				// store soft media licensed users, defaults to 0
				maxMediaSoft = licenseService.getMaxMediaSoft();

				// store hard media licensed users, defaults to 0
				maxMediaHard = licenseService.getMaxMediaHard();

				// check to see if the license version is valid
				if((pcmLicenseVersion < licenseVersionMajor) && (pcmLicenseVersion != -1)){
					CoreUtilities.logAlways("\n ATTENTION: Expired Personal Collection Manager License");
					// make sure server is not licensed
					licensed = false;
				}

			}catch(InsightLicenseException ilexc){
				CoreUtilities.logAlways("\n ATTENTION: Insight Personal Collection Manager License is invalid");
				CoreUtilities.logAlways("InsightLicenseException: " + ilexc.getInsightMessage() + "\n");
				// make sure server is not licensed
				licensed = false;
			}

		}else{
			// Inform the admin user that the license file is missing
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight Personal Collection Manager License\n" +
				" Please refer to the Installation & Configuration Documentation for details. \n");

			// determine absolute file path for error message
			absoluteLicensePath = licenseFile;

			try{
				absoluteLicensePath = license.getCanonicalPath();

			}catch(Exception exc){
				// keep the original file name if the canonical path cannot be determined
			}
		}//end (if(license.exists() == true))

		// When the older fallback file is also missing, the reported path is the fallback file,
		// not the 5.0 one.
		if(licensed == false){
			//inform the admin user that the server is not licensed
			displayServerNotLicensed("Personal Collection Manager", absoluteLicensePath);

		}//end (if(licensed == false))

		return licensed;

	}//end (checkPersonalCollectionManagerLicense())

	/** Method call for Insight Serve to check for a valid Insight User Manager license file.
	  * If the license file is found, it will be validated, the code in this method checks the
	  * following items of the license :
	  *  - valid license
	  *  - valid version
	  * <br><br>
	  * If both checks pass, the license is valid. If any of these checks fail, a message will be
	  * displayed as to why the license has failed: An invalid or missing license file, or an old
	  * version that is not compatible with the current version of Insight.
	  */
	public boolean checkUserManagerLicense() {
		// get the name of the license file
		String licenseFile = licenseFilePath + File.separator + iumLicenseFile;
		// open the license file
		File license = new File(licenseFile);
		// licensed is used to determine if the license is a valid license
		boolean licensed = false;
		// licenseVersion is used to determine if the license is a valid version
		int licenseVersion = 0;
		// declare and set licensePath to null
		String absoluteLicensePath = null;

		// lookup the license file
		if(license.exists() == true){

			try{
				CoreUtilities.logInfo("Checking User Manager License");

				// The user manager check stores only a version; it leaves the session counts, user
				// mode and media limits untouched.
				InsightLicenseService licenseService = new InsightLicenseService();

				// validate the license
				licensed = licenseService.registerInsightUserServerLicense(license.getPath());

				// store the server's current license version
				iumLicenseVersion = licenseService.getLicenseVersion();

				// check to see if the license version is valid
				if((iumLicenseVersion < licenseVersionMajor) && (iumLicenseVersion != -1)){
					CoreUtilities.logAlways("\n ATTENTION: Expired User Manager License");
					// make sure server is not licensed
					licensed = false;
				}

			}catch(InsightLicenseException ilexc){
				CoreUtilities.logAlways("\n ATTENTION: Insight User Manager License is invalid.");
				CoreUtilities.logAlways("InsightLicenseException: " + ilexc.getInsightMessage() + "\n");
				// make sure server is not licensed
				licensed = false;
			}

		}else{
			// Inform the admin user that the license file is missing
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight User Manager License\n" +
				" Please refer to the Installation & Configuration Documentation for details. \n");

			// determine absolute file path for error message
			absoluteLicensePath = licenseFile;

			try{
				absoluteLicensePath = license.getCanonicalPath();

			}catch(Exception exc){
				// keep the original file name if the canonical path cannot be determined
			}

		}//end (if(license.exists() == true))

		if(licensed == false){
			// inform the admin user that the server is not licensed
			displayServerNotLicensed("User Manager", absoluteLicensePath);

		}//end (if(licensed == false))

		return licensed;

	}//end (checkUserManagerLicense())

	/** Method call for Insight Serve to check for a valid Insight XML Gateway license file.
	  * If the license file is found, it will be validated, the code in this method checks the following items
	  * of the license :	valid license and valid version.
	  * <br><br>
	  * If both checks pass, the license is valid. If any of these checks fail, a message will be displayed
	  * as to why the license has failed: An invalid or missing license file, or an old version that is not
	  * compatible with the current version of Insight.
	  */
	public boolean checkXMLGatewayLicense() {
		// get the name of the license file
		String licenseFile = licenseFilePath + File.separator + gatewayLicenseFile;
		// open the license file
		File license = new File(licenseFile);
		// licensed is used to determine if the license is a valid license
		boolean licensed = false;
		// declare and set licensePath to null
		String absoluteLicensePath = null;

		// lookup the license file
		if(license.exists() == true){

			try{
				CoreUtilities.logInfo("Checking XML Gateway License");

				// Like the user manager check, this stores only the version. The other license
				// fields keep their earlier values.
				InsightLicenseService licenseService = new InsightLicenseService();

				// validate the license
				licensed = licenseService.registerXmlGatewayLicense(license.getPath());

				// store the server's current license version
				gatewayLicenseVersion = licenseService.getLicenseVersion();

				// check to see if the license version is valid
				if((gatewayLicenseVersion < licenseVersionMajor) && (gatewayLicenseVersion != -1)){
					CoreUtilities.logAlways("\n ATTENTION: Expired XML Gateway License");
					// make sure server is not licensed
					licensed = false;
				}

			}catch(InsightLicenseException ilexc){
				CoreUtilities.logAlways("\n ATTENTION: Insight XML Gateway License is invalid.");
				CoreUtilities.logAlways("InsightLicenseException: " + ilexc.getInsightMessage() + "\n");
				// make sure server is not licensed
				licensed = false;
			}

		}else{
			// Inform the admin user that the license file is missing
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Insight XML Gateway License\n" +
				" Please refer to the Installation & Configuration Documentation for details. \n");

			// determine absolute file path for error message
			absoluteLicensePath = licenseFile;

			try{
				absoluteLicensePath = license.getCanonicalPath();

			}catch(Exception exc){
				// keep the original file name if the canonical path cannot be determined
			}

		}//end (if(license.exists() == true))

		if(licensed == false){
			// inform the admin user that the server is not licensed
			displayServerNotLicensed("Insight XML Gateway", absoluteLicensePath);

		}//end (if(licensed == false))

		return licensed;

	}//end (checkXMLGatewayLicense())


	/** Method call for Insight Serve to check for a valid Browser Insight license file.
	  * If the license file is found, it will be validated, the code in this method checks
	  * the following items of the license: valid license and valid version.
	  * <br><br>
	  * If both checks pass, the license is valid. If any of these checks fail, a message will
	  * be displayed as to why the license has failed: An invalid or missing license file, or an
	  * old version that is not compatible with the current version of Insight.
	  */
	public boolean checkBrowserInsightLicense() {
		// get the name of the license file
		String licenseFile = licenseFilePath + File.separator + browserLicenseFile;
		// open the license file
		File license = new File(licenseFile);
		// licensed is used to determine if the license is a valid license
		boolean licensed = false;
		// declare and set licensePath to null
		String absoluteLicensePath = null;

		// lookup the license file
		if(license.exists() == true){

			try{
				CoreUtilities.logInfo("Checking Browser Insight License");

				// As with the gateway, only the browser version is stored here.
				InsightLicenseService licenseService = new InsightLicenseService();

				// validate the license
				licensed = licenseService.registerBrowserInsightLicense(license.getPath());

				// store the server's current license version
				browserLicenseVersion = licenseService.getLicenseVersion();

				// check to see if the license version is valid
				if((browserLicenseVersion < licenseVersionMajor) && (browserLicenseVersion != -1)){
					CoreUtilities.logAlways("\n ATTENTION: Expired Browser Insight License");
					// make sure server is not licensed
					licensed = false;
				}

			}catch(InsightLicenseException ilexc){
				CoreUtilities.logAlways("\n ATTENTION: Browser Insight License is invalid.");
				CoreUtilities.logAlways("InsightLicenseException: " + ilexc.getInsightMessage() + "\n");
				// make sure server is not licensed
				licensed = false;
			}

		}else{
			// Inform the admin user that the license file is missing
			CoreUtilities.logAlways("\n ATTENTION: Unable to locate Browser Insight License\n" +
				" Please refer to the Installation & Configuration Documentation for details. \n");

			// determine absolute file path for error message
			absoluteLicensePath = licenseFile;

			try{
				absoluteLicensePath = license.getCanonicalPath();

			}catch(Exception exc){
				// keep the original file name if the canonical path cannot be determined
			}

		}//end (if(license.exists() == true))

		if(licensed == false){
			// inform the admin user that the server is not licensed
			displayServerNotLicensed("Browser Insight", absoluteLicensePath);

		}//end (if(licensed == false))

		return licensed;

	}//end (checkBrowserInsightLicense())

	/** Creates the InsightLicenseNamedUser object that holds the list of Named Users that are
	  * allowed to access Insight Inscribe and Insight Personal Collection Manager.
	  */
	public void initializeLicenseNamedUserList() {
		// This must run after the check methods have read the session counts; run earlier, both
		// counts are 0 and no named users are loaded.
		namedUsers = new InsightLicenseNamedUsers(pcLicensedSessions, inscribeLicensedSessions);
	}

	/** Returns the InsightLicenseNamedUser object that holds the list of Named Users.
	  */
	public InsightLicenseNamedUsers getLicenseNamedUserList() {
		// Stays null until initializeLicenseNamedUserList has been called.
		return namedUsers;
	}

	/** Returns the number of allowed concurrent Insight Inscribe sessions.
	  */
	public int getInscribeLicensedSessions(){
		return inscribeLicensedSessions;
	}

	/** Returns the number of allowed concurrent Personal Collections Manager sessions.
	  */
	public int getPcLicensedSessions() {
		return pcLicensedSessions;
	}

	/** This method call retrieves the maximum media ojects licensed users on the server.
	  * It should be called after one of the register methods so the values are read from
	  * the license file and not the default 0 value.
	  */
	public int getMaxMediaSoft() {
		// Returns the value from the most recent collection or personal check, or 0 if neither has
		// run.
		return maxMediaSoft;
	}

	/** This method call retrieves the maximum media ojects licensed users on the server.
	  * It should be called after one of the register methods so the values are read from
	  * the license file and not the default 0 value.
	  */
	public int getMaxMediaHard() {
		return maxMediaHard;
	}

	/**
	 * Returns true if server is in licensedUserMode, false otherwise.
	 * This is only set after one of the register methods is called.
	 */
	public boolean isLicensedUserMode() {
		// A value set by setLicensedUserMode is overwritten by the next collection or personal
		// check.
		return licensedUserMode;
	}

	/**
     * set the user server mode for this server
	 */
	public void setLicensedUserMode(boolean licensedUserMode) {
		this.licensedUserMode = licensedUserMode;
	}


	 /** Displays the message informing that Insight has not been licensed.
	  */
	private void displayServerNotLicensed( String appName, String licenseFileLocation){
		CoreUtilities.logAlways("\n\nEXAMPLE SOFTWARE INC. LICENSE INFORMATION\n");

		// A null location means the file was found but failed validation or was expired.
		if (licenseFileLocation != null) {
			CoreUtilities.logAlways("* The " + appName + " license file cannot be found in the following location:\n");
			CoreUtilities.logAlways("\t" + licenseFileLocation +"\n");
		} else {
			CoreUtilities.logAlways("* The " + appName + " license file is invalid.\n");
		}

		CoreUtilities.logAlways("* If you need a license key, please complete the following form:\n");
		CoreUtilities.logAlways("\thttp://www.vendor.example/support/register/50.html\n");
		CoreUtilities.logAlways("* If you have any questions, or problems with your license key\n" +
							"please contact licensing@vendor.example or call (555) 010-0000\n");
		// The host name is printed so that the license can be matched to this machine.
		CoreUtilities.logAlways("MACHINE HOSTNAME IS : " + InsightLicenseUtilities.getHostName() + "\n\n");

	}//end (displayServerNotLicensed(String appName, String licenseFileLocation))

}//end (InsightLicenseManager)
