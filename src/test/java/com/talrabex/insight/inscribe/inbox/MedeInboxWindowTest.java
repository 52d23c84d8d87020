/*
 * Walks the inbox tree down to the changed-records category, refreshes that category and waits for
 * one child node per user. It picks the node of user 2, approves that user's changes and
 * publishes, then reads the changed nationality of person 205.
 */
package com.talrabex.insight.inscribe.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.talrabex.insight.inscribe.InscribeTestSupport;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inbox of changes awaiting approval: another cataloguer's change, listed under her name,
 * is approved and then published to the record.
 */
public class MedeInboxWindowTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	@Test
	public void approvesAnotherCataloguersChange() throws Exception
	{
		MedeInboxWindow window = InscribeTestSupport.command("command-inbox", MedeInboxWindow.class);
		// Inbox / Changes pending approval / Changed records
		DefaultMutableTreeNode inbox = (DefaultMutableTreeNode)window.root.getChildAt(0);
		EntityChangeCategoryNode changed = (EntityChangeCategoryNode)inbox.getChildAt(0).getChildAt(0);
		changed.refresh(true);
		// Both conditions are needed: users is set by the refresh, and the child count must reach
		// its size, or the loop below could miss a node.
		InscribeTestSupport.waitFor(() -> changed.users != null && changed.getChildCount() == changed.users.size());
		UserChangesNode ann = null;
		for (Enumeration e = changed.children(); e.hasMoreElements();)
		{
			UserChangesNode node = (UserChangesNode)e.nextElement();
			if (node.user.getUserID() == 2) ann = node;
		}
		assertNotNull(ann);

		InscribeTestSupport.answerOptionPane(0);
		// This copy exists because ann is reassigned in the loop, and a lambda may only capture
		// effectively final locals.
		UserChangesNode approved = ann;
		InscribeTestSupport.onEdt(() -> approved.approve());
		InscribeTestSupport.publish();
		assertEquals(Arrays.asList("Irish"), InscribeTestSupport.query("SELECT Nationality FROM PEOPLE WHERE PersonID = 205"));
		InscribeTestSupport.close(window);
	}
}
