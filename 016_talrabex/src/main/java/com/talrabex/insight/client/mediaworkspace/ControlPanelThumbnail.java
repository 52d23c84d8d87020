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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * The display of the thumbnail held in the control panel, with a border marking
 * the portion of the image currently in view.
*/
public class ControlPanelThumbnail extends JPanel implements MouseListener, MouseMotionListener,
																																																MediaViewerListener
{
	public static final int DEFAULT_SIZE = 64;

	/**
	 * The holder for the actual thumbnail image
	 */
	JLabel thumbHolder = null;

	JPanel borderHolder = new JPanel();

	/**
 	 * The white border that displays which portion of the total image is being viewed
	 */
	JLabel whiteBorder = new JLabel();

	/**
	 * The black and white border to display around the thumbnail
	 */
	Border handyBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, Color.white),
																					new MatteBorder(1, 1, 1, 1, Color.black));

	/**
	 * The status bar that shows the captions
	 */
	StatusBar statusBar;

	/**
	 * The media viewer to get thumbnail and view information from
	 */
	MediaViewer sourceViewer = null;

	/**
	 * The thumbnail image to display to the user
	 */
	ImageIcon sourceThumbnail = null;

	/**
	 * The size of the image
	 */
	Dimension sourceImageSize = null;

	/**
	 * The bounds of the current view of the image
	 */
	Rectangle sourceViewBounds = null;

	/**
	 * The total allowable size of the thumbnail SANS BORDER
	 */
	int thumbSize;

	/**
	 * Width of the thumbnail image
	 */
	int thumbWidth = 0;

	/**
	 * Height of the thumbnail image
	 */
	int thumbHeight = 0;

	/**
	 * Left placement of the thumbnail image within its holder
	 */
	int thumbLeft = 0;

	/**
	 * Top placement of the thumbnail image within its holder
	 */
	int thumbTop = 0;


	/**
	 * Constructor that sets up the thumbnail with the default size of 64 pixels
	 *
	 * @param statusBar The status bar which shows the captions for the thumbnail
	 */
	public ControlPanelThumbnail(StatusBar statusBar)
	{
		this(statusBar, DEFAULT_SIZE);
	}

	/**
	 * Constructor that sets the allotted space for this thumbnail to the given size
	 *
	 * @param statusBar The status bar which shows the captions for the thumbnail
	 * @param thumbSize The size of the thumbnail, without border
	 */
	public ControlPanelThumbnail(StatusBar statusBar, int thumbSize)
	{
		super();
		this.statusBar = statusBar;
		this.thumbSize = thumbSize;
		// Absolute positioning: the thumbnail and the outline are placed by setBounds, and
		// borderHolder sits over thumbHolder because it is added first.
		setLayout(null);
		setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		setOpaque(true);
		borderHolder.setLayout(null);
		borderHolder.setOpaque(false);

		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			thumbHolder = new LocaleAwareJLabel();
		}
		else
		{
			thumbHolder = new JLabel(){};
		}

		thumbHolder.setBackground(CollectionConfiguration.CONTROL_BACKGROUND);
		thumbHolder.setOpaque(true);

		// Both the press and drag listeners are needed here, because clicking or dragging on the
		// image repositions the view.
		thumbHolder.addMouseListener(this);
		thumbHolder.addMouseMotionListener(this);

		CaptionListener cl;
		if(InsightConstants.USE_RESOURCE_BUNDLE)
		{
			cl = new CaptionListener(statusBar, new ResourceBundleString[] {new KeyString("T_CURRENTLY_SELECTED_IMAGE_CLICK")});
			thumbHolder.addMouseListener(cl);
			((LocaleAwareJLabel)thumbHolder).setToolTipText(new ResourceBundleString[] {new KeyString("T_CURRENTLY_SELECTED_IMAGE")});
		}
		else
		{
			cl = new CaptionListener(statusBar, "Currently selected image; click on a new center point to reposition view");
			thumbHolder.addMouseListener(cl);
			thumbHolder.setToolTipText("Currently selected image");
		}

		whiteBorder.setOpaque(false);
		whiteBorder.setBorder(handyBorder);
		borderHolder.add(whiteBorder);
		add(borderHolder);
		add(thumbHolder);
		// Starts empty, so sourceViewer is null until setMediaView is given a viewer with a
		// thumbnail.
		clearView();
	}

	protected ImageIcon retrieveThumbnail(MediaViewer mediaViewer)
	{
		return mediaViewer.getMiniThumbnail();
	}

	//--------------------------------
	// MEDIA VIEWER LISTENER INTERFACE
	//--------------------------------
	/**
	 * This method is called just before <code>mediaViewer</code> closes
	 */
	public void mediaViewerClosing(MediaViewer mediaViewer){ mediaViewer.removeMediaViewerListener(this); }

	/**
	 * Called after the media viewer has changed resolutions.
	 */
	public void resolutionChanged(MediaViewer mediaViewer) {}

	public void setMediaView(MediaViewer mediaViewer)
	{
		ImageIcon thumb = retrieveThumbnail(mediaViewer);
		// A null thumbnail leaves the whole current state unchanged.
		if(thumb != null)
		{
			ImageIcon oldThumb = sourceThumbnail;

			sourceThumbnail = thumb;
			sourceImageSize = mediaViewer.getTotalImageSize();
			sourceViewBounds = mediaViewer.getViewportRectangle();

			// Only recompute the layout when the viewer or its thumbnail has changed. Each call
			// still refreshes the image size and viewport.
			if(mediaViewer != sourceViewer || sourceThumbnail != oldThumb)
			{
				sourceViewer = mediaViewer;
				thumbWidth = thumb.getIconWidth();
				thumbHeight = thumb.getIconHeight();
				thumbHolder.setIcon(sourceThumbnail);
				thumbHolder.setVerticalAlignment(SwingConstants.CENTER);
				thumbHolder.setHorizontalAlignment(SwingConstants.CENTER);
				thumbHolder.setBounds(0, 0, thumbSize+10, thumbSize+10);
				// Centres the thumbnail in a square of thumbSize+10. For example, with size 64 and
				// an icon 64 by 40, the square is 74, so left is 5 and top is 17.
				thumbLeft = ((thumbSize+10) / 2) - (thumbWidth / 2);
				thumbTop = ((thumbSize+10) / 2) - (thumbHeight / 2);
			}


			// Only image viewers get a viewport outline. For any other media the outline is
			// collapsed to nothing.
			if(mediaViewer instanceof com.talrabex.insight.client.media.ImageViewer)
			{
				updateMediaView(mediaViewer);
			}
			else
			{
				whiteBorder.setBounds(0, 0, 0, 0);
			}
		}
	}

	public void updateMediaView(MediaViewer mediaViewer)
	{
		// Ignores updates from any viewer other than the one currently shown, including all
		// updates after clearView.
		if(sourceViewer != null && sourceViewer == mediaViewer)
		{
			sourceImageSize 		= mediaViewer.getTotalImageSize();
			sourceViewBounds 		= mediaViewer.getViewportRectangle();
			// Only draw the outline when both sizes are positive, since the scaling below divides
			// by the image size. Otherwise the outline is hidden by giving it zero size.
			if((thumbWidth > 0) && (thumbHeight > 0) && (sourceImageSize.width > 0) && (sourceImageSize.height > 0))
			{
				borderHolder.setBounds(thumbLeft, thumbTop, thumbWidth, thumbHeight);
				// The default outline starts 2 pixels outside the thumbnail and is 4 pixels
				// larger, so the two 1-pixel borders sit just around the image.
				int left = -2;
				int top = -2;
				int width = thumbWidth + 4;
				int height = thumbHeight + 4;


				if(sourceImageSize.width > thumbWidth)
				{
					// Scales the viewport into thumbnail pixels by multiplying before dividing, so
					// integer division does not truncate to zero. For example, an image 1000 wide
					// with a thumbnail 50 wide and a viewport at x 400 of width 300 gives left 20
					// and width 15.
					left = (sourceViewBounds.x * thumbWidth) / sourceImageSize.width;
					width = (sourceViewBounds.width * thumbWidth) / sourceImageSize.width;
					// Rounds the width up whenever the division leaves a remainder, so the outline
					// covers the whole viewport instead of stopping a pixel short.
					if((sourceViewBounds.width * thumbWidth) % sourceImageSize.width != 0) width++;
				}
				if(sourceImageSize.height > thumbHeight)
				{
					top =  (sourceViewBounds.y * thumbHeight) / sourceImageSize.height;
					height = (sourceViewBounds.height * thumbHeight) / sourceImageSize.height;
					if((sourceViewBounds.height * thumbHeight) % sourceImageSize.height != 0) height++;
				}

				// When the viewport is as wide as the image or wider, the outline wraps the whole
				// thumbnail, overriding any scaled value. This also covers images no larger than
				// their thumbnail.
				if (sourceViewBounds.width >= sourceImageSize.width)
				{
					left = -2;
					width = thumbWidth + 4;
				}


				if (sourceViewBounds.height >= sourceImageSize.height)
				{
					top = -2;
					height = thumbHeight + 4;
				}

				whiteBorder.setBounds(left, top, width, height);
			}
			else
			{
				debugOut("Hiding white border.");
				debugOut("Thumb width: " + thumbWidth + ", Thumb height: " + thumbHeight);
				debugOut("sourceImageSize width: " + sourceImageSize.width + ", sourceImageSize height: " + sourceImageSize.height);

				whiteBorder.setBounds(0, 0, 0, 0);
			}
		}
	}

	public void clearView()
	{
		sourceThumbnail = null;
		sourceImageSize = null;
		sourceViewBounds = null;
		sourceViewer = null;
		thumbHolder.setIcon(null);
		thumbHolder.setBounds(0, 0, thumbSize+10, thumbSize+10);
		borderHolder.setBounds(0, 0, 0, 0);
		whiteBorder.setSize(0, 0);
	}


	public void adjustViewPosition(MouseEvent e)
	{
		if(sourceViewer != null)
		{
			sourceViewBounds = sourceViewer.getViewportRectangle();

			int x = e.getX();
			int y = e.getY();

			// Clamps the pointer to the thumbnail's area, so dragging outside it pins the view to
			// the image edge. Once clamped, the following range test always passes.
			if(x < thumbLeft) x = thumbLeft;
			if(x > (thumbLeft + thumbWidth)) x = thumbLeft + thumbWidth;
			if(y < thumbTop) y = thumbTop;
			if(y > (thumbTop + thumbHeight)) y = thumbTop + thumbHeight;

			if(x >= thumbLeft && x <= (thumbLeft + thumbWidth) && y >= thumbTop && y <= (thumbTop + thumbHeight))
			{
				x -= thumbLeft;
				y -= thumbTop;
				// Maps the thumbnail point back to image pixels. This relies on thumbWidth and
				// thumbHeight being nonzero, which holds once a thumbnail has been set.
				int imageX =  (x * sourceImageSize.width) / thumbWidth;
				int imageY = (y * sourceImageSize.height) / thumbHeight;

				// Centres the viewport on the clicked point, then keeps it inside the image. The
				// clamp against the right and bottom edges runs before the clamp at zero, so a
				// viewport larger than the image ends up at 0.
				int newLeft = imageX - (sourceViewBounds.width / 2);
				int newTop = imageY - (sourceViewBounds.height / 2);

				if((newLeft + sourceViewBounds.width) > sourceImageSize.width)
				{
					newLeft = sourceImageSize.width - sourceViewBounds.width;
				}
				if((newTop + sourceViewBounds.height) > sourceImageSize.height)
				{
					newTop = sourceImageSize.height - sourceViewBounds.height;
				}

				if(newTop < 0) newTop = 0;
				if(newLeft < 0) newLeft = 0;
				// Moves the view while the mouse is pressed or dragged. A reload is left until
				// release.
				sourceViewer.setViewPosition(new Point(newLeft, newTop), false);

			}
		}
	}

	//-----------------------------------------------
	//These methods have no real vital use, but are here
	//for completeness sake
  public void mouseClicked(MouseEvent e){}
  public void mouseMoved(MouseEvent e){}
	//-----------------------------------------------
  public void mouseDragged(MouseEvent e){ if(sourceViewer != null) adjustViewPosition(e);}
  public void mousePressed(MouseEvent e)
  {
  	debugOut("Mouse pressed on thubmnail.");

  	if(sourceViewer != null)
  	{
  		debugOut("Adjusting view position.");
  		adjustViewPosition(e);
  	}
  }
  /**
   * When the viewer shows only part of the image, it is reloaded once the drag ends rather than on
   * every move.
   */
  public void mouseReleased(MouseEvent e){if(sourceViewer != null && sourceViewer.isViewingPortionalImage()) sourceViewer.reload();}
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}


	public String toString()
	{

		return "ControlPanelThumbnail [hash=" + hashCode() + "]";
	}


 public static void debugOut(String s)
 {
	 debugOut(s, 2);
 }
 public static void debugOut(String s, int level)
 {
		Debug.debugOut("ControlPanelThumbnail: " + s, level);
 }
}
