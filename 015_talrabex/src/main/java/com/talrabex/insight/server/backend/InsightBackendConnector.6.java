package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.ImageFile;
import com.talrabex.insight.server.ImageInGroup;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Base class to handle interaction with the backend in a Insight system. The backend of the Insight
 * system are databases for catalog (and other) information. This makes the definition of backend around
 * these database pretty concrete, so if you just extend this class, you should be all set.
 */

public class InsightBackendConnector
	implements InsightBackend
{
	/** The name of the GroupImageMap table. */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";

	/** The name of the Groups table. */
	public String IG_TABLE_GROUPS = "Groups";

	/** The name of the ImageFiles table. */
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";

	/** The name of the LPS table. */
	public String IG_TABLE_LPS = "LPS";

	/** The name of the ObjectImageMap table. */
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

	/** Name of the profile table. */
	public String IG_TABLE_PROFILE = "Profile";

	/** The name of the SPS table. */
	public String IG_TABLE_SPS = "SPS";

	/**
	 * Removes the give Image from the specific group.
	 *
	 * @param groupID ID of the group
	 * @param imageID the image ID
	 *
	 * @return always -1
	 */
	public int removeImage(int groupID, long imageID) {
		debugOut("remove from specific group: "+imageID+" to group "+groupID);

		// Only rows with MviSeries = 0 are deleted. Series rows for the same image stay. The
		// return value is -1 whatever the delete does.
		String query = "DELETE FROM "+IG_TABLE_GROUP_IMAGE_MAP+
			       " WHERE ((GroupID = "+groupID+") AND (ImageID = "+imageID+") AND "+
			       "(MviSeries = 0))";

		quickUpdate(query);
		return -1;
	}

	/**
	 * Puts images in series together. Does nothing in this class.
	 *
	 * @param groupID the groupID of the group.
	 * @param objectID the objectID of the multiviews/multipages
	 */
	protected void synchronizeImageSeries(int groupID, int objectID) {

	}

	/**
	 * Method that creates and initially populates a GroupInformation object for a given group.
	 *
	 * @param ucid the unique collection ID of the group
	 * @param name group name
	 * @param vcid the VCID of the group
	 * @param profileID the profile ID
	 * @param collectionID the collection ID
	 *
	 * @return an object representing the information about the group in question, or null if the group was not found
	 */
	public GroupInformation getGroupInformation(Integer ucid, String name, String vcid, int profileID, int collectionID) {
		// A group ID below 1 is one of getGroupID's codes (-4 not found, -3 error), so null is
		// returned. If a flag lookup throws after gi is created, the partly filled object is still
		// returned.
		GroupInformation gi = null;

		int groupID = getGroupID(ucid, name, vcid);
		DatabaseConnector conn = getDatabaseConnector();
		try {
			if(groupID >= 1) {
				gi = new GroupInformation();
				gi.setGroupID(groupID);
				gi.setGroupName(name);

				// Each media type code sets its own flag. Every call runs its own query.
				gi.setContainsAudio(groupContainsMediaType(2, groupID, profileID, collectionID));
				gi.setContainsVideo(groupContainsMediaType(3, groupID, profileID, collectionID));
				gi.setContainsQtvr(groupContainsMediaType(4, groupID, profileID, collectionID));
				gi.setContainsMisc(groupContainsMediaType(5, groupID, profileID, collectionID));
				gi.setContainsBook(groupContainsMediaType(7, groupID, profileID, collectionID));

				gi.setContainsMultiviews(groupHasMultiviewImages(groupID, profileID, collectionID));
				gi.setContainsMultipages(groupHasMultipageDocuments(groupID, profileID, collectionID));
				gi.setAbsoluteOrdering(groupIsAbsoluteOrdered(groupID, profileID, collectionID));
			}
		}
		catch(Exception e) {
			debugOut("Exception in getGroupInformation():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();
		return gi;
	}

	/**
	 * Determines whether a Group exists in the Insight system. This is accomplished by querying the backing
	 * store for groups with the same unique collection ID, name, and VCID.
	 * simply a convenience wrapper around getGroupID().
	 *
	 * @param ucid the unique collection ID of the group
	 * @param name group name
	 * @param vcid the VCID of the group
	 *
	 * @return true iff a group with the same unique collection ID, name, and VCID was found
	 */
	public boolean doesGroupExist(Integer ucid, String name, String vcid) {
		// Both negative codes from getGroupID (not found, error) read as false here.
		return (getGroupID(ucid, name, vcid) > 0) ? true : false;
	}

	/**
	 * Retrieves the group ID of a group with the same unique collection ID, name, and VCID.
	 *
	 * @param ucid the unique collection ID of the group
	 * @param name group name
	 * @param vcid the VCID of the group
	 *
	 * @return the group ID, -4 if no group was found, or -3 on error
	 */
	public int getGroupID(Integer ucid, String name, String vcid) {
		debugOut("Retreiving group ID for "+name+", VCID: "+vcid);

		DatabaseConnector conn = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();

		try {
			queryGen.addTable(IG_TABLE_GROUPS, null, "GroupID");
			// Groups of type 3 are never matched. If several groups match, the ID from the first
			// row returned is used.
			queryGen.appendToWhere("(Name = "+prepStringForQuery(name) +
					     ") AND (VCID = "+prepStringForQuery(vcid) +
					     ") AND (UniqueCollectionID = "+ucid+
					     ") AND (NOT (GroupType = "+3+"))");

			conn.setQuery(queryGen.getQuery());
			debugOut("Get group ID query:\n"+conn.getQuery());
			conn.runQuery();
			// Every exit closes the connection before returning, including the error path.
			if(conn.more()) {
				int groupID = conn.getIntegerFieldByName("GroupID");
				conn.close();
				return groupID;
			}
			else {
				debugOut("No records match.");
				conn.close();
				return -4;
			}
		}
		catch(Exception e) {
			debugOut("Exception in getGroupID():\n" + InsightUtilities.getStackTrace(e));

			conn.close();
			return -3;
		}
	}

	/**
	 * Retrieves the type of a given group.
	 *
	 * @param groupID ID of the group to check
	 *
	 * @return the type of specified group, -4 if not found, or -3 on error
	 */
	public int getType(int groupID) {
		// -4 means no group has this ID. -3 means the query failed.
		DatabaseConnector conn = getDatabaseConnector();
		try {
	    		conn.setQuery("SELECT GroupType"+
			      " FROM "+IG_TABLE_GROUPS+
			      " WHERE (GroupID = "+groupID+")");
			conn.runQuery();
			if(conn.more()) {
				int type = conn.getIntegerFieldByName("GroupType");
				conn.close();
				return type;
			}
			else {
				conn.close();
				return -4;
			}
		}
		catch(Exception e) {
			debugOut("Exception in getType(): "+e);
			conn.close();
			return -3;
		}
	}

	/**
	 * Retrieves all the instances of ImageInGroup that correspond to the specified group ID.
	 *
	 * @param groupID ID of the group
	 * @param profileID profileID where pixelsizes for each image can be found.
	 * @param collectionID collectionID where pixelsizes for each image can be found.
	 * @param cKey CollectionKey of current collection
	 *
	 * @return instances of ImageInGroup that correspond to the specified group ID.
	 */
	public Vector getImagesInGroup(int groupID, int profileID, int collectionID, CollectionKey cKey) {
		// An empty vector is passed for groupIds because this class does not use it.
		return getImagesInGroup(groupID, profileID, collectionID, cKey, new Vector());
	}

	/**
	 * Gets the images in the specified group.
	 *
	 * @param groupID ID of the group
	 * @param profileID profileID where pixelsizes for each image can be found.
	 * @param collectionID collectionID where pixelsizes for each image can be found.
	 * @param cKey CollectionKey of current collection
	 * @param groupIds		not used here
	 *
	 * @return instances of ImageInGroup that correspond to the specified group ID.
	 */
	public Vector getImagesInGroup(int groupID, int profileID, int collectionID, CollectionKey cKey, Vector groupIds) {
		// Rows come back sorted by object, image, series flag and resolution, so all rows for one
		// image sit next to each other. The loop below depends on that order: it drops a row that
		// repeats the previous one and starts a new ImageInGroup only when object, image or series
		// flag changes. For example, rows (obj 5, img 10, res 1), (5, 10, 1), (5, 10, 2), (5, 11,
		// 1) give two entries: image 10 with files at resolutions 1 and 2, and image 11 with one
		// file.
		debugOut("in getImagesInGroup.");
		Vector imageList = new Vector();

		DatabaseConnector conn = getDatabaseConnector();
		SqlQueryGenerator queryGen = getQueryGenerator();
		try {
			queryGen.addTable(IG_TABLE_GROUP_IMAGE_MAP, null,
					  new String[] { "GroupID", "ImageID",
					  		 "MpdSeries", "AbsoluteOrder" });
			queryGen.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null,
					  new String[] { "ObjectID" });
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null,
					  new String[] { "ResolutionSize", "MediaType",
					  		 "Format", "Width", "Height",
					  		 "Filename" });
			queryGen.addJoin(IG_TABLE_GROUP_IMAGE_MAP, IG_TABLE_IMAGE_FILES, new String[] { "ImageID" }, 0);
			queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[] { "ImageID" }, 0);
			queryGen.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID));

			boolean containedSource = false;
			// Source tables are skipped only when both IDs are negative. If just one is negative,
			// the joins still run with that negative value.
			if(profileID < 0 && collectionID < 0) {
				containedSource = false;
			}
			else {
				containedSource = true;
			}

			if (containedSource) {
				queryGen.addTable(IG_TABLE_SPS, null, "URL");
				queryGen.addTable(IG_TABLE_LPS, null, "LPS");
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] { "Format",
												      "ResolutionSize",
							  							      "MediaType" },
						 0);
				queryGen.addJoin(IG_TABLE_LPS, IG_TABLE_IMAGE_FILES, new String[] { "LPSid" }, 0);
	    	    		// The SPS row is picked through the profile for this profile and
	    	    		// collection. For a SOURCE-format file the subquery finds nothing, so that
	    	    		// row drops out of the result.
	    	    		queryGen.appendToWhere(IG_TABLE_SPS+".SPSNum = "
	    		    	 		       +"("+"SELECT SPSNum"
						    	       	      +" FROM "+IG_TABLE_PROFILE
						  	      		      +" WHERE "+IG_TABLE_PROFILE+".ProfileId"
							  	      		      			+" = "+profileID
							  	      		      +" AND "+IG_TABLE_IMAGE_FILES+".Format"
							  	      		  	 			+" != 'SOURCE'"
						  	      		      +" AND "+IG_TABLE_PROFILE+".CollectionId"
							  	      		     			+" = "+collectionID+")");
			}

			// This runs as a separate lookup before the main query. The result only decides
			// whether the list is re-sorted at the end.
			boolean isAbsoluteOrder = groupIsAbsoluteOrdered(groupID, profileID, collectionID);

			queryGen.addOrderBy(IG_TABLE_OBJECT_IMAGE_MAP, "ObjectID");
			queryGen.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "ImageID");
			queryGen.addOrderBy(IG_TABLE_GROUP_IMAGE_MAP, "MpdSeries");
			queryGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

			conn.setQuery(queryGen.getQuery());
			debugOut("Query i:\n"+conn.getQuery());
			conn.runQuery();

			// temp variables to store the previous record
			long pobjectID = 0l;
			long pimageID = 0l;
			boolean pimage = false;

			long objectID = 0l;
			long imageID = 0l;
			boolean image = false;
			int absoluteOrder = 0;

			long lobjectID = 0l;
			long limageID = 0l;
			boolean limage = false;
			int lresolution = -1;

			Dimension pixelSize = null;
			String url = null;
			int resolutionSize = 1;
			int format;
			int mediaType;

			ImageInGroup iig = null;
			while(conn.more()) {
				try {
					// A row with no readable ObjectID reuses the previous row's object. Without
					// this, it would look like a new object and split the current image into a
					// separate entry.
					objectID = conn.getLongField("ObjectID");
				}
				catch(Exception e) {
					objectID = lobjectID;
				}

				imageID = Long.parseLong(conn.getFieldByName("ImageID"));

				resolutionSize = conn.getIntegerFieldByName("ResolutionSize");

				try {
					image = conn.getBooleanField("MpdSeries");
				}
				catch(Exception e) {
					image = false;
				}

				try {
					// If AbsoluteOrder cannot be read, the value from the previous row carries
					// over.
					absoluteOrder = conn.getIntegerField("AbsoluteOrder");
				}
				catch(Exception e) {
					// keep the previous absolute order
				}

				// skip rows repeating the previous record
				if ((limageID != imageID) || (lobjectID != objectID) ||
				    (limage != image) || (lresolution != resolutionSize)) {
					lobjectID = objectID;
					limageID = imageID;
					limage = image;
					lresolution = resolutionSize;

					pixelSize = new Dimension(conn.getIntegerFieldByName("Width"),
								  conn.getIntegerFieldByName("Height"));
					format = ImageFile.getFormatTypeToInt(conn.getFieldByName("Format"));
					//movie or sound support
					try {
						mediaType = conn.getIntegerFieldByName("MediaType");
					}
					catch(Exception e) {
						mediaType = 1;
					}
					// A missing, unreadable or non-positive media type becomes 1, so an ImageFile
					// never gets a type below 1.
					if (mediaType < 1) {
						mediaType = 1;
					}
					url = getMediaUrl(conn);

					ImageFile imgF = new ImageFile(pixelSize, resolutionSize, url, format, mediaType);

			    		// pimageID starts at 0, so the first new row always opens an entry. Later
			    		// rows open one only when the object, image or series flag differs from
			    		// the entry being filled.
			    		if ((pimageID == 0) || (objectID != pobjectID) || (imageID != pimageID) ||
					    (image != pimage)) {

		    		    		// The finished entry is added only when the next one starts. The
		    		    		// last entry is added after the loop.
		    		    		if (iig != null) {
							imageList.addElement(iig);
						}

			    			// Each entry takes the absolute order of its first row. Its files are
			    			// added in ascending ResolutionSize because that is the last sort key.
			    			iig = new ImageInGroup(objectID, imageID, image, cKey, new Vector());
				    		iig.setAbsoluteOrder(absoluteOrder);
				    		pobjectID = objectID;
				    		pimageID = imageID;
				    		pimage = image;
				    		debugOut("Created IIG: "+iig);
				    	}

				    	iig.imageFiles.addElement(imgF);
				}

				conn.next();
			}

			debugOut("Outside of while loop.");

			if(iig != null) {
				imageList.addElement(iig);
			}

			if (imageList.size() > 0) {
				if (isAbsoluteOrder) {
					// Collections.sort is stable. Entries with the same absolute order keep the
					// object/image order from the query.
					Collections.sort(imageList, new Comparator() {

					public int compare(Object obj, Object obj1) {
						try {
							ImageInGroup iig = (ImageInGroup)obj;
							ImageInGroup iig1 = (ImageInGroup)obj1;

							int order = iig.getAbsoluteOrder();
							int order1 = iig1.getAbsoluteOrder();

							if (order > order1) {
								return 1;
							} else if (order < order1) {
								return -1;
							} else {
								return 0;
							}
						} catch(ClassCastException cce) {
							throw new ClassCastException("Compared Object was not "+
								"instance of ImageInGroup");
						}
					}

					public boolean equals(Object obj1, Object obj2) {
						return false;
					}
				});
				}
			}
		}
		catch(Exception e) {
			debugOut("Exception in getImagesInGroup():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();

		return imageList;
	}

	/**
	 * Retrieves all the image files for the given images and resolution size.
	 *
	 * @param iil				Vector of Images
	 * @param resolutionSize	The resolution size to find images for
	 * @param profileID		the profile ID
	 * @param collectionID	the collection ID
	 *
	 * @return Vector of ImageFile that correspond to the specified image IDs
	 */
	public Vector getImageFiles(Vector iil, int resolutionSize, int profileID, int collectionID) {
		debugOut("in getImageFiles().");
		Vector imageFiles = new Vector();
		// A null or empty list returns an empty vector without opening a connection. This also
		// keeps an empty IN () out of the SQL.
		if (iil == null || iil.size() <= 0) {
			return imageFiles;
		}

		DatabaseConnector conn = getDatabaseConnector();

		try {
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null,
					  new String[] { "Format", "MediaType",
							 "ResolutionSize", "ImageID",
							 "Filename", "Width",
							 "Height" });
			// Only files at exactly this resolution size are returned, ordered by image ID.
			queryGen.appendToWhere("("+IG_TABLE_IMAGE_FILES+".ImageID IN ("+InsightUtilities.getListString(iil)+"))"+
					       " AND ("+IG_TABLE_IMAGE_FILES+".ResolutionSize"+
					       	       " = "+resolutionSize+")");

			boolean containedSource = false;
			containedSource = (profileID < 0 && collectionID < 0) ? false : true;

			if(containedSource) {
				queryGen.addTable(IG_TABLE_SPS, null, "URL");
				queryGen.addTable(IG_TABLE_LPS, null, "LPS");

				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] { "LPSid" }, 0);
				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] { "Format",
												      "ResolutionSize",
							  							      "MediaType" }, 0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] { "SPSNum" }, 0);
				queryGen.appendToWhere(IG_TABLE_PROFILE+".ProfileId = "+profileID + " AND " +
							IG_TABLE_PROFILE+".CollectionId = "+collectionID);
			}

			queryGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");

			conn.setQuery(queryGen.getQuery());

			debugOut("Get image files query:\n"+conn.getQuery());

			conn.runQuery();

			// Rows for which getImageFile(conn) returns null are skipped, not added.
			while(conn.more()) {
				ImageFile imgf = getImageFile(conn);
				if(imgf != null) {
					imageFiles.addElement(imgf);
				}
				conn.next();
			}

		}
		catch(Exception e) {
			debugOut("Exception in getImageFiles():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();
		return imageFiles;
	}

	/**
	 * Retrieves all the image files for the given images, grouped by image.
	 *
	 * @param iil				Vector of Images
	 * @param profileID		the profile ID
	 * @param collectionID	the collection ID
	 * @param allowJp2		if false, JP2 files are skipped
	 *
	 * @return Vector of Vectors of ImageFile, one per image ID
	 */
	public Vector getImageFiles(Vector iil, int profileID, int collectionID, boolean allowJp2) {
		debugOut("in getImageFiles().");
		Vector imageFiles = new Vector();
		// A null or empty list returns an empty vector without opening a connection.
		if (iil == null || iil.size() <= 0) {
			return imageFiles;
		}

		DatabaseConnector conn = getDatabaseConnector();

		try {
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null,
					  new String[] { "Format", "MediaType",
							 "ResolutionSize", "ImageID",
							 "Filename", "Width",
							 "Height" });
			queryGen.appendToWhere(IG_TABLE_IMAGE_FILES+".ImageID IN ("+InsightUtilities.getListString(iil)+")");

			boolean containedSource = false;
			containedSource = (profileID < 0 && collectionID < 0) ? false : true;

			if(containedSource) {
				queryGen.addTable(IG_TABLE_SPS, null, "URL");
				queryGen.addTable(IG_TABLE_LPS, null, "LPS");

				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] { "LPSid" }, 0);
				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] { "Format",
												      "ResolutionSize",
							  							      "MediaType" }, 0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] { "SPSNum" }, 0);
				queryGen.appendToWhere(IG_TABLE_PROFILE+".ProfileId = "+profileID + " AND " +
							IG_TABLE_PROFILE+".CollectionId = "+collectionID);

				// The JP2 filter applies only when the source tables are joined. Otherwise JP2
				// files are returned even when allowJp2 is false.
				if (!allowJp2) {
					queryGen.appendToWhere(IG_TABLE_SPS+".Format <> "+prepStringForQuery("JP2"));
				}
			}

			queryGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
			// Sorting by image ID then resolution gives each inner vector its files in ascending
			// resolution.
			queryGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

			conn.setQuery(queryGen.getQuery());

			debugOut("Get image files query:\n"+conn.getQuery());

			conn.runQuery();

			while(conn.more()) {
				ImageFile imgf = getImageFile(conn);
				if(imgf != null) {

					Vector v = null;
					//find the vector for this image id
					for (int i = 0 ; i < imageFiles.size(); i++) {
						v = (Vector)imageFiles.get(i);
						if ( !InsightUtilities.isNonEmpty(v) ) {
							v = null;
							continue;
						}

						ImageFile imgFile = (ImageFile)v.get(0);
						if (imgFile.getImageID() == imgf.getImageID()) {
							//we have found the right Vector
							break;
						}

						v = null;
					}

					//if we didnt find one, make one
					if (v == null) {
						// A new image ID gets a new vector appended at the end. With the ImageID
						// sort, vectors appear in ascending image order.
						v = new Vector(0);

						//add this new vector
						imageFiles.add(v);
					}

					//add this imagefile to the vector
					v.add(imgf);
				}
				conn.next();
			}

		}
		catch(Exception e) {
			debugOut("Exception in getImageFiles():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();

		return imageFiles;

	}

	/**
	 * Retrieves at most the first 9 image files of the given image, ordered by resolution size.
	 */
	public Vector getImageFiles(long object, int profileID, int collectionID, boolean allowJp2) {
		debugOut("in getImageFiles().");
		Vector imageFiles = new Vector();
		DatabaseConnector conn = getDatabaseConnector();

		try {
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null,
					  new String[] { "Format", "MediaType",
							 "ResolutionSize", "ImageID",
							 "Filename", "Width",
							 "Height" });

			// Here the object argument is matched against ImageFiles.ImageID.
			queryGen.appendToWhere(IG_TABLE_IMAGE_FILES+".ImageID = "+object);

			boolean containedSource = false;
			containedSource = (profileID < 0 && collectionID < 0) ? false : true;

			if(containedSource) {
				queryGen.addTable(IG_TABLE_SPS, null, "URL");
				queryGen.addTable(IG_TABLE_LPS, null, "LPS");

				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] { "LPSid" }, 0);
				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] { "Format",
												      "ResolutionSize",
							  							      "MediaType" }, 0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] { "SPSNum" }, 0);
				queryGen.appendToWhere(IG_TABLE_PROFILE+".ProfileId = "+profileID);
				queryGen.appendToWhere(IG_TABLE_PROFILE+".CollectionId = "+collectionID);

				// Only this variant drops SOURCE files, and only when the source tables are
				// joined.
				queryGen.appendToWhere(IG_TABLE_IMAGE_FILES+".Format != 'SOURCE'");

				if (!allowJp2) {
					queryGen.appendToWhere(IG_TABLE_SPS+".Format <> "+prepStringForQuery("JP2"));
				}
			}

			queryGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

			conn.setQuery(queryGen.getQuery());

			debugOut("Get image files query:\n"+conn.getQuery());

			conn.runQuery();

			// At most 9 rows are read. A row for which getImageFile(conn) returns null still uses
			// up one of the 9, so fewer than 9 files may come back even when more rows exist.
			if(conn.more()) {
				// get only the first 9
				for(int i = 0; i < 9; i++) {
					ImageFile imgf = getImageFile(conn);
					if(imgf != null) {
						imageFiles.addElement(imgf);
					}
					conn.next();
					if(!conn.more()) {
						break;
					}
				}
			}
		}
		catch(Exception e) {
			debugOut("Exception in getImageFiles():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();
		return imageFiles;
	}

	/**
	 * Retrieves the image file for the given image and the given resolution size.
	 * @param imageID the DB ID of the image
	 * @param resolutionSize the resolution size to find images for
	 * @param profileID the profile ID
	 * @param collectionID the collection ID
	 *
	 * @return ImageFile that correspond to the specified image ID and resolution size, or null
	 */
	public ImageFile getImageFile(long imageID, int resolutionSize, int profileID, int collectionID) {
		debugOut("in getImageFile().");
		ImageFile imgFile = null;

		DatabaseConnector conn = getDatabaseConnector();

		try {
			SqlQueryGenerator queryGen = getQueryGenerator();
			queryGen.addTable(IG_TABLE_IMAGE_FILES, null,
					  new String[] { "Format", "MediaType",
							 "ResolutionSize", "ImageID",
							 "Filename", "Width",
							 "Height" });
			queryGen.appendToWhere(IG_TABLE_IMAGE_FILES+".ImageID = "+imageID+
					       " AND "+IG_TABLE_IMAGE_FILES+".ResolutionSize = "+resolutionSize);

			boolean containedSource = false;
			containedSource = (profileID < 0 && collectionID < 0) ? false : true;

			if(containedSource) {
				queryGen.addTable(IG_TABLE_SPS, null, "URL");
				queryGen.addTable(IG_TABLE_LPS, null, "LPS");

				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] { "LPSid" }, 0);
				queryGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] { "Format",
												      "ResolutionSize",
							  							      "MediaType" }, 0);
				queryGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] { "SPSNum" }, 0);
				// If several rows match, only the first is used. Null is returned when none match
				// or the query fails.
				queryGen.appendToWhere(IG_TABLE_PROFILE+".ProfileId = "+profileID);
				queryGen.appendToWhere(IG_TABLE_PROFILE+".CollectionId = "+collectionID);
			}

			conn.setQuery(queryGen.getQuery());

			debugOut("Get image file query:\n"+conn.getQuery());

			conn.runQuery();

			if(conn.more()) {
				imgFile = getImageFile(conn);
			}

		}
		catch(Exception e) {
			debugOut("Exception in getImageFile():\n" + InsightUtilities.getStackTrace(e));
		}

		conn.close();
		return imgFile;
	}

}
