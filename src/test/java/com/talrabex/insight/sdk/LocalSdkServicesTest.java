package com.talrabex.insight.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.talrabex.insight.client.collectionmanagement.CollectionBuildingManager;
import com.talrabex.insight.sdk.api.LunaSession;
import com.talrabex.insight.sdk.impl.api.content.LocalRecordService;
import com.talrabex.insight.sdk.service.LunaServicesFactory;
import com.talrabex.insight.sdk.service.local.AddRecordsTransactionResult;
import com.talrabex.insight.sdk.service.local.SessionManager;
import com.talrabex.insight.sdk.service.local.SimpleRemoteException;
import com.talrabex.insight.server.ServerTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SDK's local services against the user and collection servers of ServerTestSupport: a
 * session on the sample collection, records added (from XML and read from a file URL), validated
 * against record.xsd and committed into the collection, and the refusals of a bad login and of
 * records that do not match record.xsd.  The sample collection is made a catalogue template
 * collection for the test and restored afterwards, the added rows removed.
 */
public class LocalSdkServicesTest
{
	private static final String DB = ServerTestSupport.COLLECTION_DB;

	/**
	 * These values are read before each test and written back in restoreTheSample().
	 */
	private String isTemplate;
	private String maxEntityID;
	private String rights;
	/**
	 * True only when this test inserted approval level 1, and only then is that row deleted
	 * afterwards.
	 */
	private boolean addedApprovalLevel;
	private LunaSession sessions;
	private LocalRecordService records;
	private String token;

	@Before
	public void logIntoTheSampleCollection() throws Exception
	{
		ServerTestSupport.startUserServer();
		isTemplate = (String)ServerTestSupport.query(DB, "SELECT IsTemplate FROM SLSTANDARDSLOOKUP WHERE StandardID = 1").get(0);
		maxEntityID = (String)ServerTestSupport.query(DB, "SELECT MaxEntityID FROM IRMAXIDS").get(0);
		// Both profile values are kept in one string and split on the comma when restored.
		rights = (String)ServerTestSupport.query(DB, "SELECT CONCAT(MedePermissions, ',', ApprovalLevel) FROM IRPROFILE WHERE ProfileID = 1").get(0);
		addedApprovalLevel = ServerTestSupport.query(DB, "SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = 1"
			+ " AND ApprovalLevel = 1").isEmpty();
		if (addedApprovalLevel)
		{
			ServerTestSupport.execute(DB, "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData,"
				+ " CommitToInvertedData) VALUES (1, 1, 1, 1)");
		}
		// the user's profile may add records, committed to the source data at once
		ServerTestSupport.execute(DB, "UPDATE IRPROFILE SET MedePermissions = 511, ApprovalLevel = 1 WHERE ProfileID = 1",
			"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = 1 WHERE StandardID = 1",
			"UPDATE IRMAXIDS SET MaxEntityID = GREATEST(MaxEntityID, (SELECT MAX(ObjectID) FROM OBJECTS))");
		ServerTestSupport.collectionServer().setMedeEnabled();
		forgetCollectionBuildingManagers();

		LunaServicesFactory factory = LunaServicesFactory.newInstance();
		sessions = factory.getLunaSessionService();
		records = (LocalRecordService)factory.getLunaRecordService();
		token = sessions.loginToCollection("127.0.0.1", ServerTestSupport.USER, ServerTestSupport.PASSWORD, "TEST", "1", "NA");
	}

	@After
	public void restoreTheSample() throws Exception
	{
		// Logs out only if the test did not log out itself.
		if (token != null && SessionManager.getSession(token) != null)
			sessions.logout(token);
		// The IRENTITYCHANGES rows go first, because they are found through the OBJECTS rows that
		// are deleted next.
		ServerTestSupport.execute(DB,
			"DELETE FROM IRENTITYCHANGES WHERE EntityID IN (SELECT ObjectID FROM OBJECTS WHERE Title LIKE 'SDK %')",
			"DELETE FROM OBJECTS WHERE Title LIKE 'SDK %'",
			"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = " + isTemplate + " WHERE StandardID = 1",
			"UPDATE IRMAXIDS SET MaxEntityID = " + maxEntityID);
		String[] rs = rights.split(",");
		ServerTestSupport.execute(DB, "UPDATE IRPROFILE SET MedePermissions = " + rs[0] + ", ApprovalLevel = " + rs[1] + " WHERE ProfileID = 1");
		if (addedApprovalLevel)
			ServerTestSupport.execute(DB, "DELETE FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = 1 AND ApprovalLevel = 1");
		ServerTestSupport.collectionServer().setMedeEnabled();
		forgetCollectionBuildingManagers();
	}

	/**
	 * The session's CollectionBuildingManager keeps, per server and JVM, the catalogue templates
	 * it read first: dropped so that it reads them as this test set them (and others as restored).
	 */
	public static void forgetCollectionBuildingManagers() throws Exception
	{
		// The list is a private static field, so it is reached by reflection and read with
		// get(null).
		Field managers = CollectionBuildingManager.class.getDeclaredField("managers");
		managers.setAccessible(true);
		((List)managers.get(null)).clear();
	}

	@Test
	public void addsRecordsToTheCollectionInOneCommittedTransaction() throws Exception
	{
		assertNotNull(SessionManager.getSession(token));
		records.processRecord(token, "<record type=\"Work\"><field type=\"Title\">SDK Harbour Wall</field>"
			+ "<field type=\"Creator\">Ann Lee</field><field type=\"Year\">1899</field></record>");
		File file = Files.createTempFile("sdk-record", ".xml").toFile();
		file.deleteOnExit();
		Files.write(file.toPath(), "<record type=\"Work\"><field type=\"Title\">SDK Quay</field></record>".getBytes(StandardCharsets.UTF_8));
		// The same record form, read from a file: URL as UTF-8.
		records.processRecordFromUrl(token, file.toURI().toString(), "UTF-8");

		// Both records queued above go into this one transaction.
		int transaction = records.commit(token);
		AddRecordsTransactionResult result = records.getCommitResult(token, transaction);
		// Polls up to 300 times, 100 ms apart, for about 30 seconds on the same result object. If
		// the result is still not done, the assert below fails.
		for (int i = 0; i < 300 && result.getStatus() != AddRecordsTransactionResult.STATUS_DONE; i++)
		{
			Thread.sleep(100);
		}
		assertEquals(result.toString(), AddRecordsTransactionResult.COMMIT_SUCCESS, result.getCommitResult());
		List titles = ServerTestSupport.query(DB, "SELECT Title FROM OBJECTS WHERE Title LIKE 'SDK %' ORDER BY Title");
		// The titles come back sorted by the query. The year is stored in WorkYear.
		assertEquals("[SDK Harbour Wall, SDK Quay]", titles.toString());
		assertEquals("[1899]", ServerTestSupport.query(DB, "SELECT WorkYear FROM OBJECTS WHERE Title = 'SDK Harbour Wall'").toString());

		sessions.logout(token);
		// Logout removes the session, so the @After skips its own logout.
		assertNull(SessionManager.getSession(token));
	}

	@Test
	public void refusesRecordsThatDoNotMatchTheSchemaAndABadLogin() throws Exception
	{
		// a field without its type attribute, and a record list's element as a record
		assertSimpleError(8, () -> records.processRecord(token, "<record type=\"Work\"><field>SDK Untyped</field></record>"));
		assertSimpleError(8, () -> records.processRecord(token, "<recordList><record type=\"Work\"/></recordList>"));
		assertSimpleError(5, () -> sessions.login("127.0.0.1", ServerTestSupport.USER, "not-the-password"));
		// nothing was queued by the refused records: the commit adds nothing
		int transaction = records.commit(token);
		AddRecordsTransactionResult result = records.getCommitResult(token, transaction);
		// Waited for, so that no late row can appear after the check.
		for (int i = 0; i < 300 && result.getStatus() != AddRecordsTransactionResult.STATUS_DONE; i++)
		{
			Thread.sleep(100);
		}
		assertEquals("[]", ServerTestSupport.query(DB, "SELECT Title FROM OBJECTS WHERE Title LIKE 'SDK %'").toString());
	}

	/**
	 * Like Runnable, but allowed to throw, so that the SDK calls can be passed as lambdas.
	 */
	private interface Call
	{
		void run() throws Exception;
	}

	/**
	 * Passes only if the call throws SimpleRemoteException with this code. Any other exception
	 * propagates, and no throw at all fails the test.
	 */
	private static void assertSimpleError(int code, Call call) throws Exception
	{
		try
		{
			call.run();
			fail("expected simple error " + code);
		}
		catch (SimpleRemoteException e)
		{
			assertEquals(e.getMessage(), code, e.getSimpleErrorCode());
		}
	}
}
