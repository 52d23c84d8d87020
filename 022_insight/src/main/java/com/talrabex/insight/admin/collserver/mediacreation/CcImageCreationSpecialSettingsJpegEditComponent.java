/*
 * Builds a Swing form for JPEG output settings: a compression level, an optional brightness value,
 * optional edge trimming with a threshold, and a force-upsize switch. Every control is created and
 * placed once, in the constructor, inside a titled inner panel laid out on a GridBagLayout grid.
 * Each numeric field gets an integer range verifier and a label showing the same range. Nothing is
 * read or written here. The protected getters hand the live controls to other code, which fills
 * and reads them.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IntegerRangeJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CcImageCreationSpecialSettingsJpegEditComponent extends EditComponent {
	/**
	 * Inner panel that carries the titled border and holds every control; the component itself
	 * holds only this panel.
	 */
	private JPanel jPanel1;
	private JLabel jpegCompressionLabel;
	private JTextField jpegCompressionField;
	private JLabel jLabel2;
	private JCheckBox useBrightnessCheckBox;
	private JTextField brightnessField;
	private JLabel jLabel3;
	private JCheckBox trimEdgesCheckBox;
	private JTextField edgeThresholdField;
	private JLabel jLabel7;
	private JCheckBox forceUpsizeCheckBox;

	public CcImageCreationSpecialSettingsJpegEditComponent() {
		initComponents();
	}

	/**
	 * Each control is placed in column 0, 1 or 2 of rows 0, 2, 4 and 6. The odd rows are never
	 * used, and an empty GridBagLayout row takes no height, so the gaps add no space.
	 */
	private void initComponents() {
		jPanel1 = new JPanel();
		jpegCompressionLabel = new JLabel();
		jpegCompressionField = new JTextField();
		jLabel2 = new JLabel();
		useBrightnessCheckBox = new JCheckBox();
		brightnessField = new JTextField();
		jLabel3 = new JLabel();
		trimEdgesCheckBox = new JCheckBox();
		edgeThresholdField = new JTextField();
		jLabel7 = new JLabel();
		forceUpsizeCheckBox = new JCheckBox();

		// Both this component and the inner panel use GridBagLayout, so nesting them keeps the
		// bordered block as one cell of the outer grid.
		setLayout(new GridBagLayout());

		jPanel1.setLayout(new GridBagLayout());

		jPanel1.setBorder(new TitledBorder(" JPEG File Settings"));
		// Each cell gets 3-pixel insets on all sides and a WEST anchor, so the columns line up on
		// the left.
		jpegCompressionLabel.setText("JPEG Compression Level:");
		GridBagConstraints compressionLabelConstraints = new GridBagConstraints();
		compressionLabelConstraints.gridx = 0;
		compressionLabelConstraints.gridy = 0;
		compressionLabelConstraints.insets = new Insets(3, 3, 3, 3);
		compressionLabelConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jpegCompressionLabel, compressionLabelConstraints);

		// Preferred and minimum size are both 50 by 21, so the field keeps its width when the grid
		// is short of space instead of collapsing.
		jpegCompressionField.setPreferredSize(new Dimension(50, 21));
		// The range is given as minimum then maximum, here 0 to 100, matching the "(0 - 100)"
		// label in column 2.
		jpegCompressionField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0) //min
		, new Integer(100))); //max
		jpegCompressionField.setMinimumSize(new Dimension(50, 21));
		GridBagConstraints compressionFieldConstraints = new GridBagConstraints();
		compressionFieldConstraints.gridx = 1;
		compressionFieldConstraints.gridy = 0;
		compressionFieldConstraints.insets = new Insets(3, 3, 3, 3);
		compressionFieldConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jpegCompressionField, compressionFieldConstraints);

		jLabel2.setText("(0 - 100)");
		GridBagConstraints compressionRangeConstraints = new GridBagConstraints();
		compressionRangeConstraints.gridx = 2;
		compressionRangeConstraints.gridy = 0;
		compressionRangeConstraints.insets = new Insets(3, 3, 3, 3);
		compressionRangeConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jLabel2, compressionRangeConstraints);

		// In each optional row the check box sits in column 0 and its value field in column 1, so
		// the box reads as the row's caption.
		useBrightnessCheckBox.setText("Brightness:");
		GridBagConstraints brightnessCheckBoxConstraints = new GridBagConstraints();
		brightnessCheckBoxConstraints.gridx = 0;
		brightnessCheckBoxConstraints.gridy = 2;
		brightnessCheckBoxConstraints.insets = new Insets(3, 3, 3, 3);
		brightnessCheckBoxConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(useBrightnessCheckBox, brightnessCheckBoxConstraints);

		brightnessField.setPreferredSize(new Dimension(50, 21));
		// Brightness accepts values on both sides of zero, from -255 to 255, the only signed range
		// on this form.
		brightnessField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer((-255)) //min
		, new Integer(255))); //max
		brightnessField.setMinimumSize(new Dimension(50, 21));
		GridBagConstraints brightnessFieldConstraints = new GridBagConstraints();
		brightnessFieldConstraints.gridx = 1;
		brightnessFieldConstraints.gridy = 2;
		brightnessFieldConstraints.insets = new Insets(3, 3, 3, 3);
		brightnessFieldConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(brightnessField, brightnessFieldConstraints);

		jLabel3.setText("(-255 - 255)");
		GridBagConstraints brightnessRangeConstraints = new GridBagConstraints();
		brightnessRangeConstraints.gridx = 2;
		brightnessRangeConstraints.gridy = 2;
		brightnessRangeConstraints.insets = new Insets(3, 3, 3, 3);
		brightnessRangeConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jLabel3, brightnessRangeConstraints);

		trimEdgesCheckBox.setText("Automatically Trim Edges");
		GridBagConstraints trimEdgesConstraints = new GridBagConstraints();
		trimEdgesConstraints.gridx = 0;
		trimEdgesConstraints.gridy = 4;
		trimEdgesConstraints.insets = new Insets(3, 3, 3, 3);
		trimEdgesConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(trimEdgesCheckBox, trimEdgesConstraints);

		edgeThresholdField.setPreferredSize(new Dimension(50, 21));
		// The edge threshold uses 0 to 255, and its label in column 2 repeats that range as text.
		edgeThresholdField.setInputVerifier(new IntegerRangeJTextComponentVerifier(new Integer(0) //min
		, new Integer(255))); //max
		edgeThresholdField.setMinimumSize(new Dimension(50, 21));
		GridBagConstraints edgeThresholdFieldConstraints = new GridBagConstraints();
		edgeThresholdFieldConstraints.gridx = 1;
		edgeThresholdFieldConstraints.gridy = 4;
		edgeThresholdFieldConstraints.insets = new Insets(3, 3, 3, 3);
		edgeThresholdFieldConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(edgeThresholdField, edgeThresholdFieldConstraints);

		jLabel7.setText("Edge Threshold (0 - 255)");
		GridBagConstraints edgeThresholdLabelConstraints = new GridBagConstraints();
		edgeThresholdLabelConstraints.gridx = 2;
		edgeThresholdLabelConstraints.gridy = 4;
		edgeThresholdLabelConstraints.insets = new Insets(3, 3, 3, 3);
		edgeThresholdLabelConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(jLabel7, edgeThresholdLabelConstraints);

		// Force Upsize is the only row with no value field, so columns 1 and 2 of row 6 stay
		// empty.
		forceUpsizeCheckBox.setText("Force Upsize");
		GridBagConstraints forceUpsizeConstraints = new GridBagConstraints();
		forceUpsizeConstraints.gridx = 0;
		forceUpsizeConstraints.gridy = 6;
		forceUpsizeConstraints.insets = new Insets(3, 3, 3, 3);
		forceUpsizeConstraints.anchor = GridBagConstraints.WEST;
		jPanel1.add(forceUpsizeCheckBox, forceUpsizeConstraints);

		// With default constraints the panel gets no weight and no fill, so it stays at its
		// preferred size, centred in this component.
		GridBagConstraints panelConstraints = new GridBagConstraints();
		add(jPanel1, panelConstraints);
	}

	/**
	 * The getters return the same control instances created in initComponents, so text or
	 * selection set through them shows on screen at once.
	 */
	protected JTextField getJpegCompressionField() {
		return jpegCompressionField;
	}

	protected JCheckBox getUseBrightnessCheckBox() {
		return useBrightnessCheckBox;
	}

	protected JCheckBox getTrimEdgesCheckBox() {
		return trimEdgesCheckBox;
	}

	protected JCheckBox getForceUpsizeCheckBox() {
		return forceUpsizeCheckBox;
	}

	protected JTextField getBrightnessField() {
		return brightnessField;
	}

	protected JTextField getEdgeThresholdField() {
		return edgeThresholdField;
	}

}
