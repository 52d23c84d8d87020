package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Searching a group: by data field (the criteria the search menu builds) and by keywords (the
 * words typed in the keyword search field).
 */
public class SearchTest
{
	@Test
	public void searchesByDataField() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);
		FieldCriterion byCreator = new FieldCriterion(FieldCriterion.AND, FieldCriterion.EQUALTO, new StringCriterionValue("Mary Rowe"));
		// Index 1 of the thumbnail data fields is the creator field; the match is exact.
		byCreator.setFieldMapping(CollectionConfiguration.THUMBNAIL_DATA_FIELDS[1]);

		window.setCriteria(new Vector(Arrays.asList(byCreator)));

		GroupWorkspaceTest.populated(window, 2);
		// The two matches keep the default year order: 103, then 101.
		assertEquals(Arrays.asList(103L, 101L), ClientTestSupport.imageIDs(window));
		// getTotalElements counts the search results, not the three images of the group.
		assertEquals(2, window.getTotalElements());
	}

	@Test
	public void searchesByKeywords() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);

		// A plain String in the criteria vector is searched as a keyword, unlike a FieldCriterion.
		window.setCriteria(new Vector(Arrays.asList("fisherman")));

		GroupWorkspaceTest.populated(window, 1);
		assertEquals(Arrays.asList(103L), ClientTestSupport.imageIDs(window));
	}
}
