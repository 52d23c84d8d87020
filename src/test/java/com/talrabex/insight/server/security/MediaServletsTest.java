/*
 * Runs the media web app once for the class and keeps a MediaSecurityHandler configured from the
 * same settings, so the tickets it encrypts are registered with the servlet as a collection server
 * would register them. Helpers build what each test needs: ticket registers a fresh ticket for a
 * resolution level, media and jp2 write files, and fetch checks a URL's status and returns its
 * body. The tests share the media root, so each writes under its own path.
 */
package com.talrabex.insight.server.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrabex.insight.server.EnhancedProperties;
import com.talrabex.insight.xmlgateway.WebTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The media web app over HTTP: the media security servlet (tickets registered as the collection
 * server registers them, media fetched with them, upload, delete), its IIIF-style front, and the
 * JPEG 2000 region extraction page (through the Kakadu stand-in).
 */
public class MediaServletsTest
{
	private static String servlet;
	private static MediaSecurityHandler collectionServerSide;

	@BeforeClass
	public static void start() throws Exception
	{
		servlet = WebTestSupport.start() + "/media/srvr";
		// Shares WebTestSupport.mediaSettings with the web app, so its registrations are accepted,
		// as the first test shows.
		collectionServerSide = new MediaSecurityHandler();
		collectionServerSide.configure(WebTestSupport.mediaSettings);
	}

	/** Registers a new ticket for the given resolution, as InsightSmartServer.getMediaTicket does. */
	private static String ticket(int maxResolution) throws Exception
	{
		String ticket = MediaSecurityHandler.generateTicket();
		// The ticket is bound to the handler's duration, the highest resolution level allowed and
		// the client address of these requests.
		String params = MediaSecurityUtilities.getRegisterTicketParams(ticket, collectionServerSide.getTicketDuration(), maxResolution, "127.0.0.1");
		MediaSecurityUtilities.registerTicket(servlet, collectionServerSide.encrypt(params));
		return ticket;
	}

	private static File media(String path, byte[] content) throws Exception
	{
		File file = new File(WebTestSupport.mediaRoot, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return file;
	}

	private static byte[] fetch(String url, int expectedStatus) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		assertEquals(url, expectedStatus, connection.getResponseCode());
		// HttpURLConnection's getInputStream throws for an error status, so bodies of statuses
		// from 400 up are read from the error stream.
		try (InputStream in = (expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream()))
		{
			return in.readAllBytes();
		}
	}

	private static File jp2(File file) throws Exception
	{
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(20, 20, 60, 40);
		file.getParentFile().mkdirs();
		// ImageIO.write returns false when no writer for the format is installed, so this fails
		// here rather than leaving a later request to fail on a missing file.
		assertTrue(ImageIO.write(image, "jpeg2000", file));
		return file;
	}

	@Test
	public void servesMediaOnlyForARegisteredTicketOfEnoughResolution() throws Exception
	{
		byte[] content = "a small picture".getBytes();
		media("Size1/harbour.jpg", content);
		media("Size4/harbour.jpg", content);
		// Level 2 allows the Size1 folder but not Size4, as the fourth request shows.
		String ticket = ticket(2);
		assertArrayEquals(content, fetch(servlet + "?mediafile=Size1/harbour.jpg&ticket=" + ticket, 200));
		fetch(servlet + "?mediafile=Size1/harbour.jpg&ticket=TNOTREGISTEREDATALL", 403);
		fetch(servlet + "?mediafile=Size1/harbour.jpg", 403);
		fetch(servlet + "?mediafile=Size4/harbour.jpg&ticket=" + ticket, 403);
		// A path climbing out of the media root with .. is refused even with a valid ticket.
		fetch(servlet + "?mediafile=Size1/../../MediaSecurityServlet.conf&ticket=" + ticket, 403);
		fetch(servlet + "?cmd=validate&ticket=" + ticket, 200);
		// a ticket encrypted with another secret is not registered
		EnhancedProperties otherSecret = new EnhancedProperties();
		otherSecret.putAll(WebTestSupport.mediaSettings);
		otherSecret.setProperty("MediaSecuritySecretKey", "another-secret");
		MediaSecurityHandler stranger = new MediaSecurityHandler();
		stranger.configure(otherSecret);
		String strangerTicket = MediaSecurityHandler.generateTicket();
		// getTicketParameter yields the whole name=value pair; its name is cut off so only the
		// value follows &ticket=.
		fetch(servlet + "?cmd=register&ticket=" + MediaSecurityUtilities.getTicketParameter(stranger.encrypt(
			MediaSecurityUtilities.getRegisterTicketParams(strangerTicket, 5, 5, "127.0.0.1"))).substring("ticket=".length()), 403);
		// The refused registration leaves the ticket unknown, so validating it fails too.
		fetch(servlet + "?cmd=validate&ticket=" + strangerTicket, 403);
	}

	@Test
	public void uploadsAndDeletesMediaWithTheSecurityKey() throws Exception
	{
		File local = new File(WebTestSupport.workDir, "upload/Size2/wheat.jpg");
		local.getParentFile().mkdirs();
		Files.write(local.toPath(), "wheat".getBytes());
		// Paths are taken relative to the upload folder, so the file lands at Size2/wheat.jpg
		// under the media root.
		MediaSecurityUtilities.uploadMediaFiles(Arrays.asList(local.getPath()), servlet, new File(WebTestSupport.workDir, "upload").getPath());
		File uploaded = new File(WebTestSupport.mediaRoot, "Size2/wheat.jpg");
		assertEquals("wheat", new String(Files.readAllBytes(uploaded.toPath())));

		// A wrong key still gets status 200, so only the file's existence shows the refusal.
		fetch(servlet + "?cmd=deletemedia&deletefile1=Size2/wheat.jpg&mediasecuritykey=wrong", 200);
		assertTrue(uploaded.exists());
		fetch(servlet + "?cmd=deletemedia&deletefile1=Size2/wheat.jpg&mediasecuritykey=" + WebTestSupport.mediaSettings.getProperty("MediaSecurityKey"), 200);
		assertFalse(uploaded.exists());
	}

	@Test
	public void deletesABookFolderButNotTheFolderALinkInItPointsTo() throws Exception
	{
		File kept = new File(WebTestSupport.workDir, "scans/leaf1.jpg");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "leaf".getBytes());
		File book = new File(WebTestSupport.mediaRoot, "Size3/voyage");
		book.mkdirs();
		// The link inside the book folder points outside the media root; deleting the folder must
		// remove the link, not what it points to.
		Files.createSymbolicLink(new File(book, "scans").toPath(), kept.getParentFile().toPath());

		// Naming the .book file, which is never created, deletes its whole folder.
		fetch(servlet + "?cmd=deletemedia&deletefile1=Size3/voyage/voyage.book&mediasecuritykey=" + WebTestSupport.mediaSettings.getProperty("MediaSecurityKey"), 200);
		assertFalse(book.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void servesABookPageFromItsZipAndLetsTheZipGo() throws Exception
	{
		File zip = new File(WebTestSupport.mediaRoot, "Size3/atlas/atlas_tif.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("atlas_0001.txt"));
			out.write("first leaf".getBytes());
		}
		// zip names the archive within the book's folder and page the entry, and level 5 covers
		// Size3; afterwards each entry of /proc/self/fd, which exists on Linux only, links to a
		// file this process holds open and is resolved with getCanonicalPath.
		assertEquals("first leaf", new String(fetch(servlet + "?mediafile=Size3/atlas/atlas.book&zip=atlas_tif.zip&page=atlas_0001.txt&ticket=" + ticket(5), 200)));
		// the servlet runs in this JVM: none of its open files is the zip any more
		for (File open : new File("/proc/self/fd").listFiles())
			assertFalse(zip + " is still open", open.getCanonicalPath().equals(zip.getPath()));
	}

	@Test
	public void rewritesAnIIIFRegionRequestToAJpeg2000Extract() throws Exception
	{
		jp2(new File(WebTestSupport.mediaRoot, "JP2K/TEST~SAMPLE~1/pictures/field.jp2"));
		// The IIIF region 10,20,50,40 is x, y, width and height, so a 50 by 40 pixel crop is
		// expected.
		String iiif = WebTestSupport.baseUrl + "/media/iiif/TEST~SAMPLE~1~pictures~field/10,20,50,40/full/0/default.jpg";
		BufferedImage region = ImageIO.read(new ByteArrayInputStream(fetch(iiif + "?ticket=" + ticket(5), 200)));
		assertEquals(50, region.getWidth());
		assertEquals(40, region.getHeight());
		// A level 4 ticket is one below what this region request needs.
		fetch(iiif + "?ticket=" + ticket(4), 403);
	}

	@Test
	public void extractsARegionOfAJpeg2000File() throws Exception
	{
		jp2(new File(WebTestSupport.jp2Source, "sample.jp2"));
		// x=5, y=10, w=30, h=20 gives a 30 by 20 image written to jp2Out as test.jpg, which the
		// page then shows.
		String[] page = WebTestSupport.get("/media/JPEG2KExtract?src=sample.jp2&x=5&y=10&w=30&h=20");
		assertTrue(page[1], page[1].contains("<img src=\"/media/temp/test.jpg\">") && !page[1].contains("<FONT COLOR=RED>"));
		BufferedImage region = ImageIO.read(new File(WebTestSupport.jp2Out, "test.jpg"));
		assertEquals(30, region.getWidth());
		assertEquals(20, region.getHeight());
		// A source naming a file above the source folder is refused with a message in the page.
		page = WebTestSupport.get("/media/JPEG2KExtract?src=../MediaSecurityServlet.conf");
		assertTrue(page[1], page[1].contains("Source file is outside the source directory"));
	}

	@Test
	public void readsTheResolutionFromTheMediaPathNotFromOtherParameters() throws Exception
	{
		jp2(new File(WebTestSupport.mediaRoot, "pictures/meadow.jp2"));
		// The path has no SizeN folder; back=/thumbs/ must not lower the level needed, so level 5
		// passes and level 4 is refused.
		String region = servlet + "?mediafile=pictures/meadow.jp2&x=0&y=0&width=20&height=20&back=/thumbs/&ticket=";
		fetch(region + ticket(5), 200);
		fetch(region + ticket(4), 403);
		media("pictures/meadow.txt", "a meadow".getBytes());
		// Likewise back=/MISC/ does not open a plain file outside a SizeN folder, even to level 5.
		fetch(servlet + "?mediafile=pictures/meadow.txt&back=/MISC/&ticket=" + ticket(5), 403);
	}

	@Test
	public void takesSidRequestsOnlyToTheServerTheSidMarkerNames() throws Exception
	{
		EnhancedProperties settings = new EnhancedProperties();
		settings.putAll(WebTestSupport.mediaSettings);
		settings.setProperty("SidUrlMarker", "sid.example.org/lizardtech/");
		MediaSecurityHandler handler = new MediaSecurityHandler();
		handler.configure(settings);
		// The request is a Proxy whose every method returns null; the first call below succeeds
		// with it, so that path needs no request data.
		Context ctx = new Context((HttpServletRequest)Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null), null, null);
		// A media path starting with the marker is turned into an http URL of the SID server.
		assertEquals("http://sid.example.org/lizardtech/iserv?img=a.sid",
			handler.getMediaFile(ctx, servlet + "?mediafile=sid.example.org/lizardtech/iserv?img=a.sid"));
		try
		{
			// Here the marker appears only after another host name, so this must throw.
			handler.getMediaFile(ctx, servlet + "?mediafile=mirror.example.org/sid.example.org/lizardtech/iserv?img=a.sid");
			// fail throws an AssertionError, an Error rather than an Exception, so the catch below
			// cannot swallow it.
			fail("a media path naming another host was taken as a SID request");
		}
		catch (Exception expected)
		{
		}
	}
}
