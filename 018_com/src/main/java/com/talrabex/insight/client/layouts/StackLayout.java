package com.talrabex.insight.client.layouts;

import com.talrabex.insight.client.datawindow.Divider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

/**
 * Class StackLayout.
 * <BR><BR>
 * This class lays out components on one or more contiguous rows in the
 * order in which they were added to the container. It doesn't do
 * any fancy stuff, it just occupies the entire width of the container,
 * left justifies components, and allows pixel spacings between the rows.
 *
 */
public class StackLayout extends FlowLayout
{
    //layout properties
    protected int layoutColumns = 1;
    protected int totalWidth = 0;
    protected int pixelLineSpacing = 0;
    protected boolean rightJustifyLastComponentInRow = false;

    /**
     * StackLayout constructor
     * <BR><BR>
     * Sets up a default layout with one column.
     *
     * @param totalWidth the total amount of width that this layout is
     *  allowed to occupy
     */
    public StackLayout(int totalWidth) {
        this(1, totalWidth);
    }

    /**
     * StackLayout constructor
     * <BR><BR>
     * Sets up a default layout with specific number of
     * columns per row.
     *
     * @param layoutColumns the number of columns per row that this layout can handle
     * @param totalWidth the total amount of width that this layout is
     *  allowed to occupy
     */
    public StackLayout(int layoutColumns, int totalWidth) {
        this.layoutColumns = Math.max(1, layoutColumns);
        this.totalWidth = totalWidth;
    }

    /**
     * StackLayout constructor
     * <BR><BR>
     * Sets up a default layout with specific number of
     * columns per row AND specific number of pixels between each row.
     * layoutColumns cannot be < 1.
     *
     * @param layoutColumns the number of columns per row that this layout can handle
     * @param totalWidth the total amount of width that this layout is
     *  allowed to occupy
     * @param pixelLineSpacing the number of pixels between rows
     */
    public StackLayout(int layoutColumns, int totalWidth, int pixelLineSpacing) {
        this(layoutColumns, totalWidth, pixelLineSpacing, false);
    }

	/**
     * StackLayout constructor
     * <BR><BR>
     * Sets up a default layout with specific number of
     * columns per row AND specific number of pixels between each row.
     * layoutColumns cannot be < 1.
     *
     * @param layoutColumns the number of columns per row that this layout can handle
     * @param totalWidth the total amount of width that this layout is
     *  allowed to occupy
     * @param pixelLineSpacing the number of pixels between rows
     * @param rightJustifyLastComponentInRow boolean flag that when set to true, will
     *  causes the last component in the row to be right justified.
     */
    public StackLayout(int layoutColumns, int totalWidth, int pixelLineSpacing, boolean rightJustifyLastComponentInRow) {
        this.layoutColumns = layoutColumns;
        this.totalWidth = totalWidth;
        this.pixelLineSpacing = pixelLineSpacing;
        this.rightJustifyLastComponentInRow = rightJustifyLastComponentInRow;

        // Fewer than one column would let the inner loop take no components and the outer loop
        // never advance, so it is raised to 1, as the two-argument constructor also does.
        if (this.layoutColumns < 1) {
            this.layoutColumns = 1;
        }
    }

    /**
     * Lays out the specified container using this layout.
     * This method reshapes the components in the specified
     * target container in order to satisfy the constraints
     * of this layout manager.
     *
     * @param target the container in which to do the layout.
     */
    public void layoutContainer(Container target) {
        int ncomponents = target.getComponentCount();
        int pos_y = 0;
        int rowCount = 0;
        int widestThisRow = 0;
        int totalHeight = 0;

        // The index steps by however many components fit in the last row, which is between 1 and
        // layoutColumns.
        for (int i = 0; i < ncomponents; i += rowCount) {
            rowCount = 0;
            int maxHeight = 0;
            int maxWidth = 0;

            for (int i2 = 0; i2 < layoutColumns; i2++) {
                if ((i + i2) < ncomponents) {
                    Component currC = target.getComponent(i+i2);
                    int currH = 0;
                    int currW = 0;

                    if (currC instanceof Divider) {
                        // Dividers are measured by dividerSize while measuring the row, but placed
                        // with dividerWidth below, so the two can differ.
                        currH = ((Divider)currC).dividerSize.height;
                        currW = ((Divider)currC).dividerSize.width;
                    } else {
                        currH = currC.getPreferredSize().height;
                        currW = currC.getPreferredSize().width;
                    }

                    // A row always takes at least one component, even one wider than totalWidth,
                    // so the outer loop always moves forward.
                    if ((maxWidth + currW > totalWidth) && (rowCount != 0)) {
                        break; //this component is too wide, so stick in next row
                    }

                    maxWidth += currW;
                    rowCount++;

                    if (currH > maxHeight) {
                        maxHeight = currH;
                    }
                }
            }

            int pos_x = 0;
            for (int i2 = 0; i2 < rowCount; i2++) {
                Component currC = target.getComponent(i+i2);
                int currW = 0;
                if (currC instanceof Divider) {
                    currW = ((Divider)currC).dividerWidth;
                } else {
                    currW = currC.getPreferredSize().width;
                }
                // With the flag set, the last of two or more components in a row is placed flush
                // with totalWidth; a row of one stays left aligned.
                if ((rightJustifyLastComponentInRow) && (i2 == rowCount - 1) && (rowCount > 1)) {
                    pos_x = totalWidth - currW;
                }
                currC.setBounds(pos_x, pos_y, currW, maxHeight);
                currC.doLayout(); //recurse this for every component we set

                // The next x comes from the width actually set, so a child that resizes itself in
                // doLayout moves its neighbours.
                pos_x += currC.getWidth();
            }

            // The row height is the tallest component in it, and every component in the row is
            // stretched to that height.
            pos_y += maxHeight + pixelLineSpacing; //get y of next row and add space between rows
        }
        // The container is resized here to the fixed totalWidth and the stacked height less the
        // final spacing; with no components that height is -pixelLineSpacing.
        target.setSize(totalWidth, pos_y-pixelLineSpacing);
    }

    /**
     * Calculates the minimum size dimensions for the specified
     * container, given the components it contains.
     *
     * @param target the component to be laid out
     * @see #preferredLayoutSize
     */
    public Dimension minimumLayoutSize(Container target) {
        // This repeats the row breaking in layoutContainer and must stay in step with it, or the
        // reported size will not match the placement.
        int ncomponents = target.getComponentCount();
        int pos_y = 0;
        int rowCount = 0;

        for (int i = 0; i < ncomponents; i += rowCount) {
            rowCount = 0;
            int maxHeight = 0;
            int maxWidth = 0;
            for (int i2 = 0; i2 < layoutColumns; i2++) {
                if ((i + i2) < ncomponents) {
                    Component currC = target.getComponent(i + i2);
                    int currH = 0;
                    int currW = 0;

                    if (currC instanceof Divider) {
                        currH = ((Divider)currC).dividerSize.height;
                        currW = ((Divider)currC).dividerSize.width;
                    } else {
                        currH = currC.getPreferredSize().height;
                        currW = currC.getPreferredSize().width;
                    }

                    if ((maxWidth + currW > totalWidth) && (rowCount != 0)) {
                        break; //this component is too wide, so stick in next row
                    }

                    maxWidth += currW;
                    rowCount++;

                    if (currH > maxHeight) {
                        maxHeight = currH;
                    }
                }
            }
            pos_y += maxHeight + pixelLineSpacing;
        }

        //subtract one extra spacing
        return new Dimension(totalWidth, pos_y-pixelLineSpacing);
    }

    /**
     * Returns the preferred dimensions for this layout given the components
     * in the specified target container.
     *
     * @param target the component which needs to be laid out
     * @see Container
     * @see #minimumLayoutSize
     * @see java.awt.Container#getPreferredSize
     */
    public Dimension preferredLayoutSize(Container target) {
        return this.minimumLayoutSize(target);
    }

    /**
     * Simple accessor method, returns layout columns.
     *
     * @return the value of layoutColumns
     */
    public int getColumns() {
        return layoutColumns;
    }
}
