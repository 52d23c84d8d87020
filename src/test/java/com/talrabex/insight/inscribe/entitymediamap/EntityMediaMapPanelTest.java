/*
 * Opens the entity-media map window through its command and selects the Person entity type. Once
 * both viewers show the named thumbnails, it presses one thumbnail in each viewer and saves. It
 * then publishes and reads the map table to check that the record now maps to exactly that medium.
 */
package com.talrabex.insight.inscribe.entitymediamap;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.server.inscribe.EntityType;

import java.util.Arrays;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mapping a medium to a record: pick the record, then the medium, and save the map. */
public class EntityMediaMapPanelTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	/**
	 * Walks the viewer's thumbnails in order and returns the first whose toString equals the name,
	 * or null if none does; the waitFor below depends on that null to tell that loading is not
	 * finished.
	 */
	static MappedThumbnail thumbnail(MappedThumbnailViewer viewer, String name)
	{
		for (Iterator i = viewer.getThumbnails().iterator(); i.hasNext();)
		{
			MappedThumbnail thumbnail = (MappedThumbnail)i.next();
			if (thumbnail.toString().equals(name)) return thumbnail;
		}
		return null;
	}

	@Test
	public void mapsAMediumToARecord() throws Exception
	{
		EntityMediaMapWindow window = InscribeTestSupport.command("command-entity-media-map", EntityMediaMapWindow.class);
		EntityMediaMapPanel panel = (EntityMediaMapPanel)window.getContentPane().getComponent(0);
		InscribeTestSupport.onEdt(() -> {
			for (int i = 0; i < panel.entityTypesBox.getItemCount(); i++)
				if (((EntityType)panel.entityTypesBox.getItemAt(i)).getName().equals("Person")) panel.entityTypesBox.setSelectedIndex(i);
		});
		// Both named thumbnails must exist before the presses, because pressing with a null
		// thumbnail would test nothing useful.
		InscribeTestSupport.waitFor(() -> thumbnail(panel.westViewer, "Entity 202") != null && thumbnail(panel.eastViewer, "Medium 102") != null);

		InscribeTestSupport.answerOptionPane(0);
		InscribeTestSupport.onEdt(() -> {
			panel.thumbnailPressed(thumbnail(panel.westViewer, "Entity 202"), 1);
			panel.thumbnailPressed(thumbnail(panel.eastViewer, "Medium 102"), 1);
		});
		// Option 0 is supplied twice, once before the pair of presses and again before the save,
		// each ahead of the EDT step it accompanies.
		InscribeTestSupport.answerOptionPane(0);
		InscribeTestSupport.onEdt(() -> panel.save());
		InscribeTestSupport.publish();
		assertEquals(Arrays.asList("102"), InscribeTestSupport.query("SELECT MediaID FROM IRENTITYMEDIAMAP WHERE EntityTypeID = 2 AND EntityID = 202"));
		InscribeTestSupport.close(window);
	}
}
