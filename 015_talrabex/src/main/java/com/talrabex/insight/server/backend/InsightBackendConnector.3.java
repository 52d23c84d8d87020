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
 *  Implementation of InsightBackend.
 *
 */
public class InsightBackendConnector implements InsightBackend
{
	//{{{ IG Definitions

	//table names
	public String IG_TABLE_FIELDS = "Fields";
	public String IG_TABLE_GROUPS = "Groups";
	public String IG_TABLE_PROFILE = "Profile";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_LPS = "LPS";
	public String IG_TABLE_INITIAL_SEARCH = "InitialSearchCriteria";
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";
	public String IG_TABLE_SPS = "SPS";

	//}}}

	//{{{ getInitialSearchCriteria
	/**
	 *	Returns a Vector of the initial search criteria.  This creates a vector
	 *	of FieldCriterion objects that contain contents like so:
	 *	<pre>
	 *			initSearchCriteria = new FieldCriterion(booleanOp, equivOp, new StringCriterionValue(criterion));
	 *			initSearchCriteria.field = new Field(); (with appropriate fields set)
	 *	</pre>
	 *
	 *  @param institution The institution to use
	 *  @param collection The collection
	 *  @param vocabId  The specific vocabulary id for which to retrieve this data.
	 */
	public Vector getInitialSearchCriteria(String institution, String collection, String vocabId) {
		Vector initSearchVector = new Vector();

		DatabaseConnector dbConnection = getDatabaseConnector();

		//now: append the initial search criteria to use the current tables
		SqlQueryGenerator sqlQuery = getQueryGenerator();

		try {
			sqlQuery.addTable(IG_TABLE_INITIAL_SEARCH,null,"*");
			sqlQuery.addTable(IG_TABLE_FIELDS,null,"*");
			// The join on FieldID means a criterion is only returned when it has a matching Fields
			// row.
			sqlQuery.addJoin(IG_TABLE_INITIAL_SEARCH,IG_TABLE_FIELDS, new String[] {"FieldID"}, 0);
			// add the where clauses
			sqlQuery.appendToWhere(IG_TABLE_INITIAL_SEARCH + ".InstitutionID = " + prepStringForQuery(institution));
			// Each string value passes through prepStringForQuery before it is joined into the
			// clause.
			sqlQuery.appendToWhere(IG_TABLE_INITIAL_SEARCH + ".CollectionID = " + prepStringForQuery(collection));
			sqlQuery.appendToWhere(IG_TABLE_INITIAL_SEARCH + ".VCID = " + prepStringForQuery(vocabId));
			// Only criteria with SearchType 1 are returned.
			sqlQuery.appendToWhere(IG_TABLE_INITIAL_SEARCH + ".SearchType = 1");
			sqlQuery.addOrderBy(IG_TABLE_INITIAL_SEARCH,"CriteriaOrder");

			//set the query and run it.
			dbConnection.setQuery(sqlQuery.getQuery());

			debugOut("Initial search criteria query:\n" + dbConnection.getQuery());

			dbConnection.runQuery();

			//now open up and go through the results set from the Initial Search Criteria table and the
			//fields table in order to populate a vector of FieldCriterion
			if (dbConnection.more()) {
				FieldCriterion initSearchCriteria = null;
				String criterion = null;
				int booleanOp;
				int equivOp;
				while(dbConnection.more()) {
					//get some stuff
					booleanOp = dbConnection.getIntegerFieldByName("BooleanOp");
					equivOp = dbConnection.getIntegerFieldByName("EquivalenceOp");
					criterion = dbConnection.getFieldByName("Criterion");

					//now create the initSearchCriteria
					initSearchCriteria = new FieldCriterion(booleanOp, equivOp, new StringCriterionValue(criterion));

					//and now create the field that belongs with it
					Field field = new Field(
							dbConnection.getIntegerFieldByName("FieldId"),//id
							dbConnection.getFieldByName("FieldName"),//name
							dbConnection.getIntegerFieldByName("SearchType")//type (standard, beginswith, variable)
							);

					//now, for presentation purposes, set the display name and the display order
					field.fieldDisplayName = field.fieldName;
					field.fieldDisplayOrder = dbConnection.getIntegerField("DisplayOrder");

					initSearchCriteria.field = field;

					//now insert things into the vector.
					initSearchVector.addElement(initSearchCriteria);

					//now get the next init search criterion
					dbConnection.next();
				}
			}

		} catch (Exception e) {
			// Criteria built before the failure stay in the vector, so a partial list can be
			// returned.
			debugOut("Exception in getInitialSearchCriteria(): " + e);
		}

		//cleanup
		dbConnection.close();

		// This is never null. It is empty when there are no rows or the query fails.
		return initSearchVector;
	}

	/**
	 * Returns the same thing as getInitialSearchCriteria, but instead of
	 * returning a Vector, returns an array of FieldCriterion.
	 **/
	public FieldCriterion[] getSearchCriteriaAsArray(String institution, String collection, String vocabId) {
		Vector critVector = getInitialSearchCriteria(institution, collection, vocabId);

		// An empty criteria list gives a zero-length array.
		FieldCriterion[] criterionArray = new FieldCriterion[critVector.size()];
		critVector.copyInto(criterionArray);
		return criterionArray;
	}
	//}}}
	/**
	* Retrieves the privileges for the given profile and collection.
	*/
	public int[] getPrivs(int profileId, int collectionId) {
	int [] privs = new int[13];
	privs[0] = 0;		//for export (detailed)
	privs[1] = 0;		//for print (detailed)
	privs[2] = 0;		//for edit (detailed)
	privs[3] = 0;		//for edit vocab (detailed)
	// This is the default max viewable size used when there is no profile row or the read fails.
	// All other defaults are 0.
	privs[4] = 2;	//for max viewable size
	privs[5] = 0;		//for HTML Export
	privs[6] = 0;		//for Save Groups
	privs[7] = 0;		//for Delete Groups
	privs[8] = 0;		//for MVI Edit
	privs[9] = 0;		//for Link Edit
	privs[10] = 0;		//for MPD Edit
	privs[11] = 0;		//for modify private/personal collections
	privs[12] = 0;		//for export (presentation)

	DatabaseConnector dbConnection = getDatabaseConnector();

	SqlQueryGenerator sqlQuery = getQueryGenerator();

	try {
		sqlQuery.addTable(IG_TABLE_PROFILE,null,"*");
		// add the where clauses
		sqlQuery.appendToWhere("ProfileId = " + profileId);
		sqlQuery.appendToWhere("CollectionId = " + collectionId);

		//set the query and run it.
		dbConnection.setQuery(sqlQuery.getQuery());
		dbConnection.runQuery();

		// Only the first matching profile row is used.
		if (dbConnection.more())
		{
		    // If a column read fails, entries already read keep their stored values and the later
		    // ones keep the defaults set above.
		    try
		    {
			privs[0] = dbConnection.getIntegerFieldByName("ExportPriv");
			privs[1] = dbConnection.getIntegerFieldByName("PrintPriv");
			privs[2] = dbConnection.getIntegerFieldByName("EditPriv");
			// EditVocabPriv is read only when EditPriv is above 0. Otherwise it keeps its default
			// of 0.
			if (privs[2] > 0)
			    privs[3] = dbConnection.getIntegerFieldByName("EditVocabPriv");
			privs[4] = dbConnection.getIntegerFieldByName("MaxViewableSize");
			privs[5] = dbConnection.getIntegerFieldByName("HTMLExport");
			privs[6] = dbConnection.getIntegerFieldByName("SaveGroups");
			privs[7] = dbConnection.getIntegerFieldByName("DeleteGroups");
			privs[8] = dbConnection.getIntegerFieldByName("EditMviPriv");
			privs[9] = dbConnection.getIntegerFieldByName("EditLinkPriv");
			privs[10] = dbConnection.getIntegerFieldByName("EditMpdPriv");
			privs[11] = dbConnection.getIntegerFieldByName("EditPersonalCollections");
			privs[12] = dbConnection.getIntegerFieldByName("ExportPresentationPriv");
		    }
		    catch(Exception e)
		    {
			debugOut("Exception in getPrivs():" + e + "\n");
		    }
		}
	} catch (Exception e) {
		debugOut("Exception in getPrivs():\n" +
    		     InsightUtilities.getStackTrace(e));
	}

	//cleanup
	dbConnection.close();

	// The array always has 13 entries, in the order set above.
	return privs;
	}
	//{{{ getImageSeriesList

	/**
	 *	returns the image series list for a given group.
	 *	@param groupId	the Group Id
	 */
	public ImageSeries[] getImageSeriesList(int groupId) {
		Vector v = new Vector();
		DatabaseConnector dbConnection = getDatabaseConnector();


		try {

			// There is no ORDER BY, so series come back in whatever order the database returns
			// them.
			dbConnection.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".*" +
							" FROM " + IG_TABLE_IMAGE_SERIES +
							" WHERE (GroupID = " + groupId + ")" +
							";"
						);
			dbConnection.runQuery();

			ImageSeries is = null;

			while(dbConnection.more())
			{
				String name = (String)dbConnection.getFieldByName("SeriesName");
				int seriesid = dbConnection.getIntegerFieldByName("ImageSeriesID");
				is = new ImageSeries(name, seriesid);
				v.addElement(is);
				dbConnection.next();
			}

		} catch(Exception e) {
			debugOut("Exception in getImageSeriesList(): " + e);
		}

		dbConnection.close();

		//convert the vector into an array
		ImageSeries [] retVal = new ImageSeries[v.size()];
		v.copyInto(retVal);
		return retVal;
	}
	//}}}

	//{{{ getImageSeries
	/**
	 *	Returns the requested imageSeriesId.
	 *	@param imageSeriesId ID of the image series being requested.
	 *	@param profileId Profile ID whose slides are selected
	 *	@param requestedResolution What resolution type do you want?
	 */
	public ImageSeries getImageSeries(int imageSeriesId, int profileId, int requestedResolution) {
		ImageSeries is = null;
		DatabaseConnector dbConnection = getDatabaseConnector();

		try {

			String query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*, " +
							IG_TABLE_GROUPS + ".Name" +
							" FROM " + IG_TABLE_GROUPS + " INNER JOIN " + IG_TABLE_IMAGE_SERIES +
							" ON " + IG_TABLE_GROUPS + ".GroupID = " + IG_TABLE_IMAGE_SERIES + ".GroupID" +
							" WHERE (ImageSeriesID = " + imageSeriesId + ")" +
							";";

			dbConnection.setQuery(query);
			dbConnection.runQuery();

			if(dbConnection.more())
			{
				String name = (String)dbConnection.getFieldByName("SeriesName");
				// The requested id is used rather than the column value. Both are equal because of
				// the WHERE clause.
				int seriesid = imageSeriesId;
				is = new ImageSeries(name, seriesid);

				// Slides are added straight into this vector, so the returned series carries them
				// without any further copy.
				Vector v = is.getSlideVector();

				//close this session...
				dbConnection.close();


				// The connector was closed above and is reused here for the slide query. If the
				// first query found no row, this never runs and null is returned.
				query =	"SELECT " + IG_TABLE_IMAGE_SERIES_SLIDES + ".*, " +
							IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder, " +
							IG_TABLE_LPS + ".LPS, " +
							IG_TABLE_SPS + ".URL, " +
							IG_TABLE_IMAGE_FILES + ".FileName, " +
							IG_TABLE_IMAGE_FILES + ".ResolutionSize, " +
							IG_TABLE_PROFILE + ".ProfileId, " +
							IG_TABLE_PROFILE + ".CollectionId" +
								" FROM " + IG_TABLE_PROFILE + " INNER JOIN " +
	( "(((" + IG_TABLE_IMAGE_FILES + " INNER JOIN " + IG_TABLE_LPS +
		" ON " + IG_TABLE_IMAGE_FILES + ".LPSid" + " = " + IG_TABLE_LPS + ".LPSid" +
		") INNER JOIN " + IG_TABLE_SPS +
		" ON " + IG_TABLE_IMAGE_FILES + ".ResolutionSize" + " = " + IG_TABLE_SPS + ".ResolutionSize" +
			   " AND " + IG_TABLE_IMAGE_FILES + ".Format" + " = " + IG_TABLE_SPS + ".Format" +
			   " AND " + IG_TABLE_IMAGE_FILES + ".MediaType" + " = " + IG_TABLE_SPS + ".MediaType" +
		") INNER JOIN " + IG_TABLE_IMAGE_SERIES_SLIDES +
		" ON " + IG_TABLE_IMAGE_FILES + ".ImageID" + " = " + IG_TABLE_IMAGE_SERIES_SLIDES + ".ImageID)" ) +
								" ON " + "(" + IG_TABLE_PROFILE + ".SPSNum = " + IG_TABLE_SPS + ".SPSNum)" +
							" WHERE (" +
							"((" + IG_TABLE_IMAGE_FILES + ".ResolutionSize)=" + requestedResolution + ") " +
							"AND ((" + IG_TABLE_PROFILE + ".ProfileId)=" + profileId + ") " +
							"AND (ImageSeriesID=" + imageSeriesId + ")" +
							")" +
							" ORDER BY " + IG_TABLE_IMAGE_SERIES_SLIDES + ".DisplayOrder;";

			debugOut("Image series query is: \n" + query);

			dbConnection.setQuery(query);
			dbConnection.runQuery();

			// highest display order seen so far; rows with a lower or equal one are skipped
			int zDisplayOrder = -1;
			long prevSlideId = -1;

			int slideID = -1;
			while(dbConnection.more())
			{
				//First thing is to get the "ordering" field
				int displayOrder = dbConnection.getIntegerFieldByName("DisplayOrder");
				// The query is ordered by DisplayOrder, so this keeps only the first row for each
				// order value. Orders 0, 0, 1, 3, 3 keep three rows: the first 0, then 1, then the
				// first 3.
				if ( displayOrder > zDisplayOrder )
				{
					zDisplayOrder = displayOrder;
				}
				else
				{
					dbConnection.next();
					continue;
				}

				// get the thumbnail URL
				String turl = getMediaUrl(dbConnection);
				debugOut("Slide " + displayOrder + ": Thumbnail URL: " + turl);
				// Only a stored 1 counts as true, and any other value reads as false.
				// saveImageSeries writes 1 or 0 for these flags.
				boolean sen = (dbConnection.getIntegerFieldByName("Enabled") == 1) ? true : false;
				int sln = dbConnection.getIntegerFieldByName("LinkCount");
				boolean smax = (dbConnection.getIntegerFieldByName("Maximized") == 1) ? true : false;
				boolean smin = (dbConnection.getIntegerFieldByName("Minimized") == 1) ? true : false;


				//Now, can also load the total size of slide, if available

				Dimension totalSize = new Dimension(dbConnection.getIntegerFieldByName("TotalWidth"), dbConnection.getIntegerFieldByName("TotalHeight"));
				// saveImageSeries writes -1 for a null size, so this turns it back into null. A
				// pair with only one value of -1 is kept as given.
				if( totalSize.width == -1 && totalSize.height == -1 ) // if unused...
					totalSize = null;

				// next, can load the window rectangle, if available
				Rectangle windowRect = new Rectangle(dbConnection.getIntegerFieldByName("XPosition"), dbConnection.getIntegerFieldByName("YPosition"), dbConnection.getIntegerFieldByName("Width"), dbConnection.getIntegerFieldByName("Height"));
				if( windowRect.width == -1 && windowRect.height == -1) // if unused...
					windowRect = null;

				// now, can load the view position, if available
				Point viewpos = new Point(dbConnection.getIntegerFieldByName("ViewLeft"), dbConnection.getIntegerFieldByName("ViewTop"));
				if( viewpos.x == -1 && viewpos.y == -1 ) // if unused...
					viewpos = null;

				boolean doAdd = true;

				slideID = dbConnection.getIntegerFieldByName("SlideID");

				//get ObjectID--
				long objId = dbConnection.getLongField("ObjectID");

				long imageId = dbConnection.getLongField("ImageID");
				// An ObjectID of 0 means none was stored with the slide, so it is taken from the
				// image instead.
				if( objId == 0 )
				{
					// no stored object id: look it up from the image, and skip a repeated slide
					objId = getObjectID(imageId);
					// A repeated SlideID is dropped only when ObjectID is 0. The object id is
					// still looked up for a row that ends up dropped.
					if( slideID == prevSlideId )
						doAdd = false;
				}

				// This is updated for every row that passes the order check, whether or not that
				// row is added.
				prevSlideId = slideID;
				ImageSeriesSlide zsl = new ImageSeriesSlide(imageSeriesId, objId, imageId, new CollectionKeyWrapper("", "", null), dbConnection.getIntegerFieldByName("resolution"), windowRect, viewpos, totalSize, sen, sln, null, smax, smin);
				debugOut("Setting slide objectID: " + zsl.getObjectID());

				//add the slide to the vector.
				debugOut("Adding: " + zsl);
				if( doAdd )
					v.addElement(zsl);

				dbConnection.next();
			}
			}

		} catch(Exception e) {
			debugOut("Exception in getImageSeries: " + e);
		}

		//cleanup
		dbConnection.close();

		// This is null when the series id has no row or the first query fails. If the slide loop
		// throws, the series comes back holding only the slides read so far.
		return is;
	}
	//}}}

	//{{{ saveImageSeries
	/**
	 *	Saves the image series, replacing any stored one with the same id.
	 *	@param groupId	the Group Id this is associated with.
	 *	@param series	the image series to save.
	 *	@return the new image series id, or 0 if none was found or the save failed.
	 */
	public int saveImageSeries (int groupId, ImageSeries series) {

		int retVal = 0;
		debugOut("saveImageSeries()");

		DatabaseConnector dbConnection = getDatabaseConnector();

		try {
			dbConnection.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".*" +
								" FROM " + IG_TABLE_IMAGE_SERIES + "" +
								" WHERE (ImageSeriesID = " + series.getImageSeriesID() + ")" +
								";"
							);
			dbConnection.runQuery();

			if (dbConnection.more()) { //if we found one
				//delete all records from the tables...
				dbConnection.close();
				// Slide rows are deleted before their series row. This way no slide row ever
				// refers to a removed series, even if the second delete fails.
				dbConnection.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
							" WHERE ImageSeriesID=" + series.getImageSeriesID() +
							";"
						);
				debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES_SLIDES + ": " + dbConnection.getQuery());
				dbConnection.runUpdateQuery();

				//then delete the info from the ImageSeries table itself.
				dbConnection.close();
				dbConnection.setQuery("DELETE FROM " + IG_TABLE_IMAGE_SERIES +
							" WHERE ImageSeriesID=" + series.getImageSeriesID() +
							";"
						);
				debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES + ": " + dbConnection.getQuery());
				dbConnection.runUpdateQuery();

			}

			//now, dissociate the result set completely from the rsets before we make updates...
			dbConnection.close();

//			now, insert the series into the table.
			dbConnection.setQuery("INSERT INTO " + IG_TABLE_IMAGE_SERIES + " (SeriesName, GroupID) VALUES (" +
						prepStringForQuery(series.getSeriesName()) + ", " +
						groupId + ");");
			dbConnection.runUpdateQuery();

			//now, dissociate the result set completely from the rsets before we make updates...
			dbConnection.close();

//			now, select for the particular image series that goes with this group & title.
			dbConnection.setQuery("SELECT " + IG_TABLE_IMAGE_SERIES + ".*" +
						" FROM " + IG_TABLE_IMAGE_SERIES +
						" WHERE ((SeriesName = " + prepStringForQuery(series.getSeriesName()) + ") AND (GroupID = " + groupId + "))" +
						" ORDER BY ImageSeriesID" +
						";"
					);
			dbConnection.runQuery();

			//now, try to grab the image series ID
			if (dbConnection.more()) {
				// If the group holds several series with this name, the last row read (highest id, the newest insert) wins.
				while (dbConnection.more()) {
					//we should only have one of these...
					retVal = dbConnection.getIntegerFieldByName("ImageSeriesID");
					dbConnection.next();
				}
				// A result of 0 means no matching row was found, and then no slides are written.
				// The same 0 is returned when an exception occurs.
				if (retVal > 0) {
					//ok, now, write out the slides of the series.
					int i = 0;

					Vector v = series.getSlideVector();
					for(i = 0; i < v.size(); i++)
					{
						ImageSeriesSlide zsl = (ImageSeriesSlide)v.elementAt(i);
						debugOut("Saving: " + zsl);

						//-1 marks a value as unused
						int windowX = -1;
						int windowY = -1;
						int windowWidth = -1;
						int windowHeight = -1;
						int viewLeft = -1;
						int viewTop = -1;
						int totalWidth = -1;
						int totalHeight = -1;

						// now load all the values out of the slide
						Rectangle windowRect = zsl.getWindowRectangle();
						if( windowRect != null )
						{
							windowX = windowRect.x;
							windowY = windowRect.y;
							windowWidth = windowRect.width;
							windowHeight = windowRect.height;
						}
						Point viewpos = zsl.getViewportPosition();
						if( viewpos != null )
						{
							viewLeft = viewpos.x;
							viewTop = viewpos.y;
						}
						Dimension totalSize = zsl.getTotalSize();
						if( totalSize != null)
						{
							totalWidth = totalSize.width;
							totalHeight = totalSize.height;
						}
						int zen = zsl.isEnabled() ? 1 : 0;
						int zln = zsl.getLinkCount();
						int zmax = zsl.isMaximized() ? 1 : 0;
						int zmin = zsl.isMinimized() ? 1 : 0;
//						Now we can write out a record for this slide...
						dbConnection.close();
						// DisplayOrder is stored as the vector index, so a saved series always has
						// orders 0 to n-1. Rows repeating an order are therefore not produced by
						// this method.
						dbConnection.setQuery(
							"INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES + " (ImageSeriesID, ObjectID, ImageID, DisplayOrder, Resolution, " +
							"XPosition, YPosition, Width, Height, TotalWidth, TotalHeight, ViewLeft, ViewTop, Enabled, LinkCount, Maximized, Minimized)" +
							" VALUES (" + retVal + ", " + zsl.getObjectID() + ", " + zsl.getImageID() +
								", " + i + ", " + zsl.getResolution() + ", " +
								windowX + ", " + windowY + ", " + windowWidth + ", " + windowHeight + ", " + totalWidth + ", " + totalHeight + ", " + viewLeft + ", " + viewTop +
								", " + zen + ", " + zln + ", " + zmax + ", " + zmin +
							")");
						debugOut("Insert query: " + dbConnection.getQuery());
						dbConnection.runUpdateQuery();
					}
				}
			}

		} catch(Exception e) {
			// This logs and returns 0. An exception after the deletes leaves the old series and its
			// slides already removed.
			debugOut("Exception in saveImageSeries: " + e);
			retVal = 0;
		}

		//cleanup
		dbConnection.close();

		return retVal;
	}
	//}}}
} // end class InsightBackendConnector
