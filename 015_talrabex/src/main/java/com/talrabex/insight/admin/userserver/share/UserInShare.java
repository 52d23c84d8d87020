/*
 * Holds one user's entry in a share: a numeric id, a login name, and write, delete and create
 * flags. Equality, hashing, ordering and display all use only the login name, so the flags never
 * change set membership or sort position.
 */
package com.talrabex.insight.admin.userserver.share;

public class UserInShare implements Comparable
{
    protected int userID;
    protected String loginName;
    protected boolean writePriv;
    protected boolean deletePriv;
    protected boolean createPriv;

    public UserInShare(int userID, String loginName, boolean writePriv, boolean deletePriv, boolean createPriv)
    {
        this.userID = userID;
        this.loginName = loginName;
        this.writePriv = writePriv;
        this.deletePriv = deletePriv;
        this.createPriv = createPriv;
    }

    /**
     * Hashes the login name only, which matches equals, so hash-based sets and maps treat two
     * entries with the same name as one key.
     */
    public int hashCode()
    {
        return loginName.hashCode();
    }

    /**
     * Entries with the same login name but different flags are equal, so a HashSet keeps whichever
     * was added first; code that cares about flags must compare them on its own.
     */
    public boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        else
            return loginName.equals(((UserInShare)obj).loginName);
    }

    public int compareTo(Object other) {
        return loginName.compareTo(((UserInShare)other).loginName);
    }

    public boolean isCreatePriv() {
        return createPriv;
    }

    public void setCreatePriv(boolean createPriv) {
        this.createPriv = createPriv;
    }

    public boolean isDeletePriv() {
        return deletePriv;
    }

    public void setDeletePriv(boolean deletePriv) {
        this.deletePriv = deletePriv;
    }

    public boolean isWritePriv() {
        return writePriv;
    }

    public void setWritePriv(boolean writePriv) {
        this.writePriv = writePriv;
    }

	public String getLoginName() {
		return loginName;
	}

	public int getUserID() {
		return userID;
	}

	public String toString() {
		return loginName;
	}

}
