/*
 * Shows a large JP2 image by fetching only the region around what is visible. reload compares the
 * visible area with the portion already loaded; when the view has moved outside it, reload
 * computes a buffered rectangle, builds its URL with Jp2URL and starts a Jp2PortionLoader in the
 * background. The loader reports back through doneLoadingPortion or errorLoadingPortion, which
 * install the image with setView, clear the busy flag and update the viewer's progress and zooming
 * state. The busy flag keeps reload from starting a second load while one is pending, and flush
 * tears the viewport down. Links, lines and region markers share the holder panel with the portion
 * label.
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
 * The Jp2VirtualViewport is a virtual viewport specific to JP2 images. This class
 * supports loading JP2 image segments as determined based on how much of the image
 * is currently visible within the viewport.<p>
 */
public class Jp2VirtualViewport extends VirtualViewport {
	/**
	 * Extra pixels fetched beyond the visible area in each dimension, split evenly between the two
	 * sides, so small scrolls stay inside the loaded portion.
	 */
	public static final int X_BUFFER = 200;
	public static final int Y_BUFFER = 200;
	protected NoLayoutPanel thePortionHolder = new NoLayoutPanel();
	protected JViewport theView = new JViewport();
	protected JLabel thePortionLabel;
	protected ImageIcon thePortionIcon;
	protected ImageViewer theImageViewer = null;
	protected String theFile = null;
	protected Dimension virtualSize = new Dimension(0, 0);
	protected Point portionPoint = new Point(0, 0);
	protected Dimension portionSize = new Dimension(0, 0);
	/**
	 * Size used by reload for the containment test. It is created lazily from portionSize on the
	 * first reload, then updated in place for each new request.
	 */
	protected Dimension portionSize2 = null;
	protected int theLevel = 0;
	/**
	 * Location of the portion currently being requested; doneLoadingPortion places the arriving
	 * image there.
	 */
	protected Point newlyCalculatedPoint;
	/**
	 * True from the moment reload starts a load until a done or error callback clears it.
	 */
	protected boolean busy = false;
	protected CollectionKey collectionKey;
	protected boolean imageFlushable = true;
	protected boolean viewportFlushed = false;
	/**
	 * The current background load; when it is replaced or the viewport is flushed, it is marked as
	 * no longer needed.
	 */
	protected Jp2PortionLoader loader = null;
	/**
	 * Set false after a zoom-lens load fails beyond the image edge; the next reload then skips
	 * loading once and resets it to true.
	 */
	protected boolean continueReloading = true;

	/**
	 * Bare viewport used by generateScaledInstance; it has no file, level or viewer, so reload
	 * returns at once.
	 */
	public Jp2VirtualViewport() {
		theView.setView(thePortionHolder);
		add(theView);
	}

	public Jp2VirtualViewport(String theFile, int theLevel, ImageViewer theImageViewer) {

		this.theFile = theFile;
		this.theLevel = theLevel;
		this.theImageViewer = theImageViewer;
		// The viewer doubles as the collection key handed to each portion loader.
		collectionKey = theImageViewer;

		thePortionHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		theView.setView(thePortionHolder);

		setLayout(new BorderLayout());
		add(theView, BorderLayout.CENTER);
	}

	public void markCurrentImageFlushable(boolean canBeFlushed) {
		imageFlushable =canBeFlushed;
	}

	/**
	 * A false mark spares the current image from one flush only: the else branch resets the flag,
	 * which also happens when there is no icon.
	 */
	public void flushCurrentImage() {

		if (thePortionIcon != null && imageFlushable) {
			Image anImage = thePortionIcon.getImage();

			if (anImage != null)
				anImage.flush();
		}
		else
			markCurrentImageFlushable(true);
	}

	public void flush() {

		if (loader != null)
			loader.setStillNeeded(false);

		// Set before the fields are cleared, so loader callbacks arriving afterwards, which would
		// touch the now null viewer and components, do nothing.
		viewportFlushed = true;
		flushCurrentImage();

		if (thePortionHolder != null)
			thePortionHolder.removeAll();

		if (thePortionLabel != null)
			thePortionLabel.setIcon(null);

		if (theView != null)
			theView.setView(null);

		thePortionIcon = null;
		thePortionHolder = null;
		theView = null;
		thePortionLabel = null;
		theImageViewer = null;
		loader = null;
	}

	public void setBusy(boolean busyState) {
		busy = busyState;
	}

	public void setImageViewer(ImageViewer theImageViewer) {

		this.theImageViewer = theImageViewer;
		this.collectionKey = theImageViewer;
	}

	public void setFile(String theFile) {
		this.theFile = theFile;
	}

	public void setLevel(int theLevel) {
		this.theLevel = theLevel;
	}

	public Dimension getVirtualSize() {
		return virtualSize;
	}

	/**
	 * The same size drives the holder's preferred size and the inner JViewport's view size, so
	 * scrolling ranges cover the full image, not just the loaded portion.
	 */
	public void setVirtualSize(Dimension newSize) {
		virtualSize = newSize;
		thePortionHolder.setPreferredSize(virtualSize);
		theView.setViewSize(virtualSize);
	}

	public void setView(ImageIcon theIcon, int x, int y) {

		// The previous label is removed and its image flushed before the new one replaces it, so
		// the holder keeps a single portion label.
		if (thePortionLabel != null)
			thePortionHolder.remove(thePortionLabel);

		flushCurrentImage();
		thePortionIcon = theIcon;
		thePortionLabel = new JLabel(thePortionIcon);
		thePortionHolder.add(thePortionLabel);
		portionPoint = new Point(x, y);
		// ImageIcon reports -1 for a width or height it does not know; that case is only logged,
		// and the label is still shown.
		portionSize = new Dimension(thePortionIcon.getIconWidth(), thePortionIcon.getIconHeight());

		//if we dont know the size of the portion, we shouldnt be viewing it
		if (portionSize.width == -1 || portionSize.height == -1) {
			debugOut("Error -> portion size is not set: " + portionSize);
                }

		// Bounds are set by hand because the label is placed by coordinates inside the holder.
		thePortionLabel.setLocation(x, y);
		thePortionLabel.setSize(thePortionLabel.getPreferredSize());
		debugOut("Portion label's bounds: " + thePortionLabel.getBounds());
	}

	public Rectangle calculateJP2PortionRect(Rectangle viewRect, Dimension virtSize) {
		return calculatePortionRect(viewRect, virtSize);
	}

	public void reload() {

		if (theFile == null)
			return;

		// Non-zoom-lens viewers always take this branch; a zoom-lens viewer skips it once after
		// continueReloading was cleared.
		if (!(theImageViewer instanceof ZoomLensImageViewer) || continueReloading) {
			Point portionPos = theView.getViewPosition();

			if (portionSize2 == null)
				portionSize2 = new Dimension(portionSize.width, portionSize.height);

			// The visible rectangle must lie wholly inside the loaded portion. For example, a
			// portion at (200,0) sized 600x500 covers a view at (300,50) with extent 400x300,
			// since 700<=800 and 350<=500, so nothing is loaded.
			if (portionPos.x >=
			    portionPoint.x && portionPos.y >= portionPoint.y
			    &&
			    (portionPos.x + theView
			    .getExtentSize()
			    .width) <= (portionPoint.x
			    + portionSize2.width)
			    &&
			    (portionPos.y + theView
			    .getExtentSize()
			    .height) <= (portionPoint.y
			    + portionSize2.height)) {
				if (theImageViewer.isZooming())
					theImageViewer.setZooming(false);
			}
			else if (!busy) {
				// Claimed before any other work, so repeated reload calls during loading fall
				// through without starting another request.
				busy = true;
				Rectangle portionRect = calculatePortionRect(getViewRect(), virtualSize);
				debugOut("calculated portion rectangle for JP2 - " + portionRect);
				// portionSize is set to the requested rectangle now, before the image arrives;
				// setView later replaces it with the icon's actual size.
				portionSize2.setSize(portionRect.getSize());
				newlyCalculatedPoint = portionRect.getLocation();
				portionSize = portionRect.getSize();

				int portionWidth = portionRect.width;
				int portionHeight = portionRect.height;

				// The rectangle can be wider or taller than the image when the image is smaller
				// than the view plus the buffer. Only the URL's width and height are capped; the
				// stored sizes keep the larger values.
				if (portionRect.width > virtualSize.width)
					portionWidth = virtualSize.width;

				if (portionRect.height > virtualSize.height)
					portionHeight = virtualSize.height;

				// The position is in this level's pixel space; Jp2URL multiplies it by 2 to the
				// power of the level.
				String theURL = Jp2URL.generateJp2URL(theFile, theLevel,
								      portionRect.x, portionRect.y,
								      portionWidth, portionHeight);

				// The previous loader is marked as no longer needed before a new one takes its
				// place.
				if (loader != null)
					loader.setStillNeeded(false);

				// load the new portion in the background
				loader = new Jp2PortionLoader(this, theURL, collectionKey);
				loader.start();
			}
		}
		else
			continueReloading = true;
	}

	/**
	 * Grows the view rect by the buffers and centres it, shifts it back inside the image, then
	 * clamps it at zero. With view (300,50,400,300) and a 1000x800 image, the rect is 600x500 at
	 * (200,-50); the bottom edge fits, and y clamps to 0, giving (200,0,600,500). Width and height
	 * are never reduced.
	 */
	public static Rectangle calculatePortionRect(Rectangle viewRect, Dimension virtSize) {
		Rectangle portionRect = new Rectangle();
		portionRect.width = viewRect.width + X_BUFFER;
		portionRect.height = viewRect.height + Y_BUFFER;
		portionRect.x = viewRect.x - X_BUFFER / 2;
		portionRect.y = viewRect.y - Y_BUFFER / 2;

		// The far-edge shift runs before the zero clamp, so a rect larger than the image ends at
		// 0. For a 500-wide image, x becomes -100 and then 0, with width still 600.
		if (portionRect.x + portionRect.width > virtSize.width)
			portionRect.x = virtSize.width - portionRect.width;

		if (portionRect.y + portionRect.height > virtSize.height)
			portionRect.y = virtSize.height - portionRect.height;

		if (portionRect.x < 0)
			portionRect.x = 0;

		if (portionRect.y < 0)
			portionRect.y = 0;

		return portionRect;
	}

	/**
	 * Needs a current portion icon and a nonzero virtual size, since translatePoint divides by it.
	 * The image size and the portion position are both scaled by the ratio of theSize to the
	 * virtual size, using fast scaling.
	 */
	public Jp2VirtualViewport generateScaledInstance(Dimension theSize) {
		Jp2VirtualViewport scaledVP = new Jp2VirtualViewport();
		scaledVP.setVirtualSize(theSize);
		Image scaledImage = thePortionIcon.getImage();
		Point currImgSize =
			new Point(thePortionIcon.getIconWidth(), thePortionIcon.getIconHeight());
		currImgSize = translatePoint(currImgSize, theSize);
		scaledImage = scaledImage.getScaledInstance(currImgSize.x, currImgSize.y, Image.SCALE_FAST);
		scaledVP.setView(new ImageIcon(scaledImage), translatePoint(portionPoint,
									    theSize).x,
				 translatePoint(portionPoint,
						theSize).y);
		return scaledVP;
	}

	/**
	 * Multiplies before dividing to keep integer precision: x=250 with virtual width 1000 and
	 * target width 400 gives 250*400/1000 = 100.
	 */
	protected Point translatePoint(Point p, Dimension theSize) {
		int newX = p.x * theSize.width / virtualSize.width;
		int newY = p.y * theSize.height / virtualSize.height;
		return new Point(newX, newY);
	}

	public void setPortionRect(Rectangle portionRect) {
		portionPoint = portionRect.getLocation();
		portionSize = portionRect.getSize();
	}

	public Rectangle getPortionRect() {
		return new Rectangle(portionPoint, portionSize);
	}

	public Dimension getPortionSize() {
		return portionSize;
	}

	public void setViewPosition(Point theViewPosition) {

		if (theView != null)
			theView.setViewPosition(theViewPosition);
	}

	public Dimension getExtentSize() {
		return theView.getExtentSize();
	}

	public Point getViewPosition() {
		return theView.getViewPosition();
	}

	public Dimension getViewSize() {
		return theView.getViewSize();
	}

	public Rectangle getViewRect() {
		return theView.getViewRect();
	}

	public ImageIcon getImageIcon() {
		return thePortionIcon;
	}

	public void addLink(Link link) {

		if (link instanceof AnnotationLink &&
		    theImageViewer.isDynamicallyScalingFonts()) {

			int oldFontSize = link.getFont().getSize();
			// The new size is the average of 1 and the viewer's factor, times the old size. A
			// factor of 0.5 on a 20-point font gives 0.75*20 = 15, which is then snapped to the
			// nearest size the link editor offers.
			int newFontSize = new Float((1.0 + theImageViewer.getFontScalingFactor()) / 2.0
						    * link.getFont().getSize()).intValue();

			if (newFontSize != oldFontSize)
				((AnnotationLink)link).changeFontSize(LinkEditorWindow
					.getNearestFontSize(newFontSize));
		}

		// Removing first keeps a single copy. Index 0 puts the overlay above the portion label,
		// since Swing paints lower-index children on top; lines and markers follow the same rule.
		thePortionHolder.remove(link);
		thePortionHolder.add(link, 0);
	}

	public void removeLink(Link link) {
		thePortionHolder.remove(link);
		thePortionHolder.repaint();
	}

	public void addMovableLine(MovableLine line) {
		thePortionHolder.remove(line);
		thePortionHolder.add(line, 0);
		thePortionHolder.repaint();
	}

	public void removeMovableLine(MovableLine line) {
		thePortionHolder.remove(line);
		thePortionHolder.repaint();
	}

	public void addRegionMarker(RegionMarker marker) {
		thePortionHolder.remove(marker);
		thePortionHolder.add(marker, 0);
		thePortionHolder.repaint();
	}

	public void removeRegionMarker(RegionMarker marker) {
		thePortionHolder.remove(marker);
		thePortionHolder.repaint();
	}

	/**
	 * Converts the holder's bounds from its parent, the inner JViewport, into this component's
	 * coordinates.
	 */
	public Rectangle getImageBounds() {
		return SwingUtilities.convertRectangle(thePortionHolder.getParent(),
						       thePortionHolder.getBounds(), this);
	}

	/**
	 * Callback for a finished load. When dynamic scaling is on, the image is first rescaled to the
	 * screen, then placed at the point reload stored.
	 */
	public void doneLoadingPortion(Image theImage) {

		if (!viewportFlushed) {

                        //resize this image
                        if ( getRescaler().isDynamicScaling() )
                                theImage = getRescaler().rescaleImageToScreensize(theImage);

			setView(new ImageIcon(theImage), newlyCalculatedPoint.x, newlyCalculatedPoint.y);
			theImageViewer.setProgressVisible(false);

			if (theImageViewer.isZooming())
				theImageViewer.setZooming(false);

			InsightConstants.main.getMediaWorkspace().loadNextImage();
			// busy must be false before the reload call, or reload could not start another load.
			// That reload picks up any scrolling that happened while this portion was loading.
			busy = false;
			reload();
		}
	}

	public void errorLoadingPortion(Image theImage) {

		// Flags a zoom-lens load that failed beyond the image edge, so the next reload skips
		// loading.
		if (theImageViewer instanceof ZoomLensImageViewer &&
			theImageViewer.isBeyondImageEdge())
			continueReloading = false;

		if (!viewportFlushed) {
			debugOut(
				  "Insight encountered an error while loading JP2 portion.");
			theImageViewer.setProgressVisible(false);

			if (theImageViewer.isZooming())
				theImageViewer.setZooming(false);

			if (theImage != null)
				theImage.flush();
			// busy is cleared without installing a view, so a later reload can request the area
			// again.
			busy = false;
		}
	}

	public static void debugOut(String s) {
		debugOut(s, Debug.MEDIUM);
	}

	public static void debugOut(String s, int debugLevel) {
		Debug.debugOut("Jp2VirtualViewport: " + s, debugLevel);
	}
}
