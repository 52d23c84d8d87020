package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.usergroup.UserGroupSessionResults;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * TrinityCollectionInfo combines the collection information with the user group information
 * of the connected user.
 */
public class TrinityCollectionInfo extends CollectionInfo implements CollectionKey {
	static final long serialVersionUID = 1406455215596082165L;

	public static void debugOut(String s) { debugOut(s, 2); }
	public static void debugOut(String s, int level) { Debug.debugOut("TCI: " + s, level); }

	/**
	 * Finds the first match of the specified CollectionKey in the passed List.
	 *
	 * @param list a List of TrinityCollectionInfo objects.
	 * @param key a CollectionKey that we want to find in the list.
	 *
	 * @return the first matching TrinityCollectionInfo object from the list,
	 *         or null if none was found.
	 */
	public static TrinityCollectionInfo getTci(List list, CollectionKey key) {

		// A null key returns null without scanning. A null list is treated as empty.
		if (key == null) { return null; }

		TrinityCollectionInfo tci = null;

		for (int i = 0; (list != null && i < list.size()); i++) {
			// Every element must be a TrinityCollectionInfo. Any other type throws
			// ClassCastException, and a null element reaches keysAgree as null.
			tci = (TrinityCollectionInfo)(list.get(i));

			// Matching goes by collection key only, not by server or user group, so the first
			// entry with the same key is returned even if it comes from another server.
			if (CollectionKeyDistributor.keysAgree(tci, key)) {
				return tci;
			}
		}

		return null;
	}

	/**
	 * Finds the first match of the specified CollectionName in the passed List.
	 *
	 * @param list a List of TrinityCollectionInfo objects.
	 * @param collectionName a String representing the Collection name that we want to find in the list.
	 *
	 * @return the first matching TrinityCollectionInfo object from the list,
	 *         or null if none was found.
	 */
	public static TrinityCollectionInfo getTci(List list, String collectionName) {

		if (collectionName == null) { return null; }

		TrinityCollectionInfo tci = null;

		for (int i = 0; (list != null && i < list.size()); i++) {
			tci = (TrinityCollectionInfo) list.get(i);

			// The name is compared ignoring case. A null element throws NullPointerException.
			if (collectionName.equalsIgnoreCase(tci.getCollectionName())) {
				return tci;
			}
		}

		return null;
	}

	/**
	 * Takes in a list of TrinityCollectionInfo instances and extracts the one that matches a specified
	 * CollectionUniqueID or triplet text.
	 *
	 * @param trinityCollectionInfoArray the List of TrinityCollectionInfo instances to search
	 * @param collectionUniqueID the CollectionUniqueID or TripletText to look for
	 *
	 * @return a TrinityCollectionInfo instance that matches the criteria, or null if not found
	 */
	public static TrinityCollectionInfo getTciByCollectionUniqueID(List trinityCollectionInfoArray,
	                                                               String collectionUniqueID) {

		if (collectionUniqueID == null) { return null; }

		TrinityCollectionInfo tci = null;

		for (int i = 0; (trinityCollectionInfoArray != null && i < trinityCollectionInfoArray.size()); i++) {

			tci = (TrinityCollectionInfo)trinityCollectionInfoArray.get(i);

			// A match can come from either the collection unique ID or the triplet text. The
			// unique-ID check runs first for each entry, so the first entry that satisfies either
			// check wins, whatever its position in the list.
			if (InsightUtilities.compareStrings(collectionUniqueID, tci.getCollectionUniqueID()) == 0) {
				return tci;
			}

			// also allow to return a tci that uses the Triplet as its collection-unique ID
			if (InsightUtilities.compareStrings(collectionUniqueID, tci.getTriplet()) == 0) {
				return tci;
			}
		}

		return null;
	}

	public String getTriplet() { 
		// The third part is the virtual collection ID, which is "NA" when none is set.
		return CoreUtilities.constructTripletText(getInstitutionID(), getCollectionID(), getVCID()); 
	}

   /**
	 * Takes in an unordered List of TrinityCollectionInfo instances and sorts
	 * them into groups, by server.
	 *
	 * @param trinityCollectionInfoArray the List of TrinityCollectionInfo instances to sort
	 *
	 * @return a List of sub-lists, each sub-list containing the collections that are from the same server,
	 *         in the order in which the servers were first encountered.
	 */
	public static List groupByServer(List trinityCollectionInfoArray) {

        // The final list of Lists that we will return.
		List groupsFormed = new Vector(0);

        // A representation of the collections that we are currently matching against.
        List matchTCIArray = null;
        TrinityCollectionInfo tci = null;

		for (int i = 0; (trinityCollectionInfoArray != null && i < trinityCollectionInfoArray.size()); i++) {

	        // Pull the TrinityCollectionInfo that we're currently scanning
			tci = (TrinityCollectionInfo)(trinityCollectionInfoArray.get(i));

            // Reset the target list to make sure we only search the lists in groupsFormed.
            matchTCIArray = null;

            // Search though the already formed lists in "groupsFormed" to see if
            // we can find one that matches tci.
            for (int j = 0; j < groupsFormed.size(); j++) {

                // pull any existing, formed list that we can match against.
                matchTCIArray = (List)(groupsFormed.get(j));

                // Search for a list that has the same server (by address and port of its first entry).
                // If found, then break and keep the successfully matched list in matchTCIArray.
                if (matchTCIArray != null && matchTCIArray.size() > 0) {

	                // Each group is keyed by its first entry only. Every later member was added
	                // because it matched that entry, so one comparison per group is enough.
	                TrinityCollectionInfo testTci = (TrinityCollectionInfo)(matchTCIArray.get(0));

                    // Servers are matched on address and port together. The address is compared
                    // ignoring case and the port exactly, so "Host" and "host" on port 80 fall in
                    // the same group, while the same host on ports 80 and 81 forms two groups. A
                    // null server address on the scanned entry or on a group's first entry throws
                    // NullPointerException.
                    if (
                            (testTci.getServerAddress().equalsIgnoreCase(tci.getServerAddress())) &&
                            (testTci.getServerPort() == tci.getServerPort())
                    ) {
                        // Leaving the loop here keeps the matched group in matchTCIArray. The
                        // reset to null just below runs only when no match was found.
                        break;
                    }
                }

                // If we cant find a match, then reset the matchTCIArray and try again
                matchTCIArray = null;
            }

            // If we couldn't find an existing list to match against,
            // then create a new one and append it to groupsFormed.
            if (matchTCIArray == null) {
                // A new group is created only when no existing group matches. Groups therefore
                // keep the order in which their servers first appear. For servers A, B, A the
                // result is [[A1, A2], [B1]].
                matchTCIArray = new Vector(0);
                groupsFormed.add(matchTCIArray);
            }

            // Now that we have an appropriate list, add the TrinityCollectionInfo to it with
            // other matching collections
            matchTCIArray.add(tci);
		}

		// A null or empty input gives an empty list, never null. Every sub-list holds at least one
		// entry.
		return groupsFormed;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	//																								   //
	//	Collection data for the particular collection and user this session tunnel represents         //
	//																								   //
	/////////////////////////////////////////////////////////////////////////////////////////////////////

	// The ContextMap that contains anything that a client wishes to associate with the
	// collection that this session info represents.
	private ContextMap contextMap = new ContextMap(this);

	// User Group Information specfic to the connected user and collection this session tunnel represents//
	protected String userGroupName 			= "(unnamed)";
	/**
	 * The "(unnamed)" and "(unspecified)" defaults are non-null, so equals can still match on them
	 * when no group was ever assigned.
	 */
	protected String userGroupCodeKey 		= "(unspecified)";
	protected int userGroupProfileID		= 0;
	protected String groupDisplayName		= "";
	protected String countryCodeUserServer	= "";
	protected String languageCodeUserServer = "";
	protected Locale localeUserServer;

	protected Locale localeCollectionServer;
	protected String sessionGroupName = "";
	protected String sessionCodeKey = "";

	public int exportMaxResolution = 4;
	public int printResolution = 4;
	public boolean objectEditorPriv = false;
	public boolean vocabEditorPriv = false;
	/**
	 * The privilege and limit defaults below apply until the session fills them in. Each integer
	 * default feeds getDefaultPresentationExportMaxResolution or similar rules elsewhere.
	 */
	public int maxViewableSize = 8;
	public boolean htmlExportPriv = false;
	public boolean saveDBGroupsPriv = true;
	public boolean deleteDBGroupsPriv = true;
   public boolean mviPriv = false;
   public boolean linkPriv = false;
   public boolean editMpdPriv = false;
	public boolean editPersonalCollections = false;
	public int presentationExportMaxResolution = 8;

	public boolean supportsLinkSearching         = false;
	public boolean supportsKeywordsFieldSearching = true;

	/**
	 * Being transient, this is always null after deserialization, whatever it held on the sending
	 * side.
	 */
	public transient UserGroupSessionResults sessionResults = null;
	public UserGroupShell[] userGroupShells = null;
	public Vector dataFieldMappings = null;
	public Vector sortFieldMappings = null;

	// Holds an optional reference to the Virtual Collection for which this subset session is to be run
	private VirtualCollectionInfo vci = null;

	// Holds an optional virtual collection ID; "NA" when none is set.
	protected String vcID = null;

	// A reference to the parent or root tci that this tci is associated with.
	protected TrinityCollectionInfo parentTCI = null;

	protected List virtualCollectionGroups = null;

	protected MedePrivileges medePrivileges = null;

	// An optional globally unique identifier per collection.
	// getCollectionUniqueID() falls back to the collectionID when this is not set.
   protected String collectionUniqueID = null;

   protected Integer uniqueCollectionID = null;

   protected int nativeStandardID = 0;

	protected String copyrightStatement = null;

	protected boolean forceCollectionName = true;

	protected InsightVersion serverVersion;
	protected Vector serverSerializedClasses;

	protected boolean mediaSecurityEnabled = false;
	protected boolean mediaSecurityTicketlessMode = false;
	protected String mediaTicket = "";
	protected Hashtable helpFileNames = new Hashtable();
	protected String remoteLaunchBaseUrl = null;

	protected String remoteLaunchHyperlinkTemplate = null;

	protected String browserRtlUrl = null;

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Collection Locker information
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected boolean isPersonalCollection = false;

	/**
	 * PC owner and privileges for the sessionGroupName/sessionCodeKey
	 */
	protected InsightUser pcOwner = null;
	protected String pcOwnerSessionGroupName = null;
	protected String pcOwnerSessionCodeKey = null;
	protected int pcUsrGrpMemberPrivs = 0;
	protected int pcNonUsrGrpMemberPrivs = 0;
	protected boolean licensedPersonalCollectionServer = false;
	protected boolean canCreatePersonalCollections = false;
	protected String createdTimestamp = null;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public TrinityCollectionInfo() {}

	// Constructor that only specifies the server; all other values are "Not Specified" or -1.
	public TrinityCollectionInfo(String serverHost, int serverPort) {

		// The -1 IDs and the "Not Specified" text show that only the server host and port are
		// meaningful here. The three-argument equals check can still match on those two fields,
		// since "Not Specified" is non-null.
		this(-1, "Not Specified", "Not Specified", "Not Specified", -1,
			"Not Specified", serverHost, serverPort, "Not Specified",
			 "Not Specified", -1);
	}

	// Constructs a TrinityCollectionInfo while populating its data programatically.
	public TrinityCollectionInfo(int userID, String userName, String instID, String collID,
								   int serverID, String collName, String serverHost,
								   int serverPort, String groupName, String groupCode,
								   int groupPID) {

		// Only these fields are set. The rest keep their declared defaults, and userGroupName and
		// userGroupCodeKey are replaced by the arguments, which may be null.
		this.userID = userID;
		this.userName = userName;
		this.institutionID = instID;
		this.collectionID = collID;
		this.serverID = serverID;
		this.collectionName = collName;
		this.serverAddress = serverHost;
		this.serverPort = serverPort;
		this.userGroupName = groupName;
		this.userGroupCodeKey = groupCode;
		this.userGroupProfileID = groupPID;
	}

	public int getNativeStandardID() {
   	return nativeStandardID;
   }

	public String getUserGroupName() { return userGroupName; }

	public String getUserGroupCodeKey() { return userGroupCodeKey; }

	public int getUserGroupProfileID() { return userGroupProfileID; }

	public String getSessionGroupName() { 	return sessionGroupName; }

	public String getSessionCodeKey() { 	return sessionCodeKey; }

	public String getGroupDisplayName() { 	return groupDisplayName; }

	public Locale getLocaleUserServer() {	return localeUserServer; }

	public Locale getLocaleCollectionServer() { return localeCollectionServer; }

	public String getCopyrightStatement() { return copyrightStatement; }

	public boolean getForceCollectionName() { return forceCollectionName; }

	public VirtualCollectionInfo getVCIReference() {
		return vci;
	}

	public TrinityCollectionInfo getParentTci() {
		return parentTCI;
	}

	public MedePrivileges getMedePrivileges() { return medePrivileges; }

	public InsightVersion getServerVersion() { return serverVersion; }
	
	public Vector getServerSerializedClasses() {	 return serverSerializedClasses; }

	public boolean getMediaSecurityEnabled() { return mediaSecurityEnabled; }
	public boolean getMediaSecurityTicketlessMode() { return mediaSecurityTicketlessMode; }
	public String getMediaTicket() { return mediaTicket; }
	public Hashtable getHelpFileNames() { return helpFileNames; }

	public String getRemoteLaunchBaseUrl() { return remoteLaunchBaseUrl; }

	public String getRemoteLaunchHyperlinkTemplate() { return remoteLaunchHyperlinkTemplate; }

	public String getBrowserRtlUrl() { return browserRtlUrl; }

	public boolean isPersonalCollection() { return isPersonalCollection; }
	public InsightUser getPcOwner() { return pcOwner; }
	public String getPcOwnerSessionGroupName() { return pcOwnerSessionGroupName; }
	public String getPcOwnerSessionCodeKey() { return pcOwnerSessionCodeKey; }
	public int getPcUsrGrpMemberPrivs() { return pcUsrGrpMemberPrivs; }
	public int getPcNonUsrGrpMemberPrivs() { return pcNonUsrGrpMemberPrivs; }
	public boolean isLicensedPersonalCollectionServer() { return licensedPersonalCollectionServer; }

	/*
	 * True only if there is at least one virtual collection group.
	 */
	public boolean hasVirtualCollections() {
		// A non-null but empty list counts as no virtual collections.
		return (virtualCollectionGroups != null && virtualCollectionGroups.size() > 0);
	}

	public int getPcPermissions() {

		// The owner of the PC gets all privileges
		if (( InsightUtilities.isNonEmpty(getUserName()) ) && ( getPcOwner() != null )) {
			if (InsightUtilities.isNonEmpty(getPcOwner().getLoginName())) {
				if (getUserName().equalsIgnoreCase(getPcOwner().getLoginName())) {
					// -1 has every bit set, so the owner passes any bit-flag privilege test. The
					// login names are compared ignoring case, and this check comes before the
					// session-group checks, so the owner gets every privilege even with no session
					// group.
					return -1;
				}
			}
		}

		// PC privs not applicable without a session group
		if (	(!InsightUtilities.isNonEmpty(getSessionGroupName())) ||
				(!InsightUtilities.isNonEmpty(getSessionCodeKey()))
		) {
			// A user with an empty session group name or code key gets no personal-collection
			// privileges, not even the non-member ones.
			return 0;
		}

		// PC privs not applicable without the owner's session group
		if (		(!InsightUtilities.isNonEmpty(getPcOwnerSessionGroupName())) ||
			(!InsightUtilities.isNonEmpty(getPcOwnerSessionCodeKey()))
		) {
			return 0;
		}

		//
		// Member privs if we are in the same group as the PC owner, non-member privs otherwise
		//

		if (		(getSessionGroupName().equalsIgnoreCase(getPcOwnerSessionGroupName())) &&
				(getSessionCodeKey().equalsIgnoreCase(getPcOwnerSessionCodeKey()))) {
			return getPcUsrGrpMemberPrivs();
		} else {
			return getPcNonUsrGrpMemberPrivs();
		}
	}

	public void setUniqueCollectionID(Integer nc) {
   	uniqueCollectionID = nc;
   }

	public Integer getUniqueCollectionID() {
		return uniqueCollectionID;
	}

	public String getCollectionUniqueID() {
		return getCollectionUniqueID(true);
	}

	public String getCollectionUniqueID(boolean fallBackToCollectionID) {
		// An empty string counts the same as null here. With fallback on, an unset unique ID
		// returns the collection ID. With fallback off, the stored value comes back unchanged,
		// even if it is null or empty.
		if (fallBackToCollectionID && (!InsightUtilities.isNonEmpty(this.collectionUniqueID))) {
			return getCollectionID();
		}
		else {
			return this.collectionUniqueID;
		}
	}

	public int getDefaultPresentationExportMaxResolution() {
		// This maps the export resolution to a default for presentations. Anything below 3 gives
		// 0, exactly 3 gives 2, and 4 or more gives 8; the field default of 4 gives 8.
		if (this.exportMaxResolution < 3) {
			return 0;
		}
		else if (this.exportMaxResolution == 3) {
			return 2;
		}
		else {
			return 8;
		}
	}

	public void setNativeStandardID(int i)              {      nativeStandardID = i;         }
	public void setUserGroupName(String ugn) 			{ 	userGroupName = ugn; 		  }

	public void setUserGroupCodeKey(String ugstr) 	{ 	userGroupCodeKey = ugstr;	  }

	public void setUserGroupProfileID(int id) 		{	userGroupProfileID = id; 	  }

	public void setProfileID(int id) 					{ 	profileID = id; 			  }

	public void setSessionGroupName(String ugn) 			{	sessionGroupName = ugn;		  }

	public void setSessionCodeKey(String key)		{	sessionCodeKey = key;		  }

	public void setGroupDisplayName(String dgn) 			{	groupDisplayName = dgn;		  }

	public void setLocaleUserServer(Locale localeUser) 	{ 	localeUserServer = localeUser;	  }

	public void setLocaleCollectionServer(Locale locale) 	{ 	localeCollectionServer = locale; }

	public void setCopyrightStatement(String s)			{	copyrightStatement = s; 	  }

	public void setForceCollectionName(boolean b)	{ 	forceCollectionName = b; 	  }

	public void setServerVersion(InsightVersion version) { serverVersion = version; }

	public void setServerSerializedClasses(Vector serverSerializedClasses) {
		this.serverSerializedClasses = serverSerializedClasses;
	}

	public void setMediaSecurityEnabled(boolean enable) { mediaSecurityEnabled = enable; }
	public void setMediaSecurityTicketlessMode(boolean enable) { mediaSecurityTicketlessMode = enable; }
	public void setMediaTicket(String mediaTicket) { this.mediaTicket = mediaTicket; }
	public void setHelpFileNames(Hashtable helpFileNames) { this.helpFileNames = helpFileNames; }

	public void setRemoteLaunchBaseUrl(String remoteLaunchBaseUrl) {
		this.remoteLaunchBaseUrl = remoteLaunchBaseUrl;
	}

	public void setRemoteLaunchHyperlinkTemplate(String remoteLaunchHyperlinkTemplate) {
		this.remoteLaunchHyperlinkTemplate = remoteLaunchHyperlinkTemplate;
	}

	public void setBrowserRtlUrl(String browserRtlUrl) {
		this.browserRtlUrl = browserRtlUrl;
	}

	public void setPersonalCollection(boolean personalCollection) { isPersonalCollection = personalCollection; }
	public void setPcOwner(InsightUser pcOwner) { this.pcOwner = pcOwner; }
	public void setPcOwnerSessionGroupName(String pcOwnerSessionGroupName) { this.pcOwnerSessionGroupName = pcOwnerSessionGroupName; }
	public void setPcOwnerSessionCodeKey(String pcOwnerSessionCodeKey) { this.pcOwnerSessionCodeKey = pcOwnerSessionCodeKey; }
	public void setPcUsrGrpMemberPrivs(int pcUsrGrpMemberPrivs) { this.pcUsrGrpMemberPrivs = pcUsrGrpMemberPrivs; }
	public void setPcNonUsrGrpMemberPrivs(int pcNonUsrGrpMemberPrivs) { this.pcNonUsrGrpMemberPrivs = pcNonUsrGrpMemberPrivs; }
	public void setCollectionUniqueID(String collectionUniqueID) { this.collectionUniqueID = collectionUniqueID; }
	public void setLicensedPersonalCollectionServer(boolean licensedPersonalCollectionServer) {
		this.licensedPersonalCollectionServer = licensedPersonalCollectionServer;
	}

	public void setMedePrivileges(MedePrivileges medePrivileges) { this.medePrivileges = medePrivileges; }

	public void setVirtualCollectionGroups(List virtualCollectionGroups) {
		this.virtualCollectionGroups = virtualCollectionGroups;
	}

	public void setVirtualCollection(VirtualCollectionInfo vci) {

		this.vci = vci;

		// Record the vcID of the given virtual collection
		if (vci != null) {
			// This copies whatever the virtual collection reports, which may be null. If it is
			// null, getVCID later turns it into "NA".
			this.vcID = vci.getVCID();
		}

		// Otherwise default the vcID to NA if none is set
		else {
			// When the virtual collection is cleared, a vcID that was set before is kept; "NA" is
			// filled in only if none was ever set. Clearing with null alone therefore does not
			// reset the ID.
			if (this.vcID == null) {
				this.vcID = "NA";
			}
		}
	}

	public void setVCID(String vcID) {
		this.vcID = vcID;
	}

	public void setParentTci(TrinityCollectionInfo parentTCI) {
		this.parentTCI = parentTCI;
	}

	/**
	 * Clears the vci reference from the tci.
	 */
	public void clearVCIReference() {
		// Only the reference is dropped; vcID keeps its value, so getVCID and getTriplet still
		// report the old ID.
		this.vci = null;
	}

	/**
	 * Gets the virtual collection ID
	 * @return If set, the vcID.  If not set,
	 * 			the value for no vcID -- "NA".
	 */
	public String getVCID() {
		// This getter writes "NA" into the field the first time it sees null. Later calls, and
		// getTriplet, which uses this getter, never see null.
		if (vcID == null) {
			vcID = "NA";
		}

		return vcID;
	}

	/**
	 * Returns the collection key of this collection as a string.
	 */
	public String toKeyString() {
		return CollectionKeyWrapper.toKeyString(this);
	}

	/**
	 * hashCode is not overridden alongside this equals, so equal instances do not get matching
	 * hashes from this class.
	 */
	public boolean equals(Object obj) {

		if (obj != null) {

			if (obj instanceof TrinityCollectionInfo) {

				TrinityCollectionInfo tci = (TrinityCollectionInfo)obj;

				// Two TrinityCollectionInfo objects are equal only when name, collection key,
				// server address and port, and user group name and code all agree, compared
				// case-sensitively. If either side has a null in any of these fields, the result
				// is false, even against itself.
				return (
					collectionName != null && tci.getCollectionName() != null
					&& collectionName.equals(tci.getCollectionName())
					&& CollectionKeyDistributor.keysAgree(this, tci)
					&& serverAddress != null && tci.getServerAddress() != null
					&& serverAddress.equals(tci.getServerAddress())
					&& serverPort == tci.getServerPort()
					&& userGroupName != null && tci.getUserGroupName() != null
					&& userGroupName.equals(tci.getUserGroupName())
					&& userGroupCodeKey != null && tci.getUserGroupCodeKey() != null
					&& userGroupCodeKey.equals(tci.getUserGroupCodeKey())
				);
			}
			else if (obj instanceof CollectionInfo) {

				CollectionInfo ci = (CollectionInfo)obj;

				// Against a plain CollectionInfo, the user group and the key agreement are not
				// checked. Institution and collection IDs are compared ignoring case, and a null
				// ID on this side throws NullPointerException. Because the two branches test
				// different fields, a.equals(b) and b.equals(a) can differ.
				return (
					collectionName != null && ci.getCollectionName() != null
					&& collectionName.equals(ci.getCollectionName())
					&& institutionID.equalsIgnoreCase(ci.getInstitutionID())
					&& collectionID.equalsIgnoreCase(ci.getCollectionID())
					&& serverAddress != null && ci.getServerAddress() != null
					&& serverAddress.equals(ci.getServerAddress())
					&& serverPort == ci.getServerPort()
				);
			}
		}

		return (false);
   }

	public String toString() {

		String out =  "UserID                    = " + getUserID()
				+ "\nUserName                = " + getUserName()
				+ "\nCollectionID            = " + getCollectionID()
				+ "\nCollectionName          = " + getCollectionName()
				+ "\nServerID                = " + getServerID()
				+ "\nProfileID               = " + getProfileID()
				+ "\nInitialActivity         = " + getInitialActivity()
				+ "\nDisplayArtistStories    = " + getDisplayArtistStories()
				+ "\nVerticalBarX            = " + getVerticalBarX()
				+ "\nHoriontalBarY           = " + getHorizontalBarY()
				+ "\nUserCollection          = " + getUserCollection()
				+ "\nLargeThumbnailThreshold = " + getLargeThumbnailThreshold()
				+ "\nBGURL                   = " + getBGURL()
				+ "\ncriteria count is         " + (searchCriteria != null ? searchCriteria.size() : 0)
				+ "\ninfoComplete            = " + infoComplete
				+ "\nuserGroupCodeKey        = " + userGroupCodeKey
				+ "\nuserGroupProfileID      = " + userGroupProfileID
				+ "\ngroupDisplayName        = " + groupDisplayName
				+ "\nsessionGroupName        = " + sessionGroupName
				+ "\nsessionCodeKey          = " + sessionCodeKey

				+  "\nexportMaxResolution     = " + exportMaxResolution
				+  "\nprintResolution         = " + printResolution
				+  "\nobjectEditorPriv        = " + objectEditorPriv
				+  "\nvocabEditorPriv         = " + vocabEditorPriv
				+  "\nmaxViewableSize         = " + maxViewableSize
				+  "\nhtmlExportPriv          = " + htmlExportPriv
				+  "\nsaveDBGroupsPriv        = " + saveDBGroupsPriv
				+  "\ndeleteDBGroupsPriv      = " + deleteDBGroupsPriv
            +  "\nmviPriv                 = " + mviPriv
            +  "\nlinkPriv                = " + linkPriv
            +  "\neditMpdPriv             = " + editMpdPriv
				+  "\nsessionResults          = " + sessionResults
			   +  "\nuserGroupShells         = " + userGroupShells
			   +  "\ndataFieldMappings       = " + dataFieldMappings
				+  "\nsortFieldMappings       = " + sortFieldMappings
				+  "\nvci                     = " + vci
				+  "\nvcID                    = " + vcID;

		return out;
	}

	//********************************************************************************************
	// The methods to manage the ContextMap follow.
	//********************************************************************************************

	/**
	 * The ContextMap (a public static inner map class) is a simple map extension which forces all
	 * the keys to be Strings and the associated value objects to be serializable.
	 */
	public static class ContextMap extends HashMap {
		static final long serialVersionUID = -7286838280675645588L;
		private final TrinityCollectionInfo owner;

		public ContextMap(TrinityCollectionInfo owner) {
			this.owner = owner;
		}

		/**
		 * Only String keys and Serializable values are accepted, so the map can always travel with
		 * this object when it is serialized. A rejected put throws IllegalArgumentException and
		 * leaves the map unchanged.
		 */
		public Object put(Object key, Object value) throws IllegalArgumentException {
			if (!(key instanceof String))
				throw new IllegalArgumentException("Non String keys are not allowed. (key " + key + ")");
			if (!(value instanceof Serializable))
				throw new IllegalArgumentException("value is not serializable. (value " + value + ")");
			return super.put(key, value);

		}

		/**
		 * putAll goes through HashMap, which does not call the overridden put, so entries added
		 * this way skip the String-key and Serializable-value checks.
		 */
		public void putAll(Map t) throws IllegalArgumentException { super.putAll(t); }
	}


	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {

		// The default fields must be read first; the null check below only means anything once the
		// stream's value for contextMap has been applied.
		ois.defaultReadObject();

		// Recreate an empty ContextMap if none was deserialized.
		if (this.contextMap == null) {
			// The field initializer does not run during deserialization. A stream that carries no
			// map would otherwise leave contextMap null, and contextPut, contextGet and
			// contextContainsKey would then throw NullPointerException.
			this.contextMap = new ContextMap(this);
		}
	}

	// The ContextMap provides the core of the public map-like interface to the contextual data
	// oriented around the TrinityCollectionInfo.
	public ContextMap getContextMap() { return this.contextMap; }
	void setContextMap(ContextMap contextMap) { this.contextMap = contextMap; }

	// Get/Set/Check interface methods for the internal ContextMap,
	// this simply forwards the calls to the appropriate method.

	public Object       contextPut(String str, Serializable obj) { return this.contextMap.put(str, obj);}
	public Object       contextGet(String str)                   { return this.contextMap.get(str);     }
	public boolean      contextContainsKey(String str)           { return this.contextMap.containsKey(str);    }

	public boolean isCanCreatePersonalCollections() {
		return canCreatePersonalCollections;
	}

	public void setCanCreatePersonalCollections(boolean canCreatePersonalCollections) {
		this.canCreatePersonalCollections = canCreatePersonalCollections;
	}

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}
}
