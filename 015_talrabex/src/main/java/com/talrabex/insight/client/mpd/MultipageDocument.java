/*
 * Shows a multipage document series in the media workspace through a thumbnail strip (MpdViewer),
 * a control window, a remote control and one image viewer per page on screen. Navigation commands
 * reach actionPerformed and go to moveTo or redetermineOpenImages. These compute layouts for the
 * screen holding the target page, close viewers that are no longer needed and post the remaining
 * layouts to a transition thread. That thread waits until requests stop arriving, then opens
 * viewers on the UI thread through addPagesInView, which passes the first page in view to a
 * look-ahead thread that prefetches the following screen. Linked pages are stored as a link count
 * on the first page of a run, and getStartPage, getNextScreenPage, doLink and doUnlink all depend
 * on that rule.
 */
package com.talrabex.insight.client.mpd;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.MultiGroupInformation;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.Jp2VirtualViewport;
import com.talrabex.insight.client.media.LookAheadCache;
import com.talrabex.insight.client.media.SidVirtualViewport;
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
 * Serves as the ActionListener for the document's window and remote, and as the ZoomLensContainer
 * that holds one zoom-lens position shared by all of its pages.
 */
public class MultipageDocument implements ActionListener, ZoomLensContainer {

	public static final ImageIcon PASSIVE_PLAY_MPD_ICON = CoreUtilities.getIcon("images/passive-play-mpd.gif");
	public static final ImageIcon ROLLOVER_PLAY_MPD_ICON = CoreUtilities.getIcon("images/rollover-play-mpd.gif");

	/**
	 * Command strings compared with equals in actionPerformed, so senders must use these exact
	 * values.
	 */
	public static final String CLOSE_COMMAND = "mpd-window-close";
	public static final String RESTORE_COMMAND = "mpd-window-restore";
	public static final String LINK_COMMAND = "mpd-link-command";
	public static final String UNLINK_COMMAND = "mpd-unlink-command";
	public static final String DATA_COMMAND = "mpd-data-command";
	public static final String SAVE_COMMAND = "mpd-save-command";
	public static final String SAVE_AND_CLOSE_COMMAND = "mpd-save-and-close-command";
	public static final String FIND_COMMAND = "mpd-find-command";
	public static final String ACTIVATE_FIND_COMMAND = "activate_find_command";
	public static final String MPD_ICON_COMMAND = "mpd-icon-command";
	public static final String FIRST_PAGE_COMMAND = "mpd-remote-first-page";
	public static final String PREV_SECTION_COMMAND = "mpd-remote-previous-section";
	public static final String PREV_PAGE_COMMAND = "mpd-remote-prev-page";
	public static final String NEXT_PAGE_COMMAND = "mpd-remote-next-page";
	public static final String NEXT_SECTION_COMMAND = "mpd-remote-next-section";
	public static final String LAST_PAGE_COMMAND = "mpd-remote-last-page";
	public static final String STOP_COMMAND = "mpd-remote-stop";
	public static final String REMOTE_MINIMIZE = "mpd-remote-minimize-maximize";
	
	// Link icon visibility commands
	public static final String LINK_MODE_HIDE_COMMAND = "Hide link icons.";
	/**
	 * Like the hide command, these two are only logged in actionPerformed; link visibility itself
	 * changes through setLinkVisibilityMode.
	 */
	public static final String LINK_MODE_SHOW_COMMAND = "Show link icons.";
	public static final String LINK_MODE_OPEN_COMMAND = "Open annotations & show link icons.";

	public static int MINIMUM_PAGES_PER_VIEW = 1;

	// Resolution used when only one page is in view
	public static int SINGLE_PAGE_RESOLUTION = 3;

	/**
	 * The group window supplies the multi-group information, saves the series in doSave and has
	 * its active state reapplied when the document closes.
	 */
	private GroupWindow groupWindow;
	private MultipageDocumentSeries mpdSeries;
	private InsightMediaWorkspace mediaWorkspace;
	private MultiGroupInformation multiGroupInfo;

	private MpdViewer mpdViewer;
	private MpdWindow mpdWindow;
	/**
	 * Holds one MpdImageViewer per page on screen, in the order they were added; selectedPageIndex
	 * indexes into this vector, not into the thumbnails.
	 */
	private Vector mpdImageViewers = new Vector();
	private ZoomLens mpdZoomLens;

	private JDesktopPane parentPane;
	private StatusBar statusBar;

	private MpdRemoteControl mpdRemoteControl = null;

	private boolean windowShown = false;
	private boolean allPagesLoaded = false;
	/**
	 * Set once closing begins; it stops closeMultipageDocument from running twice and makes the
	 * transition monitor drop pending work.
	 */
	private boolean mpdClosing = false;
	/**
	 * True while the set of viewers is being rebuilt, so memberImageViewerClosing does not close
	 * the whole document when the viewer list is briefly empty.
	 */
	private boolean moving = false;
	/**
	 * When true, the transition monitor shows the first page alone through executeEditMode instead
	 * of the posted layouts; moveTo clears it.
	 */
	private boolean stopMode = false;
	private boolean active = true;

	/**
	 * Thumbnail indices laid out on the current screen, in layout order; it starts as {0} and is
	 * rebuilt on every redetermineOpenImages call.
	 */
	private int[] pagesInView = null;
	/**
	 * Resolution index used for the single centered viewer that executeStopMode and
	 * executeEditMode create.
	 */
	private int desiredResolution = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
	private int selectedPageIndex = 0;

	/**
	 * Takes the values 0, 1 or 2, which refreshLinkVisibilityMode passes on to every viewer's
	 * setLinksVisible.
	 */
	protected int linkVisibilityMode = 0;
	/**
	 * Created with the document, but the constructor starts it only for read-only series.
	 */
	protected MpdLACMonitor lacMonitor = new MpdLACMonitor( this );
	private LookAheadCache lookAheadCache = new LookAheadCache();
	/**
	 * Pages whose image loads have started and not finished; lookAheadCache asks the workspace for
	 * the next image only while this is empty.
	 */
	protected Vector loadingPages = new Vector();

	protected MpdPageTransitionMonitor tMonitor = new MpdPageTransitionMonitor( this );

	/**
	 * First page index of the screen now shown; navigation commands step from it and
	 * redetermineOpenImages sets it to pagesInView[0].
	 */
	protected int currentPage = 0;

	protected boolean zoomLensActive = false;
	/**
	 * One bounds rectangle shared by every page's zoom lens so the lens keeps its place across
	 * page turns; it stays null until a lens has been centered.
	 */
	protected Rectangle zoomLensBounds = null;

	/**
	 * Set by the first redetermineOpenImages call, so batchThumbnailsLoaded lays out the first
	 * screen only once.
	 */
	protected boolean mpdStarted = false;
	/**
	 * Starts true and changes only in moveTo and executeStopMode; while true, getNextScreenPage
	 * returns the same page, so look-ahead caching targets the current screen.
	 */
	private boolean currentlyPaused = true ;


	public static void debugOut(String msg) {
		// Logs at level 2 unless a level is given.
		debugOut( msg, 2 );
	}

	public static void debugOut(String msg, int level) {
		Debug.debugOut( "MultipageDocument: " + msg, level );
	}


	/**
	 * parentPane and statusBar are assigned before getRemote, because the remote is created only
	 * when both are non-null.
	 */
	public MultipageDocument( MultipageDocumentSeries series, InsightMediaWorkspace workspace,
							  GroupWindow groupWindow ) {
		mpdSeries = series;
		mediaWorkspace = workspace;
		this.groupWindow = groupWindow;
		parentPane = workspace.getDesktop();
		statusBar = workspace.getStatusBar();
		multiGroupInfo = groupWindow.getMultiGroupInfo();
		// pagesInView starts with page 0 so updateActiveButtons and getRightMostPageInView find an
		// entry before the first layout exists.
		pagesInView = new int[1];
		pagesInView[0] = 0;
		getRemote();

		mpdViewer = new MpdViewer( this, series );
		mpdViewer.populate();

		mpdWindow = new MpdWindow( parentPane, this, statusBar );

		// Read-only series start in stop mode with the window minimized, so the transition
		// monitor's first request shows the first page alone; they also start the look-ahead
		// monitor.
		if ( isReadOnly() ) {
			stopMode = true;
			mpdWindow.minimize();

			// Read-only documents also run the look ahead cache monitor
			debugOut( "STARTING transition monitor '" + getDocumentName() + " of '"+
						multiGroupInfo.groupName + "'." );
			tMonitor.start();
			debugOut( "STARTING look ahead cache monitor '" + getDocumentName() + " of '"+
						multiGroupInfo.groupName + "'." );
			lacMonitor.start();
		}
		else {
			debugOut( "STARTING transition monitor '" + getDocumentName() + " of '"+
						multiGroupInfo.groupName + "'." );
			// Editable series keep the window open and start only the transition monitor; the
			// look-ahead monitor is not started here.
			mpdWindow.minimized = false;
			tMonitor.start();
		}

		// Add the MPD window one layer below the palette layer
		workspace.getDesktop().add( mpdWindow,
			new Integer( JLayeredPane.PALETTE_LAYER.intValue() - 1 ) );
	}

	public String getDocumentName() {
		return ( mpdSeries.getDocumentName() );
	}

	/**
	 * Builds a viewer for one thumbnail at a resolution index and display size, and registers
	 * three listeners: the control panel's thumbnail, the large thumbnail frame's thumbnail and
	 * the control panel itself. Callers must still add the viewer to mpdImageViewers, to the
	 * open-image list and to the desktop.
	 */
	public MpdImageViewer createMpdImageViewer( MpdThumbnail thumb, int viewResolution, Dimension actualSize ) {
		Vector imageFiles = thumb.getImageDetails().imageFiles;

		MpdImageViewer mpdImageViewer = new MpdImageViewer(
											thumb, imageFiles, viewResolution, actualSize,
											mediaWorkspace.getControlPanel(),
											mediaWorkspace.getDesktop(),
											this );

		mpdImageViewer.addMediaViewerListener(
			mediaWorkspace.getControlPanel().getThumbnail() );

		mpdImageViewer.addMediaViewerListener(
			mediaWorkspace.getLargeThumbnailFrame().getThumbnail() );

		mpdImageViewer.addMediaViewerListener(
				mediaWorkspace.getControlPanel() );

		return ( mpdImageViewer );
	}

	/**
	 * Returns the first page of the linked run that contains pageIndex. Example: page 2 has link
	 * count 2, so pages 2 to 4 form one run. For getStartPage(4), i=3 gives 3+0<4, i=2 gives
	 * 2+2>=4 so the target becomes 2, and pages 1 and 0 with count 0 do not qualify, so the result
	 * is 2. Page 0 and out-of-range indices are returned unchanged.
	 */
	public int getStartPage( int pageIndex ) {
		int startPage = pageIndex;

		if ( pageIndex > 0 && pageIndex < mpdViewer.getThumbnails().size() ) {
			int targetIndex = -1;

			// Find the earliest preceding page whose linked range reaches pageIndex.
			for ( int i = pageIndex - 1; i >= 0; i-- ) {
				MpdThumbnail t = (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i );
				// The loop runs downward and overwrites the target on each match, so the lowest
				// qualifying index wins; a page with link count 0 never qualifies because i is
				// below pageIndex.
				if ( i + t.getPage().getLinkCount() >= pageIndex )
					targetIndex = i;
			}

			if ( targetIndex > -1 )
				startPage = targetIndex;
		}
		return ( startPage );
	}

	/**
	 * Finds the first page after the run that holds pageIndex. Example: pageIndex 4 is in the run
	 * starting at 2 with link count 2, so the result is 2+2+1=5. With only 5 thumbnails that is
	 * past the end, and -1 is returned.
	 */
	public int getNextScreenPage( int pageIndex ) {
		if ( currentlyPaused )
			// While paused, the next screen is the current one.
			return ( pageIndex );

		// -1 means there is no next screen, either because pageIndex is out of range or because
		// the run reaches the last page.
		int newScreenPage = -1;

		if ( pageIndex >= 0 && pageIndex < mpdViewer.getThumbnails().size() ) {
			int startPage = getStartPage( pageIndex );

			MpdThumbnail t =
				(MpdThumbnail) mpdViewer.getThumbnails().elementAt( startPage );

			newScreenPage = startPage + t.getPage().getLinkCount() + 1;

			if ( newScreenPage >= mpdViewer.getThumbnails().size() )
				newScreenPage = -1;
		}

		return ( newScreenPage );
	}

	/**
	 * Asks the page for its previous section page and maps it back to a thumbnail index; -1 when
	 * there is none or the page is not among the thumbnails.
	 */
	public int getPreviousSection( int pageIndex ) {
		int previousSection = -1;

		if ( pageIndex >= 0 && pageIndex < mpdViewer.getThumbnails().size() ) {
			MpdThumbnail t = (MpdThumbnail) mpdViewer.getThumbnails().elementAt( pageIndex );
			MultipageDocumentPage mpdPage = t.getPage().getPreviousSection();

			if ( mpdPage != null )
				previousSection = getPageIndex( mpdPage );
		}

		return ( previousSection );
	}

	public int getNextSection( int pageIndex ) {
		int nextSection = -1;

		if ( pageIndex >= 0 && pageIndex < mpdViewer.getThumbnails().size() ) {
			MpdThumbnail t = (MpdThumbnail) mpdViewer.getThumbnails().elementAt( pageIndex );
			MultipageDocumentPage mpdPage = t.getPage().getNextSection();

			if ( mpdPage != null )
				nextSection = getPageIndex( mpdPage );
		}

		return ( nextSection );
	}

	/**
	 * Compares page objects with ==, so only the same instance is found; -1 for null or no match.
	 */
	public int getPageIndex( MultipageDocumentPage p ) {
		int pageIndex = -1;

		if ( p != null ) {
			for( int i = 0; i < mpdViewer.getThumbnails().size(); i++ ) {
				MpdThumbnail t =
					(MpdThumbnail) mpdViewer.getThumbnails().elementAt( i );
				if ( t.getPage() == p )
					return ( i );
			}
		}

		return ( pageIndex );
	}

	/**
	 * Builds one MpdPageLayout for each page of the linked run containing pageIndex, each with a
	 * cell of the desktop, a chosen resolution index, a scaled image size and centered bounds. An
	 * out-of-range index, including -1, gives an empty vector.
	 */
	public Vector getPageLayouts( int pageIndex ) {
		Vector pageLayouts = new Vector();

		if ( pageIndex >= 0 && pageIndex < mpdViewer.getThumbnails().size() ) {
			int startPage = getStartPage( pageIndex );

			MpdThumbnail t =
				(MpdThumbnail) mpdViewer.getThumbnails().elementAt( startPage );

			// A run of link count n spans n+1 pages, so the desktop is cut into that many cells.
			int pageCount = t.getPage().getLinkCount() + 1;

			Rectangle desktop = new Rectangle( new Point( 0, 0 ), mediaWorkspace.getDesktop().getSize() );

			// Each returned cell becomes one layout, paired with the thumbnail at startPage plus
			// its position in the vector.
			Vector boundsVector = InsightUtilities.divideRectangle( desktop, pageCount, 0 );

			for ( int i = 0; i < boundsVector.size(); i++ ) {
				Rectangle bounds = (Rectangle) boundsVector.elementAt( i );

				MpdPageLayout layout = new MpdPageLayout();
				layout.setPageIndex( startPage + i );

				MpdThumbnail thumb =
					(MpdThumbnail) mpdViewer.getThumbnails().elementAt( layout.getPageIndex() );

				layout.setMpdThumbnail( thumb );

				pageLayouts.addElement( layout );

				// A layout whose thumbnail has no image files keeps no resolution, scale size or
				// bounds; addPagesInView skips such pages through its own image-details check.
				Vector imageFiles = thumb.getImageDetails() == null ? null : thumb.getImageDetails().imageFiles;

				if ( imageFiles != null && imageFiles.size() > 0 ) {
					// 6 pixels are held back from each cell's width and height and added back
					// around the image in pageBounds.
					int maxFrameWidth = bounds.width - 6;
					int maxFrameHeight = bounds.height - 6;

					// With a single page in view, use SINGLE_PAGE_RESOLUTION when it exists;
					// otherwise take the first resolution that fills the frame.
					if ( boundsVector.size() == 1 && SINGLE_PAGE_RESOLUTION < imageFiles.size() ) {
						layout.setResolution( SINGLE_PAGE_RESOLUTION );
					}
					else {
						// Picks the first resolution whose image reaches the frame in either
						// dimension, or the last one if none does. Example: a 400x300 cell gives a
						// 394x294 frame; with sizes 200x150 then 500x375, index 0 is too small and
						// index 1 is chosen.
						for ( int j = 0; j < imageFiles.size(); j++ ) {
							layout.setResolution( j );

							Dimension idealImageSize =
								(Dimension) ( (ImageFile)
											  imageFiles.elementAt(
													layout.getResolution() ) ).imageSize;

							if ( idealImageSize.width >= maxFrameWidth ||
								 idealImageSize.height >= maxFrameHeight ) {
								break;
							}
					  }
					}

					Dimension imageSize =
						new Dimension( ( (ImageFile)
									  imageFiles.elementAt(
												layout.getResolution() ) ).imageSize );

					layout.setScaleSize( new Dimension( imageSize ) );

					Dimension sizeWithBorder = new Dimension( layout.getScaleSize() );

					// Scales the chosen image down to fit the frame while keeping its aspect
					// ratio. Example: 500x375 has ratio 1.333; the width is capped at 394 with
					// height (int)295.5=295, and since 295>294 the height is capped at 294 with
					// width (int)392.0=392.
					double aspectRatio = (double) sizeWithBorder.width / (double) sizeWithBorder.height;

					if ( sizeWithBorder.width > maxFrameWidth ) {
						sizeWithBorder.width = maxFrameWidth;
						sizeWithBorder.height = (int) ( (double) sizeWithBorder.width / aspectRatio );
					}

					if ( sizeWithBorder.height > maxFrameHeight ) {
						sizeWithBorder.height = maxFrameHeight;
						sizeWithBorder.width = (int) ( (double) sizeWithBorder.height * aspectRatio );
					}

					layout.setScaleSize( sizeWithBorder );

					// Centers the bordered image in its cell. Continuing the example: x offset
					// (400-392-6)/2=1, y offset (300-294-6)/2=0, size 398x300.
					Rectangle pageBounds = new Rectangle(
						bounds.x + ( bounds.width - sizeWithBorder.width - 6 ) / 2,
						bounds.y + ( bounds.height - sizeWithBorder.height - 6 ) / 2,
						sizeWithBorder.width + 6,
						sizeWithBorder.height + 6 );

					layout.setPageBounds( pageBounds );
				}
			}
		}

		return ( pageLayouts );
	}

	public void closeMpdImageViewers() {
		// Iterates a snapshot array, so the loop is unaffected if closing a viewer changes
		// mpdImageViewers.
		MpdImageViewer[] mpdIVArray = new MpdImageViewer[ mpdImageViewers.size() ];
		mpdImageViewers.copyInto( mpdIVArray );

		for ( int i = 0; i < mpdIVArray.length; i++ ) {
			if ( mpdIVArray[ i ] != null ) {
			}
			mpdIVArray[ i ].close();
		}
	}

	/**
	 * Moves the screen to the run containing pageIndex. It keeps viewers that already show a page
	 * of the new layout, closes the rest, updates pagesInView, currentPage and the remote buttons,
	 * and posts only the layouts still lacking a viewer to the transition monitor.
	 */
	public void redetermineOpenImages( int pageIndex, boolean openDataWindow ) {
		mpdStarted = true;

		boolean tmpMoving = moving;
		// moving stays true while old viewers close, so an empty viewer list during the switch
		// does not close the document.
		moving = true;

		Vector newPageLayouts = getPageLayouts( pageIndex );

		pagesInView = new int[ newPageLayouts.size() ];

		for ( int i = 0; i < newPageLayouts.size(); i++ ) {
			MpdPageLayout newPageLayout = (MpdPageLayout) newPageLayouts.elementAt( i );
			pagesInView[ i ] = newPageLayout.getPageIndex();
		}

		MpdImageViewer[] mpdIVArray = new MpdImageViewer[ mpdImageViewers.size() ];
		mpdImageViewers.copyInto( mpdIVArray );

		MpdPageLayout[] newLayoutArray = new MpdPageLayout[ newPageLayouts.size() ];
		newPageLayouts.copyInto( newLayoutArray );

		// Keep viewers that already show a page of the new layout; close the rest.
		for ( int arrayIndex = 0; arrayIndex < mpdIVArray.length; arrayIndex++ ) {
			boolean imageInView = false;
			MultipageDocumentPage page = mpdIVArray[ arrayIndex ].getPage();

			for ( int layIndex = 0; layIndex < newLayoutArray.length; layIndex++ ) {
				// A viewer is kept only when it shows the same page object and its total image
				// size equals the new scale size; any change of resolution or cell size means a
				// fresh viewer.
				if ( page == ( (MpdPageLayout) newLayoutArray[ layIndex ] ).getMpdThumbnail().getPage() &&
					 mpdIVArray[ arrayIndex ].getTotalImageSize().equals(
						newLayoutArray[ layIndex ].getScaleSize() ) ) {

					// Matched layouts leave newPageLayouts so they are not reopened; the loop
					// reads the array copy, so removing them does not shift its indices.
					newPageLayouts.removeElement( newLayoutArray[ layIndex ] );
					imageInView = true;

					// A kept viewer is moved only when its cell actually changed.
					if ( ! newLayoutArray[ layIndex ].getPageBounds().equals( mpdIVArray[ arrayIndex ].getBounds() ) )
					  mpdIVArray[ arrayIndex ].setBounds( newLayoutArray[ layIndex ].getPageBounds() );

					break;
				}
			}

			if ( ! imageInView ) {
				debugOut( "Closing MpdIV: " + mpdIVArray[ arrayIndex ] );
				mpdIVArray[ arrayIndex ].close();
				mpdIVArray[ arrayIndex ] = null;
			}
		}

		if ( pagesInView != null && pagesInView.length > 0 )
			currentPage = pagesInView[ 0 ];

		// updateActiveButtons reads the pagesInView and currentPage values just set.
		active = true;
		updateActiveButtons();

		// Opening the new viewers is deferred to the transition thread, which waits until requests
		// stop arriving before acting.
		tMonitor.postRequest( newPageLayouts, openDataWindow );

		// moving is cleared here even though the new viewers have not been opened yet.
		moving = false;
	}

	/**
	 * Run on the UI thread by the transition monitor. It opens a viewer for each layout whose thumbnail has
	 * a real image and image details; others are skipped without a placeholder. The last viewer
	 * created becomes active.
	 */
	public void addPagesInView( Vector pageLayouts, boolean openDataWindow ) {
		MpdImageViewer tempMIV = null;
		for ( int i = 0; i < pageLayouts.size(); i++ ) {
			MpdPageLayout newPageLayout = (MpdPageLayout) pageLayouts.elementAt( i );

			if ( newPageLayout.getMpdThumbnail().getThumbnailImage() != null &&
				 newPageLayout.getMpdThumbnail().getThumbnailImage() != InsightConstants.NO_IMAGE &&
				 newPageLayout.getMpdThumbnail().getImageDetails() != null ) {
					tempMIV =
						createMpdImageViewer(
							newPageLayout.getMpdThumbnail(),
							newPageLayout.getResolution(),
							newPageLayout.getScaleSize() );

					mpdImageViewers.addElement( tempMIV );
					// Each viewer takes the centered bounds computed in getPageLayouts.
					tempMIV.setBounds( newPageLayout.getPageBounds() );

					OpenImage openImage = new OpenImage();
					openImage.objectID = newPageLayout.getMpdThumbnail().getObjectID();
					openImage.imageID = newPageLayout.getMpdThumbnail().getImageID();
					openImage.mediaViewer = tempMIV;

					// Register the MPD image with the workspace's open images.
					mediaWorkspace.getOpenImages().addElement( openImage );

					mediaWorkspace.getDesktop().add( tempMIV );

					// A lens takes the shared bounds when they exist; otherwise it is centered and
					// its bounds become the shared value for the pages that follow.
					if( tempMIV.getZoomLens() != null ) {
						ZoomLens z = tempMIV.getZoomLens();

						if ( zoomLensBounds != null ) {
							z.setBounds( zoomLensBounds );
						}
						else {
							z.centerOnImage();
							setZoomLensBounds( z.getBounds() );
						}
					}
			}
		}

		if ( tempMIV != null ) {
			tempMIV.setActive();
		}

		// Two load-queue polls run on a separate thread so the UI thread does not wait on
		// image loading.
		Runnable pollLoadingQueueRunnable =
			new Runnable() {
				public void run() {
					mediaWorkspace.loadNextImage();
					mediaWorkspace.loadNextImage();
				}
			};
		// The thread is started without being kept or joined.
		Thread loadThread = new Thread( pollLoadingQueueRunnable );
		loadThread.start();

		// The first page in view goes to the look-ahead monitor, which caches the screen after it.
		if( pagesInView != null && pagesInView.length > 0 )
			lacMonitor.postRequest( pagesInView[ 0 ] );

		// Reopen the data window if it was open before the transition.
		if ( openDataWindow && ! mediaWorkspace.getControlPanel().isDataWindowOpen() )
			mediaWorkspace.getControlPanel().openDataWindow();
	}

	/**
	 * Key for a page image at one resolution index. Example: collection "X", image ID 42 and
	 * resolution 2 give "CX-42-2". Viewers and cached layouts use the same key, so removeAllExcept
	 * keeps both.
	 */
	public String getLookAheadCachingID( MultipageDocumentPage page, int viewResolution ) {
		return ( "C" + page.getCollectionID() + "-" +
				 page.getImageID() + "-" +
				 String.valueOf( viewResolution ) );
	}

	/**
	 * Prefetches the images of the screen after pageIndex and drops every cached image not on
	 * screen or about to be. It is synchronized so overlapping calls do not interleave their cache
	 * updates.
	 */
	public synchronized void lookAheadCache( int pageIndex ) {
		Vector liveIDs = new Vector();

		// Keys of the images already shown are kept as live so the cache does not discard them.
		for ( int i = 0; i < mpdImageViewers.size(); i++ ) {
			MpdImageViewer mpdIV = (MpdImageViewer)mpdImageViewers.elementAt( i );

			String potentialCachingID =
				getLookAheadCachingID(
					mpdIV.getPage(), mpdIV.getResolution() );

			liveIDs.addElement( potentialCachingID );
		}

		// When getNextScreenPage gives -1 (no next screen), getPageLayouts returns an empty vector
		// and only on-screen keys remain live.
		Vector pageLayouts = getPageLayouts( getNextScreenPage( pageIndex ) );

		for ( int i = 0; i < pageLayouts.size(); i++ ) {
			MpdPageLayout pageLayout = (MpdPageLayout) pageLayouts.elementAt( i );

			if ( pageLayout.getMpdThumbnail().getThumbnailImage() != null &&
				 pageLayout.getMpdThumbnail().getThumbnailImage() != InsightConstants.NO_IMAGE &&
				 pageLayout.getMpdThumbnail().getImageDetails() != null ) {
					ImageFile currentImage =
						(ImageFile) pageLayout.getMpdThumbnail().getImageDetails().imageFiles.elementAt(
							pageLayout.getResolution() );

					// The format code of the image file at the chosen resolution picks the caching
					// route; other format codes are not prefetched.
					if ( currentImage.format == 0 ) {
						String newID = cacheJPEGInAdvance( pageLayout );
						liveIDs.addElement( newID );
					}
					else if ( currentImage.format == 13 ) {
						String newID = cacheJP2InAdvance( pageLayout );
						liveIDs.addElement( newID );
					}
					else if ( currentImage.format == 1 ) {
						String newID = cacheSIDInAdvance( pageLayout );
						liveIDs.addElement( newID );
					}
			}
		}

		debugOut( "LookAheadCache IMAGE COUNT: " + lookAheadCache.cachedImageCount() );

		// Drop every cached image except the ones in view or about to be.
		lookAheadCache.removeAllExcept( liveIDs );

		// With no load under way, the workspace is asked to start its next image load.
		if ( getLoadCount() == 0 ) {
			mediaWorkspace.loadNextImage();
		}
	}

	/**
	 * Caches the page through the JPEG route using the image file's own resolution field and URL
	 * at the layout's scaled size, and returns the key so the caller can mark it live.
	 */
	public String cacheJPEGInAdvance( MpdPageLayout pageLayout ) {
		MultipageDocumentPage page = pageLayout.getMpdThumbnail().getPage();

		ImageFile currentImage =
			(ImageFile) page.getImageDetails().imageFiles.elementAt( pageLayout.getResolution() );

		Dimension actualSize = pageLayout.getScaleSize();

		if ( lookAheadCache == null )
			lookAheadCache = new LookAheadCache();

		String cachingID = getLookAheadCachingID(
								page, pageLayout.getResolution() );

		lookAheadCache.cacheJPEGInAdvance(
			cachingID,
			page.getImageID(),
			page,
			currentImage.resolution,
			currentImage.URL,
			actualSize );

		return ( cachingID );
	}

	/**
	 * When the layout shows the image at its native size for that resolution, caches it through
	 * the JP2 route with a full-image portion rectangle; otherwise falls back to the JPEG route
	 * with a URL built by ImageViewer.createURL.
	 */
	public String cacheJP2InAdvance( MpdPageLayout pageLayout ) {
		MultipageDocumentPage page = pageLayout.getMpdThumbnail().getPage();

		Vector imageVec = page.getImageDetails().imageFiles;

		ImageFile currentImage =
			(ImageFile) imageVec.elementAt( pageLayout.getResolution() );

		Dimension actualSize = pageLayout.getScaleSize();
		String cachingID = null;

		if ( actualSize.equals( currentImage.imageSize ) ) {
			Rectangle actualPortionRect = new Rectangle( new Point( 0, 0 ), currentImage.imageSize );

			actualPortionRect = Jp2VirtualViewport.calculatePortionRect(
												actualPortionRect, currentImage.imageSize );

			cachingID = getLookAheadCachingID(
									page, pageLayout.getResolution() );

			// Position counted from the end of the file list. Example: 5 files with the current
			// image at index 1 give 5-1-1=3.
			int internalLocation = imageVec.size() - 1 - imageVec.indexOf( currentImage );
			ImageFile smallestFullImage = null;

			// The file at index 1 is passed along when it exists; with a single file, null is
			// passed.
			if ( 1 < imageVec.size() )
				 smallestFullImage = (ImageFile) imageVec.elementAt( 1 );

			long imageId = page.getImageID();
			String institutionId = page.getInstitutionID();
			String collectionId = page.getCollectionID();

			if ( lookAheadCache == null )
				lookAheadCache = new LookAheadCache();

			lookAheadCache.cacheJP2InAdvance(
				cachingID,
				currentImage.URL,
				internalLocation,
				actualPortionRect,
				smallestFullImage,
				imageId,
				institutionId,
				collectionId );
		}
		else {
			// A scaled display size goes through the JPEG route instead, passing the layout's
			// resolution index as the resolution.
			cachingID = getLookAheadCachingID(
									page, pageLayout.getResolution() );

			lookAheadCache.cacheJPEGInAdvance(
				cachingID,
				page.getImageID(),
				page,
				pageLayout.getResolution(),
				ImageViewer.createURL(
					pageLayout.getResolution(),
					imageVec ),
				actualSize );
		}

		return ( cachingID );
	}

	/**
	 * Same decision as cacheJP2InAdvance, but the native-size case uses SidVirtualViewport and the
	 * SID cache call.
	 */
	public String cacheSIDInAdvance( MpdPageLayout pageLayout ) {
		MultipageDocumentPage page = pageLayout.getMpdThumbnail().getPage();

		Vector imageVec = page.getImageDetails().imageFiles;

		ImageFile currentImage =
			(ImageFile) imageVec.elementAt( pageLayout.getResolution() );

		Dimension actualSize = pageLayout.getScaleSize();
		String cachingID = null;

		if ( actualSize.equals( currentImage.imageSize ) ) {
			Rectangle actualPortionRect = new Rectangle( new Point( 0, 0 ), currentImage.imageSize );

			actualPortionRect = SidVirtualViewport.calculatePortionRect(
												actualPortionRect, currentImage.imageSize );

			cachingID = getLookAheadCachingID(
									page, pageLayout.getResolution() );

			int internalLocation = imageVec.size() - 1 - imageVec.indexOf( currentImage );
			ImageFile smallestFullImage = null;

			if ( 1 < imageVec.size() )
				 smallestFullImage = (ImageFile) imageVec.elementAt( 1 );

			long imageId = page.getImageID();
			String institutionId = page.getInstitutionID();
			String collectionId = page.getCollectionID();

			if ( lookAheadCache == null )
				lookAheadCache = new LookAheadCache();

			lookAheadCache.cacheSIDInAdvance(
				cachingID,
				currentImage.URL,
				internalLocation,
				actualPortionRect,
				smallestFullImage,
				imageId,
				institutionId,
				collectionId );
		}
		else {
			cachingID = getLookAheadCachingID(
									page, pageLayout.getResolution() );

			lookAheadCache.cacheJPEGInAdvance(
				cachingID,
				page.getImageID(),
				page,
				pageLayout.getResolution(),
				ImageViewer.createURL(
					pageLayout.getResolution(),
					imageVec ),
				actualSize );
		}

		return ( cachingID );
	}

	public void loadStarted( MultipageDocumentPage pageToLoad ) {
		// Duplicates are allowed; loadFinished removes one occurrence per call.
		loadingPages.addElement( pageToLoad );
	}

	public void loadFinished( MultipageDocumentPage pageToLoad ) {
		// The size check skips the removal when nothing is loading; removing an absent page
		// changes nothing.
		if ( loadingPages.size() > 0 )
			loadingPages.removeElement( pageToLoad );
	}

	public int getLoadCount() {
		return ( loadingPages.size() );
	}

	// ZoomLensContainer interface implementation

	public MediaWorkspace getMediaWorkspace() {
		return ( mediaWorkspace );
	}

	public InsightMediaWorkspace getInsightMediaWorkspace() {
		return ( mediaWorkspace );
	}

	public ZoomLens getZoomLens() {
		return ( mpdZoomLens );
	}

	public MpdWindow getMpdWindow() {
		return ( mpdWindow );
	}

	public MpdViewer getMpdViewer() {
		return ( mpdViewer );
	}

	public LookAheadCache getLookAheadCache() {
		return ( lookAheadCache );
	}

	public JDesktopPane getParentPane() {
		return ( parentPane );
	}

	public MultipageDocumentSeries getMpdSeries() {
		return ( mpdSeries );
	}

	public MultiGroupInformation getMultiGroupInfo() {
		return ( multiGroupInfo );
	}

	public Vector getMpdImageViewers() {
		return ( mpdImageViewers );
	}

	public StatusBar getStatusBar() {
		return ( statusBar );
	}

	public boolean getStopMode() {
		return ( stopMode );
	}

	public void setStopMode( boolean stopStartFlag ) {
		stopMode = stopStartFlag;
	}

	public Vector getThumbnails() {
		return ( mpdViewer.getThumbnails() );
	}

	public MpdRemoteControl getRemote() {
		return ( getRemote( parentPane, statusBar ) );
	}

	private Object createRemoteLockObj = new Object();

	/**
	 * Creates the remote at most once, guarded by createRemoteLockObj. It checks the statusBar
	 * field rather than the parameter; if either is null, null is returned and creation is tried
	 * again on the next call.
	 */
	public MpdRemoteControl getRemote( JDesktopPane desktop, StatusBar statusBar ) {
		if ( mpdRemoteControl == null ) {
			if ( desktop != null && this.statusBar != null ) {
				synchronized ( createRemoteLockObj ) {
					if ( mpdRemoteControl == null ) {
						mpdRemoteControl = new MpdRemoteControl( this );
					}
				}
			}
		}
		return ( mpdRemoteControl );
	}

	public boolean isOpen() {
		// Reports false as soon as closing has begun, even before the windows are gone.
		return ( ! mpdClosing );
	}

	public boolean isMoving() {
	 return ( moving );
	}

	public void setMoving(boolean movingFlag) {
		moving = movingFlag;
	}

	public boolean isWindowShown() {
		return ( windowShown );
	}

	public boolean isMpdClosing() {
		return ( mpdClosing );
	}

	public void setAllPagesLoaded( boolean allLoaded ) {
		allPagesLoaded = allLoaded;
	}

	public boolean areAllThumbnailsLoaded() {
		return ( allPagesLoaded );
	}

	public void allThumbnailsLoaded() {
		allPagesLoaded = true;
	}

	/** Construct the MpdImageViewers needed to display the first pages of this MultipageDocument,
	 *  unless the document has already started.
	 */
	public void batchThumbnailsLoaded() {
		if ( ! mpdStarted ) {
			// Only the first batch lays out the first screen; currentlyPaused stays as it was, so
			// look-ahead targets the current screen until the user navigates.
			redetermineOpenImages(
				0, mediaWorkspace.getControlPanel().isDataWindowOpen() );

			updateThumbnailSelections( currentPage );
		}
	}

	public boolean hasChanged() {
		return ( mpdSeries.hasChanged() );
	}

	/**
	 * Marks the series changed and refreshes the window title so it shows the unsaved state.
	 */
	public void changed() {
		mpdSeries.changed();
		getMpdWindow().updateTitle();
	}

	public void setChanges(boolean changes) {
		mpdSeries.setChanges( changes );
  	getMpdWindow().updateTitle();
	}

	public boolean isActive() {
		return ( active );
	}

	public void setMpdClosing( boolean closeFlag ) {
		mpdClosing = closeFlag;
	}

	public boolean isReadOnly() {
		return ( mpdSeries.isReadOnly() );
	}

	/**
	 * Dispatches window and remote commands. Page moves go through moveTo, which clears stop and
	 * pause state, and the link, save and find actions go to their private helpers.
	 */
	public void actionPerformed( ActionEvent actionEvt ) {
		debugOut( "In actionPerformed." );
		int targetIndex = 0;
		String command = actionEvt.getActionCommand();

		debugOut( "Multi-page document received command: " + command );

		if ( command.equals( CLOSE_COMMAND ) ) {
		  closeMultipageDocument();
		}
		else if ( command.equals( STOP_COMMAND ) ) {
			executeStopMode( true );
		}
		else if ( command.equals( FIRST_PAGE_COMMAND ) ) {
			moveTo( 0 );
		}
		else if ( command.equals( PREV_SECTION_COMMAND ) ) {
			// Previous section is looked up from currentPage; nothing happens when there is none.
			targetIndex = getPreviousSection( currentPage );

			if ( targetIndex > -1 ) {
				moveTo( targetIndex );
			}
		}
		else if ( command.equals( PREV_PAGE_COMMAND ) ) {
			// Steps back one page; getPageLayouts then snaps to the start of that page's linked
			// run, so the screen can move back by a whole run.
			if ( currentPage > 0 )
				moveTo( (int) currentPage - 1 );
		}
		else if ( command.equals( NEXT_PAGE_COMMAND ) ) {
			// While paused, getNextScreenPage returns currentPage itself, so this redisplays the
			// current screen and the move unpauses.
			targetIndex = getNextScreenPage( currentPage );

			if ( targetIndex > -1 ) {
				moveTo( targetIndex );
			}
		}
		else if ( command.equals( NEXT_SECTION_COMMAND ) ) {
			// Next section is looked up from the rightmost page in view rather than from
			// currentPage.
			targetIndex = getNextSection( getRightMostPageInView() );

			if ( targetIndex > -1 ) {
				moveTo( targetIndex );
			}
		}
		else if ( command.equals( LAST_PAGE_COMMAND ) ) {
			// Jumps to the last thumbnail; the layout snaps back to the first page of its run.
			moveTo( mpdViewer.getThumbnails().size() - 1 );
		}
		else if ( command.equals( "activate-zoom-lens" ) ) {
			// The zoom lens flag is flipped first so performZoomLens shows or hides the selected
			// lens to match.
			toggleZoomLensActive();
			performZoomLens();
		}
		else if ( command.equals( MPD_ICON_COMMAND ) ) {
			// All viewers are closed first, so every page of the current screen gets a fresh
			// viewer instead of being reused.
			moving = true;

			closeMpdImageViewers();
			redetermineOpenImages(
				 currentPage, mediaWorkspace.getControlPanel().isDataWindowOpen() );

			updateThumbnailSelections( currentPage );
		}
		else if ( command.equals( DATA_COMMAND ) ) {
	    debugOut( "mpd-data-command" );
			showData();
	  }
		else if ( command.equals( LINK_COMMAND ) ) {
	    debugOut( "mpd-link-command" );
			doLink();
	  }
		else if ( command.equals( UNLINK_COMMAND ) ) {
	    debugOut( "mpd-unlink-command" );
			doUnlink();
	  }
		else if ( command.equals( SAVE_COMMAND ) ) {
			debugOut( "mpd-save-command" );
			doSave( false );
		}
		else if ( command.equals( SAVE_AND_CLOSE_COMMAND ) ) {
			debugOut( "mpd-save-and-close-command" );
			doSave( true );
		}
		else if ( command.equals( LINK_MODE_HIDE_COMMAND ) ) {
	    debugOut( "Hide link icons." );
		}
		else if ( command.equals( LINK_MODE_SHOW_COMMAND ) ) {
	    debugOut( "Show link icons." );
		}
		else if ( command.equals( LINK_MODE_OPEN_COMMAND ) ) {
	    debugOut( "Open annotations & show link icons." );
		}
		else if ( command.equals( FIND_COMMAND ) ) {
	    debugOut( "mpd-find-command" );
			doFind();
	  }
		else if ( command.equals( ACTIVATE_FIND_COMMAND ) ) {
	    debugOut( "activate_find_command" );
			// Toggles the find panel: restoring the window focuses the search field, otherwise the
			// window is minimized.
			if ( mpdWindow.isMinimized() ) {
				mpdWindow.restore();
				mpdWindow.getSearchTextField().requestFocus();
			}
			else {
				mpdWindow.minimize();
			}
		}
	}

	/**
	 * Shows the data window for the thumbnail selected in the strip; nothing happens with no
	 * selection.
	 */
	protected void showData() {
		MpdThumbnail t =
			(MpdThumbnail) mpdViewer.getSelection();

		if ( t != null ) {
			( getMediaWorkspace().getControlPanel() ).showDataWindow( t );
		}
	}

	/**
	 * Extends the selected run by one page. Example: the selected page at index 2 has count 1 with
	 * 6 thumbnails; 2+1<5, so the count becomes 2, pages 2 to 4 are reset to 0 and page 2 gets 2.
	 * A page absorbed into the run loses any count of its own.
	 */
	private void doLink() {
		debugOut( "in doLink()" );
		MpdThumbnail t = mpdViewer.getSelection();
		int linkCount = t.getPage().getLinkCount();
		int currentIndex = mpdViewer.getThumbnails().indexOf( t );

		if ( currentIndex + linkCount < mpdViewer.getThumbnails().size() - 1 ) {
			linkCount++;
			// Reset the link counts of the whole new range, then store the count on its first page.
			for ( int i = currentIndex; i <= currentIndex + linkCount && i< mpdViewer.getThumbnails().size(); i++ ) {
				( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i ) ).getPage().setLinkCount( 0  );
			}
			( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( currentIndex ) ).getPage().setLinkCount( linkCount );
			debugOut( "thumb.getPage().getLinkCount() is: " +
				t.getPage().getLinkCount());
			changed();
			redetermineOpenImages( currentPage, mediaWorkspace.getControlPanel().isDataWindowOpen() );
			updateThumbnailSelections( currentIndex );
		}
	}

	/**
	 * Shrinks the selected run by one page. Example: index 2 with count 2 gives endIndex 4;
	 * thumbnail 4 loses its hover, pages 2 to 4 are reset and page 2 gets count 1. Pages with
	 * count 0 are left as they are.
	 */
	private void doUnlink() {
		debugOut( "in doUnlink()" );
		MpdThumbnail t = mpdViewer.getSelection();
		int linkCount = t.getPage().getLinkCount();
		int currentIndex = 0;
		if ( linkCount > 0 ) {
			currentIndex = mpdViewer.getThumbnails().indexOf( t );
			int endIndex = currentIndex + linkCount;

			// A count that reaches past the last thumbnail is clamped first, so the page dropped
			// is the last one that really exists.
			if ( endIndex >= mpdViewer.getThumbnails().size() ) {
				endIndex = mpdViewer.getThumbnails().size() - 1;
				// Clamp the link count to the last page of the document
				linkCount = endIndex - currentIndex;
			}
			// The page dropped from the linked range loses its hover highlight.
			MpdThumbnail unlinkThumb =
				(MpdThumbnail) mpdViewer.getThumbnails().elementAt( endIndex );

			if ( ! unlinkThumb.equals( t ) ) {
				debugOut( "settingLinkCount to 0 and drawHover is false" );
				unlinkThumb.drawHover( false );
			}

			for ( int i = currentIndex; i <= currentIndex + linkCount && i < mpdViewer.getThumbnails().size(); i++ ) {
				( ( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i ) ) ).getPage().setLinkCount( 0 );
			}
			( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( currentIndex ) ).getPage().setLinkCount( linkCount - 1 );
			debugOut( "thumb.getPage().getLinkCount() is: " +
				t.getPage().getLinkCount());
			changed();
			redetermineOpenImages(
				currentPage, mediaWorkspace.getControlPanel().isDataWindowOpen() );

			updateThumbnailSelections( currentIndex );
		}
	}

	/**
	 * Saves through the group window only when the series has changed, clears the changed flag in
	 * every case and closes the document afterwards when asked.
	 */
	private void doSave( boolean pClose ) {
		debugOut( "in save(close)" );
		if( hasChanged() ) {
			groupWindow.saveMultipageDocuments( mpdSeries );
		}
		setChanges( false );
		if ( pClose ) {
			closeMultipageDocument();
		}
	}

	/**
	 * Clears all found highlights, searches the server for the typed value in this document and
	 * highlights every page the results match. An empty or null search value only clears the
	 * highlights.
	 */
	private void doFind() {
		for ( int i = 0; i < mpdViewer.getThumbnails().size(); i++ ) {
			( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i ) ).drawFoundHover(
				false );
		}
		String targetID = mpdWindow.getSearchValue();
		if( targetID != null && ! targetID.equals( "" ) ) {
			MpdSearchResults results = null;
			InsightSmartClient smartClient =
				new InsightSmartClient(
					CollectionConfiguration.SELECTED_COLLECTIONS );

			// Results are requested only when the connection check passes, and connections are
			// closed either way.
			if( smartClient.areConnectionsGood() ) {
			results =
				smartClient.searchMultipageDocument(
					mpdSeries.getDocumentID(), targetID );
			}

			smartClient.closeConnections();

			if( results != null ) {
				Vector objectIDs = results.getObjectIds();
				Vector imageIDs = results.getImageIds();
				Vector pages = mpdSeries.getPages();
				Vector foundIndexes = new Vector();

				for ( int i = 0; i < pages.size(); i++ ) {
					MultipageDocumentPage tempPage =
						(MultipageDocumentPage) pages.elementAt( i );
					String objectIDString = "" + tempPage.getObjectID();
					String imageIDString = "" + tempPage.getImageID();

					// Object and image IDs are matched separately as strings, each against its own
					// result vector, so a page matches when both IDs appear anywhere in the
					// results.
					if ( objectIDs.contains( objectIDString ) &&
						 imageIDs.contains( imageIDString ) ) {
						foundIndexes.addElement( new Integer( i ) );
					}
				}
				// The page's position in the series is used directly as its thumbnail index.
				for ( int i = 0; i < foundIndexes.size(); i++ ) {
					int currentIndex = ( (Integer) foundIndexes.elementAt( i ) ).intValue();
					( (MpdThumbnail) mpdViewer.getThumbnails().elementAt(
						currentIndex ) ).drawFoundHover(true);
				}
			}
		}
	}

	/**
	 * Removes a closing viewer from this document and from the workspace's open images, marks its
	 * page load finished and passes activation to the frontmost open image. With no images left it
	 * clears the control panel views, and with no viewers left it may close the whole document.
	 */
	public void memberImageViewerClosing( MpdImageViewer target ) {
		mpdImageViewers.removeElement( target );
		loadFinished( target.getPage() );

		for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {
			if ( ( (OpenImage) mediaWorkspace.getOpenImages().elementAt( i ) ).mediaViewer == target ) {
				mediaWorkspace.getControlPanel().getThumbnail().clearView();
				mediaWorkspace.getOpenImages().removeElementAt( i );
				break;
			}
		}

		if ( mediaWorkspace.getOpenImages().size() > 0 ) {
			// Activate the open image that is now frontmost on the desktop

			for ( int i = 0; i < mediaWorkspace.getOpenImages().size(); i++ ) {

				OpenImage openImage =
					(OpenImage) mediaWorkspace.getOpenImages().elementAt( i );

				// Position 0 is the topmost component within its layer of the desktop pane.
				if ( mediaWorkspace.getDesktop().getPosition( openImage.mediaViewer ) == 0 ) {
					openImage.mediaViewer.setActive( true );
					break;
				}
			}
		}
		else {
			// With no open images left, every reference thumbnail and the control panel are
			// cleared and the large thumbnail frame is hidden.
			for( int i = 0; i < mediaWorkspace.getReferenceThumbnails().size(); i++ ) {
				( (ControlPanelThumbnail) mediaWorkspace.getReferenceThumbnails().elementAt( i ) ).clearView();
			}
			mediaWorkspace.getControlPanel().allMediaViewersClosed();
			mediaWorkspace.getLargeThumbnailFrame().setVisible( false );
			mediaWorkspace.getStatusBar().updateStatus( "" );
		}

		// The document closes when its last viewer goes, unless closing is already under way or a
		// page move is rebuilding the viewers while the window itself is not closing.
		if ( ! mpdClosing && ( ! moving || mpdWindow.isClosing() ) && mpdImageViewers.size() == 0 ) {
				closeMultipageDocument();
		}
	}

	public int getLinkVisibilityMode() {
		return ( linkVisibilityMode );
	}

	/**
	 * Stores the mode in the series as well, and marks the series changed only when it is
	 * editable.
	 */
	public void setLinkVisibilityMode( int newVisibilityMode ) {
		linkVisibilityMode = newVisibilityMode;
		mpdSeries.setLinkVisibilityMode( linkVisibilityMode );

		if ( ! isReadOnly() ) {
			changed();
		}

		refreshLinkVisibilityMode();
	}

	/**
	 * Applies the series' stored mode to every viewer; values other than 0, 1 and 2 leave the
	 * viewers untouched.
	 */
	public void refreshLinkVisibilityMode() {
		if ( mpdSeries.getLinkVisibilityMode() == 0 ) {
			for( int i = 0; i < (int) mpdImageViewers.size(); i++  ) {
				( (MpdImageViewer) mpdImageViewers.elementAt( i ) ).setLinksVisible( 0 );
			}
		}
		else if ( mpdSeries.getLinkVisibilityMode() == 1 ) {
			for( int i = 0; i < (int) mpdImageViewers.size(); i++  ) {
				( (MpdImageViewer) mpdImageViewers.elementAt( i ) ).setLinksVisible( 1 );
			}
		}
		else if ( mpdSeries.getLinkVisibilityMode() == 2 ) {
			for( int i = 0; i < (int) mpdImageViewers.size(); i++  ) {
				( (MpdImageViewer) mpdImageViewers.elementAt( i ) ).setLinksVisible( 2 );
			}
		}
	}

	/**
	 * Shows or hides the zoom lens of the selected viewer according to zoomLensActive, creating
	 * and centering a lens first when the viewer has none. An out-of-range selectedPageIndex does
	 * nothing.
	 */
	public void performZoomLens() {
		if ( mpdImageViewers != null && selectedPageIndex < mpdImageViewers.size() ) {
			MpdImageViewer mpdIV =
				(MpdImageViewer) mpdImageViewers.elementAt( selectedPageIndex );

			if ( mpdIV != null ) {
				ZoomLens zoomLens = mpdIV.getZoomLens();

				if ( zoomLens == null ) {
					mpdIV.createZoomLens();
					zoomLens = mpdIV.getZoomLens();

					// A new zoom lens starts centered and its bounds are shared with later pages.
					zoomLens.centerOnImage();
					setZoomLensBounds( zoomLens.getBounds() );
				}
				if ( zoomLensActive ) {
					zoomLens.restore();
				}
				else {
					zoomLens.makeInvisible();
				}
			}
		}
	}

	/**
	 * Activating registers this document with the remote manager and shows its remote and window;
	 * deactivating hides them and the selected zoom lens.
	 */
	public void setActive( boolean activeFlag ) {
		active = activeFlag;

		if ( activeFlag ) {
			mediaWorkspace.getRemoteManager().setActiveMultipageDocument( this );
			getRemote().setVisible( true );
			mpdWindow.setActive( true );
		}
		else {
			getRemote().setVisible( false );
			mpdWindow.setActive( false );

			ZoomLens currentLens = getSelectedZoomLens();
			if( currentLens != null )
				currentLens.makeInvisible();
		}

        // Also handle the MpdImageViewers.
		for ( int i = 0; i < mpdImageViewers.size(); i++ ) {
			MpdImageViewer mpdIV = (MpdImageViewer) mpdImageViewers.elementAt( i );

			if ( mpdIV != null ) {
				// Active documents bring their viewers to the front, skipping viewers that are
				// closing.
				if ( activeFlag && ! mpdIV.isClosing() ) {
					mpdIV.moveToFront();
				}

				// Only open viewers show the glass button
				if ( mpdIV.isOpen() ) {
					// Open viewers show the glass button only while the document is inactive.
					mpdIV.showGlassButton( ! activeFlag );
				}
			}
		}
	}

	/**
	 * Selects the given viewer and moves the zoom lens display to it. With one viewer and an
	 * active lens, that lens is restored; when the lens changes, the old one is hidden and the new
	 * one restored if active; otherwise the existing lens is restored if active.
	 */
	public void setSelectedPage( MpdImageViewer mpdIV ) {
		if ( mpdIV != null ) {
			ZoomLens oldLens = getSelectedZoomLens();

			int index = mpdImageViewers.indexOf( mpdIV );

			if ( index > -1 ) {
				setSelectedPageIndex( index );
				ZoomLens newLens = getSelectedZoomLens();

				if ( zoomLensActive && mpdImageViewers.size() == 1 && newLens != null ) {
					newLens.restore();
				}
				else if ( newLens != oldLens  && newLens != null && oldLens != null ) {
					oldLens.makeInvisible();

					if ( zoomLensActive )
						newLens.restore();
				}
				else if ( oldLens != null && zoomLensActive ) {
					oldLens.restore();
				}
			}
		}
	}

	protected void setSelectedPageIndex( int value ) {
		selectedPageIndex = value;
	}

	/**
	 * Returns null when selectedPageIndex is past the end of the viewer list or the selected
	 * viewer has no lens.
	 */
	protected ZoomLens getSelectedZoomLens() {
		ZoomLens selectedLens = null;

		if ( mpdImageViewers != null && selectedPageIndex < mpdImageViewers.size() ) {
			MpdImageViewer mpdIV = ( (MpdImageViewer) mpdImageViewers.elementAt( selectedPageIndex ) );

			selectedLens = mpdIV.getZoomLens();
		}

		return ( selectedLens );
	}

	/**
	 * If the thumbnail's page is not in the series, indexOf gives -1 and getPageLayouts returns no
	 * layouts, so every open viewer is closed.
	 */
	public void moveTo( MpdThumbnail thumb ) {
		Vector pages = mpdSeries.getPages();

		if ( pages != null )
			moveTo( pages.indexOf( thumb.getPage() ) );

		currentlyPaused = false ;
	}

	/**
	 * Any move leaves stop mode and pause, so later look-ahead caching targets the next screen.
	 */
	protected void moveTo( int targetIndex ) {
		stopMode = false;

		currentlyPaused = false ;

		// redetermineOpenImages posts the request to the page transition monitor
		redetermineOpenImages(
				targetIndex, mediaWorkspace.getControlPanel().isDataWindowOpen() );

		// currentPage was set by redetermineOpenImages to the first page of the new screen.
		updateThumbnailSelections( currentPage );
	}

	public void updateThumbnailSelections( MpdThumbnail t ) {
		updateThumbnailSelections( mpdViewer.getThumbnails().indexOf( t ) );
	}

	/**
	 * Clears selection and hover on every thumbnail, then selects the start of the run containing
	 * targetIndex, hovers the rest of the run and sets the link and unlink buttons.
	 */
	public void updateThumbnailSelections( int targetIndex ) {
		for ( int i = 0; i < mpdViewer.getThumbnails().size(); i++ ) {
			MpdThumbnail thumb = (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i );
			thumb.select( false );
			thumb.drawSelected( false, true );		// remove selected highlight
			thumb.drawHover( false );						// and hover highlight
		}

		// Snapping to the run start means selecting any linked page selects the whole run.
		targetIndex = getStartPage( targetIndex );

		if ( targetIndex >= 0 && targetIndex < mpdViewer.getThumbnails().size() ) {
			MpdThumbnail t =
			   (MpdThumbnail) mpdViewer.getThumbnails().elementAt( targetIndex );

			mpdViewer.select( targetIndex );

			int stateValue = t.getPage().getLinkCount();

			mpdWindow.enableUnlinkButton( stateValue > 0 );
			// Link is enabled only when the run ends before the last thumbnail. Example: start 2,
			// count 2, 6 thumbnails gives 4<5, so enabled; with 5 thumbnails it is disabled.
			mpdWindow.enableLinkButton( targetIndex + stateValue < mpdViewer.getThumbnails().size() - 1 );

			if ( stateValue > 0 ) {
				// Highlight the pages linked to the start page
				for ( int i = targetIndex + 1; i <= targetIndex + stateValue && i < mpdViewer.getThumbnails().size(); i++ ) {
					MpdThumbnail currentThumb = ( (MpdThumbnail) mpdViewer.getThumbnails().elementAt( i ) );
					currentThumb.drawSelected( false, true );
					currentThumb.drawHover( true );
				}
			}
		}
	}

	/**
	 * Runs once; mpdClosing is set first, so memberImageViewerClosing calls caused by closing
	 * viewers do not re-enter it. Both monitors are told to stop, viewers are closed, the remote
	 * and window are removed, and the document leaves the workspace and clears its cache.
	 */
	public void closeMultipageDocument() {
		if ( ! mpdClosing ) {
			debugOut( "Close multipage document." );
			mpdClosing = true;
			debugOut( "STOPPING transition monitor '" + getDocumentName() + "' of '"+
					  multiGroupInfo.groupName + "'." );
			// The monitor threads leave their loops at their next check of stillNeeded; any
			// pending request is dropped.
			tMonitor.setStillNeeded( false );
			debugOut( "STOPPING look ahead cache monitor '" + getDocumentName() + "' of '"+
						multiGroupInfo.groupName + "'." );
			lacMonitor.setStillNeeded( false );
			closeMpdImageViewers();
			setActive( false );
			getMediaWorkspace().getDesktop().remove( getRemote() );

			if ( InsightConstants.USE_RESOURCE_BUNDLE ) {
				// The temporary status message spans two thirds of the status bar's width.
				mediaWorkspace.getStatusBar().tempStatus(
					new ResourceBundleString[] { new KeyString( "T_CLOSING_MPD" ) },
					( mediaWorkspace.getStatusBar().getWidth() * 2 ) / 3,
					CollectionConfiguration.HIGHLIGHT_COLOR );
			}
			else {
				mediaWorkspace.getStatusBar().tempStatus(
				  "Closing multi-page document...",
				  ( mediaWorkspace.getStatusBar().getWidth() * 2 ) / 3,
				  CollectionConfiguration.HIGHLIGHT_COLOR );
			}

			mediaWorkspace.getStatusBar().forceRepaint();
			if ( mpdWindow != null ) {
				mpdWindow.closeWindow();
			}
			mediaWorkspace.removeMultipageDocument( this );
			// Reapplies the group window's own active state now that this document is gone.
			groupWindow.setActive( groupWindow.isActive() );
			if ( lookAheadCache != null ) {
				lookAheadCache.clearLookAheadCache();
			}
			mediaWorkspace.getStatusBar().refreshRealStatus();

			mediaWorkspace.getControlPanel().setLastInformationUpdater(null);
			mediaWorkspace.getControlPanel().doLayout();

			// Reset to the initial state
			stopMode = false;
		}
	}

	/**
	 * Builds the seven remote button states from the current page and screen: 0 first, 1 previous
	 * section, 2 previous page, 3 next page, 4 next section, 5 last page, 6 enabled while not
	 * paused.
	 */
	protected void updateActiveButtons() {
		boolean[] stateMap = new boolean[ 7 ];

		// On page 0, first, previous page and previous section all stay disabled.
		if ( currentPage > 0 ) {
			stateMap[ 0 ] = true;		//first page
			stateMap[ 2 ] = true;		//previous page

			MpdThumbnail t =
				(MpdThumbnail) mpdViewer.getThumbnails().elementAt( currentPage );

			stateMap[ 1 ] = t.getPage().getPreviousSection() != null;
		}

		// Forward buttons are enabled only when the rightmost page in view is not the last
		// thumbnail.
		if (    pagesInView != null &&
				pagesInView.length > 0 &&
				pagesInView[ pagesInView.length - 1 ] <
				mpdViewer.getThumbnails().size() - 1  ) {
			stateMap[ 3 ] = true;		//next page
			stateMap[ 5 ] = true;		//last page

			// Next section stays disabled when that section's first page is already on screen.
			if ( isNextSectionLinkedToCurrentSection() ) {
				stateMap[ 4 ] = false;
			}
			else {
				MpdThumbnail t =
					(MpdThumbnail) mpdViewer.getThumbnails().elementAt( currentPage );

				stateMap[ 4 ] = t.getPage().getNextSection() != null;
			}
		}

		stateMap[6] = ! currentlyPaused ;

		mpdRemoteControl.updateNavigationButtons( stateMap );
	}

  /**
   * Pauses by default.
   */
  protected void executeStopMode() {
  	executeStopMode( true );
  }

  /**
   * With pPaused true and an MpdImageViewer active, replaces all viewers with one centered viewer
   * of the active page. In every case it restores the previous moving flag, clears stop mode,
   * records the pause state and updates the remote.
   */
  protected void executeStopMode( boolean pPaused ) {
   	boolean tmpMoving = moving;
   	moving = true;

   	// Read before the viewers close, so the data window can be reopened if closing them shut it.
   	boolean cachedIsDataWindowOpen = mediaWorkspace.getControlPanel().isDataWindowOpen() ;

  	MpdImageViewer screenImage = null ;

		// When pausing, replace the pages in view with the active page alone.
		if (pPaused)
		{
	  		ImageViewer viewer = mediaWorkspace.getControlPanel().getActiveImageViewer();

  			if(viewer instanceof MpdImageViewer) {
  				MpdImageViewer mpdImageViewer = (MpdImageViewer)viewer;

 				if(mpdImageViewer != null) {
 					// close all open images
 					closeMpdImageViewers() ;

  					MpdThumbnail thumbnail = mpdImageViewer.getMpdThumbnail();
  					Vector imageVec = thumbnail.getImageDetails().imageFiles;
					// Display size is the image size at the default view resolution, while the
					// viewer itself loads desiredResolution.
					Dimension tSize =
  						new Dimension( ( (ImageFile)
  							  				imageVec.elementAt( CollectionConfiguration.DEFAULT_VIEW_RESOLUTION ) ).imageSize );

 					int tRes = desiredResolution ;
  					// Create the new viewer
  					screenImage = createMpdImageViewer( mpdImageViewer.getMpdThumbnail(), tRes, tSize );

 					screenImage.showGlassButton( true );

 					// The viewer is marked not open, so setActive does not toggle its glass
 					// button.
 					screenImage.setOpen( false );

 					mpdImageViewers.addElement( screenImage ) ;

 		  			// Center on the desktop
  					Dimension mDesktop = new Dimension( mediaWorkspace.getDesktop().getSize() );
  					// Centers the viewer on the desktop. Example: a 1000x800 desktop and a 400x300
  					// image place it at (300,250).
  					screenImage.setLocation( (mDesktop.width/2)-(tSize.width/2), (mDesktop.height/2)-(tSize.height/2) );

					OpenImage op = new OpenImage() ;
 					op.objectID = thumbnail.getObjectID();
 					op.imageID = thumbnail.getImageID();
 					op.mediaViewer = screenImage ;

 					mediaWorkspace.getOpenImages().addElement( op );

 					mediaWorkspace.getDesktop().add( screenImage ) ;

	 				screenImage.setActive() ;

	 				// Starts loading directly, without waiting for the transition monitor.
	 				mediaWorkspace.loadNextImage() ;

	 		  		if ( cachedIsDataWindowOpen && ( ! mediaWorkspace.getControlPanel().isDataWindowOpen() ) )
	 		  			mediaWorkspace.getControlPanel().openDataWindow();

 				}
 			  }
		}

		if ( screenImage != null )
			screenImage.setActive(true);

 		stopMode = false;

 		moving = tmpMoving;
 		currentlyPaused = pPaused ;

 		updateActiveButtons();

	}

	/**
	 * Used by the transition monitor in stop mode: shows the first page alone, centered, the same
	 * way executeStopMode shows the active page. An empty thumbnail strip shows nothing but still
	 * leaves stop mode.
	 */
	protected void executeEditMode() {
		// Show the first page alone, centered on the desktop.
		if ( mpdViewer.getThumbnails().size() > 0 ) {
			MpdThumbnail t =
				(MpdThumbnail) mpdViewer.getThumbnails().elementAt(0);

			Vector imageVec = t.getImageDetails().imageFiles;

			Dimension actualSize =
				new Dimension( ( (ImageFile)
						imageVec.elementAt( CollectionConfiguration.DEFAULT_VIEW_RESOLUTION ) ).imageSize );

			// Create the new viewer
			MpdImageViewer imageViewer =
				createMpdImageViewer( t, desiredResolution, actualSize );

			imageViewer.showGlassButton( true );
			imageViewer.setOpen( false );

			mpdImageViewers.addElement( imageViewer ) ;

  			// Center on the desktop
  			Dimension mDesktop = new Dimension( mediaWorkspace.getDesktop().getSize() );
  			imageViewer.setLocation( (mDesktop.width/2)-(actualSize.width/2), (mDesktop.height/2)-(actualSize.height/2) );

			OpenImage op = new OpenImage() ;
 			op.objectID = t.getObjectID();
 			op.imageID = t.getImageID();
 			op.mediaViewer = imageViewer ;

			mediaWorkspace.getOpenImages().addElement( op );

 			mediaWorkspace.getDesktop().add( imageViewer ) ;

	  		// Give this image viewer the focus.
			imageViewer.setActive() ;

			mediaWorkspace.loadNextImage() ;
		}

		stopMode = false;
	}

	public void toggleZoomLensActive() {
		zoomLensActive = ! zoomLensActive;
	}

	public boolean isZoomLensActive() {
		return ( zoomLensActive );
	}

	public Rectangle getZoomLensBounds() {
		return ( zoomLensBounds );
	}

	public void setZoomLensBounds( Rectangle bounds ) {
		zoomLensBounds = bounds;
	}

	/**
	 * pagesInView always holds at least one entry after construction except when a layout comes
	 * back empty; then this index is out of range.
	 */
	private int getRightMostPageInView() {
		return ( pagesInView[ pagesInView.length - 1 ] );
	}

	/**
	 * True when the next section's first page is already among the pages in view; a page with no
	 * next section gives index -1, which matches no page.
	 */
	private boolean isNextSectionLinkedToCurrentSection() {
		MpdThumbnail t =
			(MpdThumbnail) mpdViewer.getThumbnails().elementAt( currentPage );
		MultipageDocumentPage nextSection = t.getPage().getNextSection();

		int nextSectionIndex = mpdSeries.getPages().indexOf( nextSection );

		for ( int i = 0; i < pagesInView.length; i++ ) {
			if ( pagesInView[ i ] == nextSectionIndex )
				return ( true );
		}

		return ( false );
	}

	/**
	 * Delays page transitions until requests settle: each post replaces the pending layouts and
	 * restarts the wait, and the loop polls every 100 ms.
	 */
	static class MpdPageTransitionMonitor extends Thread {
		protected long MATURITY_TIME ;
		protected boolean stillNeeded ;
		protected long requestTime ;
		protected boolean requestPosted ;
		protected Vector pageLayouts ;
		protected boolean openDataWindow ;
		private final MultipageDocument document;

		public MpdPageTransitionMonitor( MultipageDocument document ) {
			super( "Multipage Document transition monitor" );

			this.document = document;
			MATURITY_TIME = 600L ;
			stillNeeded = true ;
			requestPosted = false;
			pageLayouts = null ;
			openDataWindow = false ;
		}

		/**
		 * Each post overwrites the layouts and resets the timer, so rapid navigation only opens
		 * the last screen requested.
		 */
		public void postRequest( Vector pLayouts, boolean pDataWindowOpen ) {
			pageLayouts = pLayouts ;
			requestTime = System.currentTimeMillis() ;

			// A pending request to open the data window is kept until it is handled.
			if ( ! openDataWindow)
				openDataWindow = pDataWindowOpen ;

			requestPosted = true;
		}

		/**
		 * Clearing the flag ends the loop on its next check and discards any pending request.
		 */
		public void setStillNeeded( boolean pNeeded ) {
			stillNeeded = pNeeded;
			if ( !pNeeded )
				requestPosted = false ;
		}

		public void run() {
			while ( stillNeeded ) {
				try {
					if ( requestPosted ) {
						// Handle a request only after it has stood for MATURITY_TIME
						if ( ( System.currentTimeMillis() - requestTime ) >= MATURITY_TIME ) {
						   requestPosted = false;
						   final Vector layouts = pageLayouts;
						   final boolean dataWindow = openDataWindow;

						   // Viewers are opened on the UI thread, so page moves and closing
						   // cannot run while they are being added.
						   SwingUtilities.invokeAndWait( new Runnable() {
							   public void run() {
								   // Skip a closed document or a request replaced by a newer one.
								   if ( document.mpdClosing || requestPosted )
									   return;

								   // In stop mode the posted layouts are ignored and the first
								   // page is shown alone.
								   if ( document.stopMode ) {
									   document.executeEditMode();
								   }
								   else {
									 document.addPagesInView( layouts, dataWindow );
								   }
								   // The data-window request is cleared only after it has been
								   // handled; a skipped request keeps it pending.
								   openDataWindow = false;
							   }
						   } );
						}
					 }
					sleep(100);
				}
				catch (Exception e) {
					// Exceptions and errors are logged and the loop carries on, so one failed
					// transition does not stop later ones.
					debugOut( "Exception in MpdPageTransitionMonitor.run():\n" +
							  InsightUtilities.convertStackTraceToString( e ) );
				}
				catch (Error e) {
					debugOut( "Error in MpdPageTransitionMonitor.run():\n" +
							  InsightUtilities.convertStackTraceToString( e ) );
				}
			}
		}
	}

	/**
	* Runs look-ahead caching for the most recently posted page request.
	*/
	static class MpdLACMonitor extends Thread {
		protected boolean stillNeeded;
		protected boolean requestPosted;
		protected int request;
		private final MultipageDocument document;

		public MpdLACMonitor( MultipageDocument document ) {
			super( "Multipage Document look-ahead cache monitor" );

			this.document = document;
			stillNeeded = true ;
			requestPosted = false;
		}

		/**
		 * Overwrites any unhandled request, so only the latest page index is cached.
		 */
		public void postRequest( int request ) {
			this.request = request ;
			requestPosted = true ;
		}

		public void setStillNeeded(boolean pNeeded) {
			stillNeeded = pNeeded;
			if ( !pNeeded )
				requestPosted = false ;
		}

		/**
		 * Checks every 2 seconds; several posts within one interval collapse into one look-ahead
		 * run.
		 */
		public void run() {
			while ( stillNeeded  ) {
				try {
				   if ( requestPosted ) {
					  // The flag is cleared before the caching runs, so a request posted during it
					  // is picked up on the next pass.
					  requestPosted = false ;
					  document.lookAheadCache( request );
				   }
				   sleep(2000);
				}
				catch (Exception e) {
					// Only exceptions are caught here; an Error ends the thread.
					debugOut( "Exception in MpdLACMonitor.run():\n" +
							  InsightUtilities.convertStackTraceToString( e ) );
				}
			}
		}
	}
}
