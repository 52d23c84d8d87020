package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.MediaViewerListener;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Shows a thumbnail of a MediaViewer and allows the user to reposition the view
 */
public class ControlPanelThumbnail extends JPanel implements MouseListener, MouseMotionListener, MediaViewerListener
{
	/** The default width and height of the thumbnail */
	public static final int DEFAULT_SIZE = 64;

	/** This is the JLabel that holds the image icon */
	JLabel thumbHolder = null;

	/** This is the JPanel that holds the white border */
	JPanel borderHolder = new JPanel();

	/** This is the JLabel that holds the white border */
	JLabel whiteBorder = new JLabel();

	/** This holds the little funky border */
	Border handyBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
			new MatteBorder(1, 1, 1, 1, Color.black));

	StatusBar statusBar;

	/** The MediaViewer that the thumbnail shows */
	MediaViewer sourceViewer = null;

	/** The ImageIcon of the MediaViewer */
	ImageIcon sourceThumbnail = null;

	/** The size of the source image */
	Dimension sourceImageSize = null;

	/** The source image's view bounds */
	Rectangle sourceViewBounds = null;

	/** The maximum length of one side (there will be a five pixel border) */
	int thumbSize;

	/** The width of the thumbnail image */
	int thumbWidth = 0;

	/** The height of the thumbnail image */
	int thumbHeight = 0;

	/** The left edge of the thumbnail image */
	int thumbLeft = 0;

	/** The top edge of the thumbnail image */
	int thumbTop = 0;

	/**
	 * Creates a new ControlPanelThumbnail.
	 * @param statusBar the StatusBar to use for captions from this ControlPanelThumbnail
	 */
	public ControlPanelThumbnail(StatusBar statusBar)
	{
		this(statusBar, DEFAULT_SIZE);
	}

	/**
	 * Creates a new ControlPanelThumbnail.
	 * @param statusBar the StatusBar to use for captions from this ControlPanelThumbnail
	 * @param thumbSize the desired size of the thumbnail (will be used for either the thumbnail's width or height)
	 */
	public ControlPanelThumbnail(StatusBar statusBar, int thumbSize)
	{
		this.statusBar = statusBar;
		this.thumbSize = thumbSize;

		// GUI Initialization
		setLayout(null);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		setOpaque(true);

		// Initialize the border
		borderHolder.setLayout(null);
		borderHolder.setOpaque(false);

		// Create a place to hold the ImageIcon, etc.
		if (InsightConstants.USE_RESOURCE_BUNDLE)
			thumbHolder = new LocaleAwareJLabel();
		else
			thumbHolder = new JLabel()
			{
			};

		thumbHolder.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		thumbHolder.setOpaque(true);
		thumbHolder.addMouseListener(this);
		thumbHolder.addMouseMotionListener(this);

		// Add stuff to the status bar
		CaptionListener listener;
		if (InsightConstants.USE_RESOURCE_BUNDLE)
		{
			listener = new CaptionListener(statusBar, new ResourceBundleString[] { new KeyString("T_CURRENTLY_SELECTED_IMAGE_CLICK") });
			thumbHolder.addMouseListener(listener);
			((LocaleAwareJLabel) thumbHolder).setToolTipText(new ResourceBundleString[] { new KeyString("T_CURRENTLY_SELECTED_IMAGE") });
		}
		else
		{
			listener = new CaptionListener(statusBar, "Currently selected image; click on a new center point to reposition view");
			thumbHolder.addMouseListener(listener);
			thumbHolder.setToolTipText("Currently selected image");
		}

		// Create a place to hold the white border and white border
		whiteBorder.setOpaque(false);
		whiteBorder.setBorder(handyBorder);
		borderHolder.add(whiteBorder);

		// Finish up
		this.add(borderHolder);
		this.add(thumbHolder);
		// Starts empty, with the label sized for thumbSize plus its 5 pixel margin on each side.
		clearView();
	}

	/**
	 * Retrieves the source viewer's thumbnail image.
	 */
	protected ImageIcon retrieveThumbnail(MediaViewer sourceViewer)
	{
		return sourceViewer.getMiniThumbnail();
	}

	/**
	 * Called by a MediaViewer when it's closing.
	 * @param source the closing MediaViewer
	 */
	public void mediaViewerClosing(MediaViewer source)
	{
		// Only unregisters. The thumbnail keeps showing the closing viewer until clearView or
		// setMediaView is called.
		source.removeMediaViewerListener(this);
	}

	/**
	 * Not used, ignore
	 */
	public void resolutionChanged(MediaViewer source)
	{}

	/**
	 * Sets the MediaViewer this ControlPanelThumbnail is displaying.
	 * @param sourceViewer the MediaViewer that's getting shown by this ControlPanelThumbnail
	 */
	public void setMediaView(MediaViewer sourceViewer)
	{
		ImageIcon thumbnail = retrieveThumbnail(sourceViewer);
		// With no thumbnail available, the call changes nothing and the previous view stays shown.
		if (thumbnail == null)
			return;

		ImageIcon oldThumbnail = sourceThumbnail;

		sourceThumbnail = thumbnail;
		sourceImageSize = sourceViewer.getTotalImageSize();
		sourceViewBounds = sourceViewer.getViewportRectangle();

		// Size and layout are recomputed only when the viewer or the thumbnail icon has changed.
		// The image size and viewport are refreshed on every call.
		if (sourceViewer != this.sourceViewer || sourceThumbnail != oldThumbnail)
		{
			this.sourceViewer = sourceViewer;

			thumbWidth = thumbnail.getIconWidth();
			thumbHeight = thumbnail.getIconHeight();

			thumbHolder.setIcon(sourceThumbnail);

			// you never know...
			thumbHolder.setVerticalAlignment(JLabel.CENTER);
			thumbHolder.setHorizontalAlignment(JLabel.CENTER);

			// Move the JLabel with the little icon into position...
			thumbHolder.setBounds(0, 0, thumbSize + 10, thumbSize + 10);

			// Figure out where the image icon's corner will be...
			thumbLeft = ((thumbSize + 10) / 2) - (thumbWidth / 2);
			// Offsets that centre the icon in the label, which is thumbSize plus 10 on each side.
			// With thumbSize 64 and a 64x48 icon: left = 37-32 = 5, top = 37-24 = 13.
			thumbTop = ((thumbSize + 10) / 2) - (thumbHeight / 2);
		}

		// The viewport frame is drawn only for ImageViewer sources. For any other viewer it is
		// collapsed to zero size.
		if (sourceViewer instanceof ImageViewer)
			updateMediaView(sourceViewer);
		else
			whiteBorder.setBounds(0, 0, 0, 0);
	}

	/**
	 * Updates the current MediaView and scales the view correctly.
	 * @param sourceViewer the MediaViewer that's getting shown by this ControlPanelThumbnail
	 */
	public void updateMediaView(MediaViewer sourceViewer)
	{
		// Only updates for the viewer set by setMediaView. Calls from any other viewer, or calls
		// made before a viewer is set, are ignored.
		if (this.sourceViewer == null || this.sourceViewer != sourceViewer)
			return;

		sourceImageSize = sourceViewer.getTotalImageSize();
		sourceViewBounds = sourceViewer.getViewportRectangle();

		// Only sets this if the thumbnail size has been set
		if (thumbWidth > 0 && thumbHeight > 0 && sourceImageSize.width > 0 && sourceImageSize.height > 0)
		{
			borderHolder.setBounds(thumbLeft, thumbTop, thumbWidth, thumbHeight);

			// Figure out the position and size of the white border...
			int borderLeft = -2;
			int borderTop = -2;
			int borderWidth = thumbWidth + 4;
			int borderHeight = thumbHeight + 4;

			// When the source is no wider than the thumbnail, the default frame is kept: 2 pixels
			// outside the thumbnail on each side. Scaling would gain nothing there.
			if (sourceImageSize.width > thumbWidth)
			{
				// Scales the viewport from source-image pixels down to thumbnail pixels. With a
				// 2000-wide image, a 64-wide thumbnail and a viewport at x=500, width 300, the
				// border's left is 500*64/2000 = 16 and its width is 300*64/2000 = 9 (9.6
				// truncated).
				borderLeft = (sourceViewBounds.x * thumbWidth) / sourceImageSize.width;
				borderWidth = (sourceViewBounds.width * thumbWidth) / sourceImageSize.width;
				// A nonzero remainder means the division truncated, so the width is rounded up,
				// making 9.6 into 10. The frame then never comes out smaller than the visible
				// area.
				if ((sourceViewBounds.width * thumbWidth) % sourceImageSize.width != 0)
					borderWidth++;
			}

			if (sourceImageSize.height > thumbHeight)
			{
				borderTop = (sourceViewBounds.y * thumbHeight) / sourceImageSize.height;
				borderHeight = (sourceViewBounds.height * thumbHeight) / sourceImageSize.height;
				if ((sourceViewBounds.height * thumbHeight) % sourceImageSize.height != 0)
					borderHeight++;
			}

			// A viewport that covers the whole width shows the full-image frame, whatever the
			// scaled numbers say.
			if (sourceViewBounds.width >= sourceImageSize.width)
			{
				borderLeft = -2;
				borderWidth = thumbWidth + 4;
			}

			if (sourceViewBounds.height >= sourceImageSize.height)
			{
				borderTop = -2;
				borderHeight = thumbHeight + 4;
			}

			// And put the border in place
			whiteBorder.setBounds(borderLeft, borderTop, borderWidth, borderHeight);
		}

		else
		{
			// Not enough information yet; this is ignored
			debugOut("Hiding white border.");
			debugOut("Thumb width: " + thumbWidth + ", Thumb height: " + thumbHeight);
			// sourceImageSize is dereferenced here, so this branch assumes the viewer returned a
			// non-null size.
			debugOut("sourceImageSize width: " + sourceImageSize.width + ", sourceImageSize height: " + sourceImageSize.height);
			whiteBorder.setBounds(0, 0, 0, 0);
		}
	}

	/**
	 * Clears the thumbnail display of the current media view.
	 */
	public void clearView()
	{
		// Drops the viewer reference, so updateMediaView and mouse handling do nothing until
		// setMediaView is called again.
		sourceThumbnail = null;
		sourceImageSize = null;
		sourceViewBounds = null;
		sourceViewer = null;

		thumbHolder.setIcon(null);
		thumbHolder.setBounds(0, 0, thumbSize + 10, thumbSize + 10);

		borderHolder.setBounds(0, 0, 0, 0);
		whiteBorder.setSize(0, 0);
	}

	/**
	 * Adjusts the position of the view of the MediaView.
	 * @param e the MouseEvent that triggered this
	 */
	public void adjustViewPosition(MouseEvent e)
	{
		if (sourceViewer != null)
		{
			sourceViewBounds = sourceViewer.getViewportRectangle();

			int hitX = e.getX();
			int hitY = e.getY();

			// The click is clamped onto the icon's area, so the enclosing check below always
			// passes once clamping is done.
			if (hitX < thumbLeft)
				hitX = thumbLeft;
			if (hitX > thumbLeft + thumbWidth)
				hitX = thumbLeft + thumbWidth;

			if (hitY < thumbTop)
				hitY = thumbTop;
			if (hitY > thumbTop + thumbHeight)
				hitY = thumbTop + thumbHeight;

			if (hitX >= thumbLeft && hitX <= thumbLeft + thumbWidth && hitY >= thumbTop && hitY <= thumbTop + thumbHeight)
			{
				int left = hitX - thumbLeft;
				int top = hitY - thumbTop;
				// Maps the thumbnail point back to source pixels, then centres the viewport on
				// that point. This assumes sourceImageSize is set, which setMediaView has done for
				// any non-null viewer.
				int icon_left = (left * sourceImageSize.width) / thumbWidth;
				int icon_top = (top * sourceImageSize.height) / thumbHeight;
				int new_left = icon_left - (sourceViewBounds.width / 2);
				int new_top = icon_top - (sourceViewBounds.height / 2);

				// Check boundaries
				if ((new_left + sourceViewBounds.width) > sourceImageSize.width)
					new_left = sourceImageSize.width - sourceViewBounds.width;

				if ((new_top + sourceViewBounds.height) > sourceImageSize.height)
					new_top = sourceImageSize.height - sourceViewBounds.height;

				if (new_top < 0)
					new_top = 0;

				if (new_left < 0)
					new_left = 0;

				// Passes false to setViewPosition.
				sourceViewer.setViewPosition(new Point(new_left, new_top), false);
			}
		}
	}

	/**
	 * Not used.
	 */
	public void mouseClicked(MouseEvent e)
	{}

	/**
	 * Not used
	 */
	public void mouseMoved(MouseEvent e)
	{}

	/**
	 * Changes the position of the view.
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (sourceViewer != null)
			adjustViewPosition(e);

	}

	/**
	 * Changes the position of the view.
	 */
	public void mousePressed(MouseEvent e)
	{
		// Debug level 2 is used by debugOut(String).
		debugOut("Mouse pressed on thubmnail.");
		if (sourceViewer != null)
		{
			debugOut("Adjusting view position.");
			adjustViewPosition(e);
		}
	}

	/**
	 * Changes the position of the view.
	 */
	public void mouseReleased(MouseEvent e)
	{
		// Move to super high resolution
		if (sourceViewer != null && sourceViewer.isViewingPortionalImage())
			sourceViewer.reload();
	}

	/**
	 * Not used
	 */
	public void mouseEntered(MouseEvent e)
	{}

	/**
	 * Not used
	 */
	public void mouseExited(MouseEvent e)
	{}

	/**
	 * Gets this ControlPanelThumbnail as a String.
	 * @return the String form of this ControlPanelThumbnail
	 */
	public String toString()
	{
		return "ControlPanelThumbnail [hash=" + hashCode() + "]";
	}

	/**
	 * Displays a debug message for this class.
	 * @param s the message to display
	 */
	public static void debugOut(String s)
	{
		debugOut(s, Debug.MEDIUM);
	}

	/**
	 * Displays a debug message for this class.
	 * @param s the message to display
	 * @param level the debuging level at which the message will be shown
	 */
	public static void debugOut(String s, int level)
	{
		Debug.debugOut("ControlPanelThumbnail: " + s, level);
	}

}
