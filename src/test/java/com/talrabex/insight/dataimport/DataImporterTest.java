/*
 * Before each test, setup saves the sample collection's settings it is about to change: the
 * IsTemplate flag, MaxEntityID and the profile's rights, and whether the Work entity type and the
 * approval level rows were missing. It then inserts whatever is missing and updates the rest. The
 * teardown reads those saved values to undo each change and deletes only the rows that setup
 * added. The test writes three record files and a properties file, runs main with the properties
 * file given as a file URI, and then checks the status lines, which files were moved, and the
 * OBJECTS rows.
 */
package com.talrabex.insight.dataimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.server.ServerTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * DataImporter's main over the SDK's local services, against the user and collection servers of
 * ServerTestSupport: record files (a record, a record list, a record with a field the catalogue
 * template lacks) are imported into the sample collection's source table, and each file is
 * reported in the status file.
 *
 * The sample collection is made a catalogue template collection for the time of the test (its
 * standard IsTemplate, an entity type "Work" over OBJECTS; already there when the Inscribe tests
 * loaded theirs) and restored afterwards, with the imported rows removed.
 */
public class DataImporterTest
{
	private static final String DB = ServerTestSupport.COLLECTION_DB;

	private File folder;
	/**
	 * This is true only when setup inserted the Work entity type rows, so teardown never deletes
	 * rows that were already there.
	 */
	private boolean addedEntityType;
	private String isTemplate;
	/**
	 * The saved value is written back into the restoring UPDATE statement as it stands.
	 */
	private String maxEntityID;
	/**
	 * The list holds a single "permissions,approvalLevel" string, which teardown splits into its
	 * two parts.
	 */
	private List profile;
	private boolean addedApprovalLevel;

	@Before
	public void makeTheSampleATemplateCollection() throws Exception
	{
		ServerTestSupport.startUserServer();
		isTemplate = (String)ServerTestSupport.query(DB, "SELECT IsTemplate FROM SLSTANDARDSLOOKUP WHERE StandardID = 1").get(0);
		maxEntityID = (String)ServerTestSupport.query(DB, "SELECT MaxEntityID FROM IRMAXIDS").get(0);
		addedEntityType = ServerTestSupport.query(DB, "SELECT EntityTypeID FROM ISENTITYTYPES WHERE EntityTypeName = 'Work'").isEmpty();
		if (addedEntityType)
		{
			// Work gets entity type ID 1 and is mapped to template 1. Its four fields point at the
			// OBJECTS columns Title, Creator, WorkYear and Description, and only Title is marked
			// as required.
			ServerTestSupport.execute(DB,
				"INSERT INTO ISENTITYTYPES (EntityTypeID, EntityTypeName, EntityTypeDisplayName, EntityTypeDisplayOrder, EntityTableID,"
					+ " EntityIDColumnName, IsPreferredEntity, IsDupeCheckEnabled) VALUES (1, 'Work', 'Work', 1, 1, 'ObjectID', 1, 1)",
				"INSERT INTO ISTEMPLATEENTITYTYPEMAP (TemplateID, EntityTypeID) VALUES (1, 1)",
				"INSERT INTO ISENTITYFIELDS (EntityTypeID, FieldID, FieldTableID, FieldValueColumnName, JoinID, IsRequired) VALUES"
					+ " (1, 1, 1, 'Title', 0, 1), (1, 2, 1, 'Creator', 0, 0), (1, 3, 1, 'WorkYear', 0, 0), (1, 4, 1, 'Description', 0, 0)");
		}
		// the user's profile (1) may add records and commits them to the source data at once
		profile = ServerTestSupport.query(DB, "SELECT CONCAT(MedePermissions, ',', ApprovalLevel) FROM IRPROFILE WHERE ProfileID = 1");
		addedApprovalLevel = ServerTestSupport.query(DB, "SELECT ApprovalLevel FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = 1"
			+ " AND ApprovalLevel = 1").isEmpty();
		if (addedApprovalLevel)
		{
			ServerTestSupport.execute(DB, "INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData,"
				+ " CommitToInvertedData) VALUES (1, 1, 1, 1)");
		}
		// MaxEntityID is raised to at least the highest existing ObjectID and is never lowered.
		ServerTestSupport.execute(DB, "UPDATE IRPROFILE SET MedePermissions = 511, ApprovalLevel = 1 WHERE ProfileID = 1",
			"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = 1 WHERE StandardID = 1",
			"UPDATE IRMAXIDS SET MaxEntityID = GREATEST(MaxEntityID, (SELECT MAX(ObjectID) FROM OBJECTS))");
		// This is called once the table changes are in place, and teardown calls it again after
		// they have been undone.
		ServerTestSupport.collectionServer().setMedeEnabled();
		folder = Files.createTempDirectory("insight-import").toFile();
	}

	@After
	public void restoreTheSample() throws Exception
	{
		// The IRENTITYCHANGES rows are deleted first, because their subquery finds the IDs through
		// the imported OBJECTS rows.
		ServerTestSupport.execute(DB,
			"DELETE FROM IRENTITYCHANGES WHERE EntityID IN (SELECT ObjectID FROM OBJECTS WHERE Title LIKE 'Imported %')",
			"DELETE FROM OBJECTS WHERE Title LIKE 'Imported %'",
			"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = " + isTemplate + " WHERE StandardID = 1",
			"UPDATE IRMAXIDS SET MaxEntityID = " + maxEntityID);
		// Because of the CONCAT in setup, rights[0] holds MedePermissions and rights[1] holds
		// ApprovalLevel.
		String[] rights = ((String)profile.get(0)).split(",");
		ServerTestSupport.execute(DB, "UPDATE IRPROFILE SET MedePermissions = " + rights[0] + ", ApprovalLevel = " + rights[1]
			+ " WHERE ProfileID = 1");
		if (addedApprovalLevel)
		{
			ServerTestSupport.execute(DB, "DELETE FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = 1 AND ApprovalLevel = 1");
		}
		if (addedEntityType)
		{
			// The field and template-map rows refer to entity type 1, so they are deleted before
			// the type itself.
			ServerTestSupport.execute(DB, "DELETE FROM ISENTITYFIELDS WHERE EntityTypeID = 1",
				"DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE EntityTypeID = 1", "DELETE FROM ISENTITYTYPES WHERE EntityTypeID = 1");
		}
		ServerTestSupport.collectionServer().setMedeEnabled();
	}

	private File write(String name, String text) throws Exception
	{
		// The name can include a subfolder, such as "records/1-record.xml"; that folder must
		// already exist.
		File file = new File(folder, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void importsRecordFilesIntoTheCollectionAndReportsEachFile() throws Exception
	{
		File records = new File(folder, "records");
		records.mkdirs();
		write("records/1-record.xml",
			"<record type=\"Work\"><field type=\"Title\">Imported Lighthouse</field><field type=\"Creator\">Ann Lee</field></record>");
		write("records/2-list.xml", "<recordList>"
			+ "<record type=\"Work\"><field type=\"Title\">Imported Mill</field><field type=\"WorkYear\">1901</field></record>"
			+ "<record type=\"Work\"><field type=\"Title\">Imported Bridge</field></record></recordList>");
		// This record has only a Colour field, which the template does not define, and no Title.
		write("records/3-bad.xml", "<record type=\"Work\"><field type=\"Colour\">blue</field></record>");
		File status = new File(folder, "status.log");
		File done = new File(folder, "done");
		// The settings give a loopback user manager, the test credentials, collection 1, a batch
		// size of 10, Title as the link field, and the status file path.
		File settings = write("import.properties", "import.userManager=127.0.0.1\n"
			+ "import.username=" + ServerTestSupport.USER + "\nimport.password=" + ServerTestSupport.PASSWORD + "\n"
			+ "import.iid=TEST\nimport.cid=1\nimport.vcid=NA\nimport.batchSize=10\nimport.linkField=Title\n"
			+ "import.statusFile=" + status.getPath() + "\n");

		DataImporter.main(new String[] { "-propfile", settings.toURI().toString(), "-source", records.getPath(),
			"-done", done.getPath() });

		List lines = Files.readAllLines(status.toPath(), StandardCharsets.UTF_8);
		// There is one status line per file. The failed file's line only has to start with
		// "FAILED" and its path, because more text may follow.
		assertEquals(lines.toString(), 3, lines.size());
		assertTrue(lines.toString(), lines.contains("OK " + new File(records, "1-record.xml").getPath()));
		assertTrue(lines.toString(), lines.contains("OK " + new File(records, "2-list.xml").getPath()));
		assertTrue(lines.toString(), ((String)lines.get(2)).startsWith("FAILED " + new File(records, "3-bad.xml").getPath()));
		// the committed files were moved on, the failed one stays
		assertTrue(new File(done, "1-record.xml").isFile());
		// The committed file is now in the done folder, while the failed file is still in the
		// source folder.
		assertTrue(new File(records, "3-bad.xml").isFile());

		// Matching on the "Imported " prefix selects only the rows this test created, and the
		// ORDER BY keeps the list order stable for the comparison.
		List titles = new ArrayList(ServerTestSupport.query(DB, "SELECT Title FROM OBJECTS WHERE Title LIKE 'Imported %' ORDER BY Title"));
		assertEquals("[Imported Bridge, Imported Lighthouse, Imported Mill]", titles.toString());
		assertEquals("[Ann Lee]", ServerTestSupport.query(DB, "SELECT Creator FROM OBJECTS WHERE Title = 'Imported Lighthouse'").toString());
		// Creator and WorkYear are checked on their own records, to show that each field went into
		// its mapped column.
		assertEquals("[1901]", ServerTestSupport.query(DB, "SELECT WorkYear FROM OBJECTS WHERE Title = 'Imported Mill'").toString());
	}
}
