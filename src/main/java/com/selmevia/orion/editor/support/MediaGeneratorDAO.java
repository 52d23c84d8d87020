package com.selmevia.orion.editor.support;

import com.talrabex.insight.server.ImageFile;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.orion.editor.domain.MediaVo;

import java.io.File;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Makes media from uploaded files: has the media processor make the resolutions of each file of
 * a batch and stores the media made.
 */
public interface MediaGeneratorDAO {

	void initialize();

	/**
	 * Ids are made per collection id string; media ids are long, batch ids int.
	 */
	long generateMediaId(String cid);

	int generateBatchId(String cid);

	String getBaseMediaDir();

	void setBaseMediaDir(String bmd);

	String getBaseMediaURL();

	void setBaseMediaURL(String bmu);

	String getSupportedUploadFormats();

	/**
	 * Processes the new elements of the batch and returns the editor documents of the media made.
	 */
	List<MediaVo> processBatchMedia(Collection collection, MediaBatch newBatch, List<File> fileList);

	void processSupplMedia(Collection collection, MediaBatch batch, List<File> fileList, MediaVo srcMedia);

	/**
	 * This is the only method here declared to throw.
	 */
	Media addMediaFilesData(MediaBatch batch, List<ImageFile> mediaFiles) throws Exception;

	List<MediaVo> generateEditorMedia(MediaBatch newBatch);

	List<MediaVo> generateEditorMedia(MediaBatch newBatch, List<JSONObject> mediaDataJsonArray);

	void processBookTextOnly(Collection collection, List<String> bookDirList);
}
