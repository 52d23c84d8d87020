/*
 * Holds the geometry one UINode gets inside a WizardLayout and computes it in two passes.
 * calculateInitialBounds reads the node's "location" attribute (default "center") and maps it
 * through locationList to a position constant, or treats it as an "x,y" geometry. Keyword
 * positions seed bounds from the adapter's preferred size and register the descriptor in
 * layoutMgr.layoutMap at the index of that constant. reCalculateBounds then fills any negative
 * width or height by calling adjustXPosition, adjustYPosition, adjustWidth or adjustHeight on
 * neighbouring descriptors taken from that shared map. The adjusted flags mark what is already
 * settled in a pass, and reset clears them before the next pass.
 */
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
 * A pojo descrbing the geometry calculations for the specific UINode.
 *
* */
class LayoutDescriptor
{
    //virtualType constants
	static final int POS_TOP = 0;
	/**
	 * Consecutive values 0 to 9. calculateBoundsFromCenter uses 0 to 8 as indices into
	 * layoutMgr.layoutMap, so the neighbour lookups below depend on this exact numbering.
	 */
	static final int POS_BOTTOM = POS_TOP+1;
	static final int POS_RIGHT = POS_BOTTOM+1;
	static final int POS_LEFT = POS_RIGHT+1;
	static final int POS_TOP_LEFT = POS_LEFT+1;
	static final int POS_TOP_RIGHT = POS_TOP_LEFT+1;
	static final int POS_BOTTOM_LEFT = POS_TOP_RIGHT+1;
	static final int POS_BOTTOM_RIGHT = POS_BOTTOM_LEFT+1;
	static final int POS_CENTER = POS_BOTTOM_RIGHT+1;
	static final int POS_NEXT = POS_CENTER+1;
	
	private static final int ENCROACH_TOP = 0;
	private static final int ENCROACH_BOTTOM = ENCROACH_TOP+1;
	private static final int ENCROACH_LEFT = ENCROACH_BOTTOM+1;
	private static final int ENCROACH_RIGHT = ENCROACH_LEFT+1;
	
	//the Type of location for this UI Element
	static HashMap locationList = new HashMap(20);
	
	/**
	 * Keys are matched exactly, so case matters. Any other string, such as "10,20", gets null back
	 * and is parsed as a coordinate pair. The map is static, so every descriptor shares it.
	 */
	static
	{
		//needs to match virtual type
		locationList.put("top",new Integer(LayoutDescriptor.POS_TOP));
		locationList.put("bottom",new Integer(LayoutDescriptor.POS_BOTTOM));
		locationList.put("right",new Integer(LayoutDescriptor.POS_RIGHT));
		locationList.put("left",new Integer(LayoutDescriptor.POS_LEFT));
		locationList.put("center",new Integer(LayoutDescriptor.POS_CENTER));
		locationList.put("top-left",new Integer(LayoutDescriptor.POS_TOP_LEFT));
		locationList.put("top-right",new Integer(LayoutDescriptor.POS_TOP_RIGHT));
		locationList.put("bottom-left",new Integer(LayoutDescriptor.POS_BOTTOM_LEFT));
		locationList.put("bottom-right",new Integer(LayoutDescriptor.POS_BOTTOM_RIGHT));
		locationList.put("next",new Integer(LayoutDescriptor.POS_NEXT));
	}
	
	WizardLayout layoutMgr;                                            //the owning WizardLayout
	UINode uiNode;                                                     //this UINode's ViewAdapter
	Point center;                                                      //this UINode's center point
	Dimension size;                                                    //this UINode's size
	Insets insets; 	                                                   //the region's insets
	Rectangle bounds;                                                  //the Bounds
	Dimension parentSize;                                              //the parent's size
	/**
	 * The constructor starts this at Integer.MIN_VALUE, and only calculateBoundsFromCenter
	 * replaces it. Nodes placed by coordinates or by "next" keep that value, so reCalculateBounds
	 * sends them to its default branch.
	 */
	int virtualType;                                                   //the location keyword of this UI Component
		
	//flags for bounds calculation
	boolean xAdjusted;
	/**
	 * Each flag records that one of x, y, width or height is settled for this pass. Each adjust
	 * method sets its flag before it calls a neighbour, so a chain of calls that comes back to
	 * this descriptor returns at once instead of recursing again.
	 */
	boolean yAdjusted;
	boolean widthAdjusted;
	boolean heightAdjusted;
	boolean boundsRecalculated;
	
	/**
	 * bounds, center, size, parentSize and insets stay null here. The position methods read
	 * parentSize and insets, so both must be assigned before calculateInitialBounds runs.
	 */
	LayoutDescriptor(WizardLayout layoutMgr, UINode uiNode)
	{
	    this.uiNode=uiNode;
	    this.virtualType=Integer.MIN_VALUE;
	    this.layoutMgr=layoutMgr;
	}
	
	/**
	 * bounds and virtualType survive a reset, but center becomes null. The adjust methods read
	 * center, so a calculate step must run again before any neighbour calls them.
	 */
	void reset()
	{
	    xAdjusted=false;
	    yAdjusted=false;
		widthAdjusted=false;
		heightAdjusted=false;
		this.boundsRecalculated=false;
		center=null;
		size=null;
	}
	
	void calculateInitialBounds() throws InsightWizardException
    {
        
        // The base view adapter must be a SwingViewAdapter, or this cast throws
        // ClassCastException.
        SwingViewAdapter adapter = (SwingViewAdapter)uiNode.getBaseViewAdapter();
        // Starts as a rectangle at the origin with the preferred size. Every branch below replaces
        // it except "next", whose method leaves this rectangle as it is.
        bounds = new Rectangle(0,0,adapter.getPreferredSize().width,adapter.getPreferredSize().height);
	    
	    //try and resolve the location keyword
	    String location = uiNode.getParserTreeElement().searchAttributeList("location","center");

	    // A missing attribute falls back to "center". For example, "top-left" gives 4 and goes to
	    // calculateTopLeftPosition, while "10,20" gives null and goes to
	    // calculateCoordinatePosition.
	    Integer keyword = (Integer)locationList.get(location);
	    
	    //possibility of location being specified as a geometry
	    if (keyword==null)
	    {
	        //calculate the bounds based on the geometry defined
	        calculateCoordinatePosition(adapter,location);
	        // Returning here keeps the null keyword away from the switch, where intValue would
	        // throw.
	        return;
	    }
	    
	    //calculate the bounds based on the known location keyword
	    switch (keyword.intValue())
	    {
	    	 //Relative location
	        case POS_TOP:
	    		calculateTopPosition(adapter);
	        break;
	        case POS_BOTTOM:
	    		calculateBottomPosition(adapter);
	        break;
	        case POS_RIGHT:
	    		calculateRightPosition(adapter);
	        break;
	        case POS_LEFT:
	    		calculateLeftPosition(adapter);
	        break;
	        case POS_TOP_LEFT:
	    		calculateTopLeftPosition(adapter);
	        break;
	        case POS_TOP_RIGHT:
	    		calculateTopRightPosition(adapter);
	        break;
	        case POS_BOTTOM_LEFT:
	    		calculateBottomLeftPosition(adapter);
	        break;
	        case POS_BOTTOM_RIGHT:
	    		calculateBottomRightPosition(adapter);
	        break;
	        case POS_CENTER:
	    		calculateCenterPosition(adapter);
	        break;
		     //calculate based on the sibling order
	        case POS_NEXT:
	    		calculateNextPosition(adapter);
		    break;
	        // Every value in locationList has a case, so this branch is reached only if an entry
	        // with another value is added to the map.
	        default:
                throw new InsightWizardException("invalid keyword location detected");
	    }
	    
    }
	
	    /**
     * calculates the initial top position for the bounds
     */
    private void calculateTopPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // The anchor is the midpoint of the top inset line. For a parent 400 wide with a top inset
        // of 10, the anchor is (200,10). Only y is flagged, because x is still worked out from
        // width later.
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2),insets.top),adapter,POS_TOP);
        yAdjusted = true;
    }
    
    /**
     * calculates the initial top-left position for the bounds
     */
    private void calculateTopLeftPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // A corner anchor fixes both axes, so both flags are set.
        calculateBoundsFromCenter(new Point(insets.left, insets.top),adapter,POS_TOP_LEFT);
        xAdjusted=true;
        yAdjusted=true;
    }
    
    /**
     * calculates the initial top-right position for the bounds
     */
    private void calculateTopRightPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // x is left open here. adjustXPosition later sees that center.x equals parentSize.width -
        // insets.right and aligns the right edge against the inset.
        calculateBoundsFromCenter(new Point(parentSize.width-insets.right, insets.top),adapter,POS_TOP_RIGHT);
        yAdjusted=true;
    }
    
    /**
     * calculates the initial bottom position for the bounds
     */
    private void calculateBottomPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // Neither axis is flagged. adjustYPosition later sees that center.y equals
        // parentSize.height - insets.bottom and aligns the bottom edge against the inset.
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2),parentSize.height-insets.bottom),adapter,POS_BOTTOM);
    }
    
    /**
     * calculates the initial bottom-left position for the bounds
     */
    private void calculateBottomLeftPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // Only x is flagged. y is settled later from the bottom-inset match in adjustYPosition.
        calculateBoundsFromCenter(new Point(insets.left,parentSize.height-insets.bottom),adapter,POS_BOTTOM_LEFT);
        xAdjusted=true;
    }
    
    /**
     * calculates the initial bottom-right position for the bounds
     */
    private void calculateBottomRightPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // No flags are set. Both edges are resolved later from the right-inset and bottom-inset
        // matches in the adjust methods.
        calculateBoundsFromCenter(new Point(parentSize.width-insets.right,parentSize.height-insets.bottom),adapter,POS_BOTTOM_RIGHT);
    }
    
    /**
     * calculates the initial left position for the bounds
     */
    private void calculateLeftPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // The anchor sits on the left inset at half the parent height. Only x is fixed.
        calculateBoundsFromCenter(new Point(insets.left,Math.round(parentSize.height/2)),adapter,POS_LEFT);
        xAdjusted=true;
    }
    
    /**
     * calculates the initial right position for the bounds
     */
    private void calculateRightPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // The anchor sits on the right inset line. adjustXPosition uses that match to right-align
        // the bounds.
        calculateBoundsFromCenter(new Point(parentSize.width-insets.right, Math.round(parentSize.height/2)),adapter,POS_RIGHT);
    }
    
    /**
     * calculates the initial center position for the bounds
     */
    private void calculateCenterPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
        // The anchor is the parent's midpoint. For a 400 by 300 parent it is (200,150).
        calculateBoundsFromCenter(new Point(Math.round(parentSize.width / 2),Math.round(parentSize.height/2)),adapter,POS_CENTER);
    }
    
    /**
     * Calculates the bounds of given a center point
     */
    private void calculateBoundsFromCenter(Point center,SwingViewAdapter adapter,int virtualType)
    {
        
        // Until a recalculate or adjust step moves them, bounds.x and bounds.y hold the anchor
        // point rather than the top-left corner.
        this.center = center;
        this.size = new Dimension(adapter.getPreferredSize().width,adapter.getPreferredSize().height);
        
        //create the bounds
        this.bounds = new Rectangle(center.x,center.y,size.width,size.height);
        
		//can we siplify things beyond this point ? we have a height and width		
		if (size.width>=0) widthAdjusted=true;
		// A negative preferred dimension leaves its flag unset, and the recalculate methods treat
		// it as a size still to be filled from neighbours.
		if (size.height>=0) heightAdjusted=true;
	    
		//assing the virtualType and register this in the layoutMgr layoutMap
	    this.virtualType=virtualType;
	    // Any earlier descriptor registered at the same index is replaced, so the last node with a
	    // given keyword is the one its neighbours see.
	    layoutMgr.layoutMap[this.virtualType] = this;
    }
    
    private void calculateNextPosition(SwingViewAdapter adapter) throws InsightWizardException
    {
                
    }
    
    /**
     * Text before the first comma is x and the rest is y. Without a comma, indexOf returns -1 and
     * substring(0,-1) throws StringIndexOutOfBoundsException. virtualType and layoutMap are left
     * unchanged.
     */
    private void calculateCoordinatePosition(SwingViewAdapter adapter,String location) throws InsightWizardException
    {
 
        //calculate the x and y position based on a geometry
        String x = location.substring(0,location.indexOf(","));

        String y = location.substring(location.indexOf(",")+1);
                            
        // Each part is resolved against the parent's width or height by calculateSizeBoundary,
        // then shifted by the left or top inset.
        bounds = new Rectangle(
	        InsightWizardUtils.calculateSizeBoundary(parentSize.width, x) + insets.left,
	        InsightWizardUtils.calculateSizeBoundary(parentSize.height,y) +insets.top,
	        adapter.getPreferredSize().width,
	        adapter.getPreferredSize().height);
	
	    // Both axes come straight from the geometry, so neighbours must not move them.
	    yAdjusted = true;
	    xAdjusted=true;
	    
		//update the center
		center = new Point((int) Math.round((bounds.x + bounds.width) / 2),
	                    (int) Math.round((bounds.y + bounds.height) / 2));
	
		//update the size
		size = new Dimension(bounds.width,bounds.height);
	 
	}
    
        /**
     * recalculates the bounds once the geometry is reset
     */
    public void reCalculateBounds()
    {
 	    // Neighbours are looked up in layoutMgr.layoutMap, so this should run only after every
 	    // descriptor's initial bounds are registered.
 	    switch(virtualType)
	    {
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
		     //calculate based on the sibling order
	        case POS_NEXT:
	    		recalculateNextBounds();
		    break;
			default:
				// Catches Integer.MIN_VALUE from coordinate and "next" placements.
				recalculateCoordinateBounds();		
	    }
	    
		return;
    }
    
    /**
     * A neighbour calls this to settle this descriptor's left edge and gets bounds.x back. Once
     * xAdjusted is set, later calls only refresh center.x.
     */
    int adjustXPosition(int xPosition)
    {
        if (!xAdjusted)
        {
            xAdjusted = true;
            
            // Fixed width: the box is right-aligned if its anchor lies on the right inset,
            // otherwise centred on the anchor. With a parent width of 400, a right inset of 10 and
            // a width of 100, an anchor at 390 gives x = 290 and an anchor at 200 gives x = 150.
            if (bounds.width>=0)
            {
                bounds.x  =   (center.x == (parentSize.width-insets.right))?
                              //we/re aligned with the right hand side by definition bounds.x is the right
                              (parentSize.width -(bounds.width + insets.right)):
                              //calculate Left side as half way between the center and it's reference
                              (center.x - Math.round(bounds.width/2));
            }
            else
            {
                //current left is the init position
                bounds.x=xPosition;
                
                //try and find the right edge ?
                LayoutDescriptor rightEdge = null;
                // Only CENTER, TOP and BOTTOM have a right-hand partner here. Any other type, or a
                // missing partner, fills to the parent's right inset.
                if (virtualType == POS_CENTER && layoutMgr.layoutMap[POS_RIGHT]!=null)
                {
                  rightEdge = layoutMgr.layoutMap[POS_RIGHT];
                }	               
                else if (virtualType == POS_TOP && layoutMgr.layoutMap[POS_TOP_RIGHT]!=null)
                {
                  rightEdge = layoutMgr.layoutMap[POS_TOP_RIGHT];
                }             
                else if(virtualType == POS_BOTTOM && layoutMgr.layoutMap[POS_BOTTOM_RIGHT]!=null)
                {
                  rightEdge = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
                }	                
               
                if (rightEdge==null)
                {
                    //the full width available
                    bounds.width = parentSize.width -  (bounds.x+insets.right);
                }
                else
                {
                    //half the width between this and the right
                    int sliceWidth = Math.round((center.x+rightEdge.center.x)/2); 

                    // The partner settles its own left edge at the midpoint of the two centres,
                    // and that x value becomes this box's right edge.
                    bounds.width = rightEdge.adjustXPosition(sliceWidth);
                    
                    // The right edge becomes a width once this box's left edge is subtracted.
                    bounds.width-=bounds.x;
                    
                }
                widthAdjusted=true;
            }
        }

        // center.x is recomputed on every call, including calls that change nothing else.
        center.x = Math.round((bounds.x + bounds.width) / 2);

        return bounds.x;
        
    }
    
    /**
     * Vertical counterpart of adjustXPosition: it settles the top edge and returns bounds.y. The
     * bottom inset plays the part of the right inset.
     */
    int adjustYPosition(int yPosition)
    {
        if (!yAdjusted)
        {
            yAdjusted = true;
            
            if (bounds.height>=0)
            {
                // Fixed height: the box is bottom-aligned if its anchor lies on the bottom inset,
                // otherwise centred on the anchor. With a parent height of 300, a bottom inset of
                // 10 and a height of 40, an anchor at 290 gives y = 250.
                bounds.y  =   (center.y == (parentSize.height-insets.bottom))?
                              //we/re aligned with the bottom by definition bounds.y is the bottom height
                              (parentSize.height - (bounds.height + insets.bottom)):
                              //calculate Top side as half way between the center and it's reference
                              (center.y - Math.round(bounds.height/2));
            }
            else
            {
                //current top is the init position
                bounds.y=yPosition;
                
                //try and find the bottom edge
                LayoutDescriptor bottomEdge=null;
                
                // Only CENTER, RIGHT and LEFT have a lower partner. Without one, the height runs
                // to the bottom inset.
                if (virtualType == POS_CENTER && layoutMgr.layoutMap[POS_BOTTOM]!=null)
                {
                    bottomEdge = layoutMgr.layoutMap[POS_BOTTOM];
                }                
                else if (virtualType == POS_RIGHT && layoutMgr.layoutMap[POS_BOTTOM_RIGHT]!=null)
                {
                    bottomEdge = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
                }                
                else if (virtualType == POS_LEFT && layoutMgr.layoutMap[POS_BOTTOM_LEFT]!=null)
                {
                    bottomEdge = layoutMgr.layoutMap[POS_BOTTOM_LEFT];
                }
                
                if (bottomEdge==null)
                {
                    //the full height available
                    bounds.height = parentSize.height -  (bounds.y+insets.bottom);
                }
                else
                {
                    //half the height between this and the bottomEdge
                    int sliceHeight = Math.round((center.y +bottomEdge.center.y)/2); 
                    
                    // The partner's top y plus 1, minus this box's y, gives the height. A partner
                    // top of 200 with y = 50 gives 151.
                    bounds.height = bottomEdge.adjustYPosition(sliceHeight) + 1;
                  
                    bounds.height-=bounds.y;
                    
                }
                heightAdjusted=true;
            }
        }

        //adjust the center
        center.y = Math.round((bounds.y + bounds.height) / 2);

        return bounds.y;
        
    }
    
    /**
     * A neighbour calls this to settle this descriptor's width and gets the right edge, bounds.x +
     * bounds.width, back.
     */
    public int adjustWidth(int width)
    {
        if (!widthAdjusted)
        {
            widthAdjusted = true;
            
            if (bounds.width>=0)
            {
                // Fixed width: the box is left-aligned if its anchor lies on the left inset,
                // otherwise centred. x is settled as a side effect, so xAdjusted is set too.
                bounds.x  =   (center.x == (insets.left))?
                              //we/re aligned with the left hand side by definition bounds.x is the left inset
                              insets.left:
                              //calculate Left side as half way between the center and it's reference
                              (center.x - Math.round(bounds.width/2));
                xAdjusted=true;                
            }
            else
            {
                //try and find the left edge
                LayoutDescriptor leftEdge = null;

                // If we're center we just need to use the Left side
                if (virtualType == POS_CENTER && layoutMgr.layoutMap[POS_LEFT] != null)
                {
                    leftEdge = layoutMgr.layoutMap[POS_LEFT];
                }
                
                // top is easy, we need a top left
                else if (virtualType == POS_TOP && layoutMgr.layoutMap[POS_TOP_LEFT] != null)
                {
                    leftEdge = layoutMgr.layoutMap[POS_TOP_LEFT];
                }
                
                // bottom needs a bottom left
                else if (virtualType == POS_BOTTOM && layoutMgr.layoutMap[POS_BOTTOM_LEFT] != null)
                {
                    leftEdge =  layoutMgr.layoutMap[POS_BOTTOM_LEFT];
                }

				//this is pretty cheesy and a last ditch attempt to resolve non matching rectangles
				
				//calculate the width
                if (leftEdge==null)
                {
                    // Without a left partner, the width runs from the left inset to the value
                    // passed in. Passing 300 with a left inset of 10 gives 290.
                    bounds.width= width-insets.left;
                }
                else
                {
					int sliceHeight =  Math.round((center.y + leftEdge.center.y) / 2);
					int centerEdge = leftEdge.adjustXPosition(sliceHeight);

					//calculate the width between this and the the left edge                   
                    bounds.width = width-Math.round(centerEdge);
				}
                
                widthAdjusted=true;
            }
        }
        center.x = Math.round((bounds.x + bounds.width) / 2);

        return (bounds.x+bounds.width);
    }
    
    /**
     * A neighbour calls this to settle this descriptor's height and gets the bottom edge, bounds.y
     * + bounds.height, back.
     */
    public int adjustHeight(int height)
    {
        if (!heightAdjusted)
        {
            heightAdjusted = true;
            
            if (bounds.height>=0)
            {
                // Fixed height: the box is top-aligned if its anchor lies on the top inset,
                // otherwise centred, and y counts as settled.
                bounds.y  =   (center.y == (insets.top))?
                              //we/re aligned with the top by definition bounds.y is the top height
                              insets.top:
                              //calculate Top side as half way between the center and it's reference
                              (center.y - Math.round(bounds.height/2));
                yAdjusted=true;                
            }
            else
            {
                //try and find the top edge
                LayoutDescriptor topEdge = null;

                // CENTER pairs with TOP, LEFT with TOP_LEFT and RIGHT with TOP_RIGHT.
                if (virtualType == POS_CENTER && layoutMgr.layoutMap[POS_TOP] != null)
                {
                    topEdge= layoutMgr.layoutMap[POS_TOP];
                }               
                else if (virtualType == POS_LEFT && layoutMgr.layoutMap[POS_TOP_LEFT] != null)
                {
                    topEdge= layoutMgr.layoutMap[POS_TOP_LEFT];
                }              
                else if (virtualType == POS_RIGHT && layoutMgr.layoutMap[POS_TOP_RIGHT] != null)
                {
                    topEdge=  layoutMgr.layoutMap[POS_TOP_RIGHT];
                }
				
				if (topEdge==null)
                {
                    // Without a top partner, the height runs from the top inset to the value
                    // passed in.
                    bounds.height= height-insets.top;
                }
                else
                {
					int sliceHeight =  Math.round((center.y + topEdge.center.y) / 2);
					int centerEdge = topEdge.adjustYPosition(sliceHeight);
                   
                    //calculate the height between this and puttng the top up against
                    bounds.height = height-Math.round(centerEdge);
				}
				// y is placed so the bottom edge lands exactly on the value passed in. Passing 300
				// with a top inset of 10 gives a height of 290 and y = 10.
				bounds.y = (height-bounds.height);

				//recalc in case it's not adjacent
				yAdjusted=true;

            }
        }
        center.y= Math.round((bounds.y + bounds.height) / 2);

        return (bounds.y+bounds.height);
    }
    
        /*
    	* These functions callulate the bounds for each of the relevant UI positions
    	*/
 	private void recalculateTopBounds()
	{
 	    //we know that left includes the LEFT edge and right includes the right edge 
	    //so center requires one less pixel then it;s reference

	    if (bounds.height<0)
        {
            // A fill height stops at the centre descriptor if one is registered, otherwise at the
            // bottom one. With neither, it spans the parent height minus both insets.
            LayoutDescriptor bottomEdge = (layoutMgr.layoutMap[POS_CENTER]!=null)?layoutMgr.layoutMap[POS_CENTER]:layoutMgr.layoutMap[POS_BOTTOM];
            //complete the height
            bounds.height  = (bottomEdge==null)? (parentSize.height -  (insets.top+insets.bottom)):bottomEdge.adjustYPosition(Math.round((center.y +bottomEdge.center.y)/2)) + 1;
        }
        else
        {
            // A fixed height that reaches the parent's height is shrunk by both insets before the
            // top is anchored.
            if (bounds.height >= parentSize.height)
			{
				//just to ensure no match parents
				bounds.height -= (insets.top + insets.bottom);
			}
            //anchor the top
            bounds.y = insets.top;
        }
                
        if (bounds.width<0)
        {
            LayoutDescriptor leftEdge = layoutMgr.layoutMap[POS_LEFT];
            // A fill width starts at the left descriptor's right edge, or at the left inset if
            // there is none. The right descriptor then settles its left edge, and that edge
            // becomes this box's right end.
            bounds.x = (leftEdge==null)?insets.left:leftEdge.adjustWidth(Math.round((center.x- insets.left)/2));
            xAdjusted=true;
            LayoutDescriptor rightEdge = layoutMgr.layoutMap[POS_RIGHT];
            bounds.width  = (rightEdge==null)?(parentSize.width -  (bounds.x+insets.right)):rightEdge.adjustXPosition(Math.round((parentSize.width +bounds.x)/2))-(bounds.x);
        }
		else
		{
			//need to center horizontally
			bounds.x = (int)Math.round(parentSize.width/2) - (int)Math.round(bounds.width/2) + insets.left;
		}
		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

        // All four flags are set so that a neighbour's later adjust calls cannot move this box
        // again in this pass.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;
		this.boundsRecalculated=true;

	}
	
	private void recalculateTopLeftBounds()
	{
		//left triumps everything
		if (bounds.height<0)
		{
			// A fill height runs down to the LEFT descriptor's top, or to BOTTOM_LEFT's top if
			// LEFT is missing. The +1 matches adjustYPosition.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_LEFT]!=null)?layoutMgr.layoutMap[POS_LEFT]:layoutMgr.layoutMap[POS_BOTTOM_LEFT];
			//complete the height
			bounds.height  = (nextEdge==null)? (parentSize.height -  (insets.top+insets.bottom)):nextEdge.adjustYPosition(Math.round((center.y +nextEdge.center.y)/2)) + 1;
			heightAdjusted=true;
		}
		
		if (bounds.width<0)
		{
			// A fill width runs to TOP's left edge, or to TOP_RIGHT's left edge if TOP is missing.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_TOP]!=null)?layoutMgr.layoutMap[POS_TOP]:layoutMgr.layoutMap[POS_TOP_RIGHT];
			//complete the width
			bounds.width  = (nextEdge==null)? (parentSize.width  -  (insets.left+insets.right)):nextEdge.adjustXPosition(Math.round((center.x +nextEdge.center.x)/2));
			widthAdjusted=true;
		}
		
		// Always pinned to the top-left inset corner, whatever the size.
		bounds.x = insets.left;
		bounds.y = insets.top;
		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

		xAdjusted = true;
		yAdjusted = true;
		this.boundsRecalculated=true;		
	}

	private void recalculateTopRightBounds()
	{
		if (bounds.height<0)
		{
			// Height is filled the same way as in top-left, using the right-hand column.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_RIGHT]!=null)?layoutMgr.layoutMap[POS_RIGHT]:layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
			//complete the height
			bounds.height  = (nextEdge==null)? (parentSize.height -  (insets.top+insets.bottom)):nextEdge.adjustYPosition(Math.round((center.y +nextEdge.center.y)/2)) + 1;
			heightAdjusted=true;
		}
		
		if (bounds.width<0)
		{
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_TOP]!=null)?layoutMgr.layoutMap[POS_TOP]:layoutMgr.layoutMap[POS_TOP_LEFT];
			//complete the width
			bounds.width  = (nextEdge==null)? (parentSize.width -  (insets.left+insets.right)):(parentSize.width-(nextEdge.adjustWidth(Math.round((center.x +nextEdge.center.x)/2))+insets.right));
			widthAdjusted=true;
		}
		
		// Right-aligned: with a parent width of 400, a width of 100 and an inset of 10, x = 290.
		bounds.x = parentSize.width - (bounds.width + insets.right);
		bounds.y = insets.top;
		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

		xAdjusted = true;
		yAdjusted = true;
		this.boundsRecalculated=true;		
	}

	private void recalculateBottomBounds()
	{
        if (bounds.height<0)
        {
            LayoutDescriptor topEdge = (layoutMgr.layoutMap[POS_CENTER]!=null)?layoutMgr.layoutMap[POS_CENTER]:layoutMgr.layoutMap[POS_TOP];
            // The box's top is the bottom edge of the centre descriptor, or of the top one if
            // there is no centre. Its height then runs to the bottom inset.
            bounds.y = (topEdge==null)?insets.top:topEdge.adjustHeight(Math.round((center.y + topEdge.center.y)/2));
            //complete the height down to the bottom
            bounds.height = parentSize.height -  (bounds.y+insets.bottom);
         }
        else
        {
			// An oversized fixed height is trimmed by both insets before being anchored.
			if (bounds.height >= parentSize.height)
			{
				//just to ensure no match parents
				bounds.height -= (insets.top + insets.bottom);
			}
			//anchor the bottom
			bounds.y = parentSize.height - bounds.height + 1;
        }

        //calculate the width        
        if (bounds.width<0)
        {
            LayoutDescriptor leftEdge = layoutMgr.layoutMap[POS_LEFT];
            bounds.x = (leftEdge==null)?insets.left:leftEdge.adjustWidth(Math.round((center.x - insets.left)/2));
            LayoutDescriptor rightEdge = layoutMgr.layoutMap[POS_RIGHT];
            // The width ends where the right descriptor settles its left edge, less the right
            // inset.
            bounds.width  = (rightEdge==null)?(parentSize.width -  (bounds.x+insets.right)):(parentSize.width-(rightEdge.adjustXPosition(Math.round((parentSize.width +bounds.x)/2))+insets.right));
        }
        else
        {
			//need to center horizontally
			bounds.x = (int)Math.round(parentSize.width/2) - (int)Math.round(bounds.width/2) + 1;
	
        }
                
 		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

        // All four flags are set, as in the top case.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;
		this.boundsRecalculated=true;
        			 
	}

	private void recalculateBottomLeftBounds()
	{
		//left trumps almost anything
		if (bounds.height<0)
		{
			// A fill height takes its top from the bottom edge of LEFT, or of TOP_LEFT if LEFT is
			// missing.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_LEFT]!=null)?layoutMgr.layoutMap[POS_LEFT]:layoutMgr.layoutMap[POS_TOP_LEFT];
			//anchor the top
			bounds.y  = (nextEdge==null)? (insets.top):nextEdge.adjustHeight(Math.round((center.y +nextEdge.center.y)/2));
			yAdjusted=true;
		}
		
		if (bounds.width<0)
		{
			// A fill width runs to the left edge of BOTTOM, or of BOTTOM_RIGHT if BOTTOM is
			// missing.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_BOTTOM]!=null)?layoutMgr.layoutMap[POS_BOTTOM]:layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
			//complete the width
			bounds.width  = (nextEdge==null)? (parentSize.width -  (insets.left+insets.right)):nextEdge.adjustXPosition(Math.round((center.x +nextEdge.center.x)/2));
			widthAdjusted=true;
		}
		
		bounds.x = insets.left;
		// The height is always recomputed from the current y down to the bottom inset, so the box
		// ends on the inset line.
		bounds.height = parentSize.height - (bounds.y + insets.bottom);
 		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

		xAdjusted = true;
		yAdjusted = true;
		this.boundsRecalculated=true;		
	}

	private void recalculateBottomRightBounds()
	{
		//right trumps almost anything
		if (bounds.height<0)
		{
			// A fill height takes its top from the bottom edge of RIGHT, or of TOP_RIGHT if RIGHT
			// is missing.
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_RIGHT]!=null)?layoutMgr.layoutMap[POS_RIGHT]:layoutMgr.layoutMap[POS_TOP_RIGHT];
			//anchor the top
			bounds.y  = (nextEdge==null)? (insets.top):nextEdge.adjustHeight(Math.round((center.y +nextEdge.center.y)/2));
			heightAdjusted=true;
		}

		// y is reset to sit the box on the bottom inset, replacing any y set above. With a parent
		// height of 300, a height of 40 and an inset of 10, y = 250.
		bounds.y = parentSize.height - (bounds.height + insets.bottom);
		yAdjusted= true;
		
		if (bounds.width<0)
		{
			LayoutDescriptor nextEdge = (layoutMgr.layoutMap[POS_BOTTOM]!=null)?layoutMgr.layoutMap[POS_BOTTOM]:layoutMgr.layoutMap[POS_BOTTOM_LEFT];
			//complete the width
			bounds.width  = (nextEdge==null)? (parentSize.width -  (insets.left+insets.right)):nextEdge.adjustWidth(Math.round((center.x +nextEdge.center.x)/2));
			widthAdjusted=true;
		}
		
		bounds.x = parentSize.width - (bounds.width + insets.right);
		// For a non-negative height this gives back the same height, because y was just derived
		// from it.
		bounds.height = parentSize.height - (bounds.y + insets.bottom);
 		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);

		xAdjusted = true;
		yAdjusted = true;
		this.boundsRecalculated=true;		
	}

	private void recalculateLeftBounds()
	{
        if (bounds.height<0)
        {
            // A fill height starts at the top descriptor's bottom edge and ends one pixel past the
            // bottom descriptor's top edge.
            LayoutDescriptor topEdge = layoutMgr.layoutMap[POS_TOP];
			//anchor top
            bounds.y  = (topEdge==null)?insets.top:topEdge.adjustHeight(Math.round((center.y +topEdge.center.y)/2));
            LayoutDescriptor bottomEdge = layoutMgr.layoutMap[POS_BOTTOM];
			//complete height
            bounds.height  = (bottomEdge==null)? (parentSize.height -  (bounds.y+insets.bottom)):bottomEdge.adjustYPosition(Math.round((center.y +bottomEdge.center.y)/2)) + 1 - bounds.y;
			heightAdjusted=true;
        }
        else if(bounds.height > parentSize.height - (insets.top + insets.bottom))
        {
			bounds.height = parentSize.height - (insets.top + insets.bottom);
		}
                        
		
        if (bounds.width<0)
        {
            // A fill width extends to the centre descriptor, or to the right one if there is no
            // centre.
            LayoutDescriptor rightEdge = (layoutMgr.layoutMap[POS_CENTER]!=null)?layoutMgr.layoutMap[POS_CENTER]:layoutMgr.layoutMap[POS_RIGHT];
            bounds.width  = (rightEdge==null)? (parentSize.width -  (insets.left+insets.right)):rightEdge.adjustXPosition(Math.round((center.x +rightEdge.center.x)/2));
            widthAdjusted=true;
        }
		else if (bounds.width > parentSize.width - (insets.left + insets.right))
        {
			bounds.width = parentSize.width - (insets.left + insets.right);
		}
    
		//left and center
        bounds.x  = insets.left;

		// Vertically centred, then shifted by the top inset. A parent height of 300, a height of
		// 100 and an inset of 10 give y = 110.
		bounds.y = (int)Math.round((parentSize.height - bounds.height)/2) + insets.top;
		
        //update center and flag as adjusted
		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);


        xAdjusted = true;
        yAdjusted = true;
		this.boundsRecalculated=true;
        
	}

	private void recalculateRightBounds()
	{
        if (bounds.height<0)
        {
            // Uses the right-hand column, TOP_RIGHT and BOTTOM_RIGHT, as the vertical neighbours.
            LayoutDescriptor topEdge = layoutMgr.layoutMap[POS_TOP_RIGHT];
			//anchor top
            bounds.y  = (topEdge==null)?insets.top:topEdge.adjustHeight(Math.round((center.y +topEdge.center.y)/2));
            LayoutDescriptor bottomEdge = layoutMgr.layoutMap[POS_BOTTOM_RIGHT];
			//complete height
            bounds.height  = (bottomEdge==null)? (parentSize.height -  (bounds.y+insets.bottom)):bottomEdge.adjustYPosition(Math.round((center.y +bottomEdge.center.y)/2)) + 1 - bounds.y;
			heightAdjusted=true;
        }

        //calculate the width        
        if (bounds.width<0)
        {
            LayoutDescriptor leftEdge = (layoutMgr.layoutMap[POS_CENTER]!=null)?layoutMgr.layoutMap[POS_CENTER]:layoutMgr.layoutMap[POS_LEFT];
            // Without a left reference, both insets are treated as the left edge, so the width
            // becomes the parent width minus both insets.
            int left = (leftEdge==null)?(insets.left+insets.right):leftEdge.adjustWidth(Math.round((center.x+leftEdge.center.x)/2));
			bounds.width = parentSize.width - left;
            widthAdjusted=true;
        }
        
		//center and right
        bounds.x  = parentSize.width - (bounds.width + insets.right);
		bounds.y = (int)Math.round((parentSize.height - bounds.height)/2) + insets.top;
		
        //update center and flag as adjusted
		center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);


        xAdjusted = true;
        yAdjusted = true;
		this.boundsRecalculated=true;
        
	}

	private void recalculateCenterBounds()
	{
        if (bounds.height<0)
        {
            LayoutDescriptor topEdge = layoutMgr.layoutMap[POS_TOP];
            if (topEdge==null)
            {
                bounds.y = insets.top;
            }
            else
            {
                int y  = topEdge.adjustHeight(Math.round((center.y + topEdge.center.y)/2));
                // The 4-pixel offset leaves a gap under the top descriptor's bottom edge.
                bounds.y  = y+4;
            }

            LayoutDescriptor bottomEdge = layoutMgr.layoutMap[POS_BOTTOM];
            // The height ends one pixel past the bottom descriptor's settled top.
            bounds.height  = (bottomEdge==null)? (parentSize.height -  (bounds.y+insets.bottom)):bottomEdge.adjustYPosition(Math.round((center.y +bottomEdge.center.y)/2)) + 1 - bounds.y;

        }
		else
        {
			// A fixed height is capped at the inset space and then centred vertically.
			if (bounds.height>parentSize.height - (insets.top + insets.bottom))
			{
				bounds.height = parentSize.height - (insets.top + insets.bottom);
			}
        
			//center = middle
			bounds.y = (int)Math.round(parentSize.height/2) - (int)Math.round(bounds.height/2) + insets.top;
		}
	
        if (bounds.width<0)
        {
            LayoutDescriptor leftEdge = layoutMgr.layoutMap[POS_LEFT];
            // The fill width spans from the left descriptor's right edge to the right descriptor's
            // left edge, defaulting to the insets.
            bounds.x = (leftEdge==null)?insets.left:leftEdge.adjustWidth(Math.round((center.x- insets.left)/2));
            LayoutDescriptor rightEdge = layoutMgr.layoutMap[POS_RIGHT];
            bounds.width  = (rightEdge==null)?(parentSize.width -  (bounds.x+insets.right)):rightEdge.adjustXPosition(Math.round((parentSize.width +bounds.x)/2))-bounds.x;
            xAdjusted = true;
            widthAdjusted = true;
        }
        else
        {
            // A fixed width is capped at the inset space and then centred horizontally.
            if (bounds.width>parentSize.width - (insets.left + insets.right))
            {
                bounds.width = parentSize.width - (insets.left + insets.right);
            }
        
            //center = middle
            bounds.x = (int)Math.round(parentSize.width/2) - (int)Math.round(bounds.width/2) + insets.left;
        }
            
            
        center.y = (int) Math.round((bounds.y + bounds.height) / 2);
        center.x = (int) Math.round((bounds.x + bounds.width) / 2);
        
        // All four flags are set so that this box is not moved again in this pass.
        xAdjusted = true;
        yAdjusted = true;
        widthAdjusted = true;
        heightAdjusted = true;
        this.boundsRecalculated=true;
    
		        
	}

	private void recalculateNextBounds()
    {
        // "next" shares the coordinate handling.
        recalculateCoordinateBounds();
    }

	private void recalculateCoordinateBounds()
	{        				 

		// A fill width or height extends from the current x or y to the parent's far edge,
		// ignoring the insets. The existing x and y are kept.
		if (bounds.width<0)
		{
			bounds.width = parentSize.width - bounds.x;
		}
			
		if (bounds.height<0)
		{
			bounds.height = parentSize.height - bounds.y;
		}

	    this.boundsRecalculated=true;		
			                
		return;

	}
	
	private void checkForEncroachers(int encroachingLocation)
	{
	}
}
