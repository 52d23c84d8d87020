package com.talrabex.insight.client.lunametal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.plaf.metal.MetalComboBoxIcon;

/**
 * The arrow of the combo boxes of the logon panel: a small dark triangle
 * pointing down, drawn on the grey button of those boxes.
 */
public class MetalComboBoxIconLogon extends MetalComboBoxIcon
{
	/** Color of the arrow */
	protected static final Color ARROW_COLOR = new Color(40, 40, 40);

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		int width = getIconWidth();

		// A disabled combo box draws its arrow grey instead of dark.
		g.setColor(c.isEnabled() ? ARROW_COLOR : Color.gray);

		// Each row is one pixel shorter at both ends than the row above.
		for(int row = 0; row < getIconHeight(); row++)
			g.drawLine(x + row, y + row, x + width - 1 - row, y + row);
	}

	public int getIconWidth()
	{
		// With width 9 and height 5 the rows are 9, 7, 5, 3 and 1 pixels long, ending in a
		// one-pixel tip.
		return 9;
	}

	public int getIconHeight()
	{
		return 5;
	}
}
