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
     * Matches a UserGroup or another UserGroupKey with the same name and code key; all four
     * values must be non-null or the result is false, unless obj is this key itself.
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
        else if( obj instanceof UserGroupKey && obj != this ) {
            UserGroupKey key = (UserGroupKey)obj;
            return (  groupName != null
                      && groupCodeKey != null
                      && key.groupName != null
                      && key.groupCodeKey != null
                      && groupName.equals( key.groupName )
                      && groupCodeKey.equals( key.groupCodeKey )
                   );
        }
        else return super.equals( obj );
    } // end equals

    /** Hash code built from the group name and code key **/
    public int hashCode() {
        return 31 * ( groupName == null ? 0 : groupName.hashCode() )
               + ( groupCodeKey == null ? 0 : groupCodeKey.hashCode() );
    } // end hashCode

} // end UserGroupKey
