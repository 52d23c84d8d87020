/*
 * Saves and loads image series (ordered slides with window geometry) and multipage documents
 * (pages placed in a level hierarchy), searches a document's page keywords, and builds
 * distinct-value lists and counts for one group. Each public method takes its own
 * DatabaseConnector from getDatabaseConnector and runs its statements in sequence on it, closing
 * the connector between statements and at the end. SQL is built either by string concatenation or
 * with a SqlQueryGenerator. All table names come from the instance fields below. Exceptions are
 * caught and logged with debugOut, and the method then returns a default result (0, null, false or
 * an empty list).
 */
package com.talrabex.insight.server.backend;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.CriterionValue;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.ObjectKey;
import com.talrabex.insight.server.links.LinkFieldMapping;
import com.talrabex.insight.server.mpd.MpdSearchResults;
import com.talrabex.insight.server.mpd.MultipageDocumentPage;
import com.talrabex.insight.server.mpd.MultipageDocumentPathEntry;
import com.talrabex.insight.server.mpd.MultipageDocumentSeries;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class InsightBackendConnector implements InsightBackend
{
	/**
	 * These names are read each time a query is built, not stored in it, so giving one a new value
	 * before a call changes the table that call uses.
	 */
	public String IG_TABLE_GROUP_IMAGE_MAP = "GroupImageMap";
	public String IG_TABLE_IMAGE_FILES = "ImageFiles";
	public String IG_TABLE_IMAGE_SERIES = "ImageSeries";
	public String IG_TABLE_IMAGE_SERIES_SLIDES = "ImageSeriesSlides";
	public String IG_TABLE_KEYWORDS = "Keywords";
	public String IG_TABLE_OBJECT_IMAGE_MAP = "ObjectImageMap";
	public String IG_TABLE_OBJECTS = "Objects";
	public String IG_TABLE_REVERSE_LOOKUP = "ReverseLookup";

    /**
    * If true, we wrap the table/field name in a "LOWER(...)" function.
    */
	protected boolean useLowerCaseCommand = false;

    /**
    * If useLowerCaseCommand is also true, this flag designates whether or not
    * to put a "LOWER()" on the search value as well.
    */
    protected boolean useLowerCaseCommandOnSearchValue = false;    
    
    /**
    * If true, precede the field with DISTINCT to get distinct results.
    */
    protected boolean useDistinctKeyword = true;

    /**
    * If true, count using DISTINCT.
    */
    protected boolean useDistinctInCount = true;
    
	// ---------------------------------------------------------------------------------
	public int saveImageSeries(int groupID, ImageSeries series)
	// ---------------------------------------------------------------------------------
	{
		// Returned to the caller; it stays 0 when no header row is read back or when any step
		// throws.
		int newSeriesID = 0;
		Vector slides = null;
		ImageSeriesSlide slide = null;
		debugOut("saveImageSeries()");
		DatabaseConnector dbConnector = getDatabaseConnector();
		// -1 marks geometry a slide does not supply, so a missing window, viewport or total size
		// is still stored as numbers.
		int x = -1;
		int y = -1;
		int w = -1;
		int h = -1;
		int viewx = -1;
		int viewy = -1;
		int totalW = -1;
		int totalH = -1;
		int enabled = -1;
		int linkCount = 0;
		int isMaximized = 0;
		int isMinimized = 0;

		try
		{
			// Look up an existing image series with this ID
			String query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".*" +
					" FROM " + IG_TABLE_IMAGE_SERIES + "" +
					" WHERE (ImageSeriesID = " + series.getImageSeriesID() + ");";
			// The lookup only decides whether old rows must go; none of its columns are read.
			dbConnector.setQuery( query );

			dbConnector.runQuery();

			// If we find a series with this ID, remove all exisiting slides for it
			if( dbConnector.more() )
			{
				// The lookup result is closed before the same connector is reused for the first
				// delete.
				dbConnector.close();

				// Remove existing slides
				query = "DELETE FROM " + IG_TABLE_IMAGE_SERIES_SLIDES +
						" WHERE ImageSeriesID=" + series.getImageSeriesID() + ";";
				dbConnector.setQuery( query );
				debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES_SLIDES + ": " + dbConnector.getQuery());
				dbConnector.runUpdateQuery();

				dbConnector.close();
				// Remove image series header
				query = "DELETE FROM " + IG_TABLE_IMAGE_SERIES +
					" WHERE ImageSeriesID=" + series.getImageSeriesID() + ";";

				dbConnector.setQuery( query );
				debugOut("Deleting from " + IG_TABLE_IMAGE_SERIES + ": " + dbConnector.getQuery());
				dbConnector.runUpdateQuery();
			}
			dbConnector.close();

			// Save series header info to get an ImageSeriesID
			query = "INSERT INTO " + IG_TABLE_IMAGE_SERIES +
					" (SeriesName, GroupID) VALUES (" +
					prepStringForQuery( series.getSeriesName() ) + "" +
					", " + groupID +
					");";
			dbConnector.setQuery( query );

			dbConnector.runUpdateQuery();

			dbConnector.close();

			// get newly inserted Series ID
			query = "SELECT " + IG_TABLE_IMAGE_SERIES + ".* FROM " + IG_TABLE_IMAGE_SERIES +
				" WHERE ((SeriesName = " + prepStringForQuery( series.getSeriesName() ) + ")" +
				" AND (GroupID = " + groupID + "));";
			dbConnector.setQuery( query );

			dbConnector.runQuery();

			if( dbConnector.more() )
			{
				while( dbConnector.more() )
				{
					newSeriesID = dbConnector.getIntegerFieldByName( "ImageSeriesID" );

					dbConnector.next();
				}


				// Slides are written only once a positive series ID is known, because every slide
				// row stores that ID.
				if( newSeriesID > 0 )
				{
					// Store slides
					slides = series.getSlideVector();

					for( int idx = 0; idx < slides.size(); idx++ )
					{
						slide = (ImageSeriesSlide)slides.elementAt( idx );
						debugOut("Saving: " + slide);
						// These values are reset for every slide so a slide with no window does
						// not inherit the previous slide's numbers. For example, if slide 0 has
						// window (10, 20, 300, 200) and slide 1 has none, slide 1 is stored with
						// -1 in all four columns.
						x = -1;
						y = -1;
						w = -1;
						h = -1;
						viewx = -1;
						viewy = -1;
						totalW = -1;
						totalH = -1;

						Rectangle window = slide.getWindowRectangle();
						if (window != null)
						{
							x = window.x;
							y = window.y;
							w = window.width;
							h = window.height;
						}

						Point view = slide.getViewportPosition();
						if (view != null)
						{
							viewx = view.x;
							viewy = view.y;
						}

                        Dimension total = slide.getTotalSize();
                        if (total != null)
                        {
                            totalW = total.width;
                            totalH = total.height;
                        }

						// Booleans are stored as the integers 1 and 0.
						enabled = slide.isEnabled() ? 1 : 0;
						linkCount = slide.getLinkCount();
						isMaximized = slide.isMaximized() ? 1 : 0;
						isMinimized = slide.isMinimized() ? 1 : 0;

						// On the first pass this closes the ID read-back result; later passes
						// close the previous insert.
						dbConnector.close();

						query = "INSERT INTO " + IG_TABLE_IMAGE_SERIES_SLIDES +
								" (ImageSeriesID, ObjectID, ImageID, DisplayOrder, Resolution, " +
								 "XPosition, YPosition, Width, Height, TotalWidth, TotalHeight, " +
								 "ViewLeft, ViewTop, Enabled, LinkCount, Maximized, Minimized) VALUES (" +
							newSeriesID + ", " +
							slide.getObjectID() + ", " +
							slide.getImageID() + ", " +
							idx + ", " +
							slide.getResolution() + ", " +
							x + ", " +
							y + ", " +
							w + ", " +
							h + ", " +
							totalW + ", " +
							totalH + ", " +
							viewx + ", " +
							viewy + ", " +
							enabled + ", " +
							linkCount + ", " +
							isMaximized + ", " +
							isMinimized +
							")";

						dbConnector.setQuery( query );
						debugOut("Insert query: " + dbConnector.getQuery());

						dbConnector.runUpdateQuery();
					}
				}
			}
		}
		catch( Exception exc )
		{
			debugOut( "Exception in saveImageSeries: " + exc );
			newSeriesID = 0;
		}
		dbConnector.close();

		return newSeriesID;
	}

	// ---------------------------------------------------------------------------------
    public MultipageDocumentSeries getMultipageDocument( ObjectKey objectKey )
	// ---------------------------------------------------------------------------------
    {
        // Stays null when objectKey is null, when no document maps to the image, or when the first
        // query throws. A failure after construction returns the series as far as it was built.
        MultipageDocumentSeries mpdSeries = null;
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator queryGenerator;


		try
		{
			if ( objectKey != null )
			{
				// Get the Multipage Document, level info, ...
				//
				queryGenerator = getQueryGenerator();

				// The map table contributes no columns; it is there only to join the image to its
				// document by DocumentID.
				queryGenerator.addTable( "IRIMAGETODOCUMENTMAP", null, new String[] { } );
				queryGenerator.addTable( "ISDOCUMENTS", null, "*" );

				queryGenerator.addJoin( "IRIMAGETODOCUMENTMAP", "ISDOCUMENTS", new String[] { "DocumentID" },
						0 );

				queryGenerator.appendToWhere( "IRIMAGETODOCUMENTMAP.ImageID = " + objectKey.getImageID() );

				// Ordering by DocumentID means that, when an image belongs to several documents,
				// the one with the lowest ID is the one read below.
				queryGenerator.addOrderBy( "ISDOCUMENTS", "DocumentID" );

				dbConnector.setQuery( queryGenerator.getQuery() );

				debugOut( "Get document query:\n" +
						  dbConnector.getQuery() );

				dbConnector.runQuery();

				// Only the first matching document is used
				//
				if ( dbConnector.more() )
				{
					// document ID, name
					mpdSeries = new MultipageDocumentSeries(
						dbConnector.getFieldByName( "DocumentID" ),
						dbConnector.getFieldByName( "DocumentName" ) );

					// MaxLevelCount bounds the per-level columns read here and later: LevelName1
					// to LevelNameN on the document row, and Level1 to LevelN on each page row.
					int levelCount = dbConnector.getIntegerFieldByName( "MaxLevelCount" );


					// link visibility mode
					//
					int linkVisibilityMode = dbConnector.getIntegerFieldByName( "LinkVisibilityMode" );
					mpdSeries.setLinkVisibilityMode( linkVisibilityMode );


					String levelName = "";

					// Do add-on level definitions.
					// These define what levels exist, and their hierarchical relation to each other.
					//
					for ( int level = 1; level <= levelCount; level++ )
					{
						levelName = dbConnector.getFieldByName( "LevelName" + level );

						// A null level name is skipped, but later levels keep their own numbers,
						// so the level numbers can have gaps.
						if ( levelName != null )
						{
							mpdSeries.addLevel( levelName, level );
						}
					}


					// Levels / Hierarchy
					//
					queryGenerator = getQueryGenerator();

					queryGenerator.addTable( "ISDOCUMENTLEVELDESCRIPTIONS", null, "*" );

					queryGenerator.appendToWhere( "ISDOCUMENTLEVELDESCRIPTIONS.DocumentID = " + mpdSeries.getDocumentID() );

					dbConnector.setQuery( queryGenerator.getQuery() );

					debugOut( "Get document levels query:\n" +
							  dbConnector.getQuery() );

					// Cycle through the level nodes and build its hierarchy.
					//
					dbConnector.runQuery();

					while ( dbConnector.more() )
					{
						mpdSeries.addLevelNodeDefinition(
							dbConnector.getIntegerFieldByName( "LevelID" ),
							dbConnector.getIntegerFieldByName( "LevelValue" ),
							dbConnector.getFieldByName( "LevelTerm" ) );

						dbConnector.next();
					}


					// Document Pages
					//
					queryGenerator = getQueryGenerator();

					String tableMpdPages = "ISDOCUMENTPAGES";

					queryGenerator.addTable( tableMpdPages, null, "*" );
					queryGenerator.addTable( IG_TABLE_IMAGE_FILES, null, "MediaType" );

					queryGenerator.addJoin( tableMpdPages, IG_TABLE_IMAGE_FILES, new String[] { "ImageID" },
							0 );

					queryGenerator.appendToWhere( tableMpdPages + ".DocumentID = " + mpdSeries.getDocumentID() );
					// Only image file rows with ResolutionSize 0 join in, so a page whose image
					// exists in several resolutions comes back once, with MediaType taken from
					// that row.
					queryGenerator.appendToWhere( IG_TABLE_IMAGE_FILES + ".ResolutionSize = " + 0 );

					// Pages are sorted by DisplayOrder first, and then Level1 to LevelN break
					// ties.
					queryGenerator.addOrderBy( tableMpdPages, "DisplayOrder" );
					for ( int level = 1; level <= levelCount; level++ )
					{
						queryGenerator.addOrderBy( tableMpdPages, "Level" + level );
					}

					dbConnector.setQuery( queryGenerator.getQuery() );

					debugOut( "Get document pages query:\n" +
							  dbConnector.getQuery() );

					// Collect all of the records...
					//
					dbConnector.runQuery();

					int linkCount;
					// One collection key, built from objectKey, is shared by every page of the
					// document.
					CollectionKey collectionKey = new CollectionKeyWrapper( objectKey.getInstitutionID(),
																objectKey.getCollectionID(),
																objectKey.getVCID() );
					MultipageDocumentPage mpdPage = null;
					int nodeValue = 0;

					while ( dbConnector.more() )
					{
						mpdPage = new MultipageDocumentPage(
							mpdSeries,
							dbConnector.getLongField( "ObjectID" ),
							dbConnector.getLongField( "ImageID" ),
							dbConnector.getIntegerFieldByName( "MediaType" ),
							collectionKey );

						// A missing or unreadable LinkCount is treated as 0 rather than failing
						// the whole load.
						try {
							linkCount = dbConnector.getIntegerFieldByName( "LinkCount" );
						}
						catch (Exception e) {
							linkCount = 0;
						}
						mpdPage.setLinkCount(linkCount);

						// Add the hierarchy path nodes (one for each level in this document series)
						//
						for ( int level = 1; level <= levelCount; level++ )
						{
							nodeValue = dbConnector.getIntegerFieldByName( "Level" + level );

							if ( nodeValue > 0 )
							{
								mpdPage.addToPath( level, nodeValue );
							}
							else
							{
								break;		// Encountered a zero, meaning there are no more levels.
							}
						}

						mpdSeries.addPage( mpdPage );

						dbConnector.next();
					}

					// Now that all of the pages are collected, assemble the document hierarchy...
					//
					mpdSeries.assembleDocumentHierarchy();
				}
				else
				{
					debugOut( "Unable to find MPD for imageID: " + objectKey.getImageID() );
				}
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getMultipageDocument(), exc:\n" +
					 InsightUtilities.convertStackTraceToString( exc ));
		}

		dbConnector.close();

        return mpdSeries;
    }

	// ---------------------------------------------------------------------------------
    public boolean saveMultipageDocumentSeries( MultipageDocumentSeries mpdSeries )
	// ---------------------------------------------------------------------------------
    {
		boolean successfullySaved = false;
		DatabaseConnector connection = getDatabaseConnector();

		try
		{
			// Save the MPD series data to the database...
			//
			String documentID = toNumericLiteral( mpdSeries.getDocumentID() );
			// Every existing page row for the document is removed, and the pages are then
			// reinserted from the in-memory series. Pages that are no longer in the series
			// therefore disappear.
			connection.setQuery( "DELETE FROM ISDOCUMENTPAGES" +
								 " WHERE DocumentID = " + documentID );

			debugOut( "Delete previous pages:\n" +
					  connection.getQuery() );

			connection.runUpdateQuery();

			connection.close();

			Vector docPages = mpdSeries.getPages();
			MultipageDocumentPage aDocPage;
			Vector levelNodePath;
			MultipageDocumentPathEntry aPathNode;

			debugOut( "Document " + mpdSeries.getDocumentName() + " contains " + docPages.size() +
				  " page(s)." );

			// Cycle through the document pages and insert them into the database...
			//
			for ( int pageIndex = 0; pageIndex < docPages.size(); pageIndex++ )
			{
				aDocPage = (MultipageDocumentPage) docPages.elementAt( pageIndex );
				levelNodePath = aDocPage.getPath();		// All the levels of the document "page"

				// Column names and values are built in two parallel buffers, one pair per page, so
				// each INSERT lists columns in the same order as its values.
				StringBuffer fieldList = new StringBuffer();
				StringBuffer valueList = new StringBuffer();

				SqlQueryGenerator sqlGenUtil = getQueryGeneratorUtil();

				sqlGenUtil.appendFieldAndValue( fieldList, "DocumentID", 2, valueList, documentID );

				// Unlike image series slides, DisplayOrder here is one-based, so the third page in
				// the vector is stored as 3.
				sqlGenUtil.appendFieldAndValue( fieldList, "DisplayOrder", 2, valueList,
					( pageIndex + 1 ) + "" );	// put them in the order they came in

				sqlGenUtil.appendFieldAndValue( fieldList, "ObjectID", 2, valueList,
					aDocPage.getObjectID() + "" );

				sqlGenUtil.appendFieldAndValue( fieldList, "ImageID", 2, valueList,
					aDocPage.getImageID() + "" );

				sqlGenUtil.appendFieldAndValue( fieldList, "LinkCount", 2, valueList,
					aDocPage.getLinkCount() + "" );


				levelNodePath = aDocPage.getPath();		// All the node path levels for the document "page"

				// A null path means only the fixed columns are inserted and every Level column is
				// left out.
				for ( int levelIndex = 0; ( levelNodePath != null ) && ( levelIndex < levelNodePath.size() ); levelIndex++ )
				{
					aPathNode = (MultipageDocumentPathEntry) levelNodePath.elementAt( levelIndex );

					// The column name is built from the entry's level number, so level 2 with node
					// value 7 writes Level2 = 7. Entries with a level number of -1 or lower are
					// skipped.
					if ( aPathNode.getLevelNumber() > -1 )
					{
						sqlGenUtil.appendFieldAndValue( fieldList, "Level" + aPathNode.getLevelNumber(),
							2,
							valueList,
							aPathNode.getNodeValue() + "" );
					}
				}

				connection.setQuery( "INSERT INTO ISDOCUMENTPAGES" +
						" (" + fieldList.toString() + ")" +
						" VALUES" +
						" (" + valueList.toString() + ")" );

				debugOut( "Document page " + (pageIndex+1) + " insert query:\n" +
						  connection.getQuery() );

				connection.runUpdateQuery();
			}


			// Link visibility mode
			//
			connection.setQuery( "UPDATE ISDOCUMENTS" +
								 " SET LinkVisibilityMode = " + mpdSeries.getLinkVisibilityMode() +
								 " WHERE " + "ISDOCUMENTS" + ".DocumentID = " + documentID );

			debugOut( "Update link visibility mode query:\n" +
					  connection.getQuery() );

			connection.runUpdateQuery();


			// Reached only when the delete, every page insert and the header update have all
			// completed.
			successfullySaved = true;
		}
		catch ( Exception exc )
		{
			debugOut("Exception in saveMultipageDocumentSeries():\n" +
					InsightUtilities.convertStackTraceToString( exc ));

			successfullySaved = false;
		}

		connection.close();

        return successfullySaved;
    }

	// ---------------------------------------------------------------------------------
    public MpdSearchResults searchMultipageDocument( String documentID, String toFind )
	// ---------------------------------------------------------------------------------
	{
		debugOut("In searchMultipageDocument("+documentID+", "+toFind+").");
		MpdSearchResults matches = new MpdSearchResults();
		String numericDocumentID;
		try
		{
			// The ID is normalised before any SQL is built, and an unparsable ID returns an empty
			// result without opening a connection.
			numericDocumentID = toNumericLiteral(documentID);
		}
		catch (NumberFormatException exc)
		{
			debugOut("Invalid document ID in searchMultipageDocument(): " + documentID);
			return matches;
		}
		DatabaseConnector dbConnector = getDatabaseConnector();
		SqlQueryGenerator sqlGen = getQueryGenerator();

		if (useDistinctKeyword)
		{
		    sqlGen.setDistinctKeyword("DISTINCT");
		}

		// Only ObjectID and ImageID of the pages are selected. The reverse-lookup table links each
		// page's ObjectID to keyword rows through ValueID.
		sqlGen.addTable("ISDOCUMENTPAGES", new String[] {"ObjectID", "ImageID"});

		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, "ISDOCUMENTPAGES", "ObjectID", 0);
		sqlGen.addJoin(IG_TABLE_REVERSE_LOOKUP, IG_TABLE_KEYWORDS, "ValueID", 0);

		// Search for all text
		sqlGen.appendToWhere("ISDOCUMENTPAGES.DocumentID = " + numericDocumentID);
		// The escaped search text is matched against Keywords.ValueText and combined with the
		// document restriction above.
		String whereClause = createEquivalenceRelationshipClause(
            this.IG_TABLE_KEYWORDS + ".ValueText",
            1,
            2,
            escapeSpecialCharacters(toFind),
            false);
		sqlGen.appendToWhere(whereClause);

		dbConnector.setQuery(sqlGen.getQuery());

		debugOut("Mpd search query:\n" + dbConnector.getQuery());

		dbConnector.runQuery();

		try
		{
			// Each result row adds one match; repeated ObjectID and ImageID pairs are collapsed
			// only when DISTINCT is in effect.
			while( dbConnector.more() )
			{
				matches.addResult(
					dbConnector.getFieldByName( "ObjectID" ),
					dbConnector.getFieldByName( "ImageID" ));

				dbConnector.next();
			}
		}
		catch( Exception exc )
		{
			debugOut("Exception in searchMultipageDocument():\n" +
					 InsightUtilities.getStackTrace(exc));
		}

		dbConnector.close();

		return matches;
	}

	// ---------------------------------------------------------------------------------
	private static String toNumericLiteral(String value)
	// ---------------------------------------------------------------------------------
	{
		// Trims the value, parses it as a long and prints it back, so " 0042 " becomes "42". A
		// null value reaches Long.parseLong as null, which throws NumberFormatException, as any
		// non-numeric text does.
		return String.valueOf(Long.parseLong(value != null ? value.trim() : null));
	}

	// ---------------------------------------------------------------------------------
	protected int getUniqueListCount(
        String fieldName,
        int groupID,
        int relationship,
        String comparator)
	// ---------------------------------------------------------------------------------
	{
	    // Same as the full form with no link-code restriction.
	    return getUniqueListCount(
            fieldName, 
            groupID, 
            relationship, 
            comparator, 
            null);
	}

	// ---------------------------------------------------------------------------------
	protected int getUniqueListCount(
        Object field,
        int groupID,
        int relationship,
        String comparator,
        Vector linkCodes)
	// ---------------------------------------------------------------------------------
	{
		DatabaseConnector dc = getDatabaseConnector();

		int result = 0;

		try
		{
		    // The count is taken over the very query getUniqueListQuery would return for the same
		    // arguments, so the count and the list stay consistent. The count column is named
		    // ResultCount so it can be read back by that name below.
		    dc.setQuery(SqlQueryGenerator.getCountQuery(
                getUniqueListQuery(
                    field,
                    groupID,
                    relationship,
                    comparator,
                    linkCodes),
                "ResultCount",
                true,
                useDistinctInCount));

			debugOut("Unique list count query:\n" + dc.getQuery());
			dc.runQuery();

			// Returns 0 when the count query yields no row or any step throws.
			if (dc.more())
			{
				result = dc.getIntegerField("ResultCount");
			}
		}
		catch (Exception exc)
		{
			debugOut("Exception in getUniqueListCount():\n" +
					 InsightUtilities.getStackTrace(exc));
		}
		dc.close();

		return result;
	}

	// ---------------------------------------------------------------------------------
	protected String getUniqueListQuery(
        String fieldName,
        int groupID,
        int relationship,
        String comparator)
	// ---------------------------------------------------------------------------------
	{
	    // Same as the full form with no link-code restriction.
	    return getUniqueListQuery(
            fieldName,
            groupID,
            relationship,
            comparator,
            null);
	}

	// ---------------------------------------------------------------------------------
	protected String getUniqueListQuery(
        Object field,
        int groupID,
        int relationship,
        String comparator,
        Vector linkCodes)
	// ---------------------------------------------------------------------------------
	{
	    SqlQueryGenerator query = getQueryGenerator();
	    // Link fields are read from IRLINKREPOSITORY, joined to the group image map by ImageID.
	    // Other fields are read from the Objects table.
	    if (field instanceof LinkFieldMapping)
	    {
	        FieldMapping lfm = (LinkFieldMapping) field;
            String where = "GroupID = " + groupID;
            String linkCodesClause = createLinkCodeClause(linkCodes);
            // An empty link-code clause is left out, so null or empty linkCodes add no
            // restriction.
            if (linkCodesClause.length() > 0)
            {
                where += " AND " + linkCodesClause;
            }
            
            // In this branch the comparator is always escaped and handed to the clause builder.
            // Whether a filter applies depends only on the clause it returns being non-empty.
            String equivalenceClause = 
                createEquivalenceRelationshipClause(
                    lfm.fieldName,
                    1,
                    relationship,
                    escapeSpecialCharacters(comparator),
                    false);
                    
            if (equivalenceClause.length() > 0)
            {
                where += " AND " + equivalenceClause;
            }
            
            if (useDistinctKeyword)
            {
                query.setDistinctKeyword("DISTINCT");
            }
            query.addTable("IRLINKREPOSITORY", 
                new String[] {lfm.fieldName});
            
            query.addJoin("IRLINKREPOSITORY",
                IG_TABLE_GROUP_IMAGE_MAP,
                "ImageID",
                0);
                
            query.appendToWhere(where);
	    }
	    else
	    {
            // Any field that is not a LinkFieldMapping is cast to String, so this branch expects a
            // column name of the Objects table.
            String fieldName = (String) field;
            if (useDistinctKeyword)
            {
                query.setDistinctKeyword("DISTINCT");
            }
            // Only Objects contributes a column; the two map tables are joined in, Objects to
            // ObjectImageMap by ObjectID and then to GroupImageMap by ImageID, to tie each object
            // to the group.
            query.addTable(IG_TABLE_OBJECTS,
                null, 
                fieldName);
    
            query.addTable(IG_TABLE_OBJECT_IMAGE_MAP,
                null, 
                new String [] {});
    
            query.addTable(IG_TABLE_GROUP_IMAGE_MAP,
                null, 
                new String [] {});
    
            query.addJoin(IG_TABLE_OBJECTS, 
                IG_TABLE_OBJECT_IMAGE_MAP,
                new String [] {"ObjectID"},
                0);
    
            query.addJoin(IG_TABLE_OBJECT_IMAGE_MAP,
                IG_TABLE_GROUP_IMAGE_MAP,
                new String [] {"ImageID"},
                0);
    
            query.appendToWhere(constructVirtualGroupQuery(IG_TABLE_GROUP_IMAGE_MAP, groupID)
                );
    
    		// A relationship of 0 or a null comparator means no value filter, which is what the
    		// two-argument getUniqueList asks for.
    		if (relationship != 0 &&
    		    comparator != null)
    		{
                String convertedFieldName =
                    IG_TABLE_OBJECTS + "." + fieldName;
                if (useLowerCaseCommand)
                {
                    convertedFieldName = "LOWER(" + convertedFieldName + ")";
                }
    
                boolean useLowerOnSearchValue = false;
                String searchValue = escapeSpecialCharacters(comparator);
                // When lowercasing is on and the value is not null, the value is either lowercased
                // here or left to the clause builder. For example, "Smith" becomes "smith" and is
                // compared against LOWER(Objects.<field>).
                if (useLowerCaseCommand)
                {
                    if (searchValue == null)
                    {
                        searchValue = 
                            "LOWER('" +
                            searchValue +
                            "')";
                    }
                    else if (useLowerCaseCommandOnSearchValue)
                    {
                        useLowerOnSearchValue = true;
                    }
                    else
                    {
                        searchValue = searchValue.toLowerCase();
                    }
                }
                    
                query.appendToWhere(
                    createEquivalenceRelationshipClause(
                        convertedFieldName,
                        1,
                        relationship,
                        searchValue,
                        useLowerOnSearchValue));
    		}
    
            // Only the plain-field branch sorts its results; the link-field query has no ORDER BY.
            query.addOrderBy(IG_TABLE_OBJECTS, fieldName);
	    }

        return query.getQuery();
	}

	// ---------------------------------------------------------------------------------
	public CriterionValue[] getUniqueList(String fieldName, int groupID)
	// ---------------------------------------------------------------------------------
	{
	    // Relationship 0 and a null comparator add no value filter, threshold -1 and null link
	    // codes are passed along, so this lists every distinct value of the field in the group.
	    return getUniqueList(
            fieldName,
            groupID,
            0,
            null,
            -1,
            null);
	}

    // ---------------------------------------------------------------------------------
    public CriterionValue[] getUniqueList(
        String fieldName,
        int groupID,
        int relationship,
        String comparator,
        int threshold,
        Vector linkCodes)
    // ---------------------------------------------------------------------------------
    {
        // Forwards every argument unchanged to the seven-argument overload, adding false as its
        // sixth argument.
        return getUniqueList(
            fieldName,
            groupID,
            relationship,
            comparator,
            threshold,
            false,
            linkCodes);
    }
}
