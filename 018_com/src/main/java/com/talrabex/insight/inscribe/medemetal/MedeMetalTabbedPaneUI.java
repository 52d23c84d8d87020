/*
 * Metal tabbed pane UI that changes only how tab titles are coloured. HTML titles are handed to
 * the base painter unchanged. A plain title on an enabled tab of an enabled pane is drawn in the
 * UIManager colour if the tab is selected, or in the tab's own foreground if not. A plain title on
 * a disabled tab or pane is drawn in the theme's window background colour.
 */
package com.talrabex.insight.inscribe.medemetal;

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

public class MedeMetalTabbedPaneUI extends MetalTabbedPaneUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalTabbedPaneUI();
    }

    protected Color selectedTabForeground;

    public MedeMetalTabbedPaneUI()
    {
        selectedTabForeground = MedeMetalTheme.HIGHLIGHT_COLOR;
        // This overwrites the theme constant assigned just above, so only the UIManager value is
        // used, and UIManager.getColor returns null when the key is absent.
        selectedTabForeground = UIManager.getColor("MedeMetal.TabbedPane.selectedTabForeground");
    }

    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected)
    {
        g.setFont(font);
        if(BasicHTML.isHTMLString(title))
        {
            super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
        } else
        {
            if(tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex))
            {
                if(isSelected)
                {
                    g.setColor(selectedTabForeground);
                } else
                {
                    g.setColor(tabPane.getForegroundAt(tabIndex));
                }
                // The baseline is the top of the text rectangle plus the font ascent.
                g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
            } else
            {
                g.setColor(MedeMetalTheme.MEDE_WINDOW_BACKGROUND);
                g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
            }
        }
    }
}
