/*
 * Lays out HierarchyNode components as one column of rows at their preferred sizes, separated by
 * verticalSpacing. Each row is pushed right by its depth times the indention. Any other component
 * is logged and given empty bounds. layoutContainer also resizes the container to the widest
 * indented row and the summed row heights. minimumLayoutSize and preferredLayoutSize compute that
 * same size without moving anything.
 */
package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

public class HierarchyLayout extends FlowLayout
{

	protected int indention = 0;
	protected int verticalSpacing = 0;


	public HierarchyLayout(int indention, int verticalSpacing)
	{
		this.indention = indention;
		this.verticalSpacing = verticalSpacing;
	}

	public void layoutContainer(Container c)
	{
		Component[] components = c.getComponents();
		int totalHeight = 0;
		int maxWidth = 0;
		int y = 0;
		int width;

		for(int i = 0; i < components.length; i++)
		{
			// Non-node components get zero bounds and add nothing to the height or width.
			if(!(components[i] instanceof HierarchyNode))
			{
				debugOut("Invalid component found at index: " + i + ".");
				components[i].setBounds(0, 0, 0, 0);
			}
			else
			{
				HierarchyNode node = ((HierarchyNode)components[i]);

				// set the bounds of the component to the correct dimensions, and indention.
				int nodeX = node.getDepth() * indention;

				node.setBounds(nodeX, y, node.getPreferredSize().width, node.getPreferredSize().height);

				y += (node.getPreferredSize().height) + verticalSpacing;

				// determine the widest width for setting the container size.
				width = nodeX + node.getPreferredSize().width;
				if(width > maxWidth)
					maxWidth = width;

				totalHeight += (node.getPreferredSize().height) + verticalSpacing;
			}
		}

		// set the container size to the largest required to fit all components.
		c.setSize(maxWidth, (totalHeight - verticalSpacing));
	}

	public Dimension minimumLayoutSize(Container c)
	{
		Component[] components = c.getComponents();
		int totalHeight = 0;
		int maxWidth = 0;
		int width;

		for(int i = 0; i < components.length; i++)
		{
			if((components[i] instanceof HierarchyNode))
			{
				HierarchyNode node = ((HierarchyNode)components[i]);

				width = (node.getDepth() * indention) + node.getPreferredSize().width;
				if(width > maxWidth)
					maxWidth = width;

				totalHeight += (node.getPreferredSize().height) + verticalSpacing;
			}
		}
		totalHeight -= verticalSpacing;

		return new Dimension(maxWidth, totalHeight);
	}

	public Dimension preferredLayoutSize(Container c)
	{
		return minimumLayoutSize(c);
	}


	public static void debugOut(String s)
	{
		debugOut(s, 2);
	}

	public static void debugOut(String s, int level)
	{
		Debug.debugOut("HierarchyLayout: " +  s, level);
	}
}
