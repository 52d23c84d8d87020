/*
 * Metal scroll bar UI that, after the standard install, sets the bar's unit increment from the
 * "ScrollBar.unitIncrement" UIManager key.
 */
package com.talrabex.insight.inscribe.medemetal;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

public class MedeMetalScrollBarUI extends MetalScrollBarUI
{

    public MedeMetalScrollBarUI()
    {
    }

    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalScrollBarUI();
    }

    public void installUI(JComponent c)
    {
        super.installUI(c);
        int incAmt = UIManager.getInt("ScrollBar.unitIncrement");
        // UIManager.getInt gives 0 when the key is absent or not an Integer, so the value is
        // raised to 1 to keep each scroll step moving.
        if(incAmt < 1)
        {
            incAmt = 1;
        }
        ((JScrollBar)c).setUnitIncrement(incAmt);
    }
}
