package com.talrabex.insight.collectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionSelectionTreeNode;
import com.talrabex.insight.client.CollectionSelectionTreePanel;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.insightwizard.gui.controller.DefaultController;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.sdk.LocalSdkServicesTest;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;
import com.talrabex.insight.xmlgateway.WebTestSupport;
import com.talrabex.las.LasTestSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Insight Studio creating a collection, as a collection builder does: CollectionManager is
 * started behind its licence check against the user and collection servers of
 * ServerTestSupport (and the media servlet of WebTestSupport), "Create New Collection" is chosen
 * on the splash, and the wizard makes a catalogue template with fields, saves it, creates the
 * collection, and processes, uploads and publishes a media batch of image files; "Manage Catalog
 * Templates" saves a template again and again; the sample collection, opened for editing, gets a
 * theme, a mapping standard, an index request at the LAS and records imported from a data file,
 * each screen opened from the Studio's menus.  The user and collection databases are restored
 * afterwards.
 */
public class CollectionManagerTest
{
	private static final String COLLECTION_DB = ServerTestSupport.COLLECTION_DB;
	private static final String USERS_DB = ServerTestSupport.USERS_DB;

	private static File folder;
	/**
	 * The value in place before the tests, put back in restore so that later test classes see it
	 * unchanged.
	 */
	private static Object previousMain;

	@BeforeClass
	public static void startTheServers() throws Exception
	{
		ServerTestSupport.startUserServer();
		String mediaServlet = WebTestSupport.start() + "/media/srvr";
		// Both databases are copied before any of the changes below, so restore undoes those
		// changes too.
		backUp(COLLECTION_DB);
		backUp(USERS_DB);
		EnhancedProperties media = new EnhancedProperties();
		media.putAll(WebTestSupport.mediaSettings);
		// The servlet's URL is known only once it has started.
		media.setProperty("MediaSecurityServletUrl", mediaServlet);
		ServerTestSupport.setMediaSecurity(media);
		// the collection server as a master server of the user server, jdoe a Studio user there
		ServerTestSupport.execute(USERS_DB, "INSERT INTO Collections (ServerID, InstitutionID, CollectionID, CollectionName,"
			+ " ServerAddress, ServerPort, Type) VALUES (2, 'TEST', 'SERVER', 'Local Collection Server', '127.0.0.1', "
			+ ServerTestSupport.collectionPort() + ", 2)");
		ServerTestSupport.execute(COLLECTION_DB, "UPDATE IRUSERS SET ServerPrivileges = 96 WHERE LoginName = 'jdoe'");
		// the sample collection's standard a published catalog template, as the Studio edits collections of one
		ServerTestSupport.execute(COLLECTION_DB, "UPDATE SLSTANDARDSLOOKUP SET IsTemplate = 1, IsPublishedTemplate = 1 WHERE StandardID = 1");

		folder = Files.createTempDirectory("insight-studio").toFile();
		// Both utility classes keep their own home folder, so both are pointed at the temporary
		// folder.
		CoreUtilities.setUserHomeDir(folder.getPath());
		InsightUtilities.setUserHomeDir(folder.getPath());
		previousMain = InsightConstants.main;
	}

	@After
	public void closeTheStudio() throws Exception
	{
		// the next start makes its wizards anew: they are kept per collection building manager, and the
		// wizard classes keep one event table, with its listening panes, for the program's life
		LocalSdkServicesTest.forgetCollectionBuildingManagers();
		// eventMap is static and is read with get(null). It is cleared rather than replaced, so
		// the wizard classes keep the same map object.
		Field events = DefaultController.class.getDeclaredField("eventMap");
		events.setAccessible(true);
		((Map)events.get(null)).clear();
		for (Window window : Window.getWindows())
		{
			// Windows already disposed stay in Window.getWindows(), and they are skipped.
			if (!window.isDisplayable())
			{
				continue;
			}
			// the splash ends the program when it is closed other than by Splash.close()
			for (java.awt.event.WindowListener listener : window.getWindowListeners())
			{
				if (listener instanceof com.talrabex.insight.client.Splash)
				{
					window.removeWindowListener(listener);
				}
			}
			window.dispose();
		}
	}

	@AfterClass
	public static void restore() throws Exception
	{
		InsightConstants.main = (com.talrabex.insight.client.LunaClientBase)previousMain;
		ServerTestSupport.setMediaSecurity(null);
		restore(COLLECTION_DB);
		restore(USERS_DB);
		// Forgotten again, so managers made here do not carry into other test classes.
		LocalSdkServicesTest.forgetCollectionBuildingManagers();
	}

	@Test
	public void createsACollectionWithTemplateFieldsAndPublishedMedia() throws Exception
	{
		File boats = picture("boats.jpg");
		File lighthouse = picture("lighthouse.jpg");

		// Command 2 creates a collection, and command 1 (the template test) manages catalog
		// templates.
		startStudio(2);

		// the collection, a new template and its fields
		type("collection_name", "Harbour Photographs");
		type("collection_desc", "Photographs of the harbour");
		click("btn_next");
		click("btn_template_new");
		type("template_name", "Harbour Template");
		click("btn_next");
		click("btn_add_field");
		type("element_name", "Title");
		click("btn_add_field");
		type("element_name", "Photographer");
		click("btn_add_field");
		// a name another field has is refused: the page is not valid until it is changed
		type("element_name", "title");
		assertFalse(component("btn_next", false).isEnabled());
		type("element_name", "Year");
		// Asking for an enabled button makes component wait until the page is valid again.
		assertTrue(((AbstractButton)component("btn_next")).isEnabled());
		JComboBox fieldType = (JComboBox)component("field_type");
		// Item 2 of the type list is stored as FieldType 2, as checked below.
		edt(() -> fieldType.setSelectedItem(fieldType.getItemAt(2)));
		click("btn_next");
		click("btn_next");
		click("Title");
		click("btn_next");
		click("btn_next");
		// The template is saved in the background, so this polls until it appears with IsTemplate
		// set.
		waitFor(() -> ServerTestSupport.query(COLLECTION_DB, "SELECT StandardID FROM SLSTANDARDSLOOKUP"
			+ " WHERE StandardName = 'Harbour Template' AND IsTemplate = 1").isEmpty() ? null : Boolean.TRUE);
		// Fields reach the template through its entity types. DisplayName order keeps the list
		// stable.
		assertEquals("[Photographer, Title, Year]", ServerTestSupport.query(COLLECTION_DB, "SELECT DisplayName FROM IRFIELDS"
			+ " WHERE FieldID IN (SELECT FieldID FROM ISENTITYFIELDS WHERE EntityTypeID IN (SELECT EntityTypeID FROM"
			+ " ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = (SELECT StandardID FROM SLSTANDARDSLOOKUP WHERE StandardName ="
			+ " 'Harbour Template'))) ORDER BY DisplayName").toString());
		// Only rows with no collection id are counted, so a single value is expected.
		assertEquals("[2]", ServerTestSupport.query(COLLECTION_DB, "SELECT FieldType FROM IRFIELDS WHERE DisplayName = 'Year'"
			+ " AND UniqueCollectionID IS NULL").toString());

		// the collection itself, on the collection server and the user server
		click("btn_next");
		click("btn_next");
		waitFor(() -> dialogButton("OK"));
		click("OK");
		// The new collection's id, used by the media queries below. Exactly one row must match.
		List uid = ServerTestSupport.query(COLLECTION_DB, "SELECT UniqueCollectionID FROM IRCOLLECTIONCONFIGURATIONINFO"
			+ " WHERE CollectionName = 'Harbour Photographs' AND NativeStandardID = (SELECT StandardID FROM SLSTANDARDSLOOKUP"
			+ " WHERE StandardName = 'Harbour Template')");
		assertEquals(1, uid.size());
		assertEquals(1, ServerTestSupport.query(USERS_DB, "SELECT ServerID FROM Collections WHERE CollectionName = 'Harbour Photographs'").size());

		// a media batch of two image files, processed, uploaded and published
		click("btn_next");
		click("import_media");
		click("btn_batch_create");
		click("btn_media_browse");
		JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
		// Selected and approved on the event thread while the chooser runs modally, as a user's
		// choice would be.
		edt(() ->
		{
			chooser.setSelectedFiles(new File[] { boats, lighthouse });
			chooser.approveSelection();
		});
		click("btn_media_process");
		String media = "SELECT FileName FROM IRIMAGEFILES WHERE ResolutionSize = 0 AND ImageID IN (SELECT MediaID FROM"
			+ " IRCOLLECTIONMEDIAMAP WHERE UniqueCollectionID = " + uid.get(0) + ") ORDER BY FileName";
		// Processing and upload run in the background, so this polls until both files are listed.
		waitFor(() -> ServerTestSupport.query(COLLECTION_DB, media).size() == 2 ? Boolean.TRUE : null);
		assertEquals("[boats.jpg, lighthouse.jpg]", ServerTestSupport.query(COLLECTION_DB, media).toString());
		// The uploaded files land somewhere under the media servlet's root.
		assertTrue(Files.walk(WebTestSupport.mediaRoot.toPath()).anyMatch(p -> p.getFileName().toString().equals("boats.jpg")));

		// linked to record keys of the first field by a mapping file (file name, tab, key)
		File links = new File(folder, "links.txt");
		Files.write(links.toPath(), "boats.jpg\tH-1\nlighthouse.jpg\tH-2\n".getBytes());
		JTabbedPane tabs = (JTabbedPane)component("media_tabs");
		// Tab 1 holds the linking choices, and tab 3, chosen below, holds publishing.
		edt(() -> tabs.setSelectedIndex(1));
		click("link_external");
		click("btn_link_browse");
		JFileChooser mappings = waitFor(() -> find(JFileChooser.class));
		edt(() ->
		{
			mappings.setSelectedFile(links);
			mappings.approveSelection();
		});
		click("btn_link_apply");
		assertEquals("[H-1, H-2]", ServerTestSupport.query(COLLECTION_DB, "SELECT ObjectKey FROM CCMEDIABATCHELEMENTS WHERE BatchID IN"
			+ " (SELECT BatchID FROM CCMEDIABATCHES WHERE UniqueCollectionID = " + uid.get(0) + ") ORDER BY ObjectKey").toString());

		edt(() -> tabs.setSelectedIndex(3));
		click("btn_select_all");
		click("btn_move_publish");
		click("btn_publish_all");
		click("OK");
		// The subquery uses =, so the collection must have exactly one group. Both images must be
		// in it.
		assertEquals(2, ServerTestSupport.query(COLLECTION_DB, "SELECT ImageID FROM IRGROUPIMAGEMAP WHERE GroupID = (SELECT GroupID"
			+ " FROM IRGROUPS WHERE UniqueCollectionID = " + uid.get(0) + ")").size());
	}

	@Test
	public void savesACatalogTemplateThreeTimesWithAFieldAddedEachTime() throws Exception
	{
		// Command 1 opens Manage Catalog Templates.
		startStudio(1);
		click("btn_template_new");
		type("template_name", "Lighthouse Survey");
		click("btn_next");
		String fields = "SELECT DisplayName FROM IRFIELDS WHERE FieldID IN (SELECT FieldID FROM ISENTITYFIELDS WHERE EntityTypeID"
			+ " IN (SELECT EntityTypeID FROM ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = (SELECT StandardID FROM SLSTANDARDSLOOKUP"
			+ " WHERE StandardName = 'Lighthouse Survey'))) ORDER BY DisplayName";
		String[] names = { "Keeper", "Lamp", "Tower" };
		for (int i = 0; i < names.length; i++)
		{
			click("btn_add_field");
			type("element_name", names[i]);
			click("btn_next");
			click("btn_next");
			// Only the first pass marks a quick search field, and later passes keep it.
			if (i == 0)
			{
				// a quick search field
				click("Keeper");
			}
			click("btn_next");
			click("btn_next");
			// Every save holds all fields added so far, e.g. i = 1 expects "Keeper, Lamp".
			String saved = String.join(", ", Arrays.copyOf(names, i + 1));
			waitFor(() -> ServerTestSupport.query(COLLECTION_DB, fields).toString().equals("[" + saved + "]") ? Boolean.TRUE : null);
			// The first save creates the template, and each later one updates it.
			String status = (i == 0) ? "The template was saved." : "The template was updated.";
			waitFor(() -> status.equals(((JTextComponent)component("tmpl_status", false)).getText()) ? Boolean.TRUE : null);
			// back to the fields: the confirmation, quick search and thumbnail pages lie between
			for (int back = 0; back < 4; back++)
			{
				click("btn_prev");
			}
		}
	}

	@Test
	public void choosesAThemeOfItsOwnForTheCollectionAndSavesIt() throws Exception
	{
		File image = picture("dunes.jpg");
		// A relative folder: theme templates are saved under the working directory.
		File templates = new File("Theme-Templates");
		// Only a folder this test created is deleted afterwards.
		boolean hadTemplates = templates.exists();
		try
		{
			openCollection("Sample Collection");
			menu("edit_theme");
			// a custom theme made from an image, saved in the theme templates
			JList themes = waitFor(() -> find(JList.class));
			edt(() -> themes.setSelectedIndex(0));
			click("btn_theme_browse");
			JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
			edt(() ->
			{
				chooser.setSelectedFile(image);
				chooser.approveSelection();
			});
			type("theme_name", "Dunes");
			click("btn_theme_save");
			waitFor(() -> label("The theme was saved."));
			click("OK");
			assertTrue(new File(templates, "Dunes.thm").exists());
			// chosen for the collection, which is saved
			click("btn_theme_apply");
			click("Yes");
			saveTheCollection();
			// get(0) throws if the collection row is missing. assertNotNull then requires that a
			// theme URL was stored.
			assertNotNull(ServerTestSupport.query(COLLECTION_DB, "SELECT ThemeURL FROM IRCOLLECTIONCONFIGURATIONINFO"
				+ " WHERE UniqueCollectionID = 1").get(0));
		}
		finally
		{
			if (!hadTemplates)
			{
				FileUtils.deleteDirectory(templates);
			}
		}
	}

	@Test
	public void choosesAMappingStandardForTheCollection() throws Exception
	{
		// a mapping standard of our own onto the sample collection's standard
		ServerTestSupport.execute(COLLECTION_DB, "INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type,"
			+ " Standards_Order, ParentStandardID, IsMappingStandard) VALUES (7, 'Museum Core', 2, 3, 7, 0)",
			"INSERT INTO SLSTANDARDFIELDS (StandardID, StandardName, StandardFieldID, StandardFieldName, StandardFieldDisplayName,"
			+ " StandardFieldDisplayOrder, StandardFieldType) VALUES (7, 'Museum Core', 71, 'ObjectName', 'Object Name', 1, 1)",
			"INSERT INTO SLFIELDSTANDARDRELATION (StandardID, StandardName, StandardFieldID, MappingStandardName,"
			+ " MappingStandardFieldID) VALUES (7, 'Museum Core', 71, 'Sample Collection', 1)",
			// and the collection's own standard (type 4, named after it), which the Studio makes with a collection
			"INSERT INTO SLSTANDARDSLOOKUP (StandardID, StandardName, Standard_Type, Standards_Order, ParentStandardID,"
			+ " IsMappingStandard) VALUES (8, 'Sample Collection', 4, 4, 1, 0)");
		openCollection("Sample Collection");
		menu("manage_mapping_stds");
		JTable table = (JTable)waitFor(() -> find(JTable.class));
		// Row 1 shows the new standard: column 1 holds its name, and column 0 its tick box, unset
		// so far.
		assertEquals("Museum Core", table.getValueAt(1, 1).toString());
		assertEquals(Boolean.FALSE, table.getValueAt(1, 0));
		// selected, it shows its description; ticked, it is used
		edt(() -> table.setRowSelectionInterval(1, 1));
		// The description fills an editor pane in the same window after the row is selected, so it
		// is polled.
		waitFor(() ->
		{
			List<Component> all = new ArrayList<Component>();
			collect(table.getTopLevelAncestor(), all);
			return all.stream().anyMatch(c -> c.isShowing() && c instanceof JEditorPane
				&& ((JEditorPane)c).getText().contains("Object Name (Short Text)")) ? Boolean.TRUE : null;
		});
		edt(() ->
		{
			// a click in the editor's check box ends the editing
			table.editCellAt(1, 0);
			((AbstractButton)table.getEditorComponent()).doClick();
		});
		click("btn_std_apply");
		click("Yes");
		saveTheCollection();
		assertEquals(1, ServerTestSupport.query(COLLECTION_DB, "SELECT StandardID FROM SLCOLLECTIONSTANDARDMAP WHERE UniqueCollectionID = 1"
			+ " AND StandardID = 7").size());
	}

	@Test
	public void sendsAnIndexRequestToTheLas() throws Exception
	{
		String las = LasTestSupport.startLas();
		// Static settings pointed at the LAS started just above.
		InsightConstants.LAS_LOGIN_URL = las + "/loginFromStudio.htm";
		InsightConstants.LAS_SCHEDULE_URL = las + "/sessionLogin.htm";
		// the LAS takes the collections the user server lists as edited (Inscribe) ones
		ServerTestSupport.execute(USERS_DB, "UPDATE Collections SET MedeEnabled = 1 WHERE CollectionName = 'Sample Collection'");
		// the browser: a stand-in opener that writes down what it was given
		File opened = new File(folder, "opened.txt");
		File opener = new File(folder, "browser.sh");
		// The script writes its first argument to opened.txt without a newline, so the file holds
		// exactly the URL the Studio opened. The file stays empty until then.
		Files.write(opener.toPath(), ("#!/bin/sh\nprintf '%s' \"$1\" > '" + opened.getPath() + "'\n").getBytes());
		opener.setExecutable(true);
		// Cleared in finally, so later tests do not run the script.
		System.setProperty("insight.browser", opener.getPath());
		try
		{
			openCollection("Sample Collection");
			click("index_request");
			click("btn_schedule_index");
			String url = waitFor(() -> opened.length() > 0 ? new String(Files.readAllBytes(opened.toPath())) : null);
			// The session id is 36 characters of hex digits and hyphens, the form of a UUID.
			assertTrue(url, url.matches(Pattern.quote(las) + "/sessionLogin.htm\\?sessionId=[0-9a-f-]{36}"));
			// the LAS takes the session: its schedule page for the collection
			HttpResponse<String> page = new LasTestSupport.Browser().get(url);
			// A redirect to the schedule page shows that the LAS accepted the session.
			assertEquals(302, page.statusCode());
			String location = page.headers().firstValue("Location").get();
			assertTrue(location, location.contains("/las/admin/schedule.htm"));
		}
		finally
		{
			System.clearProperty("insight.browser");
		}
	}

	@Test
	public void importsADataFileWithItsFieldMappings() throws Exception
	{
		File data = new File(folder, "lighthouses.csv");
		// Painter is mapped to Creator by hand below. The Title and Year columns are left as the
		// Studio maps them.
		Files.write(data.toPath(), "Title,Painter,Year\nLighthouse at Night,Ann Lens,1901\nStorm Light,Tom Gale,1913\n".getBytes());
		// the user's profile adds records and commits them to the source data at once (as DataImporterTest)
		ServerTestSupport.execute(COLLECTION_DB, "UPDATE IRPROFILE SET MedePermissions = 511, ApprovalLevel = 1 WHERE ProfileID = 1",
			"INSERT INTO IRAPPROVALLEVELS (UniqueCollectionID, ApprovalLevel, CommitToSourceData, CommitToInvertedData) VALUES (1, 1, 1, 1)",
			"UPDATE IRMAXIDS SET MaxEntityID = GREATEST(MaxEntityID, (SELECT MAX(ObjectID) FROM OBJECTS))");
		ServerTestSupport.collectionServer().setMedeEnabled();
		openCollection("Sample Collection");
		menu("import_data");
		// the pane's status text (cmm:IMP_SOURCE_INFO) from the Studio's bundle
		waitFor(() -> label("Choose the data file to import."));
		click("btn_import_file");
		JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
		edt(() ->
		{
			chooser.setSelectedFile(data);
			chooser.approveSelection();
		});
		click("btn_next");
		JTable table = (JTable)waitFor(() -> find(JTable.class));
		// the Painter column goes to the Creator field
		edt(() ->
		{
			// Row 1 is the Painter column, with Title in row 0, and column 2 holds the target
			// field.
			table.setRowSelectionInterval(1, 1);
			table.editCellAt(1, 2);
			// choosing in the editor's list ends the editing
			JComboBox fields = (JComboBox)table.getEditorComponent();
			for (int i = 0; i < fields.getItemCount(); i++)
			{
				if (fields.getItemAt(i).toString().equals("Creator"))
					fields.setSelectedIndex(i);
			}
		});
		assertEquals("Creator", table.getValueAt(1, 2));
		click("btn_next");
		click("btn_import_run");
		String records = "SELECT CONCAT(Title, ' / ', Creator, ' / ', WorkYear) FROM OBJECTS WHERE Title IN ('Lighthouse at Night',"
			+ " 'Storm Light') ORDER BY Title";
		waitFor(() -> label("The import is complete."));
		assertEquals("[Lighthouse at Night / Ann Lens / 1901, Storm Light / Tom Gale / 1913]",
			ServerTestSupport.query(COLLECTION_DB, records).toString());
	}

	//--------------------------------------------------------------------------------------------
	// the databases: copied aside before the test, put back after it

	private static void backUp(String db) throws Exception
	{
		String bak = db + "_studio_bak";
		// "" runs without a default database, so every name is given in full. A backup left with
		// the same name is dropped first.
		ServerTestSupport.execute("", "DROP DATABASE IF EXISTS " + bak, "CREATE DATABASE " + bak);
		for (Object table : ServerTestSupport.query(db, "SHOW TABLES"))
		{
			// CREATE TABLE ... AS SELECT copies columns and rows but not keys or indexes. restore
			// therefore copies the rows back into the original tables instead of swapping tables.
			ServerTestSupport.execute("", "CREATE TABLE " + bak + "." + table + " AS SELECT * FROM " + db + "." + table);
		}
	}

	private static void restore(String db) throws Exception
	{
		String bak = db + "_studio_bak";
		List saved = ServerTestSupport.query(bak, "SHOW TABLES");
		for (Object table : ServerTestSupport.query(db, "SHOW TABLES"))
		{
			// Tables found in the backup get their rows back, and tables made during the tests are
			// dropped.
			if (saved.contains(table))
				ServerTestSupport.execute("", "DELETE FROM " + db + "." + table, "INSERT INTO " + db + "." + table + " SELECT * FROM " + bak + "." + table);
			else
				ServerTestSupport.execute("", "DROP TABLE " + db + "." + table);
		}
		ServerTestSupport.execute("", "DROP DATABASE " + bak);
	}

	//--------------------------------------------------------------------------------------------
	// driving the Studio's windows

	/**
	 * Starts Insight Studio as CollectionManager.main does behind its licence check, logs in and
	 * chooses that command (CollectionManagementCommandNode) under the master server on the splash.
	 */
	private static void startStudio(int command) throws Exception
	{
		startStudio(node -> node instanceof CollectionManagementCommandNode && ((CollectionManagementCommandNode)node).getCommand() == command);
	}

	/** Starts Insight Studio and opens that collection of the splash for editing. */
	private static void openCollection(String name) throws Exception
	{
		startStudio(node -> !(node instanceof CollectionManagementCommandNode) && node.toString().startsWith(name));
	}

	static void startStudio(Predicate<Object> choice) throws Exception
	{
		// what CollectionManager.main sets up before its licence check
		ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory()
		{
			public ResourceLoader getResourceLoader()
			{
				// InsightConstants.main is read each time a loader is wanted, so it must be set by
				// the time resources are loaded.
				return new InsightUserClient(InsightConstants.main.getUserServerAddress());
			}
		});
		EnhancedProperties settings = new EnhancedProperties();
		settings.load(CollectionManagerTest.class.getClassLoader().getResourceAsStream("InsightStudio.dat"));
		CollectionManager.USER_SERVER_ADDRESS = settings.getProperty("UserServerAddress1");
		CollectionManager.setLookAndFeel();
		CollectionManager.detectJavaVersion();
		CollectionConfiguration.DEFAULT_USER_NAME = ServerTestSupport.USER;
		CollectionConfiguration.DEFAULT_USER_PASSWORD = ServerTestSupport.PASSWORD;
		// and what runs after it
		CollectionManager.USER_SERVER_ADDRESS_LIST = InsightUtilities.getEnumeratedPropertyValues(settings, "UserServerAddress");
		MetadataToolFactory.setProperties(settings);
		// Runs off the test thread, which must drive the splash. As a daemon thread, a Studio left
		// running does not keep the JVM alive. A failure is only printed and shows here as a
		// timeout.
		Thread studio = new Thread(() ->
		{
			try
			{
				new CollectionManager();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}, "studio");
		studio.setDaemon(true);
		studio.start();

		// the splash: a command or a collection under the master server
		CollectionSelectionTreePanel selection = waitFor(() -> find(CollectionSelectionTreePanel.class));
		// the Studio clears a command chosen before it waits for one: choose it until the splash goes
		waitFor(() -> selection.isShowing() ? null : Boolean.TRUE, () ->
		{
			edt(() ->
			{
				JTree tree = selection.getTree();
				for (int row = 0; row < tree.getRowCount(); row++)
				{
					// getRowCount is read on every pass, so rows that appear through expansion are
					// expanded too.
					tree.expandRow(row);
				}
				for (int row = 0; row < tree.getRowCount(); row++)
				{
					Object node = tree.getPathForRow(row).getLastPathComponent();
					if (choice.test(node))
					{
						tree.setSelectionPath(tree.getPathForRow(row));
						if (node instanceof CollectionSelectionTreeNode)
						{
							// A collection is also handed over as the selected collections, while
							// a command needs only the selection path.
							selection.setSelectedCollections(new Vector(List.of(((CollectionSelectionTreeNode)node).getTci())));
						}
						selection.done();
					}
				}
			});
			return null;
		});

	}

	private static File picture(String name) throws Exception
	{
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().setColor(Color.BLUE);
		image.getGraphics().fillRect(20, 20, 200, 100);
		File file = new File(folder, name);
		ImageIO.write(image, "jpg", file);
		return file;
	}

	static void edt(Runnable r) throws Exception
	{
		// Runs and waits. That is why click does not use it: a click that opens a modal dialog
		// would block here.
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T waitFor(Callable<T> found) throws Exception
	{
		return waitFor(found, null);
	}

	/** Waits for found, doing again every two seconds till then (if given). */
	private static <T> T waitFor(Callable<T> found, Callable<Object> again) throws Exception
	{
		// 600 tries 100 ms apart, about a minute. again runs on tries 0, 20, 40 and so on, every
		// two seconds.
		for (int i = 0; i < 600; i++)
		{
			if (again != null && i % 20 == 0)
			{
				again.call();
			}
			T t = found.call();
			if (t != null)
			{
				return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * The first showing component of that type in any window, so with several of them, window
	 * order decides.
	 */
	static <T> T find(Class<T> type)
	{
		for (Window window : Window.getWindows())
		{
			List<Component> all = new ArrayList<Component>();
			collect(window, all);
			for (Component c : all)
			{
				if (type.isInstance(c) && c.isShowing())
				{
					return type.cast(c);
				}
			}
		}
		return null;
	}

	static void collect(Component c, List<Component> all)
	{
		// Depth first, and the component itself is included.
		all.add(c);
		if (c instanceof Container)
		{
			for (Component child : ((Container)c).getComponents())
			{
				collect(child, all);
			}
		}
	}

	/** The showing, enabled component of that name (the id of its panel element). */
	static Component component(String name) throws Exception
	{
		return component(name, true);
	}

	static Component component(String name, boolean enabled) throws Exception
	{
		return waitFor(() ->
		{
			for (Window window : Window.getWindows())
			{
				List<Component> all = new ArrayList<Component>();
				collect(window, all);
				for (Component c : all)
				{
					// With enabled false, a disabled component is accepted too.
					if (name.equals(c.getName()) && c.isShowing() && (c.isEnabled() || !enabled))
					{
						return c;
					}
				}
			}
			return null;
		});
	}

	/** The showing label of that text. */
	private static JLabel label(String text)
	{
		for (Window window : Window.getWindows())
		{
			List<Component> all = new ArrayList<Component>();
			collect(window, all);
			for (Component c : all)
			{
				if (c instanceof JLabel && c.isShowing() && text.equals(((JLabel)c).getText()))
				{
					return (JLabel)c;
				}
			}
		}
		return null;
	}

	static AbstractButton dialogButton(String text)
	{
		for (Window window : Window.getWindows())
		{
			List<Component> all = new ArrayList<Component>();
			collect(window, all);
			for (Component c : all)
			{
				if (c instanceof AbstractButton && c.isShowing() && text.equals(((AbstractButton)c).getText()))
				{
					return (AbstractButton)c;
				}
			}
		}
		return null;
	}

	/** File > Save, confirmed, till the collection is saved. */
	private static void saveTheCollection() throws Exception
	{
		menu("f_save");
		click("OK");
		waitFor(() -> label("The collection was saved."));
		click("OK");
	}

	/** Chooses that menu choice (its id) of the Studio's menus. */
	static void menu(String id) throws Exception
	{
		JMenuItem item = waitFor(() ->
		{
			for (Window window : Window.getWindows())
			{
				if (window.isShowing() && window instanceof JFrame && ((JFrame)window).getJMenuBar() != null)
				{
					JMenuBar bar = ((JFrame)window).getJMenuBar();
					for (int m = 0; m < bar.getMenuCount(); m++)
					{
						// Only the direct items of each top menu are searched, not submenus. The
						// cast assumes that the named component is a menu item.
						for (Component c : bar.getMenu(m).getMenuComponents())
						{
							if (id.equals(c.getName()) && c.isEnabled())
								return (JMenuItem)c;
						}
					}
				}
			}
			return null;
		});
		// Not waited on, as in click. The pause gives the chosen screen time to appear.
		SwingUtilities.invokeLater(() -> item.doClick());
		Thread.sleep(700);
	}

	static void type(String field, String text) throws Exception
	{
		JTextComponent c = (JTextComponent)component(field);
		edt(() -> c.setText(text));
	}

	static void click(String button) throws Exception
	{
		// OK and Yes are found by their text in any showing window, not by name.
		AbstractButton b = (button.equals("OK") || button.equals("Yes")) ? waitFor(() -> dialogButton(button)) : (AbstractButton)component(button);
		// later, not and wait: the click may open a modal dialog
		SwingUtilities.invokeLater(() -> b.doClick());
		// A fixed pause after every click lets the event thread act before the next lookup.
		Thread.sleep(700);
	}
}
