package com.talrabex.insight.server;

import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.usergroup.UserGroupSessionResults;
import com.talrabex.insight.server.usergroup.UserGroupShell;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class TrinityCollectionInfo extends CollectionInfo implements CollectionKey
{
    static final long serialVersionUID = 1406455215596082165L;

    /**
     * Wrapper around Debug.debugOut(), provides a standard output
     * heading. Debug level 2 is assumed.
     */
    public static void debugOut(String text)
    {
        debugOut(text, Debug.MEDIUM);
    }

    /**
     * Wrapper around Debug.debugOut(), provides a standard output
     * heading.
     */
    public static void debugOut(String text, int debugLevel)
    {
        Debug.debugOut("TCI: "+text, debugLevel);
    }

    /**
     * Looks through the passed-in List of TCI objects and returns the first
     * one whose key agrees with the passed in CollectionKey.
     * @param tcis List of TrinityCollectionInfo (TCI) objects to probe.
     * @param key CollectionKey to probe for.
     * @return The TCI that matches, or null if nothing found or bad parameters.
     */
    public static TrinityCollectionInfo getTci(List tcis, CollectionKey key)
    {
        TrinityCollectionInfo tci = null;
        if (key != null)
        {
            // A null list is treated as empty, so the method returns null instead of throwing. A
            // null element in the list still throws once it is used.
            for (int i=0; tcis != null && i < tcis.size(); i++)
            {
                tci = (TrinityCollectionInfo) tcis.get(i);
                if (CollectionKeyDistributor.keysAgree(tci, key))
                {
                    return tci;
                }
            }
        }
        return null;
    }

    /**
     * Looks through the passed-in List of TCI objects and returns the first
     * one that has a collection name matching the passed in collectionName.
     * @param tcis List of TrinityCollectionInfo (TCI) objects to probe.
     * @param collectionName Collection name to probe for.
     * @return The TCI that matches, or null if nothing found or bad parameters.
     */
    public static TrinityCollectionInfo getTci(List tcis, String collectionName)
    { 
        TrinityCollectionInfo tci = null;
        if (collectionName != null)
        {
            for (int i=0; tcis != null && i < tcis.size(); i++)
            {
                tci = (TrinityCollectionInfo) tcis.get(i);
                // Names are matched case-insensitively, and the first match in list order is
                // returned. A TCI with a null collection name simply does not match.
                if (collectionName.equalsIgnoreCase(tci.getCollectionName()))
                {
                    return tci;
                }
            }
        }
        return null;
    }

    /**
     * Looks through the passed-in List of TCI objects and returns the first
     * one that has CollectionUniqueID or Triplet matching the passed in CollectionUniqueID.
     * @param tcis List of TrinityCollectionInfo (TCI) objects to probe.
     * @param collectionUniqueID Collection unique ID to probe for.
     * @return The TCI that matches, or null if nothing found or bad parameters.
     */
    public static TrinityCollectionInfo getTciByCollectionUniqueID(List tcis, String collectionUniqueID)
    {
        TrinityCollectionInfo tci = null;
        if (collectionUniqueID != null)
        {
            for (int i=0; tcis != null && i < tcis.size(); i++)
            {
                tci = (TrinityCollectionInfo) tcis.get(i);
                // The unique ID is tried before the triplet for each element in turn. An earlier
                // element that matches by triplet still wins over a later element that matches by
                // unique ID.
                if (InsightUtilities.compareStrings(collectionUniqueID, tci.getCollectionUniqueID()) == 0)
                {
                    return tci;
                }
                if (InsightUtilities.compareStrings(collectionUniqueID, tci.getTriplet()) == 0)
                {
                    return tci;
                }
            }
        }
        return null;
    }

    public String getTriplet()
    {
        // The triplet is built from the current institution ID, collection ID and VCID. Because
        // getVCID is used, a null vcID appears as "NA" and is stored as a side effect.
        return CoreUtilities.constructTripletText(getInstitutionID(), getCollectionID(), getVCID());
    }

    /**
     * Orders a given list of TCI objects into groups based on like
     * servers (same address and port).
     * @param tcis List of TCI objects to group by server.
     * @return List of Vectors where each Vector contains one or more TCI
     * objects. List will be empty in the case that a null or an empty List was
     * passed in.
     */
    public static List groupByServer(List tcis)
    {
        List groups = new Vector(0);
        List group = null;
        TrinityCollectionInfo tci = null;
        TrinityCollectionInfo rtci = null;

        for (int i=0; tcis != null && i < tcis.size(); i++)
        {
            tci = (TrinityCollectionInfo) tcis.get(i);
            group = null;
            // Each group is matched by its first element only. All members of a group share an
            // address, compared case-insensitively, and a port with that first element, so
            // checking one member is enough.
            for (int g=0; g < groups.size(); g++)
            {
                group = (List) groups.get(g);
                if (group == null || group.size() <= 0)
                {
                    group = null;
                    continue;
                }
                rtci = (TrinityCollectionInfo) group.get(0);
                // getServerAddress() on the existing group head is dereferenced, so a null address
                // on any TCI already placed in a group throws when a later TCI is compared against
                // it.
                if (rtci.getServerAddress().equalsIgnoreCase(tci.getServerAddress()) &&
                    rtci.getServerPort() == tci.getServerPort())
                {
                    // we have a match
                    break;
                }
                // The group is cleared after each non-match so that, if the loop finishes without
                // a break, the null check below starts a new group.
                group = null;
            }
            // Groups keep the order in which each server is first seen, and TCIs within a group
            // keep their input order. Three TCIs on A, B, A give two groups: [A1, A2] and [B1].
            if (group == null)
            {
                group = new Vector(0);
                groups.add(group);
            }
            group.add(tci);
        }
        return groups;
    }



    //////////////////////////////////////////////////////////////////////////
    //  INSTANCE VARIABLES
    //////////////////////////////////////////////////////////////////////////

    /**
     * Contains context objects indexed by String key.
     */
    private ContextMap contextMap = new ContextMap();

    // TCI specific information not stored in any CollectionInfo object
    protected String userGroupName = "(unnamed)";
    /**
     * These defaults stay in place when the no-argument constructor is used. The full constructor
     * overwrites them, possibly with null.
     */
    protected String userGroupCodeKey = "(unspecified)";
    protected int userGroupProfileID = 0;
    protected String groupDisplayName = "";    
    protected String countryCodeUserServer = "";
    protected String languageCodeUserServer = "";
    protected java.util.Locale localeUserServer;
    protected java.util.Locale localeCollectionServer;
    protected String sessionGroupName = "";
    protected String sessionCodeKey = "";
    
    /**
     * The export resolution default of 4 makes getDefaultPresentationExportMaxResolution return 8,
     * which matches this field's own default of 8.
     */
    public int     exportMaxResolution   = 4;
    public int     printResolution       = 4;
    public boolean objectEditorPriv      = false;
    public boolean vocabEditorPriv       = false;
    public int     maxViewableSize       = 8;
    public boolean htmlExportPriv        = false;
    public boolean saveDBGroupsPriv      = true;
    public boolean deleteDBGroupsPriv    = true;
    public boolean mviPriv               = false;
    public boolean linkPriv              = false;
    public boolean editMpdPriv           = false;
    public boolean editPersonalCollections = false;
    public int presentationExportMaxResolution = 8;
    
    // Set to true when we know for sure that the collection server supports linking.
    public boolean supportsLinkSearching = false;

    public boolean supportsKeywordsFieldSearching = true;
    
    /**
     * This field is transient and is not sent across serialization, so it is null on the receiving
     * side until it is set again.
     */
    public transient UserGroupSessionResults sessionResults = null;
    public UserGroupShell[] userGroupShells = null;
    public Vector dataFieldMappings = null;
    public Vector sortFieldMappings = null;

    /**
     * The virtual collection associated with this collection information.
     */
    private VirtualCollectionInfo vci = null;
    
    /**
     * The VCID (VC name) associated with the virtual collection.
     */
    protected String vcID = null;

    /**
     * The TCI that this TCI is a child of.
     */
    protected TrinityCollectionInfo parentTCI = null;

    /**
     * The virtual collection groups associated with the collection.
     */
    protected List virtualCollectionGroups = null;
    
    /**
     * Set for the client when talking to this collection while it is being
     * viewed in a context of a MEDE enabled event.
     */
    protected MedePrivileges medePrivileges = null;

    protected String collectionUniqueID = null;
    protected Integer uniqueCollectionID = null;

    // Native standard ID for this collection
    protected int nativeStandardID = 0;

    protected String copyrightStatement = null;
    protected boolean forceCollectionName = true;
    protected InsightVersion serverVersion;
    protected Vector serverSerializedClasses;

    protected boolean mediaSecurityEnabled = false;
    protected boolean mediaSecurityTicketlessMode = false;
    protected String mediaTicket = "";
    protected Hashtable helpFileNames = new Hashtable();

    // Prefix to remote launching generated URLs
    protected String remoteLaunchBaseUrl = null;

    // Template to remote launching hyperlinks, WRT remoteLaunchBaseUrl above
    protected String remoteLaunchHyperlinkTemplate = null;

    protected String browserRtlUrl = null;

    protected boolean isPersonalCollection = false;
    protected InsightUser pcOwner = null;
    protected String pcOwnerSessionGroupName = null;
    protected String pcOwnerSessionCodeKey = null;
    protected int pcUsrGrpMemberPrivs = 0;
    protected int pcNonUsrGrpMemberPrivs = 0;
    
    /**
     * Indicates if this server is a licensed Personal Collection server.
     */
    protected boolean licensedPersonalCollectionServer = false;

    protected boolean canCreatePersonalCollections = false;
    
    /**
     * Indicates if this collection has virtual collection groups.
     * @return True if VC groups are present.
     */
    public boolean hasVirtualCollections()
    {
    	// A list that is present but empty counts as having no virtual collections.
    	return (virtualCollectionGroups != null && virtualCollectionGroups.size() > 0);  	
    }
    
    protected String createdTimestamp = null;

    /**
     * Return the privileges held in this personal collection from the perspective of the current holder of this object.
     * @return -1 for the owner, the user group member or non-member privileges, or 0 if unknown.
     */
    public int getPcPermissions()
    {
        // Ownership is checked first and returns -1 at once, so an owner never gets member or
        // non-member privileges. If no owner match is found and any of the four session strings is
        // empty, the result stays 0.
        int permissions = 0;
        if (InsightUtilities.isNonEmpty(getUserName()) && getPcOwner() != null &&
            InsightUtilities.isNonEmpty(getPcOwner().getLoginName()))
        {
            if (getUserName().equalsIgnoreCase(getPcOwner().getLoginName()))
            {
                return -1;
            }
        }
        if (InsightUtilities.isNonEmpty(getSessionGroupName()) && InsightUtilities.isNonEmpty(getSessionCodeKey()) &&
            InsightUtilities.isNonEmpty(getPcOwnerSessionGroupName()) && InsightUtilities.isNonEmpty(getPcOwnerSessionCodeKey()))
        {
            // Group name and code key must both match, case-insensitively, for member privileges.
            // A matching name with a different code key counts as a non-member.
            if (getSessionGroupName().equalsIgnoreCase(getPcOwnerSessionGroupName()) &&
                getSessionCodeKey().equalsIgnoreCase(getPcOwnerSessionCodeKey()))
            {
                // Is a usr grp member
                permissions = getPcUsrGrpMemberPrivs();
            }
            else
            {
                // Not a usr grp member
                permissions = getPcNonUsrGrpMemberPrivs();
            }
        }
        return permissions;  
    }
    
    public void setUniqueCollectionID(Integer ucid)
    {
        uniqueCollectionID = ucid;
    }
    
    public Integer getUniqueCollectionID()
    {
        return uniqueCollectionID;
    }
    
    public String getCollectionUniqueID()
    {
        return getCollectionUniqueID(true);
    }

    /**
     * Returns the collection's unique ID string or the collection ID as an alternative.
     * @param fallbackToCollectionID If true will return the collection ID if unique ID is not known, otherwise
     * the unique ID is returned as is, which may be null.
     */
    public String getCollectionUniqueID(boolean fallbackToCollectionID)
    {
        // An empty string is treated the same as null here, so a blank unique ID still falls back
        // to the collection ID.
        if (fallbackToCollectionID && !InsightUtilities.isNonEmpty(collectionUniqueID))
        {
            return getCollectionID();
        }
        return collectionUniqueID;
    }
    
    /**
     * Determine the value of the presentation export resolution default based on the default 
     * export resolution information.
     */
    public int getDefaultPresentationExportMaxResolution()
    {
        // Worked mapping from exportMaxResolution: 0, 1 and 2 give 0, 3 gives 2, and any value of
        // 4 or more, including the field's default of 4, gives 8.
        if (exportMaxResolution < 3)
        {
            return 0;
        }
        if (exportMaxResolution == 3)
        {
            return 2;
        }
        return 8;
    }
    

    //////////////////////////////////////////////////////////////////////////
    //  CLASS CONSTRUCTION
    //////////////////////////////////////////////////////////////////////////

    public TrinityCollectionInfo()
    {
    }

    /**
     * Calls the full constructor but uses the "Not Specified" String for
     * those parameters that are Strings and -1 for those that are ints.
     */
    public TrinityCollectionInfo(String address, int port)
    {
        // Every String field gets "Not Specified", and userID, serverID and userGroupProfileID get
        // -1, so a TCI built from just an address and port can be told apart from one that has
        // been fully filled in.
        this(-1, "Not Specified", "Not Specified", "Not Specified", -1, "Not Specified",
            address, port, "Not Specified", "Not Specified", -1);
    }

    /**
     * Calls the full constructor without setting the profileID.
     */
    public TrinityCollectionInfo(
        int userID,
        String userName,
        String institution,
        String collection,
        int serverID,
        String collectionName,
        String serverAddress,
        int serverPort,
        String userGroupName,
        String userGroupCodeKey,
        int userGroupProfileID)
    {
        // profileID is left unchanged here and is set only through setProfileID.
        this.userID = userID;
        this.userName = userName;
        this.institutionID = institution;
        this.collectionID = collection;
        this.serverID = serverID;
        this.collectionName = collectionName;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.userGroupName = userGroupName;
        this.userGroupCodeKey = userGroupCodeKey;
        this.userGroupProfileID = userGroupProfileID;
    }

    //////////////////////////////////////////////////////////////////////////
    //  GETTER METHODS
    //////////////////////////////////////////////////////////////////////////

    public int getNativeStandardID()
    {
        return nativeStandardID;
    }

    /**
     * @return the name of the user group currently associated with this
     * collection.
     */
    public String getUserGroupName()
    {
        return userGroupName;
    }

    /**
     * @return the code key of the user group currently associated with this
     * collection.
     */
    public String getUserGroupCodeKey()
    {
        return userGroupCodeKey;
    }

    /**
     * @return the user group's profile id currently associated with this
     * collection.
     */
    public int getUserGroupProfileID()
    {
        return userGroupProfileID;
    }


	public String getSessionGroupName() {
		return sessionGroupName;
	}


	public String getSessionCodeKey() {
		return sessionCodeKey;
	}


	public String getGroupDisplayName() {
		return groupDisplayName;
	}


	public Locale getLocaleUserServer() {
		return localeUserServer;
	}


	public Locale getLocaleCollectionServer() {
		return localeCollectionServer;
	}


	public String getCopyrightStatement() {
		return copyrightStatement;
	}


	public boolean getForceCollectionName() {
		return forceCollectionName;
	}


	public VirtualCollectionInfo getVCIReference() 
    {
		return vci;
	}


	public TrinityCollectionInfo getParentTci() {
		return parentTCI;
	}


	public MedePrivileges getMedePrivileges() {
		return medePrivileges;
	}


	public InsightVersion getServerVersion() {
		return serverVersion;
	}


	public Vector getServerSerializedClasses() {
		return serverSerializedClasses;
	}


	public boolean getMediaSecurityEnabled() {
		return mediaSecurityEnabled;
	}


	public boolean getMediaSecurityTicketlessMode() {
		return mediaSecurityTicketlessMode;
	}


	public String getMediaTicket() {
		return mediaTicket;
	}


	public Hashtable getHelpFileNames() {
		return helpFileNames;
	}


	public String getRemoteLaunchBaseUrl() {
		return remoteLaunchBaseUrl;
	}


	public String getRemoteLaunchHyperlinkTemplate() {
		return remoteLaunchHyperlinkTemplate;
	}


	public String getBrowserRtlUrl() {
		return browserRtlUrl;
	}


	public boolean isPersonalCollection() {
		return isPersonalCollection;
	}

	public InsightUser getPcOwner() {
		return pcOwner;
	}


	public String getPcOwnerSessionGroupName() {
		return pcOwnerSessionGroupName;
	}


	public String getPcOwnerSessionCodeKey() {
		return pcOwnerSessionCodeKey;
	}


	public int getPcUsrGrpMemberPrivs() {
		return pcUsrGrpMemberPrivs;
	}


	public int getPcNonUsrGrpMemberPrivs() {
		return pcNonUsrGrpMemberPrivs;
	}


	public boolean isLicensedPersonalCollectionServer() {
		return licensedPersonalCollectionServer;
	}


	//////////////////////////////////////////////////////////////////////////
    //  SETTER METHODS
    //////////////////////////////////////////////////////////////////////////

    public void setNativeStandardID(int nativeStandardID)
    {
        this.nativeStandardID = nativeStandardID;
    }


    /**
     * Assigns userGroupName to the passed in group name effectively updating
     * the objects previous value.
     * @param groupName The name of the user group.
     */
    public void setUserGroupName(String groupName)
    {
        userGroupName = groupName;
    }


    /**
     * Assigns userGroupCodeKey to the passed in code key effectively
     * updating the objects previous value.
     * @param codeKey The code key of the user group.
     */
    public void setUserGroupCodeKey(String codeKey)
    {
        userGroupCodeKey = codeKey;
    }


    /**
     * Assigns userGroupProfileID to the passed in user group profile id
     * effectively updating the objects previous value.
     * @param profileID The profile id of the user group.
     */
    public void setUserGroupProfileID(int profileID)
    {
        userGroupProfileID = profileID;
    }


    public void setProfileID(int thisProfileID)
    {
        this.profileID = thisProfileID;
    }


	public void setSessionGroupName(String sessionGroupName) {
		this.sessionGroupName = sessionGroupName;
	}


	public void setSessionCodeKey(String sessionCodeKey) {
		this.sessionCodeKey = sessionCodeKey;
	}


	public void setGroupDisplayName(String groupDisplayName) {
		this.groupDisplayName = groupDisplayName;
	}


	public void setLocaleUserServer(Locale localeUserServer) {
		this.localeUserServer = localeUserServer;
	}


	public void setLocaleCollectionServer(Locale localeCollectionServer) {
		this.localeCollectionServer = localeCollectionServer;
	}


	public void setCopyrightStatement(String copyrightStatement) {
		this.copyrightStatement = copyrightStatement;
	}


	public void setForceCollectionName(boolean forceCollectionName) {
		this.forceCollectionName = forceCollectionName;
	}


	public void setServerVersion(InsightVersion iv) {
		this.serverVersion = iv;
	}


	public void setServerSerializedClasses(Vector v) {
		this.serverSerializedClasses = v;
	}


	public void setMediaSecurityEnabled(boolean mediaSecurityEnabled) {
		this.mediaSecurityEnabled = mediaSecurityEnabled;
	}


	public void setMediaSecurityTicketlessMode(boolean v) {
		this.mediaSecurityTicketlessMode = v;
	}


	public void setMediaTicket(String mediaTicket) {
		this.mediaTicket = mediaTicket;
	}


	public void setHelpFileNames(Hashtable helpFileNames) {
		this.helpFileNames = helpFileNames;
	}


	public void setRemoteLaunchBaseUrl(String remoteLaunchBaseUrl) {
		this.remoteLaunchBaseUrl = remoteLaunchBaseUrl;
	}


	public void setRemoteLaunchHyperlinkTemplate(String v) {
		this.remoteLaunchHyperlinkTemplate = v;
	}


	public void setBrowserRtlUrl(String browserRtlUrl) {
		this.browserRtlUrl = browserRtlUrl;
	}


	public void setPersonalCollection(boolean isPersonalCollection) {
		this.isPersonalCollection = isPersonalCollection;
	}


	public void setPcOwner(InsightUser pcOwner) {
		this.pcOwner = pcOwner;
	}


	public void setPcOwnerSessionGroupName(String ownerGroupName) {
		this.pcOwnerSessionGroupName = ownerGroupName;
	}


	public void setPcOwnerSessionCodeKey(String ownerCodeKey) {
		this.pcOwnerSessionCodeKey = ownerCodeKey;
	}


	public void setPcUsrGrpMemberPrivs(int pcUsrGrpMemberPrivs) {
		this.pcUsrGrpMemberPrivs = pcUsrGrpMemberPrivs;
	}


	public void setPcNonUsrGrpMemberPrivs(int pcNonUsrGrpMemberPrivs) {
		this.pcNonUsrGrpMemberPrivs = pcNonUsrGrpMemberPrivs;
	}


	public void setCollectionUniqueID(String v) {
		this.collectionUniqueID = v;
	}


	public void setLicensedPersonalCollectionServer(boolean licensedPersonalCollectionServer) {
		this.licensedPersonalCollectionServer = licensedPersonalCollectionServer;
	}

	public void setMedePrivileges(MedePrivileges medePrivileges) {
		this.medePrivileges = medePrivileges;
	}


	public void setVirtualCollectionGroups(List virtualCollectionGroups) {
		this.virtualCollectionGroups = virtualCollectionGroups;
	}


	/**
	 * Adds an association to the supplied VCI reference.  This may not be the
	 * final VCI used by this collection, as that information is implicit in
	 * the VCID.
	 */
	public void setVirtualCollection(VirtualCollectionInfo vci) {

		// The VCI reference and the vcID can drift apart later: clearVCIReference drops only the
		// reference, and setVCID changes only the name.
		this.vci = vci;

		// Update the vcID.
		if (vci != null)
		{
			this.vcID = vci.getVCID();

		} else if (this.vcID == null) {

			this.vcID = "NA";
		}
	}


	/**
	 * The VCID is the name of the virtual collection.
	 */
	public void setVCID(String vcID) {
		this.vcID = vcID;
	}


    public void setParentTci(TrinityCollectionInfo ptci) 
    {
		this.parentTCI = ptci;
	}


	/**
	 * Clears the pointer to the virtual collection.
	 */
	public void clearVCIReference() 
    {
		vci = null;
	}


	/**
	 * Returns the VCID(name) of the virtual collection, or "NA" if
	 * vcID has not been set.
	 */
    public String getVCID() 
    {
    	// This getter fills in "NA" lazily, so calling it changes the object's state. After the
    	// first call, vcID is never null.
    	if (vcID == null) 
        {
    		vcID = "NA";
    	}
        return vcID;
    }


	/**
	 * Returns a CollectionKey.toKeyString String.
	 */
    public String toKeyString()
    {
    	return CollectionKeyWrapper.toKeyString(this);
    }


    /**
     * Compares the collection name, collection key, server and user group
     * information of a TCI to another TCI object. For a plain CollectionInfo,
     * the collection name, institution, collection and server are compared.
     * @param obj Object to compare to "this" TCI.
     * @return True if the compared information matches. False is returned if
     * a null or a non-CollectionInfo object was passed in.
     */
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            // The TrinityCollectionInfo branch must come before the CollectionInfo branch because
            // every TCI is also a CollectionInfo. Swapping the two would compare TCIs only on the
            // narrower fields.
            if (obj instanceof TrinityCollectionInfo)
            {
                TrinityCollectionInfo testTci = (TrinityCollectionInfo) obj;

                // Collection name, server address and both user group fields must be non-null on
                // both sides, or the result is false. A TCI with a null collectionName is
                // therefore not even equal to itself.
                return (
                    collectionName != null &&
                    testTci.getCollectionName() != null &&
                    collectionName.equals(testTci.getCollectionName()) &&
                    CollectionKeyDistributor.keysAgree(this, (CollectionKey) testTci) &&
                    serverAddress != null &&
                    testTci.getServerAddress() != null &&
                    serverAddress.equals(testTci.getServerAddress()) &&
                    serverPort == testTci.getServerPort() &&
                    userGroupName != null &&
                    testTci.getUserGroupName() != null &&
                    userGroupName.equals(testTci.getUserGroupName()) &&
                    userGroupCodeKey != null &&
                    testTci.getUserGroupCodeKey() != null &&
                    userGroupCodeKey.equals(testTci.getUserGroupCodeKey())
                );
            }
            else if (obj instanceof CollectionInfo)
            {
                CollectionInfo testTci = (CollectionInfo)obj;

                // institutionID and collectionID are dereferenced without a null check, so a null
                // value on this side throws NullPointerException rather than returning false.
                // These are compared case-insensitively, while the collection name and server
                // address are compared case-sensitively.
                return (
                    collectionName != null &&
                    testTci.getCollectionName() != null &&
                    collectionName.equals(testTci.getCollectionName()) &&
                    institutionID.equalsIgnoreCase(testTci.getInstitutionID()) &&
                    collectionID.equalsIgnoreCase(testTci.getCollectionID()) &&
                    serverAddress != null &&
                    testTci.getServerAddress() != null &&
                    serverAddress.equals(testTci.getServerAddress()) &&
                    serverPort == testTci.getServerPort()
                );
            }
        }
        return false;
    }

    /**
     * Retrieves information about the TCI object and assembles it into a
     * String.
     * @return String containing the TCI information.
     */
    public String toString()
    {
        // vcID is read as the field, not through getVCID, so toString prints null instead of "NA"
        // and does not change the object's state.
        return "UserID                    = " + getUserID() + "\n" +
            "UserName                = " + getUserName() + "\n" +
            "CollectionID            = " + getCollectionID() + "\n" +
            "CollectionName          = " + getCollectionName() + "\n" +
            "ServerID                = " + getServerID() + "\n" +
            "ProfileID               = " + getProfileID() + "\n" +
            "InitialActivity         = " + getInitialActivity() + "\n" +
            "DisplayArtistStories    = " + getDisplayArtistStories() + "\n" +
            "VerticalBarX            = " + getVerticalBarX() + "\n" +
            "HoriontalBarY           = " + getHorizontalBarY() + "\n" +
            "UserCollection          = " + getUserCollection() + "\n" +
            "LargeThumbnailThreshold = " + getLargeThumbnailThreshold() + "\n" +
            "BGURL                   = " + getBGURL() + "\n" +
            "criteria count is         " + (searchCriteria != null ? searchCriteria.size() : 0) + "\n" +
            "infoComplete            = " + infoComplete + "\n" +
            "userGroupCodeKey        = " + userGroupCodeKey + "\n" +
            "userGroupProfileID      = " + userGroupProfileID + "\n" +
            "groupDisplayName        = " + groupDisplayName + "\n" +
            "sessionGroupName        = " + sessionGroupName + "\n" +
            "sessionCodeKey          = " + sessionCodeKey + "\n" +
            "exportMaxResolution     = " + exportMaxResolution + "\n" +
            "printResolution         = " + printResolution + "\n" +
            "objectEditorPriv        = " + objectEditorPriv + "\n" +
            "vocabEditorPriv         = " + vocabEditorPriv + "\n" +
            "maxViewableSize         = " + maxViewableSize + "\n" +
            "htmlExportPriv          = " + htmlExportPriv + "\n" +
            "saveDBGroupsPriv        = " + saveDBGroupsPriv + "\n" +
            "deleteDBGroupsPriv      = " + deleteDBGroupsPriv + "\n" +
            "mviPriv                 = " + mviPriv + "\n" +
            "linkPriv                = " + linkPriv + "\n" +
            "editMpdPriv             = " + editMpdPriv + "\n" +
            "sessionResults          = " + sessionResults + "\n" +
            "userGroupShells         = " + userGroupShells + "\n" +
            "dataFieldMappings       = " + dataFieldMappings + "\n" +
            "sortFieldMappings       = " + sortFieldMappings + "\n" +
            "vci                     = " + vci + "\n" +
            "vcID                    = " + vcID;
    }
    
    /**
     * Overridden to ensure non-null context map exists.
     */
    private void readObject(java.io.ObjectInputStream in) 
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // defaultReadObject must run first so every non-transient field is restored before the
        // null check. sessionResults is transient and is always null after this call.
        in.defaultReadObject();
        // Deserialization restores contextMap as it was written. If the stream carried a null map,
        // this check makes sure contextGet and contextPut still find a map to work on.
        if (contextMap == null) // Paranoia
        {
            contextMap = new ContextMap();
        }

    }
    
    /**
     * Basic HashMap that only accepts String keys and Serializable values.
     */
    public class ContextMap extends HashMap
    {
        static final long serialVersionUID = -7286838280675645588L;

        public ContextMap()
        {
        }

        /**
         * Basic put method, rejects non-String keys and non-Serializable values.
         * @param key The String key.
         * @param value The Serializable value.
         */
        public Object put(Object key, Object value) throws IllegalArgumentException
        {
            // Only String keys and Serializable values are accepted, so that everything stored
            // here can be serialized along with the TCI. A null key or a null value is rejected as
            // well, since null is not an instance of either type.
            if (!(key instanceof String))
            {
                throw new IllegalArgumentException("Non String keys are not allowed. (key " + key + ")");
            }
            if (!(value instanceof Serializable))
            {
                throw new IllegalArgumentException("value is not serializable. (value " + value + ")");
            }
            return super.put(key, value);
        }

        public void putAll(Map m)
            throws IllegalArgumentException
        {
            // HashMap.putAll is not guaranteed to route through put(), so entries added here may
            // skip the String-key and Serializable-value checks that put() enforces.
            super.putAll(m);
        }
        
    }
    
    /**
     * Adds a Serializable name-value pair to the context map.  If another
     * object already exists with the same key, it will be replaced.
     */
   public Object contextPut(String name, Serializable value)
    {
        // contextPut returns the value previously stored under the same name, or null if there was
        // none. The map is shared by reference through getContextMap, so changes made through
        // either path are visible to the other.
        return contextMap.put(name, value);
    }
    
    public Object contextGet(String name)
    {
        return contextMap.get(name);
    }
    
    public boolean contextContainsKey(String name)
    {
        return contextMap.containsKey(name);
    }

    public ContextMap getContextMap() {
        return contextMap;
    }

    
    void setContextMap(ContextMap map)
    {
        // This setter is package-private and accepts null. A null map set here makes the context
        // methods throw until a new map is assigned or the object is deserialized again.
        this.contextMap = map;
    }

	public boolean isCanCreatePersonalCollections() {
		return canCreatePersonalCollections;
	}

	public void setCanCreatePersonalCollections(
			boolean canCreatePersonalCollections) {
		this.canCreatePersonalCollections = canCreatePersonalCollections;
	}

	public String getCreatedTimestamp() {
		return createdTimestamp;
	}

	public void setCreatedTimestamp(String createdTimestamp) {
		this.createdTimestamp = createdTimestamp;
	}
}
