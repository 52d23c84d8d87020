/*
 * Hand-lays out the media-data area of a DataWindowTabPanel: the owner's please-wait component is
 * centered and its media scroller fills the area from the top inset down, each skipped when null.
 */
package com.talrabex.insight.client.datawindow;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class DataWindowTabPanelClosure2 extends JPanel {
	
	private final DataWindowTabPanel owner;
	
	DataWindowTabPanelClosure2(DataWindowTabPanel owner, LayoutManager layout) {
		super(layout);
		this.owner = owner;
	}

	public void doLayout() {
		Insets insets = getInsets();
		int panelLeft = insets.left;
		int panelTop = insets.top;
		int panelWidth = (getWidth() - insets.left - insets.right);
		int panelHeight = (getHeight() - insets.top - insets.bottom);
		
		if (owner.mediaDataPleaseWait != null) {
			owner.mediaDataPleaseWait.setLocation(
				(panelWidth - owner.mediaDataPleaseWait.getWidth()) / 2,
				(panelHeight - owner.mediaDataPleaseWait.getHeight()) / 2);
		}
		
		if (owner.mediaDataScroller != null) {
			// With zero insets, the scroller gets the panel's full inner width and height.
			owner.mediaDataScroller.setBounds(panelLeft, panelTop, panelWidth, (panelHeight - panelTop));
			owner.mediaDataScroller.doLayout();
		}
	}
}
