package com.talrabex.insight.client.personalcollections.editor;

import com.talrabex.insight.server.Debug;

import java.util.Vector;

/**
 * Maintains and accesses the copy forward field list information.
 */

public class CopyForwardList extends Vector

{
	/**
	 * Pass message to Debug.debugOut
	 *
	 * @param msg
	 */
	public static void debugOut(String msg) {
		debugOut(msg, 2);
	}

	/**
	 * Pass message, _debugLevel to Debug.debugOut
	 *
	 * @param msg
	 * @param _debugLevel
	 */
	public static void debugOut(String msg, int _debugLevel) {
		Debug.debugOut("CopyForwardList: " + msg, _debugLevel);
	}

	protected int groupID = -1;
	protected String groupName;
	protected boolean used = false;
	/**
	 * This parallel vector of flags stays the same length as the list only through add(Object) and
	 * remove(int). Other Vector mutators bypass it.
	 */
	protected Vector usedPanels = new Vector();

	/**
	 * Constructor method
	 *
	 * @param groupID
	 */
	public CopyForwardList(int groupID) {
		this.groupID = groupID;
	}

	/**
	 * Constructor method
	 *
	 * @param groupName
	 */
	public CopyForwardList(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Get access method
	 *
	 * @return The groupID
	 */
	public int getGroupID() {
		return groupID;
	}

	/**
	 * Get access method
	 *
	 * @return The groupName
	 */
	public String getGroupName() {
		return groupName;
	}


	/**
	 * Get access method
	 *
	 * @return used
	 */
	public boolean getUsed() {
		return used;
	}

	/**
	 * Set access method
	 *
	 * @param _used
	 */
	public void setUsed(boolean _used) {
		this.used = _used;
	}


	/**
	 * Set access method for a panel used flag
	 *
	 * @param index
	 * @param _used
	 */
	public void setPanelUsed(int index, boolean _used) {
		// An index at or past the flag count is ignored without error.
		if (index < usedPanels.size()) {
			usedPanels.set(index, new Boolean(_used));
		}
	}

	/**
	 * add method
	 *
	 * @param obj
	 *
	 * @return true if success
	 */
	public boolean add(Object obj) {
		// Every new element starts marked unused.
		usedPanels.add(new Boolean(false));
		return super.add(obj);
	}

	/**
	 * get method
	 *
	 * @param index
	 *
	 * @return the panel used flag at the index
	 */
	public boolean isPanelUsed(int index) {
		// An index outside the flag vector throws. The Boolean is unboxed to the primitive result.
		return ((Boolean) usedPanels.get(index));
	}

	/**
	 * Removes the element and its panel used flag at the index
	 *
	 * @param index
	 *
	 * @return the removed element
	 */
	public Object remove(int index) {
		// The flag is removed first. An invalid index throws here before the list itself changes.
		usedPanels.remove(index);
		return super.remove(index);
	}

	/**
	 * Marks all panels as unused
	 */
	public void markAllUnUsed() {
		if (usedPanels.size() > 0) {
			for (int x = 0; x < usedPanels.size(); x++) {
				usedPanels.set(x, new Boolean(false));
			}
		}
	}

}
