/*
 * Stores and reads media records in an image-files table, a supplemental-files table and a
 * collection-to-media map table, and joins batch and batch-element tables when reading. Table
 * names are static and filled in through setters on the one shared instance, and every query
 * concatenates them, so the setters must run before any other call. Most methods work on a
 * caller's JDBC connection and hand their statements and result sets to closeResources from
 * BaseDao. New media ids come from an in-memory counter that is seeded once from MAX(imageId). The
 * read methods fold rows ordered by imageId into one Media per id and add one resolution per row.
 */
package com.selmevia.inscribe.dao;

import com.selmevia.inscribe.domain.ImageResFile;
import com.selmevia.inscribe.domain.Lps;
import com.selmevia.inscribe.domain.LunaCollectionId;
import com.selmevia.inscribe.domain.Media;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Image Files Database Access 
 *
 */
public class ImageFileDao extends BaseDao {
	/**
	 * The shared instance, built lazily by getInstance and returned on every later call.
	 */
	private static ImageFileDao thisInstance=null;
	
	private static final Logger logger = Logger.getLogger(ImageFileDao.class);
	
	/**
	 * Last id handed out by getNewMediaId; -1 means the counter has not been seeded yet. It is
	 * static, so every caller in the JVM draws from the same sequence.
	 */
	private static long lastImageId = -1;
	// Database table names
	private static String imageFilesTable;
	/**
	 * Like imageFilesTable, these names are static and are pasted into the SQL text rather than
	 * bound as parameters. Until a setter has run, a field is null and Java string concatenation
	 * puts the word "null" where the table name belongs.
	 */
	private static String supplFilesTable;
	private static String collectionMediaMapTable;
	private static String mediaBatchElementTable;
	private static String mediaBatchTable;
	
	/**
	 * Singleton pattern implementation
	 * @return
	 */
	public static ImageFileDao getInstance() {
		
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from building two instances.
		if (thisInstance == null) {
		
			synchronized(ImageFileDao.class) {
				
				if (thisInstance == null) {
					thisInstance = new ImageFileDao();
					// The id counter is seeded from the highest imageId in the table on the first
					// id request, once the table names are set. If the highest imageId is 120, the
					// next generated id is 121.
				} 
			}
		} 
		
		return thisInstance;
	}
	
	/**
	 * Constructor
	 */
	private ImageFileDao() {}
	
	/**
	 * Creates a new media & insert it into imagefiles table
	 * 
	 * @param media
	 * @return
	 * @throws SQLException
	 */
	public long createNewMedia(Media media, ImageResFile resolutionFile, Connection conn) throws SQLException{
		// Stays -1 only until the id is chosen below; the method returns the media's id, not this
		// local.
		long newMediaId = -1;
		PreparedStatement pstmt = null;
		String query = "INSERT INTO " + imageFilesTable 
				+ " (imageId, institutionid, collectionId, uniqueCollectionid, "
				+ " resolutionSize, format, mediaType, spsNum," 
				+ " fileName, width, height) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
		
		try {
			// A media that already has a positive id keeps it, so a second resolution of media 57
			// is inserted as another row with imageId 57. Otherwise the counter supplies the next
			// id, so a counter at 120 gives 121.
			newMediaId = media.getMediaId() > 0 ? media.getMediaId() : getNewMediaId();
			
			pstmt = conn.prepareStatement(query);
			int i = 1;
			pstmt.setLong(i++, newMediaId);
			pstmt.setString(i++, media.getLunaCollectionId().getInstitutionId());
			// The collection id is held as a string and parsed here, so a non-numeric value throws
			// NumberFormatException before anything is inserted.
			pstmt.setInt(i++, Integer.valueOf(media.getLunaCollectionId().getCollectionId()));
			pstmt.setInt(i++, Integer.valueOf(media.getLunaCollectionId().getUniqueCollectionId()));
			pstmt.setInt(i++, resolutionFile.getResolutionSize());
			pstmt.setString(i++, resolutionFile.getFormat());
			// The media type comes from the Media for image rows, whereas the supplemental insert
			// takes it from the resolution file.
			pstmt.setInt(i++, media.getType());
			pstmt.setInt(i++, resolutionFile.getSpsNum());
			// A resolution file without its own name is stored under the media's file name.
			if(resolutionFile.getResFileName() == null){
				pstmt.setString(i++, media.getFileName());
			}
			else{
				pstmt.setString(i++, resolutionFile.getResFileName());
			}
			
			pstmt.setInt(i++, resolutionFile.getWidth());
			pstmt.setInt(i++, resolutionFile.getHeight());
			pstmt.execute();
			// The id is written back only after the insert succeeds. If the insert throws, the
			// media keeps its old id, but a counter id drawn above is not handed back.
			media.setMediaId(newMediaId);
		} finally {
			closeResources(pstmt);
		}
		
		return media.getMediaId();
	}
	
	/**
	 * inserting supplemental file
	 * 
	 * @param media
	 * @return
	 * @throws SQLException
	 */
	public long createNewSupplFile(Media media, ImageResFile resolutionFile, Connection conn) throws SQLException{
		// Stays -1 only until the id is chosen below; the method returns the media's id.
		long newMediaId = -1;
		PreparedStatement pstmt = null;
		String query = "INSERT INTO " + supplFilesTable 
				+ " (imageId, institutionid, collectionId, uniqueCollectionid,"  
				+ " format, mediaType, spsNum," 
				+ " fileName) values (?, ?, ?, ?, ?, ?, ?, ? )";
		
		try {
			// Uses the same id rule as createNewMedia, so a supplemental row can share the imageId
			// of the media it belongs to.
			newMediaId = media.getMediaId() > 0 ? media.getMediaId() : getNewMediaId();
			
			pstmt = conn.prepareStatement(query);
			int i = 1;
			pstmt.setLong(i++, newMediaId);
			pstmt.setString(i++, media.getLunaCollectionId().getInstitutionId());
			pstmt.setInt(i++, Integer.valueOf(media.getLunaCollectionId().getCollectionId()));
			pstmt.setInt(i++, Integer.valueOf(media.getLunaCollectionId().getUniqueCollectionId()));
			pstmt.setString(i++, resolutionFile.getFormat());
			// Unlike an image row, the media type is taken from the resolution file. There are no
			// resolution size, width or height columns in this table.
			pstmt.setInt(i++, resolutionFile.getMediaType());
			pstmt.setInt(i++, resolutionFile.getSpsNum());
			if(resolutionFile.getResFileName() == null){
				pstmt.setString(i++, media.getFileName());
			}
			else{
				pstmt.setString(i++, resolutionFile.getResFileName());
			}
			
			pstmt.execute();
			media.setMediaId(newMediaId);
		} 
		 finally {
			closeResources(pstmt);
		}
		
		return media.getMediaId();
	}

	/**
	 * Maps the media to its collection in the collectionmediamap table
	 * 
	 * @param media
	 * @return
	 * @throws SQLException
	 */
	public boolean addCollectionMediaMap(Media media, Connection conn) throws SQLException {
		// Returns false without touching the database only when the media lacks a positive id and
		// also has no collection id. If either one is present, execution continues.
		if (media.getMediaId() <= 0 && media.getLunaCollectionId() == null) {
			return false;
		}
		
		PreparedStatement pstmt = null;
	
		try {
			pstmt = conn.prepareStatement("INSERT INTO " + collectionMediaMapTable
								+ " (institutionid, collectionId, uniqueCollectionid, mediaId) VALUES(?, ?, ?, ?)");

			pstmt.setString(1, media.getLunaCollectionId().getInstitutionId());
			pstmt.setInt(2, Integer.valueOf(media.getLunaCollectionId().getCollectionId()));
			pstmt.setInt(3, Integer.valueOf(media.getLunaCollectionId().getUniqueCollectionId()));
			pstmt.setLong(4, media.getMediaId());
			
			// executeUpdate returns the number of rows inserted, and zero is reported as false.
			// The finally block still closes the statement on that early return.
			if (pstmt.executeUpdate() <= 0) {
				return false;
			}
			
		}  finally {
			closeResources(pstmt);
		}
		
		return true;
	}
	
	/**
	 * Get a media for luna collection id and for the media id
	 * 
	 * @param lunaCollectionId
	 * @param mediaId
	 * @return
	 * @throws SQLException
	 */
	public Media getMediaById(LunaCollectionId lunaCollectionId, long mediaId, Connection conn) throws SQLException {
		
		// Subquery C keeps batch elements for this media that are their own parent (batchElementId
		// equals parentElementId) and lie in the given collection. It joins them to the image rows
		// on id and all three collection keys.
		StringBuilder sql = new StringBuilder("SELECT A.imageId, A.fileName, A.resolutionSize, A.format, A.mediaType, A.spsNum,");
		sql.append(" C.lpsDir, C.srcFileName, A.width, A.height FROM ");
		sql.append(imageFilesTable).append(" A INNER JOIN (SELECT lpsDir, destmediaId,institutionId ,collectionId ,uniqueCollectionId, srcFilename  FROM ");
		sql.append(mediaBatchTable).append(" B, ").append(mediaBatchElementTable).append(" BE ");
		sql.append(" WHERE destmediaId = ? AND BE.batchElementId = BE.parentElementId AND ");
		sql.append("institutionId = ? AND collectionId = ? AND uniqueCollectionId = ?  and B.batchId=BE.batchId )C ON ");
		sql.append(" (C.destMediaId = A.imageId AND C.institutionId = A.institutionId AND A.collectionId = C.collectionId AND A.uniqueCollectionId = C.uniqueCollectionId)");
		// Sorting by mediaType descending puts the rows with the highest type first for the one
		// imageId. The retyping step below depends on this order.
		sql.append(" WHERE A.imageId = ? ORDER BY A.imageId, A.mediaType desc ");
		
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Media media = null;
		
		try {
			pstmt = conn.prepareStatement(sql.toString());
			int i = 1;
			// The media id is bound twice, first inside the subquery and again in the outer WHERE
			// at the last position.
			pstmt.setLong(i++, mediaId);
			pstmt.setString(i++, lunaCollectionId.getInstitutionId());
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			pstmt.setLong(i++, mediaId);
			
			rs = pstmt.executeQuery();
			if (rs != null) {
				while(rs.next()) {
					// Every row has the same imageId, so the Media is created from the first row
					// only. Its lps directory and source file name come from that row, and each
					// row, including the first, adds a resolution.
					if (media == null || media.getMediaId() != rs.getLong("imageId")){
						media = new Media(lunaCollectionId, rs.getLong("imageId"), rs.getInt("mediaType"), new Lps(rs.getString("lpsDir")), rs.getString("srcFileName"));
					} 
					media.addImageResolution(rs.getInt("spsNum"), rs.getString("fileName"), rs.getInt("resolutionSize"), rs.getString("format"), rs.getInt("width"), rs.getInt("height"));
					
					// set supplemental file mediatype to corresponding dest file mediatype
					if(media.getType() == 8){
					// For rows with types 8 then 1, the media is built as type 8, stays 8 after
					// the first row and becomes 1 on the second row. After that it no longer
					// changes, and if every row has type 8, the media stays type 8.
					media.setType(rs.getInt("mediaType"));
					}
				}
			}
		}  finally {
			closeResources(pstmt, rs);
		}
		
		// Null when no row matched, so callers must check before use.
		return media;
	}
	
	
	
	/**
	 * Get all the media in a collection
	 * 
	 * @param lunaCollectionId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public List<Media> getMediaByCollection(LunaCollectionId lunaCollectionId, Connection conn) throws SQLException{
		
		// SQL query to fetch all the data associated with the media in a collection
		StringBuilder sql = new StringBuilder(
				"SELECT A.imageId, A.fileName, A.resolutionSize, A.format, A.mediaType, A.spsNum, ");
		
		// The lps directory comes from the batch table, joined through any batch element whose
		// destination is the image and whose batch is in the same collection.
		sql.append(" C.lpsDir, A.fileName, A.width, A.height FROM ");
		sql.append(imageFilesTable).append(" A, ");
		sql.append(mediaBatchTable).append(" C, ");
		sql.append(mediaBatchElementTable).append(" D ");
		sql.append(" WHERE (A.institutionId = ? AND A.collectionId = ? AND A.uniqueCollectionId = ? )");
		sql.append(" AND(D.destMediaId = A.imageId AND D.batchId=C.batchId AND ");
		sql.append(" C.institutionId = A.institutionId AND A.collectionId = C.collectionId AND A.uniqueCollectionId = C.uniqueCollectionId)");
		
		// The grouping below compares each row only with the previous one, so the rows of one
		// imageId must be adjacent; this ordering provides that.
		sql.append(" ORDER BY A.imageId");
		
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Media> mediaList = null;
		
		try {
			pstmt = conn.prepareStatement(sql.toString());

			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setInt(2, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(3, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
		
			rs = pstmt.executeQuery();
			
			if (rs != null) {
				// A collection with no matching rows gives an empty list, not null.
				mediaList = new ArrayList<Media>();	
				Media media = null;
				
				while(rs.next()) {
					// Iterate through the records and append to media objects
					if (media == null ||  (media != null && media.getMediaId() != rs.getLong("imageId"))){
						// The first row of each id fixes the media type, lps directory and file
						// name. The image file name is also passed where getMediaById passes the
						// batch source file name.
						media = new Media(lunaCollectionId, rs.getLong("imageId"), rs.getInt("mediaType"), new Lps(rs.getString("lpsDir")), rs.getString("fileName"));
						mediaList.add(media);
					}
					media.addImageResolution(rs.getInt("spsNum"), rs.getString("fileName"), rs.getInt("resolutionSize"), rs.getString("format"), rs.getInt("width"), rs.getInt("height"));
				}
			}
		}  finally {
		
			closeResources(pstmt, rs);
		}
		
		return mediaList;
	}

	/**
	 * Get all the media in a batch of a collection
	 * 
	 * @param lunaCollectionId
	 * @param batchId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public List<Media> getMediaByBatch(LunaCollectionId lunaCollectionId, long batchId, Connection conn) throws SQLException{
		
		// SQL query to fetch all the data associated with the media in a batch
		StringBuilder sql = new StringBuilder(
				"SELECT A.imageId, A.fileName, A.resolutionSize, A.format, A.mediaType, A.spsNum, ");
		
		// Selects image rows in the collection whose id is the destination of an element of the
		// given batch, where the batch belongs to the same collection.
		sql.append(" A.fileName, A.width, A.height, D.lpsDir FROM ").append(imageFilesTable).append(" A, ");
		sql.append(mediaBatchElementTable).append(" C, ");
		sql.append(mediaBatchTable).append(" D WHERE ");
		sql.append("A.institutionId = ? AND A.collectionId = ? AND A.uniqueCollectionId = ? AND D.batchId = ? ");
		sql.append(" AND A.institutionId = D.institutionId AND A.collectionId = D.collectionId AND A.uniqueCollectionId = D.uniqueCollectionId ");
		
		sql.append(" AND A.imageId=C.destMediaId ");
		// The ordering keeps each id's rows together for the grouping below.
		sql.append(" AND C.batchId=D.batchId ORDER BY A.imageId");
			
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<Media> mediaList = null;
		
		try {
			pstmt = conn.prepareStatement(sql.toString());

			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setInt(2, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(3, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			pstmt.setLong(4, batchId);
		
			rs = pstmt.executeQuery();
			
			if (rs != null) {
				mediaList = new ArrayList<Media>();	
				Media media = null;
				
				while(rs.next()) {
					// Iterate through the records and append to media objects
					if (media == null ||  (media != null && media.getMediaId() != rs.getLong("imageId"))){
						// Only the collection and id are set here. Type, lps and file name are
						// filled in later from rows that are not of type 8.
						media = new Media();
						media.setLunaCollectionId(lunaCollectionId);
						media.setMediaId(rs.getLong("imageId"));
 
						mediaList.add(media);
					}
					// Rows of media type 8 do not set the type, lps and file name of the media
					if(rs.getInt("mediaType")!=8){
					// For rows of types 8 then 1 for imageId 40, the first row adds only a
					// resolution, and the second sets type 1, the lps and the file name. If every
					// row has type 8, these keep whatever the no-argument constructor gave them.
					media.setType(rs.getInt("mediaType"));
					media.setLps(new Lps(rs.getString("lpsDir")));
					media.setFileName(rs.getString("fileName"));
					}
					
					media.addImageResolution(rs.getInt("spsNum"), rs.getString("fileName"), rs.getInt("resolutionSize"), rs.getString("format"), rs.getInt("width"), rs.getInt("height"));
				}
			}
		}  finally {
		
			closeResources(pstmt, rs);
		}
		
		return mediaList;
	}

	/**
	 * Takes in a media file and to delete the rows from the tables
	 * imagefiles 
	 */
	public boolean deleteMediaResolutions(long mediaId, LunaCollectionId lunaCollectionId,  Connection conn) throws SQLException {
		
		boolean isDeleted = false;
		
		// Matches every image row of the media in the collection, whatever its format, resolution
		// size or sps number.
		String imageFileDeleteQuery = "DELETE FROM " + imageFilesTable 
			+ " WHERE imageId = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
		
			
		PreparedStatement pstmt1 = null;
			
		try {
			pstmt1 = conn.prepareStatement(imageFileDeleteQuery);
			pstmt1.setLong(1, mediaId);
			pstmt1.setString(2, lunaCollectionId.getInstitutionId());
			pstmt1.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt1.setInt(4, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			pstmt1.executeUpdate();
			
			// True means only that the statement ran, even if it removed no rows. A database
			// failure throws instead of returning false.
			isDeleted = true;
		}  finally {
			closeResources(pstmt1);
		}
		
		return isDeleted;
	}
	
	
	/**
	 * Takes in a media file and to delete the rows from the tables
	 * imagefiles 
	 */
	public boolean deleteMediaResolution(long mediaId, ImageResFile imageRes, LunaCollectionId lunaCollectionId,  Connection conn) throws SQLException {
		
		boolean isDeleted = false;
		
		// A narrower form of deleteMediaResolutions: only the one row whose format, resolution
		// size and sps number all match the given file is removed.
		String imageFileDeleteQuery = new StringBuilder().append("DELETE FROM ").append(imageFilesTable)
		.append(" WHERE imageId = ? AND format= ? AND resolutionSize = ? AND ")
		.append("spsNum = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=?").toString();
			
		PreparedStatement pstmt = null;
			
		try {
			pstmt = conn.prepareStatement(imageFileDeleteQuery);
			
			pstmt.setLong(1, mediaId);
			pstmt.setString(2, imageRes.getFormat());
			pstmt.setInt(3, imageRes.getResolutionSize());
			pstmt.setInt(4, imageRes.getSpsNum());
			pstmt.setString(5, lunaCollectionId.getInstitutionId());
			pstmt.setInt(6, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(7, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			pstmt.executeUpdate();
			
			// True once the statement has run, whether or not a row matched.
			isDeleted = true;
		}  finally {
			closeResources(pstmt);
		}
		
		return isDeleted;
	}
	
	/**
	 * Takes in a media file and to delete the rows from the tables imagefiles 
	 * and collectionmediamap
	 */
	public boolean deleteMediaFileByMediaId(long mediaId, LunaCollectionId lunaCollectionId,  Connection conn) throws SQLException {
		
		boolean isDeleted = false;
		
		String imageFileDeleteQuery = "DELETE FROM " + imageFilesTable 
			+ " WHERE imageId = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
		
		String collectionMediaMapDeleteQuery = "DELETE FROM " + collectionMediaMapTable
				+" WHERE mediaId = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
		
			
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;

			
		try {
			// Image rows are removed first and map rows second on the same connection. Whether
			// both take effect together depends on the caller's auto-commit setting.
			pstmt1 = conn.prepareStatement(imageFileDeleteQuery);
			pstmt1.setLong(1, mediaId);
			pstmt1.setString(2, lunaCollectionId.getInstitutionId());
			pstmt1.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt1.setInt(4, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			// If this delete throws, the map delete never runs and the exception reaches the
			// caller.
			pstmt1.executeUpdate();
			
			pstmt2 = conn.prepareStatement(collectionMediaMapDeleteQuery);
			pstmt2.setLong(1, mediaId);
			pstmt2.setString(2, lunaCollectionId.getInstitutionId());
			pstmt2.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt2.setInt(4, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			pstmt2.executeUpdate();
			
			isDeleted = true;
		}  finally {
			closeResources(pstmt1);
			closeResources(pstmt2);
		}
		
		return isDeleted;
	}


	/**
	 * Takes in a batch id to get all the media files in the batch
	 * and use it to delete from supplementalfiles, imagefiles and collectionmediamap tables
	 */
	public boolean deleteMediaFileByBatchId(long batchId, LunaCollectionId lunaCollectionId,  Connection conn) throws SQLException {
		
		boolean isDeleted = false;

		// The supplemental delete is limited both to the collection and to ids that are
		// destinations of elements in the batch.
		String supplFileDeleteQuery = new StringBuilder().append("DELETE FROM ").append(supplFilesTable)
			.append(" WHERE institutionid = ? AND collectionId = ? AND uniqueCollectionid=? ")
			.append("AND imageId IN (SELECT destMediaId FROM ").append(mediaBatchElementTable)
			.append(" WHERE batchId = ?)").toString();
		
		// These two deletes select ids only by batch, without the collection keys.
		String imageFileDeleteQuery = "DELETE FROM " + imageFilesTable 
			+ " WHERE imageId IN (SELECT destMediaId FROM "+mediaBatchElementTable +" WHERE batchId = ?)";
		
		String collectionMediaMapDeleteQuery = "DELETE FROM " + collectionMediaMapTable
				+" WHERE mediaId IN (SELECT destMediaId FROM "+mediaBatchElementTable +" WHERE batchId = ?)";
		
			
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		
		// Delete suppl files by batch id
		
			try {
				pstmt3 = conn.prepareStatement(supplFileDeleteQuery);
				pstmt3.setString(1, lunaCollectionId.getInstitutionId());
				// The unique collection id is an int and is bound directly, while the collection
				// id string is parsed.
				pstmt3.setInt(2, Integer.parseInt(lunaCollectionId.getCollectionId()));
				pstmt3.setInt(3, lunaCollectionId.getUniqueCollectionId());
				pstmt3.setLong(4, batchId);				
				pstmt3.executeUpdate();
			}
			catch (Exception e) {
				logger.error("Error while deleting the suppl batch elements", e);
			}
			finally {
				closeResources(pstmt3);
			}

			
		// All three subqueries read the batch-element table, which none of them changes, so each
		// statement removes rows for the same set of ids.
		try {
			pstmt1 = conn.prepareStatement(imageFileDeleteQuery);
			pstmt1.setLong(1, batchId);
			
			pstmt1.executeUpdate();
			
			pstmt2 = conn.prepareStatement(collectionMediaMapDeleteQuery);
			pstmt2.setLong(1, batchId);
			
			pstmt2.executeUpdate();
			
			isDeleted = true;
		}  finally {
			closeResources(pstmt1);
			closeResources(pstmt2);
		}
		
		return isDeleted;
	}

	/**
	 * Clean up all the media in the collection from imagefiles,
	 * supplementalfiles and collectionmediamap
	 */
	public void deleteAllMediaByCollection(LunaCollectionId lunaCollectionId,  Connection conn) {

		// Each of the three deletes runs in its own try. A failed SQL statement is logged and the
		// next one still runs, and since the method returns nothing, the caller cannot see a
		// partial cleanup.
		String supplFileDeleteQuery = "DELETE FROM " + supplFilesTable 
		+ " WHERE institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
	
		String imageFileDeleteQuery = "DELETE FROM " + imageFilesTable 
				+ " WHERE institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
			
		String collectionMediaMapDeleteQuery = "DELETE FROM " + collectionMediaMapTable
		+" WHERE institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
		
		// One statement variable is reused. Each finally closes it before the next
		// prepareStatement assigns a new one.
		PreparedStatement pstmt = null;
		
		try {
			// Delete all the suppl files in collection from supplfiles 
			pstmt = conn.prepareStatement(supplFileDeleteQuery);
			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			// Only SQLException is caught, so a non-numeric collection id throws from here and
			// skips all three deletes.
			pstmt.setInt(2, Integer.parseInt(lunaCollectionId.getCollectionId()));
			pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());				
			
			pstmt.execute();
		} catch (SQLException e) {
			logger.error("Deleting medias from supplFiles table failed", e);
		} finally {
			closeResources(pstmt);
		}
		
		// Map rows are removed before image rows, and supplemental rows were removed first.
		try {
			// Delete all the media files in collection from collectionmediamap
			pstmt = conn.prepareStatement(collectionMediaMapDeleteQuery);
			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setInt(2, Integer.parseInt(lunaCollectionId.getCollectionId()));
			pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());				
			
			pstmt.execute();
		} catch (SQLException e) {
			logger.error("Deleting medias from collectionmediamap table " + "failed", e);
		} finally {
			closeResources(pstmt);
		}
		
		try {
			// Delete all the media files in collection from imagefiles
			pstmt = conn.prepareStatement(imageFileDeleteQuery);
			pstmt.setString(1, lunaCollectionId.getInstitutionId());
			pstmt.setInt(2, Integer.parseInt(lunaCollectionId.getCollectionId()));
			pstmt.setInt(3, lunaCollectionId.getUniqueCollectionId());				
			pstmt.execute();
		} catch (SQLException e) {
			logger.error("Deleting medias from imagefiles table failed", e);
		} finally {
			closeResources(pstmt);
		}
	}
	
	/**
	 * Takes in a supplemental file name & deletes the associated file from 
	 * supplementalfiles table
	 */
	public boolean deleteSupplFileByName(long mediaId, LunaCollectionId lunaCollectionId,  String fileName, Connection conn) throws SQLException {
		
		boolean isDeleted = false;
		
		// The file name must match exactly, so only that supplemental file of the media is removed
		// and its other supplemental files stay.
		String supplFileDeleteQuery = "DELETE FROM " + supplFilesTable 
			+ " WHERE imageId = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=? AND filename = ?";
		
			
		PreparedStatement pstmt1 = null;
		PreparedStatement pstmt2 = null;
			
		try {
			pstmt1 = conn.prepareStatement(supplFileDeleteQuery);
			pstmt1.setLong(1, mediaId);
			pstmt1.setString(2, lunaCollectionId.getInstitutionId());
			pstmt1.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt1.setInt(4, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			pstmt1.setString(5, fileName);
			
			pstmt1.executeUpdate();
			
			// True once the delete has run, even when no file by that name existed.
			isDeleted = true;
		}  finally {
			closeResources(pstmt1);
			closeResources(pstmt2);
		}
		
		return isDeleted;
	}
	
	/**
	 * Takes in a mediaId to delete the associated supplemental file rows
	 * from supplementalfiles table
	 */
	public boolean deleteSupplFilesByMediaId(long mediaId, LunaCollectionId lunaCollectionId, Connection conn) throws SQLException {
		
		boolean isDeleted = false;
		
		// Removes every supplemental row of the media in the collection. The image rows and the
		// map entry stay.
		String imageFileDeleteQuery = "DELETE FROM " + supplFilesTable 
			+ " WHERE imageId = ? AND institutionid = ? AND collectionId = ? AND uniqueCollectionid=?";
		
			
		PreparedStatement pstmt1 = null;
			
		try {
			pstmt1 = conn.prepareStatement(imageFileDeleteQuery);
			pstmt1.setLong(1, mediaId);
			pstmt1.setString(2, lunaCollectionId.getInstitutionId());
			pstmt1.setInt(3, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt1.setInt(4, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			pstmt1.executeUpdate();
			
			isDeleted = true;
		}  finally {
			closeResources(pstmt1);
		}
		
		return isDeleted;
	}

	/**
	 * Inserts all the resolution files of the media into imagefiles table
	 * 
	 * @param media
	 * @return
	 * @throws SQLException
	 */
	public boolean addMediaResolutions(Media media, Connection conn) throws SQLException {
		// Null media or a media without resolution files returns false before any SQL runs.
		if (media == null) {
			return false;
		}

		List<ImageResFile> resFiles = new ArrayList<ImageResFile>();
		
		resFiles = media.getImageFiles();
		
		if (resFiles == null || resFiles.size() == 0) {
			return false;
		}
		
		PreparedStatement pstmt = null;
		boolean isSuccess = true;
		
		// A statement is prepared and closed for each file. Every row gets the media's id and type
		// and differs only in the file's own fields.
		for(ImageResFile resFile:resFiles) {
		
			try {
				pstmt = conn.prepareStatement(new StringBuilder().append("INSERT INTO ").append(imageFilesTable)
								.append(" (imageid, resolutionsize, format, mediatype, filename, width, height, institutionid, collectionId, uniqueCollectionid, spsnum)")
								.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)").toString());
				
				int i = 1;
				pstmt.setLong(i++, media.getMediaId());
				pstmt.setInt(i++, resFile.getResolutionSize());
				pstmt.setString(i++, resFile.getFormat());
				pstmt.setInt(i++, media.getType());
				pstmt.setString(i++, resFile.getResFileName());
				pstmt.setInt(i++, resFile.getWidth());
				pstmt.setInt(i++, resFile.getHeight());
				pstmt.setString(i++, media.getLunaCollectionId().getInstitutionId());
				pstmt.setString(i++, media.getLunaCollectionId().getCollectionId());
				pstmt.setInt(i++, media.getLunaCollectionId().getUniqueCollectionId());				
				pstmt.setInt(i++, resFile.getSpsNum());
							
				// A row reporting zero inserts marks the result false but the loop continues. An
				// SQLException instead ends the loop with the earlier rows already inserted.
				if (pstmt.executeUpdate() <= 0) {
					isSuccess = false;
				}
				
			}  finally {
				closeResources(pstmt);
			} 
		}
		
		return isSuccess;
	}
	
	/**
	 * Get all the media resolution details for mediaId
	 * @param mediaId
	 * @return
	 */
	public List<ImageResFile> getMediaResolutions(LunaCollectionId lunaCollectionId, long mediaId, Connection conn) throws SQLException {
		// Reads the image rows directly, without the batch joins, so resolutions are returned even
		// for media that belong to no batch.
		StringBuilder sql = new StringBuilder("SELECT imageId, fileName, resolutionSize, format, mediaType, spsNum,");
		sql.append(" fileName, width, height FROM ");
		sql.append(imageFilesTable);
		sql.append(" WHERE imageId = ? AND institutionId = ? AND collectionId = ? AND uniqueCollectionId = ?");
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Created before the query, so no match gives an empty list and never null.
		List<ImageResFile> resolutions = new ArrayList<ImageResFile>();
		
		try {
			pstmt = conn.prepareStatement(sql.toString());
			
			int i = 1;
			pstmt.setLong(i++, mediaId);
			pstmt.setString(i++, lunaCollectionId.getInstitutionId());
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
						
			rs = pstmt.executeQuery();
			
			if (rs != null) {
				while (rs.next()) {
					// Each row becomes one ImageResFile built from the same six fields that the
					// Media read methods pass to addImageResolution.
					resolutions.add(new ImageResFile(rs.getInt("spsNum"), rs.getString("fileName"), rs.getInt("resolutionSize"), rs.getString("format"), rs.getInt("width"), rs.getInt("height")));
				}
			}
			
		} finally {
			closeResources(pstmt, rs);
		}
		
		return resolutions;		 
	}
	
	
	/**
	 * Reads the supplemental rows of one media in a collection into ImageResFile objects. Only
	 * file name, sps number, format and media type are filled in, and no match gives an empty
	 * list.
	 */
	public List<ImageResFile> getSupplFiles(LunaCollectionId lunaCollectionId, long mediaId, Connection conn) throws SQLException {
		StringBuilder sql = new StringBuilder("SELECT imageId, fileName, format, mediaType, spsNum,");
		sql.append(" fileName FROM ");
		sql.append(supplFilesTable);
		sql.append(" WHERE imageId = ? AND institutionId = ? AND collectionId = ? AND uniqueCollectionId = ?");
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<ImageResFile> supplFiles = new ArrayList<ImageResFile>();
		
		try {
			pstmt = conn.prepareStatement(sql.toString());
			
			int i = 1;
			pstmt.setLong(i++, mediaId);
			pstmt.setString(i++, lunaCollectionId.getInstitutionId());
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getCollectionId()));
			pstmt.setInt(i++, Integer.valueOf(lunaCollectionId.getUniqueCollectionId()));
			
			rs = pstmt.executeQuery();
			
			if (rs != null) {
				while (rs.next()) {
					// Resolution size, width and height are not columns of this table, so they
					// keep the no-argument constructor's values.
					ImageResFile supplFile = new ImageResFile();
					supplFile.setResFileName(rs.getString("fileName"));
					supplFile.setSpsNum(rs.getInt("spsNum"));
					supplFile.setFormat(rs.getString("format"));
					supplFile.setMediaType(rs.getInt("mediaType"));
					supplFiles.add(supplFile);
				}
			}
			
		} finally {
			closeResources(pstmt, rs);
		}
		
		return supplFiles;		 
	}

	/**
	 * Get the max media ID
	 * @return
	 */
	private long getLastMediaId() {
		
		long id = -1;
		
		String sql = "SELECT MAX(imageId) FROM " + imageFilesTable;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		try {
			// The connection is opened and closed here rather than taken from a caller, because
			// this runs only when the counter is seeded.
			conn = getConnection();
			
			if (conn != null) {
				
				stmt = conn.prepareStatement(sql);
				
				synchronized(sql) {
					rs = stmt.executeQuery();
					if (rs != null && rs.next()) {
						id = rs.getLong(1);
					}	
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Error while getting the max batch id " + e.toString());
		} finally {
			closeResources(stmt, rs);
			closeConnection(conn);
		}
		
		// On an empty table, MAX gives SQL NULL, which getLong reads as 0, so the first generated
		// id is 1. On an error, or without a connection, the id stays -1.
		return id;
	}
	
	/**
	 * incremented media id
	 * @return
	 */
	private synchronized long getNewMediaId() {
		// Seeding happens on the first call only, and the method is synchronized on the shared
		// instance so two callers cannot seed or increment together.
		if (lastImageId < 0) {
			lastImageId = getLastMediaId();
			if (lastImageId < 0) {
				// lastImageId stays -1 when seeding fails, so the next call tries to read the
				// table again instead of handing out ids from -1.
				throw new IllegalStateException("Unable to read the highest imageId from " + imageFilesTable);
			}
		}
		// After seeding, the table is not read again; each call adds one to the in-memory value,
		// so a seed of 0 yields 1, 2, 3 and so on.
		lastImageId++;
		return lastImageId;
	}
	
	/**
	 * These setters write static fields, so a name set through any reference applies to every
	 * caller. Each one must be set before a method that builds SQL with that table runs.
	 */
	public void setImageFilesTable(String imageFilesTable) {
		ImageFileDao.imageFilesTable = imageFilesTable;
	}

	public void setCollectionMediaMapTable(String collectionMediaMapTable) {
		ImageFileDao.collectionMediaMapTable = collectionMediaMapTable;
	}

	public void setMediaBatchElementTable(String mediaBatchElementTable) {
		ImageFileDao.mediaBatchElementTable = mediaBatchElementTable;
	}

	public void setMediaBatchTable(String mediaBatchTable) {
		ImageFileDao.mediaBatchTable = mediaBatchTable;
	}

	/**
	 * The getters return the current static names, which are null until the matching setter has
	 * run.
	 */
	public String getImageFilesTable() {
		return imageFilesTable;
	}

	public String getCollectionMediaMapTable() {
		return collectionMediaMapTable;
	}

	public String getMediaBatchElementTable() {
		return mediaBatchElementTable;
	}

	public String getMediaBatchTable() {
		return mediaBatchTable;
	}

	public String getSupplFilesTable() {
		return supplFilesTable;
	}
	
	public void setSupplFilesTable(String supplFilesTable) {
		ImageFileDao.supplFilesTable = supplFilesTable;
	}
}
