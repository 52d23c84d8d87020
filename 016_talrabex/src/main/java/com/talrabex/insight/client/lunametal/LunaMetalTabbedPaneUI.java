/*
 * Metal tabbed pane UI that paints the content border around the space the tab area leaves free.
 * It starts from the pane size minus its insets and removes the tab area on the side where the
 * tabs sit. All four border edges are painted around that rectangle. The tab area size comes from
 * inherited layout state (runCount, maxTabWidth, maxTabHeight), so painting depends on the layout
 * computed beforehand.
 */
package com.talrabex.insight.client.lunametal;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

/**
 * This class overrides the MetalTabbedPaneUI class to paint the content border
 * around the area left over by the tab area.
 */
public class LunaMetalTabbedPaneUI extends MetalTabbedPaneUI {

    /**
     * Swing calls this factory for each tabbed pane, giving every component its own UI instance.
     */
    public static ComponentUI createUI( JComponent c ) {
      return new LunaMetalTabbedPaneUI();
    }

    protected void paintContentBorder(Graphics g, int tabPlacement, int selectedIndex) {   
        int width = tabPane.getWidth();
        int height = tabPane.getHeight();
        Insets insets = tabPane.getInsets();
    
        int x = insets.left;
        int y = insets.top;
        int w = width - insets.right - insets.left;
        int h = height - insets.top - insets.bottom;
    
        switch(tabPlacement) {
        case LEFT:
            // Example: with insets.left 2 and a tab area 60 wide, x becomes 62 and the next line
            // shrinks w by 60.
            x += calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);
            w -= (x - insets.left);
            break;
        case RIGHT:
            // The tabs sit at the right edge, so only the width shrinks and x stays at
            // insets.left.
            w -= calculateTabAreaWidth(tabPlacement, runCount, maxTabWidth);        
            break;
        case BOTTOM:
            h -= calculateTabAreaHeight(tabPlacement, runCount,         maxTabHeight);
            break;
        case TOP:
        // TOP and any unrecognised placement both put the tab area above the content.
        default:
            y += calculateTabAreaHeight(tabPlacement, runCount, maxTabHeight);
            h -= (y - insets.top);
        }
        // The same rectangle goes to each edge painter, along with the placement and selected
        // index that the inherited methods take.
        paintContentBorderTopEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        paintContentBorderLeftEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        paintContentBorderBottomEdge(g, tabPlacement, selectedIndex, x, y, w, h);
        paintContentBorderRightEdge(g, tabPlacement, selectedIndex, x, y, w, h);
    }

}
