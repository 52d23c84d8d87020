/*
 * Stacks the visible children top to bottom, with `vGap` pixels between them. Each child is
 * stretched to the parent's width inside its insets but keeps its current height. Hidden children
 * are moved off-screen and take no space. Size queries combine the widest preferred width with the
 * current heights of every child.
 */
package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalStackResizeWidthLayout implements LayoutManager
{
    protected int vGap = 0;

    public VerticalStackResizeWidthLayout()
    {

    }

    public VerticalStackResizeWidthLayout(int vGap)
    {
        this.vGap = vGap;
    }

    /* Required by LayoutManager */
    public void addLayoutComponent(String name, Component comp){}
    public void removeLayoutComponent(Component comp){}

    public void layoutContainer(Container parent)
    {
        int yPos = 0;
        Insets insets = parent.getInsets();
        Component c[] = parent.getComponents();

        // Computed once, so every visible child gets the same width.
        int componentWidth = parent.getWidth() - insets.left - insets.right;
        for (int i = 0; i < c.length; i++)
        {
            if(c[i].isVisible())
            {
                // Uses the child's current height, not its preferred height, so a child never
                // sized yet has height 0 but still adds a gap.
                int componentHeight = c[i].getHeight();
                c[i].setBounds(insets.left, insets.top + yPos, componentWidth, componentHeight);
                yPos = yPos + componentHeight + vGap;
            }
            else
            {
                // Parked outside the visible area instead of being resized, so it cannot overlap
                // the stack.
                c[i].setLocation(-100, -100);
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        int combinedHeight = 0;
        int maxWidth = 0;
        Component c[] = parent.getComponents();
        for (int i = 0; i < c.length; i++)
        {
			// Keeps the largest preferred width of all components.
			if (c[i].getPreferredSize().width > maxWidth)
			    maxWidth = c[i].getPreferredSize().width;
			// Counts hidden children too, unlike `layoutContainer`. For example, heights 20 and 30
			// with `vGap` 5 give 55 before insets are added.
			combinedHeight = combinedHeight + c[i].getHeight();
			if(i < (c.length - 1))
			    combinedHeight = combinedHeight + vGap;
        }

        return new Dimension(maxWidth + parent.getInsets().left + parent.getInsets().right, combinedHeight + parent.getInsets().top + parent.getInsets().bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // The minimum is the same as the preferred size.
        return preferredLayoutSize(parent);
    }
}
