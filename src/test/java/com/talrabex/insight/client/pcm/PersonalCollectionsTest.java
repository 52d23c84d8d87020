package com.talrabex.insight.client.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.security.MediaSecurityServlet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Personal collections: the group workspace's "create personal collection" command opens the
 * personal collections wizard (PersonalCollectionsWizard, panels pcm/panels/pcmwizard); the wizard
 * creates a collection on the collection server (CollectionWriter), makes the sizes of an image
 * file it is given (MediaGenerator), uploads them to the media security servlet and builds the
 * collection's record and media on the server (CollectionBuildingManager.commitImportedMedia).
 * The collection server plays a licensed personal collection server with one published personal
 * collection catalogue template (the sample's standard); the media servlet runs in a Jetty of the
 * test.
 */
public class PersonalCollectionsTest
{
	static final String DB = ServerTestSupport.COLLECTION_DB;
	static Server jetty;
	static File mediaRoot;
	static File sourceImage;

	@BeforeClass
	public static void startAsPersonalCollectionServer() throws Exception
	{
		ClientTestSupport.start();
		InsightSmartServer server = ServerTestSupport.collectionServer();
		ServerTestSupport.execute(DB,
			// the user's group may create personal collections; the sample's standard is a published
			// catalogue template for personal collections
			"UPDATE IRUSERGROUPS SET CanCreatePersonalCollections = 1",
			"UPDATE SLSTANDARDSLOOKUP SET IsTemplate = 1, IsPCTemplate = 1, IsPublishedTemplate = 1,"
				+ " CreatedTimestamp = '2024-01-15' WHERE StandardID = 1",
			// the profile of personal collections (user collection 0) adds records, committed at once
			"DELETE FROM IRPROFILE WHERE ProfileID = 1 AND CollectionID = 0",
			"INSERT INTO IRPROFILE (ProfileID, CollectionID, SPSNum, ProfileName, DisplayName, MaxViewableSize, MedePermissions,"
				+ " ApprovalLevel) VALUES (1, 0, 1, 'Public', 'Public', 8, 511, 1)",
			"DELETE FROM IRAPPROVALLEVELS WHERE UniqueCollectionID = (SELECT MAX(UniqueCollectionID) + 1 FROM IRCOLLECTIONCONFIGURATIONINFO)",
			"INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData)"
				+ " SELECT MAX(UniqueCollectionID) + 1, 1, 1, 1 FROM IRCOLLECTIONCONFIGURATIONINFO");
		// a personal collection's template has one entity type: the editor's tests map a second one to it (put back after)
		ServerTestSupport.execute(DB, "DROP TABLE IF EXISTS PCTEST_TYPES",
			"CREATE TABLE PCTEST_TYPES AS SELECT * FROM ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = 1 AND EntityTypeID <> 1",
			"DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = 1 AND EntityTypeID <> 1");
		server.setMedeEnabled();
		server.getMedePublisher().clearEntityInfo();
		// past the licence check (InsightLicenseManager.checkPersonalCollectionManagerLicense)
		server.PERSONAL_COLLECTIONS_ENABLED = true;
		server.LICENSED_PERSONAL_COLLECTION_MANAGER = true;

		// the media security servlet the media are uploaded to
		mediaRoot = Files.createTempDirectory("pcm-media").toFile();
		EnhancedProperties settings = new EnhancedProperties();
		try (InputStream in = PersonalCollectionsTest.class.getClassLoader().getResourceAsStream("MediaSecurityServlet.conf"))
		{
			settings.load(in);
		}
		settings.setProperty("MediaFileRootDir", mediaRoot.getPath());
		settings.setProperty("DebugLevel", Integer.getInteger("insight.debug", 0).toString());
		File conf = new File(mediaRoot.getParentFile(), mediaRoot.getName() + ".conf");
		try (OutputStream out = new FileOutputStream(conf))
		{
			settings.store(out, null);
		}
		jetty = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler media = new ServletContextHandler();
		media.setContextPath("/media");
		ServletHolder servlet = media.addServlet(MediaSecurityServlet.class, "/srvr");
		servlet.setInitParameter("ConfigurationFile", conf.getPath());
		jetty.setHandler(media);
		jetty.start();
		settings.setProperty("MediaSecurityServletUrl",
			"http://127.0.0.1:" + ((ServerConnector)jetty.getConnectors()[0]).getLocalPort() + "/media/srvr");
		ServerTestSupport.setMediaSecurity(settings);

		sourceImage = new File(Files.createTempDirectory("pcm-source").toFile(), "photo1.jpg");
		Files.write(sourceImage.toPath(), ClientTestSupport.jpeg(640, 480));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		ServerTestSupport.collectionServer().PERSONAL_COLLECTIONS_ENABLED = false;
		ServerTestSupport.collectionServer().LICENSED_PERSONAL_COLLECTION_MANAGER = false;
		ServerTestSupport.setMediaSecurity(null);
		ServerTestSupport.execute(DB, "INSERT INTO ISTEMPLATEENTITYTYPEMAP SELECT * FROM PCTEST_TYPES", "DROP TABLE PCTEST_TYPES");
		ServerTestSupport.collectionServer().getMedePublisher().clearEntityInfo();
		ServerTestSupport.collectionServer().clearEntityCaches();
		// the editor's entity indexer fills IRENTITYMEDIAMAP from the records' media only while it is empty
		ServerTestSupport.execute(DB, "DELETE FROM IRENTITYMEDIAMAP WHERE MediaID IN (SELECT MediaID FROM IRCOLLECTIONMEDIAMAP"
			+ " WHERE UniqueCollectionID = (SELECT UniqueCollectionID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'My Photos'))");
		for (Window window : Window.getWindows())
			if (window instanceof com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow)
				window.dispose();
		if (jetty != null)
			jetty.stop();
	}

	static List find(Component component, Class type, List found)
	{
		if (type.isInstance(component) && component.isShowing())
			found.add(component);
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
				find(child, type, found);
		return found;
	}

	/** The showing component of the type in the window (with the text, for buttons), or null. */
	static Component component(Window window, Class type, String text)
	{
		for (Object each : find(window, type, new ArrayList()))
			if (text == null || text.equals(((AbstractButton)each).getText()))
				return (Component)each;
		return null;
	}

	static Window wizardWindow()
	{
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow)
				return window;
		return null;
	}

	/** A showing dialog (other than the wizard) with a button of the text. */
	static AbstractButton dialogButton(String text)
	{
		for (Window window : Window.getWindows())
			if (window.isShowing() && window instanceof javax.swing.JDialog)
			{
				Component button = component(window, AbstractButton.class, text);
				if (button != null)
					return (AbstractButton)button;
			}
		return null;
	}

	static void click(final Window window, final String button) throws Exception
	{
		ClientTestSupport.waitFor("an enabled " + button + " button", () ->
		{
			Component c = component(window, AbstractButton.class, button);
			return c != null && c.isEnabled();
		});
		// later: the click may open a modal dialog
		SwingUtilities.invokeLater(() -> ((AbstractButton)component(window, AbstractButton.class, button)).doClick());
	}

	static List rows(String sql) throws Exception
	{
		return ServerTestSupport.query(DB, sql);
	}

	@Test
	public void wizardCreatesACollectionAndBuildsItFromImageFiles() throws Exception
	{
		Insight insight = ClientTestSupport.start();
		// File > create personal collection, on the selected (personal collection) server
		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu()
			.respondToAction(FileMenuHandler.CMD_LAUNCH_PC_WIZARD));
		ClientTestSupport.waitFor("the personal collections wizard", () -> wizardWindow() != null);
		final Window wizard = wizardWindow();

		// the collection's properties
		ClientTestSupport.waitFor("the name field", () -> component(wizard, JTextField.class, null) != null);
		SwingUtilities.invokeAndWait(() -> ((JTextField)find(wizard, JTextField.class, new ArrayList()).get(0)).setText("My Photos"));
		click(wizard, "Next >");

		// its catalogue template: the published personal collection template
		ClientTestSupport.waitFor("the template list", () -> component(wizard, JList.class, null) != null
			&& ((JList)component(wizard, JList.class, null)).getModel().getSize() == 1);
		final JList templates = (JList)component(wizard, JList.class, null);
		assertEquals("Sample Collection", String.valueOf(templates.getModel().getElementAt(0)));
		SwingUtilities.invokeAndWait(() -> templates.setSelectedIndex(0));
		click(wizard, "Next >");

		// the summary; Next creates the collection on the server
		ClientTestSupport.waitFor("the summary", () -> ClientTestSupport.texts(wizard).toString().contains("My Photos"));
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the message that the collection was saved", () -> dialogButton("OK") != null);
		SwingUtilities.invokeLater(() -> dialogButton("OK").doClick());

		List collection = rows("SELECT CONCAT(UniqueCollectionID, ',', IsPersonalCollection, ',', PcOwnerID)"
			+ " FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'My Photos'");
		assertEquals(1, collection.size());
		String[] created = String.valueOf(collection.get(0)).split(",");
		String uniqueCollectionID = created[0];
		assertEquals("personal collection", "1", created[1]);
		assertEquals("owner", String.valueOf(Insight.getInsightUser().getUserID()), created[2]);

		// its media: an image file, processed into its sizes and published
		click(wizard, "Next >");
		click(wizard, "Add Files...");
		ClientTestSupport.waitFor("the file chooser", () -> fileChooser() != null);
		SwingUtilities.invokeAndWait(() ->
		{
			JFileChooser chooser = fileChooser();
			chooser.setSelectedFiles(new File[] { sourceImage });
			chooser.approveSelection();
		});
		click(wizard, "Process");
		ClientTestSupport.waitFor("the media to be published", () ->
		{
			try
			{
				return !rows("SELECT ElementStatus FROM CCMEDIABATCHELEMENTS WHERE SrcFilename = 'photo1.jpg' AND ElementStatus = 1").isEmpty();
			}
			catch (Exception exc)
			{
				throw new IllegalStateException(exc);
			}
		});
		ClientTestSupport.waitFor("the list to show it done", () ->
			String.valueOf(((JList)component(wizard, JList.class, null)).getModel().getElementAt(0)).startsWith("photo1.jpg"));

		// the collection holds the media and a record for them ...
		List media = rows("SELECT MediaID FROM IRCOLLECTIONMEDIAMAP WHERE UniqueCollectionID = " + uniqueCollectionID);
		assertEquals(1, media.size());
		String mediaID = String.valueOf(media.get(0));
		assertEquals(1, rows("SELECT ObjectID FROM IROBJECTIMAGEMAP WHERE ImageID = " + mediaID).size());
		// ... in four sizes, the largest the image's own
		List sizes = rows("SELECT CONCAT(ResolutionSize, ':', Width, 'x', Height) FROM IRIMAGEFILES WHERE ImageID = " + mediaID
			+ " ORDER BY ResolutionSize");
		assertEquals(4, sizes.size());
		assertEquals("3:640x480", String.valueOf(sizes.get(3)));
		// the sizes were uploaded to the media server, in the LPS folder of the batch
		String lps = String.valueOf(rows("SELECT LPSDir FROM CCMEDIABATCHES WHERE UniqueCollectionID = " + uniqueCollectionID).get(0));
		for (int size = 0; size < 4; size++)
			assertTrue("Size" + size, new File(mediaRoot, "Size" + size + File.separator + lps + File.separator + "photo1.jpg").isFile());
		assertFalse(lps.isEmpty());
	}

	static JFileChooser fileChooser()
	{
		for (Window window : Window.getWindows())
			if (window.isShowing())
			{
				List choosers = find(window, JFileChooser.class, new ArrayList());
				if (!choosers.isEmpty())
					return (JFileChooser)choosers.get(0);
			}
		return null;
	}
}
