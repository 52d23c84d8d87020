package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;
import java.util.Arrays;

public class InsightBackendConnector implements InsightBackend
{



	// Table names

	public String IG_TABLE_IMAGE_FILES			= "ImageFiles";
	/**
	 * The table names are instance fields read each time a query is built, so a subclass can
	 * change them before any query runs.
	 */
	public String IG_TABLE_LPS					= "LPS";
	public String IG_TABLE_OBJECT_IMAGE_MAP		= "ObjectImageMap";
	public String IG_TABLE_OBJECTS				= "Objects";
	public String IG_TABLE_PROFILE				= "Profile";
	public String IG_TABLE_SPS					= "SPS";

	protected String[] fields;
	protected String[] sortFields  	= new String[1];				// fields to sort on
	protected int requestedThumbnailSize = 0;

	protected boolean useDistinctKeyword = true;
	/**
	 * These replace '?' and '*' in convertKeyword.
	 */
	protected String CHAR_WILDCARD_SYMBOL = "_";
	protected String STRING_WILDCARD_SYMBOL = "%";

//############# Start Methods ##################################################


	/** Finds the URL of the image mapped to the given object ID at the given
	 *  resolution, using the ObjectImageMap table.
	 *  Parameters:
	 *    objectID - the objectID for which we want to find an image
	 *    resolutionCode - the resolution size of the image
	 *    profileID - the profile id of the user or -1 if the user is not logged in
	 *    userCollection - the id of the collection the user belongs to or -1 if the user does
	 *                     not belong to a collection
	 *  If either profileID or userCollection is not negative, only images the profile
	 *  has access to in that collection are found.
	 *  Returns the URL of the image if it exists or an empty string otherwise.
	 */
	public String getImageFromObjectID(
			String objectID, int resolutionCode, int profileID, int userCollection)
	{
		debugOut("in getImageFromObjectID(): objectID: " + objectID +
				", resolutionCode: " + resolutionCode);
		// objectID goes into the query text as it is, so anything that is not a whole number
		// returns "" without running a query.
		if (!isNumericId(objectID))
		{
			return "";
		}
	  	DatabaseConnector databaseConnector = getDatabaseConnector();
	  	SqlQueryGenerator sqlGen = getQueryGenerator();

		//ADD NEEDED TABLES TO QUERY
	  	sqlGen.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, "ObjectID");
		sqlGen.addTable(IG_TABLE_IMAGE_FILES,
			null, new String[]{"FileName", "LPSid", "Width as ImageWidth",
				"Height as ImageHeight"});
		sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[]{"ImageID"}, 0);

		sqlGen.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + objectID.trim()
				 + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

		// If either id is non-negative, both are put into the where clause, so passing -1 for just
		// one of them filters on -1 for that column. With both at -1, no SPS, LPS or Profile
		// tables are joined.
		boolean includeSps = profileID >= 0 || userCollection >= 0;
		if(includeSps)
		{
			sqlGen.addTable(IG_TABLE_LPS,
				null, "LPS");
			sqlGen.addTable(IG_TABLE_SPS,
				null, "URL");
			sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			// An SPS row must match the image file on all three columns, so a file whose
			// resolution, format or media type has no SPS entry drops out of the result.
			sqlGen.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES,
				new String[]{"ResolutionSize","Format","MediaType"}, 0);
			sqlGen.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[]{"SPSNum"}, 0);

			sqlGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
				" AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
		}

		databaseConnector.setQuery(sqlGen.getQuery());
		debugOut("Get image from objectID query:\n" + databaseConnector.getQuery());
		databaseConnector.runQuery();

		// Only the first matching row is used, and the connector is closed on both return paths.
		if (databaseConnector.more())
		{
			debugOut("At least one element found.");
			String URL = "";
			try
			{
				URL = getMediaUrl(databaseConnector);
			}
			catch (Exception exc)
			{
				URL = "";
				debugOut("Exception in getImageFromObjectID(): " + exc);
			}
			databaseConnector.close();
			debugOut("The URL is " + URL);
			return URL;
		}

		databaseConnector.close();
		return "";
	}


	/** Same as above method but takes an imageID instead of objectID. */
	public String getImage(long imageID, int resolutionCode, int profileID, int userCollection)
	{
		debugOut("getImage " + imageID + " at resolution " + resolutionCode);
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();

		sqlGen.addTable(IG_TABLE_IMAGE_FILES,
			null, new String[]{"ImageID", "FileName"});
		sqlGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID +
				 " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

		boolean includeSps = profileID >= 0 || userCollection >= 0;
		if(includeSps)
		{
			sqlGen.addTable(IG_TABLE_SPS,
				null, "URL");
			sqlGen.addTable(IG_TABLE_LPS,
				null, "LPS");
			sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
				new String[]{"Format","ResolutionSize","MediaType"}, 0);
			sqlGen.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[]{"SPSNum"}, 0);

			sqlGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
				" AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
		}

		databaseConnector.setQuery(sqlGen.getQuery());
		debugOut("Get image query:\n" + databaseConnector.getQuery());
		databaseConnector.runQuery();

		if (databaseConnector.more())
		{
			debugOut("At least one element found.");
			String URL = "";
			try
			{
				URL = getMediaUrl(databaseConnector);
			}
			catch (Exception exc)
			{
				URL = "";
				debugOut("Exception in getImage(): " + exc);
			}
			databaseConnector.close();
			debugOut("The URL is " + URL);
			return URL;
		}

		databaseConnector.close();
		return "";
	}


	/** Finds all the URLs for a specific image for all its resolutions,
	 *  using profile 1 and collection 1.
	 */
	public Object[] getURLs(long imageID) {
	    // This always filters by profile 1 in collection 1, never by the unrestricted (-1) path.
	    return getURLs(imageID, 1, 1);
	}
	
	/** Finds all the URLs for a specific image for all the resolutions
	 *  available to the given profile and collection.
	 *  The profileID and collectionID belong to the logged in user. If the
	 *  user is not logged in, both should be -1.
	 *  The nth entry in the string array is the url of the image and the
	 *  n+1st is the format of that image, for n = 0, 2, 4, ... 16.
	 *  A non-null String array of length 18 is always returned; entries
	 *  for resolutions that were not found are null.
	 */
	public String[] getURLs(long imageID, int profileID, int collectionID) {

		Object[] urls = getURLsAndDimensions(imageID, profileID, collectionID);
		String[] urlstrings = new String[18];

		int stringPosition = 0;
		// Each resolution takes three entries in the source (url, format, dimension) and two here
		// (url, format): 27 / 3 = 9 resolutions, giving 9 * 2 = 18 strings. When nothing is found,
		// all 18 are null.
		for (int i = 0; i < urls.length; i+=3) {
		    urlstrings[stringPosition++] = (String)urls[i];
		    urlstrings[stringPosition++] = (String)urls[i+1];
		}
		return urlstrings;
	}
	
	/** Finds the urls associated with the given imageIDs for all resolutions
	 *  of those images with a single database query. Returns a non-null array
	 *  whose length is equal to the imageIDs array length. Each entry is an
	 *  Object array of length 27 holding, per resolution, the url, the format
	 *  and the dimensions of the image. If nothing could be found for an image,
	 *  its entry is an array of null values.
	 */
	 public Object[] getURLsAndDimensions(String[] imageIDs, int profileID, int userCollectionID)
     {	
     	Object[] returnUrls = new Object[imageIDs.length];
     	debugOut("in getURLsAndDimensions() for images.");
     	String imageIDList = "";
     	
     	// A null entry ends the list, and later ids are ignored. Entries that are not whole
     	// numbers are skipped. For example, {"5", " 7 ", "x", null, "9"} gives the list "5, 7".
     	for (int i = 0; i < imageIDs.length; i++) {
     	    if (imageIDs[i] == null) {
             break;
         }
         if (!isNumericId(imageIDs[i])) {
             continue;
         }
         if (imageIDList.length() > 0) {
     	    imageIDList = imageIDList + ", ";
         }
     	    imageIDList += imageIDs[i].trim();
     	}
     	
     	if (imageIDList.equals("")) {
     	    // Every entry refers to the same array, so a write through one entry shows in all of
     	    // them.
     	    Arrays.fill(returnUrls, new Object[27]);
     	    return returnUrls;
     	}   	
     	
     	DatabaseConnector databaseConnector = getDatabaseConnector();	
    	SqlQueryGenerator sqlGen = getQueryGenerator();
    	
    	sqlGen.addTable(IG_TABLE_IMAGE_FILES, null,
    		new String[] {"Format", "ImageID", "FileName", "Width", "Height"});
		sqlGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID IN (" + imageIDList + ")");

		boolean includeSps = profileID >= 0 || userCollectionID >= 0;
		if(includeSps)
		{
	    	sqlGen.addTable(IG_TABLE_SPS, null, "URL");
	    	sqlGen.addTable(IG_TABLE_LPS, null, "LPS");
	    	sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);	
	    	sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
		    		new String[]{"Format", "ResolutionSize", "MediaType"}, 0);

	    	sqlGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
		    	
	    	sqlGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
		    	" AND " + IG_TABLE_PROFILE + ".CollectionId = " +  userCollectionID);	    
	    }
	    
	    sqlGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
	    sqlGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
	    
	    databaseConnector.setQuery(sqlGen.getQuery());
	    debugOut("Query:\n" + databaseConnector.getQuery());
	       	    
	    databaseConnector.runQuery();
	    
	    // Rows arrive sorted by ImageID, then ResolutionSize, so each image's rows are contiguous;
	    // each pass of this loop takes one image's group and leaves the cursor on the first row of
	    // the next group, which is why the outer loop never calls next itself.
	    while (databaseConnector.more()) {
	        String imageID = null;
	        try
			{
				imageID = databaseConnector.getLongField("ImageID") + "";
			}
			catch (Exception exc)
			{
				debugOut("Exception in getURLsAndDimensions() for images: " + exc);
				imageID = null;
			}
			if (imageID == null) {
			    databaseConnector.next();
			    continue;
        }
		    Object[] urls = new Object[27];   
		    String URL = "";
      	    
		    // Slot i holds the i-th row of this image in resolution order, not a fixed resolution
		    // code, so an image with three rows fills slots 0 to 2 and leaves 3 to 8 null. The
		    // third row lands at indexes 6, 7 and 8.
		    for (int i = 0; i < 9; i++)
		    {
            URL = "";
            try
            {
                URL = getMediaUrl(databaseConnector);
                urls[i*3] = URL;
			    urls[i*3+1] = databaseConnector.getFieldByName("Format");
			    // Width and height of this resolution
			    urls[i*3+2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"),
	    		    							databaseConnector.getIntegerFieldByName("Height"));
            }
            catch (Exception exc)
            {
                URL = "";
                debugOut("Exception in getURLsAndDimensions() for images: " + exc);
            }
          	// The cursor moves on even when reading this row threw, so a bad row leaves its slot
          	// null instead of stopping the group.
          	databaseConnector.next();
          	if (!databaseConnector.more()) {
          	    break;
          	}
        	String nextImageID = null;
          	try
			{
				nextImageID = databaseConnector.getLongField("ImageID") + "";
			}
			catch (Exception exc)
			{
				debugOut("Exception in getURLsAndDimensions() for images: " + exc);
				nextImageID = null;
			}
			// A change of ImageID ends this image's group and leaves that row current for the next
			// pass of the outer loop.
			if (nextImageID == null || !nextImageID.equals(imageID)) {
            break;
          	}
		    }
		    // We got the url/widths/heights for the current imageID of the result set.
		    // Check if the current imageID is in the desired list and if so, add it to returnedUrls.
		    for (int i = 0; i < imageIDs.length; i++) {
         	if (imageIDs[i] == null) {
             break;
            }
            // Matching compares the caller's string with the long printed back as text, so id 7
            // comes back as "7".
            if (imageIDs[i].equals(imageID)) {
                returnUrls[i] = urls;
            }
        }
	    }
	    // Scroll through returnUrls and stick placeholder things in there if we need them.
	    Object[] urls = null;
	    // Every image with no rows shares one placeholder array of 27 nulls, created only when at
	    // least one is missing.
	    for (int i = 0; i < returnUrls.length; i++) {
         	if (returnUrls[i] == null) {
             if (urls == null) {
                urls = new Object[27];
            }
            returnUrls[i] = urls;
            }
        }
	    
	    databaseConnector.close();
	    return returnUrls;
	}


	/** Finds, for the image with the given id, the url, the format and the
	 *  dimensions of each resolution, ordered by resolution size, with null
	 *  entries where none was found. When a profile or collection is given,
	 *  SOURCE files are not selected.
	 *
	 * @param	imageID	The imageID
	 * @param	profileID	The profileID
	 * @param	collectionID	The ID of the user's collection
	 * @param       maxResolution The maximum resolution to serve images at, or null
	 *
	 * @return	An array of length 27 with url, format and dimensions per resolution
	 */

     public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID, Integer maxResolution)
	{
		debugOut("in getURLsAndDimensions().");
		Object[] urls = new Object[27];

	    	DatabaseConnector databaseConnector = getDatabaseConnector();
	    	SqlQueryGenerator sqlGen = getQueryGenerator();
	    	
	    	sqlGen.addTable(IG_TABLE_IMAGE_FILES,
	    		null, new String[] { "Format", "ImageID", "FileName",
	    			"Width", "Height", "ResolutionSize", "MediaType"});
		    	sqlGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);

		    boolean includeSps = profileID >= 0 || collectionID >= 0;
					
	    	if(includeSps)
	    	{
		    	sqlGen.addTable(IG_TABLE_SPS,
		    		null, "URL");
			    	sqlGen.addTable(IG_TABLE_LPS,
			    		null, "LPS");
			    	sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			    	sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
				    		new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
			    	sqlGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
			    	// SOURCE files are excluded only when a profile or collection is given; with
			    	// both at -1, a SOURCE row can take a slot.
			    	sqlGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
				    	" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID +
					// Don't select original file
					" AND " + IG_TABLE_IMAGE_FILES + ".Format != 'SOURCE'");
		    }

	    	sqlGen.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");
	    	databaseConnector.setQuery(sqlGen.getQuery());
	    	debugOut("Query:\n" + databaseConnector.getQuery());

	    	databaseConnector.runQuery();

		    	// With no rows, all 27 entries stay null.
		    	if (!databaseConnector.more())
		    	{
				// no result
				databaseConnector.close();
				return urls;
		    	}

				// we got at least one result

				String URL = "";
				for (int i = 0; i < 9; i++)
				{
					URL = "";
					try
					{
						int mediaType = databaseConnector.getIntegerField("MediaType");

						// If the media type is an image and its resolution size is above
						// maxResolution, skip it without advancing to the next row.
						if (maxResolution != null && mediaType == 1 &&
							databaseConnector.getIntegerField("ResolutionSize") > maxResolution.intValue())
						{
						    continue;
						}

						URL = getMediaUrl(databaseConnector);

						urls[i*3] = URL;

						urls[i*3+1] = databaseConnector.getFieldByName("Format");

						urls[i*3+2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"),
							databaseConnector.getIntegerFieldByName("Height"));
					}
					catch (Exception exc)
					{
						URL = "";
						debugOut("Exception in getURLsAndDimensions(): " + exc);
					}

					databaseConnector.next();

					if (!databaseConnector.more())
					{
						break;
					}
				}

				databaseConnector.close();

				return urls;
	}


	public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID) {
	    return getURLsAndDimensions(imageID, profileID, collectionID, null);
	}


	/** Returns true if the given id is a whole number. */
	private static boolean isNumericId(String id)
	{
		if (id == null)
		{
			return false;
		}
		try
		{
			Long.parseLong(id.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}


	/** Finds the media URL of the image with the given id. Returns an Object
	 *  array of length 3. The first entry is the url (a String), the 2nd entry
	 *  is the file name (a String) and the 3rd is the resolution size (an Integer).
	 *  If resolutionSize is negative, the SOURCE file of an image, or resolution
	 *  size 2 of other media, is looked up; otherwise the image at the given
	 *  resolution size. The profileID and collectionID belong to the logged in
	 *  user. If the user is not logged in, both should be -1.
	 *  If nothing is found, all entries are null.
	 */
	public Object[] getMediaURL(long imageID, int profileID, int collectionID, int resolutionSize)
	{
		debugOut("in getMediaURL().");
		Object[] urlInfo = new Object[3];
	    	DatabaseConnector databaseConnector = getDatabaseConnector();	
	    	SqlQueryGenerator sqlGen = getQueryGenerator();

	    	sqlGen.addTable(IG_TABLE_IMAGE_FILES,
	    		null, new String[] { "Format", "ImageID", "FileName",
	    			"Width", "Height", "ResolutionSize", "MediaType"});
		
		sqlGen.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);
		
		// A negative size selects the SOURCE file of an image or the size-2 file of any other
		// media type. A size of zero or more matches only image media (type 1) at exactly that
		// size.
		if (resolutionSize < 0)
		{
		    sqlGen.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".Format = 'SOURCE'" +
					 " and " + IG_TABLE_IMAGE_FILES + ".MediaType = 1) or " +
					 "(" + IG_TABLE_IMAGE_FILES + ".MediaType != 1 and " +
					 IG_TABLE_IMAGE_FILES + ".ResolutionSize = 2" + ")");
		}
		else
		{
		    sqlGen.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".MediaType = 1" +
					 " and " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionSize + ")");
		}

		boolean includeSps = profileID >= 0 || collectionID >= 0;
		if(includeSps)
	    	{
		    	sqlGen.addTable(IG_TABLE_SPS,
		    		null, "URL");
			sqlGen.addTable(IG_TABLE_LPS,
			    	null, "LPS");
			sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[]{"LPSid"}, 0);
			sqlGen.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS,
				new String[]{"Format", "ResolutionSize", "MediaType"}, 0);
			sqlGen.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[]{"SPSNum"}, 0);
			sqlGen.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID +
				" AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
	    	}
	    	databaseConnector.setQuery(sqlGen.getQuery());

		debugOut("Query:\n" + databaseConnector.getQuery());
	       	
		databaseConnector.runQuery();

		// Only the first row is read. If reading it throws, entries already set are kept and the
		// rest stay null.
		if (databaseConnector.more()) {
			try
			{
				urlInfo[0] = getMediaUrl(databaseConnector);
				urlInfo[1] = databaseConnector.getFieldByName("FileName");
				int resolution = databaseConnector.getIntegerFieldByName("ResolutionSize");
				urlInfo[2] = new Integer(resolution);

				debugOut("getMediaURL: Source URL: " + urlInfo[0]);
				debugOut("getMediaURL: Source File Name: " + urlInfo[1]);
				debugOut("getMediaURL: ResolutionSize: " + urlInfo[2]);
			}
			catch (Exception exc)
			{
				debugOut("Exception in getMediaURL(): " + exc);
			}
		}

		databaseConnector.close();

		return urlInfo;
	}



	/** Checks that there is a user with the given name and password
	 *  whose user group has access to the given collection.
	 *  Returns the userID if there was a match or 0 if not.
	 */
	 public int attemptBrowserLogin(String username, String password, int collectionID)
	 {
		// Zero means no match, and it is also returned when any step throws.
		int loginUserID = 0;
		try
		{
		    	DatabaseConnector databaseConnector = getDatabaseConnector();
		    	SqlQueryGenerator sqlGen = getQueryGenerator();

		    	// A user reachable through several groups or servers would otherwise match more
		    	// than once; only the first row is read either way.
		    	if (useDistinctKeyword)
		    	{
			    	sqlGen.setDistinctKeyword("DISTINCT");
		    	}

		    	sqlGen.addTable("USERLIST", null, "UserID");
		    	sqlGen.addJoin("UserGroupProfileMap", "USERLIST", "UserID", 0);
		    	sqlGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "USERGROUPS", "GroupID", 0);
		    	sqlGen.addJoin("USERGROUPS", "USERGROUPSERVERMAP", "GroupID", 0);
		    	sqlGen.addJoin("USERGROUPSERVERMAP", "COLLECTIONS", "ServerID", 0);
			sqlGen.appendToWhere("((USERLIST.UserName=" + prepStringForQuery(username) + ")" +
				" AND " + "(" + "USERLIST" + ".Password=" + prepStringForQuery(password) + ")" +
				" AND " + "(" + "COLLECTIONS" + ".CollectionID=" + collectionID + "))");

			databaseConnector.setQuery(sqlGen.getQuery());

			databaseConnector.runQuery();

			if (databaseConnector.more())
			{
				loginUserID = databaseConnector.getIntegerFieldByName("UserID");
			}

			databaseConnector.close();
		}
		catch (Exception e)
		{
			debugOut("Exception in attemptBrowserLogin(): " + e);
			debugFile("Exception in attemptBrowserLogin(): " + e, 1);
		}

		return loginUserID;

	 }

	/** Sets the field to sort by. The method replaces the spaces with
	 *  underscores but you must be sure the fields dont have underscores
	 *  in their names.
	 */
	public void setSortField(String field)
	{
		sortFields = new String[1];
		// For example, "Last Name" becomes "Last_Name". A null field throws a
		// NullPointerException.
		sortFields[0] = field.replace(' ', '_');
	}


	/** Sets the fields to sort by, replacing spaces with underscores */
	public void setSortFields(String[] fields)
	{
		// Null entries keep their position as null sort fields. A null array throws a
		// NullPointerException.
		sortFields = new String[fields.length];

		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] != null)
			{
				sortFields[i] = fields[i].replace(' ', '_');
				debugOut("Sort field " + i + " = " + sortFields[i]);
			}
			else
			{
				sortFields[i] = null;
			}
		}
	}



	/** Sets the size of thumbnails to return for a search */
	public void setThumbnailSize(int size) { this.requestedThumbnailSize = size; }


	/** Returns the array of fields to sort on */
	public String[] getSortFields() { return sortFields; }


	/** Returns the requested size of the thumbnails for a search */
	public int getThumbnailSize() { return requestedThumbnailSize; }

	
	/**
	 *  This method allows sub-classes to manipulate field names
	 *  (specifically in selects).  By default, it prepends
	 *  IG_TABLE_OBJECTS to the field name and aliases the special
	 *  fields Width and Height.
	 */
    protected String convertFieldName(String fieldName) {
        // ImageFiles also has Width and Height columns, which queries alias as ImageWidth and
        // ImageHeight; aliasing the object's columns keeps the two apart in one result row.
        if (fieldName.equalsIgnoreCase("Width")) {
            return IG_TABLE_OBJECTS + ".Width as objectWidth";
        }
        else if (fieldName.equalsIgnoreCase("Height")) {
            return IG_TABLE_OBJECTS + ".Height as objectHeight";
        }
        else {
            return IG_TABLE_OBJECTS + "." + underscoreFieldName(fieldName);
        }
    }
	
	/**
	 *  This method allows sub-classes to manipulate sort names
	 *  (specifically in 'ORDER BY').  By default, this method
	 *  prepends IG_TABLE_IMAGE_FILES to ImageID and
	 *  IG_TABLE_OBJECTS to all other fields.
	 */
    protected String convertSortField(String sort) {
        // ImageID is qualified with the ImageFiles table; every other sort field, including Width
        // and Height, is taken from Objects without an alias.
        if (sort.equalsIgnoreCase("ImageID")) {
            return IG_TABLE_IMAGE_FILES + ".ImageID";
        }
        else if (sort.equalsIgnoreCase("Width")) {
            return IG_TABLE_OBJECTS + ".Width";
        }
        else if (sort.equalsIgnoreCase("Height")) {
            return IG_TABLE_OBJECTS + ".Height";
        }
        else {
            return IG_TABLE_OBJECTS + "." + underscoreFieldName(sort);
        }
    }
  
    /** Changes keywords for a keyword query.  This escapes special
     *  characters and then transposes the traditional wildcard symbols
     *  '*' and '?' with their respective SQL wildcard symbols.
     */
    protected String convertKeyword(String keyword) {
        String toReturn = escapeSpecialCharacters(keyword);

        // The wildcards are swapped in after escaping, so the escape step sees only the caller's
        // '?' and '*'. If escaping leaves the rest unchanged, "ab*c?" becomes "ab%c_".
        toReturn = InsightUtilities.replaceSubstrings(toReturn, "?", CHAR_WILDCARD_SYMBOL);
        toReturn = InsightUtilities.replaceSubstrings(toReturn, "*", STRING_WILDCARD_SYMBOL);

        return toReturn;
    }

    /**
     *  Returns a comma-separated select list of the given, unique,
     *  non-empty field names.
     */
    protected String createFieldSelectList(String[] fieldNames) {
        String ret = "";
        int count = 0;

        for (int i = 0; i < fieldNames.length; i++) {
            // Null and empty names are skipped. Duplicates are found by case-sensitive equals, and
            // only the first occurrence is kept, so {"Title", null, "", "Title"} selects Title
            // once. An empty or all-skipped array yields "".
            boolean addThisField = (fieldNames[i] != null && fieldNames[i].length() > 0);

            if (addThisField) {
                // Go through previous field names and compare -
                // we need to make sure they are unique.
                for (int uniqueCheck = 0; uniqueCheck < i; uniqueCheck++) {
                    if (fieldNames[uniqueCheck] != null && fieldNames[i].equals(fieldNames[uniqueCheck])) {
                        addThisField = false;
                        break;
                    }
                }

                if (addThisField) {
                    ret += ((ret.length() > 0) ? ", " : "") + convertFieldName(fieldNames[i]);
                    count++;
                }
            }
        }
        return ret;
    }
}
