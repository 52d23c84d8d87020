package com.talrabex.insight.client;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

/**
 * Contains setup information for Insight Collections.
 */
public class DefaultCollectionConfiguration
{
    // general license levels
    public static int EXPORT_MAX_RESOLUTION = 4;
    /**
     * Print output has its own resolution cap, kept apart from EXPORT_MAX_RESOLUTION above; both
     * are public static and not final, so a collection's setup may overwrite them.
     */
    public static int PRINT_RESOLUTION = 4;

    /**
     * Editor and export privileges start off; a licensed collection turns them on by assigning
     * these fields.
     */
    public static boolean OBJECT_EDITOR_PRIV = false;
    public static boolean VOCAB_EDITOR_PRIV = false;
    public static boolean HTML_EXPORT_PRIV = false;
    public static boolean SAVE_DB_GROUPS_PRIV = false;
    public static boolean DELETE_DB_GROUPS_PRIV = false;

    public static boolean MVI_PRIV = false;
    public static boolean LINK_PRIV = false;

    /**
     * Upper bound on the resolution level a viewer may open; the default view level below sits
     * under it.
     */
    public static int MAX_VIEWABLE_SIZE = 8;
    /**
     * Presentation export gets a lower cap than general export, 2 against 4.
     */
    public static int PRESENTATION_EXPORT_MAX_RESOLUTION = 2;

    // general collection-specific ui values
    public static String FUZZY_DATE_HELP_TEXT = "";  // Overwrite in subclass!
    /**
     * Shown as the collection's name wherever a subclass has not replaced it.
     */
    public static String COLLECTION_NAME = "Default"; // Overwrite in subclass!

    public static boolean KEYWORDS_FIELD_SEARCHING = false;

    /**
     * Both values are codes read by the image display code; only their defaults are set here.
     */
    public static int IMAGE_SCALE_MODE = 2;
    public static int DEFAULT_VIEW_RESOLUTION = 2;
    /**
     * Pixel layout of thumbnails in the group window: insets from the top-left corner and gaps
     * between items.
     */
    public static int GROUP_TOP_INSET = 10;
    public static int GROUP_LEFT_INSET = 15;
    public static int GROUP_SPACING_H = 12;
    public static int GROUP_SPACING_V = 12;
    public static int MENU_X_POSITION = 8;


    /**
     * With 3 windows staggered by 16 pixels, the third window sits 32 pixels right of and below
     * the first.
     */
    public static int MAXIMUM_WINDOWS = 3;                  // the max number of open image/wall-of-thumbnail windows at one time
    public static int INTERWINDOW_SPACING = 16;             // the space in pixels between staggered windows, horizontally and vertically
    public static Dimension MINIMUM_IMAGE_WINDOW_SIZE = new Dimension(50, 50);

    /**
     * Larger values make background dragging move farther per mouse movement.
     */
    public static int DRAG_SPEED_COEFFICIENT = 2;                           // this value determines how fast the drag background method works

    // whether the group window comes up in read-only mode or not
    public static boolean INITIAL_GROUP_RONLY = true;

    /**
     * Both help entries point at the same page until a collection assigns its own.
     */
    public static String HELP_GROUP = "http://help.example/support/5_6/insight/en/index.html";
    public static String HELP_IMAGE = "http://help.example/support/5_6/insight/en/index.html";

    //***** Client/Server changeable values

    // how many images can be loading at the same time
    public static int SIMULTANEOUS_IW_LOADS = 2;

    // how many group window images can be loading at the same time
    public static int SIMULTANEOUS_GW_LOADS = 5;

    /**
     * Pixels added to widths when running on a Macintosh.
     */
    public static int MACINTOSH_WIDTH_ADJUSTMENT = 18;

    // the initial activity code for the collection ("MVI" "Group" or "Artist")
    public static int INITIAL_ACTIVITY = 1;

    // if INITIAL_ACTIVITY is "Groups", and this field is non-null it must be a DIMS unique_name.
    public static String INITIAL_GROUP_OPEN = "";

    // whether to display or hide the 'Artist Stories' button on the Search Panel, only applicable to clients
    // who are using secondary keys (Artist ID and Object ID) to query collection data
    public static boolean DISPLAY_ARTIST_STORIES = false;

    //***** Values for the progress bar in a key collection

    // positional x-axis offset of vertical progress bar on side of key coll. default image
    public static int VERTICAL_BAR_X = 314;
    // positional y-axis offset of horizontal progress bar on side of key coll. default image
    public static int HORIZONTAL_BAR_Y = 120;

    //***** Values relating to the key collection default image

    // background color to use for key collection default image
    public static Color BACKGROUND_COLOR = new Color(0x33, 0x33, 0x33);
    // background image to use for key collection default image
    public static String BACKGROUND_IMAGE = "collection-images/back.gif";

    // image URL used in collection selection mode
    public static String MULTIPLE_COLLECTION_URL = BACKGROUND_IMAGE;
    // background color when presenting collection names in random selection image
    public static Color MULTIPLE_COLLECTION_COLOR = new Color(0x33, 0x33, 0x33);

    /**
     * Size threshold at which thumbnails switch to the large form.
     */
    public static int LARGE_THUMBNAIL_THRESHOLD = 4;

    // this value determines whether a "search results" button will appear in the
    //  Group Window or not
    public static Vector INITIAL_SEARCH_CRITERIA = null;

    /**
     * A short description of this Insight Collection.
     */
    public static String SHORT_DESCRIPTION = "";

    /**
     * The URL of a web page that should be used for further information on this Insight Collection's default
     * landing page.
     */
    public static String LONG_DESCRIPTION_URL = "";
}
