/*
 * Runs two LAS command-line entry points, DBUtil.main and LUNA7WebInscribeConversion.main, against
 * the database and HTTP servers that LasTestSupport starts once per run. The @BeforeClass start()
 * must run first, because it sets the system properties for the database, the data folder and the
 * editor URL before any LAS class reads them. dbUtil captures what main prints, then counts tasks
 * through the Hibernate session and compares that count with a plain JDBC count. The conversion
 * test copies two XML resources to a temp folder and inspects the requests recorded in
 * LasTestSupport.libraryRequests.
 */
package com.talrabex.las;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.las.export.luna.LUNA7WebInscribeConversion;
import com.talrabex.las.util.db.DBUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LAS programs: DBUtil (builds the LAS Hibernate session factory on the LAS database) and
 * LUNA7WebInscribeConversion (sends the template, the collection and a record of a LAS archive
 * to the LUNA library, here the stand-in of LasTestSupport).
 */
public class LasMainsTest {

	@BeforeClass
	public static void start() throws Exception {
		// the settings (database, library) of the test LAS
		LasTestSupport.startLas();
	}

	@Test
	public void dbUtil() throws Exception {
		// Keep the real System.out so it can be put back; the autoflush PrintStream makes
		// everything main prints reach the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			DBUtil.main(new String[0]);
		} finally {
			// Restoring in finally keeps later tests printing to the console even when main
			// throws.
			System.setOut(out);
		}
		// The captured text is the assertion message, so a failure shows exactly what main
		// printed.
		assertTrue(printed.toString(), printed.toString().contains("test"));
		DBUtil.beginTransaction();
		// The HQL query names the entity class, not the table, so it goes through the Hibernate
		// mapping that main set up.
		Object tasks = DBUtil.getCurrentSession().createQuery("select count(*) from com.talrabex.las.task.Task").uniqueResult();
		DBUtil.commitTransaction();
		assertNotNull(tasks);
		// String.valueOf turns Hibernate's count object into text comparable with the JDBC string;
		// equality holds only if Task maps onto LAS_TASK.
		assertEquals(LasTestSupport.value("SELECT COUNT(*) FROM LAS_TASK"), String.valueOf(tasks));
	}

	@Test
	public void luna7WebInscribeConversion() throws Exception {
		File dir = Files.createTempDirectory("luna7").toFile();
		File template = copy("archive/template-TEST-1-NA.xml", dir);
		File record = copy("archive/TEST-1-NA-1.xml", dir);
		// libraryRequests is static and shared, so earlier requests are cleared before the keys
		// are searched.
		LasTestSupport.libraryRequests.clear();

		LUNA7WebInscribeConversion.main(new String[] { template.getPath(), record.getPath() });

		String template_ = null, collection = null, records = null;
		// Keys are "METHOD uri", so startsWith matches whatever query string follows; the record
		// key holds LIB~5~5, the id the library returns for a collection distribution.
		for (String key : LasTestSupport.libraryRequests.keySet()) {
			if (key.startsWith("POST /editor/e/template/distribution")) template_ = key;
			if (key.startsWith("POST /editor/e/collection/distribution")) collection = key;
			if (key.startsWith("POST /editor/e/LIB~5~5/record/distribution")) records = key;
		}
		String all = LasTestSupport.libraryRequests.keySet().toString();
		assertNotNull(all, template_);
		assertNotNull(all, collection);
		assertTrue(new String(LasTestSupport.libraryRequests.get(collection).get(0)).contains("Sample Collection"));
		assertNotNull(all, records);
		assertTrue(new String(LasTestSupport.libraryRequests.get(records).get(0)).contains("<itemID>TEST-1-1-1</itemID>"));
	}

	/**
	 * The relative resource name resolves against this class's package; the copy keeps only its
	 * last segment as the file name, and a missing resource makes the copy throw.
	 */
	static File copy(String resource, File dir) throws Exception {
		File file = new File(dir, new File(resource).getName());
		try (InputStream in = LasMainsTest.class.getResourceAsStream(resource)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}
}
