/*
 * Builds the Swing form used to edit one user-server collection: labelled text fields, a locale
 * combo box, two check boxes and an empty panel for choosing member collections.
 * UserServerCollection.getEditComponent creates this form, writes its values into the fields
 * through the protected getters, adds its own item selector to the member panel, and only then
 * calls setMedeEnabled and setVirtual. save later reads the same components back. The two check
 * boxes are kept mutually exclusive by their action handlers, and setVirtual also switches the
 * virtual-only inputs on or off.
 */
package com.talrabex.insight.admin.userserver.collection;

import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.verifier.InetAddressJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.IntegerJTextComponentVerifier;
import com.talrabex.insight.admin.verifier.NonEmptyJTextComponentVerifier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Lays the form out in a two-column GridBagLayout. Labels sit in column 0, anchored east, and
 * inputs sit in column 1, stretched horizontally. The getters are protected, so the shown callers
 * reach them from this package.
 */
public class UserServerCollectionEditComponent extends EditComponent
{
	private JLabel collectionNameLabel;
	private JTextField collectionNameField;
	private JLabel collectionIdLabel;
	private JTextField collectionIdField;
	private JLabel collectionUniqueIdLabel;
	private JTextField collectionUniqueIdField;
	private JLabel institutionIdLabel;
	private JTextField institutionIdField;
	private JLabel addressLabel;
	private JTextField addressField;
	private JLabel portLabel;
	private JTextField portField;
	private JLabel localeLabel;
	private JComboBox localeComboBox;
	private JCheckBox medeEnabledCheckBox;
	private JCheckBox virtualCheckBox;
	/**
	 * Starts empty. The owning collection adds its selector here after construction, and
	 * setVirtual enables or disables whatever children the panel holds at that moment.
	 */
	private JPanel virtualCollectionMemberSelectionPanel;
	private JTextField virtualCollectionIDField;

	/**
	 * Every component is created and placed here, so the getters never return null once
	 * construction finishes.
	 */
	public UserServerCollectionEditComponent()
	{
		initComponents();
	}


	/**
	 * This method is called from within the constructor to initialize the form
	 */
	private void initComponents()
	{
		collectionNameLabel = new JLabel();
		collectionNameField = new JTextField();
		collectionIdLabel = new JLabel();
		collectionIdField = new JTextField();
		collectionUniqueIdLabel = new JLabel();
		collectionUniqueIdField = new JTextField();
		institutionIdLabel = new JLabel();
		institutionIdField = new JTextField();
		addressLabel = new JLabel();
		addressField = new JTextField();
		portLabel = new JLabel();
		portField = new JTextField();
		localeLabel = new JLabel();
		localeComboBox = new JComboBox();
		medeEnabledCheckBox = new JCheckBox();
		virtualCheckBox = new JCheckBox();
		virtualCollectionMemberSelectionPanel = new JPanel();
		virtualCollectionIDField = new JTextField();

		setLayout(new GridBagLayout());

		collectionNameLabel.setText("Collection Name:");
		// The first row sets no gridx or gridy, so the RELATIVE defaults put the label at column 0
		// and the name field beside it in row 0. Every later row sets both coordinates explicitly.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		add(collectionNameLabel, gridBagConstraints1);

		// Only the name field has a preferred size. Because every column-1 input fills
		// horizontally, the column width comes from the widest preferred width among them.
		collectionNameField.setPreferredSize(new Dimension(100, 22));
		// Swing consults an InputVerifier when focus tries to leave the field, so here a blank
		// name can block moving focus away.
		collectionNameField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.insets = new Insets(3, 3, 3, 3);
		add(collectionNameField, gridBagConstraints2);

		collectionIdLabel.setText("Collection ID:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		add(collectionIdLabel, gridBagConstraints3);

		collectionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 1;
		gridBagConstraints4.gridy = 1;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.insets = new Insets(3, 3, 3, 3);
		add(collectionIdField, gridBagConstraints4);

		collectionUniqueIdLabel.setText("Browser Unique CID:");
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 2;
		gridBagConstraints5.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		add(collectionUniqueIdLabel, gridBagConstraints5);

		// Unlike its neighbours, the unique-id field gets no verifier, so it can stay empty. That
		// matches the collection storing "" when no unique id is given.
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(3, 3, 3, 3);
		add(collectionUniqueIdField, gridBagConstraints6);

		institutionIdLabel.setText("Institution ID:");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.gridy = 3;
		gridBagConstraints7.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints7.anchor = GridBagConstraints.EAST;
		add(institutionIdLabel, gridBagConstraints7);

		institutionIdField.setInputVerifier(new NonEmptyJTextComponentVerifier());
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.gridy = 3;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.insets = new Insets(3, 3, 3, 3);
		add(institutionIdField, gridBagConstraints8);

		addressLabel.setText("Address:");
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 4;
		gridBagConstraints9.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints9.anchor = GridBagConstraints.EAST;
		add(addressLabel, gridBagConstraints9);

		// The address field uses an address-format verifier rather than a non-empty check.
		addressField.setInputVerifier(new InetAddressJTextComponentVerifier());
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 1;
		gridBagConstraints10.gridy = 4;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.insets = new Insets(3, 3, 3, 3);
		add(addressField, gridBagConstraints10);

		portLabel.setText("Port:");
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 5;
		gridBagConstraints11.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints11.anchor = GridBagConstraints.EAST;
		add(portLabel, gridBagConstraints11);

		// Even with the integer verifier, save wraps Integer.parseInt in a catch. Unparsable port
		// text therefore leaves the stored port unchanged instead of failing the save.
		portField.setInputVerifier(new IntegerJTextComponentVerifier());
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 1;
		gridBagConstraints12.gridy = 5;
		gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints12.insets = new Insets(3, 3, 3, 3);
		add(portField, gridBagConstraints12);

		localeLabel.setText("Locale:");
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.gridx = 0;
		gridBagConstraints13.gridy = 6;
		gridBagConstraints13.insets = new Insets(3, 3, 3, 3);
		gridBagConstraints13.anchor = GridBagConstraints.EAST;
		add(localeLabel, gridBagConstraints13);

		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.gridx = 1;
		gridBagConstraints14.gridy = 6;
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.insets = new Insets(3, 3, 3, 3);
		add(localeComboBox, gridBagConstraints14);

		medeEnabledCheckBox.setText("InScribe Enabled");
		// The handler is attached through ActionListener, which reacts to user clicks and not to
		// setSelected calls. Because of this, the mutual-exclusion handlers never trigger one
		// another.
		medeEnabledCheckBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					medeEnabledCheckBoxActionPerformed(evt);
				}
			}
		);
		// The InScribe check box occupies only column 0 of row 7, leaving column 1 of that row
		// empty.
		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.gridx = 0;
		gridBagConstraints15.gridy = 7;
		gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints15.insets = new Insets(3, 3, 3, 3);
		add(medeEnabledCheckBox, gridBagConstraints15);

		virtualCheckBox.setText("Virtual - Virtual Collection ID:");
		virtualCheckBox.addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					virtualCheckBoxActionPerformed(evt);
				}
			}
		);
		// The virtual check box shares row 8 with the virtual collection ID field, so its text
		// doubles as that field's label.
		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.gridx = 0;
		gridBagConstraints16.gridy = 8;
		gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints16.insets = new Insets(3, 3, 3, 3);
		add(virtualCheckBox, gridBagConstraints16);

		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		gridBagConstraints17.gridx = 1;
		gridBagConstraints17.gridy = 8;
		gridBagConstraints17.fill = GridBagConstraints.BOTH;
		gridBagConstraints17.insets = new Insets(3, 3, 3, 3);
		add(virtualCollectionIDField, gridBagConstraints17);

		// gridwidth 2 spans both columns, and fill BOTH lets the member selector grow in each
		// direction.
		GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
		gridBagConstraints18.gridx = 0;
		gridBagConstraints18.gridy = 9;
		gridBagConstraints18.gridwidth = 2;
		gridBagConstraints18.fill = GridBagConstraints.BOTH;
		gridBagConstraints18.insets = new Insets(3, 3, 3, 3);
		add(virtualCollectionMemberSelectionPanel, gridBagConstraints18);

	}


	/**
	 * Worked case: with Virtual ticked, the user ticks InScribe. setMedeEnabled(true) runs, then
	 * setVirtual(false) unticks Virtual and disables the ID field and the member panel's children.
	 * Unticking InScribe leaves Virtual untouched.
	 */
	private void medeEnabledCheckBoxActionPerformed(ActionEvent evt)
	{
		setMedeEnabled(medeEnabledCheckBox.isSelected());

		// these 2 are mutually exclusive
		if (medeEnabledCheckBox.isSelected())
			setVirtual(false);
	}


	/**
	 * This mirrors the InScribe handler. Ticking Virtual clears InScribe, while unticking Virtual
	 * only disables the virtual inputs. save enforces the same exclusion again on the stored
	 * flags.
	 */
	private void virtualCheckBoxActionPerformed(ActionEvent evt)
	{
		setVirtual(virtualCheckBox.isSelected());

		// these 2 are mutually exclusive
		if (virtualCheckBox.isSelected())
			setMedeEnabled(false);
	}


	/**
	 * Changes only the check box state. No other component depends on InScribe, so nothing else
	 * needs enabling.
	 */
	protected void setMedeEnabled(boolean _medeEnabled)
	{
		medeEnabledCheckBox.setSelected(_medeEnabled);
	}


	/**
	 * setEnabled is applied to the panel's direct children at call time and does not propagate
	 * further. A selector added afterwards keeps its own state, which is why the collection adds
	 * its selector before calling this.
	 */
	protected void setVirtual(boolean _virtual)
	{
		virtualCheckBox.setSelected(_virtual);
		virtualCollectionIDField.setEnabled(_virtual);

		Component[] components = virtualCollectionMemberSelectionPanel.getComponents();
		Object itemSelector = null;

		for (int i = 0; i < components.length; i++)
			components[i].setEnabled(_virtual);
	}


	/**
	 * These getters return the live components themselves. Text set through them appears in the
	 * form, and save reads user edits directly from them.
	 */
	protected JTextField getCollectionNameField()
	{
		return collectionNameField;
	}


	protected JTextField getCollectionIdField()
	{
		return collectionIdField;
	}


	protected JTextField getCollectionUniqueIdField()
	{
		return collectionUniqueIdField;
	}


	protected JTextField getInstitutionIdField()
	{
		return institutionIdField;
	}


	protected JTextField getAddressField()
	{
		return addressField;
	}


	protected JTextField getPortField()
	{
		return portField;
	}


	protected JComboBox getLocaleComboBox()
	{
		return localeComboBox;
	}


	protected JCheckBox getMedeEnabledCheckBox()
	{
		return medeEnabledCheckBox;
	}


	protected JCheckBox getVirtualCheckBox()
	{
		return virtualCheckBox;
	}


	protected JTextField getVirtualCollectionIDField()
	{
		return virtualCollectionIDField;
	}


	protected JPanel getVirtualCollectionMemberSelectionPanel()
	{
		return virtualCollectionMemberSelectionPanel;
	}

}
