/*
 * An icon-only toggle button that HierarchyNode places beside a selected branch node. Each click
 * flips an on flag and swaps the icons and tooltip to match. The tooltip shows what the state
 * means: on searches the term and all narrower terms, and off searches this term only. Tooltip
 * text comes from resource bundle keys when bundles are enabled, and from fixed English otherwise.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class HierarchyNodeChildSearchButton extends JButton implements ActionListener
{
    public static final ImageIcon PASSIVE_ON_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/passive-child-search-active.gif");
    public static final ImageIcon ROLLOVER_ON_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/rollover-child-search-active.gif");
    public static final ImageIcon PASSIVE_OFF_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/passive-child-search-inactive.gif");
    public static final ImageIcon ROLLOVER_OFF_ICON = com.talrabex.insight.core.util.CoreUtilities.getIcon("images/rollover-child-search-inactive.gif");

    /**
     * Read through HierarchyNode.searchAllChildren, and reset by HierarchyNode.selectNode when the
     * node is deselected.
     */
    protected boolean on = false;

    public HierarchyNodeChildSearchButton()
    {
    	this(false);
    }

    public HierarchyNodeChildSearchButton(boolean on)
    {
    	setOpaque(false);
	    setBorderPainted(false);
	    setFocusPainted(false);
	    setContentAreaFilled(false);
	    setMargin(new Insets(0, 0, 0, 0));
	    addActionListener(this);

	    // Both states use the off icon's size, and the size is set by hand because the parent
	    // panel has no layout manager.
	    setSize(PASSIVE_OFF_ICON.getIconWidth(), PASSIVE_OFF_ICON.getIconHeight());
	    setPreferredSize(getSize());
	    setMinimumSize(getSize());

    	// Sets the icons and tooltip for the starting state; the zero-argument constructor passes
    	// false here.
    	setOnStatus(on);
    }


    public boolean getOnStatus()
    {
    	return on;
    }

    public void setOnStatus(boolean on)
    {
    	this.on = on;
    	if (on)
    	{
    		setIcon(PASSIVE_ON_ICON);
    		setRolloverIcon(ROLLOVER_ON_ICON);

    		// Tooltip text comes from the resource bundle when bundles are enabled, and from fixed
    		// English otherwise.
    		if (InsightConstants.USE_RESOURCE_BUNDLE)
    			setToolTipText(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_HIERARCHY_TERM_AND_NARROWER"));
    		else
    			setToolTipText("Search against this term and all narrower terms below it.");
    	}
    	else
    	{
    		setIcon(PASSIVE_OFF_ICON);
    		setRolloverIcon(ROLLOVER_OFF_ICON);

    		if (InsightConstants.USE_RESOURCE_BUNDLE)
    			setToolTipText(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_HIERARCHY_TERM_ONLY"));
    		else
    			setToolTipText("Search against this term only.");
    	}
    }

	/**
     * Toggles the on status when this button is clicked.
     */
    public void actionPerformed(ActionEvent evt)
    {
		// The button listens to its own clicks and flips its state on each one.
		if (evt.getSource() == this)
	    {
	        setOnStatus(!on);
	    }
    }
}
