/*
 * Tests how the client logs in and picks its collection against the test servers. Every test
 * except the last first calls ClientTestSupport.start, which launches the client once per run, so
 * all of them share one logged-in client and its static CollectionConfiguration. The tests cover
 * the chosen collection, a refused password, the authentication state, a privilege merged over two
 * collections and the decoding of launch parameters.
 */
package com.talrabex.insight.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.client.security.DefaultCallbackHandler;
import com.talrabex.insight.client.security.InsightUserManager;
import com.talrabex.insight.client.security.iface.AuthenticationException;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/**
 * Logging in and choosing a collection, as the client does when it starts: Insight.dat names the
 * user, its password and the collection to open.
 */
public class LoginTest
{
	@Test
	public void logsInAndOpensTheChosenCollection() throws Exception
	{
		// If an earlier test already launched the client, start only waits again until the group
		// workspace shows.
		Insight insight = ClientTestSupport.start();

		assertEquals(ServerTestSupport.USER, Insight.getInsightUser().getLoginName());
		// Insight.dat names a single DefaultCollectionToOpen, so the test expects exactly one
		// selected collection.
		assertEquals(1, CollectionConfiguration.SELECTED_COLLECTIONS.size());
		TrinityCollectionInfo chosen = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
		assertEquals("Sample Collection", chosen.getCollectionName());
		assertEquals("Sample Collection", CollectionConfiguration.COLLECTION_NAME);
		assertTrue(insight.getGroupWorkspace().getFrame().isShowing());
	}

	@Test
	public void refusesAWrongPassword() throws Exception
	{
		ClientTestSupport.start();
		InsightUserManager manager = ((Insight)InsightConstants.main).getInsightLoginManager();
		try
		{
			// The handler gives the right user name with a wrong password, so getCollections has
			// to throw AuthenticationException before fail is reached.
			manager.getCollections(new DefaultCallbackHandler(ServerTestSupport.USER, "wrong"));
			fail("logged in with a wrong password");
		}
		catch (AuthenticationException expected)
		{
		}
	}

	@Test
	public void staysLoggedInWhenTheManagerIsFetchedAgain() throws Exception
	{
		ClientTestSupport.start();
		InsightUserManager manager = ((Insight)InsightConstants.main).getInsightLoginManager();
		manager.getCollections(new DefaultCallbackHandler(ServerTestSupport.USER, ServerTestSupport.PASSWORD));
		// The static instance has to report the session the launched client logged in with as
		// authenticated.
		assertTrue(InsightUserManager.getInstance().isAuthenticated());
	}

	@Test
	public void aPrivilegeDeniedByOneOfTheOpenCollectionsIsDenied() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		TrinityCollectionInfo granting = (TrinityCollectionInfo)InsightUtilities.deepCopy(CollectionConfiguration.SELECTED_COLLECTIONS.get(0));
		// the merge of several collections reads their help pages, which the sample leaves unset
		granting.setHelpGroup("help.html");
		granting.setHelpImage("help.gif");
		// The copy is made after the help settings are set, so both copies carry them and differ
		// only in editMpdPriv.
		TrinityCollectionInfo denying = (TrinityCollectionInfo)InsightUtilities.deepCopy(granting);
		granting.editMpdPriv = true;
		denying.editMpdPriv = false;
		try
		{
			CollectionConfiguration.configureCollection(new Vector(Arrays.asList(granting, denying)));
			// One denying collection is enough for the merged configuration to deny the privilege.
			assertFalse(insight.canEditMultipageDocuments());
		}
		finally
		{
			// The configuration is rebuilt from the one selected collection so that later tests
			// see the sample collection alone.
			CollectionConfiguration.configureCollection(CollectionConfiguration.SELECTED_COLLECTIONS);
		}
	}

	@Test
	public void readsLaunchParametersBeyondAscii() throws Exception
	{
		// a link that starts the client passes its parameters URL-encoded as UTF-8
		InsightLaunchParams params = InsightLaunchParams.getLaunchParams(new String[]{"kw=" + java.net.URLEncoder.encode("Z\u00fcrich", "UTF-8")});
		// The argument arrives as kw=Z%C3%BCrich and only gives back the u-umlaut if it is decoded
		// as UTF-8.
		assertEquals("Z\u00fcrich", params.getProperty("kw"));
	}
}
