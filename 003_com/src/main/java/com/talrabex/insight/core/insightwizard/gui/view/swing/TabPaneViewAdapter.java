package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.event.iface.IWEventType;
import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implementation of TabPane with a Swing JTabbedPane.  This is a container of TabViewAdapters.
 */
public class TabPaneViewAdapter extends PaneViewAdapter implements TabPane
{
	/**
	 * the index of the the selected child
	 */
	protected int childIndex = 0;

	/**
	 * the action to perform on a tab event
	 */
	protected String action = getAttribute("action");

	/**
	 * These keys are set once, when the class loads, so they affect every JTabbedPane created
	 * afterwards, not just this one.
	 */
	static
	{
		UIManager.put("TabbedPane.selected", UIMapManager.getStyle("tabpane").getSelectedBackground());

		UIManager.put("TabbedPane.foreground", UIMapManager.getStyle("tabpane").getForeground());
		UIManager.put("TabbedPane.hilight", UIMapManager.getStyle("tabpane").getDisabledBackground());
		UIManager.put("TabbedPane.light", UIMapManager.getStyle("tabpane").getDisabledBackground());
		UIManager.put("TabbedPane.selectHighlight", UIMapManager.getStyle("tabpane").getSelectedForeground());
	}

	/**
	 * <p>Creates a new <code>TabPaneViewAdapter</code> class.</p>
	 *
	 * @param uiNode the <code>UINode</code> associated with this control.
	 */
	public TabPaneViewAdapter(UINode uiNode)
	{
		super(uiNode);
		getStyle(); // sets the style in the superclass
	}

	/**
	 * Create a new JTabbedPane and populate it with the child components,
	 * selecting the first tab.
	 *
	 * @throws InsightWizardException any wizard exception that occurs
	 */
	public void createUIComponent() throws InsightWizardException
	{
		 String marginString = getAttribute("margin");
		 Insets margin = marginString == null ? new Insets(0, 0, 0, 0) : InsightWizardUtils.parseInsets(marginString);
		 // This is a global Swing default read when the JTabbedPane is created, so it must be set
		 // before the pane is constructed; the last tab pane built wins.
		 UIManager.put("TabbedPane.contentBorderInsets", margin);

		setJComponent(new JTabbedPane());
		addChildComponents();
		// addChildtoLayout advances childIndex once per tab, so it is reset here to mark the first
		// tab as selected.
		childIndex = 0;
		getJTabbedPane().setSelectedIndex(0);
		((Tab)getUINode().getChildBaseModels()[0]).setSelected(true);

		getJTabbedPane().setBackground(getStyle().getDisabledBackground());

		getJTabbedPane().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// childIndex still holds the previous selection here, because it is only updated
				// once the old tab has been deselected.
				int oldIndex = childIndex;
				// getSelectedIndex returns -1 when no tab is selected, which makes the array
				// lookup below throw; that exception is caught and logged.
				int newIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();

				try
				{
					((Tab)getUINode().getChildBaseModels()[oldIndex]).setSelected(false);

					childIndex = newIndex;

					Tab newTab = (Tab)getUINode().getChildBaseModels()[newIndex];
					newTab.setSelected(true);

					if (action != null)
					{
						// 15 is the select event type
						IWSelectEvent ev = (IWSelectEvent)createEvent(IWEventType.SELECT_EVENT, action);
						ev.setSelectedObjects(Arrays.asList(new SelectionItem[] { new SelectionItem(newTab, true) }));
						ev.fireEvent();
					}

					// refreshes the view after the selection change
					refreshUI();
				}
				catch (Throwable ex)
				{
					// Exceptions are logged rather than rethrown because a Swing listener has no
					// caller that could handle a checked exception.
					logException("tabpane", ex);
				}
			}
		} );
	}

	/**
	 * Sets the style of the ContainerView.
	 */
	protected Style applyStyle()
	{
		return getStyle();
	}

	/**
	 * Add the tab to the layout.
	 *
	 * @param child The child to add to the layout
	 */
	protected void addChildtoLayout(SwingViewAdapter child)
	{
		TabViewAdapter tab = (TabViewAdapter)child;
		// During layout childIndex is used as the insertion counter, so tabs appear in the order
		// they are added.
		getJTabbedPane().add(tab.getJComponent(), childIndex);

		Icon ico = CoreUtilities.getIcon(child.getAttribute("icon"));
		if (ico != null)
			getJTabbedPane().setIconAt(childIndex, ico);

		getJTabbedPane().setTitleAt(childIndex, tab.getTabTitle());
		// Mnemonics run from VK_1 upward, so the first tab is Alt+1; after the ninth tab they go
		// past the digit keys.
		getJTabbedPane().setMnemonicAt(childIndex, KeyEvent.VK_1 + childIndex);
		// The post-increment moves the counter to the next slot only after this tab's title, icon,
		// mnemonic and tooltip are set.
		getJTabbedPane().setToolTipTextAt(childIndex++, tab.getToolTipText());
	}

	protected void addChildtoLayout(SwingViewAdapter child, Object constraints)
	{
		addChildtoLayout(child);
	}

	/**
	 * Sets the LayoutType, and returns the new layout manager.
	 *
	 * @return The layout-manager
	 */
	protected LayoutManager setLayoutManager()
	{
		// tab layout type
		layoutType = 5;
		// getJTabbedPane must already return a component here, so this runs only after
		// setJComponent.
		return getJTabbedPane().getLayout();
	}

	/**
	 * Gets the JTabbedPane of the view.
	 *
	 * @return The JTabbedPane of the view
	 */
	public JTabbedPane getJTabbedPane()
	{
		return ((JTabbedPane)getJComponent());
	}

	/**
	 * Gets the index of the current selected Tab.
	 *
	 * @return The index of the current selected Tab
	 */
	public int getSelectedTab()
	{
		return childIndex;
	}

	public boolean isSelectedTab(Tab tab)
	{
		// A null tab is never treated as selected.
		return (tab != null ? (tab.getIndex() == childIndex) : false);
	}
}
