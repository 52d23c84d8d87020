package com.talrabex.insight.admin.collserver.field;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.InsightAdministrator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * UI used to edit Fields
 */

public class CollectionServerFieldEditComponent extends EditComponent
{
	/**
	 * Checkbox to turn on/off field for user searches at the Collection Server.
	 */
	private JCheckBox searchable = new JCheckBox("Keyword Searchable");

	/**
	 * Checkbox to turn on/off field for displaying in the detail view.
	 */
	private JCheckBox displayedInData = new JCheckBox("Displayed in Data");

	/**
	 * Checkbox to turn on/off field for searching by a single value.
	 */
	private JCheckBox searchPick = new JCheckBox("Search Pick Field (browser)");

	/**
	 * Label for the l10n field label to be used.
	 */
	private JLabel fieldDisplayNameLabel = new JLabel("Field Display Name:");

	/**
	 * UI component for the l10n field label to be used.
	 */
	private JTextField fieldDisplayName = new JTextField(15);

	/**
	 * Label for the name to use to identify fields.
	 */
	private JLabel fieldNameLabel = new JLabel("Field Name:");

	/**
	 * UI component for the name to use to identify fields.
	 */
	private JTextField fieldName = new JTextField(15);

	/**
	 * Label for the delimiter used when parsing a composite field into its individual values.
	 */
	private JLabel delimiterTypeLabel = new JLabel("Delimiter Type:");

	/**
	 * UI component used to select a valid delimiter for this object.
	 */
	private JComboBox delimiterType = new JComboBox();

	/**
	 * UI component corresponds to Java type for returned field value.
	 */
	private JLabel stringTypeLabel = new JLabel("String Type:");

	/**
	 * UI component allows selection of Java type for returned field value
	 */
	private JComboBox stringType = new JComboBox();

	/**
	 * UI used for returning the type of hierarchy to use in the browse tree.
	 */
	private JLabel hierarchyModeLabel = new JLabel("Hierarchy Mode:");

	/**
	 * UI component allows the selection of this field's hiearchy mode from
	 * a list of available hiearchy modes.
	 */
	private JComboBox hierarchyMode = new JComboBox();

	/**
	 * UI used for returning the AttributeHierarchy for this Field.
	 */
	private JLabel hierarchyLabel = new JLabel("Hierarchy:");

	/**
	 * UI used for viewing or editing the AttributeHierarchy for this Field.
	 */
	private JComboBox hierarchy = new JComboBox();

	/**
	 * UI used to note the name of the primary table this field belongs to.
	 */
	private JLabel tableNameLabel = new JLabel("Table Name:");

	/**
	 * UI Component controls the name of the primary table this field belongs to .
	 */
	private JComboBox tableName = new JComboBox();

	/**
	 * UI used to note the name of secondary tables joined to primary table this field uses .
	 */
	private JLabel joinNameLabel = new JLabel("Joined Tables:");

	/**
	 * UI Component controls secondary tables joined to primary table this field uses.
	 */
	private JComboBox joinName = new JComboBox();

	/**
	 * UI Component allow searching by this field
	 */
	private JCheckBox dataFieldSearchable = new JCheckBox("Data Field Searchable (browser)");

	/**
	 * UI Component controls whether this field is a fuzzy date or not.
	 */
	private JCheckBox isDate = new JCheckBox("Fuzzy Date Field");

	/**
	 * Editing UI used to display the field type.
	 */
	private JLabel fieldTypeLabel = new JLabel("Field Type:");

	/**
	 * Editing UI used to change a field type
	 */
	private JComboBox fieldType = new JComboBox();

	/**
	 * The label for the field group name combo.
	 */
	private JLabel fieldGroupNameLabel = new JLabel("Field Group Name:");

	/**
	 * The drop down where user can specify the group this field belongs to.
	 */
	private JComboBox fieldGroupName = new JComboBox();

	/**
	 * Label for Preferred Name Field.
	 */
	private JLabel preferredFieldNameLabel = new JLabel("Preferred Field (Optional)");

	/**
	 * Field to enter preferredName into.
	 */
	private JTextField preferredFieldName = new JTextField(15);

	/**
	 * Label for the displayOrder field.
	 */
	private JLabel displayOrderLabel = new JLabel("Display Order");

	/**
	 * Field to display and edit the displayOrder.
	 */
	private JTextField displayOrder = new JTextField(5);

	/**
	 * UI component for SelectList selector
	 */
	private JLabel selectListLabel = new JLabel("Select List (browser)");

	/**
	 * UI component for SelectList selector
	 */
	private JComboBox selectListComboBox = new JComboBox();

	/**
	 * Grouping tableId label.
	 */
	private JLabel groupingTableIdLabel = new JLabel("Grouping Table");

	/**
	 * UI component for the Grouping table selector.
	 */
	private JComboBox groupingTableId  = new JComboBox();

	/**
	 * UI component for the groupingFieldName field.
	 */
	private JLabel groupingFieldNameLabel = new JLabel("Grouping Field Name");

	/**
	 * UI component for the groupingFieldName field.
	 */
	private JTextField groupingFieldName = new JTextField(15);

	/**
	 *  Creates a new instance of CollectionServerFieldEditComponent
	 */

	public CollectionServerFieldEditComponent()
	{
			super();
			initComponents();
	}

	/**
	 *  Initializes the required GUI components.
	 */
	private void initComponents()
	{
			// Enables or disables the hierarchy combo whenever the mode selection changes, so a
			// mode at index 0 leaves no hierarchy to pick.
			hierarchyMode.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					typeComboBoxItemStateChanged(evt);
				}
			});

			// One constraints object is reused for every cell, so any setting changed for one
			// component carries over to all later ones unless reset.
			GridBagLayout gridBagLayout = new GridBagLayout();
			GridBagConstraints gridBagConstraints = new GridBagConstraints();

			this.setLayout(gridBagLayout);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			// Every cell shares this weight, so extra width is split evenly between the label
			// column and the editor column.
			gridBagConstraints.weightx = 4;
			gridBagConstraints.anchor = GridBagConstraints.WEST;

			gridBagConstraints.gridx = 0;
			this.add(fieldNameLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			// Fill stays HORIZONTAL from here on, so every later label and checkbox is stretched
			// too, not just the editor components.
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			this.add(fieldName, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			this.add(fieldDisplayNameLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(fieldDisplayName, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			this.add(fieldGroupNameLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(fieldGroupName, gridBagConstraints);

			// UI used to note the name of the primary table this field belongs to.
			gridBagConstraints.gridx = 0;
			// Rows run 0 to 17 in a fixed order; inserting a row means renumbering every gridy
			// below it.
			gridBagConstraints.gridy = 3;
			this.add(tableNameLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(tableName, gridBagConstraints);

			// UI used to note the name of secondary tables joined to primary table this field uses.
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 4;
			this.add(joinNameLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(joinName, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 5;
			this.add(delimiterTypeLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(delimiterType, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 6;
			this.add(stringTypeLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(stringType, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 7;
			this.add(fieldTypeLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(fieldType, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 8;
			this.add(hierarchyModeLabel,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(hierarchyMode, gridBagConstraints);

			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 9;
			this.add(hierarchyLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(hierarchy, gridBagConstraints);

			gridBagConstraints.gridy = 10;
			gridBagConstraints.gridx = 0;
			this.add(groupingTableIdLabel,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(groupingTableId, gridBagConstraints);

			gridBagConstraints.gridy = 11;
			gridBagConstraints.gridx = 0;
			this.add(groupingFieldNameLabel,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(groupingFieldName, gridBagConstraints);

			gridBagConstraints.gridy = 12;
			gridBagConstraints.gridx = 0;
			this.add(preferredFieldNameLabel,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(preferredFieldName, gridBagConstraints);

			gridBagConstraints.gridy = 13;
			gridBagConstraints.gridx = 0;
			this.add(displayOrderLabel,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(displayOrder, gridBagConstraints);

			gridBagConstraints.gridy = 14;
			gridBagConstraints.gridx = 0;
			this.add(selectListLabel, gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(selectListComboBox, gridBagConstraints);

			// The four checkboxes share rows two per row instead of having their own labels.
			gridBagConstraints.gridy = 15;
			gridBagConstraints.gridx = 0;
			this.add(searchable,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(searchPick,gridBagConstraints);

			gridBagConstraints.gridy = 16;
			gridBagConstraints.gridx = 0;
			this.add(displayedInData,gridBagConstraints);

			gridBagConstraints.gridx = 1;
			this.add(dataFieldSearchable,gridBagConstraints);

			gridBagConstraints.gridy = 17;
			gridBagConstraints.gridx = 0;
			// Last row; isDate sits alone in column 0 with column 1 left empty.
			this.add( isDate,gridBagConstraints);
	}


	/**
	 * Returns the searchable checkbox.
	 * @return The searchable checkbox.
	 */
	public JCheckBox getSearchable()
	{
		return searchable;
	}


	/**
	 * Returns the displayedInData checkbox.
	 * @return The displayedInData checkbox.
	 */
	public JCheckBox getDisplayedInData()
	{
		return displayedInData;
	}

	/**
	 * Returns the searchPick checkbox.
	 * @return The searchPick checkbox.
	 */
	public JCheckBox getSearchPick()
	{
		return searchPick;
	}

	/**
	 * Returns the fieldDisplayName text field.
	 * @return The fieldDisplayName text field.
	 */
	public JTextField getFieldDisplayName()
	{
		return fieldDisplayName;
	}

	/**
	 * Returns the fieldName text field.
	 * @return The fieldName text field.
	 */
	public JTextField getFieldName()
	{
		return fieldName;
	}

	/**
	 * Returns the delimiterType combo box.
	 * @return The delimiterType combo box.
	 */
	public JComboBox getDelimiterType()
	{
		return delimiterType;
	}

	/**
	 * Returns the stringType combo box.
	 * @return The stringType combo box.
	 */
	public JComboBox getStringType()
	{
		return stringType;
	}

	/**
	 * Returns the hierarchyMode combo box.
	 * @return The hierarchyMode combo box.
	 */
	public JComboBox getHierarchyMode()
	{
		return hierarchyMode;
	}

	/**
	 * Returns the hierarchy combo box.
	 * @return The hierarchy combo box.
	 */
	public JComboBox getHierarchy()
	{
		return hierarchy;
	}

	/**
	 * Returns the tableName combo box.
	 * @return The tableName combo box.
	 */
	public JComboBox getTableName()
	{
		return tableName;
	}

	/**
	 * Returns the joinName combo box.
	 * @return The joinName combo box.
	 */
	public JComboBox getJoinName()
	{
		return joinName;
	}

	/**
	 * Returns the isDate checkbox.
	 * @return The isDate checkbox.
	 */
	public JCheckBox getIsDate()
	{
		return isDate;
	}

	/**
	 * Returns the dataFieldSearchable checkbox.
	 * @return The dataFieldSearchable checkbox.
	 */
	public JCheckBox getDataFieldSearchable()
	{
		return dataFieldSearchable;
	}

	/**
	 * Returns the JComboBox that shows what type of field this is.
	 * @return the field type selector.
	 */
	public JComboBox getFieldType()
	{
		return fieldType;
	}

	public JComboBox getFieldGroupName()
	{
		return fieldGroupName;
	}

	/**
	 * Returns the preferred field name textbox
	 * @return the preferred field name textbox
	 */
	public JTextField getPreferredFieldName()
	{
		return preferredFieldName;
	}

	/**
	 * Returns the displayOrder textbox.
	 * @return the displayOrder textbox.
	 */
	public JTextField getDisplayOrder()
	{
		return displayOrder;
	}

	/**
	 * Returns the combobox for the select lists.
	 * @return The combobox for the select lists.
	 */
	public JComboBox getSelectListComboBox()
	{
		return selectListComboBox;
	}


	/**
	 * Returns the combobox for the grouping table.
	 * @return The combobox for the grouping table.
	 */
	public JComboBox getGroupingTableId()
	{
		return groupingTableId;
	}

	/**
	 * Returns the text box for the groupingFieldName field.
	 * @return The textbox for the groupingFieldName field.
	 */
	public JTextField getGroupingFieldName()
	{
		return groupingFieldName;
	}

	/**
	 * Manages JComboBox events.
	 * @param evt The event to handle.
	 */
	private void typeComboBoxItemStateChanged(ItemEvent evt)
	{
		// Only events from hierarchyMode are acted on, so this handler can be attached to other
		// combos without side effects. Index 0 disables the hierarchy selector; any other index
		// enables it. Both selection and deselection events run this, and the result depends only
		// on the current index.
		if (evt.getSource().equals(hierarchyMode))
			hierarchy.setEnabled(hierarchyMode.getSelectedIndex() != 0);
	}

	/**
	 * Drops the select list row from the panel; the null checks only guard the fields, which are
	 * set at construction.
	 */
	public void removeSelectListFields()
	{
		if(selectListLabel != null)
			remove(selectListLabel);

		if(selectListComboBox != null)
			remove(selectListComboBox);
	}


	/**
	 * Runs this form's own check first, then the inherited checks. Because of the short-circuit,
	 * super.verify() is skipped when the hierarchy check fails, so only one warning dialog
	 * appears.
	 */
	public boolean verify()
	{
		boolean postSuper = true;
		// Index 0 in both combos is treated as "none": a hierarchy is required only when a mode
		// other than index 0 is chosen.
		if(hierarchy.getSelectedIndex() == 0 && hierarchyMode.getSelectedIndex() != 0)
		{
			postSuper = false;
			InsightAdministrator.showWarningDialog(this, "Please choose a Hierarchy.", "Form Validation Warning");
		}

		return (postSuper && super.verify());
	}
}
