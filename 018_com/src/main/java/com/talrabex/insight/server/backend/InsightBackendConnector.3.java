package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Field;
import com.talrabex.insight.server.FieldCriterion;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.StringCriterionValue;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 *  Database-backed implementation of the InsightBackend interface.
 */
public class InsightBackendConnector

    implements InsightBackend
{
    /**
     * These table names are public and not final, so they can be changed per instance. Every query
     * in this class is built from them.
     */
    public  String              IG_TABLE_FIELDS                 = "Fields";
    public  String              IG_TABLE_GROUPS                 = "Groups";
    public  String              IG_TABLE_IMAGE_SERIES           = "ImageSeries";
    public  String              IG_TABLE_IMAGE_SERIES_SLIDES    = "ImageSeriesSlides";
    public  String              IG_TABLE_IMAGE_FILES            = "ImageFiles";
    public  String              IG_TABLE_LPS                    = "LPS";
    public  String              IG_TABLE_SPS                    = "SPS";
    public  String              IG_TABLE_INITIAL_SEARCH         = "InitialSearchCriteria";
    public  String              IG_TABLE_PROFILE                = "Profile";

    /**
     *  Utility method to contruct proper SQL query criteria for determining whether
     *      an image belongs to a virtual collection.
     */
    protected String constructVirtualGroupQuery(String imageTableName, int virtualCollectionID)
    {
        // The virtual collection ID is matched against the image table's GroupID. For example,
        // ("Images", 5) gives "(Images.GroupID=5)".
        return ("(" + imageTableName + ".GroupID=" + virtualCollectionID + ")");
    }

    /**
     *  Method to retrieve the initial-search criteria for the given institution, collection
     *      and virtual collection
     *
     *  @return                     A Vector of FieldCriterion objects
     */
    public Vector getInitialSearchCriteria(String institutionID, String collectionID, String virtualCollectionID)
    {
       Vector            congo = new Vector();
       DatabaseConnector cxn   = getDatabaseConnector();
       SqlQueryGenerator gen   = getQueryGenerator();

       try
       {
            // Initial-search rows are joined to Fields on FieldID, so a criterion whose FieldID
            // has no Fields row is not returned.
            gen.addTable(        IG_TABLE_INITIAL_SEARCH,   null, "*" );
            gen.addTable(        IG_TABLE_FIELDS,           null, "*" );
            gen.addJoin(         IG_TABLE_INITIAL_SEARCH,   IG_TABLE_FIELDS, new String[] { "FieldID" }, 0 );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".InstitutionID = " + prepStringForQuery(institutionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".CollectionID = "  + prepStringForQuery(collectionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".VCID = "          + prepStringForQuery(virtualCollectionID) );
            gen.appendToWhere(   IG_TABLE_INITIAL_SEARCH + ".SearchType = 1"   );      // only search type 1 is returned
            // The Vector keeps CriteriaOrder sequence.
            gen.addOrderBy(      IG_TABLE_INITIAL_SEARCH, "CriteriaOrder"    );
            cxn.setQuery(        gen.getQuery() );

            debugOut("Initial search criteria query:\n" + cxn.getQuery() );

            cxn.runQuery();

            if (cxn.more())
            {
                FieldCriterion fc = null;
                Field          f  = null;

                while (cxn.more())
                {
                    fc = new FieldCriterion(
                                cxn.getIntegerFieldByName("BooleanOp"),
                                cxn.getIntegerFieldByName("EquivalenceOp"),
                                new StringCriterionValue( cxn.getFieldByName("Criterion") ));

                    f  = new Field(cxn.getIntegerFieldByName("FieldId"),cxn.getFieldByName("FieldName"),cxn.getIntegerFieldByName("SearchType"));
                    // No separate display name is stored here, so the field name is used.
                    f.fieldDisplayName  = f.fieldName;
                    f.fieldDisplayOrder = cxn.getIntegerField("DisplayOrder");

                    fc.field = f;
                    congo.addElement(fc);

                    cxn.next();
                }
            }
       }
       catch (Exception exq)
       {
            // On failure, the criteria read so far are returned and the connection is still
            // closed.
            debugOut( "Exception in getInitialSearchCriteria(): " + exq );
       }

       cxn.close();
       return(congo);
    }

    /**
     * This returns an empty array, not null, when there are no criteria or the query fails.
     */
    public FieldCriterion[] getSearchCriteriaAsArray(String institutionID, String collectionID, String virtualCollectionID)
    {
        Vector vc = getInitialSearchCriteria(institutionID, collectionID, virtualCollectionID);

        FieldCriterion[] a = new FieldCriterion[ vc.size() ];
        vc.copyInto(a);

        return a;
    }

    /*************************************************************
    * method that gets the privs for a given profile and collection *
    *************************************************************/
    @Override
    public int[]  getPrivs( int profileID, int collectionID )
    {
        // There are 13 privilege slots, indexed as the comments below show. Everything defaults to
        // 0 except the max viewable size, which defaults to 2. These defaults are returned when no
        // profile row exists or the query fails.
        int[] privArray = new int[13];
        privArray[0] =  0;      // export priv
        privArray[1] =  0;      // print priv
        privArray[2] =  0;      // edit priv
        privArray[3] =  0;      // Edit Vocab Privs
        privArray[4] =  2;      // Max viewable size from Edit
        privArray[5] =  0;      // HTML Export Priv
        privArray[6] =  0;      // save groups priv
        privArray[7] =  0;      // remove groups priv
        privArray[8] =  0;      // Edit Insight Notes
        privArray[9] =  0;      // Edit Doc Links
        privArray[10] = 0;      // Edit Metadata Profiles
        privArray[11] = 0;      // Edit Personal Collections
        privArray[12] = 0;      // Export Presentation Priv

        DatabaseConnector cxn         = getDatabaseConnector();
        SqlQueryGenerator gen         = getQueryGenerator();

        try
        {
            gen.addTable(IG_TABLE_PROFILE, null, "*");
            gen.appendToWhere( "ProfileId = "  + profileID );
            gen.appendToWhere( "CollectionId = " + collectionID );      // filter by collection id

            cxn.setQuery( gen.getQuery() );
            cxn.runQuery();

            // Only the first matching row is used.
            if ( cxn.more() )
            {
                // If reading a column fails, the slots filled before the failure keep their
                // database values and the rest keep their defaults.
                try
                {
                    privArray[0] =  cxn.getIntegerFieldByName("ExportPriv");        // export priv
                    privArray[1] =  cxn.getIntegerFieldByName("PrintPriv");         // print priv
                    privArray[2] =  cxn.getIntegerFieldByName("EditPriv");          // edit priv
                    // The vocabulary privilege is read only when the edit privilege is positive;
                    // otherwise it stays 0.
                    if (privArray[2] > 0)
                    {
                        privArray[3] =  cxn.getIntegerFieldByName("EditVocabPriv");         // edit vocab priv
                    }
                    privArray[4] =  cxn.getIntegerFieldByName("MaxViewableSize");       // Max ViewableSize
                    privArray[5] =  cxn.getIntegerFieldByName("HTMLExport");            // HTML Export Priv
                    privArray[6] =  cxn.getIntegerFieldByName("SaveGroups");            // Save Groups Priv
                    privArray[7] =  cxn.getIntegerFieldByName("DeleteGroups");          // Delete Groups Priv
                    privArray[8] =  cxn.getIntegerFieldByName("EditMviPriv");           // Edit Insight Notes
                    privArray[9] =  cxn.getIntegerFieldByName("EditLinkPriv");          // Edit Doc Links
                    privArray[10] = cxn.getIntegerFieldByName("EditMpdPriv");           // Edit Metadata Profiles
                    privArray[11] = cxn.getIntegerFieldByName("EditPersonalCollections");// Edit Personal Collections
                    privArray[12] = cxn.getIntegerFieldByName("ExportPresentationPriv");// Export Presentation Priv
                }
                catch (Exception exc) { debugOut("Exception in getPrivs():" + exc + "\n"); }    // if it fails, just use defaults
            }
        }
        catch (Exception exq)
        {
            debugOut("Exception in getPrivs():\n" + InsightUtilities.getStackTrace(exq));
        }
        cxn.close();
        return privArray;
    }

    public ImageSeries[] getImageSeriesList(int groupID)
    {
        Vector v = new Vector();
        DatabaseConnector cxn = getDatabaseConnector();
        String     query = null;
        try
        {
            // Series are returned in whatever order the database gives them. An empty array is
            // returned when there are none or the query fails.
            query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".* FROM " + IG_TABLE_IMAGE_SERIES + " WHERE (GroupID = " + groupID + ");";
            cxn.setQuery(query);

            cxn.runQuery();

            ImageSeries imSeries = null;

            while (cxn.more())
            {
                imSeries = new ImageSeries( cxn.getFieldByName("SeriesName"),
                                            cxn.getIntegerFieldByName("ImageSeriesID") );
                v.addElement(imSeries);
                cxn.next();
            }

        }
        catch (Exception exq)
        {
            debugOut( "Exception in getImageSeriesList(): " + exq );
        }

        cxn.close();

        ImageSeries[] outVector = new ImageSeries[ v.size() ];
        v.copyInto(outVector);
        return outVector;
    }

   /**
   *    API:      getImageSeries
   *    Purpose:  retrieves a specific image series with its slides, using thumbnails
   *              of the given size for the given profile
   *
   *    returns:  an ImageSeries object that matches passed in params
   */
    public ImageSeries getImageSeries(int imageSeriesID, int insightProfileID, int insightSize)
    {
        ImageSeries imSeries = null;

        DatabaseConnector cxn = getDatabaseConnector();
        String     query = null;
        try
        {
           query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*, " + IG_TABLE_GROUPS + ".Name"
                 + " FROM " + IG_TABLE_GROUPS
                 + " INNER JOIN " + IG_TABLE_IMAGE_SERIES + " ON " + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_IMAGE_SERIES + ".GroupID"
                 + " WHERE (ImageSeriesID = " + imageSeriesID + ");";
           cxn.setQuery(query);

           cxn.runQuery();

           // If no series row matches, null is returned. An exception partway through the slide
           // loop returns the series with the slides added so far.
           if (cxn.more())
           {
                String seriesName = cxn.getFieldByName("SeriesName");

                imSeries = new ImageSeries( seriesName, imageSeriesID);


                Vector imgVec = imSeries.getSlideVector();

                ImageSeriesSlide slide;

                // The series name has already been read, so the connection can be closed and
                // reused for the slide query.
                cxn.close();

                // Only image files at insightSize resolution, reached through the profile's
                // SPSNum, are joined in. A slide with no file at that size for this profile
                // returns no row and is left out of the series.
                query = new StringBuilder()
                    .append("SELECT ").append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".*, ")
                    .append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".DisplayOrder, ")
                    .append(IG_TABLE_LPS).append(".LPS, ")
                    .append(IG_TABLE_SPS).append(".URL, ")
                    .append(IG_TABLE_IMAGE_FILES).append(".FileName, ")
                    .append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize, ")
                    .append(IG_TABLE_PROFILE).append(".ProfileId, ")
                    .append(IG_TABLE_PROFILE).append(".CollectionId")
                    .append(" FROM ").append(IG_TABLE_PROFILE).append(" INNER JOIN (((")
                    .append(IG_TABLE_IMAGE_FILES).append(" INNER JOIN ").append(IG_TABLE_LPS)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".LPSid = ").append(IG_TABLE_LPS).append(".LPSid)")
                    .append(" INNER JOIN ").append(IG_TABLE_SPS)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize = ").append(IG_TABLE_SPS).append(".ResolutionSize")
                    .append(" AND ").append(IG_TABLE_IMAGE_FILES).append(".Format = ").append(IG_TABLE_SPS).append(".Format")
                    .append(" AND ").append(IG_TABLE_IMAGE_FILES).append(".MediaType = ").append(IG_TABLE_SPS).append(".MediaType)")
                    .append(" INNER JOIN ").append(IG_TABLE_IMAGE_SERIES_SLIDES)
                    .append(" ON ").append(IG_TABLE_IMAGE_FILES).append(".ImageID = ")
                    .append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".ImageID) ON (").append(IG_TABLE_PROFILE).append(".SPSNum = ").append(IG_TABLE_SPS).append(".SPSNum)")
                    .append(" WHERE (((").append(IG_TABLE_IMAGE_FILES).append(".ResolutionSize)=").append(insightSize).append(") AND ((")
                    .append(IG_TABLE_PROFILE).append(".ProfileId)=").append(insightProfileID).append(") AND (ImageSeriesID=").append(imageSeriesID).append("))")
                    .append(" ORDER BY ").append(IG_TABLE_IMAGE_SERIES_SLIDES).append(".DisplayOrder;")
                    .toString();

                debugOut("Image series query is: \n" + query);

                cxn.setQuery(query);

                cxn.runQuery();

                // This starts at -1 so that the first saved slide, which has DisplayOrder 0,
                // passes the greater-than check.
                int oldOrder = -1;
                int newOrder = 0;
                String imageURL;
                int  linkCount;
                Dimension totalSize;
                Rectangle windowRectangle;
                Point     viewportPoint;
                boolean enabled, maximized, minimized;
                long objectID = -1, finalObjectID=-1;
                long oldIssID = -1;
                boolean addSlide = true;

                while (cxn.more())
                {
                    newOrder = cxn.getIntegerFieldByName("DisplayOrder");

                    // Rows come back sorted by DisplayOrder, and the joins can return several rows
                    // for one slide. Only the first row for each DisplayOrder becomes a slide; any
                    // later row with the same order is skipped.
                    if (newOrder > oldOrder)
                    {
                        oldOrder = newOrder;                    // get the thumbnail URL
                        imageURL = getMediaUrl(cxn);
                        debugOut("Slide " + newOrder + ": Thumbnail URL: " + imageURL);

                        enabled = (cxn.getIntegerFieldByName("Enabled") == 1);
                        linkCount =             cxn.getIntegerFieldByName("LinkCount");
                        maximized = (cxn.getIntegerFieldByName("Maximized")== 1);
                        minimized = (cxn.getIntegerFieldByName("Minimized") == 1);
                        totalSize =             new Dimension( cxn.getIntegerFieldByName("TotalWidth"),
                                                               cxn.getIntegerFieldByName("TotalHeight"));
                        // Both values at -1 is the marker saveImageSeries writes for a missing
                        // size, so it reads back as null.
                        if (totalSize.width == -1 && totalSize.height == -1)
                        {
                            totalSize = null;
                        }

                        windowRectangle =       new Rectangle( cxn.getIntegerFieldByName("XPosition"),
                                                               cxn.getIntegerFieldByName("YPosition"),
                                                               cxn.getIntegerFieldByName("Width"),
                                                               cxn.getIntegerFieldByName("Height"));
                        // Only width and height are checked. X and Y are ignored when deciding the
                        // window is absent.
                        if (windowRectangle.width == -1 && windowRectangle.height == -1)
                        {
                            windowRectangle = null;
                        }

                        viewportPoint = new Point( cxn.getIntegerFieldByName("ViewLeft"),
                                                   cxn.getIntegerFieldByName("ViewTop"));
                        // (-1, -1) is the stored marker for no viewport position.
                        if (viewportPoint.x == -1 && viewportPoint.y == -1)
                        {
                            viewportPoint = null;
                        }

                        finalObjectID = -1;
                        addSlide = true;
                        int id = cxn.getIntegerFieldByName("SlideID");
                        objectID = cxn.getLongField("ObjectID");
                        long imageID = cxn.getLongField("ImageID");
                        // A stored ObjectID of 0 means the slide has none, so one is looked up
                        // from its ImageID. In that case a row with the same SlideID as the
                        // previous slide is not added.
                        if (objectID ==0)       // no object ID stored for this slide
                        {
                            finalObjectID = getObjectID(imageID);
                            if (id == oldIssID)
                            {
                                addSlide = false;
                            }
                         }
                        else
                        {
                            finalObjectID = objectID;
                        }
                        // This is updated for every slide that passes the order check, whichever
                        // branch set finalObjectID.
                        oldIssID = id;
                        // The resolution comes from the slide row's resolution column, not from
                        // insightSize.
                        slide = new ImageSeriesSlide(imageSeriesID, finalObjectID, imageID, new CollectionKeyWrapper( "", "", null ), cxn.getIntegerFieldByName("resolution"), windowRectangle, viewportPoint, totalSize, enabled, linkCount, null, maximized, minimized);
                        debugOut("Setting slide objectID: " + slide.getObjectID() );
                        debugOut("Adding: " + slide);
                        if (addSlide)
                        {
                            imgVec.addElement(slide);
                        }
                    }
                    cxn.next();
                }
           }
        }

        catch (Exception exq)
        {
            debugOut("Exception in getImageSeries: " + exq);
        }

        cxn.close();
        return imSeries;
    }

   /**
   *    API:      saveImageSeries
   *    Purpose:  saves an image series under the given group, replacing any stored series
   *              with the same ID
   *
   *    returns:  the ID of the saved series, or 0 if it could not be found after saving
   */
   public int saveImageSeries(int groupID, ImageSeries imageSeries)
   {
      // 0 is returned when the new series row cannot be found or an exception occurs.
      int imageSeriesID = 0;
      debugOut("saveImageSeries()");

      DatabaseConnector cxn = getDatabaseConnector();
      String    query = null;

      try
      {
           query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*"
                 + " FROM " + IG_TABLE_IMAGE_SERIES
                 + ""
                 + " WHERE (ImageSeriesID = " + imageSeries.getImageSeriesID() + ");";
           cxn.setQuery(query);

           cxn.runQuery();

           // An existing series is replaced, not updated. Its slides are deleted before its title
           // row, then a new title row is inserted. The saved series can therefore get a new ID
           // that differs from imageSeries.getImageSeriesID(); only the return value carries the
           // new ID.
           if (cxn.more())
           {
              // delete slides from image series slides table based on existing imageseriesID
              cxn.close();
              cxn.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES + " WHERE ImageSeriesID=" + imageSeries.getImageSeriesID() + ";");
              debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES_SLIDES + ": " + cxn.getQuery());
              cxn.runUpdateQuery();

              cxn.close();
              // delete title record from image series table based on image series id
              cxn.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES + " WHERE ImageSeriesID=" + imageSeries.getImageSeriesID() + ";");
                debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES + ": "  + cxn.getQuery());
              cxn.runUpdateQuery();

           }

           cxn.close(); // possibly before query was already running.

           // insert new title record
           cxn.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES + " (SeriesName, GroupID) VALUES (" + prepStringForQuery(imageSeries.getSeriesName()) + ", " + groupID + ");");
           cxn.runUpdateQuery();

           cxn.close();

           // get that series ID back out again
           cxn.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".* FROM " + IG_TABLE_IMAGE_SERIES
                   + " WHERE ((SeriesName = " + prepStringForQuery(imageSeries.getSeriesName()) + ") AND (GroupID = " + groupID + "));");
           cxn.runQuery();

           // Every match is read and the last row read wins. The query has no ORDER BY, so which
           // ID that is depends on the order the database returns the rows.
           if (cxn.more())      // there can be many hits, just get the bottom one
           {
               while (cxn.more() )
               {
                   imageSeriesID = cxn.getIntegerFieldByName("ImageSeriesID");
                   cxn.next();
               }

               // do the insert into the image series slides table now that we have the image series id
               if (imageSeriesID > 0)
               {
                   Vector slideVector = imageSeries.getSlideVector();

                   ImageSeriesSlide slide;
                    Rectangle r;
                   int x,y,w,h, resolution, displayOrder, enabled, maximized, minimized, totalWidth, totalHeight, viewLeft, viewTop, linkCount;

                   for (int i = 0; i < slideVector.size(); i++)
                   {
                       slide = (ImageSeriesSlide)slideVector.elementAt(i);

                        debugOut("Saving: " + slide);

                       // -1 is the "absent" marker that getImageSeries turns back into a null
                       // rectangle. Only width and height both at -1 are treated as absent.
                       x = y = w = h =  -1;            // default, in case slide isn't visible
                        r = slide.getWindowRectangle();
                        if (r != null)
                        {
                            x = r.x;
                            y = r.y;
                            w = r.width;
                            h = r.height;
                        }

                        // (-1, -1) is read back as a null viewport position.
                        viewLeft = viewTop = -1;
                        Point viewportPoint = slide.getViewportPosition();
                        if (viewportPoint != null)
                        {
                            viewLeft = viewportPoint.x;
                            viewTop  = viewportPoint.y;
                        }
                        // (-1, -1) is read back as a null total size.
                        totalWidth = totalHeight = -1;
                        Dimension totalSize = slide.getTotalSize();

                        if (totalSize != null)
                        {
                            totalWidth = totalSize.width;
                            totalHeight =  totalSize.height;
                        }

                       // Booleans are stored as 1 or 0. getImageSeries treats only 1 as true.
                       enabled =   slide.isEnabled() ? 1: 0;
                       linkCount =  slide.getLinkCount();
                       resolution = slide.getResolution();
                       maximized = slide.isMaximized() ? 1: 0;
                       minimized = slide.isMinimized() ? 1: 0;

                       // The slide's index in the vector becomes its DisplayOrder. Each save
                       // therefore renumbers slides 0..n-1, and getImageSeries reads them back in
                       // that order.
                       displayOrder = i;
                       // The connection is closed before each insert so it can be reused for the
                       // next statement.
                       cxn.close();
                       cxn.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES +
                                                    " (ImageSeriesID, ObjectID, ImageID, DisplayOrder,"
                                                    + " Resolution, XPosition, YPosition, Width, Height,"
                                                    + " TotalWidth, TotalHeight, ViewLeft, ViewTop,"
                                                    + " Enabled, LinkCount, Maximized, Minimized) VALUES ("
                                                    + imageSeriesID  + ", "
                                                    + slide.getObjectID() + ", "
													+ slide.getImageID() + ", "
                                                    + displayOrder + ", "
                                                    + resolution + ", "
                                                    + x + ", "
                                                    + y + ", "
                                                    + w + ", "
                                                    + h + ", "
                                                    + totalWidth + ", "
                                                    + totalHeight + ", "
                                                    + viewLeft + ", "
                                                    + viewTop + ","
                                                    + " " + enabled + ", "
                                                    +  linkCount +", "
                                                    + maximized + ", "
                                                    + minimized + ")");
                        debugOut("Insert query: " + cxn.getQuery());
                        cxn.runUpdateQuery();
                    }
                }
            }
        }
        catch (Exception exq)
        {
            debugOut("Exception in saveImageSeries: " + exq);
        }

        cxn.close();
        return imageSeriesID;
    }
}
