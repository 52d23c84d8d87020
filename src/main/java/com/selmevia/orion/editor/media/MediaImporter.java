package com.selmevia.orion.editor.media;

import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.insight.core.domain.User;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.domain.service.Editor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports files into the editor as media: supplemental files of a media go through the media
 * processor and are recorded in the media's batch and document.
 */
public class MediaImporter {

	public static final String DEFAULT_BATCH_NAME = "Default batch";

	private final Editor editor;

	public MediaImporter(Editor editor) {
		this.editor = editor;
	}

	/**
	 * The user's default batch of the collection, made when missing.
	 */
	public long getDefaultBatchId(Collection collection, User user) throws Exception {
		// Each user has their own default batch, e.g. "Default batch 42" for user id 42.
		String name = DEFAULT_BATCH_NAME + " " + user.getId();
		MediaBatch batch = new MediaBatchService().getMediaBatchByName(name, collection);
		if (batch == null) {
			batch = editor.getMediaManager().createBatch(collection, name, String.valueOf(user.getId()), null);
		}
		return batch.getBatchId();
	}

	/**
	 * Adds the files as supplemental files of the media: each becomes an element of the batch
	 * below the media's own element, is processed by the media processor, and is recorded in the
	 * media's document, which is then saved.
	 */
	public void importSupplMedia(long batchId, MediaVo srcMedia, List<File> files, Collection collection, User user,
			String action) throws Exception {
		MediaBatchService batchService = new MediaBatchService();
		MediaBatch batch = batchService.getMediaBatchByBatchId(batchId, collection);
		long mediaId = Long.parseLong(srcMedia.getId());
		MediaBatchElement parent = batchService.getRawMediaBatchElement(batchId, mediaId, collection);
		List<MediaBatchElement> added = new ArrayList<MediaBatchElement>();
		List<Long> existingIds = new ArrayList<Long>();
		// These are the element ids from before the files were added, so only the new elements are
		// recorded in the media below.
		for (MediaBatchElement element : batch.getBatchElements()) {
			existingIds.add(element.getBatchElementId());
		}
		for (File file : files) {
			MediaBatchElement element = new MediaBatchElement(file.getAbsolutePath(), file.getName(),
					parent == null ? -1 : (int) parent.getBatchElementId());
			element.setElementType(MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString());
			element.setMedia(new Media(collection.getId(), mediaId, 8, batch.getLps(), file.getName()));
			batch.addBatchElement(element);
			added.add(element);
		}
		MediaBatchService.updateMediaBatch(batch);
		// The batch is reloaded so the new elements carry their stored ids. Supplemental elements
		// that are still at status 0 get their media set again before processing.
		batch = batchService.getMediaBatchByBatchId(batchId, collection);
		for (MediaBatchElement element : batch.getBatchElements()) {
			if (element.getElementStatus() == 0
					&& MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString().equals(element.getElementType())) {
				element.setMedia(new Media(collection.getId(), mediaId, 8, batch.getLps(), element.getSrcFileName()));
			}
		}
		editor.getMediaGenerator().processSupplMedia(collection, batch, files, srcMedia);
		for (MediaBatchElement element : batch.getBatchElements()) {
			for (File file : files) {
				// Only elements that are new, supplemental, at status 1 after processing, and
				// named like one of the files are added to the media. The match is by file name.
				if (element.getElementStatus() == 1 && file.getName().equals(element.getSrcFileName())
						&& !existingIds.contains(element.getBatchElementId())
						&& MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SUPPL.toString().equals(element.getElementType())) {
					srcMedia.addSupplMedia(file, element, null, user, null, null);
				}
			}
		}
		// The media document is saved once, after all the files have been added.
		editor.saveMedia(collection.getId(), srcMedia, user, action, true);
	}
}
