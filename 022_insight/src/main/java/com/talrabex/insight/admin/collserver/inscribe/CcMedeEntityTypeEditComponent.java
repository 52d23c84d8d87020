/*
 * Builds a Swing form whose labelled inputs match the columns of an entity type record: names,
 * table, ID column, restriction level, maximum ID, display order and five yes/no flags. The
 * constructor creates every widget and lays it out in a two-column GridBagLayout, with labels on
 * the left and inputs on the right. The class never loads or saves values itself. Code that fills
 * the form or reads it back reaches the widgets only through the protected getters at the end of
 * the class.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This component is used to edit MedeEntityType records.
 */
public class CcMedeEntityTypeEditComponent extends EditComponent
{
	/**
	 * Each input is paired with its own label. The pairs are declared in roughly the order of the
	 * record's columns, not in the order they appear on screen.
	 */
	private JLabel	nameLabel;
	private JTextField nameField;
	private JLabel	displayNameLabel;
	private JTextField displayNameField;
	private JLabel	tableLabel;
	private JComboBox tableComboBox;
	private JLabel	columnNameLabel;
	private JTextField columnNameField;
	private JLabel	restrictionLevelLabel;
	private JTextField restrictionLevelField;
	private JLabel	maxEntityIdLabel;
	private JTextField maxEntityIdField;

	/**
	 * The flag inputs are checkboxes and the display order is a text field. Each label is a
	 * separate JLabel rather than the checkbox's own text, so labels and checkboxes can sit in two
	 * aligned columns.
	 */
	private JLabel	isVocabularyLabel;
	private JCheckBox isVocabularyCheckBox;
	private JLabel	isDependentLabel;
	private JCheckBox isDependentCheckBox;
	private JLabel	isDupeCheckEnabledLabel;
	private JCheckBox isDupeCheckEnabledCheckBox;
	private JLabel	isRefCheckEnabledLabel;
	private JCheckBox isRefCheckEnabledCheckBox;
	private JLabel	displayOrderLabel;
	private JTextField displayOrderField;
	private JLabel	isPreferredEntityLabel;
	private JCheckBox isPreferredEntityCheckBox;


	/**
	 * All widget fields are null until initComponents runs, so the getters return usable
	 * components only once this constructor has finished.
	 */
	public CcMedeEntityTypeEditComponent()
	{
		super();
		initComponents();
	}


	/**
	 * Initializes and lays out components for this component.
	 */
	private void initComponents()
	{
		// Every widget is created before any layout happens, so each add call below receives a
		// non-null component.
		nameLabel = new JLabel();
		nameField = new JTextField();
		displayNameLabel = new JLabel();
		displayNameField = new JTextField();
		tableLabel = new JLabel();
		tableComboBox = new JComboBox();
		columnNameLabel = new JLabel();
		columnNameField = new JTextField();
		restrictionLevelLabel = new JLabel();
		restrictionLevelField = new JTextField();
		maxEntityIdLabel = new JLabel();
		maxEntityIdField = new JTextField();

		isVocabularyLabel = new JLabel();
		isVocabularyCheckBox = new JCheckBox();
		isDependentLabel = new JLabel();
		isDependentCheckBox = new JCheckBox();
		isDupeCheckEnabledLabel = new JLabel();
		isDupeCheckEnabledCheckBox = new JCheckBox();
		isRefCheckEnabledLabel = new JLabel();
		isRefCheckEnabledCheckBox = new JCheckBox();
		displayOrderLabel = new JLabel();
		displayOrderField = new JTextField();
		isPreferredEntityLabel = new JLabel();
		isPreferredEntityCheckBox = new JCheckBox();

		// A fresh GridBagConstraints is built for each add, so settings such as anchor or fill
		// never carry over from one widget to the next.
		setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints;

		// Label rows leave gridx unset. GridBagLayout then places the label in column 0 and the
		// input added next to its right, in column 1 of the same gridy.
		nameLabel.setText("Record Type Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		// Anchoring EAST right-aligns the label text against the input column.
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(nameLabel,gridBagConstraints);

		// A preferred size of 150 by 21 pixels keeps every text field the same width, whether it
		// is empty or holds long text.
		nameField.setPreferredSize(new Dimension(150, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(nameField, gridBagConstraints);

		displayNameLabel.setText("Display Name:");
		gridBagConstraints = new GridBagConstraints();
		// Row numbers skip values, here 2 after 0. GridBagLayout gives rows that hold no component
		// zero height, so the gaps add no space and leave room to insert rows later.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(displayNameLabel,gridBagConstraints);

		displayNameField.setPreferredSize(new Dimension(150, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(displayNameField, gridBagConstraints);

		tableLabel.setText("Record Table:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 4;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(tableLabel,gridBagConstraints);

		// The combo box is 26 pixels tall, not 21, and has no insets, unlike the other inputs. No
		// items are added here, so the choices must be supplied through getTableComboBox.
		tableComboBox.setPreferredSize(new Dimension(150, 26));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 4;
		add(tableComboBox, gridBagConstraints);

		columnNameLabel.setText("Record ID Column Name:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 8;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(columnNameLabel,gridBagConstraints);

		columnNameField.setPreferredSize(new Dimension(150, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 8;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(columnNameField, gridBagConstraints);

		restrictionLevelLabel.setText("Restriction Level:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 9;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(restrictionLevelLabel,gridBagConstraints);

		restrictionLevelField.setPreferredSize(new Dimension(50, 21));
		// Swing consults the input verifier when focus tries to leave the field, so the integer
		// check runs as the user moves away rather than on every keystroke.
		restrictionLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 9;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		add(restrictionLevelField, gridBagConstraints);

		// The checkbox rows set gridx explicitly to 0 and 1. Their labels fill the whole cell and
		// right-align their own text, which lines them up with the EAST-anchored labels of the
		// text rows.
		isVocabularyLabel.setText("Is Vocabulary:");
		isVocabularyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(isVocabularyLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		// The checkbox is anchored WEST so it sits at the left edge of the input column, level
		// with the left edge of the text fields.
		add(isVocabularyCheckBox, gridBagConstraints);

		isDependentLabel.setText("Is Dependent:");
		isDependentLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(isDependentLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		add(isDependentCheckBox, gridBagConstraints);

		isDupeCheckEnabledLabel.setText("Enable Dupe Check:");
		isDupeCheckEnabledLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(isDupeCheckEnabledLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 12;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		add(isDupeCheckEnabledCheckBox, gridBagConstraints);

		isRefCheckEnabledLabel.setText("Enable Ref Check:");
		isRefCheckEnabledLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(isRefCheckEnabledLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 13;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		add(isRefCheckEnabledCheckBox, gridBagConstraints);

		// Although declared with the other text fields, the maximum ID row sits at gridy 15, below
		// the checkbox rows 10 to 13.
		maxEntityIdLabel.setText("Max. Record ID:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 15;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(maxEntityIdLabel,gridBagConstraints);

		maxEntityIdField.setPreferredSize(new Dimension(150, 21));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 15;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(maxEntityIdField, gridBagConstraints);

		displayOrderLabel.setText("Display Order:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 17;
		gridBagConstraints.insets = new Insets(3,3,3,3);
		gridBagConstraints.anchor = gridBagConstraints.EAST;
		add(displayOrderLabel,gridBagConstraints);

		displayOrderField.setPreferredSize(new Dimension(150, 21));
		// Display order is checked by the same integer verifier as the restriction level field.
		displayOrderField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 17;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(displayOrderField, gridBagConstraints);

		// This flag occupies the last row, gridy 18, with the same right-aligned label and
		// west-anchored checkbox layout as rows 10 to 13.
		isPreferredEntityLabel.setText("Primary Insight Record Type:");
		isPreferredEntityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.fill = gridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(isPreferredEntityLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 18;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = gridBagConstraints.WEST;
		add(isPreferredEntityCheckBox, gridBagConstraints);
	}


	// Getters for components.
	protected JTextField getNameField() { return nameField; }
	/**
	 * Being protected, these getters are visible to subclasses and to other classes in this
	 * package. They return the live widgets, so setting or reading values through them changes the
	 * form itself.
	 */
	protected JTextField getDisplayNameField() { return displayNameField; }
	protected JComboBox getTableComboBox() { return tableComboBox; }
	protected JTextField getColumnNameField() { return columnNameField; }
	protected JTextField getRestrictionLevelField() { return restrictionLevelField; }
	protected JCheckBox getIsVocabularyCheckBox() { return isVocabularyCheckBox; }
	protected JCheckBox getIsDependentCheckBox() { return isDependentCheckBox; }
	protected JCheckBox getIsDupeCheckEnabledCheckBox() { return isDupeCheckEnabledCheckBox; }
	protected JCheckBox getIsRefCheckEnabledCheckBox() { return isRefCheckEnabledCheckBox; }
	protected JTextField getMaxEntityIdField() { return maxEntityIdField; }
	protected JTextField getDisplayOrderField() { return displayOrderField; }
	protected JCheckBox getIsPreferredEntityCheckBox() { return isPreferredEntityCheckBox; }
}
