/*
 * Drives the client's group and media workspaces from the test thread. Most tests open the "All
 * Images" group through ClientTestSupport, act on thumbnails or components with synthetic mouse
 * events, and poll with waitFor until the asynchronous loading shows its result. Other tests build
 * media objects directly, such as QuickTime players, a MediaFileLoader and a JP2 portion loader,
 * and check what they leave behind. Three tests change a process-wide setting (the QuickTime flag,
 * the security manager and the repaint manager) and restore it in a finally block, so later tests
 * see the value as it was.
 */
package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.datawindow.DataWindowTabPanel;
import com.talrabex.insight.client.media.ImageViewer;
import com.talrabex.insight.client.media.LookAheadImageJP2;
import com.talrabex.insight.client.media.MediaFileLoadListener;
import com.talrabex.insight.client.media.MediaFileLoader;
import com.talrabex.insight.client.media.MediaViewer;
import com.talrabex.insight.client.media.QuickTimeMediaPlayer;
import com.talrabex.insight.client.media.QuickTimeMediaPlayerDEP;
import com.talrabex.insight.client.media.VideoViewer;
import com.talrabex.insight.client.mediaworkspace.MediaWorkspacePaletteWindow;
import com.talrabex.insight.client.mvi.MviRemoteControl;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.ImageFile;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Viewing an image of a group in the image viewer, and a record's data in the data window.
 */
public class ImageAndDataTest
{
	@Test
	public void doubleClickOpensTheImageInTheImageViewer() throws Exception
	{
		GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupThumbnail harbour = window.getGroupViewer().getImageAt(1);
		// The thumbnail at index 1 must be image 101; the later expectations about harbour media
		// rely on that.
		assertEquals(101L, harbour.getImageID());

		// A click count of 2 makes the press a double click.
		GroupWorkspaceTest.press(harbour, 2);

		final Insight insight = (Insight)InsightConstants.main;
		ClientTestSupport.waitFor("the image viewer", () ->
		{
			// The media workspace can still be null until the double click has opened it, so the
			// check guards against that while polling.
			MediaViewer viewer = insight.getMediaWorkspace() == null ? null : insight.getMediaWorkspace().getActiveMediaViewer();
			return viewer instanceof ImageViewer && viewer.getImageID() == 101L;
		});
		// mediaRequests records the paths asked of the test media server; the full-size path
		// appearing means the viewer fetched the full image.
		ClientTestSupport.waitFor("the full size image", () -> ClientTestSupport.mediaRequests.contains("/media/full/sample/harbour.jpg"));
		assertTrue(insight.getMediaWorkspace().getFrame().isShowing());
	}

	@Test
	public void aDragBegunOnTheRemotesCornerStaysWithTheViewerBeneath() throws Exception
	{
		GroupWorkspaceTest.press(ClientTestSupport.openGroup("All Images", 3).getGroupViewer().getImageAt(1), 2);
		final Insight insight = (Insight)InsightConstants.main;
		ClientTestSupport.waitFor("the image viewer", () -> insight.getMediaWorkspace() != null
			&& insight.getMediaWorkspace().getActiveMediaViewer() instanceof ImageViewer);
		final MediaViewer viewer = insight.getMediaWorkspace().getActiveMediaViewer();
		final Point[] moved = new Point[2];
		SwingUtilities.invokeAndWait(() ->
		{
			// The static flag is set false before the drag, so that a value left by earlier code
			// does not carry into this test.
			MediaViewer.IGNORE_NEXT_MOUSE_DRAG = false;
			MviRemoteControl remote = new MviRemoteControl(insight.getMediaWorkspace().getDesktop(), insight.getMediaWorkspace().getStatusBar(), null);
			// The palette layer places the remote above the viewer on the desktop, so the remote's
			// corner covers part of the viewer.
			insight.getMediaWorkspace().getDesktop().add(remote, JLayeredPane.PALETTE_LAYER);
			// the remote's transparent top left corner lies 5 pixels inside the viewer's right edge
			remote.setLocation(viewer.getX() + viewer.getWidth() - 5, viewer.getY() + 5);
			moved[0] = viewer.getLocation();
			// pressed there, then dragged to 15 pixels past the viewer's edge and released
			mouse(remote, MouseEvent.MOUSE_PRESSED, 0, 0);
			mouse(remote, MouseEvent.MOUSE_DRAGGED, 20, 0);
			mouse(remote, MouseEvent.MOUSE_RELEASED, 20, 0);
			moved[1] = viewer.getLocation();
			// The remote is closed in the same event-thread block, so it does not stay on the
			// desktop for later tests.
			remote.setClosed(true);
		});
		// A viewer that started at (x, y) must end at (x + 20, y): the drag's 20 pixels to the
		// right, with no vertical change.
		assertEquals(new Point(moved[0].x + 20, moved[0].y), moved[1]);
		viewer.close();
	}

	@Test
	public void aPaletteOnAPanelIsDraggedByItsGrip() throws Exception
	{
		ClientTestSupport.start();
		final Point[] moved = new Point[1];
		SwingUtilities.invokeAndWait(() ->
		{
			JWindow window = new JWindow();
			// The null layout keeps the bounds given by setBounds instead of having a layout
			// manager reposition the palette.
			JPanel panel = new JPanel(null);
			window.setContentPane(panel);
			panel.setSize(400, 300);
			MediaWorkspacePaletteWindow palette = new MediaWorkspacePaletteWindow(panel);
			panel.add(palette);
			palette.setBounds(10, 10, 100, 80);
			// The palette's first child is taken to be its grip.
			Component grip = palette.getComponent(0);
			// Pressing at (5, 5) and dragging to (25, 15) is an offset of (20, 10), so a palette
			// at (10, 10) should end at (30, 20).
			mouse(grip, MouseEvent.MOUSE_PRESSED, 5, 5);
			mouse(grip, MouseEvent.MOUSE_DRAGGED, 25, 15);
			mouse(grip, MouseEvent.MOUSE_RELEASED, 25, 15);
			moved[0] = palette.getLocation();
			window.dispose();
		});
		assertEquals(new Point(30, 20), moved[0]);
	}

	private static void mouse(Component component, int id, int x, int y)
	{
		// Every event carries BUTTON1_DOWN_MASK and a click count of 1, so drag events report the
		// left button as held.
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false));
	}

	@Test
	public void aVideoPlayedByTheExternalPlayerOpensItsViewer() throws Exception
	{
		GroupThumbnail harbour = ClientTestSupport.openGroup("All Images", 3).getGroupViewer().getImageAt(1);
		final Insight insight = (Insight)InsightConstants.main;
		// The media workspace is opened on the event thread first, so it exists when addMedia is
		// called below.
		javax.swing.SwingUtilities.invokeAndWait(insight::goToMediaWorkspace);
		java.util.List files = new java.util.ArrayList();
		// Three entries with resolutions 0, 1 and 2 all name the same .mov URL; addMedia is then
		// asked for resolution 2.
		for (int resolution = 0; resolution < 3; resolution++)
			files.add(new ImageFile(new java.awt.Dimension(160, 120), resolution, "http://127.0.0.1:8080/media/full/sample/harbour.mov", 0, 3));
		// the default viewer setting with QuickTime Player installed (which is launched on Windows and Mac only)
		InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = true;
		// The static flag is reset in finally even if the assertion fails, because later tests
		// share it.
		try
		{
			MediaViewer viewer = insight.getMediaWorkspace().addMedia(harbour, files, 2);
			assertTrue(viewer instanceof VideoViewer);
			viewer.close();
		}
		finally
		{
			InsightConstants.QUICKTIME_EXTERNAL_INSTALLED = false;
		}
	}

	@Test
	public void loadingAMovieIntoQuickTimeKeepsTheInstalledSecurityManager() throws Exception
	{
		ImageFile file = new ImageFile(new java.awt.Dimension(160, 120), 2, "http://127.0.0.1:8080/media/full/sample/harbour.mov", 0, 3);
		CollectionKeyWrapper key = new CollectionKeyWrapper("1", "1", null);
		// This manager allows every permission, so installing it blocks none of the test's own
		// calls; the assertion checks that the players leave this exact instance installed.
		SecurityManager allowAll = new SecurityManager() { public void checkPermission(java.security.Permission permission) {} };
		System.setSecurityManager(allowAll);
		try
		{
			// Each player is handed the remote URL as if it were a completed download, so no
			// loader runs first.
			new QuickTimeMediaPlayer(file, 101L, key).mediaFileLoadComplete(new java.net.URL(file.getUrl()));
			new QuickTimeMediaPlayerDEP(file, 101L, key).mediaFileLoadComplete(new java.net.URL(file.getUrl()));
			assertSame(allowAll, System.getSecurityManager());
		}
		finally
		{
			System.setSecurityManager(null);
		}
	}

	@Test
	public void aMediaFileWhoseUrlHasNoExtensionIsDownloadedToTheCache() throws Exception
	{
		GroupThumbnail harbour = ClientTestSupport.openGroup("All Images", 3).getGroupViewer().getImageAt(1);
		// A one-element array lets the anonymous listener store the URL it receives.
		final java.net.URL[] loaded = new java.net.URL[1];
		MediaFileLoadListener listener = new MediaFileLoadListener()
		{
			public void mediaFileLoadComplete(java.net.URL localURL) { loaded[0] = localURL; }
			public void mediaFileLoadFailed() {}
			public void setMediaLoadProgress(int progress, int progressEnd) {}
		};
		// a media URL whose last path segment has no dot (the last dot is in the host address)
		ImageFile file = new ImageFile(new java.awt.Dimension(160, 120), 2, "http://127.0.0.1:8080/media/full/sample/harbour", 0, 3);

		// run() is called directly on the test thread, so the load has finished, and loaded[0] has
		// been set or not, by the time it returns.
		new MediaFileLoader(listener, file, 101L, harbour).run();

		// A non-empty local file shows that content was written. toURI and File need a file: URL
		// here.
		assertTrue("the media file was not downloaded", loaded[0] != null && new java.io.File(loaded[0].toURI()).length() > 0);
	}

	@Test
	public void dataWindowShowsTheRecordOfAThumbnail() throws Exception
	{
		GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupThumbnail wheat = window.getGroupViewer().getImageAt(2);
		final GroupWorkspace workspace = ((Insight)InsightConstants.main).getGroupWorkspace();

		workspace.showResizableDataWindow(wheat);

		ClientTestSupport.waitFor("the record", () -> ClientTestSupport.texts(workspace.resizableDataWindow).contains("1890"));
		java.util.List texts = ClientTestSupport.texts(workspace.resizableDataWindow);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Title:", "Wheat Field", "Creator:", "John Penn", "1890")));
	}

	@Test
	public void theDataWindowShowsTheRecordFromTheEventThread() throws Exception
	{
		final GroupThumbnail wheat = ClientTestSupport.openGroup("All Images", 3).getGroupViewer().getImageAt(2);
		final GroupWorkspace workspace = ((Insight)InsightConstants.main).getGroupWorkspace();
		// notes every repaint of the data panel asked for from a thread other than the event thread
		final java.util.Set offThread = java.util.Collections.synchronizedSet(new java.util.TreeSet());
		javax.swing.RepaintManager original = javax.swing.RepaintManager.currentManager((java.awt.Component)null);
		javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager()
		{
			public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h)
			{
				// Only components inside a DataWindowTabPanel are recorded; every other repaint
				// passes through unrecorded.
				if (!javax.swing.SwingUtilities.isEventDispatchThread() && javax.swing.SwingUtilities.getAncestorOfClass(DataWindowTabPanel.class, c) != null)
					offThread.add(Thread.currentThread().getName());
				// The call always delegates, so painting itself is unchanged.
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try
		{
			javax.swing.SwingUtilities.invokeAndWait(() ->
			{
				// An open data window is closed first, so the record is loaded into a new window
				// while the recording manager is installed.
				if (workspace.isDataWindowOpen())
					workspace.windowClosing(workspace.resizableDataWindow);
				workspace.showResizableDataWindow(wheat);
			});
			ClientTestSupport.waitFor("the record", () -> ClientTestSupport.texts(workspace.resizableDataWindow).contains("1890"));
			// This empty task returns only after the event queue has run everything posted before
			// it, so the repaints requested during loading have already gone through the recording
			// manager.
			javax.swing.SwingUtilities.invokeAndWait(() -> {});
		}
		finally
		{
			// The saved manager is put back even when the wait fails, because the repaint manager
			// is shared by the whole process.
			javax.swing.RepaintManager.setCurrentManager(original);
		}
		assertTrue(offThread.toString(), offThread.isEmpty());
	}

	@Test
	public void aJp2PortionThatCannotBeFetchedFailsItsLoad() throws Exception
	{
		// The URL points at port 1 on the local host; the test expects the fetch to fail there.
		LookAheadImageJP2 portion = new LookAheadImageJP2("missing", "http://127.0.0.1:1/missing.jp2", 1, new java.awt.Rectangle(0, 0, 10, 10));
		// run() is called on the test thread, so the failure state is settled when it returns.
		portion.run();
		assertTrue(portion.isLoadFailed());
	}
}
