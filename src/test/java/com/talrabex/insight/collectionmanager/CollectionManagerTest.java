package com.talrabex.insight.collectionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.CollectionSelectionTreePanel;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.client.collectionmanagement.CollectionManagementCommandNode;
import com.talrabex.insight.core.iface.ResourceLoader;
import com.talrabex.insight.core.iface.ResourceLoaderFactory;
import com.talrabex.insight.core.insightwizard.gui.swing.InsightWizardMainWindow;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.core.util.ResourceBundleManager;
import com.talrabex.insight.sdk.LocalSdkServicesTest;
import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.server.InsightUserClient;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;
import com.talrabex.insight.xmlgateway.WebTestSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Insight Studio creating a collection, as a collection builder does: CollectionManager is
 * started behind its licence check against the user and collection servers of
 * ServerTestSupport (and the media servlet of WebTestSupport), "Create New Collection" is chosen
 * on the splash, and the wizard makes a catalogue template with fields, saves it, creates the
 * collection, and processes, uploads and publishes a media batch of image files.  The user and
 * collection databases are restored afterwards.
 */
public class CollectionManagerTest
{
	private static final String COLLECTION_DB = ServerTestSupport.COLLECTION_DB;
	private static final String USERS_DB = ServerTestSupport.USERS_DB;

	private static File folder;
	private static Object previousMain;

	@BeforeClass
	public static void startTheServers() throws Exception
	{
		ServerTestSupport.startUserServer();
		String mediaServlet = WebTestSupport.start() + "/media/srvr";
		backUp(COLLECTION_DB);
		backUp(USERS_DB);
		EnhancedProperties media = new EnhancedProperties();
		media.putAll(WebTestSupport.mediaSettings);
		media.setProperty("MediaSecurityServletUrl", mediaServlet);
		ServerTestSupport.setMediaSecurity(media);
		// the collection server as a master server of the user server, jdoe a Studio user there
		ServerTestSupport.execute(USERS_DB, "INSERT INTO Collections (ServerID, InstitutionID, CollectionID, CollectionName,"
			+ " ServerAddress, ServerPort, Type) VALUES (2, 'TEST', 'SERVER', 'Local Collection Server', '127.0.0.1', "
			+ ServerTestSupport.collectionPort() + ", 2)");
		ServerTestSupport.execute(COLLECTION_DB, "UPDATE IRUSERS SET ServerPrivileges = 96 WHERE LoginName = 'jdoe'");

		folder = Files.createTempDirectory("insight-studio").toFile();
		CoreUtilities.setUserHomeDir(folder.getPath());
		InsightUtilities.setUserHomeDir(folder.getPath());
		previousMain = InsightConstants.main;
	}

	@After
	public void closeTheStudio()
	{
		for (Window window : Window.getWindows())
		{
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
		LocalSdkServicesTest.forgetCollectionBuildingManagers();
	}

	@Test
	public void createsACollectionWithTemplateFieldsAndPublishedMedia() throws Exception
	{
		File boats = picture("boats.jpg");
		File lighthouse = picture("lighthouse.jpg");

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
		assertTrue(((AbstractButton)component("btn_next")).isEnabled());
		JComboBox fieldType = (JComboBox)component("field_type");
		edt(() -> fieldType.setSelectedItem(fieldType.getItemAt(2)));
		click("btn_next");
		click("btn_next");
		click("Title");
		click("btn_next");
		click("btn_next");
		waitFor(() -> ServerTestSupport.query(COLLECTION_DB, "SELECT StandardID FROM SLSTANDARDSLOOKUP"
			+ " WHERE StandardName = 'Harbour Template' AND IsTemplate = 1").isEmpty() ? null : Boolean.TRUE);
		assertEquals("[Photographer, Title, Year]", ServerTestSupport.query(COLLECTION_DB, "SELECT DisplayName FROM IRFIELDS"
			+ " WHERE FieldID IN (SELECT FieldID FROM ISENTITYFIELDS WHERE EntityTypeID IN (SELECT EntityTypeID FROM"
			+ " ISTEMPLATEENTITYTYPEMAP WHERE TemplateID = (SELECT StandardID FROM SLSTANDARDSLOOKUP WHERE StandardName ="
			+ " 'Harbour Template'))) ORDER BY DisplayName").toString());
		assertEquals("[2]", ServerTestSupport.query(COLLECTION_DB, "SELECT FieldType FROM IRFIELDS WHERE DisplayName = 'Year'"
			+ " AND UniqueCollectionID IS NULL").toString());

		// the collection itself, on the collection server and the user server
		click("btn_next");
		click("btn_next");
		waitFor(() -> dialogButton("OK"));
		click("OK");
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
		edt(() ->
		{
			chooser.setSelectedFiles(new File[] { boats, lighthouse });
			chooser.approveSelection();
		});
		click("btn_media_process");
		String media = "SELECT FileName FROM IRIMAGEFILES WHERE ResolutionSize = 0 AND ImageID IN (SELECT MediaID FROM"
			+ " IRCOLLECTIONMEDIAMAP WHERE UniqueCollectionID = " + uid.get(0) + ") ORDER BY FileName";
		waitFor(() -> ServerTestSupport.query(COLLECTION_DB, media).size() == 2 ? Boolean.TRUE : null);
		assertEquals("[boats.jpg, lighthouse.jpg]", ServerTestSupport.query(COLLECTION_DB, media).toString());
		assertTrue(Files.walk(WebTestSupport.mediaRoot.toPath()).anyMatch(p -> p.getFileName().toString().equals("boats.jpg")));

		// linked to record keys of the first field by a mapping file (file name, tab, key)
		File links = new File(folder, "links.txt");
		Files.write(links.toPath(), "boats.jpg\tH-1\nlighthouse.jpg\tH-2\n".getBytes());
		JTabbedPane tabs = (JTabbedPane)component("media_tabs");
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
		assertEquals(2, ServerTestSupport.query(COLLECTION_DB, "SELECT ImageID FROM IRGROUPIMAGEMAP WHERE GroupID = (SELECT GroupID"
			+ " FROM IRGROUPS WHERE UniqueCollectionID = " + uid.get(0) + ")").size());
	}

	//--------------------------------------------------------------------------------------------
	// the databases: copied aside before the test, put back after it

	private static void backUp(String db) throws Exception
	{
		String bak = db + "_studio_bak";
		ServerTestSupport.execute("", "DROP DATABASE IF EXISTS " + bak, "CREATE DATABASE " + bak);
		for (Object table : ServerTestSupport.query(db, "SHOW TABLES"))
		{
			ServerTestSupport.execute("", "CREATE TABLE " + bak + "." + table + " AS SELECT * FROM " + db + "." + table);
		}
	}

	private static void restore(String db) throws Exception
	{
		String bak = db + "_studio_bak";
		List saved = ServerTestSupport.query(bak, "SHOW TABLES");
		for (Object table : ServerTestSupport.query(db, "SHOW TABLES"))
		{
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

	/** Starts the Studio as above and chooses the first node of the splash's tree that is the chosen one. */
	static void startStudio(java.util.function.Predicate<Object> chosen) throws Exception
	{
		// what CollectionManager.main sets up before its licence check
		ResourceBundleManager.setResourceLoaderFactory(new ResourceLoaderFactory()
		{
			public ResourceLoader getResourceLoader()
			{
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

		// the splash: "Create New Collection" under the master server, chosen again while the Studio has not
		// taken it (the splash clears a command chosen before it waits for one), until a wizard shows
		CollectionSelectionTreePanel selection = waitFor(() -> find(CollectionSelectionTreePanel.class));
		waitFor(() ->
		{
			edt(() ->
			{
				JTree tree = selection.getTree();
				for (int row = 0; row < tree.getRowCount(); row++)
				{
					tree.expandRow(row);
				}
				for (int row = 0; row < tree.getRowCount() && selection.getCollectionManagementCommand() == null && !selection.isSelectionMade(); row++)
				{
					if (chosen.test(tree.getPathForRow(row).getLastPathComponent()))
					{
						tree.setSelectionPath(tree.getPathForRow(row));
						selection.done();
					}
				}
			});
			return find(InsightWizardMainWindow.class);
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
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T waitFor(Callable<T> found) throws Exception
	{
		for (int i = 0; i < 600; i++)
		{
			T t = found.call();
			if (t != null)
			{
				return t;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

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
					if (name.equals(c.getName()) && c.isShowing() && (c.isEnabled() || !enabled))
					{
						return c;
					}
				}
			}
			return null;
		});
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

	static void type(String field, String text) throws Exception
	{
		JTextComponent c = (JTextComponent)component(field);
		edt(() -> c.setText(text));
	}

	static void click(String button) throws Exception
	{
		AbstractButton b = (button.equals("OK")) ? waitFor(() -> dialogButton("OK")) : (AbstractButton)component(button);
		// later, not and wait: the click may open a modal dialog
		SwingUtilities.invokeLater(() -> b.doClick());
		Thread.sleep(700);
	}
}
