package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;

public class InsightBackendConnector implements InsightBackend
{
	//iGallery3 Table Names
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_OBJECTS = "Objects";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_SPS = "SPS";
	
	/**The fields by which returned objects are sorted. */
	protected String[] sortFields = new String[1];
	
	/**The image size that thumbnails should be returned in. */
	protected int requestedThumbnailSize = 0;
	
	/**Whether the DISTINCT keyword is added to login queries. */
	protected boolean useDistinctKeyword = true;
	
	//Wildcard symbols that replace '?' and '*' in keywords.
	protected String CHAR_WILDCARD_SYMBOL = "_";
	protected String STRING_WILDCARD_SYMBOL = "%";
	
	/**
	 * Gets the image thumbnail of a given size associated with an object's
	 * image.
	 * - db utility
	 * @param profileID	The profile ID of the iGallery profile.
	 * @param objectID	The IFPSII ID of the object to display.
	 * @return				The Thumbnail URL or an empty string.
	 */
	public String getImageFromObjectID(String objectID, int resolutionCode, int profileID, int collectionID)
	{
		debugOut("in getImageFromObjectID(): objectID: " + objectID + ", resolutionCode: " + resolutionCode);

		long objectNum;
		try
		{
			// Only a numeric ID reaches the SQL text. Non-numeric or null input is caught here and
			// yields "" without opening a query.
			objectNum = Long.parseLong(objectID.trim());
		}
		catch (Exception ex)
		{
			debugOut("Invalid objectID in getImageFromObjectID(): " + objectID);
			return "";
		}

		//a. Get the database connector to the current backend DB.
		DatabaseConnector dbCon = getDatabaseConnector();	
		
		//a. Get the query generator.
		SqlQueryGenerator qGen = getQueryGenerator();			
	
		//a. Tell the query generator which tables we want to get data from.
		qGen.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, "ObjectID");	
		// Width and Height are aliased as ImageWidth and ImageHeight in this query.
		qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"FileName", "LPSid", "Width as ImageWidth", "Height as ImageHeight"});
		
		qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[]{"ImageID"}, 0);
		
		qGen.appendToWhere(
			IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectNum
			+ " AND "
			+ IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode
		);	

		// With both IDs negative, the LPS, SPS and Profile joins and the profile filter are left
		// out. The query then reads only the mapping and image file columns.
		if (profileID >= 0 || collectionID >= 0)
		{
			qGen.addTable(IG_TABLE_LPS, null, "LPS");
			qGen.addTable(IG_TABLE_SPS, null, "URL");
	
			qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			// The SPS row is matched on resolution, format and media type together, so each image
			// file picks the SPS entry of its own kind.
			qGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[]{"ResolutionSize", "Format", "MediaType"}, 0);
			qGen.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[]{"SPSNum"}, 0);
			// When only one ID is non-negative, the other is still filtered on its own value. For
			// example, profileID 1 with collectionID -1 requires Profile.CollectionId = -1.
			qGen.appendToWhere(
				IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND "
				+ IG_TABLE_PROFILE + ".CollectionId = " + collectionID
			);
		}
		
		//a. Set the DB connector to use the query that the query generator created.
		dbCon.setQuery(qGen.getQuery());
		
		debugOut("Get image from objectID query:\n" + dbCon.getQuery());
		//a. Run the query and store the results in the current result set.
		dbCon.runQuery();

		// Only the first matching row is used; any further rows are ignored.
		if (dbCon.more()) 
		{
			debugOut("At least one element found.");
        	String path = "";
			try
			{
				path = getMediaUrl(dbCon);
			} 
			catch (Exception ex)
			{
				path = "";
				debugOut("Exception in getImageFromObjectID(): " + ex);
			}
			// Both return paths close the connector before returning.
			dbCon.close();
			debugOut("The URL is " + path);
			return path;
		}

		//a. Close the result set 
		//a. Close the connection to the DB.
		dbCon.close();
                
		return "";
	}
	

	/**
	 * Gets the image at a given resolution for the given image ID.
	 * - db utility
	 *
	 * For collection items, to get a thumbnail, since image ids are not
	 * guaranteed to be unique across collections, a collection id cannot 
	 * be passed and must be -1.  But a profile id is needed in order to
	 * get the appropriate server prefix.  Often we want to look up other 
	 * tables/info for the image URL.
	 * 
	 * @param	profileID	The profile for which this image will be shown.  If 
	 * 					one is not known, pass in 1.
	 * @param	collectionID	The collection from which this image is being
	 * 					gotten, if known.  If not known, pass in -1.
	 * @param imageID		The ID of the image to display.
	 * @return				The Thumbnail URL or an empty string.
	 */
	public String getImage(long imageID, int resolutionCode, int profileID, int collectionID)
	{
		debugOut("getImage " + imageID + " at resolution " + resolutionCode);

		//a. Get the database connector to the current iGallery db
		DatabaseConnector dbCon = getDatabaseConnector();
		
		//a. Get the query generator for that db.
		SqlQueryGenerator qGen = getQueryGenerator();
		
		//a. Tell the query generator which tables we want to pull info from.
		qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"ImageID", "FileName"});

		qGen.appendToWhere(
			IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID 
			+ " AND "
			+ IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode
		);
		
		// The same rule applies as in getImageFromObjectID. Both IDs negative skips the joins, and
		// otherwise both values are filtered on.
		if (profileID >= 0 || collectionID >= 0)
		{		
			qGen.addTable(IG_TABLE_SPS, null, "URL");
			qGen.addTable(IG_TABLE_LPS, null, "LPS");
	
			qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
			qGen.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[]{"SPSNum"}, 0);
			qGen.appendToWhere(
				IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND "
				+ IG_TABLE_PROFILE + ".CollectionId = " + collectionID
			);
		}
				
		//a. Set the DB connector to use the query that the query generator created.
		dbCon.setQuery(qGen.getQuery());
		debugOut("Get image query:\n" + dbCon.getQuery());
		
		//a. Run the query and store the results in the current result set.
		dbCon.runQuery();
			
		if (dbCon.more()) {
			debugOut("At least one element found.");
        	String path = "";
			try
			{
				path = getMediaUrl(dbCon);
			} 
			catch (Exception ex)
			{
				path = "";
				debugOut("Exception in getImage(): " + ex);
			}
			dbCon.close();
			debugOut("The URL is " + path);
			return path;
		}
		
		//a. Close the result set 
		//a. Close the connection to the DB.
		dbCon.close();

		return "";
	}
  

  /**
   * Gets the different URLs for the given imageID.
   * - db utility or object retrieval
   * @param	imageID	The Image ID whose URLs will be returned.
   * @return	The URLs and formats of the image.
   */
	public Object[] getURLs(long imageID)
	{
		// Without a profile or collection, 1 and 1 are used, so the profile joins always apply
		// here.
		return getURLs(imageID, 1, 1);
	}
	

	/**
	 * Gets the different URLs for the given imageID.
	 * - db utility or object retrieval
	 * @param	imageID	The Image ID whose URLs will be returned.
	 * @return	The URLs and formats of the image.
	 */
	public String[] getURLs(long imageID, int profileID, int collectionID)
	{
		Object[] tmpURLArray = getURLsAndDimensions(imageID, profileID, collectionID);
		// 18 = 9 rows × (URL, format). The source array holds 27 = 9 × (URL, format, Dimension),
		// and stepping by 3 drops each Dimension. For example, source slots 3 and 4 land in slots
		// 2 and 3. Rows that were never filled stay null.
		String[] urlArray = new String[18];
		int targetIdx = 0;
		//Only return the URL and the format, not the Dimension object.
		for (int cTmpDx = 0; cTmpDx < tmpURLArray.length; cTmpDx+=3)
		{
			//toss the dimension.
			urlArray[targetIdx++] = (String)tmpURLArray[cTmpDx];
			urlArray[targetIdx++] = (String)tmpURLArray[cTmpDx + 1];
			
		}
		return urlArray;
	}

	public Object[] getURLsAndDimensions(String imageIDs[], int profileID, int collectionID)
	{
	    
	    // The result is index-aligned with imageIDs, so urls[i] belongs to imageIDs[i].
	    Object[] urls = new Object[imageIDs.length];
	    debugOut("in getURLsAndDimensions() for images.");

		//a. Create the list in the format (xxx, yyy, zzz, ....)
		String imgIDStr = "";
		// The scan stops at the first null entry, and later entries are ignored. Unparsable IDs
		// are skipped, so only numbers go into the IN list. Example: {"12", "x", "7"} gives "12,
		// 7".
		for (int im = 0; im < imageIDs.length && imageIDs[im] != null; im++)
	    {
	        long idNum;
	        try
	        {
	            idNum = Long.parseLong(imageIDs[im].trim());
	        }
	        catch (NumberFormatException ex)
	        {
	            debugOut("Invalid image ID in getURLsAndDimensions(): " + imageIDs[im]);
	            continue;
	        }
	        if (imgIDStr.length() > 0)
	            imgIDStr += ", ";
	        imgIDStr += idNum;
	    }
	    
	    // With no usable ID, the all-null array is returned as is, without the blank-record
	    // filling done below.
	    if (imgIDStr.equals(""))
	        return urls;

		//a. Get the database connector to the current iGallery db
		DatabaseConnector db = getDatabaseConnector();
		
		//a. Get the query generator for that db.
		SqlQueryGenerator qGen = getQueryGenerator();
		
		//a. Tell the query generator which tables we want to pull info from.
		qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"Format", "ImageID", "FileName", "Width", "Height"});
		
		//a. Create the join of LPS, SPS, profile, image files.
		qGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID IN (" + imgIDStr + ")");	
		
			if (profileID >= 0 || collectionID >= 0)
			{
				qGen.addTable(IG_TABLE_SPS, null, "URL");
				qGen.addTable(IG_TABLE_LPS, null, "LPS");
			
				qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
				qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
				qGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
				qGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
			}
		// Ordering by ImageID and then ResolutionSize keeps each image's rows contiguous. The
		// grouping loop below depends on this.
		qGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
		qGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
		
		//a. Set the DB connector to use the query that the query generator made.
		db.setQuery(qGen.getQuery());
		debugOut("Query:\n" + db.getQuery());
		
		//a. Run the query and store the results in the current result set.
		db.runQuery();
			
		while (db.more())
		{
		    String curID = null;
		    try
			{
				// The ID is kept as text to compare it with the input strings below.
				curID = db.getLongField("ImageID") + "";
		    }
			catch (Exception ex)
			{
				debugOut("Exception in getURLsAndDimensions() for images: " + ex);
		    }
			
			// A row whose ID cannot be read is skipped.
			if (curID == null)
		    {
		        db.next();
		        continue;
			}
		    
		    // One record holds up to 9 rows as (URL, format, Dimension) triples, 27 slots in all.
		    Object[] urlAry = new Object[27];
			String urlPlusID = "";
		    for (int cTmpDx = 0; cTmpDx < 9; cTmpDx++)
		    {
				urlPlusID = "";
		        try
				{
					urlAry[cTmpDx * 3] = getMediaUrl(db);
				    urlAry[cTmpDx * 3 + 1] = db.getFieldByName("Format");
				    urlAry[cTmpDx * 3+ 2] = new Dimension(db.getIntegerFieldByName("Width"), db.getIntegerFieldByName("Height"));
		        }
				catch (Exception ex)
				{
					urlPlusID = "";
					debugOut("Exception in getURLsAndDimensions() for images: " + ex);
		        }//end try/catch
		        
		        // The inner loop advances the cursor itself. After it breaks on an ID change, the
		        // cursor already rests on the next image's first row, so the outer loop must not
		        // call next().
		        db.next();
		        if (!db.more())
		            break;
		        
				String nextID = null;
		        try
				{
					nextID = db.getLongField("ImageID") + "";
		        }
				catch (Exception ex)
				{
					debugOut("Exception in getURLsAndDimensions() for images: " + ex);
		        }
		              
				//Stop once the rows of the current image are used up.
				if (nextID == null || !nextID.equals(curID))
		            break;
		    }//end for
		    
		    for (int curDx = 0; curDx < imageIDs.length && imageIDs[curDx] != null; curDx++)
		    {
		        // Matching is by the exact text of the decimal ID, so an input entry must read
		        // e.g. "12" to receive the record. Duplicate entries all get the same array
		        // instance.
		        if (imageIDs[curDx].equals(curID))
		            urls[curDx] = urlAry;
		    }
		}//end while
		
		Object[] blankRecord = null;
		//Fill in the holes with a blank data record.
		for (int cTmpDx = 0; cTmpDx < urls.length; cTmpDx++)
		{
		    if (urls[cTmpDx] == null)
		    {
		        // One blank 27-slot array is shared by every image without rows.
		        if (blankRecord == null)
		            blankRecord = new Object[27];
		        urls[cTmpDx] = blankRecord;
			}
		}
		
		//a. Close the result set 
		//a. Close the connection to the DB.
		db.close();

		return urls;
	}
	
	/**
	 * Gets the URLs, formats and dimensions for the given imageID.
	 * - db utility or object retrieval
	 * @param	imageID	The Image ID whose URLs will be returned.
	 * @return	The URLs, formats and dimensions of the image.
	 */
	public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID, Integer maxImageSize)
	{
		debugOut("in getURLsAndDimensions().");
		Object[] urls = new Object[27];

		//a. Get the database connector to the current iGallery db
		DatabaseConnector db = getDatabaseConnector();
		
		//a. Get the query generator for that db.
		SqlQueryGenerator qGen = getQueryGenerator();
		
		//a. Tell the query generator which tables we want to pull info from.
		qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"});
		
		//a. Create the join of LPS, SPS, profile, image files.
		qGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);	

			// Only when the profile joins apply are SOURCE format files excluded.
			if (profileID >= 0 || collectionID >= 0)
			{
				qGen.addTable(IG_TABLE_SPS, null, "URL");
				qGen.addTable(IG_TABLE_LPS, null, "LPS");
			
				qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
				qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
				qGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
				qGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + " AND " + IG_TABLE_IMAGE_FILES + ".Format != 'SOURCE'");
			}
		// Ascending ResolutionSize fills the triples from smallest to largest.
		qGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
		
		//a. Set the DB connector to use the query that the query generator made.
		db.setQuery(qGen.getQuery());
		debugOut("Query:\n" + db.getQuery());
		
		//a. Run the query and store the results in the current result set.
		db.runQuery();
			
		if (db.more())
		{
			String recordStr = "";
		    for (int cTmpDx = 0; cTmpDx < 9; cTmpDx++)
		    {
				recordStr = "";
		        try
				{
					int mediaType = db.getIntegerField("MediaType");
		            // A MediaType 1 row above maxImageSize is skipped. The cursor is advanced here
		            // and the next() at the end of the loop is bypassed. The continue still uses
		            // up a slot, so the skipped row's triple stays null. For example, skipping the
		            // first row leaves slots 0–2 null.
		            if (maxImageSize != null && mediaType == 1 && db.getIntegerField("ResolutionSize") > maxImageSize.intValue())
		            {
		                //Don't return the hi-res image.  
						//Screen it at this point, but leave it in the source record.
						db.next();
						if (!db.more())
							break;
						continue;
		            }
					else
		            {
						urls[cTmpDx * 3] = getMediaUrl(db);
					    urls[cTmpDx * 3 + 1] = db.getFieldByName("Format");
					    urls[cTmpDx * 3 + 2] = new Dimension(db.getIntegerFieldByName("Width"), db.getIntegerFieldByName("Height"));
		                
		            }//end if-else (ready to add?)
		        }
				catch (Exception ex)
				{
					recordStr = "";
					debugOut("Exception in getURLsAndDimensions(): " + ex);
		        }//end try/catch

		        
		        // The cursor also advances after an exception, so a failing row is not retried.
		        // Its triple keeps whatever was set before the failure.
		        db.next();
		        if (!db.more())
		            break;
		    }//end for
		}//end if
		
		//a. Close the result set 
		//a. Close the connection to the DB.
		db.close();

		return urls;
	}
	

	/**
	 * Gets the URLs, formats and dimensions for the given imageID.
	 * - db utility or object retrieval
	 * @param	imageID	The Image ID whose URLs will be returned.
	 * @return	The URLs, formats and dimensions of the image.
	 */
	public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID)
	{
		return getURLsAndDimensions(imageID, profileID, collectionID, null);
	}


	/**
	 * Gets the media URL, file name and resolution size for the given image.
	 * 
	 * - db utility
	 *
	 * For collection items, to get a thumbnail, since image ids are not
	 * guaranteed to be unique across collections, a collection id cannot 
	 * be passed and must be -1.  But a profile id is needed in order to
	 * get the appropriate server prefix.  Often we want to look up other 
	 * tables/info for the image URL.
	 * 
	 * @param	profileID	The profile for which this image will be shown.  If 
	 * 					one is not known, pass in 1.
	 * @param	collectionID	The collection from which this image is being
	 * 					gotten, if known.  Otherwise, pass in -1.
	 * @param imageID		The ID of the image to display.
	 * @return				The URL, file name and resolution size; entries
	 * 					stay null if nothing was found.
	 */
	public Object[] getMediaURL(long imageID, int profileID, int collectionID, int resolutionSize)
	{
		debugOut("in getMediaURL().");
		Object[] mediaOut = new Object[3];

		//a. Get the database connector to the current iGallery db
		DatabaseConnector db = getDatabaseConnector();
		
		//a. Get the query generator for that db.
		SqlQueryGenerator qGen = getQueryGenerator();
		
		//IG_TABLE_IMAGE_FILES.MediaType
		//1 is original
		//2 is digitalAssetClass
		//IG_TABLE_IMAGE_FILES.ResolutionSize
		//2 is full size if clipping
		//3 is full size if scaling
		//Tell the query generator which tables we want to pull info from.
		qGen.addTable(IG_TABLE_IMAGE_FILES, null, new String[]{"Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"});
		
		//a. Create the join of LPS, SPS, profile, image files.
		qGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);	
		// A negative resolutionSize selects the SOURCE file of MediaType 1, or a non-1 media type
		// at ResolutionSize 2. A non-negative value selects only MediaType 1 at that size.
		if (resolutionSize < 0)
		{
			//This returns the SOURCE file path in 'URL' this is because the original source file id usually the largest file size in 
			  //IG_TABLE_IMAGE_FILES.
			//This is done to prevent not ever being able to have the original file unless all of the appropriate information is 
			  //entered in the table in the right way.  This will return the path to use the original file.
			//If it does not return SOURCE|original, fall back to the original behavior.
			
			qGen.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".Format = 'SOURCE' and " + IG_TABLE_IMAGE_FILES + ".MediaType = 1) or (" + IG_TABLE_IMAGE_FILES + ".MediaType != 1 and " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = 2)");

		}
		else
		{
			qGen.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".MediaType = 1 and " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionSize + ")");
		}
		
		if (profileID >= 0 || collectionID >= 0)
		{

			qGen.addTable(IG_TABLE_SPS, null, "URL");
			qGen.addTable(IG_TABLE_LPS, null, "LPS");
		
			qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			qGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
			qGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
			qGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
		}
		
		//a. Set the DB connector to use the query that the query generator made.
		db.setQuery(qGen.getQuery());
		debugOut("Query:\n" + db.getQuery());
		
		//a. Run the query and store the results in the current result set.
		db.runQuery();
			
		// Only the first row is read. If an exception occurs, the entries not yet set stay null.
		if (db.more())
		{
		    try
			{
				mediaOut[0] = getMediaUrl(db);	//The conversion dets might leave the url as is.
				mediaOut[1] = db.getFieldByName("FileName");
				int resSize = db.getIntegerFieldByName("ResolutionSize");
				mediaOut[2] = new Integer(resSize);
				debugOut("getMediaURL: Source URL: " + mediaOut[0]);
				debugOut("getMediaURL: Source File Name: " + mediaOut[1]);
				debugOut("getMediaURL: ResolutionSize: " + mediaOut[2]);
		    }
			catch (Exception ex)
			{
				debugOut("Exception in getMediaURL(): " + ex);
		    }
		}//end if
		
		
		//a. Close the result set 
		//a. Close the connection to the DB.
		db.close();
		return mediaOut;
  }
  

	/**
	 * Attempts to authenticate a user for browser access.  Only returns
	 * the ID of the user if successful, so this does not have to deal with
	 * what access groups, etc. that user has.
	 */
	public int attemptBrowserLogin(String username, String password, int collectionID)	
	{
		// 0 means no login. It is also returned when the query throws.
		int userNum = 0;

		try
		{		
			//a. Get the database connector to the current backend DB.
			DatabaseConnector iDB = getDatabaseConnector();
	
			//a. Get the query generator.
			SqlQueryGenerator qGen = getQueryGenerator();			

			//a. Add the tables and fields.
			if (useDistinctKeyword)
			{
				// DISTINCT collapses the duplicate rows that the group and server joins can
				// produce for one user.
				qGen.setDistinctKeyword("DISTINCT");
			}

			qGen.addTable("USERLIST", null, "UserID");	//It's picking out the first one also.  Need to set limit to 1.
			// The join chain runs user → group login map → group → group server map → collection
			// by ServerID. A user therefore matches only if one of their groups maps to the server
			// of collectionID.
			qGen.addJoin("UserGroupProfileMap", "USERLIST", "UserID", 0);
			qGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "USERGROUPS", "GroupID", 0);
			qGen.addJoin("USERGROUPS", "USERGROUPSERVERMAP", "GroupID", 0);
			qGen.addJoin("USERGROUPSERVERMAP", "COLLECTIONS", "ServerID", 0);
			
			qGen.appendToWhere("((USERLIST.UserName=" + prepStringForQuery(username) + ") AND (" + 
											"USERLIST" + ".Password=" + prepStringForQuery(password) + ") AND (" +
											"COLLECTIONS" + ".CollectionID=" + collectionID + "))");	
		
			//a. Set the DB connector to use the query that the query generator created.
			iDB.setQuery(qGen.getQuery());
		
			//a. Run the query and store the results in the current result set.
			iDB.runQuery();
		
			//a. If there are any results in the current result set, take the user ID;
			//  otherwise, the result stays 0.
			if (iDB.more())
			{
				// If several users match, the first row's UserID is taken.
				userNum = iDB.getIntegerFieldByName("UserID");
			}

			iDB.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in attemptBrowserLogin(): " + e);
			debugFile("Exception in attemptBrowserLogin(): " + e, 1);
		}
		
		//TODO: Support capabilities.
		return userNum;		
	}
	
	
	//abegin Sorting methods.
	
	
	/**
	 * Set the field by which to sort.
	 * @param	fieldName		The name of the field by which to sort.
	 */
	public void setSortField(String fieldName)
	{
		sortFields = new String[1];
		// Spaces become underscores, e.g. "Date Made" → "Date_Made". A null name throws.
		sortFields[0] = fieldName.replace(' ', '_');
	}
	

	/**
	 * Set the field by which to sort.
	 * @param	fieldNames		The names of the fields by which to sort.
	 */
	public void setSortFields(String[] fieldNames)
	{
		// Null entries are kept as null at the same index.
		sortFields = new String[fieldNames.length];
		for (int cTmpDx = 0; cTmpDx < fieldNames.length; cTmpDx++)
		{
			if (fieldNames[cTmpDx] != null)
			{
				sortFields[cTmpDx] = fieldNames[cTmpDx].replace(' ', '_');
				debugOut("Sort field " + cTmpDx + " = " + sortFields[cTmpDx]);
			}
			else
			{
				sortFields[cTmpDx] = null;
			}
		}
	}
	

	/**
	 * Sets the image size to return to the client.  Useful only in getImages()
	 * and derivatives.
	 */ 
	public void setThumbnailSize(int size)
	{
		requestedThumbnailSize = size;
	}
	
	
	/**
	 * Gets the names of the field by which the returned objects are sorted.
	 * @return	The names of the fields by which the objects will be sorted.
	 */
	public String[] getSortFields()
	{
		// This returns the stored array itself, so changes made by the caller alter the sort order
		// used here.
		return sortFields;
	}
	
	
	/**
	 * Gets the image size that thumbnails should be returned in.  Useful only
	 * in getImages() and derivatives.
	 */
	public int getThumbnailSize()
	{
		return requestedThumbnailSize;
	}


	//------ Field name conversion methods ------


	
	/**
	 * Given a field name chosen for the user interface, returns the field's name "internally"
	 * that is, the way it is referred to from within the project (ease of use)
	 */
	protected String convertFieldName(String fieldName)
	{
		// The aliases keep the object's Width and Height apart from the image file columns of the
		// same names. Other names map to Objects.<name> with underscores.
		if (fieldName.equalsIgnoreCase("Width"))
		{
			return IG_TABLE_OBJECTS + ".Width as objectWidth";
		}
		else if(fieldName.equalsIgnoreCase("Height"))
		{
			return IG_TABLE_OBJECTS + ".Height as objectHeight";
		}	
		else
		{
			return IG_TABLE_OBJECTS + '.' + underscoreFieldName(fieldName);
		}
	}


	/**
	 * Given the fieldname chosen for the user interface, returns the field's name "internally"
	 */
	protected String convertSortField(String fieldName)
	{
		// ImageID sorts on ImageFiles. Width and Height sort on Objects without an alias, since an
		// ORDER BY needs the column reference.
		if (fieldName.equalsIgnoreCase("ImageID"))
		{
			return IG_TABLE_IMAGE_FILES + ".ImageID";
		}
		else if (fieldName.equalsIgnoreCase("Width"))
		{
			return IG_TABLE_OBJECTS + ".Width";
		}
		else if(fieldName.equalsIgnoreCase("Height"))
		{
			return IG_TABLE_OBJECTS + ".Height";
		}	
		else
		{
			return IG_TABLE_OBJECTS + "." + underscoreFieldName(fieldName);
		}	
	}

	protected String convertKeyword(String keyParam)
	{

		// Escaping runs before the wildcard swap, so the '_' and '%' inserted here are never
		// passed through it. Example: "ab?c*" → "ab_c%".
		String convKey = escapeSpecialCharacters(keyParam);
		convKey = InsightUtilities.replaceSubstrings(convKey, "?", CHAR_WILDCARD_SYMBOL);
		convKey = InsightUtilities.replaceSubstrings(convKey, "*", STRING_WILDCARD_SYMBOL);
		return convKey;
	}
	
  	/**
   	 * returns a list of the fields that are going to be searched upon
   	 * in SQL format, in the order of the given field names.
   	 */
	protected String createFieldSelectList(String[] fieldNames)
	{
		boolean validName;
		String innerFieldName;
		int countFields = 0;
		String selList = "";
		for (int cNameDx = 0; cNameDx < fieldNames.length; cNameDx++)
		{
			// Null and empty names are skipped.
			validName = (fieldNames[cNameDx] != null) && (fieldNames[cNameDx].length() > 0);
			if (validName)	
			{
				//Only add it once to the list of fields to select.
				for (int cTmpDx = 0; cTmpDx < cNameDx; cTmpDx++)
				{
					//a. If there is a match, break out of the loop so it is not added.
					if (fieldNames[cNameDx] != null && fieldNames[cNameDx].equals(fieldNames[cTmpDx]))
					{
						// Duplicates are found by case-sensitive comparison with earlier raw
						// names, so "Width" and "width" both get added. Example: {"Title", null,
						// "Title", "Width"} → "Objects.Title, Objects.Width as objectWidth".
						validName = false;
						break;
					}
				}
				
				if (validName)
				{
					if (selList.length() > 0)	selList += ", ";
					innerFieldName = convertFieldName(fieldNames[cNameDx]);	//the iGallery3 field name.
					selList += innerFieldName;
					countFields++;
				}
			}
		}	//end for
		return selList;
	}
	

}
