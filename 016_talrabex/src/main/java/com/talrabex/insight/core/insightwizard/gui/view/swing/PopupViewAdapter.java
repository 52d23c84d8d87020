package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import javax.swing.JPopupMenu;

/**
 *  I implement the popup menu for the Swing Implementation of iw.jar
 *  by attaching the Menu and MenuItem Components of my children to my
 *  JPopupMenu Component
 */
public class PopupViewAdapter
    extends SwingViewAdapter
{
	/**
	 * Keeps doLayout from adding the same items to the popup a second time.
	 */
	protected boolean isConstructed = false;

	/**
	 *  Sole constructor for this class.
	 *
	 * @param  iObj  The UINode that is wrapped by this ViewAdapter
	 */
	public PopupViewAdapter(UINode iObj)
	{
        	super(iObj);
        }

	/**
	 *  Creates the JPopupMenu Component, adds its items and sets up its
	 *  background and enabled state.
	 *
	 * @exception  InsightWizardException  If the Adapter's uiNode does not
         *                                     have its object set.
	 */
	public void createUIComponent()
		throws InsightWizardException
        {
        	setJComponent(new JPopupMenu());
        	buildPopupTree();

                // The popup background comes from the "bgcolor" attribute.
                getJPopupMenu().setBackground(InsightWizardUtils.decodeColor(getAttribute("bgcolor")));

                // This must come after buildPopupTree, because it reads the enabled state of the
                // child Swing components.
                setEnabledState();
        }

	/**
	 *  Returns my JPopupMenu Instance.
	 *
	 * @return  My JPopupMenu Instance.
	 */
	public JPopupMenu getJPopupMenu()
	{
                return (JPopupMenu)getJComponent();
	}

	/**
	 *  Lays out my JPopupMenu object if it isn't laid out already.
	 *
	 * @exception  InsightWizardException  If something goes wrong with the creation
	 */
	public void doLayout()
		throws InsightWizardException
	{
		if (!isConstructed) {
			buildPopupTree();
			isConstructed = true;
		}
	}

        /**
	 *  Adds Menus, MenuItems and Separators to my JPopupMenu.
	 *
	 * @exception  InsightWizardException  If something goes wrong with the model
	 */
	private void buildPopupTree()
		throws InsightWizardException
	{
		com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();

                int ix = 0;
                // Children that are not separators, menus or menu choices are skipped, and the
                // order of the children sets the order of the items.
                while (ix < myChildren.length)
                {
                    if (myChildren[ix] instanceof SeparatorViewAdapter)
                    {
                    	getJPopupMenu().addSeparator();
                    }
                    else if (myChildren[ix] instanceof MenuViewAdapter)
                    {
                    	MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
                    	// create the swing menus
                        menu.buildMenuTree();
                        // add the menu to the popup;
                        getJPopupMenu().add(menu.getJMenu());
                    }
                    else if (myChildren[ix] instanceof MenuChoiceViewAdapter)
                    {
                    	MenuChoiceViewAdapter menuChoice = (MenuChoiceViewAdapter)myChildren[ix];
                        getJPopupMenu().add(menuChoice.getJMenuItem());
                    }

                    ix++;

                }
        }

	/**
	 *  Sets my state enabled if and only if one of my Children is enabled.
	 */
        private void setEnabledState()
        {
        	boolean enabled = false;
        	com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();
                // The loop stops at the first enabled child, so a popup is disabled only when
                // every menu and menu choice is disabled or there are none.
                for (int ix = 0; ix < myChildren.length && !enabled; ix++)
                {
                    if (myChildren[ix] instanceof MenuViewAdapter)
                    {
                    	enabled = ((MenuViewAdapter)myChildren[ix]).getJMenu().isEnabled();
                    }
                    else if (myChildren[ix] instanceof MenuChoiceViewAdapter)
                    {
                	enabled = ((MenuChoiceViewAdapter)myChildren[ix]).getJMenuItem().isEnabled();
                    }
                }

                // This calls the superclass methods directly, because the overrides below would
                // call back into this method without end.
                if (enabled)
                	super.setEnabled();
                else
                	super.setDisabled();
        }

	/**
	 *  Forces setEnabledState to be called instead of the Superclass behavior.
	 */
	public void setEnabled()
	{
        	setEnabledState();
        }

	/**
	 * 	Forces setEnabledState to be called intead of the Superclass behavior.
	 */
        public void setDisabled()
        {
        	setEnabledState();
        }
}
