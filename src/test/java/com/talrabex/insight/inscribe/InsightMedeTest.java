package com.talrabex.insight.inscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
		// Shares the one editor session that start() opens for all test classes.
		InscribeTestSupport.start();
		assertEquals("Sample Collection", InsightMede.MEDE_COLLECTION.getCollectionName());
		assertEquals("jdoe", InsightMede.INSIGHT_USER.getLoginName());
		assertTrue(InsightMede.PRIVILEGES.hasEntityPermission(MedePrivileges.ENTITY_EDIT));
		assertEquals(1, InsightMede.PRIVILEGES.getApprovalLevel());
		// Record type 2 is Person in the sample collection.
		assertEquals("Person", EntityManager.getInstance().getEntityType(2).getName());
		assertNotNull(InscribeTestSupport.editor("Work"));
	}
}
