/*
 * Lays out the Swing form for editing a media group: a two-column GridBagLayout of labels and
 * controls for name, group type, parent permanent group and parent virtual collection, with a
 * panel below for the constituent media selector. The controls start empty, and the getters let
 * CsMediaGroup fill their models and read their selections back in save(). Changing the type
 * selection re-runs setEnabledFieldsAppropriately, which ties the base combo's enabled state to
 * the type choice.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A EditComponent used for editing a CsMediaGroup record in the Administration editor
 */
public class CsMediaGroupEditComponent extends EditComponent
{
	private JLabel nameLabel;
	private JTextField nameField;

	private JLabel typeLabel;
	private JComboBox typeComboBox;

	private JLabel baseLabel;
	private JComboBox baseComboBox;

	private JLabel vcIDLabel;
	private JComboBox vcIDComboBox;

	/**
	 * Empty container; CsMediaGroup adds an ObjectListItemSelector to it.
	 */
	private JPanel constituentImageSelectionPanel;

	public CsMediaGroupEditComponent()
	{
		initComponents();
	}

	private void initComponents()
	{
		nameLabel = new JLabel();
		nameField = new JTextField();
		typeLabel = new JLabel();
		typeComboBox = new JComboBox();
		baseLabel = new JLabel();
		baseComboBox = new JComboBox();
		vcIDLabel = new JLabel();
		vcIDComboBox = new JComboBox();
		constituentImageSelectionPanel = new JPanel();

		// Labels go in column 0 and controls in column 1, one row per field (rows 0 to 3), each
		// with 4-pixel insets and BOTH fill.
		setLayout(new GridBagLayout());

		nameLabel.setText("Group Name:");
		GridBagConstraints gridBagConstraints;
		// No gridx or gridy is set, so both default to RELATIVE: the label lands at column 0, row
		// 0, and the name field goes right after it in column 1.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(nameLabel, gridBagConstraints);

		// The name field and the base combo carry NonEmpty verifiers from the verifier package;
		// the type and VC combos have none.
		nameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(nameField, gridBagConstraints);

		typeLabel.setText("Group Type:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(typeLabel, gridBagConstraints);

		// Any selection change in the type combo, including ones made in code, re-evaluates which
		// fields are enabled.
		typeComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				typeComboBoxItemStateChanged(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(typeComboBox, gridBagConstraints);

		baseLabel.setText("Parent Permanent Group:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(baseLabel, gridBagConstraints);

		baseComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(baseComboBox, gridBagConstraints);

		vcIDLabel.setText("Parent Virtual Collection:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(vcIDLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		add(vcIDComboBox, gridBagConstraints);

		// Row 4 spans both columns and has no fill, so the selector panel keeps its preferred
		// size.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		add(constituentImageSelectionPanel, gridBagConstraints);

	}

	private void typeComboBoxItemStateChanged(ItemEvent evt)
	{
		setEnabledFieldsAppropriately();
	}

	public void setEnabledFieldsAppropriately()
	{
		// Index 2 is the third type entry, which CsMediaGroup fills as "Temporary Group", so only
		// temporary groups can pick a base; this matches save(), which keeps a base only for
		// groupType 3.
		baseComboBox.setEnabled(typeComboBox.getSelectedIndex() == 2);
	}

	/**
	 * The getters return the live controls, so callers set models and read selections on them
	 * directly.
	 */
	public JTextField getNameField()
	{
		return nameField;
	}

	public JComboBox getTypeComboBox()
	{
		return typeComboBox;
	}

	public JComboBox getBaseComboBox()
	{
		return baseComboBox;
	}

	public JComboBox getVCIDComboBox()
	{
		return vcIDComboBox;
	}

	public JPanel getConstituentImageSelectionPanel()
	{
		return constituentImageSelectionPanel;
	}

}
