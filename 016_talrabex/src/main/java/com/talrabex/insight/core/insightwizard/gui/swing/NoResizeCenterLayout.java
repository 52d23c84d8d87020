/*
 * Centers every child at its current size, never resizing it; the reported size is the widest
 * child width and tallest child height.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class NoResizeCenterLayout implements LayoutManager 
{
	public void addLayoutComponent(String name, Component comp)
	{
	  // do nothing
	}
	public void removeLayoutComponent(Component comp)
	{
	 // do nothing
	}
	public void layoutContainer(Container target)
	{
		Component comps[] =target.getComponents();
		for(int c=0;c<comps.length;c++)
		{
			// A 100-pixel-wide child in a 300-pixel container gets x = (300-100)/2 = 100.
			int x = (target.getWidth()-comps[c].getWidth())/2;
			int y = (target.getHeight()-comps[c].getHeight())/2;
			
			// An oversized child is pinned to the left or top edge rather than shifted off-screen.
			if (x<0)
				x=0;
			if (y<0)
				y=0;
			
			comps[c].setLocation(x,y);
		}
	
	}
	public Dimension preferredLayoutSize(Container target)
	{
		int w=0;
		int h=0;
		Component comps[] =target.getComponents();
		for(int c=0;c<comps.length;c++)
		{
			// Width and height maxima may come from different children.
			if (comps[c].getWidth()>w)
				w=comps[c].getWidth();
			if(comps[c].getHeight()>h)
				h=comps[c].getHeight();
		}
		
		return new Dimension(w,h);
	}
	public Dimension minimumLayoutSize(Container target)
	{
		return preferredLayoutSize(target);
	}
}
