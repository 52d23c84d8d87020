/*
 * Hand-lays out the entity-data area of a DataWindowTabPanel by sizing the owner's component
 * fields directly, skipping each one that is null. The please-wait component is centered, and a
 * 24-pixel standards strip is pinned to the top. The description button's icon is chosen from the
 * owner's pressed and group-workspace flags, and the scroller fills the height below.
 */
package com.talrabex.insight.client.datawindow;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class DataWindowTabPanelClosure extends JPanel {
	
	private final DataWindowTabPanel owner;
	
	DataWindowTabPanelClosure(DataWindowTabPanel owner, LayoutManager layout) {
		super(layout);
		this.owner = owner;
	}

	public void doLayout() {
		Insets insets = getInsets();
		int panelLeft = insets.left;
		int panelTop = insets.top;
		int panelWidth = (getWidth() - insets.left - insets.right);
		int panelHeight = (getHeight() - insets.top - insets.bottom);
		
		if (owner.entityDataPleaseWait != null) {
			owner.entityDataPleaseWait.setLocation(
				(panelWidth - owner.entityDataPleaseWait.getWidth()) / 2,
				(panelHeight - owner.entityDataPleaseWait.getHeight()) / 2);
		}
		
		if (owner.standardsPanel != null) {
			int newHeight = 24;
			owner.standardsPanel.setBounds(panelLeft, panelTop, panelWidth, newHeight);
			owner.standardsPanel.doLayout();
			owner.standardsPanel.repaint();
			
			if (owner.standardsList != null) {
				owner.standardsList.doLayout();
				owner.standardsList.repaint();
			}
			
			// Moves the top edge down so the scroller starts below the standards strip.
			panelTop = panelTop + owner.standardsPanel.getHeight();
		}
		
		if (owner.standardDescButton != null) {
			if (owner.descButtonPressed) {
				owner.standardDescButton.setIcon(DataWindowTabPanel.HELP_SELECTED);

			} else {
				if (owner.groupWorkspaceMode) {
					owner.standardDescButton.setIcon(DataWindowTabPanel.HELP_PASSIVE_GRAY);

				} else {
					owner.standardDescButton.setIcon(DataWindowTabPanel.HELP_PASSIVE);
				}
			}
			
			owner.standardDescButton.repaint();
		}

		if (owner.entityDataScroller != null) {
			// With zero insets, a 300-pixel-high panel and the 24-pixel strip, the scroller sits
			// at y 24 with height 276.
			owner.entityDataScroller.setBounds(panelLeft, panelTop, panelWidth, (panelHeight - panelTop));
			owner.entityDataScroller.doLayout();
		}
	}
}
