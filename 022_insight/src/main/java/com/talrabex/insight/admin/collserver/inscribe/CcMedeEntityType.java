package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.table.CcTableRecord;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * <p>
 * Implements EditableDataObject, IndexedObject
 * </p>
 * <p>
 * Used for modification of fields from an ISEntityTypes database record from the IS Admin Application.
 * </p>
 *
 * @see com.talrabex.insight.admin.DatabaseRecord
 */

public class CcMedeEntityType
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord {
	// Attributes
	/** The entity type ID of of an ISEntityTypes database record. */
	protected int entityTypeID;

	/** Collection server associated with this object. */
	protected CollectionServer collectionServer;

	/**
	 * Contains the (NOT THE DISPLAY) name from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any Text field.
	 */
	protected String name = "";

	/**
	 * Contains the display name from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any Text field.
	 */
	protected String displayName = "";

	/**
	 * Contains the table ID from an ISEntityTypes database record.
	 * Possible values: a valid TableID
	 */
	protected int tableID = 0;

	/**
	 * Contains the columnName from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any Text field.
	 */
	protected String columnName = "";

	/**
	 * Contains the max entity id from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected int maxEntityID = 0;

	/**
	 * Contains the record type security level from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected int restrictionLevel = 0;

	/**
	 * Contains the vocab state from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected boolean isVocabulary = false;

	/**
	 * Contains the dependent state from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected boolean isDependent = false;

	/**
	 * Contains the dupe check state from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected boolean isDupeCheckEnabled = false;

	/** Contains the reference check state from an ISEntityTypes database record. */
	protected boolean isRefCheckEnabled = false;

	/**
	 * Contains the display order from an ISEntityTypes database record.
	 * Possible values: This is *I*S Admin Application specific and can represent any numeric field.
	 */
	protected int displayOrder = 0;

	/** Contains the preferred entity state from an ISEntityTypes database record. */
	protected boolean isPreferredEntity = false;

	/** The edit component currently used to edit this object. */
	protected CcMedeEntityTypeEditComponent editComponent = null;

	/**
	 * True only while save() is inside commitDataObject. isSaveOnly lets the server tell a save
	 * commit apart from others.
	 */
	protected boolean saveOnly = false;

	/**
	 * @param collectionServer collection server of this object
	 * @param entityTypeID entityTypeID of this object
	 * @param name name of entity
	 * @param displayName display name of entity
	 * @param tableID table id of this entity
	 * @param columnName column name of this entity
	 * @param maxEntityID maximum of entity
	 * @param restrictionLevel level of entity
	 * @param isVocabulary is vocabulary list?
	 * @param isDependent is dependent?
	 * @param isDupeCheckEnabled is dupe check enabled?
	 * @param isRefCheckEnabled is reference check enabled?
	 * @param displayOrder display order of entity
	 * @param isPreferredEntity is preferred enabled?
	 */
	public CcMedeEntityType(
		CollectionServer collectionServer,
		int entityTypeID,
		String name,
		String displayName,
		int tableID,
		String columnName,
		int maxEntityID,
		int restrictionLevel,
		boolean isVocabulary,
		boolean isDependent,
		boolean isDupeCheckEnabled,
		boolean isRefCheckEnabled,
		int displayOrder,
		boolean isPreferredEntity) {
		this.collectionServer = collectionServer;
		this.entityTypeID = entityTypeID;
		this.tableID = tableID;
		this.maxEntityID = maxEntityID;
		this.restrictionLevel = restrictionLevel;
		this.isVocabulary = isVocabulary;
		this.isDependent = isDependent;
		this.isDupeCheckEnabled = isDupeCheckEnabled;
		this.isRefCheckEnabled = isRefCheckEnabled;
		this.displayOrder = displayOrder;
		this.isPreferredEntity = isPreferredEntity;

		// Null text arguments become "" so getEditComponent and equalsRecord never meet a null
		// string.
		this.name = name == null ? "" : name;
		this.displayName = displayName == null ? "" : displayName;
		this.columnName = columnName == null ? "" : columnName;
	}

	/** Creates an entity type with only its ID and collection server set. */
	public CcMedeEntityType(int columnNameIndex, CollectionServer collectionServer) {
		// All other fields keep their defaults: empty strings, 0 and false. A displayOrder of 0
		// makes the editor propose the next order value.
		this.entityTypeID = columnNameIndex;
		this.collectionServer = collectionServer;
	}

	//Overridden Public Methods

	/** @return The name of this entity type. */
	public String toString() {
		return getName();
	}

	/** @return The name (NOT THE DISPLAY) of this ISEntityTypes database record. */
	public String getName() {
		return this.name;
	}

	/** @return The entity type ID of an ISEntityTypes database record. */
	public int getIndex() {
		return this.entityTypeID;
	}

	/** @return The CcMedeEntityTypeEditComponent attached to this object. */
	public EditComponent getEditComponent() {
		// A new component is built on every call, and the field keeps it, so save() reads from the
		// most recently opened editor.
		editComponent = new CcMedeEntityTypeEditComponent();

		editComponent.getNameField().setText(name);

		editComponent.getDisplayNameField().setText(displayName);

		editComponent.getColumnNameField().setText(columnName);

		editComponent.getRestrictionLevelField().setText(restrictionLevel + "");

		editComponent.getIsVocabularyCheckBox().setSelected(isVocabulary);

		editComponent.getIsDependentCheckBox().setSelected(isDependent);

		editComponent.getIsDupeCheckEnabledCheckBox().setSelected(isDupeCheckEnabled);

		editComponent.getIsRefCheckEnabledCheckBox().setSelected(isRefCheckEnabled);

		// Zero marks "not set yet". For example, if the highest stored display order is 4, the
		// field proposes 5.
		if (displayOrder == 0) {
			// Get the max display order and increment it by one
			editComponent.getDisplayOrderField().setText(
				""
					+ (1
						+ ((CollectionServerConnector) collectionServer.getServerConnector())
							.getEntityTypeHandler()
							.getMaxDisplayOrder()));
		} else {
			editComponent.getDisplayOrderField().setText(displayOrder + "");
		}

		editComponent.getMaxEntityIdField().setText(maxEntityID + "");

		Vector records = collectionServer.getTableRecords();
		int index;
		String tableName;
		String comboItem;

		// Populate tableCombo box
		for (int i = 0; i < records.size(); i++) {

			index = ((CcTableRecord) records.elementAt(i)).getIndex();

			tableName = ((CcTableRecord) records.elementAt(i)).getTableName();

			// Each item has the form "ID - name", for example "12 - Works". save() parses the ID
			// back from the text before the first space.
			comboItem = index + " - " + tableName;

			editComponent.getTableComboBox().addItem(comboItem);

			// If no table matches tableID, the combo box keeps its default selection.
			if (tableID == index)
				editComponent.getTableComboBox().setSelectedItem(comboItem);
		}

		editComponent.getNameField().selectAll();

		editComponent.getNameField().requestFocus();

		editComponent.getIsPreferredEntityCheckBox().setSelected(isPreferredEntity);

		return editComponent;
	}

	/** Saves the updated ISEntityTypes database record. */
	public void save() {
		debugOut("Save...", 3);

		// Cleared first so that only the hasChanged calls below can set it again and so trigger a
		// commit.
		requiresCommit = false;

		if (hasChanged(name, editComponent.getNameField().getText()))
			name = editComponent.getNameField().getText();

		if (hasChanged(displayName, editComponent.getDisplayNameField().getText()))
			displayName = editComponent.getDisplayNameField().getText();

		String newTableID = (String) editComponent.getTableComboBox().getSelectedItem();
		// Falls back to the current value when nothing is selected (null) or the item has no
		// parsable ID before a space.
		int tableID = this.tableID;
		try {
			tableID = Integer.parseInt(newTableID.substring(0, newTableID.indexOf(' ')));
		} catch (Exception e) {}

		// Convert int to string - ensure correct changelist printout
		if (hasChanged("" + this.tableID, "" + tableID))
			this.tableID = tableID;

		if (hasChanged(columnName, editComponent.getColumnNameField().getText()))
			columnName = editComponent.getColumnNameField().getText();

		// Text that is not numeric is ignored silently and the old value is kept. The same holds
		// for the max entity ID and display order below.
		try {
			if (hasChanged(restrictionLevel, Integer.parseInt(editComponent.getRestrictionLevelField().getText())))
				restrictionLevel = Integer.parseInt(editComponent.getRestrictionLevelField().getText());
		} catch (Exception e) {}

		if (hasChanged(isVocabulary, editComponent.getIsVocabularyCheckBox().isSelected()))
			isVocabulary = editComponent.getIsVocabularyCheckBox().isSelected();

		if (hasChanged(isDependent, editComponent.getIsDependentCheckBox().isSelected()))
			isDependent = editComponent.getIsDependentCheckBox().isSelected();

		if (hasChanged(isDupeCheckEnabled, editComponent.getIsDupeCheckEnabledCheckBox().isSelected()))
			isDupeCheckEnabled = editComponent.getIsDupeCheckEnabledCheckBox().isSelected();

		if (hasChanged(isRefCheckEnabled, editComponent.getIsRefCheckEnabledCheckBox().isSelected()))
			isRefCheckEnabled = editComponent.getIsRefCheckEnabledCheckBox().isSelected();

		try {
			if (hasChanged(maxEntityID, Integer.parseInt(editComponent.getMaxEntityIdField().getText())))
				maxEntityID = Integer.parseInt(editComponent.getMaxEntityIdField().getText());
		} catch (Exception e) {}

		try {
			if (hasChanged(displayOrder, Integer.parseInt(editComponent.getDisplayOrderField().getText())))
				displayOrder = Integer.parseInt(editComponent.getDisplayOrderField().getText());
		} catch (Exception e) {}

		if (hasChanged(isPreferredEntity, editComponent.getIsPreferredEntityCheckBox().isSelected()))
			isPreferredEntity = editComponent.getIsPreferredEntityCheckBox().isSelected();

		// Set whether or not anything changed, before deciding between commit and cancel.
		creationCompleted = true;

		if (requiresCommit) {
			saveOnly = true;

			// saveOnly is raised only for the length of this call. If commitDataObject throws, it
			// stays true.
			collectionServer.commitDataObject(this);

			saveOnly = false;
		} else {
			// With no field changed, the edit is closed as a cancel and nothing is written.
			collectionServer.cancelEdit(this);
		}
	}

	/** Tells collection server that we canceled an edit. */
	public void cancel() {
		debugOut("Cancel...", 3);

		// cancel drops the editor, but save keeps it, so calling save() after cancel() would fail
		// on a null editComponent.
		editComponent = null;

		collectionServer.cancelEdit(this);
	}

	/** @return The edit window title. */
	public String getEditWindowTitle() {
		return "Edit Record Type - " + displayName;
	}

	/** @return The edit window icon. */
	public ImageIcon getEditWindowIcon() {
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}

	/** @return The unique identifier. */
	public String getUniqueIdentifier() {
		return "" + this.getIndex();
	}

	/** @param object the object we are comparing against */
	public boolean equals(Object object) {
		// Identity depends only on the entity type ID. equalsRecord is the field-by-field
		// comparison.
		if (object instanceof CcMedeEntityType) {
			CcMedeEntityType cast = (CcMedeEntityType) object;

			return this.entityTypeID == cast.entityTypeID;
		} else
			return super.equals(object);
	}

	/**
	 * Compares all of the fields of the Database Record thisRecord to the Database Record
	 * dbRecord
	 *
	 * @return Whether thisRecord equals dbRecord.
	 */
	public boolean equalsRecord(DatabaseRecord dbRecord) {
		if (dbRecord instanceof CcMedeEntityType) {
			CcMedeEntityType thisRecord = (CcMedeEntityType) this;

			CcMedeEntityType dbObject = (CcMedeEntityType) dbRecord;

			return thisRecord.entityTypeID == dbObject.entityTypeID
				&& EditableDataObject.stringsAreEqual(thisRecord.name, dbObject.name)
				&& EditableDataObject.stringsAreEqual(thisRecord.displayName, dbObject.displayName)
				&& thisRecord.tableID == dbObject.tableID
				&& EditableDataObject.stringsAreEqual(thisRecord.columnName, dbObject.columnName)
				&& thisRecord.maxEntityID == dbObject.maxEntityID
				&& thisRecord.isVocabulary == dbObject.isVocabulary
				&& thisRecord.isDependent == dbObject.isDependent
				&& thisRecord.isDupeCheckEnabled == dbObject.isDupeCheckEnabled
				&& thisRecord.isRefCheckEnabled == dbObject.isRefCheckEnabled
				&& thisRecord.displayOrder == dbObject.displayOrder
				&& thisRecord.isPreferredEntity == dbObject.isPreferredEntity
				&& thisRecord.restrictionLevel == dbObject.restrictionLevel;
		} else
			return false;
	}

	public static void debugOut(String string) {
		debugOut(string, 2);
	}

	public static void debugOut(String string, int warnLevel) {
		Debug.debugOut("CcMedeEntityType: " + string, warnLevel);
	}

	public boolean isSaveOnly() {
		return this.saveOnly;
	}
}
