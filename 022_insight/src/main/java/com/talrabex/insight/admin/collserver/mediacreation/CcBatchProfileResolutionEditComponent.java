package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Edit component for an image creation resolution. It displays the resolution number,
 * JPEG and SID radio buttons and a settings button.
 */
public class CcBatchProfileResolutionEditComponent extends EditComponent
{

	/** My resolution edit object. */
	private CcBatchProfileResolution resolution = null;
	/** ButtonGroup for radio buttons */
	private javax.swing.ButtonGroup imageTypeButtonGroup;
	/** Displays a number indicating the resolution. */
	private javax.swing.JLabel resolutionNumberLabel;
	/** Radio button for JPEG type images */
	private javax.swing.JRadioButton jpegRadioButton;
	/** Radio button for SID type images */
	private javax.swing.JRadioButton sidRadioButton;
	/** Settings button */
	private javax.swing.JButton settingsButton;

	/**
	 * Constructor - we do use the layout manager.
	 */
	public CcBatchProfileResolutionEditComponent(CcBatchProfileResolution mediaResolution)
	{
		// With a null argument, the field stays null and pressing Settings will throw.
		if (mediaResolution != null)
			resolution = mediaResolution;

		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
private void initComponents()
{
	imageTypeButtonGroup = new javax.swing.ButtonGroup();
	resolutionNumberLabel = new javax.swing.JLabel();
	jpegRadioButton = new javax.swing.JRadioButton();
	sidRadioButton = new javax.swing.JRadioButton();
	settingsButton = new javax.swing.JButton();

	setLayout(new java.awt.GridBagLayout());

	// This is a placeholder; the owning resolution overwrites it with its number when it builds
	// this component.
	resolutionNumberLabel.setText("0");
	java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
	gridBagConstraints6.gridx = 0;
	gridBagConstraints6.gridy = 2;
	gridBagConstraints6.insets = new java.awt.Insets(0, 0, 3, 20);
	add(resolutionNumberLabel, gridBagConstraints6);

	jpegRadioButton.setText("JPEG");
	// Grouping the two buttons makes JPEG and SID mutually exclusive. Neither is selected until
	// the owner selects one.
	imageTypeButtonGroup.add(jpegRadioButton);
	java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.gridy = 2;
	gridBagConstraints1.insets = new java.awt.Insets(0, 0, 3, 0);
	add(jpegRadioButton, gridBagConstraints1);

	sidRadioButton.setText("SID");
	imageTypeButtonGroup.add(sidRadioButton);
	java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
	gridBagConstraints2.gridx = 2;
	gridBagConstraints2.gridy = 2;
	// The right inset of 20 keeps the Settings button apart from the format choice, as the same
	// inset does between the number label and the JPEG button.
	gridBagConstraints2.insets = new java.awt.Insets(0, 0, 3, 20);
	add(sidRadioButton, gridBagConstraints2);

	settingsButton.setText("Settings");
	settingsButton.addActionListener(new java.awt.event.ActionListener()
	{
		public void actionPerformed(java.awt.event.ActionEvent evt)
		{
			settingsButtonActionPerformed(evt);
			}
	});

	java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
	gridBagConstraints.gridx = 3;
	gridBagConstraints.gridy = 2;
	gridBagConstraints.insets = new java.awt.Insets(0, 0, 3, 0);
	add(settingsButton, gridBagConstraints);
}

	/**
	 * Opens the settings of the selected image type.
	 */
	private void settingsButtonActionPerformed(java.awt.event.ActionEvent event)
	{
		// Any state other than SID selected, including neither button selected, opens the JPEG
		// settings.
		if(sidRadioButton.isSelected())
			resolution.editSidSettings();
		else
			resolution.editJpegSettings();
	}

	/**
	 * Accessor.
	 *
	 * @return JLabel
	 */
	protected JLabel getResolutionNumberLabel()  {return resolutionNumberLabel;}

	/**
	 * Accesor to get the button group for image types.
	 */
	protected ButtonGroup getImageTypeButtonGroup() { return imageTypeButtonGroup;  }

	/**
	 * Accessor to get the JPEG radio button itself.
	 */
	protected JRadioButton getJpegRadioButton()     { return jpegRadioButton;       }

	/**
	 * Accesor to get the SID radion button itself.
	 */
	protected JRadioButton getSidRadioButton()      { return sidRadioButton;        }

	/**
	 * Enables or disables all components on this view.
	 *
	 * @param enabled boolean
	 */
	protected void enableComponents(boolean enabled)
	{
		// The number label is not touched, so it stays readable while input is disabled.
		jpegRadioButton.setEnabled(enabled);
		sidRadioButton.setEnabled(enabled);
		settingsButton.setEnabled(enabled);
	}
}
