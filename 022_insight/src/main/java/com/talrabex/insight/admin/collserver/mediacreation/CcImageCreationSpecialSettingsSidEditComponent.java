/*
 * Builds a Swing panel for four integer settings of a CcImageCreationSpecialSettingsSid object:
 * compression ratio, zoom levels, gamma and weight. Each setting has a check box in the left
 * column and a range-checked text field on the same row in the right column, all inside a titled
 * panel. Clicking a check box enables its field and shows the value from the settings object,
 * while clearing it disables the field and writes a fixed default. The settings object must be
 * passed to the constructor, because every check box handler reads from it. Nothing in this class
 * writes field text back to that object.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerRangeJTextComponentVerifier;

import javax.swing.border.TitledBorder;

public class CcImageCreationSpecialSettingsSidEditComponent extends EditComponent {
	/**
	 * Stores the settings object before building the components, because the check box handlers
	 * dereference it whenever a box is clicked.
	 */
	public CcImageCreationSpecialSettingsSidEditComponent(CcImageCreationSpecialSettingsSid ccImageCreationSpecialSettingsSid) {
		this.ccImageCreationSpecialSettingsSid = ccImageCreationSpecialSettingsSid;
		initComponents();
	}
	/**
	 * These protected accessors hand out the live text fields and check boxes, so subclasses and
	 * classes in this package can read entered text and set check box state directly.
	 */
	protected javax.swing.JTextField getSidCompressionRatioField() {
		return sidCompressionRatioField;
	}
	protected javax.swing.JTextField getSidZoomLevelsField() {
		return sidZoomLevelsField;
	}
	protected javax.swing.JTextField getSidGammaField() {
		return sidGammaField;
	}
	protected javax.swing.JTextField getSidWeightField() {
		return sidWeightField;
	}
	protected javax.swing.JCheckBox getSidCompressionCheckBox() {
		return sidCompressionCheckBox;
	}
	protected javax.swing.JCheckBox getSidZoomLevelsCheckBox() {
		return sidZoomLevelsCheckBox;
	}
	protected javax.swing.JCheckBox getSidGammaCheckBox() {
		return sidGammaCheckBox;
	}
	protected javax.swing.JCheckBox getSidWeightCheckBox() {
		return sidWeightCheckBox;
	}
	/**
	 * Lays out a two-column grid inside jPanel1, with check boxes in column 0 anchored east and
	 * fields in column 1. The rows are 0, 2, 4 and 6, so the vertical order is compression, zoom
	 * levels, gamma, weight.
	 */
	private void initComponents() {
		jPanel1 = new javax.swing.JPanel();
		sidCompressionRatioField = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		sidZoomLevelsField = new javax.swing.JTextField();
		sidGammaField = new javax.swing.JTextField();
		sidWeightField = new javax.swing.JTextField();
		sidCompressionCheckBox = new javax.swing.JCheckBox();
		sidZoomLevelsCheckBox = new javax.swing.JCheckBox();
		sidGammaCheckBox = new javax.swing.JCheckBox();
		sidWeightCheckBox = new javax.swing.JCheckBox();
		setLayout(new java.awt.GridBagLayout());
		jPanel1.setLayout(new java.awt.GridBagLayout());
		jPanel1.setBorder(new TitledBorder(" Sid File Settings"));
		jPanel1.setPreferredSize(new java.awt.Dimension(370, 150));
		sidCompressionRatioField.setPreferredSize(new java.awt.Dimension(50, 21));
		// The field gets an input verifier with the bounds 0 and 100, so Swing consults it before
		// focus leaves the field and can hold focus there while the text fails the check.
		sidCompressionRatioField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0), new Integer(100)));
		sidCompressionRatioField.setMinimumSize(new java.awt.Dimension(50, 21));
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		// The first row has a top inset of 10 and the last row a bottom inset of 10, which pads
		// the rows away from the titled border.
		gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
		jPanel1.add(sidCompressionRatioField, gridBagConstraints1);
		// This label is added right after the compression field with default relative constraints,
		// so it follows that field and shows the value as a ratio, such as 20 : 1.
		jLabel2.setText(": 1");
		java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
		gridBagConstraints2.insets = new java.awt.Insets(10, 3, 3, 3);
		jPanel1.add(jLabel2, gridBagConstraints2);
		sidZoomLevelsField.setPreferredSize(new java.awt.Dimension(50, 21));
		// Zoom levels are checked against the bounds 0 and 9, while gamma and weight below use 0
		// and 8.
		sidZoomLevelsField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0), new Integer(9)));
		sidZoomLevelsField.setMinimumSize(new java.awt.Dimension(50, 21));
		java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new java.awt.Insets(3, 3, 3, 3);
		jPanel1.add(sidZoomLevelsField, gridBagConstraints3);
		sidGammaField.setPreferredSize(new java.awt.Dimension(50, 21));
		sidGammaField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0), new Integer(8)));
		sidGammaField.setMinimumSize(new java.awt.Dimension(50, 21));
		java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 4;
		gridBagConstraints4.insets = new java.awt.Insets(3, 3, 3, 3);
		jPanel1.add(sidGammaField, gridBagConstraints4);
		sidWeightField.setPreferredSize(new java.awt.Dimension(50, 21));
		sidWeightField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0), new Integer(8)));
		sidWeightField.setMinimumSize(new java.awt.Dimension(50, 21));
		java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
		gridBagConstraints5.gridx = 1;
		gridBagConstraints5.gridy = 6;
		gridBagConstraints5.insets = new java.awt.Insets(3, 3, 10, 3);
		jPanel1.add(sidWeightField, gridBagConstraints5);
		sidCompressionCheckBox.setText("Sid Target Compression Ratio:");
		// Each check box forwards its action event to its own handler. The handler runs only on
		// action events, such as a user click or doClick, so calling setSelected alone leaves the
		// paired field's enabled state and text unchanged.
		sidCompressionCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sidCompressionCheckBoxActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.insets = new java.awt.Insets(10, 3, 3, 3);
		gridBagConstraints6.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(sidCompressionCheckBox, gridBagConstraints6);
		sidZoomLevelsCheckBox.setText("Sid Zoom Levels:");
		sidZoomLevelsCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sidZoomLevelsCheckBoxActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 2;
		gridBagConstraints7.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints7.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(sidZoomLevelsCheckBox, gridBagConstraints7);
		sidGammaCheckBox.setText("Sid Gamma:");
		sidGammaCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sidGammaCheckBoxActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 4;
		gridBagConstraints8.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints8.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(sidGammaCheckBox, gridBagConstraints8);
		sidWeightCheckBox.setText("Sid Weight:");
		sidWeightCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sidWeightCheckBoxActionPerformed(evt);
			}
		});
		java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 6;
		gridBagConstraints9.insets = new java.awt.Insets(3, 3, 10, 3);
		gridBagConstraints9.anchor = java.awt.GridBagConstraints.EAST;
		jPanel1.add(sidWeightCheckBox, gridBagConstraints9);
		// Places the whole titled panel at cell 0,0 of this component's grid, spanning three
		// columns and anchored west.
		java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 0;
		gridBagConstraints10.gridwidth = 3;
		gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
		add(jPanel1, gridBagConstraints10);
	}
	/**
	 * The field's enabled state follows the check box. When the box is cleared, the field is
	 * disabled and reset to 4. When it is checked, the field shows sidWeight from the settings
	 * object via string concatenation; for example, a sidWeight of 6 is shown as "6".
	 */
	private void sidWeightCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		sidWeightField.setEnabled(sidWeightCheckBox.isSelected());
		if (!sidWeightCheckBox.isSelected()) 
			sidWeightField.setText("4");
		else
			sidWeightField.setText("" + ccImageCreationSpecialSettingsSid.sidWeight);
			
	}
	/**
	 * Same pattern as the weight handler: a cleared box disables the field and writes 2, and a
	 * checked box shows sidGamma.
	 */
	private void sidGammaCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		sidGammaField.setEnabled(sidGammaCheckBox.isSelected());
		if (!sidGammaCheckBox.isSelected()) 
			sidGammaField.setText("2");
		else
			sidGammaField.setText("" + ccImageCreationSpecialSettingsSid.sidGamma);
	}
	/**
	 * A cleared box disables the field and writes 5, which lies inside the 0 to 9 verifier bounds;
	 * a checked box shows sidZoomLevels.
	 */
	private void sidZoomLevelsCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		sidZoomLevelsField.setEnabled(sidZoomLevelsCheckBox.isSelected());
		if (!sidZoomLevelsCheckBox.isSelected()) 
			sidZoomLevelsField.setText("5");
		else
			sidZoomLevelsField.setText("" + ccImageCreationSpecialSettingsSid.sidZoomLevels);
	}
	/**
	 * A cleared box disables the field and writes 20, so the row reads 20 : 1; a checked box shows
	 * sidCompressionRatio from the settings object.
	 */
	private void sidCompressionCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
		sidCompressionRatioField.setEnabled(sidCompressionCheckBox.isSelected());
		if (!sidCompressionCheckBox.isSelected()) 
			sidCompressionRatioField.setText("20");
		else
			sidCompressionRatioField.setText("" + ccImageCreationSpecialSettingsSid.sidCompressionRatio);
	}

//------------------------------------------
// Private variables
//------------------------------------------
	private CcImageCreationSpecialSettingsSid ccImageCreationSpecialSettingsSid = null;

//------------------------------------------
// Swing component variables
//------------------------------------------
	private javax.swing.JPanel jPanel1;
	/**
	 * The four text fields are each 50 by 21 pixels at both preferred and minimum size, so they
	 * keep that size when the panel shrinks.
	 */
	private javax.swing.JTextField sidCompressionRatioField;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JTextField sidZoomLevelsField;
	private javax.swing.JTextField sidGammaField;
	private javax.swing.JTextField sidWeightField;
	/**
	 * Each check box gates the text field on its own row through that row's handler.
	 */
	private javax.swing.JCheckBox sidCompressionCheckBox;
	private javax.swing.JCheckBox sidZoomLevelsCheckBox;
	private javax.swing.JCheckBox sidGammaCheckBox;
	private javax.swing.JCheckBox sidWeightCheckBox;
}
