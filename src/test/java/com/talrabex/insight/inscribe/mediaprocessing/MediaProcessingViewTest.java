/*
 * Writes a blank 1200 by 900 JPEG into a temporary directory and redirects the view's static
 * processed-media directory there. It processes the image through the view and waits for five LPS
 * file rows. It then checks the import status, that new SPS rows appeared, and that each recorded
 * name is a JPEG file under that directory. The second test passes a result with no sizes straight
 * to the manager and expects -1 and an unchanged SPS row count.
 */
package com.talrabex.insight.inscribe.mediaprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.personalcollections.mediacreation.ProcessedMediaResults;
import com.talrabex.insight.inscribe.InscribeTestSupport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Media processing: a chosen image is made into its sizes (no JPEG 2000 ones without the encoder's
 * licence) and saved as a new medium of the collection, with its LPS and SPS records.
 */
public class MediaProcessingViewTest
{
	/**
	 * Names of files whose LPS row is marked 'LPS', smallest resolution first; its row count tells
	 * the test when processing is done.
	 */
	static final String FILES = "SELECT FileName FROM IRIMAGEFILES INNER JOIN IRLPS ON IRLPS.LPSid = IRIMAGEFILES.LPSid"
		+ " WHERE IRLPS.LPS = 'LPS' ORDER BY ResolutionSize";

	@Test
	public void makesAndSavesTheSizesOfAChosenImage() throws Exception
	{
		InscribeTestSupport.start();
		File dir = Files.createTempDirectory("media-processing").toFile();
		File image = new File(dir, "photo.jpg");
		ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", image);
		String processedDir = MediaProcessingView.PROCESSED_MEDIA_DIR;
		// The field is static and shared by every test in this JVM, so its old value is kept here
		// and put back in finally.
		MediaProcessingView.PROCESSED_MEDIA_DIR = new File(dir, "Processed-Media").getPath();
		MediaProcessingWindow window = InscribeTestSupport.command("command-media-processing", MediaProcessingWindow.class);
		try
		{
			MediaProcessingView view = (MediaProcessingView)window.getContentPane().getComponent(0);
			int spsBefore = InscribeTestSupport.query("SELECT SPSNum FROM IRSPS").size();
			InscribeTestSupport.onEdt(() -> {
				view.addToProcessList(image);
				view.processClicked();
			});
			// Polls until five rows exist, then queries again for the list it asserts on.
			InscribeTestSupport.waitFor(() -> InscribeTestSupport.query(FILES).size() == 5);

			List files = InscribeTestSupport.query(FILES);
			assertEquals(5, files.size());
			assertEquals(3, view.getMediaImportStatus());
			// the status texts of its media elements come from the PCMWizard bundle of the user server
			assertEquals("done", MediaImportElement.COMPLETE_LIT);
			assertTrue(InscribeTestSupport.query("SELECT SPSNum FROM IRSPS").size() > spsBefore);
			for (Object name : files)
			{
				// Files.walk searches every depth below the temporary directory, so a size may be
				// written into any subfolder of it.
				assertTrue(name + " made", Files.walk(dir.toPath()).anyMatch(p -> p.getFileName().toString().equals(name)));
				assertTrue(name.toString().endsWith(".jpg"));
			}
		}
		finally
		{
			MediaProcessingView.PROCESSED_MEDIA_DIR = processedDir;
			InscribeTestSupport.close(window);
		}
	}

	@Test
	public void makesNoSpsRecordsForAResultWithoutSizes() throws Exception
	{
		InscribeTestSupport.start();
		int spsBefore = InscribeTestSupport.query("SELECT SPSNum FROM IRSPS").size();
		assertEquals(-1, MediaProcessingManager.getInstance().createSpsRecords(Arrays.asList(new ProcessedMediaResults(null))));
		assertEquals(spsBefore, InscribeTestSupport.query("SELECT SPSNum FROM IRSPS").size());
	}
}
