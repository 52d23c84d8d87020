/*
 * Hand-lays out the media side of the owning panel: paging control on top, then the criteria box,
 * text field and find button, then two show buttons; row positions come from components already
 * placed, so order matters.
 */
package com.talrabex.insight.inscribe.entitymediamap;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class EntityMediaMapPanelClosure3 extends JPanel
{
	private final EntityMediaMapPanel owner;
	
	EntityMediaMapPanelClosure3(EntityMediaMapPanel in_owner, LayoutManager in_mgr)
	{
		super(in_mgr);
		owner = in_owner;
	}

	/**
	 * Lays out the media paging control, the find row and the show buttons.
	 */	
	public void doLayout()
	{
		Insets insets = getInsets();

		int startX = insets.left;
		int startY = insets.top;
		int startWidth = getWidth() - insets.left - insets.right;  // for buttons that fill a row
		int space = 4;  // std border space between components
		int triBtnWidth = (startWidth - 2 * space - owner.findMedButton.getWidth()) * 2 / 3;
		
		// paging control
		int medPagingCtlY = startY;
		int medPagingCtlHeight = owner.mediaPagingCtrl.getPreferredHeight();
		owner.mediaPagingCtrl.setBounds(startX, medPagingCtlY, startWidth, medPagingCtlHeight);
		// Bounds are set first so the control's children are laid out at the new size; its height
		// then fixes the find row's y.
		owner.mediaPagingCtrl.doLayout();
		
		// top row
		int topRowY = medPagingCtlY + owner.mediaPagingCtrl.getHeight() + space;		
		int topRowHeight = 20;
		owner.findMedButton.setBounds(getWidth() - insets.right - owner.findMedButton.getWidth(), 
									   topRowY, 40, topRowHeight);
		owner.findMedCritBox.setBounds(startX, topRowY, triBtnWidth, topRowHeight);
		owner.findMedCritBox.doLayout();
		int medTextX = startX + owner.findMedCritBox.getWidth() + space;
		// Takes whatever lies between the criteria box plus a gap and the find button less a gap.
		owner.findMedTextField.setBounds(medTextX, topRowY, owner.findMedButton.getX() - space - medTextX, topRowHeight);
		
		// bottom row
		int halfWidth = (startWidth - space)/2;
		int bottomRowX = insets.left; 
		int bottomRowY = topRowY + topRowHeight + space;
		int bottomRowHeight = 20;
		// Both halves share the inner width minus one gap; with width 300 this is (300 - 4) / 2 =
		// 148 for the first.
		owner.showOrphanMedButton.setBounds(bottomRowX, bottomRowY, halfWidth, bottomRowHeight);
		owner.showAllMedButton.setBounds(startX + owner.showOrphanMedButton.getWidth() + space, bottomRowY, getWidth() - insets.right - (startX + owner.showOrphanMedButton.getWidth() + space), bottomRowHeight);
	}
}
