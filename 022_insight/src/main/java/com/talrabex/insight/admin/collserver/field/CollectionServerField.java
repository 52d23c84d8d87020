package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.NodeChildDeterminant;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Describes a collection server field.
 *
 */
public class CollectionServerField extends EditableDataObject
		implements IndexedObject, DatabaseRecord, NodeChildDeterminant
{
	private CollectionServer collectionServer = null;					// the collection server to which this field belongs

	private int fieldId = 0;
	private String fieldName = "";
	private String displayName = "";
	private String preferredFieldName = "";
	private int fieldGroupId = 0;
	/**
	 * The default 1 corresponds to "Multi-field Name" in delimiterTypeValue().
	 */
	private int delimiterType = 1;
	private int stringType = 0;
	private int tableId = 0;
	private int joinId = 0;
	private int hierarchyMode = 0;
	private int hierarchyId = 0;
	private boolean searchable = false;
	private boolean displayedInData = false;
	private boolean searchPick = false;
	private boolean multiValue = false;
	private int displayOrder = 0;

	private int fieldType = 0;											// unsearchable, string, integer or date
	private boolean dataFieldSearchable = false;
	private boolean isDate = false;

	private Vector tableNames = new Vector();
	private Vector hierarchyValues = new Vector();				// the available hierarchy nodes
	private Vector joinNames = new Vector();
	private Vector fieldGroupNames = new Vector();						// the available field groups

	private String nullString = "None";
	private String primaryObjectsTable = "Resides in Primary Objects Table";
	/**
	 * The initial -1 means no grouping table. The editor's "None" entry, however, saves as 0.
	 */
	private int groupingTableId = -1;									// used for readout of icons from other tables, i.e. Author Portraits
	private String groupingFieldName = "";								// used for readout of icons from other tables, i.e. Author Portraits

	protected CollectionServerFieldEditComponent editComponent = null; 	// the special EditComponent for field view/editing
	/**
	 * The value is only used as an index when it lies within the options array. The default 1
	 * selects the second option.
	 */
	protected int selectListSetting = 1;			// index into CsFieldStandardField.SELECT_LIST_OPTIONS


	/**
	 * Constructor ...
	 *
	 * @param collectionServer the collection server to which this field belong to
	 * @param fieldId database id
	 * @param tableNames table names - where the field resides
	 * @param hierarchyValues if the field has hierarchy tree, these are the hierarchy nodes
	 * @param joinNames table to for joins
	 * @param fieldGroupNames the available field groups
	 */
	public CollectionServerField(CollectionServer collectionServer, int fieldId,
		Vector tableNames, Vector hierarchyValues, Vector joinNames, Vector fieldGroupNames)
	{
		this.collectionServer = collectionServer;
		this.fieldId = fieldId;
		// The vectors are stored by reference, not copied. Changes made by the caller show up in
		// the edit combo boxes.
		this.tableNames = tableNames;
		this.hierarchyValues = hierarchyValues;
		this.joinNames = joinNames;
		this.fieldGroupNames = fieldGroupNames;
	}


	/**
	 * Constructor supplying all field information
	 *
	 * @param collectionServer the collection server to which this field belong to
	 * @param fieldId database id
	 * @param fieldName internal field name
	 * @param displayName name displayed to user
	 * @param preferredFieldName preferred field name
	 * @param fieldGroupId id of this field's group (-1 - no group assigned)
	 * @param delimiterType how subsequent values are seperated
	 * @param stringType string type, 0, 1 or 2
	 * @param tableId table id where this field resides
	 * @param joinId join id of which this field is part of (0 - primary object table)
	 * @param hierarchyMode hierarchy mode of this field
	 * @param hierarchyId hierarchy node of this field
	 * @param searchable can this field be searched upon?
	 * @param displayedInData should this field be show in standard data views?
	 * @param searchPick should this field be visible when searching?
	 * @param multiValue can this field have mulivalues
	 * @param fieldType unsearchable, string, integer or date field
	 * @param dataFieldSearchable data field searchable flag
	 * @param isDate whether this field is a date field
	 * @param displayOrder the order in which this field should be displayed
	 * @param groupingTableId for readout of icons from other tables, i.e. Author Portraits
	 * @param groupingFieldName for readout of icons from other tables, i.e. Author Portraits
	 * @param tableNames table names - where the field resides
	 * @param hierarchyValues if the field has hierarchy tree, these are the hierarchy nodes
	 * @param joinNames table to for joins
	 * @param fieldGroupNames the available field groups
	 */
	public CollectionServerField(CollectionServer collectionServer, int fieldId,
		String fieldName, String displayName, String preferredFieldName,
		int fieldGroupId, int delimiterType, int stringType, int tableId, int joinId, int hierarchyMode,
		int hierarchyId, boolean searchable, boolean displayedInData, boolean searchPick,
		boolean multiValue, int fieldType, boolean dataFieldSearchable, boolean isDate,
		int displayOrder, int groupingTableId, String groupingFieldName,
		Vector tableNames, Vector hierarchyValues, Vector joinNames, Vector fieldGroupNames)
	{
		this.collectionServer = collectionServer;
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.preferredFieldName = preferredFieldName;

		this.fieldGroupId = fieldGroupId;
		this.displayName = displayName;
		this.delimiterType = delimiterType;
		this.stringType = stringType;
		this.tableId = tableId;
		this.joinId = joinId;
		this.hierarchyMode = hierarchyMode;
		this.hierarchyId = hierarchyId;
		this.searchable = searchable;
		this.displayedInData = displayedInData;
		this.searchPick = searchPick;
		this.multiValue = multiValue;
		this.displayOrder = displayOrder;
		this.fieldType = fieldType;
		this.dataFieldSearchable = dataFieldSearchable;
		this.isDate = isDate;
		// displayOrder is assigned twice in this constructor. The value is the same both times.
		this.displayOrder = displayOrder;
		this.groupingTableId = groupingTableId;
		this.groupingFieldName = groupingFieldName;
		this.tableNames = tableNames;
		this.hierarchyValues = hierarchyValues;
		this.joinNames = joinNames;
		this.fieldGroupNames = fieldGroupNames;
	}


	/**
	 * Creates a string representation of this Collection Server Field
	 *
	 * @return displayName
	 */
	public String toString()
	{
		return displayName;
	}


	/**
	 * EditableDataObject - Returns the index/fieldId, part of the IndexedObject interface.
	 *
	 * @return the Collection Server Field's database index/fieldID...
	 */
	public int getIndex()
	{
		return fieldId;
	}


	/**
	 * NodeChildDeterminant - tells what to display on the tree node.
	 *
	 * @return the name of this object to be displayed in the tree node...
	 */
	public String getNodeChildName()
	{
		return fieldName;
	}


	/**
	 * NodeChildDeterminant - tells what index order to use when sorting children of a node...
	 *
	 * @return the this object's index in a node's "Container" for sorting purposes...
	 */
	public int getNodeChildIndex()
	{
		return fieldId;
	}


	public void setSelectListSettings(int selectListSetting)
	{
		this.selectListSetting = selectListSetting;
	}


	/**
	 * Creates a default editor/viewer for this object.
	 *
	 * @return the dialog for an editor or viewer of this Collection Server object...
	 */
	public EditComponent getEditComponent()
	{
		// A new component is built on every call and replaces the previous one. save() and the
		// value helpers always read the component from the latest call.
		editComponent = new CollectionServerFieldEditComponent();
		editComponent.getSearchable().setSelected(searchable);
		editComponent.getDisplayedInData().setSelected(displayedInData);
		editComponent.getSearchPick().setSelected(searchPick);
		editComponent.getFieldName().setText(fieldName);
		editComponent.getFieldName().setInputVerifier(new NonEmptyJTextComponentVerifier());
		editComponent.getFieldDisplayName().setText(displayName);
		editComponent.getFieldDisplayName().setInputVerifier(new NonEmptyJTextComponentVerifier());
		editComponent.getPreferredFieldName().setText(preferredFieldName);
		editComponent.getDisplayOrder().setText(displayOrder+"");
		editComponent.getDisplayOrder().setInputVerifier(new IntegerJTextComponentVerifier());
		editComponent.getIsDate().setSelected(isDate);
		editComponent.getDataFieldSearchable().setSelected(dataFieldSearchable);
		editComponent.getDelimiterType().addItem(new String("Multi-field Name"));
		editComponent.getDelimiterType().addItem(new String("Single-field Name"));
		editComponent.getDelimiterType().addItem(new String("Comma"));
		editComponent.getDelimiterType().addItem(new String("Semicolon"));
		// getDelimiterTypeItem() returns "None" for any type outside 1..4. No such item is in the
		// list, so the combo box keeps its first entry, "Multi-field Name".
		editComponent.getDelimiterType().setSelectedItem(this.getDelimiterTypeItem(delimiterType));
		editComponent.getStringType().addItem(new String("Expandable Short String"));
		editComponent.getStringType().addItem(new String("Long String"));
		editComponent.getStringType().addItem(new String("Nonexpandable Short String"));
		// These indices must line up with stringType 0..2 and with the order of the labels in
		// stringTypeValue(). An out-of-range stored value makes setSelectedIndex throw
		// IllegalArgumentException.
		editComponent.getStringType().setSelectedIndex(stringType);
		editComponent.getHierarchyMode().addItem(new String("None"));
		editComponent.getHierarchyMode().addItem(new String("Current Node Only"));
		editComponent.getHierarchyMode().addItem(new String("Include Children of Current Node"));
		editComponent.getHierarchyMode().addItem(new String("InScribe Access Only"));
		// This selects by index, while hierarchyModeValue() maps the labels through the
		// Field.HIERARCHY_MODE_* constants. The two agree only if those constants equal 0..3 in
		// this order.
		editComponent.getHierarchyMode().setSelectedIndex(hierarchyMode);
		editComponent.getFieldType().addItem(new String("Unsearchable"));
		editComponent.getFieldType().addItem(new String("String"));
		editComponent.getFieldType().addItem(new String("Integer"));
		editComponent.getFieldType().addItem(new String("Date"));
		// The index is the stored fieldType (0 Unsearchable .. 3 Date). It must match the order
		// used by fieldTypeValue().
		editComponent.getFieldType().setSelectedIndex(fieldType);

		String[] selectListSettings = CsFieldStandardField.SELECT_LIST_OPTIONS;
		for (int i = 0; i < selectListSettings.length; i++)
			editComponent.getSelectListComboBox().addItem(selectListSettings[i]);
		// A setting outside the options array leaves the combo box's default selection in place
		// and does not throw.
		if ((selectListSetting >= 0) && (selectListSetting < selectListSettings.length))
			editComponent.getSelectListComboBox().setSelectedItem(selectListSettings[selectListSetting]);

		// nullString is added as the first item and selected by default. getHierarchyValue() turns
		// a String selection into id 0, so "None" saves as hierarchy id 0.
		editComponent.getHierarchy().addItem(nullString);
		for (int i = 0; i < hierarchyValues.size(); i++ )
			editComponent.getHierarchy().addItem(hierarchyValues.elementAt(i));

		editComponent.getHierarchy().setSelectedItem(nullString);
		Enumeration it = hierarchyValues.elements();
		while (it.hasMoreElements())
		{
			// The hierarchy vector may hold items other than CollectionServerFieldTableInfo. The
			// failed cast is swallowed and tableInfo stays null, so such items are skipped when
			// choosing the selection.
			CollectionServerFieldTableInfo tableInfo = null;
			try
			{
				// nextElement() runs inside the try, so the enumeration still advances even when
				// the cast fails, and the loop cannot spin on the same element.
				tableInfo = (CollectionServerFieldTableInfo)it.nextElement();
			}
			catch (ClassCastException e)
			{
			}
			if ((tableInfo != null) && (tableInfo.getTableId() == this.hierarchyId))
				editComponent.getHierarchy().setSelectedItem(tableInfo);
		}

		for (int i = 0; i < tableNames.size(); i++)
			editComponent.getTableName().addItem(tableNames.elementAt(i));

		it = tableNames.elements();
		while (it.hasMoreElements())
		{
			// Unlike the hierarchy and join loops, this cast is not guarded. A tableNames element
			// of any other type throws ClassCastException out of getEditComponent().
			CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)it.nextElement();
			if (tableInfo.getTableId() == this.tableId)
			editComponent.getTableName().setSelectedItem(tableInfo);
		}

		// The first item is a String, so getJoinIdValue() maps it to join id 0, the primary object
		// table.
		editComponent.getJoinName().addItem(primaryObjectsTable);
		for (int i = 0; i < joinNames.size(); i++)
			editComponent.getJoinName().addItem(joinNames.elementAt(i));

		it = joinNames.elements();
		while (it.hasMoreElements())
		{
			// A non-TableInfo element here resets the selection to the primary objects table. A
			// match found earlier in the loop is then overwritten.
			CollectionServerFieldTableInfo tableInfo = null;
			try
			{
				tableInfo = (CollectionServerFieldTableInfo)it.nextElement();
				if ((tableInfo.getTableId() == this.joinId))
					editComponent.getJoinName().setSelectedItem(tableInfo);
			}
			catch (ClassCastException e)
			{
				editComponent.getJoinName().setSelectedItem(primaryObjectsTable);
			}
		}

		for (int i = 0; i < fieldGroupNames.size(); i++)
			editComponent.getFieldGroupName().addItem(fieldGroupNames.elementAt(i));
		it = fieldGroupNames.elements();
		while (it.hasMoreElements())
		{
			CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)it.nextElement();
			if (tableInfo.getTableId() == this.fieldGroupId)
			editComponent.getFieldGroupName().setSelectedItem(tableInfo);
		}

		// The "None" entry is a String, so getGroupingTableValue() returns 0 for it, not the
		// field's initial -1. Saving without touching this box therefore changes -1 to 0 and marks
		// the record as changed.
		editComponent.getGroupingTableId().addItem(nullString);
		for (int i = 0; i < tableNames.size(); i++)
			editComponent.getGroupingTableId().addItem(tableNames.elementAt(i));

		it = tableNames.elements();
		while (it.hasMoreElements())
		{
			CollectionServerFieldTableInfo tableInfo = (CollectionServerFieldTableInfo)it.nextElement();
			if (tableInfo.getTableId() == this.groupingTableId)
			editComponent.getGroupingTableId().setSelectedItem(tableInfo);
		}
		editComponent.getGroupingFieldName().setText(groupingFieldName);

		return editComponent;
	}


	/**
	 * Editable &amp; DatabaseRecord - commits the result of the user's edit of this Collection
	 * Server's data...
	 */
	public void save()
	{
		CollectionServerField.debugOut("Save...", 3);
		// The hasChanged() calls below may set requiresCommit, so it is cleared first. If any
		// compared value differs the edit is committed at the end; otherwise the edit is
		// cancelled.
		requiresCommit = false;

		if (this.hasChanged(new Boolean(searchable),
			new Boolean(editComponent.getSearchable().isSelected())))
			searchable = editComponent.getSearchable().isSelected();

		if (this.hasChanged(new Boolean(displayedInData),
			new Boolean(editComponent.getDisplayedInData().isSelected())))
			displayedInData = editComponent.getDisplayedInData().isSelected();

		if (this.hasChanged(new Boolean(searchPick),
			new Boolean(editComponent.getSearchPick().isSelected())))
			searchPick = editComponent.getSearchPick().isSelected();

		if (this.hasChanged(fieldName, editComponent.getFieldName().getText()))
			fieldName = editComponent.getFieldName().getText();

		if (this.hasChanged(displayName, editComponent.getFieldDisplayName().getText()))
			displayName = editComponent.getFieldDisplayName().getText();

		if (this.hasChanged(preferredFieldName, editComponent.getPreferredFieldName().getText()))
			preferredFieldName = editComponent.getPreferredFieldName().getText();

		// The combo box holds the labels added in getEditComponent(), and delimiterTypeValue()
		// maps them back to 1..4. Renaming a label in only one of the two places makes this return
		// -1, which would then be saved.
		if (this.hasChanged(delimiterType, delimiterTypeValue((String)editComponent.getDelimiterType().getSelectedItem())))
			delimiterType = delimiterTypeValue((String)editComponent.getDelimiterType().getSelectedItem());

		if (this.hasChanged(stringType, stringTypeValue((String)editComponent.getStringType().getSelectedItem())))
			stringType = stringTypeValue((String)editComponent.getStringType().getSelectedItem());

		if (this.hasChanged(tableId, getTableIdValue()))
			tableId = getTableIdValue();

		if (this.hasChanged(joinId, getJoinIdValue()))
			joinId = getJoinIdValue();

		if (this.hasChanged(fieldGroupId, getFieldGroupIdValue()))
			fieldGroupId = getFieldGroupIdValue();

		if (this.hasChanged(displayOrder, getDisplayOrderValue()))
			displayOrder = getDisplayOrderValue();

		if (this.hasChanged(hierarchyMode, hierarchyModeValue((String)editComponent.getHierarchyMode().getSelectedItem())))
			hierarchyMode = hierarchyModeValue((String)editComponent.getHierarchyMode().getSelectedItem());

		if (this.hasChanged(hierarchyId, getHierarchyValue()))
			hierarchyId = getHierarchyValue();

		if (this.hasChanged(new Boolean(dataFieldSearchable),
			new Boolean(editComponent.getDataFieldSearchable().isSelected())))
			dataFieldSearchable = editComponent.getDataFieldSearchable().isSelected();

		if (this.hasChanged(new Boolean(isDate),
			new Boolean(editComponent.getIsDate().isSelected())))
			isDate = editComponent.getIsDate().isSelected();

		if (this.hasChanged(fieldType, fieldTypeValue((String) editComponent.getFieldType().getSelectedItem())))
			fieldType = fieldTypeValue((String) editComponent.getFieldType().getSelectedItem());

		if (this.hasChanged(groupingTableId, this.getGroupingTableValue()))
			groupingTableId = this.getGroupingTableValue();

		if (this.hasChanged(groupingFieldName, editComponent.getGroupingFieldName().getText()))
			groupingFieldName = editComponent.getGroupingFieldName().getText();

		if (this.hasChanged(selectListSetting, editComponent.getSelectListComboBox().getSelectedIndex()))
		{
			String[] selectListSettings = CsFieldStandardField.SELECT_LIST_OPTIONS;
			int selIndex = editComponent.getSelectListComboBox().getSelectedIndex();
			if ((selIndex >= 0) && (selIndex < selectListSettings.length))
				selectListSetting = selIndex;
		}

		// This is set before the commit or cancel call, so it is already true when the collection
		// server handles the object.
		creationCompleted = true;
		if (requiresCommit)
			collectionServer.commitDataObject(this);
		else
			collectionServer.cancelEdit(this);
	}


	/**
	 * Discards the edit component and cancels the edit of this object...
	 */
	public void cancel()
	{
		CollectionServerField.debugOut("Cancel...", 3);
		// The component is dropped here, so save() must not run after cancel() until
		// getEditComponent() has been called again.
		editComponent = null;

		collectionServer.cancelEdit(this);
	}


	/**
	 * Returns the edit window's title...
	 *
	 * @return the edit window's title..
	 */
	public String getEditWindowTitle()
	{
		return "Edit Field - " + fieldName;
	}


	/**
	 * Returns the edit window's icon...
	 *
	 * @return the edit window's icon...
	 */
	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage("images/collection-server-fields-node-icon.gif");
	}


	/**
	 * EditableDataObject - Returns the unique identifier for this object.
	 *
	 * @return the field's unique identifier...
	 */
	public String getUniqueIdentifier()
	{
		return getIndex() + "";
	}


	/**
	 * Checks to see if two CollectionServerFields are equal.
	 *
	 * @param anObject to check equality
	 * @return true if equal
	 */
	public boolean equals(Object anObject)
	{
		if (anObject instanceof CollectionServerField)
		{
			CollectionServerField otherField = (CollectionServerField) anObject;

			// Equality depends only on fieldId, so two fields with the same id are equal even if
			// every other value differs. equalsRecord() compares all persisted values.
			return this.fieldId == otherField.getFieldId();
		}

		// This branch is reached only for objects that are not CollectionServerFields.
		return super.equals(anObject);
	}


	/**
	 * Compares this object (presumably from the DB) with the passed in DatabaseRecord's values.
	 *
	 * @param record the DatabaseRecord to use for comparison
	 * @return true if all the DatabaseRecord's values are equal to this Object's values...
	 */
	public boolean equalsRecord(DatabaseRecord record)
	{
		if (record instanceof CollectionServerField)
		{
			CollectionServerField compFields = (CollectionServerField)record;

			// if set to no hierarchy, then the hierarchyId should not count as difference
			if (hierarchyMode == 0)
			{
				hierarchyId = -1;
				compFields.setHierarchyId(-1);
			}

			// multiValue is compared here, but save() never changes it, so an edit cannot create a
			// difference in it. selectListSetting and displayOrder are not compared at all.
			if (this.fieldId != compFields.getFieldId()) return false;
			if (!stringsAreEqual(this.fieldName,compFields.getFieldName())) return false;
			if (!stringsAreEqual(this.displayName,compFields.getDisplayName())) return false;
			if (this.fieldGroupId != compFields.getFieldGroupId()) return false;
			if (this.delimiterType != compFields.getDelimiterType()) return false;
			if (this.stringType != compFields.getStringType()) return false;
			if (this.tableId != compFields.getTableId()) return false;
			if (this.joinId != compFields.getJoinId()) return false;
			if (this.hierarchyMode != compFields.getHierarchyMode()) return false;
			if (this.hierarchyId != compFields.getHierarchyId()) return false;
			if (!stringsAreEqual(this.preferredFieldName,compFields.getPreferredFieldName())) return false;
			if (this.searchable != compFields.getSearchable()) return false;
			if (this.displayedInData != compFields.getDisplayedInData()) return false;
			if (this.searchPick != compFields.getSearchPick()) return false;
			if (this.multiValue != compFields.getMultiValue()) return false;

			if (this.fieldType != compFields.getFieldType()) return false;
			if (this.dataFieldSearchable != compFields.getDataFieldSearchable()) return false;
			if (this.isDate != compFields.getIsDate()) return false;

			if (this.groupingTableId != compFields.getGroupingTableId()) return false;
			if (!stringsAreEqual(this.groupingFieldName, compFields.getGroupingFieldName())) return false;

			return true;
		}
		else
			return false;
	}


	/*--- Accessor Members ----------------------------------------------------------------------*/

	/**
	 * Returns the field id...
	 *
	 * @return the field id...
	 */
	public int getFieldId()
	{
		return this.fieldId;
	}

	/**
	 * Returns the field name...
	 *
	 * @return the field name...
	 */
	public String getFieldName()
	{
		return this.fieldName;
	}


	/**
	 * Returns the field display name...
	 *
	 * @return the field display name...
	 */
	public String getDisplayName()
	{
		return this.displayName;
	}

	/**
	 * Returns the preferred field name...
	 *
	 * @return the preferred field name...
	 */
	public String getPreferredFieldName()
	{
		return this.preferredFieldName;
	}


	/**
	 * Returns the delimiter type...
	 *
	 * @return the delimiter type...
	 */
	public int getDelimiterType()
	{
		return this.delimiterType;
	}

	/**
	 * Returns the string type...
	 *
	 * @return the string type...
	 */
	public int getStringType()
	{
		return this.stringType;
	}


	/**
	 * Returns the table id...
	 *
	 * @return the table id...
	 */
	public int getTableId()
	{
		return this.tableId;
	}

	/**
	 * Returns the join id...
	 *
	 * @return the join id...
	 */
	public int getJoinId()
	{
		return this.joinId;
	}


	/**
	 * Returns the field group id...
	 *
	 * @return the field group id...
	 */
	public int getFieldGroupId()
	{
		return this.fieldGroupId;
	}

	/**
	 * Returns the hierarchy mode...
	 *
	 * @return the hierarchy mode...
	 */
	public int getHierarchyMode()
	{
		return this.hierarchyMode;
	}

	/**
	 * Returns the hierarchy id...
	 *
	 * @return the hierarchy id...
	 */
	public int getHierarchyId()
	{
		return this.hierarchyId;
	}


	/**
	 * Returns the searchable flag
	 *
	 * @return the searchable flag
	 */
	public boolean getSearchable()
	{
		return this.searchable;
	}


	/**
	 * Returns the displayed in data flag
	 *
	 * @return the displayed in data flag
	 */
	public boolean getDisplayedInData()
	{
		return this.displayedInData;
	}


	/**
	 * Returns the search pick flag
	 *
	 * @return the search pick flag
	 */
	public boolean getSearchPick()
	{
		return this.searchPick;
	}

	/**
	 * Returns the multi value flag
	 *
	 * @return the multi value flag
	 */
	public boolean getMultiValue()
	{
		return this.multiValue;
	}


	/**
	 * Returns the data field searchable flag.
	 *
	 * @return data field searchable flag
	 */
	public boolean getDataFieldSearchable()
	{
		return this.dataFieldSearchable;
	}


	/**
	 * Returns the field type
	 * @return Returns the field type (Unsearchable, String, Integer or Date)
	 */
	public int getFieldType()
	{
		return fieldType;
	}


	/**
	 * Returns if this field is a date field.
	 * @return true if field is a date field
	 */
	public boolean getIsDate()
	{
		return isDate;
	}


	/**
	 * Returns the field display order.
	 * @return the field display order
	 */
	public int getDisplayOrder()
	{
		return displayOrder;
	}


	/**
	 * For readout of icons from other tables, i.e. Author Portraits
	 * @return grouping table id
	 */
	public int getGroupingTableId()
	{
		return this.groupingTableId;
	}


	/**
	 * For readout of icons from other tables, i.e. Author Portraits
	 * @return grouping field name
	 */
	public String getGroupingFieldName()
	{
		return this.groupingFieldName;
	}


	/**
	 * Gets hierarchy values/nodes assigned to this field.
	 * @return the hierarchy nodes of the hierarchy assigned to this field
	 */
	public Vector getHierarchyValues()
	{
		return this.hierarchyValues;
	}


	/**
	 * Returns names of tables from the currently assigned collection.
	 * @return table names
	 */
	public Vector getTableNames()
	{
		return this.tableNames;
	}


	/**
	 * Gets join names of tables from the currently assigned collection
	 */
	public Vector getJoinNames()
	{
		return this.joinNames;
	}


	/**
	 * Gets field group names
	 */
	public Vector getFieldGroupNames()
	{
		return this.fieldGroupNames;
	}


	/*--- Setter Members ------------------------------------------------------------------------*/

	/**
	 * Set hierarchyId
	 */
	public void setHierarchyId(int id)
	{
		this.hierarchyId = id;
	}


	/*--- Utility Methods -----------------------------------------------------------------------*/

	/**
	 * Returns the respective integer representation of a delimiter type...
	 *
	 * @param type the String representation of a delimiter type...
	 * @return the respective integer representation of a delimiter type...
	 */
	private int delimiterTypeValue(String type)
	{
		// This returns -1 for any unknown label. A null label throws NullPointerException.
		int returnValue = -1;

		if (type.equals("Multi-field Name"))
			returnValue = 1;
		else if (type.equals("Single-field Name"))
			returnValue = 2;
		else if (type.equals("Comma"))
			returnValue = 3;
		else if (type.equals("Semicolon"))
			returnValue = 4;
		else
			returnValue = -1;

		return returnValue;
	}


	/**
	 * Returns the respective integer representation of a string type...
	 * @param type the String representation of a string type...
	 * @return the respective integer representation of a string type...
	 */
	private int stringTypeValue(String type)
	{
		// An unrecognised label yields -1, which would be stored as the string type.
		int returnValue = -1;

		if (type.equals("Expandable Short String"))
			returnValue = 0;
		else if (type.equals("Long String"))
			returnValue = 1;
		else if (type.equals("Nonexpandable Short String"))
			returnValue = 2;

		return returnValue;
	}


	/**
	 * Returns the respective integer representation of a hierarchy mode...
	 *
	 * @param mode the String representation of a hierarchy mode...
	 * @return the respective integer representation of a hierarchy mode...
	 */
	private int hierarchyModeValue(String mode)
	{
		// An unrecognised mode yields -1. equalsRecord() only ignores hierarchyId when the mode is
		// 0.
		int returnValue = -1;

		if (mode.equals("None"))
			returnValue = Field.HIERARCHY_MODE_NONE;
		else if (mode.equals("Current Node Only"))
			returnValue = Field.HIERARCHY_MODE_CURRENT_ONLY;
		else if (mode.equals("Include Children of Current Node"))
			returnValue = Field.HIERARCHY_MODE_INCLUDE_CHILDREN;
		else if (mode.equals("InScribe Access Only"))
			returnValue = Field.HIERARCHY_MODE_INSCRIBE_ONLY;

		return returnValue;
	}


	/**
	 * Returns the integer value of a field type, for use by the database
	 *
	 * @return the integer value of the field type
	 */
	private int fieldTypeValue(String type)
	{
		if (type.equals("Unsearchable"))
			return 0;
		else if (type.equals("String"))
			return 1;
		else if (type.equals("Integer"))
			return 2;
		else if(type.equals("Date"))
			return 3;
		else
			return -1;
	}


	/**
	 * Returns the chosen hierarchy node's id, if no node selected, returns 0...
	 *
	 * @return the chosen hierarchy node's id...
	 */
	private int getHierarchyValue()
	{
		// The "None" String entry and an empty selection both map to id 0.
		if (editComponent.getHierarchy().getSelectedItem() instanceof String)
		{
			return 0;
		}
		else if (editComponent.getHierarchy().getSelectedItem() instanceof CollectionServerFieldTableInfo)
		{
			return ((CollectionServerFieldTableInfo)editComponent.getHierarchy().getSelectedItem()).getTableId();
		}
		else
			return 0;
	}


	/**
	 * Returns the table component chosen table's id...
	 *
	 * @return the table component chosen table's id...
	 */
	private int getTableIdValue()
	{
		if (editComponent.getTableName().getSelectedItem() instanceof CollectionServerFieldTableInfo)
			return ((CollectionServerFieldTableInfo)editComponent.getTableName().getSelectedItem()).getTableId();
		else
			return 0;
	}


	/**
	 * Returns the grouping table id, used for readout of icons from other tables, i.e. Author Portraits
	 * @return the grouping table id, used for readout of icons from other tables, i.e. Author Portraits
	 */
	private int getGroupingTableValue()
	{
		if (editComponent.getGroupingTableId().getSelectedItem() instanceof CollectionServerFieldTableInfo)
			return ((CollectionServerFieldTableInfo)editComponent.getGroupingTableId().getSelectedItem()).getTableId();
		else
			return 0;
	}


	/**
	 * Returns the join component chosen join's id...
	 *
	 * @return the join component chosen join's id...
	 */
	private int getJoinIdValue()
	{
		if (editComponent.getJoinName().getSelectedItem() instanceof CollectionServerFieldTableInfo)
			return ((CollectionServerFieldTableInfo)editComponent.getJoinName().getSelectedItem()).getTableId();
		else
			return 0;
	}


	/**
	 * Returns the field group name component's chosen group's id, -1 if none...
	 *
	 * @return the field group name component's chosen group's id...
	 */
	private int getFieldGroupIdValue()
	{
		// With no group chosen this returns -1, matching the constructor's "no group assigned"
		// convention. The other id helpers return 0 instead.
		if (editComponent.getFieldGroupName().getSelectedItem() instanceof CollectionServerFieldTableInfo)
			return ((CollectionServerFieldTableInfo)editComponent.getFieldGroupName().getSelectedItem()).getTableId();
		else
			return -1;
	}


	/**
	 * Gets the field display order.
	 * @return the field display order of the edit component, or the current one if not a number
	 */
	private int getDisplayOrderValue()
	{
		// Text that is not an integer, for example "1a", keeps the current display order and does
		// not raise an error.
		int value = this.displayOrder;
		try
		{
			value = Integer.parseInt(editComponent.getDisplayOrder().getText());
		}
		catch (Exception e)
		{
			// keep the current display order
		}
		return value;
	}


	/**
	 * Returns the editComponent's combo box item referring to the field's delimiter type...
	 *
	 * @return the editComponent's combo box item referring to the field's delimiter type...
	 */
	private String getDelimiterTypeItem(int type)
	{
		// This is the inverse of delimiterTypeValue(); for example, 3 gives "Comma". Both must be
		// changed together.
		if (type == 1)
			return new String("Multi-field Name");
		else if (type == 2)
			return new String("Single-field Name");
		else if (type == 3)
			return new String("Comma");
		else if (type == 4)
			return new String("Semicolon");
		else
			return new String("None");
	}


	/**
	 * outputs the debugging information for this class
	 * debug weight is 2
	 *
	 * @param debugStr String  debugging string to be output
	 */
	public static void debugOut (String debugStr)
	{
		// This uses debug weight 2. save() and cancel() log at weight 3.
		CollectionServerField.debugOut(debugStr, 2);
	}


	/**
	 * outputs the debugging information for this class
	 * debug weight is supplied
	 *
	 * @param debugStr String  debugging string to be output
	 * @param weight int debug weight
	 */
	public static void debugOut (String debugStr, int weight)
	{
		Debug.debugOut("CollectionServerField: " + debugStr, weight);
	}

}
