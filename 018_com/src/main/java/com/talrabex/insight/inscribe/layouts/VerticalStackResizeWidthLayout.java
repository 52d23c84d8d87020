/*
 * Works like a plain vertical stack, except that each visible child is stretched to the
 * container's inner width while keeping its current height. Children are placed from the top inset
 * down, with a fixed gap after each one, and hidden children are moved to (-100, -100). The
 * preferred width is the widest preferred width plus the insets. The preferred height adds up the
 * current heights of all children with gaps between them, and the minimum size equals it.
 */
package com.talrabex.insight.inscribe.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalStackResizeWidthLayout
    implements LayoutManager
{
    protected int vGap;

    public VerticalStackResizeWidthLayout(int vGp)
    {
        vGap = 0;
        vGap = vGp;
    }

    public VerticalStackResizeWidthLayout()
    {
        vGap = 0;
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
    }

    public void layoutContainer(Container c)
    {
        int yLoc = 0;
        Insets i = c.getInsets();
        Component componentArray[] = c.getComponents();
        // Inner width shared by every visible child: a container 300 wide with left and right
        // insets of 10 gives 280.
        int w = c.getWidth() - i.left - i.right;
        for(int j = 0; j < componentArray.length; j++)
        {
            if(componentArray[j].isVisible())
            {
                int h = componentArray[j].getHeight();
                // Only the width is forced; the height is read back from the child, so a height
                // set elsewhere survives each layout.
                componentArray[j].setBounds(i.left, i.top + yLoc, w, h);
                yLoc += componentArray[j].getHeight() + vGap;
            } else
            {
                // A hidden child keeps its old size and still counts toward the preferred height.
                componentArray[j].setLocation(-100, -100);
            }
        }

    }

    public Dimension preferredLayoutSize(Container c)
    {
        int height = 0;
        int width = 0;
        Component componentArray[] = c.getComponents();
        for(int i = 0; i < componentArray.length; i++)
        {
            // The maximum is taken over the preferred widths.
            if(componentArray[i].getPreferredSize().width > width)
            {
                width = componentArray[i].getPreferredSize().width;
            }
            // Uses current heights, not preferred ones, so a child that has never been sized adds
            // 0 here and contributes only its gap.
            height += componentArray[i].getHeight();
            if(i < componentArray.length - 1)
            {
                height += vGap;
            }
        }

        return new Dimension(
            width + c.getInsets().left + c.getInsets().right,
            height + c.getInsets().top + c.getInsets().bottom);
    }

    public Dimension minimumLayoutSize(Container c)
    {
        return preferredLayoutSize(c);
    }
}
