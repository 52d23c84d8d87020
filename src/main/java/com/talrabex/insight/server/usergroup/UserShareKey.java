package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

/**
 * This passive class is the key of a user share as the user server sends it
 * to its clients: the share name and code key and, when it is listed for one
 * user, that user's rights on the share.
 */
public class UserShareKey implements Serializable
{
    /** The name of this share **/
    public String shareName = null;

    /** The code key of this share **/
    public String shareCodeKey = null;

    /** The user's rights on the share **/
    protected boolean writePriv = false;
    protected boolean deletePriv = false;
    protected boolean createPriv = false;


    //
    //  CONSTRUCTOR(S)
    //
    public UserShareKey( String shareName, String shareCodeKey ) {
        // All three rights stay false unless set afterwards, as they do when the share is not
        // listed for one user.
        this.shareName = shareName;
        this.shareCodeKey = shareCodeKey;
    } // end constructor


    /** Gets the name of the share **/
    public String getName() {
        // This returns the public field shareName, which callers can also change directly.
        return shareName;
    }

    /** Gets the share code, if any **/
    public String getCodeKey() {
        return shareCodeKey;
    }

    /** Whether the user may write to the share **/
    public boolean isWritePriv() {
        return writePriv;
    }

    /**
     * The setters are the only way a right becomes true.
     */
    public void setWritePriv( boolean writePriv ) {
        this.writePriv = writePriv;
    }

    /** Whether the user may delete from the share **/
    public boolean isDeletePriv() {
        return deletePriv;
    }

    public void setDeletePriv( boolean deletePriv ) {
        this.deletePriv = deletePriv;
    }

    /** Whether the user may create folders in the share **/
    public boolean isCreatePriv() {
        return createPriv;
    }

    public void setCreatePriv( boolean createPriv ) {
        this.createPriv = createPriv;
    }

} // end UserShareKey
