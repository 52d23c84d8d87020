package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.field.CollectionServerFieldTableInfo;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/**
 * The class that represents an MEDE record type.
 */
public class CcMedeEntityType
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord
{
	public static final String NO_SOURCE_TABLE = "(none)";

	/** The type of this MEDE record type. */
	protected int entityTypeID;

	/** The original type of this MEDE record type. */
	protected int originalEntityTypeID;

	/** The parent template */
	protected CatalogTemplate template = null;

	/** The name of this type. */
	protected String name = "";

	/** The display name of this MEDE record type. */
	protected String displayName = "";

	/** The source map table ID. */
	protected int tableID = -1;

	/** The column name of a record in the source map table. */
	protected String columnName = "";

	/** The restriction level of this MEDE record type. */
	protected int restrictionLevel = 0;

	/** Whether or not this type is a vocabulary. */
	protected boolean isVocabulary = false;

	/** Whether or not this type is dependent on another type. */
	protected boolean isDependent = false;

	/** Whether or not duplication checking is enabled. */
	protected boolean isDupeCheckEnabled = false;

	/** Whether or not reference checking is enabled. */
	protected boolean isRefCheckEnabled = false;

	/** Display order of this record or 0 if it should go last. */
	protected int displayOrder = 0;

	/** Whether this MEDE record type is a preferred entity or not. */
	protected boolean isPreferredEntity = false;


	/**
	 * Whether to save the changes for this edit component but do not commit them to the administration
	 * database.
	 */
	protected boolean saveOnly = false;

	/**
	 * Whether or not this data object has been created on the server.  If it hasn't, then the edit
	 * component will be in "creation" mode.
	 */
	protected boolean isSaved = true;


	/**
	 * The table field groups that have not been mapped yet, used when creating a
	 * new record type.
	 */
	protected List unmappedFieldGroups = null;

	/** The selected field group to use to create a new record type. */
	protected CcMedeEntityTypeUnmappedFieldGroup selectedFieldGroup = null;

	/** Our edit component. */
	protected CcMedeEntityTypeEditComponent editComponent = null;


	/** Constructs this object. */
	public CcMedeEntityType(CatalogTemplate template, int entityTypeID,
		String name, String displayName, int tableID, String columnName,
		int restrictionLevel, boolean isVocabulary, boolean isDependent,
		boolean isDupeCheckEnabled, boolean isRefCheckEnabled,
		int displayOrder, boolean isPreferredEntity)
	{
		this.template = template;
		this.entityTypeID = entityTypeID;
		this.originalEntityTypeID = entityTypeID;
		this.tableID = tableID;
		this.restrictionLevel = restrictionLevel;
		this.isVocabulary = isVocabulary;
		this.isDependent = isDependent;
		this.isDupeCheckEnabled = isDupeCheckEnabled;
		this.isRefCheckEnabled = isRefCheckEnabled;
		this.displayOrder = displayOrder;
		this.isPreferredEntity = isPreferredEntity;

		// Null text arguments become empty strings, so getName, toString and the edit fields never
		// see null.
		this.name = (name == null ? "" : name);
		this.displayName = (displayName == null ? "" : displayName);
		this.columnName = (columnName == null ? "" : columnName);
	}


	/**
	 * Constructs this object for creating a new MEDE record type.
	 *
	 * @param   entityTypeID  the entity type ID
	 * @param   template      the template this is created for
	 * @param   unmappedFieldGroups  The list of any table field groups that can be used
	 */
	public CcMedeEntityType(int entityTypeID, CatalogTemplate template, List unmappedFieldGroups)
	{
		// This constructor leaves isSaved false, which puts the edit component in creation mode
		// and makes getEditComponent and save read the unmapped field groups. Other fields keep
		// their declared defaults.
		this.entityTypeID = entityTypeID;
		this.originalEntityTypeID = entityTypeID;
		this.template = template;
		this.isSaved = false;

		this.unmappedFieldGroups = unmappedFieldGroups;
	}


	/**
	 * Returns the template that created this MEDE record type.
	 *
	 * @return the parent template
	 */
	public CatalogTemplate getTemplate()
	{
		return template;
	}


	/** @return a string representation of this object. */
	public String toString()
	{
		return getName();
	}


	/** @return This type's name. */
	public String getName()
	{
		return name;
	}


	/** @return This type's entity type ID. */
	public int getIndex()
	{
		return entityTypeID;
	}


	/**
	 * Returns the component that allows for editing of this object.
	 *
	 * @return    The edit component.
	 */
	public EditComponent getEditComponent()
	{
		// A new edit component is built on every call, and save reads from whichever one was built
		// last, so save must follow a call to this method.
		this.editComponent = new CcMedeEntityTypeEditComponent(isSaved);

		editComponent.getNameField().setText(this.name);
		editComponent.getDisplayNameField().setText(this.displayName);
		editComponent.getColumnNameField().setText(this.columnName);
		editComponent.getRestrictionLevelField().setText(restrictionLevel + "");
		editComponent.getIsVocabularyCheckBox().setSelected(isVocabulary);
		editComponent.getIsDependentCheckBox().setSelected(isDependent);
		editComponent.getIsDupeCheckEnabledCheckBox().setSelected(isDupeCheckEnabled);
		editComponent.getIsRefCheckEnabledCheckBox().setSelected(isRefCheckEnabled);

		if (!isSaved)
		{
			JComboBox combo = editComponent.getFieldGroupComboBox();
			// Only new record types list field groups; the first group is preselected when any
			// exist, otherwise selection is turned off.
			for (Object group : unmappedFieldGroups)
			{
				combo.addItem(group);
			}

			if (combo.getItemCount() > 0)
			{
				editComponent.setFieldGroupSelectionEnabled(true);
				combo.setSelectedIndex(0);
			}
			else
			{
				editComponent.setFieldGroupSelectionEnabled(false);
			}
		}

		// A display order of 0 means last, so a new order one past the server's current maximum is
		// proposed; for example, a maximum of 7 gives 8.
		if (displayOrder == 0)
		{
			editComponent.getDisplayOrderField().setText((((CollectionServerConnector) template.getServer().getServerConnector())
														  .getEntityTypeHandler().getMaxDisplayOrder() + 1L) + "");
		}
		else
		{
			editComponent.getDisplayOrderField().setText(displayOrder + "");
		}

		Vector tableInfo = template.getServer().getCollectionServerConnector().fieldHandler.getTableNames();

		for (int aa = 0; aa < tableInfo.size(); aa++)
		{
			int tableIndex = ((CollectionServerFieldTableInfo) tableInfo.elementAt(aa)).getTableId();
			String tableName = ((CollectionServerFieldTableInfo) tableInfo.elementAt(aa)).getName();
			String combineString = "" + tableIndex + " - " + tableName;

			editComponent.getTableComboBox().addItem(combineString);

			// The stored table ID selects the matching "ID - name" entry; if nothing matches, the
			// combo box keeps its default selection.
			if (this.tableID == tableIndex)
			{
				editComponent.getTableComboBox().setSelectedItem(combineString);
			}
		}

		editComponent.getNameField().selectAll();
		editComponent.getNameField().requestFocus();

		editComponent.getIsPreferredEntityCheckBox().setSelected(isPreferredEntity);

		return editComponent;
	}


	/** Saves changes made to this record type. */
	public void save()
	{
		debugOut("Save...", Debug.HIGH);

		// Starts cleared and is expected to be set by hasChanged when any field differs, which
		// decides between commit and cancel at the end.
		requiresCommit = false;

		if (!isSaved)
		{
			JComboBox combo = editComponent.getFieldGroupComboBox();
			if (combo.isEnabled())
			{
				// A disabled combo box means no group was offered, so selectedFieldGroup stays
				// null.
				selectedFieldGroup = (CcMedeEntityTypeUnmappedFieldGroup) combo.getSelectedItem();
			}
		}

		if (hasChanged(name, editComponent.getNameField().getText()))
		{
			name =  editComponent.getNameField().getText();
		}

		if (hasChanged(displayName, editComponent.getDisplayNameField().getText()))
		{
			displayName = editComponent.getDisplayNameField().getText();
		}

		String combineString = (String) editComponent.getTableComboBox().getSelectedItem();
		int tableIndex = this.tableID;

		try
		{
			// The table ID is the text before the first space of an entry such as "12 - Objects".
			// A null or unparsable selection keeps the current tableID.
			tableIndex = Integer.parseInt(combineString.substring(0, combineString.indexOf(' ')));
		}
		catch (Exception some) {
		}

		if (hasChanged(this.tableID + "", tableIndex + ""))
		{
			this.tableID = tableIndex;
		}

		if (hasChanged(this.columnName, editComponent.getColumnNameField().getText()))
		{
			this.columnName = editComponent.getColumnNameField().getText();
		}

		try
		{
			// Unparsable numeric text is ignored and the old value kept, for the restriction level
			// here and the display order below.
			if (hasChanged(this.restrictionLevel, Integer.parseInt(editComponent.getRestrictionLevelField().getText())))
			{
				this.restrictionLevel = Integer.parseInt(editComponent.getRestrictionLevelField().getText());
			}
		}
		catch (Exception some) {
		}

		if (hasChanged(isVocabulary, editComponent.getIsVocabularyCheckBox().isSelected()))
		{
			this.isVocabulary = editComponent.getIsVocabularyCheckBox().isSelected();
		}

		if (hasChanged(isDependent, editComponent.getIsDependentCheckBox().isSelected()))
		{
			this.isDependent = editComponent.getIsDependentCheckBox().isSelected();
		}

		if (hasChanged(isDupeCheckEnabled, editComponent.getIsDupeCheckEnabledCheckBox().isSelected()))
		{
			this.isDupeCheckEnabled = editComponent.getIsDupeCheckEnabledCheckBox().isSelected();
		}

		if (hasChanged(isRefCheckEnabled, editComponent.getIsRefCheckEnabledCheckBox().isSelected()))
		{
			this.isRefCheckEnabled = editComponent.getIsRefCheckEnabledCheckBox().isSelected();
		}

		try
		{
			if (hasChanged(this.displayOrder, Integer.parseInt(editComponent.getDisplayOrderField().getText())))
			{
				this.displayOrder = Integer.parseInt(editComponent.getDisplayOrderField().getText());
			}
		}
		catch (Exception some) {
		}

		if (hasChanged(this.isPreferredEntity, editComponent.getIsPreferredEntityCheckBox().isSelected()))
		{
			this.isPreferredEntity = editComponent.getIsPreferredEntityCheckBox().isSelected();
		}

		// Set whether or not anything changed, so the object counts as created even when the edit
		// is cancelled below.
		creationCompleted = true;
		if (requiresCommit == true)
		{
			// saveOnly is true only while commitDataObject runs, so isSaveOnly reports true during
			// this commit.
			saveOnly = true;
			template.getServer().commitDataObject(this);
			saveOnly = false;
		}
		else
		{
			template.getServer().cancelEdit(this);
		}
	}


	/** Cancels changes made to this record type. */
	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		editComponent = null;
		template.getServer().cancelEdit(this);
	}


	/** @return the title displayed when editing the record type. */
	public String getEditWindowTitle()
	{
		return "Edit Record Type - " + displayName;
	}


	/** @return The icon to display in the edit window header. */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-connection-pools-node-icon.gif");
	}


	/** @return each record type must be unique. */
	public String getUniqueIdentifier()
	{
		// The unique identifier follows the current entity type ID, while the original identifier
		// keeps the ID from construction so the record can still be found after its ID is edited.
		return getIndex() + "";
	}


	/** @return each record type must be unique. */
	public String getOriginalUniqueIdentifier()
	{
		return originalEntityTypeID + "";
	}


	/** Two types are considered equal if their types are equal. */
	public boolean equals(Object obj)
	{
		boolean returnValue = false;
		if(obj instanceof CcMedeEntityType)
		{
			CcMedeEntityType compareEntityType = (CcMedeEntityType) obj;
			// Equality looks only at the entity type ID; equalsRecord compares every stored field.
			returnValue = (entityTypeID == compareEntityType.entityTypeID);
		}
		else
		{
			returnValue = super.equals(obj);
		}
		return returnValue;
	}


	/**
	 * Compares this record type with the given database record.
	 * Returns if all the data in the given data base record is equal to all the data in this data base record.
	 *
	 * @param obj the given object to compare.
	 * @return true if these objects have equal data, otherwise false.
	 */
	public boolean equalsRecord(DatabaseRecord obj)
	{
		boolean returnValue = false;

		if (obj instanceof CcMedeEntityType)
		{
			CcMedeEntityType compareType = (CcMedeEntityType) obj;
			returnValue = ((entityTypeID == compareType.entityTypeID) &&
						   stringsAreEqual(name, compareType.name) &&
						   stringsAreEqual(displayName, compareType.displayName) &&
						   (tableID == compareType.tableID) &&
						   stringsAreEqual(columnName, compareType.columnName) &&
						   (isVocabulary == compareType.isVocabulary) &&
						   (isDependent == compareType.isDependent) &&
						   (isDupeCheckEnabled == compareType.isDupeCheckEnabled) &&
						   (isRefCheckEnabled == compareType.isRefCheckEnabled) &&
						   (displayOrder == compareType.displayOrder) &&
						   (isPreferredEntity == compareType.isPreferredEntity) &&
						   (restrictionLevel == compareType.restrictionLevel));
		}
		return returnValue;
	}


	/** Prints debug information */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}


	/** Prints debug information */
	public static void debugOut(String message, int debugLevel)
	{
		Debug.debugOut("CcMedeEntityType: " + message, debugLevel);
	}


	/**
	 * Returns true if changes are to be saved but not committed to the database
	 *
	 * @return true if changes are to be saved but not committed to the database
	 */
	public boolean isSaveOnly()
	{
		return saveOnly;
	}


	/** @return the display name of this record type. */
	public String getDisplayName()
	{
		return displayName;
	}

}
//=========================================================================================
