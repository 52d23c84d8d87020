/*
 * Lays out a container's visible children in one column, top to bottom. Each child is stretched to
 * the container's inner width, keeps its current height, and is followed by vGap pixels. Hidden
 * children are not stacked but moved to (-100, -100). The preferred and minimum sizes are the same
 * and are built from the children's current heights, not their preferred heights, so they depend
 * on sizes already set on the children.
 */
package com.talrabex.insight.admin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class VerticalStackResizeWidthLayout implements LayoutManager
{
    protected int vGap = 0;


    public VerticalStackResizeWidthLayout()
    {
       // no op.
    }


    public VerticalStackResizeWidthLayout(int vGap)
    {
        this.vGap = vGap;
    }


    public void addLayoutComponent(String name, Component comp)
    {
       // no op.
    }


    public void removeLayoutComponent(Component comp)
    {
       // no op.
    }


    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        Component[] children = parent.getComponents();

        int vAxis = 0;
        int comHeight = 0;
        // The inner width is the container width minus the left and right insets; every visible
        // child gets this width.
        int comWidth = (parent instanceof JComponent ?
                            ((JComponent) parent).getWidth() : parent.getSize().width)
                            - insets.left - insets.right;

        for (int i = 0; i < children.length; i++)
        {
            // dont handle hidden components!
            if (children[i].isVisible())
            {
                comHeight = (children[i] instanceof JComponent) ?
                                ((JComponent) children[i]).getHeight() : children[i].getSize().height;

                // Example: with insets.top 2, vGap 5 and visible heights 20 then 30, the first
                // child goes at y 2 and the second at y 27.
                children[i].setBounds(insets.left, (insets.top + vAxis), comWidth, comHeight);

                vAxis += comHeight + vGap;
            }

            else
                children[i].setLocation(-100, -100);
        }
    }


    public Dimension preferredLayoutSize(Container parent)
    {
        int height = 0;
        int prefWidth = 0;

        Component[] comps = parent.getComponents();

        for (int i = 0; i < comps.length; i++)
        {
            // The width is the widest preferred width among all children, hidden ones included.
            if (comps[i].getPreferredSize().width > prefWidth)
                prefWidth = comps[i].getPreferredSize().width;

            height += (comps[i] instanceof JComponent) ?
                        ((JComponent) comps[i]).getHeight() : comps[i].getSize().height;

            // Gaps go between consecutive children, hidden ones included, with none after the
            // last: three children with vGap 4 add 8.
            if (i < (comps.length - 1))
                height += vGap;
        }

        return new Dimension(prefWidth + parent.getInsets().left + parent.getInsets().right,
                             height + parent.getInsets().top + parent.getInsets().bottom);
    }


    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }
}
