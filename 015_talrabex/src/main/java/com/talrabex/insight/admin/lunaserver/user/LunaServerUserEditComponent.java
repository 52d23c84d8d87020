package com.talrabex.insight.admin.lunaserver.user;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.NonEmptyJComboBoxVerifier;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * The LunaServerUserEditComponent class.
 * LunaServerUserEditComponent is the EditComponent for LunaServerUser and extends
 * the EditComponent class.
 * This is the visible window used to edit which credential a user has appended
 * to it.
 */
public class LunaServerUserEditComponent extends EditComponent 
{
	private JLabel				credentialLabel;
	private JComboBox			credentialComboBox;

	public LunaServerUserEditComponent()
	{
		initComponents();
	}

	private void initComponents()
	{
		credentialLabel = new JLabel();
		credentialComboBox = new JComboBox();
		setLayout(new GridBagLayout());

		//credentialLabel stuff
		credentialLabel.setText("Credential:");
		// The label sits in column 0, right-aligned, and the combo box in column 1, spanning four
		// columns and stretched horizontally.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		add(credentialLabel, gridBagConstraints);
		
		//credentialComboBox stuff
		credentialComboBox.setInputVerifier(new NonEmptyJComboBoxVerifier());
		credentialComboBox.setMaximumSize(new Dimension(200, 27));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 11;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		add(credentialComboBox, gridBagConstraints);
	}

	/**
	 * Package-level access lets LunaServerUser fill the model and read the selected index.
	 */
	protected JComboBox getCredentialComboBox() { return credentialComboBox; }
}
