/*
 * Wraps one collection-server field definition as an editable admin object, holding the field's
 * stored settings and the lists of table, hierarchy, join, field-group and entity-type choices
 * used to fill its editor. getEditComponent builds a fresh Swing editor from the current values,
 * and save later reads that same editor back, converting combo box labels into stored codes. Each
 * value is written back only when it differs, and the template's server is then told to commit or
 * cancel. equalsRecord compares the stored settings of two instances. Always call getEditComponent
 * before save, because save reads the editor it created.
 */
package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.NodeChildDeterminant;
import com.talrabex.insight.admin.catalog.CatalogTemplate;
import com.talrabex.insight.admin.collserver.fieldstd.CsFieldStandardField;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.Field;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;

public class CollectionServerField
	extends EditableDataObject
	implements IndexedObject, DatabaseRecord, NodeChildDeterminant
{
	/**
	 * Delete mode codes for deleteMode; this class only stores and returns them through
	 * getDeleteMode and setDeleteMode.
	 */
	public static int DELETE_MODE_EDIT = 0;
	public static int DELETE_MODE_DELETE = 1;

	//
	// STATIC FIELDS
	//
	public static int TYPE_STRING_INDEX = 0;
	/**
	 * Positions in the field type combo box, which getEditComponent fills in the order "String",
	 * "Integer".
	 */
	public static int TYPE_INTEGER_INDEX = 1;
	
	//
	// STATIC METHODS
	//

	public static int getFieldTypeIndex(int fieldType) {
		// Only Field.TYPE_INTEGER maps to position 1; every other stored type, including 0 or an
		// unknown code, maps to position 0, so the editor shows "String".
		if (fieldType == Field.TYPE_INTEGER){
			return TYPE_INTEGER_INDEX;
		} else { 
			return TYPE_STRING_INDEX;
		}
	}
	
	//
	// INSTANCE FIELDS
	//
	private CatalogTemplate catalogTemplate = null;

	private int     fieldId            = 0;
	private String  fieldName          = "";
	private String  displayName        = "";
	private String  preferredFieldName = "";
	private int     fieldGroupId       = 0;
	/**
	 * Stored delimiter codes run from 1 to 4, matching the four labels in delimiterTypeValue, so
	 * the default 1 is "Multi-field Name".
	 */
	private int     delimiterType      = 1;
	/**
	 * Stored string type is a position in the string type combo box: 0, 1 or 2, in the order the
	 * labels are added.
	 */
	private int     stringType         = 0;
	private int     tableId            = 0;
	private int     joinId             = 0;
	private int     hierarchyMode      = 0;
	private int     hierarchyId        = 0;
	private boolean searchable         = false;
	private boolean displayedInData    = false;
	private boolean searchPick         = false;
	private boolean multiValue         = false;
	private int     displayOrder       = 0;
	private int     fieldType          = 0;
	private boolean dataFieldSearchable = false;
	private boolean isDate = false;

	/**
	 * Choice lists passed in by the caller and kept by reference. getEditComponent expects every
	 * element of tableNames and fieldGroupNames to be a CollectionServerFieldTableInfo, because
	 * those loops cast without a catch.
	 */
	private Vector tableNames = new Vector();
	private Vector hierarchyValues = new Vector();
	private Vector joinNames = new Vector();
	private Vector fieldGroupNames = new Vector();
	private Vector entityTypeNames = new Vector();

	/**
	 * Label added as the first item of the hierarchy and grouping table combos. Selecting it makes
	 * the id readers return 0, since it is not a CollectionServerFieldTableInfo.
	 */
	private String nullString = "None";
	/**
	 * First item of the join combo; when it is selected, getJoinIdValue returns 0.
	 */
	private String primaryObjectsTable =
		"Resides in Primary Objects Table";
	
	/**
	 * -1 until save runs. After that, choosing the "None" item stores 0, because
	 * getGroupingTableValue defaults to 0.
	 */
	private int groupingTableId = -1;
	private String groupingFieldName = "";
	
	/**
	 * Set only by save, and only while isNewField is true, so it stays 0 for fields built from
	 * stored values.
	 */
	private int entityTypeID = 0;

	/**
	 * Created by each getEditComponent call and read by save and by every private id reader. The
	 * readers dereference it directly, so save fails if it is still null.
	 */
	protected CollectionServerFieldEditComponent editComponent = null;
	/**
	 * Index into CsFieldStandardField.SELECT_LIST_OPTIONS. Values outside that array are kept, but
	 * no combo item is preselected from them.
	 */
	protected int selectListSetting = 1;
	/**
	 * True only for instances made by the short constructor. It decides whether the entity type
	 * chooser is shown and whether save records entityTypeID.
	 */
	protected boolean isNewField = false;
	protected int deleteMode = DELETE_MODE_EDIT;

	//
	//CONSTRUCTORS
	//

	public CollectionServerField(CatalogTemplate catalogTemplate,
		int id,
		Vector tableNames,
		Vector hierarchyValues,
		Vector joinNames,
		Vector fieldGroupNames,
		Vector entityTypeNames)
	{
		// Creates a blank field for the given id. The other settings keep their defaults and the
		// entity type list is stored, which makes the entity type chooser available in the editor.
		this.catalogTemplate = catalogTemplate;
		this.fieldId = id;
		this.tableNames = tableNames;
		this.hierarchyValues = hierarchyValues;
		this.joinNames = joinNames;
		this.fieldGroupNames = fieldGroupNames;
		isNewField = true;
		this.entityTypeNames = entityTypeNames;
	}

	/**
	 * Rebuilds an existing field from its stored settings. No entity type list is passed, so
	 * entityTypeNames stays the empty Vector from its initializer and isNewField stays false.
	 */
	public CollectionServerField(CatalogTemplate catalogTemplate,
		int Id,
		String fieldName,
		String displayName,
		String preferredFieldName,
		int fieldGroupId,
		int delimiterType,
		int stringType,
		int tableId,
		int joinId,
		int hierarchyMode,
		int hierarchyId,
		boolean searchable,
		boolean displayedInData,
		boolean searchPick,
		boolean multiValue,
		int fieldType,
		boolean dataFieldSearchable,
		boolean isDate,
		int displayOrder,
		int groupingTableId,
		String groupingFieldName,
		Vector tableNames,
		Vector hierarchyValues,
		Vector joinNames,
		Vector fieldGroupNames)
	{
		this.catalogTemplate = catalogTemplate;
		this.fieldId = Id;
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
		// multiValue is set only here. The editor has no control for it, but equalsRecord still
		// compares it.
		this.multiValue = multiValue;
		this.displayOrder = displayOrder;
		this.fieldType = fieldType;
		this.dataFieldSearchable = dataFieldSearchable;
		this.isDate = isDate;
		this.displayOrder = displayOrder;
		this.groupingTableId = groupingTableId;
		this.groupingFieldName = groupingFieldName;

		this.tableNames = tableNames;
		this.hierarchyValues = hierarchyValues;
		this.joinNames = joinNames;
		this.fieldGroupNames = fieldGroupNames;
	}

	//
	//PUBLIC METHODS
	//

	public CatalogTemplate getTemplate(){
		return catalogTemplate;
	}

   /**
    * Combo boxes and tree nodes that list this object show the display name, while
    * getNodeChildName returns the internal field name.
    */
   public String toString()
   {
      return displayName;
   }

	public int getIndex()
	{
		return fieldId;
	}

	public String getNodeChildName(){
		return fieldName;
	}
	
	public int getNodeChildIndex(){
		return fieldId;
	}
	
	public void setSelectListSettings(int setting) {
		selectListSetting = setting;
	}
	
	public EditComponent getEditComponent()
	{
		// A new editor is built on every call and replaces any earlier one, so its combo boxes
		// start empty and are filled below.
		editComponent = new CollectionServerFieldEditComponent();
		editComponent.getSearchable().setSelected(searchable);
		editComponent.getDisplayedInData().setSelected(displayedInData);
		editComponent.getSearchPick().setSelected(searchPick);
		editComponent.getFieldName().setText(fieldName);
		editComponent.getFieldName().setInputVerifier(
			new NonEmptyJTextComponentVerifier());
		editComponent.getFieldDisplayName().setText(displayName);
		editComponent.getFieldDisplayName().setInputVerifier(
			new NonEmptyJTextComponentVerifier());
		editComponent.getPreferredFieldName().setText(preferredFieldName);
		editComponent.getDisplayOrder().setText(displayOrder + "");
		editComponent.getDisplayOrder().setInputVerifier(
			new IntegerJTextComponentVerifier());
		editComponent.getIsDate().setSelected(isDate);
		editComponent.getDataFieldSearchable().setSelected(dataFieldSearchable);

		//Loading delimiterType
		editComponent.getDelimiterType().addItem(
			new String("Multi-field Name"));
		editComponent.getDelimiterType().addItem(
			new String("Single-field Name"));
		editComponent.getDelimiterType().addItem(new String("Comma"));
		editComponent.getDelimiterType().addItem(new String("Semicolon"));
		// The stored code is turned back into a label here. An unknown code gives "None", which is
		// not one of the four items just added.
		editComponent.getDelimiterType().setSelectedItem(
			getDelimiterTypeItem(delimiterType));

		//Loading stringType
		editComponent.getStringType().addItem(new String("Expandable Short String"));
		editComponent.getStringType().addItem(new String("Long String"));
		editComponent.getStringType().addItem(new String("Nonexpandable Short String"));
		// The stored string type is used directly as a list position, which works because
		// stringTypeValue maps the same labels to 0, 1 and 2 in this order.
		editComponent.getStringType().setSelectedIndex(stringType);

		//Loading hierarchyMode
		editComponent.getHierarchyMode().addItem(new String("None"));
		editComponent.getHierarchyMode().addItem(
			new String("Current Node Only"));
		editComponent.getHierarchyMode().addItem(
			new String("Include Children of Current Node"));
		editComponent.getHierarchyMode().addItem(
			new String("Inscribe Access Only"));
		// The stored mode is used as a list position here, while save maps the chosen label
		// through the Field.HIERARCHY_MODE_* constants. The two sides agree only if those
		// constants are 0 to 3 in this label order.
		editComponent.getHierarchyMode().setSelectedIndex(
			hierarchyMode);

		//Loading fieldType
		editComponent.getFieldType().addItem(new String("String"));
		editComponent.getFieldType().addItem(new String("Integer"));

		editComponent.getFieldType().setSelectedIndex(getFieldTypeIndex(fieldType));

		//Select list values
		String[] select_options = CsFieldStandardField.SELECT_LIST_OPTIONS;
		for (int i = 0; i < select_options.length; i++) {
			editComponent.getSelectListComboBox().addItem(select_options[i]);
		}
		// getSelectedIndex later yields positions in this same array. If the setting is out of
		// range, the combo keeps its automatic selection of the first item added.
		if (selectListSetting >= 0 &&
			selectListSetting < select_options.length) {
			editComponent.getSelectListComboBox().setSelectedItem(
				select_options[selectListSetting]);
		}

		//Loading hierarchy
		editComponent.getHierarchy().addItem(nullString);
		// Only the single addItem line is the loop body. The braced block that follows runs once,
		// after all items have been added.
		for (int i = 0; i < hierarchyValues.size(); i++)
			editComponent.getHierarchy().addItem(hierarchyValues.elementAt(i));
		{
			// Starts from "None", so a hierarchyId that matches no element (for example 0 or -1)
			// leaves "None" selected.
			editComponent.getHierarchy().setSelectedItem(nullString);
			{

				//try to locate and set hierarchy selected item
				Enumeration hierarchyList = hierarchyValues.elements();
				// The loop does not stop at a match, so if several elements share hierarchyId, the
				// last one stays selected.
				while (hierarchyList.hasMoreElements()) {
					Object hierarchy = null;
					try {
						hierarchy =
							(CollectionServerFieldTableInfo) hierarchyList
								.nextElement();
					}
					//in case the element is not a table info
					catch (ClassCastException cce) {
					}

					if (hierarchy != null) {
						if (((CollectionServerFieldTableInfo) hierarchy)
							.getTableId()
							== hierarchyId)
							editComponent.getHierarchy().setSelectedItem(
								hierarchy);
					}
				}
			}
		}

		//Loading tableName
		for (int i = 0; i < tableNames.size(); i++)
			editComponent.getTableName().addItem(tableNames.elementAt(i));
		{

			//try to locate and set table selected item
			Enumeration tableList = tableNames.elements();
			// No catch around this cast: a tableNames element of any other type throws
			// ClassCastException out of getEditComponent.
			while (tableList.hasMoreElements()) {
				CollectionServerFieldTableInfo table =
					(CollectionServerFieldTableInfo) tableList.nextElement();
				if (table.getTableId() == tableId) {
					editComponent.getTableName().setSelectedItem(table);
				}
			}
		}

		//Loading joinName
		editComponent.getJoinName().addItem(primaryObjectsTable);
		for (int i = 0; i < joinNames.size(); i++)
			editComponent.getJoinName().addItem(joinNames.elementAt(i));
		{

			//try to locate and set join selected item
			Enumeration joinList = joinNames.elements();
			// Elements that are not table info objects make the cast throw, and the catch selects
			// the primary objects label. The loop keeps going, so a later element whose id equals
			// joinId still replaces that choice.
			while (joinList.hasMoreElements()) {
				Object join = null;
				try {
					join =
						(CollectionServerFieldTableInfo) joinList.nextElement();
				} catch (ClassCastException cce) {
					//IGNORE: meaning that this is primary objects table
					editComponent.getJoinName().setSelectedItem(primaryObjectsTable);
				}

				if (join != null) {
					if (((CollectionServerFieldTableInfo) join)
						.getTableId()
						== joinId)
						editComponent.getJoinName().setSelectedItem(join);
				}
			}
		}

		//Loading fieldGroupName
		for (int i = 0; i < fieldGroupNames.size(); i++)
			editComponent.getFieldGroupName().addItem(fieldGroupNames.elementAt(i));
		{

			//try to locate and set fieldGroup selected item
			Enumeration fieldGroupList = fieldGroupNames.elements();
			// Unlike the hierarchy and table loops, this one stops at the first match, so the
			// earliest element with fieldGroupId wins.
			while (fieldGroupList.hasMoreElements()) {
				CollectionServerFieldTableInfo fieldGroup =
					(CollectionServerFieldTableInfo) fieldGroupList.nextElement();
				if (fieldGroup.getTableId() == fieldGroupId) {
					editComponent.getFieldGroupName().setSelectedItem(
						fieldGroup);
					break;
				}
			}
		}
		// The entity type chooser is only meaningful when a field is created; existing fields hide
		// it and save ignores it.
		if (isNewField) {
			editComponent.setEntityTypeVisible(true);
			for (Iterator i = entityTypeNames.iterator(); i.hasNext();) {
				editComponent.getEntityTypeName().addItem(i.next());
			}
		}
		else {
			editComponent.setEntityTypeVisible(false);
		}
		
		// The grouping table combo reuses tableNames with "None" in front. The default
		// groupingTableId of -1 matches no table, so "None" stays selected.
		editComponent.getGroupingTableId().addItem(nullString);
		for (int i = 0; i < tableNames.size(); i++)
			editComponent.getGroupingTableId().addItem(tableNames.elementAt(i));
		{

			//try to locate and set table selected item
			Enumeration tableList = tableNames.elements();
			while (tableList.hasMoreElements()) {
				CollectionServerFieldTableInfo table =
					(CollectionServerFieldTableInfo) tableList.nextElement();
				if (table.getTableId() == groupingTableId) {
					editComponent.getGroupingTableId().setSelectedItem(table);
				}
			}
		}
		editComponent.getGroupingFieldName().setText(groupingFieldName);
		
		return editComponent;
	}

	public void save()
	{
		debugOut("Save...", Debug.HIGH);
		// Cleared here and read at the end to choose between commit and cancel. This method never
		// sets it to true itself, so any true value comes from the inherited hasChanged calls or
		// other inherited code.
		requiresCommit = false;
		
		if (hasChanged(new Boolean(searchable),
			new Boolean(editComponent.getSearchable().isSelected()))) {
			searchable = editComponent.getSearchable().isSelected();
		}
		if (hasChanged(new Boolean(displayedInData),
			new Boolean(editComponent.getDisplayedInData().isSelected()))) {
			displayedInData = editComponent.getDisplayedInData().isSelected();
		}
		if (hasChanged(new Boolean(searchPick),
			new Boolean(editComponent.getSearchPick().isSelected()))) {
			searchPick = editComponent.getSearchPick().isSelected();
		}
		if (hasChanged(fieldName, editComponent.getFieldName().getText())) {
			fieldName = editComponent.getFieldName().getText();
		}
		if (hasChanged(displayName, editComponent.getFieldDisplayName().getText())) {
		    displayName = editComponent.getFieldDisplayName().getText();
		}		
		if (hasChanged(
			preferredFieldName,
			editComponent.getPreferredFieldName().getText())) {
			preferredFieldName =
				editComponent.getPreferredFieldName().getText();
		}
		// The selected label is converted to a stored code. For example, "Comma" gives 3, and a
		// label not in delimiterTypeValue gives -1.
		if (hasChanged(
			delimiterType,
			delimiterTypeValue(
				(String) editComponent.getDelimiterType().getSelectedItem()))) {
			delimiterType =
				delimiterTypeValue(
					(String) editComponent.getDelimiterType().getSelectedItem());
		}
		if (hasChanged(
			stringType,
			stringTypeValue(
				(String) editComponent.getStringType().getSelectedItem()))) {
			stringType =
				stringTypeValue(
					(String) editComponent.getStringType().getSelectedItem());
		}
		// The id readers return defaults when nothing real is selected: 0 for table, join and
		// hierarchy, and -1 for field group and entity type.
		if (hasChanged(tableId, getTableIdValue())) {
			tableId = getTableIdValue();
		}
		if (hasChanged(joinId, getJoinIdValue())) {
			joinId = getJoinIdValue();
		}
		if (hasChanged(fieldGroupId, getFieldGroupIdValue())) {
			fieldGroupId = getFieldGroupIdValue();
		}
		if (isNewField) {
			entityTypeID = getEntityTypeIdValue();
		}
		// A display order that does not parse as an integer keeps the old value, so it never
		// counts as a change.
		if (hasChanged(displayOrder, getDisplayOrderValue())) {
			displayOrder = getDisplayOrderValue();
		}
		if (hasChanged(
			hierarchyMode,
			hierarchyModeValue(
				(String) editComponent.getHierarchyMode().getSelectedItem()))) {
			hierarchyMode =
				hierarchyModeValue(
					(String) editComponent
						.getHierarchyMode()
						.getSelectedItem());
		}
		if (hasChanged(hierarchyId, getHierarchyValue())) {
			hierarchyId = getHierarchyValue();
		}
		if (hasChanged(
			new Boolean(dataFieldSearchable),
			new Boolean(editComponent.getDataFieldSearchable().isSelected()))) {
			dataFieldSearchable =
				editComponent.getDataFieldSearchable().isSelected();
		}
		if (hasChanged(
			new Boolean(isDate),
			new Boolean(editComponent.getIsDate().isSelected()))) {
			isDate = editComponent.getIsDate().isSelected();
		}
		// Stored field type codes come from fieldTypeValue, where "String" is 1 and "Integer" is
		// 2.
		if (hasChanged(
			fieldType,
			fieldTypeValue(
				(String) editComponent.getFieldType().getSelectedItem()))) {
			fieldType =
				fieldTypeValue(
					(String) editComponent.getFieldType().getSelectedItem());
		}
		if (hasChanged(groupingTableId, getGroupingTableValue())) {
			groupingTableId = getGroupingTableValue();
		}
		if (hasChanged(groupingFieldName, editComponent.getGroupingFieldName().getText())) {
			groupingFieldName = editComponent.getGroupingFieldName().getText();
		}
		// getSelectedIndex returns -1 when nothing is selected. The range check then keeps the
		// previous setting, even though the change test was passed.
		if (hasChanged(
			selectListSetting,
			editComponent.getSelectListComboBox().getSelectedIndex())) {
				String[] select_options = 
					CsFieldStandardField.SELECT_LIST_OPTIONS;
				int current = 
					editComponent.getSelectListComboBox().getSelectedIndex();
				if ((current >= 0) && 
					(current < select_options.length)) {
						selectListSetting = current;
				}
		}
		// Marked complete before the server call, whether the edit ends in a commit or a cancel.
		creationCompleted = true;
		if (requiresCommit){
			catalogTemplate.getServer().commitDataObject(this);
		} else {
			catalogTemplate.getServer().cancelEdit(this);
		}
	}

	public void cancel()
	{
		debugOut("Cancel...", Debug.HIGH);
		// Drops the editor, so calling save after cancel without a new getEditComponent would
		// dereference null.
		editComponent = null;
		catalogTemplate.getServer().cancelEdit(this);
	}

	public String getEditWindowTitle()
	{
		return "Edit Field - " + fieldName;
	}

	public ImageIcon getEditWindowIcon()
	{
		return IconMaker.createImage(
			"images/collection-server-fields-node-icon.gif");
	}

	public String getUniqueIdentifier()
	{
		// Identity is the field id as decimal text, so id 42 gives "42".
		return "" + getIndex();
	}

	/**
	 * Two fields are equal when their ids match, whatever their other settings. Any other kind of
	 * object falls back to the inherited equality.
	 */
	public boolean equals(Object o)
	{
		if (o instanceof CollectionServerField) {
			CollectionServerField csField = (CollectionServerField) o;
			return this.fieldId == csField.getFieldId();
		} else
			return super.equals(o);
	}

	public boolean equalsRecord(DatabaseRecord object)
	{
		if (object instanceof CollectionServerField) {
			CollectionServerField actual = (CollectionServerField) object;

			// Only this record is modified here. When the mode is "None", this hierarchy id is
			// forced to -1 and the compared id is treated as -1, so a leftover id cannot make
			// otherwise equal records differ.
			int actualHierarchyId = actual.getHierarchyId();
			if (this.hierarchyMode == Field.HIERARCHY_MODE_NONE) {
				this.hierarchyId = -1; //Assures that 'None' Hierarchy values work equal
				actualHierarchyId = -1;
			}

			// These checks stop at the first difference. Only settings that are stored or edited
			// are compared; displayOrder, selectListSetting and entityTypeID are not included.
			if (this.fieldId != actual.getFieldId())
				return false;
			if (!stringsAreEqual(this.fieldName, actual.getFieldName()))
				return false;
			if (!stringsAreEqual(this.displayName, actual.getDisplayName()))
				return false;
			if (this.fieldGroupId != actual.getFieldGroupId())
				return false;
			if (this.delimiterType != actual.getDelimiterType())
				return false;
			if (this.stringType != actual.getStringType())
				return false;
			if (this.tableId != actual.getTableId())
				return false;
			if (this.joinId != actual.getJoinId())
				return false;
			if (this.hierarchyMode != actual.getHierarchyMode())
				return false;
			if (this.hierarchyId != actualHierarchyId)
				return false;
			if (!stringsAreEqual(
				this.preferredFieldName,
				actual.getPreferredFieldName()))
				return false;
			if (this.searchable != actual.getSearchable())
				return false;
			if (this.displayedInData != actual.getDisplayedInData())
				return false;
			if (this.searchPick != actual.getSearchPick())
				return false;
			if (this.multiValue != actual.getMultiValue())
				return false;
			if (this.fieldType != actual.getFieldType())
				return false;
			if (this.dataFieldSearchable != actual.getDataFieldSearchable())
				return false;
			if (this.isDate != actual.getIsDate())
				return false;
			if (this.groupingTableId != actual.getGroupingTableId())
				return false;
			if (!stringsAreEqual(this.groupingFieldName, actual.getGroupingFieldName()))
				return false;
			
			return true;
		}
		return false;
	}

	//
	// PUBLIC ACCESS METHODS
	//

	public int getFieldId()
	{
		return fieldId;
	}

	public String getFieldName()
	{
		return fieldName;
	}
	
	public String getDisplayName(){
		return displayName;
	}

	public String getPreferredFieldName()
	{
		return preferredFieldName;
	}

	public int getDelimiterType()
	{
		return delimiterType;
	}

	public int getStringType()
	{
		return stringType;
	}

	public int getTableId()
	{
		return tableId;
	}

	public int getJoinId()
	{
		return joinId;
	}

	public int getFieldGroupId()
	{
		return fieldGroupId;
	}
	
	public int getEntityTypeId() {
		return entityTypeID;
	}
	
	public int getHierarchyMode()
	{
		return hierarchyMode;
	}

	public int getHierarchyId()
	{
		return hierarchyId;
	}

	public boolean getSearchable()
	{
		return searchable;
	}

	public boolean getDisplayedInData()
	{
		return displayedInData;
	}

	public boolean getSearchPick()
	{
		return searchPick;
	}

	public boolean getMultiValue()
	{
		return multiValue;
	}
	
	public boolean getDataFieldSearchable() {
		return dataFieldSearchable; 
	}
	
	public int getFieldType(){
		return fieldType;	
	}
	
	public boolean getIsDate(){
		return isDate;
	}
	
	public int getDisplayOrder(){
		return displayOrder;
	}
	
	public int getGroupingTableId() {
		return groupingTableId;
	}
	
	public String getGroupingFieldName(){
		return groupingFieldName;
	}
	
	public Vector getHierarchyValues() {
		return hierarchyValues;
	}
	
	public Vector getTableNames() {
		return tableNames;
	}
	
	public Vector getJoinNames() {
		return joinNames;
	}
	
	public Vector getFieldGroupNames() {
		return fieldGroupNames;
	}
	
	public void setHierarchyId(int id) {
		hierarchyId = id;
	}
	
	
	//
	// PRIVATE METHODS
	//

	private int delimiterTypeValue(String delimiterTypeName)
	{
		// Maps a delimiter label to its stored code, 1 to 4 in the order the labels are added to
		// the combo, or -1 for any other text. It calls equals on the argument, so a null label
		// throws NullPointerException.
		int delimiterTypeIndex = -1;
		if (delimiterTypeName.equals("Multi-field Name"))
			delimiterTypeIndex = 1;
		else if (delimiterTypeName.equals("Single-field Name"))
			delimiterTypeIndex = 2;
		else if (delimiterTypeName.equals("Comma"))
			delimiterTypeIndex = 3;
		else if (delimiterTypeName.equals("Semicolon"))
			delimiterTypeIndex = 4;
		else
			delimiterTypeIndex = -1;
		return delimiterTypeIndex;
	}

	private int stringTypeValue(String stringTypeName)
	{
		int stringTypeIndex = -1;
		if (stringTypeName.equals("Expandable Short String"))
			stringTypeIndex = 0;
		else if (stringTypeName.equals("Long String"))
			stringTypeIndex = 1;
		else if (stringTypeName.equals("Nonexpandable Short String"))
			stringTypeIndex = 2;
		else
			stringTypeIndex = -1;
		return stringTypeIndex;
	}

	private int hierarchyModeValue(String hierarchyModeName)
	{
		// Maps a hierarchy label to the matching Field constant, or -1 for unknown text. Example:
		// "Current Node Only" gives Field.HIERARCHY_MODE_CURRENT_ONLY.
		int hierarchyModeIndex = -1;
		if (hierarchyModeName.equals("None"))
			hierarchyModeIndex = Field.HIERARCHY_MODE_NONE;
		else if (hierarchyModeName.equals("Current Node Only"))
			hierarchyModeIndex = Field.HIERARCHY_MODE_CURRENT_ONLY;
		else if (hierarchyModeName.equals("Include Children of Current Node"))
			hierarchyModeIndex = Field.HIERARCHY_MODE_INCLUDE_CHILDREN;
		else if (hierarchyModeName.equals("Inscribe Access Only"))
			hierarchyModeIndex = Field.HIERARCHY_MODE_INSCRIBE_ONLY;
		else
			hierarchyModeIndex = -1;
		return hierarchyModeIndex;
	}

	private int fieldTypeValue(String fieldTypeName)
	{
		int fieldTypeIndex = -1;
		// These codes differ from the combo positions used when loading: "Integer" is position 1
		// but code 2, and "String" is position 0 but code 1.
		if (fieldTypeName.equals("Integer"))
			fieldTypeIndex = 2;
		else if (fieldTypeName.equals("String"))
			fieldTypeIndex = 1;
		else
			fieldTypeIndex = -1;
		return fieldTypeIndex;
	}

	private int getHierarchyValue()
	{
		int hierarchy;
		Object hierarchyObject =
			editComponent.getHierarchy().getSelectedItem();

		// The "None" label is a String, so choosing it stores 0; any other non-table item also
		// gives 0.
		if (hierarchyObject instanceof String) {
			//no selection made
			hierarchy = 0;
		} else if (hierarchyObject instanceof CollectionServerFieldTableInfo) {
			hierarchy =
				((CollectionServerFieldTableInfo) editComponent
					.getHierarchy()
					.getSelectedItem())
					.getTableId();
		} else {
			//leave type as invalid
			hierarchy = 0;
		}

		return hierarchy;
	}

	private int getTableIdValue()
	{
		int table = 0;
		if (editComponent.getTableName().getSelectedItem()
			instanceof CollectionServerFieldTableInfo) {
			table =
				((CollectionServerFieldTableInfo) editComponent
					.getTableName()
					.getSelectedItem())
					.getTableId();
		}

		return table;
	}

	private int getGroupingTableValue()
	{
		int groupTable = 0;
		if (editComponent.getGroupingTableId().getSelectedItem()
				instanceof CollectionServerFieldTableInfo) {
				groupTable =
					((CollectionServerFieldTableInfo) editComponent
						.getGroupingTableId()
						.getSelectedItem())
						.getTableId();
			}
	
		return groupTable;
	}
	
	
	private int getJoinIdValue()
	{
		int join = 0;
		if (editComponent.getJoinName().getSelectedItem()
			instanceof CollectionServerFieldTableInfo) {
			join =
				((CollectionServerFieldTableInfo) editComponent
					.getJoinName()
					.getSelectedItem())
					.getTableId();
		}
		return join;
	}

	private int getFieldGroupIdValue()
	{
		// A local variable that shadows the fieldGroupId field, so the stored value is not touched
		// here.
		int fieldGroupId = -1; //-1 when no field group is selected
		if (editComponent.getFieldGroupName().getSelectedItem()
			instanceof CollectionServerFieldTableInfo) {
			fieldGroupId =
				((CollectionServerFieldTableInfo) editComponent
					.getFieldGroupName()
					.getSelectedItem())
					.getTableId();
		}
		return fieldGroupId;
	}
	
	private int getEntityTypeIdValue() {
		// -1 when the chooser has no table info selected, for example when entityTypeNames was
		// empty.
		int entityTypeId = -1;
		Object entityTypeObject = editComponent.getEntityTypeName().getSelectedItem();
		if (entityTypeObject instanceof CollectionServerFieldTableInfo) {
			entityTypeId = 
				((CollectionServerFieldTableInfo) entityTypeObject)
				.getTableId();
		}
		return entityTypeId;
	}
	
	private int getDisplayOrderValue()
	{
		int displayOrderValue = displayOrder; //default to old value
		// parseInt rejects surrounding spaces and non-digits, so " 5" or "abc" falls back to the
		// current displayOrder.
		try{
			displayOrderValue = Integer.parseInt(editComponent.getDisplayOrder()
				.getText());
		} catch (Exception e){
			//use old one
		}
		return displayOrderValue;
	}

	private String getDelimiterTypeItem(int delimiterTypeIndex)
	{
		String delimiterTypeName = null;
		// Reverse of delimiterTypeValue. Codes outside 1 to 4, including the 0 and -1 cases, give
		// "None".
		if (delimiterTypeIndex == 1)
			delimiterTypeName = new String("Multi-field Name");
		else if (delimiterTypeIndex == 2)
			delimiterTypeName = new String("Single-field Name");
		else if (delimiterTypeIndex == 3)
			delimiterTypeName = new String("Comma");
		else if (delimiterTypeIndex == 4)
			delimiterTypeName = new String("Semicolon");
		else
			delimiterTypeName = new String("None");
		return delimiterTypeName;
	}
	
	//
	// debug methods
	//

	/**
	 * Prints a debug message at level 2.
	 */
	public static void debugOut(String str)
	{
		debugOut(str, Debug.MEDIUM);
	}

	public static void debugOut(String str, int level)
	{
		// Adds the class-name prefix so this class's messages can be told apart in the shared
		// Debug output.
		Debug.debugOut("CollectionServerField: " + str, level);
	}
	
	public int getDeleteMode() {
		return deleteMode;
	}
	
	public void setDeleteMode(int mode) {
		deleteMode = mode;
	}
}
