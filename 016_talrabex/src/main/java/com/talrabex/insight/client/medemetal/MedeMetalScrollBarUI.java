/*
 * Scroll bar delegate that, after the standard Metal install, sets the bar's unit increment from
 * the UIManager key "ScrollBar.unitIncrement".
 */
package com.talrabex.insight.client.medemetal;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 *  Override for theme purposes.
 */

public class MedeMetalScrollBarUI
	extends MetalScrollBarUI
{
	public static ComponentUI createUI (JComponent c)
	{
		return new MedeMetalScrollBarUI();
	}

	public void installUI (JComponent c)
	{
		super.installUI(c);

                int unitIncrement = UIManager.getInt("ScrollBar.unitIncrement");
                // An absent or non-integer key yields 0, so 0 or any negative value is raised to
                // 1, giving each arrow click at least one pixel of scroll.
                if (unitIncrement < 1) {
                    unitIncrement = 1;
                }
		((JScrollBar) c).setUnitIncrement(unitIncrement);
	}

} //MedeMetalScrollBarUI
