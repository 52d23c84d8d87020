/*
 * Paints a fixed 13-pixel square check-box icon for a JCheckBox. paintIcon picks the border style
 * from the button model's enabled, pressed and armed states, then calls drawCheck when the model
 * is selected. Width, height and the box sizes come from getControlSize, so a subclass overriding
 * it resizes the icon.
 */
package com.talrabex.insight.client.medemetal;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MedeMetalCheckBoxIcon implements Icon, UIResource, Serializable
{
	protected int getControlSize()
	{
		return 13;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// The cast means this icon can only be painted on a JCheckBox; any other component throws
		// ClassCastException.
		JCheckBox cb = (JCheckBox) c;
		ButtonModel model = cb.getModel();
		int controlSize = getControlSize();
		boolean drawCheck = model.isSelected();

		if (model.isEnabled())
		{
			g.setColor(UIManager.getColor("MedeMetal.CheckBox.bordercolor"));
			g.drawRect(x, y, controlSize - 1, controlSize - 1);
			g.drawRect(x + 1, y + 1, controlSize - 3, controlSize - 3);
			// The interior is filled only while the mouse is held down over the box, which is when
			// the model is both pressed and armed.
			if (model.isPressed() && model.isArmed())
			{
				g.setColor(MetalLookAndFeel.getControlShadow());
				g.fillRect(x + 2, y + 2, controlSize - 4, controlSize - 4);
			}
			g.setColor(MetalLookAndFeel.getControlInfo());

		} else
		{
			g.setColor(MetalLookAndFeel.getControlShadow());
			g.drawRect(x, y, controlSize - 1, controlSize - 1);
		}
		if (drawCheck)
			drawCheck(c, g, x, y);
	}

	protected void drawCheck(Component c, Graphics g, int x, int y)
	{
		g.setColor(UIManager.getColor("MedeMetal.CheckBox.bordercolor"));
		int controlSize = getControlSize();
		// At size 13, a 2x5 bar at (3,5) forms the short stroke. Two parallel lines, from (9,3) to
		// (5,7) and from (9,4) to (5,8), form a two-pixel-thick long stroke.
		g.fillRect(x + 3, y + 5, 2, controlSize - 8);
		g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
		g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));
	}

	public int getIconWidth()
	{
		return getControlSize();
	}

	public int getIconHeight()
	{
		return getControlSize();
	}
}
