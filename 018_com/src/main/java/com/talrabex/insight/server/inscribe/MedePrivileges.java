package com.talrabex.insight.server.inscribe;

import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * MedePrivileges is a container for per-user MEDE privileges.
 *
 */
public class MedePrivileges implements Serializable
{
    /**
     * Changing this breaks deserialization of instances serialized before the change.
     */
    static final long serialVersionUID = 3824177613634569319L;

    /**
     * Bit masks. Every entity privilege above 1 also includes bit 1: for example ENTITY_EDIT = 3 =
     * 1 | 2. Granting edit therefore also grants read, and a mask of 3 makes both entityRead and
     * entityEdit true.
     */
    public static final int ENTITY_READ                 = 1;
    public static final int ENTITY_EDIT                 = 3;
    public static final int ENTITY_ADD                  = 5;
    public static final int ENTITY_DELETE               = 9;
    public static final int ENTITY_TO_ENTITY_MAPPING    = 17;
    public static final int ENTITY_TO_MEDIA_MAPPING     = 33;
    public static final int MEDIA_PROCESSING            = 65;
    /**
     * These two have no shared bit with ENTITY_READ.
     */
    public static final int VC_EDIT                     = 128;
    public static final int SOURCE_EXPORT               = 256;

    public static final String APPROVAL_LEVEL_KEY = "approval-level";
    public static final String MEDE_USER_ID_KEY = "mede-user-ID";
    public static final String PERMISSIONS_KEY = "permissions";

    public static void debugOut(String mess){ debugOut(mess, Debug.MEDIUM);}
    public static void debugOut(String mess, int level){
        Debug.debugOut("MedePrivileges: " + mess, level);
    }
    
    /**
     * True only when every bit of the privilege is set. With userPrivs 2, checking ENTITY_EDIT (3)
     * gives false.
     */
    public static boolean hasMedePrivilege(int userPrivs, int privilege){
        return (userPrivs & privilege) == privilege;
    }
    
    public static int removePrivileges(int userPrivs, int privilege){
        return (userPrivs & ~privilege);
    }
    
    public static int addPrivileges(int userPrivs, int privilege){
        return (userPrivs | privilege);
    }

    /**
     * -1 marks a level or ID that was never set.
     */
    protected int approvalLevel = -1;
    protected int medeUserID = -1;
    protected int entityPermissions = 0;
    protected boolean entityRead = false;
    protected boolean entityEdit = false;
    protected boolean entityAdd = false;
    protected boolean entityDelete = false;
    protected boolean entityToEntityMapping = false;
    protected boolean entityToMediaMapping = false;
    protected boolean mediaProcessing = false;
    protected boolean virtualCollectionEdit = false;
    protected boolean sourceExport = false;

    /**
     * The default of 100 means canSourceCommit and canInvertedCommit need an approval level of at
     * least 100.
     */
    protected int invertedCommitLevel = 100;
    protected int sourceCommitLevel = 100;


    /**
     * The empty constructor is here because all permissions default to false and
     * all commit levels default to 100. This allows the client application to
     * construct a MedePrivileges object setting the permissions and commit levels
     * appropriately.
     */
    public MedePrivileges() { }


    /**
     * The constructor requires a hashtable from which to get the main access
     * privileges.  The hashtable should contain the approval level, the MEDE
     * user ID and the permission number.
     */
    public MedePrivileges(Hashtable privileges)
    {
        // A missing or non-Integer entry stops parsing at that key. The remaining fields keep
        // their defaults and the flags are still loaded from whatever permissions value was
        // reached.
        try
        {
            approvalLevel = ((Integer)privileges.get(APPROVAL_LEVEL_KEY)).intValue();
            medeUserID = ((Integer) privileges.get(MEDE_USER_ID_KEY)).intValue();
            entityPermissions = ((Integer) privileges.get(PERMISSIONS_KEY)).intValue();
        }
        catch (Exception e)
        {
            debugOut("Exception constructing MedePrivileges from Hashtable:\n" +
                       InsightUtilities.getStackTrace(e));
        }

        loadPermissions();
    }

    public void loadPermissions() { loadPermissions(entityPermissions); }

    /**
     * Parse the permission number into permissions for each operation.
     */
    public void loadPermissions(int permissions)
    {
        // Every flag is recomputed from the new number, so it overwrites any flag that was set
        // directly.
        entityPermissions = permissions;

        entityRead = hasEntityPermission(ENTITY_READ);
        entityEdit = hasEntityPermission(ENTITY_EDIT);
        entityAdd = hasEntityPermission(ENTITY_ADD);
        entityDelete = hasEntityPermission(ENTITY_DELETE);
        entityToEntityMapping = hasEntityPermission(ENTITY_TO_ENTITY_MAPPING);
        entityToMediaMapping = hasEntityPermission(ENTITY_TO_MEDIA_MAPPING);
        mediaProcessing = hasEntityPermission(MEDIA_PROCESSING);
        virtualCollectionEdit = hasEntityPermission(VC_EDIT);
        sourceExport = hasEntityPermission(SOURCE_EXPORT);
    }

    /**
     * updatePermissions();
     *
     * This method takes the boolean values of the permissions and recompiles
     * them intoan entityPermissions integer value.  There is no need to call this
     * when first constructing a MedePrivileges as all priveledges are set to false.
     * If the individual permission booleans are set, one needs to call this method
     * to bring the permission number up to date.
     */
    public void updatePermissions()
    {
        // Rebuilding ORs in the composite masks, so setting entityEdit alone yields 3 and
        // loadPermissions would then report entityRead as true as well.
        entityPermissions = 0;
        if(entityRead) entityPermissions |= ENTITY_READ;
        if(entityEdit) entityPermissions |= ENTITY_EDIT;
        if(entityAdd) entityPermissions |= ENTITY_ADD;
        if(entityDelete) entityPermissions |= ENTITY_DELETE;
        if(entityToEntityMapping) entityPermissions |= ENTITY_TO_ENTITY_MAPPING;
        if(entityToMediaMapping) entityPermissions |= ENTITY_TO_MEDIA_MAPPING;
        if(mediaProcessing) entityPermissions |= MEDIA_PROCESSING;
        if(virtualCollectionEdit) entityPermissions |= VC_EDIT;
        if(sourceExport) entityPermissions |= SOURCE_EXPORT;
    }

    /**
     * Does this MedePrivileges have the given permission?
     */
    public boolean hasEntityPermission(int permissionNumber)
    { return ((entityPermissions & permissionNumber) == permissionNumber); }


    /**
     * getMedeUserID()
     *
     * Returns the assigned MEDE User ID for the user, or -1 if none was set.
     */
    public int getMedeUserID() { return medeUserID; }

    /**
     * getApprovalLevel()
     *
     * Returns the approval level for the user, or -1 if none was set.
     */
    public int getApprovalLevel() { return approvalLevel; }

    /**
     * entityReadPriv()
     * entityEditPriv()
     * entityAddPriv()
     * entityDeletePriv()
     * entityMapPriv()
     * entityMediaMapPriv()
     *
     * All of these methods return the what their name implies for
     * permissions.  They are set via the permission integer passed in on
     * construction of this object, and merely check the flags that are set.
     */
    public boolean entityReadPriv() { return entityRead; }
    public boolean entityEditPriv() { return entityEdit; }
    public boolean entityAddPriv() { return entityAdd; }
    public boolean entityDeletePriv() { return entityDelete; }
    public boolean entityMapPriv() { return entityToEntityMapping; }
    public boolean entityMediaMapPriv() { return entityToMediaMapping; }
    public boolean mediaProcessingPriv() { return mediaProcessing; }
    public boolean vcEditPriv() { return virtualCollectionEdit; }
    public boolean sourceExportPriv() { return sourceExport; }

    public int getInvertedCommitLevel() { return invertedCommitLevel; }
    public int getSourceCommitLevel() { return sourceCommitLevel; }

    /**
     * Compares against approvalLevel, which is -1 when it was never set, so commit is denied
     * unless a commit level of -1 or lower was set.
     */
    public boolean canSourceCommit()
    { return (approvalLevel >= sourceCommitLevel); }

    public boolean canInvertedCommit()
    { return (approvalLevel >= invertedCommitLevel); }

    public boolean canFullyCommit()
    { return ( canInvertedCommit() && canSourceCommit() ); }

    public void setSourceCommitLevel(int sourceLevel)
    { sourceCommitLevel = sourceLevel; }

    public void setInvertedCommitLevel(int invertedLevel)
    { invertedCommitLevel = invertedLevel; }

}
