/*
 * Places the owner's entity paging control, find row and show buttons in three stacked rows by
 * hand; each row's y is read from the bounds just set above it, so the steps must keep this order.
 */
package com.talrabex.insight.inscribe.entitymediamap;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class EntityMediaMapPanelClosure2 extends JPanel
{
	private final EntityMediaMapPanel owner;

	EntityMediaMapPanelClosure2(EntityMediaMapPanel in_owner, LayoutManager in_mgr)
	{
		super(in_mgr);
		owner = in_owner;
	}

	/**
	 * Lays out the entity paging control, the find row and the show buttons.
	 */
	public void doLayout()
	{
		Insets insets = getInsets();

		int startX = insets.left;
		int startY = insets.top;
		int startWidth = getWidth() - insets.left - insets.right;  // for buttons that fill a row
		int space = 4;  // std border space between components
		// With width 300, no insets and a 40 wide find button: (300 - 8 - 40) * 2 / 3 = 168 for
		// the field box.
		int triBtnWidth = (startWidth - 2 * space - owner.findEntButton.getWidth()) * 2 / 3;

		// paging control
		int entPagingCtlY = startY;
		int entPagingCtlHeight = owner.entityPagingCtrl.getPreferredHeight();
		owner.entityPagingCtrl.setBounds(startX, entPagingCtlY, startWidth, entPagingCtlHeight);
		owner.entityPagingCtrl.doLayout();

		// top row
		int topRowY = entPagingCtlY + owner.entityPagingCtrl.getHeight() + space;
		int topRowHeight = 20;
		// Placed before the text field, whose width is measured back from this button's x.
		owner.findEntButton.setBounds(getWidth() - insets.right - owner.findEntButton.getWidth(),
									   topRowY, 40, topRowHeight);
		owner.findEntFieldBox.setBounds(startX, topRowY, triBtnWidth, topRowHeight);
		owner.findEntFieldBox.doLayout();
		int entTextX = startX + owner.findEntFieldBox.getWidth() + space;
		owner.findEntTextField.setBounds(entTextX, topRowY, owner.findEntButton.getX() - space - entTextX, topRowHeight);

		// bottom row
		int halfWidth = (startWidth - space)/2;
		int bottomRowX = insets.left;
		int bottomRowY = topRowY + topRowHeight + space;
		int bottomRowHeight = 20;
		owner.showOrphanEntButton.setBounds(bottomRowX, bottomRowY, halfWidth, bottomRowHeight);
		// Fills from the first button plus the gap to the right inset, absorbing the odd pixel:
		// width 301 gives 148 and 149.
		owner.showAllEntButton.setBounds(startX + owner.showOrphanEntButton.getWidth() + space, bottomRowY, getWidth() - insets.right - (startX + owner.showOrphanEntButton.getWidth() + space), bottomRowHeight);
	}
}
