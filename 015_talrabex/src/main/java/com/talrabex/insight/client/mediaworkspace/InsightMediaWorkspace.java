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
import java.awt.Frame;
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

/**
 * This is the Swing class which defines the IW workspace environment.
 */
public class InsightMediaWorkspace extends MediaWorkspace
{
    /**
     * The Insight application this workspace belongs to; getInsight() returns it for sizing
     * against the group workspace.
     */
    protected Insight main;

    public static void debugOut(String debugMsg)
    {
        debugOut(debugMsg, 2);
    }

    /**
     * Every message is prefixed with "IW: " so workspace output can be told apart in the shared
     * debug log.
     */
    public static void debugOut(String debugMsg, int debugLevel)
    {
        int outLevel = debugLevel;

        Debug.debugOut(("IW: " + debugMsg), outLevel);
    }

    /**
     * holds the current open presentations in this media workspace
     */
    protected Vector openPresentations = new Vector();

    /**
     * holds the current open multiview images in this media workspace
     */
    protected Vector openMultiviewImages = new Vector();

    /**
     * holds the current open mpd's in the media workspace
     */
    protected Vector openMultipageDocuments = new Vector();

    /**
     * holds the current open zoom lenses in the media workspace
     */
    protected Vector openZoomLenses = new Vector();

    /**
     * Creates the media workspace frame and sets up its listeners, title,
     * icon and colors.
     *
     * @param main  the Insight application
     */
    public InsightMediaWorkspace(Insight main)
    {
        // The superclass builds the frame and desktop, so getFrame() and getDesktop() are usable
        // only after this call.
        super();
        this.main = main;

        // remove the default system behavior when the window is closed
        getFrame().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // override the behavior when the window is closed
        // to close just this window
        // or the entire application if there is no group workspace
        getFrame().addWindowListener(new WindowAdapter()
            {
                // This handler is reached only because the default close operation is
                // DO_NOTHING_ON_CLOSE. Without the group workspace, closing this window ends the
                // program. Otherwise it only hides the window and returns to the group workspace.
                public void windowClosing(WindowEvent evt)
                {
                    if (InsightConstants.main.getGroupWorkspace() == null)
                    {
                        InsightConstants.main.exitProgram();
                    }
                    else
                    {
                        InsightConstants.main.goToGroupWorkspace();
                        getFrame().setVisible(false);
                    }
                }

                // Titles depend on the selected collections, which may have changed while another
                // window had focus.
                public void windowActivated(WindowEvent e)
                {
                    //when the media workspace is activated
                    //change the frame title to the current active collection
                    setFrameTitle();
                }
            });

        // add listener to reposition components when window is being resized
        getFrame().addComponentListener(new ComponentAdapter()
            {
                // When adjustWindowBounds changes the bounds, setBounds fires another resize
                // event. That second pass finds the bounds acceptable and repositions the desktop
                // components, so each resize is handled once at the final size.
                public void componentResized(ComponentEvent e)
                {
                    Rectangle newBounds = getFrame().getBounds();
                    // fix the bounds if it needs fixing...
                    if (SimpleComponent.adjustWindowBounds(newBounds, GroupWorkspace.MIN_WINDOW_SIZE))
                    {
                        // ...and set the frame bounds
                        getFrame().setBounds(newBounds);
                    }
                    // if fixing the bounds did nothing
                    // then reposition the components within the workspace
                    else
                    {
                        ((InsightWorkspaceDesktopPane)getDesktop()).positionDesktopComponents();
                    }
                }
            });

        // set the window title and icon
        setFrameTitle();
        // The title is set first so the frame is never shown without one.
        getFrame().setIconImage(InsightConstants.INSIGHT_ICON.getImage());

        // set the colors on the window
        getFrame().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);

        // set content pane color
        getFrame().getContentPane().setBackground(CollectionConfiguration.BACKGROUND_COLOR);

        // set desktop manager and color
        getDesktop().setDesktopManager(new LunaDesktopManager());
        // An opaque desktop paints its whole area, so the window background shows behind the
        // internal windows.
        getDesktop().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
        getDesktop().setOpaque(true);

        // set dividers colors
        // - vertical divider
        getDividerLine().setBackground(CollectionConfiguration.TEXT_COLOR);
        // - the status area to match the windows background
        getStatusArea().setBackground(CollectionConfiguration.WINDOW_BACKGROUND);
    }

    /**
     * Method - sets the title of the insight media workspace
     */
    public void setFrameTitle()
    {
        // The resource string falls back to "Image Workspace" when the bundle has no
        // T_IMAGE_WORKSPACE entry.
        String imageWorkspaceStr = InsightResourceBundleManager.getInstance().getResourceString("T_IMAGE_WORKSPACE", null, null, "Image Workspace");

        Vector acs = CollectionConfiguration.SELECTED_COLLECTIONS;

        // A collection name is shown only when exactly one collection is selected. No selection, a
        // null list or several selections all give the generic title.
        if ( (acs != null) && (acs.size() == 1) )
        {
            getFrame().setTitle("Insight v6.0 - " + ((TrinityCollectionInfo)acs.firstElement()).getCollectionName() +
                                " - " + imageWorkspaceStr);
        }
        else
        {
            getFrame().setTitle("Insight v6.0 - " + imageWorkspaceStr);
        }
    }

    /**
     * Load image from server into the next available image frame.
     */
    public synchronized void loadNextImage()
    {
        // Only one new load starts per call. Each finished load is expected to call this again,
        // which keeps at most SIMULTANEOUS_IW_LOADS zooming loads running.
        Runnable imageLoader = new Runnable()
            {
                public void run()
                {
                    // Counts viewers and zoom lenses whose load has started and that are still
                    // zooming. These are the loads that occupy a slot.
                    int text = 0;
                    MediaViewer waitingImageViewer = null;
                    ZoomLens waitingZoomLens = null;

                    // The scan runs from the newest entry down. The first waiting viewer found is
                    // kept, so the most recently opened unloaded image loads first.
                    int index = openMedia.size() - 1;
                    OpenImage openImage = null;
                    MediaViewer mediaViewer = null;
                    // first look for an image frame which is still loading
                    while (index >= 0)
                    {
                        openImage = (OpenImage)openMedia.elementAt(index);
                        mediaViewer = openImage.mediaViewer;

                        if ( (mediaViewer.isLoadStarted()) && (mediaViewer.isZooming()) )
                        {
                            text++;
                        }
                        else if ((!mediaViewer.isLoadStarted()) && (waitingImageViewer == null))
                        {
                            waitingImageViewer = mediaViewer;
                        }
                        index--;
                    }

                    // Zoom lenses take slots from the same limit as image viewers.
                    index = openZoomLenses.size() - 1;
                    ZoomLens zoomLens = null;
                    while (index >= 0)
                    {
                        zoomLens = (ZoomLens)openZoomLenses.elementAt(index);

                        if (zoomLens.isLoadStarted() && zoomLens.isZooming())
                        {
                            text++;
                        }
                        else if (!zoomLens.isLoadStarted() && waitingZoomLens == null)
                        {
                            waitingZoomLens = zoomLens;
                        }
                        index--;
                    }

                    // Is someone waiting to load an image?
                    if (text < CollectionConfiguration.SIMULTANEOUS_IW_LOADS)
                    {
                        // Image viewers take priority over zoom lenses. The look-ahead cache gets
                        // a slot only when nothing visible is waiting. isLoadStarted is checked
                        // again because another run may have started this viewer since the scan.
                        if ((waitingImageViewer != null) && (!waitingImageViewer.isLoadStarted()))
                        {
                            // start loading
                            debugOut("Loading next image: " + waitingImageViewer.getImageID());
                            waitingImageViewer.startLoading();
                        }
                        else if ((waitingZoomLens != null) && (!waitingZoomLens.isLoadStarted()))
                        {
                            debugOut("Loading next zoom lens.");
                            waitingZoomLens.startLoading();
                        }
                        else
                        {
                            LookAheadCache.loadNextImage();
                        }
                    }
                }
            };

        // if we're already in the EventThread, start a new thread
        // to execute this..(in order to avoid deadlocking the EventThread)
        if (SwingUtilities.isEventDispatchThread() == true)
        {
            // On the event thread the work moves to a new thread so the scan and startLoading
            // never block the UI. From any other thread it is queued onto the event thread.
            new Thread(imageLoader).start();
        }
        else
        {
            SwingUtilities.invokeLater(imageLoader);
        }
    }

    /**
     * Called when the workspace window is activated; nothing to do here.
     */
    public void windowActivated()
    {
    }

    /**
     * Context sensitive help; not provided for this workspace.
     */
    public void windowHelp()
    {
    }

    /**
     * Factory method for the desktop pane of this workspace.
     * 
     * @return an InsightWorkspaceDesktopPane
     */
    public JDesktopPane createDesktopPane()
    {
        return new InsightWorkspaceDesktopPane();
    }

    /**
     * Positions the frame of the media workspace if it has no size yet,
     * and sizes the status bar.
     */
    public void positionMediaWorkspace()
    {
        // With a group workspace, an unsized frame copies its bounds. It is maximized only if the
        // group workspace frame is fully maximized and the platform supports that state.
        if (getInsight().getGroupWorkspace() != null)
        {
            if ((getFrame().getWidth() <= 0) || (getFrame().getHeight() <= 0))
            {
                // Set the position and size of the frame based on our parent's
                getFrame().setBounds(getInsight().getGroupWorkspace().getFrame().getBounds());

                if ((InsightConstants.JVM_VERSION >= 140) && !InsightConstants.EXECUTING_ON_MACINTOSH &&
                        (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH))
                        && ((getInsight().getGroupWorkspace().getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH)
                        == Frame.MAXIMIZED_BOTH))
                {
                    Dimension screenSize = getFrame().getToolkit().getScreenSize();

                    // The frame must be visible before setExtendedState for maximizing to take
                    // effect. The 27-pixel reduction keeps the bounds clear of the task bar if the
                    // frame is later restored.
                    getFrame().setBounds(0, 0, screenSize.width, (screenSize.height - 27)); // leaves room for the task bar
                    getFrame().setVisible(true);
                    getFrame().setExtendedState(Frame.MAXIMIZED_BOTH);
                }
            }
        }
        else
        {
            // Without a group workspace, an unsized frame gets either a fixed 700x500 debug size
            // or the full screen minus 27 pixels of height.
            if ((getFrame().getWidth() <= 0) || (getFrame().getHeight() <= 0))
            {
                if (CollectionConfiguration.DEBUG_WINDOW_SIZE)
                {
                    getFrame().setSize(700, 500);
                    getFrame().setLocation(0, 0);
                }
                else
                {
                    Dimension screenSize = getFrame().getToolkit().getScreenSize();

                    // leaves room for the task bar
                    getFrame().setBounds(0, 0, screenSize.width, (screenSize.height - 27));
                }
            }
        }

        // adjust the width of the statusBar as it hugs its children
        // this width is the same as the desktop
        getStatusBar().setPreferredSize(new Dimension(getFrame().getWidth(), 20));
    }

    public void showMediaWorkspace()
    {
        super.showMediaWorkspace();
    }

    /**
     * Closes every image viewer, then all presentations and multiview images. Multipage documents
     * are not closed here.
     */
    public void removeAllImageViewers()
    {
        debugOut("Closing all images viewers in workspace.");

        // Close all image windows opened by this user.
        OpenImage[] tempOpenImages = new OpenImage[openMedia.size()];

        // The loop works on a snapshot so removing from openMedia does not shift the indexes being
        // walked.
        openMedia.copyInto(tempOpenImages);

        for (int i = 0; i < tempOpenImages.length; i++)
        {
            tempOpenImages[i].mediaViewer.close();
            openMedia.removeElement(tempOpenImages[i]);
        }

        removeAllPresentations();
        removeAllMultiviewImages();
    }

    public boolean isOpenImageViewers()
    {
        if (openMedia.size() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Multiview and multipage thumbnails are routed to the group workspace players and return
     * null. Callers must accept a null viewer.
     */
    public MediaViewer addMedia(Thumbnail thumb, List allThumbnailsFromSearch, int thumbIndex, InsightSmartClient server)
    {
        if (InsightConstants.MULTI_VIEWS_ENABLED && (thumb instanceof GroupThumbnail) && ((GroupThumbnail)thumb).isMultiview())
        {
            InsightConstants.main.getGroupWorkspace().playMultiviewImage((GroupThumbnail)thumb);
            return null;
        }
        else if (InsightConstants.MULTI_PAGE_DOCUMENTS_ENABLED && (thumb instanceof GroupThumbnail) && ((GroupThumbnail)thumb).isMultipage())
        {
            InsightConstants.main.getGroupWorkspace().playMultipageDocument((GroupThumbnail)thumb);
            return null;
        }
        else
        {
            return super.addMedia(thumb, allThumbnailsFromSearch, thumbIndex, server,
                CollectionConfiguration.SELECTED_COLLECTIONS, InsightConstants.AUDIO_ENABLED, InsightConstants.VIDEO_ENABLED,
                InsightConstants.QTVR_ENABLED);
        }
    }

    /**
     * A null argument deactivates every open viewer and leaves activeMediaViewer unchanged.
     */
    public void activateMediaViewer(MediaViewer mv)
    {
        // Check args
        if (mv == null)
        {
            // turn off activeplayer
            for (int i = 0; i < openMedia.size(); i++)
            {
                ((OpenImage) openMedia.elementAt(i)).mediaViewer.setActive(false);
            }

            return;
        }

        // Holding the viewer's lifecycle lock keeps it from starting to close between the
        // isClosing check and becoming active.
        synchronized (mv.getLifecycleLock())
        {
            // Activate the new player if it's not closing
            if (!mv.isClosing())
            {
                this.activeMediaViewer = mv;

                for (int i = 0; i < openMedia.size(); i++)
                {
                    OpenImage oi = (OpenImage) openMedia.elementAt(i);

                    // When an MpdImageViewer is activated, other MpdImageViewers keep their active
                    // state. Pages of a document may stay active together while every other kind
                    // of viewer is switched off.
                    if (mv instanceof MpdImageViewer)
                    {
                        if (!(oi.mediaViewer instanceof MpdImageViewer))
                        {
                            oi.mediaViewer.setActive(false);
                        }
                    }
                    else if (!mv.equals(oi.mediaViewer))
                    {
                        oi.mediaViewer.setActive(false);
                    }
                }
            }
            else
            // Otherwise, make sure the current player becomes deactivated.
            {
                // A closing viewer is never made active. Every viewer, the closing one included,
                // is switched off instead.
                for (int i = 0; i < openMedia.size(); i++)
                {
                    ((OpenImage) openMedia.elementAt(i)).mediaViewer.setActive(false);
                }
            }
        }
    }

    public void activate()
    {
        super.activate();

        //set bugtool
        BugTool.setSectionAndScreen("Media Workspace", "Media Workspace");
    }

    public Insight getInsight()
    {
        return main;
    }

    /**
     * Method - adds a Zoom lens to the list of open zoom lens's
     *
     * @param zoomLens a currently open zoom lens
     */
    public void addZoomLens(ZoomLens zoomLens)
    {
        openZoomLenses.addElement(zoomLens);
    }

    /**
     * Method - removes a Zoom lens from the list of open zoom lens's
     *
     * @param zoomLens a currently open zoom lens to be closed
     */
    public void removeZoomLens(ZoomLens zoomLens)
    {
        openZoomLenses.removeElement(zoomLens);
    }

    /**
     * Method - adds a presentation to the open presentations
     */
    public Presentation addPresentation(MultiGroupInformation multiGroupInfo, ImageSeries is, GroupWindow groupWindow)
    {
        // The new presentation is both appended and activated. Earlier presentations are not
        // deactivated here.
        Presentation p = new Presentation(is, this, groupWindow);

        openPresentations.addElement(p);
        activatePresentation(p);

        return p;
    }

    /**
     * Method - adds a multiview image to the open multiview images
     */
    public MultiviewImage addMultiviewImage(MultiviewImageSeries mis, GroupWindow groupWindow)
    {
        MultiviewImage mvi = new MultiviewImage(mis, this, groupWindow);

        openMultiviewImages.addElement(mvi);
        // Marked active before activateMultiviewImage, which does nothing while the image has no
        // viewer yet.
        mvi.setActive(true);
        activateMultiviewImage(mvi);

        return mvi;
    }

    /**
     * Method - adds a multipage document to the open multipage documents
     */
    public MultipageDocument addMultipageDocument(MultipageDocumentSeries mps, GroupWindow groupWindow)
    {
        MultipageDocument mpds = new MultipageDocument(mps, this, groupWindow);

        openMultipageDocuments.addElement(mpds);
        mpds.setActive(true);
        activateMultipageDocument(mpds);

        return mpds;
    }

    /**
     * Method - removes the provided Pres from the open Pres
     */
    public void removePresentation(Presentation p)
    {
        // After a removal, the oldest remaining presentation becomes active. If none remain, the
        // remote manager is cleared and the oldest multiview image is activated.
        openPresentations.removeElement(p);

        if (openPresentations.size() > 0)
        {
            activatePresentation((Presentation)openPresentations.elementAt(0));
        }
        else // otherwise the last pres was closed
        {
            getRemoteManager().setActivePresentation(null);
            if (openMultiviewImages.size() > 0)
            {
                activateMultiviewImage((MultiviewImage)openMultiviewImages.elementAt(0));
                }
            }
    }

    /**
     * Method - removes the provided multiview image
     */
    public void removeMultiviewImage(MultiviewImage multiviewImage)
    {
        // After a removal, the oldest remaining multiview image becomes active. If none remain,
        // the remote manager is cleared and the oldest presentation is activated.
        openMultiviewImages.removeElement(multiviewImage);

        if (openMultiviewImages.size() > 0)
        {
            activateMultiviewImage((MultiviewImage)openMultiviewImages.elementAt(0));
        }
        else // otherwise the last multiview image was closed
        {
            getRemoteManager().setActiveMultiviewImage(null);
            if (openPresentations.size() > 0)
            {
                activatePresentation((Presentation)openPresentations.elementAt(0));
            }
        }
    }

    /**
     * Method - closes the provided multipage document
     */
    public void removeMultipageDocument(MultipageDocument multipageDocument)
    {
        // Removing an absent document is harmless. The fallback activation below still runs.
        if (openMultipageDocuments.contains(multipageDocument))
        {
            openMultipageDocuments.removeElement(multipageDocument);
        }

        if (openMultipageDocuments.size() > 0)
        {
            activateMultipageDocument((MultipageDocument)openMultipageDocuments.elementAt(0));
        }
        else // otherwise the last multipage document was closed
        {
            getRemoteManager().setActiveMultipageDocument(null);
            if (openPresentations.size() > 0)
            {
                activatePresentation((Presentation)openPresentations.elementAt(0));
            }
        }
    }

    /**
     * Method - closes all open presentations
     */
    public void removeAllPresentations()
    {
        // Every presentation is closed before the list is cleared. getRemoteManager may be null
        // here, unlike in removePresentation.
        for (int i = 0; i < openPresentations.size(); i++)
        {
            ((Presentation)openPresentations.elementAt(i)).closePresentation();
        }
        openPresentations.removeAllElements();

        if (getRemoteManager() != null)
        {
            getRemoteManager().setActivePresentation(null);
        }
    }

    /**
     * Method - closes all open multiview images
     */
    public void removeAllMultiviewImages()
    {
        for (int i = 0; i < openMultiviewImages.size(); i++)
        {
            ((MultiviewImage)openMultiviewImages.elementAt(i)).closeMultiviewImage();
        }
        openMultiviewImages.removeAllElements();
        
        if (getRemoteManager() != null)
        {
            getRemoteManager().setActiveMultiviewImage(null);
        }
    }

    /**
     * Method - closes all open multipage documents
     */
    public void removeAllMultipageDocuments()
    {
        for (int i = 0; i < openMultipageDocuments.size(); i++)
        {
            ((MultipageDocument)openMultipageDocuments.elementAt(i)).closeMultipageDocument();
        }
        openMultipageDocuments.removeAllElements();
        
        if (getRemoteManager() != null)
        {
            getRemoteManager().setActiveMultipageDocument(null);
        }
    }

    /**
     * Method - gets the active presentation in the workspace
     */
    public Presentation getActivePresentation()
    {
        // Returns the first active presentation in opening order, or null if none is active.
        Presentation returnP = null;

        for (int i = 0; i < openPresentations.size(); i++)
        {
            if (((Presentation)openPresentations.elementAt(i)).isActive())
            {
                returnP = (Presentation)openPresentations.elementAt(i);
                break;
            }
        }

        return returnP;
    }

    /**
     * Method - gets the active multiview image in the workspace
     */
    public MultiviewImage getActiveMultiviewImage()
    {
        MultiviewImage returnMVI = null;

        for (int i = 0; i < openMultiviewImages.size(); i++)
        {
            if (((MultiviewImage)openMultiviewImages.elementAt(i)).isActive())
            {
                returnMVI = (MultiviewImage)openMultiviewImages.elementAt(i);
                break;
            }
        }

        return returnMVI;
    }

    /**
     * Method - gets the active multipage document in the workspace
     */
    public MultipageDocument getActiveMultipageDocument()
    {
        MultipageDocument returnMPD = null;

        for (int i = 0; i < openMultipageDocuments.size(); i++)
        {
            if (((MultipageDocument)openMultipageDocuments.elementAt(i)).isActive())
            {
                returnMPD = (MultipageDocument)openMultipageDocuments.elementAt(i);
                break;
            }
        }

        return returnMPD;
    }

    // activates the provided presentation
    public void activatePresentation(Presentation presentation)
    {
        // The presentation is marked active even when it has no image viewer yet.
        presentation.setActive(true);
        
        PresentationImageViewer pres = presentation.getPresentationImageViewer();
        if (pres != null)
        {
            pres.setActive(true);
        }
    }

    // activates the provided multiview image
    public void activateMultiviewImage(MultiviewImage multiviewImage)
    {
        // A null multiview image, or one whose viewer is not created yet, is ignored.
        if ((multiviewImage != null) && (multiviewImage.getMviImageViewer() != null))
        {
            activateMediaViewer(multiviewImage.getMviImageViewer());
        }
    }

    // activates the provided multipage document
    public void activateMultipageDocument(MultipageDocument multipageDocument)
    {
        // The first page viewer represents the document. A document with no viewers is still
        // marked active.
        Vector mpdImageViewers = multipageDocument.getMpdImageViewers();
        if (mpdImageViewers != null && mpdImageViewers.size() > 0)
        {
            MpdImageViewer mpdImageViewer = (MpdImageViewer)mpdImageViewers.firstElement();
            activateMediaViewer(mpdImageViewer);  // make it the active media viewer
            mpdImageViewer.setActive(true);  // mark it as the active image
        }

        multipageDocument.setActive(true);
    }

    /**
     * Method - returns the open presentations
     */
    public Vector getOpenPresentations()
    {
        // The live vector is returned, not a copy, so callers' changes affect this workspace.
        return openPresentations;
    }

    /**
     * Method - returns the open multiview images
     */
    public Vector getOpenMultiviewImages()
    {
        return openMultiviewImages;
    }

    /**
     * Method - returns the open mpd's
     */
    public Vector getOpenMpds()
    {
        return openMultipageDocuments;
    }

    /**
     * Key release on the media workspace: Ctrl+L generates an Insight URL for
     * the active media viewer, other keys are handled by the superclass.
     */
    public void keyReleased(KeyEvent keye)
    {
        // With L released, Ctrl generates an Insight URL for the active viewer. L without Ctrl is
        // consumed and not passed to the superclass.
        if (keye.getKeyCode() == KeyEvent.VK_L)
        {
            if (keye.isControlDown())
            {
                InsightConstants.main.generateInsightUrl(getActiveMediaViewer());
            }
        }
        else
        {
            super.keyReleased(keye);
        }

    }
}
