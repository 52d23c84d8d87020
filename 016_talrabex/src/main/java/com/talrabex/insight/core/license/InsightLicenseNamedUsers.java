package com.talrabex.insight.core.license;

import com.talrabex.insight.core.util.CoreUtilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/** Holds a list of the Insight Licensed Named Users. These can be used by Insight Personal Collection
  * Manager or Insight Inscribe.
  */
public class InsightLicenseNamedUsers
	implements InsightLicenseConstants {

	private Properties properties;
	//the licensed user count for Personal Collection Manager
	//and Insight Inscribe.
	private int licensedNamedPCUserCount;
	private int licensedNamedInscribeUserCount;
	//A Set object that holds the list of licensed named users for Personal Collection Manager
	private Set licensedNamedPCUsers;
	//A Set object that holds the list of licensed named users for Insight Inscribe
	private Set licensedNamedInscribeUsers;

	/** Consructs the licensed users used by both Insight Inscribe and Personal Collection Manager.
	  *
	  *@param pcLicensedSessions An integer for the total maximum number of concurrent sessions allowed
	  *by Insight Personal Collection Manager.
	  *@param inscribeLicensedSessions An integer for the total maximum number of concurrent sessions
	  *allowed by Insight Inscribe.
	  */
	public InsightLicenseNamedUsers(int pcLicensedSessions, int inscribeLicensedSessions) {
		licensedNamedPCUserCount = 5;
		licensedNamedInscribeUserCount = 5;
		// Properties must be loaded before the register methods read user names from them.
		loadProperties();
		// These counts replace the 5 set above before any user is read, so the number of users
		// read depends only on the session counts passed in.
		this.licensedNamedPCUserCount = pcLicensedSessions;
		this.licensedNamedInscribeUserCount = inscribeLicensedSessions;
		// The sets are created by the register methods, so the size logging below depends on both
		// having run first.
		registerNamedPersonalInsightUsers();
		registerNamedInscribeUsers();

		CoreUtilities.logInfo("Registed PC User Count: " + licensedNamedPCUsers.size());
		CoreUtilities.logInfo("Registed Inscribe User Count: " + licensedNamedInscribeUsers.size());

	}//end (InsightLicenseNamedUsers())

	/** Loads the named user properties file; a missing file leaves the properties empty.
	  */
	protected void loadProperties() {
		// A relative name, so the file is looked up in the process working directory, not in the
		// license directory.
		String propsFile = "InsightLicenseNamedUsers.dat";
		properties = new Properties();
		FileInputStream fis = null;

		try {
			CoreUtilities.logInfo("Licensed User Property file is " + propsFile + ".");
			fis = new FileInputStream(propsFile);
			properties.load(fis);
		} catch (IOException ioexc) {
			CoreUtilities.logInfo("Unable to locate Licensed User Property File");
		} finally {
			// The stream is closed even when loading fails partway. A failure while closing is
			// ignored because the properties have already been read or the load has failed.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException exc) {}
		}

	}//end (loadProperties())

	/** Registers the Personal Insight user logins read from the named user properties file.
	 */
	protected void registerNamedPersonalInsightUsers(){
		CoreUtilities.logInfo("Registering Licensed Personal Insight Users");
		licensedNamedPCUsers = new HashSet();
		String username = null;

		// Keys are numbered from 1. With a count of 3, NamedUser.1 to NamedUser.3 .personalInsight
		// are read, and higher numbers are ignored. A count of 0 or less reads nothing.
		for (int i=0; i < licensedNamedPCUserCount; i++){
			// A missing key yields "", which is skipped; blank slots therefore do not add entries,
			// and repeated names collapse in the set, so the size can be below the count.
			username = properties.getProperty("NamedUser."+(i+1)+".personalInsight", "");
		 	if(username != null && !username.equals("")){
				licensedNamedPCUsers.add(username);
			}
		}
	}//end (registerNamedPersonalInsightUsers())

	/** Registers the Inscribe Named Users read from the named user properties file.
	  */
	protected void registerNamedInscribeUsers(){
		CoreUtilities.logInfo("Registering Licensed Inscribe Users");
		licensedNamedInscribeUsers = new HashSet();
		String username = null;

		for (int i=0; i < licensedNamedInscribeUserCount; i++){
			// The same numbering as the personal users, with the ".inscribe" suffix and the
			// Inscribe session count as the limit.
			username = properties.getProperty("NamedUser."+(i+1)+".inscribe", "");
			if(username != null && !username.equals("")){
				licensedNamedInscribeUsers.add(username);

			}//end (if(username != null && !username.equals("")))

		}//end (for (int i=0; i < licensedNamedInscribeUserCount; i++))

	}//end (registerNamedInscribeUsers())

	/** Checks to see if the login name is part of the current list of licensed Named Users.
	  *
	  *@param loginName A String object for the login name to be checked.
	  *
	  */
	public boolean isLicensedPCNamedUser(String loginName) {
		return licensedNamedPCUsers.contains(loginName);
	}

	/** Adds a login name to the Personal Collection Manager Named User List object.
	  *
	  *@param loginName A String object for the login name to be set.
	  *
	  */
	public void setLicensedPCNamedUser(String loginName) {
		if (loginName != null && !loginName.equals("")){
			// Adding a name is not limited by the licensed count, so the set can grow past it.
			licensedNamedPCUsers.add(loginName);
		}
	}

	/** Checks to see if the login name is part of the current list of licensed Inscribe Named Users.
	  *
	  *@param loginName A String object for the login name to be checked.
	  *
	  */
	public boolean isLicensedInscribeNamedUser(String loginName) {
		return licensedNamedInscribeUsers.contains(loginName);
	}

	/** Adds a login name to the Insight Inscribe Named User List object.
	  *
	  *@param loginName A String object for the login name to be set.
	  *
	  */
	public void setLicensedInscribeNamedUser(String loginName) {
		if (loginName != null && !loginName.equals("")){
			licensedNamedInscribeUsers.add(loginName);
		}
	}

	/** Returns an unmodifable set view of the licensed Insight Inscribe Named Users.
	  */
	public Set getLicensedNamedInscribeUsers() {
		// Callers get a read-only view that still shows later additions made through
		// setLicensedInscribeNamedUser.
		return Collections.unmodifiableSet(licensedNamedInscribeUsers);
	}

	/** Returns an unmodifiable set view of the licensed Insight Personal
	  * Collection Manager Named Users.
	  */
	public Set getLicensedNamedPCUsers() {
		return Collections.unmodifiableSet(licensedNamedPCUsers);
	}

	/** Returns an integer value for the number of Insight Inscribe Named Users.
	  */
	public int getLicensedNamedInscribeUserCount(){
		return licensedNamedInscribeUserCount;
	}

	/** Sets the number of Insight Inscribe Named Users.
	  */
	protected void setLicensedNamedInscribeUserCount( int countToSet){
		this.licensedNamedInscribeUserCount = countToSet;
	}

	/** Returns an integer value for the number of Insight Peronsal Collection Manager Named Users.
	  */
	public int getLicensedNamedPCUserCount(){
		return licensedNamedPCUserCount;
	}

	/** Sets the number of Insight Personal Collection Manager Named Users.
	  */
	protected void setLicensedNamedPCUserCount( int countToSet){
		this.licensedNamedPCUserCount = countToSet;
	}

}//end (InsightLicenseNamedUsers)
