/*
 * Wraps a JMenu titled with the node's display text and fills it from the node's child views.
 * buildMenuTree walks those children in order, adding separators, recursively built submenus and
 * the items of menu choices. Before a submenu or choice is added, the first action listener
 * registered on this JMenu is passed down to it, so a listener set on the top menu spreads through
 * the whole tree. onActivate, setEnabled and setDisabled all leave the menu enabled.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionListener;

import javax.swing.JMenu;

public class MenuViewAdapter extends SwingViewAdapter
{
	public MenuViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		setJComponent(new JMenu(getDisplayText()));
	}

	JMenu getJMenu()
	{
		return (JMenu)getJComponent();
	}

	public void setActionListener(ActionListener listener)
	{
	  getJMenu().addActionListener(listener);
	}


	/**
	 * Builds the menu tree.
	 */
	void buildMenuTree() throws InsightWizardException
	{
	  BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();
	  for (int ix = 0; ix < myChildren.length; ix++)
	  {
	  	// Children that are not separators, menus or menu choices are skipped silently.
	  	if (myChildren[ix] instanceof SeparatorViewAdapter)
	  	{
		    getJMenu().addSeparator();
			}
	  	else if (myChildren[ix] instanceof MenuViewAdapter)
	  	{
	  	  MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
	  	  // Only the first registered listener is passed on. MenuBarViewAdapter sets it before
	  	  // calling buildMenuTree, so a listener given to the bar reaches every nested menu and
	  	  // choice.
	  	  ActionListener [] registeredListeners = getJMenu().getActionListeners();
	  	  if (registeredListeners != null && registeredListeners.length > 0)
	  	  {
	  	  	menu.setActionListener(registeredListeners[0]);
	  	  }
				// The submenu builds its own subtree after receiving the listener, so its children
				// get that listener as well.
				menu.buildMenuTree();
		    getJMenu().add(menu.getJMenu());
		  }
		  else if (myChildren[ix] instanceof MenuChoiceViewAdapter)
	  	{
	  	  MenuChoiceViewAdapter menuChoice = (MenuChoiceViewAdapter)myChildren[ix];
	  	  ActionListener [] registeredListeners = getJMenu().getActionListeners();
	  	  if (registeredListeners != null && registeredListeners.length > 0)
	  	  {
	  	  	menuChoice.setActionListener(registeredListeners[0]);
	  	  }
		    // The item is added as it stands; its text, action and accelerator are set by the
		    // choice's own onActivate.
		    getJMenu().add(menuChoice.getJMenuItem());
		  }
		}
		setEnabledState();
	}



	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onActivate(event);

		getUINode().getParserTreeElement();

		String accel = getAttribute("accel");
		if (accel != null)
		  getJMenu().setMnemonic(accel.toCharArray()[0]);

		setEnabledState();
	}

	private void setEnabledState()
	{
		getJMenu().setEnabled(true);
	}

	public void setEnabled()
	{
		setEnabledState();
	}

	public void setDisabled()
	{
		setEnabledState();
	}

}
