package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

/**
 *  <p>
 *  This serializable class is used to hold the attributes for a share
 *  file server share, and the privileges a user has with respect to them.
 *  In simple terms, it holds the attributes of the app/share pair, and
 *  what privileges a user has to doing various operations on them.
 *  </p>
 */

public class UserGroupShell implements Serializable, Cloneable, Comparable
{
    /**
     * The generated Serial Version UID
     */
    static final long serialVersionUID = -5041453456394835239L;
    private int shareID;
    private String name;
    private int ownerID = -1;
    private String codeKey;
    private boolean savePriv = false;
    private boolean deletePriv = false;
    private boolean write = false;
    private boolean delete = false;
    private boolean createSubFolder = false;


    /**
     * ownerID is ignored here and always stored as -1; a null codeKey becomes "" so equals() can
     * compare it.
     */
    public UserGroupShell(int groupID, int ownerID, String name, String codeKey, boolean writePriv, boolean deletePriv,
                          boolean createPriv){
        shareID = groupID;
        this.ownerID = -1;
        this.name = name;
        this.codeKey = codeKey == null ? "" : codeKey;

        // savePriv and deletePriv keep the values given at construction; the setters change only
        // write and delete.
        this.savePriv = writePriv;
        this.write = writePriv;

        this.delete = deletePriv;
        this.deletePriv = deletePriv;

        this.createSubFolder = createPriv;
    }


    public UserGroupShell(int groupID, int ownerID, String groupName, boolean writePriv, boolean deletePriv,
                          boolean createPriv){
        shareID = groupID;
        this.ownerID = ownerID;
        name = groupName;
        codeKey = "";
        this.savePriv = writePriv;
        write = writePriv;
        this.deletePriv = deletePriv;
        delete = deletePriv;
        this.createSubFolder = createPriv;
    }


    public int getShareID() { return shareID; }
    public String getName() { return name; }
    public String getCodeKey() { return codeKey; }
    public boolean isWritePriv() { return write; }
    public boolean isDeletePriv() { return delete; }
    public boolean isCreateFolderPriv() { return createSubFolder; }

    public void setWritePriv(boolean priv) { write = priv; }
    public void setDeletePriv(boolean priv) { delete = priv; }
    public void setCreateFolderPriv(boolean priv) { createSubFolder = priv; }


    /**
     * Equality uses name and code key only, not shareID or privileges; hashCode is not overridden.
     */
    public boolean equals( Object obj ) {
        if( obj instanceof UserGroupShell ) {
            UserGroupShell ugs = (UserGroupShell)obj;
            return (  name != null && codeKey != null
                      && ugs.name != null && ugs.codeKey != null
                      && name.equals( ugs.name )
                      && codeKey.equals( ugs.codeKey )
                   );

        }
        else return super.equals( obj );
    } // end equals


    public Object clone() {
        // Uses the constructor that ignores ownerID, so the clone's owner is -1.
        return(new UserGroupShell(shareID, ownerID, name, codeKey, write, delete, createSubFolder));
    } // end clone()


    public int compareTo(Object o) {
        // Orders by name alone; throws on a null name or an object that is not a UserGroupShell.
        return name.compareTo(((UserGroupShell)o).getName());
    } // end compareTo()

}
