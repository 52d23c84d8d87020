package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.FieldMapping;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.Test;

/**
 * The group workspace: browsing a group's thumbnails, selecting them with the mouse and sorting
 * them by another field.
 */
public class GroupWorkspaceTest
{
	/** Waits until the window has shown its search results: the thumbnails, and the end of populating. */
	static void populated(final GroupWindow window, final int thumbnails) throws InterruptedException
	{
		ClientTestSupport.waitFor("the thumbnails", () -> !window.populating && window.getGroupViewer().getThumbnailCount() == thumbnails);
	}

	/** A mouse press on the thumbnail's image, as the user gives it. */
	static void press(GroupThumbnail thumbnail, int clicks)
	{
		thumbnail.thumbnail.dispatchEvent(new MouseEvent(thumbnail.thumbnail, MouseEvent.MOUSE_PRESSED,
			System.currentTimeMillis(), 0, 5, 5, clicks, false));
	}

	@Test
	public void browsesSelectsAndSortsAGroup() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		populated(window, 3);
		// the collection's default sort field is the year: 1885, 1887, 1890
		assertEquals(Arrays.asList(103L, 101L, 102L), ClientTestSupport.imageIDs(window));

		GroupThumbnail wheat = window.getGroupViewer().getImageAt(2);
		press(wheat, 1);
		assertTrue(wheat.isSelected());
		assertEquals(Arrays.asList(wheat), window.getSelectionVector());
		press(wheat, 1);
		assertFalse(wheat.isSelected());
		assertTrue(window.getSelectionVector().isEmpty());

		FieldMapping title = CollectionConfiguration.THUMBNAIL_DATA_FIELDS[0];
		assertEquals("Title", title.fieldDisplayName);
		window.setSortFields(new FieldMapping[] { title });
		populated(window, 3);
		assertEquals(Arrays.asList(101L, 103L, 102L), ClientTestSupport.imageIDs(window));
	}

	@Test
	public void reloadsTheShownPage() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		populated(window, 3);
		// one image a page, the second page shown, then reloaded as after an edit of the collection
		window.setCollectionGroupPagingSize(1);
		populated(window, 1);
		window.populateGroup(false, 2);
		populated(window, 1);
		window.reloadCurrentPage();
		populated(window, 1);
		assertEquals(2, window.getPagePosition().getPageNumber());
		assertEquals(Arrays.asList(101L), ClientTestSupport.imageIDs(window));
	}

	@Test
	public void padsAComponentWithinItsPreferredSize()
	{
		JButton button = new JButton("Open");
		PadderPanel padder = new PadderPanel(20, 12);
		padder.add(button);
		Dimension buttonSize = button.getPreferredSize();

		// the button sits 20 and 12 in from the edges, with as much room after it
		assertEquals(new Dimension(buttonSize.width + 40, buttonSize.height + 24), padder.getPreferredSize());
	}
}
