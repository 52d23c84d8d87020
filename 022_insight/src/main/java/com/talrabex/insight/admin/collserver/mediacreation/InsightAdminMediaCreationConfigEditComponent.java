/*
 * Builds a Swing panel with two labelled radio buttons, one for JAI and ImageMagick and one for
 * the mbconvert utility, placed in one column by a GridBagLayout. The buttons share a ButtonGroup,
 * so at most one can be chosen, and subclasses reach them through protected getters to read or set
 * the choice.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class InsightAdminMediaCreationConfigEditComponent extends EditComponent
{
	//Component UI declarations
	private ButtonGroup buttonGroup2;
	private JRadioButton imageMagickRadioButton;
	private JRadioButton externalToolRadioButton;

	/** Creates new form InsightAdminMediaCreationConfigEditComponent */
	public InsightAdminMediaCreationConfigEditComponent()
	{
		initComponents();
	}

	private void initComponents()//GENFIRST:event_initComponents
	{//GEN-BEGIN:initComponents
		buttonGroup2 = new ButtonGroup();
		imageMagickRadioButton = new JRadioButton();
		externalToolRadioButton = new JRadioButton();

		setLayout(new GridBagLayout());

		imageMagickRadioButton.setText("Use JAI and ImageMagick");
		// Neither button is selected here, so the group starts with no choice until a caller sets
		// one.
		buttonGroup2.add(imageMagickRadioButton);
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		// Row 2 puts this button below the mbconvert button, which sits in row 1 although it is
		// added later.
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		add(imageMagickRadioButton, gridBagConstraints2);

		externalToolRadioButton.setText("Use mbconvert utility");
		buttonGroup2.add(externalToolRadioButton);
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		add(externalToolRadioButton, gridBagConstraints1);

	}//GEN-END:initComponents

	/**
	 * This class never reads the selection itself.
	 */
	protected JRadioButton getImageMagickButton() {
		return imageMagickRadioButton;
	}

	protected JRadioButton getExternalToolButton() {
		return externalToolRadioButton;
	}
}
