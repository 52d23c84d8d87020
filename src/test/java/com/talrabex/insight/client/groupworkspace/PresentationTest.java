/*
 * Builds presentations from the three-image "All Images" group through the group workspace's
 * commands and checks the result through the media workspace's active presentation. Each test
 * starts the client, waits for the group window to show all three thumbnails and makes that window
 * the active one before calling createPresentation. The first test then saves, plays and exports
 * the presentation. The second changes the link mode through the presentation window's combo box.
 * The third loads a slide whose view position has been cleared. comboBox walks the window's
 * component tree depth-first and returns the first JComboBox it meets, or null.
 */
package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.presentation.Presentation;
import com.talrabex.insight.client.presentation.PresentationGroupThumbnail;
import com.talrabex.insight.client.presentation.PresentationImageViewer;
import com.talrabex.insight.client.presentation.PresentationThumbnail;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A presentation of a group: created with a slide for each image, kept with the group, played,
 * and exported as HTML pages.
 */
public class PresentationTest
{
	@Test
	public void createsPlaysAndExportsAPresentation() throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);
		GroupWorkspace workspace = insight.getGroupWorkspace();
		workspace.getGroupWindowManager().setActiveWindow(window);

		workspace.createPresentation();
		Presentation created = insight.getInsightMediaWorkspace().getActivePresentation();
		// One slide for each of the group's three images.
		assertEquals(3, created.getImageSeries().getSlideVector().size());
		created.savePresentation();
		assertTrue(window.hasPresentations());

		// The loop keeps the last presentation thumbnail it finds in the group viewer; it stays
		// null if none is shown.
		PresentationGroupThumbnail thumbnail = null;
		for (Object shown : window.getGroupViewer().getImagesInGroup())
			if (shown instanceof PresentationGroupThumbnail)
				thumbnail = (PresentationGroupThumbnail)shown;
		workspace.playPresentation(thumbnail);
		// A played presentation is expected to become the active one and to be read-only, unlike
		// the editable one just created.
		ClientTestSupport.waitFor("the presentation to play", () ->
			insight.getInsightMediaWorkspace().getActivePresentation() != null
			&& insight.getInsightMediaWorkspace().getActivePresentation().isReadOnly());

		File dir = Files.createTempDirectory("presentation").toFile();
		// The handler at index 6 of the menu's handler list is cast to PrintExportHandler; a
		// change in that list's order breaks the cast.
		PrintExportHandler handler = (PrintExportHandler)workspace.getGroupWorkspaceMenu().menuHandlers.get(6);
		// The directory path ends with a separator, so the handler is given a prefix that file
		// names can be appended to.
		handler.exportPresentation(PrintExportHandler.P_HTML, created.getImageSeries(), 1, dir.getPath() + File.separator);
		// The export runs asynchronously; the URL is set once it has finished, and it must then
		// name an existing file.
		ClientTestSupport.waitFor("the exported pages", () -> handler.exportedPresentationURL != null);
		assertTrue(handler.exportedPresentationURL, new File(handler.exportedPresentationURL).isFile());
	}

	@Test
	public void theLinkModeBoxSetsThePresentationsLinkMode() throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);
		GroupWorkspace workspace = insight.getGroupWorkspace();
		workspace.getGroupWindowManager().setActiveWindow(window);

		workspace.createPresentation();
		final Presentation created = insight.getInsightMediaWorkspace().getActivePresentation();
		final JComboBox modes = comboBox(created.getWindow());
		// the third entry opens the annotations and shows the link icons: mode 3
		SwingUtilities.invokeAndWait(() -> modes.setSelectedIndex(2));
		assertEquals(3, created.getImageSeries().getLinkVisibilityMode());
		created.savePresentation();
	}

	@Test
	public void aSlideStoredWithoutAViewPositionLoadsAtTheViewersPosition() throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);
		GroupWorkspace workspace = insight.getGroupWorkspace();
		workspace.getGroupWindowManager().setActiveWindow(window);

		workspace.createPresentation();
		final Presentation created = insight.getInsightMediaWorkspace().getActivePresentation();
		ImageSeriesSlide slide = (ImageSeriesSlide)created.getImageSeries().getSlideVector().firstElement();
		// as a slide stored without a view position (ViewLeft and ViewTop -1) reads back
		slide.setViewportPosition(null);
		final PresentationThumbnail thumbnail = created.getViewer().getThumbnailForSlide(slide);
		final PresentationImageViewer[] viewer = new PresentationImageViewer[1];
		// as the presentation opens a slide's viewer and the media workspace starts its loading
		SwingUtilities.invokeAndWait(() ->
		{
			viewer[0] = created.addImageViewer(thumbnail);
			viewer[0].startLoading();
		});
		// With no stored position, the viewport is expected to start at the top left, (0, 0).
		assertEquals(new Point(0, 0), viewer[0].getViewportRectangle().getLocation());
		viewer[0].close();
	}

	private static JComboBox comboBox(Component component)
	{
		if (component instanceof JComboBox)
			return (JComboBox)component;
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				if (comboBox(child) != null)
					return comboBox(child);
		// Null means no combo box exists in the tree below the given component.
		return null;
	}
}
