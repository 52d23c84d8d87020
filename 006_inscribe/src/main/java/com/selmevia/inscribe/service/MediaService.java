/*
 * Coordinates media storage and lookup through ImageFileDao and related DAOs. Each public method
 * opens its own connection and closes it in a finally block. Writes that span several tables
 * (creating a media with its files, wiping a collection) turn off auto-commit, commit once, and
 * roll back and rethrow on failure. Read paths load Media or ImageResFile rows and then fill each
 * file's SPS URL from the owning Collection, picking format and media type by the file's kind.
 */
package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.CcMediaBatchDao;
import com.selmevia.inscribe.dao.CcMediaBatchElementsDao;
import com.selmevia.inscribe.dao.ExternalMediaDao;
import com.selmevia.inscribe.dao.ImageFileDao;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.talrabex.insight.server.ImageFile;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.log4j.Logger;

public class MediaService {	
	
	/**
	 * Built with the library's default schemes and used only to decide whether a resolution file
	 * name is itself a URL.
	 */
	private static final UrlValidator urlValidator = new UrlValidator();
	
	private static final Logger logger = Logger.getLogger(MediaService.class);
	
	/**
	 * Saves every resolution file of the media and, for a new media, its collection mapping, all
	 * in one transaction. A mediaId above zero marks an existing media, so only its files are
	 * added and no mapping row is written. The id returned is read from the media after the
	 * commit, so it is whatever the DAO calls left on that object.
	 */
	public long createMedia(Media media) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = null;
		
		boolean isNewMedia = true;
	
		try {
			if (media.getMediaId() > 0) {
				isNewMedia = false;				
			}
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			// Manual commit keeps the file inserts and the mapping insert together: a failure on
			// the third of four files also undoes the first two.
			conn.setAutoCommit(false);

			List<ImageResFile> mediaResolutionFiles = media.getImageFiles();
			for (ImageResFile resolutionFile : mediaResolutionFiles) {
				
				//if image resolution file mediatype is 8 (supplemental media),
				//add the file in the supplemental table;
				if (resolutionFile.getMediaType() == 8 ) {
					mediaDao.createNewSupplFile(media, resolutionFile, conn);
				} else {
					mediaDao.createNewMedia(media, resolutionFile, conn);
				}
			}
			if (isNewMedia) {
				// A false result is turned into an exception so the catch below rolls back the
				// file rows already inserted.
				if (!mediaDao.addCollectionMediaMap(media, conn)) {
					throw new SQLException(
							"Media table insert failed for mediaId = "
									+ media.getMediaId());
				}	
			}
			
			
			conn.commit();
			

		} catch (Exception e) { 
			// Rollback errors are swallowed so that the original exception is the one rethrown.
			try { 
				conn.rollback();
			} 
			catch (Exception rollBackException) { 
			}
			e.printStackTrace();
			System.out.println("Problem during media creation " + e.toString()); 
			throw e;
		} finally {			
			mediaDao.closeConnection(conn);
		}
		return media.getMediaId();
	}

	/**
	 * Returns null when nothing matches; SPS URLs are filled in only for a found media.
	 */
	public Media getMediaById(LunaCollectionId lunaCollectionId, long mediaId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Media media = null;
		Connection conn = null;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			media = mediaDao.getMediaById(lunaCollectionId, mediaId, conn);
			if (media != null) {
				populateSpsForMedia(media);
			}
		} finally {
			mediaDao.closeConnection(conn);
		}
		return media;
	}
	
	public List<Media> getMediaByCollection(LunaCollectionId lunaCollectionId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		List<Media> mediaList = null;
		Connection conn = null;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			// populateSps walks the returned list without a null check, so it expects a list,
			// possibly empty, from the DAO.
			mediaList = mediaDao.getMediaByCollection(lunaCollectionId, conn);
			populateSps(mediaList);			
		} finally {
			mediaDao.closeConnection(conn);
		}
		return mediaList;
	}
	
	public List<Media> getMediaByBatch(LunaCollectionId lunaCollectionId, long batchId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		List<Media> mediaList = null;
		Connection conn = null;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			mediaList = mediaDao.getMediaByBatch(lunaCollectionId, batchId, conn);
			populateSps(mediaList);			
		} finally {
			mediaDao.closeConnection(conn);
		}
		return mediaList;
	}
	
	public List<ImageResFile> getMediaResolutions(LunaCollectionId lunaCollectionId, long mediaId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		List<ImageResFile> resFiles = null;
		Connection conn = null;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			resFiles = mediaDao.getMediaResolutions(lunaCollectionId, mediaId, conn);
		} finally {
			mediaDao.closeConnection(conn);
		}
		return resFiles;
	}
	
	
	/**
	 * Looks up the collection before opening the connection. Each entry with media type 8 or
	 * format SUPPL then gets an SPS URL resolved as type 8, the same rule populateSpsForMedia
	 * applies; other entries are left as loaded.
	 */
	public List<ImageResFile> getSupplFiles(LunaCollectionId lunaCollectionId, long mediaId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		List<ImageResFile> supplFiles = null;
		Collection collection =  CollectionService.getCollectionById(lunaCollectionId);
		Connection conn = null;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			supplFiles = mediaDao.getSupplFiles(lunaCollectionId, mediaId, conn);
			if (supplFiles != null) {				
				for (ImageResFile supplRes : supplFiles) {
					if (supplRes.getMediaType() == 8 || supplRes.getFormat().equals("SUPPL")) {
						supplRes.setSpsUrl(collection.getSps(supplRes.getSpsNum(), supplRes.getFormat(), 8, supplRes.getResolutionSize()).getUrl());
					}					
				}
			}
		} finally {
			mediaDao.closeConnection(conn);
		}
		
		return supplFiles;
	}
	
	/**
	 * Reads the source media's supplemental rows and inserts each one for the destination media
	 * over the same connection. No transaction is opened here.
	 */
	public void copySupplFiles(Media srcMedia, Media destMedia) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		List<ImageResFile> supplFiles = null;
		Connection conn = null;
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			supplFiles = mediaDao.getSupplFiles(srcMedia.getLunaCollectionId(), srcMedia.getMediaId(), conn);
			if (supplFiles != null) {				
				for (ImageResFile irf : supplFiles) {
					mediaDao.createNewSupplFile(destMedia, irf, conn);					
				}
			}
		} finally {
			mediaDao.closeConnection(conn);
		}
		
	}

	
	
	public boolean addMediaResolutions(Media media) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = null;
		boolean isSuccess = false;
	
		try {
			conn = mediaDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}		
			isSuccess = mediaDao.addMediaResolutions(media, conn);
		} finally {
			mediaDao.closeConnection(conn);
		}
		return isSuccess;
	}
	
	
	public void deleteMediaResolutions(long mediaId, LunaCollectionId lunaCollectionId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = mediaDao.getConnection(); 
		try {
			mediaDao.deleteMediaResolutions(mediaId, lunaCollectionId, conn);
		} finally {
			mediaDao.closeConnection(conn);
		}
	}
	
	public static void deleteMediaResolution(long mediaId, ImageResFile imageRes, LunaCollectionId lunaCollectionId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = mediaDao.getConnection(); 
		try {
			mediaDao.deleteMediaResolution(mediaId, imageRes, lunaCollectionId, conn);
		} finally {
			mediaDao.closeConnection(conn);
		}
	}
	
	/**
	 * Removes supplemental files first, then the media file rows, then the batch-element links,
	 * all on one connection with auto-commit left as the DAO supplied it.
	 */
	public void deleteMediaById(long mediaId, LunaCollectionId lunaCollectionId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = mediaDao.getConnection(); 		
		try {
			mediaDao.deleteSupplFilesByMediaId(mediaId, lunaCollectionId, conn);
			mediaDao.deleteMediaFileByMediaId(mediaId, lunaCollectionId, conn);
			
			//remove the media from the batch elements
			CcMediaBatchElementsDao batchElementsDao = CcMediaBatchElementsDao.getInstance();
			batchElementsDao.deleteMediaBatchElementByMediaId(mediaId, conn);
		} finally {
			mediaDao.closeConnection(conn);
		}
	}
	
	public void deleteCollectionMedia(LunaCollectionId lunaCollectionId) throws Exception {
		ImageFileDao mediaDao = ImageFileDao.getInstance();
		Connection conn = mediaDao.getConnection();
		
		try {
			// One transaction covers the whole collection: media rows, then batch elements, then
			// the batches they belong to. The rollback below undoes all three on any failure.
			conn.setAutoCommit(false);
			mediaDao.deleteAllMediaByCollection(lunaCollectionId, conn);
			CcMediaBatchElementsDao.getInstance().deleteAllByCollection(lunaCollectionId, conn);
			CcMediaBatchDao.getInstance().deleteAllByCollection(lunaCollectionId, conn);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
			}
			throw e;
		} finally {
			mediaDao.closeConnection(conn);
		}
	}
	
	/**
	 * The map's keys and grouping come entirely from ExternalMediaDao.
	 */
	public Map<String, List<Media>> getMyUploadsMedias(Collection coll) throws Exception {
		
		ExternalMediaDao externalMediaDao = ExternalMediaDao.getInstance();
		
		Connection conn = externalMediaDao.getConnection();
		try {
			return externalMediaDao.getMyUploadsMedia(coll, conn);
		} finally {
			externalMediaDao.closeConnection(conn);
		}
		
	}
	
	/**
	 * Applies populateSpsForMedia to each media in turn; the first exception stops the loop and
	 * leaves later media without SPS URLs.
	 */
	private void populateSps(List<Media> mediaList) throws Exception {
		
		for (Media media : mediaList) {
			populateSpsForMedia(media);
		}
	}
	
	/**
	 * Fills missing SPS URLs on the media's resolution files, using the media's own collection.
	 * Files that already have a URL or have an empty name are skipped, and nothing is set when the
	 * collection is not found.
	 */
	private void populateSpsForMedia(Media media) throws Exception {
		
		Collection collection =  CollectionService.getCollectionById(media.getLunaCollectionId());
		if (collection != null) {
			List<ImageResFile> resolutionFiles = media.getImageFiles();
			for (ImageResFile resFile : resolutionFiles) {
				//file names stored as urls are left without an sps url
				if (resFile.getSpsUrl() == null && StringUtils.isNotEmpty(resFile.getResFileName())) {
					if (!urlValidator.isValid(resFile.getResFileName())) {
						try {					
						//small BOOK resolutions are served as JPEG images
						if ((resFile.getMediaType() == ImageFile.MEDIA_TYPE_BOOK || resFile.getFormat().equals("BOOK")) && resFile.getResolutionSize() < 3) {
							// Example: a BOOK file with resolution size 2 gets a JPEG image URL,
							// while size 3 falls through to the later branches.
							resFile.setSpsUrl(collection.getSpsUrl(resFile.getSpsNum(), "JPEG", ImageFile.MEDIA_TYPE_IMAGE, resFile.getResolutionSize()));
						} else if (resFile.getMediaType() == 8 || resFile.getFormat().equals("SUPPL")) {
							// Supplemental files resolve as media type 8 whatever the parent
							// media's type is.
							resFile.setSpsUrl(collection.getSps(resFile.getSpsNum(), resFile.getFormat(), 8,resFile.getResolutionSize() ).getUrl());
						} else {
							// All other files use their own format but the parent media's type,
							// not the file's own media type.
							resFile.setSpsUrl(collection.getSps(resFile.getSpsNum(), resFile.getFormat(), media.getType(), resFile.getResolutionSize()).getUrl());
						}
						} catch (Exception e) {
							// Logs the lookup inputs and rethrows, so one failing file stops
							// population for the rest of this media and for the caller's list.
							logger.error("error while getting sps for format = " + resFile.getFormat() + ", mediaType = " + media.getType() + ", resSize = " + resFile.getResolutionSize());
							throw e;
						}
					}
				}
			}
		}
	}

	
}
