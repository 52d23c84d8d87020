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
 * This GUI component handles all aspects of displaying a page thumbnail in the page workspace.
 *
 */
public class MpdThumbnail extends Thumbnail implements MouseListener, MouseMotionListener, ImageChangeListener
{
    //color constants for the border when a thumbnail is selected, unselected, etc.
    public static final Color HOVER_COLOR = new Color(190,190,255);

    public static final Color DISABLED_COLOR = new Color(192,0,0);

    public static final Color STARTER_COLOR = new Color(16,16,241);

    public static final Color FOUND_COLOR = new Color(48,200,150);


    //MatteBorder constants used while drawing the border surronding the thumbnail
    public static final Border HOVER_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);

    public static final Border DISABLED_BORDER = new MatteBorder(1,1,1,1, DISABLED_COLOR);

    public static final Border LINKED_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);

    public static final Border STARTER_BORDER = new MatteBorder(1,1,1,1, STARTER_COLOR);

    public static final Border BLACK_BORDER = new MatteBorder(1,1,1,1, HOVER_COLOR);

    public static final Border FOUND_BORDER = new MatteBorder(1,1,1,1, FOUND_COLOR);

    public static final Border EMPTY_BORDER = new EmptyBorder(0,0,0,0);

    //This JLabel is used to display the actual thumbnail
    protected JLabel thumbnail;

    protected JPanel padderPanel;

    protected JPanel thumbnailHolder;

    //This panel displays the path captions below the thumbnail
    protected JPanel informationText;

    //populated in constructor.  Contains the "digested" form of all the needed identifiers of this page.
    protected MultipageDocumentPage page;

    protected boolean selected = false;

    //the dpv who owns this Mpdthumbnail
    protected MpdViewer parentViewer;

    //the happy guy who runs around downloading images as our thumbnails.
    protected ImageUpdater imageUpdater = null;

    protected boolean startedLoading = false;

    //the thumbnail dimensions.  Because the page is not an image, the internal "dimension" object
    //can be faked into the dimensions of the ImageIcon that's there
    protected Dimension thumbnailSize;

    //the location of the thumbnail
    protected String thumbnailURL = null;

    //the format code of the thumbnail
    protected int thumbnailFormat = 0;

    protected boolean cancelLoading = false;

    protected boolean isHover = false;

    protected boolean isFound = false;


    /**
     * the main constructor.  The icon component is required at the creation time because
     * it is quite costly in this class to lazy-load the icon.
     */
    public MpdThumbnail(MpdViewer parentViewer, MultipageDocumentPage page, ImageIcon icon, ImageInGroup image)
    {
        // The superclass gets a single caption, the localized page-image label; the real path
        // captions are set below.
        super(new String[] {InsightResourceBundleManager.getInstance().getResourceString("T_MPD_SLIDE_IMAGE")});

        this.parentViewer = parentViewer;
        this.page = page;
        // Must run after page is assigned, since setImageDetails writes through getPage() and
        // reads parentViewer for the thumbnail size index.
        setImageDetails(image);

        setLayout(new BorderLayout());

        setOpaque(true);

        setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        //set the path captions as the image information of this thumbnail
        String[] displayNames = getPathCaptions(page);
        setImageInformation(displayNames);
        //create the caption panel that goes below the thumbnail image.
        informationText = getCaptionPanel();

        //this padder panel will hold the thumnail image.  It is used to keep the
        //thumbnail centered in the component, whenever the thumbnail scales upward.
        padderPanel = new JPanel(null);
        padderPanel.setOpaque(false);
        // Two pixels wider and taller than the thumbnail size so a one-pixel border fits on each
        // side; a 100 by 80 size gives a 102 by 82 padder.
        padderPanel.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()].width+2,
            InsightConstants.SIZES[parentViewer.getThumbnailSize()].height+2);
        padderPanel.setPreferredSize(padderPanel.getSize());
        padderPanel.setMinimumSize(padderPanel.getSize());
        // Fixing minimum, preferred and maximum to one size keeps the BorderLayout from stretching
        // the padder.
        padderPanel.setMaximumSize(padderPanel.getSize());

        padderPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        padderPanel.setBorder(GroupThumbnail.EMPTY_BORDER);

        //create the JLabel component that will display the icon passed in as a parameter, to go
        //in the center of this component.
        thumbnail = new JLabel(icon);
        thumbnail.setSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setPreferredSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setMinimumSize(InsightConstants.SIZES[parentViewer.getThumbnailSize()]);
        thumbnail.setVerticalAlignment(SwingConstants.CENTER);
        thumbnail.setHorizontalAlignment(SwingConstants.CENTER);
        thumbnail.addMouseListener(this);

		//This panel holds the thumbnail image.
		thumbnailHolder = new JPanel(new BorderLayout(0,0));
		thumbnailHolder.setOpaque(false);
		thumbnailHolder.setSize(padderPanel.getSize());
        thumbnailHolder.setPreferredSize(padderPanel.getSize());
        thumbnailHolder.setMinimumSize(padderPanel.getSize());
        thumbnailHolder.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        thumbnailHolder.setBorder(GroupThumbnail.EMPTY_BORDER);
        thumbnailHolder.add(thumbnail, BorderLayout.CENTER);

        //add the holder panel to the padder component.
        padderPanel.add(thumbnailHolder);

        //add the padder panel at the top of this component.
        add(this.padderPanel, BorderLayout.NORTH);

        //add the caption panel below it
        add(informationText, BorderLayout.CENTER);

        //This line is needed to ensure the correct size of the border thats about to be created.
        informationText.doLayout();
        // Sizing to the preferred size only works once the caption panel has laid itself out
        // above.
        this.setSize(getPreferredSize());
    }


    /**
     * Pulls the individual paths from the path object from the thumbnail
     * and turns the contents of those nodes into string values
     * displayed in the page thumbnail header.
     */
    public String[] getPathCaptions(MultipageDocumentPage page)
    {
        // Always four rows; rows with no path entry stay a single space so every thumbnail has the
        // same caption height.
        String[] captions = new String[]{" ", " ", " ", " "};

        if(page != null)
        {
            Vector mdoPath = page.getPath();
            // Starts from the last path entry, the deepest level, and moves toward the root.
            int index = mdoPath.size() - 1;
            MultipageDocumentPathEntry node = null;
            Vector allLevelCaptions = new Vector(4);

            //Walk the path backwards from its last entry, collecting at most four captions
            for(int i = 3; i > -1; i--)
            {
                try
                {
                    //Obtain this hierarchy's level name and number
                    node = (MultipageDocumentPathEntry) mdoPath.get(index--);
                    // With a path of two entries, the first two passes collect the last and then
                    // the first entry, and the later passes fail and are skipped.
                    allLevelCaptions.add(getSinglePathCaption(node));
                }
                catch(ArrayIndexOutOfBoundsException aioobe)
                { /* reached when the path has fewer than four entries; it's OK to ignore this */ }
            }

            //Create this sub-panel's message, inserted into the correct row.
            for(int i=0; i < allLevelCaptions.size(); i++)
            {
                // Reverses the collected order so the shallowest level collected lands in row 0;
                // two entries A then B give rows "A", "B", " ", " ".
                captions[i] = (String) allLevelCaptions.get(allLevelCaptions.size() - i - 1);
            }
        }

        return captions;
    }

    /**
     * Builds a String to be used as a label in the header of a Page Thumbnail.
     * String is composed of "<levelName/levelNum>: <NodeName/nodeVal>"
     */
    public String getSinglePathCaption(MultipageDocumentPathEntry node)
    {
        StringBuffer nodeMsg = new StringBuffer();

        if(node != null)
        {
            String levelName = node.getLevelName();
            int levelNum = node.getLevelNumber();
            String nodeName = node.getNodeName();
            int nodeVal = node.getNodeValue();

            // An empty or null level name falls back to the level number, and likewise the node
            // name falls back to the node value, so "Chapter: Intro" or "2: 5".
            if(levelName != null && !levelName.equals(""))
                nodeMsg.append(levelName);
            else
                nodeMsg.append(levelNum);

            nodeMsg.append(": ");

            if(nodeName != null && !nodeName.equals(""))
                nodeMsg.append(nodeName);
            else
                nodeMsg.append(nodeVal);
        }
        return nodeMsg.toString();
    }


    /**
     * Builds the caption panel that makes up the bottom area of the Page Thumbnail
     */
    protected JPanel getCaptionPanel()
    {
        JPanel tmp = new JPanel();
        tmp.setLayout(new BorderLayout(0,0));

        tmp.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

        Font useFont = CollectionConfiguration.SMALL_FONT;

        // The locale's bundle font is used only when resource bundles are enabled and a locale is
        // set; if the bundle lacks one, the small font stays.
        if(InsightConstants.USE_RESOURCE_BUNDLE && thumbLocale != null)
        {
            InsightResourceBundle bundle = InsightResourceBundleManager.getInstance().getInsightResourceBundle(thumbLocale);

            if(bundle != null)
                useFont = bundle.getFont("D_SMALL_FONT");
        }
        else
            useFont = CollectionConfiguration.SMALL_FONT;

        //Newline character used to create rows of labels
        StringBuffer message = new StringBuffer();
        String[] lines = getCaptions();

        // A null captions array gives an empty text area rather than an exception.
        for(int i=0; lines != null && i < lines.length; i++)
        {
            //Add a line break if this is not the first row
            if(i > 0 || message.length() > 0)
                message.append("\n");

            //line breaks are not allowed in these labels
            message.append(InsightUtilities.replaceSubstrings(lines[i], "\n", " "));
        }

        //Textarea's allow for multi-line labels
        JTextArea infoText = new FocusableTextArea(message.toString());
        infoText.setOpaque(false);
        infoText.setEditable(false);
        infoText.setBorder(MpdThumbnail.EMPTY_BORDER);
        infoText.setForeground(CollectionConfiguration.TEXT_COLOR);
        infoText.setFont(useFont);
        //set the cursor at the top of the text area so it appears the same as a JLabel input.
        infoText.setCaretPosition(0);

        // Width follows the thumbnail size and height follows the text's preferred height, so the
        // panel grows with the number of lines.
        tmp.setSize((int)InsightConstants.SIZES[parentViewer.getThumbnailSize()].getWidth(),
            (int)infoText.getPreferredSize().getHeight());

        tmp.setMinimumSize(tmp.getSize());
        tmp.setMaximumSize(tmp.getSize());
        tmp.setPreferredSize(tmp.getSize());

        tmp.add(infoText, BorderLayout.CENTER);

        return tmp;
    }


    /**
     * Flushes the thumbnail image of this Component.
     */
    public void flush()
    {
        flushImage();
    }


    /**
     * Flushes the thumbnail image, unless it is one of the shared
     * placeholder images.
     */
    public void flushImage()
    {
        Image image = getImageObject();

        // The placeholder images are shared constants; flushing one would drop its pixel data for
        // every thumbnail using it.
        if (image != InsightConstants.NO_IMAGE.getImage()
            && image != InsightConstants.AUDIO_THUMB_IMAGE.getImage()
            && image != InsightConstants.VIDEO_THUMB_IMAGE.getImage()
            && image != InsightConstants.QTVR_THUMB_IMAGE.getImage()
            && image != InsightConstants.PRESENTATION_THUMB_IMAGE.getImage())
          image.flush();
    }

    /**
     * Returns the object's Image
     */
    public Image getImageObject()
    {
        return getThumbnailImage().getImage();
    }


    /**
     * @return the object's id
     */
    public long getObjectID()
    {
        return page.getObjectID();
    }

    /**
     * @return the image's id
     */
    public long getImageID()
    {
        return page.getImageID();
    }

    /**
     * @return this image's mediatype
     */
    public int getMediaType()
    {
       // Every page thumbnail reports media type 1 regardless of the page's content.
       return 1;
    }

    /**
     * Returns the enclosing dpv instance
     */
    public MpdViewer getParentViewer()
    {
        return parentViewer;
    }

    /**
     * Returns the page instance's InstitutionID
     */
    public String getInstitutionID()
    {
        return page.getInstitutionID();

    }

    /**
     * Returns the page instance's CollectionID
     */
    public String getCollectionID()
    {
        return page.getCollectionID();
    }

    /**
     * Returns the page instance's VCID
     */
    public String getVCID()
    {
        return page.getVCID();
    }

    /**
     * Returns this page instance's string form of the insitution, collection and image IDs.
     */
    public String toKeyString()
    {
        return CollectionKeyWrapper.toKeyString(this);
    }

//************************************************************
//  Data-related methods
//************************************************************

    /**
     * Returns this page instance's MultipageDocumentPage
     * object.
     */
    public MultipageDocumentPage getPage()
    {
        return page;
    }


    /**
     * @param image the image details of this page.
     */
    public void setImageDetails(ImageInGroup image)
    {
        getPage().setImageDetails(image);

        //choose what thumbnail to download based off of the current size of the thumbnail.
        //set the thumbnail to be shown in the thumbnail Label.
        if (this.getImageDetails() != null
            && getImageDetails().imageFiles != null
            && parentViewer.getThumbnailSize() < getImageDetails().imageFiles.size())
        {
            ImageFile file = (ImageFile)getImageDetails().imageFiles.elementAt(parentViewer.getThumbnailSize());

            thumbnailURL = file.URL;
            thumbnailFormat = file.format;
        }
    }


    /**
     * Returns the image details of this page.
     */
    public ImageInGroup getImageDetails()
    {
        return getPage().getImageDetails();
    }


//************************************************************
//  Thumbnail-related methods
//************************************************************

    /**
     * @return the icon used by this bad boy.
     */
    public ImageIcon getThumbnailImage()
    {
        return (ImageIcon)this.thumbnail.getIcon();
    }


    /**
     * Removes the MouseListeners and MouseMotionListeners of this
     * Component and of the parent viewer from the thumbnail label.
     */
    public void flushListeners()
    {
        this.thumbnail.removeMouseListener(this);
        thumbnail.removeMouseMotionListener(this);
        thumbnail.removeMouseMotionListener(parentViewer);
        thumbnail.removeMouseListener(parentViewer);
    }


    /**
     * @return TRUE if loading of the thumbnail has begun, or FALSE otherwise.
     */
    public boolean isLoadStarted()
    {
        return startedLoading;
    }


    /**
     * Starts the loading process for this group thumbnail by initializing and
     * starting a thumbnail updater for the thumbnail icon.
     * After loading has started, this method has no effect.
     */
    public void startLoading()
    {
        // Runs the load at most once; startedLoading is set before the updater is built so a
        // second call does nothing even if building fails.
        if(!isLoadStarted() && !cancelLoading)
        {
            startedLoading = true;

            if (this.thumbnailURL != null
                && !thumbnailURL.equals(""))
            {
                try
                {
                    imageUpdater = new ImageUpdater(thumbnail,
                                InsightUtilities.getUrl(thumbnailURL),
                                parentViewer, this);

                    imageUpdater.setImageUpdateListener(this);
                }
                catch(Exception e)
                { /*shouldn't get here*/ debugOut("Exception URL in startLoading()" + ", " + thumbnailURL + ":\n" + InsightUtilities.getStackTrace(e));}
            }
            // format 2 is loaded through a JtipImageUpdater
            else if (thumbnailFormat == ImageFile.IMAGE_TYPE_JTIP)
            {
                imageUpdater = new JtipImageUpdater(thumbnail, this.getImageID(), this, 0,
                        parentViewer, InsightConstants.SIZES[0].width);

                imageUpdater.setImageUpdateListener(this);
            }
            else
                debugOut("Image-to-load was empty.");
        }
        else if(cancelLoading)
        {
            // A cancelled load is marked started so later calls skip it, and the size is taken
            // from the icon already shown.
            startedLoading = true;
            thumbnailSize = new Dimension(thumbnail.getIcon().getIconWidth(), thumbnail.getIcon().getIconHeight());
        }
    }


    /**
     * Flag that stops future attempts to load the thumbnail image.
     */
    public void stopLoading()
    {
        // Marking loading as started also blocks any later startLoading call from beginning a
        // download.
        startedLoading = true;

        if (imageUpdater != null)
            imageUpdater.setStillNeeded(false);
    }


//************************************************************
//  Selection-related methods
//************************************************************

    /**
     * Sets the selection on this slide thumbnail to the
     * specified state. If slide thumbnail is plotted, it is
     * marked <i>selected</i> by drawing the thumbnail's
     * bounding rectangle in a different color. If the slideThumbnail
     * is not plotted, the rendering is saved until the next time
     * it is plotted.
     *
     * @param state <code>boolean</code> <code>true</code> if
     * slide thumbnail is selected, <code>false</code> otherwise.
     */
    public void select(boolean state)
    {
        selected = state;

        // A hidden thumbnail only records the state; the border is set when drawSelected next
        // runs.
        if (isVisible() == true)
            drawSelected(selected, false);
    }


    /**
     * @return boolean <code>true</code> if this slide thumbnail is
     * selected, <code>false</code> otherwise.
     */
    public boolean isSelected()
    {
        return selected;
    }


    /**
     * Toggles the rendering state to selected or deselected.
     * If selected is <code>true</code>, then the bounding
     * rectangle is drawn with the selected border; if <code>false</code>,
     * then the hover, found or unselected border is used.
     *
     * @param state <code>boolean</code>
     * @param persistState whether the border is painted right away
     */
    public void drawSelected(boolean state, boolean persistState)
    {
        // Priority is selected, then hover, then found, then unselected, so a selected thumbnail
        // keeps its border while hovered or found.
        if(state)
            padderPanel.setBorder(GroupThumbnail.SELECTED_BORDER);
        else if (isHover)
            padderPanel.setBorder(HOVER_BORDER);
        else if (isFound)
            padderPanel.setBorder(FOUND_BORDER);
        else
            padderPanel.setBorder(GroupThumbnail.UNSELECTED_BORDER);

        // When true, the border is painted at once through getGraphics instead of waiting for the
        // next repaint; a null Graphics means nothing is shown yet.
        if (persistState)
        {
            try
            {
                Graphics gr = getGraphics();

                if(gr != null)
                    paintBorder(gr);
            }
            catch (Exception e)
            {
                debugOut("Exception in drawSelected():\n" + InsightUtilities.getStackTrace(e));
            }
        }
    }


    public boolean isMultipage()
    {
        return true;
    }


    public boolean isMultiview()
    {
        return false;
    }


    /**
     * Highlights the bounding rectangle of this group thumbnail using the HOVER_BORDER,
     * if isHover is true (this happens when the user hovers the mouse over this thumbnail).  If false,
     * then the bounding rectangle is set back to whatever it was before this method was called.
     *
     * @param isHover <code>boolean</code>
     */
    protected void drawHover(boolean isHover)
    {
        this.isHover = isHover;

        // On hover off, the border falls back through drawSelected so selection or found state is
        // restored.
        if(this.isHover)
            padderPanel.setBorder(HOVER_BORDER);
        else
            drawSelected(isSelected(), false);
    }


    protected void drawFoundHover(boolean isFound)
    {
        this.isFound = isFound;

        if (this.isFound)
            padderPanel.setBorder(FOUND_BORDER);
        else
            drawSelected(isSelected(), false);
    }



//************************************************************
//  Image-changing related methods
//************************************************************

    /**
     * Returns this object's variable, dictating whether or not
     * the process of loading a page thumbnail is stopped.
     */
    public boolean isLoadingCancelled()
    {
        return cancelLoading;
    }


    /**
     * Sets the variable controlling whether or not the
     * process of loading the thumbnail image for this
     * object is cancelled.
     */
    public void setCancelLoad(boolean cancel)
    {
        cancelLoading = cancel;
    }



//************************************************************
//  Window placement
//************************************************************

	public Point getNonEclipsedLocation(Rectangle compBounds)
	{
		debugOut("in getNonEclipsedLocation().");

    	// choose the desktop
		Dimension deskTopSize = parentViewer.getMultipageDocument().getMediaWorkspace().getDesktop().getSize();

		Rectangle bounds = this.parentViewer.getMultipageDocument().getMpdWindow().getBounds();

		/* If the given bounds overlap the MPD window, center them in the
		 * largest open area of the desktop around that window.
		 */

		Point originalLocation = compBounds.getLocation();

		int x, y;

		// Only a window overlapping the MPD window is moved; otherwise its own location is
		// returned unchanged.
		if (compBounds.intersects(bounds))
		{
			int limit = 0;
			Rectangle largestOpenBound = new Rectangle();

			// find the largest open area

			// top
			if (bounds.y > limit)
			{
				limit = bounds.y;
				largestOpenBound.x = 0;
				largestOpenBound.y = 0;
				largestOpenBound.width = deskTopSize.width;
				largestOpenBound.height = limit;
			}

			// right
			if (deskTopSize.width - bounds.x - bounds.width > limit)
			{
				limit = deskTopSize.width - bounds.x - bounds.width;
				largestOpenBound.x = bounds.x + bounds.width;
				largestOpenBound.y = 0;
				largestOpenBound.width = limit;
				largestOpenBound.height = deskTopSize.height;
			}

			// bottom
			if (deskTopSize.height - bounds.y - bounds.height > limit)
			{
				limit = deskTopSize.height - bounds.y - bounds.height;
				largestOpenBound.x = 0;
				largestOpenBound.y = bounds.y + bounds.height;
				largestOpenBound.width = deskTopSize.width;
				largestOpenBound.height = limit;
			}

			// left
			if (bounds.x > limit)
			{
				int limit2 = bounds.x;
				largestOpenBound.x = 0;
				largestOpenBound.y = 0;
				largestOpenBound.width = bounds.x;
				largestOpenBound.height = deskTopSize.height;
			}

			// Centers the window in the chosen area; a 400-wide area at x 600 and a 200-wide
			// window give x = 700.
			x = largestOpenBound.x + (largestOpenBound.width - compBounds.width) / 2;
			y = largestOpenBound.y + (largestOpenBound.height - compBounds.height) / 2;

			// A window larger than the open area would get a negative offset, so it is clamped to
			// the desktop's top-left edge.
			if (x < 0)
			{
				x = 0;
			}

			if (y < 0)
			{
				y = 0;
			}

			originalLocation.x = x;
			originalLocation.y = y;

		}

		return originalLocation;
	}


//************************************************************
//  ImageChangeListener methods
//************************************************************

    /**
     * Receives cllbacks from an image loading thread during the process
     * of loading an image that is designed to replace this MpdThumbnail's
     * current thumbnail.
     */
    public void imageChangeFinished(ImageChanger changer)
    {
        Image image = changer.getResultingImage();
        ImageIcon tempIcon = new ImageIcon(image);
        // Records the loaded image's real size for later use.
        thumbnailSize = new Dimension(tempIcon.getIconWidth(), tempIcon.getIconHeight());

        //Notify the viewer that the image has been updated.
        parentViewer.imageUpdated();
    }


    /**
     * Receives callbacks from an error-encountering image changer.
     */
    public void imageChangeFailed(ImageChanger changer)
    {
        // A failed load still notifies the viewer, passing false.
        parentViewer.imageUpdated(false);
    }


//************************************************************
//  MouseListener and MouseMotionListener methods
//************************************************************


    public void mouseEntered(MouseEvent e)
    { }


    public void mouseExited(MouseEvent e)
    { }


    public void mouseClicked(MouseEvent e)
    { }


    public void mouseReleased(MouseEvent e)
    { }


    public void mousePressed(MouseEvent e)
    {
        // Any press on a page thumbnail enables the link button.
        parentViewer.getMultipageDocument().getMpdWindow().getLinkButton().setEnabled(true);

        //a double click, or a shift click when the Mac is the platform
        if(e.getClickCount() == 2 || (InsightConstants.EXECUTING_ON_MACINTOSH && e.isShiftDown()))
        {
            this.selected = true;
            // Paints the selected border at once, before the document moves to this page.
            this.drawSelected(true, true);

            parentViewer.getMultipageDocument().moveTo(this);
        }
        else
        {
            parentViewer.getMultipageDocument().updateThumbnailSelections(this);
        }
    }


    public void mouseDragged(MouseEvent e)
    { }


    public void mouseMoved(MouseEvent e)
    { }


//************************************************************
//  Debug methods.
//************************************************************

    public static void debugOut(String msg)
    {
        debugOut(msg, 2);
    }

    public static void debugOut(String msg, int debugLevel)
    {
        // Prefixes each message so this class's output can be told apart in the shared log.
        Debug.debugOut("Mpdthumbnail: " + msg, debugLevel);
    }

}
