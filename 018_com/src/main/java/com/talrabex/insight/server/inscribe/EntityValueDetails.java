package com.talrabex.insight.server.inscribe;

import java.io.Serializable;

/**
* Class that represents an EntityValues's details.
*/
public class EntityValueDetails
	implements Serializable
{
	/**
	* Generated serial version UID
	*/
	static final long serialVersionUID = 4597573628183350916L;
	
	/**
	 * Renaming or retyping these fields changes the serialized form that serialVersionUID vouches
	 * for.
	 */
	protected long valueID;
	protected int displayOrder;
	protected boolean preferred;

	/**
	 * Values are stored as given; no range check is done on ID or display order.
	 */
	public EntityValueDetails(long valueID, int displayOrder, boolean preferred) {
		this.valueID = valueID;
		this.displayOrder = displayOrder;
		this.preferred = preferred;
	}

	public long getValueID() {
		return valueID;
	}

	/**
	* Gets the order in which this value should be displayed.
	* @return - The display order of this value.
	*/
	public int getDisplayOrder() {
		return displayOrder;
	}

	/**
	* Indicates whether the value is "preferred"
	* @return - True if the value is "preferred."
	*/
	public boolean isPreferred() {
		return preferred;
	}
}
