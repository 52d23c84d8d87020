/*
 * Walks one media through the uploader's web-service flow over HTTP. It creates a batch, sends the
 * image to the receiver and registers its resolution data as XML to get a Media. It then adds that
 * media to the batch as an element, posts the batch back and saves it to the editor. Next a
 * supplementary text file is uploaded for the media, found on disk under the data folder's media
 * directory and in LL_SUPPL_FILES, and deleted by id. Objects travel as JAXB XML strings in form
 * fields. The second test checks three refusals, each seen as the IllegalStateException that send
 * throws on a non-2xx status.
 */
package com.selmevia.orion.editor.controllers;

import static com.selmevia.orion.editor.EditorTestServer.COLLECTION;
import static com.selmevia.orion.editor.EditorTestServer.USER;
import static com.selmevia.orion.editor.EditorTestServer.get;
import static com.selmevia.orion.editor.EditorTestServer.post;
import static com.selmevia.orion.editor.EditorTestServer.send;
import static com.selmevia.orion.editor.EditorTestServer.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.jaxb.ImageResFileList;
import com.selmevia.orion.editor.EditorTestServer;
import com.selmevia.orion.editor.domain.jaxb.BatchSupplMediaList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXB;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The uploader's web services over HTTP: a media uploaded into a batch is saved to the editor and
 * gets a supplementary file, which /deleteSupplById deletes with its LL_SUPPL_FILES row; requests
 * without a valid ticket, or with the ticket of a user who is no editor user, are refused.
 */
public class UploaderWebServiceControllerTest {

	/**
	 * Common path prefix of the uploader web-service endpoints.
	 */
	private static final String WS = "/service/uploaderwebservice/";

	@BeforeClass
	public static void startServer() throws Exception {
		EditorTestServer.start();
	}

	@Test
	public void mediaUploadedIntoABatchIsSavedToTheEditorAndItsSupplementaryFileDeleted() throws Exception {
		String ticket = ticket(USER);
		String batchId = post(WS + "createMediaBatch", "collectionId", COLLECTION, "ticket", ticket);
		assertTrue(batchId, Long.parseLong(batchId) > 0);

		File jpeg = File.createTempFile("harbour", ".jpg");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// One file part is sent, and the receiver answers "1".
		assertEquals("1", post("/service/uploaderfilereceiver/server/file/upload/" + batchId, "collectionId", COLLECTION,
				"batchId", batchId, "Size0", jpeg));

		// Describes the uploaded file as a single resolution with its real 64x48 size; it is
		// marshalled into the list XML that addMediaFilesData takes as a form field.
		ImageResFile res = new ImageResFile();
		res.setSpsNum(1);
		res.setResFileName(jpeg.getName());
		res.setResolutionSize(0);
		res.setFormat("JPEG");
		res.setWidth(64);
		res.setHeight(48);
		res.setMediaType(1);
		StringWriter xml = new StringWriter();
		JAXB.marshal(new ImageResFileList(Collections.singletonList(res)), xml);
		Media media = JAXB.unmarshal(new StringReader(post(WS + "addMediaFilesData", "collectionId", COLLECTION,
				"batchId", batchId, "imageResFileList", xml.toString(), "ticket", ticket)), Media.class);
		assertTrue(media.getMediaId() > 0);

		// Query string for the GET lookups; the ticket is URL-encoded here because, unlike in the
		// multipart posts, it travels in the URL.
		String query = "?collectionId=" + COLLECTION + "&mediaBatchId=" + batchId + "&ticket="
				+ URLEncoder.encode(ticket, "UTF-8");
		// The batch is read back, given an element with status 1 that points at the new media, and
		// posted whole to updateMediaBatch before saveMediaToEditor is called for that media.
		MediaBatch batch = JAXB.unmarshal(new StringReader(get(WS + "getMediaBatchById" + query)), MediaBatch.class);
		MediaBatchElement element = new MediaBatchElement("", jpeg.getName());
		element.setElementStatus(1);
		element.setMedia(media);
		batch.addBatchElement(element);
		xml = new StringWriter();
		JAXB.marshal(batch, xml);
		post(WS + "updateMediaBatch", "collectionId", COLLECTION, "mediaBatch", xml.toString(), "ticket", ticket);

		// With one media saved, the service answers "1"; the media id is sent as a number and
		// turned into text by the form helper.
		assertEquals("1", post(WS + "saveMediaToEditor", "collectionId", COLLECTION, "batchId", batchId, "mediaId",
				media.getMediaId(), "mediaAutoEnabled", "true", "refImageOption", "0", "ticket", ticket));
		String medias = get(WS + "getMediasByBatch" + query);
		assertTrue(medias, medias.contains(jpeg.getName()));

		File notes = File.createTempFile("notes", ".txt");
		FileUtils.writeStringToFile(notes, "Photographed from the pier", "UTF-8");
		post("/service/uploaderfilereceiver/server/suppl/upload/" + media.getMediaId(), "collectionId", COLLECTION,
				"ticket", ticket, "suppl", notes);
		String suppl = get(WS + "getSupplMediasByBatch" + query);
		assertTrue(suppl, suppl.contains(notes.getName()));

		// The supplementary file is searched for by exact name through every subfolder of the
		// media folder, since TrueFileFilter lets the search descend into all directories.
		File mediaDir = new File(EditorTestServer.dataDir(), "media");
		assertEquals(1, FileUtils.listFiles(mediaDir, new NameFileFilter(notes.getName()), TrueFileFilter.TRUE).size());
		// The same listing is parsed as XML; its first item's first batch element supplies the id
		// that deleteSupplById takes as supplId.
		BatchSupplMediaList list = JAXB.unmarshal(new StringReader(suppl), BatchSupplMediaList.class);
		assertEquals(1, supplFileRows(notes.getName()));
		assertEquals("1", post(WS + "deleteSupplById", "collectionId", COLLECTION, "mediaId", media.getMediaId(), "supplId",
				list.getMediaSupplItems().get(0).getBatchElements().get(0).getBatchElementId(), "ticket", ticket));
		// The delete is checked three ways: the listing no longer names the file, the file is gone
		// from disk and its table row is gone.
		assertFalse(get(WS + "getSupplMediasByBatch" + query).contains(notes.getName()));
		assertEquals(0, FileUtils.listFiles(mediaDir, new NameFileFilter(notes.getName()), TrueFileFilter.TRUE).size());
		assertEquals(0, supplFileRows(notes.getName()));
	}

	/**
	 * Counts LL_SUPPL_FILES rows for a file name over a fresh connection to the server's database,
	 * with the name bound as a parameter.
	 */
	private static int supplFileRows(String fileName) throws Exception {
		try (Connection c = EditorTestServer.connect();
				PreparedStatement st = c.prepareStatement("SELECT COUNT(*) FROM LL_SUPPL_FILES WHERE fileName = ?")) {
			st.setString(1, fileName);
			ResultSet rs = st.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Each case expects send to throw IllegalStateException on the refusal; fail() throws
	 * AssertionError, which these catch blocks do not swallow.
	 */
	@Test
	public void requestsWithoutAValidTicketAreRefused() throws Exception {
		try {
			post(WS + "createMediaBatch", "collectionId", COLLECTION);
			fail("no ticket");
		} catch (IllegalStateException expected) {
		}
		HttpClient otherHost = new HttpClient();
		otherHost.getHostConfiguration().setLocalAddress(InetAddress.getByName("127.0.0.2"));
		try {
			send(otherHost, EditorTestServer.postMethod(WS + "createMediaBatch", "collectionId", COLLECTION, "ticket",
					ticket(USER)));
			fail("ticket used from another address");
		} catch (IllegalStateException expected) {
		}
		// ticket() builds the ticket from the shared secret and the key service alone, so a user
		// without an editor account still gets one; only the call that follows must be refused.
		String unknownUser = ticket("zed");
		try {
			post(WS + "createMediaBatch", "collectionId", COLLECTION, "ticket", unknownUser);
			fail("ticket of an unknown user");
		} catch (IllegalStateException expected) {
		}
	}
}
