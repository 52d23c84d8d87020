/*
 * Lays out the form that UserServerCollection fills and reads back when a collection record is
 * edited: labels sit right-aligned in column 0 of a GridBagLayout with their inputs beside them in
 * column 1, one row per value. The name, collection ID, institution ID, address and port fields
 * carry input verifiers, while the unique ID field and both combos have none. Two listeners tie
 * controls together: choosing a type other than Collection disables the collection ID and forces
 * management on, and the virtual checkbox enables or disables the virtual ID field and the member
 * panel's contents. The owner reaches each control through the protected getters, so it must share
 * the package or subclass this form.
 */
package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.InetAddressJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;

public class UserServerCollectionEditComponent
	extends EditComponent
{

	private javax.swing.JLabel collectionNameLabel;
	private javax.swing.JTextField collectionNameField;
	private javax.swing.JLabel collectionIdLabel;
	private javax.swing.JTextField collectionIdField;
	private javax.swing.JLabel collectionUniqueIdLabel;
	private javax.swing.JTextField collectionUniqueIdField;
	private javax.swing.JLabel institutionIdLabel;
	private javax.swing.JTextField institutionIdField;
	private javax.swing.JLabel addressLabel;
	private javax.swing.JTextField addressField;
	private javax.swing.JLabel portLabel;
	private javax.swing.JTextField portField;
	private javax.swing.JLabel localeLabel;
	/**
	 * Left without a model here; the owner installs a model of locale labels.
	 */
	private javax.swing.JComboBox localeComboBox;
	/**
	 * The owner installs the record-type strings as its model; the type listener compares the
	 * selected item against them.
	 */
	private javax.swing.JComboBox recordTypeComboBox;
	private javax.swing.JLabel recordTypeLabel;
	private javax.swing.JCheckBox medeEnabledCheckBox;
	private javax.swing.JCheckBox virtualCheckBox;
	/**
	 * Starts empty; the owner adds its member selector here, and setVirtual toggles whatever
	 * children it holds.
	 */
	private javax.swing.JPanel virtualCollectionMemberSelectionPanel;
	private javax.swing.JTextField virtualCollectionIDField;

	/**
	 * Creates new form UserServerCollectionEditComponent
	 */
	public UserServerCollectionEditComponent()
	{
		// Every control is created and laid out before the constructor returns, so the getters
		// return non-null controls afterwards.
		initComponents();
	}


	/**
	 * Creates every control first, then adds each with a new GridBagConstraints object, which
	 * starts every field at its default so no anchor or fill carries over from the previous cell.
	 */
	private void initComponents()
	{
		collectionNameLabel = new javax.swing.JLabel();
		collectionNameField = new javax.swing.JTextField();
		collectionIdLabel = new javax.swing.JLabel();
		collectionIdField = new javax.swing.JTextField();
		collectionUniqueIdLabel = new javax.swing.JLabel();
		collectionUniqueIdField = new javax.swing.JTextField();
		institutionIdLabel = new javax.swing.JLabel();
		institutionIdField = new javax.swing.JTextField();
		addressLabel = new javax.swing.JLabel();
		addressField = new javax.swing.JTextField();
		portLabel = new javax.swing.JLabel();
		portField = new javax.swing.JTextField();
		localeLabel = new javax.swing.JLabel();
		localeComboBox = new javax.swing.JComboBox();
		recordTypeLabel = new javax.swing.JLabel();
		recordTypeComboBox = new javax.swing.JComboBox();
		medeEnabledCheckBox = new javax.swing.JCheckBox();
		virtualCheckBox = new javax.swing.JCheckBox();
		virtualCollectionMemberSelectionPanel = new javax.swing.JPanel();
		virtualCollectionIDField = new javax.swing.JTextField();

		setLayout(new java.awt.GridBagLayout());

		collectionNameLabel.setText("Collection Name:");
		// Row 0 leaves gridx and gridy at RELATIVE, so the label and then the field take the first
		// two cells of the first row.
		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(collectionNameLabel, gridBagConstraints1);

		// The 100-by-22 preferred size is the only explicit size in the form and feeds into the
		// width GridBagLayout gives column 1.
		collectionNameField.setPreferredSize(new java.awt.Dimension(100, 22));
		// Swing consults a field's InputVerifier when focus tries to leave it, so the check
		// happens while editing, not in save.
		collectionNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(collectionNameField, gridBagConstraints1);

		collectionIdLabel.setText("Collection ID:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(collectionIdLabel, gridBagConstraints1);

		collectionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(collectionIdField, gridBagConstraints1);

		collectionUniqueIdLabel.setText("Browser Unique CID:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(collectionUniqueIdLabel, gridBagConstraints1);

		// The unique ID field gets no verifier, so it may be left empty.
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(collectionUniqueIdField, gridBagConstraints1);

		institutionIdLabel.setText("Institution ID:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(institutionIdLabel, gridBagConstraints1);

		institutionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(institutionIdField, gridBagConstraints1);

		addressLabel.setText("Address:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(addressLabel, gridBagConstraints1);

		// The address field has its own verifier class, unlike the three ID fields.
		addressField.setInputVerifier(new InetAddressJTextComponentVerifier());
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(addressField, gridBagConstraints1);

		portLabel.setText("Port:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(portLabel, gridBagConstraints1);

		// Port text is checked here as it is typed in; save in UserServerCollection still catches
		// a parse failure and keeps the old port.
		portField.setInputVerifier(new IntegerJTextComponentVerifier());
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(portField, gridBagConstraints1);

		localeLabel.setText("Locale:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(localeLabel, gridBagConstraints1);

		// The locale combo is placed with no entries; the owner fills and selects it later.
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(localeComboBox, gridBagConstraints1);

		recordTypeLabel.setText("Type:");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
		add(recordTypeLabel, gridBagConstraints1);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 7;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(recordTypeComboBox, gridBagConstraints1);
		// Runs on each action event from the type combo, including those raised when the owner
		// sets the selected index.
		recordTypeComboBox.addActionListener(new java.awt.event.ActionListener()
							{
								public void actionPerformed(java.awt.event.ActionEvent evt)
								{
									// The constant is on the left of equals, so a null selection
									// falls to the else branch.
									if( UserServerCollection.RECORD_TYPE_COLLECTION.equals(recordTypeComboBox.getSelectedItem()))
									{
										collectionIdField.setEnabled(true);
										collectionIdLabel.setEnabled(true);
										medeEnabledCheckBox.setEnabled(true);
									}
									else
									{
										// The disabled collection ID keeps its text, and
										// UserServerCollection.save ignores that field for types
										// other than Collection.
										collectionIdField.setEnabled(false);
										collectionIdLabel.setEnabled(false);
										// Server types always have management on: the box is
										// ticked before being disabled, so the user cannot clear
										// it.
										medeEnabledCheckBox.setSelected(true);
										medeEnabledCheckBox.setEnabled(false);
									}
								}

							});

		medeEnabledCheckBox.setText("Enable Collection Management");
		medeEnabledCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				// Forwards the click to medeEnabledCheckBoxActionPerformed.
				medeEnabledCheckBoxActionPerformed(evt);
			}

		}
		);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 8;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		// The checkboxes in rows 8 and 9 sit in column 0 and fill it horizontally.
		add(medeEnabledCheckBox, gridBagConstraints1);

		virtualCheckBox.setText("Virtual - Virtual Collection ID:");
		virtualCheckBox.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				// Forwards the click so that setVirtual updates the dependent controls.
				virtualCheckBoxActionPerformed(evt);
			}

		}
		);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 9;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(virtualCheckBox, gridBagConstraints1);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 9;
		// The virtual ID field sits beside the virtual checkbox in row 9 and fills its cell in
		// both directions.
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(virtualCollectionIDField, gridBagConstraints1);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 10;
		// The member panel spans both columns of row 10 and fills the cell in both directions.
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
		add(virtualCollectionMemberSelectionPanel, gridBagConstraints1);

	}


	private void medeEnabledCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Passes the new tick state through setMedeEnabled, which only re-applies it to the same
		// box.
		setMedeEnabled(medeEnabledCheckBox.isSelected());
		if (medeEnabledCheckBox.isSelected())
		{
		} else
		{
		}
		//end if
	}


	private void virtualCheckBoxActionPerformed(java.awt.event.ActionEvent evt)
	{
		// Routes through setVirtual, so a click also enables or disables the virtual ID field and
		// the member panel's children.
		setVirtual(virtualCheckBox.isSelected());
		if (virtualCheckBox.isSelected())
		{
		} else
		{
		}
		//end if
	}


	/**
	 * Used by the owner to load the stored flag; it does not look at the selected type.
	 */
	protected void setMedeEnabled(boolean medeEnabled)
	{
		medeEnabledCheckBox.setSelected(medeEnabled);
	}


	protected void setVirtual(boolean virtual)
	{
		// Only direct children of the member panel are toggled; controls nested inside a child
		// follow only if that child's setEnabled passes the state down. Children added after this
		// call keep their own state, which is why the owner adds its selector before calling it.
		virtualCheckBox.setSelected(virtual);
		virtualCollectionIDField.setEnabled(virtual);
		java.awt.Component[] comps = virtualCollectionMemberSelectionPanel.getComponents();
		Component comp = null;

		for (int i = 0; i < comps.length; i++)
		{
			comps[i].setEnabled(virtual);
		}
		//end for
	}



	/**
	 * These getters give the owner direct access to each control and return the same instances on
	 * every call.
	 */
	protected javax.swing.JTextField getCollectionNameField()
	{
		return collectionNameField;
	}


	protected javax.swing.JTextField getCollectionIdField()
	{
		return collectionIdField;
	}


	protected javax.swing.JTextField getCollectionUniqueIdField()
	{
		return collectionUniqueIdField;
	}


	protected javax.swing.JTextField getInstitutionIdField()
	{
		return institutionIdField;
	}


	protected javax.swing.JTextField getAddressField()
	{
		return addressField;
	}


	protected javax.swing.JTextField getPortField()
	{
		return portField;
	}


	protected javax.swing.JComboBox getLocaleComboBox()
	{
		return localeComboBox;
	}


	protected javax.swing.JComboBox getRecordTypeComboBox()
	{
		return recordTypeComboBox;
	}


	protected javax.swing.JCheckBox getMedeEnabledCheckBox()
	{
		return this.medeEnabledCheckBox;
	}



	protected javax.swing.JCheckBox getVirtualCheckBox()
	{
		return virtualCheckBox;
	}


	protected javax.swing.JTextField getVirtualCollectionIDField()
	{
		return virtualCollectionIDField;
	}


	protected javax.swing.JPanel getVirtualCollectionMemberSelectionPanel()
	{
		return virtualCollectionMemberSelectionPanel;
	}
}
