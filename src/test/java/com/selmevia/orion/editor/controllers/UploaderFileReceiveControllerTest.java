/*
 * Exercises the uploader's file receiver through the shared server with multipart posts. Each test
 * gets a ticket for the seeded user, creates a batch through the web service and uploads a CSV to
 * the receiver under that batch id. It then reads the result back through another web-service
 * call. The receiver answers the number of rows it took in as text. The batch id returned by the
 * first call appears both in the upload path and as a form field.
 */
package com.selmevia.orion.editor.controllers;

import static com.selmevia.orion.editor.EditorTestServer.COLLECTION;
import static com.selmevia.orion.editor.EditorTestServer.USER;
import static com.selmevia.orion.editor.EditorTestServer.post;
import static com.selmevia.orion.editor.EditorTestServer.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selmevia.orion.editor.EditorTestServer;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The uploader's file receiver over HTTP: a data file uploaded for a batch becomes records of the
 * batch, an authority file uploaded for an authority batch becomes authorities.
 */
public class UploaderFileReceiveControllerTest {

	/**
	 * ticket() and post() would also start the server on demand; calling start() here brings it up
	 * before the first test runs.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		EditorTestServer.start();
	}

	@Test
	public void dataFileUploadedForABatchBecomesRecordsOfTheBatch() throws Exception {
		String ticket = ticket(USER);
		String batchId = post("/service/uploaderwebservice/createMediaBatch", "collectionId", COLLECTION, "ticket", ticket);
		// The batch id in the file name gives each upload its own temp file name.
		File csv = new File(FileUtils.getTempDirectory(), "works-" + batchId + ".csv");
		FileUtils.writeStringToFile(csv, "title,filename\nSunrise over the bay,sunrise.jpg\nOld harbour,harbour.jpg\n",
				"UTF-8");

		// A header row plus two data rows, so the receiver answers "2"; recordAutoEnabled is sent
		// as the string "true".
		assertEquals("2", post("/service/uploaderfilereceiver/file/data/upload/" + batchId, "collectionId", COLLECTION,
				"batchId", batchId, "recordAutoEnabled", "true", "ticket", ticket, "dataFile", csv));

		String records = post("/service/uploaderwebservice/getRecordsByBatch", "collectionId", COLLECTION,
				"mediaBatchId", batchId, "ticket", ticket);
		assertTrue(records, records.contains("Sunrise over the bay") && records.contains("Old harbour"));
	}

	@Test
	public void authorityFileUploadedForAnAuthorityBatchBecomesAuthorities() throws Exception {
		String ticket = ticket(USER);
		// Creating an authority batch takes the authority name and answers the new batch id as the
		// body.
		String batchId = post("/service/uploaderwebservice/authorityBatches", "collectionId", COLLECTION, "authorityName",
				"creator", "ticket", ticket);
		File csv = new File(FileUtils.getTempDirectory(), "creators-" + batchId + ".csv");
		FileUtils.writeStringToFile(csv, "name\nJane Doe\nJohn Roe\n", "UTF-8");

		assertEquals("2", post("/service/uploaderfilereceiver/file/authority/upload/" + batchId, "collectionId",
				COLLECTION, "batchId", batchId, "authorityName", "creator", "ticket", ticket, "dataFile", csv));

		// The lookup passes as entityTypeName the same name given as authorityName at upload, plus
		// the batch id, and both names must appear in the answer.
		String authorities = post("/service/uploaderwebservice/authoritiesByName", "collectionId", COLLECTION, "batchId",
				batchId, "entityTypeName", "creator", "ticket", ticket);
		assertTrue(authorities, authorities.contains("Jane Doe") && authorities.contains("John Roe"));
	}
}
