package com.talrabex.insight.client.medemetal;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * Internal frame UI that replaces the title bar with an empty, zero-sized label.
 */

public class MedeMetalInternalFrameUI extends MetalInternalFrameUI {

    public static ComponentUI createUI(JComponent c)
    {
        return new MedeMetalInternalFrameUI((JInternalFrame)c);
    }

	public MedeMetalInternalFrameUI(JInternalFrame b) {
		super(b);
	}

	/**
	 * A zero-sized label takes the title bar's place, so the frame shows no title, icon or window
	 * buttons.
	 */
	protected JComponent createNorthPane(JInternalFrame w) {

		JLabel label = new JLabel();
		// Preferred size 0x0 makes the north pane take up no height in the frame layout.
		label.setPreferredSize(new Dimension(0,0));

		return label;
	}

} //class MedeMetalInternalFrameUI
