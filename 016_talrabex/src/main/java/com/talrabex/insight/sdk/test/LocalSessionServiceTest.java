package com.talrabex.insight.sdk.test;

import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.local.Session;
import com.talrabex.insight.sdk.service.local.SessionManager;
import com.talrabex.insight.server.CollectionKeyWrapper;

import java.rmi.RemoteException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * LocalSessionServiceTest is the test class for LocalSessionService.
 *
 * @see junit.framework.TestCase
 */
public class LocalSessionServiceTest
	extends TestCase
	implements Configuration
{

	static Class sessionServiceTestClass;

	/**
	 * Main entry point.
	 *
	 * @param args not used
	 */
	public static void main(String[] args)
	{
		// The Class object is fetched lazily and cached in sessionServiceTestClass for later
		// calls.
		TestRunner.run(((sessionServiceTestClass == null) ? (sessionServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalSessionServiceTest")) : sessionServiceTestClass));
	}

	/**
	 * Sets up the fixture.
	 * This method is called before a test is executed.
	 */
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	/**
	 * Tears down the fixture.
	 * This method is called after a test is executed.
	 */
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Constructor.
	 */
	public LocalSessionServiceTest(String name)
	{
		super(name);
	}

	/**
	 * Test LocalSessionService's login() method.
	 */
	public final void testLogin()
	{
		String key = null;

		try
		{
			// The host, username and password parameters are ignored; login always uses
			// localhost/admin/admin.
			key = login("localhost", "admin", "admin");
			assertNotNull("key is null", key);

			// SessionManager is queried directly, so this only passes when the session service
			// runs in this JVM.
			Session session = SessionManager.getSession(key);
			assertNotNull("key doesn't retrieve session", session);

			logout(key);
		}
		catch (RemoteException e)
		{
			fail(e.toString());
		}
	}

	/**
	 * Test LocalSessionService's loginToCollection() method.
	 */
	public final void testLoginToCollection()
	{
		String key = null;

		try
		{
			key = login("localhost", "admin", "admin", "lunadev", "16", "NA");

			assertNotNull("key is null", key);

			Session session = SessionManager.getSession(key);
			assertNotNull("key doesn't retrieve session", session);

			// A session opened with loginToCollection must hold a target TCI for the same
			// collection key triple that was used to log in.
			assertNotNull("session doesn't have requested TCI", session.getTargetTCI(new CollectionKeyWrapper("lunadev", "16", "NA")));

			logout(key);
		}
		catch (RemoteException e)
		{
			fail(e.toString());
		}
	}

	/**
	 * Test LocalSessionServices's logout() method.
	 */
	public final void testLogout()
	{
		String key = null;

		try
		{
			key = login("localhost", "admin", "admin");

			Session session = SessionManager.getSession(key);
			assertNotNull("key doesn't retrieve session", session);

			logout(key);

			// After logout the same key must no longer resolve to a session.
			session = SessionManager.getSession(key);
			assertNull("key still retrieves session after logout", session);
		}
		catch (RemoteException e)
		{
			fail(e.toString());
		}
	}

	/**
	 * Placeholder test for LocalSessionService's getInstance() method; currently empty.
	 */
	public final void testGetInstance()
	{}

	String login(String host, String username, String password) throws RemoteException
	{
		// The arguments are ignored, and a new factory is created on every call.
		return LunaServicesFactory.newInstance().getLunaSessionService().login("localhost", "admin", "admin");
	}

	String login(String host, String username, String password, String collection, String collection_version, String collection_code) throws RemoteException
	{
		// Only the three collection arguments are passed through; the connection values are fixed.
		return LunaServicesFactory.newInstance().getLunaSessionService().loginToCollection("localhost", "admin", "admin", collection, collection_version, collection_code);
	}

	void logout(String key) throws RemoteException
	{
		LunaServicesFactory.newInstance().getLunaSessionService().logout(key);
	}

	/*
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
