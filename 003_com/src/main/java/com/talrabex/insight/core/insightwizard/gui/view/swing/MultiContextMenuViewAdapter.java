/*
 * Base for views that show one of two context menus, depending on whether the right-click lands on
 * an item. createUIComponent sorts the child popup views: the one whose element is named
 * "itemmenu" is kept as the item menu, and the others go to the superclass. It then calls the
 * subclass hook setupEventSupport. associateContextMenu listens for popup triggers and uses the
 * subclass's getSelectedItem to choose which menu to show.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

public abstract class MultiContextMenuViewAdapter
	extends SwingViewAdapter
{
	protected PopupViewAdapter itemMenu;

	public MultiContextMenuViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		BaseViewAdapter[] children = getChildBaseViews();
		for (int ix=0; ix<children.length; ix++)
		{
			SwingViewAdapter child = (SwingViewAdapter)children[ix];

			if (child instanceof PopupViewAdapter)
				addPopupMenu((PopupViewAdapter)child);
		}

		setupEventSupport();
	}

	protected abstract void setupEventSupport()
		throws InsightWizardException;

	public abstract List getSelectedElements();

	protected void addPopupMenu(PopupViewAdapter popupMenu)
	{
		if (popupMenu.getUINode().getParserTreeElement().getQName()
			.equals("itemmenu"))
			itemMenu = popupMenu;
		else
			super.addPopupMenu(popupMenu);
	}

	protected abstract ListElement getSelectedItem(MouseEvent e);

	protected void associateContextMenu()
	{
		// The mouse listener is added only when at least one of the two menus exists.
		if (popupMenu != null || itemMenu != null)
			getPopupComponent(uiNode).addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}

			private void showPopup(MouseEvent e)
			{
				// Both press and release are checked because platforms differ in which of them
				// reports isPopupTrigger.
				if (e.isPopupTrigger())
				{
					Component component = e.getComponent();
					// getSelectedItem can change the selection; ListPaneViewAdapter selects a
					// clicked row that is not already selected and clears the selection on a miss.
					ListElement selectedItem = getSelectedItem(e);
					if (selectedItem != null && itemMenu != null)
					{
						if (itemMenu.getJPopupMenu().isEnabled())
							itemMenu.getJPopupMenu().show(component,
								e.getX(), e.getY());
					}
					else if (popupMenu != null)
					{
						if (popupMenu.getJPopupMenu().isEnabled())
							popupMenu.getJPopupMenu().show(component,
								e.getX(), e.getY());
					}
				}
			}
		});
	}
}
