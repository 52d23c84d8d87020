package com.talrabex.insight.client.medemetal;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;

/**
 * Check icon of the check box menu items: the check box icon of the
 * MedeMetal look, drawn for a menu item's model.
 */
public class MedeMetalCheckBoxMenuItemIcon extends MedeMetalCheckBoxIcon
{
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The cast limits this icon to buttons such as menu items; any other component throws
		// ClassCastException.
		AbstractButton item = (AbstractButton) c;
		int controlSize = getControlSize();

		g.setColor(item.isEnabled() ? item.getForeground() : java.awt.Color.gray);
		// Minus one so the outline fits inside controlSize pixels.
		g.drawRect(x, y, controlSize - 1, controlSize - 1);

		if (item.getModel().isSelected())
			drawCheck(c, g, x, y);
	}
}
