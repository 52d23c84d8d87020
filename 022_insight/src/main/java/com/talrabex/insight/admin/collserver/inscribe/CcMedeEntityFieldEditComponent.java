/*
 * Builds a Swing edit panel of labelled controls for the settings of one field, laid out as a
 * two-column GridBagLayout with a caption on the left and a combo box, text field or check box on
 * the right of each row. The constructor creates and places every control once through
 * initComponents. The getters then hand out those same live instances, so code that fills the
 * combo boxes or reads the entries works directly on the components shown on screen. The panel
 * keeps no values of its own; three text fields carry input verifiers that check their text when
 * focus leaves them.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.IntegerRangeStringJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * As an EditComponent subclass the panel can go wherever that base type is expected; the class
 * adds only its own layout and accessors and overrides nothing.
 */
public class CcMedeEntityFieldEditComponent extends EditComponent
{
	/**
	 * super() runs first so the EditComponent part exists before initComponents calls setLayout
	 * and add on this panel; every control field stays null until initComponents has assigned it,
	 * so the getters only return usable components once construction is complete.
	 */
	public CcMedeEntityFieldEditComponent()	{
		super();
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		// All controls are created before setLayout and any add call, so each later placement step
		// can refer to any of them; combo boxes start with no items, text fields empty and check
		// boxes unselected, leaving all content to callers through the getters.
		restrictionLevelLabel = new javax.swing.JLabel();
		requiredLabel = new javax.swing.JLabel();
		requiredCheckBox = new javax.swing.JCheckBox();
		integerRangeLabel = new javax.swing.JLabel();
		tableLabel = new javax.swing.JLabel();
		tableComboBox = new javax.swing.JComboBox();
		fieldColumnNameLabel = new javax.swing.JLabel();
		fieldColumnNameField = new javax.swing.JTextField();
		joinLabel = new javax.swing.JLabel();
		joinComboBox = new javax.swing.JComboBox();
		preferredValueColumnNameLabel = new javax.swing.JLabel();
		preferredValueColumnNameField = new javax.swing.JTextField();
		entityTypeLabel = new javax.swing.JLabel();
		entityTypeComboBox = new javax.swing.JComboBox();
		fieldLabel = new javax.swing.JLabel();
		fieldComboBox = new javax.swing.JComboBox();
		restrictionLevelField = new javax.swing.JTextField();
		integerRangeField = new javax.swing.JTextField();
		valueListAllowedLabel = new javax.swing.JLabel();
		valueListAllowedCheckBox = new javax.swing.JCheckBox();
		minApprovalNewValuesLabel = new javax.swing.JLabel();
		minApprovalNewValuesField = new javax.swing.JTextField();
		repeatValuesAllowedLabel = new javax.swing.JLabel();
		repeatValuesAllowedCheckBox = new javax.swing.JCheckBox();
		displayInRelatedEntitiesLabel = new javax.swing.JLabel();
		displayInRelatedEntitiesCheckBox = new javax.swing.JCheckBox();
		alwaysValidateNewValuesLabel = new javax.swing.JLabel();
		alwaysValidateNewValuesCheckBox = new javax.swing.JCheckBox();
		hierarchyIDColumnNameLabel = new javax.swing.JLabel();
		hierarchyIDColumnNameField = new javax.swing.JTextField();
		hierarchyNodeIDColumnNameLabel = new javax.swing.JLabel();
		hierarchyNodeIDColumnNameField = new javax.swing.JTextField();
		
		// GridBagLayout replaces the panel's default manager; no constraint below sets weightx or
		// weighty, so cells stay at preferred size and the grid sits centred in a larger panel
		// instead of stretching.
		setLayout(new GridBagLayout());
		
		entityTypeLabel.setText("Record Type:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		
		// Only gridy is set, so gridx stays RELATIVE and GridBagLayout puts the component in the
		// next free column of that row; adding the label before its editor is what puts captions
		// in column 0 and editors in column 1, and swapping the two add calls would swap the
		// columns.
		gridBagConstraints1.gridy = 0;
		// Three pixels on every side leaves six pixels between neighbouring controls, both between
		// rows and between a caption and its editor.
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		// EAST pushes the caption to the right edge of column 0, which is as wide as the longest
		// caption, so it sits next to its editor.
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		add(entityTypeLabel,gridBagConstraints1);
		
		
		// At 300 by 26 the combo boxes are the widest editors, so they set the width of column 1;
		// with the default CENTER anchor and no fill they span that whole width.
		entityTypeComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		
		gridBagConstraints8.gridy = 0;
		gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
		add(entityTypeComboBox,gridBagConstraints8);
		
		
		fieldLabel.setText("Field:");
		GridBagConstraints gridBagConstraints;
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(fieldLabel,gridBagConstraints);
		
		
		
		fieldComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.insets = new java.awt.Insets(3, 3, 3, 3);
		add(fieldComboBox,gridBagConstraints9);
		
		
		
		tableLabel.setText("Field Table:");
		GridBagConstraints gridBagConstraints5;
		
		gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		add(tableLabel,gridBagConstraints5);
		
		
		tableComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
		GridBagConstraints gridBagConstraints6;
		
		gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.insets = new java.awt.Insets(3, 3, 3, 3);
		add(tableComboBox,gridBagConstraints6);
		
		

		fieldColumnNameLabel.setText("Field Column Name:");
		GridBagConstraints gridBagConstraints7;
		
		gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints7.anchor = GridBagConstraints.EAST;
		add(fieldColumnNameLabel,gridBagConstraints7);
		
		
		// Text fields are 150 wide, half the combo width, and WEST keeps them against the left
		// edge of column 1 so they line up with the start of the combo boxes instead of sitting
		// centred.
		fieldColumnNameField.setPreferredSize(new java.awt.Dimension(150, 21));
		GridBagConstraints gridBagConstraints8a;
		
		gridBagConstraints8a = new GridBagConstraints();
		gridBagConstraints8a.gridy = 3;
		gridBagConstraints8a.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints8a.anchor = GridBagConstraints.WEST;
		add(fieldColumnNameField, gridBagConstraints8a);
		

		
		joinLabel.setText("Join:");
		GridBagConstraints gridBagConstraints9a;
		
		gridBagConstraints9a = new GridBagConstraints();
		// Row numbers skip values here (3, then 5, then 7, 9, 11 and so on); GridBagLayout gives
		// rows with no component zero height, so the gaps add no space and only fix the
		// top-to-bottom order.
		gridBagConstraints9a.gridy = 5;
		gridBagConstraints9a.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints9a.anchor = GridBagConstraints.EAST;
		add(joinLabel,gridBagConstraints9a);
		
		joinComboBox.setPreferredSize(new java.awt.Dimension(300, 26));
		GridBagConstraints gridBagConstraints10;
		
		gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridy = 5;
		gridBagConstraints10.insets = new java.awt.Insets(3, 3, 3, 3);
		add(joinComboBox, gridBagConstraints10);
		
		
		
		preferredValueColumnNameLabel.setText("Prefered Value Column Name:");
		GridBagConstraints gridBagConstraints10a;

		gridBagConstraints10a = new GridBagConstraints();
		gridBagConstraints10a.gridy = 7;
		gridBagConstraints10a.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints10a.anchor = GridBagConstraints.EAST;
		add(preferredValueColumnNameLabel,gridBagConstraints10a);

		preferredValueColumnNameField.setPreferredSize(new java.awt.Dimension(150, 21));
		GridBagConstraints gridBagConstraints11;
		
		gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridy = 7;
		gridBagConstraints11.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints11.anchor = GridBagConstraints.WEST;
		add(preferredValueColumnNameField, gridBagConstraints11);
		
		

		
		restrictionLevelLabel.setText("Restriction Level:");
		restrictionLevelLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints2;
		
		gridBagConstraints2 = new GridBagConstraints();
		// This row and the later check box rows set gridx explicitly, so their columns no longer
		// depend on add order, unlike the rows that rely on RELATIVE placement.
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 9;
		// With fill BOTH the label stretches across its whole cell, making the anchor ineffective;
		// the RIGHT text alignment set on the label itself is what keeps the caption beside its
		// editor.
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints2.anchor = GridBagConstraints.EAST;
		add(restrictionLevelLabel,gridBagConstraints2);
		
		
		restrictionLevelField.setPreferredSize(new java.awt.Dimension(150, 21));
		// Swing consults an InputVerifier when focus tries to leave the field, and a failing check
		// keeps focus there until the text passes; text set programmatically through the getter is
		// not checked by this step.
		restrictionLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraints3;
		
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridy = 9;
		gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		add(restrictionLevelField, gridBagConstraints3);
		
		
		
		requiredLabel.setText("Required:");
		requiredLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints12;
		
		gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 0;
		gridBagConstraints12.gridy = 11;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new java.awt.Insets(3, 3, 3, 3);
		// No anchor is given here, but fill BOTH with RIGHT text alignment still right-aligns this
		// caption like the others in column 0.
		add(requiredLabel,gridBagConstraints12);
		
		
		
		// The check box keeps its own small preferred size and WEST places it at the left of
		// column 1, under the left edge of the text fields.
		GridBagConstraints gridBagConstraints13;
		
		gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 1;
		gridBagConstraints13.gridy = 11;
		gridBagConstraints13.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints13.anchor = GridBagConstraints.WEST;
		add(requiredCheckBox, gridBagConstraints13);
		
		

		integerRangeLabel.setText("Integer Range:");
		integerRangeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints14;
		
		gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 0;
		gridBagConstraints14.gridy = 13;
		gridBagConstraints14.fill = GridBagConstraints.BOTH;
		gridBagConstraints14.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints14.anchor = GridBagConstraints.EAST;
		add(integerRangeLabel,gridBagConstraints14);
		
		
		
		integerRangeField.setPreferredSize(new java.awt.Dimension(150, 21));
		// This field gets a different verifier type from restrictionLevelField and
		// minApprovalNewValuesField, so what text it accepts is governed by
		// IntegerRangeStringJTextComponentVerifier, while focus is held back through the same
		// InputVerifier mechanism.
		integerRangeField.setInputVerifier(new IntegerRangeStringJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraints15;
		
		gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridy = 13;
		gridBagConstraints15.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints15.anchor = GridBagConstraints.WEST;
		add(integerRangeField, gridBagConstraints15);
		

		valueListAllowedLabel.setText("Value List Allowed:");
		valueListAllowedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints16;
		
		gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 15;
		gridBagConstraints16.fill = GridBagConstraints.BOTH;
		gridBagConstraints16.insets = new java.awt.Insets(3, 3, 3, 3);
		add(valueListAllowedLabel,gridBagConstraints16);
		
		

		GridBagConstraints gridBagConstraints17;
		
		gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 1;
		gridBagConstraints17.gridy = 15;
		gridBagConstraints17.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints17.anchor = GridBagConstraints.WEST;
		add(valueListAllowedCheckBox, gridBagConstraints17);
		

		minApprovalNewValuesLabel.setText("Min Approval For Adding New List Values:");
		minApprovalNewValuesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints18;
		
		gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 17;
		gridBagConstraints18.fill = GridBagConstraints.BOTH;
		gridBagConstraints18.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints18.anchor = GridBagConstraints.EAST;
		add(minApprovalNewValuesLabel,gridBagConstraints18);
		
		

		minApprovalNewValuesField.setPreferredSize(new java.awt.Dimension(150, 21));
		// Same verifier type and flag as restrictionLevelField, so both numeric fields are checked
		// alike.
		minApprovalNewValuesField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		GridBagConstraints gridBagConstraints19;
		
		gridBagConstraints19 = new GridBagConstraints();
		gridBagConstraints19.gridy = 17;
		gridBagConstraints19.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints19.anchor = GridBagConstraints.WEST;
		add(minApprovalNewValuesField, gridBagConstraints19);
		

		repeatValuesAllowedLabel.setText("Repeating Values Allowed:");
		repeatValuesAllowedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints18a;
		
		gridBagConstraints18a = new GridBagConstraints();
		gridBagConstraints18a.gridx = 0;
		gridBagConstraints18a.gridy = 19;
		gridBagConstraints18a.fill = GridBagConstraints.BOTH;
		gridBagConstraints18a.insets = new java.awt.Insets(3, 3, 3, 3);
		add(repeatValuesAllowedLabel,gridBagConstraints18a);


		GridBagConstraints gridBagConstraints19a;

		gridBagConstraints19a = new GridBagConstraints();
		gridBagConstraints19a.gridx = 1;
		gridBagConstraints19a.gridy = 19;
		gridBagConstraints19a.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints19a.anchor = GridBagConstraints.WEST;
		add(repeatValuesAllowedCheckBox, gridBagConstraints19a);

 
		displayInRelatedEntitiesLabel.setText("Display In Related Records:");
		displayInRelatedEntitiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints18aa;
		
		gridBagConstraints18aa = new GridBagConstraints();
		gridBagConstraints18aa.gridx = 0;
		// From here the rows run 19, 20, 21, 22 and 24 without the two-step spacing used above;
		// because empty rows collapse, on-screen spacing is unchanged, and a new row only needs an
		// unused number between its neighbours.
		gridBagConstraints18aa.gridy = 20;
		gridBagConstraints18aa.fill = GridBagConstraints.BOTH;
		gridBagConstraints18aa.insets = new java.awt.Insets(3, 3, 3, 3);
		add(displayInRelatedEntitiesLabel,gridBagConstraints18aa);


		GridBagConstraints gridBagConstraints19aa;

		gridBagConstraints19aa = new GridBagConstraints();
		gridBagConstraints19aa.gridx = 1;
		gridBagConstraints19aa.gridy = 20;
		gridBagConstraints19aa.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints19aa.anchor = GridBagConstraints.WEST;
		add(displayInRelatedEntitiesCheckBox, gridBagConstraints19aa);


		alwaysValidateNewValuesLabel.setText("Validate New Values:");
		alwaysValidateNewValuesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gridBagConstraints18aaa;
		
		gridBagConstraints18aaa = new GridBagConstraints();
		gridBagConstraints18aaa.gridx = 0;
		gridBagConstraints18aaa.gridy = 21;
		gridBagConstraints18aaa.fill = GridBagConstraints.BOTH;
		gridBagConstraints18aaa.insets = new java.awt.Insets(3, 3, 3, 3);
		add(alwaysValidateNewValuesLabel,gridBagConstraints18aaa);


		GridBagConstraints gridBagConstraints19aaa;

		gridBagConstraints19aaa = new GridBagConstraints();
		gridBagConstraints19aaa.gridx = 1;
		gridBagConstraints19aaa.gridy = 21;
		gridBagConstraints19aaa.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints19aaa.anchor = GridBagConstraints.WEST;
		add(alwaysValidateNewValuesCheckBox, gridBagConstraints19aaa);


		hierarchyIDColumnNameLabel.setText("Hierarchy Column Name:");
		GridBagConstraints gridBagConstraints22;
		
		gridBagConstraints22 = new GridBagConstraints();
		// Like the first rows, the two hierarchy captions use no fill and only the EAST anchor,
		// and their editors have no verifier, so any text, empty included, is read back exactly as
		// typed.
		gridBagConstraints22.gridy = 22;
		gridBagConstraints22.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints22.anchor = GridBagConstraints.EAST;
		add(hierarchyIDColumnNameLabel,gridBagConstraints22);


		hierarchyIDColumnNameField.setPreferredSize(new java.awt.Dimension(150, 21));
		GridBagConstraints gridBagConstraints23;
		
		gridBagConstraints23 = new GridBagConstraints();
		gridBagConstraints23.gridy = 22;
		gridBagConstraints23.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints23.anchor = GridBagConstraints.WEST;
		add(hierarchyIDColumnNameField, gridBagConstraints23);
		

		hierarchyNodeIDColumnNameLabel.setText("Hierarchy Node Column Name:");
		GridBagConstraints gridBagConstraints24;
		
		gridBagConstraints24 = new GridBagConstraints();
		gridBagConstraints24.gridy = 24;
		gridBagConstraints24.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints24.anchor = GridBagConstraints.EAST;
		add(hierarchyNodeIDColumnNameLabel,gridBagConstraints24);


		hierarchyNodeIDColumnNameField.setPreferredSize(new java.awt.Dimension(150, 21));
		GridBagConstraints gridBagConstraints25;
		
		gridBagConstraints25 = new GridBagConstraints();
		gridBagConstraints25.gridy = 24;
		gridBagConstraints25.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints25.anchor = GridBagConstraints.WEST;
		add(hierarchyNodeIDColumnNameField, gridBagConstraints25);
		

	}//GEN-END:initComponents

	/**
	 * Each getter returns the same live component on every call, not a copy, so setting items or
	 * text through it changes what the user sees and reading it gives the user's current entry.
	 */
	public JComboBox
								getEntityTypeComboBox()
	{
		return entityTypeComboBox;
	}

	public JComboBox getFieldComboBox()
	{
		return fieldComboBox;
	}

	/**
	 * This returns tableComboBox, the control on the row captioned "Field Table:", even though the
	 * getter and field names differ.
	 */
	public JComboBox
								getFieldTableComboBox()
	{
		return tableComboBox;
	}

	public JTextField
								getFieldColumnNameField()
	{
		return fieldColumnNameField;
	}

	public JComboBox
								getJoinComboBox()
	{
		return joinComboBox;
	}

	public JTextField
								getPreferredValueColumnNameField()
	{
		return preferredValueColumnNameField;
	}

	/**
	 * The verifier only runs on focus transfer, so text read here can be unchecked if the user
	 * never left the field; a caller that stores the value cannot count on it having passed
	 * IntegerJTextComponentVerifier.
	 */
	public JTextField
								getRestrictionLevelField()
	{
		return restrictionLevelField;
	}

	/**
	 * The check box starts unselected, so a caller loading existing settings has to set its state
	 * explicitly or an old true value shows as false.
	 */
	public JCheckBox
								getRequiredCheckBox()
	{
		return requiredCheckBox;
	}

	/**
	 * As with the restriction level field, text read here has only been verified if focus has
	 * already left the field at least once after the last edit.
	 */
	public JTextField
								getIntegerRangeField()
	{
		return integerRangeField;
	}

	public JCheckBox
								getValueListAllowedCheckBox()
	{
		return valueListAllowedCheckBox;
	}

	/**
	 * Holds the value on the row captioned "Min Approval For Adding New List Values:", checked the
	 * same way as the restriction level field.
	 */
	public JTextField
								getMinApprovalNewValuesField()
	{
		return minApprovalNewValuesField;
	}

	public JCheckBox
								getRepeatValuesAllowedCheckBox()
	{
		return repeatValuesAllowedCheckBox;
	}

	public JCheckBox
								getDisplayInRelatedEntitiesCheckBox()
	{
		return displayInRelatedEntitiesCheckBox;
	}

	public JCheckBox
								getAlwaysValidateNewValuesCheckBox()
	{
		return alwaysValidateNewValuesCheckBox;
	}

	public JTextField
								getHierarchyIDColumnNameField()
	{
		return hierarchyIDColumnNameField;
	}

	public JTextField
								getHierarchyNodeIDColumnNameField()
	{
		return hierarchyNodeIDColumnNameField;
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel restrictionLevelLabel;
	/**
	 * Labels are kept as fields although only initComponents touches them; the editors are the
	 * fields the getters expose to other code.
	 */
	private javax.swing.JLabel requiredLabel;
	private javax.swing.JCheckBox requiredCheckBox;
	private javax.swing.JLabel integerRangeLabel;
	private javax.swing.JLabel tableLabel;
	private javax.swing.JComboBox tableComboBox;
	private javax.swing.JLabel fieldColumnNameLabel;
	private javax.swing.JTextField fieldColumnNameField;
	private javax.swing.JLabel joinLabel;
	private javax.swing.JComboBox joinComboBox;
	private javax.swing.JLabel preferredValueColumnNameLabel;
	private javax.swing.JTextField preferredValueColumnNameField;
	private javax.swing.JLabel entityTypeLabel;
	private javax.swing.JComboBox entityTypeComboBox;
	private javax.swing.JLabel fieldLabel;
	private javax.swing.JComboBox fieldComboBox;
	private javax.swing.JTextField restrictionLevelField;
	private javax.swing.JTextField integerRangeField;
	private javax.swing.JLabel valueListAllowedLabel;
	private javax.swing.JCheckBox valueListAllowedCheckBox;
	private javax.swing.JLabel minApprovalNewValuesLabel;
	private javax.swing.JTextField minApprovalNewValuesField;
	private javax.swing.JLabel repeatValuesAllowedLabel;
	private javax.swing.JCheckBox repeatValuesAllowedCheckBox;
	private javax.swing.JLabel displayInRelatedEntitiesLabel;
	private javax.swing.JCheckBox displayInRelatedEntitiesCheckBox;
	private javax.swing.JLabel alwaysValidateNewValuesLabel;
	private javax.swing.JCheckBox alwaysValidateNewValuesCheckBox;
	private javax.swing.JLabel hierarchyIDColumnNameLabel;
	private javax.swing.JTextField hierarchyIDColumnNameField;
	private javax.swing.JLabel hierarchyNodeIDColumnNameLabel;
	private javax.swing.JTextField hierarchyNodeIDColumnNameField;
	// End of variables declaration//GEN-END:variables
}
