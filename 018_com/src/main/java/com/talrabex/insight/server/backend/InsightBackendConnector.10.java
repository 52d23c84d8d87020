package com.talrabex.insight.server.backend;
import com.talrabex.insight.server.FieldValue;
import com.talrabex.insight.server.InsightUtilities;
import java.awt.Dimension;

/**
 * <p/>This class implements <code>InsightBackend</code> methods using SQL queries.
 * This class uses the <code>DatabaseConnector</code>
 * class to access all needed repository information.
 */
public class InsightBackendConnector implements InsightBackend {
    /**
     * The name of the image file information table in the database.
     */
    public String IG_TABLE_IMAGE_FILES = "ImageFiles";

    /**
     * The name of the LPS information table in the database.
     */
    public String IG_TABLE_LPS = "LPS";

    /**
     * The name of the object image map table in the database.
     */
    public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";

    /**
     * The name of the objects table in the database.
     */
    public String IG_TABLE_OBJECTS = "Objects";

    /**
     * The name of the client profile table in the database.
     */
    public String IG_TABLE_PROFILE = "Profile";

    /**
     * The name of the SPS information table in the database.
     */
    public String IG_TABLE_SPS = "SPS";

    /**
     * An array of field names that need to be searched if a key is supplied without
     * any keywords.
     */
    protected String[] fields;

    /**
     * Holds the fields the result set is sorted by.
     */
    protected String[] sortFields = new String[1];

    /**
     * Stores the thumbnail size that has been requested for the current page.
     */
    protected int requestedThumbnailSize = 0;

    /**
     * This flag is used to determine if the DISTINCT keyword should be used
     * to query the database.
     */
    protected boolean useDistinctKeyword = true;

    /**
     * A character string that will be used when a wildcard needs to be used to represent
     * any single character.
     */
    protected String CHAR_WILDCARD_SYMBOL = "_";

    /**
     * A character string that will be used when a wildcard needs to be used to represent
     * 0 or more characters.
     */
    protected String STRING_WILDCARD_SYMBOL = "%";


    //===============================================================
    // METHOD : getFullInformationWrap()
    //===============================================================
    /**
     * Returns an HTML string that contains all object metadata for a single object.
     *
     * @param objectID   a unique identifier to access the metadata for one object
     * @param width      width attribute of the generated HTML table
     * @return an HTML formatted string of all fields and values in the database for the object
     */
    public String getFullInformationWrap(long objectID, String width) {
        FieldValue[] fullInformation = getFullInformation(objectID);

        StringBuffer formatted = new StringBuffer("<table border=0 cellpadding=0 cellspacing=5 width=" + width + ">");

        for (int i = 0; i < fullInformation.length; i++) {
            if (fullInformation[i] != null) {
                formatted.append("<tr><td width=40% align=left valign=top><font size=-1><b>" + fullInformation[i].displayName + ":</b></font></td><td width=60% align=left valign=top><font size=-1>" + fullInformation[i].value + "</font></td></tr>");
            }
        }

        formatted.append("</table>");

        return formatted.toString();
    }

    //===============================================================
    // METHOD : getImage()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image,
     * using profile 1 and collection 1.
     *
     * @param imageID         a unique identifier to point to one image in the database
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object
     */
    @Override
    public String getImage(long imageID, int resolutionCode) {
        return getImage(imageID, resolutionCode, 1, 1);
    }

    //===============================================================
    // METHOD : getImageFromObjectID()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image using an objectID
     *
     * @param objectID        a unique identifier of the object the image is mapped to
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object, or an empty string if none is found
     */
    @Override
    public String getImageFromObjectID(String objectID, int resolutionCode, int profileID, int userCollection) {
        debugOut("in getImageFromObjectID(): objectID: " + objectID + ", resolutionCode: " + resolutionCode);

        Long numericObjectID = parseId(objectID);

        if (numericObjectID == null) {
            //nothing found
            return "";
        }

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        //assemble query
        queryGenerator.addTable(IG_TABLE_OBJECT_IMAGE_MAP, null, "ObjectID");

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "FileName", "LPSid", "Width as ImageWidth", "Height as ImageHeight"
        });

        queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_OBJECT_IMAGE_MAP, new String[] {
            "ImageID"
        }, 0);

        queryGenerator.appendToWhere(IG_TABLE_OBJECT_IMAGE_MAP + ".ObjectID = " + numericObjectID.longValue() + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

        boolean includeSps = (profileID >= 0) || (userCollection >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_IMAGE_FILES, new String[] {
                "ResolutionSize", "Format", "MediaType"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
        }

        //run query
        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Get image from objectID query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        //try and get the url
        if (databaseConnector.more()) {
            debugOut("At least one element found.");

            String URL = "";

            try {
                //attempt to insert values from database to URL
                URL = getMediaUrl(databaseConnector);
            }
            catch (Exception exc) {
                URL = "";
                debugOut("Exception in getImageFromObjectID(): " + exc);
            }

            //clean up
            databaseConnector.close();

            debugOut("The URL is " + URL);

            return URL;
        }
        else {
            //nothing found
            databaseConnector.close();

            return "";
        }
    }

    //===============================================================
    // METHOD : getImage()
    //===============================================================
    /**
     * Returns a URL ( <code> protocol://host/filename </code> ) to point to a single image.
     *
     * @param imageID         a unique identifier to point to one image in the database
     * @param resolutionCode  an integer resolution code
     * @return an absolute URL to fetch an object, or an empty string if none is found
     */
    @Override
    public String getImage(long imageID, int resolutionCode, int profileID, int userCollection) {
        debugOut("getImage " + imageID + " at resolution " + resolutionCode);

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        //assemble query
        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "ImageID", "FileName"
        });

        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID + " AND " + IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionCode);

        boolean includeSps = (profileID >= 0) || (userCollection >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);

            queryGenerator.addJoin(IG_TABLE_PROFILE, IG_TABLE_SPS, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollection);
        }

        //run query
        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Get image query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        //try and get the url
        if (databaseConnector.more()) {
            debugOut("At least one element found.");

            String URL = "";

            try {
                //attempt to insert values from database to URL
                URL = getMediaUrl(databaseConnector);
            }
            catch (Exception exc) {
                URL = "";
                debugOut("Exception in getImage(): " + exc);
            }

            //clean up
            databaseConnector.close();

            debugOut("The URL is " + URL);

            return URL;
        }
        else {
            //nothing found
            databaseConnector.close();

            return "";
        }
    }

    //===============================================================
    // METHOD : getURLs()
    //===============================================================
    /**
     * Returns pairs of URL and format for the image, using profile 1 and collection 1.
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @return an array holding a URL followed by its format for each resolution
     */
    @Override
    public Object[] getURLs(long imageID) {
        return getURLs(imageID, 1, 1);
    }

    //===============================================================
    // METHOD : getURLs()
    //===============================================================
    /**
     * Returns pairs of URL and format for the image.
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @return an array holding a URL followed by its format for each resolution
     */
    @Override
    public String[] getURLs(long imageID, int profileID, int collectionID) {
        Object[] urls = getURLsAndDimensions(imageID, profileID, collectionID);

        // 2 url strings for each resolutions
        String[] urlstrings = new String[18];
        int stringPosition = 0;

        for (int i = 0; i < urls.length; i+=3) {
            urlstrings[ stringPosition++ ] = (String) urls[i];
            urlstrings[ stringPosition++ ] = (String) urls[i+1];
        }

        return urlstrings;
    }

    /**
     * For advanced controllers, to get the URL strings and image dimensions for the images, all at once
     *
     * @param imageIDs  an array listing unique identifiers to point to multiple images in the database
     *
     * <br><br>return an array holding, per image id, an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    public Object[] getURLsAndDimensions(String[] imageIDs, int profileID, int userCollectionID) {
        Object returnUrls[] = new Object[imageIDs.length];
        String imageIDList = "";

        debugOut("in getURLsAndDimensions() for images.");

        int i = 0;

        for (i = 0; i < imageIDs.length && imageIDs[i] != null; i++) {
            Long numericImageID = parseId(imageIDs[i]);

            if (numericImageID == null) {
                continue;
            }
            if (imageIDList.length() > 0) {
                imageIDList += ", ";
            }
            imageIDList += numericImageID.longValue();
        }
        if (imageIDList.equals("")) {
            return returnUrls;
        }

        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID IN (" + imageIDList + ")");

        boolean includeSps = (profileID >= 0) || (userCollectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + userCollectionID);
        }
        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ImageID");
        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        while (databaseConnector.more()) {
            String imageID = null;

            try {
                imageID = databaseConnector.getLongField("ImageID") + "";
            }
            catch (Exception exc) {
                debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                imageID = null;
            }
            if (imageID == null) {
              databaseConnector.next();
              continue;
            }
            Object urls[] = new Object[27];
            String URL = "";

            // read consecutive rows of the same image, at most nine resolutions
            for (i = 0; i < 9; i++) {
                URL = "";

                try {
                    URL = getMediaUrl(databaseConnector);
                    urls[ (i * 3) ] = URL;
                    urls[ (i * 3) + 1] = databaseConnector.getFieldByName("Format");
                    urls[ (i * 3) + 2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"), databaseConnector.getIntegerFieldByName("Height"));
                }
                catch (Exception exc) {
                    URL = "";
                    debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                }
                databaseConnector.next();
                if (!databaseConnector.more()) {
                    break;
                }
                String nextImageID = null;

                try {
                    nextImageID = databaseConnector.getLongField("ImageID") + "";
                }
                catch (Exception exc) {
                    debugOut("Exception in getURLsAndDimensions() for images: " + exc);
                    nextImageID = null;
                }
                if ( (nextImageID == null) || (!nextImageID.equals(imageID))) {
                    break;
                }
            }

            for (i = 0; i < imageIDs.length && imageIDs[i] != null; i++) {
                if (imageIDs[i].equals(imageID)) {
                    returnUrls[i] = urls;
                }
            }
        }
        Object urls[] = null;

        // images without any rows share one empty array
        for (i = 0; i < returnUrls.length; i++) {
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

    /**
     * For advanced controllers, to get the URL strings and image dimensions for the image, all at once
     *
     * @param imageID  a unique identifier to point to one image in the database
     *
     * <br><br>return an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    @Override
    public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID) {
        return getURLsAndDimensions(imageID, profileID, collectionID, null);
    }

    /**
     * For advanced controllers, to get the URL strings and image dimensions for the image, all at once
     *
     * @param imageID  a unique identifier to point to one image in the database
     * @param maxResolution  if not null, images of media type 1 above this resolution size are skipped
     *
     * <br><br>return an array of nine resolutions with three places each:
     *<br>    index 0 - url for the first resolution. (String)
     *<br>    index 1 - Format for the first resolution, or null if it's not supported. (String)
     *<br>    index 2 - Dimension for the first resolution, or null if it's not supported (Dimension)
     *<br>    index 3 - url for the second resolution. (String)
     *<br>    index 4 - Format for the second resolution, or null if it's not supported. (String)
     *<br>    index 5 - Dimension for the second resolution, or null if it's not supported (Dimension)
     *<br><br>      etc etc etc
     *<br>    index 24 - url for the ninth resolution. (String)
     *<br>    index 25 - Format for the ninth resolution, or null if it's not supported. (String)
     *<br>    index 26 - Dimension for the ninth resolution, or null if it's not supported (Dimension)
     */
    public Object[] getURLsAndDimensions(long imageID, int profileID, int collectionID, Integer maxResolution) {
        debugOut("in getURLsAndDimensions().");

        Object urls[] = new Object[27];
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);

        boolean includeSps = (profileID >= 0) || (collectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID + " AND " + IG_TABLE_IMAGE_FILES + ".Format != 'SOURCE'");
        }

        queryGenerator.addOrderBy(IG_TABLE_IMAGE_FILES, "ResolutionSize");

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        if (databaseConnector.more()) {
            String URL = "";

            for (int i = 0; i < 9; i++) {
                URL = "";

                try {
                    int mediaType = databaseConnector.getIntegerField("MediaType");

                    if ( (maxResolution != null) && (mediaType == 1) && (databaseConnector.getIntegerField("ResolutionSize") > maxResolution)) {
                      continue;
                    }

                    URL = getMediaUrl(databaseConnector);
                    urls[ (i * 3) ] = URL;
                    urls[ (i * 3) + 1] = databaseConnector.getFieldByName("Format");
                    urls[ (i * 3) + 2] = new Dimension(databaseConnector.getIntegerFieldByName("Width"), databaseConnector.getIntegerFieldByName("Height"));

                }
                catch (Exception exc) {
                    URL = "";
                    debugOut("Exception in getURLsAndDimensions(): " + exc);
                }

                databaseConnector.next();

                if (!databaseConnector.more()) {
                    break;
                }
            }
        }
        databaseConnector.close();

        return urls;
    }

    /**
    * For advanced controllers, to get the URL, as well as the filename and ResolutionSize, all at once
    *
    * @param imageID  a unique identifier to point to one image in the database
    * @param resolutionSize  the resolution to be returned, or a negative value for the source image
    *
    * <br><br>return an array of three objects.
    *<br>    index 0 - url . (String)
    *<br>    index 1 - full file name of the media (String)
    *<br>    index 2 - the resolution size (Integer)
    */
    public Object[] getMediaURL(long imageID, int profileID, int collectionID, int resolutionSize) {
        debugOut("in getMediaURL().");

        Object[] urlInfo = new Object[3];
        DatabaseConnector databaseConnector = getDatabaseConnector();
        SqlQueryGenerator queryGenerator = getQueryGenerator();

        queryGenerator.addTable(IG_TABLE_IMAGE_FILES, null, new String[] {
            "Format", "ImageID", "FileName", "Width", "Height", "ResolutionSize", "MediaType"
        });
        queryGenerator.appendToWhere(IG_TABLE_IMAGE_FILES + ".ImageID = " + imageID);
        if (resolutionSize < 0) {
            queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".Format = 'SOURCE'" + " and " +
                                          IG_TABLE_IMAGE_FILES + ".MediaType = 1" + ") or " +
                                          "(" + IG_TABLE_IMAGE_FILES + ".MediaType != 1 and " +
                                          IG_TABLE_IMAGE_FILES + ".ResolutionSize = 2" + ")");
        }
        else {
            queryGenerator.appendToWhere("(" + IG_TABLE_IMAGE_FILES + ".MediaType = 1" + " and " +
                                          IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + resolutionSize + ")");
        }

        boolean includeSps = (profileID >= 0) || (collectionID >= 0);

        if (includeSps) {
            queryGenerator.addTable(IG_TABLE_SPS, null, "URL");

            queryGenerator.addTable(IG_TABLE_LPS, null, "LPS");

            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_LPS, new String[] {
                "LPSid"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_IMAGE_FILES, IG_TABLE_SPS, new String[] {
                "Format", "ResolutionSize", "MediaType"
            }, 0);
            queryGenerator.addJoin(IG_TABLE_SPS, IG_TABLE_PROFILE, new String[] {
                "SPSNum"
            }, 0);

            queryGenerator.appendToWhere(IG_TABLE_PROFILE + ".ProfileId = " + profileID + " AND " + IG_TABLE_PROFILE + ".CollectionId = " + collectionID);
        }

        databaseConnector.setQuery(queryGenerator.getQuery());
        debugOut("Query:\n" + databaseConnector.getQuery());
        databaseConnector.runQuery();

        if (databaseConnector.more()) {
            try {
                urlInfo[0] = getMediaUrl(databaseConnector);
                urlInfo[1] = databaseConnector.getFieldByName("FileName");
                int resolution = databaseConnector.getIntegerFieldByName("ResolutionSize");

                urlInfo[2] = new Integer(resolution);

                debugOut("getMediaURL: Source URL: " + urlInfo[0]);
                debugOut("getMediaURL: Source File Name: " + urlInfo[1]);
                debugOut("getMediaURL: ResolutionSize: " + urlInfo[2]);
            }
            catch (Exception exc) {
                debugOut("Exception in getMediaURL(): " + exc);
            }
            databaseConnector.close();
            return urlInfo;
        }
        else {
            //nothing found
            databaseConnector.close();

            return urlInfo;
        }
    }

    //===============================================================
   // METHOD : attemptBrowserLogin()
   //===============================================================
    /**
     * Determines if the passed password/username combination is a valid login
     * for the given collection ID.  If this succeeds, we return back the UserID,
     * otherwise return 0 indicating a login failure.
     */
    public int attemptBrowserLogin(String username, String password, int collectionID) {
        int loginUserID = 0;

        try {
            DatabaseConnector databaseConnector = getDatabaseConnector();
            SqlQueryGenerator sqlGen = getQueryGenerator();

            if (useDistinctKeyword) {
                sqlGen.setDistinctKeyword("DISTINCT");
            }

            sqlGen.addTable("USERLIST", null, "UserID");

            sqlGen.addJoin("UserGroupProfileMap", "USERLIST", "UserID", 0);
            sqlGen.addJoin("UserGroupProfileMap", "UserGroupLoginID", "USERGROUPS", "GroupID", 0);

            sqlGen.addJoin("USERGROUPS", "USERGROUPSERVERMAP", "GroupID", 0);
            sqlGen.addJoin("USERGROUPSERVERMAP", "COLLECTIONS", "ServerID", 0);

            sqlGen.appendToWhere("((USERLIST.UserName=" + prepStringForQuery(username) + ")" + " AND " + "(" + "USERLIST" + ".Password=" + prepStringForQuery(password) + ")" + " AND " + "(" + "COLLECTIONS" + ".CollectionID=" + collectionID + "))");

            databaseConnector.setQuery(sqlGen.getQuery());
            databaseConnector.runQuery();

            if (databaseConnector.more()) {
                loginUserID = databaseConnector.getIntegerFieldByName("UserID");
            }

            //cleanup
            databaseConnector.close();
        }
        catch (Exception e) {
            debugOut("Exception in attemptBrowserLogin(): " + e);
            debugFile("Exception in attemptBrowserLogin(): " + e, 1);
        }

        return loginUserID;
    }

    //===============================================================
    // METHOD : setSortField()
    //===============================================================
    /**
     * Sets the attribute by which you may wish to sort the result set.  Spaces in the
     * name are replaced by underscores.
     *
     * @param field the name of the attribute you wish to sort by.
     * @see #setSortFields
     * @see #getSortFields
     */
    @Override
    public void setSortField(String field) {
        sortFields = new String[1];
        sortFields[0] = field.replace(' ', '_');
    }

    //===============================================================
    // METHOD : setSortFields()
    //===============================================================
    /**
     * Sets the attributes by which you may wish to sort the result set.  The order of the
     * array determines the order in which the values are sorted.  Spaces in the names are
     * replaced by underscores.
     *
     * @param fields the names of the attributes you wish to sort by.
     * @see #setSortField
     * @see #getSortFields
     */
    @Override
    public void setSortFields(String[] fields) {
        sortFields = new String[fields.length];

        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                sortFields[i] = fields[i].replace(' ', '_');
                debugOut("Sort field " + i + " = " + sortFields[i]);
            }
            else {
                sortFields[i] = null;
            }
        }
    }

    /**
     * Sets the size of the thumbnails to be returned.
     */
    @Override
    public void setThumbnailSize(int size) {
        requestedThumbnailSize = size;
    }

    //===============================================================
    // METHOD : getSortFields()
    //===============================================================
    /**
     * Returns the names of the fields by which the user would like
     * to sort.
     *
     * @return names of the attributes you wish to sort by.
     * @see #setSortField
     * @see #setSortFields
     */
    @Override
    public String[] getSortFields() {
        return sortFields;
    }

    /**
     * Returns the value of requestedThumbnailSize.
     * @return the value of the requestedThumbnailSize variable
     */
    @Override
    public int getThumbnailSize() {
        return requestedThumbnailSize;
    }

    /**
    * Convert a name that has spaces into underscores for the query.
    * Height and Width are given aliases instead.
    *
    * @param fieldName The field to modify for the query
    */
   protected String convertFieldName(String fieldName)
   {
       if(fieldName.equalsIgnoreCase("Width"))
           return IG_TABLE_OBJECTS + ".Width as objectWidth";
       else if(fieldName.equalsIgnoreCase("Height"))
           return IG_TABLE_OBJECTS + ".Height as objectHeight";

       return IG_TABLE_OBJECTS + "." + underscoreFieldName(fieldName);
   }

   /**
    * Convert a sort field into underscores for the query.  ImageID, Height and Width
    * are used as they are.
    *
    * @param sort  The string to modify for the sort portion of the query
    */
   protected String convertSortField(String sort)
   {
       if(sort.equalsIgnoreCase("ImageID"))
           return IG_TABLE_IMAGE_FILES + ".ImageID";
       else if(sort.equalsIgnoreCase("Width"))
           return IG_TABLE_OBJECTS + ".Width";
       else if(sort.equalsIgnoreCase("Height"))
           return IG_TABLE_OBJECTS + ".Height";

       return IG_TABLE_OBJECTS + "." + underscoreFieldName(sort);
   }

   /**
    * Convert a keyword, making sure to escape special characters and replacing any wildcard characters
    * with the ones that are supported by the underlying database.
    *
    * @param keyword The keyword to process
    * @return A processed keyword
    */
   protected String convertKeyword(String keyword) {
       String toReturn = escapeSpecialCharacters(keyword);
       toReturn = InsightUtilities.replaceSubstrings(toReturn, "?", CHAR_WILDCARD_SYMBOL);
       toReturn = InsightUtilities.replaceSubstrings(toReturn, "*", STRING_WILDCARD_SYMBOL);

       return toReturn;
   }

   /**
    * Parses a numeric identifier.
    *
    * @param id the identifier as text
    * @return the identifier as a number, or null if it is not a number
    */
   private static Long parseId(String id) {
       if (id == null) {
           return null;
       }
       try {
           return Long.valueOf(id.trim());
       }
       catch (NumberFormatException e) {
           return null;
       }
   }
}
