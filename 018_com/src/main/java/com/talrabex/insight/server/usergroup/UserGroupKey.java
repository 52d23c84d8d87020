package com.talrabex.insight.server.usergroup;

import java.io.Serializable;

/**
 * This passive class is used as the key for hashtables/caches holding
 * <code>UserGroup</code> objects: it matches a <code>UserGroup</code> with the
 * same group name and code key.
 */


public class UserGroupKey implements Serializable
{
    /**
     * The generated Serial Version UID
     */
    static final long serialVersionUID = 3199503653422832703L;

    /** The name of this group **/
    public String groupName = null;

    /** The code key of this group **/
    public String groupCodeKey = null;


    //
    //  CONSTRUCTOR(S)
    //
    public UserGroupKey( String groupName, String groupCodeKey ) {
        this.groupName = groupName;
        this.groupCodeKey = groupCodeKey;
    } // end constructor


    /** Gets the name of the user group **/
    public String getName() {
        return groupName;
    }


    /** Gets the group code, if any **/
    public String getCodeKey() {
        return groupCodeKey;
    }

    /** Sets the group code **/
    public void setCodeKey( String groupCodeKey ) {
        this.groupCodeKey = groupCodeKey;
    }

    /**
     * Matches only a UserGroup or itself, not another UserGroupKey; all four values must be
     * non-null or the result is false. hashCode is not overridden.
     */
    public boolean equals( Object obj ) {
        if( obj instanceof UserGroup ) {
            UserGroup ug    = (UserGroup)obj;
            return (  groupName != null
                      && groupCodeKey != null
                      && ug.getGroupName() != null
                      && ug.getGroupCodeKey() != null
                      && groupName.equals( ug.getGroupName() )
                      && groupCodeKey.equals( ug.getGroupCodeKey() )
                   );
        }
        else return super.equals( obj );
    } // end equals

} // end UserGroupKey
