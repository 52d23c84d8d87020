package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextArea;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.media.ImageChangeListener;
import com.talrabex.insight.client.media.ImageChanger;
import com.talrabex.insight.client.media.ImageUpdater;
import com.talrabex.insight.client.media.JtipImageUpdater;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightResourceBundle;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 *  This JPanel class serves both as the image thumbnail within a multipage  window, and also
 *  as its own controlling class of its own content.  It is responsible for loading in and
 *  displaying its own images, displaying its own captions (if any) below the thumbnail,
 *  drawing its own selected borders, etc.
 *
 *  The thumbnail sits at the top of a BorderLayout, with the path captions below it.
 */
public class MpdThumbnail extends Thumbnail
    implements MouseListener, MouseMotionListener, ImageChangeListener
{
    public static final Color HOVER_COLOR = new Color(0xBE, 0xBE, 0xFF);
    public static final Color DISABLED_COLOR = new Color(0xC0, 0x00, 0x00);
    public static final Color STARTER_COLOR = new Color(0x10, 0x10, 0xF1);
    public static final Color FOUND_COLOR = new Color(0x30, 0xC8, 0x96);

    public static final Border HOVER_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);
    public static final Border DISABLED_BORDER = new MatteBorder(1, 1, 1, 1, DISABLED_COLOR);
    public static final Border LINKED_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);
    public static final Border STARTER_BORDER = new MatteBorder(1, 1, 1, 1, STARTER_COLOR);
    public static final Border BLACK_BORDER = new MatteBorder(1, 1, 1, 1, HOVER_COLOR);

    public static final Border FOUND_BORDER = new MatteBorder(1, 1, 1, 1, FOUND_COLOR);

    public static final Border EMPTY_BORDER = new EmptyBorder(0, 0, 0, 0);

	protected JLabel thumbnail;
    protected JPanel thumbnailHolder;
    protected JPanel informationText;
    protected MultipageDocumentPage page;
    protected boolean selected = false;
    protected MpdViewer parentViewer;


protected JPanel padderPanel;

    protected ImageUpdater imageUpdater = null;
    protected boolean startedLoading = false;
    protected Dimension thumbnailSize;
    protected String thumbnailURL = null;
    protected int thumbnailFormat = 0;
    protected boolean cancelLoading = false;
    protected boolean isHover = false;
    protected boolean isFound = false;



    /**
     *  The flavor of constructor that works with ImageInGroup's - the image file matching
	 *  the viewer's thumbnail size is used.
     *
     *  @param  viewer  The viewer that holds this thumbnail.
     *  @param  mpdp  The multipage document page object this thumbnail "stands for".
     *  @param initialThumbnail  The initial image to use for the thumbnail.
     *  @param  iig  The image details of the page.
     */
    public MpdThumbnail(MpdViewer viewer, MultipageDocumentPage mpdp, ImageIcon initialThumbnail, ImageInGroup iig)
    {
        super(new String[]{InsightResourceBundleManager.getInstance().
            getResourceString("T_MPD_SLIDE_IMAGE")});
        parentViewer = viewer;
        this.page = mpdp;
		setImageDetails(iig);

        // Set up right away so it works correctly:
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
		setImageInformation(getPathCaptions(mpdp));

		informationText = getCaptionPanel();

// The padder uses a null layout, so its child is placed by the size set on thumbnailHolder below
// rather than by a layout manager.
padderPanel = new JPanel(null);
padderPanel.setOpaque(false);
// The padder is two pixels larger than the thumbnail size in each direction, which leaves room for
// the one-pixel matte border on every side without shifting the image.
padderPanel.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()].width + 2,
                InsightConstants.SIZES[parentViewer.getThumbnailSize()].height + 2);
padderPanel.setPreferredSize(padderPanel.getSize());
padderPanel.setMinimumSize(padderPanel.getSize());
padderPanel.setMaximumSize(padderPanel.getSize());
padderPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
padderPanel.setBorder(GroupThumbnail.EMPTY_BORDER);


		// Create the thumbnail:
        thumbnail = new JLabel(initialThumbnail);
        thumbnail.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()] );
        thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()] );
        thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()] );
        thumbnail.setVerticalAlignment(SwingConstants.CENTER);
        thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
        thumbnail.addMouseListener(this);


		thumbnailHolder = new JPanel(new BorderLayout(0,0));
        thumbnailHolder.setOpaque(false);
        thumbnailHolder.setSize(padderPanel.getSize());
        thumbnailHolder.setPreferredSize(padderPanel.getSize());
        thumbnailHolder.setMinimumSize(padderPanel.getSize());
        thumbnailHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        thumbnailHolder.setBorder(GroupThumbnail.EMPTY_BORDER);
		thumbnailHolder.add(thumbnail, BorderLayout.CENTER);


        padderPanel.add(thumbnailHolder);
        add(padderPanel, BorderLayout.NORTH);

        add(informationText, BorderLayout.CENTER);
		informationText.doLayout();
        setSize(getPreferredSize());

    }




	/**
	 *  Converts the inputted page's path into human-friendly captions.
	 */
	public String[] getPathCaptions(MultipageDocumentPage pPage)
	{
		// A blank string holds each of the four caption slots, so every thumbnail reserves four
		// lines even when the path is shorter or the page is null.
		String[] captions = {" ", " ", " ", " "};

		if(pPage != null)
		{
			Vector path = pPage.getPath();
			int pathIndex = path.size()-1;
	        MultipageDocumentPathEntry entry = null;
			Vector elements = new Vector(4);

			// Walks the path from its deepest entry back toward the root, taking at most four
			// levels. Once the path runs out, get() throws and the iteration is skipped, so a path
			// of two entries yields only two captions.
			for(int i=3; i>-1; i--)
			{
				try  { entry = (MultipageDocumentPathEntry)path.get(pathIndex--); }
				catch(ArrayIndexOutOfBoundsException e)  { continue; }

				elements.add(getSinglePathCaption(entry));
			}

			for(int i=0; i<elements.size(); i++)
			{
				// The elements were gathered deepest-first, so they are reversed here to put the
				// shallowest of the last four levels at index 0. For a path A,B,C,D,E the result
				// is B,C,D,E; for a path A,B it is A,B," "," ".
				captions[i] = (String)elements.get(elements.size()-i-1);
			}
		}

		return captions;
	}



	/**
	 *  Gets a human-friendly level number and node/slide name from the passed in
	 *  level entry.
	 */
	public String getSinglePathCaption(MultipageDocumentPathEntry pEntry)
	{
		StringBuffer caption = new StringBuffer();

		if(pEntry != null)
		{
        	String levelName = pEntry.getLevelName();
	        int levelNumber = pEntry.getLevelNumber();
	        String nodeName = pEntry.getNodeName();
	        int nodeValue = pEntry.getNodeValue();

			/* Level name & number:*/
			if((levelName != null) && (!levelName.equals("")))  { caption.append(levelName); }
			else { caption.append(levelNumber); }
			caption.append(": ");

			/* Node name & number:*/
			if((nodeName != null) && (!nodeName.equals("")))  { caption.append(nodeName); }
			else { caption.append(nodeValue); }
		}

		return caption.toString();
	}



/*==========================
 *  Swing and Window Methods
  *=========================*/


    /**
     *  Gets a JPanel with the appropriate captions and layout/positions for those
	 *  captions in it.
     */
    protected JPanel getCaptionPanel()
    {
		JPanel informationText = new JPanel();
        informationText.setLayout(new BorderLayout(0,0));
        informationText.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

        Font textFieldFont = CollectionConfiguration.SMALL_FONT;

        // The locale bundle's small font is used only when bundles are on and a locale is set. If
        // no bundle is found for the locale, the default small font set above is kept.
        if(InsightConstants.USE_RESOURCE_BUNDLE && (thumbLocale != null))
        {
            InsightResourceBundle currentBundle = InsightResourceBundleManager.
                getInstance().getInsightResourceBundle(thumbLocale);

            if(currentBundle != null)  { textFieldFont = currentBundle.getFont("D_SMALL_FONT"); }
        }
        else  { textFieldFont = CollectionConfiguration.SMALL_FONT; }

		StringBuffer thumbCaption = new StringBuffer();
		String[] captions = getCaptions();

		// Accumulate the text:
		for(int i=0; (captions != null) && (i < captions.length); i++)
		{
			// A newline separates each caption from the one before it. Newlines inside a caption
			// become spaces, so each caption takes exactly one line of the text area.
			if((i > 0) || (thumbCaption.length() > 0))
			{
				thumbCaption.append("\n");
			}
			thumbCaption.append(InsightUtilities.replaceSubstrings(captions[i], "\n", " "));
		}

        JTextArea captionArea = new FocusableTextArea(thumbCaption.toString());
        captionArea.setOpaque(false);
        captionArea.setEditable(false);
        captionArea.setBorder(EMPTY_BORDER);
        captionArea.setForeground(CollectionConfiguration.TEXT_COLOR);
        captionArea.setFont(textFieldFont);


// Keeping the caret at the start leaves a long caption scrolled to its beginning.
captionArea.setCaretPosition(0);


        // The caption panel is fixed to the thumbnail width and to the text area's preferred
        // height, so captions wrap or clip inside that width instead of widening the thumbnail.
        informationText.setSize((int)InsightConstants.SIZES[parentViewer.getThumbnailSize()].getWidth(),
            (int)captionArea.getPreferredSize().getHeight());
informationText.setMinimumSize(informationText.getSize());
informationText.setMaximumSize(informationText.getSize());
informationText.setPreferredSize(informationText.getSize());

		informationText.add(captionArea, BorderLayout.CENTER);

		return informationText;
    }



    /**
     *  Releases the thumbnail's memory (any/all images it still holds).
     */
    public void flush()
    {
        flushImage();
    }



    /**
     *  Releases the thumbnail's image memory, making no other changes.
     */
    public void flushImage()
    {
        // No need to free the shared built-in icons:
        Image image = getImageObject();


        // The built-in placeholder icons are shared by every thumbnail, so flushing one here would
        // clear the image for all of them. Only images loaded for this page are flushed.
        if( (image != InsightConstants.NO_IMAGE.getImage()) &&
            (image != InsightConstants.AUDIO_THUMB_IMAGE.getImage()) &&
            (image != InsightConstants.VIDEO_THUMB_IMAGE.getImage()) &&
            (image != InsightConstants.QTVR_THUMB_IMAGE.getImage()) &&
            (image != InsightConstants.PRESENTATION_THUMB_IMAGE.getImage()) )
        {
            image.flush();
        }
    }



    public Image getImageObject()
    {
		ImageIcon imageIcon = getThumbnailImage();

        return imageIcon.getImage();
    }


    public long getObjectID()           { return page.getObjectID(); }

    public long getImageID()            { return page.getImageID(); }

    // Always report the media type of an image:
    public int getMediaType()           { return 1; }

    public MpdViewer getParentViewer() { return parentViewer;}

    public String getInstitutionID()    { return page.getInstitutionID(); }

    public String getCollectionID()     { return page.getCollectionID(); }

    public String getVCID()             { return page.getVCID(); }

    public String toKeyString()         { return CollectionKeyWrapper.toKeyString(this); }

    public MultipageDocumentPage getPage()   { return page; }

    public void setImageDetails(ImageInGroup iig)
    {
        getPage().setImageDetails(iig);
        // Pick out the URL of the image that matches the viewer's current size index:
        if(getImageDetails() != null && getImageDetails().imageFiles != null &&
            parentViewer.getThumbnailSize() < getImageDetails().imageFiles.size())
        {
            ImageFile imageFile = (ImageFile)getImageDetails().imageFiles.elementAt(parentViewer.getThumbnailSize());

            thumbnailURL = imageFile.URL;
            thumbnailFormat = imageFile.format;
        }
    }

    public ImageInGroup getImageDetails()    { return getPage().getImageDetails(); }

    public ImageIcon getThumbnailImage()     { return (ImageIcon)thumbnail.getIcon(); }


    /**
     *  Removes all listeners from internal components, and the viewer it was
     *  constructed with, to avoid memory leaks.
     */
    public void flushListeners()
    {
        thumbnail.removeMouseListener(this);
        thumbnail.removeMouseMotionListener(this);
		// The viewer is removed as a listener here as well, because the thumbnail label may hold
		// it as a listener and that reference would otherwise keep the viewer reachable.
		thumbnail.removeMouseMotionListener(parentViewer);
		thumbnail.removeMouseListener(parentViewer);
    }





/*============================
 *  Loading/Unloading Methods
  *===========================*/

    /**
     *  Accessor which indicates whether loading of this object has been started.
     */
    public boolean isLoadStarted()
    {
        return startedLoading;
    }


    /**
     *  Start loading this object.  It can be stopped with stopLoading() if necessary.
     */
    public void startLoading()
    {
        // Loading runs at most once per thumbnail. Once startedLoading is set, later calls do
        // nothing until the cancel branch runs.
        if (!isLoadStarted() && !cancelLoading)
        {
            startedLoading = true;

            // A usable URL takes priority. Format 2 with no URL falls back to fetching by image ID
            // at the smallest size, SIZES[0].
            if (thumbnailURL != null && !thumbnailURL.equals(""))
            {
                try{
                    imageUpdater = new ImageUpdater(thumbnail, InsightUtilities.getUrl(thumbnailURL), parentViewer, this);
                    imageUpdater.setImageUpdateListener(this);
                }catch(Exception e) {
                    debugOut("Exception URL in startLoading(), " + thumbnailURL + ":\n" +
                        InsightUtilities.getStackTrace(e));
                }
            }
            else if (thumbnailFormat == ImageFile.IMAGE_TYPE_JTIP)
            {
                imageUpdater = new JtipImageUpdater(thumbnail, getImageID(),
                        this, 0, parentViewer,
                        InsightConstants.SIZES[0].width);
                imageUpdater.setImageUpdateListener(this);
            }
            else
            {
                debugOut("Image-to-load was empty.");
            }
        }
        else if(cancelLoading)
        {
            startedLoading = true;
            thumbnailSize = new Dimension(thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight());
        }
    }


    /**
     *  Prevents the ImageUpdater thread from updating the thumbnail image, since it
     *  will no longer be needed. Does not flush loaded image, just doesn't complete
     *  the load process so isLoadStarted returns true.
     */
    public void stopLoading()
    {
        // Setting the started flag stops a later startLoading() from beginning a fresh load after
        // this stop.
        startedLoading = true;

        if (imageUpdater != null)
        {
            // The updater is told the image is no longer needed rather than being interrupted, and
            // any image it already produced is left in place.
            imageUpdater.setStillNeeded(false);
        }
    }



/*===========================
 *  Selecting/Drawing Methods
  *==========================*/


    /**
     *  Draw this thumbnail in the selected state or not.
     *
     *  @param state  TRUE to draw selected, FALSE to draw not-selected.
     */
    public void select(boolean state)
    {
        selected = state;

		// When hidden, only the flag is updated, and the border catches up the next time
		// drawSelected runs.
		if(isVisible())
		{
        	drawSelected(selected, false);  // false: show selection on next repaint, not now
		}

	}


    /**
     *  Accessor method which indicates whether this thumbnail is currently selected or not.
     */
    public boolean isSelected()  { return selected; }



    /**
     *  Sets the border around the thumbnail to match its selected, hover or found state.
     *  Can actually draw the border on-screen immediately (slightly less
     *  efficient) or not (it is drawn the next time this component is painted).
     *
     *  @param selected  If TRUE, draw the selection border.
     *  @param repaintImmediately  If TRUE, paint the border right away.
     */
    public void drawSelected(boolean selected, boolean repaintImmediately)
    {
        // Border precedence is selected, then hover, then found, then unselected. A selected
        // thumbnail keeps its selection border even while hovered or found.
        if (selected)
        {
            padderPanel.setBorder(GroupThumbnail.SELECTED_BORDER);
        }
		else if(isHover )
	    {
	        padderPanel.setBorder(HOVER_BORDER);
	    }
		else if(isFound )
	    {
	        padderPanel.setBorder(FOUND_BORDER);
	    }
        else
        {
			padderPanel.setBorder(GroupThumbnail.UNSELECTED_BORDER);
		}

		// Optimization (redraw immediately or not?):
        if (repaintImmediately)
        {
            try
            {
                // getGraphics() returns null while the component is not displayable, in which case
                // the border simply appears on the next normal paint.
                Graphics g = getGraphics();
                if(g != null)  { paintBorder(g); }
            }
            catch(Exception exc)
            {
				debugOut("Exception in drawSelected():\n" + InsightUtilities.getStackTrace(exc));
            }
        }
    }



    public boolean isMultipage()         { return true; }


    public boolean isMultiview()           { return false; }


	protected void drawHover(boolean hover)
	{
		isHover = hover;

		// Hover sets its border directly and bypasses the selected check. Clearing the hover goes
		// through drawSelected so the correct lower-precedence border comes back.
		if(isHover)
        {
            padderPanel.setBorder(HOVER_BORDER);
        }
		else
		{
			drawSelected(isSelected(), false);  // false: read the comment in drawSelected()
		}

	}


	protected void drawFoundHover(boolean found)
	{
		isFound = found;

		if(isFound)
        {
            padderPanel.setBorder(FOUND_BORDER);
        }
		else
		{
			drawSelected(isSelected(), false);  // false: read the comment in drawSelected()
		}

	}




    public boolean isLoadingCancelled()
    {

       return cancelLoading;
    }


    public void setCancelLoad(boolean cancelLoading)
    {

        this.cancelLoading = cancelLoading;
    }






    /*
     *  Review the current location of this viewer, and determine where a non-eclipsed
     *  location would be. That is, a location centered in the largest area away from
     *  the multipage viewer window.
     */
    public Point getNonEclipsedLocation(Rectangle viewerBounds)
    {
    debugOut("in getNonEclipsedLocation().");

        Dimension desktopSize = parentViewer.getMultipageDocument().
            getMediaWorkspace().getDesktop().getSize();

        Rectangle wndBounds = parentViewer.getMultipageDocument().getMpdWindow().getBounds();
        Point newLocation = viewerBounds.getLocation();

        // Check if we are overlapped at all:
        if(viewerBounds.intersects(wndBounds))
        {
            // Each of the four candidate strips replaces the current best only when it is strictly
            // larger, so on a tie the earlier strip in the order top, right, bottom, left is
            // chosen.
            int largestSize = 0;  // width or height of the best available space
            Rectangle largestRegion = new Rectangle();  // x,y,width,height available space

            // Check locations in clockwise order.
            // Find the [x,y,width,height] of the largest place to put the viewer that is not
            // under the multipage viewer:

            // Top-horizontal:
            if(wndBounds.y > largestSize)
            {
                largestSize = wndBounds.y;

                largestRegion.x = 0;
                largestRegion.y = 0;
                largestRegion.width = desktopSize.width;
                largestRegion.height = largestSize;
            }

            // Right-vertical:
            if((desktopSize.width - wndBounds.x - wndBounds.width) > largestSize)
            {
                largestSize = desktopSize.width - wndBounds.x - wndBounds.width;

                largestRegion.x = wndBounds.x + wndBounds.width;
                largestRegion.y = 0;
                largestRegion.width = largestSize;
                largestRegion.height = desktopSize.height;
            }

            // Bottom-horizontal:
            if((desktopSize.height - wndBounds.y - wndBounds.height) > largestSize)
            {
                largestSize = desktopSize.height - wndBounds.y - wndBounds.height;

                largestRegion.x = 0;
                largestRegion.y = wndBounds.y + wndBounds.height;
                largestRegion.width = desktopSize.width;
                largestRegion.height = largestSize;
            }

            // Left-vertical:
            if(wndBounds.x > largestSize)
            {
                largestSize = wndBounds.x;

                largestRegion.x = 0;
                largestRegion.y = 0;
                largestRegion.width = wndBounds.x;
                largestRegion.height = desktopSize.height;
            }

            // Center the little window in the big hole:
            newLocation.x = largestRegion.x + ((largestRegion.width - viewerBounds.width) / 2);
            newLocation.y = largestRegion.y + ((largestRegion.height - viewerBounds.height) / 2);


            // Keep it from running off the left or top of the desktop:
            if(newLocation.x < 0)  { newLocation.x = 0; }
            if(newLocation.y < 0)  { newLocation.y = 0; }
        }

        return newLocation;
    }








/*========================
 *  ImageChangeListener implemented methods
 *========================*/

    /**
     *  called when image changing is finished
     */
    public void imageChangeFinished(ImageChanger imageChanger)
    {
        Image resultingImage = imageChanger.getResultingImage();

        // Remember the size of the new image:
        ImageIcon icon = new ImageIcon(resultingImage);
        // The loaded image's own size is recorded, which may differ from the nominal slot size in
        // SIZES.
        thumbnailSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());

		// Flag the parent:
		parentViewer.imageUpdated();
    }


    /**
     *  called when image changing fails
     */
    public void imageChangeFailed(ImageChanger imageChanger)
    {
       parentViewer.imageUpdated(false);
    }



/*============================
 *  Standard Mouse Listeners'
  *===========================*/

    public void	mouseEntered(MouseEvent e)  { }


    public void	mouseExited(MouseEvent e)   { }


    public void	mouseClicked(MouseEvent e)  { }


    public void	mouseReleased(MouseEvent e) { }


    public void	mousePressed(MouseEvent e)
    {
		// Any press on a thumbnail enables the link button, whether or not the document moves to
		// the page.
		parentViewer.getMultipageDocument().getMpdWindow().getLinkButton().setEnabled(true);

		// A double-click opens the page. On Macintosh a shift-press does the same. Any other press
		// only changes the selection.
		if( (e.getClickCount() == 2) ||  // Double-click or held-down shortcut
            (InsightConstants.EXECUTING_ON_MACINTOSH && (e.isShiftDown())) )
        {
            selected = true;
            drawSelected(true, true);

            // Move the document to this page:
            parentViewer.getMultipageDocument().moveTo(this);
		}
		else
		{
			// Else only set as selected:
            parentViewer.getMultipageDocument().updateThumbnailSelections(this);
		}
}


    public void	mouseDragged(MouseEvent e)   { }

    public void	mouseMoved(MouseEvent e)     { }




/*======================
 *  Debugging
  *=====================*/

    public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }


    public static void debugOut(String s, int level)
    {
        Debug.debugOut("Mpdthumbnail: " + s, level);
    }

}
