package com.talrabex.insight.inscribe.medemetal;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;

/**
 * The check mark of a check box menu item: the mark of MedeMetalCheckBoxIcon without
 * the box, drawn in the item's text color while the item is selected.
 */
public class MedeMetalCheckBoxMenuItemIcon
    extends MedeMetalCheckBoxIcon
{

    public MedeMetalCheckBoxMenuItemIcon()
    {
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // Only an AbstractButton may carry this icon; any other component throws
        // ClassCastException.
        ButtonModel model = ((AbstractButton)c).getModel();
        if(model.isSelected())
        {
            // The mark scales with the control size: a two-pixel bar at the left and a two-line
            // diagonal stroke.
            int controlSize = getControlSize();
            g.setColor(c.getForeground());
            g.fillRect(x + 3, y + 5, 2, controlSize - 8);
            g.drawLine(x + (controlSize - 4), y + 3, x + 5, y + (controlSize - 6));
            g.drawLine(x + (controlSize - 4), y + 4, x + 5, y + (controlSize - 5));
        }
    }
}
