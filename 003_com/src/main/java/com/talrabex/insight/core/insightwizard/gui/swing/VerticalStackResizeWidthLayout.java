/*
 * Stacks the visible children top to bottom inside the container's insets. Each one is stretched
 * to the inner width and keeps the height it already has, and hidden ones are moved off to
 * -100,-100. Preferred and minimum size are both the widest preferred width plus insets, by the
 * sum of current heights plus gaps, so the children's heights must be set before layout.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalStackResizeWidthLayout
	implements LayoutManager
{
	protected int vGap = 0;

	public VerticalStackResizeWidthLayout()
	{}

	public VerticalStackResizeWidthLayout(int vGap)
	{
		this.vGap = vGap;
	}

	/**
	 * Nothing to record; layoutContainer and preferredLayoutSize read the children straight from
	 * the container.
	 */
	public void addLayoutComponent(String name, Component comp)
	{}

    public void removeLayoutComponent(Component comp)
	{}

	public void layoutContainer(Container parent)
	{
		int yPos = 0;

		Insets insets = parent.getInsets();
		Component[] components = parent.getComponents();
		int componentWidth = parent.getWidth() - insets.left - insets.right;

		for (int i = 0; i < components.length; i++)
		{
			if (components[i].isVisible())
			{
				// Example: heights 30 and 40 with vGap 5 place the children at insets.top and
				// insets.top+35. A child whose height is still 0 takes only the gap.
				int componentHeight = components[i].getHeight();

				components[i].setBounds(insets.left, insets.top + yPos, componentWidth, componentHeight);
				yPos += (componentHeight + vGap);
			}
			else //put hidden components out of the way
				components[i].setLocation(-100, -100);
		}
	}

	public Dimension preferredLayoutSize(Container parent)
	{
		int combinedHeight = 0;
		int maxWidth = 0;

		Component[] components = parent.getComponents();

		for (int i = 0; i < components.length; i++)
		{
			// The maximum is taken over the preferred widths. Hidden components
			// also count here, unlike in layoutContainer.
			if (components[i].getPreferredSize().width > maxWidth)
				maxWidth = components[i].getPreferredSize().width;

			combinedHeight += components[i].getHeight();
			// Gaps go only between components: three children add two gaps.
			if (i < (components.length - 1))
				combinedHeight += vGap;
		}

		return new Dimension(maxWidth + parent.getInsets().left + parent.getInsets().right, combinedHeight + parent.getInsets().top + parent.getInsets().bottom);
	}

    public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

}
