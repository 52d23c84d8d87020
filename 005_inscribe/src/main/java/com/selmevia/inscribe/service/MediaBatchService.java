package com.selmevia.inscribe.service;

import com.selmevia.inscribe.dao.CcMediaBatchDao;
import com.selmevia.inscribe.dao.CcMediaBatchElementsDao;
import com.selmevia.inscribe.dao.ImageFileDao;
import com.selmevia.inscribe.domain.Collection;
import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;
import com.selmevia.inscribe.domain.MediaBatch;
import com.selmevia.inscribe.domain.MediaBatchElement;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Service methods for media batches and their elements. Each call opens its own connection from
 * the batch DAO and always closes it in a finally block. The static write methods are synchronized
 * on the class, so writes made through them run one at a time within this JVM.
 */
public class MediaBatchService {

	public MediaBatchService() {
	}

	/**
	 * Gets the MediaBatch with the given id, loaded with all its batch
	 * elements.
	 * 
	 * @param id
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchByBatchId(long id, Collection collection)
			throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(
					id, collection, conn);
			if (mediaBatch != null) {
				// Uses getAllBatchElements, whereas getMediaBatchById uses getBatchElements. The
				// two lookups may return different element sets for the same id.
				mediaBatch.setBatchElements(CcMediaBatchElementsDao
						.getInstance().getAllBatchElements(id,
								collection.getId(), conn));
			}
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	/**
	 * Gets the MediaBatch with the given id, loaded with its batch elements.
	 * 
	 * @param id
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchById(long id, Collection collection)
			throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(
					id, collection, conn);
			if (mediaBatch != null) {
				mediaBatch.setBatchElements(CcMediaBatchElementsDao
						.getInstance().getBatchElements(id, collection.getId(),
								conn));
			}
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	/**
	 * Gets the MediaBatch with the given id; batch elements are loaded only
	 * when lazyLoad is false.
	 * 
	 * @param id
	 * @param collection
	 * @param lazyLoad
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchById(long id, Collection collection,
			boolean lazyLoad) throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(
					id, collection, conn);
			// With lazyLoad true the batch is returned with no elements set. Code that then saves
			// it through updateBatchElement(MediaBatch) would take the empty-list branch and
			// delete every stored element.
			if (mediaBatch != null && !lazyLoad) {
				mediaBatch.setBatchElements(CcMediaBatchElementsDao
						.getInstance().getBatchElements(id, collection.getId(),
								conn));
			}
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	/**
	 * Gets the MediaBatch with the given name.
	 * 
	 * @param name
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchByName(String name, Collection collection)
			throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByName(
					name, collection, conn);
			if (mediaBatch != null) {
				mediaBatch.setBatchElements(CcMediaBatchElementsDao
						.getInstance().getBatchElements(
								mediaBatch.getBatchId(), collection.getId(),
								conn));
			}
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	
	/**
	 * Unlike the other getters, this one never loads batch elements.
	 */
	public MediaBatch getMediaBatchByName(String name, int batchType,
			Collection collection) throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByName(
					name, batchType, collection, conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	/**
	 * Updates the given media batch and its elements (transaction)
	 * 
	 * @param mediaBatch
	 * @throws SQLException
	 */
	public static synchronized boolean updateMediaBatch(MediaBatch mediaBatch)
			throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			// Auto-commit is turned off so that the batch row and all of its element rows are
			// committed together or rolled back together.
			conn.setAutoCommit(false);
			// Elements are written only when updateBatch reports success. If it returns false, the
			// empty transaction is still committed and the method still returns true.
			if (CcMediaBatchDao.getInstance().updateBatch(mediaBatch, conn)) {
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();
				for (MediaBatchElement batchElement : mediaBatch
						.getBatchElements()) {
					// An element id of 0 or below means the element has not been stored yet, so it
					// is inserted rather than updated.
					if (batchElement.getBatchElementId() > 0) {
						mediaBatchElementDao.updateMediaBatchElement(
								mediaBatch.getBatchId(), batchElement, conn);
					} else {
						mediaBatchElementDao.addCcMediaBatchElement(
								mediaBatch.getBatchId(), batchElement, conn);
					}
				}
			}
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Error while creating media batch "
					+ e.toString());
			try {
				// If the connection itself failed to open, conn is null here. The resulting
				// NullPointerException is caught below, so the original SQLException is still
				// rethrown.
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return true;
	}

	/**
	 * Updates the name of the given media batch (transaction)
	 * 
	 * @param mediaBatch
	 * @throws SQLException
	 */
	public static synchronized boolean updateMediaBatchName(MediaBatch mediaBatch)
			throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			conn.setAutoCommit(false);
			CcMediaBatchDao.getInstance().updateBatchName(mediaBatch, conn);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Error while creating media batch "
					+ e.toString());
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return true;
	}
	
	/**
	 * Deletes a single batch element (transaction)
	 * 
	 * @param batchId
	 * @param batchElementId
	 * @throws SQLException
	 */
	public static synchronized boolean deleteBatchElement(long batchId,
			long batchElementId) throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			// With a non-positive id nothing is deleted, yet the method still returns true.
			if (batchId > 0 && batchElementId > 0) {
				conn.setAutoCommit(false);
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();

				mediaBatchElementDao.deleteMediaBatchElementById(batchId,
						batchElementId, conn);
				conn.commit();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
	}

	/**
	 * Delete the batch element and corresponding derived files (transaction)
	 * 
	 * @param batchId
	 * @param srcMedia
	 * @param supplElement
	 * @param lunaCollectionId
	 * @throws SQLException
	 */
	public static synchronized boolean deleteSupplBatchElement(long batchId,
			Media srcMedia, MediaBatchElement supplElement,
			LunaCollectionId lunaCollectionId) throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			// Non-positive ids skip all work and return true without committing anything.
			if (batchId > 0 && supplElement.getBatchElementId() > 0) {
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();
				ImageFileDao imageFileDao = ImageFileDao.getInstance();

				conn.setAutoCommit(false);
				// The supplemental file row is deleted first, inside the same transaction, so a
				// failure in any later step undoes this delete as well.
				imageFileDao.deleteSupplFileByName(srcMedia.getMediaId(),
						lunaCollectionId, supplElement.getSrcFileName(), conn);
				// The element types are matched case-sensitively. A null element type throws a
				// NullPointerException, which is not caught as an SQLException, so the method
				// exits without calling rollback.
				if (supplElement.getElementType().equals("SUPPL")) {
					// delete only suppl element
					mediaBatchElementDao.deleteMediaBatchElementById(batchId,
							supplElement.getBatchElementId(), conn);
				} else {
					// the original batch element is kept, so reset its sync
					// status
					supplElement.setGoogleCloudLastCheckTime(null);
					supplElement.setGoogleCloudStatus(0);
					supplElement.setGoogleCloudUploadTime(null);
					supplElement.setCrc32c(null);
					mediaBatchElementDao.updateMediaBatchElement(batchId,
							supplElement, conn);
					// for a source file, also delete the media's source
					// resolution
					if (supplElement.getElementType().equals("SOURCE")) {
						// If the media has no SOURCE resolution, srcResFile stays null and null is
						// passed to deleteMediaResolution.
						ImageResFile srcResFile = null;
						for (ImageResFile imageResFile : srcMedia
								.getImageFiles()) {
							if (imageResFile.getFormat().equals("SOURCE")) {
								srcResFile = imageResFile;
								break;
							}
						}
						imageFileDao.deleteMediaResolution(
								srcMedia.getMediaId(), srcResFile,
								lunaCollectionId, conn);
					}
				}
				conn.commit();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
	}

	/**
	 * Updates or adds the batch's elements; deletes all elements of the batch
	 * when it has none (transaction)
	 * 
	 * @param mediaBatch
	 * @throws SQLException
	 */
	public static synchronized boolean updateBatchElement(MediaBatch mediaBatch)
			throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			// For batch ids of 0 or below nothing is written, yet the method returns true.
			if (mediaBatch.getBatchId() > 0) {
				conn.setAutoCommit(false);
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();
				// An empty or null element list deletes every stored element of the batch. Callers
				// must pass the complete list, not just the elements that changed.
				if (mediaBatch.getBatchElements() == null
						|| mediaBatch.getBatchElements().size() == 0) {
					mediaBatchElementDao.deleteMediaBatchElementByBatchId(
							mediaBatch.getBatchId(), conn);
				} else {
					// Stored elements that are absent from the list are left in place. Elements
					// are only updated or added here, never removed.
					for (MediaBatchElement batchElement : mediaBatch
							.getBatchElements()) {
						if (batchElement.getBatchElementId() > 0) {
							mediaBatchElementDao.updateMediaBatchElement(
									mediaBatch.getBatchId(), batchElement, conn);
						} else {
							mediaBatchElementDao.addCcMediaBatchElement(
									mediaBatch.getBatchId(), batchElement, conn);
						}
					}
				}
				conn.commit();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
	}

	/**
	 * Updates the batch element, or adds it when it has no id yet
	 * (transaction)
	 * 
	 * @param batchId
	 * @param batchElement
	 * @throws SQLException
	 */
	public static synchronized boolean updateBatchElement(long batchId,
			MediaBatchElement batchElement) throws SQLException {
		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new SQLException("Connection is null");
			}
			if (batchId > 0) {
				conn.setAutoCommit(false);
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();

				// An id above 0 updates the existing row; any other id inserts the element as a
				// new row.
				if (batchElement.getBatchElementId() > 0) {
					mediaBatchElementDao.updateMediaBatchElement(batchId,
							batchElement, conn);
				} else {
					mediaBatchElementDao.addCcMediaBatchElement(batchId,
							batchElement, conn);
				}
				conn.commit();
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
	}

	/**
	 * Creates the MediaBatch with the given attributes (transaction)
	 * 
	 * @param mediaBatch
	 * @return the id of the created batch
	 * @throws Exception
	 */
	public static long createMediaBatch(MediaBatch mediaBatch) throws Exception {
		// Defaults to letting the DAO create a new id for the batch.
		return createMediaBatch(mediaBatch, true);
	}

	/**
	 * Creates the MediaBatch with the given attributes (transaction)
	 * 
	 * @param mediaBatch
	 * @param isCreateNewId
	 * @return the id of the created batch
	 * @throws Exception
	 */
	public static long createMediaBatch(MediaBatch mediaBatch,
			boolean isCreateNewId) throws Exception {
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		Connection conn = null;
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null) {
				throw new Exception("Connection is null");
			}
			conn.setAutoCommit(false);
			// The isCreateNewId flag is passed through to createNewBatch, so how the batch id is
			// obtained depends on that DAO method.
			long mediaBatchId = mediaBatchDao.createNewBatch(mediaBatch, conn,
					isCreateNewId);
			List<MediaBatchElement> batchElements = mediaBatch
					.getBatchElements();
			if (batchElements != null) {
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
						.getInstance();
				for (MediaBatchElement element : batchElements) {
					// Every element is inserted under the new batch id, whatever id the element
					// already carries.
					mediaBatchElementDao.addCcMediaBatchElement(mediaBatchId,
							element, conn);
				}
			}
			conn.commit();

			// The id is stored on the batch only after a successful commit, so after a failure the
			// batch keeps whatever id it had before.
			mediaBatch.setBatchId(mediaBatchId);
		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Error while creating media batch "
					+ e.toString());
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
				rollBackException.printStackTrace();
			}
			throw e;
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch.getBatchId();
	}

	/**
	 * Deletes the batch's media files and elements and marks the batch as
	 * deleted (transaction)
	 * 
	 * @param batchId
	 * @param collection
	 * @return
	 * @throws Exception
	 */
	public boolean deleteMediaBatch(long batchId, Collection collection)
			throws Exception {
		// Returns false rather than throwing when an SQLException occurs. Other exceptions
		// propagate to the caller.
		boolean isBatchDeleted = false;
		CcMediaBatchDao ccMediaBatchDao = CcMediaBatchDao.getInstance();
		Connection conn = null;
		try {
			conn = ccMediaBatchDao.getConnection();
			// Files are deleted first, then elements, and then the batch is marked with status -1,
			// all in one transaction. The batch row itself is never removed.
			conn.setAutoCommit(false);
			ImageFileDao.getInstance().deleteMediaFileByBatchId(batchId,
					collection.getId(), conn);
			CcMediaBatchElementsDao.getInstance().deleteMediaBatchElementByBatchId(
					batchId, conn);
			MediaBatch thisBatch = ccMediaBatchDao.getMediaBatchByBatchId(
					batchId, collection, conn);
			// If no batch is found, thisBatch is null and a NullPointerException escapes, so no
			// rollback is run on the uncommitted deletes.
			thisBatch.setBatchStatus(-1);
			ccMediaBatchDao.updateBatch(thisBatch, conn);
			isBatchDeleted = true;
			conn.commit();
		} catch (SQLException e) {
			// This rollback runs outside any inner try. If it throws, the exception escapes and
			// the logging below is skipped.
			conn.rollback();
			e.printStackTrace();
			System.out.println("Error while deleting media batch "
					+ e.toString());
			try {
				conn.rollback();
			} catch (Exception e2) {
				return isBatchDeleted;
			}
		} finally {
			ccMediaBatchDao.closeConnection(conn);
		}
		return isBatchDeleted;
	}

	/**
	 * Get Media Batches for a Luna Collection
	 * 
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByCollection(Collection collection)
			throws SQLException {
		// A batch type of -1 is handed to the DAO; its meaning there is not visible in this class.
		return getMediaBatchesByCollection(collection, -1);
	}

	/**
	 * Get Media Batches of the given type for a Luna Collection
	 * 
	 * @param collection
	 * @param batchType
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByCollection(Collection collection,
			int batchType) throws SQLException {
		Connection conn = null;
		List<MediaBatch> mediaBatchList = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatchList = CcMediaBatchDao.getInstance()
					.getMediaBatchesByCollection(collection, batchType, conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatchList;
	}

	/**
	 * Get Media Batches for a Luna Collection
	 * 
	 * @param collection
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByUser(Collection collection,
			long userId) throws SQLException {
		Connection conn = null;
		List<MediaBatch> mediaBatchList = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatchList = CcMediaBatchDao.getInstance()
					.getMediaBatchesByUser(collection, userId, conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatchList;
	}

	/**
	 * Get Media batch element by filename
	 * 
	 * @param batchId
	 * @param filename
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatchElement getMediaBatchElementByFilename(long batchId,
			String filename, Collection collection) throws SQLException {
		Connection conn = null;
		MediaBatchElement mbe = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mbe = CcMediaBatchElementsDao.getInstance()
					.getBatchElementByFilename(filename, batchId,
							collection.getId(), conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mbe;
	}

	/**
	 * Get all supplemental elements that have the given batch element as
	 * parent
	 * 
	 * @param batchId
	 * @param batchElementId
	 * @param collection
	 * @return
	 * @throws SQLException
	 */

	public List<MediaBatchElement> getMediaSupplElements(long batchId,
			long batchElementId, Collection collection) throws SQLException {
		Connection conn = null;
		List<MediaBatchElement> batchElements = null;
		CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao
				.getInstance();
		ImageFileDao imageFileDao = ImageFileDao.getInstance();

		try {
			conn = mediaBatchElementDao.getConnection();
			batchElements = mediaBatchElementDao
					.getSupplBatchElementsByParent(batchId, batchElementId,
							collection.getId(), conn, true, 1000);
			if ((batchElements == null) || batchElements.isEmpty())
				return batchElements;
			for (Iterator<MediaBatchElement> iterator = batchElements
					.iterator(); iterator.hasNext();) {
				MediaBatchElement mbe = iterator.next();
				boolean isSourceStored = false;
				// the parent element is kept only if its source is stored
				if (mbe.getBatchElementId() == mbe.getParentElementId()) {
					if (mbe.getGoogleCloudStatus() <= 0) {
						List<ImageResFile> imageResFileList = imageFileDao
								.getMediaResolutions(collection.getId(),
										mbe.getMediaId(), conn);
						for (ImageResFile resFile : imageResFileList) {
							if ("SOURCE".equals(resFile.getFormat())) {
								isSourceStored = true;
								break;
							}
						}
					} else {
							isSourceStored = true;
					}
					if (!isSourceStored) {
						iterator.remove();
						// The loop stops after the first removal, so at most one parent element is
						// ever dropped; the remaining elements are not inspected.
						break;
					}
				}
			}
		} finally {
			mediaBatchElementDao.closeConnection(conn);
		}
		return batchElements;
	}

	/**
	 * Get raw batch element by media id
	 * 
	 * @param batchId
	 * @param mediaId
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatchElement getRawMediaBatchElement(long batchId,
			long mediaId, Collection collection) throws SQLException {

		Connection conn = null;
		MediaBatchElement mbe = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mbe = CcMediaBatchElementsDao.getInstance().getRawBatchElement(
					batchId, mediaId, collection.getId(), conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mbe;
	}

	/**
	 * Gets the MediaBatch with the given lps value.
	 * 
	 * @param collection
	 * @param lpsValue
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchByLps(Collection collection, String lpsValue)
			throws SQLException {
		Connection conn = null;
		MediaBatch mediaBatch = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatch = mediaBatchDao.getMediaBatchByLpsDir(collection,
					lpsValue, conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	/**
	 * Gets the MediaBatches with the given authority.
	 * 
	 * @param collection
	 * @param authorityName
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getBatchesByAuthorityName(Collection collection,
			String authorityName) throws SQLException {
		Connection conn = null;
		List<MediaBatch> mediaBatches = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			mediaBatches = CcMediaBatchDao.getInstance()
					.getBatchesByAuthorityName(collection, authorityName, conn);
		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatches;
	}
}
