/*
 * Lists the orphaned media and checks that medium 104 is the only one shown. It selects 104 with a
 * built press event, marks it for deletion and saves. Finally it counts the image-file rows with
 * that ID, expecting none.
 */
package com.talrabex.insight.inscribe.mediamanage;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.inscribe.InscribeTestSupport;

import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Managing the collection's media: a medium no record shows is marked for deletion and deleted. */
public class MediaManagePanelTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	/**
	 * Linear search by media ID that returns null when the ID is absent, and the wait below relies
	 * on that null.
	 */
	static MediaThumbnail thumbnail(MediaManagePanel panel, long mediaID)
	{
		for (Iterator i = panel.thumbnails.iterator(); i.hasNext();)
		{
			MediaThumbnail thumbnail = (MediaThumbnail)i.next();
			if (thumbnail.getMediaID() == mediaID) return thumbnail;
		}
		return null;
	}

	@Test
	public void deletesAMediumNoRecordShows() throws Exception
	{
		MediaManageWindow window = InscribeTestSupport.command("command-media-manage", MediaManageWindow.class);
		MediaManagePanel panel = (MediaManagePanel)window.getContentPane().getComponent(0);
		InscribeTestSupport.onEdt(() -> panel.showOrphanedMedia());
		InscribeTestSupport.waitFor(() -> panel.thumbnails != null && thumbnail(panel, 104) != null);
		assertEquals(1, panel.thumbnails.size());

		InscribeTestSupport.onEdt(() -> {
			MediaThumbnail boats = thumbnail(panel, 104);
			// The event has the thumbnail as its source, a click count of 1, BUTTON1 and a
			// modifiers value of 0, so the panel sees one plain press on that thumbnail.
			panel.thumbnailPressed(boats, new MouseEvent(boats, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			panel.deleteMedia();
		});
		InscribeTestSupport.answerOptionPane(0);
		InscribeTestSupport.onEdt(() -> panel.save());
		assertEquals(Arrays.asList("0"), InscribeTestSupport.query("SELECT COUNT(*) FROM IRIMAGEFILES WHERE ImageID = 104"));
		InscribeTestSupport.close(window);
	}
}
