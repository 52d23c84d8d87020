package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.links.AnnotationLink;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.client.mpd.ZoomLensImageViewer;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.Debug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Shows only a loaded portion of a large SID image inside a virtual scroll area, loading a new
 * portion when the visible area leaves the current one.
 */
public class SidVirtualViewport extends VirtualViewport
{
    // This is the amount of extra space to load of the portoin
    // so we always have a little in reserve of the new portion
    public static final int X_BUFFER = 200;
    /**
     * Each load adds X_BUFFER and Y_BUFFER in total, half on each side, so small scrolls stay
     * inside the loaded portion.
     */
    public static final int Y_BUFFER = 200;
    
    protected NoLayoutPanel thePortionHolder = new NoLayoutPanel();
    protected JViewport theView = new JViewport();
    protected JLabel thePortionLabel = null;
    protected ImageIcon thePortionIcon = null;
    protected ImageViewer theImageViewer = null;
    protected String theFile = null;
    protected int theLevel = 0;
    protected Dimension virtualSize = new Dimension(0, 0);
    protected Point portionPoint = new Point(0, 0);
    protected Point newlyCalculatedPoint = null;
    protected Dimension portionSize = new Dimension(0, 0);
    
    protected boolean busy = false;
    protected boolean imageFlushable = true;
    /**
     * Checked by the loader callbacks so a late result from an old loader is ignored after
     * flush().
     */
    protected boolean viewportFlushed = false; // true when this viewport has been dumped so if we get
                                               // a callback from our old loader, it will do nothing.

    protected CollectionKey collectionKey = null;
    
    protected SidPortionLoader loader = null;
    /**
     * Cleared by errorLoadingPortion while a zoom lens is past the image edge; reload() skips one
     * attempt and then sets it back.
     */
    protected boolean continueReloading = true;

    public SidVirtualViewport()
    {
        // Transfer this Viewport to the scroll pane
        theView.setView(thePortionHolder);
        add(theView);
    }

    // Pass in the cell size to instantiate this SidVirtualViewport
    public SidVirtualViewport(String theFile, int theLevel, ImageViewer theImageViewer)
    {
        this.theFile = theFile;
        this.theLevel = theLevel;
        this.theImageViewer = theImageViewer;
        // The viewer must also be a CollectionKey or this cast throws.
        collectionKey = (CollectionKey)theImageViewer;

        thePortionHolder.setBackground(CollectionConfiguration.RULE_COLOR);

        // Transfer this Viewport to the scroll pane
        theView.setView(thePortionHolder);
        this.setLayout(new BorderLayout());
        add(theView, BorderLayout.CENTER);
    }

    public void markCurrentImageFlushable(boolean shouldImageBeFlushable)
    {
        imageFlushable = shouldImageBeFlushable;
    }

    /**
     * Flushes the current image if it is marked flushable; otherwise
     * only marks it flushable so that the next call flushes it.
     */
    public void flushCurrentImage()
    {
        // A non-flushable image is spared once and then marked flushable, so the following call
        // flushes it.
        if(thePortionIcon != null && imageFlushable)
        {
            Image currentImage = thePortionIcon.getImage();
            if(currentImage != null)
                currentImage.flush();
        }
        else
        {
            markCurrentImageFlushable(true);
        }
    }
    

    // This should only be called on scrapping this viewport.
    // This is safe to call making sure this viewport gets garbage 
    // collected.
    public void flush()
    {
        // Tells any running loader its result is no longer wanted before the fields are cleared.
        if(loader != null)
            loader.setStillNeeded(false);
            
        viewportFlushed = true;
        flushCurrentImage();
        if(thePortionHolder != null)
        {
            thePortionHolder.removeAll();
        }
        if(thePortionLabel != null)
        {
            thePortionLabel.setIcon(null);
        }
        if(theView != null)
        {
            theView.setView(null);
        }
        // After this, most methods here would throw on the nulled fields; the viewport is not
        // reusable.
        thePortionIcon = null;
        thePortionHolder = null;
        theView = null;
        thePortionLabel = null;
        theImageViewer = null;
        loader = null;
    }
    
    

    //---------------------------------------------------------------
    // Sets whether we're busy loading in a new image.  
    //---------------------------------------------------------------
    public void setBusy(boolean busy) 
    {
        this.busy = busy;
    }


    // The imageViewer that wants to know that data is ready
    public void setImageViewer(ImageViewer theImageViewer)
    {
        this.theImageViewer = theImageViewer;
        this.collectionKey = (CollectionKey)theImageViewer;
    }


    //---------------------------------------------------------------
    // The file that we're displaying
    //
    //---------------------------------------------------------------
    public void setFile(String theFile)
    {
        this.theFile = theFile;
    }

    //---------------------------------------------------------------
    // The level that we're displaying
    //
    //---------------------------------------------------------------
    public void setLevel(int theLevel)
    {
        this.theLevel = theLevel;
    }         

    //---------------------------------------------------------------
    // The virtual size.  This is the full scrolling area of this 
    // viewport.
    //---------------------------------------------------------------
    public Dimension getVirtualSize()
    {
        return(virtualSize);
    }

    //---------------------------------------------------------------
    // Set the virtual size
    //---------------------------------------------------------------
    public void setVirtualSize(Dimension newSize)
    {
        virtualSize = newSize;
        // The holder and the inner JViewport both take the same size object.
        thePortionHolder.setPreferredSize(virtualSize);
        theView.setViewSize(virtualSize);
    }


    //---------------------------------------------------------------
    // The view is now 'theImageIcon' and it is positioned at 
    // 'portionPoint'
    //---------------------------------------------------------------
    public void setView(ImageIcon theImageIcon, int x, int y)
    {
        // Only one portion label is ever in the holder; the old one is removed first.
        if(thePortionLabel != null)
            thePortionHolder.remove(thePortionLabel);

        // Flushes the previous icon before it is replaced.
        flushCurrentImage();
        thePortionIcon = theImageIcon;
        thePortionLabel = new JLabel(thePortionIcon);
        thePortionHolder.add(thePortionLabel);
        portionPoint = new Point(x, y);
        portionSize = new Dimension(theImageIcon.getIconWidth(), theImageIcon.getIconHeight());
        
        // ImageIcon reports -1 when the image size is not yet known.
        if(portionSize.width == -1 || portionSize.height == -1)
            debugOut("Error -> portion size is not set: " + portionSize);
        
        thePortionLabel.setLocation(x, y);
        thePortionLabel.setSize(thePortionLabel.getPreferredSize());
        debugOut("Portion label's bounds: " + thePortionLabel.getBounds());
    }


    //---------------------------------------------------------------
    // Calculates the portion to get from the SID using the passed in
    // rect as the portion in real coords and also we need to find out
    // the original dimensions here of the image in the SID since who
    // knows what its supposed to look like at actual size!
    //---------------------------------------------------------------
    public Rectangle calculateSIDPortionRect(Rectangle portionRect, Dimension trueDimensions)
    {
        return(calculatePortionRect(portionRect, trueDimensions));
    }


    //---------------------------------------------------------------
    // Reload the formerly inhabited portion with 'portion'
    //---------------------------------------------------------------
    public void reload() 
    {
        if(theFile == null)
            return;

        // check to see if we are scrolling outside the image here and if so,
        // don't try and reload after we've loaded a 'final' image div
        if(theImageViewer instanceof ZoomLensImageViewer && !continueReloading)
        {
            continueReloading = true; // this allows us to keep reloading once we go back in bounds
            return;
        }
        
        // we need to reload the portion if our content area has scrolled outside the portion we've loaded
        Point currentViewPoint = theView.getViewPosition();
        // True only when the whole visible extent lies within the loaded portion; no reload is
        // needed then.
        boolean portionInside =  currentViewPoint.x >= portionPoint.x 
                                    && currentViewPoint.y >= portionPoint.y
                                    && (currentViewPoint.x + theView.getExtentSize().width) <= (portionPoint.x + portionSize.width)
                                    && (currentViewPoint.y + theView.getExtentSize().height) <= (portionPoint.y + portionSize.height);
        if(portionInside)
        {
            if(theImageViewer.isZooming())
                theImageViewer.setZooming(false);
            return;
        }
        
        // Only one load runs at a time; doneLoadingPortion calls reload again so a scroll made
        // meanwhile is caught up.
        if(busy)
        {
            // A load is already in progress
            return;
        }
        
            busy = true;
            // Get the calculated rect.
            Rectangle portionRect = calculatePortionRect(getViewRect(), virtualSize);
            debugOut("calculated portion rectangle for SID - " + portionRect);

            // set our new location
            newlyCalculatedPoint = portionRect.getLocation();
            // set our new size
            portionSize = portionRect.getSize();
            String theURL = SidURL.generateSidURL(theFile, theLevel, portionRect.x, portionRect.y, portionRect.width, portionRect.height);
            // Any older loader is told its result is unneeded.
            if(loader != null)
                loader.setStillNeeded(false);
            loader = new SidPortionLoader(this, theURL, collectionKey);
            loader.start();
        
    }

    // Helper method that is where we do math for this viewport's portion rectangle.  
    // This is public for SidScalingViewport to use when it is generating a portion
    // request of the SID.
    public static Rectangle calculatePortionRect(Rectangle portionRect, Dimension trueDimensions)
    {
        Rectangle returnRect = new Rectangle();
        // taking into account the the X_BUFFER and Y_BUFFER we added
        returnRect.width = portionRect.width + (X_BUFFER);
        returnRect.height = portionRect.height + (Y_BUFFER);
        
        // Taking into account the the X_BUFFER and Y_BUFFER we added
        returnRect.x = portionRect.x - (X_BUFFER / 2);
        returnRect.y = portionRect.y - (Y_BUFFER / 2);
        // Shifts the rectangle back inside the image, then clamps to 0; if the buffered rect is
        // wider than the image it starts at 0 and still overhangs. View 100,100 400x300 in
        // 1000x800 gives 0,0 600x500.
        if(returnRect.x + returnRect.width > trueDimensions.width)
            returnRect.x = trueDimensions.width - returnRect.width;
        if(returnRect.y + returnRect.height > trueDimensions.height)
            returnRect.y = trueDimensions.height - returnRect.height;
        if(returnRect.x < 0)
            returnRect.x = 0;
        if(returnRect.y < 0)
            returnRect.y = 0;
        return returnRect;
    }

    //---------------------------------------------------------------
    // Generate a new Viewport by resizing the current portion to 
    // 'size'
    //---------------------------------------------------------------
    public SidVirtualViewport generateScaledInstance(Dimension size) 
    {

        // Create the new viewport
        SidVirtualViewport newSidViewport = new SidVirtualViewport();
        newSidViewport.setVirtualSize(size);
        
        // Generate the new image
        // Get the handle to the image in the player
        Image image = thePortionIcon.getImage();

        // Find what that maps to on the new virtual view
        Point sizePoint = new Point(thePortionIcon.getIconWidth(), thePortionIcon.getIconHeight());
        // Integer math truncates; a virtualSize of zero in either axis throws ArithmeticException.
        sizePoint = translatePoint(sizePoint, size);

        // Generate the new image
        image = image.getScaledInstance(sizePoint.x, sizePoint.y, Image.SCALE_FAST);

        // Package it in an image icon
        ImageIcon scaledIamgeIcon = new ImageIcon(image);
        
        // Set the view and position
        Point point = translatePoint(portionPoint, size);
        newSidViewport.setView(scaledIamgeIcon, point.x, point.y);
        
        return(newSidViewport);
    }

    //---------------------------------------------------------------
    // Converts 'origionalPoint' as if it were on the original image
    // to where it would be on a virtual viewport of size newSize 
    // if it had not been scrolled
    //---------------------------------------------------------------
    protected Point translatePoint(Point origionalPoint, Dimension newSize)
    {
        // Scales each axis by newSize over virtualSize. Point (200, 100) from 1000x500 to 500x250
        // gives (100, 50).
        return new Point(origionalPoint.x * newSize.width / virtualSize.width,
                      origionalPoint.y * newSize.height / virtualSize.height);
    }

    //---------------------------------------------------------------
    // Set the rectangle of this portion loaded into memory.  This is
    // used by subclasses in the rendering process.
    //---------------------------------------------------------------
    public void setPortionRect(Rectangle newRect)
    {
        this.portionPoint = newRect.getLocation();
        this.portionSize = newRect.getSize();
    }

    //---------------------------------------------------------------
    // Get the rectangle of this portion loaded into memory.  This is
    // used by subclasses in the rendering process.
    //---------------------------------------------------------------
    public Rectangle getPortionRect()
    {
        return(new Rectangle(portionPoint, portionSize));
    }

    //---------------------------------------------------------------
    // Get the size of this portion loaded into memory.  This is used
    // by subclasses in the rendering process.
    //---------------------------------------------------------------
    public Dimension getPortionSize()
    {
        return(portionSize);
    }

    //---------------------------------------------------------------
    // Set the position of the visible part of the viewport 
    //---------------------------------------------------------------
    public void setViewPosition(Point thePoint)
    {
        // Ignored once flush() has cleared the view.
        if (theView != null)
        {
            theView.setViewPosition(thePoint);
        }
    }


    //---------------------------------------------------------------
    // Extent is used by JViewport instead of getViewRect because it's
    // much faster
    //---------------------------------------------------------------
    public Dimension getExtentSize()
    {
        return(theView.getExtentSize());
    }

    //---------------------------------------------------------------
    // The position of the visible part of the viewport 
    //---------------------------------------------------------------
    public Point getViewPosition()
    {
        return(theView.getViewPosition());
    }


    //---------------------------------------------------------------
    // The size of the visible region
    //---------------------------------------------------------------
    public Dimension getViewSize()
    {
        return(theView.getViewSize());
    }


    //---------------------------------------------------------------
    // Return the visible portion of the virtual image.
    //---------------------------------------------------------------
    public Rectangle getViewRect()
    {
        return(theView.getViewRect());
    }


    //---------------------------------------------------------------
    // Return the current image icon.
    //---------------------------------------------------------------
    public ImageIcon getImageIcon()
    {
        return(thePortionIcon);
    }
    
    //---------------------------------------------------------------
    // Add 'theLink' to this viewport
    //---------------------------------------------------------------
    public void addLink(Link theLink)
    {
        if ((theLink instanceof AnnotationLink) && theImageViewer.isDynamicallyScalingFonts())
        {
       
            // if the link is an annotationLink, set its fontSize appropriately
            int baseFontSize = theLink.getFont().getSize();
            // Moves the font halfway toward the scaling factor: factor 0.5 with size 12 gives 0.75
            // times 12, which is 9, then snapped to the nearest editor size.
            int scaledFontSize = new Float(((1.0 + theImageViewer.getFontScalingFactor()) / 2.0) * 
                                           theLink.getFont().getSize()).intValue();
            
            //only change the fontsize when its necessary
            if (baseFontSize != scaledFontSize)
                ((AnnotationLink) theLink).changeFontSize(LinkEditorWindow.getNearestFontSize(scaledFontSize));
        }
        thePortionHolder.remove(theLink);
        // Remove-then-add at index 0 keeps one copy and puts it on top of the image label.
        thePortionHolder.add(theLink, 0);
    }

    //---------------------------------------------------------------
    // Remove 'theLink' from this viewport
    //---------------------------------------------------------------
    public void removeLink(Link theLink)
    {
        thePortionHolder.remove(theLink);
        thePortionHolder.repaint();
    }

    
    //-------------------------------------------------------------------
    // Adds 'theLine' to the viewport
    //-------------------------------------------------------------------
    public void addMovableLine(MovableLine theLine) {
        thePortionHolder.remove(theLine);
        thePortionHolder.add(theLine, 0);
        thePortionHolder.repaint();
    }
    
    //-------------------------------------------------------------------
    // Removes 'theLine' from the viewport
    //-------------------------------------------------------------------
    public void removeMovableLine(MovableLine theLine) {
        thePortionHolder.remove(theLine);
        thePortionHolder.repaint();
    }

    //---------------------------------------------------------------
    // Adds 'theMarker' to this viewport
    //---------------------------------------------------------------
    public void addRegionMarker(RegionMarker theMarker)
    {
        thePortionHolder.remove(theMarker);
        thePortionHolder.add(theMarker, 0);
        thePortionHolder.repaint();
    }
    
    //---------------------------------------------------------------
    // Removes 'theMarker' from this viewport
    //---------------------------------------------------------------
    public void removeRegionMarker(RegionMarker theMarker)
    {
        thePortionHolder.remove(theMarker);
        thePortionHolder.repaint();
    }


    //---------------------------------------------------------------
    // Returns the bounds of this viewport
    //---------------------------------------------------------------
    public Rectangle getImageBounds()
    {
        return(SwingUtilities.convertRectangle(thePortionHolder.getParent(), 
                                                                thePortionHolder.getBounds(), 
                                                                this));
    }


    
    //---------------------------------------------------------------
    // Callback from the portion loader.  This is a happy callback for 
    // for Insight.
    //---------------------------------------------------------------
    public void doneLoadingPortion(Image theNewPortion) 
    {
        // bail, we've been flushed!
        if(viewportFlushed)
            return;
        
        Image imageWeWant = null;
        
        // Only rescale to the screen size when dynamic scaling is in use.
        if(getRescaler().isDynamicScaling())
            imageWeWant = getRescaler().rescaleImageToScreensize(theNewPortion);
        else
            imageWeWant = theNewPortion;
    
        // Location comes from the point computed when reload started this load.
        setView(new ImageIcon(imageWeWant), newlyCalculatedPoint.x, newlyCalculatedPoint.y);
        theImageViewer.setProgressVisible(false);
        if(theImageViewer.isZooming())
        {
            theImageViewer.setZooming(false);   
        }
        // Lets the workspace continue its queue of loads.
        InsightConstants.main.getMediaWorkspace().loadNextImage();
        busy = false;
        
        // Recursive reload to keep viewportin filled if the mouse is being dragged
        reload();
    }
    
    //---------------------------------------------------------------
    // Callback from the portion loader
    // for some reason we need to be able to continue reloading once 
    // we've gone beyond the bounds of rendering the image if
    // we happen to be using our mouse in a zoom lens that is scrolling
    // towards the edge of the image
    //---------------------------------------------------------------
    public void errorLoadingPortion(Image partialImage) 
    {
        // Done before the flushed check so the flag is set even for a discarded viewport.
        if(theImageViewer instanceof ZoomLensImageViewer && theImageViewer.isBeyondImageEdge())
        {
            // if we have imaging loading errors while we are dragging the zoom lens
            // towards the edge of the image, don't try to load any more images
            // that will be outside of the image and cause errors.
            continueReloading = false;
        }
        // bail, we've been flushed!
        if(viewportFlushed)
            return;
            
        debugOut("Insight encountered an error while loading SID portion.");
        theImageViewer.setProgressVisible(false);
        if(theImageViewer.isZooming())
        {
            theImageViewer.setZooming(false);   
        }
        if (partialImage != null)
            partialImage.flush();
        busy = false;
    }


    public static void debugOut(String theMessage)
    {
        debugOut(theMessage, Debug.MEDIUM);
    }

    // This is a static method and should not call super.
    static public void debugOut(String theMessage, int theDebugLevel)
    {
        Debug.debugOut("SidVirtualViewport: " + theMessage, theDebugLevel);
    }

}

// End Class
