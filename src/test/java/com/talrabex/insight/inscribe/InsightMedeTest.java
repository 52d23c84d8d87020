/*
 * Besides the login checks, pins three pieces the editor relies on: how a JTree paints with no
 * line style set, the search progress message built from KeyStrings, and the listing of mutually
 * related entities. paintTree renders a small tree offscreen and returns its pixels, so two
 * renderings can be compared exactly. The Swing work of the progress test runs inside
 * InscribeTestSupport.onEdt.
 */
package com.talrabex.insight.inscribe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import com.talrabex.insight.server.KeyString;
import com.talrabex.insight.server.inscribe.Entity;
import com.talrabex.insight.server.inscribe.MedePrivileges;

import org.junit.Test;

/**
 * Logging in and choosing a collection: the editor opens the sample collection with the
 * cataloguer's privileges and its record types, and a data editor for the preferred type.
 */
public class InsightMedeTest
{
	@Test
	public void logsInAndOpensTheCollectionWithItsRecordTypes() throws Exception
	{
		InscribeTestSupport.start();
		assertEquals("Sample Collection", InsightMede.MEDE_COLLECTION.getCollectionName());
		assertEquals("jdoe", InsightMede.INSIGHT_USER.getLoginName());
		assertTrue(InsightMede.PRIVILEGES.hasEntityPermission(MedePrivileges.ENTITY_EDIT));
		assertEquals(1, InsightMede.PRIVILEGES.getApprovalLevel());
		assertEquals("Person", EntityManager.getInstance().getEntityType(2).getName());
		assertNotNull(InscribeTestSupport.editor("Work"));
	}

	/**
	 * Renders once with the property set and once with it removed, since a null client property
	 * value removes the property; the pixels must match.
	 */
	@Test
	public void aTreeThatSetsNoLineStyleIsPaintedAsWithTheStyleNone() throws Exception
	{
		InscribeTestSupport.start();
		// without the style "None", Metal painted the vertical legs alone
		assertArrayEquals(paintTree("None"), paintTree(null));
	}

	@Test
	public void searchProgressNamesTheResultsOfAControllerMadeWithKeyStrings() throws Exception
	{
		InscribeTestSupport.start();
		// A one-element array lets the lambda hand its result out, as a lambda can only capture
		// effectively final locals.
		final String[] message = new String[1];
		InscribeTestSupport.onEdt(() ->
		{
			ResultsController controller = new ResultsController(new KeyString("T_IMAGE"), new KeyString("T_IMAGES"));
			ResultsProgressPanel panel = controller.getResultsProgressPanel();
			panel.setResultCounts(3, 3);
			message[0] = panel.message.getText();
		});
		// With counts of 3 and 3 the text must name the results through the two KeyStrings, not
		// show a missing name as null.
		assertTrue(message[0], message[0].startsWith(" Loading 3 "));
		assertFalse(message[0], message[0].contains("null"));
	}

	@Test
	public void recordsRelatedToEachOtherAreListedOnceEach()
	{
		Entity work = new Entity(1, 1);
		Entity person = work.addRelatedEntity(new Entity(2, 201));
		// The relation now runs both ways, a cycle; both listings must still end and keep
		// first-seen order, work then person.
		person.addRelatedEntity(work);
		assertEquals(Arrays.asList(work, person), work.getEntityList());
		assertEquals(Arrays.asList(work, person), Entity.getFlatEntityList(Arrays.asList(work)));
	}

	private static int[] paintTree(String lineStyle)
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Works");
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Paintings");
		node.add(new DefaultMutableTreeNode("Harvest"));
		root.add(node);
		JTree tree = new JTree(root);
		tree.putClientProperty("JTree.lineStyle", lineStyle);
		// Row 0 is the root, which JTree's constructor expands; expanding row 1 shows its child,
		// so three rows and their connecting lines are drawn.
		tree.expandRow(1);
		// Without a size the tree has no bounds and paints nothing, so both renderings would match
		// trivially.
		tree.setSize(200, 100);
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		tree.paint(g);
		g.dispose();
		// Returns 200 × 100 = 20000 packed RGB ints, row by row with a scan width of 200.
		return image.getRGB(0, 0, 200, 100, null, 0, 200);
	}
}
