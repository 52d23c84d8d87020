package com.talrabex.insight.admin.collserver.config;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.NodeChildDeterminant;
import com.talrabex.insight.admin.collserver.collection.Collection;
import com.talrabex.insight.admin.collserver.mediacreation.CsMediaGroup;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.DefaultCollectionConfiguration;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.SimpleDate;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The editable configuration of a collection on a collection server.
 */
public class CollectionServerConfiguration
	extends EditableDataObject
    implements IndexedObject, DatabaseRecord, NodeChildDeterminant
{
    /**
		Initial activity options that may be displayed in edit control.
	*/
	protected static final String[] initialActivityOptions = new String[] {
		"0 - None",
		"1 - Search Menu"
	};

	/**
	 * The maximum number of characters allowed in the language or country codes.
	 */
	public static final int MAX_LOCALE_CODE_LENGTH = 5;

	/**
	 * The Collection ID presented as the default value in the edit control for the object.
	 */
	 public static final String NEW_COLLECTION_ID = "0";

    /**
        Parent Collection.
    */
    protected Collection collection;

	/**
		Unique identifier for this object.
	*/
	protected Integer uniqueCollectionID;

	/**
		The Institution ID for this collection.
	*/
	public String institutionID = "";

	/**
		The Collection ID for this collection.
	*/
	public String collectionID = NEW_COLLECTION_ID;


	/**
		The Visual Category ID for this collection (NA when not applicable).
	*/
	public String vcID = "NA";


	/**
		The Institution ID as originally presented to server.
	*/
	public String originalInstitutionID = "";


	/**
		The Collection ID as originally presented to server.
	*/
	public String originalCollectionID = NEW_COLLECTION_ID;



	/**
		The Visual Category ID as originally presented to server.
	*/
	public String originalVcID = "NA";


    /**
		The native standard ID for this collection.
	*/
	public int nativeStandardID = 0;


	/**
		The title of this collection.
	*/
    public String collectionName = DefaultCollectionConfiguration.COLLECTION_NAME;


	/**
		The type of activity to present to the client when it
		first logs on:
		- 0-None
		- 1-Search Menu
	*/
    public int initialActivity = DefaultCollectionConfiguration.INITIAL_ACTIVITY;


	/**
		The name of the initial group that opens when the client
		first logs on.
	*/
    public String initialGroupOpen = DefaultCollectionConfiguration.INITIAL_GROUP_OPEN;


	/**
		1/0 Indicates whether Artist Stories are displayed in the client.
	*/
    public int displayArtistStories = (DefaultCollectionConfiguration.DISPLAY_ARTIST_STORIES ? 1 : 0);


	/**
		0 indicates not user collection, non-zero indicates the user_collection ID.
	*/
    private int userCollection = 0;

	/**
		See Server documentation.
	*/
    public int largeThumbnailThreshold = DefaultCollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD;

	/**
		See Server documentation.
	*/
    public int dragSpeedCoefficient = DefaultCollectionConfiguration.DRAG_SPEED_COEFFICIENT;

	/**
		See Server documentation.
	*/
    public int initialGroupROnly = (DefaultCollectionConfiguration.INITIAL_GROUP_RONLY ? 1 : 0);

	/**
		See Server documentation.
	*/
    public String helpGroup = DefaultCollectionConfiguration.HELP_GROUP;

	/**
		See Server documentation.
	*/
    public String helpImage = DefaultCollectionConfiguration.HELP_IMAGE;

	/**
		Configuration parameter: the maximum number of
		simultaneous ImageWindow loads allowed to run at once.
	*/
    public int simultaneousIWLoads = DefaultCollectionConfiguration.SIMULTANEOUS_IW_LOADS;

	/**
		Configuration parameter: the maximum number of
		simultaneous GroupWindow loads allowed to run at once.
	*/
    public int simultaneousGWLoads = DefaultCollectionConfiguration.SIMULTANEOUS_GW_LOADS;

	/**
		1/0 Indicates whether fast image scaling is used.
	*/
    public int fastScaling = (DefaultCollectionConfiguration.IMAGE_SCALE_MODE == 2 ? 1 : 0);

	/**
		See Server documentation.
	*/
    public String shortDescription = DefaultCollectionConfiguration.SHORT_DESCRIPTION;

	/**
		See Server documentation.
	*/
    public String longDescriptionUrl = DefaultCollectionConfiguration.LONG_DESCRIPTION_URL;

	/**
	 	See Server documentation.
	 */
	private int thumbCacheProfileId  = 0;

	/**
		The base URL used for Remote Launching.
	*/
	public String remoteLaunchBaseURL = "";

	/**
		The "template" for Remote Launching
	*/
	public String remoteLaunchHyperlinkTemplate = "";

	/**
	 * True if client-side language and country codes are settable
	 */
	public boolean localeEditingEnabled = true;

	/**
	 * The default language for the collection
	 */
	public String languageCode = "en";

	/**
	 * The default country for the collection
	 */
	public String countryCode = "US";

	/**
	 * Displays or hides the copyright statement field on the edit panel
	 */
	public boolean copyrightStmtEnabled = true;

	/**
	 * The string containing the copyright information
	 */
	public String copyrightStmt = "";

	/**
	 * When false, getEditComponent removes the force-name fields and save does not read them.
	 */
	public boolean forceCollectionNameEnabled = true;

	public boolean forceCollectionName = false;

	/**
	 * true for personal collections
	 */
	private boolean isPersonalCollection = false;

	/**
	 * Only defined for personal collections
	 */
	private int pcOwnerID = 0;

	/**
	 * Only defined for personal collections
	 */
	private int pcOwnerUserGroupID = 0;

	/**
	 * Only defined for personal collections
	 */
	private int pcUserGroupMemberPrivs = 0;

	/**
	 * Only defined for personal collections
	 */
	private int pcNonUserGroupMemberPrivs = 0;

	/**
	 * The timestamp representing when the collection configuration was made
	 */
	public String createdTimestamp = "";

	/**
		ComponentConfiguration objects or "sub-objects"...
	*/
	public CollectionServerConfigurationVisualAttributes visualAttributes = null;
	/**
	 * Null only for the name-only constructor.
	 */
	public CollectionServerConfigurationBrowserAttributes browserAttributes = null;
	public CollectionServerConfigurationEditComponent editComponent = null;
	public CollectionServerConfigurationInstitutionID newIID = null;

	/**
	 * Contains a reference to a new profile that must be edited along with this configuration
	 */
	protected CollectionServerProfile newProfile = null;

	/**
		True if this object was constructed from a properties object.
	*/
	protected boolean fromProperties = false;

	/**
		Constructs a CollectionServerConfiguration object.  Default constructor.
	*/
	public CollectionServerConfiguration() {}

	/**
		Constructs a CollectionServerConfiguration object.
		@param collection - the collection owned by the server
	*/
	public CollectionServerConfiguration(Collection collection) {
		this.uniqueCollectionID = collection.getUniqueCollectionID();
		this.collectionID = collection.getCollectionID().toString();
		// Starts the original ID equal to the current one, so the server sees no identifier change
		// until the user edits it.
		this.originalCollectionID = this.collectionID;
		this.nativeStandardID = collection.getTemplateID();
		this.collection = collection;
		this.visualAttributes = new CollectionServerConfigurationVisualAttributes(this);
		this.browserAttributes = new CollectionServerConfigurationBrowserAttributes(this);

		// The user collection ID comes from the collection, independently of collectionID.
		setUserCollection(collection.getUserCollectionID());

		createdTimestamp = (new SimpleDate()).get();

		newIID = new CollectionServerConfigurationInstitutionID(this);
	}

	/**
		Constructs a CollectionServerConfiguration object.
		@param collection - the collection owned by the server
		@param uniqueCollectionID - the collection ID to be used
		@param props - a Hastable containing the CollectionServer
			configuration values
	*/
	public CollectionServerConfiguration(Integer uniqueCollectionID, Collection collection, Hashtable props) {

		this.uniqueCollectionID = uniqueCollectionID;
		this.collection = collection;
		this.visualAttributes = new CollectionServerConfigurationVisualAttributes(this);
		this.browserAttributes = new CollectionServerConfigurationBrowserAttributes(this);
		// The order matters: the attribute objects and newIID must exist before
		// setConfigurationProperties, which writes into the attribute objects.
		newIID = new CollectionServerConfigurationInstitutionID(this);
		setConfigurationProperties(props);
	}

	/**
	 * Constructs a configuration with only a name and a user collection ID.
	 *
	 * @param collectionName
	 * @param collUserId
	 */
	public CollectionServerConfiguration(String collectionName, int collUserId)
	{
		// This form sets no collection and no attribute objects, so the accessors below return
		// their defaults. Anything that reaches this.collection, such as getEditComponent, save or
		// cancel, needs a collection set by another constructor.
		this.collectionName = collectionName;
		setUserCollection(collUserId);
		createdTimestamp = (new SimpleDate()).get();
	}

	/**
		Accessor for the Unique Collection ID.
		@return Integer - the Unique Collection ID.
	*/
	public Integer getUniqueCollectionID() {
		return this.uniqueCollectionID;
	}

	/**
		Accessor for the Native Standard ID.
		@return int - the Native Standard ID.
	*/
	public int getNativeStandardID() {
		return this.nativeStandardID;
	}

	/**
		Accessor for the parent Collection.
		@return Collection - the parent collection of this object.
	*/
	public Collection getCollection() {
		return this.collection;
	}

	/**
		Sets the configuration from a Hashtable of properties.
		@param props - a Hashtable containing the configuration data
	*/
	public void setConfigurationProperties(Hashtable props) {

		// Sets the flag before anything else so the object records that its values came from a
		// stored record rather than from defaults.
		this.fromProperties = true;

		// Requires visualAttributes and browserAttributes to exist already; both property-based
		// constructors create them before calling this method.
		this.visualAttributes.setVisualAttributes(props);
		this.browserAttributes.setBrowserAttributes(props);

		// A missing key falls back to "", 0 or false rather than to the
		// DefaultCollectionConfiguration defaults used by the field initializers. For example, a
		// missing localeEditingEnabled becomes false here, while a new object starts with true. A
		// value of the wrong type throws ClassCastException.
		this.institutionID = (props.get("institutionID")!=null ? (String)props.get("institutionID") : "");
		this.collectionID = (props.get("collectionID")!=null ? (String)props.get("collectionID") : "0");
		this.vcID = (props.get("vcID")!=null ? (String)props.get("vcID") : "NA");
		// The original IDs are reset to the loaded values, so getOriginalUniqueIdentifier matches
		// getUniqueIdentifier until the next edit.
		this.originalInstitutionID = this.institutionID;
		this.originalCollectionID = this.collectionID;
		this.originalVcID = this.vcID;
		this.collectionName = (props.get("collectionName")!=null ? (String)props.get("collectionName") : "");

		this.initialActivity = (props.get("initialActivity")!=null ? ((Integer)props.get("initialActivity")).intValue() : 0);
		this.initialGroupOpen = (props.get("initialGroupOpen")!=null ? (String)props.get("initialGroupOpen") : "");
		this.nativeStandardID = (props.get("nativeStandardID")!=null ? ((Integer)props.get("nativeStandardID")).intValue() : 0);
		this.displayArtistStories = (props.get("displayArtistStories")!=null ? ((Integer)props.get("displayArtistStories")).intValue() : 0);
		setUserCollection( (props.get("userCollection")!=null ? ((Integer)props.get("userCollection")).intValue() : 0) );
		this.largeThumbnailThreshold = (props.get("largeThumbnailThreshold")!=null ? ((Integer)props.get("largeThumbnailThreshold")).intValue() : 0);
		this.dragSpeedCoefficient = (props.get("dragSpeedCoefficient")!=null ? ((Integer)props.get("dragSpeedCoefficient")).intValue() : 0);
		this.initialGroupROnly = (props.get("initialGroupROnly")!=null ? ((Integer)props.get("initialGroupROnly")).intValue() : 0);
		this.helpGroup = (props.get("helpGroup")!=null ? (String)props.get("helpGroup") : "");
		this.helpImage = (props.get("helpImage")!=null ? (String)props.get("helpImage") : "");
		this.simultaneousIWLoads = (props.get("simultaneousIWLoads")!=null ? ((Integer)props.get("simultaneousIWLoads")).intValue() : 0);
		this.simultaneousGWLoads = (props.get("simultaneousGWLoads")!=null ? ((Integer)props.get("simultaneousGWLoads")).intValue() : 0);
		this.remoteLaunchBaseURL = (props.get("remoteLaunchBaseURL")!=null ? (String)props.get("remoteLaunchBaseURL") : "");
		this.remoteLaunchHyperlinkTemplate = (props.get("remoteLaunchHyperlinkTemplate")!=null ? (String)props.get("remoteLaunchHyperlinkTemplate") : "");
		this.fastScaling = (props.get("fastScaling")!=null ? ((Integer)props.get("fastScaling")).intValue() : 0);
		this.shortDescription = (props.get("shortDescription")!=null ? (String)props.get("shortDescription") : "");
		this.longDescriptionUrl = (props.get("longDescriptionUrl")!=null ? (String)props.get("longDescriptionUrl") : "");
		setThumbCacheProfileId( (props.get("thumbCacheProfileId")!=null ? ((Integer)props.get("thumbCacheProfileId")).intValue() : 0) );


		this.localeEditingEnabled = (props.get("localeEditingEnabled")!=null ? ((Boolean)props.get("localeEditingEnabled")).booleanValue() : false);

		this.languageCode = (props.get("languageCode")!=null ? (String)props.get("languageCode") : "");
		this.countryCode = (props.get("countryCode")!=null ? (String)props.get("countryCode") : "");

		this.copyrightStmtEnabled = (props.get("CopyrightStmtEnabled")!=null ? ((Boolean)props.get("CopyrightStmtEnabled")).booleanValue() : false);
		this.copyrightStmt = (props.get("CopyrightStatement")!=null ? (String)props.get("CopyrightStatement") : "");

		this.forceCollectionNameEnabled = (props.get("ForceCollectionNameEnabled")!=null ? ((Boolean)props.get("ForceCollectionNameEnabled")).booleanValue() : false);
		this.forceCollectionName = (props.get("ForceCollectionNameDisplay")!=null ? ((Boolean)props.get("ForceCollectionNameDisplay")).booleanValue() : false);

		setPersonalCollection( (props.get("isPersonalCollection")!=null ? ((Boolean)props.get("isPersonalCollection")).booleanValue() : false) );
		setPcOwnerID( (props.get("pcOwnerID")!=null ? ((Integer)props.get("pcOwnerID")).intValue() : 0) );
		setPcOwnerUserGroupID( (props.get("pcOwnerUserGroupID")!=null ? ((Integer)props.get("pcOwnerUserGroupID")).intValue() : 0) );
		setPcUserGroupMemberPrivs( (props.get("pcUserGroupMemberPrivs")!=null ? ((Integer)props.get("pcUserGroupMemberPrivs")).intValue() : 0) );
		setPcNonUserGroupMemberPrivs( (props.get("pcNonUserGroupMemberPrivs")!=null ? ((Integer)props.get("pcNonUserGroupMemberPrivs")).intValue() : 0) );

		// Keeps a stored timestamp; otherwise the load time becomes the creation time.
		this.createdTimestamp = (props.get("createdTimestamp")!=null ? (String)props.get("createdTimestamp") : (new SimpleDate()).get());
	}

	/**
		Returns the String representation of this object.
		@return String - the String representation of this object.
	*/
	public String toString() {
		// Shows the Institution ID, not the collection name.
		return this.institutionID;
	}


	/**
		Accessor for the name of this object.
		@return String - the name of this object.
	*/
	public String getName() {
		return this.collectionName;
	}

	/**
		Accessor for the "Institution ID".
		@return String - the Institution ID.
	*/
	public String getInstitutionID() {
		return this.institutionID;
	}


	/**
		Accessor for the "Collection ID".
		@return  String - the Collection ID.
	*/
	public String getCollectionID() {
		return this.collectionID;
	}

	/**
	 * Accessor for the Visual Category ID.
	 */
	public String getVCID() {
		return this.vcID;
	}


	/**
		Accessor for the index used to order this object.
		@return int - the Collection ID as a number, or 0 if it is not numeric
	*/
	public int getIndex() {
		// For example, "12" gives 12, while "NA" or "" gives 0, so non-numeric IDs sort together
		// at 0.
		int i = 0;
		try {
			i = Integer.parseInt(this.collectionID);
		} catch (Exception e) {}
		return i;
	}

	/**
		Accessor for the name of this object when used as a node child.
		@return String - the node child name of this object.
	*/
	public String getNodeChildName() {
		return this.collectionName;
	}

	/**
		Returns the node child index to be used by the node parent for ordering
		its subnodes.
	*/
	public int getNodeChildIndex() {
		// Subnodes are ordered by user collection ID, not by collectionID.
		return getUserCollection();
	}


	/**
		Accessor for the unique identifer used on the server to
		identify this object, if any.
		<br> <br> For the CollectionServer, the ID is composed as
		(InstitutionID-CollectionID-VCID).
		@return String - the uniqueIdentifier
	*/
	public String getUniqueIdentifier() {
		// For example, institution "ABC", collection "5" and VC "NA" give "ABC-5-NA".
		return this.institutionID + "-" + this.collectionID + "-" + this.vcID;
	}

	/**
		Accessor for the ORIGINAL unique identifer used on the server to
		identify this object as it was prior to any editing.
		<br> <br> For the CollectionServer, the ID is composed as
		(InstitutionID-CollectionID-VCID).
		@return String - the originalUniqueIdentifier
	*/
	public String getOriginalUniqueIdentifier() {
		// Built from the values as loaded, so the server can find the record under its old key
		// after the IDs are edited.
		return this.originalInstitutionID + "-" + this.originalCollectionID + "-" + this.originalVcID;
	}

	/**
		Returns a panel containing fields allowing the user to view and edit
		the attributes of this object.
		@return EditComponent - the EditComponent that may be used to view
			or modify the object.
	*/
	public EditComponent getEditComponent() {

		// A new component is built on each call and kept in editComponent, which save and
		// createNewProfileButtonPressed read.
		editComponent = new CollectionServerConfigurationEditComponent(this);

		editComponent.getInstitutionIdField().setText(institutionID);
		editComponent.getCollectionIdField().setText(collectionID);
		editComponent.getVCIdField().setText(vcID);

		editComponent.getCollectionNameField().setText(collectionName);

		editComponent.getShortDescriptionField().setText(shortDescription);
		editComponent.getLongDescriptionUrlField().setText(longDescriptionUrl);

		for (int i=0;i<initialActivityOptions.length;i++) {
			editComponent.getInitialActivityComboBox().addItem(initialActivityOptions[i]);
		}

		// Values outside the option list leave the combo box with no explicit selection.
		if (initialActivity >= 0 && initialActivity < initialActivityOptions.length) {
			editComponent.getInitialActivityComboBox().setSelectedItem(initialActivityOptions[initialActivity]);
		}

		Vector mediaGroups = this.collection.getServer().getMediaGroups(this.uniqueCollectionID, 1);
		for (int i=0;i<mediaGroups.size();i++) {
			String name = ((CsMediaGroup)mediaGroups.elementAt(i)).getName();
			editComponent.getInitialGroupOpenComboBox().addItem(name);
			// The stored group is selected only if the server still lists a group with that exact
			// name.
			if (initialGroupOpen.equals(name)) {
				editComponent.getInitialGroupOpenComboBox().setSelectedItem(initialGroupOpen);
			}
		}

		editComponent.getInitialGroupReadOnlyCheckBox().setSelected(initialGroupROnly == 1);

		editComponent.getDisplayArtistStoriesCheckBox().setSelected(displayArtistStories == 1);

		editComponent.getLargeThumbnailThresholdField().setText(""+largeThumbnailThreshold);
		editComponent.getDragSpeedCoefficientField().setText(""+dragSpeedCoefficient);
		editComponent.getHelpGroupField().setText(helpGroup);
		editComponent.getHelpImageField().setText(helpImage);
		editComponent.getSimultaneousIWLoadsField().setText(""+simultaneousIWLoads);
		editComponent.getSimultaneousGWLoadsField().setText(""+simultaneousGWLoads);
		editComponent.getRemoteLaunchBaseURLField().setText(remoteLaunchBaseURL);
		editComponent.getRemoteLaunchHyperlinkTemplateField().setText(remoteLaunchHyperlinkTemplate);

		// Stays -1 when collectionID is not numeric, so profiles are requested for -1.
		int profileId = -1;
		try {
			profileId = Integer.parseInt(collectionID);
		} catch (Exception soap) { }

		Vector profiles = this.collection.getServer().getProfiles(profileId);
		// When profiles exist, the create-profile button is removed and the user chooses from the
		// listed profile IDs. When there are none, the button stays and the combo box stays empty.
		if (profiles != null && profiles.size() > 0) {
			editComponent.removeCreateProfileButton();

			for (int i=0;i<profiles.size();i++) {
				String s = ((CollectionServerProfile)profiles.elementAt(i)).getProfileId() + "";
				editComponent.getThumbCacheProfileIdComboBox().addItem(s);
				if (s.equals(getThumbCacheProfileId() + "")) {
					editComponent.getThumbCacheProfileIdComboBox().setSelectedItem(s);
				}
			}
		}

		editComponent.getFastScalingCheckBox().setSelected(fastScaling == 1);

		if (localeEditingEnabled)
		{
			editComponent.getLanguageCodeField().setText(languageCode);
			editComponent.getCountryCodeField().setText(countryCode);
		}
		else {
			editComponent.removeLocaleFields();
		}

		if (copyrightStmtEnabled)
		{
			editComponent.getCopyrightStmtField().setText(copyrightStmt);
		}
		else {
			editComponent.removeCopyrightStmtFields();
		}

		if (forceCollectionNameEnabled)
		{
			editComponent.getForceCollectionNameCheckBox().setSelected(forceCollectionName);
		}
		else {
			editComponent.removeForceCollectionNameFields();
		}

		editComponent.getCollectionNameField().selectAll();

		return editComponent;
	}

	/**
		Called when the Ok button on the related EditDialog is pressed.
		<br> <br> Copies the edited values into this object, then commits
		it to the server if anything changed, or cancels the edit otherwise.
	*/
	public void save() {

		debugOut("Save...", Debug.HIGH);

		// Cleared first so that only the comparisons below decide whether line 747 commits or
		// cancels the edit.
		this.requiresCommit = false;

		// Each field is copied only when hasChanged reports a difference from the edit component.
		if (hasChanged(this.institutionID, editComponent.getInstitutionIdField().getText())) {
			this.institutionID = editComponent.getInstitutionIdField().getText();
		}

		if (hasChanged(this.collectionID, editComponent.getCollectionIdField().getText())) {
			this.collectionID = editComponent.getCollectionIdField().getText();
			// A numeric collection ID also becomes the user collection ID. Text such as "abc" is
			// still stored as collectionID but leaves userCollection unchanged.
			try {
				// keep the user collection ID in step with the collection ID
				this.setUserCollection( Integer.parseInt(editComponent.getCollectionIdField().getText()) );
			} catch (Exception skip) { }
		}

		if (hasChanged(this.vcID, editComponent.getVCIdField().getText()))
		{
			this.vcID = editComponent.getVCIdField().getText();
		}

		if (hasChanged(this.collectionName, editComponent.getCollectionNameField().getText())) {
			this.collectionName = editComponent.getCollectionNameField().getText();
		}

		if (hasChanged(this.shortDescription, editComponent.getShortDescriptionField().getText())) {
			this.shortDescription = editComponent.getShortDescriptionField().getText();
		}

		if (hasChanged(this.longDescriptionUrl, editComponent.getLongDescriptionUrlField().getText())) {
			this.longDescriptionUrl = editComponent.getLongDescriptionUrlField().getText();
		}

		// getSelectedIndex returns -1 when nothing is selected; that value fails the range check
		// and the old activity is kept.
		if (hasChanged(this.initialActivity+"", editComponent.getInitialActivityComboBox().getSelectedIndex()+"")) {
			int selectedIndex = editComponent.getInitialActivityComboBox().getSelectedIndex();
			if (selectedIndex >= 0 && selectedIndex < initialActivityOptions.length) {
				this.initialActivity = selectedIndex;
			}
		}

		if (hasChanged(this.initialGroupOpen, editComponent.getInitialGroupOpenComboBox().getSelectedItem())) {
			this.initialGroupOpen = (String)editComponent.getInitialGroupOpenComboBox().getSelectedItem();
		}

		if (hasChanged(this.initialGroupROnly+"", (editComponent.getInitialGroupReadOnlyCheckBox().isSelected() ? "1" : "0" ))) {
			this.initialGroupROnly = (editComponent.getInitialGroupReadOnlyCheckBox().isSelected() ? 1 : 0 );
		}

		if (hasChanged(this.displayArtistStories+"", (editComponent.getDisplayArtistStoriesCheckBox().isSelected() ? "1" : "0" ))) {
			this.displayArtistStories = (editComponent.getDisplayArtistStoriesCheckBox().isSelected() ? 1 : 0 );
		}

		// Non-numeric text keeps the previous value and reports no error. For example, "12x"
		// leaves largeThumbnailThreshold unchanged. The same rule applies to the other numeric
		// fields below.
		if (hasChanged(this.largeThumbnailThreshold+"", editComponent.getLargeThumbnailThresholdField().getText())) {
			String s = editComponent.getLargeThumbnailThresholdField().getText();
			try {
				this.largeThumbnailThreshold = Integer.parseInt(s);
			} catch (Exception soap) {}
		}

		if (hasChanged(this.dragSpeedCoefficient+"", editComponent.getDragSpeedCoefficientField().getText())) {
			String s = editComponent.getDragSpeedCoefficientField().getText();
			try {
				this.dragSpeedCoefficient = Integer.parseInt(s);
			} catch (Exception soap) {}
		}

		if (hasChanged(this.helpGroup, editComponent.getHelpGroupField().getText())) {
			this.helpGroup = editComponent.getHelpGroupField().getText();
		}

		if (hasChanged(this.helpImage, editComponent.getHelpImageField().getText())) {
			this.helpImage  = editComponent.getHelpImageField().getText();
		}

		if (hasChanged(this.simultaneousIWLoads+"", editComponent.getSimultaneousIWLoadsField().getText())) {
			String s = editComponent.getSimultaneousIWLoadsField().getText();
			try {
				this.simultaneousIWLoads = Integer.parseInt(s);
			} catch (Exception soap) {}
		}

		if (hasChanged(this.simultaneousGWLoads+"", editComponent.getSimultaneousGWLoadsField().getText())) {
			String s = editComponent.getSimultaneousGWLoadsField().getText();
			try {
				this.simultaneousGWLoads = Integer.parseInt(s);
			} catch (Exception soap) {}
		}

		if (hasChanged(this.remoteLaunchBaseURL, editComponent.getRemoteLaunchBaseURLField().getText())) {
			this.remoteLaunchBaseURL = editComponent.getRemoteLaunchBaseURLField().getText();
		}

		if (hasChanged(this.remoteLaunchHyperlinkTemplate, editComponent.getRemoteLaunchHyperlinkTemplateField().getText())) {
			this.remoteLaunchHyperlinkTemplate = editComponent.getRemoteLaunchHyperlinkTemplateField().getText();
		}

		// The combo box holds profile IDs as strings, so the current ID is compared as text and
		// parsed back on change.
		if (hasChanged(getThumbCacheProfileId() + "", editComponent.getThumbCacheProfileIdComboBox().getSelectedItem())) {
			String s = (String)editComponent.getThumbCacheProfileIdComboBox().getSelectedItem();
			try {
				setThumbCacheProfileId( Integer.parseInt(s) );
			} catch (Exception soap) {}
		}

		if (hasChanged(this.fastScaling+"", (editComponent.getFastScalingCheckBox().isSelected() ? "1" : "0" ))) {
			this.fastScaling = (editComponent.getFastScalingCheckBox().isSelected() ? 1 : 0 );
		}

		// When these features are disabled, getEditComponent removed their fields, so they are not
		// read here.
		if (localeEditingEnabled)
		{
			if (hasChanged(languageCode, editComponent.getLanguageCodeField().getText())) {
				languageCode = editComponent.getLanguageCodeField().getText();
			}

			if (hasChanged(countryCode, editComponent.getCountryCodeField().getText())) {
				countryCode = editComponent.getCountryCodeField().getText();
			}
		}

		if (copyrightStmtEnabled)
		{
			if (hasChanged(copyrightStmt, editComponent.getCopyrightStmtField().getText())) {
				copyrightStmt = editComponent.getCopyrightStmtField().getText();
			}
		}

		if (forceCollectionNameEnabled)
		{
			if (hasChanged(forceCollectionName, editComponent.getForceCollectionNameCheckBox().isSelected())){
				forceCollectionName = editComponent.getForceCollectionNameCheckBox().isSelected();
			}
		}
		// Set whether or not anything changed, before the commit or cancel below.
		this.creationCompleted = true;

		if (this.requiresCommit) {
			this.collection.getServer().commitDataObject(this);
		}
		else {
			this.collection.getServer().cancelEdit(this);
		}

		// Closes any sub-object dialogs still open, so that they do not outlive this edit.
		if (visualAttributes != null) {
			EditDialog editDialog = (EditDialog)this.collection.getServer().getEditDialogCache(visualAttributes).get(visualAttributes.getUniqueIdentifier());
			if (editDialog != null) {
				editDialog.cancel();
			}
		}

		if (browserAttributes != null) {
			EditDialog editDialog = (EditDialog)this.collection.getServer().getEditDialogCache(browserAttributes).get(browserAttributes.getUniqueIdentifier());
			if (editDialog != null) {
				editDialog.cancel();
			}
		}
	}

	/**
		Called when the Cancel button on the related EditDialog is pressed.
		<br> <br> Cancels the edit on the server and closes any open
		sub-object dialogs.
	*/
	public void cancel() {
		debugOut("Cancel...", Debug.HIGH);
		// Drops the edit component; save must not run after cancel without a new call to
		// getEditComponent.
		editComponent = null;
		this.collection.getServer().cancelEdit(this);

		if (this.visualAttributes != null) {
			EditDialog editDialog = (EditDialog)this.collection.getServer().getEditDialogCache(visualAttributes).get(visualAttributes.getUniqueIdentifier());
			if (editDialog != null) {
				editDialog.cancel();
			}
		}

		if (this.browserAttributes != null) {
			EditDialog editDialog = (EditDialog)this.collection.getServer().getEditDialogCache(browserAttributes).get(browserAttributes.getUniqueIdentifier());
			if (editDialog != null) {
				editDialog.cancel();
			}
		}

		// A profile created through createNewProfileButtonPressed is edited along with this
		// configuration, so its dialog is closed too and the reference is cleared.
		if (newProfile != null) {
			EditDialog editDialog = (EditDialog)this.collection.getServer().getEditDialogCache(newProfile).get(newProfile.getUniqueIdentifier());
			if (editDialog != null) {
				editDialog.cancel();
			}
			newProfile = null;
		}
	}

	/**
		Returns the title for associated EditWindows.
		@return String - the EditWindow title.
	*/
	public String getEditWindowTitle() {
		return this.collectionName;
	}

	/**
		Returns icon for the associated EditWindows.
		@return ImageIcon - the EditWindow icon.
	*/
	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-configurations-node-icon.gif");
	}


	/**
		Opens the visualAttributes dialog for a new edit (via the corresponding
		object's getEditComponent() method).
	*/
	public void showVisualAttributesDialog() {
		this.collection.getServer().editDataObject(visualAttributes);
	}

	/**
		Opens the browserAttributes dialog for a new edit (via the corresponding
		object's getEditComponent() method).
	*/
	public void showBrowserAttributesDialog() {
		this.collection.getServer().editDataObject(browserAttributes);
	}


	/**
		Opens the new Institution ID dialog for a new edit (via the corresponding
		object's getEditComponent() method).
	*/
	public void showNewInstitutionIDDialog() {
		this.collection.getServer().editDataObject(newIID);
		
		// cancel edit dialog box for Collection Server Configuration Editable Data Object
		EditDialog editDialog = (EditDialog)collection.getServer()
				.getEditDialogCache(this).get(getUniqueIdentifier());
		if (editDialog != null)  editDialog.cancel();
	}

	/**
	 * Creates a new profile for this collection and adds it to the server.
	 */
	public void createNewProfileButtonPressed() {
		// Stays 0 when collectionID is not numeric.
		int profileId = 0;
		try {
			profileId = Integer.parseInt(collectionID);
		} catch (Exception soap) { }

		int id = this.collection.getServer().getCollectionServerConnector().getNextValidProfileID();

		// The new profile is kept in newProfile so that cancel can close its dialog, and it
		// receives the current edit component.
		this.newProfile = new CollectionServerProfile(this.collection.getServer(), id , profileId, true, true);
		this.newProfile.configurationEditComponent = editComponent;
		this.collection.getServer().addDataObject(this.newProfile);
	}

	/**
		Overrides the default equality function.
	*/
	public boolean equals(Object o) {
		// Two configurations are equal when their collection IDs match, including both being null;
		// all other fields are ignored.
		if (o instanceof CollectionServerConfiguration) {
			CollectionServerConfiguration asc = (CollectionServerConfiguration)o;
			return this.collectionID == null ? asc.collectionID == null : this.collectionID.equals(asc.collectionID);
		}

		return super.equals(o);
	}


   	/**
    	Compares configuration components and subcomponents for equality;
		implementation of DatabaseRecord.
	*/
	public boolean equalsRecord(DatabaseRecord dr) {

		if (dr instanceof CollectionServerConfiguration) {

			CollectionServerConfiguration csconfig = (CollectionServerConfiguration)dr;

			// The locale codes count only when this object has locale editing enabled; otherwise
			// check stays true.
			boolean check = true;

			if (localeEditingEnabled)
			{
				check = this.stringsAreEqual(this.languageCode, csconfig.languageCode) &&
						this.stringsAreEqual(this.countryCode, csconfig.countryCode);
			}

			return
				this.stringsAreEqual(this.institutionID, csconfig.institutionID) &&
				this.stringsAreEqual(this.collectionID, csconfig.collectionID) &&
				this.stringsAreEqual(this.vcID, csconfig.vcID) &&
				this.stringsAreEqual(this.collectionName, csconfig.collectionName) &&
				this.initialActivity == csconfig.initialActivity &&
				this.stringsAreEqual(this.initialGroupOpen, csconfig.initialGroupOpen) &&
				this.displayArtistStories == csconfig.displayArtistStories &&
				this.getUserCollection() == csconfig.getUserCollection() &&
				this.largeThumbnailThreshold == csconfig.largeThumbnailThreshold &&
				this.dragSpeedCoefficient == csconfig.dragSpeedCoefficient &&
				this.initialGroupROnly == csconfig.initialGroupROnly &&
				this.stringsAreEqual(this.helpGroup, csconfig.helpGroup) &&
				this.stringsAreEqual(this.helpImage, csconfig.helpImage) &&
				this.simultaneousIWLoads == csconfig.simultaneousIWLoads &&
				this.simultaneousGWLoads == csconfig.simultaneousGWLoads &&
				this.stringsAreEqual(this.remoteLaunchBaseURL, csconfig.remoteLaunchBaseURL) &&
				this.stringsAreEqual(this.remoteLaunchHyperlinkTemplate, csconfig.remoteLaunchHyperlinkTemplate) &&
				this.fastScaling == csconfig.fastScaling &&
				this.stringsAreEqual(this.shortDescription, csconfig.shortDescription) &&
				this.stringsAreEqual(this.longDescriptionUrl, csconfig.longDescriptionUrl) &&
				this.getThumbCacheProfileId() == csconfig.getThumbCacheProfileId() &&
				check &&
				this.visualAttributes.equalsRecord(csconfig.visualAttributes) &&
				this.browserAttributes.equalsRecord(csconfig.browserAttributes) &&
				this.stringsAreEqual(createdTimestamp, csconfig.createdTimestamp);
		}

		return false;
	}




	/* The following accessors are added for convenience. They return the
	values held by the visual and browser attribute objects, or a default
	value when the attribute object is not present. */

	/**
		Accessor for the verticalBarX value.
		@return int - the verticalBarX.
	*/
	public int getVerticalBarX() {
		// Each accessor below returns 0, "" or false when its attribute object is absent, as with
		// the name-only constructor.
		return this.visualAttributes != null ? this.visualAttributes.verticalBarX : 0;
	}

	/**
		Accessor for the horizontalBarY value.
		@return int - the horizontalBarY.
	*/
	public int getHorizontalBarY() {
		return this.visualAttributes != null ? this.visualAttributes.horizontalBarY : 0;
	}

	/**
		Accessor for the backgroundColorR value.
		@return int - the backgroundColorR.
	*/
	public int getBackgroundColorR() {
		return this.visualAttributes != null ? this.visualAttributes.backgroundColorR : 0;
	}

	/**
		Accessor for the backgroundColorG value.
		@return int - the backgroundColorG.
	*/
	public int getBackgroundColorG() {
		return this.visualAttributes != null ? this.visualAttributes.backgroundColorG : 0;
	}

	/**
		Accessor for the backgroundColorB value.
		@return int - the backgroundColorB.
	*/
	public int getBackgroundColorB() {
		return this.visualAttributes != null ? this.visualAttributes.backgroundColorB : 0;
	}

	/**
		Accessor for the defaultViewResolution value.
		@return int - the defaultViewResolution.
	*/
	public int getDefaultViewResolution() {
		return this.visualAttributes != null ? this.visualAttributes.defaultViewResolution : 0;
	}

	/**
		Accessor for the groupTopInset value.
		@return int - the groupTopInset.
	*/
	public int getGroupTopInset() {
		return this.visualAttributes != null ? this.visualAttributes.groupTopInset : 0;
	}
	/**
		Accessor for the groupLeftInset value.
		@return int - the groupLeftInset.
	*/
	public int getGroupLeftInset() {
		return this.visualAttributes != null ? this.visualAttributes.groupLeftInset : 0;
	}

	/**
		Accessor for the groupSpacingH value.
		@return int - the groupSpacingH.
	*/
	public int getGroupSpacingH() {
		return this.visualAttributes != null ? this.visualAttributes.groupSpacingH : 0;
	}
	/**
		Accessor for the groupSpacingV value.
		@return int - the groupSpacingV.
	*/
	public int getGroupSpacingV() {
		return this.visualAttributes != null ? this.visualAttributes.groupSpacingV : 0;
	}

	/**
		Accessor for the menuXPosition value.
		@return int - the menuXPosition.
	*/
	public int getMenuXPosition() {
		return this.visualAttributes != null ? this.visualAttributes.menuXPosition : 0;
	}

	/**
		Accessor for the maximumWindows value.
		@return int - the maximumWindows.
	*/
	public int getMaximumWindows() {
		return this.visualAttributes != null ? this.visualAttributes.maximumWindows : 0;
	}

	/**
		Accessor for the interWindowSpacing value.
		@return int - the interWindowSpacing.
	*/
	public int getInterWindowSpacing() {
		return this.visualAttributes != null ? this.visualAttributes.interWindowSpacing : 0;
	}

	/**
		Accessor for the minImageWindowSizeWidth value.
		@return int - the minImageWindowSizeWidth.
	*/
	public int getMinImageWindowSizeWidth() {
		return this.visualAttributes != null ? this.visualAttributes.minImageWindowSizeWidth : 0;
	}

	/**
		Accessor for the minImageWindowSizeHeight value.
		@return int - the minImageWindowSizeHeight.
	*/
	public int getMinImageWindowSizeHeight() {
		return this.visualAttributes != null ? this.visualAttributes.minImageWindowSizeHeight : 0;
	}

	/**
		Accessor for the bgUrl value.
		@return String - the bgUrl.
	*/
	public String getBgUrl() {
		return this.visualAttributes != null ? this.visualAttributes.bgUrl : "";
	}


	/**
		Accessor for the macWidthAdjustment value.
		@return int - the macWidthAdjustment.
	*/
	public int getMacWidthAdjustment() {
		return this.visualAttributes != null ? this.visualAttributes.macWidthAdjustment : 0;
	}


	/**
		Accessor for the sort1FieldID value.
		@return int - the sort1FieldID.
	*/
	public int getSort1FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.sort1FieldID : 0;
	}

	/**
		Accessor for the sort2FieldID value.
		@return int - the sort2FieldID.
	*/
	public int getSort2FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.sort2FieldID : 0;
	}

	/**
		Accessor for the sort3FieldID value.
		@return int - the sort3FieldID.
	*/
	public int getSort3FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.sort3FieldID : 0;
	}

	/**
		Accessor for the sort4FieldID value.
		@return int - the sort4FieldID.
	*/
	public int getSort4FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.sort4FieldID : 0;
	}


	/**
		Accessor for the thumbnail1FieldID value.
		@return int - the thumbnail1FieldID.
	*/
	public int getThumbnail1FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.thumbnail1FieldID : 0;
	}

	/**
		Accessor for the thumbnail2FieldID value.
		@return int - the thumbnail2FieldID.
	*/
	public int getThumbnail2FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.thumbnail2FieldID : 0;
	}

	/**
		Accessor for the thumbnail3FieldID value.
		@return int - the thumbnail3FieldID.
	*/
	public int getThumbnail3FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.thumbnail3FieldID : 0;
	}

	/**
		Accessor for the thumbnail4FieldID value.
		@return int - the thumbnail4FieldID.
	*/
	public int getThumbnail4FieldID() {
		return this.browserAttributes != null ? this.browserAttributes.thumbnail4FieldID : 0;
	}

	/**
		Accessor for the rtlUrl value.
		@return String - the rtlUrl.
	*/
	public String getRtlUrl() {
		return this.browserAttributes != null ? this.browserAttributes.rtlUrl : "";
	}
	/**
		Accessor for the rtlImage value.
		@return String - the rtlImage.
	*/
	public String getRtlImage() {
		return this.browserAttributes != null ? this.browserAttributes.rtlImage : "";
	}
	/**
		Accessor for the bgLoading value.
		@return String - the bgLoading.
	*/
	public String getBgLoading() {
		return this.browserAttributes != null ? this.browserAttributes.bgLoading : "";
	}
	/**
		Accessor for the bgMenu value.
		@return String - the bgMenu.
	*/
	public String getBgMenu() {
		return this.browserAttributes != null ? this.browserAttributes.bgMenu : "";
	}
	/**
		Accessor for the bgProgressOn value.
		@return String - the bgProgressOn.
	*/
	public String getBgProgressOn() {
		return this.browserAttributes != null ? this.browserAttributes.bgProgressOn : "";
	}
	/**
		Accessor for the bgProgressOff value.
		@return String - the bgProgressOff.
	*/
	public String getBgProgressOff() {
		return this.browserAttributes != null ? this.browserAttributes.bgProgressOff : "";
	}
	/**
		Accessor for the bgGroupLeft value.
		@return String - the bgGroupLeft.
	*/
	public String getBgGroupLeft() {
		return this.browserAttributes != null ? this.browserAttributes.bgGroupLeft : "";
	}
	/**
		Accessor for the bgGroupLeftNS value.
		@return String - the bgGroupLeftNS.
	*/
	public String getBgGroupLeftNS() {
		return this.browserAttributes != null ? this.browserAttributes.bgGroupLeftNS : "";
	}
	/**
		Accessor for the bgGroupRight value.
		@return String - the bgGroupRight.
	*/
	public String getBgGroupRight() {
		return this.browserAttributes != null ? this.browserAttributes.bgGroupRight : "";
	}
	/**
		Accessor for the bgGWBottom value.
		@return String - the bgGWBottom.
	*/
	public String getBgGWBottom() {
		return this.browserAttributes != null ? this.browserAttributes.bgGWBottom : "";
	}
	/**
		Accessor for the bgGWTop value.
		@return String - the bgGWTop.
	*/
	public String getBgGWTop() {
		return this.browserAttributes != null ? this.browserAttributes.bgGWTop : "";
	}
	/**
		Accessor for the bgGroupLeftHtml value.
		@return String - the bgGroupLeftHtml.
	*/
	public String getBgGroupLeftHtml() {
		return this.browserAttributes != null ? this.browserAttributes.bgGroupLeftHtml : "";
	}
	/**
		Accessor for the browser security setting.
		@return boolean
	*/
	public boolean getBrowserSecurity() {
		return this.browserAttributes != null ? this.browserAttributes.browserSecurity : false;
	}

	/**
	 * Returns the copyright statement
	 * @return String copyrightStmt
	 */
	public String getCopyrightStmt()
	{
		return copyrightStmt;
	}

	/**
	 * Returns whether to force a collection name
	 * @return force collection name
	 */
	public boolean forceCollectionName()
	{
		return forceCollectionName;
	}


	/**
		Writes a debugging message via Debug.
		@param message - the message to write.
	*/
	public static void debugOut(String message) {
		// Messages without a level are written at level 2.
		debugOut(message, Debug.MEDIUM);
	}

	/**
		Writes a debugging message via Debug.
		@param message - the message to write.
		@param debugLevel - the level of debugging assocated with this message
	*/
	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("CollectionServerConfiguration: " + message, debugLevel);
	}

	/**
	 * Sets the owner ID of a personal collection
	 * @param pcOwnerId The Owner ID
	 */
	public void setPcOwnerID(int pcOwnerId)
	{
		pcOwnerID = pcOwnerId;
	}

	/**
	 * This method gets the OwnerID of this collection
	 * @return pcOwnerId
	 */
	public int getPcOwnerID()
	{
		return pcOwnerID;
	}

	/**
	 * This method sets the Owner User-Group ID
	 * @param pcGroupID
	 */
	public void setPcOwnerUserGroupID(int pcGroupID)
	{
		pcOwnerUserGroupID = pcGroupID;
	}

	/**
	 * This method gets the Owner User-Group ID
	 * @return pcOwnerUserGroupID
	 */
	public int getPcOwnerUserGroupID()
	{
		return pcOwnerUserGroupID;
	}

	/**
	 * This method sets the Custom Group Permissions
	 * @param privs Set of privileges
	 */
	public void setPcUserGroupMemberPrivs(int privs)
	{
		pcUserGroupMemberPrivs = privs;
	}

	/**
	 * This method gets the Custom Group Permissions
	 * @return privs
	 */
	public int getPcUserGroupMemberPrivs()
	{
		return pcUserGroupMemberPrivs;
	}

	/**
	 * This method sets the Default Permissions
	 * @param privs
	 */
	public void setPcNonUserGroupMemberPrivs(int privs)
	{
		pcNonUserGroupMemberPrivs = privs;
	}

	/**
	 * This method gets the default permissions
	 * @return privileges
	 */
	public int getPcNonUserGroupMemberPrivs()
	{
		return pcNonUserGroupMemberPrivs;
	}

	/**
	 * Used to set whether this is a Personal Collection
	 * @param isPC
	 */
	public void setPersonalCollection(boolean isPC)
	{
		isPersonalCollection = isPC;
	}

	/**
	 * Gets whether this is a personal collection
	 * @return isPersonalCollection
	 */
	public boolean isPersonalCollection()
	{
		return isPersonalCollection;
	}

	/**
	 * Sets the User Collection ID.
	 * <p>
	 * 0 indicates not user collection, non-zero indicates the user_collection ID
	 */
	public void setUserCollection(int userCollection) {
		this.userCollection = userCollection;
	}

	/**
	 * Gets the User Collection ID
	 * @return userCollection
	 */
	public int getUserCollection() {
		return userCollection;
	}

	/**
	 * Sets the Collection Thumb Cache Profile
	 * @param thumbCacheProfileId Profile Id
	 */
	public void setThumbCacheProfileId(int thumbCacheProfileId) {
		this.thumbCacheProfileId = thumbCacheProfileId;
	}

	/**
	 * Returns the Thumbnail Cache Profile Number
	 * @return thumbCacheProfileId
	 */
	public int getThumbCacheProfileId() {
		return thumbCacheProfileId;
	}
}
