/*
 * Draws a 13-pixel square Swing check box icon. When the model is enabled, paintIcon draws a
 * double border in the UIManager colour "CheckBox.bordercolor" and fills the inside with the Metal
 * control shadow while the button is pressed and armed. When disabled, it draws a single
 * shadow-coloured border. It then calls drawCheck if the model is selected.
 */
package com.talrabex.insight.client.lunametal;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class LunaMetalCheckBoxIcon implements Icon, UIResource, Serializable
{
    /**
     * Width, height and every offset in the drawing derive from this value, so a subclass
     * overriding it rescales the whole icon.
     */
    protected int getControlSize() 
	{ return 13; }

public void paintIcon(Component c, Graphics g, int x, int y) 
{
    // The cast means this icon only works on JCheckBox components; any other component throws
    // ClassCastException.
    JCheckBox cb = (JCheckBox)c;
    ButtonModel model = cb.getModel();
    int controlSize = getControlSize();

    boolean drawCheck;
    if (model.isSelected())
	drawCheck = true;
    else
	drawCheck = false;

    if (model.isEnabled()) {
	// Outer box
	g.setColor(UIManager.getColor("CheckBox.bordercolor"));
	g.drawRect(x, y, controlSize-1, controlSize-1);
	g.drawRect(x+1, y+1, controlSize-3, controlSize-3);
	if (model.isPressed() && model.isArmed()) {
	    g.setColor(MetalLookAndFeel.getControlShadow());
	    // With size 13 the inner border spans x+1 to x+11, and this 9x9 fill covers x+2 to x+10,
	    // filling only the area inside it.
	    g.fillRect(x+2, y+2, controlSize-4, controlSize-4);
	}
	g.setColor(MetalLookAndFeel.getControlInfo()); 
    }
    else {
	g.setColor(MetalLookAndFeel.getControlShadow());
	g.drawRect(x, y, controlSize-1, controlSize-1);
    }

    if (drawCheck)
	drawCheck(c,g,x,y);
}

protected void drawCheck(Component c, Graphics g, int x, int y) 
{
    g.setColor(UIManager.getColor("CheckBox.bordercolor"));
    int controlSize = getControlSize();

    // Outlined check
    g.fillRect( x+3, y+5, 2, controlSize-8);
    // Two parallel lines one pixel apart make a two-pixel stroke; with size 13 the first runs from
    // (x+9, y+3) to (x+5, y+7).
    g.drawLine( x + (controlSize-4), y+3, x+5, y + (controlSize-6));
    g.drawLine( x + (controlSize-4), y+4, x+5, y + (controlSize-5));
}

public int getIconWidth() { return getControlSize(); }

public int getIconHeight() { return getControlSize(); }


}
