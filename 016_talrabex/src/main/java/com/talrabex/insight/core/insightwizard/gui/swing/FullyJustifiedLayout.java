package com.talrabex.insight.core.insightwizard.gui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.Vector;

/**
 * A FlowLayout that places components in rows and widens them so that each row fills the width of
 * the container. The last component of the container may be right justified.
 */
public class FullyJustifiedLayout extends FlowLayout
{
    /**
     * Whether or not to right justify the last component of the container.
     *
     */
    protected boolean rightJustifyLastComponentInRow = true;

    /**
     * Horizontal gap
     */
    int hgap;
    /**
     * Vertical gap
     */
    int vgap;

    /**
     * creates a new layout with 5 pixels of hgap and 5 pixels of vgap
     */
    public FullyJustifiedLayout()
    {
        this(5, 5);
    }

    /**
     * creates a new layout with specified hgap and vgap
     */
    public FullyJustifiedLayout(int hgap, int vgap)
    {
        super(FlowLayout.CENTER);
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * if target is visible, relocate and resize components to fit in a container <p> container will
     * be filled and justified from left to right, top to bottom <p> component will be resized to
     * fill rows
     *
     * @param   target  the container to be laid out
     */
    public void layoutContainer(Container target)
    {
        synchronized(target.getTreeLock())
        {
            if(!target.isVisible())
                return;

            Insets insets = target.getInsets();
            // maxwidth excludes the insets; rows are placed from x = insets.left and y starts at
            // insets.top + vgap.
            int maxwidth = target.getWidth() - (insets.left + insets.right);
            //put component in rows
            int nmembers = target.getComponentCount();
            int x = 0, y = insets.top + vgap, rowh = 0, start = 0;

            //find the largest component size, to adhere to
            int newComponentWidth = 0;
            int newComponentHeight = 0;
            Dimension newDimension = null;

            // keep track of the last component in the container, for
            // re-right justification
            // and re-size capabilities
            Component lastComponent = null;

            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                // Only the last component is remembered; it is the one that may be right justified
                // and never widened.
                if(i == nmembers - 1)
                {
                    lastComponent = m;
                }
                Dimension d = m.getPreferredSize();

                if(i == nmembers - 1)
                {
                    // Every component except the last gets 10 pixels beyond its preferred width,
                    // e.g. a preferred width of 80 becomes 90; the last keeps its preferred width.
                    m.setSize(d.width, d.height);
                }
                else
                {
                    m.setSize(d.width + 10, d.height);
                }

                // newComponentWidth is the largest preferred width, which the rest of the method
                // never reads; only newComponentHeight is used later.
                if(d.width > newComponentWidth)
                {
                    newComponentWidth = d.width;
                }

                if(d.height > newComponentHeight)
                {
                    newComponentHeight = d.height;
                }
            }

            // give every component the height of the tallest one
            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                int componentWidth = m.getWidth();
                m.setSize(new Dimension(componentWidth, newComponentHeight));
            }

            Vector aRow = new Vector();
            Vector theRows = new Vector();

            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);

                // aRow is never null here, since it starts as a new Vector and is only replaced by
                // new Vectors.
                if(aRow == null)
                {
                    aRow = new Vector();
                }

                // The hgap after the previous component is already in x, so a component fits when
                // it ends at or before maxwidth. The first component of a row is always added even
                // when wider than maxwidth.
                if(x + m.getWidth() <= maxwidth)
                {
                    x += m.getWidth() + hgap;
                    aRow.addElement(m);

                    // if this is the last one we should store the current row too
                    if(i == nmembers - 1)
                    {
                        theRows.addElement(aRow);
                    }
                }
                else
                {
                    // start a new row with this component
                    x = m.getWidth() + hgap;
                    theRows.addElement(aRow);
                    aRow = new Vector();
                    aRow.addElement(m);

                    // if this is the last one we should store the new row too
                    if(i == nmembers - 1)
                    {
                        theRows.addElement(aRow);
                    }
                }
            }

            // now iterate through all elements in all rows and establish
            // the necessary padding
            for(int i = 0; i < theRows.size(); i++)
            {
                Vector currentRow = (Vector)theRows.elementAt(i);

                if(currentRow != null && currentRow.size() > 0)
                {                    
                    // get column width
                    int expandedWidth = 0;
                    int useableWidth = maxwidth;
                    int wideCount = 0;

                    // right justify the last element
                    if(rightJustifyLastComponentInRow && i == theRows.size() - 1
                        && currentRow.size() > 1)
                    {
                        // lastComponent is always the last member of the last row, so reserving
                        // its width here matches what ends up at the right edge.
                        expandedWidth = (useableWidth - (lastComponent.getWidth() + hgap)) /
                            (currentRow.size() - 1);
                    }
                    else
                    {
                        // Otherwise the width minus the gaps between members is split evenly. For
                        // example, maxwidth 400, hgap 5 and 4 members gives (400 - 15) / 4 = 96,
                        // with integer division dropping the remainder.
                        expandedWidth =
                            (useableWidth - ((currentRow.size() - 1) * hgap)) / currentRow.size();
                    }

                    for(int j = 0; j < currentRow.size(); j++)
                    {
                        Component m = (Component)currentRow.elementAt(j);
                        // is this component larger than the column width?
                        if(m.getWidth() > expandedWidth && !(rightJustifyLastComponentInRow
                            && currentRow.size() > 1 && m == lastComponent))
                        {
                            // Members already wider than the share keep their width, so their
                            // width is taken out of the usable width and the share is recomputed
                            // below for the narrower ones.
                            useableWidth -= m.getWidth();
                            wideCount++;
                        }
                    }

                    // right justify the last element
                    if(rightJustifyLastComponentInRow && i == theRows.size() - 1
                        && currentRow.size() > 1)
                    {
                        expandedWidth = (useableWidth - (lastComponent.getWidth() + hgap)) /
                            Math.max(1, currentRow.size() - 1 - wideCount);
                    }
                    else
                    {
                        expandedWidth = (useableWidth - ((currentRow.size() - 1) * hgap)) /
                            Math.max(1, currentRow.size() - wideCount);
                    }

                    // now resize each element to the expanded width,
                    // not really changing any height
                    for(int j = 0; j < currentRow.size(); j++)
                    {
                        Component m = (Component)currentRow.elementAt(j);
                        // is this component smaller than the column width and not the last one?
                        if(m.getWidth() < expandedWidth && m != lastComponent)
                        {
                            int oldHeight = m.getHeight();
                            m.setSize(expandedWidth, oldHeight);
                        }
                    }
                }
            }

            // now that we've resized everything, position the components row by row,
            // right justifying the last component if requested
            x = insets.left;
            for(int i = 0; i < theRows.size(); i++)
            {
                Vector currentRow = (Vector)theRows.elementAt(i);

                for(int j = 0; j < currentRow.size(); j++)
                {
                    Component m = (Component)currentRow.elementAt(j);
                    // The last component is pinned so its right edge meets the right inset,
                    // whatever x the row reached.
                    if(rightJustifyLastComponentInRow && m == lastComponent)
                    {
                        x = insets.left + maxwidth - m.getWidth();
                    }

                    m.setLocation(x, y);
                    x += m.getWidth() + hgap;
                }

                x = insets.left;
                // Every row has the same height, so a row's height is newComponentHeight plus
                // vgap, even for an empty row.
                y += (newComponentHeight + vgap);
            }
        }
    }

    /**
     * relocate these component so that they are aligned in the target container
     */
    private void moveComponents(Container target, int x, int y, int width, int height,
                                int rowStart, int rowEnd, boolean ltr)
    {
        //adjust horizontal orientation
        synchronized(target.getTreeLock())
        {
            // For right-to-left the start moves by the full width, but x still increases per
            // component.
            x += (ltr ? 0 : width);

            for(int i = rowStart; i < rowEnd; i++)
            {
                Component m = target.getComponent(i);
                // The component is centered vertically within the row height.
                m.setLocation(x, y + (height - m.getHeight()) / 2);
                x += m.getWidth() + hgap;
            }
        }
    }

    /**
     * Sizes are computed from the container's current width, so a container with no width yet
     * reports a small width; components are resized here as a side effect, just as in
     * layoutContainer.
     */
    public Dimension minimumLayoutSize(Container target)
    {
        synchronized(target.getTreeLock())
        {
            Insets insets = target.getInsets();
            int maxwidth = target.getWidth() - (insets.left + insets.right);
            //put component in rows
            int nmembers = target.getComponentCount();
            int x = 0, y = insets.top + vgap, rowh = 0, start = 0;

            //find the largest component size, to adhere to
            int newComponentWidth = 0;
            int newComponentHeight = 0;
            Dimension newDimension = null;

            // keep track of the last component in the container, for
            //  re-right justification,
            // and re-size capabilities
            Component lastComponent = null;

            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                if(i == nmembers - 1)
                {
                    lastComponent = m;
                }
                Dimension d = m.getPreferredSize();
                if(i == nmembers - 1)
                {
                    m.setSize(d.width, d.height);
                }
                else
                {
                    m.setSize(d.width + 10, d.height);
                }

                if(d.width > newComponentWidth)
                {
                    newComponentWidth = d.width;
                }

                if(d.height > newComponentHeight)
                {
                    newComponentHeight = d.height;
                }
            }

            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                int componentWidth = m.getWidth();
                m.setSize(new Dimension(componentWidth, newComponentHeight));
            }

            Vector aRow = new Vector();
            Vector theRows = new Vector();

            for(int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);

                if(aRow == null)
                {
                    aRow = new Vector();
                }

                if(x + m.getWidth() <= maxwidth)
                {
                    x += m.getWidth() + hgap;
                    aRow.addElement(m);

                    // if this is the last one we should store the current row too:
                    if(i == nmembers - 1)
                    {
                        theRows.addElement(aRow);
                    }
                }
                else
                {
                    // start a new row with this component
                    x = m.getWidth() + hgap;
                    theRows.addElement(aRow);
                    aRow = new Vector();
                    aRow.addElement(m);

                    // if this is the last one we should store the new row too
                    if(i == nmembers - 1)
                    {
                        theRows.addElement(aRow);
                    }
                }
            }

            int returnWidth = maxwidth + insets.left + insets.right;
            // The height is rows times (tallest height + vgap), plus the top inset and the
            // first vgap that layoutContainer adds before the first row, plus the bottom inset.
            int returnHeight = insets.top + vgap + (theRows.size()) * newComponentHeight
                + (theRows.size()) * vgap + insets.bottom;

            return new Dimension(returnWidth, returnHeight);

        }
    }

    public Dimension preferredLayoutSize(Container c)
    {
        // Preferred and minimum sizes are the same.
        return minimumLayoutSize(c);
    }

    /**
     * Sets the rightJustifyLastComponentInRow.
     *
     * @param  justify  the justify value.
     */
    public void setRightJustifyLastComponentInRow(boolean justify)
    {
        rightJustifyLastComponentInRow = justify;
    }
}
