/*
 * A Swing form for one IP range, laid out with GridBagLayout: labels in column 0 and inputs in
 * column 1, one row each from row 1 to row 7. The rows hold location, description, start IP, end
 * IP, a credential combo box and two checkboxes. Input verifiers on the text fields and combo box
 * check values when focus leaves them. The protected getters hand the components to the record
 * class in the same package, which fills them before display and reads them on save. Clicking the
 * set-as-default box also shows an information dialog.
 */
package com.talrabex.insight.admin.lunaserver.ipranges;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.IPAddressJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class is the edit GUI for a LunaServerIPRanges object.
 * 
 */

public class LunaServerIPRangesEditComponent extends EditComponent {

	private JLabel credentialLabel;
	private JComboBox credentialComboBox;

	private JLabel locationLabel;
	private JTextField locationField;

	private JLabel descriptionLabel;
	private JTextField descriptionField;

	private JLabel startIpLabel;
	private JTextField startIpField;

	private JLabel endIpLabel;
	private JTextField endIpField;

	private JCheckBox setAsDefaultCheckBox;
	private JCheckBox minimalClientSideCheckBox;

	/**
	 * Creates new LunaServerIPRangesEditComponent
	 */
	public LunaServerIPRangesEditComponent() {
		initComponents();
	}

	/**
	 * Every component is created before any is placed. Each add call gives explicit gridx and
	 * gridy values, so the order of the add calls does not decide where a component appears.
	 */
	private void initComponents() {
		locationLabel = new JLabel();
		locationField = new JTextField();
		descriptionLabel = new JLabel();
		descriptionField = new JTextField();
		startIpLabel = new JLabel();
		startIpField = new JTextField();
		endIpLabel = new JLabel();
		endIpField = new JTextField();
		setAsDefaultCheckBox = new JCheckBox();
		minimalClientSideCheckBox = new JCheckBox();

		credentialLabel = new JLabel();
		credentialComboBox = new JComboBox();

		setLayout(new GridBagLayout());

		locationLabel.setText("Location:");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// A 3-pixel gap on every side of the cell; most rows use the same insets.
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		add(locationLabel, gridBagConstraints1);

		// Location and description both get the non-empty verifier, which Swing runs when focus
		// tries to leave the field.
		locationField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(locationField, gridBagConstraints2);

		descriptionLabel.setText("Description:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
		add(descriptionLabel, gridBagConstraints3);

		descriptionField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
		add(descriptionField, gridBagConstraints4);

		startIpLabel.setText("Start IP:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 3;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
		add(startIpLabel, gridBagConstraints5);

		// Start and end fields use the IP address verifier. Nothing here checks that the start
		// address comes before the end address.
		startIpField.setInputVerifier(new IPAddressJTextComponentVerifier());
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 3;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
		add(startIpField, gridBagConstraints6);

		endIpLabel.setText("End IP:");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 4;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
		add(endIpLabel, gridBagConstraints7);

		endIpField.setInputVerifier(new IPAddressJTextComponentVerifier());
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 4;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
		add(endIpField, gridBagConstraints8);

		credentialLabel.setText("Credential:");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 5;
		// This label is right-aligned in its cell with no fill and no insets, unlike the other
		// labels, which fill horizontally with 3-pixel padding.
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		add(credentialLabel, gridBagConstraints9);

		credentialComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		credentialComboBox.setMaximumSize(new Dimension(200, 27));
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 5;
		// Spans four columns from column 1 onward, so the combo box can stretch past the width of
		// the text fields if later columns exist.
		gridBagConstraints10.gridwidth = 4;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
		add(credentialComboBox, gridBagConstraints10);

		setAsDefaultCheckBox.setText("Set as Default");
		// The listener fires on both checking and unchecking, so the dialog appears either way.
		setAsDefaultCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setAsDefaultCheckBoxActionPerformed(evt);
				// DEFAULT_OPTION with INFORMATION_MESSAGE shows a single OK button. The returned
				// choice is ignored, so the dialog only informs.
				JOptionPane.showConfirmDialog(setAsDefaultCheckBox, "Only 1 default IP range is required.",
						"Set as Default", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);

			}
		});
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 6;
		// BOTH lets the checkbox fill its cell vertically as well as horizontally.
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
		add(setAsDefaultCheckBox, gridBagConstraints11);

		minimalClientSideCheckBox.setText("Minimal Animations");
		minimalClientSideCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimalClientSideCheckBoxActionPerformed(evt);
			}
		});
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 7;
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
		add(minimalClientSideCheckBox, gridBagConstraints12);
	}

	private void setAsDefaultCheckBoxActionPerformed(ActionEvent evt) {
		updateSetAsDefaultCheckBox();
	}

	private void minimalClientSideCheckBoxActionPerformed(ActionEvent evt) {
		updateMinimalClientSideCheckBox();
	}

	/**
	 * Sets selected only when the box is already selected, so the box keeps the state the click
	 * gave it, checked or unchecked.
	 */
	protected void updateSetAsDefaultCheckBox() {
		if (setAsDefaultCheckBox.isSelected()) {
			setAsDefaultCheckBox.setSelected(true);
		}
	}

	protected void updateMinimalClientSideCheckBox() {
		if (minimalClientSideCheckBox.isSelected()) {
			minimalClientSideCheckBox.setSelected(true);
		}
	}

	/**
	 * Protected, so only subclasses and classes in this package, such as the record class, can
	 * reach the fields.
	 */
	protected JTextField getLocationField() {
		return locationField;
	}

	protected JTextField getDescriptionField() {
		return descriptionField;
	}

	protected JTextField getStartIpField() {
		return startIpField;
	}

	protected JTextField getEndIpField() {
		return endIpField;
	}

	protected JCheckBox getSetAsDefaultCheckBox() {
		return setAsDefaultCheckBox;
	}

	protected JCheckBox getMinimalClientSideCheckBox() {
		return minimalClientSideCheckBox;
	}

	protected JComboBox getCredentialComboBox() {
		return credentialComboBox;
	}
}
