/*
 * Stores and loads image-creation resolution settings for batch profiles in the
 * CCImageCreationResolutions table. Each row is one resolution, keyed by the pair ResolutionSetID
 * (the profile ID) and ResolutionSize (the resolution number). doInsert flattens a
 * CcBatchProfileResolution into one INSERT, and the three read methods turn rows back into
 * resolution objects, attaching JPEG or SID settings according to MediaType. Each method takes its
 * own connector from getDatabaseConnector, runs one statement and closes it, so calls share no
 * open state. Errors raised inside each method's try block are caught and only logged through
 * debugOut.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Vector;

public class CcBatchProfileResolutionRecordHandler extends DatabaseRecordHandler
{
	public CcBatchProfileResolutionRecordHandler(AdministeredServerConnector serverConnector)
	{
		super(serverConnector);
		// Overwrites the inherited COMPONENT_CODE with this handler's name once the superclass
		// constructor has run.
		COMPONENT_CODE = "CcBatchProfileResolutionRecordHandler";
	}

    /**
     * Builds the column list and the value list in step, one appendFieldAndValue call per column,
     * so the n-th column always lines up with the n-th value. The five common columns are always
     * written, and MediaType then decides whether six JPEG columns, eight SID columns or none
     * follow. Booleans are written as "1" or "0", which is what the readers' "== 1" checks expect.
     */
    public void doInsert(DatabaseRecord recordToInsert)
    {
    	debugOut("in doInsert()");

    	try
    	{
            CcBatchProfileResolution resolution = (CcBatchProfileResolution)recordToInsert;
            DatabaseConnector insertProfileConnector = getDatabaseConnector();
			StringBuffer columns = new StringBuffer();
			StringBuffer values = new StringBuffer();

			// Field type 2 is numeric, 1 is text
			SqlQueryGenerator.appendFieldAndValue(columns, "ResolutionSetID", 2,
				values, resolution.getProfileID()+"");
			SqlQueryGenerator.appendFieldAndValue(columns, "ResolutionSize", 2,
				values, resolution.getResolutionNumber()+"");
			SqlQueryGenerator.appendFieldAndValue(columns, "MediaType", 2,
				values, resolution.getFormat()+"");
			// ResolutionPixelsIndex and DirectoryName are sent with an empty value string rather
			// than with a value taken from the resolution.
			SqlQueryGenerator.appendFieldAndValue(columns, "ResolutionPixelsIndex", 2,
				values, "");

			SqlQueryGenerator.appendFieldAndValue(columns, "DirectoryName", 1,
				values, "");

			// Format 0 adds the JPEG columns from getJpegSettings() and format 1 adds the SID
			// columns from getSidSettings(); any other format stores only the five common columns.
			// The chosen settings object must be non-null, otherwise the NullPointerException is
			// caught and no row is inserted.
			if(resolution.getFormat() == 0)
			{
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegCompression", 2,
					values, resolution.getJpegSettings().jpegCompression+"");
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegBrightnessEnabled", 2,
					values, resolution.getJpegSettings().useBrightness ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegEdgeTrimEnabled", 2,
					values, resolution.getJpegSettings().automaticTrimEdges ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegForceUpsize", 2,
					values, resolution.getJpegSettings().forceUpsize ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegBrightness", 2,
					values, resolution.getJpegSettings().brightness+"");
				SqlQueryGenerator.appendFieldAndValue(columns, "JpegEdgeTrim", 2,
					values, resolution.getJpegSettings().edgeThreshold+"");
			}
			else if(resolution.getFormat() == 1)
			{
				SqlQueryGenerator.appendFieldAndValue(columns, "SidCompressionEnabled", 2,
					values, resolution.getSidSettings().nonDefaultSidCompressionRatio ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidCompression", 2,
					values, resolution.getSidSettings().sidCompressionRatio+"");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidZoomLevelsEnabled", 2,
					values, resolution.getSidSettings().nonDefaultSidZoomLevels ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidZoomLevels", 2,
					values, resolution.getSidSettings().sidZoomLevels+"");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidGammaEnabled", 2,
					values, resolution.getSidSettings().nonDefaultSidGamma ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidGamma", 2,
					values, resolution.getSidSettings().sidGamma+"");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidWeightEnabled", 2,
					values, resolution.getSidSettings().nonDefaultSidWeight ? "1" : "0");
				SqlQueryGenerator.appendFieldAndValue(columns, "SidWeight", 2,
					values, resolution.getSidSettings().sidWeight+"");
			}

			// Example: a format 0 resolution of profile 7 with resolution number 2 yields an
			// INSERT whose ResolutionSetID, ResolutionSize and MediaType values are 7, 2 and 0,
			// followed by the six JPEG values.
			insertProfileConnector.setQuery("INSERT INTO " + "CCImageCreationResolutions"
				+ " (" + columns.toString() + ")" + " VALUES (" + values.toString() + ")");

			debugOut("Insert profile resolution query:\n" + insertProfileConnector.getQuery(),
				3);
			insertProfileConnector.runQuery();
			insertProfileConnector.close();
    	}
    	catch(Exception e){debugOut("Exception in doInsert(): " + e);}
    }

    /**
     * Deletes only the row matching the record's profile ID and resolution number, the same key
     * that getRecord selects by; the profile's other resolutions stay. Example: profile 7,
     * resolution 2 gives WHERE ResolutionSetID = 7 AND ResolutionSize = 2.
     */
    public void doDelete(DatabaseRecord recordToDelete)
    {
    	debugOut("in doDelete()");

		try
		{
			DatabaseConnector deleteResolutionConnector = getDatabaseConnector();
			deleteResolutionConnector.setQuery("DELETE FROM " + "CCImageCreationResolutions" +
				" WHERE ResolutionSetID = " + ((CcBatchProfileResolution)recordToDelete).getProfileID() +
				" AND ResolutionSize = " + ((CcBatchProfileResolution)recordToDelete).getResolutionNumber());
			debugOut("deleteResolutionQuery query: \n" + deleteResolutionConnector.getQuery(),
				3);
			deleteResolutionConnector.runQuery();
			deleteResolutionConnector.close();
		}
		catch(Exception e){debugOut("Exception in doDelete(): " + e);}
    }

    /**
     * Unlike doDelete, filters on ResolutionSetID alone, so every resolution row of the profile is
     * removed in one statement. A profile with no rows simply deletes nothing.
     */
    public void clearRecords(int batchProfileID)
    {
    	debugOut("in clearRecords()");

		try  // Remove all resolutions of the given profile.
		{
			DatabaseConnector deleteResolutionsConnector = getDatabaseConnector();
			deleteResolutionsConnector.setQuery("DELETE FROM " + "CCImageCreationResolutions" +
				" WHERE ResolutionSetID = " + batchProfileID);
			debugOut("deleteResolutionsQuery query: \n" + deleteResolutionsConnector.getQuery(),
				3);
			deleteResolutionsConnector.runQuery();
			deleteResolutionsConnector.close();
		}
		catch(Exception e){debugOut("Exception in doDelete(): " + e);}
    }

    /**
     * Loads every resolution of every profile, ordered by ResolutionSetID and then ResolutionSize,
     * so one profile's rows come out together with the lowest resolution number first. Each row
     * becomes a new CcBatchProfileResolution built from MediaType and ResolutionSize, and the
     * settings object matching the format is then filled from that row's columns. An empty table
     * gives an empty Vector. If a row fails partway, the rows already added are still returned.
     */
    public Vector getRecords()
    {
        debugOut("in getRecords()");
        Vector records = new Vector();
        try
        {
            DatabaseConnector resolutionsConnector = getDatabaseConnector();
            SqlQueryGenerator queryGenerator = getQueryGenerator();

            queryGenerator.addTable("CCImageCreationResolutions", null, "*");
            queryGenerator.addOrderBy("CCImageCreationResolutions", "ResolutionSetID");
            queryGenerator.addOrderBy("CCImageCreationResolutions", "ResolutionSize");

            resolutionsConnector.setQuery(queryGenerator.getQuery());
            debugOut("Resolutions query: \n" + resolutionsConnector.getQuery(), 3);

            resolutionsConnector.runQuery();

			CcBatchProfileResolution resolution = null;

            if (resolutionsConnector.more())
            {
                while (resolutionsConnector.more())
                {
                    // Rows are built from MediaType and ResolutionSize; as in getRecordsForProfile,
                    // the parent profile carries the row's ResolutionSetID.
                    resolution = new CcBatchProfileResolution((CollectionServer)serverConnector.getAdministeredServer(),
                    	resolutionsConnector.getIntegerFieldByName("MediaType"),
                    	resolutionsConnector.getIntegerFieldByName("ResolutionSize"));
                    resolution.setBatchProfileParent(new CcBatchProfile(
                    	resolutionsConnector.getIntegerFieldByName("ResolutionSetID"), null));

					// Flags read back as true only when the stored integer is exactly 1, so 1
					// gives true while 0 or 2 give false, mirroring the "1"/"0" that doInsert
					// writes. Rows of any other format get no settings object here.
					if(resolution.getFormat() == 0)
					{
						resolution.setJpegSettings(new CcImageCreationSpecialSettingsJpeg(resolution,
							resolutionsConnector.getIntegerFieldByName("JpegCompression"),
							resolutionsConnector.getIntegerFieldByName("JpegBrightnessEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegEdgeTrimEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegForceUpsize") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegBrightness"),
							resolutionsConnector.getIntegerFieldByName("JpegEdgeTrim")));
					}
					else if(resolution.getFormat() == 1)
					{
						resolution.setSidSettings(new CcImageCreationSpecialSettingsSid(resolution,
							resolutionsConnector.getIntegerFieldByName("SidCompressionEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidCompression"),
							resolutionsConnector.getIntegerFieldByName("SidZoomLevelsEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidZoomLevels"),
							resolutionsConnector.getIntegerFieldByName("SidGammaEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidGamma"),
							resolutionsConnector.getIntegerFieldByName("SidWeightEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidWeight")));
					}

                    records.addElement(resolution);
                    // next() advances the cursor; without it more() would keep seeing the same row
                    // and the loop would not end.
                    resolutionsConnector.next();
                }
            }
            resolutionsConnector.close();
        }
        catch(Exception e)
        {
            debugOut("Exception in getRecords(): " + e);
        }
        return records;
    }

	/**
	 * Uses the same row mapping as getRecords, narrowed by a WHERE on ResolutionSetID, so the
	 * first ORDER BY key is constant and rows come out by ResolutionSize alone. The parent profile
	 * is built from the argument rather than the row, which gives the same ID because the filter
	 * makes them match. An unknown profile ID returns an empty Vector.
	 */
	public Vector getRecordsForProfile(int batchProfileID)
	{
		debugOut("in getRecords()");
		Vector records = new Vector();
		try
		{
			DatabaseConnector resolutionsConnector = getDatabaseConnector();
			SqlQueryGenerator queryGenerator = getQueryGenerator();

			queryGenerator.addTable("CCImageCreationResolutions", null, "*");
			queryGenerator.addOrderBy("CCImageCreationResolutions", "ResolutionSetID");
			queryGenerator.addOrderBy("CCImageCreationResolutions", "ResolutionSize");
			queryGenerator.appendToWhere("ResolutionSetID=" + batchProfileID);

			resolutionsConnector.setQuery(queryGenerator.getQuery());
			debugOut("Resolutions query: \n" + resolutionsConnector.getQuery());

			resolutionsConnector.runQuery();

			CcBatchProfileResolution resolution = null;

			if (resolutionsConnector.more())
			{
				while (resolutionsConnector.more())
				{
					resolution = new CcBatchProfileResolution((CollectionServer)serverConnector.getAdministeredServer(),
						resolutionsConnector.getIntegerFieldByName("MediaType"),
						resolutionsConnector.getIntegerFieldByName("ResolutionSize"));

					resolution.setBatchProfileParent(new CcBatchProfile(batchProfileID, null));

					if(resolution.getFormat() == 0)
					{
						resolution.setJpegSettings(new CcImageCreationSpecialSettingsJpeg(resolution,
							resolutionsConnector.getIntegerFieldByName("JpegCompression"),
							resolutionsConnector.getIntegerFieldByName("JpegBrightnessEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegEdgeTrimEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegForceUpsize") == 1,
							resolutionsConnector.getIntegerFieldByName("JpegBrightness"),
							resolutionsConnector.getIntegerFieldByName("JpegEdgeTrim")));
					}
					else if(resolution.getFormat() == 1)
					{
						resolution.setSidSettings(new CcImageCreationSpecialSettingsSid(resolution,
							resolutionsConnector.getIntegerFieldByName("SidCompressionEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidCompression"),
							resolutionsConnector.getIntegerFieldByName("SidZoomLevelsEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidZoomLevels"),
							resolutionsConnector.getIntegerFieldByName("SidGammaEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidGamma"),
							resolutionsConnector.getIntegerFieldByName("SidWeightEnabled") == 1,
							resolutionsConnector.getIntegerFieldByName("SidWeight")));
					}

					records.addElement(resolution);
					resolutionsConnector.next();
				}
			}
			resolutionsConnector.close();
		}
		catch(Exception e)
		{
			debugOut("Exception in getRecords(): " + e);
		}
		return records;
	}

	/**
	 * Looks up one row by the profile ID and resolution number read from the argument, so the
	 * argument only needs those two values set. Returns null when no row matches or when the query
	 * fails before a row is read. The returned resolution takes its format and settings from the
	 * row but, unlike the two list readers, is given no parent profile.
	 */
	public DatabaseRecord getRecord (DatabaseRecord recordToSelect)
	{
		debugOut("in getRecord()");

		CcBatchProfileResolution resolution	= null;

		// These casts sit outside the try block, so a record of another type throws
		// ClassCastException to the caller instead of being logged.
		int profileID			= ((CcBatchProfileResolution)recordToSelect).getProfileID();
		int resolutionNumber	= ((CcBatchProfileResolution)recordToSelect).getResolutionNumber();

		try
		{
			DatabaseConnector getResolutionConn = getDatabaseConnector();
			SqlQueryGenerator query	= getQueryGenerator();

			query.addTable("CCImageCreationResolutions", null, "*");
			query.appendToWhere("ResolutionSetID" + " = " + profileID + " AND " +
				"ResolutionSize" + " = " + resolutionNumber);

			getResolutionConn.setQuery(query.getQuery());
			debugOut("Resolution query: \n" + getResolutionConn.getQuery(), 3);

			getResolutionConn.runQuery();

			if (getResolutionConn.more())
			{
                resolution = new CcBatchProfileResolution((CollectionServer)serverConnector.getAdministeredServer(),
                	getResolutionConn.getIntegerFieldByName("MediaType"),
                	getResolutionConn.getIntegerFieldByName("ResolutionSize"));

				if(resolution.getFormat() == 0)
				{
					resolution.setJpegSettings(new CcImageCreationSpecialSettingsJpeg(resolution,
						getResolutionConn.getIntegerFieldByName("JpegCompression"),
						getResolutionConn.getIntegerFieldByName("JpegBrightnessEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("JpegEdgeTrimEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("JpegForceUpsize") == 1,
						getResolutionConn.getIntegerFieldByName("JpegBrightness"),
						getResolutionConn.getIntegerFieldByName("JpegEdgeTrim")));
				}
				else if(resolution.getFormat() == 1)
				{
					resolution.setSidSettings(new CcImageCreationSpecialSettingsSid(resolution,
						getResolutionConn.getIntegerFieldByName("SidCompressionEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("SidCompression"),
						getResolutionConn.getIntegerFieldByName("SidZoomLevelsEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("SidZoomLevels"),
						getResolutionConn.getIntegerFieldByName("SidGammaEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("SidGamma"),
						getResolutionConn.getIntegerFieldByName("SidWeightEnabled") == 1,
						getResolutionConn.getIntegerFieldByName("SidWeight")));
				}

				getResolutionConn.next();
			}
			getResolutionConn.close();
		}
		catch(Exception e){debugOut("Exception in getRecords(): " + e);}

		return resolution;
	}

	/**
	 * Returns SQL rather than running it: every ResolutionSetID in the table, aliased to
	 * AdministeredServerConnector.CANDIDATE_INDEX_NAME, in ascending order. A profile with several
	 * resolutions contributes its ID once per row, so the result can hold repeats such as 3, 3, 5.
	 */
	public String getNextValidIDQuery()
	{
		return "SELECT " + "ResolutionSetID" + " AS " + AdministeredServerConnector.CANDIDATE_INDEX_NAME +
			" FROM " + "CCImageCreationResolutions" + " ORDER BY " + "ResolutionSetID";
	}
}
