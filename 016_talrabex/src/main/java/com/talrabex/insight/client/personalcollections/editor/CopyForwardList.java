package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

/**
 * <p>Title: CopyForwardList.java </p>
 * <p>Description: holds the attributes and their values for a given array of attributes that will be
 * copied forward to the next object </p>
 *
 */
public class CopyForwardList extends Vector{

	public static void debugOut(String message) {
		debugOut(message, Debug.MEDIUM);
	}

	public static void debugOut(String message, int debugLevel) {
		Debug.debugOut("CopyForwardList: " + message, debugLevel);

	} //protected datac
	protected int groupID = -1;
	protected String groupName;
	protected boolean used = false;
	protected Vector usedPanels = new Vector();

	/**
	 * Only the group ID is set here; the group name stays null, and getList(int) can match this
	 * list by ID.
	 */
	public CopyForwardList(int ID) {
		this.groupID = ID;
	}

	/**
	 * Only the name is set here; groupID stays -1, so getList(int) on the container will not find
	 * this list unless -1 is asked for.
	 */
	public CopyForwardList(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * gets the groupID for the list
	 * @return the groupID for the list
	 */
	public int getGroupID() {
		return groupID;
	}

	/**
	 * gets the group name for the list
	 * @return the groupName for the list
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * gets whether or not the list has been used yet
	 * @return whether or not the list has been used
	 */
	public boolean getUsed() {
		return used;
	}

	/**
	 * sets whether or not the list has been used
	 * @param used the used to set
	 */
	public void setUsed(boolean used) {
		this.used = used;
	}

	/**
	 * set a panel as used in this copy forward section
	 * @param index index number of the panel
	 * @param used the new used value
	 */
	public void setPanelUsed(int index, boolean used) {
		// An index at or past the end is ignored, not added, so a flag can only be set for a field
		// that add() has already put in.
		if (index < usedPanels.size()) {
                  usedPanels.set(index, (new Boolean(used)));
		}
	}

	/**
	 * add a new field to this copy forward section, add an unused entry as well
	 * @param obj object to add
	*/
	public boolean add(Object obj) {
		// Each add() puts a false flag in usedPanels, so the flags stay in step with the fields by
		// index.
		usedPanels.add(new Boolean(false));
		return super.add(obj);
	}

	/**
	 * get whether a panel is used
	 * @param index index number of the panel
	 * @return used or not
	 */
	public boolean isPanelUsed(int index) {
          // Unlike setPanelUsed, there is no bounds check here, so an index past the end throws.
          return ((Boolean) usedPanels.get(index)).booleanValue();
	}

	/**
	 * remove a field from this copy forward list
	 * @param index of the element to remove
	 */
	public Object remove(int index) {
		// The flag is removed before the element so that the two lists keep the same indexes.
		usedPanels.remove(index);
		return super.remove(index);
	}

	/**
	 * set all fields contained in list as unused
	 */
	public void markAllUnUsed() {
		// Only the per-field flags are reset here; the list's own used flag is left as it is.
		if (usedPanels.size() > 0) {
			for (int i = 0; i < usedPanels.size(); i++) {
				usedPanels.set(i, (new Boolean(false)));
			}
		}
	}
} // End CopyForwardList Class
