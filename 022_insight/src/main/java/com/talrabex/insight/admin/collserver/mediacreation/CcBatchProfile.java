/*
 * Holds one image-creation profile of a collection server: a name, two URL prefixes, two preserve
 * flags and an ordered Vector of resolution objects. getEditComponent fills a form from these
 * fields and adds each resolution's own edit component to it; save reads the form back and, if
 * requiresCommit ends up true, commits through the collection server and adds the profile to the
 * referencing batch's combo boxes, or otherwise cancels. originalResolutions is a deep-copied
 * snapshot, retaken by the first constructor, by setResolutions and after each commit, and
 * haveResolutionsChanged compares against it. The profile with ID -1, built by getDefaultProfile,
 * is shown read-only and cannot be deleted. Equality and the edit dialog cache key rest on
 * profileID alone.
 */
package com.talrabex.insight.admin.collserver.mediacreation;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.EditDialog;
import com.talrabex.insight.admin.EditableDataObject;
import com.talrabex.insight.admin.IndexedObject;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.CollectionServerConnector;
import com.talrabex.insight.admin.collserver.task.CcTaskItem;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import java.awt.Component;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

public class CcBatchProfile
    extends EditableDataObject
    implements IndexedObject, DatabaseRecord
{
    /**
     * Minimum number of resolutions isReadyToStart demands.
     */
    public static final int RESOLUTIONS_REQUIRED_TO_START = 1;
    /**
     * Derived from the number of entries in CcBatchProfileResolution.PIXEL_SIZES.
     */
    public static final int MAXIMUM_RESOLUTIONS = CcBatchProfileResolution.PIXEL_SIZES.length;

    /**
     * Profile ID reserved for the built-in profile; isDefaultProfile compares against it.
     */
    protected static final int    DEFAULT_PROFILE_ID            = -1;
    protected static final String DEFAULT_PROFILE_NAME          = "Insight";
    protected static final String DEFAULT_URL_PREFIX            = "";
    protected static final String DEFAULT_SID_URL_PREFIX        = "";
    protected static final boolean DEFAULT_PRESERVE_FILENAMES   = true;
    protected static final boolean DEFAULT_PRESERVE_DIR_STRUCTURE = false;

    protected int profileID;
    protected CollectionServer collectionServer;
    protected String profileName = "";
    protected String urlPrefix = "";
    protected String sidUrlPrefix = "";
    protected boolean preserveFilenames = DEFAULT_PRESERVE_FILENAMES;
    protected boolean preserveDirStructure = DEFAULT_PRESERVE_DIR_STRUCTURE;
    /**
     * Live resolution list shown in the editor; the constructor and setResolutions store the
     * caller's Vector itself, not a copy.
     */
    protected Vector  resolutions         = new Vector();
    /**
     * Baseline for haveResolutionsChanged; it holds copies, so in-place edits to the live
     * resolutions do not reach it.
     */
    protected Vector  originalResolutions = new Vector();
    /**
     * Set by getEditComponent and cleared by cancel; save reads every field from it, so
     * getEditComponent must be called before save.
     */
    protected CcBatchProfileEditComponent editComponent = null;
    protected CcTaskItem taskItem;
    /**
     * Batch whose cached edit dialogs get their profile combo boxes updated after a save or a
     * delete; while null, no combo box is touched.
     */
    private CcMediaBatch currentReferencingBatch = null;

    //---------------------------------------------------------------
    // - Constructors
    //---------------------------------------------------------------

    public CcBatchProfile(CollectionServer collectionServer,
        int profileID, String name, String urlPrefix, String sidUrlPrefix,
        boolean preserveFilenames, boolean preserveDirStructure, Vector resolutions)
    {
        this.collectionServer = collectionServer;
        this.profileID = profileID;
        // Null strings become "" so later trim and compare calls need no null check.
        this.profileName = name == null ? "" : name;
        this.urlPrefix = urlPrefix == null ? "" : urlPrefix;
        this.sidUrlPrefix = sidUrlPrefix == null ? "" : sidUrlPrefix;
        this.preserveFilenames = preserveFilenames;
        this.preserveDirStructure = preserveDirStructure;
        this.resolutions = resolutions == null ? new Vector() : resolutions;
        // Snapshot is taken after the null replacement, so it is an empty Vector rather than null
        // when no resolutions are given.
        originalResolutions = deepCopyResolutions(this.resolutions);
    }

    // new record constructor
    public CcBatchProfile(int newID, CollectionServer collectionServer)
    {
        // The other fields keep their initializers: empty strings, the default flags and empty
        // resolution and snapshot Vectors.
        this.profileID = newID;
        this.collectionServer = collectionServer;
    }

    //---------------------------------------------------------------
    // - Setters
    //---------------------------------------------------------------

    protected Vector deepCopyResolutions(Vector rezs)
    {
        // Null in gives null out; every element must be a CcBatchProfileResolution or the cast
        // throws ClassCastException.
        if(rezs == null)
            return null;

        Vector result = new Vector();
        for(int i = 0; i < rezs.size(); i++)
            result.addElement(((CcBatchProfileResolution)rezs.elementAt(i)).getCopy());

        return result;
    }

    public void setProfileName(String name)
    {
        profileName = name == null ? "" : name;
    }

    public void setUrlPrefix(String prefix)
    {
        urlPrefix = prefix == null ? "" : prefix;
    }

    public void setSidUrlPrefix(String prefix)
    {
        sidUrlPrefix = prefix == null ? "" : prefix;
    }

    public void setPreserveFilenames(boolean preserve)
    {
        preserveFilenames = preserve;
    }

    public void setPreserveDirStructure(boolean preserve)
    {
        preserveDirStructure = preserve;
    }

    public void setResolutions(Vector rezs)
    {
        setResolutions(rezs, false);
    }

    public void setResolutions(Vector rezs, boolean linkResolutionsToProfile)
    {
        // A null argument leaves an empty list, keeping resolutions non-null for the loops
        // elsewhere.
        resolutions = rezs == null ? new Vector() : rezs;

        // link all resolutions to this profile
        if(linkResolutionsToProfile){
            // Only when asked does each resolution get this profile as its parent; the
            // one-argument overload skips this.
            for(int i = 0; i < resolutions.size(); i++){
                ((CcBatchProfileResolution)resolutions.elementAt(i)).setBatchProfileParent(this);
            }
        }

        // Resets the baseline, so the next save compares against the list just set rather than the
        // earlier one.
        originalResolutions = deepCopyResolutions(resolutions);
    }

    public CcMediaBatch getCurrentReferencingBatch()
    {
        return currentReferencingBatch;
    }

    public void setCurrentReferencingBatch(CcMediaBatch batch)
    {
        currentReferencingBatch = batch;
    }

    protected List getReferencingMediaBatches()
    {
        // Assumes the server's connector is a CollectionServerConnector; another type throws
        // ClassCastException here.
        CollectionServerConnector connector =
            (CollectionServerConnector)collectionServer.getServerConnector();
        return connector.getMediaBatchesReferencingProfile(this);
    }

    //---------------------------------------------------------------
    // - Data object methods
    //---------------------------------------------------------------

    public void deleteProfile()
    {
        // Removes the record first, then drops it from the batch combo boxes, then closes its own
        // edit dialog.
        collectionServer.removeDataObject(this);

        updateProfileComboBoxesAfterDelete();

        cancelEditDialogExplicit();
    }

    public CcBatchProfileResolution createNewResolution()
    {
        // The new resolution's position is the current count, e.g. with two resolutions it gets
        // position 2 and goes at the end.
        int newPosition = resolutions != null ? resolutions.size() : 0;

        CcBatchProfileResolution newRez = new CcBatchProfileResolution(collectionServer, 0/*NEW RES ID*/, newPosition);
        newRez.setBatchProfileParent(this);

        // contains relies on the resolution's equals, so a new one that equals an existing entry
        // is returned but not added.
        if(newRez != null && !resolutions.contains(newRez))
            resolutions.addElement(newRez);

        return newRez;
    }

    public CcBatchProfileResolution getResolutionToRemove()
    {
        if(resolutions == null || resolutions.size() == 0)
            return null;

        // Always takes the last entry, e.g. index 2 of three, and returns it so the caller can
        // deal with its panel.
        CcBatchProfileResolution toRemove = (CcBatchProfileResolution)resolutions.remove(resolutions.size() - 1);

        return toRemove;
    }

    //---------------------------------------------------------------
    // - Edit methods
    //---------------------------------------------------------------

    public String toString()
    {
        return getName();
    }

    /**
    *  Returns the profile name.
    */
    public String getName() {
        return profileName;
    }

    /**
    *  Returns the database ID.
    */
    public int getIndex() {
        return profileID;
    }

    public EditComponent getEditComponent()
    {
        // Builds a new component on every call and replaces the one save will read.
        editComponent = new CcBatchProfileEditComponent(this);

        editComponent.getProfileNameField().setText(profileName);
        editComponent.getUrlPrefixField().setText(urlPrefix);
        editComponent.getSidUrlPrefixField().setText(sidUrlPrefix);
        editComponent.getPreserveFilenamesCheckBox().setSelected(preserveFilenames);
        editComponent.getPreserveDirectoriesCheckBox().setSelected(preserveDirStructure);

        CcBatchProfileResolution rez;
        CcBatchProfileResolutionEditComponent rezEditComp;
        // Each resolution contributes its own panel; null components are skipped and the rest are
        // disabled for the default profile.
        for(int i = 0; i < resolutions.size(); i++){
            rez = (CcBatchProfileResolution)resolutions.elementAt(i);
            rezEditComp = (CcBatchProfileResolutionEditComponent)rez.getEditComponent();
            if(rezEditComp != null){
                editComponent.getImageTypesPanel().add(rezEditComp);
                rezEditComp.enableComponents(!isDefaultProfile());
            }
        }

        // disable off of number of media batches referencing this profile
        List batches = getReferencingMediaBatches();
        editComponent.getDeleteButton().setEnabled(
            (batches == null || batches.size() == 0) && !isDefaultProfile());

        // disable if editing the default profile
        editComponent.getProfileNameField().setEnabled(!isDefaultProfile());
        editComponent.getUrlPrefixField().setEnabled(!isDefaultProfile());
        editComponent.getSidUrlPrefixField().setEnabled(!isDefaultProfile());
        editComponent.getPreserveFilenamesCheckBox().setEnabled(!isDefaultProfile());
        editComponent.getPreserveDirectoriesCheckBox().setEnabled(!isDefaultProfile());
        editComponent.getAddImageTypeButton().setEnabled(!isDefaultProfile());
        editComponent.getRemoveImageTypeButton().setEnabled(!isDefaultProfile());

        return editComponent;
    }

    public void save()
    {
        debugOut("Save...", 3);
        // Cleared before the checks so only differences found in this save cause a commit.
        requiresCommit = false;

        if(hasChanged(profileName, editComponent.getProfileNameField().getText()))
            profileName = editComponent.getProfileNameField().getText();

        if(hasChanged(urlPrefix, editComponent.getUrlPrefixField().getText()))
            urlPrefix = editComponent.getUrlPrefixField().getText();

        if(hasChanged(sidUrlPrefix, editComponent.getSidUrlPrefixField().getText()))
            sidUrlPrefix = editComponent.getSidUrlPrefixField().getText();

        boolean preserveFN = editComponent.getPreserveFilenamesCheckBox().isSelected();
        if(hasChanged(preserveFilenames, preserveFN))
            preserveFilenames = preserveFN;

        boolean preserveDS = editComponent.getPreserveDirectoriesCheckBox().isSelected();
        if(hasChanged(preserveDirStructure, preserveDS))
            preserveDirStructure = preserveDS;

        // Each resolution updates itself from its panel in place; the returned Vector holds those
        // same objects.
        Vector updatedResolutions = getUpdatedResolutionsFromEditComponent();
        // Compared with the snapshot rather than resolutions, because the live objects have just
        // been updated in place.
        if(haveResolutionsChanged(originalResolutions, updatedResolutions))
            resolutions = updatedResolutions;

        // Marked complete even when nothing changed and the edit is cancelled.
        creationCompleted = true;

        if(requiresCommit){
            collectionServer.commitDataObject(this);
            // Baseline is retaken only after a commit, so a later save compares against what was
            // committed.
            originalResolutions = deepCopyResolutions(resolutions);
            updateProfileComboBoxesAfterSave();
        }else{
            // Nothing changed: handled like a cancel, which also marks any task item cancelled.
            cancelEdit();
        }
    }

    public void cancel()
    {
        debugOut("Cancel...", 3);
        // After this, save would fail on the null component until getEditComponent runs again.
        editComponent = null;
        cancelEdit();
    }

    private void cancelEdit()
    {
        collectionServer.cancelEdit(this);

        // The task item, when one is set, is told the edit was cancelled.
        if(taskItem != null)
            taskItem.setTaskItemCancelled();
    }

    public String getEditWindowTitle() {
        return "Image Creation Profile";
    }

    public ImageIcon getEditWindowIcon() {
        return IconMaker.createImage("images/collection-server-field-groups-node-icon.gif");
    }

    /**
    * Unique identifier used for maintenance of EditDialog cache.
    *
    * @return unique identifier used for maintenance of EditDialog cache.
    */
    public String getUniqueIdentifier() {
        // The ID as text, e.g. 42 gives "42"; cancelEditDialogExplicit uses it to find this
        // profile's dialog in the cache.
        return getIndex() + "";
    }

    /**
     * Two profiles are equal when their IDs match, whatever their names or resolutions; other
     * objects fall back to the superclass test.
     */
    public boolean equals(Object profile) {
        CcBatchProfile p = null;

        if (profile instanceof CcBatchProfile) {
            p = (CcBatchProfile)profile;
            if (this.profileID == p.profileID) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return super.equals(profile);
        }
    }

    /**
    *  Adds this new profile to the combo-box in the batch edit window.
    */
    private void updateProfileComboBoxesAfterSave()
    {
        if(currentReferencingBatch != null){
            // Visits every dialog cached for the referencing batch; an exception for one dialog,
            // e.g. a component of another type, is swallowed so the rest are still updated.
            Enumeration windows = collectionServer.getEditDialogCache(currentReferencingBatch).elements();
            EditDialog tmp = null;
            while (windows.hasMoreElements()) {
                try{
                    tmp = (EditDialog) windows.nextElement();
                    CcMediaBatchEditComponent editComp =
                        (CcMediaBatchEditComponent)tmp.getEditComponent();
                    editComp.addToProfileComboBox(this);
                }catch(Exception e){}
            }
        }
    }

    /**
    *  Removes this deleted profile from the combo-box in the batch edit window.
    */
    private void updateProfileComboBoxesAfterDelete()
    {
        if(currentReferencingBatch != null){
            // Same walk as after a save, but removes this profile from each combo box.
            Enumeration windows = collectionServer.getEditDialogCache(currentReferencingBatch).elements();
            EditDialog tmp = null;
            while (windows.hasMoreElements()) {
                try{
                    tmp = (EditDialog) windows.nextElement();
                    CcMediaBatchEditComponent editComp =
                        (CcMediaBatchEditComponent)tmp.getEditComponent();
                    editComp.removeFromProfileComboBox(this);
                }catch(Exception e){}
            }
        }
    }

    /**
     * Like equals, matches on profileID only, but any record that is not a CcBatchProfile gives
     * false.
     */
    public boolean equalsRecord(DatabaseRecord record)
    {
        CcBatchProfile compareprofile = null;

        if(!(record instanceof CcBatchProfile)){
            return false;
        }

        compareprofile = (CcBatchProfile)record;

        if(profileID != compareprofile.profileID){
            return false;
        }
        return true;
    }

    /**
     * True when requiresCommit is already set, when the sizes differ, or when an edited resolution
     * is not found in the originals by equals; e.g. originals [A, B] and edits [B, A] give false,
     * edits [A, C] give true. A true result also sets requiresCommit.
     */
    public boolean haveResolutionsChanged(Vector orig, Vector edit){
        boolean result = false;
        Vector originals = orig;
        Vector edits = edit;

        if(!requiresCommit && originals.size() == edits.size()){
            for(int i = 0; i < edits.size(); i++){
                if(!originals.contains((CcBatchProfileResolution)edits.elementAt(i))){
                    result = true;
                }
            }
        }else{
            result = true;
        }

        if(result){
            requiresCommit = true;
        }
        return result;
    }

    /**
     * Order of the live list is kept, so positions match what the editor showed.
     */
    protected Vector getUpdatedResolutionsFromEditComponent()
    {
        Vector result = new Vector();
        CcBatchProfileResolution rez;

        for(int i = 0; i < resolutions.size(); i++){
            rez = (CcBatchProfileResolution)resolutions.elementAt(i);
            rez.updateFromEditComponent();
            result.add(rez);
        }

        return result;
    }

    /**
    * Returns true if the required minimum settings have been filled in.
    */
    public boolean isReadyToStart()
    {
        // Name and URL prefix must be non-blank after trim and at least one resolution must exist;
        // e.g. a URL prefix of "  " fails. The SID URL prefix is not checked.
        if(profileName == null || profileName.trim().equals("") || urlPrefix == null ||
           urlPrefix.trim().equals("") || resolutions == null || resolutions.size() < RESOLUTIONS_REQUIRED_TO_START)
        {
            return false;
        }
        else{
            return true;
        }
    }

    protected void cancelEditDialogExplicit()
    {
        // close this edit window
        EditDialog tmp = null;
        // Looks up this profile's open dialog by its unique identifier and cancels it if present,
        // then runs the profile's own cancel.
        tmp = (EditDialog)collectionServer.getEditDialogCache(this).get(this.getUniqueIdentifier());

        if(tmp != null){
            tmp.cancel();
        }
        cancel();
    }

    protected EditDialog getParentEditDialog()
    {
        if(editComponent == null){
            return null;
        }

        // Walks up the AWT parent chain from the edit component; null when it is not inside an
        // EditDialog.
        Component parent = editComponent.getParent();
        while(parent != null){
            if(parent instanceof EditDialog){
                return (EditDialog)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public boolean isDefaultProfile()
    {
        return profileID == DEFAULT_PROFILE_ID;
    }

    public static CcBatchProfile getDefaultProfile(CollectionServer collectionServer)
    {
        // One resolution per DEFAULT_RESOLUTION_TYPES entry, with position equal to its index.
        Vector resolutions = new Vector(CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES.length);

        for(int i = 0; i < CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES.length; i++){
            resolutions.addElement(new CcBatchProfileResolution(collectionServer,
                CcBatchProfileResolution.DEFAULT_RESOLUTION_TYPES[i], i));
        }

        // The default URL prefix is empty, so isReadyToStart returns false for this profile.
        return new CcBatchProfile(collectionServer, DEFAULT_PROFILE_ID, DEFAULT_PROFILE_NAME,
            DEFAULT_URL_PREFIX, DEFAULT_SID_URL_PREFIX, DEFAULT_PRESERVE_FILENAMES,
            DEFAULT_PRESERVE_DIR_STRUCTURE, resolutions);
    }

    //{{{ Static debugOut methods
    public static void debugOut(String message)
    {
        // Messages without a level are logged at level 2.
        debugOut(message, 2);
    }

    public static void debugOut(String message, int debugMsgLevelInt)
    {
        // Prefixes the class name so the log shows where the message came from.
        message = "CcBatchProfile: " + message;
        Debug.debugOut(message, debugMsgLevelInt);
    }
    //}}}
}
