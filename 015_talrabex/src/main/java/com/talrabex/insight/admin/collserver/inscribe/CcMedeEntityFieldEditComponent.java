/*
 * Builds a Swing form panel of labels, text fields, check boxes and one combo box for editing the
 * settings of a MEDE entity field, and hands the input components out through getters. The
 * constructor runs initComponents once, which creates every component and places each caption and
 * its input on a shared GridBagLayout row. The panel loads and saves nothing itself; its only
 * state is the component references, and the getters return those live instances rather than
 * values. Three text fields carry input verifiers that Swing consults when focus leaves them.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.IntegerRangeStringJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Editor panel for a MEDE entity field.
 */

public class CcMedeEntityFieldEditComponent extends EditComponent {

	/**
	 * Labels are kept as fields, but only initComponents touches them; no getter exposes any
	 * label, so the thirteen getters below cover just the input components.
	 */
	private JLabel restrictionLevelLabel;
	private JLabel requiredLabel;
	private JCheckBox requiredCheckBox;
	private JLabel integerRangeLabel;
	private JLabel fieldColumnNameLabel;
	private JTextField fieldColumnNameField;
	private JLabel preferredValueColumnNameLabel;
	private JTextField preferredValueColumnNameField;
	private JLabel fieldTypeLabel;
	/**
	 * Raw JComboBox with no items added anywhere in this class, so its choices have to be supplied
	 * through getEntityTypeComboBox; its caption on screen reads Record Type.
	 */
	private JComboBox entityTypeComboBox;
	/**
	 * Restriction level input on row 9, checked by an integer verifier when focus leaves it.
	 */
	private JTextField restrictionLevelField;
	/**
	 * Integer range input on row 13, checked by a range-string verifier rather than the plain
	 * integer one.
	 */
	private JTextField integerRangeField;
	/**
	 * jLabel1 through jLabel5 caption rows 15, 17, 19, 20 and 21 in that order; their numbers
	 * follow placement order, not meaning.
	 */
	private JLabel jLabel1;
	private JCheckBox valueListAllowedCheckBox;
	private JLabel jLabel2;
	/**
	 * Minimum approval input on row 17, checked by the same integer verifier class as the
	 * restriction level field.
	 */
	private JTextField minApprovalNewValuesField;
	private JLabel jLabel3;
	private JCheckBox repeatValuesAllowedCheckBox;
	private JLabel jLabel4;
	private JCheckBox displayInRelatedEntitiesCheckBox;
	private JLabel jLabel5;
	private JCheckBox alwaysValidateNewValuesCheckBox;
	/**
	 * The two hierarchy column name fields occupy the last two rows, 22 and 24, and carry no
	 * verifier.
	 */
	private JLabel hierarchyIDColumnNameLabel;
	private JTextField hierarchyIDColumnNameField;
	private JLabel hierarchyNodeIDColumnNameLabel;
	private JTextField hierarchyNodeIDColumnNameField;

	/**
	 * The default constructor.
	 */
	public CcMedeEntityFieldEditComponent() {
		// The EditComponent base is constructed first, so the layout and children installed by
		// initComponents are applied to a fully built panel.
		super();
		// Every getter returns null until this has run; a second call would add a duplicate set of
		// components beside the first, since nothing removes the old ones.
		initComponents();

	}


	/**
	 * Initialize the graphical components of this object.
	 */
	private void initComponents() {
		// All components are created up front, and none is added until the GridBagLayout is
		// installed below.
		restrictionLevelLabel = new JLabel();
		requiredLabel = new JLabel();
		requiredCheckBox = new JCheckBox();
		integerRangeLabel = new JLabel();
		fieldColumnNameLabel = new JLabel();
		fieldColumnNameField = new JTextField();
		preferredValueColumnNameLabel = new JLabel();
		preferredValueColumnNameField = new JTextField();
		fieldTypeLabel = new JLabel();
		entityTypeComboBox = new JComboBox();
		restrictionLevelField = new JTextField();
		integerRangeField = new JTextField();
		jLabel1 = new JLabel();
		valueListAllowedCheckBox = new JCheckBox();
		jLabel2 = new JLabel();
		minApprovalNewValuesField = new JTextField();
		jLabel3 = new JLabel();
		repeatValuesAllowedCheckBox = new JCheckBox();
		jLabel4 = new JLabel();
		displayInRelatedEntitiesCheckBox = new JCheckBox();
		jLabel5 = new JLabel();
		alwaysValidateNewValuesCheckBox = new JCheckBox();
		hierarchyIDColumnNameLabel = new JLabel();
		hierarchyIDColumnNameField = new JTextField();
		hierarchyNodeIDColumnNameLabel = new JLabel();
		hierarchyNodeIDColumnNameField = new JTextField();

		// The layout must be set before any add call, because each constraints object is handed to
		// the layout manager at add time; with all weights left at zero the whole grid keeps its
		// preferred size and sits centered, with extra space around it.
		this.setLayout(new GridBagLayout());

		fieldTypeLabel.setText("Record Type:");
		// gridx stays at its RELATIVE default here, so each component lands after whatever is
		// already in its row; adding the caption before its input is what puts captions in column
		// 0 and inputs in column 1, and swapping the add calls would swap the columns.
		GridBagConstraints gridBagConstraintsFieldTypeLabel = new GridBagConstraints();
		// Row numbers need not be consecutive: GridBagLayout gives rows with no components zero
		// height, so the gaps between rows 0, 3, 7 and so on are invisible, and a new row can take
		// an unused number such as 5 to fall between existing ones.
		gridBagConstraintsFieldTypeLabel.gridy = 0;
		// Insets of 3 on every side leave 6 pixels between neighbours; for example, a row holding
		// a 21-pixel-high text field is 21 + 6 = 27 pixels tall, while row 0 with the 26-pixel
		// combo box is 32.
		gridBagConstraintsFieldTypeLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsFieldTypeLabel.anchor = GridBagConstraints.EAST;
		this.add(fieldTypeLabel, gridBagConstraintsFieldTypeLabel);

		// At 300 pixels the combo box is the widest input, so it sets column 1 to 300 + 6 = 306
		// pixels; with no anchor it is centered, which shows nothing because it fills that width
		// anyway.
		entityTypeComboBox.setPreferredSize(new Dimension(300, 26));
		GridBagConstraints gridBagConstraintsEntityTypeComboBox = new GridBagConstraints();
		gridBagConstraintsEntityTypeComboBox.gridy = 0;
		gridBagConstraintsEntityTypeComboBox.insets = new Insets(3, 3, 3, 3);
		this.add(entityTypeComboBox, gridBagConstraintsEntityTypeComboBox);

		fieldColumnNameLabel.setText("Field Column Name:");
		GridBagConstraints gridBagConstraintsFieldColumnNameLabel = new GridBagConstraints();
		gridBagConstraintsFieldColumnNameLabel.gridy = 3;
		gridBagConstraintsFieldColumnNameLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsFieldColumnNameLabel.anchor = GridBagConstraints.EAST;
		this.add(fieldColumnNameLabel, gridBagConstraintsFieldColumnNameLabel);

		// A JTextField built with no columns and no text has almost no preferred width, so each
		// text field is given 150 by 21; anchoring WEST keeps these narrower fields flush left
		// under the wider combo box.
		fieldColumnNameField.setPreferredSize(new Dimension(150,21));
		GridBagConstraints gridBagConstraintsFieldColumnNameField = new GridBagConstraints();
		gridBagConstraintsFieldColumnNameField.gridy = 3;
		gridBagConstraintsFieldColumnNameField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsFieldColumnNameField.anchor = GridBagConstraints.WEST;
		this.add(fieldColumnNameField, gridBagConstraintsFieldColumnNameField);

		preferredValueColumnNameLabel.setText("Prefered Value Column Name:");
		GridBagConstraints gridBagConstraintsPreferredValueColumnNameLabel = new GridBagConstraints();
		gridBagConstraintsPreferredValueColumnNameLabel.gridy = 7;
		gridBagConstraintsPreferredValueColumnNameLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsPreferredValueColumnNameLabel.anchor = GridBagConstraints.EAST;
		this.add(preferredValueColumnNameLabel, gridBagConstraintsPreferredValueColumnNameLabel);

		preferredValueColumnNameField.setPreferredSize(new Dimension(150,21));
		GridBagConstraints gridBagConstraintsPreferredValueColumnNameField = new GridBagConstraints();
		gridBagConstraintsPreferredValueColumnNameField.gridy = 7;
		gridBagConstraintsPreferredValueColumnNameField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsPreferredValueColumnNameField.anchor = GridBagConstraints.WEST;
		this.add(preferredValueColumnNameField, gridBagConstraintsPreferredValueColumnNameField);

		restrictionLevelLabel.setText("Restriction Level:");
		// Rows 9 to 21 right-align captions differently from the other rows: fill BOTH stretches
		// the label across column 0, so its anchor has no room to act, and the right-aligned text
		// is what lines the caption up against the input.
		restrictionLevelLabel.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsRestrictionLevelLabel = new GridBagConstraints();
		// gridx is set explicitly here to column 0, which gives the same column as the RELATIVE
		// default would for the first component in an empty row.
		gridBagConstraintsRestrictionLevelLabel.gridx = 0;
		gridBagConstraintsRestrictionLevelLabel.gridy = 9;
		gridBagConstraintsRestrictionLevelLabel.fill = GridBagConstraints.BOTH;
		gridBagConstraintsRestrictionLevelLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsRestrictionLevelLabel.anchor = GridBagConstraints.EAST;
		this.add(restrictionLevelLabel, gridBagConstraintsRestrictionLevelLabel);

		restrictionLevelField.setPreferredSize(new Dimension(150, 21));
		// Swing calls an InputVerifier only when focus tries to leave the field, and focus stays
		// put while it rejects the text; values put in with setText are never checked.
		restrictionLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraintsRestrictionLevelField = new GridBagConstraints();
		gridBagConstraintsRestrictionLevelField.gridy = 9;
		gridBagConstraintsRestrictionLevelField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsRestrictionLevelField.anchor = GridBagConstraints.WEST;
		this.add(restrictionLevelField, gridBagConstraintsRestrictionLevelField);

		requiredLabel.setText("Required:");
		requiredLabel.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsRequiredLabel = new GridBagConstraints();
		gridBagConstraintsRequiredLabel.gridx = 0;
		gridBagConstraintsRequiredLabel.gridy = 11;
		gridBagConstraintsRequiredLabel.fill = GridBagConstraints.BOTH;
		gridBagConstraintsRequiredLabel.insets = new Insets(3, 3, 3, 3);
		this.add(requiredLabel, gridBagConstraintsRequiredLabel);

		// Check boxes get no text or preferred size of their own; the caption in column 0 names
		// them, and gridx 1 places them explicitly in the input column.
		GridBagConstraints gridBagConstraintsRequiredCheckBox = new GridBagConstraints();
		gridBagConstraintsRequiredCheckBox.gridx = 1;
		gridBagConstraintsRequiredCheckBox.gridy = 11;
		gridBagConstraintsRequiredCheckBox.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsRequiredCheckBox.anchor = GridBagConstraints.WEST;
		this.add(requiredCheckBox, gridBagConstraintsRequiredCheckBox);
		
		integerRangeLabel.setText("Integer Range:");
		integerRangeLabel.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsIntegerRangeLabel = new GridBagConstraints();
		gridBagConstraintsIntegerRangeLabel.gridx = 0;
		gridBagConstraintsIntegerRangeLabel.gridy = 13;
		gridBagConstraintsIntegerRangeLabel.fill = GridBagConstraints.BOTH;
		gridBagConstraintsIntegerRangeLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsIntegerRangeLabel.anchor = GridBagConstraints.EAST;
		this.add(integerRangeLabel, gridBagConstraintsIntegerRangeLabel);

		integerRangeField.setPreferredSize(new Dimension(150, 21));
		// The range field uses its own verifier class; what text it accepts is decided there, not
		// in this panel.
		integerRangeField.setInputVerifier(new IntegerRangeStringJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraintsIntegerRangeField = new GridBagConstraints();
		gridBagConstraintsIntegerRangeField.gridy = 13;
		gridBagConstraintsIntegerRangeField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsIntegerRangeField.anchor = GridBagConstraints.WEST;
		this.add(integerRangeField, gridBagConstraintsIntegerRangeField);
		
		// Check-box captions use the fill-and-align style, so no anchor is needed on them.
		jLabel1.setText("Value List Allowed:");
		jLabel1.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsjLabel1 = new GridBagConstraints();
		gridBagConstraintsjLabel1.gridx = 0;
		gridBagConstraintsjLabel1.gridy = 15;
		gridBagConstraintsjLabel1.fill = GridBagConstraints.BOTH;
		gridBagConstraintsjLabel1.insets = new Insets(3, 3, 3, 3);
		this.add(jLabel1, gridBagConstraintsjLabel1);

		GridBagConstraints valueListAllowedCheckBoxGridBagConstraints = new GridBagConstraints();
		valueListAllowedCheckBoxGridBagConstraints.gridx = 1;
		valueListAllowedCheckBoxGridBagConstraints.gridy = 15;
		valueListAllowedCheckBoxGridBagConstraints.insets = new Insets(3, 3, 3, 3);
		valueListAllowedCheckBoxGridBagConstraints.anchor = GridBagConstraints.WEST;
		this.add(valueListAllowedCheckBox, valueListAllowedCheckBoxGridBagConstraints);
		
		jLabel2.setText("Min Approval For Adding New List Values:");
		jLabel2.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsjLabel2 = new GridBagConstraints();
		gridBagConstraintsjLabel2.gridx = 0;
		gridBagConstraintsjLabel2.gridy = 17;
		gridBagConstraintsjLabel2.fill = GridBagConstraints.BOTH;
		gridBagConstraintsjLabel2.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsjLabel2.anchor = GridBagConstraints.EAST;
		this.add(jLabel2, gridBagConstraintsjLabel2);

		// Same 150 by 21 size and WEST anchor as the other text fields, so this input lines up
		// with them despite its long caption widening column 0.
		minApprovalNewValuesField.setPreferredSize(new Dimension(150, 21));
		// A separate verifier instance is created for this field, as for the restriction level
		// field, so the fields share no verifier state.
		minApprovalNewValuesField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraintsMinApprovalNewValuesField = new GridBagConstraints();
		gridBagConstraintsMinApprovalNewValuesField.gridy = 17;
		gridBagConstraintsMinApprovalNewValuesField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsMinApprovalNewValuesField.anchor = GridBagConstraints.WEST;
		this.add(minApprovalNewValuesField, gridBagConstraintsMinApprovalNewValuesField);
		
		jLabel3.setText("Repeating Values Allowed:");
		jLabel3.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsjLabel3 = new GridBagConstraints();
		gridBagConstraintsjLabel3.gridx = 0;
		gridBagConstraintsjLabel3.gridy = 19;
		gridBagConstraintsjLabel3.fill = GridBagConstraints.BOTH;
		gridBagConstraintsjLabel3.insets = new Insets(3, 3, 3, 3);
		this.add(jLabel3, gridBagConstraintsjLabel3);

		GridBagConstraints gridBagConstraintsrepeatValuesAllowedCheckBox = new GridBagConstraints();
		gridBagConstraintsrepeatValuesAllowedCheckBox.gridx = 1;
		gridBagConstraintsrepeatValuesAllowedCheckBox.gridy = 19;
		gridBagConstraintsrepeatValuesAllowedCheckBox.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsrepeatValuesAllowedCheckBox.anchor = GridBagConstraints.WEST;
		this.add(repeatValuesAllowedCheckBox, gridBagConstraintsrepeatValuesAllowedCheckBox);
		
		jLabel4.setText("Display In Related Records:");
		jLabel4.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsjLabel4 = new GridBagConstraints();
		gridBagConstraintsjLabel4.gridx = 0;
		// Rows 19, 20 and 21 are consecutive while earlier rows skip numbers; on screen the
		// spacing is the same because the skipped rows collapse.
		gridBagConstraintsjLabel4.gridy = 20;
		gridBagConstraintsjLabel4.fill = GridBagConstraints.BOTH;
		gridBagConstraintsjLabel4.insets = new Insets(3, 3, 3, 3);
		this.add(jLabel4, gridBagConstraintsjLabel4);

		GridBagConstraints gridBagConstraintsdisplayInRelatedEntitiesCheckBox = new GridBagConstraints();
		gridBagConstraintsdisplayInRelatedEntitiesCheckBox.gridx = 1;
		gridBagConstraintsdisplayInRelatedEntitiesCheckBox.gridy = 20;
		gridBagConstraintsdisplayInRelatedEntitiesCheckBox.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsdisplayInRelatedEntitiesCheckBox.anchor = GridBagConstraints.WEST;
		this.add(displayInRelatedEntitiesCheckBox, gridBagConstraintsdisplayInRelatedEntitiesCheckBox);
		
		jLabel5.setText("Validate New Values:");
		jLabel5.setHorizontalAlignment(JLabel.RIGHT);
		GridBagConstraints gridBagConstraintsjLabel5 = new GridBagConstraints();
		gridBagConstraintsjLabel5.gridx = 0;
		gridBagConstraintsjLabel5.gridy = 21;
		gridBagConstraintsjLabel5.fill = GridBagConstraints.BOTH;
		gridBagConstraintsjLabel5.insets = new Insets(3, 3, 3, 3);
		this.add(jLabel5, gridBagConstraintsjLabel5);

		GridBagConstraints gridBagConstraintsalwaysValidateNewValuesCheckBox = new GridBagConstraints();
		gridBagConstraintsalwaysValidateNewValuesCheckBox.gridx = 1;
		gridBagConstraintsalwaysValidateNewValuesCheckBox.gridy = 21;
		gridBagConstraintsalwaysValidateNewValuesCheckBox.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsalwaysValidateNewValuesCheckBox.anchor = GridBagConstraints.WEST;
		this.add(alwaysValidateNewValuesCheckBox, gridBagConstraintsalwaysValidateNewValuesCheckBox);
		
		// The hierarchy rows return to the anchor-EAST style with default fill, so these captions
		// hug the input column at their natural width.
		hierarchyIDColumnNameLabel.setText("Hierarchy Column Name:");
		GridBagConstraints gridBagConstraintsHierarchyIDColumnNameLabel = new GridBagConstraints();
		gridBagConstraintsHierarchyIDColumnNameLabel.gridy = 22;
		gridBagConstraintsHierarchyIDColumnNameLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsHierarchyIDColumnNameLabel.anchor = GridBagConstraints.EAST;
		this.add(hierarchyIDColumnNameLabel, gridBagConstraintsHierarchyIDColumnNameLabel);

		hierarchyIDColumnNameField.setPreferredSize(new Dimension(150,21));
		GridBagConstraints gridBagConstraintsHierarchyIDColumnNameField = new GridBagConstraints();
		gridBagConstraintsHierarchyIDColumnNameField.gridy = 22;
		gridBagConstraintsHierarchyIDColumnNameField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsHierarchyIDColumnNameField.anchor = GridBagConstraints.WEST;
		this.add(hierarchyIDColumnNameField, gridBagConstraintsHierarchyIDColumnNameField);

		hierarchyNodeIDColumnNameLabel.setText("Hierarchy Node Column Name:");
		GridBagConstraints gridBagConstraintsHierarchyNodeIDColumnNameLabel = new GridBagConstraints();
		gridBagConstraintsHierarchyNodeIDColumnNameLabel.gridy = 24;
		gridBagConstraintsHierarchyNodeIDColumnNameLabel.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsHierarchyNodeIDColumnNameLabel.anchor = GridBagConstraints.EAST;
		this.add(hierarchyNodeIDColumnNameLabel, gridBagConstraintsHierarchyNodeIDColumnNameLabel);

		// Last row placed; anything added after it with a larger gridy appears below it.
		hierarchyNodeIDColumnNameField.setPreferredSize(new Dimension(150,21));
		GridBagConstraints gridBagConstraintsHierarchyNodeIDColumnNameField = new GridBagConstraints();
		gridBagConstraintsHierarchyNodeIDColumnNameField.gridy = 24;
		gridBagConstraintsHierarchyNodeIDColumnNameField.insets = new Insets(3, 3, 3, 3);
		gridBagConstraintsHierarchyNodeIDColumnNameField.anchor = GridBagConstraints.WEST;
		this.add(hierarchyNodeIDColumnNameField, gridBagConstraintsHierarchyNodeIDColumnNameField);
	}


	/**
	 * Get the "entity type" combo box.
	 *
	 * @return JComboBox
	 */
	public JComboBox getEntityTypeComboBox() {
		// Returns the live combo box, so adding items or reading the selection acts directly on
		// what the panel displays.
		return entityTypeComboBox;
	}


	/**
	 * Get the "field column name" field.
	 *
	 * @return JTextField
	 */
	public JTextField getFieldColumnNameField() {
		// Returns the live field; reading getText gives whatever is currently typed, unchecked,
		// since this field has no verifier.
		return fieldColumnNameField;
	}


	/**
	 * Get the "preferred value column name" field.
	 *
	 * @return JTextField
	 */
	public JTextField getPreferredValueColumnNameField() {
		return preferredValueColumnNameField;
	}


	/**
	 * get the Restriction Level field.
	 *
	 * @return JTextField
	 */
	public JTextField getRestrictionLevelField() {
		// Returns the live field; text set through it skips the integer verifier, which runs only
		// on a focus change.
		return restrictionLevelField;
	}


	/**
	 * get the Required Check Box
	 *
	 * @return JCheckBox
	 */
	public JCheckBox getRequiredCheckBox() {
		// Returns the live check box; its isSelected state is the value, and nothing in this class
		// sets an initial state.
		return requiredCheckBox;
	}


	/**
	 * get the Integer Range Field.
	 *
	 * @return JTextField
	 */
	public JTextField getIntegerRangeField() {
		// Returns the live field; like the restriction level field, programmatic setText is not
		// run through its verifier.
		return integerRangeField;
	}


	/**
	 * get the Value List Allowed Check Box
	 *
	 * @return JCheckBox
	 */
	public JCheckBox getValueListAllowedCheckBox() {
		return valueListAllowedCheckBox;
	}


	/**
	 * get the Min Approval for Adding New Values Field
	 *
	 * @return JTextField
	 */
	public JTextField getMinApprovalNewValuesField() {
		// Returns the live field; its verifier guards only typed input that the user tries to
		// leave.
		return minApprovalNewValuesField;
	}

	
	/**
	 * get the Repeat Values Allowed Check Box
	 *
	 * @return JCheckBox
	 */
	public JCheckBox getRepeatValuesAllowedCheckBox() {
		return repeatValuesAllowedCheckBox;
	}

	
	/**
	 * get the Display In Related Entities Check Box
	 *
	 * @return JCheckBox
	 */
	public JCheckBox getDisplayInRelatedEntitiesCheckBox() {
		return displayInRelatedEntitiesCheckBox;
	}

	
	/**
	 * get the Always Validate New Values Check Box
	 *
	 * @return JCheckBox
	 */
	public JCheckBox getAlwaysValidateNewValuesCheckBox() {
		return alwaysValidateNewValuesCheckBox;
	}


	/**
	 * Get the "hierarchy ID column name" field.
	 *
	 * @return JTextField
	 */
	public JTextField getHierarchyIDColumnNameField() {
		// Returns the live field; the panel keeps no copy of its text, so the component itself is
		// the only record of the value.
		return hierarchyIDColumnNameField;
	}


	/**
	 * Get the "hierarchy node ID column name" field.
	 *
	 * @return JTextField
	 */
	public JTextField getHierarchyNodeIDColumnNameField() {
		return hierarchyNodeIDColumnNameField;
	}
	
}
