/*
 * Shows a large SID image through a Swing viewport while holding only one loaded portion of it:
 * the inner panel is sized to the whole virtual image, and the portion is placed on it as a label
 * at its offset. reload checks whether the visible rectangle has left the loaded portion, computes
 * a buffered portion rectangle, builds a SID URL and starts a SidPortionLoader with this viewport.
 * doneLoadingPortion installs the result through setView and calls reload again, so panning done
 * during a load is caught up. The busy flag allows one request at a time, and newlyCalculatedPoint
 * carries the portion's location from reload to doneLoadingPortion. Links, lines and region
 * markers share the panel, above the image.
 */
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
 * <strong>SidVirtualViewport</strong>. A wrapper class for JViewport, which
 * mimics the behavior of a viewport that represents a larger image but whose
 * contents are only a portion of that image. In such a case, the underlying
 * image must be loaded as an image portion and displayed.<P>
 *
 * <p>
 *
 * Specific to images loaded through SIDs, this class has the capability of
 * reloading portions when the user pans or zooms into the image in question,
 * and keeps track of the portion of the image that is loaded, so as such, is
 * capable of choosing the correct portion when the user pans around the
 * image.<P>
 */

public class SidVirtualViewport extends VirtualViewport
{
	/**
	 * Extra pixels added to the portion's width beyond the visible width, split half to each side
	 * by calculatePortionRect; Y_BUFFER does the same for height.
	 */
	public final static int X_BUFFER = 200;
	public final static int Y_BUFFER = 200;

	/**
	 * Sized to the whole virtual image by setVirtualSize; setView places the portion label on it
	 * with its own setLocation and setSize.
	 */
	protected NoLayoutPanel thePortionHolder = new NoLayoutPanel();
	protected JViewport theView = new JViewport();

	protected ImageIcon thePortionIcon;
	protected JLabel thePortionLabel;

	protected ImageViewer theImageViewer = null;

        protected String theFile = null;
        protected Dimension virtualSize = new Dimension(0,0);
        /**
         * Location and size of the loaded portion in virtual-image coordinates; reload compares
         * the visible rectangle against these two.
         */
        protected Point portionPoint = new Point(0,0);
        protected Dimension portionSize = new Dimension(0,0);
        protected int theLevel = 0;
        /**
         * Location of the portion being requested, set by reload and read by doneLoadingPortion
         * when the image arrives.
         */
        protected Point newlyCalculatedPoint;
	/**
	 * True while a portion request is outstanding; cleared by doneLoadingPortion and
	 * errorLoadingPortion.
	 */
	protected boolean busy = false;
	protected CollectionKey collectionKey;

	/**
	 * When false, the next flushCurrentImage leaves the current image alone and sets this back to
	 * true.
	 */
	protected boolean imageFlushable = true;
	protected boolean viewportFlushed = false;

        protected SidPortionLoader loader = null;

	/**
	 * Set false by errorLoadingPortion for a zoom lens beyond the image edge; the next reload then
	 * starts no load and only sets it back to true.
	 */
	protected boolean continueReloading = true;


	/** 
     * constructors
     */

	public SidVirtualViewport()
	{
        // Has no file, viewer or collection key, so reload does nothing until setFile is called.
        super();
        theView.setView(thePortionHolder);
        add(theView);
	}

	public SidVirtualViewport(String aFile, int level, ImageViewer anImageViewer)
	{
		theFile = aFile;
		theLevel = level;
		theImageViewer = anImageViewer;
		// The viewer must also implement CollectionKey, or this cast throws ClassCastException.
		collectionKey = (CollectionKey)theImageViewer;

		thePortionHolder.setBackground(CollectionConfiguration.RULE_COLOR);

		theView.setView(thePortionHolder);

		setLayout(new BorderLayout());
        add(theView, BorderLayout.CENTER);
	}

	public void markCurrentImageFlushable(boolean flushable)
	{
		imageFlushable = flushable;
	}

	public void flushCurrentImage()
	{
		if(thePortionIcon != null && imageFlushable)
		{
			Image imageToFlush = thePortionIcon.getImage();

			if(imageToFlush != null)
			{
				imageToFlush.flush();
			}
		}
		else
		{
			// A single skipped flush re-arms flushing for the next call.
			markCurrentImageFlushable(true);
		}
	}

        public void flush()
        {
                // The loader is told first, and viewportFlushed is set before the components are
                // nulled, so a load callback that arrives later is ignored.
                if ( loader != null ) loader.setStillNeeded(false);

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

				thePortionIcon = null;
				thePortionHolder = null;
				theView = null;
				thePortionLabel = null;
				theImageViewer = null;

                // Make sure loader ceases to exist
                loader = null;
        }

	public void setBusy(boolean busy)
	{
        this.busy = busy;
	}

        public void setImageViewer(ImageViewer anImageViewer)
        {
                theImageViewer = anImageViewer;
                collectionKey = (CollectionKey)theImageViewer;
        }

        public void setFile(String aFile)
        {
                theFile = aFile;
        }

        public void setLevel(int level)
        {
                theLevel = level;
        }

	/**
	 * Returns the actual size of the virtual viewport, not the portion size.
	 */
        public Dimension getVirtualSize()
        {
        	return virtualSize;
        }

        /**
         * Both the preferred size and the view size are set so the viewport scrolls over the whole
         * virtual image, not just the portion.
         */
        public void setVirtualSize(Dimension d)
        {
                virtualSize = d;
                thePortionHolder.setPreferredSize(d);
				theView.setViewSize(d);
        }

        public void setView(ImageIcon theImage, int left, int top)
        {
                if(thePortionLabel != null)
                {
                        thePortionHolder.remove(thePortionLabel);
                } 

				// The previous portion image is flushed before the new icon replaces it, unless
				// markCurrentImageFlushable(false) asked to keep it.
				flushCurrentImage();
				
                thePortionIcon = theImage;
                thePortionLabel = new JLabel(thePortionIcon);

				thePortionHolder.add(thePortionLabel);

                portionPoint = new Point(left, top);
                portionSize = new Dimension(theImage.getIconWidth(), theImage.getIconHeight());

                // ImageIcon reports -1 for a dimension it does not know.
                if (portionSize.width == -1 || portionSize.height == -1)
                {
                	debugOut("Error -> portion size is not set: " + portionSize);
                }

                thePortionLabel.setLocation(left, top);
                // The preferred size is the icon size, so the label covers exactly the portion at
                // (left, top).
                thePortionLabel.setSize(thePortionLabel.getPreferredSize());

                debugOut("Portion label's bounds: " + thePortionLabel.getBounds());
        }

        public Rectangle calculateSIDPortionRect(Rectangle viewRect, Dimension imageSize)
        {
        	return calculatePortionRect(viewRect, imageSize);
        }

        public void reload()
        {
                if (theFile != null)
                {
                		// Skips one reload after a zoom-lens edge error, which stops repeated
                		// failing requests.
                		if ((theImageViewer instanceof ZoomLensImageViewer) && !continueReloading) {
                				continueReloading = true;
                		}
                		else {
                				Point p = theView.getViewPosition(); 

                				// True when any edge of the visible rectangle lies outside the
                				// loaded portion. Portion (100,100) size 600x500 with view at
                				// (150,120) and extent 400x300: 550<=700 and 420<=600, so nothing
                				// loads; panning to x=350 gives 750>700 and a load starts.
                				if (
                						p.x < portionPoint.x ||
                						p.y < portionPoint.y ||
                						p.x + theView.getExtentSize().width > portionPoint.x + portionSize.width ||
                						p.y + theView.getExtentSize().height > portionPoint.y + portionSize.height
                				)
                				{
                						// While busy the request is dropped; doneLoadingPortion
                						// calls reload again after clearing busy.
                						if(!busy)
                						{
                								busy = true;

                								Rectangle portionRect = calculatePortionRect(getViewRect(), virtualSize);

                								debugOut("calculated portion rectangle for SID - " + portionRect);

                								newlyCalculatedPoint = portionRect.getLocation();

                								// portionSize takes the new size now, while
                								// portionPoint changes only when setView installs
                								// the loaded image.
                								portionSize = portionRect.getSize();

                								String theURL = SidURL.generateSidURL(theFile,
                                        	                        theLevel, portionRect.x, portionRect.y, portionRect.width, portionRect.height);

                								// The previous loader is marked as no longer needed
                								// before it is replaced.
                								if ( loader != null ) loader.setStillNeeded(false);
                								loader = new SidPortionLoader(this, theURL, collectionKey);
		
                								loader.start();
                						}
                				}
                				else
                				{
                						// The view already lies inside the portion, so any zoom in
                						// progress is marked finished.
                						if (theImageViewer.isZooming()) theImageViewer.setZooming(false);
                				}
                		}
                }
        }

        /**
         * Grows the view rectangle by the buffers and keeps it inside the image. View
         * (50,30,400,300) in 1000x800 gives 600x500 at (-50,-70), clamped to (0,0). View
         * (700,500,400,300) gives (600,400); 1200>1000 moves x to 400 and 900>800 moves y to 300.
         * Width and height are never reduced.
         */
        public static Rectangle calculatePortionRect(Rectangle viewRect, Dimension imageSize)
        {
        	Rectangle portionRect = new Rectangle();

        	portionRect.width = viewRect.width + X_BUFFER;
            portionRect.height = viewRect.height + Y_BUFFER;

            portionRect.x = viewRect.x - (X_BUFFER / 2);
            portionRect.y = viewRect.y - (Y_BUFFER / 2);

			if (portionRect.x + portionRect.width > imageSize.width)
			{
				portionRect.x = imageSize.width - portionRect.width;
			}

			if (portionRect.y + portionRect.height > imageSize.height)
			{
				portionRect.y = imageSize.height - portionRect.height;
			}
				
			// The left and top clamps run after the right and bottom shifts, so for a portion
			// larger than the image the origin wins and the portion runs past the far edge.
			if (portionRect.x < 0)
			{
				portionRect.x = 0;
			}
				
			if (portionRect.y < 0)
			{
				portionRect.y = 0;
			}

			return portionRect;
        }

        /**
         * Scales the loaded portion and its location by the ratio d/virtualSize with SCALE_FAST.
         * The returned viewport has no file, so it never reloads; thePortionIcon must be set.
         */
        public SidVirtualViewport generateScaledInstance(Dimension d)
        {
                SidVirtualViewport newView;
                Point imageSize;
                Image scaledImage;
                Image image;
                ImageIcon largeImage;

                newView = new SidVirtualViewport();
                newView.setVirtualSize(d);

                image = thePortionIcon.getImage();
                imageSize = translatePoint(new Point(thePortionIcon.getIconWidth(), thePortionIcon.getIconHeight()), d);
                scaledImage = image.getScaledInstance(imageSize.x, imageSize.y, Image.SCALE_FAST);
                largeImage = new ImageIcon(scaledImage);
                Point imageLocation = translatePoint(portionPoint, d);

                newView.setView(largeImage, imageLocation.x, imageLocation.y);

                return newView;
        }

        /**
         * Multiplies before dividing in integer math: (300,200) with virtual 1000x800 and d
         * 500x400 gives (150,100). virtualSize must have nonzero width and height, or the division
         * throws ArithmeticException.
         */
        protected Point translatePoint(Point p, Dimension d)
        {
                Point newPoint = new Point(((p.x * d.width) / virtualSize.width),
                                        ((p.y * d.height) / virtualSize.height));

                return newPoint;
        }

        public void setPortionRect(Rectangle portionRect)
        {
        	portionPoint = portionRect.getLocation();
        	portionSize  = portionRect.getSize();
        }

        public Rectangle getPortionRect()
        {
        	return new Rectangle(portionPoint, portionSize);
        }

        public Dimension getPortionSize()
        {
        	return portionSize;
        }

        public void setViewPosition(Point p)
        {
		// theView is null after flush.
		if(theView != null)
		{
			theView.setViewPosition(p);
		}
        }

        public Dimension getExtentSize() { return theView.getExtentSize(); }
        public Point getViewPosition() { return theView.getViewPosition(); }
        public Dimension getViewSize() { return theView.getViewSize(); }
        public Rectangle getViewRect() { return theView.getViewRect(); }

        public ImageIcon getImageIcon()
        {
                return thePortionIcon;
        }

        public void addLink(Link link)
        {
			// With dynamic font scaling the font moves halfway toward the fully scaled size:
			// factor 2.0 and size 12 give (1+2)/2*12 = 18, then rounded to a size the link editor
			// offers.
			if(link instanceof AnnotationLink && theImageViewer.isDynamicallyScalingFonts())
			{
				int oldSize = link.getFont().getSize();
				int newSize = new Float(
						(1.0 + theImageViewer.getFontScalingFactor()) / 2.0 * link.getFont().getSize()).intValue();
				
				if(newSize != oldSize)
				{

					((AnnotationLink)link).changeFontSize(LinkEditorWindow.getNearestFontSize(newSize));
				}
			}
        	// Removing first avoids a duplicate; index 0 makes Swing paint the link above the
        	// portion label. Lines and markers below follow the same order.
        	thePortionHolder.remove(link);
        	thePortionHolder.add(link, 0);
        }

        public void removeLink(Link link)
        {
                thePortionHolder.remove(link);
                thePortionHolder.repaint();
        }

        public void addMovableLine(MovableLine line)
        {
                thePortionHolder.remove(line);
                thePortionHolder.add(line, 0);
                thePortionHolder.repaint();
        }

        public void removeMovableLine(MovableLine line)
        {
                thePortionHolder.remove(line);
                thePortionHolder.repaint();
        }

        public void addRegionMarker(RegionMarker marker)
        {
                thePortionHolder.remove(marker);
                thePortionHolder.add(marker, 0);
                thePortionHolder.repaint();
        }

        public void removeRegionMarker(RegionMarker marker)
        {
                thePortionHolder.remove(marker);
                thePortionHolder.repaint();
        }

        /**
         * The holder's bounds are relative to the inner viewport, which moves it to negative
         * offsets when scrolled; converting gives the image's position in this component.
         */
        public Rectangle getImageBounds()
        {
        	return SwingUtilities.convertRectangle(
				thePortionHolder.getParent(), thePortionHolder.getBounds(), this);
        }

		/**
		 * Runs the end of a load started by reload. The image is rescaled when dynamic scaling is
		 * on and placed at newlyCalculatedPoint; the progress display and zoom state are cleared,
		 * and the media workspace moves to its next image. busy is cleared before reload so that
		 * reload can fetch the area the user panned to meanwhile.
		 */
		public void doneLoadingPortion(Image anImage)
		{
			// did we get flushed, too?
			if (!viewportFlushed)
			{
					if (getRescaler().isDynamicScaling())
					{
							anImage = getRescaler().rescaleImageToScreensize(anImage);
					}		

					ImageIcon icon = new ImageIcon(anImage);

					setView(icon, newlyCalculatedPoint.x, newlyCalculatedPoint.y);
					theImageViewer.setProgressVisible(false);
					if (theImageViewer.isZooming()) theImageViewer.setZooming(false);
					InsightConstants.main.getMediaWorkspace().loadNextImage();

					busy = false;
					reload();
			}
		}
		
		/**
		 * The zoom-lens edge check runs even after a flush. busy is cleared so a later reload can
		 * retry; portionPoint keeps the old location.
		 */
		public void errorLoadingPortion(Image anImage)
		{
			if ((theImageViewer instanceof ZoomLensImageViewer) && theImageViewer.isBeyondImageEdge()) {
					continueReloading = false;
			}

			if (!viewportFlushed) {
					debugOut("Insight encountered an error while loading SID portion.");
					theImageViewer.setProgressVisible(false);
					if (theImageViewer.isZooming()) theImageViewer.setZooming(false);
					anImage.flush();
					busy = false;
			}
		}


		/**
		 * Outputs the passed string using Debug.debugOut as a
		 * debug constant of 2 (debug);
		 * @param s String the string to send to debug out.
		 * @see com.talrabex.insight.server.Debug#debugOut
		 */
		public static void debugOut(String s)
		{
			// Level 2 is the debug level, as described above.
			debugOut(s, 2);
		}

		public static void debugOut(String s, int level)
		{
			Debug.debugOut("SidVirtualViewport: " + s, level);
		}

}
