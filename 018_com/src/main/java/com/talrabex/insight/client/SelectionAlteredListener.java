package com.talrabex.insight.client;

import java.util.Vector;

/**
* Listener notified when the set of selected images has changed.
*/
public interface SelectionAlteredListener
{
	/**
	* Notifies that a new set of selected images has been made.
	*
	* @param selectedImageIDs The set of selected image IDs.
	*/
	public void selectionAltered(Vector selectedImageIDs);
}
