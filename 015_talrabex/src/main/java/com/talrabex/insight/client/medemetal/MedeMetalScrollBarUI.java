/*
 * Metal scroll bar UI that sets each scroll bar's unit increment from the UIManager key
 * ScrollBar.unitIncrement.
 */
package com.talrabex.insight.client.medemetal;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class MedeMetalScrollBarUI extends MetalScrollBarUI
{
    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalScrollBarUI();
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);

        int increment = UIManager.getInt("ScrollBar.unitIncrement");
        // UIManager.getInt yields 0 when the key is missing, so the increment is clamped to at
        // least 1. A stored value of 0 or -3 also becomes 1.
        if (increment < 1)
            increment = 1;
            
        ((JScrollBar)c).setUnitIncrement(increment);
    }
}
