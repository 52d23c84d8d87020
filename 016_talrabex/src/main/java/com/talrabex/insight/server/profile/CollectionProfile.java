/*
 * Models a collection-level user profile whose permissions and size limits come from one of five
 * shared template instances, built in the static initializer and indexed by studio profile number.
 * Each instance made by the public constructor stores only its id, sps, studio profile index and a
 * generated display name. Every permission and limit getter reads STUDIO_PROFILES[studioProfile]
 * rather than the instance's own fields. Editing a template in the static block therefore changes
 * the answers for every instance with that index. The constructor validates its input and sets
 * studioProfile before it builds the display name, because that name depends on the index.
 */
package com.talrabex.insight.server.profile;

public class CollectionProfile implements ICollectionProfile {

// constants

	public static final int MAX_DISPLAY_NAME_LENGTH = 50;

	/**
	 * These ids also serve as indexes into STUDIO_PROFILE_NAMES and STUDIO_PROFILES. They must
	 * stay 0 through 4, in the same order as the entries of those arrays.
	 */
	public static final int STUDIO_PROFILE_ADMIN = 0;
	public static final int STUDIO_PROFILE_EDITOR = 1;
	public static final int STUDIO_PROFILE_CATALOGER = 2;
	public static final int STUDIO_PROFILE_GENERAL = 3;
	public static final int STUDIO_PROFILE_RESTRICTED = 4;

	/**
	 * Listed in index order, so STUDIO_PROFILE_IDS[i] and STUDIO_PROFILE_NAMES[i] describe the
	 * same profile.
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
	 * Indexed by studio profile id, and generateDisplayName appends the chosen entry; for example,
	 * index 2 yields "Cataloger".
	 */
	public static final String[] STUDIO_PROFILE_NAMES = {
		STUDIO_PROFILE_ADMIN_NAME,
		STUDIO_PROFILE_EDITOR_NAME,
		STUDIO_PROFILE_CATALOGER_NAME,
		STUDIO_PROFILE_GENERAL_NAME,
		STUDIO_PROFILE_RESTRICTED_NAME
	};

	/**
	 * These masks are nested: the set bits of 0x3F lie within 0x7F, and those of 0x7F lie within
	 * 0x1FF, so each wider mask grants everything the narrower one does.
	 */
	public static final int MEDE_PRIVS_ALL_ADMIN = 0x1FF;
	public static final int MEDE_PRIVS_ALL = 0x7F;
	public static final int MEDE_PRIVS_ALL_BUT_MEDIA_PROCESSING = 0x3F;
	public static final int MEDE_PRIVS_NONE = 0x00;

// static

	protected static final CollectionProfile[] STUDIO_PROFILES = new CollectionProfile[5];

	static {
		{
			// The array holds five slots, one per id. Each block fills the slot at its own id and
			// records that id in studioProfile. A new id needs both a larger array and a new
			// block.
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN] = new CollectionProfile();
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].studioProfile = STUDIO_PROFILE_ADMIN;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].saveGroup = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].deleteGroup = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].print = true;
			// All five templates set edit, editVocab and editPersonalCollections to false, so
			// isEdit, isEditVocab and isEditPersonalCollections return false for every profile.
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].edit = false;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editMVI = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editMPD = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editLink = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editVocab = false;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].editPersonalCollections = false;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].HTMLExport = true;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxViewableSize = 8;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxExportSize = 8;
			// approvalLevel falls from Admin to Restricted: 6, 5, 4, 0, 0.
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].approvalLevel = 6;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].medePermissions = MEDE_PRIVS_ALL_ADMIN;
			STUDIO_PROFILES[STUDIO_PROFILE_ADMIN].maxPresentationExportSize = 8;
		}
		{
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
		}
		{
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
		}
		{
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
			// General is the first profile with lower export limits, 5 against 8 for the higher
			// profiles, while maxViewableSize stays at 8.
			STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].maxExportSize = 5;
			STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].approvalLevel = 0;
			STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].medePermissions = MEDE_PRIVS_NONE;
			STUDIO_PROFILES[STUDIO_PROFILE_GENERAL].maxPresentationExportSize = 5;
		}
		{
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
			// Restricted sets both export limits to 0 and turns off print and HTMLExport.
			// maxViewableSize remains 8, the same as in every other template.
			STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].maxExportSize = 0;
			STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].approvalLevel = 0;
			STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].medePermissions = MEDE_PRIVS_NONE;
			STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED].maxPresentationExportSize = 0;
		}
	}

// instance

	protected int id;
	/**
	 * Computed once in the constructor by generateDisplayName and never changed afterwards.
	 */
	protected String displayName;
	protected int sps;
	protected int studioProfile;

	/**
	 * The permission and limit fields from here down carry values only on the STUDIO_PROFILES
	 * templates. On other instances they keep their defaults, because the getters read the
	 * template instead.
	 */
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

	protected int maxPresentationExportSize;
	protected int maxViewableSize;
	protected int maxExportSize;

	protected int approvalLevel;

	protected int medePermissions;

	// constructor

	public CollectionProfile (int id, int sps, int studioProfile, String alias, Integer TmpAUN) throws IllegalArgumentException {
		// Both checks run before any field is assigned, so invalid input throws without leaving a
		// half-built object.
		if (id <= 0) {
			throw new IllegalArgumentException ("id must be positive");
		}
		// This bounds check keeps every later STUDIO_PROFILES[studioProfile] and
		// STUDIO_PROFILE_NAMES[studioProfile] lookup inside the arrays.
		if (studioProfile < 0 || studioProfile >= STUDIO_PROFILES.length) {
			throw new IllegalArgumentException ("invalid studio profile");
		}
		this.id = id;
		this.sps = sps;
		this.studioProfile = studioProfile;
		// This call has to come after the studioProfile assignment, because generateDisplayName
		// reads this.studioProfile.
		this.displayName = generateDisplayName(alias, TmpAUN);
	}

	// used only to build the shared STUDIO_PROFILES templates
	protected CollectionProfile () {
	}

	// protected

	protected String generateDisplayName (String alias, Integer TmpAUN) {
		// Builds the suffix: TmpAUN 7 with studio profile 1 gives "-7-Editor", nine characters. A
		// null TmpAUN is concatenated as "null".
		String moduleName = "-" + TmpAUN + "-" + STUDIO_PROFILE_NAMES[this.studioProfile];
		// Truncates the alias so that alias plus suffix fits in MAX_DISPLAY_NAME_LENGTH. With a
		// nine-character suffix, a 60-character alias is cut to its first 41 characters, for 50 in
		// total. The alias must not be null, or length() throws.
		if (alias.length() > MAX_DISPLAY_NAME_LENGTH - moduleName.length()) {
			alias = alias.substring (0, MAX_DISPLAY_NAME_LENGTH - moduleName.length());
		}
		return alias + moduleName;
	}

	// public

	public int getApprovalLevel () {
		// This getter and all the permission and limit getters below look up the shared template
		// for this instance's studio profile; none of them reads the instance's own field.
		return STUDIO_PROFILES[this.studioProfile].approvalLevel;
	}

	public boolean isDeleteGroup () {
		return STUDIO_PROFILES[this.studioProfile].deleteGroup;
	}

	public boolean isEdit () {
		return STUDIO_PROFILES[this.studioProfile].edit;
	}

	public boolean isEditLink () {
		return STUDIO_PROFILES[this.studioProfile].editLink;
	}

	public boolean isEditMPD () {
		return STUDIO_PROFILES[this.studioProfile].editMPD;
	}

	public boolean isEditMVI () {
		return STUDIO_PROFILES[this.studioProfile].editMVI;
	}

	public boolean isEditPersonalCollections () {
		return STUDIO_PROFILES[this.studioProfile].editPersonalCollections;
	}

	public boolean isEditVocab () {
		return STUDIO_PROFILES[this.studioProfile].editVocab;
	}

	public boolean isHTMLExport () {
		return STUDIO_PROFILES[this.studioProfile].HTMLExport;
	}

	public int getMaxExportSize () {
		return STUDIO_PROFILES[this.studioProfile].maxExportSize;
	}

	public int getMaxPresentationExportSize () {
		return STUDIO_PROFILES[this.studioProfile].maxPresentationExportSize;
	}

	public int getMaxViewableSize () {
		return STUDIO_PROFILES[this.studioProfile].maxViewableSize;
	}

	public int getMedePermissions () {
		// Returns one of the four masks above, chosen by template; for example, a Cataloger
		// profile returns 0x3F.
		return STUDIO_PROFILES[this.studioProfile].medePermissions;
	}

	public boolean isPrint () {
		return STUDIO_PROFILES[this.studioProfile].print;
	}

	public boolean isSaveGroup () {
		return STUDIO_PROFILES[this.studioProfile].saveGroup;
	}

	public String getDisplayName () {
		// This getter and getId and getSps return per-instance values, unlike the template-backed
		// getters above. On a template built with the no-argument constructor they give null and
		// 0.
		return this.displayName;
	}

	public int getId () {
		return this.id;
	}

	public int getSps () {
		return this.sps;
	}

}
