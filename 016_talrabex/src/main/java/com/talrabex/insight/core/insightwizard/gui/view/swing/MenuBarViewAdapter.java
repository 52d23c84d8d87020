package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

/**
 * MenuBarViewAdapter is the Swing implementation of the MenuBarView.
 */
public class MenuBarViewAdapter extends SwingViewAdapter {

	/**
	 * Makes doLayout build the menu tree only once; a second build would add every menu to the bar
	 * again.
	 */
	protected boolean isConstructed = false;
	protected ActionListener listener;

	/**
	 * Constructor, passes the UINode to the superclass.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#BaseViewAdapter(UINode)
	 */
    public MenuBarViewAdapter(UINode uiNode) {
        super(uiNode);
    }

	/**
	 * Creates the UI component when it is called by the UIBuilder. It sets a new JMenuBar as the jComponent.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#createUIComponent()
	 */
	public void createUIComponent() throws InsightWizardException {
        setJComponent(new JMenuBar());
	}

	/**
	 * This method will be called when the controller event is put into action.
	 * For the MenuBar, this enables the menu bar and its menus.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#onActivate()
	 */
	public void onActivate(IWEventBase event) throws InsightWizardException {
		super.onActivate(event);
		setEnabled();
	}

	/**
	 * Returns the menu bar as a JMenuBar component
	 *
	 * @return
	 */
    public JMenuBar getJMenuBar() {
        return  (JMenuBar)getJComponent();
    }

    /**
	 * Sets the action listener for the menu bar
	 *
	 * @param listener
	 */
    public void setActionListener(ActionListener listener){
        // It must be set before the first doLayout to reach the menus, because buildMenuTree only
        // passes it on then.
        this.listener = listener;
    }

    /**
     * calls buildMenuTree() to build the menu bar
     *
     * @see com.talrabex.insight.core.insightwizard.gui.view.swing.SwingViewAdapter#doLayout()
     */
    public void doLayout() throws InsightWizardException
    {
        if (!isConstructed) {
        	buildMenuTree();
        	isConstructed = true;
		}
	}

	/**
	 * This method builds the menu bar by grabbing all the menu's children by looking thru
	 * the uiNode recursively
	 *
	 * @throws InsightWizardException
	 */
    private void buildMenuTree() throws InsightWizardException
    {
        /*Get the children of the ui knot*/
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter [] myChildren = getUINode().getChildBaseViews();

		/*For each menu, set it's action listener and append the menu item on the menu bar*/
		for (int ix = 0; ix < myChildren.length; ix++) {
			// Every child of a menu bar must be a MenuViewAdapter, or this cast throws
			// ClassCastException.
			MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
			if (listener != null)
                menu.setActionListener(listener);
			menu.buildMenuTree();
			// The listener is set before the menu builds its subtree, because MenuViewAdapter
			// passes its first listener down to its children while building.
			getJMenuBar().add(menu.getJMenu());
		}
	}

	/**
	 * Enables the menu bar and each of its menus.
	 */
	public void setEnabled() {
        getJMenuBar().setEnabled(true);

        //now check its children
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter [] myChildren = getUINode().getChildBaseViews();
		for (int ix = 0; ix < myChildren.length; ix++) {
			// The same cast rule holds here: every child must be a MenuViewAdapter.
			MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
			menu.setEnabled();
		}

	}


}
