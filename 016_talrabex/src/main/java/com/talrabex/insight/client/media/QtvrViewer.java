package com.talrabex.insight.client.media;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightHelper;
import com.talrabex.insight.client.LocaleAwareJDialog;
import com.talrabex.insight.client.LocaleAwareJLabel;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.links.ImageLink;
import com.talrabex.insight.client.links.ImageLinkLoadController;
import com.talrabex.insight.client.links.Link;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.EclipsedListener;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.ValueString;
import com.talrabex.insight.server.links.ImageLinkData;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

/**
 * <code>QtvrViewer</code> is responsible for creating the Qtvr Movie viewer within
 * Insight Client.
 */


public class QtvrViewer extends MediaViewer implements ActionListener, MediaFileLoadListener, MediaRealizationListener, MediaTimeListener, QtvrListener, EclipsedListener
{
    //*****************
    //* Constants
    //*****************

    /**
     * Remote control button commands.
     */
    public static final String BACK_COMMAND = "qtvr-viewer-remote-back";
    public static final String SHOW_HOT_SPOTS_COMMAND = "qtvr-viewer-remote-show-hot-spots";
    public static final String ZOOM_OUT_COMMAND = "qtvr-viewer-remote-zoom-out";
    public static final String ZOOM_IN_COMMAND = "qtvr-viewer-remote-zoom-in";
    public static final String DRAG_ZOOMED_OBJECT_COMMAND = "qtvr-viewer-remote-drag-zoomed-object";
    public static final String VOLUME_INC = "qtvr-viewer-remote-volume-inc";
    public static final String VOLUME_DEC = "qtvr-viewer-remote-volume-dec";

    /** Height of each drag bar. */
    public static final int DRAG_BAR_HEIGHT = 15;

    /** Resize direction when the viewer is not being resized. */
    protected static final int RESIZE_NONE = 0;


    //*****************
    //* Variables
    //*****************

    /** The thumbnail of the viewed media. */
    protected Thumbnail theThumbnail;

    /** The main window. */
    protected Container main;

    /** The ImageIcon version of the thumbnail. */
    protected ImageIcon theImageThumbnail;

    /** A smaller ImageIcon thumbnail to use in some pop-up menus. */
    protected ImageIcon theMiniThumbnail;

    /** The Dimension of the image thumbnail. */
    protected Dimension thumbnailSize;

    /** The natural size of the media, as reported by the player. */
    protected Dimension naturalSize;

    /** The initial size requested for the media, or null. */
    protected Dimension initialSize;

    /** Debug out function, prints out if in debug mode. */
    public static void debugOut(String dbg)
    {
        debugOut(dbg, Debug.MEDIUM);
    }

    /** Debug out function, prints out if in debug mode. */
    public static void debugOut(String dbg, int dbgLvl)
    {
        Debug.debugOut("QtvrViewer: "+dbg, dbgLvl);
    }

    protected ImageFile[] imageFiles;
    protected int resolution = 0;

    protected boolean closing = false;
    protected boolean loadStarted = false;

    protected JPanel viewportDraggerTop          = null; // the drag area on top
    protected JPanel viewportDraggerBottom       = null; // the drag area on bottom.

    protected JPanel viewportHolder              = null; // the panel to hold the viewport and draggers

    protected InsightQuickTimeVRPlayer insightPlayer = null;

    protected Component visual          = null; // the Qt visual component
    protected ImageIcon mediaIcon       = null; // the thumbnail version of the form

    protected JLabel mediaIconLabel     = null; // the thumbnail version of the form
    protected int mediaWidth            = 0; // total width of just viewport.
    protected int mediaHeight           = 0; // total height of just viewport.
    protected double aspectRatio        = 1.333333; // default aspect ratio, but will be overridden by the real one

    protected JPanel eclipsedIconPanel  = null; // a panel to hold both the eclipsed icon label and the info label
    protected JLabel eclipsedIconLabel  = null; // the large thumbnail version for when the form is eclipsed.
    protected JLabel infoLabel          = null; // mediaview, resolution, etc.

    protected long lastProgressUpdate;      // the last progress update time
    protected int downloadProgress;         // the current download progress.

    protected boolean dragBarAdded  = false; // once the drag bars have been added, this is set to true

    /** A Hashtable of all the links associated with this Qtvr movie.  The key is the hot spot ID and the value is the ImageLink */
    protected Hashtable imageLinks = new Hashtable();


    protected QtvrRemoteControl theRemote   = null; // the custom remote control

    protected JPanel progressBar;               // the progress bar
    protected boolean progressVisible = true;   // is the progress bar visible?
    protected int progressCurrent = 0;          // the current value of the progress bar
    protected int progressEnd = 0;              // the end value of the progress bar

    protected int resizeDirection = RESIZE_NONE; // detect if the viewer is being resized

    protected JDesktopPane desktop = null;

    //*****************
    //* Contructors
    //*****************

    /**
     * Constructor of the media viewer, using the default view resolution.
     * <br><br>
     *
     * @param   thumbnail   The presentation thumbnail.
     * @param   images      A list of the ImageFiles to view.
     * @param   theControlPanel The ControlPanel associated with this viewing window.
     */
    public QtvrViewer(Thumbnail thumbnail, List images, ControlPanel theControlPanel, Container main)
    {
        this(thumbnail, images, CollectionConfiguration.DEFAULT_VIEW_RESOLUTION, theControlPanel, main);
    }


    /**
     * Constructor of the media viewer for the given resolution.
     * <br><br>
     *
     * @param   theThumbnail   The presentation thumbnail.
     * @param   theControlPanel The ControlPanel associated with this viewing window.
     */
    public QtvrViewer(Thumbnail theThumbnail, List imageFiles, int resolution, ControlPanel theControlPanel, Container main)
    {
        this(theThumbnail, imageFiles, resolution, null, theControlPanel,  main);
    }


    /**
     * Constructor of the media viewer for the given resolution and initial size.
     * <br><br>
     *
     * @param   theThumbnail   The presentation thumbnail.
     * @param   theControlPanel The ControlPanel associated with this viewing window.
     */
    public QtvrViewer(Thumbnail theThumbnail, List imageFiles, int resolution, Dimension imgSize, ControlPanel theControlPanel, Container main)
    {
        super("QtvrViewer");

        // set up the glass pane for catching events
        JPanel theGlassPane = new JPanel();
        theGlassPane.setOpaque(false);
        setGlassPane(theGlassPane);


        this.theThumbnail = theThumbnail;
        this.theControlPanel = theControlPanel;
        this.main = main;
        this.resolution = resolution;
        this.initialSize = imgSize;
        desktop = getMediaWorkspace().getDesktop();

          // get an Array of imagefiles
        this.imageFiles = (ImageFile[]) imageFiles.toArray(new ImageFile[0]);

        // get the size that the viewport should be set to.
        if((initialSize != null) && (initialSize.width > 0) && (initialSize.height > 0))
        {
            mediaWidth = initialSize.width;
            mediaHeight = initialSize.height;
        }
        else    // use the default size defined in the image file.
        {
            mediaWidth = this.imageFiles[resolution].imageSize.width;
            mediaHeight = this.imageFiles[resolution].imageSize.height;
        }

         // create and set up the thumbnail version of the qtvr movie
        mediaIcon = theThumbnail.getThumbnailImage();
        mediaIconLabel = new JLabel(mediaIcon);
        mediaIconLabel.setHorizontalAlignment(JLabel.CENTER);
        mediaIconLabel.setVerticalAlignment(JLabel.CENTER);

        // if no size was found, use the window size of the thumbnail
        if(mediaWidth == 0 && mediaHeight == 0)
        {
            mediaWidth = mediaIcon.getIconWidth();
            mediaHeight = mediaIcon.getIconHeight();
        }
        else // if a size was found, then set the aspect ratio and add the drag bars (they have been added now)
        {
            // With a known size the ratio is fixed here. For example, 640 by 480 gives 1.333. The
            // drag bars are also counted in the frame height from this point on.
            aspectRatio = (double)mediaWidth / (double)mediaHeight; // set the aspect ratio
            dragBarAdded = true; // once you have the initial size, you can show the dragbar
        }

        mediaIconLabel.setSize(mediaWidth, mediaHeight);

        theImageThumbnail = theThumbnail.getThumbnailImage();
        thumbnailSize = new Dimension(theImageThumbnail.getIconWidth(), theImageThumbnail.getIconHeight());

        createMiniThumbnail();  // construct the miniThumbnail

        // An external player is launched only when it is both requested and installed. QuickTime
        // for Java is tried next, and if neither is available the user is offered an install.
        if(InsightConstants.USE_EXTERNAL_MULTIMEDIA_VIEWER &&
           InsightConstants.QUICKTIME_EXTERNAL_INSTALLED)
        {
            URL secureImageURL = SecureMediaURL.getSecureImageURL(this.imageFiles[resolution], this);

            debugOut("=========ticket for external player "+secureImageURL.toExternalForm());

            InsightHelper.launchQuicktime(secureImageURL.toExternalForm());
        }
        else if(InsightConstants.QUICKTIME_FORJAVA_INSTALLED) // local QT run
        {
            insightPlayer = MediaPlayerFactory.getInsightQuickTimeVRPlayer(this.imageFiles[resolution], getImageID(), this);
        }
        else  // qt not installed, ask if they want to install.
        {
            debugOut("QT NOT INSTALLED", Debug.HIGH);

            int answer = 0;

            if (InsightConstants.USE_RESOURCE_BUNDLE)
            {
                answer = LocaleAwareJDialog.showConfirmDialog(InsightConstants.main.getActiveFrame(),
                        new ResourceBundleString[] { new KeyString("T_QUICKTIME_NOT_INSTALLED") },
                        new ResourceBundleString[] { new KeyString("T_QUICKTIME_NOT_INSTALLED_TITLE_BAR") },
                        new ResourceBundleString[][] { { new KeyString("T_YES") },{ new KeyString("T_NO") } },
                        LocaleAwareJDialog.PLAIN_MESSAGE);
            }
            else
            {
                answer = JOptionPane.showConfirmDialog(
                        main, "The requested media file requires Quicktime for Java."
                            +"  Would you like to install Quicktime for Java now?",
                        "Quicktime for Java is not installed.", JOptionPane.YES_NO_OPTION);
            }

            // Only a Yes answer opens the browser. Any other answer, including closing the dialog,
            // does nothing.
            if(answer == JOptionPane.YES_OPTION)
            {
                InsightHelper.launchBrowser("http://www.vendor.example/support/getquicktimeforjava.html");
            }
        }

        // The paths that make no player register nothing.
        if(insightPlayer != null)
        {
            insightPlayer.addMediaFileLoadListener(this);
            insightPlayer.addMediaRealizationListener(this);
            insightPlayer.addMediaTimeListener(this);
            insightPlayer.setQtvrListener(this);
        }

        // set up the viewportHolder, which contains the visual and the draggers
        viewportHolder = new JPanel(null)
        {
            public void doLayout()
            {   // for the media visual, set the size and location
                if(visual != null)
                {
                    // The visual fills the holder between the two drag bars. The top dragger sits
                    // at the origin and the bottom dragger sits below the visual.
                    int newHeight = getHeight() - 2*DRAG_BAR_HEIGHT;
                    int newWidth = getWidth();

                    visual.setBounds(0, DRAG_BAR_HEIGHT, newWidth, newHeight);

                    viewportDraggerBottom.setLocation(0, getHeight() - DRAG_BAR_HEIGHT);
                    viewportDraggerBottom.doLayout();

                    // The progress bar is pinned to the bottom edge by its own height, so it stays
                    // in place when the holder resizes.
                    progressBar.setLocation(0, getHeight()-progressBar.getHeight());

                    // The eclipsed panel is laid out only while it is showing. It is kept 12
                    // pixels narrower than the holder and is centred both ways.
                    if((eclipsedIconPanel != null) && eclipsedIconPanel.isShowing())
                    {
                        eclipsedIconPanel.setSize(getWidth() - 12, eclipsedIconPanel.getHeight());
                        eclipsedIconPanel.setLocation((getWidth() - eclipsedIconPanel.getWidth()) / 2, (getHeight() - eclipsedIconPanel.getHeight()) / 2);
                    }
                }
                else // when the visual is the icon label, it stretches to fill the parent container
                    mediaIconLabel.setSize(getSize()); // if there's no visual, then increase the size now
            }
        };
        viewportHolder.addMouseListener(this); // the viewer receives mouse events on the viewport
            // now add the top resizing bar
        viewportDraggerTop = new JPanel(null)
        {
            public void doLayout()
            {
                setSize(viewportHolder.getWidth(), DRAG_BAR_HEIGHT);
            }
        };

        viewportDraggerTop.setBackground(Color.black);
        viewportDraggerTop.setLocation(0, 0);

            // now add the bottom resizing bar
        viewportDraggerBottom = new JPanel(null)
        {
            public void doLayout()
            {
                setSize(viewportHolder.getWidth(), DRAG_BAR_HEIGHT);
            }
        };

        viewportDraggerBottom.setBackground(Color.black);
        viewportDraggerBottom.setLocation(0, 0);

        setContentPane(viewportHolder); // now set the primary visual of this form up

        viewportHolder.add(mediaIconLabel);

        viewportDraggerTop.addMouseListener(this); // add stuff for drag top
        viewportDraggerTop.addMouseMotionListener(this);
        viewportDraggerBottom.addMouseListener(this); // add stuff for drag bottom
        viewportDraggerBottom.addMouseMotionListener(this);
        mediaIconLabel.addMouseListener(this); // add stuff for the scrolling
        mediaIconLabel.addMouseMotionListener(this);
        viewportHolder.setBackground(Color.black);

        progressBar = new JPanel(null);
        progressBar.setBackground(CollectionConfiguration.HIGHLIGHT_COLOR);
        progressBar.setOpaque(true);
        progressBar.setBorder(new MatteBorder(1, 1, 0, 1, Color.black));
        viewportHolder.add(progressBar);

        // The extra 6 pixels in each direction leave room for the frame border. When drag bars are
        // counted, two bar heights (30 pixels) are added to the height.
        if(dragBarAdded)
            setSize(mediaWidth + 6, mediaHeight + 6 + 2*DRAG_BAR_HEIGHT); // init to the size of the image
        else
            setSize(mediaWidth + 6, mediaHeight + 6);

        setLocation(currentOffset, currentOffset);
        // Each new viewer is cascaded 20 pixels further than the last. The offset wraps back once
        // it passes 160. For example, 0 → 20 → 40 … 160 → 20.
        currentOffset = (currentOffset%160)+20;

        setProgressVisible(true);
        fullyConstructed = true;

    }


    public Locale getMediaViewerLocale()
    {
        if (theThumbnail != null)
            return theThumbnail.getThumbnailLocale();
        else
            return null;
    }

    public void startLoading()
    {
        // Loading starts only once, however many times this is called.
        if(!isLoadStarted())
        {
            loadStarted = true;
            if(insightPlayer != null)
                insightPlayer.startLoading();
        }
    }


    /** Keeps the aspect ratio while the viewer is being resized. */
    public void setBounds(int x, int y, int width, int height)
    {
        // Any move or resize stops the player first, so an animating object does not keep running
        // while the frame changes.
        if(insightPlayer != null)
            insightPlayer.stop();   // stops the object if it is animating

         // if it's not being resized, then just drag the whole thing
        if((width == getWidth() && height == getHeight())
        || (insightPlayer != null && insightPlayer.isObjectType() && getMediaWorkspace().isControlKeyDepressed()))
        {
            super.setBounds(x, y, width, height);
            return;
        }

           // if the progress bar is visible, update it
        if(progressVisible)
        {
            progressBar.repaint();
            setMediaLoadProgress();
        }
        else
            progressBar.setBounds(0, 0, 0, 0);

        // Directions 3 and 7 derive the height from the new width. The other listed directions
        // derive the width from the height. Any other direction, including RESIZE_NONE, keeps the
        // requested bounds as given.
        if(resizeDirection == 3 || resizeDirection == 7)
        {
            Dimension d = getBoundsDimensionFromWidth(width);
            super.setBounds(x, y, d.width, d.height);
        }
        else if(resizeDirection == 1 || resizeDirection == 5
        || resizeDirection == 2 || resizeDirection == 8
        || resizeDirection == 4 || resizeDirection == 6)
        {
            Dimension d = getBoundsDimensionFromHeight(height);
            super.setBounds(x, y, d.width, d.height);
        }
        else
            super.setBounds(x, y, width, height);
    }

    private Dimension getBoundsDimensionFromWidth(int width)
    {
        // Height follows width through the aspect ratio, plus the two drag bars. With width 400
        // and ratio 1.333333, the content is round(300.0) = 300 and the total is 300 + 30 = 330.
        int newHeight = (int)Math.round(width/aspectRatio) + 2*DRAG_BAR_HEIGHT;

        return new Dimension(width, newHeight);
    }

    private Dimension getBoundsDimensionFromHeight(int height)
    {
        // Width follows height after the two drag bars are taken off. With height 330 and ratio
        // 1.333333, the result is round(300 * 1.333333) = 400.
        int newWidth = (int)Math.round((height - 2*DRAG_BAR_HEIGHT)*aspectRatio);

        return new Dimension(newWidth, height);
    }


    /**
     * Get the objectID of the object whose images/presentations this is.
     * <br><br>
     * @return The object ID of the thumbnail.
     */
    public long getObjectID()
    {
        return theThumbnail.getObjectID();
    }

    /**
     * Get the imageID of the image that was loaded.
     * <br><br>
     * @return The ID of this image.
     */
    public long getImageID()
    {
        return theThumbnail.getImageID();
    }


    /**
     * Get the Media Type of the Media file loaded into the Media Viewer
     * @return The Media Type
     */
    public int getMediaType()
    {
        return  4;
    }


    /**
     * Get the resolution that is currently being viewed.
     * <br><br>
     * @return The resolution being viewed.
     */
    public int getResolution()
    {
        return resolution;
    }


    /**
     * Qtvr viewers have no special image state.
     */
    public int getImageState()
    {
        return 0;
    }



    public void beginSizing(int direction)
    {
        resizeDirection = direction;

        if(visual != null)
            visual.setVisible(false);
    }


    public void endSizing()
    {
        resizeDirection = RESIZE_NONE;

        if(visual != null)
            visual.setVisible(true);
    }


    public void setSelected(boolean selected)
    {
        // The active state is applied before the selection state. Vetoes or other exceptions from
        // selection are ignored.
        setActive(selected);

        try
        {
            super.setSelected(selected);
        }
        catch(Exception exc)
        {}
    }


    public boolean isActive()
    {
        // A viewer counts as active only when it is at position 0, the front of its layer.
        return getDesktopPane().getPosition(this) == 0;
    }

    public void setActive()
    {
        setActive(true);
    }

    public void setActive(boolean active)
    {
        try
        {
            setBorderMode(active);
            super.setSelected(active);
        }
        catch(Exception exc)
        {}

        if(active)
        {
            if(theControlPanel != null)
            {
                getDesktopPane().getDesktopManager().activateFrame(this);
                setListenerViews();
                theControlPanel.setStatusText(theThumbnail.getThumbnailInfo());
                getMediaWorkspace().activateMediaViewer(this);

                // The remote manager is told about this viewer only for the QuickTime versions
                // inside this range.
                if(InsightConstants.QUICKTIME_VERSION > 4.0 && InsightConstants.QUICKTIME_VERSION < 6.1)
                    getMediaWorkspace().getRemoteManager().setActiveQtvrViewer(this);

                if(insightPlayer != null)
                    insightPlayer.setActive(true);

            }
        }
        else if(insightPlayer != null)
            insightPlayer.setActive(false);


        if(theRemote != null)
            theRemote.setVisible(active);

        // Activation changes the stacking order, so eclipse state is re-checked to choose between
        // the live visual and the icon panel.
        checkEclipsed(); // make sure the form shows the real content or the thumbnail correctly.

    }

    public void maximize()
    {
        Dimension desktopSize = getDesktopPane().getSize();
        Dimension newDimension = null;


            // A wider-than-tall movie fills the desktop width first and falls back to fitting the
            // height. Otherwise the height is filled first and falls back to fitting the width.
            // Either way, the result fits inside the desktop.
            if(naturalSize.width > naturalSize.height) // fill the width
            {
                newDimension = getBoundsDimensionFromWidth(desktopSize.width);
                if(newDimension.height > desktopSize.height) // it's too tall, so fit to height
                    newDimension = getBoundsDimensionFromHeight(desktopSize.height);
            }
            else // fill the height
            {
                newDimension = getBoundsDimensionFromHeight(desktopSize.height);
                if(newDimension.width > desktopSize.width) // it's too wide, so fit to width
                    newDimension = getBoundsDimensionFromWidth(desktopSize.width);
            }

            // get the new x and y positions next

            int newX = getX();
            int newY = getY();

            // The frame is clamped so its left and top edges stay on the desktop and its far edges
            // do not pass the desktop size.
            if(newX < 0)
                newX = 0;
            else if(desktopSize.width < newX + newDimension.width)
                newX = desktopSize.width - newDimension.width;

            if(newY < 0)
                newY = 0;
            else if(desktopSize.height < newY + newDimension.height)
                newY = desktopSize.height - newDimension.height; // if it needs moving up after fitting, do so

            setBounds(newX, newY, newDimension.width, newDimension.height);
    }


    public void minimize()
    {
        // first, resize the window to where the aspect ratio is correct.
        resetSize();

        // if there's an offscreen presence, then move it to fit onscreen
        Dimension desktopSize = getDesktopPane().getSize();

        int newX = getX();
        int newY = getY();

        if(newX < 0)
            newX = 0;
        else if(desktopSize.width < newX + getWidth())
            newX = desktopSize.width - getWidth();

        if(newY < 0)
            newY = 0;
        else if(desktopSize.height < newY + getHeight())
            newY = desktopSize.height - getHeight(); // if it needs moving up after fitting, do so

        setLocation(newX, newY);
    }


    public boolean isFullyConstructed()
    {
        return fullyConstructed;
    }


    public boolean isLoadStarted()
    {
        return loadStarted;
    }


    public boolean isZooming()
    {
        return false;
    }


    public boolean isClosing()
    {
        return closing;
    }


    /**
     * The closing flag is set first, so setClosed does not warn and background work can see the
     * close. Listeners are notified before their list is cleared, and the player is closed last.
     */
    public void close()
    {
        debugOut("QtvrViewer: closing.");

        closing = true;
        setProgressVisible(false);

        getMediaWorkspace().showRemote(false);  // hide the remote when closing

        notifyListenersClosing();

        if (theImageLink != null)
            theImageLink.linkedMediaViewerClosing(this);

        if(viewportHolder != null)
        {   // remove the attached mouse listeners
            viewportHolder.removeMouseListener(this);
            viewportHolder.removeMouseMotionListener(this);
        }

        if(listeners != null)
        {
            synchronized (listeners)
            {
                listeners.removeAllElements();
            }
        }

        setClosed(true);  // if it's open, close it.

         // now close the player
        if(insightPlayer != null)
            insightPlayer.close();
    }


    public void setClosed(boolean close)
    {
        // A warning is logged when the frame is closed without going through close(). A veto is
        // ignored.
        if (close && !closing)
        {
            debugOut("Warning: setClosed() before calling close().");
        }

        try
        {
            super.setClosed(close);

        }
        catch(PropertyVetoException exc){}

    }


    public int getImageTypeViewed()
    {
        return imageFiles[resolution].format;
    }


    public ImageFile[] getImageFiles()
    {
        return imageFiles;
    }


    public ImageFile getImageFile(int resolution)
    {
        return imageFiles[resolution];
    }


    public ImageIcon getThumbnailImage()
    {
        return theThumbnail.getThumbnailImage();
    }


    public Thumbnail getThumbnail()
    {
        return theThumbnail;
    }


    protected Thread miniThumbCreator = null;

    /** Creates a smaller thumbnail in a background thread. */
    protected void createMiniThumbnail()
    {
        // A placeholder is shown until the background thread replaces it.
        theMiniThumbnail = InsightConstants.NO_IMAGE;
        Runnable thumbCreator = new Runnable()
        {
            public void run()
            {
                try
                {
                    int thumbnailWidth = theImageThumbnail.getIconWidth();
                    int thumbnailHeight = theImageThumbnail.getIconHeight();

                    // Thumbnails within 64 by 64 are reused at their own size. Larger ones are
                    // scaled so the longer side becomes 64. For example, 200 by 100 becomes 64 by
                    // 32, using integer division.
                    if((thumbnailWidth <= 64) && (thumbnailHeight <= 64))
                    {
                        if (!isClosing())
                            theMiniThumbnail = new ImageIcon(theImageThumbnail.getImage());
                    }
                    else
                    {
                        int miniThumbnailWidth = 0;
                        int miniThumbnailHeight = 0;


                        if(thumbnailWidth > thumbnailHeight)
                        {
                            miniThumbnailWidth = 64;
                            miniThumbnailHeight = ((thumbnailHeight * miniThumbnailWidth) / thumbnailWidth);
                        }
                        else
                        {
                            miniThumbnailHeight = 64;
                            miniThumbnailWidth = ((thumbnailWidth * miniThumbnailHeight) / thumbnailHeight);
                        }

                        Image image = theImageThumbnail.getImage();
                        Image miniScaledImage = image.getScaledInstance(
                                                miniThumbnailWidth, miniThumbnailHeight, Image.SCALE_FAST);

                                    // Do not do anything after this point if the
                                    // MediaViewer is closing while the thumbnail
                                    // is being created, since we don't want to create an
                                    // ImageIcon that won't be used.  Except we DO need to
                                    // wait for the image to finish loading before anything else.

                        if (!isClosing())
                        {
                            MediaTracker tracker = new MediaTracker(theControlPanel.getThumbnail());
                            tracker.addImage(miniScaledImage, 0);
                            tracker.waitForAll();

                            theMiniThumbnail = new ImageIcon(miniScaledImage);

                        }
                    }
                }
                catch(Exception exc)
                {
                    debugOut("Exception creating mini-thumbnail for image "+getImageID()+": "+exc);
                }

                if (!isClosing())
                {
                    if (getMediaWorkspace().getActiveMediaViewer() == QtvrViewer.this)
                    {
                    }
                }
            }
        };

        if(miniThumbCreator != null)
        {
        }

        miniThumbCreator = new Thread(thumbCreator, "QtvrViewer miniThumbCreator");
        miniThumbCreator.start();
    }


    public ImageIcon getMiniThumbnail()
    {
        return theMiniThumbnail;
    }


    public ImageIcon getLargeThumbnail()
    {
        return InsightConstants.QTVR_LARGE_THUMB_IMAGE;
    }


    /**
     * Method for the Link to be able to prod the Viewable for the size of the
     * image.
     * <br><br>
     * @return The size of the visual component once realized, otherwise the size
     * of the image file at the current resolution.
     */
    public Dimension getTotalImageSize()
    {
        if(visual != null)
            return visual.getSize();
        else
            return imageFiles[resolution].imageSize;
    }


    /**
     * Method for the Link to get the bounds of the current viewable Rectangle.
     * <br><br>
     * @return A Rectangle at the origin with the size of the viewport holder.
     */
    public Rectangle getViewportRectangle()
    {
        return new Rectangle(0, 0, viewportHolder.getWidth(), viewportHolder.getHeight()); // the location isn't used, just the size
    }


    /**
     * Called when the media viewing area may have scrolled and thus updated
     * the thumbnail position.
     */
    public void updateThumbnailPosition()
    {
        synchronized (listeners)
        {
            if(listeners != null)
            {
                // Notify listeners that the view has changed
                for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;)
                {
                    MediaViewerListener listener = (MediaViewerListener) e.nextElement();
                    if (listener != null)
                        listener.updateMediaView(this);
                }
            }
        }
    }



    /**  Fires an event to the MediaViewerListeners that this viewer is closing. */
    protected void notifyListenersClosing()
    {
        synchronized (listeners)
        {
            for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;)
            {
                MediaViewerListener listener = (MediaViewerListener) e.nextElement();
                listener.mediaViewerClosing(this);
            }
        }
    }


    /** Fires an event to the MediaViewListeners that this viewer's resolution been changed */
    protected void notifyListenersResChanged()
    {
        synchronized (listeners)
        {
             // Notify listeners that this View's image resolution has been changed
            for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;)
            {
                MediaViewerListener listener = (MediaViewerListener) e.nextElement();
                listener.resolutionChanged(this);
            }
        }
    }


    /** Fires an event to the MediaViewListeners that this viewer is now the one being looked at. */
    public void setListenerViews()
    {
        synchronized (listeners)
        {
             // Notify listeners that this is now the current view
            for (Enumeration e = listeners.elements() ; e.hasMoreElements() ;)
            {
                MediaViewerListener listener = (MediaViewerListener) e.nextElement();
                listener.setMediaView(this);
            }
        }
    }


    public void moveToFront()
    {
        super.moveToFront();
    }


    /**
     * Sets the part of the image that should be shown; not supported by this viewer.
     */
    public void setViewPosition(Point position)
    {
        setViewPosition(position, true);
    }


    /** Not supported by this viewer; does nothing. */
    public void setViewPosition(Point position, boolean reload)
    {
    }


    /**
     * Qtvr movies are never viewed as a portional image.
     *
     * @return Always false
     */
    public boolean isViewingPortionalImage()
    {
        return false;
    }


    public void reload()
    {
    }


    public boolean hasLinks()
    {
        return false;
    }

    public MediaWorkspace getMediaWorkspace()
    {
        return theControlPanel.getMediaWorkspace();
    }


    public void resetSize()
    {
        try
        {
            // This relies on naturalSize, which is set at realization. Any exception here is
            // logged and the size is left unchanged.
            mediaWidth = naturalSize.width;
            mediaHeight = naturalSize.height;

            if(mediaWidth == 0 && mediaHeight == 0)
            {
                mediaWidth = mediaIcon.getIconWidth();
                mediaHeight = mediaIcon.getIconHeight();
            }

            // Drag-bar height is included only once the bars have been counted, matching the
            // sizing used in the constructor.
            setSize(mediaWidth + 6, mediaHeight + 6 + (dragBarAdded ? DRAG_BAR_HEIGHT*2 : 0));
        }
        catch(Exception exc)
        {
            debugOut("Exception in resetSize(): "+exc, Debug.HIGH);
        }
    }

    /** mouseClicked from mouse listener.
     *  when a click is detected on the drag bars, you get a double-click for resize to image
     */
    public void mouseClicked(MouseEvent e)
    {
        // A double-click on either drag bar restores the natural size. Double-clicks elsewhere are
        // ignored here.
        if(e.getClickCount() == 2
        && (e.getSource().equals(viewportDraggerTop) || e.getSource().equals(viewportDraggerBottom)))
            resetSize();
    }


    /** Stops the player before dragging. */
    public void mouseDragged(MouseEvent e)
    {
        if(insightPlayer != null)
            insightPlayer.stop();
        super.mouseDragged(e);
    }


    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        debugOut("Received command: "+command);

        if(command.equals(BACK_COMMAND))
            insightPlayer.jumpBack();
        else if(command.equals(SHOW_HOT_SPOTS_COMMAND))
            insightPlayer.showHotSpots();
        else if(command.equals(ZOOM_OUT_COMMAND))
            insightPlayer.zoomOut();
        else if(command.equals(ZOOM_IN_COMMAND))
            insightPlayer.zoomIn();
        else if(command.equals(DRAG_ZOOMED_OBJECT_COMMAND))
            insightPlayer.pause();
        else if(command.equals(VOLUME_INC))
            insightPlayer.incrementVolumeLevel();
        else if(command.equals(VOLUME_DEC))
            insightPlayer.decrementVolumeLevel();
    }

    public void setMediaPosition(double newPosition)
    {
    }


    public int getSliderPosition()
    {

        return 0;
    }


    public void mediaFileLoadComplete(URL newMediaFile)
    {
        try
        {
            // On completion the bar is hidden and the remote is forced to 100 percent.
            setProgressVisible(false);
            downloadProgress = 100;

            getRemote().setMediaLoadProgress(downloadProgress);

            Runnable r = new Runnable()
            {
                public void run()
                {
                    installLinks(); // install the hot spot links
                }
            };

            // Link installation runs on its own thread, so building and loading links does not
            // block the load callback.
            Thread t = new Thread(r, "QtvrViewer installLinks");
            t.start();
        }
        catch(Exception exc)
        {
            debugOut("Exception in mediaFileLoadProgress(): "+exc);
        }
    }

    public void mediaFileLoadFailed()
    {
        debugOut("The media file load failed.");
        setProgressVisible(false);
        close();

        if(InsightConstants.USE_RESOURCE_BUNDLE)
            LocaleAwareJDialog.showConfirmDialog(main,
                new ResourceBundleString[] {new KeyString("T_VIDEO_FILE_LOAD_FAILED") },
                new ResourceBundleString[] {new KeyString("T_FILE_LOAD_ERROR_TITLE_BAR") },
                LocaleAwareJDialog.OK_OPTION, JOptionPane.WARNING_MESSAGE);
        else
            JOptionPane.showMessageDialog(main, "Qtvr file load failed.", "File Load Error", JOptionPane.WARNING_MESSAGE);

    }

    public void setMediaLoadProgress()
    {
        setMediaLoadProgress(progressCurrent, progressEnd);
    }


    public void setMediaLoadProgress(int progress, int progressEnd)
    {
        progressCurrent = progress;
        this.progressEnd = progressEnd;

        long time = System.currentTimeMillis();

        // Updates are throttled: after one is drawn, lastProgressUpdate is set 100 ms ahead, so
        // further calls within that window only record progress and draw nothing. A progressEnd of
        // zero or less is never drawn, which also keeps the division below from dividing by zero.
        if(lastProgressUpdate < time && progressEnd > 0) // throttle progress updates
        {
            // Reaching the end hides the bar before the width is drawn. The final update therefore
            // leaves the bar at zero size rather than full width.
            if(progress == progressEnd) // at the end, stop tracking progress
                setProgressVisible(false);

            if(progressVisible)
            {
                // The bar width is proportional to progress. With a 400-pixel-wide holder,
                // progress 30 and end 120, the bar is 400 * 30 / 120 = 100 pixels wide and 4
                // pixels tall at the bottom edge.
                int progressWidth = (viewportHolder.getWidth() * progress) / progressEnd;
                progressBar.setBounds(0, viewportHolder.getHeight()-4, progressWidth, 4);
                progressBar.validate();
                progressBar.repaint();
            }

            // This is the percentage sent to the remote. With progress 30 and end 120 the result
            // is 25. It is computed in double and truncated, so 1 of 3 gives 33.
            downloadProgress = (int)(((double)progress / (double)progressEnd) * 100);

            try
            {
                getRemote().setMediaLoadProgress(downloadProgress);
            }
            catch(Exception exc)
            {
                debugOut("Exception in setMediaLoadProgress(): "+exc);
            }

            // The timer advances only when an update is drawn. Calls that are skipped do not push
            // the next allowed update further back.
            lastProgressUpdate = time + 100; // advance the update timer
        }
    }


    public void setProgressVisible(boolean progressVisible)
    {
        this.progressVisible = progressVisible;

        if(progressVisible)
        {
            theControlPanel.startLoadingMessage();
            progressBar.setBounds(0, 0, 0, 0);
            progressBar.doLayout();
        }
        else
        {
            theControlPanel.stopLoadingMessage();
            progressBar.setBounds(0, 0, 0, 0);
        }
    }


    public void realizationComplete()
    {
        try
        {
            naturalSize = insightPlayer.getMediaSize(); // set the size of the content now

            // get the size that the viewport should be set to.
            if((initialSize != null) && (initialSize.width > 0) && (initialSize.height > 0))
            {
                mediaWidth = initialSize.width;
                mediaHeight = initialSize.height;
            }
            else    // use the natural size of the qtvr movie.
            {
                mediaWidth = naturalSize.width;
                mediaHeight = naturalSize.height;
            }

            // The ratio is recomputed from the size actually used, whether that is the initial
            // size or the player's natural size. This ratio drives all later resizes.
            aspectRatio = (double)mediaWidth/mediaHeight;

            visual = insightPlayer.getVisualComponent(); // get the player's visual component
            visual.addMouseListener(this); // add mouse listener from the actual content

            // The thumbnail label is removed and its listeners are detached, so mouse events now
            // come from the visual and the draggers only.
            getContentPane().remove(mediaIconLabel);
            mediaIconLabel.removeMouseListener(this);
            mediaIconLabel.removeMouseMotionListener(this);

                // set up a shown if eclipsed info panel
            if(InsightConstants.USE_RESOURCE_BUNDLE)
            {
                eclipsedIconLabel = new LocaleAwareJLabel(getLargeThumbnail());
                ((LocaleAwareJLabel)eclipsedIconLabel).setFont("D_TITLE_FONT");

                infoLabel = new LocaleAwareJLabel(new ValueString(theThumbnail.getThumbnailInfo()));
                ((LocaleAwareJLabel)infoLabel).setFont("D_TITLE_FONT");
            }
            else
            {
                eclipsedIconLabel = new JLabel(getLargeThumbnail());
                eclipsedIconLabel.setFont(CollectionConfiguration.TITLE_FONT);

                infoLabel = new JLabel(theThumbnail.getThumbnailInfo());
                infoLabel.setFont(CollectionConfiguration.TITLE_FONT);
            }

            eclipsedIconLabel.setHorizontalAlignment(JLabel.CENTER);
            eclipsedIconLabel.setVerticalAlignment(JLabel.CENTER);
            eclipsedIconLabel.setSize(getLargeThumbnail().getIconWidth(), getLargeThumbnail().getIconHeight());
            eclipsedIconLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            eclipsedIconLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

            infoLabel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            infoLabel.setForeground(CollectionConfiguration.TEXT_COLOR);

            infoLabel.setSize(infoLabel.getPreferredSize());
            infoLabel.setVerticalTextPosition(JLabel.CENTER);

            eclipsedIconPanel = new JPanel()
            {
                public void doLayout()
                {
                    eclipsedIconLabel.setLocation((getWidth() - eclipsedIconLabel.getWidth()) / 2, 0);

                    // The info label is clipped to the panel width when its preferred width is
                    // larger. It is placed 4 pixels below the icon label.
                    infoLabel.setSize(infoLabel.getPreferredSize().width < getWidth() ? infoLabel.getPreferredSize().width : getWidth(), infoLabel.getPreferredSize().height);
                    infoLabel.setLocation((getWidth() - infoLabel.getWidth()) / 2, eclipsedIconLabel.getHeight()+4);
                };
            };

            eclipsedIconPanel.setLayout(null);
            eclipsedIconPanel.setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
            eclipsedIconPanel.setForeground(CollectionConfiguration.TEXT_COLOR);
            // Only the panel height matters here. Its width and position are set again by the
            // holder's layout whenever the panel is showing.
            eclipsedIconPanel.setSize(getWidth(), eclipsedIconLabel.getHeight()+4+infoLabel.getHeight()); // the bounds will be set at resize time

            eclipsedIconPanel.add(eclipsedIconLabel);
            eclipsedIconPanel.add(infoLabel);

            getContentPane().add(eclipsedIconPanel);

            eclipsedIconLabel.addMouseListener(this);
            eclipsedIconLabel.addMouseMotionListener(this);


            // then add the drag bars now
            getContentPane().add(viewportDraggerTop);
            getContentPane().add(viewportDraggerBottom);

            // Once the draggers are in the content pane, every later size calculation includes
            // both bars.
            dragBarAdded = true;

            // The visual is added after the draggers, so the draggers lie earlier in the
            // container's z-order, which Swing paints on top.
            getContentPane().add(visual);

            setActive(true);

            setSize(mediaWidth + 6, mediaHeight + 6 + 2*DRAG_BAR_HEIGHT);

            validate();

            // Realizing this viewer lets the workspace move on to loading its next image.
            InsightConstants.main.getMediaWorkspace().loadNextImage();
        }
        catch(Exception exc)
        {
            // Any failure during setup is reported as a load failure, unless the viewer is already
            // closing.
            if(!closing) // only report the failure if the viewer isn't closing
                mediaFileLoadFailed();
        }
    }

    public void mediaTimeUpdate(double currentMediaTime, double totalMediaTime, float volumeLevel)
    {
        getRemote().setVolumeLevel(volumeLevel);
    }

    public void mediaCurrentTimeUpdate(double currentTime)
    {
    }

    public void mediaDurationUpdate(double duration)
    {
    }

    public void mediaVolumeUpdate(float volumeLevel)
    {
        getRemote().setVolumeLevel(volumeLevel);
    }


    public QtvrRemoteControl getRemote()
    {
        return getRemote(InsightConstants.main.getMediaWorkspace().getDesktop(), InsightConstants.main.getMediaWorkspace().getStatusBar());
    }


    public QtvrRemoteControl getRemote(JDesktopPane parentPane, StatusBar status)
    {
        // The remote is created lazily, once per viewer, and reused on every later call.
        if(theRemote == null)
            theRemote = new QtvrRemoteControl(parentPane, status, this);

        return theRemote;
    }


    public void nodeEntered(int newNodeID)
    {
        debugOut("in nodeEntered()", Debug.HIGH);

                           // clear the hashtable
        imageLinks = new Hashtable();
        installLinks();
    }


    /**
     *
     * @param hotSpotID the ID of the hot spot that was clicked.
     * @return <code>true</code> if the hotSpotID represents an Insight hot spot, that is, a hotspot that can be activated or deactivated.
     */
    public boolean hotSpotActivated(int hotSpotID)
    {
        debugOut("in hotSpotActivated(), ID: "+hotSpotID, Debug.HIGH);
        // Links are keyed by hot-spot ID. A click toggles the link's activation and reports true
        // only for known IDs.
        ImageLink theLink = (ImageLink)imageLinks.get(new Integer(hotSpotID));

        if(theLink != null)
        {
            if(theLink.isActivated())
                theLink.deactivate();
            else
                theLink.activate();

            return true;
        }

        return false;
    }


    /**
     * returns a boolean value stating whether or not this hot spot is considered an Insight hot spot.
     */
    public boolean isInsightHotSpot(int hotSpotID)
    {
        debugOut("in isInsightHotSpot(), ID: "+hotSpotID, Debug.HIGH);
        ImageLink theLink = (ImageLink)imageLinks.get(new Integer(hotSpotID));

        if(theLink != null)
            return true;

        return false;
    }


    public void mouseOverHotSpot(int hotSpotID, boolean enter)
    {
        try
        {
                // do your rollover stuff here
            if(enter)
            {
                // On entry, the link's information is shown as temporary status text. On exit, the
                // real status is restored.
                ImageLink theLink = (ImageLink)imageLinks.get(new Integer(hotSpotID));

                if(theLink != null)
                {
                        // show the link's information in the status bar
                    Vector theInfo = ((ImageLinkData)theLink.getLinkData()).getInformation();
                    getMediaWorkspace().getStatusBar().tempStatus(Thumbnail.getThumbnailInfo(theInfo));
                }
            }
            else
                getMediaWorkspace().getStatusBar().refreshRealStatus();
        }
        catch(Exception exc)
        {
            debugOut("Exception in mouseOverHotSpot(): "+exc);
        }
    }



    public void setShotHotSpotsEnabled(boolean enableShowHotSpots)
    {
            // update the remote's show hot spots control
        getRemote().setShotHotSpotsEnabled(enableShowHotSpots);
    }


    public void installLinks()
    {
        if(InsightConstants.LINKS_ENABLED)
        {
            Vector linkUrls = insightPlayer.getHotSpotUrls();

            if(linkUrls != null && linkUrls.size() > 0)
            {
                for(int i = 0; i < linkUrls.size(); i++)
                {
                    HotSpotUrl insightLink = (HotSpotUrl)linkUrls.elementAt(i);

                    ImageLinkData imageLinkData = new ImageLinkData(this, getObjectID(), getImageID());
                    debugOut("imageLinkData created: "+imageLinkData, Debug.HIGH);

                    imageLinkData.setLinkedImageInstitutionID(insightLink.getInstitutionID());
                    imageLinkData.setLinkedImageCollectionID(insightLink.getCollectionID());
                    imageLinkData.setLinkedImageVCID(insightLink.getVCID());
                    imageLinkData.setLinkedObjectID(insightLink.getObjectID());
                    imageLinkData.setLinkedImageID(insightLink.getImageID());
                    imageLinkData.setLinkedMediaType(insightLink.getMediaType());

                        // set information of the image to link to.
                    Vector imgInfo = new Vector(4);
                    String[] imageInformation = insightLink.getInformation();

                    if(imageInformation != null)
                    {
                        for(int j = 0; j < imageInformation.length; j++)
                            imgInfo.addElement(imageInformation[j]);
                    }

                    imageLinkData.setInformation(imgInfo);

                        // fill in imageLink only information
                    imageLinkData.setResolution(insightLink.getResolution());
                    imageLinkData.setWindowRectangle(insightLink.getWindowRectangle());

                    imageLinkData.setTotalImageSize(insightLink.getTotalImageSize());
                    imageLinkData.setViewportPosition(insightLink.getViewportPosition());

                    debugOut("imageLinkData configured: "+imageLinkData, Debug.HIGH);

                    Link imageLink = new ImageLink(imageLinkData, null, InsightConstants.main.getMediaWorkspace(), false);

                    debugOut("imageLink created: "+imageLink, Debug.HIGH);

                    ((ImageLink)imageLink).startLoading();

                    debugOut("imageLink.startLoading()", Debug.HIGH);

                    // The first link for a hot-spot ID wins. Later duplicates are created and
                    // started, but they are not stored.
                    if(!imageLinks.containsKey(new Integer(insightLink.getHotSpotID())))
                        imageLinks.put(new Integer(insightLink.getHotSpotID()), imageLink);
                }
            }

            // Link loading is started even when no hot spots are found.
            ImageLinkLoadController.loadNextLinks();
        }
    }


    public void checkEclipsed()
    {
        setEclipsed(isEclipsed());
    }


    private Component[] desktopComponents = null;

    /**
     * This viewer counts as eclipsed when any other visible, non-empty component on the desktop
     * overlaps its bounds and is in front of it. "In front" means a higher layer, or the same
     * layer at a lower position index.
     */
    public boolean isEclipsed()
    {
        // With no visual yet, only the thumbnail is shown, so there is nothing to hide.
        if(visual == null) // can't be eclipsed when there's no content
            return false;

        desktopComponents = desktop.getComponents();

        for(int i = 0; i < desktopComponents.length; i++)
        {
            if(!equals(desktopComponents[i]) && desktopComponents[i].getBounds().intersects(getBounds())
            && ((desktop.getLayer(desktopComponents[i]) > JLayeredPane.getLayer(this))
            || ((desktop.getLayer(desktopComponents[i]) == JLayeredPane.getLayer(this))
            && desktop.getPosition(desktopComponents[i]) < desktop.getPosition(this)))
            && desktopComponents[i].isVisible() && desktopComponents[i].getWidth() > 0 && desktopComponents[i].getHeight() > 0)
                return true;
        }

        return false;
    }

    public void setEclipsed(boolean eclipsed)
    {
        // Before realization this does nothing, because the eclipsed panel does not exist yet.
        if(visual != null)
        {
            if(!eclipsed)
            {
                if(eclipsedIconPanel != null)
                    eclipsedIconPanel.setVisible(false);

                visual.setVisible(true);
            }
            else
            {
                // When covered, the player is stopped and the heavyweight visual is hidden in
                // favour of the static icon panel.
                insightPlayer.stop();

                visual.setVisible(false);

                if(eclipsedIconPanel != null)
                    eclipsedIconPanel.setVisible(true);
            }
        }
    }
}
