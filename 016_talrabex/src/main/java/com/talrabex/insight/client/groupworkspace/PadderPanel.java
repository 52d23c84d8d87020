package com.talrabex.insight.client.groupworkspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A simple layout class that places the layout's components at the top left corner
 * starting at (leftInset + horiz_pad, topInset + vert_pad).  This layout does not
 * change the size of the parent container.
 *
 */
public class PadderPanel extends JPanel {

	/**
	 * Constructs a new <code>PadderPanel</code> with the specified horizontal and
	 * vertical padding.
	 *	 
	 */
	public PadderPanel(int hpadding, int vpadding) {
		// Flow gaps of the padding make the preferred size hold the padded component.
		super(new FlowLayout(FlowLayout.CENTER, hpadding, vpadding));
		// Both paddings are offsets from the insets and are not checked, so a negative value
		// shifts components over the border.
		horizontalPadding = hpadding;
		verticalPadding = vpadding;
	}
	
	/**
	 * Lays out the components of this panel.
	 *	 
	 */
	public void doLayout() {
		// Every component goes to the same origin at its preferred size, so several children
		// overlap rather than stack.
		for (int i = 0; i < getComponentCount(); i++) {
			Component c = getComponent(i);
			Dimension d = c.getPreferredSize();
			c.setSize(d);
			Insets ins = getInsets();
			c.setLocation(ins.left + horizontalPadding, ins.top + verticalPadding);
		}
	}
	
	/** The horizontal offset for components in this panel. */
	protected int horizontalPadding = 0;
	/** The vertical offset for components in this panel. */
	protected int verticalPadding = 0;
	
}
