/*
 * Runs RepositoryGenerator as its own Java process in a temporary folder that holds style sheets
 * copied from the classpath and a conf file aimed at the test user server. It then parses the one
 * XML file the process writes and checks its OAI header and first record. The user server is
 * started and jdoe's privileges are set first, and the folder must be complete before the process
 * starts, because the process reads it as its working directory.
 */
package com.talrabex.insight.client.staticoai;

import static org.junit.Assert.assertEquals;

import com.talrabex.insight.server.ServerTestSupport;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * RepositoryGenerator's main, run as the program is: in a folder holding conf/staticoai.conf and
 * the style sheets xsl/staticoai.xsl and xsl/merge.xsl, it writes the static OAI repository of
 * a collection the configured user can reach.
 */
public class RepositoryGeneratorTest
{
	/**
	 * Resolves against the test's working directory and returns an absolute file URI, so the
	 * generator can load the gateway's DTDs from the source tree with no gateway running.
	 */
	static String dtd(String name)
	{
		return new File("src/main/webapp-gateway/gateway/dtd/" + name).getAbsoluteFile().toURI().toString();
	}

	@Test
	public void writesTheStaticRepositoryOfACollection() throws Exception
	{
		ServerTestSupport.startUserServer();
		// the generator only takes the collections its user may open in Insight Studio
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "UPDATE IRUSERS SET ServerPrivileges = 32 WHERE LoginName = 'jdoe'");
		File folder = Files.createTempDirectory("staticoai").toFile();
		for (String name : new String[] { "xsl/staticoai.xsl", "xsl/merge.xsl" })
		{
			File file = new File(folder, name);
			file.getParentFile().mkdirs();
			// Each resource sits under "staticoai/" at the same relative path it gets in the
			// folder, e.g. staticoai/xsl/merge.xsl becomes folder/xsl/merge.xsl.
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("staticoai/" + name))
			{
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		new File(folder, "conf").mkdirs();
		try (FileWriter conf = new FileWriter(new File(folder, "conf/staticoai.conf")))
		{
			conf.write("InsightUserAddress=127.0.0.1\nDefaultInsightUsername=" + ServerTestSupport.USER
				+ "\nDefaultInsightPassword=" + ServerTestSupport.PASSWORD
				+ "\nServerURL=http://127.0.0.1/oai/\nAdminEmail=admin@example.org\n"
				// the gateway's DTDs (as its web app serves them)
				+ "RequestSystemID=" + dtd("insightrequest.dtd") + "\nResponseSystemID=" + dtd("insightresponse.dtd") + "\n");
		}

		// The child JVM uses this JVM's java binary and class path, and the folder as its working
		// directory.
		Process generator = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), RepositoryGenerator.class.getName())
			.directory(folder).inheritIO().start();
		// waitFor blocks until the generator exits, and exit code 0 is the only success signal
		// checked.
		assertEquals(0, generator.waitFor());

		// The filter keeps just .xml files, since the folder also holds the conf and xsl
		// subfolders.
		File[] written = folder.listFiles((dir, name) -> name.endsWith(".xml"));
		assertEquals(1, written.length);
		assertEquals("1-TEST-NA.xml", written[0].getName());
		Document repository = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(written[0]);
		assertEquals("Repository", repository.getDocumentElement().getTagName());
		assertEquals("admin@example.org", repository.getElementsByTagName("oai:adminEmail").item(0).getTextContent());
		assertEquals("2024-01-01", repository.getElementsByTagName("oai:earliestDatestamp").item(0).getTextContent());
		NodeList identifiers = repository.getElementsByTagName("oai:identifier");
		assertEquals(3, identifiers.getLength());
		assertEquals("oai:1::TEST::NA:1:101", identifiers.item(0).getTextContent());
		assertEquals("Harbour at Dawn", repository.getElementsByTagName("dc:title").item(0).getTextContent());
		assertEquals("Mary Rowe", repository.getElementsByTagName("dc:creator").item(0).getTextContent());
	}
}
