/*
 * Creates, reads and deletes media batches through MediaBatchService and CcMediaBatchElementsDao,
 * and works out where a batch element's file lies locally, at which URL it is served and at which
 * path it sits in cloud storage. An element with cloud status 2 is looked up in cloud storage
 * under its element type and batch id when a storage service is set. Every other element is looked
 * up under the media's lps value below baseMediaDir or baseMediaURL. The directory and URL fields
 * are set by setters before use, and the storage service may stay null.
 */
package com.selmevia.orion.editor.media;

import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.security.MediaSecurityIOException;
import com.selmevia.inscribe.dao.CcMediaBatchElementsDao;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;
import com.selmevia.inscribe.domain.MediaBatchElementConstants;
import com.selmevia.inscribe.service.MediaBatchService;
import com.selmevia.inscribe.service.MediaService;
import com.selmevia.orion.editor.domain.MediaVo;
import com.selmevia.orion.editor.media.storage.ExternalStorageUtil;
import com.selmevia.orion.editor.support.MediaManagerDAO;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The media batches of the collections (over MediaBatchService) and the media files of the media
 * store: baseMediaDir/Size0..Size4/&lt;lps&gt;/file for the resolutions, baseMediaDir/SOURCE/&lt;lps&gt;/file
 * for source files and baseMediaDir/SUPPL/&lt;lps&gt;/&lt;media name&gt;/file for supplemental files.
 */
public class MediaManager implements MediaManagerDAO {

	private static final Logger logger = Logger.getLogger(MediaManager.class);

	public static final String SOURCE_DIR = "SOURCE";
	public static final String SUPPL_DIR = "SUPPL";

	private String baseMediaDir = "";
	/**
	 * With the empty default, local URLs start with "/", e.g. "/SOURCE/17/file.tif".
	 */
	private String baseMediaURL = "";
	/**
	 * May be null, and every cloud branch checks for that and falls back to the local path or
	 * skips the cloud step.
	 */
	private ExternalStorageDAO googleStorageService;

	public void setBaseMediaDir(String baseMediaDir) {
		this.baseMediaDir = baseMediaDir;
	}

	public void setBaseMediaURL(String baseMediaURL) {
		this.baseMediaURL = baseMediaURL;
	}

	public void setGoogleStorageService(ExternalStorageDAO googleStorageService) {
		this.googleStorageService = googleStorageService;
	}

	@Override
	public ExternalStorageDAO getGoogleStorageService() {
		return googleStorageService;
	}

	/**
	 * The prefix, a space and the local time to the second, so two names made within the same
	 * second are equal.
	 */
	private static String defaultName(String prefix) {
		return prefix + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private MediaBatch createBatch(Collection collection, String batchName, String userId, String destDir, int batchType,
			String urlPrefix) throws Exception {
		// Both checks are needed because commons-lang 2 treats "" as numeric. A non-numeric or
		// empty user id becomes 0, while a digit string too long for a long makes parseLong throw.
		long uid = StringUtils.isNumeric(userId) && StringUtils.isNotEmpty(userId) ? Long.parseLong(userId) : 0;
		MediaBatch batch = new MediaBatch(collection, uid, batchName == null ? defaultName("Batch") : batchName, 0, destDir);
		batch.setBatchType(batchType);
		batch.setUrlPrefix(urlPrefix);
		// The returned object is the one built here, not a copy read back from the store.
		MediaBatchService.createMediaBatch(batch);
		return batch;
	}

	@Override
	public MediaBatch createBatch(Collection collection, String batchName, String userId, String destDir) throws Exception {
		return createBatch(collection, batchName, userId, destDir, MediaBatch.BATCH_TYPE_MEDIA, null);
	}

	@Override
	public MediaBatch createBookBatch(Collection collection, String batchName, String userId, String destDir)
			throws Exception {
		return createBatch(collection, batchName, userId, destDir, MediaBatch.BATCH_TYPE_BOOK, null);
	}

	/**
	 * An authority batch keeps the name of its independent entity.
	 */
	@Override
	public MediaBatch createAuthorityBatch(Collection collection, String batchName, String userId, String authorityName)
			throws Exception {
		// The authority name is stored as the batch's URL prefix, and it is also the prefix of the
		// default name when no name is given.
		return createBatch(collection, batchName == null ? defaultName(authorityName) : batchName, userId, null,
				MediaBatch.BATCH_TYPE_AUTHORITY, authorityName);
	}

	@Override
	public MediaBatch getBatch(Collection collection, long batchId, boolean withElements) throws Exception {
		// The service takes the inverse flag, true meaning without elements, hence the negation.
		return new MediaBatchService().getMediaBatchById(batchId, collection, !withElements);
	}

	@Override
	public List<MediaBatch> getBatchList(Collection collection, int batchType) throws Exception {
		return new MediaBatchService().getMediaBatchesByCollection(collection, batchType);
	}

	@Override
	public List<MediaBatch> getBatchListByUser(Collection collection, int userId) throws Exception {
		return new MediaBatchService().getMediaBatchesByUser(collection, userId);
	}

	@Override
	public List<MediaBatch> getBatchesByAuthorityName(Collection collection, String authorityName) throws Exception {
		return new MediaBatchService().getBatchesByAuthorityName(collection, authorityName);
	}

	@Override
	public void deleteBatch(Collection collection, long batchId) throws Exception {
		new MediaBatchService().deleteMediaBatch(batchId, collection);
	}

	@Override
	public void deleteMedia(Collection collection, long mediaId) throws Exception {
		new MediaService().deleteMediaById(mediaId, collection.getId());
	}

	/**
	 * The source element of the media in the batch.
	 */
	private MediaBatchElement getSourceElement(long batchId, long mediaId, LunaCollectionId lunaCollectionId)
			throws Exception {
		CcMediaBatchElementsDao dao = CcMediaBatchElementsDao.getInstance();
		// The connection is closed in the finally block even when the lookup throws.
		Connection conn = dao.getConnection();
		try {
			return dao.getRawBatchElement(batchId, mediaId, lunaCollectionId, conn);
		} finally {
			dao.closeConnection(conn);
		}
	}

	@Override
	public MediaBatch addBatchElements(Collection collection, long batchId, long mediaId, Map<File, String> fileChecksums,
			String elementType) throws Exception {
		MediaBatch batch = new MediaBatchService().getMediaBatchByBatchId(batchId, collection);
		MediaBatchElement source = getSourceElement(batchId, mediaId, collection.getId());
		for (Map.Entry<File, String> entry : fileChecksums.entrySet()) {
			File file = entry.getKey();
			// An element of the same file name and type is reused, so calling again with the same
			// files only updates checksums and adds no duplicates.
			MediaBatchElement element = batch.getBatchElementByName(file.getName(), elementType);
			if (element == null) {
				// New elements hang below the media's source element; with no source element the
				// parent is -1. The element id is narrowed to int.
				element = new MediaBatchElement(file.getParent(), file.getName(), source == null ? -1
						: (int) source.getBatchElementId());
				element.setElementType(elementType);
				element.setMedia(new Media(collection.getId(), mediaId, 0, batch.getLps(), file.getName()));
				batch.addBatchElement(element);
			}
			element.setCrc32c(entry.getValue());
		}
		MediaBatchService.updateMediaBatch(batch);
		// Reads the batch back after the update, so the caller gets the stored elements with their
		// ids rather than the local object.
		return new MediaBatchService().getMediaBatchByBatchId(batchId, collection);
	}

	@Override
	public List<MediaBatchElement> getSupplBatchElements(long batchId, long mediaId, LunaCollectionId lunaCollectionId)
			throws Exception {
		MediaBatchElement source = getSourceElement(batchId, mediaId, lunaCollectionId);
		// A media without a source element in this batch has no supplemental elements, and an
		// empty list is returned rather than null.
		if (source == null) {
			return new ArrayList<MediaBatchElement>();
		}
		CcMediaBatchElementsDao dao = CcMediaBatchElementsDao.getInstance();
		Connection conn = dao.getConnection();
		try {
			return dao.getSupplBatchElementsByParent(batchId, source.getBatchElementId(), lunaCollectionId, conn, true,
					Integer.MAX_VALUE);
		} finally {
			dao.closeConnection(conn);
		}
	}

	@Override
	public MediaBatchElement getSupplBatchElementById(long batchId, long elementId, long mediaId,
			LunaCollectionId lunaCollectionId) throws Exception {
		// Scans the media's supplemental elements, so an id that belongs to another media or to no
		// element gives null.
		for (MediaBatchElement element : getSupplBatchElements(batchId, mediaId, lunaCollectionId)) {
			if (element.getBatchElementId() == elementId) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Where a source or supplemental file of the media is kept in the media store.
	 */
	private File getElementFile(MediaVo media, MediaBatchElement element) {
		if (MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(element.getElementType())) {
			return new File(new File(new File(baseMediaDir, SOURCE_DIR), media.getLpsValue()), element.getSrcFileName());
		}
		// Any type other than SOURCE is placed in the supplemental layout. For example, media file
		// "page01.tif" with lps "17" and element file "notes.pdf" gives
		// baseMediaDir/SUPPL/17/page01/notes.pdf.
		return new File(new File(new File(new File(baseMediaDir, SUPPL_DIR), media.getLpsValue()),
				FilenameUtils.getBaseName(media.getFileName())), element.getSrcFileName());
	}

	@Override
	public String getSupplDownloadUrl(long batchId, MediaVo media, MediaBatchElement element,
			LunaCollectionId lunaCollectionId) throws Exception {
		if (element.getGoogleCloudStatus() == 2 && googleStorageService != null) {
			// Cloud paths use the batch id in place of the lps value. With batch 42 the same
			// supplemental file becomes "SUPPL/42/page01/notes.pdf", and a source file becomes
			// "SOURCE/42/file".
			String[] dirs = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(element.getElementType()) ? new String[] {
					element.getElementType(), String.valueOf(batchId) }
					: new String[] { element.getElementType(), String.valueOf(batchId),
							FilenameUtils.getBaseName(media.getFileName()) };
			return googleStorageService.getDownloadUrl(lunaCollectionId, ExternalStorageUtil.getStoragePath(lunaCollectionId,
					dirs, element.getSrcFileName(), googleStorageService));
		}
		String dir = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(element.getElementType()) ? SOURCE_DIR
				+ "/" + media.getLpsValue() : SUPPL_DIR + "/" + media.getLpsValue() + "/"
				+ FilenameUtils.getBaseName(media.getFileName());
		// Nothing checks that the file exists here, so the URL is built either way.
		return baseMediaURL + "/" + dir + "/" + element.getSrcFileName();
	}

	@Override
	public void deleteSupplFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId)
			throws Exception {
		deleteSupplFile(batchId, media, element, lunaCollectionId, true);
	}

	@Override
	public void deleteSupplFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId,
			boolean isDeleteFromCloud) throws Exception {
		// The stored file is removed before the batch record; if the record deletion throws, the
		// file is already gone.
		deleteStoredFile(batchId, media, element, lunaCollectionId, isDeleteFromCloud);
		// The Media built here carries no lps, only the id, file name and the media's resolution
		// list for the service call.
		Media srcMedia = new Media(lunaCollectionId, Long.parseLong(media.getId()), 0, null, media.getFileName());
		srcMedia.setImageFiles(media.getMediaInfoList());
		MediaBatchService.deleteSupplBatchElement(batchId, srcMedia, element, lunaCollectionId);
	}

	@Override
	public void deleteSourceFile(long batchId, MediaVo media, MediaBatchElement element, LunaCollectionId lunaCollectionId,
			boolean isDeleteFromCloud) throws Exception {
		deleteStoredFile(batchId, media, element, lunaCollectionId, isDeleteFromCloud);
		// Removes every resolution record of the media whose format is SOURCE; the batch element
		// itself is not deleted here.
		for (ImageResFile resFile : media.getMediaInfoList()) {
			if (MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(resFile.getFormat())) {
				MediaService.deleteMediaResolution(Long.parseLong(media.getId()), resFile, lunaCollectionId);
			}
		}
	}

	private void deleteStoredFile(long batchId, MediaVo media, MediaBatchElement element,
			LunaCollectionId lunaCollectionId, boolean isDeleteFromCloud) {
		File file = getElementFile(media, element);
		// A failed local delete is only logged, and the cloud step still runs.
		if (file.exists() && !file.delete()) {
			logger.error("Could not delete " + file.getAbsolutePath());
		}
		if (isDeleteFromCloud && element.getGoogleCloudStatus() == 2 && googleStorageService != null) {
			String[] dirs = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(element.getElementType()) ? new String[] {
					element.getElementType(), String.valueOf(batchId) }
					: new String[] { element.getElementType(), String.valueOf(batchId),
							FilenameUtils.getBaseName(media.getFileName()) };
			// Uses the same cloud path layout as getSupplDownloadUrl; the boolean result of the
			// delete is ignored.
			googleStorageService.deleteFile(lunaCollectionId, ExternalStorageUtil.getStoragePath(lunaCollectionId, dirs,
					element.getSrcFileName(), googleStorageService));
		}
	}

	@Override
	public String generateLocalFilePath(Media media, ImageResFile resFile) {
		String dir = MediaBatchElementConstants.BATCH_ELEMENT_TYPE.SOURCE.toString().equals(resFile.getFormat()) ? SOURCE_DIR
				: "Size" + resFile.getResolutionSize();
		return new File(new File(new File(baseMediaDir, dir), media.getLps().getLpsValue()), resFile.getResFileName())
				.getAbsolutePath();
	}

	/**
	 * Copies each generated file (its URL is the local path it was generated at) into the media
	 * store under its resolution size directory and file name.
	 */
	@Override
	public void uploadMediaFiles(List<ImageFile> imageFiles, String baseMediaURL, String baseMediaDir)
			throws MediaSecurityIOException {
		for (ImageFile imageFile : imageFiles) {
			File src = new File(imageFile.URL);
			// Uses the baseMediaDir parameter, not the field.
			File dest = new File(new File(baseMediaDir, "Size" + imageFile.resolution), imageFile.filename);
			try {
				// FileUtils.copyFile creates missing parent directories and overwrites an existing
				// target.
				FileUtils.copyFile(src, dest);
			} catch (IOException e) {
				// The first failed copy stops the loop, and files copied before it stay in place.
				throw new MediaSecurityIOException("Could not store " + src + " in the media store", e);
			}
		}
	}
}
