/*
 * Exercises the administration client's media tools: reserving media IDs, building and saving a
 * media batch, making its JPEG derivatives, cancelling a paused creator, source paths, copied
 * resolution settings and the publishing URL dialog. Each database test builds the database from
 * the sample script itself, as the class has no shared setup. Swing components and the media
 * creator are built on the event dispatch thread with invokeAndWait, while the derivative run
 * itself is called from the test thread or a worker thread. The instance fields carry objects and
 * measurements out of those Runnables, as anonymous classes cannot assign local variables.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.admin.AdminTestSupport;
import com.talrabex.insight.admin.InsightAdministrator;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.CollectionServerNode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import org.junit.Test;

/**
 * A media batch made in the media batch editor from image files and a mapping file, and its
 * JPEG derivatives made by the media creator.
 */
public class MediaCreationTest
{
	private static final String DB = "admin_test_media_creation";

	private CcMediaBatchEditComponent editComponent;
	private CcMediaCreator creator;
	private CcPublishMediaBatchUrlListDialog urlListDialog;
	private double lastUrlBottom;
	private int listHeight;

	@Test(timeout = 60000)
	public void reservesEachMediaIDOnce() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		CollectionServerConnector connector = AdminTestSupport.connectedCollectionServer(DB).getCollectionServer()
			.getCollectionServerConnector();
		// Each call reserves a new ID, so the second is one more than the first.
		long first = connector.getNextAvailableMediaID(1000);
		assertEquals(first + 1, connector.getNextAvailableMediaID(1000));
	}

	@Test(timeout = 120000)
	public void createsJpegDerivativesOfABatch() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		CollectionServerNode node = AdminTestSupport.connectedCollectionServer(DB);
		final CollectionServer server = node.getCollectionServer();

		File folder = Files.createTempDirectory("admin-media-test").toFile();
		File sources = new File(folder, "sources");
		File destination = new File(folder, "media");
		sources.mkdirs();
		for (int i = 1; i <= 2; i++)
		{
			// Two blank 1200 by 800 images, object1.jpg and object2.jpg, serve as sources.
			ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", new File(sources, "object" + i + ".jpg"));
		}
		// the mapping file names the image of each object: object key = file name without extension
		File mapping = new File(folder, "mapping.txt");
		try (PrintWriter out = new PrintWriter(mapping))
		{
			out.println("1=object1");
			out.println("2=object2");
		}

		// The batch belongs to collection 1 and takes the connector's next batch ID.
		final CcMediaBatch batch = new CcMediaBatch(Integer.valueOf(1), server.getCollectionServerConnector().getNextMediaBatchID(),
			node.getCollectionNode(Integer.valueOf(1)).getCollection());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				editComponent = (CcMediaBatchEditComponent)batch.getEditComponent();
			}
		});
		// the default JPEG 2000 profile: without an encoder licence, five JPEG resolutions
		for (int i = 0; i < editComponent.getProfileComboBox().getItemCount(); i++)
		{
			// Selects the profile whose index is -2, the same profile set as resProfileID in the
			// cancel test; with no match the selection stays unchanged.
			if (((CcBatchProfile)editComponent.getProfileComboBox().getItemAt(i)).getIndex() == -2)
				editComponent.getProfileComboBox().setSelectedIndex(i);
		}
		editComponent.getBatchNameField().setText("First batch");
		editComponent.getDestinationField().setText(destination.getPath());
		editComponent.getLogFileField().setText(new File(folder, "batch.log").getPath());
		editComponent.getMappingFileField().setText(mapping.getPath());
		// Sources are added, then the mapping is loaded, then objects are matched, in that order.
		batch.addSourceFiles(new File[] { sources });
		batch.loadMappingFileIntoEditComponent();
		batch.matchObjectsAndMedia();
		// Matching moves both files from the source list to the process list, leaving 2 and 0.
		assertEquals(2, editComponent.getProcessList().getModel().getSize());
		assertEquals(0, editComponent.getSourceFilesList().getModel().getSize());
		batch.save();
		assertEquals("[First batch]", AdminTestSupport.query(DB, "SELECT BatchName FROM CCMEDIABATCHES").toString());

		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				creator = new CcMediaCreator(server, batch);
			}
		});
		// Runs on the test thread and returns once the derivatives are written.
		creator.createDerivativeImages();

		// Sizes 0 to 4, each in its own SizeN folder under the batch's LPS directory.
		for (int size = 0; size < 5; size++)
		{
			File derivative = new File(destination, "Size" + size + "/" + batch.getLpsDir() + "/object1.jpg");
			assertTrue(derivative.getPath(), derivative.isFile());
		}
		BufferedImage smallest = ImageIO.read(new File(destination, "Size0/" + batch.getLpsDir() + "/object2.jpg"));
		// The smallest size's longer side is 96, so the 1200 by 800 source becomes 96 by 64.
		assertEquals(96, Math.max(smallest.getWidth(), smallest.getHeight()));
		// 10 rows are 2 images times 5 sizes.
		assertEquals("[10]", AdminTestSupport.query(DB, "SELECT COUNT(*) FROM IRIMAGEFILES WHERE Format = 'JPEG'").toString());
		assertEquals("[1, 1]", AdminTestSupport.query(DB, "SELECT ElementStatus FROM CCMEDIABATCHELEMENTS").toString());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				creator.dispose();
			}
		});
	}

	@Test(timeout = 60000)
	public void workerEndsWhenCancelledWhilePaused() throws Exception
	{
		AdminTestSupport.createCollectionDatabase(DB, "6.1", "com/talrabex/insight/admin/sample-collection.sql");
		CollectionServerNode node = AdminTestSupport.connectedCollectionServer(DB);
		final CollectionServer server = node.getCollectionServer();
		final CcMediaBatch batch = new CcMediaBatch(Integer.valueOf(1), server.getCollectionServerConnector().getNextMediaBatchID(),
			node.getCollectionNode(Integer.valueOf(1)).getCollection());
		// The batch is set up through its fields directly, with one element, instead of through
		// the edit component.
		batch.resProfileID = -2;
		batch.destDir = Files.createTempDirectory("admin-media-test").toString();
		batch.batchElements = new Vector();
		batch.batchElements.add(new CcMediaSourceRecord(batch.getCollection(), batch, 1, 0, "/images", "object1.jpg", -1, 0, "1", null, null));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				creator = new CcMediaCreator(server, batch);
			}
		});
		// Pausing before the worker starts makes it wait before its first element.
		creator.pause();
		Thread worker = new Thread(new Runnable()
		{
			public void run()
			{
				// Exceptions are swallowed because the test checks only that the thread ends.
				try { creator.createDerivativeImages(); } catch (Exception e) { }
			}
		});
		worker.setDaemon(true);
		worker.start();
		// the worker waits in the pause loop before the first element
		while (worker.isAlive() && worker.getState() != Thread.State.TIMED_WAITING) Thread.sleep(50);
		assertTrue(worker.isAlive());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				creator.cancel();
			}
		});
		// Up to 5 seconds are allowed for the cancelled worker to leave the pause loop and end.
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void fullSourcePathFollowsAChangedFilename()
	{
		// No collection or batch is needed; the full path joins directory and file name with
		// File.separator.
		CcMediaSourceRecord element = new CcMediaSourceRecord(null, null, 1, 0, "/images", "object1.jpg", -1, 0, "1", null, null);
		assertEquals("/images" + File.separator + "object1.jpg", element.getFullSrcFilepath());
		// After the rename, the full path gives the new file name, not the one from construction.
		element.setSrcFilename("object2.jpg");
		assertEquals("/images" + File.separator + "object2.jpg", element.getFullSrcFilepath());
	}

	@Test(timeout = 60000)
	public void editingTheJpegSettingsOfACopiedResolutionLeavesTheOriginalAsItWas() throws Exception
	{
		final CcBatchProfileResolution original = new CcBatchProfileResolution(null, 0, 2);
		// The JPEG settings are edited on the copy only.
		final CcBatchProfileResolution copy = original.getCopy();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				CcImageCreationSpecialSettingsJpegEditComponent edit =
					(CcImageCreationSpecialSettingsJpegEditComponent)copy.getJpegSettings().getEditComponent();
				edit.getJpegCompressionField().setText("40");
				copy.getJpegSettings().save();
			}
		});
		assertEquals(40, copy.getJpegSettings().jpegCompression);
		// The original keeps its compression of 15, so the copy's settings are not shared with it.
		assertEquals(15, original.getJpegSettings().jpegCompression);
	}

	@Test(timeout = 60000)
	public void theLastUrlOfALongPublishingListCanBeScrolledIntoView() throws Exception
	{
		// the copy instructions shown once a batch is published, as showBatchPublishingInstructions fills them
		final InsightAdministrator admin = AdminTestSupport.administrator();
		final StringBuffer urls = new StringBuffer();
		// 700 URL lines plus a last line without a trailing newline make the list long.
		for (int i = 1; i <= 700; i++)
			urls.append("Size 96:   http://127.0.0.1/media/" + i + "/\n");
		urls.append("SIDS:    http://127.0.0.1/media/last/");
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				urlListDialog = new CcPublishMediaBatchUrlListDialog(admin);
				urlListDialog.getUrlListTextArea().setText(urls.toString());
				urlListDialog.show();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JTextArea list = urlListDialog.getUrlListTextArea();
				try
				{
					// The view rectangle at the document's end marks the last line, and its bottom
					// is that line's lowest point.
					lastUrlBottom = list.modelToView(list.getDocument().getLength()).getMaxY();
				}
				catch (BadLocationException e)
				{
					throw new RuntimeException(e);
				}
				// The text area's own height, taken before the dialog is closed.
				listHeight = list.getHeight();
				urlListDialog.dispose();
			}
		});
		// The last line's bottom must lie within the area's height, so scrolling to the area's end
		// shows it.
		assertTrue(lastUrlBottom + " > " + listHeight, lastUrlBottom <= listHeight);
	}
}
