package com.talrabex.insight.admin.adminmetal;

import java.awt.Graphics;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The 3D border drawing that AdminMetalTheme's check box icon uses, in the current Metal
 * theme's control colours.
 */
class MetalUtils
{
	/**
	 * Draws a flush 3D border: a dark outline with a highlight one pixel inside it.
	 */
	static void drawFlush3DBorder(Graphics g, int x, int y, int w, int h)
	{
		// The translation is undone at the end so the caller's Graphics origin is left unchanged.
		g.translate(x, y);
		g.setColor(MetalLookAndFeel.getControlDarkShadow());
		// Width and height less 2 leave room for the highlight drawn one pixel right and down, so
		// both rectangles fit in w by h.
		g.drawRect(0, 0, w - 2, h - 2);
		g.setColor(MetalLookAndFeel.getControlHighlight());
		g.drawRect(1, 1, w - 2, h - 2);
		g.setColor(MetalLookAndFeel.getControl());
		// The control colour covers the bottom-left and top-right corners, where the dark and
		// light rectangles cross.
		g.drawLine(0, h - 1, 1, h - 2);
		g.drawLine(w - 1, 0, w - 2, 1);
		g.translate(-x, -y);
	}

	/**
	 * Draws a pressed 3D border: the flush border with a shadow along its inner top and left.
	 */
	static void drawPressed3DBorder(Graphics g, int x, int y, int w, int h)
	{
		g.translate(x, y);
		// The origin is already moved to x, y, so the flush border is drawn at 0, 0.
		drawFlush3DBorder(g, 0, 0, w, h);
		g.setColor(MetalLookAndFeel.getControlShadow());
		g.drawLine(1, 1, 1, h - 2);
		g.drawLine(1, 1, w - 2, 1);
		g.translate(-x, -y);
	}
}
