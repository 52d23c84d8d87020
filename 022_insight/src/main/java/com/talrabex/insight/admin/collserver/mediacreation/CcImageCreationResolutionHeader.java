/*
 * Builds the row of column captions, Type, Resolution and Directory (Relative), laid out with
 * GridBagLayout above the image resolution list.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.EditComponent;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Header shown above the image resolution list.
 */
public class CcImageCreationResolutionHeader extends EditComponent
{

	public CcImageCreationResolutionHeader()
	{
		initComponents();
	}

	private void initComponents()
	{
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();

		setLayout(new GridBagLayout());

		jLabel2.setText("       ");    // spacer label
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		// Every caption sits on grid row 2 in the even columns 0, 2, 4 and 6. The odd columns hold
		// no component, so the gaps between captions come from the insets and the preferred
		// widths.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new Insets(0, 20, 0, 20);
		add(jLabel2, gridBagConstraints1);

		jLabel3.setText("Type");
		// The fixed preferred widths of 60, 100 and 240 pixels set each caption cell's width;
		// changing one shifts every caption to its right.
		jLabel3.setPreferredSize(new Dimension(60, 17));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.insets = new Insets(0, 10, 0, 20);
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		add(jLabel3, gridBagConstraints2);

		jLabel4.setText("Resolution");
		jLabel4.setPreferredSize(new Dimension(100, 17));
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 4;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.insets = new Insets(0, 0, 0, 20);
		add(jLabel4, gridBagConstraints3);

		jLabel5.setText("Directory (Relative)");
		jLabel5.setPreferredSize(new Dimension(240, 17));
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 6;
		gridBagConstraints4.gridy = 2;
		add(jLabel5, gridBagConstraints4);

	}

	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;

}
