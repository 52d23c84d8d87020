package com.talrabex.insight.client;

import com.sun.net.httpserver.HttpServer;
import com.talrabex.insight.client.groupworkspace.GroupWindow;
import com.talrabex.insight.core.util.CryptoHelper;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ServerTestSupport;
import com.talrabex.insight.server.TrinityCollectionInfo;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Starts the Insight client once per test run through InsightLauncher (which runs Insight.main on
 * its own thread), against the user and collection servers of ServerTestSupport and a web server for
 * the sample collection's media (the SPS URLs http://127.0.0.1:8080/media/...). The client reads
 * Insight.dat from its working folder (a new folder here) and logs in to the sample collection
 * with the settings DefaultUserName, DefaultUserPassword and DefaultCollectionToOpen.
 */
public class ClientTestSupport
{
	/** Port of the media URLs in the sample collection's IRSPS rows */
	public static final int MEDIA_PORT = 8080;

	static File workDir;
	static HttpServer mediaServer;
	static Insight insight;

	/** The paths the media web server was asked for */
	public static final java.util.List mediaRequests = java.util.Collections.synchronizedList(new java.util.ArrayList());

	public static synchronized Insight start() throws Exception
	{
		// the tests of other programs of this JVM (editor, studio, SDK) set their own main object
		InsightConstants.main = insight;
		if (insight != null)
			return waitForGroupWorkspace();

		ServerTestSupport.startUserServer();
		// the sample user may edit the records of the collection (its profile's privilege)
		ServerTestSupport.execute(ServerTestSupport.COLLECTION_DB, "UPDATE IRPROFILE SET EditPriv = 1 WHERE ProfileID = 1");
		startMediaServer();

		workDir = Files.createTempDirectory("insight-client-test").toFile();
		try (FileWriter dat = new FileWriter(new File(workDir, "Insight.dat")))
		{
			dat.write("UserServerAddress=127.0.0.1\nDebugLevel=" + Integer.getInteger("insight.debug", 0) + "\nHomeDir=" + workDir.getPath() + "\nTmpDir=" + workDir.getPath() + "\nCollectionDataDirectory=" + new File(workDir, "Collection-Files").getPath() + "\n"
				+ "DefaultUserName=" + ServerTestSupport.USER + "\n"
				+ "DefaultUserPassword=" + CryptoHelper.CORE_CRYPTO_HELPER.encrypt(ServerTestSupport.PASSWORD) + "\n"
				+ "DefaultCollectionToOpen=Sample Collection\n");
		}
		// the folder the client runs in (InsightUtilities reads user.dir once, when it loads; no setter)
		Field userDir = InsightUtilities.class.getDeclaredField("userDir");
		userDir.setAccessible(true);
		// The former folder is kept and put back once the client is up, so code that runs later
		// sees it again.
		Object runFolder = userDir.get(null);
		userDir.set(null, workDir.getPath());
		// and its temporary folder (InsightLauncher keeps its single instance port file there)
		InsightUtilities.setTmpDir(workDir.getPath());

		// as the installed client starts: InsightLauncher (single instance check) runs Insight.main on a thread of its own
		InsightLauncher.main(new String[0]);
		// The client's thread is not joined. Reaching the shown group workspace is the only sign
		// that the login succeeded.
		insight = waitForGroupWorkspace();
		userDir.set(null, runFolder);
		return insight;
	}

	/** Waits until the client has logged in and shows its group workspace. */
	static Insight waitForGroupWorkspace() throws Exception
	{
		// 1200 tries × 100 ms gives the client up to two minutes.
		for (int i = 0; i < 1200; i++)
		{
			Insight insight = (Insight)InsightConstants.main;
			if (insight != null && insight.getGroupWorkspace() != null && insight.getGroupWorkspace().getFrame() != null
				&& insight.getGroupWorkspace().getFrame().isShowing())
				return insight;
			Thread.sleep(100);
		}
		throw new IllegalStateException("the Insight client did not reach its group workspace");
	}

	/** Waits (at most a minute) until the condition holds. */
	public static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException
	{
		// 600 tries × 100 ms makes one minute.
		for (int i = 0; i < 600; i++)
		{
			if (condition.getAsBoolean())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Opens a group of the sample collection in the group workspace, as the file menu's open
	 * group command does, and waits until its thumbnails are there.
	 */
	public static GroupWindow openGroup(String groupName, int thumbnails) throws Exception
	{
		Insight insight = start();
		// the windows of earlier tests are closed first: a new window takes the active one's sort fields
		final java.util.Vector open = insight.getGroupWorkspace().getGroupWindowManager().getGroupWindows();
		// Windows are closed on the event thread. The loop only ends because closeGroup() takes
		// each window out of this vector.
		javax.swing.SwingUtilities.invokeAndWait(() ->
		{
			while (!open.isEmpty())
				((GroupWindow)open.lastElement()).closeGroup();
		});
		// The first selected collection is the sample collection, opened through
		// DefaultCollectionToOpen.
		TrinityCollectionInfo collection = (TrinityCollectionInfo)CollectionConfiguration.SELECTED_COLLECTIONS.get(0);
		final GroupWindow window = insight.getGroupWorkspace().getGroupWindowManager()
			.addGroupWindow(groupName, collection, collection.getVCID(), true);
		// The count must be exactly the one expected, so a group still loading does not pass.
		waitFor(groupName + " to show", () -> window.getGroupViewer().getThumbnailCount() == thumbnails);
		return window;
	}

	/** The texts the component and the components in it show. */
	public static java.util.List texts(java.awt.Component component)
	{
		java.util.List texts = new java.util.ArrayList();
		if (component instanceof javax.swing.JLabel && ((javax.swing.JLabel)component).getText() != null)
			texts.add(((javax.swing.JLabel)component).getText().replaceAll("<[^>]*>", "").trim());
		if (component instanceof javax.swing.text.JTextComponent)
		{
			javax.swing.text.JTextComponent text = (javax.swing.text.JTextComponent)component;
			try
			{
				texts.add(text.getDocument().getText(0, text.getDocument().getLength()).trim());
			}
			catch (javax.swing.text.BadLocationException exc)
			{
				throw new IllegalStateException(exc);
			}
		}
		// The component's own text comes before its children's, depth first. Labels and text
		// components are Containers too, so their children are visited as well.
		if (component instanceof java.awt.Container)
		{
			java.awt.Component[] children = ((java.awt.Container)component).getComponents();
			for (int i = 0; i < children.length; i++)
				texts.addAll(texts(children[i]));
		}
		return texts;
	}

	/** The image IDs of the window's thumbnails, in the order they are shown. */
	public static java.util.List imageIDs(GroupWindow window)
	{
		java.util.List ids = new java.util.ArrayList();
		for (int i = 0; i < window.getGroupViewer().getThumbnailCount(); i++)
			ids.add(Long.valueOf(window.getGroupViewer().getImageAt(i).getImageID()));
		return ids;
	}

	/** Serves a JPEG for every media URL: small ones for thumbnails, larger ones for the views. */
	static void startMediaServer() throws Exception
	{
		// The port is fixed because the media URLs in the sample data name 8080. Starting fails if
		// that port is already in use.
		mediaServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), MEDIA_PORT), 10);
		mediaServer.createContext("/media/", exchange ->
		{
			mediaRequests.add(exchange.getRequestURI().getPath());
			boolean thumb = exchange.getRequestURI().getPath().contains("/thumbs/");
			// Thumbnails get 96×72 images, every other media URL gets 640×480.
			byte[] jpeg = jpeg(thumb ? 96 : 640, thumb ? 72 : 480);
			exchange.getResponseHeaders().add("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, jpeg.length);
			exchange.getResponseBody().write(jpeg);
			exchange.close();
		});
		mediaServer.start();
	}

	public static byte[] jpeg(int width, int height) throws java.io.IOException
	{
		// The image is RGB without alpha, because ImageIO's JPEG writer does not take an alpha
		// channel.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.orange, width, height, Color.blue));
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
