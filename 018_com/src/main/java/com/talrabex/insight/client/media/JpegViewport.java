package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.NoLayoutPanel;
import com.talrabex.insight.client.layouts.NoResizeCenterLayout;
import com.talrabex.insight.client.links.AnnotationLink;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.links.LinkEditorWindow;
import com.talrabex.insight.client.mediaworkspace.MovableLine;
import com.talrabex.insight.client.mediaworkspace.RegionMarker;
import com.talrabex.insight.server.ImageFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * A jpeg component, a custom port that consists of a viewport with an
 * imageicon on it, and onto which are placed links, movable lines and
 * region markers.
 */
public class JpegViewport extends VirtualViewport implements JpegLoadListener
{
    /** The viewport that contains the view holder. */ 
    protected JViewport theViewport = new JViewport();

    /** The panel inside the viewport that holds the imageHolder. */
    protected JPanel viewHolder = new JPanel(new NoResizeCenterLayout()); 

    /** The container that holds the imageLabel and the links, lines and markers. */
    protected JPanel imageHolder; 

    /** The label upon which the image is placed (this is placed inside the imageHolder). */
    protected JLabel imageLabel; 

    /** The image needed by the label. */
    protected ImageIcon imageIcon; 

    /** The ImageViewer that holds this jpegViewport. */
    protected ImageViewer theImageViewer;

    /** The ImageFile rendered by this viewport. */
    protected ImageFile jpegImageFile; 

    /** The caching id. */
    protected String cachingId; 

    /** The image to scale */
    protected Image imageToScale; 

    /* the scaling dimensions */
    protected Dimension scaleDim; 

    /** The current Image in use. */
    protected Image currentImage = null; 

    /** Used to help load the image. */
    protected JpegImageLoader loader = null; 

    /** Can be modified by child classes. */
    protected boolean busy = false;   

    /** True if the object has been flushed. */ 
    protected boolean flushed = false;  

    /** The virtual size that we support. */
    protected Dimension virtualSize;


	/**************************************************************
	 **************************************************************
	 ****        CONSTRUCTORS METHODS BELOW THIS POINT          ***
	 **************************************************************
	 **************************************************************/

	/**
	 * Create a jpeg component in a viewport, showing the given image scaled to scaleDim
	 * or, without one, an empty label of that size.
	 *
	 * @param scaleDim The size of the view.
	 */
	public JpegViewport(ImageFile jpegImageFile, ImageViewer theImageViewer, String cachingId, Image imageToScale, Dimension scaleDim)
	{
		this.jpegImageFile = jpegImageFile;
		this.theImageViewer = theImageViewer;
		this.cachingId = cachingId;
		this.imageToScale = imageToScale;
		this.scaleDim = scaleDim;

                /** Make the imageLabel held by the scale viewport in the scaled dimensions. */ 
		if( (imageToScale != null) && (scaleDim != null) && (scaleDim.width > 0) && (scaleDim.height >0) )
		{
                    // Initial scaling happens on the constructing thread, which blocks until the
                    // pixels are ready or the failsafe expires.
                    Image scaledImg = imageToScale.getScaledInstance(scaleDim.width, scaleDim.height, Image.SCALE_FAST);
                    // Immediately following the getScaledInstance call, wait for the image to load.
                    ImageWaiter iw = new ImageWaiter(scaledImg);
                		    
		     // On a Director launch the wait stops after 10 polls of 50 ms, about half a second.
		     // Otherwise it waits until the image is done.
		     int yieldCount = 0; //used for failsafe
		     // Failsafe uses yieldCount and the DEPLOY_DIRECTOR_LAUNCH flag.
                    while(!iw.isDone() && (!InsightConstants.DEPLOY_DIRECTOR_LAUNCH || yieldCount < 10)) //on a Director launch we wait at most 1/2 second
                    {
                        yieldCount++;
                        try { Thread.sleep(50); } catch(InterruptedException ie){}
                    }

                    // Once the cap is hit, the icon may be built from a partially loaded image.
                    imageIcon =  new ImageIcon(scaledImg);
                    imageLabel = new JLabel(imageIcon);
                    // The label has no layout manager above it, so it must be sized by hand.
                    imageLabel.setSize(imageLabel.getPreferredSize());
		}

                /** No image to scale, so make the label only as big as the scaleDim. */
		else
		{
			// This branch is taken when there is no image, or when scaleDim is null or not
			// positive. The label is then a rule-coloured placeholder.
			imageLabel = new JLabel(); //instantiate without an image icon.
			imageLabel.setBackground(CollectionConfiguration.RULE_COLOR);
			imageLabel.setOpaque(true);
			imageLabel.setPreferredSize(scaleDim);
			imageLabel.setSize(scaleDim);
		}

		imageHolder = new NoLayoutPanel();

		// The user is only supposed to do things to this, that don't result in a drawing,
		// i.e. setSize etc. does not do a repaint
		//
		imageHolder.setSize(imageLabel.getSize());
		// imageHolder is a NoLayoutPanel, so children keep the bounds set on them.
		imageHolder.add(imageLabel);

		// Important to do this now.
		imageLabel.setLocation(0,0);

		// The rule colour shows wherever the image does not fill the view.
		viewHolder.setBackground(CollectionConfiguration.RULE_COLOR);

		// The imageHolder holds the image label and links.
		// and we add the viewHolder to the viewport.
		viewHolder.add(imageHolder, BorderLayout.CENTER);

		theViewport.setView(viewHolder);

		setLayout(new BorderLayout());
		add(theViewport, BorderLayout.CENTER);

		// theDim is the caller's scaleDim object. The preferred sizes and virtualSize all share
		// it.
		Dimension theDim = scaleDim;

                /** Make the JpegViewport the same size as the scaling dims. */
		setPreferredSize(theDim);

		// Set the view size the same as the scaling dims.
		viewHolder.setPreferredSize(theDim);
		theViewport.setViewSize(theDim);

		virtualSize = theDim;
		theViewport.repaint();
	} //end contructor


	/**************************************************************
	 **************************************************************
	 ****                CLASS METHODS BELOW THIS POINT         ***
	 **************************************************************
	 **************************************************************/
	public void doLayout()
	{
	    super.doLayout();
	}


	/* Marks the viewport as busy; reload does nothing while busy. */
	public void setBusy(boolean flag) { busy = flag; }
	
	public void setImageViewer(ImageViewer v) { theImageViewer = v; }

	public Image getCurrentImage() { return currentImage; }
	
	/**
	 * Re-renders using the current imagefile at the current scaling dimensions.
	 */	
	public void reload() { reload(true); }
	public void reload(boolean useCache)
	{
		// busy is cleared only through setBusy. A second reload while busy only resets the
		// viewer's zooming flag.
		if(busy != true)
		{
			busy = true;

			// Disable the zooming and other buttons while loading.
			if(theImageViewer != null)  theImageViewer.setZooming(true);

			// Stop the current loader so that this newest loader is the one used.
			if(loader != null)  loader.setStillNeeded(false);

			// Each reload uses a new thread, because a Thread cannot be restarted. The previous
			// loader was cancelled first so its late callbacks are ignored.
			loader = new JpegImageLoader(this, theImageViewer, jpegImageFile, cachingId,scaleDim);
			loader.useCache(useCache);
			loader.start();
		}
                
		else { if(theImageViewer != null && theImageViewer.isZooming()) theImageViewer.setZooming(false); }
	}
	
	/**
	 * Set the view and repaint.
         * @param img the scaled buffered image to view.
	 */
	public void setView(Image img) { setView(img, true); }

	/**
	 * You can choose which image you'd like to display in the view. 
         * @param img the scaled buffered image to view.
         * @param reload re- invoke a  <code> repaint() </code>.
	 */
	protected void setView(Image img, boolean reload)
	{
         // The label is created lazily here for subclasses or cases where the constructor did not
         // build one.
         currentImage = img;
         imageIcon = new ImageIcon(img);

         // let JLabel know we changed labels

         if(imageLabel == null)
         {
             imageLabel = new JLabel();
             imageLabel.setBackground(CollectionConfiguration.RULE_COLOR);
             imageLabel.setOpaque(true);
             imageLabel.setPreferredSize(scaleDim);
             imageLabel.setSize(scaleDim);

             // The holder is created only together with a new label. An existing holder is reused.
             if(imageHolder == null)
             {
		 imageHolder = new NoLayoutPanel();

		 // The user is only supposed to do things to this, that don't result in a drawing,
		 // i.e. setSize etc. does not do a repaint
		 //
		 imageHolder.setSize(imageLabel.getSize());
		 imageHolder.add(imageLabel);

		 // Important to do this now.
		 imageLabel.setLocation(0,0);
             }
         }

         imageLabel.setIcon(imageIcon);

         // The label is resized to the icon's size, because nothing lays it out.
         imageLabel.setSize(imageIcon.getIconWidth(), imageIcon.getIconHeight());

	 // The user is only supposed to do things to this, that don't result in a drawing,
	 // i.e. setSize etc. does not do a repaint
	 //
	 imageHolder.setSize(imageLabel.getSize());

         // Pass false when the caller will update sizes and repaint itself.
         if(reload)  theViewport.repaint();
	}

	/**
	 * Stops the loader and releases the components and images.
	 */
	public void flush()
	{
		// Set first, so a loader callback arriving during teardown sees flushed and does nothing.
		flushed = true;

		if(loader != null)
		{
			// The loader is cancelled before its flush, so its pending callbacks stop reaching
			// this viewport.
			loader.setStillNeeded(false);
			loader.flush();
		}

		// To flush all its components use removeAll
		if(viewHolder != null) viewHolder.removeAll();
		if(imageHolder != null) imageHolder.removeAll();

		imageLabel.setIcon(null);
		theViewport.setView(null);

		// After flush the viewport holds no components. Most methods would then fail on the null
		// fields.
		loader = null;
		currentImage = null;
		imageIcon = null;
		viewHolder = null;
		imageLabel = null;
		theViewport = null;
		imageHolder = null;
		theImageViewer = null;
		jpegImageFile = null;
		imageToScale = null;
	}
	
	//=========== Size-methods below this point ==========================

	public Dimension getVirtualSize() { return virtualSize; }
	/**
	 * Virtual size here is fixed at construction or by setView in subclasses. This setter has no
	 * effect.
	 */
	public void setVirtualSize(Dimension d) {}
	public Dimension getExtentSize() { return theViewport.getExtentSize(); }


	/**
	 * Returns the current location of the viewport's view.
	 */
	public Point getViewPosition() { return theViewport.getViewPosition(); }


	/**
	 * Sets the view's position in the viewport's coordinate space.
	 */
	public void setViewPosition(Point p)
	{
		theViewport.setViewPosition(p);
	}
	
	/**
	 * Returns the size of the viewport's view.
	 */
	public Dimension getViewSize() { return theViewport.getViewSize(); }
	
	/* 
	 * Returns the visable rectangle.
	 */
	public Rectangle getViewRect()
	{
		Rectangle s = null;
		// Returns null once the viewport is flushed.
		if(theViewport != null) s = theViewport.getViewRect();
		return s;
	}
	
	/**
	 * Returns the <code>ImageIcon</code> in the labels ImageIcon.
	 */
	public ImageIcon getImageIcon()
	{
		return imageIcon;
	}

	/**
	 *  Adds a Link to the ImageViewport.
	 */
	public void addLink(Link link)
	{ 

		// For annotation links, when fonts scale dynamically, move the font size
		//   toward the image's font scaling factor, using the nearest available size.

		if(link instanceof AnnotationLink)
		{
			if(theImageViewer != null && theImageViewer.isDynamicallyScalingFonts())
			{
				// Preferred font size, based on the change in scale of the image
				int currentFontSize = link.getFont().getSize();
				// The font moves halfway toward the scale. With a factor of 2.0 and size 12, (1 +
				// 2) / 2 × 12 = 18, then the nearest available size is chosen.
				int preferredFontSize = new Float((1.0 + theImageViewer.getFontScalingFactor()) / 2.0 * link.getFont().getSize()).intValue();

				// If a change is in order, find the nearest font size to what we want
				if(preferredFontSize != currentFontSize)
					((AnnotationLink)link).changeFontSize(LinkEditorWindow.getNearestFontSize(preferredFontSize));
			}
		}

		// Removing first prevents a duplicate entry. Index 0 is painted last, so the link sits
		// above the image label.
		imageHolder.remove(link);
		imageHolder.add(link, 0); 

	}

	public void removeLink(Link link)
	{
		imageHolder.remove(link);
		imageHolder.repaint(); //invoke a repaint on the component.
	}

	// add a MovableLine
	public void addMovableLine(MovableLine ml)
	{
	    // As with links, the line is re-added on top of the image.
	    imageHolder.remove(ml);
	    imageHolder.add(ml, 0);
	    imageHolder.repaint();
	}

	// remove a movablelie
	public void removeMovableLine(MovableLine ml)
	{
		imageHolder.remove(ml);
		imageHolder.repaint();
	}

	/**
	 * Adds a RegionMarker to the ImageViewers imageHolder.
	 */
	public void addRegionMarker(RegionMarker rm)
	{
		imageHolder.remove(rm);
		imageHolder.add(rm, 0);
		imageHolder.repaint();
	}

	public void removeRegionMarker(RegionMarker rm)
	{
		imageHolder.remove(rm);
		imageHolder.repaint();
	}

	/**
	 *	Returns the true bounds as a rectangle.
	 */
	public Rectangle getImageBounds()
	{
		// Holder bounds are in viewHolder coordinates and are converted into this component's
		// space.
		Rectangle orig = imageHolder.getBounds(); 
		return SwingUtilities.convertRectangle(imageHolder.getParent(), orig, this);
	}


	/**********************************************************
	 **********************************************************
	 *****      JPEGIMAGE VIEW  CLASS METHODS             *****
	 **********************************************************
	 **********************************************************		
	 */


	/**
	 * Once the jpegLoader has fully loaded the scaled image we are notified and can
	 * put the image into the view.
	 *
	 * @param theImage A buffered image - already fully scaled.
	 */
	public void jpegLoadComplete(Image theImage)
	{
		if(!flushed)
		{
		     if(theImage != null) setView(theImage);
		     // flushed is checked again because setView or a listener may have flushed this
		     // viewport meanwhile.
		     if(!flushed && theImageViewer != null) theImageViewer.zoomComplete(theImage);
		}
	}

	/** Called when the load encountered a problem. */
	public void jpegLoadFailed()
	{
		if(theImageViewer != null)
		{
		// Turning zooming off lets the user ask for another image after a failure.
		theImageViewer.setZooming(false); //Just reset the Zooming so that if the user is playing they can get another image.
		// A failed load moves the media workspace on to its next image.
		InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
	}

} //end JpegViewport
