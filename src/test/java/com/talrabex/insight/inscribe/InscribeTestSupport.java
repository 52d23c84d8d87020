package com.talrabex.insight.inscribe;

import com.talrabex.insight.client.CollectionConfiguration;
import com.talrabex.insight.client.InsightConstants;
import com.talrabex.insight.inscribe.editor.DataEditorWindow;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.inscribe.EntityIndexer;

import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts Inscribe once per test run, as a cataloguer does: the user and collection servers of
 * ServerTestSupport, with the sample collection made Inscribe-enabled (entity types Work and
 * Person, indexed by EntityIndexer), then the editor itself from behind its licence check (the
 * setup main does before the check, then the InsightMede constructor, which logs in as jdoe and
 * opens the sample collection).  Its settings and saved files go to a temporary home folder.
 */
public class InscribeTestSupport
{
	/**
	 * Set once and shared by every test class in the JVM.
	 */
	static MedeWorkspace workspace;

	/**
	 * Synchronized and returns at once after the first call, so each test class can call it in its
	 * setup.
	 */
	public static synchronized MedeWorkspace start() throws Exception
	{
		if (workspace != null) return workspace;
		ServerTestSupport.startUserServer();
		String db = ServerTestSupport.COLLECTION_DB;
		try (InputStream in = InscribeTestSupport.class.getResourceAsStream("sample-inscribe.sql"))
		{
			StringBuilder sql = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
			{
				// Comment lines are dropped before splitting, so a semicolon inside a comment
				// cannot end a statement.
				if (!line.trim().startsWith("--")) sql.append(line).append('\n');
			}
			// A statement ends only at a semicolon followed by whitespace up to a newline;
			// semicolons elsewhere in a line stay in the statement.
			ServerTestSupport.execute(db, sql.toString().split(";\\s*\n"));
		}
		new EntityIndexer(Integer.valueOf(1), true, true, false, null, 100, 1, null, null, "yyyy-MM-dd", null, true, false, 0, db,
			DatabaseConnectorGenerator.getCustomGenerator(ServerTestSupport.settings("server/CollectionServer1.dat"))).go();
		ServerTestSupport.execute(ServerTestSupport.USERS_DB, "UPDATE Collections SET MedeEnabled = 1");
		// as the server does after the collection is indexed anew
		ServerTestSupport.collectionServer().setMedeEnabled();
		// Cached entity information and caches are cleared, so the newly loaded entity types are
		// read again.
		ServerTestSupport.collectionServer().getMedePublisher().clearEntityInfo();
		ServerTestSupport.collectionServer().clearEntityCaches();

		// what InsightMede.main sets up before its licence check
		Debug.setDebugLevel(Integer.getInteger("inscribe.debug", 0));
		// A temporary home keeps the editor's settings and saved layouts out of the real user
		// home.
		InsightUtilities.setUserHomeDir(Files.createTempDirectory("inscribe-home").toString());
		InsightMede.setLookAndFeel();
		InsightMede.setupImageCache();
		// These defaults let the constructor log in and open the collection without asking.
		CollectionConfiguration.DEFAULT_COLLECTION_TO_OPEN = "Sample Collection";
		CollectionConfiguration.DEFAULT_USER_NAME = ServerTestSupport.USER;
		CollectionConfiguration.DEFAULT_USER_PASSWORD = ServerTestSupport.PASSWORD;
		// and what runs after it
		new InsightMede();
		workspace = (MedeWorkspace)((InsightMede)InsightConstants.main).getMediaWorkspace();
		// the workspace opens the editor of the preferred record type as it comes up
		waitFor(() -> editor("Work") != null);
		return workspace;
	}

	/** Publishes the approved changes of the sample collection now (the server does it every few minutes). */
	public static void publish()
	{
		ServerTestSupport.collectionServer().publishImmediately(Integer.valueOf(1), true);
	}

	public static void execute(String sql) throws Exception
	{
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, sql);
	}

	public static List query(String sql) throws Exception
	{
		return ServerTestSupport.query(ServerTestSupport.COLLECTION_DB, sql);
	}

	/** The open data editor window of an entity type. */
	public static DataEditorWindow editor(String entityTypeName)
	{
		for (Object window : ((MedeDesktopPane)workspace.getDesktop()).getMedeWindows())
		{
			if (window instanceof DataEditorWindow && ((DataEditorWindow)window).getEntityType().getName().equals(entityTypeName))
				return (DataEditorWindow)window;
		}
		return null;
	}

	/** Sends a menu command to the workspace and returns the open window of the given class. */
	public static <T> T command(String command, Class<T> windowClass) throws Exception
	{
		// The window is found only if the command opens it before actionPerformed returns;
		// otherwise null.
		onEdt(() -> workspace.actionPerformed(new java.awt.event.ActionEvent(workspace, 0, command)));
		for (Object window : ((MedeDesktopPane)workspace.getDesktop()).getMedeWindows())
		{
			if (windowClass.isInstance(window)) return windowClass.cast(window);
		}
		return null;
	}

	public static void close(MedeWindow window) throws Exception
	{
		onEdt(() -> window.closeWindow());
	}

	public static void onEdt(Runnable task) throws Exception
	{
		// invokeAndWait throws an Error when called on the event dispatch thread, so the task runs
		// directly there.
		if (SwingUtilities.isEventDispatchThread()) task.run();
		else SwingUtilities.invokeAndWait(task);
	}

	/** Waits (up to 20 s) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// 200 polls of 100 ms each; after that it returns quietly, and an exception from the
		// condition ends the wait.
		for (int i = 0; i < 200 && !Boolean.TRUE.equals(condition.call()); i++) Thread.sleep(100);
	}

	/** Answers the next file dialog with the given file, as the user picking it. */
	public static void answerFileDialog(File file)
	{
		// The file dialog is modal, so it is answered from another thread; it gives up silently
		// after 300 polls, about 30 s.
		new Thread(() -> {
			try
			{
				for (int i = 0; i < 300; i++)
				{
					Thread.sleep(100);
					for (Window window : Window.getWindows())
					{
						if (window instanceof FileDialog && window.isShowing())
						{
							FileDialog dialog = (FileDialog)window;
							// Hiding the dialog closes it as if confirmed, with the directory and
							// file set just before.
							dialog.setDirectory(file.getParent() + File.separator);
							dialog.setFile(file.getName());
							dialog.setVisible(false);
							return;
						}
					}
				}
			}
			catch (InterruptedException exc) {}
		}).start();
	}

	/** Answers the next message or option dialog with its option at the index; gives its message. */
	public static Future<Object> answerOptionPane(int option)
	{
		// Completed with the dialog's message, or with null if no dialog shows within about 30 s.
		CompletableFuture<Object> message = new CompletableFuture<Object>();
		new Thread(() -> {
			try
			{
				for (int i = 0; i < 300 && !message.isDone(); i++)
				{
					Thread.sleep(100);
					for (Window window : Window.getWindows())
					{
						// The option pane is expected as the first component of the dialog's
						// content pane.
						if (window instanceof JDialog && window.isShowing()
							&& ((JDialog)window).getContentPane().getComponent(0) instanceof JOptionPane)
						{
							JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
							message.complete(pane.getMessage());
							Object[] options = pane.getOptions();
							// With standard buttons there is no options array, and the value is
							// the Integer index itself, e.g. 0 for OK or Yes.
							SwingUtilities.invokeLater(() -> pane.setValue(options != null ? options[option] : Integer.valueOf(option)));
							// break leaves only the window loop; the isDone check then ends the
							// polling.
							break;
						}
					}
				}
			}
			catch (InterruptedException exc) {}
			// Has no effect when the message was already given.
			message.complete(null);
		}).start();
		return message;
	}
}
