package com.talrabex.insight.core.insightwizard.gui.swing;

import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.insightwizard.gui.iface.UINode;
import com.talrabex.insight.core.insightwizard.gui.view.swing.SwingViewAdapter;
import com.talrabex.insight.core.insightwizard.util.InsightWizardUtils;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

/**
 * LayoutDescriptor contains the layout information for a specified {@link com.talrabex.insight.core.insightwizard.gui.iface.UINode}
 * object. These descriptors are used by the {@link WizardLayout} class in order to complete layout.
 */
class LayoutDescriptor
{
    /**
     * Used to summarize the location of the UI component associated with this LayoutDescriptor. <br>
     * It's position is relative to the center of the container if these values are used.
     */
    static final int POS_TOP = 0,
                     POS_BOTTOM = 1,
                     POS_RIGHT = 2,
                     POS_LEFT = 3,
                     POS_TOP_LEFT = 4,
                     POS_TOP_RIGHT = 5,
                     POS_BOTTOM_LEFT = 6,
                     POS_BOTTOM_RIGHT = 7,
                     POS_CENTER = 8,
                     POS_NEXT = 9;

    private static final int ENCROACH_TOP = 0,
                             ENCROACH_BOTTOM = 1,
                             ENCROACH_LEFT = 2,
                             ENCROACH_RIGHT = 3;

    /**
     * A single static map is shared by all descriptors. Compass names are synonyms for the edge
     * names, so "north" and "top" both map to POS_TOP.
     */
    static HashMap locationList = new HashMap(20);

    static
    {
        locationList.put("top", new Integer(POS_TOP));
        locationList.put("north", new Integer(POS_TOP));
        locationList.put("bottom", new Integer(POS_BOTTOM));
        locationList.put("south", new Integer(POS_BOTTOM));
        locationList.put("right", new Integer(POS_RIGHT));
        locationList.put("east", new Integer(POS_RIGHT));
        locationList.put("left", new Integer(POS_LEFT));
        locationList.put("west", new Integer(POS_LEFT));
        locationList.put("center", new Integer(POS_CENTER));
        locationList.put("top-left", new Integer(POS_TOP_LEFT));
        locationList.put("top-right", new Integer(POS_TOP_RIGHT));
        locationList.put("bottom-left", new Integer(POS_BOTTOM_LEFT));
        locationList.put("bottom-right", new Integer(POS_BOTTOM_RIGHT));
        locationList.put("next", new Integer(POS_NEXT));
    }
    //--------------------------------------------------------------------------------------------------------------------------------
    
    /**
     * A reference to the {@link com.talrabex.insight.core.insightwizard.gui.iface.UINode} object being described by this
     * descriptor.
     */
    UINode uiNode;

    /**
     * Used by this descriptor to store the component's location based on the center.
     */
    Point center;

    /**
     * Stores the preferred size of the component.
     */
    Dimension size;

    /**
     * The insets used when positioning the component.
     */
    Insets insets;

    /**
     * A cache of the component's size and location.
     */
    Rectangle bounds;

    /**
     * The size of the parent container.
     */
    Dimension parentSize;

    /**
     * The component's location type (one of the POS_ constants), or Integer.MIN_VALUE if not yet assigned.
     */
    int virtualType;

    /**
     * Defines whether or not the X position for this component has been adjusted.
     */
    boolean xAdjusted;

    /**
     * Defines whether or not the Y position for this component has been adjusted.
     */
    boolean yAdjusted;

    /**
     * Defines whether or not the width for this component has been adjusted.
     */
    boolean widthAdjusted;

    /**
     * Defines whether or not the height for this component has been adjusted.
     */
    boolean heightAdjusted;

    /**
     * Defines whether or not every bound (X, Y, width & height) have been calculated.
     */
    boolean boundsRecalculated;

    /**
     * A reference to the layout manager for this descriptor, used for looking up its neighbors.
     */
    WizardLayout layoutMgr;
    //--------------------------------------------------------------------------------------------------------------------------------

    /**
     *	Constructs a LayoutDescriptor for a specified {@link com.talrabex.insight.core.insightwizard.gui.iface.UINode}
     * object using the specified layout manager for neighbor lookups and location calculations.
     */
    LayoutDescriptor(WizardLayout parentLayoutMgr, UINode layoutNode)
    {
        uiNode = layoutNode;
        // Integer.MIN_VALUE marks a descriptor with no keyword location. reCalculateBounds sends
        // it to recalculateCoordinateBounds through the default branch.
        virtualType = Integer.MIN_VALUE;
        layoutMgr = parentLayoutMgr;
    }

    /**
     * Resets the values for this instance. And turns off the this descriptors X, Y , width and height location adjustments.
     * Used only when the layout manager needs to fully recalculate the bounds for all components.
     */
    void reset()
    {
        // bounds is not cleared here, only center and size. calculateInitialBounds must run again
        // before any adjust or recalculate call, because those dereference center.
        xAdjusted = false;
        yAdjusted = false;
        widthAdjusted = false;
        heightAdjusted = false;
        boundsRecalculated = false;

        center = null;
        size = null;
    }

    /**
     * Calculates the initial bounds of this uiNode based on the view adapter
     * size and other IW information stored in this uiNodes parser tree element
     */
    void calculateInitialBounds() throws InsightWizardException
    {
        // Retrieve/instantiate the associated components.
        SwingViewAdapter view = (SwingViewAdapter)uiNode.getBaseViewAdapter();

        // Create a new boundary using the view's preferred size.
        bounds = new Rectangle(0, 0, view.getPreferredSize().width, view.getPreferredSize().height);

        // Get the location where this adapter is to be put
        String position = uiNode.getParserTreeElement().searchAttributeList("location", "center");
        // Only exact lower-case keywords from locationList match. Any other value, including mixed
        // case like "Top", is parsed as an "x,y" coordinate instead.
        Integer pos = (Integer)locationList.get(position);

        // If the pos isn't a location keyword, treat it as a coordinate.
        if(pos == null)
        {
            // The coordinate path never calls calculateBoundsFromCenter. So virtualType stays
            // Integer.MIN_VALUE, the descriptor is not entered in layoutMgr.layoutMap, and
            // reCalculateBounds later takes its default branch.
            calculateCoordinatePosition(view, position);
        }
        else
        {
            switch(pos.intValue())
            {
                case POS_TOP:
                    calculateTopPosition(view);
                    break;

                case POS_BOTTOM:
                    calculateBottomPosition(view);
                    break;

                case POS_RIGHT:
                    calculateRightPosition(view);
                    break;

                case POS_LEFT:
                    calculateLeftPosition(view);
                    break;

                case POS_TOP_LEFT:
                    calculateTopLeftPosition(view);
                    break;

                case POS_TOP_RIGHT:
                    calculateTopRightPosition(view);
                    break;

                case POS_BOTTOM_LEFT:
                    calculateBottomLeftPosition(view);
                    break;

                case POS_BOTTOM_RIGHT:
                    calculateBottomRightPosition(view);
                    break;

                case POS_CENTER:
                    calculateCenterPosition(view);
                    break;

                case POS_NEXT:
                    calculateNextPosition(view);
                    break;

                default:
                    // We should never get here.
                    throw new InsightWizardException("invalid keyword location detected");
            }
        }
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the top of the panel.
     * It's center position will be the horizontal center of the panel.
     */
    private void calculateTopPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // the width should be fully determined by the component, so we position the X axis anywhere.
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2), insets.top), view, POS_TOP);
        yAdjusted = true;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the top-left of the panel.
     * Both the X and Y positions are locked to this corner.
     */
    private void calculateTopLeftPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // Notice that both the X and Y centers are set to the corner. This is to lock both the X and Y axis.
        calculateBoundsFromCenter(new Point(insets.left, insets.top), view, POS_TOP_LEFT);
        xAdjusted = true;
        yAdjusted = true;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the top-Right of the panel.
     */
    private void calculateTopRightPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // the center of the X axis and Y axis should be determined by the Width of the panel and the top-insets
        // respectively. This allows the component to be right justified without knowing it's size, and doesn't allow
        // it's Y axis (its top border) to be flexible.
        calculateBoundsFromCenter(new Point(parentSize.width - insets.right, insets.top), view, POS_TOP_RIGHT);
        yAdjusted = true;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the Bottom of the panel.
     * It's center position will be the horizontal center of the panel.
     */
    private void calculateBottomPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // the width should be fully determined by the component as well as the parent container. so we put the center
        // of the Y axis at the bottom, knowing that it's the bottom that we check for constraints here.
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2), parentSize.height - insets.bottom), view, POS_BOTTOM);
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the bottom-left of the panel.
     */
    private void calculateBottomLeftPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // the X position is locked to insets.left, while the Y position will be determined later.
        calculateBoundsFromCenter(new Point(insets.left, parentSize.height - insets.bottom), view, POS_BOTTOM_LEFT);
        xAdjusted = true;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the bottom-Right of the panel.
     */
    private void calculateBottomRightPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // the X axis is determined by the parent's width, the Y axis by the container's height.
        // Neither is locked here; both are resolved during recalculation.
        calculateBoundsFromCenter(new Point(parentSize.width - insets.right, parentSize.height - insets.bottom), view, POS_BOTTOM_RIGHT);
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the left of the panel.
     * It's center position will be the vertical center of the panel.
     */
    private void calculateLeftPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // The Y axis should be equal to half the container's height
        calculateBoundsFromCenter(new Point(insets.left, Math.round(parentSize.height / 2)), view, POS_LEFT);
        xAdjusted = true;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the right of the panel.
     * It's center position will be the vertical center of the panel.
     */
    private void calculateRightPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // The Y axis should be equal to half the container's height
        calculateBoundsFromCenter(new Point(parentSize.width - insets.right, Math.round(parentSize.height / 2)), view, POS_RIGHT);
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the center of the panel.
     * It's center position will be the exact center of the panel.
     */
    private void calculateCenterPosition(SwingViewAdapter view) throws InsightWizardException
    {
        // Put the center
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2), Math.round(parentSize.height / 2)), view, POS_CENTER);
    }

    /**
     * Calculates the bounds of the {@link #uiNode} using the given center point as the center of the component,
     * using the view to determine the height and width.
     */
    private void calculateBoundsFromCenter(Point centerPoint, SwingViewAdapter view, int layoutLocation)
    {
        // center holds the anchor point chosen by the caller (an edge, corner or middle of the
        // parent), not necessarily the geometric middle of the component.
        center = centerPoint;

        size = new Dimension(view.getPreferredSize().width, view.getPreferredSize().height);

        // calculate a new bounds using the given center and the preferred size
        bounds = new Rectangle(center.x, center.y, size.width, size.height);

        // if either dimension is greater than or equal to zero, then the component
        // can be considered as "fully" adjusted for the dimension.
        if(size.width >= 0)
        {
            widthAdjusted = true;
        }

        if(size.height >= 0)
        {
            heightAdjusted = true;
        }

        // Set the virtual location type and register this descriptor with the layout manager.
        virtualType = layoutLocation;
        // layoutMap is indexed directly by the POS_ constants (0 to 9). A second descriptor with
        // the same location overwrites the first, so neighbor lookups only ever see the last one
        // registered for each slot.
        layoutMgr.layoutMap[virtualType] = this;
    }

    /**
     * Calculates the initial position of the {@link #uiNode}, with it oriented at the next available location.
     * Not implemented; the bounds keep their initial values.
     */
    private void calculateNextPosition(SwingViewAdapter view) throws InsightWizardException
    {
    }

    /**
     * Calculates the position of the {@link #uiNode} based on a given "x,y" coordinate string.
     */
    private void calculateCoordinatePosition(SwingViewAdapter view, String positionString) throws InsightWizardException
    {
        // without a comma, throw out the last character.
        if(positionString.indexOf(",") == -1)
        {
            // Dropping the last character does not add a comma. A string such as "50" becomes "5",
            // and the indexOf(",") on the next line still returns -1, so substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            positionString = positionString.substring(0, positionString.length() - 1);
        }

        // split the string into its x and y parts.
        String x = positionString.substring(0, positionString.indexOf(","));
        // The y part is everything after the first comma, and spaces are not trimmed. For example,
        // "10,20" gives x "10" and y "20".
        String y = positionString.substring(positionString.indexOf(",") + 1);

        // Create a new bounds using the x & y locations, offset by the insets.
        // notice that the size of the component is disregarded at this time.
        bounds = new Rectangle(InsightWizardUtils.calculateSizeBoundary(parentSize.width, x) + insets.left,
                               InsightWizardUtils.calculateSizeBoundary(parentSize.height, y) + insets.top,
                               view.getPreferredSize().width,
                               view.getPreferredSize().height);

        // Both the X and Y values are fixed.
        yAdjusted = true;
        xAdjusted = true;

        // Set the center and size variables for this descriptor.
        center = new Point(Math.round((bounds.x + bounds.width) / 2), Math.round((bounds.y + bounds.height) / 2));
        size = new Dimension(bounds.width, bounds.height);
    }
    //--------------------------------------------------------------------------------------------------------------------------------

    /**
     * recalculates the boundries of the {@link #uiNode} using the information gathered from the layout manager,
     * dispatching on the component's location type.
     */
    public void reCalculateBounds()
    {
        // recalculate the bounds of this descriptor.
        switch(virtualType)
        {
            // Each keyword location has its own rule. Coordinate placements, and any descriptor
            // still at Integer.MIN_VALUE, fall to the default branch.
            case POS_TOP:
                recalculateTopBounds();
                break;

            case POS_BOTTOM:
                recalculateBottomBounds();
                break;

            case POS_RIGHT:
                recalculateRightBounds();
                break;

            case POS_LEFT:
                recalculateLeftBounds();
                break;

            case POS_TOP_LEFT:
                recalculateTopLeftBounds();
                break;

            case POS_TOP_RIGHT:
                recalculateTopRightBounds();
                break;

            case POS_BOTTOM_LEFT:
                recalculateBottomLeftBounds();
                break;

            case POS_BOTTOM_RIGHT:
                recalculateBottomRightBounds();
                break;

            case POS_CENTER:
                recalculateCenterBounds();
                break;

            case POS_NEXT:
                recalculateNextBounds();
                break;

            default:
                // The default branch covers coordinate placements, which keep their parsed
                // location.
                recalculateCoordinateBounds();
                break;
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------

    /**
     * recalculates the x position of a component using the information gathered from the surrounding components.
     */
    int adjustXPosition(int compromiseValue)
    {
        // if the x component has not been adjusted, then adjust it.
        if(!xAdjusted)
        {
            // The flag is set before any neighbor is consulted. If two descriptors call each
            // other's adjust methods, the second call sees the flag and returns the current value
            // instead of recursing forever.
            xAdjusted = true;

            // if the width of this component is a positive value, or zero, then use it's width to determine it's left boundary
            // otherwise use the compromise value.
            if(bounds.width >= 0)
            {
                // An anchor exactly at the right edge means right-justified. For example, with
                // parent width 400, right inset 10 and width 100, x = 400 - (100 + 10) = 290. Any
                // other anchor is treated as a horizontal center.
                bounds.x = center.x == (parentSize.width - insets.right) ?
                            parentSize.width - (bounds.width + insets.right) :  // Right justified
                            center.x - Math.round(bounds.width / 2);            // center
            }
            else
            {
                // The caller's compromise value becomes the left edge, and the width is then
                // stretched rightward from it.
                bounds.x = compromiseValue;

                // use the right neighbor if possible, if it's non-existant then adjust using the end of the container;
                // Center justification gets first priority, followed by Top and then Bottom.
                LayoutDescriptor neighbor = null;
                // Only center, top and bottom components have a right-hand neighbor to stretch
                // toward; every other location stretches to the container's right inset.
                if(virtualType == POS_CENTER && layoutMgr.layoutMap[POS_RIGHT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_RIGHT];
                }
                else if(virtualType == POS_TOP && layoutMgr.layoutMap[POS_TOP_RIGHT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_TOP_RIGHT];
                }
                else if(virtualType == POS_BOTTOM && layoutMgr.layoutMap[POS_BOTTOM_RIGHT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
                }


                // if the neighbor isn't present then right justify to the container.
                if(neighbor == null)
                {
                    // Without a right neighbor the component fills to the right inset. For
                    // example, with width 400, x 120 and right inset 10, the width is 270.
                    bounds.width = parentSize.width - (bounds.x + insets.right);
                }
                // else adjust the width up to the neighbor
                else
                {
                    // compromiseValue is now the center between this components center and the right neighbor's center.
                    compromiseValue = Math.round((center.x + neighbor.center.x) / 2);

                    // Set the width of this component to the neighbor as the neighbors X location adjusted using the
                    // compromise vale minus the current component's X value.
                    bounds.width = neighbor.adjustXPosition(compromiseValue) - bounds.x;

                }
                // mark the width as being adjusted.
                widthAdjusted = true;
            }
        }

        // re-assign the center of this component.
        center.x = Math.round((bounds.x + bounds.width) / 2);
        // The returned value is the left edge, which callers use as the right end of their own
        // span.
        return bounds.x;
    }

    /**
     * recalculates the y position of a component using the information gathered from the surrounding components.
     */
    int adjustYPosition(int compromiseValue)
    {
        // if the y component has not been adjusted, then adjust it.
        if(!yAdjusted)
        {
            // As with xAdjusted, the flag is set first so that mutual recursion between vertical
            // neighbors terminates.
            yAdjusted = true;

            // if the height of this component is a positive value, or zero, then use it to get the y position reguardless of
            // if it's valid or not
            if(bounds.height >= 0)
            {
                // An anchor exactly at the bottom edge means bottom-justified. For example, with
                // parent height 300, bottom inset 5 and height 40, y = 255.
                bounds.y = center.y == (parentSize.height - insets.bottom) ?
                            parentSize.height - (bounds.height + insets.bottom) :   // bottom justified
                            center.y - Math.round(bounds.height / 2);               // center justified
            }
            else
            {
                bounds.y = compromiseValue;

                // use the bottom neighbor
                LayoutDescriptor neighbor = null;
                // Only center, right and left components have a lower neighbor to stretch toward;
                // every other location stretches to the bottom inset.
                if(virtualType == POS_CENTER && layoutMgr.layoutMap[POS_BOTTOM] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_BOTTOM];
                }
                else if(virtualType == POS_RIGHT && layoutMgr.layoutMap[POS_BOTTOM_RIGHT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
                }
                else if(virtualType == POS_LEFT && layoutMgr.layoutMap[POS_BOTTOM_LEFT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_BOTTOM_LEFT];
                }

                // if neighbor is null set the height to a vertical bottom justification
                if(neighbor == null)
                {
                    bounds.height = parentSize.height - (bounds.y + insets.bottom);
                }
                // adjust the height up to the neighbor
                else
                {
                    compromiseValue = Math.round((center.y + neighbor.center.y) / 2);
                    // The extra 1 makes this height reach one row further than the neighbor's top
                    // edge.
                    bounds.height = neighbor.adjustYPosition(compromiseValue) + 1 - bounds.y;
                }
                // mark the height as being adjusted.
                heightAdjusted = true;
            }
        }

        // re-assign the center of this component.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        // The returned value is the top edge, which callers use as the lower end of their own
        // span.
        return bounds.y;
    }

    /**
     * Determines the width of a component using the information provided by a compromise value.
     */
     public int adjustWidth(int compromiseValue)
     {
        // if the width component has not been adjusted, then adjust it.
        if(!widthAdjusted)
        {
            // Marking first stops re-entry from neighbors that call back into this descriptor.
            widthAdjusted = true;

            // if the width of this component is a positive value, or zero, then use it's width to determine it's left boundary
            // otherwise use the compromise value.
            if(bounds.width >= 0)
            {
                // An anchor at the left inset keeps the component flush left; any other anchor is
                // treated as a horizontal center.
                bounds.x = (center.x == insets.left) ? insets.left : center.x - Math.round(bounds.width / 2);
                xAdjusted = true;
            }
            else
            {
                // use the left neighbor if possible, if it's non-existant then adjust using the left inset
                LayoutDescriptor neighbor = null;
                // Only center, top and bottom components look for a left neighbor; every other
                // location measures from the left inset.
                if(virtualType == POS_CENTER && layoutMgr.layoutMap[POS_LEFT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_LEFT];
                }
                else if(virtualType == POS_TOP && layoutMgr.layoutMap[POS_TOP_LEFT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_TOP_LEFT];
                }
                else if(virtualType == POS_BOTTOM && layoutMgr.layoutMap[POS_BOTTOM_LEFT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_BOTTOM_LEFT];
                }

                // the width spans from the neighbor's adjusted X position (or the left inset)
                // up to the compromise value.
                bounds.width = (neighbor == null) ? compromiseValue - insets.left :
                                compromiseValue - Math.round(neighbor.adjustXPosition((center.x + neighbor.center.x) / 2));

                widthAdjusted = true;
            }
        }

        // re-assign the center of this component.
        center.x = Math.round((bounds.x + bounds.width) / 2);
        // The right edge is returned so the caller can start its own x from it.
        return bounds.x + bounds.width;
     }

    /**
     * Determines the height of a component using the information provided by a compromise value.
     */
     public int adjustHeight(int compromiseValue)
     {
        // if the height component has not been adjusted, then adjust it.
        if(!heightAdjusted)
        {
            // Marking first stops re-entry from neighbors that call back into this descriptor.
            heightAdjusted = true;

            // if the height of this component is a positive value, or zero, then use it to get the y position reguardless of
            // if it's valid or not
            if(bounds.height >= 0)
            {
                bounds.y = center.y == insets.top ? insets.top : center.x - Math.round(bounds.height / 2);
                yAdjusted = true;
            }
            else
            {
                // use the top neighbor
                LayoutDescriptor neighbor = null;
                // Only center, left and right components look for an upper neighbor; every other
                // location measures from the top inset.
                if(virtualType == POS_CENTER && layoutMgr.layoutMap[POS_TOP] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_TOP];
                }
                else if(virtualType == POS_LEFT && layoutMgr.layoutMap[POS_TOP_LEFT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_TOP_LEFT];
                }
                else if(virtualType == POS_RIGHT && layoutMgr.layoutMap[POS_TOP_RIGHT] != null)
                {
                    neighbor = layoutMgr.layoutMap[POS_TOP_RIGHT];
                }

                bounds.height = (neighbor == null) ? compromiseValue - insets.top :
                                 compromiseValue - Math.round(neighbor.adjustYPosition((center.y + neighbor.center.y) / 2));
                // The top edge is placed so that the bottom of this component lands on the
                // compromise value.
                bounds.y = compromiseValue - bounds.height;

                yAdjusted = true;
            }
        }

        // re-assign the center of this component.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        // The bottom edge is returned so the caller can start its own y from it.
        return bounds.y + bounds.height;
     }
    //--------------------------------------------------------------------------------------------------------------------------------
    // Bounds calculation methods...
    //--------------------------------------------------------------------------------------------------------------------------------

    /**
     * Recalculates the top location of the {@link #uiNode}. This method is designed to only assign a value to the
     * {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateTopBounds()
    {
        // check to see if the Y component need adjustment.
        if(bounds.height < 0)
        {
            // Get the neighbor below this component.
            LayoutDescriptor neighbor = null;

            // To do this, attempt to get the Center neighbor first, if that is null attempt to retrieve the Bottom neighbor.
            if(layoutMgr.layoutMap[POS_CENTER] != null)
            {
                neighbor = layoutMgr.layoutMap[POS_CENTER];
            }
            else
            {
                // otherwise use the bottom neighbor.
                neighbor = layoutMgr.layoutMap[POS_BOTTOM];
            }

            // set the height to a nominal value.
            bounds.height = (neighbor == null) ? parentSize.height - (insets.top + insets.bottom) :
                                neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1;
        }
        else
        {
            // if the height fills the parent, remove the insets from it.
            if(bounds.height >= parentSize.height)
            {
                // A component at least as tall as the parent loses both insets. For example, with
                // parent height 300 and insets 5 and 5, the height becomes 290.
                bounds.height -= insets.top + insets.bottom;
            }

            // set the y location to the insets amount (which equivilates to the top edge of the panel).
            bounds.y = insets.top;
        }

        // if the X component need adjusting, adjust it. Otherwise just calculate the centering distance
        if(bounds.width < 0)
        {
            // The left neighbor's adjustWidth returns its right edge, which becomes this
            // component's x.
            LayoutDescriptor neighbor = null;

            // get the Left neighbor.
            neighbor = layoutMgr.layoutMap[POS_LEFT];

            // if the neighbor is not present, then just put the left bound equal to the inset.
            bounds.x = (neighbor == null) ? insets.left :
                                neighbor.adjustWidth(Math.round((center.x - insets.left) / 2));

            // mark the x as being adjusted.
            xAdjusted = true;

            // continue with the calculations.
            neighbor = null;
            // The midpoint of this component's x and the parent width is offered to the right
            // neighbor as its left edge.
            neighbor = layoutMgr.layoutMap[POS_RIGHT];

            // Without a right neighbor the width runs to the right inset.
            bounds.width = (neighbor == null) ? parentSize.width - (bounds.x + insets.right) :
                                neighbor.adjustXPosition(Math.round((parentSize.width + bounds.x) / 2)) - bounds.x;
        }
        else
        {
            // Just center it
            bounds.x = Math.round(parentSize.width / 2) - Math.round(bounds.width / 2) + insets.left;
        }

        // re-assign the center of this component.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        // Setting every flag afterward makes later adjust calls from neighbors return these values
        // unchanged rather than move this component.
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being fully adjusted.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;
        // This is the last step of the recalculation for this component.
        boundsRecalculated = true;
    }

    /**
     * Recalculates the top-left corner location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateTopLeftBounds()
    {
        // first check to see if the height needs to be adjusted.
        if(bounds.height < 0)
        {
            // use the Left neighbor if it exists, otherwise the bottom-left neighbor.
            // If we can't find either, the height will basically be how ever tall the parent pane is, minus the top and
            // bottom insets.
            LayoutDescriptor neighbor = null;

            // A stretch-height top-left component ends where the left component begins, or failing
            // that where the bottom-left one begins.
            if(layoutMgr.layoutMap[POS_LEFT] != null)
            {
                neighbor = layoutMgr.layoutMap[POS_LEFT];
            }
            else
            {
                // otherwise grab the bottom left descriptor.
                neighbor = layoutMgr.layoutMap[POS_BOTTOM_LEFT];
            }

            // set the height to a nominal value.
            bounds.height = (neighbor == null) ? parentSize.height - (insets.top + insets.bottom) :
                                neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1;

            // mark the height as being adjusted.
            heightAdjusted = true;
        }

        // If the width needs to be adjusted, adjust it. notice that we already know the X axis, so we
        // can just explicitly set the insets.left to the X axis
        if(bounds.width < 0)
        {
            // use the Top neighbor if it exists, otherwise the top-right neighbor.
            // If we can't find either, the width will basically be how ever wide the parent pane is.
            LayoutDescriptor neighbor = null;

            // A stretch-width top-left component ends where the top component begins, or failing
            // that where the top-right one begins.
            if(layoutMgr.layoutMap[POS_TOP] != null)
            {
                neighbor = layoutMgr.layoutMap[POS_TOP];
            }
            else
            {
                // otherwise grab the top right descriptor.
                neighbor = layoutMgr.layoutMap[POS_TOP_RIGHT];
            }

            // set the width to a nominal value.
            bounds.width = (neighbor == null) ? parentSize.width - (insets.left + insets.right) :
                                neighbor.adjustXPosition(Math.round((center.x + neighbor.center.x) / 2));

            // mark the width as being adjusted.
            widthAdjusted = true;
        }

        // set the bounds location.
        bounds.x = insets.left;
        // The corner position is applied only after any size stretching, so it uses the final
        // width and height.
        bounds.y = insets.top;

        // re-calculate the center points for both points.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // notify our centers that we have adjusted them
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the top-right corner location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateTopRightBounds()
    {
        // first check to see if the height needs to be adjusted.
        if(bounds.height < 0)
        {
            // use the Right neighbor if it exists, otherwise the bottom-right neighbor.
            // If we can't find either, the height will basically be how ever tall the parent pane is, minus the top and
            // bottom insets.
            LayoutDescriptor neighbor = null;

            // A stretch-height top-right component ends where the right component begins, or
            // failing that where the bottom-right one begins.
            if(layoutMgr.layoutMap[POS_RIGHT] != null)
            {
                neighbor = layoutMgr.layoutMap[POS_RIGHT];
            }
            else
            {
                // otherwise grab the bottom right descriptor.
                neighbor = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
            }

            // set the height to a nominal value.
            bounds.height = (neighbor == null) ? parentSize.height - (insets.top + insets.bottom) :
                                neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1;

            // mark the height as being adjusted.
            heightAdjusted = true;
        }

        // If the width needs to be adjusted, adjust it.
        if(bounds.width < 0)
        {
            // use the Top neighbor if it exists, otherwise the top-left neighbor.
            // If we can't find either, the width will basically be how ever wide the parent pane is.
            LayoutDescriptor neighbor = null;

            // adjustWidth on the top or top-left neighbor returns that neighbor's right edge, and
            // this component takes the space from there to the right inset.
            if(layoutMgr.layoutMap[POS_TOP] != null)
            {
                neighbor = layoutMgr.layoutMap[POS_TOP];
            }
            else
            {
                // otherwise grab the top left descriptor.
                neighbor = layoutMgr.layoutMap[POS_TOP_LEFT];
            }

            // set the width to a nominal value.
            bounds.width = (neighbor == null) ? parentSize.width - (insets.left + insets.right) :
                                parentSize.width - (neighbor.adjustWidth(Math.round((center.x + neighbor.center.x) / 2)) + insets.right);

            // mark the width as being adjusted.
            widthAdjusted = true;
        }

        // calculate the bounds location.
        bounds.x = parentSize.width - (bounds.width + insets.right);
        // The x position is derived from the final width so the right edge always sits on the
        // right inset.
        bounds.y = insets.top;

        // re-calculate the center points for both axis.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // notify our centers that we have adjusted them
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the vertical bottom location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateBottomBounds()
    {
        // check to see if the Y component need adjustment.
        if(bounds.height < 0)
        {
            // Get the neighbor above this component.
            LayoutDescriptor neighbor = null;

            // see if the center position is occupied, if not then use the top neighbor
            neighbor = (layoutMgr.layoutMap[POS_CENTER] != null) ?
                        layoutMgr.layoutMap[POS_CENTER] :
                        layoutMgr.layoutMap[POS_TOP];

            // neighbor should now contain the interested LayoutDescriptor, if it's null, put the y axis
            // at the insets.top value, otherwise use compromise value between the two element's centers.
            bounds.y = (neighbor == null) ? insets.top :
                        neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2));

            // this component occupies the space between the bottom inset and the calculated y position.
            bounds.height = parentSize.height - (bounds.y + insets.bottom);
        }
        else
        {
            // if the height fills the parent, remove the insets from it.
            if(bounds.height >= parentSize.height)
            {
                // A component at least as tall as the parent loses both insets.
                bounds.height -= insets.top + insets.bottom;
            }

            // set the bounds.y value so the component sits at the bottom of the parent container.
            bounds.y = parentSize.height - bounds.height + 1;
        }

        // if the X component need adjusting, adjust it. Otherwise just calculate the centering distance
        if(bounds.width < 0)
        {
            // The left neighbor's adjustWidth returns its right edge, which becomes this
            // component's x.
            LayoutDescriptor neighbor = null;

            // get the Left neighbor.
            neighbor = layoutMgr.layoutMap[POS_LEFT];

            // if the neighbor is not present, then just put the left bound equal to the inset.
            bounds.x = (neighbor == null) ? insets.left :
                                neighbor.adjustWidth(Math.round((center.x - insets.left) / 2));

            // The variable is cleared before the right-hand neighbor is looked up.
            neighbor = null;

            // right justify it.
            neighbor = layoutMgr.layoutMap[POS_RIGHT];

            // With a right neighbor, the width runs from this component's x to the neighbor's x.
            bounds.width = (neighbor == null) ? parentSize.width - (bounds.x + insets.right):
                               neighbor.adjustXPosition(Math.round((parentSize.width + bounds.x) / 2)) - bounds.x;
        }
        else
        {
            // Just center it
            bounds.x = Math.round(parentSize.width / 2) - Math.round(bounds.width / 2) + 1;
        }

        // re-assign centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being fully adjusted.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;

        // This is the last step of the recalculation for this component.
        boundsRecalculated = true;
    }

    /**
     * Recalculates the bottom-left corner location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateBottomLeftBounds()
    {
        // if the Y axis needs to be adjusted, adjust it.
        if(bounds.height < 0)
        {
            // Get the neighbor above: the left one if present, otherwise the top-left one.
            LayoutDescriptor neighbor = null;

            // A stretch-height bottom-left component starts below the left component, or failing
            // that below the top-left one.
            neighbor = (layoutMgr.layoutMap[POS_LEFT] != null) ?
                        layoutMgr.layoutMap[POS_LEFT] :
                        layoutMgr.layoutMap[POS_TOP_LEFT];

            // neighbor should now contain the interested LayoutDescriptor, if it's null, put the y axis
            // at the insets.top value, otherwise use compromise value between the two element's centers.
            bounds.y = (neighbor == null) ? insets.top :
                        neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2));

            // since the only time we should be here is when the Y axis position was negative, the position has been recalculated
            // so we can just set the yAdjusted flag to true.
            yAdjusted = true;
        }
        else
        {
            bounds.y = parentSize.height - (bounds.height + insets.bottom);
        }

        // If the width needs to be adjusted, adjust it. notice that we already know where the X param is, so we
        // can just calculate the appropriate width from here.
        if(bounds.width < 0)
        {
            // handle the X-component. since our left-most edge is self-contained we just need to
            // calculate the width the centers normally.
            LayoutDescriptor neighbor = null;

            // Locate the bottom neighbor, if it was not present, then look for the bottom-right.
            neighbor = (layoutMgr.layoutMap[POS_BOTTOM] != null) ?
                        layoutMgr.layoutMap[POS_BOTTOM] :
                        layoutMgr.layoutMap[POS_BOTTOM_RIGHT];

            // compare the centers of both LayoutDesciptors to determine the width of the desired component. In the
            // case that the neighbor was null (because none where found) just go from the inset boundary to the end
            // of the parent containers width.
            bounds.width = (neighbor == null) ? parentSize.width - (insets.left + insets.right) :
                                neighbor.adjustXPosition(Math.round((center.x + neighbor.center.x) / 2));

            // This marks the width as adjusted.
            widthAdjusted = true;
        }

        // since both corners are locked to this point, we can adjust both the bottom and the left side of the component.
        bounds.x = insets.left;
        // The height is always recomputed so the bottom edge sits on the bottom inset, whether or
        // not the height was stretched. For example, with parent height 300, y 200 and bottom
        // inset 5, the height is 95.
        bounds.height = parentSize.height - (bounds.y + insets.bottom);

        // re-assign centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being adjusted.
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the bottom-right corner location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateBottomRightBounds()
    {
        // if the Y axis needs to be adjusted, adjust it.
        if(bounds.height < 0)
        {
            // handle the neighbor above. use the right neighbor if it's present, otherwise top-right.
            LayoutDescriptor neighbor = null;

            // If we can't find either, the Y value of this component will be equal to the insets.top value.
            neighbor = (layoutMgr.layoutMap[POS_RIGHT] != null) ?
                        layoutMgr.layoutMap[POS_RIGHT] :
                        layoutMgr.layoutMap[POS_TOP_RIGHT];

            // neighbor should now contain the interested LayoutDescriptor, if it's null, put the y axis
            // at the insets.top value, otherwise use compromise value between the two element's centers.
            bounds.y = (neighbor == null) ? insets.top :
                        neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2));

            // mark the height as being adjusted.
            heightAdjusted = true;
        }
        else
        {
            // recalculate the Y position of this component
            bounds.y = parentSize.height - (bounds.height + insets.bottom);
        }
        // The y position is set from the height so the component sits on the bottom inset before
        // the width is resolved.
        yAdjusted = true;

        // If the width needs to be adjusted, adjust it.
        if(bounds.width < 0)
        {
            // A stretch-width bottom-right component is sized from the bottom neighbor, or failing
            // that from the bottom-left one.
            LayoutDescriptor neighbor = null;

            // Locate the bottom neighbor, otherwise grab the bottom left descriptor.
            neighbor = (layoutMgr.layoutMap[POS_BOTTOM] != null) ?
                        layoutMgr.layoutMap[POS_BOTTOM] :
                        layoutMgr.layoutMap[POS_BOTTOM_LEFT];

            // compare the centers of both LayoutDesciptors to determine the width of the desired component. In the
            // case that the neighbor was null (because none where found) just go from the inset boundary to the end
            // of the parent containers width.
            bounds.width = (neighbor == null) ? parentSize.width - (insets.left + insets.right) :
                                parentSize.width - (neighbor.adjustWidth(Math.round((center.x + neighbor.center.x) / 2)) + insets.right);

            widthAdjusted = true;
        }

        // since both corners are locked to this point, we can adjust both the bottom and the right side of the component.
        bounds.x = parentSize.width - (bounds.width + insets.right);
        // The height is recomputed after the y position is set, so both together keep the bottom
        // edge on the bottom inset.
        bounds.height = parentSize.height - (bounds.y + insets.bottom);

        // re-assign centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being adjusted.
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the horizontal left location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateLeftBounds()
    {
        // since the left component will have to push everything to the right, put it's top edge near the
        // top of the centers top edge.
        if(bounds.height < 0)
        {
            // handle the top-neighbor.
            LayoutDescriptor neighbor = null;

            // If the top neighbor doesn't exist, the Y value of this component will be equal to the insets.top value.
            neighbor = (layoutMgr.layoutMap[POS_TOP] != null) ?
                        layoutMgr.layoutMap[POS_TOP] :
                        null;

            // neighbor should now contain the interested LayoutDescriptor, if it's null, put the y axis
            // at the insets.top value, otherwise use compromise value between the two element's centers.
            bounds.y = (neighbor == null) ? insets.top :
                        neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2));

            // handle the bottom-neighbor.
            neighbor = null;

            // If the bottom neighbor doesn't exist, the height extends to the bottom inset.
            neighbor = (layoutMgr.layoutMap[POS_BOTTOM] != null) ?
                        layoutMgr.layoutMap[POS_BOTTOM] :
                        null;

            // A stretch-height left component spans from below the top neighbor to just past the
            // bottom neighbor's top edge, or to the bottom inset when there is no bottom neighbor.
            bounds.height = (neighbor == null) ? parentSize.height - (bounds.y + insets.bottom) :
                            neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1 - bounds.y;

            heightAdjusted = true;
        }
        else
        {
            // if the height is greater than the renderer height, set the height to it's maximum possible, which
            // is the top to bottom insets.
            if(bounds.height > parentSize.height - (insets.top + insets.bottom))
            {
                // The height is limited to the space between the top and bottom insets.
                bounds.height = parentSize.height - (insets.top + insets.bottom);
            }
        }


        // Handle the width component.
        if(bounds.width < 0)
        {
            LayoutDescriptor neighbor = null;

            // handle the width component. We should be able to use either the center component, or right component.
            neighbor = (layoutMgr.layoutMap[POS_CENTER] != null) ?
                        layoutMgr.layoutMap[POS_CENTER] :
                        layoutMgr.layoutMap[POS_RIGHT];

            // The width comes from the center component's left edge, or failing that the right
            // component's.
            bounds.width = (neighbor == null) ? parentSize.width - (insets.left + insets.right) :
                                neighbor.adjustXPosition(Math.round((center.x + neighbor.center.x) / 2));

            widthAdjusted = true;
        }
        else
        {
            // if the width is greater than the renderer width, set the width to it's maximum possible, which
            // is the left to right insets.
            if(bounds.width > parentSize.width - (insets.left + insets.right))
            {
                // The width is limited to the space between the left and right insets.
                bounds.width = parentSize.width - (insets.left + insets.right);
            }
        }

        // assign the bounds the left border value, and the rest are calculated.
        bounds.x = insets.left;
        // The component is vertically centered and then shifted down by the top inset. For
        // example, with parent height 300, height 100 and top inset 5, y = 105.
        bounds.y = Math.round((parentSize.height - bounds.height) / 2) + insets.top;

        // re-calculate the centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being adjusted.
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the horizontal right location of the {@link #uiNode}. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateRightBounds()
    {
        // handle the bounds.y position, and the bounds.height simulataneously.
        if(bounds.height < 0)
        {
            // The span above is taken from the top-right neighbor only; a plain top neighbor is
            // not considered here.
            LayoutDescriptor neighbor = null;

            // use the top_right neighbor.
            neighbor = (layoutMgr.layoutMap[POS_TOP_RIGHT] != null) ?
                        layoutMgr.layoutMap[POS_TOP_RIGHT] :
                        null;

            // neighbor should now contain the interested LayoutDescriptor, if it's null, put the y axis
            // at the insets.top value, otherwise use compromise value between the two element's centers.
            bounds.y = (neighbor == null) ? insets.top :
                        neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2));

            // recalculate the height.
            neighbor = null;

            // If the bottom neighbor doesn't exist, the height extends to the bottom inset.
            neighbor = (layoutMgr.layoutMap[POS_BOTTOM] != null) ?
                        layoutMgr.layoutMap[POS_BOTTOM] :
                        null;

            // The span below runs to just past the bottom neighbor's top edge, or to the bottom
            // inset when there is no bottom neighbor.
            bounds.height = (neighbor == null) ? parentSize.height - (bounds.y + insets.bottom) :
                            neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1 - bounds.y;

            // mark the height as adjusted.
            heightAdjusted = true;
        }

        // adjust the width of this component, adjusting it so it can be justified.
        if(bounds.width < 0)
        {
            // calculate the width of the desired component.
            LayoutDescriptor neighbor = null;

            // if the center component is present, use it, otherwise the left one.
            int neighborWidth = 0;
            // adjustWidth returns the neighbor's right edge, so the space left over after it goes
            // to this component.
            neighbor = (layoutMgr.layoutMap[POS_CENTER] != null) ?
                        layoutMgr.layoutMap[POS_CENTER] :
                        layoutMgr.layoutMap[POS_LEFT];

            // if neither neighbor exists, then force us to occupy all space between the insets of the
            // containers current width.
            neighborWidth = (neighbor == null) ? insets.left + insets.right :
                                    neighbor.adjustWidth(Math.round((center.x + neighbor.center.x) / 2));

            // use the rest of the containers available space which is the total width minus the found width
            bounds.width = parentSize.width - neighborWidth;
            // This marks the width as adjusted.
            widthAdjusted = true;
        }

        // recalculate the bounds location.
        bounds.x = parentSize.width - (bounds.width + insets.right);
        // The component is centered vertically, offset by the top inset, as for the left location.
        bounds.y = Math.round((parentSize.height - bounds.height) / 2) + insets.top;

        // re-assign the calculated centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // mark the bounds as being adjusted.
        xAdjusted = true;
        yAdjusted = true;

        boundsRecalculated = true;
    }

    /**
     * Recalculates the bounds of the {@link #uiNode} that resides in the center of the parent container.
     * All of it's dimensions are determined by surrounding neighbors.
     */
    private void recalculateCenterBounds()
    {
        // check to see if the position has been adjusted.
        if(bounds.height < 0)
        {
            // If the height of this descriptor is not positive then determine the top of this component by trying
            // to retrieve the adjusted bounds of our top neighbor.
            LayoutDescriptor neighbor = null;

            // get the top neighbor.
            neighbor = (layoutMgr.layoutMap[POS_TOP] != null) ?
                        layoutMgr.layoutMap[POS_TOP] :
                        null;

            // set the bounds.y to either be the top of the parent container, or the neighbor's bottom border
            bounds.y = (neighbor == null) ? insets.top :
                            neighbor.adjustHeight(Math.round((center.y + neighbor.center.y) / 2)) + 4;

            // retrieve the bottom neighbor.
            neighbor = null;

            // get the bottom neighbor.
            neighbor = (layoutMgr.layoutMap[POS_BOTTOM] != null) ?
                        layoutMgr.layoutMap[POS_BOTTOM] :
                        null;

            // if the neighbor is also null, then set the heigth to a nominal extent;
            bounds.height = (neighbor == null) ? parentSize.height - (bounds.y + insets.bottom) :
                                neighbor.adjustYPosition(Math.round((center.y + neighbor.center.y) / 2)) + 1 - bounds.y;
        }
        else
        {
            // Clamp the height so the component isn't clipped.
            if(bounds.height > parentSize.height - (insets.top + insets.bottom))
            {
                // The height is limited to the space between the top and bottom insets.
                bounds.height = parentSize.height - (insets.top + insets.bottom);
            }

            // set the bounds.y value equal to the parent container's center height (which happens to be dependant
            // on the parenContainer height and the bounded height of this component.
            bounds.y = Math.round(parentSize.height / 2) - Math.round(bounds.height / 2) + insets.top;
        }

        // If the left/right position needs adjusting, calculate it. otherwise stretch the component
        // across the OTHER empty space
        if(bounds.width < 0)
        {
            // Both horizontal neighbors are consulted: the left one fixes x and the right one
            // fixes the width.
            LayoutDescriptor neighbor = null;

            // access left neighbor.
            neighbor = (layoutMgr.layoutMap[POS_LEFT] != null) ?
                        layoutMgr.layoutMap[POS_LEFT] :
                        null;

            // if the left neighbor is not present, then use the left inset as the bounds.x value
            bounds.x = (neighbor == null) ? insets.left :
                            neighbor.adjustWidth(Math.round((center.x - insets.left) / 2));

            // determine if the right neighbor is present as well.
            neighbor = null;
            // The midpoint between this component's x and the parent width is offered to the right
            // neighbor as its left edge.
            neighbor = (layoutMgr.layoutMap[POS_RIGHT] != null) ?
                        layoutMgr.layoutMap[POS_RIGHT] :
                        null;

            // if the neighbor is also null, then set the width to a nominal extent;
            bounds.width = (neighbor == null) ? parentSize.width - (bounds.x + insets.right) :
                            neighbor.adjustXPosition(Math.round((parentSize.width + bounds.x) / 2)) - bounds.x;

            // Both flags are set here so that neighbors calling back through adjustXPosition or
            // adjustWidth do not recompute this component.
            xAdjusted = true;
            widthAdjusted = true;
        }
        else
        {
            // if the width is greater than the renderer width, set the width to it's maximum possible, which
            // is the left to right insets.
            if(bounds.width > parentSize.width - (insets.left + insets.right))
            {
                // The width is limited to the space between the left and right insets.
                bounds.width = parentSize.width - (insets.left + insets.right);
            }

            // Center the width using the guide provided by insets.left and insets.right
            bounds.x = Math.round(parentSize.width / 2) - Math.round(bounds.width / 2) + insets.left;
        }

        // re-assign centers.
        center.y = Math.round((bounds.y + bounds.height) / 2);
        center.x = Math.round((bounds.x + bounds.width) / 2);

        // Every flag is set so that later neighbor adjust calls leave these bounds as they are.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;

        // This is the last step of the recalculation for this component.
        boundsRecalculated = true;
    }

    /**
     * Recalculates the bounds of the {@link #uiNode} that resides next in a flow of components. This method is designed to only assign a
     * value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateNextBounds()
    {
        // just call the recalculateCoordinateBounds() method.
        recalculateCoordinateBounds();
    }

    /**
     * Recalculates the bounds of the {@link #uiNode} that resides at a specified coordinate location.
     * This method is designed to only assign a value to the {@link #bounds} once, to avoid multiple assignments.
     */
    private void recalculateCoordinateBounds()
    {
        // If any of the width or height values are negative, then make them match the edge of the container
        if(bounds.width < 0)
        {
            // A stretch width fills from x to the parent's right edge; the right inset is not
            // subtracted here.
            bounds.width = parentSize.width - bounds.x;
        }

        if(bounds.height < 0)
        {
            // A stretch height fills from y to the parent's bottom edge; the bottom inset is not
            // subtracted here.
            bounds.height = parentSize.height - bounds.y;
        }

        // the location is kept as is; mark the bounds as recalculated.
        boundsRecalculated = true;
    }
    //--------------------------------------------------------------------------------------------------------------------------------

    /**
     * Checks for UI components on the specified edge of this component. Currently does nothing.
     */
    private void checkForEncroachers(int edgeType)
    {

    }
}
