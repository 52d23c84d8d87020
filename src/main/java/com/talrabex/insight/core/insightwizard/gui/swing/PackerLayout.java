package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * <b>PackerLayout</b> - A layout manager that packs the visible components against the top of
 * the space left over, one below the other.  Each one gets its preferred height and the full
 * width of the container; whatever height is left stays empty below the last one.
 */
public class PackerLayout
	implements LayoutManager
{
	public PackerLayout() {}

	/**
	 * No per-component state is kept; every layout reads the container's children afresh.
	 */
	public void addLayoutComponent(String name, Component c) {}

	public void removeLayoutComponent(Component c) {}

	/**
	 * Places each visible component below the previous one, as wide as the container.
	 */
	public void layoutContainer(Container target)
	{
		Insets insets = target.getInsets();
		// Every visible child spans the inner width; heights are never stretched or shrunk.
		int width = target.getWidth() - insets.left - insets.right;
		int y = insets.top;

		Component tgt[] = target.getComponents();
		for (int i = 0; i < tgt.length; i++)
		{
			// Hidden components take no space, so the ones below move up.
			if (tgt[i].isVisible())
			{
				// Heights 20 and 30 with a top inset of 5 give y positions 5 and 25.
				int height = tgt[i].getPreferredSize().height;
				tgt[i].setBounds(insets.left, y, width, height);
				y += height;
			}
		}
	}

	/**
	 * The widest preferred width and the sum of the preferred heights of the visible components.
	 */
	public Dimension preferredLayoutSize(Container target)
	{
		Insets insets = target.getInsets();
		int width = 0, height = 0;

		Component tgt[] = target.getComponents();
		for (int i = 0; i < tgt.length; i++)
		{
			if (tgt[i].isVisible())
			{
				Dimension size = tgt[i].getPreferredSize();
				width = Math.max(width, size.width);
				height += size.height;
			}
		}

		return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container target)
	{
		// The minimum equals the preferred size, so the container never asks for less.
		return preferredLayoutSize(target);
	}
}
