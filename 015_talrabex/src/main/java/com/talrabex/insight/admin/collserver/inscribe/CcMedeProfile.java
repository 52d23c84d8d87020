/*
 * Holds one inscribe privilege profile for a collection server and moves its permission bitmap to
 * and from a Swing form. getEditComponent builds a fresh CcMedeProfileEditComponent and ticks its
 * boxes from medePermissions through hasMedePermission. save reads the boxes back into the boolean
 * fields, rebuilds the bitmap with updatePermissions, then commits to or cancels on the collection
 * server. getEditComponent must run before save, because save reads the editComponent field that
 * it creates.
 */
package com.talrabex.insight.admin.collserver.inscribe;

import com.talrabex.insight.admin.DatabaseRecord;
import com.talrabex.insight.admin.EditComponent;
import com.talrabex.insight.admin.NodeChildConstituent;
import com.talrabex.insight.admin.collserver.CollectionServer;
import com.talrabex.insight.admin.collserver.profile.CollectionServerProfile;
import com.talrabex.insight.client.IconMaker;
import com.talrabex.insight.server.Debug;

import javax.swing.ImageIcon;

public class CcMedeProfile
    extends CollectionServerProfile
    implements DatabaseRecord, NodeChildConstituent
{
    /**
     * Replaced on every getEditComponent call, and null until the first one; save reads whichever
     * instance was created last.
     */
    private CcMedeProfileEditComponent editComponent = null;

    /**
     * These staging flags each mirror one mask in medePermissions; save recomputes them from the
     * bitmap and then turns them back into bits.
     */
    protected boolean entityRead = false;
    protected boolean entityEdit = false;
    protected boolean entityAdd = false;
    protected boolean entityDelete = false;
    protected boolean entityToEntityMapping = false;
    protected boolean entityToMediaMapping = false;
    /**
     * editVC and exportSource (0x80, 0x100) have no check box, so save only carries them over from
     * the existing bitmap.
     */
    protected boolean editVC = false;
    protected boolean exportSource = false;

    //**********************************************************************
    //  Constructor(s)
    //**********************************************************************

    public CcMedeProfile(CollectionServer collectionServer,
                          int entityId,
                          int permissions,
                          boolean isReadable,
                          boolean isWritable,
                          int ownerId,
                          int priority,
                          int loyaltyPoints,
                          int flags,
                          boolean isSystem,
                          boolean isRequired,
                          int type,
                          boolean isInvisible,
                          boolean isInactive,
                          boolean isHidden,
                          boolean isDefault,
                          boolean isShared,
                          String name,
                          boolean authRequired,
                          int approvalLevel,
                          int profilePermissions,
                          boolean isFlagged)
    {
        super(collectionServer,
              entityId,
              permissions,
              isReadable,
              isWritable,
              ownerId,
              priority,
              loyaltyPoints,
              flags,
              isSystem,
              isRequired,
              type,
              isInvisible,
              isInactive,
              isHidden,
              isDefault,
              isShared,
              name,
              authRequired,
              approvalLevel,
              profilePermissions,
              isFlagged);
    }

    //**********************************************************************
    //  Getter/setter and accessor methods
    //**********************************************************************

    public EditComponent getEditComponent()
    {
        //get the edit component
        editComponent = new CcMedeProfileEditComponent();

        // The int is shown as text; save parses it back with Integer.parseInt.
        editComponent.getApprovalLevelField().setText(approvalLevel + "");

        //entering entity permissions
        editComponent.getReadCheckBox().setSelected(hasMedePermission(1));
        // Masks 3, 5, 9, 17 and 33 each include read bit 1, so a box is ticked only when its own
        // bit and read are both set; for medePermissions 4, Add shows unticked because 4 & 5 = 4.
        editComponent.getEditCheckBox().setSelected(hasMedePermission(3));
        editComponent.getAddCheckBox().setSelected(hasMedePermission(5));
        editComponent.getDeleteCheckBox().setSelected(hasMedePermission(9));
        editComponent.getEntityMappingCheckBox().setSelected(hasMedePermission(17));
        editComponent.getMediaMappingCheckBox().setSelected(hasMedePermission(33));

        return editComponent;
    }

    public void save()
    {
        // Needs getEditComponent first, otherwise editComponent is null and the reads below throw
        // NullPointerException; non-integer approval text makes Integer.parseInt throw
        // NumberFormatException.
        debugOut("Save...", Debug.HIGH);
        // Cleared first so the commit-or-cancel choice at the end depends only on this save; no
        // line here sets it to true directly.
        requiresCommit = false;

        //first, load the variables from the current permissions bitmap
        entityRead = hasMedePermission(1);
        entityEdit = hasMedePermission(3);
        entityAdd = hasMedePermission(5);
        entityDelete = hasMedePermission(9);
        entityToEntityMapping = hasMedePermission(17);
        entityToMediaMapping = hasMedePermission(33);
        // Loading the two hidden flags keeps bits 0x80 and 0x100, which updatePermissions would
        // otherwise drop, since it starts from zero.
        editVC = hasMedePermission(128);
        exportSource = hasMedePermission(256);

        //take over whatever was changed in the edit component
        if (hasChanged(approvalLevel + "", editComponent.getApprovalLevelField().getText()))
            approvalLevel = Integer.parseInt(editComponent.getApprovalLevelField().getText());
        // A box overwrites its flag only when it differs from the value just read from the bitmap.
        if (hasChanged(entityRead, editComponent.getReadCheckBox().isSelected()))
            entityRead = editComponent.getReadCheckBox().isSelected();
        if (hasChanged(entityEdit, editComponent.getEditCheckBox().isSelected()))
            entityEdit = editComponent.getEditCheckBox().isSelected();
        if (hasChanged(entityAdd, editComponent.getAddCheckBox().isSelected()))
            entityAdd = editComponent.getAddCheckBox().isSelected();
        if (hasChanged(entityDelete, editComponent.getDeleteCheckBox().isSelected()))
            entityDelete = editComponent.getDeleteCheckBox().isSelected();
        if (hasChanged(entityToEntityMapping, editComponent.getEntityMappingCheckBox().isSelected()))
            entityToEntityMapping = editComponent.getEntityMappingCheckBox().isSelected();
        if (hasChanged(entityToMediaMapping, editComponent.getMediaMappingCheckBox().isSelected()))
            entityToMediaMapping = editComponent.getMediaMappingCheckBox().isSelected();

        //now, use the variables to set the correct profile permissions bitmap
        updatePermissions();

        //mark this profile as created
        creationCompleted = true;

        //either update the configuration data source or cancel the changes on the server
        if (requiresCommit)
            collectionServer.commitDataObject(this);
        else
            collectionServer.cancelEdit(this);
    }

    public String getEditWindowTitle()
    {
        return "Editing Inscribe Privilege: " + getDisplayName();
    }

    public ImageIcon getEditWindowIcon()
    {
        return IconMaker.createImage("images/collection-server-profiles-node-icon.gif");
    }

    public void updatePermissions()
    {
        // Rebuilt from scratch; Edit plus Delete gives 3 | 9 = 11, which also sets read bit 1, so
        // read stays on while any other entity permission is on, even if the Read box was cleared.
        medePermissions = 0;

        if (entityRead)
            medePermissions |= 1;
        if (entityEdit)
            medePermissions |= 3;
        if (entityAdd)
            medePermissions |= 5;
        if (entityDelete)
            medePermissions |= 9;
        if (entityToEntityMapping)
            medePermissions |= 0x11;
        if (entityToMediaMapping)
            medePermissions |= 0x21;
        if (editVC)
            medePermissions |= 0x80;
        if (exportSource)
            medePermissions |= 0x100;
    }

    public boolean hasMedePermission(int permissionType)
    {
        // True only when every bit of the mask is present: with medePermissions 5, masks 1 and 5
        // give true, but mask 3 gives 5 & 3 = 1, so false; mask 0 is always true.
        return ((medePermissions & permissionType) == permissionType);
    }

    //**********************************************************************
    //  Debug methods
    //**********************************************************************

    public static void debugOut(String text)
    {
        // Defaults to Debug.MEDIUM; save logs at Debug.HIGH through the two-argument form.
        debugOut(text, Debug.MEDIUM);
    }

    public static void debugOut(String text, int debugLevel)
    {
        // Every message is prefixed with the class name.
        Debug.debugOut("CcMedeProfile: " + text, debugLevel);
    }

}
