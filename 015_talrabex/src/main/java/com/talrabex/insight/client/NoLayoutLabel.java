package com.talrabex.insight.client;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * <code>NoLayoutLabel</code> is a label without a layout manager that does not lay out its children.
 *
  *
 */
public class NoLayoutLabel extends JLabel
{
	/**
	 * Empty constructor
	 */
	public NoLayoutLabel()
	{
		super();
		// A null layout means children of this label must be positioned by hand with setBounds.
		this.setLayout(null);
	}

	/**
	 * Creates a label with an image
	 */
	public NoLayoutLabel(ImageIcon img)
	{
		// Empty body: doLayout does nothing, so no layout pass moves the children.
		super(img);
		this.setLayout(null);
	}

	/**
	 * Do nothing based on layout attributes.
	 */
	public void doLayout()
	{
	}
}
