/*
 * Drives the media processor end to end over HTTP on the shared test server. A register call
 * answers a Java-serialized ticket, and an upload carrying that ticket answers a serialized list
 * of stored image files. An upload without a ticket gets 403. The register call has to come first,
 * because the upload query carries its ticket.
 */
package com.selmevia.fileprocessing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.orion.editor.EditorTestServer;
import com.talrabex.insight.server.ImageFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.ObjectInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.junit.Test;

/**
 * The media processor (MediaUploadHandler at /orion/mediaprocessor) stores an uploaded image in
 * its resolutions for the holder of an upload ticket, and refuses uploads without one.
 */
public class MediaUploadHandlerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void anUploadIsStoredInItsResolutions() throws Exception {
		String processor = EditorTestServer.start() + "/mediaprocessor";
		HttpClient client = new HttpClient();
		GetMethod register = new GetMethod(processor + "?cmd=register&collectionId=test~1~1&batchId=3&userId=5"
				+ "&supportedFormats=jpg,tif");
		assertEquals(200, client.executeMethod(register));
		// The register body is a serialized String object, not plain text, so it is read with
		// ObjectInputStream.
		String ticket = (String) new ObjectInputStream(register.getResponseBodyAsStream()).readObject();
		register.releaseConnection();

		File jpeg = File.createTempFile("mill", ".jpg");
		ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		PostMethod upload = EditorTestServer.postMethod("/mediaprocessor?cmd=uploadmedia&ticket=" + ticket, "file", jpeg);
		assertEquals(200, client.executeMethod(upload));
		List<ImageFile> files = (List<ImageFile>) new ObjectInputStream(upload.getResponseBodyAsStream()).readObject();
		upload.releaseConnection();

		// One 800x600 upload yields five stored files; each URL is opened as a local path, and the
		// decoded width must match the width reported for it.
		assertEquals(5, files.size());
		for (ImageFile file : files) {
			BufferedImage stored = ImageIO.read(new File(file.URL));
			assertEquals(file.imageSize.width, stored.getWidth());
		}
		// Only the first and fifth entries are compared: the first must be the narrower.
		assertTrue(files.get(0).imageSize.width < files.get(4).imageSize.width);

		// Same file and endpoint but no ticket parameter, so the processor must answer 403 instead
		// of storing it.
		PostMethod refused = EditorTestServer.postMethod("/mediaprocessor?cmd=uploadmedia", "file", jpeg);
		assertEquals(403, client.executeMethod(refused));
		refused.releaseConnection();
	}
}
