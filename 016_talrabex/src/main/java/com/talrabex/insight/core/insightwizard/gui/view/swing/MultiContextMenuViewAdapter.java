package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.ListElement;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * MultiContextMenuViewAdapter represents implements context menus
 * capability for an adapter that holds multiple elements that must be separately
 * selected.  The MultiContextMenuViewAdapter handles the creation
 * and associated of multiple context menus with the adapter.
 */
public abstract class MultiContextMenuViewAdapter extends SwingViewAdapter
{

    protected PopupViewAdapter itemMenu;

	/**
	 * Constructor, passes the UINode to the superclass.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#BaseViewAdapter(UINode)
	 */
    public MultiContextMenuViewAdapter(UINode uiNode) { super(uiNode); }


	/**
	 * Creates the UI component when it is called by the UIBuilder. It registers the popup
	 * menu children, then calls setupEventSupport().
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#createUIComponent()
	 */
    public void createUIComponent() throws InsightWizardException
    {
        // Set Context Menu Viewadapters properties

        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] children = getChildBaseViews();
        for(int ix=0; ix < children.length; ix++)
        {
            // Every child must be a SwingViewAdapter, or this cast throws ClassCastException.
            SwingViewAdapter child = (SwingViewAdapter)children[ix];

            if(child instanceof PopupViewAdapter)
            {
                addPopupMenu((PopupViewAdapter)child);
            }
        }

        // Runs after the popups are registered; subclasses rely on their component already
        // existing here.
        setupEventSupport();
    }

    /**
	 * Sets up the event support of the adapter; called at the end of createUIComponent().
	 */
    protected abstract void setupEventSupport() throws InsightWizardException;


    /**
	 * Get the selected elements of the the list
	 *
	 * @return List of ListElements.
	 */
	public abstract List getSelectedElements();


    /**
     * Keeps an "itemmenu" popup as the item menu; other popups are passed to the superclass.
     */
    protected void addPopupMenu(PopupViewAdapter popupMenu)
    {
        // Only a popup whose element name is "itemmenu" is kept for items; if there are several,
        // the last one wins.
        if(popupMenu.getUINode().getParserTreeElement().getQName().equals("itemmenu"))
        {
            itemMenu = popupMenu;
        }
        else
        {
			super.addPopupMenu(popupMenu);
		}
    }


    /**
     * Get the item that the mouse was over.
     *
     * @return The element under the cursor within a MouseEvent - or null if
     * none is found.
     */
    protected abstract ListElement getSelectedItem(MouseEvent e);


    /**
     * Creates and associates the popup menu to the ListPane's appropiate components.
     */
    protected void associateContextMenu()
    {
        // See if there are any popup menu's to associate with any commps.
        if(popupMenu != null || itemMenu != null)
        {
            // The popup check runs on both press and release, because which event counts as the
            // popup trigger depends on the platform.
            getPopupComponent(uiNode).addMouseListener(
                new MouseAdapter() {
                    public void mousePressed(MouseEvent e) { showPopup(e); }
                    public void mouseReleased(MouseEvent e) { showPopup(e); }
                    private void showPopup(MouseEvent e) {
                        if (e.isPopupTrigger()) {
                            Component component = e.getComponent();

							// Display the associated PopupMenu.
                            ListElement selectedItem = getSelectedItem(e);

                            // The item menu is preferred when the click hit an item; otherwise, or
                            // with no item menu, the general popup shows. A disabled menu is never
                            // shown.
                            if(selectedItem != null && itemMenu != null)
                            {
                                if(itemMenu.getJPopupMenu().isEnabled())
                                {
                                    itemMenu.getJPopupMenu().show(component,
                                        e.getX(), e.getY());
                                }
                            }
                            else if(popupMenu != null && popupMenu.getJPopupMenu().isEnabled())
                            {
                                popupMenu.getJPopupMenu().show(component,
                                    e.getX(), e.getY());
                            }
                        }
                    }
                }
            );
        }
    }
}
