package com.talrabex.insight.server.profile;

/**
 * A profile holds only its id, sps, studio profile index and display name; every permission getter
 * reads the shared template for that index.
 */
public class CollectionProfile implements ICollectionProfile
{
  public static final int MAX_DISPLAY_NAME_LENGTH = 50;
  
  
  public static final int STUDIO_PROFILE_ADMIN = 0;
  public static final int STUDIO_PROFILE_EDITOR = 1;
  public static final int STUDIO_PROFILE_CATALOGER = 2;
  public static final int STUDIO_PROFILE_GENERAL = 3;
  public static final int STUDIO_PROFILE_RESTRICTED = 4;

  public static final int[] STUDIO_PROFILE_IDS =
      { STUDIO_PROFILE_ADMIN,
        STUDIO_PROFILE_EDITOR,
        STUDIO_PROFILE_CATALOGER,
        STUDIO_PROFILE_GENERAL,
        STUDIO_PROFILE_RESTRICTED };
  
  public static final String STUDIO_PROFILE_ADMIN_NAME = "Admin";
  public static final String STUDIO_PROFILE_EDITOR_NAME = "Editor";
  public static final String STUDIO_PROFILE_CATALOGER_NAME = "Cataloger";
  public static final String STUDIO_PROFILE_GENERAL_NAME = "General";
  public static final String STUDIO_PROFILE_RESTRICTED_NAME = "Restricted";
  
  public static final String[] STUDIO_PROFILE_NAMES =
      { STUDIO_PROFILE_ADMIN_NAME,
        STUDIO_PROFILE_EDITOR_NAME,
        STUDIO_PROFILE_CATALOGER_NAME,
        STUDIO_PROFILE_GENERAL_NAME,
        STUDIO_PROFILE_RESTRICTED_NAME };
  

  // These mirror the MEDE profile bits.
  public static final int MEDE_PRIVS_ALL_ADMIN = 0x01FF;  
  public static final int MEDE_PRIVS_ALL = 0x007F;             
  public static final int MEDE_PRIVS_ALL_BUT_MEDIA_PROCESSING = 0x003F;
  public static final int MEDE_PRIVS_NONE = 0x0000;             
  
  
  /**
   * Templates are indexed by the STUDIO_PROFILE_* constants, so those constants must stay 0 to 4
   * and match this array's length.
   */
  static protected final CollectionProfile[] STUDIO_PROFILES = new CollectionProfile[5];

  static {
    CollectionProfile cp;

    cp = new CollectionProfile();
    cp.studioProfile = STUDIO_PROFILE_ADMIN;
    cp.saveGroup = true;
    cp.deleteGroup = true;
    cp.print = true;
    cp.edit = false;
    cp.editMVI = true;
    cp.editMPD = true;
    cp.editLink = true;
    cp.editVocab = false;
    cp.editPersonalCollections = false;
    cp.HTMLExport = true;
    cp.maxViewableSize = 8;
    cp.maxExportSize = 8;
    cp.approvalLevel = 6;
    cp.medePermissions = MEDE_PRIVS_ALL_ADMIN;
    cp.maxPresentationExportSize = 8;


    // Each template is stored at the slot equal to its own studioProfile value, which the getters
    // rely on.
    STUDIO_PROFILES[STUDIO_PROFILE_ADMIN] = cp;

    cp = new CollectionProfile();
    cp.studioProfile = STUDIO_PROFILE_EDITOR;
    cp.saveGroup = true;
    cp.deleteGroup = true;
    cp.print = true;
    cp.edit = false;
    cp.editMVI = true;
    cp.editMPD = true;
    cp.editLink = true;
    cp.editVocab = false;
    cp.editPersonalCollections = false;
    cp.HTMLExport = true;
    cp.maxViewableSize = 8;
    cp.maxExportSize = 8;
    cp.approvalLevel = 5;
    cp.medePermissions = MEDE_PRIVS_ALL;    
    cp.maxPresentationExportSize = 8;


    STUDIO_PROFILES[STUDIO_PROFILE_EDITOR] = cp;

    cp = new CollectionProfile();
    cp.studioProfile = STUDIO_PROFILE_CATALOGER;
    cp.saveGroup = false;
    cp.deleteGroup = false;
    cp.print = true;
    cp.edit = false;
    cp.editMVI = false;
    cp.editMPD = false;
    cp.editLink = false;
    cp.editVocab = false;
    cp.editPersonalCollections = false;
    cp.HTMLExport = true;
    cp.maxViewableSize = 8;
    cp.maxExportSize = 8;
    cp.approvalLevel = 4;
    cp.medePermissions = MEDE_PRIVS_ALL_BUT_MEDIA_PROCESSING;
    cp.maxPresentationExportSize = 8;


    STUDIO_PROFILES[STUDIO_PROFILE_CATALOGER] = cp;

    cp = new CollectionProfile();
    cp.studioProfile = STUDIO_PROFILE_GENERAL;
    cp.saveGroup = false;
    cp.deleteGroup = false;
    cp.print = true;
    cp.edit = false;
    cp.editMVI = false;
    cp.editMPD = false;
    cp.editLink = false;
    cp.editVocab = false;
    cp.editPersonalCollections = false;
    cp.HTMLExport = true;
    cp.maxViewableSize = 8;
    cp.maxExportSize = 5;
    cp.approvalLevel = 0;
    cp.medePermissions = MEDE_PRIVS_NONE;
    cp.maxPresentationExportSize = 5;

    STUDIO_PROFILES[STUDIO_PROFILE_GENERAL] = cp;

    cp = new CollectionProfile();
    cp.studioProfile = STUDIO_PROFILE_RESTRICTED;
    cp.saveGroup = false;
    cp.deleteGroup = false;
    cp.print = false;
    cp.edit = false;
    cp.editMVI = false;
    cp.editMPD = false;
    cp.editLink = false;
    cp.editVocab = false;
    cp.editPersonalCollections = false;
    cp.HTMLExport = false;
    cp.maxViewableSize = 8;
    cp.maxExportSize = 0;
    cp.approvalLevel = 0;
    cp.medePermissions = MEDE_PRIVS_NONE;
    cp.maxPresentationExportSize = 0;


    STUDIO_PROFILES[STUDIO_PROFILE_RESTRICTED] = cp;

  }
  protected int id;
  protected String displayName;
  protected int sps;
  protected int studioProfile;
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

  /**
   *  Constructor for the CollectionProfile object
   *
   * @param  id
   * @param  sps
   * @param  studioProfile
   * @param  colName
   * @param  zoneID
   * @exception  IllegalArgumentException  if id is not positive or the studio profile is invalid
   */
  public CollectionProfile( int id, int sps, int studioProfile, String colName, Integer zoneID ) throws IllegalArgumentException
  {
    if ( id <= 0 )
      throw new IllegalArgumentException( "id must be positive" );

    // Checking against the template array keeps every later STUDIO_PROFILES[studioProfile] lookup
    // in range.
    if ( studioProfile < 0 || studioProfile >= STUDIO_PROFILES.length )
      throw new IllegalArgumentException( "invalid studio profile" );

    this.id = id;
    this.sps = sps;
    this.studioProfile = studioProfile;
    // Must run after studioProfile is set, because the suffix uses the profile name.
    this.displayName = generateDisplayName( colName, zoneID );
  }


  /**
   * Constructor for creating the templates.
   */
  protected CollectionProfile()
  { }
  
  // Truncates the collection name so the whole display name fits MAX_DISPLAY_NAME_LENGTH.
  protected String generateDisplayName( String colName, Integer zoneID )
  {
    // A null zoneID is rendered as the text "null" by string concatenation.
    String suffix = "-" + zoneID + "-" + STUDIO_PROFILE_NAMES[ studioProfile ];
    
    // For example zone 12 and "Cataloger" give the 13-character suffix "-12-Cataloger", leaving 37
    // characters for the name; a null colName throws here.
    if (colName.length() > MAX_DISPLAY_NAME_LENGTH - suffix.length())
    {
      // If the suffix alone were 50 characters or longer the end index would be zero or negative
      // and substring would throw.
      colName = colName.substring( 0, MAX_DISPLAY_NAME_LENGTH - suffix.length() );
    }
    
    return (colName + suffix);
  }

  /**
   *  Gets the approvalLevel attribute of the CollectionProfile object
   *
   * @return    The approvalLevel value
   */
  public int getApprovalLevel()
  {
    // Permissions always come from the template, so the fields copied into this instance by the
    // constructor are never consulted.
    return STUDIO_PROFILES[studioProfile].approvalLevel;
  }


  /**
   *  Gets the deleteGroup attribute of the CollectionProfile object
   *
   * @return    The deleteGroup value
   */
  public boolean isDeleteGroup()
  {
    return STUDIO_PROFILES[studioProfile].deleteGroup;
  }


  /**
   *  Gets the edit attribute of the CollectionProfile object
   *
   * @return    The edit value
   */
  public boolean isEdit()
  {
    return STUDIO_PROFILES[studioProfile].edit;
  }


  /**
   *  Gets the editLink attribute of the CollectionProfile object
   *
   * @return    The editLink value
   */
  public boolean isEditLink()
  {
    return STUDIO_PROFILES[studioProfile].editLink;
  }


  /**
   *  Gets the editMPD attribute of the CollectionProfile object
   *
   * @return    The editMPD value
   */
  public boolean isEditMPD()
  {
    return STUDIO_PROFILES[studioProfile].editMPD;
  }


  /**
   *  Gets the editMVI attribute of the CollectionProfile object
   *
   * @return    The editMVI value
   */
  public boolean isEditMVI()
  {
    return STUDIO_PROFILES[studioProfile].editMVI;
  }


  /**
   *  Gets the editPersonalCollections attribute of the CollectionProfile object
   *
   * @return    The editPersonalCollections value
   */
  public boolean isEditPersonalCollections()
  {
    return STUDIO_PROFILES[studioProfile].editPersonalCollections;
  }


  /**
   *  Gets the editVocab attribute of the CollectionProfile object
   *
   * @return    The editVocab value
   */
  public boolean isEditVocab()
  {
    return STUDIO_PROFILES[studioProfile].editVocab;
  }


  /**
   *  Gets the hTMLExport attribute of the CollectionProfile object
   *
   * @return    The hTMLExport value
   */
  public boolean isHTMLExport()
  {
    return STUDIO_PROFILES[studioProfile].HTMLExport;
  }


  /**
   *  Gets the maxExportSize attribute of the CollectionProfile object
   *
   * @return    The maxExportSize value
   */
  public int getMaxExportSize()
  {
    return STUDIO_PROFILES[studioProfile].maxExportSize;
  }

  public int getMaxPresentationExportSize()
  {
    return STUDIO_PROFILES[studioProfile].maxPresentationExportSize;
  }
  
  /**
   *  Gets the maxViewableSize attribute of the CollectionProfile object
   *
   * @return    The maxViewableSize value
   */
  public int getMaxViewableSize()
  {
    return STUDIO_PROFILES[studioProfile].maxViewableSize;
  }


  /**
   *  Gets the medePermissions attribute of the CollectionProfile object
   *
   * @return    The medePermissions value
   */
  public int getMedePermissions()
  {
    return STUDIO_PROFILES[studioProfile].medePermissions;
  }


  /**
   *  Gets the print attribute of the CollectionProfile object
   *
   * @return    The print value
   */
  public boolean isPrint()
  {
    return STUDIO_PROFILES[studioProfile].print;
  }


  /**
   *  Gets the saveGroup attribute of the CollectionProfile object
   *
   * @return    The saveGroup value
   */
  public boolean isSaveGroup()
  {
    return STUDIO_PROFILES[studioProfile].saveGroup;
  }


  /**
   *  Gets the displayName attribute of the CollectionProfile object
   *
   * @return    The displayName value
   */
  public String getDisplayName()
  {
    return displayName;
  }


  /**
   *  Gets the id attribute of the CollectionProfile object
   *
   * @return    The id value
   */
  public int getId()
  {
    return id;
  }


  /**
   *  Gets the sps attribute of the CollectionProfile object
   *
   * @return    The sps value
   */
  public int getSps()
  {
    return sps;
  }


}
