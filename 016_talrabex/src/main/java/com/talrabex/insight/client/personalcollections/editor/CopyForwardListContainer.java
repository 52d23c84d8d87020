package com.talrabex.insight.client.personalcollections.editor;

import java.util.Vector;

/**
 * <p>Title: CopyForwardListContainer.java </p>
 * <p>Description: holds the collection of CopyForwardLists for a specific data record </p>
 *
 */
public class CopyForwardListContainer extends Vector{

	/**
	 * gets the first copy forward list for the parent panel, used or not, without consuming it
	 * @param ID groupID of the parent panel
	 * @return a valid copy forward list
	 */
	public CopyForwardList getList(int ID) {
		return getList(ID, false, false);
	}

	/**
	 * gets a copy forward list for the parent panel
	 * @param ID groupID of the parent panel
	 * @param getUnUsedOnly TRUE  - only return a list that is not currently being used
	 *                      FALSE - return ANY valid list that matches the parent ID
	 *@param consume    TRUE  - remove the ability of the list to be returned by getList again - set List USED to true
	 *                 FALSE - does NOT effect the lists ability to be retuned by getList
	 * @return a valid copy forward list
	 */
	public CopyForwardList getList(int ID, boolean getUnUsedOnly, boolean consume) {
		// A linear scan that returns the first list in container order whose group ID matches and,
		// when getUnUsedOnly is set, that is not already used; it returns null when nothing
		// matches.
		CopyForwardList tlist;
		if (size() > 0) {
			for (int i = 0; i < size(); i++) {
				tlist = (CopyForwardList)(get(i));
				if (tlist.getGroupID() == ID && !(getUnUsedOnly && tlist.getUsed())) {
					// A consumed list is skipped by later unused-only lookups until
					// markAllUnUsed() runs.
					if (consume) {
						tlist.setUsed(true);
					}
					return tlist;
				}
			}
		}
		return null;
	}

	/**
	 * called to set all fields contained in this container unused again
	 */
	public void markAllUnUsed() {
		CopyForwardList tlist;
		if (size() > 0) {
			for (int i = 0; i < size(); i++) {
				tlist = (CopyForwardList)(get(i));
				tlist.markAllUnUsed();
				// Both the field flags and the list flag are reset, so every list can be returned
				// again by unused-only lookups.
				tlist.setUsed(false);
			}
		}
	}
} // End CopyForwardListContainer Class
