/*
 * Displays a loaded JPEG in a JViewport whose view is a chain of panels: viewHolder holds
 * imageHolder, which holds the image label at (0,0) and any links, lines and region markers
 * stacked on top of it. The constructor shows a scaled copy of imageToScale, or a blank label of
 * the target size, until reload starts a JpegImageLoader with this object as its JpegLoadListener.
 * The loader calls back jpegLoadComplete, which installs the image through setView and tells the
 * ImageViewer the zoom is complete, or jpegLoadFailed, which stops zooming and asks the media
 * workspace for the next image. After flush the components are released and both callbacks do
 * nothing.
 */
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
 *	This subclass of <code>VirtualViewport</code> produces a viewport that displays <code>Images</code>
 * 	declared as <code>JPEG</code> images.
 */
public class JpegViewport extends VirtualViewport implements JpegLoadListener
{
	/**
	 * The JViewport that displays the loaded image.
	 */
  	protected JViewport theViewport = new JViewport();

  	/**
  	 * The JPanel that holds the JLabel that sets the loaded image.
  	 */
  	protected JPanel viewHolder = new JPanel(new NoResizeCenterLayout());
	/**
	 * Children of this panel are sized and placed by hand, as the constructor and setView do.
	 */
	protected JPanel imageHolder = new NoLayoutPanel();

	protected JLabel imageLabel;
  	protected ImageIcon imageIcon;

  	protected ImageViewer theImageViewer;
  	protected ImageFile jpegImageFile;
  	protected String cachingId;

  	protected Image imageToScale;
  	protected Dimension scaleDim;

  	protected Image currentImage = null;
  	protected JpegImageLoader loader = null;
 	/**
 	 * Set by reload when it starts a loader; nothing in this class clears it, so setBusy(false) is
 	 * needed before another reload can start a new loader.
 	 */
 	protected boolean busy = false;
 	protected boolean flushed = false;
	protected Dimension virtualSize; // used by subclasses

	public JpegViewport(ImageFile jpegImageFile, ImageViewer anImageViewer, String cachingId, Image imageToScale, Dimension scaleDim)
	{
		super();

		this.jpegImageFile = jpegImageFile;
		this.theImageViewer = anImageViewer;
		this.cachingId = cachingId;
		this.imageToScale = imageToScale;
		this.scaleDim = scaleDim;

		if (imageToScale != null && scaleDim != null && scaleDim.width > 0 && scaleDim.height > 0)
		{
			Image scaledImage = imageToScale.getScaledInstance(scaleDim.width, scaleDim.height, Image.SCALE_FAST);
			ImageWaiter iw = new ImageWaiter(scaledImage);

			// Under a DeployDirector launch, wait at most 10 rounds for the scaled image
			int i = 0;
			// Outside such a launch the loop has no bound, so the constructing thread blocks in 50
			// ms steps until the scaled image is done.
			while (!iw.isDone() && (!InsightConstants.DEPLOY_DIRECTOR_LAUNCH || i < 10))
			{
				i++;
				try {Thread.sleep(50);} catch (InterruptedException exc) {}
			}

			imageIcon = new ImageIcon(scaledImage);
			imageLabel = new JLabel(imageIcon);
			imageLabel.setSize(imageLabel.getPreferredSize());
		}
		else
		{
			imageLabel = new JLabel();

			imageLabel.setBackground(CollectionConfiguration.RULE_COLOR);
			imageLabel.setOpaque(true);
			imageLabel.setPreferredSize(scaleDim);
			imageLabel.setSize(scaleDim);
		}

		imageHolder.setSize(imageLabel.getSize());
		imageHolder.add(imageLabel);
		imageLabel.setLocation(0, 0);

		viewHolder.setBackground(CollectionConfiguration.RULE_COLOR);
		viewHolder.add(imageHolder, BorderLayout.CENTER);

		theViewport.setView(viewHolder);

        setLayout(new BorderLayout());
        this.add(theViewport, BorderLayout.CENTER);

        // Preferred size, view size and virtualSize all start as scaleDim; JpegScalingViewport
        // replaces virtualSize once an image is set.
        Dimension size = scaleDim;
        this.setPreferredSize(size);
        viewHolder.setPreferredSize(size);
        theViewport.setViewSize(size);
        // Set up the default virtualSize
        virtualSize = size;

        theViewport.repaint();
	}

	public void doLayout()
	{
		super.doLayout();
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public void setImageViewer(ImageViewer anImageViewer)
	{
		theImageViewer = anImageViewer;
	}

	public Image getCurrentImage()
	{
		return currentImage;
	}

	public void reload()
	{
		reload(true);
	}

	public void reload(boolean useCache)
	{
		if (!busy)
		{
			busy = true;

			if (theImageViewer != null)
			{
				theImageViewer.setZooming(true);
			}

			// The previous loader is told it is no longer needed, so its later completion or
			// failure callbacks are not passed on to this viewport.
			if (loader != null)
			{
				loader.setStillNeeded(false);
			}

			// The loader's constructor can already call jpegLoadFailed here when the image URL is
			// malformed, and busy then stays true.
			loader = new JpegImageLoader(this, theImageViewer, jpegImageFile, cachingId, scaleDim);
			loader.useCache(useCache);
			loader.start();
		}
		else if (theImageViewer != null)
		{
			// While a load is busy, a second reload only turns off the viewer's zooming flag.
			if (theImageViewer.isZooming())
			{
				theImageViewer.setZooming(false);
			}
		}
	}

	public void setView(Image newImage)
	{
		this.setView(newImage, true);
	}

	protected void setView(Image newImage, boolean repaint)
	{
		currentImage = newImage;
		imageIcon = new ImageIcon(newImage);

		if (imageLabel == null)
		{
			imageLabel = new JLabel();

			imageLabel.setBackground(CollectionConfiguration.RULE_COLOR);
			imageLabel.setOpaque(true);
			imageLabel.setPreferredSize(scaleDim);
			imageLabel.setSize(scaleDim);

			if (imageHolder == null)
			{
				imageHolder = new NoLayoutPanel();

				imageHolder.setSize(imageLabel.getSize());
				imageHolder.add(imageLabel);
				imageLabel.setLocation(0, 0);
			}
		}

		imageLabel.setIcon(imageIcon);

		// The label and imageHolder are resized to the icon because nothing lays them out, so they
		// would otherwise keep the placeholder size.
		imageLabel.setSize(imageIcon.getIconWidth(), imageIcon.getIconHeight());
		imageHolder.setSize(imageLabel.getSize());

		if (repaint)
		{
			theViewport.repaint();
		}
	}

	public void flush()
	{
		// flushed is set first so a jpegLoadComplete arriving from the loader thread during
		// teardown does nothing; afterwards theViewport, imageHolder and the other components are
		// null, so the viewport cannot be reused.
		flushed = true;

		if (loader != null)
		{
			loader.setStillNeeded(false);
			loader.flush();
		}
		if (viewHolder != null)
		{
			viewHolder.removeAll();
		}
		if (imageHolder != null)
		{
			imageHolder.removeAll();
		}
		imageLabel.setIcon(null);
		theViewport.setView(null);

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

	// The following methods are overridden from VirtualViewport

	public Dimension getVirtualSize()
	{
		return virtualSize;
	}

	public void setVirtualSize(Dimension d)
	{
		// Not supported here.
	}

	public Dimension getExtentSize()
	{
		return theViewport.getExtentSize();
	}

	public Point getViewPosition()
	{
		return theViewport.getViewPosition();
	}

	public void setViewPosition(Point p)
	{
		theViewport.setViewPosition(p);
	}

	public Dimension getViewSize()
	{
		return theViewport.getViewSize();
	}

	public Rectangle getViewRect()
	{
		// The null check lets this be called after flush, when it yields null.
		if (theViewport != null)
		{
			return theViewport.getViewRect();
		}
		else
		{
			return null;
		}
	}

	public ImageIcon getImageIcon()
	{
		return imageIcon;
	}

	public void addLink(Link link)
	{
		if (link instanceof AnnotationLink && theImageViewer != null && theImageViewer.isDynamicallyScalingFonts())
		{
		    int oldSize = link.getFont().getSize();
			// The new size lies halfway between the current size and that size times the viewer's
			// factor: at 2.0 a 12-point font gives (1+2)/2*12 = 18, at 0.5 it gives 9, and the
			// result goes through getNearestFontSize.
			int newSize = new Float((1.0 + theImageViewer.getFontScalingFactor()) / 2.0 * link.getFont().getSize()).intValue();

			// Only change the font when the size actually differs
			if(newSize != oldSize)
			{
				((AnnotationLink)link).changeFontSize(LinkEditorWindow.getNearestFontSize(newSize));
			}
		}

		// If the link is already in the imageHolder, remove it so it is not added twice.
		imageHolder.remove(link);

		// Index 0 puts it at the top of the z-order
		imageHolder.add(link, 0);
	}

	public void removeLink(Link link)
	{
		imageHolder.remove(link);
		imageHolder.repaint();
	}

	public void addMovableLine(MovableLine line)
	{
		// If the line is already in the imageHolder, remove it so it is not added twice.
		imageHolder.remove(line);

		// Index 0 puts it at the top of the z-order
		imageHolder.add(line, 0);
		imageHolder.repaint();
	}

	public void removeMovableLine(MovableLine line)
	{
		imageHolder.remove(line);
		imageHolder.repaint();
	}

	public void addRegionMarker(RegionMarker marker)
	{
		// If the marker is already in the imageHolder, remove it so it is not added twice.
		imageHolder.remove(marker);

		// Index 0 puts it at the top of the z-order
		imageHolder.add(marker, 0);
		imageHolder.repaint();
	}

	public void removeRegionMarker(RegionMarker marker)
	{
		imageHolder.remove(marker);
		imageHolder.repaint();
	}

	public Rectangle getImageBounds()
	{
		// imageHolder's bounds are in viewHolder's coordinates, so converting them into this
		// component's space takes in the viewport's scroll offset.
		return SwingUtilities.convertRectangle(imageHolder.getParent(), imageHolder.getBounds(), this);
	}

	// The following are required to be overriden from JpegLoadListener

	public void jpegLoadComplete(Image newImage)
	{
		if (!flushed)
		{
			// A null image keeps the current view, but the viewer is still told the zoom is
			// complete, with null.
			if (newImage != null)
			{
				setView(newImage);
			}

			// Checked again after setView so that a flush made meanwhile suppresses the
			// notification.
			if (!flushed && theImageViewer != null)
			{
				theImageViewer.zoomComplete(newImage);
			}
		}
	}

	public void jpegLoadFailed()
	{
		// Does nothing once flush has cleared theImageViewer; busy is left as it is.
		if (theImageViewer != null)
		{
			theImageViewer.setZooming(false);
			InsightConstants.main.getMediaWorkspace().loadNextImage();
		}
	}
}
