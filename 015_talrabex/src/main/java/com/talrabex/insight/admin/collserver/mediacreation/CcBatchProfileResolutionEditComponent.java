/*
 * Swing panel for one profile resolution, with a number label, three mutually exclusive format
 * radio buttons and a Settings button laid out in a single GridBag row. Clicking JPEG or SID turns
 * the Settings button on, and clicking JP2 turns it off. The Settings button calls back into the
 * owning CcBatchProfileResolution to open the SID or JPEG editor. The owner fills in and reads
 * these controls through the protected accessors.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class CcBatchProfileResolutionEditComponent extends EditComponent
{

	/**
	 * The owning record, which receives the edit calls made by the Settings button.
	 */
	private CcBatchProfileResolution resolution = null;
	private ButtonGroup imageTypeButtonGroup;
	private JLabel resolutionNumberLabel;
	private JRadioButton jpegRadioButton;
	private JRadioButton sidRadioButton;
	private JRadioButton jp2RadioButton;
	private JButton settingsButton;


	public CcBatchProfileResolutionEditComponent(CcBatchProfileResolution rez)
	{
		resolution = rez;
		initComponents();
	}

	private void initComponents()
	{
		// The ButtonGroup keeps at most one format selected, and none is selected until the
		// owner's getEditComponent picks one.
		imageTypeButtonGroup = new ButtonGroup();
		resolutionNumberLabel = new JLabel();
		jpegRadioButton = new JRadioButton();
		sidRadioButton = new JRadioButton();
		jp2RadioButton = new JRadioButton();
		settingsButton = new JButton();
		GridBagConstraints gridBagConstraints;

		setLayout(new GridBagLayout());

	    resolutionNumberLabel.setText("0");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		// All controls share row 2 in columns 0 to 4, and right insets of 20 leave gaps after the
		// label, SID and JP2.
		gridBagConstraints.insets = new Insets(0, 0, 3, 20);
		add(resolutionNumberLabel, gridBagConstraints);

		jpegRadioButton.setText("JPEG");
		// These listeners run only on user action events, so programmatic setSelected calls leave
		// the Settings button in whatever state the owner set.
		jpegRadioButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					settingsButton.setEnabled(true);
				}
			});
		imageTypeButtonGroup.add(jpegRadioButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		add(jpegRadioButton, gridBagConstraints);

		sidRadioButton.setText("SID");
		sidRadioButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					settingsButton.setEnabled(true);
				}
			});
		imageTypeButtonGroup.add(sidRadioButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 0, 3, 20);
		add(sidRadioButton, gridBagConstraints);

		jp2RadioButton.setText("JP2");
		jp2RadioButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					settingsButton.setEnabled(false); //JP2 has no special settings dialog
				}
			});
		imageTypeButtonGroup.add(jp2RadioButton);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 0, 3, 20);
		add(jp2RadioButton, gridBagConstraints);

		settingsButton.setText("Settings");
		settingsButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					settingsButtonActionPerformed(evt);
				}
			});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		add(settingsButton, gridBagConstraints);
	}

	/*---------------------------------------------------------------
		Component action/response methods
	*/
	private void settingsButtonActionPerformed(ActionEvent e)
	{
		// SID opens the SID editor, JP2 does nothing, and any other state, including no format
		// selected, opens the JPEG editor.
		if (sidRadioButton.isSelected())
			resolution.editSidSettings();
		else if (!jp2RadioButton.isSelected())
			resolution.editJpegSettings();
	}

	/*---------------------------------------------------------------
		Accessor method(s)
	*/
	protected JLabel getResolutionNumberLabel() {return resolutionNumberLabel;}
	protected ButtonGroup getImageTypeButtonGroup() {return imageTypeButtonGroup;}
	protected JRadioButton getJpegRadioButton() {return jpegRadioButton;}
	protected JRadioButton getSidRadioButton() {return sidRadioButton;}
	protected JRadioButton getJp2RadioButton() {return jp2RadioButton;}
	protected JButton getSettingsButton() {return settingsButton;}

	/*---------------------------------------------------------------
		Implemented EditComponent member method(s)
	*/
	protected void enableComponents(boolean enabled)
	{
		// The Settings button stays off under JP2 even when enabling and otherwise follows the
		// flag; the number label is left as it is.
		jpegRadioButton.setEnabled(enabled);
		sidRadioButton.setEnabled(enabled);
		jp2RadioButton.setEnabled(enabled);

		if (jp2RadioButton.isSelected())
			settingsButton.setEnabled(false);
		else
			settingsButton.setEnabled(enabled);
	}
}
