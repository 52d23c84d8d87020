package com.talrabex.insight.inscribe.entitygraph;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.inscribe.EntityManager;
import com.talrabex.insight.inscribe.InscribeTestSupport;
import com.talrabex.insight.server.inscribe.Entity;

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
		// The first related record of this entity is the node the graph must join to it with an
		// edge.
		Entity work = EntityManager.getInstance().getEntity(1, 3);
		Entity person = (Entity)work.getRelatedEntities().get(0);
		EntityGraphWindow window = InscribeTestSupport.command("command-entity-graph", EntityGraphWindow.class);
		EntityGraph graph = window.entityGraph;
		// the graph fills in on its own thread: a related node is in before the edge to it
		InscribeTestSupport.waitFor(() -> {
			EntityGraphNode from = (EntityGraphNode)graph.entityGraphNodes.get(work.getEntityKeyString());
			EntityGraphNode to = (EntityGraphNode)graph.entityGraphNodes.get(person.getEntityKeyString());
			// The wait ends only once the work node's first edge is also in the person node's
			// edges, so the asserts below see both ends of the same edge.
			return to != null && from.graphEdges.size() > 0 && to.graphEdges.contains(from.graphEdges.get(0));
		});
		// Looked up again after the wait, because the nodes read inside the condition are local to
		// it.
		EntityGraphNode workNode = (EntityGraphNode)graph.entityGraphNodes.get(work.getEntityKeyString());
		EntityGraphNode personNode = (EntityGraphNode)graph.entityGraphNodes.get(person.getEntityKeyString());
		assertNotNull(workNode);
		assertNotNull(personNode);
		EntityGraphEdge edge = (EntityGraphEdge)workNode.graphEdges.get(0);
		assertTrue(personNode.graphEdges.contains(edge));
		InscribeTestSupport.close(window);
	}
}
