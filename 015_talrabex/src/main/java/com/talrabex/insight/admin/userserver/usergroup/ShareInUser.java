package com.talrabex.insight.admin.userserver.usergroup;

/**
 * A share assigned to a user, along with the user's privileges on that share.
 */
public class ShareInUser implements Comparable {
	protected int shareID;

	protected boolean writePriv;

	protected boolean deletePriv;

	protected boolean createPriv;

	/**
	 * Creates a new ShareInUser object.
	 * 
	 * @param shareID
	 *            the id of the share.
	 * @param writePriv
	 *            whether the user may write to the share.
	 * @param deletePriv
	 *            whether the user may delete from the share.
	 * @param createPriv
	 *            whether the user may create in the share.
	 */
	public ShareInUser(int shareID, boolean writePriv, boolean deletePriv,
			boolean createPriv) {
		this.shareID = shareID;
		this.writePriv = writePriv;
		this.deletePriv = deletePriv;
		this.createPriv = createPriv;
	}

	/**
	 * Two ShareInUser objects are equal when they refer to the same share id.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else {
			// Equality depends only on the share id, so two entries for one share with different
			// privileges count as equal. A non-ShareInUser argument throws ClassCastException
			// rather than returning false.
			return shareID == ((ShareInUser) obj).shareID;
		}
	}

	public int compareTo(Object obj) {
		ShareInUser shareInUser = (ShareInUser) obj;
		// Ordering compares the text key, not the number, so share 10 sorts before share 9
		// ("ShareInUser-10" < "ShareInUser-9").
		return getComparableValue().compareTo(shareInUser.getComparableValue());
	}

	public String getComparableValue() {
		return "ShareInUser-" + getShareID();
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

	public int getShareID() {
		return shareID;
	}

	public String toString() {
		return getShareID() + "";
	}
}
