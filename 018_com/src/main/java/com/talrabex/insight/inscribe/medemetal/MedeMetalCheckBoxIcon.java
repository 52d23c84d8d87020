/*
 * Paints a square check box icon, 13 pixels by default, from the button model of the component it
 * is drawn on. An enabled box gets a two-pixel border in the colour under
 * "MedeMetal.CheckBox.bordercolor". While the box is both pressed and armed, its interior is also
 * filled with the Metal control shadow. A disabled box gets a single border in the control shadow
 * colour. When the box is selected, drawCheck adds the mark. Width, height and every offset come
 * from getControlSize, so a subclass that overrides it resizes the whole drawing.
 */
package com.talrabex.insight.inscribe.medemetal;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class MedeMetalCheckBoxIcon
    implements Icon, UIResource, Serializable
{

    public MedeMetalCheckBoxIcon()
    {
    }

    protected int getControlSize()
    {
        return 13;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        // The cast requires the painted component to be a JCheckBox; any other component throws
        // ClassCastException.
        ButtonModel model = ((JCheckBox)c).getModel();
        int controlSize = getControlSize();
        boolean drawCheck = model.isSelected();
        if(model.isEnabled())
        {
            g.setColor(UIManager.getColor("MedeMetal.CheckBox.bordercolor"));
            g.drawRect(x, y, controlSize - 1, controlSize - 1);
            g.drawRect(x + 1, y + 1, controlSize - 3, controlSize - 3);
            if(model.isPressed() && model.isArmed())
            {
                g.setColor(MetalLookAndFeel.getControlShadow());
                // At size 13 this fills x+2 to x+10, exactly the area inside the inner border
                // drawn at x+1 to x+11.
                g.fillRect(x + 2, y + 2, controlSize - 4, controlSize - 4);
            }
            g.setColor(MetalLookAndFeel.getControlInfo());
        } else
        {
            g.setColor(MetalLookAndFeel.getControlShadow());
            g.drawRect(x, y, controlSize - 1, controlSize - 1);
        }
        if(drawCheck)
        {
            drawCheck(c, g, x, y);
        }
    }

    protected void drawCheck(Component c, Graphics g, int x, int y)
    {
        g.setColor(UIManager.getColor("MedeMetal.CheckBox.bordercolor"));
        int controlSize = getControlSize();
        // At size 13 this is a 2-by-5 block at (x+3, y+5) for the short stroke, and the two lines
        // below run from (x+9, y+3) to (x+5, y+7) and from (x+9, y+4) to (x+5, y+8), a long stroke
        // two pixels thick.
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
