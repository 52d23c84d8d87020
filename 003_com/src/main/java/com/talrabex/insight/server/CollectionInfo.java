/*
 * Holds what the client needs to know about one collection: who opened it, which institution,
 * collection and server it belongs to, how its windows and groups are laid out, its search
 * criteria and its description. An instance is filled either by the nine-argument constructor or
 * field by field through the setters, and the getters return the stored values unchanged. The
 * description text arrives as a two-element Vector through defineDescriptionData, which also fills
 * the short description and URL fields and raises a flag. A separate record type, compared against
 * three constants, tells which kind of user-server record the collection came from.
 */
package com.talrabex.insight.server;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

/**
 * <pre>
 * This object is generally handed around after the collection
 * opener program returns it. It contains information about
 * the collection that the user is about to get into.
 * </pre>
 */
public class CollectionInfo implements Serializable
{
	/**
	 * Fixed so that serialized instances still read back after the class is recompiled; changing
	 * it makes older streams fail with InvalidClassException.
	 */
	static final long serialVersionUID = 6415614127766930016L;

	/** The debugging output system. */
	public static void debugOut(String message) {
		// Sends the message at debug level 2.
		debugOut(message, 2);
	} //end debugOut

	/** The debugging output system. */
	public static void debugOut(String message, int debugLevel) {
		// Prefixes every message with the class name so its lines can be told apart in the shared
		// debug output.
		Debug.debugOut("CollectionInfo: " + message, debugLevel);
	} //end debugOut

	/** Reflects a user server collection record .*/
    public static final int USER_SERVER_TYPE_COLLECTION = 0;

    /** Reflects a user server personal collection server record. */
    public static final int USER_SERVER_TYPE_PC_SERVER = 1;

    /** Reflects a user server master server record. */
    public static final int USER_SERVER_TYPE_MASTER_SERVER = 2;

    /**
     * Stays -1 unless the full constructor or setUserID assigns a user.
     */
    protected int userID = -1;  //The user ID for this collection or association
    protected String userName = "";  //The user name for this collection or association

    //Constructor variables
    protected String collectionID = "-1";
    /**
     * Both IDs are Strings that start as "-1" rather than null, so a default instance never yields
     * a null ID.
     */
    protected String institutionID = "-1";
    protected String collectionName = "(unnamed)";
    /**
     * Same -1 "not yet assigned" marker as userID, but as an int.
     */
    protected int profileID = -1;
	/**
	 * The display and layout fields below have no initializer, so a fresh instance holds 0, false
	 * or null until a setter runs.
	 */
	protected int initialActivity;
	protected String initialGroupOpen;
	protected boolean displayArtistStories;
	protected int verticalBarX;
	protected int horizontalBarY;
	protected Color backgroundColor;
	protected int userCollection;
	protected int largeThumbnailThreshold;
    protected int defaultViewResolution;

    //Layout class variables
    protected int groupTopInset;
    protected int groupLeftInset;
    protected int groupSpacingH;
    protected int groupSpacingV;
    protected int menuXPosition;
    protected int maximumWindows;
    protected int interWindowSpacing;

    //Other variables
    protected Dimension minImageWindowSize;
	protected int dragSpeedCoeffecient;
	protected boolean initialGroupROnly;
	protected String helpGroup;
	protected String helpImage;
	protected int simultaneousIWLoads;
	protected int simultaneousGWLoads;
	protected int macWidthAdjustment;

	/**
	 * Stored and returned by reference, so a caller that edits the Vector from getSearchCriteria
	 * changes this object's criteria too.
	 */
	protected Vector searchCriteria;
	protected String bgURL;  //The URL for the background for the collection
	protected boolean scaleFast = true;
    /**
     * These three are not serialized, and on deserialization field initializers do not run, so all
     * three come back null rather than "".
     */
    protected transient String shortDescription  = "";
    protected transient String longDescriptionURL = "";
    protected transient Vector descriptionData = null;  //The data for the collection description
	protected String serverAddress;
	protected int serverPort;
	/**
	 * Starts at 0, unlike userID and profileID, which start at -1.
	 */
	protected int serverID = 0;

	/**
	 * One-way flag: setInfoComplete can only set it to true, and nothing here sets it back.
	 */
	protected boolean infoComplete = false; //See isInfoComplete()
	protected boolean descriptionDataDefined = false; //See isDescriptionDataDefined
    /**
     * Starts as a plain collection record, so isUserServerCollectionType is true until
     * setUserServerRecordType says otherwise.
     */
    protected int userServerRecordType = USER_SERVER_TYPE_COLLECTION;

    /**
     * Leaves every field at its declared default, for example collection name "(unnamed)" and IDs
     * "-1".
     */
    public CollectionInfo() {}

	/**
	 * Sets only the identity and server fields; layout, display and description fields keep their
	 * defaults.
	 */
	public CollectionInfo(int userID, String userName, String institutionID, String collectionID, int serverID, String collectionName, int profileID, String serverAddress, int serverPort)
	{
        this.userID = userID;
        this.userName = userName;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.serverID = serverID;
		this.collectionName = collectionName;
		this.profileID = profileID;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	} //end Constructor

    //
    //  Gets the userID for the collection's user or association.
    public int getUserID() { return userID; } //end getUserID

    //
    //  Gets the userName for the collection's user or association.
    public String getUserName() { return userName; } //end getUserName

	//
	//  These are the get methods for the data.  Each data item is listed in order.
	//
    public String getInstitutionID()    { return institutionID; }
	public String getCollectionID()		{ return collectionID; }
	public int getServerID()			{ return serverID; }
	public String getServerAddress()	{ return serverAddress; }
	public int getServerPort()			{ return serverPort; }
	public String getCollectionName()	{ return collectionName; }
	public int getProfileID()			{ return profileID; }
	public int getInitialActivity()		{ return initialActivity; }
	public String getInitialGroupOpen() { return initialGroupOpen; }
	public boolean getDisplayArtistStories()	{ return displayArtistStories; }
	public int getVerticalBarX()		{ return verticalBarX; }
	public int getHorizontalBarY()		{ return horizontalBarY; }
	public Color getBackgroundColor()	{ return backgroundColor; }
	public int getUserCollection()      { return userCollection; }
	public int getLargeThumbnailThreshold()	{ return largeThumbnailThreshold; }
	public int getDefaultViewResolution()	{ return defaultViewResolution; }

	public int getGroupTopInset()	{ return groupTopInset; }
	public int getGroupLeftInset()  { return groupLeftInset; }
	public int getGroupSpacingH()   { return groupSpacingH; }
	public int getGroupSpacingV()   { return groupSpacingV; }
	public int getMenuXPosition()   { return menuXPosition; }
	public int getMaximumWindows()  { return maximumWindows; }
	public int getInterWindowSpacing()      { return interWindowSpacing; }

	public Dimension getMinImageWindowSize()	{ return minImageWindowSize; }
	public int getDragSpeedCoeffecient()		{ return dragSpeedCoeffecient; }
	public boolean getInitialGroupROnly()		{ return initialGroupROnly; }
	public String getHelpGroup()				{ return helpGroup; }
	public String getHelpImage()				{ return helpImage; }
	public int getSimultaneousIWLoads()			{ return simultaneousIWLoads; }
	public int getSimultaneousGWLoads()			{ return simultaneousGWLoads; }
	public int getMacWidthAdjustment()			{ return macWidthAdjustment; }
	public Vector getSearchCriteria()			{ return searchCriteria; }
	public String getBGURL()
	{
	    return bgURL;
	}

	public boolean getScaleFast()
	{
	    return scaleFast;
	}

	public String getShortDescription()
	{
	    return shortDescription;
	}

	public String getLongDescriptionURL()
	{
	    return longDescriptionURL;
	}

	public Vector getDescriptionData()
	{
	    return descriptionData;
	}

    public void setInstitutionID(String iid) {
    	institutionID = iid;
    }

	public void setCollectionID(String cid)		{ collectionID = cid; }
    public void setUserID(int id) { userID = id; }
    public void setUserName(String name) { userName = name; }
    public void setCollectionName(String name) { collectionName = name; }
    public void setServerID(int id) { serverID = id; }

    public void setServerAddress(String address) { serverAddress = address; }

	public void setServerPort(int port) { serverPort = port; }

	public void setInitialActivity(int initialActivity) { this.initialActivity = initialActivity; }

	public void setInitialGroupOpen(String initialGroupOpen) { this.initialGroupOpen = initialGroupOpen; }

	public void setDisplayArtistStories(boolean displayArtistStories) { this.displayArtistStories = displayArtistStories; }

	public void setVerticalBarX(int verticalBarX) { this.verticalBarX = verticalBarX; }

	public void setHorizontalBarY(int horizontalBarY) { this.horizontalBarY = horizontalBarY; }

	public void setBackgroundColor(Color backgroundColor) { this.backgroundColor = backgroundColor; }

	public void setUserCollection(int userCollection) { this.userCollection = userCollection; }

	public void setLargeThumbnailThreshold(int ltt) { largeThumbnailThreshold = ltt; }

    public void setDefaultViewResolution (int defaultViewResolution)  { this.defaultViewResolution = defaultViewResolution; }

	public void setGroupTopInset(int groupTopInset) { this.groupTopInset = groupTopInset; }
	public void setGroupLeftInset(int groupLeftInset) { this.groupLeftInset = groupLeftInset; }
	public void setGroupSpacingH(int groupSpacingH) { this.groupSpacingH = groupSpacingH; }
	public void setGroupSpacingV(int groupSpacingV) { this.groupSpacingV = groupSpacingV; }
	public void setMenuXPosition(int menuXPosition) { this.menuXPosition = menuXPosition; }
	public void setMaximumWindows(int maximumWindows) { this.maximumWindows = maximumWindows; }
	public void setInterWindowSpacing(int interWindowSpacing) { this.interWindowSpacing = interWindowSpacing; }

	public void setMinImageWindowSize(Dimension minImageWindowSize) { this.minImageWindowSize = minImageWindowSize; }
	public void setDragSpeedCoeffecient(int dragSpeedCoeffecient) { this.dragSpeedCoeffecient = dragSpeedCoeffecient; }
	public void setInitialGroupROnly(boolean initialGroupROnly) { this.initialGroupROnly = initialGroupROnly; }
	public void setHelpGroup(String helpGroup) { this.helpGroup = helpGroup; }
	public void setHelpImage(String helpImage) { this.helpImage = helpImage; }
	public void setSimultaneousIWLoads(int simultaneousIWLoads) { this.simultaneousIWLoads = simultaneousIWLoads; }
	public void setSimultaneousGWLoads(int simultaneousGWLoads) { this.simultaneousGWLoads = simultaneousGWLoads; }
	public void setMacWidthAdjustment(int macWidthAdjustment) { this.macWidthAdjustment = macWidthAdjustment; }

	public void setBGURL(String bgURL) { this.bgURL = bgURL; }

	public void setScaleFast(boolean scaleFast) { this.scaleFast = scaleFast; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public void setLongDescriptionURL(String longDescriptionURL) { this.longDescriptionURL = longDescriptionURL; }
    /**
     * Accepts only a Vector of exactly two elements, with the short description at index 0 and the
     * long description URL at index 1. For example, ["Intro", "about.html"] sets shortDescription
     * to "Intro", longDescriptionURL to "about.html" and the defined flag to true. A null Vector
     * or one of any other size is ignored, and the old values stay.
     */
    public void defineDescriptionData(Vector data)
    {
        if (data != null && data.size() == 2) {
            // The Vector is kept before the casts below, so if an element is not a String the
            // ClassCastException leaves descriptionData already replaced.
            descriptionData = data;
            setShortDescription((String)data.elementAt(0));
            setLongDescriptionURL((String)data.elementAt(1));
            // Runs only after both strings are stored, so the flag is raised only by a full
            // two-element update.
            setDescriptionDataDefined();
        } //end if
    } //end defineDescriptionData

    public void setSearchCriteria(Vector searchCriteria) { this.searchCriteria = searchCriteria; }

    public boolean isInfoComplete() { return infoComplete; }
	/**
	 * Called by the code that fills in the remaining settings; this class never calls it itself.
	 */
	public void setInfoComplete() { infoComplete = true; }

    public boolean isDescriptionDataDefined() { return descriptionDataDefined; }
    /**
     * Also raised by defineDescriptionData. It is not transient, so it keeps its value through
     * serialization while the description fields do not.
     */
    public void setDescriptionDataDefined(){ descriptionDataDefined = true; }

    //
    //  Sets the type of collection this record is in the user's server.
    public void setUserServerRecordType(int userServerRecordType) {
        // No range check: a value other than 0, 1 or 2 makes all three isUserServer predicates
        // below return false.
        this.userServerRecordType = userServerRecordType;
    } //end setUserServerRecordType

    //
    //  Gets the type of collection this record is in the user's server.
    public int getUserServerRecordType() {
        return userServerRecordType;
    } //end getUserServerRecordType

    //
    //  Identifies if the collection is represented as a collection record in the server.
    public boolean isUserServerCollectionType() {
        // Each predicate compares the stored type with one constant, so at most one of the three
        // can be true at a time.
        return userServerRecordType == USER_SERVER_TYPE_COLLECTION;
    } //end isUserServerCollectionType

    //
    //  Identifies if the collection is represented as a master server record in the server.
    public boolean isUserServerMasterServerType() {
        return userServerRecordType == USER_SERVER_TYPE_MASTER_SERVER;
    } //end isUserServerMasterServerType

    //
    //  Identifies if the collection is represented as a personal collection server record in the server.
    public boolean isUserServerPersonalCollectionServerType() {
        return userServerRecordType == USER_SERVER_TYPE_PC_SERVER;
    } //end isUserServerPersonalCollectionServerType

    public String toString()
    {
        // Builds one "Name = value" line per field for a subset of the fields; institution, server
        // address, port and layout values are left out. The criteria count falls back to 0 when
        // searchCriteria is null, so printing never throws on a missing Vector.
        String valueString = "UserID = " + getUserID() + "\n" +
                           "UserName = " + getUserName() + "\n" +
		      	   		   "CollectionID = " + getCollectionID() + "\n" +
	      	   			   "CollectionName = " + getCollectionName() + "\n" +
	      	   			   "ServerID = " + getServerID() + "\n" +
	      	   			   "ProfileID = " + getProfileID() + "\n" +
	      	   			   "InitialActivity = " + getInitialActivity() + "\n" +
	      	   			   "DisplayArtistStories = " + getDisplayArtistStories() + "\n" +
	      	   			   "VerticalBarX = " + getVerticalBarX() + "\n" +
	      	   			   "HoriontalBarY = " + getHorizontalBarY() + "\n" +
	      	   			   "UserCollection = " + getUserCollection() + "\n" +
	      	   			   "LargeThumbnailThreshold = " + getLargeThumbnailThreshold() + "\n" +
	      	   			   "BGURL = " + getBGURL() + "\n" +
	      	   			   "criteria count is " + (searchCriteria != null ? searchCriteria.size() : 0) + "\n" +
	      	   			   "infoComplete = " + infoComplete;
        return valueString;
    } //end toString


} //end CollectionInfo
