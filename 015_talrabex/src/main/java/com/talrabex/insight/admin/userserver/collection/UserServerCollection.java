/*
 * Holds one collection record for a user server and moves its values between its fields and an
 * edit form. getEditComponent builds a new UserServerCollectionEditComponent, fills it from the
 * fields and keeps it, along with the locale list and member selector, for save to read back, so
 * save must follow getEditComponent. save copies each edited value and then passes the object to
 * the UserServer either to commit or to cancel. equals matches on the server ID alone, while
 * equalsRecord compares every stored value.
 */
package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

public class UserServerCollection
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord, CollectionKey
{

	/**
	 * Entries of the record-type combo box, in the order getEditComponent adds them; recordType
	 * holds a position in that list, so 0 is a collection, 1 a personal collection server and 2 a
	 * master server.
	 */
	public static final String RECORD_TYPE_COLLECTION = "Collection";
	public static final String RECORD_TYPE_PC_SERVER = "Personal Collection Server";
	public static final String RECORD_TYPE_MASTER_SERVER = "Master Server";


	protected int serverID;
	protected String collectionName = "";
	protected String collectionID = null;
	/**
	 * Keeps the constructor argument as given, possibly null, while collectionID gets an empty
	 * string in its place; save never changes it.
	 */
	protected String initialCollectionID = null;
	protected String collectionUniqueID = null;
	protected String institutionID = null;
	protected String address = null;
	protected int port = 2450;
	protected boolean medeEnabled = true;
	protected boolean virtual = false;
	/**
	 * NA marks the absence of a virtual collection ID; save and getVCID both fall back to it.
	 */
	protected String vcID = "NA";
	protected String languageCode = null;
	protected String countryCode = null;
	protected Locale locale = null;	
	/**
	 * Integer indices of member collections; addVirtualCollectionIndex keeps them distinct, and
	 * save replaces the whole vector with the selector's choice or an empty one.
	 */
	protected java.util.Vector virtualCollections = new java.util.Vector();
	protected int recordType = 0;

	/**
	 * Set by getEditComponent and read throughout save, so save needs a prior getEditComponent
	 * call; cancel clears it.
	 */
	protected UserServerCollectionEditComponent editComponent = null;
	protected UserServer userServer;
	protected com.talrabex.insight.admin.ListItemSelector itemSelector = null;
	/**
	 * Fetched in getEditComponent; the locale combo's entries follow its order, so save maps the
	 * selected combo index back to a Locale through this list.
	 */
	protected java.util.Vector availableLocales = null;
	protected Set userGroups = new HashSet();


	/**
	 * Null strings are stored as empty strings, except initialCollectionID, which is kept as
	 * given.
	 */
	public UserServerCollection(UserServer userServer, int serverID, String institutionId,
			String initialCollectionID, String collectionUniqueId, String collectionName, String address, int port,
			boolean medeEnabled, boolean virtual, String vcId, String languageCode, String countryCode, int recordType)
	{
		this.userServer = userServer;
		this.serverID = serverID;
		this.institutionID = (institutionId == null) ? "" : institutionId;
		this.collectionID = (initialCollectionID == null) ? "" : initialCollectionID;
		this.initialCollectionID = initialCollectionID;
		this.collectionUniqueID = (collectionUniqueId == null) ? "" : collectionUniqueId;
		this.collectionName = (collectionName == null) ? "" : collectionName;
		this.address = (address == null) ? "" : address;
		this.port = port;
		this.medeEnabled = medeEnabled;
		this.virtual = virtual;
		this.vcID = (vcId == null) ? "" : vcId;
		this.languageCode = (languageCode == null) ? "" : languageCode;
		this.countryCode = (countryCode == null) ? "" : countryCode;
		this.recordType = recordType;

		try {
			// Built from the raw arguments, not the normalized fields: if either code is null the
			// Locale constructor throws NullPointerException, which is swallowed and leaves locale
			// null.
			this.locale = new Locale(languageCode, countryCode);
		} catch (NullPointerException e) {}
		//end try
	}


	/**
	 * Creates a record for a new entry: other fields keep their declared defaults, such as port
	 * 2450 and record type 0, and the locale starts as en_US.
	 */
	public UserServerCollection(int serverID, UserServer userServer)
	{
		this.serverID = serverID;
		this.userServer = userServer;

		try {
			this.locale = new Locale("en", "US");
		} catch (NullPointerException e) {}
		//end try
	}


	public void addVirtualCollectionIndex(int i)
	{
		// Integer.equals compares values, so adding index 4 twice stores it once.
		Integer newIndex = new Integer(i);

		if (!virtualCollections.contains(newIndex))
			virtualCollections.addElement(newIndex);
		//end if
	}


	public void addUserGroupIndex(int i)
	{
		userGroups.add(new Integer(i));
	}


	public String toString()
	{
		return getName();
	}


	public String getName()
	{
		return collectionName;
	}


	public int getIndex()
	{
		// The server ID doubles as the index; getUniqueIdentifier and equals also rest on it.
		return serverID;
	}


	public EditComponent getEditComponent()
	{
		// A new form is built on every call and replaces the stored one, so save reads only the
		// latest form.
		editComponent = new UserServerCollectionEditComponent();
		editComponent.getCollectionNameField().setText(collectionName);
		editComponent.getCollectionIdField().setText(collectionID);
		editComponent.getCollectionUniqueIdField().setText(collectionUniqueID);
		editComponent.getInstitutionIdField().setText(institutionID);
		editComponent.getAddressField().setText(address);
		editComponent.getPortField().setText("" + port);
		availableLocales = userServer.getAvailableLocales();

		java.util.Vector availableLocaleStrings = new java.util.Vector();
		Locale locale;

		for (int i = 0; i < availableLocales.size(); i++)
		{
			locale = (Locale)availableLocales.elementAt(i);
			// Each label starts with Locale.toString, e.g. en_US gives "en_US - English United
			// States" when the default locale is English.
			availableLocaleStrings.addElement("" + locale + " - " + locale.getDisplayLanguage() + " " + locale.getDisplayCountry());
		}
		//end for
		editComponent.getLocaleComboBox().setModel(new DefaultComboBoxModel(availableLocaleStrings));
		// indexOf uses Locale.equals; if the current locale is null or not in the list, the index
		// is -1 and the combo shows no selection.
		editComponent.getLocaleComboBox().setSelectedIndex(availableLocales.indexOf(this.locale));
		java.util.Vector availableRecordTypes = new java.util.Vector();
		availableRecordTypes.add(RECORD_TYPE_COLLECTION);
		availableRecordTypes.add(RECORD_TYPE_PC_SERVER);
		availableRecordTypes.add(RECORD_TYPE_MASTER_SERVER);
		editComponent.getRecordTypeComboBox().setModel(new DefaultComboBoxModel(availableRecordTypes));
		// recordType must be 0 to 2 to match the three entries; JComboBox throws
		// IllegalArgumentException for other indices except -1. Selecting the type also fires the
		// form's type listener, which enables or disables the collection ID controls.
		editComponent.getRecordTypeComboBox().setSelectedIndex(recordType);
		editComponent.getCollectionNameField().selectAll();
		editComponent.getVirtualCollectionIDField().setText(vcID);

		// The selector is given the server's collections, fetched with false, together with the
		// current member indices.
		itemSelector = new ListItemSelector("Available Virtual Collection Constituents:",
		                                    "Virtual Collection Constituents:",
		                                    userServer.getCollections(false),
		                                    virtualCollections);

		// setVirtual runs after the selector is in the panel, because it only toggles the children
		// the panel holds at that moment.
		editComponent.getVirtualCollectionMemberSelectionPanel().add(itemSelector);
		editComponent.setMedeEnabled(medeEnabled);
		editComponent.setVirtual(virtual);

		return editComponent;
	}


	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// Cleared before the comparisons and read at the end to choose between commit and cancel;
		// this method assigns it nowhere else.
		requiresCommit = false;

		if (hasChanged(collectionName, editComponent.getCollectionNameField().getText())) {
			collectionName = editComponent.getCollectionNameField().getText();
		}
		//end if

		if (editComponent.getRecordTypeComboBox().getSelectedIndex() == 0)
		{

			// Collection ID is read only when the form's type is Collection, index 0; for server
			// types the stored ID is kept.
			if (hasChanged(collectionID, editComponent.getCollectionIdField().getText())) {
				collectionID = editComponent.getCollectionIdField().getText();
			}
			//end if
		}
		//end if

		if (hasChanged(collectionUniqueID, editComponent.getCollectionUniqueIdField().getText())) {
			collectionUniqueID = editComponent.getCollectionUniqueIdField().getText();
		}
		//end if

		if (hasChanged(institutionID, editComponent.getInstitutionIdField().getText())) {
			institutionID = editComponent.getInstitutionIdField().getText();
		}
		//end if

		if (hasChanged(address, editComponent.getAddressField().getText())) {
			address = editComponent.getAddressField().getText();
		}
		//end if

		try {
			// Text that does not parse throws NumberFormatException, which is swallowed so the old
			// port stays, e.g. "24x0" leaves 2450.
			if (hasChanged(port, Integer.parseInt(editComponent.getPortField().getText()))) {
				port = Integer.parseInt(editComponent.getPortField().getText());
			}
			//end if
		} catch (Exception e) {}
		//end try

		Locale selectedLocale = null;

		try {
			// With nothing selected the combo returns -1 and elementAt throws; the catch then
			// keeps the current locale, so nothing changes.
			selectedLocale = (Locale)availableLocales.elementAt(editComponent.getLocaleComboBox().getSelectedIndex());
		} catch (Exception e) {
			selectedLocale = locale;
		}
		//end try

		if (hasChanged(locale, selectedLocale)) {
			locale = selectedLocale;
		}
		//end if

		if (hasChanged(recordType, editComponent.getRecordTypeComboBox().getSelectedIndex())) {
			recordType = editComponent.getRecordTypeComboBox().getSelectedIndex();
		}
		//end if

		if (editComponent.getRecordTypeComboBox().getSelectedIndex() == 0)
		{

			// The management flag is taken only for type Collection, like the collection ID.
			if (hasChanged(medeEnabled, editComponent.getMedeEnabledCheckBox().isSelected())) {
				medeEnabled = editComponent.getMedeEnabledCheckBox().isSelected();
			}
			//end if
		}
		//end if

		if (hasChanged(virtual, editComponent.getVirtualCheckBox().isSelected())) {
			virtual = editComponent.getVirtualCheckBox().isSelected();
		}
		//end if

		if (virtual)
		{

			// Members are taken from the selector only while virtual is ticked.
			if (hasChanged(virtualCollections, itemSelector.getChosenItemIndices())) {
				virtualCollections = itemSelector.getChosenItemIndices();
			}
			//end if
		} else
		{
			// Clearing the virtual flag drops all members, and the branch below resets vcID to NA,
			// both without a hasChanged check.
			virtualCollections = new java.util.Vector();
		}
		//end if

		if (virtual)
		{

			if (hasChanged(vcID, editComponent.getVirtualCollectionIDField().getText())) {
				vcID = editComponent.getVirtualCollectionIDField().getText();
			}
			//end if
		} else
		{
			vcID = "NA";
		}
		//end if

		creationCompleted = true;

		// Committed when requiresCommit came out true, otherwise the edit is cancelled with the
		// user server.
		if (requiresCommit)
			userServer.commitDataObject(this);
		else
			userServer.cancelEdit(this);
		//end if
	}


	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Dropping the form means save needs a fresh getEditComponent call before it can run
		// again.
		editComponent = null;
		userServer.cancelEdit(this);
	}


	public String getEditWindowTitle()
	{
		return "Edit Collection - " + collectionName;
	}


	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-collections-node-icon.gif");
	}


	public String getUniqueIdentifier()
	{
		// Server ID as text, e.g. 12 gives "12".
		return "" + getIndex();
	}


	public boolean equals(Object obj)
	{
		boolean isEqual = false;

		if (obj instanceof UserServerCollection)
		{
			UserServerCollection collection = (UserServerCollection)obj;
			// Two objects match when their server IDs match, whatever their other values;
			// equalsRecord is the full comparison.
			isEqual = (this.serverID == collection.serverID);
		} else {
			isEqual = super.equals(obj);
		}
		//end if
		return isEqual;
	}


	public boolean equalsRecord(DatabaseRecord record)
	{
		boolean isEqual = false;

		if (record instanceof UserServerCollection)
		{
			UserServerCollection collection = (UserServerCollection)record;
			// The locale part passes if both code strings match or, failing that, if this locale
			// is non-null and equals the other's. Member lists are compared by mutual containsAll,
			// so order and repeats are ignored: [1,2] equals [2,1].
			isEqual = (this.serverID == collection.serverID &&
			           stringsAreEqual(this.collectionName, collection.collectionName) &&
			           stringsAreEqual(this.collectionID, collection.collectionID) &&
				       stringsAreEqual(this.collectionUniqueID, collection.collectionUniqueID) &&
			           stringsAreEqual(this.institutionID, collection.institutionID) &&
			           stringsAreEqual(this.address, collection.address) &&
			           this.port == collection.port &&
			           this.virtual == collection.virtual &&
				   this.recordType == collection.recordType &&
				   this.medeEnabled == collection.medeEnabled &&
				   stringsAreEqual(this.vcID, collection.vcID) &&
			           ((stringsAreEqual(this.languageCode, collection.languageCode) &&
			             stringsAreEqual(this.countryCode, collection.countryCode)) ||
			            (locale != null && locale.equals(collection.locale))) &&
			           virtualCollections.containsAll(collection.virtualCollections) &&
			           collection.virtualCollections.containsAll(virtualCollections));
		} else {
			isEqual = false;
		}
		//end if

		return isEqual;
	}


	/**
	 * Gets the localeLanguage attribute of the UserServerCollection object
	 *
	 * @return   The localeLanguage value
	 */
	public String getLocaleLanguage()
	{
		try
		{
			// locale may be null after the full constructor; the resulting exception yields an
			// empty string.
			return locale.getLanguage();
		} catch (Exception e)
		{
			return "";
		}
		//end try
	}


	/**
	 * Gets the localeCountry attribute of the UserServerCollection object
	 *
	 * @return   The localeCountry value
	 */
	public String getLocaleCountry()
	{
		try
		{
			// Same null handling as getLocaleLanguage, returning an empty string.
			return locale.getCountry();
		} catch (Exception e)
		{
			return "";
		}
		//end try
	}


	/**
	 * Gets the institutionID attribute of the UserServerCollection object
	 *
	 * @return   The institutionID value
	 */
	public String getInstitutionID()
	{
		return institutionID;
	}


	/**
	 * Gets the collectionID attribute of the UserServerCollection object
	 *
	 * @return   The collectionID value
	 */
	public String getCollectionID()
	{
		return collectionID;
	}


	/**
	 * Gets the collectionUniqueID attribute, never null
	 *
	 * @return   The collectionUniqueID value
	 */
	public String getCollectionUniqueID()
	{
		// Writes the empty string back into the field, so a null from the two-argument constructor
		// becomes "" on first read.
		if( collectionUniqueID == null ) collectionUniqueID = "";
		return collectionUniqueID;
	}


	/**
	 * Gets the virtual collection ID, "NA" when none is set
	 *
	 * @return   The vCID value
	 */
	public String getVCID()
	{
		// Writes NA back into the field, so an empty vcID from the full constructor reads as NA
		// from then on.
		if (vcID == null || vcID.length() == 0)
			vcID = "NA";
		//end if

		return vcID;
	}


	public String toKeyString()
	{
		// The key text comes from CollectionKeyWrapper applied to this object.
		return com.talrabex.insight.server.CollectionKeyWrapper.toKeyString(this);
	}

	public static void debugOut(String out)
	{
		// Messages without a level are logged at MEDIUM.
		debugOut(out, Debug.MEDIUM);
	}


	public static void debugOut(String out, int level)
	{
		// Every message is prefixed with the class name before it reaches Debug.
		Debug.debugOut("UserServerCollection: " + out, level);
	}
}
