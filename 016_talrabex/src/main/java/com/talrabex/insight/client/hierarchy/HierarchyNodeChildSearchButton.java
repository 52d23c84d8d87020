/*
 * Provides a two-state toggle that sits next to a selected branch node. Each click flips the
 * state, and setOnStatus swaps the icons and the tooltip between searching the term with its
 * narrower terms and searching the term alone. HierarchyNode reads the state through getOnStatus
 * and may reset it on deselection.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class HierarchyNodeChildSearchButton extends JButton
	implements ActionListener
{
	public static final ImageIcon PASSIVE_ON_ICON = CoreUtilities.getIcon("images/passive-child-search-active.gif");
	public static final ImageIcon ROLLOVER_ON_ICON = CoreUtilities.getIcon("images/rollover-child-search-active.gif");
	public static final ImageIcon PASSIVE_OFF_ICON = CoreUtilities.getIcon("images/passive-child-search-inactive.gif");
	public static final ImageIcon ROLLOVER_OFF_ICON = CoreUtilities.getIcon("images/rollover-child-search-inactive.gif");

	protected boolean on = false;

	public HierarchyNodeChildSearchButton()
	{
		//default off
		this(false);
	}

	/**
	 * Both states must use icons the same size, because the button is sized once from the off
	 * icon.
	 */
	public HierarchyNodeChildSearchButton(boolean setOn)
	{
		super();

		setOpaque(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setContentAreaFilled(false);
		setMargin(new Insets(0, 0, 0, 0));

		addActionListener(this);

		setSize(PASSIVE_OFF_ICON.getIconWidth(), PASSIVE_OFF_ICON.getIconHeight());
		setPreferredSize(getSize());
		setMinimumSize(getSize());

		setOnStatus(setOn);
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
			// The tooltip comes from the resource bundle when that flag is set, and otherwise from
			// a fixed English string.
			if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
				setToolTipText(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_HIERARCHY_TERM_AND_NARROWER"));
			} else {
				setToolTipText("Search against this term and all narrower terms below it.");
			}
		}
		else
		{
			setIcon(PASSIVE_OFF_ICON);
			setRolloverIcon(ROLLOVER_OFF_ICON);
			if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
				setToolTipText(InsightResourceBundleManager.getInstance().getInsightResourceBundle().get("T_HIERARCHY_TERM_ONLY"));
			} else {
				setToolTipText("Search against this term only.");
			}
		}
	}

    public void actionPerformed(ActionEvent e)
    {
		// The button listens to itself, so each click toggles the state and refreshes the icons
		// and tooltip.
		if (e.getSource() == this)
			setOnStatus(!on);
	}
}
