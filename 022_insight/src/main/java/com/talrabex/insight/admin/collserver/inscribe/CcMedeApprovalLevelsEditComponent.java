/*
 * Builds the edit form for the two approval levels: a right-aligned label and a narrow
 * integer-verified text field for the inverted-data level, then the same for the source-data
 * level, in a GridBagLayout. CcMedeApprovalLevels constructs it in getEditComponent, writes its
 * current levels into the fields, and parses their text back in save, so the two getters are the
 * only way to reach the private fields.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The editing component for CcMedeApprovalLevels.
 */


public class CcMedeApprovalLevelsEditComponent
	extends EditComponent
{
	private JLabel invertedDataApprovalLevelLabel;
	private JTextField invertedDataApprovalLevelField;
	private JLabel sourceDataApprovalLevelLabel;
	private JTextField sourceDataApprovalLevelField;

	/**
	 * Constructor.  Called from CcMedeApprovalLevels.getEditComponent
	 */
	public CcMedeApprovalLevelsEditComponent()
	{
		// The fields are created here, so the getters return null until this has run.
		initComponents();
	}

	/** Init all the GUI components and their proper locations. */
	private void initComponents()
	{
		invertedDataApprovalLevelLabel = new JLabel();
		invertedDataApprovalLevelField = new JTextField();
		sourceDataApprovalLevelLabel = new JLabel();
		sourceDataApprovalLevelField = new JTextField();
		java.awt.GridBagConstraints gridBagConstraints;

		setLayout(new java.awt.GridBagLayout());

		invertedDataApprovalLevelLabel.setText("Commit to Inverted Data:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		// EAST anchoring right-aligns each label against its field in column 1.
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		add(invertedDataApprovalLevelLabel, gridBagConstraints);

		// With no fill set, GridBagLayout uses this preferred size, so the field stays 40 pixels
		// wide.
		invertedDataApprovalLevelField.setPreferredSize(new Dimension(40, 21));
		// Any text that still fails to parse in save sets that level to -1.
		invertedDataApprovalLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(invertedDataApprovalLevelField, gridBagConstraints);

		sourceDataApprovalLevelLabel.setText("Commit to Source Data:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 1 holds no component and GridBagLayout gives it no height, so the source row sits
		// directly under the inverted row.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		add(sourceDataApprovalLevelLabel, gridBagConstraints);

		sourceDataApprovalLevelField.setPreferredSize(new Dimension(40, 21));
		sourceDataApprovalLevelField.setInputVerifier(new IntegerJTextComponentVerifier(true));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
		add(sourceDataApprovalLevelField, gridBagConstraints);
	}

	/** Returns the inverted data approval levels field */
	public JTextField getInvertedDataApprovalLevelField()
	{
		// This returns the same instance each call, so save reads the text that getEditComponent
		// wrote.
		return invertedDataApprovalLevelField;
	}

	/** Returns the source data approval levels field */
	public JTextField getSourceDataApprovalLevelField()
	{
		return sourceDataApprovalLevelField;
	}
}
