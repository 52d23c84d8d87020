package com.talrabex.insight.collectionmanager;

import com.talrabex.insight.core.iface.CoreConsts;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightVersion;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import javax.swing.ImageIcon;

/**
 *	I am the interface to all constants used by the Collection Manager. I provide all string constants and
 * icons that are needed by the different panels of the Collection Manager Wizard. Implementing me gives easy
 * access to useful common constants.
 */
public interface CollectionConstants extends CoreConsts
{
	/** The name of the default studio used by the CMM, if no studio can be found on the server. */
	public static final String DEFAULT_STUDIO_NAME = "Insight Studio";

	/** key for product name passed as parameter */
	public static final String PRODUCT_NAME = "PRODUCT";

	/** key for collection name passed as parameter */
	public static final String COLLECTION_SELECT = "CSELECT";

	/** constant used to define the current release name of the CMM. */
	public static final String RELEASE_NAME = InsightVersion.releaseName();

	/** The name of the configuration file used when globals are loaded and saved. */
	public static final String CMM_CONFIG_FILE = "InsightStudio.dat";

	/** The file extension for all theme data files loaded from the server. */
	public static final String CMM_THEME_SUFFIX = ".thm";

	/** Constant for the icon of the Launch() applet to use, never change this!!! */
	public static final ImageIcon CMM_ICON = CoreUtilities.getIcon("images/cmm_icon.gif");

	/** Constant for the icon of the Launch() applet to use for the splash screen, never change this!!! */
	public static final ImageIcon CMM_SPLASH_ICON = CoreUtilities.getIcon("images/cmm-splash-blank-login.jpg");

	/** Constant for the icon of the Launch() applet change for the splash screen if one doesn't exist, yet. */
	public static final ImageIcon CMM_SPLASH_COLLECTION_ICON = CoreUtilities.getIcon("images/cmm-splash-blank-col-select.jpg");

	/** Constant for the logo to be displayed on the about dialog of the CMM. */
	public static final ImageIcon CMM_HELP_ICON = CoreUtilities.getIcon("images/about_cmm.jpg");

	/** mini audio thumbnail mini image, used to represent audio files. */
	public static final ImageIcon AUDIO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/audio-mini-thumbnail.gif");

	/** mini video thumbnail mini image, used to represent video files. */
	public static final ImageIcon VIDEO_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/video-mini-thumbnail.gif");

	/** mini misc thumbnail mini image, used to represent files of any other media type. */
	public static final ImageIcon MISC_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/misc-mini-thumbnail.gif");

	/** mini qtvr thumbnail mini image, used to represent qtvr files. */
	public static final ImageIcon QTVR_MINI_THUMB_IMAGE = CoreUtilities.getIcon("images/qtvr-mini-thumbnail.gif");

	/** processed thumbnail image, used to represent media that has had some kind of processing error. */
	public static final ImageIcon PROCESSED_ERROR_THUMB_IMAGE = CoreUtilities.getIcon("images/processed-error-thumbnail.gif");

	// Definitions of all resource prefixes.
	/////////////////////////////////////////
	/** The prefix of the root folder where all CMM properties reside. */
	public static final String CMM_ROOT_PREFIX = "CMM";
	/** The prefix of the CMM folder under which some properties of the wizard reside. */
	public static final String CMM_PREFIX = "CMMWizard";
	/** The prefix of the folder containing icons in the CMM. */
	public static final String CMM_ICON_PATH = "com/talrabex/insight/collectionmanager/icons/";
	/** The field icon used to represent a field in an <b>unmodified</b> state. */
	public static final String ICON_FIELD = CMM_ICON_PATH + "field.gif";
	/** The entity icon used to represent an entity. */
	public static final String ICON_ENTITY = CMM_ICON_PATH + "entity.gif";
	/** The field error icon used to highlight a field that has been overwritten. */
	public static final String ICON_FIELD_ERROR = CMM_ICON_PATH + "field_error.gif";
	/** The entity error icon used to highlight an entity with an error. */
	public static final String ICON_ENTITY_ERROR = CMM_ICON_PATH + "entity_error.gif";

	/** Plus icon: for folder tree expansion */
	public static final String ICON_PLUS = CMM_ICON_PATH + "plus.gif";
	/** Minus icon: for folder tree expansion */
	public static final String ICON_MINUS = CMM_ICON_PATH + "minus.gif";

	// The following are cutting-loose class-specific reference to UI constants so they can be used
	// in functions without degrading the code
	/** collection access icon used to show possession of users */
	public static final String ACCESS_USERS_ICON = CMM_ICON_PATH + "collectionaccess-user.gif";
	/** collection access icon used to show possession of user groups */
	public static final String ACCESS_GROUP_ICON = CMM_ICON_PATH + "collectionaccess-group.gif";
	/** collection access icon used to show possession of share groups */
	public static final String ACCESS_SHARE_ICON = CMM_ICON_PATH + "collectionaccess-share.gif";
	/** The small red x icon used to show that a permission should be removed. */
	public static final String ICON_SMALL_RED_X = CMM_ICON_PATH + "small-red-x.gif";
	/** The small black checkmark used to show that a permission should be added. */
	public static final String ICON_SMALL_BLACK_CHECK = CMM_ICON_PATH + "small-black-check.gif";

	/** Panel for displaying a users collection access properties. */
	public static final String SECURITY_USER_PROPS_PANEL = "${PANEL_DIR}/access_permissions_user_properties";
	/** Panel for displaying a user groups collection access properties. */
	public static final String SECURITY_GROUP_PROPS_PANEL = "${PANEL_DIR}/access_permissions_group_properties";
	/** Panel for displaying a share groups collection access properties. */
	public static final String SECURITY_SHARE_PROPS_PANEL = "${PANEL_DIR}/access_permissions_share_properties";
    /** Panel for selecting a share group member. */
    public static final String SECURITY_SHARE_MEMBER_SELECT = "${PANEL_DIR}/access_permissions_member_select";

	// Used in the IS checkout dialog
	public static final String MASTER_COLLECTION_TYPE = "MASTER_COLLECTION_TYPE";
	/**
	 * These are resource keys rather than display text; each value equals its constant name so
	 * that it can be looked up in the display resources.
	 */
	public static final String VIRTUAL_COLLECTION_TYPE = "VIRTUAL_COLLECTION_TYPE";
	public static final String DOWNLOADING_ENTITY_TYPES = "DOWNLOADING_ENTITY_TYPES";
	public static final String DOWNLOADING_ENTITY_TYPE_RELATIONSHIPS = "DOWNLOADING_ENTITY_TYPE_RELATIONSHIPS";
	public static final String DOWNLOADING_FIELDS = "DOWNLOADING_FIELDS";

	/**
	 * These keys are message keys for states in which required server data was not found.
	 */
	public static final String MEDE_ENTITY_TYPES_NOT_FOUND = "MEDE_ENTITY_TYPES_NOT_FOUND";
	public static final String MEDE_ENTITY_TYPE_RELATIONSHIPS_NOT_FOUND = "MEDE_ENTITY_TYPE_RELATIONSHIPS_NOT_FOUND";
	public static final String MEDE_FIELDS_NOT_FOUND =  "MEDE_FIELDS_NOT_FOUND";

	public static final String DOWNLOADING_INSIGHT_USER = "DOWNLOADING_INSIGHT_USER";

	public static final String LOGON_AUTHENTICATING_MESSAGE = "LOGON_AUTHENTICATING_MESSAGE";
	public static final String LOGON_FAIL_MESSAGE = "LOGON_FAIL_MESSAGE";

	public static final String STARTING_USER_GROUP_SESSIONS = "STARTING_USER_GROUP_SESSIONS";

	public static final String MEDE_EXCEPTION_TITLE = "MEDE_EXCEPTION_TITLE";
	public static final String MEDE_DISABLED_MESSAGE = "MEDE_DISABLED_MESSAGE";
		
	public static final String ENDING_USER_GROUP_SESSIONS = "ENDING_USER_GROUP_SESSIONS";

	/**
	 * These are the message and title keys used when a collection server is reported as invalid.
	 */
	public static final String COLLECTION_SERVER_INVALID_MESSAGE = "COLLECTION_SERVER_INVALID_MESSAGE";
	public static final String COLLECTION_SERVER_INVALID_TITLE_BAR = "COLLECTION_SERVER_INVALID_TITLE_BAR";

	public static final String MEDE_PRIVILEGES_NOT_FOUND = "MEDE_PRIVILEGES_NOT_FOUND";
	public static final String MEDE_USER_ID_NOT_FOUND = "MEDE_USER_ID_NOT_FOUND";
	public static final String MEDE_APPROVAL_LEVEL_NOT_FOUND = "MEDE_APPROVAL_LEVEL_NOT_FOUND";

	// used for download dialog
	public static final String DOWLOADING_COLLECTION_INFO = "DOWLOADING_COLLECTION_INFO";
	public static final String COLLECTION_SERVERS_NOT_FOUND =  "COLLECTION_SERVERS_NOT_FOUND";
	public static final String LAUNCH_INSIGHT_STUDIO = "LAUNCH_INSIGHT_STUDIO";

	// used for checkin dialog
	public static final String NOT_SUPPORTED_TITLE = "NOT_SUPPORTED_TITLE";
	public static final String NOT_SUPPORTED_MESSAGE = "NOT_SUPPORTED_MESSAGE";
	public static final String NOT_SUPPORTED_COLLECTION_VERSION = "NOT_SUPPORTED_COLLECTION_VERSION";

	public static final String NOT_ALLOWED_TITLE = "NOT_ALLOWED_TITLE";
	public static final String NOT_ALLOWED_MESSAGE = "NOT_ALLOWED_MESSAGE";

	/** The default name of the new collection catalog template if an existing name cannot be found in the server. */
	public static final String TEMPLATE_DEFAULT_NAME = "TEMPLATE_DEFAULT_NAME";

	// Empty arrays that can be used when we want to indicate that the data was empty
	/** An empty MediaBatch array. */
	public static final MediaBatch[] NULL_MEDIA_BATCH_ARRAY = new MediaBatch[0];
	/** An empty MediaBatchElement array. */
	public static final MediaBatchElement[] NULL_MEDIA_MBE_ARRAY = new MediaBatchElement[0];
}
