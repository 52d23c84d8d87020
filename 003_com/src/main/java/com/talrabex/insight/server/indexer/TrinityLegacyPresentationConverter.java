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
 * Tool that retrieves presentations from a Trinity database and saves them
 * to the file system.
 */

public class TrinityLegacyPresentationConverter
	implements InsightTableNames
{
	/** File name for this class to be used in multiple locations */
	public static final String CLASS_NAME =  "TrinityLegacyPresentationConverter";

	/** Component name. */
	public static final String COMPONENT_NAME = "Insight (v3) Legacy Presentation Converter";

	/** Component code to be used in setting display names and configuration file */
	public static final String COMPONENT_CODE = "LPC";

	/** The build date of this application. */
	public static final String BUILD_DATE =  "30Jul2010";

	/** String of white space used to clear the debug-to-screen -stay messages. */
	public static final String PADDER = "                                                                              ";

	/** Display delay for progress messages. */
	public static final long PROGRESS_DISPLAY_DELAY = 200;

	/** The string to use for connecting to the database if a configuration file does not contain a string to use. */
	public static String DEFAULT_CONNECT_STRING = "";

	/** The default Debug Level if one isn't set in the config file */
	public static int DEFAULT_DEBUG_LEVEL = 1;

	/** Default file name for the properties file */
	public static final String DEFAULT_PROPS_FILE = "InsightServer.dat";

	/** The base path of where we store presentations.*/
	public static final String DEFAULT_PRES_FILE_PATH = "Presentation-Files";

	/** Configuration file to use when running this application */
	public static String PROPS_FILE = DEFAULT_PROPS_FILE;

	//
	//
	//

	/**
	 * Configuration properties.
	 */
	protected Properties properties;

	/** How to get to a database we can use to grab information to convert */
	protected String connectString = DEFAULT_CONNECT_STRING;

	/** Base path for where we store presentation files */
	protected String presFilePath = DEFAULT_PRES_FILE_PATH;

	/** Our presentation file manager to write saved presentations to the file system */
	protected PresentationFileManager presFileManager;

	/*
	 * Table names.
	 */
	/** The full name of the table holding information about available groups */
	protected String GROUPS_TABLE = "IRGROUPS";

	/** The full name of the table holding the slide presentations */
	protected String IMAGE_SERIES_TABLE = "IRIMAGESERIES";

	/** The full name of the table holding slides in presentations */
	protected String IMAGE_SERIES_SLIDES_TABLE = "IRIMAGESERIESSLIDES";

	/** The full name of the table holding mappings between objectIDs and imageIDs. */
	protected String OBJECT_IMAGE_MAP_TABLE = "IROBJECTIMAGEMAP";

	/** The query mode passed to the sql query generator, read from the configuration file */
	protected int DATABASE_QUERY_MODE = 0;

	/** The escape delimiter to use for databases requiring a global escape character */
	protected String DATABASE_GLOBALESCAPEDELIMITER = null;

	/** The field prefix to use for identifying unicode field names to a database */
	protected String DATABASE_UNICODEFIELDPREFIX = null;

	/** The generator that is building our custom connector */
	protected DatabaseConnectorGenerator DB_CONNECTOR_GENERATOR;

	//
	// Constructor
	//
	/** Constructor */
	public TrinityLegacyPresentationConverter()
    {
		// Reads PROPS_FILE, which main must set before this object is built; a file that cannot be
		// read ends the process.
		properties = loadProperties(PROPS_FILE);
		DB_CONNECTOR_GENERATOR = DatabaseConnectorGenerator.getCustomGenerator(properties);

		connectString = properties.getProperty("DatabaseConnect", connectString);
		presFilePath = properties.getProperty("PresFilePath", presFilePath);

		GROUPS_TABLE = properties.getProperty("TableGroups", GROUPS_TABLE);
		IMAGE_SERIES_TABLE = properties.getProperty("TableImageSeries", IMAGE_SERIES_TABLE);
		IMAGE_SERIES_SLIDES_TABLE = properties.getProperty("TableImageSeriesSlides", IMAGE_SERIES_SLIDES_TABLE);
		OBJECT_IMAGE_MAP_TABLE = properties.getProperty("TableObjectImageMap", OBJECT_IMAGE_MAP_TABLE);

		// Setup our SQL drivers.
		try
		{
			// A non-numeric DatabaseQueryMode is ignored and the default of 0 is kept.
			DATABASE_QUERY_MODE = Integer.parseInt(properties.getProperty("DatabaseQueryMode", DATABASE_QUERY_MODE + ""));
        }
        catch(Exception exc) {}
		if( properties.getProperty("GlobalEscapeDelimiter") != null )
		{
			DATABASE_GLOBALESCAPEDELIMITER = properties.getProperty("GlobalEscapeDelimiter");
		}
		if( properties.getProperty("UnicodeFieldPrefix") != null )
		{
			DATABASE_UNICODEFIELDPREFIX = properties.getProperty("UnicodeFieldPrefix");
		}

		// Setup the debug mode
		try
		{
			// A missing DebugLevel gives a null string, which makes parseInt throw
			// NumberFormatException; this is caught, so the level set in main stays in force.
			int debugLevel = Integer.parseInt(properties.getProperty("DebugLevel"));
			Debug.setDebugLevel(debugLevel);
		}
		catch(NumberFormatException nfexc) {}
		// Built last so that it uses the PresFilePath value read from the file.
		presFileManager = new PresentationFileManager(presFilePath);
	}

	/**
	 * Reads everything first and saves afterwards: first every group's series are read into
	 * memory, then each group's series are written out.
	 */
	public void start()
	{
		debugOut("");
		debugOut("Locating target groups...");
		Vector targetGroups = getGroups();

		// Add the imageseries to the groups.
		debugOut("");
		debugOut("Retrieving presentations for " + targetGroups.size() + " group(s).");
		for(int i=0; i<targetGroups.size(); i++)
		{
			TrinityGroupPresentations tgp = (TrinityGroupPresentations)targetGroups.elementAt(i);
			debugOut("Getting presentations for [" + tgp.getGroupInfo().getGroupName() + ", " + tgp.getGroupInfo().getGroupID() + "].");

			Vector imageSeriesIDs = tgp.getImageSeriesIDs();
			for(int j=0; j<imageSeriesIDs.size(); j++)
			{
				int seriesID = ((Integer)imageSeriesIDs.elementAt(j)).intValue();

				ImageSeries series = getImageSeries(seriesID);
				if(series != null)
					tgp.addImageSeries(series);
				else
					debugOut("Unable to retrieve presentation for [group: " + tgp.getGroupInfo().getGroupName() + ", seriesID: " + seriesID + "].");
			}
		}

		// Save the presentations to the appropriate location in the file system.
		debugOut("");
		debugOut("Saving presentations to the file system in folder " + presFilePath);
		for(int i=0; i<targetGroups.size(); i++)
		{
			TrinityGroupPresentations tgp = (TrinityGroupPresentations)targetGroups.elementAt(i);
			debugOut("");
			debugOut("Saving presentations for [" + tgp.getGroupInfo().getGroupName() + ", " + tgp.getGroupInfo().getGroupID() + "].");

			Vector imageSerieses = tgp.getImageSerieses();
			for(int j=0; j<imageSerieses.size(); j++)
			{
				ImageSeries series = (ImageSeries)imageSerieses.elementAt(j);

				// The group ID is stamped on each series just before saving, because the series
				// queries do not set it.
				series.setGroupID(tgp.getGroupInfo().getGroupID());
				boolean saved = presFileManager.savePresentation(series);
				if(saved)
					debugOut("\t-presentation [" + series.getSeriesName() + ", " + series.getImageSeriesID() + "] successfully saved.");
				else
					debugOut("\t-presentation [" + series.getSeriesName() + ", " + series.getImageSeriesID() + "] was not saved.");
			}
		}
	}

	/**
	 * Returns a list of groups from the database.
	 *
	 * @return Vector containing TrinityGroupPresentations objects.
	 */
	protected Vector getGroups()
	{
		DatabaseConnector dbConnector = getDatabaseConnector();
		Vector groups = new Vector();
		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable(GROUPS_TABLE, null, new String[] {"*"});
			sqlGen.addTable(IMAGE_SERIES_TABLE, null, new String[] {"ImageSeriesID"});

			sqlGen.addJoin(GROUPS_TABLE, IMAGE_SERIES_TABLE, "GroupID", 0);

			// Only groups whose GroupType is 2 are selected.
			sqlGen.appendToWhere(GROUPS_TABLE + ".GroupType = " + 2);
			sqlGen.addOrderBy(GROUPS_TABLE, "GroupID");

			dbConnector.setQuery(sqlGen.getQuery());
			debugOut("Groups query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			// Gather group infos
			TrinityGroupPresentations tgp = null;
			// Rows are ordered by GroupID, so a change of GroupID starts a new group. Each row
			// holds one ImageSeriesID to be appended to the current group, through the join on
			// GroupID.
			int lastGroupID = -1;
			// With no rows, an empty Vector is returned, and start then prints zero groups and
			// saves nothing.
			if( dbConnector.more() )
			{
				while(dbConnector.more())
				{
					// Gather info
					int groupID = dbConnector.getIntegerFieldByName("GroupID");
					// init
					if( (tgp == null) || (groupID != lastGroupID) )
					{
						GroupInformation gi = new GroupInformation();
						gi.setGroupName(dbConnector.getFieldByName("Name"));
						gi.setGroupID(groupID);

						debugOutClean();
						debugOutStay("[Found Group, Name: " + gi.getGroupName() + ", ID: " + gi.getGroupID() + "]\r");
						tgp = new TrinityGroupPresentations(gi);
						groups.addElement(tgp);
					}

					// Add the image series ID.
					tgp.addImageSeriesID(dbConnector.getIntegerFieldByName("ImageSeriesID"));

					lastGroupID = groupID;
					dbConnector.next();
				}
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getGroups(): " + exc);
		}
		// Closed on both the success and exception paths, because the catch block swallows the
		// error.
		dbConnector.close();
		debugOutClean();
		return groups;
	}

	/**
	 * Gets an presentation from a series ID.
	 *
	 * @param seriesID the series ID to get the presentation for.
	 * @return ImageSeries object populated from the database.
	 */
	public ImageSeries getImageSeries(int seriesID)
	{
		boolean addThisIss;
		long previousSlideID;
		ImageSeries imageSeries = null;
		DatabaseConnector dbConnector = getDatabaseConnector();
		try
		{
			SqlQueryGenerator sqlGen = getQueryGenerator();
			sqlGen.addTable(IMAGE_SERIES_TABLE, "*");

			sqlGen.appendToWhere("ImageSeriesID = " + seriesID);

			dbConnector.setQuery(sqlGen.getQuery());
			debugOut( "Image series name query: \n" + dbConnector.getQuery(), 3);

			dbConnector.runQuery();

			if( dbConnector.more() )
			{
				String seriesName = dbConnector.getFieldByName("SeriesName");
				// An empty series name is stored as null, so the name is either null or non-empty.
				if(seriesName != null && seriesName.length() == 0) seriesName = null;

				imageSeries = new ImageSeries(seriesName, seriesID);
				debugOutClean();
				debugOutStay("[Found presentation, Name: " + seriesName + ", ID: " + seriesID + "]\r");

				Vector slideVector = imageSeries.getSlideVector();

				// Iterate the ImageSeriesSlides.
				dbConnector.close();
				sqlGen.clear();
				sqlGen.addTable(IMAGE_SERIES_SLIDES_TABLE, "*");
				sqlGen.appendToWhere("ImageSeriesID = " + seriesID);
				sqlGen.addOrderBy(IMAGE_SERIES_SLIDES_TABLE, "DisplayOrder");
				dbConnector.setQuery(sqlGen.getQuery());
				debugOut("Image series query: \n" + dbConnector.getQuery(), 3);

				dbConnector.runQuery();
				int previousDisplayOrder = -1;
				previousSlideID = -1;

				while(dbConnector.more())
				{
					int displayOrder = dbConnector.getIntegerFieldByName("DisplayOrder");
					// Rows come back ordered by DisplayOrder, so any row whose DisplayOrder is not
					// greater than the last accepted one is a duplicate and is skipped. The first
					// row always passes because previousDisplayOrder starts at -1.
					if(displayOrder > previousDisplayOrder)
					{
						debugOutClean();
						debugOutStay("[Reading slide: " + displayOrder + ", PresName: " + seriesName + ", PresID: " + seriesID + "]\r");

						previousDisplayOrder = displayOrder;

						boolean enabled = (dbConnector.getIntegerFieldByName("Enabled") == 1);
						int linkage = dbConnector.getIntegerFieldByName("LinkCount");
						boolean maximized = (dbConnector.getIntegerFieldByName("Maximized") == 1);
						boolean minimized = (dbConnector.getIntegerFieldByName("Minimized") == 1);
						Dimension totalSize = new Dimension(dbConnector.getIntegerFieldByName("TotalWidth"), dbConnector.getIntegerFieldByName("TotalHeight"));
						// A stored width and height of -1 together mean "no size", and the slide
						// then gets null. A single -1 keeps the Dimension, for example (-1, 480)
						// stays as it is.
						if(totalSize.width == -1 && totalSize.height == -1) totalSize = null;
						Rectangle windowRect = new Rectangle(dbConnector.getIntegerFieldByName("XPosition"), dbConnector.getIntegerFieldByName("YPosition"), dbConnector.getIntegerFieldByName("Width"), dbConnector.getIntegerFieldByName("Height"));
						// Only when both width and height are -1 does the rectangle become null;
						// the X and Y positions are not checked.
						if(windowRect.width == -1 && windowRect.height == -1) windowRect = null;
						Point viewportPoint = new Point(dbConnector.getIntegerFieldByName("ViewLeft"), dbConnector.getIntegerFieldByName("ViewTop"));
						// A viewport of (-1, -1) becomes null; any other pair, such as (-1, 0), is
						// kept.
						if(viewportPoint.x == -1 && viewportPoint.y == -1) viewportPoint = null;

						addThisIss = true;	// Default to true.

						int slideID = dbConnector.getIntegerFieldByName("SlideID");
						long objectID = dbConnector.getLongField("ObjectID");
						long imageID = dbConnector.getLongField("ImageID");
						if(objectID == 0) // Object ID is invalid.
						{
							objectID = getObjectID(imageID);	// Look up the objectID from the object/image map.
							if(slideID == previousSlideID)
							{
								addThisIss = false;	// Skip repeated rows for the same slide.
							}
						}
						// Tracks the SlideID of every accepted row, including rows that were not
						// added, so that consecutive duplicates are caught in the zero-ObjectID
						// branch above.
						previousSlideID = slideID;

						ImageSeriesSlide slide = new ImageSeriesSlide(
							seriesID, objectID, imageID,
							new CollectionKeyWrapper(dbConnector.getFieldByName("InstitutionID"), dbConnector.getFieldByName("CollectionID"), null),
							dbConnector.getIntegerFieldByName("Resolution"),
							windowRect, viewportPoint, totalSize,
							enabled, linkage, null,
							maximized, minimized
						);

						debugOut("Slide " + displayOrder + " -> objectID: " + slide.getObjectID(), 3);

						if(addThisIss) // Add the slide to the presentation.
						{
							slideVector.addElement(slide);
						}
					} // if displayOrder greater than previous
					dbConnector.next();
				}// END while more slides
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getImageSeries: " + exc);
		}

		dbConnector.close();
		debugOutClean();

		// Null only when no row matches seriesID or the first query fails; start then logs the
		// series and skips it.
		return imageSeries;
	}

	/**
	 * Gets an objectID from an imageID.
	 *
	 * @param imageID the imageID to map to an objectID.
	 * @return long containing the objectID, or -1 if errored.
	 */
	public long getObjectID(long imageID)
	{
		DatabaseConnector databaseConnector = getDatabaseConnector();
		SqlQueryGenerator sqlGen;
		long objectID = -1;
		try
		{
			sqlGen = getQueryGenerator();
			sqlGen.addTable(OBJECT_IMAGE_MAP_TABLE, "ObjectID");
			sqlGen.appendToWhere("ImageID = " + imageID);
			databaseConnector.setQuery(sqlGen.getQuery());
			debugOut("Get Object ID query: \n" + databaseConnector.getQuery());
			databaseConnector.runQuery();

			if( databaseConnector.more() )
			{
				objectID = databaseConnector.getLongField("ObjectID");
			}
		}
		catch(Exception exc)
		{
			debugOut("Exception in getObjectID(): " + exc);
		}
		databaseConnector.close();
		// Returns -1 when no mapping row exists or the query fails; the slide is then built with
		// objectID -1.
		return objectID;
	}

	/**
	 * Returns an available database connector to use.
	 */
	protected DatabaseConnector getDatabaseConnector()
	{
		return DB_CONNECTOR_GENERATOR.getConnector(connectString);
	}

	/**
	 * Returns an acceptable instance of a sql query generator that we can use.
	 */
	protected SqlQueryGenerator getQueryGenerator()
	{
		return new SqlQueryGenerator(DATABASE_QUERY_MODE, DATABASE_GLOBALESCAPEDELIMITER, DATABASE_UNICODEFIELDPREFIX);
	}

	//
	// Static Methods
	//
	/**
	 * Start the action.
	 *
	 * @param args Command line args passed in:  /?, -cf and -configfile are accepted.
	 */
	public static void main(String[] args)
	{
		System.out.println("\n" + COMPONENT_NAME);
		System.out.println("Build of " + BUILD_DATE + "\n");
		Debug.setDebugLevel(DEFAULT_DEBUG_LEVEL);

        // Deal with command line parameters
        if(args.length >= 1)
        {
            for(int argPosition = 0; argPosition < args.length; argPosition++)
            {
                if(args[argPosition].equalsIgnoreCase("/?")) // show help
                {
                    showHelp();
                    System.exit(0);
                }
                else if(args[argPosition].equalsIgnoreCase("-cf") || args[argPosition].equalsIgnoreCase("-configfile"))	// configuration file
                {
                    // A trailing -cf with no file name leaves the default file in place.
                    if(args.length > argPosition + 1 && args[argPosition+1] != null)
                    {
                        argPosition++;
                        PROPS_FILE = args[argPosition];
                    }
                    // Argument parsing stops after the first -cf or -configfile, so any later
                    // arguments, even /?, are ignored.
                    break;
                }
            }
        }

		TrinityLegacyPresentationConverter tlpc = new TrinityLegacyPresentationConverter();
		tlpc.start();
	}

	/**
	 * Prints command syntax of the converter.
	 */
	protected static void showHelp()
	{
		System.out.println("Command syntax:");
		System.out.println("");
		System.out.println(CLASS_NAME + " [/?] [[-cf] | [-configfile] filename]");
		System.out.println("");
		System.out.println("/?\t\t- show switches.");
		System.out.println("-cf\t\t- specify the configuration file to use.");
		System.out.println("-configfile\t- same as -cf.");
		System.out.println("");
		System.out.println("NOTE: The default configuration file is " + DEFAULT_PROPS_FILE + ".");
	}

	/**
	 * Loads properties from a file specified.
	 *
	 * @param filename File name to load properties from
	 */
	protected static Properties loadProperties(String filename)
	{
		Properties toReturn = new Properties();
		FileInputStream fis;
		try
		{
			debugOut("Configuration file is " + filename + ".");
			fis = new FileInputStream(filename);

			// Load properties and close file
			toReturn.load(fis);
			fis.close();
		}
		catch (IOException ioexc)
		{
			debugOut("Cannot read configuration file!");
			debugOut("Terminating due to configuration file problems.");
			// Exits with status 0 even though this is a failure, so callers cannot tell it apart
			// from a normal run by the exit code.
			System.exit(0);
		}
		return toReturn;
	}

	// static debug out methods
	public static void debugOut(String text)	{ debugOut(text, DEFAULT_DEBUG_LEVEL); }
	public static void debugOut(String text, int level)
	{
		Debug.debugOut(COMPONENT_CODE + ": " + text, level);
	}
	public static void debugOutStay(String text)	{ debugOutStay(text, DEFAULT_DEBUG_LEVEL); }
	public static void debugOutStay(String text, int level)
	{
		Debug.debugOutStay(COMPONENT_CODE + ": " + text, level);
	}
	/** Blanks out the current -stay message line. */
	public static void debugOutClean()
	{
		// Overwrites the current -stay line with spaces and returns to the start of the line with
		// a carriage return. Messages longer than PADDER are not fully cleared.
		Debug.debugOutStay(PADDER + "\r", DEFAULT_DEBUG_LEVEL);
	}

}
