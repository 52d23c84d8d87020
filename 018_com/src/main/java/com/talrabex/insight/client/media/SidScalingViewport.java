package com.talrabex.insight.client.media;

import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.server.Debug;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * Viewport whose positions and sizes are converted between user coordinates and screen pixels by
 * the rescaler's scaling factor: the screen value is the user value times the factor. With factor
 * 2.0, user point (50, 30) is pixel (100, 60), and pixel extent 400 is user extent 200.
 */
public class SidScalingViewport extends SidVirtualViewport
{
    //---------------------------------------------------------------
    // Create the SidScalingViewport object
    //---------------------------------------------------------------
    public SidScalingViewport(String theFile, int theLevel, ImageViewer theImageViewer)
    {
        // Depends on setImageViewer being overridden here: no rescaler is assigned in this
        // constructor, so getRescaler() reflects whatever the superclass or a later setImageViewer
        // call supplies.
        super(theFile, theLevel, theImageViewer);
    }


    //---------------------------------------------------------------
    // The view is now 'theImageIcon' and it is positioned at 
    // 'portionPoint'.  If we're scaling we need to scale these 
    // measurements.  If we're dynamic scaling, we leave them alone.
    //---------------------------------------------------------------
    public void setView(ImageIcon theImageIcon, int x, int y)
    {
        // x and y arrive in user coordinates and are multiplied to pixels; the cast truncates, so
        // with factor 1.5 a user x of 3 lands on pixel 4, not 4.5.
        super.setView(theImageIcon, (int)(x * getRescaler().getScalingFactor()), (int)(y * getRescaler().getScalingFactor()));
    }


    //---------------------------------------------------------------
    // Set the position of the visible part of the virtual viewport.
    // By default, it assumes that we're dealing with scaled points  
    // that need to be translated to unscaled points (generic user
    // points).  If you want to position according to non-scaled points
    // (retrieved with getViewPosition(false)), then you should call
    // setViewPosition(thePoint, false) so that no point-translation
    // takes place.
    //---------------------------------------------------------------
    public void setViewPosition(Point thePoint)
    {
        // Default assumes a user point, matching what getViewPosition() in this class returns.
        setViewPosition(thePoint, true);
    }

    //---------------------------------------------------------------
    // Set the position of the visible part of the virtual viewport.
    // The boolean flag determines whether you're passing in a point
    // that must be translated to a real pixel point.
    //---------------------------------------------------------------
    public void setViewPosition(Point thePoint, boolean scalePoint)
    {
        // Unscaled points are already pixels, so they pass straight through.
        if(!scalePoint)
        {
            super.setViewPosition(thePoint);
        }
        else
        {
            // otherwise, we need to convert the 'theoretical' point to an actual point on the screen
            super.setViewPosition(new Point((int)(thePoint.x * getRescaler().getScalingFactor()), 
                                            (int)(thePoint.y * getRescaler().getScalingFactor())));
        }
    }

    //---------------------------------------------------------------
    // Return the position of the visible part of the virtual viewport. 
    // If we're scaling we need to scale these measurements.  If we're 
    // dynamic scaling, we leave them alone.
    //---------------------------------------------------------------
    public Point getViewPosition()
    {
        // The superclass returns pixels; dividing gives user coordinates, the inverse of
        // setViewPosition(p, true). Truncation means a round trip can lose up to one user unit.
        Point originalPoint = super.getViewPosition();
        return new Point((int)(originalPoint.x / getRescaler().getScalingFactor()), 
                                      (int)(originalPoint.y / getRescaler().getScalingFactor()));
    }


    //---------------------------------------------------------------
    // Override setting the imageViewer to make sure the rescaler is 
    // set to the rescaler of the imageViewer.
    //---------------------------------------------------------------
    public void setImageViewer(ImageViewer theImageViewer)
    {
        super.setImageViewer(theImageViewer);
        // Runs after super so the viewer field is set first; a null viewer throws here.
        setRescaler(theImageViewer.getRescaler());
    }


    //---------------------------------------------------------------
    // Delegate up to super
    //---------------------------------------------------------------
    public void reload()
    {
        super.reload();
    }


    //---------------------------------------------------------------
    // Flush the image coming off the display
    //---------------------------------------------------------------
    public void flush()
    {
        super.flush();
    }

    //---------------------------------------------------------------
    // The virtual size (This is the full scrolling area of this 
    // viewport).  If we're scaling we need to scale these 
    // measurements.  If we're dynamic scaling, we leave them alone.
    //---------------------------------------------------------------
    public Dimension getVirtualSize()
    {
        // Unlike the other getters this multiplies rather than divides, so it reports the stored
        // size in pixels while setVirtualSize divides on the way in; the two are inverses. Factor
        // 2.0: set 800 stores 400, get returns 800.
        Dimension originalSize = super.getVirtualSize();
        return(new Dimension((int)(originalSize.width * getRescaler().getScalingFactor()),
                             (int)(originalSize.height * getRescaler().getScalingFactor())));
    }

    //---------------------------------------------------------------
    // Set the virtual size.  If we're scaling we need to scale these 
    // measurements.  If we're dynamic scaling, we leave them alone.
    //---------------------------------------------------------------
    public void setVirtualSize(Dimension newSize)
    {
        super.setVirtualSize(new Dimension((int)(newSize.width / getRescaler().getScalingFactor()),
                                           (int)(newSize.height / getRescaler().getScalingFactor())));
    }


    //---------------------------------------------------------------
    // Return the size of the visible extent.
    // Extent is used by JViewport instead of getViewRect because it's
    // much faster
    //---------------------------------------------------------------
    public Dimension getExtentSize()
    {
        // Extent, view size and view rect are all divided, so callers get user units.
        Dimension originalExtent = super.getExtentSize();
        return(new Dimension((int)(originalExtent.width / getRescaler().getScalingFactor()),
                             (int)(originalExtent.height / getRescaler().getScalingFactor())));
    }
    

    //---------------------------------------------------------------
    // The size of the visible region.  If we're scaling we need to 
    // scale these measurements.  If we're dynamic scaling, we leave 
    // them alone.
    //---------------------------------------------------------------
    public Dimension getViewSize()
    {
        Dimension originalSize = super.getViewSize();
        return(new Dimension((int)(originalSize.width / getRescaler().getScalingFactor()),
                             (int)(originalSize.height / getRescaler().getScalingFactor())));
    }


    //---------------------------------------------------------------
    // Return the visible portion of the virtual image.  If we're 
    // scaling we need to scale these measurements.  If we're dynamic 
    // scaling, we leave them alone.
    //---------------------------------------------------------------
    public Rectangle getViewRect()
    {
        Rectangle originalRect = super.getViewRect();
        return(new Rectangle((int)(originalRect.x / getRescaler().getScalingFactor()),
                             (int)(originalRect.y / getRescaler().getScalingFactor()),
                             (int)(originalRect.width / getRescaler().getScalingFactor()),
                             (int)(originalRect.height / getRescaler().getScalingFactor())));
    }


    //---------------------------------------------------------------
    // Return the current image icon.
    //---------------------------------------------------------------
    public ImageIcon getImageIcon()
    {
        return(super.getImageIcon());
    }
    
    //---------------------------------------------------------------
    // Notify the viewport that we're busy loading a new image.
    //---------------------------------------------------------------
    public void setBusy(boolean busy)
    {
        super.setBusy(busy);
    }


    //---------------------------------------------------------------
    // Add 'theLink' to this viewport
    //---------------------------------------------------------------
    public void addLink(Link theLink)
    {
       // Only the position is scaled; the link keeps its own width and height, unlike lines and
       // markers below which scale all four values.
       theLink.setBounds((int)(theLink.getX() * getRescaler().getScalingFactor()), 
                          (int)(theLink.getY() * getRescaler().getScalingFactor()), 
                          theLink.getWidth(), 
                          theLink.getHeight());
       super.addLink(theLink);
    }

    //---------------------------------------------------------------
    // Remove 'theLink' from this viewport
    //---------------------------------------------------------------
    public void removeLink(Link theLink)
    {
       super.removeLink(theLink);
    }
    
    
    //---------------------------------------------------------------
    // Set the coordinates of 'theLine' on this viewport
    //---------------------------------------------------------------
    public void addMovableLine(MovableLine theLine)
    {
        // Bounds are scaled in place before the line is added, so adding the same line twice
        // scales it twice.
        theLine.setBounds((int)(theLine.getX() * getRescaler().getScalingFactor()), 
                           (int)(theLine.getY() * getRescaler().getScalingFactor()), 
                           (int)(theLine.getWidth() * getRescaler().getScalingFactor()),
                           (int)(theLine.getHeight() * getRescaler().getScalingFactor()));
        super.addMovableLine(theLine);
    }

    //---------------------------------------------------------------
    // Remove 'theLine' from this viewport
    //---------------------------------------------------------------
    public void removeMovableLine(MovableLine theLine)
    {
        super.removeMovableLine(theLine);
    }
    
    //---------------------------------------------------------------
    // Adds 'theMarker' to this viewport
    //---------------------------------------------------------------
    public void addRegionMarker(RegionMarker theMarker)
    {
        // As with lines, the marker's bounds are mutated, so a repeated add compounds the factor.
        theMarker.setBounds((int)(theMarker.getX() * getRescaler().getScalingFactor()), 
                             (int)(theMarker.getY() * getRescaler().getScalingFactor()), 
                             (int)(theMarker.getWidth() * getRescaler().getScalingFactor()),
                             (int)(theMarker.getHeight() * getRescaler().getScalingFactor()));
        super.addRegionMarker(theMarker);
    }

    
    //---------------------------------------------------------------
    // Remove 'theMarker' from this viewport
    //---------------------------------------------------------------
    public void removeRegionMarker(RegionMarker theMarker)
    {
        super.removeRegionMarker(theMarker);
    }

    //---------------------------------------------------------------
    // Returns the bounds of this viewport
    //---------------------------------------------------------------
    public Rectangle getImageBounds()
    {
        // Only x and y are divided; width and height stay in pixels.
        Rectangle originalRect = super.getImageBounds();
        float scalingFactor = getRescaler().getScalingFactor();
        return( new Rectangle((int)(originalRect.x / scalingFactor),
                              (int)(originalRect.y / scalingFactor), 
                              originalRect.width, originalRect.height) );
        
    } 


    //---------------------------------------------------------------
    // Calculates the portion to get from the SID using the passed in
    // rect as the portion in real coords and also we need to find out
    // the original dimensions here of the image in the SID since who
    // knows what its supposed to look like at actual size!
    //---------------------------------------------------------------
    public Rectangle calculateSIDPortionRect(Rectangle portionRect, Dimension trueDimensions)
    {
        // Both the requested rectangle and the full dimensions are divided into user units before
        // the buffer and clamp math runs, so the fixed 200 pixel buffer is applied in those units.
        return(super.calculatePortionRect(new Rectangle((int)(portionRect.x / getRescaler().getScalingFactor()), 
                                                        (int)(portionRect.y / getRescaler().getScalingFactor()), 
                                                        (int)(portionRect.width / getRescaler().getScalingFactor()), 
                                                        (int)(portionRect.height / getRescaler().getScalingFactor())),
                                          new Dimension((int)(trueDimensions.width / getRescaler().getScalingFactor()),
                                                         (int)(trueDimensions.height / getRescaler().getScalingFactor()))));
    }


    //---------------------------------------------------------------
    // Delegate up to super
    //---------------------------------------------------------------
    public Dimension getPreferredSize()
    {
        return(super.getPreferredSize());
    }


    public static void debugOut(String theMessage)
    {
        debugOut(theMessage, Debug.MEDIUM);
    }

    // This is a static method and should not call super.
    static public void debugOut(String theMessage, int theDebugLevel)
    {
        // Prefix tags each message with this class name.
        Debug.debugOut("SidScalingViewport: " + theMessage, theDebugLevel);
    }

}

// End Class
