package com.talrabex.insight.client.hierarchy;

import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * This layout stacks HierarchyNode components vertically, indenting each one
 * by its depth in the hierarchy.
 * Components that are not instances of the HierarchyNode class are given empty bounds.
 */
public class HierarchyLayout extends FlowLayout
{
	/**
	 * The size in pixels of each indention
	 */
	protected int indention = 0;
	
	/**
	 * The vertical spacing between components in pixels
	 */
	protected int verticalSpacing = 0;
	
	/**
	 * Both values are in pixels. The spacing is added after each node and dropped after the last
	 * one.
	 */
	public HierarchyLayout(int indention, int verticalSpacting)
	{
		super();
		
		this.indention = indention;
		this.verticalSpacing = verticalSpacting;
	}
	
	/**
	 * Lays out the components of the container and sizes the container itself
	 */
	public void layoutContainer(Container parent)
	{
		Component [] components = parent.getComponents();
		
		int totalHeight = 0;
		int maxWidth = 0;
		
		int y = 0;
		int c =0;
		
		// go through all the node components and set their appropriate sizes
		while(c < components.length)
		{
			if(components[c] instanceof HierarchyNode)
			{	    		
				HierarchyNode hNode = (HierarchyNode)components[c];
				
				// Each node is indented by depth times indention. For example, depth 3 with an
				// indention of 15 gives x = 45.
				int x = hNode.getDepth() * indention;
				
				// set the bounds and increment the y position by the height of the node
				hNode.setBounds(x, y, hNode.getPreferredSize().width, hNode.getPreferredSize().height);
				
				y += hNode.getPreferredSize().height + verticalSpacing;
				
				int width = x + hNode.getPreferredSize().width;
				
				if(width > maxWidth)
				{
					maxWidth = width;
				}
				
				totalHeight += hNode.getPreferredSize().height + verticalSpacing;
			}
			else
			{
				// Components that are not nodes are collapsed to empty bounds and take no vertical
				// space.
				debugOut("Invalid component found at index: " + c + ".");
				
				components[c].setBounds(0, 0, 0, 0);
			}
			
			c++;
		}
		
		// The layout resizes the parent itself. With no nodes the height comes out as
		// -verticalSpacing.
		parent.setSize(maxWidth, totalHeight - verticalSpacing);
	}
	
	
	
	/**
	 * Calculates the minimum size that this layout will need
	 */
	public Dimension minimumLayoutSize(Container parent) 
	{
		Component [] components = parent.getComponents();
		
		int totalHeight = 0;
		int maxWidth = 0;
		
		int c =0;
		
		// go through all the node components and measure them
		while(c < components.length)
		{
			if(components[c] instanceof HierarchyNode)
			{	    		
				HierarchyNode hNode = (HierarchyNode)components[c];
				
				int width = (hNode.getDepth() * indention) + hNode.getPreferredSize().width;
				
				if(width > maxWidth)
				{
					maxWidth = width;
				}

				totalHeight += hNode.getPreferredSize().height + verticalSpacing;
			}
			
			c++;
		}
		
		// strip off the extra spacing
		totalHeight -= verticalSpacing;

		return(new Dimension(maxWidth, totalHeight));
	}
	
	/**
	 *  Returns the minimum size required by this layout
	 */
	public Dimension preferredLayoutSize(Container parent)
	{
		// Preferred and minimum sizes are identical.
		return(minimumLayoutSize(parent));
	}
	
	/**
	 *  Prints out debug messages with the default debug verbosity
	 */
	public static void debugOut(String message)
	{
		debugOut(message, Debug.MEDIUM);
	}

	/**
	 *  Prints out debug messages using the given verbosity
	 */
	public static void debugOut(String message, int verbosity)
	{
		Debug.debugOut("HierarchyLayout: " + message, verbosity);
	}
}
