package com.talrabex.insight.server.indexer;

import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.GroupInformation;
import com.talrabex.insight.server.backend.DatabaseConnector;
import com.talrabex.insight.server.backend.DatabaseConnectorGenerator;
import com.talrabex.insight.server.backend.InsightTableNames;
import com.talrabex.insight.server.backend.SqlQueryGenerator;
import com.talrabex.insight.server.presentation.ImageSeries;
import com.talrabex.insight.server.presentation.ImageSeriesSlide;
import com.talrabex.insight.server.presentation.PresentationFileManager;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * <p>
 *
 * Description: A standalone application that converts presentations stored in the database ('legacy' presentations)
 * into presentation files.  Note that this program requires a configuration file (InsightServer.dat default),
 * which specifies both the database connection information and the top level folder (e.g. 'Presentation-Files')
 * where the converted presentations should be saved.
 *
 * Title:        Insight Trinity Legacy Presentation Converter
 *
 */
public class TrinityLegacyPresentationConverter
    implements InsightTableNames

        {

	public static final String CLASS_NAME = "TrinityLegacyPresentationConverter";
    public static final String COMPONENT_NAME = "Insight (v3) Legacy Presentation Converter";
    public static final String COMPONENT_CODE = "LPC";
    public static final String BUILD_DATE = "1Dec2011";
    /**
     * Blank padding written ahead of a carriage return so that debugOutClean() overwrites whatever
     * status line debugOutStay() left on the console.
     */
    public static final String PADDER = "                                                                              ";
    public static final long PROGRESS_DISPLAY_DELAY = 200;
	public static String DEFAULT_CONNECT_STRING = "";
	public static int DEFAULT_DEBUG_LEVEL = 1;
    public static final String DEFAULT_PROPS_FILE = "InsightServer.dat";
    public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";
    /**
     * Static so that main() can replace it from the -cf switch before the constructor reads it; it
     * has to be set before the instance is created.
     */
    public static String PROPS_FILE = DEFAULT_PROPS_FILE;

    protected Properties properties;
    protected String connectString = DEFAULT_CONNECT_STRING;
    protected String presFilePath = DEFAULT_PRES_FILE_PATH;
    protected PresentationFileManager presFileManager;
    protected String GROUPS_TABLE = "IRGROUPS";
    protected String IMAGE_SERIES_TABLE = "IRIMAGESERIES";
    protected String IMAGE_SERIES_SLIDES_TABLE = "IRIMAGESERIESSLIDES";
    protected String OBJECT_IMAGE_MAP_TABLE = "IROBJECTIMAGEMAP";
    protected int DATABASE_QUERY_MODE = 0;
    protected String DATABASE_GLOBALESCAPEDELIMITER = null;
    protected String DATABASE_UNICODEFIELDPREFIX = null;
    protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR;

	/**
	 * Create a TrinityLegacyPresentationConverter
	 */
	public TrinityLegacyPresentationConverter()
        {
        // Properties are loaded before anything else because every later field, including the
        // connector generator, is taken from them; an unreadable file ends the process in
        // loadProperties().
        properties = loadProperties(PROPS_FILE);
		DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator(properties);

		connectString = properties.getProperty("DatabaseConnect", connectString);
		presFilePath = properties.getProperty("PresFilePath", presFilePath);
        GROUPS_TABLE = properties.getProperty("TableGroups",GROUPS_TABLE);
        IMAGE_SERIES_TABLE = properties.getProperty("TableImageSeries",IMAGE_SERIES_TABLE);
        IMAGE_SERIES_SLIDES_TABLE = properties.getProperty("TableImageSeriesSlides",IMAGE_SERIES_SLIDES_TABLE);
        OBJECT_IMAGE_MAP_TABLE = properties.getProperty("TableObjectImageMap",OBJECT_IMAGE_MAP_TABLE);

		// A non-numeric DatabaseQueryMode is ignored and the default of 0 is kept.
		try	{
			DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DATABASE_QUERY_MODE + ""));
            }
        catch (Exception exc) {	}

		if (properties.getProperty("GlobalEscapeDelimiter") != null)
			DATABASE_GLOBALESCAPEDELIMITER = properties.getProperty("GlobalEscapeDelimiter");

		if (properties.getProperty("UnicodeFieldPrefix") != null)
			DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");

		// Setup the debug level for the command line tool here.
    	try {
        	int debugLevel = Integer.parseInt(properties.getProperty("DebugLevel"));
        	Debug.setDebugLevel(debugLevel);
    		}
    	catch (NumberFormatException nfexc) {	}

        // The manager is built after presFilePath has been read, so it writes under the configured
        // folder rather than the default one.
        presFileManager = new PresentationFileManager(presFilePath);
        }

    /**
     * Starts the conversion process.
     */
    public void start()
        {
        // Two passes: first every presentation is read from the database, then all of them are
        // written to files. Nothing is saved if reading fails outright partway through.
        debugOut("");
        debugOut("Locating target groups...");

        Vector groups = getGroups();
        TrinityGroupPresentations tgp;
        Vector imageSeriesIDs;
        Vector imageSerieses;
        ImageSeries series;
        int seriesID;
        boolean saved;

        debugOut("");
        debugOut("Retrieving presentations for " + groups.size() + " group(s).");
        for (int i = 0; i < groups.size(); i ++)
            {
            tgp = (TrinityGroupPresentations)groups.elementAt(i);

            debugOut("Getting presentations for [" + tgp.getGroupInfo().getGroupName() + ", " + tgp.getGroupInfo().getGroupID() + "].");

            imageSeriesIDs = tgp.getImageSeriesIDs();
            for (int j = 0; j < imageSeriesIDs.size(); j ++)
                {
                seriesID = ((Integer)imageSeriesIDs.elementAt(j)).intValue();
                series = getImageSeries(seriesID);

                // getImageSeries returns null when the series row is missing or the query fails;
                // such IDs are logged and skipped rather than ending the run.
                if (series != null)
                    tgp.addImageSeries(series);
                else
                    debugOut("Unable to retrieve presentation for " +
                             "[group: " + tgp.getGroupInfo().getGroupName() + ", seriesID: " + seriesID + "].");
                }
            }

        debugOut("");
        debugOut("Saving presentations to the file system in folder " + presFilePath);
        for (int i = 0; i < groups.size(); i ++)
            {
            tgp = (TrinityGroupPresentations)groups.elementAt(i);
            debugOut("");
            debugOut("Saving presentations for [" + tgp.getGroupInfo().getGroupName() + ", " + tgp.getGroupInfo().getGroupID() + "].");

            imageSerieses = tgp.getImageSerieses();
            for (int j = 0; j < imageSerieses.size(); j ++)
                {
                series = (ImageSeries)imageSerieses.elementAt(j);
                // The group ID is set just before saving because the series object is built
                // without it and the file manager saves per group.
                series.setGroupID(tgp.getGroupInfo().getGroupID());
                saved = presFileManager.savePresentation(series);
                if (saved)
                    debugOut("\t-presentation [" + series.getSeriesName() + ", " + series.getImageSeriesID() + "] successfully saved.");
                else
                    debugOut("\t-presentation [" + series.getSeriesName() + ", " + series.getImageSeriesID() + "] was not saved.");
                }
            }
        }

    /**
     * Retrieve all image series groups in the database together with the IDs of their image series.
     *
     * @return A Vector of TrinityGroupPresentations, one per group.
     */
    protected Vector getGroups()
        {
		DatabaseConnector dbConnector = getDatabaseConnector();
        Vector groups = new Vector();

        try	{
            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable(GROUPS_TABLE, null, new String[] { "*" });
            sqlGen.addTable(IMAGE_SERIES_TABLE, null, new String[] {"ImageSeriesID"});
            // The join makes one row per group and image series pair, so a group appears once for
            // each of its series, and grouping relies on the GroupID ordering added below.
            sqlGen.addJoin(GROUPS_TABLE, IMAGE_SERIES_TABLE, "GroupID", 0);
            // GroupType 2 selects only the groups this converter handles.
            sqlGen.appendToWhere(GROUPS_TABLE + ".GroupType = " + 2);
            sqlGen.addOrderBy(GROUPS_TABLE, "GroupID");
			dbConnector.setQuery(sqlGen.getQuery());
            debugOut("Groups query: \n" + dbConnector.getQuery(), Debug.HIGH);
			dbConnector.runQuery();

            // lastGroupID starts at -1 and tgp at null so the first row always opens a new group.
            int groupID, lastGroupID = -1;
            GroupInformation gi;
            TrinityGroupPresentations tgp = null;
			while (dbConnector.more())
				{
                groupID = dbConnector.getIntegerFieldByName("GroupID");
                // Rows are sorted by GroupID, so a change in GroupID marks the start of the next
                // group. Without the ORDER BY one group could be split into several entries.
                if (tgp == null || groupID != lastGroupID)
                    {
                    gi = new GroupInformation();
                    gi.setGroupName(dbConnector.getFieldByName("Name"));
                    gi.setGroupID(groupID);
                    debugOutClean();
                    debugOutStay("[Found Group, Name: " + gi.getGroupName() + ", ID: " + gi.getGroupID() + "]\r");
                    tgp = new TrinityGroupPresentations(gi);
                    groups.addElement(tgp);
                    }
                tgp.addImageSeriesID(dbConnector.getIntegerFieldByName("ImageSeriesID"));
                lastGroupID = groupID;
				dbConnector.next();
				}
			}
		catch (Exception exc)
			{
			debugOut("Exception in getGroups(): " + exc);
			}

		// Hook closure
		dbConnector.close();
        debugOutClean();
		return groups;
        }

    /**
     * Retrieve a ImageSeries by its ID
     *
     * @param seriesID the ID of the image series to be retrieved
     * @return ImageSeries
     */
     public ImageSeries getImageSeries(int seriesID)
        {
        ImageSeries imageSeries = null;
		DatabaseConnector dbConnector = getDatabaseConnector();

		try {
            SqlQueryGenerator sqlGen = getQueryGenerator();

            // Get the image series name
            sqlGen.addTable(IMAGE_SERIES_TABLE, "*");
			sqlGen.appendToWhere("ImageSeriesID = " + seriesID);
			dbConnector.setQuery(sqlGen.getQuery());
            debugOut("Image series name query: \n" + dbConnector.getQuery(), Debug.HIGH);
			dbConnector.runQuery();
			if (dbConnector.more())
				{
				String seriesName = dbConnector.getFieldByName("SeriesName");
				// An empty series name is normalised to null so it is handled the same way as a
				// missing one.
				if (seriesName != null && seriesName.length() == 0)
                    seriesName = null;
				imageSeries = new ImageSeries(seriesName, seriesID);

				debugOutClean();
                debugOutStay("[Found presentation, Name: " + seriesName + ", ID: " + seriesID + "]\r");

                // Get the slides
                Vector slideVector = imageSeries.getSlideVector();

                // The same connector is closed and reused for the slide query, and the generator
                // is cleared so the first query's table and where clause are not carried over.
                dbConnector.close();
                sqlGen.clear();
                sqlGen.addTable(IMAGE_SERIES_SLIDES_TABLE, "*");
            	sqlGen.appendToWhere("ImageSeriesID = " + seriesID);
                sqlGen.addOrderBy(IMAGE_SERIES_SLIDES_TABLE, "DisplayOrder");
    			dbConnector.setQuery(sqlGen.getQuery());
                debugOut("Image series query: \n" + dbConnector.getQuery(), Debug.HIGH);
    			dbConnector.runQuery();
                // Slides come ordered by DisplayOrder; only a value strictly above the previous
                // one is taken, so any later row repeating a DisplayOrder is skipped. The -1 start
                // accepts display order 0.
                int previousDisplayOrder = -1;
                long previousSlideID = -1;
				while (dbConnector.more())
					{
                    int displayOrder = dbConnector.getIntegerFieldByName("DisplayOrder");
                    if (displayOrder > previousDisplayOrder)
                        {
                        debugOutClean();
                        debugOutStay("[Reading slide: " + displayOrder + ", PresName: " + seriesName + ", PresID: " + seriesID + "]\r");

                        previousDisplayOrder = displayOrder;

                        // Create the link stuff
                        boolean enabled = dbConnector.getIntegerFieldByName("Enabled") == 1;
                        int linkage = dbConnector.getIntegerFieldByName("LinkCount");

                        // Get the maximized/minimized info
                        boolean maximized = dbConnector.getIntegerFieldByName("Maximized") == 1;
                        boolean minimized = dbConnector.getIntegerFieldByName("Minimized") == 1;

                        // Create the dimension object representing the total size
                        Dimension totalSize = new Dimension( dbConnector.getIntegerFieldByName("TotalWidth"),
                                                                dbConnector.getIntegerFieldByName(
                                                                        "TotalHeight"));
                        // Set it to null if both values are -1
                        if (totalSize.width == -1 && totalSize.height == -1)
                            totalSize = null;

                        // Create a rectangle with the window location information
                        Rectangle windowRect = new Rectangle( dbConnector.getIntegerFieldByName("XPosition"),
                                                                dbConnector.getIntegerFieldByName("YPosition"),
                                                                dbConnector.getIntegerFieldByName("Width"),
                                                                dbConnector.getIntegerFieldByName("Height"));
                        // Set it to null if values are -1
                        if (windowRect.width == -1 && windowRect.height == -1)
                            windowRect = null;

                        // Create a point with the viewport location information
                        Point viewportPoint = new Point( dbConnector.getIntegerFieldByName("ViewLeft"),
                                                        dbConnector.getIntegerFieldByName("ViewTop"));
                        // Set it to null if values are -1
                        if (viewportPoint.x == -1 && viewportPoint.y == -1)
                            viewportPoint = null;

                        boolean addThisIss = true;

                        int slideID = dbConnector.getIntegerFieldByName("SlideID");
                        long objectID = dbConnector.getLongField("ObjectID");
                        long imageID = dbConnector.getLongField("ImageID");
                        // An ObjectID of 0 means the slide only holds an image, so the object is
                        // looked up through the image map. That lookup returns -1 when there is no
                        // mapping.
                        if (objectID == 0)
                            {
                            objectID = getObjectID(imageID);
                            // For image-only rows, a repeat of the previous SlideID is dropped, so
                            // one slide is not added twice.
                            if (slideID == previousSlideID)
                            	addThisIss = false;
                            }

                        // Updated for every accepted row, including rows that have an object ID,
                        // so the comparison is always against the row directly before.
                        previousSlideID = slideID;
						ImageSeriesSlide slide = new ImageSeriesSlide(seriesID, objectID, imageID,
                                                        new CollectionKeyWrapper(dbConnector.getFieldByName("InstitutionID"),
                                                                                        dbConnector.getFieldByName("CollectionID"), null),
                                                        dbConnector.getIntegerFieldByName("Resolution"),
                                                        windowRect,
                                                        viewportPoint, totalSize, enabled, linkage,
                                                        null, maximized, minimized);

                        debugOut("Slide " + displayOrder + " -> objectID: " + slide.getObjectID(), Debug.HIGH);

						if (addThisIss)
							slideVector.addElement(slide);
                        }
					// Advances on every row, including skipped ones, otherwise the loop would
					// never end.
					dbConnector.next();
					}
				}
			}
		catch (Exception exc)
			{
			debugOut("Exception in getImageSeries: " + exc);
			}

		// Hook closure
		dbConnector.close();
        debugOutClean();
		return imageSeries;
        }

    /**
     * Retrieve the object ID for the passed image ID
     *
     * @param imageID - The image ID used to retrieve the object
     * @return The long object ID for the passed image ID
     */
    public long getObjectID(long imageID)
        {
		DatabaseConnector databaseConnector = getDatabaseConnector();

        // -1 is returned when no mapping row exists or the query throws.
        long objectID = -1;
        try
            {
            SqlQueryGenerator sqlGen = getQueryGenerator();
            sqlGen.addTable(OBJECT_IMAGE_MAP_TABLE,"ObjectID");
            sqlGen.appendToWhere("ImageID = " + imageID);
            databaseConnector.setQuery(sqlGen.getQuery());
            debugOut("Get Object ID query: \n" + databaseConnector.getQuery());
            databaseConnector.runQuery();
            if(databaseConnector.more())
                objectID  = databaseConnector.getLongField("ObjectID");
            }
		catch (Exception exc)
			{
			debugOut("Exception in getObjectID(): " + exc);
			}

		// Hook closure.
        databaseConnector.close();
        return objectID;
        }

    /**
     * Returns a DatabaseConnector using the current connect string.
     *
     * @return DatabaseConnector
     */
    protected DatabaseConnector getDatabaseConnector()
        {
		// A new connector is made on every call; each caller has to close it.
		return DB_CONNECTOR_GENERATOR.getConnector(connectString);
        }

    /**
     * Returns a connector query generator
     *
     * @return SqlQueryGenerator
     */
    protected SqlQueryGenerator getQueryGenerator()
        {
		// A new generator per query, so table and where state never leak from one query into
		// another.
		return new SqlQueryGenerator(DATABASE_QUERY_MODE, DATABASE_GLOBALESCAPEDELIMITER, DATABASE_UNICODEFIELDPREFIX);
        }

	/**
	 * The entry.
	 *
	 * @param args
	 */
	public static void main(String[] args)
        {
		System.out.println("\n" + COMPONENT_NAME);
		System.out.println("Build of " + BUILD_DATE + "\n");

        Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);

		// Called with no parameters, the default configuration file is used.  The -cf or
		// -configfile switch takes the path of the configuration file to use as its RHS.

		// If there are parameters...
        if (args.length >= 1)
            {
            String arg;
            for (int i = 0; i < args.length; i ++) // spin through each switch
                {
                arg = args[i];
                if (arg.equalsIgnoreCase("/?")) // show help
                    {
                    showHelp();
                    System.exit(0);
                    }
                else if (arg.equalsIgnoreCase("-cf") || arg.equalsIgnoreCase("-configfile"))
                    {
                    // The file name is the argument after the switch. If the switch is the last
                    // argument, the default file stays in use. The loop stops after the first -cf,
                    // so later arguments are ignored.
                    if (args.length > (i + 1) && args[i + 1] != null)
                        {
                        PROPS_FILE = args[++ i];
                        }
                    break;
                    }
                }
            }
        TrinityLegacyPresentationConverter tlpc = new TrinityLegacyPresentationConverter();
        tlpc.start();
        }

    /**
     * Show this class' command line switch options.
     */
    protected static void showHelp()
        {
		System.out.println("Command syntax:");
		System.out.println("");

		System.out.println("TrinityLegacyPresentationConverter [/?] [[-cf] | [-configfile] filename]");
		System.out.println("");
		System.out.println("/?\t\t- show switches.");
		System.out.println("-cf\t\t- specify the configuration file to use.");
		System.out.println("-configfile\t- same as -cf.");
		System.out.println("");
		System.out.println("NOTE: The default configuration file is " + DEFAULT_PROPS_FILE + ".");
        }

    /**
     * Loads a properties file using the passed string as a filename.
     *
     * @param filename string containing the name (and path) to the
     * properties file
     * @return Properties
     */
	protected static Properties loadProperties(String filename)
		{
		Properties toReturn = new Properties();

		try	{
			debugOut("Configuration file is " + filename + ".");

			FileInputStream fis = new FileInputStream(filename);
			toReturn.load(fis);

			fis.close();
			}
		catch (IOException ioexc)
			{
			debugOut("Cannot read configuration file!");
			debugOut("Terminating due to configuration file problems.");
			// Exits with status 0 even on failure, so the exit code does not tell a caller that
			// the run failed.
			System.exit(0);
			}
		return toReturn;
		}

    /**
     * Sends the passed string to the debug routine.
     * Called directly, debugOut() uses the default debug
     * level; the class variable DEFAULT_DEBUG_LEVEL.
     *
     * @param text the text to log or output as a debug string
     */
    public static void debugOut(String text)
    	{
		debugOut(text, DEFAULT_DEBUG_LEVEL);
        }

    /**
     * Sends the passed string to the debug routine.
     *
     * @param text the string to debug
     * @param level the debug level to use
     */
	public static void debugOut(String text, int level)
		{
		Debug.debugOut("LPC: " + text, level);
		}

    /**
     * Sends the passed string to the cleaning routine, and prepares
     * it to write over the top of itself when output.  Uses the default
     * debug level.
     *
     * @param text the string to debug
     */
    public static void debugOutStay(String text)
    	{
		debugOutStay(text, DEFAULT_DEBUG_LEVEL);
        }

    /**
     * Sends the passed string to the cleaning routine, and prepares
     * it to write over the top of itself when output.
     *
     * @param text the string to debug
     * @param level the debug level to use
     */
	public static void debugOutStay(String text, int level)
		{
		Debug.debugOutStay("LPC: " + text, level);
		}

    /**
     * Writes out a string that is intended to 'clean off' the
     * previous line written out when using debugOutStay().
     * Uses the default debug level.
     */
    public static void debugOutClean()
    	{
		// Written at the default level so it clears exactly the lines that debugOutStay() wrote at
		// that level.
		Debug.debugOutStay(PADDER + "\r", DEFAULT_DEBUG_LEVEL);
        }

	}
