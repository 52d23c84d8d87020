package com.talrabex.insight.server;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.iface.UIResourceBundle;
import com.talrabex.insight.core.util.FontDescriptor;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Insight Server client UI resource file reader.<br>
 *
 * This class reads an Insight Server client resource file and
 * parses the various strings and fonts defined in the file for
 * access by AWT components.  If the resource file contains duplicate
 * definitions for properties, only the last one is stored in
 * the stored property list.<br><br>
 *
 * A resource file is composed of three categories of strings.  The
 * three categories of strings are as follows:<br><br>
 *
 * <pre><code>
 * <CENTER><TABLE BORDER="0" WIDTH="80%" CELLPADDING="3" CELLSPACING="0">
 * <TR VALIGN="top">
 * <TD><P ALIGN="left">PREFIX</P></TD>
 * <TD><P ALIGN="left">DESCRIPTION</P></TD>
 * </TR>
 *
 * <TR VALIGN="top">
 * <TD><P ALIGN="left">P_xxx</P></TD>
 * <TD><P ALIGN="left">The <EM>P_</EM> prefix specifies a properties
 * string.  Properties strings control various system settings as
 * defined below.</P></TD>
 * </TR>
 *
 * <TR VALIGN="top">
 * <TD><P ALIGN="left">D_xxx</P></TD>
 * <TD><P ALIGN="left">The <EM>D_</EM> prefix specifies a display
 * string.  Display strings modify the style of various client
 * components, such as font selection.</P></TD>
 * </TR>
 *
 * <TR VALIGN="top">
 * <TD><P ALIGN="left">T_xxx</P></TD>
 * <TD><P ALIGN="left">The <EM>T_</EM> prefix specifies a text
 * string.  Text strings modify the language used in various
 * client components.</P></TD>
 * </TR>
 *
 * </TABLE></CENTER>
 * </code></pre><br>
 *<br>
 * NOTE: Keys use underscores to separate names in key phrases.
*/
public class InsightResourceBundle extends ResourceBundle
		implements Serializable, UIResourceBundle
{

	/**
	 * Fixed so serialized bundles stay readable when fields change; cachedProps is serialized and
	 * loadingProps is transient, so a deserialized bundle answers lookups from the cache alone.
	 */
	static final long serialVersionUID = 5766966907789345346L;

	/** DEBUG: Show all properties keys */
	protected static boolean SHOW_ALL_DEBUG = false;

	/** Prefix for properties keys. */
	protected static final String PROPERTY_PREFIX = "P_";
	/** Prefix for display keys. */
	protected static final String DISPLAY_PREFIX = "D_";
	/** Prefix for text keys. */
	protected static final String TEXT_PREFIX = "T_";
/////////////////////////////////////////////////////////////
//
//   P_ PROPERTIES KEYS
//	  The start of all properties file keys.
//
/////////////////////////////////////////////////////////////

	/** Property key for resource file version */
	public static final String VERSION = InsightResourceBundle.PROPERTY_PREFIX + "VERSION";
	/** Property key for first language code field */
	public static final String LANGUAGE_CODE = InsightResourceBundle.PROPERTY_PREFIX + "LANGUAGE_CODE";
	/** Property key for second language code field */
	public static final String COUNTRY_CODE = InsightResourceBundle.PROPERTY_PREFIX + "COUNTRY_CODE";
	/** Property key for the font download URL */
	public static final String FONT_URL = InsightResourceBundle.PROPERTY_PREFIX + "FONT_URL";
	/** Property key for IME support flag. */
	public static final String USE_IME = InsightResourceBundle.PROPERTY_PREFIX + "USE_IME";

/////////////////////////////////////////////////////////////
//
//   D_ DISPLAY KEYS
//	  The start of all display keys.
//
/////////////////////////////////////////////////////////////

	/** Display key for the height of the menu buttons. */
	public static final String MENU_HEIGHT = InsightResourceBundle.DISPLAY_PREFIX + "MENU_HEIGHT";
	/** Display offset for the bottom border of the GroupWindow */
	public static final String GW_BOTTOM_OFFSET = InsightResourceBundle.DISPLAY_PREFIX + "GW_BOTTOM_OFFSET";
	/** Display key for Boolean flag that indicates if bold styles are allowed. */
	public static final String BOLD_ALLOWED = InsightResourceBundle.DISPLAY_PREFIX + "BOLD_ALLOWED";
	/** Display key for the character encoding to use in the HTTP header */
	public static final String CHAR_ENCODING = InsightResourceBundle.DISPLAY_PREFIX + "CHAR_ENCODING";
	/** Display key for the minimum font size to use in Description Box text */
	public static final String MIN_HTML_FONT_SIZE = InsightResourceBundle.DISPLAY_PREFIX + "MIN_HTML_FONT_SIZE";
	/** Values for the default measurement units. */
	public static final String METRIC_FEET = "FEET";
	public static final String METRIC_INCHES = "INCHES";
	public static final String METRIC_METERS = "METERS";
	public static final String METRIC_CENTIMETERS = "CENTIMETERS";
    /** Display key for the default measurement units */
    public static final String DEFAULT_METRIC = InsightResourceBundle.DISPLAY_PREFIX + "DEFAULT_METRIC";
	/** Display key for title font name, size, eg: INTERFACE FONTS. */
	public static final String TITLE_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "TITLE_FONT";
	/** Display key for large pop-up title font name, size, eg: INTERFACE FONTS. */
	public static final String ALT_TITLE_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "ALT_TITLE_FONT";
	/** Display key for button font name, size, eg: INTERFACE FONTS. */
	public static final String BUTTON_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "BUTTON_FONT";
	/** Display key for text font name, size, eg: INTERFACE FONTS. */
	public static final String TEXT_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "TEXT_FONT";
	/** Display key for pop-up text font name, size, eg: INTERFACE FONTS. */
	public static final String ALT_TEXT_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "ALT_TEXT_FONT";
	/** Display key for small text font name, size, eg: INTERFACE FONTS. */
	public static final String SMALL_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "SMALL_FONT";
	/** Display key for story text font name, size, eg: INTERFACE FONTS. */
	public static final String STORY_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "STORY_FONT";
	/** Display key for text print font name, size, eg: INTERFACE FONTS. */
	public static final String PRINT_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "PRINT_FONT";
	/** Display key for text print headline font name, size, eg: INTERFACE FONTS. */
	public static final String PRINT_HEADLINE_FONT =  InsightResourceBundle.DISPLAY_PREFIX + "PRINT_HEADLINE_FONT";


	// Properties file suffixes used by the readFont() method
	protected static final String FONT_NAME = "_NAME";
	protected static final String FONT_STYLE = "_STYLE";
	protected static final String FONT_SIZE = "_SIZE";

	// Values for the font style field
	protected static final String FONT_STYLE_PLAIN = "FONT_STYLE_PLAIN";
	protected static final String FONT_STYLE_BOLD = "FONT_STYLE_BOLD";
	protected static final String FONT_STYLE_ITALIC = "FONT_STYLE_ITALIC";

/////////////////////////////////////////////////////////////
//
//   T_ TEXT KEYS
//	  All text keys in alphabetical order.
//
/////////////////////////////////////////////////////////////


	public static final String ACTUAL_SIZE = InsightResourceBundle.TEXT_PREFIX + "ACTUAL_SIZE";
	public static final String ACTIVATE_ZOOM_LENS = InsightResourceBundle.TEXT_PREFIX + "ACTIVATE_ZOOM_LENS";
	/**	"Activate/Deactivate Zoom Lens" **/
	public static final String ACTIVATE_DEACTIVATE_ZOOM_LENS = InsightResourceBundle.TEXT_PREFIX+"ACTIVATE_DEACTIVATE_ZOOM_LENS";
	public static final String ADJUST_WIDTH = InsightResourceBundle.TEXT_PREFIX+"ADJUST_WIDTH";
	public static final String ADJUST_HEIGHT = InsightResourceBundle.TEXT_PREFIX+"ADJUST_HEIGHT";
	public static final String ADVANCE_AUDIO = InsightResourceBundle.TEXT_PREFIX+"ADVANCE_AUDIO";
	public static final String ADVANCE_FRAME = InsightResourceBundle.TEXT_PREFIX+"ADVANCE_FRAME";
	public static final String ALREADY_EXISTS_REPLACE_GROUP = InsightResourceBundle.TEXT_PREFIX+"ALREADY_EXISTS_REPLACE_GROUP";
	public static final String ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME = InsightResourceBundle.TEXT_PREFIX+"ALREADY_EXISTS_PLEASE_USE_DIFFERENT_NAME";
	public static final String AND = InsightResourceBundle.TEXT_PREFIX+"AND";
	public static final String ANNOTATION = InsightResourceBundle.TEXT_PREFIX+"ANNOTATION";
	public static final String APPLY = InsightResourceBundle.TEXT_PREFIX+"APPLY";
	public static final String AREA = InsightResourceBundle.TEXT_PREFIX+"AREA";
	public static final String AREA_CALCULATED = InsightResourceBundle.TEXT_PREFIX+"AREA_CALCULATED";
	public static final String ARE_YOU_SURE_GROUP = InsightResourceBundle.TEXT_PREFIX+"ARE_YOU_SURE_GROUP";
	public static final String ARE_YOU_SURE_PRES = InsightResourceBundle.TEXT_PREFIX+"ARE_YOU_SURE_PRES";
	public static final String ARE_YOU_SURE_MVI = InsightResourceBundle.TEXT_PREFIX+"ARE_YOU_SURE_MVI";
	public static final String ASSEMBLING_RESULT = InsightResourceBundle.TEXT_PREFIX+"ASSEMBLING_RESULT";
	public static final String AS_NOT_ALL_IMAGES_AVAILABLE = InsightResourceBundle.TEXT_PREFIX+"AS_NOT_ALL_IMAGES_AVAILABLE";
	public static final String ATTEMPTING_TO_AUTHENTICATE = InsightResourceBundle.TEXT_PREFIX+"ATTEMPTING_TO_AUTHENTICATE";
	public static final String AUDIO = InsightResourceBundle.TEXT_PREFIX+"AUDIO";
	public static final String AUTHENTICATING_USER = InsightResourceBundle.TEXT_PREFIX+"AUTHENTICATING_USER";
	public static final String AUTHENTICATION_SERVER = InsightResourceBundle.TEXT_PREFIX+"AUTHENTICATION_SERVER";
	public static final String AUTHOR = InsightResourceBundle.TEXT_PREFIX+"AUTHOR";
	public static final String AUTO_UPDATE_COMPLETE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"AUTO_UPDATE_COMPLETE_TITLE_BAR";
	public static final String AUTO_UPDATE_FAILED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"AUTO_UPDATE_FAILED_TITLE_BAR";
	public static final String AUDIO_FILE_LOAD_FAILED = InsightResourceBundle.TEXT_PREFIX+"AUDIO_FILE_LOAD_FAILED";
	public static final String AVAILABLE_COLLECTION = InsightResourceBundle.TEXT_PREFIX+"AVAILABLE_COLLECTION";
	public static final String AVAILABLE_COLLECTIONS = InsightResourceBundle.TEXT_PREFIX+"AVAILABLE_COLLECTIONS";
	public static final String BATCH_DESCRIPTION = InsightResourceBundle.TEXT_PREFIX+"BATCH_DESCRIPTION";
	public static final String BEGINNING = InsightResourceBundle.TEXT_PREFIX+"BEGINNING";
	public static final String BEGINS_WITH = InsightResourceBundle.TEXT_PREFIX+"BEGINS_WITH";
	public static final String BROADEN_SEARCH = InsightResourceBundle.TEXT_PREFIX+"BROADEN_SEARCH";
	public static final String BROWSE = InsightResourceBundle.TEXT_PREFIX+"BROWSE";
	public static final String BY = InsightResourceBundle.TEXT_PREFIX+"BY";
	public static final String BY_DATA_FIELDS = InsightResourceBundle.TEXT_PREFIX+"BY_DATA_FIELDS";
	/** Search by keywords, thesaurus search option */
	public static final String BY_KEYWORDS = InsightResourceBundle.TEXT_PREFIX+"BY_KEYWORDS";
	public static final String BY_SYMBOL = InsightResourceBundle.TEXT_PREFIX+"BY_SYMBOL";
	public static final String BYTES = InsightResourceBundle.TEXT_PREFIX+"BYTES";
	public static final String CANCEL = InsightResourceBundle.TEXT_PREFIX+"CANCEL";
	public static final String CANNOT_FIND_REQUESTED_GROUP_FILE = InsightResourceBundle.TEXT_PREFIX+"CANNOT_FIND_REQUESTED_GROUP_FILE";
	public static final String CANNOT_CHANGE_LABELS_OR_SORT_1 = InsightResourceBundle.TEXT_PREFIX+"CANNOT_CHANGE_LABELS_OR_SORT_1";
	public static final String CANNOT_CHANGE_LABELS_OR_SORT_2 = InsightResourceBundle.TEXT_PREFIX+"CANNOT_CHANGE_LABELS_OR_SORT_2";
	public static final String CANNOT_CHANGE_LABELS_OR_SORT_3 = InsightResourceBundle.TEXT_PREFIX+"CANNOT_CHANGE_LABELS_OR_SORT_3";
	public static final String CANNOT_OPEN = InsightResourceBundle.TEXT_PREFIX+"CANNOT_OPEN";
	public static final String CANNOT_OPEN_COLLECTION = InsightResourceBundle.TEXT_PREFIX+"CANNOT_OPEN_COLLECTION";
	public static final String CANNOT_OPEN_GROUP_FILE = InsightResourceBundle.TEXT_PREFIX+"CANNOT_OPEN_GROUP_FILE";
	public static final String CANNOT_LOAD_RESOURCE_BUNDLE = InsightResourceBundle.TEXT_PREFIX+"CANNOT_LOAD_RESOURCE_BUNDLE";
	public static final String CANNOT_ZOOM_IN = InsightResourceBundle.TEXT_PREFIX + "CANNOT_ZOOM_IN";
	public static final String CANNOT_ZOOM_OUT = InsightResourceBundle.TEXT_PREFIX + "CANNOT_ZOOM_OUT";
	public static final String CATEGORY = InsightResourceBundle.TEXT_PREFIX + "CATEGORY";
	public static final String CENTIMETERS = InsightResourceBundle.TEXT_PREFIX + "CENTIMETERS";
	/** Name of menu item to change thumbnail labels */
	public static final String CHANGE_THUMBNAIL_LABELS = InsightResourceBundle.TEXT_PREFIX + "CHANGE_THUMBNAIL_LABELS";
	public static final String CHOOSE_NAME_FIELD = InsightResourceBundle.TEXT_PREFIX + "CHOOSE_NAME_FIELD";
	public static final String CLEAR_SEARCH = InsightResourceBundle.TEXT_PREFIX + "CLEAR_SEARCH";
	public static final String CLICK_TO_SELECT = InsightResourceBundle.TEXT_PREFIX + "CLICK_TO_SELECT";
	public static final String CLICK_POINT_IMAGE_ANCHOR = InsightResourceBundle.TEXT_PREFIX + "CLICK_POINT_IMAGE_ANCHOR";
	/** "Clear" */
	public static final String CLEAR = InsightResourceBundle.TEXT_PREFIX + "CLEAR";
	public static final String CLICK_FIRST_POINT = InsightResourceBundle.TEXT_PREFIX + "CLICK_FIRST_POINT";
	public static final String CLICK_ON_A_MEDIA_OBJECT = InsightResourceBundle.TEXT_PREFIX + "CLICK_ON_A_MEDIA_OBJECT";
	public static final String CLICK_SECOND_POINT = InsightResourceBundle.TEXT_PREFIX + "CLICK_SECOND_POINT";
	public static final String CLICK_LINK_SELECT_LINK = InsightResourceBundle.TEXT_PREFIX + "CLICK_LINK_SELECT_LINK";
	public static final String CLIENT_OUT_OF_DATE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "CLIENT_OUT_OF_DATE_TITLE_BAR";
	/** Button label for closing something, like a scaling window */
	public static final String CLOSE = InsightResourceBundle.TEXT_PREFIX + "CLOSE";
	public static final String CLOSE_MEASUREMENT_SCALING_TOOL = InsightResourceBundle.TEXT_PREFIX + "CLOSE_MEASUREMENT_SCALING_TOOL";
	public static final String CLOSE_MPD = InsightResourceBundle.TEXT_PREFIX + "CLOSE_MPD";
	public static final String CLOSE_SELECTED_IMAGE = InsightResourceBundle.TEXT_PREFIX + "CLOSE_SELECTED_IMAGE";
	/** Closing the Mvi Remote Control screen and returning to the GroupWindow also save any changes made **/
	public static final String CLOSE_AND_SAVE_MVI = InsightResourceBundle.TEXT_PREFIX + "CLOSE_AND_SAVE_MVI";
	/** Closing the Presesntation Remote Control screen and returning to the GroupWindow also save any changes made **/
	public static final String CLOSE_AND_SAVE_PRES = InsightResourceBundle.TEXT_PREFIX + "CLOSE_AND_SAVE_PRES";
	/** Label in context menu */
	public static final String CLOSE_DESCRIPTIVE_WINDOW = InsightResourceBundle.TEXT_PREFIX + "CLOSE_DESCRIPTIVE_WINDOW";
	/** Name of the context menu item to close the linking editor info window */
	public static final String CLOSE_THE_LINKING_EDITOR_WINDOW = InsightResourceBundle.TEXT_PREFIX + "CLOSE_THE_LINKING_EDITOR_WINDOW";
	public static final String CLOSE_LINKING_EDITOR_WINDOW = InsightResourceBundle.TEXT_PREFIX + "CLOSE_LINKING_EDITOR_WINDOW";
	/** Name of the context menu item to close the text info window */
	public static final String CLOSE_THE_TEXT_WINDOW = InsightResourceBundle.TEXT_PREFIX + "CLOSE_THE_TEXT_WINDOW";
	public static final String CLOSE_THE_ZOOM_LENS = InsightResourceBundle.TEXT_PREFIX + "CLOSE_THE_ZOOM_LENS";
	public static final String CLOSING_IMAGES_IN_WORKSPACE = InsightResourceBundle.TEXT_PREFIX + "CLOSING_IMAGES_IN_WORKSPACE";
	public static final String CLOSING_MPD = InsightResourceBundle.TEXT_PREFIX + "CLOSING_MPD";
	public static final String CLOSING_OPEN_GROUP_WINDOWS = InsightResourceBundle.TEXT_PREFIX + "CLOSING_OPEN_GROUP_WINDOWS";
	/** "Collection" */
	public static final String COLLECTION = InsightResourceBundle.TEXT_PREFIX + "COLLECTION";
	/** Label for a virtual collection used for searches */
	public static final String COLLECTIONS = InsightResourceBundle.TEXT_PREFIX + "COLLECTIONS";
	/** name of the collection field */
	public static final String COLLECTION_FIELD = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_FIELD";
	/** Name of collection (name, host, ID) */
	public static final String COLLECTION_NAME = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_NAME";
	/** Unique collection identifier */
	public static final String COLLECTIONID = InsightResourceBundle.TEXT_PREFIX + "COLLECTIONID";
	public static final String COLLECTION_SERVERS = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVERS";
	public static final String COLLECTION_SERVER_ACCESS_DENIED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_ACCESS_DENIED_TITLE_BAR";
	public static final String COLLECTION_SERVERS_NOT_CONTACTED = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVERS_NOT_CONTACTED";
	public static final String COLLECTION_SERVERS_FOUND = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVERS_FOUND";
	public static final String COLLECTION_SERVER_MALFUNCTIONED = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_MALFUNCTIONED";
	public static final String COLLECTION_SERVERS_NOT_FOUND = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVERS_NOT_FOUND";
	public static final String COLLECTION_SERVER_INCOMPATIBLE = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INCOMPATIBLE";
	public static final String COLLECTION_SERVER_INCOMPATIBLE_MSG = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INCOMPATIBLE_MSG";
	public static final String COLLECTION_SERVER_INCOMPATIBLE_MSG_PL = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INCOMPATIBLE_MSG_PL";
	public static final String COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INCOMPATIBLE_TITLE_BAR";
	public static final String COLLECTION_SERVER_INVALID = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INVALID";
	public static final String COLLECTION_SERVER_INVALID_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_INVALID_TITLE_BAR";
	public static final String COLLECTION_SERVER_SELECTION_INVALID = InsightResourceBundle.TEXT_PREFIX + "COLLECTION_SERVER_SELECTION_INVALID";
	public static final String COLLGROUP_PAGE_SIZE = InsightResourceBundle.TEXT_PREFIX+"COLLGROUP_PAGE_SIZE";
	public static final String COMMON_FIELD_STANDARD_NOT_FOUND = InsightResourceBundle.TEXT_PREFIX+"COMMON_FIELD_STANDARD_NOT_FOUND";
	public static final String CONFIGURING_LOGIN_MANAGER = InsightResourceBundle.TEXT_PREFIX+"CONFIGURING_LOGIN_MANAGER";
	public static final String CONFIGURING_MAIN_WINDOW = InsightResourceBundle.TEXT_PREFIX+"CONFIGURING_MAIN_WINDOW";
	public static final String CONFIRM_NEW_FONT_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "CONFIRM_NEW_FONT_TITLE_BAR";
	public static final String CONTACTED = InsightResourceBundle.TEXT_PREFIX+"CONTACTED";
	public static final String CONTACTING = InsightResourceBundle.TEXT_PREFIX+"CONTACTING";
	public static final String CONTAINS = InsightResourceBundle.TEXT_PREFIX+"CONTAINS";
	public static final String CONVERTING_FUZZY_DATE = InsightResourceBundle.TEXT_PREFIX+"CONVERTING_FUZZY_DATE";
	public static final String CONVERTING_IMAGE = InsightResourceBundle.TEXT_PREFIX+"CONVERTING_IMAGE";
	public static final String COPY = InsightResourceBundle.TEXT_PREFIX+"COPY";
	public static final String COULD_NOT_BE_LOADED = InsightResourceBundle.TEXT_PREFIX+"COULD_NOT_BE_LOADED";
	public static final String COULD_NOT_FIND_ONE_SOURCE = InsightResourceBundle.TEXT_PREFIX+"COULD_NOT_FIND_ONE_SOURCE";
	public static final String COULD_NOT_FIND_SOME_SOURCES = InsightResourceBundle.TEXT_PREFIX+"COULD_NOT_FIND_SOME_SOURCES";
	public static final String COULD_NOT_FIND_THE_SOURCE = InsightResourceBundle.TEXT_PREFIX+"COULD_NOT_FIND_THE_SOURCE";
	public static final String CREATE_LINKS = InsightResourceBundle.TEXT_PREFIX + "CREATE_LINKS";
	/** Name of the context menu item to launch a edit session in the LinkingEditor*/
	public static final String CREATE_LINK_EDIT = InsightResourceBundle.TEXT_PREFIX + "CREATE_LINK_EDIT";
	/** Name of the context menu item to launch a edit session in the LinkingEditor for an image*/
	public static final String CREATE_LINKS_IMAGE = InsightResourceBundle.TEXT_PREFIX + "CREATE_LINKS_IMAGE";
	public static final String CREATE_MVI = InsightResourceBundle.TEXT_PREFIX + "CREATE_MVI";
	public static final String CREATE_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "CREATE_PRESENTATION";
	public static final String CREATE_REMOTE_LAUNCH = InsightResourceBundle.TEXT_PREFIX + "CREATE_REMOTE_LAUNCH";
	public static final String CREATING_COMPONENTS = InsightResourceBundle.TEXT_PREFIX + "CREATING_COMPONENTS";
	public static final String CREATING_MAIN_WINDOW = InsightResourceBundle.TEXT_PREFIX + "CREATING_MAIN_WINDOW";
	/** Search setup window, lowercase title text */
	public static final String CURRENT_SEARCH_LC = InsightResourceBundle.TEXT_PREFIX+"CURRENT_SEARCH_LC";
	/** Currently Selected image prompt text, in the presentation photoheader. */
	public static final String CURRENTLY_SELECTED_IMAGE = InsightResourceBundle.TEXT_PREFIX + "CURRENTLY_SELECTED_IMAGE";
	/** Currently Selected image prompt text, in the presentation photoheader, includes double-click instruction. */
	public static final String CURRENTLY_SELECTED_IMAGE_CLICK = InsightResourceBundle.TEXT_PREFIX + "CURRENTLY_SELECTED_IMAGE_CLICK";
	/** Name of the context menu item to list the available presentations*/
	public static final String CURRENT_PRESENTATIONS = InsightResourceBundle.TEXT_PREFIX + "CURRENT_PRESENTATIONS";
	public static final String CUSTOM_FIELD_STANDARD_VERSION_INFO = InsightResourceBundle.TEXT_PREFIX + "CUSTOM_FIELD_STANDARD_VERSION_INFO";
	/** Desktop Menu Edit->Cut item */
	public static final String CUT = InsightResourceBundle.TEXT_PREFIX+"CUT";
	public static final String DATE = InsightResourceBundle.TEXT_PREFIX+"DATE";
	public static final String DATA = InsightResourceBundle.TEXT_PREFIX+"DATA";
	public static final String DATA_INFORMATION = InsightResourceBundle.TEXT_PREFIX+"DATA_INFORMATION";
	public static final String DECREASE_VOLUME = InsightResourceBundle.TEXT_PREFIX+"DECREASE_VOLUME";
	public static final String DEFINE_HEIGHT_CLICK = InsightResourceBundle.TEXT_PREFIX+"DEFINE_HEIGHT_CLICK";
	public static final String DEFINE_WIDTH_CLICK = InsightResourceBundle.TEXT_PREFIX+"DEFINE_WIDTH_CLICK";
	public static final String DELETE = InsightResourceBundle.TEXT_PREFIX+"DELETE";
	public static final String DELETE_COLLECTION = InsightResourceBundle.TEXT_PREFIX+"DELETE_COLLECTION";
	public static final String DELETE_COLLECTION_WARNING = InsightResourceBundle.TEXT_PREFIX+"DELETE_COLLECTION_WARNING";
	public static final String DELETE_FOLDER = InsightResourceBundle.TEXT_PREFIX+"DELETE_FOLDER";
	public static final String DELETE_GROUP = InsightResourceBundle.TEXT_PREFIX+"DELETE_GROUP";
	public static final String EDIT_VIRTUAL_COLLECTION = InsightResourceBundle.TEXT_PREFIX+"EDIT_VIRTUAL_COLLECTION";
	public static final String CONFIRM_DELETE_GROUP_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"CONFIRM_DELETE_GROUP_TITLE_BAR";
	public static final String CONFIRM_DELETE_GROUP_PROMPT = InsightResourceBundle.TEXT_PREFIX+"CONFIRM_DELETE_GROUP_PROMPT";
	public static final String DELETE_GROUP_FAILED = InsightResourceBundle.TEXT_PREFIX+"DELETE_GROUP_FAILED";
	public static final String DELETE_GROUP_FAILED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"DELETE_GROUP_FAILED_TITLE_BAR";
	public static final String DELETE_MVI = InsightResourceBundle.TEXT_PREFIX + "DELETE_MVI";
	public static final String DELETE_MVI_PLURAL = InsightResourceBundle.TEXT_PREFIX + "DELETE_MVI_PLURAL";
	public static final String DELETE_MVI_IMAGE = InsightResourceBundle.TEXT_PREFIX + "DELETE_MVI_IMAGE";
	public static final String DELETE_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "DELETE_PRESENTATION";
	/** Uppercase version of DELETE_PRESENTATION, used in menu item label */
	public static final String DELETE_PRESENTATION_UC = InsightResourceBundle.TEXT_PREFIX + "DELETE_PRESENTATION_UC";
	public static final String DESCRIPTIVE_DATA = InsightResourceBundle.TEXT_PREFIX+"DESCRIPTIVE_DATA";
	public static final String DESCRIPTION_NOT_AVAILABLE = InsightResourceBundle.TEXT_PREFIX+"DESCRIPTION_NOT_AVAILABLE";
	public static final String DIMENSION_DEFINED = InsightResourceBundle.TEXT_PREFIX + "DIMENSION_DEFINED";
	/** Name of the context menu item to toggle displaying existing links on a hotspot */
	public static final String DISPLAY_LINKS = InsightResourceBundle.TEXT_PREFIX + "DISPLAY_LINKS";
	/** Name of the context menu item to toggle displaying existing links for an image */
	public static final String DISPLAY_LINKS_IMAGE = InsightResourceBundle.TEXT_PREFIX + "DISPLAY_LINKS_IMAGE";
	/** Display mode */
	public static final String DISPLAY_MODE = InsightResourceBundle.TEXT_PREFIX + "DISPLAY_MODE";
	public static final String DISTANCE = InsightResourceBundle.TEXT_PREFIX + "DISTANCE";
	public static final String DISTANCE_AREA = InsightResourceBundle.TEXT_PREFIX + "DISTANCE_AREA";
	public static final String DISTANCE_CALCULATED = InsightResourceBundle.TEXT_PREFIX + "DISTANCE_CALCULATED";
	public static final String DOCUMENT = InsightResourceBundle.TEXT_PREFIX + "DOCUMENT";
	public static final String DOES_NOT_CONTAIN = InsightResourceBundle.TEXT_PREFIX + "DOES_NOT_CONTAIN";
	public static final String DOES_NOT_EQUAL = InsightResourceBundle.TEXT_PREFIX + "DOES_NOT_EQUAL";
	public static final String DONT_SAVE = InsightResourceBundle.TEXT_PREFIX+"DONT_SAVE";
	public static final String DOWNLOADED = InsightResourceBundle.TEXT_PREFIX+"DOWNLOADED";
	public static final String DOWNLOADING_COLLECTION_INFO = InsightResourceBundle.TEXT_PREFIX+"DOWNLOADING_COLLECTION_INFO";
	public static final String DOWNLOADING_DATA_FIELDS = InsightResourceBundle.TEXT_PREFIX+"DOWNLOADING_DATA_FIELDS";
	public static final String DOWNLOADING_SECURITY_SETTINGS = InsightResourceBundle.TEXT_PREFIX+"DOWNLOADING_SECURITY_SETTINGS";
	/** Name of the TabbedPane tab containing the info on the entity */
	public static final String DW_ENTITY_INFO_TAB = InsightResourceBundle.TEXT_PREFIX + "DW_ENTITY_INFO_TAB";
	/** Name of the TabbedPane tab containing the media information and annotation tools */
	public static final String DW_MEDIA_INFO_TAB = InsightResourceBundle.TEXT_PREFIX + "DW_MEDIA_INFO_TAB";
	/** Label words for edit menu button */
	public static final String EDIT = InsightResourceBundle.TEXT_PREFIX + "EDIT";
	/**  Menu item to edit DESCRIPTIVE DATA */
	public static final String EDIT_DATA = InsightResourceBundle.TEXT_PREFIX + "EDIT_DATA";
	/**  Text for context & GroupWindow menu item 'Edit' for an MPD */
	public static final String EDIT_MPD = InsightResourceBundle.TEXT_PREFIX + "EDIT_MPD";
	/**  Text for GroupWindow menu item 'Edit' for multiple MPDs*/
	public static final String EDIT_MPD_PLURAL = InsightResourceBundle.TEXT_PREFIX + "EDIT_MPD_PLURAL";
	/**  Text for GroupWindow menu item 'Edit' for an MVI*/
	public static final String EDIT_MVI = InsightResourceBundle.TEXT_PREFIX + "EDIT_MVI";
	/**  Text for GroupWindow menu item 'Edit' for multiple MVIs*/
	public static final String EDIT_MVI_PLURAL = InsightResourceBundle.TEXT_PREFIX + "EDIT_MVI_PLURAL";
	/**GroupWindow menu item 'Edit' for a link	 */
	public static final String EDIT_THE_LINK = InsightResourceBundle.TEXT_PREFIX + "EDIT_THE_LINK";
	public static final String EDIT_PERSONAL_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "EDIT_PERSONAL_COLLECTION";
	public static final String DELETE_PERSONAL_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "DELETE_PERSONAL_COLLECTION";
	public static final String LAUNCH_PERSONAL_INSIGHT = InsightResourceBundle.TEXT_PREFIX + "LAUNCH_PERSONAL_INSIGHT";
	public static final String EDIT_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "EDIT_PRESENTATION";
	public static final String EMAIL = InsightResourceBundle.TEXT_PREFIX+"EMAIL";
	public static final String ENDING_USER_GROUP_SESSIONS = InsightResourceBundle.TEXT_PREFIX + "ENDING_USER_GROUP_SESSIONS";
	public static final String END = InsightResourceBundle.TEXT_PREFIX + "END";
	public static final String ENDS_WITH = InsightResourceBundle.TEXT_PREFIX + "ENDS_WITH";
	public static final String ENTER = InsightResourceBundle.TEXT_PREFIX + "ENTER";
	/**
	 * Annotation dialog box, "Enter an annotation"
	 **/
	public static final String ENTER_ANNOTATION = InsightResourceBundle.TEXT_PREFIX + "ENTER_ANNOTATION";
	/**
	 * ' Enter a file name:'
	 **/
	public static final String ENTER_FILENAME = InsightResourceBundle.TEXT_PREFIX + "ENTER_FILENAME";
	public static final String ENTER_HEIGHT_CLICK = InsightResourceBundle.TEXT_PREFIX + "ENTER_HEIGHT_CLICK";
	/** New Presentation Name header **/
	public static final String ENTER_PRES_NAME = InsightResourceBundle.TEXT_PREFIX+"ENTER_PRES_NAME";
	public static final String ENTER_SEARCH_VALUE = InsightResourceBundle.TEXT_PREFIX + "ENTER_SEARCH_VALUE";
	/** Thesaurus search option. */
	public static final String ENTER_SPEED_SEARCH = InsightResourceBundle.TEXT_PREFIX+"ENTER_SPEED_SEARCH";
	public static final String ENTER_SPEED_SEARCH_LETTERS = InsightResourceBundle.TEXT_PREFIX + "ENTER_SPEED_SEARCH_LETTERS";
	public static final String ENTER_WEB_ADDRESS = InsightResourceBundle.TEXT_PREFIX+"ENTER_WEB_ADDRESS" ;
	/**
	 * Text order in RemoteLaunchDialog Box, Text for the remote URL, "Enter web URL:"
	 * Includes colon at end.
	 **/
	public static final String ENTER_WEB_ADDRESS_COLON = InsightResourceBundle.TEXT_PREFIX+"ENTER_WEB_ADDRESS_COLON";
	public static final String ENTER_WIDTH_CLICK = InsightResourceBundle.TEXT_PREFIX + "ENTER_WIDTH_CLICK";
	public static final String EQUALS = InsightResourceBundle.TEXT_PREFIX + "EQUALS";
	/** Error Message if search contains key OR , not supported. */
	public static final String ERROR_KEYWORD_SUPPORT_OR = InsightResourceBundle.TEXT_PREFIX+"ERROR_KEYWORD_SUPPORT_OR";
	public static final String EXIT = InsightResourceBundle.TEXT_PREFIX + "EXIT";
	/**
	 * Text for toolbar button, "Export as HTML" or GroupToolbar dropdown "Export as HMTL"
	 **/
	public static final String EXPORT_AS_HTML = InsightResourceBundle.TEXT_PREFIX+"EXPORT_AS_HTML";
	/**
	 * (GW dropdown) Open Export HTML dialog box for whole image.
	 **/
	public static final String EXPORT_AS_HTML_COMPLETE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_AS_HTML_COMPLETE";
	/**
	 * Text for context menu button, "Export as HTML" or GroupToolbar dropdown "Export as HMTL"
	 **/
	public static final String EXPORT_AS_HTML_UC = InsightResourceBundle.TEXT_PREFIX+"EXPORT_AS_HTML_UC";
	/**
	 * Text for text pan dialog box and toolbar button, "Export Presentation as HTML"
	 **/
	public static final String EXPORT_PRESENTATION_HTML = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_HTML";
	/**
	 * Text for text pan dialog box and toolbar button, "Export Presentation as PPT"
	 **/
	public static final String EXPORT_PRESENTATION_PPT = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_PPT";
	/**
	 * Text for text pan dialog box and toolbar button, "Export Presentation as KEYN"
	 **/
	public static final String EXPORT_PRESENTATION_KEYN = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_KEYN";
	/**
	 * Uppercase text for text pan dialog box and toolbar button, "Export Presentation"
	 **/
	public static final String EXPORT_PRESENTATION_UC = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_UC";
	/**
	 * Text for text pan dialog box and export message box, "Export Presentation complete"
	 **/
	public static final String EXPORT_PRESENTATION_COMPLETE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_COMPLETE";
	/**
	 * Message displayed while export of presentation is being processed
	 **/
	public static final String EXPORT_PRESENTATION_PLEASE_WAIT = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_PLEASE_WAIT";
	/**
	 * Generic text for back image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_BACK_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_BACK_IMAGE_ALT_TAG";
	/**
	 * Generic text for final slide image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_FINAL_SLIDE_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_FINAL_SLIDE_IMAGE_ALT_TAG";
	/**
	 * Generic text for first slide image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_FIRST_SLIDE_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_FIRST_SLIDE_IMAGE_ALT_TAG";
	/**
	 * Generic text for forward image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_FORWARD_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_FORWARD_IMAGE_ALT_TAG";
	/**
	 * Generic text for start slideshow image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_START_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_START_IMAGE_ALT_TAG";
	/**
	 * Generic text for stop slideshow image alt tag
	 **/
	public static final String EXPORT_PRESENTATION_STOP_IMAGE_ALT_TAG = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_STOP_IMAGE_ALT_TAG";
	/**
	 * Generic text for browser title of exported presentation file
	 **/
	public static final String EXPORT_PRESENTATION_BROWSER_TITLE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_BROWSER_TITLE";
	/**
	 * Generic text for page title of exported presentation file
	 **/
	public static final String EXPORT_PRESENTATION_PAGE_TITLE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_PAGE_TITLE";
	/**
	 * Generic text for title of presentation in exported presentation file.
	 **/
	public static final String EXPORT_PRESENTATION_PRESENTATION_HEADER = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_PRESENTATION_HEADER";
	/**
	 * Generic text for title slide location of exported presentation file
	 **/
	public static final String EXPORT_PRESENTATION_GENERATED_HEADER = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_GENERATED_HEADER";
	/**
	 * Generic text for slide references of exported presentation file
	 **/
	public static final String EXPORT_PRESENTATION_SLIDE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_SLIDE";
	/**
	 * Generic text for the instructions of exported presentation file
	 **/
	public static final String EXPORT_PRESENTATION_INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_INSTRUCTIONS";
	/**
	 * Generic text for the include descriptive data dialog box of the exported presentation view
	 **/
	public static final String EXPORT_PRESENTATION_INCLUDE_DESCRIPTIVE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_INCLUDE_DESCRIPTIVE";
	/**
	 * Generic text for the include annotations dialog box of the exported presentation view
	 **/
	public static final String EXPORT_PRESENTATION_INCLUDE_ANNOTATIONS = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_INCLUDE_ANNOTATIONS";
	/**
	 * Generic text for the show links dialog box of the exported presentation view
	 **/
	public static final String EXPORT_PRESENTATION_SHOW_LINKS = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_SHOW_LINKS";
	/**
	 * Generic text for the show data dialog box of the exported presentation view
	 **/
	public static final String EXPORT_PRESENTATION_SHOW_DATA = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_SHOW_DATA";
	/**
	 * Generic text for the presentations view Insight hyperlink
	 **/
	public static final String EXPORT_PRESENTATION_VIEW_INSIGHT = InsightResourceBundle.TEXT_PREFIX+"EXPORT_PRESENTATION_VIEW_INSIGHT";
	/**
	 * Text for text pan dialog box and toolbar button, "Export Selected as HTML"
	 **/
	public static final String EXPORT_SELECTED = InsightResourceBundle.TEXT_PREFIX+"EXPORT_SELECTED";
	/**
	 * Uppercase text for text pan dialog box and toolbar button, "Export Selected"
	 **/
	public static final String EXPORT_SELECTED_UC = InsightResourceBundle.TEXT_PREFIX+"EXPORT_SELECTED_UC";
	/**
	 * Text for text pan dialog box and export message box, "Export Selected complete"
	 **/
	public static final String EXPORT_SELECTED_COMPLETE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_SELECTED_COMPLETE";
	/**
	 * Text for message to user regarding export source specification
	 **/
	public static final String EXPORT_SOURCE_PERMISSION_NOT_GRANTED = InsightResourceBundle.TEXT_PREFIX+"EXPORT_SOURCE_PERMISSION_NOT_GRANTED";
	public static final String FAILED_TO_LOAD_SLIDES = InsightResourceBundle.TEXT_PREFIX+"FAILED_TO_LOAD_SLIDES";
	public static final String FAILED_TO_LOAD_PRESENTATION = InsightResourceBundle.TEXT_PREFIX+"FAILED_TO_LOAD_PRESENTATION";
	public static final String FEET = InsightResourceBundle.TEXT_PREFIX + "FEET";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked. **/
	public static final String FIELD = InsightResourceBundle.TEXT_PREFIX+"FIELD";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked. **/
	public static final String FIELD_PERIOD = InsightResourceBundle.TEXT_PREFIX+"FIELD_PERIOD";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked, eg "Field 1"**/
	public static final String FIELD_1 = InsightResourceBundle.TEXT_PREFIX+"FIELD_1";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked, eg "Field 2"**/
	public static final String FIELD_2 = InsightResourceBundle.TEXT_PREFIX+"FIELD_2";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked, eg "Field 3"**/
	public static final String FIELD_3 = InsightResourceBundle.TEXT_PREFIX+"FIELD_3";
	/**  button at the top of a column that displays a pop-up menu of possible fields when clicked, eg "Field 4"**/
	public static final String FIELD_4 = InsightResourceBundle.TEXT_PREFIX+"FIELD_4";
	/** Word for File, used in File menu on Desktop */
	public static final String FILE = InsightResourceBundle.TEXT_PREFIX+"FILE";
	/** Message text for group file save dialog box when file already exists */
	public static final String FILE_EXISTS = InsightResourceBundle.TEXT_PREFIX+"FILE_EXISTS";
	public static final String FILE_LOAD_ERROR_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"FILE_LOAD_ERROR_TITLE_BAR";
	public static final String FILE_NOT_FOUND = InsightResourceBundle.TEXT_PREFIX+"FILE_NOT_FOUND";
	public static final String FILE_UPDATE_COMPLETE = InsightResourceBundle.TEXT_PREFIX+"FILE_UPDATE_COMPLETE";
	public static final String FILL_IN_THE = InsightResourceBundle.TEXT_PREFIX + "FILL_IN_THE";
	public static final String FIND = InsightResourceBundle.TEXT_PREFIX + "FIND";
	public static final String FIND_UC = InsightResourceBundle.TEXT_PREFIX + "FIND_UC";
	public static final String FIND_AUDIO = InsightResourceBundle.TEXT_PREFIX + "FIND_AUDIO";
	public static final String FIND_MVI = InsightResourceBundle.TEXT_PREFIX + "FIND_MVI";
	public static final String FIND_MPD = InsightResourceBundle.TEXT_PREFIX + "FIND_MPD";
	public static final String FIND_PRESENTATIONS = InsightResourceBundle.TEXT_PREFIX + "FIND_PRESENTATIONS";
	public static final String FIND_VIDEO = InsightResourceBundle.TEXT_PREFIX + "FIND_VIDEO";
	public static final String FIND_QTVR = InsightResourceBundle.TEXT_PREFIX + "FIND_QTVR";
	public static final String FIND_MISC = InsightResourceBundle.TEXT_PREFIX + "FIND_MISC";
	public static final String FINDING_COLLECTION_SERVERS = InsightResourceBundle.TEXT_PREFIX + "FINDING_COLLECTION_SERVERS";
	public static final String FINDING_DEFAULT_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "FINDING_DEFAULT_COLLECTION";
	public static final String FIRST_IMAGE = InsightResourceBundle.TEXT_PREFIX + "FIRST_IMAGE";
	public static final String FOLDER_NEW_TITLE = InsightResourceBundle.TEXT_PREFIX + "FOLDER_NEW_TITLE";
	/** Text for text parser, target of % symbol substitution in prompt FOLDER_NEWNAME_PROMPT **/
	public static final String FOLDER_NEWNAME_PROMPT = InsightResourceBundle.TEXT_PREFIX + "FOLDER_NEWNAME_PROMPT";
	public static final String FOLDER_DELETE_TITLE = InsightResourceBundle.TEXT_PREFIX + "FOLDER_DELETE_TITLE";
	/** Text for text parser, target of % symbol substitution in prompt FOLDER_DELETE_PROMPT **/
	public static final String FOLDER_DELETE_PROMPT = InsightResourceBundle.TEXT_PREFIX + "FOLDER_DELETE_PROMPT";
	/** Text for message in UI when a search term is found at the beginning of the range  */
	public static final String FOUND_BEGINNING = InsightResourceBundle.TEXT_PREFIX+"FOUND_BEGINNING";
	/** Text for message in UI when a search term is found at the end of the range  */
	public static final String FOUND_END = InsightResourceBundle.TEXT_PREFIX+"FOUND_END";
	/** Text for flushing previous collection  */
	public static final String FLUSH_PREVIOUS_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "FLUSH_PREVIOUS_COLLECTION";
	/** Message displayed to user with info on last font. */
	public static final String FONT_DOWNLOAD_INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX + "FONT_DOWNLOAD_INSTRUCTIONS";
	/** Warning, missing fonts on this machine. */
	public static final String FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "FONT_DOWNLOAD_INSTRUCTIONS_TITLE_BAR";
	public static final String FORMATTING_RESULTS = InsightResourceBundle.TEXT_PREFIX + "FORMATTING_RESULTS";
	/** Option for which images to operate on (like export) returned by GroupWindow popup */
	public static final String FOR_THE_IMAGES = InsightResourceBundle.TEXT_PREFIX+"FOR_THE_IMAGES";
	/** name of a set of found thesaurus terms **/
	public static final String FOUND = InsightResourceBundle.TEXT_PREFIX+"FOUND";
	public static final String FUZZY_DATE = InsightResourceBundle.TEXT_PREFIX + "FUZZY_DATE";
	public static final String GO_TO_BEGINNING = InsightResourceBundle.TEXT_PREFIX + "GO_TO_BEGINNING";
	public static final String GO_TO_END = InsightResourceBundle.TEXT_PREFIX + "GO_TO_END";
	public static final String GROUP = InsightResourceBundle.TEXT_PREFIX + "GROUP";
	/** Name of primary window, desktop menu item */
	public static final String GROUP_AND_IMAGE_WORKSPACE = InsightResourceBundle.TEXT_PREFIX + "GROUP_AND_IMAGE_WORKSPACE";
	/** Error message when group with name specified already exists */
	public static final String GROUP_EXISTS = InsightResourceBundle.TEXT_PREFIX + "GROUP_EXISTS";
	/** Group: - in the dialog box. the colon is part of the text so it does not need to be translated */
	public static final String GROUP_COLON = InsightResourceBundle.TEXT_PREFIX + "GROUP_COLON";
	public static final String GROUP_NAME_VALID_CHARS = InsightResourceBundle.TEXT_PREFIX + "GROUP_NAME_VALID_CHARS";
	/** Error message when server save to specified group name fails */
	public static final String GROUP_SAVE_FAILED = InsightResourceBundle.TEXT_PREFIX + "GROUP_SAVE_FAILED";
	/** Label for a virtual collection used to view group contents, eg "Group Workspace" */
	public static final String GROUP_WORKSPACE = InsightResourceBundle.TEXT_PREFIX + "GROUP_WORKSPACE";
	public static final String GROUP_DELETE_TITLE = InsightResourceBundle.TEXT_PREFIX + "GROUP_DELETE_TITLE";
	/** Text for text parser, target of % symbol substitution in prompt GROUP_DELETE_PROMPT **/
	public static final String GROUP_DELETE_PROMPT = InsightResourceBundle.TEXT_PREFIX + "GROUP_DELETE_PROMPT";
	public static final String GREATER_THAN = InsightResourceBundle.TEXT_PREFIX + "GREATER_THAN";
	/** Group Workspace menu item, Show all entries in the dataview  */
	public static final String GW_CONTEXT_MENU_SHOW_ALL = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_SHOW_ALL";
	/** Group Workspace menu item, Show only selected entries in the dataview */
	public static final String GW_CONTEXT_MENU_SHOW_SELECTED = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_SHOW_SELECTED";
	/** Group Workspace menu item, Select all entries in the dataview */
	public static final String GW_CONTEXT_MENU_SELECT_ALL = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_SELECT_ALL";
	/** Group Workspace menu item, Deselect all entries in the dataview */
	public static final String GW_CONTEXT_MENU_SELECT_NONE = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_SELECT_NONE";
	/** Group Workspace menu item, Select the entries visible (not filtered out) in the dataview */
	public static final String GW_CONTEXT_MENU_SELECT_VISIBLE = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_SELECT_VISIBLE";
	/** Group Workspace menu item, Copy the selected records to the clipboard */
	public static final String GW_CONTEXT_MENU_COPY_SELECTED = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_COPY_SELECTED";
	/** Group Workspace menu item, Copy a link to the selected records to the clipboard */
	public static final String GW_CONTEXT_MENU_COPY_LINK = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_COPY_LINK";
	/** Group Workspace menu item, Delete the selected records that are in a save group */
	public static final String GW_CONTEXT_MENU_DELETE_SELECTED = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_DELETE_SELECTED";
	/** Group Workspace menu item, Paste the records from the clipboard into the active save group */
	public static final String GW_CONTEXT_MENU_PASTE = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_PASTE";
	/** Group Workspace menu item, Start export for  selected entries in the dataview */
	public static final String GW_CONTEXT_MENU_EXPORT_SELECTED = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_EXPORT_SELECTED";
	/** Group Workspace menu item, Toggle DnD menu item text when enabled. */
	public static final String GW_CONTEXT_MENU_TOGGLE_DND = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_TOGGLE_DND";
	/** Group Workspace menu item, Toggle DnD menu item text when disabled. */
	public static final String GW_CONTEXT_MENU_TOGGLE_DND_DIS = InsightResourceBundle.TEXT_PREFIX + "GW_CONTEXT_MENU_TOGGLE_DND_DIS";
	/** Message to tell  User they can't start a new session, no user sessions available  */
	public static final String HAVE_NO_AVAILABLE_USER_CONNECTIONS = InsightResourceBundle.TEXT_PREFIX + "HAVE_NO_AVAILABLE_USER_CONNECTIONS";
	/** Message to tell  User they can't start a new session, no user sessions available  */
	public static final String HAS_NO_AVAILABLE_USER_CONNECTIONS = InsightResourceBundle.TEXT_PREFIX + "HAS_NO_AVAILABLE_USER_CONNECTIONS";
	/** Label for buttons that are turning on help mode */
	public static final String HELP = InsightResourceBundle.TEXT_PREFIX + "HELP";
	public static final String HELP_UC = InsightResourceBundle.TEXT_PREFIX + "HELP_UC";
	public static final String HEIGHT = InsightResourceBundle.TEXT_PREFIX + "HEIGHT";
	/** Name of the context menu item to to hide existing links on a hotspot */
	public static final String HIDE_LINK_ICONS = InsightResourceBundle.TEXT_PREFIX + "HIDE_LINK_ICONS";
	public static final String HIERARCHY = InsightResourceBundle.TEXT_PREFIX + "HIERARCHY";
	/** Directions for how to use the Hierarchy Find function. */
	public static final String HIERARCHY_FIND_INSTRUCTIONS =	InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_FIND_INSTRUCTIONS";
	/** Message text with one additional match in a hierarchy  */
	public static final String HIERARCHY_FIND_ADDITIONAL_MATCH = InsightResourceBundle.TEXT_PREFIX + "HIERARCHY_FIND_ADDITIONAL_MATCH";
	/** Message text with additional matches in a hierarchy  */
	public static final String HIERARCHY_FIND_ADDITIONAL_MATCHES = InsightResourceBundle.TEXT_PREFIX + "HIERARCHY_FIND_ADDITIONAL_MATCHES";
	/** Message asking user to change search string and try again. */
	public static final String HIERARCHY_FIND_NO_EXACT_MATCHES =	InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_FIND_NO_EXACT_MATCHES";
	public static final String HIERARCHY_FIND_EXACT_MATCH = InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_FIND_EXACT_MATCH";
	public static final String HIERARCHY_FIND_EXACT_MATCHES = InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_FIND_EXACT_MATCHES";
	/** Directions for how to use the Hierarchy function. */
	public static final String HIERARCHY_INSTRUCTIONS =	InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_INSTRUCTIONS";
	/** Title text for window that shows when a hierarchy cannot be loaded from the server. */
	public static final String HIERARCHY_LOAD_ERROR_TITLE_BAR =	InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_LOAD_ERROR_TITLE_BAR";
	/** Option for a search of a Thesaurus term to search all the images allocated to the term and its narrower terms. */
	public static final String HIERARCHY_TERM_AND_NARROWER = InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_TERM_AND_NARROWER";
	/** Option for a search of a Thesaurus term to search only the images allocated directly to that term. */
	public static final String HIERARCHY_TERM_ONLY = InsightResourceBundle.TEXT_PREFIX+"HIERARCHY_TERM_ONLY";
	public static final String HOT_SPOT_DEFAULT_INFO = InsightResourceBundle.TEXT_PREFIX+"HOT_SPOT_DEFAULT_INFO";
	public static final String HYPERLINK_CODE = InsightResourceBundle.TEXT_PREFIX + "HYPERLINK_CODE";
	public static final String IMAGE = InsightResourceBundle.TEXT_PREFIX+"IMAGE";
	public static final String IMAGES_CONVERTED = InsightResourceBundle.TEXT_PREFIX+"IMAGES_CONVERTED";
	/** label for a window with a collection of images */
	public static final String IMAGES = InsightResourceBundle.TEXT_PREFIX+"IMAGES";
	public static final String IMAGEID = InsightResourceBundle.TEXT_PREFIX+"IMAGEID";
	public static final String IMAGE_LOAD_ERROR_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"IMAGE_LOAD_ERROR_TITLE_BAR";
	public static final String IMAGE_NUMS = InsightResourceBundle.TEXT_PREFIX+"IMAGE_NUM";
	public static final String IMAGE_DIMENSIONS = InsightResourceBundle.TEXT_PREFIX+"IMAGE_DIMENSIONS";
	/** the name of the folder institution field */
	public static final String IMAGE_INSTITUTIONID = InsightResourceBundle.TEXT_PREFIX + "IMAGE_INSTITUTIONID";
	/** Option for AsciiImporter, word "Scaling" in a dialog box title which looks like "Measurement and Scaling" */
	public static final String IMAGE_SCALING = InsightResourceBundle.TEXT_PREFIX+"IMAGE_SCALING";
	public static final String IMAGE_WORKSPACE = InsightResourceBundle.TEXT_PREFIX+"IMAGE_WORKSPACE";
	public static final String IN_CLIPBOARD = InsightResourceBundle.TEXT_PREFIX+"IN_CLIPBOARD";
	public static final String INCHES = InsightResourceBundle.TEXT_PREFIX+"INCHES";
	public static final String INCREASE_VOLUME = InsightResourceBundle.TEXT_PREFIX+"INCREASE_VOLUME";
	/** Option for AsciiImporter, word "individual files" in a dialog box that looks like "Please name the individual files that are going to be dragged" */
	public static final String INDIVIDUALLY = InsightResourceBundle.TEXT_PREFIX+"INDIVIDUALLY";
	/** Option for AsciiImporter, phrase "name the files individually" in a dialog box seen under the previous string */
	public static final String INDIVIDUALLY_DESCRIPTION= InsightResourceBundle.TEXT_PREFIX+"INDIVIDUALLY_DESCRIPTION";
	/** name of the instruction text that appears in the annotation tab in the desktop window */
	public static final String INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX + "INSTRUCTIONS";
	public static final String IS_TEXT_LEGIBLE = InsightResourceBundle.TEXT_PREFIX + "IS_TEXT_LEGIBLE";
	public static final String LANGUAGE = InsightResourceBundle.TEXT_PREFIX+"LANGUAGE";
	public static final String LAST_IMAGE = InsightResourceBundle.TEXT_PREFIX + "LAST_IMAGE";
	/** Window title and name of tab into which user can export an Insight presentation and view it within the browser. */
	public static final String LAUNCH_EXPORTED_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "LAUNCH_EXPORTED_PRESENTATION";
	public static final String LAUNCH_PERSONAL_COLLECTION_EDITOR = InsightResourceBundle.TEXT_PREFIX + "LAUNCH_PERSONAL_COLLECTION_EDITOR";
	public static final String LAUNCH_PERSONAL_COLLECTION_WIZARD= InsightResourceBundle.TEXT_PREFIX + "LAUNCH_PERSONAL_COLLECTION_WIZARD";
	/** Window title and name of tab into which user can export an selection of images to view in browser. */
	public static final String LAUNCH_EXPORTED_SELECTION = InsightResourceBundle.TEXT_PREFIX + "LAUNCH_EXPORTED_SELECTION";
	/** Window title and name of tab into which user can export images/descriptive data to view in browser. */
	public static final String LAUNCH_EXPORTED_HTML = InsightResourceBundle.TEXT_PREFIX + "LAUNCH_EXPORTED_HTML";
	/** Header and title text for XML file for indexed HTML export. */
	public static final String LAUNCH_EXPORTED_XML_INDEX_HEADER = InsightResourceBundle.TEXT_PREFIX+"LAUNCH_EXPORTED_XML_INDEX_HEADER";
	/** Text describing the XML file for indexed HTML export. */
	public static final String LAUNCH_EXPORTED_XML_INDEX_TITLE = InsightResourceBundle.TEXT_PREFIX+"LAUNCH_EXPORTED_XML_INDEX_TITLE";
	/** Text for dialog prompting user to select Yes or No when exporting indexed HTML. */
	public static final String LAUNCH_EXPORTED_XML_INDEX_PROMPT = InsightResourceBundle.TEXT_PREFIX+"LAUNCH_EXPORTED_XML_INDEX_PROMPT";
	public static final String LESS_THAN = InsightResourceBundle.TEXT_PREFIX + "LESS_THAN";
	/**  Hot spotlink */
	public static final String LINK = InsightResourceBundle.TEXT_PREFIX + "LINK";
	/**  Text for GroupWindow menu item and context menu item 'Link info '  */
	public static final String LINK_INFO = InsightResourceBundle.TEXT_PREFIX + "LINK_INFO";
	/**
	 * Grouping of remote information in the Presentation Window.
	 **/
	public static final String LINK_TYPE = InsightResourceBundle.TEXT_PREFIX+"LINK_TYPE";
	public static final String LINK_EDIT_UNAUTHORIZED = InsightResourceBundle.TEXT_PREFIX + "LINK_EDIT_UNAUTHORIZED";
	public static final String LIST = InsightResourceBundle.TEXT_PREFIX + "LIST";
	public static final String LIST_ALL = InsightResourceBundle.TEXT_PREFIX + "LIST_ALL";
	public static final String LOADING = InsightResourceBundle.TEXT_PREFIX + "LOADING";
	public static final String LOADING_COLLECTION_BACKGROUND = InsightResourceBundle.TEXT_PREFIX + "LOADING_COLLECTION_BACKGROUND";
	public static final String LOADING_COLLECTION_ENVIRONMENT_IMAGES = InsightResourceBundle.TEXT_PREFIX + "LOADING_COLLECTION_ENVIRONMENT_IMAGES";
	public static final String LOADING_IMAGES = InsightResourceBundle.TEXT_PREFIX + "LOADING_IMAGES";
	public static final String LOADING_DEFAULT_IMAGES = InsightResourceBundle.TEXT_PREFIX + "LOADING_DEFAULT_IMAGES";
	public static final String LOADING_MVI = InsightResourceBundle.TEXT_PREFIX + "LOADING_MVI";
	public static final String LOADING_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "LOADING_PRESENTATION";
	/** Message displayed to user that the thesaurus search is loading. */
	public static final String LOADING_SPEED_SEARCH = InsightResourceBundle.TEXT_PREFIX+"LOADING_SPEED_SEARCH";
	public static final String LOADING_MPD = InsightResourceBundle.TEXT_PREFIX + "LOADING_MPD";
	public static final String LOADING_PLEASE_WAIT = InsightResourceBundle.TEXT_PREFIX + "LOADING_PLEASE_WAIT";
	public static final String LOCAL_DISK = InsightResourceBundle.TEXT_PREFIX+"LOCAL_DISK";
	public static final String LOCAL_DISK_LC = InsightResourceBundle.TEXT_PREFIX+"LOCAL_DISK_LC";
	/** File type description for group file save dialog box */
	public static final String LOCAL_GROUP_FILE = InsightResourceBundle.TEXT_PREFIX+"LOCAL_GROUP_FILE";
	/**  "Logon", desktop menu name for creating a new logon connection to a server */
	public static final String LOGON = InsightResourceBundle.TEXT_PREFIX + "LOGON";
	/**  "LOGON, uppercase for desktop menu */
	public static final String LOGON_UC = InsightResourceBundle.TEXT_PREFIX + "LOGON_UC";
	public static final String LOGON_FAILED_TRY_AGAIN = InsightResourceBundle.TEXT_PREFIX+"LOGON_FAILED_TRY_AGAIN";
	public static final String LOGON_COLLECTION_PROMPT = InsightResourceBundle.TEXT_PREFIX + "SELECT_COLLECTION_PROMPT";
	/** Prompt, that looks like "Select a collection to view" from ListText parser */
	public static final String SELECT_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "SELECT_COLLECTION_TO_VIEW";
	public static final String MANUALLY_ORDERED = InsightResourceBundle.TEXT_PREFIX + "MANUALLY_ORDERED";
	public static final String MANUALLY_PROMPT = InsightResourceBundle.TEXT_PREFIX + "MANUALLY_PROMPT";
	public static final String MANUALLY_TITLE = InsightResourceBundle.TEXT_PREFIX + "MANUALLY_TITLE";
	/** Menu name for window option to "Maximize" */
	public static final String MAXIMIZE = InsightResourceBundle.TEXT_PREFIX + "MAXIMIZE";
	/** Menu name for menu option to "Maximize the view of an image", used in the "popup context menu" for the image */
	public static final String MAXIMIZE_VIEW_OF_IMAGE = InsightResourceBundle.TEXT_PREFIX + "MAXIMIZE_VIEW_OF_IMAGE";
	/** Name of the context menu item to start measurement scaling for a media object */
	public static final String MEASURE_SCALE_IMAGE = InsightResourceBundle.TEXT_PREFIX+"MEASURE_SCALE_IMAGE";
	public static final String MEASURE_SCALE_SELECTED_IMAGE = InsightResourceBundle.TEXT_PREFIX + "MEASURE_SCALE_SELECTED_IMAGE";
	/** Scaling is beyond the range that the algorithm can handle*/
	public static final String MEASUREMENT_EXCEED_MAXIMUM = InsightResourceBundle.TEXT_PREFIX+"MEASUREMENT_EXCEED_MAXIMUM";
	/** label for a window for making measurements of an image */
	public static final String MEASUREMENT_SCALING = InsightResourceBundle.TEXT_PREFIX + "MEASUREMENT_SCALING";
	/** Option for AsciiImporter, title in a dialog box which should read "Measurement and Scaling." */
	public static final String MEASUREMENT_AND_SCALING = InsightResourceBundle.TEXT_PREFIX+"MEASUREMENT_AND_SCALING";
	/**
	 * Text for text parser, "Media"
	 **/
	public static final String MEDIA_UC = InsightResourceBundle.TEXT_PREFIX+"MEDIA_UC";
	public static final String METADATA_OF_THE_ORIGINAL_IMAGE = InsightResourceBundle.TEXT_PREFIX+"METADATA_OF_THE_ORIGINAL_IMAGE";
	public static final String METERS = InsightResourceBundle.TEXT_PREFIX+"METERS";
	/**  Text for Measurement Scale Window header pane */
	public static final String METRIC = InsightResourceBundle.TEXT_PREFIX + "METRIC";
	/** Menu name for window option to "Minimize", also used as button name */
	public static final String MINIMIZE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE";
	/** Name of the context menu item to Minimize the MeasurementScaler window */
	public static final String MINIMIZE_MEASUREMENT_SCALING_TOOL = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_MEASUREMENT_SCALING_TOOL";
	/** Name for button and context menu item to minimize or restore the viewer */
	public static final String MINIMIZE_RESTORE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_RESTORE";
	/** Name of menu item to minimize MVI remote control, default name. */
	public static final String MINIMIZE_MVI_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_MVI_REMOTE";
	/** Name of menu item to minimize presentation remote control, default name. */
	public static final String MINIMIZE_PRES_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_PRES_REMOTE";
	/** Name of menu button to minimize entire presentation window, default name. */
	public static final String MINIMIZE_PRES_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_PRES_WINDOW";
	/** Name of menu item to minimize presentation remote control, qtvr name. */
	public static final String MINIMIZE_QTVR_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_QTVR_REMOTE";
	/** Name of menu item to minimize MPD window remote control, default name. */
	public static final String MINIMIZE_MPD_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_MPD_REMOTE";
	/** Name of menu button to minimize entire MPD window, default name. */
	public static final String MINIMIZE_MPD_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_MPD_WINDOW";
	/** Name of menu item to minimize remote control window */
	public static final String MINIMIZE_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_REMOTE";
	/** Name of menu item to minimize remote control window */
	public static final String MINIMIZE_IMAGE = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_IMAGE";
	/** Name of menu item to minimize remote control window */
	public static final String MINIMIZE_AUDIO = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_AUDIO";
	/** Name of menu item to minimize remote control window */
	public static final String MINIMIZE_VIDEO = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_VIDEO";
	public static final String MINIMIZE_THE_THUMBNAIL_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MINIMIZE_THE_THUMBNAIL_WINDOW";
	/** Desktop Menu item title  */
	public static final String MISC = InsightResourceBundle.TEXT_PREFIX+"MISC";
	public static final String MORE_INFORMATION = InsightResourceBundle.TEXT_PREFIX+"MORE_INFORMATION";
	public static final String MOVE_BACK = InsightResourceBundle.TEXT_PREFIX + "MOVE_BACK";
	public static final String MOVE_DOWN = InsightResourceBundle.TEXT_PREFIX + "MOVE_DOWN";
	public static final String MOVE_LEFT = InsightResourceBundle.TEXT_PREFIX + "MOVE_LEFT";
	public static final String MOVE_RIGHT = InsightResourceBundle.TEXT_PREFIX + "MOVE_RIGHT";
	/** Name of the context menu item to move the Measurement Scaler */
	public static final String MOVE_MEASUREMENT_SCALING_TOOL = InsightResourceBundle.TEXT_PREFIX + "MOVE_MEASUREMENT_SCALING_TOOL";
	/** Name of menu item to move mini editor */
	public static final String MOVE_MVI_EDITOR = InsightResourceBundle.TEXT_PREFIX + "MOVE_MVI_EDITOR";
	/** Name of menu button to move MPD window, default name. */
	public static final String MOVE_MPD_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_MPD_WINDOW";
	/** Name of menu button to move entire presentation window, default name. */
	public static final String MOVE_PRES_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_PRES_WINDOW";
	/** Name of context menu item to move the window */
	public static final String MOVE_IMAGE_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_IMAGE_WINDOW";
	/** Name of dialog box button to move window */
	public static final String MOVE_LINK_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_LINK_WINDOW";
	/** Name of context menu item to move remote control window : default window */
	public static final String MOVE_REMOTE = InsightResourceBundle.TEXT_PREFIX + "MOVE_REMOTE";
	/** Name of the context menu item to move the toolbar */
	public static final String MOVE_THE_TOOLBAR = InsightResourceBundle.TEXT_PREFIX + "MOVE_THE_TOOLBAR";
	/** Name of the context menu item to move the text window */
	public static final String MOVE_THE_TEXT_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_THE_TEXT_WINDOW";
	public static final String MOVE_THE_THUMBNAIL_WINDOW = InsightResourceBundle.TEXT_PREFIX + "MOVE_THE_THUMBNAIL_WINDOW";
	/** Name of the context menu item to move the zoom lens */
	public static final String MOVE_THE_ZOOM_LENS = InsightResourceBundle.TEXT_PREFIX + "MOVE_THE_ZOOM_LENS";
	public static final String MOVE_UP = InsightResourceBundle.TEXT_PREFIX + "MOVE_UP";
	/** Text for instruction for group save, "Multiple collections selected" **/
	public static final String MULTIPLE_COLLECTIONS_SELECTED = InsightResourceBundle.TEXT_PREFIX+"MULTIPLE_COLLECTIONS_SELECTED";
	/** label for a multi-page document */
	public static final String MPD = InsightResourceBundle.TEXT_PREFIX + "MPD";
	/** label for a multi-page document label on the MPD window, with : */
	public static final String MPD_COLON = InsightResourceBundle.TEXT_PREFIX + "MPD_COLON";
	/** MPD failed to load properly warning dialog title text */
	public static final String MPD_LOAD_FAILURE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "MPD_LOAD_FAILURE_TITLE_BAR";
	/** Error message, "mpd slide image" */
	public static final String MPD_SLIDE_IMAGE = InsightResourceBundle.TEXT_PREFIX + "MPD_SLIDE_IMAGE";
	public static final String MVI = InsightResourceBundle.TEXT_PREFIX + "MVI";
	/** MVI failed to load message dialog title text */
	public static final String MVI_LOAD_FAILURE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "MVI_LOAD_FAILURE_TITLE_BAR";
	/** Error message, "MVI slide image" */
	public static final String MVI_SLIDE_IMAGE = InsightResourceBundle.TEXT_PREFIX+"MVI_SLIDE_IMAGE";
	/** Option for AsciiImporter, tells user to "Please name the individual files that are going to be dragged in the following file field dialog box" */
	public static final String NAME_FILES_INDIVIDUALLY = InsightResourceBundle.TEXT_PREFIX+"NAME_FILES_INDIVIDUALLY";
	public static final String NARROW_SEARCH = InsightResourceBundle.TEXT_PREFIX + "NARROW_SEARCH";
	public static final String NAVIGATE_TO_TARGET_FOLDER = InsightResourceBundle.TEXT_PREFIX+"NAVIGATE_TO_TARGET_FOLDER";
	public static final String NEW = InsightResourceBundle.TEXT_PREFIX + "NEW";
	/** Menu item title */
	public static final String NEW_FOLDER = InsightResourceBundle.TEXT_PREFIX+"NEW_FOLDER";
	/** Menu item for creating a new group, eg "New group..." */
	public static final String NEW_GROUP = InsightResourceBundle.TEXT_PREFIX+"NEW_GROUP";
	/** Name for a numbered new group, eg "New group 1" */
	public static final String NEW_GROUP_NUM =	InsightResourceBundle.TEXT_PREFIX+"NEW_GROUP_NUM";
	/** Menu item for creating a new group, eg "New group..." */
	public static final String NEW_GROUP_UC = InsightResourceBundle.TEXT_PREFIX+"NEW_GROUP_UC";
	public static final String NEW_SEARCH = InsightResourceBundle.TEXT_PREFIX + "NEW_SEARCH";
	public static final String NEXT_IMAGE = InsightResourceBundle.TEXT_PREFIX + "NEXT_IMAGE";
	public static final String NEXT_IMAGE_TOOL_TIP = InsightResourceBundle.TEXT_PREFIX + "NEXT_IMAGE_TOOL_TIP";
	/** Button label for going to the next page, book-style */
	public static final String NEXT_PAGE = InsightResourceBundle.TEXT_PREFIX + "NEXT_PAGE";
	public static final String NEXT_SECTION = InsightResourceBundle.TEXT_PREFIX + "NEXT_SECTION";
	public static final String NO = InsightResourceBundle.TEXT_PREFIX + "NO";
	public static final String NO_COLLECTIONS_SELECTED = InsightResourceBundle.TEXT_PREFIX+"NO_COLLECTIONS_SELECTED";
	/** Text for PropertiesServer, omniquery results, no data found */
	public static final String NO_DATA_FOUND = InsightResourceBundle.TEXT_PREFIX + "NO_DATA_FOUND";
	public static final String NO_DATA_BEGINNING_WITH = InsightResourceBundle.TEXT_PREFIX + "NO_DATA_BEGINNING_WITH";
	/**
	 * Presentations/NO IMAGES Tooltip text
	 **/
	public static final String NO_IMAGES = InsightResourceBundle.TEXT_PREFIX+"NO_IMAGES";
	/** Description Box text, "No Information Available for this media. Click the Annotations tab to add an annotation" */
	public static final String NO_INFO_AVAILABLE = InsightResourceBundle.TEXT_PREFIX + "NO_INFO_AVAILABLE";
	public static final String NO_RESULTS_FOUND = InsightResourceBundle.TEXT_PREFIX + "NO_RESULTS_FOUND";
	/** Text for MediaDescription when directory cannot be created, XML can't be written, or other access permission problems occur */
	public static final String NO_SAVE_PERMISSION = InsightResourceBundle.TEXT_PREFIX + "NO_SAVE_PERMISSION";
	/** Text for message in UI */
	public static final String NO_SLIDES_COULD_BE_ASSEMBLED = InsightResourceBundle.TEXT_PREFIX+"NO_SLIDES_COULD_BE_ASSEMBLED";
	/** Message string when no application sources are found in DownLoadManager */
	public static final String NO_SOURCES_FOUND = InsightResourceBundle.TEXT_PREFIX + "NO_SOURCES_FOUND";
	public static final String NO_THUMBS_SELECTED = InsightResourceBundle.TEXT_PREFIX + "NO_THUMBS_SELECTED";
	/** Message text to tell  User they can't start a new session, no user sessions available  */
	public static final String NO_USER_SESSIONS_FREE = InsightResourceBundle.TEXT_PREFIX + "NO_USER_SESSIONS_FREE";
	/** Message text to tell  User they can't start a new session, no user sessions available  */
	public static final String NO_USER_SESSIONS_AVAILABLE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "NO_USER_SESSIONS_AVAILABLE_TITLE_BAR";
	public static final String NO_VALUE_FOR = InsightResourceBundle.TEXT_PREFIX + "NO_VALUE_FOR";
	public static final String NO_VALUE = InsightResourceBundle.TEXT_PREFIX + "NO_VALUE";
	public static final String NOT_CONTACTED = InsightResourceBundle.TEXT_PREFIX+"NOT_CONTACTED";
	public static final String NOT_FOUND = InsightResourceBundle.TEXT_PREFIX+"NOT_FOUND";
	/** Error message when field is not supported by a collection */
	public static final String NOT_SUPPORTED_BY_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "NOT_SUPPORTED_BY_COLLECTION";
	/** Error message when field is not supported by any of the selected collections */
	public static final String NOT_SUPPORTED_BY_ANY_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "NOT_SUPPORTED_BY_ANY_COLLECTION";
	public static final String NUMS = InsightResourceBundle.TEXT_PREFIX+"NUMS";
	/**  Context menu text in the Presentation Window.
	 * Window opens after button clicked. One of three buttons in the button bar.
	 * Menu option for adding a grouped image.
	 **/
	public static final String OBJECT_EDITOR_ADD_GROUPED_TOOL_TIP_TEXT = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_ADD_RELATED_TOOL_TIP_TEXT";
	public static final String OBJECT_EDITOR_BACKUP_FAILED = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_FAILED";
	public static final String OBJECT_EDITOR_BACKUP_CHOOSE_DIRECTORY = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_CHOOSE_DIRECTORY";
	public static final String OBJECT_EDITOR_BACKUP_BUTTON = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_BUTTON";
	public static final String OBJECT_EDITOR_BACKUP_LABEL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_LABEL";
	public static final String OBJECT_EDITOR_BACKUP_PROGRESS = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_PROGRESS";
	public static final String OBJECT_EDITOR_BACKUP_SUCCEEDED = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_BACKUP_SUCCEEDED";
	/**  Context menu text in the Presentation Window.
	 * Window opens after button clicked. One of three buttons in the button bar.
	 * Menu option for copying forward data.
	 **/
	public static final String OBJECT_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_COPY_FORWARD_TOOL_TIP_TEXT";
	public static final String OBJECT_EDITOR_CREATE_NEW_DIRECTORY = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_CREATE_NEW_DIRECTORY";
	public static final String OBJECT_EDITOR_CREATE_DIRECTORY_FAIL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_CREATE_DIRECTORY_FAIL";
	public static final String OBJECT_EDITOR_DELETE_FAIL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_FAIL";
	public static final String OBJECT_EDITOR_DELETE_SUCCESS = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_SUCCESS";
	public static final String OBJECT_EDITOR_DELETE_COLLECITON_BUTTON = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECITON_BUTTON";
	public static final String OBJECT_EDITOR_DELETE_COLLECITON_DIALOG_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECITON_DIALOG_TITLE";
	public static final String OBJECT_EDITOR_DELETE_COLLECITON_FAILED = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECITON_FAILED";
	public static final String OBJECT_EDITOR_DELETE_COLLECTION_LABEL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECTION_LABEL";
	public static final String OBJECT_EDITOR_DELETE_COLLECTION_NO_PERMISSION = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_DELETE_COLLECTION_NO_PERMISSION";
	public static final String OBJECT_EDITOR_DELETE_COLLECTION_PROGRESS = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECTION_PROGRESS";
	public static final String OBJECT_EDITOR_DELETE_COLLECTION_SUCCEEDED = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_DELETE_COLLECTION_SUCCEEDED";
	public static final String OBJECT_EDITOR_DELETE_COLLECTION_WARNING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETE_COLLECTION_WARNING";
	/**  Text Pane title and Button labels in the Presentation Window.
	 * Window opens after upper button in the button bar.
	 * The upper button in the button bar.
	 **/
	public static final String OBJECT_EDITOR_VIEW_DELETE_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_DELETE_TITLE";
	/**  Text Pane string. This message is displayed when the user presses the delete button.*/
	public static final String OBJECT_EDITOR_VIEW_DELETE_WARNING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_DELETE_WARNING";
	public static final String OBJECT_EDITOR_DELETING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_DELETING";
	/**  Context menu text in the Presentation Window.
	 * Window opens after button clicked. One of three buttons in the button bar.
	 **/
	public static final String OBJECT_EDITOR_REMOVE_GROUPED_TOOL_TIP_TEXT = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_REMOVE_RELATED_TOOL_TIP_TEXT";
	/** Text Pane title and Button labels in the Presentation Window.
	 * Window opens after upper button in the button bar.
	 * The upper button in the button bar.
	 **/
	public static final String OBJECT_EDITOR_VIEW_REMOVE_GROUP_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_REMOVE_GROUP_TITLE";
	/**  Text Pane string. This message is displayed when the user presses the delete button.*/
	public static final String OBJECT_EDITOR_VIEW_REMOVE_GROUP_WARNING = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_VIEW_REMOVE_GROUP_WARNING";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_BUTTON = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_BUTTON";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_DIALOG_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_DIALOG_TITLE";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_DIRECTORY = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_RESTORE_COLLECTION_DIRECTORY";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_LABEL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_LABEL";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_FAIL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_FAIL";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_SUCCEEDED = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_SUCCEEDED";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_PROGRESS = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_PROGRESS";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_NOT_EXIST = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_NOT_EXIST";
	public static final String OBJECT_EDITOR_RESTORE_COLLECTION_WARNING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_RESTORE_COLLECTION_WARNING";
	/**  Text Pane title and Button labels in the Presentation Window.
	 * Window opens after upper button in the button bar.
	 * The upper button in the button bar.
	 **/
	public static final String OBJECT_EDITOR_VIEW_RESTORE_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_RESTORE_TITLE";
	/**  Text Pane string. This message is displayed when the user presses the restore collection button.*/
	public static final String OBJECT_EDITOR_VIEW_RESTORE_WARNING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_RESTORE_WARNING";
	/**  Save All Changes warning message.*/
	public static final String OBJECT_EDITOR_SAVE_CHANGES_TITLE =
			InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SAVE_CHANGES_TITLE";
	/**  Save All Changes warning message.*/
	public static final String OBJECT_EDITOR_SAVE_CHANGES_WARNING =
			InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SAVE_CHANGES_WARNING";
	public static final String OBJECT_EDITOR_SAVE_FAIL = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SAVE_FAIL";
	public static final String OBJECT_EDITOR_SAVE_SUCCESS = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SAVE_SUCCESS";
	public static final String OBJECT_EDITOR_SAVING = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SAVING";
	public static final String OBJECT_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_SPEED_SEARCH_ICON_TOOL_TIP_TEXT";
	public static final String OBJECT_EDITOR_VALIDATION_ERROR_NO_DATA = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_VALIDATION_ERROR_NO_DATA";
	public static final String OBJECT_EDITOR_VALIDATION_ERROR_TITLE = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_VALIDATION_ERROR_TITLE";
	public static final String OBJECT_EDITOR_VALID_DATE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VALID_DATE";
	public static final String OBJECT_EDITOR_NOT_VALID_DATE = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_NOT_VALID_DATE";
	public static final String OBJECT_EDITOR_NOT_VALID_DATE_FORMAT = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_NOT_VALID_DATE_FORMAT";
	public static final String OBJECT_EDITOR_NOT_VALID_YEAR = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_NOT_VALID_YEAR";
	public static final String OBJECT_EDITOR_NOT_VALID_MONTH = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_NOT_VALID_MONTH";
	public static final String OBJECT_EDITOR_NOT_VALID_DAY = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_NOT_VALID_DAY";
	/**  Text Pane title and Button labels in the Presentation Window. */
	public static final String OBJECT_EDITOR_VIEW_RECORDS_LABEL = InsightResourceBundle.TEXT_PREFIX+"OBJECT_EDITOR_VIEW_RECORDS_LABEL";
	/**  Text Pane title and Button labels in the Personal Collection Window.*/
	public static final String OBJECT_EDITOR_VIEW_RECORDS_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_RECORDS_TITLE";
	/**  Text Pane title and Button labels in the Presentation Window. */
	public static final String OBJECT_EDITOR_VIEW_TITLE = InsightResourceBundle.TEXT_PREFIX + "OBJECT_EDITOR_VIEW_TITLE";
	/** Of, part of the phrase "1 of 4" */
	public static final String OF = InsightResourceBundle.TEXT_PREFIX+"OF";
	/** This version used in HTML exporter only, to avoid problems with the Chinese characters  */
	public static final String OF_FOR_HTML_EXPORTER_CHINESE = InsightResourceBundle.TEXT_PREFIX+"OF_FOR_HTML_EXPORTER_CHINESE";
	public static final String OK = InsightResourceBundle.TEXT_PREFIX + "OK";
	/** lower case version of ok for PC Editor Setup window. */
	public static final String OK_LC = InsightResourceBundle.TEXT_PREFIX + "OK_LC";
	public static final String OPEN_ANNOTATIONS = InsightResourceBundle.TEXT_PREFIX + "OPEN_ANNOTATIONS";
	public static final String OPEN_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "OPEN_COLLECTION";
	public static final String OPEN_COLLECTION_UC = InsightResourceBundle.TEXT_PREFIX + "OPEN_COLLECTION_UC";
	public static final String OPEN_AVAILABLE_IMAGES = InsightResourceBundle.TEXT_PREFIX + "OPEN_AVAILABLE_IMAGES";
	public static final String OPEN_AVAILABLE_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "OPEN_AVAILABLE_COLLECTION";
	public static final String OPEN_AVAILABLE_COLLECTIONS = InsightResourceBundle.TEXT_PREFIX + "OPEN_AVAILABLE_COLLECTIONS";
	public static final String OPEN_FAILED = InsightResourceBundle.TEXT_PREFIX+"OPEN_FAILED";
	public static final String OPEN_GROUP = InsightResourceBundle.TEXT_PREFIX+"OPEN_GROUP";
	public static final String OPEN_GROUP_UC = InsightResourceBundle.TEXT_PREFIX+"OPEN_GROUP";
	public static final String EDIT_VC = InsightResourceBundle.TEXT_PREFIX+"EDIT_VC";
	public static final String OPEN_GROUP_FILE = InsightResourceBundle.TEXT_PREFIX+"OPEN_GROUP_FILE";
	public static final String OPEN_NECESSARY_COLLS = InsightResourceBundle.TEXT_PREFIX+"OPEN_NECESSARY_COLLS";
	/** Option for AsciiImporter, word "Organization" in a dialog box title which looks like "Database Description, Organization, and Owner of the Collection" */
	public static final String ORGANIZATION = InsightResourceBundle.TEXT_PREFIX+"ORGANIZATION";
	public static final String OR = InsightResourceBundle.TEXT_PREFIX+"OR";
	public static final String OS_INCOMPATIBLE_VALUE = InsightResourceBundle.TEXT_PREFIX+"OS_INCOMPATIBLE_VALUE";
	public static final String PAUSE_AUDIO = InsightResourceBundle.TEXT_PREFIX+"PAUSE_AUDIO";
	public static final String PAUSE_VIDEO = InsightResourceBundle.TEXT_PREFIX+"PAUSE_VIDEO";
	public static final String PAUSE = InsightResourceBundle.TEXT_PREFIX + "PAUSE";
	public static final String PAUSED = InsightResourceBundle.TEXT_PREFIX + "PAUSED";
	public static final String PAGE = InsightResourceBundle.TEXT_PREFIX + "PAGE";
	public static final String PAGE_ALL = InsightResourceBundle.TEXT_PREFIX + "PAGE_ALL";
	public static final String PAGES = InsightResourceBundle.TEXT_PREFIX + "PAGES";
	public static final String PAN_SCROLL = InsightResourceBundle.TEXT_PREFIX + "PAN_SCROLL";
	public static final String PAN_SCROLL_BY_DRAGGING = InsightResourceBundle.TEXT_PREFIX + "PAN_SCROLL_BY_DRAGGING";
	public static final String PASSWORD = InsightResourceBundle.TEXT_PREFIX + "PASSWORD";
	public static final String PASTE = InsightResourceBundle.TEXT_PREFIX + "PASTE";
	/** Title text for cataloging export. */
	public static final String EXPORT_SOURCE = InsightResourceBundle.TEXT_PREFIX+"EXPORT_SOURCE";
	/** "Personal Collecton export failed. This is a serious error, contact tech support." */
	public static final String PC_EXPORT_COLLECTION_FAILED = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_FAILED";
	/** Text to prompt to choose a folder. */
	public static final String PC_EXPORT_COLLECTION_CHOOSE_DIRECTORY = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_CHOOSE_DIRECTORY";
	/** Dialog title for personal collection export, "Exporting Personal Collection". */
	public static final String PC_EXPORT_COLLECTION_DIALOG_TITLE = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_DIALOG_TITLE";
	/** Dialog button for personal collection export, "Export". */
	public static final String PC_EXPORT_COLLECTION_BUTTON = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_BUTTON";
	/** Text pane label for personal collection export,
	 * "Personal Collection Export creates all the files required for a personal collection.". */
	public static final String PC_EXPORT_COLLECTION_LABEL = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_LABEL";
	/** Text pane for personal collection export progress, "Exporting personal collection". */
	public static final String PC_EXPORT_COLLECTION_PROGRESS = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_PROGRESS";
	/** Text pane for personal collection export success, "Personal collection export succeeded". */
	public static final String PC_EXPORT_COLLECTION_SUCCEEDED = InsightResourceBundle.TEXT_PREFIX+"PC_EXPORT_COLLECTION_SUCCEEDED";
	/** Prompt to enter user name */
	public static final String PC_SETUP_NO_USERNAME = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_NO_USERNAME";
	/** Prompt to enter email address */
	public static final String PC_SETUP_NO_EMAIL = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_NO_EMAIL";
	public static final String PC_SETUP_NO_DIRECTORY = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_NO_DIRECTORY";
	public static final String PC_SETUP_DIRECTORY_NOT_EXIST = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_DIRECTORY_NOT_EXIST";
	public static final String PC_SETUP_DIRECTORY_NOT_CREATED = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_DIRECTORY_NOT_CREATED";
	public static final String PC_SETUP_COULD_NOT_SAVE = InsightResourceBundle.TEXT_PREFIX+"PC_SETUP_COULD_NOT_SAVE";
	/**  Label used to refer to open personal collections through the virtual collections menu. */
	public static final String PERSONAL_COLLECTIONS = InsightResourceBundle.TEXT_PREFIX+"PERSONAL_COLLECTIONS";
	public static final String PIXELS = InsightResourceBundle.TEXT_PREFIX + "PIXELS";
	public static final String PLAY_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "PLAY_PRESENTATION";
	public static final String PLAY_VIDEO = InsightResourceBundle.TEXT_PREFIX+"PLAY_VIDEO";
	public static final String PLEASE_CHOOSE = InsightResourceBundle.TEXT_PREFIX+"PLEASE_CHOOSE";
	public static final String PLEASE_CHOOSE_METADATA_SOURCE = InsightResourceBundle.TEXT_PREFIX+"PLEASE_CHOOSE_METADATA_SOURCE";
	public static final String PLEASE_RESTART_INSIGHT = InsightResourceBundle.TEXT_PREFIX + "PLEASE_RESTART_INSIGHT";
	public static final String POINT = InsightResourceBundle.TEXT_PREFIX + "POINT";
	/** Label used for primary remote control play button */
	public static final String PLAY = InsightResourceBundle.TEXT_PREFIX + "PLAY";
	public static final String PLAY_AUDIO = InsightResourceBundle.TEXT_PREFIX + "PLAY_AUDIO";
	public static final String PLURALIZE = InsightResourceBundle.TEXT_PREFIX + "PLURALIZE";
	public static final String PLEASE_WAIT = InsightResourceBundle.TEXT_PREFIX + "PLEASE_WAIT";
	public static final String PLEASE_WAIT_ELLIPSE = InsightResourceBundle.TEXT_PREFIX + "PLEASE_WAIT_ELLIPSE";
	public static final String PLEASE_SELECT_ANOTHER = InsightResourceBundle.TEXT_PREFIX + "PLEASE_SELECT_ANOTHER";
	public static final String PLEASE_SELECT_DESTINATION_FILENAME = InsightResourceBundle.TEXT_PREFIX + "PLEASE_SELECT_DESTINATION_FILENAME";
	public static final String PLEASE_SELECT_DESTINATION_DIRECTORY = InsightResourceBundle.TEXT_PREFIX + "PLEASE_SELECT_DESTINATION_DIRECTORY";
	public static final String POSITIONING_COMPONENTS = InsightResourceBundle.TEXT_PREFIX + "POSITIONING_COMPONENTS";
	public static final String PRESENTATION = InsightResourceBundle.TEXT_PREFIX+"PRESENTATION";
	/** Title for a window with the message "Failed to Create Presentation" if the collection can't be used */
	public static final String PRESENTATION_CREATION_FAILED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"PRESENTATION_CREATION_FAILED_TITLE_BAR";
	public static final String PRESENTATION_IMAGE = InsightResourceBundle.TEXT_PREFIX + "PRESENTATION_IMAGE";
	/** Presentation failed to load message dialog title text */
	public static final String PRESENTATION_LOAD_FAILURE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "PRESENTATION_LOAD_FAILURE_TITLE_BAR";
	/**	label for a collection of slides with : added for presentation ID */
	public static final String PRESENTATION_COLON = InsightResourceBundle.TEXT_PREFIX + "PRESENTATION_COLON";
	/**	Text for toolbar button, "Previous presentation image" */
	public static final String PREVIOUS_IMAGE = InsightResourceBundle.TEXT_PREFIX + "PREVIOUS_IMAGE";
	/**	Tool tip Text for toolbar button, "Return to previous presentation image" */
	public static final String PREVIOUS_IMAGE_TOOL_TIP = InsightResourceBundle.TEXT_PREFIX + "PREVIOUS_IMAGE_TOOL_TIP";
	public static final String PREVIOUS_PAGE = InsightResourceBundle.TEXT_PREFIX + "PREVIOUS_PAGE";
	public static final String PREVIOUS_SECTION = InsightResourceBundle.TEXT_PREFIX + "PREVIOUS_SECTION";
	/** Text for the button to choose the primary sorting field. */
	public static final String PRIMARY_SORT_FIELD = InsightResourceBundle.TEXT_PREFIX+"PRIMARY_SORT_FIELD";
	/** Desktop Menu Edit->Print item */
	public static final String PRINT = InsightResourceBundle.TEXT_PREFIX+"PRINT";
	public static final String PRINT_FOOTER_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "PRINT_FOOTER_COLLECTION";
	public static final String PRINT_FOOTER_COPYRIGHT_STATEMENT = InsightResourceBundle.TEXT_PREFIX + "PRINT_FOOTER_COPYRIGHT_STATEMENT";
	public static final String PRINT_IMAGE_DATA = InsightResourceBundle.TEXT_PREFIX + "PRINT_IMAGE_DATA";
	public static final String PRINT_SELECTED_IMAGE = InsightResourceBundle.TEXT_PREFIX + "PRINT_SELECTED_IMAGE";
	public static final String PRINT_THUMBNAILS = InsightResourceBundle.TEXT_PREFIX+"PRINT_THUMBNAILS";
	public static final String PRINT_UC = InsightResourceBundle.TEXT_PREFIX+"PRINT_UC";
	/** Text for text parser, "Processing Result number 2 of 4" **/
	public static final String PROCESSING_RESULT = InsightResourceBundle.TEXT_PREFIX+"PROCESSING_RESULT";
	/** Text for the button to choose the quaternary sorting field. */
	public static final String QUATERNARY_SORT_FIELD = InsightResourceBundle.TEXT_PREFIX+"QUATERNARY_SORT_FIELD";
	/** Menu Item title for window to contol quicktime movie */
	public static final String QTVR = InsightResourceBundle.TEXT_PREFIX + "QTVR";
	public static final String QTVR_HOTSPOT_INSIGHT_LINK_GENERATED = InsightResourceBundle.TEXT_PREFIX + "QTVR_HOTSPOT_INSIGHT_LINK_GENERATED";
	public static final String QTVR_HOTSPOT_INSIGHT_LINK_GENERATED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "QTVR_HOTSPOT_INSIGHT_LINK_GENERATED_TITLE_BAR";
	public static final String RELATION = InsightResourceBundle.TEXT_PREFIX + "RELATION";
	public static final String RELATIVE_SIZE = InsightResourceBundle.TEXT_PREFIX + "RELATIVE_SIZE";
	public static final String REMOTE_LAUNCH_URL = InsightResourceBundle.TEXT_PREFIX + "REMOTE_LAUNCH_URL";
	public static final String REPLACE_THE_FILE = InsightResourceBundle.TEXT_PREFIX + "REPLACE_THE_FILE";
	/** Name of menu button to resize MPD window, default name. */
	public static final String RESIZE_MPD_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESIZE_MPD_WINDOW";
	/** Name of menu button to resize entire presentation window, default name. */
	public static final String RESIZE_PRES_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESIZE_PRES_WINDOW";
	public static final String RESIZE_THE_TEXT_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESIZE_THE_TEXT_WINDOW";
	public static final String RESIZE_THE_ZOOM_LENS = InsightResourceBundle.TEXT_PREFIX + "RESIZE_THE_ZOOM_LENS";
	public static final String RESTORE = InsightResourceBundle.TEXT_PREFIX + "RESTORE";
	/** Name of the context menu item to Restore the MeasurementScaler window */
	public static final String RESTORE_MEASUREMENT_SCALING_TOOL = InsightResourceBundle.TEXT_PREFIX + "RESTORE_MEASUREMENT_SCALING_TOOL";
	/** Name of menu item to restore MPD window remote control, default name. */
	public static final String RESTORE_MPD_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_MPD_REMOTE";
	/** Name of menu button to restore entire MPD window, default name. */
	public static final String RESTORE_MPD_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESTORE_MPD_WINDOW";
	/** Name of menu item to restore presentation remote control, default name. */
	public static final String RESTORE_PRES_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_PRES_REMOTE";
	/** Name of menu button to restore entire presentation window, default name. */
	public static final String RESTORE_PRES_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESTORE_PRES_WINDOW";
	/** Name of menu item to restore remote control window */
	public static final String RESTORE_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_REMOTE";
	/**	Message to the user that the results are downloaded. */
	public static final String RESULTS_DOWNLOADED = InsightResourceBundle.TEXT_PREFIX+"RESULTS_DOWNLOADED";
	/** Name of menu item to restore remote control window */
	public static final String RESTORE_AUDIO_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_AUDIO_REMOTE";
	/** Name of menu item to restore remote control window */
	public static final String RESTORE_VIDEO_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_VIDEO_REMOTE";
	/** Name of menu item to restore presentation remote control, mvi name. */
	public static final String RESTORE_MVI_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_MVI_REMOTE";
	/** Name of menu item to restore remote control window */
	public static final String RESTORE_QTVR_REMOTE = InsightResourceBundle.TEXT_PREFIX + "RESTORE_QTVR_REMOTE";
	public static final String RESTORE_THE_THUMBNAIL_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RESTORE_THE_THUMBNAIL_WINDOW";
	/**	Message to the user that collection indices are being restored. */
	public static final String RESTORING_COLLECTION_INDICES = InsightResourceBundle.TEXT_PREFIX+"RESTORING_COLLECTION_INDICES";
	public static final String RESTORING_ACTIVE_COLLECTIONS = InsightResourceBundle.TEXT_PREFIX+"RESTORING_ACTIVE_COLLECTIONS";
	/**	Text for toolbar button, "Return to GroupWindow view"	 */
	public static final String RETURN = InsightResourceBundle.TEXT_PREFIX + "RETURN";
	/**	Text for toolbar button, "Return to GroupWindow view"	 */
	public static final String RETURN_TO_GROUP_WINDOW = InsightResourceBundle.TEXT_PREFIX + "RETURN_TO_GROUP_WINDOW";
	/** Standard menu option to run update */
	public static final String RUN_JAR_UPDATE = InsightResourceBundle.TEXT_PREFIX+"RUN_JAR_UPDATE";
	/**
	 * Text for text pan dialog box, "Save"
	 **/
	public static final String SAVE = InsightResourceBundle.TEXT_PREFIX+"SAVE";
	/**
	 * Text for PC editor main window, lowercase "Save" next to "OK" button.
	 **/
	public static final String SAVE_LC = InsightResourceBundle.TEXT_PREFIX + "SAVE_LC";
	/**
	 * Quit text of button appearing at bottom of screen, "Save & Return"
	 **/
	public static final String SAVE_AND_CLOSE = InsightResourceBundle.TEXT_PREFIX+"SAVE_AND_CLOSE";
	/**
	 * Quit text of button appearing at bottom of presentaiton creator screen, "Save & Return"
	 **/
	public static final String SAVE_AND_CLOSE_PRES = InsightResourceBundle.TEXT_PREFIX+"SAVE_AND_CLOSE_PRES";
	public static final String SAVE_AS = InsightResourceBundle.TEXT_PREFIX + "SAVE_AS";
	public static final String SAVE_AS_LC = InsightResourceBundle.TEXT_PREFIX + "SAVE_AS_LC";
	public static final String SAVED_IN = InsightResourceBundle.TEXT_PREFIX + "SAVED_IN";
	public static final String SAVE_GROUP_CHANGES = InsightResourceBundle.TEXT_PREFIX + "SAVE_GROUP_CHANGES";
	public static final String SAVE_GROUP = InsightResourceBundle.TEXT_PREFIX + "SAVE_GROUP";
	public static final String SAVE_GROUP_AS = InsightResourceBundle.TEXT_PREFIX + "SAVE_GROUP_AS";
	/** label to enter a group name to save into destination field */
	public static final String SAVE_GROUP_INTO = InsightResourceBundle.TEXT_PREFIX + "SAVE_GROUP_INTO";
	/** Name of the context menu item to click in order to enter link creation mode */
	public static final String SAVE_LINK_CLICK_SAVE = InsightResourceBundle.TEXT_PREFIX + "SAVE_LINK_CLICK_SAVE";
	/** Text for menu button with label like "Save one new link" */
	public static final String SAVE_LINK = InsightResourceBundle.TEXT_PREFIX + "SAVE_LINK";
	/** Text which lets the user choose where to save the new link, "Save the new link into" */
	public static final String SAVE_LINK_INTO = InsightResourceBundle.TEXT_PREFIX + "SAVE_LINK_INTO";
	public static final String SAVE_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "SAVE_PRESENTATION";
	public static final String SAVE_PRESENTATION_GROUP = InsightResourceBundle.TEXT_PREFIX + "SAVE_PRESENTATION_GROUP";
	/** search results in the Speed Search, just a title **/
	public static final String SAVE_RESULTS_AS_NEW_GROUP = InsightResourceBundle.TEXT_PREFIX+"SAVE_RESULTS_AS_NEW_GROUP";
	public static final String SAVE_MVI = InsightResourceBundle.TEXT_PREFIX + "SAVE_MVI";
	/**	Message to the user that collection indices are being saved. */
	public static final String SAVING_COLLECTION_INDICES = InsightResourceBundle.TEXT_PREFIX+"SAVING_COLLECTION_INDICES";
	/** Title for a message dialog box indicating that an error ocurred during mediadescription saving */
	public static final String SAVING_ERROR = InsightResourceBundle.TEXT_PREFIX+"SAVING_ERROR";
	public static final String SCREEN_SIZE_GREATER = InsightResourceBundle.TEXT_PREFIX + "SCREEN_SIZE_GREATER";
	/** Button label for searching. */
	public static final String SEARCH = InsightResourceBundle.TEXT_PREFIX+"SEARCH";
	/** Uppercase button label for searching. */
	public static final String SEARCH_UC = InsightResourceBundle.TEXT_PREFIX+"SEARCH_UC";
	/** Text for menu item "Search by". */
	public static final String SEARCH_BY = InsightResourceBundle.TEXT_PREFIX+"SEARCH_BY";
	/** Text for menu item "Search by data fields". */
	public static final String SEARCH_BY_DATA_FIELDS = InsightResourceBundle.TEXT_PREFIX+"SEARCH_BY_DATA_FIELDS";
	/** Text for menu item "Search by keywords". */
	public static final String SEARCH_BY_KEYWORDS = InsightResourceBundle.TEXT_PREFIX+"SEARCH_BY_KEYWORDS";
	/** Search finished with no results */
	public static final String SEARCH_NO_RESULTS = InsightResourceBundle.TEXT_PREFIX + "SEARCH_NO_RESULTS";
	public static final String SEARCHING = InsightResourceBundle.TEXT_PREFIX + "SEARCHING";
	/** Phrase for a busy message box indicating a search is being conducted. */
	public static final String SEARCHING_UC = InsightResourceBundle.TEXT_PREFIX+"SEARCHING_UC";
	/** Text for the button to choose the secondary sorting field. */
	public static final String SECONDARY_SORT_FIELD = InsightResourceBundle.TEXT_PREFIX+"SECONDARY_SORT_FIELD";
	public static final String SECURITY_SERVER_OFFLINE = InsightResourceBundle.TEXT_PREFIX + "SECURITY_SERVER_OFFLINE";
	/** Server offline, title bar text for server offline warning dialog messages */
	public static final String SECURITY_SERVER_OFFLINE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "SECURITY_SERVER_OFFLINE_TITLE_BAR";
	/** Error message that tells the user that the authentication server is unavailable for processing requests, standard message parser. */
	public static final String SECURITY_SERVER_UNAVAILABLE = InsightResourceBundle.TEXT_PREFIX + "SECURITY_SERVER_UNAVAILABLE";
	/** eg "You have selected ..." This can be the option that switches to the select mode */
	public static final String SELECT = InsightResourceBundle.TEXT_PREFIX+"SELECT";
	public static final String SELECT_AND_MOVE_IMAGE = InsightResourceBundle.TEXT_PREFIX + "SELECT_AND_MOVE_IMAGE";
	public static final String SELECT_AND_MOVE_IMAGE_TOOL_TIP = InsightResourceBundle.TEXT_PREFIX+"SELECT_AND_MOVE_IMAGE_TOOL_TIP";
	public static final String SELECT_NONE = InsightResourceBundle.TEXT_PREFIX+"SELECT_NONE";
	public static final String SELECT_COLLECTION_TO_VIEW = InsightResourceBundle.TEXT_PREFIX + "SELECT_COLLECTION_TO_VIEW";
	/** Prompt text for list parser, "Select the collection to view". */
	public static final String SELECT_COLLECTION_TO_VIEW_COLON = InsightResourceBundle.TEXT_PREFIX + "SELECT_COLLECTION_TO_VIEW_COLON";
	/** Prompt text for list parser, "Select the collection to view". */
	public static final String STUDIO_COLLECTION_SELECTION_INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX+"STUDIO_COLLECTION_SELECTION_INSTRUCTIONS";
	/** Prompt text for list parser, "Select a collection to be viewable from the .jva". */
	public static final String JVA_COLLECTION_SELECTION_INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX+"JVA_COLLECTION_SELECTION_INSTRUCTIONS";
	public static final String SELECT_COLOR = InsightResourceBundle.TEXT_PREFIX + "SELECT_COLOR";
	/** Button label for data fields */
	public static final String SELECT_DATA_FIELDS = InsightResourceBundle.TEXT_PREFIX+"SELECT_DATA_FIELDS";
	/** Menu Item title for window for selecting exported presentations */
	public static final String SELECT_EXPORT_DISPLAY = InsightResourceBundle.TEXT_PREFIX + "SELECT_EXPORT_DISPLAY";
	/** Menu Item title for switch to include remote launch urls in export */
	public static final String INCLUDE_REMOTE_LAUNCH_URLS = InsightResourceBundle.TEXT_PREFIX + "INCLUDE_REMOTE_LAUNCH_URLS";
	public static final String SELECT_FIELD_STANDARD = InsightResourceBundle.TEXT_PREFIX + "SELECT_FIELD_STANDARD";
	public static final String SELECT_FONT = InsightResourceBundle.TEXT_PREFIX + "SELECT_FONT";
	public static final String SELECT_IMAGES = InsightResourceBundle.TEXT_PREFIX + "SELECT_IMAGES";
	/**
	 * select images, lower case button text.
	 **/
	public static final String SELECT_IMAGES_LC = InsightResourceBundle.TEXT_PREFIX + "SELECT_IMAGES_LC";
	/** Title Text for the tree illustrating the user defined environments */
	public static final String SELECT_LAUNCH_ENVIRONMENT = InsightResourceBundle.TEXT_PREFIX + "SELECT_LAUNCH_ENVIRONMENT";
	/** Title for the linker button which allows users to select which link button is activated */
	public static final String SELECT_LINKED_MEDIA = InsightResourceBundle.TEXT_PREFIX + "SELECT_LINKED_MEDIA";
	public static final String SELECT_VISIBLE = InsightResourceBundle.TEXT_PREFIX + "SELECT_VISIBLE";
	/** phrase which appears in a dialog box that serves as the label for a group of select images */
	public static final String SELECTED_IMAGE = InsightResourceBundle.TEXT_PREFIX+"SELECTED_IMAGE";
	/** phrase which appears in a dialog box that serves as the label for a group of select images */
	public static final String SELECTED_IMAGES = InsightResourceBundle.TEXT_PREFIX+"SELECTED_IMAGES";
	/** Option for AsciiImporter, this is the actual instructions for the following image */
	public static final String SELECT_IMAGES_INSTRUCTIONS = InsightResourceBundle.TEXT_PREFIX+"SELECT_IMAGES_INSTRUCTIONS";
	/** Option for AsciiImporter, word "Local" in a dialog box title which looks like "Local Data Collection Name and Host" */
	public static final String SELECT_LOCAL_MEDIA_PATH = InsightResourceBundle.TEXT_PREFIX+"SELECT_LOCAL_MEDIA_PATH";
	/** Title to clarify which windows are modifiers for the linker button */
	public static final String SELECT_MEDIA = InsightResourceBundle.TEXT_PREFIX + "SELECT_MEDIA";
	public static final String SELECT_SIZE = InsightResourceBundle.TEXT_PREFIX+"SELECT_SIZE";
	// Strings for collection server error messages
	/** Text for message in UI when the servers could not be contacted **/
	public static final String SERVERS_NOT_RESPONDING = InsightResourceBundle.TEXT_PREFIX+"SERVERS_NOT_RESPONDING";
	/** Text for window title bar that reports connection error, "Servers not responding" **/
	public static final String SERVERS_NOT_RESPONDING_TITLE_BAR =	InsightResourceBundle.TEXT_PREFIX+"SERVERS_NOT_RESPONDING_TITLE_BAR";
	public static final String SETTING_COLLECTION_CONFIGURATION = InsightResourceBundle.TEXT_PREFIX+"SETTING_COLLECTION_CONFIGURATION";
	public static final String SET = InsightResourceBundle.TEXT_PREFIX + "SET";
	public static final String SET_ANCHOR_POSITION = InsightResourceBundle.TEXT_PREFIX + "SET_ANCHOR_POSITION";
	public static final String SET_LINK = InsightResourceBundle.TEXT_PREFIX + "SET_LINK";
	public static final String SHARE_FOLDER_CREATION_FAILED = InsightResourceBundle.TEXT_PREFIX+"SHARE_FOLDER_CREATION_FAILED";
	/** Error message when new folder cannot be created */
	public static final String SHARE_FOLDER_CREATION_FAILED_TITLE_BAR	=	InsightResourceBundle.TEXT_PREFIX+"SHARE_FOLDER_CREATION_FAILED_TITLE_BAR";
	public static final String SHARE_FOLDER_DELETION_FAILED = InsightResourceBundle.TEXT_PREFIX+"SHARE_FOLDER_DELETION_FAILED";
	/** Error message when new folder cannot be deleted */
	public static final String SHARE_FOLDER_DELETION_FAILED_TITLE_BAR	=	InsightResourceBundle.TEXT_PREFIX+"SHARE_FOLDER_DELETION_FAILED_TITLE_BAR";
	public static final String SHIFT_CLICK_EXPAND_COLLAPSE = InsightResourceBundle.TEXT_PREFIX+"SHIFT_CLICK_EXPAND_COLLAPSE";
	/** Menu describing what a button will do, eg "Show/Hide DESCRIPTIVE DATA" **/
	public static final String SHOW_HIDE_DESCRIPTIVE_DATA = InsightResourceBundle.TEXT_PREFIX+"SHOW_HIDE_DESCRIPTIVE_DATA";
	public static final String SHOW_ALL = InsightResourceBundle.TEXT_PREFIX + "SHOW_ALL";
	public static final String SHOW_MANUAL_ORDERING_ICON = InsightResourceBundle.TEXT_PREFIX + "SHOW_MANUAL_ORDERING_ICON";
	public static final String MANUAL_ORDERING_AVAILABLE = InsightResourceBundle.TEXT_PREFIX + "MANUAL_ORDERING_AVAILABLE";
	public static final String MANUAL_ORDERING_ENABLED = InsightResourceBundle.TEXT_PREFIX + "MANUAL_ORDERING_ENABLED";
	public static final String MANUAL_ORDERING_DISABLED = InsightResourceBundle.TEXT_PREFIX + "MANUAL_ORDERING_DISABLED";
	public static final String SHOW_HOT_SPOTS = InsightResourceBundle.TEXT_PREFIX + "SHOW_HOT_SPOTS";
	/** Group Workspace menu item, Show the entries in the dataview that are selected,
	 * switches menu item between showing all entries and showing only selected entries */
	public static final String SHOW_SELECTED = InsightResourceBundle.TEXT_PREFIX + "SHOW_SELECTED";
	/** Name of the context menu item to toggle displaying existing links for an image and its hotspots */
	public static final String SHOW_LINK_ICONS = InsightResourceBundle.TEXT_PREFIX + "SHOW_LINK_ICONS";
	/** Error message that tells the user that the server cannot process a session, popup alert message box  */
	public static final String SORRY_THE_INSIGHT_SERVER = InsightResourceBundle.TEXT_PREFIX + "SORRY_THE_INSIGHT_SERVER";
	public static final String SORT_BY = InsightResourceBundle.TEXT_PREFIX + "SORT_BY";
	/** Toolbar button prompt text for sorting, "Sort by..." */
	public static final String SORT_BY_UC = InsightResourceBundle.TEXT_PREFIX+"SORT_BY_UC";
	public static final String SORTING_RESULTS = InsightResourceBundle.TEXT_PREFIX + "SORTING_RESULTS";
	public static final String SOURCE = InsightResourceBundle.TEXT_PREFIX+"SOURCE";
	/**	Prompt for Insight Exporter Menu upon selection of view. */
	public static final String SOURCE_EXPORT_UNAVAILABLE = InsightResourceBundle.TEXT_PREFIX+"SOURCE_EXPORT_UNAVAILABLE";
	public static final String SOURCE_NAME_BATCH_DESCRIPTION = InsightResourceBundle.TEXT_PREFIX + "SOURCE_NAME_BATCH_DESCRIPTION";
	/** phrase which appears in a dialog box in order to specify that the following words mean " " */
	public static final String SPACE_CHAR = InsightResourceBundle.TEXT_PREFIX+"SPACE_CHAR";
	/** lower case button text. */
	public static final String SPECIFY_HTML_FILE = InsightResourceBundle.TEXT_PREFIX + "SPECIFY_HTML_FILE";
	/** name of the file chooser button to go to the location where files will be downloaded */
	public static final String SPECIFY_DOWNLOAD_FOLDER = InsightResourceBundle.TEXT_PREFIX + "SPECIFY_DOWNLOAD_FOLDER";
	/** Lower case text for the thesaurus search option */
	public static final String SPEED_SEARCH = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH";
	public static final String SPEED_SEARCH_ASSEMBLING_RESULTS = InsightResourceBundle.TEXT_PREFIX + "SPEED_SEARCH_ASSEMBLING_RESULTS";
	public static final String SPEED_SEARCH_CONTACTING = InsightResourceBundle.TEXT_PREFIX + "SPEED_SEARCH_CONTACTING";
	public static final String SPEED_SEARCH_CONTACTED = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_CONTACTED";
	public static final String SPEED_SEARCH_LOADING = InsightResourceBundle.TEXT_PREFIX + "SPEED_SEARCH_LOADING";
	public static final String SPEED_SEARCH_NO_DATA_BEGINING_WITH_FOUND = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_NO_DATA_BEGINING_WITH_FOUND";
	public static final String SPEED_SEARCH_NO_RESULTS_FOUND = InsightResourceBundle.TEXT_PREFIX + "SPEED_SEARCH_NO_RESULTS_FOUND";
	public static final String SPEED_SEARCH_NOT_CONTACTED = InsightResourceBundle.TEXT_PREFIX + "SPEED_SEARCH_NOT_CONTACTED";
	public static final String SPEED_SEARCH_PROCESSING_RESULTS = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_PROCESSING_RESULTS";
	public static final String SPEED_SEARCH_RESULTS_DOWNLOADED = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_RESULTS_DOWNLOADED";
	/**	Message to the user that downloading results is interuppted by
	 * some other part of the client code. */
	public static final String SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_RESULTS_DOWNLOAD_INTERUPTED";
	public static final String SPEED_SEARCH_FORMATTING_RESULTS = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_FORMATTING_RESULTS";
	public static final String SPEED_SEARCH_SEARCHING_ELLIPSE = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_SEARCHING_ELLIPSE";
	public static final String SPEED_SEARCH_SORTING_RESULTS = InsightResourceBundle.TEXT_PREFIX+"SPEED_SEARCH_SORTING_RESULTS";
	public static final String START_PRESENTATION = InsightResourceBundle.TEXT_PREFIX+"START_PRESENTATION";
	public static final String STARTING_USER_GROUP_SESSIONS = InsightResourceBundle.TEXT_PREFIX + "STARTING_USER_GROUP_SESSIONS";
	public static final String STOP = InsightResourceBundle.TEXT_PREFIX + "STOP";
	/**	lower cast version for PC editor stop button tooltip. */
	public static final String STOP_LC = InsightResourceBundle.TEXT_PREFIX + "STOP_LC";
	/** Name for button and context menu item to stop rotating an mvi */
	public static final String STOP_MVI = InsightResourceBundle.TEXT_PREFIX + "STOP_MVI";
	public static final String STOP_PRESENTATION = InsightResourceBundle.TEXT_PREFIX + "STOP_PRESENTATION";
	/** Lowercase version of STOP_PRESENTATION for tooltips */
	public static final String STOP_PRES_TOOL_TIP = InsightResourceBundle.TEXT_PREFIX + "STOP_PRES_TOOL_TIP";
	public static final String STOP_AUDIO = InsightResourceBundle.TEXT_PREFIX+"STOP_AUDIO";
	public static final String STOP_VIDEO = InsightResourceBundle.TEXT_PREFIX+"STOP_VIDEO";
	/** Name for button to switch to main editor. */
	public static final String SWITCH_TO_EDITOR = InsightResourceBundle.TEXT_PREFIX + "SWITCH_TO_EDITOR";
	public static final String SWITCHING_ACTIVE_COLLECTIONS = InsightResourceBundle.TEXT_PREFIX+"SWITCHING_ACTIVE_COLLECTIONS";
	public static final String SUBJECT = InsightResourceBundle.TEXT_PREFIX+"SUBJECT";
	public static final String SUBMIT_LC = InsightResourceBundle.TEXT_PREFIX+"SUBMIT_LC";
	public static final String SUPPORTED_BY = InsightResourceBundle.TEXT_PREFIX+"SUPPORTED_BY";
	/** Tooltip text for data fields button, "Click to support this field for this collection" */
	public static final String SUPPORT_THIS_FIELD = InsightResourceBundle.TEXT_PREFIX+"SUPPORT_THIS_FIELD";
	/** Option in GW for "Thumbnail", the actual image used in thumbnail view. */
	public static final String THUMBNAIL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL";
	/** Desktop group windows for showing thumbnails of all available (authorized) images */
	public static final String THUMBNAIL_VIEW_MULTIPLE_AVAILABLE_RECORDS_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_MULTIPLE_AVAILABLE_RECORDS_LABEL";
	public static final String THUMBNAIL_VIEW_MULTIPLE_SELECTED_RECORDS_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_MULTIPLE_SELECTED_RECORDS_LABEL";
	/** Thumbnail view label for no records found */
	public static final String THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_NO_RECORDS_STATUS_LABEL";
	public static final String THUMBNAIL_VIEW_RECORD_STATUS_LABEL	=	InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_RECORD_STATUS_LABEL";
	/** Title for the "select none" button in the image selector view */
	public static final String THUMBNAIL_VIEW_SELECT_NONE_BUTTON_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_SELECT_NONE_BUTTON_LABEL";
	/** Title for the "select all" button in the image selector view */
	public static final String THUMBNAIL_VIEW_SELECT_ALL_BUTTON_LABEL	=	InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_SELECT_ALL_BUTTON_LABEL";
	public static final String THUMBNAIL_VIEW_SINGLE_AVAILABLE_RECORDS_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_SINGLE_AVAILABLE_RECORDS_LABEL";
	public static final String THUMBNAIL_VIEW_SINGLE_SELECTED_RECORDS_LABEL = InsightResourceBundle.TEXT_PREFIX+"THUMBNAIL_VIEW_SINGLE_SELECTED_RECORDS_LABEL";
	/** Text for the button to choose the tertiary sorting field. */
	public static final String TERTIARY_SORT_FIELD = InsightResourceBundle.TEXT_PREFIX+"TERTIARY_SORT_FIELD";
	public static final String TRY_AGAIN_LATER = InsightResourceBundle.TEXT_PREFIX + "TRY_AGAIN_LATER";
	public static final String TRY_LATER = InsightResourceBundle.TEXT_PREFIX + "TRY_LATER";
	public static final String TOGGLE_HELP_MODE = InsightResourceBundle.TEXT_PREFIX + "TOGGLE_HELP_MODE";
	public static final String TOGGLE_PAGE_MODE = InsightResourceBundle.TEXT_PREFIX + "TOGGLE_PAGE_MODE";
	/**
	 * Error message displayed when TreeManager cannot load tree.
	 **/
	public static final String THE_HIERARCHY_COULD_NOT_BE_LOADED = InsightResourceBundle.TEXT_PREFIX + "THE_HIERARCHY_COULD_NOT_BE_LOADED";
	public static final String THE_JAR_FILE_IS_COMPLETE = InsightResourceBundle.TEXT_PREFIX + "THE_JAR_FILE_IS_COMPLETE";
	public static final String THE_LINKED_MEDIA = InsightResourceBundle.TEXT_PREFIX + "THE_LINKED_MEDIA";
	/** Desktop Menu Search->Button Text for thesaurus */
	public static final String THESAURUS_SEARCH_RESULTS = InsightResourceBundle.TEXT_PREFIX+"THESAURUS_SEARCH_RESULTS";
	/**
	 * Title for window when TreeManager cannot load tree.
	 **/
	public static final String THESAURUS_LOAD_ERROR_TITLE_BAR =	InsightResourceBundle.TEXT_PREFIX+"THESAURUS_LOAD_ERROR_TITLE_BAR";
	/** Message text for thesaurus load error. */
	public static final String THE_THESAURUS_COULD_NOT_BE_LOADED = InsightResourceBundle.TEXT_PREFIX+"THE_THESAURUS_COULD_NOT_BE_LOADED";
	/** Error message when all attempts to retrieve images selected for annotation are impossible */
	public static final String THE_SELECTED_IMAGES_NOT_FOUND = InsightResourceBundle.TEXT_PREFIX+"THE_SELECTED_IMAGES_NOT_FOUND";
	/** Option for AsciiImporter, error message which looks like "The selected images were not defined." */
	public static final String THE_SELECTED_IMAGES_NOT_DEFINED = InsightResourceBundle.TEXT_PREFIX+"THE_SELECTED_IMAGES_NOT_DEFINED";
	/** Text to display to tell the user that trying to save a group to the local disk didn't work */
	public static final String THERE_WAS_AN_ERROR_SAVING = InsightResourceBundle.TEXT_PREFIX + "THERE_WAS_AN_ERROR_SAVING";
	public static final String THERE_WAS_AN_ERROR_EXPORTING_PRES = InsightResourceBundle.TEXT_PREFIX+"THERE_WAS_AN_ERROR_EXPORTING_PRES";
	public static final String THERE_WAS_AN_ERROR_EXPORTING_HTML = InsightResourceBundle.TEXT_PREFIX+"THERE_WAS_AN_ERROR_EXPORTING_HTML";
	public static final String THERE_WAS_AN_ERROR_EXPORTING_XML = InsightResourceBundle.TEXT_PREFIX+"THERE_WAS_AN_ERROR_EXPORTING_XML";
	/**
	 * Warning message when user selects to open a group, "This will close..","this may take some time."
	 **/
	public static final String THIS_WILL_CLOSE_ALL_OTHER_OPEN_GROUPS = InsightResourceBundle.TEXT_PREFIX+"THIS_WILL_CLOSE_ALL_OTHER_OPEN_GROUPS";
	/** Message to user that nothing can be downloaded because all the collections were unavailable */
	public static final String UNABLE_TO_CONTACT_COLLECTION_SERVERS = InsightResourceBundle.TEXT_PREFIX + "UNABLE_TO_CONTACT_COLLECTION_SERVERS";
	/**	Message to the user that collection server can't be contacted. */
	public static final String UNABLE_TO_CONTACT_COLLECTION_SERVER = InsightResourceBundle.TEXT_PREFIX+"UNABLE_TO_CONTACT_COLLECTION_SERVER";
	/**	Message to the user that authentication server can't be contacted. */
	public static final String UNABLE_TO_CONTACT_USER_SERVER = InsightResourceBundle.TEXT_PREFIX+"UNABLE_TO_CONTACT_USER_SERVER";
	/** Text message in Dialog telling user that the Group delete failed. eg "The group could not be deleted." */
	public static final String UNABLE_TO_DELETE_GROUP = InsightResourceBundle.TEXT_PREFIX+"UNABLE_TO_DELETE_GROUP";
	public static final String UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK = InsightResourceBundle.TEXT_PREFIX + "UNABLE_TO_DELETE_GROUP_FROM_LOCAL_DISK";
	/** Error message in Dialog telling user cannot download file */
	public static final String UNABLE_TO_DOWNLOAD_FILE = InsightResourceBundle.TEXT_PREFIX+"UNABLE_TO_DOWNLOAD_FILE";
	/** Error message in Dialog telling user cannot save file */
	public static final String UNABLE_TO_SAVE_FILE = InsightResourceBundle.TEXT_PREFIX+"UNABLE_TO_SAVE_FILE";
	public static final String UNABLE_TO_SCALE = InsightResourceBundle.TEXT_PREFIX + "UNABLE_TO_SCALE";
	/** Text for declining to format URL */
	public static final String UNFORMATTED_URL = InsightResourceBundle.TEXT_PREFIX+"UNFORMATTED_URL";
	/**
	 * value reported in a particular field is unknown, this is used in the GroupWindow and other places
	 **/
	public static final String UNKNOWN = InsightResourceBundle.TEXT_PREFIX+"UNKNOWN";
	/** Name of the context menu item to Unlink the media object from all links */
	public static final String UNLINK = InsightResourceBundle.TEXT_PREFIX + "UNLINK";
	public static final String UPDATE_COMPLETE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"UPDATE_COMPLETE_TITLE_BAR";
	/** Menu Item title for enabling text to be "up to" a certain number */
	public static final String UP_TO = InsightResourceBundle.TEXT_PREFIX + "UP_TO";
	/** PresentationGW, button label of button to use zoom lens */
	public static final String UPPERCASE_ACTIVATE_DEACTIVATE_ZOOM_LENS =	InsightResourceBundle.TEXT_PREFIX + "UPPERCASE_ACTIVATE_DEACTIVATE_ZOOM_LENS";
	/**
	 * field that helps make up a group name, appears in the new group name dialog: "The field has the value ...."
	 **/
	public static final String USE_FIELD_VALUE = InsightResourceBundle.TEXT_PREFIX+"USE_FIELD_VALUE";
	/**
	 * Field in which the user chooses a field to use, button, prompts the dialog: "Click here to choose a field to use."
	 **/
	public static final String USE_FIELD = InsightResourceBundle.TEXT_PREFIX+"USE_FIELD";
	/** Message to tell User they can't start a new session, no user sessions available  */
	public static final String USER_GROUP_SESSIONS_UNAVAILABLE = InsightResourceBundle.TEXT_PREFIX + "USER_GROUP_SESSIONS_UNAVAILABLE";
	/** Alert message to tell user that authentication server has gone offline */
	public static final String USER_SERVER_OFFLINE = InsightResourceBundle.TEXT_PREFIX + "USER_SERVER_OFFLINE";
	public static final String USER_SERVER_OFFLINE_UC = InsightResourceBundle.TEXT_PREFIX + "USER_SERVER_OFFLINE_UC";
	public static final String USE_SOURCE_NAME = InsightResourceBundle.TEXT_PREFIX + "USE_SOURCE_NAME";
	public static final String USER_NAME = InsightResourceBundle.TEXT_PREFIX + "USER_NAME";
	/** Message text that indicates the authentication server is offline*/
	public static final String USER_SERVER_UNAVAILABLE = InsightResourceBundle.TEXT_PREFIX+"USER_SERVER_UNAVAILABLE";
	/** Text for window title bar that reports authentication server is offline */
	public static final String USER_SERVER_OFFLINE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"USER_SERVER_OFFLINE_TITLE_BAR";
	public static final String VALUE = InsightResourceBundle.TEXT_PREFIX + "VALUE";
	public static final String VERIFYING_CLIENT_VERSION = InsightResourceBundle.TEXT_PREFIX + "VERIFYING_CLIENT_VERSION";
	public static final String VERIFICATION_TEST_STRING = InsightResourceBundle.TEXT_PREFIX + "VERIFICATION_TEST_STRING";
	public static final String VIDEO = InsightResourceBundle.TEXT_PREFIX+"VIDEO";
	public static final String VIDEO_FILE_LOAD_FAILED = InsightResourceBundle.TEXT_PREFIX + "VIDEO_FILE_LOAD_FAILED";
	public static final String VIRTUAL_COLLECTION = InsightResourceBundle.TEXT_PREFIX + "VIRTUAL_COLLECTION";
	/** Alert message that tells the user that QuickTime is not installed */
	public static final String QUICKTIME_NOT_INSTALLED = InsightResourceBundle.TEXT_PREFIX + "QUICKTIME_NOT_INSTALLED";
	/** Title bar text for QuickTime installation warning dialog messages */
	public static final String QUICKTIME_NOT_INSTALLED_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX + "QUICKTIME_NOT_INSTALLED_TITLE_BAR";
	public static final String VIEWABLE_SCREEN_AREA = InsightResourceBundle.TEXT_PREFIX + "VIEWABLE_SCREEN_AREA";
	public static final String WARNING_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"WARNING_TITLE_BAR";
	public static final String WEB = InsightResourceBundle.TEXT_PREFIX + "WEB";
	/**
	 * "To view the URL, please copy and paste it into your browser."
	 **/
	public static final String WEB_LINK_BROWSER_MESSAGE = InsightResourceBundle.TEXT_PREFIX+"WEB_LINK_BROWSER_MESSAGE";
	public static final String WIDTH = InsightResourceBundle.TEXT_PREFIX + "WIDTH";
	public static final String WINDOWS_CLOSED = InsightResourceBundle.TEXT_PREFIX + "WINDOWS_CLOSED";
	public static final String YES = InsightResourceBundle.TEXT_PREFIX + "YES";
	/**
	 * Message text for security error. The UI gives a message to user that local disk access isn't allowed, try setting up server.
	 **/
	public static final String YOU_DO_NOT_HAVE_PERMISSION = InsightResourceBundle.TEXT_PREFIX+"YOU_DO_NOT_HAVE_PERMISSION";
	/**
	 * Message text for security error. When user doesn't have rights to save a group or select records for export.
	 **/
	public static final String YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE = InsightResourceBundle.TEXT_PREFIX+"YOU_DO_NOT_HAVE_PERMISSION_TO_SAVE";
	/**
	 * Message text for security error. Does not have permission to delete groups. Cannot delete group. **/
	public static final String YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE = InsightResourceBundle.TEXT_PREFIX+"YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE";
	/**
	 * Message text for security error. Does not have permission to delete image groups. **/
	public static final String YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS = InsightResourceBundle.TEXT_PREFIX+"YOU_DO_NOT_HAVE_PERMISSION_TO_DELETE_IMAGE_GROUPS";

	public static final String ZOOM_IN = InsightResourceBundle.TEXT_PREFIX + "ZOOM_IN";
	public static final String ZOOM_IN_ON_IMAGES = InsightResourceBundle.TEXT_PREFIX + "ZOOM_IN_ON_IMAGES";
	public static final String ZOOM_OUT = InsightResourceBundle.TEXT_PREFIX + "ZOOM_OUT";
	public static final String ZOOM_OUT_ON_IMAGES = InsightResourceBundle.TEXT_PREFIX + "ZOOM_OUT_ON_IMAGES";
	public static final String ZAI = InsightResourceBundle.TEXT_PREFIX+"ZAI";
	public static final String ZHANG_ZHONG_YI = InsightResourceBundle.TEXT_PREFIX+"ZHANG_ZHONG_YI";
	public static final String JIAN = InsightResourceBundle.TEXT_PREFIX+"JIAN";
/////////////////////////////////////////////////////////////
//
//    MEMORY NOTICE STRINGS
//
/////////////////////////////////////////////////////////////
	public static final String USE_OF_MULTIPLE_HIGH_RES = InsightResourceBundle.TEXT_PREFIX+"USE_OF_MULTIPLE_HIGH_RES";
	public static final String IF_IMAGE_WORKSPACE_PERFORMANCE = InsightResourceBundle.TEXT_PREFIX+"IF_IMAGE_WORKSPACE_PERFORMANCE";
	public static final String INCREASE_MEMORY = InsightResourceBundle.TEXT_PREFIX+"INCREASE_MEMORY";
	public static final String SHOULD_BE_ON = InsightResourceBundle.TEXT_PREFIX+"SHOULD_BE_ON";
	public static final String MEMORY_NOTICE_TITLE_BAR = InsightResourceBundle.TEXT_PREFIX+"MEMORY_NOTICE_TITLE_BAR";

	// PresentationGW strings.
	/** PresentationGW, the top title line in the media header, in the line above the buttons that control the slides. */
	public static final String PRESENTATION_GW = InsightResourceBundle.TEXT_PREFIX+"PRESENTATION_GW";
	/** Button to slideshow through exported presentation, "of group" */
	public static final String OF_GROUP = InsightResourceBundle.TEXT_PREFIX + "OF_GROUP";

	// Colors, ones that have fixed names like Red and mauve...
	public static final String BLUE = InsightResourceBundle.TEXT_PREFIX + "BLUE";
	public static final String ORANGE = InsightResourceBundle.TEXT_PREFIX + "ORANGE";
	public static final String YELLOW = InsightResourceBundle.TEXT_PREFIX + "YELLOW";
	public static final String LIME_GREEN = InsightResourceBundle.TEXT_PREFIX + "LIME_GREEN";
	public static final String TURQUOISE = InsightResourceBundle.TEXT_PREFIX + "TURQUOISE";
	public static final String RED = InsightResourceBundle.TEXT_PREFIX + "RED";
	public static final String MAGENTA = InsightResourceBundle.TEXT_PREFIX + "MAGENTA";
	public static final String LIGHT_BLUE = InsightResourceBundle.TEXT_PREFIX + "LIGHT_BLUE";
	public static final String MAUVE = InsightResourceBundle.TEXT_PREFIX + "MAUVE";
	public static final String TAN = InsightResourceBundle.TEXT_PREFIX + "TAN";
	public static final String OLIVE = InsightResourceBundle.TEXT_PREFIX + "OLIVE";

	/**
	 * The key is built from TEXT_PREFIX plus a string that already starts with "T_", so the file
	 * entry must be written with both prefixes to match.
	 */
	public static final String ANCILLARY_DATA_NOT_FOUND = InsightResourceBundle.TEXT_PREFIX+"T_ANCILLARY_DATA_NOT_FOUND";

// INSTANCE VARIABLES
	public int version;
	public String languageCode;
	public String countryCode;
	public String fontUrl;
	protected int menuHeight;
	protected int gwBottomOffset;
	protected boolean boldAllowed;
	protected String charEncoding;
	protected int minHtmlFontSize;
	protected int defaultMetric;
	protected FontDescriptor titleFont;
	protected FontDescriptor altTitleFont;
	protected FontDescriptor buttonFont;
	protected FontDescriptor textFont;
	protected FontDescriptor altTextFont;
	protected FontDescriptor smallFont;
	protected FontDescriptor storyFont;
	protected FontDescriptor printFont;
	protected FontDescriptor printHeadlineFont;


	/**
	 * Debugging method, used to print out a debug message using a
	 * default debug level
	 * @param msg The message string to print in the debug output.
	 */
	public static void debugOut(String msg)
	{
		// Debug level 2 is the default for messages from this class.
		InsightResourceBundle.debugOut(msg, 2);
	} // END method debugOut()


	/**
	 * Debugging method, prints out a debug message to the Insight
	 * debug output.
	 * @param msg The message string to print in the debug output.
	 * @param debugLevel The level of the debug message if it is turned on.
	 */
	public static void debugOut(String msg, int debugLevel)
	{
		Debug.debugOut("InsightResourceBundle: " + msg, debugLevel);

	} // END method debugOut()


	/**
	 * Testing method. Verify that all InsightResourceBundle strings exist in the
	 * given properties file, and that the other keys in the file correspond to
	 * strings defined in the class.
	 */
	public static void main(String[] args)
	{
		// Level 3 so the report lines from verifyAgainstPropsFile are printed.
		Debug.setDebugLevel(Debug.HIGH);
		String fileName = "";
		boolean showHelp = false;

		// Check command line args for debug settings
		for (int i=0; i < args.length; i++)
		{
			if (args[i].equals("-showAll"))
			{
				SHOW_ALL_DEBUG = true;
			}
			else if (args[i].equals("-file"))
			{
				// A trailing "-file" with no name after it is ignored, and fileName stays empty.
				if (args.length > (i+1) && args[i+1] != null)
				{
					// Skip the file name so it is not tested as a flag on the next pass.
					i++;
					fileName = args[i];
				}
			}
			else if (args[i].equals("-h") || args[i].equals("-help") || args[i].equals("/help") ||
				args[i].equals("-?") || args[i].equals("/?") || args[i].equals("/h"))
			{
				showHelp = true;
				// Help is printed once for each help flag given; it does not stop the other flags
				// from being handled.
				InsightResourceBundle.showHelp();
			}
		}

		// Check for file option
		if (fileName != null && fileName.length() > 0)
		{
			// A file given together with a help flag is still checked.
			InsightResourceBundle.verifyAgainstPropsFile(fileName);
		}
		else if (! showHelp )
		{
			InsightResourceBundle.debugOut("No properties file specified.");
			InsightResourceBundle.showHelp();
		}

		// Exit cleanly
		System.exit(0);

	} // END method main()


	/**
	 * Utility: Takes a String representing a metric measurement
	 * style and converts it to the appropriate integer value for
	 * use by the the Insight measurement code throughout the
	 * client.
	 * @param metric The string representing the style of metric
	 * measurement to convert.
	 * @return The integer representing the metric style (1 feet,
	 * 2 inches, 3 meters, 4 centimeters), or 4 if the given metric
	 * can't be recognized.
	 */
	public static int getMetricFromString(String metric)
	{
		// Null or unknown strings fall through to centimeters (4), the same value an explicit
		// "CENTIMETERS" gives.
		int intMetric = 4;
		// The match ignores case, so "feet" and "Feet" both give 1.
		if (METRIC_FEET.equalsIgnoreCase(metric))  intMetric = 1;
		else if (METRIC_INCHES.equalsIgnoreCase(metric))  intMetric = 2;
		else if (METRIC_METERS.equalsIgnoreCase(metric))  intMetric = 3;
		else if (METRIC_CENTIMETERS.equalsIgnoreCase(metric))  intMetric = 4;

		return intMetric;
	} // END method getMetricFromString()


	/**
	 * Utility: Takes a String representing a font style and
	 * converts it to the appropriate integer value for
	 * use by the AWT Fonts code throughout the client.
	 * @param style The string representing the font style
	 * to convert.
	 * @return The integer representing the font style, of 0 if
	 * the given style can't be recognized.
	 */
	public static int getFontStyleFromString(String style)
	{
		// Unlike the metric lookup this match is case sensitive; "font_style_bold" gives 0, which
		// is also the value of Font.PLAIN.
		int intStyle = 0; // PLAIN
		if (FONT_STYLE_PLAIN.equals(style))  intStyle = Font.PLAIN;
		else if (FONT_STYLE_BOLD.equals(style))  intStyle = Font.BOLD;
		else if (FONT_STYLE_ITALIC.equals(style))  intStyle = Font.ITALIC;

		return intStyle;
	} // END method getFontStyleFromString()


	/**
	 * Display a help message to users who are trying to use the
	 * InsightResourceBundle key verifier command line utility.
	 */
	public static void showHelp()
	{
		System.out.println("\n"
			+ "Usage: InsightResourceBundle -file <properties file name>"
			+ " [-showAll] " + "\n" + "\n"
			+ "         -file     The path to the properties file to check against." + "\n"
			+ "         -showAll  Show keys that were found correctly, in addition to" + "\n"
			+ "                   problems found.");
	} // END method showHelp()


	//////////////////////////////////////////////////////
	//
	// TESTING METHODS
	//
	//////////////////////////////////////////////////////

	/**
	 * Testing method. Verify that all InsightResourceBundle strings exist in the
	 * given properties file, and that the other keys in the file correspond to
	 * strings defined in the class.
	 */
	protected static void verifyAgainstPropsFile(String propsFileName)
	{
		// Declared outside the try so the finally block can close it on any failure.
		FileInputStream propReader = null;

		try
		{
			// Open the properties file and create an InsightResourceBundle to verify against
			InsightResourceBundle bundle = new InsightResourceBundle(propsFileName);
			Class myClass = bundle.getClass();
			Properties props = new Properties();
			propReader = new FileInputStream(propsFileName);
			props.load(propReader);

			// Find any keys in the file not defined in InsightResourceBundle
			Vector missingDefinitions = new Vector();
			Enumeration propNames = props.propertyNames();
			while (propNames.hasMoreElements())
			{
				// Check if this key is defined
				String key = (String)propNames.nextElement();
				// Drops the two-character prefix so the key can be matched to a field name, e.g.
				// "T_CANCEL" becomes "CANCEL". This assumes every constant is named exactly like
				// its key without the prefix, and that every key in the file is at least two
				// characters long.
				key = key.substring(2);
				// Font keys appear in the file in three parts; "TITLE_FONT_SIZE" is reduced to
				// "TITLE_FONT" so it matches the field that names the whole font.
				key = InsightResourceBundle.trimFontSuffix(key);
				Field myField = null;
				try
				{
					// getField only sees public fields, so a key that matches a protected constant
					// is still reported as not defined.
					myField = myClass.getField(key);
				}
				catch (NoSuchFieldException nsfE)
				{
					// Not defined in this class
				}

				// Note any missing keys
				if (myField == null)
				{
					// Duplicate keys in the file are already merged by Properties, so each key is
					// reported at most once.
					missingDefinitions.addElement(new String("NOT DEFINED: Key: " + key));
				}
				else if (SHOW_ALL_DEBUG)
				{
					missingDefinitions.addElement(new String("DEFINED:     Key: " + key));
				}
			}

			// Report missing definitions
			Debug.debugOut("");
			Debug.debugOut("Keys present in the properties file, but that are not defined strings:");
			if (missingDefinitions.isEmpty())
				Debug.debugOut("  No spurious keys found.");
			else
			{
				Enumeration errors = missingDefinitions.elements();
				while (errors.hasMoreElements())
				{
					Debug.debugOut((String)errors.nextElement());
				}
			}

			// Find all keys defined in InsightResourceBundle and make sure they are present in the file
			Vector missingKeys = new Vector();
			// getFields returns public fields, including inherited ones; the type and modifier
			// checks below narrow this to the key constants.
			Field[] fields = myClass.getFields();
			for (int idx=0; idx < fields.length; idx++)
			{
				// Check if this is a key we care about
				Field myField = fields[idx];
				Class strClass = Class.forName("java.lang.String");
				// Only String fields can be keys; int and boolean fields such as version are
				// skipped.
				if (myField.getType().equals(strClass))
				{
					int myModifiers = myField.getModifiers();
					// Instance fields like languageCode are public Strings too, so the static
					// final test is what keeps them out of the check.
					if (Modifier.isPublic(myModifiers) && Modifier.isStatic(myModifiers) && Modifier.isFinal(myModifiers))
					{
						// The field is static, so the bundle argument is ignored by get.
						String keyName = (String)myField.get(bundle);

						// Special case: Font keys need special treatment
						if (keyName.startsWith(InsightResourceBundle.DISPLAY_PREFIX) &&
							keyName.endsWith("_FONT"))
						{
							// Look for name entry for the given font
							String fontKey = keyName;
							keyName = keyName + InsightResourceBundle.FONT_NAME;
							// An entry that is present but empty counts as missing, the same as an
							// absent one.
							String result = props.getProperty(keyName, null);
							while (keyName.length() < 30)  keyName = keyName + " ";
							if (result == null || result.length() == 0)
							{
								// *** MISSING KEY *** - Show the warning
								missingKeys.addElement(new String("NOT FOUND:   Key: " + keyName + " Value: " + result));
							}
							else if (SHOW_ALL_DEBUG)
							{
								// Good key, show success
								missingKeys.addElement(new String("FOUND:       Key: " + keyName + " Value: " + result));
							}

							// Look for size entry for the given font
							keyName = fontKey + InsightResourceBundle.FONT_SIZE;
							result = props.getProperty(keyName, null);
							while (keyName.length() < 30)  keyName = keyName + " ";
							if (result == null || result.length() == 0)
							{
								// *** MISSING KEY *** - Show the warning
								missingKeys.addElement(new String("NOT FOUND:   Key: " + keyName + " Value: " + result));
							}
							else if (SHOW_ALL_DEBUG)
							{
								// Good key, show success
								missingKeys.addElement(new String("FOUND:       Key: " + keyName + " Value: " + result));
							}

							// Look for style entry for the given font
							keyName = fontKey + InsightResourceBundle.FONT_STYLE;
							result = props.getProperty(keyName, null);
							while (keyName.length() < 30)  keyName = keyName + " ";
							if (result == null || result.length() == 0)
							{
								// *** MISSING KEY *** - Show the warning
								missingKeys.addElement(new String("NOT FOUND:   Key: " + keyName + " Value: " + result));
							}
							else if (SHOW_ALL_DEBUG)
							{
								// Good key, show success
								missingKeys.addElement(new String("FOUND:       Key: " + keyName + " Value: " + result));
							}
						}
						else
						{
							// Look for normal key
							String result = props.getProperty(keyName, null);
							while (keyName.length() < 30)  keyName = keyName + " ";
							if (result == null || result.length() == 0)
							{
								// *** MISSING KEY *** - Show the warning
								missingKeys.addElement(new String("NOT FOUND:   Key: " + keyName + " Value: " + result));
							}
							else if (SHOW_ALL_DEBUG)
							{
								// Good key, show success
								missingKeys.addElement(new String("FOUND:       Key: " + keyName + " Value: " + result));
							}
						}

					}
				}
			}

			// Report missing keys
			Debug.debugOut("");
			Debug.debugOut("Defined key strings not found in the properties file:");
			// D_ keys all have built-in defaults in loadProperties, so their absence only triggers
			// a warning.
			Debug.debugOut("  (NOTE: Keys beginning with \"D_\" are optional)");
			if (missingKeys.isEmpty())
			{
				Debug.debugOut("  No missing keys found.");
			}
			else
			{
				Enumeration errors = missingKeys.elements();
				while (errors.hasMoreElements())
				{
					Debug.debugOut((String)errors.nextElement());
				}
			}

		}
		catch (Exception e)
		{
			// Any failure, including a file that can't be opened, ends the check with one debug
			// line and no partial report after that point.
			InsightResourceBundle.debugOut("Exception in verifyAgainstPropsFile(): " + e);
		}
		finally
		{
			try
			{
				// Closed here because props.load leaves the stream open.
				if (propReader != null)  propReader.close();
			}
			catch (IOException ioE) {}
		}

	}	// END method verifyAgainstPropsFile()


	/**
	 * Strips a "_NAME", "_STYLE" or "_SIZE" suffix from a font key
	 * (one ending in "_FONT_NAME", "_FONT_STYLE" or "_FONT_SIZE"),
	 * except for MIN_HTML_FONT_SIZE.
	 *   <p>
	 * @param key	The key to check for the suffix.
	 * @return The key with the suffix removed.
	 */
	protected static String trimFontSuffix(String key)
	{

		// MIN_HTML_FONT_SIZE ends in "_FONT_SIZE" but is a single value with its own field;
		// without this check it would be cut to "MIN_HTML_FONT" and reported as not defined.
		if (key.equals("MIN_HTML_FONT_SIZE")) return key;

		if (key.endsWith("_FONT_NAME"))
		{
			// Cuts only the last part, e.g. "TITLE_FONT_NAME" (15 chars) minus "_NAME" (5) gives
			// "TITLE_FONT".
			return key.substring(0, (key.length()-("_NAME".length())) );
		}
		else if (key.endsWith("_FONT_STYLE"))
		{
			return key.substring(0, (key.length()-("_STYLE".length())) );
		}
		else if (key.endsWith("_FONT_SIZE"))
		{
			return key.substring(0, (key.length()-("_SIZE".length())) );
		}
		else return key;

	} // END method trimFontSuffix()


	/**
	 * Filled by cacheProperties and serialized with the bundle; it holds only keys named by public
	 * static String constants of this class.
	 */
	protected Hashtable cachedProps = null;
	/**
	 * Only used during construction; it is null afterwards and after deserialization.
	 */
	transient protected Properties loadingProps = null;
	/**
	 * Switches handleGetObject and getKeys from loadingProps to cachedProps; it must stay false
	 * until the cache has been built.
	 */
	protected boolean propertiesLoaded = false;


	//////////////////////////////////////////////////////
	//
	// CONSTRUCTORS
	//
	//////////////////////////////////////////////////////

	public InsightResourceBundle(String propsFilePath) throws IOException
	{
		this(new File(propsFilePath));
	}


	public InsightResourceBundle(File propsFile) throws IOException
	{
		// The stream opened here is closed by the InputStream constructor, even when loading
		// fails.
		this(new FileInputStream(propsFile));
	}


	/**
	 * Order matters. loadProperties and cacheProperties both read through getString, which reaches
	 * handleGetObject; while propertiesLoaded is false it answers from loadingProps. The flag is
	 * set only after the cache is filled, and only then can loadingProps be dropped. Setting the
	 * flag earlier would make every lookup during loading hit an empty or null cache.
	 */
	public InsightResourceBundle(InputStream inStream) throws IOException
	{
		try
		{
			// Properties files are "key = value" pairs one per line
			loadingProps = new Properties();
			// Properties.load keeps the last of any duplicate keys, which is why only the last
			// definition in the file is stored.
			loadingProps.load(inStream);
			// Closing a second time in finally is harmless; the close there is for the failure
			// paths.
			inStream.close(); // don't need it any more
			loadProperties();
			cacheProperties();
			propertiesLoaded = true;
			// Keys not named by a constant are lost here; after this point lookups see only
			// cachedProps.
			loadingProps = null; // don't need it either
		}
		finally
		{
			try
			{
				if (inStream != null)  inStream.close();
			}
			catch (IOException ioE) {}
		}

	} // END InsightResourceBundle constructor


	/**
	 * Leaves every field unset, with propertiesLoaded false and loadingProps null; lookups then
	 * return null and getKeys fails until something loads the bundle.
	 */
	public InsightResourceBundle() throws IOException
	{
	}




	//////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	//////////////////////////////////////////////////////

	/**
	 * Load all the various resources from the properties file.
	 */
	protected void loadProperties()
	{
		// General properties
		languageCode = readProperty(InsightResourceBundle.LANGUAGE_CODE);
		countryCode = readProperty(InsightResourceBundle.COUNTRY_CODE);
		fontUrl = readProperty(InsightResourceBundle.FONT_URL);

		// Properties that may not be present in older resource files
		try
		{
			// A missing version gives null, and parseInt(null) throws, so the version falls back
			// to 0. Non-numeric text also gives 0.
			String versionStr = readProperty(InsightResourceBundle.VERSION);
			version = Integer.parseInt(versionStr);
		}
		catch (Exception e)  { version = 0; }
		try
		{
			// The default 18 is used both when the key is absent and, through the catch, when its
			// value is not a number.
			String menuH = readProperty(InsightResourceBundle.MENU_HEIGHT, "18");
			menuHeight = Integer.parseInt(menuH);
		}
		catch (Exception e)  { menuHeight = 18; }
		try
		{
			String gwBottom = readProperty(InsightResourceBundle.GW_BOTTOM_OFFSET, "0");
			gwBottomOffset = Integer.parseInt(gwBottom);
		}
		catch (Exception e)  { gwBottomOffset = 0; }
		try
		{
			// Absent key gives "0", which means bold is not allowed; only the value 1 turns it on.
			// A value that is not a number lands in the catch and turns bold on.
			String boldVal = readProperty(InsightResourceBundle.BOLD_ALLOWED, "0");
			boldAllowed = (Integer.parseInt(boldVal) == 1);
		}
		catch (Exception e) { boldAllowed = true; }
		try
		{
			// Default 1 is used for both an absent key and bad text.
			String fontVal = readProperty(InsightResourceBundle.MIN_HTML_FONT_SIZE, "1");
			minHtmlFontSize = Integer.parseInt(fontVal);
		}
		catch (Exception e) { minHtmlFontSize = 1; }
		try
		{
			// An unrecognized value does not throw; getMetricFromString turns it into 4, which is
			// why the catch rarely runs.
			String metStr = readProperty(InsightResourceBundle.DEFAULT_METRIC, InsightResourceBundle.METRIC_CENTIMETERS);
			defaultMetric = InsightResourceBundle.getMetricFromString(metStr);
		}
		catch (Exception e) { defaultMetric = 4; } // centimeters


		// Load the remaining properties into variables and convert to the
		// appropriate data types, etc.
		charEncoding = readProperty(InsightResourceBundle.CHAR_ENCODING, "8859_1");

		// Read the fonts from the properties file
		titleFont = readFont(InsightResourceBundle.TITLE_FONT, new Font("Sansserif", Font.BOLD, 12));
		altTitleFont = readFont(InsightResourceBundle.ALT_TITLE_FONT, new Font("Sansserif", Font.BOLD, 12));
		buttonFont = readFont(InsightResourceBundle.BUTTON_FONT, new Font("Dialog", Font.BOLD, 12));
		textFont = readFont(InsightResourceBundle.TEXT_FONT, new Font("Sansserif", Font.BOLD, 11));
		altTextFont = readFont(InsightResourceBundle.ALT_TEXT_FONT, new Font("Sansserif", Font.BOLD, 11));
		smallFont = readFont(InsightResourceBundle.SMALL_FONT, new Font("Dialog", Font.BOLD, 10));
		storyFont = readFont(InsightResourceBundle.STORY_FONT, new Font("Dialog", Font.BOLD, 12));
		printFont = readFont(InsightResourceBundle.PRINT_FONT, new Font("Serif", Font.PLAIN, 10));
		printHeadlineFont = readFont(InsightResourceBundle.PRINT_HEADLINE_FONT, new Font("Sansserif", Font.BOLD, 13));

		return;

	} // END method loadProperties()


	/**
	 * Load all the various resources from the properties file into
	 * a cache for efficient access (if the application is very
	 * aggressive about getting properties).
	 */
	protected void cacheProperties()
	{
		// A new table on each call, so the cache only ever holds what the current file provides.
		cachedProps = new Hashtable();
		String key  = null;
		String propVal = null;
		int count = 0;
		try
		{
			// This code, while slightly convoluted, is used to make the
			// job of adding new properties to this class easier.  If new
			// properties are just put into this class, and anyone wants
			// to access them, they will automatically be cached.  However,
			// this method scales linearly proportional to the number of
			// fields of this class.
			Field[] fields = getClass().getFields();
			for (int idx=0; idx < fields.length; idx++)
			{
				// Get next property from the file
				Field myField = fields[idx];

				// Only interested in Strings defined as public static
				Class strClass = Class.forName("java.lang.String");
				int myModifiers = myField.getModifiers();
				// Unlike the verifier this does not require final, but every key constant here is
				// final anyway. Value constants such as METRIC_FEET are looked up too and cached
				// only if the file happens to use them as keys.
				if (myField.getType().equals(strClass) && Modifier.isPublic(myModifiers) && Modifier.isStatic(myModifiers))
				{
					// Static field, so the object argument is ignored.
					key = (String)myField.get(this);
					propVal = null;
					// This runs before propertiesLoaded is set, so getString reads from
					// loadingProps.
					try  {  propVal = getString(key);  }
					catch (Exception e)  { propVal = null; } // Not all defined fields are present in all properties files
					// Hashtable rejects null keys and values, so both are checked before put.
					if (key != null && propVal != null)
					{
						cachedProps.put(key, propVal);
						count++;
					}
				}
			}
		}
		catch (Exception e)
		{
			InsightResourceBundle.debugOut("Exception in cacheProperties(): " + e);
		}

		return;

	} // END method cacheProperties()


	/**
	 * Pass through call to read a property and pass back it's
	 * value if not null.<br>
	 * @param key The key for the property to read.
	 * @return String with the value of the property, or null if
	 * the property could not be found.
	 */
	public String readProperty(String key)
	{
		// Returns null, not an exception, when the key is absent.
		return readProperty(key, null);
	} // END method readProperty()


	/**
	 * Pass through call to read a property and pass back it's
	 * value if not null.<br>
	 * @param key The key for the property to read.
	 * @param defaultValue The value to use if the property could not
	 * be found.
	 * @return String with the value of the property, or default value
	 * given if not found.
	 */
	public String readProperty(String key, String defaultValue)
	{
		String propValue = null;
		try
		{
			// getString throws MissingResourceException when handleGetObject returns null and
			// there is no parent bundle; only that case is replaced by the default. A value that
			// is not a String throws ClassCastException, which is not caught here.
			propValue = getString(key);
		}
		catch (MissingResourceException mrE)
		{
			propValue = defaultValue;
		}
		return propValue;

	} // END method readProperty()


	/**
	 * Looks up a key in the properties being loaded, or in the
	 * cache once loading is finished.
	 * @param key The key to retrieve.
	 * @return Object corresponding to the key, or null if the
	 * key does not exist.
	 */
	public Object handleGetObject(String key) throws MissingResourceException
	{
		// Retrieve properties from the cache
		Object value = null;
		// During construction loadingProps is the source; afterwards the cache is. Returning null
		// is how an absent key is signalled to ResourceBundle.
		if (!propertiesLoaded)
		{
			// This is the default case, needed for loading the thing
			if (loadingProps != null)  value = loadingProps.get(key);
		}
		else
		{
			if (cachedProps != null)
			{
				value = cachedProps.get(key);
			}
		}

		return value;

	} // END method handleGetObject()


	/**
	 * Returns the keys of the properties being loaded, or of the
	 * cache once loading is finished.
	 * @return Enumeration A list of all the keys.
	 */
	public Enumeration getKeys ()
	{
		// Need a special case
		if (!propertiesLoaded)  return loadingProps.propertyNames();

		// Only cached keys are listed, so keys in the file without a matching constant never
		// appear.
		return cachedProps.keys();

	} // END method getKeys()

/////////////////////////////////////////////////////////////
//
//    FUNCTIONAL METHODS
//
/////////////////////////////////////////////////////////////

	/**
	 * Read a font from the properties file.<br>
	 * @param fontKey The properties file key for the name of the font.
	 * @return FontDescriptor from the resource file, or null if
	 * the font could not be constructed.
	*/
	public FontDescriptor readFont(String fontKey)
	{
		// With no default, any missing or bad font entry makes this return null.
		return readFont(fontKey, null);

	} // END method readFont()


	/**
	 * Read a font from the properties file.  If the
	 * properties file cannot be read, use the default.<br>
	 * @param fontKey The properties file key for the name of the font.
	 * @param defaultFont The font to use as a default if the
	 * font was not specified in the properties file or was not
	 * able to be constructed.
	 * @return FontDescriptor from the resource file, or null if
	 * the font could not be constructed.
	*/
	public FontDescriptor readFont(String fontKey, Font defaultFont)
	{
		// Load the properties into variables and convert to the appropriate
		// data types, etc.
		String name = null;
		// These starting values are never used in the result; on failure the default font is used
		// instead.
		int style = Font.BOLD;
		int size = 12;
		FontDescriptor selectedFont = null;

		try
		{
			// This takes advantage of exceptions to strike the
			// default font if any properties were not loaded correctly.
			name = getString(fontKey + InsightResourceBundle.FONT_NAME);
			String styleString = getString(fontKey + InsightResourceBundle.FONT_STYLE);
			// An unknown style string does not fail; it becomes 0 (plain).
			style = InsightResourceBundle.getFontStyleFromString(styleString);
			String sizeString = getString(fontKey + InsightResourceBundle.FONT_SIZE);
			// Spaces are trimmed only from the size, e.g. " 12 " reads as 12; a value like "12pt"
			// throws and the default is used.
			size = Integer.parseInt(sizeString.trim()); // remove any extra spaces
			// name can't be null here because a missing entry would already have thrown.
			if (name != null) selectedFont = new FontDescriptor(name, style, size);
		}
		catch (Exception exception)
		{
			// Use the default font provided in the parameters
			if (defaultFont != null)  selectedFont = new FontDescriptor(defaultFont);
		}

		return selectedFont;

	} // END method readFont()


	/**
	 * Read a property from the local hash table cache.
	 * @param key The key to search for.
	 * @return The string found in the local cache, null if the key
	 * isn't found, or an empty string if the cache can't be read.
	 */
	public String get(String key)
	{
		String retObj = null;
		try
		{
			// Before the cache exists this throws, which is caught and gives "" rather than null.
			retObj = (String)cachedProps.get(key);
		}
		catch (Exception e)  { retObj = ""; }

		return retObj;

	} // END method get()


	/**
	 * Retrieve a integer from the properties file.
	 * @param key The key to retrieve.
	 * @return int with the value of the key property, or 0 if
	 * the property could not be loaded or was malformatted.
	*/
	public int getInteger(String key)
	{
		return getInteger(key, 0);

	} // END method getInteger()


	/**
	 * Retrieve a integer from the properties file.
	 * @param key The key to retrieve.
	 * @param defaultInt The default value to use if the key is not found.
	 * @return int with the value of the key property, or defaultInt if
	 * the property could not be loaded or was malformatted.
	*/
	public int getInteger(String key, int defaultInt)
	{
		int propVal = defaultInt;
		try
		{
			// An absent key gives parseInt(null), which throws, so absent and malformed values
			// both return defaultInt.
			propVal = Integer.parseInt((String)cachedProps.get(key));
		}
		catch (Exception e)  { propVal = defaultInt; }

		return propVal;

	} // END method getInteger()


	/**
	 * Gets the height of a thin interface element like the menu
	 * bar buttons. This is loaded from the properties file.
	 * @param what The display key of the element, MENU_HEIGHT or
	 * GW_BOTTOM_OFFSET.
	 * @return pixel int for the height of the element, or
	 * 0 if the element was not recognized.
	*/
	public int getHeightValue(String what)
	{
		// Only the two display keys are known; any other string, or null, gives 0.
		if (what != null)
		{
			if (what.equals(InsightResourceBundle.MENU_HEIGHT))
			{
				return menuHeight;
			}
			else if (what.equals(InsightResourceBundle.GW_BOTTOM_OFFSET))
			{
				return gwBottomOffset;
			}
		}
		return 0;

	} // END method getHeightValue()


	/**
	 * Return the bold allowed flag, which is true only if set to 1 in
	 * the resource file, or if the value there can't be parsed.
	 */
	public boolean isBoldAllowed()
	{
		// Comes from loadProperties: the key absent or "0" gives false, "1" gives true, and text
		// that is not a number gives true.
		return boldAllowed;
	}


	/**
	 * Loads the measurement format used as the default for scalings.
	 * @return int representing the type of metric used.
	 */
	public int getDefaultMetric()
	{
		// 1 feet, 2 inches, 3 meters, 4 centimeters; 4 when unset or unrecognized.
		return defaultMetric;
	}


	/**
	 * Select an AWT font that is defined in the resource file,
	 * to keep from having to find the font twice each time the
	 * font is used.
	 * @param font The property key to retrieve, such as
	 * InsightResourceBundle.BUTTON_FONT.
	 * @return Font representing the selected font, the button
	 * font if the selection could not be found, or null on error.
	*/
	public Font getFont(String font)
	{
		// A font field still null, for instance on a bundle that was never loaded, throws here,
		// and the caller gets null.
		try
		{
			// If anyone wants to try using one font for 2 diff
			// uses, those options go here.
			if (font != null)
			{
				if (font.equals(InsightResourceBundle.TITLE_FONT))
					return titleFont.getFont();
				else if (font.equals(InsightResourceBundle.ALT_TITLE_FONT))
					return altTitleFont.getFont();
				else if (font.equals(InsightResourceBundle.BUTTON_FONT))
					return buttonFont.getFont();
				else if (font.equals(InsightResourceBundle.TEXT_FONT))
					return textFont.getFont();
				else if (font.equals(InsightResourceBundle.ALT_TEXT_FONT))
					return altTextFont.getFont();
				else if (font.equals(InsightResourceBundle.SMALL_FONT))
					return smallFont.getFont();
				else if (font.equals(InsightResourceBundle.STORY_FONT))
					return storyFont.getFont();
				else if (font.equals(InsightResourceBundle.PRINT_FONT))
					return printFont.getFont();
				else if (font.equals(InsightResourceBundle.PRINT_HEADLINE_FONT))
					return printHeadlineFont.getFont();
			}
			// Null and unknown keys both give the button font.
			return buttonFont.getFont(); // Default font
		}
		catch (Exception e) { return null; }

	} // END method getFont()


	/**
	 * Select an AWT FontDescriptor that is defined in the resource file,
	 * to keep from having to find the font twice each time the
	 * font is used.
	 * @param font The property key to retrieve, such as
	 * InsightResourceBundle.BUTTON_FONT.
	 * @return FontDescriptor representing the selected font, or default
	 * FontDescriptor if the selection could not be found.
	*/
	public FontDescriptor getFontDescriptor(String font)
	{
		if (font != null)
		{
			if (font.equals(InsightResourceBundle.TITLE_FONT))
				return titleFont;
			else if (font.equals(InsightResourceBundle.ALT_TITLE_FONT))
				return altTitleFont;
			else if (font.equals(InsightResourceBundle.BUTTON_FONT))
				return buttonFont;
			else if (font.equals(InsightResourceBundle.TEXT_FONT))
				return textFont;
			else if (font.equals(InsightResourceBundle.ALT_TEXT_FONT))
				return altTextFont;
			else if (font.equals(InsightResourceBundle.SMALL_FONT))
				return smallFont;
			else if (font.equals(InsightResourceBundle.STORY_FONT))
				return storyFont;
			else if (font.equals(InsightResourceBundle.PRINT_FONT))
				return printFont;
			else if (font.equals(InsightResourceBundle.PRINT_HEADLINE_FONT))
				return printHeadlineFont;
		}
		// Unlike getFont this never returns null for an unknown key unless buttonFont itself is
		// null.
		return buttonFont; // Default font

	} // END method getFontDescriptor()


	/**
	 * Returns the character encoding type used in the HTTP
	 * headers.
	 */
	public String getCharEncoding()
	{
		// "8859_1" unless the file sets D_CHAR_ENCODING.
		return charEncoding;
	}


	/**
	 * Return the minimum font size allowed during HTML parsing
	 * of Description Box text, which specifies a minimum font
	 * size allowed value, or 1 by default.
	 */
	public int getMinHtmlFontSize()
	{
		return minHtmlFontSize;
	}


	/**
	 * Check if a different instance of the same class is
	 * equal to this one.<br>
	 */
	public boolean equals(InsightResourceBundle testBundle)
	{
		// This takes an InsightResourceBundle, so it is a separate method from
		// Object.equals(Object) and is only chosen when the static type matches.
		boolean retVal = false;
		try
		{
			// test trivial case first
			if (testBundle == null)
			{
				retVal = false;
			}
			else if ( (this.version == testBundle.version) &&
				   (this.languageCode.equals(testBundle.languageCode)) &&
				   (this.countryCode.equals(testBundle.countryCode)) )
			{
				retVal = true;
			}
			else { retVal = false; }
		}
		catch (Exception e)
		{
			InsightResourceBundle.debugOut("Exception in equals(): " + e);
			retVal = false;
		}

		return retVal;

	} // END method equals()


	//////////////////////////////////////////////////////
	//
	// TESTING METHODS
	//
	//////////////////////////////////////////////////////


	/**
	 * Testing method to dump out entire contents of bundle.
	 * @return The contents of the bundle.
	 */
	public String toString()
	{
		InsightResourceBundle bundle = this;

		StringBuffer sb = new StringBuffer(8192);

		// Dump PROPERTIES
		sb.append("InsightResourceBundle contents for version " +
				   bundle.version + CoreConsts.NL);
		sb.append("========================================================="+ CoreConsts.NL);
		int size = 0;
		// After loading these are the cached keys, each of which has a value in get.
		Enumeration keys = getKeys();
		while (keys.hasMoreElements())
		{
			size++;
			String myKey = (String)keys.nextElement();
			String myObject = bundle.get(myKey);
			sb.append("key: " + myKey + CoreConsts.NL );
			sb.append("value: " + myObject + CoreConsts.NL);
			sb.append("---------------------------------------------------------------------------------" + CoreConsts.NL);
		}
		sb.append("total items: "+size+ CoreConsts.NL);

		return sb.toString();

	} // END method toString()


} // END InsightResourceBundle class
