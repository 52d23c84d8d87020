/*
 * Opens the entity graph window through the workspace command and inspects its nodes, keyed by
 * entity key string, and the edges between them. The first case waits for a stored Work and its
 * first related record to appear and to share an edge. The second adds two new records that each
 * list the other as related, then checks that both get a node and share an edge once addEntity
 * returns.
 */
package com.talrabex.insight.inscribe.entitygraph;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.server.inscribe.Entity;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The graph of the records the editor holds, each joined to its related records. */
public class EntityGraphWindowTest
{
	@BeforeClass
	public static void open() throws Exception
	{
		InscribeTestSupport.start();
	}

	@Test
	public void drawsTheHeldRecordsWithTheirRelatedRecords() throws Exception
	{
		// Record 3 of the Work type and the first of its related records are the two ends of the
		// edge sought.
		Entity work = EntityManager.getInstance().getEntity(1, 3);
		Entity person = (Entity)work.getRelatedEntities().get(0);
		EntityGraphWindow window = InscribeTestSupport.command("command-entity-graph", EntityGraphWindow.class);
		EntityGraph graph = window.entityGraph;
		// the graph fills in on its own thread: a related node is in before the edge to it
		InscribeTestSupport.waitFor(() -> {
			EntityGraphNode from = (EntityGraphNode)graph.entityGraphNodes.get(work.getEntityKeyString());
			EntityGraphNode to = (EntityGraphNode)graph.entityGraphNodes.get(person.getEntityKeyString());
			// The edge is checked from both ends: the Work node's first edge must also be listed
			// at the related node. If the Work node is still missing, this throws, and waitFor
			// passes the exception on.
			return to != null && from.graphEdges.size() > 0 && to.graphEdges.contains(from.graphEdges.get(0));
		});
		EntityGraphNode workNode = (EntityGraphNode)graph.entityGraphNodes.get(work.getEntityKeyString());
		EntityGraphNode personNode = (EntityGraphNode)graph.entityGraphNodes.get(person.getEntityKeyString());
		assertNotNull(workNode);
		assertNotNull(personNode);
		EntityGraphEdge edge = (EntityGraphEdge)workNode.graphEdges.get(0);
		assertTrue(personNode.graphEdges.contains(edge));
		InscribeTestSupport.close(window);
	}

	@Test
	public void drawsTwoRecordsThatReferToEachOther() throws Exception
	{
		// Both new records get the same type as Work 3.
		int type = EntityManager.getInstance().getEntity(1, 3).getEntityTypeID();
		Entity first = EntityManager.getInstance().getNewEntity(type);
		Entity second = EntityManager.getInstance().getNewEntity(type);
		// Each related list holds the other, so following relations from either record leads back
		// to it.
		first.setRelatedEntities(new Vector(Arrays.asList(second)));
		second.setRelatedEntities(new Vector(Arrays.asList(first)));
		EntityGraphWindow window = InscribeTestSupport.command("command-entity-graph", EntityGraphWindow.class);
		EntityGraph graph = window.entityGraph;
		// Unlike the first case, nothing is waited on: the nodes are read as soon as addEntity
		// returns.
		InscribeTestSupport.onEdt(() -> graph.addEntity(first, 0));

		EntityGraphNode firstNode = (EntityGraphNode)graph.entityGraphNodes.get(first.getEntityKeyString());
		EntityGraphNode secondNode = (EntityGraphNode)graph.entityGraphNodes.get(second.getEntityKeyString());
		assertNotNull(firstNode);
		assertNotNull(secondNode);
		// The first node's edges include the second node's first edge, the link between the two
		// records.
		assertTrue(firstNode.graphEdges.contains(secondNode.graphEdges.get(0)));
		InscribeTestSupport.close(window);
	}
}
