/*
 * Holds five fixed Studio permission templates in a static array, plus per-collection profiles
 * that point at one template by index. The public constructor validates the id and template index
 * and builds a display name once. Every permission getter reads the shared template, not the
 * instance's own fields, so those fields stay at their defaults in collection profiles and a
 * change to a template affects every profile that uses it. The id, name and template arrays are
 * parallel and must stay aligned by index.
 */
package com.talrabex.insight.server.profile;

/**
 * A collection profile whose permissions in the various Insight tools are
 * defined by the Studio profile it corresponds to.
 */
public class CollectionProfile  implements ICollectionProfile
{
	// Maximum length of a generated display name.
	public static final int MAX_DISPLAY_NAME_LENGTH = 50;
	
	// These are all the studio profiles that we have.  For each, there is both
	// an id, and then a set of strings that represent situations in which the
	// string must be known rather than the id.
	public static final int STUDIO_PROFILE_ADMIN = 0;
	/**
	 * These ids are also indices into STUDIO_PROFILES and STUDIO_PROFILE_NAMES, so they must
	 * remain contiguous from 0.
	 */
	public static final int STUDIO_PROFILE_EDITOR = 1;
	public static final int STUDIO_PROFILE_CATALOGER = 2;
	public static final int STUDIO_PROFILE_GENERAL = 3;
	public static final int STUDIO_PROFILE_RESTRICTED = 4;
	
	/**
	 * Listed in the same order as STUDIO_PROFILE_NAMES.
	 */
	public static final int[] STUDIO_PROFILE_IDS = {
		STUDIO_PROFILE_ADMIN,
		STUDIO_PROFILE_EDITOR,
		STUDIO_PROFILE_CATALOGER,
		STUDIO_PROFILE_GENERAL,
		STUDIO_PROFILE_RESTRICTED
		};
	
	public static final String STUDIO_PROFILE_ADMIN_NAME = "Admin";
	public static final String STUDIO_PROFILE_EDITOR_NAME = "Editor";
	public static final String STUDIO_PROFILE_CATALOGER_NAME = "Cataloger";
	public static final String STUDIO_PROFILE_GENERAL_NAME = "General";
	public static final String STUDIO_PROFILE_RESTRICTED_NAME = "Restricted";
	/**
	 * Entry i is the name for id i and supplies the last part of each generated display name.
	 */
	public static final String[] STUDIO_PROFILE_NAMES = {
		STUDIO_PROFILE_ADMIN_NAME,
		STUDIO_PROFILE_EDITOR_NAME,
		STUDIO_PROFILE_CATALOGER_NAME,
		STUDIO_PROFILE_GENERAL_NAME,
		STUDIO_PROFILE_RESTRICTED_NAME
	};

	// Each profile has a set of permissions that are represented by
	// numbers used to initialize a bitmap to represent admin
	// privileges.  Each exists as a bitmap where each bit represents
	// a privilege within MEDE.
	public static final int MEDE_PRIVS_ALL_ADMIN = 511;
	/**
	 * In binary 511 sets the low nine bits, 127 the low seven and 63 the low six, so the cataloger
	 * set is the editor set without bit 6 (value 64), and the admin set adds bits 7 and 8 (values
	 * 128 and 256).
	 */
	public static final int MEDE_PRIVS_ALL = 127;
	public static final int MEDE_PRIVS_ALL_BUT_MEDIA_PROCESSING = 63;
	public static final int MEDE_PRIVS_NONE = 0;

	/**
	 * Its length, 5, is what the constructor checks studioProfile against, so a new profile id
	 * needs a slot here.
	 */
	protected static final CollectionProfile[] STUDIO_PROFILES = new CollectionProfile[5];
	
	/**
	 * Runs once when the class loads, before any public constructor; templates use the no-argument
	 * constructor, so their id and sps are 0 and their displayName is null.
	 */
	static
	{
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN] = new CollectionProfile();
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].studioProfile = STUDIO_PROFILE_ADMIN; 
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].saveGroup = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].deleteGroup = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].print = true;
		// Admin lacks edit, editVocab and editPersonalCollections even though it holds every other
		// edit right.
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].edit = false;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editMVI = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editMPD = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editLink = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editVocab = false;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editPersonalCollections = false;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].HTMLExport = true;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxViewableSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxExportSize = 8;
		// Approval levels fall 6, 5, 4 for admin, editor and cataloger, and are 0 for general and
		// restricted.
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].approvalLevel = 6;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].medePermissions = MEDE_PRIVS_ALL_ADMIN;
		STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxPresentationExportSize = 8;

		// The editor template matches admin except for approvalLevel 5 and MEDE_PRIVS_ALL.
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR] = new CollectionProfile();
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].studioProfile = STUDIO_PROFILE_EDITOR;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].saveGroup = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].deleteGroup = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].print = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].edit = false;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].editMVI = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].editMPD = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].editLink = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].editVocab = false;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].editPersonalCollections = false;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].HTMLExport = true;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].maxViewableSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].maxExportSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].approvalLevel = 5;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].medePermissions = MEDE_PRIVS_ALL;
		STUDIO_PROFILES[STUDIO_PROFILE_EDITOR].maxPresentationExportSize = 8;

		// Cataloger drops group save and delete and the MVI, MPD and link edits, but keeps
		// printing and full export sizes.
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER] = new CollectionProfile();
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].studioProfile = STUDIO_PROFILE_CATALOGER;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].saveGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].deleteGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].print = true;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].edit = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].editMVI = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].editMPD = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].editLink = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].editVocab = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].editPersonalCollections = false;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].HTMLExport = true;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].maxViewableSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].maxExportSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].approvalLevel = 4;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].medePermissions = MEDE_PRIVS_ALL_BUT_MEDIA_PROCESSING;
		STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER].maxPresentationExportSize = 8;

		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL] = new CollectionProfile();
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].studioProfile = STUDIO_PROFILE_GENERAL;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].saveGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].deleteGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].print = true;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].edit = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].editMVI = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].editMPD = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].editLink = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].editVocab = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].editPersonalCollections = false;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].HTMLExport = true;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].maxViewableSize = 8;
		// General keeps viewing at 8 but caps both export sizes at 5 and has no MEDE permissions.
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].maxExportSize = 5;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].approvalLevel = 0;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].medePermissions = MEDE_PRIVS_NONE;
		STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].maxPresentationExportSize = 5;

		// Restricted loses printing and HTML export and has both export sizes at 0, while still
		// viewing up to size 8.
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED] = new CollectionProfile();
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].studioProfile = STUDIO_PROFILE_RESTRICTED;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].saveGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].deleteGroup = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].print = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].edit = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].editMVI = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].editMPD = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].editLink = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].editVocab = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].editPersonalCollections = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].HTMLExport = false;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].maxViewableSize = 8;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].maxExportSize = 0;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].approvalLevel = 0;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].medePermissions = MEDE_PRIVS_NONE;
		STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].maxPresentationExportSize = 0;
	};

	/** The db id of this profile. */
	protected int id;

	/** The generated name for this profile that will be used to identify it to users. */
	protected String displayName;

	/** The number of the SPS from which this profile comes from. */
	protected int sps;

	/** The Studio profile to which this profile corresponds. */
	protected int studioProfile;

	// Studio component privileges; getters read them from the matching
	// entry in STUDIO_PROFILES.
	protected boolean saveGroup;
	protected boolean deleteGroup;
	protected boolean edit;
	protected boolean print;
	protected boolean editLink;
	protected boolean editMVI;
	protected boolean editMPD;
	protected boolean editVocab;
	protected boolean editPersonalCollections;
	protected boolean HTMLExport;
	
	/**
	 * Set only in the templates; read through getMaxPresentationExportSize.
	 */
	protected int maxPresentationExportSize;

	protected int maxViewableSize;
	protected int maxExportSize;
	protected int approvalLevel;

	/**
	 * Bitmap drawn from the MEDE_PRIVS constants; the constants and templates hold no combination
	 * beyond those four values.
	 */
	protected int medePermissions;

	/**
	 * Accepts id 1 and above and studioProfile 0 to 4; id 0 or studioProfile 5 throws
	 * IllegalArgumentException, while sps is stored unchecked.
	 */
	public CollectionProfile(int id, int sps, int studioProfile, String collectionName,
			Integer uniqueCollectionID)
			throws IllegalArgumentException
	{
		if( id <= 0 )
			throw new IllegalArgumentException("id must be positive");

		if( (studioProfile < 0) || (studioProfile >= STUDIO_PROFILES.length) )
			throw new IllegalArgumentException("invalid studio profile");

		this.id = id;

		this.sps = sps;
		// studioProfile must be set before the display name is built, because generateDisplayName
		// indexes STUDIO_PROFILE_NAMES with it; otherwise it would still be 0 and every name would
		// end in "-Admin".
		this.studioProfile = studioProfile;

		// collectionName must be non-null since its length is read; a null uniqueCollectionID is
		// appended as the text "null".
		displayName = generateDisplayName(collectionName, uniqueCollectionID);
	}

	/**
	 * Used to build the Studio profile templates in STUDIO_PROFILES.
	 */
	protected CollectionProfile()
	{
	}

	/**
	 * Create a name for this CollectionProfile based on the collection name,
	 * a unique id for the collection it is attached to, and the name of
	 * the studio profile that it represents.  Truncate the collection name if
	 * needed so that the overall name will fit within the field reserved for
	 * that name.
	 */
	protected String generateDisplayName(String collectionName, Integer uniqueCollectionID)
	{
		// For uniqueCollectionID 42 and the editor profile the suffix is "-42-Editor", 10
		// characters, leaving 40 for the collection name.
		String suffix = new StringBuffer().append("-").append(uniqueCollectionID).append("-")
			.append(STUDIO_PROFILE_NAMES[studioProfile]).toString();

		// Only the collection name is shortened; with the 10-character suffix above, a
		// 60-character name is cut to 40 and the result is exactly 50 characters, while a
		// 30-character name is kept whole.
		if( collectionName.length() > (MAX_DISPLAY_NAME_LENGTH - suffix.length()) )
		{
			collectionName = collectionName.substring(0, MAX_DISPLAY_NAME_LENGTH - suffix.length());
		}

		return new StringBuffer().append(collectionName)
			.append(suffix).toString();
	}

	/**
	 * This and the other permission getters return the template's value for this profile's
	 * studioProfile, so two profiles of the same kind always agree.
	 */
	public int getApprovalLevel()
	{
		return STUDIO_PROFILES[studioProfile].approvalLevel;
	}

	public boolean isDeleteGroup()
	{
		return STUDIO_PROFILES[studioProfile].deleteGroup;
	}

	public boolean isEdit()
	{
		return STUDIO_PROFILES[studioProfile].edit;
	}

	public boolean isEditLink()
	{
		return STUDIO_PROFILES[studioProfile].editLink;
	}

	public boolean isEditMPD()
	{
		return STUDIO_PROFILES[studioProfile].editMPD;
	}

	public boolean isEditMVI()
	{
		return STUDIO_PROFILES[studioProfile].editMVI;
	}

	public boolean isEditPersonalCollections()
	{
		return STUDIO_PROFILES[studioProfile].editPersonalCollections;
	}

	public boolean isEditVocab()
	{
		return STUDIO_PROFILES[studioProfile].editVocab;
	}

	public boolean isHTMLExport()
	{
		return STUDIO_PROFILES[studioProfile].HTMLExport;
	}

	public int getMaxExportSize()
	{
		return STUDIO_PROFILES[studioProfile].maxExportSize;
	}
	
	public int getMaxPresentationExportSize()
	{
		return STUDIO_PROFILES[studioProfile].maxPresentationExportSize;
	}

	public int getMaxViewableSize()
	{
		return STUDIO_PROFILES[studioProfile].maxViewableSize;
	}

	public int getMedePermissions()
	{
		return STUDIO_PROFILES[studioProfile].medePermissions;
	}

	public boolean isPrint()
	{
		return STUDIO_PROFILES[studioProfile].print;
	}

	public boolean isSaveGroup()
	{
		return STUDIO_PROFILES[studioProfile].saveGroup;
	}

	/**
	 * Fixed at construction and not regenerated if the collection name changes.
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * Returned as given to the constructor, without validation.
	 */
	public int getSps()
	{
		return sps;
	}
}
