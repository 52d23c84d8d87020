/*
 * A Metal button delegate that reads its focus, select and disabled-text colors from UIManager
 * once for each delegate. It updates the disabled-text color when its button fires a
 * "Button.disabledText" property change with a Color value.
 */
package com.talrabex.insight.client.lunametal;

import com.talrabex.insight.server.InsightUtilities;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * LunaMetalButtonUI adds a method to return the color to be used for the text in a disabled button.
 */
public class LunaMetalButtonUI extends MetalButtonUI implements PropertyChangeListener {

	public static ComponentUI createUI(JComponent c) {
		// Every component gets its own delegate, registered as that component's property listener,
		// so colors changed by events stay per button.
		LunaMetalButtonUI lbui = new LunaMetalButtonUI();
		c.addPropertyChangeListener(lbui);
		return lbui;
	}

	private boolean defaults_initialized = false;

	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// The flag limits the UIManager lookup to the first install. A disabled-text color set
		// later through propertyChange therefore survives a reinstall.
		if (!defaults_initialized) {
			focusColor = UIManager.getColor(getPropertyPrefix() + "focus");
			selectColor = UIManager.getColor(getPropertyPrefix() + "select");
			disabledTextColor = UIManager.getColor(getPropertyPrefix() + "disabledText");
			defaults_initialized = true;
		}
	}

	protected Color getDisabledTextColor() {
		return disabledTextColor;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The property name is matched ignoring case. A new value that is not a Color is ignored.
		if (InsightUtilities.isNonEmpty(evt.getPropertyName())
				&& evt.getPropertyName().equalsIgnoreCase("Button.disabledText")
				&& evt.getNewValue() instanceof Color)
		{
			disabledTextColor = (Color)evt.getNewValue();
		}
	}
}
