package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.AdministeredServerConnector;
import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.DatabaseRecordHandler;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.SqlQueryGenerator;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 *	Handles the CRUD for media files (thumb, ref, orig) in Collection Server.
 */
public class CsMediaFileRecordHandler  extends DatabaseRecordHandler
{
    /**
     *	Create a new CsMediaFileRecordHandler for inserting CollectionServer media file
     *	records into the IRImageFiles table.
     *
     *	@param	serverConnector		is the server connector for the administration system.<br>
     */
  	public	CsMediaFileRecordHandler(AdministeredServerConnector serverConnector)
  	{
		super(serverConnector);

		COMPONENT_CODE		=	"CsMediaFileRecordHandler";
  	}


	/**
	 *	Inserts each CsMediaFile into the IRImageFiles table and removes its media ID from
	 *	IRReservedMediaIDs.  This function should be used for inserting CsMediaFiles, since
	 *	doInsert() is not implemented for this handler.
	 *
	 *	@param	csMediaFiles	a Vector of CsMediaFiles to be inserted into the database.
	 */
	public void insertMultipleRecords(Vector csMediaFiles)
	{

		DatabaseConnector databaseConnector = getDatabaseConnector();

		try
		{
			String query;

			debugOut("Inserting " + csMediaFiles.size() + " media file records.", 2);
			Enumeration v = csMediaFiles.elements();
			while(v.hasMoreElements())
			{
				CsMediaFile mediaFile = (CsMediaFile)v.nextElement();

				// Values are concatenated into the SQL text; only the two string fields pass
				// through prepForInsertQuery, the numeric fields are written as they stand.
				query = "INSERT INTO IRImageFiles"
				    + " (ImageID, ResolutionSize, Format, MediaType, LPSid, Filename, Width, Height)"
					+ " VALUES ("
					+ mediaFile.mediaID + ", "
					+ mediaFile.resolutionSize + ", "
					+ prepForInsertQuery(mediaFile.format) + ", "
					+ mediaFile.mediaType + ", "
					+ mediaFile.lpsId + ", "
					+ prepForInsertQuery(mediaFile.filename) + ", "
					+ mediaFile.width + ", "
					+ mediaFile.height + ")";
				debugOut("Insert media command:\n" + query, 2);

				databaseConnector.setQuery(query);
				databaseConnector.runQuery();

				// The reservation is removed only after this file's insert has run; if the insert
				// throws, the loop ends and this and later media IDs stay reserved.
				query = "DELETE FROM IRReservedMediaIDs WHERE ReservedMediaID = " + mediaFile.mediaID;
				databaseConnector.setQuery(query);
				databaseConnector.runQuery();

			}


		}
		catch(Exception e)
		{
			debugOut("Exception in doInsert():\n" + InsightUtilities.getStackTrace(e), 2);
		}
		finally
		{
			// The connector is closed once for the whole batch, on success or failure.
			databaseConnector.close();
		}



	}
	/**
	 *	Not implemented for this handler.  Use insertMultipleRecords instead.
	 */
	public void doInsert(DatabaseRecord record)
	{}

	/**
	 *	Not implemented for this handler; only logs the call.
	 *
	 *	@param	record	a CsMediaFile.
	 */
	public void doDelete(DatabaseRecord record)
	{
		debugOut("in doDelete()");
	}

	/**
	 *	Retrieves a Vector of CsMediaFiles from the IRImageFiles table.  Only the
	 *	original files (ie not the thumbs/refs) will be retrieved.
	 *
	 *	@return	a Vector of CsMediaFiles fetched.
	 */
	public Vector getRecords()
	{
		return getRecords(true);
	}



	/**
	 *	Retrieves a Vector of CsMediaFiles from the IRImageFiles table.
	 *
	 *	@param	originalsOnly	if true only the originals are fetched, otherwise all resolution sizes.
	 *
	 *	@return	a Vector of CsMediaFiles fetched.
	 */
	public Vector getRecords(boolean originalsOnly)
	{
		debugOut("in getRecords()");
		Vector mediaFiles = new Vector();

		try
		{
			DatabaseConnector con = getDatabaseConnector();
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen = getQueryGenerator();

			sqlGen.addTable("IRImageFiles", null, "*");

			// ResolutionSize 0 marks an original; without this filter every thumb and ref row is
			// returned too.
			if (originalsOnly)
				sqlGen.appendToWhere("(IRImageFiles.ResolutionSize=0)");

			sqlGen.addOrderBy("IRImageFiles", "ImageID");
			con.setQuery(sqlGen.getQuery());
			debugOut("Media files query is:\n" + con.getQuery());
			con.runQuery();

			// The outer check only guards the loop; an empty result gives an empty Vector, never
			// null.
			if (con.more())
			{

				CsMediaFile mediaFile = null;
				while (con.more())
				{
					long mediaID = con.getLongField("ImageID");
					int resolutionSize = con.getIntegerFieldByName("ResolutionSize");


					mediaFile = new CsMediaFile((CollectionServer)serverConnector.getAdministeredServer(),
												mediaID,
												resolutionSize,
												con.getFieldByName("Format"),
												con.getIntegerFieldByName("MediaType"),
												con.getIntegerFieldByName("LPSid"),
												con.getFieldByName("Filename"),
												con.getIntegerFieldByName("Width"),
												con.getIntegerFieldByName("Height"));

					mediaFiles.addElement(mediaFile);
					con.next();
				}
			}

			// Close runs only on success; an exception skips it and the partial Vector built so
			// far is still returned.
			con.close();
		}
		catch (Exception e)
		{ debugOut("Exception in getRecords(): " + e);}

		debugOut("size : " + mediaFiles.size());

		return mediaFiles;
	}

	/**
	 *	Retrieves an CsMediaFile from the IRImageFiles table with the same MediaId and ResolutionSize as the one passed in.
	 *
	 *	@param	record	is the CsMediaFile to load from the database.
	 *
	 *	@return	the fetched CsMediaFile.
	 */
	public DatabaseRecord getRecord(DatabaseRecord record)
	{
		debugOut("in getRecord()");

		CsMediaFile mediaFile = null;

		// The media ID is narrowed from long to int here, so IDs above Integer.MAX_VALUE wrap
		// before reaching the query.
		int mediaID = (int)((CsMediaFile)record).mediaID;
		int resolutionSize = ((CsMediaFile)record).resolutionSize;

		try
		{
			DatabaseConnector con = getDatabaseConnector();
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen = getQueryGenerator();

			sqlGen.addTable("IRImageFiles", null, "*");

			sqlGen.appendToWhere("(" + "IRImageFiles" + ".ImageID=" + mediaID + ")"
									+ "AND (" + "IRImageFiles" + ".ResolutionSize=" + resolutionSize + ")");

			sqlGen.addOrderBy("IRImageFiles","ImageID");
			con.setQuery(sqlGen.getQuery());
			debugOut("Media file query is:\n" + con.getQuery());
			con.runQuery();

			// Only the first matching row is used; if none matches, or a query fails, null is
			// returned.
			if (con.more())
			{
				mediaFile = new CsMediaFile((CollectionServer)serverConnector.getAdministeredServer(),
											con.getIntegerFieldByName("ImageID"),
											con.getIntegerFieldByName("ResolutionSize"),
										    con.getFieldByName("Format"),
										    con.getIntegerFieldByName("MediaType"),
										    con.getIntegerFieldByName("LPSid"),
										    con.getFieldByName("Filename"),
									        con.getIntegerFieldByName("Width"),
										    con.getIntegerFieldByName("Height"));
			}

			con.close();

		}
		catch (Exception e)
		{ debugOut("Exception in getRecord(): " + e);}

		return mediaFile;
	}

	/**
	 *	The CsMediaFileRecordHandler does not use the id management capabilities in the DatabaseRecordHandler and therefore
     *	this overridden method just returns an empty query.
	 */
	public String getNextValidIDQuery() { return ""; }  // not using ID management from DatabaseRecordHandler


    /**
     * Returns the highest ImageID in the IRImageFiles table, or 0 if none could be read.
     */
    public long getMaxID()
    {
        long maxID = 0;

        try
        {
            DatabaseConnector con = getDatabaseConnector();
            // MAX over an empty table yields one row whose value is read into maxID; callers treat
            // 0 as "nothing found".
            String baseQuery = "SELECT MAX(ImageID) AS MaxID FROM IRImageFiles";
            con.setQuery(baseQuery);
            debugOut("Get max ID query:\n" + con.getQuery(), 3);
            con.runQuery();

            if (con.more())
            {
                maxID =  con.getLongField("MaxID");
            }

            con.close();
        }
        catch (Exception e)
        {
            debugOut("Exception in getMaxID(): "  + InsightUtilities.getStackTrace(e));
        }

        return maxID;
    }
    
    /**
     *  Verifies a List of CcMediaSourceRecords objects
     *  to insure all have equal numbers of thumbs/refs and
     *  originals.  If not the database must be somehow out of sync
     *
     *  @param records  a list of CcMediaSourceRecords
     *
     *  @return boolean true   if all valid media groups
     *          boolean false  otherwise
     */
    public boolean verifyBatchDatabaseEntries(List records)
    {
        // validate parameters
        if(records == null)
            return false;


        // Acts as a flag: 1 until the first record's count is taken, then 0.
        int isFirstCount    = 1;
        int prevCount       = 0;
        DatabaseConnector db = getDatabaseConnector();

        // check all completed media files have equal numbers of thumbs/refs/orig
        for(int i = 0; i < records.size(); i ++)
        {
            // get the destination media id
            long mediaID = ((CcMediaSourceRecord)records.get(i)).getDestMediaID();
            // A failed count query leaves this at 0, which is then compared like a real count.
            int count = 0;

            try
            {
                // count the image files of this media id
                db.setQuery("SELECT COUNT(*) AS Count FROM IRImageFiles "
                            + "WHERE ((ImageID=" + mediaID + ") AND (ResolutionSize=0 OR ResolutionSize=1 OR ResolutionSize=2))");

                db.runQuery();

                if(db.more())
                {
                    count = db.getIntegerFieldByName("Count");
                }
            }
            catch(Exception e)
            {
                debugOut("Exception in verifyBatchDatabaseEntries(): " + e);
            }
            finally
            {
                // The same connector is reused for every record, so it is closed after each query
                // and again after the loop.
                db.close();
            }


            // if this is not the first time through the loop,
            // check the returned counts and insure
            // they are all equal
            if(isFirstCount != 1)
            {
                if(prevCount != count)
                {
                    return false;
                }

            }
            else
                isFirstCount = 0;

            prevCount = count;
        }


        db.close();

        return true;
    }

}
