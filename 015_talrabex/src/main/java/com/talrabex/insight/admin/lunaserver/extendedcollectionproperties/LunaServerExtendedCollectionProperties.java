package com.talrabex.insight.admin.lunaserver.extendedcollectionproperties;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.lunaserver.LunaServer;
import com.talrabex.insight.admin.lunaserver.mediagroup.LunaServerMediaGroup;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;

/**
* Insight administration model for the LunaInsight server <code>extendedcollectionproperties</code> table record.
* Allows for viewing and editing of the server <code>extendedcollectionproperties</code> settings.
* <code>LunaServerExtendedCollectionProperties</code> is <code>Comparable</code> and <code>Equatable</code> for purposes of
* synchronization, <code>DatabaseRecord</code> for interaction with SQL and display in tables, <code>EditableDataObject</code>
* for viewing, <code>IndexedObject</code> for display sort ordering and <code>Object</code> for display in visual components.
* <code>LunaServerExtendedCollectionProperties</code>
* objects are typically built to match a LunaServer downloaded <code>extendedcollectionproperties</code> record.
*/
public class LunaServerExtendedCollectionProperties extends EditableDataObject
	implements IndexedObject, DatabaseRecord, Comparable {
    // info
    protected String collectionId;
    protected String collectionName;

    // config info
    protected int defaultGroupId;

    // reference to parent
    protected LunaServer lunaServer;

    // local attributes  ... these can be edited in this dialog
	protected String introductionText = "";
    protected String homeGraphicUrl = "";
    protected String headerGraphicUrl = "";
    protected String theme = "";
    protected boolean useAsDefault = false;

    // list of mediaGroups and selectable objects
    private Vector mediaGroups;
    private List selectableMediaGroups = new ArrayList();

    // components
	protected LunaServerExtendedCollectionPropertiesEditComponent editComponent = null;
	protected ListItemSelector itemSelector = null;


    /**
     *  Create a new extendedcollectionpropertiesrecord with the specified values
     */
    public LunaServerExtendedCollectionProperties(LunaServer lunaServer, String collectionId, String collectionName,
        int defaultGroupId, String introductionText, String homeGraphicUrl, String headerGraphicUrl,
        String theme, boolean useAsDefault) {

		this.lunaServer = lunaServer;

		// A null collection id becomes an empty string, so getName, compareTo and the window title
		// never see null from this constructor.
		this.collectionId = (collectionId == null) ? "" : collectionId;
        // The name is not defaulted and may stay null; the node table shows it as given.
        this.collectionName = collectionName;
		this.defaultGroupId = defaultGroupId;
		this.introductionText = (introductionText == null) ? "" : introductionText;
		this.homeGraphicUrl = (homeGraphicUrl == null) ? "" : homeGraphicUrl;
		this.headerGraphicUrl = (headerGraphicUrl == null) ? "" : headerGraphicUrl;
		this.theme = (theme == null) ? "" : theme;
		this.useAsDefault = useAsDefault;
    }

    /**
     * Create an extended collection properties object with only the supplied collection id.
     * Used to search for LunaServerExtendedCollectionProperties objects with the same id
     */
    public LunaServerExtendedCollectionProperties(String collectionId, LunaServer lunaServer)
    {
		// This search constructor stores the id unchanged, so a null id here would make compareTo
		// throw; equals still handles null.
		this.collectionId = collectionId;
		this.lunaServer = lunaServer;
    }


    /**
     * Return a string displayable in visual components
     */
    public String toString() {
		return getName();
    }

	/**
	* Satisfies the <code>IndexedObject</code> interface,
	* returns the collectionId
	*/
	public String getName() {
		return collectionId;
	}

	/**
	* Satisfies the <code>IndexedObject</code> interface,
	* always returns 0 (not indexed)
	*/
	public int getIndex() {
		return 0;
	}


	/**
	* Satisfies the <code>EditableDataObject</code> interface,
	* returns the gui representation (LunaServerExtendedCollectionPropertiesEditComponent)
	*/
	public EditComponent getEditComponent() {
		editComponent = new LunaServerExtendedCollectionPropertiesEditComponent();

		// The media group list is fetched again each time the editor opens, so newly added groups
		// appear and the selectable list below is rebuilt to match.
		mediaGroups = lunaServer.getMediaGroups();

		// initialize the edit visual components based on the data object
		editComponent.getIntroductionTextField().setText(introductionText);
		editComponent.getHeaderGraphicUrlField().setText(headerGraphicUrl);
		editComponent.getThemeField().setText(theme);
        editComponent.getUseAsDefaultCheckBox().setSelected(useAsDefault);

		// map the mediaGroupId with the selectable mediaGroups to determine which
		// one should be selected
		LunaServerMediaGroup mediaGroup;
		// Stays -1 when no media group matches defaultGroupId, and setSelectedIndex(-1) leaves the
		// combo box with no selection.
		int defaultSelectedIndex = -1;
		Vector mediaGroupStrings = new Vector();
		// Cleared so indices in selectableMediaGroups line up one to one with the combo box rows
		// built below.
		selectableMediaGroups.clear();

		for (Enumeration iterator = mediaGroups.elements(); iterator.hasMoreElements();) {
			mediaGroup = (LunaServerMediaGroup)iterator.nextElement();
			mediaGroupStrings.addElement(mediaGroup.getMediaGroupId() + " - " + mediaGroup.getName());
			selectableMediaGroups.add(new Integer(mediaGroup.getMediaGroupId()));

			if (mediaGroup.getMediaGroupId() == this.defaultGroupId) {
				// Index of the entry just added; for example the third group matching gives index
				// 2.
				defaultSelectedIndex = selectableMediaGroups.size()-1;
			}
		}

		// add the null item to the end of the vector and also to the list of selectable mediaGroups
		mediaGroupStrings.addElement("0 - no media group selected");
		// The trailing id 0 means "no media group"; a stored defaultGroupId of 0 is not matched by
		// the loop, so that row is not preselected.
		selectableMediaGroups.add(new Integer(0));

		editComponent.getMediaGroupComboBox().setModel(new DefaultComboBoxModel(mediaGroupStrings));
		// Must follow setModel, because the index refers to rows of the new model.
		editComponent.getMediaGroupComboBox().setSelectedIndex(defaultSelectedIndex);

		// return it
		return editComponent;
	}


	/**
	* Satisfies the <code>EditableDataObject</code> interface,
	* saves the gui representation back to the data object
	*/
	public void save() {
		debugOut("Save...", Debug.HIGH);

		// start new record
		requiresCommit = false;

        // Unused copy of the group id taken before any change.
        int tempDefaultGroupId = this.defaultGroupId;

        // get the media group id of the selected item
        int selectedMediaGroupIndex = 0;
        try
        {
			// Maps the combo box row back to its media group id through the parallel list; with no
			// selection the index is -1, get throws and the catch below keeps the current id.
			selectedMediaGroupIndex = ((Integer)selectableMediaGroups.get(editComponent.getMediaGroupComboBox().getSelectedIndex())).intValue();
        }
        catch (Exception e)
        {
        	selectedMediaGroupIndex = this.defaultGroupId;
        }

        // update changes
        if (hasChanged(this.defaultGroupId, selectedMediaGroupIndex))
        {
			this.defaultGroupId = selectedMediaGroupIndex;
		}
        // Home graphic URL is never edited here and keeps its constructor value.
        if (hasChanged(introductionText, editComponent.getIntroductionTextField().getText()))
        {
			introductionText = editComponent.getIntroductionTextField().getText();
		}
        if (hasChanged(headerGraphicUrl, editComponent.getHeaderGraphicUrlField().getText()))
        {
			headerGraphicUrl = editComponent.getHeaderGraphicUrlField().getText();
		}
        if (hasChanged(theme, editComponent.getThemeField().getText()))
        {
			theme = editComponent.getThemeField().getText();
		}
        if (hasChanged(useAsDefault, editComponent.getUseAsDefaultCheckBox().isSelected()))
        {
			useAsDefault = editComponent.getUseAsDefaultCheckBox().isSelected();
		}

		// Set before commit or cancel so the parent server sees the record as complete.
		creationCompleted = true;
		if (requiresCommit)
        {
			// commit the data object
			lunaServer.commitDataObject(this);
		}
		else
        {
			// no changes, nothing to do really
			lunaServer.cancelEdit(this);
		}
	}


	/**
	* Satisfies the <code>EditableDataObject</code> interface,
	* cancels the entry and tells the lunaserver to cancel the entry
	*/
	public void cancel()
    {
		debugOut("Cancel...", Debug.HIGH);

		// nullify edit components so the object can be released
		editComponent = null;

		// cancel the data object
		lunaServer.cancelEdit(this);
	}


	/**
	* Satisfies the <code>EditableDataObject</code> interface,
	* returns an edit dialog window title
	*/
	public String getEditWindowTitle() {
		return "Edit Extended Collection Properties - " + collectionId;
	}


	/**
	* Satisfies the <code>EditableDataObject</code> interface,
	* returns an edit dialog icon
	*/
	public ImageIcon getEditWindowIcon() {
    	return IconMaker.createImage("images/user-server-users-node-icon.gif");
	}


	/**
	 * Satisfies the <code>EditableDataObject</code> interface,
	 * returns this extended collection properties entry's unique identifier
	 */
	public String getUniqueIdentifier() {
		return collectionId;
	}

    /**
     * Tests that two extended collection properties have identical ids
     */
    public boolean equals(Object obj) {
		// if obj is a LunaServerExtendedCollectionProperties, check the collectionIds.  Otherwise, compare them as objects by reference
		if (obj instanceof LunaServerExtendedCollectionProperties) {
	    	LunaServerExtendedCollectionProperties foreignExtendedCollectionProperties = (LunaServerExtendedCollectionProperties)obj;
	    	// Equality uses only the collection id, so two records with different settings are
	    	// equal; equalsRecord compares the fields.
	    	return (collectionId == null ? foreignExtendedCollectionProperties.collectionId == null
	    		: collectionId.equals(foreignExtendedCollectionProperties.collectionId));
		}
		else {
	    	return super.equals(obj);
		}
    }


    /**
     * Satisfies the DatabaseRecord interface, tests if this LunaServerExtendedCollectionProperties is the same as this other by comparing all fields.
     */
    public boolean equalsRecord(DatabaseRecord rec)
    {
		if (rec instanceof LunaServerExtendedCollectionProperties) {
			LunaServerExtendedCollectionProperties foreignExtendedCollectionProperties = (LunaServerExtendedCollectionProperties)rec;
	    	// Compares every editable field except homeGraphicUrl and collectionName, so a change
	    	// to either alone does not count as a different record.
	    	return (	(stringsAreEqual(collectionId, foreignExtendedCollectionProperties.collectionId)) &&
						(stringsAreEqual(introductionText, foreignExtendedCollectionProperties.introductionText)) &&
						(defaultGroupId == foreignExtendedCollectionProperties.defaultGroupId) &&
						(useAsDefault == foreignExtendedCollectionProperties.useAsDefault) &&
						(stringsAreEqual(headerGraphicUrl, foreignExtendedCollectionProperties.headerGraphicUrl)) &&
						(stringsAreEqual(theme, foreignExtendedCollectionProperties.theme)) );
		}
		else {
	    	return false;
		}
    }


	/**
		* Same as <code>debugOut(message, Debug.MEDIUM)</code>.
		*/
	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}


	/**
	 * Use this method for all system console messages.
	 * @param message the message to print.
	 * @param level the debug threshold at which debug messages are posted
	 */
	public static void debugOut(String message, int level) {
		// Messages carry the "LunaServerUser: " prefix.
		Debug.debugOut("LunaServerUser: " + message, level);
	}


	/**
	* Satisfies the <code>Comparable</code> interface,
	* assumes that the <code>other</code> object is a <code>LunaServerExtendedCollectionProperties</code>
	* object and returns a comparison based on the <code>collectionId</code> only
	*/
    public int compareTo(Object other) {
		// Throws ClassCastException for other types and NullPointerException if this id is null.
		return collectionId.compareTo(((LunaServerExtendedCollectionProperties)other).collectionId);
    }

}
