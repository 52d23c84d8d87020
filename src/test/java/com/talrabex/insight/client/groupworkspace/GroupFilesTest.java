/*
 * Tests saving the results of a search as a named group on the collection server, opening that
 * group again and deleting it, and also how a group file looks up a multiview image. groupExists
 * asks the server over a connection of its own, so each check sees the server's current state. The
 * save test narrows the three images of "All Images" to one with a creator criterion, saves them,
 * reopens the saved group and deletes it. Because the delete is not awaited, the test then polls
 * groupExists until the group is gone.
 */
package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.ImageGroupFile;
import com.talrabex.insight.server.InsightSmartClient;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.mvi.MultiviewImageSeries;
import com.talrabex.insight.server.mvi.MultiviewImageSlide;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Saving a group of the collection (the results of a search), opening it again and deleting it.
 */
public class GroupFilesTest
{
	/**
	 * Opens a new client for the selected collections and asks only about the first one; the
	 * finally block closes the connections even when the query throws.
	 */
	static boolean groupExists(String name)
	{
		InsightSmartClient client = new InsightSmartClient(CollectionConfiguration.SELECTED_COLLECTIONS);
		try
		{
			return client.doesGroupExist(name, (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0));
		}
		finally
		{
			client.closeConnections();
		}
	}

	@Test
	public void savesOpensAndDeletesAGroup() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);
		FieldCriterion byCreator = new FieldCriterion(FieldCriterion.AND, FieldCriterion.EQUALTO, new StringCriterionValue("John Penn"));
		// The criterion compares the creator value with the second thumbnail data field.
		byCreator.setFieldMapping(CollectionConfiguration.THUMBNAIL_DATA_FIELDS[1]);
		window.setCriteria(new Vector(Arrays.asList(byCreator)));
		// Waiting for exactly one thumbnail confirms the filter took effect before the save, so
		// the group holds only the matching image.
		GroupWorkspaceTest.populated(window, 1);

		window.saveSearchResultsAs("Penn paintings", false);
		assertTrue(groupExists("Penn paintings"));

		GroupWindow saved = ClientTestSupport.openGroup("Penn paintings", 1);
		// The reopened group holds only image 102, the one image left by the creator filter.
		assertEquals(Arrays.asList(102L), ClientTestSupport.imageIDs(saved));

		saved.deleteGroup();
		// the delete request is sent without waiting for the server's answer
		ClientTestSupport.waitFor("the group to be deleted", () -> !groupExists("Penn paintings"));
		// Deleting the group must also drop its window from the manager's list of group windows.
		assertFalse(window.ourManager.getGroupWindows().contains(saved));
	}

	@Test
	public void findsTheMultiviewImageOfTheObjectAsked()
	{
		// one image (102) shown for two objects, each with a multiview image of its own
		CollectionKey key = new CollectionKeyWrapper("INST", "COLL", "NA");
		MultiviewImageSeries ofFirst = new MultiviewImageSeries(5);
		ofFirst.addMultiviewImageSlide(new MultiviewImageSlide(1, 102, key, null));
		MultiviewImageSeries ofSecond = new MultiviewImageSeries(5);
		ofSecond.addMultiviewImageSlide(new MultiviewImageSlide(2, 102, key, null));
		ImageGroupFile file = new ImageGroupFile("Shared image");
		file.addMultiviewImage(ofFirst);
		file.addMultiviewImage(ofSecond);
		// Both series have ID 5, image 102 and the same key, so only the object ID (1 or 2) tells
		// them apart; asking for object 2 must return the second series, not the first one added.
		assertSame(ofSecond, file.getMultiviewImage(5, 2, 102, key));
	}
}
