/*
 * Carries one collection's user, server and display-profile settings as a serializable value
 * object, filled through the nine-argument constructor or setters and read back through matching
 * getters. The description fields are transient, so they do not survive serialization.
 * defineDescriptionData sets them together and raises a flag. infoComplete and
 * descriptionDataDefined are one-way flags that the shown code only ever sets to true. The record
 * type chooses between plain collection, personal collection server and master server, and three
 * predicates test it.
 */
package com.talrabex.insight.server;

import java.awt.Color;
import java.awt.Dimension;
import java.io.Serializable;
import java.util.Vector;

public class CollectionInfo implements Serializable {

	/** The version number of this class. */
	static final long serialVersionUID = 6415614127766930016L;

	/**
	 * Same as the two-argument form at Debug.MEDIUM, so the message shows only when the debug
	 * level is MEDIUM or HIGH.
	 */
	public static void debugOut(String msg) {
		debugOut(msg, Debug.MEDIUM);
	}

	/**
	 * Adds the class-name prefix and hands the message to Debug, which prints it only if its
	 * current level is at least level.
	 */
	public static void debugOut(String msg, int level) {
		Debug.debugOut("CollectionInfo: " + msg, level);
	}


	// user info
	protected int userID = -1;
	/**
	 * Starts as an empty string, not null; the nine-argument constructor overwrites it with
	 * whatever it is given, including null.
	 */
	protected String userName = "";

	/**
	 * The string IDs default to "-1", the same sentinel that userID and profileID use as ints.
	 */
	protected String collectionID = "-1";

	protected String institutionID = "-1";
	/**
	 * Placeholder name that toString shows until a real name is set.
	 */
	protected String collectionName = "(unnamed)";

	// profile info
	protected int profileID = -1;
	/**
	 * The profile fields have no initializer, so they start at Java defaults: 0, false, or null
	 * for String, Color and Dimension. No constructor sets them; only the setters do.
	 */
	protected int initialActivity;
	protected String initialGroupOpen;
	protected boolean displayArtistStories;
	protected int verticalBarX;
	protected int horizontalBarY;
	/**
	 * Stored and returned by reference, with no copy in either direction.
	 */
	protected Color backgroundColor;
	protected int userCollection;
	protected int largeThumbnailThreshold;
	protected int defaultViewResolution;
	protected int groupTopInset;
	protected int groupLeftInset;
	protected int groupSpacingH;
	protected int groupSpacingV;
	protected int menuXPosition;
	protected int maximumWindows;
	protected int interWindowSpacing;
	/**
	 * Returned by reference, so a caller that resizes the returned Dimension changes this object's
	 * value too.
	 */
	protected Dimension minImageWindowSize;
	protected int dragSpeedCoeffecient;
	protected boolean initialGroupROnly;
	protected String helpGroup;
	protected String helpImage;
	protected int simultaneousIWLoads;
	protected int simultaneousGWLoads;
	protected int macWidthAdjustment;

	// search criteria
	protected Vector searchCriteria;

	// background URL
	protected String bgURL;

	// Default is true.
	protected boolean scaleFast = true;

	/**
	 * Transient fields are skipped by serialization. Field initializers do not run when a
	 * Serializable class is deserialized, so after a round trip these three are null, not "".
	 */
	protected transient String shortDescription = "";
	protected transient String longDescriptionURL = "";
	protected transient Vector descriptionData = null;

	/**
	 * No default is given for address or port. serverID defaults to 0, unlike the -1 used by the
	 * other IDs.
	 */
	protected String serverAddress;
	protected int serverPort;
	protected int serverID = 0;
	/**
	 * Starts false; setInfoComplete is the only writer, and it only sets true.
	 */
	protected boolean infoComplete = false;

	// Description data was explicitly defined using the defineDescriptionData() method.
	protected boolean descriptionDataDefined = false;

	/** Record type for this CollectionInfo object. */
	protected int userServerRecordType = USER_SERVER_TYPE_COLLECTION;

	/** Constant used to distinguish a plain old record pulled from the db. */
	public static final int USER_SERVER_TYPE_COLLECTION = 0;

	/** Constant used to distinguish a record representing a personal collection server. */
	public static final int USER_SERVER_TYPE_PC_SERVER = 1;

	/** Constant used to distinguish a record representing a Insight Master Server. */
	public static final int USER_SERVER_TYPE_MASTER_SERVER = 2;


	/**
	 * Leaves every field at its declared default, for example userID -1, collectionName
	 * "(unnamed)", scaleFast true and record type 0 (collection).
	 */
	public CollectionInfo() {
	}

	/**
	 * The parameter order differs from the field order: institutionID comes before collectionID,
	 * and serverID sits between collectionID and collectionName. Swapping the two ID strings still
	 * compiles. The profile fields are not set here.
	 */
	public CollectionInfo(int userID, String userName, String institutionID, String collectionID, int serverID,
						  String collectionName, int profileID, String serverAddress, int serverPort) {
		this.userID = userID;
		this.userName = userName;
		this.institutionID = institutionID;
		this.collectionID = collectionID;
		this.serverID = serverID;
		this.collectionName = collectionName;
		this.profileID = profileID;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}


	// Get methods
	public int getUserID() {
		return userID;
	}

	public String getUserName() {
		return userName;
	}

	public String getInstitutionID() {
		return institutionID;
	}

	public String getCollectionID() {
		return collectionID;
	}

	public int getServerID() {
		return serverID;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public int getProfileID() {
		return profileID;
	}

	public int getInitialActivity() {
		return initialActivity;
	}

	public String getInitialGroupOpen() {
		return initialGroupOpen;
	}

	public boolean getDisplayArtistStories() {
		return displayArtistStories;
	}

	public int getVerticalBarX() {
		return verticalBarX;
	}

	public int getHorizontalBarY() {
		return horizontalBarY;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public int getUserCollection() {
		return userCollection;
	}

	public int getLargeThumbnailThreshold() {
		return largeThumbnailThreshold;
	}

	public int getDefaultViewResolution() {
		return defaultViewResolution;
	}

	public int getGroupTopInset() {
		return groupTopInset;
	}

	public int getGroupLeftInset() {
		return groupLeftInset;
	}

	public int getGroupSpacingH() {
		return groupSpacingH;
	}

	public int getGroupSpacingV() {
		return groupSpacingV;
	}

	public int getMenuXPosition() {
		return menuXPosition;
	}

	public int getMaximumWindows() {
		return maximumWindows;
	}

	public int getInterWindowSpacing() {
		return interWindowSpacing;
	}

	public Dimension getMinImageWindowSize() {
		return minImageWindowSize;
	}

	public int getDragSpeedCoeffecient() {
		return dragSpeedCoeffecient;
	}

	public boolean getInitialGroupROnly() {
		return initialGroupROnly;
	}

	public String getHelpGroup() {
		return helpGroup;
	}

	public String getHelpImage() {
		return helpImage;
	}

	public int getSimultaneousIWLoads() {
		return simultaneousIWLoads;
	}

	public int getSimultaneousGWLoads() {
		return simultaneousGWLoads;
	}

	public int getMacWidthAdjustment() {
		return macWidthAdjustment;
	}

	/**
	 * Returns the stored Vector itself, so adding to or removing from it changes this object's
	 * criteria.
	 */
	public Vector getSearchCriteria() {
		return searchCriteria;
	}

	public String getBGURL() {
		return bgURL;
	}

	public boolean getScaleFast() {
		return scaleFast;
	}

	/**
	 * Null after deserialization, because the field is transient.
	 */
	public String getShortDescription() {
		return shortDescription;
	}

	public String getLongDescriptionURL() {
		return longDescriptionURL;
	}

	/**
	 * Null until defineDescriptionData accepts a two-element Vector, and null again after
	 * deserialization.
	 */
	public Vector getDescriptionData() {
		return descriptionData;
	}


	// Set methods
	public void setInstitutionID(String institutionID) {
		this.institutionID = institutionID;
	}

	public void setCollectionID(String collectionID) {
		this.collectionID = collectionID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCollectionName(String collectionName) {
		this.collectionName = collectionName;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setInitialActivity(int initialActivity) {
		this.initialActivity = initialActivity;
	}

	public void setInitialGroupOpen(String initialGroupOpen) {
		this.initialGroupOpen = initialGroupOpen;
	}

	public void setDisplayArtistStories(boolean displayArtistStories) {
		this.displayArtistStories = displayArtistStories;
	}

	public void setVerticalBarX(int verticalBarX) {
		this.verticalBarX = verticalBarX;
	}

	public void setHorizontalBarY(int horizontalBarY) {
		this.horizontalBarY = horizontalBarY;
	}

	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setUserCollection(int userCollection) {
		this.userCollection = userCollection;
	}

	public void setLargeThumbnailThreshold(int largeThumbnailThreshold) {
		this.largeThumbnailThreshold = largeThumbnailThreshold;
	}

	public void setDefaultViewResolution(int defaultViewResolution) {
		this.defaultViewResolution = defaultViewResolution;
	}

	public void setGroupTopInset(int groupTopInset) {
		this.groupTopInset = groupTopInset;
	}

	public void setGroupLeftInset(int groupLeftInset) {
		this.groupLeftInset = groupLeftInset;
	}

	public void setGroupSpacingH(int groupSpacingH) {
		this.groupSpacingH = groupSpacingH;
	}

	public void setGroupSpacingV(int groupSpacingV) {
		this.groupSpacingV = groupSpacingV;
	}

	public void setMenuXPosition(int menuXPosition) {
		this.menuXPosition = menuXPosition;
	}

	public void setMaximumWindows(int maximumWindows) {
		this.maximumWindows = maximumWindows;
	}

	public void setInterWindowSpacing(int interWindowSpacing) {
		this.interWindowSpacing = interWindowSpacing;
	}

	public void setMinImageWindowSize(Dimension minImageWindowSize) {
		this.minImageWindowSize = minImageWindowSize;
	}

	public void setDragSpeedCoeffecient(int dragSpeedCoeffecient) {
		this.dragSpeedCoeffecient = dragSpeedCoeffecient;
	}

	public void setInitialGroupROnly(boolean initialGroupROnly) {
		this.initialGroupROnly = initialGroupROnly;
	}

	public void setHelpGroup(String helpGroup) {
		this.helpGroup = helpGroup;
	}

	public void setHelpImage(String helpImage) {
		this.helpImage = helpImage;
	}

	public void setSimultaneousIWLoads(int simultaneousIWLoads) {
		this.simultaneousIWLoads = simultaneousIWLoads;
	}

	public void setSimultaneousGWLoads(int simultaneousGWLoads) {
		this.simultaneousGWLoads = simultaneousGWLoads;
	}

	public void setMacWidthAdjustment(int macWidthAdjustment) {
		this.macWidthAdjustment = macWidthAdjustment;
	}

	public void setBGURL(String url) {
		bgURL = url;
	}

	public void setScaleFast(boolean sf) {
		scaleFast = sf;
	}

	public void setShortDescription(String desc) {
		shortDescription = desc;
	}

	public void setLongDescriptionURL(String url) {
		longDescriptionURL = url;
	}

	/**
	 * Accepts only a non-null Vector of exactly two elements. Any other input is ignored without
	 * error and keeps the earlier values. Element 0 becomes the short description and element 1
	 * the long description URL.
	 */
	public void defineDescriptionData(Vector descData) {
		if ((descData != null) && (descData.size() == 2)) {
			// Keeps the caller's Vector by reference. Later edits to it show through
			// getDescriptionData but not through the two string fields, which are copied out here.
			descriptionData = descData;
			// Both elements are cast to String, so a non-String element throws ClassCastException.
			setShortDescription((String) descriptionData.elementAt(0));
			setLongDescriptionURL((String) descriptionData.elementAt(1));
			// Marks the data as defined; no method clears this flag.
			setDescriptionDataDefined();
		}
	}

	/**
	 * Stored by reference, not copied.
	 */
	public void setSearchCriteria(Vector searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	/** Sets the user server record type that this CollectionInfo object uses. */
	public void setUserServerRecordType(int userServerRecordType) {
		// No range check. A value other than 0, 1 or 2 makes all three isUserServer predicates
		// return false.
		this.userServerRecordType = userServerRecordType;
	}

	/** Returns the user server record type that this CollectionInfo object uses. */
	public int getUserServerRecordType() {
		return userServerRecordType;
	}

	/** Returns true if this object represents a vanilla collection from the db. */
	public boolean isUserServerCollectionType() {
		// True for the default record type 0. For example, after setUserServerRecordType(1) this
		// returns false and the personal-collection-server predicate returns true.
		return (userServerRecordType == USER_SERVER_TYPE_COLLECTION);
	}

	/** Returns true if this object represents a master server. */
	public boolean isUserServerMasterServerType() {
		return (userServerRecordType == USER_SERVER_TYPE_MASTER_SERVER);
	}

	/** Returns true if this object represents a personal collection server. */
	public boolean isUserServerPersonalCollectionServerType() {
		return (userServerRecordType == USER_SERVER_TYPE_PC_SERVER);
	}

	/** Returns true if the key info necessary for this object has been filled out. */
	public boolean isInfoComplete() {
		return infoComplete;
	}

	/** If an object is considered complete, set this to true. */
	public void setInfoComplete() {
		// One-way: infoComplete can be raised but never lowered, so a completed object stays
		// complete.
		infoComplete = true;
	}

	/**
	 * Returns true if the description data was explicitly defined by calling the defineDescriptionData() method.
	 */
	public boolean isDescriptionDataDefined() {
		return descriptionDataDefined;
	}

	/** Sets the flag that says the description data in the object was defined. */
	public void setDescriptionDataDefined() {
		// Also called by defineDescriptionData, and can be called on its own without any
		// description data.
		descriptionDataDefined = true;
	}


	/** show all of the data in the collectionInfo object. */
	public String toString() {
		// Builds a newline-separated dump of a subset of the fields. Institution ID, server
		// address and port, descriptions and record type are left out. Null strings print as
		// "null", and a null criteria Vector is reported as count 0.
		return "UserID = " + getUserID() + "\nUserName = " + getUserName() +
			  "\nCollectionID = " + getCollectionID() + "\nCollectionName = " +
			  getCollectionName() + "\nServerID = " + getServerID() + "\nProfileID = " +
			  getProfileID() + "\nInitialActivity = " + getInitialActivity() +
			  "\nDisplayArtistStories = " + getDisplayArtistStories() +
			  "\nVerticalBarX = " + getVerticalBarX() + "\nHoriontalBarY = " +
			  getHorizontalBarY() + "\nUserCollection = " + getUserCollection() +
			  "\nLargeThumbnailThreshold = " + getLargeThumbnailThreshold() +
			  "\nBGURL = " + getBGURL() + "\ncriteria count is " +
			  (searchCriteria == null ? 0 : searchCriteria.size()) +
			  "\ninfoComplete = " + infoComplete;

	}

}
