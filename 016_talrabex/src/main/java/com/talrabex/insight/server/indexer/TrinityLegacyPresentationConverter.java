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
 * A class for converting legacy Insight presentations into the new
 * Trinity presentation format.
 */

public class TrinityLegacyPresentationConverter
	implements InsightTableNames
{


	/** Name of this class. */
	public static final String CLASS_NAME = "TrinityLegacyPresentationConverter";


	/** Name of this component. */
	public static final String COMPONENT_NAME = "Insight (v3) Legacy Presentation Converter";


	/** Code for this component. */
	public static final String COMPONENT_CODE = "LPC";


	/** The build date string, used mostly for debug information. */
	public static final String BUILD_DATE = "23August2007";


	/** Padder string - used to pad output to eliminate artifacts from debugOutClean(). */
	public static final String PADDER = "                                                                              ";


	/** Number of milliseconds.  Used to determine when to display progress information. */
	public static final long PROGRESS_DISPLAY_DELAY = 200;


	/** The default connection string. */
	public static String DEFAULT_CONNECT_STRING = "";


	/** The default debug level. */
	public static int DEFAULT_DEBUG_LEVEL = 1;


	/** The default properties file name. */
	public static final String DEFAULT_PROPS_FILE = "InsightServer.dat";


	/** The default presentation files path. */
	public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";


	/** The properties file to use. */
	public static String PROPS_FILE = DEFAULT_PROPS_FILE;


	/** The database connection properties object. */
	protected Properties properties;


	/** The database connection string to use. */
	protected String connectString = DEFAULT_CONNECT_STRING;


	/** The location to save presentations. */
	protected String presFilePath = DEFAULT_PRES_FILE_PATH;


	/** The presentation file manager for this converter to use. */
	protected PresentationFileManager presFileManager;


	// Database table names to default to
	protected String GROUPS_TABLE = "IRGROUPS";
	protected String IMAGE_SERIES_TABLE = "IRIMAGESERIES";
	protected String IMAGE_SERIES_SLIDES_TABLE = "IRIMAGESERIESSLIDES";
	protected String OBJECT_IMAGE_MAP_TABLE = "IROBJECTIMAGEMAP";


	// Database query mode parameters
	protected int DATABASE_QUERY_MODE = 0;
	protected String DATABASE_GLOBALESCAPEDELIMITER = null;
	protected String DATABASE_UNICODEFIELDPREFIX = null;


	// Database connector factory.
	protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR;


	/**
	 * Instantiates a new LegacyPresentationConverter.
	 */
	public TrinityLegacyPresentationConverter()
	{
		// Get the configuration information.
		properties = loadProperties(PROPS_FILE);
		// The properties must be loaded first, because the connector factory, connect string and
		// table names are all read from them.
		DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator(properties);
		connectString = properties.getProperty("DatabaseConnect", connectString);
		presFilePath = properties.getProperty("PresFilePath", presFilePath);

		// Determine whether to use default table names or ones in the configuration file.
		GROUPS_TABLE = properties.getProperty("TableGroups", GROUPS_TABLE);
		IMAGE_SERIES_TABLE = properties.getProperty("TableImageSeries", IMAGE_SERIES_TABLE);
		IMAGE_SERIES_SLIDES_TABLE = properties.getProperty("TableImageSeriesSlides", IMAGE_SERIES_SLIDES_TABLE);
		OBJECT_IMAGE_MAP_TABLE = properties.getProperty("TableObjectImageMap", OBJECT_IMAGE_MAP_TABLE);

		// Database query mode parameters
		try {
			// A missing or non-numeric DatabaseQueryMode keeps the default of 0.
			DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DATABASE_QUERY_MODE + ""));
		} catch (Exception e) {}

		if (properties.getProperty("GlobalEscapeDelimiter") != null) {
			DATABASE_GLOBALESCAPEDELIMITER = properties.getProperty("GlobalEscapeDelimiter");
		}

		if (properties.getProperty("UnicodeFieldPrefix") != null) {
			DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");
		}

		// Set the desired debug level.
		try {
			// A missing DebugLevel gives a null to parseInt, which throws NumberFormatException
			// and leaves the debug level unchanged.
			Debug.setDebugLevel(Integer.parseInt(properties.getProperty("DebugLevel")));
		} catch (NumberFormatException nfe) { }

		// Create our file manager.
		presFileManager = new PresentationFileManager(presFilePath);
	}


	/**
	 * Starts the converter running.
	 */
	public void start()
	{
		TrinityGroupPresentations curGroup;
		ImageSeries curImageSeries;


		Vector imageSeriesIDs;
		debugOut("");
		debugOut("Locating target groups...");
		// Step 1. Locate all target groups and series.
		Vector groups = getGroups();

		debugOut("");
		debugOut("Retrieving presentations for " + groups.size() + " group(s).");
		// Step 2. Load the presentations that are in each group.
		for (int i = 0; i < groups.size(); i++) {
			curGroup = (TrinityGroupPresentations)groups.elementAt(i);
			debugOut( "Getting presentations for [" + curGroup.getGroupInfo().getGroupName() + ", " + (curGroup.getGroupInfo().getGroupID()) + "].");

			// For each ImageSeries belonging to the current group, load the
			// image series from the database and store it.
			imageSeriesIDs = curGroup.getImageSeriesIDs();
			for (int j = 0; j < imageSeriesIDs.size(); j++) {
				int curImageSeriesID = ((Integer)imageSeriesIDs.elementAt(j)).intValue();
				curImageSeries = getImageSeries(curImageSeriesID);

				// Store the ImageSeries in the current TrinityGroupPresentations object.
				if (curImageSeries != null) {
					curGroup.addImageSeries(curImageSeries);
				} else {
					debugOut("Unable to retrieve presentation for [group: " +
							curGroup.getGroupInfo().getGroupName() +
							", seriesID: " + curImageSeriesID + "].");
				}
			}
		}

		debugOut("");
		debugOut("Saving presentations to the file system in folder " + presFilePath);
		// Step 3. Save each presentation to the file system.
		for (int i = 0; i < groups.size(); i++) {
			curGroup = (TrinityGroupPresentations)groups.elementAt(i);
			debugOut("");
			debugOut("Saving presentations for [" + curGroup.getGroupInfo().getGroupName() + ", " + (curGroup.getGroupInfo().getGroupID()) + "].");

			// For each ImageSeries, save it to the file system.
			Vector imageSerieses = curGroup.getImageSerieses();
			for (int j = 0; j < imageSerieses.size(); j++) {
				curImageSeries = (ImageSeries)imageSerieses.elementAt(j);
				// The group ID is stamped on each series only just before saving, since
				// getImageSeries does not know which group the series belongs to.
				curImageSeries.setGroupID(curGroup.getGroupInfo().getGroupID());

				if (presFileManager.savePresentation(curImageSeries)) {
					debugOut("\t-presentation [" + curImageSeries.getSeriesName() + ", " + curImageSeries.getImageSeriesID() + "] successfully saved.");
				} else {
					debugOut("\t-presentation [" + curImageSeries.getSeriesName() + ", " + curImageSeries.getImageSeriesID() + "] was not saved.");
				}
			}
		}
	}


	/**
	 * Retrieves all of the groups to convert presentations for.
	 */
	protected Vector getGroups()
	{
		DatabaseConnector db = getDatabaseConnector();
		Vector allGroups = new Vector();

		try {
			// Locate groups of group type 2, joined with their image series.
			SqlQueryGenerator gen = getQueryGenerator();
			// Only groups with GroupType 2 are selected, joined on GroupID so that each row gives
			// one series of a group.
			gen.addTable(GROUPS_TABLE, null, new String[] {"*"});
			gen.addTable(IMAGE_SERIES_TABLE, null, new String[] {"ImageSeriesID"});
			gen.addJoin(GROUPS_TABLE, IMAGE_SERIES_TABLE,
						"GroupID",
						0);
			gen.appendToWhere(GROUPS_TABLE + ".GroupType = " + 2);
			// The rows are ordered by GroupID, so consecutive rows can be folded into one group
			// object. Without this ordering a group would show up more than once.
			gen.addOrderBy(GROUPS_TABLE, "GroupID");

			db.setQuery(gen.getQuery());
			debugOut("Groups query: \n" + db.getQuery(), 3);
			db.runQuery();

			GroupInformation curGroupInfo;
			TrinityGroupPresentations curGrp = null;

			int lastID = -1;
			int curID;

			if (db.more()) {
				while (db.more()) {
					curID = db.getIntegerFieldByName("GroupID");

					// A new group starts when the GroupID changes. For example, rows with GroupIDs
					// 3, 3, 7 give two groups, holding two series IDs and one.
					if (curGrp == null || curID != lastID) {
						curGroupInfo = new GroupInformation();
						curGroupInfo.setGroupName(db.getFieldByName("Name"));
						curGroupInfo.setGroupID(curID);
						debugOutClean();
						debugOutStay("[Found Group, Name: " + curGroupInfo.getGroupName() + ", ID: " + curGroupInfo.getGroupID() + "]\r");
						curGrp = new TrinityGroupPresentations(curGroupInfo);
						allGroups.addElement(curGrp);
					}

					// Now that we've properly handled the group portion
					// of this record, add the series id
					curGrp.addImageSeriesID(db.getIntegerFieldByName("ImageSeriesID"));

					lastID = curID;

					db.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getGroups(): " + e);
		}

		db.close();
		debugOutClean();

		return allGroups;
	}


	/**
	 * Loads the image series with the given ID together with its slides.
	 *
	 * @param	seriesID	The ID of the image series to load.
	 * @return	The image series, or null if it could not be found.
	 */
	public ImageSeries getImageSeries(int seriesID)
	{


		ImageSeries imageSeries = null;

		DatabaseConnector db = getDatabaseConnector();

		try {
			SqlQueryGenerator gen = getQueryGenerator();
			// The first query reads only the series name. A missing row leaves imageSeries null,
			// which start reports as a failed load.
			gen.addTable(IMAGE_SERIES_TABLE, "*");
			gen.appendToWhere("ImageSeriesID = " + seriesID);
			db.setQuery(gen.getQuery());

			debugOut("Image series name query: \n" + db.getQuery(), 3);

			db.runQuery();

			int curDisplayOrder;
			int lastDisplayOrder=-1;

			// Load the SeriesName from the DB.
			String presName = null;

			if (db.more()) {
				presName = db.getFieldByName("SeriesName");
				if(presName != null){
					// An empty series name is stored as null.
					if(presName.length() == 0){
						presName = null;
					}
				}
				imageSeries = new ImageSeries(presName, seriesID);

				debugOutClean();
				debugOutStay("[Found presentation, Name: " + presName + ", ID: " + seriesID + "]\r");

				Vector imageSeriesSlides = imageSeries.getSlideVector();

				ImageSeriesSlide newSlide;
				// The connector is closed and the query generator cleared so both can be reused
				// for the slides query.
				db.close();
				gen.clear();

				gen.addTable(IMAGE_SERIES_SLIDES_TABLE, "*");
				gen.appendToWhere("ImageSeriesID = " + seriesID);
				// Slides come back in DisplayOrder. The check below keeps only the first row for
				// each order value, so duplicate display orders are dropped.
				gen.addOrderBy(IMAGE_SERIES_SLIDES_TABLE, "DisplayOrder");
				db.setQuery(gen.getQuery());

				debugOut("Image series query: \n" + db.getQuery(), 3);

				db.runQuery();

				// Fields obtained from database
				long objectID;
				long imageID;
				boolean enabled;
				int linkCount;
				boolean maximized;
				boolean minimized;
				Dimension totalSize;
				Rectangle slideBounds;
				Point viewPosition;

				// "Shredder" vars
				long prevSlideID;
				boolean addSlide;

				// Retrieve each of the slides in the presentation.
				lastDisplayOrder = -1;
				prevSlideID = -1;

				while (db.more()) {
					curDisplayOrder = db.getIntegerFieldByName("DisplayOrder");
					if (curDisplayOrder > lastDisplayOrder) {
						debugOutClean();
						debugOutStay("[Reading slide: " + curDisplayOrder + ", PresName: " + presName + ", PresID: " + seriesID + "]\r");

						lastDisplayOrder = curDisplayOrder;

						enabled = (db.getIntegerFieldByName("Enabled") == 1);

						linkCount = db.getIntegerFieldByName("LinkCount");

						maximized = (db.getIntegerFieldByName("Maximized") == 1);
						minimized = (db.getIntegerFieldByName("Minimized") == 1);

						totalSize = new Dimension(db.getIntegerFieldByName("TotalWidth"), db.getIntegerFieldByName("TotalHeight"));
						// The value -1 in both dimensions means not set, so null is stored in its
						// place. The same rule applies to the bounds and the view position below.
						if (totalSize.width == -1 && totalSize.height == -1) {
							totalSize = null;
						}

						slideBounds = new Rectangle(db.getIntegerFieldByName("XPosition"), db.getIntegerFieldByName("YPosition"), db.getIntegerFieldByName("Width"), db.getIntegerFieldByName("Height"));
						if (slideBounds.width == -1 && slideBounds.height == -1) {
							slideBounds = null;
						}

						viewPosition = new Point(db.getIntegerFieldByName("ViewLeft"), db.getIntegerFieldByName("ViewTop"));
						if (viewPosition.x == -1 && viewPosition.y == -1) {
							viewPosition = null;
						}

						// Slides without an object ID get it from the image; a repeated slide ID is skipped
						addSlide = true;
						int slideID = db.getIntegerFieldByName("SlideID");
						objectID = db.getLongField("ObjectID");
						imageID = db.getLongField("ImageID");
						// Slides with an ObjectID of 0 take their object ID from the image map,
						// and become -1 when there is no mapping. Such a slide is skipped when its
						// SlideID matches the row just before it.
						if (objectID == 0) {
							objectID = getObjectID(imageID);
							if (slideID == prevSlideID) {
								addSlide = false;
							}
						}

						// Only the row just before is compared, so a repeated SlideID is caught
						// only when the repeats are next to each other.
						prevSlideID = slideID;

						newSlide = new ImageSeriesSlide(
							seriesID,
							objectID,
							imageID,
							new CollectionKeyWrapper(
								db.getFieldByName("InstitutionID"),
								db.getFieldByName("CollectionID"),
								null),
						db.getIntegerFieldByName("Resolution"),
						slideBounds,
						viewPosition,
						totalSize,
						enabled,
						linkCount,
						null,
						maximized,
						minimized);

						debugOut("Slide " + curDisplayOrder + " -> objectID: " + newSlide.getObjectID(), 3);

						if (addSlide) {
							imageSeriesSlides.addElement(newSlide);
						}
					}

					db.next();
				}
			}
		} catch (Exception e) {
			debugOut("Exception in getImageSeries: " + e);
		}

		db.close();
		debugOutClean();

		return imageSeries;
	}



	/**
	 * Returns the corresponding objectID for a given imageID.
	 *
	 * @param	imageID	The ID of the image whose corresponding objectID is wanted.
	 * @return	The objectID that corresponds to the imageID specified. If the
	 * given imageID does not map to an objectID, then -1 is returned.
	 */
	public long getObjectID(long imageID)
	{
		DatabaseConnector db = getDatabaseConnector();
		long objectID = -1;

		try {
			// queries object map table
			SqlQueryGenerator gen = getQueryGenerator();
			gen.addTable(OBJECT_IMAGE_MAP_TABLE, "ObjectID");
			gen.appendToWhere("ImageID = " + imageID);
			db.setQuery(gen.getQuery());
			debugOut("Get Object ID query: \n" + db.getQuery());

			db.runQuery();

			// Only the first mapping is used when an image maps to several objects.
			if (db.more()) {
				objectID = db.getLongField("ObjectID");
			}
		} catch (Exception e) {
			debugOut("Exception in getObjectID(): " + e);
		}

		db.close();

		return objectID;
	}


	/**
	 * Returns a new database connector.
	 */
	protected DatabaseConnector getDatabaseConnector()
	{
		return DB_CONNECTOR_GENERATOR.getConnector(connectString);
	}


	/**
	 * Returns a new sql query generator.
	 */
	protected SqlQueryGenerator getQueryGenerator()
	{
		return new SqlQueryGenerator(	DATABASE_QUERY_MODE,
										DATABASE_GLOBALESCAPEDELIMITER,
										DATABASE_UNICODEFIELDPREFIX);
	}


	/**
	 * Main method to start the LegacyPresentationConverter.  No arguments are required.
	 */
	public static void main(String[] args)
	{
		System.out.println( "\nInsight (v3) Legacy Presentation Converter" );
		System.out.println( "Build of " + BUILD_DATE + "\n" );

		Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);

		// handle input arguments
		if (args.length >= 1) {
			// Arguments after a -cf filename pair are not read. If -cf is the last argument, the
			// default file is kept.
			for (int i=0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("/?")) {
					showHelp();
					System.exit(0);
				} else if (args[i].equalsIgnoreCase("-cf")
							|| args[i].equalsIgnoreCase("-configfile"))
				{
					// handle cases where an argument needs to be obtained
					if (args.length > i+1 && args[i+1] != null) {
						// PROPS_FILE has to be set before the converter is built, because the
						// constructor loads the file straight away.
						PROPS_FILE = args[++i];
					}
					break;
				}
			}
		}

		TrinityLegacyPresentationConverter converter = new TrinityLegacyPresentationConverter();

		converter.start();
	}


	/**
	 * Displays help information.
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
	 * Loads the properties for this program from the given configuration file.
	 *
	 * @param	propsFileName	The name of the configuration file to load from.
	 *
	 * @return	The configuration file as a Properties object.
	 * Terminates the program if the configuration file can't be read.
	 */
    protected static Properties loadProperties(String propsFileName)
	{
    	Properties props = new Properties();

    	try{
			debugOut("Configuration file is " + propsFileName + ".");
			// If props.load throws, the stream is not closed; the program then exits anyway.
			FileInputStream in = new FileInputStream(propsFileName);
			props.load(in);
			in.close();
		}
		catch(IOException e){
			// Output an error and exit the program.
			debugOut("Cannot read configuration file!");
			debugOut("Terminating due to configuration file problems.");
			// The program exits with status 0 even on this error.
			System.exit(0);
		}

    	return props;
    }


    /**
     * Prints debug info at the default debug level.
     * @param msg The debug message to print
     */
    public static void debugOut(String msg)
    {
        debugOut(msg, DEFAULT_DEBUG_LEVEL);
    }


    /**
     * Prints debug info using the given debug level.
     * @param msg The debug message to print
     * @param debugLevel The required debug level
     */
    public static void debugOut(String msg, int debugLevel)
    {
        Debug.debugOut("LPC: " + msg, debugLevel);
    }


    /**
     * Prints debug info at the default debug level w/o a carage return.
     * @param msg The debug message to print
     */
    public static void debugOutStay(String msg)
    {
        debugOutStay(msg, DEFAULT_DEBUG_LEVEL);
    }


    /**
     * Prints debug info using the given debug level w/o a carage return.
     * @param msg The debug message to print
     * @param debugLevel The required debug level
     */
    public static void debugOutStay(String msg, int debugLevel)
    {
        Debug.debugOutStay("LPC: " + msg, debugLevel);
    }


    /**
     * Clears the debug console line
     */
    public static void debugOutClean()
    {
        // Spaces followed by a carriage return overwrite the last line written by debugOutStay, so
        // leftover characters from a longer message are cleared.
        Debug.debugOutStay(PADDER + "\r", DEFAULT_DEBUG_LEVEL);
    }


}
