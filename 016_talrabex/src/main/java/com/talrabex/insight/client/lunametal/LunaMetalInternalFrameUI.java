/*
 * An internal frame delegate that replaces the Metal title pane with an empty label.
 */
package com.talrabex.insight.client.lunametal;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

public class LunaMetalInternalFrameUI extends MetalInternalFrameUI {

	public LunaMetalInternalFrameUI(JInternalFrame b) {
		super(b);
	}

	public static ComponentUI createUI(JComponent c) {
		return new LunaMetalInternalFrameUI((JInternalFrame) c);
	}

	protected JComponent createNorthPane(JInternalFrame w) {
		JLabel metalNorthPane = new JLabel();
		// A 0x0 preferred size stops the replacement north pane from asking for any space.
		metalNorthPane.setPreferredSize(new Dimension(0, 0));
		return metalNorthPane;
	}
}
