/*
 * Wraps a Swing menu bar whose menus come from the node's child views, each of which must be a
 * MenuViewAdapter. The bar is created empty and is filled on the first doLayout call, which hands
 * the stored action listener to each child menu, has that menu build its own subtree and then adds
 * its JMenu. The listener therefore reaches the menus only if setActionListener is called before
 * that first layout. onActivate and setEnabled turn on the bar and each child menu.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventBase;
import com.talrabex.insight.core.insightwizard.gui.iface.BaseViewAdapter;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

public class MenuBarViewAdapter extends SwingViewAdapter
{
	protected ActionListener listener;
	/**
	 * Guards doLayout so that later layout passes do not add the child menus to the bar a second
	 * time.
	 */
	protected boolean isConstructed = false;

	public MenuBarViewAdapter(UINode uiNode)
	{
		super(uiNode);
	}

	public void createUIComponent()
		throws InsightWizardException
	{
		setJComponent(new JMenuBar());
	}

	public void onActivate(IWEventBase event)
		throws InsightWizardException
	{
		super.onActivate(event);

		setEnabled();
	}

	public JMenuBar getJMenuBar()
	{
	  return (JMenuBar)getJComponent();
	}

	public void setActionListener(ActionListener listener)
	{
	  this.listener = listener;
	}

	public void doLayout()
	  throws InsightWizardException
	{
	  // The menu tree is built only on the first layout pass.
	  if (!isConstructed)
	  {
	    buildMenuTree();
			isConstructed = true;
	  }
	}


	/**
	 * Build the menu tree
	 */
	private void buildMenuTree()
		throws InsightWizardException
	{
		BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();
		for (int ix = 0; ix < myChildren.length; ix++)
		{
			// A child of any other type makes this cast throw ClassCastException.
			MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
			if (listener != null)
			  menu.setActionListener(listener);
			menu.buildMenuTree();
			getJMenuBar().add(menu.getJMenu());
		}
  }


	/**
	 * Enables the menubar and each of its child menus.
	 */
	public void setEnabled()
	{
		getJMenuBar().setEnabled(true);
		BaseViewAdapter[] myChildren = getUINode().getChildBaseViews();
		for (int ix = 0; ix < myChildren.length; ix++)
		{
			MenuViewAdapter menu = (MenuViewAdapter)myChildren[ix];
			menu.setEnabled();
		}
	}


}
