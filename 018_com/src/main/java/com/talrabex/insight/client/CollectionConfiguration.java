package com.talrabex.insight.client;

import com.talrabex.insight.server.CollectionKey;
import com.talrabex.insight.server.CollectionKeyDistributor;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.FieldMapping;
import com.talrabex.insight.server.TrinityCollectionInfo;
import com.talrabex.insight.server.VirtualCollectionInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.util.Objects;
import java.util.Vector;

/**
 * <p>
 * This class is the configuration class to configure the client software based on the individual collection requirements. Much of these settings are
 * customizable by the specific configuration of a server. If a setting is not specifically set for a collection, they will assume a default value.
 * Because it is possible that multiple collections may be open at once, the configuration for the collection generally means that multiple
 * collections opened at once inherent the most restrictive/conservative settings of the multiple instances.
 * <p>
 */
public class CollectionConfiguration
{
  /**
   * debug level while doing text output
   */
  public static int DEBUG_TEXT_OUTPUT = 2;

  /**
   * debug switch to set the window size when opening the application.
   */
  public static boolean DEBUG_WINDOW_SIZE = false;

  /**
   * automatically login while in development debug mode without having to use visual login controls
   */
  public static boolean DEBUG_AUTO_LOGON = false;

  /**
   * define the logon profile to auto-logon to during DEBUG_AUTO_LOGON
   */
  public static int DEBUG_AUTO_LOGON_PROFILE = 1;

  /** signifies there is no default activity to perform on a user's initial login */
  public static final int INITIAL_NONE = 0;
  /** signifies a default activity of the search to be performed on a user's initial login */
  public static final int INITIAL_SEARCH_MENU = 1;
  /** signifies a default search by artist to occur on a user's initial login */
  public static final int INITIAL_SEARCH_BY_ARTIST = 2;
  /** default maximum resolution for presentation export */
  public static final int DEFAULT_PRESENTATION_EXPORT_MAX_RESOLUTION = 0;

  /** used to allocate the appropriate 'sortFields' array to the supported sort fields */
  public static final int SORT_BYS = 4;
  /** used by Thesaurus to denote the distance from the current set of entries to preload into the cache for faster service */
  public static final int LOOK_AHEAD_CACHE_DISTANCE = 2;

  /** unique list threshold: the maximum number of terms expected to be in the data in a particular field for it to be considered uniqued */
  public static final int UNIQUE_LIST_THRESHOLD = 100;

  //
  // variables relating to the trinity export
  //

  /** maximum image resolution that can be exported as a local file */
  public static int EXPORT_MAX_RESOLUTION = 4;

  /** maximum image resolution that can be exported as a PDF */
  public static int PRINT_RESOLUTION = 4;

  /** true if object editor priviledges are available */
  public static boolean OBJECT_EDITOR_PRIV = false;

  /** true if the user may edit vocabulary data */
  public static boolean VOCAB_EDITOR_PRIV = false;

  /** true if users may create HTML albums */
  public static boolean HTML_EXPORT_PRIV = false;

  /** true if users may save DB groups to the server */
  public static boolean SAVE_DB_GROUPS_PRIV = false;

  /** true if users may delete DB groups to the server */
  public static boolean DELETE_DB_GROUPS_PRIV = false;

  /** true if group windows may be opened in multiple video players */
  public static boolean MVI_PRIV = false;

  /** true if users may build links between metadata and URLs */
  public static boolean LINK_PRIV = false;

  /** true if users may create MPDs in this collection */
  public static boolean EDIT_MPD_PRIV = false;

  /** maximum image resolution that can be accessed by the client */
  public static int MAX_VIEWABLE_SIZE = 8;

  /** maximum image resolution that can be exported as MS PowerPoint local presentation file */
  public static int PRESENTATION_EXPORT_MAX_RESOLUTION = 2;

  /** the client-defined help text blurb that is displayed when the help button next to a data section is pressed. */
  public static String FUZZY_DATE_HELP_TEXT = "";

  /** the set of trinity collection infos to which the user has access */
  public static Vector USER_COLLECTIONS;

  /** the set of indices of collections that should be selected by default upon startup */
  public static int[] CURRENT_SELECTED_INDICES = null;

  /** the set of trinity collections that are currently active */
  public static Vector SELECTED_COLLECTIONS = null;

  /** the name of the selected collection in the client */
  public static String COLLECTION_NAME = "Default";

  /** true if force collection name is set to force a specific name onto the software during multi-collection usage */
  public static boolean FORCE_COLLECTION_NAME = false;

  /** the collection to open by default */
  public static String DEFAULT_COLLECTION_TO_OPEN = null;

  /** the default user name that will be automatically logged into if found in the userprefs profile */
  public static String DEFAULT_USER_NAME = null;

  /** the default user password to use to autologon a request (as appropriate) */
  public static String DEFAULT_USER_PASSWORD = null;

  /** indicates if the collection should support keyword-specific searching as an additional supported field. */
  public static boolean KEYWORDS_FIELD_SEARCHING = false;

  /** activity that should happen when the client is initally started that generally relates to some client custom criteria */
  public static int INITIAL_ACTIVITY = INITIAL_NONE;

  /** group to open when client is started */
  public static String INITIAL_GROUP_OPEN = "";

  /** true if artist stories are displayed */
  public static boolean DISPLAY_ARTIST_STORIES = false;

  /** the client instance X position where the first VerticalBar will reside */
  public static int VERTICAL_BAR_X = 314;

  /** the client instance Y position where the first HorizontalBar will reside */
  public static int HORIZONTAL_BAR_Y = 120;

  /** the default color of the program's background, underneath all images and documents, but outside of the menus */
  public static Color BACKGROUND_COLOR = new Color(0x42, 0x42, 0x4a);

  /** the default color of the thesaurus background and border */
  public static Color THESAURUS_BACKGROUND_COLOR = new Color(0, 0, 0);

  /** the default threshhold for large thumbnail. */
  public static int LARGE_THUMBNAIL_THRESHOLD = 4;

  /** the set of metadata fields that are used in the default mode for displaying in the Image Group Window */
  public static FieldMapping[] THUMBNAIL_DATA_FIELDS = new FieldMapping[4];

  /** the set of data fields that are used to allow sorting of the collection, and for display when in the sort field mode */
  public static FieldMapping[] DEFAULT_SORT_FIELDS = new FieldMapping[SORT_BYS];

  /** the criteria is passed to the user at its login and displayed in the "common searches" menu. */
  public static Vector INITIAL_SEARCH_CRITERIA = new Vector();

  /** the brief descriptive text that is displayed when the user is selecting a collection in the initial dialog */
  public static String SHORT_DESCRIPTION = "";

  /** the URL to display for viewing a description of this collection */
  public static String LONG_DESCRIPTION_URL = "";

  /** the URL to a background image GIF or JPG to use as a background for the ImageWindow */
  public static String BG_URL = null;

  /** the method of scaling to use when creating image thumbnails in memory. Can be Image.SCALE_DEFAULT, Image.SCALE_FAST, or Image.SCALE_SMOOTH */
  public static int IMAGE_SCALE_MODE = Image.SCALE_FAST;

  /** the default master display resolution for images of this collection */
  public static int DEFAULT_VIEW_RESOLUTION = 2;

  /** the minimum permissible view resolution. Scaling behavior will plateau if it goes below this resolution. */
  public static int MINIMUM_RESOLUTION = 2;

  /** The top offset (pixels) of the first row in a group window */
  public static int GROUP_TOP_INSET = 10;

  /** the left offset (pixels) of the first image in a group window row */
  public static int GROUP_LEFT_INSET = 15;

  /** the horizontal pixel spacing of each group thumbnail (depends on the current zoom level) */
  public static int GROUP_SPACING_H = 12;

  /** the vertical pixel spacing of each group thumbnail row (depends on the current zoom level) */
  public static int GROUP_SPACING_V = 12;

  /** the number of pixels from the left corner of the standard JBuilder Frame between the left border and the top of the menu */
  public static int MENU_X_POSITION = 8;

  /** maximum number of windows allowed to be open at once */
  public static int MAXIMUM_WINDOWS = 3;

  /** the number of pixels between multiple open windows of the client instance */
  public static int INTERWINDOW_SPACING = 16;

  /** the bare minimum dimension used when cropping an image in an ImageWindow */
  public static Dimension MINIMUM_IMAGE_WINDOW_SIZE = new Dimension(50, 50);

  /** the minimum number of pixels that the mouse pointer must move a within a window before it is considered a drag and will cause the cursor to change accordingly. */
  public static int DRAG_SPEED_COEFFICIENT = 2;

  /** the multiplication factor by which the mouse pointer moves within a record on a scrolling event */
  public static int SCROLL_SPEED_COEFFICIENT = 10;

  /** true if the initial group is opened read-only */
  public static boolean INITIAL_GROUP_RONLY = true;

  /** The HTML help URL to display when a user asks for assistance */
  public static String HELP_GROUP = "http://www.vendor.example/support/5_5/insight/en/index.html";

  /** The HTML help URL to display when a user asks for assistance for an Image Window */
  public static String HELP_IMAGE = "http://www.vendor.example/support/5_5/insight/en/index.html";

  /** the number of image windows to allow to simultaneously load data */
  public static int SIMULTANEOUS_IW_LOADS = 2;

  /** the number of group windows to allow to simultaneously load data */
  public static int SIMULTANEOUS_GW_LOADS = 5;

  /** used to pad in the width for non-Win32 platforms */
  public static int MACINTOSH_WIDTH_ADJUSTMENT = 18;

  /** used to pad the menu on some platforms to account for misreporting of the menu height. */
  public static int MENU_HEIGHT = 18;

  /** used to pad the bottom height of group windows by some small offset to not overlap control buttons on some systems */
  public static int GW_BOTTOM_OFFSET = 0;

  //
  // general variables
  //

  /** used as a common Title font */
  public static Font TITLE_FONT = new Font ("Sansserif", Font.BOLD, 12);

  /** used as a common Title font or menus */
  public static Font ALT_TITLE_FONT = new Font ("Sansserif", Font.BOLD, 12);

  /** used as a common title font for dialog buttons and titles */
  public static Font BUTTON_FONT = new Font ("Dialog", Font.BOLD, 12);

  /** standard text font used in all menu labels and button labels */
  public static Font TEXT_FONT = new Font ("Sansserif", Font.BOLD, 11);

  /** alternate text font used in all menu labels and button labels */
  public static Font ALT_TEXT_FONT = new Font ("Sansserif", Font.BOLD, 11);

  /** small font used in framed display text and field names */
  public static Font SMALL_FONT = new Font ("Dialog", Font.BOLD, 10);

  /** larger text font used for image descriptions in an ImageWindow and Stories */
  public static Font STORY_FONT = new Font ("Dialog", Font.BOLD, 12);

  /** small text font used in reports, metadata and description when being printed */
  public static Font PRINT_FONT = new Font ("Serif", Font.PLAIN, 10);

  /** standard text headline font when used in reports that are being printed */
  public static Font PRINT_HEADLINE = new Font ("Sansserif", Font.BOLD, 13);

  /** CHINESE standard text headline font when used in reports that are being printed */
  public static Font PRINT_HEADLINE_CH = new Font ("Sansserif", Font.PLAIN, 16);

  /** the color of all of the toolbar and menu backgrounds */
  public static Color CONTROL_BACKGROUND = new Color(0x3e, 0x3e, 0x3e);

  /** the color of all of the window backgrounds */
  public static Color WINDOW_BACKGROUND = Color.black;

  /** the color of a selected window's background, underneath all images and documents */
  public static Color SELECTED_WINDOW_BACKGROUND = new Color(0x3b, 0x3b, 0x3b);

  /** the color of all of the plain text rules in a story */
  public static Color RULE_COLOR = new Color(0x84, 0x84, 0x84);

  /** background/text color of disabled TextLabel UI objects */
  public static Color DISABLED_COLOR = new Color(0xcc,0xcc,0xcc);

  /** color of selected text or rollover button or item */
  public static Color HIGHLIGHT_COLOR = new Color(0xff, 0xbc, 0x37);

  /** background/text color of in-field text */
  public static Color TEXT_COLOR = Color.white;

  /** color of splash text */
  public static Color SPLASH_TEXT_COLOR = Color.black;

  /** background color of splash window */
  public static Color SPLASH_BACKGROUND = Color.white;

  /** Color of the active image window boarder -- top and left */
  public static Color BORDER_ACTIVE_HIGHLIGHT = new Color(0xff, 0xbc, 0x37);

  /** Color of the active image window boarder -- bottom and right */
  public static Color BORDER_ACTIVE_SHADOW = new Color(0xd9, 0xa0, 0x2d);

  /** Color of the inactive image window boarder -- top and left */
  public static Color BORDER_INACTIVE_HIGHLIGHT = new Color(0xaa, 0xaa, 0xb4);

  /** Color of the inactive image window boarder -- bottom and right */
  public static Color BORDER_INACTIVE_SHADOW = new Color(0x78, 0x78, 0x82);

  /** color of the data link color in an ImageWindow */
  public static Color DATA_LINK_COLOR = new Color(0x80, 0x80, 0xff);

  /** ImageWindow data links will change to this color during rollover */
  public static Color DATA_LINK_ROLLOVER_COLOR = new Color(0xff, 0x80, 0x80);

  /** color of submenu labels */
  public static Color SUB_MENU_LABEL_TEXT_COLOR = Color.white;

  /** the color of the data window divider */
  public static Color DATA_WINDOW_DIVIDER_COLOR = new Color(0x2d, 0x2d, 0x34);

  /** the color of unselected tabs in a DubleTabbedPane. Used as the color of the entire background in this case. */
  public static Color TABBED_PANE_UNSELECTED_BACKGROUND = new Color(0x25, 0x25, 0x25);

  /** the color of the text on unselected tabs in a DubleTabbedPane. */
  public static Color TABBED_PANE_UNSELECTED_FOREGROUND = new Color(0xab, 0xab,0xab);


    /**
   * Returns the <code>TrinityCollectionInfo</code> for the selected collection with the given vcid, null if none
   *
   * @params vcid String ID of collection
   * @return TrinityCollectionInfo the collection object specified
   */
  public static TrinityCollectionInfo getSelectedTCI(String vcid)
  {
    // Returns null when no selected collection has the given vcid. SELECTED_COLLECTIONS must be
    // non-null before this is called, and each element's VCID must be non-null for the equals
    // call.
    TrinityCollectionInfo tci = null;

    // Only the top-level entries of SELECTED_COLLECTIONS are searched, in order, and the first
    // match wins; getSelectedFlatTCI searches the flattened list instead.
    for (int i=0; i < SELECTED_COLLECTIONS.size(); i++)
    {
      TrinityCollectionInfo tmpTci = ((TrinityCollectionInfo)SELECTED_COLLECTIONS.elementAt(i));

      if (tmpTci.getVCID().equals(vcid))
      {
          tci = tmpTci;
      	  break;
      }
    }

    return tci;
  }


    /**
   * Returns the <code>TrinityCollectionInfo</code> for the selected collection with the given key
   *
   * @params key CollectionKey VC + IC keys
   * @return TrinityCollectionInfo the collection object specified
   */
  public static TrinityCollectionInfo getSelectedTCI(CollectionKey key)
  {
    // Returns null when no top-level selected collection agrees with the key; SELECTED_COLLECTIONS
    // must be non-null before this is called.
    TrinityCollectionInfo tci = null;

    for (int i=0; i < SELECTED_COLLECTIONS.size(); i++)
    {
      TrinityCollectionInfo tmpTci = ((TrinityCollectionInfo)SELECTED_COLLECTIONS.elementAt(i));

      if (CollectionKeyDistributor.keysAgree(key, tmpTci))
      {
          tci = tmpTci;
      	  break;
      }
    }

    return tci;
  }
  
  
    /**
   * Returns the <code>TrinityCollectionInfo</code> for the selected collection with the given key, searching the flattened collection list
   *
   * @params key CollectionKey VC + IC keys
   * @return TrinityCollectionInfo the collection object specified
   */
  public static TrinityCollectionInfo getSelectedFlatTCI(CollectionKey key)
  {
    TrinityCollectionInfo tci = null;
    // Flattening lets a key match a collection nested inside a virtual collection, which the
    // top-level search in getSelectedTCI would not reach. The first match in flattened order is
    // returned, and null is returned if nothing matches.
    Vector flatTrinityCollectionVector = VirtualCollectionInfo.flattenCollectionList(SELECTED_COLLECTIONS);

    for (int i=0; i < flatTrinityCollectionVector.size(); i++)
    {
      TrinityCollectionInfo tmpTci = ((TrinityCollectionInfo)flatTrinityCollectionVector.elementAt(i));

      if (CollectionKeyDistributor.keysAgree(key, tmpTci))
      {
          tci = tmpTci;
      	  break;
      }
    }

    return tci;
  }

  /**
   * Returns the <code>TrinityCollectionInfo</code> for the first selected collection, null if none
   *
   * @return TrinityCollectionInfo the first selected collection object specified
   */
  public static TrinityCollectionInfo getFirstSelectedCollection()
  {
    TrinityCollectionInfo tci = null;

    // Unlike the other lookups, this one tolerates a null or empty SELECTED_COLLECTIONS and
    // returns null in both cases.
    if (SELECTED_COLLECTIONS != null && SELECTED_COLLECTIONS.size() > 0)
    {
        tci = (TrinityCollectionInfo)SELECTED_COLLECTIONS.get(0);
    }

    return tci;
  }

  /**
   * Returns the institution ID for the collection ID passed in, an empty string for not found.
   *
   * @params collectionName String ID of the collection to find the IID for
   * @return String the IID of the collection passed in
   */
  public static String getInstitutionID(String collectionName)
  {
    // The empty string is returned for a null name or for no match, so callers never receive null
    // from this method. USER_COLLECTIONS must be non-null when a name is given.
    String name = "";

    if (collectionName != null)
    {
      // The name is compared against getCollectionID rather than the display name, and the first
      // matching user collection supplies the institution ID.
      for(int i=0; i < USER_COLLECTIONS.size(); i++)
      {
        TrinityCollectionInfo tci = (TrinityCollectionInfo)USER_COLLECTIONS.elementAt(i);

        if (tci.getCollectionID().equals(collectionName))
        {
          name = tci.getInstitutionID();
          break;
        }
      }
    }

    return name;
  }


  /**
   * Configure all instance of the customization for the following layout, data, and operational settings of a collection
   *
   * @params info TrinityCollectionInfo the definition of the collection uses to customize this session
   * @return void
   */
  public static void configureCollection(TrinityCollectionInfo info)
  {
    // trinity export settings
    EXPORT_MAX_RESOLUTION = info.exportMaxResolution;
    PRINT_RESOLUTION = info.printResolution;
    OBJECT_EDITOR_PRIV = info.objectEditorPriv;
    VOCAB_EDITOR_PRIV = info.vocabEditorPriv;
    HTML_EXPORT_PRIV = info.htmlExportPriv;
    SAVE_DB_GROUPS_PRIV = info.saveDBGroupsPriv;
    DELETE_DB_GROUPS_PRIV = info.deleteDBGroupsPriv;
    MVI_PRIV = info.mviPriv;
    LINK_PRIV = info.linkPriv;
    EDIT_MPD_PRIV = info.editMpdPriv;
    MAX_VIEWABLE_SIZE = info.maxViewableSize;
    PRESENTATION_EXPORT_MAX_RESOLUTION = info.presentationExportMaxResolution;

    // name configs
    COLLECTION_NAME = info.getCollectionName();
    INITIAL_ACTIVITY = info.getInitialActivity();
    INITIAL_GROUP_OPEN = info.getInitialGroupOpen();

    // layout configs
    DISPLAY_ARTIST_STORIES = info.getDisplayArtistStories();
    VERTICAL_BAR_X = info.getVerticalBarX();
    HORIZONTAL_BAR_Y = info.getHorizontalBarY();
    BACKGROUND_COLOR = info.getBackgroundColor();
    LARGE_THUMBNAIL_THRESHOLD = info.getLargeThumbnailThreshold();
    DEFAULT_VIEW_RESOLUTION = info.getDefaultViewResolution();
    GROUP_TOP_INSET = info.getGroupTopInset();
    GROUP_LEFT_INSET = info.getGroupLeftInset();
    GROUP_SPACING_H = info.getGroupSpacingH();
    GROUP_SPACING_V = info.getGroupSpacingV();
    MENU_X_POSITION = info.getMenuXPosition();
    MAXIMUM_WINDOWS = info.getMaximumWindows();
    INTERWINDOW_SPACING = info.getInterWindowSpacing();
    MINIMUM_IMAGE_WINDOW_SIZE = info.getMinImageWindowSize();
    DRAG_SPEED_COEFFICIENT = info.getDragSpeedCoeffecient();

    // data display configs
    if(info.sortFieldMappings != null)
    {
      // The arrays are resized to the collection's mapping count, so their length can differ from
      // SORT_BYS or 4 after this call. When a collection has no mappings, the arrays from the
      // previous configuration are kept.
      DEFAULT_SORT_FIELDS = new FieldMapping[info.sortFieldMappings.size()];
      info.sortFieldMappings.copyInto(DEFAULT_SORT_FIELDS);
    }

    if(info.dataFieldMappings != null)
    {
      THUMBNAIL_DATA_FIELDS = new FieldMapping[info.dataFieldMappings.size()];
      info.dataFieldMappings.copyInto(THUMBNAIL_DATA_FIELDS);
    }

    // user configs
    INITIAL_GROUP_RONLY = info.getInitialGroupROnly();
    HELP_GROUP = info.getHelpGroup();
    HELP_IMAGE = info.getHelpImage();
    SIMULTANEOUS_IW_LOADS = info.getSimultaneousIWLoads();
    SIMULTANEOUS_GW_LOADS = info.getSimultaneousGWLoads();
    MACINTOSH_WIDTH_ADJUSTMENT = info.getMacWidthAdjustment();

    // getSearchCriteria must not return null, since its size is logged immediately afterwards.
    INITIAL_SEARCH_CRITERIA = info.getSearchCriteria();
    Debug.debugOut("CC: Found and setting " + INITIAL_SEARCH_CRITERIA.size() + " common criteria.", Debug.MEDIUM);

    // defaults based on the "quick scale" option or not
    if(info.getScaleFast() == true)
      IMAGE_SCALE_MODE = Image.SCALE_FAST;
    else
      IMAGE_SCALE_MODE = Image.SCALE_SMOOTH;

      // descriptions/stories/help
      SHORT_DESCRIPTION = info.getShortDescription();
      LONG_DESCRIPTION_URL = info.getLongDescriptionURL();

      // the background image url
      BG_URL = info.getBGURL();

        // This is read as a field rather than through a getter, as are the export and privilege
        // settings at the top of this method.
        KEYWORDS_FIELD_SEARCHING = info.supportsKeywordsFieldSearching;
  }

  /**
   * Resets the collection environment; currently does nothing.
   *
   * @return void
   */
  public static void setDefaultCollectionEnvironment()
  {
  }

  /**
   * Sets the paramater for the collection configuration in cases where it would be more restrictive/conservative than an existing parameter.
   *
   * @params collectionsVector Vector the definitions of the collections used to customize this session
   * @return void
   */
  public static void configureCollection(Vector collectionsVector)
  {
    // The flag is recomputed from scratch on every call, so a value left over from an earlier set
    // of collections never survives; it only becomes true when more than one collection is passed
    // and at least one of them asks to force its name.
    FORCE_COLLECTION_NAME = false;

    // check the configuration of each collection
    for(int i = 0; (collectionsVector != null && i < collectionsVector.size()); i++)
    {
      TrinityCollectionInfo info = (TrinityCollectionInfo)collectionsVector.elementAt(i);

      if ((FORCE_COLLECTION_NAME==false) && (collectionsVector.size()>1) && (info.getForceCollectionName()==true))
        FORCE_COLLECTION_NAME = true;

      // the initial configuration is the same as any single case
      if(i == 0)
      {
        // The first collection seeds every setting exactly as a single collection would, so each
        // later comparison has a concrete value to narrow against rather than the static initial
        // values of this class.
        configureCollection(info);
      }
      else
      {
        // trinity export settings
        if(info.exportMaxResolution < EXPORT_MAX_RESOLUTION)
          EXPORT_MAX_RESOLUTION = info.exportMaxResolution;

        if(info.printResolution < PRINT_RESOLUTION)
          PRINT_RESOLUTION = info.printResolution;

        // Privileges merge as a logical AND: one collection without the privilege turns it off for
        // the whole session, and nothing in this loop can turn a privilege back on once it is
        // false.
        if(info.objectEditorPriv == false)
            OBJECT_EDITOR_PRIV = false;

        if(info.vocabEditorPriv == false)
          VOCAB_EDITOR_PRIV = false;

        if(info.htmlExportPriv == false)
          HTML_EXPORT_PRIV = false;

        if(info.saveDBGroupsPriv == false)
          SAVE_DB_GROUPS_PRIV = false;

        if(info.deleteDBGroupsPriv == false)
          DELETE_DB_GROUPS_PRIV = false;

        if(info.mviPriv == false)
          MVI_PRIV = false;

        if(info.linkPriv == false)
          LINK_PRIV = false;

        if(info.editMpdPriv == false)
          EDIT_MPD_PRIV = false;

        if(info.maxViewableSize < MAX_VIEWABLE_SIZE)
          MAX_VIEWABLE_SIZE = info.maxViewableSize;

        if(info.presentationExportMaxResolution < PRESENTATION_EXPORT_MAX_RESOLUTION)
          PRESENTATION_EXPORT_MAX_RESOLUTION = info.presentationExportMaxResolution;

        // layout configs
        if(!info.getCollectionName().equals(COLLECTION_NAME))
          COLLECTION_NAME = DefaultCollectionConfiguration.COLLECTION_NAME;

        if (info.getInitialActivity()!=INITIAL_ACTIVITY)
          INITIAL_ACTIVITY = DefaultCollectionConfiguration.INITIAL_ACTIVITY;

        if (info.getDisplayArtistStories()==false)
          DISPLAY_ARTIST_STORIES = false;

        if(info.getVerticalBarX() != VERTICAL_BAR_X)
          VERTICAL_BAR_X = DefaultCollectionConfiguration.VERTICAL_BAR_X;

        if(info.getHorizontalBarY() != HORIZONTAL_BAR_Y)
          HORIZONTAL_BAR_Y = DefaultCollectionConfiguration.HORIZONTAL_BAR_Y;

        if(!info.getBackgroundColor().equals(BACKGROUND_COLOR))
          BACKGROUND_COLOR = DefaultCollectionConfiguration.BACKGROUND_COLOR;

        if(info.getLargeThumbnailThreshold() != LARGE_THUMBNAIL_THRESHOLD)
          LARGE_THUMBNAIL_THRESHOLD = DefaultCollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD;

        if(info.getDefaultViewResolution() != DEFAULT_VIEW_RESOLUTION)
          DEFAULT_VIEW_RESOLUTION = DefaultCollectionConfiguration.DEFAULT_VIEW_RESOLUTION;

        if(info.getGroupTopInset() != GROUP_TOP_INSET)
          GROUP_TOP_INSET = DefaultCollectionConfiguration.GROUP_TOP_INSET;

        if(info.getGroupLeftInset() != GROUP_LEFT_INSET)
          GROUP_LEFT_INSET = DefaultCollectionConfiguration.GROUP_LEFT_INSET;

        if(info.getGroupSpacingH() != GROUP_SPACING_H)
          GROUP_SPACING_H = DefaultCollectionConfiguration.GROUP_SPACING_H;

        if(info.getGroupSpacingV() != GROUP_SPACING_V)
          GROUP_SPACING_V = DefaultCollectionConfiguration.GROUP_SPACING_V;

        if(info.getMenuXPosition() != MENU_X_POSITION)
          MENU_X_POSITION = DefaultCollectionConfiguration.MENU_X_POSITION;

        if(info.getMaximumWindows() != MAXIMUM_WINDOWS)
          MAXIMUM_WINDOWS = DefaultCollectionConfiguration.MAXIMUM_WINDOWS;

        if(info.getInterWindowSpacing() != INTERWINDOW_SPACING)
          INTERWINDOW_SPACING = DefaultCollectionConfiguration.INTERWINDOW_SPACING;

        // Objects.equals is used so that a null minimum window size from either side is compared
        // without throwing; getBackgroundColor, getHelpGroup and getHelpImage, by contrast, are
        // dereferenced directly and must not return null here.
        if(!Objects.equals(info.getMinImageWindowSize(), MINIMUM_IMAGE_WINDOW_SIZE))
          MINIMUM_IMAGE_WINDOW_SIZE = DefaultCollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE;

        if(info.getDragSpeedCoeffecient() != DRAG_SPEED_COEFFICIENT)
          DRAG_SPEED_COEFFICIENT = DefaultCollectionConfiguration.DRAG_SPEED_COEFFICIENT;

        // user configs
        if(!info.getInitialGroupROnly() == true)
          INITIAL_GROUP_RONLY = DefaultCollectionConfiguration.INITIAL_GROUP_RONLY;

        if(!info.getHelpGroup().equals(HELP_GROUP))
          HELP_GROUP = DefaultCollectionConfiguration.HELP_GROUP;

        if(!info.getHelpImage().equals(HELP_IMAGE))
          HELP_IMAGE = DefaultCollectionConfiguration.HELP_IMAGE;

        if(info.getSimultaneousIWLoads() != SIMULTANEOUS_IW_LOADS)
          SIMULTANEOUS_IW_LOADS = DefaultCollectionConfiguration.SIMULTANEOUS_IW_LOADS;

        if(info.getSimultaneousGWLoads() != SIMULTANEOUS_GW_LOADS)
          SIMULTANEOUS_GW_LOADS = DefaultCollectionConfiguration.SIMULTANEOUS_GW_LOADS;

        if(info.getMacWidthAdjustment() != MACINTOSH_WIDTH_ADJUSTMENT)
          MACINTOSH_WIDTH_ADJUSTMENT = DefaultCollectionConfiguration.MACINTOSH_WIDTH_ADJUSTMENT;

        // defaults based on the "quick scale" option or not
        if(info.getScaleFast() == true && IMAGE_SCALE_MODE != Image.SCALE_FAST)
          IMAGE_SCALE_MODE = DefaultCollectionConfiguration.IMAGE_SCALE_MODE;

        // descriptions/stories
        if(info.getShortDescription() == null || !info.getShortDescription().equals(SHORT_DESCRIPTION))
          SHORT_DESCRIPTION = DefaultCollectionConfiguration.SHORT_DESCRIPTION;

        if(info.getLongDescriptionURL() == null || !info.getLongDescriptionURL().equals(LONG_DESCRIPTION_URL))
          LONG_DESCRIPTION_URL = DefaultCollectionConfiguration.LONG_DESCRIPTION_URL;

        // The background image is compared only when both sides are non-null; a collection with no
        // background image leaves the current one in place, and a conflict between two different
        // images clears it to null rather than to a default.
        if(BG_URL != null && info.getBGURL() != null)
        {
          if(!info.getBGURL().equals(BG_URL))
            BG_URL = null;
        }

        // Keyword searching stays enabled only if every collection supports it.
        if (!info.supportsKeywordsFieldSearching)
          KEYWORDS_FIELD_SEARCHING = false;
      }
    }

    // this parameter is used after all other comparisons because a change in this value done above will allow
    // other tests to be accomplished acurately
    MINIMUM_RESOLUTION = CollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
  }
}
