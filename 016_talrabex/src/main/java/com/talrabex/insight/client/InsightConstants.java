/*
 * Holds application-wide settings as static fields that other classes read directly. Final fields
 * are fixed values; the non-final ones start with defaults that other code may reassign at run
 * time. Several fields are computed when the class first loads: the release name, the per-user
 * folder paths, the platform flags and every icon. The first access to any field therefore
 * triggers those calls. The two static blocks fill the image-size and export-size tables after the
 * counts that size those arrays have been set.
 */
package com.talrabex.insight.client;

import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.InsightVersion;

import java.awt.Dimension;
import java.util.Properties;

import javax.swing.ImageIcon;

public class InsightConstants {
    public static final String PRODUCT_NAME = "Insight v5.6";
    public static final String PRODUCT_NAME_STUDIO = "Insight Studio v5.6";
    
    /**
     * Evaluated once at class load, so it keeps whatever InsightVersion.releaseName() returned at
     * that moment.
     */
    public static final String RELEASE_NAME = InsightVersion.releaseName();

    /**
     * Passed as the second argument to each getUserHomeDirFilepath call below, so all of those
     * folders share it.
     */
    public static final String LUNA_DIR = "SelmeVia";
    public static final String LOCALE_DIR = ".Locale-Files";

    public static final int DEFAULT_DEBUG_IMPORTANCE = 2;

    /**
     * Final, so it cannot be switched at run time, unlike MULTI_VIEWS_ENABLED and the other
     * feature flags that follow.
     */
    public static final boolean SINGLE_WINDOW_MODE = false;
    public static boolean MULTI_VIEWS_ENABLED      = true;

    public static boolean MULTI_PAGE_DOCUMENTS_ENABLED = true;

    public static boolean AUDIO_ENABLED     = true;
    public static boolean VIDEO_ENABLED     = true;
    public static boolean QTVR_ENABLED      = true;
    public static boolean MISC_ENABLED      = true;
    public static boolean LINKS_ENABLED     = true;

    public static boolean MEASUREMENT_SCALING_ENABLED = true;
    /**
     * Width and height start at 0 and keep that value until other code assigns them.
     */
    public static int VIEWABLE_SCREEN_METRIC = 4;
    public static float VIEWABLE_SCREEN_WIDTH = 0;
    public static float VIEWABLE_SCREEN_HEIGHT = 0;

    public static final boolean MULTI_COLLECTION_SELECTION_ENABLED = true;
    
    /**
     * Null until assigned.
     */
    public static InsightCore main;

    public static boolean USE_RESOURCE_BUNDLE = true;

    public static final int IMAGE_RESOLUTIONS = 9;

    /**
     * These index into SIZES: THUMBNAIL_RESOLUTION 0 selects 96 x 96 and PREVIEW_RESOLUTION 1
     * selects 192 x 192.
     */
    public static final int THUMBNAIL_RESOLUTION = 0;
    public static final int PREVIEW_RESOLUTION = 1;

    //screen resolution
    public static Dimension screenSize = null;

    //Image Sizes
    public static final Dimension[] SIZES = new Dimension[IMAGE_RESOLUTIONS];
    static  {
      // Each side doubles from one index to the next, from 96 at index 0 to 24576 (96 x 2^8) at
      // index 8. That fills exactly the IMAGE_RESOLUTIONS = 9 slots. Adding a size means raising
      // that count too, or the write throws ArrayIndexOutOfBoundsException during class loading.
      SIZES[0] = new Dimension(96, 96);
      SIZES[1] = new Dimension(192, 192);
      SIZES[2] = new Dimension(384, 384);
      SIZES[3] = new Dimension(768, 768);
      SIZES[4] = new Dimension(1536, 1536);
      SIZES[5] = new Dimension(3072, 3072);
      SIZES[6] = new Dimension(6144, 6144);
      SIZES[7] = new Dimension(12288, 12288);
      SIZES[8] = new Dimension(24576, 24576);
    }

    public static final int EXPORT_PRESENTATION_RESOLUTIONS = 8;

    //Presentation Export Image Sizes
    public static final Dimension[] EXPORT_PRESENTATION_SIZES = new Dimension[EXPORT_PRESENTATION_RESOLUTIONS];
    static {
      // Ordered by increasing width. Most pairs are 4:3, but 1280 x 1024 and 1600 x 1024 are not.
      // The eight entries match EXPORT_PRESENTATION_RESOLUTIONS, so the two must change together.
      EXPORT_PRESENTATION_SIZES[0] = new Dimension(640, 480);
      EXPORT_PRESENTATION_SIZES[1] = new Dimension(800, 600);
      EXPORT_PRESENTATION_SIZES[2] = new Dimension(1024, 768);
      EXPORT_PRESENTATION_SIZES[3] = new Dimension(1152, 864);
      EXPORT_PRESENTATION_SIZES[4] = new Dimension(1280, 960 );
      EXPORT_PRESENTATION_SIZES[5] = new Dimension(1280, 1024);
      EXPORT_PRESENTATION_SIZES[6] = new Dimension(1600, 1024);
      EXPORT_PRESENTATION_SIZES[7] = new Dimension(1600, 1200);
    }

    /**
     * Each path is computed once at class load by getUserHomeDirFilepath with LUNA_DIR. Later
     * changes to the underlying location are not picked up unless these fields are reassigned.
     */
    public static String GROUP_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Group-Files", LUNA_DIR);
    public static int MAX_GROUP_FOLDER_DEPTH = 5;

    public static String COLLECTION_IMAGES_PATH = InsightUtilities.getUserHomeDirFilepath("collection-images", LUNA_DIR);
    public static String LINK_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Link-Files", LUNA_DIR);
    public static String THEME_FILE_PATH = InsightUtilities.getUserHomeDirFilepath("Theme-Files", LUNA_DIR);
    public static String COLLECTION_DATA_PATH = InsightUtilities.getUserHomeDirFilepath("Collection-Files", LUNA_DIR);


    public static boolean RESAMPLE_DURING_RESIZE = true;

    // Extensions of allowable misc files
    public static String[] MISC_FILE_EXTS = CoreConstants.DEFAULT_MISC_FILE_EXTS;

    /**
     * The install flags start false, the directory null and the version 0.0, and they keep those
     * values until other code sets them.
     */
    public static boolean QUICKTIME_FORJAVA_INSTALLED = false;

    public static final String QUICKTIME_INSTALL_HELP_URL = "http://www.vendor.example/support/getquicktimeforjava.html";

    public static boolean USE_EXTERNAL_MULTIMEDIA_VIEWER = true;

    public static boolean QUICKTIME_EXTERNAL_INSTALLED = false;

    public static String QUICKTIME_INSTALLDIR = null;
    public static double QUICKTIME_VERSION    = 0.0;

    /**
     * Copied from CoreConstants when this class loads. As primitives, they do not follow later
     * changes to the CoreConstants fields, and reassigning them here leaves CoreConstants
     * unchanged.
     */
    public static boolean EXECUTING_ON_WINDOWS   = CoreConstants.EXECUTING_ON_WINDOWS;
    public static boolean EXECUTING_ON_MACINTOSH = CoreConstants.EXECUTING_ON_MACINTOSH;
    public static boolean EXECUTING_ON_MAC_OS_X  = CoreConstants.EXECUTING_ON_MAC_OS_X;

    public static boolean MAC_MEMORY_NOTICE_ENABLED = false;

    // This incorporates the major-minor-point release numbers in the value.
    // For example, 1.3.1 would be (int) 131.  This allows for correct
    // numeric comparisons.
    public static final int JVM_1_1_6 = 116;
    public static final int JVM_1_1_8 = 118;
    public static final int JVM_1_2_0 = 120;
    public static final int JVM_1_3_0 = 130;
    public static final int JVM_1_4_0 = 140;

    /**
     * Starts at the 1.4.0 code. With this encoding, a check such as JVM_VERSION >= JVM_1_3_0
     * compares 140 >= 130 and passes.
     */
    public static int JVM_VERSION = JVM_1_4_0;

    // Default properties for print pages.
    public static Properties PRINT_PREFERENCES = new Properties();

    public static final int WINNT_TASK_BAR_HEIGHT = 27;
    public static final int SAVE_RESULTS_AS_GROUP_MAX = 1000;
    public static final String AUDIO_IMAGE_NAME = "audio-thumbnail.gif";
    public static final String VIDEO_IMAGE_NAME = "video-thumbnail.gif";
    public static final String QTVR_IMAGE_NAME  = "qtvr-thumbnail.gif";
    public static final String MISC_IMAGE_NAME  = "misc-thumbnail.gif";

    /**
     * Holds uppercase letters, digits, a set of punctuation and a space; lowercase letters are
     * absent.
     */
    public static String GROUPNAME_VALID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890-_.:&[]{}()~@$# ";

    public static boolean DEPLOY_DIRECTOR_LAUNCH = false;

    // Images
    public static final ImageIcon INSIGHT_ICON = CoreUtilities.getIcon("images/insight-icon.gif");
    /**
     * All of these icons are loaded through CoreUtilities.getIcon when the class first loads, not
     * on first use. getIcon is called for every path here even if that icon is never shown.
     */
    public static final ImageIcon NO_IMAGE = CoreUtilities.getIcon("images/noimage.gif");
    public static final ImageIcon PLACEHOLDER_IMAGE = CoreUtilities.getIcon("images/placeholderimage.gif");
    public static final ImageIcon AUDIO_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-thumbnail.gif");
    public static final ImageIcon AUDIO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-mini-thumbnail.gif");
    public static final ImageIcon AUDIO_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-large-thumbnail.gif");
    public static final ImageIcon VIDEO_THUMB_IMAGE = CoreUtilities.getIcon("images/video-thumbnail.gif");
    public static final ImageIcon VIDEO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/video-mini-thumbnail.gif");
    public static final ImageIcon VIDEO_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/video-large-thumbnail.gif");
    public static final ImageIcon QTVR_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-thumbnail.gif");
    public static final ImageIcon QTVR_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-mini-thumbnail.gif");
    public static final ImageIcon QTVR_LARGE_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-large-thumbnail.gif");
    public static final ImageIcon MISC_THUMB_IMAGE = CoreUtilities.getIcon("images/misc-thumbnail.gif");
    public static final ImageIcon PRESENTATION_THUMB_IMAGE = CoreUtilities.getIcon("images/presentation-thumbnail.gif");

    // Rollover / Passive Video Icons
    public static final ImageIcon PASSIVE_VIDEO_ICON = CoreUtilities.getIcon("images/passive-video-icon.gif");
    public static final ImageIcon ROLLOVER_VIDEO_ICON = CoreUtilities.getIcon("images/rollover-video-icon.gif");

    // Rollover / Passive Audio Icons
    public static final ImageIcon PASSIVE_AUDIO_ICON = CoreUtilities.getIcon("images/passive-audio-icon.gif");
    public static final ImageIcon ROLLOVER_AUDIO_ICON = CoreUtilities.getIcon("images/rollover-audio-icon.gif");

    // Rollover / Passive QTVR Icons
    public static final ImageIcon PASSIVE_QTVR_ICON = CoreUtilities.getIcon("images/passive-qtvr-icon.gif");
    public static final ImageIcon ROLLOVER_QTVR_ICON = CoreUtilities.getIcon("images/rollover-qtvr-icon.gif");

    // Rollover / Passive Misc Icons
    public static final ImageIcon PASSIVE_MISC_ICON = CoreUtilities.getIcon("images/passive-misc-icon.gif");
    public static final ImageIcon ROLLOVER_MISC_ICON = CoreUtilities.getIcon("images/rollover-misc-icon.gif");
}
