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
 * Used as a viewport container for JPEG 2000 portions (ImageIcons), instead of the regular
 * VirtualViewport.  The viewport shows one portion of the image at a time, with a buffer
 * around the visible area.  When the view is scrolled beyond the held portion, a new
 * portion is requested from the server.
 *
 */
public class Jp2VirtualViewport extends VirtualViewport
{
    /* The extra width added around the view when calculating a new portion */
    public static final int X_BUFFER = 200;
    /* The extra height added around the view when calculating a new portion */
    public static final int Y_BUFFER = 200;

    /**
     * Container for the portion label, links, lines and markers; flush sets it to null, so calls
     * made after flush that use it will throw.
     */
    protected NoLayoutPanel        thePortionHolder = new NoLayoutPanel();	/* This panel is the view port's view.  The portion label,
                                                                             * links, movable lines and region markers are added to it.*/
    protected JViewport            theView = new JViewport();			/* The magic viewport 'live' object which paints and handles scrolling */
    protected JLabel               thePortionLabel;						/* JLabel contains thePortionIcon for identity and layout purposes */
    protected ImageIcon            thePortionIcon;						/* The JPEG2000 portion icon */
    protected ImageViewer          theImageViewer = null;				/* The image viewer that holds this viewport */
    protected String               theFile = null;						/* The base URL for which to fetch portions of the image */
	protected Dimension 		   virtualSize = new Dimension(0, 0);	/* The final virtual size of the image icon */
    protected Point                portionPoint = new Point(0, 0);		/* The top left coordinate of the currently held portion of the image */
	/**
	 * portionPoint and portionSize together describe the image region currently displayed; reload
	 * tests the view against them.
	 */
	protected Dimension 		   portionSize = new Dimension(0, 0);			/* The full image region represented by the currently held
																			 * portion of the image*/
	protected Dimension			   portionSize2 = null;					/* The size of the portion CURRENTLY being loaded, or null */
    protected int                  theLevel = 0;						/* The level of the JPEG2000 image, so 0 is full res, 1 is 1/2 etc. */
    protected Point                newlyCalculatedPoint;				/* The point defining the top left of the new portion we are loading */
    protected boolean              busy = false;						/* true when waiting for an image download to finish */
    protected CollectionKey        collectionKey;						/* The collection key used for this viewport */
    protected boolean              imageFlushable = true;			    /* Determines whether or not the current image can be flushed from memory */
    protected boolean              viewportFlushed = false;				/* Determines whether or not the viewport has been flushed */
    protected Jp2PortionLoader     loader = null;						/* The worker thread fetching the currently-desired portion, or null */
    protected boolean              continueReloading = true;			/* For keeping track of whether or not to continue paused reloads */


	/**
    * Construct an empty viewport.
    */
    public Jp2VirtualViewport() {

        theView.setView(thePortionHolder);
        add(theView);

    }

    /**
    * Construct a viewport with a file URL, a level, and an image viewer.
    */
    public Jp2VirtualViewport(String aFile, int level, ImageViewer anImageViewer) {

        super();
        theFile = aFile;
        theLevel = level;
        theImageViewer = anImageViewer;
        // The viewer also serves as the collection key passed to each loader, so the constructor
        // requires a viewer that is not null.
        collectionKey = theImageViewer;
        thePortionHolder.setBackground(CollectionConfiguration.RULE_COLOR);
        theView.setView(thePortionHolder);
        setLayout(new BorderLayout());
        add(theView, BorderLayout.CENTER);

    }

   /**
    * Let you set whether or not the current image you are using is flushable.
    */
    public void markCurrentImageFlushable(boolean flushable) {

        imageFlushable = flushable;

    }

   /**
    * Used to flush the current image, which is contained in thePortionIcon.
    */
    public void flushCurrentImage() {

        // If the current image is supposed to be flushable (default is yes).
        if ( (thePortionIcon != null) && imageFlushable) {

            Image imageToFlush = thePortionIcon.getImage();

            if (imageToFlush != null) {
                imageToFlush.flush();
            }

        } else {

            // A non-flushable image is skipped only once; the flag is reset so the next replaced
            // image gets flushed.
            markCurrentImageFlushable(true);

        }

    }

   /**
    * Call this as appropriate to totally remove all the contained segments of the viewport.
    */
    public void flush() {

        // Set the viewport to tell the currently active loader to quit.
        if (loader != null) {
            // Tells a loader still running that its result is unwanted; viewportFlushed also makes
            // its completion callbacks do nothing.
            loader.setStillNeeded(false);
        }

        // Set the viewport flushed
        viewportFlushed = true;

        // Flush the current image
        flushCurrentImage();

        // Null it all out
        if (thePortionHolder != null) {
            thePortionHolder.removeAll();
        }

        if (thePortionLabel != null) {
            thePortionLabel.setIcon(null);
        }

        if (theView != null) {
            theView.setView(null);
        }

        thePortionIcon = null;
        thePortionHolder = null;
        theView = null;
        thePortionLabel = null;
        theImageViewer = null;
        loader = null;

    }

   /**
    * Used for telling Jp2VirtualViewport that it is currently busy loading.
    * When busy is true, reload will not start a new portion load.
    */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

   /**
    * Sets the image viewer that holds this viewport, also used as the collection key.
    */
    public void setImageViewer(ImageViewer anImageViewer) {
        theImageViewer = anImageViewer;
        collectionKey = anImageViewer;
    }

   /**
    * Sets the file URL that we start with
    */
    public void setFile(String aFile) {
        theFile = aFile;
    }

   /**
    * Sets the level of the image we're dealing with.
    */
    public void setLevel(int level)
    {
        theLevel = level;
    }

    /**
    * Determines the virtual size of this container's image.
    */
    public Dimension getVirtualSize()
    {
        return virtualSize;
    }

   /**
    * Sets the total virtual size represented by all the portions in this viewport
    */
    public void setVirtualSize(Dimension d)
    {
        virtualSize = d;
        thePortionHolder.setPreferredSize(d);
        // The holder's preferred size and the JViewport's view size must match, or scrolling would
        // stop short of the virtual image.
        theView.setViewSize(d);
    }

   /**
    * Sets the ImageIcon to display in the viewport.
    */
    public void setView(ImageIcon theImage, int left, int top)
    {

        if(thePortionLabel != null)
        {
            thePortionHolder.remove(thePortionLabel);
        }

        // The previous icon is flushed before it is replaced so its native image memory is
        // released unless it was marked non-flushable.
        flushCurrentImage();
        thePortionIcon = theImage;
        thePortionLabel = new JLabel(thePortionIcon);
        thePortionHolder.add(thePortionLabel);
        portionPoint = new Point(left, top);
        portionSize = new Dimension(theImage.getIconWidth(), theImage.getIconHeight());

        // getIconWidth and getIconHeight return -1 when the image size is not yet known; the error
        // is only logged and the -1 values are kept.
        if ((portionSize.width == -1) || (portionSize.height == -1))
        {
            debugOut("Error -> portion size is not set: " + portionSize);
        }

        thePortionLabel.setLocation(left, top);
        // thePortionHolder has no layout manager, so the label needs an explicit location and size
        // or it would not be displayed.
        thePortionLabel.setSize(thePortionLabel.getPreferredSize());

        debugOut("Portion label's bounds: " + thePortionLabel.getBounds());

    }

    public Rectangle calculateJP2PortionRect(Rectangle viewRect, Dimension imageSize)
    {
        return calculatePortionRect(viewRect, imageSize);
    }

   /**
    * Reloads the portion of its image from the server that is currently visible to the client,
    * as well as a considerable distance on its borders.
    * <p>
    * The portion is fetched asynchronously from the server, with the Jp2PortionLoader.  A
    * previously started loader is told that its portion is no longer needed.
    */
    public void reload()
    {

        // If there is no file loaded, then quit
        if(theFile == null)
        {
        	return; // Nothing to load!
        }


        // A paused zoom lens reload is skipped once and reloading is resumed afterwards.
        else if(theImageViewer instanceof ZoomLensImageViewer && !continueReloading)
        {
        	continueReloading = true; // Go ahead and continue reloading like always.
        }

        else
        {

			// OTHERWISE proceed as usual

        	// Get the current viewport position
            Point p = theView.getViewPosition();

			// If the user hasn't already make a portion size box before, go ahead and make one.
            if(portionSize2 == null)
            {
                // portionSize2 is created once from the current portion and then updated in place
                // on each new request.
                portionSize2 = new Dimension(portionSize.width, portionSize.height);
            }

            // No load is needed while the visible extent lies wholly inside the requested portion;
            // reaching an edge triggers a new request.
            if(p.x >= portionPoint.x &&
               p.y >= portionPoint.y &&
               p.x + theView.getExtentSize().width <= portionPoint.x + portionSize2.width &&
               p.y + theView.getExtentSize().height <= portionPoint.y + portionSize2.height)
            {
            	// If we have to, we need to set the zooming status to false.
                if(theImageViewer.isZooming())
                {
                    theImageViewer.setZooming(false);
                }
            }

			// This means that we have encountered an edge of the JP2 window and we need to
			// refresh the image that we now have.
        	else
            {
                // Can't do anything if we're busy.
        		if(!busy)
            	{
                    // Set before the request so that reloads occurring during the fetch cannot
                    // start a second one; it is cleared by the done and error callbacks.
                    busy = true;

                    // Figures the new portion rectangle given the current view
                    Rectangle portionRect = calculatePortionRect(getViewRect(), virtualSize);

                    debugOut("calculated portion rectangle for JP2 - " + portionRect);
        			// portionSize2 records the size being requested now, so the containment test
        			// above uses the requested area before the image arrives.
        			portionSize2.setSize(portionRect.getSize());

                    // We will store this point so that we can use it later in doneLoadingPortion().
                    newlyCalculatedPoint = portionRect.getLocation();
                    portionSize = portionRect.getSize();
        			int jp2width = portionRect.width;
                    int jp2height = portionRect.height;

                    // The requested width and height are capped at the image size, so a view
                    // larger than the image never asks for pixels beyond it.
                    if(portionRect.width > virtualSize.width)
                    {
                        jp2width = virtualSize.width;
                    }

                    if(portionRect.height > virtualSize.height)
                    {
                        jp2height = virtualSize.height;
                    }
        			// Generate the new JP2 portion URL
        			String theURL = Jp2URL.generateJp2URL(theFile, theLevel, portionRect.x, portionRect.y, jp2width, jp2height);

                    if(loader != null)
                    {
                        // Only one loader is meant to be active; the earlier one is marked
                        // unneeded before it is replaced.
                        loader.setStillNeeded(false);
                    }

                    // Make a new loader for this image and start it up.
        			loader = new Jp2PortionLoader(this, theURL, collectionKey);
				    loader.start();
            	}
            }
        }
    }

    /**
     * Adds a 200-pixel buffer, 100 per side, to the view, then shifts it back inside the image.
     * For a view at (50, 0) of size 400×300 in an 1000×800 image, the portion is (0, 0) 600×500.
     */
    public static Rectangle calculatePortionRect(Rectangle viewRect, Dimension imageSize)
    {
        Rectangle portionRect = new Rectangle();

        // Adds our extra space in the X and Y directions
        portionRect.width = viewRect.width + X_BUFFER;
        portionRect.height = viewRect.height + Y_BUFFER;

        // Translates the top left point or the new portion rectangle to the center of the top left buffer
        portionRect.x = viewRect.x - (X_BUFFER / 2);
        portionRect.y = viewRect.y - (Y_BUFFER / 2);

        // If our buffers cause us to blow out of bounds in the X direction,
        // we need to fix it
        if ((portionRect.x + portionRect.width) > imageSize.width)
        {
            // These clamps run before the zero clamps, so when the portion is larger than the
            // image the origin stays at 0 and the portion can extend past the right or bottom
            // edge.
            portionRect.x = imageSize.width - portionRect.width;
        }

        // If our buffers cause us to blow out of bounds in the Y direction,
        // we need to fix this too.
        if ((portionRect.y + portionRect.height) > imageSize.height)
        {
            portionRect.y = imageSize.height - portionRect.height;
        }

        // No negative x's!
        if (portionRect.x < 0)
        {
            portionRect.x = 0;
        }

        // No negative y's!!
        if (portionRect.y < 0)
        {
            portionRect.y = 0;
        }

        return portionRect;
    }

   /**
    * Create a copy of this viewport at a different image size.  This uses
    * Image.getScaledInstance to resize the portion displayed to the user.
    */
    public Jp2VirtualViewport generateScaledInstance(Dimension d)
    {
        Jp2VirtualViewport newView = new Jp2VirtualViewport();

        newView.setVirtualSize(d);

        // No JP2 requests here... we grab the existing image and roll it.
        // Same for the coordinates
        Image image = thePortionIcon.getImage();
        // Maps the icon's pixel size into the new size by the ratio to virtualSize; virtualSize
        // must not be zero or the division throws ArithmeticException.
        Point imageSize = translatePoint(new Point(thePortionIcon.getIconWidth(), thePortionIcon.getIconHeight()), d);

        // Copies our newly sized image with fast scaling, and makes an image icon out of it
        Image scaledImage = image.getScaledInstance((int) imageSize.x, (int) imageSize.y, Image.SCALE_FAST);
        ImageIcon largeImage = new ImageIcon(scaledImage);

        Point imageLocation = translatePoint(portionPoint, d);

        newView.setView(largeImage, imageLocation.x, imageLocation.y);

        return newView;

    }

    protected Point translatePoint(Point p, Dimension d)
    {
        // Integer arithmetic: (300, 200) scaled from a 1000-wide to a 500-wide image gives (150,
        // 100), with truncation toward zero.
        Point newPoint = new Point(((int) p.x * d.width) / virtualSize.width, ((int) p.y * d.height)/ virtualSize.height);

        return newPoint;

    }

   /**
    * Sets the portion rectangle to something else.
    */
    public void setPortionRect(Rectangle portionRect)
    {
        portionPoint = portionRect.getLocation();
        portionSize = portionRect.getSize();
    }

   /**
    * Returns the rectangle that represents the currently-displayed picture portion.
    */
    public Rectangle getPortionRect()
    {
        return new Rectangle(portionPoint, portionSize);
    }

   /**
    * Returns the size of the currently-displayed picture portion.
    */
    public Dimension getPortionSize()
    {
        return portionSize;
    }

   /**
    * Sets the viewport's view position.
    */
    public void setViewPosition(Point p)
    {
        if (theView != null)
        {
            theView.setViewPosition(p);
        }
    }

   /**
    * Gets the current portion extent size.
    */
    public Dimension getExtentSize()
    {
        return theView.getExtentSize();
    }

   /**
    * Gets the scroll position of the contained portions
    */
    public Point getViewPosition()
    {
        return theView.getViewPosition();
    }

   /**
    * Gets the currently-displayed virtual viewport size.
    */
    public Dimension getViewSize()
    {
        return theView.getViewSize();
    }

   /**
    * Gets the currently-displayed view rectangle.
    */
    public Rectangle getViewRect()
    {
        return theView.getViewRect();
    }

   /**
    * Shortcut method for getting the enclosed ImageIcon
    */
    public ImageIcon getImageIcon()
    {
        return thePortionIcon;
    }

   /**
    * Adds a link to this viewport's object, adjusting the font size of annotation links
    * when fonts are scaled dynamically.
    */
    public void addLink(Link link)
    {
        // Annotation fonts grow halfway toward the viewer's font scaling factor: a 12-point font
        // with factor 2.0 becomes 18, then snaps to the nearest available font size.
        if(link instanceof AnnotationLink && theImageViewer.isDynamicallyScalingFonts())
		{
			int oldSize = link.getFont().getSize();
			int newSize = new Float(((1.0 + theImageViewer.getFontScalingFactor())/2.0) * (link.getFont().getSize())).intValue();

			if(newSize != oldSize)
			{
				((AnnotationLink) link).changeFontSize(LinkEditorWindow.getNearestFontSize(newSize));
			}
		}

        thePortionHolder.remove(link);
        // The link is removed first so it is never added twice, and index 0 puts it on top of the
        // portion label in z-order.
        thePortionHolder.add(link, 0);
    }

   /**
    * Removes a link from this viewport's object
    */
    public void removeLink(Link link)
    {
        thePortionHolder.remove(link);
        thePortionHolder.repaint();
    }

   /**
    * Adds a MovableLine to this viewport's object
    */
    public void addMovableLine(MovableLine line)
    {
        thePortionHolder.remove(line);
        thePortionHolder.add(line, 0);
        thePortionHolder.repaint();
    }

   /**
    * Removes a MovableLine from this viewport's object
    */
    public void removeMovableLine(MovableLine line)
    {
        thePortionHolder.remove(line);
        thePortionHolder.repaint();
    }

   /**
    * Adds a RegionMarker to this viewport's object
    */
    public void addRegionMarker(RegionMarker marker)
    {
        thePortionHolder.remove(marker);
        thePortionHolder.add(marker, 0);
        thePortionHolder.repaint();
    }

   /**
    * Removes a RegionMarker from this viewport's object
    */
    public void removeRegionMarker(RegionMarker marker)
    {
        thePortionHolder.remove(marker);
        thePortionHolder.repaint();
    }

   /**
    * Determines the bounds of the portion holder in this viewport's coordinates.
    */
    public Rectangle getImageBounds()
    {
        return SwingUtilities.convertRectangle(thePortionHolder.getParent(), thePortionHolder.getBounds(), this);
    }

   /**
    * Places the newly loaded portion into the viewport for view, replacing the previous
    * contents of the viewport, then checks whether a further reload is needed.
    */
    public void doneLoadingPortion(Image anImage)
    {

        if (!viewportFlushed)
        {

        	// When dynamic scaling is on, the downloaded image is rescaled to the screen before it
        	// is shown, which is why the subclass converts coordinates.
        	if(getRescaler().isDynamicScaling())
        	{
        		anImage = getRescaler().rescaleImageToScreensize(anImage);
        	}

            ImageIcon icon = new ImageIcon(anImage);
            // Uses the origin stored when the request was made, not the current view, since the
            // view may have scrolled during the download.
            setView(icon, newlyCalculatedPoint.x, newlyCalculatedPoint.y);
            theImageViewer.setProgressVisible(false);

            // If we are zooming, we need to set the zooming status to false.
            if(theImageViewer.isZooming())
            {
                theImageViewer.setZooming(false);
            }

            // Used for loading the next image in high res
            InsightConstants.main.getMediaWorkspace().loadNextImage();

            // busy is cleared before reload so that, if the view has already scrolled past the new
            // portion, another request starts at once.
            busy = false;
            reload();
        }

    }

    /**
     * Called when an error occurrs while loading a JP2000 portion.
     *
     * @param anImage the JP2000 portion Image.	If this isn't flushed here, everything that
     * is related to the image (including nasty OS stuff) will not be deleted after this method call.
     */
    public void errorLoadingPortion(Image anImage)
    {
        // Pause reloading when this is a zoom lens viewer that is beyond the image edge
        if(theImageViewer instanceof ZoomLensImageViewer && theImageViewer.isBeyondImageEdge())
        {
            // This flag makes the next zoom lens reload return without loading, which prevents an
            // endless retry loop beyond the image edge.
            continueReloading = false;
        }

        // Nothing more to do once the viewport has been flushed.
        if (!viewportFlushed)
        {

            debugOut("Insight encountered an error while loading JP2 portion.");
            theImageViewer.setProgressVisible(false);

            // If we are zooming, we need to set the zooming status to false.
            if(theImageViewer.isZooming())
            {
            	theImageViewer.setZooming(false);
            }

            // The failed image is flushed here to release its native resources; busy is then
            // cleared so later reloads can try again.
            if (anImage != null)
                anImage.flush();
            busy = false;
        }
    }

	//######################   #debugOut   #############################
    /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     *
     * @param	aString		    the string to be printed
     */
    public static void debugOut(String aString)
    {

        debugOut(aString, 2);

    }

	 /**
     * DEBUG - writes the passed output string to the debug output with the class name prepended
     * at the specified debug level
     *
     * @param	aString		    the string to be printed
     * @param	debugLevel		the debug level to write out at
     */
    public static void debugOut(String aString, int debugLevel)
    {
        Debug.debugOut("Jp2VirtualViewport: " + aString, debugLevel);
    }
}
