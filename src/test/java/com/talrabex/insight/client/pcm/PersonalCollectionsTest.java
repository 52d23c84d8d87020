package com.talrabex.insight.client.pcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.ClientTestSupport;
import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionSelectionTreeNode;
import com.talrabex.insight.client.CollectionSelectionTreePanel;
import com.talrabex.insight.client.Insight;
import com.talrabex.insight.client.groupworkspace.FileMenuHandler;
import com.talrabex.insight.client.pcm.editor.ResultsController;
import com.talrabex.insight.client.pcm.editor.ResultsProgressPanel;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightSmartServer;
import com.talrabex.insight.server.KeyString;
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
import javax.swing.JTree;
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
		// the user's group sees the collection server as a personal collection server (user server Type 1)
		ServerTestSupport.startUserServer();
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "INSERT INTO Collections (ServerID, InstitutionID, CollectionID,"
			+ " CollectionName, ServerAddress, ServerPort, IsPersonalCollectionServer, Type) VALUES (2, 'TEST', '0', 'Personal',"
			+ " '127.0.0.1', " + ServerTestSupport.collectionPort() + ", 1, 1)", "INSERT INTO UserGroupServerMap (GroupID, ServerID) VALUES (1, 2)");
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
			"DELETE FROM IRAPPROVALLEVELS WHERE UniqueCollectionID > (SELECT MAX(UniqueCollectionID) FROM IRCOLLECTIONCONFIGURATIONINFO)",
			"INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData)"
				+ " SELECT MAX(UniqueCollectionID) + 1, 1, 1, 1 FROM IRCOLLECTIONCONFIGURATIONINFO",
			"INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData)"
				+ " SELECT MAX(UniqueCollectionID) + 1, 1, 1, 1 FROM IRAPPROVALLEVELS");
		// a personal collection's template has one entity type: the editor's tests map a second one to it (put back after)
		ServerTestSupport.execute(DB, "DROP TABLE IF EXISTS PCTEST_TYPES",
			"CREATE TABLE PCTEST_TYPES AS SELECT * FROM ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = 1 AND EntityTypeID <> 1",
			"DELETE FROM ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = 1 AND EntityTypeID <> 1",
			// and three fields (Description taken out, put back after): its caption and sort lists have an empty slot
			"DROP TABLE IF EXISTS PCTEST_FIELDS",
			"CREATE TABLE PCTEST_FIELDS AS SELECT * FROM ISENTITYFIELDS WHERE EntityTypeID = 1 AND FieldID = 4",
			"DELETE FROM ISENTITYFIELDS WHERE EntityTypeID = 1 AND FieldID = 4");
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
		ServerTestSupport.execute(DB, "INSERT INTO ISTEMPLATEENTITYTYPEMAP SELECT * FROM PCTEST_TYPES", "DROP TABLE PCTEST_TYPES",
			"INSERT INTO ISENTITYFIELDS SELECT * FROM PCTEST_FIELDS", "DROP TABLE PCTEST_FIELDS");
		ServerTestSupport.collectionServer().getMedePublisher().clearEntityInfo();
		ServerTestSupport.collectionServer().clearEntityCaches();
		// the editor's entity indexer fills IRENTITYMEDIAMAP from the records' media only while it is empty
		ServerTestSupport.execute(DB, "DELETE FROM IRENTITYMEDIAMAP WHERE MediaID IN (SELECT MediaID FROM IRCOLLECTIONMEDIAMAP"
			+ " WHERE UniqueCollectionID = (SELECT UniqueCollectionID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'My Photos'))");
		for (Window window : Window.getWindows())
			if (window instanceof com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow && window.isDisplayable())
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

	/** File > create personal collection: the wizard saves a new collection of the name; its window is returned. */
	static Window createCollection(String name) throws Exception
	{
		Insight insight = ClientTestSupport.start();
		// File > create personal collection, on the selected (personal collection) server
		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu()
			.respondToAction(FileMenuHandler.CMD_LAUNCH_PC_WIZARD));
		ClientTestSupport.waitFor("the personal collections wizard", () -> wizardWindow() != null);
		final Window wizard = wizardWindow();

		// the collection's properties
		ClientTestSupport.waitFor("the name field", () -> component(wizard, JTextField.class, null) != null);
		SwingUtilities.invokeAndWait(() -> ((JTextField)find(wizard, JTextField.class, new ArrayList()).get(0)).setText(name));
		click(wizard, "Next >");

		// its catalogue template: the published personal collection template
		ClientTestSupport.waitFor("the template list", () -> component(wizard, JList.class, null) != null
			&& ((JList)component(wizard, JList.class, null)).getModel().getSize() == 1);
		final JList templates = (JList)component(wizard, JList.class, null);
		assertEquals("Sample Collection", String.valueOf(templates.getModel().getElementAt(0)));
		SwingUtilities.invokeAndWait(() -> templates.setSelectedIndex(0));
		click(wizard, "Next >");

		// the template's properties: its name and fields
		ClientTestSupport.waitFor("the template's properties", () -> ClientTestSupport.texts(wizard).toString().contains("Creator ("));
		assertTrue(ClientTestSupport.texts(wizard).contains("Sample Collection"));
		assertFalse(ClientTestSupport.texts(wizard).toString().contains("Description ("));
		click(wizard, "Next >");

		// what will be created; Next creates the collection on the server
		ClientTestSupport.waitFor("the summary", () -> ClientTestSupport.texts(wizard).toString().contains(name));
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the message that the collection was saved", () -> dialogButton("OK") != null);
		SwingUtilities.invokeLater(() -> dialogButton("OK").doClick());

		// created: the wizard edits it now (File > Properties)
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the collection created", () -> ClientTestSupport.texts(wizard).toString().contains("The collection is created."));
		ClientTestSupport.waitFor("File > Properties", () -> menuItem(wizard, "Properties").isEnabled());
		return wizard;
	}

	@Test
	public void wizardCreatesACollectionAndBuildsItFromImageFiles() throws Exception
	{
		final Window wizard = createCollection("My Photos");

		List collection = rows("SELECT CONCAT(UniqueCollectionID, ',', IsPersonalCollection, ',', PcOwnerID)"
			+ " FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'My Photos'");
		assertEquals(1, collection.size());
		String[] created = String.valueOf(collection.get(0)).split(",");
		String uniqueCollectionID = created[0];
		assertEquals("personal collection", "1", created[1]);
		assertEquals("owner", String.valueOf(Insight.getInsightUser().getUserID()), created[2]);

		// its media: an image file, processed into its sizes and published
		click(wizard, "Next >");
		addMedia(wizard, sourceImage);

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
		// Next: its records (the failure page is only for a collection not created)
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the records", () -> ClientTestSupport.texts(wizard).contains("Record 1 of 1"));
		exit(wizard);
	}

	/** Add Files... and Process: the image file is made into its sizes and published to the collection. */
	static void addMedia(final Window wizard, final File image) throws Exception
	{
		click(wizard, "Add Files...");
		ClientTestSupport.waitFor("the file chooser", () -> fileChooser() != null);
		SwingUtilities.invokeAndWait(() ->
		{
			JFileChooser chooser = fileChooser();
			chooser.setSelectedFiles(new File[] { image });
			chooser.approveSelection();
		});
		click(wizard, "Process");
		ClientTestSupport.waitFor("the media to be published", () ->
		{
			try
			{
				return !rows("SELECT ElementStatus FROM CCMEDIABATCHELEMENTS WHERE SrcFilename = '" + image.getName()
					+ "' AND ElementStatus = 1").isEmpty();
			}
			catch (Exception exc)
			{
				throw new IllegalStateException(exc);
			}
		});
		ClientTestSupport.waitFor("the list to show it done", () ->
			String.valueOf(((JList)component(wizard, JList.class, null)).getModel().getElementAt(0)).startsWith(image.getName()));
		ClientTestSupport.waitFor("the processing to end", () -> component(wizard, AbstractButton.class, "Add Files...").isEnabled());
	}

	@Test
	public void statusLineShowsTheWizardBundlesTexts() throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu()
			.respondToAction(FileMenuHandler.CMD_LAUNCH_PC_WIZARD));
		ClientTestSupport.waitFor("the personal collections wizard", () -> wizardWindow() != null
			&& component(wizardWindow(), JTextField.class, null) != null);
		final Window wizard = wizardWindow();
		// no name yet: pcm:MSG_INFO_ENTER_COLLECTION_NAME
		ClientTestSupport.waitFor("the name prompt", () -> ClientTestSupport.texts(wizard).contains("Enter the name of the collection."));
		// a name in use: pcm:MSG_ERROR_COLLECTION_NAME_USED
		SwingUtilities.invokeAndWait(() -> ((JTextField)find(wizard, JTextField.class, new ArrayList()).get(0)).setText("Sample Collection"));
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the name in use", () -> ClientTestSupport.texts(wizard).contains("A collection of that name exists already."));
		assertFalse(ClientTestSupport.texts(wizard).toString().contains("pcm:"));
		exit(wizard);
	}

	@Test
	public void searchProgressNamesTheResultsOfAControllerMadeWithKeyStrings() throws Exception
	{
		ClientTestSupport.start();
		final CollectionParameters params = new CollectionParameters(CollectionConfiguration.getFirstSelectedCollection());
		final List texts = new ArrayList();
		SwingUtilities.invokeAndWait(() ->
		{
			ResultsProgressPanel panel = new ResultsController(params.getSearchView(), new KeyString("T_IMAGE"), new KeyString("T_IMAGES"))
				.getResultsProgressPanel();
			panel.setResultCounts(3, 3);
			texts.addAll(ClientTestSupport.texts(panel));
		});
		assertTrue(texts.toString(), texts.contains("Loading 3 images."));
	}

	/** File > Exit closes the wizard. */
	static void exit(Window wizard) throws Exception
	{
		SwingUtilities.invokeLater(() -> menuItem(wizard, "Exit").doClick());
		ClientTestSupport.waitFor("the exit question", () -> dialogButton("Yes") != null);
		SwingUtilities.invokeLater(() -> dialogButton("Yes").doClick());
		ClientTestSupport.waitFor("the wizard to close", () -> !wizard.isShowing());
	}

	@Test
	public void theOwnerOpensANewCollectionFromTheListAndEditsIt() throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		final Window created = createCollection("Harbour Sketches");
		ClientTestSupport.waitFor("the saved message to close", () -> dialogButton("OK") == null);
		exit(created);

		// File > open collection offers it to its owner, and it opens
		openFromList("Harbour Sketches");

		// File > edit personal collection: the edit wizard loads its settings ...
		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu()
			.respondToAction(FileMenuHandler.CMD_EDIT_PC));
		ClientTestSupport.waitFor("the edit wizard", () -> wizardWindow() != null
			&& component(wizardWindow(), JTextField.class, null) != null);
		final Window wizard = wizardWindow();
		final List fields = find(wizard, JTextField.class, new ArrayList());
		assertEquals("Harbour Sketches", ((JTextField)fields.get(0)).getText());
		// ... and saves them: a new description, applied on Next, then File > Save
		SwingUtilities.invokeAndWait(() -> ((JTextField)fields.get(1)).setText("Pencil drawings of the quay"));
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the apply question", () -> dialogButton("Yes") != null);
		SwingUtilities.invokeLater(() -> dialogButton("Yes").doClick());
		ClientTestSupport.waitFor("File > Save", () -> menuItem(wizard, "Save").isEnabled());
		SwingUtilities.invokeLater(() -> menuItem(wizard, "Save").doClick());
		ClientTestSupport.waitFor("the save question", () -> dialogButton("OK") != null);
		SwingUtilities.invokeLater(() -> dialogButton("OK").doClick());
		ClientTestSupport.waitFor("the message that it was saved", () -> dialogButton("OK") != null
			&& ClientTestSupport.texts(SwingUtilities.getWindowAncestor(dialogButton("OK"))).contains("The collection was saved."));
		SwingUtilities.invokeLater(() -> dialogButton("OK").doClick());
		ClientTestSupport.waitFor("the description saved", () -> 
		{
			try
			{
				return rows("SELECT ShortDescription FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'Harbour Sketches'")
					.contains("Pencil drawings of the quay");
			}
			catch (Exception exc)
			{
				throw new IllegalStateException(exc);
			}
		});

		// its records: a media file added makes one, which the collection editor shows and saves
		File quay = new File(sourceImage.getParentFile(), "quay.jpg");
		Files.write(quay.toPath(), ClientTestSupport.jpeg(480, 360));
		addMedia(wizard, quay);
		click(wizard, "Next >");
		ClientTestSupport.waitFor("the record", () -> ClientTestSupport.texts(wizard).contains("Record 1 of 1"));
		final List values = new ArrayList();
		for (Object field : find(wizard, javax.swing.text.JTextComponent.class, new ArrayList()))
			if (((javax.swing.text.JTextComponent)field).isEditable())
				values.add(field);
		SwingUtilities.invokeAndWait(() -> ((javax.swing.text.JTextComponent)values.get(0)).setText("Quay at dusk"));
		click(wizard, "save");
		ClientTestSupport.waitFor("the record saved", () -> ClientTestSupport.texts(wizard).toString().contains("Save Successful"));
		// published (as the server does every few minutes), the title is the record's
		ServerTestSupport.collectionServer().publishImmediately(Integer.valueOf(String.valueOf(
			rows("SELECT UniqueCollectionID FROM IRCOLLECTIONCONFIGURATIONINFO WHERE CollectionName = 'Harbour Sketches'").get(0))), true);
		assertEquals(1, rows("SELECT ValueID FROM DTVALUES WHERE ValueText = 'Quay at dusk'").size());

		// it is still offered, and opens again
		exit(wizard);
		openFromList("Sample Collection");
		openFromList("Harbour Sketches");
	}

	/** File > open collection: the collection of the name is in the list; it is chosen and opens. */
	static void openFromList(String name) throws Exception
	{
		final Insight insight = ClientTestSupport.start();
		SwingUtilities.invokeAndWait(() -> insight.getGroupWorkspace().getGroupWorkspaceMenu()
			.respondToAction(FileMenuHandler.CMD_OPEN_COLLECTION));
		ClientTestSupport.waitFor("the collection list", () -> !find(insight.getGroupWorkspace().getFrame(),
			CollectionSelectionTreePanel.class, new ArrayList()).isEmpty());
		final CollectionSelectionTreePanel list = (CollectionSelectionTreePanel)find(insight.getGroupWorkspace().getFrame(),
			CollectionSelectionTreePanel.class, new ArrayList()).get(0);
		final List names = new ArrayList();
		SwingUtilities.invokeAndWait(() ->
		{
			JTree tree = list.getTree();
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			for (int row = 0; row < tree.getRowCount(); row++)
			{
				Object node = tree.getPathForRow(row).getLastPathComponent();
				if (node instanceof CollectionSelectionTreeNode && !((CollectionSelectionTreeNode)node).isHeader())
				{
					names.add(((CollectionSelectionTreeNode)node).getTci().getCollectionName());
					if (name.equals(names.get(names.size() - 1)))
					{
						// as a click on it: it alone is chosen
						list.setSelectedCollections(new java.util.Vector(java.util.Collections.singletonList(
							((CollectionSelectionTreeNode)node).getTci())));
						list.done();
					}
				}
			}
		});
		assertTrue(name + " in " + names, names.contains(name));
		ClientTestSupport.waitFor(name + " to open", () -> name.equals(CollectionConfiguration.getFirstSelectedCollection()
			.getCollectionName()) && insight.getGroupWorkspace().getFrame().getTitle().endsWith(name));
	}

	static javax.swing.JMenuItem menuItem(Window window, String text)
	{
		javax.swing.JMenuBar bar = ((javax.swing.JFrame)window).getJMenuBar();
		for (int menu = 0; menu < bar.getMenuCount(); menu++)
			for (int item = 0; item < bar.getMenu(menu).getItemCount(); item++)
				if (bar.getMenu(menu).getItem(item) != null && text.equals(bar.getMenu(menu).getItem(item).getText()))
					return bar.getMenu(menu).getItem(item);
		return null;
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
