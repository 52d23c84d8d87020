package com.talrabex.insight.core.insightwizard.gui.view.swing;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * The View Adapter for the Tab attribute in the XML
 */
public class TabViewAdapter extends PaneViewAdapter implements Tab {

    /**
     * -1 means no index has been assigned through setChildIndex yet.
     */
    protected int tabIndex = -1;

    protected boolean selected = false;

    /**
     * Constructs the TabViewAdapter
     *
     * @param uiNode The UINode for the tab
     * @see UINode
     */
    public TabViewAdapter(UINode uiNode)
    {
        super(uiNode);
    }

    /**
     * @see com.talrabex.insight.core.insightwizard.gui.iface.Tab#setChildIndex(int)
     */
    public void setChildIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * @see com.talrabex.insight.core.insightwizard.gui.iface.Tab#getIndex()
     */
    public int getIndex() {
        return tabIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTabTitle()
    {
        String tabTitle = getAttribute("title");
        // Without a "title" attribute the tab shows the literal "tab"; a given title goes through
        // getDisplayText.
        tabTitle = (tabTitle != null) ? getDisplayText(tabTitle) : "tab";
        return tabTitle;
    }
}
