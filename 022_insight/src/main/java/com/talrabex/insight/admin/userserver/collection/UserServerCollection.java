package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.userserver.UserServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;

import java.util.Locale;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
*  A class representing a collection on a UserServer.
*/
public class UserServerCollection extends EditableDataObject implements IndexedObject, DatabaseRecord, CollectionKey
{
	/** the index upon the database */
	protected int serverID;

	/** the collection name */
	protected String collectionName = "";

	/** the collection id */
	protected String collectionID = null;

	/** the collection's unique id for the browser */
	protected String collectionUniqueID = null;

	/** the institution id */
	protected String institutionID = null;

	/** the address */
	protected String address = null;

	/** the port */
	protected int port = 2450;

	/** reference to the user server that this collection is associated with */
	protected UserServer userServer;

	/** the locale */
	protected Locale locale = null;

	/** whether this collection is a virtual collection */
	protected boolean virtual = false;

	/** the virtual collection id - "NA" represents not applicable */
	protected String vcID = "NA";

	/** the language code */
	protected String languageCode = null;

	/** the country code */
	protected String countryCode = null;

	/** whether this collection is InScribe Enabled */
	protected boolean medeEnabled = false;

	/** the collections which form this virtual collection */
	protected Vector virtualCollections = new Vector();

	/** the edit component for this object */
	protected UserServerCollectionEditComponent editComponent = null;

	/** the item selector */
	protected ListItemSelector itemSelector = null;

	/** the available locales */
	protected Vector availableLocales = null;


	/**
	* Creates a new <code>UserServerCollection</code>.
	*/
	public UserServerCollection(UserServer _userServer, int _serverID, String _institutionID, String _collectionID,
								String _collectionUniqueID, String _collectionName, String _address, int _port,
								boolean _medeEnabled, boolean _virtual, String _vcID, String _languageCode,
								String _countryCode)
	{
		// A null text argument becomes "" so that the field comparisons in save() and
		// equalsRecord() always work on non-null strings.
		super();
		userServer = _userServer;
		serverID = _serverID;
		institutionID = (_institutionID == null) ? "" : _institutionID;
		collectionID = (_collectionID == null) ? "" : _collectionID;
		collectionUniqueID = (_collectionUniqueID == null) ? "" : _collectionUniqueID;
		collectionName = (_collectionName == null) ? "" : _collectionName;
		address = (_address == null) ? "" : _address;
		port = _port;
		medeEnabled = _medeEnabled;
		virtual = _virtual;
		// A null virtual id becomes "", which getVCID() later reports as "NA".
		vcID = (_vcID == null) ? "" : _vcID;
		languageCode = (_languageCode == null) ? "" : _languageCode;
		countryCode = (_countryCode == null) ? "" : _countryCode;
		// The locale is built from the raw arguments, not from the normalised codes. If either
		// code is null, the NullPointerException is swallowed and locale stays null, so
		// getLocaleLanguage() and getLocaleCountry() return "".
		try
		{
			locale = new Locale(_languageCode, _countryCode);
		}
		catch (NullPointerException e)
		{
		}
	}


	/**
	* Creates an empty <code>UserServerCollection</code>.
	*/
	public UserServerCollection(int _serverID, UserServer _userServer)
	{
		// This leaves every other field at its declared default: empty name, port 2450, vcID "NA",
		// null locale and an empty virtual collection list.
		super();
		serverID = _serverID;
		userServer = _userServer;

	}


	/**
	* Adds a <code>Collection</code> index to this <code>UserServerCollection</code>'s virtual collections.
	*/
	public void addVirtualCollectionIndex(int index)
	{
		// Indices are boxed so Vector.contains can compare them by value. The check keeps each
		// index in the list at most once, so adding 3 twice still leaves one entry.
		Integer collectionIndex = new Integer(index);
		if (!virtualCollections.contains(collectionIndex))
			virtualCollections.addElement(collectionIndex);
	}


	/**
	* Gets the <code>String</code> representation for this Object.
	* @return Returns the user server collection name.
	*/
	public String toString()
	{
		return getName();
	}


	/**
	* Gets the name.
	* @return Returns the user server collection name.
	*/
	public String getName()
	{
		return collectionName;
	}


	/**
	* Gets the unique ID; this will actually be the database ID.
	* This is implemented so that the user does not see the index,
	* since that is used internally only.
	* @return Returns the database ID.
	*/
	public String getUniqueIdentifier()
	{
		// The database id becomes a string, so serverID 42 gives "42".
		return getIndex() + "";
	}


	/////////////////////////////////////
	/////// IndexedObject Methods ///////
	/////////////////////////////////////


	/**
	* Gets the database ID for this object.
	* @return Returns the database ID.
	*/
	public int getIndex()
	{
		return serverID;
	}


	//////////////////////////////////////////
	// EditableDataObject Methods
	//////////////////////////////////////////


	/**
	* Gets <code>UserServerCollectionEditComponent</code> which is the edit component for this object.
	*/
	public EditComponent getEditComponent()
	{
		// A new component is built on every call, and save() reads from the most recent one.
		// Calling save() before this method has run at least once would have no component to read
		// from.
		editComponent = new UserServerCollectionEditComponent();

		editComponent.getCollectionNameField().setText(collectionName);
		editComponent.getCollectionIdField().setText(collectionID);
		editComponent.getCollectionUniqueIdField().setText(collectionUniqueID);
		editComponent.getInstitutionIdField().setText(institutionID);
		editComponent.getAddressField().setText(address);
		editComponent.getPortField().setText("" + port);

		// add the locale items to the combo box
		availableLocales = userServer.getAvailableLocales();

		// create a vector of Strings which contain each locale
		Vector localeListing = new Vector();

		// Each entry is the locale's own string followed by its display names, for example "en_US
		// - English United States". The combo box index therefore matches the index in
		// availableLocales, and save() relies on that match.
		for (int i = 0; i < availableLocales.size(); i++)
		{
			Locale currentLocale = (Locale)availableLocales.elementAt(i);

			localeListing.addElement(currentLocale + " - " + currentLocale.getDisplayLanguage() +
				" " + currentLocale.getDisplayCountry());
		}

		editComponent.getLocaleComboBox().setModel(new DefaultComboBoxModel(localeListing));

		// make the combo box display the current locale
		editComponent.getLocaleComboBox().setSelectedIndex(availableLocales.indexOf(locale));

		editComponent.getCollectionNameField().selectAll();

		// fill in the virtual collection id
		editComponent.getVirtualCollectionIDField().setText(vcID);

		// add the list item selector which allows choosing of the
		// constituent collections which form this virtual collection
		itemSelector = new ListItemSelector("Available Virtual Collection Constituents:",
			"Virtual Collection Constituents:", userServer.getCollections(), virtualCollections);
		// The selector must be in the panel before setVirtual runs below, because setVirtual only
		// enables or disables the components already in the panel.
		editComponent.getVirtualCollectionMemberSelectionPanel().add(itemSelector);

		// medeEnabled goes in before virtual. If both were stored as true, the virtual state wins
		// on screen, because these setters do not untick each other.
		editComponent.setMedeEnabled(medeEnabled);
		editComponent.setVirtual(virtual);


		return editComponent;
	}


	/**
	* Saves information entered into the edit component to database.
	*/
	public void save()
	{
		debugOut("Save...", 3);
		// The flag is cleared before the comparisons below, so only what is set during this save
		// decides between committing and cancelling.
		requiresCommit = false;

		if (hasChanged(collectionName, editComponent.getCollectionNameField().getText()))
		{
			collectionName = editComponent.getCollectionNameField().getText();
		}

		if (hasChanged(collectionID, editComponent.getCollectionIdField().getText()))
		{
			collectionID = editComponent.getCollectionIdField().getText();
		}

		if (hasChanged(collectionUniqueID, editComponent.getCollectionUniqueIdField().getText()))
		{
			collectionUniqueID = editComponent.getCollectionUniqueIdField().getText();
		}

		if (hasChanged(institutionID, editComponent.getInstitutionIdField().getText()))
		{
			institutionID = editComponent.getInstitutionIdField().getText();
		}

		if (hasChanged(address, editComponent.getAddressField().getText()))
		{
			address = editComponent.getAddressField().getText();
		}

		// If the port text cannot be parsed as an integer, the exception is swallowed and the
		// previous port is kept.
		try
		{
			if (hasChanged(port, Integer.parseInt(editComponent.getPortField().getText())))
			{
				port = Integer.parseInt(editComponent.getPortField().getText());
			}
		}
		catch(Exception ex)
		{
		}

		// retrieve the locale represented by the current index
		Locale newLocale = null;

		// With no selection the index is -1 and elementAt throws, so the existing locale is kept
		// rather than cleared.
		try
		{
			newLocale = (Locale)availableLocales.elementAt(editComponent.getLocaleComboBox().getSelectedIndex());
		}
		catch (Exception e)
		{
			newLocale = locale;
		}

		if (hasChanged(locale, newLocale))
		{
			locale = newLocale;
		}

		if (hasChanged(medeEnabled, editComponent.getMedeEnabledCheckBox().isSelected()))
		{
			medeEnabled = editComponent.getMedeEnabledCheckBox().isSelected();
		}

		// After this step virtual overrides medeEnabled, so a record is never saved with both set.
		if (hasChanged(virtual, editComponent.getVirtualCheckBox().isSelected()))
		{
			virtual = editComponent.getVirtualCheckBox().isSelected();
		}

		// these 2 are mutually exclusive
		if (virtual)
			medeEnabled = false;

		// Member indices are only taken while the collection is virtual. Otherwise they are
		// dropped, so a non-virtual record always has an empty list.
		if (virtual)
		{
			if (hasChanged(virtualCollections, itemSelector.getChosenItemIndices()))
			{
				// get the indices of the selected collections
				virtualCollections = itemSelector.getChosenItemIndices();
			}
		}
		else
		{
			// if the box isn't checked, then there isn't supposed to be this information anyway
			virtualCollections = new Vector();
		}

		// A non-virtual record always stores "NA" as its virtual id, whatever text the field
		// holds.
		if (virtual)
		{
			if (hasChanged(vcID, editComponent.getVirtualCollectionIDField().getText()))
			{
				vcID = editComponent.getVirtualCollectionIDField().getText();
			}

		}
		else
		{
			vcID = "NA";
		}

		// indicate that the creation process has been completed
		creationCompleted = true;

		// creationCompleted is set whether or not anything changed. A save with no changes hands
		// back to the user server as a cancel.
		if (requiresCommit)
		{
			// hand this object off to the UserServer for saving to database
			userServer.commitDataObject(this);
		}
		else
		{
			// get the UserServer to flag that we are no longer editing this object
			userServer.cancelEdit(this);
		}
	}


	/**
	* Cancels any changes made to this object from within an edit window.
	*/
	public void cancel()
	{
		debugOut("Cancel...", 3);
		// The component is discarded so the next getEditComponent() call builds a fresh one from
		// the stored values.
		editComponent = null;
		userServer.cancelEdit(this);
	}


	/**
	* Gets the title for the edit window.
	*/
	public String getEditWindowTitle()
	{
		return "Edit Collection - " + collectionName;
	}


	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/user-server-collections-node-icon.gif");
	}


	/**
	* Tests equivalence of two UserServerCollection instances by comparing
	* their serverIDs.
	* <br>Two <code>UserServerCollection</code> objects are equal if they have the same
	* serverID.
	* @param obj object to test for equivalence to <code>this</code>
	* @return <code>true</code> if two <code>UserServerCollection</code> have the same
	* serverID, <code>false</code> if their serverIDs differ; objects which are
	* not a <code>UserServerCollection</code> are compared by the superclass
	*/
	public boolean equals(Object obj)
	{
		// Identity depends only on serverID. Two objects with different names but the same
		// serverID are equal here, while equalsRecord compares every field.
		if (obj instanceof UserServerCollection)
		{
			UserServerCollection userServerCollectionObj = (UserServerCollection)obj;

			return serverID == userServerCollectionObj.serverID;
		}

		return super.equals(obj);
	}


	////////////////////////////////////////////////////
	/////// DatabaseRecord interface methods ///////
	////////////////////////////////////////////////////


	public boolean equalsRecord(DatabaseRecord rec)
	{
		if (rec instanceof UserServerCollection)
		{
			UserServerCollection userServerCollectionRec = (UserServerCollection)rec;
			// This compares the full content of two records, unlike equals(), which looks only at
			// serverID.
			return (
				(serverID == userServerCollectionRec.serverID)
				&&
				stringsAreEqual(collectionName, userServerCollectionRec.collectionName)
				&&
				stringsAreEqual(collectionID, userServerCollectionRec.collectionID)
				&&
				stringsAreEqual(collectionUniqueID, userServerCollectionRec.collectionUniqueID)
				&&
				stringsAreEqual(institutionID, userServerCollectionRec.institutionID)
				&&
				stringsAreEqual(address, userServerCollectionRec.address)
				&&
				(port == userServerCollectionRec.port)
				&&
				(virtual == userServerCollectionRec.virtual)
				&&
				(medeEnabled == userServerCollectionRec.medeEnabled)
				&&
				stringsAreEqual(vcID, userServerCollectionRec.vcID)
				&&
				// the locale has this funny conditional since we can't rely on the language
				// and country codes getting to the administration tool - they're optional fields
				(
					// if the 2-letter language and 2-letter country codes are the same, then this case
					// is considered true
					(stringsAreEqual(languageCode, userServerCollectionRec.languageCode) && stringsAreEqual(countryCode, userServerCollectionRec.countryCode))
					||
					// if they are different, you'll need the equals method of Locale to resolve it
					(locale != null && locale.equals(userServerCollectionRec.locale))
				)
				&&
				// the vector containing the virtual collection ids
				(virtualCollections.containsAll(userServerCollectionRec.virtualCollections))
				&&
				(userServerCollectionRec.virtualCollections.containsAll(virtualCollections))
			);
		}
		else
		{
			// A record of any other type never matches, even if its fields look alike.
			return false;
		}
	}


	/**
	* Gets the language portion of the locale of this collection.
	*/
	public String getLocaleLanguage()
	{
		// A null locale raises NullPointerException here, which is turned into "".
		try
		{
			return locale.getLanguage();
		}
		catch (Exception e)
		{
			return "";
		}
	}


	/**
	* Gets the country portion of the locale of this collection.
	*/
	public String getLocaleCountry()
	{
		// As with the language, a null locale yields "".
		try
		{
			return locale.getCountry();
		}
		catch (Exception e)
		{
			return "";
		}
	}


	/**
	* Gets the institution id.
	*/
	public String getInstitutionID()
	{
		return institutionID;
	}


	/**
	* Gets the collection id.
	*/
	public String getCollectionID()
	{
		return collectionID;
	}


	/**
	* Gets the collection unique id.
	*/
	public String getCollectionUniqueID()
	{
		// The null value is replaced in the field itself, so later reads also see "".
		if (collectionUniqueID == null)
			collectionUniqueID = "";

		return collectionUniqueID;
	}


	/**
	* Gets the virtual collection id.
	*/
	public String getVCID()
	{
		// Both null and empty are normalised to "NA" and stored back in the field.
		if (vcID == null || vcID.length() == 0)
			vcID = "NA";

		return vcID;
	}


	////////////////////////////////////////////////////
	/////// Implementation of CollectionKey interface
	////////////////////////////////////////////////////

	/**
	* Generates the key string for this collection.
	* @return Returns the String key for this collection.
	*/
	public String toKeyString()
	{
		return CollectionKeyWrapper.toKeyString(this);
	}


	////////////////////////////////////////////////////
	/////// Internal utilities
	////////////////////////////////////////////////////

	/**
	* Prints all <code>UserServerCollection</code> debugging messages.
	*/
	public static void debugOut(String msg)
	{
		debugOut(msg, 2);
	}


	/**
	* Prints all <code>UserServerCollection</code> debugging messages.
	*/
	public static void debugOut(String msg, int level)
	{
		Debug.debugOut("UserServerCollection: " + msg, level);
	}
}
