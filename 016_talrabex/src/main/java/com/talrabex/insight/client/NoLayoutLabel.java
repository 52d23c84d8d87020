/*
 * JLabel whose children keep their set bounds, since no layout ever runs.
 */
package com.talrabex.insight.client;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class NoLayoutLabel extends JLabel
{

	public NoLayoutLabel()
	{
		setLayout(null);
	}

	public NoLayoutLabel(ImageIcon i)
	{
		super(i);
		setLayout(null);
	}

	public void doLayout()
	{}

}
