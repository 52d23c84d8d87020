package com.talrabex.insight.admin.collserver.fieldstd;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* This is a component for editing and creating CsFieldStandardField objects. A field of a
* collection standard is picked from the collection's fields; a field of any other standard
* is named in free text, so one of the two entries is removed when the field is loaded.
*/

public class CsFieldStandardFieldEditComponent extends EditComponent {

	/**
	* Whether the field belongs to a collection standard.
	*/
	protected boolean collectionStandardField = false;

	private JLabel collectionFieldLabel = new JLabel("Collection Field:");
	private JComboBox collectionFieldComboBox = new JComboBox();
	private JLabel fieldNameLabel = new JLabel("Field Name:");
	private JTextField fieldNameField = new JTextField();
	private JTextField displayNameField = new JTextField();
	private JTextField displayOrderField = new JTextField();
	private JTextField descUrlField = new JTextField();
	private JComboBox fieldTypeComboBox = new JComboBox();
	private JComboBox stringTypeComboBox = new JComboBox();
	private JComboBox selectListComboBox = new JComboBox();
	private JCheckBox isPickedCheckBox = new JCheckBox();
	private JCheckBox isDateCheckBox = new JCheckBox();
	private JCheckBox isDataFieldSearchableCheckBox = new JCheckBox();
	private JCheckBox isDisplayedInThumbnailCheckBox = new JCheckBox();
	private JCheckBox isSortableCheckBox = new JCheckBox();


	/**
	* Construct a new CsFieldStandardFieldEditComponent.
	*/
	public CsFieldStandardFieldEditComponent() {
		super();
		initComponents();
	}

	/**
	* Initialize the GUI components: a prompt in column 0 and its editor in column 1 on each row.
	*/
	private void initComponents() {
		setLayout(new GridBagLayout());

		// Column 1 fills horizontally, so the widest preferred width here (200) sets the width of
		// every editor in that column.
		fieldNameField.setPreferredSize(new Dimension(200, 22));
		// Fields of other standards are required to have a name.
		fieldNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		displayNameField.setPreferredSize(new Dimension(200, 22));
		displayOrderField.setPreferredSize(new Dimension(200, 22));
		// Focus cannot leave the display order field while its text fails the integer check.
		displayOrderField.setInputVerifier(new IntegerJTextComponentVerifier());
		descUrlField.setPreferredSize(new Dimension(200, 22));

		// Both the collection field row and the field name row are laid out here. One pair is
		// removed later, and the row numbers must stay distinct.
		addRow(0, collectionFieldLabel, collectionFieldComboBox);
		addRow(1, fieldNameLabel, fieldNameField);
		addRow(2, new JLabel("Display Name:"), displayNameField);
		addRow(3, new JLabel("Display Order:"), displayOrderField);
		addRow(4, new JLabel("Description URL:"), descUrlField);
		addRow(5, new JLabel("Field Type:"), fieldTypeComboBox);
		addRow(6, new JLabel("String Type:"), stringTypeComboBox);
		addRow(7, new JLabel("Select List:"), selectListComboBox);
		addRow(8, new JLabel("Picked:"), isPickedCheckBox);
		addRow(9, new JLabel("Date:"), isDateCheckBox);
		addRow(10, new JLabel("Data Field Searchable:"), isDataFieldSearchableCheckBox);
		addRow(11, new JLabel("Displayed In Thumbnail:"), isDisplayedInThumbnailCheckBox);
		addRow(12, new JLabel("Sortable:"), isSortableCheckBox);
	}

	/**
	 * The label is right-aligned in column 0 and the editor is stretched across column 1. Each
	 * call builds fresh constraints, so no setting carries over to the next row.
	 */
	private void addRow(int row, JLabel label, Component editor) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = row;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(label, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = row;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(editor, gridBagConstraints);
	}

	/**
	* Removes the free-text field name entry, for a field picked from the collection's fields.
	*/
	public void removeFieldNameEntryFields() {
		// This removes the pair from the layout only. The field, its verifier and its getter
		// remain.
		remove(fieldNameLabel);
		remove(fieldNameField);
	}

	/**
	* Removes the collection field combo box, for a field named in free text.
	*/
	public void removeCollectionFieldComboBox() {
		// This also removes the pair from the layout only, so getCollectionFieldComboBox still
		// returns the live combo box.
		remove(collectionFieldLabel);
		remove(collectionFieldComboBox);
	}

	/**
	 * This only records the flag. Which entry is removed is left to the caller through the two
	 * remove methods.
	 */
	public void setCollectionStandardField(boolean collectionStandardField) {
		this.collectionStandardField = collectionStandardField;
	}

	public boolean isCollectionStandardField() {
		return collectionStandardField;
	}

	/**
	 * The getters return the live widgets, not copies.
	 */
	protected JComboBox getCollectionFieldComboBox() {
		return collectionFieldComboBox;
	}

	protected JTextField getFieldNameField() {
		return fieldNameField;
	}

	protected JTextField getDisplayNameField() {
		return displayNameField;
	}

	protected JTextField getDisplayOrderField() {
		return displayOrderField;
	}

	protected JTextField getDescUrlField() {
		return descUrlField;
	}

	protected JComboBox getFieldTypeComboBox() {
		return fieldTypeComboBox;
	}

	protected JComboBox getStringTypeComboBox() {
		return stringTypeComboBox;
	}

	protected JComboBox getSelectListComboBox() {
		return selectListComboBox;
	}

	protected JCheckBox getIsPickedCheckBox() {
		return isPickedCheckBox;
	}

	protected JCheckBox getIsDateCheckBox() {
		return isDateCheckBox;
	}

	protected JCheckBox getIsDataFieldSearchableCheckBox() {
		return isDataFieldSearchableCheckBox;
	}

	protected JCheckBox getIsDisplayedInThumbnailCheckBox() {
		return isDisplayedInThumbnailCheckBox;
	}

	protected JCheckBox getIsSortableCheckBox() {
		return isSortableCheckBox;
	}
}
