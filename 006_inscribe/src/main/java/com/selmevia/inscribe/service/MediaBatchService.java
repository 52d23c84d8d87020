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
 * Each call opens its own connection from CcMediaBatchDao and closes it in a finally block, so no
 * connection is held between calls. The static write methods are synchronized on the class, so
 * only one of them runs at a time.
 */
public class MediaBatchService {

	public MediaBatchService(){

	}

	/**
	 * Same as getMediaBatchById, except the elements come from getAllBatchElements rather than
	 * getBatchElements. Returns null when no batch matches, and then no element query is made.
	 */
	public MediaBatch getMediaBatchByBatchId(final long id, final Collection collection) throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();

			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(id, collection, conn);

			if (mediaBatch != null) {
				CcMediaBatchElementsDao batchElementDao = CcMediaBatchElementsDao.getInstance();

				// collection must not be null here, or when mediaBatch is null the DAO is the only
				// place that sees it.
				List<MediaBatchElement> batchElements = batchElementDao.getAllBatchElements(id, collection.getId(), conn);

				mediaBatch.setBatchElements(batchElements);
			}

		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}


	/**
	 * Returns the Media Batch with all batch Elements attached.
	 *
	 * @param id
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchById(final long id, final Collection collection) throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();

			// The batch and its elements are read on the same connection, so both see the same
			// database session.
			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(id, collection, conn);

			if (mediaBatch != null) {
				CcMediaBatchElementsDao batchElementDao = CcMediaBatchElementsDao.getInstance();

				List<MediaBatchElement> batchElements = batchElementDao.getBatchElements(id, collection.getId(), conn);

				mediaBatch.setBatchElements(batchElements);
			}

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mediaBatch;
	}

	/**
	 * Returns the Media Batch with all batch Elements attached
	 * if lazyLoad value is false, otherwise return batch without batch elements.
	 *
	 * @param id
	 * @param collection
	 * @param lazyLoad
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchById(final long id, final Collection collection, final boolean lazyLoad) throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();

			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByBatchId(id, collection, conn);

			// With lazyLoad true the batch is returned with its elements left as the DAO loaded
			// them.
			if (mediaBatch != null && !lazyLoad) {
				CcMediaBatchElementsDao batchElementDao = CcMediaBatchElementsDao.getInstance();

				List<MediaBatchElement> batchElements = batchElementDao.getBatchElements(id, collection.getId(), conn);

				mediaBatch.setBatchElements(batchElements);
			}

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mediaBatch;
	}

	/**
	 * Returns the Media Batch with all batch Elements attached
	 *
	 * @param name
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchByName(final String name, final Collection collection)
			throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();

			mediaBatch = CcMediaBatchDao.getInstance().getMediaBatchByName(name, collection, conn);

			if (mediaBatch != null) {
				CcMediaBatchElementsDao batchElementDao = CcMediaBatchElementsDao.getInstance();

				// The elements are looked up by the id of the batch that was found, since only a
				// name was passed in.
				List<MediaBatchElement> batchElements = batchElementDao.getBatchElements(
						mediaBatch.getBatchId(), collection.getId(), conn);

				mediaBatch.setBatchElements(batchElements);
			}

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mediaBatch;
	}

	/**
	 * Unlike the two-argument overload, this one never attaches batch elements.
	 */
	public MediaBatch getMediaBatchByName(final String name, final int batchType, final Collection collection)
			throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();

			mediaBatch =
					CcMediaBatchDao.getInstance().getMediaBatchByName(name, batchType, collection, conn);

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mediaBatch;
	}

	/**
	 * Updates the Media Batch and updates or adds its batch Elements
	 * in one transaction.
	 *
	 * @param mediaBatch
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean updateMediaBatch(MediaBatch mediaBatch)
			throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			// A null connection is turned into SQLException so the catch below rolls back and
			// rethrows through one path.
			if (conn == null)
				throw new SQLException("Connection is null");

			// Turn off auto commit for transaction
			conn.setAutoCommit(false);

			// Update batch table
			if (CcMediaBatchDao.getInstance().updateBatch(mediaBatch, conn) && mediaBatch.getBatchElements() != null) {

				// Add data to batch elements table
				CcMediaBatchElementsDao mediaBatchElementDao =
						CcMediaBatchElementsDao.getInstance();

				// A null element list leaves the batch element rows untouched.
				for (MediaBatchElement batchElement: mediaBatch.getBatchElements()) {
					// An id above zero means the element already has a row; zero or less means it
					// is new and is inserted.
					if (batchElement.getBatchElementId() > 0) {
						// Update Element
						mediaBatchElementDao.updateMediaBatchElement(
								mediaBatch.getBatchId(),
								batchElement,
								conn);
					}
					else {
						// Add Element
						mediaBatchElementDao.addCcMediaBatchElement(
								mediaBatch.getBatchId(),
								batchElement,
								conn);
					}
				}
			}

			// Commit all the transactions
			conn.commit();
			// Only true is ever returned; failures surface as a thrown SQLException.
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Error while creating media batch " + e.toString());

			try {
				// If getConnection itself threw, conn is still null here and rollback throws
				// NullPointerException; that is caught below so the original exception is still
				// rethrown.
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
	 * Updates the name of the Media Batch.
	 *
	 * @param mediaBatch
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean updateMediaBatchName(MediaBatch mediaBatch)
			throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null)
				throw new SQLException("Connection is null");

			// Turn off auto commit for transaction
			conn.setAutoCommit(false);

			// Update batch table
			CcMediaBatchDao.getInstance().updateBatchName(mediaBatch, conn);

			// Commit all the transactions
			conn.commit();
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
			System.out.println("Error while creating media batch " + e.toString());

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
	 * Removes the batch element from the batch. Note - that this API is only removing the file from the batch;
	 * It's not deleting it from resolution storage.
	 *
	 * @param batchId
	 * @param batchElementId
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean deleteBatchElement(final long batchId, final long batchElementId)
			throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null)
				throw new SQLException("Connection is null");

			// With a non-positive batch or element id nothing is written, but the method still
			// returns true.
			if (batchId > 0 && batchElementId > 0) {
				// Turn off auto commit for transaction
				conn.setAutoCommit(false);

				// Remove data from batch elements table
				CcMediaBatchElementsDao mediaBatchElementDao =
						CcMediaBatchElementsDao.getInstance();

				mediaBatchElementDao.deleteMediaBatchElementById(batchId, batchElementId, conn);

				// Commit all the transactions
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
	 * Removes a supplemental file of srcMedia and, depending on the element type, either the
	 * element row or its cloud upload state, all in one transaction. Nothing happens unless
	 * batchId and the element id are both above zero.
	 */
	public static synchronized boolean deleteSupplBatchElement(final long batchId, final Media srcMedia,
			final MediaBatchElement supplElement, LunaCollectionId lunaCollectionId)	throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null)
				throw new SQLException("Connection is null");

			if (batchId > 0 && supplElement.getBatchElementId() > 0) {

                CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao.getInstance();
                ImageFileDao imageFileDao = ImageFileDao.getInstance();

				// Turn off auto commit for transaction
				conn.setAutoCommit(false);

				// The file record is removed first so that if removing or resetting the element
				// fails, the rollback restores both.
				imageFileDao.deleteSupplFileByName(
				        srcMedia.getMediaId(), lunaCollectionId, supplElement.getSrcFileName(), conn);

				// getElementType must not be null here, or this throws NullPointerException, which
				// escapes without a rollback.
				if (supplElement.getElementType().equals("SUPPL")) {
			        // Remove batch element entry
	                mediaBatchElementDao.deleteMediaBatchElementById(
	                		batchId, supplElement.getBatchElementId(), conn);
			    } else {
			        // Other element types keep their batch element entry; only the cloud upload
			        // values are reset, and for a SOURCE element its source resolution is removed
			        supplElement.setGoogleCloudLastCheckTime(null);
			        // Status 0 together with null times and checksum returns the element to its
			        // not-yet-uploaded state.
			        supplElement.setGoogleCloudStatus(0);
			        supplElement.setGoogleCloudUploadTime(null);
			        supplElement.setCrc32c(null);
			        mediaBatchElementDao.updateMediaBatchElement(batchId, supplElement, conn);

			        if (supplElement.getElementType().equals("SOURCE")) {
			            ImageResFile srcResFile = null;
			            // Only the first image file with format SOURCE is taken. If none matches,
			            // srcResFile stays null and is passed as null to deleteMediaResolution.
			            for (ImageResFile imageResFile: srcMedia.getImageFiles()) {
			                if (imageResFile.getFormat().equals("SOURCE")) {
			                    srcResFile = imageResFile;
			                    break;
			                }
			            }
			            imageFileDao.deleteMediaResolution(srcMedia.getMediaId(), srcResFile, lunaCollectionId, conn);
			        }

			    }

				// Commit all the transactions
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
	 * Updates or adds the batch elements of the batch. If the batch has no
	 * elements, all its batch elements are deleted.
	 *
	 * @param mediaBatch
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean updateBatchElement(final MediaBatch mediaBatch)
			throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();

			if (conn == null) {
				throw new SQLException("Connection is null");
			}

			if (mediaBatch.getBatchId() > 0) {
				// Turn off auto commit for transaction
				conn.setAutoCommit(false);

				// Add data to batch elements table
				CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao.getInstance();

				// A null or empty element list means the batch should have no elements, so every
				// element row of the batch is deleted.
				if (mediaBatch.getBatchElements() == null || mediaBatch.getBatchElements().size() == 0) {
					mediaBatchElementDao.deleteMediaBatchElementByBatchId(mediaBatch.getBatchId(), conn);
				}
				else {
					// Elements that exist in the database but not in this list are left in place;
					// only listed elements are updated or added.
					for (MediaBatchElement batchElement : mediaBatch.getBatchElements()) {
						if (batchElement.getBatchElementId() > 0) {
							// Update Element
							mediaBatchElementDao.updateMediaBatchElement(
									mediaBatch.getBatchId(),
									batchElement,
									conn);
						} else {
							// Add Element
							mediaBatchElementDao.addCcMediaBatchElement(
									mediaBatch.getBatchId(),
									batchElement,
									conn);
						}
					}
				}
				// Commit all the transactions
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
	 * Updates the batch element if it already exists, otherwise adds it to the batch.
	 *
	 * @param batchId
	 * @param batchElement
	 * @return
	 * @throws SQLException
	 */
	public static synchronized boolean updateBatchElement(
			final long batchId,
			final MediaBatchElement batchElement)
			throws SQLException {

		Connection conn = null;
		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();
			if (conn == null)
				throw new SQLException("Connection is null");

			if (batchId > 0) {
				// Turn off auto commit for transaction
				conn.setAutoCommit(false);

				// Add data to batch elements table
				CcMediaBatchElementsDao mediaBatchElementDao =
						CcMediaBatchElementsDao.getInstance();

				// Same rule as in the batch-wide update: a positive element id updates, anything
				// else inserts.
				if (batchElement.getBatchElementId() > 0) {
					// Update Element
					mediaBatchElementDao.updateMediaBatchElement(batchId, batchElement, conn);
				} else {
					// Add Element
					mediaBatchElementDao.addCcMediaBatchElement(batchId, batchElement, conn);
				}

				// Commit all the transactions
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
	 * Create new Media Batch with all elements attached
	 *
	 * @param mediaBatch
	 * @return
	 * @throws Exception
	 */
	public static long createMediaBatch(final MediaBatch mediaBatch) throws Exception {
	    // Defaults to asking the DAO for a new batch id.
	    return createMediaBatch(mediaBatch, true);
	}

    /**
     * isCreateNewId is handed to createNewBatch, which decides whether a new batch id is
     * generated. The id it returns is used for every element row.
     */
    public static long createMediaBatch(final MediaBatch mediaBatch, boolean isCreateNewId) throws Exception {

        CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
        Connection conn = null;

        try {
            conn = mediaBatchDao.getConnection();
            if (conn == null) {
                throw new Exception("Connection is null");
            }

            // Turn off auto commit for transaction
            conn.setAutoCommit(false);

            // Add data to batch table taking new batch_id
            long mediaBatchId = mediaBatchDao.createNewBatch(mediaBatch, conn, isCreateNewId);

            List<MediaBatchElement> batchElements = mediaBatch.getBatchElements();
            // A null element list creates the batch alone; an empty list does the same.
            if (batchElements != null) {
                // Add data to batch elements table
                CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao.getInstance();

                for (MediaBatchElement element : batchElements) {
                    mediaBatchElementDao.addCcMediaBatchElement(mediaBatchId, element, conn);
                }
            }

            // Commit all the transactions
            conn.commit();
            // The id is set on mediaBatch only after the commit succeeds, so on failure the object
            // keeps its earlier id.
            mediaBatch.setBatchId(mediaBatchId);

        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("Error while creating media batch " + e.toString());
            try {
                conn.rollback();
            } catch (Exception rollBackException) {
                rollBackException.printStackTrace();
            }
            throw e;
        } finally {
            mediaBatchDao.closeConnection(conn);
        }
        // Non-SQL exceptions skip the rollback and go straight to closing the connection.
        return mediaBatch.getBatchId();
    }

	/**
	 * Deletes the Media Batch and its Elements
	 *
	 * @param batchId
	 * @param collection
	 * @return
	 * @throws Exception
	 */
	public boolean deleteMediaBatch(long batchId, Collection collection) throws Exception {
		// Returns false instead of throwing when an SQLException occurs; other exceptions still
		// propagate.
		boolean isBatchDeleted = false;
		CcMediaBatchDao ccMediaBatchDao = CcMediaBatchDao.getInstance();

		Connection conn = null;

		try {

			conn = ccMediaBatchDao.getConnection();

			// Image files, element rows and the batch status change commit together or not at all.
			conn.setAutoCommit(false);

			// The image files and element rows are removed before the batch is read and marked,
			// all on the same connection.
			ImageFileDao.getInstance().deleteMediaFileByBatchId(
					batchId, collection.getId(), conn);

			CcMediaBatchElementsDao.getInstance().deleteMediaBatchElementByBatchId(
					batchId,
					conn);

			// thisBatch is null if no batch matches; the changes above are then rolled back.
			MediaBatch thisBatch = ccMediaBatchDao.getMediaBatchByBatchId(batchId, collection, conn);
			if (thisBatch == null) {
				throw new SQLException("Media batch not found: " + batchId);
			}

			// Batch is marked as deleted rather than removed
			thisBatch.setBatchStatus(-1);

			ccMediaBatchDao.updateBatch(thisBatch, conn);

			isBatchDeleted = true;
			conn.commit();

		} catch (SQLException e) {
			// This first rollback is outside the inner try, so if it throws, the second rollback
			// and the logging below are skipped.
			conn.rollback();
			e.printStackTrace();
			System.out.println("Error while deleting media batch " + e.toString());
			try {
				conn.rollback();
			} catch (Exception rollBackException) {
			}
		} finally{
			ccMediaBatchDao.closeConnection(conn);
		}

		return isBatchDeleted;
	}

	/**
	 * Gets the Media Batches from a collection (Doesn't include batch elements)
	 *
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByCollection(Collection collection) throws SQLException {
		// -1 selects every batch type.
		return getMediaBatchesByCollection(collection, -1);
	}

	/**
	 * Gets the Media Batches from a collection based on batch type, -1 for any batch type (Doesn't
	 * include batch elements).
	 *
	 * @param collection
	 * @param batchType
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByCollection(Collection collection, int batchType)
			throws SQLException {

		Connection conn = null;
		List<MediaBatch> mediaBatchList = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();

			mediaBatchList = CcMediaBatchDao.getInstance().getMediaBatchesByCollection(collection, batchType, conn);


		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatchList;
	}

	/**
	 * Gets the Media Batches from a collection based on the user (Doesn't include batch elements)
	 *
	 * @param collection
	 * @param userId
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatch> getMediaBatchesByUser(Collection collection, long userId) throws SQLException {

		Connection conn = null;
		List<MediaBatch> mediaBatchList = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();

			mediaBatchList = CcMediaBatchDao.getInstance().getMediaBatchesByUser(collection, userId, conn);


		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatchList;
	}

	/**
	 * Returns the file/batch information from batches
	 *
	 * @param batchId
	 * @param filename
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatchElement getMediaBatchElementByFilename(long batchId, String filename, Collection collection)
			throws SQLException {

		Connection conn = null;
		MediaBatchElement mbe = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {

			conn = mediaBatchDao.getConnection();

			mbe = CcMediaBatchElementsDao.getInstance().getBatchElementByFilename(
					filename, batchId, collection.getId(), conn);

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mbe;
	}

	/**
	 * Retrieves the supplemental elements of a parent batch element. The parent's own
	 * element is dropped from the list when no source resolution is stored for it.
	 *
	 * @param batchId
	 * @param batchElementId
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public List<MediaBatchElement> getMediaSupplElements(
			long batchId,
			long batchElementId,
			Collection collection) throws SQLException {

		Connection conn = null;
		List<MediaBatchElement> batchElements = null;

		CcMediaBatchElementsDao mediaBatchElementDao = CcMediaBatchElementsDao.getInstance();
		ImageFileDao imageFileDao = ImageFileDao.getInstance();

		try {
			conn = mediaBatchElementDao.getConnection();

			// The trailing true and 1000 are passed straight to the DAO as given.
			batchElements = mediaBatchElementDao.getSupplBatchElementsByParent(
					batchId, batchElementId, collection.getId(), conn, true, 1000);

			if (batchElements != null && !batchElements.isEmpty()) {
				for (Iterator<MediaBatchElement> iterator = batchElements.iterator(); iterator.hasNext();) {
                    MediaBatchElement mbe = iterator.next();
                    boolean isSourceStored = false;
                    // The parent element appears in its own list with batchElementId equal to
                    // parentElementId; only that entry is checked for a stored source.
                    if (mbe.getBatchElementId() == mbe.getParentElementId()) {

                        // A positive cloud status is taken as proof the source is stored, so the
                        // resolution table is not queried.
                        if (mbe.getGoogleCloudStatus() > 0) {
                            isSourceStored = true;
                        }
                        else {
                            // getMediaResolutions is assumed to return a non-null list, or the
                            // loop below throws.
                            List<ImageResFile> imageResFileList = imageFileDao.getMediaResolutions(
                                    collection.getId(), mbe.getMediaId(), conn);
                            for (ImageResFile resFile : imageResFileList) {
                                if ("SOURCE".equals(resFile.getFormat())) {
                                    isSourceStored = true;
                                    break;
                                }
                            }
                        }
                        // no source resolution stored - remove the parent element from list
                        if (!isSourceStored) {
                            iterator.remove();
                            // At most one parent entry is expected, so the loop stops after
                            // removing it; later entries are not checked.
                            break;
                        }
                    }
                }
			}
		} finally {
			mediaBatchElementDao.closeConnection(conn);
		}
		return batchElements;
	}

	/**
	 * Retrieves raw MediaBatchElement.
	 *
	 * @param batchId
	 * @param mediaId
	 * @param collection
	 * @return
	 * @throws SQLException
	 */
	public MediaBatchElement getRawMediaBatchElement(long batchId, long mediaId, Collection collection)
			throws SQLException {

		Connection conn = null;
		MediaBatchElement mbe = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();

		try {

			conn = mediaBatchDao.getConnection();

			mbe = CcMediaBatchElementsDao.getInstance().getRawBatchElement(batchId, mediaId, collection.getId(), conn);

		} finally {
			mediaBatchDao.closeConnection(conn);
		}

		return mbe;
	}

	/**
	 * Gets the Media batch using its LPS directory name
	 *
	 * @param collection
	 * @param lpsValue
	 * @return MediaBatch
	 * @throws SQLException
	 */
	public MediaBatch getMediaBatchByLps(Collection collection, String lpsValue)
			throws SQLException {

		Connection conn = null;
		MediaBatch mediaBatch = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();

			mediaBatch = mediaBatchDao.getMediaBatchByLpsDir(collection, lpsValue, conn);


		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatch;
	}

	public List<MediaBatch> getBatchesByAuthorityName(Collection collection, String authorityName) throws SQLException {

		Connection conn = null;
		List<MediaBatch> mediaBatches = null;

		CcMediaBatchDao mediaBatchDao = CcMediaBatchDao.getInstance();
		try {
			conn = mediaBatchDao.getConnection();

			mediaBatches = CcMediaBatchDao.getInstance().getBatchesByAuthorityName(collection, authorityName, conn);

		} finally {
			mediaBatchDao.closeConnection(conn);
		}
		return mediaBatches;
	}

}
