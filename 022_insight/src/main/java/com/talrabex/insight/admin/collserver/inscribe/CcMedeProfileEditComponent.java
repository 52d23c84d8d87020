/*
 * Builds the Swing form for editing an InScribe profile: an integer approval-level field and six
 * permission check boxes (Read, Edit, Add, Delete, record-to-record mapping, record-to-media
 * mapping) in a GridBagLayout. Each check box's action listener runs one rule,
 * updatePermissionCheckBoxes, which keeps Read selected whenever any other box is selected. The
 * accessors hand out the live widgets: CcMedeProfile.getEditComponent fills them from its
 * permission mask, and CcMedeProfile.save reads them back.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
*   Edit component for an InScribe profile.
**/
public class CcMedeProfileEditComponent extends EditComponent{

	//fields:
	private JLabel approvalLevelLabel;
	/**
	 * Holds the approval level as text; CcMedeProfile.save passes it to Integer.parseInt, so text
	 * that is not an integer makes save throw NumberFormatException.
	 */
	private JTextField approvalLevelField;
	private JLabel medePermissionsLabel;
	/**
	 * The other five boxes depend on this one: selecting any of them forces it on. In
	 * CcMedeProfile the masks for those five (3, 5, 9, 0x11, 0x21) all contain bit 1, the Read
	 * bit.
	 */
	private JCheckBox readCheckBox;
	private JCheckBox editCheckBox;
	private JCheckBox addCheckBox;
	private JCheckBox deleteCheckBox;
	private JCheckBox entityMappingCheckBox;
	private JCheckBox mediaMappingCheckBox;

 	/**
	*	Constructor.
	*/
	 public CcMedeProfileEditComponent() {
		// Every widget field is created here, so the accessors return non-null values only once
		// construction has finished.
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	  {
		approvalLevelLabel = new JLabel();
		approvalLevelField = new JTextField();
		medePermissionsLabel = new JLabel();
		readCheckBox = new JCheckBox();
		editCheckBox = new JCheckBox();
		addCheckBox = new JCheckBox();
		deleteCheckBox = new JCheckBox();
		entityMappingCheckBox = new JCheckBox();
		mediaMappingCheckBox = new JCheckBox();

		// Labels sit in column 0 and inputs in column 1. The permission boxes take the even rows 2
		// to 12; the Read box shares row 2 with the "InScribe Permissions:" label.
		setLayout(new GridBagLayout());

		approvalLevelLabel.setText(new StringBuffer("InScribe Approval Level:").toString());
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(3, 3, 6, 3);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		add(approvalLevelLabel, gridBagConstraints1);

		approvalLevelField.setPreferredSize(new java.awt.Dimension(50, 21));
		// Swing consults an input verifier when the field is about to lose focus, so the check
		// runs on focus change, not on each keystroke.
		approvalLevelField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.insets = new Insets(3, 3, 6, 3);
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		add(approvalLevelField, gridBagConstraints2);

		medePermissionsLabel.setText(new StringBuffer("InScribe Permissions:").toString());
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		add(medePermissionsLabel, gridBagConstraints3);

		readCheckBox.setText(new StringBuffer("Read").toString());
		// ActionListeners fire on user clicks and doClick, not on setSelected. When
		// CcMedeProfile.getEditComponent fills the boxes with setSelected, this rule therefore
		// does not run.
		readCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								readCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		add(readCheckBox, gridBagConstraints4);

		editCheckBox.setText(new StringBuffer("Edit").toString());
		editCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								editCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 1;
		gridBagConstraints5.gridy = 4;
		gridBagConstraints5.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		add(editCheckBox, gridBagConstraints5);

		addCheckBox.setText(new StringBuffer("Add").toString());
		addCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								addCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 6;
		gridBagConstraints6.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		add(addCheckBox, gridBagConstraints6);

		deleteCheckBox.setText(new StringBuffer("Delete").toString());
		deleteCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								deleteCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 8;
		gridBagConstraints7.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		add(deleteCheckBox, gridBagConstraints7);

		entityMappingCheckBox.setText(new StringBuffer("Record to record mapping").toString());
		entityMappingCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								entityMappingCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 10;
		gridBagConstraints8.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		add(entityMappingCheckBox, gridBagConstraints8);

		mediaMappingCheckBox.setText(new StringBuffer("Record to media mapping").toString());
		mediaMappingCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								mediaMappingCheckBoxActionPerformed(evt);
							}
					});

		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 1;
		gridBagConstraints9.gridy = 12;
		gridBagConstraints9.insets = new Insets(3, 3, 0, 3);
		gridBagConstraints9.anchor = GridBagConstraints.WEST;
		add(mediaMappingCheckBox, gridBagConstraints9);

	}

	/**
	 * All six handlers ignore the event and apply the same rule, so the result does not depend on
	 * which box was clicked.
	 */
	private void mediaMappingCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	private void entityMappingCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	private void deleteCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	private void addCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	private void editCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	private void readCheckBoxActionPerformed(ActionEvent evt){
		updatePermissionCheckBoxes();
	}

	//
	// other
	//

	/**
	 * Selects the Read check box whenever any other permission check box is selected.
	 */
	protected void updatePermissionCheckBoxes(){

		// The rule only ever turns Read on; clearing the other boxes never clears it. Example:
		// clicking Add selects Add and Read. If the user then clears Read while Add is still
		// selected, Read's own listener runs and selects it again. Read can stay clear only when
		// all five other boxes are clear.
		if(editCheckBox.isSelected() ||
			addCheckBox.isSelected() ||
			deleteCheckBox.isSelected() ||
			entityMappingCheckBox.isSelected() ||
			mediaMappingCheckBox.isSelected()){
			readCheckBox.setSelected(true);
		}
	}//end updatePermissionCheckBoxes

	//
	// Accessor methods
	//

	/**
	*	Returns the component's text field.
	*	@return JTextField
	*/
	public JTextField getApprovalLevelField(){
		// Returns the field itself, not a copy, so callers both set its text when loading a
		// profile and read the typed value when saving.
		return approvalLevelField;
	}

	/**
	*	Returns the component's Read check box.
	*	@return JCheckBox
	*/
	public JCheckBox getReadCheckBox(){
		// Read through this accessor, the box's state becomes entityRead in CcMedeProfile.save,
		// which feeds bit 1 of the permission mask.
		return readCheckBox;
	}

	/**
	*	Returns the component's Edit check box.
	*	@return JCheckBox
	*/
	public JCheckBox getEditCheckBox(){
		return editCheckBox;
	}

	/**
	*	Returns the component's Add check box.
	*	@return JCheckBox
	*/
	public JCheckBox getAddCheckBox(){
		return addCheckBox;
	}

	/**
	*	Returns the component's Delete check box.
	*	@return JCheckBox
	*/
	public JCheckBox getDeleteCheckBox(){
		return deleteCheckBox;
	}

	/**
	*	Returns the component's Entity to Entity mapping check box.
	*	@return JCheckBox
	*/
	public JCheckBox getEntityMappingCheckBox(){
		return entityMappingCheckBox;
	}

	/**
	*	Returns the component's Entity to Media mapping check box.
	*	@return JCheckBox
	*/
	public JCheckBox getMediaMappingCheckBox(){
		return mediaMappingCheckBox;
	}




}//end class
