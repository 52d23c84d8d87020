package com.talrabex.insight.client;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Class that contains constants that are used across multiple insight client classes
 */
public class InsightConstants {

    //Holds information on the product release
    public static final String
    PRODUCT_NAME = "Insight v6.0",
    PRODUCT_NAME_STUDIO = "Insight Studio v6.0",
    RELEASE_NAME = InsightVersion.releaseName();

    //Root dir for any application files
    public static final String LUNA_DIR = "SelmeVia";


    //Where locale files should be placed
    public static final String LOCALE_DIR = ".Locale-Files";

    //What debug importance level to default to.
    public static final int DEFAULT_DEBUG_IMPORTANCE = 2;

    //Determines what toolbars / menus / buttons are displayed or hidden
    public static final boolean
    SINGLE_WINDOW_MODE = false; //Indicates whether or not to only ever display a
                                //single media viewer window

    public static boolean MULTI_VIEWS_ENABLED = true, //Indicates whether or not to allow
                                                      //multiple images to be displayed in
                                                      //a single viewer window

    MULTI_PAGE_DOCUMENTS_ENABLED = true, //True if Insight supports multiple page PDF documents
    AUDIO_ENABLED = true,        //True if Insight supports audio files
    VIDEO_ENABLED = true,        //True if Insight supports video files
    QTVR_ENABLED = true,         //True if Insight supports image panorama (QTVR) files
    MISC_ENABLED = true,         //True if Insight supports any miscellaneous files
    LINKS_ENABLED = true,        //True if various link capabilities should be available
    MEASUREMENT_SCALING_ENABLED = true;//True if image measurement scaling should be supported

    //Screen metric for the viewable area of the screen
    public static int VIEWABLE_SCREEN_METRIC = 4;

    //The pixel width and height of the viewable area of the screen.
    public static float
    VIEWABLE_SCREEN_WIDTH = 0,
    VIEWABLE_SCREEN_HEIGHT = 0;

    //Determines whether or not to allow the multiple selection of collections.
    public static final boolean MULTI_COLLECTION_SELECTION_ENABLED = true;

    //A reference to the base application class.
    //This should be pointed to an object that implements the InsightCore interface.
    public static InsightCore main = null;

    //Indicates whether to use a resource bundle for text retrieval or not.
    public static boolean USE_RESOURCE_BUNDLE = true;

    //Thumbnail sizes.  If changing the number of sizes, increment or decrement IMAGE_RESOLUTIONS as well
    public static final int IMAGE_RESOLUTIONS = 9;
    /**
     * Index into SIZES for thumbnails, which is 96x96.
     */
    public static final int THUMBNAIL_RESOLUTION = 0;
    /**
     * Index into SIZES for previews, which is 192x192.
     */
    public static final int PREVIEW_RESOLUTION = 1;
    /**
     * Read once, when the class loads, so it does not follow later display changes.
     * Toolkit.getScreenSize throws HeadlessException when no display is available, which makes
     * loading this class fail on a headless system.
     */
    public static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    /**
     * The length comes from IMAGE_RESOLUTIONS. Any slot the static block does not fill stays null.
     */
    public static final Dimension[] SIZES = new Dimension[IMAGE_RESOLUTIONS];

    static {
        // Each size is square and double the one before it, so entry n is 96 * 2^n. For example,
        // entry 8 is 96 * 256 = 24576. Keep them ascending so the index works as a resolution
        // level.
        SIZES[0] = new Dimension(96,96);
        SIZES[1] = new Dimension(192,192);
        SIZES[2] = new Dimension(384,384);
        SIZES[3] = new Dimension(768,768);
        SIZES[4] = new Dimension(1536,1536);
        SIZES[5] = new Dimension(3072,3072);
        SIZES[6] = new Dimension(6144,6144);
        SIZES[7] = new Dimension(12288,12288);
        SIZES[8] = new Dimension(24576,24576);
    }

    //Available presentation resolutions for export.  If changing the number of sizes, change EXPORT_PRESENTATION_RESOLUTIONS accordingly.
    public static final int EXPORT_PRESENTATION_RESOLUTIONS = 8;
    /**
     * The length comes from EXPORT_PRESENTATION_RESOLUTIONS. Any slot left unset stays null.
     */
    public static final Dimension[] EXPORT_PRESENTATION_SIZES = new Dimension[EXPORT_PRESENTATION_RESOLUTIONS];

    static {
        // Ordered by width, then height. Not all entries are 4:3: 1280x1024 is 5:4 and 1600x1024
        // is wider still.
        EXPORT_PRESENTATION_SIZES[0] = new Dimension(640,480);
        EXPORT_PRESENTATION_SIZES[1] = new Dimension(800,600);
        EXPORT_PRESENTATION_SIZES[2] = new Dimension(1024,768);
        EXPORT_PRESENTATION_SIZES[3] = new Dimension(1152,864);
        EXPORT_PRESENTATION_SIZES[4] = new Dimension(1280,960);
        EXPORT_PRESENTATION_SIZES[5] = new Dimension(1280,1024);
        EXPORT_PRESENTATION_SIZES[6] = new Dimension(1600,1024);
        EXPORT_PRESENTATION_SIZES[7] = new Dimension(1600,1200);
    }

    //Indicates where the java group files are located.
    public static String GROUP_FILE_PATH =
        InsightUtilities.getUserHomeDirFilepath("Group-Files", LUNA_DIR);

    //Indicates the maximum number of subfolders allowed in any particular group
    public static int MAX_GROUP_FOLDER_DEPTH = 5;


    //Indicates where the collection thumbnails and tree graphics are loaded from
    public static String COLLECTION_IMAGES_PATH =
        InsightUtilities.getUserHomeDirFilepath("collection-images", LUNA_DIR);


    //Indicates where the java link files are located.
    public static String LINK_FILE_PATH =
        InsightUtilities.getUserHomeDirFilepath("Link-Files", LUNA_DIR);

    //Indicates where the theme XML files are located.
    public static String THEME_FILE_PATH =
        InsightUtilities.getUserHomeDirFilepath("Theme-Files", LUNA_DIR);

    //Indicates where the collection definition xml metadata files are loaded from
    public static String COLLECTION_DATA_PATH =
	    InsightUtilities.getUserHomeDirFilepath("Collection-Files", LUNA_DIR);

    //Indicates whether the app should make a best guess to upsample
    //images or whether it should merely fall back to scaling images
    //up until it realistically can't get any bigger.
    public static boolean RESAMPLE_DURING_RESIZE = true;

    //Control available misc file extensions
    public static String[] MISC_FILE_EXTS = CoreConstants.DEFAULT_MISC_FILE_EXTS;

	//LAS functionality urls
    public static String
        LAS_LOGIN_URL = null,
        LAS_SCHEDULE_URL = null,
        LAS_THEME_UPLOAD_URL = null;
        
    /**
     * These flags are not final, so the values here are only starting values that can be
     * reassigned at runtime.
     */
    public static boolean //Indicates whether or not ForJava was found
    QUICKTIME_FORJAVA_INSTALLED = false,//installed on the system
    USE_EXTERNAL_MULTIMEDIA_VIEWER = true,//Indicates whether or not to use an external viewer for multimedia content
    QUICKTIME_EXTERNAL_INSTALLED = false;//Indicates whether or not QuickTime Player was found

    /**
     * A final String initialized with a literal is a compile-time constant, so it is copied into
     * classes that use it. Changing it means recompiling those classes too.
     */
    public static final String //Indicates where to go for help
    QUICKTIME_INSTALL_HELP_URL = "http://www.vendor.example/support/getquicktimeforjava.html";
    
    //Indicates the path to QuickTime's installation directory
    public static String QUICKTIME_INSTALLDIR = null;

    //Holds the QuickTime version if possible
    public static double QUICKTIME_VERSION = 0.0;

    //Indicates which platform the client is executing on.
    public static boolean
    EXECUTING_ON_WINDOWS = CoreConstants.EXECUTING_ON_WINDOWS,
    EXECUTING_ON_MACINTOSH = CoreConstants.EXECUTING_ON_MACINTOSH,
    EXECUTING_ON_MAC_OS_X = CoreConstants.EXECUTING_ON_MAC_OS_X;
    public static boolean MAC_MEMORY_NOTICE_ENABLED = false;

    //Indicates what java virtual machine (JVM) version this user is running.
    //Assume 1.4.0 if nothing better.
    public static final int JVM_1_1_6 = 116;
    /**
     * Versions are coded as digits, so 1.1.8 becomes 118 and 1.4.0 becomes 140. This keeps newer
     * versions numerically larger, so checks such as JVM_VERSION >= JVM_1_4_0 compare in release
     * order.
     */
    public static final int JVM_1_1_8 = 118;
    public static final int JVM_1_2_0 = 120;
    public static final int JVM_1_3_0 = 130;
    public static final int JVM_1_4_0 = 140;
    public static final int JVM_1_5_0 = 150;
    public static final int JVM_1_6_0 = 160;
    /**
     * Not final. Starts at 1.4.0 and keeps that value unless something reassigns it.
     */
    public static int JVM_VERSION = JVM_1_4_0;

    //Print specific information for keeping track of last used values
    public static Properties PRINT_PREFERENCES = new Properties();

    //Indicates the height of the WINDOWS task bar if applicable constant
    public static final int WINNT_TASK_BAR_HEIGHT = 27;

    //Maximum number of results to allow to be saved as a static group.
    public static final int SAVE_RESULTS_AS_GROUP_MAX = 1000;
    /**
     * The first four icons below are loaded as "images/" plus these names. Renaming one here
     * changes which file that icon loads.
     */
    public static final String
    AUDIO_IMAGE_NAME = "audio-thumbnail.gif",
    VIDEO_IMAGE_NAME = "video-thumbnail.gif",
    QTVR_IMAGE_NAME = "qtvr-thumbnail.gif",
    MISC_IMAGE_NAME = "misc-thumbnail.gif";

    //Used during new group creation
    public static String GROUPNAME_VALID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "1234567890-_.:&[]{}()~@$# ";

    public static boolean DEPLOY_DIRECTOR_LAUNCH = false; //Indicates whether to perform AppletViewer launch or not

    //***I M A G E S
    public final static ImageIcon
    INSIGHT_ICON = CoreUtilities.getIcon("images/insight-icon.gif"),
    NO_IMAGE = CoreUtilities.getIcon("images/noimage.gif"),
    PLACEHOLDER_IMAGE = CoreUtilities.getIcon("images/placeholderimage.gif"),
    AUDIO_THUMB_IMAGE = CoreUtilities.getIcon("images/" + AUDIO_IMAGE_NAME),
    AUDIO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-mini-thumbnail.gif"),
    AUDIO_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-large-thumbnail.gif"),
    VIDEO_THUMB_IMAGE = CoreUtilities.getIcon("images/" + VIDEO_IMAGE_NAME),
    VIDEO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/video-mini-thumbnail.gif"),
    VIDEO_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/video-large-thumbnail.gif"),
    QTVR_THUMB_IMAGE = CoreUtilities.getIcon("images/" + QTVR_IMAGE_NAME),
    QTVR_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-mini-thumbnail.gif"),
    QTVR_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-large-thumbnail.gif"),
    MISC_THUMB_IMAGE = CoreUtilities.getIcon("images/" + MISC_IMAGE_NAME),
    PRESENTATION_THUMB_IMAGE = CoreUtilities.getIcon("images/presentation-thumbnail.gif"),
    PASSIVE_VIDEO_ICON = CoreUtilities.getIcon("images/passive-video-icon.gif"),
    ROLLOVER_VIDEO_ICON = CoreUtilities.getIcon("images/rollover-video-icon.gif"),
    PASSIVE_AUDIO_ICON = CoreUtilities.getIcon("images/passive-audio-icon.gif"),
    ROLLOVER_AUDIO_ICON = CoreUtilities.getIcon("images/rollover-audio-icon.gif"),
    PASSIVE_QTVR_ICON = CoreUtilities.getIcon("images/passive-qtvr-icon.gif"),
    ROLLOVER_QTVR_ICON = CoreUtilities.getIcon("images/rollover-qtvr-icon.gif"),
    PASSIVE_MISC_ICON = CoreUtilities.getIcon("images/passive-misc-icon.gif"),
    ROLLOVER_MISC_ICON = CoreUtilities.getIcon("images/rollover-misc-icon.gif");
    //***I M A G E S
}
