package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionListener;

import javax.swing.JMenu;

/**
 * MenuViewAdapter is the Swing implementation of the MenuView.
 */
public class MenuViewAdapter extends SwingViewAdapter
{


	/**
	 * Constructor, passes the UINode to the superclass.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#BaseViewAdapter(UINode)
	 */
	public MenuViewAdapter(UINode uiNode) {
		super(uiNode);
	}

	/**
	 * Creates the UI component when it is called by the UIBuilder. It sets a new JMenu
	 * with the display text as the jComponent.
	 *
	 * @see com.talrabex.insight.core.insightwizard.gui.view.swing.BaseViewAdapter#createUIComponent()
	 */
	public void createUIComponent() throws InsightWizardException {
		/*create a menu item for this menu component*/
        setJComponent(new JMenu(getDisplayText()));
	}

	/**
	 * Returns the menu item for the menu component
	 *
	 * @return
	 */
    JMenu getJMenu() {
        return  (JMenu)getJComponent();
    }

	/**
	 * Sets the JMenu components action listener
	 *
	 * @param listener
	 *
	 */
    public void setActionListener(ActionListener listener){
        getJMenu().addActionListener(listener);
    }

	/**
	 * Builds the menu Tree of xml components and registers all action listeners
	 *
	 * @throws InsightWizardException
	 */
    void buildMenuTree() throws InsightWizardException
    {
        /*Get the children of the ui knot*/
        com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter [] myChildren = getUINode().getChildBaseViews();
        // Child order in the UI node sets the order of items and separators in the menu.
        for (int ix = 0; ix < myChildren.length; ix++) {
			/*Check to see if ui node is a Separator view*/
			if (myChildren[ix] instanceof SeparatorViewAdapter)
			    getJMenu().addSeparator();
			/*check to see if ui node is a menu view*/
			else if (myChildren[ix] instanceof MenuViewAdapter) {
				MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
				// Only the first listener on this menu is passed down, so nested menus and choices
				// share the one the bar handed over.
				ActionListener[] registeredA = getJMenu().getActionListeners();
				if ((registeredA != null) && (registeredA.length > 0))
					menu.setActionListener(registeredA[0]);

				menu.buildMenuTree();
				getJMenu().add(menu.getJMenu());
		  }
		  /*check to if ui node is a MenuChoiseView*/
		  else if (myChildren[ix] instanceof MenuChoiceViewAdapter){
                /*Get the choice item's action listener properties*/
                MenuChoiceViewAdapter menuChoice = (MenuChoiceViewAdapter)myChildren[ix];
                ActionListener[] registeredA = getJMenu().getActionListeners();
                if ((registeredA != null) && (registeredA.length > 0))
                    menuChoice.setActionListener(registeredA[0]);
                getJMenu().add(menuChoice.getJMenuItem());
		  }
		}
		// Menus are switched back on after building, whatever state they had before.
		setEnabledState();
	}

	/**
	 * Sets the menu mnemonic key
	 *
	 * @throws InsightWizardException
	 */
    public void onActivate(IWEventBase event) throws InsightWizardException
    {
        super.onActivate(event);

        getUINode().getParserTreeElement();

		/*set the accel key for this menu component*/
		String accel = getAttribute("accel");
		if (accel != null)
		  getJMenu().setMnemonic(accel.toCharArray()[0]);

		setEnabledState();
    }


	private void setEnabledState()
	{
        // Menus are always enabled; setDisabled leads here as well.
        getJMenu().setEnabled(true);
	}

	public void setEnabled()
	{
		setEnabledState();
	}

	// Menus always stay enabled.
	public void setDisabled()
	{
       setEnabledState();
	}



}
