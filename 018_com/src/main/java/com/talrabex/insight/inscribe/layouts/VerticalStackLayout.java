/*
 * Stacks a container's visible children top to bottom at the left inset, keeping each child's
 * current width and height and putting a fixed vertical gap after each one. Hidden children are
 * moved off to (-100, -100). The preferred size adds up the current heights of all children,
 * hidden ones included, with one gap between neighbours, and takes the widest current width, plus
 * the insets. The minimum size is the same as the preferred size.
 */
package com.talrabex.insight.inscribe.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class VerticalStackLayout
    implements LayoutManager
{
    /**
     * Pixels between neighbouring children; zero unless the int constructor is used.
     */
    protected int vGap;

    public VerticalStackLayout(int vGp)
    {
        vGap = 0;
        vGap = vGp;
    }

    public VerticalStackLayout()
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
        Component componentArray[] = c.getComponents();
        for(int i = 0; i < componentArray.length; i++)
        {
            if(componentArray[i].isVisible())
            {
                componentArray[i].setLocation(
                    c.getInsets().left,
                    c.getInsets().top + yLoc);
                // With heights 20 and 30 and a gap of 5, the second child is placed at top + 25
                // and a third at top + 60.
                yLoc += componentArray[i].getHeight() + vGap;
            } else
            {
                componentArray[i].setLocation(-100, -100);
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
            if(componentArray[i].getWidth() > width)
            {
                width = componentArray[i].getWidth();
            }
            height += componentArray[i].getHeight();
            // The gap goes only between children, so three children 10 high with a gap of 4 give
            // 38, not 42.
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
