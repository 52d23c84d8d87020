/*
 * Checks the group window's searches. setCriteria is given a Vector of FieldCriterion for a
 * data-field search or of plain strings for keywords, and populated then waits for the new
 * thumbnail count. The third test calls a ResultsProgressPanel's completion method from a worker
 * thread and from the event thread at about the same time, and passes if the event-thread call
 * returns within ten seconds.
 */
package com.talrabex.insight.client.groupworkspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.ResultsController;
import com.talrabex.insight.client.ResultsProgressPanel;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.StringCriterionValue;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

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
		// Index 1 of the thumbnail data fields is taken to be the creator field.
		byCreator.setFieldMapping(CollectionConfiguration.THUMBNAIL_DATA_FIELDS[1]);

		window.setCriteria(new Vector(Arrays.asList(byCreator)));

		GroupWorkspaceTest.populated(window, 2);
		// Two of the three images match, listed in the group's order: 103 before 101.
		assertEquals(Arrays.asList(103L, 101L), ClientTestSupport.imageIDs(window));
		assertEquals(2, window.getTotalElements());
	}

	@Test
	public void searchesByKeywords() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		GroupWorkspaceTest.populated(window, 3);

		// A plain string in the criteria vector is taken as a keyword rather than a field
		// criterion.
		window.setCriteria(new Vector(Arrays.asList("fisherman")));

		GroupWorkspaceTest.populated(window, 1);
		assertEquals(Arrays.asList(103L), ClientTestSupport.imageIDs(window));
	}

	@Test
	public void searchProgressTakesCompletionFromWorkerAndEventThreads() throws Exception
	{
		final GroupWindow window = ClientTestSupport.openGroup("All Images", 3);
		final ResultsController[] controller = new ResultsController[1];
		SwingUtilities.invokeAndWait(() -> controller[0] = new ResultsController(window.getMultiGroupInfo().getGroupInfos(), "item"));
		// The last progress listener is cast to the panel; another listener added after it would
		// break the cast.
		final ResultsProgressPanel panel = (ResultsProgressPanel)controller[0].getProgressListeners().lastElement();
		final CountDownLatch eventThreadBusy = new CountDownLatch(1);
		final CountDownLatch eventThreadDone = new CountDownLatch(1);

		// the event thread is busy while a download thread reports its panel complete, then reports too
		SwingUtilities.invokeLater(() ->
		{
			// The count is lowered first, so the test thread starts its worker only once the event
			// thread is inside this task.
			eventThreadBusy.countDown();
			try
			{
				// The 500 ms pause keeps the event thread busy while the worker thread reports
				// completion.
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
			panel.resultLoadComplete();
			eventThreadDone.countDown();
		});
		eventThreadBusy.await();
		new Thread(panel::resultLoadComplete).start();

		// If the two completion calls block each other, the latch is never lowered and await
		// returns false after 10 seconds.
		assertTrue(eventThreadDone.await(10, TimeUnit.SECONDS));
	}
}
