/*
 * Tabbed pane delegate that paints plain-text tab titles itself in theme colours and hands HTML
 * titles to the Metal painter.
 */
package com.talrabex.insight.client.medemetal;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 *   Paints the text for the tabs on the tabbed pane.
 */

public class MedeMetalTabbedPaneUI
	extends MetalTabbedPaneUI
{
	public static ComponentUI createUI (JComponent c)
	{
		return new MedeMetalTabbedPaneUI();
	}

	protected Color selectedTabForeground = MedeMetalTheme.HIGHLIGHT_COLOR;

	public MedeMetalTabbedPaneUI ()
	{
		// This replaces the field initializer's value, so the UIManager entry wins over
		// HIGHLIGHT_COLOR, even when that entry is missing.
		selectedTabForeground = UIManager.getColor("MedeMetal.TabbedPane.selectedTabForeground");
	}

	protected void paintText (Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected)
	{
		g.setFont(font);

		// HTML titles are drawn through the delegate's rendered view, which this method cannot do
		// with drawString.
		if (BasicHTML.isHTMLString(title))
		{
			super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
		}
		else if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex))
		{
			if (isSelected) {
				g.setColor(selectedTabForeground);
			} else {
				g.setColor(tabPane.getForegroundAt(tabIndex));
			}

			// drawString positions text by its baseline, so the ascent is added to the top of the
			// text rectangle.
			g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
		}
		else  // tab disabled
		{
			// This branch covers both a disabled pane and a single disabled tab.
			g.setColor(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
			g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
		}
	}

} //class MedeMetalTabbedPaneUI
