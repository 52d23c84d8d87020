package com.selmevia.orion.editor.support;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.security.MediaSecurityIOException;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.media.ExternalStorageDAO;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The media batches of the collections and the media files stored for them (resolutions,
 * source and supplemental files).
 */
public interface MediaManagerDAO {

	MediaBatch createBatch(Collection collection, String batchName, String userId, String destDir) throws Exception;

	MediaBatch createBookBatch(Collection collection, String batchName, String userId, String destDir) throws Exception;

	/**
	 * An authority batch takes an authority name where the other forms take a destination
	 * directory.
	 */
	MediaBatch createAuthorityBatch(Collection collection, String batchName, String userId, String authorityName)
			throws Exception;

	MediaBatch getBatch(Collection collection, long batchId, boolean withElements) throws Exception;

	List<MediaBatch> getBatchList(Collection collection, int batchType) throws Exception;

	/**
	 * userId is an int here but a String in createBatch.
	 */
	List<MediaBatch> getBatchListByUser(Collection collection, int userId) throws Exception;

	List<MediaBatch> getBatchesByAuthorityName(Collection collection, String authorityName) throws Exception;

	void deleteBatch(Collection collection, long batchId) throws Exception;

	void deleteMedia(Collection collection, long mediaId) throws Exception;

	/**
	 * Adds elements of the given type (one per file, with its checksum) for a media to the batch.
	 */
	MediaBatch addBatchElements(Collection collection, long batchId, long mediaId, Map<File, String> fileChecksums,
			String elementType) throws Exception;

	/**
	 * The source and supplemental elements of a media.
	 */
	List<MediaBatchElement> getSupplBatchElements(long batchId, long mediaId, LunaCollectionId lunaCollectionId)
			throws Exception;

	/**
	 * The element is looked up by batch, element and media id together.
	 */
	MediaBatchElement getSupplBatchElementById(long batchId, long elementId, long mediaId,
			LunaCollectionId lunaCollectionId) throws Exception;

	String getSupplDownloadUrl(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId)
			throws Exception;

	/**
	 * This form has no isDeleteFromCloud flag. Use the five-argument form to choose.
	 */
	void deleteSupplFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId)
			throws Exception;

	void deleteSupplFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId,
			boolean isDeleteFromCloud) throws Exception;

	/**
	 * Source files have only the form with the flag.
	 */
	void deleteSourceFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId,
			boolean isDeleteFromCloud) throws Exception;

	/**
	 * Where the file of the resolution is stored on this server.
	 */
	String generateLocalFilePath(Media media, ImageResFile resFile);

	/**
	 * Stores generated resolution files in the media store.
	 */
	void uploadMediaFiles(List<ImageFile> imageFiles, String baseMediaURL, String baseMediaDir)
			throws MediaSecurityIOException;

	ExternalStorageDAO getGoogleStorageService();
}
