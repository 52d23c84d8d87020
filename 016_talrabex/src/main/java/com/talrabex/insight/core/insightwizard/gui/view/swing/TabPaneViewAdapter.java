/*
 * Builds a Swing JTabbedPane from the node's tab children. A static block copies the "tabpane"
 * style colours into Swing's UI defaults. childIndex serves two purposes: while createUIComponent
 * adds children it is the insertion slot, and afterwards it is reset to hold the selected tab
 * index. A change listener keeps that index and the Tab models' selected flags in step with the
 * Swing selection. If an action is configured, it also fires a select event carrying the newly
 * chosen tab, then refreshes the UI.
 */
package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.iface.Style;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.UIMapManager;
import com.talrabex.insight.core.insightwizard.gui.event.IWSelectEvent;
import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.TabPane;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.util.SelectionItem;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabPaneViewAdapter extends PaneViewAdapter implements TabPane
{
    /**
     * This counts up once per added tab and is set back to 0 when building finishes. From then on
     * it tracks the selected tab.
     */
    protected int childIndex = 0;
    /**
     * This initializer runs after the superclass constructor has returned. A null value means tab
     * changes fire no select event.
     */
    protected String action = getAttribute("action");

    static {
        //this tells Swing to use our colors for the tabpane widget
        UIManager.put("TabbedPane.selected", UIMapManager.getStyle("tabpane").getSelectedBackground());
        UIManager.put("TabbedPane.foreground", UIMapManager.getStyle("tabpane").getForeground());
        // The hilight and light keys both take the style's disabled background.
        UIManager.put("TabbedPane.hilight", UIMapManager.getStyle("tabpane").getDisabledBackground());
        UIManager.put("TabbedPane.light", UIMapManager.getStyle("tabpane").getDisabledBackground());
        UIManager.put("TabbedPane.selectHighlight", UIMapManager.getStyle("tabpane").getSelectedForeground());
    }

    public TabPaneViewAdapter(UINode uiNode)
    {
        super(uiNode);

        // initialize
        // process style setting merge
        getStyle();
    }

    public void createUIComponent() throws InsightWizardException {
        String marginString = getAttribute("margin");
        // Without a "margin" attribute the content border has zero insets.
        Insets margin = (marginString == null) ? new Insets(0,0,0,0) : InsightWizardUtils.parseInsets(marginString);

        // here margin is inset around the edge of the contentBorder area
        // of the tabbedPane (not the text within)
        UIManager.put("TabbedPane.contentBorderInsets", margin);

        setJComponent(new JTabbedPane());

        addChildComponents();
        // Resetting to 0 selects the first tab. Three tabs leave the counter at 3 before this
        // reset. The pane needs at least one tab here, or setSelectedIndex(0) throws. No listener
        // is attached yet, so this first selection fires no event.
        childIndex = 0;
        getJTabbedPane().setSelectedIndex(childIndex);
        ((Tab)getUINode().getChildBaseModels()[childIndex]).setSelected(true);
        // set the default background here for the tabs only
        getJTabbedPane().setBackground(getStyle().getDisabledBackground());
        // track tab selection and fire the select action
        getJTabbedPane().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The old index is read before childIndex is overwritten, so the previous Tab
                // model can be unselected. The Tab models are looked up by the Swing tab index, so
                // the models must be in the same order as the tabs.
                int oldIndex = childIndex;
                int newIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
                try {
                    ((Tab)getUINode().getChildBaseModels()[oldIndex]).setSelected(false);
                    childIndex = newIndex;
                    Tab newTab = (Tab)getUINode().getChildBaseModels()[newIndex];
                    newTab.setSelected(true);
                    if (action != null) {
                        IWSelectEvent ev = (IWSelectEvent) createEvent(15, action);
                        ev.setSelectedObjects(Arrays.asList(new SelectionItem[] {
                                new SelectionItem(newTab, true)
                        }));
                        ev.fireEvent();
                    }
                    refreshUI();
                } catch (Throwable ex) {
                    logException("tabpane", ex);
                }
            }
        });

    }

    /**
     * The style is returned without being applied.
     */
    protected Style applyStyle()
    {
        // suppress applying the usual style
        return getStyle();
    }

    // for layout managers that need to add with constraints
    protected void addChildtoLayout(SwingViewAdapter child)
    {
        // Every child must be a TabViewAdapter, or this cast fails.
        TabViewAdapter tab = (TabViewAdapter)child;
        getJTabbedPane().add(tab.getJComponent(), childIndex);

        //set icon
        Icon ico = CoreUtilities.getIcon(child.getAttribute("icon"));
        if (ico != null)
        {
            getJTabbedPane().setIconAt(childIndex, ico);
        }

        getJTabbedPane().setTitleAt(childIndex, tab.getTabTitle());

        // set mnemonic for tab
        getJTabbedPane().setMnemonicAt(childIndex, (int)'1' + childIndex);

        // tabs tooltip is controlled by the container
        getJTabbedPane().setToolTipTextAt(childIndex, tab.getToolTipText());

        // Moves the insertion slot forward. Because of this, each mnemonic is '1' plus the slot,
        // so the tab at slot 2 gets '3'.
        childIndex++;
    }

    /**
     * The constraints are ignored and the tab is added in sequence.
     */
    protected void addChildtoLayout(SwingViewAdapter child, Object constraints)
    {
        // constraints do not really apply to tabbed pane
        addChildtoLayout(child);
    }

    protected LayoutManager setLayoutManager()
    {
        layoutType = 5;
        // The tabbed pane's own layout is returned, since that pane places the tabs itself.
        return getJTabbedPane().getLayout();
    }

    public JTabbedPane getJTabbedPane()
    {
        return (JTabbedPane)getJComponent();
    }

    public int getSelectedTab() {
        // This holds the selected tab only after createUIComponent has finished. While tabs are
        // being added it holds the insertion slot.
        return childIndex;
    }

    public boolean isSelectedTab(Tab tab) {
        // Compares the tab's own stored index with childIndex. A null tab is never reported as
        // selected.
        return (tab != null) && (tab.getIndex() == childIndex);
    }
}
