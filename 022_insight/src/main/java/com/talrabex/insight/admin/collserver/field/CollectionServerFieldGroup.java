package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.ListItemSelector;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Represents the ability to configure a collection server field group.
 */

public class CollectionServerFieldGroup extends EditableDataObject implements IndexedObject, DatabaseRecord
{
	protected int fieldGroupID;

	protected CollectionServer collectionServer;

	protected String displayName = "";

 	/**
 	 * Valid values are 1 to 4, matching fieldGroupTypeValues; the default 1 is the single-field
 	 * format.
 	 */
 	protected int fieldGroupType = 1;									//The format of the field group in browsing.

	protected int displayOrder = 0;

	/**
	 * Holds Integer field indices, not field objects, and addFieldIndex keeps them free of
	 * duplicates.
	 */
	protected Vector fields = new Vector();

	protected CollectionServerFieldGroupEditComponent editComponent = null;

	protected ListItemSelector itemSelector = null;

	/**
	 * The two arrays line up by position, and values are consecutive from 1, so option =
	 * fieldGroupTypeOptions[type - 1]; for example, type 3 selects "3 - Display Field Group
	 * Names".
	 */
	protected static final int[] fieldGroupTypeValues = {1, 2, 3, 4};
	protected static final String[] fieldGroupTypeOptions = {"1 - Single (Use Delimiter Type)","2 - Display Field Names","3 - Display Field Group Names","4 - Display Field and Field Group Names"};

	/**
	 * The method that initializes the class.
	 * @param collServer the Current Collection Server
	 * @param fieldGroupID the ID of the field group
	 * @param name the display name of the field group
	 * @param fieldGroupType the field group type
	 * @param displayOrder the order thats its displayed in
	 */
	public CollectionServerFieldGroup(CollectionServer collServer, int fieldGroupID, String name, int fieldGroupType, int displayOrder)
	{
		this.collectionServer = collServer;
		this.fieldGroupID = fieldGroupID;
		// A null name becomes "" so toString, the window title and the equality checks never see
		// null.
		this.displayName = name != null ? name : "";
		this.fieldGroupType = fieldGroupType;
		this.displayOrder = displayOrder;
	}

	/**
	 *  The constructor.
	 *  @param fieldGroup id of the field group
	 *  @param collectionServer the owner of the object
	 */
	public CollectionServerFieldGroup(int fieldGroup, CollectionServer collectionServer)
	{
		this.fieldGroupID = fieldGroup;
		this.collectionServer = collectionServer;
	}

	/**
	 * This method adds a CollectionServerField that is in the field group by index.
	 * @param fieldToAdd the index of the CollectionServerField to add.
	 */
	public void addFieldIndex(int fieldToAdd)
	{
		// Boxed so that contains() compares by value through Integer.equals, which keeps the list
		// free of duplicates.
		Integer addMe = new Integer(fieldToAdd);
		if(!fields.contains(addMe))
			fields.add(addMe);
	}

	/**
	 * Used for debug and display purposes.
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * Method to retrieve the name of the fieldGroup.
	 */
	public String getName()
	{
		return displayName;
	}

	/**
	 * Method to retrieve the index of this object.
	 * @return the index of this object.
	 */
	public int getIndex()
	{
		return fieldGroupID;
	}

	/**
	 * Returns the UI component used to manage this object's properties.
	 *
	 * @return The UI corresponding to this object's attrbutes.
	 */
	public EditComponent getEditComponent()
	{
		// A new component is built on every call and the reference replaced, so save() always
		// reads the most recently created form.
		editComponent = new CollectionServerFieldGroupEditComponent();

		// Load the displayName.
		editComponent.getDisplayNameField().setText(displayName);

		// Add all possible field group types to the combo box.
		for(int i = 0; i < fieldGroupTypeOptions.length; i++)
		{
			editComponent.getFieldGroupTypeComboBox().addItem(fieldGroupTypeOptions[i]);
		}

		// Make the proper selection in the dropdown.
		if(fieldGroupType >= fieldGroupTypeValues[0] && fieldGroupType <= fieldGroupTypeValues[fieldGroupTypeValues.length-1])
		{
			// A type outside the value range selects nothing, leaving the combo at its default
			// selection and not throwing on a bad index.
			editComponent.getFieldGroupTypeComboBox().setSelectedItem(fieldGroupTypeOptions[fieldGroupType-fieldGroupTypeValues[0]]);
		}

		editComponent.getDisplayOrderField().setText("" + displayOrder);

		editComponent.getDisplayNameField().selectAll();
		editComponent.getDisplayNameField().requestFocus();

		// Passes the live fields vector as the current member list; save() replaces it only when
		// the chosen indices differ.
		itemSelector = new ListItemSelector("Available Fields:", "Member Fields:", collectionServer.getFields(), fields);
		editComponent.getFieldSelectionPanel().add(itemSelector);

		return editComponent;
	}

	/**
	 * Saves the state of the UI and any in-memory properties to permanent storage.
	 */
	public void save()
	{
		debugOut("Save...", 3);

		// Cleared first so that the hasChanged calls below can set it; if no value differs, the
		// edit is cancelled, not committed.
		requiresCommit = false;

		// Copy edits from the component back to the object...
		if (hasChanged(displayName, editComponent.getDisplayNameField().getText()))
		{
			displayName = editComponent.getDisplayNameField().getText();
		}
		String selItemName = (String)editComponent.getFieldGroupTypeComboBox().getSelectedItem();
		int selItem = fieldGroupType;

		// The type number is the text before the first space of the selected option.
		try
		{
			// Parses the number before the first space, e.g. "2 - Display Field Names" gives 2. If
			// nothing is selected or the text has no leading number, the exception is swallowed
			// and the old type is kept.
			selItem = Integer.parseInt(selItemName.substring(0, selItemName.indexOf(' ')));
		}catch(Exception e)
		{

		}
		if (hasChanged(fieldGroupType, selItem))
		{
			fieldGroupType = selItem;
		}

		try
		{
			// Text that is not an integer, including an empty field, leaves displayOrder unchanged
			// without reporting an error.
			if (hasChanged(displayOrder, Integer.parseInt(editComponent.getDisplayOrderField().getText())))
				displayOrder = Integer.parseInt(editComponent.getDisplayOrderField().getText());
		}catch(Exception e)
		{

		}

		if(hasChanged(fields, itemSelector.getChosenItemIndices()))
			fields = itemSelector.getChosenItemIndices();

		// Set before commit or cancel so the collection server sees the object as fully created in
		// either branch.
		creationCompleted = true;

		// commit or cancel the modifications.
		if (requiresCommit)
		{
			collectionServer.commitDataObject(this);
		}
		else
		{
			collectionServer.cancelEdit(this);
		}
	}

	/*
	 * Discards the edit component and removes this field group from the editing list.
	 */
	public void cancel()
	{
		debugOut("Cancel...", 3);
		editComponent = null;
		collectionServer.cancelEdit(this);
	}

	/**
	 * Method to get the edit windows' title
	 *
	 * @return The window title corresponding to this object.
	 */
	public String getEditWindowTitle()
	{
		return "Edit Field Group - " + displayName;
	}

	/**
	 * Method to get the edit windows' icon.
	 *
	 * @return The edit icon corresponding to this object.
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
	}

	/**
	 * Gets the UID for this object.  String of this object's index property.
	 */
	public String getUniqueIdentifier()
		{ return "" + getIndex(); }

	/**
	 * Determines if one CollectionServerFieldGroup is equal to another.
	 *
	 * @param obj The other object to compare.
	 * @return True if the objects are equal.
	 */
	public boolean equals(Object obj)
	{
		// Check to see if they're both CollectionServerFieldGroups.
		if (obj instanceof CollectionServerFieldGroup)
		{
			// Identity is the ID alone; name, type and order are ignored here but compared in
			// equalsRecord.
			CollectionServerFieldGroup otherFieldGroup = (CollectionServerFieldGroup)obj;

			// Compare their fieldGroupID.
			return (this.fieldGroupID == otherFieldGroup.fieldGroupID);
		}
		else
		{
			// Call the parent's equals method.
			return super.equals(obj);
		}
	}

	/**
	 * Returns whether this object is identical to the provided database record.
	 *
	 * @param otherDatabaseRecord The DatabaseRecord object which this one should be compared to.
	 *
	 * @return True if the provided DatabaseRecord object is identical to this one.
	 */
	public boolean equalsRecord(DatabaseRecord otherDatabaseRecord)
	{
		// Check to see if they're both CollectionServerFieldGroups.
		if (otherDatabaseRecord instanceof CollectionServerFieldGroup)
		{
			CollectionServerFieldGroup otherFieldGroup = (CollectionServerFieldGroup)otherDatabaseRecord;

			// Compare their attributes.
			return ((fieldGroupID == otherFieldGroup.fieldGroupID) &&
					(stringsAreEqual(displayName, otherFieldGroup.displayName)) &&
					(fieldGroupType == otherFieldGroup.fieldGroupType) &&
					(displayOrder == otherFieldGroup.displayOrder));
		}
		else
		{
			return false;
		}
	}


	/**
	 * A null argument becomes an empty vector so that later contains and add calls do not fail.
	 */
	public void setFields(Vector fieldsIds)
	{
		// Stores the caller's vector as given, so later changes made through addFieldIndex are
		// visible to the caller.
		fields = fieldsIds != null ? fieldsIds : new Vector();
	}

	public void setDisplayOrder(int displayOrder)
	{
		this.displayOrder = displayOrder;
	}

	/**
	 * Sends a message to the debug out.  Calls the method of the same name with a default debug level.
	 *
	 * @see #debugOut(String, int)
	 */
	public static void debugOut(String message)
		{ debugOut(message, 2); }

	/**
	 * Sends a message to the debug out for this class.  Dependent upon the set debug out level.
	 *
	 * @param message The message to be sent to the debug out.
	 * @param debugLevel The message level at which the message should be sent.
	 */
	public static void debugOut(String message, int debugLevel)
		{ Debug.debugOut("CollectionServerFieldGroup: " + message, debugLevel); }
}
