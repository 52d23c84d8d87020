package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.FocusableTextField;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.LookAheadCache;
import com.talrabex.insight.client.media.SidVirtualViewport;
import com.talrabex.insight.client.mediaworkspace.ControlPanel;
import com.talrabex.insight.client.mediaworkspace.ControlPanelThumbnail;
import com.talrabex.insight.client.mediaworkspace.InsightMediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspace;
import com.talrabex.insight.client.mediaworkspace.OpenImage;
import com.talrabex.insight.client.mediaworkspace.StatusBar;
import com.talrabex.insight.client.mediaworkspace.ZoomLensContainer;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.ResourceBundleString;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * MultipageDocument represents an Insight multi-page document that is displayed in the Media Workspace desktop pane.
 */
public class MultipageDocument implements ActionListener, ZoomLensContainer
{
	/** The image to use on an MPD icon (thumbnail) when NOT in stop mode and not hovered over */
	public final static ImageIcon PASSIVE_PLAY_MPD_ICON = CoreUtilities.getIcon("images/passive-play-mpd.gif");

	/** The image to use on an MPD icon (thumbnail) when NOT in stop mode and rolled over */
	public final static ImageIcon ROLLOVER_PLAY_MPD_ICON = CoreUtilities.getIcon("images/rollover-play-mpd.gif");

	/** The command associated with the close button of this MPD icon. */
	public final static String CLOSE_COMMAND = "mpd-window-close";

	/** The command associated with the restore button of this MPD icon. */
	public final static String RESTORE_COMMAND = "mpd-window-restore";

	/** The command for linking a page to the next pages that follow. */
	public final static String LINK_COMMAND = "mpd-link-command";

	/** The command for unlinking a page to all other pages. */
	public final static String UNLINK_COMMAND = "mpd-unlink-command";

	/** The command for displaying data and metadata associated with a page. */
	public final static String DATA_COMMAND = "mpd-data-command";

	/** The command for saving changes to the document. */
	public final static String SAVE_COMMAND = "mpd-save-command";

	/** The command for saving changes to the document and closing. */
	public final static String SAVE_AND_CLOSE_COMMAND = "mpd-save-and-close-command";

	/** The command for finding pages with a search term. */
	public final static String FIND_COMMAND  = "mpd-find-command";

	/** The command for bringing the MPD to the foreground and ready to accept user actions */
	public final static String ACTIVATE_FIND_COMMAND = "activate_find_command";

	/** The command ranking the MPD icon as the source of the command */
	public final static String MPD_ICON_COMMAND = "mpd-icon-command";

	/** The command for navigating to the first page in a multi-page document. */
	public final static String FIRST_PAGE_COMMAND = "mpd-remote-first-page";

	/** The command for navigating to the previous chapter in a multi-page document. */
	public final static String PREV_SECTION_COMMAND = "mpd-remote-previous-section";

	/** The command for navigating to the previous pages in a multi-page document. */
	public final static String PREV_PAGE_COMMAND = "mpd-remote-prev-page";

	/** The command for navigating to the next page in a multi-page document. */
	public final static String NEXT_PAGE_COMMAND = "mpd-remote-next-page";

	/** The command for navigating to the next chapter in a multi-page document. */
	public final static String NEXT_SECTION_COMMAND = "mpd-remote-next-section";

	/** The command for navigating to the last page in a multi-page document. */
	public final static String LAST_PAGE_COMMAND = "mpd-remote-last-page";

	/** The command for stopping a multi-page document. */
	public final static String STOP_COMMAND = "mpd-remote-stop";

	/** The command for minimizing or restoring a multi-page document from the navigation remote control. */
	public final static String REMOTE_MINIMIZE = "mpd-remote-minimize-maximize";

	/** The menu title for hiding link icons. */
	public final static String LINK_MODE_HIDE_COMMAND = "Hide link icons.";

	/** The menu title for showing link icons. */
	public final static String LINK_MODE_SHOW_COMMAND = "Show link icons.";

	/** The menu title for both opening annotations and showing link icons. */
	public final static String LINK_MODE_OPEN_COMMAND = "Open annotations & show link icons.";

	public static int MINIMUM_PAGES_PER_VIEW = 1;

	/** The image resolution used when a single page is shown and the page offers that many resolutions. */
	public static int SINGLE_PAGE_RESOLUTION = 3;

	private GroupWindow groupWindow;
	private MultipageDocumentSeries mpdSeries;
	private InsightMediaWorkspace mediaWorkspace;
	private MultiGroupInformation multiGroupInfo;
	private MpdViewer mpdViewer;
	private MpdWindow mpdWindow;
	private Vector mpdImageViewers = new Vector();

	private ZoomLens mpdZoomLens;
	private JDesktopPane parentPane;
	private StatusBar statusBar;
	private MpdRemoteControl mpdRemoteControl = null;
	private boolean windowShown = false;
	private boolean allPagesLoaded = false;
	private boolean mpdClosing = false;
	private boolean moving = false;
	private boolean stopMode = false;
	private boolean active = true;
	private int[] pagesInView = null;
	private int desiredResolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
	private int selectedPageIndex = 0;

	protected int linkVisibilityMode = 0;
	protected MpdLACMonitor lacMonitor = new MpdLACMonitor();
	private LookAheadCache lookAheadCache = new LookAheadCache();

	/** The pages whose MPD image viewers are still loading. */
	protected Vector loadingPages = new Vector();

	/** This class delays appearance of requested pages in order to produce this effect that the
	  * transfer from one page view to another is more graceful. That is, pages must appear in a successive
	  * order rather than in an arbitrary order.
	  */
	protected MpdPageTransitionMonitor tMonitor = new MpdPageTransitionMonitor();

	/** The index of the left-most page in view. */
	protected int currentPage = 0;

	/** Does the zoom lens appear anywhere. */
	protected boolean zoomLensActive = false;

	/** The default bounds for the zoom lens if one is recreated. */
	protected Rectangle zoomLensBounds = null;

	/** Set once pages of the document have first been shown. */
	protected boolean mpdStarted = false;

	private boolean currentlyPaused = true;
	private Object createRemoteLockObj = new Object(); // Lock object to prevent getRemote from creating more than one navigation window every MPD


	// Helper methods.

	public static void debugOut(String debugString) { debugOut(debugString, Debug.MEDIUM); }
	public static void debugOut(String debugString, int debugLevel)
	{
		Debug.debugOut("MultipageDocument: " + debugString, debugLevel);
	}

	public MultipageDocument(
		MultipageDocumentSeries mpdSeries, InsightMediaWorkspace mediaWorkspace, GroupWindow gw)
	{
		this.mpdSeries = mpdSeries;
		this.mediaWorkspace = mediaWorkspace;
		this.groupWindow = gw;
		this.parentPane = mediaWorkspace.getDesktop();
		this.statusBar = mediaWorkspace.getStatusBar();
		multiGroupInfo = gw.getMultiGroupInfo();
		pagesInView = new int[1];
		pagesInView[0] = 0;

		getRemote(); // Forces the remote-control window to come into existence

		// Create and populate a top-level MpdViewer.
		mpdViewer = new MpdViewer(this, mpdSeries);
		mpdViewer.populate();

		// Create and display a top-level MpdWindow window.
		mpdWindow = new MpdWindow(parentPane, this, statusBar);
		// Read-only documents start minimised in stop mode and also run the look-ahead cache
		// monitor; writable ones never start it, so lookAheadCache is not refilled for them.
		if(isReadOnly())
		{
			stopMode = true;
			mpdWindow.minimize();			

			// Transition monitor for read-only Multipage Documents.
			debugOut("STARTING transition monitor '" +
				getDocumentName()+ " of '" + multiGroupInfo.groupName + "'.");
			tMonitor.start();

			debugOut("STARTING look ahead cache monitor '" +
				getDocumentName()+ " of '" + multiGroupInfo.groupName + "'.");
			lacMonitor.start();
		}
		else
		{
			// Transition monitor for writable Multipage Documents.
			debugOut("STARTING transition monitor '" +
				getDocumentName()+ " of '" + multiGroupInfo.groupName + "'.");
			mpdWindow.minimized = false;
			tMonitor.start();
		}

		// One layer below the palette layer, so palette windows stay above the document window.
		mediaWorkspace.getDesktop().add(mpdWindow, new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 1));
	}

	public String getDocumentName() { return mpdSeries.getDocumentName(); }

	/** There must be one of these image viewer for each page that appear on the screen. */
	public MpdImageViewer createMpdImageViewer(MpdThumbnail thumb, int resolution, Dimension imageSize)
	{
		Vector imageFiles = thumb.getImageDetails().imageFiles;

		// Create a MpdImageViewer
		MpdImageViewer imageViewer = new MpdImageViewer(thumb, imageFiles, resolution, imageSize,
			mediaWorkspace.getControlPanel(), mediaWorkspace.getDesktop(), this);

		// Make sure MPD media reference thumbnails update at appropriate times.
		imageViewer.addMediaViewerListener(mediaWorkspace.getControlPanel().getThumbnail());
		imageViewer.addMediaViewerListener(mediaWorkspace.getLargeThumbnailFrame().getThumbnail());
		imageViewer.addMediaViewerListener(mediaWorkspace.getControlPanel());
		return imageViewer;
	}


	/** Given a page, this method returns the starting page (i.e. left most page) for that page's view. */
	public int getStartPage(int currentPage)
	{
		int startPage = currentPage;
		// Page 0 and out-of-range pages are returned unchanged.
		if(currentPage > 0 && currentPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			int newIndex = -1;
			for(int i = currentPage - 1; i >= 0; i--) // Iterate over the thumbnail pages
			{
				int linkCount =
					((MpdThumbnail)mpdViewer.getThumbnails().elementAt(i)).getPage().getLinkCount();

				// Scans every earlier page and keeps the smallest index whose linked run reaches
				// currentPage, so the loop deliberately does not break on the first match.
				// Example: page 2 with link count 3 covers pages 2 to 5, so getStartPage(4)
				// returns 2.
				if(i + linkCount >= currentPage) // This is the start page for the current page
					newIndex = i;
			}
			if(newIndex > -1) // Found start of view for current page?
			{
				startPage = newIndex;
			}
		}
		return startPage;
	}


	/** Returns the index of the first page of the view following the given page's view, or -1 if there is
	  * no such page. While paused, the given page is returned unchanged.
	  */
	public int getNextScreenPage(int currentPage)
	{
		// While paused the given page comes back, not -1, so the next-page command moves to the
		// same page and lookAheadCache caches the current view.
		if(currentlyPaused)
			return currentPage; // Do not change pages when paused

		int nextPage = -1;
		if(currentPage >= 0 && currentPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			int startPage = getStartPage(currentPage);
			// Now determine the number of pages to skip
			int nPage = startPage +
				((MpdThumbnail)mpdViewer.getThumbnails().elementAt(startPage)).getPage().getLinkCount() + 1;
			if(nPage < mpdViewer.getThumbnails().size()) // Next hover index in range?
					nextPage = nPage;
		}
		return nextPage;
	}


	/** Finds the index of the previous section-starting page in the document. */
	public int getPreviousSection(int currentPage)
	{
		int previousSection = -1;
		if(currentPage >= 0 && currentPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			MultipageDocumentPage prevSectionPage =
				((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getPreviousSection();

			if(prevSectionPage != null) // Previous section exists
			{
				previousSection = getPageIndex(prevSectionPage);
			}
		}
		return previousSection;
	}


	/** Finds the index of the next section-starting page in the document. */
	public int getNextSection(int currentPage)
	{
		int nextSection = -1;
		if(currentPage >= 0 && currentPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			MultipageDocumentPage nextSectionPage =
				((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getNextSection();

			if(nextSectionPage != null) // Next section exists
			{
				nextSection = getPageIndex(nextSectionPage);
			}
		}
		return nextSection;
	}


	/** Returns the index of the MultipageDocumentPage that is passed as a parameter. */
	public int getPageIndex(MultipageDocumentPage aPage)
	{
		int pageIndex = -1;
		if(aPage != null)
		{
			for(int i = 0; i < mpdViewer.getThumbnails().size(); i++)
			{
				if(((MpdThumbnail)mpdViewer.getThumbnails().elementAt(i)).getPage() == aPage)
				{
					pageIndex = i;
					break;
				}
			}
		}
		return pageIndex;
	}


	/** Return a vector of page layouts that should appear given the specified leftmost page to show. */
	public Vector getPageLayouts(int currentPage)
	{
		Vector pageLayouts = new Vector();
		MpdPageLayout pageLayout = null;
		if(currentPage >= 0 && currentPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			// Layouts always start at the first page of the linked run, even if a page inside it
			// was asked for, and cover link count + 1 pages.
			currentPage = getStartPage(currentPage);
			int linkCount =
				((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getLinkCount();

			int pagesInView = linkCount + 1;

			// The desktop is split into one cell per page in view; each page is fitted inside its
			// cell less a 6 pixel border.
			Vector sizingTools = InsightUtilities.divideRectangle(
				new Rectangle(new Point(0,0), mediaWorkspace.getDesktop().getSize()), pagesInView, 0);

			for(int i = 0; i < sizingTools.size(); i++)
			{
				Rectangle sizingTool = (Rectangle)sizingTools.elementAt(i);
				pageLayout = new MpdPageLayout();
				// Assumes the linked run does not pass the last thumbnail; a link count reaching
				// past the end would make elementAt throw.
				pageLayout.setPageIndex(currentPage + i);
				MpdThumbnail thumbPage =
					(MpdThumbnail)mpdViewer.getThumbnails().elementAt(pageLayout.getPageIndex());
				pageLayout.setMpdThumbnail(thumbPage);
				pageLayouts.addElement(pageLayout);

				Vector imageFiles =
					(thumbPage.getImageDetails() == null) ? null : thumbPage.getImageDetails().imageFiles;

				if(imageFiles != null && imageFiles.size() > 0) // Image data available?
				{
					int maxWidth = sizingTool.width - 6;
					int maxHeight = sizingTool.height - 6;
					// A single page uses the preset resolution only when index
					// SINGLE_PAGE_RESOLUTION exists, that is when there are at least 4
					// resolutions.
					if(sizingTools.size() == 1 && SINGLE_PAGE_RESOLUTION < imageFiles.size())
					{
						// Set to a preset resolution to save space and eliminate the need to fit.
						pageLayout.setResolution(SINGLE_PAGE_RESOLUTION);
					}
					else
					{
						// Otherwise, fit the image for the current viewer area size.
						for(int res = 0; res < imageFiles.size(); res++)
						{
							// Set the resolution of the PageLayout.
							pageLayout.setResolution(res);
							Dimension imageSize = ((ImageFile) imageFiles.elementAt(res)).imageSize;
							if(imageSize.width >= maxWidth || imageSize.height >= maxHeight)
								break;
						}
					}

					// Set default resolution and image size.
					pageLayout.setScaleSize(
						new Dimension(((ImageFile)imageFiles.elementAt(pageLayout.getResolution())).imageSize));
					Dimension imageSize = new Dimension(pageLayout.getScaleSize());

					// Scaling keeps the aspect ratio. Example: 1200x900 in a cell giving max
					// 594x444 becomes 594x445, then the height check brings it to 444x592.
					double ratio = (double)imageSize.width / imageSize.height;

					if(imageSize.width > maxWidth)
					{
						imageSize.width = maxWidth;
						imageSize.height = (int) (imageSize.width / ratio);
					}

					if(imageSize.height > maxHeight)
					{
						imageSize.height = maxHeight;
						imageSize.width = (int) (imageSize.height * ratio);
					}

					pageLayout.setScaleSize(imageSize);

					// Determine the bounds of the MpdImageViewer for the current page layout.
					pageLayout.setPageBounds(
						new Rectangle(
							sizingTool.x + (sizingTool.width - imageSize.width - 6) / 2,
							sizingTool.y + (sizingTool.height - imageSize.height - 6) / 2,
							imageSize.width + 6, imageSize.height + 6));
				}
			}
		}
		return pageLayouts;
	}


	/** Closes all mediaViewers embedded in MPD icons. */
	public void closeMpdImageViewers()
	{
		// Closing a viewer calls back memberImageViewerClosing, which removes it from
		// mpdImageViewers, so the list is copied into an array before the loop.
		MpdImageViewer[] mivs = new MpdImageViewer[mpdImageViewers.size()];
		mpdImageViewers.copyInto(mivs);
		for(int i = 0; i < mivs.length; i++)
		{
			if (mivs[i] != null) {}
				mivs[i].close();
		}
	}


	/**
	  * Set the size and make visible the MpdImageViewers that can be shown for all thumbnail settings.
	  */
	public void redetermineOpenImages(int pageToOpen, boolean openDataWindow)
	{
		mpdStarted = true;
		// Viewers closed below call memberImageViewerClosing while moving is true, which keeps the
		// whole document from closing when its last viewer goes during a page change.
		boolean oldMoving = moving;
		moving = true;

		Vector pageLayouts = getPageLayouts(pageToOpen);

		// Record the page indices of pages to show.
		pagesInView = new int[pageLayouts.size()];
		for(int i = 0; i < pageLayouts.size(); i++)
		{
			pagesInView[i] = ((MpdPageLayout)pageLayouts.elementAt(i)).getPageIndex();
		}

		MpdImageViewer[] mivs = new MpdImageViewer[mpdImageViewers.size()];
		mpdImageViewers.copyInto(mivs);

		MpdPageLayout[] necessary = new MpdPageLayout[pageLayouts.size()];
		pageLayouts.copyInto(necessary);

		MultipageDocumentPage mivPage;
		boolean found = false;

		// Remove any pages from the layout cache that are already appearing in the correct size.
		for(int i = 0; i < mivs.length; i++)
		{
			found = false;
			mivPage = mivs[i].getPage();

			// Iterate through current page layouts.
			for(int page = 0; page < necessary.length; page++)
			{
				// If the page is found at the correct size...
				if(mivPage == necessary[page].getMpdThumbnail().getPage() &&
					mivs[i].getTotalImageSize().equals(necessary[page].getScaleSize()))
				{
					// ...it need not be added again.
					pageLayouts.removeElement(necessary[page]);
					found = true;

					if(!necessary[page].getPageBounds().equals(mivs[i].getBounds())) // Not correctly placed yet?
					{
						// Adjust the position of the MpdImageViewer.
						mivs[i].setBounds(necessary[page].getPageBounds());
					}
					break;
				}
			}

			if(!found)
			{
				// Remove mediaViewers that should not be open.
				debugOut("Closing MpdIV: " + mivs[i]);
				mivs[i].close();
				mivs[i] = null;
			}
		}

		// Set the current page field
		if(pagesInView != null && pagesInView.length > 0)
			currentPage = pagesInView[0];

		// Make sure toolbar buttons appear in appropriate state.
		active = true;
		updateActiveButtons();

		// Let the transition monitor add the remaining pages after a short delay.
		tMonitor.postRequest(pageLayouts, openDataWindow);
		moving = false;
	}


	// Adds image viewers for the given page layouts to the screen.
	public void addPagesInView(Vector pageLayouts, boolean openDataWindow)
	{
		MpdImageViewer aMiv = null;
		for(int i = 0; i < pageLayouts.size(); i++)
		{
			MpdPageLayout pageLayout = (MpdPageLayout)pageLayouts.elementAt(i);

			// Do not open if the page has not yet fully loaded!
			if(pageLayout.getMpdThumbnail().getThumbnailImage() != null &&
				pageLayout.getMpdThumbnail().getThumbnailImage() != InsightConstants.NO_IMAGE &&
				pageLayout.getMpdThumbnail().getImageDetails() != null)
			{
				aMiv = createMpdImageViewer(
					pageLayout.getMpdThumbnail(), pageLayout.getResolution(), pageLayout.getScaleSize());

				mpdImageViewers.addElement(aMiv);
				aMiv.setBounds(pageLayout.getPageBounds());
				OpenImage oi = new OpenImage();
				oi.objectID = pageLayout.getMpdThumbnail().getObjectID();
				oi.imageID = pageLayout.getMpdThumbnail().getImageID();
				oi.mediaViewer = aMiv;
				mediaWorkspace.getOpenImages().addElement(oi);
				mediaWorkspace.getDesktop().add(aMiv);

				if(aMiv.getZoomLens() != null)
				{
					// All pages share one zoom lens rectangle; the first lens created is centred
					// and its bounds become the shared default.
					if(zoomLensBounds != null)
						aMiv.getZoomLens().setBounds(zoomLensBounds);
					else
					{
						aMiv.getZoomLens().centerOnImage();
						setZoomLensBounds(aMiv.getZoomLens().getBounds());
					}
				}
			}
		}
		// Make the opened image viewer active.
		if(aMiv != null)
			aMiv.setActive();

		// Make sure the MediaGenerator loads the next two images.
		Runnable r = new Runnable()
		{
			public void run()
			{
				mediaWorkspace.loadNextImage();
				mediaWorkspace.loadNextImage();
			}
		};
		Thread t = new Thread(r);
		t.start();

		// Ask the look-ahead cache monitor to cache the pages following the current view.
		if(pagesInView != null && pagesInView.length > 0)
			lacMonitor.postRequest(pagesInView[0]);

		if(openDataWindow && !mediaWorkspace.getControlPanel().isDataWindowOpen())
			mediaWorkspace.getControlPanel().openDataWindow();
	}


	/** Returns a look-ahead cache caching ID. */
	public String getLookAheadCachingID(
		MultipageDocumentPage mpdPage, int resolution)
	{
		// The ID joins collection, image and resolution, so the same page at another resolution is
		// cached as a separate entry.
		return "C" + mpdPage.getCollectionID() + "-" + mpdPage.getImageID() + "-" + resolution;
	}


	/** Caches the pages of the view following the given page, keeping the images of the pages currently shown
	  * and discarding everything else from the look-ahead cache.
	  */
	public synchronized void lookAheadCache(int currentPage)
	{
		// IDs of images now on screen are kept so removeAllExcept does not discard them.
		Vector keepCachingIDs = new Vector();
		for(int i = 0; i < mpdImageViewers.size(); i++)
		{
			MpdImageViewer miv = (MpdImageViewer)mpdImageViewers.elementAt(i);
			keepCachingIDs.addElement(getLookAheadCachingID(miv.getPage(), miv.getResolution()));
		}

		Vector pageLayouts = getPageLayouts(getNextScreenPage(currentPage));
		for(int i = 0; i < pageLayouts.size(); i++)
		{
			MpdPageLayout pageLayout = (MpdPageLayout)pageLayouts.elementAt(i);

			// Do not cache if the page has not yet fully loaded!
			if(pageLayout.getMpdThumbnail().getThumbnailImage() != null &&
				pageLayout.getMpdThumbnail().getThumbnailImage() != InsightConstants.NO_IMAGE &&
				pageLayout.getMpdThumbnail().getImageDetails() != null)
			{
				Vector useImageFiles = pageLayout.getMpdThumbnail().getImageDetails().imageFiles;
				ImageFile imageFile = (ImageFile)useImageFiles.elementAt(pageLayout.getResolution());

				// Based on the type of image, cache the image using the appropriate method of the Look-Ahead Cache.
				if(imageFile.format == ImageFile.IMAGE_TYPE_JPEG)
				{
					keepCachingIDs.addElement(cacheJPEGInAdvance(pageLayout));
				}
				else if(imageFile.format == ImageFile.IMAGE_TYPE_JP2)
				{
					keepCachingIDs.addElement(cacheJP2InAdvance(pageLayout));
				}
				else if(imageFile.format == ImageFile.IMAGE_TYPE_SID)
				{
					keepCachingIDs.addElement(cacheSIDInAdvance(pageLayout));
				}
			}
		}
		debugOut("LookAheadCache IMAGE COUNT: " + lookAheadCache.cachedImageCount());

		// Remove cached images that are needed by neither the current nor the next view.
		lookAheadCache.removeAllExcept(keepCachingIDs);

		// Load the next image in the MediaGenerator Loading Processor
		if(getLoadCount() == 0)
			mediaWorkspace.loadNextImage();
	}


	/** Caches the specified page as a JPEG in advance. */
	public String cacheJPEGInAdvance(MpdPageLayout pageLayout)
	{
		MultipageDocumentPage mpdPage = pageLayout.getMpdThumbnail().getPage();
		ImageFile imageFile = (ImageFile)mpdPage.getImageDetails().imageFiles.elementAt(pageLayout.getResolution());
		Dimension scaleDim = pageLayout.getScaleSize();

		if(lookAheadCache == null)
			lookAheadCache = new LookAheadCache();
		String cachingID = getLookAheadCachingID(mpdPage, pageLayout.getResolution());
		lookAheadCache.cacheJPEGInAdvance(
			cachingID, mpdPage.getImageID(), mpdPage, imageFile.resolution, imageFile.URL, scaleDim);
		return cachingID;
	}


	/** Caches the specified page as a JP2 in advance. */
	public String cacheJP2InAdvance(MpdPageLayout pageLayout)
	{
		MultipageDocumentPage mpdPage = pageLayout.getMpdThumbnail().getPage();
		Vector imageFiles = mpdPage.getImageDetails().imageFiles;
		ImageFile imageFile = (ImageFile)imageFiles.elementAt(pageLayout.getResolution());
		Dimension scaleDim = pageLayout.getScaleSize();

		String cachingID; // Enclosed by each case in the if-else block below.
		// Only an image shown at its full stored size is cached as a tiled viewport; a scaled
		// image is cached as a JPEG at the layout resolution.
		if(scaleDim.equals(imageFile.imageSize)) // Full-scale view?
		{
			// Construct a viewport as a portion rectangle.
			Rectangle viewRect = new Rectangle(new Point(0, 0), imageFile.imageSize);
			Rectangle portionRect = Jp2VirtualViewport.calculatePortionRect(viewRect, imageFile.imageSize);
			cachingID = getLookAheadCachingID(mpdPage, pageLayout.getResolution());
			// The level counts from the end of the image list, so the last resolution has level 0.
			int level = imageFiles.size() - 1 - imageFiles.indexOf(imageFile);
			ImageFile largeThumbFile = null;

			// If no large thumbnail file exists, necessary thumbnail data is passed as null.
			if(1 < imageFiles.size())
				largeThumbFile = (ImageFile)imageFiles.elementAt(1);
			long largeThumbReference = mpdPage.getImageID();
			String largeThumbInstitutionID = mpdPage.getInstitutionID();
			String largeThumbCollectionID = mpdPage.getCollectionID();

			if(lookAheadCache == null)
				lookAheadCache = new LookAheadCache();
			lookAheadCache.cacheJP2InAdvance(
				cachingID, imageFile.URL, level, portionRect, largeThumbFile, largeThumbReference,
				largeThumbInstitutionID, largeThumbCollectionID);
		}
		else // Medium or thumbnail view?
		{
			cachingID = getLookAheadCachingID(mpdPage, pageLayout.getResolution());
			lookAheadCache.cacheJPEGInAdvance(
				cachingID, mpdPage.getImageID(), mpdPage, pageLayout.getResolution(),
					ImageViewer.createURL(pageLayout.getResolution(), imageFiles), scaleDim);
		}
		return cachingID;
	}


	/** Caches the specified page as a SID in advance. */
	public String cacheSIDInAdvance(MpdPageLayout pageLayout)
	{
		MultipageDocumentPage mpdPage = pageLayout.getMpdThumbnail().getPage();
		Vector imageFiles = mpdPage.getImageDetails().imageFiles;
		ImageFile imageFile = (ImageFile)imageFiles.elementAt(pageLayout.getResolution());
		Dimension scaleDim = pageLayout.getScaleSize();

		String cachingID; // Enclosed by each case in the if-else block below.
		// Same split as the JP2 case: tiled viewport at full size, JPEG otherwise.
		if(scaleDim.equals(imageFile.imageSize)) // Full-scale view?
		{
			// Construct a viewport as a portion rectangle.
			Rectangle viewRect = new Rectangle(new Point(0, 0), imageFile.imageSize);
			Rectangle portionRect = SidVirtualViewport.calculatePortionRect(viewRect, imageFile.imageSize);
			cachingID = getLookAheadCachingID(mpdPage, pageLayout.getResolution());
			int level = imageFiles.size() - 1 - imageFiles.indexOf(imageFile);
			ImageFile largeThumbFile = null;

			// If no large thumbnail file exists, necessary thumbnail data is passed as null.
			if(1 < imageFiles.size())
				largeThumbFile = (ImageFile)imageFiles.elementAt(1);
			long largeThumbReference = mpdPage.getImageID();
			String largeThumbInstitutionID = mpdPage.getInstitutionID();
			String largeThumbCollectionID = mpdPage.getCollectionID();

			if(lookAheadCache == null)
				lookAheadCache = new LookAheadCache();
			lookAheadCache.cacheSIDInAdvance(
				cachingID, imageFile.URL, level, portionRect, largeThumbFile, largeThumbReference,
				largeThumbInstitutionID, largeThumbCollectionID);
		}
		else // Medium or thumbnail view?
		{
			cachingID = getLookAheadCachingID(mpdPage, pageLayout.getResolution());
			lookAheadCache.cacheJPEGInAdvance(
				cachingID, mpdPage.getImageID(), mpdPage, pageLayout.getResolution(),
					ImageViewer.createURL(pageLayout.getResolution(), imageFiles), scaleDim);
		}
		return cachingID;
	}


	/** Used with MPD image viewers to keep an updated list of the number of pages pending
	  * for load purporses.
	  */
	public void loadStarted(MultipageDocumentPage page)
	{
		loadingPages.addElement(page);
	}


	/** Used with MPD image viewers to keep an updated list of the number of pages pending
	  * for load purporses.
	  */
	public void loadFinished(MultipageDocumentPage page)
	{
		// Removes one matching entry; a page never started is ignored.
		if(loadingPages.size() > 0)
		loadingPages.removeElement(page);
	}


	/** Returns the number of pages that are still loading. */
	public int getLoadCount() { return loadingPages.size(); }

	public MultipageDocumentSeries getMpdSeries() { return mpdSeries; }
	public MultiGroupInformation getMultiGroupInfo() { return multiGroupInfo; }

	public Vector getMpdImageViewers() { return mpdImageViewers; }

	public MediaWorkspace getMediaWorkspace() { return mediaWorkspace; }
	public InsightMediaWorkspace getInsightMediaWorkspace() { return mediaWorkspace; }
	public ZoomLens getZoomLens() { return mpdZoomLens; }

	public MpdWindow getMpdWindow() { return mpdWindow; }
	public MpdViewer getMpdViewer() { return mpdViewer; }

	public LookAheadCache getLookAheadCache() { return lookAheadCache; }

	public JDesktopPane getParentPane() { return parentPane; }
	public StatusBar getStatusBar() { return statusBar; }

	public boolean getStopMode() { return stopMode; }
	public void setStopMode(boolean b) { stopMode = b; }

	public Vector getThumbnails() { return mpdViewer.getThumbnails(); }


	/** Get the navigation remote control for multipage document windows. */
	public MpdRemoteControl getRemote()
	{
		return getRemote(parentPane, statusBar);
	}


	/** Get the navigation remote control for multipage document windows, creating it on first use. */
	public MpdRemoteControl getRemote(JDesktopPane parentPane, StatusBar status)
	{
		// The null check uses the statusBar field, not the status argument. The lock makes sure
		// only one remote control window is created per document.
		if(mpdRemoteControl == null && parentPane != null && statusBar != null)
		{
			synchronized(createRemoteLockObj) // No other calls to getRemote during creation
			{
				if(mpdRemoteControl == null) // Double-check
				{
					mpdRemoteControl = new MpdRemoteControl(this);
				}
			}
		}
		return mpdRemoteControl;
	}


	/** Returns true until the document starts closing. */
	public boolean isOpen() { return (!mpdClosing); }

	/** True while the pages in view are being changed. */
	public boolean isMoving() { return moving; }
	public void setMoving(boolean moving) { this.moving = moving; }

	public boolean isWindowShown() { return windowShown; }

	/** True once closing of the document has begun. */
	public boolean isMpdClosing() { return mpdClosing; }

	/** Keeps track of whether all pages of the document have yet been loaded. */
	public void setAllPagesLoaded(boolean b) { allPagesLoaded = b; }

	/** Keep track of whether all pages in a document have been loaded. */
	public boolean areAllThumbnailsLoaded() { return allPagesLoaded; }

	/** To be called once all thumbnails have been loaded. */
	public void allThumbnailsLoaded()
	{
		allPagesLoaded = true;
	}

	/** To be called after loading a batch of thumbnails. */
	public void batchThumbnailsLoaded()
	{
		// Only the first batch shows pages; later batches leave the view alone.
		if(!mpdStarted) // Partial load successful?
		{
			redetermineOpenImages(0, mediaWorkspace.getControlPanel().isDataWindowOpen()); // Show some pages
			updateThumbnailSelections(currentPage); // Activate some linking information
		}
	}
	
	public boolean hasChanged()
	{
		return mpdSeries.hasChanged();
	}
	
	public void changed()
	{
		mpdSeries.changed();
		getMpdWindow().updateTitle();
	}
	
	public void setChanges(boolean changed)
	{
		mpdSeries.setChanges(changed);
		getMpdWindow().updateTitle();
	}

	/** Returns true if and only if the MultipageDocument and its image viewers should respond to events. */
	public boolean isActive() { return active; }


	public void setMpdClosing(boolean b)
	{
		mpdClosing = b;
	}

	public boolean isReadOnly() { return mpdSeries.isReadOnly(); }

	public void actionPerformed(ActionEvent evt)
	{
		debugOut("In actionPerformed.");
		String command;
		boolean close= false;

		command = evt.getActionCommand();
		debugOut("Multi-page document received command: " + command);
		if(command.equals(CLOSE_COMMAND)) // Close the window
		{
			closeMultipageDocument();
		}
		else if(command.equals(STOP_COMMAND))
		{
			executeStopMode(true);
		}
		else if(command.equals(FIRST_PAGE_COMMAND)) // First page button pushed
		{
			moveTo(0);
		}
		else if(command.equals(PREV_SECTION_COMMAND)) // Previous section button pushed
		{
			int index = getPreviousSection(currentPage);
			if(index > -1)
				moveTo(index);
		}
		else if(command.equals(PREV_PAGE_COMMAND)) // Previous page button pushed
		{
			// Steps back one page, not one view; the view then begins at that page's start page.
			if (currentPage > 0) {
				int previousPage = currentPage - 1;
				moveTo(previousPage);
			}
		}
		else if(command.equals(NEXT_PAGE_COMMAND)) // Next page button pushed
		{
			int index = getNextScreenPage(currentPage);
			if(index > -1)
				moveTo(index);
		}
		else if(command.equals(NEXT_SECTION_COMMAND)) // Next section button pushed
		{
			// Searches from the right-most page so a section already in view is skipped.
			int index = getNextSection(getRightMostPageInView());
			if(index > -1)
				moveTo(index);
		}
		else if(command.equals(LAST_PAGE_COMMAND)) // Last page button pushed
		{
			moveTo(mpdViewer.getThumbnails().size() - 1);
		}
		else if(command.equals("activate-zoom-lens")) // Zoom lens toggle pushed
		{
			toggleZoomLensActive();
			performZoomLens();
		}
		else if(command.equals(MPD_ICON_COMMAND)) // The MPD icon itself was selected
		{
			// All viewers are closed and rebuilt; moving keeps the document from closing when the
			// last viewer goes.
			moving = true;
			closeMpdImageViewers();
			redetermineOpenImages(currentPage, mediaWorkspace.getControlPanel().isDataWindowOpen());
			updateThumbnailSelections(currentPage);
		}
		else if(command.equals(DATA_COMMAND))
		{
			debugOut("mpd-data-command");
			showData();
		}
		else if(command.equals(LINK_COMMAND)) // Link the selected page with pages following it
		{
			debugOut("mpd-link-command");
			doLink();
		}
		else if(command.equals(UNLINK_COMMAND)) // Unlink the selected page linked pages following it
		{
			debugOut("mpd-unlink-command");
			doUnlink();
		}
		else if(command.equals(SAVE_COMMAND)) // Save changes
		{
			debugOut("mpd-save-command");
			close = false;
			doSave(close);
		}
		else if(command.equals(SAVE_AND_CLOSE_COMMAND)) // Save changes and close the MPD
		{
			debugOut("mpd-save-and-close-command");
			close = true;
			doSave(close);
		}
		else if(command.equals(LINK_MODE_HIDE_COMMAND)) // Only logged.
		{
			debugOut("Hide link icons.");
		}
		else if(command.equals(LINK_MODE_SHOW_COMMAND)) // Only logged.
		{
			debugOut("Show link icons.");
		}
		else if(command.equals(LINK_MODE_OPEN_COMMAND)) // Only logged.
		{
			debugOut("Open annotations & show link icons.");
		}
		else if(command.equals(FIND_COMMAND))
		{
			debugOut("mpd-find-command");
			doFind();
		}
		else if(command.equals(ACTIVATE_FIND_COMMAND))
		{
			debugOut("activate_find_command");

			if(mpdWindow.isMinimized())
			{
				mpdWindow.restore();
				FocusableTextField searchTextField = mpdWindow.getSearchTextField();
				searchTextField.requestFocus();
				
			}
			else
			{
				mpdWindow.minimize();
			}
		}
	}

	//Show data associated with the selected page
	protected void showData()
	{
		//This is the clicked on thumbnail
		MpdThumbnail thumb = mpdViewer.getSelection();

		if (thumb != null)
			getMediaWorkspace().getControlPanel().showDataWindow(thumb);
	}

	private void doLink()
	{
		debugOut("in doLink()");
		//This is the clicked on thumbnail
		MpdThumbnail thumb = mpdViewer.getSelection();
		int oldLinkCount = thumb.getPage().getLinkCount(); //Get the current linked pages

		//Get the index of the thumbnail
		int selectedIndex =
				mpdViewer.getThumbnails().indexOf(thumb);

		//Make sure there are no problems with
		//the last page being linked to the next section
		if( ( selectedIndex + oldLinkCount ) < ( mpdViewer.getThumbnails().size() - 1 ) )
		{
			int newLinkCount = oldLinkCount + 1; //Add one thumbnail to the currently linked thumbnails

			//Reset the links to 0 in the multipage series
			for (int i = selectedIndex; i <= ( selectedIndex+newLinkCount ); i++)
			{
				if ( i < mpdViewer.getThumbnails().size() )
				{
					MpdThumbnail iteratedThumb =
						 (MpdThumbnail) mpdViewer.getThumbnails().elementAt(i);
					iteratedThumb.getPage().setLinkCount(0);
				}
			}

			//Set the first page's linkcount and mark state as edited
			(((MpdThumbnail) mpdViewer.getThumbnails().elementAt(selectedIndex)).getPage()).setLinkCount(newLinkCount);
			debugOut("thumb.getPage().getLinkCount() is: " + thumb.getPage().getLinkCount());
			changed();

			//This will change the pages seen on the screen
			redetermineOpenImages(currentPage,
				mediaWorkspace.getControlPanel().isDataWindowOpen());
			updateThumbnailSelections(selectedIndex);
		}
	}

	private void doUnlink()
	{
		debugOut("in doUnlink()");
		MpdThumbnail thumb = mpdViewer.getSelection(); //The selected thumbnail

		int oldLinkCount = thumb.getPage().getLinkCount(); //Current link count

		if ( oldLinkCount > 0)
		{
			int selectedIndex = mpdViewer.getThumbnails().indexOf(thumb);
			int unhoverIndex = selectedIndex + oldLinkCount;

			// A stored count that runs past the end is clamped to the last page before the run is
			// shortened by one.
			if(unhoverIndex >= mpdViewer.getThumbnails().size())
			{
				unhoverIndex = mpdViewer.getThumbnails().size() - 1;
				oldLinkCount = unhoverIndex - selectedIndex;
			}
			MpdThumbnail toUnlink = (MpdThumbnail)
				mpdViewer.getThumbnails().elementAt(unhoverIndex);
			if(!toUnlink.equals(thumb))
			{
				debugOut("settingLinkCount to 0 and drawHover is false");
				toUnlink.drawHover(false);
			}

			for (int i = selectedIndex; i <= unhoverIndex; i++)
			{
				if ( i < mpdViewer.getThumbnails().size() )
				{
					MpdThumbnail iteratedThumb =
						 (MpdThumbnail) mpdViewer.getThumbnails().elementAt(i);
					iteratedThumb.getPage().setLinkCount(0);
				}
			}


			(((MpdThumbnail)
				mpdViewer.getThumbnails().elementAt(selectedIndex)).getPage()).setLinkCount(oldLinkCount-1);
			debugOut("thumb.getPage().getLinkCount() is: " + thumb.getPage().getLinkCount());
			changed();
			redetermineOpenImages(currentPage,
				mediaWorkspace.getControlPanel().isDataWindowOpen());
			updateThumbnailSelections(selectedIndex);
		}
	}

	private void doSave(boolean close)
	{
		debugOut("in save(close)");
		if(hasChanged()) // Are there changes
		{
			groupWindow.saveMultipageDocuments(mpdSeries);
		}
		// The changed flag is cleared even when nothing was saved.
		setChanges(false);
		if (close) // We want to save the MPD and close it
			closeMultipageDocument();
	}
	
	private void doFind()
	{
		//Erase previous find indicators
		for (int j = 0; j < mpdViewer.getThumbnails().size(); j++)
		{
				((MpdThumbnail) mpdViewer.getThumbnails().elementAt(j)).drawFoundHover(false);
		}
		
		String toSearch = mpdWindow.getSearchValue();
		Vector pages = null; //MultipageDocumentPages
		
		if ( (toSearch != null) && !toSearch.equals("") )
		{
			MpdSearchResults searchResults = null;
	
			InsightSmartClient isc = new InsightSmartClient(
				CollectionConfiguration.SELECTED_COLLECTIONS);
			if(isc.areConnectionsGood())
				searchResults = isc.searchMultipageDocument(mpdSeries.getDocumentID(), toSearch);
			
			//Disconnect all timed out connections
			isc.closeConnections();
			
			if (searchResults != null)
			{
				Vector objectIds = searchResults.getObjectIds();
				Vector imageIds = searchResults.getImageIds();
				pages = mpdSeries.getPages();
				Vector ints = new Vector();
				for (int i = 0; i < pages.size(); i++)
				{
					MultipageDocumentPage page =
						(MultipageDocumentPage) pages.elementAt(i);	
					String pageObjectId =
						"" + page.getObjectID();
					String pageImageId =
						"" + page.getImageID();
					// Search IDs are compared as strings, so page IDs are turned into strings
					// first. Object and image IDs are tested separately, so a page matches if each
					// ID appears anywhere in its list.
					if (objectIds.contains(pageObjectId) &&
						imageIds.contains(pageImageId) )
					{
						ints.addElement(new Integer (i) );
					}
				}
				int index;
			
				for (int j =0; j<ints.size();j++)
				{
					index = ( (Integer) ints.elementAt(j) ).intValue();
					MpdThumbnail thumb = 
						(MpdThumbnail) mpdViewer.getThumbnails().elementAt(index);
					thumb.drawFoundHover(true);					
				}
			}
		}
	}


	/** Convenience method used to notify the MPD of an MediaViewer (MPD Image Viewer) closing
	  * from within an MpdImageViewer's close button.
	  */
	public void memberImageViewerClosing(MpdImageViewer miv)
	{
		mpdImageViewers.removeElement(miv);
		loadFinished(miv.getPage());

		OpenImage oi;

		// Removes the MediaViewer from the MPD
			for (int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ )
				{
					oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt(i);
					if (oi.mediaViewer == miv) // Is it the viewer I'm looking for?
					{
	    			ControlPanel cp = mediaWorkspace.getControlPanel();
	    			ControlPanelThumbnail cpt = cp.getThumbnail();
	    			cpt.clearView(); // Set the blank image
	    			mediaWorkspace.getOpenImages().removeElementAt(i);
	    			break;
	  			}
			}
		 	
		// If there are open cpis, make an mediaviewer with a cpi active
		if(mediaWorkspace.getOpenImages().size() > 0)
   	{
      // Force a mediaviewer to be active.
      for(int i = 0; i < mediaWorkspace.getOpenImages().size(); i++)
      {
         oi = (OpenImage) mediaWorkspace.getOpenImages().elementAt(i);
         // Position 0 is the front of its layer, so the viewer on top becomes active.
         if(mediaWorkspace.getDesktop().getPosition(oi.mediaViewer) == 0)
         {
            oi.mediaViewer.setActive(true);
            break;
         }
      }
   	}
		else // There are no open cpis -- reset thumbnails, remove the large preview frame, render
				 // ControlPanel inactive, clear statusbar text
		{
			for (int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++)
			{
				ControlPanelThumbnail cpt = (ControlPanelThumbnail)
					mediaWorkspace.getReferenceThumbnails().elementAt(i);
				cpt.clearView();
			}

			mediaWorkspace.getControlPanel().allMediaViewersClosed();
			mediaWorkspace.getLargeThumbnailFrame().setVisible(false);
			mediaWorkspace.getStatusBar().updateStatus("");		
		}

		// If all MPD image viewers closed, close the window.
		if(!mpdClosing && (!moving || mpdWindow.isClosing()) && mpdImageViewers.size() == 0)
		{
			closeMultipageDocument();
		}
	}


	public int getLinkVisibilityMode()
	{
		return linkVisibilityMode;
	}

	public void setLinkVisibilityMode(int linkVisibilityMode)
	{
		this.linkVisibilityMode = linkVisibilityMode;
		mpdSeries.setLinkVisibilityMode(linkVisibilityMode);
		if(!isReadOnly())
			changed();
		refreshLinkVisibilityMode();
	}

	public void refreshLinkVisibilityMode()
	{
		MpdImageViewer miv;
		if (mpdSeries.getLinkVisibilityMode() == MultipageDocumentSeries.LINK_MODE_HIDE)
			for (int i = 0; i< mpdImageViewers.size(); i++)
				{
					miv = (MpdImageViewer) mpdImageViewers.elementAt(i);
					miv.setLinksVisible(MultipageDocumentSeries.LINK_MODE_HIDE);
				}
		else if (mpdSeries.getLinkVisibilityMode() == MultipageDocumentSeries.LINK_MODE_SHOW)
			for (int i = 0; i< mpdImageViewers.size(); i++)
				{
					miv = (MpdImageViewer) mpdImageViewers.elementAt(i);
					miv.setLinksVisible(MultipageDocumentSeries.LINK_MODE_SHOW);
				}
		else if (mpdSeries.getLinkVisibilityMode() == MultipageDocumentSeries.LINK_MODE_OPEN)
			for (int i = 0; i< mpdImageViewers.size(); i++)
				{
					miv = (MpdImageViewer) mpdImageViewers.elementAt(i);
					miv.setLinksVisible(MultipageDocumentSeries.LINK_MODE_OPEN);
				}

	}

	public void performZoomLens()
	{
		// selectedPageIndex may be stale after viewers change; the size check avoids an
		// out-of-range index but can pick a different page.
		MpdImageViewer mpdImageViewer =
			(mpdImageViewers != null && selectedPageIndex < mpdImageViewers.size()) ?
				(MpdImageViewer)mpdImageViewers.elementAt(selectedPageIndex) :
					null;

		if(mpdImageViewer != null)
		{
			ZoomLens selectedZoomLens = mpdImageViewer.getZoomLens();

			if(selectedZoomLens == null)
			{
				mpdImageViewer.createZoomLens();
				selectedZoomLens = mpdImageViewer.getZoomLens();
				selectedZoomLens.centerOnImage();
				setZoomLensBounds(selectedZoomLens.getBounds());
			}

			if(zoomLensActive)
				selectedZoomLens.restore();
			else
				selectedZoomLens.makeInvisible();
		}
	}


	// Activates or deactivates the document, its remote control and its page viewers.
	public void setActive(boolean active)
	{
		this.active = active;

		if(active)
		{
			mediaWorkspace.getRemoteManager().setActiveMultipageDocument(this);
			getRemote().setVisible(true);
			mpdWindow.setActive(true);
		}
		else // no active mpd
		{
			getRemote().setVisible(false);
			mpdWindow.setActive(false);

			ZoomLens currentZoomLens = getSelectedZoomLens();

			if(currentZoomLens != null)
				currentZoomLens.makeInvisible();
		}

		// Move all pages in view to front and make them active.
		for(int i = 0; i < mpdImageViewers.size(); i++)
		{
			MpdImageViewer miv = (MpdImageViewer)mpdImageViewers.elementAt(i);

			if(miv != null)
			{
				// Move all pages in view to the front.
				if(active && !miv.isClosing())
					miv.moveToFront();

				// If the page is in the open state, make its appearance match the active status
				// of the parent MPD.
				if(miv.isOpen())
					miv.showGlassButton(!active);
			}
		}
	}


	/** This method is invoked by MpdImageViewers when they are activated. The parent multi-page document
	 *  monitors which of its MpdImageViewers is selected, so it can act accordingly (i.e. in the case of
	 *  zoom lenses, only the zoom lens of the selected MpdImageViewer should be shown.)
	 */
	public void setSelectedPage(MpdImageViewer mpdiv)
	{
		if(mpdiv != null)
		{
			ZoomLens previousZoomLens = getSelectedZoomLens();
			int index = mpdImageViewers.indexOf(mpdiv);
			if(index > -1)
			{
				setSelectedPageIndex(index);

				ZoomLens currentZoomLens = getSelectedZoomLens();

				// Only one page is shown and the zoom lens is active: show its lens.
				if(zoomLensActive && mpdImageViewers.size() == 1 && currentZoomLens != null)
					currentZoomLens.restore();

				// The selected page changed: hide the previous lens and show the new one if the zoom lens is active.
				else if(currentZoomLens != previousZoomLens && currentZoomLens != null && previousZoomLens != null)
				{
					previousZoomLens.makeInvisible();
					if(zoomLensActive)
						currentZoomLens.restore();
				}

				// Otherwise keep the previous lens showing while the zoom lens is active.
				else if(previousZoomLens != null && zoomLensActive)
					previousZoomLens.restore();
			}
		}
	}

	protected void setSelectedPageIndex(int pageIndex)
	{
		selectedPageIndex = pageIndex;
	}

	protected ZoomLens getSelectedZoomLens()
	{
		return (mpdImageViewers != null && selectedPageIndex < mpdImageViewers.size()) ?
				((MpdImageViewer)mpdImageViewers.elementAt(selectedPageIndex)).getZoomLens() :
					null;
	}


	public void moveTo(MpdThumbnail mt)
	{
		Vector imagePages = mpdSeries.getPages();
		if(imagePages != null)
			moveTo(imagePages.indexOf(mt.getPage()));
		currentlyPaused = false;
	}

	protected void moveTo(int newPosition)
	{
		stopMode = false;
		currentlyPaused = false;
		redetermineOpenImages(newPosition, mediaWorkspace.getControlPanel().isDataWindowOpen());
		updateThumbnailSelections(currentPage);
	}


	public void updateThumbnailSelections(MpdThumbnail thumb)
	{
		updateThumbnailSelections(mpdViewer.getThumbnails().indexOf(thumb));
	}


	/** Selects the first page of the view containing the given page and highlights the pages linked to it. */
	public void updateThumbnailSelections(int page)
	{
		// Clear all selections and highlights.
		for(int i = 0; i < mpdViewer.getThumbnails().size(); i++)
		{
			MpdThumbnail thumb = (MpdThumbnail)mpdViewer.getThumbnails().elementAt(i);
			thumb.select(false);
			thumb.drawSelected(false, true);
			thumb.drawHover(false);
		}

		int startPage = getStartPage(page);
		if(startPage >= 0 && startPage < mpdViewer.getThumbnails().size()) // Page in range?
		{
			MpdThumbnail startThumbnail = (MpdThumbnail)mpdViewer.getThumbnails().elementAt(startPage);
			mpdViewer.select(startPage);

			int linkCount = startThumbnail.getPage().getLinkCount();
			mpdWindow.enableUnlinkButton(linkCount > 0);
			mpdWindow.enableLinkButton(startPage + linkCount < mpdViewer.getThumbnails().size() - 1);

			if(linkCount > 0)
			{
				// Highlight the pages linked to the start page.
				for(int i = startPage + 1; i <= startPage + linkCount && i < mpdViewer.getThumbnails().size(); i++)
				{
					MpdThumbnail mt = (MpdThumbnail)mpdViewer.getThumbnails().elementAt(i);
					mt.drawSelected(false, true);
					mt.drawHover(true);
				}
			}
		}
	}


	/** Used in updating navigational buttons on the remote control. */
	protected void updateActiveButtons()
	{
		// Index order: 0 first, 1 previous section, 2 previous page, 3 next page, 4 next section,
		// 5 last, 6 stop.
		boolean activeButtons[] = new boolean[7];
		if(currentPage > 0)
		{
			activeButtons[0] = true; // First page enabled
			activeButtons[2] = true; // Previous page enabled
			// Enable previous section button if the page in view has a link to it.
			activeButtons[1] =
				((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getPreviousSection() !=
					null;
		}

		// Next and last are enabled only while the right-most page in view is before the final
		// page.
		if(pagesInView != null && pagesInView.length > 0 && // Empty MPD?
			pagesInView[pagesInView.length - 1] < mpdViewer.getThumbnails().size() - 1) // Not on last page?
		{
			activeButtons[3] = true; // Next page enabled
			activeButtons[5] = true; // Last page enabled

			// If the next section is already on screen, jumping to it would not move, so the
			// button is disabled.
			if(isNextSectionLinkedToCurrentSection()) // The following section is the one in view?
				activeButtons[4] = false;
			else
				// Enable the next section button according to the mpdViewer thumbnail.
				activeButtons[4] =
					((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getNextSection() !=
						null;
		}

		activeButtons[6] = !currentlyPaused;

		// Set each of the navigation buttons to active or inactive based on the boolean values determined already.
		mpdRemoteControl.updateNavigationButtons(activeButtons);
	}


	protected void executeStopMode()
	{
		executeStopMode(true);
	}


	protected void executeStopMode(boolean enterStopMode)
	{
		boolean oldMoving = moving;

		moving = true;
		boolean dataWindowWasOpen = mediaWorkspace.getControlPanel().isDataWindowOpen();
		MpdImageViewer selectedMiv = null;
		MpdImageViewer pauseMiv = null;
		if(enterStopMode)
		{
			// Get the active image viewer if it is a member of an MPD.
			ImageViewer selectedImageViewer = mediaWorkspace.getControlPanel().getActiveImageViewer();
			if(selectedImageViewer instanceof MpdImageViewer)
				selectedMiv = (MpdImageViewer)selectedImageViewer;

			if(selectedMiv != null) // Should stop mode actually be executed?
			{
				// Close all MPD image viewers before showing the paused page.
				closeMpdImageViewers();

				// Create and display the MPD image viewer.
				MpdThumbnail thumbToSize = selectedMiv.getMpdThumbnail();
				Vector imageFile = thumbToSize.getImageDetails().imageFiles;

				// Assumes the page offers at least DEFAULT_VIEW_RESOLUTION + 1 resolutions.
				Dimension defaultSize =
					new Dimension(
						((ImageFile)(imageFile.elementAt(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION))).imageSize);
				pauseMiv = createMpdImageViewer(selectedMiv.getMpdThumbnail(), desiredResolution, defaultSize);

				pauseMiv.showGlassButton(true);
				pauseMiv.setOpen(false);

				mpdImageViewers.addElement(pauseMiv);

				// Find proper starting X and Y coordinates for the centered MPD image viewer in Stop Mode.
				Dimension mediaWorkspaceArea = new Dimension(mediaWorkspace.getDesktop().getSize());

				// Centres the viewer. Example: desktop 1000x800 and image 400x300 gives 300,250.
				int XPosition = mediaWorkspaceArea.width / 2 - defaultSize.width / 2;
				int YPosition = mediaWorkspaceArea.height / 2 - defaultSize.height / 2;

				pauseMiv.setLocation(XPosition, YPosition);

				OpenImage oi = new OpenImage();
				oi.objectID = thumbToSize.getObjectID();
				oi.imageID = thumbToSize.getImageID();
				oi.mediaViewer = pauseMiv;
				mediaWorkspace.getOpenImages().addElement(oi);
				mediaWorkspace.getDesktop().add(pauseMiv);
				pauseMiv.setActive();

				// Make sure the MediaGenerator is loading an image.
				mediaWorkspace.loadNextImage();
				if(dataWindowWasOpen && !mediaWorkspace.getControlPanel().isDataWindowOpen())
					mediaWorkspace.getControlPanel().openDataWindow();
			}
		}
		if(pauseMiv != null)
			pauseMiv.setActive(true);

		stopMode = false;
		moving = oldMoving;
		// The paused state follows the argument even when no MPD viewer was active and nothing
		// changed.
		currentlyPaused = enterStopMode;
		updateActiveButtons();
	}


	protected void executeEditMode()
	{
		// An empty document shows nothing but still leaves stop mode.
		if(mpdViewer.getThumbnails().size() > 0)
		{
			// Create and display the MPD image viewer.
			MpdThumbnail thumbToSize = (MpdThumbnail)mpdViewer.getThumbnails().elementAt(0);
			Vector imageFile = thumbToSize.getImageDetails().imageFiles;

			Dimension defaultSize =
				new Dimension(
					((ImageFile)(imageFile.elementAt(CollectionConfiguration.DEFAULT_VIEW_RESOLUTION))).imageSize);
			MpdImageViewer pauseMiv = createMpdImageViewer(thumbToSize, desiredResolution, defaultSize);

			pauseMiv.showGlassButton(true);
			pauseMiv.setOpen(false);

			mpdImageViewers.addElement(pauseMiv);

			// Find proper starting X and Y coordinates for the centered MPD image viewer in Stop Mode.
			Dimension mediaWorkspaceArea = new Dimension(mediaWorkspace.getDesktop().getSize());

			int XPosition = mediaWorkspaceArea.width / 2 - defaultSize.width / 2;
			int YPosition = mediaWorkspaceArea.height / 2 - defaultSize.height / 2;

			pauseMiv.setLocation(XPosition, YPosition);

			OpenImage oi = new OpenImage();
			oi.objectID = thumbToSize.getObjectID();
			oi.imageID = thumbToSize.getImageID();
			oi.mediaViewer = pauseMiv;
			mediaWorkspace.getOpenImages().addElement(oi);
			mediaWorkspace.getDesktop().add(pauseMiv);
			pauseMiv.setActive();

			// Make sure the MediaGenerator is loading an image.
			mediaWorkspace.loadNextImage();
		}
		stopMode = false;
	}


	public void toggleZoomLensActive()
	{
		zoomLensActive = !zoomLensActive;
	}

	public boolean isZoomLensActive() { return zoomLensActive; }

	public Rectangle getZoomLensBounds() { return zoomLensBounds; }
	public void setZoomLensBounds(Rectangle newBounds) { zoomLensBounds = newBounds; }


	/** Returns the index of the right-most page in view. */
	private int getRightMostPageInView()
	{
		// Throws if pagesInView is empty; the constructor sets it to one entry.
		return pagesInView[pagesInView.length - 1];
	}


	/** Occassionally, two sections are linked across the screen. This method determines if the next section in the
	  * document is already shown in the current view.
	  */
	private boolean isNextSectionLinkedToCurrentSection()
	{
		MultipageDocumentPage nextSectionPage =
			((MpdThumbnail)mpdViewer.getThumbnails().elementAt(currentPage)).getPage().getNextSection();

		// Determine the index of nextSectionPage.
		Vector pages = mpdSeries.getPages();
		int nextSectionIndex = pages.indexOf(nextSectionPage);

		for(int i = 0; i < pagesInView.length; i++)
		{
			if(pagesInView[i] == nextSectionIndex) // Is the next sections page shown?
				return true;
		}
		return false;
	}


	// Closes the multi-page document and everything it shows.
	public void closeMultipageDocument()
	{
		// Guarded so repeated calls, including the one from memberImageViewerClosing, close only
		// once.
		if(!mpdClosing)
		{
			debugOut("Close multipage document.");
			mpdClosing = true;

			// Stop the page transition monitor
			debugOut("STOPPING transition monitor '" +
				getDocumentName()+ "' of '" + multiGroupInfo.groupName + "'.");
			// Both monitors stop at their next loop check; a request already running finishes
			// first.
			tMonitor.setStillNeeded(false);

			// Stop LookAheadCache monitor
			debugOut("STOPPING look ahead cache monitor '" +
				getDocumentName()+ "' of '" + multiGroupInfo.groupName + "'.");
			lacMonitor.setStillNeeded(false);

			// Viewers are closed after mpdClosing is set, so their callbacks do not close the
			// document a second time.
			closeMpdImageViewers();
			setActive(false);
			getMediaWorkspace().getDesktop().remove(getRemote());

			if(InsightConstants.USE_RESOURCE_BUNDLE)
			{
				mediaWorkspace.getStatusBar().tempStatus(
					new ResourceBundleString[] { new KeyString("T_CLOSING_MPD") },
					mediaWorkspace.getStatusBar().getWidth()*2/3, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			else
			{
			mediaWorkspace.getStatusBar().tempStatus("Closing multi-page document...",
				mediaWorkspace.getStatusBar().getWidth()*2/3, CollectionConfiguration.HIGHLIGHT_COLOR);
			}
			mediaWorkspace.getStatusBar().forceRepaint();

			// Close the MpdWindow
			if (mpdWindow != null)
				mpdWindow.closeWindow();

			mediaWorkspace.removeMultipageDocument(this);
			// Re-applies the group window's current active state after this document is removed.
			groupWindow.setActive(groupWindow.isActive());

			// Clear the look-ahead cache
			if (lookAheadCache != null)
				lookAheadCache.clearLookAheadCache();

			mediaWorkspace.getStatusBar().refreshRealStatus();
			mediaWorkspace.getControlPanel().setLastInformationUpdater(null);
			mediaWorkspace.getControlPanel().doLayout();
			stopMode = false;
		}
	}


	/** This class delays appearance of requested pages in order to produce this effect that the
	  * transfer from one page view to another is more graceful. That is, pages must appear in a successive
	  * order rather than in an arbitrary order.
	  */
	class MpdPageTransitionMonitor extends Thread
	{
		protected long MATURITY_TIME = 600;
		protected boolean stillNeeded = true;
		protected long requestTime;
		protected boolean requestPosted = false;
		protected Vector pageLayouts = null;
		protected boolean openDataWindow = false;

		public MpdPageTransitionMonitor()
		{
			super("Multipage Document transition monitor");
		}

		public void postRequest(Vector layouts, boolean openDWindow)
		{
			pageLayouts = layouts;
			requestTime = System.currentTimeMillis();
			// The flag is sticky: once a request asks for the data window, later requests that do
			// not ask cannot clear it before the pending request runs; it is reset only after a
			// request is carried out.
			if(!openDataWindow) // Keep a pending request to open the data window.
				openDataWindow = openDWindow;
			requestPosted = true;
		}

		public void setStillNeeded(boolean stillNeeded)
		{
			this.stillNeeded = stillNeeded;
			if(!stillNeeded)
				requestPosted = false;
		}


		public void run()
		{
			while(stillNeeded)
			{
				try
				{
					// A request only runs once it has stood unchanged for MATURITY_TIME (600 ms);
					// each new postRequest resets requestTime, so rapid navigation shows only the
					// last view requested.
					if(requestPosted && System.currentTimeMillis() - requestTime >= MATURITY_TIME)
					{
						requestPosted = false;
						final Vector layouts = pageLayouts;
						final boolean dataWindow = openDataWindow;
						// Viewers are opened on the UI thread, so page moves and closing cannot run
						// while they are being added.
						SwingUtilities.invokeAndWait(new Runnable()
						{
							public void run()
							{
								// Skip a closed document or a request replaced by a newer one.
								if(mpdClosing || requestPosted)
									return;
								// In stop mode the posted layouts are ignored and the first page is
								// shown centred instead.
								if(stopMode)
									executeEditMode();
								else
									addPagesInView(layouts, dataWindow);
								openDataWindow = false;
							}
						});
					}
					// Polling every 100 ms bounds the delay past maturity to about one tick.
					sleep(100);
         }
         catch(Exception exc)
         {
            debugOut("Exception in MpdPageTransitionMonitor.run():\n" +
               InsightUtilities.convertStackTraceToString(exc));
         }
         catch(Error err)
         {
            debugOut("Error in MpdPageTransitionMonitor.run():\n" +
               InsightUtilities.convertStackTraceToString(err));
         }
			}
		}
	}


	/**
	 *	A separate thread that refills the look-ahead cache for the most recently posted page position.
	 */
	class MpdLACMonitor extends Thread
	{
		protected boolean stillNeeded = true;
		protected boolean requestPosted = false;
		protected int request;

		public MpdLACMonitor()
		{
			super("Multipage Document look-ahead cache monitor");
		}

		public void postRequest(int pagePosition)
		{
			request = pagePosition;
			requestPosted = true;
		}

		public void setStillNeeded(boolean stillNeeded)
		{
			this.stillNeeded = stillNeeded;
			if(!stillNeeded)
				requestPosted = false;
		}


		public void run()
		{
			while(stillNeeded)
			{
				try
				{
				 	if(requestPosted)
	 				{
	 					// Only the most recent page position is kept; positions posted during the
	 					// 2000 ms sleep overwrite each other, so at most one cache refill runs per
	 					// cycle.
	 					requestPosted = false;
	 					lookAheadCache(request);
	 				}
					sleep(2000);
	      }
	      catch(Exception exc)
	      {
	         debugOut("Exception in MpdLACMonitor.run():\n" +
	            InsightUtilities.convertStackTraceToString(exc));
	      }
			}
		}
	}
}
