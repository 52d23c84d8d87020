package com.talrabex.insight.core.insightwizard.gui.model;

import com.talrabex.insight.core.insightwizard.gui.iface.Tab;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;

/**
 * TabModel is for the controls which may be inserted as nodes into the structure
 * representing a tab in a TabbedPane.
 * <p>
 * For more detailed documentation see the com.talrabex.insight.core.insightwizard.gui package.
 * 
 * @see  com.talrabex.insight.core.insightwizard.gui.controller.TabController
 * @see  Wizard
 * @see  Page
 * @see  UIManager
 */

public class TabModel extends PaneModel implements Tab
{
    /** Default constructor
     * 
     * @param node  UINode associated with this Model
     */
    public TabModel(UINode node)
    {
        super( node );
    }
    
    /** Returns the index of this tab in the parent TabbedPane */
    public int getIndex()
    {
        // Every tab query is delegated to the peer controller, which must implement Tab.
        return ((Tab)getPeerController()).getIndex();
    }
    
    /** Returns if this tab is the current selected tab in the parent TabbedPane */
    public boolean isSelected()
    {
        return ((Tab)getPeerController()).isSelected();
    }
    
    /**
     * Sets whether the tab is selected (current) in the parent TabbedPane. 
     * @param selected
     */
    public void setSelected(boolean selected)
    {
        ((Tab)getPeerController()).setSelected(selected);
    }
    
    /** Returns the title of this tab */
    public String getTabTitle()
    {
        return ((Tab)getPeerController()).getTabTitle();
    }
}
