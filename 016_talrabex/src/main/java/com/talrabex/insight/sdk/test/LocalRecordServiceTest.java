/*
 * Integration test that logs into a collection through a LocalSessionServiceTest helper and sends
 * one record with linked media plus a record list to the record service under the same session
 * key. It then commits them and polls the commit result once a second until its status is 3, and
 * asserts that the commit result is 2. The static initializer builds the three XML and URL
 * fixtures once, before any test runs. recordServiceTestClass caches the class object, which is
 * looked up lazily on first use.
 */
package com.talrabex.insight.sdk.test;

import com.talrabex.insight.sdk.api.content.LunaRecord;
import com.talrabex.insight.sdk.impl.api.content.LocalRecordService;
import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.LunaServicesFactoryConfigurationError;
import com.talrabex.insight.sdk.service.local.AddRecordsTransactionResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * LocalRecordServiceTest is the test class for LocalRecordService.
 *
 * @see junit.framework.TestCase
 */
public class LocalRecordServiceTest
	extends TestCase
	implements Configuration
{

	public static String RECORD_XML;
	public static final String MEDIA_XML;
	public static final URL RECORD_LIST_URL;

	static Class recordServiceTestClass;

	static
	{
		try
		{
			// The resource URL is turned into a URI and then a File, which works only while the
			// resource sits on the file system; a jar entry URI is rejected by the File
			// constructor.
			File recordXmlFile = new File(new URI(((recordServiceTestClass == null) ? (recordServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalRecordServiceTest")) : recordServiceTestClass).getClassLoader().getResource("com/talrabex/insight/sdk/test/record_test.xml").toExternalForm()));

			BufferedReader br = new BufferedReader(new FileReader(recordXmlFile));
			String line = null;

			RECORD_XML = "";
			// readLine drops line terminators, so the file's lines are joined with no separator
			// between them.
			while ((line = br.readLine()) != null)
				RECORD_XML += line;

			// getResource returns null when the resource is absent; the value is dereferenced only
			// later, in processRecordListFromURL.
			RECORD_LIST_URL = ((recordServiceTestClass == null) ? (recordServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalRecordServiceTest")) : recordServiceTestClass).getClassLoader().getResource("com/talrabex/insight/sdk/test/record_list_test.xml");

			MEDIA_XML =
				"<media>" +
				"<linkField type=\"Primary Field 1\" >The Scream</linkField>" +
				"<sourceMediaURL>file:/C:/Documents%20and%20Settings/tester/My%20Documents/dev/luna/workspace/sdk/bin/com/talrabex/insight/sdk/test/041125%20013M2.jpg</sourceMediaURL>" +
				"</media>";
		}
		catch (URISyntaxException e)
		{
			// Checked exceptions cannot leave a static initializer, so each one is wrapped in this
			// error, and the class then fails to initialize.
			throw new LunaServicesFactoryConfigurationError(e);
		}
		catch (FileNotFoundException e)
		{
			throw new LunaServicesFactoryConfigurationError(e);
		}
		catch (IOException e)
		{
			throw new LunaServicesFactoryConfigurationError(e);
		}
	}

	/**
	 * Main entry point.
	 *
	 * @param args not used
	 */
	public static void main(String[] args)
	{
		TestRunner.run(((recordServiceTestClass == null) ? (recordServiceTestClass = classForName("com.talrabex.insight.sdk.test.LocalRecordServiceTest")) : recordServiceTestClass));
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
	public LocalRecordServiceTest(String name)
	{
		super(name);
	}

	/**
	 * Test LocalRecordService's commit method.
	 */
	public final void testCommit()
	{
		// The helper is built only to reuse its login and logout methods; it shares this test's
		// name.
		LocalSessionServiceTest sessionServiceTest = new LocalSessionServiceTest(getName());

		try
		{
			String key = sessionServiceTest.login("localhost", "admin", "admin", "lunadev", "16", "NA");

			assertNotNull("key is null", key);

			LocalRecordService record = (LocalRecordService)LunaServicesFactory.newInstance().getLunaRecordService();

			// Both submissions use the same key before commit, and commit returns the transaction
			// id that the polling below passes back.
			processRecordWithLinkedMedia(record, key);

			processRecordListFromURL(record, key);

			int transactionID = record.commit(key);

			AddRecordsTransactionResult result = record.getCommitResult(key, transactionID);

			// poll until the commit transaction reports status 3
			while (result.getStatus() != 3)
			{
				// An interrupt during the sleep is ignored, and the loop simply polls again.
				try
				{
					// sleep for a second
					Thread.sleep(1000);
				}
				catch (InterruptedException ignore)
				{
				}

				result = record.getCommitResult(key, transactionID);
			}

			assertEquals(result.getCommitResult(), 2);


			sessionServiceTest.logout(key);
		}
		catch (RemoteException e)
		{
			fail(e.toString());
		}
	}

	void processRecordListFromURL(LunaRecord record, String key) throws RemoteException
	{
		// The third argument is passed as null, unchanged.
		record.processRecordListFromUrl(key, RECORD_LIST_URL.toString(), null);
	}

	void processRecordWithLinkedMedia(LunaRecord record, String key) throws RemoteException
	{
		record.processRecordWithLinkedMedia(key, RECORD_XML, MEDIA_XML);
	}

	/*
	 * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	 */
	static Class classForName(String className)
	{
		try
		{
			// Called from the lazy caching expressions above; a missing class becomes an error, so
			// callers need no checked exception handling.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
