/*
 * Holds the privilege settings of one profile on one collection and lets an administrator edit
 * them in a Swing panel. Values come either from a server-side CollectionProfile or from explicit
 * constructor arguments. getEditComponent builds a fresh CollectionServerProfileEditComponent and
 * copies the fields into its controls. save reads the controls back, updating a field only where
 * hasChanged reports a difference, and then hands this object to the owning CollectionServer to
 * commit or cancel. save and cancel both need a collectionServer, and save needs getEditComponent
 * to have been called first.
 */
package com.talrabex.insight.admin.collserver.profile;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.NodeChildConstituent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.config.CollectionServerConfigurationEditComponent;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.inscribe.MedePrivileges;
import com.talrabex.insight.server.profile.CollectionProfile;

import javax.swing.ImageIcon;

public class CollectionServerProfile extends EditableDataObject
  implements DatabaseRecord, NodeChildConstituent
{

  //
  // CollectionServerProfile Class
  //
  //   This class holds the privileges of a profile for a collection on a
  //   collection server.
  //

  /**
   * Collection server that commits or cancels edits of this profile
   */
   protected CollectionServer collectionServer = null;

  /**
   * The ID of the profile
   */
  public int profileId = -1;

  /**
   * Also returned as the parent node ID. The value 0 is the only one for which the edit panel
   * shows the Personal Collections checkbox.
   */
  public int collectionId = -1;

  public boolean saveGroups = false;

  public boolean deleteGroups = false;

  /**
   * The short constructor leaves this at -1, which getEditComponent shows as an empty SPS field.
   */
  public int spsNum = -1;

  /**
   * Index into the nine export resolution choices, each double the one before and starting at 96
   * pixels: 0 is 96, 3 is 768, and the default 8 is 24576. The combo box rejects any index above
   * 8.
   */
  public int exportPriv = 8;

  /**
   * Index into the presentation resolution choices, where 0 is None and the default 8 is 1600 X
   * 1200. The same range of 0 to 8 applies.
   */
  public int exportPresentationPriv = 8;

  /**
   * Stored as 1 or 0 rather than as a boolean. The edit panel has no control for it, so save never
   * changes it.
   */
  public int printPriv = 0;

  public boolean editPriv = false;

  public boolean editVocabPriv = false;

  /**
   * Uses the same index scale as exportPriv, so the default 8 means up to 24576 pixels.
   */
  public int editMaxViewableSize = 8;

  public boolean editPersonalCollections = false;

  public boolean htmlExport = false;

  public boolean editLinkPriv = false;

  public boolean editMviPriv = false;

  public boolean editMpdPriv = false;

  /**
   * When false, the editor disables the multi-page document checkbox, and the two constructors
   * that take this flag force editMpdPriv to false.
   */
  public boolean supportsMpd = true; //no edit/save from here

  public String displayName = "";
  
  /**
   * When false, the two constructors that take this flag set approvalLevel and medePermissions to
   * 0.
   */
  public boolean supportsMede = true;

  public int approvalLevel = 0;
  /**
   * Bit set read and changed only through MedePrivileges. Bits 128 and 256 back the two MEDE
   * checkboxes as well as isEditVC and isExportSource.
   */
  public int medePermissions = 0;

  public static final String PERSONAL_COLLECTIONS = "Personal Collections";

  /**
   * Builds a profile from a server-side CollectionProfile.
   */

  public CollectionServerProfile (CollectionProfile pProfile, Integer collectionId)
  {
  	// This constructor does not set collectionServer, so save and cancel, which both call it, need
  	// a profile made by one of the other constructors.
  	profileId = pProfile.getId();
  	// Unboxing a null collectionId throws NullPointerException.
  	this.collectionId = collectionId.intValue();
  	saveGroups = pProfile.isSaveGroup();
  	deleteGroups = pProfile.isDeleteGroup();
  	spsNum = pProfile.getSps();
  	exportPriv = pProfile.getMaxExportSize();
  	exportPresentationPriv = pProfile.getMaxPresentationExportSize();
  	// The boolean is turned into the 0/1 int form: true becomes 1.
  	printPriv = pProfile.isPrint()? 1 : 0;
  	editPriv = pProfile.isEdit();
  	editVocabPriv = pProfile.isEditVocab();
  	editMaxViewableSize = pProfile.getMaxViewableSize();
  	htmlExport = pProfile.isHTMLExport();
  	editLinkPriv = pProfile.isEditLink();
  	editMviPriv = pProfile.isEditMVI();
  	editMpdPriv = pProfile.isEditMPD();
  	// Unlike the other constructors, both support flags are set to true unconditionally here, so
  	// no MPD or MEDE values are cleared.
  	supportsMpd = true;
  	supportsMede = true;
  	approvalLevel = pProfile.getApprovalLevel();
  	medePermissions = pProfile.getMedePermissions();
  	editPersonalCollections = pProfile.isEditPersonalCollections();
  	displayName = pProfile.getDisplayName();

  }


  public CollectionServerProfile(CollectionServer collectionServer, int profileId, int collectionId,
    boolean saveGroups, boolean deleteGroups, int spsNum, int exportPriv,
    int exportPresentationPriv, int printPriv, boolean editPriv,
    boolean editVocabPriv, int editMaxViewableSize, boolean htmlExport,
    boolean editLinkPriv, boolean editMviPriv, boolean editMpdPriv,
    boolean supportsMpd, String displayName, boolean supportsMede,
    int approvalLevel, int medePermissions, boolean editPersonalCollections)
  {

    //
    // Constructor
    //

    //
    // save vars above
    //

    this.collectionServer = collectionServer;
    this.profileId = profileId;
    this.collectionId = collectionId;
    this.saveGroups = saveGroups;
    this.deleteGroups = deleteGroups;
    this.spsNum = spsNum;
    this.exportPriv = exportPriv;
    this.exportPresentationPriv = exportPresentationPriv;
    this.printPriv = printPriv;
    this.editPriv = editPriv;
    this.editVocabPriv = editVocabPriv;
    this.editMaxViewableSize = editMaxViewableSize;
    this.htmlExport = htmlExport;
    this.editLinkPriv = editLinkPriv;
    this.editMviPriv = editMviPriv;
    this.editMpdPriv = editMpdPriv;
    this.editPersonalCollections = editPersonalCollections;

    this.supportsMpd = supportsMpd; //not editable here...
    // This runs after editMpdPriv has been copied, so the forced false overrides whatever the
    // argument said.
    if (supportsMpd == false){
    	this.editMpdPriv = false;
    }
    
    this.approvalLevel = approvalLevel;
    this.medePermissions = medePermissions;
    this.supportsMede = supportsMede;
    // Runs after both values have been copied. For example, medePermissions 384 becomes 0 when
    // supportsMede is false.
    if (supportsMede == false){
    	this.approvalLevel = 0;
    	this.medePermissions = 0;
    }
    // A null display name is stored as empty, so equalsRecord can call equals on it.
    this.displayName = (displayName != null) ? displayName : "";

    return;

  }

  /**
   * Sets only the IDs, the server and the support flags. Every other field keeps its declared
   * default, such as exportPriv 8, spsNum -1 and an empty displayName.
   */
  public CollectionServerProfile(CollectionServer collectionServer, int profileId, int collectionId, boolean supportsMpd, boolean supportsMede){

      this.collectionServer = collectionServer;
      this.profileId = profileId;
      this.collectionId = collectionId;
      this.supportsMpd = supportsMpd;
      if (supportsMpd == false){
    	  editMpdPriv = false;
      }
      this.supportsMede = supportsMede;
      if (supportsMede == false){
    	  this.approvalLevel = 0;
    	  this.medePermissions = 0;
      }
  }



  //
  // EditableObject Implementation
  //

  private CollectionServerProfileEditComponent editComponent = null;
  public CollectionServerConfigurationEditComponent configurationEditComponent = null;

  /**
   * Builds a new panel on every call and replaces the stored one, so save reads the panel from the
   * latest call. The combo box items are added here, which is why a fresh component is needed each
   * time.
   */
  public EditComponent getEditComponent()
  {

    //
    // return the edit component associated with this object
    //

    editComponent = new CollectionServerProfileEditComponent();

    // The Personal Collections checkbox and its label are shown only for collection 0. When
    // hidden, the box still holds editPersonalCollections, so save sees no change for it.
    if (collectionId != 0){
    	editComponent.getEditPCPriv().setVisible(false);
    	editComponent.getAllowEditingPCLabel().setVisible(false);
    }
    
    editComponent.getDisplayNameField().setText(displayName);
    
    editComponent.getSaveGroups().setSelected(saveGroups);

    editComponent.getDeleteGroups().setSelected(deleteGroups);

    if (spsNum != -1)
    {
      // When spsNum is -1 the field is left empty, and save() then keeps the current value.
      editComponent.getSpsNum().setText("" + spsNum);
    }   // if (spsNum != -1)

    // Keep these items in this order: save stores the selected index, not the text, in exportPriv.
    editComponent.getExportPriv().addItem(new String("up to    96 pixels"));
    editComponent.getExportPriv().addItem(new String("up to   192 pixels"));
    editComponent.getExportPriv().addItem(new String("up to   384 pixels"));
    editComponent.getExportPriv().addItem(new String("up to   768 pixels"));
    editComponent.getExportPriv().addItem(new String("up to  1536 pixels"));
    editComponent.getExportPriv().addItem(new String("up to  3072 pixels"));
    editComponent.getExportPriv().addItem(new String("up to  6144 pixels"));
    editComponent.getExportPriv().addItem(new String("up to 12288 pixels"));
    editComponent.getExportPriv().addItem(new String("up to 24576 pixels"));
    // JComboBox throws IllegalArgumentException if exportPriv is below -1 or above 8.
    editComponent.getExportPriv().setSelectedIndex(exportPriv);

    editComponent.getExportPresentationPriv().addItem(new String("None"));
    editComponent.getExportPresentationPriv().addItem(new String("640 X 480"));
    editComponent.getExportPresentationPriv().addItem(new String("800 X 600"));
    editComponent.getExportPresentationPriv().addItem(new String("1024 X 768"));
    editComponent.getExportPresentationPriv().addItem(new String("1152 X 864"));
    editComponent.getExportPresentationPriv().addItem(new String("1280 X 960"));
    editComponent.getExportPresentationPriv().addItem(new String("1280 X 1024"));
    editComponent.getExportPresentationPriv().addItem(new String("1600 X 1024"));
    editComponent.getExportPresentationPriv().addItem(new String("1600 X 1200"));
    editComponent.getExportPresentationPriv().setSelectedIndex(exportPresentationPriv);

    // These two checkboxes come from bits 128 and 256 of medePermissions, not from fields of their
    // own.
    editComponent.getEditVCPriv().setSelected(MedePrivileges.hasMedePrivilege(this.medePermissions, 128));
    editComponent.getExportSourcePriv().setSelected(MedePrivileges.hasMedePrivilege(this.medePermissions, 256));

    editComponent.getEditMaxViewableSize().addItem(new String("up to    96 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to   192 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to   384 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to   768 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to  1536 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to  3072 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to  6144 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to 12288 pixels"));
    editComponent.getEditMaxViewableSize().addItem(new String("up to 24576 pixels"));
    editComponent.getEditMaxViewableSize().setSelectedIndex(editMaxViewableSize);

    editComponent.getHtmlExport().setSelected(htmlExport);

    editComponent.getEditLinkPriv().setSelected(editLinkPriv);

    editComponent.getEditMviPriv().setSelected(editMviPriv);

    editComponent.getEditMpdPriv().setSelected(editMpdPriv);
    // The box is disabled rather than hidden when MPD is unsupported. It still shows editMpdPriv,
    // which the constructors keep false in that case.
    editComponent.getEditMpdPriv().setEnabled(supportsMpd);
        
    editComponent.getEditPCPriv().setSelected(editPersonalCollections);

    return editComponent;

  }   // getEditComponent

  /**
   * Copies each control of the last built panel back into its field when hasChanged reports a
   * difference. It then commits through the CollectionServer if requiresCommit is set, and
   * otherwise cancels the edit. editComponent must not be null, so this must follow
   * getEditComponent and must not follow cancel.
   */
  public void save()
  {

    //
    // Save the changes to this object.
    //

    debugOut("Save...",Debug.HIGH);

    // requiresCommit is an inherited flag, cleared here so that the final check reflects only this
    // pass. Nothing in this class sets it to true, so its value there comes from the inherited
    // calls made in between.
    requiresCommit = false;
    
    if (hasChanged(editPersonalCollections, editComponent.getEditPCPriv().isSelected())){
        editPersonalCollections = editComponent.getEditPCPriv().isSelected();
    }

    if (hasChanged(this.displayName, editComponent.getDisplayNameField().getText())){
    	this.displayName = editComponent.getDisplayNameField().getText();
    }
    
    if (hasChanged(new Boolean(saveGroups), new Boolean(editComponent.getSaveGroups().isSelected())))
    {
      saveGroups = editComponent.getSaveGroups().isSelected();
    }   // if (hasChanged(new boolean(saveGroups), editComponent.saveGroups.isSelected()))

    if (hasChanged(new Boolean(deleteGroups), new Boolean(editComponent.getDeleteGroups().isSelected())))
    {
      deleteGroups = editComponent.getDeleteGroups().isSelected();
    }   // if (hasChanged(new boolean(deleteGroups), editComponent.deleteGroups.isSelected()))

    // An empty or non-numeric entry keeps the current spsNum.
    int newSpsNum = spsNum;
    try
    {
      // For example, the empty field shown when spsNum is -1 throws here, and the value stays -1.
      newSpsNum = Integer.parseInt(editComponent.getSpsNum().getText());
    }
    catch (NumberFormatException e)
    {
      debugOut("SPS number not numeric, keeping " + spsNum, Debug.HIGH);
    }
    if (hasChanged(new Integer(spsNum), new Integer(newSpsNum)))
    {
      spsNum = newSpsNum;
    }   // if (hasChanged(spsNum, editComponent.spsNum.getText()))

    if (hasChanged(exportPriv, editComponent.getExportPriv().getSelectedIndex()))
    {
      // Stores the combo box index, so choosing the fourth item saves exportPriv as 3, meaning 768
      // pixels.
      exportPriv = editComponent.getExportPriv().getSelectedIndex();
    }   // if (hasChanged(exportPriv, editComponent.exportPriv.getSelectedIndex()))

    if (hasChanged(exportPresentationPriv, editComponent.getExportPresentationPriv().getSelectedIndex()))
    {
      exportPresentationPriv = editComponent.getExportPresentationPriv().getSelectedIndex();
    }   // if (hasChanged(exportPresentationPriv, editComponent.exportPresentationPriv.getSelectedIndex()))

    boolean doEditVc = editComponent.getEditVCPriv().isSelected();
    // Compares whether bit 128 is set now with the checkbox state, and calls MedePrivileges to add
    // or remove that bit only when they differ.
    if (hasChanged(new Boolean (MedePrivileges.hasMedePrivilege(medePermissions, 128)), new Boolean(doEditVc))){
    	if (doEditVc)
    		this.medePermissions = MedePrivileges.addPrivileges(medePermissions, 128);
    	else
    		this.medePermissions = MedePrivileges.removePrivileges(this.medePermissions, 128);
    }
    
    boolean hasExportSource = editComponent.getExportSourcePriv().isSelected();
    // Same pattern for bit 256. It runs after the 128 update, so it tests the already updated
    // medePermissions.
    if (hasChanged(new Boolean (MedePrivileges.hasMedePrivilege(medePermissions, 256)), new Boolean(hasExportSource))){
    	if (hasExportSource)
    		this.medePermissions = MedePrivileges.addPrivileges(medePermissions, 256);
    	else
    		this.medePermissions = MedePrivileges.removePrivileges(this.medePermissions, 256);
    }
    
    if (hasChanged(editMaxViewableSize, editComponent.getEditMaxViewableSize().getSelectedIndex()))
    {
      editMaxViewableSize = editComponent.getEditMaxViewableSize().getSelectedIndex();
    }   // if (hasChanged(editMaxViewableSize, editComponent.editMaxViewableSize.getSelectedIndex()))

    if (hasChanged(new Boolean(htmlExport), new Boolean(editComponent.getHtmlExport().isSelected())))
    {
      htmlExport = editComponent.getHtmlExport().isSelected();
    }   // if (hasChanged(new boolean(htmlExport), editComponent.htmlExport.isSelected()))

    if (hasChanged(new Boolean(editLinkPriv), new Boolean(editComponent.getEditLinkPriv().isSelected())))
    {
      editLinkPriv = editComponent.getEditLinkPriv().isSelected();
    }   // if (hasChanged(new boolean(editLinkPriv), editComponent.editLinkPriv.isSelected()))

    if (hasChanged(new Boolean(editMviPriv), new Boolean(editComponent.getEditMviPriv().isSelected())))
    {
      editMviPriv = editComponent.getEditMviPriv().isSelected();
    }   // if (hasChanged(new boolean(editMviPriv), editComponent.editMviPriv.isSelected()))

    if (hasChanged(new Boolean(editMpdPriv), new Boolean(editComponent.getEditMpdPriv().isSelected())))
    {
      editMpdPriv = editComponent.getEditMpdPriv().isSelected();
    }   // if (hasChanged(new boolean(editMpdPriv), editComponent.editMpdPriv.isSelected()))

    // Set on every save, whether or not anything changed.
    creationCompleted = true;

    if (requiresCommit)
    {
      // The server receives this object with its fields already updated.
      collectionServer.commitDataObject(this);
    }
    else
    {
      // When no change is reported, the edit goes to cancelEdit instead of commitDataObject.
      collectionServer.cancelEdit(this);
    }   // if (requiresCommit)

    return;

  }   // save

  public void cancel()
  {

    //
    // Cancel any changes to this object.
    //

    debugOut("Cancel...",Debug.HIGH);

    // Drops the panel reference, so a later save needs a new getEditComponent call first.
    editComponent = null;

    collectionServer.cancelEdit(this);

    return;

  }   // cancel

  public String getEditWindowTitle()
  {

    //
    // return the title to display for the object
    //

    return ("Editing Profile");

  }   // getEditWindowTitle

  public ImageIcon getEditWindowIcon()
  {

    //
    // return the icon to display for the object
    //

    return (IconMaker.createImage("images/collection-server-profiles-node-icon.gif"));

  }   // getEditWindowIcon

  /**
   * Profiles report no position index.
   */
  public int getIndex()
  { return -1;} // getIndex


  /**
   * The owning collection's ID serves as the parent node ID.
   */
  public int getParentNodeID()
  { return collectionId;} // getParentNodeID



  //
  // DatabaseRecord Implementation
  //

  public boolean equalsRecord(DatabaseRecord record)
  {

    //
    // test the pass object for equality
    //

    if (record instanceof CollectionServerProfile)
    {
      // Compares the IDs, the display name and the editable privileges. printPriv, approvalLevel,
      // medePermissions and the two support flags are not compared, so profiles that differ only
      // in MEDE bits count as equal.
      CollectionServerProfile sai = (CollectionServerProfile)record;

      return (displayName.equals(sai.displayName) &&
    		  profileId == sai.profileId &&
              collectionId == sai.collectionId &&
              saveGroups == sai.saveGroups &&
              deleteGroups == sai.deleteGroups &&
              spsNum == sai.spsNum &&
              exportPriv == sai.exportPriv &&
              exportPresentationPriv == sai.exportPresentationPriv &&
              editPriv == sai.editPriv &&
              editVocabPriv == sai.editVocabPriv &&
              editMaxViewableSize == sai.editMaxViewableSize &&
              htmlExport == sai.htmlExport &&
              editLinkPriv == sai.editLinkPriv &&
              editMviPriv == sai.editMviPriv &&
              editMpdPriv == sai.editMpdPriv &&
              editPersonalCollections == sai.editPersonalCollections);

    }   // if (record instanceof CollectionServerProfile)

    // A null record or a record of any other type is never equal, since instanceof is false for
    // both.
    return (false);

  }   // equalsRecord



  //
  // Access Methods
  //



  /**
   * getProfileId accessor
   * @return The value of the profileId attribute,
   *  which specifies the ID of the profile.
   */
  public int getProfileId()
  {
    return (profileId);

  }   // getProfileId

  /**
   * getCollectionId accessor
   * @return The value of the collectionId attribute,
   *  which specifies the ID of the collection.
   */
  public int getCollectionId()
  {  return (this.collectionId);}


  public boolean getSaveGroups(){
  	return this.saveGroups;
  }
  
  public boolean getDeleteGroups(){
  	return this.deleteGroups;
  }
  
  public int getSpsNum(){
  	return this.spsNum;
  }
  
  public int getExportPriv(){
  	return this.exportPriv;
  }
  
  public int getExportPresentationPriv(){
  	return this.exportPresentationPriv;
  }
  
  public int getPrintPriv(){
  	return this.printPriv;
  }
  
  public boolean getEditPriv(){
  	return this.editPriv;
  }
  
  public boolean getEditVocabPriv(){
  	return this.editVocabPriv;
  }

  public int getEditMaxViewableSize(){
  	return this.editMaxViewableSize;
  }
  
  public boolean getHtmlExport(){
  	return this.htmlExport;
  }
  
  public boolean getEditLinkPriv(){
  	return this.editLinkPriv;
  }
  
  public boolean getEditMviPriv(){
  	return this.editMviPriv;
  }
  
  public boolean getEditMpdPriv(){
  	return this.editMpdPriv;
  }

  public boolean getSupportsMpd(){
	  return this.supportsMpd;
  }
  
  public String getDisplayName(){
  	return this.displayName;
  }

  public boolean getSupportsMede(){
	  return this.supportsMede;
  }
  
  public int getApprovalLevel(){
	  return this.approvalLevel;
  }
  
  public int getMedePermissions(){
	  return this.medePermissions;
  }
  
  /**
   * True when bit 128 is set in medePermissions, the same test the editor uses for its Virtual
   * Collections box.
   */
  public boolean isEditVC(){
	  return MedePrivileges.hasMedePrivilege(medePermissions, 128);
  }

  public boolean isExportSource(){
	  return MedePrivileges.hasMedePrivilege(medePermissions, 256);
  }
  
  //
  // Object Implementation
  //

  public String toString()
  {

    //
    // return the string representation of the profileId
    //

    return (new String("" + profileId));

  }   // toString

  /**
   * @return The uniqueIdentifier attribute.
   */
  public String getUniqueIdentifier()
  {
    // Joins both IDs so that the same profile ID on different collections stays distinct. For
    // example, profile 5 on collection 12 gives 5_12, while toString gives only 5.
    return profileId + "_" + collectionId;

  }   // getUniqueIdentifier


  public static void debugOut(String message)
  {
  	// Logs at Debug.MEDIUM when no level is given.
  	debugOut(message, Debug.MEDIUM);
  }


  /**
   * Logs messages with Debug.
   *
   */

  public static void debugOut(String message, int level)
  {
    // Every message is prefixed with the class name before it reaches Debug.
    Debug.debugOut("CollectionServerProfile: " + message, level);

  }   // debugOut(String message, int level)


}   // CollectionServerProfile Class
