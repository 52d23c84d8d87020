/*
 * Extends the generic media workspace with this application's frame behavior, a throttled image
 * loader and the bookkeeping for presentations, multiview images, multipage documents and zoom
 * lenses. The constructor wires window listeners that either return to the group workspace or exit
 * on close, and that keep desktop children inside the frame on resize. loadNextImage counts
 * in-progress loads across open viewers and zoom lenses and starts one more item, or else defers
 * to the look-ahead cache. Each compound item kind lives in its own vector: add methods append and
 * activate, remove methods activate the first remaining item or fall back to another kind, and
 * removeAll methods close everything and clear the remote manager's active item.
 */
package com.talrabex.insight.client.mediaworkspace;

import com.talrabex.insight.client.BugTool;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.InsightResourceBundleManager;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.SimpleComponent;
import com.talrabex.insight.client.Thumbnail;
import com.talrabex.insight.client.groupworkspace.GroupThumbnail;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.groupworkspace.GroupWorkspace;
import com.talrabex.insight.client.media.LookAheadCache;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.mpd.MpdImageViewer;
import com.talrabex.insight.client.mpd.MultipageDocument;
import com.talrabex.insight.client.mpd.ZoomLens;
import com.talrabex.insight.client.mvi.MultiviewImage;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.presentation.ImageSeries;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class InsightMediaWorkspace extends MediaWorkspace
{
    /**
     * Application object returned by getInsight; positionMediaWorkspace reads the group workspace
     * through it, while the listeners and addMedia go through InsightConstants.main instead.
     */
    protected Insight main;

    public static void debugOut(String s) { debugOut(s, Debug.MEDIUM); }
    public static void debugOut(String s, int level) { Debug.debugOut("IW: " + s, level); }

    /**
     * Open presentations in insertion order; removePresentation and the other remove methods
     * activate the first element of a vector when activating a fallback.
     */
    protected Vector openPresentations;
    protected Vector openMultiviewImages;
    protected Vector openMultipageDocuments;

    /**
     * Zoom lenses registered through addZoomLens; loadNextImage scans this vector alongside
     * openMedia when deciding what to load next.
     */
    protected Vector openZoomLenses;

    public InsightMediaWorkspace(Insight main)
    {
        super();

        this.openPresentations = new Vector();
        this.openMultiviewImages = new Vector();
        this.openMultipageDocuments = new Vector();

        this.openZoomLenses = new Vector();

        this.main = main;

        // Closing is left to the listener below, so the frame is never disposed by Swing directly.
        getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        getFrame().addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // With no group workspace the media workspace is the only window, so closing
                    // it ends the program; otherwise the frame is only hidden and can be shown
                    // again.
                    if (InsightConstants.main.getGroupWorkspace() == null)
                    {
                        InsightConstants.main.exitProgram();
                    }
                    else       // Return to the group workspace and hide this one
                    {
                        InsightConstants.main.goToGroupWorkspace();
                        getFrame().setVisible(false);
                    }
                }

                public void windowActivated(WindowEvent e)
                {
                    // Refreshes the title on each activation so it reflects the collection
                    // selection current at that moment.
                    setFrameTitle();
                }
            }
        );

        getFrame().addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized(ComponentEvent evt)
                {
                    Rectangle windowBounds = getFrame().getBounds();

                    // When adjustWindowBounds returns true the corrected windowBounds are applied
                    // to the frame; otherwise the size is accepted and desktop windows are pulled
                    // back inside it. The cast below relies on createDesktopPane returning an
                    // InsightWorkspaceDesktopPane.
                    if (SimpleComponent.adjustWindowBounds(windowBounds, GroupWorkspace.MIN_WINDOW_SIZE))
                    {
                        getFrame().setBounds(windowBounds);
                    }
                    else
                    {
                        ((InsightWorkspaceDesktopPane)getDesktop()).positionDesktopComponents();
                    }
                }
            }
        );

        setFrameTitle();
        getFrame().setIconImage(InsightConstants.INSIGHT_ICON.getImage());

        getFrame().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        getFrame().getContentPane().setBackground(CollectionConfiguration.BACKGROUND_COLOR);
        getDesktop().setDesktopManager(new LunaDesktopManager());
        getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        getDesktop().setOpaque(true);
        getDividerLine().setBackground(CollectionConfiguration.TEXT_COLOR);

        getStatusArea().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    }

    public void setFrameTitle()
    {
        // Title text comes from the resource bundle under the key T_IMAGE_WORKSPACE.
        String IMG_WS_STRING = InsightResourceBundleManager.getInstance().getResourceString("T_IMAGE_WORKSPACE", null, null, "Image Workspace");

        Vector v = CollectionConfiguration.SELECTED_COLLECTIONS;

        // The collection name appears in the title only when exactly one collection is selected; a
        // null selection or two or more collections give the shorter title.
        if ((v != null) && (v.size() == 1))
        {
            getFrame().setTitle(
                "Insight v6.0 - " +
                ((TrinityCollectionInfo)v.firstElement()).getCollectionName() + " - " +
                IMG_WS_STRING);
        }
        else
        {
            getFrame().setTitle(
                "Insight v6.0 - " +
                IMG_WS_STRING);
        }
    }

    /**
     * Schedules one load decision rather than loading directly: the runnable counts loads that
     * have started and are still zooming, and starts at most one new item if that count is below
     * SIMULTANEOUS_IW_LOADS.
     */
    public synchronized void loadNextImage()
    {
        Runnable imageLoader = new Runnable()
        {
            public void run()
            {
                int loadCount = 0;
                MediaViewer nextImage = null;
                ZoomLens nextZoomLens = null;

                // Scanning from the end, the first unstarted viewer found is kept, so the viewer
                // with the highest index in openMedia is loaded first. Example: viewers at indexes
                // 0 and 2 unstarted, index 1 loading and zooming, gives loadCount 1 and picks
                // index 2.
                for (int i = openMedia.size() - 1; i >= 0; i--)
                {
                    OpenImage oi = (OpenImage)openMedia.elementAt(i);

                    if (oi.mediaViewer.isLoadStarted() && oi.mediaViewer.isZooming())
                    {
                        loadCount++;
                    }
                    else if (!oi.mediaViewer.isLoadStarted() && (nextImage == null))
                    {
                        nextImage = oi.mediaViewer;
                    }
                }

                // Zoom lenses add to the same loadCount, so one limit covers viewers and lenses
                // together.
                for (int i = openZoomLenses.size() - 1; i >= 0; i--)
                {
                    ZoomLens zoomLens = (ZoomLens)openZoomLenses.elementAt(i);

                    if (zoomLens.isLoadStarted() && zoomLens.isZooming())
                    {
                        loadCount++;
                    }
                    else if (!zoomLens.isLoadStarted() && (nextZoomLens == null))
                    {
                        nextZoomLens = zoomLens;
                    }
                }

                if (loadCount < CollectionConfiguration.SIMULTANEOUS_IW_LOADS)
                {
                    // Viewers take priority over zoom lenses; the load-started check is repeated
                    // because another scheduled run may have started the same item since the scan.
                    if (nextImage != null && !nextImage.isLoadStarted())
                    {
                        debugOut("Loading next image: " + nextImage.getImageID());
                        nextImage.startLoading();
                    }
                    else if (nextZoomLens != null && !nextZoomLens.isLoadStarted())
                    {
                        debugOut("Loading next zoom lens.");
                        nextZoomLens.startLoading();
                    }
                    else
                    {
                        // Only reached when nothing in the workspace is waiting, so look-ahead
                        // loading fills idle capacity.
                        LookAheadCache.loadNextImage();
                    }
                }
            }
        };

        // Called on the event dispatch thread the decision runs on a new thread, keeping the scan
        // and startLoading calls off the UI thread; from any other thread it is queued onto the
        // event dispatch thread instead.
        if (SwingUtilities.isEventDispatchThread())
        {
            new Thread(imageLoader).start();
        }
        else
        {
            SwingUtilities.invokeLater(imageLoader);
        }
    }

    public void windowActivated()
    {
    }

    public void windowHelp()
    {
    }

    /**
     * Returning this subclass is what allows the resize listener to cast getDesktop() to
     * InsightWorkspaceDesktopPane.
     */
    public JDesktopPane createDesktopPane()
    {
        return new InsightWorkspaceDesktopPane();
    }

    /**
     * Sizes the frame only when it has no size yet (width or height zero or less), so a frame the
     * user has already sized or placed keeps its bounds.
     */
    public void positionMediaWorkspace()
    {
        if (getInsight().getGroupWorkspace() != null)
        {
            if ((getFrame().getWidth() <= 0) || (getFrame().getHeight() <= 0))
            {
                // Starts from the group workspace frame's bounds so both windows line up.
                getFrame().setBounds(getInsight().getGroupWorkspace().getFrame().getBounds());

                // Maximizing is copied from the group workspace only when JVM_VERSION is at least
                // 140, not on a Macintosh, and the toolkit supports MAXIMIZED_BOTH; the frame is
                // made visible before setExtendedState is called.
                if ((InsightConstants.JVM_VERSION >= 140) &&
                    (!InsightConstants.EXECUTING_ON_MACINTOSH) &&
                    (Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.MAXIMIZED_BOTH)) &&
                    ((getInsight().getGroupWorkspace().getFrame().getExtendedState() & JFrame.MAXIMIZED_BOTH) ==
                     JFrame.MAXIMIZED_BOTH))
                {
                    Dimension screenSize = getFrame().getToolkit().getScreenSize();
                    // The frame covers the full screen width and the screen height minus 27
                    // pixels, placed at the top left corner.
                    getFrame().setBounds(0, 0, screenSize.width, screenSize.height
                        - 27);
                    getFrame().setVisible(true);
                    getFrame().setExtendedState(JFrame.MAXIMIZED_BOTH);
                }
            }
        }
        else
        {
            if ((getFrame().getWidth() <= 0) || (getFrame().getHeight() <= 0))
            {
                // DEBUG_WINDOW_SIZE selects a fixed 700 by 500 frame at the origin instead of the
                // screen-sized one.
                if (CollectionConfiguration.DEBUG_WINDOW_SIZE)
                {
                    getFrame().setSize(700, 500);
                    getFrame().setLocation(0, 0);
                }
                else
                {
                    Dimension screenSize = getFrame().getToolkit().getScreenSize();
                    getFrame().setBounds(0, 0, screenSize.width, screenSize.height
                         - 27);
                }
            }
        }

        /**
         *  Keep the status bar exactly as wide as the main window
         */
        getStatusBar().setPreferredSize(new Dimension(getFrame().getWidth(), 20));
    }

    public void showMediaWorkspace()
    {
        super.showMediaWorkspace();
    }

    /**
     * Closes every ordinary viewer and empties openMedia, then closes all presentations and
     * multiview images.
     */
    public void removeAllImageViewers()
    {
        debugOut("Closing all images viewers in workspace.");

        OpenImage[] openImagesArray = new OpenImage[openMedia.size()];

            /*
             *  Copy the open images vector into an array, so we don't have problems trying to
             *  remove elements from openImages
             */
        openMedia.copyInto(openImagesArray);

            /*
             *  Try and close the viewers
             */
        for (int i = 0; i < openImagesArray.length; i++)
        {
            openImagesArray[i].mediaViewer.close();
            openMedia.removeElement(openImagesArray[i]);
        }

            /*
             *  Remove all open presentations and multiview images
             */
        removeAllPresentations();
        removeAllMultiviewImages();
    }

    /**
     * Returns true as soon as openMedia holds at least one entry; the loop body runs at most once.
     */
    public boolean isOpenImageViewers()
    {
        boolean isImageViewers = false;

        for (int i = 0; i < openMedia.size(); i++)
        {
            isImageViewers = true;
            break;
        }

        return isImageViewers;
    }

    /**
     * Multiview and multipage thumbnails, when their feature flags are on, are handed to the group
     * workspace and null is returned, so callers must accept a null viewer; every other thumbnail
     * goes to the superclass with the selected collections and the audio, video and QTVR flags.
     */
    public MediaViewer addMedia(Thumbnail thumb, List mediaFiles, int resolution, InsightSmartClient isc)
    {
        if (InsightConstants.MULTI_VIEWS_ENABLED && (thumb instanceof GroupThumbnail) &&
            ((GroupThumbnail)thumb).isMultiview())
        {
            InsightConstants.main.getGroupWorkspace().playMultiviewImage((GroupThumbnail)thumb);

            return null;
        }
        else if (InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && (thumb instanceof GroupThumbnail) &&
                 ((GroupThumbnail)thumb).isMultipage())
        {
            InsightConstants.main.getGroupWorkspace().playMultipageDocument((GroupThumbnail)thumb);
            return null;
        }
        else
        {
            return super.addMedia(thumb, mediaFiles, resolution, isc, CollectionConfiguration.SELECTED_COLLECTIONS, InsightConstants.AUDIO_ENABLED, InsightConstants.VIDEO_ENABLED, InsightConstants.QTVR_ENABLED);
        }
    }

    /**
     * A null argument deactivates every viewer in openMedia and leaves activeMediaViewer
     * unchanged.
     */
    public void activateMediaViewer(MediaViewer mv)
    {
        if (mv == null)
        {
            for (int i = 0; i < openMedia.size(); i++)
            {
                OpenImage oi = (OpenImage)openMedia.elementAt(i);

                oi.mediaViewer.setActive(false);
            }

            return;
        }

        // Holding the viewer's lifecycle lock keeps the closing check and the activation together,
        // so a viewer that is closing is never recorded as active.
        synchronized (mv.getLifecycleLock())
        {
            if (!mv.isClosing())
            {
                // This method does not call setActive(true) on mv; callers such as
                // activateMultipageDocument do that themselves.
                activeMediaViewer = mv;

                for (int i = 0; i < openMedia.size(); i++)
                {
                    OpenImage oi = (OpenImage)openMedia.elementAt(i);

                    // When an MPD viewer is activated, other MPD viewers keep their active state,
                    // so several pages of documents can stay active at once, while every non-MPD
                    // viewer is deactivated.
                    if (mv instanceof MpdImageViewer)
                    {
                        // Don't deactivate any MPD image viewer other than 'mv'
                        if (!(oi.mediaViewer instanceof MpdImageViewer))
                        {
                            oi.mediaViewer.setActive(false);
                        }
                    }
                    else if (mv.equals(oi.mediaViewer) == false)
                    {
                        oi.mediaViewer.setActive(false);
                    }
                }
            }
            else
            {
                // A closing viewer deactivates every viewer, including itself, and
                // activeMediaViewer keeps its previous value.
                for (int i = 0; i < openMedia.size(); i++)
                {
                    OpenImage oi = (OpenImage)openMedia.elementAt(i);

                    oi.mediaViewer.setActive(false);
                }
            }
        }
    }

    public void activate()
    {
        super.activate();

        BugTool.setSectionAndScreen("Media Workspace", "Media Workspace");
    }

    public Insight getInsight()
    {
        return main;
    }

    /**
     * Zoom lenses must be registered here for loadNextImage to schedule their loading, and removed
     * again with removeZoomLens when closed.
     */
    public void addZoomLens(ZoomLens lens)
    {
        openZoomLenses.addElement(lens);
    }

    public void removeZoomLens(ZoomLens lens)
    {
        openZoomLenses.removeElement(lens);
    }

    /**
     * Adds a new Presentation to this InsightMediaWorkspace
     */
    public Presentation addPresentation(MultiGroupInformation multiGroupInfo, ImageSeries imageSeries, GroupWindow gw)
    {
        Presentation presentation = new Presentation(imageSeries, this, gw);

        // Other open presentations are not deactivated here; activatePresentation only turns the
        // new one on.
        openPresentations.addElement(presentation);

        activatePresentation(presentation);

        return presentation;
    }

    public MultiviewImage addMultiviewImage(MultiviewImageSeries mviSeries, GroupWindow gw)
    {
        MultiviewImage mvi = new MultiviewImage(mviSeries, this, gw);

        openMultiviewImages.addElement(mvi);
        // The item is flagged active, then its image viewer is activated so other viewers in
        // openMedia are deactivated.
        mvi.setActive(true);
        activateMultiviewImage(mvi);

        return mvi;
    }

    public MultipageDocument addMultipageDocument(MultipageDocumentSeries mpdSeries, GroupWindow gw)
    {
        MultipageDocument mpd = new MultipageDocument(mpdSeries, this, gw);

        openMultipageDocuments.addElement(mpd);
        mpd.setActive(true);
        activateMultipageDocument(mpd);

        return mpd;
    }

    /**
     * Remove a Presentation from this InsightMediaWorkspace
     */
    public void removePresentation(Presentation presentation)
    {
        // After removal the first remaining presentation becomes active; with none left the remote
        // manager's active presentation is cleared and the first multiview image, if any, is
        // activated instead.
        openPresentations.removeElement(presentation);

        if (openPresentations.size() > 0)
        {
            activatePresentation((Presentation)openPresentations.firstElement());
        }
        else
        {
            getRemoteManager().setActivePresentation(null);

            if (openMultiviewImages.size() > 0)
            {
                activateMultiviewImage((MultiviewImage)openMultiviewImages.firstElement());
            }
        }
    }

    public void removeMultiviewImage(MultiviewImage mvi)
    {
        // Mirrors removePresentation: the first remaining multiview image is activated, otherwise
        // the remote manager is cleared and the first presentation is activated.
        openMultiviewImages.removeElement(mvi);

        if (openMultiviewImages.size() > 0)
        {
            activateMultiviewImage((MultiviewImage)openMultiviewImages.firstElement());
        }
        else
        {
            getRemoteManager().setActiveMultiviewImage(null);

            if (openPresentations.size() > 0)
            {
                activatePresentation((Presentation)openPresentations.firstElement());
            }
        }
    }

    public void removeMultipageDocument(MultipageDocument mpd)
    {
        if (openMultipageDocuments.contains(mpd))
        {
            openMultipageDocuments.removeElement(mpd);
        }

        // The fallback runs whether or not mpd was in the vector; with no documents left the first
        // presentation, if any, becomes active.
        if (openMultipageDocuments.size() > 0)
        {
            activateMultipageDocument((MultipageDocument)openMultipageDocuments.firstElement());
        }
        else
        {
            getRemoteManager().setActiveMultipageDocument(null);

            if (openPresentations.size() > 0)
            {
                activatePresentation((Presentation)openPresentations.firstElement());
            }
        }
    }

    /**
     * Remove all open Presentations from this InsightMediaWorkspace
     */
    public void removeAllPresentations()
    {
        // Each presentation is closed before the vector is emptied; the remote manager may be null
        // here, so it is checked before clearing its active presentation.
        for (int i = 0; i < openPresentations.size(); i++)
        {
            Presentation presentation = (Presentation)openPresentations.elementAt(i);

            presentation.closePresentation();
        }

        openPresentations.removeAllElements();

        if (getRemoteManager() != null)
        {
            getRemoteManager().setActivePresentation(null);
        }
    }

    public void removeAllMultiviewImages()
    {
        for (int i = 0; i < openMultiviewImages.size(); i++)
        {
            MultiviewImage mvi = (MultiviewImage)openMultiviewImages.elementAt(i);

            mvi.closeMultiviewImage();
        }

        // Cleared only after every multiview image has been asked to close.
        openMultiviewImages.removeAllElements();

        if (getRemoteManager() != null)
        {
            getRemoteManager().setActiveMultiviewImage(null);
        }
    }

    public void removeAllMultipageDocuments()
    {
        for (int i = 0; i < openMultipageDocuments.size(); i++)
        {
            MultipageDocument mpd = (MultipageDocument)openMultipageDocuments.elementAt(i);

            mpd.closeMultipageDocument();
        }

        // Cleared only after every multipage document has been asked to close.
        openMultipageDocuments.removeAllElements();

        if (getRemoteManager() != null)
        {
            getRemoteManager().setActiveMultipageDocument(null);
        }
    }

    /**
     * Gets the activePresentation attribute of the InsightMediaWorkspace
     * object
     *
     *@return    The activePresentation value
     */
    public Presentation getActivePresentation()
    {
        // Returns the first presentation in vector order whose isActive is true, or null when none
        // is active or none is open.
        Presentation activePres = null;

        for (int i = 0; i < openPresentations.size(); i++)
        {
            if (((Presentation)openPresentations.elementAt(i)).isActive())
            {
                activePres = (Presentation)openPresentations.elementAt(i);
                break;
            }
        }

        return activePres;
    }

    /**
     * Returns the first active multiview image in vector order, or null.
     */
    public MultiviewImage getActiveMultiviewImage()
    {
        MultiviewImage activeMvi = null;

        for (int i = 0; i < openMultiviewImages.size(); i++)
        {
            if (((MultiviewImage)openMultiviewImages.elementAt(i)).isActive())
            {
                activeMvi = (MultiviewImage)openMultiviewImages.elementAt(i);
                break;
            }
        }

        return activeMvi;
    }

    /**
     * Returns the first active multipage document in vector order, or null.
     */
    public MultipageDocument getActiveMultipageDocument()
    {
        MultipageDocument activeMpd = null;

        for (int i = 0; i < openMultipageDocuments.size(); i++)
        {
            if (((MultipageDocument)openMultipageDocuments.elementAt(i)).isActive())
            {
                activeMpd = (MultipageDocument)openMultipageDocuments.elementAt(i);
                break;
            }
        }

        return activeMpd;
    }

    /**
     * Sets the activePresentation attribute of the InsightMediaWorkspace
     * object
     */
    public void activatePresentation(Presentation presentation)
    {
        // The presentation's own image viewer, when it has one, is activated too; unlike
        // activateMultiviewImage this does not go through activateMediaViewer, so other viewers
        // keep their state.
        presentation.setActive(true);

        PresentationImageViewer piv = presentation.getPresentationImageViewer();

        if (piv != null)
        {
            piv.setActive(true);
        }
    }

    public void activateMultiviewImage(MultiviewImage mvi)
    {
        // Does nothing for a null item or one whose viewer has not been created.
        if ((mvi != null) && (mvi.getMviImageViewer() != null))
        {
            activateMediaViewer(mvi.getMviImageViewer());
        }
    }

    public void activateMultipageDocument(MultipageDocument mpd)
    {
        // Only the first MPD viewer of the document is activated; the document itself is marked
        // active even when it has no viewers.
        Vector viewers = mpd.getMpdImageViewers();

        if ((viewers != null) && (viewers.size() > 0))
        {
            MpdImageViewer miv = (MpdImageViewer)viewers.firstElement();

            activateMediaViewer(miv);
            // Needed because activateMediaViewer records the viewer as active but does not call
            // setActive(true) on it.
            miv.setActive(true);
        }

        mpd.setActive(true);
    }

    /**
     * Returns the workspace's own vector, so changes made by callers alter this workspace's list
     * directly.
     */
    public Vector getOpenPresentations()
    {
        return openPresentations;
    }

    public Vector getOpenMultiviewImages()
    {
        return openMultiviewImages;
    }

    public Vector getOpenMpds()
    {
        return openMultipageDocuments;
    }

    public void keyReleased(KeyEvent e)
    {
        // Ctrl+L builds a link for the active viewer; a release of L is handled here in every case
        // and never reaches the superclass, while every other key goes to super.keyReleased.
        if (e.getKeyCode() == KeyEvent.VK_L)
        {
            if (e.isControlDown())
            {
                InsightConstants.main.generateInsightUrl(getActiveMediaViewer());
            }
        }
        else
        {
            super.keyReleased(e);
        }
    }
}
