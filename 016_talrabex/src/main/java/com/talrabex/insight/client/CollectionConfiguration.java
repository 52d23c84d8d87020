/*
 * Holds the client's active collection settings as mutable static fields that start with built-in
 * values and are read directly by the rest of the client. The single-collection
 * configureCollection copies one collection's settings over these fields wholesale. The Vector
 * overload applies the first selected collection that way, then merges each further one: limits
 * shrink to the smallest value, privileges survive only if every collection grants them, and
 * layout or appearance settings that disagree fall back to DefaultCollectionConfiguration values.
 * The lookup helpers scan SELECTED_COLLECTIONS or USER_COLLECTIONS, so those vectors must be
 * assigned before the helpers are called. All state is static and unsynchronized, so a new
 * selection simply overwrites the previous one.
 */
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
import java.util.Vector;

public class CollectionConfiguration {

	public static int DEBUG_TEXT_OUTPUT = 2; 
	public static boolean DEBUG_WINDOW_SIZE = false;
	public static boolean DEBUG_AUTO_LOGON = false;
	public static int DEBUG_AUTO_LOGON_PROFILE = 1;
/**
 * Values for INITIAL_ACTIVITY; configureCollection copies the collection's int straight in, so it
 * can hold any value the collection supplies, not just these three.
 */
public static final int INITIAL_NONE = 0;
public static final int INITIAL_SEARCH_MENU = 1;
public static final int INITIAL_SEARCH_BY_ARTIST = 2;

public static final int DEFAULT_PRESENTATION_EXPORT_MAX_RESOLUTION = 0;

/**
 * Sizes the starting THUMBNAIL_DATA_FIELDS and DEFAULT_SORT_FIELDS arrays as four null slots;
 * configureCollection may replace them with arrays sized to the collection's mappings, so their
 * length need not equal SORT_BYS afterwards.
 */
public static final int SORT_BYS = 4;   
public static final int LOOK_AHEAD_CACHE_DISTANCE = 2;   
public static final int UNIQUE_LIST_THRESHOLD = 100;

/**
 * From here through PRESENTATION_EXPORT_MAX_RESOLUTION: per-collection limits and privilege flags,
 * overwritten by the first selected collection and then narrowed by every later one.
 */
public static int EXPORT_MAX_RESOLUTION = 4;
public static int PRINT_RESOLUTION = 4;
public static boolean OBJECT_EDITOR_PRIV = false;
public static boolean VOCAB_EDITOR_PRIV = false;
public static boolean HTML_EXPORT_PRIV = false;
public static boolean SAVE_DB_GROUPS_PRIV = false;
public static boolean DELETE_DB_GROUPS_PRIV = false;
public static boolean MVI_PRIV = false;
public static boolean LINK_PRIV = false;
public static boolean EDIT_MPD_PRIV = false;
public static int MAX_VIEWABLE_SIZE = 8;
public static int PRESENTATION_EXPORT_MAX_RESOLUTION=2;

public static String FUZZY_DATE_HELP_TEXT = "";

/**
 * Has no initializer, so it stays null until assigned; getInstitutionID reads it without a null
 * check.
 */
public static Vector USER_COLLECTIONS;
public static int [] CURRENT_SELECTED_INDICES = null;
/**
 * Null until a selection is stored; both getSelectedTCI overloads and getSelectedFlatTCI call
 * size() on it directly, so they need it assigned first.
 */
public static Vector SELECTED_COLLECTIONS = null;
public static String COLLECTION_NAME = "Default";
/**
 * Recomputed on each configureCollection(Vector) call; true only when more than one collection is
 * selected and at least one of them asks for it.
 */
public static boolean FORCE_COLLECTION_NAME = false;
public static String DEFAULT_COLLECTION_TO_OPEN = null;
public static String DEFAULT_USER_NAME = null;
public static String DEFAULT_USER_PASSWORD = null;
public static int INITIAL_ACTIVITY = INITIAL_NONE; 
public static  String INITIAL_GROUP_OPEN = "";
public static boolean DISPLAY_ARTIST_STORIES = false;
public static int VERTICAL_BAR_X = 313;
public static int HORIZONTAL_BAR_Y = 120;
public static Color BACKGROUND_COLOR = new Color(66,66,74);
public static Color THESAURUS_BACKGROUND_COLOR = new Color(0,0,0);
public static int LARGE_THUMBNAIL_THRESHOLD = 4;
public static FieldMapping [] THUMBNAIL_DATA_FIELDS= 
		new FieldMapping[SORT_BYS];
public static FieldMapping [] DEFAULT_SORT_FIELDS = 
		new FieldMapping[SORT_BYS];
/**
 * Replaced by the collection's own vector in configureCollection; the merge loop never touches it,
 * so with several collections the first one's criteria stay in effect.
 */
public static Vector INITIAL_SEARCH_CRITERIA = new Vector();
  static public String SHORT_DESCRIPTION = "";
  static public String LONG_DESCRIPTION_URL = "";
  static public String BG_URL = null;
// 2 = fast scaling, 4 = slow scaling
public static int IMAGE_SCALE_MODE = 2; 
public static int DEFAULT_VIEW_RESOLUTION = 2;
/**
 * Overwritten with DEFAULT_VIEW_RESOLUTION at the end of every configureCollection(Vector) call.
 */
public static int MINIMUM_RESOLUTION = 2;
public static int GROUP_TOP_INSET = 10;
public static int GROUP_LEFT_INSET = 15;
public static int GROUP_SPACING_H = 12;
public static int GROUP_SPACING_V = 12;
public static int MENU_X_POSITION = 8;
public static int MAXIMUM_WINDOWS = 3;
public static int INTERWINDOW_SPACING = 16;
public static Dimension MINIMUM_IMAGE_WINDOW_SIZE = 
		new Dimension(50,50);
public static int DRAG_SPEED_COEFFICIENT = 2;
public static int SCROLL_SPEED_COEFFICIENT = 10;
public static boolean INITIAL_GROUP_RONLY = true;
public static String HELP_GROUP = "http://help.example/v4_0help/insight/insight4.htm";
public static String HELP_IMAGE = "http://help.example/v4_0help/insight/insight4.htm";
public static int SIMULTANEOUS_IW_LOADS = 2;
public static int SIMULTANEOUS_GW_LOADS = 5;
public static int MACINTOSH_WIDTH_ADJUSTMENT = 18;   
public static int MENU_HEIGHT = 18;   
public static int GW_BOTTOM_OFFSET = 0;   

public static Font TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);
public static Font ALT_TITLE_FONT = new Font("Sansserif", Font.BOLD, 12);
public static Font BUTTON_FONT = new Font("Dialog", Font.BOLD, 12);
public static Font TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);
public static Font ALT_TEXT_FONT = new Font("Sansserif", Font.BOLD, 11);
public static Font SMALL_FONT = new Font("Dialog", Font.BOLD, 10);
public static Font STORY_FONT = new Font("Dialog", Font.BOLD, 12);  
public static Font PRINT_FONT = new Font("Serif", Font.PLAIN, 10);
public static Font PRINT_HEADLINE = new Font("Sansserif", Font.BOLD, 13);
public static Font PRINT_HEADLINE_CH = new Font("Sansserif", Font.PLAIN, 16);

public static Color CONTROL_BACKGROUND = new Color(62,62,62);
public static Color WINDOW_BACKGROUND = Color.black;
public static Color SELECTED_WINDOW_BACKGROUND = new Color(59,59,59);
public static Color RULE_COLOR = new Color(132,132,132);
public static Color DISABLED_COLOR = new Color(204,204,204);
public static Color HIGHLIGHT_COLOR = new Color(255,188,55);
public static Color TEXT_COLOR = Color.white;
public static Color SPLASH_BACKGROUND = new Color(94,92,103);
public static Color BORDER_ACTIVE_HIGHLIGHT = new Color(255,188,55);
public static Color BORDER_ACTIVE_SHADOW = new Color(217,160,45);
public static Color BORDER_INACTIVE_HIGHLIGHT = new Color(170,170,180);
public static Color BORDER_INACTIVE_SHADOW = new Color(120,120,130);
public static Color DATA_LINK_COLOR = new Color( 128,128,255 );
public static Color DATA_LINK_ROLLOVER_COLOR = new Color( 255,128,128 );

public static Color SUB_MENU_LABEL_TEXT_COLOR = Color.white;

public static Color DATA_WINDOW_DIVIDER_COLOR = new Color(45,45,52);

public static Color TABBED_PANE_UNSELECTED_BACKGROUND = new Color(37,37,37);
public static Color TABBED_PANE_UNSELECTED_FOREGROUND = new Color(171,171,171);


/**
 * Every member is static, so an instance carries no state of its own.
 */
public CollectionConfiguration() {

}


/**
 * Find the selected TCI with matching VCID.
 */
public static TrinityCollectionInfo getSelectedTCI( String vcid ) {
	
    // Linear scan in selection order; the first entry whose getVCID() equals vcid wins, and null
    // is returned when nothing matches, including when vcid itself is null.
    TrinityCollectionInfo foundTCI = null;

    for( int i=0; i<SELECTED_COLLECTIONS.size(); ++i ) {

        TrinityCollectionInfo tci = (TrinityCollectionInfo)SELECTED_COLLECTIONS.elementAt(i);

        if( tci.getVCID().equals(vcid) ) {

            foundTCI = tci;
            break;
        }
    }

    return foundTCI;
}


/**
 * Find the selected TCI with matching collection key.
 */
public static TrinityCollectionInfo getSelectedTCI( CollectionKey key ) {
	
    // The match is decided entirely by CollectionKeyDistributor.keysAgree; the first agreeing
    // entry in selection order is returned, otherwise null.
    TrinityCollectionInfo foundTCI = null;

    for( int i=0; i<SELECTED_COLLECTIONS.size(); ++i ) {

        TrinityCollectionInfo tci = (TrinityCollectionInfo)SELECTED_COLLECTIONS.elementAt(i);

        if( CollectionKeyDistributor.keysAgree(key, tci) ) {

            foundTCI = tci;
            break;
        }
    }

    return foundTCI;
}


/**
 * Finds the first selected TCI (flattened) with matching collection key.
 * The same collection may be selected more than once; only the first match is returned.
 */
public static TrinityCollectionInfo getSelectedFlatTCI( CollectionKey key ) {
	
    TrinityCollectionInfo foundTCI = null;

    // Unlike getSelectedTCI(CollectionKey), this scans the vector returned by
    // flattenCollectionList, so which duplicate is returned depends on that vector's order.
    Vector collectionsFlat = VirtualCollectionInfo.flattenCollectionList( SELECTED_COLLECTIONS );

    for( int i=0; i<collectionsFlat.size(); ++i ) {

        TrinityCollectionInfo tci = (TrinityCollectionInfo)collectionsFlat.elementAt(i);

        if( CollectionKeyDistributor.keysAgree(key, tci) ) {

            foundTCI = tci;
            break;
        }
    }

    return foundTCI;
}


/**
 * Return the selected collection at index [0] (or null if none are selected).
 */
public static TrinityCollectionInfo getFirstSelectedCollection() {
	
	// Guards against both a null and an empty selection, so it can be called before any collection
	// has been chosen.
	if( SELECTED_COLLECTIONS==null || SELECTED_COLLECTIONS.size()<=0 )
		return null;
	
	return (TrinityCollectionInfo)SELECTED_COLLECTIONS.get(0);
}


/**
 * Retrieves the instID for the collection with the given collection ID (in UserCollections).
 */
public static String getInstitutionID( String collectionID ) {
	
	// A null id and an unmatched id both yield the empty string, so callers cannot tell the two
	// cases apart from the result.
	if( collectionID == null ) return "";
	
	for( int i=0; i<USER_COLLECTIONS.size(); ++i ) {
		
		TrinityCollectionInfo tci = (TrinityCollectionInfo)USER_COLLECTIONS.elementAt(i);
		
		if( tci.getCollectionID().equals(collectionID) ) {

			return tci.getInstitutionID();
		}
	}
	
	return "";
}
   
  /**
   * Overwrites every listed field from one collection, including values the Vector overload would
   * otherwise narrow, so calling it alone discards any earlier merge.
   */
  public static void configureCollection(TrinityCollectionInfo info) {
   // copy from the transient info into the singleton static 
   // config attributes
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
  COLLECTION_NAME = info.getCollectionName();
  INITIAL_ACTIVITY = info.getInitialActivity();
  INITIAL_GROUP_OPEN = info.getInitialGroupOpen();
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
  // A null mapping vector leaves the previous array in place; otherwise the array is sized to the
  // vector, so three mappings produce a length-3 array.
  if (info.sortFieldMappings != null)
     {
      DEFAULT_SORT_FIELDS = new FieldMapping[info.sortFieldMappings.size()];
      info.sortFieldMappings.copyInto(DEFAULT_SORT_FIELDS);
     }
  if (info.dataFieldMappings != null)
     {
      THUMBNAIL_DATA_FIELDS = new FieldMapping[info.dataFieldMappings.size()];
      info.dataFieldMappings.copyInto(THUMBNAIL_DATA_FIELDS);
     }
  INITIAL_GROUP_RONLY = info.getInitialGroupROnly();
  HELP_GROUP = info.getHelpGroup();
  HELP_IMAGE = info.getHelpImage();
  SIMULTANEOUS_IW_LOADS = info.getSimultaneousIWLoads();
  SIMULTANEOUS_GW_LOADS = info.getSimultaneousGWLoads();
  MACINTOSH_WIDTH_ADJUSTMENT = info.getMacWidthAdjustment();
  INITIAL_SEARCH_CRITERIA = info.getSearchCriteria();
  // The size() call here means getSearchCriteria must not return null.
  Debug.debugOut("CC: Found and setting "+INITIAL_SEARCH_CRITERIA.size()+" common criteria.", 2);
  // Collapses the collection's boolean into the two scale-mode codes.
  if( info.getScaleFast() ) {
  	  IMAGE_SCALE_MODE = 2;
  } else {
  	  IMAGE_SCALE_MODE = 4;
  }
  	  // These may be null; the merge below treats a null short description or long URL as a
  	  // disagreement.
  	  SHORT_DESCRIPTION = info.getShortDescription();
  	  LONG_DESCRIPTION_URL = info.getLongDescriptionURL();
  	  BG_URL = info.getBGURL();
  }
  
  static public void setDefaultCollectionEnvironment() {
  }

  /**
   * Merges all selected collections into the static fields. For example, export limits of 4 and 2
   * give EXPORT_MAX_RESOLUTION 2, and vertical bar positions of 300 and 250 give the default
   * value.
   */
  public static void configureCollection(Vector collectionsSelected) {
  	// Reset first so a forced name from an earlier selection does not carry over.
  	FORCE_COLLECTION_NAME = false;
  	// A null or empty vector skips the loop, leaving every field except this flag and
  	// MINIMUM_RESOLUTION as it was.
  	for(int i = 0; collectionsSelected != null && i < collectionsSelected.size(); i++) {
  		TrinityCollectionInfo info = (TrinityCollectionInfo)collectionsSelected.elementAt(i);
  		if( !FORCE_COLLECTION_NAME && collectionsSelected.size() > 1 &&
  				info.getForceCollectionName() ) {
  			FORCE_COLLECTION_NAME = true;
  		}
  		// The first collection must be copied wholesale before the others, because every later
  		// step compares against the values it sets.
  		if(i == 0) {
  			// get first record, copy data in
  			configureCollection(info);
  		} else {
  			// Numeric limits keep the minimum across collections: 4, then 3, then 5 ends at 3.
  			if(info.exportMaxResolution < EXPORT_MAX_RESOLUTION) {
  				EXPORT_MAX_RESOLUTION = info.exportMaxResolution;
  			}
  			if(info.printResolution < PRINT_RESOLUTION) {
  				PRINT_RESOLUTION = info.printResolution;
  			}
  			// Each privilege stays true only if every selected collection grants it; one false
  			// turns it off for the whole selection.
  			if(! info.objectEditorPriv) {
  				OBJECT_EDITOR_PRIV = false;
  			}
  			if(! info.vocabEditorPriv) {
  				VOCAB_EDITOR_PRIV = false;
  			}
  			if(! info.htmlExportPriv) {
  				HTML_EXPORT_PRIV = false;
  			}
  			if(! info.saveDBGroupsPriv) {
  				SAVE_DB_GROUPS_PRIV = false;
  			}
  			if(! info.deleteDBGroupsPriv) {
  				DELETE_DB_GROUPS_PRIV = false;
  			}
  			if(! info.mviPriv) {
  				MVI_PRIV = false;
  			}
  			if(! info.linkPriv) {
  				LINK_PRIV = false;
  			}
  			if(! info.editMpdPriv) {
  				EDIT_MPD_PRIV = false;
  			}
  			if(info.maxViewableSize < MAX_VIEWABLE_SIZE) {
  				MAX_VIEWABLE_SIZE = info.maxViewableSize;
  			}
  			if(info.presentationExportMaxResolution < 
  					PRESENTATION_EXPORT_MAX_RESOLUTION) {
  				PRESENTATION_EXPORT_MAX_RESOLUTION = 
  						info.presentationExportMaxResolution;
  			}
  			// Settings from here on are compared against the current field, which may already hold
  			// the default; any mismatch switches the field to the DefaultCollectionConfiguration
  			// value, and a later collection that matches that default keeps it.
  			if( ! info.getCollectionName().equals(COLLECTION_NAME) ) {
  				COLLECTION_NAME = DefaultCollectionConfiguration.COLLECTION_NAME;
  			}
  			if( info.getInitialActivity() != INITIAL_ACTIVITY ) {
  				INITIAL_ACTIVITY = DefaultCollectionConfiguration.INITIAL_ACTIVITY;
  			}
  			// Treated like a privilege: any collection that turns stories off turns them off for
  			// all.
  			if( info.getDisplayArtistStories() == false) {
  				DISPLAY_ARTIST_STORIES = false;
  			}
  			if( info.getVerticalBarX() != VERTICAL_BAR_X ) {
  				VERTICAL_BAR_X = DefaultCollectionConfiguration.VERTICAL_BAR_X;
  			}
  			if( info.getHorizontalBarY() != HORIZONTAL_BAR_Y ) {
  				HORIZONTAL_BAR_Y = DefaultCollectionConfiguration.HORIZONTAL_BAR_Y;
  			}
  			if( ! info.getBackgroundColor().equals(BACKGROUND_COLOR) ) {
  				BACKGROUND_COLOR =  DefaultCollectionConfiguration.BACKGROUND_COLOR;
  			}
  			if( info.getLargeThumbnailThreshold() != LARGE_THUMBNAIL_THRESHOLD ) {
  				LARGE_THUMBNAIL_THRESHOLD = DefaultCollectionConfiguration.LARGE_THUMBNAIL_THRESHOLD;
  			}
  			if( info.getDefaultViewResolution() != DEFAULT_VIEW_RESOLUTION ) {
  				DEFAULT_VIEW_RESOLUTION = DefaultCollectionConfiguration.DEFAULT_VIEW_RESOLUTION;
  			}
  			if( info.getGroupTopInset() != GROUP_TOP_INSET ) {
  				GROUP_TOP_INSET = DefaultCollectionConfiguration.GROUP_TOP_INSET;
  			}
  			if( info.getGroupLeftInset() != GROUP_LEFT_INSET ) {
  				GROUP_LEFT_INSET = DefaultCollectionConfiguration.GROUP_LEFT_INSET;
  			}
  			if( info.getGroupSpacingH() != GROUP_SPACING_H ) {
  				GROUP_SPACING_H = DefaultCollectionConfiguration.GROUP_SPACING_H;
  			}
  			if( info.getGroupSpacingV() != GROUP_SPACING_V ) {
  				GROUP_SPACING_V = DefaultCollectionConfiguration.GROUP_SPACING_V;
  			}
  			if( info.getMenuXPosition() != MENU_X_POSITION ) {
  				MENU_X_POSITION = DefaultCollectionConfiguration.MENU_X_POSITION;
  			}
  			if( info.getMaximumWindows() != MAXIMUM_WINDOWS ) {
  				MAXIMUM_WINDOWS = DefaultCollectionConfiguration.MAXIMUM_WINDOWS;
  			}
  			if( info.getInterWindowSpacing() != INTERWINDOW_SPACING ) {
  				INTERWINDOW_SPACING = DefaultCollectionConfiguration.
  				INTERWINDOW_SPACING;
  			}
  			// The != compares Dimension references, not sizes, so two distinct objects of equal
  			// size count as a mismatch here.
  			if( info.getMinImageWindowSize() != MINIMUM_IMAGE_WINDOW_SIZE ) {
  				MINIMUM_IMAGE_WINDOW_SIZE = DefaultCollectionConfiguration.MINIMUM_IMAGE_WINDOW_SIZE;
  			}
  			if( info.getDragSpeedCoeffecient() != DRAG_SPEED_COEFFICIENT ) {
  				DRAG_SPEED_COEFFICIENT = DefaultCollectionConfiguration.DRAG_SPEED_COEFFICIENT;
  			}
  			// Any collection that is not read-only sets the field to the default value, which is
  			// not necessarily false.
  			if( ! info.getInitialGroupROnly() ) {
  				INITIAL_GROUP_RONLY = DefaultCollectionConfiguration.INITIAL_GROUP_RONLY;
  			}
  			// getHelpGroup and getHelpImage are dereferenced, so both must be non-null for every
  			// collection after the first.
  			if( ! info.getHelpGroup().equals(HELP_GROUP) ) {
  				HELP_GROUP = DefaultCollectionConfiguration.HELP_GROUP;
  			}
  			if( ! info.getHelpImage().equals(HELP_IMAGE) ) {
  				HELP_IMAGE = DefaultCollectionConfiguration.HELP_IMAGE;
  			}
  			if( info.getSimultaneousIWLoads() != SIMULTANEOUS_IW_LOADS ) {
  				SIMULTANEOUS_IW_LOADS = DefaultCollectionConfiguration.
  				SIMULTANEOUS_IW_LOADS;
  			}
  			if( info.getSimultaneousGWLoads() != SIMULTANEOUS_GW_LOADS ) {
  				SIMULTANEOUS_GW_LOADS = DefaultCollectionConfiguration.
  				SIMULTANEOUS_GW_LOADS;
  			}
  			if( info.getMacWidthAdjustment() != MACINTOSH_WIDTH_ADJUSTMENT ) {
  				MACINTOSH_WIDTH_ADJUSTMENT = DefaultCollectionConfiguration.
  				MACINTOSH_WIDTH_ADJUSTMENT;
  			}
  			// Only fast-scaling collections are checked: a fast first collection followed by a
  			// slow one leaves mode 2, while a slow first followed by a fast one switches to the
  			// default.
  			if( info.getScaleFast() ) {
  				if( IMAGE_SCALE_MODE != 2 ) {
  					IMAGE_SCALE_MODE = DefaultCollectionConfiguration.
  					IMAGE_SCALE_MODE;
  				}
  			}
  			if( info.getShortDescription() == null ||
  					! info.getShortDescription().equals(SHORT_DESCRIPTION) ) {
  				SHORT_DESCRIPTION =  DefaultCollectionConfiguration.
  				SHORT_DESCRIPTION;
  			}
  			if( info.getLongDescriptionURL() == null ||
  					! info.getLongDescriptionURL().equals(LONG_DESCRIPTION_URL) ) {
  				LONG_DESCRIPTION_URL =  DefaultCollectionConfiguration.
  				LONG_DESCRIPTION_URL;
  			}
  			// The background URL is kept only while every collection agrees with it; the first
  			// disagreement clears it to null, and once null it stays null.
  			if( BG_URL != null &&
  					! BG_URL.equals(info.getBGURL()) ) {
  				BG_URL = null;
  			}
  		}
  	}
  	// Runs even for an empty selection, tying the minimum to whatever the default view resolution
  	// now holds.
  	MINIMUM_RESOLUTION = DEFAULT_VIEW_RESOLUTION;
  }
}
